// Stand-in for the Qiyu service-chat SDK's YSFUserInfo: the user shown to the service staff.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {

	public String userId;
	public String data;
}
