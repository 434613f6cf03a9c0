/*
 * Drives the scale screen against a WBYService built by Robolectric and ScaleDevice. open resets
 * the device, registers the service's binder for bindService, enables Bluetooth LE, and then
 * builds the activity with a date. scaleAdvertises feeds an advertisement to every registered LE
 * scan callback and then runs the service with the start intent the screen issued. The tests cover
 * connecting, weight display, body-fat upload, and the search and connect failure paths with their
 * timeouts.
 */
package com.evtelin.yotaapp.activity.center.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.Taps;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.BodyFatData;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.wby.WBYService;
import com.evtelin.yotaapp.device.ScaleDevice;
import com.evtelin.yotaapp.server.Account;
import com.evtelin.yotaapp.util.AppUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

public class HealthyActivityTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<WBYService> service;
	private HealthyActivity screen;

	/**
	 * The binder and the BLE feature must be set before setup, because the screen binds and starts
	 * scanning during setup.
	 */
	@Before
	public void open() {
		// ScaleDevice state such as connectability and the synced user is static, so it is reset
		// before each test.
		ScaleDevice.reset();
		service = Robolectric.buildService(WBYService.class).create();
		// Any bind to WBYService now receives this service's binder, with no real service start.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WBYService.class), service.get().onBind(null));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		screen = Robolectric.buildActivity(HealthyActivity.class, new Intent().putExtra("date", "2024-06-05")).setup().get();
	}

	private void scaleAdvertises() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(ScaleDevice.ADDRESS);
		shadowOf(device).setName(ScaleDevice.NAME);
		// Every scan callback the screen registered gets the device at signal strength -60 with
		// the scale's advertisement bytes.
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks())
			callback.onLeScan(device, -60, ScaleDevice.advertisement());
		shadowOf(Looper.getMainLooper()).idle();
		// the last start carries the scale's address (Robolectric also lists the plain bind of onCreate)
		Intent started = null;
		// The loop drains the started-service queue, so a later call sees only new starts.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) started = next;
		// The service handles the start intent as start id 1. The idle after it delivers the
		// resulting callbacks to the screen.
		service.withIntent(started).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void connectsKeepsTheScaleShowsTheWeightAndUploadsBodyFat() throws Exception {
		Account user = login("13800000001");
		assertEquals("正在搜索设备...", text(R.id.wordLable));
		scaleAdvertises();
		assertEquals("已连接到以下设备", text(R.id.wordLable));
		// The device line shows the advertised name followed by its address. The address is also
		// saved under "WEIGHT_HARDWARE_ID" for later reconnects.
		assertEquals("Scale 02:00:00:00:00:01", text(R.id.deviceName));
		assertEquals(ScaleDevice.ADDRESS, AppUtil.getSharedPreferences(screen, "WEIGHT_HARDWARE_ID"));

		ScaleDevice.weigh(72.5);
		shadowOf(Looper.getMainLooper()).idle();
		// A weight of 72.5 is split into the whole part with its point, "72.", and the decimal,
		// "5".
		assertEquals("72.", text(R.id.intName));
		assertEquals("5", text(R.id.pointName));
		assertNotNull(ScaleDevice.syncedUser);

		// The body-fat result is uploaded to the server. The stored record carries the weight, the
		// fat rate, and the date from the intent extra rather than the measurement's timestamp.
		ScaleDevice.measureBodyFat(new BodyFatData("2024-06-05 08:00", 72.5, 23.7, 21.4, 52.3, 55.1, 2.9, 18.2, 1620, 17.5, 8, 31, 520));
		waitUntil(() -> "数据同步成功".equals(text(R.id.nav_title)));
		JSONObject record = server.serviceArea.healthyData.get(user).get(0);
		assertEquals("72.5", record.optString("weightsum"));
		assertEquals("21.4", record.optString("fatRate"));
		assertEquals("2024-06-05", record.optString("date"));

		Taps.tap(screen, "使用说明");
		assertEquals(HealthyExplainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchFailedAndConnectFailedRetryWithAFullSearch() throws Exception {
		login("13800000001");
		// With no advertisement, 10 s of idle time lets the search time out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("搜索设备失败", text(R.id.wordLable));
		Taps.tap(screen, "重新搜索");
		assertEquals("正在搜索设备...", text(R.id.wordLable));

		// A non-connectable scale makes the connect attempt fail right after it is found.
		ScaleDevice.setConnectable(false);
		scaleAdvertises();
		assertEquals("连接失败", text(R.id.wordLable));
		// These 5 s plus the 6 s below pass the first search's 10 s deadline. The screen must
		// still be searching afterwards, because the retry restarted the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Taps.tap(screen, "重试");
		// the search started by 重新搜索 would have timed out here; the retry gets its own 10 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("正在搜索设备...", text(R.id.wordLable));
		// Connectable again, the next advertisement connects normally.
		ScaleDevice.setConnectable(true);
		scaleAdvertises();
		assertEquals("已连接到以下设备", text(R.id.wordLable));
	}
}
