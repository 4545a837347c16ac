package com.lge.sns.service.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import com.lge.sns.FakeContactsProvider;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.profile.IProfileFacade;

/**
 * Each test starts from importAll, which signs Alice in with a platform Facebook account,
 * registers a fake Contacts provider and imports her friends. It then runs the sync the app
 * requested until both friends' rows read sync_to_contacts=1. The tests change gateway state and
 * refresh friends, which requests another sync, then run it through the bound sync adapter binder
 * and check Contacts and the profile provider. runRequestedSync replays whatever extras the app
 * last passed when requesting a sync, so the adapter sees the same request the platform would
 * deliver.
 */
public class ContactsSyncTest extends SnsTestCase {

	/**
	 * The raw contacts table of the fake Contacts provider.
	 */
	private static final Uri RAW = Uri.parse("content://com.android.contacts/raw_contacts");

	/**
	 * These fields are filled by importAll before each test.
	 */
	private FakeContactsProvider contacts;
	private Account account;
	private String alice;
	private IProfileFacade profiles;
	private ISyncAdapter adapter;

	@Test
	public void theSystemSyncUpdatesImportedFriendsAndDropsContactsOfFormerFriends() throws Exception {
		// Bob posts a new status; the next friend refresh marks his contact for update and asks for a sync
		new URL(gateway.baseUrl() + "/isa/fb/PostMyStatus?sStatus=Back+from+holiday&nSessionKey=" + gateway.sessionKey("fb", "100002"))
				.openStream().close();
		profiles.refreshFriendList("fb", alice);
		// After the refresh, Bob's row holds 3, and it goes back to 1 once the sync has run.
		assertEquals(1, count("profile/columns", "owner_id='100002' AND sync_to_contacts=3"));
		// Dave has a raw contact under the app's account but is not among the gateway's friends,
		// so the sync is expected to remove it.
		ContentValues dave = new ContentValues(); // an earlier friend, no longer one
		dave.put("account_type", account.type);
		dave.put("account_name", account.name);
		dave.put("sourceid", "100004");
		contacts.insert(RAW, dave);

		runRequestedSync(adapter, account);
		// The adapter works asynchronously, so the removal is polled.
		waitFor("Dave's contact to go", () -> count(RAW, "sourceid='100004'") == 0);
		// Only Bob's and Carol's imported contacts remain.
		assertEquals(2, count(RAW, null));
		Cursor c = app.getContentResolver().query(Uri.parse("content://com.android.contacts/status_updates"), new String[] {"status"},
				"im_handle='100002'", null, "rowid DESC");
		c.moveToFirst();
		assertEquals("Back from holiday", c.getString(0));
		c.close();
		assertEquals(1, count("profile/columns", "owner_id='100002' AND sync_to_contacts=1"));
	}

	@Test
	public void aFriendWhoseContactWasDeletedDoesNotStopTheOthersSyncing() throws Exception {
		// Bob's raw contact is gone before his status changes, so updating him finds no contact.
		contacts.delete(RAW, "sourceid='100002'", null); // the user deletes Bob's contact in Contacts
		// Bob and Carol post new statuses; the next friend refresh marks both contacts for update
		for (String friend : new String[] {"100002", "100003"}) {
			new URL(gateway.baseUrl() + "/isa/fb/PostMyStatus?sStatus=Cake+is+ready&nSessionKey=" + gateway.sessionKey("fb", friend))
					.openStream().close();
		}
		profiles.refreshFriendList("fb", alice);
		runRequestedSync(adapter, account);
		// Carol's status still arrives, so one failing friend does not end the sync.
		waitFor("Carol's new status in Contacts", () -> count(Uri.parse("content://com.android.contacts/status_updates"),
				"im_handle='100003' AND status='Cake is ready'") == 1);
	}

	/** Signs Alice in with her system account, imports all her friends into Contacts and runs the sync that asks for. */
	@Before
	public void importAll() throws Exception {
		contacts = FakeContactsProvider.register();
		account = new Account("alice@fb.test", "com.lge.sns.facebook");
		// The platform account must exist for the sync request and for the adapter to find the
		// contacts owner.
		shadowOf(AccountManager.get(app)).addAccount(account);
		alice = signIn("fb", "alice@fb.test");
		profiles = SnsManager.getInstance().getProfile(app);
		profiles.refreshFriendList("fb", alice);
		// Importing marks the friends for Contacts and requests a sync, which is run two lines
		// below.
		profiles.importFriendsToContactsAll("fb", alice);
		Intent bind = new Intent("android.content.SyncAdapter");
		adapter = ISyncAdapter.Stub.asInterface(
				Robolectric.buildService(FacebookSyncAdapterService.class, bind).create().get().onBind(bind));
		runRequestedSync(adapter, account);
		// 2 means Bob and Carol; the account's own profile is not imported.
		waitFor("the import", () -> count("profile/columns", "sns_id='fb' AND sync_to_contacts=1") == 2);
	}

	/** Starts the sync the app last requested for the account, with its extras, as the sync manager does. */
	private static void runRequestedSync(ISyncAdapter adapter, Account account) throws Exception {
		// Without the system uid set, the adapter would not accept the call.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the adapter takes calls from the system only
		// The status holds the extras of the app's latest sync request for this account and
		// authority.
		ShadowContentResolver.Status requested = ShadowContentResolver.getStatus(account, "com.android.contacts");
		// The sync context ignores heartbeats and results; completion is checked by polling
		// instead.
		adapter.startSync(new ISyncContext.Stub() {
			public void sendHeartbeat() {
			}

			public void onFinished(SyncResult result) {
			}
		}, "com.android.contacts", account, requested.syncExtras);
	}

	private int count(String profilePath, String where) {
		// Profile paths are resolved under the profile provider's authority.
		return count(Uri.withAppendedPath(Uri.parse("content://com.lge.sns.content.profile.provider"), profilePath), where);
	}

	private int count(Uri uri, String where) {
		Cursor c = app.getContentResolver().query(uri, null, where, null, null);
		// The cursor is closed even if reading its count fails.
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
