/*
 * Adapts the Orkut media API to the shared media adapter contract. Each operation gets the Orkut
 * media handler from the GoodFactory singleton, makes the request, and turns the JSON reply into
 * MediaFolder, MediaFile or MediaComment objects or a plain id string. A photo upload makes two
 * requests: it first asks for an upload server id, then passes that id into the upload call.
 * Parsed folders and comments are tagged with the network id "ok". Text fields go through the base
 * getJsonString, while counts use strict org.json getters that throw JSONException when a key is
 * absent or not numeric.
 */
package com.lge.sns.networkadapter.good.media;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaComment;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.media.GoodOrkutMediaHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodOrkutMediaNetworkAdapter extends GoodMediaNetworkAdapter {

    @Override
    public String deletePhoto(String sUserId, String sAlbumId, String sMediaId) 
    	throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodOrkutMediaHandler media = GoodFactory.getInstance().getMediaOK();
        // The handler reply is reduced by the base class parseResult; the delete call takes no
        // owner id.
        String ret = parseResult(media.deletePhoto(sUserId, sAlbumId, sMediaId));
        return ret;
    }

    @Override
    public List<MediaFolder> getAlbum(String sUserId, String sOwnerId) 
    	throws HttpResponseException, JSONException, IOException, SNGConnectException {
        // Requests page 1 with a page size of 50, so callers receive only that first page of
        // albums.
        List<MediaFolder> ret =	parseAlbum(GoodFactory.getInstance().getMediaOK().getAlbum(sUserId, sOwnerId, 1, 50));
        return ret;
    }

    @Override
    public MediaFolder getAlbumById(String sUserId, String sOwnerId, String sAlbumId) 
    	throws HttpResponseException, JSONException, IOException, SNGConnectException {
        return null;
    }

    @Override
    public MediaFile getPhoto(String sUserId, String sAlbumId, String sPictureId, String sOwnerId) 
    	throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodOrkutMediaHandler media = GoodFactory.getInstance().getMediaOK();
        // The handler takes the owner id before the album id, the reverse of this method's
        // parameter order. Swapping them here would query the wrong album.
        MediaFile ret = parsePhoto(media.getPhoto(sUserId, sOwnerId, sAlbumId, sPictureId));
        return ret;
    }

    @Override
    public List<MediaComment> getPhotoComment(String sUserId, String sAlbumId, String sPictureId, int pageNum, int pageSize, String sOwnerId) 
    	throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodOrkutMediaHandler media = GoodFactory.getInstance().getMediaOK();
        List<MediaComment> ret = parsePhotoComment(media.getPhotoComment(sUserId, sOwnerId, sAlbumId, sPictureId, pageNum, 25));
        return ret;
    }

    @Override
    public String postPhoto(String sUserId, String sOwnerId, String sAlbumId, String sCaption, byte[] data, String fileName, IMediaFacade.MediaUploadCallback cb) 
    	throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodOrkutMediaHandler media = GoodFactory.getInstance().getMediaOK();
        // getUploadServer is evaluated as an argument before media.postPhoto runs. If it throws,
        // the upload request is never made. The reply is reduced to the new picture id.
        String ret = parsePostPhoto(media.postPhoto(sUserId, sAlbumId, sCaption, getUploadServer(sUserId), data, fileName, cb));
        return ret;
    }

    /**
     * Fetches the server id that postPhoto passes to the upload request, read from the sServerId
     * key of the handler's reply.
     */
    public String getUploadServer(String sUserId)
    	throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodOrkutMediaHandler media = GoodFactory.getInstance().getMediaOK();
        String ret = getJsonString(media.getUploadServer(sUserId), "sServerId");
        return ret;
    }

    @Override
    public String postPhotoComment(String sUserId, String sOwnerId, String sAlbumId, String sPictureId, String sComment) 
    	throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodOrkutMediaHandler media = GoodFactory.getInstance().getMediaOK();
        String ret = parsePostPhotoComment(media.postPhotoComment(sUserId, sOwnerId, sAlbumId, sPictureId, sComment));
        return ret;
    }

    @Override
    public String deletePhotoComment(String userId, String ownerId, String sAlbumId, String sPictureId, String sCommentId)
    	throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodOrkutMediaHandler media = GoodFactory.getInstance().getMediaOK();
        String ret = parseResult(media.deletePhotoComment(userId, sAlbumId, sPictureId, sCommentId));
        return ret;
    }

    /**
     * Builds one MediaFolder per array element, in array order; an empty array yields an empty
     * list. nPhotoCnt is read with getInt, so a missing or non-numeric count throws JSONException
     * and no list is returned at all.
     */
    public List<MediaFolder> parseAlbum(JSONArray json) throws JSONException {
    	List<MediaFolder> mediaFolderList = new ArrayList<MediaFolder>();

    	int length = json.length();
    	for ( int i = 0; i < length; i++ ) {
            MediaFolder mediaFolder = new MediaFolder();
            mediaFolder.setSnsId("ok");
            mediaFolder.setFolderId(getJsonString(json.getJSONObject(i), "sAlbumId"));
            mediaFolder.setCoverFileUrl(getJsonString(json.getJSONObject(i),"sPicCoverUrl"));
            mediaFolder.setFolderName(getJsonString(json.getJSONObject(i), "sTitle"));
            mediaFolder.setFileCnt(json.getJSONObject(i).getInt("nPhotoCnt"));
            mediaFolder.setOwnerId(getJsonString(json.getJSONObject(i), "sOfOwnerId"));
            mediaFolderList.add(mediaFolder);
        }
        return mediaFolderList;
    }

    /**
     * nCommentCnt and sOfAlbumId use strict getters, so either key being absent throws
     * JSONException; the remaining fields go through getJsonString.
     */
    private MediaFile parsePhoto(JSONObject json) throws JSONException {
    	MediaFile mediaFile = new MediaFile();
    	mediaFile.setFileId(getJsonString(json, "sPictureId"));
    	mediaFile.setPicUrl(getJsonString(json, "sPicBigUrl"));
    	mediaFile.setTitle(getJsonString(json, "sCaption"));
    	mediaFile.setCommentCnt(json.getInt("nCommentCnt"));
    	mediaFile.setFolderId(json.getString("sOfAlbumId"));
    	return mediaFile;
    }

    /**
     * Converts each comment object into a MediaComment in array order. The user name joins first
     * and last name with one space, so "Ana" and "Lima" give "Ana Lima", and the display name
     * copies it. nTime counts seconds and is multiplied by 1000 for the millisecond Date
     * constructor, so 60 becomes 60000 ms, one minute after the epoch.
     */
    private List<MediaComment> parsePhotoComment(JSONArray json) throws JSONException {
    	List<MediaComment> mediaCommentList = new ArrayList<MediaComment>();
    	int length = json.length();
    	for ( int i = 0; i < length; i++ ) {
            MediaComment mediaComment = new MediaComment();
            mediaComment.setSnsId("ok");
            mediaComment.setCommentId(getJsonString(json.getJSONObject(i), "sCommentId"));
            mediaComment.setOwnerId(getJsonString(json.getJSONObject(i), "sAuthorId"));
            mediaComment.setUserName(getJsonString(json.getJSONObject(i), "sFirstName") + " " + getJsonString(json.getJSONObject(i), "sLastName"));
            mediaComment.setDisplayName(mediaComment.getUserName());
            mediaComment.setAvatarUrl(getJsonString(json.getJSONObject(i), "sImg"));
            mediaComment.setComment(getJsonString(json.getJSONObject(i), "sComment"));
			mediaComment.setPublished(new Date(getJsonLong(json.getJSONObject(i), "nTime")*1000));
            mediaCommentList.add(mediaComment);
        }
        return mediaCommentList;
    }

    /**
     * Extracts the new picture id; getString throws JSONException if sPictureId is absent from the
     * upload reply.
     */
    public String parsePostPhoto (JSONObject json) throws JSONException{
    	String ret = json.getString("sPictureId");
    	return ret;
    }

    /**
     * Extracts the new comment id from sCommentId, throwing JSONException if the key is missing.
     */
    public String parsePostPhotoComment (JSONObject json) throws JSONException{
    	String ret = json.getString("sCommentId");
    	return ret;
    }
}
