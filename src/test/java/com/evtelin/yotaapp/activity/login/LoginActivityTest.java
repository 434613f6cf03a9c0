/*
 * Exercises the login screen's password login, the locked-account reply and SMS-code login. Phone
 * format and empty fields are checked on the device before any request. A refused reply only shows
 * the server's message, while a successful one stores the user and finishes the activity. The SMS
 * path also checks the 30-second resend countdown using the main looper's virtual clock.
 */
package com.evtelin.yotaapp.activity.login;

import static com.evtelin.yotaapp.Taps.tap;
import static com.evtelin.yotaapp.Taps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void passwordLoginStoresTheUserAndCloses() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.commonLoginAgreement).performClick();
		assertEquals(WebActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A 10-digit number fails the local phone check, so the toast is set at once without
		// waiting.
		type(login, R.id.commonLoginPhone, "1380000000");
		type(login, R.id.commonLoginPwd, "123456");
		tap(login, "登录");
		assertEquals("手机号错误，请重新输入", ShadowToast.getTextOfLatestToast());
		type(login, R.id.commonLoginPhone, "13800000001");
		type(login, R.id.commonLoginPwd, "wrong");
		tap(login, "登录");
		// 被拒的回复只显示服务器的提示，不到 handler（handler 会关闭本页）
		waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password leaves the screen open and stores no user.
		assertFalse(login.isFinishing());
		assertNull(AppUtil.CurrentUser(login));
		type(login, R.id.commonLoginPwd, "123456");
		tap(login, "登录");
		// A successful login finishes the activity, and the stored user is then readable.
		waitUntil(login::isFinishing);
		assertEquals("小明", AppUtil.CurrentUser(login).getNickName());
	}

	@Test
	public void lockedUserIsLoggedOutAndStays() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Account 13800000009 is answered as locked, so no user is stored and the screen stays
		// open.
		type(login, R.id.commonLoginPhone, "13800000009");
		type(login, R.id.commonLoginPwd, "123456");
		tap(login, "登录");
		waitUntil(() -> "用户已锁定，请与管理员联系".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppUtil.CurrentUser(login));
		assertFalse(login.isFinishing());
	}

	@Test
	public void smsCodeLoginWithResendCountdown() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, "验证码登录");
		TextView prompt = (TextView) login.findViewById(R.id.codePrompt);
		type(login, R.id.quickPhone, "13800000002");
		tap(login, "获取验证码");
		// The prompt shows a 30-second countdown once the code request succeeds.
		waitUntil(() -> "30秒后可重发".contentEquals(prompt.getText()));
		// Advancing the looper's clock by 31 seconds runs the countdown to its end without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("重新发送", prompt.getText().toString());
		tap(login, "登录");
		assertEquals("请输入手机号与验证码", ShadowToast.getTextOfLatestToast());
		// The code is read from the server's record of issued codes, so the test needs no fixed
		// code.
		type(login, R.id.quickCode, server.accountArea.codes.get("13800000002"));
		tap(login, "登录");
		waitUntil(login::isFinishing);
		assertEquals("小红", AppUtil.CurrentUser(login).getNickName());
	}
}
