/*
 * Gathers the parameters for a balance query keyed by IDValue: a nonce, a digest algorithm name
 * and a sign value. showExpire is preset to "true".
 */
package pay.core;

public final class MiguMoneyRemainingRequestParams {
	private String IDValue;						//用户id
	private String showExpire = "true";
	private String nonce;						//随机数
	private String digestAlg;
	private String sign;						//签名
	
	public MiguMoneyRemainingRequestParams(){
		
	}

	/**
	 * Sets only IDValue, nonce and digestAlg. sign stays null until setSign is called, so the
	 * object can exist before a signature over its other values is computed.
	 */
	public MiguMoneyRemainingRequestParams(String IDValue, String nonce, String digestAlg) {
		super();
		this.IDValue = IDValue;
		this.nonce = nonce;
		this.digestAlg = digestAlg;
	}

	public final String getIDValue() {
		return IDValue;
	}

	public final void setIDValue(String iDValue) {
		IDValue = iDValue;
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

	public final String getShowExpire() {
		return showExpire;
	}

	public final void setShowExpire(String showExpire) {
		this.showExpire = showExpire;
	}

	public final String getSign() {
		return sign;
	}

	public final void setSign(String sign) {
		this.sign = sign;

	}

	@Override
	public final String toString() {
		// Leaves out showExpire.
		return "MiguMoneyRemainingRequestParams [IDValue=" + IDValue + ", nonce=" + nonce + ", digestAlg=" + digestAlg + ", sign=" + sign + "]";
	}
	
}
