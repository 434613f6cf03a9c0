/*
 * Login screen with two modes: password login and SMS-code quick login, switched by two tab
 * labels. Each login action checks the phone field and a second field, posts them through
 * AppUtil.postRequest, and reads body.user from the reply, either signing a locked user out or
 * closing the screen. Requesting a code starts a countdown kept in the shared fields progress and
 * timeSecond, driven by the handler field and shown through codePromptPorcess. onDestroy clears
 * that handler so no ticks outlive the screen.
 */
package com.evtelin.yotaapp.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.password.ForgotPasswordFirstActivity;
import com.evtelin.yotaapp.activity.reg.RegActivity;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	/**
	 * Seconds left before a code may be requested again; set to 30 when a code reply arrives and
	 * counted down once per second.
	 */
	private int timeSecond = -1;
	/**
	 * Holds a progressEnum ordinal; the default 0 equals normal, so the first code request is
	 * allowed.
	 */
	private int progress;
	
	/**
	 * One shared handler so the countdown ticks can all be removed in onDestroy.
	 */
	private final Handler handler = new Handler(); 
	
	// 验证码获取进度，按 ordinal() 记录在 progress 中
	public enum progressEnum{
		normal,
		sending,
		reSend
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		setBackShow(true);
		setTitle("登录");
		
		this.loginAndRegAgreementUI(R.id.commonLoginAgreement, false); // 登陆规则显示
		this.loginAndRegAgreementUI(R.id.quickLoginAgreement, false); // 登陆规则显示
		
		this.setRightShow(true, "注册", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, RegActivity.class);
				activity.startActivity(i);
			}
			
		});
		// Opens on the password tab; the view argument is not read, so null is accepted.
		this.CommonLogin(null);
	}
	
	public void forgotPwdClick(View view){
		Intent i = new Intent(activity, ForgotPasswordFirstActivity.class);
		activity.startActivity(i);
	}
	
	public void CommonLogin(View view){
		
		findViewById(R.id.commonLogin).setVisibility(View.VISIBLE);
		findViewById(R.id.quickLogin).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.commonLoginTextView)).setTextColor(Color.parseColor("#000000"));
		((TextView)findViewById(R.id.quickLoginTextView)).setTextColor(Color.parseColor("#000000"));
		
		// Both labels and underlines are reset first so that only the chosen tab ends up
		// highlighted, whichever tab was active before.
		findViewById(R.id.commonLoginTextViewLine).setVisibility(View.INVISIBLE);
		findViewById(R.id.quickLoginTextViewLine).setVisibility(View.INVISIBLE);
		
		((TextView)findViewById(R.id.commonLoginTextView)).setTextColor(Color.parseColor("#F8D807"));
		findViewById(R.id.commonLoginTextViewLine).setVisibility(View.VISIBLE);
	}
	
	public void QuickLogin(View view){
		// Mirror of CommonLogin: the quick-login panel is shown and its label and underline are
		// highlighted.
		findViewById(R.id.quickLogin).setVisibility(View.VISIBLE);
		findViewById(R.id.commonLogin).setVisibility(View.GONE);

		((TextView)findViewById(R.id.commonLoginTextView)).setTextColor(Color.parseColor("#000000"));
		((TextView)findViewById(R.id.quickLoginTextView)).setTextColor(Color.parseColor("#000000"));
				
		findViewById(R.id.commonLoginTextViewLine).setVisibility(View.INVISIBLE);
		findViewById(R.id.quickLoginTextViewLine).setVisibility(View.INVISIBLE);
				
		((TextView)findViewById(R.id.quickLoginTextView)).setTextColor(Color.parseColor("#F8D807"));
		findViewById(R.id.quickLoginTextViewLine).setVisibility(View.VISIBLE);
	}
	
	public void quickLoginOperate(View view){
		String phone = ((EditText)findViewById(R.id.quickPhone)).getText().toString();
		String code = ((EditText)findViewById(R.id.quickCode)).getText().toString();

		// The checks use trimmed lengths, but the untrimmed strings are what get sent.
		if (phone.trim().length() == 0 || code.trim().length() == 0) {
			Toast.makeText(this, "请输入手机号与验证码", Toast.LENGTH_LONG).show();
		} else if (phone.trim().length() != 11) {
			Toast.makeText(this, "手机号错误，请重新输入", Toast.LENGTH_LONG).show();
		}else {
			Map<String,Object> param = new HashMap<String,Object>();
			
			param.put("phone", phone);
			param.put("code", code);
			
			AppUtil.postRequest(AppUtil.cmd.quicklogin.name(), param, activity, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					try {
						// msg.obj is parsed as a JSON string; a missing "body" throws
						// JSONException, which is only logged, so the screen stays open.
						JSONObject obj = new JSONObject((String) msg.obj);
						JSONObject body=obj.getJSONObject("body");//获取body对象
						JSONObject userJson = body.optJSONObject("user");
						User user = User.jsonTransform(userJson);
						
						// A user with isLock 1 is signed out and the screen stays open; a null
						// user skips this check.
						if(user !=null && user.getIsLock() == 1){//用户已锁定
							AppUtil.CurrentUserExit(activity);
							Toast.makeText(activity, "用户已锁定，请与管理员联系", Toast.LENGTH_LONG).show();
							return;
						}
					
						// Any other parsed reply, including one with no "user" object, closes the
						// login screen.
						activity.finish();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	public void commonLoginOperate(View view){
		String phone = ((EditText)findViewById(R.id.commonLoginPhone)).getText().toString();
		String pwd = ((EditText)findViewById(R.id.commonLoginPwd)).getText().toString();

		if (phone.trim().length() == 0 || pwd.trim().length() == 0) {
			Toast.makeText(this, "请输入手机号与密码", Toast.LENGTH_LONG).show();
		} else if (phone.trim().length() != 11) {
			Toast.makeText(this, "手机号错误，请重新输入", Toast.LENGTH_LONG).show();
		}else {
			Map<String,Object> param = new HashMap<String,Object>();
			
			param.put("phone", phone);
			param.put("pwd",pwd);
			
			AppUtil.postRequest(AppUtil.cmd.commonlogin.name(), param, activity, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					try {
						JSONObject obj = new JSONObject((String) msg.obj);
						JSONObject body=obj.getJSONObject("body");//获取body对象
						JSONObject userJson = body.optJSONObject("user");
						User user = User.jsonTransform(userJson);
						
						// Same lock handling as quick login: sign out, show a toast, keep the
						// screen.
						if(user !=null && user.getIsLock() == 1){//用户已锁定
							AppUtil.CurrentUserExit(activity);
							Toast.makeText(activity, "用户已锁定，请与管理员联系", Toast.LENGTH_LONG).show();
							return;
						}
					
					
						activity.finish();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}
	
	// 请求验证码，成功后开始 30 秒倒计时
	public void AcceptCode(View view) {
		// Requests go out only in the normal or reSend state; taps during a running countdown do
		// nothing.
		EditText tel = ((EditText)findViewById(R.id.quickPhone));

		if (progress == progressEnum.normal.ordinal()
				|| progress == progressEnum.reSend.ordinal()) {
			// Unlike the login checks, this length is not trimmed, so spaces count toward the 11
			// characters.
			if (tel.getText().length() != 11) {
				Toast.makeText(this, "手机号为空或不正确", Toast.LENGTH_LONG).show();
			} else {
				Map<String, Object> param = new HashMap<String, Object>();

				param.put("phone", tel.getText().toString());
				// The style is sent as the decimal string of the Login ordinal.
				param.put("style", "" + AppUtil.styleCodeEnum.Login.ordinal()); // 登录

				AppUtil.postRequest(AppUtil.cmd.code.name(), param, activity,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								try {
									if (progress == progressEnum.sending.ordinal()) return;// 连点两次时第二个回复不再另起倒计时
									// The countdown starts on any message delivered here; the
									// reply's content is not read.
									progress = progressEnum.sending.ordinal();
									timeSecond = 30;
									codePromptPorcess();
									// The runnable re-posts itself. From 30 it shows 29 through 0
									// one second apart. The next tick takes it to -1, which blanks
									// the label, then switches to reSend, so about 31 seconds pass
									// before a new request is allowed.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											timeSecond--;
											codePromptPorcess();
											if (timeSecond >= 0) {
												handler.postDelayed(this, 1000);
											} else {
												progress = progressEnum.reSend.ordinal();
												codePromptPorcess();
											}
										}

									}, 1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

			}
		}
	}
	
	/**
	 * Maps progress to the label text. In the sending state a negative timeSecond gives an empty
	 * label.
	 */
	private void codePromptPorcess() {
		TextView codePrompt = (TextView) findViewById(R.id.codePrompt);

		// 获取验证码
		if (progress == progressEnum.normal.ordinal()) { 
			codePrompt.setText("获取验证码");
		}
		
		// 重新发送
		if (progress == progressEnum.reSend.ordinal()) { 
			codePrompt.setText("重新发送");
		}
		
		// 发送
		if (progress == progressEnum.sending.ordinal()) { 
			codePrompt.setText(timeSecond >= 0 ? timeSecond + "秒后可重发" : "");
		}
	}

    public void onResume() {
        super.onResume();
        // Umeng analytics; onPageStart here pairs with onPageEnd in onPause under the same "login"
        // name.
        MobclickAgent.onResume(this);   
        MobclickAgent.onPageStart("login"); 
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);   
        MobclickAgent.onPageEnd("login"); 
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);// 离开时停止倒计时
    }
}
