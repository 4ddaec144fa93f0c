/*
 * Serializable holder for a user-info query: id value, digest algorithm, nonce and signature, all
 * strings. It computes neither the nonce nor the signature, so callers supply both. toString
 * prints all four fields, the signature included.
 */
package pay.core;

import java.io.Serializable;

public final class QueryPayUserInfo implements Serializable{
	private String idValue;
	private String digestAlg;
	private String nonce;
    private String sign;
    
    public QueryPayUserInfo(){
    	
    }
    
    /**
     * The IDValue parameter fills the idValue field, while the accessors keep the IDValue
     * spelling.
     */
    public QueryPayUserInfo(String IDValue, String digestAlg, String nonce, String sign){
    	this.idValue = IDValue;
    	this.digestAlg = digestAlg;
    	this.nonce = nonce;
    	this.sign = sign;
    }

	public final String getIDValue() {
		return idValue;
	}

	public final void setIDValue(String iDValue) {
		idValue = iDValue;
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

	@Override
	public final String toString() {
		return "QueryPayUserInfo [IDValue=" + idValue + ", digestAlg=" + digestAlg + ", nonce="
				+ nonce + ", sign=" + sign + "]";
	}
	
}
