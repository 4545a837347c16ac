/*
 * Exercises the profile screen of the "tw" network and the following list. The profile shows a
 * header row and then tweets in one ListView, and an info tab swaps in the profile details. Tests
 * cover opening it as oneself or from a contacts row, the photo change flow through a chooser
 * intent and upload, a following list refreshed from the menu, and the move from the empty-profile
 * placeholder to the first tweet after a refresh.
 */
package com.lge.sns.client.profile.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.FakeContactsProvider;
import com.lge.sns.R;
import com.lge.sns.SnsTestCase;

public class TwitterProfileActivityTest extends SnsTestCase {

	static Intent open(String user, String friend) {
		return profileIntent("VIEW_PROFILE_TWITTER", "tw", user, friend);
	}

	@Test
	public void ownProfileShowsTweetsAndInfo() throws Exception {
		String me = signIn("tw", "tomt");
		final TwitterProfileActivity v = Robolectric.buildActivity(TwitterProfileActivity.class, open(me, me)).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.listTweet);
		waitFor("tweets", () -> rows(list).contains("Working on a new project"));
		// The first row starts with the screen name and a newline.
		waitFor("name", () -> rows(list).startsWith("tomt\n"));
		v.findViewById(R.id.infoTabBtn).performClick();
		waitFor("info", () -> rows(list).contains("Portland"));
	}

	@Test
	public void friendProfileOpensFromContactsRow() throws Exception {
		signIn("tw", "tomt");
		// Opening from a contacts row passes only a content Uri, so the screen must take the
		// friend's id from that row.
		Uri row = FakeContactsProvider.register().addProfileRow("twitter", "200002");
		final TwitterProfileActivity v = Robolectric.buildActivity(TwitterProfileActivity.class, new Intent(Intent.ACTION_VIEW, row)).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.listTweet);
		waitFor("friend's tweets", () -> rows(list).contains("Good morning @tomt"));
		waitFor("friend's name", () -> rows(list).startsWith("umau\n"));
	}

	@Test
	public void changeProfilePhotoFromGalleryUploadsAndShowsIt() throws Exception {
		String me = signIn("tw", "tomt");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final TwitterProfileActivity v = Robolectric.buildActivity(TwitterProfileActivity.class, open(me, me)).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.listTweet);
		waitFor("profile", () -> rows(list).startsWith("tomt\n"));
		// Records the first user's img before the change so that it can be compared afterwards.
		String before = gateway.state().getJSONObject("tw").getJSONArray("users").getJSONObject(0).getString("img");
		View avatar = list.getAdapter().getView(0, null, list).findViewById(R.id.avatar);
		// The avatar reacts to a touch ACTION_UP and not to a click, so a MotionEvent is
		// dispatched.
		avatar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowLooper.idleMainLooper();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		chooser.getListView().performItemClick(null, 0, 0);
		Intent gallery = shadowOf(v).getNextStartedActivity();
		// The first chooser item starts an ACTION_CHOOSER intent instead of a direct gallery
		// launch.
		assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
		Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(v).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor("upload", () -> !gateway.calls("PostProfileUpdate").isEmpty());
		String after = gateway.state().getJSONObject("tw").getJSONArray("users").getJSONObject(0).getString("img");
		assertNotEquals(before, after);
		// After the upload the screen must fetch the new image URL through GetMediaData, which
		// shows that it reloaded the avatar.
		waitFor("new photo fetched", () -> gateway.calls("GetMediaData").toString().contains(after));
	}

	@Test
	public void followListShowsWhomTheUserFollows() throws Exception {
		String me = signIn("tw", "tomt");
		Intent intent = new Intent("com.lge.sns.profile.intent.action.VIEW_TWITTER_FOLLOWING");
		intent.putExtra("sns_id", "tw");
		intent.putExtra("user_id", me);
		final TwitterFriendList v = Robolectric.buildActivity(TwitterFriendList.class, intent).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.f1_list);
		// Menu item 0 is refresh; the list loads only after it is clicked.
		shadowOf(v).clickMenuItem(0); // Refresh
		waitFor("following", () -> rows(list).contains("umau") && rows(list).contains("vicv"));
		// No row may contain a "Follow" line, since everyone listed is already followed.
		assertFalse(rows(list).contains("Follow\n"));
		// One refresh must cause exactly one GetFollowingList call.
		assertEquals(1, gateway.calls("GetFollowingList").size());
	}

	@Test
	public void firstTweetsShowAfterTheEmptyProfile() throws Exception {
		// This account starts with no tweets, so the list shows the activity's emptyView after the
		// header.
		String me = signIn("tw", "newt");
		final TwitterProfileActivity v = Robolectric.buildActivity(TwitterProfileActivity.class, open(me, me)).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.listTweet);
		// Position 1 must return the very emptyView object the activity holds, which the test
		// keeps for the reuse check below.
		waitFor("empty profile", () -> list.getAdapter().getCount() > 1 && list.getAdapter().getView(1, null, list) == v.emptyView);
		View shown = v.emptyView;
		// Adds a post to the stub after the screen has loaded, so only a refresh can show it.
		gateway.addPosts("tw", me, "Hello", 1, 0);
		shadowOf(v).clickMenuItem(0); // Refresh
		waitFor("first tweet", () -> rowText(list, 1).contains("Hello 1"));
		// The ListView hands the empty view back for reuse, as it does on screen.
		assertTrue(text(list.getAdapter().getView(1, shown, list)).contains("Hello 1"));
	}
}
