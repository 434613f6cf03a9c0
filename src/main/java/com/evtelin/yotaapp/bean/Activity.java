/*
 * Maps server JSON into serializable Activity beans, from either one object or an array. Both
 * jsonTransform overloads copy the same eight fields in the same way, so a field added to one must
 * be added to the other.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity implements Serializable {

    /**
     * Two constants, activity and course, with ordinal() values 0 and 1; the style field itself is
     * a plain int.
     */
    public static enum styleEnum {

        activity(),
        course()

    }

    private Long id;
    private String name;
    private int pointNumbers;
    private int remarkNumbers;
    /**
     * Read with optInt, so a missing "style" becomes 0.
     */
    private int style;
    private String bannel;
    private String time;
    private BigDecimal price;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPointNumbers() {
        return pointNumbers;
    }

    public void setPointNumbers(int pointNumbers) {
        this.pointNumbers = pointNumbers;
    }

    public int getRemarkNumbers() {
        return remarkNumbers;
    }

    public void setRemarkNumbers(int remarkNumbers) {
        this.remarkNumbers = remarkNumbers;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getBannel() {
        return bannel;
    }

    public void setBannel(String bannel) {
        this.bannel = bannel;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * Returns null for null input. Otherwise a missing string key becomes an empty string and a
     * missing number becomes 0 through the opt getters.
     */
    public static Activity jsonTransform(JSONObject jsobject) {
        if (jsobject == null) {
            return null;
        }
        Activity activity = new Activity();
        // optLong returns a primitive that is boxed here, so after parsing id is 0 when absent,
        // never null.
        activity.setId(jsobject.optLong("id"));
        activity.setName(jsobject.optString("name"));
        activity.setPointNumbers(jsobject.optInt("pointNumbers"));
        activity.setRemarkNumbers(jsobject.optInt("remarkNumbers"));
        activity.setStyle(jsobject.optInt("style"));
        activity.setBannel(jsobject.optString("bannel"));
        activity.setTime(jsobject.optString("time"));
        // price must be present as a numeric string, or the BigDecimal constructor throws
        // NumberFormatException. BigDecimal keeps the scale, so "12.50" stays 12.50.
        activity.setPrice(new BigDecimal(jsobject.optString("price")));
        return activity;
    }

    /**
     * Always returns a list, which is empty for a null array. Each element must be a JSON object,
     * because optJSONObject gives null otherwise and the next call on it throws
     * NullPointerException.
     */
    public static List<Activity> jsonTransform(JSONArray array) {
        List<Activity> activities = new ArrayList<Activity>();
        if (array != null) {
            Activity activity;
            JSONObject jsobject;
            for (int iCount = 0; iCount < array.length(); iCount++) {
                jsobject = array.optJSONObject(iCount);
                activity = new Activity();
                activity.setId(jsobject.optLong("id"));
                activity.setName(jsobject.optString("name"));
                activity.setPointNumbers(jsobject.optInt("pointNumbers"));
                activity.setRemarkNumbers(jsobject.optInt("remarkNumbers"));
                activity.setStyle(jsobject.optInt("style"));
                activity.setBannel(jsobject.optString("bannel"));
                activity.setTime(jsobject.optString("time"));
                activity.setPrice(new BigDecimal(jsobject.optString("price")));
                activities.add(activity);
            }
        } else {
            return activities;
        }
        return activities;
    }
}
