/*
 * Holds every parameter of a payment request as a string: token, channel, transaction serial,
 * product and price details, coupon data, callback address, marketing flag, extension fields and
 * digest algorithm. The fourteen-argument constructor sets them all at once, and setters change
 * them individually. Getters hand the stored values back untouched. Nothing is parsed or checked
 * here, and the class is Serializable, so an instance can be written out and restored as is.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 支付请求参数对象
 * 
 */
public class PayRequestParams implements Serializable{
	private String token;//登录成功后获取的Token
	private String companyID;//渠道号
	private String transactionId;//交易流水号
	private String producatInfo;//商品信息
	/**
	 * count, totalPrice, couponPrice and couponCount are kept as text; nothing here parses them,
	 * so a value such as "1.5" or "" passes through unchanged and any numeric check falls to
	 * whoever reads them.
	 */
	private String count;//商品数量
	private String totalPrice;//交易总额
	private String priceInfo;//金额信息
	private String couponPrice;//优惠券金额
	private String couponCount;//优惠券数量
	private String returnUrl;//页面回调地址
	private String isMarketing;//是否营销
	/**
	 * Stored as raw JSON text; this class neither parses nor validates it.
	 */
	private String bizEXT;//扩展字段,json字符串
	private String idEXT;//渠道扩展id
	private String digestAlg;//摘要算法
	/**
	 * All fourteen fields start null.
	 */
	public PayRequestParams() {
		super();
	}
	/**
	 * 缴费参数
	 * @param token 登录成功后获取的Token
	 * @param companyID 渠道号
	 * @param transactionId 交易流水号
	 * @param producatInfo 商品信息
	 * @param count 商品数量
	 * @param totalPrice 交易总额
	 * @param priceInfo 金额信息
	 * @param couponPrice 优惠券金额
	 * @param couponCount 优惠券数量
	 * @param returnUrl 页面回调地址
	 * @param bizEXT 扩展字段,json字符串
	 * @param idEXT 渠道扩展id
	 * @param digestAlg 摘要算法
	 * @param isMarketing 是否营销
	 */
	public PayRequestParams(String token, String companyID,
			String transactionId, String producatInfo, String count,
			String totalPrice, String priceInfo, String couponPrice,
			String couponCount, String returnUrl, String bizEXT,
			String idEXT,String digestAlg,String isMarketing) {
		// Arguments are assigned by position, and their order differs from the field order:
		// isMarketing comes last here although its field follows returnUrl, with bizEXT, idEXT and
		// digestAlg placed between. Every parameter is a String, so a swapped pair still compiles;
		// check positions against the parameter list when calling.
		super();
		this.token = token;
		this.companyID = companyID;
		this.transactionId = transactionId;
		this.producatInfo = producatInfo;
		this.count = count;
		this.totalPrice = totalPrice;
		this.priceInfo = priceInfo;
		this.couponPrice = couponPrice;
		this.couponCount = couponCount;
		this.returnUrl = returnUrl;
		this.bizEXT = bizEXT;
		this.idEXT = idEXT;
		this.digestAlg = digestAlg;
		this.isMarketing = isMarketing;
	}
	public String getIsMarketing() {
		return isMarketing;
	}
	public void setIsMarketing(String isMarketing) {
		this.isMarketing = isMarketing;
	}
	public String getReturnUrl() {
		return returnUrl;
	}
	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
	public String getIdEXT() {
		return idEXT;
	}
	public void setIdEXT(String idEXT) {
		this.idEXT = idEXT;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getPriceInfo() {
		return priceInfo;
	}
	public void setPriceInfo(String priceInfo) {
		this.priceInfo = priceInfo;
	}
	public String getCompanyID() {
		return companyID;
	}
	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public String getProducatInfo() {
		return producatInfo;
	}
	public void setProducatInfo(String producatInfo) {
		this.producatInfo = producatInfo;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getCouponPrice() {
		return couponPrice;
	}
	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}
	public String getCouponCount() {
		return couponCount;
	}
	public void setCouponCount(String couponCount) {
		this.couponCount = couponCount;
	}
	public String getBizEXT() {
		return bizEXT;
	}
	public void setBizEXT(String bizEXT) {
		this.bizEXT = bizEXT;
	}
	public String getDigestAlg() {
		return digestAlg;
	}
	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}
	@Override
	public String toString() {
		// Prints all fourteen fields, the token included, in constructor-argument order.
		return "PayRequestParams [token=" + token + ", companyID=" + companyID
				+ ", transactionId=" + transactionId + ", producatInfo="
				+ producatInfo + ", count=" + count + ", totalPrice="
				+ totalPrice + ", priceInfo=" + priceInfo + ", couponPrice="
				+ couponPrice + ", couponCount=" + couponCount
				+ ", returnUrl=" + returnUrl + ", bizEXT=" + bizEXT
				+ ", idEXT=" + idEXT + ", digestAlg=" + digestAlg
				+ ", isMarketing=" + isMarketing + "]";
	}
	
	
}
