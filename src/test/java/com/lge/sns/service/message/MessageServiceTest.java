/*
 * Binds MessageService through its AIDL interface, as another app would, and checks sending,
 * listing, deleting and refreshing message threads against the stub gateway and the message
 * content provider. Callbacks is an IMessageServiceCallback stub with empty methods. Each test
 * subclasses it to record the events it watches and registers it for one network id. Thread URIs
 * returned by the service are read back through the content resolver to get their columns.
 */
package com.lge.sns.service.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import android.database.Cursor;
import android.net.Uri;

import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.message.MessageThread;

public class MessageServiceTest extends SnsTestCase {

	@Test
	public void anotherAppSendsAMessageAndReadsItsThreadsThroughTheProvider() throws Exception {
		String alice = signIn("fb", "alice@fb.test");
		IMessageService service = IMessageService.Stub.asInterface(bind(MessageService.class));
		// A Vector is used because callbacks may arrive on a thread other than the test's.
		final List<String> added = new Vector<String>();
		service.registerCallback("fb", new Callbacks() {
			public void onThreadAdded(MessageThread thread) {
				added.add(thread.getTitle());
			}
		});

		// postMessage returns 1 when the message is sent.
		assertEquals(1, service.postMessage("fb", alice, "100002", "", "Hi Bob, from another app", "Hello"));
		// Recipient and message are concatenated so one assertion checks both parameters.
		assertEquals("100002 Hi Bob, from another app", gateway.calls("PostMessage").get(0).params.get("sRecipientId") + " "
				+ gateway.calls("PostMessage").get(0).params.get("sMessage"));

		List<String> titles = new ArrayList<String>();
		for (Uri uri : service.getThreadUriList("fb", alice, "Outbox", 1)) {
			assertEquals("com.lge.sns.content.message.provider", uri.getAuthority());
			Cursor c = app.getContentResolver().query(uri, null, null, null, null);
			assertTrue(c.moveToFirst());
			// Each URI points at a single thread row; its title column is collected.
			titles.add(c.getString(c.getColumnIndexOrThrow("title")));
			c.close();
		}
		assertTrue(titles.toString(), titles.contains("Hello"));
		// Every listed thread must have reached onThreadAdded, and no other thread may have.
		assertEquals(new HashSet<String>(titles), new HashSet<String>(added));
	}

	@Test
	public void aDeletedMySpaceThreadReachesTheCallbacks() throws Exception {
		String mia = signIn("ms", "mia@ms.test");
		IMessageService service = IMessageService.Stub.asInterface(bind(MessageService.class));
		// Refreshes the inbox from the gateway and reads the thread id from the first returned
		// URI.
		Cursor c = app.getContentResolver().query(service.refreshAllThreadUriList("ms", mia, "Inbox").get(0), null, null, null, null);
		assertTrue(c.moveToFirst());
		String threadId = c.getString(c.getColumnIndexOrThrow("thread_id"));
		c.close();
		final List<String> removed = new Vector<String>();
		service.registerCallback("ms", new Callbacks() {
			public void onThreadRemoved(MessageThread thread) {
				// A null thread is recorded as null, so it would show up in the comparison below.
				removed.add(thread == null ? null : thread.getTitle());
			}
		});
		assertEquals(1, service.deleteThread("ms", mia, threadId));
		// Exactly one removal callback arrives, carrying the deleted thread's title.
		assertEquals("[Concert]", removed.toString());
	}

	@Test
	public void twitterThreadsNewToThePhoneComeBackAsTheirUris() throws Exception {
		String tom = signIn("tw", "tomt");
		IMessageService service = IMessageService.Stub.asInterface(bind(MessageService.class));
		// Exactly one thread that is new to the phone comes back.
		assertEquals(1, service.refreshNewThreadUriList("tw", tom).size());
	}

	/** A callback that ignores every call; tests override the ones they watch. */
	private static class Callbacks extends IMessageServiceCallback.Stub {
		public void onThreadAdded(MessageThread thread) {
		}

		public void onThreadFail() {
		}

		public void onThreadRemoved(MessageThread thread) {
		}

		public void onThreadUpdated(MessageThread thread) {
		}

		public void onThreadRefreshStarted() {
		}

		public void onThreadRefreshFinished() {
		}

		public void onThreadRefreshAdded(MessageThread thread) {
		}

		public void onThreadManualRefreshFinished(String snsId) {
		}

		public void onThreadManualRefreshStarted(String snsId) {
		}
	}
}
