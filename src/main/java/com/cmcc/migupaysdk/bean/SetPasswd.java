/*
 * Holds a user identifier, a payment password, a digest algorithm and a nonce, filled by the
 * constructor or the setters and returned unchanged by the getters. There is no sign field, unlike
 * several of the sibling request beans.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

public class SetPasswd implements Serializable{
	private String IDValue;//用户标识
	private String password;//支付密码
	private String digestAlg;//摘要算法
	private String nonce;//随机数
	
	public SetPasswd(){}
	/**
	 * 设置支付密码实体对象
	 * @param IDValue
	 * @param password
	 * @param digestAlg
	 * @param nonce
	 */
	public SetPasswd(String IDValue, String password, String digestAlg,
			String nonce) {
		// Parameters follow the field order: IDValue, password, digestAlg, nonce.
		super();
		this.IDValue = IDValue;
		this.password = password;
		this.digestAlg = digestAlg;
		this.nonce = nonce;
	}
	public String getIDValue() {
		return IDValue;
	}
	public void setIDValue(String IDValue) {
		this.IDValue = IDValue;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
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
	/**
	 * The output includes the password exactly as stored.
	 */
	@Override
	public String toString() {
		return "SetPasswd [IDValue=" + IDValue + ", password=" + password
				+ ", digestAlg=" + digestAlg + ", nonce=" + nonce + "]";
	}
}
