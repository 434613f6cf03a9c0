/*
 * Drives the profile screen against the fake backend after logging in a seeded account: it checks
 * the labels show that account's data and that the password row starts the password screen. A
 * second flow opens the nickname editor from the profile screen's own intent, checks that an empty
 * name is rejected, saves a new name and checks that it reaches both the cached user and the
 * server account. Finally it checks that the still-open profile screen shows the new name once it
 * resumes.
 */
package com.evtelin.yotaapp.activity.center.info;

import static com.evtelin.yotaapp.Taps.tap;
import static com.evtelin.yotaapp.Taps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.evtelin.yotaapp.AppTestCase;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.center.editpwd.EditPwdActivity;
import com.evtelin.yotaapp.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CenterMeInfoActivityTest extends AppTestCase {

	@Test
	public void showsTheUserAndOpensPasswordScreen() throws Exception {
		// The three labels below must match what the fake server holds for this phone, so changing
		// that account's seed changes these expectations.
		login("13800000001");
		CenterMeInfoActivity info = Robolectric.buildActivity(CenterMeInfoActivity.class).setup().get();
		assertEquals("小明", ((TextView) info.findViewById(R.id.nickName)).getText().toString());
		assertEquals("13800000001", ((TextView) info.findViewById(R.id.phone)).getText().toString());
		assertEquals("普通会员", ((TextView) info.findViewById(R.id.memberCardName)).getText().toString());
		tap(info, "修改密码");
		// getNextStartedActivity pops the most recent intent the screen started, so this reads
		// what the tap on the row launched.
		assertEquals(EditPwdActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editNicknameShowsOnReturn() throws Exception {
		login("13800000002");
		// The controller is kept, not just the activity, so the same profile instance can be
		// paused and resumed at the end instead of being rebuilt.
		ActivityController<CenterMeInfoActivity> controller = Robolectric.buildActivity(CenterMeInfoActivity.class).setup();
		CenterMeInfoActivity info = controller.get();
		tap(info, "昵称");
		// The editor is built from the intent the profile screen fired, so whatever extras it
		// passes reach the editor as they would in the app.
		EditNickNameActivity edit = Robolectric.buildActivity(EditNickNameActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("小红", ((TextView) edit.findViewById(R.id.nickName)).getText().toString());
		type(edit, R.id.nickName, "");
		tap(edit, "保存");
		// Asserted without waiting, so the empty-name toast must appear synchronously on the tap.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.nickName, "红红");
		tap(edit, "保存");
		// The save goes to the server asynchronously, so the test polls for the success toast
		// before it reads any state.
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("红红", AppUtil.CurrentUser(edit).getNickName());
		// The name must be saved on both sides: the logged-in user cached on the device and the
		// server's record for this phone.
		assertEquals("红红", server.account("13800000002").nickName);
		// Only a pause/resume cycle is driven, so the profile screen must re-read the nickname on
		// resume for this assertion to pass.
		controller.pause().resume();
		assertEquals("红红", ((TextView) info.findViewById(R.id.nickName)).getText().toString());
	}
}
