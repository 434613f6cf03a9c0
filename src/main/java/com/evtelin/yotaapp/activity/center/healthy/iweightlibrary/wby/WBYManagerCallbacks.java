/*
 * Extends the generic BLE connection callbacks with four scale-specific hooks, so one listener
 * receives both link events and measurement results such as body-fat and weight records.
 */
package com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.wby;

import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.bleprofile.BleManagerCallbacks;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.BodyFatData;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.WeightData;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.utils.AicareBleConfig;

public interface WBYManagerCallbacks extends BleManagerCallbacks {

    /**
     * Each body-fat record arrives with an isHistory flag, so one callback carries both kinds of
     * record.
     */
    public void getFatData(boolean isHistory, BodyFatData bodyFatData);
    public void getSettingStatus(AicareBleConfig.SettingStatus status);
    public void getResult(int index, String result);
    public void getWeightData(WeightData weightData);
}
