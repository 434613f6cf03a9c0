package com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.bleprofile;

/**
 * Connection and error events that every BleManager delivers; device-specific interfaces extend
 * this to add measurement callbacks.
 */
public interface BleManagerCallbacks {

    /**
     * Called when device has been successfully connected.
     */
    public void onDeviceConnected();

    /**
     * Called when device has been successfully disconnected.
     */
    public void onDeviceDisconnected();


    /**
     * Called when service discovery has finished and primary service has been found.
     */
    public void onServicesDiscovered();

    /**
     * Called when some error occurred with given error message.
     *
     * @param message a message to be shown
     * @param errorCode a error code
     */
    public void onError(final String message, final int errorCode);

    /**
     * Called when the indications have been enabled.
     */
    public void onIndicationSuccess();
}
