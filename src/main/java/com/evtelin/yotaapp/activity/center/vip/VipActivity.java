/*
 * Shows the member card of the signed-in user. onCreate sets up the title bar, adds a right-hand
 * button that opens a fixed comparison page in WebActivity, and then calls request(). The response
 * handler picks, from the returned card list, the card whose id equals the user's member card id
 * and stores it in memberCard. Only when a match is found does initView() set the card image and
 * load the card's description page into the WebView. onResume and onPause report the start and end
 * of the page to the analytics agent under the same page name.
 */
package com.evtelin.yotaapp.activity.center.vip;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.bean.MemberCard;
import com.evtelin.yotaapp.bean.User;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡
 */
public class VipActivity extends BaseActivity {

    /**
     * Set only by the response handler in request(). It stays null until a card matches, so
     * initView() can use it without a check.
     */
    private MemberCard memberCard;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        setBackShow(true);
        setTitle("会员卡");
        setRightShow(true, "特权对比", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(activity, WebActivity.class);
                // An empty title is passed; WebActivity gets the page to show from the "url"
                // extra.
                mainIntent.putExtra("title", "");
                mainIntent.putExtra("url", "https://api.vendor.example/membercard/compare.html");
                activity.startActivity(mainIntent);
            }
        });
        request();
    }

    private void request() {
        Map<String, Object> param = new HashMap();
        AppUtil.postRequest(AppUtil.cmd.memberCardList.name(), param, activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    {
                        // The handler reads the response as a JSON string from msg.obj and expects
                        // the cards under body.list. optJSONArray yields null when "list" is
                        // absent, and a missing "body" throws the JSONException caught below.
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        List<MemberCard> list = MemberCard.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
                        User user = AppUtil.CurrentUser(activity);
                        if (list != null && user != null) {
                            for (MemberCard memberCardTemp : list) {
                                // Ids are compared as long values, not with ==, so two distinct
                                // Long objects holding the same number still match; the first
                                // match wins.
                                if (memberCardTemp.getId().longValue() == user.getMemberCardId().longValue()) {
                                    memberCard = memberCardTemp;
                                    break;
                                }
                            }
                        }
                        // With no card list, no user or no matching id, the layout stays as
                        // inflated and nothing is loaded.
                        if (memberCard != null) {
                            initView();
                        }
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void initView() {
        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        ImageView imageView = (ImageView) activity.findViewById(R.id.imageView);
        FinalBitmapUtil.FinalBitmapCreate(activity).display(imageView, memberCard.getPic());

        ViewGroup.LayoutParams imageViewParams = imageView.getLayoutParams();
        // Height is fixed at 128 dp converted to pixels, and width follows it by a constant
        // factor. For example, 256 px high gives (int)(256 × 1.5214…) = 389 px wide.
        imageViewParams.height = AppUtil.dip2px(activity, 128);
        imageViewParams.width = (int) (imageViewParams.height * 1.5214285714285714);
        imageView.setLayoutParams(imageViewParams);

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // setMixedContentMode exists only from API 21 (Lollipop), hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // From API 21, third-party cookie acceptance is set per WebView; older versions only have
        // the global setAcceptCookie switch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        try {
            String v = webView.getSettings().getUserAgentString();
            // The contains check stops the marker from being appended twice. The appended version
            // is the app's versionName, read from the package manager.
            if (v != null && !v.contains("yotaUserAgent")) {
                webView.getSettings().setUserAgentString(v + " yota_android yotaUserAgent/"
                        + activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName
                );
            }
        } catch (Exception e) {
            // If the package lookup fails, the default user agent stays as it was and the page
            // still loads.
            e.printStackTrace();
        }
        webView.loadUrl(memberCard.getDescUrl());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the calls in onPause, so each visit is reported as one "vip" page session.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("vip"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("vip");
    }
}
