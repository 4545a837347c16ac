/*
 * Declares people search and mutual-friend search, both paged by number and size and both
 * returning FriendEntry lists.
 */
package com.lge.sns.networkadapter;

import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.network.exception.SNGConnectException;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public interface ISearchNetworkHandler {
    /**
     * The name comes before the user id here, while the Good search handlers take the user id
     * first. Values must be reordered when they are passed on to those handlers.
     */
    public abstract List<FriendEntry> postPeopleSearch(String sName, String sUserId, int nPageNum, int nPageSize)
            throws SNGConnectException, HttpResponseException, IOException, JSONException;

    public abstract List<FriendEntry> postMutualFriendSearch(String sOwnerId, String sTargetUserId, int nPageNum,
            int nPageSize) throws SNGConnectException, HttpResponseException, JSONException, IOException;

}
