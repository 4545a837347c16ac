/*
 * Maps media folders and media files between MediaFolder/MediaFile objects and content-provider
 * rows, sending its queries and writes through the ContentResolver given at construction. Writers
 * turn objects into ContentValues with parseMediaFolder and parseMediaFile. Readers query a folder
 * or file URI, sometimes with a path suffix such as with_profile or count, and turn rows back with
 * the convertCursorTo methods, which read columns by fixed position. Folder rows are mostly found
 * by sns, user and owner ids plus a folder id or kind. File rows point to their folder through the
 * folder's database _id, so file-level calls often resolve that id first.
 */
package com.lge.sns.content.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.media.impl.MediaFacade;
import com.lge.sns.content.profile.ProfileContent;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaContentAdapter {

	/**
	 * Placeholders bind by position, so argument arrays built with these strings list sns id, then
	 * user id, then (for DEFAULT_QUERY_CONDITION) owner id, before any extra condition's value.
	 */
	private static String DEFAULT_USER_QUERY_CONDITION = "sns_id = ? AND user_id = ? ";
	private static String DEFAULT_QUERY_CONDITION = DEFAULT_USER_QUERY_CONDITION + " AND owner_id = ? ";
	/**
	 * _folder_id on a file row holds the folder row's database _id, not the network folder_id
	 * string.
	 */
	private static String DEFAULT_FOLDER_QUERY_CONDITION = "_folder_id = ? ";
	
	/**
	 * Every query and write in this class goes through this resolver.
	 */
	private final ContentResolver cr;
	
	public MediaContentAdapter(ContentResolver cr) {
		this.cr = cr;
	}
	
	/**
	 * Published is stored as epoch milliseconds and left out when null, so an update through
	 * updateMediaFolder keeps the stored value instead of clearing it; _id is never written.
	 */
	public static ContentValues parseMediaFolder(MediaFolder mediaFolder) {
		ContentValues values = new ContentValues();
		values.put("sns_id", mediaFolder.getSnsId());
		values.put("user_id", mediaFolder.getUserId());
		values.put("owner_id", mediaFolder.getOwnerId());
		values.put("folder_id", mediaFolder.getFolderId());
		values.put("folder_name", mediaFolder.getFolderName());
		values.put("cover_file_id", mediaFolder.getCoverFileId());
		values.put("cover_file_url", mediaFolder.getCoverFileUrl());
		values.put("file_cnt", mediaFolder.getFileCnt());
		if (mediaFolder.getPublished() != null) {
			values.put("published", mediaFolder.getPublished().getTime());
		}
		values.put("folder_kind", mediaFolder.getFolderKind());
		return values;
	}

	/**
	 * Thumbnail file, thumbnail URL and MIME type go in only when a thumbnail file is set, so an
	 * update without one keeps the stored thumbnail columns; unlike in parseMediaFolder, a null
	 * published is written as an explicit null.
	 */
	public static ContentValues parseMediaFile(MediaFile mediaFile) {
		ContentValues values = new ContentValues();
		values.put("_folder_id", mediaFile.get_folderId());
		values.put("file_id", mediaFile.getFileId());
		values.put("media_owner_id", mediaFile.getOwnerId());
		if (!Util.isEmpty(mediaFile.getThumbnailFile())) {
			values.put("thumbnail_file", mediaFile.getThumbnailFile());
			values.put("thumbnail_url", mediaFile.getThumbnailUrl());
			values.put("mime_type", mediaFile.getMimeType());
		}
		values.put("pic_url", mediaFile.getPicUrl());
		values.put("comment_cnt", mediaFile.getCommentCnt());
		if (mediaFile.getPublished() != null) {
			values.put("published", mediaFile.getPublished().getTime());
		} else {
			values.putNull("published");
		}
		return values;
	}
	
	/**
	 * Reads by position, so the cursor must use MediaFolderColumns order: _id, sns id, user id,
	 * owner id, kind, folder id, name, cover id, cover URL, count, published; a published value of
	 * 0 or less becomes null.
	 */
	public static MediaFolder convertCursorToMediaFolder(Cursor cursor) {
		MediaFolder folder = new MediaFolder();
		folder.set_id(cursor.getLong(0));
		folder.setSnsId(cursor.getString(1));
		folder.setUserId(cursor.getString(2));
		folder.setOwnerId(cursor.getString(3));
		folder.setFolderKind(cursor.getInt(4));
		folder.setFolderId(cursor.getString(5));
		folder.setFolderName(cursor.getString(6));
		folder.setCoverFileId(cursor.getString(7));
		folder.setCoverFileUrl(cursor.getString(8));
		folder.setFileCnt(cursor.getInt(9));
		folder.setPublished((cursor.getLong(10) > 0) ? new Date(cursor.getLong(10)) : null);
		return folder;
	}
	
	/**
	 * Reads the file columns first, then the columns the with_profile join appends, at positions
	 * relative to the file column count: if MediaFileColumns.COLUMNS had 11 entries, folder_id
	 * would be read at 11, folder_kind at 12, and the profile block would start at 15 after the
	 * two skipped columns.
	 */
	public static MediaFile convertCursorToMediaFileWithAvatar(Cursor cursor) {
		MediaFile media = convertCursorToMediaFile(cursor);
		
		int nextCursorIndex = MediaContent.MediaFileColumns.COLUMNS.length;
		media.setFolderId(cursor.getString(nextCursorIndex++));
		media.setFolderKind(cursor.getInt(nextCursorIndex++));
		
		// profile columns follow after two skipped columns
		nextCursorIndex += 2;
		// Offsets inside the profile block: 0 sns id, 1 user id, 2 owner id, 3 display name, 4
		// avatar URL, 5 avatar file.
		media.setSnsId(cursor.getString(nextCursorIndex));
		media.setUserId(cursor.getString(nextCursorIndex + 1));
		media.setDisplayName(cursor.getString(nextCursorIndex + 3));
		media.setAvatarFile(cursor.getString(nextCursorIndex + 5));
		media.setAvatarUrl(cursor.getString(nextCursorIndex + 4));
		
		// The file row's own owner id wins; the profile's owner id fills in only when it is empty.
		if (Util.isEmpty(media.getOwnerId())) {
			media.setOwnerId(cursor.getString(nextCursorIndex + 2));
		}
		
		// Columns placed after the whole profile block supply sns and user ids when the profile
		// part of the join left them empty.
		nextCursorIndex = MediaContent.MediaFileColumns.COLUMNS.length + 2 + ProfileContent.ProfileAvatarColumns.COLUMNS.length;
		if (Util.isEmpty(media.getSnsId())) {
			media.setSnsId(cursor.getString(nextCursorIndex++));
		}
		if (Util.isEmpty(media.getUserId())) {
			media.setUserId(cursor.getString(nextCursorIndex));
		}
		return media;
	}
	
	/**
	 * Published sits at index 8 and the comment count at 9, the reverse of the setter order; a
	 * published value of 0 or less becomes null, and folder id, kind and profile fields are left
	 * unset here.
	 */
	public static MediaFile convertCursorToMediaFile(Cursor cursor) {
		MediaFile file = new MediaFile();
		file.set_id(cursor.getLong(0));
		file.set_folderId(cursor.getLong(1));
		file.setFileId(cursor.getString(2));
		file.setTitle(cursor.getString(3));
		file.setMimeType(cursor.getString(4));
		file.setPicUrl(cursor.getString(5));
		file.setThumbnailFile(cursor.getString(6));
		file.setThumbnailUrl(cursor.getString(7));
		file.setCommentCnt(cursor.getInt(9));
		file.setPublished((cursor.getLong(8) > 0) ? new Date(cursor.getLong(8)) : null);
		file.setOwnerId(cursor.getString(10));
		return file;
	}
	
	/**
	 * The URI's second path segment is taken as the id and sent as the only argument, while the
	 * other overloads send three or four.
	 */
	public synchronized MediaFile getMediaFile(Uri mediaFileUri) {
		String id = mediaFileUri.getPathSegments().get(1);
		String[] args = {id};
		return getMediaFile(args);
	}
	
	public synchronized MediaFile getMediaFile(String snsId, String userId, String fileId) {
		String[] args = {snsId, userId, fileId};
		return getMediaFile(args);
	}
	
	public synchronized MediaFile getMediaFile(String snsId, String userId, String fileId, long folderId) {
		String[] args = {snsId, userId, fileId, String.valueOf(folderId)};
		return getMediaFile(args);
	}
	
	/**
	 * The with_profile path gets no selection string, only arguments, so their count and order
	 * must match what the provider expects there. Only the first row is converted; null comes back
	 * when nothing matches or no cursor is returned.
	 */
	public MediaFile getMediaFile(String[] args) {
		MediaFile mediaFile = null;
		Uri url = Uri.withAppendedPath(IMediaFacade.MEDIA_FILE_CONTENT_URI, "with_profile");
		Cursor cursor = cr.query(url, null, null, args, null);
		
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					mediaFile = convertCursorToMediaFileWithAvatar(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return mediaFile;
	}
	
	public List<String> getMediaFolderIdList(String snsId, String userId) {
		return getMediaFolderIdList(DEFAULT_USER_QUERY_CONDITION, new String[] {snsId, userId}); 
	}
	
	/**
	 * Returns folder database _id values as strings, or an empty list when nothing matches or the
	 * cursor is null.
	 */
	private List<String> getMediaFolderIdList(String where, String[] args) {
		List<String> idList = new ArrayList<String>();
		Cursor cursor = cr.query(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, 
				new String[] {"_id"}, 
				where,
				args, 
				null);
		if(cursor != null) {
			try {
				while(cursor.moveToNext()) {
					idList.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		}
		return idList;
	}
	
	/**
	 * Keeps folders of kind 2 or higher, sorted by kind, and returns each as the folder URI with
	 * its _id appended.
	 */
	public List<Uri> getMediaFolderUriList(String snsId, String userId, String ownerId) {
		List<Uri> uriList = new ArrayList<Uri>();
		Cursor cursor = cr.query(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, 
				new String[] {"_id"}, 
				DEFAULT_QUERY_CONDITION + " and folder_kind >= ? ",
				new String[] {snsId, userId, ownerId, String.valueOf(2)}, 
				"folder_kind");
		if(cursor != null) {
			try {
				while(cursor.moveToNext()) {
					Uri uri = ContentUris.withAppendedId(MediaFacade.MEDIA_FOLDER_CONTENT_URI, cursor.getLong(0));
					uriList.add(uri);
				}
			} finally {
				cursor.close();
			}
		}
		return uriList;
	}
	
	/**
	 * Finds a folder by its network folder id within one sns/user/owner and returns the first
	 * match or null.
	 */
	public MediaFolder getMediaFolder(String snsId, String userId, String ownerId, String folderId) {
		MediaFolder folder = null;
		Cursor cursor = cr.query(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, 
				MediaContent.MediaFolderColumns.COLUMNS, 
				DEFAULT_QUERY_CONDITION + " AND folder_id = ? " ,
				new String[] {snsId, userId, ownerId, folderId}, 
				null);
		if(cursor != null) {
			try {
				if(cursor.moveToNext()) {
					folder = convertCursorToMediaFolder(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return folder;
	}
	
	/**
	 * The URI selects the row, so no condition is added.
	 */
	public MediaFolder getMediaFolder(Uri uri) {
		MediaFolder folder = null;
		Cursor cursor = cr.query(uri, MediaContent.MediaFolderColumns.COLUMNS, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					folder = convertCursorToMediaFolder(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return folder;
	}
	
	/**
	 * Returns the first folder of the given kind for that owner, or null; updateMobileFolder uses
	 * it with kind 4 when no folder id is given.
	 */
	public MediaFolder getMediaFolder(String snsId, String userId, String ownerId, int folderKind) {
		MediaFolder folder = null;
		Cursor cursor = cr.query(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, 
				MediaContent.MediaFolderColumns.COLUMNS, 
				DEFAULT_QUERY_CONDITION + " and folder_kind=?",
				new String[] {snsId, userId, ownerId, String.valueOf(folderKind)}, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					folder = convertCursorToMediaFolder(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return folder;
	}
	
	/**
	 * The title_image path gets sns id, owner id and folder id with no user id; the row is read
	 * with the plain file layout, so only the folder id passed in is set afterwards.
	 */
	public MediaFile getMediaFolderTitleImage(String snsId, String ownerId, String folderId) {
		MediaFile file = null;
		Uri url = Uri.withAppendedPath(IMediaFacade.MEDIA_FILE_CONTENT_URI, "title_image");
		Cursor cursor = cr.query(url, 
				null, 
				null,
				new String[] {snsId, ownerId, folderId}, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					file = convertCursorToMediaFile(cursor);
					file.setFolderId(folderId);
				}
			} finally {
				cursor.close();
			}
		}
		return file;
	}
	
	/**
	 * With a null folderId the condition stops at sns, user and owner, so the count covers all of
	 * that owner's folders; otherwise it narrows to one folder and adds a fourth argument to
	 * match.
	 */
	public int getMediaFileCountFromMediaFolder(String snsId, String userId, String ownerId, String folderId) {
		int cnt = 0;
		
		StringBuffer sb = new StringBuffer();
		sb.append(DEFAULT_QUERY_CONDITION);
		String[] folderArgs;
		if(folderId == null) {
			folderArgs = new String[]{snsId, userId, ownerId};
		} else {
			sb.append(" and folder_id = ? ");
			folderArgs = new String[]{snsId, userId, ownerId, folderId};
		}
		
		Uri url = Uri.withAppendedPath(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, "countfile");
		Cursor cursor = cr.query(url, 
				null, 
				sb.toString(), 
				folderArgs, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					cnt = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		}
		return cnt;
	}
	
	/**
	 * Resolves the folder's database _id first, then counts the files that point at it; a missing
	 * folder yields 0, so the count runs against _folder_id 0.
	 */
	public int getMediaFileCount(String snsId, String userId, String ownerId, String folderId) {
		int cnt = 0;
		long folderDbId = getMediaFolderId(snsId, userId, ownerId, folderId);
		
		Uri url = Uri.withAppendedPath(IMediaFacade.MEDIA_FILE_CONTENT_URI, "count");
		Cursor cursor = cr.query(url, 
				null, 
				DEFAULT_FOLDER_QUERY_CONDITION, 
				new String[] {String.valueOf(folderDbId)}, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					cnt = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		}
		return cnt;
	}
	
	/**
	 * Pages hold 60 rows, newest _id first, and the limit is appended to the sort text: page 3
	 * gives start (3 - 1) * 60 = 120 and sort order "_id desc limit 120, 60". A pageNum of 0 or
	 * less adds no limit and returns all rows.
	 */
	private Cursor getMediaFileListCursor(String snsId, String userId, String ownerId, String folderId, int pageNum) {
		String orderBy = "_id desc";
		String limit = "";
		if(pageNum > 0) {
			int startIndex = (pageNum - 1) * 60;
			limit = " limit " + startIndex + ", 60";
			Logging.d("Facade", limit);
		}
		String[] folderArgs;
		// Selection is null, so the provider decides how three arguments (all of the owner's
		// folders) or four (one folder) are applied.
		if(folderId == null) {
			folderArgs = new String[]{snsId, userId, ownerId};
		} else {
			folderArgs = new String[]{snsId, userId, ownerId, folderId};
		}
		Cursor cursor = cr.query(IMediaFacade.MEDIA_FILE_CONTENT_URI,
				null, 
				null,
				folderArgs, 
				orderBy + limit);
		return cursor;
	}
	
	/**
	 * Rows are converted with the avatar layout, so this base file query must return the same
	 * joined columns as with_profile; the list is empty when the cursor is null.
	 */
	public List<MediaFile> getMediaFileList(String snsId, String userId, String ownerId, String folderId, int pageNum) {
		List<MediaFile> mediaFileList = new ArrayList<MediaFile>();

		Cursor cursor = getMediaFileListCursor(snsId, userId, ownerId, folderId, pageNum);
		if(cursor != null) {
			try {
				while(cursor.moveToNext()) {
					MediaFile file = convertCursorToMediaFileWithAvatar(cursor);
					mediaFileList.add(file);
				}
			} finally {
				cursor.close();
			}
		}
		return mediaFileList;
	}
	
	/**
	 * Returns the folder's database _id, or 0 when no row matches; getMediaFileCount relies on
	 * that 0.
	 */
	public long getMediaFolderId(String snsId, String userId, String ownerId, String folderId) {
		long mediaFolderId = 0;
		Cursor cursor = cr.query(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, 
				new String[] {"_id"}, 
				DEFAULT_QUERY_CONDITION + " and folder_id=?",
				new String[] {snsId, userId, ownerId, folderId}, 
				null);
		
		if(cursor != null) {
			try {
				if(cursor.moveToNext()) {
					mediaFolderId = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}
		return mediaFolderId;
	}
	
	/**
	 * Both delegate to getFolderId with a fixed folder kind, 0 here and 2 below.
	 */
	public long getPhotoOfMeFolderId(String snsId, String userId, String ownerId) {
		return getFolderId(snsId, userId, ownerId, 0);
	}
	
	public long getVideoFolderId(String snsId, String userId, String ownerId) {
		return getFolderId(snsId, userId, ownerId, 2);
	}
	
	/**
	 * Returns 0 when nothing matches, as getMediaFolderId does, but matches on kind instead of
	 * folder id.
	 */
	private long getFolderId(String snsId, String userId, String ownerId, int folderKind) {
		long mediaFolderId = 0;
		Cursor cursor = cr.query(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, 
				new String[] {"_id"}, 
				DEFAULT_QUERY_CONDITION + " and folder_kind=?",
				new String[] {snsId, userId, ownerId, String.valueOf(folderKind)}, 
				null);
		
		if(cursor != null) {
			try {
				if(cursor.moveToNext()) {
					mediaFolderId = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}
		return mediaFolderId;
	}
	
	
	/**
	 * Keeps only kinds strictly greater than 2, while getMediaFolderUriList also includes kind 2,
	 * and returns network folder ids rather than database ids.
	 */
	public List<String> getMediaFolderFolderIdList(String snsId, String userId, String ownerId) {
		List<String> folderIdList = new ArrayList<String>();
		Cursor cursor = cr.query(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, 
				new String[] {"folder_id"}, 
				DEFAULT_QUERY_CONDITION + " and folder_kind > ?",
				new String[] {snsId, userId, ownerId, String.valueOf(2)}, 
				null);
		if(cursor != null) {
			try {
				while(cursor.moveToNext()) {
					folderIdList.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		}
		return folderIdList;
	}
	
	public List<String> getMediaFileThumbnails(String snsId, String userId) {
		return getMediaFileThumbnails(new String[] {snsId, userId});
	}
	
	/**
	 * The thumbnails path gets sns id and user id with no selection, and the first column of each
	 * row is collected.
	 */
	private List<String> getMediaFileThumbnails(String[] args) {
		List<String> thumbnailFileList = new ArrayList<String>();
		Uri url = Uri.withAppendedPath(IMediaFacade.MEDIA_FILE_CONTENT_URI, "thumbnails");
		Cursor cursor = cr.query(url, 
				null, 
				null,
				args, 
				null);
		
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					thumbnailFileList.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		}
		return thumbnailFileList;
	}
	
	/**
	 * Reads one column, named by the caller, for each file in a folder, newest _id first; the name
	 * goes straight into the projection.
	 */
	public List<String> getMediaFileItemList(long folderDbId, String item) {
		List<String> fileIdList = new ArrayList<String>();
		Cursor cursor = cr.query(IMediaFacade.MEDIA_FILE_CONTENT_URI, 
				new String[] {item}, 
				DEFAULT_FOLDER_QUERY_CONDITION,
				new String[] {String.valueOf(folderDbId)}, 
				"_id desc");
		if (cursor != null) {
			try {
				while(cursor.moveToNext()) {
					fileIdList.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		}
		return fileIdList;
	}

	/**
	 * Returns size, display name, title and orientation as strings. File URIs take size and name
	 * from the file system and leave title null. Http URIs get size -1 with empty name and title.
	 * Any other URI is queried through the resolver, where a null size becomes -1 and an empty
	 * orientation becomes 0; with no cursor or no row, all four slots stay null.
	 */
	public String[] getMediaInfo(Uri uri) {
		String[] uriInfo = new String[4];
		if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
			File file = new File(uri.getPath());
			uriInfo[0] = String.valueOf(file.length());
			uriInfo[1] = String.valueOf(file.getName());
			uriInfo[3] = "0";
		} else if (uri.getScheme().equals("http")) {
			uriInfo[0] = "-1";
			uriInfo[1] = "";
			uriInfo[2] = "";
			uriInfo[3] = "0";
		} else {
			Cursor cursor = cr.query(uri, new String[] {OpenableColumns.SIZE, OpenableColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						uriInfo[0] = cursor.getString(0);
						if (uriInfo[0] == null) {
							uriInfo[0] = "-1";
						}
						uriInfo[1] = cursor.getString(1);
						uriInfo[2] = cursor.getString(2);
						uriInfo[3] = cursor.getString(3);
						if (Util.isEmpty(uriInfo[3])) {
							uriInfo[3] = "0";
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return uriInfo;
	}

	/**
	 * Inserts a new folder row and returns the URI the provider gives back.
	 */
	public synchronized Uri insertMediaFolder(MediaFolder mediaFolder) {
		final ContentValues values = parseMediaFolder(mediaFolder);
		return cr.insert(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, values);
	}

	/**
	 * Builds the row URI from the object's _id, which must already hold the database id, for
	 * example from a folder read back from the provider.
	 */
	public synchronized int updateMediaFolder(MediaFolder mediaFolder) {
		final Uri mediaFolderUri = ContentUris.withAppendedId(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, mediaFolder.get_id());
		final ContentValues values = parseMediaFolder(mediaFolder);
		return cr.update(mediaFolderUri, values, null, null);
	}
	
	/**
	 * Looks up the folder by kind 4 when folderId is null and by folder id otherwise, with userId
	 * as the owner id in both cases. It adds one to the file count, sets published to now, writes
	 * only those two columns, and returns the updated object, or null when no folder is found.
	 */
	public MediaFolder updateMobileFolder(String snsId, String userId, String folderId) {
		MediaFolder folder;
        //가져오는 부분
        if (folderId == null) {
        	folder = getMediaFolder(snsId, userId, userId, 4);
        }else {
        	folder = getMediaFolder(snsId, userId, userId, folderId);
        }
        if(folder == null){
            return null;
        }else{
        	folder.setFileCnt(folder.getFileCnt() + 1);
        	folder.setPublished(new Date(System.currentTimeMillis()));
        	
        	Uri folderUri = ContentUris.withAppendedId(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, folder.get_id());
        	
        	ContentValues values = new ContentValues();
    		values.put("published", folder.getPublished().getTime());
    		values.put("file_cnt", folder.getFileCnt());
    		
    		cr.update(folderUri, values, null, null);
    		
        }
		return folder;

	}
	
	public synchronized int updateMediaFolderFileCnt(long folderDbId, int fileCnt) {
		final Uri mediaFolderUri = ContentUris.withAppendedId(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, folderDbId);
		
        ContentValues values = new ContentValues();
		values.put("file_cnt", fileCnt);
		
		if (fileCnt == 0) { // empty folder: clear the cover file
			values.putNull("cover_file_id");
			values.putNull("cover_file_url");
		}
		return cr.update(mediaFolderUri, values, null, null);
	}
	
	/**
	 * Deletes the folder's files before the folder row, so no file is left pointing at a removed
	 * _folder_id; the return counts only deleted folder rows.
	 */
	public synchronized int deleteMediaFolder(long folderDbId) {
		deleteMediaFiles(folderDbId);
		return cr.delete(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, " _id = ? ", new String[] {String.valueOf(folderDbId)});
	}

	/**
	 * Copies the new row id from the returned URI back into mediaFile, so a later updateMediaFile
	 * on the same object targets the inserted row.
	 */
	public synchronized Uri insertMediaFile(MediaFile mediaFile) {
		final ContentValues values = parseMediaFile(mediaFile);
		final Uri uri = cr.insert(IMediaFacade.MEDIA_FILE_CONTENT_URI, values);
		mediaFile.set_id(ContentUris.parseId(uri));
		return uri;
	}
	
	/**
	 * Relies on the _id set by insertMediaFile or read from a cursor, and returns the number of
	 * rows updated.
	 */
	public synchronized int updateMediaFile(MediaFile mediaFile) {
		final Uri mediaFileUri = ContentUris.withAppendedId(IMediaFacade.MEDIA_FILE_CONTENT_URI, mediaFile.get_id());
		final ContentValues values = parseMediaFile(mediaFile);
		final int count = cr.update(mediaFileUri, values, null, null);
		return count;
	}
	
	/**
	 * Matches on the folder's database _id plus the network file id, so the same file id in
	 * another folder is not touched.
	 */
	public int deleteMediaFile(long folderDBId, String fileId) {
		return cr.delete(IMediaFacade.MEDIA_FILE_CONTENT_URI, " _folder_id = ? and file_id = ?", new String[] { String.valueOf(folderDBId), fileId });
	}
	
	/**
	 * Removes each file row of the folder and returns how many were deleted.
	 */
	public int deleteMediaFiles(long folderDBId) {
		return cr.delete(IMediaFacade.MEDIA_FILE_CONTENT_URI, " _folder_id = ? ", new String[] { String.valueOf(folderDBId) });
	}
	
	
}
