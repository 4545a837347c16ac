/*
 * Each public call fetches raw JSON from the profile handler held by the GoodFactory singleton and
 * passes it to a parser: getProfile goes through parseProfile, getProfileExtension through
 * parseProfileExtension, and postProfileUpdate through the inherited parseResult. Parsing reads
 * fields with the inherited getJson helpers and builds either a Profile or a map from display
 * label to text. The extension parser walks two parallel key arrays by index, so their order is
 * part of the contract. Exceptions from the handler or from parsing propagate to the caller
 * unchanged.
 */
package com.lge.sns.networkadapter.good.profile;

import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.network.good.profile.GoodFacebookProfileHandler;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodFacebookProfileNetworkAdapter extends
        GoodProfileNetworkAdapter {

    @Override
    public Profile getProfile(String sUserId, String sOwnerId)
            throws SNGConnectException, HttpResponseException, IOException,
            JSONException {

        GoodFacebookProfileHandler profile = GoodFactory.getInstance()
                .getProfileFB();

        Profile ret = parseProfile(profile.getProfile(sUserId, sOwnerId));
        return ret;
    }

    @Override
    public Map<String, String> getProfileExtension(String sUserId,
            String sOwnerId) throws SNGConnectException, HttpResponseException,
            IOException, JSONException {

        GoodFacebookProfileHandler profile = GoodFactory.getInstance()
                .getProfileFB();

        Map<String, String> ret = parseProfileExtension(profile
                .getProfileExtention(sUserId, sOwnerId));
        return ret;
    }

    @Override
    public String postProfileUpdate(String sUserId, String sStatus)
            throws SNGConnectException, HttpResponseException, IOException,
            JSONException {

        GoodFacebookProfileHandler profile = GoodFactory.getInstance()
                .getProfileFB();

        String ret = parseResult(profile.postProfileUpdate(sUserId, sStatus));
        return ret;
    }

    /**
     * Raw JSON field names matched by position to EXTENSION_KEYS: entry i is read from the
     * response and stored under EXTENSION_KEYS[i]. Both arrays hold 26 entries, and positions 8
     * and 9 get special handling in parseProfileExtension, so inserting or reordering entries
     * moves that handling to other fields.
     */
    private static final String[] EXTENSION_JSON_KEYS = new String[] {
            "sNetwork", "sWork", "sGender", "sBirthday", "sEducation", "sCell",
            "sPhone", "sRelationshipStatus", "sInterestedIn", "sLookingfor",
            "sPoliticalViews", "sReligiousViews", "sActivities", "sInterests",
            "sFavoriteMusic", "sFavoriteTVShows", "sFavoriteMovies",
            "sFavoriteBooks", "sFavoriteQuotations", "sAboutMe", "sIM",
            "sAddress", "sCityTown", "sNeighborhood", "sZip", "sWebsite" };

    /**
     * Labels used as keys in the result map; each must stay at the same index as its JSON field in
     * EXTENSION_JSON_KEYS.
     */
    private static final String[] EXTENSION_KEYS = new String[] { "Network",
            "Work", "Gender", "Birthday", "Education", "Cell", "Phone",
            "RelationshipStatus", "InterestedIn", "Lookingfor",
            "PoliticalViews", "ReligiousViews", "Activities", "Interests",
            "FavoriteMusic", "FavoriteTVShows", "FavoriteMovies",
            "FavoriteBooks", "FavoriteQuotations", "AboutMe", "IM", "Address",
            "CityTown", "Neighborhood", "Zip", "Website" };

    public Profile parseProfile(JSONObject json) throws JSONException {
        Profile profile = new Profile();
        profile.setOwnerId(getJsonString(json, "sUserId"));
        profile.setUserName(getJsonString(json, "sName"));
        profile.setDisplayName(profile.getUserName());
        profile.setStatus(getJsonString(json, "sStatus"));
        // nTime is in seconds; multiplying by 1000 gives the milliseconds that Date expects, so
        // 1500 becomes 1,500,000 ms. A zero or negative value leaves the update time unset.
        long nTime = getJsonLong(json, "nTime");
        if (0 < nTime) {
            profile.setProfileUpdated(new Date(nTime * 1000));
        }
        profile.setAvatarUrl(getJsonString(json, "sImg"));
        profile.setWork(getJsonString(json, "sWork"));
        profile.setBirthday(getJsonString(json, "sBirthday"));
        profile.setEmail(getJsonString(json, "sEmail"));
        profile.setOtherPhoneNumber(getJsonString(json, "sCell"));
        profile.setPhoneNumber(getJsonString(json, "sPhone"));
        // bIsFriend is read twice: once as text for the friend status and once as a number for the
        // isFriend flag.
        profile.setFriendStatus(getJsonString(json, "bIsFriend"));
        profile.setIsFriend(getJsonInt(json, "bIsFriend"));
        // The profile gets an info map only when the friend flag is 3 and the response carries a
        // non-empty sUrl, and that map holds the single entry Website. In every other case
        // setProfileInfo is not called here.
        if (3 == profile.getIsFriend() && true == json.has("sUrl")) {
            String url = getJsonString(json, "sUrl");
            if (false == Util.isEmpty(url)) {
                Map<String, String> profileInfo = new HashMap<String, String>(1);
                profileInfo.put("Website", url);
                profile.setProfileInfo(profileInfo);
            }
        }
        return profile;
    }

    public Map<String, String> parseProfileExtension(JSONObject json) {
        Map<String, String> profileInfo = new HashMap<String, String>();
        // Empty values are skipped, so the map holds only the fields that the response actually
        // filled.
        for (int i = 0; i < EXTENSION_JSON_KEYS.length; i++) {
            String value = getJsonString(json, EXTENSION_JSON_KEYS[i]);
            if (false == Util.isEmpty(value)) {
                // InterestedIn and Lookingfor come back as JSON arrays
                if (8 == i || 9 == i) {
                    JSONArray array;
                    try {
                        // A value beginning with "{}" is an empty object rather than a list, and
                        // it is dropped without adding an entry.
                        if (0 == value.indexOf("{}")) {
                            continue;
                        }
                        // The array elements are joined with ", ", so ["Men","Women"] becomes
                        // "Men, Women". If the text is not valid JSON, the exception is logged and
                        // the raw string is stored unchanged.
                        array = new JSONArray(value);
                        if (null != array) {
                            StringBuffer sb = new StringBuffer();
                            for (int index = 0; index < array.length(); index++) {
                                String arrayVal = (String) array.get(index);
                                if (0 < index) {
                                    sb.append(", ");
                                }
                                sb.append(arrayVal);
                            }
                            value = sb.toString();
                        }
                    } catch (JSONException e) {
                        Logging.w("Good", e.getMessage(), e);
                    }
                }
                profileInfo.put(EXTENSION_KEYS[i], value);
            }
        }
        return profileInfo;
    }

}
