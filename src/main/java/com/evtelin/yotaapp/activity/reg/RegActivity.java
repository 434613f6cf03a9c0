/*
 * Registration screen: it validates the phone, password, confirmation and code locally, posts a
 * userReg request with an optional invite code, and on reply returns to the login screen. Code
 * requests use the same three-state progress and 30-second countdown as the password-reset screen.
 * Here they start only on a click, and only once the phone field holds 11 characters. The shared
 * handler carries the countdown ticks and is cleared in onDestroy.
 */
package com.evtelin.yotaapp.activity.reg;

import android.content.Intent;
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
import com.evtelin.yotaapp.activity.login.LoginActivity;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class RegActivity extends BaseActivity {
    /**
     * Only the ordinals are used, stored in progress; normal is 0, which is also the int default.
     */
    public enum progressEnum {
        normal,
        sending,
        reSend
    }

    /**
     * Stays -1 until a code reply starts the countdown.
     */
    private int timeSecond = -1;
    private int progress;
    /**
     * Carries only countdown ticks, so onDestroy can drop everything queued on it.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        this.setBackShow(true);
        setTitle("注册");
        loginAndRegAgreementUI(R.id.regAgreement,true);
    }

    public void regClick(View v){
        EditText telEditText = (EditText) this.findViewById(R.id.phone);
        EditText pwdEditText = (EditText) this.findViewById(R.id.pwd);
        EditText confirmPwdEditText = (EditText) this.findViewById(R.id.confirmPwd);
        EditText codeEditText = (EditText) this.findViewById(R.id.code);
        EditText inviteCodeEditText = (EditText) this.findViewById(R.id.inviteCode);
        String tel=telEditText.getText().toString();
        String pwd = pwdEditText.getText().toString();
        String confirmPwd= confirmPwdEditText.getText().toString();
        String code=codeEditText.getText().toString();
        // The invite code is not validated and may be sent empty.
        String inviteCode=inviteCodeEditText.getText().toString();
        // The checks run in this order and only the first failure is shown. The phone and empty
        // checks use trimmed text, while the confirmation must equal the password exactly.
        if (tel.toString().trim().length()!=11){
            Toast.makeText(this, "手机号为空或不正确",Toast.LENGTH_LONG).show();
        }
        else if (pwd.trim().length()==0){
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
            param.put("phone",tel);
            param.put("pwd",pwd);
            param.put("code",code);
            param.put("inviteCode",inviteCode);
            AppUtil.postRequest(AppUtil.cmd.userReg.name(),param,activity,new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    try {
                        Toast.makeText(activity, "注册成功，请重新登录",Toast.LENGTH_LONG).show();
                        Intent loginActivity = new Intent(activity, LoginActivity.class);
                        // CLEAR_TOP finishes any activities above an existing LoginActivity in the
                        // task, so the registration screen is removed from the back stack.
                        loginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(loginActivity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }


    public void AcceptCode(View v) {

        EditText tel = (EditText) this.findViewById(R.id.phone);

        // Taps are ignored while a countdown runs. Before the first reply arrives, each tap that
        // passes the length check sends another request.
        if (progress == progressEnum.normal.ordinal() || progress == progressEnum.reSend.ordinal()) {
            // This check uses the raw field length, so surrounding spaces count toward the 11
            // characters, unlike the trimmed check in regClick.
            if (tel.getText().length()!=11){
                Toast.makeText(this, "手机号为空或不正确",Toast.LENGTH_LONG).show();
            }
            else {
                Map<String,Object> param=new HashMap<>();
                param.put("phone",tel.getText().toString());
                // The purpose is sent as the Reg ordinal written as a decimal string.
                param.put("style",""+ AppUtil.styleCodeEnum.Reg.ordinal());
                AppUtil.postRequest(AppUtil.cmd.code.name(),param,activity,new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        try {

                            if (progress == progressEnum.sending.ordinal()) return;// 连点两次时第二个回复不再另起倒计时
                            progress = progressEnum.sending.ordinal();
                            // Countdown example: the prompt shows 30 now, then each one-second
                            // tick shows 29, 28 and so on down to 0. The tick that reaches -1
                            // blanks the text and sets reSend, so roughly 31 seconds pass before
                            // another code can be requested.
                            timeSecond = 30;
                            codePromptPorcess();
                            handler.postDelayed(new Runnable() {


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
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Rewrites the prompt from progress and timeSecond. Since progress holds one ordinal, at most
     * one of the three branches applies.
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
            // A negative count gives empty text, which the last tick at once replaces with the
            // resend label.
            codePrompt.setText(timeSecond >= 0 ? timeSecond + "秒后可重发" : "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page name must match the onPageEnd call in onPause so that each visit is reported as
        // a pair.
        MobclickAgent.onPageStart("reg");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("reg");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops the runnable from reposting itself and from updating the prompt after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);// 离开时停止倒计时
    }

}
