/*
 * Exposes four SQLite tables (profile, profile_avatar, profile_info and friend_request) through
 * content URIs, and serves avatar images through openFile. Each public entry point first turns the
 * URI into a numeric code with URI_MATCHER, then switches to a private helper. Plain table reads
 * go through SQLiteQueryBuilder and executeQuery. Joined, search and count reads build raw SQL and
 * bind selectionArgs by position. Writes call SQLiteDatabase insert, update or delete, then notify
 * observers of the URI. The nested TableManageHelper holds the schema that every query here
 * assumes, including the column order that openFile reads by index.
 */
package com.lge.sns.content.profile;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.lge.sns.content.SnsDatabaseOpenHelper;
import com.lge.sns.networkadapter.ICommunityNetworkHandler;
import com.lge.sns.networkadapter.NetworkHandlerFactory;
import com.lge.sns.util.FileUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * 
 * Provides API to work with profile data
 * 
 */
public class ProfileProvider extends ContentProvider {
	/**
	 * Log tag used by the provider and also by the static methods of TableManageHelper.
	 */
	private static final String TAG = "ProfileProvider";
	/**
	 * getType indexes this array directly with the match code, so entry n belongs to code n. There
	 * are entries only for codes 0 to 7, and no URI is registered with code 2, so entry 2 is never
	 * returned. Codes 8 and above make getType throw even though the URI matches.
	 */
	private static final String[] CONTENT_TYPES = {
		"vnd.android.cursor.dir/vnd.lge.sns.profile",
		"vnd.android.cursor.item/vnd.lge.sns.profile",
		"vnd.android.cursor.dir/vnd.lge.sns.profile",
		"vnd.android.cursor.item/vnd.lge.sns.profile",
		"vnd.android.cursor.dir/vnd.lge.sns.profile",
		"vnd.android.cursor.item/vnd.lge.sns.profile",
		"vnd.android.cursor.dir/vnd.lge.sns.profile",
		"vnd.android.cursor.item/vnd.lge.sns.profile",
	};

	/**
	 * Match codes returned by URI_MATCHER and used in the switches of query, insert, update,
	 * delete, getType and openFile. The values are not contiguous and not all distinct, so a case
	 * label selects by value, not by the constant's name.
	 */
	private static final int PROFILE = 0;
	private static final int PROFILE_ID = 1;
	private static final int PROFILE_INFO = 3;
	private static final int PROFILE_INFO_ID = 4;
	private static final int PROFILE_AVATAR = 5;
	private static final int PROFILE_AVATAR_ID = 6;
	private static final int FRIEND_REQEUST = 7;
	private static final int FRIEND_REQEUST_ID = 8;
	/**
	 * Code 9 is also the value of PROFILE_SEARCH_FRIEND. The profile/withAvatar path registered
	 * with it is therefore handled by the PROFILE_SEARCH_FRIEND branch of query.
	 */
	private static final int PROFILE_WITH_AVATAR = 9;
	private static final int PROFILE_COLUMNS = 10;
	private static final int PROFILE_SEARCH_ALL = 11;
	private static final int PROFILE_SEARCH_FRIEND = 9;
	private static final int PROFILE_SEARCH_FRIEND2 = 17;
	private static final int FRIEND_COUNT = 12;
	/**
	 * Shared by searchFriend/#, searchFriend2/# and searchAll/#. All three lead to the same
	 * single-profile joined query and to the same avatar lookup in openFile.
	 */
	private static final int PROFILE_ALL_ID = 13;
	private static final int PROFILE_SEARCH_FRIEND_STATUS4 = 14;
	private static final int PROFILE_SEARCH_DELETE_FRIEND = 15;
	private static final int FRIEND_REQUEST_WITH_AVATAR = 16;

	/**
	 * Starts with NO_MATCH (-1) as the result for unknown URIs. query, insert, update and delete
	 * throw IllegalArgumentException for it in their default branch, and getType tests for it
	 * explicitly.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * One projection map per table for SQLiteQueryBuilder, filled once in the static block. When a
	 * builder query gets a null projection, it selects every mapped column. Only the builder-based
	 * reads use these maps; the raw-SQL reads select their own columns.
	 */
	private static HashMap<String, String> PROFILE_PROJECTION_MAP = new HashMap<String, String>();
	private static HashMap<String, String> PROFILE_INFO_PROJECTION_MAP = new HashMap<String, String>();
	private static HashMap<String, String> PROFILE_AVATAR_PROJECTION_MAP = new HashMap<String, String>();
	private static HashMap<String, String> FRIEND_REQUEST_PROJECTION_MAP = new HashMap<String, String>();

	/**
	 * Set in onCreate and read by every query and write. Each operation asks it for a readable or
	 * writable database instead of keeping a database handle in a field.
	 */
	private SnsDatabaseOpenHelper mOpenHelper;

	static {
		// Every path uses one authority. A '#' segment matches only digits, which is why the item
		// helpers can put uri.getPathSegments().get(1) into SQL as a bare number. Text segments
		// such as withAvatar or columns are not numeric, so they never match a '#' entry.
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile", PROFILE);
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile/#", PROFILE_ID);

		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profileinfo", PROFILE_INFO);
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profileinfo/#", PROFILE_INFO_ID);

		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profileavatar", PROFILE_AVATAR);
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profileavatar/#",
				PROFILE_AVATAR_ID);

		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "friendrequest", FRIEND_REQEUST);
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "friendrequest/#", FRIEND_REQEUST_ID);

		// Because this path shares code 9, query sends it to executeProfileSearchQuery with the
		// friend-only filter. Its selectionArgs must therefore follow that method's snsId, userId,
		// keyword layout.
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile/withAvatar", PROFILE_WITH_AVATAR);
		// profile/columns is the general builder-based read of the profile table and honours the
		// caller's projection, selection and sort order. The bare profile path instead runs a
		// fixed join with the avatar table.
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile/columns", PROFILE_COLUMNS);
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile/searchAll", PROFILE_SEARCH_ALL);
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile/searchFriend", PROFILE_SEARCH_FRIEND);
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile/searchFriend2", PROFILE_SEARCH_FRIEND2);
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile/searchFriend/#", PROFILE_ALL_ID);
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile/searchFriend2/#", PROFILE_ALL_ID);
		// profile/count returns one row holding the count(*) produced by executeFriendCountQuery.
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile/count", FRIEND_COUNT);
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile/searchAll/#", PROFILE_ALL_ID);
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile/searchFriendStatus4", PROFILE_SEARCH_FRIEND_STATUS4);
		// searchDeleteFriend yields at most one owner_id, chosen by executeProfileDeleteItemQuery.
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "profile/searchDeleteFriend", PROFILE_SEARCH_DELETE_FRIEND);
		
		// friendrequest/withAvatar joins each request with the requester's avatar row and accepts
		// an extra SQL fragment through selection.
		URI_MATCHER.addURI("com.lge.sns.content.profile.provider", "friendrequest/withAvatar", FRIEND_REQUEST_WITH_AVATAR);
		
		// Identity maps: each key and its value are the same column name, so the maps mainly limit
		// which names a builder query may project. Keep them in step with the CREATE TABLE
		// statements in TableManageHelper, or builder reads will not offer new columns.
		PROFILE_PROJECTION_MAP.put("_id", "_id");
		PROFILE_PROJECTION_MAP.put("sns_id", "sns_id");
		PROFILE_PROJECTION_MAP.put("user_id", "user_id");
		PROFILE_PROJECTION_MAP.put("owner_id", "owner_id");
		PROFILE_PROJECTION_MAP.put("owner_name", "owner_name");
		PROFILE_PROJECTION_MAP.put("display_name", "display_name");
		PROFILE_PROJECTION_MAP.put("email", "email");
		PROFILE_PROJECTION_MAP.put("phone_number", "phone_number");
		PROFILE_PROJECTION_MAP.put("other_phone_number", "other_phone_number");
		PROFILE_PROJECTION_MAP.put("gender", "gender");
		PROFILE_PROJECTION_MAP.put("status", "status");
		PROFILE_PROJECTION_MAP.put("birthday", "birthday");
		PROFILE_PROJECTION_MAP.put("published", "published");
		PROFILE_PROJECTION_MAP.put("work", "work");
		PROFILE_PROJECTION_MAP.put("location", "location");
		PROFILE_PROJECTION_MAP.put("friend_status", "friend_status");
		PROFILE_PROJECTION_MAP.put("follower_cnt", "follower_cnt");
		PROFILE_PROJECTION_MAP.put("following_cnt", "following_cnt");
		PROFILE_PROJECTION_MAP.put("is_protected", "is_protected");
		PROFILE_PROJECTION_MAP.put("is_favorite", "is_favorite");
		PROFILE_PROJECTION_MAP.put("sync_to_contacts", "sync_to_contacts");
		PROFILE_PROJECTION_MAP.put("extension", "extension");

		PROFILE_INFO_PROJECTION_MAP.put("_id", "_id");
		PROFILE_INFO_PROJECTION_MAP.put("_profile_id", "_profile_id");
		PROFILE_INFO_PROJECTION_MAP.put("name", "name");
		PROFILE_INFO_PROJECTION_MAP.put("value", "value");

		PROFILE_AVATAR_PROJECTION_MAP.put("_id", "_id");
		PROFILE_AVATAR_PROJECTION_MAP.put("_profile_id", "_profile_id");
		PROFILE_AVATAR_PROJECTION_MAP.put("sns_id", "sns_id");
		PROFILE_AVATAR_PROJECTION_MAP.put("user_id", "user_id");
		PROFILE_AVATAR_PROJECTION_MAP.put("owner_id", "owner_id");
		PROFILE_AVATAR_PROJECTION_MAP.put("display_name", "display_name");
		PROFILE_AVATAR_PROJECTION_MAP.put("avatar_url", "avatar_url");
		PROFILE_AVATAR_PROJECTION_MAP.put("avatar_file", "avatar_file");

		FRIEND_REQUEST_PROJECTION_MAP.put("_id", "_id");
		FRIEND_REQUEST_PROJECTION_MAP.put("sns_id", "sns_id");
		FRIEND_REQUEST_PROJECTION_MAP.put("user_id", "user_id");
		FRIEND_REQUEST_PROJECTION_MAP.put("requester_id", "requester_id");
		FRIEND_REQUEST_PROJECTION_MAP.put("status", "status");
		FRIEND_REQUEST_PROJECTION_MAP.put("published", "published");
		FRIEND_REQUEST_PROJECTION_MAP.put("request_id", "request_id");
		FRIEND_REQUEST_PROJECTION_MAP.put("request_message", "request_message");
		FRIEND_REQUEST_PROJECTION_MAP.put("is_notified", "is_notified");
	}

	/**
	 * Initializes the content provider when it is created.
	 * Note: this method is executed on the UI thread.
	 *
	 * @return boolean true if the provider was successfully loaded, false if
	 *         it failed for some reason.
	 */
	@Override
	public boolean onCreate() {
		Logging.d(TAG, "onCreate. create SnsDatabaseOpenHelper.");
		// No database is opened here. Each later operation asks mOpenHelper for one, so onCreate
		// always returns true.
		mOpenHelper = SnsDatabaseOpenHelper.getInstance(getContext());
		return true;
	}

	/**
	 * Handles queries from client. This method executes a specific query and
	 * returns result.
	 *
	 * @param uri the Uri to query. This Uri can specify a row.
	 * @param projection the list of columns to put into the Cursor. If null all columns
	 * are included.
	 * @param selection a selection criteria to apply when filtering rows. If null
	 * then all rows are included.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @param sortOrder How to order the rows. If null the default sort order will be used.
	 * @return a Cursor that contains the query result.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Logging.d(TAG, "query. uri = " + uri);

		Cursor cursor;
		// The branches expect different argument shapes. The raw-SQL branches (PROFILE,
		// FRIEND_REQEUST_ID, the search codes, FRIEND_COUNT and PROFILE_SEARCH_DELETE_FRIEND) read
		// selectionArgs by position and ignore projection. PROFILE_COLUMNS, PROFILE_INFO,
		// PROFILE_AVATAR and FRIEND_REQEUST pass the caller's projection, selection and arguments
		// to a query builder.
		switch (URI_MATCHER.match(uri)) {
		case PROFILE:
			// The bare profile URI ignores projection and selection. selectionArgs must hold
			// exactly snsId, userId and ownerId, in that order, for the three placeholders of the
			// join.
			cursor = executeProfileQuery(selectionArgs, sortOrder);
			break;
		case PROFILE_ID:
			// The numeric path id picks the profile row; selection, selectionArgs and sortOrder
			// are not passed on.
			cursor = executeProfileItemQuery(uri, projection);
			break;
		case FRIEND_REQUEST_WITH_AVATAR:
			cursor = executeFriendRequestQuery(selection, selectionArgs, sortOrder);
			break;
		case PROFILE_SEARCH_FRIEND:
			cursor = executeProfileSearchQuery(selectionArgs, sortOrder, false, false);
			break;
		case PROFILE_SEARCH_FRIEND2:
			// Passing the extra boolean picks the overload whose keyword clause matches display
			// name, email and both phone columns. That clause needs the keyword four times, so
			// selectionArgs has six or seven elements instead of three or four.
			cursor = executeProfileSearchQuery(selectionArgs, sortOrder, false, false, true);
			break;
		case FRIEND_COUNT:
			// The caller's selection becomes the WHERE text as given and must hold a real
			// condition, because the method appends its own condition after it.
			cursor = executeFriendCountQuery(selection, selectionArgs);
			break;
		case PROFILE_SEARCH_DELETE_FRIEND:
			cursor = executeProfileDeleteItemQuery(selectionArgs);
			break;
		case PROFILE_ALL_ID:
			// The row id comes from the URI's last segment, so projection, selection and
			// selectionArgs play no part here.
			cursor = executeProfileSearchItemQuery(uri);
			break;
		case PROFILE_SEARCH_FRIEND_STATUS4:
			// Same as PROFILE_SEARCH_FRIEND, but keeps only rows whose friend_status is '4'.
			cursor = executeProfileSearchQuery(selectionArgs, sortOrder, false, true);
			break;
		case PROFILE_SEARCH_ALL:
			// searchAll leaves out the owner_id != user_id filter, so the user's own profile row
			// can appear in the result.
			cursor = executeProfileSearchQuery(selectionArgs, sortOrder, true, false);
			break;
		case PROFILE_INFO:
			cursor = executeProfileInfoQuery(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case PROFILE_INFO_ID:
			cursor = executeProfileInfoItemQuery(uri, projection);
			break;
		case FRIEND_REQEUST:
			// This friend request read is always ordered by _id; the caller's sortOrder is not
			// passed.
			cursor = executeFriendRequestQuery(uri, projection, selection, selectionArgs);
			break;
		case FRIEND_REQEUST_ID:
			// The numeric id in friendrequest/# is not read. The row is chosen by snsId, userId
			// and requesterId in selectionArgs, and sortOrder names a profile_avatar column.
			cursor = executeFriendRequestItemQuery(selectionArgs, sortOrder);
			break;
		case PROFILE_COLUMNS:
			cursor = executeProfileQuery(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case PROFILE_AVATAR:
			cursor = executeProfileAvatarQuery(uri, projection, selection, selectionArgs, sortOrder);
			break;
		case PROFILE_AVATAR_ID:
			cursor = executeProfileAvatarItemQuery(uri, projection);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The raw-SQL helpers return cursors with no notification URI, so it is set here for every
		// branch. Builder branches have already set the same URI in executeQuery. With it set,
		// later notifyChange calls from insert, update or delete can reach the cursor.
		if (null != cursor) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			Logging.d(TAG, cursor.getCount() + " rows are selected");
		} else {
			Logging.d(TAG, "no rows are selected");
		}

		return cursor;
	}

	/**
	 * Executes query using given <code>queryBuilder</code>
	 *
	 * @param queryBuilder the query builder
	 * @param uri the Uri to query. This Uri can specify a row.
	 * @param projection the list of columns to put into the Cursor. If null all columns
	 * are included.
	 * @param selection a selection criteria to apply when filtering rows. If null
	 * then all rows are included.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @param sortOrder How to order the rows. If null the default sort order will be used.
	 * @param limit Limits the number of rows returned by the query.
	 * @return a Cursor that contains the query result.
	 */
	private Cursor executeQuery(SQLiteQueryBuilder queryBuilder, Uri uri, 
			String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// groupBy and having are always null. Every current caller also passes a null limit, so
		// the row count is bounded only by the selection.
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;

	}

	/**
	 * Executes a query on all rows of the profile table
	 * 
	 * @param uri the Uri to query. This Uri can specify a row.
	 * @param projection the list of columns to put into the Cursor. If null all columns
	 * are included.
	 * @param selection a selection criteria to apply when filtering rows. If null
	 * then all rows are included.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @param sortOrder How to order the rows. If null the default sort order will be used.
	 * @return a Cursor that contains the query result.
	 */
	private Cursor executeProfileQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = getProfileQuery();
		// An empty or null sortOrder falls back to a case-insensitive name order: 'bob' sorts
		// before 'Carol', although a case-sensitive order would put 'Carol' first.
		String orderBy = Util.isEmpty(sortOrder) ? "display_name COLLATE NOCASE " : sortOrder;
		return executeQuery(queryBuilder, uri, projection, selection, selectionArgs, orderBy, null);
	}


	/**
	 * Executes a profile query joined with the avatar table
	 * 
	 * @param selectionArgs String array containing SNS_ID, USER_ID and OWNER_ID
	 * @param sortOrder the sort order
	 * @return a Cursor that contains the matching profiles
	 */
	private Cursor executeProfileQuery(String[] selectionArgs, String sortOrder) {
		// Same default as the builder path, but here the chosen text is appended after 'a.'. A
		// custom sortOrder must therefore start with a profile column name: 'published DESC'
		// becomes 'order by a.published DESC'.
		String orderBy = Util.isEmpty(sortOrder) ? "display_name COLLATE NOCASE " : sortOrder;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		StringBuffer sb = new StringBuffer();
		// a.* returns all profile columns in table order, followed by avatar_file and avatar_url
		// from the avatar row. The filters sit in the ON clause, which for an inner join returns
		// the same rows as a WHERE clause. Only profiles with an avatar row whose _profile_id
		// matches are returned.
		sb.append("select a.*, b.avatar_file, b.avatar_url ");
		sb.append("  from profile a               ");
		sb.append(" inner join profile_avatar b   ");
		sb.append("    on a.sns_id = ?            ");
		sb.append("   and a.user_id = ?           ");
		sb.append("   and a.owner_id = ?          ");
		sb.append("   and a._id = b._profile_id   ");
		sb.append(" order by a.").append(orderBy);
		// selectionArgs binds the placeholders in text order: sns_id, then user_id, then owner_id.
		return db.rawQuery(sb.toString(), selectionArgs);
	}

	/**
	 * Executes "All requester of logined user" query
	 * 
	 * @param selection - additional condition appended to the query
	 * @param selectionArgs String array containing SNS_ID and USER_ID
	 * @param sortOrder the sort order
	 * @return a Cursor that contains all friend request list
	 */
	private Cursor executeFriendRequestQuery(String selection, String[] selectionArgs, String sortOrder) {

		// The default sorts by the avatar table's display_name, because the ORDER BY below is
		// prefixed with 'b.'. friend_request itself has no display_name column.
		String orderBy = Util.isEmpty(sortOrder) ? "display_name" : sortOrder;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		StringBuffer sb = new StringBuffer();
		// display_name comes from profile_avatar. The requester is matched by requester_id =
		// owner_id within the same sns_id, so a request with no avatar row for its requester is
		// left out.
		sb.append("select a.*, b.avatar_file, b.display_name ");
		sb.append("  from friend_request a            ");
		sb.append(" inner join profile_avatar b       ");
		sb.append("    on a.sns_id = ?                ");
		sb.append("   and a.user_id = ?               ");
		sb.append("   and a.sns_id = b.sns_id         ");
		sb.append("   and a.requester_id = b.owner_id ");
		// selection is appended straight after the ON conditions with no separator, so it must
		// start with its own ' and '. Its placeholders follow the two bound here. Example:
		// selection ' and a.is_notified = ?' needs selectionArgs {snsId, userId, notified}.
		if(selection != null){
			sb.append(selection);
		}
		sb.append(" order by b.").append(orderBy);
		return db.rawQuery(sb.toString(), selectionArgs);
	}

	/**
	 * Executes a query on the friend request table
	 *
	 * @param uri the Uri to query. This Uri can specify a row.
	 * @param projection the list of columns to put into the Cursor. If null all columns
	 * are included.
	 * @param selection a selection criteria to apply when filtering rows. If null
	 * then all rows are included.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return a Cursor that contains the query result.
	 */
	private Cursor executeFriendRequestQuery(Uri uri, String[] projection, String selection, String[] selectionArgs) {

		SQLiteQueryBuilder queryBuilder = getFriendRequestQuery();

		// With an AUTOINCREMENT key, ordering by _id returns requests in the order their rows were
		// inserted.
		return executeQuery(queryBuilder, uri, projection, selection, selectionArgs, "_id", null);
	}

	/**
	 * Executes specific FriendRequest record query
	 *
	 * @param selectionArgs String array containing snsId, userId and requesterId
	 * @param sortOrder the sort order
	 * @return a Cursor that contains query result.
	 */
	private Cursor executeFriendRequestItemQuery(String[] selectionArgs, String sortOrder) {

		// Same join as the friendrequest/withAvatar read, plus a third placeholder for
		// requester_id. selectionArgs must be exactly snsId, userId and requesterId. The tab
		// characters in the text are only whitespace to SQLite.
		String orderBy = Util.isEmpty(sortOrder) ? "display_name" : sortOrder;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		StringBuffer sb = new StringBuffer();
		sb.append("select a.*, b.avatar_file, b.display_name\t");
		sb.append("  from friend_request a           \t\t\t");
		sb.append(" inner join profile_avatar b       \t\t");
		sb.append("    on a.sns_id = ?                \t\t");
		sb.append("   and a.user_id = ?               \t\t");
		sb.append("   and a.sns_id = b.sns_id         \t\t");
		sb.append("   and a.requester_id = b.owner_id \t\t");
		sb.append("   and a.requester_id = ?\t\t\t\t\t");
		sb.append(" order by b.").append(orderBy);
		return db.rawQuery(sb.toString(), selectionArgs);
	}

	/**
	 * Executes Friend Count query,
	 * only friends(exclude login user)
	 * 
	 * @param selection a selection criteria to apply when filtering rows.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return a Cursor that contains the friend count
	 */
	private Cursor executeFriendCountQuery(String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// count(*) always yields one row with one column. With selection 'sns_id = ? and user_id =
		// ?' the statement becomes 'select count(*) from profile where sns_id = ? and user_id = ?
		// and user_id != owner_id', which skips the user's own profile row.
		String sql = "select count(*) from profile where " + selection + " and user_id != owner_id";
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Executes profile search query
	 *
	 * @param selectionArgs String array containing snsId, userId, searchText and optionally isFavorite
	 * @param sortOrder the sort order
	 * @return a Cursor that contains query result.
	 */
	private Cursor executeProfileSearchQuery(String[] selectionArgs, String sortOrder, boolean searchAll, boolean isFriendStatus4) {

		// Expects selectionArgs {snsId, userId, keyword}, or four elements with isFavorite last.
		// Index 2 is read without a length check, so an array shorter than three throws
		// ArrayIndexOutOfBoundsException.
		boolean isKeywordNull = false;
		String[] args = selectionArgs;

		// without a keyword the keyword argument is dropped from the bound arguments
		if (Util.isEmpty(selectionArgs[2])) {
			isKeywordNull = true;
			// Example: {snsId, userId, '', '1'} shrinks to three elements and becomes {snsId,
			// userId, '1'}. That matches the placeholders left once the LIKE clause is omitted. A
			// three-element array shrinks to {snsId, userId}.
			args = new String[selectionArgs.length - 1];
			args[0] = selectionArgs[0];
			args[1] = selectionArgs[1];
			if (selectionArgs.length == 4) {
				args[2] = selectionArgs[3];
			}
		}

		String orderBy = Util.isEmpty(sortOrder) ? "display_name COLLATE NOCASE " : sortOrder;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		StringBuffer sb = new StringBuffer();
		sb.append("select a.*, b.avatar_file, b.avatar_url ");
		sb.append("\r\n  from profile a               ");
		sb.append("\r\n inner join profile_avatar b   ");
		sb.append("\r\n    on a.sns_id = ?            ");
		sb.append("\r\n   and a.user_id = ?           ");
		sb.append("\r\n   and a._id = b._profile_id   ");
		// Unless searchAll is set, the user's own profile (owner_id equal to user_id) is excluded.
		if (!searchAll) {
			sb.append("\r\n   and a.owner_id != a.user_id ");
		}
		if (!isKeywordNull) {
			// The keyword is bound as given, so the caller supplies any '%' wildcards. Without
			// them LIKE matches whole names only, still ignoring ASCII case.
			sb.append("\r\n   and a.display_name like ?   ");
		}

		int length = selectionArgs.length;
		// The favourite filter depends on the original array length, not on args, so it still
		// applies after the keyword argument was dropped.
		if (length == 4) {
			sb.append("\r\n   and a.is_favorite = ? ");
		}
		if (isFriendStatus4) {
			// friend_status is a TEXT column, hence the quoted literal.
			sb.append("\r\n   and a.friend_status = '4'  ");
		}

		// The same 'a.' prefix rule for sortOrder applies as in the other joined profile reads.
		sb.append("\r\n order by a.").append(orderBy);
		return db.rawQuery(sb.toString(), args);
	}
	
	/**
	 * Variant that matches one keyword against display_name, email, phone_number and
	 * other_phone_number. selectionArgs must be {snsId, userId, kw, kw, kw, kw}, optionally with
	 * isFavorite as a seventh element, because the OR clause has four placeholders of its own.
	 */
	private Cursor executeProfileSearchQuery(String[] selectionArgs, String sortOrder, boolean searchAll, 
		boolean isFriendStatus4, boolean searchEtc) {
		boolean isKeywordNull = false;
		String[] args = selectionArgs;

		if (Util.isEmpty(selectionArgs[2])) {
			isKeywordNull = true;
			// Without a keyword all four keyword slots are dropped. {snsId, userId, '', '', '',
			// '', '1'} (length 7) becomes {snsId, userId, '1'} (length 3), and a six-element array
			// becomes {snsId, userId}.
			args = new String[selectionArgs.length - 4];
			args[0] = selectionArgs[0];
			args[1] = selectionArgs[1];
			if (selectionArgs.length == 7) {
				args[2] = selectionArgs[6];
			}
		}

		String orderBy = Util.isEmpty(sortOrder) ? "display_name COLLATE NOCASE " : sortOrder;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		StringBuffer sb = new StringBuffer();
		sb.append("select a.*, b.avatar_file, b.avatar_url ");
		sb.append("\r\n  from profile a               ");
		sb.append("\r\n inner join profile_avatar b   ");
		sb.append("\r\n    on a.sns_id = ?            ");
		sb.append("\r\n   and a.user_id = ?           ");
		sb.append("\r\n   and a._id = b._profile_id   ");
		if (!searchAll) {
			sb.append("\r\n   and a.owner_id != a.user_id ");
		}
		if (!isKeywordNull) {
			// Each of the four placeholders takes its own argument even when all carry the same
			// text, so the keyword is passed four times. other_phone_number is not qualified but
			// resolves to profile, since profile_avatar has no such column.
			sb.append("\r\n   and (a.display_name like ? or a.email like ? or a.phone_number like ? or other_phone_number like ?)   ");
		}

		int length = selectionArgs.length;
		// Seven original elements mean an isFavorite value was supplied after the four keyword
		// copies.
		if (length == 7) {
			sb.append("\r\n   and a.is_favorite = ? ");
		}
		if (isFriendStatus4) {
			sb.append("\r\n   and a.friend_status = '4'  ");
		}

		sb.append("\r\n order by a.").append(orderBy);
		return db.rawQuery(sb.toString(), args);
	}


	/**
	 * Executes specific Profile record query
	 * 
	 * @param uri the Uri to query. This Uri can specify a row.
	 * @param projection the list of columns to put into the Cursor. If null all columns
	 * are included.
	 * @return a Cursor with specific row.
	 */
	private Cursor executeProfileItemQuery(Uri uri, String[] projection) {
		// appendWhere limits the read to the URI's id, so for profile/5 the WHERE is just '_id =
		// 5'. Because _id is the primary key, the cursor holds at most one row.
		SQLiteQueryBuilder queryBuilder = getProfileItemQuery(uri);
		String orderBy = "display_name COLLATE NOCASE ";
		return executeQuery(queryBuilder, uri, projection, null, null, orderBy, null);
	}

	/**
	 * Executes specific Profile item query
	 * 
	 * @param uri the Uri to query. This Uri can specify a row.
	 * @return a Cursor that contains query result.
	 */
	private Cursor executeProfileSearchItemQuery(Uri uri) {
		// ContentUris.parseId reads the last path segment, so profile/searchFriend/42 yields '42'
		// for the single placeholder.
		String[] selection = {Long.toString(ContentUris.parseId(uri))};
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		StringBuffer sb = new StringBuffer();
		// The result holds the 22 profile columns at indices 0 to 21, then avatar_file at 22 and
		// avatar_url at 23 and again at 24. openFile reads indices 22 and 23, so adding a column
		// to profile shifts the values it reads.
		sb.append("select a.*, b.avatar_file, b.avatar_url, b.avatar_url ");
		sb.append("  from profile a               ");
		sb.append(" inner join profile_avatar b   ");
		// This join links the avatar row by sns_id, user_id and owner_id, not by _profile_id. It
		// therefore finds an avatar even when _profile_id was never set, and several matching
		// avatar rows give several result rows.
		sb.append("    on a._id = ?               ");
		sb.append("   and a.sns_id = b.sns_id     ");
		sb.append("   and a.user_id = b.user_id   ");
		sb.append("   and a.owner_id = b.owner_id ");
		return db.rawQuery(sb.toString(), selection);
	}

	/**
	 * Selects the owner_id of the oldest friend that may be deleted
	 * 
	 * @param selection String array containing snsId and userId
	 * @return a Cursor that contains query result.
	 */
	private Cursor executeProfileDeleteItemQuery(String[] selection) {
		// Here selection is the argument array {snsId, userId}; the SQL has no caller-supplied
		// text.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		// Keeps only other people's profiles that are not synced to contacts, not favourites and
		// not at friend_status 4. It then takes the one with the smallest published value, so the
		// cursor has zero or one row. The newline appends are only whitespace.
		sb.append("select owner_id from profile ");
		sb.append("\n");
		sb.append(" where sns_id=?              ");
		sb.append("\n");
		sb.append("   and user_id=?             ");
		sb.append("\n");
		sb.append("   and user_id != owner_id   ");
		sb.append("\n");
		sb.append("   and sync_to_contacts=0    ");
		sb.append("\n");
		sb.append("   and is_favorite=0         ");
		sb.append("\n");
		sb.append("   and friend_status!=4      ");
		sb.append("\n");
		// published is an INTEGER column, so ordering is numeric. SQLite puts NULL values first in
		// ascending order, so a profile with no published value is picked before any dated one.
		sb.append(" order by published          ");
		sb.append("\n");
		sb.append(" limit 1                     ");
		return db.rawQuery(sb.toString(), selection);
	}

	/**
	 * Executes a query on all rows of the profile_info table
	 * 
	 * @param uri the Uri to query. This Uri can basically specify a row.
	 * @param projection the list of columns to put into the Cursor. If null all columns
	 * are included.
	 * @param selection a selection criteria to apply when filtering rows. If null
	 * then all rows are included.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @param sortOrder How to order the rows. If null the default sort order will be used.
	 * @return a Cursor that contains the query result.
	 */
	private Cursor executeProfileInfoQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = getProfileInfoQuery();
		// The default _id order is insertion order for this AUTOINCREMENT key, which keeps
		// name/value pairs in the order they were stored.
		String orderBy = Util.isEmpty(sortOrder) ? "_id" : sortOrder;
		return executeQuery(queryBuilder, uri, projection, selection, selectionArgs, orderBy, null);
	}

	/**
	 * Executes a query on the profile_info rows of a specific profile
	 * 
	 * @param uri the Uri to query. This Uri can basically specify a row.
	 * @return a Cursor that contains query result.
	 */
	private Cursor executeProfileInfoItemQuery(Uri uri, String[] projection) {
		// The id in profileinfo/# is a profile id, because getProfileInfoItemQuery filters on
		// _profile_id. The cursor holds every name/value row of that profile, not a single row.
		SQLiteQueryBuilder queryBuilder = getProfileInfoItemQuery(uri);
		String orderBy = "_id";
		return executeQuery(queryBuilder, uri, projection, null, null, orderBy, null);
	}

	/**
	 * Executes a query on all rows of the profile_avatar table
	 * 
	 * @param uri the Uri to query. This Uri can specify a row.
	 * @param projection the list of columns to put into the Cursor. If null all columns
	 * are included.
	 * @param selection a selection criteria to apply when filtering rows. If null
	 * then all rows are included.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @param sortOrder How to order the rows. If null the default sort order will be used.
	 * @return a Cursor that contains the query result.
	 */
	private Cursor executeProfileAvatarQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = getProfileAvatarQuery();
		// profile_avatar has its own display_name column, so the default case-insensitive name
		// order applies here without a join.
		String orderBy = Util.isEmpty(sortOrder) ? "display_name COLLATE NOCASE " : sortOrder;
		return executeQuery(queryBuilder, uri, projection, selection, selectionArgs, orderBy, null);
	}

	/**
	 * Executes a query on a specific row of the profile_avatar table
	 * 
	 * @param uri the Uri to query. This Uri can specify a row.
	 * @return a Cursor that contains query result.
	 */
	private Cursor executeProfileAvatarItemQuery(Uri uri, String[] projection) {
		// openFile calls this with the projection {avatar_file, avatar_url} and reads the two
		// columns at indices 0 and 1.
		SQLiteQueryBuilder queryBuilder = getProfileAvatarItemQuery(uri);
		String orderBy = "display_name COLLATE NOCASE ";
		return executeQuery(queryBuilder, uri, projection, null, null, orderBy, null);
	}

	/**
	 * Creates a query builder of the friend_request table
	 * 
	 * @return SQLiteQueryBuilder
	 */
	private SQLiteQueryBuilder getFriendRequestQuery() {
		// A new builder is made on every call, so tables, projection maps and appended WHERE text
		// never carry over between requests.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("friend_request");
		queryBuilder.setProjectionMap(FRIEND_REQUEST_PROJECTION_MAP);
		return queryBuilder;
	}

	/**
	 * Creates a query builder of the profile table
	 * 
	 * @return SQLiteQueryBuilder
	 */
	private SQLiteQueryBuilder getProfileQuery() {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("profile");
		queryBuilder.setProjectionMap(PROFILE_PROJECTION_MAP);
		return queryBuilder;
	}

	/**
	 * Creates a query builder of the profile table with an uri
	 * 
	 * @param uri the Uri to query. This Uri can specify a row.
	 * @return SQLiteQueryBuilder
	 */
	private SQLiteQueryBuilder getProfileItemQuery(Uri uri) {
		SQLiteQueryBuilder queryBuilder = getProfileQuery();
		// Segment 1 of 'profile/5' is '5'. The matcher's '#' has already made sure it is numeric
		// before it is put into the WHERE text.
		queryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
		return queryBuilder;
	}

	/**
	 * Create a query builder of the profile_info table
	 * 
	 * @return SQLiteQueryBuilder
	 */
	private SQLiteQueryBuilder getProfileInfoQuery() {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("profile_info");
		queryBuilder.setProjectionMap(PROFILE_INFO_PROJECTION_MAP);
		return queryBuilder;
	}

	/**
	 * Create a query builder of the profile_info table with an uri
	 * 
	 * @param uri the Uri to query. This Uri can specify a row.
	 * @return SQLiteQueryBuilder
	 */
	private SQLiteQueryBuilder getProfileInfoItemQuery(Uri uri) {
		SQLiteQueryBuilder queryBuilder = getProfileInfoQuery();
		// Filters on _profile_id, not _id, so the URI id names the owning profile row.
		queryBuilder.appendWhere("_profile_id = " + uri.getPathSegments().get(1));
		return queryBuilder;
	}

	/**
	 * Creates a query builder of the profile_avatar table
	 *
	 * @return SQLiteQueryBuilder
	 */
	private SQLiteQueryBuilder getProfileAvatarQuery() {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("profile_avatar");
		queryBuilder.setProjectionMap(PROFILE_AVATAR_PROJECTION_MAP);
		return queryBuilder;
	}

	/**
	 * Creates a query builder of the profile_avatar table with an uri
	 *
	 * @param uri the Uri to query. This Uri can specify a row.
	 * @return SQLiteQueryBuilder
	 */
	private SQLiteQueryBuilder getProfileAvatarItemQuery(Uri uri) {
		SQLiteQueryBuilder queryBuilder = getProfileAvatarQuery();
		// Here the id is profile_avatar's own _id, not its _profile_id.
		queryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
		return queryBuilder;
	}

	/**
	 * Handles an insert into this Content Provider.
	 *
	 * @param uri the Uri to insert into.
	 * @param initialValues a ContentValues containing the fields and data to add
	 * to specific table.
	 * @return a Uri that points to the newly inserted version.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Logging.d(TAG, "insert. uri = " + uri);

		Uri uriInserted;
		// Only the four collection URIs accept inserts. Item, search, count and withAvatar URIs
		// throw IllegalArgumentException.
		switch (URI_MATCHER.match(uri)) {
		case PROFILE:
			uriInserted = insertProfile(uri, initialValues);
			break;
		case PROFILE_INFO:
			uriInserted = insertProfileInfo(uri, initialValues);
			break;
		case PROFILE_AVATAR:
			uriInserted = insertProfileAvatar(uri, initialValues);
			break;
		case FRIEND_REQEUST:
			uriInserted = insertFriendRequest(uri, initialValues);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Logging.d(TAG, "a new inserted uri = " + uriInserted);
		// Observers are notified on the new row's URI, for example .../profile/12. Cursors
		// register for descendants of their notification URI, so a cursor on .../profile hears
		// this, but one on .../profile/searchFriend does not.
		getContext().getContentResolver().notifyChange(uriInserted, null);
		return uriInserted;
	}

	/**
	 * Inserts new <code>ContentValues</code> into the profile table
	 *
	 * @param uri the Uri to insert into.
	 * @param values a ContentValues containing the fields and data to add
	 * to specific table.
	 * @return a Uri that points to the newly inserted version.
	 */
	private Uri insertProfile(Uri uri, ContentValues values) {
		// The four checks only test that each key is present, so a key mapped to null passes.
		// Because profile has UNIQUE (sns_id, user_id, owner_id), a second insert of the same
		// triple fails.
		if (values.containsKey("sns_id") == false) {
			throw new IllegalArgumentException("sns_id should not be null");
		}
		if (values.containsKey("user_id") == false) {
			throw new IllegalArgumentException("user_id should not be null");
		}
		if (values.containsKey("owner_id") == false) {
			throw new IllegalArgumentException("owner_id should not be null");
		}
		if (values.containsKey("owner_name") == false) {
			throw new IllegalArgumentException("owner_name should not be null");
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// insert returns -1 on failure, for example on a NOT NULL or UNIQUE violation, and that
		// falls through to the SQLException below. owner_name is the column SQLite sets to NULL if
		// values were empty, which the checks above already rule out.
		long rowId = db.insert("profile", "owner_name", values);
		if (rowId > 0) {
			return ContentUris.withAppendedId(uri, rowId);
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Inserts new <code>ContentValues</code> into the profile_info table
	 * 
	 * @param uri the Uri to insert into.
	 * @param values a ContentValues containing the fields and data to add
	 * to specific table.
	 * @return a Uri that points to the newly inserted version.
	 */
	private Uri insertProfileInfo(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// No keys are required for profile_info. Because name is given as the null column, even an
		// empty ContentValues inserts a row.
		long rowId = db.insert("profile_info", "name", values);
		if (rowId > 0) {
			return ContentUris.withAppendedId(uri, rowId);
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Inserts new <code>ContentValues</code> into the profile_avatar table
	 *
	 * @param uri the Uri to insert into.
	 * @param values a ContentValues containing the fields and data to add
	 * to specific table.
	 * @return a Uri that points to the newly inserted version.
	 */
	private Uri insertProfileAvatar(Uri uri, ContentValues values) {
		// _profile_id is not required, so an avatar row can be stored without a link to its
		// profile. Such rows are then missed by the profile joins on _profile_id, though not by
		// the search item join.
		if (values.containsKey("sns_id") == false) {
			throw new IllegalArgumentException("sns_id should not be null");
		}
		if (values.containsKey("user_id") == false) {
			throw new IllegalArgumentException("user_id should not be null");
		}
		if (values.containsKey("owner_id") == false) {
			throw new IllegalArgumentException("owner_id should not be null");
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert("profile_avatar", "user_id", values);
		if (rowId > 0) {
			return ContentUris.withAppendedId(uri, rowId);
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Inserts new <code>ContentValues</code> into the friend_request table
	 *
	 * @param uri the Uri to insert into.
	 * @param values a ContentValues containing the fields and data to add
	 * to specific table.
	 * @return a Uri that points to the newly inserted version.
	 */
	private Uri insertFriendRequest(Uri uri, ContentValues values) {
		// sns_id and user_id are required here because both are NOT NULL in the friend_request
		// schema; requester_id may be left out.
		if (values.containsKey("sns_id") == false) {
			throw new IllegalArgumentException("sns_id should not be null");
		}
		if (values.containsKey("user_id") == false) {
			throw new IllegalArgumentException("user_id should not be null");
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert("friend_request", "user_id", values);
		if (rowId > 0) {
			return ContentUris.withAppendedId(uri, rowId);
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Handles requests for updates to one or more rows. The implementation
	 * should update all rows matching the selection to set the columns
	 * according to the provided values map.
	 *
	 * @param uri the Uri to update. This Uri may be an item with ID.
	 * @param values a Bundle mapping from column names to new column values (NULL is a valid
	 * value).
	 * @param selection an optional restriction to apply to rows when updating.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows affected.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Logging.d(TAG, "update. uri = " + uri);

		int count;
		// Updates accept collection and item URIs. For item URIs, '_id = n' is combined with the
		// caller's selection first. Search, count and withAvatar URIs throw
		// IllegalArgumentException.
		switch (URI_MATCHER.match(uri)) {
		case PROFILE:
			count = updateProfile(uri, values, selection, selectionArgs);
			break;
		case PROFILE_ID:
			count = updateProfileItem(uri, values, selection, selectionArgs);
			break;
		case PROFILE_INFO:
			count = updateProfileInfo(uri, values, selection, selectionArgs);
			break;
		case PROFILE_INFO_ID:
			count = updateProfileInfoItem(uri, values, selection, selectionArgs);
			break;
		case PROFILE_AVATAR:
			count = updateProfileAvatar(uri, values, selection, selectionArgs);
			break;
		case PROFILE_AVATAR_ID:
			count = updateProfileAvatarItem(uri, values, selection, selectionArgs);
			break;
		case FRIEND_REQEUST:
			count = updateFriendRequest(uri, values, selection, selectionArgs);
			break;
		case FRIEND_REQEUST_ID:
			count = updateFriendRequestItem(uri, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified on the request URI, not on each changed row, and even when count
		// is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		Logging.d(TAG, count + " rows are updated");
		return count;
	}

	/**
	 * Updates <code>ContentValues</code> into the profile table
	 *
	 * @param uri the Uri to update. This Uri may be an item with ID.
	 * @param values a Bundle mapping from column names to new column values (NULL is a valid
	 * value).
	 * @param selection an optional restriction to apply to rows when updating.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows affected.
	 */
	private int updateProfile(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// A null selection updates every row of the table.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.update("profile", values, selection, selectionArgs);
	}


	/**
	 * Updates specific <code>ContentValues</code> into the profile table
	 *
	 * @param uri the Uri to update. This Uri may be an item with ID.
	 * @param values a Bundle mapping from column names to new column values (NULL is a valid
	 * value).
	 * @param selection an optional restriction to apply to rows when updating.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows affected.
	 */
	private int updateProfileItem(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// For profile/5 with selection 'status = ?', the WHERE becomes '_id=5 and (status = ?)'.
		// selectionArgs bind only the caller's placeholders, because the id is written as a
		// literal. The parentheses stop an OR inside selection from widening the match beyond that
		// id.
		String id = uri.getPathSegments().get(1);
		StringBuffer where = new StringBuffer();
		where.append("_id").append('=').append(id);
		if (false == Util.isEmpty(selection)) {
			where.append(" and (").append(selection).append(')');
		}
		return updateProfile(uri, values, where.toString(), selectionArgs);
	}

	/**
	 * Updates <code>ContentValues</code> into the profile_info table
	 * 
	 * @param uri the Uri to update. This Uri may be an item with ID.
	 * @param values a Bundle mapping from column names to new column values (NULL is a valid
	 * value).
	 * @param selection an optional restriction to apply to rows when updating.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows affected.
	 */
	private int updateProfileInfo(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.update("profile_info", values, selection, selectionArgs);
	}

	/**
	 * Updates specific <code>ContentValues</code> into the profile_info table
	 * 
	 * @param uri the Uri to update. This Uri may be an item with ID.
	 * @param values a Bundle mapping from column names to new column values (NULL is a valid
	 * value).
	 * @param selection an optional restriction to apply to rows when updating.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows affected.
	 */
	private int updateProfileInfoItem(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The id here is profile_info's own _id. The profileinfo/# read treats the same number as
		// _profile_id.
		String id = uri.getPathSegments().get(1);
		StringBuffer where = new StringBuffer();
		where.append("_id").append('=').append(id);
		if (false == Util.isEmpty(selection)) {
			where.append(" and (").append(selection).append(')');
		}
		return updateProfileInfo(uri, values, where.toString(), selectionArgs);
	}

	/**
	 * Updates <code>ContentValues</code> into the profile_avatar table
	 *
	 * @param uri the Uri to update. This Uri may be an item with ID.
	 * @param values a Bundle mapping from column names to new column values (NULL is a valid
	 * value).
	 * @param selection an optional restriction to apply to rows when updating.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows affected.
	 */
	private int updateProfileAvatar(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.update("profile_avatar", values, selection, selectionArgs);
	}

	/**
	 * Updates specific <code>ContentValues</code> into the profile_avatar table
	 *
	 * @param uri the Uri to update. This Uri may be an item with ID.
	 * @param values a Bundle mapping from column names to new column values (NULL is a valid
	 * value).
	 * @param selection an optional restriction to apply to rows when updating.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows affected.
	 */
	private int updateProfileAvatarItem(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Same id-and-selection combination as updateProfileItem, applied to profile_avatar rows
		// by their own _id.
		String id = uri.getPathSegments().get(1);
		StringBuffer where = new StringBuffer();
		where.append("_id").append('=').append(id);
		if (false == Util.isEmpty(selection)) {
			where.append(" and (").append(selection).append(')');
		}
		return updateProfileAvatar(uri, values, where.toString(), selectionArgs);
	}

	/**
	 * Updates <code>ContentValues</code> into the friend_request table
	 *
	 * @param uri the Uri to update. This Uri may be an item with ID.
	 * @param values a Bundle mapping from column names to new column values (NULL is a valid
	 * value).
	 * @param selection an optional restriction to apply to rows when updating.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows affected.
	 */
	private int updateFriendRequest(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.update("friend_request", values, selection, selectionArgs);
	}

	/**
	 * Updates specific <code>ContentValues</code> into the friend_request table
	 *
	 * @param uri the Uri to update. This Uri must be an item with ID.
	 * @param values a Bundle mapping from column names to new column values (NULL is a valid
	 * value).
	 * @param selection an optional restriction to apply to rows when updating.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows affected.
	 */
	private int updateFriendRequestItem(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// friendrequest/# is matched by _id here, while the query path for the same URI ignores
		// the id.
		String id = uri.getPathSegments().get(1);
		StringBuffer where = new StringBuffer();
		where.append("_id").append('=').append(id);
		if (false == Util.isEmpty(selection)) {
			where.append(" and (").append(selection).append(')');
		}
		return updateFriendRequest(uri, values, where.toString(), selectionArgs);
	}

	/**
	 * Deletes rows from content provider
	 *
	 * @param uri the Uri to delete. This Uri may be an item with ID.
	 * @param selection an optional restriction to apply to rows when deleting.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows deleted.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Logging.d(TAG, "delete. uri = " + uri);

		int count;
		// Mirrors update: collection URIs use the caller's selection as given, and item URIs
		// restrict by _id first. Any other matched code throws IllegalArgumentException.
		switch (URI_MATCHER.match(uri)) {
		case PROFILE:
			count = deleteProfile(uri, selection, selectionArgs);
			break;
		case PROFILE_ID:
			count = deleteProfileItem(uri, selection, selectionArgs);
			break;
		case PROFILE_INFO:
			count = deleteProfileInfo(uri, selection, selectionArgs);
			break;
		case PROFILE_INFO_ID:
			count = deleteProfileInfoItem(uri, selection, selectionArgs);
			break;
		case PROFILE_AVATAR:
			count = deleteProfileAvatar(uri, selection, selectionArgs);
			break;
		case PROFILE_AVATAR_ID:
			count = deleteProfileAvatarItem(uri, selection, selectionArgs);
			break;
		case FRIEND_REQEUST:
			count = deleteFriendRequest(uri, selection, selectionArgs);
			break;
		case FRIEND_REQEUST_ID:
			count = deleteFriendRequestItem(uri, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Even when nothing was deleted, observers of the request URI are notified.
		getContext().getContentResolver().notifyChange(uri, null);
		Logging.d(TAG, count + " rows are deleted");
		return count;
	}

	/**
	 * Deletes rows of the profile table
	 *
	 * @param uri the Uri to delete. This Uri may be an item with ID.
	 * @param selection an optional restriction to apply to rows when deleting.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows deleted.
	 */
	private int deleteProfile(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// A null selection deletes every row of the profile table.
		return db.delete("profile", selection, selectionArgs);
	}


	/**
	 * Deletes a specific row of the profile table
	 *
	 * @param uri the Uri to delete. This Uri must be an item with ID.
	 * @param selection an optional restriction to apply to rows when deleting.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows deleted.
	 */
	private int deleteProfileItem(Uri uri, String selection, String[] selectionArgs) {
		// Example: profile/7 with a null selection deletes with '_id=7' alone; a non-empty
		// selection can only narrow that further.
		String id = uri.getPathSegments().get(1);
		StringBuffer where = new StringBuffer();
		where.append("_id").append('=').append(id);
		if (false == Util.isEmpty(selection)) {
			where.append(" and (").append(selection).append(')');
		}
		return deleteProfile(uri, where.toString(), selectionArgs);
	}

	/**
	 * Deletes rows of the profile_info table
	 * 
	 * @param uri the Uri to delete. This Uri may be an item with ID.
	 * @param selection an optional restriction to apply to rows when deleting.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows deleted.
	 */
	private int deleteProfileInfo(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.delete("profile_info", selection, selectionArgs);
	}


	/**
	 * Deletes a specific row of the profile_info table
	 * 
	 * @param uri the Uri to delete. This Uri may be an item with ID.
	 * @param selection an optional restriction to apply to rows when deleting.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows deleted.
	 */
	private int deleteProfileInfoItem(Uri uri, String selection, String[] selectionArgs) {
		// Deletes by profile_info's own _id, so profileinfo/# removes one name/value row, whereas
		// reading the same URI returns all rows of a profile.
		String id = uri.getPathSegments().get(1);
		StringBuffer where = new StringBuffer();
		where.append("_id").append('=').append(id);
		if (false == Util.isEmpty(selection)) {
			where.append(" and (").append(selection).append(')');
		}
		return deleteProfileInfo(uri, where.toString(), selectionArgs);
	}

	/**
	 * Deletes rows of the profile_avatar table
	 *
	 * @param uri the Uri to delete. This Uri may be an item with ID.
	 * @param selection an optional restriction to apply to rows when deleting.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows deleted.
	 */
	private int deleteProfileAvatar(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.delete("profile_avatar", selection, selectionArgs);
	}

	/**
	 * Deletes a specific row of the profile_avatar table
	 *
	 * @param uri the Uri to delete. This Uri must be an item with ID.
	 * @param selection an optional restriction to apply to rows when deleting.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows deleted.
	 */
	private int deleteProfileAvatarItem(Uri uri, String selection, String[] selectionArgs) {
		// The id is profile_avatar's _id, so this removes one avatar row and leaves the profile
		// row untouched.
		String id = uri.getPathSegments().get(1);
		StringBuffer where = new StringBuffer();
		where.append("_id").append('=').append(id);
		if (false == Util.isEmpty(selection)) {
			where.append(" and (").append(selection).append(')');
		}
		return deleteProfileAvatar(uri, where.toString(), selectionArgs);
	}

	/**
	 * Deletes rows of the friend_request table
	 *
	 * @param uri the Uri to delete. This Uri may be an item with ID.
	 * @param selection an optional restriction to apply to rows when deleting.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows deleted.
	 */
	private int deleteFriendRequest(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.delete("friend_request", selection, selectionArgs);
	}

	/**
	 * Deletes a specific row of the friend_request table
	 *
	 * @param uri the Uri to delete. This Uri may be an item with ID.
	 * @param selection an optional restriction to apply to rows when deleting.
	 * @param selectionArgs You may include ?s in selection, which will be replaced by
	 * the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @return the number of rows deleted.
	 */
	private int deleteFriendRequestItem(Uri uri, String selection, String[] selectionArgs) {
		// The id is friend_request's _id, as in updateFriendRequestItem.
		String id = uri.getPathSegments().get(1);
		StringBuffer where = new StringBuffer();
		where.append("_id").append('=').append(id);
		if (false == Util.isEmpty(selection)) {
			where.append(" and (").append(selection).append(')');
		}
		return deleteFriendRequest(uri, where.toString(), selectionArgs);
	}

	/**
	 * Handles requests for the MIME type of the data at a given URI.
	 *
	 * @param uri 
	 * @return the MIME type String.
	 */
	@Override
	public String getType(Uri uri) {
		Logging.d(TAG, "getType. uri = " + uri);

		int match = URI_MATCHER.match(uri);

		// The type depends only on the match code. profile/5 is code 1 and gets the item type, and
		// profileinfo (code 3) gets entry 3. friendrequest/# (code 8) and every code from 9 up
		// fail the length check and throw.
		if (match == UriMatcher.NO_MATCH || match >= CONTENT_TYPES.length) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String contentType = CONTENT_TYPES[match];
		Logging.d(TAG, "contentType = " + contentType);
		return contentType;
	}

	/**
	 * Opens the avatar file for a specific URI, downloading it first if it
	 * is not stored yet. The file is always opened read-only.
	 * 
	 * @param uri the URI to the content provider
	 * @param mode The file mode (not used).
	 * @throws FileNotFoundException if note found
	 * @return The file descriptor that can be used by the caller for accessing the file,
	 *         or null if no avatar is known
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

		try {
			String avatarFile = null;
			// An avatarUrl query parameter takes precedence over the URI path.
			String avatarUrl = uri.getQueryParameter("avatarUrl");
			if (avatarUrl != null) {
				// The local file name is the URL's String.hashCode() written in decimal. The same
				// URL always maps to the same file, and the name can begin with '-'.
				avatarFile = Integer.toString(avatarUrl.hashCode());
			} else if (URI_MATCHER.match(uri) == PROFILE_AVATAR_ID) {
				// profileavatar/# reads the avatar row by its own _id. If no row matches, both
				// values stay null and the method returns null.
				Cursor cursor = executeProfileAvatarItemQuery(uri, new String[]{"avatar_file", 
						"avatar_url"});
				if (cursor != null) {
					try {
						if (cursor.moveToNext()) {
							avatarFile = cursor.getString(0);
							avatarUrl = cursor.getString(1);
						}
					} finally {
						// Closing in finally releases the cursor even if getString throws.
						cursor.close();
					}
				}

			} else if (URI_MATCHER.match(uri) == PROFILE_ALL_ID) {
				// For the three search item URIs, the joined query puts the profile columns first,
				// followed by the avatar columns.
				Cursor cursor = executeProfileSearchItemQuery(uri);
				if (cursor != null) {
					try {
						if (cursor.moveToNext()) {
							// The profile table has 22 columns, indices 0 to 21, so avatar_file is
							// at 22 and avatar_url at 23. Only the first row is read if several
							// match.
							avatarFile = cursor.getString(22);
							avatarUrl = cursor.getString(23);
						}
					} finally {
						cursor.close();
					}
				}
			}

			ParcelFileDescriptor pid = null;

			// Returning null tells the caller that no avatar is known. On the avatarUrl path both
			// values are set, so null comes only from a missing row, null columns or a URI that
			// matches neither item code.
			if (avatarFile == null || avatarUrl == null) {
				return null;
			}

			// A download is tried only when FileUtil.existsProfileFile reports no stored file. It
			// runs on the calling thread, so openFile waits until handler.getMediaData returns.
			if (FileUtil.existsProfileFile(avatarFile, getContext()) == false) {
				final ICommunityNetworkHandler handler = 
					NetworkHandlerFactory.getInstance().getCommunityNetworkHandler();

				try {
					// get the avatar image using avatar URL	
					byte[] data = handler.getMediaData(avatarUrl);

					// save the avatar image into the filesystem
					FileUtil.urlToProfileFile(data, avatarFile, getContext());

				} catch (Exception e) {
					// A failed download is only logged. The file is still opened afterwards, so a
					// missing file then ends in FileNotFoundException from
					// ParcelFileDescriptor.open.
					Logging.w(TAG, "saveAvatarFile", e);
				}
			}

			pid = ParcelFileDescriptor.open(FileUtil.getProfileFile(avatarFile, getContext()), ParcelFileDescriptor.MODE_READ_ONLY);

			return pid;

		} catch(FileNotFoundException e) {
			// FileNotFoundException is rethrown as is. Exceptions from the queries or from
			// NetworkHandlerFactory also propagate, since only the download and save are wrapped
			// in the inner catch.
			throw e;
		}

	}


	/**
	 * This is a helper class created to manage the profile database resources.
	 *
	 */
	public static class TableManageHelper {

		/**
		 * This method get called whenever corresponding database is being 
		 * created. The method will create required tables using its statement
		 * and execute it.
		 * 
		 * @param db SQLiteDatabase instance
		 */
		public static void onCreate(SQLiteDatabase db) {
			// Runs against a database without these tables. onReset also calls it after dropping
			// everything.
			Logging.w(TAG, "Creating tables for profile");

			// Columns are listed in the order that a.* returns them, which openFile relies on for
			// indices 22 and 23. The UNIQUE triple makes a repeated insert of the same sns_id,
			// user_id and owner_id fail.
			db.execSQL(" CREATE TABLE profile(                                                            _id                INTEGER PRIMARY KEY AUTOINCREMENT                                        ,sns_id             TEXT    NOT NULL                                                         ,user_id            TEXT    NOT NULL                                                         ,owner_id           TEXT                                                                     ,owner_name         TEXT                                                                     ,display_name       TEXT                                                                     ,email              TEXT                                                                     ,phone_number       TEXT                                                                     ,other_phone_number TEXT                                                                     ,gender             TEXT                                                                     ,status             TEXT                                                                     ,birthday           TEXT                                                                     ,published          INTEGER                                                                  ,work               TEXT                                                                     ,location           TEXT                                                                     ,friend_status      TEXT                                                                     ,follower_cnt       INTEGER                                                                  ,following_cnt      INTEGER                                                                  ,is_protected       INTEGER                                                                  ,is_favorite        INTEGER                                                                  ,sync_to_contacts   INTEGER(1)    DEFAULT 0                                                  ,extension          TEXT                                                , UNIQUE (sns_id, user_id, owner_id))                                                       ");

			// Holds _profile_id for joins from profile, and also its own sns_id, user_id and
			// owner_id, which the search item join and the friend request joins match on.
			db.execSQL(" CREATE TABLE profile_avatar(                                                     _id                INTEGER PRIMARY KEY AUTOINCREMENT                                        ,_profile_id        INTEGER                                                                  ,sns_id             TEXT    NOT NULL                                                         ,user_id            TEXT    NOT NULL                                                         ,owner_id           TEXT                                                                     ,display_name       TEXT                                                                     ,avatar_url         TEXT                                                                     ,avatar_file        TEXT                                                )                                                                                           ");

			// requester_id is matched against profile_avatar.owner_id to find the requester's name
			// and picture.
			db.execSQL(" CREATE TABLE friend_request(                                                     _id                INTEGER PRIMARY KEY AUTOINCREMENT                                        ,sns_id             TEXT    NOT NULL                                                         ,user_id            TEXT    NOT NULL                                                         ,requester_id       TEXT                                                                     ,status             TEXT                                                                     ,published          INTEGER                                                                  ,request_id         TEXT                                                                     ,request_message    TEXT                                                                     ,is_notified\t     INTEGER                                             )                                                                                           ");
			// name/value pairs of one profile (_profile_id = profile._id)
			db.execSQL("CREATE TABLE profile_info("
				+ "_id                INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ",_profile_id        INTEGER"
				+ ",name               TEXT"
				+ ",value              TEXT"
				+ ")");
			// The composite index serves lookups by sns_id, user_id and owner_id. The second index
			// serves the joins on _profile_id.
			db.execSQL("CREATE INDEX idx_profile_avatar ON profile_avatar (sns_id, user_id, owner_id)");
			db.execSQL("CREATE INDEX idx_profile_avatar_profile_id ON profile_avatar (_profile_id)");
		}

		/**
		 * This method gets call when ever the database will be upgraded to a 
		 * new version.
		 * 
		 * @param db instance of SQLiteDatabase
		 * @param oldVersion old version of database
		 * @param newVersion new database
		 */
		public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * This method get called whenever corresponding database is being 
		 * reset.
		 * 
		 * @param db SQLiteDatabase instance
		 */
		public static void onReset(SQLiteDatabase db) {
			Logging.w(TAG, "Reseting tables for profile");

			// IF EXISTS lets the reset run on a schema that was only partly created. All data in
			// the four tables is lost before onCreate builds them again.
			db.execSQL("DROP INDEX IF EXISTS idx_profile_avatar");
			db.execSQL("DROP INDEX IF EXISTS idx_profile_avatar_profile_id");
			db.execSQL("DROP TABLE IF EXISTS profile");
			db.execSQL("DROP TABLE IF EXISTS profile_avatar");
			db.execSQL("DROP TABLE IF EXISTS friend_request");
			db.execSQL("DROP TABLE IF EXISTS profile_info");

			// Creating table again
			onCreate(db);
		}
	}

}
