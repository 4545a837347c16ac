package com.lge.sns.service.feed;

import com.lge.sns.agent.feed.Feed;

/** Feed events pushed to a client of IFeedService. */
oneway interface IFeedServiceCallback {
	void onFeedAdded(in Feed feed);
	void onFeedRemoved(in Feed feed);
	void onFeedUpdated(in Feed feed);
	void onFeedRefreshFail();
	void onFeedRefreshFinished();
	void onFeedRefreshStarted();
}
