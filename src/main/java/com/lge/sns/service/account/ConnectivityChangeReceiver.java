/*
 * On each connectivity broadcast, a background thread checks whether the mobile or Wi-Fi network
 * is connected, and stops if neither is. If one is, it walks the three service ids: when the
 * platform holds an account for an id but the app has no main account for it, it logs in again
 * with the stored name and password and re-adds the account. Next, only on the first connected
 * event while the class stays loaded, it schedules auto-refresh alarms. Last, it sends a broadcast
 * telling widgets that connectivity changed. getPlatformAccount supplies the platform account used
 * in the comparison.
 */
package com.lge.sns.service.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lge.sns.Global;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.account.impl.AccountBehavior;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.setting.AutoRefresh;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.List;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared across receiver instances; it is set after the first scheduling
     * pass, so later connectivity events skip the alarm setup for as long as the class stays
     * loaded.
     */
    private static boolean mAutoUpdaterStarted = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The work runs on a new thread because it includes a network login and facade lookups;
        // onReceive returns as soon as the thread has started.
        Thread t = new Thread() {
            @Override
            public void run() {
                final String action = intent.getAction();

                // Only the connectivity action is handled; with any other action the thread ends
                // without doing anything.
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Logging.d("ConnectivityChangeReceiver"
                            , "ConnectivityManager.CONNECTIVITY_ACTION has been received.");

                    ConnectivityManager connMgr = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobile = null;
                    NetworkInfo wifi = null;
                    // If the connectivity service is not available, both infos stay null, the
                    // connected check below fails and nothing further runs.
                    if (connMgr != null) {
                        Long fromTime = System.currentTimeMillis();
                        Logging.d("ConnectivityChangeReceiver"
                                , "Fetching mobile network status... (started at "
                                + System.currentTimeMillis() + ")");
                        mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        Logging.d("ConnectivityChangeReceiver"
                                , "Fetched mobile network status. (elapsed time : "
                                + (System.currentTimeMillis() - fromTime) + "millisec)");

                        fromTime = System.currentTimeMillis();
                        Logging.d("ConnectivityChangeReceiver"
                                , "Fetching wi-fi network status... (started at "
                                + System.currentTimeMillis() + ")");
                        wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        Logging.d("ConnectivityChangeReceiver"
                                , "Fetched wi-fi network status. (elapsed time : "
                                + (System.currentTimeMillis() - fromTime) + "millisec)");
                    }
                    if (mobile != null && wifi != null) {
                        Logging.d("ConnectivityChangeReceiver", "mobile.isConnected() : "
                                + mobile.isConnected() + " / wifi.isConnected() : "
                                + wifi.isConnected());
                    }

                    // Either network alone is enough, e.g. a null mobile info with a connected
                    // Wi-Fi still proceeds.
                    if ((mobile != null && mobile.isConnected())
                            || (wifi != null && wifi.isConnected())) {
                        Logging.d("ConnectivityChangeReceiver"
                                , "ConnectivityChangeReceiver has been started.");
                        String snsId;
                        // Each id is used as the SharedPreferences file name, to build the
                        // password key and to pick the platform account type.
                        String[] snsIdArray = new String[] {
                                "fb", "tw", "ms"
                        };
                        IAccountFacade accountFacade = SnsManager.getInstance().getAccount(context);
                        AccountBehavior accountBehavior = AccountBehavior.getInstance(context);
                        ISettingFacade settingFacade = SnsManager.getInstance().getSetting(context);
                        
                        for (int i = 0; i < snsIdArray.length; i++) {
                            snsId = snsIdArray[i];
                            SharedPreferences pref = context.getSharedPreferences(snsId
                                    , Context.MODE_PRIVATE);

                            // Missing values default to an empty string and are trimmed, so the
                            // emptiness check below also rejects whitespace-only entries.
                            String loginId = pref.getString("last_user_name", "").trim();
                            String password = pref.getString(Global.getStringPasswordKey(snsId)
                                    , "").trim();
                            Account systemAccount = getPlatformAccount(context, snsId);

                            AccountInfo snsAccount = accountFacade.getAccountInfoByMain(snsId
                                    , true);
                            
                            // Recovery runs only when the platform has an account and the app has
                            // no main account for this id; every other combination, including both
                            // present or both absent, only logs.
                            if (systemAccount != null && snsAccount == null) {
                                String userId = null;        
                                try {
                                    // Empty credentials and a login that yields no user id are
                                    // both raised as ServerConnectFail, so they share the catch
                                    // below with server errors; a failure is only printed and the
                                    // loop goes on to the next id.
                                    if (Util.isEmpty(loginId) || Util.isEmpty(password))
                                        throw new ServerConnectFail("invalid account info. "
                                                + "check LoginId and Password");
                                    userId = accountFacade.authLogIn(snsId
                                            , loginId, password, true);
                                    
                                    if (Util.isEmpty(userId))
                                        throw new ServerConnectFail("authLogIn() has been executed"
                                                + " but cannot retrieve accountInfo in return ");
    
                                    // After a successful login, the main account is read again,
                                    // marked with init status 2, added through AccountBehavior,
                                    // and then auto-login runs with the stored name.
                                    snsAccount = accountFacade.getAccountInfoByMain(snsId
                                            , true);
                                    snsAccount.setInitStatus(2);
                                    accountBehavior.addAccount(snsAccount, true);
                                    accountBehavior.autoLogIn(snsId, loginId);
                                    Logging.d("ConnectivityChangeReceiver"
                                            , "[" + snsId + " account] SUCCESSFULLY RECOVERED" );
                                }catch (ServerConnectFail se) {
                                    se.printStackTrace();
                                }catch (InvalidResponseException ie) {
                                    ie.printStackTrace();
                                }
                            } else {
                                Logging.d("ConnectivityChangeReceiver", "[" + snsId + ":" + loginId 
                                        + "] 555 AND GOOD TO GO. NO DATA INCONSISTENCY DETECTED." );
                            }
                        }
                        
                        /* Reset alarm and refresh schedule */
                        
                        if(!mAutoUpdaterStarted)
                        {
                            // requestCode is incremented only when an alarm is scheduled, so each
                            // alarm gets its own code; e.g. if fb and ms have auto update on and
                            // tw does not, they get 0 and 1.
                            List<AccountInfo> accountList = accountFacade.getAccountList();
                            int requestCode = 0;
                            for(AccountInfo accountInfo : accountList)
                            {
                                // Only main accounts take part; other accounts of the same service
                                // are skipped.
                                if(accountInfo.isMain())
                                {
                                    String snsID = accountInfo.getSnsId();
                                    AutoRefresh autoRefresh = settingFacade.getAutoRefresh(snsID);
                                    if(autoRefresh.isAutoUpdate())
                                    {
                                        Logging.d("ConnectivityChangeReceiver", "Schedule alarm ===== " + accountInfo.getSnsId());
                                        // The next alarm is computed from the current time, so the
                                        // refresh schedule restarts from this connectivity event.
                                        settingFacade.scheduleNextAlarm(accountInfo.getSnsId()
                                                ,System.currentTimeMillis(), requestCode++);
                                    }else
                                    {
                                        Logging.d("ConnectivityChangeReceiver", "Auto update is false");
                                    }
                                }
                            }
                            mAutoUpdaterStarted = true;
                        }
                        
                        // Sent on every event where a network is connected, whether or not any
                        // account was recovered or scheduled.
                        Intent broadcastIntent = new Intent("android.appwidget.action.AGGREGATOR_CONNECTIVITY_CHANGE");
                        context.sendBroadcast(broadcastIntent);
                        Logging.d("ConnectivityChangeReceiver", "ConnectivityChangeReceiver has ended.");
                    }
                }
            }
        };
        t.start();
    }
    
    /**
     * Returns the first platform account of this service's type, or null when there is none; if
     * there are several, only the first is used.
     */
    private Account getPlatformAccount(Context context, String snsId) {
        Logging.e("ConnectivityChangeReceiver", "getPlatformAccount Start");
        AccountManager am = AccountManager.get(context);

        Account[] accountList = am.getAccountsByType(Global.getAccountType(snsId));
        Account account = null;

        if (accountList.length > 0)
            account = accountList[0];
        return account;
    }
}
