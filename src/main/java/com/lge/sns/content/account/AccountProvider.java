/*
 * Content provider for the "account" table of the shared SNS database, under the authority
 * com.lge.sns.content.account.provider. The URI matcher maps "account" to code 0, the whole table,
 * and "account/#" to code 1, a single row; query, update, delete and getType branch on that code.
 * The single-row forms AND "_id=<id>" with the caller's selection, and every insert, update and
 * delete notifies observers of the URI it touched. TableManageHelper holds the table's DDL, which
 * SnsDatabaseOpenHelper uses to create, upgrade and reset the table.
 */
package com.lge.sns.content.account;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.lge.sns.content.SnsDatabaseOpenHelper;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.HashMap;

public class AccountProvider extends ContentProvider {

	/**
	 * Match codes 0 and 1 also serve as indexes into CONTENT_TYPES.
	 */
	private static UriMatcher URI_MATCHER;
	private static HashMap<String, String> ACCOUNT_PROJECTION_MAP;
	private static final String[] CONTENT_TYPES;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.lge.sns.content.account.provider",
				"account", 0);
		URI_MATCHER.addURI("com.lge.sns.content.account.provider",
				"account" + "/#", 1);
		
		// Each column maps to itself, so SQLiteQueryBuilder rejects any projection column not
		// listed in AccountColumns.COLUMNS.
		ACCOUNT_PROJECTION_MAP = new HashMap<String, String>();
		for (String col : AccountContent.AccountColumns.COLUMNS) {
			ACCOUNT_PROJECTION_MAP.put(col, col);
		}

		CONTENT_TYPES = new String[] { "vnd.lge.cursor.dir/vnd.lge.sns.account",
			"vnd.lge.cursor.item/vnd.lge.sns.account" };
	}

	private SnsDatabaseOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		Logging.d("AccountProvider",
				"onCreate. create SnsDatabaseOpenHelper");
		// Uses the process-wide helper, so this provider and the other providers read and write
		// the same database file.
		mOpenHelper = SnsDatabaseOpenHelper.getInstance(getContext());
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		Logging.d("AccountProvider", "query. uri = " + uri);

		SQLiteQueryBuilder qb = null;
		String orderBy;
		switch (URI_MATCHER.match(uri)) {
		case 0:
			qb = getAccountQuery();
			// Whole-table queries default to sns_id ascending; single-row queries ignore
			// sortOrder.
			if (Util.isEmpty(sortOrder)) {
				orderBy = "sns_id" + " ASC";
			} else {
				orderBy = sortOrder;
			}
			break;
		case 1:
			qb = getAccountItemQuery(uri);
			orderBy = null;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Registers the cursor on the request URI so that the notifyChange calls from insert,
		// update and delete can refresh it.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		Logging.d("AccountProvider", (c.getCount())
				+ " rows are selected");
		return c;
	}

	private SQLiteQueryBuilder getAccountItemQuery(Uri uri) {
		SQLiteQueryBuilder qb = getAccountQuery();

		// Segment 1 is the number after "account"; the "#" pattern allows only digits, so the id
		// can be inlined as a numeric literal.
		String id = uri.getPathSegments().get(1);
		qb.appendWhere(AccountContent.AccountColumns._ID + " = " + id);
		return qb;
	}

	private SQLiteQueryBuilder getAccountQuery() {
		SQLiteQueryBuilder qb;
		qb = new SQLiteQueryBuilder();
		qb.setTables("account");
		qb.setProjectionMap(ACCOUNT_PROJECTION_MAP);
		return qb;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertedUri = null;
		switch (URI_MATCHER.match(uri)) {
		case 0:
			insertedUri = insertAccount(uri, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Logging.d("AccountProvider", "a new inserted uri = "
				+ insertedUri);
		// Observers are told about the new row's URI, not the table URI.
		getContext().getContentResolver().notifyChange(insertedUri, null);
		return insertedUri;
	}

	/**
	 * The table declares sns_id and user_id NOT NULL, so both keys are checked up front; db.insert
	 * returns -1 on failure, which leads to the SQLException.
	 */
	private synchronized Uri insertAccount(Uri uri, ContentValues values) {
		if (!values.containsKey("sns_id")) {
			throw new IllegalArgumentException(
					"sns_id should not be null");
		}
		if (!values.containsKey("user_id")) {
			throw new IllegalArgumentException(
					"user_id should not be null");
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert("account",
				"sns_id", values);
		if (rowId > 0) {
			return ContentUris.withAppendedId(uri, rowId);
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Logging.d("AccountProvider", "update. uri = " + uri);

		int count;
		// Code 0 updates across the table using only the caller's selection, while code 1
		// restricts the update to the id in the URI.
		switch (URI_MATCHER.match(uri)) {
		case 0:
			count = updateAccountItem(uri, values, selection, selectionArgs);
			break;
		case 1:
			count = updateAccount(uri, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		Logging.d("AccountProvider",
				(count) + " rows are updated");
		return count;
	}

	/**
	 * Runs the update with whatever selection it receives; a null selection updates every row.
	 */
	private synchronized int updateAccountItem(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int updateCnt = db.update("account", values,
				selection, selectionArgs);
		return updateCnt;
	}

	private int updateAccount(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		String id = uri.getPathSegments().get(1);
		StringBuffer sb = new StringBuffer();

		// The row id is ANDed with the caller's selection. selectionArgs fill only the caller's
		// placeholders, since the id is inlined. Example: uri .../account/5 with selection
		// "is_main = ?" gives "_id=5 and (is_main = ?)".
		sb.append(AccountContent.AccountColumns._ID).append('=').append(id);
		if (!Util.isEmpty(selection)) {
			sb.append(" and (").append(selection).append(')');
		}
		return updateAccountItem(uri, values, sb.toString(), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Logging.d("AccountProvider", "update. uri = " + uri);
		int count;
		switch (URI_MATCHER.match(uri)) {
		case 0:
			count = deleteAccount(uri, selection, selectionArgs);
			break;
		case 1:
			count = deleteAccountItem(uri, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		Logging.d("AccountProvider",
				(count) + " rows are deleted");
		return count;
	}

	/**
	 * Same pattern as updateAccount: the inlined row id is ANDed with the caller's selection
	 * before the table-wide delete runs.
	 */
	private int deleteAccountItem(Uri uri, String selection,
			String[] selectionArgs) {

		String id = uri.getPathSegments().get(1);
		StringBuffer sb = new StringBuffer();

		sb.append(AccountContent.AccountColumns._ID).append('=').append(id);
		if (!Util.isEmpty(selection)) {
			sb.append(" and (").append(selection).append(')');
		}
		return deleteAccount(uri, sb.toString(), selectionArgs);
	}

	/**
	 * A null selection deletes every row in the table.
	 */
	private synchronized int deleteAccount(Uri uri, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int deleteCnt = db.delete("account", selection,
				selectionArgs);
		return deleteCnt;
	}

	@Override
	public String getType(Uri uri) {
		Logging.d("AccountProvider", "getType. uri = " + uri);
		String contentType = null;
		int match = URI_MATCHER.match(uri);
		// Code 0 gives the directory type and code 1 the single-item type.
		if (match == UriMatcher.NO_MATCH || match >= CONTENT_TYPES.length) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		contentType = CONTENT_TYPES[match];
		Logging.d("AccountProvider", "contentType = "
				+ contentType);
		return contentType;
	}

	public static class TableManageHelper {

		/**
		 * _id autoincrements, so ids of deleted rows are not reused; sns_id and user_id are
		 * required.
		 */
		public static void onCreate(SQLiteDatabase db) {
			Logging.d("AccountProvider", "Create table account");
			db.execSQL("CREATE TABLE " + "account" + " ("
					+ AccountContent.AccountColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "sns_id" + " TEXT NOT NULL,"
					+ "user_id" + " TEXT NOT NULL,"
					+ "login_id" + " TEXT,"
					+ "init_status" + " INTEGER,"
					+ "is_main" + " INTEGER,"
					+ "is_notify" + " INTEGER,"
					+ "icon_Image" + " BLOB, "
					+ "sync_time" + " INTEGER"
					+ ");");
		}

		/**
		 * Leaves the account table unchanged on any version change.
		 */
		public static void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
		}
		
		/**
		 * IF EXISTS lets the reset succeed even when the table is missing; recreating the table
		 * leaves it empty.
		 */
		public static void onReset(SQLiteDatabase db) {
			Logging.w("AccountProvider", "Reseting tables for account");
			db.execSQL("DROP TABLE IF EXISTS " + "account");
			onCreate(db);
		}
	}

}
