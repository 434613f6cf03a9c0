/*
 * Pairs the phone with a Bluetooth body-fat scale and uploads its readings. onResume enters the
 * search state, which starts a BLE scan with a 10-second timeout. The first advertisement that
 * AicareBleConfig accepts stops the scan, then binds and starts WBYService for that address. The
 * service reports back through the two listener interfaces: indication success marks the scale
 * connected, weight readings refresh the digital display and push the user's profile to the scale,
 * and body-fat records are posted to the server. stateValue, an ordinal of stateEnum, holds the
 * screen state, and every change to it is followed by processView, which redraws on the UI thread.
 */
package com.evtelin.yotaapp.activity.center.healthy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresPermission;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.bleprofile.BleProfileService;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.BodyFatData;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.WeightData;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.utils.AicareBleConfig;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.utils.L;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.utils.ParseData;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.wby.WBYService;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class HealthyActivity extends BaseActivity implements WBYService.OnDeviceDataChangeListener,
        BleProfileService.OnDeviceStateListener {
    /**
     * The one scale picked from the scan. While it is non-null, further scan hits are ignored and
     * onResume does not restart the search; only searchClick clears it.
     */
    private ExtendedBluetoothDevice extendedBluetoothDevice;
    /**
     * Set in onServiceConnected; cleared on service loss, re-search, Bluetooth turning off and
     * destroy.
     */
    private WBYService.WBYBinder binder;
    /**
     * Date string from the launching intent, sent unchanged as the "date" field of each body-fat
     * upload; null when the extra is absent.
     */
    private String date;
    /**
     * Holds stateEnum values as ordinal() ints, so processViewRunOnUiThread picks its branch by
     * comparing ordinals.
     */
    private int stateValue;
    private TextView wordLable;
    /**
     * Last ADC value from body-fat data; 0 until the first record arrives. It is sent to the scale
     * in the user profile.
     */
    int adc = 0;
    /**
     * Last body-fat weight kept in tenths, e.g. 72.5 becomes 725; 0 until the first record
     * arrives. The parameter and local named weight in weightSetValue and onGetWeightData shadow
     * this field.
     */
    int weight = 0;
    /**
     * Set after the first weight reading so write() runs once per activity instance; nothing
     * resets it.
     */
    boolean isWrite = false;
    /**
     * Static, so the font asset is loaded once per process and reused by later instances.
     */
    private static Typeface typeFace = null;


    private enum stateEnum {
        search, connecting, searchfail, connected, connectfail
    }


    private static final String TAG = "HealthyActivity";

    /**
     * adapter can be null when the system has no Bluetooth adapter, which is why startScan and
     * stopScan check it.
     */
    protected void onInitialize() {
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = mBluetoothManager.getAdapter();
    }

    /**
     * True only if startLeScan reported success, so stopScan calls stopLeScan only for a scan that
     * is actually running.
     */
    private boolean mIsScanning = false;
    /**
     * Created with the activity on the main thread, so the search timeout posted to it runs on the
     * UI thread.
     */
    private final Handler searchHandler = new Handler();

    protected void bluetoothStateOff() {
    }

    protected void bluetoothStateOn() {
    }

    protected void bluetoothTurningOn() {
    }

    /**
     * Stops the scan and disconnects before the adapter goes off; the screen state is left as it
     * is.
     */
    @RequiresPermission("android.permission.BLUETOOTH_ADMIN")
    protected void bluetoothTurningOff() {
        stopScan();
        if (binder != null && binder.getService() != null) {
            binder.disconnect();
            binder = null;
        }
    }

    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter adapter = null;


    /**
     * 广播接收器
     */
    private BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The receiver is registered only for this action. A missing state extra falls back to
            // -1, which matches no case.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothStateOff();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bluetoothStateOn();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        bluetoothTurningOn();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        bluetoothTurningOff();
                        break;
                }
            }
        }

    };
    /**
     * getAicareDevice hands each match over to the UI thread, where the device choice is made.
     */
    private final BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            L.e(TAG, "onLeScan");
            if (device != null) {

                L.e(TAG, ParseData.byteArr2Str(scanRecord));

                // Only scan records accepted by AicareBleConfig lead to a connection attempt; all
                // others are only logged.
                if (AicareBleConfig.isAicareDevice(scanRecord)) {
                    L.e(TAG, "name: " + device.getName() + "; address: " + device.getAddress());
                    getAicareDevice(device, rssi);
                }

            }
        }

    };
    /**
     * One connection object serves both bindings, so whichever binding completes is the one that
     * sets binder.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers this activity for both the state and the data callbacks of the service.
            binder = ((WBYService.WBYBinder) service);
            binder.getService().setOnDeviceStateListener(HealthyActivity.this);
            binder.getService().setOnDeviceDataChangeListener(HealthyActivity.this);
            // If the service already holds a connection when the binding arrives, the state
            // callback is replayed with STATE_CONNECTED.
            if (binder.isConnected()) {
                onStateChanged(binder.getDeviceAddress(), BleProfileService.STATE_CONNECTED);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the bound service is lost; clearing binder makes the later null checks
            // skip it.
            if (binder != null)
                binder.disconnect();
            binder = null;
        }
    };

    /**
     * The null check, the scan stop and the connect all run together on the UI thread, so only the
     * first matching device starts a connection.
     */
    protected void getAicareDevice(final BluetoothDevice device, final int rssi) {
        L.e(TAG, "name: " + device.getName() + "; address: " + device.getAddress());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (extendedBluetoothDevice == null) {
                    extendedBluetoothDevice = new ExtendedBluetoothDevice(device, device.getName(), rssi);

                    stopScan();
                    stateValue = stateEnum.connecting.ordinal();
                    processView();
                    startConncet(extendedBluetoothDevice.device.getAddress());
                }

            }
        });

    }

    /**
     * Binding with flags 0 does not create the service. startService creates it with the address
     * extra, and the pending binding then delivers onServiceConnected.
     */
    public void startConncet(String address) {
        stopScan();
        Intent service = new Intent(this, WBYService.class);
        service.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, address);
        bindService(service, mServiceConnection, 0);
        startService(service);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy);
        date = getIntent().getStringExtra("date");
        if (typeFace == null)
            typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/digital-7.ttf");
        L.isDebug = false;
        setBackShow(true);
        setTitle("绑定体指称");
        wordLable = (TextView) activity.findViewById(R.id.wordLable);
        onInitialize();
        // Without BIND_AUTO_CREATE, this binding attaches only to a WBYService that is already
        // running; otherwise it waits until startConncet starts one.
        Intent service = new Intent(this, WBYService.class);
        bindService(service, mServiceConnection, 0);
        // Registered on the application context, so onDestroy must unregister it on that same
        // context.
        getApplication().registerReceiver(mCommonBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        setRightShow(true, "使用说明", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(activity, HealthyExplainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(mainIntent);

            }
        });
        // Shows "0.0" as "0." and "0" in the two weight views until a reading arrives.
        weightSetValue("0.0");
    }

    /**
     * Drops the current connection and device so the search state can accept a new scale;
     * processView then restarts the scan and its timeout.
     */
    public void searchClick() {
        if (binder != null) {
            binder.disconnect();
            binder = null;
        }
        extendedBluetoothDevice = null;
        stateValue = stateEnum.search.ordinal();
        processView();
    }

    /**
     * Does nothing while a scan is already running or when there is no adapter.
     */
    protected void startScan() {
        if (!mIsScanning && adapter != null) {
            mIsScanning = adapter.startLeScan(mLEScanCallback);// 蓝牙关着时启动失败，下次搜索再试
        }

    }

    protected void stopScan() {
        if (mIsScanning) {
            if (adapter != null)
                adapter.stopLeScan(mLEScanCallback);
            mIsScanning = false;
        }

    }

    /**
     * Hides the fail text, the button and the device panel first, then each branch shows only what
     * its state needs. Must run on the UI thread; processView is its only caller.
     */
    private void processViewRunOnUiThread() {
        activity.findViewById(R.id.searchFailText).setVisibility(View.GONE);
        activity.findViewById(R.id.searchButton).setVisibility(View.GONE);
        LinearLayout deviceLayout = (LinearLayout) activity.findViewById(R.id.deviceLayout);
        deviceLayout.setVisibility(View.GONE);
        if (stateValue == stateEnum.connected.ordinal()) {
            wordLable.setText("已连接到以下设备");
            deviceLayout.setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.deviceName)).setText(extendedBluetoothDevice != null ? extendedBluetoothDevice.device.getName() + " " + extendedBluetoothDevice.device.getAddress() : "");
            // Each time the connected screen is drawn, the scale's address is saved to shared
            // preferences under WEIGHT_HARDWARE_ID.
            if (extendedBluetoothDevice != null) {
                AppUtil.setSharedPreferences(activity, "WEIGHT_HARDWARE_ID", extendedBluetoothDevice.device.getAddress());
            }
            activity.findViewById(R.id.searchButton).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.searchButton)).setText("重新搜索");
            activity.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchClick();
                }
            });
        } else if (stateValue == stateEnum.search.ordinal()) {
            wordLable.setText("正在搜索设备...");
            // A new search clears the last weight shown.
            weightSetValue("0.0");
            startScan();
            // removeCallbacksAndMessages(null) drops any earlier timeout, so repeated searches
            // keep a single 10-second timer.
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timeout fails the search only if no device was picked in the meantime;
                    // picking one has already stopped the scan.
                    if (extendedBluetoothDevice == null) {
                        stopScan();
                        stateValue = stateEnum.searchfail.ordinal();
                        processView();
                    }
                }
            }, 10 * 1000);
        } else if (stateValue == stateEnum.searchfail.ordinal()) {
            wordLable.setText("搜索设备失败");
            activity.findViewById(R.id.searchFailText).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.searchButton).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.searchButton)).setText("重新搜索");
            activity.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchClick();
                }
            });
        } else if (stateValue == stateEnum.connecting.ordinal()) {
            // Connecting shows the device but no button, so the screen waits for onStateChanged or
            // onError.
            wordLable.setText("正在连接到以下设备");
            deviceLayout.setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.deviceName)).setText(extendedBluetoothDevice != null ? extendedBluetoothDevice.device.getName() + " " + extendedBluetoothDevice.device.getAddress() : "");
        } else if (stateValue == stateEnum.connectfail.ordinal()) {
            wordLable.setText("连接失败");
            deviceLayout.setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.deviceName)).setText(extendedBluetoothDevice != null ? extendedBluetoothDevice.device.getName() + " " + extendedBluetoothDevice.device.getAddress() : "");
            activity.findViewById(R.id.searchButton).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.searchButton)).setText("重试");
            activity.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchClick();
                }
            });
        }

    }

    /**
     * Lets callbacks from any thread change the screen. The redraw reads stateValue when it runs,
     * not when it is posted.
     */
    private void processView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                processViewRunOnUiThread();
            }
        });


    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("healthyActivity");
    }

    @Override
    protected void onDestroy() {
        System.err.println("HealthyActivity destroy....");
        super.onDestroy();
        stopScan();
        // Must match the application context used for registration in onCreate.
        getApplication().unregisterReceiver(mCommonBroadcastReceiver);
        try {
            if (binder != null) {
                binder.disconnect();
                binder = null;
            }
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            // service was not bound
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("healthyActivity");
        // The toast only warns, and the method goes on. If BLE is off, the system enable request
        // is shown and the search below still starts; a scan that fails to start leaves
        // mIsScanning false.
        if (!AppUtil.ensureBLESupported(activity))
            Toast.makeText(activity, "设备不支持蓝牙", Toast.LENGTH_LONG).show();
        if (!AppUtil.isBLEEnabled(activity)) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableIntent);
        }

        // Restarts the search on each resume until a device is chosen; once one is chosen,
        // resuming keeps the current state.
        if (extendedBluetoothDevice == null) {
            stateValue = stateEnum.search.ordinal();
            processView();
        }


    }


    @Override
    public void onStateChanged(String deviceAddress, int state) {
        System.err.println("onStateChanged********deviceAddress=" + deviceAddress + "  ---state " + state);

        // Only the indication-success state changes the screen. Other states are only logged.
        switch (state) {
            // The connected state is reached only here, after indication succeeds, and the BLE
            // version is then queried through the binder.
            case BleProfileService.STATE_INDICATION_SUCCESS:
                if (binder != null) {
                    binder.queryBleVersion();
                }
                stateValue = stateEnum.connected.ordinal();
                processView();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the scale's user record with the fixed id 1 from the app user and the last adc and
     * weight fields, then pushes it with syncUser. Sex is mapped so that 1 stays 1 and any other
     * value becomes 2, and the mapped value is first written back onto appUser.
     */
    private void write() {
        User appUser = AppUtil.CurrentUser(activity);
        appUser.setSex(appUser.getSex() == 1 ? 1 : 2);
        com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.User user = new com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.User();
        user.setId(1);
        user.setAge(appUser.getAge());
        user.setHeight(appUser.getHeight());
        user.setSex(appUser.getSex());
        user.setAdc(adc);
        user.setWeight(weight);
        binder.syncUser(user);
    }

    /**
     * Any error reported by the service shows the connection-failed screen with a retry button;
     * the message and the code are not used.
     */
    @Override
    public void onError(String msg, int errorCode) {
        stateValue = stateEnum.connectfail.ordinal();
        processView();

    }

    /**
     * Puts all but the last character into intName and the last one into pointName, e.g. "72.5"
     * becomes "72." and "5"; the string needs at least one character.
     */
    private void weightSetValue(final String weight) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TextView intName = (TextView) activity.findViewById(R.id.intName);
                TextView pointName = (TextView) activity.findViewById(R.id.pointName);
                intName.setTypeface(typeFace);
                pointName.setTypeface(typeFace);
                intName.setText(weight.subSequence(0, weight.length() - 1));
                pointName.setText(weight.subSequence(weight.length() - 1, weight.length()));
            }
        });

    }

    @Override
    public void onGetWeightData(WeightData weightData) {
        L.e(TAG, weightData.toString());

        // One decimal place in the default locale, e.g. 72.46 becomes "72.5".
        String weight = String.format("%.1f", weightData.getWeight());

        weightSetValue(weight);
        // The profile is pushed on the first reading only.
        if (!isWrite) {
            write();
            isWrite = true;
        }
    }

    @Override
    public void onGetSettingStatus(AicareBleConfig.SettingStatus status) {
        System.err.println("onGetSettingStatus status=" + status.name());
        // While the scale reports ADC measuring, the same profile as in write() is built and sent
        // with both syncUser and updateUser.
        if (status == AicareBleConfig.SettingStatus.ADC_MEASURED_ING) {

            User appUser = AppUtil.CurrentUser(activity);
            appUser.setSex(appUser.getSex() == 1 ? 1 : 2);
            com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.User user = new com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.User();
            user.setId(1);
            user.setAge(appUser.getAge());
            user.setHeight(appUser.getHeight());
            user.setSex(appUser.getSex());
            user.setAdc(adc);
            user.setWeight(weight);
            binder.syncUser(user);
            binder.updateUser(user);
        }
    }

    @Override
    public void onGetResult(int index, String result) {
        L.e(TAG, "onGetResult index = " + index + "; result = " + result);
    }

    @Override
    public void onGetFatData(boolean isHistory, final BodyFatData bodyFatData) {
        L.e(TAG, "onGetFatData isHistory = " + isHistory + "; BodyFatData = " + bodyFatData);
        // Records with no date are only logged.
        if (bodyFatData != null && bodyFatData.getDate() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread, so the title can change and the Handler created below
                    // is tied to the main looper.
                    setTitle("正在数据同步...");
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("weightsum", bodyFatData.getWeight() + "");// 体重
                    param.put("bmi", bodyFatData.getBmi() + "");// BMI指数
                    param.put("fatRate", bodyFatData.getBfr() + "");// 体脂率
                    param.put("muscle", bodyFatData.getRom() + "");// 肌肉量
                    param.put("moisture", bodyFatData.getVwc() + "");// 水分
                    param.put("boneMass", bodyFatData.getBm() + "");// 骨骼质量
                    param.put("subcutaneousFat", bodyFatData.getSfr() + "");// 皮下脂肪
                    param.put("bmr", bodyFatData.getBmr() + "");// 基础代谢率
                    param.put("proteinRate", bodyFatData.getPp() + "");// 蛋白质
                    param.put("visceralFat", bodyFatData.getUvi() + "");// 内脏脂肪
                    param.put("physicalAge", bodyFatData.getBodyAge() + "");
                    param.put("newAdc", bodyFatData.getAdc() + "");
                    // Kept for the next profile sent to the scale. Weight is stored as an int in
                    // tenths, e.g. 72.5 gives 725.
                    adc = bodyFatData.getAdc();
                    weight = (int) (bodyFatData.getWeight() * 10.0);
                    // Temperature is always sent as "0".
                    param.put("temperature", "0");
                    param.put("date", date);

                    AppUtil.postRequest(AppUtil.cmd.healthyData.name(), param, activity, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            // Only a result of 1 changes the title; any other result leaves the
                            // syncing title showing.
                            switch (msg.what) {
                                case 1:
                                    setTitle("数据同步成功");
                                    break;
                            }

                        }
                    });

                }
            });
        }

    }
}
