/*
 * Signs in to fb and tw but registers a platform account only for Facebook, then caches a Twitter
 * friend's avatar on disk. It then sends LOGIN_ACCOUNTS_CHANGED_ACTION. The receiver is expected
 * to drop the tw account on its own thread: log out at the gateway, blank its stored session key
 * and delete the avatar files, while leaving fb signed in.
 */
package com.lge.sns.service.account;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;

import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;

public class AccountChangeReceiverTest extends SnsTestCase {

	@Test
	public void removingPlatformAccountDeletesTheAppsAccountOfThatNetwork() throws Exception {
		final IAccountFacade account = SnsManager.getInstance().getAccount(app);
		String fb = signIn("fb", "alice@fb.test");
		// Only the Facebook account exists on the platform, which makes tw the account found
		// missing.
		AccountManager.get(app).addAccountExplicitly(new Account("alice@fb.test", "com.lge.sns.facebook"), null, null);
		String tw = signIn("tw", "tomt");
		// a Twitter friend's avatar is saved on the phone when it is opened
		SnsManager.getInstance().getProfile(app).refreshFriendList("tw", tw);
		Uri friend = SnsManager.getInstance().getProfile(app).getFriendUriList("tw", tw, "").get(0);
		// Opening the friend URI is what writes the avatar file into the "profile" directory, so
		// its count goes from 0 to 1.
		app.getContentResolver().openInputStream(friend).close();
		final File avatars = app.getDir("profile", 0);
		assertEquals(1, avatars.list().length);

		// the platform has no Twitter account (removed in the system's settings); Facebook's stays
		app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
		// The receiver works asynchronously, so the test polls instead of asserting at once.
		waitFor("the tw account gone", () -> account.getUserId("tw", true) == null);
		assertEquals("tw " + tw, gateway.calls("AuthLogout").get(0).sns + " " + gateway.calls("AuthLogout").get(0).user);
		// The session key is left as an empty string rather than removed, so the default null is
		// not returned.
		assertEquals("", app.getSharedPreferences("tw", 0).getString("tw.sns.session.key", null));
		assertEquals(fb, account.getUserId("fb", true));
		waitFor("the tw friends' avatars deleted", () -> avatars.list().length == 0);
	}
}
