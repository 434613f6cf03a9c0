/*
 * Confirms a booking. It reads the activity and the exist flag passed by CourseSubmitActivity,
 * shows the activity name, and picks one of two confirmation texts. Its buttons either return to
 * MainActivity or open the activity list.
 */
package com.evtelin.yotaapp.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.MainActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.center.activitycourse.ActivityCourseListActivity;
import com.evtelin.yotaapp.bean.Activity;

/**
 * 活动报名
 */
public class CourseSubmitResultActivity extends BaseActivity {
    private Activity activityCourse;
    boolean exist;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_submit_result);
        setBackShow(true);
        setTitle("活动预约");

        // Must be present in the intent, because its name is read straight away.
        activityCourse = (Activity) getIntent().getSerializableExtra("activityCourse");
        exist = getIntent().getBooleanExtra("exist", false);

        ((TextView) findViewById(R.id.activityCourseName)).setText(activityCourse.getName());

        String result;
        // When the server reported an existing booking, the text also asks the user not to apply
        // twice.
        if (exist) {
            result = "您的预约我们已经收到。请不要重复申请。如有变动会与您联系。请关注预约状态。";
        } else {
            result = "您的预约我们已经收到。如有变动会与您联系。请关注预约状态。";
        }
        ((TextView) findViewById(R.id.result)).setText(result);
    }

    public void jumpIndexClick(View view) {
        Intent mainIntent = new Intent(activity, MainActivity.class);
         // CLEAR_TOP removes the screens above an existing MainActivity in the task, and finish()
         // also closes this one.
         mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(mainIntent);
        activity.finish();

    }

    public void jumpActivityListClick(View view) {
        Intent mainIntent = new Intent(activity, ActivityCourseListActivity.class);

        // This screen stays on the back stack underneath the list.
        activity.startActivity(mainIntent);
    }
}
