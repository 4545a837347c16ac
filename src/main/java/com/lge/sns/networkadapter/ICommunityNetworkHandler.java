/*
 * Declares the account-level network operations. These cover fetching raw media bytes from a URL,
 * encrypting and decrypting strings, logging in and out, and storing, reading and removing session
 * keys.
 */
package com.lge.sns.networkadapter;

import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.network.exception.SNGConnectException;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public interface ICommunityNetworkHandler {
    public abstract byte[] getMediaData(String url) throws IOException, SNGConnectException, HttpResponseException;

    public abstract String encrypt(String data) throws SNGConnectException;

    public abstract String decrypt(String encryptedData) throws SNGConnectException;

    /**
     * Login returns an AccountInfo object, while logout takes an app key and a csn value and
     * returns only an int.
     */
    public abstract AccountInfo authLogin(String userId, String password, String mdn) throws SNGConnectException,
            HttpResponseException, IOException, JSONException;

    public abstract int authLogout(String appKey, String csn) throws SNGConnectException, HttpResponseException,
            IOException, JSONException;

    /**
     * Session keys are addressed by the pair of user id and connect server name. The get and
     * remove calls take the same pair, so callers must pass matching values to reach a stored key.
     */
    public abstract void setSessionKey(String sessionKey, String userId, String connectServerName)
            throws SNGConnectException;

    public abstract String getSessionKey(String userId, String connectServerName) throws SNGConnectException;

    public abstract void removeSessionKey(String userId, String connectServerName) throws SNGConnectException;

}
