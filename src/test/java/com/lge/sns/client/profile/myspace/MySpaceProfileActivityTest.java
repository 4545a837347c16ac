/*
 * Exercises the profile screen of the "ms" network, which shows its info, comments and albums in
 * one ListView whose contents change with the tab buttons. Tests open it for the signed-in user
 * through profileIntent, or for a friend through a contacts-provider row. They cover reading a
 * stored profile without a server call, changing the profile photo through the gallery flow, and
 * deleting a checked comment in multi-select mode. The private find helpers read the stub's JSON
 * state to check the effects on the server side.
 */
package com.lge.sns.client.profile.myspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lge.sns.FakeContactsProvider;
import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.profile.IProfileFacade;

public class MySpaceProfileActivityTest extends SnsTestCase {

	static Intent open(String user, String friend) {
		return profileIntent("VIEW_PROFILE_MYSPACE", "ms", user, friend);
	}

	@Test
	public void ownProfileShowsCommentsInfoAndAlbums() throws Exception {
		String me = signIn("ms", "mia@ms.test");
		final MySpaceProfileActivity v = Robolectric.buildActivity(MySpaceProfileActivity.class, open(me, me)).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.myListcmt);
		waitFor("info", () -> rows(list).contains("San Diego, CA"));
		// The first rows are the display name and then the status, each ending in a newline,
		// before the info fields.
		assertTrue(rows(list).startsWith("Mia\nAt the beach\n"));
		// Each tab button refills the same list, so every wait looks for content that belongs to
		// the newly chosen tab.
		v.findViewById(R.id.my_cmt_tabBtn).performClick();
		waitFor("comments", () -> rows(list).contains("Nice photos!"));
		v.findViewById(R.id.my_alb_tabBtn).performClick();
		waitFor("albums", () -> rows(list).contains("My Photos"));
	}

	@Test
	public void friendProfileOpensFromContactsRow() throws Exception {
		signIn("ms", "mia@ms.test");
		// Registers a fake contacts row for this network and friend id; opening its content Uri
		// with ACTION_VIEW must be enough for the screen to resolve which profile to show.
		Uri row = FakeContactsProvider.register().addProfileRow("myspace", "300002");
		final MySpaceProfileActivity v = Robolectric.buildActivity(MySpaceProfileActivity.class, new Intent(Intent.ACTION_VIEW, row)).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.myListcmt);
		waitFor("friend's profile", () -> rows(list).startsWith("Ned\nListening to jazz\n") && rows(list).contains("Austin, TX"));
	}

	@Test
	public void storedProfileKeepsItsInfo() throws Exception {
		String me = signIn("ms", "mia@ms.test");
		IProfileFacade profiles = SnsManager.getInstance().getProfile(app);
		profiles.refreshProfile("ms", me, "300002");
		// Calls are cleared after the refresh so that the GetProfile check below sees only what
		// the two reads do.
		gateway.clearCalls();
		assertEquals("Austin, TX", profiles.getProfile("ms", me, "300002").getProfileInfo().get("Location"));
		assertEquals("Austin, TX", profiles.getProfileInfo("ms", me, "300002").get("Location"));
		// No GetProfile call means both reads were answered from the stored profile.
		assertTrue(gateway.calls("GetProfile").isEmpty());
	}

	@Test
	public void changeProfilePhotoFromGalleryUploadsAndSetsIt() throws Exception {
		String me = signIn("ms", "mia@ms.test");
		// Mounted external storage is needed for the photo-picking path to start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final MySpaceProfileActivity v = Robolectric.buildActivity(MySpaceProfileActivity.class, open(me, me)).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.myListcmt);
		waitFor("profile", () -> rows(list).contains("At the beach"));
		String before = user("300001").getString("img");
		list.getAdapter().getView(0, null, list).findViewById(R.id.my_avatar)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Idling the main looper lets the chooser dialog appear before it is fetched.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		Intent gallery = shadowOf(v).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// The picked image comes back as a Bitmap under the "data" extra, as a cropping gallery
		// result does.
		shadowOf(v).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor("photo set", () -> !gateway.calls("PostProfilePhoto").isEmpty());
		String picture = gateway.calls("PostProfilePhoto").get(0).params.get("sPictureId");
		JSONObject uploads = album("Mobile Uploads");
		// The upload lands as the first photo of the uploads album, and PostProfilePhoto then
		// names that same picture id.
		assertEquals(picture, uploads.getJSONArray("photos").getJSONObject(0).getString("id"));
		assertNotEquals(before, user("300001").getString("img"));
		// The user's new img must be the uploaded photo's media value, not just any changed value.
		assertEquals(uploads.getJSONArray("photos").getJSONObject(0).getString("media"), user("300001").getString("img"));
	}

	@Test
	public void multiSelectDeleteRemovesTheCheckedComment() throws Exception {
		String me = signIn("ms", "mia@ms.test");
		// Seeds a comment before the screen opens, so the comment list already contains a row to
		// delete.
		SnsManager.getInstance().getFeeds(app).postFeedMS("ms", me, me, "comments", "Old news", "0", "0");
		final MySpaceProfileActivity v = Robolectric.buildActivity(MySpaceProfileActivity.class, open(me, me)).setup().get();
		final ListView list = (ListView) v.findViewById(R.id.myListcmt);
		v.findViewById(R.id.my_cmt_tabBtn).performClick();
		waitFor("comments", () -> rows(list).contains("Old news"));
		shadowOf(v).clickMenuItem(3); // Multi-select
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Only the row that shows the seeded text has its checkbox clicked; each row is built
			// new with a null convertView, so the checked state must be kept by the adapter.
			if (text(row).contains("Old news")) row.findViewById(R.id.my_del_chkbox).performClick();
		}
		clickCommand(v, v.getString(R.string.delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Exactly one DeleteComment is expected, so a single checked row must not delete more than
		// one comment.
		waitFor("deleted", () -> gateway.calls("DeleteComment").size() == 1 && !rows(list).contains("Old news"));
		assertFalse(gateway.state().toString().contains("Old news"));
		// The unchecked comment must still be listed.
		assertTrue(rows(list).contains("Nice photos!"));
	}

	private static JSONObject user(String id) throws Exception {
		return find("users", "id", id);
	}

	private static JSONObject album(String title) throws Exception {
		return find("albums", "title", title);
	}

	/**
	 * Scans the named array of the "ms" network in order and returns the first object whose key
	 * equals value, or null if none does; org.json's getString throws if an entry lacks the key.
	 */
	private static JSONObject find(String list, String key, String value) throws Exception {
		JSONArray a = gateway.state().getJSONObject("ms").getJSONArray(list);
		for (int i = 0; i < a.length(); i++) {
			if (value.equals(a.getJSONObject(i).getString(key))) return a.getJSONObject(i);
		}
		return null;
	}
}
