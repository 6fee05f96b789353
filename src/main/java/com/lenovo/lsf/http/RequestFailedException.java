/*
 * Checked exception thrown by the request classes, optionally carrying a cause such as the
 * IOException behind it.
 */
package com.lenovo.lsf.http;

/**
 * A request that could not be sent or whose answer could not be read.
 */
public class RequestFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	public RequestFailedException(String message) {
		super(message);
	}

	public RequestFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
