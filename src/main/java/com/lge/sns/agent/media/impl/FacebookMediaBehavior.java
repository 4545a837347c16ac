/*
 * Fetches photos, videos, comments and the extra "of me" folders from one social network through a
 * network handler chosen by snsId, and stores folder and file records through the inherited
 * mediaContentAdapter. A refresh of the folder list first builds the extra folders, then runs the
 * superclass refresh, between started and finished notifications. A static device check picks the
 * extra folders: both the photo and video folders the handler lists, or only the tagged-photo
 * folder when video is turned off. When a folder's cover URL changes, its thumbnail is removed
 * from the memory cache and from disk under the key prefix plus folder id. In the methods that
 * catch network errors, connect errors become ServerConnectFail, HTTP 401 becomes
 * UnauthorizatedException, other statuses become InvalidStatusCodeException, and anything else
 * becomes InvalidResponseException.
 */
package com.lge.sns.agent.media.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.lge.sns.R;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaComment;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFileTag;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.impl.FacebookProfileBehavior;
import com.lge.sns.agent.profile.impl.ProfileBehavior;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IMediaNetworkHandler;
import com.lge.sns.util.FileUtil;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.LRUHashMap;
import com.lge.sns.util.Logging;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public class FacebookMediaBehavior extends MediaBehavior {
    
    /**
     * Shared instance created on the first getInstance call; later calls reuse it and ignore their
     * context argument.
     */
    private static FacebookMediaBehavior instance;
    
    /**
     * Context kept from construction and used only to load localized folder names with getString.
     */
    private Context ctx=null;
    
    /**
     * Set once when the class loads; true makes refreshMediaFolderList build the photo and video
     * folders the handler lists, false limits it to the tagged-photo folder.
     */
    private static boolean showingVideo = true;
    
    static {
        // we don't support videos, with any model that has Android API version less than 8
        // or with the "thunderc" model
        Logging.i("MediaBehavior", "PRODUCT:" + Build.PRODUCT);
        Logging.i("MediaBehavior", "MODEL:" + Build.MODEL);
        Logging.i("MediaBehavior", "VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        // Video is turned off for API levels below 8 and when either the base model or the build
        // product is "thunderc".
        if (Build.VERSION.SDK_INT < 8 ||
                InfoUtil.getBaseModel().equals("thunderc") ||
                "thunderc".equals(Build.PRODUCT)) {
            showingVideo = false;
        }
    }
    
    /**
     * Protected so that callers outside the package or subclasses go through getInstance.
     */
    protected FacebookMediaBehavior(Context context) {
        super(context);
        ctx=context;
    }

    /**
     * Synchronized so two threads racing on the first call cannot create two instances; the first
     * caller's context is the one kept.
     */
    public static synchronized FacebookMediaBehavior getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookMediaBehavior(context);
        }
        return instance;
    }
    
    // get Photo list //
    @Override
    public List<MediaFile> getPhotoListFromServer(String snsId,
            String userId, String friendId, String sAlbumId, int pageNum)
            throws HttpResponseException, SNGConnectException, IOException,
            JSONException {
        IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
        
        List<MediaFile> mediaList = null;
        List<Object> retList = networkHandler.getThumbnailPhotos(userId, friendId, sAlbumId, pageNum);
        // Index 1 of the handler's result holds the file list; the other elements of that result
        // are not used here.
        mediaList = (List<MediaFile>) retList.get(1);
        
        return mediaList;
    }
    
    // Media Comment List (LIST) //
    @Override
    protected List<MediaComment> getMediaCommentListFromServer(
            String snsId, String userId, String friendId, String folderId,
            String fileId, int pageNum, boolean isPhotoFolder)
            throws ServerConnectFail, InvalidResponseException {
        List<MediaComment> mediaCommentList;
        // Gathers every page fetched by the loop below and is returned even when only one page was
        // requested.
        List<MediaComment> mediaCommentAllList=new ArrayList<MediaComment>();;
        
        try {
            IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
            boolean isExistNext = false;
            // With a non-zero pageNum exactly one request of 25 comments is made, because
            // isExistNext stays false.
            int limit=25;
            
            // page 0 means: fetch all pages with the maximum page size
            if(pageNum==0){
                isExistNext=true;
                pageNum=1;
                // Example: 730 comments fetch page 1 with 500 and page 2 with 230, and the short
                // page stops the loop; with exactly 500 comments a third request returns 0 and
                // stops it.
                limit=500;
            }
            
            do{
                if (isPhotoFolder) {
                    // Photo comments take a null second argument and the friend id last, while
                    // video comments take no friend id.
                    mediaCommentList = networkHandler.getPhotoComment(
                            userId, null, fileId, pageNum, limit, friendId);
                } else {
                    mediaCommentList = networkHandler.getVideoComment(
                            userId, fileId, pageNum, limit);
                }
                pageNum++;
                // A null result from the handler makes addAll throw, and the final catch turns
                // that into InvalidResponseException.
                mediaCommentAllList.addAll(mediaCommentList);
                
                // The loop ends on the first page whose size differs from the limit, since a full
                // page may have a successor.
                if (isExistNext && mediaCommentList.size() != limit) {
                    isExistNext = false;
                }
                
            }while(isExistNext);
           
        } catch (SNGConnectException e) {
            throw new ServerConnectFail(e);
        } catch (HttpResponseException e) {
            // A 401 status is reported as an authorization failure; every other status keeps its
            // code and message.
            if (e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            } else {
                throw new InvalidStatusCodeException(e.getStatusCode(),
                        e.getMessage());
            }
        } catch (Exception e) {
            // JSONException, IOException and runtime errors all end up here, wrapped as the cause.
            throw new InvalidResponseException(e);
        }

        return mediaCommentAllList;
    }
    
    // MediaFolder //
    @Override
    synchronized public int refreshMediaFolderList(String snsId, String userId,
            String friendId, boolean bNotification, LRUHashMap<String, SoftReference<Bitmap>> thumbnailCache) throws ServerConnectFail, InvalidResponseException {
        // The started notification is sent before the extra folders are built, so listeners see
        // one refresh covering both steps.
        notifyMediaFolderStarted();
        long xStart = System.currentTimeMillis();
        if (showingVideo) {
            refreshExtraAlbum(snsId, userId, friendId, bNotification, thumbnailCache);
        } else {
            refreshPhotoOfMeFolder(snsId, userId, friendId, bNotification, thumbnailCache);
        }
        long xEnd = System.currentTimeMillis();
        // Logs only the time spent on the extra-folder step, in milliseconds.
        Logging.d("MediaBehavior", "ExtraAlbum:" + (xEnd - xStart));
        
        // Regular albums are refreshed by the superclass after the extra folders, and its result
        // is what this method returns.
        int ret = super.refreshMediaFolderList(snsId, userId, friendId, bNotification, thumbnailCache);

        notifyMediaFolderFinished();
        return ret;
    }
    
    /**
     * Overload without a notification flag: skips the extra folders entirely and passes false to
     * the superclass.
     */
    @Override
    synchronized public int refreshMediaFolderList(String snsProfileAp, String userId,
            String friendId, LRUHashMap<String, SoftReference<Bitmap>> thumbnailCache) throws ServerConnectFail, InvalidResponseException {
        notifyMediaFolderStarted();
        int ret = super.refreshMediaFolderList(snsProfileAp, userId,
                friendId, false, thumbnailCache);
        notifyMediaFolderFinished();
        return ret;
    }
    
    @Override
    public int refreshMediaFileList (String snsId, String userId, String friendId, String sAlbumId, int pageNum) 
                throws ServerConnectFail, InvalidResponseException {
        int ret = 0;
        // The video folder's id is userId plus "_Videos", the same id updateMediaData builds from
        // the name "Videos"; for userId "42" a request for album "42_Videos" returns 1 and
        // refreshes videos instead of calling the superclass.
        if (sAlbumId.equals(userId+"_Videos")) {
            ret = 1;
            // Stores the fetched file list (isRefreshList true) without notifications and without
            // a thumbnail cache.
            refreshVideoFolder(snsId, userId, friendId, true, false, null);
        } else {
            ret = super.refreshMediaFileList(snsId, userId, friendId, sAlbumId, pageNum);
        }
        return ret;
    }
    
    public void refreshVideoFolder(String snsId, String userId,
            String friendId, boolean isRefreshList, boolean bNotification, LRUHashMap<String, SoftReference<Bitmap>> thumbnailCache) throws ServerConnectFail, InvalidResponseException {
        
        try {
            // Only the first page of videos is fetched, so the folder count below is the size of
            // that page.
            List<MediaFile> mediaFileList = getVideoListFromServer(snsId, userId, friendId, 1);
            
            // An id of 0 means no stored video folder yet; updateMediaData then inserts one.
            long _id = mediaContentAdapter.getVideoFolderId(snsId,
                    userId, friendId);
            
            int cnt = 0;
            if (mediaFileList != null) {
                cnt = mediaFileList.size();
                
                if (cnt > 0) {
                    // Old files are deleted only when a stored folder exists and the new list is
                    // non-empty, so a null or empty result leaves the stored files in place.
                    if (_id > 0L) {
                        mediaContentAdapter.deleteMediaFiles(_id);
                    }
                }
            }
            
            // Folder kind 2 marks the video folder, named "Videos".
            updateMediaData(snsId, userId, friendId, _id, cnt, mediaFileList, "Videos",
                    2, isRefreshList, bNotification, thumbnailCache);
        } catch (SNGConnectException e) {
            throw new ServerConnectFail(e);
        } catch (HttpResponseException e) {
            if (e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            } else {
                throw new InvalidStatusCodeException(e.getStatusCode(),
                        e.getMessage());
            }
        } catch (Exception e) {
            // any others
            Logging.e("MediaBehavior", "----- refreshVideoList -----", e);
            throw new InvalidResponseException(e);
        }
    }
    
    public void refreshExtraAlbum(String snsId, String userId,
            String friendId, boolean bNotification, LRUHashMap<String, SoftReference<Bitmap>> thumbnailCache) throws ServerConnectFail, InvalidResponseException {
        
        try {
            IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
            // Each returned folder carries a kind: 0 for photos of the person and 1 for videos of
            // the person; other kinds keep the name from the handler.
            List<MediaFolder> mediaFolderList = networkHandler.getExtraAlbum(userId, friendId);
            
            ProfileBehavior profileBehavior = FacebookProfileBehavior.getInstance(getContext());
            // The friend's display name is needed only when the folders belong to someone other
            // than the user.
            FriendEntry friendEntry=profileBehavior.getProfileAvatar(snsId, userId, friendId);
            
            String folderName;
            String folderId;
            
            for (MediaFolder mediaFolder : mediaFolderList) {
                mediaFolder.setUserId(userId);
                mediaFolder.setOwnerId(friendId);
                
                if (mediaFolder.getFolderKind() == 0) {
                    if (userId.equals(friendId)) {
                        folderName = ctx.getString(R.string.media_photo_of_me);
                    } else {
                        folderName = ctx.getString(R.string.media_photo_of_people, friendEntry.getDisplayName());
                    }
                    mediaFolder.setFolderName(folderName);
                } else if (mediaFolder.getFolderKind() == 1) {
                    if (userId.equals(friendId)) {
                        folderName = ctx.getString(R.string.media_video_of_me);
                    } else {
                        folderName = ctx.getString(R.string.media_video_of_people, friendEntry.getDisplayName());
                    }
                    mediaFolder.setFolderName(folderName);
                }
                // The id is userId, an underscore and the name set just above, so the stored row
                // is looked up by a name-dependent id.
                folderId = userId + '_' + mediaFolder.getFolderName();
                mediaFolder.setFolderId(folderId);
                
                MediaFolder mf = mediaContentAdapter.getMediaFolder(snsId
                        , userId, friendId, folderId);
                
                // No stored folder with this id means it is inserted; otherwise the stored row id
                // is copied over so the update hits that row.
                if (mf == null) {
                    // insert
                    super.addMediaFolder(mediaFolder, bNotification);
                } else {
                    // update
                    mediaFolder.set_id(mf.get_id());
                    
                    // A null new cover URL counts as a change, so the old thumbnail is dropped
                    // even when no new cover exists.
                    if (mediaFolder.getCoverFileUrl() == null
                            || !mediaFolder.getCoverFileUrl().equals(
                                    mf.getCoverFileUrl())) {
                        String fileUri = getFilePrefix(snsId)
                                + mediaFolder.getFolderId();
                        if (thumbnailCache != null) {
                            thumbnailCache.remove(fileUri);

                        }
                        FileUtil.deleteMediaFile(fileUri, getContext());
                        Logging.d("MediaBehavior", "refreshExtraAlbum > coverFileUrl changed:"
                                + mediaFolder.getFolderId());
                    }
                    
                    // The update runs whether or not the cover changed, so name and count are
                    // always refreshed.
                    super.updateMediaFolder(mediaFolder, bNotification);
                }
            }   
            
        } catch (SNGConnectException e) {
            throw new ServerConnectFail(e);
        } catch (HttpResponseException e) {
            if (e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            } else {
                throw new InvalidStatusCodeException(e.getStatusCode(),
                        e.getMessage());
            }
        } catch (Exception e) {
            // any others
            Logging.e("MediaBehavior", "----- refreshExtraAlbum -----", e);
            throw new InvalidResponseException(e);
        }
    }

	public void refreshPhotoOfMeFolder(String snsId, String userId,
	            String friendId, boolean bNotification, LRUHashMap<String, SoftReference<Bitmap>> thumbnailCache) throws ServerConnectFail, InvalidResponseException {
	        
	        try {
                // Page 1 with page size 1 is enough here: only the total count and the first file
                // for the cover are needed.
                List<Object> retMediaList = getPhotoOfMeListFromServer(snsId,
                        userId, friendId, 1, 1);
                // Index 0 holds the total count as an Integer and index 1 the files of the
                // requested page.
                int cnt = (Integer) retMediaList.get(0);
	            List<MediaFile> mediaFileList = (List<MediaFile>) retMediaList
	                    .get(1);
	            
	            long _id = mediaContentAdapter.getPhotoOfMeFolderId(snsId,
	                    userId, friendId);
	          
	            ProfileBehavior profileBehavior = FacebookProfileBehavior.getInstance(getContext());
	            FriendEntry friendEntry=profileBehavior.getProfileAvatar(snsId, userId, friendId);
	            String folderName;
	            if (userId.equals(friendId)) {
	                folderName = ctx.getString(R.string.media_photo_of_me);
	            } else {
                    folderName = ctx.getString(R.string.media_photo_of_people, friendEntry.getDisplayName());
	            }
	            
	            
	            // Folder kind 0 with isRefreshList false stores only the folder record, not its
	            // files.
	            updateMediaData(snsId, userId, friendId, _id, cnt, mediaFileList,
	                    folderName, 0, false, bNotification, thumbnailCache);
	        } catch (SNGConnectException e) {
	            throw new ServerConnectFail(e);
	        } catch (HttpResponseException e) {
	            if (e.getStatusCode() == 401) {
	                throw new UnauthorizatedException();
	            } else {
	                throw new InvalidStatusCodeException(e.getStatusCode(),
	                        e.getMessage());
	            }
	        } catch (Exception e) {
	            // any others
	            Logging.e("MediaBehavior", "----- refreshPhotoOfMeList -----", e);
	            throw new InvalidResponseException(e);
	        }
	    }
	
	private void updateMediaData(String snsId, String userId, String friendId,
            long _id, int cnt, List<MediaFile> mediaList, String folderName,
            int folderKind, boolean isRefreshList, boolean bNotification, LRUHashMap<String, SoftReference<Bitmap>> thumbnailCache) throws Exception {
        
        // The folder id is userId, "_" and the name, e.g. "42_Videos" for the video folder of user
        // "42".
        MediaFolder mf = new MediaFolder(snsId, userId, friendId, userId+"_"+folderName);
        
        mf.setFolderName(folderName);
        mf.setFileCnt(cnt);
        mf.setFolderKind(folderKind);

        // The cover comes from the first file only when there is at least one; otherwise the cover
        // fields stay unset.
        if (cnt > 0 && mediaList != null && mediaList.size() > 0) {
            // get Thumbnail from first file
            MediaFile mediaFile = mediaList.get(0);
            mf.setCoverFileId(mediaFile.getFileId());
            mf.setCoverFileUrl(mediaFile.getThumbnailUrl());
            mf.setPublished(mediaFile.getPublished());
        }
            
        // An id of 0 means the caller found no stored folder, so a new one is inserted.
        if (_id == 0L) {
            // insert
            addMediaFolder(mf, bNotification);
        } else {
            mf.set_id(_id);
            // update
            MediaFolder imf = mediaContentAdapter.getMediaFolder(mf.getUri());
            if (mf.getCoverFileUrl() == null
                    || !mf.getCoverFileUrl().equals(imf.getCoverFileUrl())) {
                // The thumbnail key is the file prefix plus the folder id, the same key used in
                // refreshExtraAlbum.
                String fileUri = getFilePrefix(snsId) + mf.getFolderId();
                if (thumbnailCache != null) {
                    thumbnailCache.remove(fileUri);
                }
                FileUtil.deleteMediaFile(fileUri, getContext());
                Logging.d("MediaBehavior", "refreshMediaFolderList > coverFileUrl changed:"
                        + mf.getFolderId());
            }

            updateMediaFolder(mf, bNotification);
        }
        
        // Update
        if (isRefreshList && mediaList != null) {
            super.refreshMediaFileByFolderId(snsId, userId, friendId
                    , mf.getFolderId(), mediaList, 0);
        }
    }
	
	protected List<MediaFile> getVideoListFromServer(String snsId,
            String userId, String friendId, int pageNum)
            throws HttpResponseException, SNGConnectException, IOException,
            JSONException {
        IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
        
        List<MediaFile> mediaList = null;
        List<Object> retList = networkHandler.getThumbnailVideos(userId, friendId, pageNum);
        // Same convention as getPhotoListFromServer: the file list sits at index 1.
        mediaList = (List<MediaFile>) retList.get(1);
        
        return mediaList;
    }
	
	protected List<Object> getPhotoOfMeListFromServer(String snsId,
	        String userId, String friendId, int pageNum, int pageSize)
	        throws HttpResponseException, SNGConnectException, IOException,
	        JSONException {
	    IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
	    
	    // Returns the handler's raw list unchanged; callers read the total count at index 0 and
	    // the files at index 1.
	    return networkHandler.getPhotoOfMe(userId, friendId, pageNum, pageSize);
	}
	
    protected List<Object> getVideoOfMeListFromServer(String snsId,
            String userId, String friendId, int pageNum, int pageSize)
            throws HttpResponseException, SNGConnectException, IOException,
            JSONException {
        IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);

        return networkHandler.getVideoOfMe(userId, friendId, pageNum, pageSize);
    }
	
    /**
     * Each call starts a new thread and reports through the callback; with a null callback the
     * thread does nothing. Kind 0 loads tagged photos and any other kind loads tagged videos.
     */
    protected void getMediaOfMeList(final String snsId, final String userId,
            final String friendId, final int folderKind, final int pageNum,
            final IMediaFacade.MediaFileListCallback callback) {

        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    if (callback != null) {
                        callback.onMediaListStarted();
                        List<Object> retMediaList;
                        if (folderKind == 0) {
                            retMediaList = getPhotoOfMeListFromServer(snsId,
                                    userId, friendId, pageNum, 200);
                        } else {
                            retMediaList = getVideoOfMeListFromServer(snsId,
                                    userId, friendId, pageNum, 200);
                        }
                        // Total count across all pages, used to decide whether more pages follow.
                        int cntTotal = (Integer) retMediaList.get(0);
                        List<MediaFile> mediaFileList = (List<MediaFile>) retMediaList
                                .get(1);

                        boolean hasMorePage = false;
                        // Ceiling division gives the page count: 450 items make (450 + 199) / 200
                        // = 3 pages, so page 2 reports more pages and page 3 does not.
                        if (((cntTotal + 200 - 1) / 200) > pageNum) {
                            hasMorePage = true;
                        }

                        if (callback != null) {
                            callback.onMediaListFinished(mediaFileList,
                                    hasMorePage);
                        }
                    }
                    
                } catch (SNGConnectException e) {
                    // On this background thread errors go to the callback instead of being thrown,
                    // using the same mapping as the other methods.
                    callback.onMediaListFail(new ServerConnectFail(e));
                } catch (HttpResponseException e) {
                    if (e.getStatusCode() == 401) {
                        callback.onMediaListFail(new UnauthorizatedException());
                    } else {
                        callback.onMediaListFail(new InvalidStatusCodeException(e
                                .getStatusCode(), e.getMessage()));
                    }
                } catch (Exception e) {
                    // any others
                    callback.onMediaListFail(new InvalidResponseException(e));
                }
            }
        };

        thread.start();
    }

    protected MediaFile getMediaOfMeMediaFile(String snsId, String userId,
            String friendId, String mediaId, int folderKind)
            throws ServerConnectFail, InvalidResponseException {
        try {
            // Kind 2 loads a video; any other kind loads a photo with no album id.
            if (folderKind == 2) {
                return super.getVideoFromServer(snsId, userId, friendId, mediaId);
            } else {
                return super.getPhotoFromServer(snsId, userId, friendId, null, mediaId);
            }
        } catch (SNGConnectException e) {
            throw new ServerConnectFail(e);
        } catch (HttpResponseException e) {
            if (e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            } else {
                throw new InvalidStatusCodeException(e.getStatusCode(),
                        e.getMessage());
            }
        } catch (Exception e) {
            // any others
            Logging.e("MediaBehavior", "----- getPhotoOfMeMediaFile -----", e);
            throw new InvalidResponseException(e);
        }

    }
    
    @Override
    int getDefaultMediaSize() {
        // Fixed at 720 for this network; the superclass decides how the value is used.
        return 720;
    }
    
    @Override
    protected String getTagDeleteKey(MediaFileTag mediaFileTag) {
        // Tags are deleted by the id of the tagged user.
        return mediaFileTag.getTagUserId();
    }
}
