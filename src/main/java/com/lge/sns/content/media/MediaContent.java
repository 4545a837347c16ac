/*
 * Holds the projections for the two media tables. The adapter reads these arrays by position, so
 * both column order and count are part of their contract.
 */
package com.lge.sns.content.media;

import android.provider.BaseColumns;

public final class MediaContent {
	
	public static class MediaFolderColumns implements BaseColumns {
		/**
		 * Order matters: MediaContentAdapter.convertCursorToMediaFolder reads columns by index 0
		 * to 10 in this order (the media_folder table order).
		 */
		public static String[] COLUMNS = new String[] {
			BaseColumns._ID,
			"sns_id",
			"user_id",
			"owner_id",
			"folder_kind",
			"folder_id",
			"folder_name",
			"cover_file_id",
			"cover_file_url",
			"file_cnt",
			"published"
		};
	}
	
	/**
	 * Adding or removing an entry here changes the width the adapter assumes for the joined file
	 * columns, and so shifts every column after them.
	 */
	public static class MediaFileColumns implements BaseColumns {
		/**
		 * The media_file table's 11 columns in table order. MediaContentAdapter uses the length as
		 * the width of the b.* part of its joined rows.
		 */
		public static String[] COLUMNS = new String[] {
			BaseColumns._ID,
			"_folder_id",
			"file_id",
			"title",
			"mime_type",
			"pic_url",
			"thumbnail_file",
			"thumbnail_url",
			"published",
			"comment_cnt",
			"media_owner_id"
		};
	}
}
