/*
 * Serializable set of billing parameters for one charge, passed alone to MiguSdk.payOffLine and in
 * arrays to queryPolicy. validation() checks the fields in a fixed order and returns the message
 * of the first rule that fails, or the literal string SUCCESS when all pass. Callers therefore
 * compare the returned string rather than test for null.
 */
package com.zendarel.sdk.api;

import android.text.TextUtils;

import java.io.Serializable;

public class PayInfo implements Serializable {

	private static final long serialVersionUID = -5177012839975079926L;

	private String orderId;

	private String price;

	private String channelId;

	private String cpId;

	private String productId;

	private String contentId;

	private String vasType;

	private String servType;

	private String orderType;

	private String channelClass;

	private String spCode;

	/**
	 * Optional bean attached to the charge; once it is set, validation also requires orderType.
	 */
	private IPayBean payBean;
	
	private String servCode;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getVasType() {
		return vasType;
	}

	public void setVasType(String vasType) {
		this.vasType = vasType;
	}

	public String getServType() {
		return servType;
	}

	public void setServType(String servType) {
		this.servType = servType;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getChannelClass() {
		return channelClass;
	}

	public void setChannelClass(String channelClass) {
		this.channelClass = channelClass;
	}

	public String getSpCode() {
		return spCode;
	}

	public void setSpCode(String spCode) {
		this.spCode = spCode;
	}

	public IPayBean getPayBean() {
		return payBean;
	}

	public void setPayBean(IPayBean payBean) {
		this.payBean = payBean;
	}

	public String getServCode() {
		return servCode;
	}

	public void setServCode(String servCode) {
		this.servCode = servCode;
	}

	/**
	 * 计费参数合法性检验 
	 * @return 校验通过返回 SUCCESS，否则返回错误信息
	 */
	public String validation(){
		// The length must be exactly 22, so both 21 and 23 characters fail with this message.
		if(TextUtils.isEmpty(this.orderId) || this.orderId.length() != 22){
			return "[orderId]不能为空且长度必须为22位";
		}
		// price must be non-empty, at most 128 characters, and parseable by Float.parseFloat. For
		// example, "1.5" and "1e2" pass, while "abc" gets the numeric-type message.
		if(TextUtils.isEmpty(this.price) || this.price.length()>128){
			return "[price]参数校验不合法";
		}else{
			try {
				Float.parseFloat(price);
			} catch (Exception e) {
				return "[price]只能为数字类型";
			}
		}
		if (TextUtils.isEmpty(this.channelId)) {
			return "[channelId]参数校验不合法";
		}
		
		if (TextUtils.isEmpty(this.cpId)) {
			return "[cpId]参数校验不合法";
		}
		
		// vasType has one to three characters, and servType depends on it. With a vasType other
		// than "0", servType must be null or empty. With vasType "0", servType must be one of "0"
		// to "5". So vasType "1" with servType "2" fails, and vasType "0" with a null servType
		// fails.
		if (TextUtils.isEmpty(this.vasType) || this.vasType.length() > 3) {
			return "[vasType]参数校验不合法";
		}else if(!this.vasType.equals("0") && !TextUtils.isEmpty(this.servType)){
			return "[servType]只适用于咪咕+填写";
		}else if(this.vasType.equals("0") && (this.servType == null || (!this.servType.equals("0") && !this.servType.equals("3")  
			&& !this.servType.equals("4") && !this.servType.equals("1")
			&& !this.servType.equals("2") && !this.servType.equals("5")))){
			return "[servType]只能填写 0 1 2 3 4 5 中的值";
		}
		
		if(this.payBean != null && TextUtils.isEmpty(this.orderType)){
			return "已知【payBean】未传入【orderType】";
		}
		return "SUCCESS";
	}
}
