/*
 * Tests SNMessageList, the message box screen, and supplies helpers that SNMessageViewTest reuses.
 * opened starts a box in a given mode showing stored threads. refreshed also taps the Refresh menu
 * item, then blocks in refreshing until the message facade reports that the manual refresh has
 * finished. titles reads the thread rows; tap clicks a row and returns the intent it started. The
 * tests compare the titles with what the stub gateway holds, count gateway calls per box, delete a
 * thread through the context menu and a confirm dialog, and check that refreshing one box keeps
 * the other box stored.
 */
package com.lge.sns.client.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.message.IMessageFacade.ThreadUpdateListener;

public class SNMessageListTest extends SnsTestCase {

	@Test
	public void inboxAndSentBoxRefreshFromTheGateway() throws Exception {
		String user = signIn("fb", "alice@fb.test");
		// Each refresh costs exactly one gateway call for its box; alice's inbox lists two threads
		// in this order.
		assertEquals("[Book club, Lunch]", titles(refreshed(user, "Inbox")).toString());
		assertEquals(1, gateway.calls("GetMessageInbox").size());
		assertEquals("[Lunch]", titles(refreshed(user, "Outbox")).toString());
		assertEquals(1, gateway.calls("GetMessageOutbox").size());
	}

	@Test
	public void deletingAThreadRemovesItFromTheListAndTheGateway() throws Exception {
		String user = signIn("fb", "bob@fb.test");
		SNMessageList list = refreshed(user, "Inbox");
		assertEquals("[Lunch]", titles(list).toString());
		ListView lv = (ListView) list.findViewById(R.id.list);
		// Context menu info for position 0 is built by hand because no long press is simulated.
		final ContextMenuInfo row = new AdapterContextMenuInfo(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Selecting context item id 0 with that row brings up a confirm dialog, accepted on the
		// next line.
		list.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return row;
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion finishes off the main thread, so this waits on the list's backing entries.
		waitFor("the delete", () -> list.im_oMessageEntryList.isEmpty());
		assertEquals(1, gateway.calls("DeleteMessage").size());
		// A fresh refresh shows the gateway no longer returns the thread.
		assertEquals("[]", titles(refreshed(user, "Inbox")).toString());
	}

	@Test
	public void refreshingTheSentBoxKeepsTheInboxStored() throws Exception {
		String user = signIn("fb", "alice@fb.test");
		refreshed(user, "Inbox");
		refreshed(user, "Outbox");
		final SNMessageList inbox = opened(user, "Inbox"); // reads what is stored
		// Stored threads load asynchronously after the screen opens.
		waitFor("the stored inbox", () -> titles(inbox).size() == 2);
		assertEquals("[Book club, Lunch]", titles(inbox).toString());
	}

	/** Opens the box as the menu does; the list shows what is stored. */
	static SNMessageList opened(String user, String mode) {
		Intent intent = new Intent("com.lge.sns.message.intent.action.facebook.MESSAGE_INBOX");
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", user);
		intent.putExtra("msg_mode", mode);
		return Robolectric.buildActivity(SNMessageList.class, intent).setup().get();
	}

	/** Opens the box and taps Refresh; the list shows what the gateway sent. */
	static SNMessageList refreshed(String user, String mode) throws Exception {
		final SNMessageList list = opened(user, mode);
		// Menu item id 1 is the refresh action on this screen.
		refreshing("fb", () -> list.onOptionsItemSelected(new RoboMenuItem(1)));
		return list;
	}

	/** Runs the tap on Refresh, then waits for the message facade's own "manual refresh finished" callback. */
	public static void refreshing(String sns, Runnable tap) throws Exception {
		// A one-element array lets the lambda set the flag.
		final boolean[] done = {false};
		IMessageFacade facade = SnsManager.getInstance().getMessage(RuntimeEnvironment.getApplication());
		// A dynamic proxy implements every listener method at once; only
		// onThreadManualRefreshFinished sets the flag, and null return values serve the void
		// callbacks.
		ThreadUpdateListener l = (ThreadUpdateListener) Proxy.newProxyInstance(ThreadUpdateListener.class.getClassLoader(),
				new Class<?>[] {ThreadUpdateListener.class}, (p, m, a) -> {
					done[0] |= m.getName().equals("onThreadManualRefreshFinished");
					// Identity equals and a fixed hashCode let the facade match this listener
					// again when it is removed.
					return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : null;
				});
		// Registering before the tap ensures the finished callback cannot be missed.
		facade.addThreadUpdateListener(sns, l);
		tap.run();
		waitFor("the refresh", () -> done[0]);
		// Removing the listener stops later refreshes from calling into this flag.
		facade.removeThreadUpdateListener(sns, l);
		// Runs UI work the refresh posted, so callers read updated rows.
		ShadowLooper.idleMainLooper();
	}

	/** The titles of the thread rows the list shows (the last row is the More footer). */
	static List<String> titles(SNMessageList list) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		List<String> titles = new ArrayList<String>();
		// Stops one short of the count to skip the footer; a list with only the footer yields an
		// empty list.
		for (int i = 0; i < lv.getCount() - 1; i++) {
			titles.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	/** Taps the thread row with this title; returns the intent the list starts. */
	static Intent tap(SNMessageList list, String title) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		// The title must be listed; indexOf would otherwise give -1.
		int i = titles(list).indexOf(title);
		// Passes the row's position as both position and id.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return shadowOf(list).getNextStartedActivity();
	}
}
