/*
 * Holds process-wide static fields for the root pay address, the logged-in account's name and
 * type, and a code and message.
 */
package com.cmcc.migupaysdk;

/**
 * 环境变量总和
 * 
 * 
 */
public class Global {

	public static String URL_PAY_ROOT;

	// 登录用户名
	public static String accountName;
	// 登录类型
	public static int accountType;
	public static String code;
	public static String message;

}
