/*
 * Collects invoice details (personal or company title, recipient, phone, address) for the items
 * passed in the intent, submits them to the server, and starts an Alipay or WeChat payment when
 * the server asks for one. onCreate reads the price and item list, shows either a plain submit
 * button or payment buttons depending on the price, and requests the last invoice record to
 * prefill the form and set its style. Each button leads to pay, which validates the fields and
 * posts the invoice. The response either closes the screen or starts a payment, whose result
 * arrives through PaySucessCall or PayFailCall.
 */
package com.evtelin.yotaapp.activity.center.invoice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evtelin.yotaapp.BaseActivity;
import com.evtelin.yotaapp.R;
import com.evtelin.yotaapp.bean.Invoice;
import com.evtelin.yotaapp.pay.AlipayOrWeixinPayInterface;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceSubmitActivity extends BaseActivity implements AlipayOrWeixinPayInterface {

    /**
     * Amount as a decimal string from the intent; it is parsed with BigDecimal, so a null or
     * non-numeric value fails in onCreate.
     */
    private String price;
    /**
     * Strings from the intent, sent unchanged as the items parameter of the submit request.
     */
    private ArrayList<String> stringList;
    /**
     * Invoice returned by the last submit request; its order number is passed to the payment call.
     */
    private Invoice invoice;
    /**
     * 0 for a personal invoice, 1 for a company one; it stays 0 until a click or the last record
     * changes it.
     */
    private int style;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_invoice_submit);
        setBackShow(true);
        setTitle("开票");

        price = getIntent().getStringExtra("price");
        stringList = getIntent().getStringArrayListExtra("stringList");

        // intValue truncates, so "199.99" gives 199 and shows the payment buttons, while "200"
        // shows the plain submit button.
        if (new BigDecimal(price).intValue() >= 200) {
            activity.findViewById(R.id.submit).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.payLayout).setVisibility(View.VISIBLE);
        }

        // 个人发票
        activity.findViewById(R.id.personalClickLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleClick(0);
            }
        });

        // 单位发票
        activity.findViewById(R.id.companyClickLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleClick(1);
            }
        });

        ((TextView) activity.findViewById(R.id.price)).setText(price + "元");

        // The response prefills the fields asynchronously and overwrites anything typed before it
        // arrives.
        request_invoiceLastRecord();
    }

    public void alipayPayClick(View v) {
        pay(PaymethodEnum.alipayPay.ordinal());
    }

    public void weixinPayClick(View v) {
        // The app id is registered before the install and support checks, and payment starts only
        // if both checks pass.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp(AppUtil.WEIXIN_APP_ID);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "没有安装微信", Toast.LENGTH_LONG).show();
        } else if (!api.isWXAppSupportAPI()) {
            Toast.makeText(this, "当前版本不支持支付功能", Toast.LENGTH_LONG).show();
        } else {
            pay(PaymethodEnum.weixinPay.ordinal());
        }
    }

    public void submitClick(View v) {
        // Uses the Alipay ordinal; the handler only makes a payment call when the server does not
        // report the invoice as paid.
        pay(PaymethodEnum.alipayPay.ordinal());
    }

    private void pay(int paymethod) {
        // 防止快速点击
        if (Utils.isFastClick()) {
            return;
        }

        final EditText userName = (EditText) findViewById(R.id.userName);
        final EditText userPhone = (EditText) findViewById(R.id.userPhone);
        EditText userAddress = (EditText) findViewById(R.id.userAddress);
        EditText companyName = (EditText) findViewById(R.id.companyName);
        EditText companyTax = (EditText) findViewById(R.id.companyTax);

        // Checks run in order and only the first empty field is reported; the company title and
        // tax number are required only when style is 1.
        if (style == 1 && companyName.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请填写发票抬头", Toast.LENGTH_LONG).show();
        } else if (style == 1 && companyTax.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请填写纳税人识别号", Toast.LENGTH_LONG).show();
        } else if (userName.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请填写收件人", Toast.LENGTH_LONG).show();
        } else if (userPhone.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请填写联系电话", Toast.LENGTH_LONG).show();
        } else if (userAddress.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请填写地址", Toast.LENGTH_LONG).show();
        } else {
            // 发起提交请求
            Map<String, Object> param = new HashMap<>();
            // Company fields are sent whatever the style, so a personal invoice may still carry
            // values prefilled into the hidden fields from the last record.
            param.put("companyName", companyName.getText().toString().trim());
            param.put("companyTax", companyTax.getText().toString().trim());
            param.put("identificationNumber", "");
            param.put("account", "");
            param.put("style", style + "");
            param.put("userName", userName.getText().toString().trim());
            param.put("userPhone", userPhone.getText().toString().trim());
            param.put("userAddress", userAddress.getText().toString().trim());
            param.put("items", stringList);

            AppUtil.postRequest(AppUtil.cmd.invoiceSubmit.name(), param, activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        JSONObject jsonObjects = new JSONObject((String) msg.obj);
                        invoice = Invoice.jsonTransformDic(jsonObjects.optJSONObject("body").optJSONObject("invoice"));
                        // A pay value of 1 means no payment is needed, so the screen closes at
                        // once. Any other value starts the payment chosen by paymethod with the
                        // returned order number. A parse error or missing body is printed and
                        // ignored, leaving the screen as it is.
                        if (invoice != null && Integer.parseInt(invoice.getPay()) == 1) {
                            Toast.makeText(activity, "提交成功", Toast.LENGTH_LONG).show();
                            activity.finish();
                        } else if (invoice != null) {
                            if (paymethod == PaymethodEnum.weixinPay.ordinal()) {
                                WeixinPayCall(invoice.getOrderNo());
                            }
                            if (paymethod == PaymethodEnum.alipayPay.ordinal()) {
                                AliPayCall(invoice.getOrderNo());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Stores the style for pay and swaps the checkbox images. The company fields are shown for any
     * value other than 0, so such values behave as company.
     */
    private void styleClick(int style) {
        this.style = style;
        if (style == 0) {
            ((ImageView) activity.findViewById(R.id.personalImageView)).setImageResource(R.drawable.checkboxon);
            ((ImageView) activity.findViewById(R.id.companyImageView)).setImageResource(R.drawable.checkbox);
            activity.findViewById(R.id.companyLayout).setVisibility(View.GONE);
        } else {
            ((ImageView) activity.findViewById(R.id.personalImageView)).setImageResource(R.drawable.checkbox);
            ((ImageView) activity.findViewById(R.id.companyImageView)).setImageResource(R.drawable.checkboxon);
            activity.findViewById(R.id.companyLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 最后一条发票信息
     */
    private void request_invoiceLastRecord() {
        Map<String, Object> param = new HashMap<>();
        AppUtil.postRequest(AppUtil.cmd.invoiceLastRecord.name(), param, activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    jsonObject = jsonObject.getJSONObject("body");
                    Invoice invoice = Invoice.jsonTransformDic(jsonObject.optJSONObject("invoice"));
                    if (invoice != null) {
                        // The saved style replaces the current one; styleClick below then applies
                        // it, or applies the default 0 when no record is returned.
                        style = Integer.parseInt(invoice.getStyle());
                        ((EditText) activity.findViewById(R.id.userName)).setText(invoice.getUserName());
                        ((EditText) activity.findViewById(R.id.userPhone)).setText(invoice.getUserPhone());
                        ((EditText) activity.findViewById(R.id.userAddress)).setText(invoice.getUserAddress());
                        ((EditText) activity.findViewById(R.id.companyName)).setText(invoice.getCompanyName());
                        ((EditText) activity.findViewById(R.id.companyTax)).setText(invoice.getCompanyTax());
                    }
                    styleClick(style);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void PaySucessCall() {
        // Called through AlipayOrWeixinPayInterface when payment succeeds; it closes the screen
        // just as the already-paid case does.
        Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public void PayFailCall() {
        // The screen stays open, so the user can pay again with the same form.
        Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
    }
}
