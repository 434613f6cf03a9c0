/*
 * Shows the signed-in user's profile and links to the nickname and password editors. The fields
 * are filled in onResume rather than onCreate, so returning from an editor redraws them from
 * AppUtil.CurrentUser. Analytics page tracking starts in onResume and ends in onPause under the
 * same page name.
 */
package com.evtelin.yotaapp.activity.center.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.center.editpwd.EditPwdActivity;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

/**
 * 个人信息：头像、昵称、会员卡与手机号，进入修改昵称与修改密码
 */
public class CenterMeInfoActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_info);
		setBackShow(true);
		setTitle("个人信息");
	}

	/**
	 * 修改昵称点击事件
	 */
	public void nickNameClick(View view) {
		// The View parameter is unused. The editor opens on top of this screen, which stays in the
		// back stack because it is not finished.
		Intent intent = new Intent(activity, EditNickNameActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 修改密码点击事件
	 */
	public void editPwdClick(View view) {
		Intent intent = new Intent(activity, EditPwdActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 修改昵称后返回时显示新的昵称
		User user = AppUtil.CurrentUser(activity);
		// Header, nickname, card name and phone all come from one CurrentUser read taken on every
		// resume.
		FinalBitmapUtil.FinalBitmapLoadingRoundCorner(activity, (ImageView) findViewById(R.id.loginUserHeader), user.getHead());
		((TextView) findViewById(R.id.nickName)).setText(user.getNickName());
		((TextView) findViewById(R.id.memberCardName)).setText(user.getMemberCardName());
		((TextView) findViewById(R.id.phone)).setText(user.getPhone());
		// These two calls must stay paired with onPause/onPageEnd below, using the identical page
		// name "meInfo".
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("meInfo"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("meInfo");
	}
}
