/*
 * Builds AppGroup beans from a JSON array of groups. Each group carries image and title strings,
 * several recommendation lists, a seckill list and named teacher-content lists. jsonTransform
 * fills the banner, meal and activity lists through one shared helper, appends the first two
 * banner entries again, and then concatenates the three lists into allList. As a result, allList
 * already contains the repeated banner entries. The ViewPager reference and the teacher content
 * index are never read from JSON; they are only held for whoever uses the group.
 */
package com.evtelin.yotaapp.bean;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppGroup {

    /**
     * Filled from optLong, so it is 0 rather than null when "id" is missing.
     */
    private Long id;
    private String name;
    //教授预约背景图片
    private String tearchBannel;
    //营养师预约背景图片
    private String dietitianBannel;
    //教授列表页面展示
    private String tearchListBannel;
    //营养师列表页面展示
    private String dietitianListBannel;

    /**
     * Titles for the two list pages, read as strings and empty when absent.
     */
    private String tearchListTitle;
    private String dietitianListTitle;
    //banner页面产品
    private ViewPager bannelViewpager;

    /**
     * The four recommendation lists start empty rather than null. The helper can therefore append
     * to them directly, and callers can iterate them even when the JSON omits a list.
     */
    private List<AppGroupRecommend> bannelList = new ArrayList<AppGroupRecommend>();
    private List<AppGroupRecommend> mealList = new ArrayList<AppGroupRecommend>();
    private List<AppGroupRecommend> activityList = new ArrayList<AppGroupRecommend>();

    private List<AppGroupRecommend> allList = new ArrayList<AppGroupRecommend>();

    /**
     * Each entry holds a name, a style, a banner and its own TeacherContent list, parsed from that
     * entry's nested "list" array.
     */
    private List<NameList> teacherContentNameList = new ArrayList<NameList>();

    /**
     * jsonTransform replaces this with the result of Seckill.jsonTransform, so the empty default
     * only holds until parsing.
     */
    private List<Seckill> seckillList = new ArrayList<Seckill>();

    public List<NameList> getTeacherContentNameList() {
        return teacherContentNameList;
    }

    public void setTeacherContentNameList(List<NameList> teacherContentNameList) {
        this.teacherContentNameList = teacherContentNameList;
    }

    /**
     * jsonTransform never sets this, so it starts at 0; only the accessors change it.
     */
    private int teacherContentNameIndex;

    public ViewPager getBannelViewpager() {
        return bannelViewpager;
    }

    public void setBannelViewpager(ViewPager bannelViewpager) {
        this.bannelViewpager = bannelViewpager;
    }

    /**
     * Appends to the list passed in instead of returning a new one, so the caller decides which
     * field receives the items. A null or empty array leaves that list unchanged, and each element
     * must be a JSON object.
     */
    private static void jsonTransToAppGroupRecommendForm(List<AppGroupRecommend> appGroupRecommendList,
                                                         JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() != 0 && jsonArray != null) {
            JSONObject jsonObject;
            AppGroupRecommend appGroupRecommend;
            for (int iCount = 0; iCount < jsonArray.length(); iCount++) {
                jsonObject = jsonArray.optJSONObject(iCount);
                appGroupRecommend = new AppGroupRecommend();
                // Missing numeric keys become 0 and missing string keys become empty strings
                // through the opt getters.
                appGroupRecommend.setStyle(jsonObject.optInt("style"));
                appGroupRecommend.setId(jsonObject.optLong("id"));
                appGroupRecommend.setBannel(jsonObject.optString("bannel"));
                appGroupRecommend.setRecommendStyle(jsonObject.optInt("recommendStyle"));
                appGroupRecommend.setRecommendValue(jsonObject.optString("recommendValue"));
                appGroupRecommend.setTitle(jsonObject.optString("title"));
                appGroupRecommend.setDes(jsonObject.optString("des"));
                appGroupRecommend.setJump(jsonObject.optString("jump"));
                appGroupRecommendList.add(appGroupRecommend);
            }
        }
    }

    /**
     * Returns an empty list for a null array, and otherwise one AppGroup per element in the same
     * order.
     */
    public static List<AppGroup> jsonTransform(JSONArray jsonArray) {
        List<AppGroup> appGroups = new ArrayList<AppGroup>();
        if (jsonArray != null) {
            JSONObject jsonObject;
            AppGroup appGroup;
            // These locals are reused for every nested array inside the loop, and each is
            // reassigned before it is read.
            JSONArray nestJsonArray = null;
            JSONObject nestJsonObject;
            NameList nameList;
            for (int iCount = 0; iCount < jsonArray.length(); iCount++) {
                jsonObject = jsonArray.optJSONObject(iCount);
                appGroup = new AppGroup();
                appGroup.id = jsonObject.optLong("id");
                appGroup.name = jsonObject.optString("name");

                appGroup.tearchBannel = jsonObject.optString("tearchBannel");
                appGroup.dietitianBannel = jsonObject.optString("dietitianBannel");
                appGroup.tearchListBannel = jsonObject.optString("tearchListBannel");
                appGroup.dietitianListBannel = jsonObject.optString("dietitianListBannel");
                appGroup.tearchListTitle = jsonObject.optString("tearchListTitle");
                appGroup.dietitianListTitle = jsonObject.optString("dietitianListTitle");
                nestJsonArray = jsonObject.optJSONArray("bannelRecommendList");
                // bannelList must be filled here, before the duplication step below, because that
                // step reads its parsed items.
                AppGroup.jsonTransToAppGroupRecommendForm(appGroup.bannelList, nestJsonArray);
                nestJsonArray = jsonObject.optJSONArray("mealRecommendList");
                AppGroup.jsonTransToAppGroupRecommendForm(appGroup.mealList, nestJsonArray);
                //活动
                nestJsonArray = jsonObject.optJSONArray("activityRecommendList");
                AppGroup.jsonTransToAppGroupRecommendForm(appGroup.activityList, nestJsonArray);
                nestJsonArray = jsonObject.optJSONArray("seckillList");
                appGroup.setSeckillList(Seckill.jsonTransform(nestJsonArray));
                nestJsonArray = jsonObject.optJSONArray("teacherContentNameList");
                // A missing or empty "teacherContentNameList" leaves teacherContentNameList empty.
                if (nestJsonArray != null) {
                    if (nestJsonArray.length() > 0) {
                        for (int i = 0; i < nestJsonArray.length(); i++) {
                            nestJsonObject = nestJsonArray.optJSONObject(i);
                            nameList = new NameList();
                            nameList.setName(nestJsonObject.optString("name"));
                            nameList.setStyle(nestJsonObject.optInt("style"));
                            nameList.setBannel(nestJsonObject.optString("bannel"));
                            nameList.setList(TeacherContent.jsonTransform(nestJsonObject
                                    .optJSONArray("list")));
                            appGroup.teacherContentNameList.add(nameList);
                        }
                    }
                }
                //多于1条的时候直接做循环
                if (appGroup.bannelList != null) {
                    // With two or more banners, the first two entries are appended again, so [A,
                    // B, C] becomes [A, B, C, A, B]. A single banner is left alone. The appended
                    // items are the same objects, not copies.
                    if (appGroup.bannelList.size() > 1) {
                        appGroup.bannelList.add(appGroup.bannelList.get(0));
                        appGroup.bannelList.add(appGroup.bannelList.get(1));
                    }
                }
                //做合并，合并成一个List
                appGroup.allList.addAll(appGroup.bannelList);
                appGroup.allList.addAll(appGroup.mealList);
                appGroup.allList.addAll(appGroup.activityList);
                appGroups.add(appGroup);
            }
        } else {
            return appGroups;
        }
        return appGroups;
    }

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

    public String getTearchBannel() {
        return tearchBannel;
    }

    public void setTearchBannel(String tearchBannel) {
        this.tearchBannel = tearchBannel;
    }

    public String getDietitianBannel() {
        return dietitianBannel;
    }

    public void setDietitianBannel(String dietitianBannel) {
        this.dietitianBannel = dietitianBannel;
    }

    public String getTearchListBannel() {
        return tearchListBannel;
    }

    public void setTearchListBannel(String tearchListBannel) {
        this.tearchListBannel = tearchListBannel;
    }

    public String getDietitianListBannel() {
        return dietitianListBannel;
    }

    public void setDietitianListBannel(String dietitianListBannel) {
        this.dietitianListBannel = dietitianListBannel;
    }

    public String getTearchListTitle() {
        return tearchListTitle;
    }

    public void setTearchListTitle(String tearchListTitle) {
        this.tearchListTitle = tearchListTitle;
    }

    public String getDietitianListTitle() {
        return dietitianListTitle;
    }

    public void setDietitianListTitle(String dietitianListTitle) {
        this.dietitianListTitle = dietitianListTitle;
    }

    public List<AppGroupRecommend> getBannelList() {
        return bannelList;
    }

    /**
     * Replacing a list through a setter does not rebuild allList, which keeps the items it
     * received during parsing.
     */
    public void setBannelList(List<AppGroupRecommend> bannelList) {
        this.bannelList = bannelList;
    }

    public List<AppGroupRecommend> getMealList() {
        return mealList;
    }

    public void setMealList(List<AppGroupRecommend> mealList) {
        this.mealList = mealList;
    }

    public List<AppGroupRecommend> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<AppGroupRecommend> activityList) {
        this.activityList = activityList;
    }

    public List<AppGroupRecommend> getAllList() {
        return allList;
    }

    public void setAllList(List<AppGroupRecommend> allList) {
        this.allList = allList;
    }

    public List<Seckill> getSeckillList() {
        return seckillList;
    }

    public void setSeckillList(List<Seckill> seckillList) {
        this.seckillList = seckillList;
    }

    public int getTeacherContentNameIndex() {
        return teacherContentNameIndex;
    }

    public void setTeacherContentNameIndex(int teacherContentNameIndex) {
        this.teacherContentNameIndex = teacherContentNameIndex;
    }
}
