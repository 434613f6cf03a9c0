/*
 * Voucher picker: it reads the selected id and the voucher list from intent extras and puts a "no
 * voucher" entry with id -1 at the top. It shows one row per voucher and ticks the selected one. A
 * tap returns the voucher's id and name with result code 201 and closes the screen.
 */
package com.evtelin.yotaapp.activity.orders;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.Voucher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderVoucherListActivity extends BaseActivity {
	ListView listview;

	/**
	 * Rebuilt by getData in the same order as voucherList, so a row position is also an index into
	 * voucherList.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	List<Voucher> voucherList = null;

	SimpleAdapter adapter;

	/**
	 * -1 matches the id of the "no voucher" entry, so with no extra that row is ticked.
	 */
	Long voucherId = -1L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);

		setBackShow(true);
		setTitle("选择抵用券");

		voucherId = this.getIntent().getLongExtra("voucherId", -1); // 选中Id
		// Unchecked cast of the serialized extra; a missing extra gives null, which is replaced
		// just below.
		voucherList = (List<Voucher>) this.getIntent().getSerializableExtra("voucherList");

		if (voucherList == null) {
			voucherList = new ArrayList<Voucher>();
		}

		// 首项：不使用抵用券
		Voucher voucher = new Voucher();
		voucher.setId(-1L);
		voucher.setName("不使用抵用券");
		voucher.setVoucherName("不使用抵用券");
		// Inserted at index 0, so position 0 always means "no voucher". The list therefore holds
		// at least one item here, and the no_data view stays hidden.
		voucherList.add(0, voucher);

		this.initView();
	}

	private void initView() {
		// listview must be assigned before getData runs, because getData sets its visibility.
		listview = (ListView) findViewById(R.id.listView);
		adapter = new SimpleAdapter(this.activity, this.getData(), R.layout.activity_voucher_row, new String[] { "name", "desc", "price" }, new int[] { R.id.name, R.id.desc, R.id.price }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Voucher voucher = voucherList.get(position);

				// super.getView binds name, desc and price; the colors and icon are then reset on
				// every call, because recycled rows would otherwise keep an earlier tick.
				View view = super.getView(position, convertView, parent);

				((TextView) view.findViewById(R.id.price)).setTextColor(Color.parseColor("#fc5f6e"));
				((TextView) view.findViewById(R.id.name)).setTextColor(Color.parseColor("#000000"));
				((TextView) view.findViewById(R.id.desc)).setTextColor(Color.parseColor("#000000"));
				((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.no);

				// Compares primitive values; == on two Long objects would compare references.
				if (voucher.getId().longValue() == voucherId.longValue()) {
					((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.yes);
				}

				return view;
			}

		};
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Voucher voucher = voucherList.get(position);
				Intent intent = new Intent();
				// The id is sent as a string extra, for example "-1" for the "no voucher" row.
				intent.putExtra("voucherId", "" + voucher.getId());
				intent.putExtra("voucherName", voucher.getVoucherName()); 
				activity.setResult(201, intent);
				activity.finish();
			}
		});
	}

	protected List<Map<String, Object>> getData() {
		// Cleared first so repeated calls do not add duplicate rows.
		listData.clear();
		if (voucherList != null) {
			for (Voucher voucher : voucherList) {
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("name", voucher.getVoucherName());
				// The -1 entry gets a plain label and an empty price; others show expiry and
				// minimum spend, and a voucher with money 10 shows "10元".
				map.put("desc", voucher.getId() != -1 ? "有效期到" + voucher.getExpiredTime() + "\n满" + voucher.getUserMoney() + "元可用" : "不使用抵用券");
				map.put("price", voucher.getId() != -1 ? voucher.getMoney() + "元" : "");

				listData.add(map);
			}
		}

		if (voucherList != null && voucherList.isEmpty()) {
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
        // Umeng analytics page "voucherSelect", paired with onPageEnd in onPause.
        MobclickAgent.onResume(this);   
        MobclickAgent.onPageStart("voucherSelect"); 
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);   
        MobclickAgent.onPageEnd("voucherSelect"); 
    }
}
