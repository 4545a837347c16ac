/*
 * Runs when the boot broadcast arrives. It first stores the current time in seconds as the boot
 * timestamp and zeroes the previous lap timestamp, both in the "SNS" preferences, whatever state
 * the rest of the app is in. Then, only if the SNS manager is activated and its settings are
 * initialized, it starts a thread that tries to log stored accounts back in. An account is tried
 * only when it has a saved last user name and its login check returns 0.
 */
package com.lge.sns.service.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.util.Logging;

import java.util.Calendar;
import java.util.List;

public class BootCompleteReceiver extends BroadcastReceiver {
    /**
     * 
     * reset the last lap timestamp
     * 
     * @side effect
     *              [1] the value of key "boot_date_timestamp" is changed in SharePreference by this call
     */      
    @Override
    public void onReceive(Context context, Intent intent) {
        Logging.d("BootCompleteReceiver","SNS BootCompleteReceiver was initialzed.");
        // Mode 0 is Context.MODE_PRIVATE. The same "SNS" file holds both timestamps that are
        // logged here and overwritten below.
        SharedPreferences pref = context.getSharedPreferences("SNS", 0);
        Logging.d("BootCompleteReceiver","old BOOT_DATE_TIMESTAMP: " + pref.getLong("boot_date_timestamp", 0));
        Logging.d("BootCompleteReceiver","old PREVIOUS_LAP_TIMESTAMP: " + pref.getLong("previous_lap_timestamp", 0));
        
        SharedPreferences.Editor editor = pref.edit();
        
        // The milliseconds are divided by 1000 with integer truncation, so 1,700,005,999 ms is
        // stored as 1,700,005 s.
        long currentTimestamp = Calendar.getInstance().getTime().getTime()/1000;
        editor.putLong("boot_date_timestamp", currentTimestamp);
        // The lap timestamp is set to 0 in the same edit as the new boot time, so both values are
        // written together.
        editor.putLong("previous_lap_timestamp", 0);
        // commit writes synchronously, so both values are stored before the login work below
        // starts.
        editor.commit();
        Logging.d("BootCompleteReceiver","new BOOT_DATE_TIMESTAMP: " + currentTimestamp);
        Logging.d("BootCompleteReceiver","new PREVIOUS_LAP_TIMESTAMP set to 0" );
        
        if(SnsManager.getInstance().isActivated())
        {
            ISettingFacade setting = SnsManager.getInstance().getSetting(context);
            IAccountFacade account = SnsManager.getInstance().getAccount(context);
            
            if(setting.isInitialized()){
                Logging.d("BootCompleteReceiver","SNS was initialzed. tring to schedule for update");

                // The list is read on the thread that delivered the broadcast. The worker thread
                // then captures this list and the setting and account objects.
                List<AccountInfo> accountList = account.getAccountList();

                // The logins call the server, so they run on their own thread, not on the thread
                // that delivered the broadcast.
                new Thread() {
                    @Override
                    public void run() {
                        for(AccountInfo aInfo : accountList){
                            aInfo.isMain();
                            String snsId = aInfo.getSnsId();

                            String id = setting.getLastUserName(snsId);
                    
                            Logging.d("BootCompleteReceiver","Auto login id : " + id);
                
                            // Accounts whose saved user name is null or empty are skipped.
                            if(id != null && !"".equals(id)){
                                int loginState = account.checkLogIn(snsId, true);

                                // Only a login state of 0 leads to autoLogIn. Any other value
                                // leaves the account as it is.
                                if(loginState == 0){
                                    int result;
                                    try {
                                        result = account.autoLogIn(snsId, id);
                                        Logging.d("BootCompleteReceiver","Auto login for : " + id + " result : " + result);
                                    } catch (ServerConnectFail e) {
                                        e.printStackTrace();
                                    } catch (InvalidResponseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }.start();
            } else {
                Logging.d("BootCompleteReceiver","SNS is not initialzed. Ignore");
            }
        }
    }
}
