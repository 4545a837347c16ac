/*
 * Adapts the Myspace message handler from GoodFactory to the common message-adapter interface,
 * turning its JSON replies into MessageThread, Message and Recipient objects tagged with sns id
 * "ms". Each public call fetches the handler from the factory singleton, makes one request, and
 * passes the JSON to a private parser or to the inherited getJsonString/parseResult helpers, so
 * the adapter keeps no state between calls. Thread lists from the inbox, outbox, time-range and
 * single-thread queries all go through parseThreadBox. A thread's messages go through
 * parseMessage, which calls parseRecipient for each message. Delete, mark and message-list calls
 * always send the fixed category "Inbox".
 */
package com.lge.sns.networkadapter.good.message;

import com.lge.sns.agent.message.Message;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.Recipient;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.message.GoodMyspaceMessageHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodMyspaceMessageNetworkAdapter extends GoodMessageNetworkAdapter{
	
	public GoodMyspaceMessageNetworkAdapter() {
	}

	/*
	 * Get Message ThreadBox
	 */
	@Override
	public List<MessageThread> getThreadInbox(String userId, int pageNum, int pageSize) throws SNGConnectException,
	HttpResponseException, IOException, JSONException {
		GoodMyspaceMessageHandler message;
		
		List<MessageThread> ret;
		
		message=GoodFactory.getInstance().getMessageMS();
		// The handler returns a JSON array of thread summaries, and the literal "Inbox" becomes
		// each thread's type so callers can tell which box a thread came from.
		ret =parseThreadBox(message.getMessageInbox(userId, pageNum, pageSize), userId, "Inbox");
		
		return ret;
	}

	public List<MessageThread> getThreadOutbox(String userId, int pageNum, int pageSize) throws SNGConnectException,
	HttpResponseException, IOException, JSONException {
		GoodMyspaceMessageHandler message;
		
		List<MessageThread> ret;
		
		message=GoodFactory.getInstance().getMessageMS();
		ret =parseThreadBox(message.getMessageOutbox(userId, pageNum, pageSize), userId, "Outbox");
		
		return ret;
	}

	/**
	 * Builds one MessageThread per array element, in array order, and an empty array yields an
	 * empty list. The mode argument is stored verbatim as the thread type, and userId is the
	 * account owner, not the author.
	 */
	private List<MessageThread> parseThreadBox(JSONArray jsonArr, String userId, String mode) throws JSONException {

		List<MessageThread> messageThreadList = new ArrayList<MessageThread>();

		int length = jsonArr.length();
		for(int i=0; i<length; i++) {

			JSONObject json = jsonArr.getJSONObject(i);

			MessageThread messageThread = new MessageThread();
			
			messageThread.setSnsId("ms");
			messageThread.setUserId(userId);
			messageThread.setThreadType(mode);
			
			messageThread.setThreadId(this.getJsonString(json,"sThreadId"));
			messageThread.setAuthorId(this.getJsonString(json, "sAuthorId"));
			// Only sName is read for names, so the author, display and user names all get the same
			// value.
			messageThread.setAuthorName(this.getJsonString(json,"sName"));
			messageThread.setDisplayName(this.getJsonString(json,"sName"));
			messageThread.setUserName(this.getJsonString(json, "sName"));
			messageThread.setAvatarUrl(this.getJsonString(json, "sImg"));
			messageThread.setTitle(this.getJsonString(json, "sTitle"));
			// nTime is read as seconds and scaled to milliseconds for Date, so 1300000000 becomes
			// 1300000000000 ms. The long cast comes before the multiply, so the product is
			// computed in 64-bit arithmetic.
			messageThread.setPublishedDate(new Date((long)this.getJsonLong(json, "nTime") * 1000));
			messageThread.setUnread(this.getJsonInt(json, "bUnread"));
			// Content repeats sTitle, because no separate body field is read from the summary.
			messageThread.setContent(this.getJsonString(json, "sTitle"));
			// The recipient list holds exactly one entry, built from the thread's author fields
			// sAuthorId and sName.
			List<Recipient> recipients = new ArrayList<Recipient>();
			Recipient recipient = new Recipient();
			recipient.setRecipientId(this.getJsonString(json,"sAuthorId"));
			recipient.setRecipientName(this.getJsonString(json, "sName"));			
			recipients.add(recipient);
			messageThread.setRecipients(recipients);
			messageThreadList.add(messageThread);
		}

		return messageThreadList;
	}

	/**
	 * Expects the thread id in the last array element and the messages in all earlier ones. For
	 * [m0, m1, meta] it yields two Messages, both stamped with meta's sThreadId. A one-element
	 * array yields an empty list. An empty array makes the index length-1 equal -1, which
	 * getJSONObject rejects with a JSONException.
	 */
	private List<Message> parseMessage(JSONArray jsonArr) throws JSONException {

		List<Message> messageList = new ArrayList<Message>();
		int length = jsonArr.length();

		// the last element carries the thread id, the others are the messages
		JSONObject json = jsonArr.getJSONObject(length-1);
		String threadId = this.getJsonString(json,"sThreadId");

		// Stops before length-1 so the trailing thread-id object is not parsed as a message.
		for(int i=0; i<length-1; i++) {
			json = jsonArr.getJSONObject(i);
			Message message = new Message();

			message.setThreadId(threadId);

			message.setAuthorId(this.getJsonString(json, "sAuthorId"));
			message.setDisplayName(this.getJsonString(json,"sDisplayName"));
			message.setUserName(this.getJsonString(json, "sRealName"));
			message.setAuthorName(this.getJsonString(json,"sDisplayName"));
			message.setAvatarUrl(this.getJsonString(json, "sImg"));
			// Uses nOrgTime rather than nTime, again converting seconds to milliseconds.
			message.setPublishedDate(new Date((long)this.getJsonLong(json, "nOrgTime") * 1000));
			message.setBody(this.getJsonString(json, "sMessage"));
			message.setMessageId(this.getJsonString(json, "sMessageId"));
			
			// Each message must carry a "Recipient" array. If it is absent, getJSONArray throws
			// JSONException and aborts the whole list.
			List<Recipient> recipient = parseRecipient(json.getJSONArray("Recipient"));
			message.setMessageRecipients(recipient);
			messageList.add(message);
		}

		return messageList;
	}

	/**
	 * Maps each element's sRecipientId and sDisplayName to a Recipient, keeping array order. An
	 * empty array gives an empty list.
	 */
	private List<Recipient> parseRecipient(JSONArray jsonArr) throws JSONException {

		List<Recipient> recipientList = new ArrayList<Recipient>();
		int length = jsonArr.length();

		for(int i=0; i<length; i++) {
			JSONObject json = jsonArr.getJSONObject(i);
			Recipient recipient = new Recipient();

			recipient.setRecipientId(this.getJsonString(json,"sRecipientId"));
			recipient.setRecipientName(this.getJsonString(json,"sDisplayName"));

			recipientList.add(recipient);
		}

		return recipientList;
	}
	
	/*
	 * Message Create
	 */
	@Override
	public String postThread(String sUserId, String sRecipientId, String sMessage, String sTitle)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		GoodMyspaceMessageHandler message;
		String ret;
			
		message =GoodFactory.getInstance().getMessageMS();
		// The handler takes the title before the message, the reverse of this method's parameter
		// order, so the two are passed swapped relative to this signature. The new thread's
		// sThreadId is returned.
		ret = this.getJsonString(message.postMessage(sUserId, sRecipientId, sTitle, sMessage), "sThreadId");
		return ret;
	}
	
	/*
	 * Message Reply
	 */
	@Override
	public String postThreadReply(String sUserId, String sThreadId, String sMessage, String sRecipientId, String sTitle)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		GoodMyspaceMessageHandler message;
		String ret;

		message =GoodFactory.getInstance().getMessageMS();
		// Again passes the recipient and title before the message body, and the reply's thread id
		// is pulled out by parseMessageReply.
		ret = this.parseMessageReply(message.postMessageReply(sUserId, sThreadId, sRecipientId,sTitle, sMessage));
		return ret;

	}
	
	/**
	 * Returns only the sThreadId field of a reply response. Unlike the other parsers, it is
	 * public.
	 */
	public String parseMessageReply(JSONObject json) throws JSONException {

		String ret = this.getJsonString(json,"sThreadId");
		return ret;
	}
	
	@Override
	public String deleteThread(String sUserId, String sThreadId)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		GoodMyspaceMessageHandler message;
		String eCategory;
		String ret;
		
		message = GoodFactory.getInstance().getMessageMS();
		
		// Deletion always targets the Inbox category, whichever box the thread was listed in.
		eCategory="Inbox";
		ret =parseResult(message.deleteMessage(sUserId, eCategory, sThreadId));
		return ret;
	}
	
	/*
	 * Get MessageList
	 */
	@Override
	public List<Message> getMessage(String sUserId, String sThreadId, int pageNum, int pageSize)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		GoodMyspaceMessageHandler message;
		String eCategory;
		List<Message> ret;
		
		message = GoodFactory.getInstance().getMessageMS();
		
		eCategory="Inbox";
		// The handler's response must follow parseMessage's layout, with the thread metadata as
		// the last element.
		ret = parseMessage(message.getMessageThread(sUserId, eCategory, sThreadId));
		return ret;
	}
	
	@Override
	public String postThreadMark(String sUserId, String sThreadId, String bMark)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		String ret;
		// Marking is also sent for the Inbox category. bMark is forwarded unchanged, and the
		// response is reduced by the inherited parseResult.
		ret = parseResult(
				GoodFactory.getInstance().getMessageMS().postMessageMark(sUserId, "Inbox", sThreadId, bMark)
				);		
		return ret;
	}

	@Override
	public String postThreadReply(String sUserId, String sThreadId, String sMessage)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		return null;
	}

	@Override
	public List<MessageThread> getThreadInboxByTime(String userId, int pageNum, int pageSize, Date dFromTime, Date dToTime)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		GoodMyspaceMessageHandler message;
		
		List<MessageThread> ret;
		message=GoodFactory.getInstance().getMessageMS();
		// dFromTime and dToTime are only forwarded to the handler, and no time filtering happens
		// in this adapter.
		ret=parseThreadBox(
				message.getMessageInboxByTime(userId, pageNum, pageSize, dFromTime, dToTime)
				,userId, "Inbox");
		return ret;
	}

	@Override
	public List<MessageThread> getThreadOutboxByTime(String userId, int pageNum, int pageSize, Date dFromTime, Date dToTime)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		GoodMyspaceMessageHandler message;
		
		List<MessageThread> ret;
		message=GoodFactory.getInstance().getMessageMS();
		ret=parseThreadBox(
				message.getMessageOutboxByTime(userId, pageNum, pageSize, dFromTime, dToTime)
				,userId, "Outbox");
		return ret;
	}
	@Override
	public List<MessageThread> getThreadInboxServer(String userId,
			String fromMessageId, String toMessageId, int pageNum, int pageSize)
			throws SNGConnectException, HttpResponseException, IOException,
			JSONException {
		return null;
	}
	
	@Override
	public List<MessageThread> getThreadOutboxServer(String userId,
			String fromMessageId, String toMessageId, int pageNum, int pageSize)
			throws SNGConnectException, HttpResponseException, IOException,
			JSONException {
		return null;
	}
	
	@Override
	public List<Message> getMessageThreadByTime(String userId,
			String threadId, int pageNum, int pageSize, Date fromTime,
			Date toTime) throws SNGConnectException, HttpResponseException,
			IOException, JSONException {
		return null;
	}
	
	@Override
	public List<MessageThread> getThreadInboxById(String sUserId, String sThreadId)
			throws SNGConnectException, HttpResponseException, IOException, JSONException {
		GoodMyspaceMessageHandler message;
			
		List<MessageThread> ret;
			
		message=GoodFactory.getInstance().getMessageMS();
		
		// Fetches one thread by id but still returns a list, parsed like a full inbox page.
		ret=parseThreadBox(
				message.getMessageInboxById(sUserId, sThreadId)
				,sUserId, "Inbox");
		return ret;
	}

	
	
}
