/*
 * Adapts the Twitter friend handler from GoodFactory for the following list, follow creation and
 * nickname-to-id lookup, the three calls this subclass overrides. getFollowingList passes through
 * parseFollower into parseFollowList, which derives each Profile's friend status and friend flag
 * from two follow booleans. getUidByNickname pulls the id out with the static parseUserId.
 */
package com.lge.sns.networkadapter.good.friend;

import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.friend.GoodTwitterFriendHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodTwitterFriendNetworkAdapter extends GoodFriendNetworkAdapter {

	@Override
	public List<Profile> getFollowingList(String sUserId, String sOwnerId,
			int pageNum) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		// The caller's page number is forwarded with a fixed size of 100.
		List<Profile> ret = parseFollower(sUserId, GoodFactory.getInstance().getFriendTW()
				.getFollowingList(sUserId, sOwnerId, pageNum,
						100));
		return ret;
	}

	@Override
	public String postFollowingCreate(String sUserId, String sPeopleId,
			String sMessage) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		GoodTwitterFriendHandler friend = GoodFactory.getInstance().getFriendTW();
		// Only the user id and the target id reach the handler, and the handler's reply is
		// converted by parseResult.
		String ret = parseResult(friend.postFollowingCreate(sUserId, sPeopleId));

		return ret;
	}

	@Override
	public String getUidByNickname(String sUserId, String sName)
			throws SNGConnectException, HttpResponseException, JSONException,
			IOException {
		GoodTwitterFriendHandler friend = GoodFactory.getInstance().getFriendTW();
		// The reply must contain sUserId, or getString throws JSONException.
		String ret = parseUserId(friend.getUidByNickname(sUserId, sName));

		return ret;
	}

	/**
	 * Builds one Profile per element. getString on sUserId throws JSONException when that key is
	 * missing, which aborts the whole list.
	 */
	private List<Profile> parseFollowList(String userId, JSONArray jsonArr)
			throws JSONException {
		List<Profile> profileList = new ArrayList<Profile>();

		JSONObject json;
		int length = jsonArr.length();
		Profile profile;
		for (int i = 0; i < length; i++) {
			profile = new Profile();
			json = jsonArr.getJSONObject(i);
			// This default of 1 stands only when sNickName is absent, because the block below
			// overwrites it.
			profile.setIsFriend(1);
			profile.setSnsId("tw");
			profile.setUserId(userId);
			profile.setOwnerId(json.getString("sUserId"));
			profile.setStatus(getJsonString(json, "sStatus"));
			long nTime = getJsonLong(json, "nTime");
			if (nTime > 0) {
				profile.setProfileUpdated(new Date(nTime * 1000));
			}
			profile.setAvatarUrl(getJsonString(json, "sImg"));

			// sRealName is read with getString, so once sNickName is present a missing real name
			// throws.
			if (json.has("sNickName")) {
				profile.setDisplayName(json
						.getString("sNickName"));
				profile.setUserName(json.getString("sRealName"));
				profile.setLocation(getJsonString(json, "sLocation"));
				boolean isFollowing = getJsonBoolean(json, "bIsFollowing");
				boolean isFollower = getJsonBoolean(json, "bIsFollower");
				// Friend status: 4 mutual, 3 following, 2 follower, 0 none
				if ((true == isFollowing) && (true == isFollower)) {
					profile.setFriendStatus("4");
				} else if (true == isFollowing) {
					profile.setFriendStatus("3");
				} else if (true == isFollower) {
					profile.setFriendStatus("2");
				} else {
					profile.setFriendStatus("0");
				}

				// The friend flag follows isFollowing alone. A follower-only user gets status "2"
				// with isFriend 0, while a following-only user gets "3" with isFriend 1.
				if (isFollowing)
					profile.setIsFriend(1);
				else
					profile.setIsFriend(0);

				// The protected boolean is stored as 1 or 0.
				profile.setIsProtected(getJsonBoolean(json, "bIsProtected") ? 1
						: 0);

			}

			profileList.add(profile);
		}

		return profileList;
	}

	/**
	 * Public entry point that returns the parseFollowList result unchanged.
	 */
	public List<Profile> parseFollower(String userId, JSONArray json)
			throws JSONException {
		List<Profile> ret = parseFollowList(userId, json);
		return ret;
	}

	/**
	 * Static because it only reads sUserId from the given object.
	 */
	public static String parseUserId(JSONObject json) throws JSONException {
		String ret = json.getString("sUserId");

		return ret;
	}
}
