/*
 * Holds a shopping cart parsed from one JSON object: an order number, a total price and a list of
 * MakeBean line items. CarShopJson reads the top-level fields first. It then builds one MakeBean
 * per element of "makeBeanList", taking the picture and name from each element's nested "products"
 * object.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarShop implements Serializable {

    private String orderNo;
    /**
     * Package-private and non-null by default, so CarShopJson can append items through the getter.
     */
    List<MakeBean> makeBeanArray = new ArrayList<MakeBean>();
    /**
     * CarShopJson replaces this 0.00 default with the parsed price.
     */
    private BigDecimal price = new BigDecimal("0.00");

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<MakeBean> getMakeBeanArray() {
        return makeBeanArray;
    }

    public void setMakeBeanArray(List<MakeBean> makeBeanArray) {
        this.makeBeanArray = makeBeanArray;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * jsonObject must not be null, and "price" must be a numeric string or the BigDecimal
     * constructor throws NumberFormatException. A missing "makeBeanList" returns the cart with an
     * empty item list; both branches return the same object.
     */
    public static CarShop CarShopJson(JSONObject jsonObject) {
        CarShop carShop = new CarShop();
        JSONArray jsonArray;
        MakeBean makeBean;
        JSONObject object;
        carShop.setPrice(new BigDecimal(jsonObject.optString("price")));
        carShop.setOrderNo(jsonObject.optString("orderNo"));
        jsonArray = jsonObject.optJSONArray("makeBeanList");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                object = jsonArray.optJSONObject(i);
                makeBean = new MakeBean();
                // The key is "Id" with a capital I, and JSON keys are case-sensitive, so a
                // lowercase "id" leaves this at 0.
                makeBean.setId(object.optLong("Id"));
                makeBean.setAddressId(object.optLong("addressId"));
                makeBean.setSpecial(object.optString("special"));
                makeBean.setStartDay(object.optString("startDay"));
                makeBean.setEndDay(object.optString("endDay"));
                makeBean.setDays(object.optInt("days"));
                makeBean.setUserMealDays(object.optInt("userMealDays"));
                makeBean.setProductsId(object.optLong("productsId"));
                // All three amounts must be numeric strings, as with price above, or parsing stops
                // with NumberFormatException.
                makeBean.setDayUserMealPrice(new BigDecimal(object.optString("dayUserMealPrice")));
                makeBean.setTocalPrice(new BigDecimal(object.optString("tocalPrice")));
                makeBean.setGuideTocalPrice(new BigDecimal(object.optString("guideTocalPrice")));
                // Each element needs a "products" object. Without it, optJSONObject returns null
                // and the chained optString throws NullPointerException.
                makeBean.setProductPic(object.optJSONObject("products").optString("weixinbannel"));
                makeBean.setProductName(object.optJSONObject("products").optString("name"));
                carShop.getMakeBeanArray().add(makeBean);
            }
            return carShop;
        } else {
            return carShop;
        }
    }

}
