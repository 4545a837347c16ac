/*
 * Declares the profile operations. These cover reading a profile and a string-to-string extension
 * map for a user and user type, uploading a profile photo and posting profile updates.
 */
package com.lge.sns.networkadapter;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public interface IProfileNetworkHandler {
    public abstract Profile getProfile(String userId, String userType) throws SNGConnectException,
            HttpResponseException, IOException, JSONException;

    public abstract Map<String, String> getProfileExtension(String userId, String userType) throws SNGConnectException,
            HttpResponseException, IOException, JSONException;

    /**
     * The photo is passed as one byte array with a file name, a type string and an
     * IMediaFacade.MediaUploadCallback, the same upload shape the media handler uses.
     */
    public abstract String postProfilePhoto(String userId, String fileName, byte[] raw, String photoType,
            IMediaFacade.MediaUploadCallback callback) throws SNGConnectException, HttpResponseException, IOException,
            JSONException;

    public abstract String postProfileUpdate(String userId, String profileData) throws SNGConnectException,
            HttpResponseException, IOException, JSONException;
}
