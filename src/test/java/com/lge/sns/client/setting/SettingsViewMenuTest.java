/*
 * Checks the per-network settings screen, whose list dialogs write SharedPreferences named after
 * the network id. The open helper launches the screen for one network. The choose helper finds a
 * preference's row, taps it, picks an item in the dialog it opens and confirms where needed. Tests
 * then read the preference file, the scheduled alarms and the preference summaries.
 */
package com.lge.sns.client.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.lge.sns.SnsTestCase;

public class SettingsViewMenuTest extends SnsTestCase {

	@Test
	public void autoRefreshSchedulesAndCancelsTheUpdateAlarm() throws Exception {
		SettingsViewMenu menu = open("fb");
		// Item 3 of the auto-refresh list turns updating on with a 60-minute interval.
		choose(menu, "auto_refresh", 3);
		SharedPreferences pref = app.getSharedPreferences("fb", 0);
		assertTrue(pref.getBoolean("update", false));
		assertEquals(60, pref.getInt("interval", 0));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		// The alarm's PendingIntent carries an action specific to this network, so each network is
		// refreshed on its own.
		assertEquals("com.lge.sns.intent.action.AUTO_UPDATE_FB", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());
		// The summary shows the chosen interval as text, "1 hour" for 60.
		assertEquals("1 hour", menu.findPreference("auto_refresh").getSummary());

		// Item 0 turns auto refresh off, which must clear the update flag and cancel the alarm
		// that was scheduled.
		choose(menu, "auto_refresh", 0);
		assertFalse(pref.getBoolean("update", true));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void notificationItemsAreCheckedOnAndSaved() throws Exception {
		SettingsViewMenu menu = open("tw");
		// Item 1 of the notification list sets at_me on and leaves messages off.
		choose(menu, "notification", 1);
		SharedPreferences pref = app.getSharedPreferences("tw", 0);
		assertTrue(pref.getBoolean("at_me", false));
		assertFalse(pref.getBoolean("messages", true));
		// The summary is the dialog's item text at the chosen index, read from the same resource
		// array.
		assertEquals(menu.getResources().getTextArray(com.lge.sns.R.array.twitter_settings_notification_popup_items)[1], menu.findPreference("notification").getSummary());
	}

	private SettingsViewMenu open(String sns) {
		Intent intent = new Intent("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
		intent.putExtra("sns_id", sns);
		return Robolectric.buildActivity(SettingsViewMenu.class, intent).setup().get();
	}

	/** Taps the preference, then the item in its dialog, and OK where the dialog has one. */
	private void choose(SettingsViewMenu menu, String key, int item) {
		// The row is found by comparing identity with the preference object, because the
		// ListView's items are the Preference instances themselves.
		Preference pref = menu.findPreference(key);
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			if (menu.getListView().getItemAtPosition(i) == pref) {
				shadowOf(menu.getListView()).performItemClick(i);
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		// Dialogs that close on an item click, or that have no positive button, skip the OK step.
		if (dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Idling runs work posted to the main looper, so that preferences and alarms are settled
		// before the test asserts.
		ShadowLooper.idleMainLooper();
	}
}
