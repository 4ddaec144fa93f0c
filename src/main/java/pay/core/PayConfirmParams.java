/*
 * Holds the parameters for confirming a pay order: action, nav, orderId, digestAlg, the aliwap2sdk
 * and aliH5 values, and a sign. It has only the implicit no-argument constructor, so every field
 * starts null and is filled through setters.
 */
package pay.core;

public final class PayConfirmParams {
	private String action;
	private String nav;									//应用名称
	private String orderId;
	private String digestAlg;
	private String aliwap2sdk;
	private String aliH5;
	/**
	 * When placed in a parameter map under the key "sign", this value is skipped by
	 * SignUtils.filterParams. It can therefore be set after the signature is computed without
	 * changing it.
	 */
	private String sign;
	
	public final String getAction() {
		return action;
	}
	public final void setAction(String action) {
		this.action = action;
	}
	public final String getNav() {
		return nav;
	}
	public final void setNav(String nav) {
		this.nav = nav;
	}
	public final String getOrderId() {
		return orderId;
	}
	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public final String getDigestAlg() {
		return digestAlg;
	}
	public final void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}
	public final String getAliwap2sdk() {
		return aliwap2sdk;
	}
	public final void setAliwap2sdk(String aliwap2sdk) {
		this.aliwap2sdk = aliwap2sdk;
	}
	public final String getAliH5() {
		return aliH5;
	}
	public final void setAliH5(String aliH5) {
		this.aliH5 = aliH5;
	}
	public final String getSign() {
		return sign;
	}
	public final void setSign(String sign) {
		this.sign = sign;
	}
	@Override
	public final String toString() {
		return "PayConfirmParams [action=" + action + ", nav=" + nav + ", orderId=" + orderId + ", digestAlg=" + digestAlg + ", aliwap2sdk=" + aliwap2sdk + ", aliH5=" + aliH5 + ", sign=" + sign + "]";
	}
	
}
