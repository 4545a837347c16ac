/*
 * Covers the profile screens against the stub gateway: one's own profile with its wall, info and
 * photo tabs; a friend's profile opened from a contacts row; the wall-to-wall view and posting in
 * it; mutual friends for a non-friend; and dialing a friend. Every check polls with waitFor,
 * because wall, profile details and counts load separately and asynchronously. last returns the
 * most recent recorded call of an API so that its parameters can be checked.
 */
package com.lge.sns.client.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.FakeContactsProvider;
import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.stub.GoodStubServer;

public class ProfileViewTest extends SnsTestCase {

	/**
	 * Assumes the API has been called at least once; with no calls, get(-1) throws.
	 */
	static GoodStubServer.Call last(String api) {
		List<GoodStubServer.Call> l = gateway.calls(api);
		return l.get(l.size() - 1);
	}

	private static Intent open(String user, String friend) {
		return profileIntent("VIEW_PROFILE", "fb", user, friend);
	}

	@Test
	public void ownProfileShowsWallInfoAndPhotos() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		final ProfileView v = Robolectric.buildActivity(ProfileView.class, open(me, me)).setup().get();
		final ListView wall = (ListView) v.findViewById(R.id.profile_content_wall_list);
		// Wall entries load separately from the profile header, so each is waited on by itself.
		waitFor("wall", () -> rows(wall).contains("Happy birthday Alice!"));
		assertTrue(rows(wall).contains("Holiday pictures"));
		waitFor("profile", () -> "Alice Adams".equals(((TextView) v.findViewById(R.id.profile_name)).getText().toString()));
		// The info tab only loads its rows after its button is clicked.
		v.findViewById(R.id.profile_btn_info3).performClick();
		final ListView info = (ListView) v.findViewById(R.id.profile_content_info_list);
		waitFor("info", () -> rows(info).contains("Acme Corp"));
		v.findViewById(R.id.profile_btn_photo3).performClick();
		final ListView photos = (ListView) v.findViewById(R.id.profile_content_album_list);
		waitFor("albums", () -> rows(photos).contains("Holiday"));
	}

	@Test
	public void friendProfileOpensFromContactsRow() throws Exception {
		signIn("fb", "alice@fb.test");
		// A fake contacts provider row links to the friend's id for network "facebook".
		Uri row = FakeContactsProvider.register().addProfileRow("facebook", "100002");
		final ProfileView v = Robolectric.buildActivity(ProfileView.class, new Intent(Intent.ACTION_VIEW, row)).setup().get();
		final ListView wall = (ListView) v.findViewById(R.id.profile_content_wall_list);
		waitFor("friend's wall", () -> rows(wall).contains("Worth a read"));
		waitFor("friend's name", () -> "Bob Brown".equals(((TextView) v.findViewById(R.id.profile_name)).getText().toString()));
		// The profile fetch named the id taken from the contacts row as its owner.
		assertEquals("100002", last("GetProfile").params.get("sOwnerId"));
	}

	@Test
	public void wallToWallShowsBothSidesAndPostsToTheOther() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		Intent intent = new Intent("com.lge.sns.profile.intent.action.VIEW_PROFILE_WTW");
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", me);
		intent.putExtra("author_id", "100002");
		intent.putExtra("owner_id", me);
		final ProfileViewWtw v = Robolectric.buildActivity(ProfileViewWtw.class, intent).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.profile_content_view3_list);
		waitFor("wall-to-wall", () -> rows(list).contains("Happy birthday Alice!"));
		// Only posts between the two people appear here; a post on the user's own wall does not.
		assertFalse(rows(list).contains("Holiday pictures"));
		EditText edit = (EditText) v.findViewById(R.id.edit_my_status_wtw);
		edit.requestFocus();
		shadowOf(v).setCurrentFocus(edit); // Robolectric keeps the focus the Activity reports apart
		edit.setText("Thanks again Bob");
		v.findViewById(R.id.post_feed).performClick();
		// Exactly one PostFeed shows the click posted once.
		waitFor("post", () -> gateway.calls("PostFeed").size() == 1);
		// The post goes to the other side of the conversation, the author_id given in the intent.
		assertEquals("100002", gateway.calls("PostFeed").get(0).params.get("sRecipientId"));
		waitFor("new post shown", () -> rows(list).contains("Thanks again Bob"));
	}

	@Test
	public void strangerShowsMutualFriendsInTheirList() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		final ProfileView v = Robolectric.buildActivity(ProfileView.class, open(me, "100004")).setup().get();
		final TextView mutual = (TextView) v.findViewById(R.id.profile_date);
		// The date field shows the mutual-friends count for a non-friend.
		waitFor("mutual count", () -> "1 mutual friends".equals(mutual.getText().toString()));
		assertEquals("100004", last("PostMutualFriendSearch").params.get("sTargetUserId"));
		mutual.performClick();
		// Idling lets the dialog opened by the click be shown before it is read.
		ShadowLooper.idleMainLooper();
		assertTrue(rows(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).contains("Bob Brown"));
	}

	@Test
	public void mutualFriendsScreenListsThem() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		Intent intent = new Intent("com.lge.sns.client.profile.UNKNOWN_PEOPLE_VIEW");
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", me);
		intent.putExtra("friend_userid", "100004");
		intent.putExtra("friends_id", "100004");
		final MutualFriendsView v = Robolectric.buildActivity(MutualFriendsView.class, intent).setup().get();
		// The list is the first child of the screen's main layout, not a view found by id.
		final ListView list = (ListView) v.getMainLayout().getChildAt(0);
		waitFor("mutual friends", () -> rows(list).contains("Bob Brown"));
		// A null view is enough here; the position alone picks the first mutual friend.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(v).getNextStartedActivity();
		assertEquals("com.lge.sns.profile.intent.action.VIEW_PROFILE", next.getAction());
		assertEquals("100002", next.getStringExtra("friends_id"));
	}

	@Test
	public void callOnAFriendWithOnlyAMainNumberDialsIt() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		final ProfileView v = Robolectric.buildActivity(ProfileView.class, open(me, "100002")).setup().get();
		waitFor("friend's name", () -> "Bob Brown".equals(((TextView) v.findViewById(R.id.profile_name)).getText().toString()));
		// Menu item 9 is Call; with only a main number, it dials directly instead of asking.
		shadowOf(v).clickMenuItem(9); // Call
		Intent dial = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI uses the friend's main number from the stub profile.
		assertEquals("tel:555-0102", dial.getData().toString());
	}
}
