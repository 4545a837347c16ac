/*
 * Singleton profile behavior that reuses ProfileBehavior for storage and networking and adjusts
 * three flows. Profile reads and refreshes treat a friend status of 3 (not a friend) specially:
 * such profiles get "{}" as extension when they have no profile info, while other profiles have
 * their info map fetched from the server and stored through profileContentAdapter.
 * refreshFriendList collapses the base result to 0 or 1. respondToFriendRequest posts the answer,
 * refreshes a confirmed requester, deletes the local request and reports progress to friend
 * request listeners.
 */
package com.lge.sns.agent.profile.impl;

import android.content.Context;

import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IFriendNetworkHandler;
import com.lge.sns.networkadapter.IProfileNetworkHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public class FacebookProfileBehavior extends ProfileBehavior {

    /**
     * Created lazily under the class lock, so the Context of the first getInstance call is kept
     * and later contexts are ignored.
     */
    private static FacebookProfileBehavior instance;

    public static synchronized ProfileBehavior getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookProfileBehavior(context);
        }
        return instance;
    }

    private FacebookProfileBehavior(Context context) {
        super(context);
    }

    /**
     * Only a non-friend (3) whose profile info is null gets "{}" as extension; every other profile
     * is returned as the base class built it.
     */
    public Profile getProfile(String snsId, String userId,
                              String targetId) throws ServerConnectFail, InvalidResponseException {
        Profile profile = super.getProfile(snsId, userId, targetId);
        // 3: not a friend
        if (profile.getIsFriend() == 3 &&profile.getProfileInfo()==null) {
            profile.setExtension("{}");
        }
        return profile;
    }

    /**
     * The base refresh runs with false; for anyone but a non-friend the stored info is then
     * replaced by a fresh server fetch, so a refresh costs two network round trips.
     */
    public Profile refreshProfile(String snsId, String userId,
                                  String targetId) throws ServerConnectFail, InvalidResponseException {
        Profile profile = super.refreshProfile(snsId, userId, targetId, false);
        if (profile.getIsFriend() != 3) {
            profile.setProfileInfo(refreshProfileInfo(snsId, userId, targetId));
        } else {
            if(profile.getProfileInfo() == null) {
                profile.setExtension("{}");
            }
        }
        return profile;
    }

    /**
     * Raw network call with no exception mapping; refreshProfileInfo wraps it.
     */
    public Map<String,String> getProfileInfoFromServer(String snsId, String userId, String targetId) throws HttpResponseException, SNGConnectException, IOException, JSONException {
        IProfileNetworkHandler profileNetworkHandler = getProfileNetworkHandler(snsId);
        return profileNetworkHandler.getProfileExtension(userId, targetId);
    }

    /**
     * The map is stored before it is returned, so a failed store throws and the caller gets no
     * map.
     */
    protected Map<String, String> refreshProfileInfo(String snsId, String userId,
            String targetId) throws ServerConnectFail, InvalidResponseException {
        try {
            Map<String,String> profileInfo = getProfileInfoFromServer(snsId,userId,targetId);
            profileContentAdapter.updateProfileInfo(snsId, userId, targetId, profileInfo);
            return profileInfo;
        } catch (SNGConnectException e) {
            throw new ServerConnectFail(e);
        } catch (HttpResponseException e) {
            if(e.getStatusCode()==401){
                throw new UnauthorizatedException();
            } else {
                throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
            }
        } catch (Exception e) {
            throw new InvalidResponseException(e);
        }
    }

    @Override
    public int refreshFriendList(String snsId, String userId) throws ServerConnectFail, InvalidResponseException {
        List<Profile> friendList = super.refreshFriendList(snsId, userId, true);
        // Passes true to the base refresh; an empty list still yields 1, and only a null list
        // yields 0.
        return (friendList == null) ? 0 : 1;
    }

    /**
     * The network answer is sent with requesterId, and "1" confirms while "0" ignores.
     */
    @Override
    public int respondToFriendRequest(String snsId, String userId, 
            String requesterId, String requestId, Boolean isConfirm) throws ServerConnectFail, InvalidResponseException {
        try {
            IFriendNetworkHandler networkAdapter = getFriendNetworkHandler(snsId);
            // Listeners hear "started" before any network call, and every catch below sends the
            // matching fail callback.
            notifyFriendRequestRefreshStarted();

            String confirm_Or_Ignore = isConfirm ? "1" : "0";
            networkAdapter.postFriendReqConfirm(userId, requesterId, confirm_Or_Ignore);

            if(isConfirm){//if add following will get profilephoto of requester
                // This class's refreshProfile runs inside the same try, so its exceptions also
                // trigger the fail callback, and the local request row is then left undeleted.
                refreshProfile(snsId, userId, requesterId);
            }

            // Built only to carry the ids to the removed callback; it is not stored.
            FriendRequest tempFriendRequest = new FriendRequest();
            tempFriendRequest.setSnsId(snsId);
            tempFriendRequest.setUserId(userId);
            tempFriendRequest.setRequesterId(requesterId);
            tempFriendRequest.setRequestId(requestId);

            profileContentAdapter.deleteFriendRequest(snsId, userId, requesterId);
            if(!isConfirm){ //reject following
                // On ignore the requester's stored avatar is deleted as well, while on confirm the
                // refresh above has just fetched it.
                profileContentAdapter.deleteProfileAvatar(snsId,userId,requesterId);
            }
            notifyFriendRequestRemoved(tempFriendRequest);
            notifyFriendRequestRefreshFinished();

            return 1;
        } catch (SNGConnectException e) {
            notifyFriendRequestRefreshFail();
            throw new ServerConnectFail(e);
        } catch (HttpResponseException e) {
            notifyFriendRequestRefreshFail();
            if(e.getStatusCode()==401){
                throw new UnauthorizatedException();
            } else {
                throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
            }
        } catch (Exception e) {
            notifyFriendRequestRefreshFail();
            throw new InvalidResponseException(e);
        }
    }

}
