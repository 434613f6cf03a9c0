/*
 * Changes the password twice on the same screen. The first try gives a wrong old password and must
 * leave the stored one unchanged; the second gives the right one and stores the new password.
 */
package com.evtelin.yotaapp.activity.center.editpwd;

import static com.evtelin.yotaapp.Taps.tap;
import static com.evtelin.yotaapp.Taps.type;
import static org.junit.Assert.assertEquals;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EditPwdActivityTest extends AppTestCase {

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		login("13800000001");
		EditPwdActivity edit = Robolectric.buildActivity(EditPwdActivity.class).setup().get();
		type(edit, R.id.oldPwd, "654321");
		type(edit, R.id.newPwd, "abc123");
		type(edit, R.id.comfirmPwd, "abc123");
		tap(edit, "确认修改");
		waitUntil(() -> "当前密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The stored password is still "123456" after the failed attempt.
		assertEquals("123456", server.account("13800000001").pwd);
		// Only the old-password field is retyped. The new and confirm fields still hold "abc123".
		type(edit, R.id.oldPwd, "123456");
		tap(edit, "确认修改");
		waitUntil(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("abc123", server.account("13800000001").pwd);
	}
}
