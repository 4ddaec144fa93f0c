/*
 * Carries the fields of a pay-confirm request (nav, order id, passid, password and digest
 * algorithm) as strings that are set and read through accessors. There is only the default
 * constructor, and no value is checked.
 */
package com.cmcc.migupaysdk.bean;

public class MiguMoneyPayConfirmParams {
	private String nav;
	private String orderId;//订单号
	private String passid;//用户统一标识
	private String passwd;//密码
	private String digestAlg;//摘要算法
	
	public String getNav() {
		return nav;
	}
	public void setNav(String nav) {
		this.nav = nav;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getPassid() {
		return passid;
	}
	public void setPassid(String passid) {
		this.passid = passid;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getDigestAlg() {
		return digestAlg;
	}
	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}
	/**
	 * Lists all five fields in declaration order, passwd among them.
	 */
	@Override
	public String toString() {
		return "MiguMoneyPayConfirmParams [nav=" + nav + ", orderId=" + orderId
				+ ", passid=" + passid + ", passwd=" + passwd + ", digestAlg="
				+ digestAlg + "]";
	}
}
