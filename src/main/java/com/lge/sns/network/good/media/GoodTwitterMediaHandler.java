/*
 * Uploads photos for one account under the "tw" network code and looks up upload-server details,
 * using request helpers inherited from GoodApi. The two methods share only the inherited ctx.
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
import org.json.JSONException;
import org.json.JSONObject;

public class GoodTwitterMediaHandler extends GoodApi {

	public GoodTwitterMediaHandler(GoodContext connection) {
		super(connection);
	}
	
	/**
	 * The API path joins apiName and nServerId, so apiName "PostPhoto" with nServerId "3" gives
	 * "PostPhoto/3", and nServerId is also sent as an upload parameter. Only the reply's "content"
	 * object is returned, and a JSONException follows if it is missing.
	 */
	public JSONObject postPhoto(String apiName, String sUserId, String sTweet, final String nServerId, final byte[] data, String fileName, IMediaFacade.MediaUploadCallback cb)
			throws HttpResponseException, IOException, SNGConnectException, JSONException {

		GoodUri uri = new GoodUri(ctx, "tw", sUserId, apiName + "/" + nServerId);
		uri.addUploadParam("sTweet", sTweet);
		uri.addUploadParam("nServerId", nServerId);

		JSONObject content = executeUploadRequestAsJSONObject(uri, data,
				fileName, cb).getJSONObject("content");

		return content;
	}
	/**
	 * A GET with no parameters of its own. The whole reply object is returned unchanged.
	 */
	public JSONObject getUploadServer(String sUserId) throws HttpResponseException,
			IOException, JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "GetUploadServer");
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}


}
