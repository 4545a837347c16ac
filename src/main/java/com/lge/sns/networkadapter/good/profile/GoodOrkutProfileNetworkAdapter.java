/*
 * Fetches profile JSON and posts status updates for one network through the handler from the
 * GoodFactory singleton. parseProfile maps the response into a Profile, builds its info map from
 * paired key arrays, and merges city, state and country into a single Address entry.
 * postProfileUpdate returns the inherited parseResult of the handler's reply.
 */
package com.lge.sns.networkadapter.good.profile;

import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.profile.GoodOrkutProfileHandler;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodOrkutProfileNetworkAdapter extends GoodProfileNetworkAdapter {
    /**
     * EXTENSION_JSON_KEYS and EXTENSION_KEYS are paired by index. EXTENSION_JSON_KEYS_ADD lists
     * the fields that are joined, in this order, into Address.
     */
    private static final String[] EXTENSION_JSON_KEYS = new String[] {"sAboutMe", "sWebPage"};
    private static final String[] EXTENSION_KEYS = new String[] {"AboutMe", "WebPage", };
    private static final String[] EXTENSION_JSON_KEYS_ADD = new String[] {"sCity", "sState", "sCountry"};


    @Override
    public Profile getProfile(String sUserId, String sOwnerId)
            throws SNGConnectException, HttpResponseException, IOException,
            JSONException {

        GoodOrkutProfileHandler profile = GoodFactory.getInstance()
                .getProfileOK();

        Profile ret = parseProfile(profile.getProfile(sUserId, sOwnerId));

        return ret;
    }

    @Override
    public String postProfileUpdate(String sUserId, String sStatus)
            throws SNGConnectException, HttpResponseException, IOException,
            JSONException {
        GoodOrkutProfileHandler profile = GoodFactory.getInstance()
                .getProfileOK();
        String ret = parseResult(profile.postProfileUpdate(sUserId, sStatus));
        return ret;
    }


    public Profile parseProfile(JSONObject json) throws JSONException {
        Profile profile = new Profile();
        // Logs the entire response at debug level before parsing starts.
        Logging.d("Good", "(::GoodOrkutProfileNetworkAdapter)parseProfile : "+json.toString());
        profile.setOwnerId(getJsonString(json, "sUserId"));
        // The user name is the first name, a space, then the last name, and the display name is a
        // copy of it.
        profile.setUserName(getJsonString(json, "sFirstName")+" "+getJsonString(json, "sLastName"));
        profile.setDisplayName(profile.getUserName());
        profile.setStatus(getJsonString(json, "sStatus"));
        profile.setAvatarUrl(getJsonString(json, "sImg"));
        profile.setEmail(getJsonString(json, "sEmail"));
        // Seconds are scaled by 1000 to milliseconds; a non-positive value leaves the update time
        // unset.
        long nTime = getJsonLong(json, "nTime");
        if (0 < nTime) {
            profile.setProfileUpdated(new Date(nTime * 1000));
        }
        profile.setOtherPhoneNumber(getJsonString(json, "sCell"));
        profile.setPhoneNumber(getJsonString(json, "sHomePhone"));

        Map<String, String> profileInfo = new HashMap<String, String>();
        for (int i = 0; i < EXTENSION_JSON_KEYS.length; i++) {
            String value = getJsonString(json, EXTENSION_JSON_KEYS[i]);
            if (false == Util.isEmpty(value)) {
                profileInfo.put(EXTENSION_KEYS[i], value);
            }
        }
        // join city, state and country into a single address
        int index = 0;
        // index counts only the parts already appended, so the separator goes only between parts
        // that are present. For example, city "Porto", an empty state and country "Brazil" give
        // "Porto, Brazil".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < EXTENSION_JSON_KEYS_ADD.length; i++) {
            String value = getJsonString(json, EXTENSION_JSON_KEYS_ADD[i]);
            if (false == Util.isEmpty(value)) {
                if (0 < index) {
                    sb.append(", ");
                }
                sb.append(value);
                index++;
            }
        }
        String sValue = sb.toString();
        // When all three parts are empty, no Address entry is added.
        if (false == Util.isEmpty(sValue)) {
            profileInfo.put("Address", sValue);
        }
        profile.setProfileInfo(profileInfo);

        return profile;
    }

}
