/*
 * Lists the user's vouchers under three tabs (usable, expired and used) and lets the user redeem a
 * code. The int field states holds the selected tab as a Voucher.statesEnum ordinal. Each tab
 * click stores it, recolours the tab headers in procesStates() and calls request(), which sends
 * states to the server. The response replaces voucherList, getData() rebuilds listData in place,
 * and the adapter built once over that same list in initView() is told to redraw. onResume always
 * switches to the usable tab, so the list is fetched again on each return to the screen.
 */
package com.evtelin.yotaapp.activity.center.voucher;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.Voucher;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抵用券
 */
public class VoucherListActivity extends BaseActivity {
    /**
     * The adapter holds a reference to this list, so it is cleared and refilled rather than
     * replaced.
     */
    List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    SimpleAdapter adapter;
    ListView listview;
    /**
     * Null until the first response arrives; getData() treats null as "not loaded" and an empty
     * list as "no vouchers".
     */
    List<Voucher> voucherList = null;
    /**
     * Defaults to 0 until a tab method sets it; onResume sets it through canUserClick.
     */
    private int states;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_voucher);
        setBackShow(true);
        setTitle("抵用券");

        initView();
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.listView);
        // Rows map the "name", "desc" and "price" keys built in getData() to three TextViews. The
        // getData() call here runs before any response, so the adapter starts empty.
        adapter = new SimpleAdapter(activity, getData(), R.layout.activity_me_voucher_row, new String[]{"name", "desc", "price"}, new int[]{R.id.name, R.id.desc, R.id.price}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                View contentLayout = view.findViewById(R.id.contentLayout);

                // Styling follows the current tab, not the individual voucher, so every row looks
                // the same. The usable tab gets its own drawable and a red price; the expired and
                // used tabs get grey.
                if (states == Voucher.statesEnum.canUser.ordinal()) {
                    contentLayout.setBackgroundResource(R.drawable.vouchercanuser);
                    ((TextView) view.findViewById(R.id.price)).setTextColor(Color.parseColor("#fc5f6e"));
                    ((TextView) view.findViewById(R.id.name)).setBackgroundColor(Color.parseColor("#897250"));
                } else {

                    contentLayout.setBackgroundResource(R.drawable.vouchernocanuser);
                    ((TextView) view.findViewById(R.id.price)).setTextColor(Color.parseColor("#c0c0c0"));
                    ((TextView) view.findViewById(R.id.name)).setBackgroundColor(Color.parseColor("#c0c0c0"));
                }

                return view;
            }
        };

        listview.setAdapter(adapter);
    }

    /**
     * The code input row is shown only on this tab, so redemption is offered only while usable
     * vouchers are listed.
     */
    public void canUserClick(View view) {
        findViewById(R.id.inputLinearLayout).setVisibility(View.VISIBLE);
        states = Voucher.statesEnum.canUser.ordinal();
        procesStates();
        request();

    }

    public void isExpiredClick(View view) {
        findViewById(R.id.inputLinearLayout).setVisibility(View.GONE);

        states = Voucher.statesEnum.isExpired.ordinal();
        procesStates();
        request();
    }

    public void useredClick(View view) {
        findViewById(R.id.inputLinearLayout).setVisibility(View.GONE);
        states = Voucher.statesEnum.usered.ordinal();
        procesStates();

        request();
    }

    /**
     * Resets all three headers to grey with hidden underlines, then highlights the one matching
     * states. The three conditions are mutually exclusive, so at most one header is highlighted.
     */
    private void procesStates() {

        TextView canUser = (TextView) findViewById(R.id.canUser);
        TextView isExpired = (TextView) findViewById(R.id.isExpired);
        TextView usered = (TextView) findViewById(R.id.usered);

        View canUserLine = findViewById(R.id.canUserLine);
        View isExpiredLine = findViewById(R.id.isExpiredLine);
        View useredLine = findViewById(R.id.useredLine);
        canUserLine.setVisibility(View.INVISIBLE);
        isExpiredLine.setVisibility(View.INVISIBLE);
        useredLine.setVisibility(View.INVISIBLE);

        canUser.setTextColor(Color.parseColor("#808080"));
        isExpired.setTextColor(Color.parseColor("#808080"));
        usered.setTextColor(Color.parseColor("#808080"));


        if (states == Voucher.statesEnum.canUser.ordinal()) {
            canUser.setTextColor(Color.parseColor("#F8D807"));
            canUserLine.setVisibility(View.VISIBLE);
        }
        if (states == Voucher.statesEnum.isExpired.ordinal()) {
            isExpired.setTextColor(Color.parseColor("#F8D807"));
            isExpiredLine.setVisibility(View.VISIBLE);
        }
        if (states == Voucher.statesEnum.usered.ordinal()) {
            usered.setTextColor(Color.parseColor("#F8D807"));
            useredLine.setVisibility(View.VISIBLE);
        }


    }

    public void ExchangeClick(View view) {


        final EditText code = (EditText) findViewById(R.id.code);


        // An empty code shows a prompt and sends nothing. The text is not trimmed, so a code made
        // only of spaces is still sent.
        if (code.getText().toString().length() == 0) {
            Toast.makeText(this, "请输入抵用券代码", Toast.LENGTH_LONG).show();

        } else {
            Map<String, Object> param = new HashMap();

            param.put("no", code.getText().toString());
            AppUtil.postRequest(AppUtil.cmd.voucherExchange.name(), param, activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // Any response that reaches this handler is treated as success: the list
                        // is reloaded for the current tab and the input is cleared.
                        Toast.makeText(activity, "兑换成功", Toast.LENGTH_LONG).show();

                        //刷新页面

                        request();
                        code.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });


        }


    }

    private void request() {
        Map<String, Object> param = new HashMap();

        // Sent as a string; for example, ordinal 0 becomes "0".
        param.put("states", states + "");
        AppUtil.postRequest(AppUtil.cmd.voucherList.name(), param, activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    // optJSONArray gives null if "list" is missing. A missing "body" throws, and
                    // the previous list stays shown.
                    voucherList = Voucher.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));

                    getData();
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected List<Map<String, Object>> getData() {
        listData.clear();
        Map<String, Object> map = null;

        if (voucherList != null) {
            for (Voucher voucher : voucherList) {
                map = new HashMap<String, Object>();
                // Spaces pad the name so the background colour set in getView leaves a margin
                // around the text.
                map.put("name", " " + voucher.getVoucherName() + " ");
                // Builds a two-line description: the expiry time, then the minimum spend. For
                // example, a user money of 100 yields "满100元可用".
                map.put("desc", "有效期到" + voucher.getExpiredTime() + "\n" + "满" + voucher.getUserMoney() + "元可用");
                map.put("price", voucher.getMoney() + "元");
                listData.add(map);
            }
        }


        // Only a loaded, empty result swaps the list for the no_data view. Null keeps the list
        // visible, so nothing switches before the first response.
        if (voucherList != null && voucherList.isEmpty()) {
            listview.setVisibility(View.GONE);

            activity.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {

            listview.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.no_data).setVisibility(View.GONE);
        }
        return listData;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing null works because canUserClick never reads its view argument.
        canUserClick(null);
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("voucherList");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("voucherList");
    }
}
