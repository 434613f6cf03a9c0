// Stand-in for the WeChat SDK's WXMediaMessage: the shared message with its media object and thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;
	public Bitmap thumbImage;

	/**
	 * This keeps the Bitmap; the SDK compresses it into thumbData bytes.
	 */
	public void setThumbImage(Bitmap thumbImage) {
		this.thumbImage = thumbImage;
	}
}
