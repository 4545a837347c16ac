/*
 * Exception for a failed server reply that keeps the numeric status, so handlers can branch on
 * getStatusCode() whether or not a message was given.
 */
package com.lge.sns.agent.exception;

/**
 * A server reply with an error status code (an HTTP status or a gateway error code), kept for
 * callers that react to particular codes.
 */
public class InvalidStatusCodeException extends InvalidResponseException {

	private final int statusCode;

	public InvalidStatusCodeException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	/**
	 * The message goes to the superclass, and the code stays readable apart from it.
	 */
	public InvalidStatusCodeException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
