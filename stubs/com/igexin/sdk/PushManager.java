// Stand-in for the Getui push SDK's PushManager: records the services it is given; deliver() hands a payload to the intent service.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private Class<? extends Service> pushService;
	private Class<? extends GTIntentService> intentService;

	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * This only records the class; unlike the Getui SDK, no push service is started or connected.
	 */
	public <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
		pushService = userServiceClass;
	}

	public void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentService) {
		intentService = userIntentService;
	}

	/**
	 * 推送一条透传消息：新建已登记的 intent service（以 context 的 Application 为 base context），
	 * 在调用者的线程上依次调用 onCreate、onReceiveMessageData、onDestroy。未登记时返回 false。
	 */
	public boolean deliver(Context context, String payload) {
		if (intentService == null) {
			return false;
		}
		GTIntentService service;
		try {
			service = intentService.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		service.attach(context.getApplicationContext());
		service.onCreate();
		service.onReceiveMessageData(context, new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
		service.onDestroy();
		return true;
	}
}
