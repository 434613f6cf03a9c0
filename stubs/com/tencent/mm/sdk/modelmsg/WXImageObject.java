// Stand-in for the WeChat SDK's WXImageObject: a shared picture.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public Bitmap bitmap;

	/**
	 * This keeps the Bitmap itself, unlike the SDK, which stores compressed imageData.
	 */
	public WXImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
