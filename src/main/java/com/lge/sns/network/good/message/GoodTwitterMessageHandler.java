/*
 * Wraps the remote direct-message actions for one account. Each public method builds a GoodUri
 * from the inherited ctx, the service code "tw", the caller's user id and an action name. It then
 * sends either a GET with query parameters or a form-encoded POST and returns the parsed JSON
 * body. Inbox and outbox reads share two private helpers that differ only in the action name
 * picked by a 0/1 type code. Exceptions from building, sending or parsing pass straight to the
 * caller.
 */
package com.lge.sns.network.good.message;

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

public class GoodTwitterMessageHandler extends GoodApi {

	public GoodTwitterMessageHandler(GoodContext connection) {
		super(connection);
	}
	
	/**
	 * 1:1 메시지 보내기(POST)
	 */
	public JSONObject postMessage(String sUserId, String sRecipientId, String sMessage) throws HttpResponseException, IOException, SNGConnectException, JSONException {
		// Recipient and text go in the POST body through addPostParam, not in the query string.
		// Both are added before getPostEntity is called, so the entity set on the request carries
		// them.
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "PostMessage");
		uri.addPostParam("sRecipientId", sRecipientId);
		uri.addPostParam("sMessage", sMessage);
		
		HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());
		
		JSONObject content = executeRequestAsJSONObject(httpPost);

		return content;
	}
	
	/**
	 * 받은 메시지함에 있는 메시지 제거
	 */
	public JSONObject deleteMessage(String sUserId, String sMessageId) throws HttpResponseException, IOException, SNGConnectException, JSONException {
		// Deletion is sent as a GET with the message id as a query parameter, and the server's
		// JSON object is returned unchanged.
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "DeleteMessage");
		uri.addParam("sMessageId", sMessageId);
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONObject content = executeRequestAsJSONObject(httpGet);
		
		return content;
	}
	
	/**
	 * 받은 메시지 가져오기
	 */
	public JSONArray getMessageInbox(String sUserId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, SNGConnectException, JSONException {
		// Type code 0 selects the inbox action in getMessage, and the outbox wrapper passes 1. The
		// ById wrappers use the same codes.
		return getMessage(sUserId, 0, nPageNum, nPageSize);
	}
	
	/**
	 * 보낸 메시지 가져오기
	 */
	public JSONArray getMessageOutbox(String sUserId, int nPageNum, int nPageSize) throws HttpResponseException, IOException, SNGConnectException, JSONException {
		return getMessage(sUserId, 1, nPageNum, nPageSize);
	}
	
	/**
	 * Maps type to an action name, where 0 is inbox and 1 is outbox. Any other value leaves uri
	 * null, so the first addParam throws NullPointerException. Paging values are sent as decimal
	 * strings: nPageNum 2 and nPageSize 20 become "2" and "20".
	 */
	private JSONArray getMessage(String sUserId, int type, int nPageNum, int nPageSize) throws HttpResponseException, IOException, SNGConnectException, JSONException {
		GoodUri uri = null;
		switch (type) {
			case 0:
				uri = new GoodUri(ctx, "tw", sUserId, "GetMessageInbox");
				break;
			case 1:
				uri = new GoodUri(ctx, "tw", sUserId, "GetMessageOutbox");
				break;
		}
		
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONArray content = executeRequestAsJSONArray(httpGet);
		
		return content;
	}
	
	/**
	 * 메시지 아이디가 nMessageIdFrom과 nMessageIdTo사이의 받은 메시지 가져오기
	 */
	public JSONArray getMessageInboxById(String sUserId, String nMessageIdFrom, String nMessageIdTo, int nPageNum, int nPageSize) throws HttpResponseException, IOException, SNGConnectException, JSONException {
		return getMessageById(sUserId, 0, nMessageIdFrom, nMessageIdTo, nPageNum, nPageSize);
	}
	
	/**
	 * 메시지 아이디가 nMessageIdFrom과 nMessageIdTo사이의 보낸 메시지 가져오기
	 */
	public JSONArray getMessageOutboxById(String sUserId, String nMessageIdFrom, String nMessageIdTo, int nPageNum, int nPageSize) throws HttpResponseException, IOException, SNGConnectException, JSONException {
		return getMessageById(sUserId, 1, nMessageIdFrom, nMessageIdTo, nPageNum, nPageSize);
	}
	
	/**
	 * Mirrors getMessage with the ById actions. The from and to ids are passed through as strings
	 * without checks or conversion, so they are added exactly as given.
	 */
	private JSONArray getMessageById(String sUserId, int type, String nMessageIdFrom, String nMessageIdTo, int nPageNum, int nPageSize) throws HttpResponseException, IOException, SNGConnectException, JSONException {
		GoodUri uri = null;
		switch (type) {
			case 0:
				uri = new GoodUri(ctx, "tw", sUserId, "GetMessageInboxById");
				break;
			case 1:
				uri = new GoodUri(ctx, "tw", sUserId, "GetMessageOutboxById");
				break;
		}
		
		uri.addParam("nMessageIdFrom", nMessageIdFrom);
		uri.addParam("nMessageIdTo", nMessageIdTo);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = createHttpGet(uri.getURI());
		JSONArray content = executeRequestAsJSONArray(httpGet);
		
		return content;
	}
}
