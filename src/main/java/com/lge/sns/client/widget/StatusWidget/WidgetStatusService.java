/*
 * Drives a home-screen status widget for the main accounts of the "fb", "tw" and "ms" networks,
 * showing one account at a time. isAccountInfo fills the static mainAccountList from the account
 * facade. Background threads then fetch each profile and avatar into the static profileList and
 * mAvatarList, and updateAppWidget renders the entry at serviceCount as RemoteViews pushed through
 * AppWidgetManager. Account and profile listener callbacks and moveNext re-render from this shared
 * static state. When no main account is left, a no-account layout is shown and platform accounts
 * that have no stored main user id are removed.
 */
package com.lge.sns.client.widget.StatusWidget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.account.impl.AccountBehavior;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WidgetStatusService extends Service implements IAccountFacade.AccountListener,
        IProfileFacade.ProfileUpdateListener {
    /**
     * A single manager is shared by every instance; onCreate takes the profile and account facades
     * from it.
     */
    private static final SnsManager snsManager = SnsManager.getInstance();

    /**
     * Index into mainAccountList of the account on screen. onCreate and onAccountRemoved reset it
     * to 0, moveNext cycles it, and updateAppWidget clamps it to the last index.
     */
    private static int serviceCount = 0;
    /**
     * Only read in this class, so it keeps the default 0 and the PendingIntent request codes are
     * 6001 to 6005. Several of those intents share one action, and distinct request codes keep
     * them as separate PendingIntents.
     */
    private int codeValue;
    /**
     * Per SNS id, true while a profile fetch thread is running. onCreate seeds "fb", "tw" and "ms"
     * with false, and getProfileInfo unboxes the value, so every id it is given must already be a
     * key.
     */
    private static HashMap<String, Boolean> loadingFlagList = new HashMap<String, Boolean>();
    /**
     * Holds at most one profile per SNS id, because addProfile replaces an entry of the same id.
     * Worker threads write it and updateAppWidget reads it.
     */
    private static List<Profile> profileList = new ArrayList<Profile>();
    /**
     * Avatar bitmaps keyed by avatar URL. Each read and write is done inside
     * synchronized(mAvatarList) because getImage threads fill it while rendering reads it.
     */
    private static HashMap<String, Bitmap> mAvatarList = new HashMap<String, Bitmap>();
    /**
     * The main accounts in widget order, which is also the order moveNext cycles through. Only the
     * list operations are synchronized, not size-then-get sequences.
     */
    private static List<AccountInfo> mainAccountList = Collections
            .synchronizedList(new ArrayList<AccountInfo>());
    private static IProfileFacade profileFacade;
    private static IAccountFacade accountFacade;
    /**
     * The most recently created instance, returned by getInstance and used by stop(). onDestroy
     * clears it only when serviceInstanceNum is 0.
     */
    private static WidgetStatusService serviceInstance = null;
    private static String Tag = WidgetStatusService.class.getSimpleName();
    /**
     * Created in onCreate on the service's main thread, so runnables posted to it render on that
     * thread.
     */
    private Handler mHandler;
    /**
     * Counts onStartCommand calls not yet matched by stop(). The service is stopped when the count
     * drops to 0.
     */
    private static int serviceInstanceNum = 0;

    private Runnable widgetStart = new Runnable() {
        public void run() {
            Logging.d(Tag, "Runnable widgetStart");
            widgetStartByProfileListener();
        }
    };

    /**
     * onAccountAdded posts this runnable so the full account check and render run on the handler's
     * thread instead of the listener's caller thread.
     */
    private Runnable widgetStartInit = new Runnable() {
        public void run() {
            Logging.d(Tag, "Runnable widgetStartInit");
            widgetStartInit();
        }
    };

    /**
     * Built anew by each updateAppWidget call. setSnsImage, updateStatus and goToProfile add to
     * this object, so they must run only after updateAppWidget has created it.
     */
    private RemoteViews views;
    /**
     * Ids of the account being rendered, set in updateAppWidget before the helpers that read them
     * are called.
     */
    private String mSnsId, mUserId;

    /**
     * Stops the service when the device broadcasts shutdown. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver shutDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                stopSelf();
            }
        }
    };
    /**
     * The base model name decides in isAccountInfo whether "ms" accounts are filtered out. A null
     * value and any value other than "star" filter them.
     */
    private String modelNm;

    /**
     * Wires the facades and listeners before any start command arrives. The loading flags must be
     * seeded here, before getProfileInfo can read them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logging.d(Tag, "onCreate");

        registerIntentReceiver();

        modelNm = InfoUtil.getBaseModel();
        profileFacade = snsManager.getProfile(this);
        accountFacade = snsManager.getAccount(this);
        serviceInstance = this;
        // Registering for all three ids lets onProfileUpdated refetch whichever displayed account
        // changed.
        profileFacade.registerProfileUpdateListener("fb", this);
        profileFacade.registerProfileUpdateListener("tw", this);
        profileFacade.registerProfileUpdateListener("ms", this);
        loadingFlagList.put("fb", false);
        loadingFlagList.put("tw", false);
        loadingFlagList.put("ms", false);
        accountFacade.addAccountListener(this);
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // The shown account goes back to the first entry whenever a new instance is created.
        serviceCount = 0;
        Toast.makeText(this, R.string.account_sync_message, Toast.LENGTH_LONG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d(Tag, "onStartCommand");
        // Each start adds one; stop() subtracts one, and the service only stops when the count
        // drops to 0.
        serviceInstanceNum = serviceInstanceNum + 1;
        Logging.d(Tag, "onStartCommand] serviceInstance num:" + serviceInstanceNum);
        widgetStartInit();
        // START_REDELIVER_INTENT makes the system restart the service and redeliver the last
        // intent if the process is killed, which runs widgetStartInit again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Logging.d(Tag, "onDestroy");
        // The shutdown receiver is per instance, so it is always unregistered. The shared static
        // state is cleared only when no starts are outstanding.
        unregisterIntentReceiver();
        super.onDestroy();
        if (serviceInstanceNum == 0) {
            mainAccountList.clear();
            accountFacade.removeAccountListener(this);
            serviceInstance = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called from outside the service to release one start. When the count reaches 0,
     * serviceInstance must be non-null at that moment, since stopSelf is called on it.
     */
    public static void stop() {
        serviceInstanceNum = serviceInstanceNum - 1;
        Logging.d(Tag, "stop] serviceInstance num:" + serviceInstanceNum);
        if (serviceInstanceNum == 0) {
            serviceInstance.stopSelf();
        }
    }

    /**
     * Returns null before the first onCreate and after onDestroy has cleared the instance.
     */
    public static WidgetStatusService getInstance() {
        Logging.d(Tag, "WidgetStatusService getInstance");
        return serviceInstance;
    }

    /**
     * Loads the main accounts if none are cached, then renders either the current account or the
     * no-account layout.
     */
    private void widgetStartInit() {
        Logging.d(Tag, "widgetStartInit");
        if (!isAccountInfo()) {
            noAccountAppWidget();
            return;
        }
        updateAppWidget();
    }

    /**
     * Chooses the layout from the profile cache, not the account list: it renders when at least
     * one profile has been fetched and shows the no-account layout otherwise.
     */
    private void widgetStartByProfileListener() {
        Logging.d(Tag, "widgetStartByProfileListener");
        if (profileList.size() > 0) {
            updateAppWidget();
            return;
        }
        noAccountAppWidget();
    }

    /**
     * Returns true at once when accounts are already cached. Otherwise it keeps each account whose
     * isMain() is true, starts its profile fetch, and then filters "ms". For example, with [fb
     * main, tw not main, ms main], a model other than "star" and MySpace disabled, the list ends
     * as [fb] and the result is true. The "ms" fetch has already started by then, but addProfile
     * drops that profile.
     */
    private boolean isAccountInfo() {
        if (mainAccountList.size() > 0) {
            return true;
        }
        List<AccountInfo> accountList = accountFacade.getAccountList();
        Logging.d(Tag, "isAccountInfo:::getAccountList size : " + accountList.size());
        for (AccountInfo account : accountList) {
            if (account.isMain()) {
                mainAccountList.add(account);
                getProfileInfo(account);
            }
        }
        Logging.d(Tag, "~~~~~~~~~~~~~~modelNm =>" + modelNm);
        // The null-model branch and the else branch apply the same "ms" filter. Only "star" keeps
        // "ms" accounts whatever InfoUtil.isMyspaceEnabled returns.
        if (modelNm == null)
        {
            Logging.d(Tag, "~~~~~~~~modelNm = null~~~~~~");
            int i = 0;
            while(i < mainAccountList.size())
            {
                if (mainAccountList.get(i).getSnsId().equals("ms")
                                && !InfoUtil.isMyspaceEnabled())
                    mainAccountList.remove(i);
                i++;
            }
        }
        else if(modelNm.equals("star"))
        {
            Logging.d(Tag, "~~~~~modelNm != null~~~star~~~~");
        }
        else
        {
            Logging.d(Tag, "~~~~~modelNm != null~~~~else~~~");
            int i = 0;
            while(i < mainAccountList.size())
            {
                if (mainAccountList.get(i).getSnsId().equals("ms")
                                && !InfoUtil.isMyspaceEnabled())
                    mainAccountList.remove(i);
                i++;
            }
        }

        if (mainAccountList.size() > 0)
            return true;
        return false;
    }

    /**
     * Does nothing while a fetch for that SNS id is flagged as running. The thread fetches the
     * main profile, caches it, starts the avatar fetch and re-renders. It clears the flag at the
     * end, including when the profile comes back null.
     */
    private void getProfileInfo(final AccountInfo account) {
        if (!loadingFlagList.get(account.getSnsId())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Logging.d(Tag, "getProfileInfo");
                    loadingFlagList.put(account.getSnsId(), true);

                    Profile profile = getProfile(account.getSnsId(), true);
                    if (profile != null) {
                        addProfile(profile);
                        getImage(profile);
                        if (mainAccountList.size() == 0) {
                            return;
                        }
                        // Re-renders only if the fetched id belongs to the account on screen, so a
                        // background fetch never moves the widget to another account.
                        if (mainAccountList.get(serviceCount).getSnsId().equals(account.getSnsId())) {
                            updateAppWidget();
                        }
                    }
                    loadingFlagList.put(account.getSnsId(), false);
                }
            }).start();
        }
    }
    /**
     * Avatar download runs on its own thread. Any exception is printed and leaves the photo null,
     * so nothing is cached and the placeholder image stays.
     */
    protected void getImage(final Profile profile) {
        new Thread(new Runnable() {
            public void run() {
                Bitmap photo = null;
                try {
                    photo = profileFacade.getProfileAvatar(profile.getSnsId(), profile.getUserId(),
                            profile.getUserId(), profile.getAvatarUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Entries are keyed by avatar URL, so updateAppWidget finds a bitmap only when the
                // profile it holds has the same URL.
                if (photo != null && mAvatarList != null) {
                    synchronized (mAvatarList) {
                        mAvatarList.put(profile.getAvatarUrl(), photo);
                    }

                    if (mainAccountList.size() == 0) {
                        return;
                    }
                    if (mainAccountList.get(serviceCount).getSnsId().equals(profile.getSnsId())) {
                        updateAppWidget();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the first platform account of the type Global maps this SNS id to, or null when
     * there is none.
     */
    protected Account getPlatformSnsAccount(String snsId) {
        AccountManager accountManager = AccountManager.get(this);
        Account account = null;
        Account[] accounts = accountManager.getAccountsByType(Global.getAccountType(snsId));

        if (accounts.length > 0) {
            account = accounts[0];
        }

        return account;
    }

    /**
     * Runs on a background thread because AccountManager calls are made for all three ids. A
     * platform account is removed only when the facade has no main user id for that SNS. No
     * callback or handler is given, so the result of each removal is not observed.
     */
    private void removeAllAccounts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Account account = getPlatformSnsAccount("fb");
                if (account != null) {
                    if (isMainAccountDBNotExist("fb")) {

                        AccountManager.get(getApplication()).removeAccount(account, null, null);
                    }
                }

                account = getPlatformSnsAccount("tw");
                if (account != null) {
                    if (isMainAccountDBNotExist("tw")) {
                        AccountManager.get(getApplication()).removeAccount(account, null, null);
                    }
                }

                account = getPlatformSnsAccount("ms");
                if (account != null) {
                    if (isMainAccountDBNotExist("ms")) {
                        AccountManager.get(getApplication()).removeAccount(account, null, null);

                    }
                }
            }

            // Util.isEmpty decides the result, so both a null and an empty user id count as
            // missing.
            private boolean isMainAccountDBNotExist(String snsId) {
                if (Util.isEmpty(accountFacade.getUserId(snsId, true))) {
                    return true;
                }
                return false;
            }
        }).start();
    }

    /**
     * Shows the no-account layout. Tapping anywhere on it starts the WIDGETBASE activity, which
     * receives the sync-settings intent as a URI string.
     */
    private void noAccountAppWidget() {
        Logging.d(Tag, "noAccountAppWidget");

        removeAllAccounts();

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_status_noaccount_st);

        final Intent settingsIntent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        Intent mediaChooser = new Intent();
        mediaChooser.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
        mediaChooser
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // toUri(0) turns the settings intent into a string extra that the receiving activity can
        // parse back with Intent.parseUri.
        mediaChooser.putExtra("person_uri", settingsIntent.toUri(0));

        views.setOnClickPendingIntent(R.id.widget_status_layout,
                PendingIntent.getActivity(this, codeValue + 6001, mediaChooser, 0));

        // Updating by ComponentName replaces the views of every widget instance of
        // WidgetStatusProvider at once.
        ComponentName widget = new ComponentName(this, WidgetStatusProvider.class);

        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        manager.updateAppWidget(widget, views);

    }

    /**
     * Renders the account at serviceCount. The layout depends on whether its profile is cached: if
     * it is, status, time and click targets are set; if not, a loading view is shown and a fetch
     * is started. A next button is added when there is more than one account.
     */
    public void updateAppWidget() {
        if (mainAccountList.size() == 0) {
            return;
        }

        // cnt counts the main accounts for which isPrefUserMain returns 1. Any non-zero count
        // selects the status hint over the no-account hint.
        AccountBehavior refAccountBehavior = AccountBehavior.getInstance(this);
        int cnt = 0;
        for (int i = 0; i < mainAccountList.size(); i++) {
            if (refAccountBehavior.isPrefUserMain(mainAccountList.get(i).getSnsId()) == 1)
                cnt = cnt + 1;
        }

        // Keeps the index in range after the list shrinks. For example, serviceCount 2 with a list
        // of 2 becomes 1.
        if (serviceCount > mainAccountList.size() - 1) {
            serviceCount = mainAccountList.size() - 1;
        }
        AccountInfo account = null;
        // If another thread empties the list between the size check and this get, the get throws
        // and this render is abandoned.
        try {
            account = mainAccountList.get(serviceCount);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Logging.d(Tag, "updateAppWidget - " + account.getSnsId());
        views = new RemoteViews(getPackageName(), R.layout.widget_status_st);

        Profile profile = null;
        // The last match wins, but addProfile keeps only one profile per id, so at most one can
        // match.
        for (int i = 0; i < profileList.size(); i++) {
            if (account.getSnsId().equals(profileList.get(i).getSnsId())) {
                profile = profileList.get(i);
            }
        }

        mSnsId = account.getSnsId();
        mUserId = account.getUserId();
        if (cnt > 0)
            views.setTextViewText(R.id.widget_edit_status, getString(R.string.widget_status_hint));
        else
            views.setTextViewText(R.id.widget_edit_status, getString(R.string.widget_noaccount_hint));

        if (profile != null) {
            if (profile != null) {
                views.setViewVisibility(R.id.widget_profile_status, View.VISIBLE);
                views.setViewVisibility(R.id.widget_status_update_time, View.VISIBLE);
                views.setViewVisibility(R.id.widget_wait_loading, View.GONE);

                Bitmap avatar;
                synchronized (mAvatarList) {
                    avatar = mAvatarList.get(profile.getAvatarUrl());
                }
                setSnsImage(mSnsId, avatar);

                String status = profile.getStatus();
                Logging.d(Tag, "status : " + status);
                // Both a null and an empty status show the placeholder string instead of a blank
                // line.
                if (status != null && status.length() != 0) {
                    views.setTextViewText(R.id.widget_profile_status, status);
                } else {
                    views.setTextViewText(R.id.widget_profile_status,
                            getString(R.string.widget_empty_status_text));
                }
                // The update time is the status_widget_updated label, a space and the span from
                // Util. A null span or a null date leaves the field empty.
                Date profileUpdated = profile.getProfileUpdated();
                if (profileUpdated != null) {
                    String timeSpan = Util.getRelativeTimeSpanString(this, profileUpdated,
                            new Date(), true);
                    if (timeSpan != null) {
                        views.setTextViewText(R.id.widget_status_update_time,
                                getString(R.string.status_widget_updated) + " " + timeSpan);
                    } else
                        views.setTextViewText(R.id.widget_status_update_time, "");

                    Logging.d(Tag, "timeSpan : " + timeSpan);
                } else
                    views.setTextViewText(R.id.widget_status_update_time, "");
            }
            // Click targets for editing the status and opening the profile are set only on this
            // branch. While a profile is loading, those views have none.
            updateStatus();
            goToProfile(mSnsId);
        } else {
            Logging.d(Tag, "Profile is not loaded!!");
            views.setViewVisibility(R.id.widget_profile_status, View.GONE);
            views.setViewVisibility(R.id.widget_status_update_time, View.GONE);
            views.setViewVisibility(R.id.widget_wait_loading, View.VISIBLE);

            // A null flag means the id was never seeded, and false means no fetch is running.
            // Either case starts a fetch, while true leaves the running one alone.
            if (loadingFlagList.get(account.getSnsId()) == null)
                getProfileInfo(account);
            else if (loadingFlagList.get(account.getSnsId()) == false) {
                getProfileInfo(account);
            }

            // Passing null makes setSnsImage show the network's placeholder avatar while the
            // profile loads.
            setSnsImage(mSnsId, null);

        }

        // The next button and its STATUS_NEXT broadcast are only offered when there is more than
        // one account to cycle through.
        if (mainAccountList.size() > 1) {
            views.setViewVisibility(R.id.widget_next_button, View.VISIBLE);

            PendingIntent nextIntent = null;
            Intent nextAccountIntent = new Intent("android.appwidget.action.STATUS_NEXT");

            nextIntent = PendingIntent.getBroadcast(this, 0, nextAccountIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.widget_next_button, nextIntent);

            // The status and update-time views get their own broadcast target with request code 1,
            // kept apart from the next button's code 0.
            Intent tempIntent = new Intent("android.appwidget.action.AGGREGATOR_DUMMY");

            PendingIntent tempDeleted = PendingIntent.getBroadcast(this, 1, tempIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.widget_profile_status, tempDeleted);
            views.setOnClickPendingIntent(R.id.widget_status_update_time, tempDeleted);
        } else {
            views.setViewVisibility(R.id.widget_next_button, View.GONE);
        }

        ComponentName widget = new ComponentName(this, WidgetStatusProvider.class);

        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        manager.updateAppWidget(widget, views);
    }


    /**
     * Sets the avatar, or a placeholder for the network, and then the network badge. It branches
     * on mSnsId, ignoring case, which updateAppWidget set to the same id it passes. An id other
     * than "fb", "tw" or "ms" leaves both images unchanged.
     */
    private void setSnsImage(String snsId, Bitmap snsBitmap)
    {
        if (snsBitmap != null)
            views.setImageViewBitmap(R.id.widget_profile_bitmap, snsBitmap);
        else
        {
            if (mSnsId.equalsIgnoreCase("fb"))
                views.setImageViewResource(R.id.widget_profile_bitmap,
                        R.drawable.port_linkbook_noimage);
            else if (mSnsId.equalsIgnoreCase("tw"))
                views.setImageViewResource(R.id.widget_profile_bitmap,
                        R.drawable.twitter_no_photo_small);
            else if (mSnsId.equalsIgnoreCase("ms"))
                views.setImageViewResource(R.id.widget_profile_bitmap,
                        R.drawable.myspace_no_photo_small);
        }

        if (mSnsId.equalsIgnoreCase("fb"))
            views.setImageViewResource(R.id.widget_sns_bitmap, R.drawable.facebook_30);
        else if (mSnsId.equalsIgnoreCase("tw"))
            views.setImageViewResource(R.id.widget_sns_bitmap, R.drawable.twitter_30);
        else if (mSnsId.equalsIgnoreCase("ms"))
            views.setImageViewResource(R.id.widget_sns_bitmap, R.drawable.myspace_30);

    }

    /**
     * Tapping the edit-status field or its layout opens WIDGETBASE carrying a STATUS_UPDATE intent
     * for the shown account. friends_id is set to the user's own id.
     */
    private void updateStatus() {
        Logging.d(Tag, "updateStatus");
        Intent statusIntent = new Intent("com.lge.sns.widget.intent.action.STATUS_UPDATE");

        statusIntent.putExtra("sns_id", mSnsId);
        statusIntent.putExtra("user_id", mUserId);
        statusIntent.putExtra("friends_id", mUserId);

        Intent statusActivity = new Intent();
        statusActivity.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
        statusActivity
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        statusActivity.putExtra("person_uri", statusIntent.toUri(0));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, codeValue + 6002,
                statusActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.widget_edit_status, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_edit_status_layout, pendingIntent);
    }

    /**
     * Sets a tap on the avatar or badge to open WIDGETBASE with a profile-view intent whose MIME
     * type matches the network. Each network uses its own request code, 6003 to 6005. Any other id
     * sets no tap target.
     */
    private void goToProfile(String snsid) {
        Logging.d(Tag, "goToProfile");
        
        if (mSnsId.equals("fb")) {
            Logging.d(Tag, "goToProfile:::SNS_FACEBOOK");
            Intent feedIntent = new Intent(Intent.ACTION_VIEW);
            feedIntent.setType("vnd.android.cursor.item/vnd.lge.sns.facebook.profile");
            feedIntent.putExtra("sns_id", mSnsId);
            feedIntent.putExtra("user_id", mUserId);
            feedIntent.putExtra("friends_id", mUserId);

            Intent feedActivity = new Intent();
            feedActivity.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
            feedActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            feedActivity.putExtra("person_uri", feedIntent.toUri(0));

            PendingIntent pendingIntent = PendingIntent.getActivity(this, codeValue + 6003,
                    feedActivity, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.widget_profile_bitmap, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_sns_bitmap, pendingIntent);
        } else if (mSnsId.equals("tw")) {
            Logging.d(Tag, "goToProfile:::SNS_TWITTER");
            Intent feedIntent = new Intent(Intent.ACTION_VIEW);
            feedIntent.setType("vnd.android.cursor.item/vnd.lge.sns.twitter.profile");
            feedIntent.putExtra("sns_id", mSnsId);
            feedIntent.putExtra("user_id", mUserId);
            feedIntent.putExtra("friends_id", mUserId);

            Intent feedActivity = new Intent();
            feedActivity.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
            feedActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            feedActivity.putExtra("person_uri", feedIntent.toUri(0));

            PendingIntent pendingIntent = PendingIntent.getActivity(this, codeValue + 6004,
                    feedActivity, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.widget_profile_bitmap, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_sns_bitmap, pendingIntent);
        } else if (mSnsId.equals("ms")) {
            Logging.d(Tag, "goToProfile:::SNS_MYSPACE");
            Intent feedIntent = new Intent(Intent.ACTION_VIEW);
            feedIntent.setType("vnd.android.cursor.item/vnd.lge.sns.myspace.profile");
            feedIntent.putExtra("sns_id", mSnsId);
            feedIntent.putExtra("user_id", mUserId);
            feedIntent.putExtra("friends_id", mUserId);

            Intent feedActivity = new Intent();
            feedActivity.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
            feedActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            feedActivity.putExtra("person_uri", feedIntent.toUri(0));

            PendingIntent pendingIntent = PendingIntent.getActivity(this, codeValue + 6005,
                    feedActivity, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.widget_profile_bitmap, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_sns_bitmap, pendingIntent);
        }
    }

    /**
     * Starts from an empty Profile, so a null main user id returns that non-null empty profile,
     * which the caller caches. ServerConnectFail and InvalidResponseException are passed to
     * ExceptionManager and yield null. Any other exception propagates to the calling thread.
     */
    private Profile getProfile(String snsId, Boolean isMain) {
        Logging.d(Tag, "getProfile");
        Profile profile = new Profile();

        if (this != null) {
            IAccountFacade accessAccount = snsManager.getAccount(this);
            String userId = accessAccount.getUserId(snsId, isMain);
            try {
                Logging.d(Tag, "getProfile::userId::"+userId);
                if (userId != null)
                {
                    Logging.d(Tag, "getProfile::userId != null");
                    profile = profileFacade.getProfile(snsId, userId, userId);
                }

            } catch (ServerConnectFail e) {
                profile = null;
                ExceptionManager.processExceptionForWidget(this, e, snsId, userId, false, false);
            } catch (InvalidResponseException e) {
                profile = null;
                ExceptionManager.processExceptionForWidget(this, e, snsId, userId, false, false);
            }
        }

        return profile;
    }

    /**
     * Drops "ms" profiles while MySpace is disabled, so the widget never shows them even if they
     * were fetched.
     */
    public void addProfile(Profile profile) {
        if (profile.getSnsId().equals("ms")) {
            if (!InfoUtil.isMyspaceEnabled())
                return;

        }
        Logging.d(Tag, "addProfile");
        // Replace the stored profile of the same SNS, otherwise append it
        int isNewInput = 0;
        for (int i = 0; i < profileList.size(); i++) {
            if (profileList.get(i).getSnsId().equals(profile.getSnsId())) {
                profileList.set(i, profile);
                isNewInput = -1;
                break;
            }
        }
        // -1 marks that an existing entry was replaced; any other value appends the profile.
        if (isNewInput != -1)
            profileList.add(profile);
    }

    /**
     * Advances to the next account and wraps around. With 3 accounts the index goes 0, 1, 2, 0. It
     * re-renders immediately.
     */
    public void moveNext() {
        Logging.d(Tag, "moveNext");
        if (serviceCount < mainAccountList.size() - 1)
            serviceCount++;
        else
            serviceCount = 0;

        updateAppWidget();
    }

    /**
     * Re-renders from the static state when this instance is finalized, since that state outlives
     * the instance.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logging.d(Tag, "finalize");
        widgetStartInit();
    }

    /**
     * Re-renders from the cached accounts when the system reports low memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logging.d(Tag, "onLowMemory");
        widgetStartInit();
    }

    // ProfileListener
    @Override
    public void onProfileAdded(Profile profile) {

    }

    /**
     * Refetches the profile for each main account whose SNS id matches the updated profile.
     * getProfileInfo skips ids whose fetch is already running.
     */
    @Override
    public void onProfileUpdated(Profile profile) {
        for (int i = 0; i < mainAccountList.size(); i++) {
            AccountInfo account = mainAccountList.get(i);
            if (account.getSnsId().equals(profile.getSnsId())) {
                Logging.d(Tag, "onProfileUpdated : "+profile.getSnsId());
                getProfileInfo(account);
            }
        }
    }

    @Override
    public void onProfileRemoved(Profile profile) {

    }

    @Override
    public void onProfileUpdateFinished() {

    }

    // AccountListener
    @Override
    public void onAccountAdded(AccountInfo account) {
        // Appends the account whatever its main flag is and starts its fetch. Because the list is
        // then non-empty, the posted widgetStartInit skips reloading and only renders.
        Logging.d(Tag, "onAccountAdded~~~~account.getSnsId():::"+account.getSnsId()+"account.getUserId()::::"+account.getUserId());
         mainAccountList.add(account);
         getProfileInfo(account);
         mHandler.post(widgetStartInit);
    }

    /**
     * Resets to the first account, then removes only the first entry with the same SNS id. It
     * shows the no-account layout if none remain and renders otherwise.
     */
    @Override
    public void onAccountRemoved(AccountInfo account) {
        Logging.d(Tag, "onAccountRemoved~~~~account.getSnsId():::"+account.getSnsId()+"account.getUserId()::::"+account.getUserId());
        serviceCount = 0;
        for(int i=0; i<mainAccountList.size(); i++)
        {
            if(mainAccountList.get(i).getSnsId().equals(account.getSnsId()))
            {
                mainAccountList.remove(i);
                break;
            }
        }

        if (mainAccountList.size() == 0) {
            noAccountAppWidget();
        } else {
            updateAppWidget();
        }
    }

    /**
     * Re-renders the current account. The list itself is not changed here.
     */
    @Override
    public void onAccountUpdated(AccountInfo account) {
        Logging.d(Tag, "MyStatus onAccountUpdated!!");
        updateAppWidget();
    }

    /**
     * Registers with no permission and no handler, so the receiver runs on the main thread.
     */
    private void registerIntentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutDownReceiver, filter, null, null);
    }

    /**
     * The receiver must still be registered, because unregistering one that is not registered
     * throws IllegalArgumentException.
     */
    private void unregisterIntentReceiver() {
        unregisterReceiver(shutDownReceiver);
    }
}
