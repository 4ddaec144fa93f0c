/*
 * Serializable set of verification strings for a charge: two sequence values, plus SMS and picture
 * codes with their tokens. MiguSdk.pay forwards it to the core class, creating an empty instance
 * when none is given, so any field may still be null there.
 */
package com.zendarel.sdk.api;

import java.io.Serializable;

public class VerifyInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sdkSeq;
	private String feeRequestSeq;
	private String smsCode;
	private String picCode;
	private String smsToken;
	private String picToken;

	public String getSdkSeq() {
		return sdkSeq;
	}

	public void setSdkSeq(String sdkSeq) {
		this.sdkSeq = sdkSeq;
	}
	
	public String getFeeRequestSeq() {
		return feeRequestSeq;
	}

	public void setFeeRequestSeq(String feeRequestSeq) {
		this.feeRequestSeq = feeRequestSeq;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getPicCode() {
		return picCode;
	}

	public void setPicCode(String picCode) {
		this.picCode = picCode;
	}

	public String getSmsToken() {
		return smsToken;
	}

	public void setSmsToken(String smsToken) {
		this.smsToken = smsToken;
	}

	public String getPicToken() {
		return picToken;
	}

	public void setPicToken(String picToken) {
		this.picToken = picToken;
	}

}
