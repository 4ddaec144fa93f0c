/*
 * Checked exception whose toString returns only the stored message, which here is the raw reply
 * XML.
 */
package com.cmcc.migupaysdk.exception;

/**
 * 验签失败异常,不匹配
 *
 */
public class SignException extends Exception {

	private String message;

	public SignException(String _message) {
		super(_message);
		message = _message;
	}

	@Override
	public String toString() {
		return message;
	}
}
