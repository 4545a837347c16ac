/*
 * Verifies the gateway session life cycle. The first sign-in must activate, authenticate and log
 * in exactly once each and store the session in preferences. A restart must then restore that
 * stored session instead of activating again.
 */
package com.lge.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import android.content.SharedPreferences;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.network.good.GoodFactory;

public class SnsStartAppTest extends SnsTestCase {

	@Test
	public void startSetsUpGatewaySessionThroughActivateAndAuthenticateAndStoresIt() throws Exception {
		String user = signIn("fb", "alice");
		assertNotNull(user);
		assertEquals(1, gateway.calls("activate").size());
		assertEquals(1, gateway.calls("authenticate").size());
		assertEquals(1, gateway.calls("AuthLogin").size());
		SharedPreferences pref = SnsManager.getInstance().getSetting(app).getSharedPreferences();
		assertNotNull(pref.getString("SessionToken", null));
		String sessionId = pref.getString("SessionId", null);
		assertEquals(sessionId, GoodFactory.getInstance().getGoodContext().getSessionId());

		// the next start of the app takes the stored session and asks the gateway for no new one
		GoodFactory.setProperty("sessionId", null);
		GoodFactory.setProperty("sessionToken", null);
		app.onCreate();
		SnsManager.getInstance().getProfile(app).refreshProfile("fb", user, user);
		assertEquals(1, gateway.calls("activate").size());
		// The first profile request must carry the stored session id as its sid.
		assertEquals(sessionId, gateway.calls("GetProfile").get(0).params.get("sid"));
	}
}
