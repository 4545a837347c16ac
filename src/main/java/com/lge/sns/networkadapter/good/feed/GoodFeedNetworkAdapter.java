/*
 * Base for the per-network feed adapters. It implements IFeedNetworkHandler so that every
 * operation a network doesn't support fails at once with UnsupportedOperationException, whose
 * message lists the networks that do support it. A subclass overrides only the operations its
 * network offers. For example, the Facebook adapter overrides the plain postFeed, comment, like,
 * feed-by-id, attachment and link calls, so postRetweet, postReply and the mood postFeed still
 * throw there. getShortURL is the one operation with a shared body, and it goes through the
 * community handler instead of a feed handler.
 */
package com.lge.sns.networkadapter.good.feed;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.FeedComment;
import com.lge.sns.agent.feed.LikeTag;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.community.GoodCommunityHandler;
import com.lge.sns.networkadapter.IFeedNetworkHandler;
import com.lge.sns.networkadapter.good.GoodNetworkAdapter;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GoodFeedNetworkAdapter extends GoodNetworkAdapter implements IFeedNetworkHandler {

    @Override
    public String postRetweet(String sUserId, String sFeedId) throws SNGConnectException, HttpResponseException, IOException, JSONException {
    	 // The exception is unchecked, so it isn't listed in the throws clause and callers only
    	 // meet it at run time.
    	 throw new UnsupportedOperationException("only TW");
    }

	@Override
	public String postFeed(String sUserId, String sFeed, String sName, String sRecipientId) throws SNGConnectException, HttpResponseException, JSONException,
			IOException {
		throw new UnsupportedOperationException("only FB, TW, OK");
	}

    /**
     * Six-argument overload carrying mood text and emoticon; the Facebook adapter overrides only
     * the four-argument postFeed, so this one still throws there.
     */
    @Override
    public String postFeed(String sUserId, String sFeed, String sName, String sRecipientId,
        String sMoodFieldText, String sMoodEmoticon) throws SNGConnectException, HttpResponseException, IOException, JSONException {
    	 throw new UnsupportedOperationException("only MS");
    }

	@Override
	public List<FeedComment> getFeedComment(String sUserId, String sFeedId, int pageNum, int pageSize) throws SNGConnectException, HttpResponseException,
			IOException, JSONException {
		throw new UnsupportedOperationException("only FB");
	}

	@Override
	public String postFeedComment(String sUserId, String sFeedId, String sComment, String sTargetOwnerid, String bProhibitComments)
			throws SNGConnectException, HttpResponseException, JSONException, IOException {
		throw new UnsupportedOperationException("only FB");
	}

	@Override
	public String deleteFeedComment(String sUserId, String sCommentId, String sTargetOwnerId, String sCommentTargetId) throws SNGConnectException,
			HttpResponseException, JSONException, IOException {
		throw new UnsupportedOperationException("only FB");
	}

	@Override
	public String postLikeMark(String sUserId, String sFeedId, String nLikeFlag) throws SNGConnectException, HttpResponseException, JSONException, IOException {
        throw new UnsupportedOperationException("only FB, TW");
    }

	@Override
	public List<LikeTag> getLikeList( String sUserId, String sFeedId, int nPageNum, int nPageSize ) throws SNGConnectException, HttpResponseException, JSONException, IOException {
		throw new UnsupportedOperationException("only FB");
	}

    @Override
    public List<Feed> getFeedById(String sUserId, String sNickname, String sType, String sFeedId)
            throws SNGConnectException, HttpResponseException, IOException, JSONException{
        throw new UnsupportedOperationException("only FB, TW");
    }

	  @Override
	  public List<FeedAttachment> getFeedAttachment(String sUserId, String sFeedId) throws SNGConnectException, HttpResponseException,
      IOException, JSONException{
	    throw new UnsupportedOperationException("only FB");
	  }     

    @Override
    public String postReply(String sUserId, String sNickName, String sAuthorId, String sFeedId, String sFeed) throws SNGConnectException, HttpResponseException, IOException, JSONException {
        throw new UnsupportedOperationException("only TW");
    }

    /**
     * sSnsId and sAuthorId are not sent; only the long URL goes to the community handler. The
     * short URL is read from "sShortUrl", and a reply without that key gives an empty string
     * rather than null.
     */
    @Override
    public String getShortURL(String sSnsId, String sAuthorId, String sLongURL) throws SNGConnectException, HttpResponseException, IOException, JSONException {
    	GoodCommunityHandler communityHandler = GoodFactory.getInstance().getCommunity();
        JSONObject jsonObj = communityHandler.getShortURL(sLongURL);
        return getJsonString(jsonObj, "sShortUrl");
    }

    @Override
    public String postLink(String sUserId, String sRecipientId, String sFeed, String sURL)
            throws SNGConnectException, HttpResponseException, IOException, JSONException {
        throw new UnsupportedOperationException("only FB");
    }
}
