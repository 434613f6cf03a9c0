/*
 * Models an order with its money amounts, status flags, delivery text and product lines, and
 * builds orders from JSON. The array parser hands each element to the single-object parser. That
 * parser copies the scalar keys, converts money text to BigDecimal and composes the voucher and
 * address text. It then appends an OrdersProducts entry for each element of "ordersProductList".
 * Missing integer and id keys become zero, and a null array gives an empty list.
 */
package com.evtelin.yotaapp.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Orders implements Serializable {
	private static final long serialVersionUID = 1L;

	public static enum paymethodEnum{
		Delivery,Alipay,noPay,UserMoneyPay,groupBuyPay,Marketing,WeiXinPay,
	}
	
	public static enum payEnum{
		no,pay,refund
	}
	
	public static enum checkEnum{
		no,yes
	}
	
	public static enum groupBuyStyleEnum{
		meiTuan,dianPing
	}
	
	private String address;
	private BigDecimal deliveryFee;
	private BigDecimal price;
	private int isClose;
	private int pay;
	private int check;
	private int second;
	private int paymethod;
	private int point;
	private Long voucherId;
	private BigDecimal usemoney;
	private BigDecimal tocalPrice;
	/**
	 * Created empty so the parser can append product lines through the getter, and an order
	 * without "ordersProductList" keeps an empty list.
	 */
	private List<OrdersProducts> ordersProductsArray=new ArrayList<OrdersProducts>();
	/**
	 * Default shown when the JSON has no "voucherStyle" object; the parser replaces it otherwise.
	 */
	private String voucherDesc="无";
	private Long id;
	private String orderNo;
	
	public int getSecond() {
		return second;
	}
	public void setSecond(int second) {
		this.second = second;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public BigDecimal getDeliveryFee() {
		return deliveryFee;
	}
	public void setDeliveryFee(BigDecimal deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
	public int getIsClose() {
		return isClose;
	}
	public void setIsClose(int isClose) {
		this.isClose = isClose;
	}
	public int getCheck() {
		return check;
	}
	public void setCheck(int check) {
		this.check = check;
	}
	public int getPay() {
		return pay;
	}
	public void setPay(int pay) {
		this.pay = pay;
	}
	public int getPaymethod() {
		return paymethod;
	}
	public void setPaymethod(int paymethod) {
		this.paymethod = paymethod;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public BigDecimal getTocalPrice() {
		return tocalPrice;
	}
	public void setTocalPrice(BigDecimal tocalPrice) {
		this.tocalPrice = tocalPrice;
	}
	public BigDecimal getPrice() {
		return price;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	public BigDecimal getUsemoney() {
		return usemoney;
	}
	public void setUsemoney(BigDecimal usemoney) {
		this.usemoney = usemoney;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public Long getVoucherId() {
		return voucherId;
	}
	public void setVoucherId(Long voucherId) {
		this.voucherId = voucherId;
	}
	public List<OrdersProducts> getOrdersProductsArray() {
		return ordersProductsArray;
	}
	public void setOrdersProductsArray(List<OrdersProducts> ordersProductsArray) {
		this.ordersProductsArray = ordersProductsArray;
	}
	public String getVoucherDesc() {
		return voucherDesc;
	}
	public void setVoucherDesc(String voucherDesc) {
		this.voucherDesc = voucherDesc;
	}
	
	public static Orders jsonTransformNSDictionary(JSONObject json){
		Orders orders=new Orders();
		orders.setId(json.optLong("id"));
		orders.setPaymethod(json.optInt("paymethod"));
		orders.setOrderNo(json.optString("orderNo"));
		orders.setPoint(json.optInt("point"));
		// optLong yields 0 for a missing key, so a parsed order carries voucherId 0 rather than
		// null.
		orders.setVoucherId(json.optLong("voucherId"));
		// The money fields hold numeric text because BigDecimal accepts nothing else; a missing
		// one is "0.00".
		orders.setUsemoney(new BigDecimal(json.optString("usemoney", "0.00")));
		orders.setTocalPrice(new BigDecimal(json.optString("tocalPrice", "0.00")));
		orders.setPrice(new BigDecimal(json.optString("price", "0.00")));
		orders.setDeliveryFee(new BigDecimal(json.optString("deliveryFee", "0.00")));
		orders.setCheck(json.optInt("check"));
		orders.setPay(json.optInt("pay"));
		orders.setIsClose(json.optInt("isClose"));
		orders.setSecond(json.optInt("second", 0));
		if(json.optJSONObject("voucherStyle")!=null){
			// Builds "(" + showName + ") 金额:" + money; for showName "A" and money "5" the text is
			// "(A) 金额:5".
			orders.setVoucherDesc("("+json.optJSONObject("voucherStyle").optString("showName")+") 金额:"+json.optJSONObject("voucherStyle").optString("money"));
		}
		// Two display lines: user name and phone, then the address library text and address;
		// missing parts become empty text, so the spaces and the line break are always present.
		orders.setAddress(json.optString("userName")+" "+json.optString("phone")+"\n"+json.optString("addressLib")+" "+json.optString("address"));
		JSONArray jsonArray=json.optJSONArray("ordersProductList");
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){
				OrdersProducts ordersProducts=new OrdersProducts();
				// All order-level keys are read above, so the variable is reused for each product
				// entry.
				json=jsonArray.optJSONObject(i);
				// Each entry needs a "products" object; without it optJSONObject returns null and
				// this call throws.
				ordersProducts.setPic(json.optJSONObject("products").optString("weixinPic"));
				ordersProducts.setName(json.optJSONObject("products").optString("name"));
				// Unlike the order totals there is no "0.00" default here, so each entry must
				// carry numeric price text or BigDecimal throws NumberFormatException.
				ordersProducts.setUnitPrice(new BigDecimal(json.optString("price")));
				ordersProducts.setMealStyle(json.optInt("mealStyle"));
				ordersProducts.setBalance(json.optString("balance"));
				orders.getOrdersProductsArray().add(ordersProducts);
			}
			return orders;
		}
		else{
			return orders;
		}
	}
	
	public static List<Orders> jsonTransform(JSONArray jsonArray){
		List<Orders> list=new ArrayList<Orders>();
		// A null array gives an empty list; each element must be a JSON object for the
		// single-object parser.
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.length();i++){				
				JSONObject json=jsonArray.optJSONObject(i);
				list.add(jsonTransformNSDictionary(json));
			}
			return list;
		}
		else{
			return list;
		}
	}
}
