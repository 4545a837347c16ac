/*
 * Tests session reuse and sign-out on the account screens against the stub gateway, which records
 * each call by name. The first test fakes what a completed sign-in leaves behind. It then checks
 * that launching the Facebook login screen goes straight to the menu with the stored user and
 * restores the session key without a new AuthLogin. The second test signs out through the Twitter
 * menu's confirmation dialog and checks the gateway call and the preferences left afterwards.
 */
package com.lge.sns.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.lge.sns.SnsTestCase;
import com.lge.sns.client.account.facebook.LoginFacebookView;
import com.lge.sns.client.account.twitter.TwitterListMenu;
import com.lge.sns.network.good.GoodFactory;

public class AccountSessionTest extends SnsTestCase {

	@Test
	public void launcherSignsInAgainWithTheStoredAccount() throws Exception {
		String userId = signIn("fb", "alice@fb.test");
		// what a sign-in on the screen leaves behind: the platform account and the signed-in user
		AccountManager.get(app).addAccountExplicitly(new Account("alice@fb.test", "com.lge.sns.facebook"), "", null);
		app.getSharedPreferences("fb", 0).edit().putString("last_user_name", "alice@fb.test").putBoolean("user_Logout", false).commit();
		// Dropping the cached key makes the screen restore it, so the final assertion shows the
		// key came back from the gateway's session.
		GoodFactory.getInstance().removeSessionKey("fb_" + userId);
		// Counting sign-ins now lets the later check prove the screen made none of its own.
		int logins = gateway.calls("AuthLogin").size();

		Activity login = Robolectric.buildActivity(LoginFacebookView.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent menu = shadowOf(login).getNextStartedActivity();
		assertEquals("com.lge.sns.account.intent.action.VIEW_FACEBOOK_MENU", menu.getAction());
		assertEquals(userId, menu.getStringExtra("user_id"));
		assertTrue(login.isFinishing());
		assertEquals(logins, gateway.calls("AuthLogin").size());
		assertEquals(gateway.sessionKey("fb", userId), GoodFactory.getInstance().getSessionKey("fb_" + userId));
	}

	@Test
	public void signOutFromTheMenu() throws Exception {
		String userId = signIn("tw", "tomt");
		// Read before signing out, since the stored copy of the key is emptied afterwards.
		String key = gateway.sessionKey("tw", userId);
		Intent intent = new Intent("com.lge.sns.account.intent.action.VIEW_TWITTER_MENU");
		intent.putExtra("sns_id", "tw");
		intent.putExtra("user_id", userId);
		final Activity menu = Robolectric.buildActivity(TwitterListMenu.class, intent).setup().get();
		shadowOf(menu).clickMenuItem(Menu.FIRST);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final SharedPreferences pref = app.getSharedPreferences("tw", 0);
		// Sign-out finishes asynchronously, and user_Logout turning true marks its end.
		waitFor("the sign-out", () -> pref.getBoolean("user_Logout", false));

		assertEquals(key, gateway.calls("AuthLogout").get(0).params.get("nSessionKey"));
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals("com.lge.sns.client.account.intent.action.TWITTER_LOGIN", next.getAction());
		assertTrue(next.getBooleanExtra("logout", false));
		assertFalse(pref.getBoolean("update", true));
		// The stored key is blanked to an empty string rather than removed, so a null default
		// would not show it.
		assertEquals("", pref.getString("tw.sns.session.key", null));
	}
}
