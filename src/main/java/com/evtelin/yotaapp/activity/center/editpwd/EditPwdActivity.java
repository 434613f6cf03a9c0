/*
 * Lets the user change their password. The click handler checks the three input fields in a fixed
 * order and stops at the first empty field, or at a mismatch between the new password and its
 * confirmation. Only then does it post the old and new password under the editPwd command through
 * AppUtil.postRequest. onResume and onPause bracket the screen for Umeng page statistics.
 */
package com.evtelin.yotaapp.activity.center.editpwd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class EditPwdActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pwd);
		setBackShow(true);
		setTitle("修改密码");
	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	public void editPwdClick(View v){
		EditText oldPwd=(EditText) findViewById(R.id.oldPwd);
		EditText newPwd=(EditText) findViewById(R.id.newPwd);
		EditText comfirmPwd=(EditText) findViewById(R.id.comfirmPwd);
		if(oldPwd.getText().toString().length()==0){
			Toast.makeText(this, "请输入当前密码", Toast.LENGTH_LONG).show();
		}else if(newPwd.getText().toString().length()==0){
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
		}else if(comfirmPwd.getText().toString().length()==0){
			Toast.makeText(this, "请输入确认新密码", Toast.LENGTH_LONG).show();
		}else if(!newPwd.getText().toString().equals(comfirmPwd.getText().toString())){
			Toast.makeText(this, "新密码与确认新密码不一致", Toast.LENGTH_LONG).show();
		}else{
			Map<String,Object> param=new HashMap<String, Object>();
			param.put("oldPwd", oldPwd.getText().toString());
			param.put("newPwd", newPwd.getText().toString());
			AppUtil.postRequest(AppUtil.cmd.editPwd.name(),param, activity, new Handler(){
				// msg is never read, so any message delivered to this handler produces the success
				// toast.
				public void handleMessage(Message msg) {
					try {
						Toast.makeText(activity, "修改密码成功", Toast.LENGTH_LONG).show();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			});
		}
		
	}
	
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onPageStart and onPageEnd use the same page name so the two calls pair up.
        MobclickAgent.onPageStart("editPwd"); //统计页面
    }
     
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("editPwd"); 
    }
}
