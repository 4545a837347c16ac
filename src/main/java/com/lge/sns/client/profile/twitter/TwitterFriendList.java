/*
 * Shows the friends of one SNS account in a list and lets the user browse them, pick them or
 * import them, in one of three modes that setMode reads from the launching intent. buildEntries
 * asks the profile facade for the list on a worker thread. The facade's callbacks, onLoadProfile,
 * onProfileListFinished and onProfileListFail, post each row through mHandler into the
 * ArrayAdapter that wraps mServiceEntries. The selection lives in selectedList, a map from display
 * name to owner id, which drives the checkboxes, the command bar and the final action. Avatars
 * load on a small thread pool into a static soft-reference cache, and a refresh thread rebuilds
 * the list once onProfileUpdateFinished arrives.
 */
package com.lge.sns.client.profile.twitter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.client.profile.FriendItemAdapter;
import com.lge.sns.client.profile.FriendsDataLoader;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity listens to list scrolling so it can pause avatar loading during a fling. It
 * receives list results as the ProfileCallback passed to each facade query. It receives add,
 * remove and update events as a ProfileUpdateListener, registered in onCreate and removed in
 * onDestroy.
 */
public class TwitterFriendList extends Sns_Lime_Common_Activity implements AbsListView.OnScrollListener,
        IProfileFacade.ProfileCallback, IProfileFacade.ProfileUpdateListener {

    private static final String TAG = "TwitterFriendList";

    /**
     * Option menu item ids. onPrepareOptionsMenu adds them and onOptionsItemSelected matches them,
     * so each one must stay distinct from the others.
     */
    private static final int NEW_FRIEND_ID = 1;
    private static final int REFRESH_ID = 0;
    private static final int LOGOUT_ID = 2;
    private static final int SETTING_ID = -1;
    private static final int MENU_ITEM_GO_TO_SITE = 4;
    private static final int MENU_ITEM_SEARCH_PEOPLE = 5;
    private static final int MENU_ITEM_SMART_SELECT = 6;
    private static final int MENU_ITEM_MULTI_SELECT = 7;
    private static final int MENU_ITEM_SELECT_ALL = 8;
    private static final int MENU_ITEM_DESELECT_ALL = 9;
    /**
     * Context menu id for saving one friend to contacts. It shares the value 0 with REFRESH_ID,
     * but the two menus go to different callbacks, so they do not clash.
     */
    private static final int CONTEXT_MENU_ID_SAVE = 0;
    /**
     * Row kinds. An ITEM row carries a profile. A COMPARE_COUNT row is a trailing row with no
     * profile, holding only the friend count; findFriendProfile stops at it and bindView draws
     * nothing for it.
     */
    private static final int LIST_ENTRY_KIND_COMPARE_COUNT = 2;
    private static final int LIST_ENTRY_KIND_ITEM = 1;

    /**
     * Upper bound on parallel avatar downloads; it sizes the fixed pool created in
     * sendFetchImageMessage.
     */
    private static final int MAX_IMAGE_FETCH_THREADS = 3;
    /**
     * Static, so one loader is shared across instances. It is resumed and paused with the activity
     * and unregistered in onDestroy.
     */
    private static FriendsDataLoader mFLLoader = null;
    // added for compare friends list
    private static int mSiFriendsCompareCount = 0;

    /**
     * Holds one of PROFILE_VIEW, PICK_ONE or PICK_MULTIPLE. It chooses which facade query
     * buildEntries issues and which action the command bar offers.
     */
    private int mMode;
    private IProfileFacade mProfileManager;
    /**
     * Created on the UI thread in onCreate. Background callbacks post adapter changes through it,
     * because ArrayAdapter mutations and their change notifications must run on the UI thread.
     */
    private Handler mHandler;
    private EditText mEditText;
    private ListView mList;

    /**
     * Backing list of mAdapter. Adapter add, insert and remove calls change this list directly, so
     * code that reads it sees posted additions only after the handler has run them.
     */
    ArrayList<ViewEntry> mServiceEntries = new ArrayList<ViewEntry>();

    private ViewAdapter mAdapter;
    /**
     * Current search text. getSearchKey sets it to null when the box is blank, and buildEntries
     * then turns that null into an empty string before querying.
     */
    private String mSearchKey;

    /**
     * Only ever cleared, in onStop.
     */
    private boolean mIsRegListener = false;

    private boolean mIsUpdating = false;
    /**
     * False from the start of buildEntries until the list finishes or fails. While false, the text
     * watcher ignores edits, so a query is not reissued mid-load, and the "more" button on the
     * last row stays hidden.
     */
    private boolean mIsListComplete;

    /**
     * Copied from onProfileListFinished. Together with mIsListComplete it decides whether the last
     * row shows the button that loads more entries.
     */
    private boolean hasMoreOld = false;

    private TextView mTextView;
    private ProgressDialog mProgressDialog;

    /**
     * Row that was long-pressed, set in onCreateContextMenu and read in onContextItemSelected.
     */
    private ViewEntry selectedFriend;
    private LayoutInflater mInflater;
    private LinearLayout mMainLayout;

    /**
     * Refresh thread started by a refresh. doRequestFinish joins it and then clears it, and
     * onPause and onDestroy drop the reference. Clearing the reference does not stop the thread.
     */
    private static Thread mThreadRequest = null;

    private String mSnsID;
    private String mUserID;
    IAccountFacade AccountManager;
    /**
     * True when mUserID equals the main account's user id for this SNS. Only then are the
     * save-to-contacts context item, multi-select and settings offered.
     */
    private boolean isMainAccount = false;
    /**
     * Reset to 1 on each new search and incremented after each finished list.
     */
    private int nPageNum = 1;
    /**
     * Selection keyed by display name with the owner id as value. Two friends with the same
     * display name therefore share one slot, and selecting one marks both rows as checked.
     */
    private HashMap<String, String> selectedList = new HashMap<String, String>();

    /**
     * Owner ids to preselect, replaced in setMode by the "smart_selected" extra. The field is null
     * when the extra is absent, and smartCheck empties it after applying it once.
     */
    private HashSet<String> smartList = new HashSet<String>();

    /**
     * Checkbox mode. It shows checkboxes on rows, switches the options menu to select-all and
     * deselect-all, and changes what a row tap and Back do.
     */
    private boolean isCheckBoxDisplay = false;
    /**
     * Set when the following list is opened with a "from_module" extra. Saving then returns
     * RESULT_OK and finishes instead of staying on the list.
     */
    private boolean isSettingMode = false;

    private FrameLayout listProgress;

    /**
     * Static avatar cache mapping owner id to a soft reference, so it outlives a single activity
     * instance. Entries whose bitmap was collected are removed when they are next looked up. The
     * whole map is cleared when a refresh starts.
     */
    private static final HashMap<String, SoftReference<Bitmap>> mAvatarCache =
            new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Created lazily on the first fetch, then shut down and set to null on a fling, so the next
     * fetch builds a fresh pool.
     */
    private static ExecutorService sImageFetchThreadPool;

    private ImageLoader mImageFetcher;
    private ProgressDialog mRefreshDialog;

    /**
     * Last scroll state. It is static and shared, and getView reads it to skip avatar fetches
     * while the list is flinging.
     */
    private static int mListViewScrollState;

    /**
     * List scroll state restored from the saved bundle. The next rebuild applies it and then sets
     * it back to null, so it is applied once.
     */
    private Parcelable mListState = null;
    private boolean isMultiSelectEnable = false;

    @Override
    public void onCreate(Bundle icicle) {
        // The title bar style is set before the superclass onCreate runs.
        setTitleBarStyle(4);
        super.onCreate(icicle);
        mHandler = new Handler();

        // Preset so that finishing before any pick, including by Back, reports RESULT_CANCELED to
        // a caller waiting for a result.
        setResult(RESULT_CANCELED);
        // Must run first, because it sets mMode, mSnsID, mUserID and AccountManager, which every
        // following step reads. It may call finish(), but onCreate still runs to its end.
        setMode();
        mMainLayout = getMainLayout();
        mInflater = LayoutInflater.from(this);

        // The shared base layout is emptied before friend_list is added, so only this screen's
        // views remain in it.
        if (mMainLayout.getChildCount() != 0) {
            mMainLayout.removeAllViews();
        }
        mMainLayout.addView(mInflater.inflate(R.layout.friend_list, mMainLayout, false));

        isMainAccountCheck();
        ExceptionManager.processEnvCheck(this, mSnsID, mUserID);

        mTextView = (TextView) findViewById(R.id.no_searched_data);
        mTextView.setVisibility(View.GONE);

        mEditText = (EditText) findViewById(R.id.fl_search_edit);

        if (InfoUtil.isOptimusGuiEnabled())
            mEditText.setBackgroundResource(R.drawable.optimus_edittext_background_native);

        listProgress = (FrameLayout) this.findViewById(R.id.list_progress);

        mList = (ListView) findViewById(R.id.f1_list);
        Logging.e(TAG, "QuickSnsBadge.mQuickOnClick = false;");
        // Cleared so that the first onResume rebuilds the list instead of skipping the rebuild.
        QuickSnsBadge.mQuickOnClick = false;
        if (InfoUtil.isOptimusGuiEnabled()) {
            mList.setSelector(R.drawable.optimus_msg_icon_touch);
        }
        mList.setFocusable(true);
        mList.setOnCreateContextMenuListener(this);
        mList.setOnScrollListener(this);
        // Automatic state saving is turned off because onSaveInstanceState stores the list state
        // itself. That state is reapplied only after the entries have been rebuilt.
        mList.setSaveEnabled(false);

        mList.setOnItemClickListener(itemClickListener);

        // The adapter wraps mServiceEntries itself, so adapter changes and reads of that list act
        // on the same data.
        mAdapter = new ViewAdapter(this, R.layout.friend_list_entry, mServiceEntries);
        mList.setAdapter(mAdapter);

        mProfileManager = SnsManager.getInstance().getProfile(this);
        // Registration for add, remove and update events for this SNS, removed again in onDestroy.
        mProfileManager.registerProfileUpdateListener(mSnsID, this);

        mFLLoader = FriendsDataLoader.getFriendsDataLoader(this);

        // Seeded from the stored friend count. Its zero or non-zero value toggles the "no data"
        // text, and a positive value puts a count row at the end of the list.
        mSiFriendsCompareCount = mProfileManager.getFriendCount(mSnsID, mUserID);
        Logging.e(TAG, "onCreate mSiFriendsCompareCount = " + mSiFriendsCompareCount);
        mIsSearch = false;
        mIsListComplete = false;

        mEditText.setHint(getString(R.string.search_contacts));
        // A single Runnable instance is kept so removeCallbacks can cancel a pending rebuild. Each
        // keystroke pushes the rebuild back: typing "a" then "b" within a second posts r at +1000
        // ms, removes it, and posts it again, so only one query runs, one second after the last
        // key.
        final Runnable r = new Runnable() {
            public void run() {
                Logging.d(TAG, "TimerTask START!!");
                buildEntries();
            }
        };
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                Logging.d(TAG, "afterTextChanged " + arg0);
                mSearchKey = arg0.toString();
                // Edits made while a list is still loading change mSearchKey but schedule no
                // rebuild.
                if (mIsUpdating == false) {
                    if (mIsListComplete == true) {
                        nPageNum = 1;

                        // get searchkey
                        getSearchKey();
                        mHandler.removeCallbacks(r);
                        // An empty box rebuilds after 2000 ms and gives the command bar an active
                        // action. Non-empty text rebuilds after 1000 ms and leaves the action
                        // without a listener until results come in.
                        if (mSearchKey == null || mSearchKey.equals("")) {
                            mHandler.postDelayed(r, 2000);
                            createAddCmdLine(true);
                        } else {
                            mHandler.postDelayed(r, 1000);
                            createAddCmdLine(false);
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Modes that start with checkboxes show the command bar at once with an inactive action;
        // the other modes hide the bar.
        if (isCheckBoxDisplay) {
            createAddCmdLine(false);
        } else {
            hideCmdBarLayout();
        }

        hideKeypad();

        // When getProfileStatus returns 1 and no refresh is running, a refresh starts right away.
        // The progress view is shown, the avatar cache is cleared, and the refresh thread runs
        // while the cached entries are rebuilt for display in the meantime.
        if (!mRefreshMode && mProfileManager.getProfileStatus(mSnsID) == 1) {
            if (mTextView.getVisibility() == View.VISIBLE)
                mTextView.setVisibility(View.GONE);

            runOnUiThread(new Runnable() {
                public void run() {
                    if (listProgress != null && listProgress.getVisibility() == View.GONE)
                        listProgress.setVisibility(View.VISIBLE);
                }
            });

            // Set before the thread starts, so onResume and onProfileListFinished leave the list
            // alone until onProfileUpdateFinished ends the refresh and rebuilds.
            mRefreshMode = true;
            mAvatarCache.clear();

            mThreadRequest = new Thread(null, refeshFriendlistRunnableObject);
            mThreadRequest.start();
            buildEntries();
            dataChanged();
            if (mListState != null) {
                mList.onRestoreInstanceState(mListState);
                if (mListHasFocus) {
                    mList.requestFocus();
                }
                mListHasFocus = false;
                mListState = null;
            }

        }

    }

    /**
     * Runs on the worker thread started by the save button. It copies the selected owner ids,
     * empties the selection, posts the row updates and then imports the friends. A return of 0
     * from importFriendsToContacts counts as failure. Toasts go through runOnUiThread because this
     * is off the UI thread, and in setting mode none are shown because the button already finished
     * the activity with its own toast.
     */
    private void saveToContact() {
        boolean contact_success = true;

        int keyCount = 0;
        List<String> selectFriends = new ArrayList<String>();

        Iterator<String> itr = selectedList.keySet().iterator();

        if (mProfileManager == null)
            mProfileManager = SnsManager.getInstance().getProfile(this);

        while (itr.hasNext()) {
            String key = itr.next();
            String keyValue = selectedList.get(key);
            selectFriends.add(keyValue);

            keyCount++;
        }
        // The selection is emptied before the import result is known, so it is gone even if the
        // import fails.
        selectedList.clear();

        // Rows are marked as synced before the import runs and stay marked whatever the import
        // returns.
        updateFriendsFriendList(selectFriends);

        if (mProfileManager.importFriendsToContacts(mSnsID, mUserID, selectFriends) == 0) {
            contact_success = false;
        }
        if (!isSettingMode) {

            if (contact_success) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.saved_to_contacts, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.fail_to_save_contacts, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }

        }

    }

    /**
     * Passing true to getUserId returns the main account's user id. A null result leaves
     * isMainAccount false.
     */
    private void isMainAccountCheck() {
        String mainAccount = AccountManager.getUserId(mSnsID, true);
        if (mainAccount != null && mainAccount.equals(mUserID))
            isMainAccount = true;
    }

    /**
     * True when a profile-view query found no friends. createAddCmdLine then offers "done", which
     * opens people search for the typed name, instead of "save contact".
     */
    private boolean mIsSearchCmdBar = false;

    /**
     * Rebuilds the command bar from scratch: clear it, add the mode's action item, add cancel,
     * then invalidate. fOk decides whether the action item gets a listener; with false the item is
     * added with a null listener. The cancel item always has a listener.
     */
    private void createAddCmdLine(boolean fOk) {
        clearCmdItem();

        if (mMode == PROFILE_VIEW) {
            if (mIsSearchCmdBar == true) {
                addCmdItem(getString(R.string.done), (fOk ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 2001 is matched in onActivityResult, which clears the
                        // search box when the search screen comes back canceled.
                        Intent lm_oIntent = new Intent("com.lge.sns.client.profile.FRIENDS_SERACH_VIEW");
                        lm_oIntent.putExtra("sns_id", mSnsID);
                        lm_oIntent.putExtra("user_id", mUserID);
                        lm_oIntent.putExtra("user_name", mSearchKey);
                        lm_oIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(lm_oIntent, 2001);
                    }
                } : null));
            } else {
                addCmdItem(getString(R.string.save_contact), (fOk ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The import is blocking, so it runs on its own thread. The steps below
                        // change the UI at once without waiting for it to end.
                        Thread saveContactThread = new Thread(new Runnable() {
                            public void run() {
                                saveToContact();
                            }
                        });

                        saveContactThread.start();

                        // In setting mode the activity returns RESULT_OK and finishes at once,
                        // while the save thread keeps running.
                        if (isSettingMode) {
                            Toast.makeText(TwitterFriendList.this, R.string.import_friend_list, Toast.LENGTH_SHORT)
                                    .show();
                            Intent result = new Intent();
                            setResult(RESULT_OK, result);
                            finish();
                        } else {
                            isCheckBoxDisplay = false;

                            hideCmdBarLayout();

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } : null));
            }
        }

        if (mMode == PICK_ONE || mMode == PICK_MULTIPLE) {
            addCmdItem(getString(R.string.add), (fOk ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sendToMessage builds the result intent from selectedList, so the selection
                    // must be cleared only after it has run.
                    if (mMode == PICK_ONE) {
                        sendToMessage();
                        selectedList.clear();
                        finish();
                    } else {
                        // PICK_MULTIPLE marks each selected friend as a favorite on a worker
                        // thread. That thread then opens the favorites screen, dismisses the
                        // dialog and finishes.
                        mProgressDialog = ProgressDialog.show(TwitterFriendList.this, "", getResources().getString(
                                R.string.adding), true);
                        mProgressDialog.show();
                        new Thread() {
                            public void run() {
                                saveToFave();

                                Intent intent = new Intent();
                                intent.setAction("com.lge.sns.profile.intent.action.VIEW_FAVE_FRIENDS_MAIN");
                                intent.putExtra("sns_id", mSnsID);
                                intent.putExtra("user_id", mUserID);
                                startActivity(intent);
                                selectedList.clear();
                                mProgressDialog.dismiss();
                                finish();
                            }
                        }.start();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } : null));

        }

        // Cancel leaves checkbox mode and empties the selection, then exits according to mode. In
        // profile view with no search text and fewer than one result from the last query, it
        // finishes. Otherwise it clears the search box, which makes the watcher rebuild the full
        // list once loading has completed.
        addCmdItem(getString(R.string.cancel), (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCmdItem();

                isCheckBoxDisplay = false;

                hideCmdBarLayout();

                selectedList.clear();
                mAdapter.notifyDataSetChanged();

                if (mMode == PICK_ONE || isSettingMode) {
                    Intent result = new Intent();
                    setResult(RESULT_CANCELED, result);
                    finish();
                } else if (mMode == PICK_MULTIPLE) {
                    Intent intent = new Intent();
                    intent.setAction("com.lge.sns.profile.intent.action.VIEW_FAVE_FRIENDS_MAIN");
                    intent.putExtra("sns_id", mSnsID);
                    intent.putExtra("user_id", mUserID);
                    startActivity(intent);
                    finish();
                } else {
                    if (mSearchKey == null || mSearchKey.equals("")) {
                        if (iResultCount < 1) {
                            finish();
                        }
                    }
                    mEditText.setText("");
                }

            }
        }));
        invalidateCmdBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the shared loader's resume and pause calls in step with this activity's lifecycle.
        mFLLoader.onResume();

        // Reads the box again, so a rebuild triggered here uses the text as it stands now.
        getSearchKey();

        Logging.e(TAG, " ==== onResume  ==== ");
        // Rebuilds on resume unless QuickSnsBadge.mQuickOnClick is set or a refresh is running,
        // which rebuilds when it ends. The flag is cleared afterwards, so it skips only one rebuild.
        if (mSiFriendsCompareCount != 0) {
            if (QuickSnsBadge.mQuickOnClick == false && !mRefreshMode) {
                buildEntries();
                dataChanged();

                if (mListState != null) {
                    mList.onRestoreInstanceState(mListState);
                    if (mListHasFocus) {
                        mList.requestFocus();
                    }
                    mListHasFocus = false;
                    mListState = null;
                }
            }
            QuickSnsBadge.mQuickOnClick = false;
            mTextView.setVisibility(View.GONE);
        } else {
            // With a stored count of zero the "no data" text is shown. The rows are still queried
            // unless a refresh is running, which rebuilds on its own when it ends.
            if (!mRefreshMode)
                buildEntries();
            mTextView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {
        // The refresh dialog is dismissed here so it is not left attached to a window that is
        // going away.
        if (mRefreshDialog != null && mRefreshDialog.isShowing())
            mRefreshDialog.dismiss();
        mFLLoader.onPause();
        super.onPause();
        Logging.e(TAG, " ==== onPause  ==== ");

        // Only the reference is dropped; a refresh thread that is already running keeps going.
        if (mThreadRequest != null)
            mThreadRequest = null;

    }

    @Override
    protected void onStop() {
        if (mIsRegListener) {
            mIsRegListener = false;
        }
        super.onStop();
    }

    /**
     * Undoes the registrations made in onCreate and setMode: the loader object, the profile update
     * listener and the account listener.
     */
    @Override
    protected void onDestroy() {
        mFLLoader.unregObj(this);
        mProfileManager.removeProfileUpdateListener(mSnsID, this);
        if (mAccountUpdateListener != null)
            AccountManager.removeAccountListener(mAccountUpdateListener);

        super.onDestroy();

        if (mThreadRequest != null)
            mThreadRequest = null;

    }

    /**
     * Saves the search text, the list scroll state and the focus under keys that
     * onRestoreInstanceState reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        icicle.putString("search_key_is", mSearchKey);
        icicle.putParcelable("liststate", mList.onSaveInstanceState());
        icicle.putBoolean("focused", mList.hasFocus());

    }

    /**
     * The list state is not applied here. It is kept in mListState and applied after the next
     * rebuild in onResume, because the adapter is empty at this point. Setting the text also fires
     * the text watcher.
     */
    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);

        if (icicle != null) {
            mListState = icicle.getParcelable("liststate");
            mListHasFocus = icicle.getBoolean("focused");
            String key = icicle.getString("search_key_is");
            if (key != null) {
                mEditText.setText(key);
            }
        }

    }

    /**
     * Has no body, so the calls to it leave the list as it is.
     */
    private void dataChanged() {

    }

    /**
     * Imports the long-pressed friend into contacts. Only a result of 1 updates the row and shows
     * the toast; any other result shows nothing, but the item still counts as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean z = false;
        switch (item.getItemId()) {
            case CONTEXT_MENU_ID_SAVE: {
                int nResult = mProfileManager.importFriendToContacts(mSnsID, mUserID, selectedFriend.profile
                        .getOwnerId());
                if (1 == nResult) {
                    updateFriendList(selectedFriend.profile.getOwnerId());
                    Toast.makeText(this, R.string.saved_to_contacts, Toast.LENGTH_LONG).show();
                }
                z = true;
                break;
            }
            default:
                z = super.onContextItemSelected(item);
        }

        return z;
    }

    /**
     * Removing and reinserting the first row with this owner id at the same index makes the
     * adapter notify, so the row redraws with its sync flag set to 1. That hides the friend's save
     * option and checkbox afterwards.
     */
    private void updateFriendList(String ownerId) {
        for (int idx = 0; idx < mServiceEntries.size(); idx++) {
            ViewEntry entryItem = mServiceEntries.get(idx);

            if (entryItem.profile.getOwnerId().equals(ownerId)) {
                mAdapter.remove(entryItem);
                entryItem.profile.setSyncToContacts(1);
                mAdapter.insert(entryItem, idx);
                break;
            }
        }
    }

    /**
     * Called from the save thread, so the changes are posted to the UI thread. For each owner id
     * the first matching row is removed and reinserted in place with its sync flag set to 1, which
     * costs one scan of the rows per selected friend.
     */
    private void updateFriendsFriendList(final List<String> selectFriends) {
        mHandler.post(new Runnable() {
            public void run() {
                for (int friendscount = 0; friendscount < selectFriends.size(); friendscount++) {
                    for (int idx = 0; idx < mServiceEntries.size(); idx++) {
                        ViewEntry entryItem = mServiceEntries.get(idx);

                        if (entryItem.profile.getOwnerId().equals(selectFriends.get(friendscount))) {
                            mAdapter.remove(entryItem);
                            entryItem.profile.setSyncToContacts(1);
                            mAdapter.insert(entryItem, idx);
                            break;
                        }
                    }
                }

            }

        });
    }

    /**
     * The menu is offered only on the main account in profile view, and only for rows with a
     * profile that is not yet synced to contacts. For every other row no menu items are added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        } catch (ClassCastException e) {
            Logging.e(TAG, "bad menuInfo", e);
            return;
        }

        // A negative position has no row to act on, so no menu is built.
        if (info.position < 0) {
            return;
        }

        int id = info.position;
        selectedFriend = mServiceEntries.get(id);

        if (isMainAccount && mMode == PROFILE_VIEW && selectedFriend.profile != null
                && selectedFriend.profile.getSyncToContacts() == 0) {
            menu.setHeaderTitle(selectedFriend.profile.getDisplayName());
            menu.add(0, CONTEXT_MENU_ID_SAVE, 0, R.string.save_contact);
        }
    }

    /**
     * Taps on count rows only select the row. In profile view a tap opens the friend's profile,
     * unless checkboxes or setting mode are active, in which case it toggles the selection. In the
     * pick modes a tap toggles the friend in selectedList and resets the command bar.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ViewEntry entry = mServiceEntries.get(position);

            if (entry.kind == LIST_ENTRY_KIND_ITEM) {
                switch (mMode) {
                    case PROFILE_VIEW:
                        String action = UIConst.getProfileAction(mSnsID);
                        if (action != null && isSettingMode == false && isCheckBoxDisplay == false) {
                            Intent intent = new Intent(action);
                            intent.putExtra("sns_id", mSnsID);
                            intent.putExtra("user_id", mUserID);
                            intent.putExtra("friends_id", entry.profile.getOwnerId());
                            startActivity(intent);
                        } else {
                            // check checkbox selected
                            if (isCheckBoxDisplay) {
                                addNRemovedList(entry.profile);
                                // Rebinds the tapped row at once, so its checkbox shows the new
                                // state without waiting for a notify.
                                mAdapter.getView(position, view, parent);
                            }
                        }
                        break;
                    // PICK_ONE still lets several friends collect in selectedList; sendToMessage
                    // later joins them all. The action button is active exactly when the selection
                    // is non-empty after the toggle.
                    case PICK_ONE: {
                        String resultString = selectedList.get(entry.profile.getDisplayName());
                        if (resultString != null) {
                            selectedList.remove(entry.profile.getDisplayName());
                            if (selectedList.size() == 0) {
                                createAddCmdLine(false);
                            }

                        } else {
                            if (selectedList.size() == 0) {
                                clearCmdItem();
                                showCmdBarLayout();
                                createAddCmdLine(false);

                            }
                            selectedList.put(entry.profile.getDisplayName(), entry.profile.getOwnerId());
                        }

                        if (selectedList.size() == 0) {
                            createAddCmdLine(false);
                        } else {
                            createAddCmdLine(true);
                        }

                        mAdapter.notifyDataSetChanged();

                    }
                        break;
                    // Unlike PICK_ONE, only the first selection resets the bar, and it does so
                    // with an active action. Removing the last selection leaves the bar inactive.
                    case PICK_MULTIPLE: {
                        String resultString = selectedList.get(entry.profile.getDisplayName());
                        if (resultString != null) {
                            selectedList.remove(entry.profile.getDisplayName());
                            if (selectedList.size() == 0) {
                                createAddCmdLine(false);
                            }

                        } else {
                            if (selectedList.size() == 0) {
                                clearCmdItem();
                                showCmdBarLayout();
                                createAddCmdLine(true);
                            }
                            selectedList.put(entry.profile.getDisplayName(), entry.profile.getOwnerId());
                        }

                        mAdapter.notifyDataSetChanged();

                    }
                        break;
                    default:
                        break;

                }
            } else {
                view.setSelected(true);
            }

        }
    };

    /**
     * Back in checkbox mode leaves that mode. Pick modes and setting mode then also exit, with
     * RESULT_CANCELED or by opening the favorites screen, while profile view stays on the list.
     * The search key focuses the box and opens the soft keyboard. Other keys return false, so they
     * are not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean z = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK: {
                if (isCheckBoxDisplay) {

                    clearCmdItem();
                    selectedList.clear();
                    isCheckBoxDisplay = false;
                    hideCmdBarLayout();
                    mAdapter.notifyDataSetChanged();
                    if (mMode == PICK_ONE || isSettingMode) {
                        Intent result = new Intent();

                        setResult(RESULT_CANCELED, result);
                        finish();
                    } else if (mMode == PICK_MULTIPLE) {
                        Intent intent = new Intent();
                        intent.setAction("com.lge.sns.profile.intent.action.VIEW_FAVE_FRIENDS_MAIN");
                        intent.putExtra("sns_id", mSnsID);
                        intent.putExtra("user_id", mUserID);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    finish();
                }
                z = true;
                break;
            }
            case KeyEvent.KEYCODE_SEARCH: {
                mEditText.requestFocus();
                InputMethodManager input = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                input.showSoftInput(mEditText, 0);
                z = true;
                break;
            }
        }

        return z;
    }

    /**
     * Refresh repeats the steps onCreate uses to start a refresh, and it is ignored while one is
     * running. Multi-select enters checkbox mode with an inactive action. Select-all rebuilds the
     * selection from the rows through selectedAll. "Go to site" and "search people" start their
     * screens and then fall through to return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case REFRESH_ID:
                if (!mRefreshMode) {
                    if (mTextView.getVisibility() == View.VISIBLE)
                        mTextView.setVisibility(View.GONE);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (listProgress != null && listProgress.getVisibility() == View.GONE)
                                listProgress.setVisibility(View.VISIBLE);
                        }
                    });

                    mRefreshMode = true;
                    mAvatarCache.clear();

                    mThreadRequest = new Thread(null, refeshFriendlistRunnableObject);
                    mThreadRequest.start();
                    buildEntries();
                    dataChanged();
                    if (mListState != null) {
                        mList.onRestoreInstanceState(mListState);
                        if (mListHasFocus) {
                            mList.requestFocus();
                        }
                        mListHasFocus = false;
                        mListState = null;
                    }
                }
                break;
            case NEW_FRIEND_ID: {
                intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");
                intent.putExtra("sns_id", mSnsID);
                startActivity(intent);
                return true;
            }
            case LOGOUT_ID: {
                logout();
                return true;
            }
            case MENU_ITEM_MULTI_SELECT: {
                isCheckBoxDisplay = true;
                showCmdBarLayout();

                createAddCmdLine(false);
                mAdapter.notifyDataSetChanged();

                return true;
            }
            // Only turns checkbox mode off and redraws; the selection is kept.
            case MENU_ITEM_SMART_SELECT: {
                isCheckBoxDisplay = false;
                mAdapter.notifyDataSetChanged();
                return true;
            }
            case MENU_ITEM_GO_TO_SITE: {
                intent = new Intent("com.lge.sns.account.intent.action.VIEW_TWITTER_MENU");
                intent.putExtra("sns_id", mSnsID);
                intent.putExtra("user_id", mUserID);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
                break;
            case MENU_ITEM_SEARCH_PEOPLE: {
                intent = new Intent("com.lge.sns.client.profile.FRIENDS_SERACH_VIEW");
                intent.putExtra("sns_id", mSnsID);
                intent.putExtra("user_id", mUserID);
                startActivity(intent);

                break;
            }
            case MENU_ITEM_SELECT_ALL: {
                showCmdBarLayout();

                selectedList.clear();

                selectedAll();

                // The action becomes active only when select-all picked at least one row. In
                // profile view, for example, it stays inactive when every friend is already
                // synced.
                if (selectedList.size() > 0)
                    createAddCmdLine(true);
                else
                    createAddCmdLine(false);
                mAdapter.notifyDataSetChanged();
                return true;
            }
            case MENU_ITEM_DESELECT_ALL: {
                selectedList.clear();

                createAddCmdLine(false);

                mAdapter.notifyDataSetChanged();
                return true;
            }
            case SETTING_ID: {
                updateSetting();
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the preselected owner ids once. Each id is matched against the loaded rows, and a
     * match puts that row's display name and owner id into selectedList. Afterward checkbox mode
     * is on and the set is emptied. A null or empty set changes nothing, not even checkbox mode.
     */
    private void smartCheck() {
        if (smartList != null && smartList.size() > 0) {
            Iterator<String> iterator = smartList.iterator();
            while (iterator.hasNext()) {
                String selectedItem = iterator.next();
                Logging.v("SmartCheck :", selectedItem);

                int size = mServiceEntries.size();
                for (int i = 0; i < size; i++) {
                    ViewEntry entry = mServiceEntries.get(i);
                    if (entry != null && entry.profile.getOwnerId().equals(selectedItem)) {
                        selectedList.put(entry.profile.getDisplayName(), entry.profile.getOwnerId());
                        break;
                    }
                }

            }

            isCheckBoxDisplay = true;
            smartList.clear();
        }
    }

    /**
     * Opens the settings menu for this SNS.
     */
    private void updateSetting() {

        Intent intent = new Intent();
        intent.setAction("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
        intent.putExtra("sns_id", mSnsID);

        startActivity(intent);
    }

    /**
     * Shows a confirmation dialog whose title is a custom view 233 dp wide. On OK, a result of 1
     * from authLogOut opens the login screen with the task cleared. If the account is the main
     * one, its preferences are also reset for logout.
     */
    protected void logout() {
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                if (AccountManager.authLogOut(mSnsID, mUserID) == 1) {
                    final Intent intent = new Intent(UIConst.getSnsLoginAction(mSnsID));

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.putExtra("sns_id", mSnsID);
                    intent.putExtra("login_required", true);
                    intent.putExtra("logout", true);
                    startActivity(intent);

                    AccountInfo mainAccount = AccountManager.getAccount(mSnsID, mUserID);
                    if (mainAccount != null && mainAccount.isMain()) {
                        ISettingFacade settingFacade = SnsManager.getInstance().getSetting(TwitterFriendList.this);
                        settingFacade.initPreferencesForLogout(mSnsID);

                    }
                }

            }
        };
        negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton(getString(R.string.ok), positiveListener)
                .setNegativeButton(getString(R.string.cancel), negativeListener).create();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = Util.convertToPixel(233, TwitterFriendList.this);

        FrameLayout layout = new FrameLayout(this);
        View view = mInflater.inflate(R.layout.dialog_custom_title, null);
        TextView textView = (TextView) view.findViewById(R.id.dialog_custom_title_text);
        textView.setText(R.string.diag_log_out);

        layout.addView(view, params);
        dialog.setCustomTitle(layout);
        dialog.show();

    }

    /**
     * Completion callback for a loader job. An intent with the action "sns_action_error" carries
     * an error code, and a missing code defaults to -1, which procErrorCodeAfterBackgroundJob
     * ignores. Any other intent is started. The refresh dialog is dismissed in every case.
     */
    private FriendsDataLoader.FLRunnableCallBack mFLRunnableCallBackGoToSite = new FriendsDataLoader.FLRunnableCallBack() {

        @Override
        public void onFinishRunnable(Object obj) {
            if (obj != null) {
                Intent intent = (Intent) obj;
                if (intent.getAction().equals("sns_action_error")) {
                    int errorcode = intent.getIntExtra("sns_error_key", -1);
                    procErrorCodeAfterBackgroundJob(errorcode);
                } else {
                    startActivity(intent);
                }

            }
            if (mRefreshDialog != null && mRefreshDialog.isShowing()) {
                mRefreshDialog.dismiss();
            }
        }

    };

    /**
     * Dialog id 1 is the "wait for loading" progress dialog. It is created once and reused on
     * later requests.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case 1:
                if (mRefreshDialog == null) {
                    mRefreshDialog = new ProgressDialog(this);
                    mRefreshDialog.setMessage(getResources().getString(R.string.wait_for_loading));
                }
                dialog = mRefreshDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Trims the box's text and stores null for blank input. For example, "  bob " becomes "bob",
     * and "   " becomes null.
     */
    private final void getSearchKey() {
        String key = mEditText.getText().toString().trim();
        if (!"".equals(key)) {
            mSearchKey = key;
        } else {
            mSearchKey = null;
        }
    }

    /**
     * Restarts a query. It marks the list incomplete, decides from mSearchKey whether a search is
     * active, empties the adapter, and then calls the mode's facade query on a new thread. The
     * rows come back later through onLoadProfile and onProfileListFinished.
     */
    private final void buildEntries() {
        mIsListComplete = false;
        dataChanged();

        // TextUtils.isGraphic is true when the text has at least one non-whitespace printable
        // character. A null key or a key with no such character becomes "", so the facade receives
        // an empty key rather than null.
        if (mSearchKey != null && TextUtils.isGraphic(mSearchKey)) {
            if (mSearchKey.length() > 0) {
                mIsSearch = true;
            } else {
                mIsSearch = false;
            }
        } else {
            mIsSearch = false;
            mSearchKey = "";
        }

        if (mAdapter != null) {
            Logging.e(TAG, "buildEntries mAdapter != null");
            // Clearing before the query starts keeps rows from an earlier query out of the new
            // list.
            mAdapter.clear();
        }

        Logging.v(TAG + "=============>: Key Value", mSearchKey);

        new Thread(new Runnable() {
            public void run() {
                // Profile view lists the accounts the user follows, PICK_ONE lists following and
                // followers together, and PICK_MULTIPLE lists favorites. For any other mode value
                // no query is made.
                if (mMode == PROFILE_VIEW) {
                    mProfileManager.getFollowingList(mSnsID, mUserID, mUserID, mSearchKey, 0, 0, TwitterFriendList.this);
                } else if (mMode == PICK_ONE) {
                    mProfileManager.getFollowingAndFollowerList(mSnsID, mUserID, mSearchKey, 0, 0,
                            TwitterFriendList.this);
                } else if (mMode == PICK_MULTIPLE) {
                    mProfileManager
                            .getFavoriteFriendList(mSnsID, mUserID, mSearchKey, false, TwitterFriendList.this);
                }
            }
        }).start();
    }

    /**
     * Keeps one count row at the end of the list while the count is positive. An existing trailing
     * count row is updated in place; otherwise a new one is posted onto the end. A count of zero
     * or less removes the trailing row instead.
     */
    private void setCompareFriendsCount() {
        Logging.e(TAG, "setCompareFriendsCount mSiFriendsCompareCount = " + mSiFriendsCompareCount);
        if (mSiFriendsCompareCount > 0) {
            int i1 = mServiceEntries.size() - 1;
            Logging.e(TAG, "setCompareFriendsCount index = " + i1);
            if (i1 >= 0) {
                ViewEntry entry1 = mServiceEntries.get(i1);
                if (entry1.kind == LIST_ENTRY_KIND_COMPARE_COUNT) {
                    Logging.e(TAG, "setCompareFriendsCount lastentry.compareCount = ");
                    entry1.compareCount = mSiFriendsCompareCount;
                    return;
                }
            }
            Logging.e(TAG, "setCompareFriendsCount LISTENTRY_COMPARE_CONUNT ");
            final ViewEntry entry = new ViewEntry();
            entry.kind = LIST_ENTRY_KIND_COMPARE_COUNT;
            entry.compareCount = mSiFriendsCompareCount;
            mHandler.post(new Runnable() {
                public void run() {
                    mAdapter.add(entry);
                }
            });
        } else {
            removeCompareFriendsCount();
        }
    }

    /**
     * Removes the last row only when it is a count row; item rows are never removed here.
     */
    private void removeCompareFriendsCount() {
        Logging.e(TAG, "removeCompareFriendsCount mSiFriendsCompareCount = " + mSiFriendsCompareCount);
        int i1 = mServiceEntries.size() - 1;
        Logging.e(TAG, "removeCompareFriendsCount index = " + i1);
        if (i1 >= 0) {
            final ViewEntry entry = mServiceEntries.get(i1);
            if (entry.kind == LIST_ENTRY_KIND_COMPARE_COUNT) {
                mHandler.post(new Runnable() {
                    public void run() {
                        mAdapter.remove(entry);

                    }
                });
                dataChanged();
            }
        }
    }

    /**
     * Called from facade callbacks, so the append is posted to the UI thread. The rows therefore
     * appear in the order the callbacks post them.
     */
    private void setEntry(Profile profile) {

        final ViewEntry entry = new ViewEntry();
        entry.profile = profile;
        entry.kind = LIST_ENTRY_KIND_ITEM;
        mHandler.post(new Runnable() {
            public void run() {
                mAdapter.add(entry);
            }
        });

    }

    private void setEntry(int index, Profile profile) {
        // The index is clamped to the current size when the call is made. With three rows, index 5
        // becomes 3, and index 0 puts the row at the top.
        final int lm_iIdx = (index > mServiceEntries.size()) ? mServiceEntries.size() : index;
        final ViewEntry entry = new ViewEntry();
        entry.profile = profile;
        entry.kind = LIST_ENTRY_KIND_ITEM;
        mHandler.post(new Runnable() {
            public void run() {
                mAdapter.insert(entry, lm_iIdx);
            }
        });

    }

    /**
     * Replaces the profile of an existing row in place. The adapter is not notified, so the row
     * shows the new data the next time it is bound.
     */
    private void setEntry(ViewEntry entry, Profile profile) {
        entry.profile = null;
        entry.profile = profile;
    }

    /**
     * Mode values stored in mMode.
     */
    public static final int PROFILE_VIEW = 1;
    public static final int PICK_ONE = 2;
    public static final int PICK_MULTIPLE = 3;

    /**
     * The following-list action selects profile view, and adding a "from_module" extra turns on
     * checkboxes and setting mode. ACTION_PICK selects PICK_ONE with checkboxes, and the same
     * extra switches it to PICK_MULTIPLE. Any other action finishes the activity, but the account
     * setup below still runs.
     */
    private void setMode() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Logging.d("FriendListMode", "action=" + action + ", stringextra=" + intent.getStringExtra("from_module"));
        if (action.equals("com.lge.sns.profile.intent.action.VIEW_TWITTER_FOLLOWING")) {
            mMode = PROFILE_VIEW;
            if (getIntent().getStringExtra("from_module") != null) {
                isCheckBoxDisplay = true;
                isSettingMode = true;
            }
        } else if (action.equals(Intent.ACTION_PICK)) {
            mMode = PICK_ONE;
            isCheckBoxDisplay = true;
            if (getIntent().getStringExtra("from_module") != null) {
                mMode = PICK_MULTIPLE;
            }
        } else {
            finish();
        }

        AccountManager = SnsManager.getInstance().getAccount(this);
        AccountManager.getAccountList();

        mSnsID = intent.getStringExtra("sns_id");
        mUserID = intent.getStringExtra("user_id");

        // The listener added here is removed in onDestroy.
        mAccountUpdateListener = new AccountUpdateListener(this, mSnsID, mUserID);
        AccountManager.addAccountListener(mAccountUpdateListener);

        // A missing user id finishes the activity only when there is no main account or it is not
        // logged in; otherwise mUserID becomes the main account's user id.
        if (mUserID == null) {
            // With the user id now known to be absent, the account falls back to the main
            // account's user id. That fallback is only used if a main account exists and
            // checkLogIn returns 1.
            if (AccountManager.getUserId(mSnsID, true) == null
                    || AccountManager.checkLogIn(mSnsID, true) != 1) {
                Logging.v("FriendsList....................", "UserId is null");
                finish();
            } else {
                mUserID = AccountManager.getUserId(mSnsID, true);
            }
        }

        // getSerializableExtra returns null when the extra is absent, which smartCheck tolerates.
        smartList = (HashSet<String>) intent.getSerializableExtra("smart_selected");
    }

    /**
     * Runs on the worker thread started by the PICK_MULTIPLE action. It makes one
     * setFavoriteFriend call per selected owner id.
     */
    private void saveToFave() {
        Iterator<String> itr = selectedList.keySet().iterator();

        while (itr.hasNext()) {
            String key = itr.next();
            String KeyValue = selectedList.get(key);
            mProfileManager.setFavoriteFriend(mSnsID, mUserID, KeyValue, true);
        }
    }

    /**
     * Builds the PICK_ONE result. Display names and owner ids are joined with commas in the map's
     * iteration order, so position n in one string matches position n in the other. The countdown
     * leaves the last item without a comma: two selections give "A,B" and "1,2", one gives "A" and
     * "1". The "size" extra is "multi" whatever the count.
     */
    private void sendToMessage() {
        Iterator<String> iterator = selectedList.keySet().iterator();
        StringBuilder strBuilderIds = new StringBuilder();
        StringBuilder strBulderNames = new StringBuilder();

        int size = selectedList.size();

        ArrayList<String> idList = new ArrayList<String>();
        ArrayList<String> nameList = new ArrayList<String>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = selectedList.get(key);

            idList.add(key);
            nameList.add(value);
            if (size > 1) {
                strBuilderIds.append(value).append(",");
                strBulderNames.append(key).append(",");
            } else {
                strBuilderIds.append(value);
                strBulderNames.append(key);
            }

            size--;
        }
        Logging.d(TAG, "Id:[ " + strBuilderIds + "]");
        Logging.d(TAG, "  name:[" + strBulderNames + "]");

        Intent intent = new Intent();

        intent.putExtra("sns_id", mSnsID);
        intent.putExtra("user_id", mUserID);
        intent.putExtra("display_name", strBulderNames.toString());
        intent.putExtra("friend_userid", strBuilderIds.toString());
        intent.putExtra("size", "multi");

        setResult(RESULT_OK, intent);
    }

    private AccountUpdateListener mAccountUpdateListener;

    /**
     * Result count of the last finished query. The cancel button reads it to decide whether to
     * finish.
     */
    private int iResultCount;
    /**
     * Handler for the "more" button on the last row. It hides the button and runs the query again.
     */
    View.OnClickListener addFriendOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            v.setVisibility(View.GONE);

            buildEntries();
        }
    };

    /**
     * Code 0 opens the login screen. Code 1 is reported as a server connection failure through
     * ExceptionManager. Any other code does nothing.
     */
    private void procErrorCodeAfterBackgroundJob(int errorCode) {

        switch (errorCode) {
            case 0: {
                Intent intent = new Intent("com.lge.sns.client.account.intent.action.LOGIN");
                intent.putExtra("sns_id", mSnsID);
                startActivity(intent);
                break;
            }
            case 1: {
                ExceptionManager.processException(this, new ServerConnectFail(), mSnsID, mUserID);
            }
                break;
        }
    }

    /**
     * Toggles one friend in the selection and returns the new checked state. The first addition
     * shows the command bar with an active action, and removing the last entry makes the action
     * inactive again.
     */
    private boolean addNRemovedList(FriendEntry entry) {
        String resultString = selectedList.get(entry.getDisplayName());
        Boolean bView = null;
        Logging.e(TAG, "addNRemovedList selectedList.size() = " + selectedList.size());
        if (resultString != null) {
            selectedList.remove(entry.getDisplayName());
            bView = false;
            if (selectedList.size() == 0) {
                createAddCmdLine(false);
            }

        } else {
            if (selectedList.size() == 0) {
                showCmdBarLayout();
                createAddCmdLine(true);
            }
            selectedList.put(entry.getDisplayName(), entry.getOwnerId());
            bView = true;
        }
        return bView;
    }

    /**
     * In profile view only friends not yet synced to contacts are added; in the pick modes every
     * item row is added. Count rows have no profile and are skipped.
     */
    private void selectedAll() {
        ViewEntry entry;
        int size = mServiceEntries.size();
        for (int i = 0; i < size; i++) {
            entry = mServiceEntries.get(i);
            if (entry != null) {
                if (mMode == PROFILE_VIEW) {
                    if (entry.profile != null && entry.profile.getSyncToContacts() == 0)
                        selectedList.put(entry.profile.getDisplayName(), entry.profile.getOwnerId());
                } else if (entry.profile != null) {
                    selectedList.put(entry.profile.getDisplayName(), entry.profile.getOwnerId());
                }
            }
        }
        Logging.v("FriendList : selectedAll ========", "selectedList size : " + selectedList.size());
    }

    /**
     * The menu is rebuilt every time it opens. In checkbox mode only select-all and deselect-all
     * appear. Select-all is disabled when the selection size equals the row count, for example 5
     * of 5. Deselect-all is disabled when nothing is selected. Outside setting mode these two
     * appear only when rows exist.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu
        menu.clear();
        if (isCheckBoxDisplay && !isSettingMode) {
            int i = 0;
            if (mServiceEntries.size() > 0) {

                menu.add(0, MENU_ITEM_SELECT_ALL, 0, R.string.select_all).setIcon(
                        R.drawable.ic_menu_select_all);

                if (selectedList.size() == mServiceEntries.size())
                    menu.getItem(i).setEnabled(false);
                else
                    menu.getItem(i).setEnabled(true);
                i++;

                menu.add(0, MENU_ITEM_DESELECT_ALL, i, R.string.deselect_all).setIcon(
                        R.drawable.ic_menu_deselect_all);

                if (selectedList.size() == 0)
                    menu.getItem(i).setEnabled(false);
                else
                    menu.getItem(i).setEnabled(true);
                i++;

            }

        } else if (isCheckBoxDisplay && isSettingMode) {

            int i = 0;

            menu.add(0, MENU_ITEM_SELECT_ALL, 0, R.string.select_all).setIcon(
                    R.drawable.ic_menu_select_all);

            if (selectedList.size() == mServiceEntries.size())
                menu.getItem(i).setEnabled(false);
            else
                menu.getItem(i).setEnabled(true);
            i++;

            menu.add(0, MENU_ITEM_DESELECT_ALL, i, R.string.deselect_all).setIcon(
                    R.drawable.ic_menu_deselect_all);

            if (selectedList.size() == 0)
                menu.getItem(i).setEnabled(false);
            else
                menu.getItem(i).setEnabled(true);
            i++;
        } else {
            // Normal mode adds items in order, with i as the next order value. Multi-select is
            // offered only on the main account, and only when at least one row is not yet synced
            // to contacts.
            int i = 0;

            if (mMode == PROFILE_VIEW) {
                menu.add(0, MENU_ITEM_GO_TO_SITE, i, R.string.menu_home).setIcon(
                        R.drawable.ic_menu_goto);
                i++;

                menu.add(0, MENU_ITEM_SEARCH_PEOPLE, i, R.string.menu_new).setIcon(
                        R.drawable.ic_menu_new);
                i++;
            }
            menu.add(0, REFRESH_ID, i, R.string.option_refresh).setIcon(R.drawable.ic_menu_refresh);
            i++;
            isMultiSelectEnable = false;

            for (int idx = 0; idx < mServiceEntries.size(); idx++) {
                ViewEntry mEntry = mServiceEntries.get(idx);

                if (mEntry.profile != null && mEntry.profile.getSyncToContacts() == 0) {
                    isMultiSelectEnable = true;
                    break;

                }
            }

            if (isMainAccount && isMultiSelectEnable) {
                menu.add(0, MENU_ITEM_MULTI_SELECT, i, getString(R.string.multiselect)).setIcon(
                        R.drawable.ic_menu_multiselect_gallery);
                i++;
            }

            if (mMode == PROFILE_VIEW) {
                if (isMainAccount) {
                    menu.add(0, SETTING_ID, i, getString(R.string.settings)).setIcon(R.drawable.ic_menu_setting);
                    i++;
                }

                menu.add(0, LOGOUT_ID, i, getString(R.string.log_out)).setIcon(R.drawable.ic_menu_logout);
                i++;
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // *****************************************************************
    // Image Load
    // *****************************************************************

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * When scrolling stops, the visible rows are rebound, so rows bound during a fling start their
     * avatar fetches now. A fling shuts the pool down and drops pending completion messages, so
     * rows scrolled past are not loaded.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mListViewScrollState = scrollState;

        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                // Visible child i maps to adapter position first + i, so each child is rebound
                // with its own entry.
                int first = view.getFirstVisiblePosition();
                int count = view.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = view.getChildAt(i);
                    mAdapter.getView(first + i, v, view);
                }
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                clearImageFetching();
                break;
            }
        }
    }

    // *****************************************************************
    // Set Profile
    // *****************************************************************
    private ViewEntry findFriendProfile(FriendEntry profile) {
        // Scans from the top for a row with the same user id and returns null if none matches. The
        // scan stops at a count row, which has no profile.
        if (mServiceEntries == null) {
            return null;
        }

        ViewEntry entry;
        int size = mServiceEntries.size();
        for (int i = 0; i < size; i++) {
            entry = mServiceEntries.get(i);
            if (entry.kind == LIST_ENTRY_KIND_COMPARE_COUNT)
                break;
            if (entry.profile.getUserId().compareTo(profile.getUserId()) == 0) {
                return entry;
            }
        }
        return null;
    }

    /**
     * With no usable key, every profile matches. Otherwise the match is a case-sensitive substring
     * test on the display name: "Ann" matches "Anne" but not "joanna".
     */
    private boolean containSearchKeyAndProfile(Profile profile) {
        if (mSearchKey == null || mSearchKey.length() <= 0 || !TextUtils.isGraphic(mSearchKey)) {
            return true;
        }

        if (profile.getDisplayName().contains(mSearchKey)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A new friend of this SNS, other than the account itself, raises the count and is inserted at
     * the top of the list.
     */
    @Override
    public void onProfileAdded(final Profile profile) {
        if (profile.getSnsId().equals(mSnsID)) {
            if (!profile.getOwnerId().equals(mUserID) && profile != null) {
                mSiFriendsCompareCount++;
                setEntry(0, profile);
            }
        }
    }

    /**
     * Runs on the UI thread. It lowers the count and updates the count row, then removes the
     * friend's row if the current search would show that profile.
     */
    @Override
    public void onProfileRemoved(final Profile profile) {
        if (profile.getSnsId().equals(mSnsID)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logging.v(TAG, " ==== onProfileRemoved  ==== ");
                    Logging.e(TAG, "onProfileRemoved mSiFriendsCompareCount = " + mSiFriendsCompareCount);
                    mSiFriendsCompareCount--;
                    if (mIsUpdating != true)
                        setCompareFriendsCount();

                    if (!mIsSearch || containSearchKeyAndProfile(profile)) {
                        ViewEntry entry = findFriendProfile(profile);
                        if (entry != null) {
                            // delete profile
                            mAdapter.remove(entry);
                            dataChanged();
                        }
                    }

                }
            });

        }
    }

    /**
     * Proceeds only for a profile of this SNS whose owner id equals mUserID, and only when no
     * active search filters it out. An existing row gets the new profile in place; otherwise the
     * profile goes through onProfileAdded.
     */
    @Override
    public void onProfileUpdated(Profile profile) {
        if ((profile != null && !mSnsID.equals(profile.getSnsId())) || (profile != null && !mUserID.equals(profile.getOwnerId()))) {
            return;
        }

        if (profile != null && profile.getSnsId().equals(mSnsID)) {
            Logging.v(TAG, " ==== onProfileUpdated  ==== ");
            if (mIsSearch && !containSearchKeyAndProfile(profile)) {
                return;
            }

            ViewEntry entry = findFriendProfile(profile);
            if (entry != null) {
                setEntry(entry, profile);
            } else {
                onProfileAdded(profile);
            }
        }
    }

    /**
     * Called once per loaded profile. Every profile except the account's own is appended to the
     * list.
     */
    @Override
    public void onLoadProfile(Profile profile) {
        if (profile.getSnsId().equals(mSnsID)) {
            if (!profile.getOwnerId().equals(mUserID) && profile != null) {
                setEntry(profile);
            }

        }
    }

    /**
     * Marks the list complete so the text watcher reacts to edits again. It hides the progress
     * view on the UI thread and hands the exception to ExceptionManager.
     */
    @Override
    public void onProfileListFail(Exception e) {
        mIsListComplete = true;

        mHandler.post(new Runnable() {
            public void run() {
                if (listProgress != null && listProgress.getVisibility() == View.VISIBLE)
                    listProgress.setVisibility(View.GONE);
            }
        });
        ExceptionManager.processException(this, e, mSnsID, mUserID);
    }

    /**
     * Stores the paging flag and the result count for later use. While a refresh runs, the UI part
     * does nothing, because onProfileUpdateFinished rebuilds the list. With no results, profile
     * view shows the search command bar, active only when rows exist. With results, the
     * preselection is applied and the bar follows checkbox mode.
     */
    @Override
    public void onProfileListFinished(boolean hasMoreOld, int iResultCount) {
        mIsListComplete = true;
        this.hasMoreOld = hasMoreOld;
        this.iResultCount = iResultCount;
        Logging.e(TAG, "onProfileListFinished called...");

        runOnUiThread(new Runnable() {
            public void run() {
                if (!mRefreshMode) {
                    if (mSiFriendsCompareCount == 0) {
                        mTextView.setVisibility(View.VISIBLE);
                    } else {
                        mTextView.setVisibility(View.GONE);
                    }

                    if (listProgress != null && listProgress.getVisibility() == View.VISIBLE)
                        listProgress.setVisibility(View.GONE);

                    if (TwitterFriendList.this.iResultCount < 1) {
                        if (mMode == PROFILE_VIEW && !isSettingMode) {
                            mIsSearchCmdBar = true;
                            if (mAdapter != null && mAdapter.isEmpty()) {
                                createAddCmdLine(false);
                            } else {
                                createAddCmdLine(true);
                            }

                            showCmdBarLayout();
                        }

                    } else {
                        smartCheck();

                        if (!isCheckBoxDisplay) {
                            mIsSearchCmdBar = false;
                            hideCmdBarLayout();
                        } else {
                            mIsSearchCmdBar = false;
                            if (selectedList.size() == 0) {
                                createAddCmdLine(false);
                            } else {
                                createAddCmdLine(true);
                            }
                            showCmdBarLayout();

                        }

                    }
                }
            }
        });

        // Incremented on the callback's thread, outside the posted runnable.
        nPageNum++;

    }

    /**
     * Shows the progress view on the UI thread when a query starts.
     */
    @Override
    public void onProfileListStarted() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (listProgress != null && listProgress.getVisibility() == View.GONE)
                    listProgress.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Ends a refresh. If one was running, the list is rebuilt with the current search text, the
     * saved list state is applied, and refresh mode is cleared. In every case the "no data" text
     * follows the count and the progress view is hidden.
     */
    @Override
    public void onProfileUpdateFinished() {

        runOnUiThread(new Runnable() {
            public void run() {
                Logging.e(TAG, " ==== onProfileUpdateFinished  ==== ");
                if (mRefreshMode) {
                    Logging.e(TAG, "onOptionsItemSelected mSiFriendsCompareCount = " + mSiFriendsCompareCount);
                    getSearchKey();

                    buildEntries();
                    dataChanged();
                    if (mListState != null) {
                        mList.onRestoreInstanceState(mListState);
                        if (mListHasFocus) {
                            mList.requestFocus();
                        }
                        mListHasFocus = false;
                        mListState = null;
                    }
                    mRefreshMode = false;
                }
                Logging.e(TAG, "onProfileUpdateFinished mServiceEntries.size() = " + mServiceEntries.size());
                if (mSiFriendsCompareCount == 0) {
                    mTextView.setVisibility(View.VISIBLE);
                } else {
                    mTextView.setVisibility(View.GONE);
                }

                if (listProgress != null && listProgress.getVisibility() == View.VISIBLE)
                    listProgress.setVisibility(View.GONE);

            }
        });

    }

    /**
     * True while buildEntries ran with a non-blank key. onProfileRemoved and onProfileUpdated use
     * it to filter events against the search.
     */
    private boolean mIsSearch = false;

    /**
     * The ImageView's tag holds the owner id set during binding; untagged views are skipped.
     * Creating and using the pool under the activity's lock keeps this from interleaving with
     * clearImageFetching shutting the pool down.
     */
    private void sendFetchImageMessage(ImageView view, ViewEntry entry) {
        String strUserId = (String) view.getTag();
        if (strUserId != null) {
            synchronized (this) {
                // Background job to fetch image.
                mImageFetcher = new ImageLoader(strUserId, view, entry);

                if (sImageFetchThreadPool == null) {
                    sImageFetchThreadPool = Executors.newFixedThreadPool(MAX_IMAGE_FETCH_THREADS);
                }
                sImageFetchThreadPool.execute(mImageFetcher);
            }
        }
    }

    /**
     * shutdownNow interrupts running loads and drops queued ones. Removing the pending completion
     * messages keeps results that already finished from being applied.
     */
    private void clearImageFetching() {
        synchronized (this) {
            if (sImageFetchThreadPool != null) {
                sImageFetchThreadPool.shutdownNow();
                sImageFetchThreadPool = null;
            }
        }

        Logging.e(TAG, "clearImageFetching method called...");
        mImageFetchHandler.clearImageFecthing();
    }

    /**
     * Image views still showing the default avatar; a view leaves the set once its fetched bitmap
     * is applied.
     */
    private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();
    private final static int IMAGE_FETCH_DONE = 1;

    /**
     * Created as a field, so it is bound to the thread that builds the activity, which is the UI
     * thread. Its messages and posted runnables therefore run there, including the cache writes.
     */
    private class ImageFetchHandler extends Handler {
        @Override
        public void handleMessage(Message message) {

            if (isFinishing()) {
                // The activity is finishing, so do not set the photo.
                return;
            }

            switch (message.what) {
                // A message only signals that a fetch finished. The bitmap is read from the cache
                // under the view's current tag. The loader posts its cache write to this handler
                // before sending the message, so the entry is already there when the message is
                // handled.
                case IMAGE_FETCH_DONE: {
                    ImageView api_view = (ImageView) message.obj;
                    if (api_view != null) {
                        String strUserId = (String) api_view.getTag();
                        if (strUserId == null) {
                            break;
                        }

                        SoftReference<Bitmap> ref = mAvatarCache.get(strUserId);
                        if (ref == null) {
                            break;
                        }

                        Bitmap photoBitmap = ref.get();
                        if (photoBitmap == null) {
                            // The photo has been purged from the cache.
                            mAvatarCache.remove(strUserId);
                            break;
                        }

                        // The avatar is already loaded and cached, so just set imageBitmap.
                        synchronized (api_view) {
                            /*
                             * This is to check whether the parent view has been reused already. If it was reused,
                             * then the tag would have been overwritten.
                             */
                            String tagPackage = (String) api_view.getTag();
                            if (tagPackage != null && tagPackage.equals(strUserId) == true) {
                                api_view.setImageBitmap(photoBitmap);
                                mItemsMissingImages.remove(api_view);
                            }
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Drops completion messages that are still queued; runnables already posted still run.
         */
        public void clearImageFecthing() {
            removeMessages(IMAGE_FETCH_DONE);
        }
    }

    private ImageFetchHandler mImageFetchHandler = new ImageFetchHandler();

    /**
     * Runs on a pool thread. It downloads one friend's avatar and caches it under the owner id
     * that was in the view's tag when the load was scheduled. An OutOfMemoryError leaves the photo
     * null, so nothing is cached and no message is sent.
     */
    private class ImageLoader implements Runnable {

        String mUserId;
        private ImageView mImageView;
        private ViewEntry mEntry;

        public ImageLoader(String userId, ImageView imageView, ViewEntry entry) {
            mUserId = userId;
            mImageView = imageView;
            mEntry = entry;
        }

        @Override
        public void run() {
            // A load that starts after finishing has begun returns without downloading.
            if (isFinishing()) {
                // There is no need to fetch an image in this case.
                return;
            }

            Bitmap photoBmp = null;
            try {
                photoBmp = mProfileManager.getProfileAvatar(mSnsID, mUserID, mEntry.profile.getOwnerId(),
                        mEntry.profile.getAvatarUrl());
            } catch (java.lang.OutOfMemoryError e) {
                // Just catching out of memory exception to make code stable.
            }

            if (photoBmp != null) {
                // Add to cache so that the avatar can be retrieved when the list item is reused.
                final Bitmap bmp = photoBmp;
                mImageFetchHandler.post(new Runnable() {
                    public void run() {
                        mAvatarCache.put(mUserId, new SoftReference<Bitmap>(bmp));
                    }
                });

                Message message = new Message();
                message.what = IMAGE_FETCH_DONE;
                message.obj = mImageView;
                mImageFetchHandler.sendMessage(message);
            }
        }
    }

    private boolean mListHasFocus;
    /**
     * True from the start of a refresh until onProfileUpdateFinished handles its end.
     */
    private boolean mRefreshMode = false;

    /**
     * When the people search started with 2001 returns canceled, the list is marked incomplete
     * before the box is cleared. The watcher therefore sees the edit but runs no rebuild.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 2001: {
                if (resultCode == RESULT_CANCELED) {
                    mIsListComplete = false;
                    mEditText.setText("");
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Row view holder stored as the row's tag. It saves the child lookups when a row is reused,
     * and entry is reset on every bind.
     */
    static class ViewCache {
        ViewEntry entry;
        public TextView lineView;
        public ImageView photoView;
        public TextView dataView;
        public TextView detailView;
        public ProgressBar progressView;
        public CheckBox checkBox;
        public QuickSnsBadge frame;
        public Button button;
    }

    /**
     * The profile is null for count rows, and compareCount is used only by them.
     */
    static final class ViewEntry extends FriendItemAdapter.Entry {
        public Profile profile;
        public int compareCount;
    }

    /**
     * The default avatar is decoded once per adapter and shown until a fetched bitmap replaces it.
     */
    private final class ViewAdapter extends ArrayAdapter<ViewEntry> {
        private Context mContext;
        private Bitmap mDefaultAvatar;
        private LayoutInflater lm_oInflater;

        ViewAdapter(Context context, int pm_iRscId, ArrayList<ViewEntry> sections) {
            super(context, pm_iRscId, sections);
            mContext = context;
            lm_oInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Resources resources = context.getResources();
            mDefaultAvatar = BitmapFactory.decodeResource(resources, R.drawable.twitter_no_photo_small);

        }

        @Override
        public void clear() {
            super.clear();
        }

        @Override
        public ViewEntry getItem(int pm_iPosition) {
            return super.getItem(pm_iPosition);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        /**
         * A recycled row keeps its holder; a new row inflates the layout and fills a new holder.
         * This method is also called directly by the click listener and the scroll handler to
         * rebind visible rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewEntry entry = getItem(position);

            View view;
            ViewCache views;
            if (convertView != null) {
                view = convertView;
                views = (ViewCache) view.getTag();
            } else {
                view = lm_oInflater.inflate(R.layout.friend_list_entry, parent, false);
                views = new ViewCache();
                views.lineView = (TextView) view.findViewById(R.id.fl_line);
                views.photoView = (ImageView) view.findViewById(R.id.fl_photo);
                views.dataView = (TextView) view.findViewById(R.id.fl_data);
                views.detailView = (TextView) view.findViewById(R.id.fl_detail);
                views.progressView = (ProgressBar) view.findViewById(R.id.fl_progress);
                views.checkBox = (CheckBox) view.findViewById(R.id.fl_check);
                views.frame = (QuickSnsBadge) view.findViewById(R.id.fl_icon);
                views.button = (Button) view.findViewById(R.id.add_friend);
            }
            views.entry = entry;
            view.setTag(views);

            bindView(view, position, entry);
            return view;
        }

        /**
         * Only item rows are filled in; a count row is returned as the inflated row with nothing
         * bound.
         */
        protected void bindView(View view, int position, ViewEntry entry) {

            if (entry.kind == LIST_ENTRY_KIND_ITEM) {
                setDefaultFriendsView(view, (ViewEntry) entry, position);
            }
        }

        private void setDefaultFriendsView(final View view, ViewEntry entry, int position) {
            ViewCache views = (ViewCache) view.getTag();
            TwitterFriendList fl = ((TwitterFriendList) mContext);
            ProgressBar progressView = null;

            if (entry != null) {
                progressView = views.progressView;
                Long.toString(entry.profile.getProfileId());
            }

            if (progressView != null)
                progressView.setVisibility(View.GONE);

            // The photo view is tagged with the owner id before any fetch. A completed fetch for a
            // friend this recycled view showed before then fails the tag check in
            // ImageFetchHandler.
            String authorId = entry.profile.getOwnerId();
            views.photoView.setTag(authorId);
            SoftReference<Bitmap> ref = mAvatarCache.get(authorId);
            Bitmap api_Bitmap = null;
            if (ref != null) {
                api_Bitmap = ref.get();
                if (api_Bitmap == null) {
                    // The image has been released. Remove the entry from the HashMap.
                    mAvatarCache.remove(authorId);
                }
            }

            if (api_Bitmap != null) {
                views.photoView.setImageBitmap(api_Bitmap);
            } else {
                views.photoView.setImageBitmap(mDefaultAvatar);
                mItemsMissingImages.add(views.photoView);

                // During a fling no fetch is scheduled. The row keeps the default avatar until the
                // scroll goes idle and the visible rows are rebound.
                if (mListViewScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    sendFetchImageMessage(views.photoView, entry);
                }

            }
            views.photoView.setVisibility(View.VISIBLE);

            // Whether this friend is selected, looked up by display name, the key of selectedList.
            String result = selectedList.get(entry.profile.getDisplayName());

            // In the pick modes the checkbox is visible in checkbox mode and checked when
            // selected. In profile view, friends already synced to contacts get an invisible,
            // disabled box that still takes its space, and unsynced friends get a visible box.
            if (fl.mMode == PICK_ONE || fl.mMode == PICK_MULTIPLE) {
                if (fl.isCheckBoxDisplay) {
                    views.checkBox.setVisibility(View.VISIBLE);
                    if (result != null) {
                        views.checkBox.setChecked(true);
                    } else {
                        views.checkBox.setChecked(false);
                    }
                } else {
                    views.checkBox.setVisibility(View.GONE);
                }

            } else {
                if (result != null && fl.isCheckBoxDisplay) {
                    if (views.entry.profile.getSyncToContacts() != 0) {
                        views.checkBox.setVisibility(View.INVISIBLE);
                        views.checkBox.setEnabled(false);
                    } else {
                        views.checkBox.setVisibility(View.VISIBLE);
                        views.checkBox.setChecked(true);
                        views.checkBox.setEnabled(true);
                    }
                } else if (fl.isCheckBoxDisplay && result == null) {
                    if (views.entry.profile.getSyncToContacts() == 0) {
                        views.checkBox.setVisibility(View.VISIBLE);
                        views.checkBox.setChecked(false);
                        views.checkBox.setEnabled(true);
                    } else {
                        views.checkBox.setVisibility(View.INVISIBLE);
                        views.checkBox.setEnabled(false);
                    }

                } else {
                    views.checkBox.setVisibility(View.GONE);
                }
            }

            TextView textView = views.lineView;
            // The badge gets the friend's ids only in plain browsing; in checkbox or setting mode
            // it is reset with nulls.
            if (!fl.isSettingMode && !fl.isCheckBoxDisplay) {
                views.frame.assignInfo(fl.mSnsID, fl.mUserID, views.entry.profile.getOwnerId(), false);
            } else {
                views.frame.assignInfo(null, null, null); // initialization
            }

            if (textView != null) {
                textView.setVisibility(View.VISIBLE);

                // The detail line is the user name, followed by " | " and the location when there
                // is one, for example "jdoe | Paris".
                String twitterIDName = entry.profile.getUserName();

                // make the sub line string
                if (entry.profile.getLocation() != null && entry.profile.getLocation().length() != 0) {
                    twitterIDName = twitterIDName + " | " + entry.profile.getLocation();
                }

                if (twitterIDName != null) {
                    views.detailView.setVisibility(View.VISIBLE);
                    views.detailView.setText(twitterIDName);
                }

                if (entry.profile.getDisplayName() != null && entry.profile.getDisplayName().length() != 0)
                    textView.setText(entry.profile.getDisplayName());
            }

            textView = views.dataView;
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                if (entry.profile.getStatus() != null) {
                    textView.setText(entry.profile.getStatus());
                }
            }

            // The checkbox carries its profile, so the click handler toggles the right friend and
            // sets the box from the state that addNRemovedList returns.
            views.checkBox.setTag(entry.profile);
            views.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FriendEntry check_entry = (FriendEntry) view.getTag();

                    boolean checked;
                    checked = fl.addNRemovedList(check_entry);
                    ((CheckBox) view).setChecked(checked);
                }
            });

            // The "more" button appears only on the last row, and only when older entries remain
            // and the list has finished loading. It is made non-focusable, because a focusable
            // child in a ListView row stops the row from receiving item clicks.
            int count = fl.mServiceEntries.size();
            ViewEntry lastEntry = fl.mServiceEntries.get(count - 1);
            // The last entry may be a compare-count entry without a profile.
            if (fl.hasMoreOld == true && lastEntry.profile != null
                    && lastEntry.profile.getOwnerId().equals(views.entry.profile.getOwnerId())
                    && fl.mIsListComplete == true) {
                views.button.setOnClickListener(addFriendOnClickListener);

                views.button.setVisibility(View.VISIBLE);
                views.button.setFocusable(false);
            } else {
                views.button.setVisibility(View.GONE);
                views.button.setFocusable(false);
            }
        }
    }

    /**
     * Keeps the soft keyboard hidden when the window appears, even though the search box can take
     * focus.
     */
    private void hideKeypad()
    {
        Window w = getWindow();
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Body of the refresh thread. It times refreshFriendList and logs the duration. On a
     * connection or response failure it reports through ExceptionManager and shows a toast if
     * getProfileStatus still returns 1. After either outcome it posts doRequestFinish. Other
     * exceptions are not caught here.
     */
    private final Runnable refeshFriendlistRunnableObject = new Runnable() {
        @Override
        public void run() {
            try {
                long sTime = System.currentTimeMillis();
                mProfileManager.refreshFriendList(mSnsID, mUserID);
                long eTime = System.currentTimeMillis();
                long lTime = eTime - sTime;
                Logging.e(TAG, "MENU_ITEM_SMART_SELECT TIME : " + lTime + "(ms)");
            } catch (ServerConnectFail e) {
                ExceptionManager.processException(TwitterFriendList.this, e, mSnsID, mUserID);
                if (mProfileManager.getProfileStatus(mSnsID) == 1) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.friends_list_fail, Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            } catch (InvalidResponseException e) {
                ExceptionManager.processException(TwitterFriendList.this, e, mSnsID, mUserID);
                if (mProfileManager.getProfileStatus(mSnsID) == 1) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.friends_list_fail, Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            }
            mHandler.post(doRequestFinish);
        }
    };

    // Waits for the refresh thread to end and then clears its reference.
    private final Runnable doRequestFinish = new Runnable() {

        // Posted by the refresh thread as its last step and run on the UI thread, so the join
        // waits only for that thread to return. An interrupted join is logged and retried until it
        // succeeds.
        public void run() {
            boolean ret = false;
            while (ret == false) {
                try {
                    if (mThreadRequest != null)
                        mThreadRequest.join();
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e(TAG, "mThreadRequest.join() - InterruptedException", e);
                }
            }
            mThreadRequest = null;
        }
    };
}
