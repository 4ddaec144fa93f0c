/*
 * Plain holder for one monthly subscription: its name, image, fee, status, subscribe and
 * unsubscribe dates, expiry, product id and catlogId. Every value is a String kept exactly as set,
 * with no parsing, defaults or validation. Any getter returns null until its setter runs, and
 * callers must interpret the formats themselves.
 */
package com.obletec.cmlearning.bean;

public class MonthSubscribeInfo {
	/**
	 * Getters and setters are interleaved out of field order; each simply reads or replaces one
	 * field.
	 */
	private String subscribedate;
	private String monthImg;
	private String infofee;
	private String status;
	private String unsubscribedate;
	private String expireTime;
	private String productId;
	private String catlogId;
	private String monthName;
	
	public String getSubscribedate() {
		return subscribedate;
	}
	public String getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getCatlogId() {
		return catlogId;
	}
	public void setCatlogId(String catlogId) {
		this.catlogId = catlogId;
	}
	public String getMonthImg() {
		return monthImg;
	}
	public void setMonthImg(String monthImg) {
		this.monthImg = monthImg;
	}
	public String getMonthName() {
		return monthName;
	}
	public void setMonthName(String monthName) {
		this.monthName = monthName;
	}
	public String getInfofee() {
		return infofee;
	}
	public void setInfofee(String infofee) {
		this.infofee = infofee;
	}
	public void setSubscribedate(String subscribedate) {
		this.subscribedate = subscribedate;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUnsubscribedate() {
		return unsubscribedate;
	}
	public void setUnsubscribedate(String unsubscribedate) {
		this.unsubscribedate = unsubscribedate;
	}
	
}
