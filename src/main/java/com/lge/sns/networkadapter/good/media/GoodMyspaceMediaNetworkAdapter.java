/*
 * Adapts the media calls to the handler from GoodFactory.getInstance().getMediaMS(), turning each
 * JSON reply into MediaFolder, MediaFile, MediaFileTag or MediaComment objects or into an id or
 * result string. Each overridden call fetches its handler from the factory, sends one request and
 * hands the reply to a parse method below; photo comment posting and deletion use the feed handler
 * from getFeedMS() instead. Page sizes are fixed here (50 albums, 100 photos, 25 comments) rather
 * than taken from callers. A photo upload makes two requests in order: first getUploadServer, then
 * the upload carrying that server id.
 */
package com.lge.sns.networkadapter.good.media;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaComment;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFileTag;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.feed.GoodMyspaceFeedHandler;
import com.lge.sns.network.good.media.GoodMyspaceMediaHandler;
import com.lge.sns.util.Logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodMyspaceMediaNetworkAdapter extends GoodMediaNetworkAdapter {

    /*************************
     * Folder Methods
     ************************* */

    private static final String[] ALBUM_MOBILE = {
        "Mobile", "LG Phone"
    };

    @Override
    public List<MediaFolder> getAlbum(String sUserId, String sOwnerId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceMediaHandler media = GoodFactory.getInstance().getMediaMS();
        // Only page 1 with up to 50 albums is requested, so albums beyond the first 50 are not
        // returned; the list comes back sorted by folder kind.
        List<MediaFolder> ret = parseAlbum(media.getAlbum(sUserId, sOwnerId, 1, 50));
        return ret;
    }

    @Override
    public MediaFolder getAlbumById(String sUserId, String sOwnerId, String sAlbumId) throws HttpResponseException, JSONException, IOException, SNGConnectException{
        GoodMyspaceMediaHandler media = GoodFactory.getInstance().getMediaMS();
        // The result is assigned to a single MediaFolder, so the private one-object parseAlbum
        // overload runs and no kind sort happens.
        MediaFolder ret = parseAlbum(media.getAlbumById(sUserId, sOwnerId, sAlbumId));
        return ret;
    }

    /*************************
     * File Methods
     ************************* */

    @Override
    public MediaFile getPhoto(String sUserId, String sAlbumId, String sPictureId, String sOwnerId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceMediaHandler media = GoodFactory.getInstance().getMediaMS();
        // Sends only the owner and picture ids, and sAlbumId is not used. Detail-mode parsing
        // fills the full picture URL and tags but no folder id or thumbnail.
        MediaFile ret = parsePhoto(media.getPhoto(sUserId, sOwnerId, sPictureId));
        return ret;
    }

    @Override
    public List<MediaFile> getAlbumPhoto(String sUserId, String sOwnerId, String sAlbumId, int pageNum)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceMediaHandler media = GoodFactory.getInstance().getMediaMS();
        // Requests the given page with a fixed size of 100; parseAlbumPhoto then returns the items
        // in reverse of the reply order.
        List<MediaFile> ret = parseAlbumPhoto(media.getAlbumPhoto(sUserId, sOwnerId, sAlbumId,
                pageNum, 100));
        return ret;
    }
    
    /*************************
     * Comment Methods
     ************************* */

    @Override
    public List<MediaComment> getPhotoComment(String sUserId, String sAlbumId, String sPictureId,
            int pageNum, int pageSize, String sOwnerId) throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceMediaHandler media = GoodFactory.getInstance().getMediaMS();
        // The fixed size 25 is sent in place of pageSize, and sAlbumId is not sent.
        List<MediaComment> ret = parsePhotoComment(
                media.getPhotoComment(sUserId, sOwnerId, sPictureId, pageNum, 25));
        return ret;
    }

    @Override
    public String postPhoto(String sUserId, String sOwnerId, String folderId, String sCaption,
            byte[] data, String fileName, IMediaFacade.MediaUploadCallback cb)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceMediaHandler media = GoodFactory.getInstance().getMediaMS();
        // getUploadServer runs first as its own request, and its server id goes into the upload;
        // folderId is not sent. The reply's sPictureId becomes the result.
        String ret = parsePostPhoto(
                media.postPhoto(sUserId, sOwnerId, sCaption, getUploadServer(sUserId), data, fileName, cb));
        return ret;
    }

    @Override
    public String postPhotoTag(String sUserId, String sPictureId, String sTagUserId, String sTagText,
            int nPosx1, int nPosy1, int nPosx2, int nPosy2)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceMediaHandler media = GoodFactory.getInstance().getMediaMS();
        String ret = parseResult(media.postPhotoTag(sUserId, sUserId, sPictureId, sTagText, nPosx1,
                nPosy1, nPosx2, nPosy2));
        return ret;
    }

    @Override
    public String postVideo(String sUserId, String sCaption, String sDescription, String bPublic, byte[] inData, String fileName, IMediaFacade.MediaUploadCallback cb)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceMediaHandler media = GoodFactory.getInstance().getMediaMS();
        // The handler takes bPublic after the data and file name, an order different from this
        // method's parameters; the reply's sVideoId is returned.
        String ret = parsePostVideo(
                media.postVideo(sUserId, sCaption, sDescription, inData, fileName, bPublic, cb));
        return ret;
    }

    @Override
    public String postPhotoCaption(String sUserId, String sPictureId, String sCaption)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceMediaHandler media = GoodFactory.getInstance().getMediaMS();
        String ret = parseResult(media.postPhotoCaption(sUserId, sPictureId, sCaption));
        return ret;
    }

    @Override
    public String deletePhoto(String sUserId, String sAlbumId, String sMediaId)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceMediaHandler media = GoodFactory.getInstance().getMediaMS();
        // Only the user id and media id are sent; sAlbumId plays no part in the request.
        String ret = parseResult(media.deletePhoto(sUserId, sMediaId));
        return ret;
    }

    @Override
    public String deletePhotoTag(String sUserId, String sPictureId, String sTagId, String sTagText)
            throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceMediaHandler media = GoodFactory.getInstance().getMediaMS();
        // The tag is identified by sTagId alone; sTagText is not sent.
        String ret = parseResult(media.deletePhotoTag(sUserId, sPictureId, sTagId));
        return ret;
    }

    @Override
    public String postPhotoComment(String sUserId, String sOwnerId, String sAlbumId,
            String sPictureId, String sComment) throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceFeedHandler feed = GoodFactory.getInstance().getFeedMS();
        // Photo comments are posted through the feed handler as a comment on an item of type
        // Image, with the extra argument "1".
        String ret = parseResult(
                feed.postComment(sUserId, sOwnerId, sPictureId, sComment, "Image", "1"));
        // A result of "1" is replaced by the current time in milliseconds as a string, so the
        // caller gets a time-based value to use as the new comment's id; any other result is
        // returned unchanged.
        if (ret.equals("1")) {
            ret = Long.toString(System.currentTimeMillis());
        }
        return ret;
    }

    @Override
    public String deletePhotoComment(String sUserId, String sOwnerId, String sAlbumId,
            String sPictureId, String sCommentId) throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceFeedHandler feed = GoodFactory.getInstance().getFeedMS();
        // Deletion also goes through the feed handler with item type Image; sAlbumId is not sent.
        String ret = parseResult(
                feed.deleteComment(sUserId, sOwnerId, sPictureId, sCommentId, "Image"));
        return ret;
    }

    /*************************
     * Etc Methods
     ************************* */

    public String getUploadServer(String sUserId) throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodMyspaceMediaHandler media = GoodFactory.getInstance().getMediaMS();
        // Returns the sServerId field of the handler's reply; postPhoto passes this value on to
        // the upload request.
        String ret = getJsonString(media.getUploadServer(sUserId), "sServerId");
        return ret;
    }

    /*************************
     * Json Parser
     ************************* */

    public List<MediaFolder> parseAlbum(JSONArray jsonArr) throws JSONException {

        List<MediaFolder> mediaFolderList = new ArrayList<MediaFolder>();

        // Folders are built in reply order before the sort; an empty array yields an empty list.
        int length = jsonArr.length();
        for (int i = 0; i < length; i++) {
            MediaFolder mediaFolder = parseAlbum(jsonArr.getJSONObject(i));
            mediaFolderList.add(mediaFolder);
        }

        // Sort to show MyPhoto > Sync
        Collections.sort(mediaFolderList, new MediaFolderKindComparator());

        return mediaFolderList;
    }

    private MediaFolder parseAlbum(JSONObject json) throws JSONException {

        MediaFolder mediaFolder = new MediaFolder();

        // Every folder parsed here is tagged with the service id "ms", the same id
        // parsePhotoComment sets on comments.
        mediaFolder.setSnsId("ms");
        mediaFolder.setFolderId(getJsonString(json, "sAlbumId"));
        mediaFolder.setCoverFileUrl(getJsonString(json, "sPicCoverUrl"));
        mediaFolder.setFolderName(getJsonString(json, "sTitle"));
        // Unlike the getJsonString helper calls, getInt throws JSONException when nPhotoCnt is
        // missing or not numeric, and that exception ends the whole album list parse.
        mediaFolder.setFileCnt(json.getInt("nPhotoCnt"));
        // nTime is treated as seconds and multiplied by 1000 because Date takes milliseconds; for
        // example, 1,000 s becomes 1,000,000 ms.
        mediaFolder.setPublished(new Date(getJsonLong(json, "nTime") * 1000));
        mediaFolder.setOwnerId(getJsonString(json, "sOfOwnerId"));

        // Only an exact, case-sensitive match on "My Photos" gives kind 3, and such a folder skips
        // the mobile-name check.
        if (mediaFolder.getFolderName().equals("My Photos")) {
            mediaFolder.setFolderKind(3);
        } else {
            // Albums named like a mobile upload album are sync albums
            for (int i = 0; i < ALBUM_MOBILE.length; i++) {
                // The check is a substring match: "My LG Phone Uploads" contains "LG Phone" and
                // gets kind 4, and the loop stops at the first match. A folder that matches
                // neither rule keeps MediaFolder's default kind.
                if (mediaFolder.getFolderName().indexOf(ALBUM_MOBILE[i]) >= 0) {
                    mediaFolder.setFolderKind(4);
                    break;
                }
            }
        }

        return mediaFolder;
    }

    public MediaFile parsePhoto(JSONObject json) throws JSONException {
        // A single photo is parsed in detail mode (isAlbum false), which takes the full picture
        // URL and the tag list.
        MediaFile ret = parsePhoto(false, json);
        return ret;
    }

    public List<MediaFile> parseAlbumPhoto(JSONArray json) throws JSONException {
        // A page of album photos is parsed in list mode (isAlbum true), which takes the album id
        // and thumbnail URL instead.
        List<MediaFile> ret = parsePhoto(true, json);
        return ret;
    }

    private List<MediaFile> parsePhoto(boolean isAlbum, JSONArray json) throws JSONException {

        List<MediaFile> mediaFileList = new ArrayList<MediaFile>();

        int length = json.length();

        Logging.d("GoodMyspaceMediaNetworkAdapter", "parsePhoto() : length = " + length);

        // Walks the array from the last index down, so the list is reversed: a reply [a, b, c]
        // yields [c, b, a].
        for (int i = (length - 1); i >= 0; i--) {
            mediaFileList.add(parsePhoto(isAlbum, json.getJSONObject(i)));
        }
        return mediaFileList;
    }

    private MediaFile parsePhoto(boolean isAlbum, JSONObject json) throws JSONException {

        MediaFile mediaFile = new MediaFile();

        mediaFile.setFileId(getJsonString(json, "sPictureId"));
        Logging.d("GoodMyspaceMediaNetworkAdapter", "parsePhoto() : sPictureId : "+ mediaFile.getFileId());
        mediaFile.setTitle(getJsonString(json, "sCaption"));
        mediaFile.setPublished(new Date(getJsonLong(json, "nTime") * 1000));
        mediaFile.setCommentCnt(json.getInt("nCommentCnt"));
        mediaFile.setOwnerId(getJsonString(json, "sOfOwnerId"));

        if (isAlbum) {
            // getString throws JSONException when sOfAlbumId is absent, so every list item must
            // carry it, while most other fields go through the getJsonString helper.
            mediaFile.setFolderId(json.getString("sOfAlbumId"));
            mediaFile.setThumbnailUrl(getJsonString(json, "sPicThumbUrl"));
        } else {
            mediaFile.setPicUrl(getJsonString(json, "sPicUrl"));
            // getJSONArray throws JSONException when Tags is absent, so a detail reply without a
            // Tags array fails instead of giving an empty tag list.
            mediaFile.setMediaFileTag(parsePhotoTag(json.getJSONArray("Tags")));
        }

        return mediaFile;

    }

    public List<MediaFileTag> parsePhotoTag(JSONArray jsonArr) throws JSONException {

        List<MediaFileTag> tagList = new ArrayList<MediaFileTag>();

        int length = jsonArr.length();
        for (int i = 0; i < length; i++) {
            MediaFileTag mediaFileTag = new MediaFileTag();
            JSONObject json = jsonArr.getJSONObject(i);

            // The start and end corners come from nPosx1/nPosy1 and nPosx2/nPosy2. The tag's user
            // id is taken from sOfOwnerId, and the tagged user comes from sTagUserId.
            mediaFileTag.setPosx1(getJsonInt(json, "nPosx1"));
            mediaFileTag.setPosy1(getJsonInt(json, "nPosy1"));
            mediaFileTag.setTagUserId(getJsonString(json, "sTagUserId"));
            mediaFileTag.setTagText(getJsonString(json, "sTagText"));
            mediaFileTag.setFileId(getJsonString(json, "sOfPictureId"));
            mediaFileTag.setTagId(getJsonString(json, "sTagId"));
            mediaFileTag.setPosx2(getJsonInt(json, "nPosx2"));
            mediaFileTag.setPosy2(getJsonInt(json, "nPosy2"));
            mediaFileTag.setUserId(getJsonString(json, "sOfOwnerId"));

            // Clamp negative start positions to 0
            if (mediaFileTag.getPosx1() < 0) {
                // For example, an nPosx1 of -3 becomes 0, while the end corner is stored as
                // received.
                mediaFileTag.setPosx1(0);
            }
            if (mediaFileTag.getPosy1() < 0) {
                mediaFileTag.setPosy1(0);
            }

            tagList.add(mediaFileTag);
        }

        return tagList;
    }

    public String parsePostPhoto(JSONObject json) throws JSONException {
        // getString throws JSONException when sPictureId is missing, so a reply without it
        // surfaces as an exception rather than a null id.
        String ret = json.getString("sPictureId");
        return ret;
    }

    public String parsePostVideo(JSONObject json) throws JSONException {
        // Same rule as parsePostPhoto, reading sVideoId.
        String ret = json.getString("sVideoId");
        return ret;
    }

    private List<MediaComment> parsePhotoComment(JSONArray json) throws JSONException {

        List<MediaComment> mediaCommentList = new ArrayList<MediaComment>();

        int length = json.length();
        for (int i = 0; i < length; i++) {

            MediaComment mediaComment = new MediaComment();

            mediaComment.setSnsId("ms");

            // Each field reads element i again with getJSONObject; an element that is not an
            // object throws JSONException.
            mediaComment.setCommentId(
                    getJsonString(json.getJSONObject(i), "sCommentId"));
            mediaComment.setOwnerId(
                    getJsonString(json.getJSONObject(i), "sAuthorId"));
            mediaComment.setUserName(
                    getJsonString(json.getJSONObject(i), "sName"));
            // The display name is copied from the user name, since only sName is read for both.
            mediaComment.setDisplayName(mediaComment.getUserName());
            mediaComment.setAvatarUrl(
                    getJsonString(json.getJSONObject(i), "sImg"));
            mediaComment.setComment(
                    getJsonString(json.getJSONObject(i), "sComment"));
            mediaComment.setPublished(
                    new Date(getJsonLong(json.getJSONObject(i), "nTime") * 1000));

            mediaCommentList.add(mediaComment);
        }

        return mediaCommentList;
    }

}
