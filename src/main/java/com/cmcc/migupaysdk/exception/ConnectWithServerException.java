/*
 * Checked exception whose toString returns only the message given to the constructor, without the
 * class name.
 */
package com.cmcc.migupaysdk.exception;

public class ConnectWithServerException extends Exception {

	private String message;

	public ConnectWithServerException(String _message) {
		super(_message);
		message = _message;
	}

	@Override
	public String toString() {
		return message;
	}
}
