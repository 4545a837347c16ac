/*
 * Checks the tw direct-message list, whose rows show one combined text view instead of a title.
 * The boxes open with the shared inbox action and are refreshed with menu id 2 through
 * SNMessageListTest.refreshing. One test resets the database first to show that an empty sent box
 * fetches its first page on its own, without Refresh.
 */
package com.lge.sns.client.message.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.client.message.SNMessageListTest;
import com.lge.sns.content.SnsDatabaseOpenHelper;

public class DirectMessageListTest extends SnsTestCase {

	@Test
	public void inboxAndSentBoxRefreshFromTheGateway() throws Exception {
		String user = signIn("tw", "tomt");
		assertEquals("[umau See you at 5]", text(refreshed(user, "Inbox")).toString());
		// Only checks that the box was fetched, not how often; this list may fetch more than once
		// around a refresh.
		assertFalse(gateway.calls("GetMessageInbox").isEmpty());
		assertEquals("[umau OK, see you]", text(refreshed(user, "Outbox")).toString());
		assertFalse(gateway.calls("GetMessageOutbox").isEmpty());
	}

	@Test
	public void theSentBoxFirstOpenedShowsTheSentMessages() throws Exception {
		SnsDatabaseOpenHelper.getInstance(app).reset(); // a fresh install: no thread stored yet
		String user = signIn("tw", "tomt");
		// Clearing after sign-in leaves only the calls made by opening the box.
		gateway.clearCalls();
		final DirectMessageList list = opened(user, "Outbox"); // the empty box loads page 1 itself
		// No refresh callback is awaited here, so the test polls until a row appears.
		waitFor("rows", () -> text(list).size() > 0);
		assertEquals("[umau OK, see you]", text(list).toString());
		assertFalse(gateway.calls("GetMessageOutbox").isEmpty());
	}

	/** Opens the box as the menu does. */
	static DirectMessageList opened(String user, String mode) {
		Intent intent = new Intent("com.lge.sns.message.intent.action.MESSAGE_INBOX");
		intent.putExtra("sns_id", "tw");
		intent.putExtra("user_id", user);
		intent.putExtra("msg_mode", mode);
		return Robolectric.buildActivity(DirectMessageList.class, intent).setup().get();
	}

	/** Opens the box as the menu does and taps Refresh; the list shows what the gateway sent. */
	static DirectMessageList refreshed(String user, String mode) throws Exception {
		final DirectMessageList list = opened(user, mode);
		// Refresh is menu item id 2 on this list.
		SNMessageListTest.refreshing("tw", () -> list.onOptionsItemSelected(new RoboMenuItem(2)));
		return list;
	}

	/** The texts of the rows the list shows (the last row is the More footer). */
	static List<String> text(DirectMessageList list) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lv.getCount() - 1; i++) {
			// Each row's text is read from its data view, skipping the More footer.
			texts.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.data)).getText().toString());
		}
		return texts;
	}
}
