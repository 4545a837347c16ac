/*
 * Adapts the Myspace friend handler, obtained from GoodFactory on every call, into the agent's
 * Profile and FriendRequest objects. Each public method forwards its arguments to the handler and
 * passes the JSON reply to a private parser or to the inherited parseResult. The parsers tag each
 * object with the caller's user id and the network code "ms". Compared with the Facebook parsing,
 * the request list also carries a request id and a message, and the friend list also reads an
 * online flag. No fields are kept, so the calls are independent.
 */
package com.lge.sns.networkadapter.good.friend;

import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.friend.GoodMyspaceFriendHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodMyspaceFriendNetworkAdapter extends
		GoodFriendNetworkAdapter {

	@Override
	public List<FriendRequest> getFriendReqList(String sUserId) throws SNGConnectException, HttpResponseException, JSONException, IOException
	{
		// The request list is fetched with the fixed arguments 1 and 100 and parsed in a single
		// pass.
		List<FriendRequest> ret = parseFriendReqList(sUserId, GoodFactory.getInstance().getFriendMS().getFriendReqList(sUserId, 1, 100));

		return ret;
	}

	@Override
	public int getFriendReqCount(String sUserId) throws SNGConnectException,
			HttpResponseException, IOException, JSONException {

		GoodMyspaceFriendHandler friend = GoodFactory.getInstance().getFriendMS();
		// The count comes only from the nFriendReqCnt key of the reply.
		int ret = parseFriendReqCount(friend.getFriendReqCount(sUserId));

		return ret;
	}

	@Override
	public String postFriendship(String sUserId, String sFriendId,
			String sMessage) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		GoodMyspaceFriendHandler friend = GoodFactory.getInstance().getFriendMS();
		// The sender, target and message are all forwarded to the handler, and the handler's
		// result is turned into a string by parseResult.
		String ret = parseResult(friend.postFriendship(sUserId, sFriendId, sMessage));

		return ret;
	}

	@Override
	public String postFriendReqConfirm(String sUserId, String sRequestId,
			String bConfirm) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		GoodMyspaceFriendHandler friend = GoodFactory.getInstance().getFriendMS();
		// The request id and the confirm string go to the handler unchanged.
		String ret = parseResult(friend.postFriendReqConfirm(sUserId, sRequestId, bConfirm));

		return ret;
	}

	@Override
	public List<Profile> getFriendList(String sUserId, String sOwnerId,
			int pageNum) throws SNGConnectException, HttpResponseException,
			JSONException, IOException {
		// The caller's page number is forwarded with a fixed page size of 100.
		List<Profile> ret = parseFriendList(sUserId,GoodFactory.getInstance().getFriendMS().getFriendList(sUserId, sOwnerId, pageNum, 100));
		return ret;
	}

	/**
	 * Builds one Profile per array element and yields an empty list for an empty array. Every
	 * entry is marked as a friend with status "1", and the owner id is the friend's id.
	 */
	private List<Profile> parseFriendList(String userId, JSONArray jsonArr)
			throws JSONException {
		List<Profile> profileList = new ArrayList<Profile>();
		Profile profile;
		JSONObject json;
		int length = jsonArr.length();
		for (int i = 0; i < length; i++) {
			profile = new Profile();
			json = jsonArr.getJSONObject(i);
			profile.setSnsId("ms");
			profile.setUserId(userId);
			profile.setIsFriend(1);
			profile.setFriendStatus("1");
			profile.setOwnerId(getJsonString(json, "sFriendId"));
			profile.setStatus(getJsonString(json, "sStatus"));
			// A seconds value of 5 becomes Date(5000). Values of 0 or below leave the update date
			// unset.
			long nTime = getJsonLong(json, "nTime");
			if (nTime > 0)
				profile.setProfileUpdated(new Date(nTime * 1000));
			profile.setAvatarUrl(getJsonString(json, "sImg"));

			// Gender, birthday and the bOnline flag are read only when sName exists, alongside the
			// name copied into the display name.
			if (json.has("sName")) {
				profile.setUserName(getJsonString(json, "sName"));
				profile.setDisplayName(profile.getUserName());
				profile.setGender(getJsonString(json, "sGender"));
				profile.setBirthday(getJsonString(json, "sBirthday"));
				profile.setOnline(getJsonBoolean(json, "bOnline"));
			}

			profileList.add(profile);
		}

		return profileList;
	}

	private int parseFriendReqCount(JSONObject json) throws JSONException {
		// getInt throws JSONException if nFriendReqCnt is absent.
		int ret = json.getInt("nFriendReqCnt");
		return ret;
	}

	/**
	 * Each element becomes a FriendRequest that carries its request id, requester id, name,
	 * status, image and message, plus the caller's id and "ms".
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
			profile.setRequestId(getJsonString(json, "sRequestId"));
			profile.setRequesterId(getJsonString(json, "sRequesterId"));
			profile.setUserName(getJsonString(json, "sName"));
			profile.setDisplayName(profile.getUserName());
			profile.setStatus(getJsonString(json, "sStatus"));
			// The request time is read from nRequestTime, not nTime, and is converted from seconds
			// to milliseconds without any positive check, so 0 gives Date(0).
			profile.setPublished(new Date(getJsonLong(json, "nRequestTime") * 1000));
			profile.setAvatarUrl(getJsonString(json, "sImg"));
			profile.setRequestMessage(getJsonString(json, "sMessage"));
			profile.setUserId(sUserId);
			profile.setSnsId("ms");
			profileList.add(profile);
		}

		return profileList;
	}

}
