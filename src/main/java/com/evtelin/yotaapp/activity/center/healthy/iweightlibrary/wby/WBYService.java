/*
 * Runs the scale's Bluetooth connection as a bound service. initializeManager creates the
 * ScaleDevice and registers this service as its callback target. The binder hands clients the
 * service and forwards user and version requests to that same device. Each callback from the
 * device is reposted through the inherited handler to whichever data listener is registered at
 * that moment. Binder commands rely on initializeManager having run first, because that is where
 * the device field is set.
 */
package com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.wby;

import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.bleprofile.BleManager;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.bleprofile.BleProfileService;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.BodyFatData;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.User;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.WeightData;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.utils.AicareBleConfig;
import com.evtelin.yotaapp.device.ScaleDevice;

/**
 * The bound service of the body-fat scale. Connection states go to the OnDeviceStateListener and
 * readings to the OnDeviceDataChangeListener, both on the main thread.
 */
public class WBYService extends BleProfileService implements WBYManagerCallbacks {

    /**
     * Receiver of scale readings; each method is called from a posted Runnable, never directly
     * inside the device callback.
     */
    public interface OnDeviceDataChangeListener {
        void onGetWeightData(WeightData weightData);

        void onGetSettingStatus(AicareBleConfig.SettingStatus status);

        void onGetResult(int index, String result);

        void onGetFatData(boolean isHistory, BodyFatData bodyFatData);
    }

    /**
     * Returned to clients from getBinder; each command is forwarded unchanged to the ScaleDevice
     * created in initializeManager.
     */
    public class WBYBinder extends LocalBinder {

        public WBYService getService() {
            return WBYService.this;
        }

        public void queryBleVersion() {
            scale.queryBleVersion();
        }

        public void syncUser(User user) {
            scale.syncUser(user);
        }

        public void updateUser(User user) {
            scale.updateUser(user);
        }
    }

    /**
     * One binder per service instance, so every bind receives the same object.
     */
    private final WBYBinder binder = new WBYBinder();
    /**
     * Assigned only in initializeManager and null until then.
     */
    private ScaleDevice scale;
    private OnDeviceDataChangeListener onDeviceDataChangeListener;

    /**
     * Called by the base service to get its manager. The returned object is the same instance the
     * binder commands use, and setGattCallbacks(this) routes its events to the get* methods below.
     */
    @Override
    protected BleManager<?> initializeManager() {
        scale = new ScaleDevice();
        scale.setGattCallbacks(this);
        return scale;
    }

    @Override
    protected LocalBinder getBinder() {
        return binder;
    }

    /**
     * Replaces any earlier listener; null stops delivery, since each posted Runnable checks the
     * field again when it runs.
     */
    public void setOnDeviceDataChangeListener(OnDeviceDataChangeListener listener) {
        onDeviceDataChangeListener = listener;
    }

    @Override
    public void getWeightData(final WeightData weightData) {
        // Posting moves delivery off the calling thread; the final parameter is captured by the
        // Runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the Runnable runs, not when it is posted. A listener
                // removed after posting gets nothing, and one set in between receives the pending
                // reading.
                if (onDeviceDataChangeListener != null)
                    onDeviceDataChangeListener.onGetWeightData(weightData);
            }
        });
    }

    @Override
    public void getSettingStatus(final AicareBleConfig.SettingStatus status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onDeviceDataChangeListener != null)
                    onDeviceDataChangeListener.onGetSettingStatus(status);
            }
        });
    }

    @Override
    public void getResult(final int index, final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onDeviceDataChangeListener != null)
                    onDeviceDataChangeListener.onGetResult(index, result);
            }
        });
    }

    @Override
    public void getFatData(final boolean isHistory, final BodyFatData bodyFatData) {
        // History and live readings share this path; isHistory is passed through untouched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onDeviceDataChangeListener != null)
                    onDeviceDataChangeListener.onGetFatData(isHistory, bodyFatData);
            }
        });
    }
}
