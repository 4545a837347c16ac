/*
 * Exercises ProfileContentAdapter directly against the Robolectric application's database, storing
 * three profiles, one friend request and a lone avatar row for one Facebook account. It then
 * reads, searches, updates and deletes through the adapter and asserts what each call returns. The
 * store helper keeps the same order as the app: insert the profile row, put its generated row id
 * on the Profile, then insert the avatar row. All data belongs to account "100001" on "fb", and
 * that account's own profile is one of the three stored.
 */
package com.lge.sns.content.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentUris;

import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.Profile;

@RunWith(RobolectricTestRunner.class)
public class ProfileProviderTest {

	@Test
	public void profilesAvatarsAndFriendRequestsAreStoredSearchedUpdatedAndDeletedThroughTheAdapter() {
		ProfileContentAdapter adapter = new ProfileContentAdapter(RuntimeEnvironment.getApplication());
		store(adapter, profile("100001", "Alice Adams", null));
		store(adapter, profile("100002", "Bob Brown", "555-0102"));
		store(adapter, profile("100003", "Carol Clark", null));
		FriendRequest request = new FriendRequest();
		request.setSnsId("fb");
		request.setUserId("100001");
		request.setRequesterId("100004");
		request.setRequestId("r1");
		adapter.insertFriendRequest(request);
		// Dave has only an avatar row and no profile row, so he is not counted as a friend, yet
		// his name is still available to the friend-request query.
		adapter.insertProfileAvatar(profile("100004", "Dave Dunn", null));

		Profile bob = adapter.getProfile("fb", "100001", "100002");
		// The avatar URL comes from the avatar row written by store, and the rest comes from the
		// profile row.
		assertEquals("Bob Brown 555-0102 http://example.com/100002.png 1", bob.getDisplayName() + " " + bob.getPhoneNumber() + " "
				+ bob.getAvatarUrl() + " " + bob.getIsFriend());
		// friends leave out the account's own profile; the keyword matches inside display names
		assertEquals(2, adapter.getFriendCount("fb", "100001"));
		assertEquals("Carol Clark", adapter.getFriendList("fb", "100001", "rol", false, 0).get(0).getDisplayName());
		// With the sixth argument true, the list holds all three stored profiles, the account's
		// own included.
		assertEquals(3, adapter.getFriendList("fb", "100001", null, false, 0, true).size());
		// Returns the number of rows changed, so 1 means exactly Carol's profile was flagged.
		assertEquals(1, adapter.setFavoriteFriend("fb", "100001", "100003", true));
		// With the favourite flag true, the list narrows to Carol.
		assertEquals("Carol Clark", adapter.getFriendList("fb", "100001", null, true, 1).get(0).getDisplayName());
		adapter.updateProfileInfo("fb", "100001", "100002", Collections.singletonMap("sWork", "Bob's Bikes"));
		// The single map entry is stored as a JSON object in the profile's extension column.
		assertEquals("{\"sWork\":\"Bob's Bikes\"}", adapter.getProfile("fb", "100001", "100002").getExtension());
		// Unlike the friend count, the owner id list keeps the account's own id, in ascending
		// order.
		assertEquals(Arrays.asList("100001", "100002", "100003"), adapter.getProfileOwnerIdList("fb", "100001"));

		FriendRequest unseen = adapter.getFriendRequestNotifyList("fb", "100001", false).get(0);
		// The display name "Dave Dunn" exists only in the avatar row from the earlier step, so the
		// request list takes the requester's name from there.
		assertEquals("r1 Dave Dunn", unseen.getRequestId() + " " + unseen.getDisplayName());
		adapter.updateFriendRequestNotified("fb", "100001", true);
		// Once the requests are marked as notified, the unseen list (false) is empty.
		assertEquals(0, adapter.getFriendRequestNotifyList("fb", "100001", false).size());
		assertEquals(1, adapter.deleteFriendRequest("fb", "100001", "100004"));
		assertEquals(1, adapter.deleteProfile("fb", "100001", "100002"));
		assertNull(adapter.getProfile("fb", "100001", "100002"));
		// There are four avatar rows: three from store plus Dave's. Bob's avatar row is still
		// counted after his profile row was deleted.
		assertEquals(4, adapter.deleteProfileAvatars("fb", "100001"));
	}

	/** As ProfileBehavior stores a new profile: the profile row, then its avatar row linked to it. */
	private static void store(ProfileContentAdapter adapter, Profile p) {
		// insertProfile returns a content URI whose last segment is the new row id. That id must
		// be set before insertProfileAvatar so the avatar row links to it.
		p.setProfileId(ContentUris.parseId(adapter.insertProfile(ProfileContentAdapter.parseProfile(p))));
		adapter.insertProfileAvatar(p);
	}

	private static Profile profile(String ownerId, String name, String phone) {
		Profile p = new Profile();
		p.setSnsId("fb");
		p.setUserId("100001");
		p.setOwnerId(ownerId);
		p.setUserName(name);
		p.setDisplayName(name);
		p.setPhoneNumber(phone);
		p.setAvatarUrl("http://example.com/" + ownerId + ".png");
		return p;
	}
}
