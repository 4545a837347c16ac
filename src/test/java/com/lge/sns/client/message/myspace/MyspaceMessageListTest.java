/*
 * Applies the message list checks to the ms network: the box opens with the ms action and extras,
 * and Refresh is tapped through SNMessageListTest.refreshing, which waits for the facade's
 * finished callback. The titles helper reads the rows the same way the shared one does, dropping
 * the More footer.
 */
package com.lge.sns.client.message.myspace;

import static org.junit.Assert.assertEquals;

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

public class MyspaceMessageListTest extends SnsTestCase {

	@Test
	public void inboxAndSentBoxRefreshFromTheGateway() throws Exception {
		String user = signIn("ms", "mia@ms.test");
		assertEquals("[Concert]", titles(refreshed(user, "Inbox")).toString());
		assertEquals(1, gateway.calls("GetMessageInbox").size());
		// "[]" means the outbox shows only the More footer row, yet the box was still fetched
		// once.
		assertEquals("[]", titles(refreshed(user, "Outbox")).toString());
		assertEquals(1, gateway.calls("GetMessageOutbox").size());
	}

	/** Opens the box as the menu does and taps Refresh; the list shows what the gateway sent. */
	static MyspaceMessageList refreshed(String user, String mode) throws Exception {
		Intent intent = new Intent("com.lge.sns.message.intent.action.myspace.MESSAGE_INBOX");
		intent.putExtra("sns_id", "ms");
		intent.putExtra("user_id", user);
		intent.putExtra("msg_mode", mode);
		final MyspaceMessageList list = Robolectric.buildActivity(MyspaceMessageList.class, intent).setup().get();
		// Refresh is menu item id 2 on this list, not the id 1 the shared list uses.
		SNMessageListTest.refreshing("ms", () -> list.onOptionsItemSelected(new RoboMenuItem(2)));
		return list;
	}

	/** The titles of the rows the list shows (the last row is the More footer). */
	static List<String> titles(MyspaceMessageList list) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		List<String> titles = new ArrayList<String>();
		// Stops one short of getCount() to leave out the More footer.
		for (int i = 0; i < lv.getCount() - 1; i++) {
			titles.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}
}
