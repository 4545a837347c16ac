/*
 * Exposes friend-request and friendship calls for the network code "ms", in the same form as the
 * other friend handlers. Each method builds a GoodUri from ctx, the acting user and an operation
 * name, and sends it through GoodApi. Reads are GETs with URI parameters, and writes are
 * form-encoded POSTs whose body is the uri's post entity. Count and write calls return a
 * JSONObject, and list calls return a JSONArray read straight from the response.
 */
package com.lge.sns.network.good.friend;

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

public class GoodMyspaceFriendHandler extends GoodApi{	

	public GoodMyspaceFriendHandler(GoodContext context) {
		super(context);
	}
	
	/**
	 * Uses the same single GET as the other networks' handlers, differing only in the network code
	 * given to GoodUri.
	 */
	public JSONObject getFriendReqCount(String sUserId) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetFriendReqCount");
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpGet);

		return content;
	}
	

	
	/**
	 * Paging values are sent as decimal strings without range checks, so page 0 or size -1 are
	 * passed on as "0" and "-1".
	 */
	public JSONArray getFriendReqList(String sUserId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetFriendReqList");

		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONArray content = (JSONArray) this.executeRequestAsJSONArray(httpGet);
		
		return content;
	}
	
	
	/**
	 * Names the request with sRequestId, where the fb and ok handlers send sRequesterId; bConfirm
	 * is passed unchanged as a String.
	 */
	public JSONObject postFriendReqConfirm(String sUserId, String sRequestId, String bConfirm) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "PostFriendReqConfirm");
		
		uri.addPostParam("sRequestId", sRequestId);
		uri.addPostParam("bConfirm", bConfirm);

		HttpPost httpPost = (HttpPost) this.createHttpPost(uri.getPostURI(),"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpPost);
		
		return content;
	}
	

	
	/**
	 * Reads the response directly as a JSONArray, unlike the fb handler, which takes the array
	 * from its "friends" key.
	 */
	public JSONArray getFriendList(String sUserId, String sOwnerId, int nPageNum, int nPageSize)
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetFriendList");
		
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());
		JSONArray content = (JSONArray) this.executeRequestAsJSONArray(httpGet);

		return content;
	}
	

	
	/**
	 * Both sFriendId and sMessage go into the POST body unchanged, and both are added before the
	 * entity is attached to the request.
	 */
	public JSONObject postFriendship(String sUserId, String sFriendId, String sMessage)
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "PostFriendship");
		
		uri.addPostParam("sFriendId", sFriendId);
		uri.addPostParam("sMessage", sMessage);
		
		HttpPost httpPost = (HttpPost) this.createHttpPost(uri.getPostURI(),"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpPost);
		
		return content;
	}
	
}
