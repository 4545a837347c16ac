/*
 * Checks that the status detail screen shows a friend's status, built into a Feed, together with
 * its age. The test reads the friend's stored profile through the profile facade and copies its
 * display name, status, update time and avatar into a Feed. It passes that Feed in the launch
 * intent and reads the two text views that the screen fills.
 */
package com.lge.sns.client.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.profile.Profile;

public class StatusDetailActivityTest extends SnsTestCase {

	@Test
	public void friendsStatusIsShownWithItsAge() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		// the feed the profile screen builds from the shown profile when its status is tapped
		Profile bob = SnsManager.getInstance().getProfile(app).getProfile("fb", me, "100002");
		Feed feed = new Feed();
		feed.setSnsId("fb");
		// The author and user ids are both the signed-in user, while the name, content and avatar
		// come from the friend's profile; the screen takes the friend from friends_id.
		feed.setAuthorId(me);
		feed.setDisplayName(bob.getDisplayName());
		feed.setUserId(me);
		feed.setContent(bob.getStatus());
		feed.setPublished(bob.getProfileUpdated());
		feed.setAvatarUrl(bob.getAvatarUrl());
		Intent intent = new Intent("com.lge.sns.profile.intent.action.VIEW_STATUS");
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", me);
		intent.putExtra("friends_id", "100002");
		// putExtra accepts a Feed only because Feed is Parcelable or Serializable, so the screen
		// receives it as an extra rather than fetching it.
		intent.putExtra("feed", feed);
		StatusDetailActivity screen = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
		// The detail text is the display name and the status joined by one space.
		assertEquals("Bob Brown Off to the gym", ((TextView) screen.findViewById(R.id.status_detail)).getText().toString());
		// Only the word "hour" is checked because the published text is a relative age that
		// depends on the clock when the test runs.
		assertTrue(((TextView) screen.findViewById(R.id.status_published)).getText().toString().contains("hour"));
	}
}
