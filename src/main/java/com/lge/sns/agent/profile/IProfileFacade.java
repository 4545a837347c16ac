/*
 * Declares the profile service used per network (snsId) and per signed-in user (userId): reading,
 * refreshing and deleting profiles, friend lists, friend requests and favorites, plus importing
 * friends into contacts. Methods that declare ServerConnectFail or InvalidResponseException may
 * reach the server; the others declare no such failure. Results of the void, callback-taking
 * methods arrive through the nested listener interfaces rather than return values. Callers
 * register listeners per snsId with the add or register methods and detach them with the matching
 * remove methods.
 */
package com.lge.sns.agent.profile;

import android.graphics.Bitmap;
import android.net.Uri;

import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public interface IProfileFacade {

    /**
     * All four content URIs share one authority and differ only in the last path segment.
     */
    public final static Uri PROFILE_URI = Uri
            .parse("content://com.lge.sns.content.profile.provider/profile");
    public final static Uri PROFILE_INFO_URI = Uri
            .parse("content://com.lge.sns.content.profile.provider/profileinfo");
    public final static Uri PROFILE_AVATAR_URI = Uri
            .parse("content://com.lge.sns.content.profile.provider/profileavatar");
    public final static Uri FRIEND_REQUEST_URI = Uri
            .parse("content://com.lge.sns.content.profile.provider/friendrequest");

    /**
     * Registration takes an snsId, so one listener that wants events from several networks must be
     * registered once per snsId and removed the same way.
     */
    public void registerProfileUpdateListener(String snsId, ProfileUpdateListener lsnr);

    public void removeProfileUpdateListener(String snsId, ProfileUpdateListener lsnr);

    /**
     * The three per-profile callbacks carry the affected Profile, while onProfileUpdateFinished
     * carries none.
     */
    interface ProfileUpdateListener {
        public void onProfileUpdated(Profile profile);

        public void onProfileAdded(Profile profile);

        public void onProfileRemoved(Profile profile);

        public void onProfileUpdateFinished();
    }

    //register and remove friend request update listener
    public void addFriendRequestUpdateListener(String snsId, FriendRequestUpdateListener lsnr);

    public void removeFriendRequestUpdateListener(String snsId, FriendRequestUpdateListener lsnr);

    /**
     * The behaviors in this package call onFriendRequestRefreshStarted first, then
     * onFriendRequestRemoved and onFriendRequestRefreshFinished on success, or only
     * onFriendRequestRefreshFail on error.
     */
    public interface FriendRequestUpdateListener {
        public void onFriendRequestRefreshStarted();

        public void onFriendRequestRefreshFinished();

        public void onFriendRequestRefreshFail();

        public void onFriendRequestAdded(FriendRequest friendRequest);

        public void onFriendRequestRemoved(FriendRequest friendRequest);
    }

    //Get user profile information.
    public Profile getProfileFromDB(String snsId, String userId, String targetId);

    public List<Profile> getProfileList(String snsId, String userId, String targetId);

    public Bitmap getProfileAvatar(String snsId, String userId, String targetId, String imgSize);

    public Map<String, String> getProfileInfo(String snsId, String userId, String targetId)
            throws ServerConnectFail, InvalidResponseException;

    public String getOwnerIdByDisplayName(String snsId, String userId, String targetId)
            throws ServerConnectFail, InvalidResponseException;

    /**
     * The status is one int per snsId, independent of user or target.
     */
    public int getProfileStatus(String snsId);

    public void setProfileStatus(String snsId, int status);

    /**
     * getProfile returns the Profile, while refreshProfile below returns only an int.
     */
    public Profile getProfile(String snsId, String userId, String targetId)
            throws ServerConnectFail, InvalidResponseException;

    //Refresh user profile information.
    public int refreshProfile(String snsId, String userId, String targetId)
            throws ServerConnectFail, InvalidResponseException;

    //Delete user profile information.
    public void deleteProfiles(String snsId, String userId);

    //Get User's Friend list.
    public int refreshFriendList(String snsId, String userId)
            throws ServerConnectFail, InvalidResponseException;

    public List<Profile> getFriendList(String snsId, String userId);

    public int getFriendCount(String snsId, String userId);

    /**
     * A HashSet is returned, so duplicate candidate ids collapse into one entry;
     * cancelMatchCandidateList takes only the snsId.
     */
    public HashSet<String> getMatchCandidateList(String snsId, String userId, String mappingSnsId);

    public void cancelMatchCandidateList(String snsId);

    //Import User's Friend list.
    public int importFriendsToContacts(String snsId, String userId, List<String> friendIdList);

    /**
     * Used by the void list methods that take a ProfileCallback: onProfileListStarted comes first,
     * onLoadProfile once per profile, then onProfileListFinished with a success flag and a count,
     * or onProfileListFail with the exception.
     */
    interface ProfileCallback {
        public void onLoadProfile(Profile profile);

        public void onProfileListStarted();

        public void onProfileListFinished(boolean isSuccess, int count);

        public void onProfileListFail(Exception e);
    }

    /**
     * Returns nothing; curLoadedFriendIds is one String rather than a list.
     */
    public void getMutualFriendList(String snsId, String userId, String targetId, int totalCount,
            String curLoadedFriendIds) throws ServerConnectFail, InvalidResponseException;

    //Search People.
    public void searchPeople(String snsId, String userId, String targetId, int numberToRetrieve,
            String searchId) throws ServerConnectFail, InvalidResponseException;

    /**
     * Paged by offset and limit, and answers with content Uris rather than Profile objects.
     */
    public List<Uri> searchPeopleUri(String snsId, String userId, String snsIds, int offset,
            int limit) throws ServerConnectFail, InvalidResponseException;

    //Select & Deselect favorite friends.
    public int setFavoriteFriend(String snsId, String userId, String targetId, boolean isFavorite);

    public List<Profile> getFavoriteFriendList(String snsId, String userId, boolean isfavorite);

    public void addFriendEntryUpdateListener(String snsId, FriendEntryUpdateListener lsnr);

    public void removeFriendEntryUpdateListener(String snsId, FriendEntryUpdateListener lsnr);

    /**
     * Paged overload of getFavoriteFriendList that reports through a ProfileCallback instead of
     * returning a list.
     */
    public void getFavoriteFriendList(String snsId, String userId, String pageToken,
            boolean isfavorite, ProfileCallback lsnr);

    public interface FriendEntryUpdateListener {
        public void onFriendEntryStarted(String owerId);

        public void onFriendEntryFinished(String owerIds, boolean isSuccess);

        public void onFriendEntryFail(String owerIds, SnsException se);

        public void onFriendEntryUpdated(FriendEntry friendEntry);
    }

    public List<Profile> getFollowingAndFollowerList(String snsId, String userId, String circleType);

    public void oldTimeFriendRqtList(String snsId);

    /**
     * Same query as the list-returning overload, paged by limit and offset and delivered through
     * the callback.
     */
    public void getFollowingAndFollowerList(String snsId, String userId, String circleType,
            int limit, int offset, ProfileCallback lsnr);

    public void getFollowingList(String snsId, String userId, String circleType, String page,
            int limit, int offset, ProfileCallback lsnr);

    //Add Friendship.
    public int postFriendship(String snsId, String userId, String targetId, String message)
            throws ServerConnectFail, InvalidResponseException;

    public int updateProfileStatus(String snsId, String userId, String statusText)
            throws ServerConnectFail, InvalidResponseException;

    public int updateProfileAvatar(String snsId, String userId, String localPath)
            throws ServerConnectFail, InvalidResponseException;

    /**
     * refreshAllFriendRequest and refreshFriendRequest share the same signature and both return an
     * int.
     */
    public int refreshAllFriendRequest(String snsId, String userId)
            throws ServerConnectFail, InvalidResponseException;

    public int refreshFriendRequest(String snsId, String userId)
            throws ServerConnectFail, InvalidResponseException;

    public int getFriendRequestCount(String snsId, String userId)
            throws ServerConnectFail, InvalidResponseException;

    public int deleteFriendRequestAll(String snsId, String userId);

    public List<FriendRequest> getFriendRequestList(String snsId, String userId)
            throws ServerConnectFail, InvalidResponseException;

    /**
     * The notified flag selects requests by their notified state; updateFriendRequestNotified sets
     * that state for a user.
     */
    public List<FriendRequest> getFriendRequestNotifyList(String snsId, String userId,
            boolean notified);

    public int isFriendRqt(String snsId, String userid, String targetrqtid);

    public int updateFriendRequestNotified(String snsId, String userId, boolean notified);

    /**
     * isConfirm is a boxed Boolean; the behaviors shown here unbox it, so a null value fails
     * inside their try block and comes out as InvalidResponseException after the fail callback.
     */
    public int respondToFriendRequest(String snsId, String userId, String requesterId,
            String requestId, Boolean isConfirm) throws ServerConnectFail, InvalidResponseException;

    /**
     * Update SyncState of the friend specified by owerid.
     */
    public int updateProfileSyncState(String snsid, String userid, String owerid, int syncState);

    /**
     * Update SyncState of the friends specified by owerIds to one syncState.
     */
    public int updateProfilesSyncState(String snsid, String userid, List<String> owerIds,
            int syncState);

    public ContactData getContactData(String snsId, Uri srcUri);

    /**
     * profileUri is passed as a String here, while getContactData takes a Uri.
     */
    public void updateSyncStateAsContactsChanged(String snsId, String userId, String profileUri);

    /**
     * Returns nothing; progress and completion are reported to listeners registered through
     * addInitFriendListListener for the same snsId.
     */
    public void initFriendListAsync(String snsId, String userId);

    public void addInitFriendListListener(String snsId, InitFriendListListener lsnr);

    public void removeInitFriendListListener(String snsId, InitFriendListListener lsnr);

    public List<Uri> getFriendUriList(String snsId, String userId, String pageToken);

    public List<Uri> getFriendUriListEnhanced(String snsId, String userId, String pageToken);

    /**
     * importFriendToContacts imports one owner id, importFriendsToContacts a given list,
     * importFriendsToContactsAll every friend of the user.
     */
    public int importFriendToContacts(String snsId, String userId, String ownerId);

    public void setSyncAll(String snsId, boolean isSyncAll);

    public int importFriendsToContactsAll(String snsId, String userId);

    /**
     * Each callback names the network, a change type from one of the nested enums, and the
     * affected ids or property.
     */
    public interface ProfileListCallback {
        enum ProfileChangeArgsType {}
        enum ProfileListChangeArgsType {}
        enum PhotoChangeArgsType {}

        public void onProfileChanged(String snsId, ProfileChangeArgsType type, String ownerUserId, String userId,
                String propertyName, String propertyData);

        public void onProfileListChanged(ProfileListChangeArgsType type, String snsID);

        public void onPhotoChanged(String snsId, PhotoChangeArgsType type, String ownerUserId, String userId);
    }

    /**
     * onInitFriendListFinished carries the snsId and userId, so one listener can tell which
     * initialization completed.
     */
    public interface InitFriendListListener {
        public void onInitFriendListStarted();

        public void onInitFriendListFinished(String snsId, String userId);

        public void onInitFriendListFail(Exception e);
    }
}
