/*
 * Checks how the account facade reports failed sign-ins. An empty encrypted password is refused
 * with UnauthorizatedException carrying status 401. A gateway URL that nobody answers gives
 * ServerConnectFail.
 */
package com.lge.sns.agent.account.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.network.good.GoodFactory;

public class AccountFacadeTest extends SnsTestCase {

	@Test
	public void signInFailuresBecomeUnauthorizedOrConnectionFailures() throws Exception {
		IAccountFacade account = SnsManager.getInstance().getAccount(app);
		try {
			account.authLogIn("ms", "mia@ms.test", account.encrypt(""), true);
			fail("signed in without a password");
		} catch (UnauthorizatedException e) {
			assertEquals(401, e.getStatusCode());
		}
		// Sends every later gateway request to a local port, so the next sign-in fails on
		// connecting rather than on the credentials.
		GoodFactory.setProperty("server_url", "http://localhost:1");
		try {
			account.authLogIn("ms", "mia@ms.test", account.encrypt("secret"), true);
			fail("signed in with no gateway");
		} catch (ServerConnectFail e) {
		}
		// Neither failed attempt may leave a user id behind for the network.
		assertEquals(null, account.getUserId("ms", true));
	}
}
