/*
 * Adapts the shared media behaviour to MySpace through one lazily created instance. It fetches
 * album photos by walking pages down from the last one and keeps a placeholder folder while a
 * folder refresh finds none. A private-profile error counts as no folders, and avatar uploads go
 * through an ordinary photo upload whose finish callback sets the avatar. Comment posting reports
 * to listeners and returns 1 or 0 instead of throwing.
 */
package com.lge.sns.agent.media.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.feed.impl.MySpaceFeedBehavior;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaComment;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.profile.impl.MySpaceProfileBehavior;
import com.lge.sns.agent.profile.impl.ProfileBehavior;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IMediaNetworkHandler;
import com.lge.sns.util.LRUHashMap;
import com.lge.sns.util.Logging;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public class MySpaceMediaBehavior extends MediaBehavior {
	
	private static MySpaceMediaBehavior instance = null; 
	
	protected MySpaceMediaBehavior(Context context) {
		super(context);
	}
	
	/**
	 * Creates the instance on the first call only; the context passed on later calls is ignored.
	 */
	public static synchronized MySpaceMediaBehavior getInstance(Context context) {
		if(instance==null) {
			instance = new MySpaceMediaBehavior(context);
		}
		return instance;
	}

	@Override
	protected List<MediaFile> getPhotoListFromServer(String snsId, String userId, String ownerId, String sAlbumId, int page) throws HttpResponseException, SNGConnectException, IOException, JSONException {
		List<MediaFile> mediaFileAllList = new ArrayList<MediaFile>();
		IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
		int totalPageCnt = 0;
		// The page count comes from the files the local store already holds for this album, not
		// from the server; with zero stored files no request is made and an empty list is
		// returned.
		int fileCount = this.mediaContentAdapter.getMediaFileCountFromMediaFolder(snsId, userId, ownerId, sAlbumId);
		Logging.d("MySpaceMediaBehavior", "getPhotoListFromServer() : fileCount = " + fileCount);
		if(fileCount != 0) {
			//한 페이지 기본값 100(MySpace)
			int defaultPerPage = 100;
			int MAX_COUNT_FOR_1PAGE = 100;
			// Rounds up: 250 stored files at 100 per page gives (250+99)/100 = 3 pages.
			totalPageCnt = (fileCount+defaultPerPage-1)/defaultPerPage; /* 전체 페이지 수 구하기*/
			Logging.d("MySpaceMediaBehavior", "getPhotoListFromServer() : pageCnt = " + totalPageCnt);
			int currentCnt = 0;
			// Pages are requested from the last one downwards
			while (true) {
				int nextPageCnt = totalPageCnt - 1;
				// Pages are fetched from the last one down. With 250 stored files and page 1, page
				// 3 yields 50 photos, which are kept; page 2 is then fetched and its 100 photos
				// are returned followed by those 50.
				List<MediaFile> mediaFileList = networkHandler.getAlbumPhoto(userId, ownerId, sAlbumId, totalPageCnt);
				
				// Once any photos are held, the page just fetched goes in front of them and is
				// returned at once, so at most two non-empty pages are combined; an empty page
				// only moves the loop one page lower.
				if(mediaFileAllList.size() > 0){
					mediaFileList.addAll(mediaFileAllList);
					return mediaFileList;
				}
				else {
					mediaFileAllList.addAll(mediaFileList);
					currentCnt = mediaFileAllList.size();
				}
				// The page argument is only tested for being positive and is never sent to the
				// server; zero or less stops after the last page, and reaching page 1 also stops.
				if(page<=0) {
					break;
				}
				else if(nextPageCnt<=0){
					break;
				}
				else if(currentCnt > MAX_COUNT_FOR_1PAGE) {
					break;
				}
				totalPageCnt = nextPageCnt;
			}
		}
		return mediaFileAllList;
	}

	@Override
	int getDefaultMediaSize() {
		return 600;
	}

	@Override
	public synchronized int refreshMediaFolderList(String snsId, String userId,
			String ownerId, LRUHashMap<String, SoftReference<Bitmap>> thumbNailCache)
			throws ServerConnectFail, InvalidResponseException {
		// Delegates with isNotify false, which also reaches addMediaFolder if a placeholder is
		// stored.
		return this.refreshMediaFolderList(snsId, userId, ownerId, false, thumbNailCache);
	}
	
	@Override
	public synchronized int refreshMediaFolderList(String snsId, String userId,
			String ownerId, boolean isNotify, LRUHashMap<String, SoftReference<Bitmap>> thumbNailCache)
			throws ServerConnectFail, InvalidResponseException {
		notifyMediaFolderStarted();
		
		// The base refresh runs between the started and finished notifications; its result,
		// compared with zero below, decides whether the placeholder is needed.
		int size = super.refreshMediaFolderList(snsId, userId, ownerId, isNotify, thumbNailCache);
		// A placeholder folder is kept while the owner has no folders on the server
		String dummyFolderId = ownerId+"_dummy";
		MediaFolder dummyFolder = this.mediaContentAdapter.getMediaFolder(snsId, userId, ownerId, dummyFolderId);
		// With nothing returned, a kind-3 folder with id ownerId_dummy named My Photos is stored
		// unless already present, and 1 is reported. Once real folders come back, a stored
		// placeholder is deleted.
		if(size == 0) {
			if(dummyFolder==null) {
				MediaFolder folder = new MediaFolder();
				folder.setSnsId(snsId);
				folder.setUserId(userId);
				folder.setOwnerId(ownerId);
				folder.setFolderKind(3);
				folder.setFolderId(dummyFolderId);
				folder.setFolderName("My Photos");
				this.addMediaFolder(folder, isNotify);
			}
			size = 1;
		} 
		else {
			if(dummyFolder != null) {
				this.mediaContentAdapter.deleteMediaFolder(dummyFolder.get_id());
			}
		}
		notifyMediaFolderFinished();
		return size;
	}
	
	@Override
	protected List<MediaFolder> getFolderFromServer(String snsId, String userId,
			String ownerId) throws HttpResponseException, SNGConnectException, IOException,
			JSONException {
		List<MediaFolder> newFolders = null;
		try {
			IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
			newFolders = networkHandler.getAlbum(userId, ownerId);
			
		} catch (HttpResponseException e) {
			// A server message saying the profile is private is logged and yields a null folder
			// list; every other HTTP error is rethrown.
			if (e.getMessage() != null
					&& e.getMessage().indexOf(
							"This profile is set to private") > -1) {
				Logging.w("MySpaceMediaBehavior", ownerId+":This profile is set to private");
			} else
				throw e;
		}
		return newFolders;
		
	}

	@Override
	synchronized int uploadProfileAvatar(String snsId, String userId, Uri uri, ProfileBehavior profileBehavior, Intent monitoringIntent, Intent errorIntent) {
		// Both avatar forms upload an ordinary photo owned by the user with no folder, title or
		// story, through the MySpace feed behaviour. The profileBehavior argument is not used; the
		// callback sets the avatar afterwards.
		String ownerId = userId;
		String folderId = null;
		IMediaFacade.MediaUploadCallback cb = new MediaUploadCallbackInner(snsId, userId, getContext());
		return super.uploadMediaFile(snsId, userId, ownerId, true, folderId, uri, null, null, null, MySpaceFeedBehavior.getInstance(getContext()), cb, monitoringIntent, errorIntent);
	}

	@Override
	synchronized int uploadProfileAvatar(String snsId, String userId, Bitmap bitmap, ProfileBehavior profileBehavior, Intent monitoringIntent, Intent errorIntent) {
		String folderId = null;
		IMediaFacade.MediaUploadCallback cb = new MediaUploadCallbackInner(snsId, userId, getContext());
		return super.uploadMediaFile(snsId, userId, folderId, bitmap, null, null, MySpaceFeedBehavior.getInstance(getContext()), cb, monitoringIntent, errorIntent);
	}

	/**
	 * Acts only on a finished upload, turning the new media id into the user's avatar; start, part
	 * and failure events are ignored.
	 */
	static class MediaUploadCallbackInner implements IMediaFacade.MediaUploadCallback {
		private String snsId;
		private String userId;
		private Context context;
		
		MediaUploadCallbackInner(String snsId, String userId, Context context) {
			this.snsId = snsId;
			this.userId = userId;
			this.context = context;
		}

		@Override
		public void onMediaUploadStarted(String mediaId, int numberOfPart) {}

		@Override
		public void onMediaUploadFail(Exception e) {}

		@Override
		public void onMediaUploadFinished(String mediaId) {
			try {
				ProfileBehavior behavior = MySpaceProfileBehavior.getInstance(context);
				// Any exception here is logged and swallowed, so a failed avatar update never
				// reaches the upload caller.
				int result = behavior.updateProfileAvatar(snsId, userId, mediaId);
				Logging.d("MySpaceMediaBehavior", "updateProfileAvatar result:"+result+", fileId:"+mediaId);
			} catch (Exception e) {
				Logging.e("MySpaceMediaBehavior", "uploadProfileAvatar: failed updateProfileAvatar with mediaId:"+mediaId, e);
			}
		}

		@Override
		public void onMediaPartUploaded(String mediaId, int currentPart) {}
		
	}
	
	/* (non-Javadoc)
	 * @see com.lge.sns.agent.media.impl.MediaBehavior#postMediaComment(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public int postMediaComment(String snsId, String userId, String ownerId, String albumId, String photoId, String comment) {
		// Returns 1 on success and 0 on failure. Listeners get ServerConnectFail for connection
		// errors, UnauthorizatedException for HTTP 401, InvalidStatusCodeException with status and
		// message for other HTTP errors, and InvalidResponseException otherwise.
		int isSucess = 1;
		try {
			IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
			String commentId = networkHandler.postPhotoComment(userId, ownerId, albumId, photoId, comment);

			// The first comment written by the user is reported; if the lookup fails, one is built locally
			MediaComment resultComment = null;
			try{				
				// Reloads the photo's comments and takes the first one owned by the user, which
				// need not be the one just posted; if none matches, null is passed to the
				// listeners.
				List <MediaComment> comments = networkHandler.getPhotoComment(userId, albumId, photoId, 1, 25, ownerId);
				for (MediaComment newComment : comments) {
					if(newComment.getOwnerId().equals(userId)) {
						resultComment = newComment;
						break;
					}
				}
			} catch (Exception e) {
				// If the reload fails, the comment is rebuilt from the returned id, the text, the
				// current time and the user's own profile. An exception from that profile lookup
				// falls to the outer catch as InvalidResponseException.
				resultComment = new MediaComment();
				resultComment.setCommentId(commentId);
				resultComment.setSnsId(snsId);
				resultComment.setUserId(userId);
				resultComment.setOwnerId(ownerId);
				resultComment.setComment(comment);
				resultComment.setPublished(new Date());
				IProfileFacade profileFacade = SnsManager.getInstance().getProfile(getContext());
				Profile profile = profileFacade.getProfile(snsId, userId, userId);
				resultComment.setUserName(profile.getUserName());
				resultComment.setDisplayName(profile.getDisplayName());
				resultComment.setAvatarFile(profile.getAvatarFile());
				resultComment.setAvatarUrl(profile.getAvatarUrl());
			}

			notifyMediaCommentAdded(resultComment);
			
		} catch (SNGConnectException e) {
			notifyMediaCommentAddFailed(new ServerConnectFail(e));
			isSucess = 0;
		} catch (HttpResponseException e) {
			if(e.getStatusCode() == 401) {
				notifyMediaCommentAddFailed(new UnauthorizatedException());
			} else {
				notifyMediaCommentAddFailed(new InvalidStatusCodeException(e.getStatusCode(), e.getMessage()));
			}
			isSucess = 0;
		} catch (Exception e) {
			notifyMediaCommentAddFailed(new InvalidResponseException(e));
			isSucess = 0;
		} 

		return isSucess;
	}
}
