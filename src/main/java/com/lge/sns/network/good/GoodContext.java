/*
 * Sits between GoodFactory and the handlers. Every request is built here, so it gets the
 * server_url prefix and the current Accept-Language header. Session id and token are stored in the
 * shared Properties, so a value set here is seen by GoodFactory's session check; instance values
 * and session keys live only in this object. The clock fields come from authenticate and drive
 * getTimeStamp. encrypt and decrypt round-trip only while application_id and imei stay the same.
 */
package com.lge.sns.network.good;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Connection and session state shared by every Good handler: the gateway's base URL and HTTP
 * client, the device identity sent on activate, the session from authenticate, the per account
 * session keys from AuthLogin and the clock behind the request timestamps.
 *
 * Settings and device values live in the Properties given by GoodFactory: "server_url",
 * "application_id" and "version" come from /good.properties, "uid", "msisdn", "imei",
 * "operator", "mcc", "mnc", "sessionToken" and "sessionId" from GoodFactory.setProperty.
 */
public class GoodContext {
	/**
	 * CBC needs the random IV that encrypt puts in front of the data; PKCS5 padding accepts any
	 * text length.
	 */
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	/**
	 * AES block size in bytes, which is also the IV length CBC requires.
	 */
	private static final int IV_LENGTH = 16;
	// calls come from several threads at once, all to the one gateway host
	private static final int MAX_CONNECTIONS = 10;
	/**
	 * Pooled connections left unused this long are closed by closeIdle.
	 */
	private static final int IDLE_SECONDS = 30;

	private final Properties props;
	/**
	 * A concurrent map, so handlers on several threads can read and write without locking. It
	 * rejects null values, which is why setSessionKey turns a null value into a remove.
	 */
	private final Map<String, String> sessionKeys = new ConcurrentHashMap<String, String>();
	private final PoolingHttpClientConnectionManager connectionManager;
	private final HttpClient httpClient;
	/**
	 * One generator serves both the IVs and the nonces.
	 */
	private final SecureRandom random = new SecureRandom();

	/**
	 * Volatile fields with no lock: each read sees the latest write, but separate fields are not
	 * updated together.
	 */
	private volatile String acceptLanguage;
	private volatile String instanceId;
	private volatile String instanceToken;
	private volatile long serverTimeStamp;
	private volatile long clientTimeStamp;
	private volatile long summedAdjustedTime;

	public GoodContext(Properties props) {
		this.props = props;
		// http only: the gateway's URL is http, and HttpClient's SSL socket factory does not load
		// beside the platform's older org.apache.http.conn.ssl classes
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		// Only the http scheme is registered, so server_url must be an http URL.
		connectionManager = new PoolingHttpClientConnectionManager(registry);
		connectionManager.setMaxTotal(MAX_CONNECTIONS);
		// The per-route limit equals the total, so the single gateway route may use the whole
		// pool.
		connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
		// The client and manager are built once per context; closeIdle only trims the pool and
		// does not shut it down.
		httpClient = HttpClients.custom().setConnectionManager(connectionManager).build();
	}

	/** Sets a property; a null value removes it. */
	static void put(Properties props, String key, String value) {
		// Properties is a Hashtable and throws on a null value, hence the remove.
		if (value == null) {
			props.remove(key);
		} else {
			props.setProperty(key, value);
		}
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * url is the path and query, starting with "/isa". needAuth marks the session and sign-in
	 * calls; the gateway takes them on the same base URL as every other call.
	 */
	public HttpGet createHttpGet(String url, boolean needAuth) {
		HttpGet get = new HttpGet(getServerUrl() + url);
		addHeaders(get);
		return get;
	}

	public HttpPost createHttpPost(String url, boolean needAuth) {
		HttpPost post = new HttpPost(getServerUrl() + url);
		addHeaders(post);
		return post;
	}

	private void addHeaders(HttpRequestBase request) {
		// Read once into a local so a concurrent setAcceptLanguage cannot change it between the
		// check and the header; no header is sent while it is null or empty.
		String lang = acceptLanguage;
		if (lang != null && lang.length() > 0) {
			request.addHeader("Accept-Language", lang);
		}
	}

	/** Base URL without a trailing slash, e.g. "http://localhost:18080". */
	private String getServerUrl() {
		String url = props.getProperty("server_url", "");
		// Only one trailing slash is removed. A missing key yields the default, leaving the
		// request URL as just the path.
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public void setAcceptLanguage(String lang) {
		acceptLanguage = lang;
	}

	/** Called after each request: drops connections that are expired or idle too long. */
	public void closeIdle() {
		// Expired connections, those past their keep-alive, are dropped first, then those idle
		// longer than IDLE_SECONDS.
		connectionManager.closeExpiredConnections();
		connectionManager.closeIdleConnections(IDLE_SECONDS, TimeUnit.SECONDS);
	}

	public String getNonce() {
		// Masking the sign bit keeps the nonce non-negative: a draw of -5 becomes Long.MAX_VALUE -
		// 4.
		return Long.toString(random.nextLong() & Long.MAX_VALUE);
	}

	/**
	 * Server time in seconds: the server timestamp from authenticate, plus the seconds the client
	 * clock moved since then, plus the real time lost to client clock changes (TimeChangeReceiver).
	 */
	public long getTimeStamp() {
		// Example: server 1000, clientTimeStamp 500, client now 530 s and a correction of 20 give
		// 1000 + 20 + 30 = 1050. clientTimeStamp must be in seconds to match the division here.
		return serverTimeStamp + summedAdjustedTime + (System.currentTimeMillis() / 1000 - clientTimeStamp);
	}

	public long getServerTimeStamp() {
		return serverTimeStamp;
	}

	public void setServerTimeStamp(long serverTimeStamp) {
		this.serverTimeStamp = serverTimeStamp;
	}

	public long getClientTimeStamp() {
		return clientTimeStamp;
	}

	public void setClientTimeStamp(long clientTimeStamp) {
		this.clientTimeStamp = clientTimeStamp;
	}

	public long getSummedAdjustedTime() {
		return summedAdjustedTime;
	}

	public void setSummedAdjustedTime(long summedAdjustedTime) {
		this.summedAdjustedTime = summedAdjustedTime;
	}

	public String getSessionId() {
		// Kept in the shared Properties, the same store that setProperty writes and GoodFactory's
		// session check reads.
		return props.getProperty("sessionId");
	}

	public void setSessionId(String sessionId) {
		put(props, "sessionId", sessionId);
	}

	public String getSessionToken() {
		return props.getProperty("sessionToken");
	}

	public void setSessionToken(String sessionToken) {
		put(props, "sessionToken", sessionToken);
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getInstanceToken() {
		return instanceToken;
	}

	public void setInstanceToken(String instanceToken) {
		this.instanceToken = instanceToken;
	}

	/** key is "<snsId>_<userId>". */
	public String getSessionKey(String key) {
		return sessionKeys.get(key);
	}

	/** A null session key removes the key. */
	public void setSessionKey(String key, String sessionKey) {
		if (sessionKey == null) {
			sessionKeys.remove(key);
		} else {
			sessionKeys.put(key, sessionKey);
		}
	}

	public boolean isContainSessionKey(String key) {
		return sessionKeys.containsKey(key);
	}

	public void removeSessionKey(String key) {
		sessionKeys.remove(key);
	}

	public String getApplicationId() {
		return props.getProperty("application_id");
	}

	public String getVersion() {
		return props.getProperty("version");
	}

	public String getUid() {
		return props.getProperty("uid");
	}

	public void setUid(String uid) {
		put(props, "uid", uid);
	}

	public String getImei() {
		return props.getProperty("imei");
	}

	public String getMsisdn() {
		return props.getProperty("msisdn");
	}

	public String getOperator() {
		return props.getProperty("operator");
	}

	/**
	 * Encrypts for local storage (passwords, session keys): AES with a key from the application id
	 * and device id, a random IV in front, Base64 text.
	 */
	public String encrypt(String s) throws GeneralSecurityException, UnsupportedEncodingException {
		// A null passes through as null, so unset values need no check before encrypting.
		if (s == null) {
			return null;
		}
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV per call makes equal plaintexts give different output.
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(s.getBytes("UTF-8"));
		// Layout is 16 IV bytes followed by the ciphertext, which decrypt splits at IV_LENGTH.
		byte[] out = new byte[IV_LENGTH + data.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(data, 0, out, IV_LENGTH, data.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String s) throws GeneralSecurityException, UnsupportedEncodingException {
		if (s == null) {
			return null;
		}
		byte[] in = Base64.decode(s, Base64.NO_WRAP);
		// At least one ciphertext block must follow the IV, so 16 bytes or fewer cannot be valid.
		if (in.length <= IV_LENGTH) {
			throw new GeneralSecurityException("encrypted text too short");
		}
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(in, 0, IV_LENGTH));
		// A different key or damaged data usually surfaces here as BadPaddingException, a
		// GeneralSecurityException.
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
	}

	private SecretKeySpec getKey() throws GeneralSecurityException, UnsupportedEncodingException {
		// If application_id or imei changes, values stored earlier no longer decrypt; a null part
		// enters the seed as the text "null".
		String seed = getApplicationId() + ":" + getImei();
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		// The first 16 bytes of the SHA-256 digest make an AES-128 key.
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
