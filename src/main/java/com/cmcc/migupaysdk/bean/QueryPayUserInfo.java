/*
 * Carries a user identifier, a digest algorithm, a nonce and a signature for a query, filled
 * through the four-argument constructor or the setters. Because it is Serializable, all four
 * values survive serialization.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

public class QueryPayUserInfo implements Serializable{
	private String IDValue;//用户标识
	private String digestAlg;//摘要算法
	private String nonce;//唯一字符串
	private String sign;//签名结果
	
	public QueryPayUserInfo(){}
	
	/**
	 * 查询是否设置过支付密码
	 * @param iDValue
	 * @param digestAlg
	 * @param nonce
	 * @param sign
	 */
	public QueryPayUserInfo(String iDValue, String digestAlg, String nonce,
			String sign) {
		// This constructor takes sign directly, and its argument order puts digestAlg before
		// nonce.
		super();
		IDValue = iDValue;
		this.digestAlg = digestAlg;
		this.nonce = nonce;
		this.sign = sign;
	}
	public String getIDValue() {
		return IDValue;
	}
	public void setIDValue(String iDValue) {
		IDValue = iDValue;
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
		return "QueryPayUserInfo [IDValue=" + IDValue + ", digestAlg="
				+ digestAlg + ", nonce=" + nonce + ", sign=" + sign + "]";
	}
}
