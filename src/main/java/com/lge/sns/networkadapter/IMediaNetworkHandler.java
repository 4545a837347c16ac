/*
 * Declares the photo and video operations. These cover reading albums, photos, thumbnails, tagged
 * media and comments, uploading photos, videos and captions, tagging and commenting, and deleting
 * photos, tags and comments. Uploads take the whole file as a byte array together with a file
 * name, a type string and an IMediaFacade.MediaUploadCallback. Every method declares the same
 * connection, HTTP, JSON and I/O exceptions.
 */
package com.lge.sns.networkadapter;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaComment;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.network.exception.SNGConnectException;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public interface IMediaNetworkHandler {
    public abstract List<MediaFolder> getAlbum(String userId, String userType) throws SNGConnectException,
            HttpResponseException, JSONException, IOException;

    /**
     * Takes a single int limit rather than the page number and size used by most list calls here.
     */
    public abstract List<MediaFile> getAlbumPhoto(String userId, String userType, String albumId, int limit)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    public abstract MediaFile getPhoto(String userId, String userType, String photoId, String albumId)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    public abstract List<MediaComment> getPhotoComment(String userId, String connectServerName, String photoId,
            int pageNum, int pageSize, String ownerId) throws SNGConnectException, HttpResponseException, JSONException,
            IOException;

    public abstract List<MediaFolder> getExtraAlbum(String userId, String connectServerName)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    /**
     * Returns List<Object>, so the signature does not fix the element type and callers must check
     * or cast each entry. getThumbnailVideos, getPhotoOfMe and getVideoOfMe share this return
     * type.
     */
    public abstract List<Object> getThumbnailPhotos(String userId, String connectServerName, String type, int pageNum)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    public abstract List<Object> getThumbnailVideos(String userId, String connectServerName, int pageNum)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    public abstract List<Object> getPhotoOfMe(String userId, String connectServerName, int pageNum, int pageSize)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    /**
     * The file is passed as one byte array along with the callback. postPhotoTW and postVideo take
     * the same argument list.
     */
    public abstract String postPhoto(String userId, String fileName, String albumId, String caption, byte[] raw,
            String photoType, IMediaFacade.MediaUploadCallback callback) throws SNGConnectException,
            HttpResponseException, JSONException, IOException;

    /**
     * Takes the same arguments as postPhoto but returns a Feed object instead of a String.
     */
    public abstract Feed postPhotoTW(String userId, String fileName, String albumId, String caption, byte[] raw,
            String photoType, IMediaFacade.MediaUploadCallback callback) throws SNGConnectException,
            HttpResponseException, JSONException, IOException;

    /**
     * The tag position is given as int x and y values, and the tag and owner ids are ints here
     * while photoId stays a String.
     */
    public abstract String postPhotoTag(String userId, String connectServerName, String photoId, String message,
            int tagId, int photoX, int photoY, int ownerId) throws SNGConnectException, HttpResponseException,
            JSONException, IOException;

    public abstract String postPhotoComment(String userId, String connectServerName, String photoId, String message,
            String apiServerName) throws SNGConnectException, HttpResponseException, JSONException, IOException;

    /**
     * Takes a second user id, fbUserId, besides userId, along with the tag and photo ids.
     */
    public abstract String deletePhotoTag(String userId, String fbUserId, String otagId, String photoId)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    public abstract String deletePhoto(String userId, String photoId, String connectServerName)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    /**
     * Needs both the connect server name and a connect app value in addition to the photo and
     * comment ids.
     */
    public abstract String deletePhotoComment(String userId, String photoId, String commentId, String connectServerName,
            String connectApp) throws SNGConnectException, HttpResponseException, JSONException, IOException;

    public abstract MediaFolder getAlbumById(String userId, String connectServerName, String userType)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    public abstract String postPhotoCaption(String userId, String photoCaption, String connectServerName)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    /**
     * Takes an app name where the similar getPhotoOfMe takes a connect server name.
     */
    public abstract List<Object> getVideoOfMe(String userId, String appName, int pageNum, int pageSize)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    public abstract String postVideo(String userId, String fileName, String albumId, String caption, byte[] raw,
            String videoType, IMediaFacade.MediaUploadCallback callback) throws SNGConnectException,
            HttpResponseException, JSONException, IOException;

    /**
     * Fetches one video by its id alone, with no server name or album id.
     */
    public abstract MediaFile getVideo(String userId, String videoId) throws SNGConnectException, HttpResponseException,
            JSONException, IOException;

    public abstract List<MediaComment> getVideoComment(String userId, String connectServerName, int pageNum,
            int pageSize) throws SNGConnectException, HttpResponseException, JSONException, IOException;
}
