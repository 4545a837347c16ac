/*
 * Makes three profile calls under service code "tw". Two are plain GETs that return the parsed
 * JSON object: one fetches an upload server description, the other reads a profile through the
 * GetProfile2 action. The third uploads a new profile image through
 * executeUploadRequestAsJSONObject, passing the raw bytes, file name and callback.
 */
package com.lge.sns.network.good.profile;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodApi;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodUri;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodTwitterProfileHandler extends GoodApi {

	public GoodTwitterProfileHandler(GoodContext connection) {
		super(connection);
	}
	
    /**
     * 프로필 이미지를 업로드할 이미지 서버의 Url가져오기
     */
    public JSONObject getUploadServer(String sUserId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
        GoodUri uri = new GoodUri(ctx, "tw", sUserId, "GetUploadServer");
        
        HttpGet httpGet = createHttpGet(uri.getURI());
        JSONObject content = executeRequestAsJSONObject(httpGet);
        
        return content;
    }

	/**
	 * 프로필 가져오기(GET)
	 */
	public JSONObject getProfile(String sUserId, String sOwnerId) throws HttpResponseException, IOException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "GetProfile2");
		uri.addParam("sOwnerId", sOwnerId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONObject content = executeRequestAsJSONObject(httpGet);
		
		return content;
	}
	
	/**
	 * 프로필 이미지 등록하기(POST)
	 */
	public JSONObject postProfileUpdate(String sUserId, String nServerId, byte[] inData, String fileName, IMediaFacade.MediaUploadCallback cb) throws HttpResponseException, IOException, JSONException, SNGConnectException {
        // The server id is used twice, once appended to the action path and once sent as an upload
        // parameter. Only the nested "content" object of the upload response is returned. If that
        // key is absent, getJSONObject throws JSONException.
        GoodUri uri = new GoodUri(ctx, "tw", sUserId, "PostProfileUpdate/" + nServerId);
        uri.addUploadParam("nServerId", nServerId);
        
        return executeUploadRequestAsJSONObject(uri, inData, fileName, cb).getJSONObject("content");
	}
	
}
