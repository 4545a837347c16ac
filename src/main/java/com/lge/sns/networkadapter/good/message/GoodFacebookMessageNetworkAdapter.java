/*
 * Adapts Facebook messaging to the shared message adapter contract. Each method gets the Facebook
 * message handler from the GoodFactory singleton, makes one request, and parses the JSON reply.
 * Inbox, outbox and thread-by-id lookups all go through parseThreadBox, which builds each thread's
 * recipient list with parseRecipient. Message listings go through parseMessage. Post and mark
 * calls return the sThreadId from the reply, and deletion returns the base class parseResult of
 * it.
 */
package com.lge.sns.networkadapter.good.message;

import com.lge.sns.agent.message.Message;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.Recipient;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.message.GoodFacebookMessageHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodFacebookMessageNetworkAdapter extends GoodMessageNetworkAdapter {

    @Override
    public List<MessageThread> getThreadInbox(String userId, int pageNum,
            int pageSize) 
        throws SNGConnectException, HttpResponseException, IOException, JSONException {
        GoodFacebookMessageHandler message = GoodFactory.getInstance().getMessageFB();
        // The "Inbox" label becomes the thread type of every parsed thread. The outbox methods
        // pass "Outbox", so one parser serves both boxes.
        List<MessageThread> ret = parseThreadBox(message.getMessageInbox(userId, pageNum, pageSize), userId, "Inbox");
        return ret;
    }

    @Override
    public List<MessageThread> getThreadOutbox(String userId, int pageNum,
            int pageSize) 
        throws SNGConnectException, HttpResponseException, IOException, JSONException {
        GoodFacebookMessageHandler message = GoodFactory.getInstance().getMessageFB();
        List<MessageThread> ret = parseThreadBox(message.getMessageOutbox(userId, pageNum, pageSize), userId, "Outbox");
        return ret;
    }

    @Override
    public List<MessageThread> getThreadInboxByTime(String userId, int pageNum,
            int pageSize, Date dFromTime, Date dToTime) 
        throws SNGConnectException, HttpResponseException, IOException, JSONException {
        GoodFacebookMessageHandler message = GoodFactory.getInstance().getMessageFB();
        // Parsing matches getThreadInbox. Only the request differs: it passes the dFromTime to
        // dToTime window to the handler.
        List<MessageThread> ret = parseThreadBox(message.getMessageInboxByTime(userId, pageNum, pageSize, dFromTime, dToTime), userId, "Inbox");
        return ret;
    }

    @Override
    public List<MessageThread> getThreadOutboxByTime(String userId,
            int pageNum, int pageSize, Date dFromTime, Date dToTime) 
        throws SNGConnectException, HttpResponseException, IOException, JSONException {
        GoodFacebookMessageHandler message = GoodFactory.getInstance().getMessageFB();
        List<MessageThread> ret = parseThreadBox(message.getMessageOutboxByTime(userId, pageNum, pageSize, dFromTime, dToTime), userId, "Outbox");
        return ret;
    }

    @Override
    public List<Message> getMessageThreadByTime(String userId,
            String threadId, int pageNum, int pageSize, Date dFromTime,
            Date dToTime) 
        throws SNGConnectException, HttpResponseException, IOException, JSONException {
        GoodFacebookMessageHandler message = GoodFactory.getInstance().getMessageFB();
        // The handler's getMessageThreadByTimeN reply is an array of messages, mapped one for one
        // by parseMessage.
        List<Message> ret = parseMessage(message.getMessageThreadByTimeN(userId, threadId, pageNum, pageSize, dFromTime, dToTime));
        return ret;
    }

    /**
     * Builds one MessageThread per element in array order, stamping each with the network id "fb",
     * the caller's userId and the box label in mode. Display name and author name both come from
     * sNickName, while user name comes from sRealName. nTime counts seconds and is multiplied by
     * 1000 for Date, so 1500 becomes 1500000 ms.
     */
    private List<MessageThread> parseThreadBox(JSONArray jsonArr, String userId, String mode) throws JSONException {
        List<MessageThread> messageThreadList = new ArrayList<MessageThread>();

        int length = jsonArr.length();
        for(int i=0; i< length ; i++) {

            JSONObject json = jsonArr.getJSONObject(i);
            MessageThread messageThread = new MessageThread();
            List<Recipient> recipient = null;

            messageThread.setSnsId("fb");
            messageThread.setUserId(userId);
            messageThread.setThreadType(mode);
            messageThread.setThreadId(getJsonString(json, "sThreadId"));
            messageThread.setAuthorId(getJsonString(json, "sAuthorId"));
            messageThread.setDisplayName(getJsonString(json, "sNickName"));
            messageThread.setUserName(getJsonString(json, "sRealName"));
            messageThread.setAuthorName(getJsonString(json, "sNickName"));
            messageThread.setAvatarUrl(getJsonString(json, "sImg"));
            messageThread.setTitle(getJsonString(json, "sTitle"));
            messageThread.setPublishedDate(new Date(getJsonLong(json, "nTime")*1000));
            messageThread.setContent(getJsonString(json, "sCoverMsg"));
            messageThread.setUnread(getJsonInt(json, "bUnread"));
            messageThread.setMessageCnt(getJsonInt(json, "nMessageCnt"));
            messageThread.setIsFriend(getJsonInt(json, "bIsFriend"));
            // getJSONArray throws JSONException when the Recipient key is absent or not an array.
            // Every thread object must carry one, even if it is empty.
            recipient = parseRecipient(json.getJSONArray("Recipient"));
            messageThread.setRecipients(recipient);
			
            messageThreadList.add(messageThread);
        }

        return messageThreadList;
    }

    /**
     * Maps each recipient object to its id and name in array order; an empty array gives an empty
     * list.
     */
    private List<Recipient> parseRecipient(JSONArray jsonArr) throws JSONException {
        List<Recipient> recipientList = new ArrayList<Recipient>();
        int length = jsonArr.length();

        for(int i=0; i< length ; i++) {

            JSONObject json = jsonArr.getJSONObject(i);
            Recipient recipient = new Recipient();

            recipient.setRecipientId(getJsonString(json, "sRecipientId"));
            recipient.setRecipientName(getJsonString(json, "sName"));

            recipientList.add(recipient);
        }

        return recipientList;
    }

    @Override
    public List<Message> getMessage(String sUserId, String sThreadId, int pageNum, int pageSize) 
        throws SNGConnectException, HttpResponseException, IOException, JSONException {

        GoodFacebookMessageHandler message = GoodFactory.getInstance().getMessageFB();
        List<Message> ret = parseMessage(message.getMessageThreadN(sUserId, sThreadId, pageNum, pageSize));
        return ret;
    }

    /**
     * Unlike parseThreadBox, the author name here comes from sRealName, matching the user name. No
     * network id or user id is set on the Message. Timestamps use the same seconds-to-milliseconds
     * scaling.
     */
    private List<Message> parseMessage(JSONArray jsonArr) throws JSONException {
        List<Message> messageList = new ArrayList<Message>();

        int length = jsonArr.length();
        for(int i=0; i< length ; i++) {

            JSONObject json = jsonArr.getJSONObject(i);
            Message message = new Message();

            message.setThreadId(getJsonString(json, "sThreadId"));
            message.setAuthorId(getJsonString(json, "sAuthorId"));
            message.setDisplayName(getJsonString(json, "sNickName"));
            message.setUserName(getJsonString(json, "sRealName"));
            message.setAuthorName(getJsonString(json, "sRealName"));
            message.setAvatarUrl(getJsonString(json, "sImg"));
            message.setPublishedDate(new Date(getJsonLong(json, "nTime")*1000));
            message.setBody(getJsonString(json, "sMessage"));
            message.setMessageId(getJsonString(json, "sMessageId"));

            messageList.add(message);
        }

        return messageList;
    }

    @Override
    public String postThread(String sUserId, String sRecipientId, String sMessage, String sTitle) 
        throws SNGConnectException, HttpResponseException, IOException, JSONException {
        GoodFacebookMessageHandler message = GoodFactory.getInstance().getMessageFB();
        // The new thread's id is read from the sThreadId key of the reply.
        String ret = getJsonString(message.postMessage(sUserId, sRecipientId, sMessage, sTitle), "sThreadId");
        return ret;
    }

    @Override
    public String postThreadReply(String sUserId, String sThreadId, String sMessage)
            throws SNGConnectException, HttpResponseException, IOException, JSONException {
        GoodFacebookMessageHandler message = GoodFactory.getInstance().getMessageFB();
        // A reply returns the thread id from sThreadId, not an id for the new message.
        String ret = getJsonString(message.postMessageReply(sUserId, sThreadId, sMessage), "sThreadId");
        return ret;
    }
    
    @Override
    public String postThreadMark(String sUserId, String sThreadId, String bMark) 
        throws SNGConnectException, HttpResponseException, IOException, JSONException {
        GoodFacebookMessageHandler message = GoodFactory.getInstance().getMessageFB();
        // bMark is passed to the handler unchanged as a string. The result is the sThreadId found
        // in the reply.
        String ret = getJsonString(message.postMessageMark(sUserId, sThreadId, bMark), "sThreadId");
        return ret;
    }


    @Override
    public String deleteThread(String sUserId, String sThreadId) 
        throws SNGConnectException, HttpResponseException, IOException, JSONException {
        GoodFacebookMessageHandler message = GoodFactory.getInstance().getMessageFB();
        // The deletion result comes from the base class parseResult applied to the handler's
        // reply.
        String ret = parseResult(message.deleteMessage(sUserId, sThreadId));
        return ret;
    }

    @Override
    public List<MessageThread> getThreadInboxById(String sUserId, String sThreadId) 
            throws SNGConnectException, HttpResponseException, IOException, JSONException {
        GoodFacebookMessageHandler message = GoodFactory.getInstance().getMessageFB();
        // Looks up one thread by id but returns the list form built by parseThreadBox, labelled
        // "Inbox".
        List<MessageThread> ret = parseThreadBox(message.getMessageInboxById(sUserId, sThreadId), sUserId, "Inbox");
        return ret;
    }

	@Override
	public String postThreadReply(String sUserId, String sThreadId, String sMessage,
			String sRecipientId, String sTitle) 
		throws SNGConnectException, HttpResponseException, IOException, JSONException {
		return null;
	}

    @Override
    public List<MessageThread> getThreadInboxServer(String userId,
            String fromMessageId, String toMessageId, int pageNum, int pageSize)
            throws SNGConnectException, HttpResponseException, IOException, JSONException {
        return null;
    }

    @Override
    public List<MessageThread> getThreadOutboxServer(String userId,
            String fromMessageId, String toMessageId, int pageNum, int pageSize)
            throws SNGConnectException, HttpResponseException, IOException, JSONException {
        return null;
    }
}
