/*
 * Serializable holder for an SMS-sending request: phone number, digest algorithm, nonce and
 * signature as strings, filled by the constructor or the setters with no checks.
 */
package pay.core;

import java.io.Serializable;

public final class SendSmsParams implements Serializable{
	private String phoneNo;
	private String digestAlg;
	private String nonce;
    private String sign;

    public SendSmsParams(){
    	
    }
    /**
     * Arguments follow field order; the object computes neither the nonce nor the signature.
     */
    public SendSmsParams(String phoneNo, String digestAlg, String nonce, String sign){
    	this.phoneNo = phoneNo;
    	this.digestAlg = digestAlg;
    	this.nonce = nonce;
    	this.sign = sign;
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
    
	/**
	 * Logged under the label SendSMS, with the phone number and signature in plain text.
	 */
	@Override
	public final String toString() {
		return "SendSMS [phoneNo=" + phoneNo + ", digestAlg=" + digestAlg + ", nonce=" + nonce
				+ ", sign=" + sign + "]";
	}
}
