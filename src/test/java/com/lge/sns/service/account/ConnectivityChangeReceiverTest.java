/*
 * Recreates a signed-in Facebook state the way the login screen leaves it, with an account row,
 * platform account, last user name and auto refresh on. It cancels the refresh alarm and resets
 * the app's tables. A CONNECTIVITY_ACTION broadcast is then expected to sign in again with the
 * saved credentials, restore the account as main with init status 2, schedule the alarm again and
 * notify the widget. Cancelling the alarm first is what lets the final check show the receiver
 * rescheduled it.
 */
package com.lge.sns.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.setting.AutoRefresh;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.content.SnsDatabaseOpenHelper;

public class ConnectivityChangeReceiverTest extends SnsTestCase {

	@Test
	public void connectRecreatesLostAccountSchedulesAlarmAndTellsWidget() throws Exception {
		// signed in as LoginView does (account row, platform account, last user name, auto refresh)...
		final IAccountFacade account = SnsManager.getInstance().getAccount(app);
		ISettingFacade setting = SnsManager.getInstance().getSetting(app);
		final String user = signIn("fb", "alice@fb.test");
		// The receiver finds the account to recreate through the platform account and last user
		// name.
		AccountManager.get(app).addAccountExplicitly(new Account("alice@fb.test", "com.lge.sns.facebook"), null, null);
		setting.setLastUserName("fb", "alice@fb.test");
		AutoRefresh refresh = setting.getAutoRefresh("fb");
		// Turning auto update on is what makes setAutoRefresh schedule the alarm that is cancelled
		// next.
		refresh.setAutoUpdate(true);
		setting.setAutoRefresh("fb", refresh);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation); // the receiver schedules it again
		// ...then the app's tables were reset (as a half-done activation does)
		SnsDatabaseOpenHelper.getInstance(app).reset();
		// After the reset, no main account row exists.
		assertNull(account.getAccountInfoByMain("fb", true));

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// signed in again with the saved password, stored as a main account already set up, widget told
		waitFor("the widget told", () -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "android.appwidget.action.AGGREGATOR_CONNECTIVITY_CHANGE".equals(i.getAction())));
		// The first AuthLogin came from signIn; the second is the receiver signing in again.
		assertEquals(2, gateway.calls("AuthLogin").size());
		AccountInfo back = account.getAccountInfoByMain("fb", true);
		// The same user id comes back, so the recreated row matches the original account.
		assertEquals(user, back.getUserId());
		assertEquals(2, back.getInitStatus());
		assertEquals(1, account.checkLogIn("fb", true));
		assertTrue(shadowOf(alarms).peekNextScheduledAlarm() != null);
	}
}
