/*
 * Holds one sign-in record and the voucher it may carry, built from server JSON either one object
 * at a time or as a list. Only the single-object parser reads the nested voucher.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSign {
    private String id;
    private String signTime;
    private Voucher voucher;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }
    
    /**
     * Returns null for a null object. The nested voucher is optional; when present, only its id,
     * showName and money are copied, and showName goes into name as is, without the amount suffix
     * Voucher.jsonTransform adds.
     */
    public static UserSign json(JSONObject json){
        if(json==null)
            return null;
        UserSign userSign = new UserSign();
        userSign.setId(json.optString("id"));
        userSign.setSignTime(json.optString("signTime"));
        JSONObject voucherJsonObject = json.optJSONObject("voucher");
        if(voucherJsonObject!=null){
            Voucher voucher = new Voucher();
            voucher.setId(voucherJsonObject.optLong("id"));
            voucher.setName(voucherJsonObject.optString("showName"));
            voucher.setMoney(voucherJsonObject.optString("money"));
            userSign.setVoucher(voucher);
        }
        return userSign;
        
    }
    
    
    /**
     * Returns an empty list for a null array. Each element must be an object, or the first
     * optString call throws NullPointerException. voucher is left null for every entry.
     */
    public static List<UserSign> jsonTransform(JSONArray array) {
        List<UserSign> list = new ArrayList<UserSign>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);

            UserSign userSign = new UserSign();
            userSign.setId(json.optString("id"));
            userSign.setSignTime(json.optString("signTime"));
            list.add(userSign);
        }
        return list;
    }
    
    
}
