package com.lge.sns.service.profile;

import com.lge.sns.agent.profile.FriendRequest;

/** Friend request events pushed to a client of IProfileService. */
oneway interface IFriendRequestServiceCallback {
	void onFriendRequestAdded(in FriendRequest request);
	void onFriendRequestRemoved(in FriendRequest request);
	void onFriendRequestRefreshFail();
	void onFriendRequestRefreshFinished();
	void onFriendRequestRefreshStarted();
}
