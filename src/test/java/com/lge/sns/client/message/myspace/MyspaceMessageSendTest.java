/*
 * Covers composing on the ms network in two ways: a new message whose recipient comes from the
 * picker, and a reply started from a thread view. The new-message test opens the form with the
 * list bar's intent. The reply test goes from a refreshed list to the thread view and then to the
 * form the Reply command starts. open loads the friend list before the form exists and waits for
 * the recipient adapter, and each send is checked against the parameters or stored state of the
 * stub gateway.
 */
package com.lge.sns.client.message.myspace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;

public class MyspaceMessageSendTest extends SnsTestCase {

	@Test
	public void newMessageGoesToThePickedFriend() throws Exception {
		String user = signIn("ms", "mia@ms.test");
		// as MyspaceMessageList's "new message" bar sends it
		Intent intent = new Intent("com.lge.sns.message.intent.action.myspace.MESSAGE_SEND");
		intent.putExtra("display_name", "");
		intent.putExtra("friend_userid", "");
		intent.putExtra("sns_id", "ms");
		intent.putExtra("user_id", user);
		MyspaceMessageSend send = open(intent);
		send.findViewById(R.id.btn_contact).performClick();
		Intent pick = shadowOf(send).getNextStartedActivity();
		// The picker result supplies the recipient's display name and friend id.
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("display_name", "Olga").putExtra("friend_userid", "300003"));
		((EditText) send.findViewById(R.id.edt_subject)).setText("Beach day");
		((EditText) send.findViewById(R.id.edt_message)).setText("Sunday?");
		clickCommand(send, "Send");
		// Only one PostMessage is expected in this test, so any recorded call means the send
		// arrived.
		waitFor("the message", () -> !gateway.calls("PostMessage").isEmpty());
		Map<String, String> p = gateway.calls("PostMessage").get(0).params;
		assertEquals("300003", p.get("sRecipientId"));
		assertEquals("Beach day", p.get("sTitle"));
		assertEquals("Sunday?", p.get("sMessage"));
	}

	@Test
	public void replyFromTheThreadGoesIntoIt() throws Exception {
		String user = signIn("ms", "mia@ms.test");
		MyspaceMessageList list = MyspaceMessageListTest.refreshed(user, "Inbox");
		ListView rows = (ListView) list.findViewById(R.id.list);
		// Tapping row 0 starts the thread view, and the started intent is read back on the next
		// line.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		final MyspaceMessageView view = Robolectric.buildActivity(MyspaceMessageView.class, shadowOf(list).getNextStartedActivity()).setup().get();
		final ListView lv = (ListView) view.findViewById(R.id.list_message);
		waitFor("messages", () -> lv.getAdapter().getCount() == 1);
		// The Reply command is found by its localized label.
		clickCommand(view, view.getString(R.string.reply));
		Intent reply = shadowOf(view).getNextStartedActivity();
		// The reply form is built from the intent the thread view started, routed onto the send
		// class.
		MyspaceMessageSend send = open(routedTo(MyspaceMessageSend.class, reply));
		((EditText) send.findViewById(R.id.edt_message)).setText("Yes, two please");
		clickCommand(send, "Send");
		waitFor("the reply", () -> !gateway.calls("PostMessageReply").isEmpty());
		Map<String, String> p = gateway.calls("PostMessageReply").get(0).params;
		assertEquals(reply.getStringExtra("thread_id"), p.get("sThreadId"));
		// The recipient id comes from the thread itself; no friend was picked for this reply.
		assertEquals("300002", p.get("sRecipientId"));
		assertEquals("Yes, two please", p.get("sMessage"));
		// The thread at index 0 in the stub's stored state now holds two messages, its original
		// one plus the reply.
		assertEquals(2, gateway.state().getJSONObject("ms").getJSONArray("threads").getJSONObject(0).getJSONArray("messages").length());
	}

	/** Opens the form once the friend list is loaded (as the first sign-in does) and shown to it. */
	private MyspaceMessageSend open(Intent intent) throws Exception {
		// Loads friends before the form is built; the wait below covers a load that finishes after
		// setup.
		SnsManager.getInstance().getProfile(app).refreshFriendList("ms", intent.getStringExtra("user_id"));
		MyspaceMessageSend send = Robolectric.buildActivity(MyspaceMessageSend.class, intent).setup().get();
		final AutoCompleteTextView to = (AutoCompleteTextView) send.findViewById(R.id.edt_recipientId);
		// Two entries is the friend count the stub serves for this ms account.
		waitFor("the friends", () -> to.getAdapter().getCount() == 2);
		return send;
	}
}
