/*
 * Checked exception in the SnsException family. The feed code throws it after catching a network
 * connect error, and its constructors forward to the parent.
 */
package com.lge.sns.agent.exception;

public class ServerConnectFail extends SnsException {

    public ServerConnectFail() {
        super();
    }

    public ServerConnectFail(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerConnectFail(String message) {
        super(message);
    }

    public ServerConnectFail(Throwable cause) {
        super(cause);
    }
}
