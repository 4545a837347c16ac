/*
 * Keeps a local database of media folders and media files in step with a remote network service,
 * and uploads photos, videos and profile avatars. Server calls go through media or profile network
 * handlers obtained per snsId, their results are written through mediaContentAdapter, and the
 * changes are then announced to registered folder, file and comment listeners. Network errors are
 * mapped to a fixed set of agent exceptions: connection failure, 401 unauthorized, other HTTP
 * status codes, and bad response. Uploads, paged file listing, batch deletion and tag updates run
 * on new threads and report through callbacks and a status-bar notification view. Several methods
 * and background threads lock the instance, which serializes those refresh and delete paths
 * against each other.
 */
package com.lge.sns.agent.media.impl;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.sns.R;
import com.lge.sns.agent.BaseBehavior;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.impl.FeedBehavior;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaComment;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFileTag;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.profile.impl.ProfileBehavior;
import com.lge.sns.client.common.NotificationUploadMediaRemoteView;
import com.lge.sns.content.media.MediaContentAdapter;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IMediaNetworkHandler;
import com.lge.sns.networkadapter.IProfileNetworkHandler;
import com.lge.sns.util.FileUtil;
import com.lge.sns.util.LRUHashMap;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public class MediaBehavior extends BaseBehavior {

	/**
	 * Maps a lower-case file extension to a MIME type for getContentType. Any extension not listed
	 * here, such as "bmp", yields null.
	 */
	static final Properties MIME_TYPES = new Properties();
	static {
		MIME_TYPES.setProperty("jpeg", "image/jpeg");
		MIME_TYPES.setProperty("jpg", "image/jpeg");
		MIME_TYPES.setProperty("png", "image/png");
		MIME_TYPES.setProperty("gif", "image/gif");
	}

	/**
	 * Listener lists for folder, file and comment events. Each list is also used as its own lock
	 * by the register, remove and notify methods, so it is never iterated and modified at the same
	 * time from different threads.
	 */
	protected ArrayList<IMediaFacade.MediaFolderUpdateListener> mediaFolderListeners = new ArrayList<IMediaFacade.MediaFolderUpdateListener>();
	protected ArrayList<IMediaFacade.MediaFileUpdateListener> mediaFileListeners = new ArrayList<IMediaFacade.MediaFileUpdateListener>();
	protected ArrayList<IMediaFacade.MediaCommentUpdateListener> mediaCommentListeners = new ArrayList<IMediaFacade.MediaCommentUpdateListener>();

	/**
	 * Gateway to the content provider tables for folders and files, built once from the context's
	 * ContentResolver. All local reads and writes in this class go through it.
	 */
	protected final MediaContentAdapter mediaContentAdapter;

	/**
	 * Protected, so instances are created by subclasses or from within this package. The adapter
	 * is ready as soon as the constructor returns.
	 */
	protected MediaBehavior(Context context) {
		super(context);
		mediaContentAdapter = new MediaContentAdapter(context.getContentResolver());

	}

	/**
	 * Registers the listener before refreshing, so that it receives the added and updated events
	 * that this refresh produces. The refresh runs with notifications on and with no thumbnail
	 * cache.
	 */
	public synchronized void getMediaFolderList(final String snsId, final String userId, final String ownerId,
			final IMediaFacade.MediaFolderUpdateListener listener) throws ServerConnectFail, InvalidResponseException {
		registerMediaFolderUpdateListener(listener);
		refreshMediaFolderList(snsId, userId, ownerId, true, null);

	}

	/**
	 * Prefers the DB row and goes to the server only when the row is missing or has an empty
	 * folder name. The result is never null: if the server call fails as well, a stub folder
	 * carrying the given ids and an empty name is returned.
	 */
	public MediaFolder getMediaFolder(String snsId, String userId, String ownerId, String folderId) {
		Logging.d("MediaBehavior", "get a MediaFolder From DB : snsId=" + snsId + ", ownerId=" + ownerId
				+ ",folderId:" + folderId);
		MediaFolder mediaFolder = mediaContentAdapter.getMediaFolder(snsId, userId, ownerId, folderId);
		if (mediaFolder == null || Util.isEmpty(mediaFolder.getFolderName())) {
			try {
				long _folder_id = 0;
				try {
					// The existing row id is kept so that the server copy overwrites that row
					// instead of adding a duplicate. An id of 0 means no row exists yet.
					if (mediaFolder != null)
						_folder_id = mediaFolder.get_id();
					mediaFolder = getFolderByIdFromServer(snsId, userId, ownerId, folderId);
					if (_folder_id > 0) {
						mediaFolder.set_id(_folder_id);
						mediaContentAdapter.updateMediaFolder(mediaFolder);
					} else {
						Uri newUri = mediaContentAdapter.insertMediaFolder(mediaFolder);
						// A newly inserted folder takes its id from the last path segment of the
						// returned URI, for example .../folders/42 gives 42.
						mediaFolder.set_id(ContentUris.parseId(newUri));
					}
				} catch (Exception e) {
					// Any server or DB failure is only logged. The finally block below then
					// supplies a stub when nothing was obtained.
					Logging.w("MediaBehavior", e.getMessage(), e);
				}

			} finally {
				if (mediaFolder == null) {
					mediaFolder = new MediaFolder();
					mediaFolder.setSnsId(snsId);
					mediaFolder.setUserId(userId);
					mediaFolder.setOwnerId(ownerId);
					mediaFolder.setFolderId(folderId);
					mediaFolder.setFolderName("");
				}
			}
		}
		return mediaFolder;
	}

	/**
	 * Variant used for background refreshes. It sends no listener notifications but passes the
	 * thumbnail cache on, so that changed cover images can be evicted from it.
	 */
	protected int refreshMediaFolderList(final String snsId, final String userId, final String ownerId,
			LRUHashMap<String, SoftReference<Bitmap>> mediaThumbnailCache) throws ServerConnectFail,
			InvalidResponseException {
		return refreshMediaFolderList(snsId, userId, ownerId, false, mediaThumbnailCache);
	}

	/**
	 * Pulls the folder list from the server and merges it into the DB. Unknown folders are
	 * inserted, known folders are updated, and local folders the server no longer lists are
	 * removed. Returns the server folder count, or -1 when the server gives a null list.
	 */
	public synchronized int refreshMediaFolderList(final String snsId, final String userId, final String ownerId,
			boolean bNotification, LRUHashMap<String, SoftReference<Bitmap>> mediaThumbnailCache)
			throws ServerConnectFail, InvalidResponseException {

		int folderSize = -1;
		try {
			List<MediaFolder> mediaFolderList = getFolderFromServer(snsId, userId, ownerId);
			if (mediaFolderList == null)
				return folderSize;

			List<String> folderIdList = new ArrayList<String>(mediaFolderList.size());
			folderSize = mediaFolderList.size();
			Logging.d("MediaBehavior", "refreshMediaFolderList > getFolderFromServer folder size:" + folderSize);

			for (MediaFolder mediaFolder : mediaFolderList) {

				folderIdList.add(mediaFolder.getFolderId());
				// Server folders carry no user id, so it is stamped here before the row is looked
				// up and written.
				mediaFolder.setUserId(userId);

				MediaFolder dbMediaFolder = mediaContentAdapter.getMediaFolder(snsId, userId, ownerId,
						mediaFolder.getFolderId());
				if (dbMediaFolder == null) {// Not registered yet.
					addMediaFolder(mediaFolder, bNotification);

				} else {// Already exist.

					/**
					 * If coverFileUrl has changed, the folder is treated as
					 * not valid, so the thumbnail file has to be removed.
					 */
					if (mediaFolder.getCoverFileUrl() == null
							|| !mediaFolder.getCoverFileUrl().equals(dbMediaFolder.getCoverFileUrl())) {
						// The cached cover thumbnail file for a folder is named prefix + folderId.
						// For example, snsId "xx" and folder "77" give the file "xx_77".
						String file = getFilePrefix(snsId) + mediaFolder.getFolderId();
						if (mediaThumbnailCache != null) {
							mediaThumbnailCache.remove(file);
						}

						FileUtil.deleteMediaFile(file, getContext());
						Logging.d("MediaBehavior",
								"refreshMediaFolderList > changed coverFileUrl:" + mediaFolder.getFolderId());
					}

					// Cached file rows for the folder are dropped when either published date is
					// missing or the two timestamps differ. For example, DB 1000 against server
					// 2000 clears the rows, so the next file list read refills them from the
					// server.
					if (mediaFolder.getPublished() != null && dbMediaFolder.getPublished() != null) {
						if (mediaFolder.getPublished().getTime() != dbMediaFolder.getPublished().getTime()) {
							mediaContentAdapter.deleteMediaFiles(dbMediaFolder.get_id());
						}
					} else {
						mediaContentAdapter.deleteMediaFiles(dbMediaFolder.get_id());
					}

					// Copies the DB row id onto the server object so that updateMediaFolder
					// targets the existing row.
					mediaFolder.set_id(dbMediaFolder.get_id());
					updateMediaFolder(mediaFolder, bNotification);
				}

				if (Util.isEmpty(mediaFolder.getCoverFileId())) {
				}

			}

			// Runs only after every server folder id has been collected, because any local folder
			// id missing from folderIdList is deleted.
			syncDeletedFolders(snsId, userId, ownerId, folderIdList);
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			// The new exception is thrown from inside a catch clause, so the later catch
			// (Exception) does not wrap it again.
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}

		} catch (Exception e) {
			Logging.e("MediaBehavior", "----- refreshMediaFolderList -----", e);
			throw new InvalidResponseException(e);

		}
		return folderSize;

	}

	/**
	 * Refreshes without notifications and then returns the URIs of the resulting DB rows for this
	 * user and owner.
	 */
	protected List<Uri> getMediaFolderUriList(final String snsId, final String userId, final String ownerId,
			LRUHashMap<String, SoftReference<Bitmap>> mediaThumbnailCache) throws ServerConnectFail,
			InvalidResponseException {
		refreshMediaFolderList(snsId, userId, ownerId, mediaThumbnailCache);
		return mediaContentAdapter.getMediaFolderUriList(snsId, userId, ownerId);
	}

	protected MediaFolder getMediaFolder(Uri uri) {
		return mediaContentAdapter.getMediaFolder(uri);
	}

	/**
	 * Returns null when the insert fails, and in that case no listener is notified.
	 */
	protected Uri addMediaFolder(MediaFolder mediaFolder, boolean bNotification) {
		Uri newUri = mediaContentAdapter.insertMediaFolder(mediaFolder);
		if (newUri != null) {
			// The new row id is copied onto the object only when folderKind is greater than 1. For
			// kinds 0 and 1 the object keeps its previous _id.
			if (mediaFolder.getFolderKind() > 1) {
				mediaFolder.set_id(ContentUris.parseId(newUri));
			}
			if (bNotification)
				notifyMediaFolderAdded(mediaFolder);
		}
		return newUri;

	}

	/**
	 * Returns the number of rows updated. Listeners are notified only when at least one row
	 * changed and notifications were requested.
	 */
	protected int updateMediaFolder(MediaFolder mediaFolder, boolean bNotification) {
		int ret = mediaContentAdapter.updateMediaFolder(mediaFolder);
		if (ret > 0 && bNotification) {
			// For folderKind 0 or 1 the _id is reset to 0 before listeners see the object. This
			// mirrors addMediaFolder, which does not set _id for those kinds.
			if (mediaFolder.getFolderKind() <= 1) {
				mediaFolder.set_id(0);
			}
			notifyMediaFolderUpdated(mediaFolder);
		}
		return ret;
	}

	/**
	 * The returned URI is parsed without a null check, so the insert has to succeed for this call
	 * to complete.
	 */
	public Uri addMediaFile(MediaFile mfile, boolean bNotify) {
		Uri newUri = mediaContentAdapter.insertMediaFile(mfile);
		mfile.set_id(ContentUris.parseId(newUri));
		if (bNotify)
			notifyMediaFileAdded(mfile);
		return newUri;
	}

	public int updateMediaFile(MediaFile mfile) {
		int ret = 0;
		// Only the DB write is done under the instance lock. Listeners are called after the lock
		// is released, and only if a row changed.
		synchronized (this) {
			ret = mediaContentAdapter.updateMediaFile(mfile);
		}
		if (ret > 0) {
			notifyMediaFileUpdated(mfile);
		}
		return ret;
	}

	/**
	 * Fetches all albums for the owner through the network handler. Checked network and JSON
	 * exceptions pass straight to the caller, which maps them.
	 */
	protected List<MediaFolder> getFolderFromServer(String snsId, String userId, String ownerId)
			throws HttpResponseException, SNGConnectException, IOException, JSONException {
		IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
		return networkHandler.getAlbum(userId, ownerId);

	}

	/**
	 * Fetches a single album and stamps the user id on it, because the server result does not
	 * carry one.
	 */
	protected MediaFolder getFolderByIdFromServer(String snsId, String userId, String ownerId, String folderId)
			throws HttpResponseException, SNGConnectException, IOException, JSONException {

		IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
		MediaFolder folder = networkHandler.getAlbumById(userId, ownerId, folderId);
		folder.setUserId(userId);
		return folder;
	}

	public MediaFile getMediaFolderTitleImage(String snsId, String ownerId, String folderId) {
		return mediaContentAdapter.getMediaFolderTitleImage(snsId, ownerId, folderId);
	}

	/**
	 * Synchronous read used by callers that want a list immediately. The DB is refilled from the
	 * server when it holds no files for the folder, or when its row count differs from the count
	 * stored on the folder. Refresh errors are only logged, and the method then returns whatever
	 * the DB holds.
	 */
	public List<MediaFile> getMediaFileList(String snsId, String userId, String ownerId, String folderId, int count) {
		Logging.d("MediaBehavior", "get a MediaFile list From DB: snsId=" + snsId + ", folderId=" + folderId);

		synchronized (this) {
			// dbCount counts the file rows. folderCount is the file count recorded on the folder
			// row, which is what refreshMediaFileList writes. A mismatch, for example 8 rows
			// against a count of 10, triggers a full reload.
			int dbCount = mediaContentAdapter.getMediaFileCount(snsId, userId, ownerId, folderId);
			int folderCount = mediaContentAdapter.getMediaFileCountFromMediaFolder(snsId, userId, ownerId, folderId);
			if (dbCount == 0) {
				try {
					Logging.d("MediaBehavior",
							"1 no media file in the media_file table ==> call refreshMediaFileList folderId:"
									+ folderId);
					refreshMediaFileList(snsId, userId, ownerId, folderId, count);
				} catch (Exception e) {
					Logging.e("MediaBehavior", "1 getMediaFileList > refreshMediaFileList", e);
				}
			} else {
				if (dbCount != folderCount) {
					long _folder_id = mediaContentAdapter.getMediaFolderId(snsId, userId, ownerId, folderId);
					// All file rows of the folder are deleted before the reload, so the refresh
					// inserts a complete fresh set rather than merging with a partial one.
					mediaContentAdapter.deleteMediaFiles(_folder_id);
					try {
						Logging.d("MediaBehavior",
								"2 no media file in the media_file table ==> call refreshMediaFileList folderId:"
										+ folderId);
						refreshMediaFileList(snsId, userId, ownerId, folderId, count);
					} catch (Exception e) {
						Logging.e("MediaBehavior", "2 getMediaFileList > refreshMediaFileList", e);
					}
				}
			}
		}

		List<MediaFile> mediafilelist = mediaContentAdapter.getMediaFileList(snsId, userId, ownerId, folderId, count);
		return mediafilelist;
	}

	/**
	 * Asynchronous counterpart of the method above. It runs on a new thread, reports started, fail
	 * and finished through the callback, and computes whether further pages exist.
	 * onMediaListFinished is still called after onMediaListFail, using the rows that are already
	 * in the DB.
	 */
	public void getMediaFileList(final String snsId, final String userId, final String ownerId, final String folderId,
			final int pageNum, final IMediaFacade.MediaFileListCallback callback) {
		try {
			Thread thread = new Thread() {
				@Override
				public void run() {

					// Locks the enclosing behavior, not the thread, so this background work does
					// not overlap with the synchronized refresh and delete methods of the same
					// instance.
					synchronized (MediaBehavior.this) {
						int totalCount = 0;
						if (callback != null) {
							callback.onMediaListStarted();
						}
						int dbCount = mediaContentAdapter.getMediaFileCount(snsId, userId, ownerId, folderId);
						int folderCount = mediaContentAdapter.getMediaFileCountFromMediaFolder(snsId, userId, ownerId,
								folderId);
						if (dbCount == 0) {
							try {
								Logging.d("MediaBehavior",
										"3 no media file in the media_file table ==> call refreshMediaFileList folderId:"
												+ folderId);
								totalCount = refreshMediaFileList(snsId, userId, ownerId, folderId, 0);
							} catch (Exception e) {
								Logging.e("MediaBehavior", "3 getMediaFileList > getMediaFileList", e);
								if (callback != null) {
									callback.onMediaListFail(e);
								}
							}
						} else {
							if (dbCount != folderCount) {
								long _folder_id = mediaContentAdapter.getMediaFolderId(snsId, userId, ownerId, folderId);
								mediaContentAdapter.deleteMediaFiles(_folder_id);
								try {
									Logging.d("MediaBehavior",
											"4 no media file in the media_file table ==> call refreshMediaFileList folderId:"
													+ folderId);
									totalCount = refreshMediaFileList(snsId, userId, ownerId, folderId, 0);
								} catch (Exception e) {
									Logging.e("MediaBehavior", "4 getMediaFileList > getMediaFileList", e);
									if (callback != null) {
										callback.onMediaListFail(e);
									}
								}
							}
						}

						List<MediaFile> mediafilelist = mediaContentAdapter.getMediaFileList(snsId, userId, ownerId,
								folderId, pageNum);
						boolean hasMore = false;
						if (pageNum > 0) {
							// 200 files per page
							int totalPageNum = ((totalCount + 200 - 1) / 200);
							hasMore = totalPageNum > pageNum;
						}
						if (callback != null) {
							callback.onMediaListFinished(mediafilelist, hasMore);
						}
					}
				}
			};
			thread.start();
		} catch (Exception e) {
			// Only the thread creation and start can throw here. Failures inside run() are
			// reported from within the thread itself.
			Logging.e("MediaBehavior", "uploadMediaFile", e);
			if (callback != null)
				callback.onMediaListFail(e);
		}
	}

	/**
	 * Reads the file_id column of every file row in the folder. syncDeletedFiles compares these
	 * ids with the server list.
	 */
	protected List<String> getMediaFileIdList(long _folder_id) {
		List<String> fileIdList = mediaContentAdapter.getMediaFileItemList(_folder_id, "file_id");
		return fileIdList;
	}

	/**
	 * Reads the thumbnail_file column, which holds the local cache file names. syncDeletedFolders
	 * deletes those files before it deletes the folder.
	 */
	protected List<String> getMediaThumbnailFileList(long _folder_id) {
		List<String> thumbnailFileList = mediaContentAdapter.getMediaFileItemList(_folder_id, "thumbnail_file");
		return thumbnailFileList;
	}

	/**
	 * Removes every cached thumbnail and every folder row that belongs to the user on this
	 * service. The thumbnail and id lists are read before anything is deleted.
	 */
	public void deleteMediaFolders(String snsId, String userId) {

		List<String> thumbnailFileList = mediaContentAdapter.getMediaFileThumbnails(snsId, userId);
		Logging.i("MediaBehavior", "----- deleteMediaFolder userId:" + userId);
		Logging.i("MediaBehavior", "Count:" + thumbnailFileList.size());
		List<String> idList = mediaContentAdapter.getMediaFolderIdList(snsId, userId);
		deleteMediaFolders(thumbnailFileList, idList);
	}

	/**
	 * Thumbnail files are deleted first, and then each folder row by its numeric id. Each id
	 * string must parse as a long, or Long.parseLong throws part-way through the loop.
	 */
	protected void deleteMediaFolders(List<String> thumbnailFileList, List<String> idList) {
		FileUtil.deleteMediaFiles(thumbnailFileList, getContext());
		for (int i = 0; i < idList.size(); i++) {
			long _folder_id = Long.parseLong(idList.get(i));

			mediaContentAdapter.deleteMediaFolder(_folder_id);
			Logging.d("MediaBehavior", "deleteMediaFolder: _folder_id==>" + _folder_id);
		}

	}

	/**
	 * Downloads the folder's file list, inserts the files into the DB and records the server count
	 * on the folder row. Returns that count. The network call always asks for page 1; the pageNum
	 * argument is only logged.
	 */
	public int refreshMediaFileList(final String snsId, final String userId, final String ownerId, final String folderId,
			int pageNum) throws ServerConnectFail, InvalidResponseException {
		List<MediaFile> mediaFileList;
		int ret = 0;
		try {
			Logging.d("MediaBehavior", "refreshMediaFileList() : snsId = " + snsId + ", userId = " + userId
					+ ", ownerId = " + ownerId + ", folderId = " + folderId + ", pageNum = " + pageNum);
			// All network errors are mapped before anything is written, so a failed download
			// leaves the DB unchanged.
			mediaFileList = getPhotoListFromServer(snsId, userId, ownerId, folderId, 1);

			ret = mediaFileList.size();
			Logging.d("MediaBehavior", "refreshMediaFileList() : count = " + mediaFileList.size());
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}

		// The folder row id is resolved by its string ids. It is used both as the foreign key of
		// the inserted files and to store the new count.
		long _folder_id = mediaContentAdapter.getMediaFolderId(snsId, userId, ownerId, folderId);

		insertMediaFileList(snsId, userId, ownerId, _folder_id, mediaFileList);
		mediaContentAdapter.updateMediaFolderFileCnt(_folder_id, ret);
		return ret;

	}

	/**
	 * Returns null here without calling the server. Both callers in this class use it inside try
	 * blocks.
	 */
	protected List<MediaFile> getPhotoListFromServer(String snsId, String userId, String ownerId, String sAlbumId,
			int pageNum) throws HttpResponseException, SNGConnectException, IOException, JSONException {
		return null;
	}

	/**
	 * Deletes every local file of the folder whose id is not in fileIdList, together with its
	 * cached thumbnail (prefix + fileId). A removed event is sent for each one. An empty
	 * fileIdList therefore removes every local file of the folder.
	 */
	protected void syncDeletedFiles(List<String> fileIdList, String folderId, long _folder_id, String filePrefix) {
		List<String> dbFileIdList = getMediaFileIdList(_folder_id);
		for (String dbFileId : dbFileIdList) {
			if (fileIdList.contains(dbFileId) == false) {
				mediaContentAdapter.deleteMediaFile(_folder_id, dbFileId);
				FileUtil.deleteMediaFile(filePrefix + dbFileId, getContext());
				notifyMediaFileRemoved(new MediaFile(folderId, dbFileId));
			}
		}

	}

	/**
	 * Counterpart for folders. Every local folder id missing from the server list loses its
	 * thumbnail files and its row, and listeners receive a folder built only from the string ids.
	 */
	protected void syncDeletedFolders(String snsId, String userId, String ownerId, List<String> folderIdList) {
		List<String> dbFolderIdList = mediaContentAdapter.getMediaFolderFolderIdList(snsId, userId, ownerId);
		for (String dbFolderId : dbFolderIdList) {
			if (folderIdList.contains(dbFolderId) == false) {
				long _folder_id = mediaContentAdapter.getMediaFolderId(snsId, userId, ownerId, dbFolderId);
				List<String> thumbnailList = getMediaThumbnailFileList(_folder_id);
				for (String thumbnailFile : thumbnailList) {
					FileUtil.deleteMediaFile(thumbnailFile, getContext());
				}
				mediaContentAdapter.deleteMediaFolder(_folder_id);
				notifyMediaFolderRemoved(new MediaFolder(snsId, userId, ownerId, dbFolderId));
				Logging.d("MediaBehavior", "Folder deleted:" + _folder_id);
			}
		}

	}

	/**
	 * Downloads the full-size image and decodes it. Download or decode failures are logged and
	 * turn into a null result.
	 */
	public Bitmap getOriginalMedia(String fileUrl) {
		Bitmap bitmap = null;
		try {
			byte[] data = getMediaData(fileUrl);
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}

		} catch (Exception e) {
			Logging.d("MediaBehavior", "Error while getting from the original media url. =>" + fileUrl, e);
		}

		return bitmap;
	}

	/**
	 * Returns a thumbnail from the local file cache, downloading it first when it is not cached.
	 * Returns null when no cache file name can be formed, when the file is not in the DB, or when
	 * downloading or decoding fails.
	 */
	public Bitmap getThumbnailMedia(String snsId, String userId, String ownerId, String folderId, String mediaId,
			String url, boolean isTitleImage, int width, int height) {
		Bitmap bitmap = null;
		String thumbnailFile = null;
		if (isTitleImage) {

			if (url != null) {
				// Title images are cached under the decimal hash of their URL, so the same cover
				// URL always maps to the same file and a changed URL maps to a new one.
				thumbnailFile = Integer.toString(url.hashCode());
			} else {
				Logging.w("MediaBehavior", "Couldn't find thumbnail info of folderId " + folderId + "");
				return null;
			}

		} else {
			// Ordinary files are cached under prefix + mediaId, for example "xx_123", which is the
			// same name that syncDeletedFiles and the delete methods remove.
			thumbnailFile = getFilePrefix(snsId) + mediaId;

		}
		bitmap = FileUtil.getBitmapFromMediaFile(thumbnailFile, getContext());
		if (bitmap == null) {
			try {
				// A title image, or a caller-supplied non-empty url, is downloaded as given. Only
				// when the url is empty for an ordinary file is the thumbnail URL read from the DB
				// row.
				if (isTitleImage || !Util.isEmpty(url)) {
				} else {
					MediaFile mediaFile = mediaContentAdapter.getMediaFile(snsId, userId, mediaId);
					if (mediaFile == null) {
						Logging.w("MediaBehavior", "FileID: " + mediaId + " is not in DB. snsId:" + snsId + ", userId:"
								+ userId);
						return null;
					}
					url = mediaFile.getThumbnailUrl();
				}

				// The downloaded bytes are written to the cache file. The bitmap is decoded at the
				// requested width and height only when that write reports true.
				boolean resized = FileUtil.urlToMediaFile(getMediaData(url), thumbnailFile, getContext());
				if (resized) {
					bitmap = FileUtil.getBitmapFromMediaFile(thumbnailFile, getContext(), width, height);
				}
			} catch (Exception e) {
				Logging.e("MediaBehavior", "Error while getting a thumbnail from ic.", e);
			}
		}

		if (bitmap != null)
			Logging.d("MediaBehavior", "Read a thumbnail file:" + thumbnailFile + ",W:" + bitmap.getWidth() + ", H:"
					+ bitmap.getHeight());
		return bitmap;

	}

	/**
	 * Deletes a set of files on the server from a background thread. Each file the server confirms
	 * with "1" is also removed from the thumbnail cache and the DB. The lock on this method covers
	 * only creating and starting the thread, not the deletions themselves.
	 */
	public synchronized void deleteMediaFiles(final String snsId, final String userId, final String folderId,
			final Set<String> mediaIdSet, final IMediaFacade.MediaFileDeleteCallback callback) {
		try {

			Thread thread = new Thread() {
				@Override
				public void run() {
					int ret = 0;
					// The folder is looked up with userId as both the user and the owner id, so
					// this path works only on the user's own folders.
					MediaFolder mFolder = mediaContentAdapter.getMediaFolder(snsId, userId, userId, folderId);
					boolean success = true;
					long _id = 0;
					try {
						IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);

						if (mFolder == null) {
							throw new InvalidResponseException("Invalid folderId:" + folderId);
						}
						_id = mFolder.get_id();
						callback.onMediaDeleteStarted();

						String filePrefix = getFilePrefix(snsId);
						// The folder's cover file id is captured before the loop. Deleting the
						// cover makes the folder row be reloaded from the server once, so that it
						// picks up the new cover; later matches are skipped through
						// coverfileUpdated.
						String tmpCoverUrl = mFolder.getCoverFileId();
						if (tmpCoverUrl == null) {
							tmpCoverUrl = "";
						}
						boolean coverfileUpdated = false;
						for (String fileId : mediaIdSet) {

							String result = networkHandler.deletePhoto(userId, folderId, fileId);
							// Any result other than "1" leaves that file untouched locally, and
							// the loop goes on with the next id.
							if (result.equals("1")) {
								String thumbnailFile = filePrefix + fileId;
								FileUtil.deleteMediaFile(thumbnailFile, getContext());
								ret += mediaContentAdapter.deleteMediaFile(_id, fileId);
								if (!coverfileUpdated && fileId.equals(tmpCoverUrl)) {
									coverfileUpdated = true;
									mFolder = getFolderByIdFromServer(snsId, userId, userId, folderId);
									mFolder.set_id(_id);
									mediaContentAdapter.updateMediaFolder(mFolder);
								}
								notifyMediaFileRemoved(new MediaFile(folderId, fileId));
							}

						}
					} catch (Exception e) {
						success = false;
						callback.onMediaDeleteFail(e);
					} finally {
						// Runs on both success and failure. The local count drops by the number of
						// rows actually deleted; for example, a count of 10 with 3 deleted stores
						// 7 and notifies folder listeners.
						if (ret > 0) {
							mFolder.setFileCnt(mFolder.getFileCnt() - ret);
							mediaContentAdapter.updateMediaFolderFileCnt(_id, mFolder.getFileCnt());
							notifyMediaFolderUpdated(mFolder);
						}
						// onMediaDeleteFinished is reached only when no exception occurred. On
						// failure the callback gets onMediaDeleteFail instead, after the partial
						// count update above.
						if (success) {
							callback.onMediaDeleteFinished();
						}
					}

				}
			};
			thread.start();
		} catch (Exception e) {
			callback.onMediaDeleteFail(e);
		}

	}

	/**
	 * Deletes one file on the server and, if the server answers "1", also deletes it locally.
	 * Returns the number of DB rows removed, which is 0 when the server did not confirm the
	 * deletion.
	 */
	public synchronized int deleteMediaFile(final String snsId, final String userId, final String ownerId,
			final String folderId, String mediaId) throws ServerConnectFail, InvalidResponseException {

		try {
			int ret = 0;
			IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);

			Logging.d("MediaBehavior", "--deleteMediaFile mediaId:" + mediaId);

			String result = networkHandler.deletePhoto(userId, folderId, mediaId);

			Logging.d("MediaBehavior", "DeletePhoto result:" + result);
			if (result.equals("1")) {
				MediaFolder mFolder = mediaContentAdapter.getMediaFolder(snsId, userId, ownerId, folderId);

				long _id = mFolder.get_id();
				String thumbnailFile = getFilePrefix(snsId) + mediaId;
				FileUtil.deleteMediaFile(thumbnailFile, getContext());
				ret = mediaContentAdapter.deleteMediaFile(_id, mediaId);
				// If the deleted file was the folder's cover, the whole folder is reloaded from
				// the server so that both the cover and the count come from there. Otherwise the
				// count is only decremented locally, for example from 5 to 4.
				if (mFolder.getCoverFileId() != null && mFolder.getCoverFileId().equals(mediaId)) {
					mFolder = getFolderByIdFromServer(snsId, userId, ownerId, folderId);
					mFolder.set_id(_id);
					mediaContentAdapter.updateMediaFolder(mFolder);
				} else {
					mFolder.setFileCnt(mFolder.getFileCnt() - 1);
					mediaContentAdapter.updateMediaFolderFileCnt(_id, mFolder.getFileCnt());
				}
				notifyMediaFileRemoved(new MediaFile(folderId, mediaId));
				notifyMediaFolderUpdated(mFolder);
			}
			return ret;
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		} catch (Exception e) {
			Logging.e("MediaBehavior", "----- deleteMediaFile -----", e);
			throw new InvalidResponseException(e);
		}

	}

	/**
	 * Fetches the details of one photo. The handler takes the owner id as its last argument.
	 */
	protected MediaFile getPhotoFromServer(String snsId, String userId, String ownerId, String folderId, String mediaId)
			throws HttpResponseException, SNGConnectException, IOException, JSONException {

		IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
		return networkHandler.getPhoto(userId, folderId, mediaId, ownerId);

	}

	/**
	 * Prepares the bytes of a local or http media item and hands them to the threaded uploader.
	 * Photos may be resized or re-encoded, the source may be deleted when requested, and for snsId
	 * "tw" a feed entry is posted first. Returns 0 when preparation fails or no input stream can
	 * be opened; otherwise it returns the uploader's result.
	 */
	int uploadMediaFile(final String snsId, final String userId, final String ownerId, boolean isPhoto,
			final String folderId, final Uri uri, final String caption, String extraId, final String feedType,
			FeedBehavior feedBehavior, IMediaFacade.MediaUploadCallback cb, Intent progressIntent, Intent failIntent) {
		try {
			Logging.d("MediaBehavior", "uploadMediaFile : snsId : " + snsId + ", userId : " + userId + ", ownerId : "
					+ ownerId + ", isPhoto : " + isPhoto + ", folderId : " + folderId + ", uri : " + uri
					+ ", caption : " + caption + ", extraId : " + extraId + ", feedType : " + feedType);

			byte[] data = null;

			// mediaInfo holds, in order, the byte length, the file name, the title and the
			// orientation, judging by how the log line reads them. Indexes 0 and 3 must parse as
			// integers or the whole upload returns 0.
			String[] mediaInfo = mediaContentAdapter.getMediaInfo(uri);
			int fileLength = Integer.parseInt(mediaInfo[0]);
			Logging.d("MediaBehavior", "Started : uploadMediaFile " + "-> uri.getPath() : " + uri.getPath()
					+ ", length : " + fileLength + ", fileName : " + mediaInfo[1] + ", title : " + mediaInfo[2]
					+ ", orientation : " + mediaInfo[3]);
			int orientation = Integer.parseInt(mediaInfo[3]);

			if (Util.isEmpty(mediaInfo[1])) {
				Logging.d("MediaBehavior", "Started : uploadMediaFile " + "-> " + "mediaInfo[1] = " + mediaInfo[1]
						+ ", uri.toString() = " + uri.toString() + ", getFileType(uri.toString()) = "
						+ getFileType(uri.toString()));
				// A missing file name is synthesized from the URI hash and the text after the
				// URI's last dot. For example, ".../img.png" becomes "<hash>.png".
				mediaInfo[1] = Integer.toString(uri.toString().hashCode()) + "." + getFileType(uri.toString());
				Logging.d("MediaBehavior", "Started : uploadMediaFile " + "-> " + "mediaInfo[1] = " + mediaInfo[1]);
			}

			// Step 1. If the image data is too large, it should be resized.
			if (isPhoto && (fileLength == 0 || fileLength > 500 * 1024)) {
				// Resizing happens only for photos of unknown size (0) or larger than 500 * 1024 =
				// 512000 bytes. In this class getDefaultMediaSize returns -1, so the step is
				// skipped unless that method is overridden.
				int maxSize = getDefaultMediaSize();

				if (maxSize > 0) {
					Bitmap bitmap = FileUtil.uriToBitmap(uri, fileLength, getContext());
					Logging.d("MediaBehavior", "uploadMediaFile" + " : maxSize = " + maxSize
							+ ", getDstWidth() = " + getDstWidth() + ", getDstHeight() = " + getDstHeight()
							+ ", rotate = " + orientation);
					data = FileUtil.resizePhoto(bitmap, maxSize, getDstWidth(), getDstHeight(), orientation);

					Logging.d("MediaBehavior", "Photo resized true:" + uri);
				}
			} else if (isPhoto && uri.getScheme().equals("http")) {
				// A smaller photo given by an http URI is fetched from its URL and passed through
				// the same resize step, again only when a positive maximum size is set.
				int maxSize = getDefaultMediaSize();

				if (maxSize > 0) {
					Bitmap bitmap = FileUtil.getBitmapFromUrl(uri.toString());
					Logging.d("MediaBehavior", "uploadMediaFile" + " : maxSize = " + maxSize
							+ ", getDstWidth() = " + getDstWidth() + ", getDstHeight() = " + getDstHeight()
							+ ", rotate = " + orientation);
					data = FileUtil.resizePhoto(bitmap, maxSize, getDstWidth(), getDstHeight(), orientation);

					Logging.d("MediaBehavior", "Photo resized true:" + uri);
				}
			}

			// Step 2. If the image data is not resized, it is read from the uri.
			if (data == null) {
				// Non-photo data such as video is read raw. A photo that was not resized is
				// decoded and re-encoded as JPEG at quality 100. A null stream ends the upload
				// with 0.
				InputStream is = null;
				try {
					is = getContentResolver().openInputStream(uri);
					if (is != null && !isPhoto) {
						data = FileUtil.readFile(is, 0);
					} else if (is != null) {

						Bitmap bitmap = FileUtil.uriToBitmap(uri, fileLength, getContext());
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						data = baos.toByteArray();

						Logging.d("MediaBehavior", "uploadMediaFile" + " Photo resized false:" + uri);
					} else {
						return 0;
					}
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
					}
				}

			}

			String feedIdTmp = null;

			// For "tw", a feed entry is posted before the upload starts. Its id travels to the
			// uploader, which updates that entry once the upload ends.
			if (snsId.equals("tw")) {
				feedIdTmp = feedBehavior.postFeedPhotoAddNoti(snsId, userId, userId, feedType, caption);
			}

			// A URI whose query is exactly "delete" marks a temporary source. It is deleted here,
			// after its bytes are already in memory, so the upload itself is not affected.
			String queryStr = uri.getQuery();
			if (queryStr != null && queryStr.equals("delete")) {
				Logging.d("MediaBehavior", "uploadMediaFile uri for deleting:" + uri);
				int result = getContentResolver().delete(uri, null, null);
				Logging.d("MediaBehavior", "Delete result:" + result);
			}

			// The threaded uploader returns 1 as soon as its thread starts. Upload failures reach
			// the caller only through cb and the notification.
			return uploadMediaFile(snsId, userId, isPhoto, folderId, data, mediaInfo[1], caption, extraId, feedType,
					feedBehavior, feedIdTmp, cb, progressIntent, failIntent);
		} catch (Exception e1) {
			Logging.e("MediaBehavior", "uploadMediaFile", e1);
			return 0;
		}
	}

	/**
	 * Same preparation as uploadMediaFile, but for the profile photo and without a feed step.
	 * Oversized or unknown-size images may be resized with the avatar size, and any exception
	 * yields 0.
	 */
	synchronized int uploadProfileAvatar(String snsId, String userId, Uri uri, ProfileBehavior bhv,
			Intent progressBarIntent, Intent failIntent) {
		byte[] data = null;

		try {
			String[] mediaInfo = mediaContentAdapter.getMediaInfo(uri);
			int fileLength = Integer.parseInt(mediaInfo[0]);

			Logging.d("MediaBehavior", "Started:updateProfileAvatar->path:" + uri.getPath() + ",length:" + fileLength
					+ ",fileName:" + mediaInfo[1] + ", title:" + mediaInfo[2]);
			int orientation = Integer.parseInt(mediaInfo[3]);

			// Uses the same 512000-byte threshold as media uploads. getDefaultAvatarize returns -1
			// in this class, so resizing stays off unless that method is overridden.
			if (fileLength == 0 || fileLength > 500 * 1024) {
				int defaultAvatarSize = getDefaultAvatarize();

				if (defaultAvatarSize > 0) {
					Bitmap bitmap = FileUtil.uriToBitmap(uri, fileLength, getContext());
					data = FileUtil.resizePhoto(bitmap, defaultAvatarSize, getDstWidth(), getDstHeight(), orientation);

					Logging.d("MediaBehavior", "Photo resized true : uri = " + uri);
				}
			}

			if (data == null) {

				InputStream is = null;
				try {
					is = getContentResolver().openInputStream(uri);
					// When nothing was resized, the file is read whole and its size is checked
					// again. Data that is empty or larger than 512000 bytes is resized when a
					// positive avatar size is configured; otherwise the raw bytes are sent as they
					// are.
					data = FileUtil.readFile(is, orientation);

					if (data.length != 0 && data.length <= 500 * 1024) {
						Logging.d("MediaBehavior", "data == null : Photo resized false : uri = " + uri);
					} else {
						int defaultAvatarSize = getDefaultAvatarize();

						if (defaultAvatarSize > 0) {
							Bitmap bitmap = FileUtil.uriToBitmap(uri, data.length, getContext());
							data = FileUtil.resizePhoto(bitmap, defaultAvatarSize, getDstWidth(), getDstHeight(),
									orientation);

							Logging.d("MediaBehavior", "data == null : Photo resized true : uri = " + uri);
						}
					}
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
					}
				}
			}

			String queryStr = uri.getQuery();
			if (queryStr != null && queryStr.equals("delete")) {
				Logging.d("MediaBehavior", "uploadProfileAvatar uri for deleting:" + uri);
				int result = getContentResolver().delete(uri, null, null);
				Logging.d("MediaBehavior", "Delete result:" + result);
			}

			return uploadProfileAvatar(snsId, userId, data, mediaInfo[1], bhv, progressBarIntent, failIntent);
		} catch (Exception e) {
			Logging.e("MediaBehavior", "updateProfileAvatar>>uri:" + uri, e);
		}
		return 0;
	}

	/**
	 * Encodes an in-memory bitmap as JPEG at quality 100 and uploads it under the fixed name
	 * "sns.jpg". Returns 0 if encoding or starting the upload throws.
	 */
	synchronized int uploadProfileAvatar(String snsId, String userId, Bitmap bitmap, ProfileBehavior bhv,
			Intent progressBarIntent, Intent failIntent) {
		int ret = 0;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			ret = uploadProfileAvatar(snsId, userId, baos.toByteArray(), "sns.jpg", bhv, progressBarIntent, failIntent);
		} catch (Exception e) {
			Logging.e("MediaBehavior", "updateProfileAvatar>>bitmap", e);
		}
		return ret;
	}

	/**
	 * Maximum size used to resize photo uploads. Any value of 0 or less disables resizing, and
	 * this class returns -1.
	 */
	int getDefaultMediaSize() {
		return -1;
	}

	/**
	 * if result < 0, it doesn't apply resizing.
	 */
	int getDefaultAvatarize() {
		return -1;
	}

	/**
	 * Target width for resizePhoto. This class returns -1 and leaves the meaning of that value to
	 * FileUtil.
	 */
	int getDstWidth() {
		return -1;
	}

	/**
	 * Target height for resizePhoto. This class returns -1, as getDstWidth does.
	 */
	int getDstHeight() {
		return -1;
	}

	/**
	 * Uploads a bitmap as a JPEG photo named "sns.jpg" with no extraId. For "tw", failures while
	 * posting the feed entry are printed and the upload goes ahead without a feed id. Always
	 * returns 1.
	 */
	int uploadMediaFile(String snsId, String userId, String folderId, Bitmap bitmap, final String caption,
			final String feedType, final FeedBehavior feedBhv, IMediaFacade.MediaUploadCallback cb,
			Intent progressBarIntent, Intent failIntent) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();

		String feedIdTmp = null;

		if (snsId.equals("tw")) {
			try {
				feedIdTmp = feedBhv.postFeedPhotoAddNoti(snsId, userId, userId, feedType, caption);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		uploadMediaFile(snsId, userId, true, folderId, data, "sns.jpg", caption, null, feedType, feedBhv, feedIdTmp,
				cb, progressBarIntent, failIntent);
		return 1;
	}

	/**
	 * Identical to the overload above except that extraId is passed on, so the uploader broadcasts
	 * the result of the upload for that id.
	 */
	int uploadMediaFile(String snsId, String userId, String folderId, Bitmap bitmap, final String caption,
			final String feedType, final FeedBehavior feedBhv, IMediaFacade.MediaUploadCallback cb,
			Intent progressBarIntent, Intent failIntent, String extraId) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();

		String feedIdTmp = null;

		if (snsId.equals("tw")) {
			try {
				feedIdTmp = feedBhv.postFeedPhotoAddNoti(snsId, userId, userId, feedType, caption);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		uploadMediaFile(snsId, userId, true, folderId, data, "sns.jpg", caption, extraId, feedType, feedBhv,
				feedIdTmp, cb, progressBarIntent, failIntent);
		return 1;
	}

	/**
	 * Progress sink handed to the network handler. Only part progress is forwarded, as a
	 * percentage, to the notification view; start, finish and failure are no-ops because the
	 * uploader posts those notifications itself.
	 */
	static class MediaUploadCallbackInner implements IMediaFacade.MediaUploadCallback {

		private NotificationUploadMediaRemoteView notiView = null;

		MediaUploadCallbackInner(NotificationUploadMediaRemoteView notiView) {
			this.notiView = notiView;
		}

		public void onMediaUploadStarted(String fileId, int numberOfpart) {
		}

		@Override
		public void onMediaPartUploaded(String fileId, int uploadedPercentage) {
			Logging.d("MediaBehavior", "onMediaPartUploaded" + " fileId : " + fileId + ", progress : "
					+ uploadedPercentage);
			notiView.changeStatus(uploadedPercentage);
		}

		@Override
		public void onMediaUploadFinished(String fileId) {
		}

		public void onMediaUploadFail(Exception e) {
		}
	}

	/**
	 * Runs the actual upload on a new thread. It shows a progress notification, posts the bytes as
	 * a video or a photo, records the new file in the DB, then shows a success or failure
	 * notification, optionally broadcasts the result and finally updates the "tw" feed entry.
	 * Returns 1 at once.
	 */
	private int uploadMediaFile(final String snsId, final String userId, final boolean isPhoto,
			final String folderIdWithTitle, final byte[] data, final String fileName, final String caption,
			final String extraId, final String feedType, final FeedBehavior feedBhv, final String feedIdTmp,
			final IMediaFacade.MediaUploadCallback cb, final Intent progressBarIntent, final Intent failIntent) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				Feed feed = null;

				// A notification id unique to this upload, taken from the hash of a fixed text
				// plus the current milliseconds, so concurrent uploads get separate status-bar
				// entries.
				int notifyId = ("MediaBehavior.uploadMediaFile" + System.currentTimeMillis()).hashCode();

				final NotificationUploadMediaRemoteView notiView = new NotificationUploadMediaRemoteView(getContext(),
						snsId, userId, notifyId);

				boolean bSuccess = false;
				String fileId = null;
				// folderId starts as the caller's value and may be replaced by the folder id
				// returned by the server below.
				String folderId = folderIdWithTitle;
				Intent successIntent = null;

				try {
					IMediaNetworkHandler networkHandler = null;
					networkHandler = getMediaNetworkHandler(snsId);

					Logging.d("MediaBehavior", "-----onMediaUploadStarted");
					Logging.d("MediaBehavior", "-----failIntent:" + failIntent);
					if (failIntent != null && failIntent.getExtras() != null) {
						Logging.d("MediaBehavior", "-----failIntent(Extra):" + failIntent.getExtras().toString());
					}

					if (cb != null)
						cb.onMediaUploadStarted(null, 1);

					// Empty or missing data is turned into an exception here, so it takes the same
					// failure path as a network error and ends with the failure notification.
					if (data == null || data.length == 0)
						throw new InvalidResponseException("Invalid media data.");
					MediaUploadCallbackInner innerCB = new MediaUploadCallbackInner(notiView);
					if (!isPhoto) {
						notiView.notifyProgressBar(getContext().getString(R.string.noti_upload_videos),
								progressBarIntent);
						fileId = networkHandler.postVideo(userId, caption, null, null, data, fileName, innerCB);
					} else {
						Logging.d("MediaBehavior", "uploadMediaFile" + "..........snsId=" + snsId + "  userId="
								+ userId + "   folderId=" + folderId + "   caption=" + caption + "  data="
								+ data.length + "  fileName=" + fileName.toString() + "   innerCB=" + innerCB.toString());

						notiView.notifyProgressBar(getContext().getString(R.string.noti_upload_photos),
								progressBarIntent);

						if (snsId.equals("tw")) {
							feed = networkHandler.postPhotoTW(userId, userId, folderId, caption, data, fileName,
									innerCB);
							fileId = feed.getFeedId();
						} else {
							fileId = networkHandler.postPhoto(userId, userId, folderId, caption, data, fileName,
									innerCB);

							// The server may return "fileId|folderId".
							String[] fIdTokens = Util.getTokens(fileId, "|");
							// A reply such as "123|456" is split into fileId "123" and folderId
							// "456". A reply with no "|" is left as the file id.
							if (fIdTokens != null && fIdTokens.length == 2) {
								fileId = fIdTokens[0];
								folderId = fIdTokens[1];
							}
						}
						Logging.d("MediaBehavior", "mediaId ======>>>" + fileId);
					}

					Logging.d("MediaBehavior", "Finished uploadMediaFile: " + fileId);

					if (cb != null) {
						cb.onMediaUploadFinished(fileId);
					}
					// From here on the upload itself has succeeded. The notification shown in
					// finally depends only on this flag.
					bSuccess = true;

					MediaFolder mediaFolder = null;
					if (!snsId.equals("tw")) {
						// The mobile upload folder is updated locally. When no such row exists, or
						// this is its first file (count 1), the folder list is refreshed from the
						// server and the folder is read again.
						mediaFolder = mediaContentAdapter.updateMobileFolder(snsId, userId, folderId);

						if (mediaFolder == null || mediaFolder.getFileCnt() == 1) {

							refreshMediaFolderList(snsId, userId, userId, null);
							if (folderId == null) {

								// With no folder id, the folder is looked up by the literal 4
								// instead of by a string id.
								mediaFolder = mediaContentAdapter.getMediaFolder(snsId, userId, userId, 4);
							} else {
								mediaFolder = mediaContentAdapter.getMediaFolder(snsId, userId, userId, folderId);
							}
						}
					} else {
						successIntent = new Intent();
						successIntent.setAction("com.lge.sns.profile.intent.action.VIEW_PROFILE_TWITTER");
						successIntent.putExtra("sns_id", snsId);
						successIntent.putExtra("user_id", userId);
						successIntent.putExtra("friends_id", userId);
					}

					// Add a new Media file to the DB.
					if (mediaFolder != null) {
						MediaFile mediaFile = new MediaFile();
						mediaFile.setOwnerId(userId);
						mediaFile.set_folderId(mediaFolder.get_id());
						mediaFile.setFileId(fileId);
						mediaFile.setMimeType(getContentType(fileName));
						mediaFile.setThumbnailFile(getFilePrefix(snsId) + fileId);

						// The thumbnail URL is taken from the server list entry with the same file
						// id. Any failure is ignored, so the row is still inserted without that
						// URL.
						try {
							// Set server info
							List<MediaFile> mfList = getPhotoListFromServer(snsId, userId, userId,
									mediaFolder.getFolderId(), 0);
							for (MediaFile mf : mfList) {
								if (fileId.equals(mf.getFileId())) {
									mediaFile.setThumbnailUrl(mf.getThumbnailUrl());
									break;
								}
							}
						} catch (Exception e) {

						}

						mediaContentAdapter.insertMediaFile(mediaFile);
						notifyMediaFileAdded(mediaFile);
						notifyMediaFolderUpdated(mediaFolder);
						// For non-"tw" uploads, tapping the completion notification opens the
						// folder's URI with the service and user ids as extras.
						successIntent = new Intent(Intent.ACTION_VIEW, mediaFolder.getUri());
						successIntent.putExtra("sns_id", snsId);
						successIntent.putExtra("user_id", userId);
					}
				} catch (Exception e) {

					Logging.e("MediaBehavior", "InvalidResponseException", e);
					if (cb != null) {
						cb.onMediaUploadFail(e);
					}
				} catch (Error e) {
					Logging.e("MediaBehavior", e.getMessage(), e.getCause());
					if (cb != null) {
						cb.onMediaUploadFail(new Exception("Error:" + e.getMessage()));
					}
				} finally {
					if (bSuccess) {
						notiView.notifyStatusFinished(true, getContext().getString(R.string.noti_upload_complete),
								successIntent);

					} else {
						notiView.notifyStatusFinished(false, getContext().getString(R.string.noti_upload_fail),
								failIntent);
					}
				}
				// The broadcast runs after the notification, with upload_result "1" or "0", and
				// only when the caller supplied a non-empty extraId.
				if (!Util.isEmpty(extraId)) {
					Intent intent = new Intent("com.lge.sns.service.media.uploadMediaFile");
					intent.putExtra("sns_id", snsId);
					intent.putExtra("user_id", userId);
					intent.putExtra("extra_id", extraId);
					intent.putExtra("upload_result", bSuccess ? "1" : "0");
					getContext().sendBroadcast(intent);
				}
				// Only "tw" photo uploads reach this step. The feed entry created before the
				// upload is updated with the new file id and the returned feed, and errors are
				// printed only.
				if (isPhoto && snsId.equals("tw")) {
					int feedFlag;
					try {
						feedFlag = feedBhv.postFeedPhotoUpdateNoti(snsId, userId, userId, feedType, caption,
								fileId, feedIdTmp, feed);
						Logging.d("MediaBehavior", "feedFlag===>>>" + feedFlag);
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

			}
		};
		thread.start();
		return 1;
	}

	/**
	 * Uploads the profile photo on a new thread and then refreshes the profile until the avatar
	 * URL changes, trying at most twice. Returns 1 at once; failures only show a failure
	 * notification.
	 */
	private int uploadProfileAvatar(final String snsId, final String userId, final byte[] data,
			final String fileName, final ProfileBehavior bhv, final Intent progressBarIntent, final Intent failIntent) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				int notifyId = ("MediaBehavior.updateProfileAvatar" + System.currentTimeMillis()).hashCode();

				NotificationUploadMediaRemoteView notiView = new NotificationUploadMediaRemoteView(getContext(), snsId,
						userId, notifyId);

				try {
					IProfileNetworkHandler networkHandler = getProfileNetworkHandler(snsId);
					// The profile is read before the upload so that its avatar URL can be compared
					// with the refreshed one afterwards.
					Profile profile = bhv.getProfile(snsId, userId, userId);
					MediaUploadCallbackInner innerCB = new MediaUploadCallbackInner(notiView);

					notiView.notifyProgressBar(getContext().getString(R.string.noti_upload_photos), progressBarIntent);
					String result = networkHandler.postProfilePhoto(userId, null, data, fileName, innerCB);

					// Success is shown as soon as the server accepts the photo, before any profile
					// refresh.
					Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					notiView.notifyStatusFinished(true, getContext().getString(R.string.noti_upload_complete), intent);

					Logging.d("MediaBehavior", "updateProfileAvatar result:" + result);
					try {
						// Waits 1 second before refreshing. If the avatar URL is still the old
						// one, it waits another second and refreshes once more, whatever that
						// second result is.
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					Profile updatedProfile = bhv.refreshProfile(snsId, userId, userId);
					if (TextUtils.equals(profile.getAvatarUrl(), updatedProfile.getAvatarUrl())) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						Logging.d("MediaBehavior",
								"call refreshProfile one more because the before action didn't return the changed avatarUrl.");
						bhv.refreshProfile(snsId, userId, userId);
					}
				} catch (Exception e) {
					Logging.e("MediaBehavior", "InvalidResponseException", e);
					notiView.notifyStatusFinished(false, getContext().getString(R.string.noti_upload_fail), failIntent);
				}
			}
		};
		thread.start();
		return 1;
	}

	/**
	 * Fetches one page of comments, 25 per page. isPhoto is not used by this request.
	 */
	protected List<MediaComment> getMediaCommentListFromServer(String snsId, String userId, String ownerId,
			String folderId, String mediaId, int pageNum, boolean isPhoto) throws ServerConnectFail,
			InvalidResponseException {

		List<MediaComment> list = null;
		try {
			IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
			// 25 comments per page
			list = networkHandler.getPhotoComment(userId, folderId, mediaId, pageNum, 25, ownerId);

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}

		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}

		return list;
	}

	/**
	 * Streams each comment to the callback one by one, then reports whether another page may
	 * exist. Every error goes to onMediaCommentListFail instead of being thrown.
	 */
	public void getMediaCommentList(final String snsId, final String userId, final String ownerId, final String folderId,
			final String mediaId, final int pageNum, final IMediaFacade.MediaCommentListCallback callback,
			boolean isPhoto) {
		try {

			if (callback != null)
				callback.onMediaCommentListStarted();

			List<MediaComment> list = getMediaCommentListFromServer(snsId, userId, ownerId, folderId, mediaId, pageNum,
					isPhoto);

			for (MediaComment mc : list) {
				if (callback != null)
					callback.onLoadMediaComment(mc);
			}

			boolean bHasMore = false;
			// A full page of 25 implies that more comments may follow. For example, 25 gives true
			// and 24 gives false, and an exact multiple of 25 costs one extra empty request.
			if (list != null && list.size() == 25)
				bHasMore = true;

			if (callback != null)
				callback.onMediaCommentListFinished(bHasMore);
		} catch (Exception e) {
			Logging.e("MediaBehavior", "ownerid:" + ownerId + ",folderId:" + folderId + ",mediaId:" + mediaId
					+ ",pageNum:" + pageNum, e);
			if (callback != null)
				callback.onMediaCommentListFail(e);
		}
	}

	/**
	 * Returns 1 only when the server answers "1". Any other answer becomes an
	 * InvalidResponseException and no listener is told.
	 */
	public int deleteMediaComment(String snsId, String userId, String ownerId, String folderId, String mediaId,
			String commentId) throws ServerConnectFail, InvalidResponseException {
		int ret = 0;
		try {
			IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
			String result = networkHandler.deletePhotoComment(userId, ownerId, folderId, mediaId, commentId);
			if (result.equals("1")) {
				notifyMediaCommentRemoved(commentId);
				ret = 1;
			} else {
				throw new InvalidResponseException("deleteMediaComment:fail - result:" + result);
			}
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
		return ret;
	}

	/**
	 * Posts a comment and builds the local comment object from the user's own profile with the
	 * current time. Failures are passed to comment listeners and 0 is returned; nothing is thrown.
	 */
	public int postMediaComment(String snsId, String userId, String ownerId, String folderId, String mediaId,
			String comment) {
		int ret = 0;
		try {
			IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
			String commentId = networkHandler.postPhotoComment(userId, ownerId, folderId, mediaId, comment);

			MediaComment mediaComment = new MediaComment();
			mediaComment.setCommentId(commentId);
			mediaComment.setSnsId(snsId);
			mediaComment.setUserId(userId);
			// Both the owner id and the user id are the posting user, whatever ownerId was passed
			// in.
			mediaComment.setOwnerId(userId);
			mediaComment.setComment(comment);
			mediaComment.setPublished(new Date());

			IProfileFacade profilefacade = SnsManager.getInstance().getProfile(getContext());
			Profile profile = profilefacade.getProfile(snsId, userId, userId);
			mediaComment.setUserName(profile.getUserName());
			mediaComment.setDisplayName(profile.getDisplayName());
			mediaComment.setAvatarFile(profile.getAvatarFile());
			mediaComment.setAvatarUrl(profile.getAvatarUrl());

			notifyMediaCommentAdded(mediaComment);
			ret = 1;
		} catch (SNGConnectException e) {
			notifyMediaCommentAddFailed(new ServerConnectFail(e));
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) { // Unauthorized
				notifyMediaCommentAddFailed(new UnauthorizatedException());
			} else {
				notifyMediaCommentAddFailed(new InvalidStatusCodeException(e.getStatusCode(), e.getMessage()));
			}
		} catch (Exception e) {
			notifyMediaCommentAddFailed(new InvalidResponseException(e));
		}
		return ret;
	}

	/**
	 * Returns 1 once the handler call returns. The handler's result is not examined.
	 */
	public int postMediaCaption(String snsId, String userId, String mediaId, String caption)
			throws ServerConnectFail, InvalidResponseException {
		int ret = 0;
		try {
			IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
			networkHandler.postPhotoCaption(userId, mediaId, caption);
			ret = 1;
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		} catch (Exception e) {
			Logging.e("MediaBehavior", "----- postMediaCaption ------", e);
			throw new InvalidResponseException(e);
		}
		return ret;
	}

	/**
	 * Reads the count either from a fresh server copy of the folder or from the count stored on
	 * the local folder row. The server path does not write that count back.
	 */
	public int getMediaFileCount(String snsId, String userId, String ownerId, String folderId, boolean bServer)
			throws ServerConnectFail, InvalidResponseException {
		int ret = 0;
		if (bServer) {
			try {
				MediaFolder mFolder = getFolderByIdFromServer(snsId, userId, ownerId, folderId);
				ret = mFolder.getFileCnt();
			} catch (SNGConnectException e) {
				throw new ServerConnectFail(e);
			} catch (HttpResponseException e) {
				if (e.getStatusCode() == 401) { // Unauthorized
					throw new UnauthorizatedException();
				} else {
					throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
				}
			} catch (Exception e) {
				Logging.e("MediaBehavior", "----- getMediaFileCount -----", e);
				throw new InvalidResponseException(e);
			}
		} else {
			ret = mediaContentAdapter.getMediaFileCountFromMediaFolder(snsId, userId, ownerId, folderId);
		}
		return ret;
	}

	/**
	 * Fetches video details. The ownerId argument is not sent to the handler.
	 */
	protected MediaFile getVideoFromServer(String snsId, String userId, String ownerId, String mediaId)
			throws HttpResponseException, SNGConnectException, IOException, JSONException {

		IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
		return networkHandler.getVideo(userId, mediaId);

	}

	/**
	 * Resolves a file from the DB or the server. When the file is missing locally, a folder row is
	 * made to exist (from the server, or as a stub) and the file is then fetched from the server
	 * without being stored. When the file is local but has no picture URL, its details are filled
	 * in and saved.
	 */
	protected MediaFile getMediaFile(String snsId, String userId, String ownerId, String folderId, String mediaId)
			throws ServerConnectFail, InvalidResponseException {
		Logging.d("MediaBehavior", "getMediaFile ownerId:" + ownerId + ", folderId:" + folderId + ", mediaId:" + mediaId);
		MediaFile mfile = mediaContentAdapter.getMediaFile(snsId, userId, mediaId);
		if (mfile == null) {
			MediaFolder mFolder = mediaContentAdapter.getMediaFolder(snsId, userId, ownerId, folderId);
			// Only a null folder name triggers a fetch here; an empty name counts as present. A
			// folder with a name has its file rows cleared instead.
			if (mFolder == null || mFolder.getFolderName() == null) {
				boolean isNewFolder = mFolder == null ? true : false;
				// Generate a new Folder.
				try {
					mFolder = getFolderByIdFromServer(snsId, userId, ownerId, folderId);
				} catch (Exception e) {
					Logging.e("MediaBehavior", "--getMediaFile>getFolderById", e);
					if (mFolder == null) {
						mFolder = new MediaFolder();
						mFolder.setSnsId(snsId);
						mFolder.setUserId(userId);
						mFolder.setOwnerId(ownerId);
						mFolder.setFolderId(folderId);
					}
				}
				if (isNewFolder) {
					mediaContentAdapter.insertMediaFolder(mFolder);
				} else {
					mediaContentAdapter.updateMediaFolder(mFolder);
				}

			} else {
				mediaContentAdapter.deleteMediaFiles(mFolder.get_id());
			}
			mfile = getMediaFileFromServer(snsId, userId, ownerId, folderId, mediaId);

		} else if (mfile.getPicUrl() == null) {
			// folderKind 2 is treated as a video folder and fetched through the video endpoint;
			// every other kind uses the photo endpoint.
			if (mfile.getFolderKind() == 2) { // video folder
				addDetailVideoFileInfoFromServer(snsId, userId, ownerId, mfile);
			} else {
				addDetailMediaFileInfoFromServer(snsId, userId, ownerId, mfile);
			}
			Logging.d("MediaBehavior", mfile.getFileId() + " tag size:" + mfile.getMediaFileTag().size());
			updateMediaFile(mfile);
		}

		return mfile;
	}

	/**
	 * Same detail filling as above, for a file addressed by its content URI. Returns null when the
	 * URI has no row, without any server call.
	 */
	protected MediaFile getMediaFile(Uri uri) throws ServerConnectFail, InvalidResponseException {
		MediaFile mfile = mediaContentAdapter.getMediaFile(uri);
		if (mfile != null && mfile.getPicUrl() == null) {
			if (mfile.getFolderKind() == 2) { // video folder
				addDetailVideoFileInfoFromServer(mfile.getSnsId(), mfile.getUserId(), mfile.getOwnerId(), mfile);
			} else {
				addDetailMediaFileInfoFromServer(mfile.getSnsId(), mfile.getUserId(), mfile.getOwnerId(), mfile);
			}
			updateMediaFile(mfile);
		}

		return mfile;
	}

	/**
	 * Copies the title, picture URL, comment count and tags from the server video onto the given
	 * object. Its other fields are kept.
	 */
	protected void addDetailVideoFileInfoFromServer(String snsId, String userId, String ownerId, MediaFile mediaFile)
			throws ServerConnectFail, InvalidResponseException {
		try {

			MediaFile detailMFile = getVideoFromServer(snsId, userId, ownerId, mediaFile.getFileId());
			mediaFile.setTitle(detailMFile.getTitle());
			mediaFile.setPicUrl(detailMFile.getPicUrl());
			mediaFile.setCommentCnt(detailMFile.getCommentCnt());
			mediaFile.setMediaFileTag(detailMFile.getMediaFileTag());

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		} catch (Exception e) {
			Logging.e("MediaBehavior", "----- addDetailVideoFileInfoFromServer -----", e);
			throw new InvalidResponseException(e);
		}

	}

	/**
	 * Photo counterpart of addDetailVideoFileInfoFromServer. It looks the photo up by the folder
	 * id and file id of the given object.
	 */
	protected void addDetailMediaFileInfoFromServer(String snsId, String userId, String ownerId, MediaFile mediaFile)
			throws ServerConnectFail, InvalidResponseException {
		try {

			MediaFile detailMFile = getPhotoFromServer(snsId, userId, ownerId, mediaFile.getFolderId(),
					mediaFile.getFileId());

			mediaFile.setTitle(detailMFile.getTitle());
			mediaFile.setPicUrl(detailMFile.getPicUrl());
			mediaFile.setCommentCnt(detailMFile.getCommentCnt());
			mediaFile.setMediaFileTag(detailMFile.getMediaFileTag());

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		} catch (Exception e) {
			Logging.e("MediaBehavior", "----- addDetailMediaFileInfo ----", e);
			throw new InvalidResponseException(e);
		}

	}

	/**
	 * Fetches one photo, derives its MIME type from the picture URL and sets its cache file name.
	 * The caller's folderId overrides the server value unless it is null.
	 */
	protected MediaFile getMediaFileFromServer(String snsId, String userId, String ownerId, String folderId,
			String mediaId) throws ServerConnectFail, InvalidResponseException {

		MediaFile ret = null;
		try {

			ret = getPhotoFromServer(snsId, userId, ownerId, folderId, mediaId);
			String mimeType = getContentType(ret.getPicUrl());
			ret.setThumbnailFile(getFilePrefix(snsId) + ret.getFileId());
			ret.setMimeType(mimeType);
			if (folderId != null) {
				ret.setFolderId(folderId);
			}

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else if (e.getStatusCode() == 109) { // empty data
				throw new InvalidResponseException("No data", e);
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}

		} catch (JSONException e) {
			throw new InvalidResponseException("No data", e);
		} catch (Exception e) {
			Logging.e("MediaBehavior", "----- getMediaFileFromServer -----", e);
			throw new InvalidResponseException(e);
		}
		return ret;

	}

	/**
	 * Looks up the text after the last dot, lower-cased. For example, "a.JPG" gives "image/jpeg",
	 * while "a.bmp" or a name with no dot gives null.
	 */
	public String getContentType(String fileName) {
		String result = null;
		int idx = fileName.lastIndexOf('.');
		if (idx >= 0) {
			String fileType = fileName.substring(idx + 1);
			result = MIME_TYPES.getProperty(fileType.toLowerCase());
		}
		return result;
	}

	/**
	 * Returns the raw text after the last dot, keeping its case, for example "png" for "x.png". A
	 * name with no dot gives null.
	 */
	public String getFileType(String fileName) {
		String result = null;
		int idx = fileName.lastIndexOf('.');
		if (idx >= 0) {
			result = fileName.substring(idx + 1);
		}
		return result;
	}

	/**
	 * Cache file names are the service id, an underscore and a file or folder id, for example
	 * "xx_" + "123".
	 */
	protected String getFilePrefix(String snsId) {
		return snsId + "_";
	}

	/**
	 * Inserts every file with the folder's row id, cache file name and MIME type. Returns -1 after
	 * all inserts and 0 if any step throws, leaving the files inserted before the failure in
	 * place.
	 */
	protected int insertMediaFileList(String snsId, String userId, String ownerId, long _folder_id,
			List<MediaFile> mediaFileList) {

		int ret = 0;
		try {
			String filePrefix = getFilePrefix(snsId);
			for (MediaFile mediaFile : mediaFileList) {
				mediaFile.set_folderId(_folder_id);
				addDetailMediaFileInfo(snsId, userId, mediaFile, filePrefix);
				mediaContentAdapter.insertMediaFile(mediaFile);
				Logging.d("MediaBehavior", "Inserted:" + mediaFile.getFileId() + ", ownerId:" + mediaFile.getOwnerId());
			}

			Logging.d("MediaBehavior", "completed insertMediaFileList:" + _folder_id);
			ret = -1;

		} catch (Exception e) {
			Logging.w("MediaBehavior", "insertMediaFileList==>" + e.getMessage(), e);
		}

		return ret;
	}

	/**
	 * Merges a server file list into one folder. New files are inserted, known files are updated
	 * only when their date or comment count differs, and files missing from the list are removed.
	 * Returns 1 on success and 0 after a logged exception.
	 */
	protected int refreshMediaFileByFolderId(String snsId, String userId, String ownerId, String folderId,
			List<MediaFile> mediaFileList, int pageNum) {

		int ret = 0;
		try {
			long _folder_id = mediaContentAdapter.getMediaFolderId(snsId, userId, ownerId, folderId);

			String filePrefix = getFilePrefix(snsId);

			List<String> fileIdList = new ArrayList<String>(mediaFileList.size());

			// n counts only newly inserted files. With pageNum not 0, the first 200 new files
			// notify listeners and the rest are inserted silently; for example, 250 new files give
			// 200 events. With pageNum 0 every insert notifies.
			int n = 1;
			for (MediaFile mediaFile : mediaFileList) {

				fileIdList.add(mediaFile.getFileId());

				mediaFile.set_folderId(_folder_id);

				MediaFile localMediaFile = mediaContentAdapter.getMediaFile(snsId, userId, mediaFile.getFileId(),
						_folder_id);

				if (localMediaFile == null) {
					addDetailMediaFileInfo(snsId, userId, mediaFile, filePrefix);
					// insert; only the first 200 files of a paged refresh are notified
					boolean bNotify = true;
					if (pageNum != 0) {
						if (n++ <= 200) {
							bNotify = true;
						} else {
							bNotify = false;
						}
					}
					addMediaFile(mediaFile, bNotify);

					Logging.d("MediaBehavior", "Inserted:" + mediaFile.getFileId());
				} else {

					Logging.d(
							"MediaBehavior",
							"DB:"
									+ (localMediaFile.getPublished() == null ? "null" : localMediaFile.getPublished()
											.getTime())
									+ ", Server:"
									+ (mediaFile.getPublished() == null ? "null" : mediaFile.getPublished().getTime()));

					Logging.d("MediaBehavior", "DB:" + localMediaFile.getCommentCnt() + ", Server:"
							+ mediaFile.getCommentCnt());

					addDetailMediaFileInfo(snsId, userId, mediaFile, filePrefix);
					mediaFile.set_id(localMediaFile.get_id());
					// Equal publish timestamps and comment counts count as no change: listeners
					// still get an updated event, but the DB row is not rewritten. A null date on
					// either side forces an update.
					if (mediaFile.getPublished() != null
							&& localMediaFile.getPublished() != null
							&& localMediaFile.getPublished().getTime() == mediaFile.getPublished().getTime()
							&& localMediaFile.getCommentCnt() == mediaFile.getCommentCnt()) { // No change
						notifyMediaFileUpdated(mediaFile);
						Logging.d("MediaBehavior", "No change:" + mediaFile.getFileId());
					} else {
						updateMediaFile(mediaFile);
						Logging.d("MediaBehavior", "updated:" + mediaFile.getFileId());
					}
				}

			}

			// Runs after the loop, once fileIdList holds every server id, because any local id
			// absent from it is deleted.
			syncDeletedFiles(fileIdList, folderId, _folder_id, filePrefix);

			Logging.d("MediaBehavior", "completed refreshMediaFileList:" + folderId);
			ret = 1;
		} catch (Exception e) {
			Logging.w("MediaBehavior", "refreshMediaFileList==>" + e.getMessage(), e);
		}

		return ret;
	}

	/**
	 * Key passed to deletePhotoTag. Here it is the tag id; the log in updateMediaTags allows it to
	 * be a user id instead.
	 */
	protected String getTagDeleteKey(MediaFileTag tag) {
		return tag.getTagId();
	}

	/**
	 * Applies tag changes on a new thread, with all deletions first and then all additions. Server
	 * results are only logged, and the first exception stops the remaining calls and reports
	 * onMediaTagUpdateFail.
	 */
	protected void updateMediaTags(final String snsId, final String userId, final String mediaId,
			final List<MediaFileTag> postTagList, final List<MediaFileTag> deleteTagList,
			final IMediaFacade.MediaTagUpdateCallback callback) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				synchronized (this) {
					if (callback != null)
						callback.onMediaTagUpdateStarted();
					Logging.d("MediaBehavior", "updateMediaTags - snsId:" + snsId + ", userId:" + userId
							+ ",mediaId:" + mediaId);

					try {
						IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
						if (deleteTagList != null && deleteTagList.size() > 0) {
							Logging.d("MediaBehavior", "updateMediaTags deleteTagList size:" + deleteTagList.size());
							for (MediaFileTag tag : deleteTagList) {
								Logging.d("MediaBehavior", "Delete key1(userid or tagId):" + getTagDeleteKey(tag)
										+ ", tagText:" + tag.getTagText());
								String result = networkHandler.deletePhotoTag(userId, mediaId, getTagDeleteKey(tag),
										tag.getTagText());
								Logging.d("MediaBehavior", "DeleteTagResult:" + result);
							}
						}
						if (postTagList != null && postTagList.size() > 0) {
							Logging.d("MediaBehavior", "updateMediaTags postTagList size:" + postTagList.size());
							for (MediaFileTag tag : postTagList) {
								Logging.d("MediaBehavior", "Post Tag X:" + tag.getPosx1() + ", Y:" + tag.getPosy1()
										+ ", tagUserId:" + tag.getTagUserId() + ", tagText:" + tag.getTagText());
								String result = networkHandler.postPhotoTag(userId, mediaId, tag.getTagUserId(),
										tag.getTagText(), tag.getPosx1(), tag.getPosy1(), tag.getPosx2(), tag.getPosy2());
								Logging.d("MediaBehavior", "PostTagResult:" + result);
							}
						}
						if (callback != null)
							callback.onMediaTagUpdateFinished();
					} catch (Exception e) {
						if (callback != null)
							callback.onMediaTagUpdateFail(e);
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Sets the cache file name to prefix + fileId and the MIME type from the thumbnail URL's
	 * extension, which is null for an unknown extension.
	 */
	protected void addDetailMediaFileInfo(String snsId, String userId, MediaFile mediaFile, String filePrefix)
			throws Exception {

		String thumbnailFile = filePrefix + mediaFile.getFileId();
		String mimeType = getContentType(mediaFile.getThumbnailUrl());
		mediaFile.setThumbnailFile(thumbnailFile);
		mediaFile.setMimeType(mimeType);

	}

	/**
	 * Each notify method walks its list while holding the list lock. Every listener call is
	 * wrapped so that a throwing listener does not stop the others; the log line after the call
	 * runs only if the call returns.
	 */
	protected void notifyMediaFolderUpdated(MediaFolder mediaFolder) {

		synchronized (mediaFolderListeners) {
			if (mediaFolderListeners.size() > 0) {
				for (IMediaFacade.MediaFolderUpdateListener listener : mediaFolderListeners) {
					try {
						listener.mediaFolderUpdated(mediaFolder);
						Logging.i("MediaBehavior", "- notifyMediaFolderUpdated:" + mediaFolder.getFolderKind() + ":"
								+ mediaFolder.getFolderName() + "," + mediaFolder.getUri());
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	protected void notifyMediaFolderAdded(MediaFolder mediaFolder) {

		synchronized (mediaFolderListeners) {
			if (mediaFolderListeners.size() > 0) {
				for (IMediaFacade.MediaFolderUpdateListener listener : mediaFolderListeners) {
					try {
						listener.mediaFolderAdded(mediaFolder);
						Logging.i("MediaBehavior", "- notifyMediaFolderAdded:" + mediaFolder.getFolderKind() + ":"
								+ mediaFolder.getFolderName() + "," + mediaFolder.getUri());
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	protected void notifyMediaFolderRemoved(MediaFolder mediaFolder) {

		synchronized (mediaFolderListeners) {
			if (mediaFolderListeners.size() > 0) {
				for (IMediaFacade.MediaFolderUpdateListener listener : mediaFolderListeners) {
					try {
						listener.mediaFolderRemoved(mediaFolder);
						Logging.i("MediaBehavior",
								"- notifyMediaFolderRemoved:" + mediaFolder.getFolderName() + "-" + listener);
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	/**
	 * Sends the update-started event to folder listeners. Nothing in this class calls it.
	 */
	protected void notifyMediaFolderStarted() {
		synchronized (mediaFolderListeners) {
			if (mediaFolderListeners.size() > 0) {
				for (IMediaFacade.MediaFolderUpdateListener listener : mediaFolderListeners) {
					try {
						listener.mediaFolderUpdateStarted();
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	/**
	 * Sends the update-finished event to folder listeners. Nothing in this class calls it.
	 */
	protected void notifyMediaFolderFinished() {
		synchronized (mediaFolderListeners) {
			if (mediaFolderListeners.size() > 0) {
				for (IMediaFacade.MediaFolderUpdateListener listener : mediaFolderListeners) {
					try {
						Logging.d("MediaBehavior", "mediaFolderUpdateFinished");
						listener.mediaFolderUpdateFinished();
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	/**
	 * Called both for rewritten rows and for unchanged ones found during a merge, so listeners may
	 * get an update without any DB change.
	 */
	protected void notifyMediaFileUpdated(MediaFile mediaFile) {
		synchronized (mediaFileListeners) {
			if (mediaFileListeners.size() > 0) {
				for (IMediaFacade.MediaFileUpdateListener listener : mediaFileListeners) {
					try {
						listener.mediaFileUpdated(mediaFile);
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	protected void notifyMediaFileAdded(MediaFile mediaFile) {
		synchronized (mediaFileListeners) {
			if (mediaFileListeners.size() > 0) {
				for (IMediaFacade.MediaFileUpdateListener listener : mediaFileListeners) {
					try {
						listener.mediaFileAdded(mediaFile);
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	protected void notifyMediaFileRemoved(MediaFile mediaFile) {
		synchronized (mediaFileListeners) {
			if (mediaFileListeners.size() > 0) {
				for (IMediaFacade.MediaFileUpdateListener listener : mediaFileListeners) {
					try {
						listener.mediaFileRemoved(mediaFile);
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	/**
	 * Receives the locally built comment from postMediaComment, not a copy read back from the
	 * server.
	 */
	protected void notifyMediaCommentAdded(MediaComment mediaComment) {
		synchronized (mediaCommentListeners) {
			if (mediaCommentListeners.size() > 0) {
				for (IMediaFacade.MediaCommentUpdateListener listener : mediaCommentListeners) {
					try {
						Logging.d("MediaBehavior", "notifyMediaCommentAdded:" + mediaComment.getCommentId());
						listener.mediaCommentAdded(mediaComment);
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	protected void notifyMediaCommentRemoved(String commentId) {
		synchronized (mediaCommentListeners) {
			if (mediaCommentListeners.size() > 0) {
				for (IMediaFacade.MediaCommentUpdateListener listener : mediaCommentListeners) {
					try {
						Logging.d("MediaBehavior", "notifyMediaCommentRemoved:" + commentId);
						listener.mediaCommentRemoved(commentId);
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	/**
	 * Reports a failed comment post with the same exception types that the throwing methods use.
	 */
	protected void notifyMediaCommentAddFailed(Exception e) {
		synchronized (mediaCommentListeners) {
			if (mediaCommentListeners.size() > 0) {
				for (IMediaFacade.MediaCommentUpdateListener listener : mediaCommentListeners) {
					try {
						Logging.d("MediaBehavior", "notifyMediaCommentAddFailed");
						listener.mediaCommentAddFailed(e);
					} catch (Throwable t) {
					}
				}
			}
		}
	}

	/**
	 * Null and duplicate listeners are ignored. Duplicates are detected with equals through
	 * indexOf, so each listener is notified at most once per event.
	 */
	public void registerMediaFolderUpdateListener(IMediaFacade.MediaFolderUpdateListener listener) {
		synchronized (mediaFolderListeners) {
			if (listener != null) {
				if (mediaFolderListeners.indexOf(listener) == -1) {
					mediaFolderListeners.add(listener);
				}
			}
		}
	}

	/**
	 * Removes the first equal entry. Removing a listener that was never registered does nothing.
	 */
	public void removeMediaFolderUpdateListener(IMediaFacade.MediaFolderUpdateListener listener) {
		synchronized (mediaFolderListeners) {
			mediaFolderListeners.remove(listener);
		}
	}

	public void registerMediaFileUpdateListener(IMediaFacade.MediaFileUpdateListener listener) {
		synchronized (mediaFileListeners) {
			Logging.d("MediaBehavior", "registerMediaFileUpdateListener:" + listener);
			if (listener != null) {
				if (mediaFileListeners.indexOf(listener) == -1) {
					mediaFileListeners.add(listener);
				}
			}
		}
	}

	public void removeMediaFileUpdateListener(IMediaFacade.MediaFileUpdateListener listener) {
		Logging.d("MediaBehavior", "removeMediaFileUpdateListener:" + listener);
		synchronized (mediaFileListeners) {
			mediaFileListeners.remove(listener);
		}
	}

	public void addMediaCommentUpdateListener(IMediaFacade.MediaCommentUpdateListener listener) {
		synchronized (mediaCommentListeners) {
			if (listener != null) {
				if (mediaCommentListeners.indexOf(listener) == -1) {
					mediaCommentListeners.add(listener);
				}
			}
		}
	}

	public void removeMediaCommentUpdateListener(IMediaFacade.MediaCommentUpdateListener listener) {
		synchronized (mediaCommentListeners) {
			mediaCommentListeners.remove(listener);
		}
	}

	/**
	 * Reads an attachment image from local storage through FileUtil. No server call is made.
	 */
	public Bitmap getAttachmentPhoto(String fileName) {
		Bitmap photoBitmap = FileUtil.getBitmapFromAttachmentFile(fileName, getContext());
		return photoBitmap;
	}

}
