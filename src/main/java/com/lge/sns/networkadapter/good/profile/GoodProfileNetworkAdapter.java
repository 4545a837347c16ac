/*
 * Supplies default bodies for three IProfileNetworkHandler operations. Each default returns null
 * without any network call, so a subclass overrides only the operations its network supports and
 * callers receive null for the rest. Fetching the basic profile is left to subclasses, and every
 * subclass shown implements getProfile.
 */
package com.lge.sns.networkadapter.good.profile;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IProfileNetworkHandler;
import com.lge.sns.networkadapter.good.GoodNetworkAdapter;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public abstract class GoodProfileNetworkAdapter extends GoodNetworkAdapter
        implements IProfileNetworkHandler {
    @Override
    public String postProfilePhoto(String sUserId, String sPicutureId, byte[] inData, String fileName,
            IMediaFacade.MediaUploadCallback cb) throws SNGConnectException,
            HttpResponseException, JSONException, IOException {
        // Returns null for a network that has no photo upload.
        return null;
    }

    @Override
    public Map<String, String> getProfileExtension(String sUserId,
            String sOwnerId) throws SNGConnectException,
            HttpResponseException, IOException, JSONException {
        return null;
    }

    @Override
    public String postProfileUpdate(String sUserId, String sStatus)
            throws SNGConnectException, HttpResponseException, IOException,
            JSONException {
        return null;
    }
}
