/*
 * Serves feed operations for the Facebook network by calling the GoodFacebookFeedHandler from
 * GoodFactory and turning its JSON arrays into Feed, FeedAttachment, FeedComment and LikeTag
 * objects. Public methods choose the handler call. Private parsers then walk each array element by
 * element, reading fields through the inherited getters, so absent values come back as "", -1 or
 * false. Every parsed feed, comment and like is stamped with the SNS id "fb" and the calling
 * user's id. Feed parsing also runs each feed's embedded "attachments" array through the same
 * parser used for a single feed's attachments.
 */
package com.lge.sns.networkadapter.good.feed;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.FeedComment;
import com.lge.sns.agent.feed.LikeTag;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.feed.GoodFacebookFeedHandler;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodFacebookFeedNetworkAdapter extends GoodFeedNetworkAdapter {

	/**
	 * Maps the feed type to a handler call. "wall" reads the owner's feed with the fixed filter
	 * "all", and "livefeed" reads the user's live feed without owner or nickname. "walltowall"
	 * also passes the nickname. Any other type, null included, makes no request and returns null
	 * rather than an empty list; sCategory is not used here.
	 */
	@Override
	public List<Feed> getFeed(String sUserId, String sOwnerId, String sNickname, String sType, String sCategory, int nPageNum, int nPageSize)
			throws SNGConnectException, HttpResponseException, IOException, JSONException {

		GoodFacebookFeedHandler feedHandler = GoodFactory.getInstance().getFeedFB();
		List<Feed> list = null;

		if ("wall".equals(sType)) {
			JSONArray jsonArray = feedHandler.getFeed(sUserId, sOwnerId, "all", nPageNum, nPageSize);
			list = parseFeed(jsonArray, sUserId, sType);
		} else if ("livefeed".equals(sType)) {
			JSONArray jsonArray = feedHandler.getLiveFeed(sUserId, nPageNum, nPageSize);
			list = parseFeed(jsonArray, sUserId, sType);
		} else if ("walltowall".equals(sType)) {

			JSONArray jsonArray = feedHandler.getWallToWall(sUserId, sOwnerId, sNickname, "all", nPageNum, nPageSize);
			list = parseFeed(jsonArray, sUserId, sType);
		}

		return list;
	}

	/**
	 * Time-bounded variant of getFeed with the same type dispatch and the same null result for an
	 * unknown type.
	 */
	@Override
	public List<Feed> getFeedAsync(String sUserId, String sOwnerId, String sNickname, String sType, String sCategory, int nPageNum, int nPageSize,
			String nOldTime, String nNewTime) throws SNGConnectException, HttpResponseException, JSONException, IOException {

		GoodFacebookFeedHandler feedHandler = GoodFactory.getInstance().getFeedFB();
		List<Feed> list = null;

		if ("wall".equals(sType)) {
			// Wall and live-feed requests always ask for page 1 whatever page was passed, and they
			// send both time bounds.
			nPageNum = 1;
			JSONArray jsonArray = feedHandler.getFeedByTime(sUserId, sOwnerId, "all", nPageNum, nPageSize, nOldTime, nNewTime);
			list = parseFeed(jsonArray, sUserId, sType);
		} else if ("livefeed".equals(sType)) {
			nPageNum = 1;
			// Only the live-feed request passes sCategory on to the handler.
			JSONArray jsonArray = feedHandler.getLiveFeedByTime(sUserId, sCategory, nPageNum, nPageSize, nOldTime, nNewTime);
			list = parseFeed(jsonArray, sUserId, sType);

		} else if ("walltowall".equals(sType)) {

			// Wall-to-wall ignores both time bounds and keeps the caller's page number.
			JSONArray jsonArray = feedHandler.getWallToWall(sUserId, sOwnerId, sNickname, "all", nPageNum, nPageSize);
			list = parseFeed(jsonArray, sUserId, sType);
		}

		// Logs the page number after any reset, so wall and live-feed calls show pageNum=1.
		Logging.d("Good", "getFeedAsync sUserId=" + sUserId + "  sOwnerId=" + sOwnerId + "  friendId=" + sNickname + "  sFeedType=" + sType + "  eCategory="
				+ sCategory + "  pageNum=" + nPageNum + "  pageSize=" + nPageSize + "  nFromTime=" + nOldTime + "  nToTime=" + nNewTime);
		return list;
	}

	@Override
	public List<FeedAttachment> getFeedAttachment(String sUserId, String sFeedId) throws SNGConnectException, HttpResponseException, IOException,
			JSONException {

		GoodFacebookFeedHandler feedHandler = GoodFactory.getInstance().getFeedFB();
		JSONArray jsonArray = feedHandler.getFeedAttachement(sUserId, sFeedId);
		List<FeedAttachment> list = parseFeedAttachment(jsonArray, sFeedId);
		return list;
	}

	@Override
	public List<FeedComment> getFeedComment(String sUserId, String sFeedId, int nPageNum, int nPageSize) throws SNGConnectException, HttpResponseException,
			IOException, JSONException {
		GoodFacebookFeedHandler feedHandler = GoodFactory.getInstance().getFeedFB();
		JSONArray jsonArray = feedHandler.getFeedCommentN(sUserId, sFeedId, nPageNum, nPageSize);
		List<FeedComment> list = parseComment(jsonArray, sUserId, sFeedId);
		return list;
	}

	@Override
	public String postFeed(String sUserId, String sFeed, String sName, String sRecipientId) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		GoodFacebookFeedHandler feedHandler = GoodFactory.getInstance().getFeedFB();
		JSONObject jsonObj = feedHandler.postFeed(sUserId, sRecipientId, sFeed);
		String result = parsePostFeed(jsonObj);
		return result;
	}

	@Override
	public String postLink(String sUserId, String sRecipientId, String sFeed, String sURL) throws SNGConnectException, HttpResponseException, JSONException,
			IOException {
		GoodFacebookFeedHandler feedHandler = GoodFactory.getInstance().getFeedFB();
		JSONObject jsonObj = feedHandler.postLink(sUserId, sUserId, sFeed, sURL);
		String result = parsePostLink(jsonObj);
		return result;
	}

	@Override
	public String postFeedComment(String sUserId, String sFeedId, String sComment, String sTargetOwnerid, String bProhibitComments) throws SNGConnectException,
			HttpResponseException, JSONException, IOException {
		GoodFacebookFeedHandler feedHandler = GoodFactory.getInstance().getFeedFB();
		JSONObject jsonObj = feedHandler.postFeedComment(sUserId, sFeedId, sComment);
		// Returns the new comment's id, or an empty string when the reply has no "sCommentId"; the
		// target owner and prohibit arguments are not sent.
		String result = getJsonString(jsonObj, "sCommentId");
		return result;
	}

	@Override
	public String deleteFeed(String sUserId, String sFeedId) throws SNGConnectException, HttpResponseException, JSONException, IOException {
		GoodFacebookFeedHandler feedHandler = GoodFactory.getInstance().getFeedFB();
		JSONObject jsonObj = feedHandler.deleteFeed(sUserId, sFeedId);
		// Passes on the server's result flag as text, which is empty when the reply lacks it.
		String result = parseResult(jsonObj);
		return result;
	}

	@Override
	public String deleteFeedComment(String sUserId, String sCommentId, String sTargetOwnerId, String sCommentTargetId) throws SNGConnectException,
			HttpResponseException, JSONException, IOException {
		GoodFacebookFeedHandler feedHandler = GoodFactory.getInstance().getFeedFB();
		JSONObject jsonObj = feedHandler.deleteFeedComment(sUserId, sCommentId);
		String result = parseResult(jsonObj);
		return result;
	}

	@Override
	public String postLikeMark(String sUserId, String sFeedId, String bLike) throws SNGConnectException, HttpResponseException, JSONException, IOException {
        GoodFacebookFeedHandler feedHandler = GoodFactory.getInstance().getFeedFB();
        JSONObject jsonObj = feedHandler.postLikeMark(sUserId, sFeedId, bLike);
        String result = getJsonString(jsonObj, "bResult");
        return result;
    }

	@Override
	public List<Feed> getFeedById(String sUserId, String sNickname, String sType, String sFeedId)
			throws SNGConnectException, HttpResponseException, JSONException, IOException {
		GoodFacebookFeedHandler feedHandler = GoodFactory.getInstance().getFeedFB();
		List<Feed> list = null;
		// sNickname is not sent; the feed type is only copied onto the parsed feeds.
		JSONArray jsonArray = feedHandler.getFeedById(sUserId, sFeedId);
		list = parseFeed(jsonArray, sUserId, sType);
		return list;
	}

	@Override
	public List<LikeTag> getLikeList(String sUserId, String sFeedId, int nPageNum, int nPageSize) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {

		GoodFacebookFeedHandler feedHandler = GoodFactory.getInstance().getFeedFB();
		List<LikeTag> list = null;
		JSONArray jsonArray = feedHandler.getLikeList(sUserId, sFeedId, nPageNum, nPageSize);
		list = parseLike(jsonArray, sUserId);
		return list;
	}

	/**
	 * Builds one Feed per array element, in array order. An element that isn't an object, or a
	 * feed without an "attachments" array, throws JSONException and discards the whole list.
	 */
	private List<Feed> parseFeed(JSONArray arr, String userId, String feedType) throws JSONException {

		List<Feed> feedList = new ArrayList<Feed>();
		int len = arr.length();

		for (int i = 0; i < len; i++) {
			JSONObject jsonObj = arr.getJSONObject(i);
			Feed feed = new Feed();
			long time = 0;

			feed.setFeedId(getJsonString(jsonObj, "sFeedId"));
			feed.setOwnerId(getJsonString(jsonObj, "sOfOwnerId"));
			feed.setAuthorId(getJsonString(jsonObj, "sAuthorId"));
			feed.setDisplayName(getJsonString(jsonObj, "sNickName"));
			feed.setUserName(getJsonString(jsonObj, "sRealName"));
			feed.setAvatarUrl(getJsonString(jsonObj, "sImg"));
			feed.setContent(getJsonString(jsonObj, "sFeed"));

			// Server times are in seconds; a value of 60 becomes a Date 60000 ms after the epoch.
			// A missing time (-1) or 0 leaves the published date unset.
			time = getJsonLong(jsonObj, "nOrgTime");
			if (time > 0) {
				feed.setPublished(new Date(time * 1000));
			}

			feed.setCategory(getJsonString(jsonObj, "eCategory"));
			feed.setLikeCnt(getJsonInt(jsonObj, "nLikeCnt"));
			feed.setCommentCnt(getJsonInt(jsonObj, "nCommentCnt"));
			feed.setIsFriend(getJsonInt(jsonObj, "bIsFriend"));
			feed.setWallToWallId(getJsonString(jsonObj, "sWallToWallId"));
			feed.setOwnerNickName(getJsonString(jsonObj, "sOfOwnerName"));
            feed.setFeedAttachmentCnt(getJsonInt(jsonObj, "nAttachCnt"));
            // bMyLike becomes 1 only for "1" or "true"; anything else, a missing key included,
            // gives 0.
            feed.setMyLike(getJsonBoolean(jsonObj, "bMyLike") ? 1 : 0);
            feed.setCaption(getJsonString(jsonObj, "sCaption"));
            feed.setCanPostComment(getJsonInt(jsonObj, "bCanPostComment"));
            // Non-photo feeds clamp the attachment count to 0 or 1: a count of 3 becomes 1, and a
            // missing count (-1) becomes 0. Photo feeds keep the server's count and pass the
            // caption through Util.getOnlyNumerics instead.
            if(!feed.getCategory().equals("photo")){
                feed.setFeedAttachmentCnt(feed.getFeedAttachmentCnt() >= 1 ? 1 : 0);
            }else{
                feed.setCaption(Util.getOnlyNumerics(feed.getCaption()));
            }

            // link feeds keep their attachment properties in the mood field text
            if(feed.getCategory().equals("link")){
                feed.setMoodFieldText((jsonObj.optString("attachmentProperties")));
            }

            feed.setFeedType(feedType);
			feed.setSnsId("fb");
			feed.setUserId(userId);

			// The attachments are tagged with this feed's id, which was read at the top of the
			// loop.
			JSONArray attachArray = jsonObj.getJSONArray("attachments");
			ArrayList<FeedAttachment> list = parseFeedAttachment(attachArray, feed.getFeedId());

			feed.setFeedAttachment(list);
			feedList.add(feed);
		}

		return feedList;
	}

	/**
	 * Walks attachment objects in order and stops after the first one whose media type isn't
	 * "photo". So [photo, photo, video, photo] yields three entries, and a leading video yields
	 * just one.
	 */
	private ArrayList<FeedAttachment> parseFeedAttachment(JSONArray arr, String feedId) throws JSONException {
		ArrayList<FeedAttachment> feedAttachmentList = new ArrayList<FeedAttachment>();

		int len = arr.length();
		for (int i = 0; i < len; i++) {
			JSONObject jsonObj = arr.getJSONObject(i);
			FeedAttachment feedAttachment = new FeedAttachment();
			long time = 0;

			feedAttachment.setMediaType(getJsonString(jsonObj, "eMediaType"));
			feedAttachment.setAttachmentUrl(getJsonString(jsonObj, "sAttachmentUrl"));
			feedAttachment.setAttachName(getJsonString(jsonObj, "sAttachName"));
			feedAttachment.setDescript(getJsonString(jsonObj, "sDescript"));

			// The event time is read from "sEventTime" as seconds and scaled to milliseconds, like
			// feed times. A non-positive or missing value leaves it unset.
			time = getJsonLong(jsonObj, "sEventTime");
			if (time > 0) {
				feedAttachment.setEventTime(new Date(time * 1000));
			}

			feedAttachment.setEventLoc(getJsonString(jsonObj, "sEventLoc"));

			feedAttachment.setFeedId(feedId);

			String streamThumbnailUrl = getJsonString(jsonObj, "sThumnail");
			if (!Util.isEmpty(streamThumbnailUrl)) {
				feedAttachment.setThumbnailUrl(streamThumbnailUrl);
				// The thumbnail file name is the URL's String hash in decimal, so it can be
				// negative and two URLs can share a name; for example a URL of "a" gives "97".
				String thumbnailFileName = Integer.toString(streamThumbnailUrl.hashCode());
				feedAttachment.setThumbnailFile(thumbnailFileName);
			}

			// Album and picture ids are read only for photos; other media types leave these fields
			// unset.
			if (feedAttachment.getMediaType().equals("photo")) {
				feedAttachment.setFolderId(getJsonString(jsonObj, "sAlbumId"));
				feedAttachment.setFolderName(getJsonString(jsonObj, "sAlbumName"));
                feedAttachment.setPictureId(getJsonString(jsonObj, "sPictureId"));
			}

			feedAttachmentList.add(feedAttachment);

			// only photos are collected as a series; any other type ends the list
			if (!feedAttachment.getMediaType().equals("photo")) {
				break;
			}
		}

		return feedAttachmentList;
	}

	/**
	 * Each comment gets the caller's feed id rather than a value from the reply.
	 */
	private List<FeedComment> parseComment(JSONArray arr, String userId, String feedId) throws JSONException {

		List<FeedComment> feedCommentList = new ArrayList<FeedComment>();
		int len = arr.length();

		for (int i = 0; i < len; i++) {
			JSONObject jsonObj = arr.getJSONObject(i);
			FeedComment feedComment = new FeedComment();
			long time = 0;

			feedComment.setSnsId("fb");
			feedComment.setUserId(userId);
			feedComment.setFeedId(feedId);
			feedComment.setCommentId(getJsonString(jsonObj, "sCommentId"));
			feedComment.setAuthorId(getJsonString(jsonObj, "sAuthorId"));
			feedComment.setUserName(getJsonString(jsonObj, "sRealName"));
			feedComment.setDisplayName(getJsonString(jsonObj, "sNickName"));
			feedComment.setAvatarUrl(getJsonString(jsonObj, "sImg"));
			feedComment.setComment(getJsonString(jsonObj, "sComment"));

			time = getJsonLong(jsonObj, "nOrgTime");
			if (time > 0) {
				feedComment.setPublished(new Date(time * 1000));
			}

			feedComment.setIsFriend(getJsonInt(jsonObj, "bIsFriend"));
			feedCommentList.add(feedComment);
		}

		return feedCommentList;
	}

	private List<LikeTag> parseLike(JSONArray arr, String userId) throws JSONException {
		List<LikeTag> likeFeedList = new ArrayList<LikeTag>();
		int len = arr.length();

		for (int i = 0; i < len; i++) {
			JSONObject jsonObj = arr.getJSONObject(i);
			LikeTag feed = new LikeTag();

			feed.setSnsId("fb");
			feed.setUserId(userId);
			feed.setOwnerId(getJsonString(jsonObj, "sAuthorId"));

			// The single "sName" field fills both the user name and the display name.
			feed.setUserName(getJsonString(jsonObj, "sName"));
			feed.setDisplayName(getJsonString(jsonObj, "sName"));
			feed.setAvatarUrl(getJsonString(jsonObj, "sImg"));

			likeFeedList.add(feed);
		}

		return likeFeedList;
	}

	/**
	 * Returns the new feed's id, or "" if the reply lacks "sFeedId".
	 */
	private String parsePostFeed(JSONObject jsonObj) throws JSONException {
		return getJsonString(jsonObj, "sFeedId");
	}

	private String parsePostLink(JSONObject jsonObj) throws JSONException {
		return getJsonString(jsonObj, "sLinkId");
	}

}
