/*
 * Checks what the full-size photo gallery can do. It pages through an album, edits a caption in
 * EditPhotoCaption, deletes a photo and edits friend tags. Every test reaches the gallery through
 * MediaTestCase.photo, which waits for the full-size image and shows its caption and commands.
 * Child screens are built from the intent the gallery started for a result. Their result intent is
 * handed back through receiveResult.
 */
package com.lge.sns.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.client.profile.FriendsList;

public class PhotoGalleryTest extends MediaTestCase {

	@Test
	public void facebookPhotoOpensFullSizeAndPagesThroughTheAlbum() throws Exception {
		PhotoGalleryViewActivity gallery = photo("fb", signIn("fb", "alice@fb.test"), "Holiday", 0);
		final CustomGallery g = (CustomGallery) gallery.findViewById(R.id.media_gallery);
		// The Holiday album holds two photos, so the gallery pages through both.
		assertEquals(2, g.getAdapter().getCount());
		assertEquals("Beach", ((TextView) gallery.findViewById(R.id.media_caption)).getText().toString());
		g.setSelection(1);
		// A selection change loads the next photo asynchronously. The wait is for fbp2's cached
		// bitmap to be the one on display.
		waitFor("next photo", () -> !gallery.isDataLoading && shown(g) != null && shown(g) == original("fbp2"));
		// The caption changes only after the newly selected item is clicked.
		shadowOf(g).performItemClick(1);
		assertEquals("Sunset", ((TextView) gallery.findViewById(R.id.media_caption)).getText().toString());
	}

	@Test
	public void captionIsEditedFromThePhoto() throws Exception {
		PhotoGalleryViewActivity gallery = photo("ms", signIn("ms", "mia@ms.test"), "My Photos", 1);
		click(gallery, app.getString(R.string.edit));
		// The first entry of the edit dialog opens the caption editor for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult edit = shadowOf(gallery).getNextStartedActivityForResult();
		// The started intent is copied before building the editor from it, so the original stays
		// unchanged for receiveResult below.
		Activity editor = Robolectric.buildActivity(EditPhotoCaption.class, new Intent(edit.intent)).setup().get();
		EditText text = (EditText) editor.findViewById(R.id.caption);
		assertEquals("Pier", text.getText().toString());
		text.setText("Pier at dusk");
		click(editor, app.getString(R.string.post));
		// The editor finishes only after the caption is posted.
		waitFor("caption posted", () -> editor.isFinishing());
		assertEquals("Pier at dusk", photoState("ms", "msp2").getString("caption"));
		// The gallery updates its caption from the editor's result intent, not from the gateway.
		shadowOf(gallery).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("Pier at dusk", ((TextView) gallery.findViewById(R.id.media_caption)).getText().toString());
	}

	@Test
	public void photoIsDeletedFromTheGallery() throws Exception {
		PhotoGalleryViewActivity gallery = photo("fb", signIn("fb", "bob@fb.test"), "Pets", 0);
		click(gallery, app.getString(R.string.delete));
		// The positive button confirms the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the album's only photo: the viewer closes once it is gone
		waitFor("deleted", () -> gallery.isFinishing());
		assertEquals("fbp4", gateway.calls("DeletePhoto").get(0).params.get("sPictureId"));
		// The photo must be gone from the gateway's stored albums as well.
		assertNull(photoState("fb", "fbp4"));
	}

	@Test
	public void friendIsTaggedAndAnotherUntagged() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		// The friend list is refreshed first, so the friend picker has names to show.
		SnsManager.getInstance().getProfile(app).refreshFriendList("fb", me);
		PhotoGalleryViewActivity gallery = photo("fb", me, "Holiday", 0);
		click(gallery, app.getString(R.string.edit));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Tag
		// Idling the main looper lets the gallery add the existing tag views before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		RelativeLayout tags = (RelativeLayout) gallery.findViewById(R.id.RelativeLayout01);
		View bob = tags.getChildAt(0);
		assertEquals("Bob Brown", bob.getTag());

		// a touch on the photo picks a friend to tag there
		gallery.findViewById(R.id.media_gallery).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
		ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
		FriendsList friends = Robolectric.buildActivity(FriendsList.class, new Intent(pick.intent)).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.f1_list);
		// row waits until the name is shown and returns its position for the click.
		shadowOf(list).performItemClick(row(list, "Carol Clark"));
		shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
		// The newly picked friend's tag is inserted as the first child.
		assertEquals("Carol Clark", tags.getChildAt(0).getTag());

		bob.findViewById(R.id.tag_close).performClick();
		// Closing Bob's tag removes its view, which leaves only the new one.
		assertEquals(1, tags.getChildCount());
		click(gallery, app.getString(R.string.done));
		// Done saves the tags to the gateway: exactly one tag remains, for user "100003".
		waitFor("tags saved", () -> photoState("fb", "fbp1").getJSONArray("tags").length() == 1
				&& "100003".equals(photoState("fb", "fbp1").getJSONArray("tags").getJSONObject(0).getString("user")));
		// The removed tag is deleted by its user id "100002".
		assertEquals("100002", gateway.calls("DeletePhotoTag").get(0).params.get("sTagUserId"));
	}
}
