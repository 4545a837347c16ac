/*
 * Checks the quick contact popup that a QuickSnsBadge opens. The badge starts QuickSnsActivity,
 * which adds its button strip as a separate window. Each button must start the matching profile,
 * dial, SMS or email intent. The second test feeds a fake contacts provider a synced contact with
 * a default phone and an email, and checks that the email button offers that address.
 */
package com.lge.sns.client.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;

import com.lge.sns.FakeContactsProvider;
import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.profile.IProfileFacade;

public class QuickSnsActivityTest extends SnsTestCase {

	@Test
	public void badgeOpensPopupWhoseButtonsStartProfileDialSmsAndEmail() throws Exception {
		String user = signIn("fb", "alice@fb.test");
		// Loads the friend list so friend 100002 is known locally before the badge asks for it.
		SnsManager.getInstance().getProfile(app).refreshFriendList("fb", user);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		QuickSnsBadge badge = new QuickSnsBadge(screen);
		// Ties the badge to the network, the signed-in user and the friend whose card it opens.
		badge.assignInfo("fb", user, "100002");
		badge.performClick();
		Intent quick = shadowOf(screen).getNextStartedActivity();
		// Resolving the intent proves it reaches QuickSnsActivity, whatever form the badge gave
		// it.
		assertEquals(QuickSnsActivity.class.getName(), app.getPackageManager().resolveActivity(quick, 0).activityInfo.name);

		QuickSnsActivity popup = Robolectric.buildActivity(QuickSnsActivity.class, quick).setup().get();
		// The popup is added through the window manager rather than as the activity's content, so
		// it is found through the window manager's shadow.
		final ShadowWindowManagerImpl windows = Shadow.extract(popup.getSystemService(Context.WINDOW_SERVICE));
		// The popup appears only after loading, so the wait lasts until the newest window holds
		// the quickcontact strip.
		waitFor("the popup window", () -> last(windows.getViews()).findViewById(R.id.quickcontact) != null);
		View strip = last(windows.getViews());
		// Each entry is the started action followed by either the data as scheme:part or, when
		// there is no data, the friends_id extra. The profile intent has no data, which gives "...
		// VIEW_PROFILE 100002".
		String[] expected = { "com.lge.sns.profile.intent.action.VIEW_PROFILE 100002", "android.intent.action.DIAL tel:555-0102",
				"android.intent.action.SENDTO smsto:555-0102", "android.intent.action.SENDTO mailto:bob@fb.test" };
		int[] buttons = { R.id.quick_profile, R.id.quick_call, R.id.quick_sms, R.id.quick_email };
		for (int i = 0; i < buttons.length; i++) {
			// a tap in the middle of the drawn button (the window maps touches to actions by position)
			View button = strip.findViewById(buttons[i]);
			int[] at = new int[2];
			button.getLocationInWindow(at);
			long now = SystemClock.uptimeMillis();
			// Only a down event is sent, and these expectations show that it is enough to start
			// the button's intent.
			strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + button.getWidth() / 2,
					at[1] + button.getHeight() / 2, 0));
			Intent started = shadowOf(popup).getNextStartedActivity();
			// For the dial button the data tel:555-0102 yields "android.intent.action.DIAL
			// tel:555-0102".
			assertEquals(expected[i], started.getAction() + " " + (started.getData() == null ? started.getStringExtra("friends_id")
					: started.getData().getScheme() + ":" + started.getData().getSchemeSpecificPart()));
		}
	}

	@Test
	public void aSyncedContactsEmailShowsAfterItsDefaultPhone() throws Exception {
		// Registers the fake contacts provider so the popup's contact queries reach it.
		FakeContactsProvider contacts = FakeContactsProvider.register();
		String user = signIn("fb", "alice@fb.test");
		IProfileFacade profiles = SnsManager.getInstance().getProfile(app);
		profiles.refreshFriendList("fb", user);
		// Sets friend 100003's sync state to 1, matching the contact inserted below.
		profiles.updateProfileSyncState("fb", user, "100003", 1);
		// Carol's contact as the sync made it (Bob's stays unsynced for the test above: the database outlives a test),
		// her default (super-primary) phone sorting before her email
		ContentValues raw = new ContentValues();
		raw.put("account_name", "alice@fb.test");
		raw.put("sourceid", "100003");
		// The raw contact is tied to the account by account_name and to the friend by sourceid,
		// which holds the friend's network id.
		long id = ContentUris.parseId(contacts.insert(Uri.parse("content://com.android.contacts/raw_contacts"), raw));
		contacts.insert(Uri.parse("content://com.android.contacts/data"), row(id, Phone.CONTENT_ITEM_TYPE, 1, "555-0199", Phone.TYPE_HOME));
		contacts.insert(Uri.parse("content://com.android.contacts/data"), row(id, Email.CONTENT_ITEM_TYPE, 0, "carol@home.test", Email.TYPE_WORK));

		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		QuickSnsBadge badge = new QuickSnsBadge(screen);
		badge.assignInfo("fb", user, "100003");
		badge.performClick();
		QuickSnsActivity popup = Robolectric.buildActivity(QuickSnsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		final ShadowWindowManagerImpl windows = Shadow.extract(popup.getSystemService(Context.WINDOW_SERVICE));
		waitFor("the popup window", () -> last(windows.getViews()).findViewById(R.id.quickcontact) != null);
		View strip = last(windows.getViews());
		View email = strip.findViewById(R.id.quick_email);
		// With a synced contact that holds an email, the email button is shown.
		assertEquals(View.VISIBLE, email.getVisibility());
		int[] at = new int[2];
		email.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + email.getWidth() / 2, at[1] + email.getHeight() / 2, 0));
		// The email intent carries the address as mailto data.
		assertEquals("carol@home.test", shadowOf(popup).getNextStartedActivity().getData().getSchemeSpecificPart());
	}

	/**
	 * Builds one contacts data row: data1 holds the number or address, data2 its type, and
	 * is_super_primary 1 marks the default.
	 */
	private static ContentValues row(long rawId, String mimeType, int superPrimary, String data, int type) {
		ContentValues v = new ContentValues();
		v.put("raw_contact_id", rawId);
		v.put("mimetype", mimeType);
		v.put("is_super_primary", superPrimary);
		v.put("data1", data);
		v.put("data2", type);
		return v;
	}

	/**
	 * Returns the most recently added view; an empty list throws IndexOutOfBoundsException.
	 */
	private static View last(List<View> views) {
		return views.get(views.size() - 1);
	}
}
