/*
 * Adapts a Twitter-style feed service to the app's generic feed operations. Each public method
 * gets the Twitter handler from the GoodFactory singleton, calls the matching remote operation and
 * turns the JSON reply into a result. Posts, retweets and replies return an id string, deletes and
 * like marks return the inherited parseResult value, and reads return a list of Feed objects.
 * Reads are routed by feed type ("favorite", "mention", "home", "profileTweets") and all pass
 * through parseFeed, which builds photo attachments from an attachments array or from a twitpic or
 * yfrog link in the tweet text.
 */
package com.lge.sns.networkadapter.good.feed;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.feed.GoodTwitterFeedHandler;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodTwitterFeedNetworkAdapter extends GoodFeedNetworkAdapter {

	@Override
	public List<Feed> getFeed(String sUserId, String sOwnerId, String friendId, String sFeedType, String eCategory,
			int pageNum, int pageSize) throws SNGConnectException, HttpResponseException, IOException, JSONException {
		// Stays null when sFeedType matches none of the four names, so callers get null rather
		// than an empty list.
		List<Feed> ret = null;
		GoodTwitterFeedHandler feed = GoodFactory.getInstance().getFeedTW();
			if ("favorite".equals(sFeedType)) {
				ret = parseFeed(feed.getTweetFavoriteRT(sUserId, sOwnerId, pageNum, pageSize), sUserId, "favorite");
			} else if ("mention".equals(sFeedType)) {
				ret = parseFeed(feed.getTweetMentionRT(sUserId, sOwnerId, pageNum, pageSize), sUserId, "mention");
			} else if ("home".equals(sFeedType)) {
				// The home timeline request takes no owner id, unlike the other three types.
				ret = parseFeed(feed.getTweetAllRT(sUserId, pageNum, pageSize), sUserId, "home");
			} else if ("profileTweets".equals(sFeedType)) {
				ret = parseFeed(feed.getTweetProfileRT(sUserId, sOwnerId, pageNum, pageSize), sUserId, "profileTweets");
			}
	
		return ret;
	}


	@Override
	public String postFeed(String sUserId, String sFeed, String feedType, String sRecipientId) throws SNGConnectException, HttpResponseException, JSONException, IOException {
		GoodTwitterFeedHandler feed = GoodFactory.getInstance().getFeedTW();
		String ret;
		// Tweets starting with "d " are direct messages
		if (sFeed.indexOf("d ") == 0) {
			// A direct message reply carries its id under sMessageId, while an ordinary tweet uses
			// sTweetId.
			ret = getJsonString(feed.postTweet(sUserId, sFeed), "sMessageId");
		}
		else {
			ret = getJsonString(feed.postTweet(sUserId, sFeed), "sTweetId");
		}
		return ret;
	}


	@Override
	public String deleteFeed(String sUserId, String sFeedId) throws SNGConnectException, HttpResponseException, JSONException, IOException {
		GoodTwitterFeedHandler feed = GoodFactory.getInstance().getFeedTW();
		// The raw delete reply is interpreted by the inherited parseResult.
		String ret = parseResult(feed.deleteTweet(sUserId, sFeedId));
		return ret;
	}


	@Override
	public String postLikeMark(String sUserId, String sFeedId, String likeFlag) throws SNGConnectException, HttpResponseException, JSONException, IOException {
		GoodTwitterFeedHandler feed = GoodFactory.getInstance().getFeedTW();
		// likeFlag is passed to the handler unchanged, so the caller decides whether the tweet is
		// marked or unmarked.
		String ret = parseResult(feed.postTweetMark(sUserId, sFeedId, likeFlag));
		return ret;
	}


	/**
	 * Builds one Feed per array element, in array order. An element that is not a JSON object
	 * makes getJSONObject throw JSONException, which propagates, so the whole page is lost rather
	 * than that one tweet.
	 */
	private List<Feed> parseFeed(JSONArray jsonArr, String sUserId, String feedType) throws JSONException {
		List<Feed> feedList = new ArrayList<Feed>();
		JSONObject json;
		Feed feed;
		long nTime;
		int length = jsonArr.length();
		for (int i = 0; i < length; i++) {
			json = jsonArr.getJSONObject(i);
			feed = new Feed();
			feed.setFeedId(getJsonString(json, "sTweetId"));

			feed.setUserId(sUserId);
			feed.setOwnerId(getJsonString(json, "sOfOwnerId"));
			feed.setAuthorId(getJsonString(json,"sAuthorId"));
			feed.setUserName(getJsonString(json, "sRealName"));
			feed.setDisplayName(getJsonString(json, "sNickName"));
			feed.setAvatarUrl(getJsonString(json, "sImg"));
			feed.setContent(getJsonString(json, "sTweet"));
			// nTime is in seconds, so it is multiplied by 1000 to get milliseconds; for example
			// 1000 becomes Date(1000000). Zero or negative values leave the published date unset.
			nTime = getJsonLong(json, "nTime");
			if (nTime > 0) {
				feed.setPublished(new Date(nTime * 1000));
			}

			// The favourite flag from the reply is stored as the like count.
			feed.setLikeCnt(getJsonInt(json, "bFavorite"));
			feed.setOwnerNickName(getJsonString(json, "sOwnerNickName"));

			feed.setRepliedTweetId(getJsonString(json, "sRepliedTweetId"));
			feed.setRepliedTweetUserId(getJsonString(json, "sRepliedTweetUserId"));
			feed.setRepliedTweetUserName(getJsonString(json, "sRepliedTweetUserName"));
			feed.setSource(getJsonString(json, "sSource"));
			feed.setRetweet(getJsonInt(json, "bRetweetType"));
			ArrayList<FeedAttachment> feedAttachmentList = null;
			// The attachment count is set only when the reply has an attachments key; otherwise
			// the check below relies on the count the Feed already holds.
			if (json.has("attachments")) {
				feedAttachmentList = parseFeedAttachment(json.getJSONArray("attachments"),feed.getFeedId());

				feed.setFeedAttachment(feedAttachmentList);
				feed.setFeedAttachmentCnt(feedAttachmentList.size());
			}
			// Without attachments, look for a twitpic or yfrog link in the tweet text
			if (feed.getFeedAttachmentCnt() == 0) {
				int photoIdxStart = 0;
				int photoIdxEnd = 0;
				String photoStr = null;
				// The link runs from the prefix to the next space or to the end of the text.
				if (( photoIdxStart = feed.getContent().indexOf("http://twitpic.com/") ) > -1) {
					if(feed.getContent().indexOf(" ", photoIdxStart)==-1){
						photoIdxEnd = feed.getContent().length();
					}else{
						photoIdxEnd =(feed.getContent().indexOf(" ", photoIdxStart));
					}
					photoStr = feed.getContent().substring(photoIdxStart + "http://twitpic.com/".length(), photoIdxEnd);
					feedAttachmentList = parseFeedAttachmentTwitpic(photoStr,feed.getFeedId());
					feed.setFeedAttachment(feedAttachmentList);
					feed.setFeedAttachmentCnt(feedAttachmentList.size());
				} else if (( photoIdxStart = feed.getContent().indexOf("http://yfrog.com/") ) > -1) {
					if(feed.getContent().indexOf(" ", photoIdxStart)==-1){
						photoIdxEnd = feed.getContent().length();
					}else{
						photoIdxEnd = (feed.getContent().indexOf(" ", photoIdxStart));
					}
					// Unlike twitpic, the whole yfrog URL is kept, because the attachment URLs are
					// built by appending suffixes to it.
					photoStr = feed.getContent().substring(photoIdxStart, photoIdxEnd);
					feedAttachmentList = parseFeedAttachmentYfrog(photoStr,feed.getFeedId());
					feed.setFeedAttachment(feedAttachmentList);
					feed.setFeedAttachmentCnt(feedAttachmentList.size());
				}
			}
			
			// isFriend is 0 when the author is both owner and current user, 1 when the author is
			// the owner but not the user, and 2 when author and owner differ.
			feed.setIsFriend((feed.getAuthorId().equals(feed.getOwnerId())) ? (feed.getAuthorId().equals(sUserId)? 0 : 1) : 2);
			
			feed.setFeedType(feedType);
			// Marks every parsed feed as coming from this network.
			feed.setSnsId("tw");
			feed.setUserId(sUserId);
			feedList.add(feed);
		}

		return feedList;
	}

	/**
	 * The catch covers only JSONException. If one element fails, the attachments parsed before it
	 * are still returned and the rest are dropped.
	 */
	private ArrayList<FeedAttachment> parseFeedAttachment(JSONArray jsonArr, String feedId) throws JSONException {
		ArrayList<FeedAttachment> feedAttachmentList = new ArrayList<FeedAttachment>();
		try {
			int length = jsonArr.length();
			JSONObject json;
			FeedAttachment feedAttachment;
			for (int i = 0; i < length; i++) {
				json = jsonArr.getJSONObject(i);
				feedAttachment = new FeedAttachment();
				feedAttachment.setFeedId(feedId);
				feedAttachment.setMediaType("photo");
				feedAttachment.setAttachmentUrl(getJsonString(json, "sPicBigUrl"));
				String thumnailUrl = getJsonString(json, "sThumbnailUrl");

				// Without a thumbnail URL the attachment keeps only its full-size URL and has no
				// thumbnail file name.
				if (Util.isEmpty(thumnailUrl) == false) {
					feedAttachment.setThumbnailUrl(thumnailUrl);
					// The thumbnail file name is the decimal hashCode of its URL, so the same URL
					// always maps to the same name. The name may start with a minus sign.
					String thumbnailId = Integer.toString(thumnailUrl.hashCode());
					feedAttachment.setThumbnailFile(thumbnailId);
				}

				feedAttachmentList.add(feedAttachment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return feedAttachmentList;
	}


	private ArrayList<FeedAttachment> parseFeedAttachmentTwitpic(String twitpicStr, String feedId) throws JSONException {
		ArrayList<FeedAttachment> feedAttachmentList = new ArrayList<FeedAttachment>();
		try {

			FeedAttachment feedAttachment;

			feedAttachment = new FeedAttachment();
			feedAttachment.setFeedId(feedId);
			feedAttachment.setMediaType("photo");
			feedAttachment.setAttachmentUrl("http://twitpic.com/show/large/" + twitpicStr);
			String thumnailUrl = "http://twitpic.com/show/mini/" + twitpicStr;
			feedAttachment.setThumbnailUrl(thumnailUrl);
			String thumbnailId = Integer.toString(thumnailUrl.hashCode());
			feedAttachment.setThumbnailFile(thumbnailId);
			feedAttachmentList.add(feedAttachment);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feedAttachmentList;
	}

	private ArrayList<FeedAttachment> parseFeedAttachmentYfrog(String yfrogStr, String feedId) throws JSONException {
		ArrayList<FeedAttachment> feedAttachmentList = new ArrayList<FeedAttachment>();
		try {

			FeedAttachment feedAttachment;

			feedAttachment = new FeedAttachment();
			feedAttachment.setFeedId(feedId);
			feedAttachment.setMediaType("photo");
			feedAttachment.setAttachmentUrl(yfrogStr + ":iphone");
			String thumnailUrl = yfrogStr + ".th.jpg";
			feedAttachment.setThumbnailUrl(thumnailUrl);
			String thumbnailId = Integer.toString(thumnailUrl.hashCode());
			feedAttachment.setThumbnailFile(thumbnailId);
			feedAttachmentList.add(feedAttachment);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feedAttachmentList;
	}


	/**
	 * Works like getFeed, but nFromFeed and nToFeed are passed unchanged as id bounds to the
	 * handler's ById variants. It also returns null for an unknown type.
	 */
	@Override
	public List<Feed> getFeedAsync(String sUserId, String sOwnerId, String friendId, String sFeedType, String eCategory,
								   int pageNum, int pageSize, String nFromFeed, String nToFeed) throws SNGConnectException, HttpResponseException, JSONException, IOException {

		GoodTwitterFeedHandler feed = GoodFactory.getInstance().getFeedTW();

		List<Feed> ret = null;
		if ("favorite".equals(sFeedType)) {
			ret = parseFeed(feed.getTweetFavoriteByIdRT(sUserId, sOwnerId, nFromFeed, nToFeed, pageNum, pageSize), sUserId, "favorite");
		} else if ("mention".equals(sFeedType)) {
			ret = parseFeed(feed.getTweetMentionByIdRT(sUserId, sOwnerId, nFromFeed, nToFeed, pageNum, pageSize), sUserId, "mention");
		} else if ("home".equals(sFeedType)) {
			ret = parseFeed(feed.getTweeAllByIdRT(sUserId, nFromFeed, nToFeed,pageNum, pageSize), sUserId,"home");
		} else if ("profileTweets".equals(sFeedType)) {
			ret = parseFeed(feed.getTweetProfileByIdRT(sUserId, sOwnerId, nFromFeed, nToFeed, pageNum, pageSize), sUserId, "profileTweets");
		}
		
	    return ret;
	}

	@Override
	public List<Feed> getFeedById(String userId, String ownerId, String feedType, String feedId) throws SNGConnectException, HttpResponseException, IOException, JSONException {
		// A feedId that is not a decimal long throws NumberFormatException before any request is
		// made.
		long longFeed = Long.parseLong(feedId);
		GoodTwitterFeedHandler feed = GoodFactory.getInstance().getFeedTW();
		
		// Request the single tweet between the neighbouring ids
		List<Feed> ret = null;
		if ("favorite".equals(feedType)) {
			// For feedId "500" the bounds are "499" and "501", with page 1 and page size 1.
			ret = parseFeed(feed.getTweetFavoriteByIdRT(userId,ownerId,String.valueOf(longFeed-1),String.valueOf(longFeed+1),1,1), userId, "favorite");
		} else if ("mention".equals(feedType)) {
			ret = parseFeed(feed.getTweetMentionByIdRT(userId,ownerId,String.valueOf(longFeed-1),String.valueOf(longFeed+1),1,1), userId, "mention");
		} else if ("home".equals(feedType)) {
			ret = parseFeed(feed.getTweeAllByIdRT(userId,String.valueOf(longFeed-1),String.valueOf(longFeed+1),1,1), userId,"home");
		} else if ("profileTweets".equals(feedType)) {
			ret = parseFeed(feed.getTweetProfileByIdRT(userId,ownerId,String.valueOf(longFeed-1),String.valueOf(longFeed+1),1,1), userId, "profileTweets");
		}
		
	    return ret;
	}

	@Override
	public String postRetweet(String userId, String feedId) throws SNGConnectException, HttpResponseException, JSONException, IOException {
		GoodTwitterFeedHandler feed = GoodFactory.getInstance().getFeedTW();
		// The new retweet's id is read from sTweetId, the same key used for ordinary posts.
		String ret = getJsonString(feed.postRetweet(userId, feedId), "sTweetId");
		return ret;
	}

	@Override
	public String postReply(String userId, String ownerId, String ownerName, String feedId, String comment)
			throws SNGConnectException, HttpResponseException, JSONException, IOException {
		GoodTwitterFeedHandler feed = GoodFactory.getInstance().getFeedTW();
		// The owner id and name travel with the reply so the handler can address the original
		// author. The new reply's id is returned.
		String ret = getJsonString(feed.postReply(userId, ownerId, ownerName, feedId,comment), "sTweetId");
		return ret;
	}


}
