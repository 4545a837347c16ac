/*
 * Abstract base that satisfies IFriendNetworkHandler with a do-nothing body for every friend
 * operation. Network-specific subclasses override the calls their service handles, and inherit the
 * JSON helpers from GoodNetworkAdapter. Any method a subclass does not override returns null, or 0
 * for the request count, and never contacts the network.
 */
package com.lge.sns.networkadapter.good.friend;

import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IFriendNetworkHandler;
import com.lge.sns.networkadapter.good.GoodNetworkAdapter;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public abstract class GoodFriendNetworkAdapter extends GoodNetworkAdapter
		implements IFriendNetworkHandler {


	/**
	 * Returns null rather than an empty list, so a caller that reaches this default must check for
	 * null before iterating.
	 */
	@Override
	public List<FriendRequest> getFriendReqList(String sUserId)
			throws SNGConnectException, HttpResponseException, JSONException,
			IOException {
		return null;
	}
	@Override
	public int getFriendReqCount(String sUserId) throws SNGConnectException,
			HttpResponseException, IOException, JSONException {
		// A count of 0 here cannot be told apart from a real count of zero pending requests.
		return 0;
	}

	@Override
	public String postFriendship(String sUserId, String sFriendId,
			String sMessage) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		return null;
	}

	@Override
	public String postFriendReqConfirm(String sUserId, String sRequesterId,
			String bConfirm) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		return null;
	}

	@Override
	public List<Profile> getFriendList(String sUserId, String sOwnerId,
			int pageNum) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		return null;
	}

	/**
	 * The following-list and follow-create defaults also return null without any network call.
	 */
	@Override
	public List<Profile> getFollowingList(String sUserId, String sOwnerId,
			int pageNum) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		return null;
	}

	@Override
	public String postFollowingCreate(String sUserId, String sPeopleId,
			String sMessage) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		return null;
	}

	/**
	 * The nickname lookup default returns a null id.
	 */
	@Override
	public String getUidByNickname(String sUserId, String sName)
			throws SNGConnectException, HttpResponseException, JSONException,
			IOException {
		return null;
	}

}
