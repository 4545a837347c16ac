package com.lge.sns.networkadapter.good.media;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaComment;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFileTag;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.media.GoodFacebookMediaHandler;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON results from GoodFacebookMediaHandler into the agent's media objects. Every folder
 * from this class is tagged with SNS id "fb". Each method gets the handler from GoodFactory on
 * every call and keeps no state of its own.
 */
public class GoodFacebookMediaNetworkAdapter extends GoodMediaNetworkAdapter {

    /**
     * Substrings that mark an album as uploaded from the phone. Any album title containing one of
     * them gets folder kind 4 in parseAlbum.
     */
    private static final String[] ALBUM_MOBILE = new String[] {"LG-Mobile", "LG Phone"};

    /**
     * get media album
     * @param sUserId [in] login user id
     * @param sOwnerId [in] owner id
     * @return media album list
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see getAlbum in GoodMediaNetworkAdapter
     */
    @Override
    public List<MediaFolder> getAlbum(String sUserId, String sOwnerId) throws HttpResponseException,
            JSONException, IOException, SNGConnectException {

        // Always asks for page 1 with 50 albums, so albums past the first 50 are not returned.
        List<MediaFolder> ret = parseAlbum(GoodFactory.getInstance().getMediaFB().getAlbum(sUserId, sOwnerId, 1, 50));
        return ret;
    }

    /**
     * get media album by id
     * 
     * @param sUserId [in] login user id
     * @param sOwnerId [in] owner id
     * @param sAlbumId [in] album id
     * @return media album info
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see getAlbumById in GoodMediaNetworkAdapter
     */
    @Override
    public MediaFolder getAlbumById(String sUserId, String sOwnerId, String sAlbumId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();
        MediaFolder ret = parseAlbum(media.getAlbumById(sUserId, sOwnerId, sAlbumId));

        return ret;
    }


    /**
     * get extra album
     * @param sUserId [in] login user id
     * @param sOwnerId [in] owner id
     * @return extra album list
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see getExtraAlbum in GoodMediaNetworkAdapter
     */
    @Override
    public List<MediaFolder> getExtraAlbum(String sUserId, String sOwnerId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        List<MediaFolder> ret = parseExtraAlbum(media.getExtraAlbum(sUserId, sOwnerId));
        return ret;
    }

    /**
     * get photo
     * @param sUserId [in] login user id
     * @param sAlbumId [in] album id
     * @param sPictureId [in] picture id
     * @param sOwnerId [in] owner id
     * @return photo info
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see getPhoto in GoodMediaNetworkAdapter
     */
    @Override
    public MediaFile getPhoto(String sUserId, String sAlbumId, String sPictureId, String sOwnerId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {

        // Requests page 1 with a size of 200. Only the picture id, not the album id, selects the
        // photo on the handler side.
        MediaFile ret =
                parsePhoto(sOwnerId, GoodFactory.getInstance().getMediaFB().getPhoto(sUserId, sPictureId, 1, 200));

        return ret;
    }

    /**
     * get photo comments
     * 
     * @param sUserId [in] login user id
     * @param sAlbumId [in] album id
     * @param sPictureId [in] picture id
     * @param sOwnerId [in] owner id
     * @param pageNum [in] page number
     * @param pageSize [in] page size
     * @return list of photo comment
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     */

    @Override
    public List<MediaComment> getPhotoComment(String sUserId, String sAlbumId, String sPictureId,
            int pageNum, int pageSize, String sOwnerId) throws HttpResponseException,
            JSONException, IOException, SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        List<MediaComment> ret =
                parsePhotoComment(media.getPhotoComment(sUserId, sPictureId, pageNum, pageSize));
        return ret;
    }

    /**
     * get thumbnail photos
     * @param sUserId [in] login user id
     * @param sOwnerId [in] user id
     * @param sAlbumId [in] album id
     * @param pageNum [in] page number
     * @return thumbnail photo list
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see getThumbnailPhotos in GoodMediaNetworkAdapter
     */
    @Override
    public List<Object> getThumbnailPhotos(String sUserId, String sOwnerId, String sAlbumId,
            int pageNum) throws HttpResponseException, JSONException, IOException,
            SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();
        // A pageNum of 0 marks the first load: it becomes page 1 with only 10 items. Every other
        // pageNum is sent unchanged with 200 items per page.
        int pageCnt = 200;
        if (pageNum == 0) {
            pageNum = 1;
            // first page fetches only 10
            pageCnt = 10;
        }

        List<Object> ret =
                parseThumbnailPhotos(sOwnerId,
                        media.getThumbnailPhotos(sUserId, sAlbumId, pageNum, pageCnt));
        return ret;
    }

    /**
     * get list of photos of me
     * 
     * @param sUserId [in] login user id
     * @param sOwnerId [in] owner id
     * @param pageNum [in] page number
     * @param pagesize [in] page size
     * @return photo of me list
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     */
    @Override
    public List<Object> getPhotoOfMe(String sUserId, String sOwnerId, int pageNum, int pagesize)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        // A page size of 0 means the default of 200.
        List<Object> ret = parsePhotosOfMe(media.getPhotoOfMe(sUserId, sOwnerId, pageNum,
                pagesize == 0 ? 200 : pagesize));
        return ret;
    }

    /**
     * get video of me
     * 
     * @param sUserId [in] login user id
     * @param sOwnerId [in] owner id
     * @param pageNum [in] page number
     * @param pagesize [in] page size
     * @return video of me list
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     */

    @Override
    public List<Object> getVideoOfMe(String sUserId, String sOwnerId, int pageNum, int pagesize)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        // Passing true marks every returned video as tagged with the user.
        List<Object> ret = parseThumbnailVideos(
                media.getVideoOfMe(sUserId, sOwnerId, pageNum, pagesize == 0 ? 200 : pagesize),
                true);
        return ret;
    }

    /**
     * post photo
     * 
     * @param sUserId [in] login user id
     * @param sOwnerId [in] owner id
     * @param folderId [in] album id
     * @param sCaption [in] photo caption
     * @param data [in] send image data using byte array
     * @param fileName [in] name of photo file
     * @return photo id
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see postPhoto in GoodMediaNetworkAdapter
     */
    @Override
    public String postPhoto(String sUserId, String sOwnerId, String folderId, String sCaption,
            byte[] data, String fileName, IMediaFacade.MediaUploadCallback cb)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        // The upload server id is fetched with a separate request before the upload, so each post
        // makes two calls. folderId does not reach the handler; the upload goes wherever the
        // handler and server place it.
        String ret = parsePostPhoto(media.postPhoto(sUserId, sOwnerId, sCaption,
                getUploadServer(sUserId), data, fileName, cb));

        return ret;
    }

    /**
     * post photo caption
     * 
     * @param sUserId [in] login user id
     * @param sPictureId [in] picture id
     * @param sCaption [in] photo caption
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see postPhotoCaption in GoodMediaNetworkAdapter
     */
    @Override
    public String postPhotoCaption(String sUserId, String sPictureId, String sCaption)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();
        String ret = parseResult(media.postPhotoCaption(sUserId, sPictureId, sCaption));

        return ret;
    }


    /** 
     * post photo comment
     * 
     * @param sUserId [in] login user id
     * @param sOwnerId [in] owner id
     * @param sAlbumId [in] album id
     * @param sPictureId [in] picture id
     * @param sComment [in] photo comment
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see postPhotoComment in GoodMediaNetworkAdapter
     */

    @Override
    public String postPhotoComment(String sUserId, String sOwnerId, String sAlbumId,
            String sPictureId, String sComment) throws HttpResponseException, JSONException,
            IOException, SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        String ret = parsePostPhotoComment(media.postPhotoComment(sUserId, sPictureId, sComment));
        return ret;

    }

    /**
     * post photo tag
     * @param sUserId [in] login user id
     * @param sPictureId [in] picture id
     * @param sTagUserId [in] tag user id
     * @param sTagText [in] string entered by the user
     * @param nPosx1 [in] x coordinate of upper left end of square photo tag area
     * @param nPosy1 [in] y coordinate of  upper left end of square photo tag area
     * @param nPosx2 [in] x coordinate of lower right end of square photo tag area
     * @param nPosy2 [in] y coordinate of lower right end of square photo tag area
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see postPhotoTag in GoodMediaNetworkAdapter
     */
    @Override
    public String postPhotoTag(String sUserId, String sPictureId, String sTagUserId,
            String sTagText, int nPosx1, int nPosy1, int nPosx2, int nPosy2)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        String ret = null;

        // Tag mode is chosen by which inputs are non-empty. Empty text tags by user id, even if
        // the user id is also empty or null. Text with no user id tags by text. When both are
        // given, the user id wins and the text is not sent. Only the upper-left corner (nPosx1,
        // nPosy1) reaches the handler in every branch.
        if (sTagText == null || "".equals(sTagText)) {
            ret = parseResult(media.postPhotoTagByUserId(sUserId, sPictureId, sTagUserId, nPosx1,
                    nPosy1));
        } else if (sTagUserId == null || "".equals(sTagUserId)) {
            ret = parseResult(media.postPhotoTagByText(sUserId, sPictureId, sTagText, nPosx1,
                    nPosy1)); 
        } else {
            if (sTagUserId != null && !"".equals(sTagUserId) && sTagText != null && !"".equals(sTagText)) {
                ret = parseResult(media.postPhotoTagByUserId(sUserId, sPictureId, sTagUserId, 
                        nPosx1, nPosy1));
            }
        }
        return ret;
    }

    /**
     * delete media file from server
     * @param sUserId [in] login user id
     * @param sAlbumId [in] album id
     * @param sMediaId [in] Media id
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see deletePhoto in GoodMediaNetworkAdapter
     */
    @Override
    public String deletePhoto(String sUserId, String sAlbumId, String sMediaId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        String ret = parseResult(media.deletePhoto(sUserId, sMediaId));

        return ret;
    }

    /**
     * delete photo comment from server
     * 
     * @param userId [in] login user id
     * @param ownerId [in] owner id
     * @param sAlbumId [in] album id of the photo comment to be deleted
     * @param sPictureId [in] picture id
     * @param sCommentId [in] delete the photo comment ID
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see deletePhotoComment in GoodMediaNetworkAdapter
     */
    @Override
    public String deletePhotoComment(String userId, String ownerId, String sAlbumId,
            String sPictureId, String sCommentId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        // The handler takes the comment id before the picture id, which is the reverse of this
        // method's parameter order.
        String ret = parseResult(media.deletePhotoComment(userId, sCommentId, sPictureId));
        return ret;
    }

    /**
     * delete photo tag from server
     * 
     * @param sUserId [in] login user id
     * @param sPictureId [in] picture id
     * @param sTagUserId [in] tagged user id
     * @param sTagText [in] tag text, used when no tagged user id is given
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see deletePhotoTag in GoodMediaNetworkAdapter
     */
    @Override
    public String deletePhotoTag(String sUserId, String sPictureId, String sTagUserId,
            String sTagText) throws HttpResponseException, JSONException, IOException,
                    SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        String ret = null;

        // The user id takes precedence over the text. When both are empty, no request is made and
        // null is returned.
        if (!Util.isEmpty(sTagUserId)) {
            ret = parseResult(media.deletePhotoTagByUserId(sUserId, sPictureId, sTagUserId));
        } else if (!Util.isEmpty(sTagText)) {
            ret = parseResult(media.deletePhotoTagByText(sUserId, sPictureId, sTagText));
        }
        return ret;
    }

    /**
     * get information for an individual video
     * 
     * @param sUserId [in] login user id
     * @param sVideoId [in] video id
     * @return requested information for an individual video
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see getVideo in GoodMediaNetworkAdapter
     */
    @Override
    public MediaFile getVideo(String sUserId, String sVideoId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        MediaFile ret = parseVideo(media.getVideo(sUserId, sVideoId));

        return ret;
    }

    /**
     * get comments of an individual video
     * 
     * @param sUserId [in] login user id
     * @param sVideoId [in] video id
     * @param pageNum [in] page number
     * @param pageSize [in] page size
     * @return requested information for an individual video comment
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see getVideoComment in GoodMediaNetworkAdapter
     */
    @Override
    public List<MediaComment> getVideoComment(String sUserId, String sVideoId, int pageNum,
            int pageSize) throws HttpResponseException, JSONException, IOException,
                    SNGConnectException {

        List<MediaComment> ret = parseVideoComment(
                GoodFactory.getInstance().getMediaFB().getVideoCommentN(sUserId, sVideoId, pageNum, pageSize));
        return ret;
    }

    /**
     * get information for individual videos
     * 
     * @param sUserId [in] login user id
     * @param sOwnerId [in] owner id
     * @param pageNum [in] page number
     * @return requested Information for individual videos
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see getThumbnailVideos in GoodMediaNetworkAdapter
     */
    @Override
    public List<Object> getThumbnailVideos(String sUserId, String sOwnerId, int pageNum)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {

        // Always requests 200 videos per page. Passing false makes the tagged flag come from each
        // item's "bOfMe".
        List<Object> ret =
                parseThumbnailVideos(GoodFactory.getInstance().getMediaFB()
                        .getThumbnailVideos(sUserId, sOwnerId, pageNum, 200), false);
        return ret;
    }

    /**
     * post video
     * 
     * @param sUserId [in] login user id
     * @param sTitle [in] video caption
     * @param sDescription [in] video description
     * @param bPublic [in] setting permissions, public or private
     * @param inData [in] send video data using byte array
     * @param fileName [in] name of video file
     * @return video id
     * @throws JSONException
     * @throws IOException
     * @throws HttpResponseException
     * @throws SNGConnectException
     * @see postVideo in GoodMediaNetworkAdapter
     */
    @Override
    public String postVideo(String sUserId, String sTitle, String sDescription, String bPublic,
            byte[] inData, String fileName, IMediaFacade.MediaUploadCallback cb)
                    throws HttpResponseException, JSONException, IOException,
                    SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        String ret = parsePostVideo(
                media.postVideo(sUserId, sTitle, getUploadServer(sUserId), inData, fileName, cb));
        return ret;
    }


    /**
     * Returns the upload server id read from the "sServerId" field of the handler's response.
     */
    public String getUploadServer(String sUserId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {

        GoodFacebookMediaHandler media = GoodFactory.getInstance().getMediaFB();

        // One request per call. The result is not cached, so each upload asks the server again.
        String ret = getJsonString(media.getUploadServer(sUserId), "sServerId");
        return ret;
    }

    /**
     * parse JSON data to a list of album
     * 
     * @param json[in] media album JSON data
     * @return list of media album
     * @throws JSONException
     */
    public List<MediaFolder> parseAlbum(JSONArray json) throws JSONException {
        List<MediaFolder> mediaFolderList = new ArrayList<MediaFolder>();

        int length = json.length();

        for (int i = 0; i < length; i++) {
            MediaFolder mediaFolder = parseAlbum(json.getJSONObject(i));
            mediaFolderList.add(mediaFolder);
        }

        // The list is re-sorted with MediaFolderKindComparator, so the returned order is not the
        // server order.
        Collections.sort(mediaFolderList, new MediaFolderKindComparator());
        return mediaFolderList;
    }


    /**
     * parse JSON data
     * 
     * @param jsonObj[in] media album JSON data
     * @return one media album
     * @throws JSONException
     */
    private MediaFolder parseAlbum(JSONObject jsonObj) throws JSONException {

        MediaFolder mediaFolder = new MediaFolder();

        mediaFolder.setSnsId("fb");

        mediaFolder.setFolderId(getJsonString(jsonObj, "sAlbumId"));
        mediaFolder.setCoverFileId(getJsonString(jsonObj, "sPicCoverId"));
        mediaFolder.setCoverFileUrl(getJsonString(jsonObj, "sPicCoverUrl"));
        mediaFolder.setFolderName(getJsonString(jsonObj, "sTitle"));
        // getInt is strict, so one album without "nPhotoCnt" throws JSONException. That aborts the
        // whole list in the caller's loop.
        mediaFolder.setFileCnt(jsonObj.getInt("nPhotoCnt"));
        // "nTime" is optional here. Without it, the published date stays unset instead of failing.
        if (jsonObj.has("nTime")) {
            // second to millisecond
            mediaFolder.setPublished(new Date(getJsonLong(jsonObj, "nTime") * 1000));
        }
        mediaFolder.setOwnerId(getJsonString(jsonObj, "sOfOwnerId"));

        // A title of exactly "{}" is renamed before the kind check below. That lets it fall into
        // the profile branch and get kind 3.
        if (mediaFolder.getFolderName().equals("{}")) {
          mediaFolder.setFolderName("Profile Pictures");
        }
      
        // 3: profile album, 4: album uploaded from the phone
        if (mediaFolder.getFolderName().equals("Profile Pictures")) {
            mediaFolder.setFolderKind(3);
        } else {
            // The match is a substring test against each name in ALBUM_MOBILE, and the first hit
            // sets kind 4. Titles matching neither rule keep the default kind.
            for (int i = 0; i < ALBUM_MOBILE.length; i++) {
                if (mediaFolder.getFolderName().indexOf(ALBUM_MOBILE[i]) >= 0) {
                    mediaFolder.setFolderKind(4);
                    break;
                }
            }
        }
        return mediaFolder;
    }


    /**
     * parse JSON data to a extra list of album
     * 
     * @param json[in] media album JSON data
     * @return list of media album
     * @throws JSONException
     */
    public List<MediaFolder> parseExtraAlbum(JSONArray json) throws JSONException {
        // Builds the fixed extra folders. No folder id or owner id is set on them. Kinds 0, 1 and
        // 2 depend on an exact, case-sensitive title match. Any other title keeps MediaFolder's
        // default kind.
        List<MediaFolder> mediaFolderList = new ArrayList<MediaFolder>();

        MediaFolder mediaFolder;
        int fileCnt;

        int length = json.length();

        for (int i = 0; i < length; i++) {
            mediaFolder = new MediaFolder();
            mediaFolder.setSnsId("fb");
            mediaFolder.setCoverFileId(getJsonString(json.getJSONObject(i), "sPicCoverId"));
            mediaFolder.setCoverFileUrl(getJsonString(json.getJSONObject(i), "sPicCoverUrl"));
            mediaFolder.setFolderName(getJsonString(json.getJSONObject(i), "sTitle"));
            fileCnt = getJsonInt(json.getJSONObject(i), "nPhotoCnt");
            // Only a positive count is stored. A count of 0 or below leaves the folder's default
            // count untouched.
            if (fileCnt > 0) {
                mediaFolder.setFileCnt(fileCnt);
            }

            // second to millisecond
            mediaFolder.setPublished(new Date(getJsonLong(json.getJSONObject(i), "nTime") * 1000));

            if (mediaFolder.getFolderName().equals("Photos of me")) {
                mediaFolder.setFolderKind(0);
            } else if (mediaFolder.getFolderName().equals("Videos of me")) {
                mediaFolder.setFolderKind(1);
            } else if (mediaFolder.getFolderName().equals("Videos")) {
                mediaFolder.setFolderKind(2);
            }

            mediaFolderList.add(mediaFolder);
        }

        // Same re-sort as parseAlbum, so callers never see these folders in server order.
        Collections.sort(mediaFolderList, new MediaFolderKindComparator());

        return mediaFolderList;
    }

    /**
     * parse JSON data
     * 
     * @param json[in] media JSON data
     * @return one media
     * @throws JSONException
     */
    public MediaFile parsePhoto(String ownerId, JSONObject json) throws JSONException {
        MediaFile mediaFile = new MediaFile();

        mediaFile.setOwnerId(ownerId);

        // These keys are read with the strict getters. Any missing one fails the parse instead of
        // leaving the field unset.
        mediaFile.setFileId(json.getString("sPictureId"));
        mediaFile.setPicUrl(json.getString("sPicBigUrl"));
        String sCaption = json.getString("sCaption");
        // A caption equal to the string "null", in any case, is treated as absent, and the title
        // stays unset. getString fails with JSONException if the key itself is missing.
        if (!sCaption.equalsIgnoreCase("null")) {
            mediaFile.setTitle(sCaption);
        }
        mediaFile.setPublished(new Date(json.getLong("nTime") * 1000));
        mediaFile.setCommentCnt(json.getInt("nCommentCnt"));
        mediaFile.setFolderId(json.getString("sOfAlbumId"));

        // "Tags" must be present, though it may be an empty array. A missing key throws
        // JSONException.
        List<MediaFileTag> mediaFileTag = parsePhotoTag(json.getJSONArray("Tags"));
        mediaFile.setMediaFileTag(mediaFileTag);

        return mediaFile;
    }

    public List<MediaFileTag> parsePhotoTag(JSONArray json) throws JSONException {
        List<MediaFileTag> tagList = new ArrayList<MediaFileTag>();

        MediaFileTag mediaFileTag;
        int length = json.length();

        for (int i = 0; i < length; i++) {
            mediaFileTag = new MediaFileTag();
            JSONObject jsonObj = json.getJSONObject(i);

            // Tag positions may arrive as fractions. The int cast truncates toward zero, so 45.8
            // becomes 45. Only the upper-left point is filled. The lower-right stays at its
            // default.
            mediaFileTag.setPosx1((int) getJsonDouble(jsonObj, "nPosx"));
            mediaFileTag.setPosy1((int) getJsonDouble(jsonObj, "nPosy"));
            mediaFileTag.setTagUserId(getJsonString(jsonObj, "sTagUserId"));
            mediaFileTag.setTagText(getJsonString(jsonObj, "sTagText"));
            // getLong is strict here, so a tag without "nTime" fails the whole photo parse.
            mediaFileTag.setPublished(new Date(jsonObj.getLong("nTime") * 1000));
            mediaFileTag.setFileId(getJsonString(jsonObj, "sOfPictureId"));

            tagList.add(mediaFileTag);
        }

        return tagList;
    }

    /**
     * parse JSON data to a list of photo comments
     * 
     * @param isPhoto[in] check if photo or video
     * @param json[in] media JSON data array for photos
     * @return list of photo comments
     * @throws JSONException
     */
    private List<MediaComment> parsePhotoComment(boolean isPhoto, JSONArray json)
            throws JSONException {

        List<MediaComment> mediaCommentList = new ArrayList<MediaComment>();
        MediaComment mediaComment;

        int length = json.length();

        for (int i = 0; i < length; i++) {
            mediaComment = new MediaComment();

            mediaComment.setCommentId(getJsonString(json.getJSONObject(i), "sCommentId"));
            mediaComment.setOwnerId(getJsonString(json.getJSONObject(i), "sAuthorId"));
            mediaComment.setUserName(getJsonString(json.getJSONObject(i), "sName"));

            // The display name is copied from the user name, since the response has only one name
            // field.
            mediaComment.setDisplayName(mediaComment.getUserName());
            mediaComment.setAvatarUrl(getJsonString(json.getJSONObject(i), "sImg"));
            mediaComment.setComment(getJsonString(json.getJSONObject(i), "sComment"));
            mediaComment.setPublished(new Date(getJsonLong(json.getJSONObject(i), "nTime") * 1000));

            mediaCommentList.add(mediaComment);
        }

        return mediaCommentList;

    }

    /**
     * parse JSON data to a list of photo comments
     * 
     * @param json[in] media JSON data array for photos
     * @return list of photo comments
     * @throws JSONException
     */
    public List<MediaComment> parsePhotoComment(JSONArray json) throws JSONException {
        // The photo and video entry points differ only in the flag passed to the shared parser.
        List<MediaComment> ret = parsePhotoComment(true, json);
        return ret;
    }

    /**
     * parse JSON data to a list of video comments
     * 
     * @param json[in] media JSON data array for videos
     * @return list of video comments
     * @throws JSONException
     */
    public List<MediaComment> parseVideoComment(JSONArray json) throws JSONException {

        List<MediaComment> ret = parsePhotoComment(false, json);
        return ret;
    }

    /**
     * parse JSON data to a list of thumbnail photos
     * 
     * @param jsonObj[in] thumbnail media JSON data
     * @return list of thumnail media
     * @throws JSONException
     */
    public List<Object> parseThumbnailPhotos(String ownerId, JSONObject jsonObj)
            throws JSONException {

        // Result shape is fixed: index 0 is the Integer total from "nPhotoCnt" and index 1 is the
        // List of MediaFile. The total comes from the server and can differ from the list size,
        // which is limited to one page.
        List<Object> photoList = new ArrayList<Object>(2);
        List<MediaFile> mediaFileList = new ArrayList<MediaFile>();
        MediaFile mediaFile;
        JSONObject json;
        int photoCount = jsonObj.getInt("nPhotoCnt");

        JSONArray jsonArr = jsonObj.getJSONArray("photos");

        int length = jsonArr.length();

        Logging.d("GoodFacebookMediaNetworkAdapter", "parseThumbnailPhotos() : length = " + length);

        // Walks the array from the last element to the first, so the returned list is in reverse
        // server order. A 3-element array [a, b, c] yields [c, b, a]. parsePhotosOfMe keeps server
        // order.
        for (int i = length - 1; i >= 0; i--) {
            // thumbnail of photo data
            mediaFile = new MediaFile();
            json = (JSONObject) jsonArr.get(i);

            // An item's own "sOwnerId" overrides the owner passed in by the caller.
            if (json.has("sOwnerId")) {
                mediaFile.setOwnerId(getJsonString(json, "sOwnerId"));
            } else {
                mediaFile.setOwnerId(ownerId);
            }

            mediaFile.setFileId(getJsonString(json, "sPictureId"));
            Logging.d("GoodFacebookMediaNetworkAdapter",
                    "parseThumbnailPhotos() : sPictureId = " + mediaFile.getFileId());
            mediaFile.setThumbnailUrl(getJsonString(json, "sPicThumbUrl"));
            mediaFile.setFolderId(getJsonString(json, "sOfAlbumId"));
            // second to millisecond
            mediaFile.setPublished(new Date(getJsonLong(json, "nTime") * 1000));
            mediaFileList.add(mediaFile);
        }

        // Count first, list second. Callers read the two elements by position.
        photoList.add(photoCount);
        photoList.add(mediaFileList);

        return photoList;
    }

    /**
     * parse JSON data to a list of photos of me
     * 
     * @param jsonObj[in] media JSON data
     * @return media photo list of me
     * @throws JSONException
     */

    public List<Object> parsePhotosOfMe(JSONObject jsonObj) throws JSONException {
        List<Object> photoList = new ArrayList<Object>(2);
        List<MediaFile> mediaFileList = new ArrayList<MediaFile>();
        MediaFile mediaFile;
        JSONObject json;
        int photoCount = jsonObj.getInt("nPhotoCnt");

        JSONArray jsonArr = jsonObj.getJSONArray("photos");

        int length = jsonArr.length();

        for (int i = 0; i < length; i++) {
            mediaFile = new MediaFile();
            json = (JSONObject) jsonArr.get(i);

            // Unlike parseThumbnailPhotos, there is no fallback owner, so the owner stays unset
            // when the item lacks "sOwnerId".
            if (json.has("sOwnerId")) {
                mediaFile.setOwnerId(getJsonString(json, "sOwnerId"));
            }

            mediaFile.setFileId(getJsonString(json, "sPictureId"));
            mediaFile.setThumbnailUrl(getJsonString(json, "sPicThumbUrl"));
            mediaFile.setFolderId(getJsonString(json, "sOfAlbumId"));
            // second to millisecond
            mediaFile.setPublished(new Date(getJsonLong(json, "nTime") * 1000));

            mediaFileList.add(mediaFile);
        }

        photoList.add(photoCount);
        photoList.add(mediaFileList);

        return photoList;
    }


    /**
     * parse JSON data to a list of video thumbnails
     * 
     * @param jsonObj[in] media JSON data
     * @param isVideoOfMe[in] whether the videos are videos of me
     * @return video count and media video thumbnail list
     * @throws JSONException
     */
    public List<Object> parseThumbnailVideos(JSONObject jsonObj, boolean isVideoOfMe)
            throws JSONException {
        List<Object> photoList = new ArrayList<Object>(2);
        List<MediaFile> mediaFileList = new ArrayList<MediaFile>();
        MediaFile mediaFile;
        JSONObject json;
        // Two-element result: the Integer total from "nVideoCnt" at index 0 and the MediaFile list
        // at index 1.
        int videoCount = jsonObj.getInt("nVideoCnt");
        JSONArray jsonArr = jsonObj.getJSONArray("videos");

        int length = jsonArr.length();

        for (int i = 0; i < length; i++) {
            // thumbnail of video data
            mediaFile = new MediaFile();
            json = (JSONObject) jsonArr.get(i);

            // Id, both URLs and the title are required for every video. Owner is optional and left
            // unset when absent.
            mediaFile.setFileId(json.getString("sVideoId"));
            mediaFile.setThumbnailUrl(json.getString("sVideoThumbUrl"));
            mediaFile.setPicUrl(json.getString("sVideoBigUrl"));
            mediaFile.setTitle(json.getString("sTitle"));
            // second to millisecond
            mediaFile.setPublished(new Date(getJsonLong(json, "nTime") * 1000));

            if (json.has("sOfOwnerId")) {
                mediaFile.setOwnerId(getJsonString(json, "sOfOwnerId"));
            }

            // videos of me
            if (isVideoOfMe) {
                mediaFile.setTaggedMe(true);
            } else {
                mediaFile.setTaggedMe(super.getJsonBoolean(json, "bOfMe"));
            }

            mediaFileList.add(mediaFile);
        }
        photoList.add(videoCount);
        photoList.add(mediaFileList);

        return photoList;
    }

    /**
     * parse JSON data to a id of photo
     * 
     * @param json[in] media JSON data
     * @return id of photo, followed by "|" and the album id when present
     * @throws JSONException
     */
    public String parsePostPhoto(JSONObject json) throws JSONException {

        // Returns the picture id alone, or "pictureId|albumId" when the response carries
        // "sAlbumId". For example "123" becomes "123|456", so callers must split on "|" to read
        // both parts.
        String ret = json.getString("sPictureId");

        if (json.has("sAlbumId")) {
            ret += "|" + json.getString("sAlbumId");
        }
        return ret;
    }

    /**
     * parse JSON data to a id of comment of photo
     * 
     * @param json[in] media JSON data
     * @return id of comment photo
     * @throws JSONException
     */
    public String parsePostPhotoComment(JSONObject json) throws JSONException {

        String ret = json.getString("sCommentId");

        return ret;
    }


    public String parsePostVideo(JSONObject json) throws JSONException {

        String ret = json.getString("sVideoId");

        return ret;
    }

    /**
     * parse JSON data from video info
     * 
     * @param json[in] video JSON data
     * @return video info
     * @throws JSONException
     */
    public MediaFile parseVideo(JSONObject json) throws JSONException {

        MediaFile mediaFile = new MediaFile();

        mediaFile.setFileId(getJsonString(json, "sVideoId"));
        mediaFile.setPicUrl(getJsonString(json, "sVideoBigUrl"));
        mediaFile.setTitle(getJsonString(json, "sCaption"));
        // second to millisecond
        mediaFile.setPublished(new Date(getJsonLong(json, "nTime") * 1000));
        mediaFile.setCommentCnt(json.getInt("nCommentCnt"));

        return mediaFile;
    }

}
