/*
 * Takes pass-through messages from the push SDK, parses the payload as a JSON object with title,
 * content and url, and posts a notification. Tapping the notification broadcasts the url to
 * NotificationReceiver. A payload that does not parse is logged and dropped without a
 * notification.
 */
package com.evtelin.yotaapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送的透传消息 {"title","content","url"}，显示为通知；点击通知交给 NotificationReceiver。
 */
public class IntentService extends GTIntentService {

	private static final String CHANNEL = "push";

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		JSONObject json;
		try {
			json = new JSONObject(new String(msg.getPayload(), "UTF-8"));
		} catch (JSONException | java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		// The time modulo Integer.MAX_VALUE is a non-negative int that serves as both the request
		// code and the notification id. Each message therefore gets its own notification, and its
		// PendingIntent keeps its own url extra.
		int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
		Intent intent = new Intent(context, NotificationReceiver.class);
		// Missing keys give optString's default instead of throwing.
		intent.putExtra("url", json.optString("url"));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O; creating the same channel id again does not add a
		// second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.push_small)
				.setContentTitle(json.optString("title"))
				.setContentText(json.optString("content"))
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(id, builder.build());
	}
}
