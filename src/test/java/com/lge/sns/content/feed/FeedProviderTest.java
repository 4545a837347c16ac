/*
 * Drives the feed content provider directly through the content resolver. Two feeds, a profile
 * avatar, an attachment and a comment are inserted, then read through the joined profile and
 * attachment queries, updated, deleted and counted. The joined queries take their filter values
 * only as selection arguments, in a fixed order, with no selection string.
 */
package com.lge.sns.content.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.profile.IProfileFacade;

@RunWith(RobolectricTestRunner.class)
public class FeedProviderTest {

	@Test
	public void feedCommentAndAttachmentRowsAreStoredJoinedUpdatedAndDeleted() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri older = cr.insert(IFeedFacade.FEED_CONTENT_URI, feed("f1", 1000));
		Uri newer = cr.insert(IFeedFacade.FEED_CONTENT_URI, feed("f2", -1)); // published defaults to now
		ContentValues avatar = new ContentValues();
		avatar.put("sns_id", "fb");
		avatar.put("user_id", "100001");
		avatar.put("owner_id", "100002");
		avatar.put("display_name", "Bob Brown");
		cr.insert(IProfileFacade.PROFILE_AVATAR_URI, avatar);
		ContentValues attachment = new ContentValues();
		attachment.put("feed_id", "f1");
		// The attachment points to its feed both by the feed_id text and by the feed's row id.
		attachment.put("_feed_id", ContentUris.parseId(older));
		attachment.put("thumbnail_url", "http://example.com/t.png");
		cr.insert(IFeedFacade.FEED_ATTACHMENT_CONTENT_URI, attachment);
		ContentValues comment = new ContentValues();
		comment.put("_id", 7);
		comment.put("_feed_id", ContentUris.parseId(older));
		// The comment's row id is fixed at 7 so the comment can be deleted by that id later.
		comment.put("comment_url", "Nice");
		cr.insert(Uri.parse("content://com.lge.sns.content.feed.provider/feedcomment"), comment);

		// Network, feed type and two ids, all matching both inserted feeds.
		String[] wall = { "fb", "wall", "100001", "100001" };
		Cursor c = cr.query(Uri.withAppendedPath(IFeedFacade.FEED_CONTENT_URI, "profile"), null, null, wall, "a.published DESC");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// Newest first puts f2, published at the current time, ahead of f1 at 1000, with the
		// display name joined from the avatar row inserted above.
		assertEquals("f2 Bob Brown", c.getString(c.getColumnIndex("feed_id")) + " " + c.getString(c.getColumnIndex("display_name")));
		assertTrue(c.getLong(c.getColumnIndex("published")) > 1000);
		c.close();
		c = cr.query(Uri.withAppendedPath(IFeedFacade.FEED_ATTACHMENT_CONTENT_URI, "feed"), null, null,
				new String[] { "fb", "100001", "100001", "wall", "f1" }, null);
		c.moveToFirst();
		assertEquals("http://example.com/t.png", c.getString(c.getColumnIndex("thumbnail_url")));
		c.close();

		ContentValues like = new ContentValues();
		like.put("like_cnt", 3);
		// The update changes exactly the one row named by the Uri.
		assertEquals(1, cr.update(newer, like, null, null));
		c = cr.query(newer, new String[] { "like_cnt" }, null, null, null);
		c.moveToFirst();
		assertEquals(3, c.getInt(0));
		c.close();
		assertEquals(1, cr.delete(older, null, null));
		// Deleting by row Uri removes one row each time, including the comment by its fixed id 7.
		assertEquals(1, cr.delete(Uri.parse("content://com.lge.sns.content.feed.provider/feedcomment/7"), null, null));
		c = cr.query(IFeedFacade.COUNT_URI, null, "sns_id = ?", new String[] { "fb" }, null);
		c.moveToFirst();
		// With f1 deleted, the count for fb is the one feed left.
		assertEquals(1, c.getInt(0));
		c.close();
		try {
			cr.insert(IFeedFacade.FEED_CONTENT_URI, new ContentValues()); // no feed_type, sns_id, user_id
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	private static ContentValues feed(String feedId, long published) {
		ContentValues v = new ContentValues();
		v.put("sns_id", "fb");
		v.put("user_id", "100001");
		v.put("feed_type", "wall");
		v.put("feed_id", feedId);
		v.put("owner_id", "100001");
		v.put("author_id", "100002");
		v.put("content", "Happy birthday Alice!");
		// A time of zero or less leaves published unset so the provider fills it in, which f2
		// relies on.
		if (published > 0) {
			v.put("published", published);
		}
		return v;
	}
}
