/*
 * Drives the Facebook, Twitter and MySpace login screens through the stub gateway and checks what
 * a sign-in stores: the main account row, the platform account made through the app's
 * authenticator, preferences, and the screen each flow opens next. signInFromScreen, assertStored
 * and addAccount are public so other account tests reuse them. signInFromScreen leaves the import
 * offer queued for finishImportDialog or the caller to take. lastLogin reads the gateway's
 * recorded AuthLogin calls to show which login id last reached the server.
 */
package com.lge.sns.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.client.account.facebook.FacebookListMenu;
import com.lge.sns.client.account.facebook.LoginFacebookView;
import com.lge.sns.client.account.myspace.LoginMyspaceView;
import com.lge.sns.client.account.twitter.LoginTwitterView;
import com.lge.sns.client.account.twitter.TwitterListMenu;
import com.lge.sns.client.feed.facebook.FaceBookHome;
import com.lge.sns.client.feed.twitter.TwitterHome;
import com.lge.sns.service.account.FacebookAuthenticatorService;
import com.lge.sns.service.account.MySpaceAuthenticatorService;
import com.lge.sns.service.account.TwitterAuthenticatorService;
import com.lge.sns.stub.GoodStubServer;

public class LoginViewTest extends SnsTestCase {

	@Test
	public void signInToFacebookFromTheLauncherAsANewUser() throws Exception {
		Activity login = signInFromScreen(LoginFacebookView.class, new Intent(Intent.ACTION_MAIN), "anna.berg@example.org");
		assertEquals("anna.berg@example.org", lastLogin("fb"));
		assertStored("fb", "100005", "com.lge.sns.facebook", FacebookAuthenticatorService.class);
		SharedPreferences pref = app.getSharedPreferences("fb", 0);
		// A first sign-in switches on the update, messages and friend request notifications.
		assertTrue(pref.getBoolean("update", false) && pref.getBoolean("messages", false) && pref.getBoolean("friends_request", false));

		Intent menu = finishImportDialog(login);
		assertEquals("com.lge.sns.account.intent.action.VIEW_FACEBOOK_MENU", menu.getAction());
		// display_home travels as the string "true", not as a boolean.
		assertEquals("true", menu.getStringExtra("display_home"));
		Activity fbMenu = Robolectric.buildActivity(FacebookListMenu.class, menu).setup().get();
		// The menu, told to display home, starts the Facebook home screen as soon as it is
		// created.
		Intent home = shadowOf(fbMenu).getNextStartedActivity();
		assertEquals("com.lge.sns.feed.intent.action.VIEW_FACEBOOK_HOME", home.getAction());
		assertFalse(Robolectric.buildActivity(FaceBookHome.class, home).setup().get().isFinishing());
	}

	@Test
	public void signInToTwitterAfterSignOut() throws Exception {
		Intent intent = new Intent("com.lge.sns.client.account.intent.action.TWITTER_LOGIN");
		intent.putExtra("sns_id", "tw");
		// Opened as after a sign-out, with login required and the logout flag set.
		intent.putExtra("login_required", true);
		intent.putExtra("logout", true);
		Activity login = signInFromScreen(LoginTwitterView.class, intent, "anna.berg@example.org");
		assertEquals("anna.berg@example.org", lastLogin("tw"));
		assertStored("tw", "200004", "com.lge.sns.twitter", TwitterAuthenticatorService.class);
		Intent menu = finishImportDialog(login);
		assertEquals("com.lge.sns.account.intent.action.VIEW_TWITTER_MENU", menu.getAction());
		Intent home = shadowOf(Robolectric.buildActivity(TwitterListMenu.class, menu).setup().get()).getNextStartedActivity();
		assertEquals("com.lge.sns.feed.intent.action.VIEW_TWITTER_HOME", home.getAction());
		assertFalse(Robolectric.buildActivity(TwitterHome.class, home).setup().get().isFinishing());
	}

	@Test
	public void signInToMyspaceForAnotherModuleReturnsToIt() throws Exception {
		Intent intent = new Intent("com.lge.sns.client.account.intent.action.MYSPACE_LOGIN");
		intent.putExtra("sns_id", "ms");
		// from_module marks a sign-in made for another screen, which gets a result instead of the
		// menu.
		intent.putExtra("from_module", "ProfileView");
		Activity login = signInFromScreen(LoginMyspaceView.class, intent, "anna.berg@example.org");
		assertEquals("anna.berg@example.org", lastLogin("ms"));
		assertStored("ms", "300005", "com.lge.sns.myspace", MySpaceAuthenticatorService.class);
		// No activity follows the import offer; the login screen finishes and returns RESULT_OK to
		// its caller.
		assertNull(finishImportDialog(login));
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void anEmptyPasswordLeavesTheLoginControlOff() throws Exception {
		Activity login = Robolectric.buildActivity(LoginTwitterView.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		((TextView) login.findViewById(R.id.account_edittext_email)).setText("umau");
		clickLogin(login);
		// Runs anything the click posted, so the assertions see that no progress dialog appeared
		// and no AuthLogin was sent.
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(lastLogin("tw"));
	}

	@Test
	public void aRefusedSignInForAnotherModuleKeepsTheOtherSignedInAccount() throws Exception {
		IAccountFacade accounts = SnsManager.getInstance().getAccount(app);
		// Bob signs in straight through the facade; the query at the end finds him in the non-main
		// row.
		String bob = accounts.authLogIn("fb", "bob@fb.test", accounts.encrypt("secret"), false);
		Intent intent = new Intent("com.lge.sns.client.account.intent.action.FACEBOOK_LOGIN");
		intent.putExtra("sns_id", "fb");
		intent.putExtra("from_module", "ProfileView");
		ActivityController<LoginFacebookView> screen = Robolectric.buildActivity(LoginFacebookView.class, intent).setup();
		// meanwhile the main account is signed in from the launcher; the user then comes back to this screen
		signInMain("fb", "alice@fb.test");
		AccountManager.get(app).addAccountExplicitly(new Account("alice@fb.test", "com.lge.sns.facebook"), "", null);
		// Pausing and resuming stands for the user coming back to the screen after alice became
		// the main account.
		Activity login = screen.pause().resume().get();
		((TextView) login.findViewById(R.id.account_edittext_email)).setText("carol@fb.test");
		((TextView) login.findViewById(R.id.account_edittext_password)).setText("secret");
		clickLogin(login);
		Dialog loggingIn = ShadowDialog.getLatestDialog();
		// The refusal is over once the progress dialog shown by the click closes.
		waitFor("the refusal", () -> !loggingIn.isShowing());
		// The last AuthLogin for fb is still alice's, so carol's sign-in never reached the
		// gateway, and bob's row survives as checked below.
		assertEquals("alice@fb.test", lastLogin("fb"));
		Cursor c = app.getContentResolver().query(IAccountFacade.ACCOUNT_CONTENT_URI, null, "sns_id='fb' AND is_main=0", null, null);
		assertTrue(c.moveToFirst());
		assertEquals(bob, c.getString(c.getColumnIndex("user_id")));
		c.close();
	}

	/**
	 * Fills in the user and the fixed password "secret", presses login and waits until the screen
	 * has queued the LoginDialog import offer. It peeks rather than takes the intent, so the offer
	 * stays queued for the caller.
	 */
	public static Activity signInFromScreen(Class<? extends LoginView> screen, Intent intent, String user) throws Exception {
		final Activity login = Robolectric.buildActivity(screen, intent).setup().get();
		((TextView) login.findViewById(R.id.account_edittext_email)).setText(user);
		((TextView) login.findViewById(R.id.account_edittext_password)).setText("secret");
		clickLogin(login);
		waitFor("the import dialog", () -> {
			Intent next = shadowOf(login).peekNextStartedActivity();
			return next != null && LoginDialog.class.getName().equals(next.getComponent().getClassName());
		});
		return login;
	}

	/**
	 * Walks every recorded AuthLogin call in order and keeps the last sLoginId sent for the
	 * network, or null if there is none. For example, with calls fb with a, tw with b, then fb
	 * with c, asking for "fb" gives c.
	 */
	static String lastLogin(String sns) {
		String login = null;
		for (GoodStubServer.Call c : gateway.calls("AuthLogin")) {
			login = sns.equals(c.sns) ? c.params.get("sLoginId") : login;
		}
		return login;
	}

	/**
	 * The login button is the first child of the command bar's first group.
	 */
	static void clickLogin(Activity login) {
		ViewGroup bar = (ViewGroup) login.findViewById(R.id.andy_cmdbar_layout);
		((ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick();
	}

	/** Checks the main account row, and hands the options the app gave AccountManager to the authenticator as the platform does. */
	public static void assertStored(String sns, String userId, String type, Class<? extends Service> authenticator) throws Exception {
		// Only the main row for the network is read, and its user id must be the one the gateway
		// assigned.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(IAccountFacade.ACCOUNT_CONTENT_URI, null, "sns_id=? AND is_main=1", new String[] {sns}, null);
		assertTrue(c.moveToFirst());
		assertEquals(userId, c.getString(c.getColumnIndex("user_id")));
		c.close();
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		// Takes the options the app passed to AccountManager and hands them to the authenticator,
		// which must answer with a result bundle.
		assertNotNull(addAccount(authenticator, type, shadowOf(am).getNextAddAccountOptions()));
		// Only one platform account of the type may exist afterwards.
		assertEquals(1, am.getAccountsByType(type).length);
	}

	/** Calls the app's authenticator through its binder, as AccountManager does. */
	public static Bundle addAccount(Class<? extends Service> authenticator, String type, Bundle options) throws Exception {
		// The authenticator's binder checks that its caller holds ACCOUNT_MANAGER, so the test
		// grants it first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCOUNT_MANAGER);
		Intent bind = new Intent("android.accounts.AccountAuthenticator");
		// A one-element array lets the anonymous callback hand its bundle out.
		final Bundle[] result = new Bundle[1];
		// Creates the service, takes its binder for the authenticator action and calls addAccount
		// through the AIDL interface.
		IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(authenticator, bind).create().get().onBind(bind))
				.addAccount(new IAccountAuthenticatorResponse.Stub() {
					public void onResult(Bundle b) {
						result[0] = b;
					}

					public void onRequestContinued() {
					}

					public void onError(int code, String message) {
					}
				}, type, null, null, options);
		// Null unless onResult ran before addAccount returned; an error or a continued request
		// leaves it empty.
		return result[0];
	}

	/** Skips the import offer, hands its result back to the login screen and returns what that starts. */
	private Intent finishImportDialog(Activity login) {
		// The import offer queued by signInFromScreen.
		Intent dialog = shadowOf(login).getNextStartedActivity();
		Activity d = Robolectric.buildActivity(LoginDialog.class, dialog).setup().get();
		// The second group's first button skips the import. Its result code and data go back to
		// the login screen, and whatever that starts is returned, or null if nothing is started.
		ViewGroup bar = (ViewGroup) d.findViewById(R.id.andy_cmdbar_layout);
		((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
		shadowOf(login).receiveResult(dialog, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		return shadowOf(login).getNextStartedActivity();
	}
}
