/*
 * Checks what a boot broadcast does to stored state. It resets the previous lap timestamp to 0,
 * stores the boot time in seconds in the SNS preferences, and signs a stored but signed-out
 * account back in. The test first prepares the account row, a session key and the last user name,
 * then uses an account listener to record which thread reports the sign-in.
 */
package com.lge.sns.service.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.account.impl.AccountBehavior;

public class BootCompleteReceiverTest extends SnsTestCase {

	@Test
	public void bootResetsClockStampsAndSignsStoredAccountBackIn() throws Exception {
		// an account stored by an earlier run (row, session key, last user name) that this run has not signed in
		IAccountFacade account = SnsManager.getInstance().getAccount(app);
		AccountBehavior behavior = AccountBehavior.getInstance(app);
		// The password is passed through the facade's encrypt, as stored accounts hold it.
		AccountInfo stored = behavior.authLogIn("fb", "alice@fb.test", account.encrypt("secret"), true);
		behavior.addAccount(stored, true);
		SnsManager.getInstance().getSetting(app).setLastUserName("fb", "alice@fb.test");
		SharedPreferences sns = app.getSharedPreferences("SNS", 0);
		sns.edit().putLong("previous_lap_timestamp", 42).commit();
		// A 0 here means the account is not signed in before the boot.
		assertEquals(0, account.checkLogIn("fb", true));

		final Thread[] signedInOn = new Thread[1];
		account.addAccountListener(new IAccountFacade.AccountListener() {
			public void onAccountAdded(AccountInfo a) {
			}

			public void onAccountUpdated(AccountInfo a) {
				signedInOn[0] = Thread.currentThread();
			}

			public void onAccountRemoved(AccountInfo a) {
			}
		});
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the receiver the broadcast was queued for.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, sns.getLong("previous_lap_timestamp", -1));
		// The boot stamp is in seconds and must lie within 5 of the current time.
		assertTrue(Math.abs(sns.getLong("boot_date_timestamp", 0) - System.currentTimeMillis() / 1000) < 5);
		// A 1 means signed in, and the listener must also have recorded a thread.
		waitFor("the sign-in", () -> account.checkLogIn("fb", true) == 1 && signedInOn[0] != null);
		// the login calls the gateway, so it runs off the thread that delivers broadcasts
		assertNotSame(Looper.getMainLooper().getThread(), signedInOn[0]);
	}
}
