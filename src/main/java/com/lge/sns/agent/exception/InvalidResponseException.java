/*
 * Checked exception in the SnsException family for a server reply that cannot be used. Each
 * constructor passes its arguments straight to the parent.
 */
package com.lge.sns.agent.exception;

public class InvalidResponseException extends SnsException {

	public InvalidResponseException() {
		super();
	}

	public InvalidResponseException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidResponseException(String message) {
		super(message);
	}

	public InvalidResponseException(Throwable cause) {
		super(cause);
	}
}
