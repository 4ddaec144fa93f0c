/*
 * Serializable holder for the fields of a pay-ask response: result code and message, order and
 * user details, password flags, three counts, and a digest algorithm with its sign. Every value,
 * counts and flags included, is kept as a string behind plain getters and setters, with no
 * parsing.
 */
package pay.core;

import java.io.Serializable;

public final class PayAskResponseParams implements Serializable {
	private String code;
	private String message;
	private String orderId;					
	private String passid;					//用户id
	private String phoneNo;
	private String email;
	private String nickname;				//用户昵称
	/**
	 * Field and accessor names keep the spelling isPasswdExsit, so any code that maps response
	 * keys onto these properties by name must use that spelling.
	 */
	private String isPasswdExsit;
	private String isPasswdRequired;		//是否需要验证密码
	/**
	 * toUseCount, canUseCount and totalCount are stored as the strings received. Any arithmetic on
	 * them needs parsing by the caller, and that parsing fails on null or non-numeric text.
	 */
	private String toUseCount;
	private String canUseCount;
	private String totalCount;
	/**
	 * If digestAlg and sign are put into a map under those key names, SignUtils.filterParams drops
	 * both, so neither feeds the MD5 content that SignUtils builds.
	 */
	private String digestAlg;
	private String sign;
	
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
	public final String getOrderId() {
		return orderId;
	}
	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public final String getNickname() {
		return nickname;
	}
	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public final String getPassid() {
		return passid;
	}
	public final void setPassid(String passid) {
		this.passid = passid;
	}
	public final String getPhoneNo() {
		return phoneNo;
	}
	public final void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public final String getEmail() {
		return email;
	}
	public final void setEmail(String email) {
		this.email = email;
	}

	public final String getIsPasswdExsit() {
		return isPasswdExsit;
	}

	public final void setIsPasswdExsit(String isPasswdExsit) {
		this.isPasswdExsit = isPasswdExsit;
	}

	public final String getIsPasswdRequired() {
		return isPasswdRequired;
	}

	public final void setIsPasswdRequired(String isPasswdRequired) {
		this.isPasswdRequired = isPasswdRequired;
	}

	public final String getToUseCount() {
		return toUseCount;
	}

	public final void setToUseCount(String toUseCount) {
		this.toUseCount = toUseCount;
	}

	public final String getCanUseCount() {
		return canUseCount;
	}

	public final void setCanUseCount(String canUseCount) {
		this.canUseCount = canUseCount;
	}

	public final String getTotalCount() {
		return totalCount;
	}

	public final void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public final String getDigestAlg() {
		return digestAlg;
	}

	public final void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	public final String getSign() {
		return sign;
	}

	public final void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public final String toString() {
		// Lists the fields in declaration order, except nickname, which is printed after email.
		return "PayAskResponseParams [code=" + code + ", message=" + message + ", orderId=" + orderId + ", passid=" + passid + ", phoneNo=" + phoneNo + ", email=" + email + ", nickname=" + nickname + ", isPasswdExsit=" + isPasswdExsit + ", isPasswdRequired=" + isPasswdRequired + ", toUseCount=" + toUseCount + ", canUseCount=" + canUseCount + ", totalCount=" + totalCount + ", digestAlg=" + digestAlg + ", sign=" + sign + "]";
	}
	
}
