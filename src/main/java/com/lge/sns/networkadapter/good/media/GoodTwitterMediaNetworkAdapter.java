/*
 * Sends photos to Twitter. Both upload paths get the Twitter media handler from GoodFactory, fetch
 * an upload server id, send the photo with it, and parse the JSON reply. postPhoto reduces the
 * reply to the tweet id. postPhotoTW builds a Feed that holds that id and one photo attachment.
 */
package com.lge.sns.networkadapter.good.media;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.media.GoodTwitterMediaHandler;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodTwitterMediaNetworkAdapter extends GoodMediaNetworkAdapter {

    @Override
    public String postPhoto(String sUserId, String sOwnerId, String folderId, String sTweet, byte[] data, String fileName, IMediaFacade.MediaUploadCallback cb)
        throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodTwitterMediaHandler media = GoodFactory.getInstance().getMediaTW();
        // Unlike the Orkut adapter, this handler's postPhoto takes the folder id before the user
        // id. The server id lookup runs first, as an argument.
        String ret = parsePostPhoto(media.postPhoto(folderId, sUserId, sTweet, getUploadServer(sUserId), data, fileName, cb));
        return ret;
    }

    public String getUploadServer(String sUserId)
        throws HttpResponseException, JSONException, IOException, SNGConnectException {
        GoodTwitterMediaHandler media = GoodFactory.getInstance().getMediaTW();
        // The upload server id is read from the sServerId key of the handler's reply.
        String ret = getJsonString(media.getUploadServer(sUserId), "sServerId");
        return ret;
    }

    public String parsePostPhoto (JSONObject json) throws JSONException{
        String ret = json.getString("sTweetId");
        return ret;
    }

	@Override
	public Feed postPhotoTW(String sUserId, String sOwnerId, String folderId,
			String sTweet, byte[] data, String fileName, IMediaFacade.MediaUploadCallback cb) 
		throws HttpResponseException, JSONException, IOException, SNGConnectException {
		GoodTwitterMediaHandler media = GoodFactory.getInstance().getMediaTW();
        Feed feed = parsePostPhotoTW(media.postPhoto(folderId, sUserId, sTweet, getUploadServer(sUserId), data, fileName, cb));
        return feed;
	}

	/**
	 * All three keys are read with getString, so a missing sTweetId, sPicBigUrl or sThumbnailUrl
	 * throws JSONException before any Feed is built. The single attachment shares the feed id and
	 * is typed "photo".
	 */
	public Feed parsePostPhotoTW (JSONObject json) throws JSONException{
		Feed feed = new Feed();
		FeedAttachment feedAttachment = new FeedAttachment();
		ArrayList<FeedAttachment> feedAttachmentList = new ArrayList<FeedAttachment>();

		String sTweetId = json.getString("sTweetId");
		String sPicBigUrl = json.getString("sPicBigUrl");
		String sThumbnailUrl = json.getString("sThumbnailUrl");
		feed.setFeedId(sTweetId);

		feedAttachment.setFeedId(feed.getFeedId());

		// The thumbnail file name is the decimal hashCode of the URL. It can be negative, such as
		// "-1234567", and two different URLs can map to the same name. When Util.isEmpty reports
		// the URL empty, neither thumbnail field is set.
		if (!Util.isEmpty(sThumbnailUrl)) {
			feedAttachment.setThumbnailUrl(sThumbnailUrl);
			String thumbnailId = Integer.toString(sThumbnailUrl.hashCode());
			feedAttachment.setThumbnailFile(thumbnailId);
		}
    	feedAttachment.setAttachmentUrl(sPicBigUrl);
		feedAttachment.setMediaType("photo");
    	feedAttachmentList.add(feedAttachment);
    	feed.setFeedAttachment(feedAttachmentList);
		return feed;
	}
}
