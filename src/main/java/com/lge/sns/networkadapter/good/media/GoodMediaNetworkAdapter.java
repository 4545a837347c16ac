/*
 * Supplies default bodies for the media operations of the network handler interface, so a concrete
 * adapter overrides only the folder, file, comment and tag calls its service supports. Each
 * default body here does no I/O and returns null, so callers get null for any operation a subclass
 * leaves alone, never an empty list or an exception. The nested comparator orders folders by
 * ascending kind, and subclasses pass it to a sort after parsing their album lists.
 */
package com.lge.sns.networkadapter.good.media;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaComment;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IMediaNetworkHandler;
import com.lge.sns.networkadapter.good.GoodNetworkAdapter;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

/**
 * Abstract although none of its methods is, so it cannot be created on its own; a subclass gets
 * the network base class plus null-returning media defaults it can override one by one.
 */
public abstract class GoodMediaNetworkAdapter extends GoodNetworkAdapter
        implements IMediaNetworkHandler {

    /*************************
     *  Folder Methods
     ************************* */

    @Override
    public List<MediaFolder> getAlbum(String sUserId, String sOwnerId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        // The default result is null, not an empty list, so any caller that iterates the album
        // list must check for null when the adapter has not overridden this method.
        return null;
    }

    @Override
    public MediaFolder getAlbumById(String sUserId, String sOwnerId, String sAlbumId) throws HttpResponseException, JSONException, IOException, SNGConnectException{
        return null;
    }

    /**
     * GoodMyspaceMediaNetworkAdapter does not override this, so through that adapter it always
     * returns null.
     */
    @Override
    public List<MediaFolder> getExtraAlbum(String sUserId, String sOwnerId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    /*************************
     * File Methods
     ************************* */

    @Override
    public MediaFile getPhoto(String sUserId, String sAlbumId, String sPictureId, String sOwnerId) throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    @Override
    public List<MediaFile> getAlbumPhoto(String sUserId, String sAlbumId, String sOwnerId, int pageNum)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    /**
     * Like the video and thumbnail variants below, this default is not overridden by
     * GoodMyspaceMediaNetworkAdapter, so its Object lists come back null through that adapter.
     */
    @Override
    public List<Object> getPhotoOfMe(String sUserId, String sOwnerId, int pageNum, int pageSize)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    @Override
    public List<Object> getVideoOfMe(String sUserId, String sOwnerId, int pageNum, int pageSize)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    @Override
    public List<Object> getThumbnailPhotos(String sUserId, String sOwnerId, String sAlbumId, int pageNum) throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }


    @Override
    public List<Object> getThumbnailVideos(String sUserId, String sOwnerId, int pageNum)  throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    @Override
    public MediaFile getVideo(String sUserId, String sVideoId)  throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    /**
     * The default ignores the bytes and the upload callback, so the callback is never invoked and
     * null stands in the place of the new picture id.
     */
    @Override
    public String postPhoto(String sUserId, String ownerId, String folderId, String sCaption, byte[] data, String fileName, IMediaFacade.MediaUploadCallback cb)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    /**
     * Returns a Feed rather than an id string; the shown subclass does not override it, so it
     * yields null there.
     */
    @Override
    public Feed postPhotoTW(String sUserId, String sOwnerId, String folderId, String sTweet, byte[] data, String fileName, IMediaFacade.MediaUploadCallback cb)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }


    @Override
    public String postVideo(String sUserId, String sCaption, String sDescription, String bPublic, byte[] inData, String fileName, IMediaFacade.MediaUploadCallback cb)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    @Override
    public String deletePhoto(String userId, String sAlbumId, String sPictureId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    @Override
    public String postPhotoCaption(String sUserId, String sPictureId, String sCaption)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    /*************************
     * Comment Methods
     ************************* */

    @Override
    public List<MediaComment> getPhotoComment(String sUserId, String sAlbumId, String sPictureId,
            int pageNum, int pageSize, String sOwnerId) throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    /**
     * Unlike photo comments, video comments have no override in the shown subclass, so they stay
     * null there.
     */
    @Override
    public List<MediaComment> getVideoComment(String sUserId, String sVideoId, int pageNum, int pageSize) throws HttpResponseException, JSONException, IOException, SNGConnectException{
        return null;
    }


    @Override
    public String postPhotoComment(String sUserId, String sOwnerId, String sAlbumId,
            String sPictureId, String sComment) throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    @Override
    public String deletePhotoComment(String userId, String ownerId, String sAlbumId,
            String sPictureId, String sCommentId) throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    /*************************
     * Tag Methods
     ************************* */

    @Override
    public String postPhotoTag(String sUserId, String sPictureId, String sTagUserId, String sTagText,
            int nPosx1, int nPosy1, int nPosx2, int nPosy2)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    /**
     * Tag removal defaults to null like tag creation; the shown subclass overrides both.
     */
    @Override
    public String deletePhotoTag(String sUserId, String sPictureId, String sTagUserId, String sTagText)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    /**
     * Gives an ascending order by folder kind: a kind-3 folder sorts before a kind-4 folder, since
     * compare(kind 4, kind 3) returns 1. Collections.sort is stable, so when this comparator is
     * used with it, folders of equal kind keep the order they were parsed in.
     */
    protected static class MediaFolderKindComparator implements Comparator<MediaFolder> {

        @Override
        public int compare(MediaFolder lhs, MediaFolder rhs) {
            // Returns -1 when rhs has the larger kind, 1 when lhs has the larger kind, and 0 when
            // both kinds are equal.
            return (rhs.getFolderKind() > lhs.getFolderKind()) ? -1
                    : (rhs.getFolderKind() < lhs.getFolderKind()) ? 1 : 0;
        }
    }

}
