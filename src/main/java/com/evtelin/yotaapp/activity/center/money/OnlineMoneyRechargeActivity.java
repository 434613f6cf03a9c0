/*
 * Runs the online recharge screen: loads priced packages from the server, lets the user pick one
 * in a grid, and creates a recharge order paid through Alipay or WeChat. onCreate posts
 * onlineRechargeList; its handler stores the array, switches to own-account mode and builds the
 * grid. The grid adapter highlights the row at the shared index and writes that package's prices
 * to the summary views, and a tap changes index and redraws. The two pay buttons feed pay, which
 * sends the package id and method to rechargeOrdersCreate and passes the returned order number to
 * WeixinPayCall or AliPayCall; PaySucessCall then reports the amount from the stored order.
 */
package com.evtelin.yotaapp.activity.center.money;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.RechargeOrders;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.pay.AlipayOrWeixinPayInterface;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMoneyRechargeActivity extends BaseActivity implements AlipayOrWeixinPayInterface {

    private boolean isOwnOperate;
    /**
     * Package list from the server; null until onlineRechargeList answers, and pay does nothing
     * while it is null or empty.
     */
    private JSONArray array;
    /**
     * Position of the selected package in both array and the grid; starts at 0, the first entry,
     * and is read by getView and pay.
     */
    int index = 0;
    /**
     * Order created by the latest pay call; PaySucessCall reads its price for the message.
     */
    private RechargeOrders rechargeOrders = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_money_recharge);
        setBackShow(true);
        setTitle("在线充值");

        // The grid and mode layouts are set up only once this response arrives, since ownClick and
        // GridViewInit run in its handler.
        request();
    }

    private void request() {
        Map<String, Object> param = new HashMap<String, Object>();
        AppUtil.postRequest(AppUtil.cmd.onlineRechargeList.name(), param, activity, new Handler() {
            public void handleMessage(Message msg) {

                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    array = jsonObject.getJSONObject("body").optJSONArray("list");
                    //默认给自己充值
                    ownClick(null);
                    GridViewInit(array);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds one row per package holding just its "payPrice" text plus " 元", e.g. payPrice "50"
     * becomes "50 元"; a null array gives an empty list.
     */
    protected List<Map<String, Object>> getGridViewData() {

        List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

        for (int i = 0; array != null && i < array.length(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject item = array.optJSONObject(i);

            map.put("payPrice", item.optString("payPrice") + " 元");

            listData.add(map);
        }
        return listData;
    }

    /**
     * Copies the selected package's payPrice, price and discountPrice into the summary views,
     * showing "0" for any missing key.
     */
    private void setGridViewIndex() {
        JSONObject item = array.optJSONObject(index);

        TextView payPrice = ((TextView) activity.findViewById(R.id.payPrice));
        payPrice.setText(item.optString("payPrice", "0"));
        TextView price = ((TextView) activity.findViewById(R.id.price));
        price.setText(item.optString("price", "0"));
        TextView discountPrice = ((TextView) activity.findViewById(R.id.discountPrice));
        discountPrice.setText(item.optString("discountPrice", "0"));
    }

    private void GridViewInit(JSONArray array) {

        GridView gridView = (GridView) findViewById(R.id.gridView);
        SimpleAdapter simpleAdapter = new SimpleAdapter(activity, getGridViewData(),
                R.layout.activity_online_money_recharge_row, new String[]{"payPrice"},
                new int[]{R.id.payPrice}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView binds the "payPrice" text into the row; the code below only sets
                // the background and the click handling.
                View view = super.getView(position, convertView, parent);

                // the selected item is highlighted and its prices are shown
                if (position == index) {
                    view.setBackgroundResource(R.drawable.yellow_round3);
                    setGridViewIndex();
                } else {
                    view.setBackgroundResource(R.drawable.corners_white1);
                }

                // A listener is attached on each getView call; a tap stores the row's position and
                // notifyDataSetChanged redraws every row, moving the highlight and refreshing the
                // summary. Example: tapping the third tile sets index to 2.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        index = position;
                        notifyDataSetChanged();
                    }
                };
                view.setOnClickListener(onClickListener);
                return view;
            }
        };
        gridView.setAdapter(simpleAdapter);
    }


    /**
     * Shows the current user's phone in the own layout, and still clears the phone field so
     * other-account mode starts blank.
     */
    public void ownClick(View view) {
        isOwnOperate = true;
        User user = AppUtil.CurrentUser(activity);

        ((EditText) findViewById(R.id.phone)).setText("");
        ((TextView) findViewById(R.id.mephone)).setText(user.getPhone());

        activity.findViewById(R.id.nav_own_layout).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.nav_other_layout).setVisibility(View.GONE);
    }

    public void otherClick(View view) {
        isOwnOperate = false;

        ((EditText) findViewById(R.id.phone)).setText("");

        activity.findViewById(R.id.nav_other_layout).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.nav_own_layout).setVisibility(View.GONE);
    }

    public void alipayPayClick(View view) {
        pay(PaymethodEnum.alipayPay.ordinal());
    }

    public void weixinPayClick(View view) {
        // The API object is created without an app id and then registered with
        // AppUtil.WEIXIN_APP_ID; a missing app or unsupported version ends here with a toast,
        // before any order exists.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
        msgApi.registerApp(AppUtil.WEIXIN_APP_ID);

        if (!msgApi.isWXAppInstalled()) {
            Toast.makeText(this, "没有安装微信", Toast.LENGTH_LONG).show();
            return;
        }

        if (!msgApi.isWXAppSupportAPI()) {
            Toast.makeText(this, "当前版本不支持支付功能", Toast.LENGTH_LONG).show();
            return;
        }
        pay(PaymethodEnum.weixinPay.ordinal());
    }

    /**
     * paymethod is a PaymethodEnum ordinal; it is sent as a string and compared again in the
     * handler to choose the payment call.
     */
    private void pay(final int paymethod) {
        if (array == null || array.length() == 0) {
            return;
        }
        // Leaves without sending anything when Utils.isFastClick reports true.
        if (Utils.isFastClick()) {
            return;
        }
        // Cleared first, so a failed or unparsable response leaves no order from an earlier
        // payment.
        rechargeOrders = null;

        JSONObject item = array.optJSONObject(index);
        final EditText phone = (EditText) findViewById(R.id.phone);
        if (!isOwnOperate) {
            // Only the length is checked, exactly 11 characters; own-account mode skips this and
            // sends no phone.
            if (phone.getText().toString().length() != 11) {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                return;
            }
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("paymethod", paymethod + "");
        // The server receives the package id rather than an amount; the price comes back in the
        // order.
        param.put("id", item.optString("id"));

        if (!isOwnOperate) {
            param.put("phone", phone.getText().toString());
        }
        AppUtil.postRequest(AppUtil.cmd.rechargeOrdersCreate.name(), param, activity, new Handler() {
            public void handleMessage(Message msg) {
                try {
                    JSONObject jsonObjects = new JSONObject((String) msg.obj);
                    // optJSONObject gives null for a missing body, and the exception this causes
                    // on the next line is caught below, so no payment starts.
                    JSONObject body = jsonObjects.optJSONObject("body");
                    rechargeOrders = RechargeOrders.jsonTransform(body.optJSONObject("rechargeOrders"));
                    // Only a non-null order leads to a payment call.
                    if (rechargeOrders != null) {
                        if (paymethod == PaymethodEnum.weixinPay.ordinal()) {
                            WeixinPayCall(rechargeOrders.getOrderNo());
                        }
                        if (paymethod == PaymethodEnum.alipayPay.ordinal()) {
                            AliPayCall(rechargeOrders.getOrderNo());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("onlineRecharge");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("onlineRecharge");
    }

    /**
     * Relies on rechargeOrders having been set by the pay response that started this payment.
     */
    @Override
    public void PaySucessCall() {
        String message;
        if (isOwnOperate) {
            message = rechargeOrders.getPrice() + "元已充值到帐户余额";
        } else {
            // The phone field is read before it is cleared below, so the message names the number
            // that was recharged.
            message = rechargeOrders.getPrice() + "元已充值到 " + ((EditText) findViewById(R.id.phone)).getText().toString() + " 帐户余额。系统会以短消息的方式通知该用户。";
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        ((EditText) findViewById(R.id.phone)).setText("");
    }

    @Override
    public void PayFailCall() {
        Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
    }


}
