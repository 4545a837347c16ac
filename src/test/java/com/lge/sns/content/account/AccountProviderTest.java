/*
 * Runs the account content adapter against the app's provider in a Robolectric context. Rows are
 * added, found by the main flag, by user id and by login id, have their sync time set and cleared,
 * and are removed. Both accounts are marked main, one per network, so a lookup by main returns
 * each account by its network.
 */
package com.lge.sns.content.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.net.Uri;

import com.lge.sns.agent.account.AccountInfo;

@RunWith(RobolectricTestRunner.class)
public class AccountProviderTest {

	@Test
	public void accountRowsAreStoredFoundUpdatedAndDeletedThroughTheAdapter() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		AccountContentAdapter adapter = new AccountContentAdapter(cr);
		Uri fb = adapter.setAccount(account("fb", "100001", "alice@fb.test"));
		adapter.setAccount(account("tw", "200001", "tomt"));
		// the same network and login again updates that row in place
		AccountInfo again = account("fb", "100001", "alice@fb.test");
		again.setInitStatus(2);
		// Getting the same Uri back shows an update rather than an insert, and the list size of 2
		// below confirms that no third row was added.
		assertEquals(fb, adapter.setAccount(again));
		assertEquals("vnd.lge.cursor.item/vnd.lge.sns.account", cr.getType(fb));

		assertEquals(2, adapter.getAccountInfoList().size());
		AccountInfo stored = adapter.getAccountInfoByMain("fb", true);
		assertEquals("100001 alice@fb.test 2", stored.getUserId() + " " + stored.getLoginId() + " " + stored.getInitStatus());
		// updateSyncTime returns the number of rows changed, 1 for an existing id. The time reads
		// back in milliseconds, here 5000.
		assertEquals(1, adapter.updateSyncTime(stored.get_id(), new Date(5000)));
		assertEquals(5000, adapter.getAccountInfoByUserId("fb", "100001").getSyncTime().getTime());
		// A null date clears the stored time, which then reads back as null.
		adapter.updateSyncTime(stored.get_id(), null);
		assertNull(adapter.getAccountInfoByLoginId("fb", "alice@fb.test").getSyncTime());

		assertEquals(1, adapter.removeAccountInfo("fb", "100001"));
		assertNull(adapter.getAccountInfoByMain("fb", true));
		// After fb's row is removed, the only row left is tw's.
		assertEquals("tw", adapter.getAccountInfoList().get(0).getSnsId());
		try {
			adapter.setAccount(stored); // a row id that is gone is refused, not inserted again
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	private static AccountInfo account(String snsId, String userId, String loginId) {
		AccountInfo info = new AccountInfo();
		info.setSnsId(snsId);
		info.setUserId(userId);
		info.setLoginId(loginId);
		info.setMain(true);
		return info;
	}
}
