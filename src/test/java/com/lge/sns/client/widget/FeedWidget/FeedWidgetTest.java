/*
 * Drives the aggregated feed widget on a home screen from start to finish. The test signs in
 * accounts, adds the widget, and runs by hand the update service that the provider starts, so the
 * widget's views can be read back. A tap that starts the service needs runStartedService before
 * the views change. A tap that opens a screen is followed through the trampoline instead. One
 * service controller is kept in a field, so every later start reuses the instance that was created
 * first.
 */
package com.lge.sns.client.widget.FeedWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.client.widget.WidgetTestCase;

public class FeedWidgetTest extends WidgetTestCase {

	/**
	 * Set by addWidget. runStartedService uses this controller, so addWidget must run first in
	 * every test that calls it.
	 */
	private ServiceController<FeedWidgetUpdateService> service;

	@Test
	public void showsFeedsPagesSwitchesTabAndRefreshes() throws Exception {
		signInMain("fb", "alice@fb.test");
		signInMain("tw", "tomt");
		addWidget();
		waitForText(R.id.widget_friends_name_first, "Alice Adams Enjoying the weekend");

		// The next arrow moves to the following page of friends' feeds, and the assertion below
		// checks that the third row stays hidden on that page.
		click(R.id.widget_friends_body_right_next_able);
		waitForText(R.id.widget_friends_name_first, "Bob Brown > Alice Adams Happy birthday Alice!");
		assertEquals(View.INVISIBLE, view(R.id.widget_friends_body_third).getVisibility());

		// Switching to the Twitter tab queues a new service start, and nothing changes until that
		// start is run. Once the tw rows show, the shared feed body is GONE rather than only
		// invisible.
		click(R.id.widget_one_twitter_btn_p);
		runStartedService();
		waitForText(R.id.widget_friends_name_first_tw, "vicv @umau see you at the meetup");
		assertEquals(View.GONE, view(R.id.widget_friends_body).getVisibility());

		// a friend tweets; the refresh button fetches it
		new URL(gateway.baseUrl() + "/isa/tw/PostTweet?sTweet=Fresh+news&nSessionKey=" + gateway.sessionKey("tw", "200002")).openStream().close();
		click(R.id.widget_each_update);
		// The refresh tap only queues a start. Without running it, the service never fetches, and
		// the wait below would never see the new tweet.
		runStartedService();
		waitForText(R.id.widget_friends_name_first_tw, "umau Fresh news");
	}

	@Test
	public void tapOpensCommentScreenAndProfileThroughTrampoline() throws Exception {
		signInMain("fb", "alice@fb.test");
		addWidget();
		waitForText(R.id.widget_friends_name_first, "Alice Adams Enjoying the weekend");

		click(R.id.widget_friends_body_first);
		// throughTrampoline checks that the tap opened WidgetBase and returns what WidgetBase
		// starts next. The tapped feed rides along as a Parcelable extra.
		Intent comment = throughTrampoline();
		assertEquals("com.lge.sns.feed.intent.action.WRITE_FEED_COMMENT", comment.getAction());
		assertEquals("Enjoying the weekend", ((Feed) comment.getParcelableExtra("feed")).getContent());
		assertEquals("com.lge.sns.client.feed.FeedCommentView", resolve(comment));

		click(R.id.widget_friends_avatar_first);
		Intent profile = throughTrampoline();
		// The avatar tap carries the friend's id, and resolve maps the intent to the profile
		// screen.
		assertEquals("100001", profile.getStringExtra("friends_id"));
		assertEquals("com.lge.sns.client.profile.ProfileView", resolve(profile));
	}

	@Test
	public void signedOutShowsSignIn() throws Exception {
		String user = signInMain("fb", "alice@fb.test");
		// The fb session ends before the widget exists, so the first update shows the sign-in view
		// instead of feeds.
		SnsManager.getInstance().getAccount(app).authLogOut("fb", user);
		addWidget();
		waitFor("sign-in view", () -> view(R.id.widget_account_logout).getVisibility() == View.VISIBLE);

		click(R.id.widget_account_logout);
		Intent login = throughTrampoline();
		assertEquals("com.lge.sns.client.account.intent.action.FACEBOOK_LOGIN", login.getAction());
		// The extra marks the login as coming from the feed widget. getBooleanExtra falls back to
		// false, so the assertion fails if the extra is missing.
		assertTrue(login.getBooleanExtra("fromFeedWidget", false));
	}

	@Test
	public void showsFeedsOnADeviceWithoutAMobileRadio() throws Exception {
		signInMain("fb", "alice@fb.test");
		// Clearing the mobile network info makes the connectivity manager report no mobile radio,
		// and the widget must still load its feeds.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		addWidget();
		waitForText(R.id.widget_friends_name_first, "Alice Adams Enjoying the weekend");
	}

	/** Puts the widget on the home screen and runs the service its first update starts. */
	private void addWidget() throws Exception {
		addWidget(FeedWidgetAggregatorProvider.class, R.layout.widget_aggregator_feed3_st);
		// The provider's first update queues a service start some time later, so the test polls
		// for it before taking it.
		waitFor("service start", () -> shadowOf(app).peekNextStartedService() != null);
		// The first command gets start id 1, and later commands get 2 through runStartedService.
		service = Robolectric.buildService(FeedWidgetUpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	private void runStartedService() {
		// withIntent hands the next queued start to the same service instance rather than building
		// a new service.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
	}

	private void waitForText(final int viewId, final String text) throws Exception {
		// The test polls instead of reading once, because ShadowWidgetManager applies updates
		// later on the main looper.
		waitFor(text, () -> text.equals(text(viewId)));
	}
}
