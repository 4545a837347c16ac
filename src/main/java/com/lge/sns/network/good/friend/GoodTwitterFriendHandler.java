/*
 * Covers follow lists, name-to-id lookup and creating a following for the network code "tw", using
 * the same GoodUri and GoodApi request pattern as the other handlers. The following list goes
 * through a private helper that picks the operation name from an int type. Lookups and list reads
 * are GETs, and following creation is a form-encoded POST. The GET calls also log the built uri
 * with Logging.d under the tag "myTest".
 */
package com.lge.sns.network.good.friend;

import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodApi;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodUri;
import com.lge.sns.util.Logging;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodTwitterFriendHandler extends GoodApi{	

	public GoodTwitterFriendHandler(GoodContext context) {
		super(context);
	}
	

	/**
	 * Passes type 1, so getFollowList uses the GetFollowingList operation.
	 */
	public JSONArray getFollowingList(String sUserId, String sOwnerId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		return getFollowList(sUserId, 1, sOwnerId, nPageNum, nPageSize);
	}
	
	
	// type 0: followers, type 1: following
	private JSONArray getFollowList(String sUserId, int type, String sOwnerId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		
		GoodUri uri = null;
		// Only types 0 and 1 select an operation, and the sole caller in this class passes 1.
		switch(type){
		case 0:
			uri = new GoodUri(ctx, "tw", sUserId, "GetFollowerList");
			break;
		case 1:
			uri = new GoodUri(ctx, "tw", sUserId, "GetFollowingList");
			break;
		default:
			break;	
		}
		// The paging values go in before sOwnerId, and the ints are sent as decimal strings
		// without bounds checks.
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		uri.addParam("sOwnerId", sOwnerId);
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		// The uri is logged before the request runs, so it is recorded even when the request then
		// fails.
		Logging.d("myTest", uri.toString());
		
		JSONArray content = (JSONArray) this.executeRequestAsJSONArray(httpGet);
		return content;
	}
	
	
	/**
	 * Sends sName unchanged as a URI parameter, and the result is a single JSONObject rather than
	 * a list.
	 */
	public JSONObject getUidByNickname(String sUserId, String sName) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "GetUidByNickname");
		
		uri.addParam("sName", sName);
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());
		Logging.d("myTest", uri.toString());
		
		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpGet);
		return content;
	}
	
	
	/**
	 * sPeopleId is the only post parameter, and the acting user is identified through the sUserId
	 * given to GoodUri.
	 */
	public JSONObject postFollowingCreate(String sUserId, String sPeopleId) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "PostFollowingCreate");
		
		uri.addPostParam("sPeopleId", sPeopleId);
		HttpPost httpPost = (HttpPost) this.createHttpPost(uri.getPostURI(),"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpPost);

		return content;
	}

	
}
