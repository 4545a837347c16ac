/*
 * Performs the two-step device login against the isa service. activate registers the device and
 * stores an instance id and token in the context, and authenticate exchanges those for a session
 * id and token. Both are common APIs with an empty sns id, so their GET requests go to paths like
 * "/isa/activate?" with no session key or sig. authenticate must run after activate because it
 * reads the instance values that activate saves. Responses are parsed as JSON, and only their
 * "content" object is used.
 */
package com.lge.sns.network.good.community;

import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodUri;
import com.lge.sns.util.Logging;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodAuthHandler {

	public static void activate(GoodContext ctx) throws HttpResponseException, IOException, GeneralSecurityException, JSONException, SNGConnectException {
		GoodUri uri = new GoodUri(ctx, "", "", "activate");
    uri.addParam("application_id", ctx.getApplicationId());
    uri.addParam("imei", ctx.getImei()); 
    // msisdn and operator are sent only when non-empty; the other fields are always sent.
    if(ctx.getMsisdn() != null && !"".equals(ctx.getMsisdn())) {
    	uri.addParam("msisdn", ctx.getMsisdn());
    }
    if(ctx.getOperator() != null && !"".equals(ctx.getOperator())) {
    	uri.addParam("operator", ctx.getOperator());    	
    }
    uri.addParam("version", ctx.getVersion());
		
		HttpGet httpGet = ctx.createHttpGet(uri.getURI(), true);
		JSONObject content = executeRequestAsJSONObject(ctx, httpGet);
		if(content != null) {
			Logging.d("Good", "Activate : instance_id=" + content.optString("instance_id"));
		}

		// Both instance values must be non-empty, otherwise nothing is stored and
		// SNGConnectException is thrown; org.json's getString throws JSONException when a key is
		// absent.
		if(content == null || content.getString("instance_id") == null || "".equals(content.getString("instance_id")) ||
				content.getString("instance_token") == null || "".equals(content.getString("instance_token"))) {
			
			throw new SNGConnectException();
		}
		
		ctx.setInstanceId(content.getString("instance_id"));
		ctx.setInstanceToken(content.getString("instance_token"));
	}

	/**
	 * Calls the authenticate API and stores the session id and token in the context.
	 *
	 * @return String[] 0 : session_token, 1 : session_id
	 */
	public static String[] authenticate(GoodContext ctx) throws ClientProtocolException, IOException, JSONException, SNGConnectException {
	  GoodUri uri = new GoodUri(ctx, "", "", "authenticate");
	  uri.addParam("application_id", ctx.getApplicationId());
	  uri.addParam("instance_id", ctx.getInstanceId());
	  uri.addParam("instance_token", ctx.getInstanceToken());

		HttpGet httpGet = ctx.createHttpGet(uri.getURI(), true);
		JSONObject content = executeRequestAsJSONObject(ctx, httpGet);
		if(content != null) {
			Logging.d("Good", "parsed JSON returned by authenticate() : session_id=" + content.optString("session_id"));
		}

		// session_id, session_token and server_timestamp must all be non-empty before any of them
		// is stored.
		if(content == null || content.getString("session_id") == null || "".equals(content.getString("session_id")) ||
				content.getString("session_token") == null || "".equals(content.getString("session_token")) ||
				content.getString("server_timestamp") == null || "".equals(content.getString("server_timestamp"))) {
			
			throw new SNGConnectException("authentication failed : missing return value. check parsed JSON returned by authenticate().");
		}
		
		ctx.setSessionId(content.getString("session_id"));
		ctx.setSessionToken(content.getString("session_token"));
		ctx.setServerTimeStamp(content.getLong("server_timestamp"));
		// The client time is saved in seconds next to the server time, and the summed adjustment
		// is reset to 0 for the new session.
		ctx.setClientTimeStamp(Calendar.getInstance().getTime().getTime() / 1000);
		ctx.setSummedAdjustedTime(0);
		
		String[] result = new String[2];
		result[0] = ctx.getSessionToken();
		result[1] = ctx.getSessionId();
		return result;
	}
	
	private static JSONObject executeRequestAsJSONObject(GoodContext ctx, HttpGet httpGet) throws IOException, ClientProtocolException, JSONException {
		HttpResponse response = ctx.getHttpClient().execute(httpGet);
		HttpEntity entity = response.getEntity();
		String contents = null;
		try {
			contents = EntityUtils.toString(entity);
		} finally {
			// consumeContent runs even if reading fails, which releases the response stream.
			entity.consumeContent();
		}

		JSONObject parsedJSON = new JSONObject(contents);
		// getJSONObject throws JSONException when "content" is absent, so such a response fails
		// here.
		JSONObject content = parsedJSON.getJSONObject("content");
		return content;
	}

}
