/*
 * Wraps tweet operations for the network code "tw" as calls to a remote service. Each public
 * method builds a GoodUri from the inherited ctx, "tw", the acting user and an operation name,
 * adds parameters, and sends the request through helpers inherited from GoodApi. Most writes go as
 * form-encoded POSTs whose body is the uri's post entity, and reads go as GETs with their
 * parameters in the URI. Single-item calls return a JSONObject and timeline reads return a
 * JSONArray. Favorite and mention reads share private helpers that pick the operation name from an
 * int type, and nothing is kept between calls beyond the context given to the constructor.
 */
package com.lge.sns.network.good.feed;

import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodApi;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodUri;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodTwitterFeedHandler extends GoodApi{	

	/**
	 * The context goes to GoodApi, and the methods read it back as ctx each time they build a
	 * GoodUri.
	 */
	public GoodTwitterFeedHandler(GoodContext context) {
		super(context);
	}
	
	
	/**
	 * The tweet text is sent unchanged; this method checks neither its length nor whether it is
	 * empty.
	 */
	public JSONObject postTweet(String sUserId, String sTweet) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "PostTweet");
		
		uri.addPostParam("sTweet", sTweet);
		// The content type declares UTF-8 form encoding, and the entity is requested from uri only
		// after the sTweet post parameter has been added.
		HttpPost httpPost = (HttpPost) this.createHttpPost(uri.getPostURI(),"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpPost);

		return content;

	}
	
	/**
	 * Unlike the other writes, deletion goes as a GET with sTweetId among the URI parameters, so
	 * no entity is attached.
	 */
	public JSONObject deleteTweet(String sUserId, String sTweetId) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "DeleteTweet");
		
		uri.addParam("sTweetId", sTweetId);
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpGet);
		
		return content;
	}
	
	/**
	 * bFavorite is a String passed through unchanged, so this method neither checks nor converts
	 * its value.
	 */
	public JSONObject postTweetMark(String sUserId, String sTweetId, String bFavorite) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "PostTweetMark");
		
		uri.addPostParam("bFavorite", bFavorite);
		uri.addPostParam("sTweetId", sTweetId);
		HttpPost httpPost = (HttpPost) this.createHttpPost(uri.getPostURI(),"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpPost);

		return content;
	}

	
	/**
	 * Only sTweetId goes in the body; the retweeting user is identified only through the sUserId
	 * given to GoodUri.
	 */
	public JSONObject postRetweet(String sUserId, String sTweetId) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "PostRetweet");
		
		uri.addPostParam("sTweetId", sTweetId);
		HttpPost httpPost = (HttpPost) this.createHttpPost(uri.getPostURI(),"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpPost);

		return content;
		
	}
	

	/**
	 * Sends four post parameters: the owner's id and name, the id of the tweet being answered, and
	 * the new text, all unchanged.
	 */
	public JSONObject postReply(String sUserId, String sOwnerId, String sOwnerName, String sTweetId, String sTweet) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "PostReply");
		
		uri.addPostParam("sOwnerId", sOwnerId);
		uri.addPostParam("sOwnerName", sOwnerName);
		uri.addPostParam("sTweetId", sTweetId);
		uri.addPostParam("sTweet", sTweet);
		HttpPost httpPost = (HttpPost) this.createHttpPost(uri.getPostURI(),"application/x-www-form-urlencoded; charset=utf-8");
		httpPost.setEntity(uri.getPostEntity());

		JSONObject content = (JSONObject) this.executeRequestAsJSONObject(httpPost);

		return content;
		
	}
	

	/**
	 * Pages through the combined timeline. For nPageNum 2 and nPageSize 20 the request carries
	 * version "1.1", nPageNum "2" and nPageSize "20". Integer.toString converts the ints with no
	 * range check, so 0 or -1 go out as "0" or "-1".
	 */
	public JSONArray getTweetAllRT(String sUserId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "GetTweetAllRT");
		uri.addParam("version", "1.1");
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONArray content = (JSONArray) this.executeRequestAsJSONArray(httpGet);
		return content;
	}
	
	
	/**
	 * Delegates with type 1, which makes getTweetRT use the GetTweetFavoriteRT operation.
	 */
	public JSONArray getTweetFavoriteRT(String sUserId, String sOwnerId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{		
		return getTweetRT(sUserId, 1, sOwnerId, nPageNum, nPageSize);		
	}
	
	
	/**
	 * Delegates with type 2, which makes getTweetRT use the GetTweetMentionRT operation.
	 */
	public JSONArray getTweetMentionRT(String sUserId, String sOwnerId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		return getTweetRT(sUserId, 2, sOwnerId, nPageNum, nPageSize);	
	}
	
	// type 1: favorites, type 2: mentions
	private JSONArray getTweetRT(String sUserId, int type, String sOwnerId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		
		GoodUri uri = null;				
		// Only types 1 and 2 select an operation, and the two public callers pass only these
		// values.
		switch(type){
		case 1:
			uri = new GoodUri(ctx, "tw", sUserId, "GetTweetFavoriteRT");
			break;
		case 2:
			uri = new GoodUri(ctx, "tw", sUserId, "GetTweetMentionRT");
			break;
		default:
			break;	
		}
		// Unlike getTweetAllRT and the profile reads, this shared read adds no version parameter,
		// and sOwnerId is added after the paging values.
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		uri.addParam("sOwnerId", sOwnerId);
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONArray content = (JSONArray) this.executeRequestAsJSONArray(httpGet);
		return content;
	}

	
	/**
	 * Uses the same paging as getTweetAllRT but is scoped to sOwnerId, which is added before the
	 * page parameters.
	 */
	public JSONArray getTweetProfileRT(String sUserId, String sOwnerId, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "GetTweetProfileRT");
		uri.addParam("version", "1.1");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONArray content = (JSONArray) this.executeRequestAsJSONArray(httpGet);
		return content;
	}
	
	
	/**
	 * Bounds the read by nTweetIdFrom and nTweetIdTo. Both are Strings passed through unchanged,
	 * and no check is made here that they are ordered.
	 */
	public JSONArray getTweetProfileByIdRT(String sUserId, String sOwnerId, String nTweetIdFrom, String nTweetIdTo, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "GetTweetProfileByIdRT");
		uri.addParam("version", "1.1");
		uri.addParam("sOwnerId", sOwnerId);
		uri.addParam("nTweetIdFrom", nTweetIdFrom);
		uri.addParam("nTweetIdTo", nTweetIdTo);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONArray content = (JSONArray) this.executeRequestAsJSONArray(httpGet);
		return content;
	}
	

	/**
	 * An id-bounded read of the combined timeline, sent under the operation name
	 * GetTweetAllByIdRT. It takes no owner id, only the acting user.
	 */
	public JSONArray getTweeAllByIdRT(String sUserId, String nTweetIdFrom, String nTweetIdTo, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		GoodUri uri = new GoodUri(ctx, "tw", sUserId, "GetTweetAllByIdRT");
		uri.addParam("version", "1.1");
		uri.addParam("nTweetIdFrom", nTweetIdFrom);
		uri.addParam("nTweetIdTo", nTweetIdTo);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONArray content = (JSONArray) this.executeRequestAsJSONArray(httpGet);
		return content;
	}
	
	/**
	 * Delegates with type 1, which makes getTweetByIdRT use GetTweetFavoriteByIdRT.
	 */
	public JSONArray getTweetFavoriteByIdRT(String sUserId, String sOwnerId, String nTweetIdFrom, String nTweetIdTo, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		return getTweetByIdRT(sUserId, 1, sOwnerId, nTweetIdFrom, nTweetIdTo, nPageNum, nPageSize);
	}
	
	
	/**
	 * Delegates with type 2, which makes getTweetByIdRT use GetTweetMentionByIdRT.
	 */
	public JSONArray getTweetMentionByIdRT(String sUserId, String sOwnerId, String nTweetIdFrom, String nTweetIdTo, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{		
		return getTweetByIdRT(sUserId, 2, sOwnerId, nTweetIdFrom, nTweetIdTo, nPageNum, nPageSize);
	}
	
	
	// type 1: favorites, type 2: mentions
	private JSONArray getTweetByIdRT(String sUserId, int type, String sOwnerId, String nTweetIdFrom, String nTweetIdTo, int nPageNum, int nPageSize) 
			throws HttpResponseException, IOException, SNGConnectException, JSONException{
		
		GoodUri uri = null;
		// Only types 1 and 2 select an operation, the only values its two public callers pass.
		switch(type){
		case 1:
			uri = new GoodUri(ctx, "tw", sUserId, "GetTweetFavoriteByIdRT");
			break;
		case 2:
			uri = new GoodUri(ctx, "tw", sUserId, "GetTweetMentionByIdRT");	
			break;
		default:
			break;
		}
		
		// After the id bounds and paging, sOwnerId is added last. As in getTweetRT, no version
		// parameter is sent.
		uri.addParam("nTweetIdFrom", nTweetIdFrom);
		uri.addParam("nTweetIdTo", nTweetIdTo);
		uri.addParam("nPageNum", Integer.toString(nPageNum));
		uri.addParam("nPageSize", Integer.toString(nPageSize));
		uri.addParam("sOwnerId", sOwnerId);
		
		HttpGet httpGet = (HttpGet) this.createHttpGet(uri.getURI());

		JSONArray content = (JSONArray) this.executeRequestAsJSONArray(httpGet);
		
		return content;
	}
	
	
}
