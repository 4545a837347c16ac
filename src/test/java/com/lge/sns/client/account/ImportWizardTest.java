/*
 * Follows a first Facebook sign-in through the import offer into the import wizard. Choosing the
 * wizard's first entry must mark friends for contacts and request a contacts sync with the import
 * extra. Activity results are handed back by hand, since each screen is built on its own. That
 * lets the login screen finish by opening the Facebook menu.
 */
package com.lge.sns.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.client.account.facebook.LoginFacebookView;
import com.lge.sns.service.account.FacebookAuthenticatorService;

public class ImportWizardTest extends SnsTestCase {

	@Test
	public void firstSignInImportsAllFriendsIntoContacts() throws Exception {
		Activity login = LoginViewTest.signInFromScreen(LoginFacebookView.class, new Intent(Intent.ACTION_MAIN), "alice@fb.test");
		LoginViewTest.assertStored("fb", "100001", "com.lge.sns.facebook", FacebookAuthenticatorService.class);
		Intent offer = shadowOf(login).getNextStartedActivity();
		Activity dialog = Robolectric.buildActivity(LoginDialog.class, offer).setup().get();
		// The first button of the command bar's first group accepts the offer; finishImportDialog
		// in LoginViewTest presses the second group's button to skip it.
		ViewGroup bar = (ViewGroup) dialog.findViewById(R.id.andy_cmdbar_layout);
		((ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick();
		Intent wizardIntent = shadowOf(dialog).getNextStartedActivity();
		assertEquals("com.lge.sns.account.intent.action.IMPORT_WIZARD", wizardIntent.getAction());

		Activity wizard = Robolectric.buildActivity(ImportWizard.class, new Intent(wizardIntent)).setup().get();
		shadowOf((ListView) wizard.findViewById(R.id.import_wizard)).performItemClick(0);
		assertTrue(wizard.isFinishing());
		final Account account = new Account("alice@fb.test", "com.lge.sns.facebook");
		// The import runs in the background; it is done once a contacts sync for the account was
		// requested with import set in its extras.
		waitFor("the contacts import", () -> {
			ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(account, "com.android.contacts");
			return sync != null && sync.syncExtras != null && sync.syncExtras.getBoolean("import");
		});
		// Two friend profiles for fb should now carry sync_to_contacts 2.
		Cursor c = app.getContentResolver().query(Uri.withAppendedPath(IProfileFacade.PROFILE_URI, "columns"), null, "sns_id='fb' AND sync_to_contacts=2", null, null);
		assertEquals(2, c.getCount());
		c.close();

		// The wizard's OK goes back to the offer dialog, whose own result code is then passed on
		// to the login screen.
		shadowOf(dialog).receiveResult(wizardIntent, Activity.RESULT_OK, null);
		shadowOf(login).receiveResult(offer, shadowOf(dialog).getResultCode(), null);
		assertEquals("com.lge.sns.account.intent.action.VIEW_FACEBOOK_MENU", shadowOf(login).getNextStartedActivity().getAction());
	}
}
