/*
 * Keeps a home-screen app widget showing a paged list of recent feed entries for whichever main
 * account ("fb", "tw" or "ms") is the selected tab. Start commands carry tab-switch, refresh or
 * default actions; each picks the tab, then either redraws from the static per-service caches or
 * starts a background fetch through the feed facade. The facade's callbacks then insert, replace
 * or remove cached entries and ask for redraws. A redraw fills a RemoteViews with the loading,
 * empty, logged-out, no-account or item views plus the tab, paging and refresh buttons, then
 * pushes it to the provider component through AppWidgetManager. Shared state includes the selected
 * tab, the page number, per-service request counters and in-flight flags, and an avatar cache
 * filled by background threads, so most redraws are posted to a main-thread Handler.
 */
package com.lge.sns.client.widget.FeedWidget;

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
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.account.impl.AccountBehavior;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedWidgetUpdateService extends Service implements IAccountFacade.AccountListener,
		IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedUpdateListener {

	/**
	 * Row container ids of the "fb" layout, one per slot from 0 to 3. updateAppWidgetFriendItem
	 * indexes all of these arrays with the same widgetIndex, so every array must keep the same
	 * slot order. The fourth entry is only shown when Global.DEFAULT_MAX_WIDGET is 4.
	 */
	public static final int[] widget_friends_body = {
		R.id.widget_friends_body_first,
		R.id.widget_friends_body_second,
		R.id.widget_friends_body_third,
		R.id.widget_friends_body_fourth
	};
	/**
	 * Avatar image per "fb" slot; tapping it opens the author's profile through the WIDGETBASE
	 * wrapper intent.
	 */
	public static final int[] widget_friends_avatar = {
		R.id.widget_friends_avatar_first,
		R.id.widget_friends_avatar_second,
		R.id.widget_friends_avatar_third,
		R.id.widget_friends_avatar_fourth
	};
	/**
	 * Text view per "fb" slot that receives the styled name-plus-content string.
	 */
	public static final int[] widget_friends_name = {
		R.id.widget_friends_name_first,
		R.id.widget_friends_name_second,
		R.id.widget_friends_name_third,
		R.id.widget_friends_name_fourth
	};
	/**
	 * Category icon per slot, used by both the "fb" and the "ms" branches of
	 * updateAppWidgetFriendItem.
	 */
	public static final int[] widget_friends_icon = {
		R.id.widget_friends_icon_first,
		R.id.widget_friends_icon_second,
		R.id.widget_friends_icon_third,
		R.id.widget_friends_icon_fourth
	};
	/**
	 * Relative publish time per "fb" slot, with " via source" appended when the feed has a source.
	 */
	public static final int[] widget_friends_published = {
		R.id.widget_friends_published_first,
		R.id.widget_friends_published_second,
		R.id.widget_friends_published_third,
		R.id.widget_friends_published_fourth
	};
	/**
	 * Comment text per "fb" slot; when a feed has likes but no comments, this slot carries the
	 * like text instead.
	 */
	public static final int[] widget_friends_comment = {
		R.id.widget_comment_first,
		R.id.widget_comment_second,
		R.id.widget_comment_third,
		R.id.widget_comment_fourth
	};
	/**
	 * Like text per "fb" slot, shown only when the feed has both comments and likes.
	 */
	public static final int[] widget_friends_like = {
		R.id.widget_like_first,
		R.id.widget_like_second,
		R.id.widget_like_third,
		R.id.widget_like_fourth
	};
	/**
	 * Icon beside the comment text; it takes the like icon when only likes are present.
	 */
	public static final int[] widget_friends_comment_img = {
		R.id.widget_comment_first_img,
		R.id.widget_comment_second_img,
		R.id.widget_comment_third_img,
		R.id.widget_comment_fourth_img
	};
	/**
	 * Icon beside the like text, visible only when both counts are non-zero.
	 */
	public static final int[] widget_friends_like_img = {
		R.id.widget_like_first_img,
		R.id.widget_like_second_img,
		R.id.widget_like_third_img,
		R.id.widget_like_fourth_img
	};
	//MS
	public static final int[] widget_friends_body_ms = {
		R.id.widget_friends_body_first_ms,
		R.id.widget_friends_body_second_ms,
		R.id.widget_friends_body_third_ms,
		R.id.widget_friends_body_fourth_ms
	};
	/**
	 * "ms" avatar ids for the same four slots, in the same order as the "fb" arrays.
	 */
	public static final int[] widget_friends_avatar_ms = {
		R.id.widget_friends_avatar_first_ms,
		R.id.widget_friends_avatar_second_ms,
		R.id.widget_friends_avatar_third_ms,
		R.id.widget_friends_avatar_fourth_ms
	};
	/**
	 * Styled name-plus-content text per "ms" slot.
	 */
	public static final int[] widget_friends_name_ms = {
		R.id.widget_friends_name_first_ms,
		R.id.widget_friends_name_second_ms,
		R.id.widget_friends_name_third_ms,
		R.id.widget_friends_name_fourth_ms
	};
	/**
	 * Publish time per "ms" slot.
	 */
	public static final int[] widget_friends_published_ms = {
		R.id.widget_friends_published_first_ms,
		R.id.widget_friends_published_second_ms,
		R.id.widget_friends_published_third_ms,
		R.id.widget_friends_published_fourth_ms
	};
	/**
	 * Mood emoticon image per "ms" slot, picked from Feed.emoticonSet.
	 */
	public static final int[] widget_friends_emotion = {
		R.id.widget_friends_mood_icon_first,
		R.id.widget_friends_mood_icon_second,
		R.id.widget_friends_mood_icon_third,
		R.id.widget_friends_mood_icon_fourth
	};
	/**
	 * Mood text per "ms" slot, shown as "Mood : " followed by the feed's mood text.
	 */
	public static final int[] widget_friends_mood = {
		R.id.widget_friends_mood_first,
		R.id.widget_friends_mood_second,
		R.id.widget_friends_mood_third,
		R.id.widget_friends_mood_fourth
	};
	// TW
	public static final int[] widget_friends_body_tw = {
		R.id.widget_friends_body_first_tw,
		R.id.widget_friends_body_second_tw,
		R.id.widget_friends_body_third_tw,
		R.id.widget_friends_body_fourth_tw
	};
	/**
	 * "tw" avatar ids, same slot order as the other arrays.
	 */
	public static final int[] widget_friends_avatar_tw = {
		R.id.widget_friends_avatar_first_tw,
		R.id.widget_friends_avatar_second_tw,
		R.id.widget_friends_avatar_third_tw,
		R.id.widget_friends_avatar_fourth_tw
	};
	/**
	 * Styled name-plus-tweet text per "tw" slot, where mentions are highlighted.
	 */
	public static final int[] widget_friends_name_tw = {
		R.id.widget_friends_name_first_tw,
		R.id.widget_friends_name_second_tw,
		R.id.widget_friends_name_third_tw,
		R.id.widget_friends_name_fourth_tw
	};
	/**
	 * Publish time per "tw" slot.
	 */
	public static final int[] widget_friends_published_tw = {
		R.id.widget_friends_published_first_tw,
		R.id.widget_friends_published_second_tw,
		R.id.widget_friends_published_third_tw,
		R.id.widget_friends_published_fourth_tw
	};
	/**
	 * Slot constants used as case labels in updateAppWidgetFriends; being final with constant
	 * initializers they count as constant expressions, which a switch label requires.
	 */
	private final int feedFirst = 0;
	private final int feedSecond = 1;
	private final int feedThird = 2;
	private final int feedFourth = 3;
	/**
	 * Per-service caches, static so they outlive one service object. insertFeedSorted keeps them
	 * newest-first, and onFeedAdded trims them to 24 entries after its new-feed, auto-reload and
	 * client insertions.
	 */
	private static List<Feed> m_fbFeedList = new ArrayList<Feed>();
	private static List<Feed> m_twFeedList = new ArrayList<Feed>();
	private static List<Feed> m_msFeedList = new ArrayList<Feed>();
	/**
	 * Points at one of the three caches rather than a copy, chosen from tabSnsId, so clearing that
	 * cache also empties what this shows. While it is null, getPageFlag reports no next page and
	 * updateWidgetNavigationButton hides every arrow.
	 */
	private static List<Feed> m_feedAllList = null;	
	/**
	 * Shared manager from which onCreate resolves all facades; the facade fields are static too
	 * and are reassigned on each onCreate.
	 */
	private static SnsManager m_snsManager = SnsManager.getInstance();
	private static IFeedFacade m_FeedFacade;
	private static IAccountFacade m_accountFacade;
	private static List<AccountInfo> m_accountList;
	private static IProfileFacade m_profileFacade;
	private static ISettingFacade m_settingFacade;
	/**
	 * Created in onCreate, which runs on the main thread, so runnables posted from fetch callbacks
	 * and avatar threads draw on that thread.
	 */
	private Handler uiHandler = null;
	/**
	 * RemoteViews being filled; several helpers add to it before one of them pushes it, and
	 * onStartCommand and updateFeedWidget replace it with a fresh one.
	 */
	private RemoteViews views;
	/**
	 * Published only when the account facade exists and cleared by onDestroy's cleanup;
	 * onFeedUpdateFinished ignores results while it is null.
	 */
	private static FeedWidgetUpdateService serviceInstance = null;
	/**
	 * Start commands minus stop() calls; stop() stops the service and onDestroy cleans up only
	 * when it is 0.
	 */
	private static int serviceInstanceNum = 0;
	/**
	 * Selected tab, one of "fb", "tw" or "ms". Being static it survives a new service object;
	 * registerHomeIcon falls back to the first main account when it is null.
	 */
	private static String tabSnsId;
	/**
	 * Filled by mainAccountCheck with one entry per main account in account-list order; snsId does
	 * the same for service ids, and bFeedValid is indexed by positions in snsId.
	 */
	private List<String> userId = new ArrayList<String>();
	private List<String> snsId = new ArrayList<String>();
	private List<String> ownerId = new ArrayList<String>();
	/**
	 * Set when an auto-reload feed (title "1") arrives; onFeedRefreshFinished redraws only when it
	 * equals the selected tab.
	 */
	private String autoRefreshedSnsID = "";	
	/**
	 * Avatar bitmaps keyed by avatar URL. Every read and write is synchronized on the map because
	 * getImage writes from background threads while drawing reads.
	 */
	private static HashMap<String, Bitmap> mAvatarList = new HashMap<String, Bitmap>();
	/**
	 * Set true by onAccountAdded so that the next logged-in onAccountUpdated for that service is
	 * swallowed instead of reinitialising the widget a second time.
	 */
	private HashMap<String, Boolean> loginSnsId = new HashMap<String, Boolean>();
	/**
	 * 0 for the logged-out view, 1 for an empty or error body, 2 for a list of items;
	 * updateWidgetRefreshButtonView only checks whether it is above 0 before filling the update
	 * time and binding the refresh button.
	 */
	private int refreshButtonView;
	/**
	 * One flag per position in snsId, true once a fetch for that service finished with a non-empty
	 * cache. While it is false onFeedAdded drops new feeds for that service unless their title is
	 * "widget", and refreshCurrentTab is allowed to refetch.
	 */
	private boolean bFeedValid[] = new boolean[4];
	/**
	 * Per service, true from the moment a fetch starts on an empty cache until it finishes or
	 * fails. widgetInit then only shows loading instead of starting another fetch, and getImage
	 * holds back redraws.
	 */
	private HashMap<String, Boolean> cbFlagList = new HashMap<String, Boolean>();
	/**
	 * Per service count of outstanding fetch requests. getFeedInfo adds one, onFeedUpdateFinished
	 * resets it to 0, and feedInfoException subtracts one and shows the error only when it reaches
	 * 0.
	 */
	private HashMap<String, Integer> reqCountList = new HashMap<String, Integer>();
	/**
	 * Loop variable shared by createTap, mainAccountCheck, widgetInit and the getFeedInfo thread;
	 * each of them overwrites it.
	 */
	AccountInfo account;
	/**
	 * Attachments of the "fb" feed drawn most recently; only the first attachment's name,
	 * description or folder is shown.
	 */
	List<FeedAttachment> attachList = new ArrayList<FeedAttachment>();
	private boolean isFirst = true;
	private boolean isRefresh = false;
	/**
	 * User id of the selected tab's main account, refreshed in updateWidgetRefreshButtonView and
	 * put into the home-icon intent by registerHomeIcon.
	 */
	private String currentUserId = "";
	/**
	 * One-based page of the visible list; each page holds Global.DEFAULT_MAX_WIDGET items, so page
	 * 2 with three rows starts at list index 3.
	 */
	private int mPageNum = 1;
	/**
	 * Whether a next page exists; written by onFeedUpdateFinished and overwritten by getPageFlag
	 * before the arrows are drawn.
	 */
	private boolean pageFlag = false;
	/**
	 * Toggles on each fetch failure: the first failure retries through refreshCurrentTab, the next
	 * one shows the error and resets the flag.
	 */
	private boolean bRetryFlag = false;

	/**
	 * Stops this service when the device announces shutdown; registered in onCreate and
	 * unregistered only by onDestroy's cleanup.
	 */
	private BroadcastReceiver shutDownReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SHUTDOWN.equals(action)) {
            	FeedWidgetUpdateService.this.stopSelf();
            }
        }
	};

	/**
	 * Resolves the facades from the shared SnsManager. When the account facade is missing, the
	 * feed and setting facades, the handler and the request counters stay unset and the instance
	 * is not published through getInstance.
	 */
	public void onCreate() {
		super.onCreate();
		Logging.d("FeedWidgetUpdateService", "service onCreate");

		// Registered before the facade check, so the shutdown receiver exists even when the
		// account facade is null.
		registerIntentReceiver();

		m_profileFacade = m_snsManager
				.getProfile(FeedWidgetUpdateService.this);
		m_accountFacade = m_snsManager
				.getAccount(FeedWidgetUpdateService.this);
		if (m_accountFacade == null) {
			Logging.d("FeedWidgetUpdateService", "service onCreate::::null");
		} else {
			Logging.d("FeedWidgetUpdateService", "service onCreate::::::not null");

			m_FeedFacade = m_snsManager
					.getFeeds(FeedWidgetUpdateService.this);

			m_settingFacade = m_snsManager
					.getSetting(FeedWidgetUpdateService.this);

			serviceInstance = this;
			// From here on, account changes reach onAccountAdded, onAccountUpdated and
			// onAccountRemoved.
			m_accountFacade.addAccountListener(FeedWidgetUpdateService.this);

			if (uiHandler == null)
				uiHandler = new Handler();
			
			// All slots start invalid, so onFeedAdded accepts only "widget"-titled feeds until the
			// first fetch for a service finishes with data.
			for (int i = 0; i < bFeedValid.length; i++) {
				bFeedValid[i] = false;
			}

			// All three keys must exist because getFeedInfo and feedInfoException unbox the stored
			// count directly.
			reqCountList.put("fb", 0);			
			reqCountList.put("tw", 0);
			reqCountList.put("ms", 0);
		}
	}

	/**
	 * Handles each start: the actions "AGGREGATOR_FACEBOOK", "AGGREGATOR_TWITTER" and
	 * "AGGREGATOR_MYSPACE" select "fb", "tw" or "ms"; "ACTION_AGGREGATOR_REFRESH" refetches the
	 * selected tab; any other action or a null intent selects the first main account. Each start
	 * raises serviceInstanceNum, which stop() lowers.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logging.d("FeedWidgetUpdateService", "service onStartCommand:::" + startId);

		serviceInstanceNum += 1;

		Logging.d("FeedWidgetUpdateService", "onStartCommand] serviceInstance num:" + serviceInstanceNum);

		// Screens with density 1.5 get four rows per page and all others three; getRemoteView
		// picks the layout from this value, so it has to be set before the call below.
		if(Util.getDensity(this) == 1.5f)
			Global.DEFAULT_MAX_WIDGET = 4;
		else
			Global.DEFAULT_MAX_WIDGET = 3;
		
		// A fresh RemoteViews per start, so visibility from an earlier state is not carried into
		// this one.
		views = getRemoteView();

		String action = "";
		
		if (intent != null){
			action = intent.getAction();
			Logging.d("FeedWidgetUpdateService", "service onStartCommand~~~~~~intent != null~~~~~~intent action////"+ action);
		}else{
			Logging.d("FeedWidgetUpdateService", "service onStartCommand~~~~~~~~~~~~intent = null");
		}
		
		// Every start, including a tab switch, shows the first page again.
		mPageNum = 1;
		
		// Rebuilds snsId and userId from the account list; the returned list is the same snsId
		// object read by the branch below.
		mainAccountCheck();		
		if ((snsId.size() == 0) || (snsId.size() < 1)) {
			noAccountAppWidget();
		} else if (snsId.size() >= 1) {
			if ("android.appwidget.action.AGGREGATOR_FACEBOOK".equals(action)) {
				isRefresh = false;
				isFirst = false;
				m_feedAllList = m_fbFeedList;
				tabSnsId = "fb";
				// A non-empty cache is drawn at once; an empty one means nothing was fetched yet
				// or it was cleared, so widgetInit starts a fetch behind the loading view.
				if (m_fbFeedList.size() == 0) {
					createTap(tabSnsId);
					widgetInit(true);
				}else{
					updateFeedWidget();
				}
			} else if ("android.appwidget.action.AGGREGATOR_TWITTER".equals(action)) {
				isRefresh = false;
				isFirst = false;
				m_feedAllList = m_twFeedList;
				tabSnsId = "tw";
				
				if (m_twFeedList.size() == 0) {
					createTap(tabSnsId);
					widgetInit(true);
				}else{
					updateFeedWidget();
				}
			} else if ("android.appwidget.action.AGGREGATOR_MYSPACE".equals(action)) {
				isRefresh = false;
				isFirst = false;
				m_feedAllList = m_msFeedList;
				tabSnsId = "ms";
				
				if (m_msFeedList.size() == 0) {
					createTap(tabSnsId);
					widgetInit(true);
				}else{
					updateFeedWidget();
				}
			} else if ("android.appwidget.action.ACTION_AGGREGATOR_REFRESH".equals(action)) {
				// isRefresh makes waitLoadingWidget disable the update button and makes
				// getFeedInfo call refreshAllFeedForWidgetList instead of getFeedForWidgetList.
				isRefresh = true;
				waitLoadingWidget();
				
				SnsManager manager = SnsManager.getInstance();
				ISettingFacade settingFacade = manager.getSetting(FeedWidgetUpdateService.this);
				// The pending auto-refresh alarm is cancelled and, when auto update is on,
				// rescheduled from now, so the next automatic refresh counts from this manual one.
				settingFacade.cancelAlarm(tabSnsId);

				if (settingFacade.getAutoRefresh(tabSnsId).isAutoUpdate()) {
					settingFacade.scheduleNextAlarm(tabSnsId, System.currentTimeMillis());
				}
				
				// Clearing the static cache also empties m_feedAllList when it points at the same
				// list.
				if (tabSnsId.equals("fb")) {
					m_fbFeedList.clear();
				} else if (tabSnsId.equals("tw")) {
					m_twFeedList.clear();
				} else if (tabSnsId.equals("ms")) {
					m_msFeedList.clear();
				}
				
				// Marks the tab's slot invalid so onFeedAdded drops stray feeds for it until the
				// refetch finishes.
				for (int i = 0; i < snsId.size(); i++) {
					if (snsId.get(i).equals(tabSnsId))
						bFeedValid[i] = false;
				}
				createTap(tabSnsId);
				widgetInit(true);
			} else {
				Logging.d("FeedWidgetUpdateService", "onStartCommand:::" + snsId.get(0));
				isRefresh = false;
				isFirst = true;
				// Default start: the first main account in account-list order becomes the tab.
				tabSnsId = snsId.get(0);
				createTap(tabSnsId);
				widgetInit(true);
			}
					
		}

		// START_REDELIVER_INTENT makes the system restart the service with the last intent if its
		// process is killed, so a pending tab switch or refresh is replayed.
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Refetches the selected tab only while its slot in bFeedValid is false, that is before any
	 * fetch for it finished with data; onFeedUpdateFail uses it as the single retry. The cache is
	 * cleared first so the loading view is followed by fresh results.
	 */
	public void refreshCurrentTab(){
		for (int i = 0; i < snsId.size(); i++) {
			if ( (snsId.get(i).equals(tabSnsId)) && !bFeedValid[i] ) {
				waitLoadingWidget();
				isRefresh = false;			
				if (tabSnsId.equals("fb")) {
					m_fbFeedList.clear();
				} else if (tabSnsId.equals("tw")) {
					m_twFeedList.clear();
				} else if (tabSnsId.equals("ms")) {
					m_msFeedList.clear();
				}
				createTap(tabSnsId);
				widgetInit(true);
			}
		}
	}

	/**
	 * Cleanup runs only when serviceInstanceNum is 0; a destroy reached while starts are still
	 * counted, such as from the shutdown receiver, skips it and keeps listeners and caches.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (serviceInstanceNum == 0) {
			Logging.d("FeedWidgetUpdateService", "onDestroy] serviceInstance num:" + serviceInstanceNum);

			unregisterIntentReceiver();

			m_fbFeedList.clear();
			m_twFeedList.clear();
			m_msFeedList.clear();

			// Listeners are removed for all three services because getFeedInfo may have registered
			// for any tab that was selected.
			m_accountFacade.removeAccountListener(this);
			m_FeedFacade.removeFeedUpdateListener("fb", this);
			m_FeedFacade.removeFeedUpdateListener("tw", this);
			m_FeedFacade.removeFeedUpdateListener("ms", this);
			serviceInstance = null;
		}

		Logging.d("FeedWidgetUpdateService", "onDestroy()");
	}

	/**
	 * Static; lowers the start count and stops the published instance once it reaches 0, which
	 * needs serviceInstance to have been set by onCreate.
	 */
	public static void stop() {
		Logging.d("FeedWidgetUpdateService", "stop()");
		serviceInstanceNum -= 1;

		Logging.d("FeedWidgetUpdateService", "stop] serviceInstance num:" + serviceInstanceNum);

		if (serviceInstanceNum == 0) {
			serviceInstance.stopSelf();
		}
	}

	/**
	 * Only used as a started service; binding returns null.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Confirms the selected tab's main account and then starts loading or shows the logged-out
	 * view. With checkLogin true getLoginInfo must return 1; onAccountAdded passes false to skip
	 * that check. If a fetch for the tab is already in flight, only the loading view is shown.
	 */
	private void widgetInit(boolean checkLogin) {
		if (snsId.size() > 0) {
			Logging.d("FeedWidgetUpdateService", "widgetInit:::::whichSns::::" + tabSnsId);
			try {
				// This call may throw; any exception from here or the loop lands in the catch,
				// which shows a server error if the preference still reports a login and the
				// logged-out view otherwise.
				m_accountFacade.checkLogInForWidget(tabSnsId);

				for (int i = 0; i < m_accountList.size(); i++) {
					account = m_accountList.get(i);
					// Only the first main account for the tab is handled; the loop breaks after
					// it.
					if ((tabSnsId.equals(account.getSnsId()) ? true : false) && (account.isMain() ? true : false)) {
						if (checkLogin ? (getLoginInfo(tabSnsId) == 1) : true) {
							Logging.d("FeedWidgetUpdateService", "MAIN + LOGIN");

		    				createTap(tabSnsId);
							if (cbFlagList.get(tabSnsId) != null) {
								if (cbFlagList.get(tabSnsId) == true) {
									waitLoadingWidget();
								} else {
									widgetStartInit();
								}
							} else {
								widgetStartInit();
							}
						} else {
							Logging.d("FeedWidgetUpdateService", "MAIN + LOGOUT");
							accountLogoutAppWidget();
						}
						break;
					}
				}
			} catch (Exception e) {
				
				if (getLoginInfo(tabSnsId) == 1) {
					Logging.d("FeedWidgetUpdateService", "MAIN + Network Error + Login");
					// refreshButtonView 1 keeps the refresh button bound so the user can retry
					// after the error.
					refreshButtonView = 1;
					noFriendsDataAppWidget();
	    			views.setTextViewText(R.id.widget_no_body_tv, getString(R.string.server_error_msg));
	    			
	    			updateWidgetNavigationButton();
	    			updateWidgetRefreshButtonView();
				} else {
					Logging.d("FeedWidgetUpdateService", "MAIN + Network Error + Logout");
					accountLogoutAppWidget();
				}
			}
		}

	}

	/**
	 * Rebuilds the tab bar from the main accounts: one or two main accounts use the compact bar,
	 * more use the full bar. The selected service shows its "_n" button and the others their "_p"
	 * buttons. Example: main accounts "fb" and "tw" with sns "tw" leaves widget_one_twitter_btn_n
	 * and widget_one_facebook_btn_p visible. Only the views change; nothing is pushed here.
	 */
	public void createTap(String sns) {
		Logging.d("FeedWidgetUpdateService", "createTap");
		List<String> accountListTemp = new ArrayList<String>();
		// Also refreshes m_accountList, which widgetInit and getFeedInfo iterate afterwards.
		m_accountList = m_accountFacade.getAccountList();

		for (int i = 0; i < m_accountList.size(); i++) {
			account = m_accountList.get(i);
			if (account.isMain()) {
				accountListTemp.add(account.getSnsId());
			}
		}

		if (accountListTemp.size() == 0) {
			// no main SNS account
		} else {
			// Compact and no-service buttons are hidden first so a tab that is no longer selected
			// or no longer a main account does not stay visible.
			views.setViewVisibility(R.id.widget_service_btn, View.GONE);
			views.setViewVisibility(R.id.widget_one_service_btn, View.GONE);
			views.setViewVisibility(R.id.widget_no_service_btn, View.GONE);
			views.setViewVisibility(R.id.widget_one_facebook_btn_p, View.GONE);
			views.setViewVisibility(R.id.widget_one_twitter_btn_p, View.GONE);
			views.setViewVisibility(R.id.widget_one_myspace_btn_p, View.GONE);
			views.setViewVisibility(R.id.widget_one_facebook_btn_n, View.GONE);
			views.setViewVisibility(R.id.widget_one_twitter_btn_n, View.GONE);
			views.setViewVisibility(R.id.widget_one_myspace_btn_n, View.GONE);
			
			Logging.d("FeedWidgetUpdateService", "Hub:::::createTap");
			
			// With one main account only the selected service's "_n" button is shown; there is
			// nothing to switch to.
			if (accountListTemp.size() == 1) {
				views.setViewVisibility(R.id.widget_one_service_btn, View.VISIBLE);				
				if (sns.equals("fb")) {
					views.setViewVisibility(R.id.widget_one_facebook_btn_n, View.VISIBLE);
					views.setViewVisibility(R.id.widget_one_facebook_btn_p, View.GONE);
				} else if (sns.equals("tw")) {
					views.setViewVisibility(R.id.widget_one_twitter_btn_n, View.VISIBLE);
					views.setViewVisibility(R.id.widget_one_twitter_btn_p, View.GONE);
				} else if (sns.equals("ms")) {
					views.setViewVisibility(R.id.widget_one_myspace_btn_n, View.VISIBLE);
					views.setViewVisibility(R.id.widget_one_myspace_btn_p, View.GONE);
				}
			} else if (accountListTemp.size() == 2) {
				// With two main accounts the compact bar shows the selected "_n" button plus the
				// other service's "_p" button.
				views.setViewVisibility(R.id.widget_one_service_btn, View.VISIBLE);
				if (sns.equals("fb")) {
					views.setViewVisibility(R.id.widget_one_facebook_btn_n, View.VISIBLE);
					views.setViewVisibility(R.id.widget_one_facebook_btn_p, View.GONE);

					for (int i = 0; i < accountListTemp.size(); i++) {
						if (accountListTemp.get(i).equals("tw")) {
							views.setViewVisibility(R.id.widget_one_twitter_btn_p, View.VISIBLE);
						} else if (accountListTemp.get(i).equals("ms")) {
							views.setViewVisibility(R.id.widget_one_myspace_btn_p, View.VISIBLE);
						}
					}
				} else if (sns.equals("tw")) {
					views.setViewVisibility(R.id.widget_one_twitter_btn_n, View.VISIBLE);
					views.setViewVisibility(R.id.widget_one_twitter_btn_p, View.GONE);
					for (int i = 0; i < accountListTemp.size(); i++) {
						if (accountListTemp.get(i).equals("fb")) {
							views.setViewVisibility(R.id.widget_one_facebook_btn_p, View.VISIBLE);
						} else if (accountListTemp.get(i).equals("ms")) {
							views.setViewVisibility(R.id.widget_one_myspace_btn_p, View.VISIBLE);
						}
					}
				} else if (sns.equals("ms")) {
					views.setViewVisibility(R.id.widget_one_myspace_btn_n, View.VISIBLE);
					views.setViewVisibility(R.id.widget_one_myspace_btn_p, View.GONE);
					for (int i = 0; i < accountListTemp.size(); i++) {
						if (accountListTemp.get(i).equals("fb")) {
							views.setViewVisibility(R.id.widget_one_facebook_btn_p, View.VISIBLE);
						} else if (accountListTemp.get(i).equals("tw")) {
							views.setViewVisibility(R.id.widget_one_twitter_btn_p, View.VISIBLE);
						}
					}
				}
			} else if (accountListTemp.size() > 2) {
				// With three main accounts the full bar is used, again with the selected service
				// as "_n" and the others as "_p".
				views.setViewVisibility(R.id.widget_service_btn, View.VISIBLE);
				if (sns.equals("fb")) {
					views.setViewVisibility(R.id.widget_facebook_btn_n, View.VISIBLE);
					views.setViewVisibility(R.id.widget_facebook_btn_p, View.GONE);

					for (int i = 0; i < accountListTemp.size(); i++) {
						if (accountListTemp.get(i).equals("tw")) {
							views.setViewVisibility(R.id.widget_twitter_btn_p, View.VISIBLE);
							views.setViewVisibility(R.id.widget_twitter_btn_n, View.GONE);
						} else if (accountListTemp.get(i).equals("ms")) {
							views.setViewVisibility(R.id.widget_myspace_btn_p, View.VISIBLE);
							views.setViewVisibility(R.id.widget_myspace_btn_n, View.GONE);
						}
					}
				} else if (sns.equals("tw")) {
					views.setViewVisibility(R.id.widget_twitter_btn_n, View.VISIBLE);
					views.setViewVisibility(R.id.widget_twitter_btn_p, View.GONE);
					for (int i = 0; i < accountListTemp.size(); i++) {
						if (accountListTemp.get(i).equals("fb")) {
							views.setViewVisibility(R.id.widget_facebook_btn_p, View.VISIBLE);
							views.setViewVisibility(R.id.widget_facebook_btn_n, View.GONE);
						} else if (accountListTemp.get(i).equals("ms")) {
							views.setViewVisibility(R.id.widget_myspace_btn_p, View.VISIBLE);
							views.setViewVisibility(R.id.widget_myspace_btn_n, View.GONE);
						}
					}
				} else if (sns.equals("ms")) {
					views.setViewVisibility(R.id.widget_myspace_btn_n, View.VISIBLE);
					views.setViewVisibility(R.id.widget_myspace_btn_p, View.GONE);
					for (int i = 0; i < accountListTemp.size(); i++) {
						if (accountListTemp.get(i).equals("fb")) {
							views.setViewVisibility(R.id.widget_facebook_btn_p, View.VISIBLE);
							views.setViewVisibility(R.id.widget_facebook_btn_n, View.GONE);
						} else if (accountListTemp.get(i).equals("tw")) {
							views.setViewVisibility(R.id.widget_twitter_btn_p, View.VISIBLE);
							views.setViewVisibility(R.id.widget_twitter_btn_n, View.GONE);
						}
					}
				}
			}

			// Each "_p" button restarts this service with the matching tab action, which lands in
			// onStartCommand; each of the three PendingIntents gets its own request code.
			Intent settingService = null;
			PendingIntent pendingIntent = null;
			settingService = new Intent("android.appwidget.action.AGGREGATOR_FACEBOOK");
			
			settingService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			settingService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			settingService.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			settingService.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// getService, so the tap reaches onStartCommand directly rather than opening an
			// activity.
			pendingIntent = PendingIntent.getService(this, 600, settingService,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_one_facebook_btn_p,
					pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_facebook_btn_p,
					pendingIntent);

			Intent settingService0 = null;
			PendingIntent pendingIntent0 = null;
			settingService0 = new Intent("android.appwidget.action.AGGREGATOR_TWITTER");
			
			settingService0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			settingService0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			settingService0.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			settingService0.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			pendingIntent0 = PendingIntent.getService(this, 666, settingService0,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_one_twitter_btn_p,
					pendingIntent0);
			views.setOnClickPendingIntent(R.id.widget_twitter_btn_p, pendingIntent0);
			
			Intent settingService1 = null;
			PendingIntent pendingIntent1 = null;
			settingService1 = new Intent("android.appwidget.action.AGGREGATOR_MYSPACE");
			
			settingService1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			settingService1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			settingService1.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			settingService1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			pendingIntent1 = PendingIntent.getService(this, 498, settingService1,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_one_myspace_btn_p, pendingIntent1);
			views.setOnClickPendingIntent(R.id.widget_myspace_btn_p, pendingIntent1);
			
			// NULL setting
			Intent disableService = new Intent("android.appwidget.action.AGGREGATOR_DUMMY");
			// "_n" buttons, the currently selected tab, get a broadcast with the
			// "AGGREGATOR_DUMMY" action, so a tap on the current tab does not reach this service.
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 1,disableService,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_one_facebook_btn_n,pendingIntent2);
			views.setOnClickPendingIntent(R.id.widget_facebook_btn_n,pendingIntent2);
			views.setOnClickPendingIntent(R.id.widget_one_twitter_btn_n,pendingIntent2);
			views.setOnClickPendingIntent(R.id.widget_twitter_btn_n,pendingIntent2);
			views.setOnClickPendingIntent(R.id.widget_one_myspace_btn_n,pendingIntent2);
			views.setOnClickPendingIntent(R.id.widget_myspace_btn_n,pendingIntent2);
			//end null setting
		}
	}

	/**
	 * Rebuilds userId, snsId and ownerId from the current account list, keeping only main accounts
	 * in list order, and returns snsId itself. Example: accounts "fb" main, "tw" not main, "ms"
	 * main give snsId ["fb","ms"], so bFeedValid[1] then refers to "ms".
	 */
	private List<String> mainAccountCheck() {
		Logging.d("FeedWidgetUpdateService", "mainAccountCheck");
		m_accountList = m_accountFacade.getAccountList();
		userId.clear();
		snsId.clear();
		ownerId.clear();
		for (int inx = 0; inx < m_accountList.size(); inx++) {

			account = m_accountList.get(inx);

			Logging.d("FeedWidgetUpdateService", "mainAccountCheck - account.getSnsId() : "
					+ account.getSnsId() + ", account.getUserId() : "
					+ account.getUserId());

			if (account.isMain()) {
				userId.add(account.getUserId());
				snsId.add(account.getSnsId());
				ownerId.add(account.getUserId());
			}
		}

		return snsId;
	}

	/**
	 * Switches the body to loading and starts the background fetch; waitLoadingWidget then resets
	 * the footer views set here and pushes the update.
	 */
	private void widgetStartInit() {
		Logging.d("FeedWidgetUpdateService", "widgetStartInit");
		
		views.setViewVisibility(R.id.widget_friends_body, View.GONE);
		views.setViewVisibility(R.id.widget_friends_body_tw, View.GONE);
		views.setViewVisibility(R.id.widget_friends_body_ms, View.GONE);
		views.setViewVisibility(R.id.widget_no_body, View.GONE);
		views.setViewVisibility(R.id.widget_no_account, View.GONE);
		views.setViewVisibility(R.id.widget_account_logout, View.GONE);
		views.setViewVisibility(R.id.widget_wait_loading, View.VISIBLE);
		views.setViewVisibility(R.id.widget_refresh_view, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_view, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_no_account, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_loading, View.VISIBLE);

		waitLoadingWidget();
		getFeedInfo();
	}

	/**
	 * Runs the fetch on a new thread. It re-registers this service as the feed listener for the
	 * selected tab, removing first so only one registration exists. The first main account of the
	 * tab marks the service in flight if its cache is empty, raises the request count and asks for
	 * either a refresh or the widget list. Results arrive later through the onFeed* callbacks.
	 */
	private void getFeedInfo() {
		Logging.d("FeedWidgetUpdateService", "getFeedInfo");
		Thread statusThread1 = new Thread(null, new Runnable() {
			@Override
			public void run() {
				m_FeedFacade.removeFeedUpdateListener(tabSnsId,FeedWidgetUpdateService.this);
				m_FeedFacade.addFeedUpdateListener(tabSnsId,FeedWidgetUpdateService.this);
				for (int inx = 0; inx < m_accountList.size(); inx++) {
					account = (AccountInfo) m_accountList.get(inx);
					if (account.isMain()) {
						String currentSnsId = account.getSnsId();
						// An empty sns id on a main account ends the whole search without sending
						// a request.
						if (Util.isEmpty(currentSnsId))
							return;
						if ((currentSnsId.equals(tabSnsId) ? true : false)
								&& (currentSnsId.equals("fb")
										|| currentSnsId.equals("tw") || currentSnsId
										.equals("ms"))) {

							// An empty cache marks the service in flight, which makes widgetInit
							// show loading rather than start a second fetch.
							List<Feed> m_feedTempList = getFeedListBySNSId(currentSnsId);
							if (m_feedTempList.size() == 0)
								cbFlagList.put(currentSnsId, true);

							int count = reqCountList.get(tabSnsId);
							reqCountList.put(tabSnsId, ++count);

							// isRefresh is consumed here, so only the first fetch after a refresh
							// start uses refreshAllFeedForWidgetList.
							if (isRefresh==true) {
								Logging.d("FeedWidgetUpdateService", "ISREFRESH==YES : refreshAllFeedForWidgetList()");
								isRefresh = false;
								m_FeedFacade.refreshAllFeedForWidgetList(currentSnsId,
										account.getUserId(),
										FeedWidgetUpdateService.this);
							} else {
								Logging.d("FeedWidgetUpdateService", "ISREFRESH==NO : getFeedForWidgetList()");
								m_FeedFacade.getFeedForWidgetList(currentSnsId,	account.getUserId(),
											FeedWidgetUpdateService.this);
							}
							break;

						}
					} // isMain if
				}

			}
		});
		statusThread1.start();
	}

	/**
	 * Returns AccountBehavior.isPrefUserMain for the service; callers treat 1 as logged in, and
	 * updateFeedWidget treats -1 as logged out.
	 */
	private int getLoginInfo(String snsID) {
		AccountBehavior accountBehavior = AccountBehavior.getInstance(this);
		int isLogin = accountBehavior.isPrefUserMain(snsID);
		Logging.d("FeedWidgetUpdateService", "getLoginInfo : " + isLogin);

		return isLogin;
	}
	
	/**
	 * Redraws on the main thread from a fresh RemoteViews, so visibility set for a previous state
	 * is not carried over.
	 */
	private void updateFeedWidget() {
		// Posting lets fetch callbacks and avatar threads call this from any thread, while the
		// drawing runs on the handler's thread. A logged-out tab shows the logout view; otherwise
		// the list or empty body is drawn and updateWidgetRefreshButtonView pushes the result.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				views = getRemoteView();

				int isLogin = getLoginInfo(tabSnsId);
				// createTap runs again on the fresh RemoteViews because the tab bar state is not
				// copied from the old views.
				createTap(tabSnsId);

				if (isLogin == -1) {
					accountLogoutAppWidget();
				} else if (snsId.size() > 0) {
					checkTotalAppWidget(isLogin);
					updateWidgetRefreshButtonView();
				}
			}
		});
	}
	
	/**
	 * The three-row layout for Global.DEFAULT_MAX_WIDGET 3, the four-row layout otherwise; the row
	 * id arrays assume the fourth row exists only in the latter.
	 */
	private RemoteViews getRemoteView() {
		if (Global.DEFAULT_MAX_WIDGET == 3) {
			return new RemoteViews(getPackageName(),
					R.layout.widget_aggregator_feed3_st);
		} else {
			return new RemoteViews(getPackageName(),
					R.layout.widget_aggregator_st);
		}
	}
	
	/**
	 * Shows the API error only if the failing service is the selected tab, its cache is still
	 * empty and no other request for it remains. Example: a count of 2 falls to 1 on the first
	 * failure and nothing is shown; the next failure brings it to 0 and the error appears.
	 */
	private void feedInfoException(String sns) {
		List<Feed> m_feedTempList = null;
		if (sns.equals("fb")) {
			m_feedTempList = m_fbFeedList;
		} else if (sns.equals("tw")) {
			m_feedTempList = m_twFeedList;
		} else if (sns.equals("ms")) {
			m_feedTempList = m_msFeedList;
		}
		
		if (((m_feedTempList == null) || (m_feedTempList.size() == 0))
				&& sns.equals(tabSnsId)) {
			int count = reqCountList.get(sns);
			count--;
			// The count is held at 0 so repeated failures cannot push it negative and block the
			// error view later.
			if(count<0){
				count=0;
			}
			reqCountList.put(sns, count);
			if (count == 0) {
				Logging.d("FeedWidgetUpdateService", "feedInfoException");
	
				refreshButtonView = 1;
				noFriendsDataAppWidget();
				views.setTextViewText(R.id.widget_no_body_tv,getString(R.string.server_api_error_msg));
				updateWidgetNavigationButton();
				updateWidgetRefreshButtonView();
			}
		}
	}
		
	/**
	 * Points m_feedAllList at the selected cache and draws its current page, or the empty body
	 * when it has no entries. Nothing is pushed here; updateFeedWidget follows with
	 * updateWidgetRefreshButtonView, which pushes.
	 */
	private void checkTotalAppWidget(int loginState) {
		Logging.d("FeedWidgetUpdateService", "checkTotalAppWidget");
		
		if (tabSnsId.equals("fb")) {
			m_feedAllList = m_fbFeedList;
		} else if (tabSnsId.equals("tw")) {
			m_feedAllList = m_twFeedList;
		} else if (tabSnsId.equals("ms")) {
			m_feedAllList = m_msFeedList;
		}
		// refreshButtonView 2 marks that items are shown; either value above 0 makes the footer
		// show the update time and refresh button.
		if (m_feedAllList.size() > 0) {
			refreshButtonView = 2;
    		updateAppWidgetFriends();
		} else {
			if (loginState == 1) {
				// logged in, but no feeds
				Logging.d("FeedWidgetUpdateService", "NO FEEDS");
				refreshButtonView = 1;
				noFriendsDataAppWidget();
			} else {
				// Network Error
				Logging.d("FeedWidgetUpdateService", "Network Connect Fail or InvalidResponseException : " + loginState);
				refreshButtonView = 1;
				noFriendsDataAppWidget();

				if (loginState != 1) {
        			views.setTextViewText(R.id.widget_no_body_tv, getString(R.string.server_api_error_msg));
				}
			}
		}
		updateWidgetNavigationButton();
	}

	
	/**
	 * Shows the logged-out view for the selected tab and pushes it. Its cache is cleared so the
	 * next login refetches, and refreshButtonView 0 keeps the update time and refresh button from
	 * being filled. Tapping the message or footer opens the service's login action.
	 */
	private void accountLogoutAppWidget() {
		Logging.d("FeedWidgetUpdateService", "accountLogoutAppWidget");
		
		List<Feed> m_feedTempList = null;
		if (tabSnsId.equals("fb")) {
			m_feedTempList = m_fbFeedList;
		} else if (tabSnsId.equals("tw")) {
			m_feedTempList = m_twFeedList;
		} else if (tabSnsId.equals("ms")) {
			m_feedTempList = m_msFeedList;
		}
		// The selected tab must be "fb", "tw" or "ms"; any other value leaves the list null here.
		m_feedTempList.clear();
		
		refreshButtonView = 0;
		views.setViewVisibility(R.id.widget_friends_body, View.GONE);
		views.setViewVisibility(R.id.widget_friends_body_ms, View.GONE);
		views.setViewVisibility(R.id.widget_friends_body_tw, View.GONE);			
		views.setViewVisibility(R.id.widget_wait_loading, View.GONE);
		views.setViewVisibility(R.id.widget_no_account, View.GONE);
		views.setViewVisibility(R.id.widget_no_body, View.GONE);
		views.setViewVisibility(R.id.widget_friends_body, View.GONE);
		views.setViewVisibility(R.id.widget_refresh_view, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_view, View.VISIBLE);
		views.setViewVisibility(R.id.widget_account_logout, View.VISIBLE);
		views.setViewVisibility(R.id.widget_bottom_loading, View.GONE);
		
		// The login intent is not started directly: it is serialised with toUri(0) into the
		// "person_uri" extra of a WIDGETBASE activity intent. Every click target in this class
		// that opens an activity uses the same wrapping.
		Intent intent = new Intent(UIConst.getSnsLoginAction(tabSnsId));
		intent.putExtra("sns_id", tabSnsId);
		intent.putExtra("from_module", "external");
		intent.putExtra("fromFeedWidget", true);

		Intent settingService = null;
		PendingIntent pendingIntent = null;

		settingService = new Intent();
		settingService.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
		settingService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		settingService.putExtra("person_uri", intent.toUri(0));

		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
		// wrapped login intent always names the current tab.
		pendingIntent = PendingIntent.getActivity(this, 7777, settingService,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_account_logout,
				pendingIntent);
		views.setOnClickPendingIntent(R.id.widget_bottom_view, pendingIntent);

		ComponentName cn = new ComponentName(this,
				FeedWidgetAggregatorProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(cn, views);
	}
	
	/**
	 * Returns the first platform account of the service's account type, or null when there is
	 * none.
	 */
	protected Account getPlatformSnsAccount(String snsId) {
		AccountManager am = AccountManager.get(this);
		Account[] accounts = am.getAccountsByType(Global.getAccountType(snsId));

		Account account = null;
		if (accounts.length > 0) {
			account = accounts[0];
		}

		return account;
	}
	
	/**
	 * Removes the first platform account of each of the three types on its own thread;
	 * removeAccount gets no callback or handler, so the results are not observed.
	 */
	private void removeAllAccounts() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Account account = getPlatformSnsAccount("fb");

				if (account != null) {
					AccountManager am = AccountManager.get(getApplication());
					am.removeAccount(account, null, null);
				}

				account = getPlatformSnsAccount("tw");

				if (account != null) {
					AccountManager am = AccountManager.get(getApplication());
					am.removeAccount(account, null, null);
				}

				account = getPlatformSnsAccount("ms");

				if (account != null) {
					AccountManager am = AccountManager.get(getApplication());
					am.removeAccount(account, null, null);
				}
			}
		}).start();
	}
	
	/**
	 * Shown when no main accounts remain. It removes platform accounts, empties all three caches,
	 * shows the no-account view whose taps open the system sync settings through the WIDGETBASE
	 * wrapper, and pushes the result.
	 */
	private void noAccountAppWidget() {
		Logging.d("FeedWidgetUpdateService", "noAccountAppWidget");

		removeAllAccounts();

		m_fbFeedList.clear();
		m_twFeedList.clear();
		m_msFeedList.clear();

		views.setViewVisibility(R.id.widget_service_btn, View.GONE);
		views.setViewVisibility(R.id.widget_one_service_btn, View.GONE);
		views.setViewVisibility(R.id.widget_friends_body, View.GONE);
		views.setViewVisibility(R.id.widget_friends_body_ms, View.GONE);
		views.setViewVisibility(R.id.widget_friends_body_tw, View.GONE);
		views.setViewVisibility(R.id.widget_account_logout, View.GONE);
		views.setViewVisibility(R.id.widget_wait_loading, View.GONE);
		views.setViewVisibility(R.id.widget_no_body, View.GONE);
		views.setViewVisibility(R.id.widget_refresh_view, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_view, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_loading, View.GONE);
		views.setViewVisibility(R.id.widget_no_service_btn, View.VISIBLE);
		views.setViewVisibility(R.id.widget_no_account, View.VISIBLE);
		views.setViewVisibility(R.id.widget_bottom_no_account, View.VISIBLE);
		
		Intent syncService = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
		Intent settingService = new Intent();
		settingService.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
		settingService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		settingService.putExtra("person_uri", syncService.toUri(0));

		// Flags 0 make getActivity return an existing matching PendingIntent unchanged rather than
		// updating its extras.
		PendingIntent pendingIntent1 = PendingIntent.getActivity(this, 1948,
				settingService, 0);

		views.setOnClickPendingIntent(R.id.widget_no_account, pendingIntent1);
		views.setOnClickPendingIntent(R.id.widget_bottom_no_account,
				pendingIntent1);

		ComponentName cn = new ComponentName(this,
				FeedWidgetAggregatorProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(cn, views);
	}
	
	/**
	 * Switches the body to the empty message and hides every other body state. The message text is
	 * left to the caller, which sets an error string when needed; nothing is pushed here.
	 */
	private void noFriendsDataAppWidget() {
		Logging.d("FeedWidgetUpdateService", "noFriendsDataAppWidget");
		views.setViewVisibility(R.id.widget_friends_body, View.GONE);
		views.setViewVisibility(R.id.widget_friends_body_ms, View.GONE);
		views.setViewVisibility(R.id.widget_friends_body_tw, View.GONE);
		views.setViewVisibility(R.id.widget_no_account, View.GONE);
		views.setViewVisibility(R.id.widget_account_logout, View.GONE);
		views.setViewVisibility(R.id.widget_wait_loading, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_no_account, View.GONE);
		views.setViewVisibility(R.id.widget_no_body, View.VISIBLE);
	}
	
	/**
	 * Shows the loading body with the refresh footer and pushes it. During a refresh it also swaps
	 * in the disabled update button and the loading time label so the refresh cannot be tapped
	 * twice.
	 */
	private void waitLoadingWidget() {
		Logging.d("FeedWidgetUpdateService", "waitLoadingWidget");
		views.setViewVisibility(R.id.widget_no_body, View.GONE);
		views.setViewVisibility(R.id.widget_account_logout, View.GONE);
		views.setViewVisibility(R.id.widget_friends_body, View.GONE);
		views.setViewVisibility(R.id.widget_friends_body_ms, View.GONE);			
		views.setViewVisibility(R.id.widget_friends_body_tw, View.GONE);	
		views.setViewVisibility(R.id.widget_no_account, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_no_account, View.GONE);
		views.setViewVisibility(R.id.widget_wait_loading, View.VISIBLE);
		views.setViewVisibility(R.id.widget_refresh_view, View.VISIBLE);
		views.setViewVisibility(R.id.widget_bottom_view, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_loading, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_no_account, View.GONE);
		
		if(isRefresh == true){
			Logging.d("FeedWidgetUpdateService", "isRefresh = true");
			views.setViewVisibility(R.id.widget_each_update, View.GONE);
			views.setViewVisibility(R.id.widget_each_update_disable, View.VISIBLE);
			views.setViewVisibility(R.id.refreshed_time, View.GONE);
			views.setViewVisibility(R.id.refreshed_time_loading, View.VISIBLE);
		}
		// registerHomeIcon needs tabSnsId or at least one entry in snsId.
		registerHomeIcon();
		
		ComponentName cn = new ComponentName(this,
				FeedWidgetAggregatorProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(cn, views);
	}
	
	/**
	 * Binds the home icon to the selected service's home action with currentUserId, through the
	 * WIDGETBASE wrapper. A null tabSnsId falls back to the first main account, and each service
	 * has its own request code.
	 */
	private void registerHomeIcon(){
		Intent newIntent = null;
		Intent settingService = null;
		PendingIntent pendingIntent2 = null;

		if(tabSnsId == null){
			tabSnsId = snsId.get(0);
		}
		
		if(tabSnsId.equals("fb")){
			newIntent = new Intent("com.lge.sns.feed.intent.action.VIEW_FACEBOOK_HOME");
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);			
			newIntent.putExtra("sns_id", tabSnsId);
			newIntent.putExtra("user_id", currentUserId);
			
			settingService = new Intent();
			settingService.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
			settingService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			settingService.putExtra("person_uri", newIntent.toUri(0));
			pendingIntent2 = PendingIntent.getActivity(this, 111, settingService, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_home_icon, pendingIntent2);
		}else if(tabSnsId.equals("tw")){
			newIntent = new Intent("com.lge.sns.feed.intent.action.VIEW_TWITTER_HOME");

			newIntent.putExtra("sns_id", tabSnsId);
			newIntent.putExtra("user_id", currentUserId);
			
			settingService = new Intent();
			settingService.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
			settingService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			settingService.putExtra("person_uri", newIntent.toUri(0));
			pendingIntent2 = PendingIntent.getActivity(this, 222, settingService, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_home_icon, pendingIntent2);
		}else if(tabSnsId.equals("ms")){
			newIntent = new Intent("com.lge.sns.feed.intent.action.VIEW_MYSPACE_HOME");
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);			
			
			newIntent.putExtra("sns_id", tabSnsId);
			newIntent.putExtra("user_id", currentUserId);
			
			settingService = new Intent();
			settingService.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
			settingService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			settingService.putExtra("person_uri", newIntent.toUri(0));
			pendingIntent2 = PendingIntent.getActivity(this, 333, settingService, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_home_icon, pendingIntent2);
		}
	}

	/**
	 * Shows the body container of the selected tab and fills its current page. Example with three
	 * rows and seven cached feeds: page 1 shows indices 0 to 2; page 3 starts at index 6, leaves
	 * one item, so one row is filled and the rest are hidden.
	 */
	private void updateAppWidgetFriends() {
		Logging.d("FeedWidgetUpdateService", "updateAppWidgetFriends");

		views.setViewVisibility(R.id.widget_no_account, View.GONE);
		views.setViewVisibility(R.id.widget_no_body, View.GONE);
		views.setViewVisibility(R.id.widget_account_logout, View.GONE);
		views.setViewVisibility(R.id.widget_wait_loading, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_no_account, View.GONE);
		
		if (tabSnsId.equals("ms")) {
			views.setViewVisibility(R.id.widget_friends_body_ms, View.VISIBLE);
			views.setViewVisibility(R.id.widget_friends_body, View.GONE);
			views.setViewVisibility(R.id.widget_friends_body_tw, View.GONE);
			
			views.setViewVisibility(R.id.widget_friends_body_first_ms, View.VISIBLE);
			views.setViewVisibility(R.id.widget_friends_body_second_ms, View.VISIBLE);
			views.setViewVisibility(R.id.widget_friends_body_third_ms, View.VISIBLE);
			if (Global.DEFAULT_MAX_WIDGET == 4)
				views.setViewVisibility(R.id.widget_friends_body_fourth_ms, View.VISIBLE);
		} else if (tabSnsId.equals("tw")) {
			
			views.setViewVisibility(R.id.widget_friends_body_tw, View.VISIBLE);
			views.setViewVisibility(R.id.widget_friends_body, View.GONE);
			views.setViewVisibility(R.id.widget_friends_body_ms, View.GONE);
			
			views.setViewVisibility(R.id.widget_friends_body_first_tw, View.VISIBLE);
			views.setViewVisibility(R.id.widget_friends_body_second_tw, View.VISIBLE);
			views.setViewVisibility(R.id.widget_friends_body_third_tw, View.VISIBLE);
			if (Global.DEFAULT_MAX_WIDGET == 4)
				views.setViewVisibility(R.id.widget_friends_body_fourth_tw, View.VISIBLE);
		}
		else {
			views.setViewVisibility(R.id.widget_friends_body, View.VISIBLE);
			views.setViewVisibility(R.id.widget_friends_body_ms, View.GONE);
			views.setViewVisibility(R.id.widget_friends_body_tw, View.GONE);
			
			views.setViewVisibility(R.id.widget_friends_body_first, View.VISIBLE);
			views.setViewVisibility(R.id.widget_friends_body_second, View.VISIBLE);
			views.setViewVisibility(R.id.widget_friends_body_third, View.VISIBLE);
			if (Global.DEFAULT_MAX_WIDGET == 4)
				views.setViewVisibility(R.id.widget_friends_body_fourth, View.VISIBLE);
		}
		
		// Converts the one-based page to the first list index; page 2 with four rows starts at
		// index 4.
		int pageIdx = mPageNum - 1;
		int startIndex = pageIdx * Global.DEFAULT_MAX_WIDGET;
		
		int compareFeedListCount = m_feedAllList.size() - startIndex;
		int compareFeedListCountTemp = compareFeedListCount;
		
		// At most one page of rows; a page past the end of the list returns after the visibility
		// changes without filling any row.
		if (compareFeedListCountTemp > Global.DEFAULT_MAX_WIDGET) {
			compareFeedListCountTemp = Global.DEFAULT_MAX_WIDGET;
		} else {
			if (compareFeedListCountTemp <= 0) 
				return;
		}
		
		for (int itemIdx = 0; itemIdx < compareFeedListCountTemp; itemIdx++) {
			// Guards the list index in case the list shrank since the count was taken.
			if (startIndex + itemIdx >= m_feedAllList.size())
				break;
			
			Feed feed = (Feed) m_feedAllList.get(startIndex + itemIdx);
			switch (itemIdx) {
			case feedFirst:
				// A short last page hides the rows after its last item with INVISIBLE, which keeps
				// their space in the layout.
				if (compareFeedListCountTemp == 1) {
					views.setViewVisibility(R.id.widget_friends_body_second, View.INVISIBLE);
					views.setViewVisibility(R.id.widget_friends_body_third, View.INVISIBLE);
					if (Global.DEFAULT_MAX_WIDGET == 4)
						views.setViewVisibility(R.id.widget_friends_body_fourth, View.INVISIBLE);
				}
				updateAppWidgetFriendItem(feedFirst, (Feed) feed, itemIdx);
				break;

			case feedSecond:
				if (compareFeedListCountTemp == 2) {
					views.setViewVisibility(R.id.widget_friends_body_third, View.INVISIBLE);
					if (Global.DEFAULT_MAX_WIDGET == 4)
						views.setViewVisibility(R.id.widget_friends_body_fourth, View.INVISIBLE);
				}
				updateAppWidgetFriendItem(feedSecond, (Feed) feed, itemIdx);
				break;

			case feedThird:
				if ((compareFeedListCountTemp == 3) && (Global.DEFAULT_MAX_WIDGET == 4))
					views.setViewVisibility(R.id.widget_friends_body_fourth, View.INVISIBLE);
				updateAppWidgetFriendItem(feedThird, (Feed) feed, itemIdx);
				break;

			case feedFourth:
				updateAppWidgetFriendItem(feedFourth, (Feed) feed, itemIdx);
				break;
			}
		}
	}
	
	/**
	 * Fills one row from a feed: widgetIndex selects the view ids and itemIndex the PendingIntent
	 * request codes, and updateAppWidgetFriends passes the same value for both. The avatar comes
	 * from the cache or a per-service placeholder until getImage supplies it. The rest branches on
	 * the feed's own sns id.
	 */
	private void updateAppWidgetFriendItem(int widgetIndex,	Feed feed, int itemIndex) {
		
		final Bitmap bitmap;
		// Read under the map's lock because getImage threads put into it concurrently.
		synchronized (mAvatarList) {
			bitmap = mAvatarList.get(feed.getAvatarUrl());
		}
		
		if (feed.getSnsId().equals("ms")) {
			Logging.d("FeedWidgetUpdateService", "updateAppWidgetFriendItem~~~~~~~~~~~~SNS_MYSPACE");

			views.setViewVisibility(widget_friends_body_ms[widgetIndex], View.VISIBLE);
			views.setViewVisibility(widget_friends_icon[widgetIndex], View.VISIBLE);
			views.setViewVisibility(widget_friends_mood[widgetIndex], View.VISIBLE);
			views.setViewVisibility(widget_friends_emotion[widgetIndex], View.VISIBLE);
		
			if (bitmap != null) {
				views.setImageViewBitmap(widget_friends_avatar_ms[widgetIndex],	bitmap);
			}else{
				views.setImageViewResource(widget_friends_avatar_ms[widgetIndex], R.drawable.myspace_no_photo_small);
			}

			String displayName = feed.getDisplayName();
			String summary = feed.getContent();

			SpannableStringBuilder tmp = new SpannableStringBuilder();

			// The display name falls back to the user name and then to an empty string, so span
			// lengths below are never taken from null.
			if (Util.isEmpty(displayName))
				displayName = feed.getUserName();
			if (displayName == null)
				displayName = "";

			tmp.append(displayName + " ");
			// Colour and bold cover only the name, from 0 to its length, not the space appended
			// after it.
			tmp.setSpan(new ForegroundColorSpan(Color.rgb(38, 82, 164)), 0,
					displayName.length(), Spanned.SPAN_INTERMEDIATE);
		
			views.setImageViewResource(widget_friends_icon[widgetIndex], R.drawable.facebook_icon_small_event);
			summary = Util.isEmpty(summary) ? "" : summary;
			tmp.append(summary);
			
			tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, displayName.length(),
					Spanned.SPAN_INTERMEDIATE);
			
			// name
			views.setTextViewText(widget_friends_name_ms[widgetIndex], tmp);
			//published
			if (feed.getTextPublished() == null) {
				// Inside this branch getPublished() is non-null, so published_on is always the
				// current time and the text is relative to now, with the source appended when it
				// is not empty.
				if (feed.getPublished() != null) {
					Date published_on = feed.getPublished() == null ? feed
							.getPublished() : new Date(System
							.currentTimeMillis());
					String timestamp = Util.getRelativeTimeSpanString(this,
							feed.getPublished(), published_on,
							feed.getSnsId());

					String viaStr = Util.isEmpty(feed.getSource()) ? ""
							: timestamp + " " + getString(R.string.tw_fromsource_via) + " " + feed.getSource();

					views.setTextViewText(widget_friends_published_ms[widgetIndex],
							viaStr.length() > 0 ? viaStr : timestamp);
				}
			} else {
				// When the feed carries text for its publish time, the three-argument
				// relative-time variant is used instead.
				views.setTextViewText(widget_friends_published_ms[widgetIndex],
						Util.getRelativeTimeSpanString(this,
								feed.getPublished(), new Date(
										System.currentTimeMillis())));
			}
			
			// mood
			String tempStr = feed.getMoodFieldText();
			if(!Util.isEmpty(tempStr)) {
				Logging.d("FeedWidgetUpdateService", "feed.getMoodFieldText()="+feed.getMoodFieldText() + ", feed.getMoodEmoticon="+feed.getMoodEmoticon());
				// The text "(none)" with emoticon 0 or 1 clears the mood and hides its icon.
				// Otherwise the text is shown, and a non-zero emoticon n uses Feed.emoticonSet[n -
				// 1], so emoticon 3 shows emoticonSet[2].
				if (tempStr.equals("(none)") && (feed.getMoodEmoticon() == 0 || feed.getMoodEmoticon() == 1)) {
					views.setTextViewText(widget_friends_mood[widgetIndex], "");
					views.setViewVisibility(widget_friends_emotion[widgetIndex], View.GONE); 
				} else {
					views.setTextViewText(widget_friends_mood[widgetIndex], "Mood : " + tempStr);
					if( feed.getMoodEmoticon() != 0)
						views.setImageViewResource(widget_friends_emotion[widgetIndex],
							Feed.emoticonSet[feed.getMoodEmoticon() - 1]);
				}
			}else{
				views.setTextViewText(widget_friends_mood[widgetIndex], "");
				views.setViewVisibility(widget_friends_emotion[widgetIndex], View.GONE); 
			}

			// Tapping the avatar opens the author's profile, wrapped in WIDGETBASE with request
			// code itemIndex.
			Intent profileIntentMS = new Intent(
					UIConst.getProfileAction(feed.getSnsId()));
			profileIntentMS.putExtra("sns_id", feed.getSnsId());
			profileIntentMS.putExtra("user_id",	feed.getUserId());
			profileIntentMS.putExtra("friends_id", feed.getAuthorId());

			Intent settingServiceAvatarMS = null;
			PendingIntent pendingIntentAvatarMS = null;

			settingServiceAvatarMS = new Intent();
			settingServiceAvatarMS.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
			settingServiceAvatarMS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK	| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			settingServiceAvatarMS.putExtra("person_uri", profileIntentMS.toUri(0));

			pendingIntentAvatarMS = PendingIntent.getActivity(this,	itemIndex, settingServiceAvatarMS, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(widget_friends_avatar_ms[widgetIndex], pendingIntentAvatarMS);

			// Tapping the row opens the same profile action but also carries the attachments and
			// the Feed itself under "feed".
			Intent profileIntentMS1 = new Intent(UIConst.getProfileAction(feed.getSnsId()));
			profileIntentMS1.putExtra("sns_id", feed.getSnsId());
			profileIntentMS1.putExtra("user_id", feed.getUserId());
			profileIntentMS1.putExtra("friends_id", feed.getAuthorId());
			profileIntentMS1.putExtra("attach_list", feed.getFeedAttachment());

			Intent settingServiceAvatarMS1 = null;
			PendingIntent pendingIntentAvatarMS1 = null;

			settingServiceAvatarMS1 = new Intent();
			settingServiceAvatarMS1.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
			settingServiceAvatarMS1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			settingServiceAvatarMS1.putExtra("person_uri", profileIntentMS1.toUri(0));
			settingServiceAvatarMS1.putExtra("feed", feed);

			// All these PendingIntents share the WIDGETBASE action and intent matching ignores
			// extras, so each slot and click kind needs its own request code; adding 147 keeps row
			// codes apart from the avatar codes 0 to 3.
			pendingIntentAvatarMS1 = PendingIntent.getActivity(this, itemIndex+147, settingServiceAvatarMS1, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(widget_friends_body_ms[widgetIndex], pendingIntentAvatarMS1);
			
		} else if (feed.getSnsId().equals("fb")) {
			Logging.d("FeedWidgetUpdateService", "updateAppWidgetFriendItem : SNS_FACEBOOK");
			
			//setVisibility
			views.setViewVisibility(widget_friends_body[widgetIndex], View.VISIBLE);
			// Comment and like views start visible and are narrowed by the counts below.
			views.setViewVisibility(widget_friends_comment[widgetIndex], View.VISIBLE);
			views.setViewVisibility(widget_friends_like[widgetIndex], View.VISIBLE);
			views.setViewVisibility(widget_friends_icon[widgetIndex], View.VISIBLE);
			views.setViewVisibility(widget_friends_comment_img[widgetIndex], View.VISIBLE);
			views.setViewVisibility(widget_friends_like_img[widgetIndex], View.VISIBLE);
			//avatar
			if (bitmap != null) {
				views.setImageViewBitmap(widget_friends_avatar[widgetIndex], bitmap);
			} else {
				views.setImageViewResource(widget_friends_avatar[widgetIndex], R.drawable.port_linkbook_noimage);
			}

			// Same name fallback as the other branches; a wall-to-wall post then extends it to
			// "name > owner" and the colour span covers the whole extended name.
			String displayName = feed.getDisplayName();
			String summary = feed.getContent();
			String ownerNickName = feed.getOwnerNickName();

			SpannableStringBuilder tmp = new SpannableStringBuilder();

			if (Util.isEmpty(displayName))
				displayName = feed.getUserName();
			if (displayName == null)
				displayName = "";

			if (!Util.isEmpty(feed.getWallToWallId())
					&& !Util.isEmpty(ownerNickName))
				displayName += " > " + ownerNickName;

			tmp.append(displayName + " ");
			tmp.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), 0,
					displayName.length(), Spanned.SPAN_INTERMEDIATE);
			tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, displayName.length(),
					Spanned.SPAN_INTERMEDIATE);
			
			int comment_count = feed.getCommentCnt();
			int like_count = feed.getLikeCnt();
			String formattedComment = "";
			String formattedLike = "";

			// Counts of 0 and 1 use the singular resource. Example: 0 comments and 3 likes put
			// like_people formatted with 3 into the comment slot, with the like icon, and hide the
			// like slot.
			if (comment_count <= 1) {
				formattedComment = getString(R.string.link_one_comment,
						comment_count);
			} else {
				formattedComment = getString(R.string.link_comments,
						comment_count);
			}

			if (like_count <= 1) {
				formattedLike = getString(R.string.like_one_person, like_count);
			} else {
				formattedLike = getString(R.string.like_people, like_count);
			}
			// Both counts zero hide all four comment and like views.
			if (comment_count == 0 && like_count == 0) {
				views.setViewVisibility(widget_friends_comment_img[widgetIndex], View.GONE);
				views.setViewVisibility(widget_friends_like_img[widgetIndex], View.GONE);
				views.setViewVisibility(widget_friends_comment[widgetIndex], View.GONE);
				views.setViewVisibility(widget_friends_like[widgetIndex], View.GONE);
			} else if (comment_count == 0 && like_count != 0){
				views.setViewVisibility(widget_friends_comment_img[widgetIndex], View.VISIBLE);
				views.setImageViewResource(widget_friends_comment_img[widgetIndex], R.drawable.facebook_icon_like);
				views.setViewVisibility(widget_friends_like_img[widgetIndex], View.GONE);
				views.setTextViewText(widget_friends_comment[widgetIndex], formattedLike);
				views.setViewVisibility(widget_friends_like[widgetIndex], View.GONE);
			}else if (comment_count != 0 && like_count == 0){
				views.setViewVisibility(widget_friends_comment_img[widgetIndex], View.VISIBLE);
				views.setImageViewResource(widget_friends_comment_img[widgetIndex], R.drawable.facebook_icon_comment);
				views.setViewVisibility(widget_friends_like_img[widgetIndex], View.GONE);
				views.setTextViewText(widget_friends_comment[widgetIndex], formattedComment);
				views.setViewVisibility(widget_friends_like[widgetIndex], View.GONE);
			}else{
				views.setViewVisibility(widget_friends_comment_img[widgetIndex], View.VISIBLE);
				views.setViewVisibility(widget_friends_like_img[widgetIndex], View.VISIBLE);
				views.setImageViewResource(widget_friends_comment_img[widgetIndex], R.drawable.facebook_icon_comment);
				views.setImageViewResource(widget_friends_like_img[widgetIndex], R.drawable.facebook_icon_like);
				views.setTextViewText(widget_friends_comment[widgetIndex], formattedComment);
				views.setTextViewText(widget_friends_like[widgetIndex], formattedLike);
			}
			
			attachList = feed.getFeedAttachment();
			
			// Event, link, note, photo and video posts append a label and the first attachment's
			// text, then colour that text. The index is the name length plus the label-with-space
			// length plus 1, which is where the attachment text begins after "name " and "label ".
			// Example: a 3-character name and a 5-character label give 3 + 6 + 1 = 10.
			if (feed.getCategory().equals("event")) {
				String tmpStrPost = "";
				if (attachList != null && attachList.size() > 0) {
					tmpStrPost = attachList.get(0).getAttachName();
				}

				tmp.append(getString(R.string.widget_post_event) + " " + tmpStrPost);
				String tmpStr1 = getString(R.string.widget_post_event) + " ";
				int index = displayName.length() + tmpStr1.length() + 1;
				tmp.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)),
						index,	displayName.length() + tmpStr1.length() + tmpStrPost.length() + 1, Spanned.SPAN_INTERMEDIATE);
				views.setImageViewResource(widget_friends_icon[widgetIndex], R.drawable.facebook_icon_small_event);
			}
			else if (feed.getCategory().equals("link") || feed.getCategory().equals("swf")) {
				// Link and shared-video posts fall back from the attachment name to its
				// description, then to the feed caption, then to an empty string.
				Logging.d("FeedWidgetUpdateService", "FEEDTYPE2===>" + feed.getCategory());
				
				String tmpStrPost = "";
				if (attachList != null && attachList.size() > 0) {
					tmpStrPost = attachList.get(0).getAttachName();
					
					if(Util.isEmpty(tmpStrPost)) {
						tmpStrPost = attachList.get(0).getDescript();
					}
					if(Util.isEmpty(tmpStrPost)) {
						tmpStrPost = feed.getCaption();
					}

					tmpStrPost = tmpStrPost == null ? "" : tmpStrPost;
				}

				tmp.append(getString(R.string.widget_post_link) + " " + tmpStrPost);

				String tmpStr1 = getString(R.string.widget_post_link) + " ";
				int index = displayName.length() + tmpStr1.length() + 1;
				// An empty link text still gets a span, in black; its range then has no width.
				if (tmpStrPost.length() > 0){
					tmp.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)),
						index,	displayName.length() + tmpStr1.length() + tmpStrPost.length() + 1, Spanned.SPAN_INTERMEDIATE);
				} else{ 
					tmp.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
							index,	displayName.length() + tmpStr1.length() + tmpStrPost.length() + 1, Spanned.SPAN_INTERMEDIATE);
				}
				views.setImageViewResource(widget_friends_icon[widgetIndex], R.drawable.facebook_icon_small_link);
				
			} else if (feed.getCategory().equals("note")) {
				Logging.d("FeedWidgetUpdateService", "FEEDTYPE3===>" + feed.getCategory());
				
				String tmpStrPost = "";
				
				if (attachList != null) {
					if (attachList.size() > 0) {
						tmpStrPost = attachList.get(0).getAttachName();
					}
				}
				tmp.append(getString(R.string.widget_post_note) + " " + tmpStrPost);
				String tmpStr1 = getString(R.string.widget_post_note) + " ";
				int index = displayName.length() + tmpStr1.length() + 1;
				tmp.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)),
						index,	displayName.length() + tmpStr1.length() + tmpStrPost.length() + 1, Spanned.SPAN_INTERMEDIATE);
				views.setImageViewResource(widget_friends_icon[widgetIndex], R.drawable.facebook_icon_small_memo);
			} else if (feed.getCategory().equals("photo")) {
				// Photo posts show the folder name of the first attachment rather than its name.
				Logging.d("FeedWidgetUpdateService", "FEEDTYPE4===>" + feed.getCategory());
				
				String albumName = "";

				if (attachList != null) {
					if (attachList.size() > 0) {
						albumName = attachList.get(0).getFolderName();
					}
				}
				if(albumName == null){
					albumName = "";
				}
				tmp.append(getString(R.string.widget_upload_photo) + " " + albumName);
				String tmpStr1 = getString(R.string.widget_upload_photo) + " ";
				int index = displayName.length() + tmpStr1.length() + 1;
				tmp.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)),
						index,	displayName.length() + tmpStr1.length() + albumName.length() + 1, Spanned.SPAN_INTERMEDIATE);
				views.setImageViewResource(widget_friends_icon[widgetIndex], R.drawable.facebook_icon_small_photo);
			} else if (feed.getCategory().equals("video")) {
				Logging.d("FeedWidgetUpdateService", "FEEDTYPE5===>" + feed.getCategory());
				
				String albumName = "";
				
				if (attachList != null) {
					if (attachList.size() > 0) {
						albumName = attachList.get(0).getAttachName();
					}
				}
				tmp.append(getString(R.string.widget_upload_video) + " " + albumName);
				String tmpStr1 = getString(R.string.widget_upload_video) + " ";
				int index = displayName.length() + tmpStr1.length() + 1;
				tmp.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)),
						index,	displayName.length() + tmpStr1.length() + albumName.length() + 1, Spanned.SPAN_INTERMEDIATE);
				views.setImageViewResource(widget_friends_icon[widgetIndex], R.drawable.facebook_icon_small_video);
			} else if (feed.getCategory().equals("profileStatus")) {
				// Status updates show the content itself and no category icon.
				Logging.d("FeedWidgetUpdateService", "FEEDTYPE6===>" + feed.getCategory());
				
				summary = Util.isEmpty(summary) ? "" : summary;
				tmp.append(summary);
				
				views.setViewVisibility(widget_friends_icon[widgetIndex], View.GONE);
			} else {
				// Any other category also shows the content directly and hides the icon.
				Logging.d("FeedWidgetUpdateService", "FEEDTYPE7===>" + feed.getCategory());
				
				tmp.append(summary);
				
				views.setViewVisibility(widget_friends_icon[widgetIndex], View.GONE);
			}
		
			views.setTextViewText(widget_friends_name[widgetIndex], tmp);

			if (feed.getTextPublished() == null) {
				if (feed.getPublished() != null) {
					Date published_on = feed.getPublished() == null ? feed
							.getPublished() : new Date(System
							.currentTimeMillis());
					String timestamp = Util.getRelativeTimeSpanString(this,
							feed.getPublished(), published_on,
							feed.getSnsId());
					// The "fb" and "tw" rows append a literal " via " before the source, while the
					// "ms" row uses a string resource.
					String viaStr = Util.isEmpty(feed.getSource()) ? ""
							: timestamp + " via " + feed.getSource();
					views.setTextViewText(widget_friends_published[widgetIndex],
							viaStr.length() > 0 ? viaStr : timestamp);
				}
			} else {
				views.setTextViewText(widget_friends_published[widgetIndex],
						Util.getRelativeTimeSpanString(this,
								feed.getPublished(), new Date(
										System.currentTimeMillis())));
			}

			// all intent
			Intent profileIntent = new Intent(
					UIConst.getProfileAction(feed.getSnsId()));
			// The avatar tap opens the author's profile through WIDGETBASE with request code
			// itemIndex.
			profileIntent.putExtra("sns_id", feed.getSnsId());
			profileIntent.putExtra("user_id", feed.getUserId());
			profileIntent.putExtra("friends_id", feed.getAuthorId());

			Intent settingServiceAvatar = null;
			PendingIntent pendingIntentAvatar = null;

			settingServiceAvatar = new Intent();
			settingServiceAvatar.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
			settingServiceAvatar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			settingServiceAvatar.putExtra("person_uri",
					profileIntent.toUri(0));

			pendingIntentAvatar = PendingIntent.getActivity(this,
					itemIndex, settingServiceAvatar,
					PendingIntent.FLAG_UPDATE_CURRENT);

			views.setOnClickPendingIntent(widget_friends_avatar[widgetIndex],
					pendingIntentAvatar);

			// write
			Intent writeFeedIntent = new Intent("com.lge.sns.feed.intent.action.WRITE_FEED_COMMENT");
			// The row tap opens the write-comment action for this feed and also carries the Feed
			// itself; adding 258 keeps its request code apart from the other slots and kinds.
			writeFeedIntent.putExtra("sns_id", feed.getSnsId());
			writeFeedIntent.putExtra("user_id", feed.getUserId());
			writeFeedIntent.putExtra("feed_type", feed.getFeedType());

			Intent settingService = null;
			PendingIntent pendingIntent = null;

			settingService = new Intent();
			settingService.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
			settingService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			settingService.putExtra("person_uri",
					writeFeedIntent.toUri(0));
			settingService.putExtra("feed", feed);

			pendingIntent = PendingIntent.getActivity(this, itemIndex + 258,
					settingService, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(widget_friends_body[widgetIndex],
					pendingIntent);
			
		} else if (feed.getSnsId().equals("tw")) {
			// Twitter-style row: name in colour and bold, then the tweet text with mentions
			// highlighted.
			Logging.d("FeedWidgetUpdateService", "updateAppWidgetFriendItem~~~~~~~~~~~~SNS_TWITTER");
			views.setViewVisibility(widget_friends_body_tw[widgetIndex], View.VISIBLE);
			
			if (bitmap != null) {
				views.setImageViewBitmap(widget_friends_avatar_tw[widgetIndex],	bitmap);
			}else {
				views.setImageViewResource(widget_friends_avatar_tw[widgetIndex], R.drawable.twitter_no_photo_small);
			}

			String displayName = feed.getDisplayName();
			String summary = feed.getContent();

			SpannableStringBuilder tmp = new SpannableStringBuilder();

			if (Util.isEmpty(displayName))
				displayName = feed.getUserName();
			if (displayName == null)
				displayName = "";

			tmp.append(displayName + " ");
			
			tmp.setSpan(new ForegroundColorSpan(Color.rgb(30, 168, 215)), 0,
					displayName.length(), Spanned.SPAN_INTERMEDIATE);
			tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, displayName.length(),
					Spanned.SPAN_INTERMEDIATE);

			summary = Util.isEmpty(summary) ? "" : summary;
			tmp.append(summary);
			
			// highlight @replies inside the tweet text
			Pattern pattern = Pattern.compile("(@[\\w]+)|(@[\\w]+[\\s|:])");
			// The pattern finds "@" followed by word characters; each match is looked up in the
			// tweet text to place its span.
			Matcher matcher = pattern.matcher(summary);
			while (matcher.find()) {
				String replyTo = matcher.group();
				Logging.d("TAG","replyTo:"+replyTo+", (displayName.length()+2)="+(displayName.length()+2)+", summary.indexOf(replyTo)="+summary.indexOf(replyTo));
				String tmpName = replyTo;
				// The tweet text starts at the name length plus 1 in tmp, and the extra 1 skips
				// the "@", while the end is one short of the match length. Example: name "Ann" and
				// text "hi @bob" give tmp "Ann hi @bob"; indexOf is 3, position 5 + 3 = 8, end 8 +
				// 4 - 1 = 11, so "bob" is styled without its "@".
				int position = (displayName.length()+2) + summary.indexOf(replyTo);
				Logging.d("TAG","tmpName: "+tmp.toString().substring(position, (position+tmpName.length()-1)));
				tmp.setSpan(new ForegroundColorSpan(Color.rgb(30, 168, 215)), position,
						(position+tmpName.length()-1), Spanned.SPAN_INTERMEDIATE);
				tmp.setSpan(new StyleSpan(Typeface.BOLD), position,
						(position+tmpName.length()-1), Spanned.SPAN_INTERMEDIATE);
			}
			views.setTextViewText(widget_friends_name_tw[widgetIndex], tmp);

			if (feed.getTextPublished() == null) {
				if (feed.getPublished() != null) {
					Date published_on = feed.getPublished() == null ? feed
							.getPublished() : new Date(System
							.currentTimeMillis());
					String timestamp = Util.getRelativeTimeSpanString(this,
							feed.getPublished(), published_on,
							feed.getSnsId());
					String viaStr = Util.isEmpty(feed.getSource()) ? ""
							: timestamp + " via " + feed.getSource();
					views.setTextViewText(widget_friends_published_tw[widgetIndex],
							viaStr.length() > 0 ? viaStr : timestamp);
				}
			} else {
				views.setTextViewText(widget_friends_published_tw[widgetIndex],
						Util.getRelativeTimeSpanString(this,
								feed.getPublished(), new Date(System.currentTimeMillis())));
			}

			// avatar
			Intent profileIntentTW = new Intent(UIConst.getProfileAction(feed.getSnsId()));
			profileIntentTW.putExtra("sns_id", feed.getSnsId());
			profileIntentTW.putExtra("user_id", feed.getUserId());
			profileIntentTW.putExtra("friends_id", feed.getAuthorId());

			Intent settingServiceAvatarTW = null;
			PendingIntent pendingIntentAvatarTW = null;

			settingServiceAvatarTW = new Intent();
			settingServiceAvatarTW.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
			settingServiceAvatarTW.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			settingServiceAvatarTW.putExtra("person_uri",
					profileIntentTW.toUri(0));

			pendingIntentAvatarTW = PendingIntent.getActivity(this,
					itemIndex, settingServiceAvatarTW,
					PendingIntent.FLAG_UPDATE_CURRENT);

			views.setOnClickPendingIntent(widget_friends_avatar_tw[widgetIndex],
					pendingIntentAvatarTW);

			Intent profileIntentTW1 = new Intent(UIConst.getProfileAction(feed.getSnsId()));
			profileIntentTW1.putExtra("sns_id", feed.getSnsId());
			profileIntentTW1.putExtra("user_id", feed.getUserId());
			profileIntentTW1.putExtra("friends_id", feed.getAuthorId());

			Intent settingServiceAvatarTW1 = null;
			PendingIntent pendingIntentAvatarTW1 = null;

			settingServiceAvatarTW1 = new Intent();
			settingServiceAvatarTW1.setAction("com.lge.sns.client.widget.intent.action.WIDGETBASE");
			settingServiceAvatarTW1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
					Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			settingServiceAvatarTW1.putExtra("person_uri",
					profileIntentTW1.toUri(0));
			settingServiceAvatarTW1.putExtra("feed", feed);

			// Adding 369 keeps the "tw" row codes apart from the avatar codes and from the other
			// services' row codes.
			pendingIntentAvatarTW1 = PendingIntent.getActivity(this, itemIndex+369,
					settingServiceAvatarTW1, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(widget_friends_body_tw[widgetIndex],	pendingIntentAvatarTW1);
		}
	}
	
	
	/**
	 * Binds the paging arrows of the selected tab's layout: enabled next and previous arrows send
	 * the "AGGREGATOR_NEXT" and "AGGREGATOR_PREVIOUS" broadcasts, disabled ones
	 * "AGGREGATOR_DUMMY". Page 1 always shows the disabled previous arrow, and next is enabled
	 * only when getPageFlag is true. Nothing is pushed here.
	 */
	private void updateWidgetNavigationButton() {
		// Recomputing here overwrites the value stored by onFeedUpdateFinished with one derived
		// from the current page and list size.
		pageFlag = getPageFlag();

		if (m_feedAllList != null) {
			if (tabSnsId.equals("fb")) {
				Logging.d("FeedWidgetUpdateService", "updateWidgetNavigationButton SNS_FACEBOOK");
				// Next click
				Intent navigationButtonService0 = new Intent(
						"android.appwidget.action.AGGREGATOR_NEXT");
				PendingIntent pendingIntent0 = PendingIntent.getBroadcast(this,
						300, navigationButtonService0,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(
						R.id.widget_friends_body_right_next_able,
						pendingIntent0);

				// Prev click
				Intent navigationButtonService = new Intent(
						"android.appwidget.action.AGGREGATOR_PREVIOUS");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
						301, navigationButtonService,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(
						R.id.widget_friends_body_right_prev_able,
						pendingIntent);

				// disabled prev/next click
				Intent navigationButtonService3 = new Intent(
						"android.appwidget.action.AGGREGATOR_DUMMY");
				PendingIntent pendingIntent3 = PendingIntent.getBroadcast(this,
						302, navigationButtonService3,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(
						R.id.widget_friends_body_right_prev_disable,
						pendingIntent3);
				views.setOnClickPendingIntent(
						R.id.widget_friends_body_right_next_disable,
						pendingIntent3);

				// All four arrows are first made visible and then narrowed to one previous and one
				// next below.
				views.setViewVisibility(
						R.id.widget_friends_body_right_prev_disable,
						View.VISIBLE);
				views.setViewVisibility(
						R.id.widget_friends_body_right_prev_able, View.VISIBLE);
				views.setViewVisibility(
						R.id.widget_friends_body_right_next_able, View.VISIBLE);
				views.setViewVisibility(
						R.id.widget_friends_body_right_next_disable,
						View.VISIBLE);

				if (mPageNum == 1) {
					views.setViewVisibility(
							R.id.widget_friends_body_right_prev_disable,
							View.VISIBLE);
					views.setViewVisibility(
							R.id.widget_friends_body_right_prev_able,
							View.GONE);

					if (pageFlag) {
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_able,
								View.VISIBLE);
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_disable,
								View.GONE);
					} else {
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_able,
								View.GONE);
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_disable,
								View.VISIBLE);
					}
				} else {
					views.setViewVisibility(
							R.id.widget_friends_body_right_prev_able,
							View.VISIBLE);
					views.setViewVisibility(
							R.id.widget_friends_body_right_prev_disable,
							View.GONE);

					if (pageFlag) {
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_able,
								View.VISIBLE);
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_disable,
								View.GONE);
					} else {
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_able,
								View.GONE);
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_disable,
								View.VISIBLE);
					}
				}
				
			} else if (tabSnsId.equals("tw")) {
				Logging.d("FeedWidgetUpdateService", "updateWidgetNavigationButton SNS_TWITTER");
				// Next click
				Intent navigationButtonService0 = new Intent(
						"android.appwidget.action.AGGREGATOR_NEXT");
				PendingIntent pendingIntent0 = PendingIntent.getBroadcast(this,
						300, navigationButtonService0,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(
						R.id.widget_friends_body_right_next_tw_able,
						pendingIntent0);

				// Prev click
				Intent navigationButtonService = new Intent(
						"android.appwidget.action.AGGREGATOR_PREVIOUS");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
						301, navigationButtonService,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(
						R.id.widget_friends_body_right_prev_tw_able,
						pendingIntent);

				// disabled prev/next click
				Intent navigationButtonService3 = new Intent(
						"android.appwidget.action.AGGREGATOR_DUMMY");
				PendingIntent pendingIntent3 = PendingIntent.getBroadcast(this,
						302, navigationButtonService3,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(
						R.id.widget_friends_body_right_prev_tw_disable,
						pendingIntent3);
				views.setOnClickPendingIntent(
						R.id.widget_friends_body_right_next_tw_disable,
						pendingIntent3);

				views.setViewVisibility(
						R.id.widget_friends_body_right_prev_tw_disable,
						View.VISIBLE);
				views.setViewVisibility(
						R.id.widget_friends_body_right_prev_tw_able,
						View.VISIBLE);
				views.setViewVisibility(
						R.id.widget_friends_body_right_next_tw_able,
						View.VISIBLE);
				views.setViewVisibility(
						R.id.widget_friends_body_right_next_tw_disable,
						View.VISIBLE);

				if (mPageNum == 1) {
					Logging.d("FeedWidgetUpdateService", "updateWidgetNavigationButton::mPageNum == 1");
					views.setViewVisibility(
							R.id.widget_friends_body_right_prev_tw_disable,
							View.VISIBLE);
					views.setViewVisibility(
							R.id.widget_friends_body_right_prev_tw_able,
							View.GONE);

					if (pageFlag) {
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_tw_able,
								View.VISIBLE);
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_tw_disable,
								View.GONE);
					} else {
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_tw_able,
								View.GONE);
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_tw_disable,
								View.VISIBLE);
					}
				} else {
					views.setViewVisibility(
							R.id.widget_friends_body_right_prev_tw_able,
							View.VISIBLE);
					views.setViewVisibility(
							R.id.widget_friends_body_right_prev_tw_disable,
							View.GONE);

					if (pageFlag) {
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_tw_able,
								View.VISIBLE);
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_tw_disable,
								View.GONE);
					} else {
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_tw_able,
								View.GONE);
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_tw_disable,
								View.VISIBLE);
					}
				}
				
			} else if (tabSnsId.equals("ms")) {
				Logging.d("FeedWidgetUpdateService", "updateWidgetNavigationButton SNS_MYSPACE");
				// Next click
				Intent navigationButtonService0 = new Intent(
						"android.appwidget.action.AGGREGATOR_NEXT");
				PendingIntent pendingIntent0 = PendingIntent.getBroadcast(this,
						300, navigationButtonService0,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(
						R.id.widget_friends_body_right_next_ms_able,
						pendingIntent0);

				// Prev click
				Intent navigationButtonService = new Intent(
						"android.appwidget.action.AGGREGATOR_PREVIOUS");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
						301, navigationButtonService,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(
						R.id.widget_friends_body_right_prev_ms_able,
						pendingIntent);

				// disabled prev/next click
				Intent navigationButtonService3 = new Intent(
						"android.appwidget.action.AGGREGATOR_DUMMY");
				PendingIntent pendingIntent3 = PendingIntent.getBroadcast(this,
						302, navigationButtonService3,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(
						R.id.widget_friends_body_right_prev_ms_disable,
						pendingIntent3);
				views.setOnClickPendingIntent(
						R.id.widget_friends_body_right_next_ms_disable,
						pendingIntent3);

				views.setViewVisibility(
						R.id.widget_friends_body_right_prev_ms_disable,
						View.VISIBLE);
				views.setViewVisibility(
						R.id.widget_friends_body_right_prev_ms_able,
						View.VISIBLE);
				views.setViewVisibility(
						R.id.widget_friends_body_right_next_ms_able,
						View.VISIBLE);
				views.setViewVisibility(
						R.id.widget_friends_body_right_next_ms_disable,
						View.VISIBLE);

				if (mPageNum == 1) {
					Logging.d("FeedWidgetUpdateService", "updateWidgetNavigationButton::mPageNum == 1");
					views.setViewVisibility(
							R.id.widget_friends_body_right_prev_ms_disable,
							View.VISIBLE);
					views.setViewVisibility(
							R.id.widget_friends_body_right_prev_ms_able,
							View.GONE);

					if (pageFlag) {
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_ms_able,
								View.VISIBLE);
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_ms_disable,
								View.GONE);
					} else {
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_ms_able,
								View.GONE);
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_ms_disable,
								View.VISIBLE);
					}
				} else {
					views.setViewVisibility(
							R.id.widget_friends_body_right_prev_ms_able,
							View.VISIBLE);
					views.setViewVisibility(
							R.id.widget_friends_body_right_prev_ms_disable,
							View.GONE);

					if (pageFlag) {
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_ms_able,
								View.VISIBLE);
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_ms_disable,
								View.GONE);
					} else {
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_ms_able,
								View.GONE);
						views.setViewVisibility(
								R.id.widget_friends_body_right_next_ms_disable,
								View.VISIBLE);
					}
				}
			}
		} else {
			// Before any tab has a list, every arrow of all three layouts is hidden.
			Logging.d("FeedWidgetUpdateService", "updateWidgetNavigationButton m_feedAllList == null ");
			views.setViewVisibility(R.id.widget_friends_body_right_prev_disable,
					View.INVISIBLE);
			views.setViewVisibility(R.id.widget_friends_body_right_prev_able,
					View.INVISIBLE);
			views.setViewVisibility(R.id.widget_friends_body_right_next_able,
					View.INVISIBLE);
			views.setViewVisibility(R.id.widget_friends_body_right_next_disable,
					View.INVISIBLE);

			views.setViewVisibility(
					R.id.widget_friends_body_right_prev_tw_disable,
					View.INVISIBLE);
			views.setViewVisibility(
					R.id.widget_friends_body_right_prev_tw_able,
					View.INVISIBLE);
			views.setViewVisibility(
					R.id.widget_friends_body_right_next_tw_able,
					View.INVISIBLE);
			views.setViewVisibility(
					R.id.widget_friends_body_right_next_tw_disable,
					View.INVISIBLE);
			
			views.setViewVisibility(
					R.id.widget_friends_body_right_prev_ms_disable,
					View.INVISIBLE);
			views.setViewVisibility(
					R.id.widget_friends_body_right_prev_ms_able,
					View.INVISIBLE);
			views.setViewVisibility(
					R.id.widget_friends_body_right_next_ms_able,
					View.INVISIBLE);
			views.setViewVisibility(
					R.id.widget_friends_body_right_next_ms_disable,
					View.INVISIBLE);
		}
	}
	
	/**
	 * Advances only when getPageFlag reports another page; the redraw is posted to the handler.
	 */
	public void moveNext()
	{
		if(getPageFlag()){
			Logging.d("FeedWidgetUpdateService", "moveNext");
			mPageNum++;
			updateFeedWidget();
		}
	}
	
	/**
	 * Goes back one page but never below page 1.
	 */
	public void movePrev()
	{
		if(mPageNum > 1){
			Logging.d("FeedWidgetUpdateService", "movePrev");
			mPageNum--;
			updateFeedWidget();
		}
	}
	
	/**
	 * Resets the footer to the refresh bar and pushes the views, which finishes most redraws. When
	 * refreshButtonView is above 0 it also fills the last-updated time, binds the refresh button
	 * and rebinds the home icon.
	 */
	private void updateWidgetRefreshButtonView() {
		Logging.d("FeedWidgetUpdateService", "updateWidgetRefreshButtonView");
		views.setViewVisibility(R.id.widget_refresh_view, View.VISIBLE);
		views.setViewVisibility(R.id.widget_bottom_view, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_loading, View.GONE);
		views.setViewVisibility(R.id.widget_bottom_no_account, View.GONE);
		
		views.setViewVisibility(R.id.widget_each_update, View.VISIBLE);
		views.setViewVisibility(R.id.widget_each_update_disable, View.GONE);
		views.setViewVisibility(R.id.refreshed_time, View.VISIBLE);
		views.setViewVisibility(R.id.refreshed_time_loading, View.GONE);

		if (refreshButtonView > 0) {
			// Refresh button
			String timestamp = Util.getRelativeTimeSpanString(this, new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()), true);

			// This current-time text is replaced below by the stored update time; it only stands
			// if the calls below throw.
			views.setTextViewText(R.id.refreshed_time, getString(R.string.refresh_updated_time, timestamp));

			// last updated time of the current main account
			for (int i = 0; i < m_accountList.size(); i++) {
				// The last main account for the tab in list order wins, and its user id is kept
				// for the home icon.
				if (m_accountList.get(i).getSnsId().equals(tabSnsId)
								 && m_accountList.get(i).isMain()) {
					currentUserId = m_accountList.get(i).getUserId();
				}
			}
			
			// The stored update time for that account is formatted as the locale's date and time
			// and put in the footer.
			Long updatedTime = m_FeedFacade.getFeedForWidgetListUpdatedTime(tabSnsId, currentUserId);
			String DateTime = DateFormat.getDateFormat(this).format(updatedTime);
			String strTime = DateFormat.getTimeFormat(this).format(updatedTime);

			String timeFormat = DateTime + " " + strTime;
			views.setTextViewText(R.id.refreshed_time, getString(R.string.refresh_updated_time, timeFormat));

			Intent settingService = null;
			PendingIntent pendingIntent = null;

			// The refresh button restarts this service with the refresh action, reaching the
			// refresh branch of onStartCommand.
			settingService = new Intent("android.appwidget.action.ACTION_AGGREGATOR_REFRESH");
			settingService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			settingService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			settingService.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			pendingIntent = PendingIntent.getService(this, 555, settingService,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_each_update, pendingIntent);

			registerHomeIcon();
		}

		ComponentName cn = new ComponentName(this,
				FeedWidgetAggregatorProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// The push is skipped if no AppWidgetManager is available.
		if (manager != null)
			manager.updateAppWidget(cn, views);
	}
	
	/**
	 * Reports a next page when page times rows is below the list size, except when that product is
	 * exactly 24. Example with three rows: page 2 and 7 feeds give 6 < 7, so true; page 2 with 6
	 * feeds gives false; page 8 gives 24 and false whatever the size. A null list gives false.
	 */
	private boolean getPageFlag(){
		boolean pageFlag = false;
		if (m_feedAllList != null) {
			if ((mPageNum * Global.DEFAULT_MAX_WIDGET) < m_feedAllList.size()
					&& (mPageNum * Global.DEFAULT_MAX_WIDGET) != 24)
				pageFlag = true;
			else
				pageFlag = false;
		} else
			pageFlag = false;
		
		return pageFlag;
	}
	
	/**
	 * Loads one avatar on a new thread and caches it by avatar URL when none is cached or a
	 * different bitmap is cached. It then redraws once if the feed belongs to the selected tab, no
	 * fetch for the tab is in flight and the same avatar URL is on one of the current page's rows.
	 * An exception from the profile facade is only printed and nothing is cached.
	 */
	protected void getImage(final Feed feed) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap photo = null;
				try {
					photo = m_profileFacade.getProfileAvatar(feed.getSnsId(),
							feed.getUserId(), feed.getAuthorId(), null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (photo != null && mAvatarList != null) {
					Bitmap cached;
					synchronized (mAvatarList) {
						cached = mAvatarList.get(feed.getAvatarUrl());
					}
					// A different bitmap object counts as new, so a reload replaces the cached one
					// and may trigger a redraw.
					if (cached == null || cached != photo) {
						synchronized (mAvatarList) {
							mAvatarList.put(feed.getAvatarUrl(), photo);
						}
						
						if (feed.getSnsId().equals(tabSnsId)) {
							if (m_feedAllList != null) {
								if (cbFlagList.get(tabSnsId) == false) {
									// Same page window as updateAppWidgetFriends, so only avatars
									// on visible rows lead to a redraw.
									int startIndex = (mPageNum -1) * Global.DEFAULT_MAX_WIDGET;
									
									int compareFeedListCount = m_feedAllList.size() - startIndex;
									int compareFeedListCountTemp = compareFeedListCount;
									
									if(compareFeedListCountTemp > Global.DEFAULT_MAX_WIDGET){
										compareFeedListCountTemp = Global.DEFAULT_MAX_WIDGET;
									}else{
										if(compareFeedListCountTemp <= 0) return;
									}
									
									for (int k = 0; k < compareFeedListCountTemp; k++) {
										if (startIndex + k >= m_feedAllList.size())
											break;
										Feed feedTemp = (Feed) m_feedAllList.get(startIndex + k);
										if (feed.getAvatarUrl().equals(feedTemp.getAvatarUrl())) {
											updateFeedWidget();
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Returns the index of the first entry that matches the feed's non-zero local _Id or, failing
	 * that, its feed id; -1 when nothing matches or the list is null. Each entry is checked for
	 * both before moving to the next.
	 */
	private int findFeedPosition(List<Feed> feedList, Feed feed) {
		int feedPosition = -1;
		if (feedList != null) {
			for (int inx = 0; inx < feedList.size(); inx++) {
				if (feedList.get(inx).get_Id() != 0
						&& feedList.get(inx).get_Id() == feed.get_Id()) {
					feedPosition = inx;
					break;
				} else if (feedList.get(inx).getFeedId() != null
						&& feedList.get(inx).getFeedId()
								.equals(feed.getFeedId())) {
					feedPosition = inx;
					break;
				}
			}
		}

		return feedPosition;
	}

	/**
	 * Inserts before the first entry published earlier than the feed, keeping the list newest
	 * first with ties after existing entries. Example: times [50, 30, 10] and a new 30 give [50,
	 * 30, 30, 10]; a new 5 finds no earlier entry and is appended at index 3. Both the list
	 * entries and the feed need a publish date.
	 */
	private void insertFeedSorted(List<Feed> feedList, Feed feed) {
		int feedListCount = feedList.size();
		int inx;
		
		if (feedListCount != 0) {
			for (inx = 0; inx < feedListCount; inx++) {
				if (feedList.get(inx).getPublished().getTime() < feed
						.getPublished().getTime()) {
					feedList.add(inx, feed);
					return;
				}
			}

			feedList.add(inx, feed);
		} else {
			feedList.add(feed);
		}
	}

	/**
	 * Maps a service id to its static cache; any id other than "fb", "tw" or "ms" gives null.
	 */
	private List<Feed> getFeedListBySNSId(String sns) {
		List<Feed> m_feedTempList = null;

		if (sns.equals("fb")) {
			m_feedTempList = m_fbFeedList;
		} else if (sns.equals("tw")) {
			m_feedTempList = m_twFeedList;
		} else if (sns.equals("ms")) {
			m_feedTempList = m_msFeedList;
		}
		return m_feedTempList;
	}

	/**
	 * Accepts a feed only when its service reports a login (1) and its user id belongs to a main
	 * account; a feed already in the cache by id is ignored. New feeds are then handled by title:
	 * empty, "1", "5", "widget" or "client", and any other title is dropped.
	 */
	@Override
	public void onFeedAdded(Feed feed) {
		int loginState = getLoginInfo(feed.getSnsId());

		if (loginState == 1 && userId.contains(feed.getUserId())) {
			List<Feed> feedList = null;
			int feedPosition = -1;
			
			if (feed.getSnsId().equals("fb")) {
				feedList = m_fbFeedList;
			} else if (feed.getSnsId().equals("tw")) {
				feedList = m_twFeedList;
			} else if (feed.getSnsId().equals("ms")) {
				feedList = m_msFeedList;
			}
			feedPosition = findFeedPosition(feedList, feed);

			// A new feed is dropped while its service's slot is still invalid, unless its title is
			// "widget"; a service missing from snsId skips this check.
			if (feedPosition == -1) {
				for (int inx = 0; inx < snsId.size(); inx++) {
					if (snsId.get(inx).equals(feed.getSnsId())) {
						if (bFeedValid[inx])
							break;
						else if ("widget".equals(feed.getTitle()))
							break;
						return;
					}
				}

				if (Util.isEmpty(feed.getTitle())) { // New feed

					insertFeedSorted(feedList, feed);

					// Trims the oldest entry once the cache holds 25, so it never grows past 24 on
					// this path.
					if (feedList.size() > 24) {
						feedList.remove(24);
					}
					
					// A new feed goes to the top of the newest-first list, so the first page is
					// shown to make it visible.
					mPageNum = 1;
					updateFeedWidget();
					getImage(feed);
					Logging.d("FeedWidgetUpdateService", "onFeedAdded - Add New Feed => " + feed.getSnsId() + ", get_Id()=>" + feed.get_Id() + ", getFeedId()=>" + feed.getFeedId());
				} else if ("1".equals(feed.getTitle())) { // Auto reload
					// Auto-reload feeds are cached without a redraw; onFeedRefreshFinished redraws
					// once for the whole batch when this service is the selected tab.
					insertFeedSorted(feedList, feed);

					if (feedList.size() > 24) {
						feedList.remove(24);
					}
					autoRefreshedSnsID = feed.getSnsId();
					getImage(feed);
					Logging.d("FeedWidgetUpdateService", "onFeedAdded AutoRefreshed feed  => " + feed.getSnsId() + ", getContent()=>" + feed.getContent() + ", " + feed.getPublished());
				} else if ("5".equals(feed.getTitle())) // Widget update time
				{
					// Title "5" carries no feed content; it only triggers a redraw of the selected
					// tab so the footer time is reloaded.
					if (feed.getSnsId().equals(tabSnsId)) {
						updateFeedWidget();
						Logging.d("FeedWidgetUpdateService", "onFeedAdded API_TYPE_WIDGETTIME");
					}
				} else if (!Util.isEmpty(feed.getTitle())
						&& "widget".equals(feed.getTitle())) {

					Logging.d("FeedWidgetUpdateService","onFeedAdded => " + feed.getSnsId()
									+ "//getContent=>" + feed.getContent()
									+ "//getTitle()=>" + feed.getTitle()
									+ "//getFeedId()=>" + feed.getFeedId()
									+ "//get_Id()=>" + feed.get_Id());
					
					// Feeds titled "widget" fill the cache during a widget fetch without trimming
					// or redrawing; onFeedUpdateFinished or getImage redraws afterwards.
					insertFeedSorted(feedList, feed);
					getImage(feed);
				} else if (!Util.isEmpty(feed.getTitle())
						&& "client".equals(feed.getTitle())
						&& ("livefeed".equals(feed.getFeedType())
								|| "home".equals(feed.getFeedType()) || "stream"
									.equals(feed.getFeedType()))) { // New feed
																	// added by
																	// the client

					int lastFeedPosition = feedList.size() - 1;
					// A client feed is accepted only if the list is empty or it is at least as new
					// as the oldest listed entry, so older items never push into the list.
					if (lastFeedPosition < 0 || feedList.get(lastFeedPosition).getPublished().getTime() <= feed
							.getPublished().getTime()) {
						Logging.d("FeedWidgetUpdateService", "onFeedAdded Home Refreshing => "
										+ feed.getSnsId() + ", get_Id()=>"
										+ feed.get_Id() + ", getFeedId()=>"
										+ feed.getFeedId());
						// The stored update time is set to now before inserting, so the footer
						// drawn by the redraw below shows this time.
						m_FeedFacade.setFeedForWidgetListUpdatedTime(feed.getSnsId(), System.currentTimeMillis());

						insertFeedSorted(feedList, feed);

						if (feedList.size() > 24) {
							feedList.remove(24);
						}

						mPageNum = 1;
						updateFeedWidget();
						getImage(feed);
					}
				}
			}
		}
	}

	/**
	 * Replaces a cached feed that matches by id and redraws; the redraw happens even when no entry
	 * matched. "tw" updates titled "3" or "4" are only logged and change nothing.
	 */
	@Override
	public void onFeedUpdated(Feed feed) {
		if (userId.contains(feed.getUserId())) {
			Logging.d(
					"FeedWidgetUpdateService",
					"#############onFeedUpdated ~~~getSnsId()=>"
							+ feed.getSnsId() + "//"
							+ "getTitle()=>" + feed.getTitle() + ", getPublished()=>" + feed.getPublished());

			if (feed.getSnsId() != null
					&& (feed.getSnsId().equals("tw"))
					&& feed.getTitle() != null
					&& (feed.getTitle().equals("3") || feed.getTitle()
							.equals("4"))) {
				Logging.d("FeedWidgetUpdateService", "onFeedUpdated update check out~~~~~ getSnsId="
								+ feed.getSnsId() + "    getTitle="+ feed.getTitle());

			} else {
				List<Feed> feedList = getFeedListBySNSId(feed.getSnsId());
				int feedPosition = findFeedPosition(feedList, feed);

				if (feedPosition != -1) {
					feedList.set(feedPosition, feed);
				}
				updateFeedWidget();
			}
		}
	}

	/**
	 * Removes the first cached entry whose feed id matches, or whose local _Id matches when the
	 * removed feed's _Id is non-zero, and redraws only if one was removed.
	 */
	@Override
	public void onFeedRemoved(Feed feed) {
		if (userId.contains(feed.getUserId())) {
			Logging.d(
					"FeedWidgetUpdateService",
					"#############onFeedRemoved ~~~getSnsId()=>"
							+ feed.getSnsId() + "//"
							+ "getContent=>" + feed.getContent()
							+ "//getFeedId()=>" + feed.getFeedId()
							+ "//get_Id()=>" + feed.get_Id());

			List<Feed> feedList = getFeedListBySNSId(feed.getSnsId());
			int feedPosition = -1;

			for (int i = 0; i < feedList.size(); i++) {
				Feed f = (Feed) feedList.get(i);
				String id = f.getFeedId();

				if ((id != null && id.equals(feed.getFeedId()))
						|| (feed.get_Id() != 0 && f.get_Id() == feed.get_Id())) {
					feedPosition = i;
					break;
				}
			}

			if (feedPosition != -1) {
				feedList.remove(feedPosition);
				updateFeedWidget();
			}
		}
	}

	/**
	 * Only logged; the loading view is already shown by the caller that started the fetch.
	 */
	@Override
	public void onFeedUpdateStarted(String snsId, String userId) {
		Logging.d("FeedWidgetUpdateService", "onFeedUpdateStarted");
	}

	/**
	 * Runs on the main thread after ExceptionManager has handled the error. The first failure
	 * retries the selected tab once through refreshCurrentTab; the second resets the retry flag,
	 * marks the service invalid if the active list is empty, clears its in-flight flag and may
	 * show the API error.
	 */
	@Override
	public void onFeedUpdateFail(final String sns,final String userId, final SnsException e) {
		if (userId.contains(userId)) {
			Logging.d("FeedWidgetUpdateService", "onFeedUpdateFail");

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					ExceptionManager.processExceptionForWidgetSynchronous(
							FeedWidgetUpdateService.this, e, sns, userId, false, false);

					if (bRetryFlag == false) {
						Logging.d("FeedWidgetUpdateService", "doFeedInfoException : retry!!");
						
						refreshCurrentTab();
						bRetryFlag = true;
					} else {
						Logging.d("FeedWidgetUpdateService", "doFeedInfoException : just fail!!");

						bRetryFlag = false;
						
						if (m_feedAllList == null
								|| m_feedAllList.size() == 0) {
							for (int inx = 0; inx < snsId.size(); inx++) {
								if (((String) snsId.get(inx)).equals(sns))
									bFeedValid[inx] = false;
							}
						}
						
						// Clearing the in-flight flag first lets a later widgetInit start a new
						// fetch instead of showing loading forever.
						cbFlagList.put(sns, false);
						feedInfoException(sns);
					}
				}
			});
		}
	}

	/**
	 * Ends a fetch: resets the service's request count and in-flight flag, stores the next-page
	 * hint, marks the service's slot valid when its cache holds entries, and redraws if it is the
	 * selected tab.
	 */
	@Override
	public void onFeedUpdateFinished(String sns, String userId, int feedCount, boolean pageFlag) {
		if ((serviceInstance != null) && userId.contains(userId)) {
			reqCountList.put(sns, 0);
			cbFlagList.put(sns, false);
			this.pageFlag = pageFlag;

			for (int inx = 0; inx < snsId.size(); inx++) {
				if (((String) snsId.get(inx)).equals(sns)) {
					List<Feed> m_feedTempList = null;
					if (sns.equals("fb")) {
						m_feedTempList = m_fbFeedList;
					} else if (sns.equals("tw")) {
						m_feedTempList = m_twFeedList;
					} else if (sns.equals("ms")) {
						m_feedTempList = m_msFeedList;
					}
					if (m_feedTempList.size() > 0)
						bFeedValid[inx] = true;
				}
			}

			if (tabSnsId.equals(sns)) {
				updateFeedWidget();
			}

			Logging.d("FeedWidgetUpdateService", "onFeedUpdateFinished");
		}
	}

	/**
	 * A new main account becomes the selected tab on page 1 and starts loading with
	 * widgetInit(false), which skips the login check. loginSnsId is set so the next logged-in
	 * update for that service is swallowed, since this method already reinitialises the widget.
	 */
	@Override
	public void onAccountAdded(AccountInfo account) {
		if (account.isMain()) {
			Logging.d("FeedWidgetUpdateService", "onAccountAdded::account===>" + account.getSnsId() + "::::::::::" + account.getLoginId());
			
			loginSnsId.put(account.getSnsId(), true);
			cbFlagList.put(account.getSnsId(), false);
			mainAccountCheck();

			if (snsId.size() > 0) {
				// createTap is called with the new service id before tabSnsId changes, and
				// widgetInit calls it again for the same tab.
				createTap(account.getSnsId());
				tabSnsId = account.getSnsId();
				isFirst = false;
				mPageNum = 1;
				waitLoadingWidget();
				widgetInit(false);				
			}
		}
	}

	/**
	 * The first logged-in update after onAccountAdded only clears the loginSnsId flag and returns.
	 * Any other update rebuilds the main accounts and, on the main thread, clears the service's
	 * cache when it reports a logout (-1) and reinitialises the selected tab with the login check.
	 */
	@Override
	public void onAccountUpdated(final AccountInfo account) {
		if(getLoginInfo(account.getSnsId()) == 1){
			if(loginSnsId.get(account.getSnsId()) != null && loginSnsId.get(account.getSnsId()) == true){
				loginSnsId.put(account.getSnsId(), false);
				return;
			}
		}else{
			loginSnsId.put(account.getSnsId(), false);
		}
		
		Logging.d("FeedWidgetUpdateService", "onAccountUpdated::account===>" + account.getSnsId()
				+ "isLogin : " + account.isLogin());
		cbFlagList.put(account.getSnsId(), false);
		mainAccountCheck();
		
		final String accountSnsId = account.getSnsId();
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (snsId.size() > 0) {
					List<Feed> m_feedTempList = null;
					if (accountSnsId.equals("fb")) {
						m_feedTempList = m_fbFeedList;
					} else if (accountSnsId.equals("tw")) {
						m_feedTempList = m_twFeedList;
					} else if (accountSnsId.equals("ms")) {
						m_feedTempList = m_msFeedList;
					}
										
					if(getLoginInfo(account.getSnsId()) == -1){ //logout
						m_feedTempList.clear();
					}
					
					createTap(tabSnsId);
					isFirst = false;
					mPageNum = 1;
					waitLoadingWidget();
					widgetInit(true);
				}
			}
		});
	}

	/**
	 * For a removed main account: stops listening for its feeds, empties its cache and rebuilds
	 * the main account list. With none left the no-account view is shown; otherwise the first page
	 * is redrawn, moving to the first remaining main account if the removed one was the selected
	 * tab.
	 */
	@Override
	public void onAccountRemoved(AccountInfo account) {
		if (account.isMain()) {
			Logging.d("FeedWidgetUpdateService", "onAccountRemoved::account===>" + account.getSnsId() + "::::::::::" + account.getLoginId());
			
			m_FeedFacade.removeFeedUpdateListener(account.getSnsId(), FeedWidgetUpdateService.this);

			if (account.getSnsId().equals("fb")) {
				m_fbFeedList.clear();
			} else if (account.getSnsId().equals("tw")) {
				m_twFeedList.clear();
			} else if (account.getSnsId().equals("ms")) {
				m_msFeedList.clear();
			}
			
			mainAccountCheck();
			if ((snsId.size() < 1)) {
				noAccountAppWidget();
			} else {
				mPageNum = 1;
				if(tabSnsId.equals(account.getSnsId())){
					tabSnsId = snsId.get(0);
				}
				updateFeedWidget();
			}
		}
	}

	/**
	 * Null until onCreate finds the account facade, and again after onDestroy's cleanup.
	 */
	public static FeedWidgetUpdateService getInstance() {
		return serviceInstance;
	}

	@Override
	public void onFeedRefreshFail() {
		Logging.d("FeedWidgetUpdateService", "onFeedRefreshFail");
	}

	/**
	 * Redraws the first page once after an automatic refresh, and only if the refreshed service is
	 * the selected tab.
	 */
	@Override
	public void onFeedRefreshFinished() {
		Logging.d("FeedWidgetUpdateService", "onFeedRefreshFinished");

		if (tabSnsId.equals(autoRefreshedSnsID)) {
			mPageNum = 1;
			updateFeedWidget();
		}
	}

	@Override
	public void onFeedRefreshStarted() {
		Logging.d("FeedWidgetUpdateService", "onFeedRefreshStarted");
	}

	/**
	 * A null permission and a null scheduler mean any sender may deliver the broadcast and
	 * onReceive runs on the main thread.
	 */
	private void registerIntentReceiver() {
		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_SHUTDOWN);
		registerReceiver(shutDownReceiver, filter, null, null);
	}

	/**
	 * Called only from onDestroy's cleanup, which runs when the start count is 0.
	 */
	private void unregisterIntentReceiver() {
		unregisterReceiver(shutDownReceiver);
	}
}
