/*
 * Deletes one of the signed-in user's own tweets through the context menu of the tweet list on
 * their own profile. The test waits until the list holds the profile row and at least two more
 * rows, opens the context menu for adapter position 1, and picks its first item. It then confirms
 * the dialog and checks that DeleteTweet named the right tweet and that the text is gone from the
 * stub state.
 */
package com.lge.sns.client.profile.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;

/** Deleting one's own tweet: the job runs through the own-profile tweets, where the app offers it. */
public class OwnTweetDeleteTest extends SnsTestCase {

	@Test
	public void ownTweetIsDeletedFromItsContextMenu() throws Exception {
		String me = signIn("tw", "tomt");
		TwitterProfileActivity profile = Robolectric.buildActivity(TwitterProfileActivity.class,
				profileIntent("VIEW_PROFILE_TWITTER", "tw", me, me)).setup().get();
		final ListView tweets = (ListView) profile.findViewById(R.id.listTweet);
		// More than two rows are required, and row 1 must hold the expected tweet, before the menu
		// is opened.
		waitFor("own tweets", () -> tweets.getAdapter().getCount() > 2 && rowText(tweets, 1).contains("Working on a new project"));

		tweets.setSelection(1);
		// Idling lets the selection be laid out so that the list's child views match the adapter
		// positions.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt takes an index among the visible children, so adapter position 1 minus the
		// first visible position picks the right view; with nothing scrolled that is child 1.
		tweets.showContextMenuForChild(tweets.getChildAt(1 - tweets.getFirstVisiblePosition()));
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Delete must be the first menu item for one's own tweet, because item 0 is clicked next.
		assertEquals(profile.getString(R.string.delete), menu.getAdapter().getItem(0).toString());
		menu.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> !gateway.calls("DeleteTweet").isEmpty());
		assertEquals("500001", gateway.calls("DeleteTweet").get(0).params.get("sTweetId"));
		assertFalse(gateway.state().toString().contains("Working on a new project"));
	}
}
