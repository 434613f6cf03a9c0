/*
 * Holds one meal record with an address label, special note, product name and nutrition values,
 * plus a getter and setter per field. Two static parsers fill it from different JSON shapes.
 * jsonTransformDic reads a single object and sets id, address label, note and time. jsonTransform
 * walks an array and sets product name, change flag and nutrition values instead. The two build
 * the address label in opposite orders and fill a blank note differently, so a field's text
 * depends on which parser built the object.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMeal implements Serializable {

	private Long id;

	private Long addressId;

	/**
	 * date, style, ordersProductId and userMealStyle are set by neither parser, so they keep null
	 * or 0 unless a caller sets them.
	 */
	private String date;

	private int style;

	private Long ordersProductId;

	private String productName;

	private String special;

	private String address;

	private int userMealStyle;

	/**
	 * Nutrition amounts are whole numbers. Only the array parser fills them, with 0 for any
	 * missing key.
	 */
	private int cal;

	private int fat;

	private int protein;

	private int carbohydrate;

	private int dietaryfiber;

	private int cholesterol;
	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public Long getOrdersProductId() {
		return ordersProductId;
	}

	public void setOrdersProductId(Long ordersProductId) {
		this.ordersProductId = ordersProductId;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Long getAddressId() {
		return addressId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	public int getUserMealStyle() {
		return userMealStyle;
	}

	public void setUserMealStyle(int userMealStyle) {
		this.userMealStyle = userMealStyle;
	}

	/**
	 * Only the array parser sets canChange, and optBoolean gives false when the key is missing.
	 */
	private boolean canChange;

	public boolean isCanChange() {
		return canChange;
	}

	public void setCanChange(boolean canChange) {
		this.canChange = canChange;
	}

	public int getCal() {
		return cal;
	}

	public void setCal(int cal) {
		this.cal = cal;
	}

	public int getFat() {
		return fat;
	}

	public void setFat(int fat) {
		this.fat = fat;
	}

	public int getProtein() {
		return protein;
	}

	public void setProtein(int protein) {
		this.protein = protein;
	}

	public int getCarbohydrate() {
		return carbohydrate;
	}

	public void setCarbohydrate(int carbohydrate) {
		this.carbohydrate = carbohydrate;
	}

	public int getDietaryfiber() {
		return dietaryfiber;
	}

	public void setDietaryfiber(int dietaryfiber) {
		this.dietaryfiber = dietaryfiber;
	}

	public int getCholesterol() {
		return cholesterol;
	}

	public void setCholesterol(int cholesterol) {
		this.cholesterol = cholesterol;
	}

	/**
	 * Returns null, not an empty meal, for a null or empty object. productName, canChange and the
	 * nutrition values stay at their defaults.
	 */
	public static UserMeal jsonTransformDic(JSONObject json) {
		if (json == null || json.length() == 0) {
			return null;
		}
		UserMeal userMeal = new UserMeal();
		userMeal.setId(json.optLong("id"));
		userMeal.setAddressId(json.optLong("addressId"));

		// The label has two lines. With userName u, phone p, addressLib a and address d it reads
		// "u p\na d". Missing parts become empty strings, but the spaces and the line break stay.
		userMeal.setAddress(String.format("%s %s\n%s %s", json.optString("userName", ""), json.optString("phone", ""),
				json.optString("addressLib", ""), json.optString("address", "")));
		userMeal.setSpecial(json.optString("special"));
		userMeal.setTime(json.optString("time", ""));
		// A blank or whitespace-only note becomes an empty string here, unlike the array parser.
		if (userMeal.getSpecial() == null || userMeal.getSpecial().trim().length() == 0) {
			userMeal.setSpecial("");
		}
		return userMeal;
	}

	/**
	 * Returns an empty list, never null, for a null array, and keeps the array's order. Each
	 * element must be an object holding a nested products object; otherwise optJSONObject returns
	 * null and the following call throws NullPointerException.
	 */
	public static List<UserMeal> jsonTransform(JSONArray array) {
		List<UserMeal> list = new ArrayList<UserMeal>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);

			UserMeal userMeal = new UserMeal();
			userMeal.setId(json.optLong("id"));
			userMeal.setAddressId(json.optLong("addressId"));

			userMeal.setProductName(json.optJSONObject("products").optString("name"));
			// Here the address comes first and name plus phone form the second line, the reverse
			// of jsonTransformDic; time is not set.
			userMeal.setAddress(json.optString("address") + "\n" + json.optString("userName") + " " + json.optString("phone"));
			userMeal.setSpecial(json.optString("special"));
			userMeal.setCanChange(json.optBoolean("canChange"));
			if (userMeal.getSpecial() == null || userMeal.getSpecial().trim().length() == 0) {
				// In this parser a blank note is shown as 无.
				userMeal.setSpecial("无");
			}
			userMeal.setCal(json.optInt("cal"));
			userMeal.setProtein(json.optInt("protein"));
			userMeal.setCarbohydrate(json.optInt("carbohydrate"));
			userMeal.setDietaryfiber(json.optInt("dietaryfiber"));
			userMeal.setCholesterol(json.optInt("cholesterol"));
			userMeal.setFat(json.optInt("fat"));
			list.add(userMeal);
		}
		return list;
	}
}
