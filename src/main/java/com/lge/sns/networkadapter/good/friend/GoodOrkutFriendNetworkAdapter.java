/*
 * Adapts the Orkut friend handler from GoodFactory into the agent's Profile and FriendRequest
 * objects for the request count, request list, confirm, friendship and friend-list calls. Each
 * method calls the handler once and parses its JSON reply or hands it to parseResult. Names are
 * built from separate first-name and last-name fields. The parsers here are public, and the count
 * parser is static.
 */
package com.lge.sns.networkadapter.good.friend;

import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.friend.GoodOrkutFriendHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodOrkutFriendNetworkAdapter extends GoodFriendNetworkAdapter {



	@Override
	public int getFriendReqCount(String sUserId) throws SNGConnectException,
			HttpResponseException, IOException, JSONException {
		// The count is read from nFriendReqCnt in the handler's reply.
		GoodOrkutFriendHandler friend = GoodFactory.getInstance().getFriendOK();
		int ret = parseFriendReqCount(friend.getFriendReqCount(sUserId));

		return ret;
	}

	@Override
	public List<FriendRequest> getFriendReqList(String sUserId) throws SNGConnectException, HttpResponseException, JSONException, IOException
	{
		// The fixed arguments 1 and 100 are passed, and every returned element becomes a request.
		List<FriendRequest> ret = parseFriendReqList(sUserId, GoodFactory.getInstance().getFriendOK()
				.getFriendReqList(sUserId, 1, 100));

		return ret;
	}

	@Override
	public String postFriendReqConfirm(String sUserId, String sRequestId,
			String bConfirm) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		GoodOrkutFriendHandler friend = GoodFactory.getInstance().getFriendOK();
		// The request id and the confirm value are forwarded as given.
		String ret = parseResult(friend.postFriendReqConfirm(sUserId, sRequestId, bConfirm));

		return ret;
	}

	@Override
	public String postFriendship(String sUserId, String sFriendId,
			String sMessage) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		GoodOrkutFriendHandler friend = GoodFactory.getInstance().getFriendOK();
		// The message is forwarded along with both ids.
		String ret = parseResult(friend.postFriendship(sUserId, sFriendId, sMessage));

		return ret;
	}

	@Override
	public List<Profile> getFriendList(String sUserId, String sOwnerId,
			int pageNum) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		// The page number is passed through with a size of 100, and the last element of the reply
		// is excluded by the parser.
		List<Profile> ret = parseFriendList(sUserId, GoodFactory.getInstance().getFriendOK()
				.getFriendList(sUserId, sOwnerId, pageNum, 100));
		return ret;
	}


	/**
	 * Builds Profiles with the owner id, a combined name, status, image and online flag. This
	 * parser sets no friend-status string and no update date.
	 */
	public List<Profile> parseFriendList(String userId, JSONArray jsonArr) throws JSONException
	{
		List<Profile> profileList = new ArrayList<Profile>();
		Profile profile;
		// With the length-1 bound, three elements give two profiles, and an empty array gives a
		// bound of -1, so the loop runs zero times and returns an empty list.
		int length = jsonArr.length();
		// The last array entry is not parsed as a friend
		for (int i = 0; i < length-1; i++) {

			JSONObject json = jsonArr.getJSONObject(i);
			profile = new Profile();

			profile.setUserId(userId);
			profile.setIsFriend(1);
			profile.setSnsId("ok");

			profile.setOwnerId(getJsonString(json, "sFriendId"));
			// The name joins the first and last name with one space, so "A" and "B" give "A B".
			// The display name reuses this combined value.
			profile.setUserName(getJsonString(json, "sFirstName") + " " + getJsonString(json, "sLastName"));
			profile.setDisplayName(profile.getUserName());
			profile.setStatus(getJsonString(json, "sStatus"));

			profile.setAvatarUrl(getJsonString(json, "sImg"));
			profile.setOnline(getJsonBoolean(json,"bIsOnline"));
			profileList.add(profile);
		}

		return profileList;
	}



	/**
	 * This method is static because it touches no instance state, and it throws JSONException when
	 * the key is missing.
	 */
	public static int parseFriendReqCount(JSONObject json) throws JSONException {
		int ret = json.getInt("nFriendReqCnt");
		return ret;
	}

	/**
	 * Each element gives a FriendRequest with the requester id, combined name, image, caller id
	 * and "ok". No request id, status or date is read.
	 */
	public List<FriendRequest> parseFriendReqList(String sUserId, JSONArray jsonArr) throws JSONException
	{
		List<FriendRequest> profileList = new ArrayList<FriendRequest>();
		FriendRequest profile;
		int length = jsonArr.length();
		for (int i = 0; i < length; i++) {
			profile = new FriendRequest();
			JSONObject json = jsonArr.getJSONObject(i);
			profile.setRequesterId(getJsonString(json, "sRequesterId"));
			profile.setUserName(getJsonString(json,"sFirstName")+ " "+ getJsonString(json,"sLastName"));
			profile.setDisplayName(profile.getUserName());
			profile.setAvatarUrl(getJsonString(json, "sImg"));
			profile.setUserId(sUserId);
			profile.setSnsId("ok");
			profileList.add(profile);
		}

		return profileList;
	}
}
