/*
 * Shows products grouped by category in a ViewPager, with one pull-to-refresh list page per
 * category, a row of tab titles above it and an underline that tracks the pager. onResume calls
 * request when there are no categories yet or the last response is more than an hour old. The
 * request's Handler stops any running refresh, parses the categories and, when at least one
 * arrives, rebuilds tabs and pages through initView. initView creates each page with
 * viewPagerViewCreate, which fills the category's own row list through getData. indexPage carries
 * the selected page across rebuilds, and tapping a product row opens its detail page in
 * WebActivity.
 */
package com.evtelin.yotaapp.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.xlistview.XListView;
import com.evtelin.yotaapp.FragmentBaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.bean.MealCategory;
import com.evtelin.yotaapp.bean.Product;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsCategoryFragmentActivity extends FragmentBaseActivity {
	ViewPager viewPager;
	List<View> viewPagerViewList = new ArrayList<View>();
	List<MealCategory> mealCategoryList;
	View scrollLine;
	/**
	 * Time in ms when the last response arrived. It starts at 0, and onResume fetches again once
	 * more than 3600 s have passed since it.
	 */
	private long timeIntervalSinceReferenceDate = 0;
	/**
	 * Page to show after a rebuild. It stays -1 until onPageSelected first records a page, and
	 * initView turns -1 into page 1.
	 */
	private int indexPage = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_product_category, container, false);
		this.onCreateViewFragment(this, view);
		
		return view;
	}
	
	
	
	/**
	 * Refills the list object owned by mealCategory with one map per product, holding only its
	 * alias name. The page's adapter is built on the returned list.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected List<Map<String, Object>> getData(MealCategory mealCategory) {
		List<Product> productList = mealCategory.getProductsArray();
		List<Map<String, Object>> listData = mealCategory.getListData();
		
		
		listData.clear();

		if (productList != null) {
			Map<String, Object> map;
			for (Product product : productList) {
				map = new HashMap<String, Object>();
				map.put("productName", product.getAliasName());
				listData.add(map);
			}
			
		}

		return listData;
	}

	@SuppressWarnings("rawtypes")
	private View viewPagerViewCreate(MealCategory mealCategory) {
		final List<Product> productList = mealCategory.getProductsArray();
		LinearLayout viewPagerView = (LinearLayout) LinearLayout
				.inflate(this.activity,
						R.layout.activity_product_list, null);
		viewPagerView.findViewById(R.id.header).setVisibility(View.GONE); 
		final XListView listview = (XListView) viewPagerView
				.findViewById(R.id.listView);
		// Only pull-to-refresh is on. A refresh reloads every category through request, and that
		// Handler stops the spinner on all pages.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				request();
				listview.setRefreshTime(DateFormat.format("kk:mm:ss", System.currentTimeMillis()).toString());
			}

			@Override
			public void onLoadMore() {
			}
			
		});

		SimpleAdapter adapter = new SimpleAdapter(this.activity, getData(mealCategory),
				R.layout.activity_products_row, new String[] { "productName" },
				new int[] { R.id.productName }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				Product product = productList.get(position);
				// The row view carries its Product as a tag, so the click handler reads the
				// product from the clicked view instead of mapping the click position back to an
				// index.
				view.setTag(product);

				ImageView productPic = (ImageView) view
						.findViewById(R.id.productPic);
            	DisplayMetrics metric = new DisplayMetrics();
            	activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
                
                ViewGroup.LayoutParams layoutParams = productPic.getLayoutParams();
        		// Image height keeps a 380:710 ratio to the screen width less
        		// AppUtil.dip2px(activity, 20.0f). For example, a width of 1080 and a subtracted
        		// 60 give (int)(380.0/710*1020) = 545.
        		layoutParams.height = (int) (380.0 / 710 * (metric.widthPixels - AppUtil.dip2px(activity, 20.0f)));
        		productPic.setLayoutParams(layoutParams);
            	
            	FinalBitmapUtil.FinalBitmapCreate(activity).display(productPic, productList.get(position).getPic());

				return view;
			}

		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Product product = (Product) view.getTag();
				
				Intent mainIntent = new Intent(
						activity,
						WebActivity.class);
				mainIntent.putExtra("title", "");
				mainIntent.putExtra("url", "https://api.yotafood.com/product/" + product.getId() + "/");
				activity.startActivity(mainIntent);
			}
		});
		return viewPagerView;
	}

	private void initView() {
		final LinearLayout appGroupTitleLayout = (LinearLayout) this.view
				.findViewById(R.id.appGroupTitleLayout);
		// Removes tabs from an earlier build, because initView runs again on every non-empty
		// response.
		appGroupTitleLayout.removeAllViews();
		this.viewPager = (ViewPager) this.view.findViewById(R.id.viewpager);
		//宽度
    	final DisplayMetrics metric = new DisplayMetrics();
    	this.activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
    	
    	this.scrollLine = this.view.findViewById(R.id.scrollLine);
    	ViewGroup.LayoutParams params = this.scrollLine.getLayoutParams();
		// Underline width is one equal share of the screen; for example, 1080 px and 3 categories
		// give 360 px.
		params.width = (int)(metric.widthPixels * 1.0 / this.mealCategoryList.size()); 
		this.scrollLine.setLayoutParams(params);

		// The pager and page list are emptied before new pages are made, so pages from a previous
		// response are not kept.
		this.viewPager.removeAllViews();
		this.viewPagerViewList.clear();
		
		if (this.mealCategoryList != null) {
			MealCategory mealCategory;
			for (int i = 0; i < this.mealCategoryList.size(); i++) {
				// Copied to a final local so each tab's click listener opens its own page.
				final int index = i;
				mealCategory = this.mealCategoryList.get(i);
				this.viewPagerViewList.add(viewPagerViewCreate(mealCategory));
				TextView textView = new TextView(this.activity);
				textView.setTag(i);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				textView.setText(mealCategory.getName());
				// Width 1 with weight 1 gives every tab an equal share of the row, which matches
				// the underline width.
				ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(1,
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				textView.setLayoutParams(param);
				appGroupTitleLayout.addView(textView);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						viewPager.setCurrentItem(index);
					}
				});
			}
		}

		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				scrollLine = view.findViewById(R.id.scrollLine);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)scrollLine.getLayoutParams();
				params.width = (int)(metric.widthPixels * 1.0 / mealCategoryList.size()); 
		        
		        // Moves the underline with the drag by adding the pager's pixel offset, divided by
		        // the category count, to the start of the current tab's share. For example, with
		        // 1080 px, 3 categories, position 0 and a 540 px offset, the left margin is 180;
		        // position 1 with no offset gives 360.
		        params.setMargins((int)(positionOffsetPixels / mealCategoryList.size() + position * (metric.widthPixels * 1.0 / mealCategoryList.size())), 0, 0, 0);//通过自定义坐标来放置你的控件
		        scrollLine.setLayoutParams(params);
			}

			@Override
			public void onPageSelected(int index) {
				
				scrollLine = view.findViewById(R.id.scrollLine);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)scrollLine.getLayoutParams();
				params.width = (int)(metric.widthPixels * 1.0 / mealCategoryList.size()); 
		        // Snaps the underline to the selected tab; for example, index 2 of 3 on 1080 px
		        // gives a margin of 720.
		        params.setMargins((int)(metric.widthPixels * 1.0 / mealCategoryList.size()) * index, 0, 0, 0);//通过自定义坐标来放置你的控件
		        scrollLine.setLayoutParams(params);
				
				// Every tab is reset to black first, so only the selected one keeps the highlight
				// color.
				int childCount = appGroupTitleLayout.getChildCount();
				for (int i = 0; i < childCount; i++) {
					TextView textView = (TextView) appGroupTitleLayout.getChildAt(i);
					textView.setTextColor(Color.BLACK);
					if (i == index) {
						textView.setTextColor(Color.parseColor("#F8D807"));
					}
				}
				// Remembered so a later rebuild reopens this page.
				indexPage = index;
			}
		});

		this.viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return viewPagerViewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity comparison works because instantiateItem returns the page view itself
				// as the key object.
				return (view == object);
			}

			// Only detaches the view. It stays in viewPagerViewList, and instantiateItem adds it
			// again later.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE tells ViewPager that no existing page keeps its position, so pages
				// are recreated whenever the adapter reports a data change.
				return PagerAdapter.POSITION_NONE;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(viewPagerViewList
						.get(position));
				return viewPagerViewList.get(position);
			}
		});
		// When no page has been chosen yet, the second page is shown first.
		if (this.indexPage == -1) {
			this.indexPage = 1;
		}
		this.viewPager.setCurrentItem(this.indexPage);
	}
	
	//post请求
	private void request() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		AppUtil.postRequest(AppUtil.cmd.productsCategory.name(), param, this.activity, new Handler() {
			@SuppressWarnings("rawtypes")
			@Override
			public void handleMessage(Message msg) {
				// 下拉刷新在每个回复后收起；列表非空时各页随后重建
				for (View page : viewPagerViewList) ((XListView) page.findViewById(R.id.listView)).stopRefresh();
				try {
					// Set before parsing, so even a response that fails to parse delays the next
					// hourly fetch.
					timeIntervalSinceReferenceDate = System.currentTimeMillis();
					JSONObject jsonObjectBody = new JSONObject((String) msg.obj);
					mealCategoryList = MealCategory
							.jsonTransform(jsonObjectBody.getJSONObject("body")
									.optJSONArray("list"));
					
					
					// An empty or missing list leaves the current tabs and pages as they are.
					if (mealCategoryList != null && mealCategoryList.size() > 0) {
						initView();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// (now - last)/1000 uses integer division, so a timed fetch needs at least 3,601,000 ms.
		// For example, 3600.9 s truncates to 3600 and does not trigger one, while a null or empty
		// list always does.
		if (this.mealCategoryList == null || this.mealCategoryList.isEmpty() || (System.currentTimeMillis() - this.timeIntervalSinceReferenceDate)/1000 > 3600) {
			this.request();
		}
		MobclickAgent.onPageStart("productsCategory");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("productsCategory");
	}

	

}
