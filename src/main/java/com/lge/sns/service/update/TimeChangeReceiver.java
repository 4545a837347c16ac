package com.lge.sns.service.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.lge.sns.util.Logging;

import java.util.Calendar;
import java.util.Date;

/**
 * Stores the newly set client timestamp and accumulates the total adjustment made to the client clock.
 */

public class TimeChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "TimeChangeReceiver";
	/**
	 * All values are whole seconds. Example: boot_date 1000, previous_lap 100, elapsed now 160, so
	 * previousAdjusted = 1000 + 60 = 1060. With client_timestamp 1000, the sum grows by 60.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		Logging.d(TAG, "TimeChangeReceiver was initialzed.");
	
		//calculate the time (in seconds) that passed after boot.
        long elapsedSinceBootTimestamp = SystemClock.elapsedRealtime() / 1000;
        //retreive the timestamp of newly set client time.
		Date currDate = Calendar.getInstance().getTime();
        // Integer division truncates to whole seconds, matching the elapsed value above.
        long newClientTimestamp = currDate.getTime()/1000;

        SharedPreferences pref = context.getSharedPreferences("SNS", Context.MODE_PRIVATE);
        // Every key defaults to 0. On the first run, previousAdjusted is therefore just the
        // seconds since boot, and that whole amount is added to the sum.
        long serverTimestamp = pref.getLong("server_timestamp", 0);
		long originDateTimestamp = pref.getLong("boot_date_timestamp", 0);
		long previousLapTimestamp = pref.getLong("previous_lap_timestamp", 0);

		//calculate difference between previous timestamp and current timestamp by calculating the time that passed after previous boot.
		long previousAdjustedTimestamp = originDateTimestamp + (elapsedSinceBootTimestamp - previousLapTimestamp);

		Logging.d(TAG, "bootDateTimestamp: " + originDateTimestamp);
		Logging.d(TAG, "elapsedSinceBootTimestamp: " + elapsedSinceBootTimestamp);
		Logging.d(TAG, "previousLapTimestamp: " + previousLapTimestamp);
		Logging.d(TAG, "previousAdjustedTimestamp: " + previousAdjustedTimestamp);
		
		//previously stored client timestamp.
		long clientTimestamp = pref.getLong("client_timestamp", 0);
		Logging.d(TAG, "storedClientTimestamp: " + clientTimestamp);

		//summation of adjusted client time are recorded always. 
		long summedAdjustedTime = pref.getLong("summed_adjusted_time", 0);
		Logging.d(TAG, "[before] summedAdjustedTime: " + summedAdjustedTime);
		
		//updated summation: summed total of adjusted client timestamp.
		summedAdjustedTime = summedAdjustedTime + (previousAdjustedTimestamp - clientTimestamp);
		Logging.d(TAG, "[after] summedAdjustedTime: " + summedAdjustedTime);

        SharedPreferences.Editor editor = pref.edit();
        // Both keys get the same value. On the next broadcast their difference is the number of
        // seconds that passed between the two broadcasts.
        editor.putLong("boot_date_timestamp", newClientTimestamp);
        editor.putLong("client_timestamp", newClientTimestamp);
        // elapsedRealtime restarts at reboot, so after a reboot elapsed minus this stored lap can
        // be negative.
        editor.putLong("previous_lap_timestamp", elapsedSinceBootTimestamp);
        editor.putLong("summed_adjusted_time", summedAdjustedTime);
        editor.commit();
        
        Logging.d(TAG, "stored server timestamp: " + serverTimestamp);
        Logging.d(TAG, "original client timestamp: " + clientTimestamp); 
        Logging.d(TAG, "newly set client timestamp: " + newClientTimestamp);
        Logging.d(TAG, "summed total of adjusted client timestamp: " + summedAdjustedTime);
        Logging.d(TAG, "successfully stored newly created timestamp.");
    }
}
