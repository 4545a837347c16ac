/*
 * Exposes friend-request and friendship calls for the network code "fb". Each call is built as a
 * GoodUri from ctx, the acting user and an operation name, then sent through GoodApi's request
 * helpers. Reads use GET with URI parameters, while confirming a request and creating a friendship
 * use form-encoded POSTs whose body is the uri's post entity. The count and write calls return a
 * JSONObject, and the list calls return a JSONArray.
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

public class GoodFacebookFriendHandler extends GoodApi{	

	public GoodFacebookFriendHandler(GoodContext context) {
		super(context);
	}
	
	
	/**
	 * Takes no parameters beyond the acting user, and the count comes back inside a JSONObject.
	 */
	public JSONObject getFriendReqCount(String sUserId) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetFriendReqCount");
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpGet);

		return content;
	}
	

	/**
	 * The page values are turned into strings as given, with no bounds check. For example, page 1
	 * of size 10 sends "1" and "10".
	 */
	public JSONArray getFriendReqList(String sUserId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetFriendReqList");

		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONArray content = (JSONArray) this.executeRequestAsJSONArray(httpGet);
		
		return content;
	}
	
	

	/**
	 * The requester is named by sRequesterId and bConfirm is passed unchanged as a String. Both
	 * are added before the POST entity is taken from uri.
	 */
	public JSONObject postFriendReqConfirm(String sUserId, String sRequesterId, String bConfirm) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostFriendReqConfirm");
		
		uri.addPostParam("sRequesterId", sRequesterId);
		uri.addPostParam("bConfirm", bConfirm);

		HttpPost httpPost = (HttpPost) this.createHttpPost(uri.getPostURI(),"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpPost);
		
		return content;
	}
	


	public JSONArray getFriendList(String sUserId, String sOwnerId, int nPageNum, int nPageSize)
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetFriendList");
		
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());
		// The friend list comes wrapped in an object under "friends"
		JSONArray content = (JSONArray) super.executeRequestAsJSONObject(httpGet).getJSONArray("friends");
		
		// The returned value is only the inner array, so any other keys in the response object are
		// dropped. getJSONArray throws JSONException when "friends" is missing or is not an array.
		return content;
	}
	
	
	/**
	 * Sends only sFriendId, whereas the ms and ok handlers also send a sMessage parameter.
	 */
	public JSONObject postFriendship(String sUserId, String sFriendId)
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostFriendship");
		
		uri.addPostParam("sFriendId", sFriendId);
		
		HttpPost httpPost = (HttpPost) this.createHttpPost(uri.getPostURI(),"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpPost);
		
		return content;
	}
	
}
