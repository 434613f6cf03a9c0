/*
 * Holds one account's profile, balance, points, VIP card and message counters as a serializable
 * bean with a plain getter and setter per field. The static jsonTransform builds an instance from
 * a server JSONObject. It reads every key with its own fallback, so a reply with missing keys
 * still yields a filled object, with only voucherList left at null. paraEnum just names user
 * attributes and holds no mapping to the fields.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class User implements Serializable {

    /** 用户id */
    private Long id;
    /** 用户手机号 */
    private String phone;
    /** 用户昵称 */
    private String nickName;
    /** 地址 */
    private String address;
    /** 用户余额 */
    private BigDecimal money;
    /** 默认地址ID */
    private String addressId;
    /** 用户头像 */
    private String head;
    /** 用户积分 */
    private int point;
    /** 未读消息数量 */
    private int messageNoReadNumber;
    /** 优惠券数量 */
    private int voucherCount;
    /** 用户类型 */
    private int peopleStyle;
    private int age;// 年龄
    private int sex;// 性别
    private int height;// 身高
    /** 储值余额数量 */
    private int haveBalanceCount;
    /** 会员卡id */
    private Long memberCardId;
    /** 是否是vip */
    private int isVip;
    /** vip卡名称 */
    private String memberCardName;
    /** 锁定标记 */
    private int isLock;
    /** 用户枚举列表 */
    public static enum paraEnum {
        /**
         * The constants follow the user fields by name. An enum constant carries no value, so any
         * code that uses one must map it to the matching field itself.
         */
        USER_ID, USER_PHONE, USER_NICKNAME, USER_MONEY, USER_ADDRESSID, USER_HEAD, USER_POINT, PEOPLESTYLE, MESSAGE_NO_READ_NUMBER, VOUCHER_COUNT,
        USER_isHaveNotify, USER_isHaveMessage, USER_fetchDummyCardCount, USER_fetchDummyCardCanUserCount, USER_memberCardId, USER_isVip,
        USER_memberCardName, USER_KEY, USER_ADDRESS, USER_AGE, USER_SEX, USER_HEIGHT, USER_HaveBalanceCount
    }

    /** 用户key */
    private String userKey;

    /** 领取虚拟卡张数 */
    private int fetchDummyCardCount;
    /** 可使用虚拟卡张数 */
    private int fetchDummyCardCanUserCount;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getHaveBalanceCount() {
        return haveBalanceCount;
    }

    public void setHaveBalanceCount(int haveBalanceCount) {
        this.haveBalanceCount = haveBalanceCount;
    }

    public Long getMemberCardId() {
        return memberCardId;
    }

    public void setMemberCardId(Long memberCardId) {
        this.memberCardId = memberCardId;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getMemberCardName() {
        return memberCardName;
    }

    public void setMemberCardName(String memberCardName) {
        this.memberCardName = memberCardName;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public int getFetchDummyCardCount() {
        return fetchDummyCardCount;
    }

    public void setFetchDummyCardCount(int fetchDummyCardCount) {
        this.fetchDummyCardCount = fetchDummyCardCount;
    }

    public int getFetchDummyCardCanUserCount() {
        return fetchDummyCardCanUserCount;
    }

    public void setFetchDummyCardCanUserCount(int fetchDummyCardCanUserCount) {
        this.fetchDummyCardCanUserCount = fetchDummyCardCanUserCount;
    }

    /**
     * isHaveNotify and isHaveMessage are strings, not booleans. jsonTransform leaves "0" in them
     * when the server omits the key.
     */
    public String getIsHaveNotify() {
        return isHaveNotify;
    }

    public void setIsHaveNotify(String isHaveNotify) {
        this.isHaveNotify = isHaveNotify;
    }

    public String getIsHaveMessage() {
        return isHaveMessage;
    }

    public void setIsHaveMessage(String isHaveMessage) {
        this.isHaveMessage = isHaveMessage;
    }

    /** 是否有系统通知 */
    private String isHaveNotify;
    /** 是否有消息更新 */
    private String isHaveMessage;

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getNickName() {
        return nickName;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public BigDecimal getMoney() {
        return money;
    }
    public void setMoney(BigDecimal money) {
        this.money = money;
    }
    public String getAddressId() {
        return addressId;
    }
    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
    public String getHead() {
        return head;
    }
    public void setHead(String head) {
        this.head = head;
    }
    public int getPoint() {
        return point;
    }
    public void setPoint(int point) {
        this.point = point;
    }
    public int getMessageNoReadNumber() {
        return messageNoReadNumber;
    }
    public void setMessageNoReadNumber(int messageNoReadNumber) {
        this.messageNoReadNumber = messageNoReadNumber;
    }
    public int getVoucherCount() {
        return voucherCount;
    }
    public void setVoucherCount(int voucherCount) {
        this.voucherCount = voucherCount;
    }
    public int getPeopleStyle() {
        return peopleStyle;
    }
    public void setPeopleStyle(int peopleStyle) {
        this.peopleStyle = peopleStyle;
    }
    /**
     * voucherList is a raw List that jsonTransform never sets, so it stays null until
     * setVoucherList is called.
     */
    public List getVoucherList() {
        return voucherList;
    }
    public void setVoucherList(List voucherList) {
        this.voucherList = voucherList;
    }
    /**
     * Package-private, unlike the other fields, so classes in the same bean package can read it
     * directly.
     */
    List voucherList;

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }
    /** 从JSON转换为用户 */
    public static User jsonTransform(JSONObject json) {

        // The argument must not be null, or the first optString call throws NullPointerException.
        // Each field is read on its own, so the order of these assignments does not matter.
        User user = new User();
        // addressId stays a string here and falls back to "-1" when absent, which keeps a missing
        // default address apart from any real id.
        user.addressId = json.optString("addressId", "-1");
        user.address = json.optString("address", "");
        user.point = json.optInt("point", 0);
        // head and userKey use the one-argument optString, which gives an empty string rather than
        // null when the key is missing.
        user.head = json.optString("head");
        // money is parsed from its string form. An absent key gives 0, and "12.50" gives 12.50
        // with scale 2. A value that is not a decimal number, including an empty string, makes the
        // BigDecimal constructor throw NumberFormatException.
        user.money = new BigDecimal(json.optString("money", "0"));
        user.nickName = json.optString("nickName", "");
        user.phone = json.optString("phone", "");
        user.isLock = json.optInt("isLock", 0);

        user.isHaveNotify = json.optString("isHaveNotify", "0");
        user.isHaveMessage = json.optString("isHaveMessage", "0");
        user.fetchDummyCardCount = json.optInt("fetchDummyCardCount", 0);
        user.fetchDummyCardCanUserCount = json.optInt("fetchDummyCardCanUserCount", 0);
        // optLong without a fallback yields 0 for a missing id, so the boxed id is never null
        // after this call.
        user.id = json.optLong("id");
        user.userKey = json.optString("userKey");
        // peopleStyle falls back to -1, which keeps a missing user type apart from a type coded 0.
        user.peopleStyle = json.optInt("peopleStyle", -1);
        user.messageNoReadNumber = json.optInt("messageNoReadNumber", 0);
        user.voucherCount = json.optInt("voucherCount", 0);
        // VIP
        user.memberCardId = json.optLong("memberCardId",1);
        user.isVip = json.optInt("isVip", 0);
        user.memberCardName = json.optString("memberCardName", "普通会员");
        user.haveBalanceCount = json.optInt("haveBalanceCount", 0);
        // Height and age fall back to 0 and sex falls back to 1 when absent. These go through
        // setters, which store the value just as the direct field writes above do.
        user.setHeight(json.optInt("height"));
        user.setAge(json.optInt("age"));
        user.setSex(json.optInt("sex", 1));
        return user;

    }
}
