/*
 * Keeps the profile_avatar projection in one place so the profile and media adapters agree on its
 * positions; any change to it must be matched in both.
 */
package com.lge.sns.content.profile;

import android.provider.BaseColumns;

public final class ProfileContent {
	
	public static class ProfileAvatarColumns implements BaseColumns {
		/**
		 * The profile_avatar table's 8 columns in table order. Order and length matter:
		 * ProfileContentAdapter.convertCursorToProfileAvatar reads them by index 0 to 7, and
		 * MediaContentAdapter counts them as the width of the joined profile_avatar row.
		 */
		public static String[] COLUMNS = new String[] {
			BaseColumns._ID,
			"_profile_id",
			"sns_id",
			"user_id",
			"owner_id",
			"display_name",
			"avatar_url",
			"avatar_file"
		};
	}
}
