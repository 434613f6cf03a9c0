/*
 * Shows a gift-card screen with three tabs (buy, owned, sent out) that share one list view and one
 * buy panel. Tab clicks, onResume and a successful payment set index and call request, which
 * switches panels through navChange, builds the shared adapter on first use, and posts the server
 * request for that tab. Responses replace list (the list tabs) or mindCardList (the buy tab) and
 * redraw. In the buy tab the arrows move mindCardIndex and mindCardShow draws that card, and pay
 * buys it. A row's share button loads the four share fields before weixinShareCall, and
 * weixinFriendCircleShare and smsShare then read them.
 */
package com.evtelin.yotaapp.activity.center.mindcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.WeixinShareBaseActivity;
import com.evtelin.yotaapp.activity.center.money.MoneyRechargeActivity;
import com.evtelin.yotaapp.bean.MindCard;
import com.evtelin.yotaapp.bean.MindCardOrders;
import com.evtelin.yotaapp.pay.AlipayOrWeixinPayInterface;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;
import com.evtelin.yotaapp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MindCardActivity extends WeixinShareBaseActivity implements AlipayOrWeixinPayInterface {

    /**
     * Created once on the first request call and kept for both list tabs; its rows come from
     * listData and its getView reads list by position.
     */
    SimpleAdapter adapter;
    ListView listview;
    /**
     * Orders for whichever list tab last got a response; each response replaces it wholesale, and
     * getView indexes it by the same position as the listData rows.
     */
    List<MindCardOrders> list;
    /**
     * Cards on sale, fetched once; while it is non-empty the buy tab reuses it instead of asking
     * the server again.
     */
    List<MindCard> mindCardList;
    /**
     * The four share fields are filled by the mindCardOrderShare response and are read later by
     * weixinFriendCircleShare and smsShare.
     */
    String shareText;
    String shareThumbImage;
    String shareTitle;
    String shareUrl;

    /**
     * The exact list object handed to the SimpleAdapter, so getData clears and refills it in place
     * rather than replacing it; notifyDataSetChanged then sees the new rows.
     */
    List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

    /**
     * Position in mindCardList of the card shown in the buy panel, which is also the card pay
     * buys; the arrow handlers wrap it at both ends.
     */
    private int mindCardIndex = 0;

    /**
     * Ordinal of the selected NavIndexEnum; its initial 0 is buy, so the first onResume opens the
     * buy tab.
     */
    private int index;

    /**
     * Constant order matters: index holds an ordinal, and navChange maps it back with
     * values()[index].
     */
    private enum NavIndexEnum {
        buy, me, sentout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_mindcard);
        setBackShow(true);
        setTitle("心意卡");
        setRightShow(true, "实体卡兑换", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(activity, MoneyRechargeActivity.class);
                activity.startActivity(mainIntent);
            }
        });
        // Each tab handler sets index first, because request and the response handlers read it to
        // decide what to load and whether to apply a response.
        activity.findViewById(R.id.nav_buy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                index = NavIndexEnum.buy.ordinal();
                request();
            }
        });
        activity.findViewById(R.id.nav_own).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                index = NavIndexEnum.me.ordinal();
                request();
            }
        });
        activity.findViewById(R.id.nav_sendout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                index = NavIndexEnum.sentout.ordinal();
                request();
            }
        });

        // Does nothing with zero or one card; otherwise it steps back and wraps, e.g. with 3 cards
        // index 0 goes to -1 and becomes 2.
        activity.findViewById(R.id.left_arrowView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mindCardList == null || mindCardList.isEmpty() || mindCardList.size() == 1) {
                    return;
                }
                mindCardIndex--;
                if (mindCardIndex < 0) {
                    mindCardIndex = mindCardList.size() - 1;
                }
                mindCardShow();
            }
        });

        // Steps forward and wraps, e.g. with 3 cards index 2 becomes 3 and then 0.
        activity.findViewById(R.id.right_arrowView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mindCardList == null || mindCardList.isEmpty() || mindCardList.size() == 1) {
                    return;
                }
                mindCardIndex++;
                if (mindCardIndex >= mindCardList.size()) {
                    mindCardIndex = 0;
                }
                mindCardShow();
            }
        });
    }

    /**
     * Resets all three tab backgrounds to grey, then whitens the selected one; both list tabs show
     * the list container, while the buy tab shows buyView instead.
     */
    private void navChange() {
        activity.findViewById(R.id.nav_buy).setBackgroundColor(Color.parseColor("#f2f2f2"));
        activity.findViewById(R.id.nav_own).setBackgroundColor(Color.parseColor("#f2f2f2"));
        activity.findViewById(R.id.nav_sendout).setBackgroundColor(Color.parseColor("#f2f2f2"));

        switch (NavIndexEnum.values()[index]) {
        case buy:
            activity.findViewById(R.id.nav_buy).setBackgroundColor(Color.WHITE);
            activity.findViewById(R.id.list).setVisibility(View.GONE);
            activity.findViewById(R.id.buyView).setVisibility(View.VISIBLE);
            break;
        case me:
            activity.findViewById(R.id.nav_own).setBackgroundColor(Color.WHITE);
            activity.findViewById(R.id.list).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.buyView).setVisibility(View.GONE);
            break;
        case sentout:
            activity.findViewById(R.id.nav_sendout).setBackgroundColor(Color.WHITE);
            activity.findViewById(R.id.list).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.buyView).setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Rebuilds one "name" row per order. A null list gives no rows but still shows the list view;
     * only a non-null empty list swaps in the no_data view.
     */
    protected List<Map<String, Object>> getData() {
        listData.clear();
        if (list != null) {
            for (MindCardOrders mindCardOrders : list) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("name", mindCardOrders.getMindCardName());
                listData.add(item);
            }
        }

        if (list != null && list.isEmpty()) {
            listview.setVisibility(View.GONE);
            activity.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.no_data).setVisibility(View.GONE);
        }

        return listData;
    }

    /**
     * Runs navChange before anything else so the panels switch at once, even though data arrives
     * asynchronously.
     */
    private void request() {
        navChange();

        // Done only on the first call. getData then runs with list still null, so the adapter
        // starts with no rows.
        if (listview == null) {
            listview = (ListView) findViewById(R.id.listView);
            adapter = new SimpleAdapter(activity, getData(), R.layout.activity_mind_card_row, new String[] { "name" },
                    new int[] { R.id.name }) {
                @Override
                public View getView(int position, View convertView, ViewGroup listGroup) {
                    // No rows are built for the buy tab; the list container is hidden there by
                    // navChange.
                    if (index == NavIndexEnum.buy.ordinal()) {
                        return null;
                    }
                    // Relies on list having at least as many entries as listData rows, which
                    // getData keeps true by building rows from list.
                    final MindCardOrders mindCardOrders = list.get(position);
                    final View itemView = super.getView(position, convertView, listGroup);
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Scales against a 750-pixel-wide design: on a 1080-pixel screen the height is
                    // 1080*142/750 = 204, and the width, in integer arithmetic, is 252720/750 =
                    // 336.
                    int heightImage = (int) (dm.widthPixels * 142.0 / 750.0);
                    int widthImage = (int) (dm.widthPixels * 234 / 750);

                    ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
                    FinalBitmapUtil finalBitmap = FinalBitmapUtil.FinalBitmapCreate(activity);
                    finalBitmap.display(imageView, mindCardOrders.getMindCardPic());

                    android.view.ViewGroup.LayoutParams para2 = imageView.getLayoutParams();
                    para2.width = widthImage;
                    para2.height = heightImage;
                    imageView.setLayoutParams(para2);

                    // Both areas are hidden first because a recycled convertView may still show
                    // the label or buttons of an earlier row.
                    itemView.findViewById(R.id.stateLable).setVisibility(View.GONE);
                    itemView.findViewById(R.id.operateView).setVisibility(View.GONE);

                    // Sent-out rows only show who claimed the card, using the claimer's phone.
                    if (index == NavIndexEnum.sentout.ordinal()) {
                        ((TextView) itemView.findViewById(R.id.stateLable)).setVisibility(View.VISIBLE);
                        ((TextView) itemView.findViewById(R.id.stateLable)).setText("已被" + mindCardOrders.getGetUserPhone()
                                + "领取");
                    } else {
                        // When both flags are 1, the refund label replaces the opened label
                        // because it is checked second; if neither flag is 1, the row shows the
                        // open and share buttons instead.
                        String lable = null;

                        if (mindCardOrders.getIsUser() == 1) {
                            lable = "已开卡";
                        }

                        if (mindCardOrders.getIsRefund() == 1) {
                            lable = "已退款";

                        }

                        if (lable != null) {
                            ((TextView) itemView.findViewById(R.id.stateLable)).setVisibility(View.VISIBLE);
                            ((TextView) itemView.findViewById(R.id.stateLable)).setText(lable);
                        } else {
                            // The open button passes the whole order as the "mindCardOrders" extra
                            // that MindcardOpenActivity reads.
                            itemView.findViewById(R.id.operateView).setVisibility(View.VISIBLE);
                            itemView.findViewById(R.id.openButton).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent mainIntent = new Intent(activity, MindcardOpenActivity.class);
                                    mainIntent.putExtra("mindCardOrders", mindCardOrders);
                                    activity.startActivity(mainIntent);
                                }
                            });
                            itemView.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Posts the order id to mindCardOrderShare. The response's
                                    // body fields fill the share fields, and smsIsShare is set
                                    // before weixinShareCall, so both share paths have title,
                                    // text, URL and thumbnail ready.
                                    Map<String, Object> param = new HashMap<String, Object>();
                                    param.put("id", mindCardOrders.getId() + "");
                                    AppUtil.postRequest(AppUtil.cmd.mindCardOrderShare.name(), param, activity,
                                            new Handler() {
                                                public void handleMessage(Message msg) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                                                        shareTitle = jsonObject.getJSONObject("body").optString(
                                                                "shareTitle");
                                                        shareUrl = jsonObject.getJSONObject("body").optString(
                                                                "shareUrl");
                                                        shareText = jsonObject.getJSONObject("body").optString(
                                                                "shareText");
                                                        shareThumbImage = jsonObject.getJSONObject("body").optString(
                                                                "shareThumbImage");
                                                        smsIsShare = true;
                                                        weixinShareCall();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            });
                        }
                    }
                    return itemView;
                }
            };
            listview.setAdapter(adapter);
        }

        // The owned list is fetched again on every request. The handler drops the response if the
        // user has switched tabs meanwhile, so it cannot overwrite the list of another tab.
        if (index == NavIndexEnum.me.ordinal()) {
            Map<String, Object> param = new HashMap<String, Object>();
            AppUtil.postRequest(AppUtil.cmd.mindCardOrdersForMeList.name(), param, activity, new Handler() {
                public void handleMessage(Message msg) {
                    if (index != NavIndexEnum.me.ordinal()) return;// 已换到别的标签
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        list = MindCardOrders.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
                        getData();
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Same as the owned tab but for sent-out orders; its own guard discards the response once
        // another tab is selected.
        if (index == NavIndexEnum.sentout.ordinal()) {
            Map<String, Object> param = new HashMap<String, Object>();
            AppUtil.postRequest(AppUtil.cmd.mindCardOrdersSendOutList.name(), param, activity, new Handler() {
                public void handleMessage(Message msg) {
                    if (index != NavIndexEnum.sentout.ordinal()) return;// 已换到别的标签
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        list = MindCardOrders.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
                        getData();
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // The buy tab asks the server only while no cards are cached; later visits just redraw the
        // current card.
        if (index == NavIndexEnum.buy.ordinal()) {
            if (mindCardList == null || mindCardList.isEmpty()) {
                Map<String, Object> param = new HashMap<String, Object>();
                AppUtil.postRequest(AppUtil.cmd.mindCardCanBuyList.name(), param, activity, new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            mindCardList = MindCard.jsonTransform(jsonObject.getJSONObject("body").optJSONArray("list"));
                            mindCardShow();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                mindCardShow();
            }
        }
    }

    /**
     * Returns when no cards are loaded. The arrows are made visible only when there are at least
     * two cards to cycle through.
     */
    private void mindCardShow() {
        if (mindCardList == null || mindCardList.isEmpty()) {
            return;
        }

        if (mindCardList.size() > 1) {
            activity.findViewById(R.id.left_arrow).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
        }

        // Reads the card at mindCardIndex, which only the arrow handlers change, and they keep it
        // within 0 to size-1.
        MindCard mindCard = mindCardList.get(mindCardIndex);
        ((TextView) activity.findViewById(R.id.mindCardName)).setText(mindCard.getName());
        ((TextView) activity.findViewById(R.id.mindCardPrice)).setText("售价：" + mindCard.getPayPrice() + " 元");

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Same 750-wide design scale as the rows: on a 1080-pixel screen the image becomes 720
        // wide and 432 high.
        int heightImage = (int) (dm.widthPixels * 300.0 / 750.0);
        int widthImage = (int) (dm.widthPixels * 500 / 750);

        ImageView imageView = (ImageView) activity.findViewById(R.id.imageView);
        FinalBitmapUtil finalBitmap = FinalBitmapUtil.FinalBitmapCreate(activity);
        finalBitmap.display(imageView, mindCard.getPic());
        android.view.ViewGroup.LayoutParams para2 = imageView.getLayoutParams();

        para2.width = widthImage;
        para2.height = heightImage;

        imageView.setLayoutParams(para2);
    }

    @Override
    public void onResume() {
        // Reloads the current tab on each return to the screen, e.g. the owned list refreshes
        // after a card is opened in MindcardOpenActivity.
        super.onResume();
        request();
    }

    /**
     * 应用退到后台时执行
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /******************************************* 微信分享 **************************/
    @Override
    public void weixinFriendCircleShare(final int scene) {
        // Repeated fast taps are ignored. scene is passed straight into the request to pick the
        // share target.
        if (Utils.isFastClick()) {
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, AppUtil.WEIXIN_APP_ID, true);
        api.registerApp(AppUtil.WEIXIN_APP_ID);

        // 如果没有安装微信
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "没有安装微信", Toast.LENGTH_LONG).show();
        } else {

            // Created on the calling thread, so the message is built and sent on that thread once
            // the thumbnail arrives; it uses the share fields as they are at that moment.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    WXMediaMessage mediamsg = new WXMediaMessage();
                    mediamsg.title = shareTitle;
                    mediamsg.description = shareText;
                    WXWebpageObject webObj = new WXWebpageObject();
                    webObj.webpageUrl = shareUrl;
                    mediamsg.mediaObject = webObj;
                    // generate thumb image
                    mediamsg.setThumbImage((Bitmap) msg.obj);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.scene = scene;
                    req.message = mediamsg;
                    boolean bool = api.sendReq(req);
                    System.err.println("weixinFriendClick bool=" + bool);
                }
            };

            // Downloads the thumbnail off the calling thread and hands the Bitmap to the handler
            // through msg.obj.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bmp = AppUtil.getbitmap(shareThumbImage);
                    Message msg = new Message();
                    msg.obj = bmp;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    @Override
    public void smsShare() {
        // Puts the share text and URL into one SMS body and opens the message composer with it,
        // using request code 1002.
        String smsBody = shareText + "地址:" + shareUrl;
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", smsBody);
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivityForResult(sendIntent, 1002);
    }

    ///////////////////////////////////////// 支付宝和微信支付开始

    private void pay(final int paymethod) {
        // Needs loaded cards and ignores fast repeat taps, so a double tap does not create two
        // orders.
        if (mindCardList == null || mindCardList.isEmpty()) {
            return;
        }

        if (Utils.isFastClick()) {

            return;
        }

        // Buys the card currently shown in the buy panel.
        MindCard mindCard = mindCardList.get(mindCardIndex);

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", mindCard.getId() + "");
        AppUtil.postRequest(AppUtil.cmd.mindCardBuy.name(), param, activity, new Handler() {
            public void handleMessage(Message msg) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    // If the body or mindCardOrders object is missing, the chained call throws a
                    // NullPointerException, which the catch below absorbs, so no payment starts.
                    JSONObject ordersJson = jsonObject.optJSONObject("body").optJSONObject("mindCardOrders");
                    MindCardOrders mindCardOrders = MindCardOrders.jsonTransformDic(ordersJson);
                    if (mindCardOrders == null) {
                        return;
                    }

                    // paymethod is compared with PaymethodEnum ordinals; the order number from the
                    // server goes to the matching payment call.
                    if (paymethod == BaseActivity.PaymethodEnum.weixinPay.ordinal()) {
                        WeixinPayCall(mindCardOrders.getOrderNo());
                    }

                    if (paymethod == BaseActivity.PaymethodEnum.alipayPay.ordinal()) {
                        AliPayCall(mindCardOrders.getOrderNo());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 支付宝支付事件 */
    public void alipayPayClick(View view) {
        // Starts the buy flow with the Alipay ordinal; weixinPayClick below does the same with the
        // WeChat Pay ordinal.
        pay(BaseActivity.PaymethodEnum.alipayPay.ordinal());
    }

    /** 微信支付事件 */
    public void weixinPayClick(View view) {
        pay(BaseActivity.PaymethodEnum.weixinPay.ordinal());
    }

    @Override
    public void PaySucessCall() {
        // After a successful payment the screen switches to the owned tab and reloads it, so the
        // new order appears there.
        Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
        index = NavIndexEnum.me.ordinal();
        request();
    }

    @Override
    public void PayFailCall() {
        // Failure and cancellation both end here with the same toast, and no reload follows.
        Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
    }
    ///////////////////////////////////////// 支付宝和微信支付结束
}
