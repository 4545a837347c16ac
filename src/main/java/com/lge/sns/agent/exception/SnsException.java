/*
 * Root checked exception of the SNS exceptions. Its four constructors mirror those of Exception
 * and pass their arguments straight through.
 */
package com.lge.sns.agent.exception;

public class SnsException extends Exception {

	public SnsException() {
		super();
	}

	public SnsException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public SnsException(String message) {
		super(message);
	}

	public SnsException(Throwable throwable) {
		super(throwable);
	}
}
