/*
 * Calls three remote profile actions under service code "fb". Reading a profile and reading its
 * extended information both take an owner id and are sent as GETs. Posting a status text is a
 * form-encoded POST. Each call builds a GoodUri from the inherited ctx and returns the JSON object
 * the server sends back.
 */
package com.lge.sns.network.good.profile;

import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodApi;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodUri;
import com.lge.sns.util.Logging;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodFacebookProfileHandler extends GoodApi {

	public GoodFacebookProfileHandler(GoodContext connection) {
		super(connection);
	}
	
	/**
	 * 프로필 가져오기(GET)
	 */
	public JSONObject getProfile(String sUserId, String ownerId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		// Logs the requested owner id at debug level before the request is built.
		Logging.d("Good", "remote userid : " + ownerId);
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetProfile");
		uri.addParam("sOwnerId", ownerId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONObject content = executeRequestAsJSONObject(httpGet);
		
		return content;
	}
	
	/**
	 * 상태 등록하기(POST)
	 */
	public JSONObject postProfileUpdate(String sUserId, String sStatus) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostProfileUpdate");
		// The status travels in the POST body, not the query string, matching the form content
		// type set on the request.
		uri.addPostParam("sStatus", sStatus);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);
		
		return content;
	}
	
	/**
	 * 프로필 위의 확장 정보 불러오기
	 */
	public JSONObject getProfileExtention(String sUserId, String ownerId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		// Same request shape as getProfile; only the action name differs, and nothing is logged.
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetProfileExtention");
		uri.addParam("sOwnerId", ownerId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONObject content = executeRequestAsJSONObject(httpGet);
		
		return content;
	}

}
