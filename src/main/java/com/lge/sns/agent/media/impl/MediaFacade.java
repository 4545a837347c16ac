/*
 * Routes media operations (folders, files, comments, tags, uploads and avatars) from the
 * IMediaFacade interface to a MediaBehavior object, which getBehavior picks from the snsId string.
 * Most methods hand the call straight on. A few run the work on a new Thread and report through
 * callbacks or listeners, returning before the work ends. Every instance shares two static
 * soft-reference caches, one for full-size bitmaps and one for thumbnails, and a low-memory hook
 * registered at class load empties both. A per-instance set of snsId/ownerId keys stops two
 * folder-list refreshes for the same owner from overlapping.
 */
package com.lge.sns.agent.media.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lge.sns.agent.BaseFacade;
import com.lge.sns.agent.CacheManager;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFileTag;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.util.FileUtil;
import com.lge.sns.util.LRUHashMap;
import com.lge.sns.util.Logging;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaFacade extends BaseFacade implements IMediaFacade {
	static {
		CacheManager.getInstance().addCacheManagable(
				new CacheManager.CacheManagable() {
					@Override
					public void onLowMemory() {
						orgCache.clear();
						thumbnailCache.clear();
					}
				});
	}

	public MediaFacade(Context ctx) {
		super(ctx);
	}

	/**
	 * Full-size bitmaps keyed by the decimal string of the picture URL's hashCode, filled only by
	 * getOriginalMedia. SoftReference values let the garbage collector reclaim a bitmap under
	 * memory pressure, after which get() returns null and the entry counts as a miss.
	 */
	static LRUHashMap<String, SoftReference<Bitmap>> orgCache = new LRUHashMap<String, SoftReference<Bitmap>>(
			5);
	/**
	 * Thumbnails for files and folder covers, filled by getThumbnailMediaBitmap and also handed to
	 * the behavior's folder-URI and refresh calls so they work on the same cache; reads and writes
	 * here lock the map itself.
	 */
	static LRUHashMap<String, SoftReference<Bitmap>> thumbnailCache = new LRUHashMap<String, SoftReference<Bitmap>>(
			20);

	@Override
	public int deleteMediaComment(String snsId, String userId, String ownerId,
			String folderId, String mediaId, String workId)
			throws ServerConnectFail, InvalidResponseException {
		// Like most methods here, a plain delegation: getBehavior picks the network's
		// MediaBehavior, and its result and exceptions pass straight through.
		MediaBehavior mediaBehavior = getBehavior(snsId);
		return mediaBehavior.deleteMediaComment(snsId, userId, ownerId,
				folderId, mediaId, workId);
	}

	@Override
	public int deleteMediaFile(String snsId, String userId, String ownerId,
			String folderId, String mediaId) throws ServerConnectFail,
			InvalidResponseException {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		return mediaBehavior.deleteMediaFile(snsId, userId, ownerId, folderId,
				mediaId);
	}

	@Override
	public void deleteMediaFiles(String snsId, String userId, String folderId,
			Set<String> mediaIdSet, MediaFileDeleteCallback cb) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		// The outcome of the batch delete arrives through cb, not as a return value.
		mediaBehavior.deleteMediaFiles(snsId, userId, folderId, mediaIdSet, cb);
	}

	@Override
	public List<Uri> getMediaFolderUriList(String snsId, String userId,
			String ownerId) throws ServerConnectFail, InvalidResponseException {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		// Passes the shared thumbnail cache so the behavior can use it while building the folder
		// URIs.
		return mediaBehavior.getMediaFolderUriList(snsId, userId, ownerId,
				thumbnailCache);
	}

	@Override
	public void getMediaCommentList(final String snsId, final String userId,
			final String ownerId, final String folderId, final String mediaId,
			final int maxdata, final MediaCommentListCallback cb) {

		// The fetch runs on a new thread and this method returns at once; results reach the caller
		// only through cb.
		Thread t = new Thread() {
			@Override
			public void run() {
				MediaBehavior mediaBehavior = getBehavior(snsId);
				mediaBehavior.getMediaCommentList(snsId, userId, ownerId,
						folderId, mediaId, maxdata, cb, true);
			}
		};
		t.start();
	}

	@Override
	public MediaFile getMediaFile(String snsId, String userId, String ownerId,
			String folderId, String mediaId) throws ServerConnectFail,
			InvalidResponseException {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		return mediaBehavior.getMediaFile(snsId, userId, ownerId, folderId,
				mediaId);
	}

	@Override
	public MediaFile getMediaFileFromServer(String snsId, String userId,
			String ownerId, String folderId, String mediaId)
			throws ServerConnectFail, InvalidResponseException {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		return mediaBehavior.getMediaFileFromServer(snsId, userId, ownerId,
				folderId, mediaId);
	}

	@Override
	public MediaFile getMediaFile(String snsId, Uri uri)
			throws ServerConnectFail, InvalidResponseException {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		return mediaBehavior.getMediaFile(uri);
	}

	@Override
	public int getMediaFileCount(String snsId, String userId, String ownerId,
			String folderId) {
		// Any exception, including the null behavior that an unknown snsId produces, yields 0, so
		// a failure looks the same as an empty folder.
		try {
			MediaBehavior mediaBehavior = getBehavior(snsId);
			return mediaBehavior.getMediaFileCount(snsId, userId, ownerId,
					folderId, false);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public List<MediaFile> getMediaFileList(String snsId, String userId,
			String ownerId, String folderId, int maxNum) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		return mediaBehavior.getMediaFileList(snsId, userId, ownerId, folderId,
				maxNum);
	}

	@Override
	public void getMediaFileList(String snsId, String userId, String ownerId,
			String folderId, int maxNum, MediaFileListCallback cb) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		// Exceptions thrown synchronously by the behavior are passed to cb.onMediaListFail; with a
		// null cb they are dropped.
		try {
			mediaBehavior.getMediaFileList(snsId, userId, ownerId, folderId,
					maxNum, cb);
		} catch (Exception e) {
			if (cb != null)
				cb.onMediaListFail(e);
		}
	}

	@Override
	public void getMediaFolderList(final String snsId, final String userId,
			final String ownerId, final MediaFolderUpdateListener listener)
			throws ServerConnectFail, InvalidResponseException {
		// The work runs on a new thread, so the declared exceptions never leave this method;
		// failures go to listener.mediaFolderUpdateFailed instead.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				MediaBehavior mediaBehavior = getBehavior(snsId);
				try {
					mediaBehavior.getMediaFolderList(snsId, userId, ownerId,
							listener);
				} catch (Exception e) {
					listener.mediaFolderUpdateFailed(e);
				}
			}
		});
		t.start();
	}

	@Override
	public MediaFolder getMediaFolder(String snsId, Uri uri) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		return mediaBehavior.getMediaFolder(uri);
	}

	@Override
	public MediaFolder getMediaFolder(String snsId, String userId,
			String ownerId, String folderId) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		return mediaBehavior.getMediaFolder(snsId, userId, ownerId, folderId);
	}

	@Override
	public MediaFile getMediaFolderTitleImage(String snsId, String ownerId,
			String folderId) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		return mediaBehavior.getMediaFolderTitleImage(snsId, ownerId, folderId);
	}

	@Override
	public Bitmap getOriginalMedia(String snsId, String picUrl)
			throws ServerConnectFail, InvalidResponseException {
		Bitmap bitmap = null;

		// A null URL returns null without touching the cache or the network.
		if (picUrl == null)
			return null;

		// Example: a URL whose hashCode is -1234 is cached under the key "-1234".
		String key = Integer.toString(picUrl.hashCode());

		// The whole lookup-and-fetch holds this facade's monitor, so callers sharing one instance
		// download one full-size picture at a time.
		synchronized (this) {
			SoftReference<Bitmap> bitSr = orgCache.get(key);
			if (bitSr != null)
				bitmap = bitSr.get();
			// A miss covers both an absent key and a soft reference the collector has already
			// cleared.
			if (bitmap == null) {
				MediaBehavior mediaBehavior = getBehavior(snsId);
				try {
					bitmap = mediaBehavior.getOriginalMedia(picUrl);
					if (bitmap != null)
						orgCache.put(key, new SoftReference<Bitmap>(bitmap));
				} catch (Exception e) {
					// Any Exception from the behavior reaches the caller wrapped as
					// InvalidResponseException.
					throw new InvalidResponseException(e);
				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError the cached full-size bitmaps are released before a
					// single retry; if the retry also runs out of memory, the error is only logged
					// and null is returned.
					orgCache.clear();
					Logging.e("MediaFacade",
							"getOriginalMedia>OutOfMemoryError" + ">picUrl:"
									+ picUrl, e);
					try {
						bitmap = mediaBehavior.getOriginalMedia(picUrl);
						if (bitmap != null)
							orgCache.put(key, new SoftReference<Bitmap>(bitmap));
					} catch (OutOfMemoryError e2) {
						Logging.e("MediaFacade",
								"retry-getOriginalMedia>OutOfMemoryError"
										+ ">picUrl:" + picUrl, e2);
					}
				}
			}
		}
		return bitmap;
	}

	@Override
	public Bitmap getThumbnailMediaTitleImage(String snsId, String userId,
			String ownerId, String folderId, int dstWidth, int dstHeight) {
		Bitmap bitmap = null;
		MediaBehavior mediaBehavior = getBehavior(snsId);
		MediaFolder folder = mediaBehavior.getMediaFolder(snsId, userId,
				ownerId, folderId);
		// A missing folder row and a folder without a cover URL both end in null plus a warning;
		// the check also keeps a null URL away from the hashCode call in getThumbnailMediaBitmap.
		if (folder != null && folder.getCoverFileUrl() != null) {
			// folderId goes in the fileId position and forFolderTitle is true, so the cache key
			// comes from the cover URL rather than from an id.
			bitmap = getThumbnailMediaBitmap(snsId, userId, ownerId, folderId,
					folderId, folder.getCoverFileUrl(), true, dstWidth,
					dstHeight);
		} else
			Logging.w(
					"MediaFacade",
					"FolderID: " + folderId
							+ " is not in DB or a cover file doesn't exist.");
		return bitmap;
	}

	@Override
	public Bitmap getThumbnailMedia(String snsId, String userId,
			String ownerId, MediaFile mediaFile, int dstWidth, int dstHeight) {
		// A null file yields null before any lookup.
		if (mediaFile == null)
			return null;
		return getThumbnailMediaBitmap(snsId, userId, ownerId,
				mediaFile.getFolderId(), mediaFile.getFileId(),
				mediaFile.getThumbnailUrl(), false, dstWidth, dstHeight);
	}

	/**
	 * Cache-first thumbnail lookup. Only the map get and put hold the cache lock, and the behavior
	 * fetch runs unlocked, so two threads that miss the same key may both fetch, and the later put
	 * replaces the earlier entry. A null result is not cached, so the next call tries again.
	 */
	private Bitmap getThumbnailMediaBitmap(final String snsId,
			final String userId, final String ownerId,
			final String folderId, final String fileId,
			final String thumbFileUrl, final boolean forFolderTitle,
			final int dstWidth, final int dstHeight) {
		Bitmap bitmap = null;

		String thumbUrlKey;
		// Folder covers use the URL hash as key (for example "-1234"). File thumbnails use snsId
		// plus file id: snsId "fb" and file "42" give "fb_42", which keeps equal file ids from
		// different networks apart. The true branch needs a non-null thumbFileUrl.
		if (forFolderTitle)
			thumbUrlKey = Integer.toString(thumbFileUrl.hashCode());
		else
			thumbUrlKey = snsId + "_" + fileId;

		SoftReference<Bitmap> bitSr = null;
		synchronized (thumbnailCache) {
			bitSr = thumbnailCache.get(thumbUrlKey);
		}
		if (bitSr != null)
			bitmap = bitSr.get();
		if (bitmap == null) {
			MediaBehavior mediaBehavior = getBehavior(snsId);
			bitmap = mediaBehavior.getThumbnailMedia(snsId, userId, ownerId,
					folderId, fileId, thumbFileUrl, forFolderTitle, dstWidth,
					dstHeight);

			if (bitmap != null) {
				synchronized (thumbnailCache) {
					thumbnailCache
							.put(thumbUrlKey, new SoftReference<Bitmap>(bitmap));
				}
			}
		}

		return bitmap;
	}

	@Override
	public int postMediaComment(final String snsId, final String userId,
			final String ownerId, final String folderId, final String mediaId,
			final String comment) {

		// Posting happens on a new thread; the returned 1 only means the thread was started, not
		// that the comment was accepted.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				MediaBehavior mediaBehavior = getBehavior(snsId);
				mediaBehavior.postMediaComment(snsId, userId, ownerId,
						folderId, mediaId, comment);
			}
		});
		t.start();
		return 1;
	}

	@Override
	public int refreshMediaFolderList(String snsId, String userId,
			String ownerId) throws ServerConnectFail, InvalidResponseException {
		MediaBehavior mediaBehavior = getBehavior(snsId);

		// Key such as "fb/42" for snsId "fb" and owner "42". The callback overload uses the same
		// set, so a synchronous and an asynchronous refresh of one owner also exclude each other.
		String key = snsId + "/" + ownerId;

		// The check and the insert happen under one lock, so two callers cannot both see the key
		// absent; the one that finds the key present returns 0 without refreshing.
		synchronized (mediaListUpdating) {
			if (!mediaListUpdating.contains(key)) {
				mediaListUpdating.add(key);
			} else {
				Logging.w("MediaFacade",
						"refreshMediaFolderList: now updating... return"
								+ " ==> ownerId:" + ownerId);
				return 0;
			}
		}

		Logging.d("MediaFacade", "MediaUpdateStarted=> ownerId:" + ownerId);
		try {
			return mediaBehavior.refreshMediaFolderList(snsId, userId, ownerId,
					thumbnailCache);
		} finally {
			// The finally block clears the key even when the behavior throws, so a failed refresh
			// does not block later ones. It then starts a background cleanup of old media files
			// through FileUtil after every attempt.
			synchronized (mediaListUpdating) {
				mediaListUpdating.remove(key);
			}
			Logging.d("MediaFacade", "MediaUpdateFinished=> ownerId:" + ownerId);

			Thread t = new Thread() {
				@Override
				public void run() {
					FileUtil.deleteOldMediaFiles(getContext());
				}
			};
			t.start();
		}
	}

	/**
	 * Keys of owners whose folder lists are being refreshed; every read and write locks the set
	 * itself.
	 */
	private final HashSet<String> mediaListUpdating = new HashSet<String>();

	@Override
	public int refreshMediaFolderList(final String snsId, final String userId,
			final String ownerId, final MediaUpdateCallback cb)
			throws ServerConnectFail, InvalidResponseException {

		final MediaBehavior mediaBehavior = getBehavior(snsId);

		final String key = snsId + "/" + ownerId;

		synchronized (mediaListUpdating) {
			if (!mediaListUpdating.contains(key)) {
				mediaListUpdating.add(key);
			} else {
				Logging.w("MediaFacade",
						"refreshMediaFolderList: now updating..." + " return"
								+ " ==> ownerId:" + ownerId);
				return 0;
			}
		}

		// Once the key is claimed, the refresh runs on a new thread and the method returns 1; it
		// returns 0 only when a refresh for the key is already running.
		Thread t = new Thread() {
			@Override
			public void run() {
				int retVal = 0;

				if (cb != null) {
					cb.onMediaUpdateStarted(snsId, ownerId);
					Logging.d("MediaFacade", "onMediaUpdateStarted" +
							"=> ownerId:" + ownerId);
					// yield hints to the scheduler that other threads, such as one reacting to
					// onMediaUpdateStarted, may run before the refresh begins.
					yield();
				}
				try {
					retVal = mediaBehavior.refreshMediaFolderList(snsId,
							userId, ownerId, true, thumbnailCache);
				} catch (Exception e) {
					if (cb != null) {
						cb.onMediaUpdateFail(snsId, ownerId, e);
						Logging.e("MediaFacade", "onMediaUpdateFail:", e);
					}
				} finally {
					// The key is removed before onMediaUpdateFinished, so a callback that starts a
					// new refresh for the same owner is not turned away. The cleanup of old media
					// files runs here on the worker thread rather than on a separate one.
					synchronized (mediaListUpdating) {
						mediaListUpdating.remove(key);
					}
					if (cb != null) {
						cb.onMediaUpdateFinished(snsId, ownerId, retVal);
						Logging.w("MediaFacade", "onMediaUpdateFinished"
								+ "=> ownerId:" + ownerId + ", count:" + retVal);
					}
					FileUtil.deleteOldMediaFiles(getContext());
				}
			}
		};
		t.start();
		return 1;
	}

	@Override
	public int uploadMediaFile(String snsId, String userId, String ownerId,
			boolean isPublic, String folderId, Uri uri, String caption,
			MediaUploadCallback cb, Intent serviceCancelIntent,
			Intent bubbleCancelIntent, String latestActionUri)
			throws ServerConnectFail, InvalidResponseException {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		// Callback variant: latestActionUri is passed ahead of the two null arguments, and cb
		// follows them.
		return mediaBehavior.uploadMediaFile(snsId, userId, ownerId, isPublic,
				folderId, uri, caption, latestActionUri, null, null, cb,
				serviceCancelIntent, bubbleCancelIntent);
	}

	@Override
	public int uploadMediaFile(String snsId, String userId, String ownerId,
			boolean isPublic, String folderId, Uri uri, String caption,
			String action, Intent serviceCancelIntent, Intent bubbleCancelIntent)
			throws ServerConnectFail, InvalidResponseException {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		// The same behavior call as above with a null callback, so no upload progress comes back
		// to the caller.
		return mediaBehavior.uploadMediaFile(snsId, userId, ownerId, isPublic,
				folderId, uri, caption, action, null, null, null,
				serviceCancelIntent, bubbleCancelIntent);
	}

	@Override
	public int uploadMediaFile(String snsId, String userId, String folderId,
			Bitmap bitmap, String caption, MediaUploadCallback cb,
			Intent serviceCancelIntent, Intent bubbleCancelIntent, String action) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		return mediaBehavior.uploadMediaFile(snsId, userId, folderId, bitmap,
				caption, null, null, cb, serviceCancelIntent,
				bubbleCancelIntent, action);
	}

	@Override
	public void uploadProfileAvatar(String snsId, String userId, Uri uri,
			Intent serviceCancelIntent, Intent bubbleCancelIntent) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		mediaBehavior.uploadProfileAvatar(snsId, userId, uri, null,
				serviceCancelIntent, bubbleCancelIntent);
	}

	@Override
	public void uploadProfileAvatar(String snsId, String userId, Bitmap bitmap,
			Intent serviceCancelIntent, Intent bubbleCancelIntent) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		mediaBehavior.uploadProfileAvatar(snsId, userId, bitmap, null,
				serviceCancelIntent, bubbleCancelIntent);
	}

	@Override
	public void updateMediaTags(String snsId, String userId, String mediaId,
			List<MediaFileTag> postTagList, List<MediaFileTag> deleteTagList,
			MediaTagUpdateCallback callback) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		mediaBehavior.updateMediaTags(snsId, userId, mediaId, postTagList,
				deleteTagList, callback);
		return;
	}

	@Override
	public Bitmap getAttachmentPhoto(String snsId, String attId) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		return mediaBehavior.getAttachmentPhoto(attId);
	}

	@Override
	public void deleteMediaFolders(String snsId, String ownerId) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		// An unknown snsId makes getBehavior return null, and then nothing is deleted.
		if (mediaBehavior != null)
			mediaBehavior.deleteMediaFolders(snsId, ownerId);
	}

	@Override
	public void getMediaOfMeList(String snsId, String userId,
			String curServerId, int sourceMode, int maxNum,
			MediaFileListCallback cb) {
		// Always uses FacebookMediaBehavior, whatever snsId holds.
		FacebookMediaBehavior mediaBehavior = FacebookMediaBehavior
				.getInstance(getContext());
		mediaBehavior.getMediaOfMeList(snsId, userId, curServerId, sourceMode,
				maxNum, cb);
	}

	@Override
	public MediaFile getMediaOfMeMediaFile(String snsId, String userId,
			String curServerId, String mediaOfMeId, int sourceMode)
			throws ServerConnectFail, InvalidResponseException {
		// Ids other than "fb" are turned away with InvalidResponseException before any behavior is
		// touched.
		if (!snsId.equals("fb")) {
			throw new InvalidResponseException("Not supported. ");
		}
		FacebookMediaBehavior mediaBehavior = FacebookMediaBehavior
				.getInstance(getContext());
		return mediaBehavior.getMediaOfMeMediaFile(snsId, userId, curServerId,
				mediaOfMeId, sourceMode);
	}

	@Override
	public int postMediaCaption(String snsId, String userId, String mediaId,
			String caption) throws ServerConnectFail, InvalidResponseException {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		return mediaBehavior.postMediaCaption(snsId, userId, mediaId, caption);
	}

	@Override
	public void registerMediaFileUpdateListener(String snsId,
			MediaFileUpdateListener listener) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		mediaBehavior.registerMediaFileUpdateListener(listener);
	}

	@Override
	public void registerMediaFolderUpdateListener(String snsId,
			MediaFolderUpdateListener listener) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		mediaBehavior.registerMediaFolderUpdateListener(listener);
	}

	@Override
	public void removeMediaFileUpdateListener(String snsId,
			MediaFileUpdateListener listener) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		mediaBehavior.removeMediaFileUpdateListener(listener);
	}

	@Override
	public void removeMediaFolderUpdateListener(String snsId,
			MediaFolderUpdateListener listener) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		mediaBehavior.removeMediaFolderUpdateListener(listener);
	}

	@Override
	public void addMediaCommentUpdateListener(String snsId,
			MediaCommentUpdateListener listener) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		mediaBehavior.addMediaCommentUpdateListener(listener);
	}

	@Override
	public void removeMediaCommentUpdateListener(String snsId,
			MediaCommentUpdateListener listener) {
		MediaBehavior mediaBehavior = getBehavior(snsId);
		mediaBehavior.removeMediaCommentUpdateListener(listener);
	}

	/**
	 * Guarded by locking the list itself.
	 */
	private final ArrayList<MediaThumbnailListener> mediaThumbnailListeners = new ArrayList<MediaThumbnailListener>();

	@Override
	public void removeMediaThumbnailListener(MediaThumbnailListener listener) {
		synchronized (mediaThumbnailListeners) {
			mediaThumbnailListeners.remove(listener);
		}
	}

	/**
	 * Maps "fb", "tw", "ms" and "ok" to each behavior's getInstance for this facade's context and
	 * returns null for any other id. Because the literal comes first in equals, a null snsId also
	 * yields null instead of throwing.
	 */
	private MediaBehavior getBehavior(String snsId) {
		MediaBehavior mediaBehavior = null;
		if ("fb".equals(snsId)) {
			mediaBehavior = FacebookMediaBehavior.getInstance(getContext());
		} else if ("tw".equals(snsId)) {
			mediaBehavior = TwitterMediaBehavior.getInstance(getContext());
		} else if ("ms".equals(snsId)) {
			mediaBehavior = MySpaceMediaBehavior.getInstance(getContext());
		} else if ("ok".equals(snsId)) {
			mediaBehavior = OrkutMediaBehavior.getInstance(getContext());
		}
		return mediaBehavior;
	}
}
