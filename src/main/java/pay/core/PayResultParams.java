/*
 * Mutable holder for one payment result: transaction and order ids, result, code and message, pay
 * types, bizEXT and two prices, all strings. It has no behaviour beyond its constructors,
 * accessors and toString, so any validation or conversion of these values happens wherever the
 * object is filled or read.
 */
package pay.core;

public final class PayResultParams {
	private String transactionID;
	private String orderId;
	private String orderResult;
	private String code;
	private String message;
	private String payType;
	private String otherType;
	private String bizEXT;
	/**
	 * Prices stay strings, so summing or comparing them needs parsing; nothing here checks their
	 * format.
	 */
	private String totalPrice;
	private String otherPrice;
	
	/**
	 * Leaves every field null until the setters fill them.
	 */
	public PayResultParams() {
	
	}
	
	/**
	 * Takes ten strings in field order; swapping two arguments still compiles, so callers must
	 * match this order exactly.
	 */
	public PayResultParams(String transactionID, String orderId, String orderResult, String code, String message,
						   String payType, String otherType, String bizEXT, String totalPrice,
						   String otherPrice) {
		this.transactionID = transactionID;
		this.orderId = orderId;
		this.orderResult = orderResult;
		this.code = code;
		this.message = message;
		this.payType = payType;
		this.otherType = otherType;
		this.bizEXT = bizEXT;
		this.totalPrice = totalPrice;
		this.otherPrice = otherPrice;
	}
	
	public final String getTransactionID() {
		return transactionID;
	}
	
	public final void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	
	public final String getOrderId() {
		return orderId;
	}
	
	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public final String getOrderResult() {
		return orderResult;
	}
	
	public final void setOrderResult(String orderResult) {
		this.orderResult = orderResult;
	}
	
	public final String getCode() {
		return code;
	}
	
	public final void setCode(String code) {
		this.code = code;
	}
	
	public final String getMessage() {
		return message;
	}
	
	public final void setMessage(String message) {
		this.message = message;
	}
	
	public final String getPayType() {
		return payType;
	}
	
	public final void setPayType(String payType) {
		this.payType = payType;
	}
	
	public final String getOtherType() {
		return otherType;
	}
	
	public final void setOtherType(String otherType) {
		this.otherType = otherType;
	}
	
	public final String getBizEXT() {
		return bizEXT;
	}
	
	public final void setBizEXT(String bizEXT) {
		this.bizEXT = bizEXT;
	}
	
	public final String getTotalPrice() {
		return totalPrice;
	}
	
	public final void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	
	public final String getOtherPrice() {
		return otherPrice;
	}
	
	public final void setOtherPrice(String otherPrice) {
		this.otherPrice = otherPrice;
	}
	
	/**
	 * Output is labelled PayResultXMLParams rather than with the class name, which matters when
	 * searching logs for it.
	 */
	@Override
	public final String toString() {
		return "PayResultXMLParams [transactionID=" + transactionID + ", orderId=" + orderId + ", orderResult="
				+ orderResult + ", code=" + code + ", message=" + message + ", payType=" + payType + ", otherType="
				+ otherType + ", bizEXT=" + bizEXT + ", totalPrice=" + totalPrice + ", otherPrice=" + otherPrice + "]";
	}
	
}
