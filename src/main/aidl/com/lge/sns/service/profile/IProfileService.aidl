package com.lge.sns.service.profile;

import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.service.profile.IFriendRequestServiceCallback;

/** Profiles, friends and friend requests for other apps (ProfileService). */
interface IProfileService {
	Profile getProfile(String serviceType, String userId, String sOwnerId);
	List<Uri> getFriendUriList(String serviceType, String userId, String keyWord);
	List<Uri> getFriendUriListEnhanced(String serviceType, String userId, String keyWord);
	List<Uri> getPeopleUriList(String serviceType, String userId, String searchCond, int pageNum, int pageSize);
	int importFriendToContacts(String serviceType, String userId, String ownerId);
	int importFriendsToContacts(String serviceType, String userId, in List<String> ownerIds);
	int updateProfileSyncState(String serviceType, String userId, String ownerId, int syncState);
	int updateProfilesSyncState(String serviceType, String userId, in List<String> ownerIds, int syncState);
	List<FriendRequest> getFriendRequestList(String serviceType, String userId);
	void registerFriendRequestCallback(String serviceType, IFriendRequestServiceCallback cb);
	void unregisterFriendRequestCallback(String serviceType, IFriendRequestServiceCallback cb);
}
