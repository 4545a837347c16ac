/*
 * Checks that the status screen of the "ms" network sends the typed status together with a mood
 * picked from the emoticon dialog. The test opens the screen, types the status, picks a list item
 * from the mood dialog and checks the mood field. It then shares and inspects both the PostStream
 * parameters and the user's stored mood.
 */
package com.lge.sns.client.profile.myspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.stub.GoodStubServer.Call;

public class MyspaceUpdateStatusTest extends SnsTestCase {

	@Test
	public void statusIsPostedWithChosenMood() throws Exception {
		String me = signIn("ms", "mia@ms.test");
		Intent intent = new Intent("com.lge.sns.profile.intent.action.MYSPACE_UPDATE_STATUS");
		intent.putExtra("sns_id", "ms");
		intent.putExtra("user_id", me);
		intent.putExtra("feed_type", "stream");
		final MyspaceUpdateStatus screen = Robolectric.buildActivity(MyspaceUpdateStatus.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.myStatus)).setText("Surfing all day");
		// The emoticon button opens an AlertDialog list of moods; the latest dialog is taken to be
		// that one.
		screen.findViewById(R.id.emoticon_btn).performClick();
		ListView moods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Picking list position 3 fills the mood field with "excited".
		moods.performItemClick(null, 3, 3);
		assertEquals("excited", ((EditText) screen.findViewById(R.id.myspace_edit_mood)).getText().toString());

		click(screen.getWindow().getDecorView(), screen.getString(R.string.share));
		waitFor("posted", () -> screen.isFinishing() && !gateway.calls("PostStream").isEmpty());
		Call post = gateway.calls("PostStream").get(0);
		assertEquals("Surfing all day", post.params.get("sStatus"));
		// The emoticon is sent as "4" for list position 3, one more than the position.
		assertEquals("4", post.params.get("sMoodEmoticon"));
		JSONObject mia = gateway.state().getJSONObject("ms").getJSONArray("users").getJSONObject(0);
		// The stub keeps the mood by name in the first users entry, which is the signed-in user
		// here.
		assertEquals("excited", mia.getString("mood"));
	}
}
