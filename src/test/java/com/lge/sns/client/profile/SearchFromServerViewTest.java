/*
 * Drives the server-side friend search screen end to end against the stub gateway. The static
 * search helper builds the launch intent and starts the activity. Each test waits for the result
 * list to fill, or for the empty-result view to appear, and then checks both the screen and the
 * calls and state the gateway recorded. The add and follow tests also show that one row button
 * sends a friend request on the "fb" network and a follow on the "tw" network.
 */
package com.lge.sns.client.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;

public class SearchFromServerViewTest extends SnsTestCase {

	/** The search FriendsList starts when the user types a name and presses Done. */
	static SearchFromServerView search(String sns, String user, String name) {
		// The action string is given exactly as the activity's intent filter spells it, so it must
		// not be changed on its own.
		Intent intent = new Intent("com.lge.sns.client.profile.FRIENDS_SERACH_VIEW");
		intent.putExtra("sns_id", sns);
		intent.putExtra("user_id", user);
		intent.putExtra("user_name", name);
		// setup() takes the activity through create, start and resume, so the search with the
		// given name starts before the test first looks at the list.
		return Robolectric.buildActivity(SearchFromServerView.class, intent).setup().get();
	}

	@Test
	public void findSomeoneAndAddAsFriend() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		SearchFromServerView v = search("fb", me, "Dave");
		final ListView list = (ListView) v.findViewById(R.id.f1_list);
		waitFor("results", () -> rows(list).contains("Dave Dunn"));
		// Passing null as the convertView makes the adapter build a new row for position 0, and
		// the test keeps a reference to that row's button; the later GONE check therefore passes
		// only if the click handler hides the very button it was attached to.
		final View add = list.getAdapter().getView(0, null, list).findViewById(R.id.friend_add_button);
		click(add, "Add friend");
		waitFor("request sent", () -> add.getVisibility() == View.GONE);
		// The friendship call must carry the id of the person who was found, not the id of the
		// signed-in user.
		assertEquals("100004", gateway.calls("PostFriendship").get(0).params.get("sFriendId"));
		// The stub records the request as a from/to pair, so this checks both the sender's id and
		// the target's id in the stored JSON.
		assertTrue(gateway.state().getJSONObject("fb").getJSONArray("requests").toString().contains("\"from\":\"100001\",\"to\":\"100004\""));
		assertEquals("Friend request sent.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findSomeoneAndFollowOnTwitter() throws Exception {
		String me = signIn("tw", "umau");
		SearchFromServerView v = search("tw", me, "vic");
		final ListView list = (ListView) v.findViewById(R.id.f1_list);
		waitFor("results", () -> rows(list).contains("vicv"));
		final View follow = list.getAdapter().getView(0, null, list).findViewById(R.id.friend_add_button);
		click(follow, "Add friend");
		waitFor("followed", () -> follow.getVisibility() == View.GONE);
		// On the "tw" network the same add button goes through the follow API, which takes the
		// target as sPeopleId.
		assertEquals("200003", gateway.calls("PostFollowingCreate").get(0).params.get("sPeopleId"));
		// The friends array must hold the id that was already followed, followed by the new one,
		// in that order.
		assertTrue(gateway.state().getJSONObject("tw").getJSONArray("friends").toString().contains("[\"200002\",\"200003\"]"));
		assertEquals("You are now following vicv.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNameNobodyHasSaysNothingWasFound() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		SearchFromServerView v = search("fb", me, "Zelda");
		final View none = v.findViewById(R.id.no_searched_data);
		// The search should show the no-result view instead of an empty list.
		waitFor("no result", () -> none.getVisibility() == View.VISIBLE);
		assertEquals("No results found.\n", text(none));
		// The empty search must leave zero rows in the adapter, not a placeholder row.
		assertEquals(0, ((ListView) v.findViewById(R.id.f1_list)).getAdapter().getCount());
	}
}
