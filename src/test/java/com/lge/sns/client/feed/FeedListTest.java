/*
 * Drives FeedList's friend-request screen under Robolectric against the stub gateway and checks
 * both the rows shown and the gateway's stored state. requests builds the intent the home screens
 * send and waits for the list's adapter. answerFirst signs in, expects exactly one pending
 * request, taps a button on that row, and waits until the row is gone and a PostFriendReqConfirm
 * call was recorded. The first two tests then read the network's JSON state. The last test creates
 * two extra requests first and answers them through row views bound before the list shrinks.
 */
package com.lge.sns.client.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.stub.GoodStubServer;

public class FeedListTest extends SnsTestCase {

	/** Opens the friend requests as the home screens do; returns their list once it has loaded. */
	private static ListView requests(String sns, String me) throws Exception {
		Intent intent = new Intent("com.lge.sns.feed.intent.action.VIEW_FRIEND_REQUEST");
		intent.putExtra("sns_id", sns);
		intent.putExtra("user_id", me);
		intent.putExtra("fromHome", "true");
		final FeedList screen = Robolectric.buildActivity(FeedList.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// The list loads asynchronously, so callers would otherwise see a null adapter.
		waitFor("requests", () -> list.getAdapter() != null);
		return list;
	}

	/** Opens the friend requests and answers the first one. */
	private void answerFirst(String sns, String login, String name, int button) throws Exception {
		final ListView list = requests(sns, signIn(sns, login));
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(rowText(list, 0).contains(name));
		list.getAdapter().getView(0, null, list).findViewById(button).performClick();
		// Waits for two things: the row leaving the adapter, and the confirm call reaching the
		// gateway.
		waitFor("answered", () -> list.getAdapter().getCount() == 0 && !gateway.calls("PostFriendReqConfirm").isEmpty());
		assertEquals(sns, gateway.calls("PostFriendReqConfirm").get(0).sns);
		// Empties the call log so later checks in the same test count only their own calls.
		gateway.clearCalls();
	}

	@Test
	public void acceptedRequestMakesFriends() throws Exception {
		answerFirst("fb", "alice@fb.test", "Dave Dunn", R.id.item_accept);
		JSONObject fb = gateway.state().getJSONObject("fb");
		assertEquals(0, fb.getJSONArray("requests").length());
		// Accepting Dave's request shows up in the friends array as the pair "100001","100004".
		assertTrue(fb.getJSONArray("friends").toString().contains("[\"100001\",\"100004\"]"));
	}

	@Test
	public void ignoredRequestIsDropped() throws Exception {
		answerFirst("ms", "mia@ms.test", "Pete", R.id.item_ignore);
		JSONObject ms = gateway.state().getJSONObject("ms");
		assertEquals(0, ms.getJSONArray("requests").length());
		// Ignoring removes the request without adding 300004 as a friend.
		assertFalse(ms.getJSONArray("friends").toString().contains("300004"));
	}

	@Test
	public void eachRowAnswersItsOwnRequestWhileTheListChanges() throws Exception {
		String erin = signIn("fb", "erin@fb.test");
		SnsManager.getInstance().getProfile(app).postFriendship("fb", erin, "100001", "Hi Alice");
		String finn = signIn("fb", "finn@fb.test");
		SnsManager.getInstance().getProfile(app).postFriendship("fb", finn, "100001", "Hello");
		final ListView list = requests("fb", signIn("fb", "alice@fb.test"));
		// Only requires the two requests just posted to appear, so the count is a lower bound.
		waitFor("both new requests", () -> list.getAdapter().getCount() >= 2);
		gateway.clearCalls();
		// the second row as the user sees it, bound before the first answer takes the first row away
		View second = list.getAdapter().getView(1, null, list);
		// Ignoring row 0 removes it, which moves the other request into position 0; the view bound
		// above still belongs to its own request.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_ignore).performClick();
		waitFor("the first answer", () -> gateway.calls("PostFriendReqConfirm").size() == 1);
		second.findViewById(R.id.item_accept).performClick();
		waitFor("the second answer", () -> gateway.calls("PostFriendReqConfirm").size() == 2);
		Set<String> answered = new HashSet<String>();
		for (GoodStubServer.Call c : gateway.calls("PostFriendReqConfirm")) answered.add(c.params.get("sRequesterId"));
		// The set must hold exactly the two requesters, so each click answered the request its
		// view was bound to, not whatever now sits at that position.
		assertEquals(new HashSet<String>(Arrays.asList(erin, finn)), answered);
		gateway.clearCalls();
	}
}
