/*
 * Declares the feed operations a network adapter provides. These cover reading feeds by page, by
 * id or by date range, and posting feeds, links, replies, comments, retweets and like marks. They
 * also cover reading comments, likes and attachments, and deleting feeds and comments. Each method
 * declares the same four checked exceptions, for connection, HTTP status, I/O and JSON failures,
 * so callers handle every call the same way.
 */
package com.lge.sns.networkadapter;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.FeedComment;
import com.lge.sns.agent.feed.LikeTag;
import com.lge.sns.network.exception.SNGConnectException;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public interface IFeedNetworkHandler {
    /**
     * Both dates and the position are passed as strings, and paging is given by page number and
     * page size.
     */
    public abstract List<Feed> getFeed(String sUserId, String sType, String sDate, String sEndDate, String sPosition,
            int nPageNum, int nPageSize) throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract List<Feed> getFeedById(String userId, String connectServerName, String feedId, String feedType)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    /**
     * Combines a date range, paging and two separate id strings in one call. Several adjacent
     * arguments share a type, so swapping them still compiles.
     */
    public abstract List<Feed> getFeedAsync(String userId, String connectServerName, String feedType,
            String fromDate, String toDate, int pageNum, int pageSize, String feedId, String id)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    /**
     * Posts plain text. The overload below keeps the same first four arguments and adds a photo
     * URL string and a type string.
     */
    public abstract String postFeed(String userId, String apiServerName, String connectServerName, String message)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract String postFeed(String userId, String apiServerName, String connectServerName, String message,
            String sPhotoURL, String sType) throws SNGConnectException, HttpResponseException, IOException,
            JSONException;

    public abstract String postLink(String userId, String connectServerName, String connectApp, String requestURL)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    /**
     * Takes a comment id together with both an api server name and a connect server name, in a
     * different order from postFeed.
     */
    public abstract String postReply(String userId, String commentId, String connectServerName, String message,
            String apiServerName) throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract String getShortURL(String connectServerName, String userId, String feedId)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract String postFeedComment(String userId, String feedId, String userServer, String message,
            String connectServerName) throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract String postRetweet(String userId, String connectServerName) throws SNGConnectException,
            HttpResponseException, IOException, JSONException;

    public abstract List<FeedComment> getFeedComment(String userId, String connectServerName, int pageNum, int pageSize)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    /**
     * The like value is passed as a string rather than a boolean.
     */
    public abstract String postLikeMark(String userId, String connectServerName, String like) throws SNGConnectException,
            HttpResponseException, IOException, JSONException;

    /**
     * Unlike most methods here, the post id and the user server tag are ints, so callers holding
     * string ids must convert them first.
     */
    public abstract List<LikeTag> getLikeList(String userId, String connectServerName, int postId, int userServerTag)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    /**
     * Both deleteFeed and getFeedAttachment take only a user id and a feed id, without a connect
     * server name.
     */
    public abstract String deleteFeed(String userId, String feedId) throws SNGConnectException, HttpResponseException,
            IOException, JSONException;

    public abstract List<FeedAttachment> getFeedAttachment(String userId, String feedId) throws SNGConnectException,
            HttpResponseException, IOException, JSONException;

    /**
     * Needs both a comment id and a message id, plus the connect server name.
     */
    public abstract String deleteFeedComment(String userId, String commentId, String connectServerName, String MsgId)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;
}
