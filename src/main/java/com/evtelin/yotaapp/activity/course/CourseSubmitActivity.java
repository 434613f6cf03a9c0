/*
 * Books places for an activity. onCreate reads the activity id from the intent, and request()
 * loads the activity details into activityCourse and shows its name and price. The user picks a
 * count with the minus and add buttons, which keep the numbers text at 1 or more and update the
 * button images. submitClick then validates name and phone and posts the booking. The booking
 * response opens CourseSubmitResultActivity with the loaded activity and whether the server
 * reported an existing booking.
 */
package com.evtelin.yotaapp.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.Activity;
import com.evtelin.yotaapp.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名
 */
public class CourseSubmitActivity extends BaseActivity {
    /**
     * Null until the details response arrives; submitClick does nothing while it is null.
     */
    private Activity activityCourse;
    private Long id;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_submit);
        setBackShow(true);
        setTitle("活动预约");

        // Falls back to -1 when the intent has no "id" extra, and that value is still sent.
        id = getIntent().getLongExtra("id", -1);


        request();
    }

    private void request() {
        Map<String, Object> param = new HashMap();
        param.put("id", id);

        AppUtil.postRequest(AppUtil.cmd.activity.name(), param, activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    activityCourse = Activity.jsonTransform(jsonObject.getJSONObject("body").optJSONObject("activity"));

                    ((TextView) activity.findViewById(R.id.activityCourseName)).setText(activityCourse.getName());
                    TextView price = (TextView) activity.findViewById(R.id.activityPrice);
                    // A null or zero price shows the free label; any other price shows the amount
                    // with a yen sign. For example, a price of 25.50 becomes "25.50￥".
                    price.setText(activityCourse.getPrice() == null || activityCourse.getPrice().signum() == 0 ? "免费" : activityCourse.getPrice() + "￥");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    public void minusClick(View view) {
        final TextView numbers = (TextView) findViewById(R.id.numbers);
        // At "1" nothing is subtracted, so the count never drops below 1; the images are refreshed
        // either way.
        if (numbers.getText().toString().trim().equalsIgnoreCase("1")) {
            processNumbersImageView();
        } else {
            // Parses the displayed text, so numbers must always hold a plain integer.
            numbers.setText((Long.parseLong(numbers.getText().toString()) - 1) + "");
            processNumbersImageView();
        }


    }

    /**
     * The add image is always enabled. The minus image is dimmed only at a count of 1, matching
     * the lower bound in minusClick.
     */
    private void processNumbersImageView() {
        final ImageView addImageView = (ImageView) activity.findViewById(R.id.addImageView);
        final ImageView minusImageView = (ImageView) activity.findViewById(R.id.minusImageView);
        final TextView numbers = (TextView) findViewById(R.id.numbers);

        if (numbers.getText().toString().trim().equalsIgnoreCase("1")) {
            addImageView.setImageResource(R.drawable.add_on);
            minusImageView.setImageResource(R.drawable.minus_off);
        } else {
            addImageView.setImageResource(R.drawable.add_on);
            minusImageView.setImageResource(R.drawable.minus_on);
        }
    }

    public void addClick(View view) {
        final TextView numbers = (TextView) findViewById(R.id.numbers);
        // No upper bound is applied; for example, 5 becomes 6.
        numbers.setText((Long.parseLong(numbers.getText().toString()) + 1) + "");

        processNumbersImageView();
    }

    public void submitClick(View view) {
        final TextView userName = (TextView) findViewById(R.id.userName);
        final TextView phone = (TextView) findViewById(R.id.phone);
        final TextView numbers = (TextView) findViewById(R.id.numbers);

        if (userName.getText().toString().length() == 0) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
        } else if (phone.getText().toString().length() != 11) {
            Toast.makeText(this, "输入手机号为空或手机号不正确", Toast.LENGTH_LONG).show();
        } else if (activityCourse != null) {// 活动详情回来之前不能预约


            Map<String, Object> param = new HashMap();
            // Sends the loaded activity's id as a string, not the value read from the intent.
            param.put("id", activityCourse.getId() + "");
            param.put("tel", phone.getText().toString());
            param.put("userName", userName.getText().toString());
            param.put("numbers", numbers.getText().toString());

            AppUtil.postRequest(AppUtil.cmd.activitySubmit.name(), param, activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // optInt gives 0 when "exist" is absent, which becomes false below.
                        int exist = jsonObject.getJSONObject("body").optInt("exist");
                        Intent mainIntent = new Intent(activity, CourseSubmitResultActivity.class);
                        // Passed as a Serializable extra; the result screen reads it back with
                        // getSerializableExtra.
                        mainIntent.putExtra("activityCourse", activityCourse);
                        mainIntent.putExtra("exist", exist != 0);
                         activity.startActivity(mainIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

        }

    }
}
