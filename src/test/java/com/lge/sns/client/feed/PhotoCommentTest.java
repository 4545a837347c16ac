/*
 * Checks PhotoPostedView, the comment screen the photo gallery opens, against the stub gateway.
 * The tests cover listing an existing comment, posting one, deleting it after a long click and a
 * confirm dialog, and closing when the photo cannot be fetched. text reads a comment row's message
 * by child index. After each change the first test also reads the photo's comments array from the
 * gateway state.
 */
package com.lge.sns.client.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.media.MediaComment;
import com.lge.sns.client.media.MediaTestCase;
import com.lge.sns.client.media.PhotoGalleryViewActivity;

public class PhotoCommentTest extends MediaTestCase {

	/**
	 * Comment rows are direct children of the comment layout, in display order.
	 */
	private static String text(ViewGroup comments, int i) {
		return ((TextView) comments.getChildAt(i).findViewById(R.id.media_comment_item_message)).getText().toString();
	}

	@Test
	public void commentIsPostedOnAPhotoAndDeleted() throws Exception {
		PhotoGalleryViewActivity gallery = photo("fb", signIn("fb", "alice@fb.test"), "Holiday", 0);
		// The button label carries the current comment count, one before anything is posted.
		click(gallery, app.getString(R.string.comment) + "(1)");
		// The gallery starts the comment screen for a result; the same intent opens it here.
		Intent open = Shadows.shadowOf(gallery).getNextStartedActivityForResult().intent;
		final PhotoPostedView posted = Robolectric.buildActivity(PhotoPostedView.class, open).setup().get();
		final ViewGroup comments = (ViewGroup) posted.findViewById(R.id.media_comment_layout);
		waitFor("comments", () -> comments.getChildCount() == 1);
		assertEquals("Carol Clark Lovely!", text(comments, 0));
		assertFalse(comments.getChildAt(0).performLongClick()); // only my own comments can be deleted

		((EditText) posted.findViewById(R.id.edit_photo_comment)).setText("Thanks!");
		posted.findViewById(R.id.write_photo_comment).performClick();
		waitFor("my comment", () -> comments.getChildCount() == 2);
		assertEquals("Alice Adams Thanks!", text(comments, 1));
		// The row's tag is its MediaComment, whose id the later DeletePhotoComment call must
		// carry.
		String id = ((MediaComment) comments.getChildAt(1).getTag()).getCommentId();
		assertEquals(2, photoState("fb", "fbp1").getJSONArray("comments").length());

		// A long click returns true on my own comment and opens the confirm dialog.
		assertTrue(comments.getChildAt(1).performLongClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("my comment gone", () -> comments.getChildCount() == 1);
		assertEquals(id, gateway.calls("DeletePhotoComment").get(0).params.get("sCommentId"));
		assertEquals(1, photoState("fb", "fbp1").getJSONArray("comments").length());
	}

	@Test
	public void aPhotoThatCannotBeFetchedClosesTheCommentScreen() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		// as the gallery opens a file it has no row for, here one gone from the server
		Intent open = new Intent("com.lge.sns.feed.intent.action.PHOTO_WRITE_COMMENT").putExtra("sns_id", "fb").putExtra("user_id", me)
				.putExtra("friends_id", me).putExtra("folder_id", "fba1").putExtra("media_id", "gone");
		// Only create() runs, and the screen is already finishing because media id "gone" cannot
		// be fetched.
		assertTrue(Robolectric.buildActivity(PhotoPostedView.class, open).create().get().isFinishing());
	}
}
