/*
 * Reads a profile by owner id with a GET and sets a profile photo with a form-encoded POST, both
 * under service code "ms". Each method builds a GoodUri from the inherited ctx and returns the
 * server's JSON object.
 */
package com.lge.sns.network.good.profile;

import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodApi;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodUri;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodMyspaceProfileHandler extends GoodApi {

	public GoodMyspaceProfileHandler(GoodContext connection) {
		super(connection);
	}
	
	/**
	 * 프로필 가져오기(GET)
	 */
	public JSONObject getProfile(String sUserId, String sOwnerId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetProfile");
		// The owner id goes in the query string, and the parsed response is returned without
		// inspection.
		uri.addParam("sOwnerId", sOwnerId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONObject content = executeRequestAsJSONObject(httpGet);
		
		return content;
	}
	
	/**
	 * 프로필 사진 등록하기(POST)
	 */
	public JSONObject postProfilePhoto(String sUserId, String sPictureId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "PostProfilePhoto");
		// The photo is referenced only by the sPictureId string in the POST body; this method
		// sends no image bytes.
		uri.addPostParam("sPictureId", sPictureId);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);

		return content;
	}
}
