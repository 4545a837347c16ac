/*
 * Serves the feed, feed comment and feed attachment tables of the shared SNS database through the
 * ContentProvider interface. Each call matches its URI against URI_MATCHER to get an integer code,
 * and a switch on that code picks a per-table helper. The plain table and single-row paths go
 * through SQLiteQueryBuilder with a column projection map. The named feed sub-paths run hand-built
 * SQL whose positional arguments come straight from selectionArgs. Writes use the writable
 * database and then notify the content resolver so that cursors registered on the URI reload, and
 * TableManageHelper holds the CREATE and DROP statements for the three tables.
 */
package com.lge.sns.content.feed;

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

public class FeedProvider extends ContentProvider {
	/**
	 * MIME types indexed by matcher code: even entries are directory types and odd entries
	 * single-row types. Codes 0 to 5 map to feed, feed item, comment, comment item, attachment and
	 * attachment item in that order. getType indexes this array directly by match code, so the
	 * first six matcher codes must keep this alignment.
	 */
	private static final String[] CONTENT_TYPES = {
		"vnd.android.cursor.dir/vnd.lge.sns.feed", 
		"vnd.android.cursor.item/vnd.lge.sns.feed", 
		"vnd.android.cursor.dir/vnd.lge.sns.feedcomment", 
		"vnd.android.cursor.item/vnd.lge.sns.feedcomment", 
		"vnd.android.cursor.dir/vnd.lge.sns.feedattachment", 
		"vnd.android.cursor.item/vnd.lge.sns.feedattachment"
	};

	/**
	 * Codes 0 to 5 are the table and row paths. Codes 6 to 17 are named query paths that only
	 * query() handles. Because "#" matches digits only, literal segments such as "feed/count"
	 * never collide with "feed/#".
	 */
	private static UriMatcher URI_MATCHER = null;
	
	/**
	 * Identity maps from exposed column names to table columns. SQLiteQueryBuilder rejects a
	 * requested column that is not a key here, and a null projection selects every mapped column.
	 * A new table column must therefore also be added to the matching map before it can be read
	 * through the builder paths.
	 */
	private static HashMap<String, String> FEED_PROJECTION_MAP = null;
	private static HashMap<String, String> FEED_COMMENT_PROJECTION_MAP = null;
	private static HashMap<String, String> FEED_ATTACHMENT_PROJECTION_MAP = null;

	/**
	 * Shared helper obtained in onCreate. Every operation asks it for a readable or writable
	 * database per call instead of keeping its own handle.
	 */
	private SnsDatabaseOpenHelper mOpenHelper;
	
	static {
		// With NO_MATCH as the root code, an unregistered URI matches as -1, which falls to the
		// default branch of every dispatcher and becomes an IllegalArgumentException.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed", 0);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed/#", 1);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feedcomment", 2);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feedcomment/#", 3);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feedattachment", 4);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feedattachment/#", 5);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed/count", 6);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed/oldest", 7);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed/profile", 8);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed/homeprofile", 9);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed/max_published", 10);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed/max_feedId", 11);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed/walltowall", 12);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed/profile_page", 13);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed/homeprofile_page", 14);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed/profile_item", 15);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feed/feedid", 16);
		URI_MATCHER.addURI("com.lge.sns.content.feed.provider", "feedattachment/feed", 17);

		FEED_PROJECTION_MAP = new HashMap<String, String>();
		FEED_PROJECTION_MAP.put("_id", "_id");
		FEED_PROJECTION_MAP.put("sns_id", "sns_id");
		FEED_PROJECTION_MAP.put("user_id", "user_id");
		FEED_PROJECTION_MAP.put("feed_type", "feed_type");
		FEED_PROJECTION_MAP.put("feed_id", "feed_id");
		FEED_PROJECTION_MAP.put("owner_id", "owner_id");
		FEED_PROJECTION_MAP.put("author_id", "author_id");
		FEED_PROJECTION_MAP.put("content", "content");
		FEED_PROJECTION_MAP.put("published", "published");
		FEED_PROJECTION_MAP.put("opened", "opened");
		FEED_PROJECTION_MAP.put("category", "category");
		FEED_PROJECTION_MAP.put("like_cnt", "like_cnt");
		FEED_PROJECTION_MAP.put("is_friend", "is_friend");
		FEED_PROJECTION_MAP.put("comment_cnt", "comment_cnt");
		
		FEED_COMMENT_PROJECTION_MAP = new HashMap<String, String>();
		FEED_COMMENT_PROJECTION_MAP.put("_id", "_id");
		FEED_COMMENT_PROJECTION_MAP.put("_feed_id", "_feed_id");
		FEED_COMMENT_PROJECTION_MAP.put("comment_id", "comment_id");
		FEED_COMMENT_PROJECTION_MAP.put("author_id", "author_id");
		FEED_COMMENT_PROJECTION_MAP.put("is_friend", "is_friend");
		FEED_COMMENT_PROJECTION_MAP.put("comment_url", "comment_url");
		FEED_COMMENT_PROJECTION_MAP.put("published", "published");
		FEED_COMMENT_PROJECTION_MAP.put("allow_delete", "allow_delete");
		
		FEED_ATTACHMENT_PROJECTION_MAP = new HashMap<String, String>();
		FEED_ATTACHMENT_PROJECTION_MAP.put("_id", "_id");
		FEED_ATTACHMENT_PROJECTION_MAP.put("feed_id", "feed_id");
		FEED_ATTACHMENT_PROJECTION_MAP.put("media_type", "media_type");
		FEED_ATTACHMENT_PROJECTION_MAP.put("folder_id", "folder_id");
		FEED_ATTACHMENT_PROJECTION_MAP.put("folder_name", "folder_name");
		FEED_ATTACHMENT_PROJECTION_MAP.put("thumbnail_url", "thumbnail_url");
		FEED_ATTACHMENT_PROJECTION_MAP.put("thumbnail", "thumbnail");
		FEED_ATTACHMENT_PROJECTION_MAP.put("attachment_url", "attachment_url");
		FEED_ATTACHMENT_PROJECTION_MAP.put("attachname", "attachname");
		FEED_ATTACHMENT_PROJECTION_MAP.put("descript", "descript");
		FEED_ATTACHMENT_PROJECTION_MAP.put("eventtime", "eventtime");
		FEED_ATTACHMENT_PROJECTION_MAP.put("eventloc", "eventloc");
	}
	
	/**
	 * Only fetches the shared open helper; no database is opened until the first query or write.
	 */
	@Override
	public boolean onCreate() {
		Logging.d("FeedProvider", "onCreate. create SnsDatabaseOpenHelper");
		mOpenHelper = SnsDatabaseOpenHelper.getInstance(getContext());
		return true;
	}

	/**
	 * The switch cases are not in numeric order, but every code from 0 to 17 is handled and an
	 * unmatched URI throws. The cursor is registered for change notification on the request URI,
	 * so a later notifyChange on that same URI from insert, update or delete makes observers
	 * requery.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Logging.d("FeedProvider", "query. uri = " + uri);

		Cursor c = null;
		switch (URI_MATCHER.match(uri)) {
			case 0:
				c = executeFeedQuery(uri, projection, selection, selectionArgs, sortOrder);
				break;
			case 1:
				c = executeFeedItemQuery(uri, projection);
				break;
			case 2:
				c = executeFeedCommentQuery(uri, projection, selection, selectionArgs, sortOrder);
				break;
			case 3:
				c = executeFeedCommentItemQuery(uri, projection);
				break;
			case 4:
				c = executeFeedAttachmentQuery(uri, projection, selection, selectionArgs, sortOrder);
				break;
			case 5:
				c = executeFeedAttachmentItemQuery(uri, projection);
				break;
			case 10:
				c = executeFeedMax_PublishedQuery(selectionArgs);
				break;
			case 11:	
				c = executeFeedMax_FEEDIDQuery(selectionArgs);
				break;
			case 6:
				c = executeFeedCountQuery(uri, selection, selectionArgs);
				break;
			case 7:
				c = executeFeedOldestQuery(uri, selectionArgs);
				break;
			case 17:
				c = executeFeedAttachmentFeedQuery(selectionArgs, sortOrder);
				break;
			case 8:
				c = executeFeedProfileQuery(selectionArgs, sortOrder);
				break;
			case 9:
				c = executeHomeFeedProfileQuery(selectionArgs, sortOrder);
				break;
			case 12:
				c = executeFeedWallToWallQuery(selectionArgs, sortOrder);
				break;	
			case 13:
				c = executeFeedProfilePageQuery(selectionArgs);
				break;
			case 14:
				c = executeHomeFeedProfilePageQuery(selectionArgs);
				break;
			case 15:
				c = executeFeedProfileItemQuery(selectionArgs, sortOrder);
				break;
			case 16:
				c = executeFeedIDQuery(selectionArgs);			
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		if (c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
			Logging.d("FeedProvider", c.getCount() + " rows are selected");
		}
		else {
			Logging.d("FeedProvider", "no rows are selected");
		}

		return c;
	}

	private SQLiteQueryBuilder getFeedQuery() {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("feed");
		qb.setProjectionMap(FEED_PROJECTION_MAP);
		return qb;
	}

	/**
	 * For a URI such as .../feed/42 the path segments are ["feed", "42"], so index 1 is the row
	 * id. The builder gets "_id = 42" as a WHERE term, which is ANDed with any selection passed
	 * later.
	 */
	private SQLiteQueryBuilder getFeedItemQuery(Uri uri) {
		SQLiteQueryBuilder qb = getFeedQuery();
		qb.appendWhere("_id = " + uri.getPathSegments().get(1));
		return qb;
	}
	
	private SQLiteQueryBuilder getFeedCommentQuery() {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("feed_comment");
		qb.setProjectionMap(FEED_COMMENT_PROJECTION_MAP);
		return qb;
	}

	private SQLiteQueryBuilder getFeedCommentItemQuery(Uri uri) {
		SQLiteQueryBuilder qb = getFeedCommentQuery();
		qb.appendWhere("_id = " + uri.getPathSegments().get(1));
		return qb;
	}

	private SQLiteQueryBuilder getFeedAttachmentQuery() {
		 SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		 qb.setTables("feed_attachment");
		 qb.setProjectionMap(FEED_ATTACHMENT_PROJECTION_MAP);
		 return qb;
	}		

	private SQLiteQueryBuilder getFeedAttachmentItemQuery(Uri uri) {
		SQLiteQueryBuilder qb = getFeedAttachmentQuery();
		qb.appendWhere("_id = " + uri.getPathSegments().get(1));
		return qb;
	}

	/**
	 * Returns one row with one column holding the number of matching feed rows. A non-empty
	 * selection is appended verbatim after WHERE, with its placeholders filled from selectionArgs.
	 * An empty or null selection counts the whole table.
	 */
	private Cursor executeFeedCountQuery(Uri uri, String selection, String[] selectionArgs) {
		String sql = "select count(*) from feed";
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		if (!Util.isEmpty(selection)) {
			sql += " where " + selection;
		}
		return db.rawQuery(sql, selectionArgs);
	}
	
	/**
	 * Expects four arguments: sns_id, a published cutoff, sns_id again, and a keep count N.
	 * Returns the _id of every row of that network that is older than the cutoff or falls outside
	 * its N most recently published rows. For example, with N = 100 and 130 rows, at least the 30
	 * oldest are returned even if all are newer than the cutoff.
	 */
	private Cursor executeFeedOldestQuery(Uri uri, String[] selectionArgs) {
		StringBuffer sql = new StringBuffer();
		sql.append("select _id");
		sql.append(" from feed");
		sql.append(" where sns_id = ?");
		sql.append("       and ( published < ?");
		sql.append("             or ");
		sql.append("_id not in (");
		sql.append("   select _id");
		sql.append(" from feed");
		sql.append("                               where sns_id = ?");
		sql.append("                               order by published");
		sql.append(" desc limit ?");
		sql.append("                           )");
		sql.append("           ) ");

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);	
		return cursor;
	}	
		
	/**
	 * Serves the plain feed path with the caller's projection and selection; without a sort order,
	 * the most recently published rows come first.
	 */
	private Cursor executeFeedQuery(Uri uri, String[] projection, String selection, 
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = getFeedQuery();

		String orderBy;
		if (Util.isEmpty(sortOrder)) {
			orderBy = "published DESC";
		} 
		else {
			orderBy = sortOrder;
		}	

		return executeQuery(qb, uri, projection, selection, selectionArgs, orderBy, null);
	}
	
	/**
	 * Expects four arguments in the order sns_id, feed_type, user_id, owner_id. Each feed row is
	 * joined to the avatar row whose owner_id equals the feed's author_id within the same sns_id
	 * and user_id. The outer join keeps feeds that have no avatar, leaving display_name,
	 * avatar_file and avatar_url null.
	 */
	private Cursor executeFeedProfileQuery(String[] selectionArgs,	String sortOrder ) {
		
		String orderBy;
		if (Util.isEmpty(sortOrder)){
			// The default ordering string carries its own LIMIT clause, so a default query returns
			// at most 25 rows. A caller-supplied sortOrder replaces both the ordering and the
			// limit.
			orderBy = "a._id  LIMIT 25";
		} else {
			orderBy = sortOrder;
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("a._id").append(", ");
		sql.append("a.sns_id").append(", ");
        sql.append("a.user_id").append(", ");
        sql.append("a.feed_type").append(", ");
        sql.append("a.feed_id").append(", ");
        sql.append("a.owner_id").append(", ");
        sql.append("a.author_id").append(", ");
        sql.append("a.content").append(", ");
        sql.append("a.published").append(", ");
        sql.append("a.opened").append(", ");
        sql.append("a.category").append(", ");
        sql.append("       a.like_cnt").append(", ");
        sql.append("a.is_friend").append(", ");
        sql.append("a.comment_cnt").append(", ");
        sql.append("b.display_name").append(", ");
        sql.append("b.avatar_file").append(", ");
        sql.append("b.avatar_url");
        sql.append(" FROM   feed a");
        sql.append(" LEFT OUTER JOIN profile_avatar b");
        sql.append(" ON  a.author_id");
        sql.append(" = "); 
        sql.append("b.owner_id");
        sql.append("   AND ");
        sql.append("a.sns_id"); 
        sql.append(" = "); 
        sql.append("b.sns_id");
        sql.append("   AND ");
        sql.append("a.user_id"); 
        sql.append(" = "); 
        sql.append("b.user_id");
        sql.append(" WHERE  a.sns_id = ?");
        sql.append("   AND  a.feed_type = ?");
        sql.append("   AND  a.user_id = ?");
        sql.append("   AND  a.owner_id = ?");
        sql.append(" ORDER BY ").append(orderBy);
        
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
        
		return cursor;
	}
	
	/**
	 * Fetches the joined feed and avatar columns for one feed_id. It expects sns_id, user_id and
	 * feed_id in that order and applies no ordering.
	 */
	private Cursor executeFeedIDQuery(String[] selectionArgs) {
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("a._id").append(", ");
		sql.append("a.sns_id").append(", ");
        sql.append("a.user_id").append(", ");
        sql.append("a.feed_type").append(", ");
        sql.append("a.feed_id").append(", ");
        sql.append("a.owner_id").append(", ");
        sql.append("a.author_id").append(", ");
        sql.append("a.content").append(", ");
        sql.append("a.published").append(", ");
        sql.append("a.opened").append(", ");
        sql.append("a.category").append(", ");
        sql.append("       a.like_cnt").append(", ");
        sql.append("a.is_friend").append(", ");
        sql.append("a.comment_cnt").append(", ");
        sql.append("b.display_name").append(", ");
        sql.append("b.avatar_file").append(", ");
        sql.append("b.avatar_url");
        sql.append(" FROM   feed a");
        sql.append(" LEFT OUTER JOIN profile_avatar b");
        sql.append(" ON  a.author_id");
        sql.append(" = "); 
        sql.append("b.owner_id");
        sql.append("   AND ");
        sql.append("a.sns_id"); 
        sql.append(" = "); 
        sql.append("b.sns_id");
        sql.append("   AND ");
        sql.append("a.user_id"); 
        sql.append(" = "); 
        sql.append("b.user_id");
        sql.append(" WHERE  a.sns_id = ?");
        sql.append("   AND  a.user_id = ?");
        sql.append("   AND  a.feed_id = ?");
        sql.append(" ");

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
        
		return cursor;
	}
	
	/**
	 * Same join as the profile query, narrowed to one feed_id. Its five arguments are ordered
	 * sns_id, user_id, owner_id, feed_type, feed_id, which differs from the profile query's order.
	 */
	private Cursor executeFeedProfileItemQuery(String[] selectionArgs, String sortOrder ) {
		
		String orderBy;
		if(Util.isEmpty(sortOrder)) {
			orderBy = "a._id";
		} else {
			orderBy = sortOrder;
		}

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("a._id").append(", ");
		sql.append("a.sns_id").append(", ");
        sql.append("a.user_id").append(", ");
        sql.append("a.feed_type").append(", ");
        sql.append("a.feed_id").append(", ");
        sql.append("a.owner_id").append(", ");
        sql.append("a.author_id").append(", ");
        sql.append("a.content").append(", ");
        sql.append("a.published").append(", ");
        sql.append("a.opened").append(", ");
        sql.append("a.category").append(", ");
        sql.append("       a.like_cnt").append(", ");
        sql.append("a.is_friend").append(", ");
        sql.append("a.comment_cnt").append(", ");
        sql.append("b.display_name").append(", ");
        sql.append("b.avatar_file").append(", ");
        sql.append("b.avatar_url");
        sql.append(" FROM   feed a");
        sql.append(" LEFT OUTER JOIN profile_avatar b");
        sql.append(" ON  a.author_id");
        sql.append(" = "); 
        sql.append("b.owner_id");
        sql.append("   AND ");
        sql.append("a.sns_id"); 
        sql.append(" = "); 
        sql.append("b.sns_id");
        sql.append("   AND ");
        sql.append("a.user_id"); 
        sql.append(" = "); 
        sql.append("b.user_id");
        sql.append(" WHERE  a.sns_id = ?");
        sql.append("   AND  a.user_id = ?");
        sql.append("   AND  a.owner_id = ?");
        sql.append("   AND  a.feed_type = ?");
        sql.append("   AND  a.feed_id = ?");
        sql.append(" ORDER BY ").append(orderBy);
        
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
		return cursor;
	}
	
	/**
	 * Pages through one owner's feed by _id and takes eleven arguments. The first four are sns_id,
	 * feed_type, user_id and owner_id for the outer query, followed by the same four for the
	 * subquery, then page number, page size and row limit. The subquery lists the first (page - 1)
	 * * size ids in _id order, and the outer query returns the next rows after excluding them.
	 * With page 3, size 20 and limit 20, the first 40 ids are skipped and the next 20 returned.
	 * Page 1 skips nothing because the subquery limit is 0.
	 */
	private Cursor executeFeedProfilePageQuery(String[] selectionArgs) {
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("a._id").append(", ");
		sql.append("a.sns_id").append(", ");
        sql.append("a.user_id").append(", ");
        sql.append("a.feed_type").append(", ");
        sql.append("a.feed_id").append(", ");
        sql.append("a.owner_id").append(", ");
        sql.append("a.author_id").append(", ");
        sql.append("a.content").append(", ");
        sql.append("a.published").append(", ");
        sql.append("a.opened").append(", ");
        sql.append("a.category").append(", ");
        sql.append("       a.like_cnt").append(", ");
        sql.append("a.is_friend").append(", ");
        sql.append("a.comment_cnt").append(", ");
        sql.append("b.display_name").append(", ");
        sql.append("b.avatar_file").append(", ");
        sql.append("b.avatar_url");
		sql.append(" FROM   feed a");
		sql.append(" LEFT OUTER JOIN profile_avatar b");
		sql.append(" ON a.author_id");
		sql.append(" = b.owner_id");
		sql.append(" AND a.sns_id = b.sns_id");
		sql.append(" AND a.user_id = b.user_id");
		sql.append("  WHERE a.sns_id = ?");
		sql.append(" AND a.feed_type = ? ");
        sql.append(" AND a.user_id = ?");
        sql.append(" AND a.owner_id = ?");
        sql.append(" AND a._id");
        sql.append(" NOT IN ( ");
        sql.append("                       SELECT z._id");
        sql.append(" FROM   feed z ");
        sql.append(" WHERE z.sns_id = ? ");
        sql.append(" AND z.feed_type = ? ");
        sql.append(" AND z.user_id = ? ");
        sql.append(" AND z.owner_id = ? ");
        // Both values are bound as strings and used in arithmetic, so page and size must be
        // numeric text such as "3" and "20".
        sql.append(" ORDER BY z._id LIMIT (? - 1) * ?");
        sql.append("     )");
        sql.append("   ORDER BY a._id LIMIT ?");  
        sql.append("   ");
        
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
		return cursor;
	}
	
	/**
	 * Home variant of the paged query: it has no owner filter but adds a category filter. It
	 * expects eleven arguments: sns_id, feed_type, user_id and category, the same four again for
	 * the subquery, then page, size and limit. Paging works as in the profile page query.
	 */
	private Cursor executeHomeFeedProfilePageQuery(String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		if (selectionArgs[3].equals("all")) {
			// "all" drops the category argument from both the outer and the inner query
			String[] invertedSelectionArgs = new String[9];
			// The nine copied values line up with the placeholders below. Indices 0 to 2 fill the
			// outer filters, 4 to 6 fill the subquery filters, and 8 to 10 fill page, size and
			// limit.
			invertedSelectionArgs[0] = selectionArgs[0];
			invertedSelectionArgs[1] = selectionArgs[1];
			invertedSelectionArgs[2] = selectionArgs[2];
			invertedSelectionArgs[3] = selectionArgs[4];
			invertedSelectionArgs[4] = selectionArgs[5];
			invertedSelectionArgs[5] = selectionArgs[6];
			invertedSelectionArgs[6] = selectionArgs[8];
			invertedSelectionArgs[7] = selectionArgs[9];
			invertedSelectionArgs[8] = selectionArgs[10];	
			
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("a._id").append(", ");
			sql.append("a.sns_id").append(", ");
	        sql.append("a.user_id").append(", ");
	        sql.append("a.feed_type").append(", ");
	        sql.append("a.feed_id").append(", ");
	        sql.append("a.owner_id").append(", ");
	        sql.append("a.author_id").append(", ");
	        sql.append("a.content").append(", ");
	        sql.append("a.published").append(", ");
	        sql.append("a.opened").append(", ");
	        sql.append("a.category").append(", ");
	        sql.append("       a.like_cnt").append(", ");
	        sql.append("a.is_friend").append(", ");
	        sql.append("a.comment_cnt").append(", ");
	        sql.append("b.display_name").append(", ");
	        sql.append("b.avatar_file").append(", ");
	        sql.append("b.avatar_url");
			sql.append(" FROM   feed a");
			sql.append(" LEFT OUTER JOIN profile_avatar b");
			sql.append(" ON a.author_id");
			sql.append(" = b.owner_id");
			sql.append(" AND a.sns_id = b.sns_id");
			sql.append(" AND a.user_id = b.user_id");
			sql.append("  WHERE a.sns_id = ?");
			sql.append(" AND a.feed_type = ? ");
	        sql.append(" AND a.user_id = ?");
	        sql.append(" AND a._id");
	        sql.append(" NOT IN ( ");
	        sql.append("                       SELECT z._id");
	        sql.append(" FROM   feed z ");
	        sql.append(" WHERE z.sns_id = ? ");
	        sql.append(" AND z.feed_type = ? ");
	        sql.append(" AND z.user_id = ? ");
	        sql.append(" ORDER BY z._id LIMIT (? - 1) * ?");
	        sql.append("     )");
	        sql.append("   ORDER BY a._id LIMIT ?");  
	        sql.append("   ");
	        
			cursor = db.rawQuery(sql.toString(), invertedSelectionArgs);
		}
		else {
			
			// The caller's eleven arguments are bound unchanged, matching the eleven placeholders
			// including both category filters.
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("a._id").append(", ");
			sql.append("a.sns_id").append(", ");
	        sql.append("a.user_id").append(", ");
	        sql.append("a.feed_type").append(", ");
	        sql.append("a.feed_id").append(", ");
	        sql.append("a.owner_id").append(", ");
	        sql.append("a.author_id").append(", ");
	        sql.append("a.content").append(", ");
	        sql.append("a.published").append(", ");
	        sql.append("a.opened").append(", ");
	        sql.append("a.category").append(", ");
	        sql.append("       a.like_cnt").append(", ");
	        sql.append("a.is_friend").append(", ");
	        sql.append("a.comment_cnt").append(", ");
	        sql.append("b.display_name").append(", ");
	        sql.append("b.avatar_file").append(", ");
	        sql.append("b.avatar_url");
			sql.append(" FROM   feed a");
			sql.append(" LEFT OUTER JOIN profile_avatar b");
			sql.append(" ON a.author_id");
			sql.append(" = b.owner_id");
			sql.append(" AND a.sns_id = b.sns_id");
			sql.append(" AND a.user_id = b.user_id");
			sql.append("  WHERE a.sns_id = ?");
			sql.append(" AND a.feed_type = ? ");
	        sql.append(" AND a.user_id = ?");
	        sql.append(" AND a.category = ? ");
	        sql.append(" AND a._id");
	        sql.append(" NOT IN ( ");
	        sql.append("                       SELECT z._id");
	        sql.append(" FROM   feed z ");
	        sql.append(" WHERE z.sns_id = ? ");
	        sql.append(" AND z.feed_type = ? ");
	        sql.append(" AND z.user_id = ? ");
	        sql.append(" AND z.category = ? ");
	        sql.append(" ORDER BY z._id LIMIT (? - 1) * ?");
	        sql.append("     )");
	        sql.append("   ORDER BY a._id LIMIT ?");  
	        sql.append("   ");
	        
			cursor = db.rawQuery(sql.toString(), selectionArgs);
			
		}
		return cursor;
	}
	
	/**
	 * Home feed list for one sns_id, feed_type and user_id, with a fourth argument that selects a
	 * category. The literal "all" drops the category filter and copies only the first three
	 * arguments so they match the three placeholders. The default ordering again includes LIMIT
	 * 25, which a caller's sortOrder replaces.
	 */
	private Cursor executeHomeFeedProfileQuery(String[] selectionArgs, String sortOrder) {
		String orderBy;
		if(Util.isEmpty(sortOrder)) {
			orderBy = "a._id  LIMIT 25";
		} else {
			orderBy = sortOrder;
		}
				
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		if (selectionArgs[3].equals("all")) {
			String[] invertedSelectionArgs = new String[3];
			invertedSelectionArgs[0] = selectionArgs[0];
			invertedSelectionArgs[1] = selectionArgs[1];
			invertedSelectionArgs[2] = selectionArgs[2];
			
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("a._id").append(", ");
			sql.append("a.sns_id").append(", ");
	        sql.append("a.user_id").append(", ");
	        sql.append("a.feed_type").append(", ");
	        sql.append("a.feed_id").append(", ");
	        sql.append("a.owner_id").append(", ");
	        sql.append("a.author_id").append(", ");
	        sql.append("a.content").append(", ");
	        sql.append("a.published").append(", ");
	        sql.append("a.opened").append(", ");
	        sql.append("a.category").append(", ");
	        sql.append("       a.like_cnt").append(", ");
	        sql.append("a.is_friend").append(", ");
	        sql.append("a.comment_cnt").append(", ");
	        sql.append("b.display_name").append(", ");
	        sql.append("b.avatar_file").append(", ");
	        sql.append("b.avatar_url");
	        sql.append(" FROM   feed a");
	        sql.append(" LEFT OUTER JOIN profile_avatar b");
	        sql.append(" ON a.author_id");
	        sql.append(" = b.owner_id");
	        sql.append(" AND a.sns_id = b.sns_id");
	        sql.append(" AND a.user_id = b.user_id");
	        sql.append(" WHERE a.sns_id = ?");
	        sql.append("   AND  a.feed_type = ?");
	        sql.append("   AND  a.user_id = ?");
	        sql.append(" ORDER BY ").append(orderBy);
	        
			cursor = db.rawQuery(sql.toString(), invertedSelectionArgs);
		}
		else {
			
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("a._id").append(", ");
			sql.append("a.sns_id").append(", ");
	        sql.append("a.user_id").append(", ");
	        sql.append("a.feed_type").append(", ");
	        sql.append("a.feed_id").append(", ");
	        sql.append("a.owner_id").append(", ");
	        sql.append("a.author_id").append(", ");
	        sql.append("a.content").append(", ");
	        sql.append("a.published").append(", ");
	        sql.append("a.opened").append(", ");
	        sql.append("a.category").append(", ");
	        sql.append("       a.like_cnt").append(", ");
	        sql.append("a.is_friend").append(", ");
	        sql.append("a.comment_cnt").append(", ");
	        sql.append("b.display_name").append(", ");
	        sql.append("b.avatar_file").append(", ");
	        sql.append("b.avatar_url");
	        sql.append(" FROM   feed a");
	        sql.append(" LEFT OUTER JOIN profile_avatar b");
	        sql.append(" ON a.author_id");
	        sql.append(" = b.owner_id");
	        sql.append(" AND a.sns_id = b.sns_id");
	        sql.append(" AND a.user_id = b.user_id");
	        sql.append(" WHERE a.sns_id = ?");
	        sql.append("   AND  a.feed_type = ?");
	        sql.append("   AND  a.user_id = ?");
	        sql.append("   AND  a.category = ?");
	        sql.append(" ORDER BY ").append(orderBy);
	        
			cursor = db.rawQuery(sql.toString(), selectionArgs);
		}
		return cursor;
	}
	
	/**
	 * Row lookup by the id in the URI. Since _id is the primary key, at most one row comes back
	 * and the ordering has no effect.
	 */
	private Cursor executeFeedItemQuery(Uri uri, String[] projection) {
		SQLiteQueryBuilder qb = getFeedItemQuery(uri);

		return executeQuery(qb, uri, projection, null, null, "published DESC", null);
	}

	/**
	 * Comments default to descending _id, so rows with the highest ids come first.
	 */
	private Cursor executeFeedCommentQuery(Uri uri, String[] projection, 
			String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = getFeedCommentQuery();
	
		String orderBy;
		if (Util.isEmpty(sortOrder)) {
			orderBy = "_id DESC";
		} 
		else {
			orderBy = sortOrder;
		}
		
		return executeQuery(qb, uri, projection, selection, selectionArgs, orderBy, null);
	}

	private Cursor executeFeedCommentItemQuery(Uri uri, String[] projection) {
		SQLiteQueryBuilder qb = getFeedCommentItemQuery(uri);

		return executeQuery(qb, uri, projection, null, null, "_id DESC", null);
	}
	
	/**
	 * Attachments default to descending _id, like comments; the row variant below applies the same
	 * ordering to a single id.
	 */
	private Cursor executeFeedAttachmentQuery(Uri uri, String[] projection, 
			String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = getFeedAttachmentQuery();
		
		String orderBy;
		if (Util.isEmpty(sortOrder)) {
			orderBy = "_id DESC";
		} 
		else {
			orderBy = sortOrder;
		}
		
		return executeQuery(qb, uri, projection, selection, selectionArgs, orderBy, null);
	}
	
	private Cursor executeFeedAttachmentItemQuery(Uri uri, String[] projection) {
		SQLiteQueryBuilder qb = getFeedAttachmentItemQuery(uri);

		return executeQuery(qb, uri, projection, null, null, "_id DESC", null);
	}
	
	/**
	 * Returns one row holding the largest published value for the given sns_id, user_id and
	 * feed_type, or null in that column when nothing matches. Arguments are expected as sns_id,
	 * user_id and feed_type, plus owner_id for wall feeds.
	 */
	private Cursor executeFeedMax_PublishedQuery(String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		StringBuffer sql = new StringBuffer();
		
		sql.append("\tSELECT max(PUBLISHED) \t");
		sql.append("\tFROM   feed\t\t\t\t");
		sql.append("\tWHERE sns_id = ?\t\t");
		sql.append("\t\tAND user_id  = ?\t");
		sql.append("\t\tAND feed_type = ?\t");
		
		Cursor cursor = null;
		// wall feeds are additionally restricted to their owner
		if("wall".equals(selectionArgs[2])) {
			sql.append("\tAND owner_id = ?\t");
			cursor = db.rawQuery(sql.toString(), selectionArgs);
		} else {
			// Other feed types bind only the first three values so the array matches the three
			// placeholders; any fourth element the caller supplies is ignored.
			String[] invertedSelectionArgs = new String[3];
			invertedSelectionArgs[0] = selectionArgs[0];
			invertedSelectionArgs[1] = selectionArgs[1];
			invertedSelectionArgs[2] = selectionArgs[2];
			cursor = db.rawQuery(sql.toString(),invertedSelectionArgs);	
		}
		
		return cursor;		
	}
	
	/**
	 * Largest feed_id for one owner. The four arguments are ordered sns_id, user_id, owner_id,
	 * feed_type, unlike the published variant. Because feed_id is a TEXT column, max compares the
	 * values as text, so "9" ranks above "10".
	 */
	private Cursor executeFeedMax_FEEDIDQuery(String[] selectionArgs) {
		
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		StringBuffer sql = new StringBuffer();
		
		sql.append("\tSELECT max(FEED_ID) \t");
		sql.append("\tFROM   feed\t\t\t\t");
		sql.append("\tWHERE sns_id = ?\t\t");
		sql.append("\t\tAND user_id  = ?\t");
		sql.append("\t\tAND owner_id  = ?\t");
		sql.append("\t\tAND feed_type = ?\t");
		
        return db.rawQuery(sql.toString(), selectionArgs);	
	}

	/**
	 * Paged query for feeds that match either of two owner/author pairs, and it takes seventeen
	 * arguments. The first seven are sns_id, feed_type, user_id, then owner and author of the
	 * first pair, then owner and author of the second pair. The same seven follow again for the
	 * subquery, then page, size and limit. Paging skips the first (page - 1) * size ids, as in the
	 * profile page query.
	 */
	private Cursor executeFeedWallToWallQuery(String[] selectionArgs, String sortOrder) {
		
		StringBuffer sql = new StringBuffer();
		
		sql.append("select ").append("a._id").append(", ");
		sql.append("a.sns_id").append(", ");
        sql.append("a.user_id").append(", ");
        sql.append("a.feed_type").append(", ");
        sql.append("a.feed_id").append(", ");
        sql.append("a.owner_id").append(", ");
        sql.append("a.author_id").append(", ");
        sql.append("a.content").append(", ");
        sql.append("a.published").append(", ");
        sql.append("a.opened").append(", ");
        sql.append("a.category").append(", ");
        sql.append("a.like_cnt").append(", ");
        sql.append("a.is_friend").append(", ");
        sql.append("a.comment_cnt").append(" ");
        sql.append("\t\t").append(", ");
        sql.append("b.display_name").append(", ");
        sql.append("b.avatar_file").append(", ");
        sql.append("b.avatar_url");	          
        
		sql.append(" from   feed a");
		sql.append(" left outer join profile_avatar b");
		sql.append(" on a.author_id");
		sql.append(" = b.owner_id");
		sql.append(" \t\tand a.sns_id = b.sns_id");
		sql.append("  \t\tand a.user_id = b.user_id"); 
        
		sql.append("   where a.sns_id = ? ");
		sql.append("\t\tand a.feed_type = ? ");
        sql.append("\t\tand a.user_id = ? ");
        sql.append("\t\tand (\t");
        sql.append(" \t(a.owner_id = ?").append(" and  ");
        sql.append("a.author_id = ?").append(" ) or ");	
        sql.append("\t\t\t\t\t(a.owner_id = ?").append(" and  ");
		sql.append("a.author_id = ?").append(" )");
		sql.append("\t   \t\t)  ");
		
		sql.append("\t\tand a._id").append(" not in (");
		sql.append("\tselect z._id").append(" from ").append("feed z ");
		sql.append("\t\t\t\t\t\t\twhere z.sns_id").append(" = ?  ");
		sql.append("\t\t\t\t\t\t\tand z.feed_type").append(" = ? ");
		sql.append("\t\t\t\t\t\t\t\tand z.user_id").append(" = ?  ");
		sql.append("\t\t\t\t\t\t\tand (\t");
		sql.append("\t(z.owner_id").append(" = ?").append(" and  ");
        sql.append("z.author_id").append(" = ?").append(" ) or  ");
        sql.append("\t\t\t\t\t\t\t\t\t\t(z.owner_id").append(" = ?").append(" and  ");
		sql.append("z.author_id").append(" = ?").append(" )     ");
		sql.append("\t\t\t\t\t\t\t\t");
		sql.append(" ) ");
		sql.append(" \t\t\t\t\t\t\t\torder by z._id").append(" limit ( ? - 1 ) * ?  ");
		sql.append("\t\t              ");
		sql.append(")");
		sql.append("  order by a._id").append(" limit ? ");
		
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(),selectionArgs);
		
		return cursor;
		
	}
	
	/**
	 * Lists the attachments of one feed with an inner join of feed a and feed_attachment b on
	 * a._id = b._feed_id. Only attachments whose _feed_id holds the local feed row id are found.
	 * Arguments are sns_id, user_id, owner_id, feed_type and feed_id. The default order puts the
	 * highest attachment _id first. This is the only path that reads b._feed_id and b.file_id,
	 * because neither is in FEED_ATTACHMENT_PROJECTION_MAP.
	 */
	private Cursor executeFeedAttachmentFeedQuery(String[] selectionArgs, String sortOrder) {
		String orderBy;
		if(Util.isEmpty(sortOrder)) {
			orderBy = "b._id DESC";
		} else {
			orderBy = sortOrder;
		}
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("b._id").append(", ");
		sql.append("b._feed_id").append(", ");
        sql.append("b.media_type").append(", ");
        sql.append("b.folder_id").append(", ");
        sql.append("b.folder_name").append(", ");
        sql.append("b.file_id").append(", ");
        sql.append("b.thumbnail_url").append(", ");
        sql.append("b.thumbnail").append(", ");
        sql.append("b.attachment_url");
		sql.append(" FROM   feed a").append(", ").append("feed_attachment b");
		sql.append(" WHERE  a._id");
		sql.append(" = b._feed_id");
		sql.append("   AND  a.sns_id = ?");
		sql.append("   AND  a.user_id = ?");
        sql.append("   AND  a.owner_id = ?");
        sql.append("   AND  a.feed_type = ?");
        sql.append("   AND  a.feed_id = ?");
        sql.append(" ORDER BY ").append(orderBy);
        
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
		return cursor;
	}

	/**
	 * Common runner for the builder paths: no grouping or having clause, and the cursor is
	 * registered for notifications on the request URI.
	 */
	private Cursor executeQuery(SQLiteQueryBuilder qb, Uri uri,	String[] projection, 
			String selection, String[] selectionArgs, String sortOrder,	String limit) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Only the three table paths accept inserts; row and named paths throw. Observers are notified
	 * on the new row's URI, for example .../feed/57, rather than on the table URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Logging.d("FeedProvider", "insert. uri = " + uri);
		Uri uriInserted;
		switch (URI_MATCHER.match(uri)){
		case 0:
			uriInserted = insertFeed(uri, values);
			break;
		case 2:
			uriInserted = insertFeedComment(uri, values);
			break;
		case 4:
			uriInserted = insertFeedAttachment(uri, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		Logging.d("FeedProvider", "a new inserted uri = " + uriInserted);
		getContext().getContentResolver().notifyChange(uriInserted, null);
		return uriInserted;
	}
	
	/**
	 * feed_type, sns_id and user_id are NOT NULL in the schema, so a missing key is rejected here
	 * before the database is touched. A missing published is set to the current time in
	 * milliseconds in the caller's ContentValues object, so the caller sees the added key after
	 * the call.
	 */
	private Uri insertFeed(Uri uri, ContentValues values) {
		if (!values.containsKey("feed_type")) {
			throw new IllegalArgumentException("feed_type should not be null");
		}
		if(!values.containsKey("sns_id")) {
			throw new IllegalArgumentException("sns_id should not be null");
		}
		if(!values.containsKey("user_id")) {
			throw new IllegalArgumentException("user_id should not be null");
		}

		long now = System.currentTimeMillis();
		if (values.containsKey("published") == false) {
			values.put("published", now);
		}
			
		// SQLiteDatabase.insert returns -1 on failure, so any positive id counts as success and is
		// appended to the table URI to form the row URI.
		long rowId = mOpenHelper.getWritableDatabase().insert("feed", null, values);
		if (rowId > 0) {
			return ContentUris.withAppendedId(uri, rowId);
		}
	
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	/**
	 * The caller must supply _id, which becomes the row key, and _feed_id. Published defaults to
	 * the current time, as for feeds.
	 */
	private Uri insertFeedComment(Uri uri, ContentValues values) {
		if (!values.containsKey("_id")) {
			throw new IllegalArgumentException("_id should not be null");
		}
		
		if (!values.containsKey("_feed_id")) {
			throw new IllegalArgumentException("_feed_id should not be null");
		}

		long now = System.currentTimeMillis();
		if (values.containsKey("published") == false) {
			values.put("published", now);
		}

		long rowId = mOpenHelper.getWritableDatabase().insert("feed_comment", null, values);
		if (rowId > 0) {
			return ContentUris.withAppendedId(uri, rowId);
		}
	
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Only feed_id is required, and unlike feeds and comments no published default is added.
	 */
	private Uri insertFeedAttachment(Uri uri, ContentValues values) {
		if (!values.containsKey("feed_id")) {
			throw new IllegalArgumentException("feed_id should not be null");
		}

		long rowId = mOpenHelper.getWritableDatabase().insert("feed_attachment", null, values);
		if (rowId > 0) {
			return ContentUris.withAppendedId(uri, rowId);
		}
			
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	/**
	 * Only the table and row paths accept updates. Observers of the request URI are notified even
	 * when no row changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Logging.d("FeedProvider", "update. uri = " + uri);

		int count;
		switch (URI_MATCHER.match(uri)) {
			case 0:
				count = updateFeed(uri, values, selection, selectionArgs);
				break;
			case 1:
				count = updateFeedItem(uri, values, selection, selectionArgs); 
				break;
			case 2:
				count = updateFeedComment(uri, values, selection, selectionArgs);
				break;
			case 3:
				count = updateFeedCommentItem(uri, values, selection, selectionArgs); 
				break;
			case 4:
				count = updateFeedAttachment(uri, values, selection, selectionArgs);
				break;
			case 5:
				count = updateFeedAttachmentItem(uri, values, selection, selectionArgs); 
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		Logging.d("FeedProvider", count + " rows are updated");
		return count;
	}
	
	private int updateFeed(Uri uri, ContentValues values, String selection, String[] selectionArgs){
		return mOpenHelper.getWritableDatabase().update("feed", values, selection, selectionArgs);
	}

	/**
	 * Restricts the update to the id in the URI and keeps any caller selection inside parentheses.
	 * For .../feed/42 with selection "opened = ?", the clause becomes "_id=42 and (opened = ?)".
	 * The parentheses stop an OR in the selection from reaching rows other than 42, and
	 * selectionArgs still fill only the caller's placeholders.
	 */
	private int updateFeedItem(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String id = uri.getPathSegments().get(1);
		StringBuffer sb = new StringBuffer();
		sb.append("_id").append('=').append(id);
		if(!Util.isEmpty(selection)) {
			sb.append(" and (").append(selection).append(')');
		}
		return updateFeed(uri, values, sb.toString(), selectionArgs); 
	}
	
	private int updateFeedComment(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update("feed_comment", values, selection, selectionArgs);
	}

	/**
	 * Same id-and-selection composition as updateFeedItem, applied to feed_comment.
	 */
	private int updateFeedCommentItem(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String id = uri.getPathSegments().get(1);
		StringBuffer sb = new StringBuffer();
		sb.append("_id").append('=').append(id);
		if(!Util.isEmpty(selection)) {
			sb.append(" and (").append(selection).append(')');
		}
		return updateFeedComment(uri, values, sb.toString(), selectionArgs); 
	}
	
	private int updateFeedAttachment(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update("feed_attachment", values, selection, selectionArgs);
	}

	/**
	 * Same id-and-selection composition as updateFeedItem, applied to feed_attachment.
	 */
	private int updateFeedAttachmentItem(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String id = uri.getPathSegments().get(1);
		StringBuffer sb = new StringBuffer();
		sb.append("_id").append('=').append(id);
		if(!Util.isEmpty(selection)) {
			sb.append(" and (").append(selection).append(')');
		}
		return updateFeedAttachment(uri, values, sb.toString(), selectionArgs); 
	}
	
	/**
	 * Mirrors update: only the table and row paths are accepted. A null or empty selection on a
	 * table path deletes every row of that table. Observers of the request URI are notified
	 * afterwards, with the count of removed rows returned.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Logging.d("FeedProvider", "delete. uri = " + uri);

		int count = 0;
		switch (URI_MATCHER.match(uri)) {
			case 0:
				count = deleteFeed(uri, selection, selectionArgs);
				break;
			case 1:
				count = deleteFeedItem(uri, selection, selectionArgs);
				break;
			case 2:
				count = deleteFeedComment(uri, selection, selectionArgs);
				break;
			case 3:
				count = deleteFeedCommentItem(uri, selection, selectionArgs);
				break;
			case 4:
				count = deleteFeedAttachment(uri, selection, selectionArgs);
				break;
			case 5:
				count = deleteFeedAttachmentItem(uri, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	
		getContext().getContentResolver().notifyChange(uri, null);
		Logging.d("FeedProvider", count + " rows are deleted");
		return count;		
	}

	private int deleteFeed(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete("feed", selection, selectionArgs);
	}

	/**
	 * Row id comes from path segment 1 and is ANDed with the parenthesized caller selection, so at
	 * most that one row is deleted.
	 */
	private int deleteFeedItem(Uri uri, String selection, String[] selectionArgs) {
		String id = uri.getPathSegments().get(1);
		StringBuffer sb = new StringBuffer();
		sb.append("_id").append('=').append(id);
		if(!Util.isEmpty(selection)) {
			sb.append(" and (").append(selection).append(')');
		}
		return deleteFeed(uri, sb.toString(), selectionArgs);
	}

	private int deleteFeedComment(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete("feed_comment", selection, selectionArgs);
	}

	/**
	 * Same composition as deleteFeedItem, applied to feed_comment.
	 */
	private int deleteFeedCommentItem(Uri uri, String selection, String[] selectionArgs) {
		String id = uri.getPathSegments().get(1);
		StringBuffer sb = new StringBuffer();
		sb.append("_id").append('=').append(id);
		if(!Util.isEmpty(selection)) {
			sb.append(" and (").append(selection).append(')');
		}
		return deleteFeedComment(uri, sb.toString(), selectionArgs);
	}

	private int deleteFeedAttachment(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete("feed_attachment", selection, selectionArgs);
	}

	/**
	 * Same composition as deleteFeedItem, applied to feed_attachment.
	 */
	private int deleteFeedAttachmentItem(Uri uri, String selection, String[] selectionArgs) {
		String id = uri.getPathSegments().get(1);
		StringBuffer sb = new StringBuffer();
		sb.append("_id").append('=').append(id);
		if(!Util.isEmpty(selection)) {
			sb.append(" and (").append(selection).append(')');
		}
		return deleteFeedAttachment(uri, sb.toString(), selectionArgs);
	}
	
	/**
	 * Throws for unmatched URIs and for codes 6 and above, because only the table and row paths
	 * have an entry in CONTENT_TYPES.
	 */
	@Override
	public String getType(Uri uri) {
		Logging.d("FeedProvider", "getType. uri = " + uri);
		int match = URI_MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH || match >= CONTENT_TYPES.length) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String contentType = CONTENT_TYPES[match];	
		Logging.d("FeedProvider", "contentType = " + contentType);
		return contentType;
	}
	
	/**
	 * Static schema hooks for the three feed tables; each method takes an already-open database
	 * and issues the DDL directly.
	 */
	public static class TableManageHelper {
		public static void onCreate(SQLiteDatabase db) {
			Logging.w("FeedProvider", "Creating tables for feed");

			// The feed columns line up with FEED_PROJECTION_MAP. The NOT NULL columns sns_id,
			// user_id and feed_type are the ones insertFeed checks. The attachment table also
			// holds _feed_id and file_id, which the attachment projection map does not expose.
			db.execSQL("CREATE TABLE feed("
				+ "_id            INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ",sns_id         TEXT    NOT NULL"
				+ ",user_id        TEXT    NOT NULL"
				+ ",feed_type      TEXT    NOT NULL"
				+ ",feed_id        TEXT"
				+ ",owner_id       TEXT"
				+ ",author_id      TEXT"
				+ ",content        TEXT"
				+ ",published      INTEGER"
				+ ",opened         INTEGER"
				+ ",category       TEXT"
				+ ",like_cnt       INTEGER"
				+ ",is_friend      INTEGER"
				+ ",comment_cnt    INTEGER"
				+ ")");

			// _id is given by the inserter (the comment's local id), so no AUTOINCREMENT.
			db.execSQL("CREATE TABLE feed_comment("
				+ "_id            INTEGER PRIMARY KEY"
				+ ",_feed_id       INTEGER"
				+ ",comment_id     TEXT"
				+ ",author_id      TEXT"
				+ ",is_friend      INTEGER"
				+ ",comment_url    TEXT"
				+ ",published      INTEGER"
				+ ",allow_delete   INTEGER"
				+ ")");

			// Rows are inserted keyed by feed_id (the server's id) and joined to feed through _feed_id.
			db.execSQL("CREATE TABLE feed_attachment("
				+ "_id            INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ",feed_id        TEXT"
				+ ",_feed_id       INTEGER"
				+ ",media_type     TEXT"
				+ ",folder_id      TEXT"
				+ ",folder_name    TEXT"
				+ ",file_id        TEXT"
				+ ",thumbnail_url  TEXT"
				+ ",thumbnail      TEXT"
				+ ",attachment_url TEXT"
				+ ",attachname     TEXT"
				+ ",descript       TEXT"
				+ ",eventtime      INTEGER"
				+ ",eventloc       TEXT"
				+ ")");
		}
	
		public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
		/**
		 * Drops all three tables and recreates them empty, so every stored feed, comment and
		 * attachment is lost. The IF EXISTS clauses let it run even when some of the tables are
		 * missing.
		 */
		public static void onReset(SQLiteDatabase db) {
			Logging.w("FeedProvider", "Reseting tables for feed");
			db.execSQL("DROP TABLE IF EXISTS feed");
			db.execSQL("DROP TABLE IF EXISTS feed_comment");
			db.execSQL("DROP TABLE IF EXISTS feed_attachment");
			onCreate(db);
		}
	}

}
