/*
 * Holds the parameters of a charge request as plain strings: a user's passid, email, phone number,
 * channel number, transaction serial number and digest algorithm, plus a type. Values go in
 * through the six-argument constructor or the setters and come out unchanged through the getters,
 * and nothing is validated or converted. Because the class is Serializable, instances can be
 * written out and read back with every field kept.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 缴费请求参数对象
 * 
 */
public class ChargeRequestParams implements Serializable{
	private String passid;//用户统一标识
	private String email;//邮箱地址
	private String phoneNo;//手机号
	private String companyID;//渠道号
	private String transactionId;//交易流水号
	private String digestAlg;//摘要算法
	/**
	 * type is not a constructor argument, so it stays null unless setType is called.
	 */
	private String type;//类型
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Leaves every field null; callers fill them one by one with the setters.
	 */
	public ChargeRequestParams() {
		
	}

	/**
	 * 发起缴费参数
	 * @param passid 用户统一标识
	 * @param email 邮箱地址
	 * @param phoneNo 手机号
	 * @param companyID 渠道号
	 * @param transactionId 交易流水号
	 * @param digestAlg 摘要算法
	 */
	public ChargeRequestParams(String passid, String email, String phoneNo,
			String companyID, String transactionId, String digestAlg) {
		super();
		this.passid = passid;
		this.email = email;
		this.phoneNo = phoneNo;
		this.companyID = companyID;
		this.transactionId = transactionId;
		this.digestAlg = digestAlg;
	}

	public String getPassid() {
		return passid;
	}

	public void setPassid(String passid) {
		this.passid = passid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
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

	public String getDigestAlg() {
		return digestAlg;
	}

	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}
}
