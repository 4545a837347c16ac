/*
 * Shows and saves the auto-refresh interval and the notification choices for one social network
 * account, named by the "sns_id" intent extra. onCreate loads the account_settings screen, reads
 * both stored configurations through the setting facade, and writes them into the two list
 * preferences' summaries. It then listens for shared-preference changes until onDestroy. A change
 * to "auto_refresh" is parsed as minutes, normalized through the index tables and saved back.
 * Interval minutes map to list positions 0 to 7, where 0 means off, and both configuration objects
 * are fetched once and then reused.
 */
package com.lge.sns.client.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.lge.sns.R;
import com.lge.sns.agent.setting.AutoRefresh;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.agent.setting.NotificationConf;
import com.lge.sns.agent.setting.impl.SettingFacade;
import com.lge.sns.util.Logging;

public class SettingsViewMenu extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/* UI variable */
	private ListPreference listPreference;
	private ListPreference notification;

	/* Popup Menu item string array */
	protected CharSequence[] mAutoRefreshStringArray = null;
	protected CharSequence[] mNotificationStringArray = null;

	/* Auto-refresh interval value (min) of SNS & Booleans for notification */
	protected AutoRefresh mAutoRefreshConf = null;
	protected NotificationConf mNotificationConf = null;
	/**
	 * One flag per notification label, at the same position in mNotificationStringArray.
	 */
	protected boolean[] mNotificationItems = null;

	protected ISettingFacade mSettingFacadeAgent = null;	
	SharedPreferences.Editor editor = null;

	/**
	 * Keys every facade call and picks the notification label array; must be set before
	 * getSnsNotiticationArrayResId runs.
	 */
	private String mSnsId;

	final static private String TAG = "SettingsViewMenu";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logging.d(TAG, "onCreate");		
		
		Intent intent = getIntent();
		// Read before the label lookup below, because getSnsNotiticationArrayResId depends on
		// mSnsId and throws when it is null.
		mSnsId = intent.getStringExtra("sns_id");
		mSettingFacadeAgent = new SettingFacade(this);
	
		addPreferencesFromResource(R.xml.account_settings);
		
		listPreference = (ListPreference) getPreferenceScreen().findPreference("auto_refresh");
		mAutoRefreshStringArray = getResources().getTextArray(R.array.settings_auto_refresh_popup_items);
		mNotificationStringArray = getResources().getTextArray(getSnsNotiticationArrayResId());
		notification = (ListPreference)getPreferenceScreen().findPreference("notification");
		
		
		
		// Loading the configuration here means restoreAutoRefreshConfiguration on the next line
		// reuses it instead of fetching again.
		mAutoRefreshConf = mSettingFacadeAgent.getAutoRefresh(mSnsId);
		// An interval missing from the table maps to index 0, so the summary shows the first
		// label.
		String summary = (String) mAutoRefreshStringArray[restoreAutoRefreshConfiguration(mSnsId)];
		listPreference.setSummary(summary);
		// Selects the list entry at the same position that the summary was taken from.
		listPreference.setValueIndex(convertSnsAutoRefreshTimeToItemIndex(mAutoRefreshConf.getIntervalValue()));
		
		mNotificationItems = restoreNotificationConfigruation(mSnsId);
		summary = composeNotificationDescription(mNotificationStringArray, mNotificationItems);
		notification.setSummary(summary);
		
		// Registered only after the setup above, so the value written by setValueIndex is not
		// delivered to onSharedPreferenceChanged; onDestroy unregisters it.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logging.d(TAG, "OnResume");
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    Logging.d(TAG, "onDestroy");
	    // Pairs with the registration in onCreate so this activity stops receiving changes once it
	    // is gone.
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Logging.d(TAG, "onPause");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Logging.d(TAG, "onSharedPreferenceChanged : Key = " + key);
		// Only the auto-refresh key is handled; notification choices are saved through
		// setNotificationItems instead.
		if (key.equals("auto_refresh")) {
			// The returned index is discarded; the call only ensures mAutoRefreshConf is loaded.
			restoreAutoRefreshConfiguration(mSnsId);
			// Example: value "60" gives index 3, which maps back to 60 minutes with auto update
			// on; "0" or an unlisted value such as "45" gives index 0, so 0 minutes with auto
			// update off. A non-numeric value throws NumberFormatException.
			int which = convertSnsAutoRefreshTimeToItemIndex(Integer.parseInt(listPreference.getValue()));
			Logging.d(TAG, "onSharedPreferenceChanged - listPreference.getValue() : " + listPreference.getValue());
			Logging.d(TAG, "onSharedPreferenceChanged - which : " + which);
			mAutoRefreshConf.setIntervalValue(convertSnsAutoRefreshIndexToTime(which));
			mAutoRefreshConf.setAutoUpdate(which == 0 ? false : true);
			mSettingFacadeAgent.setAutoRefresh(mSnsId, mAutoRefreshConf);
			listPreference.setSummary(convertSnsAutoRefreshTimeToEntry(Integer.parseInt(listPreference.getValue())));
		}

	}

	/**
	 * Fetches the configuration only when none is cached, then converts its minutes to a list
	 * position.
	 */
	protected int restoreAutoRefreshConfiguration(String snsId) {
		if (mAutoRefreshConf == null)
			mAutoRefreshConf = mSettingFacadeAgent.getAutoRefresh(snsId);

		return convertSnsAutoRefreshTimeToItemIndex(mAutoRefreshConf.getIntervalValue());
	}

	public boolean[] getNotificationItems() {
		return mNotificationItems;
	}

	/**
	 * Replaces the flags, refreshes the summary and saves them; relies on onCreate having set
	 * notification and mNotificationConf.
	 */
	public void setNotificationItems(boolean[] notificationItem) {
		mNotificationItems = notificationItem;
		
		notification.setSummary(composeNotificationDescription(mNotificationStringArray, mNotificationItems));
		
		mSettingFacadeAgent.saveNotificationConf(mSnsId, mNotificationConf.setItemsValues(mSnsId, mNotificationItems));
	}

	/*
	 * Builds a comma-separated summary of the enabled notification items
	 */
	private String composeNotificationDescription(CharSequence[] notificationStringArray, boolean[] notificationItems) {
		// Example: flags {true, false, true} with labels {A, B, C} give "A, C"; no true flag gives
		// an empty string. The loop runs over the flags, so the label array must be at least as
		// long.
		int len = notificationItems.length;
		StringBuffer descStrBuf = new StringBuffer();
		boolean isSecondAndOn = false;
		for (int i = 0; i < len; i++) {
			if (notificationItems[i]) {
				// Adds the separator only before the second and later enabled labels, so the text
				// never starts with a comma.
				if (isSecondAndOn) {
					descStrBuf.append(", ");
				}
				descStrBuf.append(notificationStringArray[i]);
				isSecondAndOn = true;
			}
		}
		
		return descStrBuf.toString();
	}

	/**
	 * Once cached, the configuration is reused even if a different snsId is passed later.
	 */
	protected boolean[] restoreNotificationConfigruation(String snsId) {
		if (mNotificationConf == null) {
			mNotificationConf = mSettingFacadeAgent.restoreNotificationConf(snsId);
		}

		return mNotificationConf.getItemsValues(snsId);
	}

	
	/**
	 * 
	 * @param autoRefreshArrayIndex
	 * @return Auto-Refresh interval time
	 */
	protected int convertSnsAutoRefreshIndexToTime(int autoRefreshArrayIndex) {
		// Index 0 and any index outside 1 to 7 yield 0 minutes.
		int refreshTime = 0;

		switch (autoRefreshArrayIndex) {
		case 1:
			refreshTime = 15;
			break;
		case 2:
			refreshTime = 30;
			break;
		case 3:
			refreshTime = 60;
			break;
		case 4:
			refreshTime = 120;
			break;
		case 5:
			refreshTime = 240;
			break;
		case 6:
			refreshTime = 480;
			break;
		case 7:
			refreshTime = 1440;
			break;
		}

		return refreshTime;
	}
	
	/**
	 * 
	 * @param autoRefreshIntervalTime
	 * @return Auto-Refresh interval index corresponding to time
	 */
	protected int convertSnsAutoRefreshTimeToItemIndex(int autoRefreshIntervalTime) {
		// Inverse of convertSnsAutoRefreshIndexToTime; any minutes value not listed, including 0,
		// yields index 0.
		int refreshItemIndex = 0;

		switch (autoRefreshIntervalTime) {
		case 15:
			refreshItemIndex = 1;
			break;
		case 30:
			refreshItemIndex = 2;
			break;
		case 60:
			refreshItemIndex = 3;
			break;
		case 120:
			refreshItemIndex = 4;
			break;
		case 240:
			refreshItemIndex = 5;
			break;
		case 480:
			refreshItemIndex = 6;
			break;
		case 1440:
			refreshItemIndex = 7;
			break;
		}
		
		return refreshItemIndex;
	}
	
	protected String convertSnsAutoRefreshTimeToEntry(int autoRefreshIntervalTime) {
		// Unlisted minute values return this literal rather than a string resource.
		String refreshString = "off";
		switch (autoRefreshIntervalTime) {
		case 0:
			refreshString = getString(R.string.Off);
			break;
		case 15:
			refreshString = getString(R.string.fifteen_minutes);
			break;
		case 30:
			refreshString = getString(R.string.thirteen_minutes);
			break;
		case 60:
			refreshString = getString(R.string.one_hour);
			break;
		case 120:
			refreshString = getString(R.string.two_hours);
			break;
		case 240:
			refreshString = getString(R.string.four_hours);
			break;
		case 480:
			refreshString = getString(R.string.eight_hours);
			break;
		case 1440:
			refreshString = getString(R.string.one_day);
			break;
		}
		
		return refreshString;
	}
	

	/**
	 * Maps the ids "fb", "tw", "ms" and "ok" to their label arrays; a null or other id throws,
	 * which in onCreate ends activity creation.
	 */
	public int getSnsNotiticationArrayResId() {
		String snsId = mSnsId;
		if (snsId == null) {
			throw new RuntimeException(new Throwable("No array resource id for SNS ID"));
		}

		int arrayResId;

		if (snsId.equals("fb")) {
			arrayResId = R.array.facebook_settings_notification_popup_items;
		} else if (snsId.equals("tw")) {
			arrayResId = R.array.twitter_settings_notification_popup_items;
		} else if (snsId.equals("ms")) {
			arrayResId = R.array.myspace_settings_notification_popup_items;
		} else if (snsId.equals("ok")) {
			arrayResId = R.array.orkut_settings_notification_popup_items;
		} else {
			throw new RuntimeException(new Throwable("No array resource id for SNS ID"));
		}

		return arrayResId;
	}
}
