/*
 * Second step of the password reset: it shows the phone number from the first step, requests a
 * verification code for it at once, and runs a 30-second countdown before another code may be
 * requested. The progress field gates AcceptCode, and a runnable posted on the shared handler
 * drives the prompt text through codePromptPorcess until the state reaches reSend. submitClick
 * checks the form locally, posts the reset request and, on reply, goes back to the login screen.
 */
package com.evtelin.yotaapp.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.login.LoginActivity;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordSubmitActivity extends BaseActivity {
    private String phone;
    /**
     * Seconds left before a resend; it stays -1 until the first code reply arrives.
     */
    private int timeSecond = -1;
    /**
     * Holds a progressEnum ordinal; the int default 0 equals normal, so the first AcceptCode call
     * is allowed to send.
     */
    private int progress;
    /**
     * The countdown posts only to this handler, so clearing it in onDestroy ends the loop.
     */
    private final Handler handler = new Handler();

    public enum progressEnum {
        normal,
        sending,
        reSend
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword_submit);
        phone = this.getIntent().getStringExtra("phone");
        TextView phoneTextView = (TextView) this.findViewById(R.id.phone);
        // The number is placed inside HTML so it can be coloured, and it is shown exactly as
        // received in the intent.
        phoneTextView.setText(Html.fromHtml("验证码已发送到&nbsp;<font color=\"#da3347\">" + phone + "</font>"));


        this.setBackShow(true);
        setTitle("忘记密码");
        // Requests the first code as soon as the screen opens, without a click.
        AcceptCode(null);
    }
    public void AcceptCode(View v) {
        // Sending is allowed before the first reply and after the countdown has run out; while
        // progress is sending, taps do nothing. Progress changes only when a reply arrives, so
        // each tap made before that sends another request.
        if (progress == progressEnum.normal.ordinal() || progress == progressEnum.reSend.ordinal()) {

            Map<String,Object> param=new HashMap<>();
            param.put("phone",phone);
            // The purpose of the code is sent as the decimal string of the enum ordinal.
            param.put("style",""+ AppUtil.styleCodeEnum.ResetPassword.ordinal());
            AppUtil.postRequest(AppUtil.cmd.code.name(),param,activity,new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    try {
                        if (progress == progressEnum.sending.ordinal()) return;// 连点两次时第二个回复不再另起倒计时
                        progress = progressEnum.sending.ordinal();
                        // The prompt reads 30 at once, and each tick one second later lowers the
                        // count by one.
                        timeSecond = 30;
                        codePromptPorcess();
                        handler.postDelayed(new Runnable() {


                            public void run() {

                                timeSecond--;
                                codePromptPorcess();
                                // Example: starting from 30, the tick that leaves 0 still shows
                                // "0" and posts another tick; the next tick makes it -1, blanks
                                // the text, stops the loop and sets reSend, so the resend label
                                // appears about 31 seconds after the reply.
                                if (timeSecond >= 0) {
                                    handler.postDelayed(this, 1000);
                                } else {
                                    progress = progressEnum.reSend.ordinal();
                                    codePromptPorcess();
                                }

                            }
                        }, 1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Rewrites the prompt from progress and timeSecond, so callers set both fields before calling
     * it.
     */
    private void codePromptPorcess() {
        TextView codePrompt = (TextView) this.findViewById(R.id.codePrompt);
        if (progress == progressEnum.normal.ordinal()) {
            codePrompt.setText("获取验证码");
        }
        if (progress == progressEnum.reSend.ordinal()) {
            codePrompt.setText("重新发送");
        }

        if (progress == progressEnum.sending.ordinal()) {
            // At -1 the text is briefly set empty, then the countdown switches to reSend and shows
            // the resend label.
            codePrompt.setText(timeSecond >= 0 ? timeSecond + "秒后可重发" : "");
        }
    }

    public void submitClick(View v) {
        EditText pwdEditText = (EditText) this.findViewById(R.id.pwd);
        EditText confirmPwdEditText = (EditText) this.findViewById(R.id.confirmPwd);
        EditText codeEditText = (EditText) this.findViewById(R.id.code);

        String pwd = pwdEditText.getText().toString();
        String confirmPwd= confirmPwdEditText.getText().toString();
        String code=codeEditText.getText().toString();

        // The checks run in this order and only the first failure is shown. The empty checks use
        // trimmed text, but the confirmation must match the password exactly, spaces included.
        if (pwd.trim().length()==0){
            Toast.makeText(this, "请输入密码",Toast.LENGTH_LONG).show();
        }
        else if (code.trim().length()==0){
            Toast.makeText(this, "请输入验证码",Toast.LENGTH_LONG).show();
        }
        else if (!pwd.equals(confirmPwd)){
            Toast.makeText(this, "两次密码不一致,请重新输入",Toast.LENGTH_LONG).show();
        }
        else {
            Map<String,Object> param=new HashMap<>();
            param.put("phone",phone);
            param.put("pwd",pwd);
            param.put("code",code);
            AppUtil.postRequest(AppUtil.cmd.resetPassword.name(),param,activity,new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    try {
                        Toast.makeText(activity, "找回密码成功，请重新登录",Toast.LENGTH_LONG).show();
                        Intent loginActivity = new Intent(activity, LoginActivity.class);
                        // CLEAR_TOP finishes any activities above an existing LoginActivity in the
                        // task, which removes both reset screens from the back stack.
                        loginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(loginActivity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("forgetPwdSecondStep");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("forgetPwdSecondStep");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the self-reposting runnable would keep firing and looking up views after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);// 离开时停止倒计时
    }



}
