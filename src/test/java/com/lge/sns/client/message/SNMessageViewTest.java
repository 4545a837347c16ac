/*
 * Opens a message thread in SNMessageView the way the list does, using SNMessageListTest to
 * refresh the inbox and tap a row, and checks the result against the stub gateway. The tests cover
 * marking an unread thread as read, posting a reply, and polling a thread for newer messages.
 */
package com.lge.sns.client.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;

public class SNMessageViewTest extends SnsTestCase {

	@Test
	public void openingAnUnreadThreadShowsItsMessagesAndMarksItRead() throws Exception {
		String user = signIn("fb", "alice@fb.test");
		SNMessageList list = SNMessageListTest.refreshed(user, "Inbox");
		Intent open = SNMessageListTest.tap(list, "Book club");
		final SNMessageView view = Robolectric.buildActivity(SNMessageView.class, routedTo(SNMessageView.class, open)).setup().get();
		final ListView lv = (ListView) view.findViewById(R.id.list_message);
		// Loading messages and marking the thread read are separate steps, so the wait needs both.
		waitFor("messages", () -> lv.getCount() == 1 && !gateway.calls("PostMessageMark").isEmpty());
		assertEquals("Next book: any ideas?",
				((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_message)).getText().toString());
		String thread = open.getStringExtra("thread_id");
		assertEquals(thread, gateway.calls("PostMessageMark").get(0).params.get("sThreadId"));
		// In the gateway state, Book club is entry 1 of the threads array, and its unread list is
		// emptied.
		assertEquals("[]", gateway.state().getJSONObject("fb").getJSONArray("threads").getJSONObject(1).getJSONArray("unread").toString());
	}

	@Test
	public void aReplyIsPostedInTheThreadAndShown() throws Exception {
		String user = signIn("fb", "alice@fb.test");
		SNMessageList list = SNMessageListTest.refreshed(user, "Inbox");
		Intent open = SNMessageListTest.tap(list, "Lunch");
		final SNMessageView view = Robolectric.buildActivity(SNMessageView.class, routedTo(SNMessageView.class, open)).setup().get();
		final ListView lv = (ListView) view.findViewById(R.id.list_message);
		waitFor("messages", () -> lv.getCount() == 2);
		((EditText) view.findViewById(R.id.edt_message)).setText("See you there");
		view.findViewById(R.id.btn_send).performClick();
		// Waits until a third entry exists and carries a positive id.
		waitFor("the reply", () -> view.im_oMessageEntryList.size() == 3 && view.im_oMessageEntryList.get(2).get_id() > 0);
		// The reply must go to the thread that was opened.
		assertEquals(open.getStringExtra("thread_id"), gateway.calls("PostMessageReply").get(0).params.get("sThreadId"));
		assertEquals("See you there",
				((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.txt_message)).getText().toString());
	}

	@Test
	public void pollingAThreadWithNothingNewGivesNoMessages() throws Exception {
		String user = signIn("fb", "alice@fb.test");
		Intent open = SNMessageListTest.tap(SNMessageListTest.refreshed(user, "Inbox"), "Lunch");
		final SNMessageView view = Robolectric.buildActivity(SNMessageView.class, routedTo(SNMessageView.class, open)).setup().get();
		final ListView lv = (ListView) view.findViewById(R.id.list_message);
		waitFor("messages", () -> lv.getCount() >= 2); // a reply may have joined them
		// Polling by time returns only messages newer than those already loaded; there are none
		// here.
		assertEquals(0, SnsManager.getInstance().getMessage(app).refreshNewMessageListByTime("fb", user, open.getStringExtra("thread_id")).size());
	}
}
