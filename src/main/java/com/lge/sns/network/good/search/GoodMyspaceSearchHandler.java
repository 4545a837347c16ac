/*
 * Sends a people-search request to the Good server under the "ms" network code and returns the
 * reply parsed as a JSON array. It follows the same GoodUri-and-form-post path as the other Good
 * search handlers.
 */
package com.lge.sns.network.good.search;

import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodApi;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodUri;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;

public class GoodMyspaceSearchHandler extends GoodApi {

    public GoodMyspaceSearchHandler(GoodContext connection) {
        super(connection);
    }

    /**
     * The search text goes in the sTerm field rather than sName, next to the page number and size
     * as decimal strings. Exceptions from building or running the request pass to the caller.
     */
    public JSONArray postPeopleSearch(String sUserId, String sTerm, int nPageNum, int nPageSize)
            throws HttpResponseException, IOException, JSONException, SNGConnectException {
        String type = "ms";
        GoodUri uri = new GoodUri(ctx, type, sUserId, "PostPeopleSearch");
        uri.addPostParam("sTerm", sTerm);
        uri.addPostParam("nPageNum", Integer.toString(nPageNum));
        uri.addPostParam("nPageSize", Integer.toString(nPageSize));

        HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
        httpPost.setEntity(uri.getPostEntity());
        JSONArray content = executeRequestAsJSONArray(httpPost);

        return content;
    }

}
