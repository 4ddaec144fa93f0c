/*
 * Carries the parameters for confirming an order payment by passid and passwd, with hasUpgrade
 * preset to "true". The object is built empty and filled through setters.
 */
package pay.core;

public final class MiguMoneyPayConfirmParams {
	private String nav;					//应用名称
	private String orderId;
	private String passid;
	private String passwd;
	private String digestAlg;
	/**
	 * Stays "true" unless setHasUpgrade is called, since the only constructor does not assign it.
	 */
	private String hasUpgrade = "true";
	
	/**
	 * Leaves every field except hasUpgrade null until the matching setter runs.
	 */
	public MiguMoneyPayConfirmParams() {
		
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

	public final String getPassid() {
		return passid;
	}

	public final void setPassid(String passid) {
		this.passid = passid;
	}

	public final String getPasswd() {
		return passwd;
	}

	public final void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public final String getDigestAlg() {
		return digestAlg;
	}

	public final void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	public final String getHasUpgrade() {
		return hasUpgrade;
	}

	public final void setHasUpgrade(String hasUpgrade) {
		this.hasUpgrade = hasUpgrade;
	}

	@Override
	public final String toString() {
		// Prints all six fields in declaration order.
		return "MiguMoneyPayConfirmParams [nav=" + nav + ", orderId=" + orderId + ", passid=" + passid + ", passwd=" + passwd + ", digestAlg=" + digestAlg + ", hasUpgrade=" + hasUpgrade + "]";
	}
	
	
}
