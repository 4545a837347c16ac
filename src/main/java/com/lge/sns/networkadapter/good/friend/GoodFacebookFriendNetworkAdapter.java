/*
 * Turns the JSON replies of the Facebook friend handler into the agent's Profile and FriendRequest
 * objects. Each public method gets the handler from GoodFactory, calls it for one user id, and
 * hands the reply to a private parser or to the inherited parseResult. The parsers read fields
 * through the inherited getJsonString and getJsonLong helpers and tag every object with the user
 * id and the network code "fb". No state is kept between calls, so the methods can be called in
 * any order.
 */
package com.lge.sns.networkadapter.good.friend;

import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.friend.GoodFacebookFriendHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodFacebookFriendNetworkAdapter extends GoodFriendNetworkAdapter {

	@Override
	public List<FriendRequest> getFriendReqList(String sUserId)
			throws SNGConnectException, HttpResponseException, JSONException,
			IOException {
		// Makes one handler call with the fixed arguments 1 and 100 and no follow-up calls. Every
		// element of the returned array becomes one FriendRequest, in array order.
		List<FriendRequest> ret = parseFriendReqList(sUserId,
				GoodFactory.getInstance().getFriendFB()
						.getFriendReqList(sUserId, 1, 100));
		return ret;
	}

	@Override
	public int getFriendReqCount(String sUserId) throws SNGConnectException,
			HttpResponseException, IOException, JSONException {
		GoodFacebookFriendHandler friend = GoodFactory.getInstance()
				.getFriendFB();
		// The handler's JSON object is reduced to its nFriendReqCnt integer.
		int ret = parseFriendReqCount(friend.getFriendReqCount(sUserId));

		return ret;
	}

	@Override
	public String postFriendship(String sUserId, String sFriendId,
			String sMessage) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		GoodFacebookFriendHandler friend = GoodFactory.getInstance()
				.getFriendFB();
		// The handler's reply is passed to the inherited parseResult, and the string it gives back
		// is returned unchanged.
		String ret = parseResult(friend.postFriendship(sUserId, sFriendId));

		return ret;
	}

	@Override
	public String postFriendReqConfirm(String sUserId, String sRequesterId,
			String bConfirm) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		GoodFacebookFriendHandler friend = GoodFactory.getInstance()
				.getFriendFB();
		String ret = parseResult(friend.postFriendReqConfirm(sUserId,
				sRequesterId, bConfirm));

		return ret;
	}

	@Override
	public List<Profile> getFriendList(String sUserId, String sOwnerId,
			int pageNum) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		// The caller's page number is passed through with a fixed size of 100, and the array comes
		// back as one Profile per element.
		List<Profile> ret = parseFriendList(sUserId,
				GoodFactory.getInstance().getFriendFB()
						.getFriendList(sUserId, sOwnerId, pageNum, 100));
		return ret;
	}

	/**
	 * Builds one Profile per array element, in order, and returns an empty list for an empty
	 * array. getJSONObject throws JSONException when an element is not an object, so one bad
	 * element aborts the whole list. Every entry is marked as a friend with status "1", and the
	 * owner id is the friend's own id.
	 */
	private List<Profile> parseFriendList(String userId, JSONArray jsonArr)
			throws JSONException {
		List<Profile> profileList = new ArrayList<Profile>();

		JSONObject json;
		int length = jsonArr.length();
		for (int i = 0; i < length; i++) {
			json = jsonArr.getJSONObject(i);

			Profile profile = new Profile();

			profile.setUserId(userId);
			profile.setIsFriend(1);
			profile.setFriendStatus("1");
			profile.setSnsId("fb");
			profile.setOwnerId(getJsonString(json, "sFriendId"));
			profile.setStatus(getJsonString(json, "sStatus"));

			// nTime is in seconds and Date needs milliseconds, so 1,300,000,000 becomes
			// 1,300,000,000,000. A zero or negative value leaves the update date unset.
			long nTime = getJsonLong(json, "nTime");
			if (nTime > 0)
				profile.setProfileUpdated(new Date(nTime * 1000));

			profile.setAvatarUrl(getJsonString(json, "sImg"));
			profile.setEmail(getJsonString(json, "sEmail"));
			profile.setOtherPhoneNumber(getJsonString(json, "sCell"));
			profile.setPhoneNumber(getJsonString(json, "sPhone"));

			// The name, work, gender and birthday fields are read only when sName is present. The
			// display name copies the user name.
			if (json.has("sName")) {
				profile.setUserName(getJsonString(json, "sName"));
				profile.setDisplayName(profile.getUserName());
				profile.setWork(getJsonString(json, "sWork"));
				profile.setGender(getJsonString(json, "sGender"));
				profile.setBirthday(getJsonString(json, "sBirthday"));
			}
			profileList.add(profile);
		}

		return profileList;
	}

	private int parseFriendReqCount(JSONObject json) throws JSONException {
		// org.json's getInt throws JSONException when the key is missing or not numeric, so no
		// default count is ever returned here.
		return json.getInt("nFriendReqCnt");
	}

	/**
	 * Maps each request element to a FriendRequest that carries the requester id, status, name and
	 * image, plus the caller's user id and "fb".
	 */
	private List<FriendRequest> parseFriendReqList(String sUserId,
			JSONArray jsonArr) throws JSONException {
		List<FriendRequest> profileList = new ArrayList<FriendRequest>();
		FriendRequest profile;
		JSONObject json;
		int length = jsonArr.length();
		for (int i = 0; i < length; i++) {
			profile = new FriendRequest();
			json = jsonArr.getJSONObject(i);
			// There is no positive check here, so every request gets a published date. An nTime of
			// 0 maps to Date(0).
			profile.setPublished(new Date(
					getJsonLong(json, "nTime") * 1000));
			profile.setRequesterId(getJsonString(json, "sRequesterId"));
			profile.setStatus(getJsonString(json, "sStatus"));
			profile.setUserName(getJsonString(json, "sName"));
			profile.setDisplayName(getJsonString(json, "sName"));
			profile.setAvatarUrl(getJsonString(json, "sImg"));
			profile.setUserId(sUserId);
			profile.setSnsId("fb");
			profileList.add(profile);
		}

		return profileList;
	}
}
