/*
 * Tests the friends list in its search and pick modes, and the favourites flow built on the pick
 * mode. refreshed opens the list, taps Refresh in the menu and waits until the stub's two friends
 * are shown. Search mode opens a friend's profile on tap, pick mode finishes with the chosen
 * friend, and a pick started from favourites hands the choice back to a new favourites screen.
 */
package com.lge.sns.client.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;

public class FriendsListTest extends SnsTestCase {

	/**
	 * The friends cursor type is what selects this list for the intents built below.
	 */
	private static final String FRIENDS = "vnd.lge.cursor.item/vnd.lge.sns.profile.friends";

	static Intent friends(String action, String user) {
		Intent intent = new Intent(action);
		intent.setType(FRIENDS);
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", user);
		return intent;
	}

	@Test
	public void refreshFillsTheIndexedFriendsList() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		// Clearing after sign-in leaves only the friend-list fetch made by Refresh.
		gateway.clearCalls();
		FriendsList v = refreshed(friends(Intent.ACTION_SEARCH, me));
		ListView list = (ListView) v.findViewById(R.id.f1_list);
		// Rows read as a section letter, its item count, then each friend's name and status line.
		assertTrue(rows(list).startsWith("B\n1 items\nBob Brown\nOff to the gym\nC\n1 items\nCarol Clark\n"));
		assertEquals(1, gateway.calls("GetFriendList").size());
		tap(list, "Carol Clark");
		Intent profile = shadowOf(v).getNextStartedActivity();
		assertEquals("com.lge.sns.profile.intent.action.VIEW_PROFILE", profile.getAction());
		// The profile intent carries the tapped friend's id as friends_id.
		assertEquals("100003", profile.getStringExtra("friends_id"));
	}

	@Test
	public void pickReturnsTheChosenFriend() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		FriendsList v = refreshed(friends(Intent.ACTION_PICK, me));
		tap((ListView) v.findViewById(R.id.f1_list), "Bob Brown");
		// Done ends the pick and returns the checked friend to the caller.
		click(v.getWindow().getDecorView(), "Done");
		assertTrue(v.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		assertEquals("100002", shadowOf(v).getResultIntent().getStringExtra("friend_userid"));
		assertEquals("Bob Brown", shadowOf(v).getResultIntent().getStringExtra("display_name"));
	}

	@Test
	public void favouritesAddedThroughThePickerShowInTheirScreen() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		// Loads the friends so the favourites picker has rows to offer.
		refreshed(friends(Intent.ACTION_SEARCH, me)); // the friends the first sign-in would load
		Intent main = new Intent("com.lge.sns.profile.intent.action.VIEW_FAVE_FRIENDS_MAIN");
		main.putExtra("sns_id", "fb");
		main.putExtra("user_id", me);
		FaveFriendsMainView fave = Robolectric.buildActivity(FaveFriendsMainView.class, main).setup().get();
		click(fave.getWindow().getDecorView(), "Add");
		Intent pick = shadowOf(fave).getNextStartedActivity();
		// from_module "fave" marks the pick as started by the favourites screen.
		assertEquals("fave", pick.getStringExtra("from_module"));
		final FriendsList v = refreshed(pick);
		tap((ListView) v.findViewById(R.id.f1_list), "Carol Clark");
		click(v.getWindow().getDecorView(), "Done");
		// Done from a favourites pick opens a new favourites screen, which arrives asynchronously.
		waitFor("back to favourites", () -> shadowOf(v).peekNextStartedActivity() != null);
		fave = Robolectric.buildActivity(FaveFriendsMainView.class, shadowOf(v).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) fave.findViewById(R.id.favefriends_photo);
		assertEquals(1, grid.getAdapter().getCount());
		// The grid cell holds only the chosen friend's name.
		assertEquals("Carol Clark\n", text(grid.getAdapter().getView(0, null, grid)));
	}

	/** Opens the friends list and refreshes it from the menu, as the user does. */
	static FriendsList refreshed(Intent intent) throws Exception {
		FriendsList v = Robolectric.buildActivity(FriendsList.class, intent).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.f1_list);
		// Menu item 0 is Refresh on this list.
		shadowOf(v).clickMenuItem(0); // Refresh
		// Both names must appear, because rows can fill in gradually while the refresh runs.
		waitFor("friends", () -> rows(list).contains("Bob Brown") && rows(list).contains("Carol Clark"));
		return v;
	}
}
