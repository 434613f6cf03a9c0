/*
 * Collects the phone number for a password reset and, when its trimmed text is 11 characters long,
 * opens ForgotPasswordSubmitActivity with the number in the "phone" extra. The resume and pause
 * hooks report the page to Umeng analytics.
 */
package com.evtelin.yotaapp.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;

public class ForgotPasswordFirstActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword_first);

        this.setBackShow(true);
        setTitle("忘记密码");


    }

    /**
     * Click handler for the next step. Any other trimmed length, including empty, only shows a
     * toast and stays on this screen.
     */
    public void nextStep(View v) {
        EditText phone = (EditText) this.findViewById(R.id.phone);
        String phoneStr = phone.getText().toString();
        if (phoneStr.trim().length() != 11) {
            Toast.makeText(this, "请输入正确的手机号",Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(activity, ForgotPasswordSubmitActivity.class);
            intent.putExtra("phone", phoneStr);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page start and end calls use the same page name in onResume and onPause, so each
        // visible period is reported as one page view.
        MobclickAgent.onPageStart("forgetPwdFirstStep");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("forgetPwdFirstStep");
    }

}
