package com.lge.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import android.content.SharedPreferences;

import com.lge.sns.agent.SnsManager;

public class SnsStartAppTest extends SnsTestCase {

	@Test
	public void startSetsUpGatewaySessionThroughActivateAndAuthenticate() throws Exception {
		String user = signIn("fb", "alice");
		assertNotNull(user);
		assertEquals(1, gateway.calls("activate").size());
		assertEquals(1, gateway.calls("authenticate").size());
		assertFalse(gateway.calls("AuthLogin").isEmpty());
		SharedPreferences pref = SnsManager.getInstance().getSetting(app).getSharedPreferences();
		assertNotNull(pref.getString("SessionToken", null));
		assertNotNull(pref.getString("SessionId", null));
	}
}
