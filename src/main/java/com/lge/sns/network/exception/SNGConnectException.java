/*
 * Checked exception for failed server calls that wraps a message, a cause or both, with no state
 * of its own.
 */
package com.lge.sns.network.exception;

public class SNGConnectException extends Exception {
	public SNGConnectException() {
		super();
	}

	public SNGConnectException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SNGConnectException(String detailMessage) {
		super(detailMessage);
	}

	public SNGConnectException(Throwable throwable) {
		super(throwable);
	}
}
