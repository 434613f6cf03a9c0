/*
 * Static helpers for the scale. Scan records are checked by handing them to ScaleDevice, and
 * SettingStatus names the states the scale reports. ADC_MEASURED_ING is the only state defined.
 */
package com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.utils;

import com.evtelin.yotaapp.device.ScaleDevice;

/**
 * Scale identification and the setting states the scale reports.
 */
public class AicareBleConfig {

    public enum SettingStatus {
        ADC_MEASURED_ING
    }

    /**
     * Whether an advertisement comes from the scale. The advertisement format belongs to the
     * scale, so the scale link decides.
     */
    public static boolean isAicareDevice(byte[] scanRecord) {
        return ScaleDevice.isScaleAdvertisement(scanRecord);
    }
}
