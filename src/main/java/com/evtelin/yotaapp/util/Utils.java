/*
 * Debounces clicks: isFastClick returns true for any call within 3000 ms of the last accepted
 * call, and only an accepted call resets the timer.
 */
package com.evtelin.yotaapp.util;

public class Utils {
    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 3000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
