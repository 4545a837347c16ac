/*
 * Fetches profile JSON and posts a profile photo through the handler from the GoodFactory
 * singleton, turning each response into a Profile or, through the inherited parseResult, into a
 * result string. parseProfile fills the Profile's core fields and also builds its info map from
 * two index-paired key arrays, cleaning up the location entry along the way. Status text is
 * flattened to one line by newLineChange before it is stored.
 */
package com.lge.sns.networkadapter.good.profile;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.profile.GoodMyspaceProfileHandler;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodMyspaceProfileNetworkAdapter extends GoodProfileNetworkAdapter {
    /**
     * Paired by index with EXTENSION_KEYS. Index 2 (sLocation) gets the cleanup in parseProfile,
     * so reordering this array moves that cleanup to a different field.
     */
    private static final String[] EXTENSION_JSON_KEYS = new String[] {
            "sHeadline", "sAge", "sLocation", "sAboutMe", "sWhoIdLikeToMeet",
            "sMoodField", "sMoodEmoticon" };

    private static final String[] EXTENSION_KEYS = new String[] { "Headline",
            "Age", "Location", "AboutMe", "WhoIdLikeToMeet", "MoodField", "MoodEmoticon" };

    @Override
    public String postProfilePhoto(String sUserId, String sPictureId, byte[] inData, String fileName,
            IMediaFacade.MediaUploadCallback cb) throws SNGConnectException,
            HttpResponseException, JSONException, IOException {
        // The handler receives only the user id and the picture id, and its reply is reduced to a
        // string by parseResult.
        GoodMyspaceProfileHandler profile = GoodFactory.getInstance()
                .getProfileMS();
        String ret = parseResult(profile.postProfilePhoto(sUserId, sPictureId));
        return ret;
    }

    @Override
    public Profile getProfile(String sUserId, String sOwnerId)
            throws SNGConnectException, HttpResponseException, IOException,
            JSONException {

        GoodMyspaceProfileHandler profile = GoodFactory.getInstance()
                .getProfileMS();

        Profile ret = parseProfile(profile.getProfile(sUserId, sOwnerId));
        return ret;
    }

    public Profile parseProfile(JSONObject json) throws JSONException {
        Profile profile = new Profile();
        profile.setOwnerId(getJsonString(json, "sUserId"));

        // The real name is preferred as the user name, with sName as the fallback, while the
        // display name is always sName.
        if (!Util.isEmpty(getJsonString(json, "sRealName"))) {
            profile.setUserName(getJsonString(json, "sRealName"));
        } else {
            profile.setUserName(getJsonString(json, "sName"));
        }

        profile.setDisplayName(getJsonString(json, "sName"));
        String status = getJsonString(json, "sStatus");
        status = newLineChange(status);
        profile.setStatus(status);
        long nTime = getJsonLong(json, "nTime");
        if (0 < nTime) {
            profile.setProfileUpdated(new Date(nTime * 1000));
        }

        // When the status update time is present and positive, it overrides nTime as the profile's
        // update time. Both values are seconds scaled to milliseconds.
        if (true == json.has("nStatusUpdateTime")) { // status update time
            nTime = getJsonLong(json, "nStatusUpdateTime");
            if (0 < nTime) {
                profile.setProfileUpdated(new Date(nTime * 1000));
            }
        }

        profile.setAvatarUrl(getJsonString(json, "sImg"));

        profile.setGender(getJsonString(json, "sGender"));

        String birthday = getJsonString(json, "sBirthday");
        profile.setBirthday(birthday);

        // Unlike the other fields, bIsFriend is read with JSONObject.getString and getInt, which
        // throw JSONException when the key is absent and so abort the whole parse.
        profile.setFriendStatus(json.getString("bIsFriend"));
        profile.setOnline(getJsonBoolean(json, "bOnline"));

        profile.setIsFriend(json.getInt("bIsFriend"));

        Map<String, String> profileInfo = new HashMap<String, String>();
        for (int i = 0; i < EXTENSION_JSON_KEYS.length; i++) {
            String value = getJsonString(json, EXTENSION_JSON_KEYS[i]);
            if (false == Util.isEmpty(value)) {

                if (2 == i) {
                    try {
                        // Cleanup trace: removing "null" turns "null,Seoul" into ",Seoul", and the
                        // leading comma is then cut to give "Seoul". Runs of two or more commas
                        // are removed entirely rather than reduced to one comma.
                        value = value.replace("null", "");
                        value = value.replaceAll("(,){2,}", "");
                        if (value.startsWith(",")) {
                            value = value.substring(1);
                        }
                    } catch (Exception e) {
                        Logging.w("Good", "Clear the location value:" + value, e);
                    }
                }

                profileInfo.put(EXTENSION_KEYS[i], value);
            }
        }

        profile.setProfileInfo(profileInfo);
        return profile;
    }

    /**
     * Replaces each occurrence of the platform line separator with a space, so where the separator
     * is "\n", "a\nb" becomes "a b". Only that exact sequence is matched, and null passes through
     * as null.
     */
    public String newLineChange(String content) {
        if (null != content) {
            // replace line separators with a space
            content = content.replace(System.getProperty("line.separator"), " ");
        }
        return content;
    }

}
