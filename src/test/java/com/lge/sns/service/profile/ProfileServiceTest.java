package com.lge.sns.service.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import android.database.Cursor;
import android.net.Uri;

import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.Profile;

public class ProfileServiceTest extends SnsTestCase {

	@Test
	public void anotherAppReadsProfilesFriendsPeopleAndFriendRequests() throws Exception {
		String alice = signIn("fb", "alice@fb.test");
		SnsManager.getInstance().getProfile(app).refreshFriendList("fb", alice);
		IProfileService service = IProfileService.Stub.asInterface(bind(ProfileService.class));
		final List<String> events = new Vector<String>();
		service.registerFriendRequestCallback("fb", new IFriendRequestServiceCallback.Stub() {
			public void onFriendRequestAdded(FriendRequest request) {
				events.add("added " + request.getRequesterId());
			}

			public void onFriendRequestRemoved(FriendRequest request) {
				events.add("removed");
			}

			public void onFriendRequestRefreshFail() {
				events.add("fail");
			}

			public void onFriendRequestRefreshFinished() {
				events.add("finished");
			}

			public void onFriendRequestRefreshStarted() {
				events.add("started");
			}
		});

		Profile bob = service.getProfile("fb", alice, "100002");
		assertEquals("Bob Brown Off to the gym", bob.getDisplayName() + " " + bob.getStatus());
		List<Uri> friends = service.getFriendUriList("fb", alice, "Car");
		assertEquals(1, friends.size());
		assertEquals("Carol Clark", displayName(friends.get(0)));
		// and her avatar through the profile provider, by the URI as the service hands it out
		String avatarUrl = service.getProfile("fb", alice, "100003").getAvatarUrl();
		assertArrayEquals(gateway.mediaData(avatarUrl), app.getContentResolver().openInputStream(friends.get(0)).readAllBytes());

		List<Uri> people = service.getPeopleUriList("fb", alice, "Dave", 1, 10);
		assertEquals("Dave", gateway.calls("PostPeopleSearch").get(0).params.get("sName"));
		assertEquals("Dave Dunn", displayName(people.get(0)));

		assertEquals("100004", service.getFriendRequestList("fb", alice).get(0).getRequesterId());
		assertEquals(Arrays.asList("started", "added 100004", "finished"), events);
	}

	/** Reads a row's display name through the profile provider, as another app would. */
	private String displayName(Uri uri) {
		assertEquals("com.lge.sns.content.profile.provider", uri.getAuthority());
		Cursor c = app.getContentResolver().query(uri, null, null, null, null);
		try {
			assertTrue(uri.toString(), c.moveToFirst());
			return c.getString(c.getColumnIndexOrThrow("display_name"));
		} finally {
			c.close();
		}
	}
}
