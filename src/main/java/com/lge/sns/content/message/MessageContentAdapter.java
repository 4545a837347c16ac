/*
 * Maps message threads, messages and their recipients to and from content-provider rows, and runs
 * inserts, queries, updates and deletes on them through one ContentResolver. Static converters
 * turn model objects into ContentValues for writes. Other static converters read cursor rows back
 * into models by fixed column index, so each reader must match the projection of the query that
 * feeds it. Instance methods address the thread, message, thread-recipient and message-recipient
 * URIs, often with a path suffix and a positional argument array in place of a selection.
 * Composite deletes call single-table deletes in a set order, removing child rows before the rows
 * they refer to.
 */
package com.lge.sns.content.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.message.Message;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.Recipient;
import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageContentAdapter {

	/**
	 * Resolver used by every instance method; the static converters never touch it.
	 */
	private ContentResolver cr;

	public MessageContentAdapter(ContentResolver cr) {
		this.cr = cr;
	}

	/**
	 * Builds the row written by addThread and updateThread; the recipients list must be non-null
	 * and hold at least one entry, because get(0) is read before the loop and an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public static ContentValues convertThreadToContent(MessageThread messagethread) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("sns_id", messagethread.getSnsId());
		contentValues.put("user_id", messagethread.getUserId());
		contentValues.put("thread_id", messagethread.getThreadId());
		contentValues.put("thread_type", messagethread.getThreadType());
		contentValues.put("author_id", messagethread.getAuthorId());
		contentValues.put("title", messagethread.getTitle());
		contentValues.put("content", messagethread.getContent());
		contentValues.put("message_cnt", messagethread.getMessageCnt());
		// A missing date is stored as SQL NULL rather than 0; convertCursorToMessageThread turns
		// any value of 0 or below back into a null date.
		if (messagethread.getPublishedDate() != null)
			contentValues.put("published", messagethread.getPublishedDate().getTime());
		else
			contentValues.putNull("published");
		contentValues.put("is_read", messagethread.getUnread());

		// Only the values 0, 1 and 3 are stored; any other value, for example 2 or -1, becomes
		// NULL.
		if (messagethread.getIsFriend() == 0 || messagethread.getIsFriend() == 1 || messagethread.getIsFriend() == 3)
			contentValues.put("is_friend", messagethread.getIsFriend());
		else
			contentValues.putNull("is_friend");

		// recipient names are stored joined by '|'
		List<Recipient> recipientList = messagethread.getRecipients();
		// With recipients named A, B and C the stored value is "A|B|C"; a single recipient gives
		// just its name with no separator.
		String recipientNameList = recipientList.get(0).getRecipientName();
		for (int inx = 1; inx < recipientList.size(); inx++) {
			recipientNameList += "|" + recipientList.get(inx).getRecipientName();
		}
		contentValues.put("recipient_name", recipientNameList);
		return contentValues;
	}

	/**
	 * Builds the row written by addMessage; _thread_id links the message to its thread row's _id,
	 * not to the service's thread_id string.
	 */
	public static ContentValues convertMessageToContent(Message message) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_thread_id", message.get_threadId());
		contentValues.put("message_id", message.getMessageId());
		contentValues.put("author_id", message.getAuthorId());
		contentValues.put("content", message.getBody());
		contentValues.put("is_read", message.getUnread());

		if (message.getPublishedDate() != null)
			contentValues.put("published", message.getPublishedDate().getTime());
		else
			contentValues.putNull("published");

		return contentValues;
	}

	/**
	 * Links one recipient to a thread row through the thread's local _id passed in by the caller.
	 */
	public static ContentValues convertRecipientToContent(Recipient recipient, long _THREAD_ID) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_thread_id", _THREAD_ID);
		contentValues.put("recipient_id", recipient.getRecipientId());

		return contentValues;
	}

	/**
	 * Links one recipient to a message row through the message's local _id.
	 */
	public static ContentValues convertMessageRecipientToContent(Recipient recipient, long _MESSAGE_ID) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_message_id", _MESSAGE_ID);
		contentValues.put("recipient_id", recipient.getRecipientId());

		return contentValues;
	}

	/**
	 * Reads columns by index, so the cursor must come from a query whose projection is
	 * THREADALLCOLUMNS or has the same order, as getThreadItemDB and the page cursors use.
	 */
	public static MessageThread convertCursorToMessageThread(Cursor c) {
		MessageThread messagethread;
		messagethread = new MessageThread();
		messagethread.set_id(c.getLong(0));
		messagethread.setSnsId(c.getString(1));
		messagethread.setUserId(c.getString(2));
		messagethread.setThreadId(c.getString(3));
		messagethread.setThreadType(c.getString(4));
		messagethread.setAuthorId(c.getString(5));
		messagethread.setTitle(c.getString(6));
		messagethread.setContent(c.getString(7));
		// Values of 0 or below map to a null date, so a published time of exactly 0 cannot be told
		// apart from a missing one.
		messagethread.setPublishedDate(c.getLong(8) > 0 ? new Date(c.getLong(8)) : null);
		messagethread.setUnread(c.getInt(9));
		messagethread.setMessageCnt(c.getInt(10));
		messagethread.setIsFriend(c.getInt(11));
		messagethread.setDisplayName(c.getString(12));
		messagethread.setAvatarFile(c.getString(13));
		messagethread.setAvatarUrl(c.getString(14));

		// Column 12 fills both the display name and the author name, and column 5 fills both the
		// author id and the owner id.
		messagethread.setAuthorName(c.getString(12));
		messagethread.setOwnerId(c.getString(5));

		return messagethread;
	}

	/**
	 * Expects the MESSAGE_AND_THREAD_COLUMNS order; indexes 7 onward come from the joined thread
	 * and author data, and index 14 holds the thread's service id.
	 */
	public static Message convertCursorToMessage(Cursor c) {
		Message message = new Message();

		message.set_id(c.getLong(0));
		message.set_threadId(c.getLong(1));
		message.setMessageId(c.getString(2));
		message.setAuthorId(c.getString(3));
		message.setBody(c.getString(4));
		message.setUnread(c.getInt(5));

		message.setPublishedDate(c.getLong(6) > 0 ? new Date(c.getLong(6)) : null);

		// fetch thread
		message.setTitle(c.getString(7));
		message.setDisplayName(c.getString(8));
		message.setAvatarUrl(c.getString(9));
		message.setUserName(c.getString(10));

		// Column 8 is reused as the author name and column 3 as the owner id, the same pairing the
		// thread converter uses.
		message.setAuthorName(c.getString(8));
		message.setThreadId(c.getString(14));
		message.setOwnerId(c.getString(3));

		message.setAvatarFile(c.getString(11));

		message.setSnsId(c.getString(12));
		message.setUserId(c.getString(13));

		return message;
	}

	/**
	 * Reads the same leading columns as convertCursorToMessage but leaves the user name, author
	 * name, owner id and avatar file unset; getMessageMaxMessageId relies on it, so its projection
	 * must reach index 14.
	 */
	public static Message convertCursorToMessageOrg(Cursor c) {
		Message message = new Message();

		message.set_id(c.getLong(0));
		message.set_threadId(c.getLong(1));
		message.setMessageId(c.getString(2));
		message.setAuthorId(c.getString(3));
		message.setBody(c.getString(4));
		message.setUnread(c.getInt(5));

		message.setPublishedDate(c.getLong(6) > 0 ? new Date(c.getLong(6)) : null);
		// fetch thread
		message.setTitle(c.getString(7));
		message.setDisplayName(c.getString(8));
		message.setAvatarUrl(c.getString(9));

		message.setSnsId(c.getString(12));
		message.setUserId(c.getString(13));
		message.setThreadId(c.getString(14));
		return message;
	}

	/**
	 * Expects the column order of ThreadRecipientColumns.RECIPIENTCOLUMNS, as queried by
	 * getRecipient.
	 */
	public static Recipient convertCursorToRecipient(Cursor c) {
		Recipient recipient = new Recipient();
		recipient.set_id(c.getLong(0));
		recipient.set_threadId(c.getLong(1));
		recipient.setRecipientId(c.getString(2));
		recipient.setRecipientName(c.getString(3));

		return recipient;
	}

	public static Recipient convertCursorToMessageRecipient(Cursor c) {
		Recipient messageRecipient = new Recipient();
		messageRecipient.set_id(c.getLong(0));
		messageRecipient.set_threadId(c.getLong(1));
		messageRecipient.setRecipientId(c.getString(2));
		// A NULL name column leaves the recipient's name at whatever the Recipient constructor
		// set.
		if (c.getString(3) != null) {
			messageRecipient.setRecipientName(c.getString(3));
		}
		return messageRecipient;
	}

	/**
	 * Returns the provider's URI for the new row; the thread's _id is not set by this call.
	 */
	public Uri addThread(MessageThread messagethread) {
		return cr.insert(IMessageFacade.THREAD_CONTENT_URI, convertThreadToContent(messagethread));
	}

	public Uri addMessage(Message message) {
		return cr.insert(IMessageFacade.MESSAGE_CONTENT_URI, convertMessageToContent(message));
	}

	/**
	 * Turns column 0 of each row into a decimal string. An exception is logged and the rows read
	 * so far are returned; the cursor is always closed, and a null cursor yields an empty list.
	 */
	private List<String> setLongList(Cursor cursor) {
		List<String> strList = new ArrayList<String>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext())
					strList.add(Long.toString(cursor.getLong(0)));
			} catch (Exception e) {
				Logging.d("Good", "setLongList exception in test()", e);
			} finally {
				cursor.close();
			}
		}

		Logging.d("Good", "strList------------------" + strList);
		return strList;
	}

	/**
	 * Unlike setLongList, exceptions propagate to the caller, but the cursor is still closed in
	 * finally.
	 */
	public static List<String> setStringList(Cursor cursor) {
		List<String> strList = new ArrayList<String>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext())
					strList.add(cursor.getString(0));
			} finally {
				cursor.close();
			}
		}
		return strList;
	}

	/**
	 * The selection is null; sns id and user id go in the argument array, and the message_AllList
	 * path decides how they are matched.
	 */
	public int deletemessage(String snsId, String userId) {

		return cr.delete(Uri.withAppendedPath(IMessageFacade.MESSAGE_CONTENT_URI, "message_AllList"),
				null, new String[] { snsId, userId });
	}

	public int deletethreadrecipient(String snsId, String userId) {

		return cr.delete(Uri.withAppendedPath(IMessageFacade.THREADRECIPIENT_CONTENT_URI,
				"thread_recipient_list"), null, new String[] { snsId, userId });
	}

	/**
	 * Unlike the other account-wide deletes, this one also passes an explicit selection on sns_id
	 * and user_id.
	 */
	public int deletethread(String snsId, String userId) {

		return cr.delete(Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "thread_allList"),
				"sns_id = ? AND user_id = ? ",
				new String[] { snsId, userId });
	}

	public int deletemessagerecipient(String snsId, String userId) {
		return cr.delete(
				Uri.withAppendedPath(IMessageFacade.MESSAGERECIPIENT_CONTENT_URI,
						"message_recipient_list"), null,
				new String[] { snsId, userId });
	}

	/**
	 * The argument is a thread row's _id, so this removes every message of that thread.
	 */
	public int deletemessage(String _id) {
		return cr.delete(IMessageFacade.MESSAGE_CONTENT_URI, "_thread_id = ? ", new String[] { _id });
	}

	public int deletethreadrecipient(String _id) {

		return cr.delete(IMessageFacade.THREADRECIPIENT_CONTENT_URI, "_thread_id = ? ", new String[] { _id });
	}

	public int deletethread(String _id) {
		return cr.delete(IMessageFacade.THREAD_CONTENT_URI, "_id = ? ", new String[] { _id });
	}

	/**
	 * Issues one delete per message _id and sums the counts; an empty list deletes nothing and
	 * returns 0.
	 */
	public int deletemessagerecipient(List<String> _id) {
		int deleteCnt = 0;
		for (String i : _id) {
			int cnt = cr.delete(IMessageFacade.MESSAGERECIPIENT_CONTENT_URI, "_message_id = ? ",
					new String[] { i });
			deleteCnt += cnt;
		}
		return deleteCnt;
	}

	/**
	 * Returns the local _id of the first matching thread row, or 0 when no row matches or the
	 * query returns no cursor.
	 */
	public long getThread_idByThreadId(String snsId, String userId, String mode, String threadId) {
		long _id = 0;
		Cursor cursor = cr.query(IMessageFacade.THREAD_CONTENT_URI, new String[] { "_id" },
				"sns_id = ? AND user_id = ?  AND thread_type = ?  AND thread_id = ? ",
				new String[] { snsId, userId, mode, threadId }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					_id = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}
		return _id;
	}

	// _id values of the messages in a thread, ordered by published
	public List<String> getMessageIdList(String _thread_id) {
		// Sorted by the published column ascending; ids come back as decimal strings.
		Cursor cursor = cr.query(IMessageFacade.MESSAGE_CONTENT_URI, new String[] { "_id" },
				"_thread_id = ? ", new String[] { _thread_id }, "published");
		return setLongList(cursor);
	}

	/**
	 * Returns one second past the newest stored publish time, but never earlier than seven days
	 * before now.
	 */
	public Date getThreadLastModifiedDate(String snsId, String userId, String mode) {
		long published = 0;
		final long addDage = 1000L;
		Logging.d("Good", "snsId=" + snsId + "   userId=" + userId + "    mode" + mode);
		// The selection is empty; the max_published path receives sns id, user id and mode as
		// positional arguments.
		Cursor cursor = cr.query(Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "max_published"), null,
				"", new String[] { snsId, userId, mode }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					// Adding 1000 ms moves the date past the newest stored thread; a stored time
					// of 10,000 gives 11,000.
					published = cursor.getLong(0) + addDage;
					Logging.d("Good", "published" + published);
				}
			} finally {
				cursor.close();
			}
		}

		// never go back further than seven days
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -7);
		long calDate = cal.getTime().getTime();
		// If the newest thread is ten days old, or there is no row or cursor (published 0 or
		// 1000), the result is exactly seven days before now.
		if (calDate > published)
			published = calDate;

		return new Date(published);
	}

	/**
	 * Unlike the thread variant there is no seven-day floor: a null cursor returns null, and a
	 * cursor with no row returns a date of 0 ms, since 0 + 1000 is only added when a row is read.
	 */
	public Date getMessageLastModifiedDate(String snsId, String userId, String threadId) {
		long published = 0;
		final long addDate = 1000L;

		Date date = null;
		Cursor cursor = cr
				.query(Uri.withAppendedPath(IMessageFacade.MESSAGE_CONTENT_URI, "max_updated"),
						null,
						"_thread_id in ( \t\tselect _id\t\tfrom thread \t\twhere sns_id = ? AND user_id = ?  AND thread_id = ?  \t)",
						new String[] { snsId, userId, threadId }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					published = cursor.getLong(0) + addDate;
				}
			} finally {
				cursor.close();
			}
			date = new Date(published);
		}
		return date;
	}

	/**
	 * Returns the largest thread id stored for the given account and mode.
	 */
	public String getLastModifiedThread(String snsId, String userId, String mode) {
		String thread_id = null;
		Logging.d("Good", "snsId=" + snsId + "   userId=" + userId + "    mode" + mode);
		// Returns null when there is no cursor or no row.
		Cursor cursor = cr.query(Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "max_threadid"), null,
				"", new String[] { snsId, userId, mode }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					thread_id = cursor.getString(0);
					Logging.d("MessageContentAdapter",
							"(::getLastModifiedThread.....max_thread_id : " + thread_id);
				}
			} finally {
				cursor.close();
			}
		}
		return thread_id;
	}

	/**
	 * SnsException is declared, but the body only reads the cursor; an empty result is an empty
	 * list, never null.
	 */
	public List<Recipient> getRecipient(String snsId, String userId, String _thread_id) throws SnsException {
		List<Recipient> list = new ArrayList<Recipient>();

		Cursor cursor = cr.query(
				Uri.withAppendedPath(IMessageFacade.THREADRECIPIENT_CONTENT_URI, "thread_recipient_list"),
				MessageContent.ThreadRecipientColumns.RECIPIENTCOLUMNS, "",
				new String[] { snsId, userId, _thread_id }, null);

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Recipient recipient = convertCursorToRecipient(cursor);
					list.add(recipient);
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * The update targets the row whose _id is appended to the URI, so get_id must already hold the
	 * stored row's id; thread _id 42 addresses THREAD_CONTENT_URI/42.
	 */
	public int updateThread(MessageThread messagethread) {
		int updatecount = 0;
		// The lock only serializes calls made through this adapter instance.
		synchronized (this) {
			Uri uri = ContentUris.withAppendedId(IMessageFacade.THREAD_CONTENT_URI, messagethread.get_id());
			ContentValues contentValues = convertThreadToContent(messagethread);
			updatecount = cr.update(uri, contentValues, null, null);
		}
		return updatecount;
	}

	/**
	 * Message recipients are cleared only when snsId is "ms". Messages and thread recipients go
	 * before the thread rows themselves.
	 */
	public void deleteThreadAll(String snsId, String userId) {
		if ("ms".equals(snsId)) {
			deletemessagerecipient(snsId, userId);
		}
		deletemessage(snsId, userId);
		deletethreadrecipient(snsId, userId);
		deletethread(snsId, userId);
	}

	/**
	 * Removes a thread's messages and thread recipients before the thread row; message recipients
	 * are not touched here.
	 */
	public void deleteThreadBy_id(String _id) {
		deletemessage(_id);
		deletethreadrecipient(_id);
		deletethread(_id);
	}

	/**
	 * Deletes the recipients of the listed message ids, then every message of the thread, not only
	 * those listed.
	 */
	public void deleteMessageBy_id(String _thread_id, List<String> _id) {
		deletemessagerecipient(_id);
		deletemessage(_thread_id);
	}

	/**
	 * The lookup is fixed to the "Inbox" thread type. When no thread matches,
	 * getThread_idByThreadId returns 0 and the string "0" still passes the check, so the deletes
	 * run with _id "0".
	 */
	public void deleteThreadByThreadId(String snsId, String userId, String threadId) {
		String _id = Long.toString(getThread_idByThreadId(snsId, userId,
				"Inbox", threadId));
		if (_id != null && !"".equals(_id))
			deleteThreadBy_id(_id);
	}

	/**
	 * Both ids must be non-null and non-empty; otherwise nothing is deleted.
	 */
	public void deleteAllThread(String snsId, String userId) {
		if (snsId != null && !"".equals(snsId)) {
			if (userId != null && !"".equals(userId))
				deleteThreadAll(snsId, userId);
		}
	}

	/** Deletes the threads of one box (thread_type), each with its messages and recipients. */
	public void deleteAllThread(String snsId, String userId, String mode) {
		Cursor cursor = cr.query(IMessageFacade.THREAD_CONTENT_URI, new String[] { "_id" },
				"sns_id = ? AND user_id = ?  AND thread_type = ? ", new String[] { snsId, userId, mode }, null);
		// getMessageIdList must run before deleteThreadBy_id, because that call removes the
		// messages whose ids are needed to find their recipient rows.
		for (String _id : setLongList(cursor)) {
			deletemessagerecipient(getMessageIdList(_id));
			deleteThreadBy_id(_id);
		}
	}

	public int setReadThread(String snsId, String userId, String threadId) {
		int updatecount = 0;
		ContentValues contentValues = new ContentValues();
		// is_read is written as 0 on every thread matching the three values; an exception is
		// printed and 0 is returned.
		contentValues.put("is_read", 0);
		try {
			updatecount = cr.update(IMessageFacade.THREAD_CONTENT_URI, contentValues,
					"sns_id = ? AND user_id = ?  AND thread_id = ? ", new String[] { snsId, userId, threadId });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return updatecount;
	}

	/**
	 * Returns the first column of the un_thread path's first row, or 0 when there is no cursor or
	 * no row.
	 */
	public int getNewThreadCount(String snsId, String userId, String mode) {
		int newCount = 0;
		Cursor cursor = cr.query(Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "un_thread"),
				null, "sns_id = ? AND user_id = ?  AND thread_type = ? ",
				new String[] { snsId, userId, mode }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					newCount = cursor.getInt(0);
				}
			} finally {
				Logging.d("MessageContentAdapter", "::getNewThreadCount query end");
				cursor.close();
			}
		}
		return newCount;
	}

	/**
	 * Returns from inside the try block; finally still logs and closes the cursor before the value
	 * is returned.
	 */
	public int getThreadCount(String snsId, String userId, String mode) {
		Logging.d("MessageContentAdapter", "::getThreadCount query start");
		Cursor cursor = cr.query(Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "count"), null,
				"sns_id = ? AND user_id = ?  AND thread_type = ? ",
				new String[] { snsId, userId, mode }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					return cursor.getInt(0);
				}
			} finally {
				Logging.d("MessageContentAdapter", "::getThreadCount query end");
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Mode is matched ignoring case; any value other than All, Inbox or Outbox leaves the cursor
	 * null and returns an empty list.
	 */
	public List<Uri> getThreadUriList(String snsId, String userId, String mode, int pageNum) {
		Logging.d("MessageContentAdapter", "::getThradUriList query start");
		List<Uri> threadUriList = new ArrayList<Uri>();
		Cursor cursor = null;
		Uri appendUri = null;
		if ("All".equalsIgnoreCase(mode)) {
			cursor = getThreadAllCusor(snsId, userId, pageNum);
			appendUri = Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "thread_pageList");
		} else if ("Inbox".equalsIgnoreCase(mode)) {
			cursor = getThreadInOutboxCursor(snsId, userId, "Inbox", pageNum);
			appendUri = Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "thread_InOutList");
		} else if ("Outbox".equalsIgnoreCase(mode)) {
			cursor = getThreadInOutboxCursor(snsId, userId, "Outbox", pageNum);
			appendUri = Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "thread_InOutList");
		}

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Each row's _id in column 0 is appended to the path used for the query, so
					// row 17 in All mode becomes THREAD_CONTENT_URI/thread_pageList/17.
					Uri uri = ContentUris.withAppendedId(appendUri, cursor.getLong(0));
					threadUriList.add(uri);
				}
			} finally {
				Logging.d("MessageContentAdapter", "::getThradUriList query end");
				cursor.close();
			}
		}

		return threadUriList;
	}

	/**
	 * Works like getThreadUriList, but for the messages of one thread; an unknown mode gives an
	 * empty list.
	 */
	public List<Uri> getMessageUriList(String snsId, String userId, String threadId, String mode) {
		Logging.d("MessageContentAdapter", "::getMessageUriList query start");

		List<Uri> messageUriList = new ArrayList<Uri>();
		Cursor cursor = null;
		Uri appendUri = null;
		if ("All".equalsIgnoreCase(mode)) {
			cursor = getMessageAllCusor(snsId, userId, threadId);
			appendUri = Uri.withAppendedPath(IMessageFacade.MESSAGE_CONTENT_URI, "message_AllList");
		} else if ("Inbox".equalsIgnoreCase(mode)) {
			cursor = getMessageInOutboxCusor(snsId, userId, threadId, "Inbox");
			appendUri = Uri.withAppendedPath(IMessageFacade.MESSAGE_CONTENT_URI, "message_inbox_outboxList");
		} else if ("Outbox".equalsIgnoreCase(mode)) {
			cursor = getMessageInOutboxCusor(snsId, userId, threadId, "Outbox");
			appendUri = Uri.withAppendedPath(IMessageFacade.MESSAGE_CONTENT_URI, "message_inbox_outboxList");
		}

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Uri uri = ContentUris.withAppendedId(appendUri, cursor.getLong(0));
					messageUriList.add(uri);
				}
			} finally {
				Logging.d("MessageContentAdapter", "::getMessageUriList query end");
				cursor.close();
			}
		}

		return messageUriList;
	}

	/**
	 * Returns -1 for All without querying. For any other mode it returns the provider's count, or
	 * 0 when there is no cursor or no row.
	 */
	public int getMessageCount(String snsId, String userId, String threadId, String mode) {
		int i = 0;
		if ("All".equalsIgnoreCase(mode)) {
			i = -1;
		} else {
			Cursor cursor = cr.query(Uri.withAppendedPath(IMessageFacade.MESSAGE_CONTENT_URI,
					"count_thread"), null, "", new String[] { snsId, userId, threadId, mode }, null);
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						return cursor.getInt(0);
					}
				} finally {
					cursor.close();
				}
			}
			i = 0;
		}
		return i;
	}

	/**
	 * Sends only a selection fragment that starts with AND, with sns id, user id and thread id as
	 * arguments. If several rows match, the last one read wins.
	 */
	public MessageThread getThreadItemDB(String snsId, String userId, String threadId) {
		MessageThread thread = null;

		Cursor cursor = cr.query(Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "thread_allList"),
				MessageContent.ThreadColumns.THREADALLCOLUMNS,
				" AND a.thread_id = ? ",
				new String[] { snsId, userId, threadId }, null);
		if (cursor != null) {
			try {

				while (cursor.moveToNext()) {
					thread = convertCursorToMessageThread(cursor);
					// The recipients lookup uses the thread row's _id from column 0 as a string.
					thread.setRecipients(getRecipient(thread.getSnsId(), thread.getUserId(),
							Long.toString(cursor.getLong(0))));
				}
			} catch (Exception e) {
				Logging.e("Good", "getThreadItemDB", e);
			} finally {
				cursor.close();
			}
		}
		return thread;
	}

	/**
	 * Uses the thread's get_id for each link, so it must already be set. It returns the URI of the
	 * last insert, or null for an empty list. An exception stops the loop, but rows already
	 * inserted stay.
	 */
	public Uri insertRecipient(MessageThread messagethread) {
		Uri recipientUri = null;
		try {
			List<Recipient> recipientList = messagethread.getRecipients();
			for (Recipient recipient : recipientList) {

				ContentValues contentValues = convertRecipientToContent(recipient, messagethread.get_id());
				recipientUri = cr.insert(IMessageFacade.THREADRECIPIENT_CONTENT_URI, contentValues);
			}

		} catch (Exception e) {
			Logging.e("MessageContentAdapter", "insert  Recipient error !!!!! ", e);
		}
		return recipientUri;
	}

	/**
	 * Same pattern as insertRecipient, but links the message's recipients to the message's _id.
	 */
	public Uri insertMessageRecipient(Message message) {
		Uri recipientUri = null;
		try {
			List<Recipient> recipientList = message.getMessageRecipients();
			for (Recipient recipient : recipientList) {
				ContentValues contentValues = convertMessageRecipientToContent(recipient, message.get_id());
				recipientUri = cr.insert(IMessageFacade.MESSAGERECIPIENT_CONTENT_URI, contentValues);
			}

		} catch (Exception e) {
			Logging.e("MessageContentAdapter", "insert  Recipient error !!!!! ", e);
		}
		return recipientUri;
	}

	// cursor get
	public Cursor getThreadAllCusor(String snsId, String userId, int pageNum) {
		Cursor cursor = cr.query(Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "thread_pageList"),
				MessageContent.ThreadColumns.THREADALLCOLUMNS, "", new String[] { snsId, userId, snsId, userId,
						Integer.toString(pageNum), Integer.toString(25),
						Integer.toString(25) }, null);
		return cursor;
	}

	/**
	 * Caller must close the cursor; sns id, user id and mode appear twice, then page number and
	 * page size 25 twice.
	 */
	public Cursor getThreadInOutboxCursor(String snsId, String userId, String mode, int pageNum) {
		Cursor cursor = cr.query(Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "thread_InOutList"),
				MessageContent.ThreadColumns.THREADALLCOLUMNS,

				"",
				new String[] { snsId, userId, mode, snsId, userId, mode, Integer.toString(pageNum),
						Integer.toString(25),
						Integer.toString(25) },
				null);
		return cursor;
	}

	public Cursor getMessageAllCusor(String snsId, String userId, String threadId) {
		Cursor cursor = cr.query(Uri.withAppendedPath(IMessageFacade.MESSAGE_CONTENT_URI, "message_AllList"),
				MessageContent.MessageColumns.MESSAGE_AND_THREAD_COLUMNS, "", new String[] { snsId, userId, threadId },
				null);
		return cursor;
	}

	/**
	 * Besides the ids and mode, passes the thread id's length plus 2; a thread id "abc" sends "5".
	 * Rows are ordered by published.
	 */
	public Cursor getMessageInOutboxCusor(String snsId, String userId, String threadId, String mode) {
		Cursor cursor = cr.query(
				Uri.withAppendedPath(IMessageFacade.MESSAGE_CONTENT_URI, "message_inbox_outboxList"),
				MessageContent.MessageColumns.MESSAGE_AND_THREAD_COLUMNS, "",
				new String[] { snsId, userId, threadId, mode, Integer.toString(threadId.length() + 2) },
				"published");
		return cursor;
	}

	/**
	 * Caller must close the returned cursor.
	 */
	public Cursor getMessageAuhourIdList(String snsId, String userId, String threadId, String mode) {
		Cursor cursor = cr.query(
				Uri.withAppendedPath(IMessageFacade.MESSAGE_CONTENT_URI, "author_id"), null, "",
				new String[] { snsId, userId, threadId, mode }, null);
		return cursor;
	}

	/**
	 * Sends sns id, user id and the number 50 as arguments to the list_old path; the same three
	 * values go to each of the other list_old deletes and to getThreadOld.
	 */
	public int deleteThreadOld(String snsId, String userId, String mode) {
		Logging.d("MessageContentAdapter", "::deleteThreadOld");
		return cr.delete(Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "list_old"),
				null, new String[] { snsId, userId, Integer.toString(50) });
	}

	public Cursor getThreadOld(String snsId, String userId, String mode) {
		Logging.d("MessageContentAdapter", "::getThreadOld");
		return cr.query(Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "list_old"), null,
				null, new String[] { snsId, userId, Integer.toString(50) },
				null);
	}

	public int deleteMessageOld(String snsId, String userId, String mode) {
		Logging.d("MessageContentAdapter", "::deleteMessageOld");
		return cr.delete(Uri.withAppendedPath(IMessageFacade.MESSAGE_CONTENT_URI, "list_old"), null,
				new String[] { snsId, userId, Integer.toString(50) });
	}

	public int deleteRecipientOld(String snsId, String userId, String mode) {
		Logging.d("MessageContentAdapter", "::deleteThreadRecipientOld");
		return cr.delete(Uri.withAppendedPath(IMessageFacade.THREADRECIPIENT_CONTENT_URI, "list_old"),
				null, new String[] { snsId, userId, Integer.toString(50) });
	}

	public int deleteMessageRecipientOld(String snsId, String userId, String mode) {
		Logging.d("MessageContentAdapter", "::deleteMessageRecipientOld");
		return cr.delete(Uri.withAppendedPath(IMessageFacade.MESSAGERECIPIENT_CONTENT_URI, "list_old"),
				null, new String[] { snsId, userId, Integer.toString(50) });
	}

	/**
	 * toDate must be non-null; its millisecond time and the page size 25 follow sns id, user id
	 * and mode.
	 */
	public Cursor getThreadInOutboxCursorByTime(String snsId, String userId, String mode, int pageNum,
			Date toDate) {
		Cursor cursor = cr.query(
				Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "thread_InOutList/bytime"),
				MessageContent.ThreadColumns.THREADALLCOLUMNS,

				"",
				new String[] { snsId, userId, mode, Long.toString(toDate.getTime()),
						Integer.toString(25) },
				null);

		Logging.d("MessageContentAdapter", "::[EEE] snsId=" + snsId + "/userId=" + userId + "/mode="
				+ mode + "/Long.toString(toDate.getTime())=" + Long.toString(toDate.getTime())
				+ "Integer.toString(Global.DEFAULT_MAX_THREAD)="
				+ Integer.toString(25));
		return cursor;
	}

	/**
	 * The message id is sent as a string argument in place of the time used by the by-time
	 * variant.
	 */
	public Cursor getThreadInOutboxCursorByMessageId(String snsId, String userId, String mode, int pageNum,
			String toMessageId) {
		Cursor cursor = cr.query(
				Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "thread_InOutList/bymessageid"),
				MessageContent.ThreadColumns.THREADALLCOLUMNS,

				"",
				new String[] { snsId, userId, mode, toMessageId,
						Integer.toString(25) },
				null);
		return cursor;
	}

	public int deleteMessageOldInMessage(String snsId, String userId, String mode, String threadId) {
		Logging.d("MessageContentAdapter", "::deleteMessageOldInMessage");
		// The thread id's length plus 2 and the number 30 follow the local thread _id; a thread id
		// "12345" sends "7". A missing thread yields "0", which still passes the check.
		String _thread_Id = Long.toString(getThread_idByThreadId(snsId, userId, mode, threadId));
		int deleteRow = 0;
		if (_thread_Id != null && !"".equals(_thread_Id))
			deleteRow = cr.delete(Uri.withAppendedPath(IMessageFacade.MESSAGE_CONTENT_URI, "list_old_inmessage"),
					null, new String[] { _thread_Id, Integer.toString(threadId.length() + 2),
							Integer.toString(30) });
		return deleteRow;
	}

	/**
	 * The ten arguments must keep this order: the thread id's length plus 2 twice, then sns id,
	 * user id, thread id and mode twice. Returns the first row, or null.
	 */
	public Message getMessageMaxMessageId(String snsId, String userId, String threadId, String mode) {
		Logging.d("MessageContentAdapter", "::getMessageMaxMessageId");
		Message message = null;
		Cursor cursor = cr.query(Uri.withAppendedPath(IMessageFacade.MESSAGE_CONTENT_URI, "max_message_id"),
				MessageContent.MessageColumns.COLUMNS, null,
				new String[] { Integer.toString(threadId.length() + 2),
						Integer.toString(threadId.length() + 2), snsId, userId, threadId, mode, snsId,
						userId, threadId, mode }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					message = convertCursorToMessageOrg(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return message;
	}

	/**
	 * The user id and the message's local _id are the only arguments; _message_Id must be non-null
	 * because it is unboxed.
	 */
	public List<Recipient> getMessageRecipient(String userId, Long _message_Id) throws SnsException {
		List<Recipient> list = new ArrayList<Recipient>();
		Cursor cursor = cr.query(
				Uri.withAppendedPath(IMessageFacade.MESSAGERECIPIENT_CONTENT_URI, "message_recipient_list"),
				MessageContent.MessageRecipientColumns.RECIPIENTCOLUMNS, null,
				new String[] { userId, Long.toString(_message_Id.longValue()) }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Recipient messageRecipient = convertCursorToMessageRecipient(cursor);
					list.add(messageRecipient);
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	public Cursor getThreadCusorToPageNum(String snsId, String userId, String mode, String pageNum) {

		// The limit grows with the page, so page "2" loads the newest 50 threads from the start. A
		// non-numeric pageNum throws NumberFormatException.
		Cursor cursor = cr.query(
				Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI, "thread_allList"),
				MessageContent.ThreadColumns.THREADALLCOLUMNS,

				" AND  a.thread_type = ? ORDER BY a.published desc LIMIT ?",
				new String[] { snsId, userId, mode, Integer.toString(Integer.parseInt(pageNum)
						* 25) }, null);
		return cursor;
	}

	/**
	 * Returns the '|'-joined names written by convertThreadToContent, or null when no thread
	 * matches.
	 */
	public String getThreadRecipientNameList(String snsId, String userId, String threadType,
			String threadId) {
		String recipientNames = null;
		Cursor cursor = cr.query(IMessageFacade.THREAD_CONTENT_URI,
				new String[] { "recipient_name" },
				"sns_id = ? AND user_id = ?  AND thread_type = ?  AND thread_id = ? ", new String[] {
						snsId, userId, threadType, threadId }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					recipientNames = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return recipientNames;
	}

}
