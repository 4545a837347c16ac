/*
 * Stores social-network message threads, their messages and the recipients of each in SQLite, and
 * serves them to other components through an Android ContentProvider. Every public entry point
 * (query, insert, update, delete, getType) passes the URI through one shared UriMatcher and
 * switches on the resulting integer code. Each case hands off to a private helper, which either
 * goes through SQLiteQueryBuilder with a fixed identity projection map or runs a hand-built SQL
 * string whose ? marks bind to selectionArgs in an order fixed per path. All helpers use the
 * single SnsDatabaseOpenHelper that onCreate stores, so onCreate must have succeeded before any
 * request arrives. Writers notify observers of the request URI, and thread inserts, updates and
 * deletes also post a smartbox notification when that mode is enabled.
 */
package com.lge.sns.content.message;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.sns.content.SnsDatabaseOpenHelper;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.HashMap;

/**
 * Apart from the open helper, the provider keeps no per-request state: each call reads or writes
 * the database directly and returns a new cursor, count or URI, and the cursors go to the caller,
 * which closes them.
 */
public class MessageProvider extends ContentProvider {

    /**
     * Log tag for the Logging calls; the nested TableManageHelper reads it too, so its schema
     * warnings appear under the same tag.
     */
    private static final String TAG = "MessageProvider";

    /**
     * Every path in the static block is registered under this authority. A URI with any other
     * authority matches nothing, so query, insert, update, delete and getType all throw
     * IllegalArgumentException for it.
     */
    private static final String AUTHORITY = "com.lge.sns.content.message.provider";

    /**
     * Indexed by position, not by match code: getType first turns the eight table-root and
     * single-row codes into 0 to 7 and then reads this array. The entries must therefore stay as
     * dir/item pairs in the order thread, message, thread_recipient, message_recipient.
     */
    private static final String[] CONTENT_TYPES = new String[] {
            /* IDX_URI_THREAD */
            "vnd.android.cursor.dir/vnd.lge.sns.thread",
            /* #IDX_URI_THREAD_ID */
            "vnd.android.cursor.item/vnd.lge.sns.thread",
            "vnd.android.cursor.dir/vnd.lge.sns.message",
            "vnd.android.cursor.item/vnd.lge.sns.message",
            "vnd.android.cursor.dir/vnd.lge.sns.threadrecipient",
            "vnd.android.cursor.item/vnd.lge.sns.threadrecipient",
            "vnd.android.cursor.dir/vnd.lge.sns.messagerecipient",
            "vnd.android.cursor.item/vnd.lge.sns.messagerecipient",
    };

    // Uri matcher
    private static final int IDX_URI_THREAD = 0;
    /**
     * The match codes only need to be distinct per path, because every switch in the class
     * compares against these names. The one exception is the value 32, which two names share.
     * getType maps just eight of the codes onto CONTENT_TYPES positions.
     */
    private static final int IDX_URI_THREAD_ID = 1;
    private static final int IDX_URI_THREAD_COUNT = 2;
    private static final int IDX_URI_THREAD_MAX_UPDATED = 3;
    private static final int IDX_URI_THREAD_UPDATED_COUNT = 4;
    private static final int IDX_URI_THREAD_MAX_THREADID = 5;
    private static final int IDX_URI_THREAD_UNREAD_COUNT = 6;
    private static final int IDX_URI_THREAD_ALL_LIST = 7;
    private static final int IDX_URI_THREAD_INOUT_LIST = 8;
    private static final int IDX_URI_THREAD_MAX_PUBLISHED = 9;
    /**
     * Holds the same value, 32, as IDX_URI_THREAD_OLD_THREAD. That other name is the one
     * registered for thread/list_old, while the delete and query switches test this one; they line
     * up only because the numbers are equal. Changing either value on its own would send list_old
     * requests to the default branch, which throws.
     */
    private static final int IDX_URI_THREAD_LIST_OLD = 32;
    private static final int IDX_URI_THREAD_INOUT_LIST_ID = 28;
    private static final int IDX_URI_THREAD_PAGE_LIST = 26;
    private static final int IDX_URI_THREAD_PAGE_LIST_ID = 29;
    private static final int IDX_URI_MESSAGE = 10;
    private static final int IDX_URI_MESSAGE_ID = 11;
    private static final int IDX_URI_MESSAGE_COUNT = 12;
    private static final int IDX_URI_MESSAGE_MAX_UPDATED = 13;
    private static final int IDX_URI_MESSAGE_UPDATED_COUNT = 14;
    private static final int IDX_URI_COUNT_THREAD = 15;
    private static final int IDX_URI_COUNT_MESSAGE_UNREAD = 16;
    private static final int IDX_URI_MESSAGE_INBOX_OUTBOX_LIST = 17;
    private static final int IDX_URI_MESSAGE_INBOX_OUTBOX_LIST_ID = 31;
    private static final int IDX_URI_MESSAGE_ALL_LIST = 18;
    private static final int IDX_URI_MESSAGE_ALL_LIST_ID = 30;
    private static final int IDX_URI_MESSAGE_AUTHOR_ID = 27;
    private static final int IDX_URI_THREAD_OLD_THREAD = 32;
    private static final int IDX_URI_MESSAGE_OLD_MESSAGE = 33;
    private static final int IDX_URI_MESSAGE_OLD_MESSAGE_IN_MESSAGE = 38;
    private static final int IDX_URI_MESSAGE_MAX_MESSAGE_ID = 39;
    private static final int IDX_URI_THREAD_RECIPIENT = 19;
    private static final int IDX_URI_THREAD_RECIPIENT_ID = 20;
    private static final int IDX_URI_COUNT_RECIPIENT = 21;
    private static final int IDX_URI_THREAD_RECIPIENT_THREAD_RECIPIENT_LIST = 22;
    private static final int IDX_URI_RECIPIENT_OLD_RECIPIENT = 34;
    private static final int IDX_URI_MESSAGE_RECIPIENT = 23;
    private static final int IDX_URI_MESSAGE_RECIPIENT_ID = 24;
    private static final int IDX_URI_MESSAGE_RECIPIENT_MESSAGE_RECIPIENT_LIST = 25;
    private static final int IDX_URI_MESSAGE_RECIPIENT_OLD_MESSAGE_RECIPIENT = 35;
    private static final int IDX_URI_THREAD_INOUT_LIST_BY_TIME = 36;
    private static final int IDX_URI_THREAD_INOUT_LIST_BY_MESSAGE_ID = 37;

    /**
     * Built once in the static initializer and only read afterwards. Every public method calls
     * match on it exactly once per request.
     */
    private static UriMatcher URI_MATCHER;
    /**
     * Identity maps for SQLiteQueryBuilder. If a requested column is missing from the map, the
     * builder rejects the query with IllegalArgumentException. A null projection selects every
     * mapped column.
     */
    private static HashMap<String, String> THREAD_PROJECTION_MAP;
    private static HashMap<String, String> MESSAGE_PROJECTION_MAP;
    private static HashMap<String, String> THREAD_RECIPIENT_PROJECTION_MAP;
    private static HashMap<String, String> MESSAGE_RECIPIENT_PROJECTION_MAP;

    static {
        // The root node carries NO_MATCH, so any path not added below makes match return
        // UriMatcher.NO_MATCH (-1), and each public method turns that into an exception.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "thread", IDX_URI_THREAD);
        // The # wildcard accepts only an all-digit segment. Named siblings such as count,
        // max_updated or un_thread therefore never resolve to the single-row code, while thread/5
        // yields IDX_URI_THREAD_ID.
        URI_MATCHER.addURI(AUTHORITY, "thread/#", IDX_URI_THREAD_ID);
        URI_MATCHER.addURI(AUTHORITY, "thread/count", IDX_URI_THREAD_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "thread/max_updated", IDX_URI_THREAD_MAX_UPDATED);
        URI_MATCHER.addURI(AUTHORITY, "thread/updated_count",
                IDX_URI_THREAD_UPDATED_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "thread/max_threadid",
                IDX_URI_THREAD_MAX_THREADID);
        URI_MATCHER.addURI(AUTHORITY, "thread/un_thread", IDX_URI_THREAD_UNREAD_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "thread/thread_allList",
                IDX_URI_THREAD_ALL_LIST);
        URI_MATCHER.addURI(AUTHORITY, "thread/thread_pageList",
                IDX_URI_THREAD_PAGE_LIST);
        // queryThreadListID reads the digits after thread_pageList back as path segment 2.
        URI_MATCHER.addURI(AUTHORITY, "thread/thread_pageList/#",
                IDX_URI_THREAD_PAGE_LIST_ID);
        URI_MATCHER.addURI(AUTHORITY, "thread/thread_InOutList",
                IDX_URI_THREAD_INOUT_LIST);
        URI_MATCHER.addURI(AUTHORITY, "thread/thread_InOutList/#",
                IDX_URI_THREAD_INOUT_LIST_ID);
        URI_MATCHER.addURI(AUTHORITY, "thread/max_published",
                IDX_URI_THREAD_MAX_PUBLISHED);
        // Registered with IDX_URI_THREAD_OLD_THREAD (32). delete reaches deleteThreadOld and query
        // reaches queryThreadOld through IDX_URI_THREAD_LIST_OLD, which holds the same number.
        URI_MATCHER.addURI(AUTHORITY, "thread/list_old",
                IDX_URI_THREAD_OLD_THREAD);
        // bytime and bymessageid are literal segments, so they are never taken for the digits-only
        // pattern thread/thread_InOutList/#.
        URI_MATCHER.addURI(AUTHORITY, "thread/thread_InOutList/bytime",
                IDX_URI_THREAD_INOUT_LIST_BY_TIME);
        URI_MATCHER.addURI(AUTHORITY, "thread/thread_InOutList/bymessageid",
                IDX_URI_THREAD_INOUT_LIST_BY_MESSAGE_ID);
        URI_MATCHER.addURI(AUTHORITY, "message", IDX_URI_MESSAGE);
        // message/# is the only single-row path that query, update and delete all accept; thread/#
        // is accepted by update alone.
        URI_MATCHER.addURI(AUTHORITY, "message/#", IDX_URI_MESSAGE_ID);
        URI_MATCHER.addURI(AUTHORITY, "message/count", IDX_URI_MESSAGE_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "message/max_updated",
                IDX_URI_MESSAGE_MAX_UPDATED);
        URI_MATCHER.addURI(AUTHORITY, "message/updated_count",
                IDX_URI_MESSAGE_UPDATED_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "message/count_thread", IDX_URI_COUNT_THREAD);
        URI_MATCHER.addURI(AUTHORITY, "message/count_messageunread", IDX_URI_COUNT_MESSAGE_UNREAD);
        URI_MATCHER.addURI(AUTHORITY, "message/message_inbox_outboxList", IDX_URI_MESSAGE_INBOX_OUTBOX_LIST);
        URI_MATCHER.addURI(AUTHORITY, "message/message_inbox_outboxList/#", IDX_URI_MESSAGE_INBOX_OUTBOX_LIST_ID);
        URI_MATCHER.addURI(AUTHORITY, "message/message_AllList", IDX_URI_MESSAGE_ALL_LIST);
        URI_MATCHER.addURI(AUTHORITY, "message/message_AllList/#", IDX_URI_MESSAGE_ALL_LIST_ID);
        // author_id is a literal segment. The thread whose authors are listed comes entirely from
        // selectionArgs in queryMessageAuthorIdList.
        URI_MATCHER.addURI(AUTHORITY, "message/author_id", IDX_URI_MESSAGE_AUTHOR_ID);
        URI_MATCHER.addURI(AUTHORITY, "message/list_old",
                IDX_URI_MESSAGE_OLD_MESSAGE);
        URI_MATCHER.addURI(AUTHORITY, "message/list_old_inmessage",
                IDX_URI_MESSAGE_OLD_MESSAGE_IN_MESSAGE);
        URI_MATCHER.addURI(AUTHORITY, "message/max_message_id",
                IDX_URI_MESSAGE_MAX_MESSAGE_ID);

        // The recipient paths follow the same layout as thread and message: the root, a
        // digits-only row form, and literal names for the count, list and old-row variants.
        URI_MATCHER.addURI(AUTHORITY, "thread_recipient", IDX_URI_THREAD_RECIPIENT);
        URI_MATCHER.addURI(AUTHORITY, "thread_recipient/#", IDX_URI_THREAD_RECIPIENT_ID);
        URI_MATCHER.addURI(AUTHORITY, "thread_recipient/count", IDX_URI_COUNT_RECIPIENT);
        URI_MATCHER.addURI(AUTHORITY, "thread_recipient/thread_recipient_list", IDX_URI_THREAD_RECIPIENT_THREAD_RECIPIENT_LIST);
        URI_MATCHER.addURI(AUTHORITY, "thread_recipient/list_old",
                IDX_URI_RECIPIENT_OLD_RECIPIENT);

        URI_MATCHER.addURI(AUTHORITY, "message_recipient", IDX_URI_MESSAGE_RECIPIENT);
        URI_MATCHER.addURI(AUTHORITY, "message_recipient/#", IDX_URI_MESSAGE_RECIPIENT_ID);
        URI_MATCHER.addURI(AUTHORITY, "message_recipient/message_recipient_list",
                IDX_URI_MESSAGE_RECIPIENT_MESSAGE_RECIPIENT_LIST);
        URI_MATCHER.addURI(AUTHORITY, "message_recipient/list_old",
                IDX_URI_MESSAGE_RECIPIENT_OLD_MESSAGE_RECIPIENT);

        // The thread map lists every column of the thread table, including recipient_name, so
        // queryThread can select any of them by its own name. Avatar columns are not included;
        // only the raw-SQL list queries join them in.
        THREAD_PROJECTION_MAP = new HashMap<String, String>();
        THREAD_PROJECTION_MAP.put(ThreadColumns._ID, ThreadColumns._ID);
        THREAD_PROJECTION_MAP.put(ThreadColumns.SNS_ID,
                ThreadColumns.SNS_ID);
        THREAD_PROJECTION_MAP.put(ThreadColumns.USER_ID,
                ThreadColumns.USER_ID);
        THREAD_PROJECTION_MAP.put(ThreadColumns.THREAD_ID,
                ThreadColumns.THREAD_ID);
        THREAD_PROJECTION_MAP.put(ThreadColumns.TREAD_TYPE,
                ThreadColumns.TREAD_TYPE);
        THREAD_PROJECTION_MAP.put(ThreadColumns.AUTHOR_ID,
                ThreadColumns.AUTHOR_ID);
        THREAD_PROJECTION_MAP.put(ThreadColumns.TITLE,
                ThreadColumns.TITLE);
        THREAD_PROJECTION_MAP.put(ThreadColumns.CONTENT,
                ThreadColumns.CONTENT);
        THREAD_PROJECTION_MAP.put(ThreadColumns.PUBLISHED,
                ThreadColumns.PUBLISHED);
        THREAD_PROJECTION_MAP.put(ThreadColumns.IS_READ,
                ThreadColumns.IS_READ);
        THREAD_PROJECTION_MAP.put(ThreadColumns.MESSAGE_CNT,
                ThreadColumns.MESSAGE_CNT);
        THREAD_PROJECTION_MAP.put(ThreadColumns.IS_FRIEND,
                ThreadColumns.IS_FRIEND);
        THREAD_PROJECTION_MAP.put(ThreadColumns.RECIPIENT_NAME,
                ThreadColumns.RECIPIENT_NAME);


        // The message map covers the seven message columns only. Queries through it cannot reach
        // the thread title or avatar data, which queryMessageAllList and the related raw queries
        // add with joins.
        MESSAGE_PROJECTION_MAP = new HashMap<String, String>();
        MESSAGE_PROJECTION_MAP.put(MessageColumns._ID,
                MessageColumns._ID);
        MESSAGE_PROJECTION_MAP.put(MessageColumns._THREAD_ID,
                MessageColumns._THREAD_ID);
        MESSAGE_PROJECTION_MAP.put(MessageColumns.MESSAGE_ID,
                MessageColumns.MESSAGE_ID);
        MESSAGE_PROJECTION_MAP.put(MessageColumns.AUTHOR_ID,
                MessageColumns.AUTHOR_ID);
        MESSAGE_PROJECTION_MAP.put(MessageColumns.CONTENT,
                MessageColumns.CONTENT);
        MESSAGE_PROJECTION_MAP.put(MessageColumns.IS_READ,
                MessageColumns.IS_READ);
        MESSAGE_PROJECTION_MAP.put(MessageColumns.PUBLISHED,
                MessageColumns.PUBLISHED);

        THREAD_RECIPIENT_PROJECTION_MAP = new HashMap<String, String>();
        THREAD_RECIPIENT_PROJECTION_MAP.put(ThreadRecipientColumns._ID,
                ThreadRecipientColumns._ID);
        THREAD_RECIPIENT_PROJECTION_MAP.put(ThreadRecipientColumns._THREAD_ID,
                ThreadRecipientColumns._THREAD_ID);
        THREAD_RECIPIENT_PROJECTION_MAP.put(ThreadRecipientColumns.RECIPIENT_ID,
                ThreadRecipientColumns.RECIPIENT_ID);

        // recipient_name is left out because the message_recipient table has no such column; it
        // exists only as the alias in queryMessageRecipientList.
        MESSAGE_RECIPIENT_PROJECTION_MAP = new HashMap<String, String>();
        MESSAGE_RECIPIENT_PROJECTION_MAP.put(MessageRecipientColumns._ID,
                MessageRecipientColumns._ID);
        MESSAGE_RECIPIENT_PROJECTION_MAP.put(MessageRecipientColumns._MESSAGE_ID,
                MessageRecipientColumns._MESSAGE_ID);
        MESSAGE_RECIPIENT_PROJECTION_MAP.put(MessageRecipientColumns.RECIPIENT_ID,
                MessageRecipientColumns.RECIPIENT_ID);
    }

    /**
     * Routes a delete by match code and returns the helper's count unchanged. Only the table
     * roots, the list_old paths, the two account-wide list paths, the recipient list paths and
     * message/# are deletable. thread/#, the recipient single-row paths and every count or max
     * path fall to the default and throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logging.d(TAG, "delete. uri = " + uri);

        switch (URI_MATCHER.match(uri)) {
            case IDX_URI_THREAD:
                return deleteThread(uri, selection, selectionArgs);

            // The old-row deletes trim by age and ignore selection. Each takes selectionArgs in
            // the order sns_id, user_id, row limit, except message/list_old_inmessage, which takes
            // _thread_id, substring start, row limit.
            case IDX_URI_THREAD_LIST_OLD:
                return deleteThreadOld(uri, selection, selectionArgs);

            case IDX_URI_MESSAGE_OLD_MESSAGE:
                return deleteMessageOld(uri, selection, selectionArgs);

            case IDX_URI_MESSAGE_OLD_MESSAGE_IN_MESSAGE:
                return deleteMessageOldInMessage(uri, selection, selectionArgs);

            case IDX_URI_RECIPIENT_OLD_RECIPIENT:
                return deleteRecipientOld(uri, selection, selectionArgs);

            case IDX_URI_MESSAGE_RECIPIENT_OLD_MESSAGE_RECIPIENT:
                return deleteMessageRecipientOld(uri, selection, selectionArgs);

            // The table-root deletes pass selection and selectionArgs straight to
            // SQLiteDatabase.delete. The list paths instead bind a fixed sns_id and user_id pair
            // into their own SQL.
            case IDX_URI_MESSAGE:
                return deleteMessage(uri, selection, selectionArgs);

            // message_AllList removes every message of an account given as {sns_id, user_id}.
            // thread_allList, further down, deletes threads through the plain caller selection, so
            // these two list paths expect differently shaped arguments.
            case IDX_URI_MESSAGE_ALL_LIST:
                return deleteAllMessage(uri, selection, selectionArgs);

            case IDX_URI_MESSAGE_ID:
                Logging.d("Good", "IDX_URI_MESSAGE_ID------11");
                return deleteMessageID(uri, selection, selectionArgs);

            case IDX_URI_THREAD_RECIPIENT:
                return deleteRecipient(uri, selection, selectionArgs);

            case IDX_URI_THREAD_RECIPIENT_THREAD_RECIPIENT_LIST:
                return deleteAllRecipient(uri, selection, selectionArgs);

            case IDX_URI_MESSAGE_RECIPIENT:
                return deleteMessageRecipient(uri, selection, selectionArgs);

            case IDX_URI_MESSAGE_RECIPIENT_MESSAGE_RECIPIENT_LIST:
                return deleteAllMessageRecipient(uri, selection, selectionArgs);

            case IDX_URI_THREAD_ALL_LIST:
                return deleteAllThread(uri, selection, selectionArgs);

            // Unmatched URIs and matched but non-deletable ones both land here, so the exception
            // message cannot tell the two apart.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Deletes an account's N oldest threads. The subquery orders that account's threads by
     * published ascending and keeps the first N _id values, and the outer DELETE removes exactly
     * those rows. selectionArgs must be {sns_id, user_id, N}; selection is not read. With N = 20
     * and 50 stored threads, the 20 with the smallest published values go and 30 remain.
     */
    private int deleteThreadOld(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        int count = 0;

        try {
            // Positional format indexes let one constant fill several slots: %1$s is the thread
            // table for both the DELETE and the aliased subquery, and %2$s is _id on both sides of
            // IN.
            final String OLD_LIST = String.format(" DELETE FROM %1$s "
                    + " WHERE %2$s in ( "
                    + "             SELECT a.%2$s "
                    + "             FROM %1$s a "
                    + "             WHERE a.%3$s = ? "
                    + "               AND a.%4$s = ? "
                    + "				ORDER BY a.%5$s "
                    + "                LIMIT ? "
                    + "               ) ", ThreadColumns.TABLE_NAME,
                    ThreadColumns._ID,
                    ThreadColumns.SNS_ID, ThreadColumns.USER_ID,
                    ThreadColumns.PUBLISHED);

            Logging.d(TAG, "::deleteThreadOld" + " start");
            // A DELETE yields no result rows, yet it is sent through rawQuery. SQLiteCursor runs
            // its statement only when its window is first filled, so the getCount call that
            // follows is what actually executes the delete, and the method returns the count that
            // cursor reports.
            cursor = db.rawQuery(OLD_LIST, selectionArgs);
            count = cursor.getCount();
            Logging.d(TAG, "::deleteThreadOld" + " end");

            // notifyChange runs whether or not any row matched, so observers of the list_old URI
            // are woken even for a no-op trim.
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            // Closing in finally releases the cursor even when the statement throws; in that case
            // the original exception still propagates. A failure while closing is only printed, so
            // it never replaces the method's result.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return count;
    }

    /**
     * Removes the messages of an account's N oldest threads, using the same argument order
     * {sns_id, user_id, N} and the same published ordering as deleteThreadOld. The subquery reads
     * the thread table, so this has to run while those threads still exist; after deleteThreadOld
     * it would find nothing to remove.
     */
    private int deleteMessageOld(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        int count = 0;

        try {
            // %7$s is thread _id and %2$s is message _thread_id, so the IN compares each message's
            // parent pointer with the selected thread ids.
            final String OLD_LIST = String.format(" DELETE FROM %1$s "
                    + " WHERE %2$s in ( "
                    + "             SELECT a.%7$s "
                    + "             FROM %3$s a "
                    + "             WHERE a.%4$s = ? "
                    + "               AND a.%5$s = ? "
                    + "				ORDER BY a.%6$s "
                    + "                LIMIT ? "
                    + "               ) ", MessageColumns.TABLE_NAME,
                    MessageColumns._THREAD_ID,
                    ThreadColumns.TABLE_NAME,
                    ThreadColumns.SNS_ID, ThreadColumns.USER_ID,
                    ThreadColumns.PUBLISHED,
                    ThreadColumns._ID);

            Logging.d(TAG, "::deleteMessageOld" + " start");
            cursor = db.rawQuery(OLD_LIST, selectionArgs);
            count = cursor.getCount();
            Logging.d(TAG, "::deleteMessageOld" + " end");

            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return count;
    }

    /**
     * Same age-based trim as deleteMessageOld, applied to thread_recipient rows through their
     * _thread_id pointer. Arguments are {sns_id, user_id, N}, and the thread rows must still be
     * present when it runs.
     */
    private int deleteRecipientOld(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        int count = 0;

        try {
            final String OLD_LIST = String.format(" DELETE FROM %1$s "
                    + " WHERE %2$s in ( "
                    + "             SELECT a.%7$s "
                    + "             FROM %3$s a "
                    + "             WHERE a.%4$s = ? "
                    + "               AND a.%5$s = ? "
                    + "				ORDER BY a.%6$s "
                    + "                LIMIT ? "
                    + "               ) ", ThreadRecipientColumns.TABLE_NAME,
                    ThreadRecipientColumns._THREAD_ID,
                    ThreadColumns.TABLE_NAME,
                    ThreadColumns.SNS_ID, ThreadColumns.USER_ID,
                    ThreadColumns.PUBLISHED,
                    ThreadColumns._ID);

            Logging.d(TAG, "::deleteRecipientOld" + " start");
            cursor = db.rawQuery(OLD_LIST, selectionArgs);
            count = cursor.getCount();
            Logging.d(TAG, "::deleteRecipientOld" + " end");

            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return count;
    }

    /**
     * Reaches two levels down: first the account's N oldest thread ids, then the message ids under
     * those threads, then the message_recipient rows pointing at those messages. Arguments are
     * {sns_id, user_id, N}. Because it needs both thread and message rows to resolve, it must run
     * before deleteMessageOld and deleteThreadOld.
     */
    private int deleteMessageRecipientOld(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        int count = 0;

        try {
            // %3$s is MessageColumns._ID. It also serves as the thread key in the innermost
            // select, because both tables name their primary key _id.
            final String OLD_LIST = String.format(" DELETE FROM %1$s "
                    + " WHERE %2$s in ( "
                    + "             SELECT b.%3$s "
                    + "				FROM %4$s b "
                    + "				WHERE b.%6$s in( "
                    + "				SELECT a.%3$s "
                    + "				FROM %5$s a "
                    + "				WHERE a.%7$s = ? "
                    + "			AND a.%8$s = ? "
                    + "			ORDER BY a.%9$s "
                    + "		LIMIT ?"
                    + "									)"
                    + "					)  ", MessageRecipientColumns.TABLE_NAME,
                    MessageRecipientColumns._MESSAGE_ID,
                    MessageColumns._ID,
                    MessageColumns.TABLE_NAME,
                    ThreadColumns.TABLE_NAME,
                    MessageColumns._THREAD_ID,
                    ThreadColumns.SNS_ID, ThreadColumns.USER_ID,
                    ThreadColumns.PUBLISHED);

            Logging.d(TAG, "::deleteMessageRecipientOld" + " start");
            cursor = db.rawQuery(OLD_LIST, selectionArgs);
            count = cursor.getCount();
            Logging.d(TAG, "::deleteMessageRecipientOld" + " end");

            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return count;
    }

    /**
     * Trims a single thread by deleting its N messages with the smallest numeric message_id.
     * selectionArgs are {_thread_id, start, N}, where start is the 1-based SQLite substr position
     * from which message_id is read as an integer. With start 3, message ids ab17 and ab9 sort as
     * 17 and 9, so ab9 is removed first.
     */
    private int deleteMessageOldInMessage(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        int count = 0;

        try {
            // The unqualified message_id inside ORDER BY resolves to alias a, the only table in
            // that subquery. The cast makes 9 sort before 17, whereas text order would put "17"
            // first.
            final String OLD_MESSAGE_LIST = String.format(
                    " DELETE FROM %1$s "
                    + "                 WHERE %2$s in ( "
                    + "                                 SELECT a.%2$s "
                    + "                                 FROM %1$s a "
                    + "                             WHERE a.%3$s = ? "
                    + "             ORDER BY cast(substr(%4$s, ?) as integer) "
                    + "                                  LIMIT ? "
                    + "                                )                            ",
                    MessageColumns.TABLE_NAME,
                    MessageColumns._ID,
                    MessageColumns._THREAD_ID,
                    MessageColumns.MESSAGE_ID);

            Logging.d(TAG, "::deleteMessageOldInMessage" + " start");
            cursor = db.rawQuery(OLD_MESSAGE_LIST, selectionArgs);
            count = cursor.getCount();
            Logging.d(TAG, "::deleteMessageOldInMessage" + " end");

            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return count;
    }

    /**
     * Plain delete on the thread table using the caller's selection. A null selection deletes
     * every thread, because SQLiteDatabase.delete treats a null where clause that way.
     */
    private int deleteThread(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(ThreadColumns.TABLE_NAME, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        Logging.d("RUBEN", "selection:" + selection + " # args:" + (selectionArgs == null ? "" : selectionArgs.toString()));
        // smartboxLog reads selectionArgs[0], so a non-null selectionArgs must hold at least one
        // element. Otherwise this line throws after the rows have already been deleted and
        // observers notified.
        smartboxLog("content://smartbox/sns/delete/" + ((selectionArgs == null) ? "" : selectionArgs[0]));
        return count;
    }

    /**
     * Shared by the message root and by deleteMessageID. The latter passes a where clause already
     * narrowed to a single _id.
     */
    private int deleteMessage(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(MessageColumns.TABLE_NAME, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Table delete on thread_recipient with the caller's selection; it has no account scoping
     * beyond what that selection supplies.
     */
    private int deleteRecipient(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(ThreadRecipientColumns.TABLE_NAME, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Same table delete as deleteThread, reached through thread_allList. Its extra smartbox
     * notification goes to the reset path instead of delete, and the rule that a non-null
     * selectionArgs must not be empty applies here too.
     */
    private int deleteAllThread(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        Logging.d(TAG, "deleteThread" + " start");
        int count = db.delete(ThreadColumns.TABLE_NAME, selection, selectionArgs);
        Logging.d(TAG, "deleteThread" + " end");

        getContext().getContentResolver().notifyChange(uri, null);
        smartboxLog("content://smartbox/sns/reset/" + ((selectionArgs == null) ? "" : selectionArgs[0]));

        return count;
    }

    /**
     * Removes every message whose thread belongs to the account {sns_id, user_id}; the threads
     * themselves stay. Like the old-row deletes, it executes through rawQuery and getCount, and it
     * returns that cursor's count.
     */
    private int deleteAllMessage(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final String DELETE_MESSAGE = String.format(
                " DELETE FROM %2$s "
                + " WHERE %3$s IN ( "
                + "           SELECT a.%4$s "
                + "           FROM %5$s a "
                + "           WHERE a.%6$s = ? "
                + "           AND a.%7$s = ? "
                + ")",
                ThreadColumns.TABLE_NAME,
                MessageColumns.TABLE_NAME,
                MessageColumns._THREAD_ID,
                ThreadColumns._ID,
                ThreadColumns.TABLE_NAME, ThreadColumns.SNS_ID,
                ThreadColumns.USER_ID);
        Cursor cursor = null;
        int count = 0;
        try {
            Logging.d(TAG, "deleteMessage" + " start");
            cursor = db.rawQuery(DELETE_MESSAGE, selectionArgs);
            count = cursor.getCount();
            Logging.d(TAG, "deleteMessage" + " end");

            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return count;
    }

    /**
     * Deletes the thread_recipient rows of an account's threads. The outer IN over _id selects
     * from the same table, picking the rows whose _thread_id is among the account's thread ids.
     * Arguments are {sns_id, user_id}, and the thread rows must still exist when it runs.
     */
    private int deleteAllRecipient(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final String DELETE_RECIPIENT = String.format(
                " DELETE FROM %2$s "
                + " WHERE %3$s in ( "
                + "      SELECT b.%3$s "
                + "       FROM %4$s b "
                + "          WHERE b.%5$s in ( "
                + "                            SELECT a.%6$s "
                + "                             FROM %1$s a "
                + "                             WHERE a.%7$s = ? "
                + "                              AND a.%8$s = ? "
                + "                              ) )",
                ThreadColumns.TABLE_NAME,
                ThreadRecipientColumns.TABLE_NAME, ThreadRecipientColumns._ID,
                ThreadRecipientColumns.TABLE_NAME,
                ThreadRecipientColumns._THREAD_ID,
                ThreadColumns._ID,
                ThreadColumns.SNS_ID, ThreadColumns.USER_ID);
        Cursor cursor = null;
        int count = 0;
        try {
            Logging.d(TAG, "deleteRecipient" + " start");
            cursor = db.rawQuery(DELETE_RECIPIENT, selectionArgs);
            cursor.getCount();
            count = cursor.getCount();
            Logging.d(TAG, "deleteRecipient" + " end");

            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return count;
    }


    /**
     * Turns message/42 into the where clause _id=42. A caller selection is ANDed in inside
     * parentheses so its own OR terms cannot widen the match: a selection of is_read=1 gives
     * _id=42 and (is_read=1).
     */
    private int deleteMessageID(Uri uri, String selection, String[] selectionArgs) {
        // Segment 0 is message and segment 1 is what the # pattern accepted, so the id spliced
        // into the clause contains only digits.
        String id = uri.getPathSegments().get(1);
        StringBuffer where = new StringBuffer();
        where.append(MessageColumns._ID).append('=').append(id);
        if (!Util.isEmpty(selection)) {
            where.append(" and (").append(selection).append(')');
        }

        return deleteMessage(uri, where.toString(), selectionArgs);
    }

    /**
     * Table delete on message_recipient with the caller's selection, followed by a notification on
     * the request URI.
     */
    private int deleteMessageRecipient(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(MessageRecipientColumns.TABLE_NAME, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Walks three levels by hand: the account's threads, then their messages, then the
     * message_recipient rows of those messages. Arguments are {sns_id, user_id}, and the thread
     * and message rows must still exist when it runs.
     */
    private int deleteAllMessageRecipient(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final String DELETE_MESSAGE_RECIPIENT = String.format(
                " DELETE FROM %2$s "
                + " WHERE %3$s in ( "
                + "      SELECT b.%3$s "
                + "      FROM %4$s b "
                + "      WHERE b.%5$s in ( "
                + "                            SELECT a.%6$s "
                + "                             FROM %1$s a "
                + "                             WHERE a.%7$s in ( "
                + "                                SELECT c.%8$s "
                + "                                FROM %9$s c "
                + "                                WHERE c.%10$s = ? "
                + "                                AND c.%11$s = ? "
                + "\t\t\t\t\t\t   ) "
                + "\t\t\t\t) ) ",
                MessageColumns.TABLE_NAME,
                MessageRecipientColumns.TABLE_NAME, MessageRecipientColumns._ID,
                MessageRecipientColumns.TABLE_NAME,
                MessageRecipientColumns._MESSAGE_ID,
                MessageColumns._ID,
                MessageColumns._THREAD_ID,
                ThreadColumns._ID,
                ThreadColumns.TABLE_NAME,
                ThreadColumns.SNS_ID, ThreadColumns.USER_ID);
        Cursor cursor = null;
        int count = 0;
        try {
            Logging.d(TAG, "deleteAllMessageRecipient" + " start");
            cursor = db.rawQuery(DELETE_MESSAGE_RECIPIENT, selectionArgs);
            count = cursor.getCount();
            Logging.d(TAG, "deleteAllMessageRecipient" + " end");

            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return count;
    }

    /**
     * Throws for URIs the matcher does not know. Returns null for matched special paths such as
     * counts, maxima and list views. Returns a CONTENT_TYPES entry only for the four table roots
     * and their single-row forms.
     */
    @Override
    public String getType(Uri uri) {
        Logging.d(TAG, "getType. uri = " + uri);
        int idx = URI_MATCHER.match(uri);

        if (idx == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        int typeIdx;
        switch (idx) {
            case IDX_URI_THREAD:
                typeIdx = 0;
                break;
            case IDX_URI_THREAD_ID:
                typeIdx = 1;
                break;
            case IDX_URI_MESSAGE:
                typeIdx = 2;
                break;
            case IDX_URI_MESSAGE_ID:
                typeIdx = 3;
                break;
            case IDX_URI_THREAD_RECIPIENT:
                typeIdx = 4;
                break;
            case IDX_URI_THREAD_RECIPIENT_ID:
                typeIdx = 5;
                break;
            case IDX_URI_MESSAGE_RECIPIENT:
                typeIdx = 6;
                break;
            case IDX_URI_MESSAGE_RECIPIENT_ID:
                typeIdx = 7;
                break;
            default:
                typeIdx = -1;
                break;
        }

        // typeIdx is negative only when the default branch ran, so this guard is all that keeps
        // the array read in bounds.
        String contentType = (typeIdx < 0) ? null : CONTENT_TYPES[typeIdx];
        Logging.d(TAG, "contentType = " + contentType);
        return contentType;
    }

    /**
     * Inserts are accepted only on the four table roots. Each helper either returns the new row's
     * URI or throws, so a successful return is never null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logging.d(TAG, "insert. uri = " + uri);

        Uri result = null; // result uri

        switch (URI_MATCHER.match(uri)) {
            case IDX_URI_THREAD:
                result = insertThread(uri, values);
                break;

            case IDX_URI_MESSAGE:
                result = insertMessage(uri, values);
                break;

            case IDX_URI_THREAD_RECIPIENT:
                result = insertRecipient(uri, values);
                break;

            case IDX_URI_MESSAGE_RECIPIENT:
                result = insertMessageRecipient(uri, values);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return result;
    }

    /**
     * Checks the required keys, fills in the optional title, content, published and is_read
     * values, and then inserts. The defaults are written into the caller's ContentValues object,
     * so the caller sees them after the call.
     */
    private Uri insertThread(Uri uri, ContentValues values) {
        // check vital data. require COLUMNS: sns_id, user_id
        if (!values.containsKey(ThreadColumns.SNS_ID)) {
            // containsKey only tests presence. An explicit null value for sns_id or user_id passes
            // here, is then refused by the NOT NULL column, and ends in the SQLException at the
            // end of the method.
            throw new IllegalArgumentException(ThreadColumns.SNS_ID + " should not be null");
        }

        if (!values.containsKey(ThreadColumns.USER_ID)) {
            throw new IllegalArgumentException(ThreadColumns.USER_ID + " should not be null");
        }

        // Make sure that the fields are all set
        if (!values.containsKey(ThreadColumns.TITLE)) {
            // Empty strings rather than nulls are stored for a missing title or content.
            values.put(ThreadColumns.TITLE, "");
        }

        if (!values.containsKey(ThreadColumns.CONTENT)) {
            values.put(ThreadColumns.CONTENT, "");
        }

        // published defaults to the current time in milliseconds, the unit the schema notes for
        // this column.
        Long now = Long.valueOf(System.currentTimeMillis());

        if (!values.containsKey(ThreadColumns.PUBLISHED)) {
            values.put(ThreadColumns.PUBLISHED, now);
        }

        if (!values.containsKey(ThreadColumns.IS_READ)) {
            // A thread inserted without is_read is stored with 0.
            values.put(ThreadColumns.IS_READ, 0);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(ThreadColumns.TABLE_NAME, null, values);

        // SQLiteDatabase.insert returns -1 on failure, so any non-positive id is treated as an
        // error. On success the result is the request URI with the id appended: a .../thread URI
        // and id 15 give .../thread/15.
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            // The smartbox notification carries the sns_id value, which the checks at the top
            // guarantee is present.
            smartboxLog("content://smartbox/sns/insert/" + values.get(ThreadColumns.SNS_ID));
            return ContentUris.withAppendedId(uri, rowId);
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Requires _thread_id and defaults published to the current time. Every other message column
     * is stored only if the caller supplies it.
     */
    private Uri insertMessage(Uri uri, ContentValues values) {
        // check vital data. require COLUMNS: _thread_id
        if (!values.containsKey(MessageColumns._THREAD_ID)) {
            throw new IllegalArgumentException(MessageColumns._THREAD_ID + " should not be null");
        }

        Long now = Long.valueOf(System.currentTimeMillis());

        if (!values.containsKey(MessageColumns.PUBLISHED)) {
            values.put(MessageColumns.PUBLISHED, now);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(MessageColumns.TABLE_NAME, null, values);

        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, rowId);
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only _thread_id is enforced. recipient_id may be absent, which leaves it null in the new
     * row.
     */
    private Uri insertRecipient(Uri uri, ContentValues values) {
        // check vital data. require COLUMNS: _thread_id
        if (!values.containsKey(ThreadRecipientColumns._THREAD_ID)) {
            throw new IllegalArgumentException(ThreadRecipientColumns._THREAD_ID
                    + " should not be null");
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(ThreadRecipientColumns.TABLE_NAME, null, values);

        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, rowId);
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only _message_id is enforced before inserting the message_recipient row; failure again
     * surfaces as SQLException.
     */
    private Uri insertMessageRecipient(Uri uri, ContentValues values) {
        // check vital data. require COLUMNS: _message_id
        if (!values.containsKey(MessageRecipientColumns._MESSAGE_ID)) {
            throw new IllegalArgumentException(MessageRecipientColumns._MESSAGE_ID
                    + " should not be null");
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(MessageRecipientColumns.TABLE_NAME, null, values);

        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, rowId);
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Obtains the shared helper instance. Returning false when it is null tells the platform the
     * provider did not start. The database itself is opened lazily by the getReadableDatabase and
     * getWritableDatabase calls in each request.
     */
    @Override
    public boolean onCreate() {
        Logging.d(TAG, "onCreate. create SnsDatabaseOpenHelper");
        mOpenHelper = SnsDatabaseOpenHelper.getInstance(getContext());
        return (mOpenHelper != null);

    }

    /**
     * Dispatches by match code. Only the four table roots honour projection, selection and
     * sortOrder, and message/# honours projection alone. Every other path builds fixed SQL and
     * reads its parameters from selectionArgs in a per-path order: some ignore selection, and
     * others append it verbatim. thread/# and the recipient single-row paths are not queryable and
     * throw.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Logging.d(TAG, "query. uri = " + uri);

        Cursor cursor = null;
        int index = URI_MATCHER.match(uri);

        switch (index) {
            case IDX_URI_THREAD_COUNT:
                cursor = queryThreadCount(uri, selection, selectionArgs);
                break;

            case IDX_URI_THREAD_MAX_UPDATED:
                cursor = queryThreadMaxUpdated(uri, selection, selectionArgs);
                break;

            case IDX_URI_THREAD_UPDATED_COUNT:
                cursor = queryThreadUpdatedCount(uri, selection, selectionArgs);
                break;

            case IDX_URI_THREAD_MAX_THREADID:
                cursor = executeThreadMax_ThreadIdQuery(selectionArgs);
                break;

            case IDX_URI_THREAD_UNREAD_COUNT:
                cursor = queryThreadUnreadCount(selectionArgs);
                break;

            case IDX_URI_THREAD_ALL_LIST:
                cursor = queryThreadAllList(selection, selectionArgs);
                break;
            case IDX_URI_THREAD_INOUT_LIST:
                cursor = queryThreadInOutList(selection, selectionArgs);
                break;
            case IDX_URI_THREAD_MAX_PUBLISHED:
                Logging.d("Good", "IDX_URI_THREAD_MAX_PUBLISHED" + "---------------");
                cursor = queryThreadMaxPublishedList(selectionArgs);
                break;

            // Both single-row list paths share queryThreadListID, which reads the id from path
            // segment 2.
            case IDX_URI_THREAD_INOUT_LIST_ID:
                cursor = queryThreadListID(uri);
                break;

            case IDX_URI_THREAD_PAGE_LIST_ID:
                cursor = queryThreadListID(uri);
                break;

            case IDX_URI_THREAD_LIST_OLD:
                cursor = queryThreadOld(selectionArgs);
                break;

            case IDX_URI_THREAD_INOUT_LIST_BY_TIME:
                cursor = queryThreadInOutListByTime(selection, selectionArgs);
                break;

            case IDX_URI_THREAD_INOUT_LIST_BY_MESSAGE_ID:
                cursor = queryThreadInOutListByMessageId(selection, selectionArgs);
                break;

            case IDX_URI_THREAD:
                cursor = queryThread(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case IDX_URI_MESSAGE_COUNT:
                cursor = queryMessageCount(uri, selection, selectionArgs);
                break;

            case IDX_URI_MESSAGE_MAX_UPDATED:
                cursor = queryMessageMaxUpdated(uri, selection, selectionArgs);
                break;
            case IDX_URI_COUNT_THREAD:
                cursor = queryMessageCountThread(selectionArgs);
                break;
            case IDX_URI_MESSAGE_MAX_MESSAGE_ID:
                cursor = queryMessageMaxMessageId(selection, selectionArgs);
                break;

            case IDX_URI_COUNT_MESSAGE_UNREAD:
                cursor = queryMessageCountMessageUnRead(selectionArgs);
                break;

            case IDX_URI_MESSAGE_INBOX_OUTBOX_LIST:
                cursor = queryMessageThreadIdList(selectionArgs);
                break;

            case IDX_URI_MESSAGE_ALL_LIST:
                cursor = queryMessageAllList(selectionArgs);
                break;

            case IDX_URI_MESSAGE_ALL_LIST_ID:
                cursor = queryMessageListID(uri);
                break;

            case IDX_URI_MESSAGE_INBOX_OUTBOX_LIST_ID:
                cursor = queryMessageListID(uri);
                break;

            case IDX_URI_MESSAGE:
                cursor = queryMessage(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case IDX_URI_MESSAGE_ID:
                cursor = queryMessageID(uri, projection);
                break;

            case IDX_URI_MESSAGE_AUTHOR_ID:
                cursor = queryMessageAuthorIdList(selectionArgs);
                break;

            case IDX_URI_THREAD_RECIPIENT:
                cursor = queryThreadRecipient(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case IDX_URI_COUNT_RECIPIENT:
                cursor = queryRecipientCount(uri, selection, selectionArgs);
                break;

            case IDX_URI_THREAD_RECIPIENT_THREAD_RECIPIENT_LIST:
                cursor = queryRecipientList(selectionArgs);
                break;

            case IDX_URI_THREAD_PAGE_LIST:
                cursor = queryThreadPageList(selection, selectionArgs);
                break;

            case IDX_URI_MESSAGE_RECIPIENT:
                cursor = queryMessageRecipient(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case IDX_URI_MESSAGE_RECIPIENT_MESSAGE_RECIPIENT_LIST:
                cursor = queryMessageRecipientList(selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Setting the notification URI means observers of this exact request URI are woken by the
        // notifyChange calls in insert, update and delete. The getCount in the log message also
        // makes the cursor run its query before it is returned.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            Logging.d(TAG, cursor.getCount() + " rows are selected");
        } else {
            Logging.d(TAG, "no rows are selected");
        }

        return cursor;
    }

    /**
     * Builder query over message_recipient that applies the caller's projection, selection and
     * sort, and defaults to newest _id first.
     */
    private Cursor queryMessageRecipient(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(MessageRecipientColumns.TABLE_NAME);
        qb.setProjectionMap(MESSAGE_RECIPIENT_PROJECTION_MAP);
        String orderBy;
        if (TextUtils.isEmpty(sortOrder))
        {
            orderBy = "_id DESC";
        }
        else
        {
            orderBy = sortOrder;
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        if (c != null)
        {
            c.setNotificationUri(
                getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Returns the message or messages in one thread whose numeric message_id suffix is largest,
     * joined with the thread title and the author's avatar row when one exists. selectionArgs, in
     * order: substr start twice, then sns_id, user_id, thread_id and thread_type for the subquery,
     * and the same four again for the outer filter, ten values in all. The selection string is not
     * read.
     */
    private Cursor queryMessageMaxMessageId(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        StringBuffer buffer = new StringBuffer();
        buffer
                .append("SELECT DISTINCT b."+ MessageColumns._ID)
                .append("              , b."+ MessageColumns._THREAD_ID)
                .append("              , b."+MessageColumns.MESSAGE_ID)
                .append("              , b."+MessageColumns.AUTHOR_ID)
                .append("              , b."+MessageColumns.CONTENT)
                .append("              , b."+MessageColumns.IS_READ)
                .append("              , b."+MessageColumns.PUBLISHED)
                .append("              , a."+ThreadColumns.TITLE)
                .append("              , c.display_name")
                .append("              , c.avatar_url")
                .append("              , c.display_name")
                .append("              , c.avatar_file")
                .append("              , a."+ThreadColumns.SNS_ID)
                .append("              , a."+ThreadColumns.USER_ID)
                .append("              , a."+ThreadColumns.THREAD_ID+" ")
                .append("FROM   "+ThreadColumns.TABLE_NAME+" a                                                                                            ")
                .append("  inner join  "+MessageColumns.TABLE_NAME+" b                                                                                    ")
                .append("    on a._id = b."+MessageColumns._THREAD_ID+"                                                                                ")
                .append("  LEFT OUTER JOIN profile_avatar c                                                                         ")
                .append("    ON b."+MessageColumns.AUTHOR_ID+" = c.owner_id                                                                            ")
                .append("WHERE (cast(substr(b."+MessageColumns.MESSAGE_ID+", ?) as integer)) = (                                                       ")
                .append("                                                  SELECT max(cast(substr(b."+MessageColumns.MESSAGE_ID+", ?) as integer))     ")
                .append("                                                  FROM   "+ThreadColumns.TABLE_NAME+" a                                          ")
                .append("                                                    inner join  "+MessageColumns.TABLE_NAME+" b                                  ")
                .append("                                                      on a._id = b."+MessageColumns._THREAD_ID+"                              ")
                .append("                                                  WHERE  a."+ThreadColumns.SNS_ID+" = ?                                      ")
                .append("                                                  AND a."+ThreadColumns.USER_ID+" = ?                                        ")
                .append("                                                  AND a."+ThreadColumns.THREAD_ID+" = ?                                      ")
                .append("                                                  AND a."+ThreadColumns.TREAD_TYPE+" = ?                                    ")
                .append("                                                 )                                                         ")
                .append("AND a."+ThreadColumns.SNS_ID+" = ?                                                                                           ")
                .append("AND a."+ThreadColumns.USER_ID+" = ?                                                                                          ")
                .append("AND a."+ThreadColumns.THREAD_ID+" = ?                                                                                        ")
                .append("AND a."+ThreadColumns.TREAD_TYPE+" = ?                                                                                      ");

        // If several messages tie on the largest suffix, or one author has several profile_avatar
        // rows, more than one row comes back; DISTINCT only removes rows that are identical in
        // every column.
        Cursor cursor = db.rawQuery(buffer.toString(), selectionArgs);

        return cursor;
    }

    /**
     * Read counterpart of deleteThreadOld, with the same {sns_id, user_id, N} arguments and
     * oldest-first ordering. A caller can therefore see exactly the threads that delete would
     * remove, each with its author's display name and avatar columns, which are null when no
     * avatar row matches.
     */
    private Cursor queryThreadOld(String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Logging.d(TAG, "::queryThreadOld" + " start");

        final String OLD_LIST = String.format(
                  "  SELECT a.%1$s"
                + "\t\t\t\t\t\t\t\t         , a.%2$s "
                + "                                 , a.%3$s "
                + "                                , a.%4$s "
                + "                              , a.%5$s "
                + "                            , a.%6$s "
                + "                              , a.%7$s "
                + "                                  , a.%8$s "
                + "                                , a.%9$s "
                + "                              , a.%10$s "
                + "                                , a.%11$s "
                + "                            , a.%12$s "
                + "                            , b.display_name "
                + "                            , b.avatar_file "
                + "                            , b.avatar_url "
                + "                       FROM   %13$s a "
                + "                             LEFT OUTER JOIN profile_avatar b "
                + "            			    ON  a.%6$s = b.owner_id "
                + "                    		AND  a.%2$s = b.sns_id "
                + "                		AND  a.%3$s = b.user_id "
                + " \t             WHERE a.%2$s = ? "
                + "                 AND  a.%3$s = ? "
                + "                ORDER BY a.%9$s "
                + "                  LIMIT ? ", ThreadColumns._ID, ThreadColumns.SNS_ID,
                ThreadColumns.USER_ID, ThreadColumns.THREAD_ID,
                ThreadColumns.TREAD_TYPE, ThreadColumns.AUTHOR_ID,
                ThreadColumns.TITLE, ThreadColumns.CONTENT,
                ThreadColumns.PUBLISHED,
                ThreadColumns.IS_READ, ThreadColumns.MESSAGE_CNT,
                ThreadColumns.IS_FRIEND, ThreadColumns.TABLE_NAME);

        Cursor cursor = db.rawQuery(OLD_LIST, selectionArgs);
        Logging.d(TAG, "::queryThreadOld" + " end");

        return cursor;
    }

    /**
     * Lists the author_id of every message in the one thread identified by {sns_id, user_id,
     * thread_id, thread_type}. There is one row per message, so an author appears once for each
     * message written.
     */
    private Cursor queryMessageAuthorIdList(String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Logging.d(TAG, "queryMessageAuthorIdList" + " start");

        final String AUTHOR_ID_LIST = String.format(
                "SELECT b.%1$s "
                        + " FROM   %2$s a "
                        + " \tinner join  %3$s b "
                        + " \t\ton a.%4$s = b.%5$s "
                        + " WHERE  a.%6$s = ? "
                        + " AND a.%7$s = ? "
                        + " AND a.%8$s = ? "
                        + " AND a.%9$s = ? ",
                        MessageColumns.AUTHOR_ID,
                        ThreadColumns.TABLE_NAME,
                        MessageColumns.TABLE_NAME,
                        ThreadColumns._ID,
                        MessageColumns._THREAD_ID,
                        ThreadColumns.SNS_ID,
                        ThreadColumns.USER_ID,
                        ThreadColumns.THREAD_ID,
                        ThreadColumns.TREAD_TYPE);

        Cursor cursor = db.rawQuery(AUTHOR_ID_LIST, selectionArgs);
        Logging.d(TAG, "queryMessageAuthorIdList" + " end");

        return cursor;
    }

    /**
     * Builder query over the message table with the caller's projection, selection and sort,
     * defaulting to newest _id first.
     */
    private Cursor queryMessage(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(MessageColumns.TABLE_NAME);
        qb.setProjectionMap(MESSAGE_PROJECTION_MAP);
        String orderBy;
        if (TextUtils.isEmpty(sortOrder))
        {
            orderBy = "_id DESC";
        }
        else
        {
            orderBy = sortOrder;
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        if (c != null)
        {
            // Tell the cursor what uri to watch, so it knows when its source data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Honours the caller's projection but drops selection and sort. The single-row filter comes
     * from the path digits through appendWhere, and the fixed _id DESC order is irrelevant for one
     * row.
     */
    private Cursor queryMessageID(Uri uri, String[] projection) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(MessageColumns.TABLE_NAME);
        qb.setProjectionMap(MESSAGE_PROJECTION_MAP);
        // The digits accepted by message/# are spliced in as a literal, and the builder ANDs this
        // term with any other where clause.
        qb.appendWhere(MessageColumns._ID + " = " + uri.getPathSegments().get(1));

        return executeQuery(qb, uri, projection, null, null, "_id DESC", null);
    }

    /**
     * Returns one thread row by its local _id, together with the author's avatar columns. For
     * thread/thread_pageList/8 the segments are thread, thread_pageList and 8, so index 2 holds
     * the id, which is bound as the only argument.
     */
    private Cursor queryThreadListID(Uri uri) {
        String where_id = uri.getPathSegments().get(2);
        String[] selectionArgs = {
                where_id,
        };

        Cursor cursor = null;

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        StringBuffer buffer = new StringBuffer();
        buffer
                 .append("SELECT a."+ThreadColumns._ID+"\t\t\t\t\t\t\t\t  ")
                 .append("       , a."+ThreadColumns.SNS_ID+"                          ")
                 .append("       , a."+ThreadColumns.USER_ID+"                         ")
                 .append("       , a."+ThreadColumns.THREAD_ID+"                       ")
                 .append("       , a."+ThreadColumns.TREAD_TYPE+"                     ")
                 .append("       , a."+ThreadColumns.AUTHOR_ID+"                       ")
                 .append("       , a."+ThreadColumns.TITLE+"                           ")
                 .append("       , a."+ThreadColumns.CONTENT+"                         ")
                 .append("       , a."+ThreadColumns.PUBLISHED+"                       ")
                 .append("       , a."+ThreadColumns.IS_READ+"                         ")
                 .append("       , a."+ThreadColumns.MESSAGE_CNT+"                     ")
                 .append("       , a."+ThreadColumns.IS_FRIEND+"                       ")
                 .append("       , b.display_name                    ")
                 .append("       , b.avatar_file                     ")
                 .append("       , b.avatar_url                      ")
                 .append("FROM   "+ThreadColumns.TABLE_NAME+" a                            ")
                 .append("LEFT OUTER JOIN profile_avatar b           ")
                 .append("ON  a."+ThreadColumns.AUTHOR_ID+" = b.owner_id               ")
                 .append("  AND  a."+ThreadColumns.SNS_ID+" = b.sns_id                 ")
                 .append("  AND  a."+ThreadColumns.USER_ID+" = b.user_id \t            ")
                 .append("WHERE  a."+ThreadColumns._ID+" = ?              \t\t    ")
        ;
        cursor = db.rawQuery(buffer.toString(), selectionArgs);
        return cursor;
    }

    /**
     * Returns one message by its local _id, with its thread's title, sns_id, user_id and thread_id
     * and the author's avatar columns. Here the avatar join matches owner_id only, unlike the
     * account-scoped list queries. For message/message_AllList/7 the id is segment 2.
     */
    private Cursor queryMessageListID(Uri uri) {
        String where_id = uri.getPathSegments().get(2);
        String[] selectionArgs = {
                where_id,
        };

        Cursor cursor = null;

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final String THREAD_LIST = String.format(
                "SELECT b.%1$s, b.%2$s, b.%3$s, b.%4$s, "
                + "b.%5$s, b.%6$s, b.%7$s, a.%8$s, "
                + "c.%9$s, c.%10$s, c.%11$s, c.%12$s, "
                + "a.%13$s, a.%14$s, a.%15$s "
                + " FROM   %16$s a "
                + "   \tinner join  %17$s b "
                + "   \t\ton a.%18$s = b.%19$s "
                + "   \tLEFT OUTER JOIN %20$s c "
                + "    \t\tON b.%21$s = c.%22$s "
                + "   WHERE  b.%23$s = ? ",
                MessageColumns._ID, MessageColumns._THREAD_ID,
                MessageColumns.MESSAGE_ID, MessageColumns.AUTHOR_ID,
                MessageColumns.CONTENT, MessageColumns.IS_READ,
                MessageColumns.PUBLISHED, ThreadColumns.TITLE,
                "display_name",
                "avatar_url",
                "display_name",
                "avatar_file", ThreadColumns.SNS_ID,
                ThreadColumns.USER_ID,
                ThreadColumns.THREAD_ID, ThreadColumns.TABLE_NAME,
                MessageColumns.TABLE_NAME, ThreadColumns._ID,
                MessageColumns._THREAD_ID, "profile_avatar",
                MessageColumns.AUTHOR_ID,
                "owner_id",
                MessageColumns._ID);

        cursor = db.rawQuery(THREAD_LIST, selectionArgs);

        return cursor;
    }

    /**
     * Runs a prepared builder with an optional row limit and sets the notification URI on the
     * result. In this class only queryMessageID calls it, passing no selection and no limit.
     */
    private Cursor executeQuery(SQLiteQueryBuilder qb, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, String limit) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder,
                limit);

        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Builder query over the thread table, newest published first unless the caller supplies a
     * sort. The projection map restricts it to the thread table's own columns.
     */
    private Cursor queryThread(Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(ThreadColumns.TABLE_NAME);
        qb.setProjectionMap(THREAD_PROJECTION_MAP);

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // Thread lists default to recency by publish time, while the other builder queries
            // default to descending _id.
            orderBy = ThreadColumns.PUBLISHED + " DESC";
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        if (c != null)

        {
            c.setNotificationUri(
                    getContext().getContentResolver(), uri);
        }

        return c;
    }

    /**
     * Builder query over thread_recipient, defaulting to newest _id first; the caller's selection
     * decides which threads' recipients come back.
     */
    private Cursor queryThreadRecipient(Uri uri, String[] projection, String selection,
                                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(ThreadRecipientColumns.TABLE_NAME);
        qb.setProjectionMap(THREAD_RECIPIENT_PROJECTION_MAP);

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = ThreadRecipientColumns._ID + " DESC";
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        if (c != null) {
            c.setNotificationUri(
                    getContext().getContentResolver(), uri);
        }

        return c;
    }

    /**
     * Returns a one-row, one-column cursor holding count(*). The caller's selection is appended
     * after where as is, and its ? marks bind to selectionArgs. When Util.isEmpty reports the
     * selection empty, the whole table is counted.
     */
    private Cursor queryThreadCount(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String select = "select count(*) from " + ThreadColumns.TABLE_NAME;
        if (!Util.isEmpty(selection)) {
            select = select + " where " + selection;
        }

        return db.rawQuery(select, selectionArgs);

    }

    /**
     * Same shape as queryThreadCount, applied to the message table; the count column is unnamed,
     * so callers read it by index 0.
     */
    private Cursor queryMessageCount(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String select = "select count(*) from " + MessageColumns.TABLE_NAME;
        if (!Util.isEmpty(selection)) {
            select = select + " where " + selection;
        }

        return db.rawQuery(select, selectionArgs);

    }

    /**
     * Same shape again, counting thread_recipient rows that match the optional raw selection.
     */
    private Cursor queryRecipientCount(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String select = "select count(*) from " + ThreadRecipientColumns.TABLE_NAME;
        if (!Util.isEmpty(selection)) {
            select = select + " where " + selection;
        }

        return db.rawQuery(select, selectionArgs);

    }

    /**
     * Counts the messages in the one thread selected by {sns_id, user_id, thread_id, thread_type},
     * using an implicit inner join on thread._id = message._thread_id.
     */
    private Cursor queryMessageCountThread(String[] selectionArgs) {

        Cursor cursor = null;

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final String THREAD_COUNT_LIST = String.format(
                "SELECT count(*) FROM   %1$s a, %2$s b WHERE  a._id = b.%3$s "
                        + "  AND  a.%4$s = ? "
                        + "  AND  a.%5$s = ? "
                        + "  AND  a.%6$s = ? "
                        + "  AND  a.%7$s = ? ",
                ThreadColumns.TABLE_NAME, MessageColumns.TABLE_NAME,
                MessageColumns._THREAD_ID,
                ThreadColumns.SNS_ID, ThreadColumns.USER_ID,
                ThreadColumns.THREAD_ID, ThreadColumns.TREAD_TYPE);

        cursor = db.rawQuery(THREAD_COUNT_LIST, selectionArgs);

        return cursor;
    }

    /**
     * Counts messages whose is_read equals 1 in every thread whose thread_id equals the single
     * argument. No account filter is applied, so threads from different accounts that share that
     * thread_id are all counted.
     */
    private Cursor queryMessageCountMessageUnRead(String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Logging.d(TAG, "queryMessageCountMessageUnRead" + " start");

        final String THREAD_UNREAD_COUNT_LIST = String.format(
                "SELECT count(*)   FROM   %1$s a         ,%2$s b   WHERE  a.%3$s = b.%4$s  AND  b.%5$s = ?    AND  a.%6$s = 1 ",
                MessageColumns.TABLE_NAME,
                ThreadColumns.TABLE_NAME,
                MessageColumns._THREAD_ID,
                ThreadColumns._ID,
                ThreadColumns.THREAD_ID,
                MessageColumns.IS_READ);

        Cursor cursor = db.rawQuery(THREAD_UNREAD_COUNT_LIST, selectionArgs);
        Logging.d(TAG, "queryMessageCountMessageUnRead" + " end");

        return cursor;
    }

    /**
     * Lists every message of one thread selected by {sns_id, user_id, thread_id}. Each row carries
     * its thread title and the author's avatar columns, matched on owner_id, sns_id and user_id,
     * and they are null when no avatar row exists. There is no ORDER BY, so row order is whatever
     * SQLite produces.
     */
    private Cursor queryMessageAllList(String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Logging.d("Good", "queryMessageAllList" + " start");

        final String THREAD_ALL_LIST = String.format(
                    "SELECT b.%1$s, b.%2$s, b.%3$s, b.%4$s, "
                      + "b.%5$s, b.%6$s, b.%7$s, a.%8$s, "
                      + "c.%9$s, c.%10$s, c.%11$s, c.%12$s, "
                      + "a.%13$s, a.%14$s, a.%15$s "
                    + " FROM   %16$s a "
                    + "   \tinner join  %17$s b "
                    + "   \t\ton a.%18$s = b.%19$s "
                    + "   \tLEFT OUTER JOIN %20$s c "
                    + "    \t\tON b.%21$s = c.%22$s "
                    + "   \t\tAND c.%23$s = a.%24$s "
                    + "   \t\tAND c.%25$s = a.%26$s "
                    + "   WHERE  a.%27$s = ? "
                    + "   AND a.%28$s = ? "
                    + "   AND a.%29$s = ? ",
                    MessageColumns._ID, MessageColumns._THREAD_ID,
                    MessageColumns.MESSAGE_ID, MessageColumns.AUTHOR_ID,
                    MessageColumns.CONTENT, MessageColumns.IS_READ,
                    MessageColumns.PUBLISHED, ThreadColumns.TITLE,
                    "display_name",
                    "avatar_url",
                    "display_name",
                    "avatar_file", ThreadColumns.SNS_ID,
                    ThreadColumns.USER_ID,
                    ThreadColumns.THREAD_ID, ThreadColumns.TABLE_NAME,
                    MessageColumns.TABLE_NAME, ThreadColumns._ID,
                    MessageColumns._THREAD_ID, "profile_avatar",
                    MessageColumns.AUTHOR_ID,
                    "owner_id", "sns_id",
                    ThreadColumns.SNS_ID,
                    "user_id", ThreadColumns.USER_ID,
                    ThreadColumns.SNS_ID,
                    ThreadColumns.USER_ID,
                    ThreadColumns.THREAD_ID);

        Cursor cursor = db.rawQuery(THREAD_ALL_LIST, selectionArgs);
        Logging.d(TAG, "queryMessageAllList" + " end");

        return cursor;
    }

    /**
     * Same join and columns as queryMessageAllList, but also filtered by thread_type and ordered
     * by the numeric message_id suffix, newest first. Arguments: sns_id, user_id, thread_id,
     * thread_type, then the substr start for ORDER BY. With start 2, ids x10 and x9 order as 10
     * then 9, where descending text order would put x9 first.
     */
    private Cursor queryMessageThreadIdList(String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Logging.d("Good", "queryMessageThreadIdList" + " start");

        final String THREAD_LIST = String.format(
                        "SELECT b.%1$s, b.%2$s, b.%3$s, b.%4$s, "
                      + "b.%5$s, b.%6$s, b.%7$s, a.%8$s, "
                      + "c.%9$s, c.%10$s, c.%11$s, c.%12$s, "
                      + "a.%13$s, a.%14$s, a.%15$s "
                    + " FROM   %16$s a "
                    + "   \tinner join  %17$s b "
                    + "   \t\ton a.%18$s = b.%19$s "
                    + "   \tLEFT OUTER JOIN %20$s c "
                    + "    \t\tON b.%21$s = c.%22$s "
                    + "   \t\tAND c.%23$s = a.%24$s "
                    + "   \t\tAND c.%25$s = a.%26$s "
                    + "   WHERE  a.%27$s = ? "
                    + "   AND a.%28$s = ? "
                    + "   AND a.%29$s = ? "
                    + "   AND a.%30$s = ? "
                    + "   ORDER BY cast(substr(%31$s, ?) as integer) desc",
                MessageColumns._ID, MessageColumns._THREAD_ID,
                MessageColumns.MESSAGE_ID, MessageColumns.AUTHOR_ID,
                MessageColumns.CONTENT, MessageColumns.IS_READ,
                MessageColumns.PUBLISHED, ThreadColumns.TITLE,
                "display_name",
                "avatar_url",
                "display_name",
                "avatar_file", ThreadColumns.SNS_ID,
                ThreadColumns.USER_ID,
                ThreadColumns.THREAD_ID, ThreadColumns.TABLE_NAME,
                MessageColumns.TABLE_NAME, ThreadColumns._ID,
                MessageColumns._THREAD_ID, "profile_avatar",
                MessageColumns.AUTHOR_ID,
                "owner_id", "sns_id",
                ThreadColumns.SNS_ID,
                "user_id", ThreadColumns.USER_ID,
                ThreadColumns.SNS_ID,
                ThreadColumns.USER_ID,
                ThreadColumns.THREAD_ID,
                ThreadColumns.TREAD_TYPE, MessageColumns.MESSAGE_ID);

        Cursor cursor = db.rawQuery(THREAD_LIST, selectionArgs);
        Logging.d(TAG, "queryMessageThreadIdList" + " end");
        Logging.d(TAG, "cursor" + cursor);

        return cursor;
    }

    /**
     * Returns max(published) over the thread table. The selection is wrapped in parentheses here,
     * so an OR inside it stays self-contained. When no row matches, the cursor still has one row,
     * holding null.
     */
    private Cursor queryThreadMaxUpdated(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String select = "select max(published) from " + ThreadColumns.TABLE_NAME;
        if (!Util.isEmpty(selection)) {
            select = select + " where (" + selection + ")";
        }

        return db.rawQuery(select, selectionArgs);
    }

    /**
     * Same as the thread form, but the selection is appended without parentheses, so any OR terms
     * it contains apply to the whole where clause.
     */
    private Cursor queryMessageMaxUpdated(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String select = "select max(published) from " + MessageColumns.TABLE_NAME;
        if (!Util.isEmpty(selection)) {
            select = select + " where " + selection;
        }

        return db.rawQuery(select, selectionArgs);
    }

    /**
     * Reached through thread/updated_count, yet it builds exactly the same count statement as
     * queryThreadCount; only the caller's selection decides what is counted.
     */
    private Cursor queryThreadUpdatedCount(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String select = "select count(*) from " + ThreadColumns.TABLE_NAME;
        if (!Util.isEmpty(selection)) {
            select = select + " where " + selection;
        }

        return db.rawQuery(select, selectionArgs);
    }

    /**
     * Proposes the next thread_id for an account and type {sns_id, user_id, thread_type}.
     * thread_id is stored as TEXT, so it is cast before max: stored values 3 and 10 give 10 + 1 =
     * 11, whereas a text max would pick 3. With no matching rows, max is null and so is the
     * result.
     */
    private Cursor executeThreadMax_ThreadIdQuery(String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final String THREAD_MAX_THREADID_LIST = String.format(
                "SELECT max(cast(%1$s as integer))+1 FROM   %2$s "
                        + " WHERE  %3$s = ? "
                        + "   AND  %4$s = ? "
                        + "   AND  %5$s = ? ",
                        ThreadColumns.THREAD_ID,
                        ThreadColumns.TABLE_NAME,
                        ThreadColumns.SNS_ID,
                        ThreadColumns.USER_ID,
                        ThreadColumns.TREAD_TYPE);

        Cursor cursor = db.rawQuery(THREAD_MAX_THREADID_LIST, selectionArgs);
        return cursor;
    }

    /**
     * Counts the threads of one account and type {sns_id, user_id, thread_type} whose is_read
     * equals 1.
     */
    private Cursor queryThreadUnreadCount(String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final String THREAD_UNREAD_COUNT_LIST = String.format(
                "SELECT count(*) FROM   %1$s WHERE  %2$s = ? AND %3$s = ? AND %4$s = ?"
                + "AND %5$s = 1",
                ThreadColumns.TABLE_NAME,
                ThreadColumns.SNS_ID,
                ThreadColumns.USER_ID,
                ThreadColumns.TREAD_TYPE,
                ThreadColumns.IS_READ);

        Cursor cursor = db.rawQuery(THREAD_UNREAD_COUNT_LIST, selectionArgs);
        return cursor;
    }

    /**
     * All threads of one account {sns_id, user_id}, with the author's avatar columns. selection is
     * appended right after the last WHERE term with no keyword added, so it must start with its
     * own AND, ORDER BY or similar, and any ? it contains take arguments after the first two.
     */
    private Cursor queryThreadAllList(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        StringBuffer buffer = new StringBuffer();
        buffer
                 .append("SELECT a."+ThreadColumns._ID+"\t\t\t\t\t\t\t\t  ")
                 .append("       , a."+ThreadColumns.SNS_ID+"                          ")
                 .append("       , a."+ThreadColumns.USER_ID+"                         ")
                 .append("       , a."+ThreadColumns.THREAD_ID+"                       ")
                 .append("       , a."+ThreadColumns.TREAD_TYPE+"                     ")
                 .append("       , a."+ThreadColumns.AUTHOR_ID+"                       ")
                 .append("       , a."+ThreadColumns.TITLE+"                           ")
                 .append("       , a."+ThreadColumns.CONTENT+"                         ")
                 .append("       , a."+ThreadColumns.PUBLISHED+"                       ")
                 .append("       , a."+ThreadColumns.IS_READ+"                         ")
                 .append("       , a."+ThreadColumns.MESSAGE_CNT+"                     ")
                 .append("       , a."+ThreadColumns.IS_FRIEND+"                       ")
                 .append("       , b.display_name                    ")
                 .append("       , b.avatar_file                     ")
                 .append("       , b.avatar_url                      ")
                 .append("FROM   "+ThreadColumns.TABLE_NAME+" a                            ")
                 .append("LEFT OUTER JOIN profile_avatar b           ")
                 .append("ON  a."+ThreadColumns.AUTHOR_ID+" = b.owner_id               ")
                 .append("  AND  a."+ThreadColumns.SNS_ID+" = b.sns_id                 ")
                 .append("  AND  a."+ThreadColumns.USER_ID+" = b.user_id \t            ")
                 .append("WHERE  a."+ThreadColumns.SNS_ID+" = ?              \t\t    ")
                 .append("AND  a."+ThreadColumns.USER_ID+" = ?       \t\t\t\t    ")
                 .append(selection != null ? selection : "")
        ;
        Cursor cursor = db.rawQuery(buffer.toString(), selectionArgs);

        return cursor;

    }

    /**
     * Returns page P of size S of an account's threads in ascending published order: it excludes
     * the first (P - 1) * S and takes the next S. Arguments: sns_id, user_id, sns_id, user_id, P,
     * S, S. For P = 3 and S = 10 the subquery removes the 20 oldest and the outer query returns
     * rows 21 to 30. For P = 1 the inner limit is 0, so nothing is excluded. selection is appended
     * after the final LIMIT.
     */
    private Cursor queryThreadPageList(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        StringBuffer buffer = new StringBuffer();
        buffer
                 .append("SELECT a."+ThreadColumns._ID+"\t\t\t\t\t\t\t\t  ")
                 .append("       , a."+ThreadColumns.SNS_ID+"                          ")
                 .append("       , a."+ThreadColumns.USER_ID+"                         ")
                 .append("       , a."+ThreadColumns.THREAD_ID+"                       ")
                 .append("       , a."+ThreadColumns.TREAD_TYPE+"                     ")
                 .append("       , a."+ThreadColumns.AUTHOR_ID+"                       ")
                 .append("       , a."+ThreadColumns.TITLE+"                           ")
                 .append("       , a."+ThreadColumns.CONTENT+"                         ")
                 .append("       , a."+ThreadColumns.PUBLISHED+"                       ")
                 .append("       , a."+ThreadColumns.IS_READ+"                         ")
                 .append("       , a."+ThreadColumns.MESSAGE_CNT+"                     ")
                 .append("       , a."+ThreadColumns.IS_FRIEND+"                       ")
                 .append("       , b.display_name                    ")
                 .append("       , b.avatar_file                     ")
                 .append("       , b.avatar_url                      ")
                 .append("FROM   "+ThreadColumns.TABLE_NAME+" a                            ")
                 .append("LEFT OUTER JOIN profile_avatar b           ")
                 .append("ON  a."+ThreadColumns.AUTHOR_ID+" = b.owner_id               ")
                 .append("  AND  a."+ThreadColumns.SNS_ID+" = b.sns_id                 ")
                 .append("  AND  a."+ThreadColumns.USER_ID+" = b.user_id \t            ")
                 .append("WHERE  a."+ThreadColumns.SNS_ID+" = ?              \t\t    ")
                 .append("AND  a."+ThreadColumns.USER_ID+" = ?       \t\t\t\t    ")
                 .append("AND a."+ThreadColumns._ID+" NOT IN(                          ")
                 .append("                 SELECT z."+ThreadColumns._ID+"              ")
                 .append("                 FROM "+ThreadColumns.TABLE_NAME+" z             ")
                 .append("                 WHERE z."+ThreadColumns.SNS_ID+" = ?        ")
                 .append("                 AND z."+ThreadColumns.USER_ID+" = ?         ")
                 .append("                 ORDER BY z."+ThreadColumns.PUBLISHED+" LIMIT (? - 1) * ? ")
                 .append("    )                                      ")
                 .append("ORDER BY a."+ThreadColumns.PUBLISHED+" LIMIT ?                     ")
                 .append(selection != null ? selection : "")
        ;
        Cursor cursor = db.rawQuery(buffer.toString(), selectionArgs);

        return cursor;
    }

    /**
     * Newest-first version of the page query, also restricted by thread_type. Arguments: sns_id,
     * user_id, thread_type, the same three again for the subquery, then P, S, S. For P = 2 and S =
     * 15, the 15 newest threads are skipped and the next 15 returned. DISTINCT drops rows that
     * come out identical in every column.
     */
    private Cursor queryThreadInOutList(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        StringBuffer buffer = new StringBuffer();
        buffer
                 .append("SELECT DISTINCT a."+ThreadColumns._ID+"\t\t\t\t\t\t\t\t  ")
                 .append("       , a."+ThreadColumns.SNS_ID+"                          ")
                 .append("       , a."+ThreadColumns.USER_ID+"                         ")
                 .append("       , a."+ThreadColumns.THREAD_ID+"                       ")
                 .append("       , a."+ThreadColumns.TREAD_TYPE+"                     ")
                 .append("       , a."+ThreadColumns.AUTHOR_ID+"                       ")
                 .append("       , a."+ThreadColumns.TITLE+"                           ")
                 .append("       , a."+ThreadColumns.CONTENT+"                         ")
                 .append("       , a."+ThreadColumns.PUBLISHED+"                       ")
                 .append("       , a."+ThreadColumns.IS_READ+"                         ")
                 .append("       , a."+ThreadColumns.MESSAGE_CNT+"                     ")
                 .append("       , a."+ThreadColumns.IS_FRIEND+"                       ")
                 .append("       , b.display_name                    ")
                 .append("       , b.avatar_file                     ")
                 .append("       , b.avatar_url                      ")
                 .append("FROM   "+ThreadColumns.TABLE_NAME+" a                            ")
                 .append("LEFT OUTER JOIN profile_avatar b           ")
                 .append("ON  a."+ThreadColumns.AUTHOR_ID+" = b.owner_id               ")
                 .append("  AND  a."+ThreadColumns.SNS_ID+" = b.sns_id                 ")
                 .append("  AND  a."+ThreadColumns.USER_ID+" = b.user_id \t            ")
                 .append("WHERE  a."+ThreadColumns.SNS_ID+" = ?              \t\t    ")
                 .append("AND  a."+ThreadColumns.USER_ID+" = ?       \t\t\t\t    ")
                 .append("AND  a."+ThreadColumns.TREAD_TYPE+" = ?       \t\t\t\t")
                 .append("AND a."+ThreadColumns._ID+" NOT IN(                          ")
                 .append("                 SELECT z."+ThreadColumns._ID+"              ")
                 .append("                 FROM "+ThreadColumns.TABLE_NAME+" z             ")
                 .append("                 WHERE z."+ThreadColumns.SNS_ID+" = ?        ")
                 .append("                 AND z."+ThreadColumns.USER_ID+" = ?         ")
                 .append("                 AND z."+ThreadColumns.TREAD_TYPE+" = ?\t\t")
                 .append("                 ORDER BY z."+ThreadColumns.PUBLISHED+" desc LIMIT (? - 1) * ? ")
                 .append("    )                                      ")
                 .append("ORDER BY a."+ThreadColumns.PUBLISHED+" desc LIMIT ?                     ")
                 .append(selection != null ? selection : "")
        ;
        Cursor cursor = db.rawQuery(buffer.toString(), selectionArgs);

        return cursor;
    }

    /**
     * Recipients of one thread selected by {sns_id, user_id, thread _id}, with each recipient's
     * profile_avatar display_name exposed as recipient_name. A recipient with no avatar row still
     * appears, with a null name. The avatar join matches owner_id only, not sns_id or user_id.
     */
    private Cursor queryRecipientList(String[] selectionArgs) {
        Logging.d("Good", "queryRecipientList" + " start");

        Cursor cursor = null;

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        final String THREAD_RECIPIENT_LIST = String.format(
                "SELECT b.%1$s \t\t, b.%2$s \t\t, b.%3$s      , c.%4$s as %5$s FROM   %6$s a    "
                    + " ,%7$s b    	"
                    + "       \t          "
                    + " LEFT OUTER JOIN %14$s c             ON b.%3$s = c.%8$s         "
                    + "  WHERE a.%9$s = b.%10$s    	            "
                    + " AND  a.%11$s = ?                  \t\t  "
                    + " AND  a.%12$s = ?                         "
                    + " AND  a.%13$s = ?                         \t  ",
            ThreadRecipientColumns._ID, ThreadRecipientColumns._THREAD_ID,
            ThreadRecipientColumns.RECIPIENT_ID, "display_name",
            ThreadColumns.RECIPIENT_NAME, ThreadColumns.TABLE_NAME,
            ThreadRecipientColumns.TABLE_NAME,
            "owner_id", ThreadColumns._ID,
            ThreadRecipientColumns._THREAD_ID, ThreadColumns.SNS_ID,
            ThreadColumns.USER_ID,
            ThreadColumns._ID,
            "profile_avatar");

        cursor = db.rawQuery(THREAD_RECIPIENT_LIST, selectionArgs);
        return cursor;
    }

    /**
     * Recipients of one message, with display names. The first argument filters profile_avatar by
     * user_id inside the derived table before the outer join, which limits the name lookup to one
     * account's avatars; the second is the local message _id. selection is appended after that
     * last term and must start with its own connective.
     */
    private Cursor queryMessageRecipientList(String selection, String[] selectionArgs) {
        Logging.d("Good", "queryMessageRecipientList" + " start");

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        StringBuffer buffer = new StringBuffer();
        buffer.append("select b."+MessageRecipientColumns._ID+"                            ")
              .append("    , b."+MessageRecipientColumns._MESSAGE_ID+"                       ")
              .append("    , b."+MessageRecipientColumns.RECIPIENT_ID+"                      ")
              .append("     , c.display_name as "+MessageRecipientColumns.RECIPIENT_NAME+"   ")
              .append("from "+ThreadColumns.TABLE_NAME+" d                             ")
              .append("inner join "+MessageColumns.TABLE_NAME+" a                      ")
              .append("on d."+ThreadColumns._ID+" = a."+MessageColumns._THREAD_ID+"                   ")
              .append("inner join "+MessageRecipientColumns.TABLE_NAME+" b            ")
              .append("on a."+MessageColumns._ID+" = b."+MessageRecipientColumns._MESSAGE_ID+"                  ")
              .append("left outer join                           ")
              .append("                (                         ")
              .append("                  select *                ")
              .append("                  from profile_avatar     ")
              .append("                  where user_id = ?       ")
              .append("                ) c                       ")
              .append("on b."+MessageRecipientColumns.RECIPIENT_ID+" = c.owner_id            ")

              .append("where b."+MessageRecipientColumns._MESSAGE_ID+" = ?               ")
              .append(selection != null ? selection : "");

        Cursor cursor = db.rawQuery(buffer.toString(), selectionArgs);
        return cursor;
    }

    /**
     * Latest published value among one account's threads of a given type, with arguments {sns_id,
     * user_id, thread_type}. The result is null when none match. Upper-case PUBLISHED still
     * resolves to the published column because SQLite column names are case-insensitive.
     */
    private Cursor queryThreadMaxPublishedList(String[] selectionArgs)//maxPublished
    {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final String THREAD_MAX_PUBLISHED = String.format(
                "SELECT max(PUBLISHED) FROM   %1$s "
                        + " WHERE  %2$s = ? "
                        + "   AND  %3$s = ? "
                        + "   AND  %4$s = ? ",
                        ThreadColumns.TABLE_NAME,
                        ThreadColumns.SNS_ID,
                        ThreadColumns.USER_ID,
                        ThreadColumns.TREAD_TYPE);

        Cursor cursor = db.rawQuery(THREAD_MAX_PUBLISHED, selectionArgs);
        return cursor;
    }

    /**
     * Fetches the next batch of older threads without offsets. It returns threads of {sns_id,
     * user_id, thread_type} whose published value is strictly below the fourth argument, newest
     * first, at most the fifth argument in number. Passing the published value of the last row
     * already shown continues the list; rows that share that exact value are skipped because the
     * comparison is strict.
     */
    private Cursor queryThreadInOutListByTime(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        StringBuffer buffer = new StringBuffer();
        buffer
                 .append("SELECT a."+ThreadColumns._ID+"\t\t\t\t\t\t\t\t  ")
                 .append("       , a."+ThreadColumns.SNS_ID+"                          ")
                 .append("       , a."+ThreadColumns.USER_ID+"                         ")
                 .append("       , a."+ThreadColumns.THREAD_ID+"                       ")
                 .append("       , a."+ThreadColumns.TREAD_TYPE+"                     ")
                 .append("       , a."+ThreadColumns.AUTHOR_ID+"                       ")
                 .append("       , a."+ThreadColumns.TITLE+"                           ")
                 .append("       , a."+ThreadColumns.CONTENT+"                         ")
                 .append("       , a."+ThreadColumns.PUBLISHED+"                       ")
                 .append("       , a."+ThreadColumns.IS_READ+"                         ")
                 .append("       , a."+ThreadColumns.MESSAGE_CNT+"                     ")
                 .append("       , a."+ThreadColumns.IS_FRIEND+"                       ")
                 .append("       , b.display_name                    ")
                 .append("       , b.avatar_file                     ")
                 .append("       , b.avatar_url                      ")
                 .append("FROM   "+ThreadColumns.TABLE_NAME+" a                            ")
                 .append("LEFT OUTER JOIN profile_avatar b           ")
                 .append("ON  a."+ThreadColumns.AUTHOR_ID+" = b.owner_id               ")
                 .append("  AND  a."+ThreadColumns.SNS_ID+" = b.sns_id                 ")
                 .append("  AND  a."+ThreadColumns.USER_ID+" = b.user_id \t            ")
                 .append("WHERE  a."+ThreadColumns.SNS_ID+" = ?              \t\t    ")
                 .append("AND  a."+ThreadColumns.USER_ID+" = ?       \t\t\t\t    ")
                 .append("AND  a."+ThreadColumns.TREAD_TYPE+" = ?       \t\t\t\t")
                 .append("AND  a."+ThreadColumns.PUBLISHED+" < ?       \t\t\t\t")
                 .append("ORDER BY a."+ThreadColumns.PUBLISHED+" desc LIMIT ?")
                 .append(selection != null ? selection : "")
        ;
        Cursor cursor = db.rawQuery(buffer.toString(), selectionArgs);

        return cursor;
    }

    /**
     * Like the time-based batch, but the cutoff compares thread_id numerically: both sides are
     * cast to integer, so 9 < 10 holds where text comparison would fail. Results are still ordered
     * by published, newest first, and limited by the fifth argument; DISTINCT removes rows
     * identical in every column.
     */
    private Cursor queryThreadInOutListByMessageId(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        StringBuffer buffer = new StringBuffer();
        buffer
                 .append("SELECT DISTINCT a."+ThreadColumns._ID+"\t\t\t\t\t\t\t\t  ")
                 .append("       , a."+ThreadColumns.SNS_ID+"                          ")
                 .append("       , a."+ThreadColumns.USER_ID+"                         ")
                 .append("       , a."+ThreadColumns.THREAD_ID+"                       ")
                 .append("       , a."+ThreadColumns.TREAD_TYPE+"                     ")
                 .append("       , a."+ThreadColumns.AUTHOR_ID+"                       ")
                 .append("       , a."+ThreadColumns.TITLE+"                           ")
                 .append("       , a."+ThreadColumns.CONTENT+"                         ")
                 .append("       , a."+ThreadColumns.PUBLISHED+"                       ")
                 .append("       , a."+ThreadColumns.IS_READ+"                         ")
                 .append("       , a."+ThreadColumns.MESSAGE_CNT+"                     ")
                 .append("       , a."+ThreadColumns.IS_FRIEND+"                       ")
                 .append("       , b.display_name                    ")
                 .append("       , b.avatar_file                     ")
                 .append("       , b.avatar_url                      ")
                 .append("FROM   "+ThreadColumns.TABLE_NAME+" a                            ")
                 .append("LEFT OUTER JOIN profile_avatar b           ")
                 .append("ON  a."+ThreadColumns.AUTHOR_ID+" = b.owner_id               ")
                 .append("  AND  a."+ThreadColumns.SNS_ID+" = b.sns_id                 ")
                 .append("  AND  a."+ThreadColumns.USER_ID+" = b.user_id \t            ")
                 .append("WHERE  a."+ThreadColumns.SNS_ID+" = ?              \t\t    ")
                 .append("AND  a."+ThreadColumns.USER_ID+" = ?       \t\t\t\t    ")
                 .append("AND  a."+ThreadColumns.TREAD_TYPE+" = ?       \t\t\t\t")
                 .append("AND  cast(a."+ThreadColumns.THREAD_ID+" as integer) < cast(? as integer) ")
                 .append("ORDER BY a."+ThreadColumns.PUBLISHED+" desc LIMIT ?")
                 .append(selection != null ? selection : "")
        ;
        Cursor cursor = db.rawQuery(buffer.toString(), selectionArgs);

        return cursor;
    }

    // notifies observers of noti_uri when smartbox is enabled
    private void smartboxLog(String noti_uri) {
        // Does nothing unless InfoUtil.isSmartBoxEnabled returns true. In that case it parses the
        // given string and posts a change on that URI, separate from the notification on the
        // request URI, so observers registered for the smartbox path are woken too.
        if (InfoUtil.isSmartBoxEnabled())
        {
            Logging.d("RUBEN", noti_uri);

            getContext().getContentResolver().notifyChange(Uri.parse(noti_uri), null);
        }
    }

    /**
     * Only the four table roots, message/# and the single-row forms of thread and the two
     * recipient tables are updatable. After the helper returns, observers of uri are notified
     * again here, so each update, even one that changes no rows, produces two change notifications
     * for the same URI.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logging.d(TAG, "update. uri: " + uri);

        int count = 0;

        switch (URI_MATCHER.match(uri)) {
            case IDX_URI_THREAD:
                count = updateThread(uri, values, selection, selectionArgs);
                break;

            case IDX_URI_THREAD_ID:
                count = updateThreadID(uri, values, selection, selectionArgs);
                break;

            case IDX_URI_MESSAGE:
                count = updateMessage(uri, values, selection, selectionArgs);
                break;

            case IDX_URI_MESSAGE_ID:
                count = updateMessageID(uri, values, selection, selectionArgs);
                break;

            case IDX_URI_THREAD_RECIPIENT:
                count = updateRecipient(uri, values, selection, selectionArgs);
                break;

            case IDX_URI_THREAD_RECIPIENT_ID:
                count = updateRecipientID(uri, values, selection, selectionArgs);
                break;

            case IDX_URI_MESSAGE_RECIPIENT:
                count = updateMessageRecipient(uri, values, selection, selectionArgs);
                break;

            case IDX_URI_MESSAGE_RECIPIENT_ID:
                count = updateMessageRecipientID(uri, values, selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Runs only for matched paths; the default branch throws before reaching it.
        getContext().getContentResolver().notifyChange(uri, null);
        Logging.d(TAG, count + " rows are updated");
        return count;
    }

    /**
     * Updates the thread rows matched by the selection, then notifies the request URI and, in
     * smartbox mode, the update path built from selectionArgs[0]. As with deleteThread, a non-null
     * selectionArgs must not be empty.
     */
    private int updateThread(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int retVal = db.update(ThreadColumns.TABLE_NAME, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        smartboxLog("content://smartbox/sns/update/" + ((selectionArgs == null) ? "" : selectionArgs[0]));
        return retVal;
    }

    /**
     * thread/7 becomes _id=7, with any caller selection ANDed in parentheses. selectionArgs pass
     * through untouched, so every ? they fill must be inside the caller's selection.
     */
    private int updateThreadID(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);
        StringBuffer whereBuffer = new StringBuffer();
        whereBuffer.append(ThreadColumns._ID).append('=').append(id);
        if (!Util.isEmpty(selection)) {
            whereBuffer.append(" and (").append(selection).append(')');
        }

        return updateThread(uri, values, whereBuffer.toString(), selectionArgs);
    }

    /**
     * Updates message rows matched by the selection, with no smartbox notification, unlike
     * threads.
     */
    private int updateMessage(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int retVal = db.update(MessageColumns.TABLE_NAME, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return retVal;
    }

    /**
     * message/42 becomes _id=42 plus any caller selection in parentheses, then follows the same
     * path as a root update.
     */
    private int updateMessageID(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);
        StringBuffer whereBuffer = new StringBuffer();
        whereBuffer.append(MessageColumns._ID).append('=').append(id);
        if (!Util.isEmpty(selection)) {
            whereBuffer.append(" and (").append(selection).append(')');
        }

        return updateMessage(uri, values, whereBuffer.toString(), selectionArgs);
    }

    /**
     * Updates thread_recipient rows by the caller's selection and notifies the request URI.
     */
    private int updateRecipient(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int retVal = db.update(ThreadRecipientColumns.TABLE_NAME, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return retVal;
    }

    /**
     * Narrows a thread_recipient update to the digits from the path, keeping the caller's
     * selection as an extra ANDed condition.
     */
    private int updateRecipientID(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);
        StringBuffer whereBuffer = new StringBuffer();
        whereBuffer.append(ThreadRecipientColumns._ID).append('=').append(id);
        if (!Util.isEmpty(selection)) {
            whereBuffer.append(" and (").append(selection).append(')');
        }

        return updateRecipient(uri, values, whereBuffer.toString(), selectionArgs);
    }

    /**
     * Updates message_recipient rows by the caller's selection and notifies the request URI.
     */
    private int updateMessageRecipient(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int retVal = db.update(MessageRecipientColumns.TABLE_NAME, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return retVal;
    }

    /**
     * Narrows a message_recipient update to the digits from the path before handing off to
     * updateMessageRecipient.
     */
    private int updateMessageRecipientID(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);
        StringBuffer whereBuffer = new StringBuffer();
        whereBuffer.append(MessageRecipientColumns._ID).append('=').append(id);
        if (!Util.isEmpty(selection)) {
            whereBuffer.append(" and (").append(selection).append(')');
        }

        return updateMessageRecipient(uri, values, whereBuffer.toString(), selectionArgs);
    }

    /**
     * Assigned once in onCreate from SnsDatabaseOpenHelper.getInstance. Every request helper
     * dereferences it without a null check, relying on onCreate having succeeded.
     */
    private SnsDatabaseOpenHelper mOpenHelper;

    /**
     * Schema of 'thread' table.
     */
    interface ThreadColumns {
        static final String TABLE_NAME = "thread"; // table name

        static final String _ID = "_id"; // primary key

        /**
         * sns_id and user_id together scope rows to one account; nearly every raw query in the
         * provider filters on both, and the avatar joins match them against profile_avatar.
         */
        static final String SNS_ID = "sns_id";
        static final String USER_ID = "user_id";
        /**
         * thread_id is declared TEXT, so numeric maximum and comparison go through the casts in
         * executeThreadMax_ThreadIdQuery and queryThreadInOutListByMessageId.
         */
        static final String THREAD_ID = "thread_id";
        static final String TREAD_TYPE = "thread_type";
        static final String AUTHOR_ID = "author_id";

        static final String TITLE = "title";
        static final String CONTENT = "content";
        static final String PUBLISHED = "published"; // in millisecond
        static final String IS_READ = "is_read";
        /**
         * Nothing in this provider changes message_cnt when messages are inserted or deleted; it
         * holds whatever callers write into it.
         */
        static final String MESSAGE_CNT = "message_cnt";

        static final String IS_FRIEND = "is_friend";

        /**
         * A real column of the thread table. queryRecipientList also uses the same name as the
         * alias for each recipient's avatar display name.
         */
        static final String RECIPIENT_NAME = "recipient_name";
    }

    /**
     * Schema of 'message' table.
     */
    interface MessageColumns {
        static final String TABLE_NAME = "message"; // table name

        static final String _ID = "_id"; // primary key

        static final String _THREAD_ID = "_thread_id"; // foreign key: thread._id
        /**
         * message_id is TEXT. Numeric ordering goes through cast(substr(...)) with a start
         * position the caller supplies in selectionArgs.
         */
        static final String MESSAGE_ID = "message_id";

        static final String AUTHOR_ID = "author_id";
        static final String CONTENT = "content";
        static final String IS_READ = "is_read";
        static final String PUBLISHED = "published";
    }

    /**
     * Schema of 'thread_recipient' table.
     */
    interface ThreadRecipientColumns {
        static final String TABLE_NAME = "thread_recipient"; // table name

        static final String _ID = "_id"; // primary key

        static final String _THREAD_ID = "_thread_id"; // foreign key: thread._id
        /**
         * Matched against profile_avatar.owner_id in queryRecipientList to look up the recipient's
         * display name.
         */
        static final String RECIPIENT_ID = "recipient_id";
    }

    /**
     * Schema of 'message_recipient' table.
     */
    interface MessageRecipientColumns {
        static final String TABLE_NAME = "message_recipient"; // table name

        static final String _ID = "_id"; // primary key

        static final String _MESSAGE_ID = "_message_id"; // foreign key: message._id
        /**
         * Matched against profile_avatar.owner_id in queryMessageRecipientList, within the account
         * whose user_id is the first argument there.
         */
        static final String RECIPIENT_ID = "recipient_id";
        /**
         * Not a column of message_recipient; it is only the alias queryMessageRecipientList gives
         * the looked-up display name.
         */
        static final String RECIPIENT_NAME = "recipient_name";
    }

    /**
     * Static schema routines that work on a database passed in. They touch no provider state, so
     * they can run before any provider instance has been created.
     */
    public static class TableManageHelper {
        /**
         * Creates thread, message, thread_recipient and message_recipient in that order.
         * AUTOINCREMENT keys start at 1 and are never reused, which is why the insert helpers can
         * treat a non-positive row id as failure. The ON DELETE CASCADE links remove messages and
         * recipients with their thread, and message recipients with their message, but SQLite
         * applies them only on connections with foreign key enforcement turned on.
         */
        public static void onCreate(SQLiteDatabase db) {
            Logging.w(TAG, "Creating tables for message");

            // thread table
            db.execSQL(" CREATE TABLE " + ThreadColumns.TABLE_NAME + " ( " +
                     ThreadColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                     ThreadColumns.SNS_ID + " TEXT    NOT NULL " + ", " +
                     ThreadColumns.USER_ID + " TEXT    NOT NULL " + ", " +
                     ThreadColumns.THREAD_ID + " TEXT " + ", " +
                     ThreadColumns.TREAD_TYPE + " TEXT " + ", " +
                     ThreadColumns.AUTHOR_ID + " TEXT " + ", " +
                     ThreadColumns.TITLE + " TEXT " + ", " +
                     ThreadColumns.CONTENT + " TEXT " + ", " +
                     ThreadColumns.PUBLISHED + " INTEGER " + ", " +
                     ThreadColumns.IS_READ + " INTEGER " + ", " +
                     ThreadColumns.MESSAGE_CNT + " INTEGER " + ", " +
                     ThreadColumns.IS_FRIEND + " INTEGER " + ", " +
                     ThreadColumns.RECIPIENT_NAME + " TEXT" +
                     " );"
            );

            // message table
            db.execSQL(" CREATE TABLE " + MessageColumns.TABLE_NAME + " ( " +
                    MessageColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    MessageColumns._THREAD_ID + " INTEGER " + "REFERENCES " + ThreadColumns.TABLE_NAME
                    + " (" + ThreadColumns._ID + ") ON DELETE CASCADE" + ", " +
                    MessageColumns.MESSAGE_ID + " TEXT " + ", " +
                    MessageColumns.AUTHOR_ID + " TEXT " + ", " +
                    MessageColumns.CONTENT + " TEXT " + ", " +
                    MessageColumns.IS_READ + " INTEGER " + ", " +
                    MessageColumns.PUBLISHED + " INTEGER " +
                    " );");

            // thread_recipient table
            db.execSQL(" CREATE TABLE " + ThreadRecipientColumns.TABLE_NAME + " ( " +
                    ThreadRecipientColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ThreadRecipientColumns._THREAD_ID + " INTEGER " + "REFERENCES "
                    + ThreadColumns.TABLE_NAME + " (" + ThreadColumns._ID
                    + ") ON DELETE CASCADE" + ", " +
                    ThreadRecipientColumns.RECIPIENT_ID + " TEXT " +
                    " );");

            // message_recipient table
            db.execSQL(" CREATE TABLE " + MessageRecipientColumns.TABLE_NAME + " ( " +
                    MessageRecipientColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    MessageRecipientColumns._MESSAGE_ID + " INTEGER " + "REFERENCES "
                            + MessageColumns.TABLE_NAME + " (" + MessageColumns._ID
                            + ") ON DELETE CASCADE" + ", " +
                            MessageRecipientColumns.RECIPIENT_ID + " TEXT " +
                            " );"
            );
        }

        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Drops all four tables and rebuilds them empty through onCreate. IF EXISTS lets it run on
         * a schema where some of the tables were never created.
         */
        public static void onReset(SQLiteDatabase db) {
            Logging.w(TAG, "Reseting tables for feed");
            db.execSQL("DROP TABLE IF EXISTS " + ThreadColumns.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + MessageColumns.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ThreadRecipientColumns.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + MessageRecipientColumns.TABLE_NAME);

            // Recreating the tables at the end means every query in the provider finds its tables
            // again once this returns, though all rows are gone.
            onCreate(db);
        }
    }
}
