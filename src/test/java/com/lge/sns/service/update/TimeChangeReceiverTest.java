package com.lge.sns.service.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.lge.sns.SnsTestCase;

public class TimeChangeReceiverTest extends SnsTestCase {

	@Test
	public void clockChangeStoresNewClientTimeAndAddsTheAdjustment() throws Exception {
		SharedPreferences sns = app.getSharedPreferences("SNS", 0);
		long lap = SystemClock.elapsedRealtime() / 1000;
		sns.edit().putLong("boot_date_timestamp", 1000).putLong("client_timestamp", 1000)
				.putLong("previous_lap_timestamp", lap).putLong("summed_adjusted_time", 5).commit();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));

		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// the clock that was set 60 s ago has moved on by 60 s: that is added to the sum
		assertEquals(65, sns.getLong("summed_adjusted_time", 0));
		assertEquals(lap + 60, sns.getLong("previous_lap_timestamp", 0));
		assertTrue(Math.abs(sns.getLong("client_timestamp", 0) - System.currentTimeMillis() / 1000) < 5);
		assertEquals(sns.getLong("client_timestamp", 0), sns.getLong("boot_date_timestamp", 0));
	}
}
