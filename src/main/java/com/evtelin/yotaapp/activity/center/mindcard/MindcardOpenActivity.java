/*
 * Opens one gift-card order: the order arrives from the owned list as the serializable
 * "mindCardOrders" extra, and its name and picture are shown. Pressing open posts the order id to
 * mindCardOrdersOpen and hides the button at once; when a response arrives, a toast appears and
 * the prompt text changes.
 */
package com.evtelin.yotaapp.activity.center.mindcard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.MindCardOrders;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.HashMap;
import java.util.Map;

public class MindcardOpenActivity extends BaseActivity {

	/**
	 * Read from the intent in onCreate, and then dereferenced for the name, the image and the
	 * request id.
	 */
	private MindCardOrders mindCardOrders;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_mincard_open);
    	setBackShow(true);
        setTitle("开卡");
        mindCardOrders = (MindCardOrders)getIntent().getSerializableExtra("mindCardOrders");
        
        activity.findViewById(R.id.open).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
				// The request sends only the order id, as a string.
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("id", mindCardOrders.getId()+"");
				AppUtil.postRequest(AppUtil.cmd.mindCardOrdersOpen.name(), param, activity,
						new Handler(){
							// The handler does not read msg.obj; any response it receives shows
							// the same success text.
							public void handleMessage(Message msg){
								Toast.makeText(activity, "开卡成功",
										Toast.LENGTH_LONG).show();
								activity.findViewById(R.id.open).setVisibility(View.GONE);
								((TextView)activity.findViewById(R.id.promptLable)).setText("心意卡已存入您的余额中。");
							}
						});
        		// Hides the button right after posting, so it cannot be pressed again while the
        		// request is pending.
        		activity.findViewById(R.id.open).setVisibility(View.GONE);
        	}
        });
        
        ((TextView)activity.findViewById(R.id.name)).setText(mindCardOrders.getMindCardName());
        
        initView();
	}
	
	/**
	 * Sizes the picture to the 500x300 area of a 750-wide design: on a 1080-pixel screen that is
	 * 720x432.
	 */
	private void initView() {
 		
 		DisplayMetrics dm = new DisplayMetrics();    
 		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
 		int heightImage =(int)(dm.widthPixels*300.0/750.0);  
 		int widthImage =(int)(dm.widthPixels*500/750);
 		
 		ImageView imageView = (ImageView)activity.findViewById(R.id.imageView);
 		FinalBitmapUtil finalBitmap= FinalBitmapUtil.FinalBitmapCreate(activity);
		finalBitmap.display(imageView, mindCardOrders.getMindCardPic());
 		android.view.ViewGroup.LayoutParams para2;
 		para2 = imageView.getLayoutParams();
 		
 		para2.width = widthImage;
 		para2.height = heightImage;
 		
 		imageView.setLayoutParams(para2);	
 	}
	
    //应用退到后台时执行
 	@Override
 	public void onPause(){
 		super.onPause();
 	}
 	
 	//应用跳转回来时执行
 	@Override 
 	public void onResume(){
 		super.onResume();
 	}
}
