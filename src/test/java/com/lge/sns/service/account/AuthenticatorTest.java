/*
 * Asks TwitterAuthenticatorService to add an account and gets back an intent for the Twitter login
 * screen, which resolves to LoginTwitterView. It signs in through that screen and checks what was
 * stored. A second add request returns no bundle and shows a toast, and the platform keeps a
 * single account of the type.
 */
package com.lge.sns.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.lge.sns.SnsTestCase;
import com.lge.sns.client.account.LoginViewTest;
import com.lge.sns.client.account.twitter.LoginTwitterView;

public class AuthenticatorTest extends SnsTestCase {

	@Test
	public void accountSettingsAddOneAccountPerTypeThroughTheLoginScreen() throws Exception {
		String type = "com.lge.sns.twitter";
		Intent login = LoginViewTest.addAccount(TwitterAuthenticatorService.class, type, new Bundle())
				.getParcelable(AccountManager.KEY_INTENT);
		// The action must resolve to LoginTwitterView in the app's manifest, as the next line
		// checks.
		assertEquals("com.android.settings.intent.action.SNS_TWITTER_LOGIN", login.getAction());
		assertEquals(LoginTwitterView.class.getName(), app.getPackageManager().resolveActivity(login, 0).activityInfo.name);

		LoginViewTest.signInFromScreen(LoginTwitterView.class, login, "tomt");
		LoginViewTest.assertStored("tw", "200001", type, TwitterAuthenticatorService.class);

		// null means no login intent is offered once an account of this type exists.
		assertNull(LoginViewTest.addAccount(TwitterAuthenticatorService.class, type, new Bundle()));
		waitFor("the one-account toast", () -> ShadowToast.getLatestToast() != null);
		// Still exactly one account of the type after the refused second add.
		assertEquals(1, AccountManager.get(app).getAccountsByType(type).length);
	}
}
