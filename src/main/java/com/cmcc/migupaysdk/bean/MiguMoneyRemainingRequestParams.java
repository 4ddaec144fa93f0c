/*
 * Bundles the fields of a balance query: a user identifier, a nonce, a digest algorithm and a
 * signature. The three-argument constructor fills everything but sign, which only setSign fills;
 * the getters return each value unchanged.
 */
package com.cmcc.migupaysdk.bean;

/**
 * 咪咕币余额查询
 */
public class MiguMoneyRemainingRequestParams{
	private String IDValue;//用户标识
	private String nonce;//保持通信过程的唯一性和防止重放攻击，每一次请求使用唯一字符串
	private String digestAlg;//摘要算法
	private String sign;//签名结果
	
	public String getIDValue() {
		return IDValue;
	}
	public void setIDValue(String iDValue) {
		IDValue = iDValue;
	}
	public String getNonce() {
		return nonce;
	}
	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
	public String getDigestAlg() {
		return digestAlg;
	}
	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	@Override
	public String toString() {
		return "MiguMoneyRemainingRequestParams [IDValue=" + IDValue
				+ ", nonce=" + nonce + ", digestAlg=" + digestAlg + ", sign="
				+ sign + "]";
	}
	/**
	 * Leaves sign null, so it must be set through setSign before the object carries a signature.
	 */
	public MiguMoneyRemainingRequestParams(String iDValue, String nonce,
			String digestAlg) {
		IDValue = iDValue;
		this.nonce = nonce;
		this.digestAlg = digestAlg;
	}
	/**
	 * Leaves all four fields null.
	 */
	public MiguMoneyRemainingRequestParams(){}
}
