/*
 * Checks that the status update screen posts through the right API for the way it was opened. When
 * it is launched with feed_type "livefeed", the typed text goes out as a feed post. When it is
 * reached through a plain-text ACTION_SEND, it goes out as a link post that carries both the URL
 * and the typed text. The share helper presses the share button and waits until the screen closes
 * and the gateway has recorded the call.
 */
package com.lge.sns.client.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.stub.GoodStubServer.Call;

public class UpdateStatusTest extends SnsTestCase {

	/**
	 * The wait condition needs both the screen finishing and a recorded call, so neither one alone
	 * lets the test read call parameters that are not there yet.
	 */
	private void share(final Activity screen, final String api) throws Exception {
		click(screen.getWindow().getDecorView(), screen.getString(R.string.share));
		waitFor(api, () -> screen.isFinishing() && !gateway.calls(api).isEmpty());
	}

	@Test
	public void statusFromNewsFeedIsPosted() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		Intent intent = new Intent("com.lge.sns.profile.intent.action.UPDATE_STATUS");
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", me);
		intent.putExtra("feed_type", "livefeed");
		UpdateStatus screen = Robolectric.buildActivity(UpdateStatus.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.myStatus)).setText("Off to the lake");
		share(screen, "PostFeed");
		Call post = gateway.calls("PostFeed").get(0);
		assertEquals("Off to the lake", post.params.get("sFeed"));
		// Beyond the call parameters, the stub's stored posts must now contain the text.
		assertTrue(gateway.state().getJSONObject("fb").getJSONArray("posts").toString().contains("Off to the lake"));
	}

	@Test
	public void sharedLinkIsPostedAsLink() throws Exception {
		signIn("fb", "alice@fb.test");
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://example.com/news");
		// Checks that the manifest routes a shared plain-text intent to UpdateStatus as the first
		// match, so the system share sheet reaches this screen.
		assertEquals(UpdateStatus.class.getName(), app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
		UpdateStatus screen = Robolectric.buildActivity(UpdateStatus.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.myStatus)).setText("Worth reading");
		share(screen, "PostLink");
		Call link = gateway.calls("PostLink").get(0);
		// The shared text becomes sURL, and what the user typed becomes the accompanying sFeed.
		assertEquals("http://example.com/news", link.params.get("sURL"));
		assertEquals("Worth reading", link.params.get("sFeed"));
	}
}
