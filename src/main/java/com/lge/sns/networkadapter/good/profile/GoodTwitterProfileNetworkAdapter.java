/*
 * Fetches profile JSON and uploads a profile photo through the handler from the GoodFactory
 * singleton. A photo upload first asks the handler for an upload server id through
 * getUploadServer, then sends the image bytes, the file name and the upload callback for that
 * server. The reply is read by the inherited parseResult. parseProfile derives the friend status
 * and the isFriend flag from two follow flags, copies the follow counts, and builds an info map
 * from paired key arrays.
 */
package com.lge.sns.networkadapter.good.profile;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.profile.GoodTwitterProfileHandler;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodTwitterProfileNetworkAdapter extends
        GoodProfileNetworkAdapter {

    @Override
    public Profile getProfile(String sUserId, String sOwnerId)
            throws SNGConnectException, HttpResponseException, IOException,
            JSONException {

        GoodTwitterProfileHandler profile = GoodFactory.getInstance()
                .getProfileTW();

        Profile ret = parseProfile(profile.getProfile(sUserId, sOwnerId));
        return ret;
    }

    @Override
    public String postProfilePhoto(String sUserId, String sPictureId, byte[] inData, String fileName,
            IMediaFacade.MediaUploadCallback cb) throws SNGConnectException,
            HttpResponseException, JSONException, IOException {
        GoodTwitterProfileHandler profile = GoodFactory.getInstance()
                .getProfileTW();
        // getUploadServer runs first, so each upload makes two handler requests; if the lookup
        // throws, no upload is attempted.
        String ret = parseResult(profile.postProfileUpdate(sUserId,
                getUploadServer(sUserId), inData, fileName, cb));
        return ret;
    }

    /**
     * Returns the sServerId field from the handler's upload-server response.
     */
    public String getUploadServer(String sUserId) throws HttpResponseException,
            JSONException, IOException, SNGConnectException {
        GoodTwitterProfileHandler media = GoodFactory.getInstance()
                .getProfileTW();
        String ret = getJsonString(media.getUploadServer(sUserId),
                "sServerId");
        return ret;
    }

    /**
     * Paired by index with EXTENSION_KEYS. sLocation is stored both in this map and in the
     * profile's own location field.
     */
    private static final String[] EXTENSION_JSON_KEYS = new String[] {
            "sLocation", "sWeb", "sBio" };

    private static final String[] EXTENSION_KEYS = new String[] { "Location",
            "Web", "Bio" };

    public Profile parseProfile(JSONObject json) throws JSONException {
        Profile profile = new Profile();

        profile.setOwnerId(getJsonString(json, "sUserId"));
        profile.setUserName(getJsonString(json, "sRealName"));
        profile.setDisplayName(getJsonString(json, "sNickName"));

        String status = getJsonString(json, "sStatus");
        status = newLineChange(status);
        profile.setStatus(status);
        long nTime = getJsonLong(json, "nTime");
        if (0 < nTime) {
            profile.setProfileUpdated(new Date(nTime * 1000));
        }
        profile.setAvatarUrl(getJsonString(json, "sImg"));
        profile.setLocation(getJsonString(json, "sLocation"));

        boolean isFollowing = getJsonBoolean(json, "bIsFollowing");
        boolean isFollower = getJsonBoolean(json, "bIsFollower");

        if (true == isFollowing && true == isFollower)
            // Mutually, bidirectionally
            profile.setFriendStatus("4");
        else if (true == isFollowing)
            // One directionally, following
            profile.setFriendStatus("3");
        else if (true == isFollower)
            // One directionally return, followed
            profile.setFriendStatus("2");
        else
            // No relationship
            profile.setFriendStatus("0");

        // isFriend depends only on bIsFollowing, so a follower who is not followed gets 0 even
        // though the friend status is "2".
        if (isFollowing)
            profile.setIsFriend(1);
        else
            profile.setIsFriend(0);

        // The boolean flag is stored as the integer 1 or 0.
        profile.setIsProtected(getJsonBoolean(json, "bIsProtected") ? 1 : 0);

        profile.setFollowingCount(getJsonInt(json, "nFollowingCnt"));
        profile.setFollowerCount(getJsonInt(json, "nFollowerCnt"));
        profile.setIsFriend(isFollowing ? 1 : 0);

        Map<String, String> profileInfo = new HashMap<String, String>();
        for (int i = 0; i < EXTENSION_JSON_KEYS.length; i++) {
            String value = getJsonString(json, EXTENSION_JSON_KEYS[i]);
            if (false == Util.isEmpty(value)) {
                profileInfo.put(EXTENSION_KEYS[i], value);
            }
        }
        profile.setProfileInfo(profileInfo);

        return profile;
    }

    /**
     * Replaces each occurrence of the platform line separator with a space, for example "a\nb"
     * becomes "a b" where the separator is "\n". A null status is returned as null.
     */
    public String newLineChange(String content) {
        if (null != content) {
            // replace line separators with a space
            content = content.replace(System.getProperty("line.separator"), " ");
        }
        return content;
    }

    /**
     * Sends nothing to the handler and returns null, the same result as the base class default.
     */
    @Override
    public String postProfileUpdate(String sUserId, String sStatus)
            throws SNGConnectException, HttpResponseException, IOException,
            JSONException {
        return null;
    }

}
