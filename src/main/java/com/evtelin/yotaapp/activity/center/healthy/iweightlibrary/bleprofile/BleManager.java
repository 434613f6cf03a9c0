package com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.bleprofile;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * The callbacks type is a parameter so a manager can deliver events from a device-specific subtype
 * of BleManagerCallbacks.
 */
public interface BleManager<E extends BleManagerCallbacks> {


    public void setGattCallbacks(E callbacks);

    /**
     * Connects to the given BLE device.
     *
     * @param context the context used for the connection
     * @param device  BluetoothDevice device to connect
     */
    public void connect(Context context, BluetoothDevice device);

    /**
     * Disconnects from the device.
     */
    public void disconnect();

    public void closeBluetoothGatt();
}
