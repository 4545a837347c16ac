/*
 * Pages through the Facebook news feed and refreshes it, counting the gateway's GetLiveFeedByTime
 * calls.
 */
package com.lge.sns.client.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.client.feed.facebook.FaceBookHome;

public class FaceBookHomeTest extends SnsTestCase {

	@Test
	public void newsFeedPagesAndRefreshes() throws Exception {
		gateway.addPosts("fb", "100003", "Carol note", 30, 100000);
		String me = signIn("fb", "alice@fb.test");
		Intent intent = new Intent("com.lge.sns.feed.intent.action.VIEW_FACEBOOK_HOME");
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", me);
		FaceBookHome home = Robolectric.buildActivity(FaceBookHome.class, intent).setup().get();
		final ListView list = (ListView) home.findViewById(android.R.id.list);
		final View more = footer(list).findViewById(R.id.old_feed);
		// The first page fills 26 rows and shows the old-feed footer while older posts remain.
		waitFor("first page", () -> list.getAdapter().getCount() == 26 && more.getVisibility() == View.VISIBLE);
		assertTrue(rowText(list, 0).contains("Enjoying the weekend"));

		more.performClick();
		// Loading older posts brings the list to 36 rows and hides the footer, since nothing older
		// is left.
		waitFor("second page", () -> list.getAdapter().getCount() == 36 && more.getVisibility() == View.GONE);
		assertTrue(rowText(list, 34).contains("Carol note 1\n"));

		gateway.addPosts("fb", "100002", "Fresh news", 1, 0);
		shadowOf(home).clickMenuItem(0);
		// The first menu item refreshes, and the new post comes first.
		waitFor("refreshed", () -> rowText(list, 0).contains("Fresh news 1"));
		// One call each for the first page, the older page and the refresh.
		assertEquals(3, gateway.calls("GetLiveFeedByTime").size());
	}
}
