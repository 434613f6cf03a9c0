/*
 * Shows the signed-in user's account page and routes each of its rows to another screen. Each time
 * the page resumes, it reads the current user through AppUtil, fills the header and the money,
 * point, voucher and balance counts, and rebinds the row click handlers. Most handlers send a
 * logged-out user to LoginActivity and otherwise open a native screen or a WebActivity page.
 * RefreshNav then sets the navigation bar's message icon and right-hand link. The service-phone
 * row asks for CALL_PHONE when needed and places the call once the permission result arrives.
 * Analytics page timing starts in onResume and ends in onPause under the same page name.
 */
package com.evtelin.yotaapp.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.FragmentBaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.activity.center.address.AddressListActivity;
import com.evtelin.yotaapp.activity.center.dummycard.DummyCardListActivity;
import com.evtelin.yotaapp.activity.center.info.CenterMeInfoActivity;
import com.evtelin.yotaapp.activity.center.invoice.InvoiceDrawBillOrdersListActivity;
import com.evtelin.yotaapp.activity.center.mindcard.MindCardActivity;
import com.evtelin.yotaapp.activity.center.orders.OrderListActivity;
import com.evtelin.yotaapp.activity.login.LoginActivity;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import org.json.JSONObject;

/**
 * The inflated layout and host activity are read through the inherited view and activity fields,
 * so every method here assumes onCreateView has already run.
 */
public class MeFragmentActivity extends FragmentBaseActivity {

	/**
	 * Request code tying the permission request made by the service-phone row to the branch in
	 * onRequestPermissionsResult; the two must stay equal or a granted permission never leads to a
	 * call.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

	/**
	 * Rebuilds the navigation bar on every resume, so the message icon follows the user's current
	 * notification flag.
	 */
	private void RefreshNav() {

		User user = AppUtil.CurrentUser(activity);

		// Only the exact string "1" selects the highlighted icon; a null user, a null flag or any
		// other value such as "0" falls back to the plain one.
		ImageView leftImageView = (ImageView) view
				.findViewById(R.id.nav_left_image);
		leftImageView
				.setImageResource(user != null && "1".equals(user.getIsHaveNotify()) ? R.drawable.smson
						: R.drawable.sms);

		setLeftImageView(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The user is read again at click time rather than reusing the one above, so a
				// login or logout since the last resume is respected.
				User user = AppUtil.CurrentUser(activity);

				if (user == null)
					Login();
				else {

					Intent mainIntent = new Intent(activity, WebActivity.class);
					mainIntent.putExtra("title", "");
					mainIntent.putExtra("url",
							"https://weixin.shop.example/center/messageIndex/");
					activity.startActivity(mainIntent);
				}
			}
		});

		// This link opens regardless of login state.
		setRightText("关于Acme", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mainIntent = new Intent(activity, WebActivity.class);
				mainIntent.putExtra("title", "");
				mainIntent.putExtra("url",
						"https://api.shop.example/about.html");
				activity.startActivity(mainIntent);
			}
		});
	}

	/**
	 * Inflates the page and hands it to the base class before the title and back-button calls,
	 * which act on the base class's state; the back button is hidden because this page is a
	 * top-level tab.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_me, container, false);
		onCreateViewFragment(this, view);

		setTitle("我的");
		setBackShow(false);
		return view;
	}

	/**
	 * CLEAR_TOP removes any activities above an existing LoginActivity instance instead of
	 * stacking a second login screen.
	 */
	private void Login() {

		Intent mainIntent = new Intent(activity, LoginActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(mainIntent);
	}

	/**
	 * Asks for confirmation before logging out; nothing is cleared unless the ok button is
	 * pressed, and cancel only closes the dialog.
	 */
	private void UserExit() {
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.show();
		// 注意：必须放在show之后，否则会报异常
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_alter);
		window.findViewById(R.id.cannel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
					}
				});

		((TextView) window.findViewById(R.id.title)).setText("您确定要退出吗？");

		window.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The order is dismiss, clear the stored user, end the customer-service session,
				// then open login; the dialog is closed first so its window does not outlive the
				// page.
				dlg.dismiss();

				AppUtil.CurrentUserExit(activity);

				Unicorn.logout();

				Intent mainIntent = new Intent(activity, LoginActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(mainIntent);
			}
		});
	}

	/**
	 * Runs on every resume and rebuilds the whole page from the current user, so it first resets
	 * every view whose visibility depends on login state; without this reset, a logout between
	 * resumes would leave the previous name, phone and gift row on screen.
	 */
	private void viewResumt() {

		view.findViewById(R.id.exit).setVisibility(View.VISIBLE);
		view.findViewById(R.id.exitLine).setVisibility(View.VISIBLE);

		activity.findViewById(R.id.giftList).setVisibility(View.GONE);
		activity.findViewById(R.id.giftListLine).setVisibility(View.GONE);

		view.findViewById(R.id.nickName).setVisibility(View.GONE);
		view.findViewById(R.id.memberCardName).setVisibility(View.GONE);
		view.findViewById(R.id.phone).setVisibility(View.GONE);

		// Read once and captured by every listener below, so the handlers act on the login state
		// at this resume; a later login is picked up only when the page resumes again and these
		// listeners are replaced.
		final User user = AppUtil.CurrentUser(activity);

		((TextView) view.findViewById(R.id.haveBalanceCount))
				.setText("0份");

		// The logged-out branch hides the exit row, shows the default avatar and zeroes the three
		// counters; the balance count keeps the "0份" preset above.
		if (user == null) {
			view.findViewById(R.id.exit).setVisibility(View.GONE);
			view.findViewById(R.id.exitLine).setVisibility(View.GONE);
			((ImageView) view.findViewById(R.id.loginUserHeader))
					.setImageResource(R.drawable.defaultuser);

			((TextView) view.findViewById(R.id.moneyTextView)).setText("0");
			((TextView) view.findViewById(R.id.pointTextView)).setText("0");
			((TextView) view.findViewById(R.id.vocherTextView)).setText("0");

		} else {

			// The logged-in branch makes the name, card and phone views visible again, because the
			// reset above hid them.
			ImageView loginUserHeader = (ImageView) view
					.findViewById(R.id.loginUserHeader);
			FinalBitmapUtil.FinalBitmapLoadingRoundCorner(activity,
					loginUserHeader, user.getHead());

			final TextView nickName = ((TextView) view
					.findViewById(R.id.nickName));
			nickName.setVisibility(View.VISIBLE);
			nickName.setText(user.getNickName());

			final TextView memberCardName = ((TextView) view
					.findViewById(R.id.memberCardName));
			memberCardName.setVisibility(View.VISIBLE);
			memberCardName.setText(user.getMemberCardName());

			final TextView phoneText = ((TextView) view
					.findViewById(R.id.phone));
			phoneText.setVisibility(View.VISIBLE);
			phoneText.setText(user.getPhone());

			TextView moneyTextView = (TextView) view
					.findViewById(R.id.moneyTextView);
			// Removes a ".00" suffix so whole amounts read as integers: a money value printing as
			// "12.00" shows "12", while "12.50" is left unchanged.
			moneyTextView.setText(user.getMoney().toString().replace(".00", ""));

			((TextView) view.findViewById(R.id.haveBalanceCount)).setText(user
					.getHaveBalanceCount() + "份");

			TextView pointTextView = (TextView) view
					.findViewById(R.id.pointTextView);
			pointTextView.setText(user.getPoint() + "");

			TextView vocherTextView = (TextView) view
					.findViewById(R.id.vocherTextView);
			vocherTextView.setText(user.getVoucherCount() + "");

			// The gift row appears only when the fetched count is positive, but its label shows
			// the usable count. For example, 3 fetched with 1 usable shows the row with "1张".
			if (user.getFetchDummyCardCount() > 0) {

				activity.findViewById(R.id.giftList).setVisibility(View.VISIBLE);
				((TextView) activity.findViewById(R.id.giftTextView))
						.setText(user.getFetchDummyCardCanUserCount() + "张");

				activity.findViewById(R.id.giftListLine).setVisibility(
						View.VISIBLE);
			}
		}

		// This handler and most below share one pattern: with no user at the last resume they open
		// login, otherwise they start the target screen.
		view.findViewById(R.id.meInfo).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						if (user == null)
							Login();
						else {
							Intent mainIntent = new Intent(activity,
									CenterMeInfoActivity.class);
							activity.startActivity(mainIntent);
						}
					}
				});

		view.findViewById(R.id.sign).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (user == null)
					Login();
				else {
					Intent mainIntent = new Intent(activity, WebActivity.class);
					mainIntent.putExtra("title", "");
					mainIntent.putExtra("url",
							"https://weixin.shop.example/signIndex/");
					activity.startActivity(mainIntent);
				}
			}
		});
		
		
		view.findViewById(R.id.planList).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (user == null)
					Login();
				else {
					Intent mainIntent = new Intent(activity, WebActivity.class);
					mainIntent.putExtra("title", "");
					mainIntent.putExtra("url",
							"https://weixin.shop.example/reservationIndex/");
					activity.startActivity(mainIntent);
				}
			}
		});
		
		view.findViewById(R.id.healthy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (user == null)
					Login();
				else {
					Intent mainIntent = new Intent(activity, WebActivity.class);
					mainIntent.putExtra("title", "");
					mainIntent.putExtra("url",
							"https://weixin.shop.example/healthydata/");
					activity.startActivity(mainIntent);
				}
			}
		});
		
		

		view.findViewById(R.id.mindCard).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (user == null)
					Login();
				else {
					Intent mainIntent = new Intent(activity, MindCardActivity.class);
					activity.startActivity(mainIntent);
				}
			}
		});

		view.findViewById(R.id.find).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (user == null)
					Login();
				else {
					Intent mainIntent = new Intent(activity, WebActivity.class);
					mainIntent.putExtra("title", "");
					mainIntent.putExtra("url",
							"https://api.shop.example/subjectIndex/");
					activity.startActivity(mainIntent);
				}
			}
		});

		view.findViewById(R.id.moneyList).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (user == null)
							Login();
						else {
							Intent mainIntent = new Intent(activity,
									WebActivity.class);
							mainIntent.putExtra("title", "");
							mainIntent
									.putExtra("url",
											"https://weixin.shop.example/center/centerMoneyIndex/");
							activity.startActivity(mainIntent);
						}
					}
				});

		view.findViewById(R.id.pointList).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (user == null)
							Login();
						else {
							Intent mainIntent = new Intent(activity,
									WebActivity.class);
							mainIntent.putExtra("title", "");
							mainIntent
									.putExtra("url",
											"https://weixin.shop.example/center/centerPointIndex/");
							activity.startActivity(mainIntent);
						}
					}
				});

		view.findViewById(R.id.vitcherList).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (user == null)
							Login();
						else {
							Intent mainIntent = new Intent(activity,
									WebActivity.class);
							mainIntent.putExtra("title", "");
							mainIntent
									.putExtra("url",
											"https://weixin.shop.example/center/voucherCommonIndex/");
							activity.startActivity(mainIntent);
						}
					}
				});

		view.findViewById(R.id.invitation).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (user == null)
							Login();
						else {
							Intent mainIntent = new Intent(activity,
									WebActivity.class);
							mainIntent.putExtra("title", "");
							mainIntent
									.putExtra("url",
											"https://weixin.shop.example/center/centerInvitationIndex/");
							activity.startActivity(mainIntent);
						}
					}
				});

		view.findViewById(R.id.allOrders).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						if (user == null)
							Login();
						else {
							Intent mainIntent = new Intent(activity,
									OrderListActivity.class);
							activity.startActivity(mainIntent);
						}
					}
				});

		view.findViewById(R.id.mealBalance)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (user == null)
							Login();
						else {
							Intent mainIntent = new Intent(activity,
									WebActivity.class);
							mainIntent.putExtra("title", "");
							mainIntent
									.putExtra("url",
											"https://weixin.shop.example/mealBalanceIndex/");
							activity.startActivity(mainIntent);
						}
					}
				});

		view.findViewById(R.id.print).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (user == null)
					Login();
				else {
					Intent mainIntent = new Intent(activity,
							InvoiceDrawBillOrdersListActivity.class);
					activity.startActivity(mainIntent);
				}
			}
		});

		view.findViewById(R.id.addressList).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (user == null)
							Login();
						else {
							Intent mainIntent = new Intent(activity,
									AddressListActivity.class);
							// Opens the address list with haveAddressLib set to false.
							mainIntent.putExtra("haveAddressLib", false);
							activity.startActivity(mainIntent);
						}
					}
				});

		// The group-buy page is one of the few rows that open without a login check.
		view.findViewById(R.id.groupBuy).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent mainIntent = new Intent(activity,
								WebActivity.class);
						mainIntent.putExtra("title", "");
						mainIntent.putExtra("url",
								"https://api.shop.example/groupBuy/");
						activity.startActivity(mainIntent);
					}
				});

		view.findViewById(R.id.nembershipCard).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (user == null)
							Login();
						else {
							Intent mainIntent = new Intent(activity,
									WebActivity.class);
							mainIntent.putExtra("title", "");
							mainIntent.putExtra("url",
									"https://weixin.shop.example/center/memberCard/");
							activity.startActivity(mainIntent);
						}
					}
				});

		view.findViewById(R.id.yealCard)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						if (user == null)
							Login();
						else {
							Intent mainIntent = new Intent(activity,
									WebActivity.class);
							mainIntent.putExtra("title", "");
							mainIntent
									.putExtra("url",
											"https://weixin.shop.example/center/yearCard/");
							activity.startActivity(mainIntent);
						}
					}
				});

		view.findViewById(R.id.giftList).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						if (user == null)
							Login();
						else {
							Intent mainIntent = new Intent(activity,
									DummyCardListActivity.class);
							activity.startActivity(mainIntent);
						}
					}
				});

		// Customer-service chat opens for both logged-in and logged-out users; only the identity
		// passed to Unicorn differs.
		view.findViewById(R.id.onlineMessageList).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						if (user != null) {

							YSFUserInfo userInfo = new YSFUserInfo();

							// The id is turned into a string by concatenation. JSONObject.quote
							// adds the surrounding quotes and escapes the combined name, which is
							// why its %s has no quotes in the pattern. For example, nickname Tom
							// with card Gold becomes "Tom(Gold)". The phone and avatar values are
							// placed inside literal quotes as they are.
							userInfo.userId = user.getId() + "";
							userInfo.data = String
									.format("[{\"key\":\"real_name\", \"value\":%s},{\"key\":\"mobile_phone\", \"value\":\"%s\"},{\"key\":\"avatar\", \"value\":\"%s\"}]",
											JSONObject.quote(user.getNickName() + "(" + user.getMemberCardName() + ")"),
											user.getPhone(), user.getHead());
							Unicorn.setUserInfo(userInfo);

						} else
							Unicorn.setUserInfo(null);

						String title = "在线客服";// 聊天窗口的标题

						// The consult source names where the chat was opened from and is passed to
						// the service screen with the window title above.
						ConsultSource source = new ConsultSource(
								"http://back.shop.example", "Acme美食", "Acme美食");
						Unicorn.openServiceActivity(activity, title, source);
					}
				});

		view.findViewById(R.id.servicePhone).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// When the permission is already granted, the call is placed with no
						// prompt.
						int callPhonePermission = ContextCompat
								.checkSelfPermission(activity,
										Manifest.permission.CALL_PHONE);
						// When the permission is missing, the call is not placed here; it happens
						// only if the user grants it and onRequestPermissionsResult receives this
						// request code.
						if (callPhonePermission !=PackageManager.PERMISSION_GRANTED)
						{
							// The fragment's own requestPermissions is used so the result is
							// delivered to this fragment's onRequestPermissionsResult rather than
							// only to the host activity.
							MeFragmentActivity.this
							.requestPermissions(
									new String[] { Manifest.permission.CALL_PHONE },
									MY_PERMISSIONS_REQUEST_CALL_PHONE);
						} else {
							callPhone();
						}
					}
				});

		view.findViewById(R.id.exit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				UserExit();
			}
		});
	}

	/**
	 * ACTION_CALL dials straight away without showing the dialer, which is why CALL_PHONE must
	 * already be granted before this is reached.
	 */
	private void callPhone() {
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + "4000000000"));
		startActivity(intent);
	}

	/**
	 * Handles only this page's request code and passes every other code to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {

			// An empty grant array, as Android returns when the request is interrupted, and a
			// denial both end here without calling.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callPhone();
			}

		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * super runs first so the fragment is fully resumed before the page is rebuilt and its
	 * handlers are rebound; RefreshNav follows so the nav bar reflects the same user.
	 */
	@Override
	public void onResume() {
		super.onResume();

		viewResumt();

		// Starts the timing for this page; the name must match the onPageEnd call in onPause so
		// the analytics visits pair up.
		MobclickAgent.onPageStart("meIndex"); //统计页面
		RefreshNav();
	}

	/**
	 * Closes the analytics page opened in onResume; every pause ends exactly one started page.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("meIndex");
	}
}
