/*
 * Declares the contract for media operations on folders, files, comments, file tags and avatars.
 * Callers pass a user id, and often an access token, and either get a result back directly or hand
 * over a callback or listener that hears about progress and outcome. Several operations come in
 * both forms, such as refreshMediaFolderList with and without a MediaUpdateCallback, and
 * getMediaFileList returning a list or reporting through MediaFileListCallback. Most callback
 * types pair a started call with a finished call and a fail call that carries the exception.
 */
package com.lge.sns.agent.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;

import java.util.List;
import java.util.Set;

/**
 * Nested interfaces and fields declared here are implicitly static, so callers can implement the
 * callbacks and read the URIs without holding a facade instance.
 */
public interface IMediaFacade {
	
	/**
	 * Passed to updateMediaTags; it reports one start, then either the finish or the failure of
	 * the whole tag change.
	 */
	public static interface MediaTagUpdateCallback {
		public void onMediaTagUpdateStarted();
		public void onMediaTagUpdateFinished();
		public void onMediaTagUpdateFail(Exception e);
	}
	
	/**
	 * Passed to deleteMediaFiles, so a batch of files is reported as one operation rather than per
	 * file.
	 */
	public static interface MediaFileDeleteCallback {
		public void onMediaDeleteStarted();
		public void onMediaDeleteFinished();
		public void onMediaDeleteFail(Exception e);
	}
	
	/**
	 * Every method carries the folder id and media type, which lets one callback instance serve
	 * several refresh requests and still tell them apart.
	 */
	public static interface MediaUpdateCallback {
		public void onMediaUpdateStarted(String folderId, String mediaType);
		/**
		 * The total count is delivered only on the finished call, so callers that need it must
		 * wait for this method.
		 */
		public void onMediaUpdateFinished(String folderId, String mediaType, int totalCount);
		public void onMediaUpdateFail(String folderId, String mediaType, Exception e);
	}
	
	public static interface MediaUploadCallback {
		/**
		 * The raw URI is repeated on each progress call so a single callback can track several
		 * uploads at once.
		 */
		public void onMediaUploadStarted(String rawUri, int totalSize);
		public void onMediaPartUploaded(String rawUri, int size);
		public void onMediaUploadFinished(String rawUri);
		public void onMediaUploadFail(Exception e);
	}
	
	public static interface MediaFileListCallback {
		public void onMediaListStarted();
		/**
		 * The loadFinished flag lets a caller paging with an offset tell whether more items
		 * remain.
		 */
		public void onMediaListFinished(List<MediaFile> mediaList, boolean loadFinished);
		public void onMediaListFail(Exception e);
	}
	
	public static interface MediaCommentListCallback {
		public void onMediaCommentListStarted();
		/**
		 * Comments arrive one at a time through this method between the started and finished
		 * calls, not as a list.
		 */
		public void onLoadMediaComment(MediaComment mediaComment);
		public void onMediaCommentListFinished(boolean isBottomScroll);
		public void onMediaCommentListFail(Exception e);
	}
	
	/**
	 * Interface fields are implicitly final, so these four URIs cannot be reassigned even though
	 * final is not written; all share one provider authority and differ only in the path.
	 */
	public static Uri MEDIA_FOLDER_CONTENT_URI = Uri.parse("content://com.lge.sns.content.media.provider/mediafolder");
	public static Uri MEDIA_FILE_CONTENT_URI = Uri.parse("content://com.lge.sns.content.media.provider/mediafile");
	public static Uri MEDIA_FILE_TAG_CONTENT_URI = Uri.parse("content://com.lge.sns.content.media.provider/mediafiletag");	
	public static Uri MEDIA_COMMENT_CONTENT_URI = Uri.parse("content://com.lge.sns.content.media.provider/mediacomment");
	
	/*
	 * Media comment APIs
	 */
	public static interface MediaCommentUpdateListener {
		/**
		 * Failure to add is reported here rather than thrown, because postMediaComment declares no
		 * checked exceptions.
		 */
		public void mediaCommentAdded(MediaComment comment);
		public void mediaCommentRemoved(String commentId);
		public void mediaCommentAddFailed(Exception e);
	}
	
	/**
	 * Listeners are keyed by file pk, so removal must pass the same pk used when adding.
	 */
	public void addMediaCommentUpdateListener(
			String filePk, MediaCommentUpdateListener listener);
	public void removeMediaCommentUpdateListener(
			String filePk, MediaCommentUpdateListener listener);
	
	public int deleteMediaComment(
			String userId, String accessToken, String originInfo,
			String folderId, String filePk, String commentPk) 
					throws ServerConnectFail, InvalidResponseException;
	
	/**
	 * Unlike deleteMediaComment, this declares no checked exceptions, so connection or response
	 * failures cannot reach the caller as ServerConnectFail or InvalidResponseException.
	 */
	public int postMediaComment(String userId, String accessToken,
			String fileId, String filePk, String txt, String writtenNode);

	public void getMediaCommentList(String userId, String accessToken,
			String originInfo, String originCategory, String nodeId, 
			int count, MediaCommentListCallback callback);
	
	
	public static interface MediaFolderUpdateListener {
		public void mediaFolderAdded(MediaFolder folder);
		public void mediaFolderUpdated(MediaFolder folder);
		public void mediaFolderRemoved(MediaFolder folder);
		public void mediaFolderUpdateStarted();
		public void mediaFolderUpdateFinished();
		public void mediaFolderUpdateFailed(Exception e);
	}
		
	public static interface MediaFileUpdateListener {
		public void mediaFileAdded(MediaFile newFile);
		public void mediaFileRemoved(MediaFile delFile);
		public void mediaFileUpdated(MediaFile oldFile);
	}

	/**
	 * Overloaded with the five-string getMediaFile below; this form locates the file by a content
	 * URI.
	 */
	MediaFile getMediaFile(String userId, Uri uri)  throws ServerConnectFail, InvalidResponseException;
	
	void uploadProfileAvatar(String userId, String accessToken, Uri imgUri,
			Intent requestIntent, Intent progressIntent);
	public void uploadProfileAvatar(String userId, String accessToken,
			Bitmap bitmap, Intent requestIntent, Intent progressIntent);

	void deleteMediaFolders(String userId, String accessToken);
	/**
	 * Results go to the listener, yet the method also throws, so a caller must handle both the
	 * listener's failure call and a thrown exception.
	 */
	void getMediaFolderList(String userId, String accessToken, String type,
			MediaFolderUpdateListener callback) throws ServerConnectFail, InvalidResponseException;

	/**
	 * Same parameters as the three-argument refreshMediaFolderList plus a MediaUpdateCallback;
	 * both return an int.
	 */
	public int refreshMediaFolderList(String userId, String accessToken, 
			String type, MediaUpdateCallback callback) 
					throws ServerConnectFail, InvalidResponseException;

	MediaFolder getMediaFolder(String userId, Uri uri);

	MediaFile getMediaFolderTitleImage(String userId, String folderId,
			String type);
	
	/**
	 * This overload bounds the result with a limit and returns it directly, while the callback
	 * overload below starts from an offset.
	 */
	List<MediaFile> getMediaFileList(String userId, String folderId, String nodeId,
			String type, int limit);

	public int getMediaFileCount(String userId, String folderId, String folderType, 
			String mediaType);
	
	/**
	 * Takes both an initial pk and an offset, so paging can be anchored to a known item as well as
	 * a position.
	 */
	public void getMediaOfMeList(String userId, String type, String nodeId, 
			int initPk, int offset, MediaFileListCallback callback);
	
	void getMediaFileList(String userId, String folderId, String nodeId,
			String type, int offset, MediaFileListCallback callback);

	int refreshMediaFolderList(String userId, String accessToken, String type)
			throws ServerConnectFail, InvalidResponseException;

	public int uploadMediaFile(String userId, String accessToken,
			String mediaFileId, Bitmap uploadingBitmap, String taggedFriendId,
			MediaUploadCallback callback, Intent requestIntent,
			Intent progressIntent, String folderId);

	/**
	 * The final modifiers on these parameters bind nothing for callers or implementers, since
	 * final on an interface method parameter is not part of the signature.
	 */
	public int uploadMediaFile(String userId, String accessToken, String folderId,
			final boolean bitmapCompress, final String mediaType, final Uri uploadingUri,
			final String rawUri, MediaUploadCallback callback, Intent requestIntent,
			Intent progressIntent, String writtenNote)
			throws ServerConnectFail, InvalidResponseException;
	
	public int deleteMediaFile(String userId, String accessToken, String originInfo,
			String originCategory, String pk)
			throws ServerConnectFail, InvalidResponseException;

	/**
	 * The file set is a Set, so duplicate ids collapse before the call.
	 */
	void deleteMediaFiles(String userId, String accessToken, String folderId,
			Set<String> fileList, MediaFileDeleteCallback callback);

	/**
	 * Gets the media file from the server.
	 * @param userId
	 * @param originInfo
	 * @param originCategory
	 * @param mediaNodeId
	 * @param mediaFolderId
	 * @throws ServerConnectFail
	 * @throws InvalidResponseException
	 */
	public MediaFile getMediaFileFromServer(String userId, String originInfo,
			String originCategory, String mediaNodeId, String mediaFolderId)
			throws ServerConnectFail, InvalidResponseException;
	
	public MediaFile getMediaFile(String userId, String originInfo,
			String originCategory, String mediaNodeId, String mediaVersionId)
			throws ServerConnectFail, InvalidResponseException;
	
	public MediaFolder getMediaFolder(String userId, String originInfo, 
			String originCategory, String mediaNodeId);
	public Bitmap getThumbnailMediaTitleImage(String userId,
			String originInfo, String originCategory, String nodeId, int width, int height
			);
	public Bitmap getThumbnailMedia(String userId, String originInfo,
			String originCategory, MediaFile dbEntry, int w, int h);

	public Bitmap getOriginalMedia(String userId, String serverUrl) 
			throws ServerConnectFail, InvalidResponseException;

	public Bitmap getAttachmentPhoto(String url, String type);

	/**
	 * Uploads a media file into the given folder.
	 * 
	 * @param userId
	 * @param accessToken
	 * @param folderId
	 * @param resize
	 * @param imageUri
	 * @param imageFilePath
	 * @param caption
	 * @param writtenNode
	 * @param intent
	 * @param pendingIntent
	 * @return id of file.
	 */
	public int uploadMediaFile(String userId, String accessToken, String folderId,
			boolean resize, String imageUri, Uri imageFilePath, String caption,
			String writtenNode, Intent intent, Intent pendingIntent) throws ServerConnectFail,
			InvalidResponseException;

	/**
	 * Posts a caption for a media file.
	 * 
	 * @throws ServerConnectFail
	 * @throws InvalidResponseException
	 */
	public int postMediaCaption(final String access_token, final String guid,
			final String mediaFolderId, String caption)
			throws ServerConnectFail, InvalidResponseException;

	/**
	 * Folder listeners are registered per user id; removal must pass the same id and listener
	 * instance.
	 */
	public void registerMediaFolderUpdateListener(String userId,
			MediaFolderUpdateListener listener);

	public void removeMediaFolderUpdateListener(String userId,
			MediaFolderUpdateListener listener);

	/**
	 * File listeners follow the same per-user keying as folder listeners.
	 */
	public void registerMediaFileUpdateListener(String userId,
			MediaFileUpdateListener listener);
	public void removeMediaFileUpdateListener(String userId,
			MediaFileUpdateListener listener);

	/**
	 * Returns file path list of specific folder which designated by folder id. 
	 * @param folderId
	 * @return
	 * @throws ServerConnectFail
	 * @throws InvalidResponseException
	 */
	public List<Uri> getMediaFolderUriList(String userId, String accessToken,
			String folderId) throws ServerConnectFail, InvalidResponseException;
	
	/**
	 * MediaThumbnailListener declares no methods, so any object implementing it can be passed
	 * here.
	 */
	public void removeMediaThumbnailListener(MediaThumbnailListener remover);
	public static interface MediaThumbnailListener {
		
	}


	/**
	 * The int media tag is the only parameter that differs in kind from getMediaFileFromServer,
	 * which takes four strings in the same leading positions.
	 */
	public MediaFile getMediaOfMeMediaFile(String userId, String originInfo,
			String mediaNodeId, String mediaFolderId,
			int mediaTag) throws ServerConnectFail, InvalidResponseException;

	/**
	 * Added and deleted tags travel as separate lists in one call, and the result is reported only
	 * through the callback, since no exceptions are declared.
	 */
	public void updateMediaTags(String userId, String accessToken, 
			final String fileId, final List<MediaFileTag> tagAdded, 
			final List<MediaFileTag> tagDeleted, IMediaFacade.MediaTagUpdateCallback callback);
}
