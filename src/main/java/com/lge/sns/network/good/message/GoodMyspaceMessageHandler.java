/*
 * Exposes message listing, threads, sending, replying, marking and deletion for the "ms" network
 * code through request helpers inherited from GoodApi. Each call builds one GoodUri from ctx and
 * sUserId, adds GET query or POST form parameters, executes once and returns the parsed JSON.
 * Several calls take an eCategory that the matching Facebook handler does not use. Thread reads go
 * through a parser of their own. The methods share only ctx, so they can be called in any order.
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

public class GoodMyspaceMessageHandler extends GoodApi {

	public GoodMyspaceMessageHandler(GoodContext connection) {
		super(connection);
	}
	
	/**
	 * Sends the paging pair as decimal strings and returns the reply as an array.
	 */
	public JSONArray getMessageInbox(String sUserId, int nPageNum, int nPageSize)
			throws HttpResponseException, IOException, JSONException,
			SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetMessageInbox");
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}

	/**
	 * Identical in shape to getMessageInbox, with only the API name changed.
	 */
	public JSONArray getMessageOutbox(String sUserId, int nPageNum, int nPageSize)
			throws HttpResponseException, IOException, JSONException,
			SNGConnectException {

		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetMessageOutbox");
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}
	
	/**
	 * Takes title before message, the reverse of GoodFacebookMessageHandler.postMessage.
	 * Recipient, title and message are all sent in the POST form body.
	 */
	public JSONObject postMessage(String sUserId, String sRecipientId,
			String sTitle, String sMessage) throws HttpResponseException,
			IOException, JSONException, SNGConnectException {
		
			GoodUri uri = new GoodUri(ctx, "ms", sUserId, "PostMessage");
			uri.addPostParam("sRecipientId", sRecipientId);
			uri.addPostParam("sTitle", sTitle);
			uri.addPostParam("sMessage", sMessage);
			
			HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
			httpPost.setEntity(uri.getPostEntity());
			
			JSONObject content = executeRequestAsJSONObject(httpPost);
			
			return content;
	}
	
	/**
	 * Sends eCategory along with sThreadId. This is the only read in the class that goes through
	 * executeRequestAsJSONArrayMS instead of executeRequestAsJSONArray, so the two helpers should
	 * not be swapped when editing.
	 */
	public JSONArray getMessageThread(String sUserId, String eCategory,
			String sThreadId) throws HttpResponseException, IOException, JSONException,
			SNGConnectException {
		
			GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetMessageThread");
			uri.addParam("eCategory", eCategory);
			uri.addParam("sThreadId", sThreadId);
			
			HttpGet httpGet = createHttpGet(uri.getURI());
			
			JSONArray message = executeRequestAsJSONArrayMS(httpGet);
			
			return message;
	}
	
	/**
	 * A reply here needs the thread id and also an explicit recipient and title. All four values
	 * go in the form body.
	 */
	public JSONObject postMessageReply(String sUserId, String sThreadId,
			String sRecipientId, String sTitle, String sMessage)
			throws HttpResponseException, IOException, JSONException,
			SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "PostMessageReply");
		uri.addPostParam("sThreadId", sThreadId);
		uri.addPostParam("sRecipientId", sRecipientId);
		uri.addPostParam("sTitle", sTitle);
		uri.addPostParam("sMessage", sMessage);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);
		
		return content;
	}
	
	/**
	 * Like the Facebook mark call, bMark is passed through as a String. eCategory is sent first so
	 * the server receives the category along with the thread.
	 */
	public JSONObject postMessageMark(String sUserId, String eCategory,
			String sThreadId, String bMark) throws HttpResponseException,
			IOException, JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "PostMessageMark");
		uri.addPostParam("eCategory", eCategory);
		uri.addPostParam("sThreadId", sThreadId);
		uri.addPostParam("bMark", bMark);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);
		
		return content;
	}
	
	/**
	 * Deletion is a GET with eCategory and sThreadId as query parameters. The reply is read as a
	 * single object.
	 */
	public JSONObject deleteMessage(String sUserId, String eCategory,
			String sThreadId) throws HttpResponseException, IOException,
			JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "DeleteMessage");
		uri.addParam("eCategory", eCategory);
		uri.addParam("sThreadId", sThreadId);

		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONObject content = executeRequestAsJSONObject(httpGet);

		return content;

	}
	
	/**
	 * Adds the paging pair and then the dFromTime and dToTime window through addByTime, and reads
	 * the reply as an array.
	 */
	public JSONArray getMessageOutboxByTime(String sUserId, int nPageNum, int nPageSize, Date dFromTime, Date dToTime)
			throws HttpResponseException, IOException, JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetMessageOutboxByTime");
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		uri.addByTime(dFromTime, dToTime);
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}
	
	/**
	 * Same construction as getMessageOutboxByTime, aimed at the inbox API name.
	 */
	public JSONArray getMessageInboxByTime(String sUserId, int nPageNum, int nPageSize, Date dFromTime, Date dToTime)
			throws HttpResponseException, IOException, JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetMessageInboxByTime");
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		uri.addByTime(dFromTime, dToTime);
		
		HttpGet httpGet = createHttpGet(uri.getURI());

		JSONArray content = executeRequestAsJSONArray(httpGet);

		return content;
	}
	
	/**
	 * Looks up one thread by id without eCategory and reads it with the plain array parser, unlike
	 * getMessageThread.
	 */
	public JSONArray getMessageInboxById(String sUserId,
			String sThreadId) throws HttpResponseException, IOException,
			JSONException, SNGConnectException {
		
		GoodUri uri = new GoodUri(ctx, "ms", sUserId, "GetMessageInboxById");
		uri.addParam("sThreadId", sThreadId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		
		JSONArray content = executeRequestAsJSONArray(httpGet);
		
		return content;
	}
	
}
