/*
 * Checks that the MySpace home feed shows its first page, adds older posts from the footer's
 * old-feed button, and reloads from menu item 0. Each step calls waitFor on the list and the
 * footer, because the feed fills the list asynchronously after a gateway call.
 */
package com.lge.sns.client.feed.myspace;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;

public class MyspaceHomeTest extends SnsTestCase {

	@Test
	public void streamPagesAndRefreshes() throws Exception {
		// Thirty posts are seeded for one author. The first row is expected to be the one numbered
		// 30, so the newest post leads the list.
		gateway.addPosts("ms", "300002", "Ned plays", 30, 0);
		String me = signIn("ms", "mia@ms.test");
		Intent intent = new Intent("com.lge.sns.feed.intent.action.VIEW_MYSPACE_HOME");
		intent.putExtra("sns_id", "ms");
		intent.putExtra("user_id", me);
		MyspaceHome home = Robolectric.buildActivity(MyspaceHome.class, intent).setup().get();
		final ListView list = (ListView) home.findViewById(android.R.id.list);
		final View more = footer(list).findViewById(R.id.old_feed);
		// The counts are compared exactly, so a change to the page size or the seeded feed changes
		// them. The footer stays visible while more posts can be fetched.
		waitFor("first page", () -> list.getAdapter().getCount() == 26 && more.getVisibility() == View.VISIBLE);
		assertTrue(rowText(list, 0).contains("Ned plays 30"));

		more.performClick();
		// After one click the adapter grows from 26 to 33 items and the footer is hidden, meaning
		// no further page is offered.
		waitFor("second page", () -> list.getAdapter().getCount() == 33 && more.getVisibility() == View.GONE);
		assertTrue(rowText(list, 31).contains("At the beach"));

		gateway.addPosts("ms", "300003", "Olga dances", 1, 0);
		shadowOf(home).clickMenuItem(0);
		waitFor("refreshed", () -> rowText(list, 0).contains("Olga dances 1"));
	}
}
