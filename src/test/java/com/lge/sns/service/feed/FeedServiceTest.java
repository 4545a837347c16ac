/*
 * Binds FeedService through its AIDL stub, as another app would, and registers Client callbacks
 * per SNS id. It posts to the wall, then checks the gateway's PostFeed parameter, the callback
 * order and the feed read back. The second test unregisters one of two clients and checks that
 * only the other one still hears the post.
 */
package com.lge.sns.service.feed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.feed.Feed;

public class FeedServiceTest extends SnsTestCase {

	@Test
	public void anotherAppPostsToTheWallHearsItAndReadsItBack() throws Exception {
		String alice = signIn("fb", "alice@fb.test");
		IFeedService service = IFeedService.Stub.asInterface(bind(FeedService.class));
		Client client = new Client();
		service.registerCallback("fb", client);

		// postFeed returns 1 for a successful post.
		assertEquals(1, service.postFeed("fb", alice, alice, "wall", "Hello from another app"));
		assertEquals("Hello from another app", gateway.calls("PostFeed").get(0).params.get("sFeed"));
		// Asserted without waiting, so the three callbacks are expected to have run by the time
		// postFeed returns.
		assertEquals(Arrays.asList("started", "added Hello from another app", "finished"), client.events);

		// Reads the wall back through the service, page 1, "all".
		List<Feed> wall = service.getFeedList("fb", alice, alice, "wall", "all", 1);
		assertEquals("Hello from another app", wall.get(0).getContent());
	}

	@Test
	public void aClientStillHearsPostsAfterAnotherClientLeaves() throws Exception {
		String alice = signIn("fb", "alice@fb.test");
		IFeedService service = IFeedService.Stub.asInterface(bind(FeedService.class));
		Client first = new Client(), second = new Client();
		service.registerCallback("fb", first);
		service.registerCallback("fb", second);
		// Unregistering one client must leave the other registered for the same SNS id.
		service.unregisterCallback("fb", first);

		service.postFeed("fb", alice, alice, "wall", "Still there?");
		// The unregistered client records nothing, not even the start event.
		assertEquals(Collections.emptyList(), first.events);
		assertEquals(Arrays.asList("started", "added Still there?", "finished"), second.events);
	}

	/** Another app's callback: records what reaches it. */
	static class Client extends IFeedServiceCallback.Stub {
		/**
		 * A Vector is used because binder callbacks may run on another thread than the test.
		 */
		final List<String> events = new Vector<String>();

		public void onFeedAdded(Feed feed) {
			events.add("added " + feed.getContent());
		}

		public void onFeedRemoved(Feed feed) {
			events.add("removed");
		}

		public void onFeedUpdated(Feed feed) {
			events.add("updated");
		}

		public void onFeedRefreshFail() {
			events.add("fail");
		}

		public void onFeedRefreshFinished() {
			events.add("finished");
		}

		public void onFeedRefreshStarted() {
			events.add("started");
		}
	}
}
