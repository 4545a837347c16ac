/*
 * Stores the app's settings for each social network in private SharedPreferences files named after
 * the SNS id: login names, the auto-refresh window and interval, notification toggles and the
 * manual-login flag. A separate "SNS" file, held in a field, only answers whether a session token
 * exists. When auto-refresh is saved, the settings are committed first and then an AlarmManager
 * alarm is set or cancelled. The alarm's time comes from getNextSchedule, which moves the next
 * update into the daily from/to window. Each network's alarm uses one PendingIntent, built once
 * and cached in a static map, so that a later cancel or reschedule targets the same alarm.
 */
package com.lge.sns.agent.setting.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lge.sns.agent.BaseFacade;
import com.lge.sns.agent.setting.AutoRefresh;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.agent.setting.NotificationConf;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * Per-network preferences are fetched from the Context on every call rather than kept in fields,
 * so each method reads or writes the file named by its snsId argument.
 */
public class SettingFacade extends BaseFacade implements ISettingFacade {

    private static Properties prop = new Properties();
    private final SharedPreferences mSharedPreferences;
    private final Context           mContext;
    /**
     * Shared by all instances and created lazily, so a PendingIntent built through one facade is
     * reused by every other facade for the same SNS id.
     */
    static HashMap<String, PendingIntent> feedUpdateIntentmap = null;

    public SettingFacade(Context context) {
        super(context);
        mContext = context;
        // Only isInitialized reads this file; every per-network setting goes to the file named by
        // the SNS id instead.
        mSharedPreferences = context.getSharedPreferences("SNS", Context.MODE_PRIVATE);
        Util.loadProperties(prop, "/good.properties");
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    @Override
    public String getLastUserName(String snsId) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);
        // Returns "" rather than null when no name was ever stored.
        return pref.getString("last_user_name", "");
    }

    @Override
    public boolean setLastUserName(String snsId, String userName) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);

        Editor editor = pref.edit();
        editor.putString("last_user_name", userName);
        // commit writes synchronously and returns false if the write failed, which is what the
        // boolean result reports.
        return editor.commit();
    }

    @Override
    public void initAllReusePreferences(String snsId) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);

        Editor editor = pref.edit();
        // Resets the account to defaults: no login names, auto-update on, a window from minute 0
        // (00:00) to minute 1439 (23:59) of the day, and a 15-minute interval.
        editor.putString("login_main_user_name", "");
        editor.putString("login_temp_user_name", "");
        editor.putBoolean("update", true);
        editor.putInt("fromTime", 0);
        editor.putInt("toTime", 1439);
        editor.putInt("interval", 15);

        // Only the notification keys that the network supports are cleared, matching the keys that
        // saveNotificationConf and restoreNotificationConf use for the same id.
        if (snsId != null) {
            if (snsId.equals("fb")) {
                editor.putBoolean("messages", false);
                editor.putBoolean("friends_request", false);
                editor.putBoolean("events_invitations", false);
            } else if (snsId.equals("tw")) {
                editor.putBoolean("messages", false);
                editor.putBoolean("at_me", false);
            } else if (snsId.equals("ms")) {
                editor.putBoolean("messages", false);
                editor.putBoolean("friends_request", false);
            } else if (snsId.equals("ok")) {
                editor.putBoolean("scrap", false);
                editor.putBoolean("messages", false);
            }
        }

        Logging.d("SettingFacade", "@@@ init all reuse preferences clear");

        editor.commit();
    }

    @Override
    public void initPreferencesForLogout(String snsId) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);

        Editor editor = pref.edit();
        // The temporary user name and the refresh window are left as they are; only the main name,
        // auto-update and the logout flag change.
        editor.putString("login_main_user_name", "");
        editor.putBoolean("update", false);
        editor.putBoolean("user_Logout", true);

        Logging.d("SettingFacade", "@@@ init preferences for logout");

        editor.commit();
    }

    @Override
    public String getLoginMainUserName(String snsId) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);
        // The log uses a null default so that an unset name shows as null, while callers still get
        // "".
        Logging.d("SettingFacade", "@@@ get main user " + pref.getString("login_main_user_name", null));
        return pref.getString("login_main_user_name", "");
    }

    @Override
    public boolean isInitialized() {
        // A stored token of any value, even empty, counts as initialized; only an absent key does
        // not.
        return mSharedPreferences.getString("SessionToken", null) != null;
    }

    @Override
    public AutoRefresh getAutoRefresh(String snsId) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);

        AutoRefresh setting = new AutoRefresh();
        // The defaults here are the values initAllReusePreferences writes, so an account that was
        // never set up reads as auto-update off over a full-day window.
        setting.setAutoUpdate(pref.getBoolean("update", false));
        setting.setFromTime(pref.getInt("fromTime", 0));
        setting.setToTime(pref.getInt("toTime", 1439));
        setting.setIntervalValue(pref.getInt("interval", 15));

        return setting;
    }

    @Override
    public void setAutoRefresh(String snsId, AutoRefresh time) {

        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);

        Editor editor = pref.edit();
        editor.putBoolean("update", time.isAutoUpdate());
        editor.putInt("fromTime", time.getFromTime());
        editor.putInt("toTime", time.getToTime());
        editor.putInt("interval", time.getIntervalValue());
        // The commit has to finish before scheduling, because the scheduleNextAlarm overload reads
        // the settings back from this same file.
        editor.commit();

        if (time.isAutoUpdate()) {
            // With auto-update on and an interval of 0, nothing is scheduled and nothing is
            // cancelled, so any alarm already set stays in place.
            if (time.getIntervalValue() != 0)
                this.scheduleNextAlarm(snsId, System.currentTimeMillis(), time.getIntervalValue());
        } else {
            this.cancelAlarm(snsId);
        }
    }

    @Override
    public boolean saveNotificationConf(String snsId, NotificationConf notificationConf) {
        boolean retVal = false;

        if (snsId == null) {
            // Each flag is written with its own commit, and the chain stops at the first failed
            // commit, so earlier flags can stay saved even when the result is false.
            throw new RuntimeException(new Throwable("No notification for SNS ID"));
        } else if (snsId.equals("fb")) {
            retVal = setNotificationMessages(snsId, notificationConf.isCheckedMessages());
            if (retVal) {
                retVal = setNotificationFriendsRequest(snsId, notificationConf.isCheckedFriendsRequest());
                if (retVal)
                    retVal = setNotificationEventsInvitations(snsId, notificationConf.isCheckedEventsInvitations());
            }
        } else if (snsId.equals("tw")) {
            retVal = setNotificationMessages(snsId, notificationConf.isCheckedMessages());
            if (retVal)
                retVal = setNotificationAtMe(snsId, notificationConf.isCheckedAtMe());
        } else if (snsId.equals("ms")) {
            retVal = setNotificationMessages(snsId, notificationConf.isCheckedMessages());
            if (retVal)
                retVal = setNotificationFriendsRequest(snsId, notificationConf.isCheckedFriendsRequest());
        } else if (snsId.equals("ok")) {
            retVal = setNotificationScrap(snsId, notificationConf.isCheckedScrap());
            if (retVal)
                retVal = setNotificationMessages(snsId, notificationConf.isCheckedMessages());
        }

        return retVal;
    }

    @Override
    public NotificationConf restoreNotificationConf(String snsId) {
        NotificationConf notificationConf = new NotificationConf();

        // Unlike saving, an unknown id here throws, and only the flags the network supports are
        // filled in; the rest keep NotificationConf's own defaults.
        if (snsId.equals("fb")) {
            notificationConf.setMessages(isCheckedNotificationMessages(snsId));
            notificationConf.setFriendsRequest(isCheckedNotificationFriendsRequest(snsId));
            notificationConf.setEventsInvitations(isCheckedNotificationEventsInvitations(snsId));
        } else if (snsId.equals("tw")) {
            notificationConf.setMessages(isCheckedNotificationMessages(snsId));
            notificationConf.setAtMe(isCheckedNotificationAtMe(snsId));
        } else if (snsId.equals("ms")) {
            notificationConf.setMessages(isCheckedNotificationMessages(snsId));
            notificationConf.setFriendsRequest(isCheckedNotificationFriendsRequest(snsId));
        } else if (snsId.equals("ok")) {
            notificationConf.setScrap(isCheckedNotificationScrap(snsId));
            notificationConf.setMessages(isCheckedNotificationMessages(snsId));
        } else {
            throw new RuntimeException(new Throwable("Not proper SNS ID ( " + snsId + " ) for notification"));
        }

        return notificationConf;
    }

    public boolean isCheckedNotificationMessages(String snsId) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);
        return pref.getBoolean("messages", false);
    }

    public boolean setNotificationMessages(String snsId, boolean isChecked) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);

        Editor editor = pref.edit();
        editor.putBoolean("messages", isChecked);
        return editor.commit();
    }

    public boolean isCheckedNotificationFriendsRequest(String snsId) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);
        return pref.getBoolean("friends_request", false);
    }

    public boolean setNotificationFriendsRequest(String snsId, boolean isChecked) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);

        Editor editor = pref.edit();
        editor.putBoolean("friends_request", isChecked);
        return editor.commit();
    }

    public boolean isCheckedNotificationEventsInvitations(String snsId) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);
        return pref.getBoolean("events_invitations", false);
    }

    public boolean setNotificationEventsInvitations(String snsId, boolean isChecked) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);

        Editor editor = pref.edit();
        editor.putBoolean("events_invitations", isChecked);
        return editor.commit();
    }

    public boolean isCheckedNotificationScrap(String snsId) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);
        return pref.getBoolean("scrap", false);
    }

    public boolean setNotificationScrap(String snsId, boolean isChecked) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);

        Editor editor = pref.edit();
        editor.putBoolean("scrap", isChecked);
        return editor.commit();
    }

    public boolean isCheckedNotificationAtMe(String snsId) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);
        return pref.getBoolean("at_me", false);
    }

    public boolean setNotificationAtMe(String snsId, boolean isChecked) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);

        Editor editor = pref.edit();
        editor.putBoolean("at_me", isChecked);
        return editor.commit();
    }

    @Override
    public boolean setManualLoginRequire(String snsId, boolean isRequire) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);

        Editor editor = pref.edit();
        editor.putBoolean("login_require", isRequire);
        return editor.commit();
    }

    @Override
    public boolean isManualLoginRequire(String snsId) {
        SharedPreferences pref = mContext.getSharedPreferences(snsId, Context.MODE_PRIVATE);
        return pref.getBoolean("login_require", false);
    }

    @Override
    public void cancelAlarm(String snsId) {
        Logging.d("SettingFacade", "The alarm is canceled");
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getFeedUpdatePendingIntent(snsId);
        // The PendingIntent comes from the same cache as in scheduling, so cancel matches the
        // alarm that was set earlier for this id.
        alarmManager.cancel(pi);
    }

    @Override
    public void scheduleNextAlarm(String snsId, long current) {
        AutoRefresh autoRefresh = getAutoRefresh(snsId);
        // The first update is one full interval from now; an interval of 0 means no alarm is set.
        if (autoRefresh != null && autoRefresh.getIntervalValue() != 0)
            scheduleNextAlarm(snsId, autoRefresh, current, autoRefresh.getIntervalValue());
    }

    @Override
    public void scheduleNextAlarm(String snsId, long current, int startAfter) {
        AutoRefresh autoRefresh = getAutoRefresh(snsId);
        // The caller picks the delay before the first update, but the stored interval must still
        // be non-zero.
        if (autoRefresh != null && autoRefresh.getIntervalValue() != 0)
            scheduleNextAlarm(snsId, autoRefresh, current, startAfter);
    }

    private void scheduleNextAlarm(String snsId, AutoRefresh autoRefresh, long current, int startAfter) {
        Logging.d("SettingFacade", "Schedule Sns id = " + snsId);
        Logging.d("SettingFacade", "Schedule Next Alarm. startAfter = " + startAfter);
        Logging.d("SettingFacade", "AutoRefresh.from=" + autoRefresh.getFromTime());
        Logging.d("SettingFacade", "AutoRefresh.to=" + autoRefresh.getToTime());
        Logging.d("SettingFacade", "AutoRefresh.interval=" + autoRefresh.getIntervalValue());

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getFeedUpdatePendingIntent(snsId);
        // getNextSchedule returns a delay, so it is added to current to give an absolute
        // wall-clock time.
        long triggerAtTime = current + getNextSchedule(autoRefresh.getFromTime(), autoRefresh.getToTime(),
                autoRefresh.getIntervalValue(), current, startAfter);
        Logging.d("SettingFacade", "triggerAtTime = " + triggerAtTime);
        Logging.d("SettingFacade", "schedule trigger at = " + new Date(triggerAtTime));

        // RTC uses wall-clock time and does not wake the device, and setting again with the same
        // PendingIntent replaces that network's earlier alarm.
        alarmManager.set(AlarmManager.RTC, triggerAtTime, pi);
    }

    /* Returns the delay until the next update, rounded up into the from/to time window. */
    private static long getNextSchedule(int from, int to, int interval, long current, int startAfter) {
        // The window length in minutes, with wrap past midnight: from=1320 (22:00) and to=360
        // (06:00) gives 360+1440-1320 = 480 minutes.
        long delta = (to < from ? to + 1440 : to) - from;
        delta *= 60000;

        // toLong is the window's end on current's calendar day, and fromLong is its start, delta
        // earlier.
        long toLong = getBaseDate(current, to);
        long fromLong = toLong - delta;
        long intervalLong = interval * 60000L;
        // timeNext is the first moment an update is wanted; the window is then moved by whole days
        // to the occurrence around it.
        long timeNext = current + startAfter * 60000L;

        // Moves the window forward until its end is not before timeNext; for example, current
        // 23:00 with a 08:00–22:00 window pushes it to tomorrow's 08:00–22:00.
        while (toLong < timeNext) {
            toLong = toLong + 86400000;
            fromLong = fromLong + 86400000;
        }

        // Moves the window back while the previous day's end is still later than timeNext, so
        // toLong ends up as the first window end at or after timeNext.
        while (toLong - 86400000 > timeNext) {
            toLong = toLong - 86400000;
            fromLong = fromLong - 86400000;
        }

        // If timeNext falls before the window opens, it moves forward by whole intervals until it
        // reaches the opening. For example, at 23:10 with interval 15 and an 08:00 opening, the
        // gap is 530 minutes, which rounds up to 540, so the update comes at 08:10.
        if (timeNext < fromLong) {
            long fromLong1 = fromLong - timeNext;

            // Adding intervalLong - 1 before the integer division rounds up; callers only get here
            // with a non-zero interval.
            timeNext = timeNext + (fromLong1 + intervalLong - 1) / intervalLong * intervalLong;
        }

        // A timeNext already inside the window is returned unchanged, so the delay is just
        // startAfter minutes.
        return timeNext - current;
    }

    private static long getBaseDate(long current, int timeMinute) {
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(current);

        // timeMinute is minutes since midnight, so 1320 sets 22:00 on current's date in the
        // default time zone.
        cal.set(Calendar.HOUR_OF_DAY, timeMinute / 60);
        cal.set(Calendar.MINUTE, timeMinute % 60);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    private PendingIntent getFeedUpdatePendingIntent(String snsId) {
        if (feedUpdateIntentmap == null) {
            feedUpdateIntentmap = new HashMap<String, PendingIntent>();
        }
        PendingIntent feedUpdateIntent = feedUpdateIntentmap.get(snsId);

        if (feedUpdateIntent == null) {
            // The action includes the uppercased SNS id, so each network gets its own
            // PendingIntent even though all of them use request code 0.
            Intent intent = new Intent("com.lge.sns.intent.action.AUTO_UPDATE_" + snsId.toUpperCase());
            intent.putExtra("sns_id", snsId);
            intent.addCategory("com.lge.intent.category.SERVICE");
            // FLAG_UPDATE_CURRENT keeps any matching PendingIntent that already exists and updates
            // its extras.
            feedUpdateIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            feedUpdateIntentmap.put(snsId, feedUpdateIntent);
        }

        return feedUpdateIntent;
    }
}
