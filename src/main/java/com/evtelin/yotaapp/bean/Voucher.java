/*
 * Holds one voucher's display label, amounts and expiry date, all kept as strings except the id.
 * jsonTransform turns a server array into a list. Along the way it builds the label from name and
 * amount and rewrites the expiry date into Chinese year-month-day form. statesEnum names the
 * states a voucher can be in.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Voucher implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * voucherName keeps the raw showName, while name holds the combined display label.
     */
    private String voucherName;//优惠券名称
    private String expiredTime;//过期日期
    /**
     * userMoney falls back to "0" when absent; money has no fallback and becomes an empty string.
     */
    private String userMoney;
    private String money;
    private Long id;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }


    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    /**
     * Returns an empty list for a null array and keeps the array order. Each element must be a
     * JSON object, or the first optLong call throws NullPointerException.
     */
    public static List<Voucher> jsonTransform(JSONArray array) {
        List<Voucher> list = new ArrayList<Voucher>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            
            Voucher voucher = new Voucher();
            voucher.setId(json.optLong("id"));
            // With showName "A" and money "10" the label is "A-10 ￥"; a missing money gives "A-
            // ￥".
            voucher.setName(json.optString("showName") + "-" + json.optString("money")+ " ￥");
            voucher.setMoney(json.optString("money"));
            voucher.setUserMoney(json.optString("userMoney", "0"));
            //格式"2016-12-13"——>"2016年12月13日"
            String date=json.optString("expiredTime");
            // Only the first two hyphens are replaced, so any text after the day ends up before
            // the appended 日. A missing expiredTime gives an empty string and thus just "日".
            voucher.setExpiredTime(date.replaceFirst("-", "年").replaceFirst("-","月") + "日");
            voucher.setVoucherName(json.optString("showName"));                     
            list.add(voucher);
        }
        return list;
    }

    /**
     * The three states a voucher can be in; no field of Voucher stores one of them.
     */
    public static enum statesEnum {
        canUser, isExpired, usered
    }
}
