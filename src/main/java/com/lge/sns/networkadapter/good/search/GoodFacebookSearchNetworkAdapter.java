/*
 * Builds FriendEntry lists from Facebook search results. Each public search method gets the shared
 * handler from the GoodFactory singleton, sends the request and passes the raw JSON to a private
 * parser. The parser makes one FriendEntry per array element, in response order. People search
 * reads a plain JSONArray. Mutual-friend search reads an object that holds one overall count next
 * to a "friends" array.
 */
package com.lge.sns.networkadapter.good.search;

import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.search.GoodFacebookSearchHandler;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodFacebookSearchNetworkAdapter extends GoodSearchNetworkAdapter
{
	@Override
	public List<FriendEntry> postMutualFriendSearch(String sUserId, String sFriendUserId, int pageNum, int pageSize) throws SNGConnectException,
			HttpResponseException, IOException, JSONException
	{
		GoodFacebookSearchHandler search = GoodFactory.getInstance().getSearchFB();

		// Network, HTTP and JSON failures are not caught here; they reach the caller as the
		// declared exceptions.
		List<FriendEntry> ret = parseMutualFriendSearch(search.postMutualFriendSearch(sUserId, sUserId, sFriendUserId, pageNum, pageSize));
		return ret;
	}

	@Override
	public List<FriendEntry> postPeopleSearch(String sUserId, String sName, int pageNum, int pageSize) throws SNGConnectException,
			HttpResponseException, IOException, JSONException
	{
		GoodFacebookSearchHandler search = GoodFactory.getInstance().getSearchFB();

		// sUserId goes on to the parser so the searcher's own record can be told apart from other
		// people in the results.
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
			// Each entry gets its own new map, so entries never share profile data; the map stays
			// empty when the result carries no network value.
			Map<String, String> profileInfo = new HashMap<String, String>();

			friendEntry.setOwnerId(getJsonString(json, "sPeopleId"));
			friendEntry.setUserName(getJsonString(json, "sName"));
			friendEntry.setDisplayName(getJsonString(json, "sName"));
			friendEntry.setAvatarUrl(getJsonString(json, "sImg"));
			friendEntry.setIsFriend(getJsonInt(json, "bIsFriend"));
			String network = getJsonString(json, "sNetwork");
			if (!Util.isEmpty(network))
			{

				profileInfo.put("network", network);

			}
			friendEntry.setProfileInfo(profileInfo);

			// A result that is neither the searcher nor a friend (flag 0) shows its network name
			// as status; other results leave status unset. Example: searcher "7", result "42" with
			// bIsFriend 0 and network "School" gets status "School".
			if (!sUserId.equals(friendEntry.getOwnerId()) && friendEntry.getIsFriend() == 0)
			{
				friendEntry.setStatus(network);

			}
			friendEntryList.add(friendEntry);
		}
		return friendEntryList;

	}

	private List<FriendEntry> parseMutualFriendSearch(JSONObject jsonObj) throws JSONException
	{
		List<FriendEntry> friendEntryList = new ArrayList<FriendEntry>();
		// The total is read once and copied onto every entry. If the key is absent, org.json's
		// getInt throws JSONException before any entry is built.
		int totCnt = jsonObj.getInt("nMutualFriendCnt");

		JSONArray jsonArr = jsonObj.getJSONArray("friends");

		int length = jsonArr.length();

		for (int i = 0; i < length; i++)
		{
			JSONObject json = jsonArr.getJSONObject(i);
			FriendEntry friendEntry = new FriendEntry();
			Map<String, String> profileInfo = new HashMap<String, String>();

			friendEntry.setOwnerId(getJsonString(json, "sMutualFriendId"));
			friendEntry.setUserName(getJsonString(json, "sMutualFriendName"));
			friendEntry.setAvatarUrl(getJsonString(json, "sMutualFriendImg"));
			friendEntry.setMutualFriendCnt(totCnt);

			// Mutual-friend entries get an empty profile map, and no display name or friend flag
			// is set on them.
			friendEntry.setProfileInfo(profileInfo);
			friendEntryList.add(friendEntry);
		}
		return friendEntryList;
	}

}
