/*
 * Builds FriendEntry lists from Twitter people-search results. The handler comes from the
 * GoodFactory singleton, and each JSON array element becomes one entry, in response order. The
 * following flag is stored as the friend flag. That flag decides whether an entry's status shows
 * its location or its latest status text.
 */
package com.lge.sns.networkadapter.good.search;

import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.search.GoodTwitterSearchHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodTwitterSearchNetworkAdapter extends GoodSearchNetworkAdapter
{
	@Override
	public List<FriendEntry> postMutualFriendSearch(String sUserId, String sFriendUserId, int pageNum, int pageSize) throws SNGConnectException,
			HttpResponseException, IOException, JSONException
	{
		return null;
	}

	@Override
	public List<FriendEntry> postPeopleSearch(String sUserId, String sName, int pageNum, int pageSize) throws SNGConnectException,
			HttpResponseException, IOException, JSONException
	{
		GoodTwitterSearchHandler search = GoodFactory.getInstance().getSearchTW();

		List<FriendEntry> ret = parsePeopleSearch(search.postPeopleSearch(sUserId, sName, pageNum, pageSize), sUserId);
		return ret;
	}

	private List<FriendEntry> parsePeopleSearch(JSONArray jsonArr, String sUserId) throws JSONException
	{
		List<FriendEntry> friendEntryList = new ArrayList<FriendEntry>();

		int length = jsonArr.length();

		for (int i = 0; i < length; i++)
		{
			JSONObject json = jsonArr.getJSONObject(i);
			FriendEntry friendEntry = new FriendEntry();
			// No profile fields are collected for this network, so the map is attached empty.
			Map<String, String> profileInfo = new HashMap<String, String>();

			friendEntry.setOwnerId(getJsonString(json, "sUserId"));
			// Real name and nickname go to user name and display name separately, whereas the
			// Facebook and Myspace parsers use sName for both.
			friendEntry.setUserName(getJsonString(json, "sRealName"));
			friendEntry.setDisplayName(getJsonString(json, "sNickName"));
			friendEntry.setAvatarUrl(getJsonString(json, "sImg"));
			friendEntry.setIsFriend(getJsonInt(json, "bIsFollowing"));
			friendEntry.setLocation(getJsonString(json, "sLocation"));
			friendEntry.setProfileInfo(profileInfo);

			// Accounts that are not the searcher and not followed (flag 0) show their location as
			// status; all others show sStatus. Example: searcher "7", result "9" with bIsFollowing
			// 0 and location "Berlin" gets status "Berlin".
			if (!sUserId.equals(friendEntry.getOwnerId()) && friendEntry.getIsFriend() == 0)
			{
				friendEntry.setStatus(friendEntry.getLocation());

			}
			else
			{
				friendEntry.setStatus(getJsonString(json, "sStatus"));
			}
			friendEntryList.add(friendEntry);

		}

		return friendEntryList;

	}

}
