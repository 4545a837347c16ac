/*
 * Declares the message operations. These cover reading inbox and outbox threads by page, by id or
 * by time range, and reading the messages in a thread. They also cover posting threads and
 * replies, marking threads and deleting them. Every method declares the same connection, HTTP, I/O
 * and JSON exceptions.
 */
package com.lge.sns.networkadapter;

import com.lge.sns.agent.message.Message;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.network.exception.SNGConnectException;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public interface IMessageNetworkHandler {
    public abstract List<MessageThread> getThreadOutbox(String userId, int pageNum, int pageSize)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract List<MessageThread> getThreadInbox(String userId, int pageNum, int pageSize)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    /**
     * Returns the Message items of one thread, while the thread reads return MessageThread
     * objects.
     */
    public abstract List<Message> getMessage(String userId, String threadId, int pageNum, int pageSize)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract List<MessageThread> getThreadInboxById(String userId, String messageId) throws SNGConnectException,
            HttpResponseException, IOException, JSONException;

    /**
     * The ByTime variants add java.util.Date start and end bounds on top of paging, while the
     * plain reads use paging alone.
     */
    public abstract List<MessageThread> getThreadInboxByTime(String userId, int pageNum, int pageSize, Date start,
            Date end) throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract List<MessageThread> getThreadOutboxByTime(String userId, int pageNum, int pageSize, Date start,
            Date end) throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract List<Message> getMessageThreadByTime(String userId, String threadId, int pageNum, int pageSize,
            Date start, Date end) throws SNGConnectException, HttpResponseException, IOException, JSONException;

    /**
     * Takes an app key and the message text along with the connect server name, and returns a
     * String.
     */
    public abstract String postThread(String userId, String connectServerName, String appKey, String message)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    /**
     * The Server variants put a CSN and an app key before the user id, an order different from the
     * other thread reads.
     */
    public abstract List<MessageThread> getThreadInboxServer(String CSN, String appKey, String userId, int pageNum,
            int pageSize) throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract List<MessageThread> getThreadOutboxServer(String CSN, String appKey, String userId, int pageNum,
            int pageSize) throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract String postThreadMark(String userId, String connectServerName, String readName)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    /**
     * This five-argument overload also takes connect and user server names. The three-argument
     * overload below needs only the user id, the reply text and the message id.
     */
    public abstract String postThreadReply(String userId, String connectServerName, String userServerName,
            String tousermsg, String msgId) throws SNGConnectException, HttpResponseException, IOException,
            JSONException;

    public abstract String postThreadReply(String userId, String tousermsg, String msgId)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract String deleteThread(String userId, String threadId) throws SNGConnectException,
            HttpResponseException, IOException, JSONException;

}
