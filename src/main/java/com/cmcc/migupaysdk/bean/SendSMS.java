/*
 * Holds a phone number, a digest algorithm, a nonce and a signature for an SMS request. The
 * four-argument constructor or the setters fill them, and the getters return them unchanged.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 短信请求参数
 * 
 */
public class SendSMS implements Serializable{
	private String phoneNo;//手机号
	private String digestAlg;//摘要算法
	private String nonce;//防重放请求参数
	private String sign;//签名结果
	
	public SendSMS(){}
	
	/**
	 * 短信请求签名参数
	 * @param phoneNo
	 * @param digestAlg
	 * @param nonce
	 * @param sign
	 */
	public SendSMS(String phoneNo, String digestAlg, String nonce, String sign) {
		// Argument order is phoneNo, digestAlg, nonce, sign; all are Strings, so swapping nonce
		// and digestAlg would still compile.
		super();
		this.phoneNo = phoneNo;
		this.digestAlg = digestAlg;
		this.nonce = nonce;
		this.sign = sign;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public String getDigestAlg() {
		return digestAlg;
	}
	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}
	public String getNonce() {
		return nonce;
	}
	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	@Override
	public String toString() {
		return "SendSMS [phoneNo=" + phoneNo + ", digestAlg=" + digestAlg
				+ ", nonce=" + nonce + ", sign=" + sign + "]";
	}
}
