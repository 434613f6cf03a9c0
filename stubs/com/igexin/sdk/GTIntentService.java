// Stand-in for the Getui push SDK's GTIntentService: the base of the app's service that receives pushed messages.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

	/**
	 * 收到透传消息（PushManager.deliver 调用，在调用者的线程上）
	 */
	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Android sets the base context when it starts a service; deliver builds the service directly,
	 * so it sets it here.
	 */
	void attach(Context context) {
		attachBaseContext(context);
	}
}
