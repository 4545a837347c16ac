/*
 * Groups the projection arrays the message adapter passes to the provider for threads, messages
 * and the recipients of each. Reads are by index, so an entry's position is its meaning: inserting
 * or reordering one shifts every later read. The thread and message arrays also pull fields from
 * profile_avatar, which is why plain strings sit among the provider constants.
 */
package com.lge.sns.content.message;

/**
 * Projections for the message URIs. The provider answers these with fixed SELECT lists, so each
 * array names those columns in the order MessageContentAdapter reads them; the column names are
 * MessageProvider's own (display_name, avatar_file and avatar_url come from profile_avatar).
 */
public final class MessageContent {
	
	/**
	 * Indexes 0 to 11 are the thread's own columns and 12 to 14 the profile_avatar fields.
	 */
	public static class ThreadColumns {
		/** convertCursorToMessageThread reads 0 to 14. */
		public static String[] THREADALLCOLUMNS = new String[] {
			MessageProvider.ThreadColumns._ID,
			MessageProvider.ThreadColumns.SNS_ID,
			MessageProvider.ThreadColumns.USER_ID,
			MessageProvider.ThreadColumns.THREAD_ID,
			MessageProvider.ThreadColumns.TREAD_TYPE,
			MessageProvider.ThreadColumns.AUTHOR_ID,
			MessageProvider.ThreadColumns.TITLE,
			MessageProvider.ThreadColumns.CONTENT,
			MessageProvider.ThreadColumns.PUBLISHED,
			MessageProvider.ThreadColumns.IS_READ,
			MessageProvider.ThreadColumns.MESSAGE_CNT,
			MessageProvider.ThreadColumns.IS_FRIEND,
			"display_name",
			"avatar_file",
			"avatar_url"
		};
	}
	
	/**
	 * Indexes 0 to 6 are message columns, 7 and 12 to 14 come from the thread, and 8 to 11 are
	 * profile fields.
	 */
	public static class MessageColumns {
		/** convertCursorToMessage reads 0 to 14 (8 and 10 are both display_name). */
		public static String[] MESSAGE_AND_THREAD_COLUMNS = new String[] {
			MessageProvider.MessageColumns._ID,
			MessageProvider.MessageColumns._THREAD_ID,
			MessageProvider.MessageColumns.MESSAGE_ID,
			MessageProvider.MessageColumns.AUTHOR_ID,
			MessageProvider.MessageColumns.CONTENT,
			MessageProvider.MessageColumns.IS_READ,
			MessageProvider.MessageColumns.PUBLISHED,
			MessageProvider.ThreadColumns.TITLE,
			"display_name",
			"avatar_url",
			"display_name",
			"avatar_file",
			MessageProvider.ThreadColumns.SNS_ID,
			MessageProvider.ThreadColumns.USER_ID,
			MessageProvider.ThreadColumns.THREAD_ID
		};
		
		/**
		 * Points at the same array object, so a change made through either name shows through the
		 * other.
		 */
		public static String[] COLUMNS = MESSAGE_AND_THREAD_COLUMNS;
	}
	
	/**
	 * Recipients of a thread; the name column is taken from ThreadColumns.RECIPIENT_NAME, not from
	 * ThreadRecipientColumns.
	 */
	public static class ThreadRecipientColumns {
		public static String[] RECIPIENTCOLUMNS = new String[] {
			MessageProvider.ThreadRecipientColumns._ID,
			MessageProvider.ThreadRecipientColumns._THREAD_ID,
			MessageProvider.ThreadRecipientColumns.RECIPIENT_ID,
			MessageProvider.ThreadColumns.RECIPIENT_NAME
		};
	}
	
	/**
	 * Recipients of a single message, in the same four-column shape as the thread recipients.
	 */
	public static class MessageRecipientColumns {
		public static String[] RECIPIENTCOLUMNS = new String[] {
			MessageProvider.MessageRecipientColumns._ID,
			MessageProvider.MessageRecipientColumns._MESSAGE_ID,
			MessageProvider.MessageRecipientColumns.RECIPIENT_ID,
			MessageProvider.MessageRecipientColumns.RECIPIENT_NAME
		};
	}
}
