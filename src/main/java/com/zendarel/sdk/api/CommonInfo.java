/*
 * Serializable holder of the string fields common to a billing request. MiguSdk.queryPolicy and
 * payOffLine check it for null and hand it unchanged, typed as Object, to the reflected core
 * class.
 */
package com.zendarel.sdk.api;

import java.io.Serializable;

public class CommonInfo implements Serializable {

	/**
	 * Explicit serialization version id, so compatible field changes do not break reading back
	 * earlier serialized instances.
	 */
	private static final long serialVersionUID = 1L;
	private String orderId;
	private String desc;
	private String price;
	private String redUsrId;
	private String blackUsrType;
	private String tel;
	private String cType;
	private String memberType;
	private String operType;
	/**
	 * Starts false, so a new instance is not monthly until setMonthly(true) is called.
	 */
	private boolean monthly = false;


	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRedUsrId() {
		return redUsrId;
	}

	public void setRedUsrId(String redUsrId) {
		this.redUsrId = redUsrId;
	}

	public String getBlackUsrType() {
		return blackUsrType;
	}

	public void setBlackUsrType(String blackUsrType) {
		this.blackUsrType = blackUsrType;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getcType() {
		return cType;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}


	public boolean isMonthly() {
		return monthly;
	}

	public void setMonthly(boolean monthly) {
		this.monthly = monthly;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}
}
