/*
 * Opens a news feed entry's comment screen from the Facebook home list. It checks posting and
 * deleting a comment, and liking the entry, against the stub gateway. openFromNewsFeed signs in,
 * waits for the feed and finds the first row whose text contains the given phrase. It then builds
 * the WRITE_FEED_COMMENT screen that tapping the row starts, and both tests begin there.
 */
package com.lge.sns.client.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.client.feed.facebook.FaceBookHome;

public class FeedCommentViewTest extends SnsTestCase {

	/** Opens the news feed, taps the row showing text and returns the comment screen it starts. */
	private FeedCommentView openFromNewsFeed(String text) throws Exception {
		String me = signIn("fb", "alice@fb.test");
		Intent intent = new Intent("com.lge.sns.feed.intent.action.VIEW_FACEBOOK_HOME");
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", me);
		FaceBookHome home = Robolectric.buildActivity(FaceBookHome.class, intent).setup().get();
		final ListView list = (ListView) home.findViewById(android.R.id.list);
		waitFor("news feed", () -> list.getAdapter().getCount() > 5);
		// Scans rows from the top for the first whose text contains the phrase.
		int row = 0;
		while (!rowText(list, row).contains(text)) row++;
		// Position and id are both the row index, and no view is passed.
		list.performItemClick(null, row, row);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals("com.lge.sns.feed.intent.action.WRITE_FEED_COMMENT", started.getAction());
		return Robolectric.buildActivity(FeedCommentView.class, started).setup().get();
	}

	@Test
	public void commentIsPostedAndDeleted() throws Exception {
		FeedCommentView view = openFromNewsFeed("Happy birthday Alice!");
		final ViewGroup comments = (ViewGroup) view.findViewById(R.id.profile_comment_layout);
		// The entry starts with one comment from the gateway.
		waitFor("comments", () -> comments.getChildCount() == 1);
		assertTrue(text(comments).contains("Thanks Bob!"));

		((EditText) view.findViewById(R.id.edit_profile_comment)).setText("See you soon");
		view.findViewById(R.id.write_profile_comment).performClick();
		// Both the new comment view and the gateway call must be there before the sent text is
		// checked.
		waitFor("posted comment", () -> comments.getChildCount() == 2 && !gateway.calls("PostFeedComment").isEmpty());
		assertEquals("See you soon", gateway.calls("PostFeedComment").get(0).params.get("sComment"));

		// delete is offered once the server's comment id is back
		waitFor("delete offered", () -> comments.getChildAt(1).performLongClick());
		// The long click has shown a confirmation dialog, since the wait above ends only once
		// performLongClick reports the click as handled.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted comment", () -> comments.getChildCount() == 1);
		assertEquals(1, gateway.calls("DeleteFeedComment").size());
		// The gateway's stored state no longer holds the comment text.
		assertFalse(gateway.state().toString().contains("See you soon"));
	}

	@Test
	public void likeUpdatesWhoLikedItAndTheSummaryOpensTheLikers() throws Exception {
		FeedCommentView view = openFromNewsFeed("Happy birthday Alice!");
		final TextView summary = (TextView) view.findViewById(R.id.like_summary);
		// Before liking, only Carol is listed.
		waitFor("likers", () -> summary.getText().toString().equals("Carol Clark likes this."));

		view.findViewById(R.id.item_like_link).performClick();
		// Liking puts "You" first in the summary.
		waitFor("liked", () -> summary.getText().toString().startsWith("You"));
		assertEquals("You and Carol Clark like this.", summary.getText().toString());
		// The like is sent with bMark "1".
		assertEquals("1", gateway.calls("PostLikeMark").get(0).params.get("bMark"));

		view.findViewById(R.id.like_summary_view).performClick();
		// The summary view starts the likers list.
		ShowMoreLike likers = Robolectric.buildActivity(ShowMoreLike.class, shadowOf(view).getNextStartedActivity()).setup().get();
		ListView list = (ListView) likers.findViewById(R.id.like_list);
		assertEquals(2, list.getAdapter().getCount());
		// The list now holds both likers, with Alice Adams in the second row.
		assertTrue(rowText(list, 1).contains("Alice Adams"));
	}
}
