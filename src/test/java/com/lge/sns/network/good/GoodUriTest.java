/*
 * Checks how GoodUri builds GET query strings and POST bodies for one GoodContext. That context
 * holds session id "sid1", token "token1" and an encoded session key registered under "fb_u1".
 * Parameters come out sorted by name, values URL-encoded in GET queries, and a sig appended last.
 * The sig is the MD5 hex of path, query (or raw sorted POST pairs) and token joined with "&". The
 * session key is signed in decoded form. Session calls (activate, AuthLogin, GetMediaData) carry
 * no signature or session key. Building a call for a user with no stored key throws a 401.
 */
package com.lge.sns.network.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.http.util.EntityUtils;
import org.junit.Test;

import com.lge.sns.network.exception.HttpUnauthorizatedException;

public class GoodUriTest {

	/**
	 * An empty Properties is enough because only URI building is tested, never a request.
	 */
	private final GoodContext ctx = new GoodContext(new Properties());

	public GoodUriTest() {
		ctx.setSessionId("sid1");
		ctx.setSessionToken("token1");
		// Stored URL-encoded as "a%2Bb". The signature base uses its decoded form "a+b".
		ctx.setSessionKey("fb_u1", "a%2Bb");
	}

	@Test
	public void getIsSortedByNameEncodedAndSignedOverPathQueryAndToken() throws Exception {
		GoodUri uri = new GoodUri(ctx, "fb", "u1", "GetFeed");
		uri.addParam("sOwnerId", "u2");
		uri.addParam("nPageNum", "1");
		uri.addParam("sText", "a b&c");
		String[] parts = uri.getURI().split("\\?");
		assertEquals("/isa/fb/GetFeed", parts[0]);
		// The query without its trailing "&sig=..." is the part that is signed.
		String query = parts[1].substring(0, parts[1].lastIndexOf("&sig="));
		List<String> names = new ArrayList<String>();
		for (String kv : parts[1].split("&")) {
			names.add(kv.substring(0, kv.indexOf('=')));
		}
		// Besides the three added params, GoodUri adds n, nSessionKey, sid and ts. The order is by
		// character code, so "sText" precedes "sid" because 'T' sorts before 'i', and sig comes
		// last.
		assertEquals(Arrays.asList("n", "nPageNum", "nSessionKey", "sOwnerId", "sText", "sid", "ts", "sig"), names);
		// The space in "a b&c" must not appear raw, otherwise it would break the query.
		assertFalse(query.contains("sText=a b"));
		assertEquals("a b&c", URLDecoder.decode(query.replaceAll(".*sText=([^&]*).*", "$1"), "UTF-8"));
		// the session key is signed decoded, every other value as it stands in the query
		String base = parts[0] + "&" + query.replace("nSessionKey=a%2Bb", "nSessionKey=a+b") + "&token1";
		// The signature is 32 lowercase hex digits taken after "&sig=".
		assertEquals(md5(base), parts[1].substring(parts[1].lastIndexOf("&sig=") + 5));
	}

	@Test
	public void sessionCallsCarryNoSignatureAndOthersNeedASessionKey() throws Exception {
		GoodUri activate = new GoodUri(ctx, "", "", "activate");
		activate.addParam("msisdn", "+1 555");
		activate.addParam("imei", "35");
		// activate has no SNS segment in its path. Its params are sorted but left unencoded, so
		// "+1 555" stays raw, and no sid, ts or sig are added.
		assertEquals("/isa/activate?imei=35&msisdn=+1 555", activate.getURI());
		GoodUri login = new GoodUri(ctx, "tw", "", "AuthLogin");
		login.addParam("sLoginPw", "p w");
		login.addParam("sLoginId", "tom@x");
		// AuthLogin values are form-encoded ("@" to %40, space to "+"), but no session fields or
		// signature are added.
		assertEquals("/isa/tw/AuthLogin?sLoginId=tom%40x&sLoginPw=p+w", login.getURI());
		// GetUploadServer drops the SNS id from its path.
		assertEquals("/isa/GetUploadServer", new GoodUri(ctx, "fb", "u1", "GetUploadServer").getURI().split("\\?")[0]);
		try {
			// No session key is registered for "fb_nobody", so getURI throws.
			new GoodUri(ctx, "fb", "nobody", "GetFeed").getURI();
			fail("a call without a session key was built");
		} catch (HttpUnauthorizatedException e) {
			assertEquals(401, e.getStatusCode());
		}
	}

	@Test
	public void postIsSignedOverSortedRawNamesAndValues() throws Exception {
		GoodUri uri = new GoodUri(ctx, "fb", "u1", "PostFeed");
		uri.addPostParam("sFeed", "x y");
		uri.addPostParam("sFeed", "a&b");
		String body = EntityUtils.toString(uri.getPostEntity());
		String n = body.replaceAll("^n=([^&]*)&.*", "$1");
		String ts = body.replaceAll(".*&ts=([^&]*)&.*", "$1");
		// The POST base uses raw values sorted by name, then by value, so "a&b" precedes "x y". n
		// and ts are read back from the body because they are generated.
		String base = "/isa/fb/PostFeed&n=" + n + "&nSessionKey=a+b&sFeed=a&b&sFeed=x y&sid=sid1&ts=" + ts + "&token1";
		assertEquals("sig=" + md5(base), body.substring(body.lastIndexOf('&') + 1));
		GoodUri media = new GoodUri(ctx, "", "", "GetMediaData");
		media.addPostParam("mediaURL", "http://h/m.png");
		// With an empty SNS id, GetMediaData carries no session key.
		assertFalse(EntityUtils.toString(media.getPostEntity()).contains("nSessionKey"));
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		// BigInteger(1, d) treats the digest as positive, and %032x restores leading zeros to a
		// full 32 digits.
		return String.format("%032x", new BigInteger(1, d));
	}
}
