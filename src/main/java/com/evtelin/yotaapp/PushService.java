/*
 * Service with no binding: onBind returns null, so clients cannot bind to it.
 */
package com.evtelin.yotaapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送服务，交给推送 SDK 运行。
 */
public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
