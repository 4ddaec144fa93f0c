/*
 * IPayBean variant holding a string array, charpers, and a quantity string. Setting one on PayInfo
 * makes validation require an orderType.
 */
package com.zendarel.sdk.api;

public class ReadingBatchBean implements IPayBean {

	private static final long serialVersionUID = 7778433625508839332L;

	private String[] charpers;

	private String quantity;


	public String[] getCharpers() {
		return charpers;
	}

	public void setCharpers(String[] charpers) {
		this.charpers = charpers;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
