/*
 * Base for web-page screens that can be shared. It holds the WebView, the pull-to-refresh layout
 * and flags that subclasses set, and supplies back navigation, a same-host check for links,
 * refresh wiring and a share dialog. The dialog's buttons call either weixinFriendCircleShare,
 * which each subclass implements, with the chosen scene, or smsShare. webView must be set before
 * swipeLayoutInitCal, and requestUrl before isAppHost, since both read them.
 */
package com.evtelin.yotaapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class WeixinShareBaseActivity extends BaseActivity {

    public SwipeRefreshLayout swipeLayout;
    public WebView webView;
    /**
     * When true, weixinShareCall makes the SMS button visible.
     */
    public boolean smsIsShare = false;
    public String requestUrl;
    public boolean isLoading = false;
    /**
     * When true, back closes the screen at once instead of stepping back through web history.
     */
    public boolean isBackPop = false;
    public Map<String, String> webParamDic = new HashMap<String, String>();


    /**
     * When LoadActivity.isStart is false, opens LoadActivity with CLEAR_TOP, which drops
     * activities above an existing LoadActivity instance, and closes this one. Otherwise it
     * finishes, or goes back in the WebView, according to isBackPop and canGoBack.
     */
    public void back() {
        if(LoadActivity.isStart == false) {
            Intent mainIntent = new Intent(activity, LoadActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(mainIntent);
            activity.finish();
        } else {
            if(isBackPop == true) {
                activity.finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            }
        }
    }

    /** 只有与打开的网址同一主机的网页在带 yota 接口的页面里载入，别的链接交给系统打开 */
    public boolean isAppHost(String url) {
        // Only http and https count, and hosts are compared ignoring case. A page on the
        // requestUrl host written in capitals passes; an ftp link on that host fails. A malformed
        // url, or a requestUrl still null, throws and yields false.
        try {
            URL target = new URL(url);
            String appHost = new URL(requestUrl).getHost();
            String protocol = target.getProtocol();
            return ("https".equalsIgnoreCase(protocol) || "http".equalsIgnoreCase(protocol)) && target.getHost() != null && target.getHost().equalsIgnoreCase(appHost);
        } catch (Exception e) {
            return false;
        }
    }

    public void swipeLayoutInitCal(SwipeRefreshLayout swipeLayoutSender) {
        // Wiring happens only on the first call; later calls, even with another layout, are
        // ignored.
        if(swipeLayout == null) {
            swipeLayout = swipeLayoutSender;
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (webView != null) webView.reload();
                }
            });
            swipeLayout.setColorScheme(R.color.holo_blue_bright,
                    R.color.holo_green_light, R.color.holo_orange_light,
                    R.color.holo_red_light);
            // Replaces any chrome client already set on webView. Progress below 100 turns the
            // spinner on and 100 turns it off, so a pull-to-refresh reload stops spinning when the
            // page finishes.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view,
                                              int newProgress) {
                    if (newProgress == 100) {
                        swipeLayout.setRefreshing(false);
                    } else {
                        if (!swipeLayout.isRefreshing())  swipeLayout.setRefreshing(true);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
        }
    }

    public void weixinShareCall() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(activity, R.layout.activity_share, null);
        builder.setView(linearLayout);
        // show builds and displays the dialog with the inflated view, so its buttons can then be
        // found through the dialog.
        final Dialog dialog = builder.show();
        dialog.findViewById(R.id.shareOperateHide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.shareOperateHide2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Both share buttons leave the dialog open; only the two hide buttons dismiss it.
        dialog.findViewById(R.id.weixinFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinFriendCircleShare(SendMessageToWX.Req.WXSceneSession);
            }
        });
        dialog.findViewById(R.id.weixinCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinFriendCircleShare(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        dialog.findViewById(R.id.sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsShare();
            }
        });
        // Without the flag, the SMS button keeps the visibility set in the layout.
        if(smsIsShare == true) dialog.findViewById(R.id.sms).setVisibility(View.VISIBLE);
    }

    public abstract void weixinFriendCircleShare(int scene);

    /**
     * Opens the messaging app with the text in sms_body; the result returns to onActivityResult
     * under request code 1002.
     */
    public void smsShareBaseOperate(String smsContext) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", smsContext);
        intent.setType("vnd.android-dir/mms-sms");
        activity.startActivityForResult(intent, 1002);
    }

    /**
     * The dialog's SMS button calls this; it does nothing unless a subclass overrides it.
     */
    public void smsShare() {

    }

}
