/*
 * Binds AccountService as another app would, through its AIDL stub. It registers a callback that
 * records events as text, then signs tw in and out, and checks login state, user id, login id,
 * account list and the events heard.
 */
package com.lge.sns.service.account;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;

public class AccountServiceTest extends SnsTestCase {

	@Test
	public void anotherAppReadsTheAccountAndHearsItSignInAndOut() throws Exception {
		IAccountService service = IAccountService.Stub.asInterface(bind(AccountService.class));
		// A Vector is used because callbacks may arrive on a binder thread.
		final List<String> events = new Vector<String>();
		service.registerCallback(new IAccountServiceCallback.Stub() {
			public void onAccountAdded(AccountInfo a) {
				events.add("added " + a.getUserId() + " " + a.isLogin());
			}

			public void onAccountUpdated(AccountInfo a) {
				events.add("updated " + a.getUserId() + " " + a.isLogin());
			}

			public void onAccountRemoved(AccountInfo a) {
				events.add("removed " + a.getUserId());
			}
		});
		// checkLogIn reports 0 for signed out and 1 for signed in.
		assertEquals(0, service.checkLogIn("tw"));

		signIn("tw", "tomt");
		assertEquals(1, service.checkLogIn("tw"));
		assertEquals("200001", service.getUserId("tw"));
		assertEquals("tomt", service.getAccountInfo("tw").getLoginId());
		assertEquals("tw", service.getAccountList().get(0).getSnsId());

		SnsManager.getInstance().getAccount(app).authLogOut("tw", "200001");
		assertEquals(0, service.checkLogIn("tw"));
		// Signing out arrives as an update with login false, not as a removal.
		assertEquals(Arrays.asList("added 200001 true", "updated 200001 false"), events);
	}
}
