/*
 * Turns the Myspace handler's JSON responses into the app's Feed model for two feed kinds,
 * "stream" and "comments". getFeed and getFeedAsync get the handler from GoodFactory and fetch a
 * page of entries, with the async variant also passing from/to markers. They hand the resulting
 * array to parseFeed, which builds one Feed per entry and, for streams, calls parseFeedAttachment
 * for each entry's attachments. postFeed and deleteFeed send a single request and return a result
 * string. For a feed type other than the two recognised ones, getFeed, getFeedAsync and postFeed
 * make no request and return null.
 */
package com.lge.sns.networkadapter.good.feed;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.feed.GoodMyspaceFeedHandler;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodMyspaceFeedNetworkAdapter extends GoodFeedNetworkAdapter {


    /**
     * Time-bounded read: nFromFeed and nToFeed go to the handler unchanged, and friendId is not
     * used. Comments are read from the "Profile" category of sOwnerId, while streams are read for
     * sUserId filtered by eCategory.
     */
    @Override
    public List<Feed> getFeedAsync(String sUserId, String sOwnerId, String friendId, String sFeedType, String eCategory, int pageNum, int pageSize, String nFromFeed, String nToFeed) throws SNGConnectException,
            HttpResponseException, IOException, JSONException {
        GoodMyspaceFeedHandler feed = GoodFactory.getInstance().getFeedMS();
        List<Feed> ret = null;

        if ("comments".equals(sFeedType)) {
            ret = parseFeed(feed.getCommentByTime(sUserId, sOwnerId, "Profile", pageNum, pageSize, nFromFeed, nToFeed), sUserId, sOwnerId, sFeedType);
        } else if ("stream".equals(sFeedType)) {

            ret = parseFeed(feed.getStreamByTime(sUserId, eCategory, pageNum, pageSize, nFromFeed, nToFeed), sUserId, sOwnerId, sFeedType);

        }
        // Stays null for any other sFeedType, so callers get null rather than an empty list.
        return ret;
    }

    /**
     * feedType selects which JSON field names are read, and any other value yields an empty list.
     * A JSONException from a non-object element or a missing "attachments" array aborts the whole
     * page, not just the one entry.
     */
    private List<Feed> parseFeed(JSONArray jsonArr, String sUserId, String sOwnerId, String feedType) throws JSONException {
        List<Feed> feedList = new ArrayList<Feed>();
        JSONObject json = null;
        Feed feed = null;
        ArrayList<FeedAttachment> feedAttachmentList = null;
        long nTime;
        int length = jsonArr.length();

        if ("stream".equals(feedType)) {
            for (int i = 0; i < length; i++) {
                json = (JSONObject) jsonArr.getJSONObject(i);

                feed = new Feed();
                feed.setDisplayName(getJsonString(json, "sName"));

                String content = getJsonString(json, "sStream");

                // An entry whose name and stream text are both empty is skipped, so the result can
                // hold fewer feeds than the array has elements.
                if (Util.isEmpty(feed.getDisplayName()) && Util.isEmpty(content)) {

                } else {
                    feed.setContent(content);
                    feed.setAuthorId(getJsonString(json, "sAuthorId"));
                    feed.setUserName(getJsonString(json, "sName"));
                    feed.setAvatarUrl(getJsonString(json, "sImg"));

                    // nTime is in seconds, so it is scaled to milliseconds; for example,
                    // 1300000000 becomes 1300000000000. A value of zero or less leaves published
                    // unset.
                    nTime = getJsonLong(json, "nTime");
                    if (nTime > 0L) {
                        feed.setPublished(new Date(nTime * 1000L));
                    }
                    feed.setFeedId(getJsonString(json, "sStreamId"));
                    // The id must be set before parseFeedAttachment runs, because each attachment
                    // copies it. A missing sStreamId is therefore replaced with a random value
                    // first.
                    if (Util.isEmpty(feed.getFeedId())) {
                        feed.setFeedId(Util.randomValue());
                    }
                    feed.setCategory(getJsonString(json, "eCategory"));
                    feed.setMoodFieldText(getJsonString(json, "sMoodFieldText"));
                    feed.setMoodEmoticon(getJsonInt(json, "sMoodEmoticon"));

                    feedAttachmentList = parseFeedAttachment(json.getJSONArray("attachments"), feed.getFeedId());
                    feed.setFeedAttachment(feedAttachmentList);

                    feed.setFeedAttachmentCnt(feedAttachmentList.size());

                    // 0 marks the signed-in user's own post and 1 marks anyone else's.
                    feed.setIsFriend(feed.getAuthorId().equals(sUserId) ? 0 : 1);
                    feed.setSnsId("ms");
                    feed.setUserId(sUserId);
                    // For streams the owner is the post's author, whereas comments use the
                    // sOwnerId argument.
                    feed.setOwnerId(getJsonString(json, "sAuthorId"));
                    feed.setFeedType(feedType);
                    feedList.add(feed);
                }
            }
        } else if ("comments".equals(feedType)) {

            for (int i = 0; i < length; i++) {
                json = (JSONObject) jsonArr.getJSONObject(i);

                feed = new Feed();
                feed.setAuthorId(getJsonString(json, "sAuthorId"));
                feed.setUserName(getJsonString(json, "sName"));
                feed.setDisplayName(getJsonString(json, "sName"));
                feed.setAvatarUrl(getJsonString(json, "sImg"));

                nTime = getJsonLong(json, "nTime");
                if (nTime > 0L) {
                    feed.setPublished(new Date(nTime * 1000L));
                }
                feed.setFeedId(getJsonString(json, "sCommentId"));
                feed.setContent(getJsonString(json, "sComment"));
                // Fixed to "Profile", the same category used when the comments were fetched.
                feed.setCategory("Profile");
                // Unlike streams, the friend flag comes straight from the server's bIsFriend
                // value.
                feed.setIsFriend(getJsonInt(json, "bIsFriend"));
                feed.setSnsId("ms");
                feed.setUserId(sUserId);
                feed.setOwnerId(sOwnerId);
                feed.setFeedType(feedType);
                feedList.add(feed);
            }
        }
        return feedList;
    }

    /**
     * Builds FeedAttachment objects linked to feedId, with the media type read from each
     * attachment's eMediaType.
     */
    private ArrayList<FeedAttachment> parseFeedAttachment(JSONArray jsonArr, String feedId) throws JSONException {

        ArrayList<FeedAttachment> feedAttachmentList = new ArrayList<FeedAttachment>();
        JSONObject json = null;
        FeedAttachment feedAttachment = null;
        int length;
        // Caps the result at three attachments: an array of 5 yields 3, and an array of 2 yields
        // 2.
        if (jsonArr.length() >= 3) {
            length = 3;
        } else {
            length = jsonArr.length();
        }

        for (int i = 0; i < length; i++) {
            json = (JSONObject) jsonArr.getJSONObject(i);
            feedAttachment = new FeedAttachment();
            feedAttachment.setFeedId(feedId);
            feedAttachment.setMediaType(getJsonString(json, "eMediaType"));
            feedAttachment.setAttachmentUrl(getJsonString(json, "sLargeImageUrl"));
            String thumnailUrl = getJsonString(json, "sThumnail");

            if (!Util.isEmpty(thumnailUrl)) {
                feedAttachment.setThumbnailUrl(thumnailUrl);
                // The hash gives a repeatable file name for the same URL, but it can be negative,
                // for example "-1234".
                String thumbnailId = Integer.toString(thumnailUrl.hashCode());
                feedAttachment.setThumbnailFile(thumbnailId);
            }

            // Only photo attachments carry album and picture ids.
            if (feedAttachment.getMediaType().equals("photo")) {
                feedAttachment.setFolderId(getJsonString(json, "sAlbumId"));
                feedAttachment.setPictureId(getJsonString(json, "sPictureId"));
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
        // Untimed counterpart of getFeedAsync, using the same branches and parser, and returning
        // null for unknown types.
        List<Feed> ret = null;
        GoodMyspaceFeedHandler feed = GoodFactory.getInstance().getFeedMS();
        if ("stream".equals(sFeedType)) {
            ret = parseFeed(feed.getStream(sUserId, eCategory, pageNum, pageSize), sUserId, sOwnerId, sFeedType);
        } else if ("comments".equals(sFeedType)) {
            ret = parseFeed(feed.getComment(sUserId, sOwnerId, "Profile", pageNum, pageSize), sUserId, sOwnerId, sFeedType);
        }
        return ret;
    }

    /**
     * 피드
     */
    @Override
    public String postFeed(String sUserId, String sFeed, String feedType, String sRecipientId, String sMoodFieldText, String sMoodEmoticon) throws SNGConnectException,
            HttpResponseException, IOException, JSONException {
        GoodMyspaceFeedHandler feed = GoodFactory.getInstance().getFeedMS();
        String ret = null;
        if ("comments".equals(feedType)) {
            // A comment is always posted to the "Profile" category of sRecipientId. The method
            // returns the response's bResult value as a string, and sMoodFieldText and
            // sMoodEmoticon are ignored here.
            ret = getJsonString(feed.postComment(sUserId, sRecipientId, "0", sFeed, "Profile", "0"), "bResult");
        } else if ("stream".equals(feedType)) {
            ret = getJsonString(feed.postStream(sUserId, sFeed, sMoodFieldText, sMoodEmoticon), "bResult");
        }
        return ret;
    }

    /**
     * 피드
     */
    @Override
    public String deleteFeed(String sUserId, String sFeedId) throws SNGConnectException,
            HttpResponseException, JSONException, IOException {
        GoodMyspaceFeedHandler feed = GoodFactory.getInstance().getFeedMS();
        // Always deletes a "Profile" comment, passing sUserId as both the acting user and the
        // profile owner. The inherited parseResult turns the response into the returned string.
        String ret = parseResult(feed.deleteComment(sUserId, sUserId, "0", sFeedId, "Profile"));
        return ret;
    }

}
