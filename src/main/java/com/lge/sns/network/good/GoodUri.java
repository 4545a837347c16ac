/*
 * Builds signed request addresses and bodies for the isa service. Callers set the sns id, user id
 * and API name, add parameters, and then ask for a GET query string, a form-encoded POST entity or
 * a multipart upload body. The first parameter added fills in default fields: nonce, timestamp,
 * session id and, for most APIs, the session key the context holds under snsId_userId. So the ids
 * and API name must be set before any add call. Each output sorts its parameters and signs them
 * with MD5 together with the context's session token. The four common APIs skip the GET defaults
 * and the session key check, and their query carries no sig.
 */
package com.lge.sns.network.good;

import com.lge.sns.network.exception.HttpUnauthorizatedException;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GoodUri {

  // Orders parameters by name, then by value.
  private static Comparator<NameValuePair> paramComparator = new Comparator<NameValuePair>() {
    
    @Override
    public int compare(NameValuePair o1, NameValuePair o2) {
      String name1 = o1.getName();
      String name2 = o2.getName();

      int result = name1.compareTo(name2);
      if (result == 0) {
        String value1 = o1.getValue();
        String value2 = o2.getValue();

        // When value1 is null and value2 isn't, 1 is returned, which places the null-valued pair
        // after the other; two null values compare equal.
        if (value1 != null) {
          result = value1.compareTo(value2);
        } else if (value2 != null) {
          result = 1;
        } else {
          result = 0;
        }
      }
      return result;
    }
  };

  /**
   * Lookup table for toHexaString: an index from 0 to 15 gives the lowercase hex digit.
   */
  private static String HEXA_STRING = "0123456789abcdef";

  /**
   * setApiName sets this for activate, authenticate, AuthLogin and GetMediaData, and nothing
   * resets it, so it decides defaults, encoding and signing for all later calls.
   */
  private boolean isCommonApi = false;
  private String apiName;
  /**
   * Holds the last signature computed by getURI or getUploadURI.
   */
  private String sig;
  private String snsId;
  private String userId;
  protected final GoodContext ctx;
  
  /**
   * postParams keeps insertion order and allows repeated names, while params is keyed by name, so
   * adding the same name again replaces its value.
   */
  private List<NameValuePair> postParams = new ArrayList<NameValuePair>();
  private HashMap<String, String> params = new HashMap<String, String>();

  public GoodUri(GoodContext ctx) {
    this.ctx = ctx;
  }
  
  public GoodUri(GoodContext ctx, String snsId, String userId) {
    this(ctx);
    setSnsId(snsId);
    setUserId(userId);
  }

  public GoodUri(GoodContext ctx, String snsId, String userId, String apiName) {
    this(ctx, snsId, userId);
    setApiName(apiName);
  }

  public void addParam(String key, String value) {
    // Defaults are added on the first parameter and read isCommonApi, snsId and userId at that
    // moment, so the setters must run before this.
    if (params.size() == 0) {
      setDefaultGetParam();
    }

    if (isCommonApi) {
      // Among the common APIs, only AuthLogin values are URL-encoded; values for the others are
      // stored after Util.nvl without encoding.
      if ("AuthLogin".equals(apiName)) {
        params.put(key, URLEncoder.encode(Util.nvl(value)));
      } else {
        params.put(key, Util.nvl(value));
      }
    } else {
      params.put(key, URLEncoder.encode(Util.nvl(value)));
    }
  }

  public void addUploadParam(String key, String value) {
    if (params.size() == 0) {
      setDefaultGetParam();
    }
    // Values are stored without URL encoding, and getUploadURI writes them as they are into
    // multipart parts.
    params.put(key, Util.nvl(value));
  }

  private void setDefaultGetParam() {
    if (!isCommonApi) {
      params.put("n", ctx.getNonce());
      params.put("ts", Long.toString(ctx.getTimeStamp()));
      params.put("sid", ctx.getSessionId());
      
      // The context key joins snsId and userId with '_', for example "tw_123"; with both unset it
      // becomes "null_null". A null or empty key is left out, and getURI then rejects the request
      // for non-common APIs.
      String sessionkey = ctx.getSessionKey(snsId + '_' + userId);
      if (sessionkey != null && !"".equals(sessionkey)) {
        params.put("nSessionKey", sessionkey);
      }
    }
  }

  public void addPostParam(String key, String value) {
    if (postParams.size() == 0) {
      setDefaultPostParam();
    }
    postParams.add(new BasicNameValuePair(key, value));
  }
  
  private void setDefaultPostParam() {
    // Unlike the GET defaults, n, ts and sid are added even for common APIs. Only nSessionKey
    // depends on isCommonApi, and it is URL-decoded because UrlEncodedFormEntity encodes values
    // itself.
    postParams.add(new BasicNameValuePair("n", ctx.getNonce()));
    postParams.add(new BasicNameValuePair("ts", Long.toString(ctx.getTimeStamp())));
    postParams.add(new BasicNameValuePair("sid", ctx.getSessionId()));
    
    String sessionkey = ctx.getSessionKey(snsId + '_' + userId);
    if (!this.isCommonApi && (sessionkey != null && !"".equals(sessionkey))) {
      postParams.add(new BasicNameValuePair("nSessionKey", URLDecoder.decode(sessionkey)));
    }
  }

  public void setSnsId(String snsId) {
    this.snsId = snsId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setApiName(String apiName) {
    // Any other name leaves isCommonApi unchanged.
    if ("activate".equals(apiName) || "authenticate".equals(apiName) || "AuthLogin".equals(apiName) || "GetMediaData".equals(apiName)) {
      isCommonApi = true;
    }
    this.apiName = apiName;
  }

  public UrlEncodedFormEntity getPostEntity() {
    if (postParams.size() == 0) {
      setDefaultPostParam();
    }

    UrlEncodedFormEntity entity = null;
    try {

      // The signature covers getPostURI plus every pair added so far, defaults included, and is
      // then appended as sig.
      postParams.add(new BasicNameValuePair("sig", getSignPost(getPostURI(), postParams)));

      entity = new UrlEncodedFormEntity(this.postParams, "UTF-8");
      entity.setContentEncoding("UTF-8");

    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Null is returned if building the entity fails.
    return entity;
  }

  public String getURI() throws HttpUnauthorizatedException {
    if (params.size() == 0) {
      setDefaultGetParam();
    }
    
    StringBuilder sb = new StringBuilder();
    sb.append("/isa");
    // GetUploadServer never puts the sns id in its path: it gives "/isa/GetUploadServer?", while
    // AuthLogout gives "/isa/tw/AuthLogout?".
    if (snsId != null && !"".equals(snsId) && !"GetUploadServer".equals(apiName)) {
      sb.append("/");
      sb.append(snsId);
    }
    sb.append("/");
    sb.append(apiName);
    sb.append("?");
    
    String apiCommand = sb.toString();

    // Keys are sorted in String order, for example n, nSessionKey, sid, ts, so the signed string
    // and the sent query list them the same way.
    String[] paraArr = params.keySet().toArray(new String[0]);
    Arrays.sort(paraArr);
    int length = paraArr.length;
    
    // the signature is computed over the decoded session key
    sb.setLength(0);
    String key;
    for (int i = 0; i < length; i++) {
      key = paraArr[i];
      if (i != 0) sb.append("&");
      sb.append(key);
      sb.append("=");
      if("nSessionKey".equals(key)) {
      	sb.append(URLDecoder.decode(params.get(key)));
      } else {
      	sb.append(params.get(key));
      }
    }

    String param = sb.toString();
    // For non-common APIs a missing session key fails here, before any signing.
    if(!isCommonApi) {
    	if (!param.contains("nSessionKey")) {
    		throw new HttpUnauthorizatedException("Sessionkey missing");
    	}
    }
    // The signed text is the path plus the decoded parameters, such as
    // "/isa/tw/AuthLogout?n=..&nSessionKey=..&sid=..&ts=..".
    sig = getSign(ctx, (apiCommand + param));

    sb.setLength(0);

    // The sent query uses the same order but the stored values, so nSessionKey goes out as stored
    // rather than decoded.
    for (int i = 0; i < length; i++) {
      key = paraArr[i];
      if (i != 0) sb.append("&");
      sb.append(key);
      sb.append("=");
      sb.append(params.get(key));
    }
    // Common APIs still compute sig but send none.
    if(!isCommonApi) {
	    sb.append("&");
	    sb.append("sig");
	    sb.append("=");
	    sb.append(sig);
    }

    String realParam = sb.toString();
    Logging.d("Good","url : " + apiCommand);

    return apiCommand + realParam;
  }

  public String getUploadURI() throws HttpUnauthorizatedException {

    StringBuilder sb = new StringBuilder();
    sb.append("/isa");
    if (!"".equals(snsId)) {
      sb.append("/");
      sb.append(snsId);
    }
    sb.append("/");
    sb.append(apiName);
    sb.append("?");
    
    String apiCommand = sb.toString();

    // No defaults are filled in here; they exist only if addUploadParam or addParam ran first,
    // otherwise the session key check below throws.
    String[] paraArr = params.keySet().toArray(new String[0]);
    Arrays.sort(paraArr);
    int length = paraArr.length;

    sb.setLength(0);
    String key;
    for (int i = 0; i < length; i++) {
      key = paraArr[i];
      if (i != 0) sb.append("&");
      sb.append(key);
      sb.append("=");
      if("nSessionKey".equals(key)) {
      	sb.append(URLDecoder.decode(params.get(key)));
      } else {
      	sb.append(params.get(key));
      }
    }
    
    String param = sb.toString();
    // Unlike getURI, this method requires the session key for every API.
    if (!param.contains("nSessionKey")) {
	    throw new HttpUnauthorizatedException("Sessionkey missing");
    }
    sig = getSign(ctx, (apiCommand + param));

    // Because sig is placed in params, the second sorted pass emits a sig part along with the
    // other parameters.
    params.put("sig", sig);

    String[] paraArr2 = params.keySet().toArray(new String[0]);
    Arrays.sort(paraArr2);
    length = paraArr2.length;

    // multipart form body with one part per parameter
    sb.setLength(0);
    for (int i = 0; i < length; i++) {
      key = paraArr2[i];
      sb.append("-------------------------------200910298888GoodFY\r\n");
      sb.append("content-disposition: form-data; name=\"");
      sb.append(key);

      sb.append("\"\r\n\r\n");
      sb.append(params.get(key));
      sb.append("\r\n");
    }

    sb.append("-------------------------------200910298888GoodFY\r\n");
    sb.append("content-disposition: form-data; name=\"sig");

    sb.append("\"\r\n\r\n");
    sb.append(sig);
    sb.append("\r\n");
    sb.append("-------------------------------200910298888GoodFY\r\n");

    return sb.toString();
  }

  /**
   * Returns the path without a query. It serves as the POST target and as the start of the POST
   * signature, and the sns id segment is left out when Util.isEmpty reports it empty.
   */
  public String getPostURI() {
    StringBuilder sb = new StringBuilder();
    sb.append("/isa");
    if(!Util.isEmpty(snsId)) {
      sb.append("/");
      sb.append(snsId);
    }
    sb.append("/");
    sb.append(apiName);
    String isaUri = sb.toString();
    return isaUri;
  }

  public String getSign(GoodContext ctx, String parameter) {
    try {
      // MD5 over the parameters followed by the session token
      String signatureBaseString = parameter.replaceFirst("\\?", "&") + "&" + ctx.getSessionToken();
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      byte[] digestBytes = messageDigest.digest(signatureBaseString.getBytes("UTF-8"));
      String signature = toHexaString(digestBytes);
      return signature;
    } catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace();
    } catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
    }
    // Null is returned when MD5 or UTF-8 is unavailable.
    return null;
  }
  
  public String getSignPost(String uri, List<NameValuePair> postParams) throws IOException {
    StringBuffer signatureBaseString = new StringBuffer();

    signatureBaseString.append(uri);

    // parameters are appended in sorted order
    if (postParams.size() > 0) {
      // The sort works on a copy, so postParams keeps insertion order for the entity.
      NameValuePair[] params = postParams.toArray(new NameValuePair[postParams.size()]);
      Arrays.sort(params, paramComparator);

      for (NameValuePair param : params) {
        signatureBaseString.append("&").append(param.getName());
        // Values go through Util.nvl for signing, while the entity is built from the values as
        // added.
        signatureBaseString.append('=').append(Util.nvl(param.getValue()));
      }
    }

    signatureBaseString.append("&");
    // This gives, for example, "/isa/GetShortURL&n=..&sLongUrl=..&sid=..&ts=..&" followed by the
    // token; "sLongUrl" sorts before "sid" because uppercase L precedes lowercase i.
    signatureBaseString.append(ctx.getSessionToken());

    String signature = null;
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      byte[] digestBytes = messageDigest.digest(signatureBaseString.toString().getBytes("UTF-8"));
      signature = toHexaString(digestBytes);
    } catch (NoSuchAlgorithmException e) {
    }
    return signature;
  }

  private static String toHexaString(byte[] bytes) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Masking with 0xF0 drops the sign extension of negative bytes, so byte -1 (0xFF) gives hi
      // 15 and low 15, "ff". A 16-byte MD5 digest yields 32 characters.
      int hi = (bytes[i] & 0xF0) >> 4;
      int low = bytes[i] & 0x0F;
      sb.append(HEXA_STRING.charAt(hi)).append(HEXA_STRING.charAt(low));
    }
    return sb.toString();
  }
  
  public void addByTime(Date fromTime, Date toTime) {
    if (fromTime != null) {
      if (toTime == null) {
        // With no end time, the upper bound becomes Long.MAX_VALUE ms, which is sent as
        // 9223372036854775 seconds.
        toTime = new Date(Long.MAX_VALUE);
      }
      // Times are sent as whole seconds because the division truncates: 1500 ms gives 1. Nothing
      // is added when fromTime is null.
      addParam("nFromTime", Long.toString(fromTime.getTime() / 1000l));
      addParam("nToTime", Long.toString(toTime.getTime() / 1000l));
      Logging.d("Good", "::nFromTime=" + Long.toString(fromTime.getTime() / 1000l) + "    nToTime=" + Long.toString(toTime.getTime() / 1000l));
    }
  }
}
