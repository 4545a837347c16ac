/*
 * Adapts the shared community handler from GoodFactory to ICommunityNetworkHandler. Each network
 * call fetches the handler from the factory singleton, forwards its arguments and reduces the JSON
 * reply to the value the interface returns. Login builds an AccountInfo from the reply plus the
 * caller's own identifiers. Session keys live in the factory under a combined snsId_aid key, so
 * the get, set and remove calls must all build that key the same way to reach the same entry.
 */
package com.lge.sns.networkadapter.good.community;

import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.community.GoodCommunityHandler;
import com.lge.sns.networkadapter.ICommunityNetworkHandler;
import com.lge.sns.networkadapter.good.GoodNetworkAdapter;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodCommunityNetworkAdapter extends GoodNetworkAdapter implements ICommunityNetworkHandler {

	@Override
	public AccountInfo authLogin(String snsId, String aid, String userCred) throws SNGConnectException,
			HttpResponseException, IOException, JSONException {

		GoodCommunityHandler communityHandler = GoodFactory.getInstance().getCommunity();
		JSONObject jsonObj = communityHandler.authLogin(snsId, aid, userCred);
		AccountInfo accountInfo = parseAccountInfo(jsonObj, snsId, aid, userCred);
		return accountInfo;
	}

	/**
	 * Only the user id and session key come from the reply; the SNS id and login id are copied
	 * from the arguments. A field missing from the reply becomes an empty string, not null.
	 */
	private AccountInfo parseAccountInfo(JSONObject jsonObj, String snsId, String aid, String userCred) throws JSONException {
		AccountInfo accountInfo = new AccountInfo();

		accountInfo.setSnsId(snsId);
		accountInfo.setLoginId(aid);
		accountInfo.setUserId(getJsonString(jsonObj, "sUserId"));
		accountInfo.setSessionKey(getJsonString(jsonObj, "nSessionKey"));
		return accountInfo;
	}

	@Override
	public String getSessionKey(String snsId, String aid) throws SNGConnectException {
		// The key is the SNS id, an underscore, then the login id; for example "fb" and "user1"
		// give "fb_user1", matching what setSessionKey stores.
		String sessionKey = GoodFactory.getInstance().getSessionKey(snsId + "_" + aid);
		return sessionKey;
	}

	@Override
	public void setSessionKey(String snsId, String aid, String sessionKey) throws SNGConnectException {
		GoodFactory.getInstance().setSessionKey(snsId + "_" + aid, sessionKey);
	}

	@Override
	public void removeSessionKey(String snsId, String aid) throws SNGConnectException {
		GoodFactory.getInstance().removeSessionKey(snsId + "_" + aid);
	}

	@Override
	public int authLogout(String sUserId, String deviceId) throws SNGConnectException, HttpResponseException, IOException,
			JSONException {
		GoodCommunityHandler communityHandler = GoodFactory.getInstance().getCommunity();
		JSONObject jsonObj = communityHandler.authLogout(sUserId, deviceId);
		// Returns the server's result flag as a number, or -1 when "bResult" is missing or holds
		// the text "null".
		return getJsonInt(jsonObj, "bResult");
	}

	@Override
	public String decrypt(String encData) throws SNGConnectException {
		GoodCommunityHandler communityHandler = GoodFactory.getInstance().getCommunity();
		String result = communityHandler.decrypt(encData);
		return result;
	}

	@Override
	public String encrypt(String rawData) throws SNGConnectException {
		GoodCommunityHandler communityHandler = GoodFactory.getInstance().getCommunity();
		String result = communityHandler.encrypt(rawData);
		return result;
	}

	@Override
	public byte[] getMediaData(String sMediaUrl) throws SNGConnectException, HttpResponseException, IOException {
		GoodCommunityHandler communityHandler = GoodFactory.getInstance().getCommunity();
		byte[] result = communityHandler.getMediaData(sMediaUrl);
		return result;
	}
}
