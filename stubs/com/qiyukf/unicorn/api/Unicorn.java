// Stand-in for the Qiyu service-chat SDK's Unicorn: keeps the user info and records the open request; opens no chat.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {

	/**
	 * 当前用户信息（null 为未登录）
	 */
	public static YSFUserInfo userInfo;
	/**
	 * 最近一次打开客服的标题和来源，未打开过为 null
	 */
	public static String openTitle;
	public static ConsultSource openSource;

	public static boolean setUserInfo(YSFUserInfo info) {
		userInfo = info;
		return true;
	}

	/**
	 * This only records the request; unlike Qiyu's SDK, it opens no chat screen.
	 */
	public static void openServiceActivity(Context context, String title, ConsultSource source) {
		openTitle = title;
		openSource = source;
	}

	public static void logout() {
		userInfo = null;
	}
}
