/*
 * Fragment that lists products as image rows and opens a product's web page when one is tapped.
 * onCreateView inflates the layout, sets up the title bar, and calls initView, which binds a
 * SimpleAdapter to the shared listData. On resume, while productList is still null, request posts
 * a productsIndex command. Its Handler fills productList, rebuilds listData in place through
 * getData, and notifies the adapter. Row images are loaded from productList by position, and they
 * are sized from the screen width.
 */
package com.evtelin.yotaapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.FragmentBaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.bean.Product;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsFragmentActivity extends FragmentBaseActivity {
	ListView listview;
	SimpleAdapter adapter;
	List<com.evtelin.yotaapp.bean.Product> productList;
	/**
	 * The adapter holds this same list instance. getData therefore clears and refills it instead
	 * of replacing it, so notifyDataSetChanged sees the new rows.
	 */
	List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_product_list,container,false);
		// Runs before initView, which reads the inherited view and activity fields.
		onCreateViewFragment(this, view);
		//界面加载完成运行
		setTitle("订餐");
		setBackShow(false);
		setLeftImageView(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				activity.finish();
			}
			
		});
		// The right title-bar text opens the delivery range page in WebActivity with an empty
		// title.
		setRightText("配送范围",new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(activity, WebActivity.class);
				mainIntent.putExtra("title", "");
				mainIntent.putExtra("url", "http://api.mealshop.example/range.html");
				activity.startActivity(mainIntent);
			}
			
		});
		
		initView();

		return view;
	}
	/**
	 * 加载试图
	 */
	private void initView(){
		//产品列表
		//加在列表
		listview = (ListView) view.findViewById(R.id.listView);
		//创建适配器
		adapter = new SimpleAdapter(activity, getData(), R.layout.activity_products_row, 
				new String[]{"productPic"},new int[]{R.id.productPic}){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The row image is read from productList at the same position. This works because
				// getData builds listData from productList in the same order, so the two lists
				// have equal length.
				View itemView = super.getView(position, convertView, parent);
				ImageView productPic = (ImageView) itemView.findViewById(R.id.productPic);
				DisplayMetrics metric = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
				
				ViewGroup.LayoutParams layoutParams = productPic.getLayoutParams();
				// Image height is the screen width minus 20dp, times 380/710. For
				// example, at 1080px wide and density 3: (1080 − 60) × 0.5352… ≈ 545px.
				layoutParams.height = (int) (380.0 / 710 * (metric.widthPixels - AppUtil.dip2px(activity, 20)));
				productPic.setLayoutParams(layoutParams);

				FinalBitmapUtil.FinalBitmapCreate(activity).display(productPic, productList.get(position).getPic());
				
				return itemView;
				
			}
		};
		
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The clicked index counts the list's header rows, which come before productList.
				final Product product = productList.get(index - listview.getHeaderViewsCount());
				Intent mainIntent = new Intent(activity, WebActivity.class);
				mainIntent.putExtra("title", "");
				// The product page URL is built from the product id, e.g. id 42 gives
				// ".../product/42/".
				mainIntent.putExtra("url", "http://api.mealshop.example/product/"+product.getId()+"/");
				activity.startActivity(mainIntent);
			}
			
		});
	}

	/**
	 * 加载数据
	 */
	protected List<Map<String, Object>> getData() {
		// Before the first reply, productList is null, so this returns an empty list and the list
		// view shows no rows.
		listData.clear();
		if(productList !=null){
			for (Product product : productList) {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("productName", product.getAliasName());
				map.put("chefName", product.getChef().getName());
				listData.add(map);
			}
		}
		
		return listData;
	}
	
	
	
	
	
	
	
	////////////////////生命周期里的方法
	private void request(){
		Map<String,Object> param = new HashMap<String,Object>();
			AppUtil.postRequest(AppUtil.cmd.productsIndex.name(),param,activity,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject((String) msg.obj);
						// Only a JSONException is caught. In that case productList and the rows
						// keep their previous state.
						productList = Product.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
						//存入listView
						getData();
						//刷新listView
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Requests only while productList is null. Once a reply has set it, even to an empty list,
		// later resumes do not fetch again.
		if(productList == null){
			request();
		}
		MobclickAgent.onPageStart( "productsIndex" );	
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("productsIndex");
	}
	
	

}
