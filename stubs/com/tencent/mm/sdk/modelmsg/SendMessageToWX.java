// Stand-in for the WeChat SDK's SendMessageToWX (share request); scene 0 = chat (WXSceneSession), 1 = moments (WXSceneTimeline).
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public int scene;
		public WXMediaMessage message;
	}
}
