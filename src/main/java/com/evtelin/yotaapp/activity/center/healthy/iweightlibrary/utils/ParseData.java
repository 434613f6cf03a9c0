/*
 * Turns byte arrays into readable hex text for log lines.
 */
package com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.utils;

/**
 * Byte helpers for logging raw Bluetooth data.
 */
public class ParseData {

    /**
     * Hex text of the bytes, two digits each, separated by spaces; "" for null.
     */
    public static String byteArr2Str(byte[] bytes) {
        if (bytes == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A space goes before every byte except the first, so {1, 2} gives "01 02" with no
            // trailing space.
            if (sb.length() > 0)
                sb.append(' ');
            // Masking with 0xFF maps each byte into 0..255, so -1 prints as "FF" and 10 prints as
            // "0A".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
