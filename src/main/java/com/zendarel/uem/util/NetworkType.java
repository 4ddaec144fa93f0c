package com.zendarel.uem.util;

/**
 * 设备网络类型
 */
public enum NetworkType {
    TYPE_NULL(""),
    TYPE_2G(""),
	TYPE_3G(""), 
	TYPE_4G(""), 
	TYPE_WIFI("WIFI");

	private final String label;

	private NetworkType(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return this.label;
	}
}
