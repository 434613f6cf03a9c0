/*
 * Hosts the app's bottom-tab screen: one content area where five fragments are created on first
 * use and then hidden or shown, never replaced, so each keeps its state. The static indexClass
 * remembers which page was last shown. onCreate and onNewIntent read it to reopen that page, and
 * every click method writes it before FootIconProcess recolours the tab bar from it. Startup also
 * asks for runtime permissions and starts the Getui push service. A url extra from the launching
 * intent is held in link until onResume opens it in WebActivity.
 */
package com.evtelin.yotaapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.fragment.AboutFragmentActivity;
import com.evtelin.yotaapp.fragment.FindFragmentActivity;
import com.evtelin.yotaapp.fragment.MeFragmentActivity;
import com.evtelin.yotaapp.fragment.ProductsCategoryFragmentActivity;
import com.evtelin.yotaapp.fragment.YOTAIndexFragmentActivity;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

    /**
     * Each fragment field stays null until its page is first opened; hideFragments skips the null
     * ones.
     */
    private YOTAIndexFragmentActivity yotaIndexFragment = null;
    private ProductsCategoryFragmentActivity productsCategoryFragment = null;
    private FindFragmentActivity findFragmentActivity = null;
    private MeFragmentActivity meFragment = null;
    private AboutFragmentActivity aboutFragment = null;
    /**
     * Static, so the selected page survives this activity being recreated while the process lives;
     * it starts on the index page. It is tested with isAssignableFrom, which is true when
     * indexClass is the given class or one of its supertypes.
     */
    public static Class indexClass = YOTAIndexFragmentActivity.class;
    private Activity activity;

    /**
     * Web address from the intent's url extra, kept until onResume opens it once and clears it.
     */
    private String link;

    // 定义权限常量
    private static final int REQUEST_PERMISSION = 0;

    /**
     * Asks for storage and phone-state access under REQUEST_PERMISSION; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_PERMISSION is handled here; the location request made in onCreate uses code
        // 1 and falls to the default branch.
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // 如果请求被取消，则结果数组为空
                if (grantResults.length == 2 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Push starts whether or not both permissions were granted, so the service is
                    // initialized once this request returns, whatever the user chose.
                    PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
                } else {
                    PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;

        // Runtime permissions exist only from Android 6.0 (API 23). Only the ones still missing
        // are requested, and nothing is asked when the list is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionsList = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(android.Manifest.permission.READ_PHONE_STATE);
            }
            if (permissionsList.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), 1);
            }
        }

        // Both flags start false, and only an answer of PERMISSION_GRANTED for this package name
        // sets them true.
        boolean grantedWriteExternal = false;
        boolean grantedPhoneState = false;

        PackageManager pkgManager = this.getPackageManager();
        if (pkgManager.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            grantedWriteExternal = true;
        }

        if (pkgManager.checkPermission(android.Manifest.permission.READ_PHONE_STATE, this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            grantedPhoneState = true;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !grantedWriteExternal || !grantedPhoneState) {
            this.requestPermission();
        } else {
            // Push is initialized here directly when no request is made; otherwise
            // onRequestPermissionsResult does it.
            PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        }

        // Registers the class that receives push payloads; this runs on every onCreate, whatever
        // the permission outcome.
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);
        FinalBitmapUtil.FinalBitmapCreate(activity);
        // Stored instead of opened at once; onResume, which runs after onCreate, starts
        // WebActivity with it.
        link = this.getIntent().getStringExtra("url");
        // Reopens the page named by indexClass. Each click method sets indexClass to its own
        // class, so the checks that follow still test the page just opened, and only one page
        // opens.
        if (indexClass != null && indexClass.isAssignableFrom(ProductsCategoryFragmentActivity.class) == true) productClick(null);
        if (indexClass != null && indexClass.isAssignableFrom(YOTAIndexFragmentActivity.class) == true) indexClick(null);
        if (indexClass != null && indexClass.isAssignableFrom(MeFragmentActivity.class) == true) meClick(null);
        if (indexClass != null && indexClass.isAssignableFrom(FindFragmentActivity.class) == true) findTabClick(null);
        if (indexClass != null && indexClass.isAssignableFrom(AboutFragmentActivity.class) == true) aboutClick(null);
    }


    /**
     * Redraws the tab bar. Every tab is first reset to its plain icon and grey text, then the one
     * matching indexClass gets its selected icon and colour. With the About page selected, no tab
     * matches, so all four stay plain.
     */
    private void FootIconProcess() {
        ImageButton productTab = (ImageButton) findViewById(R.id.productTab);
        ImageButton indexTab = (ImageButton) findViewById(R.id.indexTab);
        ImageButton findTab = (ImageButton) findViewById(R.id.findTab);
        ImageButton meTab = (ImageButton) findViewById(R.id.meTab);

        productTab.setImageResource(R.drawable.icondriner);
        indexTab.setImageResource(R.drawable.iconindex);
        findTab.setImageResource(R.drawable.healthy);
        meTab.setImageResource(R.drawable.iconme);

        TextView productText = (TextView) findViewById(R.id.productText);
        TextView indexText = (TextView) findViewById(R.id.indexText);
        TextView findText = (TextView) findViewById(R.id.findText);
        TextView meText = (TextView) findViewById(R.id.meText);

        productText.setTextColor(Color.parseColor("#666666"));
        indexText.setTextColor(Color.parseColor("#666666"));
        findText.setTextColor(Color.parseColor("#666666"));
        meText.setTextColor(Color.parseColor("#666666"));

        if(indexClass != null && indexClass.isAssignableFrom(ProductsCategoryFragmentActivity.class) == true) {
            productTab.setImageResource(R.drawable.icondrinered);
            productText.setTextColor(Color.parseColor("#00bc9b"));
        }
        if(indexClass != null && indexClass.isAssignableFrom(YOTAIndexFragmentActivity.class) == true) {
            indexTab.setImageResource(R.drawable.iconindexed);
            indexText.setTextColor(Color.parseColor("#00bc9b"));
        }
        if(indexClass != null && indexClass.isAssignableFrom(FindFragmentActivity.class) == true) {
            findTab.setImageResource(R.drawable.healthyed);
            findText.setTextColor(Color.parseColor("#00bc9b"));
        }
        if(indexClass != null && indexClass.isAssignableFrom(MeFragmentActivity.class) == true) {
            meTab.setImageResource(R.drawable.iconmeed);
            meText.setTextColor(Color.parseColor("#00bc9b"));
        }
    }

    /**
     * Adds a hide for every fragment already created to the caller's transaction. The caller then
     * adds or shows exactly one fragment, so only that page is visible after the commit.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (yotaIndexFragment != null) {
            transaction.hide(yotaIndexFragment);
        }
        if (productsCategoryFragment != null) {
            transaction.hide(productsCategoryFragment);
        }
        if (findFragmentActivity != null) {
            transaction.hide(findFragmentActivity);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
        if (aboutFragment != null) {
            transaction.hide(aboutFragment);
        }
    }

    /**
     * Follows the same steps as the other page methods: hide all, then add on first use or show
     * afterwards, commit, record the class in indexClass and recolour the bar. The view is not
     * read, so onCreate and onNewIntent can pass null.
     */
    public void productClick(View view) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        if (productsCategoryFragment == null) {
            productsCategoryFragment = new ProductsCategoryFragmentActivity();
            transaction.add(R.id.content, productsCategoryFragment);
        } else {
            transaction.show(productsCategoryFragment);
        }
        // commitAllowingStateLoss does not throw when called after the activity state was saved,
        // as can happen from onNewIntent. The change may then be lost if the activity is later
        // restored.
        transaction.commitAllowingStateLoss();
        // getClass on the instance gives the fragment's runtime class, which the isAssignableFrom
        // checks then compare against.
        indexClass = productsCategoryFragment.getClass();
        this.FootIconProcess();
    }

    public void findTabClick(View view) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        if (findFragmentActivity == null) {
            findFragmentActivity = new FindFragmentActivity();
            transaction.add(R.id.content, findFragmentActivity);
        } else {
            transaction.show(findFragmentActivity);
        }
        transaction.commitAllowingStateLoss();
        indexClass = findFragmentActivity.getClass();
        this.FootIconProcess();
    }

    public void meClick(View view) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        if (meFragment == null) {
            meFragment = new MeFragmentActivity();
            transaction.add(R.id.content, meFragment);
        } else {
            transaction.show(meFragment);
        }
        transaction.commitAllowingStateLoss();
        indexClass = meFragment.getClass();
        this.FootIconProcess();
    }

    // IndexActivity 的“关于”按钮要的页面，不是底部标签
    public void aboutClick(View view) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        if (aboutFragment == null) {
            aboutFragment = new AboutFragmentActivity();
            transaction.add(R.id.content, aboutFragment);
        } else {
            transaction.show(aboutFragment);
        }
        transaction.commitAllowingStateLoss();
        // Recording the About page here means a relaunch or new intent returns to it rather than
        // to a tab.
        indexClass = aboutFragment.getClass();
        this.FootIconProcess();
    }

    public void indexClick(View view) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        if (yotaIndexFragment == null) {
            yotaIndexFragment = new YOTAIndexFragmentActivity();
            transaction.add(R.id.content, yotaIndexFragment);
        } else {
            transaction.show(yotaIndexFragment);
        }
        transaction.commitAllowingStateLoss();
        indexClass = yotaIndexFragment.getClass();
        this.FootIconProcess();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        link = intent.getStringExtra("url");
        // Re-shows the current page so it is visible again. The order of checks differs from
        // onCreate, but only the page just recorded in indexClass matches.
        if (indexClass != null && indexClass.isAssignableFrom(ProductsCategoryFragmentActivity.class) == true) productClick(null);
        if (indexClass != null && indexClass.isAssignableFrom(YOTAIndexFragmentActivity.class) == true) indexClick(null);
        if (indexClass != null && indexClass.isAssignableFrom(FindFragmentActivity.class) == true) findTabClick(null);
        if (indexClass != null && indexClass.isAssignableFrom(MeFragmentActivity.class) == true) meClick(null);
        if (indexClass != null && indexClass.isAssignableFrom(AboutFragmentActivity.class) == true) aboutClick(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result reaches the find fragment only once it exists; before that page is opened,
        // nothing past super receives it here.
        super.onActivityResult(requestCode, resultCode, data);
        // 网页标签页选择地址时由本页启动选择页，结果交给健康管理标签页
        if (findFragmentActivity != null) findFragmentActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are paired, so analytics time covers only the span
        // this activity is in front.
        MobclickAgent.onResume(this);
        // Links of five characters or fewer are ignored, so an empty url extra opens nothing.
        if (link != null && link.length() > 5) {
            Intent mainIntent = new Intent(activity, WebActivity.class);
            mainIntent.putExtra("title", "");
            mainIntent.putExtra("url", link);
            activity.startActivity(mainIntent);
        }
        // Cleared in every case, so returning to this screen does not open the same page again;
        // onNewIntent sets it anew.
        link = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
