/*
 * Exercises the status update screen that the widget's edit tap opens: writing text, adding
 * networks, adding music or location, posting, and retrying a post that failed. Each test signs
 * in, clears the gateway's recorded calls, opens the screen through openStatusUpdate, and then
 * waits until the gateway has recorded the expected API calls, whose parameters it checks. The
 * services the screen uses are faked in place: the running-service list and a bound music stub,
 * the geocoder through the Springfield shadow, and location fixes through the shadow location
 * manager.
 */
package com.lge.sns.client.widget.StatusWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.android.music.IMediaPlaybackService;
import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;

public class WidgetStatusUpdateTest extends SnsTestCase {

	@Test
	public void postsOneStatusToSeveralNetworksCuttingTheTweet() throws Exception {
		signInMain("fb", "alice@fb.test");
		signInMain("tw", "tomt");
		gateway.clearCalls();
		Activity screen = openStatusUpdate(false);
		// With no music service in the running list, the music button is not clickable.
		assertFalse(button(screen.getWindow().getDecorView(), R.string.widget_music).isClickable());
		String status = "A long day out on the hills, with a picnic by the lake, a swim, and then the long walk home";
		status += " in the pouring rain, which nobody had planned for at all, so we sang";
		((TextView) screen.findViewById(R.id.widget_myStatus)).setText(status);
		// The status runs past 140 characters, so selecting Twitter as the second network shows
		// the over-limit toast naming Twitter.
		screen.findViewById(R.id.widget_second_account_icon).performClick();
		// The toast is posted to the main looper, so the looper is idled before the toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.text_limit_exceed, "Twitter : "), ShadowToast.getTextOfLatestToast());

		button(screen.getWindow().getDecorView(), R.string.widget_post).performClick();
		waitFor("both posts", () -> gateway.calls("PostFeed").size() == 1 && gateway.calls("PostTweet").size() == 1);
		assertEquals(status, gateway.calls("PostFeed").get(0).params.get("sFeed"));
		// Facebook gets the whole text, while the tweet is cut to its first 140 characters.
		assertEquals(status.substring(0, 140), gateway.calls("PostTweet").get(0).params.get("sTweet"));
	}

	@Test
	public void addsWhatMusicIsPlaying() throws Exception {
		signInMain("fb", "alice@fb.test");
		gateway.clearCalls();
		Activity screen = openStatusUpdate(true);
		// The music button inserts the stub's artist and track as "Listening to Coltrane - Blue
		// Train", which becomes the whole post.
		button(screen.getWindow().getDecorView(), R.string.widget_music).performClick();
		button(screen.getWindow().getDecorView(), R.string.widget_post).performClick();
		waitFor("post", () -> gateway.calls("PostFeed").size() == 1);
		assertEquals("Listening to Coltrane - Blue Train", gateway.calls("PostFeed").get(0).params.get("sFeed"));
	}

	@Test
	@Config(shadows = Springfield.class)
	public void addsWhereIAmAsAShortMapLink() throws Exception {
		signInMain("fb", "alice@fb.test");
		signInMain("tw", "tomt");
		gateway.clearCalls();
		// The fine location permission and an enabled GPS provider are set up so the screen's
		// location request can be answered.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity screen = openStatusUpdate(true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.8);
		here.setLongitude(-89.6);
		// The simulated fix is delivered through the main looper, hence the idle after it.
		shadowOf(locations).simulateLocation(here);
		ShadowLooper.idleMainLooper();
		screen.findViewById(R.id.widget_second_account_icon).performClick();
		button(screen.getWindow().getDecorView(), R.string.widget_location).performClick();
		final TextView status = (TextView) screen.findViewById(R.id.widget_myStatus);
		// The expected text matches the Springfield address's locality and admin area, not its
		// address lines.
		waitFor("location", () -> status.getText().toString().equals("Location: Springfield, Illinois"));

		final List<String> stored = new ArrayList<String>();
		// The listener records each feed the app adds for fb, so the test can show that the posted
		// link is read back into the stored feeds.
		SnsManager.getInstance().getFeeds(app).addFeedUpdateListener("fb", new IFeedFacade.FeedUpdateListener() {
			public void onFeedAdded(Feed feed) {
				stored.add(feed.getContent());
			}

			public void onFeedRefreshStarted() {
			}

			public void onFeedRefreshFinished() {
			}

			public void onFeedRefreshFail() {
			}

			public void onFeedRemoved(Feed feed) {
			}

			public void onFeedUpdated(Feed feed) {
			}
		});
		button(screen.getWindow().getDecorView(), R.string.widget_post).performClick();
		// With a location attached, fb gets PostLink instead of PostFeed, and tw still gets
		// PostTweet.
		waitFor("both posts", () -> gateway.calls("PostLink").size() == 1 && gateway.calls("PostTweet").size() == 1);
		Map<String, String> link = gateway.calls("PostLink").get(0).params;
		assertEquals("Location: Springfield, Illinois", link.get("sFeed"));
		HttpURLConnection map = (HttpURLConnection) new URL(link.get("sURL")).openConnection();
		// Redirects are not followed, so the short link's own Location header can be read. That
		// header points to a map search for the place.
		map.setInstanceFollowRedirects(false);
		assertEquals("http://maps.google.com/maps?f&q=Springfield+Illinois", map.getHeaderField("Location"));
		// The tweet carries the text followed by a short link on the gateway.
		assertTrue(gateway.calls("PostTweet").get(0).params.get("sTweet").startsWith("Location: Springfield, Illinois " + gateway.baseUrl() + "/s/"));
		waitFor("the link read back into the app's feeds", () -> stored.contains("Location: Springfield, Illinois"));
	}

	@Test
	public void aPostThatFailsOnOneNetworkIsOfferedAgainForItAlone() throws Exception {
		signInMain("fb", "alice@fb.test");
		signInMain("tw", "tomt");
		// the gateway ends tw's session
		new URL(gateway.baseUrl() + "/isa/tw/AuthLogout?nSessionKey=" + gateway.sessionKey("tw", "200001")).openStream().close();
		gateway.clearCalls();
		Activity screen = openStatusUpdate(true);
		((TextView) screen.findViewById(R.id.widget_myStatus)).setText("Back home");
		screen.findViewById(R.id.widget_second_account_icon).performClick();
		button(screen.getWindow().getDecorView(), R.string.widget_post).performClick();
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting to a network whose session the gateway ended raises the failure notification,
		// while fb's post still goes through.
		waitFor("failure notification", () -> shadowOf(notes).getNotification(7777) != null);
		assertEquals("Back home", gateway.calls("PostFeed").get(0).params.get("sFeed"));

		signInMain("tw", "tomt"); // again, as the failure's dialog offers
		// Sending the notification's intent reopens the screen. The failed networks are listed in
		// status_failsnslist, each followed by a comma, for example "tw,".
		shadowOf(notes).getNotification(7777).contentIntent.send();
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals("tw,", again.getStringExtra("status_failsnslist"));
		// The reopened screen keeps the text and targets only the failed network, so posting again
		// sends a tweet and no Facebook post.
		screen = Robolectric.buildActivity(WidgetStatusUpdate.class, again).setup().get();
		assertEquals("Back home", ((TextView) screen.findViewById(R.id.widget_myStatus)).getText().toString());
		gateway.clearCalls();
		button(screen.getWindow().getDecorView(), R.string.widget_post).performClick();
		waitFor("the tweet", () -> gateway.calls("PostTweet").size() == 1);
		assertTrue(gateway.calls("PostFeed").isEmpty());
	}

	/** The platform's geocoder, answering one town for any place. */
	@Implements(Geocoder.class)
	public static class Springfield {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.US);
			a.setAddressLine(0, "1 Main St");
			a.setAddressLine(1, "Springfield, IL");
			a.setLocality("Springfield");
			a.setAdminArea("Illinois");
			return Collections.singletonList(a);
		}
	}

	/** Opens the screen as the widget's status tap does, with the Music app playing or with no running service listed. */
	private Activity openStatusUpdate(boolean musicPlaying) {
		// The info is built even when music is not playing, because its component also keys the
		// bind stub below.
		ActivityManager.RunningServiceInfo music = new ActivityManager.RunningServiceInfo();
		music.service = new ComponentName("com.android.music", "com.android.music.MediaPlaybackService");
		if (musicPlaying) {
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(music));
		}
		// Any bind to the music component gets this stub, which always reports playing, so only
		// the running-service list decides whether the screen finds music.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(music.service), music.service,
				new IMediaPlaybackService.Stub() {
					public boolean isPlaying() {
						return true;
					}

					public String getTrackName() {
						return "Blue Train";
					}

					public String getArtistName() {
						return "Coltrane";
					}
				});
		Intent intent = new Intent("com.lge.sns.widget.intent.action.STATUS_UPDATE");
		intent.putExtra("sns_id", "fb").putExtra("user_id", "100001").putExtra("friends_id", "100001");
		Activity screen = Robolectric.buildActivity(WidgetStatusUpdate.class, intent).setup().get();
		// Idling lets any work the screen posted during setup finish before the test reads the
		// screen.
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/**
	 * Searches the view tree depth first for the first Button whose text equals the label's
	 * string, and returns null when none matches.
	 */
	private View button(View v, int label) {
		if (v instanceof Button && app.getString(label).equals(((Button) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = button(((ViewGroup) v).getChildAt(i), label);
			if (b != null) {
				return b;
			}
		}
		return null;
	}
}
