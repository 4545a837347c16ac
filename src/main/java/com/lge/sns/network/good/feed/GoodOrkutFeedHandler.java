/*
 * Wraps the Orkut operations of the feed server. Each method builds a GoodUri from the inherited
 * ctx, the network code "ok", the user id and an operation name, adds parameters, and lets the
 * GoodApi helpers run the request and parse the reply. Reads go out as GET. Posting and deleting
 * scraps and posting a status go out as form-encoded UTF-8 POST bodies taken from the uri.
 */
package com.lge.sns.network.good.feed;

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

/**
 * @class GoodOrkutFeedHandler
 * 
 * This class handle with orkut feed api
 *
 */
public class GoodOrkutFeedHandler extends GoodApi{
    
	/**
	 * Passes the context to GoodApi; no state is kept here, so calls are independent.
	 */
	public GoodOrkutFeedHandler(GoodContext connection){	
		super(connection);
	}

	/**
	 * get orkut feeds from feed server.
	 * 
	 * @param sUserId Id of user to post
	 * @param sOwnerId Id of owner to get
	 * @param nPageNum
	 * @param nPageSize
	 * @return JSONObject
	 */
	public JSONObject getScrap(String sUserId, String sOwnerId, int nPageNum,
			int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {

		// Unlike the other list reads, the reply is parsed with executeRequestAsJSONObject, so it
		// comes back as one object rather than an array.
		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "GetScrap");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}

	public JSONObject postScrap(String sUserId, String sRecipientId,
           			String sScrap) throws HttpResponseException, IOException, JSONException, SNGConnectException {
          
		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "PostScrap");

		uri.addPostParam("sRecipientId", sRecipientId);
		uri.addPostParam("sScrap", sScrap);
		
		HttpPost httpPost= createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = executeRequestAsJSONObject(httpPost);
		return content;
	}
	
	public JSONObject deleteScrap(String sUserId, String sScrapId)
           				throws HttpResponseException, IOException, JSONException, SNGConnectException {

		// Deletion here is a POST with sScrapId in the form body rather than in the query, so the
		// entity must be attached for the id to reach the server.
		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "DeleteScrap");
		uri.addPostParam("sScrapId", sScrapId);
		
		HttpPost httpPost= createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = executeRequestAsJSONObject(httpPost);
		return content;
	}
	
	public JSONObject postMyStatus(String sUserId,String sStatus)
              		throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ok", sUserId, "PostMyStatus");
		
		// A single form field carries the status text.
		uri.addPostParam("sStatus", sStatus);
		
		HttpPost httpPost= createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = executeRequestAsJSONObject(httpPost);
		return content;
	}

	public JSONArray getFriendsUpdates(String sUserId,int nPageNum,int nPageSize)
           	throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ok", sUserId,"GetFriendsUpdates");

		// Paging only; page values become decimal strings without a range check.
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);
		return content;
	}

    public JSONArray getFriendsUpdatesByTime(String sUserId, int nPageNum, int nPageSize,
            String nFromTime, String nToTime)
                    throws HttpResponseException, IOException, JSONException, SNGConnectException {

        GoodUri uri = new GoodUri(ctx, "ok", sUserId, "GetFriendsUpdatesByTime");
    	uri.addParam("nPageNum", Integer.toString(nPageNum));
    	uri.addParam("nPageSize", Integer.toString(nPageSize));
    	// Both bounds are parsed and divided by 1000 with truncation, e.g. "1300000000250" becomes
    	// "1300000000". Null or non-numeric strings throw NumberFormatException before any request
    	// is sent.
    	uri.addParam("nFromTime", Long.toString(Long.parseLong(nFromTime) / 1000));
        uri.addParam("nToTime", Long.toString(Long.parseLong(nToTime) / 1000));

        HttpGet httpGet = createHttpGet(uri.getURI());
        JSONArray content = executeRequestAsJSONArray(httpGet);

        return content;
    }
}
