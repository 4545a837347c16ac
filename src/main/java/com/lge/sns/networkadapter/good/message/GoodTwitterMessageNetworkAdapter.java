/*
 * Adapts the Twitter message handler from GoodFactory to the common message-adapter interface,
 * converting its JSON arrays of direct messages into MessageThread objects tagged with sns id
 * "tw". Each listing call (inbox, outbox, or the id-range Server variants) fetches the handler,
 * makes one request and passes the array to parseThreadBox. parseThreadBox calls parseRecipient
 * once per element. A message's sMessageId becomes its thread id, and that same id is what
 * deleteThread sends and postThread returns. The adapter keeps no state, and the factory is
 * consulted on every call.
 */
package com.lge.sns.networkadapter.good.message;

import com.lge.sns.agent.message.Message;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.Recipient;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.message.GoodTwitterMessageHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodTwitterMessageNetworkAdapter extends GoodMessageNetworkAdapter{

	public GoodTwitterMessageNetworkAdapter() {
	}

	/*
	 * Get Message ThreadBox
	 */
	@Override
	public List<MessageThread> getThreadInbox(String userId, int pageNum, int pageSize)
	throws SNGConnectException, HttpResponseException,IOException, JSONException {
		GoodTwitterMessageHandler message;
		List<MessageThread> ret;

		message=GoodFactory.getInstance().getMessageTW();

		// The literal "Inbox" is stored as each thread's type, marking which box the list came
		// from.
		ret = parseThreadBox(message.getMessageInbox(userId, pageNum, pageSize), userId, "Inbox");
		
		return ret;
	}

	public List<MessageThread> getThreadOutbox(String userId, int pageNum, int pageSize)
	throws SNGConnectException, HttpResponseException,IOException, JSONException {
		GoodTwitterMessageHandler message;
		List<MessageThread> ret;

		message=GoodFactory.getInstance().getMessageTW();

		ret = parseThreadBox(message.getMessageOutbox(userId, pageNum, pageSize), userId, "Outbox");
		
		return ret;
	}

	/**
	 * Builds one MessageThread per element, in order, and an empty array gives an empty list. No
	 * title or unread flag is read, and the message id is used as the thread id.
	 */
	private List<MessageThread> parseThreadBox(JSONArray jsonArr, String userId, String mode) throws JSONException {

		List<MessageThread> messageThreadList = new ArrayList<MessageThread>();

		int length = jsonArr.length();
		for(int i=0; i<length; i++) {

			JSONObject json = jsonArr.getJSONObject(i);

			MessageThread messageThread = new MessageThread();
			
			messageThread.setSnsId("tw");
			messageThread.setUserId(userId);
			messageThread.setThreadType(mode);
			messageThread.setThreadId(this.getJsonString(json,"sMessageId"));
			messageThread.setAuthorId(this.getJsonString(json, "sAuthorId"));
			// The nickname fills the display and author names, while sRealName fills the user
			// name.
			messageThread.setDisplayName(this.getJsonString(json,"sNickName"));
			messageThread.setAuthorName(this.getJsonString(json,"sNickName"));
			messageThread.setUserName(this.getJsonString(json,"sRealName"));
			messageThread.setAvatarUrl(this.getJsonString(json, "sImg"));
			// nTime is taken as seconds and multiplied into milliseconds, so 1 becomes 1000 ms.
			// The long cast precedes the multiply.
			messageThread.setPublishedDate(new Date((long)this.getJsonLong(json, "nTime") * 1000));
			messageThread.setContent(this.getJsonString(json,"sMessage"));
			
			// Recipients are derived from the same message object, not from a nested array as in
			// the Myspace adapter.
			List<Recipient> recipient = parseRecipient(json);
			messageThread.setRecipients(recipient);
			
			messageThreadList.add(messageThread);
		}

		return messageThreadList;
	}
	
	/**
	 * Returns a one-element list whose recipient id and name come from the message's own sAuthorId
	 * and sRealName fields.
	 */
	private List<Recipient> parseRecipient(JSONObject json2) throws JSONException {		
		
		List<Recipient> recipientList = new ArrayList<Recipient>();
		
		Recipient recipient = new Recipient();

		recipient.setRecipientId(this.getJsonString(json2, "sAuthorId"));
		recipient.setRecipientName(this.getJsonString(json2, "sRealName"));

		recipientList.add(recipient);
			
		return recipientList;
	}

	@Override
	public String deleteThread(String sUserId, String sMessageId)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		GoodTwitterMessageHandler message;
		String ret;
		
		message = GoodFactory.getInstance().getMessageTW();
		
		// The handler deletes by message id alone, with no category argument, unlike the Myspace
		// adapter, which sends "Inbox".
		ret =parseResult(message.deleteMessage(sUserId, sMessageId));
		
		return ret;
	}
	
	@Override
	public List<Message> getMessage(String sUserId, String sThreadId, int pageNum, int pageSize)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		return null;
	}
	
	@Override
	public String postThread(String sUserId, String sRecipientId, String sMessage, String sTitle)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		GoodTwitterMessageHandler message;
		String ret;

		message =GoodFactory.getInstance().getMessageTW();
		// sTitle is not forwarded, because the handler's postMessage takes only the user,
		// recipient and message. The new message's sMessageId is returned as the thread id.
		ret =this.getJsonString(message.postMessage(sUserId, sRecipientId, sMessage), "sMessageId");
		
		return ret;
	}
	
	/*
	 * Message Mark
	 */
	@Override
	public String postThreadMark(String sUserId, String sTreadId, String bMark)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		return null;
	}

	@Override
	public String postThreadReply(String sUserId, String sThreadId, String sMessage)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		return null;
	}
	
	/*
	 * Message Reply
	 */
	@Override
	public String postThreadReply(String sUserId, String sThreadId, String sMessage, String sRecipientId, String sTitle)
	throws SNGConnectException, HttpResponseException, IOException, JSONException {
		// not support
		return null;
	}

	@Override
	public List<MessageThread> getThreadInboxServer(String userId, String nMessageIdFrom,
			String nMessageIdTo, int pageNum, int pageSize) throws SNGConnectException, HttpResponseException,
			IOException, JSONException {
		GoodTwitterMessageHandler message;
		List<MessageThread> ret;
		
		message=GoodFactory.getInstance().getMessageTW();
		// nMessageIdFrom and nMessageIdTo bound the request by message id alongside paging. The
		// result is parsed the same way as a normal inbox page.
		ret = parseThreadBox(message.getMessageInboxById(userId, nMessageIdFrom, nMessageIdTo, pageNum, pageSize), userId, "Inbox");
		
		return ret;
	}
	
	@Override
	public List<MessageThread> getThreadOutboxServer(String userId, String nMessageIdFrom,
			String nMessageIdTo, int pageNum, int pageSize) throws SNGConnectException, HttpResponseException,
			IOException, JSONException {
		GoodTwitterMessageHandler message;
		List<MessageThread> ret;
		
		message=GoodFactory.getInstance().getMessageTW();
		// Same id-bounded request against the outbox, with the resulting threads typed "Outbox".
		ret = parseThreadBox(message.getMessageOutboxById(userId, nMessageIdFrom, nMessageIdTo, pageNum, pageSize), userId, "Outbox");
		
		return ret;
	}

	@Override
	public List<MessageThread> getThreadInboxByTime(String userId, int pageNum, int pageSize, Date dFromTime, Date dToTime)
	throws SNGConnectException, HttpResponseException, IOException,
	JSONException {
		return null;
	}

	@Override
	public List<MessageThread> getThreadOutboxByTime(String userId,
			int pageNum, int pageSize, Date fromDate, Date toDate) 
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
	public List<MessageThread> getThreadInboxById(String userId,
			String threadId) throws SNGConnectException,
			HttpResponseException, IOException, JSONException {
		return null;
	}


}
