/*
 * Shows the wallet screen: the current user's balance and a list of money transactions fetched
 * from the server. onCreate sets the balance text and binds a SimpleAdapter to listData through
 * initView. Each onResume posts a moneyDetailedList request whose handler stores the returned
 * array in the shared field, refills listData in place through getData, tells the adapter to
 * refresh and then rereads the balance. getData also switches between the list and the no-data
 * view, so listview must be assigned before it first runs.
 */
package com.evtelin.yotaapp.activity.center.money;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyListActivity extends BaseActivity {

    SimpleAdapter adapter;
    ListView listview;
    /**
     * Shared with the adapter; getData clears and refills this same list instead of replacing it,
     * which is why notifyDataSetChanged picks up the new rows.
     */
    List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    /**
     * Holds the last "list" array from the server; null until the first response arrives, and null
     * again if a response has no "list".
     */
    JSONArray array = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_money);
        setBackShow(true);
        setTitle("我的钱包");

        //money
        User user = AppUtil.CurrentUser(activity);
        TextView money = (TextView) findViewById(R.id.money);
        // Concatenating with "" turns the value from getMoney into text.
        money.setText("" + user.getMoney());
        initView();
    }

    public void moneyRechargeClick(View view) {
        // 跳转
        Intent mainIntent = new Intent(activity, MoneyRechargeActivity.class);
        activity.startActivity(mainIntent);
    }

    public void onlineMoneyRechargeClick(View view) {
        // 跳转
        Intent mainIntent = new Intent(activity, OnlineMoneyRechargeActivity.class);
        activity.startActivity(mainIntent);
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.listView);
        // getData runs here while array is still null, so the adapter starts empty with the list
        // visible and the no-data view hidden.
        adapter = new SimpleAdapter(
                activity,
                getData(),
                R.layout.activity_point_list_row, new String[]{"pointDesc", "pointValue"},
                new int[]{R.id.pointDesc, R.id.pointValue});

        listview.setAdapter(adapter);
    }

    private void request() {
        Map<String, Object> param = new HashMap<String, Object>();
        AppUtil.postRequest(AppUtil.cmd.moneyDetailedList.name(), param, activity, new Handler() {
            public void handleMessage(Message msg) {

                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    // optJSONArray gives null when "list" is missing or not an array, and getData
                    // then leaves the list empty.
                    array = jsonObject.getJSONObject("body").optJSONArray("list");
                    // The return value is not needed; the call matters because it refills
                    // listData, which the adapter already holds.
                    getData();
                    adapter.notifyDataSetChanged();
                    ((TextView) findViewById(R.id.money)).setText("" + AppUtil.CurrentUser(activity).getMoney());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Turns each entry into "pointDesc" (its "demo" text) and "pointValue" (the amount with a sign
     * and 元). Example: money "12.5" gives "+12.5元", "-3" gives "-3元", and "0" gives "+0元" because
     * zero counts as non-negative. parseDouble throws on a money string that is not a number.
     */
    protected List<Map<String, Object>> getData() {
        listData.clear();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                String moneyValue = item.optString("money");
                String demo = item.optString("demo");

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("pointDesc", demo);
                map.put("pointValue", Double.parseDouble(moneyValue) >= 0 ? "+" + moneyValue + "元" : moneyValue + "元");

                listData.add(map);
            }
        }

        // The no-data view appears only for an array that was received and is empty; a null array
        // keeps the list visible.
        if (array != null && array.length() == 0) {
            listview.setVisibility(View.GONE);
            activity.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.no_data).setVisibility(View.GONE);
        }

        return listData;
    }

    public void onResume() {
        super.onResume();
        // Requesting on every resume refreshes the list and balance after the user comes back from
        // a recharge screen.
        request();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("moneyList");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("moneyList");
    }
}
