/*
 * Drives the FriendsList screen the way a user would: refresh, switch to multiselect, pick Bob,
 * choose "Save to contacts". This must record a contacts sync request for Alice's platform
 * account. The test then binds FacebookSyncAdapterService as the sync manager does and starts a
 * sync with that request's extras. It checks that only Bob was written (one raw contact, name,
 * profile data row, latest status) and that his sync state turned "1" while Carol's stayed "0".
 */
package com.lge.sns.service.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.widget.ListView;

import com.lge.sns.FakeContactsProvider;
import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.client.profile.FriendsList;

public class FacebookSyncAdapterServiceTest extends SnsTestCase {

	@Test
	public void friendsSavedToContactsAreWrittenByTheSyncAdapter() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		Account account = new Account("alice@fb.test", "com.lge.sns.facebook");
		// The sync request and the raw contact both belong to this account, so it must exist
		// before saving.
		shadowOf(AccountManager.get(app)).addAccount(account); // what the sign-in screen adds
		FakeContactsProvider contacts = FakeContactsProvider.register();

		// the user picks Bob in the friends list and saves him to Contacts
		Intent intent = new Intent(Intent.ACTION_SEARCH);
		intent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", me);
		FriendsList v = Robolectric.buildActivity(FriendsList.class, intent).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.f1_list);
		// Menu index 0 is Refresh; the list fills asynchronously.
		shadowOf(v).clickMenuItem(0); // Refresh
		waitFor("friends", () -> rows(list).contains("Bob Brown"));
		// Menu index 3 switches the list to multiselect so a row can be ticked.
		shadowOf(v).clickMenuItem(3); // Multiselect
		tap(list, "Bob Brown");
		click(v.getWindow().getDecorView(), "Save to contacts");
		// Polls until at least one sync request has been recorded for the account and the Contacts
		// authority.
		waitFor("sync requested", () -> ShadowContentResolver.getStatus(account, "com.android.contacts", true).syncRequests > 0);
		// The request's extras are passed unchanged into startSync, so the adapter syncs what the
		// user selected.
		Bundle extras = ShadowContentResolver.getStatus(account, "com.android.contacts").syncExtras;

		// the platform's sync manager binds the adapter and starts the sync
		IBinder binder = Robolectric.buildService(FacebookSyncAdapterService.class).create().get()
				.onBind(new Intent("android.content.SyncAdapter"));
		// The adapter accepts calls from the system uid only.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		// A null sync context is passed, so no progress is reported anywhere.
		ISyncAdapter.Stub.asInterface(binder).startSync(null, "com.android.contacts", account, extras);
		waitFor("marked synced", () -> "1".equals(syncState("100002")));
		// Carol was not selected, so her row keeps "0".
		assertEquals("0", syncState("100003"));
		// Exactly one raw contact, owned by the app's account, with Bob's id as sourceid.
		assertEquals("sourceid=100002 account_name=alice@fb.test\n", rows(contacts, "raw_contacts", "sourceid, account_name", null));
		assertEquals("Bob Brown\n", rows(contacts, "data", "data1", "mimetype = 'vnd.android.cursor.item/name'"));
		assertEquals("data1=100002 data2=Facebook data3=View profile\n",
				rows(contacts, "data", "data1, data2, data3", "mimetype = 'vnd.android.cursor.item/vnd.lge.sns.facebook.profile'"));
		assertEquals("Off to the gym\n", rows(contacts, "status_updates", "status", null));
	}

	private String syncState(String friend) {
		Cursor c = app.getContentResolver().query(Uri.parse("content://com.lge.sns.content.profile.provider/profile/columns"),
				new String[] {"sync_to_contacts"}, "sns_id = 'fb' AND owner_id = ?", new String[] {friend}, null);
		try {
			// Returns null when the friend has no profile row.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The rows of a Contacts table, one line each: "column=value ..." (or just the value for one column). */
	private static String rows(FakeContactsProvider p, String table, String columns, String where) {
		// The columns string is split on ", ", so callers must separate names with comma and
		// space.
		Cursor c = p.query(Uri.parse("content://com.android.contacts/" + table), columns.split(", "), where, null, null);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				b.append(i > 0 ? " " : "").append(c.getColumnCount() > 1 ? c.getColumnName(i) + "=" : "").append(c.getString(i));
			}
			b.append('\n');
		}
		c.close();
		return b.toString();
	}
}
