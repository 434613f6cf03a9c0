/*
 * Runs a customer-service chat screen that polls the message list every 10 seconds while the
 * screen is in front, and sends text or picture messages. A Timer posts to handler, which calls
 * request(). request replaces onlineMessageGroupList, rebuilds listData with one placeholder per
 * message and refreshes the adapter. getView flattens the groups into one sequence and puts
 * system-style messages on the left and all others on the right. Pictures come from the gallery or
 * the camera through an ActionSheet, are scaled to at most 750 px wide and are sent as base64.
 * Tapping a picture shows it in a fullscreen overlay.
 */
package com.evtelin.yotaapp.activity.center.onlinemessage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.actionsheet.ActionSheet;
import com.evtelin.yotaapp.bean.OnlineMessage;
import com.evtelin.yotaapp.bean.OnlineMessageGroup;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMessageListActivity extends BaseActivity implements ActionSheet.ActionSheetListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_message_list);
		
		contentEditText = (EditText) activity.findViewById(R.id.contentEditText);
		send = (ImageButton) activity.findViewById(R.id.send);
		// The Timer fires on its own thread, so its task only sends a message here; this Handler
		// was created in onCreate and runs request() on the main thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				request();
				super.handleMessage(msg);
			}
		};
		contentEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button is enabled only while the input holds at least one character.
				if (s.length() > 0) { send.setEnabled(true); } else { send.setEnabled(false); };
			}
			public void afterTextChanged(Editable s) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		});
		setBackShow(true);
		setTitle("在线客服");
		initView();
		// Text is posted under the key "content"; on the reply the input is cleared and the list
		// is fetched again at once instead of waiting for the next poll.
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("content", contentEditText.getText().toString());
			AppUtil.postRequest(AppUtil.cmd.onlineMessageSubmit.name(), param, activity, new Handler() { public void handleMessage(Message msg) { 
				try {
					contentEditText.setText("");
					request();
				}catch (Exception e) { e.printStackTrace(); } }});
		} });
	}
	
	EditText contentEditText = null;
	
	ImageButton send = null;
	
	/**
	 * Fits the image into a box maxWidth wide, whose height is maxWidth scaled by the screen's
	 * height/width ratio, keeping the aspect ratio and never enlarging it. A zero width or height
	 * yields {0, 0}. Example: maxWidth 300 on a 1080x1920 screen gives maxHeight ≈ 533. For a
	 * 600x400 image, 600/300 = 2 > 400/533 ≈ 0.75, so width is clamped to 300 and height becomes
	 * 400*300/600 = 200, returning {300, 200}. A 100x50 image stays 100x50. The results are
	 * truncated to int.
	 */
	private int[] imageViewWidthAndHeight(OnlineMessage onlineMessage, float maxWidth) {
		int[] wh;
		if (onlineMessage.getImage_width() == 0 || onlineMessage.getImage_height() == 0) {
			wh = new int[2];
		}else {
			DisplayMetrics metric = new DisplayMetrics();
			float maxHeight;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			maxHeight = (float) (maxWidth * (metric.heightPixels * 1.0 / metric.widthPixels));
			float width = onlineMessage.getImage_width();
			float height = onlineMessage.getImage_height();
			System.err.println("maxWidth=" + maxWidth + " maxHeight=" + maxHeight + " width/maxWidth > height/maxHeight =" + (width/maxWidth > height/maxHeight));
			// Whichever side overflows its limit by the larger proportion decides the scale, so
			// the other side is guaranteed to fit too.
			if (width/maxWidth > height/maxHeight) {
				if (width > maxWidth) {
					width = maxWidth;
					height = onlineMessage.getImage_height()*width/onlineMessage.getImage_width();
				}else{
					height = onlineMessage.getImage_height()*width/onlineMessage.getImage_width();
				}
			}else{
				if (height > maxHeight) {
					height = maxHeight;
					width = onlineMessage.getImage_width()*height/onlineMessage.getImage_height();
				}else {
					width = onlineMessage.getImage_width()*height/onlineMessage.getImage_height();
				}
			}
			System.err.println("width=" + width + " height=" + height);
			wh = new int[] {(int)width, (int)height};
		}
		return wh;
	}
	
	/**
	 * Passing the full screen width makes maxHeight equal to the screen height, so the picture
	 * fits the whole display. The overlay is sized and filled with the image from the message
	 * content, then made visible before the window goes fullscreen.
	 */
	private void imageViewClickShow(OnlineMessage onlineMessage) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int[] wh = imageViewWidthAndHeight(onlineMessage, metric.widthPixels);
		ImageView img = (ImageView) findViewById(R.id.fullScreenImageView);
		ViewGroup.LayoutParams imgLayoutParams = img.getLayoutParams();
		imgLayoutParams.width = wh[0];
		imgLayoutParams.height = wh[1];
		img.setLayoutParams(imgLayoutParams);
		
		FinalBitmapUtil.FinalBitmapCreate(activity).display(img, onlineMessage.getContent());
		findViewById(R.id.fullScreenImageLayout).setVisibility(View.VISIBLE);
		full(true);
	}
	
	/**
	 * Both FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are set together and cleared together, so
	 * each call fully undoes the other state.
	 */
	private void full(boolean enable) {
		     if (enable) {
		         WindowManager.LayoutParams lp = getWindow().getAttributes();
		         lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		         getWindow().setAttributes(lp);
		         getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		         } else {
		        	 WindowManager.LayoutParams attr = getWindow().getAttributes();
		        	 attr.flags &= (~ WindowManager.LayoutParams.FLAG_FULLSCREEN);
		        	 getWindow().setAttributes(attr);
		        	 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		        	 }
		        	 }
	
	/**
	 * The window flags are restored first, and the overlay stays visible for another 200 ms before
	 * it is hidden.
	 */
	public void fullScreenImageViewHide(View view) { full(false);
		 new Handler().postDelayed(new Runnable() { public void run() {
			 activity.findViewById(R.id.fullScreenImageLayout).setVisibility(View.GONE); } }, 200); }

	private void initView() {
		
		listview = (ListView) findViewById(R.id.listView);

		adapter = new SimpleAdapter(activity, getData() , R.layout.activity_online_message_list_row , new String[] { } , new int[] {  } ) {
			public View getView(final int position, View convertView, ViewGroup parent) {
				// super.getView can hand back a recycled row, so every child's visibility and the
				// group time are reset below before this message's parts are shown.
				View view = super.getView(position, convertView, parent);
				// Maps the flat list position onto the message with that index across all groups.
				final OnlineMessage onlineMessage = findOnlineMessagePosition(position); 
				DisplayMetrics metric = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
				// The bubble image may take half of what remains after subtracting 140 dp and 20
				// dp from the screen width. For example, with a 1080 px screen and dip2px results
				// of 420 and 60, the limit is (1080 - 480) / 2 = 300 px. The size is computed for
				// text rows too but used only for pictures.
				int[] wh = imageViewWidthAndHeight(onlineMessage, (float) ((metric.widthPixels - AppUtil.dip2px(activity, 140.0f) - AppUtil.dip2px(activity, 20.0f))/2.0));
				
				TextView groupTime = (TextView) view.findViewById(R.id.groupTime);
				groupTime.setVisibility(View.GONE);
				final View leftLayout = view.findViewById(R.id.leftLayout);
				View rightLayout = view.findViewById(R.id.rightLayout);
				
				TextView leftContent = (TextView) view.findViewById(R.id.leftContent);
				ImageView leftImageView = (ImageView) view.findViewById(R.id.leftImageView);
				TextView rightContent = (TextView) view.findViewById(R.id.rightContent);
				ImageView rightImageView = (ImageView) view.findViewById(R.id.rightImageView);
				
				leftContent.setVisibility(View.GONE);
				leftImageView.setVisibility(View.GONE);
				rightContent.setVisibility(View.GONE);
				rightImageView.setVisibility(View.GONE);
				
				final ImageView leftHeader = (ImageView) view.findViewById(R.id.leftHeader);
				final ImageView rightHeader = (ImageView) view.findViewById(R.id.rightHeader);
				leftLayout.setVisibility(View.GONE);
				rightLayout.setVisibility(View.GONE);
				int style = onlineMessage.getStyle();
				// The style is compared with the enum ordinal, so only the system value goes left
				// and every other value goes right.
				if (style == OnlineMessage.styleEnum.system.ordinal()) {
					leftLayout.setVisibility(View.VISIBLE);
					// Any message style other than word is treated as an image, with its content
					// used as the image address.
					if (OnlineMessage.messageStyleEnum.word.ordinal() == onlineMessage.getMessageStyle()) {
						leftContent.setText(onlineMessage.getContent());
						leftContent.setVisibility(View.VISIBLE);
					}else {
						FinalBitmapUtil.FinalBitmapCreate(activity).display(leftImageView, onlineMessage.getContent());
						ViewGroup.LayoutParams layoutParams = leftImageView.getLayoutParams();
						layoutParams.width = wh[0];
						layoutParams.height= wh[1];
						leftImageView.setLayoutParams(layoutParams);
						leftImageView.setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) { 
							imageViewClickShow(onlineMessage);
						}});
						leftImageView.setVisibility(View.VISIBLE);
					}
					FinalBitmapUtil.FinalBitmapCreate(activity).display(leftHeader, onlineMessage.getHeader());
				}else {
					rightLayout.setVisibility(View.VISIBLE);
					if (OnlineMessage.messageStyleEnum.word.ordinal() == onlineMessage.getMessageStyle()) {
						rightContent.setText(onlineMessage.getContent());
						rightContent.setVisibility(View.VISIBLE);
					}else {
						FinalBitmapUtil.FinalBitmapCreate(activity).display(rightImageView, onlineMessage.getContent());
						ViewGroup.LayoutParams layoutParams = rightImageView.getLayoutParams();
						layoutParams.width = wh[0];
						layoutParams.height= wh[1];
						rightImageView.setLayoutParams(layoutParams);
						rightImageView.setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) { 
							imageViewClickShow(onlineMessage);
						}});
						rightImageView.setVisibility(View.VISIBLE);
					}
					FinalBitmapUtil.FinalBitmapCreate(activity).display(rightHeader, onlineMessage.getHeader());
				}
				if (onlineMessage.getGroupTime() != null) {
					groupTime.setVisibility(View.VISIBLE);
					groupTime.setText(onlineMessage.getGroupTime());
				}
				
				return view;
			}
		};
		listview.setAdapter(adapter);
		
	
		// Treats a change of more than 80 dp in the list's bottom edge as the soft keyboard
		// opening or closing. When the bottom moves up, a scroll listener is installed that hides
		// the keyboard once scrolling stops. When it moves down, that listener is removed. The
		// whole check is skipped while the fullscreen overlay is visible, so toggling the window
		// flags for it neither touches the keyboard handling nor scrolls the list.
		listview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() { 
			
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
					int oldTop, int oldRight, int oldBottom) {
				if (activity.findViewById(R.id.fullScreenImageLayout).getVisibility() != View.VISIBLE) {
					if (AppUtil.px2dip(activity, Math.abs(bottom - oldBottom)) > 80) {
						if (bottom > oldBottom) {
							listview.setOnScrollListener(null);
						}else{
							listview.setOnScrollListener(new AbsListView.OnScrollListener() {
								public void onScrollStateChanged(AbsListView v, int state) {
									if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
										System.err.println("hideSoftInputFromWindow");
										InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
										if(imm.isActive()){
								            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0); 
								            //隐藏软键盘
								        }
									}
								}

								@Override
								public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) { }
								
							});
						}
					}
					 // Any height change of more than 1 px scrolls to the last message 100 ms
					 // later, after the new layout has settled.
					 if (Math.abs(bottom - oldBottom) > 1) {
						 new Handler().postDelayed(new Runnable() {public void run() { listScrollEnd(); }}, 100);
					 }
				}
			}
		});
	}

	private void listScrollEnd() {
		// With no messages loaded, nothing is selected.
		if (getOnlineMessageCount() > 0) {
			System.err.println("listview.setSelection(getOnlineMessageCount())===");
			// The count is one past the last index (count - 1), which points the list at its end.
			listview.setSelection(getOnlineMessageCount());
		}
	}
	
	private void request() {
		Map<String, Object> param = new HashMap<String, Object>();
		AppUtil.postRequest(AppUtil.cmd.onlineMessageList.name(), param, activity, new Handler() { public void handleMessage(Message msg) { try {
			JSONObject jsonObject = new JSONObject((String)msg.obj);
			// The count is taken before the list is replaced, so a poll that brings no new
			// messages does not pull the user back to the bottom.
			int numbers = getOnlineMessageCount();
			JSONArray data = jsonObject.getJSONObject("body").optJSONArray("list");
			onlineMessageGroupList = OnlineMessageGroup.jsonTransform(data);
			getData();
			adapter.notifyDataSetChanged();
			if (getOnlineMessageCount() > 0 && numbers != getOnlineMessageCount()) {
				listview.setSelection(getOnlineMessageCount());
			}
		}catch (JSONException e) { e.printStackTrace(); }}});
	}
	
	/**
	 * Counts messages across every group; it is 0 until the first response arrives.
	 */
	private int getOnlineMessageCount() {
		int count = 0;
		if (onlineMessageGroupList != null) {
			for (OnlineMessageGroup onlineMessageGroup : onlineMessageGroupList) {
				for (OnlineMessage onlineMessage : onlineMessageGroup.getList()) {
					count ++;
				}
			}
		}
		return count;
	}
	
	/**
	 * The position is zero-based and count is one-based, hence position + 1. For groups of 2 and 3
	 * messages, position 3 is the second message of the second group. The method returns null past
	 * the end or before any data is loaded.
	 */
	private OnlineMessage findOnlineMessagePosition(int position) {
		int count = 0;
		if (onlineMessageGroupList != null) {
			for (OnlineMessageGroup onlineMessageGroup : onlineMessageGroupList) {
				for (OnlineMessage onlineMessage : onlineMessageGroup.getList()) {
					count ++;
					if (position + 1 == count) {
						return onlineMessage;
					}
				}
			}
		}
		return null;
	}
	
	List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();

	SimpleAdapter adapter;
	
	ListView listview;
	
	List<OnlineMessageGroup> onlineMessageGroupList = null;
	
	/**
	 * Adds one empty map per message, in the same group-then-message order that
	 * findOnlineMessagePosition walks, so the adapter's row count matches the lookup.
	 */
	protected List<Map<String, Object>> getData() {
		listData.clear();
		if (onlineMessageGroupList != null) {
			for (OnlineMessageGroup onlineMessageGroup : onlineMessageGroupList) {
				for (OnlineMessage onlineMessage : onlineMessageGroup.getList()) {
					Map<String, Object> map = new HashMap<String, Object>();
					listData.add(map);
				}
			}
		}
		return listData;
	}
	
	/**
	 * The Timer and its task are created in onResume and cancelled in onPause, so polling runs
	 * only while the screen is in front.
	 */
	Timer timer = null;
	TimerTask task = null;
	Handler handler = null;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("onlineMessageList");
		// Any existing timer is cancelled before a new one is made, so only one poller runs. The
		// first poll fires after 1 ms and then every 10 s.
		if (timer != null) { timer.cancel(); timer = null; }
		task = new TimerTask() { public void run() { Message message = new Message(); message.what = 1; handler.sendMessage(message); } }; 
		timer = new Timer(); timer.schedule(task, 1, 10000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A gallery result is handled whenever an Intent with data comes back.
		if (requestCode == PHOTO_REQUEST_PHOTO) { // 相册选择 
			if (data != null) {
				Uri uri = data.getData();
				imageSubmit(uri);
			}
		}else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) { // 照相机 
			if (hasSdcard()) {
				File tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				imageSubmit(Uri.fromFile(tempFile));
			} else { 
				Toast.makeText(activity, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show(); 
			}
		}
	}
	
	/**
	 * Decodes the picture and, if it is wider than 750 px, scales it to 750 px wide, keeping the
	 * ratio. For example, 3000x2000 becomes 750x500. The reply handler refreshes the list only for
	 * what == 1. Any failure, from decoding to posting, is printed and nothing is sent.
	 */
	private void imageSubmit(Uri uri) {
		try { 
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			if (bitmap.getWidth() > 750) {
				bitmap = Bitmap.createScaledBitmap(bitmap, 750, (int) (750.0f/bitmap.getWidth()*bitmap.getHeight()), true);
			}
			Handler handler = new Handler() { public void handleMessage(Message msg) {
				switch (msg.what) { 
					case 1 : request(); break; 
					default: break;
				}
			}};
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("base64", FinalBitmapUtil.bitmapToBase64(bitmap));
			AppUtil.postRequest(AppUtil.cmd.onlineMessageSubmit.name(), param, activity, handler);
		}catch (Exception e) { e.printStackTrace(); }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("onlineMessageList");
		// Cancelling here stops the 10-second polling while the screen is in the background;
		// onResume starts it again.
		if (timer != null) { timer.cancel();  timer = null; }
	}

	/**
	 * The sheet lists the gallery at index 0 and the camera at index 1, which onOtherButtonClick
	 * relies on.
	 */
	public void imageSelectOperate(View view) {
		this.setTheme(R.style.ActionSheetStyleIOS6);
		ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消")
				.setOtherButtonTitles("相册", "拍照")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (index == 0) { // 相册选择
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_REQUEST_PHOTO);
		}else if (index == 1) { // 拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储 
			if (hasSdcard()) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
			}
			startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		}
	}
	
	/**
	 * The same file name is used to direct the camera output and to read the photo back in
	 * onActivityResult.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";     
	/**
	 * These request codes tell onActivityResult which picker returned.
	 */
	public static final int PHOTO_REQUEST_CAMERA = 1; // 照相
	public static final int PHOTO_REQUEST_PHOTO = 2; // 相册
	
}
