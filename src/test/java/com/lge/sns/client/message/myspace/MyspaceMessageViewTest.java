/*
 * Checks the ms thread view: a thread opened from the refreshed inbox shows its one message and is
 * marked read on the gateway. The test waits for both the row and the mark call, then compares the
 * stub's stored unread list with an empty one.
 */
package com.lge.sns.client.message.myspace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;

public class MyspaceMessageViewTest extends SnsTestCase {

	@Test
	public void openingAnUnreadThreadShowsItsMessagesAndMarksItRead() throws Exception {
		String user = signIn("ms", "mia@ms.test");
		MyspaceMessageList list = MyspaceMessageListTest.refreshed(user, "Inbox");
		ListView rows = (ListView) list.findViewById(R.id.list);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		final MyspaceMessageView view = Robolectric.buildActivity(MyspaceMessageView.class, routedTo(MyspaceMessageView.class, open)).setup().get();
		final ListView lv = (ListView) view.findViewById(R.id.list_message);
		// The row and the mark call can arrive in either order, so the wait needs both.
		waitFor("messages", () -> lv.getCount() == 1 && !gateway.calls("PostMessageMark").isEmpty());
		assertEquals("Tickets for Friday?",
				((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_message)).getText().toString());
		assertEquals(open.getStringExtra("thread_id"), gateway.calls("PostMessageMark").get(0).params.get("sThreadId"));
		// The unread array of the first thread in the stub's stored state is now empty.
		assertEquals("[]", gateway.state().getJSONObject("ms").getJSONArray("threads").getJSONObject(0).getJSONArray("unread").toString());
	}
}
