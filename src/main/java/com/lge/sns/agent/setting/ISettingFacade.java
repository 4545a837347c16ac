package com.lge.sns.agent.setting;

import android.content.SharedPreferences;

public interface ISettingFacade {

	boolean saveNotificationConf(String snsId, NotificationConf notiConf);
	NotificationConf restoreNotificationConf(String snsId);
	void cancelAlarm(String snsId);
	void scheduleNextAlarm(String snsId, long triggerTime) ;
	/**
	 * This overload takes an extra forceExact flag, which the two-argument form omits.
	 */
	void scheduleNextAlarm(String snsId, long triggerTime, int forceExact);

	boolean setLastUserName(String snsId, String userName);
	String getLastUserName(String snsId);

	boolean setManualLoginRequire(String snsId, boolean isManual);
	boolean isManualLoginRequire(String snsId);
	SharedPreferences getSharedPreferences();

	/**
	 * Profile의 Logout 시에 관련 정보를 초기화 한다.<br>
	 */
	void initPreferencesForLogout(String snsId);

	/**
	 * launch된 이래로 PreferenceAgent가 초기화 되지 않았으면
	 * 이를 초기화 한다.<br> 코드에서 반복 사용시에는 이 함수로 초기화 되었는
	 * 확인 후 진행 가능하다.<br>
	 */
	void initAllReusePreferences(String snsId);

	AutoRefresh getAutoRefresh(String snsId);
	void setAutoRefresh(String snsId, AutoRefresh autoRefresh);

	/**
	 * Tells whether initAllReusePreferences has already run since launch, so repeated callers can
	 * skip it.
	 */
	boolean isInitialized();

	String getLoginMainUserName(String snsId);
}
