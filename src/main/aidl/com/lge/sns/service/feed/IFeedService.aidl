package com.lge.sns.service.feed;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.service.feed.IFeedServiceCallback;

/**
 * Feeds for other apps (FeedService). IFeedMentionServiceCallback is the hand-written binder in
 * service/feed, declared to aidl in framework.aidl.
 */
interface IFeedService {
	int postFeed(String snsId, String userId, String recipientId, String feedType, String comment);
	int postFeedMS(String snsId, String userId, String recipientId, String feedType, String comment, String sMoodFieldText, String sMoodEmoticon);
	List<Feed> getFeedList(String snsId, String userId, String ownerId, String feedType, String eCategory, int pageNum);
	List<Feed> getWallToWallFeedList(String snsId, String userId, String ownerId, String friendId, int pageNum);
	long getFeedAIDLWidgetListUpdatedTime(String snsId, String userId);
	String getShortURL(String longURL);
	void registerCallback(String snsId, IFeedServiceCallback cb);
	void unregisterCallback(String snsId, IFeedServiceCallback cb);
	void registerMentionCallback(String snsId, IFeedMentionServiceCallback cb);
	void unregisterMentionCallback(String snsId, IFeedMentionServiceCallback cb);
}
