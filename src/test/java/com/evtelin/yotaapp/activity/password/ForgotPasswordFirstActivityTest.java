/*
 * Walks the forgot-password flow from the login screen. A seven-digit phone is refused with a
 * toast, while an eleven-digit one opens the submit screen, and the new password is set with the
 * SMS code the server recorded. A fresh login screen then shows the old password refused and the
 * new one accepted. Each screen is built from the intent the previous one started, so the steps
 * only work in this order.
 */
package com.evtelin.yotaapp.activity.password;

import static com.evtelin.yotaapp.Taps.tap;
import static com.evtelin.yotaapp.Taps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordFirstActivityTest extends AppTestCase {

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, "忘记密码？");
		ForgotPasswordFirstActivity first = Robolectric.buildActivity(ForgotPasswordFirstActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		type(first, R.id.phone, "1380000");
		tap(first, "下一步");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(first, R.id.phone, "13800000002");
		tap(first, "下一步");
		ForgotPasswordSubmitActivity submit = Robolectric.buildActivity(ForgotPasswordSubmitActivity.class,
				shadowOf(first).getNextStartedActivity()).setup().get();
		// The code exists only once the request reaches the server, so reading it earlier would
		// give null and type nothing useful.
		waitUntil(() -> server.accountArea.codes.containsKey("13800000002"));
		type(submit, R.id.code, server.accountArea.codes.get("13800000002"));
		type(submit, R.id.pwd, "newpwd");
		type(submit, R.id.confirmPwd, "newpwd");
		tap(submit, "提交");
		waitUntil(() -> "找回密码成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(submit).getNextStartedActivity().getFlags());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.commonLoginPhone, "13800000002");
		// Any password other than newpwd must be refused and must leave the login screen open.
		type(again, R.id.commonLoginPwd, "abcdef");
		tap(again, "登录");
		waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		type(again, R.id.commonLoginPwd, "newpwd");
		tap(again, "登录");
		waitUntil(again::isFinishing);
	}
}
