/*
 * Holder for a token-validation request: token, id value, nonce, digest algorithm and signature,
 * all strings. It does not implement Serializable, so it cannot be passed where a Serializable is
 * required.
 */
package pay.core;

public final class TokenValidateParams {
	private String token;
	private String idValue;
	private String nonce;
	private String digestAlg;
	private String sign;
    
    public TokenValidateParams(){
    	
    }

	/**
	 * The argument order is token, idValue, nonce, digestAlg, sign, which differs from
	 * QueryPayUserInfo, where digestAlg comes before nonce.
	 */
	public TokenValidateParams(String token, String idValue, String nonce, String digestAlg,
			String sign) {
		this.token = token;
		this.idValue = idValue;
		this.nonce = nonce;
		this.digestAlg = digestAlg;
		this.sign = sign;
	}

	public final String getToken() {
		return token;
	}

	public final void setToken(String token) {
		this.token = token;
	}
	
	

	
	public final String getIDValue() {
		return idValue;
	}

	public final void setIDValue(String iDValue) {
		idValue = iDValue;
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

	public final String getSign() {
		return sign;
	}

	public final void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Prints every field, the token and signature included, under the label TokenValidateParams.
	 */
	@Override
	public final String toString() {
		return "TokenValidateParams [token=" + token + ", IDValue=" + idValue + ", nonce="
				+ nonce + ", digestAlg=" + digestAlg + ", sign=" + sign + "]";
	}
	
}
