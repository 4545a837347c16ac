/*
 * Wraps the remote service's Myspace media operations as calls returning parsed JSON, built in the
 * same way as the Facebook handler but with the network code "ms". Each method builds a GoodUri
 * from the inherited ctx, the user id and an operation name, adds its arguments, and sends it
 * through an inherited GoodApi helper: GET for reads and deletes, form-encoded POST for caption
 * and tag writes, and the upload helper for photo and video bytes. Several calls need an owner id
 * that the Facebook versions do not send, and the upload replies are shaped differently between
 * postPhoto and postVideo. Exceptions are not caught and reach the caller.
 */
package com.lge.sns.network.good.media;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodApi;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodUri;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodMyspaceMediaHandler extends GoodApi {

	public GoodMyspaceMediaHandler(GoodContext connection) {
		super(connection);
	}

	public JSONArray getAlbum(String sUserId, String sOwnerId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetAlbum");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		
		HttpGet httpGet =  createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	public JSONObject getAlbumById(String sUserId, String sOwnerId, String sAlbumId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetAlbumById");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("sAlbumId", sAlbumId);
		
		HttpGet httpGet =  createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}

	/**
	 * Lists the photos of one album, needing both owner and album id plus paging values; the
	 * result is a JSONArray.
	 */
	public JSONArray getAlbumPhoto(String sUserId, String sOwnerId, String sAlbumId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetAlbumPhoto");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("sAlbumId", sAlbumId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet =  createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	public JSONObject getPhoto(String sUserId, String sOwnerId, String sPictureId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetPhoto");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("sPictureId", sPictureId);
		// bWithTag is fixed at "1", so every photo fetched here asks for its tags and callers
		// cannot turn that off.
		uri.addParam("bWithTag", "1");
		
		HttpGet httpGet =  createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}

	public JSONObject postPhotoCaption(String sUserId, String sPictureId, String sCaption) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "PostPhotoCaption");
		uri.addPostParam("sPictureId", sPictureId);
		uri.addPostParam("sCaption", sCaption);
		
		// The form-urlencoded content type matches the body from getPostEntity, which holds the
		// values given to addPostParam; setEntity must follow createHttpPost.
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = executeRequestAsJSONObject(httpPost);

		return content;
	}

	public JSONObject postPhoto(String sUserId, String sOwnerId, String sCaption, String nServerId, byte[] data, String fileName, IMediaFacade.MediaUploadCallback cb) throws HttpResponseException, IOException,
		JSONException, SNGConnectException {
		// nServerId is both appended to the path ("PostPhoto/3" for server id "3") and sent as an
		// upload field; the caption is added without an emptiness check, unlike the Facebook
		// postPhoto.
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "PostPhoto/" + nServerId);
		
		uri.addUploadParam("sRecipientId", sOwnerId);
		uri.addUploadParam("nServerId", nServerId);
		uri.addUploadParam("sCaption", sCaption);

		// getJSONObject throws JSONException if the reply has no content object.
		return this.executeUploadRequestAsJSONObject(uri, data, fileName, cb).getJSONObject("content");
	}

	/**
	 * A Myspace tag is a rectangle given by two corners (nPosx1, nPosy1) and (nPosx2, nPosy2) with
	 * text, and also needs the owner id, unlike the single-point Facebook tags.
	 */
	public JSONObject postPhotoTag(String sUserId, String sOwnerId, String sPictureId, String sTagText, int nPosx1, int nPosy1, int nPosx2, int nPosy2) throws HttpResponseException, IOException,
		JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "PostPhotoTag");
		uri.addPostParam("sOwnerId", sOwnerId);
		uri.addPostParam("sPictureId", sPictureId);
		uri.addPostParam("sTagText", sTagText);
		uri.addPostParam("nPosx1", Integer.toString(nPosx1));
		uri.addPostParam("nPosy1", Integer.toString(nPosy1));
		uri.addPostParam("nPosx2", Integer.toString(nPosx2));
		uri.addPostParam("nPosy2", Integer.toString(nPosy2));
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = executeRequestAsJSONObject(httpPost);

		return content;
	}

	public JSONObject postVideo(String sUserId, String sTitle, String sDescrpition, byte[] inData, String fileName, String bPublic, IMediaFacade.MediaUploadCallback cb) throws HttpResponseException, IOException, JSONException,
		SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "PostVideo");

		uri.addUploadParam("sTitle", sTitle);
		// The argument sDescrpition is sent under the key sDescription, and bPublic is a
		// caller-supplied string passed through unchanged.
		uri.addUploadParam("sDescription", sDescrpition);
		uri.addUploadParam("bPublic", bPublic);

		// Unlike postPhoto here and the Facebook postVideo, the upload reply is returned whole,
		// not unwrapped to its content member, so callers receive the full reply object.
		JSONObject content =  this.executeUploadRequestAsJSONObject(uri, inData, fileName, cb);

		return content;
	}

	// not restful
	public JSONObject deletePhoto(String sUserId, String sPictureId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "DeletePhoto");
		uri.addParam("sPictureId", sPictureId);
		
		HttpGet httpGet =  createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}

	/**
	 * Tags are removed by their own tag id here, not by user id or text as in the Facebook
	 * handler, and the request is a GET as in deletePhoto.
	 */
	public JSONObject deletePhotoTag(String sUserId, String sPictureId, String sTagId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "DeletePhotoTag");
		uri.addParam("sPictureId", sPictureId);
		uri.addParam("sTagId", sTagId);
		
		HttpGet httpGet =  createHttpGet(uri.getURI());
		
		JSONObject content = executeRequestAsJSONObject(httpGet);
		
		return content;
	}
	
	/**
	 * Needs the owner id as well as the picture id, whereas the Facebook getPhotoComment sends
	 * only the picture id with paging.
	 */
	public JSONArray getPhotoComment(String sUserId, String sOwnerId, String sPictureId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetPhotoComment");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("sPictureId", sPictureId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		
		HttpGet httpGet =  createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}
	
	/**
	 * Carries no parameters beyond the user id built into the GoodUri.
	 */
	public JSONObject getUploadServer(String sUserId) throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetUploadServer");
		
		HttpGet httpGet =  createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}
}
