/*
 * Redeems a physical recharge card, either for the logged-in account or for another phone number.
 * ownClick and otherClick set isOwnOperate, clear all four input fields and swap which layout is
 * visible and which tab is highlighted; onCreate calls ownClick so own-account mode is the
 * starting state. moneyRechargeOperateClick reads isOwnOperate to decide whether to validate and
 * send a phone number, then posts the card number and password to moneyRecharge and shows the
 * message from the response.
 */
package com.evtelin.yotaapp.activity.center.money;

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
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MoneyRechargeActivity extends BaseActivity {

    /**
     * True when the current account is being recharged; in that mode no phone is validated or
     * sent.
     */
    private boolean isOwnOperate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_recharge);
        setBackShow(true);
        setTitle("实体卡兑换");


        User user = AppUtil.CurrentUser(activity);
        ((TextView) activity.findViewById(R.id.nav_own_title)).setText("给当前帐号 " + user.getPhone() + " 充值");

        // Passing null works because ownClick never reads its view argument.
        ownClick(null);
    }

    /**
     * Clearing the fields on each switch keeps values typed in one mode from carrying into the
     * other.
     */
    public void ownClick(View view) {
        isOwnOperate = true;
        ((EditText) findViewById(R.id.cardNumberField)).setText("");
        ((EditText) findViewById(R.id.cardPwdField)).setText("");

        ((EditText) findViewById(R.id.phone)).setText("");
        ((EditText) findViewById(R.id.phoneConfirm)).setText("");

        activity.findViewById(R.id.nav_own_layout).setVisibility(View.VISIBLE);
        // The active tab gets a white background while the other goes transparent.
        activity.findViewById(R.id.nav_own).setBackgroundColor(Color.parseColor("#FFFFFF"));
        activity.findViewById(R.id.nav_other_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.nav_other).setBackgroundColor(Color.TRANSPARENT);
    }

    public void otherClick(View view) {
        isOwnOperate = false;
        ((EditText) findViewById(R.id.cardNumberField)).setText("");
        ((EditText) findViewById(R.id.cardPwdField)).setText("");

        ((EditText) findViewById(R.id.phone)).setText("");
        ((EditText) findViewById(R.id.phoneConfirm)).setText("");

        activity.findViewById(R.id.nav_other_layout).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.nav_other).setBackgroundColor(Color.parseColor("#FFFFFF"));
        activity.findViewById(R.id.nav_own_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.nav_own).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Checks run in order and each failure shows a toast and stops: in other-account mode the
     * phone must be 11 characters and match its confirmation, then the card number and then the
     * password must be non-empty.
     */
    public void moneyRechargeOperateClick(View view) {

        final EditText cardNumberField = (EditText) findViewById(R.id.cardNumberField);
        final EditText cardPwdField = (EditText) findViewById(R.id.cardPwdField);

        EditText phone = (EditText) findViewById(R.id.phone);
        EditText phoneConfirm = (EditText) findViewById(R.id.phoneConfirm);

        if (!isOwnOperate) {
            // Only the length is checked, so a 10-character entry is rejected while any 11
            // characters pass.
            if (phone.getText().toString().length() != 11) {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                return;
            }
            // The two entries are compared as text; for digits equalsIgnoreCase acts as plain
            // equality.
            if (!phoneConfirm.getText().toString().equalsIgnoreCase(phone.getText().toString())) {
                Toast.makeText(this, "两次输入的充值手机号不相同，请重新输入", Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (cardNumberField.getText().toString().length() == 0) {
            Toast.makeText(this, "请输入充值卡卡号", Toast.LENGTH_LONG).show();
        } else if (cardPwdField.getText().toString().length() == 0) {
            Toast.makeText(this, "请输入充值卡密码", Toast.LENGTH_LONG).show();
        } else {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("cardNumber", cardNumberField.getText().toString());
            param.put("cardPwd", cardPwdField.getText().toString());
            // In own-account mode the request carries only the card number and password.
            if (!isOwnOperate) {
                param.put("phone", phone.getText().toString());
            }
            AppUtil.postRequest(AppUtil.cmd.moneyRecharge.name(), param, activity, new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        JSONObject body = jsonObject.getJSONObject("body");
                        // Falls back to the default success text when the body has no "message"; a
                        // missing body throws and is caught below, so no toast appears.
                        String message = body.optString("message", "充值成功");
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        // The card fields are cleared after any parsed response, whatever its
                        // message says.
                        cardNumberField.setText("");
                        cardPwdField.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("moneyRecharge");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("moneyRecharge");
    }
}
