/*
 * Gates error-level logging behind one static flag that every caller shares.
 */
package com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.utils;

import android.util.Log;

/**
 * Log output of the scale library, silenced by clearing isDebug.
 */
public class L {

    public static boolean isDebug = true;

    public static void e(String tag, String msg) {
        // The flag is read on each call, so changing it affects the very next message.
        if (isDebug)
            Log.e(tag, msg);
    }
}
