/*
 * Wraps community-level isa calls on top of GoodApi: logging in to and out of an sns id, and
 * fetching media or short URLs. authLogin stores the returned session key under snsId_sUserId.
 * GoodUri reads the same key when built with that sns id and user id, so later requests for that
 * account carry nSessionKey. authLogout removes the key, and encrypt and decrypt pass strings to
 * the context's cipher, returning null on failure.
 */
package com.lge.sns.network.good.community;

import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodApi;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodUri;
import com.lge.sns.util.Logging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodCommunityHandler extends GoodApi {
	public GoodCommunityHandler(GoodContext connection) {
		super(connection);
	}

	public JSONObject authLogin(String snsId, String loginId, String password) throws HttpResponseException, IOException, SNGConnectException, JSONException {
		GoodUri uri = new GoodUri(ctx, snsId, "", "AuthLogin");
		uri.addParam("sLoginId", loginId);
		// The password arrives encrypted and is decrypted through the context before being added;
		// AuthLogin values are URL-encoded by GoodUri.
		uri.addParam("sLoginPw", decrypt(password));
		if(snsId.equals("ms")) {
			// time zone offset in seconds, prefixed with "D" when negative
			SimpleDateFormat sdf = new SimpleDateFormat("Z");
			String tzString = sdf.format(new Date());
			// The "Z" pattern gives a string like "+0900" or "-0530": "+0900" yields 32400, and
			// "-0530" yields 19800, sent as "D19800".
			int tz_hour = Integer.parseInt(tzString.substring(1,3)) * 3600;
			int tz_minute = Integer.parseInt(tzString.substring(3,5)) * 60;
			StringBuffer tz = new StringBuffer();
			if(tzString.indexOf("-") > -1) {
				tz.append("D");
			}
			tz.append(tz_hour + tz_minute);
      uri.addParam("nTimeZone", tz.toString());
    }
		// Only the tw sns id sends an extra version parameter.
		if(snsId.equals("tw")) uri.addParam("version", "1.1");
		
		HttpGet httpGet = createHttpGet(uri.getURI(), true);
		JSONObject content = executeRequestAsJSONObject(httpGet);
		
		Logging.d("Good", "AuthLogin : " + (content != null ? content.optString("sUserId") : null));
		if (content != null) {
			// The key is stored only when content is present, and sUserId becomes the user id part
			// of the key.
			ctx.setSessionKey(snsId + '_' + content.getString("sUserId"), content.getString("nSessionKey"));
			Logging.d("Good", "Init session key " + snsId + " : " + snsId + '_' + content.getString("sUserId"));
		}

		return content;
		
	}
	
	public JSONObject authLogout(String snsId, String userId) throws HttpResponseException, IOException, SNGConnectException, JSONException {
	  JSONObject content = null;
	  String key = snsId + '_' + userId;
		if (ctx.isContainSessionKey(key)) {
		  GoodUri uri = new GoodUri(ctx, snsId, userId, "AuthLogout");
			// The URI is built before the key is removed because getURI reads the session key and
			// throws HttpUnauthorizatedException without it. The key is removed before the request
			// runs, so it is dropped even if the call fails. Null is returned when no key was
			// stored.
			HttpGet httpGet = createHttpGet(uri.getURI(), true);
			ctx.removeSessionKey(key);
			content = executeRequestAsJSONObject(httpGet);
		}
		return content;
	}

	@Override
	public String encrypt(String str) {
		try {
			return ctx.encrypt(str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String decrypt(String str) {
		try {
			return ctx.decrypt(str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return null;
	}
	
  public byte[] getMediaData(String mediaURL) throws HttpResponseException, IOException, SNGConnectException {
    Logging.d("Good", "remote mediaURL : " + mediaURL);
    GoodUri uri = new GoodUri(ctx);
    // The API name must be set before addPostParam, because the first post parameter adds the
    // defaults; GetMediaData, as a common API, gets no nSessionKey.
    uri.setApiName("GetMediaData");
    uri.addPostParam("mediaURL", mediaURL);
    HttpPost post = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
    post.setEntity(uri.getPostEntity());
    // The response body is returned as bytes rather than parsed as JSON.
    return executeRequestAsInputStream(post);
  }
  
  public JSONObject getShortURL(String longURL) throws HttpResponseException, IOException, JSONException, SNGConnectException {
    GoodUri uri = new GoodUri(ctx);
    // GetShortURL is not a common API, and with no sns id or user id set, its session key is
    // looked up under "null_null".
    uri.setApiName("GetShortURL");
    uri.addPostParam("sLongUrl", longURL);
    HttpPost post = createHttpPost(uri.getPostURI(), "application/x-www-form-urlencoded; charset=utf-8");
    post.setEntity(uri.getPostEntity());
    JSONObject content = executeRequestAsJSONObject(post);
    return content;
  }

}
