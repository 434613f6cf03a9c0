/*
 * Shows the user's orders in three tabs (unpaid, paid, and remaining meal balances), each loaded
 * from the server through AppUtil.postRequest. A tab click sets ordersPlanOperate, resets
 * pageIndex and calls request(). The response handler rebuilds the adapter with initView(), stores
 * the result in orderList or dataMap, refills listData through getData() and notifies the adapter.
 * While the activity is resumed, a Timer posts a message every second to the main-thread handler,
 * which counts down unpaid orders and drops expired ones. Unpaid rows can be cancelled, the row
 * matching shareOrderNo can be shared to WeChat, and order rows open a web page.
 */
package com.evtelin.yotaapp.activity.center.orders;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.evtelin.xlistview.XListView;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.WeixinShareBaseActivity;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.activity.center.meal.AppointmentReservationActivity;
import com.evtelin.yotaapp.bean.Orders;
import com.evtelin.yotaapp.bean.OrdersProducts;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;
import com.evtelin.yotaapp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends  WeixinShareBaseActivity {
	XListView listView;
	SimpleAdapter adapter;
	/**
	 * Orders for the two order tabs. Replaced on page 1, appended to on later pages, and read by
	 * position in the order adapter's getView.
	 */
	List<Orders> orderList = new ArrayList<Orders>();
	/**
	 * The one list given to every SimpleAdapter. getData() clears and refills this same instance
	 * so that notifyDataSetChanged sees the new rows. For order tabs it only carries one empty map
	 * per order, to set the row count.
	 */
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * Page number sent as "page", starting at 1. Tab clicks, pull-to-refresh and a cancelled order
	 * reset it to 1; load-more increments it.
	 */
	private int pageIndex = 1;

	/**
	 * Exists only between onResume and onPause, so countdowns tick only while the screen is in
	 * front.
	 */
	Timer timer = null;
	TimerTask task = null;
	/**
	 * Receives what == 1 ticks from the timer thread so that list changes run on the main thread.
	 */
	Handler handler = null;
	/**
	 * Balance-tab response body: keyed entries, each read for products.aliasName, haveBalance and
	 * support.
	 */
	JSONObject dataMap;
	/**
	 * Order number taken from the latest order-list response; defaults to empty when absent.
	 */
	private String shareOrderNo;

	/**
	 * Greys all three tab labels and hides all three underlines, then highlights only the unpaid
	 * tab. payClick and bannelClick repeat these steps for their own tab.
	 */
	public void noPayClick(View v) {
		pageIndex = 1;
		TextView noPayTextView = (TextView) activity.findViewById(R.id.noPayTextView);
		noPayTextView.setTextColor(Color.parseColor("#808080"));
		
		TextView payTextView = (TextView) activity.findViewById(R.id.payTextView);
		payTextView.setTextColor(Color.parseColor("#808080"));
		
		TextView mealTextView = (TextView) activity.findViewById(R.id.mealTextView);
		mealTextView.setTextColor(Color.parseColor("#808080"));


		View noPayLine = activity.findViewById(R.id.noPayLine);
		noPayLine.setVisibility(View.GONE);
		View payLine = activity.findViewById(R.id.payLine);
		payLine.setVisibility(View.GONE);
		View mealLine = activity.findViewById(R.id.mealLine);
		mealLine.setVisibility(View.GONE);
		
		noPayTextView.setTextColor(Color.parseColor("#F8D807"));
		noPayLine.setVisibility(View.VISIBLE);
        // Ordinal 0, later sent as the "pay" parameter.
        ordersPlanOperate = OrdersPlanOperateEnum.OrderWaitPayList.ordinal();
		request();
	}
	
	/**
	 * Active tab as an OrdersPlanOperateEnum ordinal; starts on the unpaid tab.
	 */
	private int ordersPlanOperate = OrdersPlanOperateEnum.OrderWaitPayList.ordinal();

	public void payClick(View v) {
		pageIndex = 1;
		TextView noPayTextView = (TextView) activity.findViewById(R.id.noPayTextView);
		noPayTextView.setTextColor(Color.parseColor("#808080"));


		TextView payTextView = (TextView) activity.findViewById(R.id.payTextView);
		payTextView.setTextColor(Color.parseColor("#808080"));

		TextView mealTextView = (TextView) activity.findViewById(R.id.mealTextView);
		mealTextView.setTextColor(Color.parseColor("#808080"));


		View noPayLine = activity.findViewById(R.id.noPayLine);
		noPayLine.setVisibility(View.GONE);
		View payLine = activity.findViewById(R.id.payLine);
		payLine.setVisibility(View.GONE);
		View mealLine = activity.findViewById(R.id.mealLine);
		mealLine.setVisibility(View.GONE);


		payTextView.setTextColor(Color.parseColor("#F8D807"));
		payLine.setVisibility(View.VISIBLE);
		// Ordinal 1, sent as "pay" for paid orders.
		ordersPlanOperate =OrdersPlanOperateEnum.OrderPayYesList.ordinal();
		request();
	}

	public void bannelClick(View v)
	{
		pageIndex = 1;
		TextView noPayTextView = (TextView) activity.findViewById(R.id.noPayTextView);
		noPayTextView.setTextColor(Color.parseColor("#808080"));


		TextView payTextView = (TextView) activity.findViewById(R.id.payTextView);
		payTextView.setTextColor(Color.parseColor("#808080"));

		TextView mealTextView = (TextView) activity.findViewById(R.id.mealTextView);
		mealTextView.setTextColor(Color.parseColor("#808080"));


		View noPayLine = activity.findViewById(R.id.noPayLine);
		noPayLine.setVisibility(View.GONE);
		View payLine = activity.findViewById(R.id.payLine);
		payLine.setVisibility(View.GONE);
		View mealLine = activity.findViewById(R.id.mealLine);
		mealLine.setVisibility(View.GONE);

		mealTextView.setTextColor(Color.parseColor("#F8D807"));
		mealLine.setVisibility(View.VISIBLE);
		// The balance tab makes request() call balanceUserMeal instead of orderlist.
		ordersPlanOperate = OrdersPlanOperateEnum.BalanceMealList.ordinal();
		request();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);//引用自身的布局文件
		setBackShow(true);
		setTitle("我的订单");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Nothing to count before the first response or when the list is empty.
					if (listView == null || orderList == null
							|| orderList.size() <= 0) {
						super.handleMessage(msg);
						return;
					}
					// 每秒倒计时未支付订单，超时的订单从列表移除
					for (int i = 0; i < orderList.size(); i++) {
						Orders orders = orderList.get(i);
						// Only unpaid orders (pay 0) count down.
						if (orders.getPay() != 0) {
							continue;
						}
						// An order is removed once its second drops below zero, and the method
						// returns at once, so at most one expired order leaves the list per tick.
						if (orders.getSecond() < 0) {
							orderList.remove(orders);
							getData();
							adapter.notifyDataSetChanged();
							return;
						} else {
							// Example: an order at 0 shows "0分0秒" and becomes -1 here; the next
							// tick removes it.
							orders.setSecond(orders.getSecond()-1);
						}
					}
					// Refreshes the rows so the countdown text redraws every second.
					getData();
					adapter.notifyDataSetChanged();
					return;
				}
				super.handleMessage(msg);
			}
		};
		// Opens on the unpaid tab, which also sends the first request.
		noPayClick(null);
	}

	/** 取消订单 */

	private void cannel(final Orders orders)
	{
		// Confirms with a custom dialog. On OK it posts ordercannel with the order id, then
		// reloads page 1 of the current tab.
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();

		dlg.show();

		Window window = dlg.getWindow();

		window.setContentView(R.layout.activity_alter);

		window.findViewById(R.id.cannel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dlg.dismiss();
			}
		});


		TextView title=(TextView)window.findViewById(R.id.title);

		title.setText("您确定要取消订单吗？");   //标题

		window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dlg.dismiss();

				Map<String, Object> param = new HashMap<String, Object>();
				param.put("id", "" + orders.getId());
				AppUtil.postRequest(AppUtil.cmd.ordercannel.name(), param, activity,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// The reply content is not read; any delivered reply shows the
								// success toast and triggers the reload.
								try {
									Toast.makeText(activity,"取消订单成功", Toast.LENGTH_LONG).show();

									pageIndex =1;
									request();

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
			}
		});
	}


	/**
	 * Recreates the adapter for the active tab. request() calls it from its response handler, so
	 * row layout and pull gestures match the tab. The balance tab uses plain key-to-view mapping
	 * with paging off; order tabs build rows by hand and page.
	 */
	private void initView() {
		if (ordersPlanOperate == OrdersPlanOperateEnum.BalanceMealList.ordinal()) {
			listView = (XListView) findViewById(R.id.listView);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			// getData() returns listData, so this adapter and later refreshes share one list.
			adapter = new SimpleAdapter(activity, getData(), R.layout.activity_balance_usermeal_list_row,
					new String[]{"productName","des","support"},
					new int[]{R.id.productName,R.id.des,R.id.support}
			)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View rowView = super.getView(position, convertView, parent);
					// Every balance row opens AppointmentReservationActivity with no extras.
					rowView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View arg0)
						{
							Intent mainIntent = new Intent(activity,
									AppointmentReservationActivity.class);
							activity.startActivity(mainIntent);

						}
					});
					return rowView;
				}
			};
			listView.setAdapter(adapter);
		}else {
			listView = (XListView) findViewById(R.id.listView);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			// Empty from/to arrays, because getView fills each row from orderList; listData only
			// supplies the count.
			adapter = new SimpleAdapter(activity, getData(), R.layout.activity_orders_row,
					new String[0], new int[0]) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Inflates a fresh row on every call instead of reusing convertView, so
					// product blocks added below never pile up on a recycled row.
					View rowView = LinearLayout.inflate(activity,
							R.layout.activity_orders_row, null);
					// Position indexes orderList, which getData() keeps the same size as listData.
					final Orders orders = orderList.get(position);

					((TextView) rowView.findViewById(R.id.orderNo)).setText("订单号:" + orders.getOrderNo());
					((TextView) rowView.findViewById(R.id.orderNo)).setTextColor(Color.parseColor("#808080"));
					// Countdown in minutes and seconds, e.g. 125 shows as 2分5秒.
					if (orders.getPay() == 0) {
						((TextView) rowView.findViewById(R.id.time)).setText(
								(orders.getSecond() / 60) + "分"
										+ (orders.getSecond() % 60) + "秒后自动关闭");
						((TextView) rowView.findViewById(R.id.time)).setVisibility(View.VISIBLE);
					}
					// The share button appears only on the row whose number matches shareOrderNo,
					// ignoring case.
					if (orders.getOrderNo().equalsIgnoreCase(shareOrderNo)) {
						rowView.findViewById(R.id.share).setVisibility(
								View.VISIBLE);
						rowView.findViewById(R.id.share).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										weixinShareCall();
									}
								});
					}
					// Cancel starts hidden and is shown only for unpaid orders.
					rowView.findViewById(R.id.cannel).setVisibility(
							View.GONE);
					if (orders.getPay() == 0) {
						rowView.findViewById(R.id.cannel).setVisibility(
								View.VISIBLE);
						rowView.findViewById(R.id.cannel).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										cannel(orders);
									}
								});
					}
					// Adds one product block per product, showing the balance as the quantity.
					if (orders.getOrdersProductsArray() != null) {
						for (OrdersProducts ordersProducts : orders
								.getOrdersProductsArray()) {
							LinearLayout productRow = (LinearLayout) LinearLayout
									.inflate(activity,
											R.layout.activity_product_block_row,
											null);
							ImageView productPic = (ImageView) productRow
									.findViewById(R.id.productPic);
							FinalBitmapUtil
									.FinalBitmapCreate(activity).display(
											productPic, ordersProducts.getPic());
							((TextView) productRow.findViewById(R.id.desc))
									.setText(ordersProducts.getName() + "\n x"
											+ ordersProducts.getBalance()+ "餐次");

							((TextView) productRow.findViewById(R.id.numbers))
									.setText("￥"+ordersProducts.getUnitPrice() + "\n x"
											+ ordersProducts.getBalance());

							((LinearLayout) rowView
									.findViewById(R.id.productList))
									.addView(productRow);
						}
					}

					((TextView) rowView.findViewById(R.id.tocalPrice))
							.setText("总价:￥" + orders.getTocalPrice()+" 支付款:"+ orders.getPrice()+"￥");
					((TextView) rowView.findViewById(R.id.tocalPrice))
							.setText("总价:￥" + orders.getTocalPrice());
					// Unpaid rows show the pay button. Paid rows show the payment method label,
					// which stays empty when the method is neither enum value.
					if (orders.getPay() == 0) {
						rowView.findViewById(R.id.paySubmit).setVisibility(
								View.VISIBLE);
					} else {
						String paymentTitle = "";
						if (orders.getPaymethod() == Orders.paymethodEnum.Alipay.ordinal()) {
							paymentTitle = "支付宝支付";
						}
						if (orders.getPaymethod() == Orders.paymethodEnum.WeiXinPay.ordinal()) {
							paymentTitle = "微信支付";
						}
						rowView.findViewById(R.id.orderState).setVisibility(
								View.VISIBLE);
						((TextView) rowView
								.findViewById(R.id.orderState))
								.setText(paymentTitle);
					}
					// Tapping a row opens WebActivity on an order page built from the order id,
					// with an empty title.
					rowView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent mainIntent = new Intent(activity,
									WebActivity.class);
							mainIntent.putExtra("title", "");
							mainIntent.putExtra("url", "https://shop.example/order/" + orders.getId());
							activity.startActivity(mainIntent);
						}
					});
					return rowView;
				}
			};
			listView.setAdapter(adapter);

			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			// Refresh reloads page 1; load-more asks for the next page, whose response is appended
			// to orderList.
			listView.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					pageIndex = 1;
					request();
				}

				@Override
				public void onLoadMore() {
					pageIndex++;
					request();
				}
			});
		}
	}

	/**
	 * Ends both pull animations after an order-list response and stamps the refresh time in
	 * 24-hour form.
	 */
	private void doAfterLoaded() {
		listView.stopLoadMore();
		listView.stopRefresh();
		CharSequence refreshTime = DateFormat.format("kk:mm:ss",
				System.currentTimeMillis());
		listView.setRefreshTime(refreshTime.toString());
	}

	/**
	 * Refills listData for the active tab, switches between the list and the no_data view with
	 * matching text, and returns listData itself.
	 */
	protected List<Map<String, Object>> getData() {
		listData.clear();
		if (ordersPlanOperate == OrdersPlanOperateEnum.BalanceMealList.ordinal()) {
			listData.clear();
			// Before the first balance response dataMap is null, so the list is empty and no_data
			// shows.
			if(dataMap!=null){
				Iterator<String> keys = dataMap.keys();
			    while (keys.hasNext()) {
			        String key = keys.next();
			        JSONObject orderJson = dataMap.optJSONObject(key);
			       	Map<String, Object> map = new HashMap<String, Object>();
			       	map.put("productName",orderJson.optJSONObject("products").optString("aliasName"));
			       	// Example: haveBalance 3 gives "剩余 3 餐"; a missing key gives 0.
			       	map.put("des",String.format("%s %d %s","剩余",orderJson.optInt("haveBalance",0),"餐"));
			       	map.put("support",orderJson.optString("support",""));
			       	listData.add(map);
			    }								
			}
			
			if(listData.isEmpty()){
				listView.setVisibility(View.GONE);
				activity.findViewById(R.id.no_data).setVisibility(
						View.VISIBLE);
			}else{
				listView.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.no_data).setVisibility(
						View.GONE);
			}
			((TextView) activity.findViewById(R.id.no_data_text))
					.setText("您目前还没有相关余餐哦~");
			return this.listData;
		}
		if (orderList != null) {
			for (Orders orders : orderList) {
				Map<String, Object> map = new HashMap<String, Object>();
				listData.add(map);
			}
		}
		// The empty view shows only when orderList exists and holds no orders.
		if (orderList != null && orderList.isEmpty()) {
			listView.setVisibility(View.GONE);
			activity.findViewById(R.id.no_data).setVisibility(
					View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.no_data).setVisibility(
					View.GONE);
		}
		((TextView) activity.findViewById(R.id.no_data_text))
				.setText("您目前还没有相关订单哦~");
		return this.listData;
	}

	private void request() {
		if (ordersPlanOperate == OrdersPlanOperateEnum.BalanceMealList.ordinal()) {
			// The balance request sends no parameters and has no paging.
			Map<String, Object> param = new HashMap<String, Object>();
			AppUtil.postRequest(AppUtil.cmd.balanceUserMeal.name(), param, activity,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {// msg即服务器返回的信息，已经是String类型
							try {
								// Builds the adapter before parsing so that notifyDataSetChanged
								// below has an adapter to update.
								initView();
								// 从msg中根据协议读取服务器返回的信息
								dataMap = new JSONObject((String) msg.obj).getJSONObject("body").optJSONObject("dataMap");
								getData();
								adapter.notifyDataSetChanged(); // 更新Listview
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}else {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("page", pageIndex + "");
			// 50 orders per page; "pay" is the tab ordinal, 0 or 1.
			param.put("pageSize", "50");
			param.put("pay", ordersPlanOperate + "");
			AppUtil.postRequest(AppUtil.cmd.orderlist.name(), param, activity,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {// msg即服务器返回的信息，已经是String类型
							try {
								// Only page 1 rebuilds the adapter; later pages keep the existing
								// one and its scroll position.
								if (pageIndex == 1) {
									initView();
								}
								// 从msg中根据协议读取服务器返回的信息
								JSONObject jsonObject = new JSONObject((String) msg.obj);
								List<Orders> newOrders = Orders.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
								shareOrderNo = jsonObject.getJSONObject("body").optString("shareOrderNo", "");
								if (pageIndex == 1) {
									// Page 1 replaces the list; other pages append to it.
									orderList = newOrders;
								} else {
									orderList.addAll(newOrders);
								}
								getData();
								adapter.notifyDataSetChanged(); // 更新Listview
								doAfterLoaded();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ordersList");
		// Cancels any earlier timer first so that only one timer ticks.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer = new Timer();
		// First tick after one second, then one every second. run() executes on the Timer thread,
		// so it only posts to handler.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ordersList");
		// Countdowns freeze while paused, because no ticks arrive until onResume starts a new
		// timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * Shares a WeChat web page for shareOrderNo to the given scene. The session scene gets a short
	 * title and other scenes get the long text.
	 */
	@Override
	public void weixinFriendCircleShare(int scene) {
		// Skipped whenever Utils.isFastClick() returns true.
		if (!Utils.isFastClick()) {
			IWXAPI wxapi = WXAPIFactory.createWXAPI(activity,
					AppUtil.WEIXIN_APP_ID, true);
			wxapi.registerApp(AppUtil.WEIXIN_APP_ID);
			// Without WeChat installed, shows a toast and sends nothing.
			if (wxapi.isWXAppInstalled() == false) {
				Toast.makeText(this, "没有安装微信", Toast.LENGTH_LONG).show();
				return;
			}
			WXMediaMessage msg = new WXMediaMessage();
			msg.title = scene == SendMessageToWX.Req.WXSceneSession ? "YOTA精致美食外卖，懂吃的人是不会胖的哦！"
					: "YOTA美食外卖app，首单订餐立减十元！高端精致的食材只需要平民的价格！绝对满足你挑剔的味蕾。健康营养，纤体减脂，吃过的都说好~";
			msg.description = "YOTA美食外卖app，首单订餐立减十元！高端精致的食材只需要平民的价格！绝对满足你挑剔的味蕾。健康营养，纤体减脂，吃过的都说好~";

			WXWebpageObject webpage = new WXWebpageObject();
			// The page path ends with shareOrderNo.
			webpage.webpageUrl = "https://shop.example/market/briberyMoney/"
					+ shareOrderNo + "/";
			msg.mediaObject = webpage;
			msg.setThumbImage(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.briberymoneymin));
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.scene = scene;
			req.message = msg;
			wxapi.sendReq(req);
		}
	}
	/**
	 * Ordinal order matters: 0 and 1 are sent to the server as "pay", so reordering the values
	 * changes the requests.
	 */
	private enum OrdersPlanOperateEnum {OrderWaitPayList, OrderPayYesList, BalanceMealList}
}
