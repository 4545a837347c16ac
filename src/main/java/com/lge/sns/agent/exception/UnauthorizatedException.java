/*
 * Status-code exception whose no-argument and message constructors fix the code at 401. The int
 * constructor accepts any code.
 */
package com.lge.sns.agent.exception;

public class UnauthorizatedException extends InvalidStatusCodeException {

    public UnauthorizatedException() {
        super(401);
    }

    public UnauthorizatedException(String message) {
        super(401, message);
    }

    public UnauthorizatedException(int sc) {
        super(sc);
    }
}
