/*
 * Runs a Twitter timeline screen for the signed-in user. It fills one list from feed callbacks and
 * lets the user switch among the home, mention and favorite filters, page back to older tweets,
 * retweet, favorite, reply and post photos, and see a bar with the unread direct-message count.
 * Feed loading is asynchronous: getFeedList or refreshAllFeedList starts a request, and the facade
 * then calls onFeedUpdateStarted, onFeedAdded, onFeedUpdated or onFeedRemoved, and finally
 * onFeedUpdateFinished or onFeedUpdateFail; these hop to the UI thread before touching tweetList.
 * All rows live in tweetList.get(0), which the adapter, the callbacks and the click listeners
 * share, and a notified flag folds bursts of callback edits into one notifyDataSetChanged. The
 * flags refreshMode, isOldFeedMode and finished, together with pageNum, track which request is
 * running, pick which spinner is hidden, and decide whether a new refresh may start.
 */
package com.lge.sns.client.feed.twitter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.client.profile.IconItemAdapter;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterHome extends Sns_Lime_Common_Activity implements
        AbsListView.OnScrollListener, IFeedFacade.FeedAttachmentUpdateListener,
        IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedUpdateListener,
        IProfileFacade.ProfileUpdateListener {

    /**
     * Shared singleton from which onCreate obtains every facade this screen uses.
     */
    private static SnsManager snsManager = SnsManager.getInstance();
    private IFeedFacade mFeedFacade;
    private IProfileFacade mProfileFacade;
    private IAccountFacade mAccountFacade;
    private IMessageFacade mMessageFacade;
    private IMediaFacade mMediaFacade;

    /**
     * Title-bar spinner taken from mTitle in onCreate. It is shown while a feed load, retweet,
     * favorite or logout runs, and hidden by the matching completion path.
     */
    private ProgressBar progress = null;

    /**
     * Page of the timeline last requested. It is reset to 1 on refresh or filter change, raised by
     * the older-feeds button, and lowered again when that request fails.
     */
    private int pageNum = 1;

    /**
     * Footer row holding the older-feeds button. As a ListView footer it adds one to the list
     * view's getCount, which lastPos accounts for.
     */
    private View footerView;
    private ListView mNewsFeedsListView; // for news feeds
    private Button mMoreFeedsBtn;
    /**
     * Outer list holding one inner list, tweetList.get(0), which is the actual row data; readers
     * go through get(0). onCreate seeds it with one blank Feed, which doGetThread clears before
     * the first request.
     */
    private List<List<Feed>> tweetList = new ArrayList<List<Feed>>();
    private CustomNewsFeedsListAdapter mAdapter;
    /**
     * Filter keys sent to the feed facade, parallel by index to the labels in FilterType; filled
     * by manageNewsFeedFilterList.
     */
    private ArrayList<String> filterList = new ArrayList<String>();
    /**
     * Key of the active filter, taken from the filter_type extra in onCreate. The add and
     * attachment callbacks use it to drop feeds of other types.
     */
    private String currentFilterType = "home"; // tweet filter

    private LayoutInflater mInflater;
    private LinearLayout mMainLayout;
    private LinearLayout mUpdateStatusView;
    private LinearLayout mDirectMsgLayout;
    private TextView updateStatusEdit;
    private TextView mDirectMsgView;
    private AccountUpdateListener mAccountUpdateListener;
    /**
     * Worker that counts direct-message threads. onResume and the refresh menu item create it;
     * doDirectMsgFinish, onPause and onDestroy clear it.
     */
    private Thread mThreadDirectMsg;
    /**
     * Worker posting a retweet from the context menu; doRetweetFinish or doRetweetStop joins it
     * and clears it.
     */
    private Thread mThreadRetweet;
    private Thread mThreadFavorites;
    private String snsId; // sns id
    private String userId; // user id
    private ImageButton mPhotoUploadBtn;
    /**
     * Set while an older page is being requested, and also when the status editor is opened. While
     * it is set, onFeedUpdateStarted keeps the listed rows, and refresh is refused unless an
     * activity result has come back.
     */
    private boolean isOldFeedMode = false; // old feed mode
    /**
     * Set when the status editor (request code 4) returns. This lifts the refresh block that
     * isOldFeedMode would otherwise impose.
     */
    private boolean isActResult = false; // an activity is clicked & result
    /**
     * True while a page-1 reload runs. Its completion hides the in-list overlay listProgress,
     * whereas an older-page load hides the popup spinner instead.
     */
    private boolean refreshMode = false; // just refresh the feed
    /**
     * Set when the status editor returns RESULT_OK. onResume then scrolls the list to the top once
     * and clears the flag.
     */
    private boolean setScrollToZero = false;
    /**
     * Main-thread handler created in onCreate; worker threads post their completion runnables to
     * it.
     */
    private Handler mHandler;

    /**
     * Static, so the last unread count is shared by every instance of this screen. The worker
     * writes it and setDirectMsgBar reads it on the main thread.
     */
    private static int directMsgCount = 0;
    /**
     * Static copy of the last state reported to onScrollStateChanged. getView skips starting
     * avatar fetches while it is SCROLL_STATE_FLING.
     */
    private static int mListViewScrollState;
    /**
     * Read once in onCreate from InfoUtil. It selects the alternate backgrounds for the status
     * edit box and the message bar.
     */
    private boolean optimusGui = false;
    /**
     * Set by onFeedUpdateFail. The next finish without a next page then keeps the older-feeds
     * button visible for another try, and clears the flag.
     */
    private boolean feedUpdatedFail = false;

    /**
     * Overlay inside the list layout, shown during page-1 reloads and hidden by their completion.
     */
    private FrameLayout listProgress;

    /**
     * Static avatar cache keyed by author id. Values are soft references, so bitmaps can be
     * dropped under memory pressure, and readers remove entries whose referent is gone. Every
     * access synchronizes on the map because loader threads write to it.
     */
    private static final HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Static cache of attachment thumbnails keyed by thumbnail file name. It holds strong
     * references and is emptied in onPause and onDestroy to release the bitmaps.
     */
    private static final HashMap<String, Bitmap> attachThumbMap = new HashMap<String, Bitmap>();
    /**
     * Id that onCreateDialog recognises for the loading spinner dialog.
     */
    private static final int DIALOG_ID_LOADING = 1000;
    String loadingMessage;
    private ProgressDialog refreshDialog;
    private Profile myProfile;
    /**
     * Popup spinner shown over the list while an older page loads; each showProgress call builds a
     * new one.
     */
    private PopupWindow progPop;
    private ProgressBar pb;
    /**
     * Vertical offset of the popup spinner before pixel conversion. currentProgressbarY overwrites
     * it with 200 in landscape or 300 otherwise, so the initial 320 is replaced in onCreate.
     */
    private int PROGBARY = 320;
    /**
     * Orientation constant from Configuration, read in onCreate and updated in
     * onConfigurationChanged.
     */
    private int CURR_ORI = 0;
    /**
     * Dialog labels for the three filters. manageNewsFeedFilterList fills them in the same order
     * as filterList.
     */
    private String FilterType[] = { "", "", "" };
    /**
     * Static pool of three threads for avatar downloads. sendFetchImageMessage creates it on first
     * use; clearImageFetching shuts it down and sets it to null when the list flings.
     */
    private static ExecutorService sImageFetchThreadPool;
    /**
     * Row icon views still showing the placeholder image. They are re-requested when scrolling
     * settles and removed once their avatar is set.
     */
    private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();
    private ImageFetchHandler mImageFetchHandler = new ImageFetchHandler();
    /**
     * Adapter position of the last feed row, recorded when the last load finished. The older-feeds
     * button scrolls back here so the reader keeps their place.
     */
    private int lastPos = 0;
    /**
     * Cap on the rows kept in the list. Once the adapter reaches it, onFeedAdded drops one row
     * before each add.
     */
    private int MAX_FEED_COUNT = 300;

    private Runnable doGetDirectMsg = new Runnable() {
        @Override
        public void run() {
            // Runs on mThreadDirectMsg. It counts the Inbox threads through the message facade,
            // which may block, then hands off to doDirectMsgFinish on the main thread so that only
            // the main thread touches the bar's views.
            directMsgCount = mMessageFacade.getThreadCount(snsId, userId,
                    "Inbox");

            Logging.d("TwitterHome", "mThreadDirectMsg - directMsgCount="
                    + directMsgCount);
            mHandler.post(doDirectMsgFinish);
        }
    };

    /**
     * Runs on the main thread. The worker posts this as its last step, so the join returns almost
     * at once. If the reference was cleared by onPause or points to a worker still running, the
     * join is skipped.
     */
    private Runnable doDirectMsgFinish = new Runnable() {
        @Override
        public void run() {
            boolean ret = false;

            // Loops until a join finishes without interruption; an interrupt is logged and the
            // join is tried again.
            while (!ret) {
                try {
                    if (mThreadDirectMsg != null && !mThreadDirectMsg.isAlive()) {
                        mThreadDirectMsg.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e(
                            "TwitterHome",
                            "mThreadRequest.join() - InterruptedException", e);
                }
            }

            // Redraws the bar from the static count the worker has just written.
            setDirectMsgBar();

            mThreadDirectMsg = null;
        }
    };

    /**
     * Static table from the integers 0 to 3 to command names, built once when the class loads.
     */
    private static final Map<Integer, String> commandNameMap;
    static {
        commandNameMap = new HashMap<Integer, String>();
        commandNameMap.put(0, "Filter");
        commandNameMap.put(1, "Settings");
        commandNameMap.put(2, "Logout");
        commandNameMap.put(3, "Refresh");
    }

    /**
     * Initial load of page 1 for the current filter. onCreate calls runOnUiThread on the main
     * thread, so this runs at once and only starts the request; rows arrive later through the feed
     * callbacks.
     */
    private final Runnable doGetThread = new Runnable() {
        @Override
        public void run() {
            Logging.d("TwitterHome", "doGetThread");
            try {
                // Marking the load as a page-1 reload makes the completion callbacks hide
                // listProgress rather than the popup spinner.
                refreshMode = true;
                if (progress != null
                        && progress.getVisibility() == ProgressBar.GONE) {
                    progress.setVisibility(ProgressBar.VISIBLE);
                }
                // Since refreshMode was just set, this block runs on every call: it closes any
                // popup left from an older-page load and shows the list overlay.
                if (refreshMode) {
                    if (progPop != null && progPop.isShowing()) {
                        dismissProgress();
                    }
                    if (listProgress != null
                            && listProgress.getVisibility() == FrameLayout.GONE) {
                        listProgress.setVisibility(FrameLayout.VISIBLE);
                    }
                }
                // Empties the inner list, which drops the placeholder row, so rows from
                // onFeedAdded start from an empty list.
                tweetList.get(0).clear();
                // Passes the literal page 1. pageNum is not changed here.
                mFeedFacade.getFeedList(snsId, userId, userId,
                        currentFilterType, "all", 1, TwitterHome.this);

            } catch (SnsException e) {
                if (progress != null
                        && progress.getVisibility() == ProgressBar.VISIBLE) {
                    progress.setVisibility(ProgressBar.GONE);
                }
                if (listProgress != null
                        && listProgress.getVisibility() == FrameLayout.VISIBLE) {
                    listProgress.setVisibility(FrameLayout.GONE);
                }
                refreshMode = false;
                // Setting finished lets the refresh menu item work again after a request that
                // failed to start.
                finished = true;
                ExceptionManager.processException(TwitterHome.this, e, snsId,
                        userId);
            }
        }
    };

    /**
     * The retweet worker posts this as its last step when postRetweet returns 1. It joins that
     * worker, hides the title spinner and clears the reference.
     */
    private Runnable doRetweetFinish = new Runnable() {
        @Override
        public void run() {

            boolean ret = false;
            while (!ret) {
                try {
                    if (mThreadRetweet != null) {
                        mThreadRetweet.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("TwitterHome",
                            "mThreadRetweet.join() - InterruptedException", e);
                }
            }
            if (progress != null
                    && progress.getVisibility() == ProgressBar.VISIBLE) {
                progress.setVisibility(ProgressBar.GONE);
            }
            mThreadRetweet = null;
        }
    };

    /**
     * Posted when postRetweet throws a connection or response error, or returns 0. It ends the
     * worker the same way doRetweetFinish does.
     */
    private Runnable doRetweetStop = new Runnable() {
        @Override
        public void run() {

            boolean ret = false;
            while (!ret) {
                try {
                    if (mThreadRetweet != null) {
                        mThreadRetweet.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("TwitterHome",
                            "mThreadRetweet.join() - InterruptedException", e);
                }
            }
            if (progress != null
                    && progress.getVisibility() == ProgressBar.VISIBLE) {
                progress.setVisibility(ProgressBar.GONE);
            }
            mThreadRetweet = null;
        }
    };

    /**
     * Builds the screen and starts the first load. It inflates the layout into the base activity's
     * main layout, gets the facades, reads snsId, userId and filter_type from the intent,
     * registers the feed, attachment, profile and account listeners, wires the list with its
     * footer and adapter, and then requests page 1. When the intent carries a toWhere extra and
     * the user is not logged in, it opens the login screen first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logging.d("TwitterHome", "onCreate " + currentFilterType);
        setTitleBarStyle(0);
        super.onCreate(savedInstanceState);
        Intent intent;

        // Orientation is read first so that currentProgressbarY picks the popup offset before any
        // load starts.
        CURR_ORI = getResources().getConfiguration().orientation;
        currentProgressbarY();

        mInflater = LayoutInflater.from(this);
        mMainLayout = getMainLayout();

        // The base activity's main layout is emptied before this screen's layout is inflated into
        // it, so the container holds only this screen's views.
        if (mMainLayout.getChildCount() != 0) {
            mMainLayout.removeAllViews();
        }
        mMainLayout.addView(mInflater.inflate(R.layout.home_twitter_layout,
                mMainLayout, false));

        mTitle.setTitleBackground(UIConst.getTitleResourceId("tw"));
        mTitle.setTitleIcon("tw");
        // progress is the title-bar spinner; every request path toggles its visibility.
        progress = mTitle.getCirCleProgress();
        progress.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.progress_small));

        mAccountFacade = snsManager.getAccount(this);
        mFeedFacade = snsManager.getFeeds(this);
        mProfileFacade = snsManager.getProfile(this);
        mMessageFacade = snsManager.getMessage(this);
        mMediaFacade = snsManager.getMedia(this);
        hideCmdBarLayout();
        mHandler = new Handler();
        intent = getIntent();
        // snsId and userId come from the launching intent. They key every facade call, listener
        // registration and cache lookup that follows.
        snsId = intent.getStringExtra("sns_id");
        userId = intent.getStringExtra("user_id");
        currentFilterType = intent.getStringExtra("filter_type");

        // Falls back to the home timeline when the caller gave no filter.
        if (currentFilterType == null) {
            currentFilterType = "home";
        }
        Logging.w("TwitterHome", "DEBUG:0108_1545:" + "snsId = " + snsId);
        Logging.w("TwitterHome", "DEBUG:0108_1545:" + "userId = " + userId);
        Logging.w("TwitterHome", "DEBUG:0108_1545:" + "intent.toString = "
                + intent.toString());

        // The listeners are registered before any load starts, so the callbacks for the first
        // request reach this screen; onDestroy removes all three.
        mFeedFacade.addFeedUpdateListener(snsId, this);// register a listener
                                                        // to receive feed
                                                        // updates
        mFeedFacade.addFeedAttachmentUpdateListener(snsId, this);
        mProfileFacade.registerProfileUpdateListener(snsId, this);

        optimusGui = InfoUtil.isOptimusGuiEnabled();

        // Builds the top bar, which also queues the fetch of the user's own avatar.
        createUpdateStatusBar();

        // Sets up the single inner list with one blank Feed, so the adapter has a row before data
        // arrives.
        tweetList.clear();
        List<Feed> listFeed = new ArrayList<Feed>();
        listFeed.add(new Feed());
        tweetList.add(listFeed);
        mAdapter = new CustomNewsFeedsListAdapter(TwitterHome.this,
                R.layout.tweet_list_item_icon, tweetList);
        mNewsFeedsListView = (ListView) findViewById(android.R.id.list);
        listProgress = (FrameLayout) findViewById(R.id.list_progress);
        // The footer is added before setAdapter; older platform list views accept footers only
        // before an adapter is set.
        footerView = mInflater.inflate(
                R.layout.feed_list_item_icon_footer, null);
        mNewsFeedsListView.addFooterView(footerView);

        if (mMoreFeedsBtn == null) {
            mMoreFeedsBtn = (Button) footerView.findViewById(R.id.old_feed);
        }
        mMoreFeedsBtn.setOnClickListener(oldFeedOnClickListener);
        mMoreFeedsBtn.setText(R.string.see_old_feeds);
        mMoreFeedsBtn.setVisibility(View.VISIBLE);
        // On the footer button, DPAD_UP moves the selection to the row above and gives focus back
        // to the list. DPAD_DOWN is returned unhandled.
        mMoreFeedsBtn.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int position = mNewsFeedsListView.getSelectedItemPosition();
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return false;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        mNewsFeedsListView.setSelection(position - 1);
                        mNewsFeedsListView.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        mNewsFeedsListView.setBackgroundDrawable(null);
        // A transparent cache color hint stops the list from drawing a solid background color
        // while it scrolls.
        mNewsFeedsListView.setCacheColorHint(0x00000000);
        // Long-press menus come from onCreateContextMenu and scroll states go to
        // onScrollStateChanged.
        mNewsFeedsListView.setOnCreateContextMenuListener(this);
        mNewsFeedsListView.setOnScrollListener(this);
        // Lets focus reach the buttons inside each row.
        mNewsFeedsListView.setItemsCanFocus(true);

        // sns account listener, logout
        mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
        mAccountFacade.addAccountListener(mAccountUpdateListener);

        mNewsFeedsListView.setAdapter(mAdapter);

        // Reads the profile on this thread to build the label of the mention filter.
        manageNewsFeedFilterList();

        ExceptionManager.processEnvCheck(this, snsId, userId);

        // opened with a destination while not logged in: show the login activity
        if (intent.getStringExtra("toWhere") != null
                && mAccountFacade.checkLogIn(snsId, true) != 1) {
            intent = new Intent(UIConst.getSnsLoginAction(snsId));
            intent.putExtra("sns_id", snsId);
            intent.putExtra("from_module", "TwitterHome");
            // Request code 5 is handled in onActivityResult, which finishes this screen and
            // restarts it when login succeeded.
            startActivityForResult(intent, 5);

        }

        // Starts a background profile refresh; onProfileUpdated applies an avatar that changed.
        refreshProfile();

        // On the main thread, runOnUiThread runs doGetThread immediately, so page 1 is requested
        // before onCreate returns.
        runOnUiThread(doGetThread);
        // When clearing the new-feed counter returns a positive value, the matching status-bar
        // notification is cancelled as well.
        if (UIConst.clearNewFeedCount(snsId) > 0) {
            NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifyManager.cancel(UIConst.getFeedNotiID(snsId));
        }

        // A caller that started this screen for a result receives RESULT_OK.
        setResult(RESULT_OK);

    }

    /**
     * Wires the status bar above the list. The avatar opens the user's own profile, the photo
     * button opens the upload chooser, and the read-only status field opens the tweet editor with
     * request code 4. Finally the avatar is tagged with a Feed that carries only the author id, so
     * the normal row avatar fetch can fill it.
     */
    private void createUpdateStatusBar() {

        mUpdateStatusView = (LinearLayout) findViewById(R.id.update_status_bar);
        final ImageView myAvatar = (ImageView) mUpdateStatusView
                .findViewById(R.id.my_avatar);
        myAvatar.setImageResource(R.drawable.twitter_no_photo_small);
        myAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Logging.d("TwitterHome", "myAvatar.setOnClickListener in");
                Intent intent = new Intent(UIConst.getProfileAction(snsId));
                intent.putExtra("sns_id", snsId);
                intent.putExtra("friends_id", userId);
                intent.putExtra("user_id", userId);
                startActivity(intent);
            }
        });
        final QuickSnsBadge myQuickFrame = (QuickSnsBadge) mUpdateStatusView
                .findViewById(R.id.my_quick_frame);
        myQuickFrame.assignInfo(snsId, userId, userId);

        ProgressBar progress = (ProgressBar) mUpdateStatusView
                .findViewById(R.id.my_progress);
        // The bar's own spinner stays hidden; loads use the title spinner.
        progress.setVisibility(View.GONE);

        mPhotoUploadBtn = (ImageButton) mUpdateStatusView
                .findViewById(R.id.twitpic_upload);
        mPhotoUploadBtn.setOnClickListener(mPhotoUploadClickListener);
        updateStatusEdit = (TextView) mUpdateStatusView
                .findViewById(R.id.edit_my_status);
        if (optimusGui == true) {
            updateStatusEdit
                    .setBackgroundResource(R.drawable.optimus_edittext_background_native);
        } else {
            updateStatusEdit
                    .setBackgroundResource(R.drawable.editbox_background_native);
        }
        updateStatusEdit.setSelected(true);
        // Not focusable, so the field behaves as a button and no keyboard opens here; typing
        // happens in the editor it launches.
        updateStatusEdit.setFocusable(false);
        updateStatusEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting isOldFeedMode here blocks the refresh menu item until onActivityResult
                // sets isActResult.
                isOldFeedMode = true;
                Intent intent = new Intent(
                        "com.lge.sns.profile.intent.action.EDIT_TWEET");
                intent.putExtra("sns_id", snsId);
                intent.putExtra("user_id", userId);
                intent.putExtra("tweet_at", "");
                intent.putExtra("feed_type", "home");
                // On a RESULT_OK return, onResume scrolls the list to the top.
                startActivityForResult(intent, 4);
            }
        });
        // A throwaway Feed with a null avatar URL lets sendFetchImageMessage and ImageFetchHandler
        // treat this avatar like a row icon. The loaded bitmap is cached in mPhotoCache under
        // userId.
        Feed tmpFeed = new Feed();
        tmpFeed.setAuthorId(userId);
        tmpFeed.setAvatarUrl(null);
        myAvatar.setTag(tmpFeed);
        sendFetchImageMessage(myAvatar);
    }

    /**
     * DPAD up and down move the list selection by one row and pull focus back to the list,
     * whichever view held it; every other key goes to the base activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int position = mNewsFeedsListView.getSelectedItemPosition();
        Logging.d("YK", "onKeyDown/KEYCODE_DPAD_DOWN/Position" + position);
        boolean eventProcessed;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            mNewsFeedsListView.setSelection(position - 1);
            mNewsFeedsListView.requestFocus();
            eventProcessed = true;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            mNewsFeedsListView.setSelection(position + 1);
            mNewsFeedsListView.requestFocus();
            eventProcessed = true;
            break;
        default:
            eventProcessed = super.onKeyDown(keyCode, event);
            break;
        }
        return eventProcessed;
    }

    /**
     * Refreshes the user's own profile on a new thread. Connection and response errors are passed
     * to ExceptionManager from that thread.
     */
    private void refreshProfile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mProfileFacade.refreshProfile(snsId, userId, userId);
                } catch (ServerConnectFail e) {
                    ExceptionManager.processException(TwitterHome.this, e,
                            snsId, userId);
                    e.printStackTrace();
                } catch (InvalidResponseException e) {
                    ExceptionManager.processException(TwitterHome.this, e,
                            snsId, userId);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Thumbnail bitmaps are held strongly, so they are released whenever the screen leaves the
        // foreground; getView loads them again on return.
        attachThumbMap.clear();

        // Clearing the reference makes doDirectMsgFinish skip its join; onResume starts a new
        // worker.
        if (mThreadDirectMsg != null) {
            mThreadDirectMsg = null;
        }
    }

    /**
     * Shows the unread-message bar when directMsgCount is above zero and hides it otherwise,
     * looking the views up on each call. Example: a count of 3 fills the noti_directed_messages
     * string with 3, draws it in bold, and makes the bar open the inbox when tapped.
     */
    private void setDirectMsgBar() {
        mDirectMsgView = (TextView) findViewById(R.id.dynamicbar);
        mDirectMsgLayout = (LinearLayout) findViewById(R.id.noti_direct_message_view);
        if (directMsgCount > 0) {
            mDirectMsgView
                    .setText(getString(
                            R.string.noti_directed_messages, directMsgCount));
            mDirectMsgView.getPaint().setFakeBoldText(true);
            if (optimusGui == true) {
                mDirectMsgLayout
                        .setBackgroundResource(R.drawable.optimus_msg_icon_touch);
            } else {
                mDirectMsgLayout
                        .setBackgroundResource(R.drawable.msg_icon_touch);
            }
            mDirectMsgLayout.setVisibility(View.VISIBLE);
            mDirectMsgLayout.setOnClickListener(directMsgViewClickListener);

            Logging.d(
                    "TwitterHome",
                    ">0 directMsgCount=" + directMsgCount + ", getText="
                            + mDirectMsgView.getText().toString());
        } else {
            mDirectMsgLayout.setVisibility(View.GONE);

            Logging.d(
                    "TwitterHome",
                    "==0 directMsgCount=" + directMsgCount + ", getText="
                            + mDirectMsgView.getText().toString());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logging.d("TwitterHome", "onDestroy " + currentFilterType);

        // These caches are static, so clearing them also drops cached avatars and thumbnails for
        // any other instance of this screen.
        synchronized (mPhotoCache) {
            mPhotoCache.clear();
        }
        attachThumbMap.clear();
        // Unregisters each listener added in onCreate, so the facades stop calling into this
        // destroyed activity.
        mFeedFacade.removeFeedUpdateListener(snsId, this);
        mFeedFacade.removeFeedAttachmentUpdateListener(snsId, this);
        mProfileFacade.removeProfileUpdateListener(snsId, this);
        if (mAccountUpdateListener != null) {
            mAccountFacade.removeAccountListener(mAccountUpdateListener);
        }
        if (mThreadDirectMsg != null) {
            mThreadDirectMsg = null;

        }
        if (mThreadRetweet != null) {
            mThreadRetweet = null;
        }
        if (mThreadFavorites != null) {
            mThreadFavorites = null;
        }
        // Closes the popup spinner so it does not stay attached to a dead window.
        dismissProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logging.d("TwitterHome", "onResume " + currentFilterType);
        // Clearing each feed's cached time text makes getView format it again, so the relative
        // times are recomputed after the screen was away.
        if (tweetList != null) {
            List<Feed> list = tweetList.get(0);
            for (Feed f : list) {
                f.setTextPublished(null);
            }
        }
        // Because onResume runs on the main thread, this executes at once: the rows are redrawn
        // and, after a successful post from the editor, the list jumps to the top.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (setScrollToZero) {
                    mNewsFeedsListView.setSelection(0);
                    setScrollToZero = false;
                }
            }
        });

        // Each resume starts a new worker to refresh the unread direct-message count.
        mThreadDirectMsg = new Thread(null, doGetDirectMsg);
        mThreadDirectMsg.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // uri and the inline "data" bitmap are read only for a RESULT_OK result that carries an
        // intent; otherwise both stay null.
        Uri uri = null;
        Bitmap bt_img = null;

        if (resultCode == RESULT_OK) {
            if (data != null) {
                uri = data.getData();
                bt_img = (Bitmap) data.getParcelableExtra("data");
            }
        } else {
            uri = null;
        }

        switch (requestCode) {
        // Result of the status editor opened from createUpdateStatusBar.
        case 4:
            if (resultCode == RESULT_OK) {
                setScrollToZero = true;
            }
            isActResult = true;
            break;
        case 5:
            // Restarts this screen with the same intent once login succeeded, so the new
            // session state is loaded from scratch.
            finish();
            if (mAccountFacade.checkLogIn(snsId, true) == 1) {
                startActivity(getIntent());
            }
            break;
        // Gallery pick from uploadMedia: a non-empty URI is forwarded to the upload screen as data
        // and as person_uri.
        case 2001:
            if (resultCode == RESULT_OK && uri != null
                    && uri.toString().length() > 0) {
                Logging.d("bruce_bug", "imageUri = " + uri.toString());
                Intent tmpIntent = new Intent(
                        "com.lge.sns.media.action.UPLOAD_TW", uri);
                tmpIntent.putExtra("sns_id", snsId);
                tmpIntent.putExtra("user_id", userId);
                tmpIntent.putExtra("person_uri", uri.toString());
                tmpIntent.setType("image/*");
                startActivity(tmpIntent);
            }
            break;
        // Camera capture from takePicture. A bitmap returned without a URI is passed as the bitmap
        // extra; a non-empty URI is passed as data and as person_uri.
        case 2006:
            if (resultCode == RESULT_OK && uri == null && bt_img != null) {
                Intent tmpIntent = new Intent("com.lge.sns.media.action.UPLOAD_TW");
                tmpIntent.putExtra("sns_id", snsId);
                tmpIntent.putExtra("user_id", userId);
                tmpIntent.putExtra("bitmap", bt_img);
                tmpIntent.setType("image/*");
                startActivity(tmpIntent);
            }
            if (resultCode == RESULT_OK && uri != null
                    && uri.toString().length() > 0) {
                Logging.d("bruce_bug", "imageUri = " + uri.toString());
                Intent tmpIntent = new Intent(
                        "com.lge.sns.media.action.UPLOAD_TW", uri);
                tmpIntent.putExtra("sns_id", snsId);
                tmpIntent.putExtra("user_id", userId);
                tmpIntent.putExtra("person_uri", uri.toString());
                tmpIntent.setType("image/*");
                startActivity(tmpIntent);
            }
            break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info;
        try {
            // A menu info that is not an adapter menu info means the press was not on a list row,
            // so no menu is built.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Logging.e("TwitterHome", "bad menuInfo", e);
            return;
        }

        // The position is checked against the inner list because the footer row's position lies
        // past the last feed.
        if (info.position >= 0) {
            List<Feed> list = tweetList.get(0);
            Feed feed = null;
            if (list != null && info.position < list.size()) {
                feed = list.get(info.position);
            }

            // Only feeds with a non-empty feed id get a menu.
            if (feed != null && !Util.isEmpty(feed.getFeedId())) {
                int isRewet = feed.getRetweet();

                // Retweet (item id 0) is offered only when the author id differs from the feed's
                // user id and getRetweet() is 0.
                if (!feed.getAuthorId().equals(feed.getUserId())) {

                    if (isRewet == 0) {
                        menu.add(0, 0, 0,
                                getString(R.string.twitter_retweet));
                    }
                    Logging.d("TwitterHome", "CONTEXT_MENU_ID_RETWEET");
                } else {
                    Logging.d("TwitterHome",
                            "getAuthorId=" + feed.getAuthorId() + ",getUserId="
                                    + feed.getUserId());
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info;
        boolean ret = false;

        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Logging.e("TwitterHome", "bad menuInfo", e);
            return false;
        }

        // A negative position returns false; otherwise the feed id at that position is captured as
        // final for the worker thread.
        if (info.position < 0) {
            return ret;
        } else {
            final String selectedFeedId = tweetList.get(0).get(info.position)
                    .getFeedId();
            switch (item.getItemId()) {
            case 0:
                if (selectedFeedId != null) {

                    if (progress != null
                            && progress.getVisibility() == ProgressBar.GONE) {
                        progress.setVisibility(ProgressBar.VISIBLE);
                    }

                    // The retweet runs on its own thread. Result 1 posts doRetweetFinish and
                    // result 0 posts doRetweetStop; a connection or response error also posts
                    // doRetweetStop and runs the environment check.
                    mThreadRetweet = new Thread(null, new Runnable() {

                        @Override
                        public void run() {
                            Logging.d("TwitterHome", "mThreadRetweet()");

                            int result = 0;
                            try {
                                result = mFeedFacade.postRetweet(snsId, userId,
                                        currentFilterType, selectedFeedId);
                            } catch (ServerConnectFail e) {
                                mHandler.post(doRetweetStop);
                                ExceptionManager.processEnvCheck(
                                        TwitterHome.this, snsId, userId);
                            } catch (InvalidResponseException e) {
                                mHandler.post(doRetweetStop);
                                ExceptionManager.processEnvCheck(
                                        TwitterHome.this, snsId, userId);
                            }
                            if (result == 1) {
                                mHandler.post(doRetweetFinish);
                            } else if (result == 0) {
                                Logging.d("TwitterHome",
                                        "CONTEXT_MENU_ID_RETWEET - result is 0");
                                mHandler.post(doRetweetStop);
                            }

                        }
                    });
                    mThreadRetweet.start();

                }
                ret = true;
                break;
            }
        }

        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item ids are 1 for the home menu, 2 for the filter, 0 for refresh, 4 for settings and 3
        // for logout; the third argument sets the display order. onOptionsItemSelected dispatches
        // on these ids.
        menu.add(0, 1, 1, R.string.menu_home).setIcon(
                R.drawable.ic_menu_goto);

        menu.add(0, 2, 2, R.string.option_menu_news_filter)
                .setIcon(R.drawable.ic_menu_filter);

        menu.add(0, 0, 3, R.string.option_refresh).setIcon(
                R.drawable.ic_menu_refresh);

        AccountInfo account = retrieveMainAccount();
        if (account != null) {
            Logging.d(
                    "shit",
                    "TwitterHome userId=" + account.getUserId() + " "
                            + account.isLogin() + " " + account.isMain());
        }
        // Settings appear only when this user's account record is marked as main.
        if (account != null && account.isMain()) {
            menu.add(0, 4, 4, R.string.settings).setIcon(
                    R.drawable.ic_menu_setting);
        }

        menu.add(0, 3, 5, R.string.log_out).setIcon(
                R.drawable.ic_menu_logout);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        if (item.getItemId() == 0) {

            Logging.d("TwitterHome", "refreshMode: " + refreshMode
                    + ", isOldFeedMode: " + isOldFeedMode);
            // Refresh runs only when no page-1 reload is running and the last load has finished.
            // It is also refused while isOldFeedMode is set and no activity result has arrived.
            // Example: after the status field is tapped, isOldFeedMode is true and isActResult
            // false, so refresh is refused until the editor returns. A refused press is only
            // logged.
            if (!(refreshMode == true)
                    && !(isOldFeedMode == true && isActResult == false)
                    && finished == true) {

                ISettingFacade preferencesHelper = SnsManager.getInstance()
                        .getSetting(this);
                // Cancels the alarm and, if auto update is on, schedules it again from now, so
                // periodic refresh counts from this manual one.
                preferencesHelper.cancelAlarm(snsId);
                if (preferencesHelper.getAutoRefresh(snsId).isAutoUpdate()) {
                    preferencesHelper.scheduleNextAlarm(snsId,
                            System.currentTimeMillis());
                }

                // The unread direct-message count is refreshed together with the timeline.
                mThreadDirectMsg = new Thread(null, doGetDirectMsg);
                mThreadDirectMsg.start();

                try {
                    // The rows are cleared and pageNum is reset, so the new page 1 becomes the
                    // base for later older-page loads.
                    List<Feed> list = tweetList.get(0);
                    list.clear();
                    isOldFeedMode = false;
                    refreshMode = true;
                    if (progress != null
                            && progress.getVisibility() == ProgressBar.GONE) {
                        progress.setVisibility(ProgressBar.VISIBLE);
                    }
                    if (refreshMode) {
                        if (progPop != null && progPop.isShowing()) {
                            dismissProgress();
                        }
                        if (listProgress != null
                                && listProgress.getVisibility() == FrameLayout.GONE) {
                            listProgress
                                    .setVisibility(FrameLayout.VISIBLE);
                        }
                    }

                    // Unlike the initial load, refresh uses refreshAllFeedList; its results still
                    // arrive through the same feed callbacks.
                    mFeedFacade.refreshAllFeedList(snsId, userId, userId,
                            currentFilterType, "all", this);
                    pageNum = 1;
                } catch (SnsException e) {
                    refreshMode = false;
                    if (progress != null
                            && progress.getVisibility() == ProgressBar.VISIBLE) {
                        progress.setVisibility(ProgressBar.GONE);
                    }
                    if (listProgress != null
                            && listProgress.getVisibility() == FrameLayout.VISIBLE) {
                        listProgress.setVisibility(FrameLayout.GONE);
                    }
                    ExceptionManager.processException(this, e, snsId, userId);
                }
            } else {
                Logging.d("TwitterHome", "refreshMode = " + refreshMode
                        + ", isOldFeedMode = " + isOldFeedMode + ", finished = "
                        + finished);
            }

        }
        else if (item.getItemId() == 2) {
            // Single-choice filter dialog. The checked item is the index of currentFilterType in
            // filterList. Picking a different entry reloads page 1 with that filter; picking the
            // current one only closes the dialog.
            new AlertDialog.Builder(TwitterHome.this)
                    .setTitle(R.string.option_menu_news_filter)
                    .setSingleChoiceItems(FilterType,
                            filterList.indexOf(currentFilterType),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                    String curFilter = filterList
                                            .get(whichButton);
                                    if (!curFilter.equals(currentFilterType)) {

                                        currentFilterType = ""
                                                + curFilter;
                                        Logging.d("TwitterHome",
                                                "whichButton " + whichButton
                                                        + ", currentFilterType "
                                                        + currentFilterType);

                                        try {
                                            // Same reset and spinner steps as the refresh item,
                                            // but the request goes through getFeedList with the
                                            // new filter and pageNum 1.
                                            List<Feed> list = tweetList.get(0);
                                            list.clear();
                                            isOldFeedMode = false;
                                            refreshMode = true;
                                            if (progress != null
                                                    && progress.getVisibility() == ProgressBar.GONE) {
                                                progress.setVisibility(ProgressBar.VISIBLE);
                                            }
                                            if (refreshMode) {
                                                if (progPop != null
                                                        && progPop.isShowing()) {
                                                    dismissProgress();
                                                }
                                                if (listProgress != null
                                                        && listProgress
                                                                .getVisibility() == FrameLayout.GONE) {
                                                    listProgress
                                                            .setVisibility(FrameLayout.VISIBLE);
                                                }
                                            }
                                            pageNum = 1;
                                            mFeedFacade.getFeedList(snsId,
                                                    userId, userId,
                                                    currentFilterType, "all",
                                                    pageNum, TwitterHome.this);
                                        } catch (SnsException e) {
                                            refreshMode = false;
                                            if (progress != null
                                                    && progress.getVisibility() == ProgressBar.VISIBLE) {
                                                progress.setVisibility(ProgressBar.GONE);
                                            }
                                            if (listProgress != null
                                                    && listProgress
                                                            .getVisibility() == FrameLayout.VISIBLE) {
                                                listProgress
                                                        .setVisibility(FrameLayout.GONE);
                                            }
                                            ExceptionManager.processException(
                                                    TwitterHome.this, e, snsId,
                                                    userId);
                                        }
                                        dialog.dismiss();
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            })
                    .setNeutralButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dialog.cancel();
                                }
                            }).create().show();
        } else if (item.getItemId() == 3) {
            // Shows a confirmation dialog before logging out.
            logout();
        } else if (item.getItemId() == 4) {
            intent = new Intent();
            // Opens the settings screen for this network.
            intent.setAction("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
            intent.putExtra("sns_id", snsId);
            startActivity(intent);
        } else if (item.getItemId() == 1) {
            intent = new Intent(
                    "com.lge.sns.account.intent.action.VIEW_TWITTER_MENU");
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            // CLEAR_TOP removes the activities above an existing instance of the menu screen, so
            // the home item returns to it instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        }

        return true;
    }

    /**
     * Returns this user's account record, or null when no account facade was obtained; the caller
     * checks isMain.
     */
    private AccountInfo retrieveMainAccount() {
        AccountInfo info = null;
        if (mAccountFacade != null) {
            info = mAccountFacade.getAccount(snsId, userId);
        }
        return info;
    }

    /**
     * Builds a confirmation dialog whose OK button logs out on a background thread. When
     * authLogOut returns 1, the login screen starts with the login_required and logout extras;
     * then, on the main thread, this network's stored preferences are reset for logout and the
     * spinner is hidden. The title is a custom view whose width is 233 passed through
     * Util.convertToPixel.
     */
    private void logout() {
        AlertDialog dialog = new AlertDialog.Builder(TwitterHome.this)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface, int which) {
                                if (progress != null
                                        && progress.getVisibility() == ProgressBar.GONE) {
                                    progress.setVisibility(ProgressBar.VISIBLE);
                                }
                                dialogInterface.dismiss();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The facade logout call runs on this worker thread, not
                                        // on the main thread.
                                        int result = mAccountFacade.authLogOut(
                                                snsId, userId);
                                        if (result == 1) {
                                            Intent intent = new Intent(
                                                    UIConst.getSnsLoginAction(snsId));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                            intent.putExtra("sns_id", snsId);
                                            intent.putExtra(
                                                    "login_required", true);
                                            intent.putExtra("logout", true);
                                            startActivity(intent);
                                            mHandler.post(new Runnable() {
                                                public void run() {
                                                    ISettingFacade preferencesHelper = SnsManager
                                                            .getInstance()
                                                            .getSetting(
                                                                    TwitterHome.this);
                                                    preferencesHelper
                                                            .initPreferencesForLogout(snsId);
                                                    if (progress != null
                                                            && progress.getVisibility() == ProgressBar.VISIBLE) {
                                                        progress.setVisibility(ProgressBar.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                            }
                        })
                .create();

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        param.width = Util.convertToPixel(233, this);

        FrameLayout frameLayout = new FrameLayout(this);
        View view = mInflater.inflate(R.layout.dialog_custom_title, null);
        TextView title = (TextView) view
                .findViewById(R.id.dialog_custom_title_text);
        title.setText(R.string.diag_log_out);
        frameLayout.addView(view, param);
        dialog.setCustomTitle(frameLayout);
        dialog.show();
    }

    private void manageNewsFeedFilterList() {
        try {
            myProfile = mProfileFacade.getProfile(snsId, userId, userId);
        } catch (ServerConnectFail e) {
            ExceptionManager.processException(this, e, snsId, userId);
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            ExceptionManager.processException(this, e, snsId, userId);
            e.printStackTrace();
        }

        FilterType[0] = getString(R.string.filter_all);
        if (myProfile == null) {
            FilterType[1] = "@me";
        } else {
            FilterType[1] = "@" + myProfile.getDisplayName();
        }
        FilterType[2] = getString(R.string.filter_favorites);
        filterList.add("home");
        filterList.add("mention");
        filterList.add("favorite");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG_ID_LOADING is recognised; it yields a spinner dialog with the loading text,
        // kept in refreshDialog. Any other id returns null.
        switch (id) {
        case DIALOG_ID_LOADING:
            loadingMessage = getString(R.string.loading);

            refreshDialog = new ProgressDialog(this);
            refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            refreshDialog.setMessage(loadingMessage);
            Logging.d("TwitterHome", "onCreateDialog "
                    + refreshDialog.hashCode());
            return refreshDialog;
        default:
            return null;
        }
    }

    /**
     * Offers the gallery or the camera in a list dialog. The tapped item is matched against the
     * same label strings the adapter was built from, so the two branches rely on those strings
     * differing.
     */
    private void showUploadSelector() {
        final IconItemAdapter iconAdapter = new IconItemAdapter(this);
        iconAdapter
                .setItem(
                        getString(R.string.media_upload_from_gallery),
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_launcher_gallery));
        iconAdapter.setItem(
                getString(R.string.media_upload_from_take_photo),
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher_camera));

        new AlertDialog.Builder(TwitterHome.this)
                .setTitle(R.string.upload)
                .setAdapter(iconAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (iconAdapter.getItem(which).equals(
                                getString(R.string.media_upload_from_gallery))) {
                            uploadMedia();
                        } else if (iconAdapter
                                .getItem(which)
                                .equals(
                                        getString(R.string.media_upload_from_take_photo))) {
                            takePicture();
                        }
                    }
                })
                .setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Needs external storage. The default activity for picking an image is resolved first; when
     * none exists, or when it is this very activity, nothing happens. Otherwise a chooser titled
     * "gallery" starts with request code 2001, which onActivityResult handles.
     */
    private void uploadMedia() {
        if (Util.isSdPresent() == true) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            ResolveInfo ri = getPackageManager().resolveActivity(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (ri != null) {
                ComponentName component = this.getComponentName();
                if (!component.getPackageName().equals(
                        ri.activityInfo.packageName)
                        || !component.getClassName().equals(
                                ri.activityInfo.name)) {
                    try {
                        this.startActivityForResult(Intent.createChooser(intent,
                                "gallery"), 2001);
                    } catch (ActivityNotFoundException vae) {
                        Logging.d("TwitterHome", "ActivityNotFoundException "
                                + vae);
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.sd_unmounted, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * The camera result is read from the returned intent's data URI, or else its "data" bitmap is
     * handed to the upload screen, under request code 2006.
     */
    private void takePicture() {
        // Without external storage only a toast is shown and the camera does not start.
        if (Util.isSdPresent() == true) {
            Intent intent = new Intent();
            intent.setAction("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(intent, 2006);
        } else {
            Toast.makeText(this, R.string.sd_unmounted, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Attached to the photo button in createUpdateStatusBar.
     */
    View.OnClickListener mPhotoUploadClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            showUploadSelector();
        }
    };

    /**
     * Queues a fetch again for every icon still showing the placeholder; called from
     * onScrollStateChanged whenever the new state is not a fling.
     */
    private void processMissingImageItems(AbsListView view) {
        for (ImageView iv : mItemsMissingImages) {
            sendFetchImageMessage(iv);
        }
    }

    /**
     * Reads the Feed from the view's tag and, when it has an author id, queues an ImageLoader for
     * that author on the shared pool, creating the pool with three threads on first use. The
     * avatar URL may be null, as it is for the status bar's own avatar. Creating the pool and
     * submitting to it happen under the activity's monitor, the same lock clearImageFetching uses.
     */
    private void sendFetchImageMessage(ImageView view) {
        Feed feed = (Feed) view.getTag();
        if (feed != null) {
            // This local userId hides the field: it is the row's author, not the signed-in user.
            String userId = feed.getAuthorId();
            String avaUrl = feed.getAvatarUrl();
            if (userId != null) {
                synchronized (this) {
                    mImageFetcher = new ImageLoader(userId, avaUrl, view);
                    if (sImageFetchThreadPool == null) {
                        sImageFetchThreadPool = Executors
                                .newFixedThreadPool(3);
                    }
                    sImageFetchThreadPool.execute(mImageFetcher);
                }
            }
        }

    }

    /**
     * Called when the list starts to fling. shutdownNow interrupts running downloads and drops
     * queued ones, the pool is discarded so the next fetch builds a new one, and pending "avatar
     * ready" messages are removed. The views stay in mItemsMissingImages, so they are fetched
     * again once scrolling slows.
     */
    private void clearImageFetching() {
        synchronized (this) {
            if (sImageFetchThreadPool != null) {
                sImageFetchThreadPool.shutdownNow();
                sImageFetchThreadPool = null;
            }
        }
        mImageFetchHandler.clearImageFecthing();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the popup offset for the new orientation and, if the popup is showing, closes
        // it and opens it again at the new position.
        CURR_ORI = newConfig.orientation;
        currentProgressbarY();

        if (progPop != null && progPop.isShowing()) {
            dismissProgress();
            showProgress();
        }
        Logging.d("TwitterHome", "onConfigurationChanged " + CURR_ORI);
    }

    /**
     * Example: landscape gives 200, and portrait or any other value gives 300. showProgress
     * converts the value to pixels for the popup's y offset.
     */
    private void currentProgressbarY() {
        if (CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
            PROGBARY = 200;
        } else {
            PROGBARY = 300;
        }
    }

    /**
     * Applies a loaded avatar to a row icon. It is created with the activity, so it handles
     * messages on the main thread. Message what 1 carries the ImageView, and nothing is done once
     * the activity is finishing.
     */
    private class ImageFetchHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (!isFinishing()) {
                switch (message.what) {
                case 1:
                    ImageView imageView = (ImageView) message.obj;
                    if (imageView != null) {
                        // The author is read from the view's current tag, which getView may have
                        // replaced since the load was queued.
                        String userId = ((Feed) imageView.getTag())
                                .getAuthorId();
                        if (userId != null) {
                            SoftReference<Bitmap> photoRef;
                            synchronized (mPhotoCache) {
                                photoRef = mPhotoCache.get(userId);
                            }
                            Bitmap photo = null;
                            // A soft reference whose bitmap was collected is removed, so a later
                            // getView or fetch starts over.
                            if (photoRef != null) {
                                photo = photoRef.get();
                                if (photo == null) {
                                    synchronized (mPhotoCache) {
                                        mPhotoCache.remove(userId);
                                    }
                                } else {
                                    // Locks the view, then compares the author in its tag with the
                                    // id looked up; the bitmap is set and the view leaves the
                                    // missing set only on a match.
                                    synchronized (imageView) {
                                        String currentUserId = ((Feed) imageView
                                                .getTag()).getAuthorId();
                                        if (currentUserId.equals(userId)) {
                                            imageView.setImageBitmap(photo);
                                            mItemsMissingImages
                                                    .remove(imageView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Drops queued "avatar ready" messages; clearImageFetching calls it.
         */
        public void clearImageFecthing() {
            removeMessages(1);
        }
    }

    /**
     * The most recent loader handed to the pool; each fetch replaces it.
     */
    private ImageLoader mImageFetcher;

    /**
     * Pool task that fetches one avatar through the profile facade. On success it stores the
     * bitmap in mPhotoCache under the author id and messages ImageFetchHandler with the target
     * view. An OutOfMemoryError is swallowed, which leaves the placeholder in place.
     */
    private class ImageLoader implements Runnable {
        String mUserId;
        String avatarUrl;
        private ImageView mImageView;

        public ImageLoader(String userId, String avaUrl, ImageView imageView) {
            mUserId = userId;
            avatarUrl = avaUrl;
            mImageView = imageView;
        }

        @Override
        public void run() {
            if (!isFinishing()) {
                Bitmap photo = null;
                try {
                    // userId here is the activity field, the signed-in user; mUserId is the author
                    // whose avatar is wanted.
                    photo = mProfileFacade.getProfileAvatar(snsId, userId,
                            mUserId, avatarUrl);
                } catch (OutOfMemoryError e) {
                }
                if (photo != null) {
                    synchronized (mPhotoCache) {
                        mPhotoCache.put(mUserId, new SoftReference<Bitmap>(photo));
                    }

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = mImageView;
                    mImageFetchHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Number of feeds added since the last start or finish of a load; it is only logged.
     */
    int count = 0;
    /**
     * Coalescing flag: a callback that changes rows queues notifyJob only when this is true and
     * sets it to false, and notifyJob sets it back to true. Example: three onFeedAdded calls
     * before the job runs queue a single notifyDataSetChanged that shows all three rows.
     */
    boolean notified = true;
    /**
     * Cleared by onFeedUpdateStarted and set by onFeedUpdateFinished, onFeedUpdateFail or a failed
     * initial request; the refresh menu item is ignored while it is false. It starts false, so
     * refresh waits for the first load to end.
     */
    boolean finished = false;

    /**
     * Runs on the main thread through runOnUiThread and holds the activity's monitor, so the
     * redraw does not interleave with the synchronized row edits in the callbacks.
     */
    Runnable notifyJob = new Runnable() {
        public void run() {
            synchronized (TwitterHome.this) {
                Logging.d("TwitterHome", "notifyJob1");
                mAdapter.notifyDataSetChanged();
                notified = true;
            }
        }
    };

    /**
     * Builds a new popup with a medium spinner and shows it at the top of the list, PROGBARY
     * converted to pixels down. The popup is not touchable, so taps reach the list, and it is not
     * shown when the activity is finishing.
     */
    private void showProgress() {
        pb = new ProgressBar(this);
        pb.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.progress_medium));
        pb.setIndeterminate(false);
        progPop = new PopupWindow(pb,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progPop.setTouchable(false);
                    progPop.showAtLocation(mNewsFeedsListView, Gravity.TOP,
                            0, Util.convertToPixel(PROGBARY,
                            TwitterHome.this));
                }
            });
        }
    }

    /**
     * Can be called from worker callbacks because the dismissal goes through runOnUiThread. It
     * closes whichever popup progPop refers to when the dismissal runs.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progPop != null) {
                    progPop.dismiss();
                }
            }
        });
    }

    @Override
    public void onFeedUpdateStarted(String snsId, String userId) {
        count = 0;
        Logging.d("TwitterHome", "onFeedUpdateStarted");
        // Events are handled only when the network id is "tw".
        if (snsId.equals("tw")) {
            finished = false;

            // A new first page replaces the rows. While an older page loads, the rows are kept and
            // onFeedAdded merges the new ones in.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!isOldFeedMode) {
                        tweetList.get(0).clear();
                    }
                }
            });
        }
    }

    @Override
    public void onFeedUpdateFinished(final String snsId, final String userId,
            int feedCount, final boolean nextPage) {
        Logging.d("TwitterHome", "onFeedUpdateFinished" + "feedCount="
                + feedCount + ",nextPage=" + nextPage);
        if (snsId.equals("tw")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Position of the last feed row: the list's count includes the footer, so
                    // subtracting 2 gives the index of the last feed. Example: 20 feeds plus the
                    // footer make a count of 21, so lastPos is 19.
                    lastPos = mNewsFeedsListView.getCount() - 2;

                    if (progress != null
                            && progress.getVisibility() == ProgressBar.VISIBLE) {
                        progress.setVisibility(ProgressBar.GONE);
                    }
                    // A page-1 reload hides the in-list overlay; an older-page load closes the
                    // popup instead.
                    if (refreshMode) {
                        if (listProgress != null
                                && listProgress.getVisibility() == FrameLayout.VISIBLE) {
                            listProgress
                                    .setVisibility(FrameLayout.GONE);
                        }
                        refreshMode = false;
                    } else {
                        dismissProgress();
                    }

                    if (isOldFeedMode == true) {
                        isOldFeedMode = false;
                    }

                    if (mMoreFeedsBtn != null) {
                        mMoreFeedsBtn.setEnabled(true);

                    }

                    // The older-feeds button shows when the server reports another page. Otherwise
                    // it is hidden, except right after a failed load, when it stays visible for
                    // another try.
                    if (nextPage) {
                        Logging.d("TwitterHome",
                                "onFeedUpdateFinished createListViewFooter");

                        if (mMoreFeedsBtn != null) {
                            mMoreFeedsBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Logging.d("TwitterHome",
                                "onFeedUpdateFinished removeListViewFooter");

                        if (mMoreFeedsBtn != null) {
                            if (feedUpdatedFail) {
                                mMoreFeedsBtn.setVisibility(View.VISIBLE);
                                feedUpdatedFail = false;
                            } else {
                                mMoreFeedsBtn.setVisibility(View.GONE);
                            }
                        }
                    }

                    count = 0;
                    if (notified) {
                        notified = false;
                        runOnUiThread(notifyJob);
                    }
                }
            });
            // Set on the callback thread, possibly before the UI runnable above has run.
            finished = true;
        }
    }

    @Override
    public void onFeedUpdateFail(String snsId, String userId, SnsException e) {
        Logging.d("TwitterHome", "onFeedUpdateFail");
        final String tmpSnsId = snsId;
        final String tmpUserId = userId;
        if (snsId.equals("tw")) {
            final SnsException exception = e;
            runOnUiThread(new Runnable() {
                public void run() {
                    // Mirrors the finish path for the spinners and marks the failure for the
                    // older-feeds button.
                    feedUpdatedFail = true;
                    if (progress != null
                            && progress.getVisibility() == ProgressBar.VISIBLE) {
                        progress.setVisibility(ProgressBar.GONE);
                    }
                    if (refreshMode) {
                        if (listProgress != null
                                && listProgress.getVisibility() == FrameLayout.VISIBLE) {
                            listProgress
                                    .setVisibility(FrameLayout.GONE);
                        }
                        refreshMode = false;
                    } else {
                        dismissProgress();
                    }

                    // A failed older page rolls pageNum back, so the next press asks for the same
                    // page. Example: a failed request for page 3 returns pageNum to 2, and the
                    // next press requests 3 again.
                    if (isOldFeedMode) {
                        pageNum--;
                    }
                    ExceptionManager.processException(TwitterHome.this,
                            exception, tmpSnsId, tmpUserId);
                }
            });
            // Marks the load as over, so the refresh menu item works again.
            finished = true;
        }
    }

    /**
     * Reports whether the incoming feed is already listed. Listed rows with a non-empty feed id
     * compare by feed id; rows without one compare their _Id, as text, with the incoming feed id.
     * Example: a row with an empty feed id and _Id 42 matches an incoming feed whose id is "42".
     */
    private boolean feedDupl(Feed feed) {
        Logging.d("TwitterHome", "feedDupl");
        if (tweetList == null)
            return false;

        List<Feed> list = tweetList.get(0);

        final int size = list.size();
        for (int i = 0; i < size; i++) {
            if (!Util.isEmpty(list.get(i).getFeedId())) {
                if (list.get(i).getFeedId().equals(feed.getFeedId())) {
                    return true;
                }
            } else {
                if (String.valueOf(list.get(i).get_Id()).equals(
                        feed.getFeedId())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onFeedAdded(Feed feed) {
        Logging.d("TwitterHome", "onFeedAdded");
        final Feed tmp = feed;
        // Drops feeds titled "5" or "widget", feeds whose type is not the current filter, and
        // feeds of another network; everything else is added on the main thread.
        if ((!Util.isEmpty(tmp.getTitle()) && "5"
                .equals(tmp.getTitle()))
                || (!Util.isEmpty(tmp.getTitle()) && "widget"
                        .equals(tmp.getTitle()))
                || !tmp.getFeedType().equals(currentFilterType)
                || !snsId.equals(tmp.getSnsId())
                || !currentFilterType.equals(tmp.getFeedType())
                ) {
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    synchronized (TwitterHome.this) {
                        // The duplicate check runs on the main thread under the monitor, so two
                        // callbacks for the same feed cannot both get past it.
                        if (feedDupl(tmp)) {
                            return;
                        }
                        // A feed titled "1" also recomputes the relative publish time of every
                        // listed row against the current time.
                        if (!Util.isEmpty(tmp.getTitle())
                                && "1".equals(tmp.getTitle())) {
                            Logging.d("TwitterHome",
                                    "feed.getFeedType: " + tmp.getTitle());
                            List<Feed> list = tweetList.get(0);

                            final int size = list.size();

                            for (int i = 0; i < size; i++) {
                                mAdapter.updatePublishedTime(list.get(i));
                            }
                        }
                        // At the cap, one row is removed before the add and the older-feeds button
                        // is hidden, so no further older pages are requested.
                        if (mAdapter.getCount() >= MAX_FEED_COUNT) {
                            Logging.d("TwitterHome",
                                    "list max count: " + MAX_FEED_COUNT);
                            mAdapter.removeFirstFeed();
                            mMoreFeedsBtn.setVisibility(View.GONE);
                        }
                        if (tmp.get_Id() != 0) {
                            tmp.setSource("API");
                        }
                        // addFeed places a feed with _Id 0 by publish time and any other feed at
                        // the top; see findLocation.
                        mAdapter.addFeed(tmp);
                        count++;
                        Logging.d("TwitterHome", "onFeedAdded!! " + count);
                        if (notified) {
                            notified = false;
                            runOnUiThread(notifyJob);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onFeedUpdated(Feed feed) {
        Logging.d("TwitterHome", "onFeedUpdated");
        final Feed tmp = feed;
        // Accepts updates for the current filter or for the profileTweets type, and only from this
        // network.
        if (tmp.getFeedType().equals(currentFilterType)
                || tmp.getFeedType().equals("profileTweets")) {
            if (snsId.equals(tmp.getSnsId())) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (TwitterHome.this) {
                            Logging.d("TwitterHome",
                                    "feed.getFeedId:" + tmp.getFeedId()
                                            + ",feed.getContent():"
                                            + tmp.getContent()
                                            + ",feed.getLikeCnt()="
                                            + tmp.getLikeCnt());
                            // A feed with _Id 0 is matched by feed id: title "3" copies only the
                            // like count, "4" copies only the retweet flag, and anything else
                            // replaces the row. A nonzero _Id replaces the row with the same _Id
                            // through replaceFeed.
                            if (tmp.get_Id() == 0) {
                                if (!Util.isEmpty(tmp.getTitle())
                                        && tmp.getTitle().equals("3")) {
                                    mAdapter.updateLikeCount(tmp);
                                } else if (!Util.isEmpty(tmp.getTitle())
                                        && tmp.getTitle().equals("4")) {
                                    mAdapter.updateRetweetFeed(tmp);
                                } else {
                                    mAdapter.updateFeed(tmp);
                                }
                            } else {
                                mAdapter.replaceFeed(tmp);
                            }
                            if (notified) {
                                notified = false;
                                runOnUiThread(notifyJob);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFeedRemoved(Feed feed) {
        Logging.d("TwitterHome", "onFeedRemoved");
        final Feed tmp = feed;
        if (snsId.equals(tmp.getSnsId())) {
            runOnUiThread(new Runnable() {
                public void run() {
                    synchronized (TwitterHome.this) {
                        Logging.d("TwitterHome", "onFeedRemoved =======");
                        mAdapter.removeFeed(tmp);
                        // On the favorite filter the row leaves the data but no redraw is queued
                        // here; the next notify shows the change.
                        if (!currentFilterType.equals("favorite")) {
                            if (notified) {
                                notified = false;
                                runOnUiThread(notifyJob);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onProfileAdded(Profile profile) {
    }

    @Override
    public void onProfileRemoved(Profile profile) {
    }

    @Override
    public void onProfileUpdated(Profile profile) {
        // Continues only for a non-null profile of this network owned by the signed-in user, and
        // then only when its avatar URL changed.
        if (profile != null
                && ((profile == null || snsId.equals(profile.getSnsId())) && (profile == null || userId.equals(profile
                        .getOwnerId())))) {
        } else
            return;

        if (profile.isChangedAvatarUrl() == false) {
            return;
        }

        // The avatar is fetched on the callback's own thread and cached under the signed-in user's
        // id, the key the status-bar avatar and that user's own rows look up.
        final Bitmap photo = mProfileFacade.getProfileAvatar(snsId, userId,
                profile.getUserId(), profile.getAvatarUrl());

        if (photo == null) {
            return;
        }
        synchronized (mPhotoCache) {
            if (mPhotoCache.get(userId) != null) {
                mPhotoCache.remove(userId);
            }
            mPhotoCache.put(userId, new SoftReference<Bitmap>(photo));
        }

        // Sets the status-bar avatar directly and queues a redraw, so rows by the signed-in user
        // pick up the cached bitmap.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (TwitterHome.this) {
                    Logging.d("TwitterHome", "onProfileUpdated()");
                    mUpdateStatusView = (LinearLayout) findViewById(R.id.update_status_bar);
                    final ImageView myAvatar = (ImageView) mUpdateStatusView
                            .findViewById(R.id.my_avatar);
                    myAvatar.setImageBitmap(photo);
                    if (notified) {
                        notified = false;
                        runOnUiThread(notifyJob);
                    }
                }
            }
        });

    }

    @Override
    public void onFeedRefreshFail() {
    }

    @Override
    public void onFeedRefreshFinished() {
        // Re-arms the notify flag so the next row change queues a redraw.
        notified = true;

    }

    @Override
    public void onFeedRefreshStarted() {
    }

    // OnScrollListener
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onProfileUpdateFinished() {
    }

    // OnScrollListener
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling cancels all avatar work, so a fast scroll does not queue one download per
        // passing row. Any other state queues a fetch again for each icon still showing the
        // placeholder.
        mListViewScrollState = scrollState;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            clearImageFetching();
        } else {
            processMissingImageItems(view);
        }

    }

    /**
     * Style span that also turns on fake bold; used for names and mentions in the message text.
     */
    private class BoldText extends StyleSpan {
        public BoldText(int style) {
            super(style);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setFakeBoldText(true);
            super.updateDrawState(ds);
        }
    }

    /**
     * Clickable span that forwards taps to a listener and draws its text anti-aliased without an
     * underline.
     */
    private class LinkText extends ClickableSpan {
        View.OnClickListener mListener;

        public LinkText(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setAntiAlias(true);
        }
    }

    /**
     * Opens the direct-message inbox for this user; setDirectMsgBar attaches it to the bar.
     */
    public View.OnClickListener directMsgViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent;
            intent = new Intent();
            intent.setAction("com.lge.sns.message.intent.action.MESSAGE_INBOX");
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            startActivity(intent);
        }
    };

    /**
     * Toggles the favorite state of a row's tweet. The feed id comes from the view's tag and the
     * current state from the listed feed with that id. The icon flips at once and a worker calls
     * setLikeFeed with "1" or "0"; on result 1 the stored like count is updated, and on result 0
     * the icon is reset on the main thread.
     */
    View.OnClickListener favoritesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The row view is two levels above the tapped icon; it is kept so the icon can be
            // found again when the result arrives.
            final View view = (View) arg0.getParent().getParent();
            String[] strs = (String[]) arg0.getTag();
            final String feedId = strs[0];
            final int toBeLikeCnt;
            if (!Util.isEmpty(feedId)) {
                int likeCnt = 0;
                List<Feed> child = tweetList.get(0);
                if (child != null) {
                    for (int idx = 0; idx < child.size(); idx++) {
                        Feed selectedFeed = child.get(idx);
                        if (selectedFeed != null
                                && feedId.equals(selectedFeed.getFeedId())) {
                            likeCnt = selectedFeed.getLikeCnt();
                            Logging.d("TwitterHome", "likeCnt==" + likeCnt);
                            // Example: a like count of 0 gives a target of 1 (mark as favorite),
                            // and any other count gives 0 (unmark).
                            if (likeCnt == 0) {
                                likeCnt = 1;
                            } else {
                                likeCnt = 0;
                            }
                            Logging.d("TwitterHome", "final likeCnt=="
                                    + likeCnt);
                        }
                    }
                }
                toBeLikeCnt = likeCnt;
                if (progress != null
                        && progress.getVisibility() == ProgressBar.GONE) {
                    progress.setVisibility(ProgressBar.VISIBLE);
                }
                if (toBeLikeCnt == 1) {
                    ((ImageView) view.findViewById(R.id.item_favorites_link))
                            .setImageResource(R.drawable.twitter_btn_favorite_on);
                } else {
                    ((ImageView) view.findViewById(R.id.item_favorites_link))
                            .setImageResource(R.drawable.btn_twitter_favorites);
                }

                Thread threadFavorites = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int result = 0;
                        try {
                            result = mFeedFacade.setLikeFeed(snsId, userId,
                                    currentFilterType, feedId,
                                    toBeLikeCnt + "");
                        } catch (ServerConnectFail e) {
                            ExceptionManager.processException(TwitterHome.this,
                                    e, snsId, userId);
                        } catch (InvalidResponseException e) {
                            ExceptionManager.processException(TwitterHome.this,
                                    e, snsId, userId);
                        }
                        if (result == 1) {
                            Logging.d("TwitterHome",
                                    "favoritesOnClickListener - setLikeFeed"
                                            + " - result is 1" + ", feedLikeFlag="
                                            + toBeLikeCnt);
                            // The stored like count is changed from the worker thread after
                            // doLikeFinish is posted; the change shows at the next redraw.
                            mHandler.post(doLikeFinish);
                            List<Feed> child = tweetList.get(0);
                            if (child != null) {
                                for (int idx = 0; idx < child.size(); idx++) {
                                    Feed selectedFeed = child.get(idx);
                                    if (selectedFeed != null) {
                                        String feedid = selectedFeed
                                                .getFeedId();
                                        if (!Util.isEmpty(feedid)
                                                && feedid.equals(feedId)) {
                                            selectedFeed.setLikeCnt(toBeLikeCnt);
                                            tweetList.get(0).set(idx,
                                                    selectedFeed);
                                        }
                                    }
                                }
                            }
                        } else if (result == 0) {
                            Logging.d("TwitterHome",
                                    "favoritesOnClickListener"
                                            + " - setLikeFeed"
                                            + " - result is failed(0)");
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {

                                    boolean ret = false;
                                    while (!ret) {
                                        try {
                                            if (mThreadFavorites != null) {
                                                mThreadFavorites.join();
                                            }
                                            ret = true;
                                        } catch (InterruptedException e) {
                                            Logging.e("TwitterHome",
                                                    "mThreadFavorites() - InterruptedException",
                                                    e);
                                        }
                                    }
                                    if (progress != null
                                            && progress.getVisibility() == ProgressBar.VISIBLE) {
                                        progress.setVisibility(ProgressBar.GONE);
                                    }
                                    if (toBeLikeCnt == 1) {
                                        ((ImageView) view
                                                .findViewById(R.id.item_favorites_link))
                                                .setImageResource(R.drawable.twitter_btn_favorite_off);
                                    } else {
                                        ((ImageView) view
                                                .findViewById(R.id.item_favorites_link))
                                                .setImageResource(R.drawable.btn_twitter_favorites);
                                    }
                                    mThreadFavorites = null;
                                }
                            });
                        }
                    }
                });
                threadFavorites.start();
            }
        }
    };

    /**
     * Posted by the favorite worker on success; hides the title spinner and clears
     * mThreadFavorites.
     */
    private Runnable doLikeFinish = new Runnable() {
        @Override
        public void run() {

            boolean ret = false;
            while (!ret) {
                try {
                    if (mThreadFavorites != null) {
                        mThreadFavorites.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("TwitterHome",
                            "mThreadFavorites() - InterruptedException", e);
                }
            }
            if (progress != null
                    && progress.getVisibility() == ProgressBar.VISIBLE) {
                progress.setVisibility(ProgressBar.GONE);
            }
            mThreadFavorites = null;
        }
    };

    /**
     * Opens the tweet editor as a reply. The tag holds the feed id, display name and owner id, and
     * the editor is prefilled with "@" plus the display name.
     */
    View.OnClickListener replyAsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String[] strs = (String[]) v.getTag();
            Logging.d("TwitterHome",
                    "replyAsOnClickListener //  str: " + strs);
            if (strs != null) {
                final String feedId = strs[0];
                final String feedDispName = strs[1];
                final String feedOwnerId = strs[2];
                Intent intent = new Intent("com.lge.sns.profile.intent.action.EDIT_TWEET");
                intent.putExtra("sns_id", snsId);
                intent.putExtra("user_id", userId);
                intent.putExtra("owner_id", feedOwnerId);
                intent.putExtra("tweet_at", "@" + feedDispName);
                intent.putExtra("feed_id", feedId);
                intent.putExtra("feed_type", "home");
                startActivity(intent);
            }
        }
    };

    /**
     * Resolves a mentioned name to an owner id through the profile facade and opens that profile;
     * nothing opens when no id comes back. A not-found status from the server is reported with
     * three extra flags, and any other exception through the default overload.
     */
    public void callProfile(String displayName) {
        Logging.d("TwitterHome", "callProfile// displayName: "
                + displayName);
        try {
            String ownerIdByDisplayName = mProfileFacade
                    .getOwnerIdByDisplayName(snsId, userId, displayName);

            if (ownerIdByDisplayName != null) {
                Intent intent = new Intent(UIConst.getProfileAction(snsId));
                intent.putExtra("sns_id", snsId);
                intent.putExtra("user_id", userId);
                intent.putExtra("friends_id", ownerIdByDisplayName);
                startActivity(intent);
            }
        } catch (Exception e) {
            if (e instanceof InvalidStatusCodeException
                    && ((InvalidStatusCodeException) e).getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                ExceptionManager.processException(TwitterHome.this, e, snsId, userId,
                        true, false, false);
            } else {
                ExceptionManager.processException(TwitterHome.this, e, snsId, userId);
            }
        }
    }

    /**
     * Opens the given author's profile directly; the name span at the start of each row calls it.
     */
    public void callProfileByAuthorId(String authorId) {
        Logging.d("TwitterHome", "callProfileByOwnerId// ownerId: "
                + authorId);
        Intent intent = new Intent(UIConst.getProfileAction(snsId));
        intent.putExtra("sns_id", snsId);
        intent.putExtra("user_id", userId);
        intent.putExtra("friends_id", authorId);
        startActivity(intent);
    }

    /**
     * Loads the next page into the existing list. The button stays disabled until the finish
     * callback, or a request that throws, enables it again.
     */
    View.OnClickListener oldFeedOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            try {
                // Before asking for more, scrolls to the last row loaded so far, so the reader
                // stays at the boundary; this is skipped when lastPos is 0.
                if (lastPos != 0) {
                    mNewsFeedsListView.requestFocus();
                    mNewsFeedsListView.setSelection(lastPos);
                }

                if (mMoreFeedsBtn != null) {
                    mMoreFeedsBtn.setEnabled(false);
                }

                if (progress != null
                        && progress.getVisibility() == ProgressBar.GONE) {
                    progress.setVisibility(ProgressBar.VISIBLE);
                }
                showProgress();

                // isOldFeedMode makes onFeedUpdateStarted keep the listed rows, and makes the
                // completion callbacks close the popup rather than the list overlay.
                isOldFeedMode = true;
                pageNum++;
                mFeedFacade.getFeedList(snsId, userId, userId,
                        currentFilterType, "all", pageNum, TwitterHome.this);
            } catch (SnsException e) {
                // A synchronous failure undoes the page step and the mode, re-enables the button
                // and hides both spinners.
                pageNum--;
                isOldFeedMode = false;
                if (mMoreFeedsBtn != null) {
                    mMoreFeedsBtn.setEnabled(true);
                }
                if (progress != null
                        && progress.getVisibility() == ProgressBar.VISIBLE) {
                    progress.setVisibility(ProgressBar.GONE);
                }
                dismissProgress();
                ExceptionManager.processException(TwitterHome.this, e, snsId,
                        userId);
            }
        }

    };

    /**
     * Opens the profile whose id is in the tag; getView sets it to the feed's user id or owner id,
     * depending on which retweet line it shows.
     */
    View.OnClickListener retweetOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            String feedOwnerId = (String) arg0.getTag();
            Intent intent = new Intent(UIConst.getProfileAction(snsId));
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            intent.putExtra("friends_id", feedOwnerId);
            startActivity(intent);
        }
    };

    /**
     * Opens the replied-to user's profile, passing the replied tweet id as feed_id; getView fills
     * the tag from the feed's reply fields.
     */
    View.OnClickListener inReplyToClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            String[] strs = (String[]) arg0.getTag();
            Logging.d("TwitterHome",
                    "inReplyToClickListener //  str: " + strs);
            if (strs != null) {
                final String feedId = strs[0];
                final String feedAuthorId = strs[1];
                Intent intent = new Intent(UIConst.getProfileAction(snsId));
                intent.putExtra("sns_id", snsId);
                intent.putExtra("user_id", userId);
                intent.putExtra("friends_id", feedAuthorId);
                intent.putExtra("feed_id", feedId);
                startActivity(intent);
            }
        }
    };

    /**
     * Opens the attachment URL from the tag with ACTION_VIEW.
     */
    View.OnClickListener linkToWebOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String linkUrl = (String) v.getTag();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
            startActivity(intent);
        }
    };

    /**
     * Opens the gallery view for an attached photo. The six tag entries follow the order getView
     * builds: owner id, folder id, folder name, owner name, file id, picture id.
     */
    View.OnClickListener photoDetailOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String[] strs = (String[]) v.getTag();
            Logging.d("TwitterHome", "photoDetailOnClickListener //  strs: "
                    + strs);
            if (strs != null) {
                final String ownerId = strs[0];
                final String folderId = strs[1];
                final String folderName = strs[2];
                final String ownerName = strs[3];
                final String fileId = strs[4];
                final String pictureId = strs[5];
                Intent intent = new Intent("com.lge.sns.media.action.PHOTO_GALLERY_VIEW");
                intent.putExtra("sns_id", snsId);
                intent.putExtra("user_id", userId);
                intent.putExtra("friends_id", ownerId);
                intent.putExtra("from_where", "home");
                intent.putExtra("folder_id", folderId);
                intent.putExtra("folder_name", folderName);
                intent.putExtra("at_user_name", ownerName);
                intent.putExtra("file_id", fileId);
                intent.putExtra("media_id", pictureId);
                startActivity(intent);
            }
        }

    };

    /**
     * ArrayAdapter whose row count and items come from the inner list tweetList.get(0), not from
     * the outer list passed to it. Besides drawing rows, it holds the edit operations the feed
     * callbacks use, and these change the inner list in place.
     */
    public class CustomNewsFeedsListAdapter extends ArrayAdapter<List<Feed>> {
        private final Context mContext;
        private final int mTextViewResourceId;
        private final LayoutInflater mInflater;

        public CustomNewsFeedsListAdapter(Context context, int textViewResourceId,
                List<List<Feed>> objects) {
            super(context, textViewResourceId, objects);
            this.mContext = context;
            mTextViewResourceId = textViewResourceId;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts the inner list, or returns 0 when the outer list is empty.
            return tweetList.size() > 0 ? tweetList.get(0).size() : 0;
        }

        /**
         * Lookup with a bounds check; returns null for a position past the inner list, such as the
         * footer.
         */
        public Feed getChild(int position) {
            if (tweetList.size() > 0) {
                List<Feed> child = tweetList.get(0);
                if (child.size() > 0 && child.size() > position) {
                    return child.get(position);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getPosition(List<Feed> item) {
            return tweetList.size() > 0 ? tweetList.get(0).indexOf(item) : 0;
        }

        /**
         * Binds one feed row: the avatar from the cache or a queued fetch, the name and message
         * with clickable name and mentions, the relative time, the retweet and in-reply-to lines,
         * the favorite and reply buttons, and a thumbnail of the first attachment. Optional parts
         * are reset to hidden first because row views are recycled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            // Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups run
            // once per inflated row.
            if (convertView == null) {
                view = mInflater.inflate(mTextViewResourceId, parent, false);
                holder = new ViewHolder();
                holder.progressViewAvatar = (ProgressBar) view
                        .findViewById(R.id.fl_progress1);
                holder.MessageView = (TextView) view
                        .findViewById(R.id.item_message);
                holder.publishedView = (TextView) view
                        .findViewById(R.id.item_published);
                holder.feedIconView = (ImageView) view
                        .findViewById(R.id.item_feed_icon);
                holder.quickFrame = (QuickSnsBadge) view
                        .findViewById(R.id.quick_frame);
                holder.retweetView = (Button) view
                        .findViewById(R.id.item_retweeted);
                holder.favoritesView = (ImageView) view
                        .findViewById(R.id.item_favorites_link);
                holder.replyAsView = (ImageView) view
                        .findViewById(R.id.item_reply_as_link);
                holder.inReplyToView = (Button) view
                        .findViewById(R.id.item_reply_to);
                holder.postedImageView = (ImageView) view
                        .findViewById(R.id.item_posted_image);
                holder.frameLayout = (FrameLayout) view
                        .findViewById(R.id.frame_posted_image);
                holder.progressViewPhoto = (ProgressBar) view
                        .findViewById(R.id.progress);
                view.setTag(holder);
                Logging.d("TwitterHome", "new convertView=" + view
                        + ", position=" + position);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
                Logging.d("TwitterHome", "existed convertView=" + view
                        + ", position=" + position);
            }

            Feed feed = getChild(position);
            // A row without a feed, or whose feed has no user id, is returned without binding.
            if (feed != null && feed.getUserId() != null) {
                holder.progressViewAvatar.setVisibility(View.GONE);
                holder.retweetView.setVisibility(View.GONE);
                holder.inReplyToView.setVisibility(View.GONE);
                holder.replyAsView.setVisibility(View.VISIBLE);
                holder.postedImageView.setOnClickListener(null);
                holder.postedImageView.setVisibility(View.GONE);
                holder.frameLayout.setVisibility(View.GONE);
                holder.progressViewPhoto.setVisibility(View.GONE);
                final String authorId = feed.getAuthorId();
                holder.quickFrame.assignInfo(snsId, userId, authorId, "Y");

                // The feed in the icon's tag tells the fetch path and ImageFetchHandler which
                // author the icon shows now.
                holder.feedIconView.setTag(feed);

                SoftReference<Bitmap> avatarRef;
                synchronized (mPhotoCache) {
                    avatarRef = mPhotoCache.get(authorId);
                }
                Bitmap avatar = null;

                if (avatarRef != null) {
                    avatar = avatarRef.get();

                    // A collected soft reference is removed, so the fetch below fills the entry
                    // again.
                    if (avatar == null) {
                        synchronized (mPhotoCache) {
                            mPhotoCache.remove(authorId);
                        }
                    }
                }

                if (avatar != null) {
                    holder.feedIconView.setImageBitmap(avatar);
                    Logging.d("TwitterHome", "mPhotoCache.get " + authorId);
                } else {
                    holder.feedIconView
                            .setImageResource(R.drawable.twitter_no_photo_small);
                    // The icon shows the placeholder and is recorded as missing. The fetch starts
                    // now unless the list is flinging, in which case onScrollStateChanged starts
                    // it later.
                    mItemsMissingImages.add(holder.feedIconView);
                    if (mListViewScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        sendFetchImageMessage(holder.feedIconView);
                    }

                    Logging.d("TwitterHome", "mPhotoCache.put " + authorId);
                }

                feed.getOwnerId();
                String displayName = feed.getDisplayName();
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                // Falls back to the user name and then to an empty string, so the span offsets
                // below stay valid.
                if (Util.isEmpty(displayName)) {
                    displayName = feed.getUserName();
                }
                if (displayName == null) {
                    displayName = "";
                }
                // The message text is the name, one space, then the content; the name span covers
                // only the name.
                stringBuilder.append(displayName + " ");
                stringBuilder.setSpan(new LinkText(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        callProfileByAuthorId(authorId);
                    }

                }), 0, displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(30,
                        168, 215)), 0, displayName.length(),
                        Spanned.SPAN_COMPOSING);
                stringBuilder.setSpan(new BoldText(Typeface.BOLD), 0,
                        displayName.length(), Spanned.SPAN_COMPOSING);
                String summary = feed.getContent();
                stringBuilder.append(summary);

                // Matches a mention: the ASCII at sign or the full-width at sign U+FF20, followed
                // by word characters, optionally followed by a space, a "|" or a colon.
                Pattern p = Pattern
                        .compile("(@[\\w]+)|(\uff20[\\w]+)|(@[\\w]+[\\s|:])|(\uff20[\\w]+[\\s|:])");
                Matcher m = p.matcher(summary);
                while (m.find()) {
                    String replyTo = m.group();
                    Logging.d(
                            "YK",
                            "replyTo:" + replyTo
                                    + ", (displayName.length()+2)="
                                    + (displayName.length() + 2)
                                    + ", summary.indexOf(replyTo)="
                                    + summary.indexOf(replyTo));
                    // The name and its space take displayName.length() + 1 characters, and one
                    // more skips the at sign; the span is replyTo.length() - 1 long. Example: name
                    // "bob" and content "hi @ann" give indexOf 3, so start is 3 + 2 + 3 = 8 and
                    // the span covers 8 to 11, "ann", which is the name passed to callProfile.
                    int start = (displayName.length() + 2)
                            + summary.indexOf(replyTo);
                    final String tmpName = stringBuilder.toString().substring(
                            start,
                            (replyTo.length() - 1) + start);
                    Logging.d("YK", "tmpName: " + tmpName);
                    stringBuilder.setSpan(new LinkText(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            callProfile(tmpName);
                        }

                    }), start, (replyTo.length() - 1) + start,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(30,
                            168, 215)), start, (replyTo.length() - 1) + start,
                            Spanned.SPAN_COMPOSING);
                    stringBuilder.setSpan(new BoldText(Typeface.BOLD), start,
                            (replyTo.length() - 1) + start,
                            Spanned.SPAN_COMPOSING);
                }

                holder.MessageView.setText(stringBuilder);
                // LinkMovementMethod makes the clickable spans respond to taps. It is set only
                // when missing, and the text view is kept unfocusable.
                MovementMethod method = holder.MessageView.getMovementMethod();

                if ((method == null || !(method instanceof LinkMovementMethod))
                        && holder.MessageView.getLinksClickable()) {
                    holder.MessageView.setMovementMethod(LinkMovementMethod
                            .getInstance());
                }
                holder.MessageView.setFocusable(false);
                holder.MessageView.setTag(feed);

                // The relative time string is cached in the feed, and onResume clears that cache.
                // For a nonzero _Id the feed's own publish time is passed as both ends; otherwise
                // the span runs to now.
                if (feed.getTextPublished() == null) {
                    if (feed.getPublished() != null) {
                        String published;
                        Date toTime = null;
                        if (feed.get_Id() != 0) {
                            toTime = feed.getPublished();
                        } else {
                            toTime = new Date(System.currentTimeMillis());
                        }
                        published = Util.getRelativeTimeSpanString(mContext,
                                feed.getPublished(), toTime, snsId);
                        holder.publishedView.setText(published);
                        feed.setTextPublished(published);
                    }
                } else {
                    holder.publishedView.setText(feed.getTextPublished());

                }

                holder.retweetView.setFocusable(false);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                // Retweet line. Value 1 shows the "you" label, tagged with the feed's user id.
                // Value 0, with an author id that differs from the owner id, shows the owner's
                // nickname, tagged with the owner id. Only the name part is colored, located with
                // indexOf.
                if (feed.getRetweet() == 1) {
                    holder.retweetView.setTag(feed.getUserId());
                    holder.retweetView
                            .setOnClickListener(retweetOnClickListener);
                    String byName = TwitterHome.this
                            .getString(R.string.you);
                    String retw = TwitterHome.this
                            .getString(R.string.retweeted_by) + " " + byName;
                    sb.clear();
                    sb.append(retw);
                    sb.setSpan(new ForegroundColorSpan(Color.rgb(30, 168, 215)),
                            retw.indexOf(byName), retw.indexOf(byName)
                                    + byName.length(),
                            Spanned.SPAN_COMPOSING);

                    holder.retweetView.setText(sb);
                    holder.retweetView.setVisibility(View.VISIBLE);
                } else if (feed.getRetweet() == 0
                        && !feed.getAuthorId().equals(feed.getOwnerId())) {
                    holder.retweetView.setTag(feed.getOwnerId());
                    holder.retweetView
                            .setOnClickListener(retweetOnClickListener);
                    String byName = feed.getOwnerNickName();
                    String retw = TwitterHome.this
                            .getString(R.string.retweeted_by) + " " + byName;
                    sb.clear();
                    sb.append(retw);
                    sb.setSpan(new ForegroundColorSpan(Color.rgb(30, 168, 215)),
                            retw.indexOf(byName), retw.indexOf(byName)
                                    + byName.length(),
                            Spanned.SPAN_COMPOSING);

                    holder.retweetView.setText(sb);
                    holder.retweetView.setVisibility(View.VISIBLE);
                }

                holder.inReplyToView.setFocusable(false);
                // In-reply-to line, shown when the feed names a replied tweet. The replied user's
                // name is colored only when it appears in the formatted string.
                if (!Util.isEmpty(feed.getRepliedTweetId())) {
                    String[] replyInfo = new String[2];
                    replyInfo[0] = feed.getRepliedTweetId();
                    replyInfo[1] = feed.getRepliedTweetUserId();

                    holder.inReplyToView.setTag(replyInfo);
                    holder.inReplyToView
                            .setOnClickListener(inReplyToClickListener);
                    SpannableStringBuilder sb2 = new SpannableStringBuilder();
                    String retw2 = TwitterHome.this.getString(
                            R.string.in_reply_to,
                            feed.getRepliedTweetUserName());
                    sb2.append(retw2);
                    Logging.d("TwitterHome", "retw2: " + retw2);
                    Logging.d("TwitterHome",
                            "feed.getRepliedTweetUserName(): "
                                    + feed.getRepliedTweetUserName());
                    if (retw2.indexOf(feed.getRepliedTweetUserName()) != -1) {
                        sb2.setSpan(
                                new ForegroundColorSpan(Color.rgb(30, 168, 215)),
                                retw2.indexOf(feed.getRepliedTweetUserName()),
                                retw2.indexOf(feed.getRepliedTweetUserName())
                                        + feed.getRepliedTweetUserName()
                                                .length(),
                                Spanned.SPAN_COMPOSING);
                    }
                    holder.inReplyToView.setText(sb2);
                    holder.inReplyToView.setVisibility(View.VISIBLE);
                }

                // The tag carries the feed id and like count that favoritesOnClickListener reads;
                // rows without a feed id are not clickable.
                String[] favoritesInfo = new String[2];
                favoritesInfo[0] = feed.getFeedId();
                favoritesInfo[1] = String.valueOf(feed.getLikeCnt());
                holder.favoritesView.setTag(favoritesInfo);

                if (!Util.isEmpty(feed.getFeedId())) {
                    holder.favoritesView
                            .setOnClickListener(favoritesOnClickListener);
                    holder.favoritesView.setClickable(true);
                } else {
                    holder.favoritesView.setOnClickListener(null);
                    holder.favoritesView.setClickable(false);
                }

                // A positive like count shows the "on" drawable and zero shows the normal one; a
                // negative count leaves the image already bound to the recycled view.
                if (feed.getLikeCnt() > 0) {
                    holder.favoritesView
                            .setImageResource(R.drawable.twitter_btn_favorite_on);
                } else if (feed.getLikeCnt() == 0) {
                    holder.favoritesView
                            .setImageResource(R.drawable.btn_twitter_favorites);
                }
                holder.favoritesView.setFocusable(false);

                holder.replyAsView.setFocusable(false);
                // Reply is offered only when the feed's user id differs from its author id.
                // Otherwise the button is INVISIBLE, so it still takes up its space.
                if (!feed.getUserId().equals(feed.getAuthorId())) {
                    String[] replyAsInfo = new String[3];
                    replyAsInfo[0] = feed.getFeedId();
                    replyAsInfo[1] = feed.getDisplayName();
                    replyAsInfo[2] = feed.getOwnerId();

                    holder.replyAsView.setTag(replyAsInfo);
                    holder.replyAsView
                            .setImageResource(R.drawable.twitter_btn_reply);
                    // The touch listener shows the pressed image and opens the editor on
                    // ACTION_UP. It returns true and so consumes the gesture; this touch listener,
                    // not a click listener, drives the reply.
                    holder.replyAsView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            ImageView imgView = (ImageView) v;
                            if (action == MotionEvent.ACTION_DOWN) {
                                imgView.setImageResource(R.drawable.twitter_btn_reply_pressed);
                            } else if (action == MotionEvent.ACTION_UP) {
                                String[] strs = (String[]) v.getTag();
                                Logging.d("TwitterHome",
                                        "replyAsOnTouchListener //  str: "
                                                + strs);
                                imgView.setImageResource(R.drawable.twitter_btn_reply);
                                if (strs != null) {
                                    final String feedId = strs[0];
                                    final String feedDispName = strs[1];
                                    final String feedOwnerId = strs[2];
                                    Intent intent = new Intent("com.lge.sns.profile.intent.action.EDIT_TWEET");
                                    intent.putExtra("sns_id", snsId);
                                    intent.putExtra("user_id", userId);
                                    intent.putExtra("owner_id", feedOwnerId);
                                    intent.putExtra("tweet_at", "@" + feedDispName);
                                    intent.putExtra("feed_id", feedId);
                                    intent.putExtra("feed_type", "home");
                                    startActivity(intent);
                                }
                            } else if (action == MotionEvent.ACTION_CANCEL) {
                                imgView.setImageResource(R.drawable.twitter_btn_reply);
                            }
                            return true;
                        }
                    });

                    holder.replyAsView.setVisibility(View.VISIBLE);
                } else {
                    holder.replyAsView.setVisibility(View.INVISIBLE);
                }
                Logging.d("TwitterHome", "feed.getFeedAttachmentCnt(): "
                        + feed.getFeedAttachmentCnt());
                // Only the first attachment is shown. Its thumbnail file name keys attachThumbMap;
                // on a miss the bitmap is loaded through the media facade on the main thread and
                // cached when found.
                if (feed.getFeedAttachment() != null
                        && feed.getFeedAttachment().size() > 0) {
                    List<FeedAttachment> attachList = feed.getFeedAttachment();
                    String attachInfo = null;
                    Logging.d("TwitterHome",
                            "feed.getFeedAttachment(): "
                                    + feed.getFeedAttachment());
                    if (attachList != null && attachList.size() > 0) {
                        attachInfo = attachList.get(0).getThumbnailFile();
                        Logging.d("TwitterHome", "attachInfo: "
                                + attachInfo);
                        holder.progressViewPhoto.setVisibility(View.VISIBLE);

                        // Get thumbnail photo from thumb map
                        if (attachThumbMap.get(attachInfo) == null) {
                            holder.bitmap = mMediaFacade.getAttachmentPhoto(snsId, attachInfo);
                            if (holder.bitmap != null) {
                              attachThumbMap.put(attachInfo, holder.bitmap);
                            }
                            Logging.d("TwitterHome", "attachThumbMap.put "
                                    + attachInfo);
                        } else {
                            holder.bitmap = attachThumbMap.get(attachInfo);
                            Logging.d("TwitterHome", "attachThumbMap.get "
                                    + attachInfo);
                        }
                    } else {
                        holder.bitmap = null;
                        Logging.d("TwitterHome", "attachInfo is null");
                    }

                    if (holder.bitmap != null) {
                        Logging.d("TwitterHome",
                                "attachInfo:" + attachInfo + ", feedId:"
                                        + attachList.get(0).getFeedId()
                                        + ",thumb url:"
                                        + attachList.get(0).getThumbnailUrl());
                        holder.postedImageView.setImageBitmap(holder.bitmap);
                        holder.postedImageView.setVisibility(View.VISIBLE);
                        holder.progressViewPhoto.setVisibility(View.VISIBLE);
                        holder.postedImageView.setFocusable(false);

                        String folderId = attachList.get(0).getFolderId();
                        String folderName = attachList.get(0).getFolderName();
                        String fileId = attachList.get(0).getThumbnailFile();
                        String attachUrl = attachList.get(0).getAttachmentUrl();
                        String pictureId = attachList.get(0).getPictureId();
                        // Without a folder id, tapping the thumbnail opens the attachment URL.
                        // With one, it opens the gallery using the six-entry tag that
                        // photoDetailOnClickListener expects.
                        if (Util.isEmpty(folderId)) {
                            holder.postedImageView.setTag(attachUrl);
                            holder.postedImageView
                                    .setOnClickListener(linkToWebOnClickListener);
                        } else {
                            String[] postedImageInfo = new String[6];
                            postedImageInfo[0] = feed.getAuthorId();
                            postedImageInfo[1] = folderId;
                            postedImageInfo[2] = folderName;
                            postedImageInfo[3] = feed.getDisplayName();
                            postedImageInfo[4] = fileId;
                            postedImageInfo[5] = pictureId;

                            holder.postedImageView.setTag(postedImageInfo);
                            holder.postedImageView
                                    .setOnClickListener(photoDetailOnClickListener);
                        }
                        holder.frameLayout.setVisibility(View.VISIBLE);
                        holder.progressViewPhoto.setVisibility(View.GONE);
                    } else {
                        Logging.d("TwitterHome", "bitmap == null");
                        // With no bitmap yet, the photo area stays hidden;
                        // onFeedAttachmentFinished queues a redraw when the thumbnail of a visible
                        // row arrives.
                        if (attachList != null && attachList.size() > 0) {
                            holder.progressViewPhoto.setVisibility(View.GONE);
                            holder.postedImageView.setVisibility(View.GONE);
                            holder.frameLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return view;
        }

        /**
         * Inserts at the index findLocation chooses, which keeps feeds with _Id 0 ordered newest
         * first.
         */
        public void addFeed(Feed feed) {
            Logging.d("TwitterHome", "mAdapter.addFeed() - "
                    + feed.getOwnerNickName() + ", " + feed.getAuthorId()
                    + ", " + feed.getOwnerId() + ", getRetweet()="
                    + feed.getRetweet());
            List<Feed> fl = tweetList.get(0);
            int location = findLocation(fl, feed);
            fl.add(location, feed);
        }

        /**
         * For _Id 0, returns the index of the first row published at or before the new feed, or
         * the list's end when there is none; any other _Id returns 0, the top. Example: rows
         * published at 10:05, 10:00 and 9:50 and a new feed at 10:02 give index 1. On equal times
         * the new feed goes before the existing one.
         */
        private int findLocation(List<Feed> fl, Feed feed) {
            if (feed.get_Id() == 0) {
                int size = fl.size();
                int i = 0;
                for (i = 0; i < size; i++) {
                    Feed currentFeed = fl.get(i);
                    if (currentFeed.getPublished().compareTo(feed.getPublished()) <= 0) {
                        return i;
                    }
                }
                if (i >= size) {
                    return size;
                }
                return i;
            } else {
                return 0;
            }
        }

        /**
         * Recomputes the cached relative time of one feed against the current time.
         */
        public void updatePublishedTime(Feed feed) {
            Logging.d("TwitterHome", "mAdapter.updatePublishedTime//");

            Date feedTime = feed.getPublished();
            String published;
            Date toTime = new Date(System.currentTimeMillis());

            published = Util.getRelativeTimeSpanString(mContext, feedTime, toTime, snsId);
            feed.setTextPublished(published);
        }

        /**
         * Replaces the row whose feed id matches. The loop does not break, so if ids repeat the
         * last match is replaced; when nothing matches, nothing changes.
         */
        public void updateFeed(Feed feed) {
            Logging.d("TwitterHome", "mAdapter.updateFeed()");

            int index = -1;

            for (int i = 0; i < tweetList.get(0).size(); i++) {
                if (feed.getFeedId()
                        .equals(tweetList.get(0).get(i).getFeedId())) {
                    index = i;
                }
            }

            Logging.d("TwitterHome", "mAdapter.updateFeed() - index="
                    + index + ", " + feed.getOwnerNickName() + ", "
                    + feed.getAuthorId() + ", " + feed.getOwnerId()
                    + ", getRetweet()=" + feed.getRetweet());

            if (index != -1) {
                tweetList.get(0).set(index, feed);
            }
        }

        /**
         * Copies only the like count into the first row with the same feed id and keeps the rest
         * of the listed feed.
         */
        public void updateLikeCount(Feed feed) {
            Logging.d("TwitterHome", "mAdapter.updateLikeCount()");

            int index = -1;

            List<Feed> tmpList = tweetList.get(0);
            final int nSize = tmpList.size();

            for (int i = 0; i < nSize; i++) {
                if (feed.getFeedId().equals(tmpList.get(i).getFeedId())) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                Feed tmpFeed = tweetList.get(0).get(index);
                tmpFeed.setLikeCnt(feed.getLikeCnt());
                tweetList.get(0).set(index, tmpFeed);
            }
        }

        /**
         * Copies only the retweet flag into the first row with the same feed id and keeps the rest
         * of the listed feed.
         */
        public void updateRetweetFeed(Feed feed) {
            Logging.d("TwitterHome", "mAdapter.updateRetweetFeed()");

            int index = -1;

            List<Feed> tmpList = tweetList.get(0);
            final int nSize = tmpList.size();

            for (int i = 0; i < nSize; i++) {
                if (feed.getFeedId().equals(tmpList.get(i).getFeedId())) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                Feed tmpFeed = tweetList.get(0).get(index);
                tmpFeed.setRetweet(feed.getRetweet());
                tweetList.get(0).set(index, tmpFeed);
            }
        }

        /**
         * Adds an attachment to the first row with the same feed id. An existing attachment with
         * the same thumbnail file is replaced; otherwise the new one is appended. Setting k to -1
         * after a replace signals that no append is needed. Example: existing thumbnails a and b
         * with an incoming b replace the second entry, and an incoming c is appended as the third.
         */
        public void updateFeedAttachment(FeedAttachment feedAttachment) {
            int index = -1;

            for (int i = 0; i < tweetList.get(0).size(); i++) {
                if (feedAttachment.getFeedId().equals(
                        tweetList.get(0).get(i).getFeedId())) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                Feed feed = tweetList.get(0).get(index);
                ArrayList<FeedAttachment> faList = feed.getFeedAttachment();

                if (faList == null) {
                    faList = new ArrayList<FeedAttachment>();
                }

                if (faList != null) {
                    int k;
                    for (k = 0; k < faList.size(); k++) {
                        if (faList.get(k).getThumbnailFile() != null
                                && faList.get(k).getThumbnailFile()
                                        .equals(feedAttachment.getThumbnailFile())) {
                            faList.set(k, feedAttachment);
                            k = -1;
                            break;
                        }
                    }
                    if (k != -1) {
                        faList.add(feedAttachment);
                    }
                    feed.setFeedAttachment(faList);
                    tweetList.get(0).set(index, feed);
                }
            }
        }

        /**
         * Matches by _Id, copies the listed row's title onto the incoming feed and sets its _Id to
         * 0 before it takes the row's place. Later updates then find the row by feed id, and time
         * formatting treats it like other rows with _Id 0.
         */
        public void replaceFeed(Feed feed) {
            Logging.d("TwitterHome", "mAdapter.replaceFeed()");

            int index = -1;

            for (int i = 0; i < tweetList.get(0).size(); i++) {
                if (feed.get_Id() == tweetList.get(0).get(i).get_Id()) {
                    feed.setTitle(tweetList.get(0).get(i).getTitle());
                    feed.set_Id(0);
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                tweetList.get(0).set(index, feed);
            }
        }

        /**
         * A nonzero _Id matches by _Id, otherwise by feed id. One row is removed, the last match.
         */
        public void removeFeed(Feed feed) {
            Logging.d("TwitterHome", "mAdapter.removeFeed()");

            int index = -1;
            List<Feed> child = tweetList.get(0);

            if (child != null) {
                for (int i = 0; i < child.size(); i++) {
                    if (feed.get_Id() != 0) {
                        if (feed.get_Id() == child.get(i).get_Id()) {
                            index = i;
                        }
                    } else if (feed.getFeedId().equals(child.get(i).getFeedId())) {
                        index = i;
                    }
                }

                if (index != -1) {
                    tweetList.get(0).remove(index);
                }
            }
        }

        /**
         * Removes the row at index MAX_FEED_COUNT - 1 when the list holds more rows than that.
         * Example: with 300 rows, index 299 is removed, and onFeedAdded then adds one to return to
         * 300.
         */
        public void removeFirstFeed() {
            Logging.d("TwitterHome", "mAdapter.removeFirstFeed "
                    + tweetList.get(0).size());
            if (tweetList.get(0).size() > MAX_FEED_COUNT - 1) {
                tweetList.get(0).remove(MAX_FEED_COUNT - 1);
            }
        }

        /**
         * Child views of one row cached after the first inflate, plus the last thumbnail bound to
         * it.
         */
        class ViewHolder {
            ProgressBar progressViewAvatar;
            TextView MessageView;
            TextView publishedView;
            ImageView feedIconView;
            QuickSnsBadge quickFrame;
            Button retweetView;
            ImageView favoritesView;
            ImageView replyAsView;
            Button inReplyToView;

            ImageView postedImageView;
            FrameLayout frameLayout;
            ProgressBar progressViewPhoto;
            Bitmap bitmap;
        }
    }

    @Override
    public void onFeedAttachmentAdded(FeedAttachment feedAttachment) {
        Logging.d(
                "TwitterHome", 
                "onFeedAttachmentAdded -- feedAttachment.getFeedId(): " + feedAttachment.getFeedId() +
                " , feedAttachment.getFeedType(): " + feedAttachment.getFeedType());
        synchronized (this) {
            final FeedAttachment tmp = feedAttachment;
            // Only attachments of the home feed type are applied, whatever the current filter; the
            // edit runs on the main thread under the activity's monitor.
            if (tmp.getFeedType().equals("home")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (TwitterHome.this) {
                            mAdapter.updateFeedAttachment(tmp);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFeedAttachmentStarted() {
        Logging.d("TwitterHome", "onFeedAttachmentStarted");
    }

    @Override
    public void onFeedAttachmentFinished(String snsId, String userId,
            String feedId, String feedType, int feedAttachmentCount) {
        Logging.d("TwitterHome", "onFeedAttachmentFinished feedId="
                + feedId + ", feedAttachmentCount=" + feedAttachmentCount);
        // Checks the three rows starting at the first visible position. If the finished feed is
        // among them, a redraw is queued so its thumbnail appears; if none matches, the notify
        // flag is simply re-armed. Example: a first visible position of 5 checks rows 5, 6 and 7.
        if (currentFilterType.equals(feedType)) {
            int firstVisiblePosition = mNewsFeedsListView
                    .getFirstVisiblePosition();
            int i;
            for (i = firstVisiblePosition; i < firstVisiblePosition + 3; i++) {
                List<Feed> list = tweetList.get(0);
                Feed eachFeed = null;
                if (list != null && list.size() > i) {
                    eachFeed = list.get(i);
                }
                if (eachFeed != null && eachFeed.getFeedId() != null
                        && eachFeed.getFeedId().equals(feedId)) {
                    runOnUiThread(notifyJob);
                    Logging.d("TwitterHome",
                            "onFeedAttachmentFinished runOnUiThread(notifyJob)");
                    break;
                }
            }

            if (i == firstVisiblePosition + 3) {
                notified = true;
                Logging.d("TwitterHome",
                        "onFeedAttachmentFinished notified = true;");
            }
        }
    }
}
