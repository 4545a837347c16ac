/*
 * Exposes message inbox, outbox and thread operations for the "fb" network code. Each method
 * builds one GoodUri, sends one HTTP request through helpers inherited from GoodApi and returns
 * the parsed JSON. Listing calls use GET with paging and, in the ByTime variants, a time window
 * added by GoodUri.addByTime; they return arrays. Sending, replying and marking use url-encoded
 * UTF-8 POST bodies and return one object. Deletion stands apart as a GET. The methods keep no
 * state of their own, so call order does not matter.
 */
package com.lge.sns.network.good.message;

import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodApi;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodUri;

import java.io.IOException;
import java.util.Date;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodFacebookMessageHandler extends GoodApi {

	public GoodFacebookMessageHandler(GoodContext connection) {
		super(connection);
	}

	/**
	 * Page number and size are converted with Integer.toString, so 1 and 25 go out as "1" and
	 * "25". The reply is read as a JSON array.
	 */
	public JSONArray getMessageInbox(String sUserId, int nPageNum, int nPageSize)
			throws HttpResponseException, IOException, JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetMessageInbox");
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}
	
	/**
	 * Mirrors getMessageInbox parameter for parameter, differing only in the API name.
	 */
	public JSONArray getMessageOutbox(String sUserId, int nPageNum, int nPageSize)
			throws HttpResponseException, IOException, JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetMessageOutbox");
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}
	
	/**
	 * Takes its parameters in the order recipient, message, then title, which is the reverse of
	 * GoodMyspaceMessageHandler.postMessage for the last two. Positional callers must follow this
	 * signature. All three values travel in the POST form body.
	 */
	public JSONObject postMessage(String sUserId, String sRecipientId,
			String sMessage, String sTitle) throws HttpResponseException,
			IOException, JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostMessage");
		uri.addPostParam("sRecipientId", sRecipientId);
		uri.addPostParam("sMessage", sMessage);
		uri.addPostParam("sTitle", sTitle);

		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);

		return content;
	}
	
	/**
	 * Addresses the reply by sThreadId alone, with no recipient, and sends both values in the form
	 * body.
	 */
	public JSONObject postMessageReply(String sUserId, String sThreadId, String sMessage)
			throws HttpResponseException, IOException, JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostMessageReply");
		uri.addPostParam("sThreadId", sThreadId);
		uri.addPostParam("sMessage", sMessage);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);
		
		return content;
	}
	
	/**
	 * bMark is taken as a String and sent exactly as given, so the caller decides its textual
	 * form.
	 */
	public JSONObject postMessageMark(String sUserId, String sThreadId, String bMark)
			throws HttpResponseException, IOException, JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "PostMessageMark");
		uri.addPostParam("sThreadId", sThreadId);
		uri.addPostParam("bMark", bMark);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);
		
		return content;
	}
	
	/**
	 * Unlike the other writes in this class, deletion is sent as a GET with sThreadId in the query
	 * string. The reply is read as one object.
	 */
	public JSONObject deleteMessage(String sUserId, String sThreadId) throws HttpResponseException,
			IOException, JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "DeleteMessage");
		uri.addParam("sThreadId", sThreadId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;
	}
	
	/**
	 * Adds the paging values first and then lets addByTime attach dFromTime and dToTime. How the
	 * two dates are encoded is left to GoodUri.
	 */
	public JSONArray getMessageInboxByTime(String sUserId, int nPageNum, int nPageSize, Date dFromTime, Date dToTime) throws HttpResponseException,
			IOException, JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetMessageInboxByTime");
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		uri.addByTime(dFromTime, dToTime);
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}
	
	/**
	 * Same construction as getMessageInboxByTime, aimed at the outbox API name.
	 */
	public JSONArray getMessageOutboxByTime(String sUserId, int nPageNum, int nPageSize, Date dFromTime, Date dToTime) throws HttpResponseException,
			IOException, JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetMessageOutboxByTime");
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		uri.addByTime(dFromTime, dToTime);
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}
	
	/**
	 * Fetches one thread by its id but still reads the reply as an array, so callers index into
	 * the result.
	 */
	public JSONArray getMessageInboxById(String sUserId,
			String sThreadId) throws HttpResponseException, IOException,
			JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetMessageInboxById");
		uri.addParam("sThreadId", sThreadId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		
		JSONArray content = executeRequestAsJSONArray(httpGet);
		
		return content;
	}
	
	/**
	 * Adds the paging pair to the thread lookup of getMessageInboxById, so a long thread can be
	 * read page by page.
	 */
	public JSONArray getMessageThreadN(String sUserId,
			String sThreadId, int nPageNum, int nPageSize) throws HttpResponseException, IOException,
			JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetMessageThreadN");
		uri.addParam("sThreadId", sThreadId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		
		JSONArray content = executeRequestAsJSONArray(httpGet);
		
		return content;
	}
	
	/**
	 * Adds the thread id, the paging pair and then the time window, in that order, which is the
	 * combination of getMessageThreadN and the ByTime listings.
	 */
	public JSONArray getMessageThreadByTimeN(String sUserId, String sThreadId, int nPageNum, int nPageSize
			, Date dFromTime, Date dToTime) throws HttpResponseException, IOException,
			JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "fb", sUserId, "GetMessageThreadByTimeN");
		uri.addParam("sThreadId", sThreadId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		uri.addByTime(dFromTime, dToTime);
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		
		JSONArray content = executeRequestAsJSONArray(httpGet);
		
		return content;
	}
	
}
