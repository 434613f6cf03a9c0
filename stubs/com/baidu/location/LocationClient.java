// Stand-in for the Baidu location SDK's LocationClient: reports the position in system properties baidu.location.latitude/longitude (default central Beijing).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/**
	 * 设备所在位置（bd09ll），start() 时读取；测试或启动程序可先设置
	 */
	public static final String LATITUDE_PROPERTY = "baidu.location.latitude";
	public static final String LONGITUDE_PROPERTY = "baidu.location.longitude";
	public static final String DEFAULT_LATITUDE = "39.915";
	public static final String DEFAULT_LONGITUDE = "116.404";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private BDLocation location;
	private boolean started = false;
	private boolean pending = false;

	/**
	 * The context is ignored here, whereas Baidu's client uses it to bind its location service.
	 */
	public LocationClient(Context context) {
	}

	public LocationClient(Context context, LocationClientOption option) {
	}

	/**
	 * Ignored here; in Baidu's SDK the option sets the mode, coordinate type and scan interval.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * 开始定位：读取位置，随后在主线程回调一次
	 */
	public void start() {
		if (!started) {
			started = true;
			location = new BDLocation(Double.parseDouble(System.getProperty(LATITUDE_PROPERTY, DEFAULT_LATITUDE)),
					Double.parseDouble(System.getProperty(LONGITUDE_PROPERTY, DEFAULT_LONGITUDE)));
			report();
		}
	}

	public void stop() {
		started = false;
	}

	/**
	 * 已开始时再回调一次（已有待发的回调则不重复）；未开始返回 1
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		if (pending) {
			return;
		}
		pending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				pending = false;
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
