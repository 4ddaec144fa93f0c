/*
 * Serializable holder for a pay-type reset request: id value, infinite flag, limit amount, type,
 * nonce and digest algorithm, all strings with no checks.
 */
package pay.core;

import java.io.Serializable;

public final class ResetPayTypeParams implements Serializable{
	private String idValue;
	/**
	 * This flag is a string rather than a boolean, so whoever reads it decides which values count
	 * as true; nothing here does.
	 */
	private String isInfinite;
	/**
	 * The amount is kept unparsed, and no range or format is enforced.
	 */
	private String limitAmount;
	private String type;
	private String nonce;
    private String digestAlg;
    
    public ResetPayTypeParams(){
    	
    }

	/**
	 * Takes six strings in field order; a swapped pair still compiles.
	 */
	public ResetPayTypeParams(String IDValue, String isInfinite, String limitAmount, String type,
			String nonce, String digestAlg) {
		this.idValue = IDValue;
		this.isInfinite = isInfinite;
		this.limitAmount = limitAmount;
		this.type = type;
		this.nonce = nonce;
		this.digestAlg = digestAlg;
	}

	public final String getIDValue() {
		return idValue;
	}

	public final void setIDValue(String iDValue) {
		idValue = iDValue;
	}

	public final String getIsInfinite() {
		return isInfinite;
	}

	public final void setIsInfinite(String isInfinite) {
		this.isInfinite = isInfinite;
	}

	public final String getLimitAmount() {
		return limitAmount;
	}

	public final void setLimitAmount(String limitAmount) {
		this.limitAmount = limitAmount;
	}

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getNonce() {
		return nonce;
	}

	public final void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public final String getDigestAlg() {
		return digestAlg;
	}

	public final void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	/**
	 * Prints every field, nonce and digest algorithm included, under the label ResetPayType.
	 */
	@Override
	public final String toString() {
		return "ResetPayType [IDValue=" + idValue + ", isInfinite=" + isInfinite + ", limitAmount="
				+ limitAmount + ", type=" + type + ", nonce=" + nonce + ", digestAlg=" + digestAlg
				+ "]";
	}
    
	
}
