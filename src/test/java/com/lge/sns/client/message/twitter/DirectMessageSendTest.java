/*
 * Sends a tw direct message from the compose form: the follower picker fills the recipient, the
 * text is written and Send is clicked. The check reads the stub's stored direct messages rather
 * than recorded call parameters.
 */
package com.lge.sns.client.message.twitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;

public class DirectMessageSendTest extends SnsTestCase {

	@Test
	public void directMessageGoesToThePickedFollower() throws Exception {
		String user = signIn("tw", "tomt");
		// as DirectMessageList's "new message" bar sends it
		Intent intent = new Intent("com.lge.sns.message.intent.action.twitter.MESSAGE_SEND");
		intent.putExtra("display_name", "");
		intent.putExtra("friend_userid", "");
		intent.putExtra("sns_id", "tw");
		intent.putExtra("user_id", user);
		DirectMessageSend send = Robolectric.buildActivity(DirectMessageSend.class, intent).setup().get();
		send.findViewById(R.id.contact).performClick();
		Intent pick = shadowOf(send).getNextStartedActivity();
		// The pick request names the tw-specific friends type, not the general friends type.
		assertEquals("vnd.lge.cursor.item/vnd.lge.sns.profile.twitter.friends", pick.getType());
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("display_name", "umau").putExtra("friend_userid", "200002"));
		((EditText) send.findViewById(R.id.write_message)).setText("Running late");
		clickCommand(send, "Send");
		// The stub's stored state starts with two direct messages, so a third one means the send
		// arrived.
		waitFor("the message", () -> gateway.state().getJSONObject("tw").getJSONArray("dms").length() == 3);
		JSONArray dms = gateway.state().getJSONObject("tw").getJSONArray("dms");
		JSONObject dm = dms.getJSONObject(2);
		// Sender id, receiver id and text are joined into one string so that a single assertion
		// checks all three.
		assertEquals("200001>200002 Running late", dm.getString("from") + ">" + dm.getString("to") + " " + dm.getString("text"));
	}
}
