/*
 * Sends a people-search request to the Good server under the "tw" network code and returns the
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

public class GoodTwitterSearchHandler extends GoodApi {

    public GoodTwitterSearchHandler(GoodContext connection) {
        super(connection);
    }

    /**
     * The fields match the Facebook people search: sName plus page number and size as decimal
     * strings, posted as a UTF-8 form body. Failures surface as the declared exceptions.
     */
    public JSONArray postPeopleSearch(String sUserId, String sName, int nPageNum, int nPageSize)
            throws HttpResponseException, IOException, JSONException, SNGConnectException {
        String type = "tw";
        GoodUri uri = new GoodUri(ctx, type, sUserId, "PostPeopleSearch");
        uri.addPostParam("sName", sName);
        uri.addPostParam("nPageNum", Integer.toString(nPageNum));
        uri.addPostParam("nPageSize", Integer.toString(nPageSize));

        HttpPost httpPost = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
        httpPost.setEntity(uri.getPostEntity());
        JSONArray content = executeRequestAsJSONArray(httpPost);

        return content;
    }
}
