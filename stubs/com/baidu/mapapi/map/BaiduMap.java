// Stand-in for the Baidu map SDK's BaiduMap: keeps its status and tells its listener when the status is set.
package com.baidu.mapapi.map;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus mapStatus);

		void onMapStatusChange(MapStatus mapStatus);

		void onMapStatusChangeFinish(MapStatus mapStatus);
	}

	private MapStatus mapStatus;
	private OnMapStatusChangeListener listener;

	BaiduMap() {
	}

	/**
	 * Ignored here, whereas Baidu's map switches its base layer, such as normal or satellite.
	 */
	public void setMapType(int mapType) {
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/**
	 * 设置地图状态；有监听时依次回调 start、change、finish（与拖动地图相同）
	 */
	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
		if (listener != null) {
			listener.onMapStatusChangeStart(mapStatus);
			listener.onMapStatusChange(mapStatus);
			listener.onMapStatusChangeFinish(mapStatus);
		}
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.listener = listener;
	}
}
