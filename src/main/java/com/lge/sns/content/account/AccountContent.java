/*
 * Lists the account table's column names, whose order fixes the cursor indexes that
 * AccountContentAdapter reads by position.
 */
package com.lge.sns.content.account;

import android.provider.BaseColumns;

public final class AccountContent {
	
	public static class AccountColumns implements BaseColumns {
		public static String[] COLUMNS = new String[] {
			BaseColumns._ID,
			"sns_id",
			"user_id",
			"login_id",
			"init_status",
			"is_main",
			"is_notify",
			"icon_Image",
			"sync_time"
		};
	}
}
