/*
 * Exposes friend-request and friendship calls for the network code "ok", following the same
 * GoodUri and GoodApi pattern as the other friend handlers. GET reads carry their parameters in
 * the URI. Confirmation and friendship creation are form-encoded POSTs whose body is taken from
 * the uri after the post parameters are added. Calls return a JSONObject for counts and writes,
 * and a JSONArray for lists.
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

public class GoodOrkutFriendHandler extends GoodApi{	

	public GoodOrkutFriendHandler(GoodContext context) {
		super(context);
	}
	
	
	/**
	 * Sends only the acting user with operation GetFriendReqCount, and the count comes back in a
	 * JSONObject.
	 */
	public JSONObject getFriendReqCount(String sUserId) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "GetFriendReqCount");
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpGet);

		return content;
	}
	

	/**
	 * The ints pass through Integer.toString with no bounds check. For example, nPageNum 3 and
	 * nPageSize 25 become "3" and "25".
	 */
	public JSONArray getFriendReqList(String sUserId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "GetFriendReqList");

		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONArray content = (JSONArray) this.executeRequestAsJSONArray(httpGet);
		
		return content;
	}
	
	
	/**
	 * Sends bResponse where the fb and ms handlers send bConfirm, and the value is passed as the
	 * caller gives it.
	 */
	public JSONObject postFriendReqConfirm(String sUserId, String sRequesterId, String bResponse) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "PostFriendReqConfirm");
		
		uri.addPostParam("sRequesterId", sRequesterId);
		uri.addPostParam("bResponse", bResponse);

		HttpPost httpPost = (HttpPost) this.createHttpPost(uri.getPostURI(),"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpPost);
		
		return content;
	}

	/**
	 * Adds sFriendId and then sMessage as post parameters, after which the entity is set on the
	 * request.
	 */
	public JSONObject postFriendship(String sUserId, String sFriendId, String sMessage)
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "PostFriendship");
		
		uri.addPostParam("sFriendId", sFriendId);
		uri.addPostParam("sMessage", sMessage);
		
		HttpPost httpPost = (HttpPost) this.createHttpPost(uri.getPostURI(),"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpPost);
		
		return content;
	}
	
	
	
	/**
	 * sOwnerId is added ahead of the paging values, and the response is read directly as a
	 * JSONArray with no unwrapping.
	 */
	public JSONArray getFriendList(String sUserId, String sOwnerId, int nPageNum, int nPageSize)
			throws HttpResponseException, IOException, JSONException, SNGConnectException{
		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "GetFriendList");
		
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());
		JSONArray content = (JSONArray) this.executeRequestAsJSONArray(httpGet);

		return content;
	}
	
}
