/*
 * Returns the AutoUpdater subclass matching the account's sns id ("fb", "tw", "ms" or "ok"), or
 * null for any other id.
 */
package com.lge.sns.service.update;

import android.content.Context;

import com.lge.sns.agent.account.AccountInfo;

public class AutoUpdateFactory {

	public static AutoUpdater getAutoUpdater(Context ctx, AccountInfo account) {
		return "fb".equals(account.getSnsId()) ? new FacebookUpdater(ctx, account)
				: "tw".equals(account.getSnsId()) ? new TwitterUpdater(ctx, account)
				: "ms".equals(account.getSnsId()) ? new MySpaceUpdater(ctx, account)
				: "ok".equals(account.getSnsId()) ? new OrkutUpdater(ctx, account) : null;
	}

}
