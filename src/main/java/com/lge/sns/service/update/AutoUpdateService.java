/*
 * Started service that runs one automatic refresh per start request. It reads the sns id from the
 * intent and checks that id's auto-refresh setting. If the setting allows it, a worker thread
 * resolves the account, queues that network's AutoUpdater on a per-account BackgroundJobManager
 * and schedules the next alarm. The account and setting facades are fetched in onCreate and must
 * exist before onStartCommand uses them. A receiver registered in onCreate and removed in
 * onDestroy stops the service on device shutdown.
 */
package com.lge.sns.service.update;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lge.sns.agent.BackgroundJobManager;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.setting.AutoRefresh;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.util.Logging;

public class AutoUpdateService extends Service {

    private IAccountFacade accountFacade;

    private ISettingFacade settingFacade;

    private BroadcastReceiver shutDownReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerIntentReceiver();
        long current = System.currentTimeMillis();
        Logging.d("AutoUpdateService", "AutoUpdateService is onCreated at " + current);

        accountFacade = SnsManager.getInstance().getAccount(this);
        settingFacade = SnsManager.getInstance().getSetting(this);
    }

    @Override
    public void onDestroy() {
        unregisterIntentReceiver();
        super.onDestroy();
        Logging.d(getClass().getSimpleName(), "onDestroy()");
    }

    public int onStartCommand(Intent intent, int flags, final int startId) {
        Logging.d("AutoUpdateService", "AutoUpdateService is started by onStartCommand");

        long current = System.currentTimeMillis();
        if (intent != null) {
            final String snsId = intent.getStringExtra("sns_id");

            AutoRefresh autoRefresh = settingFacade.getAutoRefresh(snsId);
            if (autoRefresh.isAutoUpdate()) {
                // The action only has to contain the auto-update action string, so any longer
                // action that includes it as a substring also matches.
                if (intent.getAction().indexOf("com.lge.sns.intent.action.AUTO_UPDATE") > -1) {
                    startAutoUpdate(snsId, current);
                }
            }
        }

        // The service stops right after handing the work to the thread, and that thread keeps
        // running on its own.
        this.stopSelf();
        return START_REDELIVER_INTENT;
    }

    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);

    }

    private void startAutoUpdate(final String snsId, long current) {
        Logging.d("AutoUpdateService", "startAutoUpdate is Started ");

        // With no user id nothing runs, and no next alarm is scheduled here for that sns id.
        String userId = accountFacade.getUserId(snsId, true);
        if (userId != null) {
            new Thread() {
                public void run() {
                    AccountInfo accountInfo = accountFacade.getAccount(snsId, userId);

                    // Only a checkLogIn result of 1 queues the update, but the next alarm is
                    // scheduled either way, using the time captured when the start request
                    // arrived.
                    if (accountFacade.checkLogIn(accountInfo.getSnsId(), true) == 1) {
                        AutoUpdater updater = AutoUpdateFactory
                                .getAutoUpdater(AutoUpdateService.this, accountInfo);

                        // There is one job manager per account, keyed by sns id and user id: for
                        // example, "tw" and "42" give "tw_42".
                        BackgroundJobManager jobManager = BackgroundJobManager.getInstance(snsId
                                + "_" + userId);
                        jobManager.addAndStartJob(updater);

                    }
                    settingFacade.scheduleNextAlarm(snsId, current);
                }
            }.start();
        }
    }

    private void registerIntentReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);

        registerReceiver(shutDownReceiver, intentFilter, null, null);
    }

    private void unregisterIntentReceiver() {
        unregisterReceiver(shutDownReceiver);
    }

}
