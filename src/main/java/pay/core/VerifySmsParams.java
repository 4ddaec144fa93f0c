/*
 * Serializable holder for an SMS verification request: phone number, digest algorithm, nonce,
 * signature and verifyCode, all strings with no checks.
 */
package pay.core;

import java.io.Serializable;

public final class VerifySmsParams implements Serializable{
	private String phoneNo;
	private String digestAlg;
	private String nonce;
    private String sign;
    private String verifyCode;

    public VerifySmsParams(){
    	
    }
    
	/**
	 * verifyCode comes last in the argument list, unlike SendSmsParams where sign is last, so
	 * callers must follow this order.
	 */
	public VerifySmsParams(String phoneNo, String digestAlg, String nonce, String sign,
			String verifyCode) {
		this.phoneNo = phoneNo;
		this.digestAlg = digestAlg;
		this.nonce = nonce;
		this.sign = sign;
		this.verifyCode = verifyCode;
	}

	public final String getPhoneNo() {
		return phoneNo;
	}

	public final void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public final String getDigestAlg() {
		return digestAlg;
	}

	public final void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	public final String getNonce() {
		return nonce;
	}

	public final void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public final String getSign() {
		return sign;
	}

	public final void setSign(String sign) {
		this.sign = sign;
	}

	public final String getVerifyCode() {
		return verifyCode;
	}

	public final void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	/**
	 * Logged under the label VerifySMS, with the phone number, signature and verifyCode in plain
	 * text.
	 */
	@Override
	public final String toString() {
		return "VerifySMS [phoneNo=" + phoneNo + ", digestAlg=" + digestAlg + ", nonce=" + nonce
				+ ", sign=" + sign + ", verifyCode=" + verifyCode + "]";
	}

	
    
    
	
}
