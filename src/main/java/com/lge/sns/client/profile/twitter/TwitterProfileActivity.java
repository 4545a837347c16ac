/*
 * Shows one Twitter account's profile: a header with avatar, name and status above a single list
 * that switches between that account's tweets and a table of profile facts, or holds one tweet
 * when the intent names a feed. onCreate builds the views, resolves the signed-in user and the
 * viewed owner, and starts a background profile load; onAttachedToWindow then picks single-tweet
 * or tweet-tab mode. Network calls run on plain worker threads and view changes are posted back
 * with runOnUiThread, while tweet rows reach tweetsList through feed listener callbacks. Menus
 * drive refresh, multi-select delete, retweet, contact actions, avatar upload and logout.
 */
package com.lge.sns.client.profile.twitter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.profile.ContactData;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.profile.IconItemAdapter;
import com.lge.sns.client.profile.WriteListAdapter;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity that is its own callback for feed refreshes, attachment lists, feed changes and profile
 * changes. The listeners are registered at the end of initManager and removed again in onDestroy,
 * so any new registration needs a matching removal there.
 */
public class TwitterProfileActivity extends Sns_Lime_Common_Activity implements IFeedFacade.FeedAttachmentListCallback,
        IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedUpdateListener, IProfileFacade.ProfileUpdateListener {
    /**
     * One shared manager hands out the account, profile, media, feed and setting facades used
     * throughout the activity.
     */
    private static SnsManager snsManager = SnsManager.getInstance();

    static String[] IMAGE_PROJECTION = {
            MediaColumns.SIZE, MediaColumns.MIME_TYPE
    };

    /**
     * Option and context menu ids; onOptionsItemSelected and onContextItemSelected switch on these
     * values, so each must stay distinct within its menu.
     */
    private static final int MENU_REFRESH = 0;
    private static final int MENU_LOGOUT = 1;
    private static final int MENU_CALL = 2;
    private static final int MENU_WRITE = 3;
    private static final int MENU_MULTISELECT = 4;
    private static final int MENU_HOME = 5;
    private static final int MENU_SETTING = 6;
    private static final int MENU_SAVE_CONTACT = 7;
    private static final int MENU_RETWEET = 8;
    private static final int MENU_DEL_FEED = 10;

    /**
     * Ids for the select-all and deselect-all items, which onPrepareOptionsMenu adds only while
     * multi-select delete mode is on.
     */
    private static final int MENU_EXT_SA = 11;
    private static final int MENU_EXT_DA = 12;

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult to tell the
     * gallery crop, the camera and the login screen apart.
     */
    private static final int REQUEST_CODE_GALLERY = 2001;
    private static final int REQUEST_CODE_LOGIN = 2002;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 2004;

    private LinearLayout mMainLayout;

    private IProfileFacade mProfileFacade;
    private IFeedFacade mFeedFacade;
    private IMediaFacade mMediaFacade;
    private LayoutInflater mInflater;
    private IAccountFacade mAccountManager;
    private Bitmap profileAvartarBitmap;
    private WriteListAdapter wAdapter;
    private IconItemAdapter itemAdapter;

    /**
     * Intent this activity was started with; after a successful login in onActivityResult it is
     * started again so the profile opens with a valid session.
     */
    public Intent comebackIntent;
    private Uri mImageCaptureUri;
    public String mSnsId;
    public String mUserId;// log-in user
    public String mOwnerId;// friend id
    /**
     * Copy of mUserId taken near the end of initManager; the profile, avatar and info loads pass
     * it as the requesting user.
     */
    private String loginId;
    public HashMap<String, Bitmap> attachThumbMap = new HashMap<String, Bitmap>();
    private final Handler mHandler = new Handler();
    private boolean isMainAccount = false;
    private AccountUpdateListener mAccountUpdateListener;
    /**
     * Set true by onFeedUpdateFinished and false when refTweet starts; runTweet keeps the progress
     * popup up until it is true.
     */
    private boolean fEndTweetLoading = false;
    private Bitmap bmAvatar = null;
    /**
     * A feed id or a parceled feed from the intent switches the screen into single-tweet mode,
     * which onAttachedToWindow and the refresh menu check.
     */
    private String replFeedId;
    private Feed statusFeed;
    /**
     * List position taken from the intent and echoed back in addFollowing's result intent.
     */
    private String positionFromServerView;
    private HeaderView pHeader = null;
    public Profile mProfile = null;
    private Map<String, String> infoMap = null;
    /**
     * Page counter: reset to 1 on refresh or on leaving the tweet tab, and raised by one each time
     * processTwitt runs in load-more mode.
     */
    private int nCurPgNo = 1;
    public boolean isAvartarUri = false;
    private PopupWindow progPop;
    private ProgressBar pb;
    /**
     * Vertical offset, converted with Util.convertToPixel, at which the progress popup is shown
     * from the top of listTweet; initLayout, changeProgressLocation and onConfigurationChanged
     * recompute it.
     */
    private int PROGBAR_Y = 480;
    /**
     * Orientation last seen, read by changeProgressLocation to choose between the landscape and
     * portrait offsets.
     */
    private int CURR_ORI = 0;
    private Display display;

    /**
     * Contact numbers, emails and Google Talk handles of the viewed owner, filled by
     * getContactData; they decide whether Call and Write appear in the menu and what the write
     * selector lists.
     */
    private ArrayList<String> sPhoneNo = new ArrayList<String>();
    private ArrayList<String> email = new ArrayList<String>();
    private ArrayList<String> gTalk = new ArrayList<String>();

    /**
     * Friend status copied from the loaded profile; it stays -1 until getProfileStatus has loaded
     * a profile, so features gated on the value 1 stay off until then.
     */
    private int isFriend = -1;
    /**
     * Once a tab has loaded, these flags make a later switch back to it redraw from the kept lists
     * instead of fetching again.
     */
    private boolean isOpenTwTab = false;
    private boolean isOpenInfoTab = false;
    private FooterView footer = null;

    private ListView listTweet = null;
    private TwittListAdapter twAdapter = null;
    private InfoListAdapter inAdapter = null;
    private List<ProfInfo> infoList = new ArrayList<ProfInfo>();
    private List<Feed> tweetsList = new ArrayList<Feed>();
    /**
     * Feed ids checked for deletion; the menu and the command bar read its size, and delTweet
     * deletes the ids it holds when its thread starts.
     */
    public List<String> twDelList = new ArrayList<String>();
    private Feed replFeed = null;
    /**
     * Worker threads kept in fields so MENU_REFRESH and onDestroy can interrupt them.
     */
    private Thread threadProcessTweet = null;
    private Thread threadProcessInfo = null;
    private Thread threadRefTweet = null;

    /**
     * Copied from onFeedUpdateFinished; true shows the More button in the list footer.
     */
    private boolean isNextPage = false;
    public boolean mFirst = true;
    public boolean isMyProf = false;
    private boolean isAllowWrite = false;
    /**
     * isDelOk is true when at least one listed tweet belongs to the user; ingDel stays true while
     * checked ids are still pending deletion. The multi-select item needs isDelOk and not ingDel.
     */
    private boolean isDelOk = false;
    private boolean ingDel = false;
    /**
     * Result of isFriendRqt for this user and owner; the value 1 turns the follow button into a
     * spinner image and keeps it hidden in the header.
     */
    public int nReq = 0;
    /**
     * Top padding for emptyView: a quarter of the display height after subtracting 178 converted
     * to pixels, and 30 less in landscape.
     */
    private int HEADER_HEIGHT = 0;

    /**
     * Stays -1 until processTwitt or processInfo first runs; both return early when their tab is
     * already current.
     */
    public int CURRENT_TAB = -1;
    public final int TWEET_TAB = 1;
    public final int INFO_TAB = 2;

    /**
     * modeDel is the checkbox delete mode on the tweet tab; modeAdd marks a load-more request
     * handled by processTwitt and changeProgressLocation.
     */
    public boolean modeDel = false;
    public boolean modeAdd = false;
    private String displayName = "";
    private ProgressBar progress = null;
    private boolean isNull = false;
    /**
     * List position restored when the tweet tab is shown again; runTweet sets it to the position
     * of the last tweet row.
     */
    private int lastPos = 0;

    /**
     * Text shown for an empty list; getProfileStatus picks its message and the tab methods set its
     * top padding.
     */
    public TextView emptyView;

    /**
     * The title bar style is set before super.onCreate. initLayout must run before initManager,
     * which writes to the header's follow button, and initManager must set the ids before
     * getProfileStatus reads them. emptyView is created after the load thread starts, but that
     * thread only touches it inside runnables posted to this UI thread, which run after onCreate
     * returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitleBarStyle(0);
        super.onCreate(savedInstanceState);
        initLayout();
        initManager();
        getProfileStatus();
        emptyView = new TextView(this);
        emptyView.setFocusable(true);
        emptyView.setTextSize(18);
        emptyView.setGravity(Gravity.CENTER);
    }

    /**
     * Builds the screen: orientation-dependent offsets, the inflated main layout, a header and a
     * More footer around listTweet, and both list adapters. CURRENT_TAB is still -1 here, so
     * portrait gives PROGBAR_Y 320. Example: a display 800 high with 178 converting to 267 pixels
     * gives HEADER_HEIGHT (800 - 267) / 4 = 133 in portrait; a landscape height of 480 gives (480
     * - 267) / 4 - 30 = 23.
     */
    private void initLayout() {
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        CURR_ORI = getResources().getConfiguration().orientation;
        if (CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
            PROGBAR_Y = 133;
            HEADER_HEIGHT = (display.getHeight() - Util.convertToPixel(178, this)) / 4 - 30;
        } else {
            if (CURRENT_TAB == TWEET_TAB) {
                PROGBAR_Y = 333;
            } else {
                PROGBAR_Y = 320;
            }
            HEADER_HEIGHT = (display.getHeight() - Util.convertToPixel(178, this)) / 4;
        }
        mMainLayout = getMainLayout();
        mInflater = LayoutInflater.from(this);

        // Clearing first keeps a second call from stacking another copy of the layout inside the
        // main layout.
        if (mMainLayout.getChildCount() != 0)
            mMainLayout.removeAllViews();

        mMainLayout.addView(mInflater.inflate(R.layout.twitter_profile_main, mMainLayout, false));
        mTitle.setTitleBackground(UIConst.getTitleResourceId("tw"));
        mTitle.setTitleIcon("tw");
        progress = mTitle.getCirCleProgress();

        progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_small));
        hideCmdBarLayout();
        pHeader = new HeaderView(this, null);

        listTweet = (ListView) findViewById(R.id.listTweet);

        footer = new FooterView(this);
        // The footer is added selectable and the header not; because the header takes list
        // position 0, list positions are one higher than tweetsList indexes in every handler
        // below.
        listTweet.addFooterView(footer, null, true);
        listTweet.setFooterDividersEnabled(false);

        listTweet.setBackgroundDrawable(null);

        listTweet.addHeaderView(pHeader, null, false);
        listTweet.setOnCreateContextMenuListener(this);
        listTweet.setCacheColorHint(0);
        listTweet.setItemsCanFocus(true);
        // Both adapters wrap the activity's own lists; processTwitt, processInfo and runComment
        // swap which one listTweet shows.
        twAdapter = new TwittListAdapter(this, R.layout.twitter_profile_tweets, tweetsList);
        inAdapter = new InfoListAdapter(this, R.layout.twitter_profile_info, infoList);

        // Automatic notification is off, so each change to the tweet adapter's data is drawn only
        // after an explicit notifyDataSetChanged.
        twAdapter.setNotifyOnChange(false);

        listTweet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks act only on the user's own tweet tab. In delete mode the row toggles its
                // checkbox; otherwise list position 1 maps to index 0, and a tweet by another
                // author opens that author's profile. The header at position 0 and the footer fall
                // outside the range check and are ignored.
                if (CURRENT_TAB == TWEET_TAB && isMyProf) {
                    if (modeDel) {
                        ProfileTwittView pView = (ProfileTwittView) view;
                        pView.checkBox();
                    } else {
                        int pos = position - 1;
                        if (pos < 0 || pos >= twAdapter.getCount())
                            return;
                        String authid = ((Feed) twAdapter.getItem(position - 1)).getAuthorId();
                        if (!mUserId.equals(authid)) {
                            callProfile(authid);
                        }
                    }
                }
            }
        });
        listTweet.setAdapter(twAdapter);

        setTheme(android.R.style.Theme_Light_NoTitleBar);

    }

    /**
     * Resolves mSnsId, mUserId and mOwnerId from one of three sources: a contacts data URI in a
     * VIEW intent, extras in a VIEW intent, or extras in any other intent. It then derives the
     * friendship and ownership flags and registers the listeners that onDestroy removes.
     */
    private void initManager() {
        mAccountManager = snsManager.getAccount(this);
        mProfileFacade = snsManager.getProfile(this);
        mMediaFacade = snsManager.getMedia(this);
        mFeedFacade = snsManager.getFeeds(this);

        Intent intent = getIntent();
        comebackIntent = intent;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // perform lookup
            Uri uri = intent.getData();
            if (uri == null) {
                mSnsId = intent.getStringExtra("sns_id");
                mUserId = intent.getStringExtra("user_id");
                mOwnerId = intent.getStringExtra("friends_id");
            } else {
                // For a contacts URI the network id comes from the URI's MIME type and the owner
                // from the contact row's data1; a missing row sets isNull and the activity
                // finishes.
                mSnsId = Global.getSnsIdByMimeType(getContentResolver().getType(uri));
                ContactData cData = mProfileFacade.getContactData(mSnsId, uri);
                if (cData != null) {
                    mUserId = mAccountManager.getUserId(mSnsId, true);
                    mOwnerId = cData.getData1();
                } else {
                    isNull = true;
                }
            }
            if (isNull) {
                this.finish();
                return;
            }
            // without login
            if (mAccountManager.checkLogIn(mSnsId, true) != 1) {
                // The login result returns to onActivityResult under REQUEST_CODE_LOGIN, which
                // either restarts with comebackIntent or finishes.
                Intent intentLogin = new Intent(UIConst.getSnsLoginAction(mSnsId));
                intentLogin.putExtra("sns_id", mSnsId);
                intentLogin.putExtra("from_module", "TwitterProfileActivity");
                startActivityForResult(intentLogin, REQUEST_CODE_LOGIN);
            }
        } else {
            mSnsId = intent.getStringExtra("sns_id");
            mUserId = intent.getStringExtra("user_id");
            mOwnerId = intent.getStringExtra("friends_id");
            Logging.d("SU", mSnsId + "/" + mUserId + "/" + mOwnerId);
            // Without a friend id the user is looking at their own profile, so owner and user
            // become the same.
            if (mOwnerId == null) {
                mOwnerId = mUserId;
            }
        }

        ExceptionManager.processEnvCheck(this, mSnsId, mUserId);

        // A pending friend request (value 1) swaps the follow button image for a spinner;
        // getProfileStatus later keeps that button hidden in the same case.
        nReq = mProfileFacade.isFriendRqt(mSnsId, mUserId, mOwnerId);
        if (nReq == 1) {
            pHeader.floBtn.setImageResource(R.drawable.spinner_black_20);
        }
        // Equal ids mean the own profile; for anyone else isAllowWrite checks whether the owner is
        // in the user's following and follower list, which gates the Twitter message option.
        if (mUserId.equals(mOwnerId)) {
            isMyProf = true;
        } else {
            isAllowWrite = isAllowWrite();
        }
        // Either extra selects single-tweet mode; processCmtSrc prefers feed_id over the parceled
        // feed.
        replFeedId = intent.getStringExtra("feed_id");
        statusFeed = (Feed) intent.getParcelableExtra("feed");
        positionFromServerView = intent.getStringExtra("list_position");
        Logging.d("SU", "Reply Feed ID =>" + replFeedId);
        checkMainAccount();
        loginId = mUserId;
        mFeedFacade.addFeedUpdateListener(mSnsId, this);
        mProfileFacade.registerProfileUpdateListener(mSnsId, this);
        mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
        mAccountManager.addAccountListener(mAccountUpdateListener);
    }

    /**
     * Sends a follow request on the calling thread. The result intent is set first with
     * fromProfile true and the list position from the intent; either caught failure replaces it
     * with one holding fromProfile false, so the caller learns whether the request went out. The
     * toast is posted, so this may run off the UI thread.
     */
    public void addFollowing() {
        Intent tempIntent = new Intent();
        tempIntent.putExtra("list_position", positionFromServerView);
        tempIntent.putExtra("fromProfile", true);
        setResult(RESULT_OK, tempIntent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TwitterProfileActivity.this, R.string.friend_request, Toast.LENGTH_SHORT).show();
            }
        });
        try {
            mProfileFacade.postFriendship(mSnsId, mUserId, mOwnerId, null);
        } catch (ServerConnectFail e) {
            e.printStackTrace();
            Intent errorIntent = new Intent();
            errorIntent.putExtra("list_position", positionFromServerView);
            errorIntent.putExtra("fromProfile", false);
            setResult(RESULT_OK, errorIntent);
        } catch (InvalidResponseException e) {
            e.printStackTrace();
            Intent errorIntent = new Intent();
            errorIntent.putExtra("list_position", positionFromServerView);
            errorIntent.putExtra("fromProfile", false);
            setResult(RESULT_OK, errorIntent);
        }
    }

    /**
     * Linear scan of the user's following and follower list for mOwnerId; it stops at the first
     * match and returns false for an empty list.
     */
    private boolean isAllowWrite() {
        boolean fRe = false;
        List<Profile> ffList = mProfileFacade.getFollowingAndFollowerList(mSnsId, mUserId, null);
        for (int i = 0; i < ffList.size(); i++) {
            Profile pr = ffList.get(i);
            String tmp = pr.getOwnerId();
            if (tmp.equals(mOwnerId)) {
                fRe = true;
                break;
            }
        }
        return fRe;
    }

    /**
     * Marks the main account, which adds Settings and Save contact to the options menu; a missing
     * account leaves the flag false.
     */
    private void checkMainAccount() {
        AccountInfo mainAccount = mAccountManager.getAccount(mSnsId, mUserId);
        if (mainAccount != null && mainAccount.isMain()) {
            this.isMainAccount = true;
        }
    }

    /**
     * Loads the profile on a worker thread and fills the header on the UI thread. A stored profile
     * is refreshed from the server when its isFriend value is 1, or 0 while viewing someone else.
     * The avatar, info map, friend flag and display name are kept in fields for the info tab, the
     * menus and processInfo. If no profile comes back, the empty view names nobody and the follow
     * button shows.
     */
    public void getProfileStatus() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    mProfile = mProfileFacade.getProfile(mSnsId, loginId, mOwnerId);
                    if (mProfile != null) {
                        int isFri = mProfile.getIsFriend();
                        if ((isFri == 0 && !isMyProf) || isFri == 1) {
                            mProfileFacade.refreshProfile(mSnsId, mUserId, mOwnerId);
                        }
                        bmAvatar = mProfileFacade.getProfileAvatar(mSnsId, loginId, mOwnerId,
                                mProfile.getAvatarUrl());
                        infoMap = mProfile.getProfileInfo();
                        isFriend = mProfile.getIsFriend();
                        displayName = mProfile.getDisplayName();
                        Logging.d("SU", "isFriend : " + isFriend + "/" + isMyProf);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Without an avatar bitmap the placeholder is shown and the
                                // quick-contact frame is left as it is; with one, the frame is
                                // hidden on the own profile and otherwise gets the ids, except for
                                // isFriend values 3 and 0, which receive nulls.
                                if (bmAvatar == null) {
                                    pHeader.avatar.setImageResource(R.drawable.twitter_no_photo_small);
                                } else {
                                    pHeader.avatar.setImageBitmap(bmAvatar);

                                    if (isMyProf) {
                                        pHeader.quickMainFrame.setVisibility(View.GONE);
                                    } else {
                                        pHeader.quickMainFrame.setVisibility(View.VISIBLE);

                                        if (mProfile.getIsFriend() != 3 && mProfile.getIsFriend() != 0) {
                                            pHeader.quickMainFrame.assignInfo(mSnsId, mUserId, mOwnerId, true);
                                        } else {
                                            pHeader.quickMainFrame.assignInfo(null, null, null);
                                        }
                                    }

                                }
                                pHeader.dName.setText(displayName);
                                // The network icon is hidden when the status is null or empty; a
                                // null status also shows the no-profile-info string instead of
                                // text.
                                if (mProfile.getStatus() == null || mProfile.getStatus().equals("")) {
                                    pHeader.snsIcon.setVisibility(View.INVISIBLE);
                                } else {
                                    pHeader.snsIcon.setVisibility(View.VISIBLE);
                                }
                                pHeader.status
                                        .setText(mProfile.getStatus() == null ? getString(R.string.no_profile_info)
                                                : mProfile.getStatus());

                                if (mProfile.getProfileUpdated() != null) {
                                    pHeader.dt.setText(Util.getRelativeTimeSpanString(TwitterProfileActivity.this,
                                            mProfile.getProfileUpdated(), new Date()));
                                }

                                // The follow button shows only for someone else with isFriend 0
                                // and no pending request, and the status is cut to two lines to
                                // make room. Example: a stranger with nReq 0 shows the button and
                                // the unknown-info message naming that profile.
                                if (!isMyProf && isFriend == 0 && nReq != 1) {
                                    emptyView.setText(getString(R.string.unknown_info,
                                            mProfile == null ? "" : mProfile.getDisplayName()));
                                    pHeader.floBtn.setVisibility(View.VISIBLE);
                                    pHeader.status.setMaxLines(2);
                                } else {
                                    emptyView.setText(getString(R.string.no_searched_result));
                                    pHeader.floBtn.setVisibility(View.GONE);
                                    pHeader.status.setMaxLines(3);
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                emptyView.setText(getString(R.string.unknown_info,
                                        mProfile == null ? "" : mProfile.getDisplayName()));
                                pHeader.floBtn.setVisibility(View.VISIBLE);
                                pHeader.status.setMaxLines(3);
                            }// run
                        });// run on UI
                    }
                } catch (ServerConnectFail e) {
                    ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                    e.printStackTrace();
                } catch (InvalidResponseException e) {
                    ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }// catch
            }// run
        }).start();// threads
    }

    /**
     * Only logs the key code before the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logging.d("SU", "KeyCode =>" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the tweet tab or loads its next page. Re-selecting the tab does nothing unless modeAdd
     * asks for more. A tab that has loaded before and is not adding redraws from tweetsList
     * through runTweet; otherwise a worker refreshes the feed list with this activity as callback,
     * rows arrive through onFeedAdded and onFeedUpdateFinished ends the spinner.
     */
    public void processTwitt() {
        if (CURRENT_TAB == TWEET_TAB && !modeAdd) {
            return;
        }
        // lastPos from an earlier runTweet restores the scroll to the last tweet row when
        // returning from the info tab.
        if (lastPos != 0) {
            listTweet.requestFocus();
            listTweet.setSelection(lastPos);
        }
        CURRENT_TAB = TWEET_TAB;
        tabTweet();
        changeProgressLocation();

        if (CURRENT_TAB == TWEET_TAB && !modeAdd) {
            listTweet.setAdapter(twAdapter);
        }

        // The page counter only rises in load-more mode; here it is only written to the log.
        if (modeAdd) {
            nCurPgNo++;
        }
        clearCmdItem();
        hideCmdBarLayout();
        if (isOpenTwTab && !modeAdd) {
            runOnUiThread(runTweet);
        } else {
            threadProcessTweet = new Thread(new Runnable() {
                public void run() {
                    try {
                        showProgress();

                        mFeedFacade.refreshAllFeedList(mSnsId, mUserId, mOwnerId, "profileTweets",
                                "all", TwitterProfileActivity.this);

                        // The flag is set only after the refresh call returns without a caught
                        // exception, so a failed first load is tried again on the next visit.
                        isOpenTwTab = true;
                        Logging.d("SU", "Get Feed List ==> Page No." + nCurPgNo);

                    } catch (ServerConnectFail e) {
                        // A failed load keeps tweetsList and the rows already shown.
                        dismissProgress();
                        ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                        e.printStackTrace();
                    } catch (InvalidResponseException e) {
                        dismissProgress();
                        ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                        e.printStackTrace();
                    }
                }
            });
            threadProcessTweet.start();

        }
    }

    /**
     * Switches to the info tab. Leaving the tweet tab cancels load-more and resets the page to 1.
     * The first visit loads the info map unless getProfileStatus already cached it; later visits
     * only post runInfo.
     */
    public void processInfo() {
        if (CURRENT_TAB == INFO_TAB) {
            return;
        }

        dismissProgress();
        modeAdd = false;
        nCurPgNo = 1;
        clearCmdItem();
        hideCmdBarLayout();
        CURRENT_TAB = INFO_TAB;
        tabInfo();
        changeProgressLocation();

        if (CURRENT_TAB == INFO_TAB && !modeAdd) {
            listTweet.setAdapter(inAdapter);
        }

        if (isOpenInfoTab) {
            runOnUiThread(runInfo);
        } else {
            threadProcessInfo = new Thread(new Runnable() {
                public void run() {
                    try {
                        showProgress();
                        if (infoMap == null) {
                            infoMap = mProfileFacade.getProfileInfo(mSnsId, loginId, mOwnerId);
                        }
                        isOpenInfoTab = true;
                        runOnUiThread(runInfo);
                    } catch (ServerConnectFail e) {
                        dismissProgress();
                        ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                        e.printStackTrace();
                    } catch (InvalidResponseException e) {
                        dismissProgress();
                        ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                        e.printStackTrace();
                    } catch (Exception e) {
                        isOpenInfoTab = true;
                        dismissProgress();
                        e.printStackTrace();
                    }
                }
            });
            threadProcessInfo.start();
        }
    }

    /**
     * Single-tweet mode: resets paging, shows progress, then loads the tweet named by replFeedId
     * on a worker or uses the parceled statusFeed at once. runComment is posted even when the
     * fetch fails, leaving replFeed as it was.
     */
    public void processCmtSrc() {
        modeAdd = false;
        nCurPgNo = 1;
        clearCmdItem();
        hideCmdBarLayout();
        showProgress();
        if (replFeedId != null) {
            new Thread(new Runnable() {
                public void run() {

                    try {
                        replFeed = mFeedFacade.getFeedItem(mSnsId, mUserId, mOwnerId, "profileTweets",
                                replFeedId);
                        Logging.d("SU", "replFeed => " + replFeed);
                    } catch (ServerConnectFail e) {
                        e.printStackTrace();
                    } catch (InvalidResponseException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(runComment);
                }
            }).start();
        } else if (replFeedId == null && statusFeed != null) {
            replFeed = statusFeed;
            runOnUiThread(runComment);
        }// if
    }

    /**
     * Popup offset table: 133 in landscape; in portrait 233 for a load-more on the tweet tab, 333
     * for the tweet tab otherwise, and 320 for the info tab or no tab yet.
     */
    private void changeProgressLocation() {
        if (CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
            PROGBAR_Y = 133;
        } else {
            if (CURRENT_TAB == TWEET_TAB) {
                if (modeAdd) {
                    PROGBAR_Y = 233;
                } else {
                    PROGBAR_Y = 333;
                }
            } else {
                PROGBAR_Y = 320;
            }
        }
    }

    /**
     * Builds a new popup only when none is showing, so repeated calls during one load keep a
     * single spinner. The show step is posted because workers call this, and it is skipped while
     * finishing, since the popup needs listTweet's live window. The title-bar spinner is revealed
     * too.
     */
    private void showProgress() {

        if (progPop == null || !progPop.isShowing()) {
            pb = new ProgressBar(this);
            pb.setIndeterminate(false);
            progPop = new PopupWindow(pb, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progPop.setTouchable(false);
                        progPop.showAtLocation(listTweet, Gravity.TOP, 0, Util.convertToPixel(PROGBAR_Y,
                                TwitterProfileActivity.this));
                        if (progress != null && progress.getVisibility() == View.GONE) {
                            progress.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts the hide so both workers and UI code can call it; each spinner is hidden only if it is
     * currently visible.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progPop != null && progPop.isShowing()) {
                    progPop.dismiss();
                }
                if (progress != null && progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Moves a showing popup to the current PROGBAR_Y; the -2 arguments equal
     * LayoutParams.WRAP_CONTENT.
     */
    private void updateProgressBar() {
        if ((progPop != null) && progPop.isShowing()) {
            progPop.update(0, Util.convertToPixel(PROGBAR_Y, this), -2, -2);
        }
    }

    /**
     * Recomputes the popup offset and empty-view padding for the new orientation with the same
     * rules as initLayout and changeProgressLocation, then moves a showing popup before the
     * default handling.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Logging.d("SU", "Mode change.....");
        CURR_ORI = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PROGBAR_Y = 133;
            HEADER_HEIGHT = (display.getHeight() - Util.convertToPixel(178, this)) / 4 - 30;
            emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
        } else {

            if (CURRENT_TAB == TWEET_TAB) {
                if (modeAdd) {
                    PROGBAR_Y = 233;
                } else {
                    PROGBAR_Y = 333;
                }
            } else {
                PROGBAR_Y = 320;
            }
            HEADER_HEIGHT = (display.getHeight() - Util.convertToPixel(178, this)) / 4;
            emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
        }
        updateProgressBar();

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Posts a retweet on a worker thread; failures go to ExceptionManager and this method does not
     * change the list itself.
     */
    public void postRetweet(String id) {
        final String feedId = id;
        new Thread(new Runnable() {
            public void run() {
                try {
                    mFeedFacade.postRetweet(mSnsId, mUserId, "profileTweets", feedId);
                } catch (ServerConnectFail e) {
                    ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                    e.printStackTrace();
                } catch (InvalidResponseException e) {
                    ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends a favorite change on a worker. A result other than 1 and both caught failures reset
     * the row's favorite mark to false on the UI thread, so a refused or failed request does not
     * leave the row marked.
     */
    public void postTweetFav(final String tId, final String flag, final ProfileTwittView view) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    int result = mFeedFacade.setLikeFeed(mSnsId, mUserId, "profileTweets", tId, flag);
                    Logging.d("SU", "Favorite called==>" + tId + "/" + flag + "/" + result);
                    if (result != 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setFav(false);
                            }
                        });
                    }
                } catch (ServerConnectFail e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setFav(false);
                        }
                    });

                    ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                    e.printStackTrace();
                } catch (InvalidResponseException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setFav(false);
                        }
                    });
                    ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Rebuilds the info rows from mProfile and infoMap, doing nothing if either is missing. Rows
     * come in a fixed order: user name, then Location, Web and Bio when present in the map, then
     * follower and following counts. Example: a profile with a name and only a Bio yields four
     * rows: name, bio, followers, following.
     */
    private void setInfoList() {
        if (mProfile == null || infoMap == null) {
            return;
        }
        inAdapter.clear();
        String uName = mProfile.getUserName();
        ProfInfo pInfo = new ProfInfo();
        if (uName != null) {
            pInfo.setLabel(getString(R.string.twitter_info_name));
            pInfo.setDetail(uName);
            infoList.add(pInfo);
        }
        if (infoMap.get("Location") != null) {
            ProfInfo pInfo2 = new ProfInfo();
            pInfo2.setLabel(getString(R.string.twitter_info_loc));
            pInfo2.setDetail(infoMap.get("Location"));
            infoList.add(pInfo2);
        }

        if (infoMap.get("Web") != null) {
            ProfInfo pInfo3 = new ProfInfo();
            pInfo3.setLabel(getString(R.string.twitter_info_web));
            pInfo3.setDetail(infoMap.get("Web"));
            infoList.add(pInfo3);
        }

        if (infoMap.get("Bio") != null) {
            ProfInfo pInfo4 = new ProfInfo();
            pInfo4.setLabel(getString(R.string.twitter_info_bio));
            pInfo4.setDetail(infoMap.get("Bio"));
            infoList.add(pInfo4);
        }

        if (mProfile != null) {
            ProfInfo pInfo5 = new ProfInfo();
            pInfo5.setLabel(getString(R.string.twitter_info_follower));
            pInfo5.setDetail(Integer.toString(mProfile.getFollowerCount()));
            infoList.add(pInfo5);

            ProfInfo pInfo6 = new ProfInfo();
            pInfo6.setLabel(getString(R.string.twitter_info_following));
            pInfo6.setDetail(Integer.toString(mProfile.getFollowingCount()));
            infoList.add(pInfo6);
        }
        inAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the menu each time it opens, in three cases: the own profile, a friend with
     * isFriend 1, and anyone else, who gets only Home.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (isMyProf) {
            if (CURRENT_TAB == TWEET_TAB) {
                if (modeDel) {
                    menu.add(0, MENU_EXT_SA, 1, R.string.select_all).setIcon(R.drawable.ic_menu_select_all);
                    // getItem indexes follow insertion after clear: 0 is select all, 1 deselect
                    // all. Example: with 5 listed tweets and 5 ids checked select all is disabled;
                    // with none checked deselect all is disabled.
                    if (twDelList.size() == tweetsList.size()) {
                        menu.getItem(0).setEnabled(false);
                    } else {
                        menu.getItem(0).setEnabled(true);
                    }
                    menu.add(0, MENU_EXT_DA, 2, R.string.deselect_all).setIcon(R.drawable.ic_menu_deselect_all);
                    if (twDelList.size() == 0) {
                        menu.getItem(1).setEnabled(false);
                    } else {
                        menu.getItem(1).setEnabled(true);
                    }
                } else {
                    menu.add(0, MENU_HOME, 1, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
                    // Multi-select needs a deletable tweet and no deletion still pending.
                    if (isDelOk && !ingDel) {
                        menu.add(0, MENU_MULTISELECT, 2, getString(R.string.multiselect)).setIcon(
                                R.drawable.ic_menu_multiselect_gallery);
                    }
                    menu.add(0, MENU_REFRESH, 3, getString(R.string.option_refresh)).setIcon(
                            R.drawable.ic_menu_refresh);
                    // Settings appears only for the main account; the logout item shares order 3
                    // with refresh otherwise.
                    if (isMainAccount) {
                        menu.add(0, MENU_SETTING, 4, R.string.settings).setIcon(R.drawable.ic_menu_setting);
                        menu.add(0, MENU_LOGOUT, 5, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
                    } else {
                        menu.add(0, MENU_LOGOUT, 3, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
                    }
                }
            } else {
                menu.add(0, MENU_HOME, 1, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
                if (isMainAccount) {
                    menu.add(0, MENU_SETTING, 2, R.string.settings).setIcon(R.drawable.ic_menu_setting);
                    menu.add(0, MENU_LOGOUT, 3, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
                } else {
                    menu.add(0, MENU_LOGOUT, 2, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
                }
            }

        } else if (!isMyProf && mProfile != null && mProfile.getIsFriend() == 1) {
            menu.add(0, MENU_HOME, 1, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
            menu.add(0, MENU_REFRESH, 3, getString(R.string.option_refresh)).setIcon(R.drawable.ic_menu_refresh);
            if (!sPhoneNo.isEmpty()) {
                menu.add(0, MENU_CALL, 2, R.string.call).setIcon(R.drawable.ic_menu_call);
            }

            // Write appears when any contact method exists or the owner is in the user's follow
            // lists; Call needs at least one phone number.
            if (!sPhoneNo.isEmpty() || !email.isEmpty() || !gTalk.isEmpty() || isAllowWrite) {
                menu.add(0, MENU_WRITE, 3, getString(R.string.write)).setIcon(R.drawable.ic_menu_write);
            }

            // Save contact is offered to the main account only while the profile is not yet synced
            // to contacts.
            if (mProfile != null && isMainAccount && mProfile.getIsFriend() == 1) {
                if (mProfile.getSyncToContacts() == 0) {
                    menu.add(0, MENU_SAVE_CONTACT, 4, getString(R.string.save_contact)).setIcon(
                            R.drawable.ic_menu_to_contacts);
                }
            }
        } else {
            menu.add(0, MENU_HOME, 1, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
        }
        return true;
    }

    /**
     * Handles the options menu and always returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SETTING:
                Intent intent = new Intent("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
                intent.putExtra("sns_id", mSnsId);
                startActivity(intent);
                break;
            case MENU_LOGOUT:
                logout();
                break;
            // Refresh restarts paging. On the tweet tab outside single-tweet mode a running load
            // is interrupted and refTweet reloads both profile and tweets; in single-tweet mode
            // processCmtSrc fetches the one tweet again.
            case MENU_REFRESH:
                clearCmdItem();
                hideCmdBarLayout();
                nCurPgNo = 1;
                modeAdd = false;
                isNextPage = false;
                if (CURRENT_TAB == TWEET_TAB && replFeedId == null) {
                    if (threadProcessTweet.isAlive()) {
                        threadProcessTweet.interrupt();
                        dismissProgress();
                    }

                    setVisibleFooter(false);

                    threadRefTweet = new Thread(refTweet);
                    threadRefTweet.start();
                } else if (replFeedId != null || statusFeed != null) {

                    processCmtSrc();
                }
                break;
            case MENU_HOME:
                goToHome();
                finish();
                break;
            // Enters delete mode with nothing checked; the More button and long click are turned
            // off while rows show checkboxes, and the command bar starts with Delete inactive.
            case MENU_MULTISELECT:
                modeDel = true;
                twDelList.clear();
                listTweet.setLongClickable(false);
                footer.moreBtn.setVisibility(View.GONE);
                twAdapter.notifyDataSetChanged();
                createCommandLineMultiSelect(false);
                break;
            // Adds each listed tweet id not yet checked, so repeated select-all creates no
            // duplicates, then rebuilds the bar with an active Delete.
            case MENU_EXT_SA:
                for (int i = 0; i < tweetsList.size(); i++) {
                    Feed ff = tweetsList.get(i);
                    if (!twDelList.contains(ff.getFeedId()))
                        twDelList.add(ff.getFeedId());
                }
                twAdapter.notifyDataSetChanged();
                createCommandLineMultiSelect(true);
                break;
            case MENU_EXT_DA:
                twDelList.clear();
                twAdapter.notifyDataSetChanged();
                createCommandLineMultiSelect(false);
                break;
            case MENU_SAVE_CONTACT:
                // A result of 1 marks the profile as synced, which drops Save contact from the
                // next menu.
                int result = mProfileFacade.importFriendToContacts(mSnsId, mUserId, mOwnerId);
                if (result == 1) {
                    mProfile.setSyncToContacts(1);
                    Toast.makeText(this, R.string.saved_to_contacts, Toast.LENGTH_LONG).show();
                }
                Logging.d("SU", "Import result : " + result);
                break;
            case MENU_CALL:
                performDial();
                break;
            // Write falls through to the default case, which only breaks.
            case MENU_WRITE:
                showWriteSelector();
            default:
                break;
        }
        return false;
    }

    /**
     * Offers the ways to reach a friend: a Twitter message when allowed, then one row per phone
     * number, email and Google Talk handle. With no contact method it opens the message screen
     * directly when allowed, or does nothing. Taps are dispatched by comparing a row's label with
     * the same string resources used to build it, so those labels must stay distinct.
     */
    private void showWriteSelector() {
        if (isFriend != 1)
            return;

        wAdapter = new WriteListAdapter(this);

        if (sPhoneNo.isEmpty() && email.isEmpty() && gTalk.isEmpty()) {
            if (isAllowWrite) {
                showWriteMsg();
            }
            return;
        }

        if (isAllowWrite) {
            // The message row carries a single space as its value, since only its label is read on
            // tap.
            wAdapter.setData(getString(R.string.twitter_message), " ");
        }

        if (!sPhoneNo.isEmpty()) {
            Iterator<String> iter = sPhoneNo.iterator();
            while (iter.hasNext()) {
                String pNo = iter.next();
                wAdapter.setData(getString(R.string.myspace_text_message), pNo);
            }
        }
        if (!email.isEmpty()) {
            Iterator<String> iter = email.iterator();
            while (iter.hasNext()) {
                String pNo = iter.next();
                wAdapter.setData(getString(R.string.email), pNo);
            }
        }
        if (!gTalk.isEmpty()) {
            Iterator<String> iter = gTalk.iterator();
            while (iter.hasNext()) {
                String pNo = iter.next();
                wAdapter.setData(getString(R.string.myspace_gtalk), pNo);
            }
        }

        new AlertDialog.Builder(this).setTitle(R.string.write).setAdapter(wAdapter,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (wAdapter.getLabel(which).equals(getString(R.string.twitter_message))) {
                            showWriteMsg();
                        } else if (wAdapter.getLabel(which).equals(getString(R.string.myspace_text_message))) {
                            smsCall(wAdapter.getItem(which).toString());
                        } else if (wAdapter.getLabel(which).equals(getString(R.string.email))) {
                            emailCall(wAdapter.getItem(which).toString());
                        } else if (wAdapter.getLabel(which).equals(getString(R.string.myspace_gtalk))) {
                            // Google Talk rows only log.
                            Logging.d("SU", "google talk");
                        }
                    }
                }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                // Ok so just cancel.
            }
        }).create().show();
    }

    /**
     * Opens the Twitter message composer by MIME type, passing empty strings in place of a null
     * name or owner.
     */
    private void showWriteMsg() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.lge.cursor.item/vnd.lge.sns.snmessage.twitter.send");
        intent.putExtra("display_name", displayName == null ? "" : displayName);
        intent.putExtra("friend_userid", mOwnerId == null ? "" : mOwnerId);
        intent.putExtra("sns_id", mSnsId);
        intent.putExtra("user_id", mUserId);
        startActivity(intent);
    }

    /**
     * Opens the messaging app addressed to the chosen phone number.
     */
    private void smsCall(String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("address", address);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    /**
     * Opens an email composer through a mailto URI built from the chosen address.
     */
    private void emailCall(String address) {
        Uri uri = Uri.fromParts("mailto", address, null);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(intent);
    }

    /**
     * Resolves the given author id to an owner id and opens that profile for the same user; a null
     * owner id opens nothing. A 404 status passes extra flags to ExceptionManager, and every other
     * exception uses its default handling.
     */
    public void callProfile(String uId) {

        try {
            String fId = mProfileFacade.getOwnerIdByDisplayName(mSnsId, mUserId, uId);
            if (fId != null) {
                Intent intent = new Intent(UIConst.getProfileAction(mSnsId));
                intent.putExtra("sns_id", mSnsId);
                intent.putExtra("user_id", mUserId);
                intent.putExtra("friends_id", fId);
                startActivity(intent);
            }
        } catch (Exception e) {
            if (e instanceof InvalidStatusCodeException) {
                if (((InvalidStatusCodeException) e).getStatusCode() == 404) {
                    ExceptionManager.processException(this, e, mSnsId, mUserId, true, false, false);
                } else {
                    ExceptionManager.processException(this, e, mSnsId, mUserId);
                }
            } else {
                ExceptionManager.processException(this, e, mSnsId, mUserId);
            }
        }

    }

    /**
     * Gathers the owner's phone numbers, emails and Google Talk handles from the device contacts.
     * The first raw contact whose sourceid equals mOwnerId supplies the contact id; if none
     * matches, contactId stays 0 and the data query still runs with it. Data rows are read ordered
     * by data2.
     */
    private void getContactData() {
        // A null owner id cannot be bound as an argument, so the selection text changes instead.
        String selection = mOwnerId == null ? "sourceid=null" : "sourceid=?";
        String[] selectionArgs = mOwnerId == null ? null : new String[] {
                mOwnerId
        };
        Cursor c = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
                "contact_id", "sourceid"
        }, selection, selectionArgs, null);
        long contactId = 0;
        if (c != null && c.moveToFirst()) {
            contactId = c.getLong(0);
            c.close();
        }
        Cursor rawContactCursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                contactId + "/data"), new String[] {
                "mimetype", "is_super_primary", "data1", "data2", "data5", "mode"
        }, null, null, "data2");

        String primaryPhone = null;
        String primaryEmail = null;
        String primaryTalk = null;

        if (rawContactCursor != null) {
            String mimeType;
            while (rawContactCursor.moveToNext()) {
                mimeType = rawContactCursor.getString(rawContactCursor.getColumnIndex("mimetype"));

                if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    sPhoneNo.add(rawContactCursor.getString(rawContactCursor.getColumnIndex("data1")));

                    String isSp = rawContactCursor.getString(rawContactCursor.getColumnIndex("is_super_primary"));
                    if (isSp != null && isSp.equals("1")) {
                        primaryPhone = rawContactCursor.getString(rawContactCursor.getColumnIndex("data1"));
                    }
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    email.add(rawContactCursor.getString(rawContactCursor.getColumnIndex("data1")));

                    String isSp = rawContactCursor.getString(rawContactCursor.getColumnIndex("is_super_primary"));
                    if (isSp != null && isSp.equals("1")) {
                        primaryEmail = rawContactCursor.getString(rawContactCursor.getColumnIndex("data1"));
                    }
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {

                    // Only Google Talk handles are listed, but the super-primary check below reads
                    // every IM row whatever its protocol.
                    if (rawContactCursor.getInt(rawContactCursor.getColumnIndex("data5")) == ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK) {
                        gTalk.add(rawContactCursor.getString(rawContactCursor.getColumnIndex("data1")));
                    }

                    String isSp = rawContactCursor.getString(rawContactCursor.getColumnIndex("is_super_primary"));
                    if (isSp != null && isSp.equals("1")) {
                        primaryTalk = rawContactCursor.getString(rawContactCursor.getColumnIndex("data1"));
                    }
                }
            }
        }
        // A super-primary entry replaces its whole list. Example: phones A and B with B marked
        // primary leave sPhoneNo holding only B, so performDial and the write selector offer just
        // B.
        if (primaryPhone != null) {
            sPhoneNo.clear();
            sPhoneNo.add(primaryPhone);
        }
        if (primaryEmail != null) {
            email.clear();
            email.add(primaryEmail);
        }
        if (primaryTalk != null) {
            gTalk.clear();
            gTalk.add(primaryTalk);
        }

        if (rawContactCursor != null) {
            rawContactCursor.close();
        }
    }

    /**
     * Opens the dialer, not a direct call, with the first number; exceptions from startActivity
     * are only printed.
     */
    public void performDial() {
        if (sPhoneNo != null && !sPhoneNo.isEmpty()) {
            try {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sPhoneNo.get(0))));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Finds the long-pressed tweet by subtracting the header position; a position past the list
     * falls back to replFeed. Delete asks for confirmation, then puts only this id into twDelList
     * and runs delTweet on a new thread.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final Feed feed = (menuInfo.position - 1 < tweetsList.size()) ? tweetsList.get(menuInfo.position - 1)
                : replFeed;
        switch (item.getItemId()) {
            case MENU_RETWEET:
                postRetweet(feed.getFeedId());
                break;
            case MENU_DEL_FEED:
                new AlertDialog.Builder(this).setTitle(getString(R.string.delete)).setIcon(R.drawable.ic_dialog_alert)
                        .setMessage(R.string.delete_tweets_confirm).setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        twDelList.clear();
                                        twDelList.add(feed.getFeedId());
                                        new Thread(delTweet).start();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).create().show();
                break;
        }// switch
        return true;
    }

    /**
     * Clears each feed's published text before redrawing the rows, and recomputes the header's
     * relative update time against the current time so it is not stale after the screen was
     * hidden.
     */
    protected void onResume() {
        if (tweetsList != null) {
            Iterator<Feed> iterator = tweetsList.iterator();
            while (iterator.hasNext()) {
                iterator.next().setTextPublished(null);
            }
        }
        if (twAdapter != null) {
            twAdapter.notifyDataSetChanged();
        }

        if (pHeader.dt != null) {
            if (mProfile != null && mProfile.getProfileUpdated() != null) {
                pHeader.dt.setText(Util.getRelativeTimeSpanString(this, mProfile.getProfileUpdated(), new Date()));
            }
        }
        super.onResume();
    }

    /**
     * No menu on the info tab or for the header row. The row maps to tweetsList by position minus
     * 1, otherwise to replFeed; with neither, no items are added. Own tweets get Delete; others
     * get Retweet only when their retweet value is 0.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (CURRENT_TAB == INFO_TAB)
            return;
        menu.clear();

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        if (tweetsList == null)
            return;

        if (info.position == 0) { // Header
            return;
        }
        Feed feed = null;
        if (info.position - 1 < tweetsList.size()) {
            feed = tweetsList.get(info.position - 1);
        }
        if (feed == null) { // reply
            if (replFeed == null) {
                return;
            }
            feed = replFeed;
        }
        if (isMyProf) {
            menu.add(0, MENU_DEL_FEED, 1, getString(R.string.delete));
        } else {
            Logging.d("SU", mOwnerId + "/" + feed.getAuthorId() + "/" + feed.getRetweet());
            if (feed.getRetweet() == 0) {
                menu.add(0, MENU_RETWEET, 1, getString(R.string.twitter_retweet));
            }
        }
    }

    /**
     * Starts the first content load once the window exists, since showProgress anchors its popup
     * to listTweet. Single-tweet mode hides the tabs and sets the header layout from 200 converted
     * with Util.convertToDip; otherwise the tweet tab opens, and contact data is gathered in the
     * background if isFriend already equals 1 at this point.
     */
    public void onAttachedToWindow() {
        if (replFeedId != null || statusFeed != null) {
            pHeader.tweetBtn.setVisibility(View.GONE);
            pHeader.infoBtn.setVisibility(View.GONE);
            pHeader.tabLayout.setVisibility(View.GONE);
            pHeader.setLayout(Util.convertToDip(200, this));
            processCmtSrc();
        } else {
            if (isFriend == 1)
                new Thread(new Runnable() {
                    public void run() {
                        getContactData();
                    }
                }).start();
            processTwitt();
        }
        super.onAttachedToWindow();
    }

    /**
     * Hides the progress popup so it is not left attached to a window that is no longer shown.
     */
    protected void onStop() {
        Logging.d("seo", "onStop");

        dismissProgress();

        super.onStop();
    }

    /**
     * Undoes initManager's registrations, interrupts the tab loading threads and deletes the
     * captured camera image behind mImageCaptureUri, ignoring any error from that delete.
     */
    protected void onDestroy() {
        Logging.d("seo", "onDestroy");

        dismissProgress();
        mFeedFacade.removeFeedUpdateListener(mSnsId, this);
        mProfileFacade.removeProfileUpdateListener(mSnsId, this);
        if (mAccountUpdateListener != null)
            mAccountManager.removeAccountListener(mAccountUpdateListener);

        if (threadProcessTweet != null) {
            threadProcessTweet.interrupt();
        }
        if (threadProcessInfo != null) {
            threadProcessInfo.interrupt();
        }

        try {
            if (mImageCaptureUri != null)
                getContentResolver().delete(mImageCaptureUri, null, null);
        } catch (Exception e) {
        }
        Thread.currentThread().interrupt();
        super.onDestroy();
    }

    /**
     * Opens the Twitter menu screen for this user with CLEAR_TOP; MENU_HOME then finishes this
     * activity.
     */
    private void goToHome() {
        Intent intent = new Intent("com.lge.sns.account.intent.action.VIEW_TWITTER_MENU");
        intent.putExtra("sns_id", mSnsId);
        intent.putExtra("user_id", mUserId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);

    }

    /**
     * In single-tweet mode this opens the owner's full profile and closes this screen. On the own
     * profile it offers gallery or camera, and the dialog index follows the order of the setItem
     * calls: 0 gallery, 1 camera. Otherwise nothing happens.
     */
    public void showPhotoSelector() {
        if (replFeedId != null) {
            Intent intent = new Intent(UIConst.getProfileAction(mSnsId));
            intent.putExtra("sns_id", mSnsId);
            intent.putExtra("user_id", mUserId);
            intent.putExtra("friends_id", mOwnerId);
            startActivity(intent);
            finish();
        } else if (mUserId.equals(mOwnerId)) {
            itemAdapter = new IconItemAdapter(this);
            itemAdapter.setItem(getString(R.string.media_upload_from_gallery), BitmapFactory.decodeResource(
                    this.getResources(), R.drawable.ic_launcher_gallery));
            itemAdapter.setItem(getString(R.string.media_upload_from_take_photo), BitmapFactory.decodeResource(
                    this.getResources(), R.drawable.ic_launcher_camera));

            new AlertDialog.Builder(this).setTitle(R.string.upload).setAdapter(itemAdapter,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    showGallery();
                                    break;
                                case 1:
                                    takePicture();
                                    break;
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    // Ok so just cancel.
                }
            }).create().show();
        }
    }

    /**
     * Uploads the captured image by its URI with a "?delete" query appended; mImageCaptureUri must
     * already be set, as onActivityResult does before starting the upload task.
     */
    public void uploadAvartarImage() throws UnauthorizatedException, SnsException, IOException {
        Uri mediaUri = Uri.parse(mImageCaptureUri.toString() + "?delete");
        mMediaFacade.uploadProfileAvatar(mSnsId, mUserId, mediaUri, null, null);
    }

    /**
     * Uploads the bitmap that onActivityResult took from the result's data extra.
     */
    public void uploadAvartarBitmapImage() throws UnauthorizatedException, SnsException, IOException {
        mMediaFacade.uploadProfileAvatar(mSnsId, mUserId, profileAvartarBitmap, null, null);
    }

    public Bitmap getAttachBitmap(String attachInfo) {
        return mMediaFacade.getAttachmentPhoto(mSnsId, attachInfo);
    }

    public void callEditTweet(String screenName, String OwnerId, String FeedId) {
        Intent intent = new Intent("com.lge.sns.profile.intent.action.EDIT_TWEET");
        intent.putExtra("sns_id", mSnsId);
        intent.putExtra("user_id", mUserId);
        intent.putExtra("owner_id", OwnerId);
        intent.putExtra("feed_id", FeedId);
        intent.putExtra("tweet_at", "@" + screenName);
        startActivity(intent);

    }

    /**
     * Asks a picker for a square 96 by 96 crop returned inline; onActivityResult reads it from the
     * data extra. Without external storage only a toast is shown.
     */
    private void showGallery() {
        if (Util.isSdPresent()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 96);
            intent.putExtra("outputY", 96);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            startActivityForResult(Intent.createChooser(intent, "gallery"), REQUEST_CODE_GALLERY);
        } else {
            Toast.makeText(this, R.string.sd_unmounted, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No output location is passed, so the camera result may carry a content URI or only a bitmap;
     * onActivityResult handles both.
     */
    private void takePicture() {
        if (Util.isSdPresent()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);
        } else {
            Toast.makeText(this, R.string.sd_unmounted, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirms first, with a custom title 233 converted to pixels wide. On OK the title spinner
     * shows and a worker logs out; only a result of 1 opens the login screen on a cleared task and
     * then resets this network's preferences through mHandler, which was created on the UI thread.
     */
    private void logout() {

        AlertDialog alert = new AlertDialog.Builder(this).setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (progress != null && progress.getVisibility() == View.GONE) {
                            progress.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                        new Thread(new Runnable() {
                            public void run() {
                                int result = mAccountManager.authLogOut(mSnsId, mUserId);
                                if (result == 1) {

                                    Intent loginIntent = new Intent(UIConst.getSnsLoginAction(mSnsId));
                                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    loginIntent.putExtra("sns_id", mSnsId);
                                    loginIntent.putExtra("login_required", true);
                                    loginIntent.putExtra("logout", true);
                                    startActivity(loginIntent);

                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            ISettingFacade settings = snsManager.getSetting(TwitterProfileActivity.this);
                                            settings.initPreferencesForLogout(mSnsId);
                                            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                                                progress.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                }
                            }
                        }).start();
                    }

                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create();
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        param.width = Util.convertToPixel(233, this);
        FrameLayout mTitleView = new FrameLayout(this);
        View view = mInflater.inflate(R.layout.dialog_custom_title, null);
        TextView mainTitle = (TextView) view.findViewById(R.id.dialog_custom_title_text);
        mainTitle.setText(R.string.diag_log_out);
        mTitleView.addView(view, param);
        alert.setCustomTitle(mTitleView);
        alert.show();
    }

    /**
     * Redraws the tweet tab from tweetsList and leaves delete mode. isDelOk becomes true when any
     * row other than the empty placeholder belongs to the user. Example: header, 10 tweets and
     * footer make 12 list entries, so lastPos becomes 10, the last tweet row. The spinner stays
     * until fEndTweetLoading is set.
     */
    private Runnable runTweet = new Runnable() {
        @Override
        public void run() {
            Logging.d("SU", "runTweet...................");
            modeDel = false;
            isDelOk = false;
            int nSize = 0;
            if (tweetsList != null)
                nSize = tweetsList.size();
            for (int i = 0; i < nSize; i++) {
                Feed tmpF = tweetsList.get(i);
                if (!tmpF.getFeedId().equalsIgnoreCase("empty") && mUserId.equals(tmpF.getOwnerId())) {
                    isDelOk = true;
                    break;
                }

            }

            twAdapter.notifyDataSetChanged();
            if (!isNextPage) {
                setVisibleFooter(false);
            } else {
                setVisibleFooter(true);
            }
            lastPos = (listTweet.getCount() - 2);
            footer.moreBtn.setEnabled(true);
            if (!fEndTweetLoading) {
                showProgress();
            } else {
                dismissProgress();
            }
        }
    };

    /**
     * Shows the info rows; if none were built, one row labelled "empty" is added so the adapter
     * has a placeholder to draw.
     */
    private Runnable runInfo = new Runnable() {
        @Override
        public void run() {
            Logging.d("SU", "runInfo...................");
            modeDel = false;
            footer.moreBtn.setVisibility(View.GONE);
            setInfoList();

            if (infoList.isEmpty()) {
                ProfInfo empty = new ProfInfo();
                empty.setLabel("empty");
                infoList.add(empty);
            }
            inAdapter.notifyDataSetChanged();
            dismissProgress();
        }
    };

    /**
     * Replaces the tweet rows with the single replFeed when it exists and puts the tweet adapter
     * back on the list.
     */
    private Runnable runComment = new Runnable() {
        @Override
        public void run() {
            if (replFeed != null) {
                twAdapter.clear();
                twAdapter.add(replFeed);
            }
            twAdapter.notifyDataSetChanged();
            listTweet.setAdapter(twAdapter);
            if (!isNextPage) {
                setVisibleFooter(false);
            } else {
                setVisibleFooter(true);
            }
            dismissProgress();
        }
    };

    /**
     * The UI part is posted first: it clears fEndTweetLoading, repositions and shows the spinner,
     * and empties the tweet adapter. The worker then refreshes the profile and the whole tweet
     * list; new rows and the end of loading come back through the feed callbacks.
     */
    private Runnable refTweet = new Runnable() {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    fEndTweetLoading = false;
                    changeProgressLocation();
                    updateProgressBar();

                    showProgress();

                    if (CURRENT_TAB == TWEET_TAB && !modeAdd) {
                        twAdapter.clear();
                    }
                }
            });

            try {
                mProfileFacade.refreshProfile(mSnsId, loginId, mOwnerId);
                mFeedFacade.refreshAllFeedList(mSnsId, mUserId, mOwnerId, "profileTweets", "all",
                        TwitterProfileActivity.this);
            } catch (ServerConnectFail e) {
                Logging.d("SU", "ServerConnectFail cause : " + e.getMessage());
                ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                e.printStackTrace();

            } catch (InvalidResponseException e) {
                ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                e.printStackTrace();
            }
        }// run

    };

    /**
     * Deletes each id in twDelList, one request at a time. The ids are copied to an array first
     * because failures here and onFeedRemoved take ids out of twDelList while the loop runs. A
     * failed id is dropped from the list, and ingDel stays true while other ids remain.
     */
    private Runnable delTweet = new Runnable() {
        @Override
        public void run() {
            String tmpList[] = new String[twDelList.size()];
            System.arraycopy(twDelList.toArray(), 0, tmpList, 0, twDelList.size());
            int nLoop = 0;
            if (tmpList != null)
                nLoop = tmpList.length;
            for (int i = 0; i < nLoop; i++) {
                final String dFeedId = tmpList[i];
                Logging.d("SU", "del feed=>" + dFeedId);

                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null && progress.getVisibility() == View.GONE) {
                                progress.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    mFeedFacade.deleteFeed(mSnsId, mUserId, "profileTweets", dFeedId);
                } catch (ServerConnectFail e) {
                    ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                    e.printStackTrace();
                    twDelList.remove(dFeedId);
                    if (!twDelList.isEmpty()) {
                        ingDel = true;
                    } else {
                        ingDel = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            twAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (InvalidResponseException e) {
                    ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
                    e.printStackTrace();
                    twDelList.remove(dFeedId);
                    if (!twDelList.isEmpty()) {
                        ingDel = true;
                    } else {
                        ingDel = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            twAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        }
    };

    /**
     * On OK it leaves delete mode, sets ingDel so Multi-select stays hidden while deletions are
     * pending, and starts delTweet; the checked ids stay in twDelList for that thread.
     */
    private void confirmDlg() {

        new AlertDialog.Builder(this).setTitle(getString(R.string.delete)).setIcon(R.drawable.ic_dialog_alert)
                .setMessage(R.string.delete_tweets_confirm).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                clearCmdItem();
                                hideCmdBarLayout();
                                modeDel = false;
                                ingDel = true;
                                twAdapter.notifyDataSetChanged();
                                new Thread(delTweet).start();
                                listTweet.setLongClickable(true);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).create().show();
    }

    /**
     * Rebuilds the command bar for delete mode. Delete gets a listener only when isSA is true, as
     * MENU_EXT_SA passes; otherwise it is added with null. Cancel leaves delete mode, unchecks
     * everything, restores the footer from isNextPage and re-enables long click.
     */
    public void createCommandLineMultiSelect(boolean isSA) {
        Logging.d("SU", "cmdbar show");
        clearCmdItem();
        showCmdBarLayout();
        addCmdItem(getString(R.string.delete), (isSA) ? new View.OnClickListener() {
            public void onClick(View v) {
                // Delete needs at least one checked id before asking for confirmation.
                if (twDelList.size() >= 1) {
                    confirmDlg();
                }// if
            }
        } : null);

        addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
            public void onClick(View v) {
                modeDel = false;
                twDelList.clear();
                twAdapter.notifyDataSetChanged();
                clearCmdItem();
                hideCmdBarLayout();
                if (!isNextPage) {
                    setVisibleFooter(false);
                } else {
                    setVisibleFooter(true);
                }
                listTweet.setLongClickable(true);
            }
        });
        invalidateCmdBar();
    }

    /**
     * Shows or hides the More button together with the footer divider.
     */
    public void setVisibleFooter(boolean fView) {
        if (fView) {
            listTweet.setFooterDividersEnabled(true);
            footer.moreBtn.setVisibility(View.VISIBLE);
        } else {
            listTweet.setFooterDividersEnabled(false);
            footer.moreBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Posted so it can be called from any thread: marks Tweets as the selected tab with black text
     * and Info as unselected with rgb 23, 136, 175, and restores the header-based empty-view
     * padding.
     */
    private void tabTweet() {
        runOnUiThread(new Runnable() {
            public void run() {
                emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
                pHeader.tweetBtn.setVisibility(View.VISIBLE);
                pHeader.infoBtn.setVisibility(View.VISIBLE);
                pHeader.tabLayout.setVisibility(View.VISIBLE);

                pHeader.tweetBtn.setBackgroundResource(R.drawable.twitter_profile_tab_sel);
                pHeader.infoBtn.setBackgroundResource(R.drawable.twitter_profile_tab_nor);
                pHeader.tweetBtn.setTextColor(Color.rgb(0, 0, 0));
                pHeader.infoBtn.setTextColor(Color.rgb(23, 136, 175));

            }
        });
    }

    private void tabInfo() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Example: a list 700 pixels high with 178 converting to 267 gives (700 - 267) / 2
                // = 216, which is then converted with Util.convertToDip before use as padding.
                int rHeight = (listTweet.getHeight() - Util.convertToPixel(178, TwitterProfileActivity.this)) / 2;
                emptyView.setPadding(0, Util.convertToDip(rHeight, TwitterProfileActivity.this), 0, 0);
                listTweet.setFooterDividersEnabled(false);
                pHeader.tweetBtn.setBackgroundResource(R.drawable.twitter_profile_tab_nor);
                pHeader.infoBtn.setBackgroundResource(R.drawable.twitter_profile_tab_sel);
                pHeader.infoBtn.setTextColor(Color.rgb(0, 0, 0));
                pHeader.tweetBtn.setTextColor(Color.rgb(23, 136, 175));
                footer.moreBtn.setVisibility(View.GONE);
            }
        });
    }

    /**
     * For any successful result the data extra is read as a bitmap first. A gallery crop uploads
     * that bitmap; a camera result prefers its URI and falls back to the bitmap, setting
     * isAvartarUri to match before TwitterUploadAsyncTask starts with this activity. A successful
     * login finishes and restarts with the original intent; an unsuccessful one just finishes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // handle result of pick and crop
        if (resultCode == RESULT_OK) {
            if (data != null) {
                profileAvartarBitmap = (Bitmap) data.getParcelableExtra("data");
            } // if
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    if (profileAvartarBitmap != null) {
                        isAvartarUri = false;
                        new TwitterUploadAsyncTask().execute(this);
                    } // if
                    break;
                case REQUEST_CODE_IMAGE_CAPTURE:
                    mImageCaptureUri = data.getData();
                    if (mImageCaptureUri != null) {
                        isAvartarUri = true;
                        new TwitterUploadAsyncTask().execute(this);
                    } else if (profileAvartarBitmap != null) {
                        isAvartarUri = false;
                        new TwitterUploadAsyncTask().execute(this);
                    } // if
                    break;
                case REQUEST_CODE_LOGIN:
                    finish();
                    startActivity(comebackIntent);
            } // switch
        } else {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    finish();
                    break;
            }
        }
    }

    /**
     * Added and removed profiles need no action on this screen.
     */
    public void onProfileAdded(Profile p) {
    }

    public void onProfileRemoved(Profile p) {
    }

    /**
     * Reacts only to updates of the profile on screen; the parameter shadows the field, hence the
     * explicit this.mProfile. The avatar is fetched again on a worker and the old one kept if the
     * result is null; name, status, update time and the tweet rows are then redrawn.
     */
    public void onProfileUpdated(final Profile mProfile) {
        if (mProfile != null && mProfile.getOwnerId().equals(this.mProfile.getOwnerId())) {
            final String avaUrl = mProfile.getAvatarUrl();
            Logging.d("SU", "onProfileUpdated~~~" + mProfile.getOwnerId() + "/" + this.mProfile.getOwnerId() + "/"
                    + avaUrl);
            this.mProfile = mProfile;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bmAvatar = mProfileFacade.getProfileAvatar(mSnsId, mUserId, mOwnerId, avaUrl);
                    Logging.d("SU", "new avatar =>" + bmAvatar);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bmAvatar != null) {
                                pHeader.avatar.setImageBitmap(bmAvatar);
                                Logging.d("SU", "AVATAR NOT NULL");
                            }
                            displayName = TwitterProfileActivity.this.mProfile.getDisplayName();
                            pHeader.dName.setText(displayName);
                            pHeader.status
                                    .setText(TwitterProfileActivity.this.mProfile.getStatus() == null ? getString(R.string.no_profile_info)
                                            : TwitterProfileActivity.this.mProfile.getStatus());

                            if (TwitterProfileActivity.this.mProfile.getProfileUpdated() != null) {
                                pHeader.dt.setText(Util.getRelativeTimeSpanString(TwitterProfileActivity.this,
                                        TwitterProfileActivity.this.mProfile.getProfileUpdated(), new Date()));
                            }

                            twAdapter.notifyDataSetChanged();
                        }// run
                    });
                }
            }).start();
        }
    }// profile update

    /**
     * Drops the "empty" placeholder as soon as any feed arrives, then lets duplicates only update
     * their retweet value. Only this owner's profileTweets feeds are kept: titles "1" or "4" go to
     * the top and redraw at once, others are appended and drawn by the next runTweet.
     */
    public void onFeedAdded(final Feed feed) {
        if (!tweetsList.isEmpty() && tweetsList.get(0).getFeedId().equals("empty")) {
            Logging.d("SU", "feedList empty remove " + tweetsList.size() + "/" + tweetsList.get(0).getFeedId());
            tweetsList.remove(0);
            runOnUiThread(runTweet);
        }
        Logging.d("SU", feed.getFeedId() + ":" + feed.getFeedType() + ":" + feed.getContent());
        if (feedDupl(feed))
            return;
        if (feed.getOwnerId().equals(mOwnerId) && feed.getFeedType().equals("profileTweets")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (feed.getTitle() != null && (feed.getTitle().equals("1") || feed.getTitle().equals("4"))) {
                        tweetsList.add(0, feed);
                        twAdapter.notifyDataSetChanged();
                    } else
                        tweetsList.add(feed);
                }// run
            });
        }

    }// feed add

    /**
     * Matches by feed id; on a match it copies the new retweet value into the listed feed,
     * schedules a redraw and returns true.
     */
    private boolean feedDupl(final Feed feed) {
        int iTempLength = 0;
        boolean isDuplicate = false;

        if (tweetsList != null)
            iTempLength = tweetsList.size();

        for (int i = 0; i < iTempLength; i++) {
            Feed tmpFeed = tweetsList.get(i);
            if (tmpFeed.getFeedId().equals(feed.getFeedId())) {
                tmpFeed.setRetweet(feed.getRetweet());
                tweetsList.set(i, tmpFeed);
                runOnUiThread(new Runnable() {
                    public void run() {
                        twAdapter.notifyDataSetChanged();
                    }// run
                });
                isDuplicate = true;
                break;
            }
        }
        return isDuplicate;
    }

    /**
     * Removes the matching feed from tweetsList and from twDelList, recomputes ingDel from what is
     * still to delete, and hides the title spinner. The loop bound is lowered after a removal so
     * it stays within the shorter list. runTweet is posted again at the end whether or not
     * anything matched.
     */
    public void onFeedRemoved(final Feed feed) {

        int iTempLength = 0;

        if (tweetsList != null)
            iTempLength = tweetsList.size();

        for (int i = 0; i < iTempLength; i++) {
            Feed tmpFeed = tweetsList.get(i);
            if (tmpFeed == null)
                continue;
            if (tmpFeed.getFeedId() != null && feed.getFeedId() != null
                    && tmpFeed.getFeedId().equals(feed.getFeedId())) {
                Logging.d("SU", "onFeedRemoved " + feed.getFeedId());
                tweetsList.remove(i);
                twDelList.remove(feed.getFeedId());
                runOnUiThread(runTweet);
                iTempLength--;
                if (!twDelList.isEmpty()) {
                    ingDel = true;
                } else {
                    ingDel = false;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && progress.getVisibility() == View.VISIBLE) {
                            progress.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
        runOnUiThread(runTweet);

    }// feed remove

    /**
     * Only titles "3" or "4" are handled: the listed feed with the same id takes the new like
     * count and retweet value.
     */
    public void onFeedUpdated(final Feed feed) {
        Logging.d("SU", "tweet onFeedUpdated =>" + feed.getFeedId());
        if (feed.getTitle() != null && (feed.getTitle().equals("3") || feed.getTitle().equals("4"))) {
            runOnUiThread(new Runnable() {
                public void run() {
                    int nSize = 0;
                    if (tweetsList != null)
                        nSize = tweetsList.size();
                    for (int i = 0; i < nSize; i++) {
                        Feed tmpFeed = tweetsList.get(i);
                        if (tmpFeed.getFeedId().equals(feed.getFeedId())) {
                            Logging.d("SU", "Feed like update " + tmpFeed.getFeedId() + "/" + tmpFeed.getLikeCnt());
                            tmpFeed.setLikeCnt(feed.getLikeCnt());
                            tmpFeed.setRetweet(feed.getRetweet());
                            tweetsList.set(i, tmpFeed);
                            twAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }// run
            });
        }// if
    }// feed update

    /**
     * Refresh start, finish and failure need no action here; progress is driven by the
     * FeedUpdateCallback methods below.
     */
    @Override
    public void onFeedRefreshFail() {

    }

    @Override
    public void onFeedRefreshFinished() {

    }

    @Override
    public void onFeedRefreshStarted() {

    }

    /**
     * Hides the spinner and passes the error to ExceptionManager with this activity's ids rather
     * than the ones passed in.
     */
    public void onFeedUpdateFail(String snsId, String userId, SnsException e) {
        e.printStackTrace();
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgress();
            }
        });
        ExceptionManager.processException(TwitterProfileActivity.this, e, mSnsId, mUserId);
    }// public

    /**
     * Records whether more pages exist and marks loading done. On the tweet tab an empty result
     * gets a placeholder feed with id "empty", which onFeedAdded removes when a real feed arrives
     * and runTweet skips when checking deletability.
     */
    public void onFeedUpdateFinished(String snsId, String userId, int feedCount, boolean isNextPage) {
        Logging.d("SU", "Update finished...next page : " + isNextPage);
        this.isNextPage = isNextPage;
        fEndTweetLoading = true;
        runOnUiThread(new Runnable() {
            public void run() {
                if (CURRENT_TAB == TWEET_TAB) {
                    if (tweetsList != null && tweetsList.isEmpty()) {
                        Feed empty = new Feed();
                        empty.setFeedId("empty");
                        tweetsList.add(empty);
                    }
                    runOnUiThread(runTweet);
                }// if
            }// run
        });
    }// public

    public void onFeedUpdateStarted(String snsId, String userId) {
        Logging.d("SU", "Update started...");
    }// public

    /**
     * Attachment list callbacks and the end of a profile update need no action on this screen.
     */
    @Override
    public void onFeedAttachmentCBFail(String snsId, String userId, SnsException e) {
    }// Attachment call back

    @Override
    public void onFeedAttachmentCBFinished(String snsId, String userId, String feedId, String feedType,
            int feedAttachmentCount) {

    }

    @Override
    public void onFeedAttachmentCBStarted(String snsId, String userId, String feedId) {

    }

    @Override
    public void onProfileUpdateFinished() {

    }

    /**
     * One info row: a label and its text, both empty strings by default; runInfo uses the label
     * "empty" for its placeholder row.
     */
    class ProfInfo {

        String label = "";
        String detail = "";

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

    }
}
