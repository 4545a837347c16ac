/*
 * Checks the Twitter home, mention and favourite timelines, and the favourite and retweet actions
 * on a tweet. Every test opens the activity through open, which signs in and waits for a known
 * text to show. The tests share the app's cache between them, so they depend on running in name
 * order. The favourite/retweet test works on the timeline the paging test left behind. Every
 * server action is checked through the calls the gateway recorded.
 */
package com.lge.sns.client.feed.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;

/** The paging test runs first: a timeline opened again is served from the app's in-memory cache. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TwitterHomeTest extends SnsTestCase {

	/** Opens a timeline as TwitterListMenu does and waits for its first page. */
	private TwitterHome open(String filter, final String text) throws Exception {
		// signIn comes first, so its returned user id can go into the intent as user_id.
		String me = signIn("tw", "tomt");
		Intent intent = new Intent("com.lge.sns.feed.intent.action.VIEW_TWITTER_HOME");
		intent.putExtra("sns_id", "tw");
		intent.putExtra("user_id", me);
		intent.putExtra("filter_type", filter);
		TwitterHome home = Robolectric.buildActivity(TwitterHome.class, intent).setup().get();
		final ListView list = (ListView) home.findViewById(android.R.id.list);
		// The wait is for the given text, not for a row count. This lets mention and favourite
		// timelines of any length be opened the same way.
		waitFor(filter + " timeline", () -> rowOf(list, text) >= 0);
		return home;
	}

	/**
	 * The search stops one short of the adapter's count, so text that only the final adapter
	 * position holds yields -1. With 26 items, positions 0 to 24 are searched.
	 */
	private static int rowOf(ListView list, String text) {
		for (int row = 0; row < list.getAdapter().getCount() - 1; row++) {
			if (rowText(list, row).contains(text)) return row;
		}
		return -1;
	}

	@Test
	public void homeTimelinePagesAndRefreshes() throws Exception {
		gateway.addPosts("tw", "200002", "Uma says", 30, 0);
		TwitterHome home = open("home", "Uma says 30");
		final ListView list = (ListView) home.findViewById(android.R.id.list);
		final View more = footer(list).findViewById(R.id.old_feed);
		// Enabled, not visible, is what marks the old-feed button as ready here.
		waitFor("first page", () -> list.getAdapter().getCount() == 26 && more.isEnabled());
		assertTrue(rowText(list, 0).contains("Uma says 30"));

		more.performClick();
		// The second page adds 10 items (26 to 36), and the button is then hidden because nothing
		// older is left.
		waitFor("second page", () -> list.getAdapter().getCount() == 36 && more.getVisibility() == View.GONE);
		assertTrue(rowText(list, 34).contains("Working on a new project"));

		gateway.addPosts("tw", "200003", "Vic news", 1, 0);
		// The post added after the first load reaches row 0 only through the refresh from menu
		// item 0.
		shadowOf(home).clickMenuItem(0);
		waitFor("refreshed", () -> rowText(list, 0).contains("Vic news 1"));
	}

	@Test
	public void mentionAndFavouriteTimelines() throws Exception {
		// Each timeline must hold only its own tweets. Mentions must lack the favourited tweet,
		// and favourites must lack the mention.
		ListView mentions = (ListView) open("mention", "Good morning @tomt").findViewById(android.R.id.list);
		assertEquals(-1, rowOf(mentions, "Coffee time"));
		ListView favourites = (ListView) open("favorite", "Coffee time").findViewById(android.R.id.list);
		assertEquals(-1, rowOf(favourites, "Good morning"));
	}

	@Test
	public void tweetIsFavouritedAndRetweeted() throws Exception {
		// the paging test left a tweet of Victor's newest, as the seed has it
		TwitterHome home = open("home", "vicv");
		final ListView list = (ListView) home.findViewById(android.R.id.list);
		assertEquals(0, rowOf(list, "vicv"));
		// getView with a null convertView builds a fresh row for position 0. The click goes to
		// that row's own favourite link, not to a view on screen.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_favorites_link).performClick();
		waitFor("favourite", () -> !gateway.calls("PostTweetMark").isEmpty());
		// The mark call must carry bFavorite "1", which favourites the tweet rather than removing
		// the mark.
		assertEquals("1", gateway.calls("PostTweetMark").get(0).params.get("bFavorite"));

		list.setSelection(0);
		// Idling the main looper lets the list lay out its children. Without it getChildAt(0) can
		// be null when the context menu is asked for.
		shadowOf(Looper.getMainLooper()).idle();
		list.showContextMenuForChild(list.getChildAt(0));
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The context menu for this tweet must offer exactly one entry, the retweet string.
		assertEquals(1, menu.getAdapter().getCount());
		assertEquals(home.getString(R.string.twitter_retweet), menu.getAdapter().getItem(0).toString());
		menu.performItemClick(null, 0, 0);
		waitFor("retweet", () -> !gateway.calls("PostRetweet").isEmpty());
		// The retweet must target the same tweet id that was favourited earlier.
		assertEquals(gateway.calls("PostTweetMark").get(0).params.get("sTweetId"), gateway.calls("PostRetweet").get(0).params.get("sTweetId"));
	}
}
