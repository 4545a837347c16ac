/*
 * Reads a profile by owner id with a GET and posts a status text with a form-encoded POST, both
 * under service code "ok". Each call returns the server's JSON object as parsed.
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

public class GoodOrkutProfileHandler extends GoodApi {

	public GoodOrkutProfileHandler(GoodContext connection) {
		super(connection);
	}
	
	/**
	 * 프로필 가져오기(GET)
	 */
	public JSONObject getProfile(String sUserId, String sOwnerId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "GetProfile");
		// The owner id goes in the query string, and the parsed object is returned unchanged.
		uri.addParam("sOwnerId", sOwnerId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONObject content = executeRequestAsJSONObject(httpGet);
		
		return content;
	}
	
	/**
	 * Orkut 계좌의 상태 등록하기(POST)
	 */
	public JSONObject postProfileUpdate(String sUserId, String sStatus) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		// Although the method is named postProfileUpdate, the remote action it invokes is
		// PostMyStatus. Changing this string changes which server call is made.
		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "PostMyStatus");
		uri.addPostParam("sStatus", sStatus);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);
		
		return content;
	}
}
