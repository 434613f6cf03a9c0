/*
 * Caches JSON strings in the app's private files, naming each file by the 32-character MD5 hex of
 * a key. Callers hash with HashValue, then pass that name to HashSave to write and to jsonByHash
 * to read. Both sides use writeUTF and readUTF, so the two must stay paired for stored files to
 * stay readable.
 */
package com.evtelin.yotaapp.util;

import android.app.Activity;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 本地缓存管理类
 */
public class CacheUtil {

    /**
     * md5的hash32位
     */
    public static String HashValue(String key) {
        String HashValue = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(array.length * 2);
            for (byte b : array) {
                // Bytes below 0x10 get a leading zero so each byte yields exactly two hex digits;
                // byte 0x0a becomes "0a", not "a".
                if ((b & 0xff) < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xff));
            }
            HashValue = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null comes back only if MD5 or UTF-8 is unavailable.
        return HashValue;
    }

    /**
     * 根据hash过的值查找json数据
     */
    public static String jsonByHash(String HashValue, Activity activity) {
        String json = null;
        FileInputStream in = null;
        ObjectInputStream s = null;
        try {
            in = activity.openFileInput(HashValue);
            s = new ObjectInputStream(in);
            // A missing cache file is a plain miss and leaves json null without printing anything.
            json = s.readUTF();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Either stream may still be null if opening failed; the empty catches swallow that as
            // well as any close error.
            try {
                s.close();
            } catch (Exception e) {
            }
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        return json;
    }

    /**
     * 根据hash过的值存缓存数据
     */
    public static boolean HashSave(String HashValue, String json, Activity activity) {
        FileOutputStream out = null;
        ObjectOutputStream s = null;
        try {
            out = activity.openFileOutput(HashValue, Context.MODE_PRIVATE);
            s = new ObjectOutputStream(out);
            // writeUTF throws for a null json or one whose modified UTF-8 form exceeds 65535
            // bytes, and both cases end in the catch and return false.
            s.writeUTF(json);
            s.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (Exception e) {
            }
            try {
                out.close();
            } catch (Exception e) {
            }
        }
        return false;
    }
}
