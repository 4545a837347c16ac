/*
 * Builds FriendEntry lists from Myspace people-search results. The handler comes from the
 * GoodFactory singleton, and each JSON array element becomes one entry, in response order. For
 * people who are not the searcher and not friends, the status line is made from age, gender and
 * location. For the searcher or existing friends it is their posted status text.
 */
package com.lge.sns.networkadapter.good.search;

import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.search.GoodMyspaceSearchHandler;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodMyspaceSearchNetworkAdapter extends GoodSearchNetworkAdapter
{
	@Override
	public List<FriendEntry> postPeopleSearch(String sUserId, String sTerm, int pageNum, int pageSize) throws SNGConnectException,
			HttpResponseException, IOException, JSONException
	{
		GoodMyspaceSearchHandler search = GoodFactory.getInstance().getSearchMS();

		List<FriendEntry> ret = parsePeopleSearch(search.postPeopleSearch(sUserId, sTerm, pageNum, pageSize), sUserId);
		return ret;
	}

	@Override
	public List<FriendEntry> postMutualFriendSearch(String sUserId, String sFriendUserId, int pageNum, int pageSize) throws SNGConnectException,
			HttpResponseException, IOException, JSONException
	{
		return null;
	}

	private List<FriendEntry> parsePeopleSearch(JSONArray jsonArr, String sUserId) throws JSONException
	{
		List<FriendEntry> friendEntryList = new ArrayList<FriendEntry>();

		int length = jsonArr.length();

		for (int i = 0; i < length; i++)
		{
			JSONObject json = jsonArr.getJSONObject(i);
			FriendEntry friendEntry = new FriendEntry();

			friendEntry.setOwnerId(getJsonString(json, "sPeopleId"));
			friendEntry.setUserName(getJsonString(json, "sName"));
			friendEntry.setDisplayName(getJsonString(json, "sName"));
			friendEntry.setAvatarUrl(getJsonString(json, "sImg"));
			// nTime is used as milliseconds since the epoch, the unit java.util.Date expects.
			friendEntry.setProfileUpdated(new Date(getJsonLong(json, "nTime")));
			friendEntry.setIsFriend(getJsonInt(json, "bIsFriend"));

			if (!sUserId.equals(friendEntry.getOwnerId()) && friendEntry.getIsFriend() == 0)
			{
				// Each field that is present is added with a trailing comma, and the last comma is
				// cut off afterwards. Example: age "25", no gender and location "Paris" build
				// "25,Paris," and then "25,Paris"; with no field present the status stays empty.
				String status = "";
				if (!Util.isEmpty(getJsonString(json, "nAge")))
				{
					status += getJsonString(json, "nAge") + ",";
				}
				if (!Util.isEmpty(getJsonString(json, "sGender")))
				{
					status += getJsonString(json,
							"sGender")
							+ ",";
				}
				if (!Util.isEmpty(getJsonString(json, "sLocation")))
				{
					status += getJsonString(json, "sLocation") + ",";
				}
				if (status.length() > 0)
				{
					status = status.substring(0, status.length() - 1);
				}
				friendEntry.setStatus(status);
			}
			else
			{
				// The searcher's own record and existing friends show their posted status instead
				// of profile details.
				friendEntry.setStatus(getJsonString(json, "sStatus"));
			}

			friendEntryList.add(friendEntry);
		}
		return friendEntryList;

	}
}
