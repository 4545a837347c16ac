/*
 * Holds one process-wide GoodFactory whose single GoodContext every handler shares, and makes sure
 * a gateway session exists before any handler is handed out. The static Properties are filled from
 * /good.properties when the class loads and are then edited through setProperty. The context reads
 * them live, so values set before or after the first getInstance both take effect. getInstance is
 * synchronized on the class, so only one thread runs the initializer at a time.
 */
package com.lge.sns.network.good;

import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.community.GoodCommunityHandler;
import com.lge.sns.network.good.feed.GoodFacebookFeedHandler;
import com.lge.sns.network.good.feed.GoodMyspaceFeedHandler;
import com.lge.sns.network.good.feed.GoodOrkutFeedHandler;
import com.lge.sns.network.good.feed.GoodTwitterFeedHandler;
import com.lge.sns.network.good.friend.GoodFacebookFriendHandler;
import com.lge.sns.network.good.friend.GoodMyspaceFriendHandler;
import com.lge.sns.network.good.friend.GoodOrkutFriendHandler;
import com.lge.sns.network.good.friend.GoodTwitterFriendHandler;
import com.lge.sns.network.good.media.GoodFacebookMediaHandler;
import com.lge.sns.network.good.media.GoodMyspaceMediaHandler;
import com.lge.sns.network.good.media.GoodOrkutMediaHandler;
import com.lge.sns.network.good.media.GoodTwitterMediaHandler;
import com.lge.sns.network.good.message.GoodFacebookMessageHandler;
import com.lge.sns.network.good.message.GoodMyspaceMessageHandler;
import com.lge.sns.network.good.message.GoodTwitterMessageHandler;
import com.lge.sns.network.good.profile.GoodFacebookProfileHandler;
import com.lge.sns.network.good.profile.GoodMyspaceProfileHandler;
import com.lge.sns.network.good.profile.GoodOrkutProfileHandler;
import com.lge.sns.network.good.profile.GoodTwitterProfileHandler;
import com.lge.sns.network.good.search.GoodFacebookSearchHandler;
import com.lge.sns.network.good.search.GoodMyspaceSearchHandler;
import com.lge.sns.network.good.search.GoodTwitterSearchHandler;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.Properties;

/**
 * Hands out the Good handlers, all on one shared GoodContext. The context reads its settings from
 * /good.properties and the device and session values from setProperty.
 *
 * Every network call gets its handler through getInstance(). When no gateway session (id and
 * token) is held, getInstance() first asks the installed session token initializer for one: by
 * default DefaultGoodSessonTokenInitializer (activate, then authenticate); SnsStartApp installs
 * its own, which also stores the session in the preferences.
 */
public class GoodFactory {
	private static final String TAG = "GoodFactory";

	/**
	 * Passed to the context by reference, not copied, so later setProperty calls reach the live
	 * context.
	 */
	private static final Properties props = new Properties();
	/**
	 * Volatile so that an initializer installed on one thread is seen by the next getInstance on
	 * another.
	 */
	private static volatile ISessonTokenInitializer sessonTokenInitializer = new DefaultGoodSessonTokenInitializer();
	/**
	 * Created lazily under the class lock in getInstance and never reassigned afterwards.
	 */
	private static GoodFactory instance;

	static {
		// Runs once at class load, before any context exists; keys loaded here can still be
		// overwritten through setProperty.
		Util.loadProperties(props, "/good.properties");
	}

	private final GoodContext ctx;

	private GoodFactory() {
		ctx = new GoodContext(props);
	}

	/**
	 * Throws SNGConnectException when no session is held and the initializer cannot get one.
	 * Callers wait here while one thread gets the session.
	 */
	public static synchronized GoodFactory getInstance() throws SNGConnectException {
		// Creation and the session check share the class lock, so concurrent first calls build
		// only one factory.
		if (instance == null) {
			instance = new GoodFactory();
		}
		// Runs on every call, not just the first: after the session id or token is cleared, the
		// next getInstance fetches a new one.
		instance.checkSession();
		return instance;
	}

	private void checkSession() throws SNGConnectException {
		// Both id and token must be non-empty; either one alone counts as no session.
		if (hasSession()) {
			return;
		}
		Logging.d(TAG, "no gateway session held, running the session token initializer");
		// 0 : session_token, 1 : session_id; null when the initializer did not ask the server
		String[] sessionInfo = sessonTokenInitializer.getSessionInfo(ctx);
		// With a null result, the check below passes only if the session was stored by other
		// means, such as through ctx or setProperty.
		if (sessionInfo != null) {
			// The array needs at least two entries; a null entry removes that key through put.
			ctx.setSessionToken(sessionInfo[0]);
			ctx.setSessionId(sessionInfo[1]);
		}
		if (!hasSession()) {
			// The next getInstance tries the initializer again.
			throw new SNGConnectException("no gateway session");
		}
	}

	private boolean hasSession() {
		return !Util.isEmpty(ctx.getSessionId()) && !Util.isEmpty(ctx.getSessionToken());
	}

	/**
	 * Keys: uid, msisdn, imei, operator, mcc, mnc, sessionToken, sessionId (and the
	 * good.properties keys). A null value removes the key.
	 */
	public static void setProperty(String key, String value) {
		// Writes straight into the props the context reads. Setting sessionId to null, for
		// example, makes the next getInstance fetch a new session.
		GoodContext.put(props, key, value);
	}

	public static void setSessonTokenInitializer(ISessonTokenInitializer initializer) {
		// Takes effect at the next session check; a session already held is kept.
		sessonTokenInitializer = initializer;
	}

	public static ISessonTokenInitializer getSessonTokenInitializer() {
		return sessonTokenInitializer;
	}

	public GoodContext getGoodContext() {
		return ctx;
	}

	public String getSessionKey(String key) {
		return ctx.getSessionKey(key);
	}

	public void setSessionKey(String key, String sessionKey) {
		ctx.setSessionKey(key, sessionKey);
	}

	public void removeSessionKey(String key) {
		ctx.removeSessionKey(key);
	}

	public GoodCommunityHandler getCommunity() {
		// Each getter builds a new handler around the shared context, so two calls give two
		// objects that see the same session state.
		return new GoodCommunityHandler(ctx);
	}

	public GoodFacebookFeedHandler getFeedFB() {
		return new GoodFacebookFeedHandler(ctx);
	}

	public GoodMyspaceFeedHandler getFeedMS() {
		return new GoodMyspaceFeedHandler(ctx);
	}

	public GoodOrkutFeedHandler getFeedOK() {
		return new GoodOrkutFeedHandler(ctx);
	}

	public GoodTwitterFeedHandler getFeedTW() {
		return new GoodTwitterFeedHandler(ctx);
	}

	public GoodFacebookFriendHandler getFriendFB() {
		return new GoodFacebookFriendHandler(ctx);
	}

	public GoodMyspaceFriendHandler getFriendMS() {
		return new GoodMyspaceFriendHandler(ctx);
	}

	public GoodOrkutFriendHandler getFriendOK() {
		return new GoodOrkutFriendHandler(ctx);
	}

	public GoodTwitterFriendHandler getFriendTW() {
		return new GoodTwitterFriendHandler(ctx);
	}

	public GoodFacebookMediaHandler getMediaFB() {
		return new GoodFacebookMediaHandler(ctx);
	}

	public GoodMyspaceMediaHandler getMediaMS() {
		return new GoodMyspaceMediaHandler(ctx);
	}

	public GoodOrkutMediaHandler getMediaOK() {
		return new GoodOrkutMediaHandler(ctx);
	}

	public GoodTwitterMediaHandler getMediaTW() {
		return new GoodTwitterMediaHandler(ctx);
	}

	public GoodFacebookMessageHandler getMessageFB() {
		return new GoodFacebookMessageHandler(ctx);
	}

	public GoodMyspaceMessageHandler getMessageMS() {
		return new GoodMyspaceMessageHandler(ctx);
	}

	public GoodTwitterMessageHandler getMessageTW() {
		return new GoodTwitterMessageHandler(ctx);
	}

	public GoodFacebookProfileHandler getProfileFB() {
		return new GoodFacebookProfileHandler(ctx);
	}

	public GoodMyspaceProfileHandler getProfileMS() {
		return new GoodMyspaceProfileHandler(ctx);
	}

	public GoodOrkutProfileHandler getProfileOK() {
		return new GoodOrkutProfileHandler(ctx);
	}

	public GoodTwitterProfileHandler getProfileTW() {
		return new GoodTwitterProfileHandler(ctx);
	}

	public GoodFacebookSearchHandler getSearchFB() {
		return new GoodFacebookSearchHandler(ctx);
	}

	public GoodMyspaceSearchHandler getSearchMS() {
		return new GoodMyspaceSearchHandler(ctx);
	}

	public GoodTwitterSearchHandler getSearchTW() {
		return new GoodTwitterSearchHandler(ctx);
	}
}
