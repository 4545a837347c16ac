/*
 * Exercises SNMessageSend, the message form, against the stub gateway. The tests cover picking a
 * recipient through the friends picker, turning typed names into friend ids, confirming unknown
 * names, reopening the form from a failed-send notification, and the facade's postMessage result
 * and toast. newMessageIntent signs in, loads the friend list and builds an empty new-message
 * intent. open starts the form and waits until its recipient field knows both friends. write fills
 * in the subject and message, and posted waits for the n-th PostMessage call and returns its
 * parameters. Each test notes the call count before sending, so posted asks for exactly the next
 * call.
 */
package com.lge.sns.client.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.stub.GoodStubServer;

public class SNMessageSendTest extends SnsTestCase {

	@Test
	public void newMessageGoesToThePickedFriend() throws Exception {
		SNMessageSend send = open(newMessageIntent());
		send.findViewById(R.id.btn_contact).performClick();
		// The contact button starts a pick for the friends list type.
		Intent pick = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("vnd.lge.cursor.item/vnd.lge.sns.profile.friends", pick.getType());
		Intent picked = new Intent().putExtra("display_name", "Bob Brown").putExtra("friend_userid", "100002");
		// Delivers the result the picker would return for Bob.
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, picked);
		write(send, "Hike", "Saturday at nine?");
		int before = gateway.calls("PostMessage").size();
		clickCommand(send, "Send");
		// With, say, 3 earlier calls, before + 1 = 4 waits for the fourth call, the one this send
		// made.
		Map<String, String> p = posted(before + 1);
		assertEquals("100002", p.get("sRecipientId"));
		assertEquals("Hike", p.get("sTitle"));
		assertEquals("Saturday at nine?", p.get("sMessage"));
	}

	@Test
	public void twoFriendsPickedFromTheDropdownBothGetTheMessage() throws Exception {
		SNMessageSend send = open(newMessageIntent());
		// what the comma tokenizer leaves after Bob and then Carol are picked from the dropdown
		((TextView) send.findViewById(R.id.edt_recipientId)).setText("Bob Brown, Carol Clark, ");
		write(send, "Hi", "Both?");
		int before = gateway.calls("PostMessage").size();
		clickCommand(send, "Send");
		// Both names resolve to ids, joined by a comma without spaces in the order typed.
		assertEquals("100002,100003", posted(before + 1).get("sRecipientId"));
	}

	@Test
	public void anUnknownRecipientIsConfirmedAndLeftOut() throws Exception {
		SNMessageSend send = open(newMessageIntent());
		((TextView) send.findViewById(R.id.edt_recipientId)).setText("Bob Brown,Zed,");
		write(send, "Hi", "Both of you?");
		int before = gateway.calls("PostMessage").size();
		clickCommand(send, "Send");
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// Nothing is posted while the dialog is open.
		assertEquals(before, gateway.calls("PostMessage").size());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming sends to the known friend only.
		assertEquals("100002", posted(before + 1).get("sRecipientId"));
	}

	@Test
	public void aFailedSendLeavesANotificationThatReopensTheForm() throws Exception {
		Intent intent = newMessageIntent().putExtra("display_name", "Carol Clark").putExtra("friend_userid", "100003");
		SNMessageSend send = open(intent);
		write(send, "Recipe", "Send me the recipe");
		GoodFactory.setProperty("server_url", "http://localhost:1"); // the gateway can't be reached
		clickCommand(send, "Send");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		// The URL is restored before any assertion, so a failing check cannot leave later tests
		// pointed at the unreachable address.
		GoodFactory.setProperty("server_url", gateway.baseUrl());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND); // a failed send makes no sound
		Intent again = shadowOf(n.contentIntent).getSavedIntent();
		// The notification's saved intent reopens the form with the earlier recipient, subject and
		// message.
		SNMessageSend resend = Robolectric.buildActivity(SNMessageSend.class, routedTo(SNMessageSend.class, again)).setup().get();
		// The restored recipient text ends with the separator comma.
		assertEquals("Carol Clark,", ((TextView) resend.findViewById(R.id.edt_recipientId)).getText().toString());
		assertEquals("Recipe", ((TextView) resend.findViewById(R.id.edt_subject)).getText().toString());
		assertEquals("Send me the recipe", ((TextView) resend.findViewById(R.id.edt_message)).getText().toString());
	}

	@Test
	public void aSentMessageReturnsItsResultAndShowsTheToast() throws Exception {
		final String user = signIn("fb", "alice@fb.test");
		// as the send screens call it, on a worker thread
		FutureTask<Integer> send = new FutureTask<Integer>(
				() -> SnsManager.getInstance().getMessage(app).postMessage("fb", user, "100002", null, "Ping", "Hi", 0));
		// postMessage runs on its own thread, and get() bounds the wait at 20 seconds.
		new Thread(send).start();
		// A result of 1 means the message was sent.
		assertEquals(1, (int) send.get(20, TimeUnit.SECONDS));
		// The toast is posted to the main looper, so it must run before the toast text is read.
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.snmsg_success_message_send), ShadowToast.getTextOfLatestToast());
	}

	private Intent newMessageIntent() throws Exception {
		String user = signIn("fb", "alice@fb.test");
		SnsManager.getInstance().getProfile(app).refreshFriendList("fb", user); // as the first sign-in does
		// as SNMessageList's "new message" bar sends it
		Intent intent = new Intent("com.lge.sns.message.intent.action.facebook.MESSAGE_SEND");
		// Empty name and id mean no recipient is preset.
		intent.putExtra("display_name", "");
		intent.putExtra("friend_userid", "");
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", user);
		return intent;
	}

	/** Opens the form and waits for its friend names (the recipient field resolves names with them). */
	private static SNMessageSend open(Intent intent) throws Exception {
		SNMessageSend send = Robolectric.buildActivity(SNMessageSend.class, intent).setup().get();
		final AutoCompleteTextView to = (AutoCompleteTextView) send.findViewById(R.id.edt_recipientId);
		// The stub gives alice two friends; names in the recipient field resolve only once the
		// adapter holds both.
		waitFor("the friends", () -> to.getAdapter().getCount() == 2);
		return send;
	}

	private static void write(Activity send, String subject, String message) {
		((EditText) send.findViewById(R.id.edt_subject)).setText(subject);
		((EditText) send.findViewById(R.id.edt_message)).setText(message);
	}

	/** Waits for the n-th PostMessage to reach the gateway and returns its parameters. */
	private static Map<String, String> posted(final int n) throws Exception {
		// Uses >= so later calls do not block the wait.
		waitFor("the message", () -> gateway.calls("PostMessage").size() >= n);
		List<GoodStubServer.Call> calls = gateway.calls("PostMessage");
		return calls.get(n - 1).params;
	}
}
