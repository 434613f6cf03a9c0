/*
 * Registers a new phone, starting from the login screen's right nav button. The code is requested,
 * read from the server's record once it arrives, and typed in. A mismatched confirmation is caught
 * on the device before anything is sent. Success returns to login with the activities above it
 * cleared, and the server account then holds the chosen password.
 */
package com.evtelin.yotaapp.activity.reg;

import static com.evtelin.yotaapp.Taps.tap;
import static com.evtelin.yotaapp.Taps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegActivityTest extends AppTestCase {

	@Test
	public void registerFromLoginWithSmsCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.nav_right).performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		RegActivity reg = Robolectric.buildActivity(RegActivity.class, open).setup().get();
		assertTrue(((TextView) reg.findViewById(R.id.regAgreement)).getText().toString().startsWith("注册"));
		type(reg, R.id.phone, "13900000005");
		tap(reg, "获取验证码");
		waitUntil(() -> server.accountArea.codes.containsKey("13900000005"));
		type(reg, R.id.code, server.accountArea.codes.get("13900000005"));
		type(reg, R.id.pwd, "pass01");
		type(reg, R.id.confirmPwd, "pass02");
		// The invite code is another account's phone number.
		type(reg, R.id.inviteCode, "13800000001");
		tap(reg, "注册");
		// This is asserted with no wait, so the mismatch check has to run before any request is
		// made.
		assertEquals("两次密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.confirmPwd, "pass01");
		tap(reg, "注册");
		waitUntil(() -> "注册成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		Intent back = shadowOf(reg).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		assertEquals("pass01", server.account("13900000005").pwd);
	}
}
