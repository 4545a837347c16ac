/*
 * Sends people-search and mutual-friend-search requests to the Good server for the "fb" network
 * code and hands back the parsed JSON reply. Each method builds a GoodUri from the inherited ctx,
 * the network code, the calling user's id and an operation name, adds its form fields, then posts
 * them as a UTF-8 form-encoded body through the GoodApi helpers.
 */
package com.lge.sns.network.good.search;

import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodApi;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodUri;
import com.lge.sns.util.Logging;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodFacebookSearchHandler extends GoodApi {

    public GoodFacebookSearchHandler(GoodContext connection) {
        super(connection);
    }

    /**
     * Page number and size are sent as decimal strings, so nPageNum 3 becomes "3". The reply body
     * is parsed as a JSON array, and any HTTP, I/O, JSON or connection failure passes to the
     * caller unchanged.
     */
    public JSONArray postPeopleSearch(String sUserId, String sName, int nPageNum, int nPageSize)
            throws HttpResponseException, IOException, JSONException, SNGConnectException {
        String type = "fb";
        GoodUri uri = new GoodUri(ctx, type, sUserId, "PostPeopleSearch");
        uri.addPostParam("sName", sName);
        uri.addPostParam("nPageNum", Integer.toString(nPageNum));
        uri.addPostParam("nPageSize", Integer.toString(nPageSize));

        HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
        httpPost.setEntity(uri.getPostEntity());
        JSONArray content = executeRequestAsJSONArray(httpPost);

        return content;
    }

    /**
     * Unlike the people search, the reply is parsed as a single JSON object, and it is logged at
     * debug level under the "Good" tag before being returned.
     */
    public JSONObject postMutualFriendSearch(String sUserId, String sOwnerId, String sTargetUserId, int nPageNum,
            int nPageSize) throws HttpResponseException, IOException, JSONException, SNGConnectException {
        String type = "fb";
        GoodUri uri = new GoodUri(ctx, type, sUserId, "PostMutualFriendSearch");
        uri.addPostParam("sOwnerId", sOwnerId);
        uri.addPostParam("sTargetUserId", sTargetUserId);
        uri.addPostParam("nPageNum", Integer.toString(nPageNum));
        uri.addPostParam("nPageSize", Integer.toString(nPageSize));

        HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
        httpPost.setEntity(uri.getPostEntity());
        JSONObject content = executeRequestAsJSONObject(httpPost);
        Logging.d("Good", "content" + content);
        return content;
    }

}
