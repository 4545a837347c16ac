/*
 * Marks an authorization failure as an HttpResponseException: the message-only constructor fixes
 * the status at 401, and the other takes any code.
 */
package com.lge.sns.network.exception;

import org.apache.http.client.HttpResponseException;

public class HttpUnauthorizatedException extends HttpResponseException {

    public HttpUnauthorizatedException(String detailMessage) {
        super(401, detailMessage);
    }

    public HttpUnauthorizatedException(int statusCode, String detailMessage) {
        super(statusCode, detailMessage);
    }

}
