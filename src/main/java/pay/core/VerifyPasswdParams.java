/*
 * Serializable holder for a password-verification request keyed by passid. It carries the
 * password, digest algorithm, nonce and an upgrade flag, all strings.
 */
package pay.core;

import java.io.Serializable;

public final class VerifyPasswdParams implements Serializable{
	private String passid;
	private String password;
	private String digestAlg;
	/**
	 * Starts as the string "true" under both constructors; only setHasUpgrade changes it.
	 */
	private String hasUpgrade = "true";
	private String nonce;
	
	public VerifyPasswdParams(){
		
	}

	/**
	 * Takes four values; hasUpgrade is not among them, so it keeps its default.
	 */
	public VerifyPasswdParams(String passid, String password, String digestAlg, String nonce) {
		this.passid = passid;
		this.password = password;
		this.digestAlg = digestAlg;
		this.nonce = nonce;
	}

	public final String getPassid() {
		return passid;
	}

	public final void setPassid(String passid) {
		this.passid = passid;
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
	
	public final String getHasUpgrade() {
		return hasUpgrade;
	}

	public final void setHasUpgrade(String hasUpgrade) {
		this.hasUpgrade = hasUpgrade;
	}

	/**
	 * The printed text includes the password exactly as stored.
	 */
	@Override
	public final String toString() {
		return "VerifyPasswd [passid=" + passid + ", password=" + password + ", digestAlg=" + digestAlg + ",, hasUpgrade=" + hasUpgrade
				+ "nonce=" + nonce + "]";
	}
	
}
