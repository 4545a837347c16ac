/*
 * Declares the friend-related operations. These cover listing friends and followed users, looking
 * up a user id by nickname, and reading friend requests and their count. They also cover following
 * a user, confirming a request and creating a friendship.
 */
package com.lge.sns.networkadapter;

import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public interface IFriendNetworkHandler {
    public abstract List<Profile> getFriendList(String userId, String connectServerName, int pageSize)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    /**
     * The argument order differs from getFriendList: connect server name comes before user id
     * here, so swapping them still compiles but sends the wrong values.
     */
    public abstract List<Profile> getFollowingList(String connectServerName, String userId, int pageSize)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    public abstract String getUidByNickname(String nickName, String connectServerName)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    public abstract List<FriendRequest> getFriendReqList(String userId) throws SNGConnectException,
            HttpResponseException, JSONException, IOException;

    /**
     * Returns only a count as an int, while getFriendReqList returns the FriendRequest objects
     * themselves.
     */
    public abstract int getFriendReqCount(String userId) throws SNGConnectException, HttpResponseException, IOException,
            JSONException;

    /**
     * The three post methods share one shape: acting user id, other user's id, connect server
     * name, with a String result.
     */
    public abstract String postFollowingCreate(String userId, String reqUserId, String connectServerName)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    public abstract String postFriendReqConfirm(String userId, String reqUserId, String connectServerName)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

    public abstract String postFriendship(String userId, String targetId, String connectServerName)
            throws SNGConnectException, HttpResponseException, JSONException, IOException;

}
