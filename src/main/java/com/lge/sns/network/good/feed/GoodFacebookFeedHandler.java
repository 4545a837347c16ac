/*
 * Wraps the Facebook operations of a feed server, one method per operation, each sending a single
 * HTTP request and returning the parsed JSON reply. Every method builds a GoodUri from the
 * inherited ctx, the network code "fb", the calling user id and an operation name, then adds that
 * operation's parameters. Reads and both delete operations go out as GET with query parameters.
 * Posting feeds, links, comments and like marks goes out as a form-encoded POST whose body is the
 * uri's post entity. The GoodApi helpers run the request and yield a JSONArray or JSONObject to
 * match the return type; their exceptions propagate uncaught.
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
 * @class GoodFacebookFeedHandler
 * 
 * This class handle with facebook feed api
 *
 */
public class GoodFacebookFeedHandler extends GoodApi{
    
	/**
	 * Hands the context to GoodApi and keeps no state of its own, so the calls below do not depend
	 * on one another or on their order.
	 */
	public GoodFacebookFeedHandler(GoodContext connection) {
		super(connection);
	}

	/**
	 * get facebook feeds from feed server.
	 * 
	 * @param sUserId Id of user to post
	 * @param sOwnerId Id of owner to get
	 * @param eCategory Category of feeds
	 * @param nPageNum
	 * @param nPageSize
	 * @return JSONArray
	 */
	public JSONArray getFeed(String sUserId, String sOwnerId, String eCategory, int nPageNum, 
			int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {

		// Page number and size are sent as decimal strings with no range check, so zero or
		// negative values reach the server unchanged.
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetFeed");

		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("eCategory",eCategory);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		// The GET URL carries all four query parameters, and the reply must parse as a JSON array
		// or executeRequestAsJSONArray fails.
		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONArray content = executeRequestAsJSONArray(httpGet);


		return content;
	}
	
	/**
	 * Sends sFeed addressed to sRecipientId as form fields rather than in the query string, with a
	 * content type declaring UTF-8 form encoding.
	 */
	public JSONObject postFeed(String sUserId, String sRecipientId, String sFeed) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostFeed");

		uri.addPostParam("sRecipientId", sRecipientId);
		uri.addPostParam("sFeed",sFeed);

		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");

		// Without this entity the parameters added through addPostParam would not be in the
		// request body, so it is set before the request is executed.
		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);
		return content;
	}
	
	/**
	 * Same POST shape as postFeed, with sURL sent as a third form field next to the text.
	 */
	public JSONObject postLink(String sUserId, String sRecipientId, String sFeed, String sURL)
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostLink");

		uri.addPostParam("sRecipientId",sRecipientId);
		uri.addPostParam("sFeed", sFeed);
		uri.addPostParam("sURL", sURL);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");

		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);
		return content;
	}
	
	/**
	 * Targets an existing feed by sFeedId and returns the reply object as parsed.
	 */
	public JSONObject postFeedComment(String sUserId, String sFeedId, String sComment)
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostFeedComment");

		uri.addPostParam("sFeedId",sFeedId);
		uri.addPostParam("sComment",sComment);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");

		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);
		return content;
	}
	
	/**
	 * Although it removes data, this sends a GET with sFeedId in the query, unlike the POST used
	 * by the writing methods above.
	 */
	public JSONObject deleteFeed(String sUserId, String sFeedId) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "DeleteFeed");

		uri.addParam("sFeedId", sFeedId);
		
		HttpGet httpGet= createHttpGet(uri.getURI());
		
		JSONObject content = executeRequestAsJSONObject(httpGet);
		return content;
	}
	
	/**
	 * Same GET shape as deleteFeed, keyed by sCommentId instead of a feed id.
	 */
	public JSONObject deleteFeedComment(String sUserId, String sCommentId) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "DeleteFeedComment");

		uri.addParam("sCommentId", sCommentId);
		
		HttpGet httpGet= createHttpGet(uri.getURI());
		
		JSONObject content = executeRequestAsJSONObject(httpGet);
		return content;
	}
	
	/**
	 * The method name is spelled Attachement while the operation string sent is GetFeedAttachment;
	 * only the operation string reaches the server.
	 */
	public JSONArray getFeedAttachement(String sUserId, String sFeedId) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetFeedAttachment");

		uri.addParam("sFeedId",sFeedId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		
		JSONArray content = executeRequestAsJSONArray(httpGet);
		return content;
	}
	
	/**
	 * Takes only paging, with no owner or category parameter, unlike getFeed.
	 */
	public JSONArray getLiveFeed(String sUserId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetLiveFeed");

		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	public JSONArray getLiveFeedByTime(String sUserId, String eCategory, int nPageNum, 
							int nPageSize, String nFromTime, String nToTime) 
								throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetLiveFeedByTime");

		// Sends a fixed version of 1.1, as getFeedByTime and getFeedById also do; the other
		// operations here send no version.
		uri.addParam("version", "1.1");
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		uri.addParam("eCategory", eCategory);
		// Each bound is parsed as a long and divided by 1000 with truncation, so "1300000000999"
		// becomes "1300000000"; a value in milliseconds thus reaches the server in whole seconds.
		// A null or non-numeric string throws NumberFormatException here, before any request is
		// made.
		uri.addParam("nFromTime", Long.toString(Long.parseLong(nFromTime) / 1000));
		uri.addParam("nToTime", Long.toString(Long.parseLong(nToTime) / 1000));

		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	/**
	 * Combines getFeed's owner, category and paging parameters with the version and time-window
	 * handling of getLiveFeedByTime.
	 */
	public JSONArray getFeedByTime(String sUserid , String sOwnerId , String eCategory, 
							int nPageNum, int nPageSize, String nFromTime, String nToTime) 
								throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserid, "GetFeedByTime");

		uri.addParam("version", "1.1");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("eCategory",eCategory);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		uri.addParam("nFromTime", Long.toString(Long.parseLong(nFromTime) / 1000));
	    uri.addParam("nToTime", Long.toString(Long.parseLong(nToTime) / 1000));

		HttpGet httpGet = createHttpGet(uri.getURI());
		
		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	/**
	 * Pages over one feed's like list, using the same page number and size convention as the other
	 * list calls.
	 */
	public JSONArray getLikeList(String sUserId, String sFeedId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetLikeList");
		uri.addParam("sFeedId", sFeedId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	/**
	 * bMark is passed through as the string given; this method neither converts nor validates it.
	 */
	public JSONObject postLikeMark(String sUserId, String sFeedId, String bMark) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostLikeMark");

		uri.addPostParam("sFeedId", sFeedId);
		uri.addPostParam("bMark", bMark);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");

		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);
		return content;
	}

	/**
	 * Returns an array even for a single id, because the reply is parsed with
	 * executeRequestAsJSONArray.
	 */
	public JSONArray getFeedById(String sUserId, String sFeedId) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetFeedById");

		uri.addParam("sFeedId", sFeedId);
		uri.addParam("version", "1.1");

		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	/**
	 * Sends getFeed's parameters plus sFriendId, all as query parameters.
	 */
	public JSONArray getWallToWall(String sUserId, String sOwnerId, String sFriendId,  
			String eCategory,int nPageNum, int nPageSize) 
					throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetWallToWall");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("eCategory", eCategory);
		uri.addParam("sFriendId", sFriendId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	/**
	 * Pages through the comments of one feed, identified by sFeedId, with the same paging
	 * convention.
	 */
	public JSONArray getFeedCommentN(String sUserId, String sFeedId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, JSONException, SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetFeedCommentN");
		uri.addParam("sFeedId", sFeedId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}
}
