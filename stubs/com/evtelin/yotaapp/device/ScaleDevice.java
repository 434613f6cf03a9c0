// Stand-in for the Bluetooth body-fat scale and its GATT link (the scale library's WBYManager); a test or the start feeds its readings.
package com.evtelin.yotaapp.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.bleprofile.BleManager;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.BodyFatData;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.User;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.entity.WeightData;
import com.evtelin.yotaapp.activity.center.healthy.iweightlibrary.wby.WBYManagerCallbacks;

import java.nio.charset.StandardCharsets;

public class ScaleDevice implements BleManager<WBYManagerCallbacks> {

	/**
	 * 测试用的秤地址（本地管理地址）
	 */
	public static final String ADDRESS = "02:00:00:00:00:01";
	public static final String NAME = "Scale";

	private static volatile boolean connectable = true;
	private static volatile ScaleDevice linked;
	/**
	 * 秤最近收到的 syncUser / updateUser 用户资料
	 */
	public static volatile User syncedUser;
	public static volatile User updatedUser;

	private WBYManagerCallbacks callbacks;

	/**
	 * 秤的广播数据：一个完整名称字段（长度、类型 0x09、名称）
	 */
	public static byte[] advertisement() {
		byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
		byte[] record = new byte[name.length + 2];
		record[0] = (byte) (name.length + 1);
		record[1] = 0x09;
		System.arraycopy(name, 0, record, 2, name.length);
		return record;
	}

	public static boolean isScaleAdvertisement(byte[] scanRecord) {
		byte[] record = advertisement();
		if (scanRecord == null || scanRecord.length < record.length)
			return false;
		for (int i = 0; i < record.length; i++) {
			if (scanRecord[i] != record[i])
				return false;
		}
		return true;
	}

	/**
	 * 下一次连接是否成功（默认成功）
	 */
	public static void setConnectable(boolean value) {
		connectable = value;
	}

	/**
	 * 恢复初始状态：可连接、未连接、未收到用户资料
	 */
	public static void reset() {
		connectable = true;
		linked = null;
		syncedUser = null;
		updatedUser = null;
	}

	/**
	 * 秤称出体重（kg）；未连接时返回 false
	 */
	public static boolean weigh(double kg) {
		ScaleDevice scale = linked;
		if (scale == null)
			return false;
		scale.callbacks.getWeightData(new WeightData(kg));
		return true;
	}

	/**
	 * 秤测出一条体脂记录（非历史记录）；未连接时返回 false
	 */
	public static boolean measureBodyFat(BodyFatData data) {
		ScaleDevice scale = linked;
		if (scale == null)
			return false;
		scale.callbacks.getFatData(false, data);
		return true;
	}

	@Override
	public void setGattCallbacks(WBYManagerCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * 可连接时依次报告已连接、发现服务、订阅成功；否则报告错误
	 */
	@Override
	public void connect(Context context, BluetoothDevice device) {
		if (!connectable) {
			callbacks.onError("connect failed", 0);
			return;
		}
		linked = this;
		callbacks.onDeviceConnected();
		callbacks.onServicesDiscovered();
		callbacks.onIndicationSuccess();
	}

	@Override
	public void disconnect() {
		if (linked == this) {
			linked = null;
			callbacks.onDeviceDisconnected();
		}
	}

	@Override
	public void closeBluetoothGatt() {
		if (linked == this)
			linked = null;
	}

	/**
	 * 秤不回报版本
	 */
	public void queryBleVersion() {
	}

	public void syncUser(User user) {
		syncedUser = user;
	}

	public void updateUser(User user) {
		updatedUser = user;
	}
}
