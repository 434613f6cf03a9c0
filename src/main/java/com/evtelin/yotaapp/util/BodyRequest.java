/*
 * Builds the header and body of a request and serializes the whole object to JSON with Gson, so
 * the field names header and body become the top-level JSON keys. The constructor fills every
 * header entry at once, including a token encrypted by DESCoder, and wraps the caller's parameters
 * under a single param key.
 */
package com.evtelin.yotaapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class BodyRequest {
    /**
     * 头部保留token
     */
    Map<String, String> header = new HashMap<String, String>();
    /**
     * 发送的参数
     */
    Map<String, Object> body = new HashMap<String, Object>();

    public BodyRequest(Activity activity, String userKey, String cmd, Map<String, Object> param) {

        String versionName = "1.0";// 应用版本号
        String idfa = "";
        // A failure reading the package version or device id is only printed, and the defaults set
        // just above are sent instead.
        try {
            versionName = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            TelephonyManager phoneMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneMgr != null) {
                idfa = phoneMgr.getDeviceId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // For userKey "u1" and cmd "login" the plaintext is "u1_<current millis>_login", so the
        // token differs on every request.
        header.put("token", DESCoder.encrypt(userKey + "_" + System.currentTimeMillis() + "_" + cmd));// 加密的用户key、时间与命令
        header.put("appKey", AppUtil.UMENG_APPKEY);// 友盟key
        header.put("ChannelId", AppUtil.UMENG_CHANNEL);// 渠道
        header.put("systemVersion", android.os.Build.VERSION.RELEASE);// 系统版本
        header.put("model", android.os.Build.MODEL);// 手机型号
        header.put("version", versionName);// 应用版本号
        header.put("system", "android");// 系统
        header.put("appClientId", AppUtil.App_Clientid);// 客户端标示
        header.put("idfa", idfa);// 设备id

        body.put("param", param);
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // Gson reflects over the fields, giving {"header":{...},"body":{"param":{...}}}.
        return gson.toJson(this);
    }
}
