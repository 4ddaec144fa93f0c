/*
 * Carries a login token together with a user identifier, a nonce, a digest algorithm and a
 * signature for a token-validation request. The five-argument constructor sets them all at once,
 * setters change them one by one, and getters return them unchanged. Unlike several sibling beans,
 * it is not Serializable.
 */
package com.cmcc.migupaysdk.bean;

/**
 * 用来验证token是否有效的实体对象
 * 
 */
public class TokenValidateParams {
	private String token;//登录令牌
	private String IDValue;//用户标识
	private String nonce;//唯一字符串
	private String digestAlg;//摘要算法
	private String sign;//签名结果
	/**
	 * All five fields start null.
	 */
	public TokenValidateParams(){}
	/**
	 * 用来验证token是否有效的实体对象
	 * @param token
	 * @param iDValue
	 * @param nonce
	 * @param digestAlg
	 * @param sign
	 */
	
	public TokenValidateParams(String token, String iDValue, String nonce,
			String digestAlg, String sign) {
		// Argument order is token, iDValue, nonce, digestAlg, sign, with nonce before digestAlg,
		// the reverse of QueryPayUserInfo's constructor.
		super();
		this.token = token;
		IDValue = iDValue;
		this.nonce = nonce;
		this.digestAlg = digestAlg;
		this.sign = sign;
	}
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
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
		return "TokenValidateParams [token=" + token + ", IDValue=" + IDValue
				+ ", nonce=" + nonce + ", digestAlg=" + digestAlg + ", sign="
				+ sign + "]";
	}
	
	
}
