/*
 * A Robolectric test double for the contacts provider, keeping four tables in a throwaway SQLite
 * database. Every URI's first path segment names the table and an optional second segment gives an
 * id; the contacts segment reads data rows filtered through raw_contacts. Insert gives each raw
 * contact a contact id equal to its own id. register must run before the code under test resolves
 * the authority, and addProfileRow then seeds rows the way a sync adapter would.
 */
package com.lge.sns;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Test helper: a small Contacts provider on an in-memory SQLite database, standing in for the
 * platform's under the com.android.contacts authority. It keeps raw_contacts (contact_id = _id),
 * data, status_updates and settings, answers contacts/#/data, and gives a data row's MIME type.
 */
public class FakeContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	/**
	 * Robolectric builds the provider, runs onCreate and registers it under the authority, so
	 * content resolver calls made in the test reach this instance.
	 */
	public static FakeContactsProvider register() {
		return Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
	}

	/** Adds a contact with the profile row a sync adapter writes (net: facebook, twitter, myspace); returns the row's URI. */
	public Uri addProfileRow(String net, String ownerId) {
		ContentValues raw = new ContentValues();
		raw.put("account_type", "com.lge.sns." + net);
		raw.put("sourceid", ownerId);
		// The raw contact is inserted first because the data row needs its id.
		long rawId = ContentUris.parseId(insert(Uri.parse("content://com.android.contacts/raw_contacts"), raw));
		ContentValues row = new ContentValues();
		row.put("raw_contact_id", rawId);
		row.put("mimetype", "vnd.android.cursor.item/vnd.lge.sns." + net + ".profile");
		row.put("data1", ownerId);
		return insert(Uri.parse("content://com.android.contacts/data"), row);
	}

	@Override
	public boolean onCreate() {
		// A null path makes an in-memory database that goes away with the provider, so every test
		// starts empty.
		db = SQLiteDatabase.create(null);
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
				+ " is_primary INTEGER, is_super_primary INTEGER, mode TEXT");
		// data1 to data15 are declared without types and hold whatever values callers put in them.
		for (int i = 1; i <= 15; i++) data.append(", data").append(i);
		db.execSQL(data.append(")").toString());
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT,"
				+ " sourceid TEXT, deleted INTEGER DEFAULT 0, is_restricted INTEGER)");
		db.execSQL("CREATE TABLE status_updates (presence_data_id INTEGER, status TEXT, protocol INTEGER, custom_protocol TEXT,"
				+ " im_account TEXT, im_handle TEXT, status_ts INTEGER, status_res_package TEXT, status_icon INTEGER, status_label INTEGER)");
		db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER)");
		return true;
	}

	private static String table(Uri uri) {
		String t = uri.getPathSegments().get(0);
		return "contacts".equals(t) ? "data" : t;
	}

	private static String where(Uri uri, String selection) {
		String t = uri.getPathSegments().get(0);
		String id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
		// For contacts/5/data, the 5 is a contact id and selects the data rows of every raw
		// contact in that contact. For data/7 or raw_contacts/7, it matches _id. Long.parseLong
		// rejects a non-numeric id with NumberFormatException.
		String w = id == null ? null : "contacts".equals(t)
				? "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = " + Long.parseLong(id) + ")"
				: "_id = " + Long.parseLong(id);
		// The caller's selection is parenthesised so that an OR inside it cannot escape the id
		// filter.
		return w == null ? selection : selection == null ? w : "(" + selection + ") AND " + w;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
	}

	public Uri insert(Uri uri, ContentValues values) {
		// insertOrThrow throws on a constraint failure instead of returning -1.
		long id = db.insertOrThrow(table(uri), null, values);
		if ("raw_contacts".equals(table(uri))) db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
		// Query parameters are dropped and the new id is appended, so inserting into
		// raw_contacts?caller_is_syncadapter=true returns raw_contacts/N.
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, where(uri, selection), args);
	}

	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), where(uri, selection), args);
	}

	public String getType(Uri uri) {
		// Only a single data row, such as data/7, has a type. Directories and other tables give
		// null, and so does an id that has no row.
		if (!"data".equals(table(uri)) || uri.getPathSegments().size() < 2) return null;
		Cursor c = query(uri, new String[] {"mimetype"}, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
