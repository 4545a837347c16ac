/*
 * Wraps photo-album calls for one account behind plain Java methods. Each method builds a GoodUri
 * from the inherited ctx, the network code "ok", the caller's sUserId and an API name, then
 * attaches its own arguments and passes the request to a helper inherited from GoodApi. Reads go
 * out as HTTP GET with query parameters. Comment posts and deletes go out as url-encoded UTF-8
 * POST bodies, and the photo upload has its own upload path. The methods keep no state beyond ctx,
 * so they can be called in any order.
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

public class GoodOrkutMediaHandler extends GoodApi {

	public GoodOrkutMediaHandler(GoodContext connection) {
		super(connection);
	}

	/**
	 * Paging values are sent as decimal strings, so page 2 with size 20 becomes nPageNum=2 and
	 * nPageSize=20. sOwnerId travels as a query parameter while sUserId goes only into the GoodUri
	 * constructor. The reply is read as a JSON array.
	 */
	public JSONArray getAlbum(String sUserId, String sOwnerId, int nPageNum,
			int nPageSize) throws HttpResponseException, IOException,
			JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "GetAlbum");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	/**
	 * Identifies one picture by owner, album and picture id, all sent as query parameters, and
	 * reads the reply as a single JSON object rather than an array.
	 */
	public JSONObject getPhoto(String sUserId, String sOwnerId,
			String sAlbumId, String sPictureId) throws HttpResponseException,
			IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "GetPhoto");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("sAlbumId", sAlbumId);
		uri.addParam("sPictureId", sPictureId);

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}

	/**
	 * Combines the picture-identifying parameters of getPhoto with the paging pair of getAlbum,
	 * and returns the reply as an array.
	 */
	public JSONArray getPhotoComment(String sUserId, String sOwnerId,
			String sAlbumId, String sPictureId, int nPageNum, int nPageSize)
			throws HttpResponseException, IOException, JSONException,
			SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "GetPhotoComment");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("sAlbumId", sAlbumId);
		uri.addParam("sPictureId", sPictureId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	/**
	 * Parameters go through addUploadParam instead of addParam or addPostParam, and the raw bytes,
	 * file name and callback cb go to executeUploadRequestAsJSONObject. Unlike the other methods
	 * here, the reply is unwrapped and only its "content" member is returned. org.json's
	 * getJSONObject throws JSONException when that member is absent or is not an object.
	 */
	public JSONObject postPhoto(String sUserId, String sAlbumId,
			String sCaption, final String nServerId, final byte[] data,
			String fileName, IMediaFacade.MediaUploadCallback cb)
			throws HttpResponseException, IOException, JSONException,
			SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "PostPhoto");
		uri.addUploadParam("sAlbumId", sAlbumId);
		uri.addUploadParam("sCaption", sCaption);
		uri.addUploadParam("nServerId", nServerId);

		JSONObject content = executeUploadRequestAsJSONObject(uri, data,
				fileName, cb).getJSONObject("content");

		return content;
	}

	/**
	 * Arguments are added with addPostParam and carried in the body from getPostEntity, which is
	 * posted to getPostURI with a url-encoded UTF-8 content type. The whole reply object is
	 * returned without unwrapping.
	 */
	public JSONObject postPhotoComment(String sUserId, String sOwnerId,
			String sAlbumId, String sPictureId, String sComment)
			throws HttpResponseException, IOException, JSONException,
			SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "PostPhotoComment");
		uri.addPostParam("sOwnerId", sOwnerId);
		uri.addPostParam("sAlbumId", sAlbumId);
		uri.addPostParam("sPictureId", sPictureId);
		uri.addPostParam("sComment", sComment);

		HttpPost httpPost = createHttpPost(uri.getPostURI(),
				"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = executeRequestAsJSONObject(httpPost);

		return content;
	}

	/**
	 * Uses the same POST form path as postPhotoComment but sends no sOwnerId, so only the album
	 * and picture ids name the target.
	 */
	public JSONObject deletePhoto(String sUserId, String sAlbumId,
			String sPictureId) throws HttpResponseException, IOException,
			JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "DeletePhoto");
		uri.addPostParam("sAlbumId", sAlbumId);
		uri.addPostParam("sPictureId", sPictureId);

		HttpPost httpPost = createHttpPost(uri.getPostURI(),
				"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = executeRequestAsJSONObject(httpPost);

		return content;
	}

	/**
	 * Adds sCommentId to the album and picture ids, and sends all three in the form body rather
	 * than the query string.
	 */
	public JSONObject deletePhotoComment(String sUserId, String sAlbumId,
			String sPictureId, String sCommentId) throws HttpResponseException,
			IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "DeletePhotoComment");
		uri.addPostParam("sAlbumId", sAlbumId);
		uri.addPostParam("sPictureId", sPictureId);
		uri.addPostParam("sCommentId", sCommentId);

		HttpPost httpPost = createHttpPost(uri.getPostURI(),
				"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = executeRequestAsJSONObject(httpPost);

		return content;
	}

	/**
	 * Sends no parameters beyond the user id and API name carried by the GoodUri. The full reply
	 * object is returned as is.
	 */
	public JSONObject getUploadServer(String sUserId)
			throws HttpResponseException, IOException, JSONException,
			SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "GetUploadServer");

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}
}
