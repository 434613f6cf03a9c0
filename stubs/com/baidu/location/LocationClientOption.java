// Stand-in for the Baidu location SDK's LocationClientOption: the stand-in client reports the same fix whatever is set.
package com.baidu.location;

public class LocationClientOption {

	/**
	 * This stub has only Hight_Accuracy; Baidu's enum also has Battery_Saving and Device_Sensors.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}
}
