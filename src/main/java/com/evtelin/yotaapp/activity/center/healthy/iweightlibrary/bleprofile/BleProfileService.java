/*
 * Abstract service holding one BLE connection. onCreate gets a BleManager from the subclass, and
 * onStartCommand turns the address extra into a device and connects. Each connection callback is
 * reposted to the main thread for the single OnDeviceStateListener. A disconnection clears
 * connected and stops the service, and onDestroy closes the GATT.
 */
package com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.bleprofile;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * A service that holds the connection to one BLE device. startService with the device address in
 * EXTRA_DEVICE_ADDRESS connects; the connection events from the BleManager are passed on to the
 * OnDeviceStateListener on the main thread as STATE_* codes.
 */
public abstract class BleProfileService extends Service implements BleManagerCallbacks {

    public static final String EXTRA_DEVICE_ADDRESS = "aicare.net.cn.EXTRA_DEVICE_ADDRESS";

    /**
     * Codes that postState passes to OnDeviceStateListener.onStateChanged.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_SERVICES_DISCOVERED = 2;
    public static final int STATE_INDICATION_SUCCESS = 3;

    public interface OnDeviceStateListener {
        void onStateChanged(String deviceAddress, int state);

        void onError(String msg, int errorCode);
    }

    /**
     * Returned to clients by subclasses through getBinder; its methods read and act on this
     * service's fields.
     */
    public class LocalBinder extends Binder {

        public boolean isConnected() {
            return connected;
        }

        public String getDeviceAddress() {
            return deviceAddress;
        }

        public void disconnect() {
            bleManager.disconnect();
        }
    }

    /**
     * Bound to the main looper, so listener calls run on the main thread and may touch views.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private BleManager<?> bleManager;
    private OnDeviceStateListener onDeviceStateListener;
    private String deviceAddress;
    private boolean connected = false;

    /**
     * The manager that talks to the device, with this service as its callbacks.
     */
    protected abstract BleManager<?> initializeManager();

    protected abstract LocalBinder getBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        bleManager = initializeManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = intent != null ? intent.getStringExtra(EXTRA_DEVICE_ADDRESS) : null;
        // A null intent or a missing extra connects nothing, and START_NOT_STICKY tells the system
        // not to restart the service for it.
        if (address == null)
            return START_NOT_STICKY;
        deviceAddress = address;
        BluetoothDevice device = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice(address);
        bleManager.connect(this, device);
        // After the process is killed, the system restarts the service with this same intent, so
        // the same address is connected again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bleManager.closeBluetoothGatt();
    }

    public void setOnDeviceStateListener(OnDeviceStateListener listener) {
        onDeviceStateListener = listener;
    }

    /**
     * The listener and deviceAddress are read when the runnable runs, not when the event arrives.
     */
    private void postState(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onDeviceStateListener != null)
                    onDeviceStateListener.onStateChanged(deviceAddress, state);
            }
        });
    }

    @Override
    public void onDeviceConnected() {
        connected = true;
        postState(STATE_CONNECTED);
    }

    @Override
    public void onDeviceDisconnected() {
        connected = false;
        postState(STATE_DISCONNECTED);
        // stopSelf ends the started service on every disconnect; reconnecting needs a new
        // startService.
        stopSelf();
    }

    @Override
    public void onServicesDiscovered() {
        postState(STATE_SERVICES_DISCOVERED);
    }

    @Override
    public void onIndicationSuccess() {
        postState(STATE_INDICATION_SUCCESS);
    }

    @Override
    public void onError(final String message, final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onDeviceStateListener != null)
                    onDeviceStateListener.onError(message, errorCode);
            }
        });
    }
}
