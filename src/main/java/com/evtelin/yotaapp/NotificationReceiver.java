/*
 * Handles a notification broadcast by opening its url extra. When AppUtil.isAppAlive reports the
 * app's package and the url is longer than five characters, WebActivity opens directly. Otherwise
 * the package's launch intent starts, carrying the url in the same extra that MainActivity reads.
 */
package com.evtelin.yotaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.util.AppUtil;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String url = "";
        // An absent extra becomes an empty string, so the length check below never sees null.
        if (intent.getStringExtra("url") != null) url = intent.getStringExtra("url");

        if (AppUtil.isAppAlive(context, "com.evtelin.yotaapp") == true) {
            if (url.length() > 5) {
                Intent notifyWebIntent = new Intent(context, WebActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                // activity.
                notifyWebIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notifyWebIntent.putExtra("url", url);
                context.startActivity(notifyWebIntent);
            } else {
                Intent notifyIntent = context.getPackageManager().getLaunchIntentForPackage("com.evtelin.yotaapp");
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The url is blanked here, so only the app itself is brought forward.
                notifyIntent.putExtra("url", "");
                context.startActivity(notifyIntent);
            }
        } else {
            Intent notifyIntent = context.getPackageManager().getLaunchIntentForPackage("com.evtelin.yotaapp");
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            notifyIntent.putExtra("url", url);
            context.startActivity(notifyIntent);
        }
    }
}
