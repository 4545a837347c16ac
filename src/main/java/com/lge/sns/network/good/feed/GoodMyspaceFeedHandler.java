/*
 * Wraps the MySpace operations of the feed server in the same pattern as the other feed handlers:
 * a GoodUri is built from the inherited ctx, the network code "ms", the user id and an operation
 * name, parameters are added, and the GoodApi helpers run the request and parse the reply. Comment
 * and stream reads and deleteComment use GET with query parameters. postComment and postStream
 * send a form-encoded UTF-8 POST body taken from the uri.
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
 * @class GoodMyspaceFeedHandler
 * 
 * This class handle with myspace feed api
 *
 */
public class GoodMyspaceFeedHandler extends GoodApi{
    
	/**
	 * Passes the context to GoodApi; the class keeps no fields, so each call stands alone.
	 */
	public GoodMyspaceFeedHandler(GoodContext connection){
		super(connection);
	}

	/**
	 * get myspace comments from feed server.
	 * 
	 * @param sUserId Id of user to post
	 * @param sOwnerId Id of owner to get
	 * @param eCategory Category of feeds
	 * @param nPageNum
	 * @param nPageSize
	 * @return JSONArray
	 */

	public JSONArray getComment(String sUserId, String sOwnerId, String eCategory, int nPageNum,
			int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {

		// Category and paging are passed through as given, and page values become decimal strings
		// with no range check.
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetComment");

		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("eCategory", eCategory);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	/**
	 * All five fields go into the POST body; bProhibitComments is a string that this method
	 * neither converts nor checks.
	 */
	public JSONObject postComment(String sUserId, String sTargetOwnerId, String sCommentTargetId, 
					String sComment, String eCategory, String bProhibitComments) 
							throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "PostComment");

		uri.addPostParam("sTargetOwnerId", sTargetOwnerId);
		uri.addPostParam("sCommentTargetId",sCommentTargetId);
		uri.addPostParam("sComment", sComment);
		uri.addPostParam("eCategory", eCategory);
		uri.addPostParam("bProhibitComments", bProhibitComments);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");

		// Attaching the post entity is what puts the added form fields into the request, so it
		// comes before execution.
		httpPost.setEntity(uri.getPostEntity());			
		
		JSONObject content = executeRequestAsJSONObject(httpPost);
		return content;
	}

	public JSONObject deleteComment(String sUserId, String sTargetOwnerId, String sCommentTargetId, 
												String sCommentId, String eCategory) 
														throws HttpResponseException, IOException, JSONException, SNGConnectException {

		// A delete sent as GET: the comment is identified by target owner, target id, comment id
		// and category, all in the query string.
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "DeleteComment");

		uri.addParam("sTargetOwnerId", sTargetOwnerId);
		uri.addParam("sCommentTargetId",sCommentTargetId);
		uri.addParam("sCommentId", sCommentId);
		uri.addParam("eCategory", eCategory);
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}


	/**
	 * Paging and category only; the stream belongs to the user given to the uri.
	 */
	public JSONArray getStream(String sUserId, String eCategory, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetStream");
		uri.addParam("eCategory", eCategory);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	/**
	 * The mood text and emoticon travel as separate form fields alongside the status text.
	 */
	public JSONObject postStream(String sUserId, String	sStatus,	String	sMoodFieldText, String	sMoodEmoticon) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "PostStream");

		uri.addPostParam("sStatus", sStatus);
		uri.addPostParam("sMoodFieldText",sMoodFieldText);
		uri.addPostParam("sMoodEmoticon", sMoodEmoticon);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");

		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);
		return content;
	}

    public JSONArray getStreamByTime(String sUserId, String eCategory, int nPageNum,
    						int nPageSize, String nFromTime, String nToTime)
    								throws HttpResponseException, IOException, JSONException, SNGConnectException {

		// Unlike the Facebook time queries, no version parameter is sent.
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetStreamByTime");
	
		uri.addParam("eCategory", eCategory);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		// Both bounds are parsed and divided by 1000 with truncation, e.g. "1300000000500" becomes
		// "1300000000". A null or non-numeric string throws NumberFormatException before any
		// request is sent.
		uri.addParam("nFromTime", Long.toString(Long.parseLong(nFromTime) / 1000));
		uri.addParam("nToTime", Long.toString(Long.parseLong(nToTime) / 1000));
	
		HttpGet httpGet = createHttpGet(uri.getURI());
	
		JSONArray content = executeRequestAsJSONArray(httpGet);
	
		return content;
    	}

    public JSONArray getCommentByTime(String sUserId, String sOwnerId, String eCategory,
    						int nPageNum, int nPageSize, String nFromTime, String nToTime)
    								throws HttpResponseException, IOException, JSONException, SNGConnectException {
	
		// Same time handling as getStreamByTime, plus an sOwnerId query parameter.
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetCommentByTime");
	
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("eCategory", eCategory);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		uri.addParam("nFromTime", Long.toString(Long.parseLong(nFromTime) / 1000));
		uri.addParam("nToTime", Long.toString(Long.parseLong(nToTime) / 1000));
	
		HttpGet httpGet = createHttpGet(uri.getURI());
	
		JSONArray content = executeRequestAsJSONArray(httpGet);
	
		return content;
    	}

}
