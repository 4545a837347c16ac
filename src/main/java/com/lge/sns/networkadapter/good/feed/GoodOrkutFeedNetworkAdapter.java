/*
 * Turns the Orkut handler's JSON responses into Feed objects for two feed kinds, "updates"
 * (friends' status updates) and "scrap". Updates arrive as a JSON array and go through
 * parseFeedUpdates, which attaches media via parseFeedAttachment. Scraps arrive as an object
 * holding a "Scrap" array and go through parseFeedScrap. Both read paths get the handler from
 * GoodFactory, while postFeed and deleteFeed send one request each. For a feed type other than
 * these two, getFeed, getFeedAsync and postFeed return null.
 */
package com.lge.sns.networkadapter.good.feed;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.feed.GoodOrkutFeedHandler;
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

public class GoodOrkutFeedNetworkAdapter extends GoodFeedNetworkAdapter {


    /**
     * Only the updates branch is time-bounded, and scraps are fetched with plain paging exactly as
     * getFeed does. friendId and eCategory are not used.
     */
    @Override
    public List<Feed> getFeedAsync(String sUserId, String sOwnerId, String friendId, String sFeedType, String eCategory, int pageNum, int pageSize, String nFromFeed, String nToFeed) throws SNGConnectException,
            HttpResponseException, IOException, JSONException {
        GoodOrkutFeedHandler feed = GoodFactory.getInstance().getFeedOK();
        List<Feed> ret = null;
        if ("updates".equals(sFeedType)) {
            Logging.d("Good", "nToFeed==" + nToFeed);
            ret = parseFeedUpdates(feed.getFriendsUpdatesByTime(sUserId, pageNum, pageSize, nFromFeed, System.currentTimeMillis() + ""), sUserId, sOwnerId, sFeedType);
        } else if ("scrap".equals(sFeedType)) {
            ret = parseFeedScrap(feed.getScrap(sUserId, sOwnerId, pageNum, pageSize), sUserId, sOwnerId, sFeedType);
        }
        return ret;
    }

    /**
     * Builds one Feed per update, with the owner taken from the sOwnerId argument rather than the
     * JSON.
     */
    private List<Feed> parseFeedUpdates(JSONArray jsonArr, String sUserId, String sOwnerId, String feedType) throws JSONException {
        List<Feed> feedList = new ArrayList<Feed>();
        JSONObject json = null;
        Feed feed = null;
        ArrayList<FeedAttachment> feedAttachmentList = null;
        long nTime;
        int length = jsonArr.length();
        for (int i = 0; i < length; i++) {
            json = (JSONObject) jsonArr.getJSONObject(i);

            feed = new Feed();
            feed.setAuthorId(getJsonString(json, "sAuthorId"));
            // The display name is the first and last name joined by a space; for example, "Ana"
            // and "Lee" give "Ana Lee".
            feed.setUserName(getName(getJsonString(json, "sFirstName"), getJsonString(json, "sLastName")));
            feed.setDisplayName(feed.getUserName());
            feed.setAvatarUrl(getJsonString(json, "sImg"));

            nTime = getJsonLong(json, "nTime");
            if (nTime > 0L) {
                feed.setPublished(new Date(nTime * 1000L));
            }
            feed.setFeedId(getJsonString(json, "sUpdateId"));
            // The category is lowercased and then reused as every attachment's media type. An
            // update typed "PHOTO" therefore becomes "photo" and matches the photo check in
            // parseFeedAttachment.
            feed.setCategory(getJsonString(json, "eUpdateType").toLowerCase());
            feed.setContent(getJsonString(json, "sStatus"));
            // getJSONArray throws JSONException when an update lacks "attachments", which aborts
            // the whole page.
            feedAttachmentList = parseFeedAttachment(json.getJSONArray("attachments"), feed.getFeedId(), feed.getCategory());
            feed.setFeedAttachment(feedAttachmentList);
            feed.setFeedAttachmentCnt(feedAttachmentList.size());
            feed.setSnsId("ok");
            feed.setUserId(sUserId);
            feed.setOwnerId(sOwnerId);
            feed.setFeedType(feedType);
            feedList.add(feed);
        }
        return feedList;
    }

    private List<Feed> parseFeedScrap(JSONObject jsonObj, String sUserId, String sOwnerId, String feedType) throws JSONException {
        List<Feed> feedList = new ArrayList<Feed>();
        JSONObject json = null;
        Feed feed = null;

        long nTime;

        // The total count is read only for logging, and the loop runs over the actual array
        // length.
        int nScrapCnt = getJsonInt(jsonObj, "nScrapCnt");
        Logging.d("Good", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + nScrapCnt);
        // The scrap list sits under "Scrap" inside the response object, and its absence throws
        // JSONException.
        JSONArray jsonArr = jsonObj.getJSONArray("Scrap");
        int length = jsonArr.length();
        for (int i = 0; i < length; i++) {
            json = (JSONObject) jsonArr.getJSONObject(i);

            feed = new Feed();
            feed.setAuthorId(getJsonString(json, "sAuthorId"));
            feed.setUserName(getName(getJsonString(json, "sFirstName"), getJsonString(json, "sLastName")));
            feed.setDisplayName(feed.getUserName());
            feed.setAvatarUrl(getJsonString(json, "sImg"));

            nTime = getJsonLong(json, "nTime");
            if (nTime > 0L) {
                feed.setPublished(new Date(nTime * 1000L));
            }
            feed.setFeedId(getJsonString(json, "sScrapId"));
            // Scrap types are lowercased the same way as update types, but no attachments are
            // parsed for scraps.
            feed.setCategory(getJsonString(json, "sScrapType").toLowerCase());
            feed.setContent(getJsonString(json, "sScrap"));
            feed.setSnsId("ok");
            feed.setUserId(sUserId);
            feed.setOwnerId(sOwnerId);
            feed.setFeedType(feedType);
            feedList.add(feed);
        }
        return feedList;
    }

    /**
     * With string concatenation, a null part appears as the text "null".
     */
    private String getName(String firstName, String lastName) {
        return firstName + " " + lastName;
    }

    /**
     * Every attachment is parsed with no limit, and all of them share the media type passed in
     * instead of reading it per item.
     */
    private ArrayList<FeedAttachment> parseFeedAttachment(JSONArray jsonArr, String feedId, String mediaType) throws JSONException {

        ArrayList<FeedAttachment> feedAttachmentList = new ArrayList<FeedAttachment>();
        JSONObject json = null;
        FeedAttachment feedAttachment = null;
        int length;

        length = jsonArr.length();

        for (int i = 0; i < length; i++) {
            json = (JSONObject) jsonArr.getJSONObject(i);
            feedAttachment = new FeedAttachment();
            feedAttachment.setFeedId(feedId);
            feedAttachment.setMediaType(mediaType);
            feedAttachment.setAttachmentUrl(getJsonString(json, "sAttachmentUrl"));
            String thumnailUrl = getJsonString(json, "sThumbUrl");

            if (!Util.isEmpty(thumnailUrl)) {
                feedAttachment.setThumbnailUrl(thumnailUrl);
                String thumbnailId = Integer.toString(thumnailUrl.hashCode());
                feedAttachment.setThumbnailFile(thumbnailId);
            }

            // For photos only the album id is kept, since no picture id is read here.
            if (feedAttachment.getMediaType().equals("photo")) {
                feedAttachment.setFolderId(getJsonString(json, "sAlbumId"));
            }
            feedAttachmentList.add(feedAttachment);
        }
        return feedAttachmentList;


    }

    /**
     * 타임 라인
     */
    @Override
    public List<Feed> getFeed(String sUserId, String sOwnerId, String friendId, String sFeedType, String eCategory, int pageNum, int pageSize) throws SNGConnectException,
            HttpResponseException, IOException, JSONException {
        // Untimed counterpart of getFeedAsync, using the same parsers.
        GoodOrkutFeedHandler feed = GoodFactory.getInstance().getFeedOK();
        List<Feed> ret = null;
        if ("updates".equals(sFeedType)) {
            ret = parseFeedUpdates(feed.getFriendsUpdates(sUserId, pageNum, pageSize), sUserId, sOwnerId, sFeedType);
        } else if ("scrap".equals(sFeedType)) {
            ret = parseFeedScrap(feed.getScrap(sUserId, sOwnerId, pageNum, pageSize), sUserId, sOwnerId, sFeedType);
        }
        return ret;
    }

    /**
     * 피드
     */
    @Override
    public String postFeed(String sUserId, String sFeed, String feedType, String sRecipientId) throws SNGConnectException,
            HttpResponseException, JSONException, IOException {

        GoodOrkutFeedHandler feed = GoodFactory.getInstance().getFeedOK();
        String ret = null;
        if ("scrap".equals(feedType)) {
            // The scrapId read from the response is discarded, so a scrap post returns "1"
            // whenever postScrap returns without throwing.
            getJsonString(feed.postScrap(sUserId, sRecipientId, sFeed), "scrapId");
            ret = "1";
        } else if ("updates".equals(feedType)) {
            // Status updates return the server's bResult value as a string.
            ret = getJsonString(feed.postMyStatus(sUserId, sFeed), "bResult");
        }
        return ret;
    }

    /**
     * 피드
     */
    @Override
    public String deleteFeed(String sUserId, String sFeedId) throws SNGConnectException,
            HttpResponseException, JSONException, IOException {
        GoodOrkutFeedHandler feed = GoodFactory.getInstance().getFeedOK();
        // Always deletes a scrap, whatever kind of feed sFeedId came from, and the inherited
        // parseResult converts the response.
        String ret = parseResult(feed.deleteScrap(sUserId, sFeedId));
        return ret;
    }

}
