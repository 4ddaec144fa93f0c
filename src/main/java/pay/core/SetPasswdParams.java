/*
 * Serializable holder for a set-password request: id value, password, digest algorithm and nonce,
 * all strings. It has no signature field and does no hashing or checking of the password.
 */
package pay.core;

import java.io.Serializable;

public final class SetPasswdParams implements Serializable{
	private String idValue;
	private String password;
	private String digestAlg;
	private String nonce;
    
    public SetPasswdParams(){
    	
    }

	/**
	 * The IDValue parameter fills the idValue field.
	 */
	public SetPasswdParams(String IDValue, String password, String digestAlg, String nonce) {
		this.idValue = IDValue;
		this.password = password;
		this.digestAlg = digestAlg;
		this.nonce = nonce;
	}

	public final String getIDValue() {
		return idValue;
	}

	public final void setIDValue(String IDValue) {
		this.idValue = IDValue;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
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

	/**
	 * Printed under the label SetPasswd, and the text includes the password exactly as stored.
	 */
	@Override
	public final String toString() {
		return "SetPasswd [IDValue=" + idValue + ", password=" + password + ", digestAlg="
				+ digestAlg + ", nonce=" + nonce + "]";
	}
    
    
    
}
