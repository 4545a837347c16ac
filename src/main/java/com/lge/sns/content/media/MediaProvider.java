/*
 * Exposes four SQLite tables of cached social-network media (folders, files, photo tags and
 * comments) as an Android content provider, and can also serve thumbnail images as files. Each
 * request URI is matched to an integer code, and query, insert, update, delete and getType each
 * switch on that code to route the call to a table-specific helper. Plain table and single-row
 * requests go through SQLiteQueryBuilder with a column map, while joined and count requests build
 * raw SQL bound by position to the caller's selectionArgs. Every change notifies the content
 * resolver so that observing cursors reload. The nested helper holds the schema that creates and
 * resets the tables.
 */
package com.lge.sns.content.media;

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
 * Every table operation reads or writes through the one helper stored in mOpenHelper, so onCreate
 * must have run before any other method is called.
 */
public class MediaProvider extends ContentProvider {

    private static final String TAG = "MediaProvider";

    private static final String AUTHORITY = "com.lge.sns.content.media.provider";

    /**
     * Set once in onCreate from the helper's getInstance, so this provider shares one database
     * object with any other code that calls getInstance.
     */
    private SnsDatabaseOpenHelper mOpenHelper;

    /**
     * getType indexes this array directly by match code, so entry n must stay aligned with enum
     * ordinal n: directory and item types alternate for folder (0, 1), file (2, 3), tag (4, 5) and
     * comment (6, 7).
     */
    private static final String[] CONTENT_TYPES = {
        "vnd.android.cursor.dir/vnd.lge.sns.media.folder",
        "vnd.android.cursor.item/vnd.lge.sns.media.folder",
        "vnd.android.cursor.dir/vnd.lge.sns.media.file",
        "vnd.android.cursor.item/vnd.lge.sns.media.file",
        "vnd.android.cursor.dir/vnd.lge.sns.media.tag",
        "vnd.android.cursor.item/vnd.lge.sns.media.tag",
        "vnd.android.cursor.dir/vnd.lge.sns.media.comment",
        "vnd.android.cursor.item/vnd.lge.sns.media.comment",
        };

    /**
     * The URI matcher stores each constant's ordinal, and the switches in query, insert, update
     * and delete compare against literal numbers 0 to 14, so reordering or inserting a constant
     * silently changes which helper each URI reaches.
     */
    private static enum URI_TYPE {
        MEDIA_FOLDER,
        MEDIA_FOLDER_ID,
        MEDIA_FILE,
        MEDIA_FILE_ID,
        MEDIA_FILE_TAG,
        MEDIA_FILE_TAG_ID,
        MEDIA_COMMENT,
        MEDIA_COMMENT_ID,
        MEDIA_FOLDER_TITLE_IMAGE,
        MEDIA_FOLDER_FILE_COUNT,
        MEDIA_FILE_WITH_PROFILE,
        MEDIA_FILE_URI,
        MEDIA_FILE_THUMBNAIL,
        MEDIA_FOLDER_COUNT,
        MEDIA_FILE_COUNT,
    }

    /**
     * Returns the code registered for a URI's path, or NO_MATCH (-1) for any other path, which
     * every switch sends to its default branch.
     */
    private static final UriMatcher URI_MATCHER;

    static{
        // A "#" segment matches digits only, so "mediafolder/countfile" and
        // "mediafolder/countfolder" never reach the MEDIA_FOLDER_ID code even though they share
        // its prefix.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "mediafolder",
                URI_TYPE.MEDIA_FOLDER.ordinal());
        URI_MATCHER.addURI(AUTHORITY, "mediafolder/#",
                URI_TYPE.MEDIA_FOLDER_ID.ordinal());
        URI_MATCHER.addURI(AUTHORITY, "mediafolder/countfile",
                URI_TYPE.MEDIA_FOLDER_FILE_COUNT.ordinal());
        URI_MATCHER.addURI(AUTHORITY, "mediafolder/countfolder",
                URI_TYPE.MEDIA_FOLDER_COUNT.ordinal());
        URI_MATCHER.addURI(AUTHORITY, "mediafile",
                URI_TYPE.MEDIA_FILE.ordinal());
        URI_MATCHER.addURI(AUTHORITY, "mediafile/#",
                URI_TYPE.MEDIA_FILE_ID.ordinal());
        URI_MATCHER.addURI(AUTHORITY, "mediafile/uri",
                URI_TYPE.MEDIA_FILE_URI.ordinal());
        URI_MATCHER.addURI(AUTHORITY, "mediafile/with_profile",
                URI_TYPE.MEDIA_FILE_WITH_PROFILE.ordinal());
        URI_MATCHER.addURI(AUTHORITY, "mediafile/count",
                URI_TYPE.MEDIA_FILE_COUNT.ordinal());
        // This path sits under mediafile but routes to the folder cover-image query (code 8),
        // which joins folders to their cover file.
        URI_MATCHER.addURI(AUTHORITY, "mediafile/title_image",
                URI_TYPE.MEDIA_FOLDER_TITLE_IMAGE.ordinal());
        URI_MATCHER.addURI(AUTHORITY, "mediafile/thumbnails",
                URI_TYPE.MEDIA_FILE_THUMBNAIL.ordinal());
        URI_MATCHER.addURI(AUTHORITY, "mediafiletag",
                URI_TYPE.MEDIA_FILE_TAG.ordinal());
        URI_MATCHER.addURI(AUTHORITY, "mediafiletag/#",
                URI_TYPE.MEDIA_FILE_TAG_ID.ordinal());
        URI_MATCHER.addURI(AUTHORITY, "mediacomment",
                URI_TYPE.MEDIA_COMMENT.ordinal());
        URI_MATCHER.addURI(AUTHORITY,
                "mediacomment/#", URI_TYPE.MEDIA_COMMENT_ID.ordinal());
    }

    /**
     * Each key maps to itself, so queries built through SQLiteQueryBuilder accept only these
     * column names in a projection; a name missing from the map makes the builder throw
     * IllegalArgumentException.
     */
    private static HashMap<String, String> MEDIA_FOLDER_PROJECTION_MAP;
    static {
        MEDIA_FOLDER_PROJECTION_MAP = new HashMap<String, String>();
        MEDIA_FOLDER_PROJECTION_MAP.put("_id", "_id");
        MEDIA_FOLDER_PROJECTION_MAP.put("sns_id", "sns_id");
        MEDIA_FOLDER_PROJECTION_MAP.put("user_id", "user_id");
        MEDIA_FOLDER_PROJECTION_MAP.put("owner_id", "owner_id");
        MEDIA_FOLDER_PROJECTION_MAP.put("folder_kind", "folder_kind");
        MEDIA_FOLDER_PROJECTION_MAP.put("folder_id", "folder_id");
        MEDIA_FOLDER_PROJECTION_MAP.put("folder_name", "folder_name");
        MEDIA_FOLDER_PROJECTION_MAP.put("cover_file_id", "cover_file_id");
        MEDIA_FOLDER_PROJECTION_MAP.put("cover_file_url", "cover_file_url");
        MEDIA_FOLDER_PROJECTION_MAP.put("file_cnt", "file_cnt");
        MEDIA_FOLDER_PROJECTION_MAP.put("published", "published");
    }

    /**
     * media_owner_id is a column of media_file but has no key here, so it cannot be projected
     * through the builder-based file queries (codes 3 and 11).
     */
    private static HashMap<String, String> MEDIA_FILE_PROJECTION_MAP;
    static {
        MEDIA_FILE_PROJECTION_MAP = new HashMap<String, String>();
        MEDIA_FILE_PROJECTION_MAP.put("_id", "_id");
        MEDIA_FILE_PROJECTION_MAP.put("_folder_id", "_folder_id");
        MEDIA_FILE_PROJECTION_MAP.put("file_id", "file_id");
        MEDIA_FILE_PROJECTION_MAP.put("title", "title");
        MEDIA_FILE_PROJECTION_MAP.put("mime_type", "mime_type");
        MEDIA_FILE_PROJECTION_MAP.put("pic_url", "pic_url");
        MEDIA_FILE_PROJECTION_MAP.put("thumbnail_file", "thumbnail_file");
        MEDIA_FILE_PROJECTION_MAP.put("thumbnail_url", "thumbnail_url");
        MEDIA_FILE_PROJECTION_MAP.put("published", "published");
        MEDIA_FILE_PROJECTION_MAP.put("comment_cnt", "comment_cnt");
    }

    /**
     * Identity column map for media_file_tag, listing every column in the table's schema.
     */
    private static HashMap<String, String> MEDIA_FILE_TAG_PROJECTION_MAP;
    static {
        MEDIA_FILE_TAG_PROJECTION_MAP = new HashMap<String, String>();
        MEDIA_FILE_TAG_PROJECTION_MAP.put("_id", "_id");
        MEDIA_FILE_TAG_PROJECTION_MAP.put("sns_id", "sns_id");
        MEDIA_FILE_TAG_PROJECTION_MAP.put("user_id", "user_id");
        MEDIA_FILE_TAG_PROJECTION_MAP.put("file_id", "file_id");
        MEDIA_FILE_TAG_PROJECTION_MAP.put("tag_id", "tag_id");
        MEDIA_FILE_TAG_PROJECTION_MAP.put("tag_user_id", "tag_user_id");
        MEDIA_FILE_TAG_PROJECTION_MAP.put("tag_text", "tag_text");
        MEDIA_FILE_TAG_PROJECTION_MAP.put("posx1", "posx1");
        MEDIA_FILE_TAG_PROJECTION_MAP.put("posy1", "posy1");
        MEDIA_FILE_TAG_PROJECTION_MAP.put("posx2", "posx2");
        MEDIA_FILE_TAG_PROJECTION_MAP.put("posy2", "posy2");
        MEDIA_FILE_TAG_PROJECTION_MAP.put("published", "published");
    }

    /**
     * Identity column map for media_comment, covering every column in its schema.
     */
    private static HashMap<String, String> MEDIA_COMMENT_PROJECTION_MAP;
    static {
        MEDIA_COMMENT_PROJECTION_MAP = new HashMap<String, String>();
        MEDIA_COMMENT_PROJECTION_MAP.put("_id", "_id");
        MEDIA_COMMENT_PROJECTION_MAP.put("_file_id", "_file_id");
        MEDIA_COMMENT_PROJECTION_MAP.put("sns_id", "sns_id");
        MEDIA_COMMENT_PROJECTION_MAP.put("user_id", "user_id");
        MEDIA_COMMENT_PROJECTION_MAP.put("owner_id", "owner_id");
        MEDIA_COMMENT_PROJECTION_MAP.put("comment_id", "comment_id");
        MEDIA_COMMENT_PROJECTION_MAP.put("comment", "comment");
        MEDIA_COMMENT_PROJECTION_MAP.put("published", "published");
    }

    /**
     * Only fetches the shared database helper; the database file itself is opened lazily by the
     * first getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {
        Logging.d(TAG, "onCreate. create SnsDatabaseOpenHelper.");
        mOpenHelper = SnsDatabaseOpenHelper.getInstance(getContext());

        return true;
    }

    /**
     * Standard entry point; it delegates with a null limit, so results are never capped unless the
     * six-argument overload is called directly.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, (String) null);
    }

    /**
     * Numbered cases are the URI_TYPE ordinals: 0 to 7 are folder, file, tag and comment
     * directory/item pairs, and 8 to 14 are the joined or counting queries. Codes 2, 8, 10 and 12
     * ignore projection and selection and read only selectionArgs as positional bind values.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, String limit) {
        Logging.d(TAG, "query. uri: " + uri);

        Cursor c = null;

        // The match is computed once per call; a URI with a valid authority but an unregistered
        // path falls to the default branch and throws.
        switch (URI_MATCHER.match(uri)) {
        case 0:
            c = executeMediaFolderQuery(uri, projection, selection, selectionArgs, sortOrder, limit);
            break;

        case 1:
            c = executeMediaFolderItemQuery(uri, projection);
            break;

        case 2:
            c = executeMediaFileQuery(uri, selectionArgs, sortOrder);
            break;

        case 3:
            c = executeMediaFileItemQuery(uri, projection);
            break;

        case 4:
            c = executeMediaFileTagQuery(uri, projection, selection, selectionArgs, sortOrder, limit);
            break;

        case 5:
            c = executeMediaFileTagItemQuery(uri, projection);
            break;

        case 6:
            c = executeMediaCommentQuery(uri, projection, selection, selectionArgs, sortOrder, limit);
            break;

        case 7:
            c = executeMediaCommentItemQuery(uri, projection);
            break;

        case 8:
            c = executeMediaFolderTitleImageQuery(selectionArgs);
            break;

        // File total summed over folders; because SQL sum() yields NULL on an empty set, a
        // selection matching no folder gives one row with a null value rather than 0.
        case 9:
            c = executeMediaCountQuery(
                "SELECT sum(file_cnt) FROM media_folder",
                selection,
                selectionArgs);
            break;

        // Code 10 (mediafile/with_profile) takes its file key from selectionArgs, not from the
        // URI, and joins the owner's avatar row.
        case 10:
            c = executeMediaFileItemQuery(selectionArgs);
            break;

        case 11:
            c = executeMediaFileUriQuery(uri, projection, selection, selectionArgs, sortOrder, limit);
            break;

        case 12:
            c = executeMediaFileThumbnailsQuery(selectionArgs);
            break;

        case 13:
            c = executeMediaCountQuery(
                "SELECT count(*) FROM media_folder",
                selection,
                selectionArgs);
            break;
        case 14:
            c = executeMediaCountQuery(
                "SELECT count(*) FROM media_file",
                selection,
                selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Registers the request URI again on the result; this is the only registration for the
        // raw-SQL paths, which skip executeQuery.
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
            Logging.d(TAG, c.getCount() + " rows are selected");
        } else {
            Logging.d(TAG, "no rows are selected");
        }

        return c;
    }

    /**
     * Returns only thumbnail_file for every file in the matching folders. selectionArgs must be
     * non-null with at least two values: sns_id and user_id, then optionally owner_id and
     * folder_kind.
     */
    private Cursor executeMediaFileThumbnailsQuery(String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        StringBuffer sql = new StringBuffer();

        sql.append("select thumbnail_file from media_folder a inner join media_file b")
            .append("    on a.sns_id=? and a.user_id=? ");

        // A third argument adds the owner filter; for example, {sns, user, owner} binds three
        // placeholders in that order.
        if (selectionArgs.length >= 3) {
            sql.append(" and a.owner_id = ? ");
        }

        // A fourth argument adds folder_kind after owner_id, so folder_kind can only be given
        // together with an owner.
        if (selectionArgs.length == 4) {
            sql.append(" and a.folder_kind = ? ");
        }

        // The join key is added last so the placeholder order above stays equal to the argument
        // order.
        sql.append(" and a._id = b._folder_id ");

        return db.rawQuery(sql.toString(), selectionArgs);
    }

    /**
     * Plain media_folder query through the column map, defaulting to ascending publish order when
     * no sort is supplied.
     */
    private Cursor executeMediaFolderQuery(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String limit) {
        SQLiteQueryBuilder qb = getMediaFolderQuery();

        if (Util.isEmpty(sortOrder)) {
            sortOrder = "published";
        }
        return executeQuery(qb, uri, projection, selection, selectionArgs, sortOrder, limit);
    }

    /**
     * Single folder by the numeric id in the URI. Any caller selection is dropped, and the sort is
     * fixed to published.
     */
    private Cursor executeMediaFolderItemQuery(Uri uri, String[] projection) {
        SQLiteQueryBuilder qb = getMediaFolderItemQuery(uri);

        return executeQuery(qb, uri, projection, null, null,
            "published", null);
    }

    /**
     * Code 11 (mediafile/uri) reads media_file directly with the caller's selection, unlike code
     * 2, which joins folder and avatar data.
     */
    private Cursor executeMediaFileUriQuery(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String limit) {
        SQLiteQueryBuilder qb = getMediaFileQuery();

        if (Util.isEmpty(sortOrder)) {
            sortOrder = "published";
        }
        return executeQuery(qb, uri, projection, selection, selectionArgs, sortOrder, limit);
    }

    /**
     * Lists a user's files with folder and avatar columns. selectionArgs must hold sns_id, user_id
     * and owner_id, plus folder_id as a fourth value; projection and selection are not used.
     */
    private Cursor executeMediaFileQuery(Uri uri, String[] selectionArgs, String sortOrder) {
        if (Util.isEmpty(sortOrder)) {
            sortOrder = "published";
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        StringBuffer sql = new StringBuffer();
        // b.* comes first, so the file row's own columns lead each result row, followed by folder
        // fields, the avatar columns and then sns_id and user_id again.
        sql.append("select b.*, a.folder_id, a.folder_kind, c.*, a.sns_id, a.user_id  ")
            .append("  from media_folder a       ")
            .append(" inner join media_file b    ")
            .append("    on a.sns_id = ?         ")
            .append("   and a.user_id = ?        ")
            .append("   and a.owner_id = ?       ")
            .append("   and a._id = b._folder_id ");

        // With four arguments the fourth binds folder_id; with three, files from every folder of
        // that owner are returned.
        if (selectionArgs.length == 4) {
            sql.append("   and a.folder_id = ?      ");
        }

        // The left outer join keeps files whose owner has no profile_avatar row, and those rows
        // carry nulls in the c.* columns.
        sql.append("  left outer join profile_avatar c")
            .append("    on a.sns_id = c.sns_id        ")
            .append("   and a.user_id = c.user_id      ")
            .append("   and a.owner_id = c.owner_id    ");

        // sortOrder is pasted into the SQL text rather than bound, so it must be a valid ORDER BY
        // expression; when none is given it defaults to published.
        sql.append(" order by ").append(sortOrder);

        return db.rawQuery(sql.toString(), selectionArgs);
    }

    /**
     * Chooses the SQL shape from the argument count, so the number of placeholders always equals
     * the number of bind values passed.
     */
    private Cursor executeMediaFileItemQuery(String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String sql = getQueryForMediaFile(selectionArgs.length);

        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Builds the file-with-folder-and-avatar SQL for bindCount values: 1 selects by media_file
     * _id, while 3 or 4 select by sns_id, user_id and file_id, with 4 also fixing _folder_id.
     */
    private String getQueryForMediaFile(int bindCount) {
        StringBuffer sql = new StringBuffer();

        sql.append("select b.*, a.folder_id, a.folder_kind, c.*, a.sns_id, a.user_id ")
            .append("  from media_folder a             ")
            .append(" inner join media_file b          ");

        // Example: {"42"} finds the file whose _id is 42, while {sns, user, fileId, "7"} finds
        // that remote file only inside folder row 7.
        if (bindCount == 1) {
            sql.append("    on b._id = ?              ");
        } else {
            sql.append("    on a.sns_id = ?           ")
                .append("   and a.user_id = ?          ")
                .append("   and b.file_id = ?          ");

            if (bindCount == 4) {
                sql.append("   and b._folder_id = ?");
            }
        }

        // The folder link is added in both shapes, after the optional conditions, so it never
        // shifts the positional placeholders.
        sql.append("   and a._id = b._folder_id       ")
            .append("  left outer join profile_avatar c")
            .append("    on a.sns_id = c.sns_id        ")
            .append("   and a.user_id = c.user_id      ")
            .append("   and a.owner_id = c.owner_id    ");

        return sql.toString();
    }

    /**
     * Single media_file row by the numeric id in the URI. The caller's selection is ignored, and
     * the sort is fixed to newest _id first.
     */
    private Cursor executeMediaFileItemQuery(Uri uri, String[] projection) {
        SQLiteQueryBuilder qb = getMediaFileItemQuery(uri);

        return executeQuery(qb, uri, projection, null, null,
            "_id desc", null);
    }

    /**
     * Returns the file chosen as a folder's cover. selectionArgs must be sns_id, owner_id and
     * folder_id in that order; a folder whose cover_file_id matches none of its files yields an
     * empty cursor.
     */
    private Cursor executeMediaFolderTitleImageQuery(String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        StringBuffer sql = new StringBuffer();
        sql.append("select b.*                         ")
            .append("  from media_folder a              ")
            .append(" inner join media_file b           ")
            .append("    on a.sns_id = ?                ")
            .append("   and a.owner_id = ?              ")
            .append("   and a.folder_id = ?             ")
            .append("   and a._id = b._folder_id        ")
            .append("   and a.cover_file_id = b.file_id ");

        return db.rawQuery(sql.toString(), selectionArgs);
    }

    /**
     * Builds a count or sum statement that always returns one row. The caller's selection becomes
     * its WHERE clause and is bound with selectionArgs; an empty selection leaves the aggregate
     * over the whole table.
     */
    private Cursor executeMediaCountQuery(String sql, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        if (!Util.isEmpty(selection)) {
            sql += " WHERE " + selection;
        }
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Tag listing defaults to newest first, unlike folders and comments, which default to oldest
     * first.
     */
    private Cursor executeMediaFileTagQuery(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String limit) {
        SQLiteQueryBuilder qb = getMediaFileTagQuery();

        if (Util.isEmpty(sortOrder)) {
            sortOrder = "published DESC";
        }
        return executeQuery(qb, uri, projection, selection, selectionArgs, sortOrder, limit);
    }

    /**
     * Single tag row by URI id, with any caller selection ignored.
     */
    private Cursor executeMediaFileTagItemQuery(Uri uri, String[] projection) {
        SQLiteQueryBuilder qb = getMediaFileTagItemQuery(uri);

        return executeQuery(qb, uri, projection, null, null,
            "_id desc", null);
    }

    /**
     * Comment listing through the column map, in ascending publish order unless the caller gives a
     * sort.
     */
    private Cursor executeMediaCommentQuery(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String limit) {
        SQLiteQueryBuilder qb = getMediaCommentQuery();

        if (Util.isEmpty(sortOrder)) {
            sortOrder = "published";
        }
        return executeQuery(qb, uri, projection, selection, selectionArgs, sortOrder, limit);
    }

    /**
     * Single comment by URI id; with only one row possible, the fixed descending sort has no
     * visible effect.
     */
    private Cursor executeMediaCommentItemQuery(Uri uri, String[] projection) {
        SQLiteQueryBuilder qb = getMediaCommentItemQuery(uri);

        return executeQuery(qb, uri, projection, null, null,
            "published DESC", null);
    }

    /**
     * Each call builds a new builder because the item variants call appendWhere on it, and a
     * shared builder would collect their id conditions.
     */
    private SQLiteQueryBuilder getMediaFolderQuery() {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("media_folder");
        qb.setProjectionMap(MEDIA_FOLDER_PROJECTION_MAP);

        return qb;
    }

    private SQLiteQueryBuilder getMediaFolderItemQuery(Uri uri) {
        SQLiteQueryBuilder qb = getMediaFolderQuery();
        // Segment 1 is the digits matched by "#", so "mediafolder/12" adds _id = 12; only item
        // URIs reach here, so the segment always exists.
        qb.appendWhere("_id = " + uri.getPathSegments().get(1));

        return qb;
    }

    /**
     * Base builder for media_file limited by its column map; getMediaFileItemQuery adds its id
     * condition to a new copy each time.
     */
    private SQLiteQueryBuilder getMediaFileQuery() {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("media_file");
        qb.setProjectionMap(MEDIA_FILE_PROJECTION_MAP);

        return qb;
    }

    /**
     * Builder for one media_file row, with the row id read from the URI's second path segment.
     */
    private SQLiteQueryBuilder getMediaFileItemQuery(Uri uri) {
        SQLiteQueryBuilder qb = getMediaFileQuery();
        qb.appendWhere("_id = " + uri.getPathSegments().get(1));

        return qb;
    }

    /**
     * Base builder for media_file_tag, with the tag column map attached.
     */
    private SQLiteQueryBuilder getMediaFileTagQuery() {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("media_file_tag");
        qb.setProjectionMap(MEDIA_FILE_TAG_PROJECTION_MAP);

        return qb;
    }

    /**
     * Adds the URI's numeric id as a WHERE condition on media_file_tag.
     */
    private SQLiteQueryBuilder getMediaFileTagItemQuery(Uri uri) {
        SQLiteQueryBuilder qb = getMediaFileTagQuery();
        qb.appendWhere("_id = " + uri.getPathSegments().get(1));

        return qb;
    }

    /**
     * Base builder for media_comment, limited to the comment column map.
     */
    private SQLiteQueryBuilder getMediaCommentQuery() {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("media_comment");
        qb.setProjectionMap(MEDIA_COMMENT_PROJECTION_MAP);

        return qb;
    }

    /**
     * Single comment builder keyed by the id in the URI path.
     */
    private SQLiteQueryBuilder getMediaCommentItemQuery(Uri uri) {
        SQLiteQueryBuilder qb = getMediaCommentQuery();
        qb.appendWhere("_id = " + uri.getPathSegments().get(1));

        return qb;
    }

    /**
     * Runs a prepared builder against the readable database. Grouping and having are always null,
     * and a null limit means no limit.
     */
    private Cursor executeQuery(SQLiteQueryBuilder qb, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, String limit) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // The builder ANDs any id condition from appendWhere with the caller's selection, so both
        // restrictions apply together.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Accepts only the four directory URIs; an item or special URI such as mediafolder/3 throws.
     * On success it returns the directory URI with the new row id appended.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logging.d(TAG, "insert. uri: " + uri);

        Uri uriInserted;

        switch (URI_MATCHER.match(uri)) {
        case 0:
            uriInserted = insertMediaFolder(uri, values);
            break;

        case 2:
            uriInserted = insertMediaFile(uri, values);
            break;

        case 4:
            uriInserted = insertMediaFileTag(uri, values);
            break;

        case 6:
            uriInserted = insertMediaComment(uri, values);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Logging.d(TAG, "a new inserted uri = " + uriInserted);

        // Observers are notified on the new row's URI, for example .../mediafile/57, not on the
        // directory URI that was passed in.
        getContext().getContentResolver().notifyChange(uriInserted, null);

        return uriInserted;
    }

    /**
     * Stamps published with the current epoch milliseconds only when the caller left it out. This
     * mutates the caller's ContentValues, so the key is still present after the call returns.
     */
    private Uri insertMediaFolder(Uri uri, ContentValues values) {
        Long now = new Long(System.currentTimeMillis());
        if (values.containsKey("published") == false) {
            values.put("published", now);
        }

        long rowId = mOpenHelper.getWritableDatabase().insert(
            "media_folder", null, values);

        // SQLiteDatabase.insert returns -1 when the row cannot be written, so any non-positive id
        // is reported as failure.
        if (rowId > 0) {
            Uri uriInserted = ContentUris.withAppendedId(uri, rowId);
            return uriInserted;
        }

        // A failed insert throws instead of returning null, so insert never notifies or returns a
        // null URI.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Same stamp-insert-wrap sequence as for folders, writing to media_file; the returned URI is
     * based on mediafile.
     */
    private Uri insertMediaFile(Uri uri, ContentValues values) {
        Long now = new Long(System.currentTimeMillis());
        if (values.containsKey("published") == false) {
            values.put("published", now);
        }

        long rowId = mOpenHelper.getWritableDatabase().insert(
            "media_file", null, values);

        if (rowId > 0) {
            Uri uriInserted = ContentUris.withAppendedId(uri, rowId);
            return uriInserted;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Inserts one tag rectangle, defaulting its publish time to now.
     */
    private Uri insertMediaFileTag(Uri uri, ContentValues values) {
        Long now = new Long(System.currentTimeMillis());
        if (values.containsKey("published") == false) {
            values.put("published", now);
        }

        long rowId = mOpenHelper.getWritableDatabase().insert(
            "media_file_tag", null, values);

        if (rowId > 0) {
            Uri uriInserted = ContentUris.withAppendedId(uri, rowId);
            return uriInserted;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Comment insert, which differs from the others only in naming comment_id as the null-column
     * hack.
     */
    private Uri insertMediaComment(Uri uri, ContentValues values) {
        Long now = new Long(System.currentTimeMillis());
        if (values.containsKey("published") == false) {
            values.put("published", now);
        }

        // The null-column hack matters only for empty values, and published is always present by
        // this point.
        long rowId = mOpenHelper.getWritableDatabase().insert(
            "media_comment", "comment_id", values);

        if (rowId > 0) {
            Uri uriInserted = ContentUris.withAppendedId(uri, rowId);
            return uriInserted;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Supports the eight directory and item URIs; the count, join and thumbnail codes are rejected
     * here. It returns the number of rows the database changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logging.d(TAG, "update. uri: " + uri);

        int count;
        switch (URI_MATCHER.match(uri)) {
        case 0:
            count = updateMediaFolder(uri, values, selection, selectionArgs);
            break;

        case 1:
            count = updateMediaFolderItem(uri, values, selection, selectionArgs);
            break;

        case 2:
            count = updateMediaFile(uri, values, selection, selectionArgs);
            break;

        case 3:
            count = updateMediaFileItem(uri, values, selection, selectionArgs);
            break;

        case 4:
            count = updateMediaFileTag(uri, values, selection, selectionArgs);
            break;

        case 5:
            count = updateMediaFileTagItem(uri, values, selection, selectionArgs);
            break;

        case 6:
            count = updateMediaComment(uri, values, selection, selectionArgs);
            break;

        case 7:
            count = updateMediaCommentItem(uri, values, selection, selectionArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notification uses the request URI itself, so observers of a directory URI and of one
        // item URI are notified separately.
        getContext().getContentResolver().notifyChange(uri, null);
        Logging.d(TAG, count + " rows are updated");
        return count;
    }

    /**
     * Applies the caller's selection unchanged; a null selection updates every folder row.
     */
    private int updateMediaFolder(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(
            "media_folder", values, selection, selectionArgs);
    }

    /**
     * Combines the URI id with any caller selection. For example, mediafolder/12 with selection
     * "owner_id=?" becomes "_id=12 and (owner_id=?)", and selectionArgs bind only the caller's
     * placeholders.
     */
    private int updateMediaFolderItem(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);

        StringBuffer sb = new StringBuffer();
        sb.append("_id").append('=').append(id);
        // The parentheses keep an OR in the caller's selection from escaping the id condition.
        if (!Util.isEmpty(selection)) {
            sb.append(" and (").append(selection).append(')');
        }

        return updateMediaFolder(uri, values, sb.toString(), selectionArgs);
    }

    /**
     * Updates media_file with the selection exactly as given, affecting all rows when it is null.
     */
    private int updateMediaFile(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(
            "media_file", values, selection, selectionArgs);
    }

    /**
     * Same id-plus-selection composition as for folders, applied to media_file.
     */
    private int updateMediaFileItem(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);

        StringBuffer sb = new StringBuffer();
        sb.append("_id").append('=').append(id);
        if (!Util.isEmpty(selection)) {
            sb.append(" and (").append(selection).append(')');
        }

        return updateMediaFile(uri, values, sb.toString(), selectionArgs);
    }

    /**
     * Whole-table or selection-based update of media_file_tag.
     */
    private int updateMediaFileTag(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(
            "media_file_tag", values, selection, selectionArgs);
    }

    /**
     * Limits a tag update to the URI's row id, further narrowed by any caller selection.
     */
    private int updateMediaFileTagItem(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);

        StringBuffer sb = new StringBuffer();
        sb.append("_id").append('=').append(id);
        if (!Util.isEmpty(selection)) {
            sb.append(" and (").append(selection).append(')');
        }

        return updateMediaFileTag(uri, values, sb.toString(), selectionArgs);
    }

    /**
     * Selection-based update of media_comment.
     */
    private int updateMediaComment(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(
            "media_comment", values, selection, selectionArgs);
    }

    /**
     * Limits a comment update to the URI's row id, ANDed with any caller selection.
     */
    private int updateMediaCommentItem(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);

        StringBuffer sb = new StringBuffer();
        sb.append("_id").append('=').append(id);
        if (!Util.isEmpty(selection)) {
            sb.append(" and (").append(selection).append(')');
        }

        return updateMediaComment(uri, values, sb.toString(), selectionArgs);
    }

    /**
     * Mirrors update's routing: it accepts the eight directory and item URIs, notifies on the
     * request URI, and returns the number of deleted rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logging.d(TAG, "delete. uri = " + uri);

        int count;

        switch (URI_MATCHER.match(uri)) {
        case 0:
            count = deleteMediaFolder(uri, selection, selectionArgs);
            break;

        case 1:
            count = deleteMediaFolderItem(uri, selection, selectionArgs);
            break;

        case 2:
            count = deleteMediaFile(uri, selection, selectionArgs);
            break;

        case 3:
            count = deleteMediaFileItem(uri, selection, selectionArgs);
            break;

        case 4:
            count = deleteMediaFileTag(uri, selection, selectionArgs);
            break;

        case 5:
            count = deleteMediaFileTagItem(uri, selection, selectionArgs);
            break;

        case 6:
            count = deleteMediaComment(uri, selection, selectionArgs);
            break;

        case 7:
            count = deleteMediaCommentItem(uri, selection, selectionArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        Logging.d(TAG, count + " rows are deleted");

        return count;
    }

    /**
     * A null selection deletes every folder row.
     */
    private int deleteMediaFolder(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(
            "media_folder", selection, selectionArgs);
    }

    /**
     * Deletes one folder by URI id; a caller selection can only narrow it further, so the result
     * is 0 or 1.
     */
    private int deleteMediaFolderItem(Uri uri, String selection, String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);

        StringBuffer sb = new StringBuffer();
        sb.append("_id").append('=').append(id);
        if (!Util.isEmpty(selection)) {
            sb.append(" and (").append(selection).append(')');
        }

        return deleteMediaFolder(uri, sb.toString(), selectionArgs);
    }

    /**
     * Deletes media_file rows matching the caller's selection, or all rows when it is null.
     */
    private int deleteMediaFile(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(
            "media_file", selection, selectionArgs);
    }

    /**
     * Single-file delete built from the URI id plus any extra selection.
     */
    private int deleteMediaFileItem(Uri uri, String selection, String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);

        StringBuffer sb = new StringBuffer();
        sb.append("_id").append('=').append(id);
        if (!Util.isEmpty(selection)) {
            sb.append(" and (").append(selection).append(')');
        }

        return deleteMediaFile(uri, sb.toString(), selectionArgs);
    }

    /**
     * Deletes tag rows matching the selection.
     */
    private int deleteMediaFileTag(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(
            "media_file_tag", selection, selectionArgs);
    }

    /**
     * Deletes one tag row, keyed by the URI id and narrowed by any selection.
     */
    private int deleteMediaFileTagItem(Uri uri, String selection, String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);

        StringBuffer sb = new StringBuffer();
        sb.append("_id").append('=').append(id);
        if (!Util.isEmpty(selection)) {
            sb.append(" and (").append(selection).append(')');
        }

        return deleteMediaFileTag(uri, sb.toString(), selectionArgs);
    }

    /**
     * Deletes comment rows matching the selection, or every comment when it is null.
     */
    private int deleteMediaComment(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(
            "media_comment", selection, selectionArgs);
    }

    /**
     * Deletes one comment by URI id, ANDed with the caller's selection when present.
     */
    private int deleteMediaCommentItem(Uri uri, String selection, String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);

        StringBuffer sb = new StringBuffer();
        sb.append("_id").append('=').append(id);
        if (!Util.isEmpty(selection)) {
            sb.append(" and (").append(selection).append(')');
        }

        return deleteMediaComment(uri, sb.toString(), selectionArgs);
    }

    /**
     * Returns the MIME type for codes 0 to 7 only; the special codes 8 to 14 are at or beyond the
     * array length and throw like an unknown URI.
     */
    @Override
    public String getType(Uri uri) {
        Logging.d(TAG, "getType. uri = " + uri);

        int match = URI_MATCHER.match(uri);
        // The explicit bounds check turns what would be an ArrayIndexOutOfBoundsException into the
        // same IllegalArgumentException as an unmatched path.
        if (match == UriMatcher.NO_MATCH || match >= CONTENT_TYPES.length) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String contentType = CONTENT_TYPES[match];
        Logging.d(TAG, "contentType = " + contentType);
        return contentType;
    }
    /**
     * Serves a thumbnail named by the thumbnailUrl query parameter, downloading and caching it on
     * first use. The path and the requested mode are not consulted; the file is always opened
     * read-only, and a URI without the parameter returns null.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        try {
            Logging.d(TAG, "openFile : uri = " + uri + "  , mode = " + mode);
            String filename = null;
            String fileUrl = uri.getQueryParameter("thumbnailUrl");
            if(fileUrl != null) {
                // The cache name is the URL's String.hashCode in decimal, so it may carry a minus
                // sign, for example -1234, and the same URL always maps to the same cached file.
                filename = Integer.toString(fileUrl.hashCode());
            }

            ParcelFileDescriptor pfd = null;

            if(filename != null && fileUrl != null) {
                // The network is contacted only on a cache miss, so a file that is already cached
                // is served without a download.
                if(!FileUtil.existsMediaFile(filename, getContext())) {
                    ICommunityNetworkHandler communitynetworkhandler = NetworkHandlerFactory.getInstance().getCommunityNetworkHandler();
                    // A failed download or save is only logged; control still reaches the open
                    // below, which throws FileNotFoundException if no file was written.
                    try {
                        byte[] data = communitynetworkhandler.getMediaData(fileUrl);
                        FileUtil.urlToMediaFile(data, filename, getContext());
                    } catch (Exception e) {
                        Logging.w(TAG, "saveMediaFile", e);
                    }
                }
                pfd = ParcelFileDescriptor.open(FileUtil.getMediaFile(filename, getContext()), ParcelFileDescriptor.MODE_READ_ONLY);
           }
            // Null here means the request had no thumbnailUrl parameter; a missing file surfaces
            // as FileNotFoundException instead.
            return pfd;
        } catch (FileNotFoundException e) {
            throw e;
        }
    }

    /**
     * Static schema helpers that take an already open database; they keep no state and run only
     * when called by code holding that database.
     */
    public static class TableManageHelper {
        public static void onCreate(SQLiteDatabase db) {
            Logging.w(TAG, "Creating tables for media");

            // sns_id, user_id and owner_id are NOT NULL, so a folder insert without them makes the
            // database reject the row and insertMediaFolder throws SQLException.
            db.execSQL(" CREATE TABLE media_folder(                                                                       "
                + "_id                INTEGER PRIMARY KEY AUTOINCREMENT                                                 "
                + ",sns_id             TEXT    NOT NULL                                                                  "
                + ",user_id            TEXT    NOT NULL                                                                  "
                + ",owner_id           TEXT    NOT NULL                                                                  "
                + ",folder_kind        INTEGER                                                                           "
                + ",folder_id          TEXT                                                                              "
                + ",folder_name        TEXT                                                                              "
                + ",cover_file_id      TEXT                                                                              "
                + ",cover_file_url     TEXT                                                                              "
                + ",file_cnt           INTEGER                                                                           "
                + ",published          INTEGER                                                 "
                + ")                                                                                                    ");

            // _folder_id holds a media_folder _id, the key that the file queries join on through
            // a._id = b._folder_id.
            db.execSQL(" CREATE TABLE media_file(                                                                        "
                + "_id                INTEGER PRIMARY KEY AUTOINCREMENT                                                 "
                + ",_folder_id         INTEGER REFERENCES MEDIA_FOLDER (_id) ON DELETE CASCADE                           "
                + ",file_id            TEXT                                                                              "
                + ",title              TEXT                                                                              "
                + ",mime_type          TEXT                                                                              "
                + ",pic_url            TEXT                                                                              "
                + ",thumbnail_file     TEXT                                                                              "
                + ",thumbnail_url      TEXT                                                                              "
                + ",published          INTEGER                                                                           "
                + ",comment_cnt        INTEGER                                                                           "
                + ",media_owner_id     TEXT                                                     "
                + ")                                                                                                    ");

            // A tag is a rectangle on one photo (file_id) naming a user or a text.
            db.execSQL("CREATE TABLE media_file_tag("
                + "_id                INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",sns_id             TEXT"
                + ",user_id            TEXT"
                + ",file_id            TEXT"
                + ",tag_id             TEXT"
                + ",tag_user_id        TEXT"
                + ",tag_text           TEXT"
                + ",posx1              INTEGER"
                + ",posy1              INTEGER"
                + ",posx2              INTEGER"
                + ",posy2              INTEGER"
                + ",published          INTEGER"
                + ")");

            // _file_id is the media_file row the comment belongs to; owner_id is its author.
            db.execSQL("CREATE TABLE media_comment("
                + "_id                INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",_file_id           INTEGER"
                + ",sns_id             TEXT"
                + ",user_id            TEXT"
                + ",owner_id           TEXT"
                + ",comment_id         TEXT"
                + ",comment            TEXT"
                + ",published          INTEGER"
                + ")");
        }

        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * Drops all four tables and recreates them empty, so every cached folder, file, tag and
         * comment is lost.
         */
        public static void onReset(SQLiteDatabase db) {
            Logging.w(TAG, "Reseting tables for media");
            // IF EXISTS lets the reset run on a database where some or all of these tables were
            // never created.
            db.execSQL("DROP TABLE IF EXISTS media_folder");
            db.execSQL("DROP TABLE IF EXISTS media_file");
            db.execSQL("DROP TABLE IF EXISTS media_file_tag");
            db.execSQL("DROP TABLE IF EXISTS media_comment");
            onCreate(db);
        }
    }
}
