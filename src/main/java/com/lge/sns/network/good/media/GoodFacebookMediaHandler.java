/*
 * Wraps the remote service's Facebook media operations (albums, photos, videos, comments, tags,
 * uploads) as calls that return parsed JSON. Every method builds a GoodUri from the inherited ctx,
 * the network code "fb", the caller's user id and an operation name, adds its arguments, and hands
 * the request to an inherited GoodApi helper. Reads and deletes go out as GET with query
 * parameters, caption, comment and tag writes go out as form-encoded POST, and photo and video
 * uploads go through the inherited upload helper with the raw bytes, a file name and the caller's
 * MediaUploadCallback. No method catches anything, so HTTP, I/O, JSON and connect errors all reach
 * the caller.
 */
package com.lge.sns.network.good.media;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodApi;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodUri;
import com.lge.sns.util.Util;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodFacebookMediaHandler extends GoodApi {

	/**
	 * The GoodContext is handed to GoodApi; the methods below read it back through the inherited
	 * ctx field instead of keeping their own copy.
	 */
	public GoodFacebookMediaHandler(GoodContext connection) {
		super(connection);
	}

	/**
	 * Paging values are turned into decimal strings with no range check, so nPageNum 2 and
	 * nPageSize 20 become the values "2" and "20", and a zero or negative value is passed through
	 * unchanged. The album list comes back as a JSONArray, while getAlbumById returns one
	 * JSONObject.
	 */
	public JSONArray getAlbum(String sUserId, String sOwnerId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetAlbum");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
				
		// getURI is called only after every addParam, so the request carries all three parameters.
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	public JSONObject getAlbumById(String sUserId, String sOwnerId, String sAlbumId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetAlbumById");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("sAlbumId", sAlbumId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}

	/**
	 * Lists photos by album id alone; unlike getAlbum, no owner id is sent, and the reply is a
	 * JSONObject rather than an array.
	 */
	public JSONObject getThumbnailPhotos(String sUserId, String sAlbumId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetThumbnailPhotos");
		uri.addParam("sAlbumId", sAlbumId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());

		// The super. prefix reaches the same helper as the unqualified calls elsewhere, because
		// this class does not override executeRequestAsJSONObject.
		JSONObject jsonObj = super.executeRequestAsJSONObject(httpGet);

		return jsonObj;
	}

	/**
	 * The Facebook photo read takes paging values alongside the picture id, whereas the Myspace
	 * getPhoto takes an owner id and no paging.
	 */
	public JSONObject getPhoto(String sUserId, String sPictureId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetPhoto");
		uri.addParam("sPictureId", sPictureId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}

	public JSONArray getPhotoComment(String sUserId, String sPictureId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetPhotoComment");
		uri.addParam("sPictureId", sPictureId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	public JSONObject postPhotoCaption(String sUserId, String sPictureId, String sCaption) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		// The operation name sent is PostPhotoUpdate, not PostPhotoCaption as in the Myspace
		// handler; changing this string changes which server operation receives the caption.
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostPhotoUpdate");
		uri.addPostParam("sPictureId", sPictureId);
		uri.addPostParam("sCaption", sCaption);

		// Values added with addPostParam travel in the entity from getPostEntity, not in the URI,
		// so the form-urlencoded content type set here has to match that body; setEntity must
		// follow createHttpPost.
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = executeRequestAsJSONObject(httpPost);

		return content;
	}

	public JSONObject getThumbnailVideos(String sUserId, String sOwnerId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetThumbnailVideos");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject jsonObj = super.executeRequestAsJSONObject(httpGet);

		return jsonObj;
	}

	public JSONObject getVideo(String sUserId, String sVideoId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetVideo");
		uri.addParam("sVideoId", sVideoId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}

	public JSONObject postPhoto(String sUserId, String sOwnerId, String sCaption, String nServerId, byte[] data, String fileName, IMediaFacade.MediaUploadCallback cb) throws HttpResponseException, IOException,
		JSONException, SNGConnectException {
		// nServerId is used twice: appended to the operation path (a server id of "3" gives
		// "PostPhoto/3") and sent again as an upload field below.
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostPhoto/" + nServerId);

		// caption is not necessary for facebook
		if (!Util.isEmpty(sCaption)) {
			uri.addUploadParam("sCaption", sCaption);
		}
		// The owner id goes out under the key sRecipientId.
		uri.addUploadParam("sRecipientId", sOwnerId);
		uri.addUploadParam("nServerId", nServerId);

		// A fixed version field of "1.1" is sent only by this upload; the Myspace postPhoto and
		// both postVideo methods omit it.
		uri.addUploadParam("version", "1.1");

		// The upload reply is unwrapped to its content member; org.json's getJSONObject throws
		// JSONException when that key is missing or not an object, so a reply without it surfaces
		// as that exception.
		return this.executeUploadRequestAsJSONObject(uri, data, fileName, cb).getJSONObject("content");
	}

	public JSONObject postPhotoComment(String sUserId, String sPictureId, String sComment) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostPhotoComment");
		uri.addPostParam("sPictureId", sPictureId);
		uri.addPostParam("sComment", sComment);

		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = executeRequestAsJSONObject(httpPost);

		return content;
	}

	/**
	 * Tags a single point (nPosx, nPosy) with a user id; postPhotoTagByText calls the same
	 * PostPhotoTag operation and differs only in sending sTagText instead of sTagUserId.
	 */
	public JSONObject postPhotoTagByUserId(String sUserId, String sPictureId, String sTagUserId, int nPosx, int nPosy) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostPhotoTag");
		uri.addPostParam("sPictureId", sPictureId);
		uri.addPostParam("sTagUserId", sTagUserId);
		uri.addPostParam("nPosx", Integer.toString(nPosx));
		uri.addPostParam("nPosy", Integer.toString(nPosy));

		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = executeRequestAsJSONObject(httpPost);

		return content;
	}

	public JSONObject postPhotoTagByText(String sUserId, String sPictureId, String sTagText, int nPosx, int nPosy) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostPhotoTag");
		uri.addPostParam("sPictureId", sPictureId);
		uri.addPostParam("sTagText", sTagText);
		uri.addPostParam("nPosx", Integer.toString(nPosx));
		uri.addPostParam("nPosy", Integer.toString(nPosy));

		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = executeRequestAsJSONObject(httpPost);

		return content;
	}

	/**
	 * Unlike postPhoto, the caption is added even when empty, no recipient or version field is
	 * sent, and the operation path carries no server id; the reply is unwrapped to content in the
	 * same way.
	 */
	public JSONObject postVideo(String sUserId, String sCaption, String nServerId, byte[] inData, String fileName, IMediaFacade.MediaUploadCallback cb) throws HttpResponseException, IOException, JSONException,
		SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostVideo");

		uri.addUploadParam("sCaption", sCaption);
		uri.addUploadParam("nServerId", nServerId);

		return this.executeUploadRequestAsJSONObject(uri, inData, fileName, cb).getJSONObject("content");
	}

	/**
	 * Deletes are sent as GET with the ids in the query string rather than as a DELETE or POST
	 * body.
	 */
	public JSONObject deletePhoto(String sUserId, String sPictureId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "DeletePhoto");
		uri.addParam("sPictureId", sPictureId);

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}

	public JSONObject deletePhotoComment(String sUserId, String sCommentId, String sPictureId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "DeletePhotoComment");
		uri.addParam("sCommentId", sCommentId);
		uri.addParam("sPictureId", sPictureId);

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}

	/**
	 * Removes a tag identified by user id; deletePhotoTagByText targets the same DeletePhotoTag
	 * operation keyed by text instead.
	 */
	public JSONObject deletePhotoTagByUserId(String sUserId, String sPictureId, String sTagUserId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "DeletePhotoTag");
		uri.addParam("sPictureId", sPictureId);
		uri.addParam("sTagUserId", sTagUserId);

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}

	public JSONObject deletePhotoTagByText(String sUserId, String sPictureId, String STagText) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "DeletePhotoTag");
		uri.addParam("sPictureId", sPictureId);
		// The argument STagText is sent under the lower-case key sTagText.
		uri.addParam("sTagText", STagText);

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}


	/**
	 * Returns the whole reply object from the helper, not an array and not unwrapped to a member,
	 * like getVideoOfMe below.
	 */
	public JSONObject getPhotoOfMe(String sUserId, String sOwnerId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetPhotoOfMe");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject jsonObj = executeRequestAsJSONObject(httpGet);

		return jsonObj;
		
	}
	
	public JSONObject getVideoOfMe(String sUserId, String sOwnerId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetVideoOfMe");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject jsonObj = executeRequestAsJSONObject(httpGet);

		return jsonObj;
	}
	
	/**
	 * Sends no paging values, so whatever the server returns for the owner arrives in one
	 * JSONArray.
	 */
	public JSONArray getExtraAlbum(String sUserId, String sOwnerId) throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetExtraAlbum");
		uri.addParam("sOwnerId", sOwnerId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	/**
	 * Carries no parameters beyond the user id built into the GoodUri.
	 */
	public JSONObject getUploadServer(String sUserId) throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetUploadServer");
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}
	
	/**
	 * The operation name ends in N and the video is keyed as sVideoId; the comments come back as a
	 * JSONArray, matching getPhotoComment.
	 */
	public JSONArray getVideoCommentN(String sUserId, String sVideoId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetVideoCommentN");
		uri.addParam("sVideoId", sVideoId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

}
