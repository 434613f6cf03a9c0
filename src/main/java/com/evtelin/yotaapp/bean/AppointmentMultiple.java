/*
 * Parses a JSON array into per-product meal count entries, each with a product id, two product
 * names, a total count and a user count. Parsing always yields a list, and the user count getter
 * never returns a negative number.
 */
package com.evtelin.yotaapp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * product Multiple
 */

public class AppointmentMultiple {

    private Long productsId;
    private String productsAliasName;
    private String productsName;
    private int tocalUserMealCount;
    private int userMealCount;

    /**
     * Returns an empty list for a null array. Each element must be a JSON object, or the field
     * reads throw NullPointerException.
     */
    public static List<AppointmentMultiple> jsonTransform(JSONArray jsonArray) {
        List<AppointmentMultiple> appointmentMultiples = new ArrayList<>();
        if (jsonArray != null) {
            JSONObject object;
            AppointmentMultiple appointmentMultiple;
            for (int i = 0; i < jsonArray.length(); i++) {
                object = jsonArray.optJSONObject(i);
                appointmentMultiple = new AppointmentMultiple();
                appointmentMultiple.productsId = object.optLong("productsId");
                // The explicit "" default makes a missing name an empty string instead of null.
                appointmentMultiple.productsAliasName = object.optString("productsAliasName", "");
                appointmentMultiple.productsName = object.optString("productsName", "");
                // Both counts are 0 when the keys are absent.
                appointmentMultiple.tocalUserMealCount = object.optInt("tocalUserMealCount");
                appointmentMultiple.userMealCount = object.optInt("userMealCount");
                appointmentMultiples.add(appointmentMultiple);
            }
        } else {
            return appointmentMultiples;
        }

        return appointmentMultiples;
    }


    public Long getProductsId() {
        return productsId;
    }

    public void setProductsId(Long productsId) {
        this.productsId = productsId;
    }

    public String getProductsAliasName() {
        return productsAliasName;
    }

    public void setProductsAliasName(String productsAliasName) {
        this.productsAliasName = productsAliasName;
    }

    public String getProductsName() {
        return productsName;
    }

    public void setProductsName(String productsName) {
        this.productsName = productsName;
    }

    public int getTocalUserMealCount() {
        return tocalUserMealCount;
    }

    public void setTocalUserMealCount(int tocalUserMealCount) {
        this.tocalUserMealCount = tocalUserMealCount;
    }

    /**
     * Clamps a negative count to 0 and writes the clamped value back. After one read of a stored
     * -3, the field itself is 0. setUserMealCount can still store a negative value afterwards.
     */
    public int getUserMealCount() {
        if (userMealCount < 0)
            userMealCount = 0;
        return userMealCount;
    }

    public void setUserMealCount(int userMealCount) {
        this.userMealCount = userMealCount;
    }
}
