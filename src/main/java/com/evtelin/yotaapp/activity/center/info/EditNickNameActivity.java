/*
 * Screen for editing the current user's nickname. onCreate fills the field from the locally stored
 * user, and the save handler posts the new text to the server through AppUtil.postRequest.
 * onResume and onPause report page start and end to the analytics agent under one page name.
 */
package com.evtelin.yotaapp.activity.center.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class EditNickNameActivity extends BaseActivity {
        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_edit_nickname);
        setBackShow(true);
        setTitle("编辑呢称");
        User user = AppUtil.CurrentUser(activity);
        EditText nickName = (EditText)findViewById(R.id.nickName);
        nickName.setText(user.getNickName());
    }

    /**
     * 保存点击事件处理方法
     */
    public void nickNameSaveClick(View view) {
        EditText nickName = (EditText) findViewById(R.id.nickName);
        // Empty input only shows a prompt and sends nothing; whitespace-only text has length above
        // zero and is posted.
        if(nickName.getText().toString().length() == 0) {
            Toast.makeText(this,"请输入昵称",Toast.LENGTH_LONG).show();
        } else {
            Map<String, Object> param = new HashMap<>();
            param.put("nickName", nickName.getText().toString());
            AppUtil.postRequest(AppUtil.cmd.editNickName.name(), param, activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // The success toast appears for any message the Handler receives, since
                        // msg is not inspected.
                        Toast.makeText(activity, "修改成功", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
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
        // 统计页面
        MobclickAgent.onPageStart("editNickName");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The page name matches the one started in onResume.
        MobclickAgent.onPageEnd("editNickName");
    }

}
