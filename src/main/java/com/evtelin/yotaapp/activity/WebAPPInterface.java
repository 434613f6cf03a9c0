/*
 * Bridges JavaScript running in a WebView to native screens, sharing and payment in the app. Pages
 * call the @JavascriptInterface methods. Most of them build an Intent and start a screen, and many
 * first send the user to login() when AppUtil.CurrentUser returns null. Work that touches views is
 * not done in the bridge call itself: it goes through the Handler fields or through webView.post,
 * so that it runs on the thread that owns the views. State is shared with the host
 * WeixinShareBaseActivity through its isLoading, isBackPop, requestUrl and webParamDic fields, and
 * with it through the ShareMessage kept here and read back via getShareMessage.
 */
package com.evtelin.yotaapp.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.evtelin.yotaapp.MainActivity;
import com.evtelin.yotaapp.ProductsListActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.WeixinShareBaseActivity;
import com.evtelin.yotaapp.activity.center.activitycourse.ActivityCourseListActivity;
import com.evtelin.yotaapp.activity.center.address.AddressListActivity;
import com.evtelin.yotaapp.activity.center.address.AddressSelectListActivity;
import com.evtelin.yotaapp.activity.center.follow.TeacherFollowListActivity;
import com.evtelin.yotaapp.activity.center.healthy.HealthyActivity;
import com.evtelin.yotaapp.activity.center.info.CenterMeInfoActivity;
import com.evtelin.yotaapp.activity.center.invoice.InvoiceDrawBillOrdersListActivity;
import com.evtelin.yotaapp.activity.center.meal.BalanceUserMealActivity;
import com.evtelin.yotaapp.activity.center.mindcard.MindCardActivity;
import com.evtelin.yotaapp.activity.center.money.MoneyListActivity;
import com.evtelin.yotaapp.activity.center.money.OnlineMoneyRechargeActivity;
import com.evtelin.yotaapp.activity.center.orders.OrderListActivity;
import com.evtelin.yotaapp.activity.center.point.PointListActivity;
import com.evtelin.yotaapp.activity.center.vip.VipActivity;
import com.evtelin.yotaapp.activity.login.LoginActivity;
import com.evtelin.yotaapp.activity.teacher.TeacherContentListActivity;
import com.evtelin.yotaapp.bean.ShareMessage;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.fragment.MeFragmentActivity;
import com.evtelin.yotaapp.fragment.ProductsCategoryFragmentActivity;
import com.evtelin.yotaapp.fragment.YOTAIndexFragmentActivity;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;
import com.evtelin.yotaapp.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

public class WebAPPInterface
{
  /**
   * Used as the anchor for the image popup and as the target of post() for UI work; the guarded
   * bridge methods return early while it is null.
   */
  private WebView webView;
  /**
   * Public so the host can set it once the page has loaded; only AppImageBrowsing, hideHeaderBack
   * and showHeaderBack check it, and they ignore calls while it is false.
   */
  public boolean isPageFinished = false;
  /**
   * Host screen that owns the header, the share and payment calls and the loading flags that the
   * bridge methods set.
   */
  private WeixinShareBaseActivity weixinShareBaseActivity;
  /**
   * Context for every Intent, system service and inflated view created here.
   */
  private Activity activity;
  
  //分享按钮显示/隐藏
  public void shareShowHide(int isShow){
	
		// The visibility constant travels as msg.what, so the handler can apply it to the view
		// unchanged, for example View.VISIBLE from AppShareMessage.
		shareShowHandler.sendEmptyMessage(isShow);
  }
  
  /**
   * Created without a Looper, like the other Handler fields, so it binds to the thread that
   * constructs this object; the bridge methods only post messages to it.
   */
  Handler hideHeaderBackHandler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			weixinShareBaseActivity.setBackShow(false);		
		}
	};
	
	Handler showHeaderBackHandler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			weixinShareBaseActivity.setBackShow(true);
		}
	};
	
	/**
	 * Reads title and url from the message Bundle that customHeaderBack fills in.
	 */
	Handler customHeaderBackHandler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			String title = msg.getData().getString("title"); 
			final String url = msg.getData().getString("url"); 
			// The title is shown with a leading "<"; for title "Home" the header reads "<Home".
			weixinShareBaseActivity.setBackShowTitle("<"+title);
			weixinShareBaseActivity.setLeftImageView(true);
			// Replaces the back action: tapping back opens the given url in a fresh WebActivity
			// and finishes the current activity, rather than returning to the previous screen.
			weixinShareBaseActivity.setBackClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mainIntent = new Intent(activity, WebActivity.class);
					mainIntent.putExtra("title", "");
					mainIntent.putExtra("url", url);
					activity.startActivity(mainIntent);
					activity.finish();
				}
			});
		}
	};
	
  /**
   * Latest share content, replaced by each call to AppShareMessage, weixinShareFunOperate or
   * AppShareMessageShare; null until one of them runs.
   */
  private ShareMessage shareMessage;
  
  Handler shareShowHandler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			// msg.what is passed straight to setVisibility, so it must be View.VISIBLE,
			// View.INVISIBLE or View.GONE.
			activity.findViewById(R.id.nav_right_image).setVisibility(msg.what);
		}
  };
  
  /**
   * Pages of the open image popup; the pager adapter and the page label below both read this list.
   */
  private List<View> viewPagerViewList = new ArrayList<View>();
  /**
   * Builds a full-screen popup with one zoomable page per image URL and a "current/total" label.
   */
  Handler appImageBrowsingHandler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			final String pics = msg.obj.toString();
			// Strings of 10 characters or fewer are ignored; "a.jpg,b.jpg" has 11 characters, so
			// it passes and gives two pages.
			if (pics==null || pics.length()<=10) 	return;
			// URLs are separated by plain commas with no trimming, so any spaces after the commas
			// stay in the URLs.
			final String[] pic= pics.split(",");
			
			// Emptied before the new pages are added, so each call shows only the images it was
			// given.
			viewPagerViewList.clear();
			
			LayoutInflater mLayoutInflater= (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = mLayoutInflater.inflate(R.layout.pop_image_window, null);
			final TextView lable= (TextView) contentView.findViewById(R.id.label);

			// The final argument makes the popup focusable, so it takes touch and key input while
			// it is shown.
			final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setContentView(contentView);
			popupWindow.showAtLocation(webView, Gravity.CENTER, 0,0);
			
			// Tapping the popup content closes it; tapping a photo also closes it, through the
			// listener below.
			contentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
				}
			});
			
			for (String p: pic) {
				LinearLayout pop_image_window_image= (LinearLayout) LinearLayout.inflate(activity, R.layout.pop_image_window_image, null);
				PhotoView photoView= (PhotoView) pop_image_window_image.findViewById(R.id.photoView);
				
				OnPhotoTapListener mOnPhotoTapListener = new OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						popupWindow.dismiss();
					}

					@Override
					public void onOutsidePhotoTap() {
						
					}
				};
				
				photoView.setOnPhotoTapListener(mOnPhotoTapListener);
				// Starts loading the image from URL p into the PhotoView through FinalBitmapUtil.
				FinalBitmapUtil.FinalBitmapCreate(activity).display(photoView, p);
				
				viewPagerViewList.add(pop_image_window_image);
			}
			
			// The first page is selected when the pager opens, so the label starts at "1/N"; for
			// three URLs it reads "1/3".
			lable.setText("1/"+viewPagerViewList.size());
			
			ViewPager viewPager= (ViewPager) contentView.findViewById(R.id.imageViewpager);
			viewPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageSelected(int position) {
					 // position counts from 0, so the second page shows "2/3" when there are three
					 // images.
					 lable.setText((position + 1) + "/" + viewPagerViewList.size()); 
				}
			});
			
			PagerAdapter pagerAdapter= new PagerAdapter() {
				
				@Override
				public int getCount() {
					return viewPagerViewList.size();
				}
				
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view==object;
				}
				
				// Removes the view stored for that position, which is the same object that
				// instantiateItem added.
				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager)container).removeView(viewPagerViewList.get(position));
				}
				@Override
				public int getItemPosition(Object object) {
					// POSITION_NONE makes the pager rebuild every page whenever the adapter
					// reports a data change.
					return POSITION_NONE;
				}
				// Adds the stored page view to the pager and returns that view as the page key,
				// which is why isViewFromObject compares the two by identity.
				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager)container).addView(viewPagerViewList.get(position));
					return viewPagerViewList.get(position);
				}
			};
			
			viewPager.setAdapter(pagerAdapter);
		}
  };
  
  /**
   * All three references are kept for the life of this object; the bridge methods use them without
   * checking them for null, apart from the guarded ones.
   */
  public WebAPPInterface(Activity _activity, WebView _webView, WeixinShareBaseActivity _weixinShareBaseActivity)
  {
	  this.activity= _activity;
	  this.webView = _webView;
	  this.weixinShareBaseActivity= _weixinShareBaseActivity;
  }
  
  /**
   * 多图浏览
   */
  @JavascriptInterface
  public void AppImageBrowsing(String pics){
	  // JavaScript bridge calls arrive on a thread other than the UI thread, so the popup is built
	  // in appImageBrowsingHandler; the call is dropped if the activity is ending or the page has
	  // not finished loading.
	  if (webView==null || activity==null || activity.isDestroyed() || activity.isFinishing() || !isPageFinished) return;
	  Message msg= new Message();
	  msg.obj= pics;
	  appImageBrowsingHandler.sendMessage(msg);
  }
  
  /***
   * 隐藏返回
   */
  @JavascriptInterface
  public void hideHeaderBack(){
	  if (webView==null || activity==null || activity.isDestroyed() || activity.isFinishing() || !isPageFinished) return;
	  hideHeaderBackHandler.sendEmptyMessage(1);
  }
  
  /***
   * 显示返回
   */
  @JavascriptInterface
  public void showHeaderBack(){
	  if (webView==null || activity==null || activity.isDestroyed() || activity.isFinishing() || !isPageFinished) return;
	  showHeaderBackHandler.sendEmptyMessage(1);
  }
  
  /**
   * Unlike the show/hide calls, this one has no page-finished or activity-state check; title and
   * url go in a Bundle for the handler to read.
   */
  @JavascriptInterface
  public void customHeaderBack(String title,String url){
	  Message msg = customHeaderBackHandler.obtainMessage();
	  Bundle data = new Bundle();
	  data.putString("title", title);
	  data.putString("url", url);
	  msg.setData(data);
	  customHeaderBackHandler.sendMessage(msg);
  }
  
  /**
   * 首页
   */
  @JavascriptInterface
  public void homepage(){
  		// MainActivity.indexClass is a static field set just before the start, which chooses the
  		// tab class; FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in
  		// the task, and this activity is then finished. food and my follow the same steps with a
  		// different tab.
  		Intent mainIntent = new Intent(activity, MainActivity.class);
  		MainActivity.indexClass = YOTAIndexFragmentActivity.class;
  		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		activity.startActivity(mainIntent);
  		activity.finish();
  }
  
  /**
   * 选购
   */
  @JavascriptInterface
  public void food(){
  		Intent mainIntent = new Intent(activity, MainActivity.class);
  		MainActivity.indexClass = ProductsCategoryFragmentActivity.class;
  		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		activity.startActivity(mainIntent);
  		activity.finish();
  }
  
  /**
   * 我
   */
  @JavascriptInterface
  public void my(){
  		Intent mainIntent = new Intent(activity, MainActivity.class);
  		MainActivity.indexClass = MeFragmentActivity.class;
  		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		activity.startActivity(mainIntent);
  		activity.finish();
  }
  
  /**
   * 商品列表
   */
  @JavascriptInterface
  public void foodSort(String id){
	  // id is passed on as a String extra without any check.
	  Intent productsListActivity = new Intent(activity, ProductsListActivity.class);
	  productsListActivity.putExtra("id", id);
	  activity.startActivity(productsListActivity);
  }
  
  /**
   * 商品详情
   */
  @JavascriptInterface
  public void foodItem(String id){
	  // Opens a product page by appending id to a fixed path; the empty title extra leaves the
	  // title to WebActivity.
	  Intent mainIntent = new Intent(activity, WebActivity.class);
	  mainIntent.putExtra("title", "");
	  mainIntent.putExtra("url", "https://api.shop.example/product/"+id+"/");
	  activity.startActivity(mainIntent);
  }
  
  /**
   * 个人资料
   */
  @JavascriptInterface
  public void myUserProfile(){
	  // Without a current user, login() starts LoginActivity instead; the login-guarded methods
	  // below follow the same pattern.
	  User user= AppUtil.CurrentUser(activity);
		if(user==null) {
			login();
		} else {
			Intent mainIntent = new Intent(activity, CenterMeInfoActivity.class);
			activity.startActivity(mainIntent);
		}
  }
  
  /**
   * 预约取餐
   */
  @JavascriptInterface
  public void jump_AppointmentReservation(){
	  User user= AppUtil.CurrentUser(activity);
	  if(user==null) {
		  	login();
		} else {
			Intent mainIntent = new Intent(activity, WebActivity.class);
			mainIntent.putExtra("title", "");
			mainIntent.putExtra("url", "https://m.shop.example/reservationIndex/");
			activity.startActivity(mainIntent);
		}
  }
  
  /**
   * 我要减肥 -打开网页
   */
  @JavascriptInterface
  public void health(){
	  User user= AppUtil.CurrentUser(activity);
	  if(user==null) {
		  login();
		} else {
			Intent mainIntent = new Intent(activity, WebActivity.class);
			mainIntent.putExtra("title", "");
			mainIntent.putExtra("url", "https://m.shop.example/healthy/");
			activity.startActivity(mainIntent);
		}
  }
  
  
  /**
   * 预付卡充值
   */
  @JavascriptInterface
  public void prepaid(){
	  User user= AppUtil.CurrentUser(activity);
	  if(user==null) {
		  login();
		} else {
			Intent mainIntent = new Intent(activity, OnlineMoneyRechargeActivity.class);
			activity.startActivity(mainIntent);
		}
  }
  
  /**
   * 邀请有礼
   */
  @JavascriptInterface
  public void invite(){
	  Intent mainIntent = new Intent(activity, WebActivity.class);
	  mainIntent.putExtra("title", "");
	  mainIntent.putExtra("url", "https://m.shop.example/center/centerInvitationIndex/");
	  activity.startActivity(mainIntent);
  }
  
  /**
   * 我的心意卡
   */
  @JavascriptInterface
  public void giftCard(){
	  User user= AppUtil.CurrentUser(activity);
	  if(user==null) {
		  	login();
		} else {
			Intent mainIntent = new Intent(activity, MindCardActivity.class);
			activity.startActivity(mainIntent);
		}
  }
  
 /**
  * 我的活动课程
  */
  @JavascriptInterface
  public void activity(){
	  User user= AppUtil.CurrentUser(activity);
	  if(user==null) {
		  login();
	  } else {
			Intent mainIntent = new Intent(activity, ActivityCourseListActivity.class);
			activity.startActivity(mainIntent);
	  }		
	
}
  
  /**
   * 我的现金
   */
  @JavascriptInterface
  public void balance(){
	  User user= AppUtil.CurrentUser(activity);
	  if(user==null) {
		  login();
		} else {
			Intent mainIntent = new Intent(activity, MoneyListActivity.class);
			activity.startActivity(mainIntent);
		}
  }
  
  /**
   * 我的积分
   */
  @JavascriptInterface
  public void dot(){
	  	User user= AppUtil.CurrentUser(activity);
	  	if(user==null) {
		  	login();
		} else {
			Intent mainIntent = new Intent(activity, PointListActivity.class);
			activity.startActivity(mainIntent);
		}
  }
  
  /**
   * 我的代金券
   */
  @JavascriptInterface
  public void ticket(){
	  User user= AppUtil.CurrentUser(activity);
	  if(user==null) {
		  login();
		} else {
			// ticket and ticketSelect open the same voucher page.
			Intent mainIntent = new Intent(activity, WebActivity.class);
			mainIntent.putExtra("title", "");
			mainIntent.putExtra("url", "https://m.shop.example/center/voucherCommonIndex/");
			activity.startActivity(mainIntent);
		}
  }
  
  /**
   * 订单使用代金券
   */
  @JavascriptInterface
  public void ticketSelect(){
	  User user= AppUtil.CurrentUser(activity);
	  if(user==null) {
		  	login();
		} else {
			Intent mainIntent = new Intent(activity, WebActivity.class);
			mainIntent.putExtra("title", "");
			mainIntent.putExtra("url", "https://m.shop.example/center/voucherCommonIndex/");
			activity.startActivity(mainIntent);
		}
  }
  
  /**
   * 我的订单
   */
  @JavascriptInterface
  public void order(){
	  User user= AppUtil.CurrentUser(activity);
	  if(user==null) {
		  	login();
		} else {
			Intent mainIntent = new Intent(activity, OrderListActivity.class);
			activity.startActivity(mainIntent);
		}
  }
  
  /**
   * 订单详情
   */
  @JavascriptInterface
  public void orderItem(String id){
	  User user= AppUtil.CurrentUser(activity);
	  if(user==null) {
		  	login();
		} else {
			Intent mainIntent = new Intent(activity, WebActivity.class);
			mainIntent.putExtra("title", "");
			// id is added to the path with no trailing slash, unlike foodItem.
			mainIntent.putExtra("url", "https://m.shop.example/order/"+id);
			activity.startActivity(mainIntent);
		}
  }
  
  /**
   * 我的健身教练 可以取消关注
   */
  @JavascriptInterface
  public void follow(){
	  	User user= AppUtil.CurrentUser(activity);
	  	if(user==null) {
		  	login();
		} else {
			Intent mainIntent = new Intent(activity, TeacherFollowListActivity.class);
			activity.startActivity(mainIntent);
		}
  }

  /**
   * 我的发票
   */
  @JavascriptInterface
  public void receipt(){
  		User user= AppUtil.CurrentUser(activity);
	    	if(user==null) {
		  		login();
			} else {
				Intent mainIntent = new Intent(activity, InvoiceDrawBillOrdersListActivity.class);
				activity.startActivity(mainIntent);
			}
  }
  
  /**
   * 我的地址的展示
   */
  @JavascriptInterface
  public void address(){
  		User user= AppUtil.CurrentUser(activity);
	    	if(user==null) {
		  		login();
			} else {
				Intent mainIntent = new Intent(activity, AddressListActivity.class);
				// haveAddressLib is false here, the same as in addressAdd.
				mainIntent.putExtra("haveAddressLib", false);
				activity.startActivity(mainIntent);
			}
  }
  
  /**
   * 选择地址
   */
  @JavascriptInterface
  public void addressSelect(String addressLibId, String addressLibName, String addressLibs){
  		User user= AppUtil.CurrentUser(activity);
	    	if(user==null) {
		  		login();
			} else {
				
				// Records in the host that an address-selection round trip is in progress and
				// clears isLoading before starting the picker.
				weixinShareBaseActivity.webParamDic.clear();
				weixinShareBaseActivity.webParamDic.put("method", "addressSelect");
				weixinShareBaseActivity.isLoading= false;
				
				Intent mainIntent = new Intent(activity, AddressSelectListActivity.class);	
				// Long.parseLong throws NumberFormatException when addressLibId is null or not a
				// number, and in that case the picker is not started.
				mainIntent.putExtra("addressLibId", Long.parseLong(addressLibId));
				mainIntent.putExtra("addressLibName", addressLibName);
				//团购页面不使用地址库
				mainIntent.putExtra("isAddressLib", true);
				// requestUrl is the value last set through loadingAndSetUrl; a URL containing
				// "/tuan/" overrides isAddressLib to false.
				if (weixinShareBaseActivity.requestUrl!=null && weixinShareBaseActivity.requestUrl.contains("/tuan/")) {
					mainIntent.putExtra("isAddressLib", false);
				}
				mainIntent.putExtra("addressLibs", addressLibs);
				// Started for a result with request code 200, so the chosen address comes back
				// through the host's result handling.
				activity.startActivityForResult(mainIntent, 200);
			}
  }
  
  /**
   * 添加地址
   */
  @JavascriptInterface
  public void addressAdd(){
	  User user= AppUtil.CurrentUser(activity);
	  if(user==null) {
		  	login();
		}else{
			Intent mainIntent = new Intent(activity, AddressListActivity.class);
			mainIntent.putExtra("haveAddressLib", false);
			activity.startActivity(mainIntent);
		}
  }
  
  /**
   * 拼团购
   */
  @JavascriptInterface
  public void groupBuy(){
	  Intent mainIntent = new Intent(activity, WebActivity.class);
	  mainIntent.putExtra("title", "");
	  mainIntent.putExtra("url", "https://api.shop.example/groupBuy/");
	  activity.startActivity(mainIntent);
  }
  
  /**
   * 点击APP中的会员卡标识时进入会员卡页面
   */
  @JavascriptInterface
  public void userCard(){
		User user= AppUtil.CurrentUser(activity);
		if(user==null) {
			login();
		} else {
			Intent mainIntent = new Intent(activity, VipActivity.class);
			activity.startActivity(mainIntent);
		}
  }
  
  /**
   * 在线客服
   */
  @JavascriptInterface
  public void services(){
	  User user= AppUtil.CurrentUser(activity);
	  if (user!=null) {
			YSFUserInfo userInfo = new YSFUserInfo();
			userInfo.userId = ""+user.getId();
			// Only the name is passed through JSONObject.quote, which adds the quotes and escapes.
			// For nickname Ann and card Gold the value becomes "Ann(Gold)"; the phone and avatar
			// are placed inside literal quotes without escaping.
			userInfo.data = String.format("[{\"key\":\"real_name\", \"value\":%s},{\"key\":\"mobile_phone\", \"value\":\"%s\"},{\"key\":\"avatar\", \"value\":\"%s\"}]", JSONObject.quote(user.getNickName() + "(" + user.getMemberCardName() + ")"), user.getPhone(), user.getHead());
			Unicorn.setUserInfo(userInfo);
		} else {
			// When logged out, the user info is cleared, so the support session opens without
			// identity data.
			Unicorn.setUserInfo(null);
		}
	  	String title= "在线客服";
		// The support screen opens whether or not a user is logged in; only the attached user info
		// differs.
		ConsultSource source = new ConsultSource("http://back.shop.example", "示例商城", "示例商城");
		Unicorn.openServiceActivity(activity, title, source);
  }
  
  /**
   * 跳转登录
   */
  @JavascriptInterface
  public void login(){
	  	// Does nothing when a user is already logged in; otherwise it sets isLoading on the host
	  	// before opening LoginActivity.
	  	User user= AppUtil.CurrentUser(activity);
	  	if(user==null) {
	  		weixinShareBaseActivity.isLoading= true;
		  	
	  		Intent mainIntent = new Intent(activity, LoginActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(mainIntent);
		}
  }
  
  /**
   * 体重
   */
  @JavascriptInterface
  public void weightHardware(String date,String url)
  {
	  // A null or blank stored device id means no scale is bound, so the page url is opened
	  // instead of HealthyActivity; isLoading is set in both branches.
	  String hardware_Id = AppUtil.getSharedPreferences(activity,"WEIGHT_HARDWARE_ID");
	  weixinShareBaseActivity.isLoading= true;
	  
	  if (hardware_Id==null || hardware_Id.trim().length()==0) {
		  Intent mainIntent = new Intent(activity, WebActivity.class);
		  mainIntent.putExtra("title", "");
		  mainIntent.putExtra("url", url);
		  activity.startActivity(mainIntent);
		}  
	  else  {
			Intent mainIntent = new Intent(activity, HealthyActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainIntent.putExtra("date", date);
			activity.startActivity(mainIntent);
	  }
  }
  
  /**
   * 体重绑定设备
   */
  @JavascriptInterface
  public void weightHardwareBinding(String date)
  {
	  // Always opens HealthyActivity, whatever device id is stored, passing the date through
	  // unchanged.
	  weixinShareBaseActivity.isLoading= true;

	  Intent mainIntent = new Intent(activity, HealthyActivity.class);
	  mainIntent.putExtra("date", date);
	  mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  activity.startActivity(mainIntent);
  }
  
  /**
   * loading
   */
  @JavascriptInterface
  public void loading()
  {
	  weixinShareBaseActivity.isLoading= true;
  }
  
  /**
   * loading参数
   */
  @JavascriptInterface
  public void loadingAndSetUrl(String url)
  {
	  // requestUrl is set before isLoading; addressSelect reads requestUrl later.
	  weixinShareBaseActivity.requestUrl= url;
	  weixinShareBaseActivity.isLoading= true;
  } 
  
  /**
   * 设置APP分享对象
   */
  @JavascriptInterface
  public void AppShareMessage(String title,String desc,String link,String imgUrl,String type,String dataUrl){
	  // Stores the share content and then shows the header share button through shareShowHandler.
	  shareMessage= ShareMessage.jsonTransform(title, desc, link, imgUrl, type, dataUrl);
	  shareShowHide(View.VISIBLE);
  }
  
  /**
   * 微信分享按钮
   * title
   * desc
   * link
   * isFriend  1:好友；0朋友圈
   */
  @JavascriptInterface
  public void weixinShareFunOperate(String title,String desc,String link,String isFriend,String imgUrl){
	  shareMessage= ShareMessage.jsonTransform(title, desc, link, imgUrl,"link","");
	  // Only "1", in any case, selects the chat scene; any other value, null included, selects the
	  // timeline, because "1".equalsIgnoreCase(null) returns false.
	  final int scene = "1".equalsIgnoreCase(isFriend)?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
	  // The share is started through webView.post, so it runs on the view's thread, after
	  // shareMessage has been replaced above.
	  webView.post(new Runnable() {
		  @Override
		public void run() {
			  weixinShareBaseActivity.weixinFriendCircleShare(scene);
		}
	  });
  }
  
  /**
   * 设置APP分享对象并且直接分享
   */
  @JavascriptInterface
  public void AppShareMessageShare(String title,String desc,String link,String imgUrl,String type,String dataUrl){
	  // Same as AppShareMessage, but it starts the share at once and leaves the share button
	  // unchanged.
	  shareMessage= ShareMessage.jsonTransform(title, desc, link, imgUrl, type, dataUrl);
	  webView.post(new Runnable() {
		  @Override
		public void run() {
			  weixinShareBaseActivity.weixinShareCall();
		}
	  });
  }
  
  /**
   * 预约订餐
   */
  @JavascriptInterface
  public void jump_bannelMealController(){
  	 	User user= AppUtil.CurrentUser(activity);
  		if(user==null) {
  		 login();
  		} else {
  			Intent mainIntent = new Intent(activity, BalanceUserMealActivity.class);
  			activity.startActivity(mainIntent);
  		}
  }
  
  /**
   * 复制内容到剪切板
   */
  @JavascriptInterface
  public void copyToClipboard(String wordText)
  {
	  ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE); 
	  // The copied text is used as the clip label and as the clip content.
	  ClipData clip = ClipData.newPlainText(wordText, wordText);  
	  cmb.setPrimaryClip(clip);  
	  // The copy itself happens on the bridge thread, but the toast is posted to the WebView's
	  // thread.
	  webView.post(new Runnable() {
		  @Override
		public void run() {
			  Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show();
		}
	  });
  }
  
  /**
   * 短信平台调用
   */
  @JavascriptInterface
	public void smsShareOperate(String wordText){
	  	// Called straight from the bridge thread, without posting to the UI thread.
	  	weixinShareBaseActivity.smsShareBaseOperate(wordText);
	}
  
  /**
   * 返回APP
   */
  @JavascriptInterface
  public void AppWebReturn(){
	  // The host's back() runs on the view's thread through post.
	  webView.post(new Runnable() {
		  @Override
		public void run() {
			  weixinShareBaseActivity.back();
		}   
	  });
  }
  
  /**
   * 执行超链接
   */
  @JavascriptInterface
  public void link(String url){
	  // No title extra is set here, unlike the other WebActivity launches.
	  Intent mainIntent = new Intent(activity, WebActivity.class);
	  mainIntent.putExtra("url", url);
	  activity.startActivity(mainIntent);
  }
  
  /**
   * 教练文章
   */
  @JavascriptInterface
  public void tearcherContentList(String id){
	  Intent intent= new Intent(activity, TeacherContentListActivity.class);
	  // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing TeacherContentListActivity in
	  // the task.
	  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  intent.putExtra("id", id);
	  activity.startActivity(intent);
  }
  @JavascriptInterface
  public void backPop(){
	  // Only sets the host flag; how it is used is up to the host.
	  weixinShareBaseActivity.isBackPop= true;
  }
  
  /**
   * 微信支付调用
   */
  @JavascriptInterface
  public void weixinPay(String orderNo){
	  	User user= AppUtil.CurrentUser(activity);
  		if(user==null) {
  		 login();
  		} else {
  			// The payment call is skipped when Utils.isFastClick() returns true, which stops
  			// repeated taps from starting more than one payment; alipay uses the same check.
  			if(!Utils.isFastClick()){
				weixinShareBaseActivity.WeixinPayCall(orderNo);
			}
  		}
  }
  
  /**
   * 支付宝支付调用
   */
  @JavascriptInterface
  public void alipay(String orderNo){
	  User user= AppUtil.CurrentUser(activity);
		if(user==null) {
		 login();
		} else {
			if(!Utils.isFastClick()){
				weixinShareBaseActivity.AliPayCall(orderNo);
			}
		}
  }

/**
 * Returns the share content last set by one of the share bridge methods, or null if none has been
 * called yet.
 */
public ShareMessage getShareMessage() {
	return shareMessage;
}
}
