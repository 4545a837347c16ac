/*
 * Runs the message content adapter against its provider with two inbox threads for the same fb
 * user, each with two recipients, and one message in the first thread. It reads a thread back with
 * its recipients, the recipient name list and the last-modified time, lists thread and message
 * Uris, and counts unread threads. It then marks one thread read and deletes it, checking that its
 * messages go with it.
 */
package com.lge.sns.content.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.lge.sns.agent.message.Message;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.Recipient;

@RunWith(RobolectricTestRunner.class)
public class MessageProviderTest {

	@Test
	public void threadsRecipientsAndMessagesAreStoredListedMarkedAndDeletedThroughTheAdapter() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		MessageContentAdapter adapter = new MessageContentAdapter(cr);
		long now = System.currentTimeMillis();
		// stored as MessageBehavior stores a fetched thread: the thread row, its recipients, then its messages
		MessageThread book = thread("t1", "Book club", now - 2000000);
		// The row id from addThread is set on the thread so insertRecipient and the message below
		// can refer to the stored row.
		book.set_id(ContentUris.parseId(adapter.addThread(book)));
		adapter.insertRecipient(book);
		MessageThread lunch = thread("t2", "Lunch", now - 8000000);
		// Lunch is marked read, so only Book club counts as new.
		lunch.setUnread(0);
		lunch.set_id(ContentUris.parseId(adapter.addThread(lunch)));
		adapter.insertRecipient(lunch);
		Message first = new Message();
		first.set_threadId(book.get_id());
		first.setMessageId("m1");
		first.setAuthorId("100003");
		first.setBody("Next book: any ideas?");
		first.setPublishedDate(new Date(now - 2000000));
		adapter.addMessage(first);

		MessageThread stored = adapter.getThreadItemDB("fb", "100001", "t1");
		assertEquals("Book club 100003 1", stored.getTitle() + " " + stored.getAuthorId() + " " + stored.getUnread());
		assertEquals("100001|100003", recipientIds(stored.getRecipients()));
		// Recipient names are joined with a bar, in recipient order.
		assertEquals("Alice Adams|Carol Clark", adapter.getThreadRecipientNameList("fb", "100001", "Inbox", "t1"));
		// Book club, the newer of the two threads at now - 2000000, gives the value, which is 1000
		// ms past its published time.
		assertEquals(now - 2000000 + 1000, adapter.getThreadLastModifiedDate("fb", "100001", "Inbox").getTime());
		List<Uri> threads = adapter.getThreadUriList("fb", "100001", "Inbox", 1);
		assertEquals(2, threads.size());
		Cursor c = cr.query(threads.get(0), MessageContent.ThreadColumns.THREADALLCOLUMNS, null, null, null);
		c.moveToFirst();
		assertEquals("t1", MessageContentAdapter.convertCursorToMessageThread(c).getThreadId()); // newest first
		c.close();
		List<Uri> messages = adapter.getMessageUriList("fb", "100001", "t1", "All");
		c = cr.query(messages.get(0), MessageContent.MessageColumns.COLUMNS, null, null, null);
		c.moveToFirst();
		assertEquals("Next book: any ideas? t1", MessageContentAdapter.convertCursorToMessage(c).getBody() + " "
				+ MessageContentAdapter.convertCursorToMessage(c).getThreadId());
		c.close();

		assertEquals(1, adapter.getNewThreadCount("fb", "100001", "Inbox"));
		// Marking Book club read changes one row, which drops the new-thread count to 0.
		assertEquals(1, adapter.setReadThread("fb", "100001", "t1"));
		assertEquals(0, adapter.getNewThreadCount("fb", "100001", "Inbox"));
		adapter.deleteThreadByThreadId("fb", "100001", "t1");
		assertNull(adapter.getThreadItemDB("fb", "100001", "t1"));
		// No message ids remain under the deleted thread's row id.
		assertEquals(0, adapter.getMessageIdList(Long.toString(book.get_id())).size());
		// Lunch remains, so the inbox still holds 1 thread.
		assertEquals(1, adapter.getThreadCount("fb", "100001", "Inbox"));
	}

	private static MessageThread thread(String threadId, String title, long published) {
		MessageThread t = new MessageThread();
		t.setSnsId("fb");
		t.setUserId("100001");
		t.setThreadId(threadId);
		t.setThreadType("Inbox");
		t.setAuthorId("100003");
		t.setTitle(title);
		t.setContent(title);
		t.setPublishedDate(new Date(published));
		t.setUnread(1);
		t.setMessageCnt(1);
		t.setRecipients(Arrays.asList(recipient("100001", "Alice Adams"), recipient("100003", "Carol Clark")));
		return t;
	}

	private static Recipient recipient(String id, String name) {
		Recipient r = new Recipient();
		r.setRecipientId(id);
		r.setRecipientName(name);
		return r;
	}

	private static String recipientIds(List<Recipient> recipients) {
		StringBuilder sb = new StringBuilder();
		for (Recipient r : recipients) {
			// Joins the ids with bars, for example 100001|100003. An empty list gives an empty
			// string.
			sb.append(sb.length() > 0 ? "|" : "").append(r.getRecipientId());
		}
		return sb.toString();
	}
}
