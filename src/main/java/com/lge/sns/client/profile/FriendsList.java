/*
 * Lists one social-network account's friends from the profile content provider and lets the user
 * open, pick, favorite or save friends to contacts, according to the mode setMode reads from the
 * launching intent. buildEntries and dataChanged query the provider with the current search key
 * and pass the cursor to ViewAdapter, whose changeCursor places the header rows and refills
 * mServiceEntries. Each bound row is registered in infoFriends, which clicks use. Checked friends
 * go to selectedList, and createAddCmdLine rebuilds the command bar from that state. Avatars load
 * on a thread pool into a static soft-reference cache, and server refreshes run on a separate
 * thread.
 */
package com.lge.sns.client.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.cc.Sns_Lime_Common_SearchEvent;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.util.HanUtils;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The listener interfaces drive the list. Scroll events throttle avatar fetching, item clicks act
 * on a friend according to the mode, and profile callbacks from the profile facade keep a friend
 * count and end refreshes. onSearchRequest, onRefresh and onSearchStop implement
 * Sns_Lime_Common_SearchEvent.
 */
public class FriendsList extends Sns_Lime_Common_Activity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, IProfileFacade.ProfileUpdateListener, Sns_Lime_Common_SearchEvent
{
	/**
	 * Holds one ViewEntry per cursor row, indexed by cursor position rather than list position,
	 * because the list position also counts header rows. changeCursor refills it and dataChanged
	 * clears it first. setCompareFriendsCount may keep an extra kind-2 entry at the end.
	 */
	ArrayList<ViewEntry> mServiceEntries = new ArrayList<ViewEntry>();

	public static final Uri PROFILE_CONTENT_URI = Uri
			.parse("content://com.lge.sns.profile.provider/profile");

	/**
	 * Text of the search box. getSearchKey stores it trimmed, or null when blank, and buildEntries
	 * turns a null or blank key into "", so any code reading it must accept all three forms.
	 */
	private String mSearchKey;

	private IProfileFacade mProfileManager;
	private IAccountFacade accountManager;
	private ViewAdapter mAdapter;

	private ListView mList;

	private EditText mEditText;
	private View mMainView;
	private LinearLayout mMainLayout;

	private AccountUpdateListener mAccountUpdateListener;
	IAccountFacade AccountManager;

	/**
	 * Static, so the inflater set by the most recently created instance is shared by every
	 * instance in the process.
	 */
	private static LayoutInflater mInflater;

	private String mUserID;
	private String mSnsID;

	// 1: search/view, 2: pick friends, 3: add favorites, 4: pick from photo gallery
	private int mMode;

	/**
	 * Last reported scroll state, kept static. setDefaultFriendsView starts no avatar fetch while
	 * this is SCROLL_STATE_FLING.
	 */
	private static int mListViewScrollState;

	/**
	 * The background refresh thread. It is static and therefore shared by every instance. onPause
	 * and onDestroy only drop the reference, and doRequestFinish joins the thread before clearing
	 * it.
	 */
	private static Thread mThreadRequest = null;
	/**
	 * Friend count from getFriendCount at creation, adjusted by onProfileAdded and
	 * onProfileRemoved. onResume treats 0 as no friends and shows the no-data text, and
	 * setCompareFriendsCount mirrors the value into a trailing kind-2 entry.
	 */
	private static int mSiFriendsCompareCount = 0;

	/**
	 * Cursor of the last query. dataChanged replaces it, onPrepareOptionsMenu and the cancel
	 * button read its count, and onDestroy closes it if it is still open.
	 */
	private Cursor tempCursor;
	/**
	 * Set by isMainAccountCheck when mUserID is the main account. It gates multi-select, the
	 * settings menu item and the save-to-contacts context item.
	 */
	private boolean isMainAccount = false;
	private boolean mIsRegListener = false;
	private boolean mIsUpdating = false;

	/**
	 * Static map from owner id to the ViewEntry of each row bound since dataChanged last cleared
	 * it. onItemClick resolves tapped rows through it, so a row must be bound before a click on it
	 * can act.
	 */
	private static final Map<String, ViewEntry> infoFriends = new HashMap<String, ViewEntry>();

	private TextView mTextView;

	/**
	 * Ends the progress loops in onSearchRequest and onRefresh. onSearchStop sets it.
	 */
	private boolean isStop = false;
	/**
	 * True while rows show checkboxes for multi-select. setMode, the multi-select menu item and
	 * smartCheck set it. The cancel button, the cancel menu item, back, and createAddCmdLine in
	 * mode 4 clear it.
	 */
	private boolean isCheckBoxDisplay = false;
	/**
	 * Set by setMode for ACTION_SEARCH with a from_module extra. In this mode, saving to contacts
	 * returns RESULT_OK and finishes instead of staying on the list.
	 */
	private boolean isSettingMode = false;
	/**
	 * Lets the checkbox listener in setting mode re-enable the done button only once. Nothing here
	 * sets it back to false.
	 */
	private boolean cmdOk = false;

	/**
	 * Cached drawable ids for pinch and normal index headers, resolved by getResourceId from
	 * mSnsID. 0 means not yet resolved, so for an SNS id with no drawable the lookup repeats on
	 * every header.
	 */
	private int mPinchId = 0;
	private int mFriendIndex = 0;

	/**
	 * Friend under the long-pressed row. onCreateContextMenu stores it for onContextItemSelected.
	 */
	private ViewEntry selectedFriend;

	/**
	 * Checked friends, mapping owner id to display name. Its size decides whether the done button
	 * is enabled, and sendToMessage, saveToContact and saveToFave read it.
	 */
	private HashMap<String, String> selectedList = new HashMap<String, String>();
	/**
	 * Owner ids preselected through the smart_selected extra. smartCheck copies the matches into
	 * selectedList and then empties this set. It is null when the extra is absent.
	 */
	private HashSet<String> smartList = new HashSet<String>();

	/**
	 * List scroll and focus read in onRestoreInstanceState. The next rebuild in onCreate,
	 * onResume, the refresh menu item or onProfileUpdateFinished applies them once and then clears
	 * them.
	 */
	private Parcelable mListState = null;
	private boolean mListHasFocus;

	/**
	 * True when buildEntries last saw a key with a printable character. The profile callbacks
	 * check the key against a profile only while this is set.
	 */
	private boolean mIsSearch = false;

	/**
	 * Spinner overlay. It is shown while a server refresh runs and hidden by
	 * onProfileUpdateFinished or by a refresh failure.
	 */
	private FrameLayout listProgress;

	/**
	 * Image views still showing the default avatar. setDefaultFriendsView adds them, and the fetch
	 * handler removes each one once its bitmap is set.
	 */
	private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();

	/**
	 * Static fixed pool of three avatar threads, created lazily by sendFetchImageMessage.
	 * clearImageFetching shuts it down on a fling, and the next request then creates a new pool.
	 */
	private static ExecutorService sImageFetchThreadPool;
	/**
	 * Created together with the activity, so completions are handled on the activity's thread
	 * rather than on a pool thread.
	 */
	private ImageFetchHandler mImageFetchHandler = new ImageFetchHandler();
	private ImageLoader mImageFetcher;

	/**
	 * Static cache of avatars keyed by owner id and held by SoftReference, so the garbage
	 * collector can free them. Every access locks the map, and a cleared reference is removed when
	 * found. Refresh and onDestroy empty it.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> mAvatarCache = new HashMap<String, SoftReference<Bitmap>>();
	private ProgressDialog mProgressDialog;
	private ProgressDialog mRefreshDialog;

	/**
	 * Set when a server refresh starts, which prevents a second one from starting.
	 * onProfileUpdateFinished clears it after rebuilding the list.
	 */
	private boolean mRefreshMode = false;

	/**
	 * False while buildEntries runs. dataChanged and each data-row getView set it true, and the
	 * text watcher ignores changes while it is false.
	 */
	private boolean mIsListComplete;
	/**
	 * When true, the mode-1 command bar offers a server search for a key with no local results,
	 * instead of saving checked friends to contacts.
	 */
	private boolean mIsSearchCmdBar = false;
	/**
	 * Recomputed by onPrepareOptionsMenu. It is true when at least one entry is not yet synced to
	 * contacts.
	 */
	private boolean isMultiSelectEnable = false;

	/**
	 * Bounds and initials read from resources in onCreate. changeCursor sends names whose first
	 * character lies between startHan and endHan to the hanCho sections. validateIndex and
	 * getAlphabetWeight compare against hanCho entries 0 to 18.
	 */
	private char startHan;
	private char endHan;
	private String[] hanCho;

	/**
	 * Created in onCreate on the main thread. It runs the search debounce task r and
	 * doRequestFinish.
	 */
	private Handler mHandler;
	/**
	 * Created with the activity. It runs the title-bar progress updates posted by onSearchRequest
	 * and onSearchStop.
	 */
	private Handler mrHandler = new Handler();

	/**
	 * Debounce task. The text watcher posts it 1 or 2 seconds after the last change, so a burst of
	 * typing triggers a single rebuild.
	 */
	private final Runnable r = new Runnable() {
		public void run() {
			Logging.d("FriendsList", "TimerTask START!!");
			buildEntries();
		}
	};

	/**
	 * Example: "  ann " sets mSearchKey to "ann", while an empty or all-space box sets it to null.
	 */
	private void getSearchKey() {
		String keyValue = mEditText.getText().toString().trim();
		if(!"".equals(keyValue)) {
			mSearchKey = keyValue;
		} else {
			mSearchKey = null;
		}
	}

	/**
	 * Runs on mThreadRequest. On ServerConnectFail or InvalidResponseException it reports through
	 * ExceptionManager. If getProfileStatus still returns 1, it also hides the spinner and shows a
	 * failure toast on the UI thread. Other exceptions are not caught here.
	 */
	private final Runnable refeshFriendlistRunnableObject = new Runnable() {
		public void run() {
			try {
				long startTime = System.currentTimeMillis();
				mProfileManager.refreshFriendList(mSnsID, mUserID);
				long endTime = System.currentTimeMillis();
				long diffTime = endTime - startTime;

			} catch(ServerConnectFail e) {
				ExceptionManager.processException(FriendsList.this, e, mSnsID, mUserID);

				if(mProfileManager.getProfileStatus(mSnsID) == 1) {
					runOnUiThread(new Runnable() {
						public void run() {
							if(listProgress != null && listProgress.getVisibility() == View.VISIBLE) {
								listProgress.setVisibility(View.GONE);
							}

							Toast.makeText(getApplicationContext(), R.string.friends_list_fail, Toast.LENGTH_LONG).show();
						}
					});

				}

			} catch(InvalidResponseException e) {
				ExceptionManager.processException(FriendsList.this, e, mSnsID, mUserID);

				if(mProfileManager.getProfileStatus(mSnsID) == 1) {
					runOnUiThread(new Runnable() {
						public void run() {
							if(listProgress != null && listProgress.getVisibility() == View.VISIBLE) {
								listProgress.setVisibility(View.GONE);
							}

							Toast.makeText(getApplicationContext(), R.string.friends_list_fail, Toast.LENGTH_LONG).show();
						}
					});

				}
			}

			// Reached whenever neither catch rethrows. The main handler then joins this thread and
			// clears mThreadRequest.
			mHandler.post(doRequestFinish);
		}
	};

	/**
	 * Runs on mHandler. It waits for mThreadRequest to exit, retrying after interrupts, and then
	 * clears the field. It is posted as the thread's last step, so the join returns once that run
	 * ends. When the field is already null, as after onPause, it only clears it.
	 */
	private final Runnable doRequestFinish = new Runnable() {
		public void run() {
			boolean ret = false;
			while(!ret) {
				try {
					if(mThreadRequest != null)
						mThreadRequest.join();
					ret = true;
				} catch(InterruptedException e) {
				}
			}
			mThreadRequest = null;

		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		setTitleBarStyle(4);

		super.onCreate(icicle);

		// Default result: a caller that started this screen with a pick intent gets
		// RESULT_CANCELED unless a selection path replaces it.
		setResult(RESULT_CANCELED);
		// setMode fills mMode, mSnsID, mUserID and AccountManager, which the rest of onCreate
		// relies on. It may call finish(), but onCreate still runs to the end.
		setMode();
		mHandler = new Handler();

		/* Resource & Inflater */
		mInflater = LayoutInflater.from(this);

		mMainLayout = getMainLayout();

		// Removes views left in the main layout before this screen's layout is added.
		if(mMainLayout.getChildCount() != 0) {
			mMainLayout.removeAllViews();
		}

		mMainView = mInflater.inflate(R.layout.friend_list, mMainLayout, false);
		mMainLayout.addView(mMainView);

		mEditText = (EditText) mMainView.findViewById(R.id.fl_search_edit);
		if(InfoUtil.isOptimusGuiEnabled()) {
			mEditText.setBackgroundResource(R.drawable.optimus_edittext_background_native);
		}

		// Needs AccountManager, mSnsID and mUserID from setMode.
		isMainAccountCheck();

		ExceptionManager.processEnvCheck(this, mSnsID, mUserID);

		mTextView = (TextView) mMainView.findViewById(R.id.no_searched_data);
		mTextView.setVisibility(View.GONE);
		mList = (ListView) mMainView.findViewById(R.id.f1_list);

		// Cleared so the first onResume rebuilds the list. onResume skips its rebuild while this
		// flag is set.
		QuickSnsBadge.mQuickOnClick = false;

		mProfileManager = SnsManager.getInstance().getProfile(this);
		accountManager = SnsManager.getInstance().getAccount(this);

		// The start/end array gives the character range routed to the hanCho sections. Only the
		// first character of each item is used.
		startHan = this.getResources().getStringArray(R.array.han_chosung_start_end_items)[0].charAt(0);
		endHan = this.getResources().getStringArray(R.array.han_chosung_start_end_items)[1].charAt(0);
		hanCho = this.getResources().getStringArray(R.array.han_chosung_items);

		if(InfoUtil.isOptimusGuiEnabled()) {
			mList.setSelector(R.drawable.optimus_msg_icon_touch);
		}
		mList.setFocusable(true);
		mList.setOnCreateContextMenuListener(this);
		mList.setOnScrollListener(this);

		listProgress = (FrameLayout) findViewById(R.id.list_progress);
		// Registered here and removed in onDestroy. onProfileAdded, onProfileRemoved and
		// onProfileUpdateFinished move their work to the UI thread with runOnUiThread.
		this.mProfileManager.registerProfileUpdateListener(mSnsID, this);
		// Initial count. onResume shows the no-data text when it is 0.
		mSiFriendsCompareCount = this.mProfileManager.getFriendCount(mSnsID, mUserID);
		mIsSearch = false;
		mIsListComplete = false;

		// Added to the account facade here and removed in onDestroy.
		mAccountUpdateListener = new AccountUpdateListener(this, mSnsID, mUserID);
		accountManager.addAccountListener(mAccountUpdateListener);

		mEditText.setHint(getString(R.string.search_contacts));

		// Search as you type. While no update runs and the list has finished building, each change
		// cancels the pending rebuild and schedules a new one, so the query runs only once typing
		// pauses.
		mEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				Logging.d("FriendsList", "afterTextChanged " + s);

				mSearchKey = s.toString();

				// Example: typing "jo" and pausing posts r after 1 second, while clearing the box
				// posts it after 2 seconds. A non-empty key disables the done button and an empty
				// key enables it.
				if(!mIsUpdating && mIsListComplete) {
					getSearchKey();

					mHandler.removeCallbacks(r);

					if(mSearchKey != null && !mSearchKey.equals("")) {
						mHandler.postDelayed(r, 1 * 1000);
						createAddCmdLine(false);
					} else {
						mHandler.postDelayed(r, 2 * 1000);
						createAddCmdLine(true);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
		});

		// When setMode turned on checkboxes, the bar starts with done disabled; otherwise the bar
		// is hidden.
		if(isCheckBoxDisplay) {
			createAddCmdLine(false);
		} else {
			hideCmdBarLayout();
		}
		hideKeypad();
		// When getProfileStatus returns 1, a server refresh starts immediately. The list is built
		// from local data now and rebuilt when onProfileUpdateFinished sees mRefreshMode.
		if(mRefreshMode == false && this.mProfileManager.getProfileStatus(mSnsID) == 1) {
			mRefreshMode = true;
			if(mTextView.getVisibility() == View.VISIBLE) {
				mTextView.setVisibility(View.GONE);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					if(listProgress != null && listProgress.getVisibility() == View.GONE) {
						listProgress.setVisibility(View.VISIBLE);
					}
				}
			});
			// Cached avatars are dropped so refreshed pictures are fetched again.
			synchronized(mAvatarCache) {
				mAvatarCache.clear();
			}
			// The refresh runs on its own thread while the list is built from the provider on this
			// one.
			mThreadRequest = new Thread(null, refeshFriendlistRunnableObject);
			mThreadRequest.start();
			buildEntries();
			dataChanged();

			if(mListState != null) {
				mList.onRestoreInstanceState(mListState);
				if(mListHasFocus) {
					mList.requestFocus();
				}
				mListHasFocus = false;
				mListState = null;
			}
		}
	}

	/**
	 * Fills selectedList from mServiceEntries for the select-all menu item. In mode 1 only friends
	 * with sync value 0, meaning not yet in contacts, are added. Other modes add every friend, and
	 * kind-2 entries with no profile are skipped.
	 */
	private void selectedAll() {
		int nIdx = (int) mServiceEntries.size();
		ViewEntry viewEntry;
		for(int i = 0; i < nIdx; i++) {
			viewEntry = mServiceEntries.get(i);
			if(viewEntry != null) {
				if(mMode == 1) {
					if(viewEntry.profile != null && viewEntry.profile.getSyncToContacts() == 0) {
						this.selectedList
								.put(viewEntry.profile.getOwnerId(), viewEntry.profile
										.getDisplayName());
					}
				} else if(viewEntry.profile != null)
					this.selectedList.put(viewEntry.profile.getOwnerId(),
							viewEntry.profile.getDisplayName());
			}

		}
	}

	/**
	 * Applies the ids passed in smart_selected. Each id found among mServiceEntries is checked,
	 * ids not in the list are dropped, and smartList is emptied so this runs once. Checkbox mode
	 * then starts with done enabled. onResume calls it after the rebuild.
	 */
	private void smartCheck() {

		if(smartList != null && smartList.size() > 0) {
			for(String profileId : smartList) {
				Logging.v("SmartCheck :", profileId);
				ViewEntry viewEntry;
				int nIdx = (int) mServiceEntries.size();
				for(int i = 0; i < nIdx; i++) {
					viewEntry = mServiceEntries.get(i);
					if(viewEntry != null && viewEntry.profile != null && viewEntry.profile.getOwnerId().equals(profileId)) {
						this.selectedList
								.put(viewEntry.profile.getOwnerId(), viewEntry.profile
										.getDisplayName());
						break;
					}
				}
			}
			smartList.clear();
			isCheckBoxDisplay = true;
			createAddCmdLine(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When friends are known, the list is rebuilt unless the user came back from a
		// QuickSnsBadge tap, in which case only the flag is reset. With a count of 0 the list is
		// still built and the no-data text is shown.
		if(mSiFriendsCompareCount != 0) {
			if(!QuickSnsBadge.mQuickOnClick) {
				buildEntries();
				dataChanged();
				smartCheck();
				if(mListState != null) {
					mList.onRestoreInstanceState(mListState);
					if(mListHasFocus) {
						mList.requestFocus();
					}
					mListHasFocus = false;
					mListState = null;
				}
			}
			QuickSnsBadge.mQuickOnClick = false;
			mTextView.setVisibility(View.GONE);
		} else {
			buildEntries();
			mTextView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only drops the static reference. The thread keeps running, and doRequestFinish then
		// skips the join.
		if(mThreadRequest != null)
			mThreadRequest = null;
	}

	@Override
	protected void onStop() {
		if(mIsRegListener) {
			mIsRegListener = false;
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Closes the last query cursor before the superclass teardown.
		if(tempCursor != null && !tempCursor.isClosed()) {
			tempCursor.close();
		}
		super.onDestroy();

		if(mThreadRequest != null)
			mThreadRequest = null;

		// Undoes the registrations made in onCreate.
		this.mProfileManager.removeProfileUpdateListener(mSnsID, this);
		accountManager.removeAccountListener(mAccountUpdateListener);

		// The cache is static, so clearing it also drops avatars cached for any other instance.
		synchronized(mAvatarCache) {
			mAvatarCache.clear();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);

		// The search text, scroll position and focus survive recreation. onRestoreInstanceState
		// reads the same keys.
		icicle.putString("search_key_is", mSearchKey);
		icicle.putParcelable("liststate", mList.onSaveInstanceState());
		icicle.putBoolean("focused", mList.hasFocus());
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);

		if(icicle != null) {
			mListState = icicle.getParcelable("liststate");
			mListHasFocus = icicle.getBoolean("focused");
			String key = icicle.getString("search_key_is");

			// Setting the text fires the text watcher, which schedules a rebuild only if the list
			// is already complete.
			if(key != null)
				mEditText.setText(key);
		}
	}

	/**
	 * Builds the third query argument. It is null for an empty keyword; otherwise the trimmed
	 * keyword is wrapped in %, so " kim " becomes "%kim%".
	 */
	private String getWhereString(String keyword) {

		String whereString = null;

		if(!Util.isEmpty(keyword)) {

			whereString = "%" + keyword.trim() + "%";
		}

		return whereString;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2001 comes from the server search screen started by the mode-1 done button. 2002 comes
		// from the login screen started by setMode.
		switch(requestCode) {
			case 2001:
				// Result code 0 is RESULT_CANCELED: the search box is cleared and the local list
				// rebuilt.
				if(resultCode == 0) {
					mEditText.setText("");
					getSearchKey();
					buildEntries();
				}
				break;
			case 2002: {
				if(resultCode == RESULT_OK) {
					// The user id is taken only when checkLogIn reports 1; otherwise mUserID keeps
					// its value.
					if(AccountManager.checkLogIn(mSnsID, true) == 1) {
						mUserID = AccountManager.getUserId(mSnsID, true);
					}
				} else {
					finish();
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Queries the profile provider for this account with the current key, pushes the cursor into
	 * the adapter, then updates the command bar. The arguments are, in order, SNS id, user id and
	 * pattern, plus "0" in mode 3. Mode 4 uses the searchAll path and the other modes use
	 * withAvatar. Callers that run buildEntries and then this method query twice.
	 */
	private void dataChanged() {

		String[] selectionArgs;
		if(mMode == 3)
			selectionArgs = new String[] {
					mSnsID, mUserID, getWhereString(mSearchKey), String.valueOf(0)
			};
		else
			selectionArgs = new String[] {
					mSnsID, mUserID, getWhereString(mSearchKey)
			};

		if(mMode == 4)
			tempCursor = getContentResolver()
					.query(Uri.withAppendedPath(IProfileFacade.PROFILE_URI, "searchAll"), null,
							null, selectionArgs, null);

		else
			tempCursor = getContentResolver().query(
					Uri.withAppendedPath(IProfileFacade.PROFILE_URI, "withAvatar"), null, null,
					selectionArgs, null);
		// The first call creates the adapter and wires clicks. Later calls clear mServiceEntries
		// and infoFriends because changeCursor rebuilds the entries from the new cursor, and rows
		// re-register as they are bound.
		if(mAdapter == null) {
			Logging.d("FriendsList", "mAdapter is null. new ViewAdapter(~~)");
			mAdapter = new ViewAdapter(this, tempCursor, 4);
			mList.setAdapter(mAdapter);
			mList.setOnItemClickListener(this);

		} else {
			mServiceEntries.clear();
			infoFriends.clear();
			mAdapter.changeCursor(tempCursor);
			Logging.d("FriendsList", "*********************************mAdapter.changeCursor , mAdapter.notifyDataSetChanged()");
			mAdapter.notifyDataSetChanged();
		}
		mIsListComplete = true;

		// With results, the bar shows only in checkbox mode, and its done button is enabled once
		// something is selected. The server-search bar of an empty list no longer applies.
		if(tempCursor != null && tempCursor.getCount() >= 1) {

			mIsSearchCmdBar = false;
			if(!isCheckBoxDisplay) {
				hideCmdBarLayout();
			} else {
				if(selectedList.size() == 0) {
					createAddCmdLine(false);
				} else {
					createAddCmdLine(true);
				}
				showCmdBarLayout();
			}
		} else {
			// An empty result in plain search mode shows the server-search bar. Its done button is
			// enabled only when a key was typed, for example "zoe" with no local match.
			if(mMode == 1 && !isSettingMode) {
				mIsSearchCmdBar = true;
				if(mSearchKey != null && !mSearchKey.equals("")) {
					createAddCmdLine(true);
				} else {
					createAddCmdLine(false);
				}
				showCmdBarLayout();
			}
		}
		// Mode 4 always shows the bar, with done enabled once the box holds text. That text is
		// returned as the name.
		if(mMode == 4) {
			if(mEditText.length() < 1) {
				createAddCmdLine(false);
			} else {
				createAddCmdLine(true);
			}
			showCmdBarLayout();
		}

	}

	/**
	 * A view without a ViewCache tag leaves sTempID empty. The entry comes from infoFriends rather
	 * than from the position, because the position also counts header rows.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ViewCache viewCache = (ViewCache) view.getTag();
		String sTempID = "";
		if(viewCache != null) {
			sTempID = viewCache.entry.profile.getOwnerId();
		}
		ViewEntry entry = infoFriends.get(sTempID);
		if(entry != null) {
			if(entry.kind == 1) {
				switch(mMode) {
					case 1: {
						String action = UIConst.getProfileAction(mSnsID);
						if(action != null) {
							// In checkbox mode a tap toggles the friend in selectedList. The first
							// selection shows the bar with done enabled, and removing the last
							// selection disables it.
							if(isCheckBoxDisplay) {
								// friends already synced to contacts cannot be selected
								if(entry.profile.getSyncToContacts() != 1 && entry.profile.getSyncToContacts() != 2) {
									String remove = this.selectedList.get(entry.profile.getOwnerId());
									if(remove != null) {
										this.selectedList.remove(entry.profile.getOwnerId());
										if(this.selectedList.size() == 0)
											createAddCmdLine(false);
									} else {
										if(this.selectedList.size() == 0) {
											showCmdBarLayout();
											createAddCmdLine(true);
										}
										this.selectedList.put(entry.profile.getOwnerId(), entry.profile
												.getDisplayName());
									}
								}
								// Rebinds this row so its checkbox reflects the new selection.
								mAdapter.getView(position, view, parent);
							} else {
								// Outside checkbox mode a tap opens the friend's profile with this
								// SNS's profile action. With no action the tap does nothing.
								Intent intent = new Intent(action);
								intent.putExtra("sns_id", mSnsID);
								intent.putExtra("user_id", mUserID);
								intent.putExtra("friends_id", entry.profile.getOwnerId());
								startActivity(intent);
							}
						}
						break;
					}

					// Mode 2 toggles the friend, then enables done exactly when something is
					// selected.
					case 2:
						String remove1 = this.selectedList.get(entry.profile.getOwnerId());
						if(remove1 != null) {
							this.selectedList.remove(entry.profile.getOwnerId());
							if(this.selectedList.size() == 0)
								createAddCmdLine(false);
						} else {
							if(this.selectedList.size() == 0) {
								clearCmdItem();
								showCmdBarLayout();
								createAddCmdLine(false);
							}
							this.selectedList.put(entry.profile.getOwnerId(), entry.profile
									.getDisplayName());
						}

						if(this.selectedList.size() == 0)
							createAddCmdLine(false);
						else
							createAddCmdLine(true);

						mAdapter.notifyDataSetChanged();
						break;

					case 4:
						try {
							// The caller gets the tapped friend's email, id and name. If the
							// profile can't be read the result is canceled, and the screen closes
							// either way.
							Profile lm_oProfile = mProfileManager.getProfile(mSnsID, mUserID, entry.profile.getOwnerId());
							Intent lm_oIntent = new Intent();
							lm_oIntent.putExtra("sns_id", mSnsID);
							lm_oIntent.putExtra("friend_email", lm_oProfile.getEmail());
							lm_oIntent.putExtra("friend_userid", entry.profile.getOwnerId());
							lm_oIntent.putExtra("display_name", entry.profile.getDisplayName());
							setResult(RESULT_OK, lm_oIntent);
						} catch(SnsException e1) {
							setResult(RESULT_CANCELED);
						}
						finish();
						break;

					// Mode 3 toggles the friend like mode 2. The first selection rebuilds the bar
					// with done enabled.
					case 3:
						String remove2 = this.selectedList.get(entry.profile.getOwnerId());
						if(remove2 != null) {
							this.selectedList.remove(entry.profile.getOwnerId());
							if(this.selectedList.size() == 0)
								createAddCmdLine(false);
						} else {
							if(this.selectedList.size() == 0) {
								clearCmdItem();
								showCmdBarLayout();
								createAddCmdLine(true);
							}
							this.selectedList.put(entry.profile.getOwnerId(), entry.profile
									.getDisplayName());
						}

						mAdapter.notifyDataSetChanged();
						break;
				}

			} else {
				// Only kind-1 entries act; any other kind just marks the row selected.
				view.setSelected(true);
			}
		}
	}

	/**
	 * Back while checkboxes show leaves checkbox mode and clears the selection. Then mode 3
	 * outside setting mode opens the favorites screen, mode 2 and setting mode return
	 * RESULT_CANCELED, and other modes stay on the list. Back without checkboxes finishes. Search
	 * focuses the box and opens the keyboard. Other keys return false without calling the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(isCheckBoxDisplay) {
				clearCmdItem();
				selectedList.clear();
				isCheckBoxDisplay = false;
				hideCmdBarLayout();
				if(mAdapter != null)
					mAdapter.notifyDataSetChanged();

				if(!(mMode == 2 || isSettingMode)) {
					if(mMode == 3) {
						Intent i = new Intent();
						i.setAction("com.lge.sns.profile.intent.action.VIEW_FAVE_FRIENDS_MAIN");
						i.putExtra("sns_id", mSnsID);
						i.putExtra("user_id", mUserID);
						startActivity(i);
						finish();
					}
				} else {
					Intent lm_oIntent = new Intent();
					setResult(RESULT_CANCELED, lm_oIntent);
					finish();
				}
			} else {
				finish();
			}
			handled = true;
		} else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			mEditText.requestFocus();
			InputMethodManager mgr =
					(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mgr.showSoftInput(mEditText, 0);
			handled = true;
		}

		return handled;
	}

	/**
	 * Item ids match those added in onPrepareOptionsMenu. Cases 4 and 5 break instead of
	 * returning, so they start their activity and then return false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		switch(itemId) {

			// refresh
			case 0:
				// Same refresh sequence as in onCreate. mRefreshMode blocks a second refresh until
				// onProfileUpdateFinished clears it.
				if(mRefreshMode == false) {
					mRefreshMode = true;
					if(mTextView.getVisibility() == View.VISIBLE) {
						mTextView.setVisibility(View.GONE);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if(listProgress != null && listProgress.getVisibility() == View.GONE) {
								listProgress.setVisibility(View.VISIBLE);
							}
						}
					});

					synchronized(mAvatarCache) {
						mAvatarCache.clear();
					}
					mThreadRequest = new Thread(null, refeshFriendlistRunnableObject);
					mThreadRequest.start();
					buildEntries();
					dataChanged();

					if(mListState != null) {
						mList.onRestoreInstanceState(mListState);
						if(mListHasFocus) {
							mList.requestFocus();
						}
						mListHasFocus = false;
						mListState = null;
					}
				}

				return true;

			// add friend
			case 1: {
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");
				intent.putExtra("sns_id", mSnsID);
				startActivity(intent);
				return true;
			}
			// log out
			case 2: {
				logout();
				return true;
			}
			// multi select
			case 3: {
				// Turns on checkboxes, with done disabled until a friend is checked.
				isCheckBoxDisplay = true;
				showCmdBarLayout();
				createAddCmdLine(false);
				mAdapter.notifyDataSetChanged();
				return true;
			}
			// switch to the SNS home
			case 4: {
				Intent lm_oIntent = null;
				if("fb".equals(mSnsID)) {
					lm_oIntent = new Intent("com.lge.sns.account.intent.action.VIEW_FACEBOOK_MENU");
				} else if("ms".equals(mSnsID)) {
					lm_oIntent = new Intent("com.lge.sns.account.intent.action.VIEW_MYSPACE_MENU");
				}
				if(lm_oIntent != null) {
					lm_oIntent.putExtra("sns_id", mSnsID);
					lm_oIntent.putExtra("user_id", mUserID);
					lm_oIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(lm_oIntent);
				}
				break;
			}
			// search
			case 5: {
				Intent intent = new Intent("com.lge.sns.client.profile.FRIENDS_SERACH_VIEW");
				intent.putExtra("sns_id", mSnsID);
				intent.putExtra("user_id", mUserID);

				startActivity(intent);
				break;
			}
			// cancel
			case 6: {
				isCheckBoxDisplay = false;
				hideCmdBarLayout();

				mAdapter.notifyDataSetChanged();
				return true;
			}
			// select all
			case 7: {
				// Rebuilds the selection from scratch. Done is enabled only if selectedAll found a
				// selectable friend, which in mode 1 excludes friends already synced.
				showCmdBarLayout();
				selectedList.clear();
				selectedAll();
				if(selectedList.size() > 0) {
					createAddCmdLine(true);
				} else {
					createAddCmdLine(false);
				}
				mAdapter.notifyDataSetChanged();
				return true;
			}
			// deselect all
			case 8: {
				selectedList.clear();
				createAddCmdLine(false);
				mAdapter.notifyDataSetChanged();
				return true;
			}
			// settings
			case -1: {
				updateSetting();
				return true;
			}
		}
		return false;
	}

	/* Log Out */

	protected void logout() {
		// Asks for confirmation. OK logs out through the account facade. Only when authLogOut
		// returns 1 does it reset preferences for the main account and open the login screen with
		// login_required and logout set. The activity finishes whether or not the logout
		// succeeded.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						int nRet = accountManager.authLogOut(mSnsID, mUserID);
						if(nRet == 1) {
							AccountInfo aiInfo = accountManager.getAccount(mSnsID, mUserID);

							if(aiInfo != null && aiInfo.isMain()) {
								ISettingFacade sf = SnsManager.getInstance().getSetting(
										FriendsList.this);
								sf.initPreferencesForLogout(mSnsID);
							}

							Intent lm_oIntent = new Intent(UIConst.getSnsLoginAction(mSnsID));
							lm_oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							lm_oIntent.putExtra("sns_id", mSnsID);
							lm_oIntent.putExtra("login_required", true);
							lm_oIntent.putExtra("logout", true);
							startActivity(lm_oIntent);
						}
						finish();
					}
				}).setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.cancel();
							}
						}).create();

		// The custom title is 233 units wide after Util.convertToPixel.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

		params.width = Util.convertToPixel(233, this);

		FrameLayout layout = new FrameLayout(this);

		View inflated = mInflater.inflate(R.layout.dialog_custom_title, null);
		TextView textView = (TextView) inflated.findViewById(R.id.dialog_custom_title_text);
		textView.setText(R.string.diag_log_out);

		layout.addView(inflated, params);

		dialog.setCustomTitle(layout);

		dialog.show();
	}

	/* Update setting */
	private void updateSetting() {
		Intent intent = new Intent();
		intent.setAction("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
		intent.putExtra("sns_id", mSnsID);
		startActivity(intent);
	}

	/**
	 * Runs on a worker thread started by the save-to-contacts button. It copies and clears
	 * selectedList, marks those friends synced in the local entries, then imports them, treating a
	 * return of 0 as failure. The toasts go through runOnUiThread because this is not the UI
	 * thread. They are skipped in setting mode, where the button has already finished the
	 * activity.
	 */
	private void saveToContact() {
		boolean contact_success = true;
		int keyCount = 0;
		List<String> selectFriends = new ArrayList<String>();
		Iterator<String> itr = this.selectedList.keySet().iterator();
		if(this.mProfileManager == null) {
			this.mProfileManager = SnsManager.getInstance().getProfile(this);
		}

		while(itr.hasNext()) {
			String key = itr.next();
			selectFriends.add(key);
			keyCount++;
		}

		this.selectedList.clear();

		updateFriendsFriendList(selectFriends);

		if(mProfileManager.importFriendsToContacts(mSnsID, mUserID, selectFriends) == 0) {
			contact_success = false;
		}

		if(!isSettingMode) {
			if(contact_success) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.saved_to_contacts,
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.fail_to_save_contacts,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

	}

	/**
	 * Rebuilt each time the menu opens. Checkbox mode offers select all and deselect all, disabled
	 * when everything or nothing is selected; outside setting mode they appear only when entries
	 * exist, and tempCursor must be non-null. Otherwise mode 1 adds home and search, and every
	 * mode but 4 adds refresh. Multi-select appears for the main account when some friend is
	 * unsynced. Mode 1 adds settings for the main account, and log out.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int order = 0;
		menu.clear();
		if(this.isCheckBoxDisplay && !isSettingMode) {
			if(this.mServiceEntries.size() > 0) {
				menu.add(0, 7, order++, R.string.select_all).setIcon(
						R.drawable.ic_menu_select_all);
				// Example: with 12 rows in tempCursor and all 12 selected, select all is disabled.
				if(selectedList.size() == tempCursor.getCount()) {
					menu.getItem(0).setEnabled(false);
				} else {
					menu.getItem(0).setEnabled(true);
				}

				menu.add(0, 8, order++, R.string.deselect_all)
						.setIcon(R.drawable.ic_menu_deselect_all);
				if(selectedList.size() == 0) {
					menu.getItem(1).setEnabled(false);
				} else {
					menu.getItem(1).setEnabled(true);
				}
			}
		} else if(this.isCheckBoxDisplay && isSettingMode) {
			menu.add(0, 7, order++, R.string.select_all).setIcon(
					R.drawable.ic_menu_select_all);
			if(selectedList.size() == tempCursor.getCount()) {
				menu.getItem(0).setEnabled(false);
			} else {
				menu.getItem(0).setEnabled(true);
			}

			menu.add(0, 8, order++, R.string.deselect_all)
					.setIcon(R.drawable.ic_menu_deselect_all);
			if(selectedList.size() == 0) {
				menu.getItem(1).setEnabled(false);
			} else {
				menu.getItem(1).setEnabled(true);
			}
		} else {
			if(mMode == 1) {
				menu.add(0, 4, order++, R.string.menu_home).setIcon(
						R.drawable.ic_menu_goto);
				menu.add(0, 5, order++, R.string.menu_new)
						.setIcon(R.drawable.ic_menu_new);
			}

			// Mode 4, where a tap returns one friend, gets no refresh or multi-select.
			if(mMode != 4) {
				// voluntarily sync
				menu.add(0, 0, order++, R.string.option_refresh).setIcon(
						R.drawable.ic_menu_refresh);
				isMultiSelectEnable = false;
				int entryCount = mServiceEntries != null ? mServiceEntries.size() : 0;
				for(int position = 0; position < entryCount; position++) {
					// kind-2 entries have no profile and are skipped. One unsynced friend is
					// enough to enable multi-select.
					if(mServiceEntries.get(position).profile != null && mServiceEntries.get(position).profile.getSyncToContacts() == 0) {
						isMultiSelectEnable = true;
						break;
					}
				}

				if(isMainAccount && isMultiSelectEnable)
					menu.add(0, 3, order++,
							getString(R.string.multiselect)).setIcon(
							R.drawable.ic_menu_multiselect_gallery);

				if(mMode == 1) {
					if(isMainAccount)
						menu.add(0, -1, order++, getString(R.string.settings))
								.setIcon(R.drawable.ic_menu_setting);

					menu.add(0, 2, order++, getString(R.string.log_out))
							.setIcon(R.drawable.ic_menu_logout);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Marks every selected id as a favorite, one call at a time. It runs on the worker thread
	 * started by the mode-3 done button.
	 */
	private void saveToFave() {

		Iterator<String> itr = this.selectedList.keySet().iterator();

		while(itr.hasNext()) {
			String key = itr.next();
			mProfileManager.setFavoriteFriend(mSnsID, mUserID, key, true);
		}
	}

	/**
	 * Joins the selected ids and names with commas and returns them as the RESULT_OK data, with
	 * size set to multi. The countdown puts a comma after every item but the last, so ids a, b and
	 * c give "a,b,c". Ids and names come from one pass over the map, so their orders match, but
	 * that order is HashMap order.
	 */
	private void sendToMessage() {
		String userName = null;
		Iterator<String> itr = selectedList.keySet().iterator();
		StringBuilder lm_oIds = new StringBuilder();
		StringBuilder lm_oNames = new StringBuilder();

		int size = selectedList.size();
		while(itr.hasNext()) {
			String s = (String) itr.next();
			userName = selectedList.get(s);
			if(size > 1) {
				lm_oIds.append(s).append(",");
				lm_oNames.append(userName).append(",");
			} else {
				lm_oIds.append(s);
				lm_oNames.append(userName);
			}
			size--;
		}

		Logging.d("FriendsList", "Id:[ " + lm_oIds + "]");
		Logging.d("FriendsList", "  name:[" + lm_oNames + "]");
		Intent lm_oIntent = new Intent();
		lm_oIntent.putExtra("sns_id", mSnsID);
		lm_oIntent.putExtra("user_id", mUserID);
		lm_oIntent.putExtra("display_name", lm_oNames.toString());
		lm_oIntent.putExtra("friend_userid", lm_oIds.toString());
		lm_oIntent.putExtra("size", "multi");

		setResult(RESULT_OK, lm_oIntent);
	}

	/**
	 * Offers save to contacts for the long-pressed friend only in mode 1, for the main account,
	 * and when the friend is not yet synced. The list position counts header rows, so
	 * getRealPosition turns it into the cursor index that mServiceEntries uses.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {

		AdapterView.AdapterContextMenuInfo adpterInfo;
		try {
			adpterInfo = (AdapterView.AdapterContextMenuInfo) info;
		} catch(ClassCastException e) {
			return;
		}
		if(adpterInfo.position >= 0) {
			int position = adpterInfo.position;
			Logging.d("onCreateContextMenu", "................................" + position
					+ mAdapter.getRealPosition(position));

			// Kept for onContextItemSelected.
			selectedFriend = mServiceEntries.get(mAdapter.getRealPosition(position));
			Logging.d("onCreateContextMenu", "................................" + position
					+ mAdapter.getRealPosition(position));

			// only for the main account in search mode
			if((selectedFriend.kind == 1) && isMainAccount
					&& (mMode == 1))
			{
				if(selectedFriend.profile.getSyncToContacts() == 0) {

					menu.setHeaderTitle(selectedFriend.profile.getDisplayName());

					menu.add(0, 0, 0,
							R.string.save_contact).setIcon(R.drawable.ic_menu_to_contacts);
				}
			}
		}
	}

	/**
	 * Item 0 imports selectedFriend. On a return of 1 the local entries are marked synced, so its
	 * checkbox and this menu item no longer appear, and a toast confirms. Other results show
	 * nothing.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;

		switch(item.getItemId()) {
			// save to contacts
			case 0:
				handled = true;

				int ret = mProfileManager.importFriendToContacts(
						mSnsID, mUserID, selectedFriend.profile.getOwnerId());
				if(ret == 1) {
					updateFriendList(selectedFriend.profile.getOwnerId());

					Toast.makeText(this, R.string.saved_to_contacts,
							Toast.LENGTH_LONG).show();
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
		}

		return handled;
	}

	/**
	 * Queues an ImageLoader for a photo view tagged with an owner id; untagged views are skipped.
	 * The lock guards the lazy creation of the static pool against clearImageFetching.
	 */
	private void sendFetchImageMessage(ImageView imageView, ViewEntry ve) {

		String userId = (String) imageView.getTag();

		if(userId == null) {
			return;
		} else {
			synchronized(this) {
				mImageFetcher = new ImageLoader(userId, imageView, ve);
				if(sImageFetchThreadPool == null) {
					sImageFetchThreadPool = Executors.newFixedThreadPool(3);
				}
				sImageFetchThreadPool.execute(mImageFetcher);
			}
		}
	}

	/**
	 * Called on a fling. shutdownNow interrupts running loads and drops queued ones, and pending
	 * completion messages are removed. The next request creates a fresh pool.
	 */
	private void clearImageFetching() {
		synchronized(this) {
			if(sImageFetchThreadPool != null) {
				sImageFetchThreadPool.shutdownNow();
				sImageFetchThreadPool = null;
			}
		}
		mImageFetchHandler.clearImageFecthing();
	}

	/**
	 * Marks one friend as synced to contacts in mServiceEntries and infoFriends. The entry object
	 * is changed in place, so the set call and the remove-then-put store the same reference again.
	 */
	private void updateFriendList(String ownerId) {
		for(int idx = 0; idx < mServiceEntries.size(); idx++) {
			ViewEntry entryItem = mServiceEntries.get(idx);
			if(entryItem.profile.getOwnerId().equals(ownerId)) {
				entryItem.profile.setSyncToContacts(1);
				mServiceEntries.set(idx, entryItem);
				break;
			}
		}
		ViewEntry entryItem = infoFriends.get(ownerId);
		if(entryItem != null) {
			entryItem.profile.setSyncToContacts(1);
			infoFriends.remove(ownerId);
			infoFriends.put(ownerId, entryItem);
		}
	}

	/**
	 * Applies the same marking as updateFriendList to each id in the list, scanning
	 * mServiceEntries once per id.
	 */
	private void updateFriendsFriendList(List<String> selectFriends) {
		for(int friendscount = 0; friendscount < selectFriends.size(); friendscount++) {
			for(int idx = 0; idx < mServiceEntries.size(); idx++) {
				ViewEntry entryItem = mServiceEntries.get(idx);
				if(entryItem.profile.getOwnerId().equals(selectFriends.get(friendscount))) {
					entryItem.profile.setSyncToContacts(1);
					mServiceEntries.set(idx, entryItem);
					break;
				}
			}
			ViewEntry entryItem = infoFriends.get(selectFriends.get(friendscount));
			if(entryItem != null) {
				entryItem.profile.setSyncToContacts(1);
				infoFriends.remove(selectFriends.get(friendscount));
				infoFriends.put(selectFriends.get(friendscount), entryItem);
			}
		}
	}

	/**
	 * Pool task that loads one avatar, caches it under the row's tag id, then tells
	 * ImageFetchHandler which view to update. The view may be rebound before the message arrives,
	 * so the handler re-checks the tag.
	 */
	private class ImageLoader implements Runnable {

		private ImageView mImageView;
		private ViewEntry mEntry;

		String mUserId;

		public ImageLoader(String userId, ImageView imageView, ViewEntry entry) {
			mUserId = userId;
			mImageView = imageView;
			mEntry = entry;
		}

		public void run() {

			// Skips the load when the activity is finishing.
			if(!isFinishing()) {
				Bitmap photoData = null;
				try {
					// An OutOfMemoryError from getProfileAvatar leaves photoData null, so nothing
					// is cached or posted.
					photoData = mProfileManager.
							getProfileAvatar(mSnsID, mUserID, mEntry.profile.getOwnerId(),
									mEntry.profile.getAvatarUrl());
				} catch(OutOfMemoryError e) {}

				if(photoData != null) {

					synchronized(mAvatarCache) {
						// Cached under the view's tag id, which is the owner id that
						// setDefaultFriendsView assigned.
						mAvatarCache.put(mUserId, new SoftReference<Bitmap>(photoData));
					}
					Message msg = new Message();
					msg.what = ImageFetchHandler.FETCH_IMAGE_COMPLETE;
					msg.obj = mImageView;
					mImageFetchHandler.sendMessage(msg);
				}

			}
		}
	}

	/**
	 * Handles completions on the activity's thread and applies the cached bitmap only if the view
	 * still shows the same friend.
	 */
	private class ImageFetchHandler extends Handler {

		private static final int FETCH_IMAGE_COMPLETE = 1;

		@Override
		public void handleMessage(Message message) {

			if(!isFinishing()) {

				switch(message.what) {

					case FETCH_IMAGE_COMPLETE: {
						ImageView imageView = (ImageView) message.obj;

						if(imageView != null) {

							String userId = (String) imageView.getTag();

							if(userId != null) {
								SoftReference<Bitmap> photoRef;
								synchronized(mAvatarCache) {
									photoRef = mAvatarCache.get(userId);
								}
								// With no cache entry, or with one the collector has cleared, the
								// row keeps the default avatar.
								if(photoRef == null) {
									break;
								} else {
									Bitmap photo = photoRef.get();

									if(photo == null) {
										synchronized(mAvatarCache) {
											mAvatarCache.remove(userId);
										}
										break;
									}

									// Locks the view so the tag check and the update happen
									// together.
									synchronized(imageView) {
										// the view may have been recycled for another friend
										String tag = (String) imageView.getTag();
										if(tag == null || !tag.equals(userId)) {
											break;
										}
										imageView.setImageBitmap(photo);
										mItemsMissingImages.remove(imageView);
									}
								}
							}
						}

						break;
					}
				}
			}
		}

		/**
		 * Drops completion messages still queued. It is used when fetching is cancelled on a
		 * fling.
		 */
		public void clearImageFecthing() {
			this.removeMessages(FETCH_IMAGE_COMPLETE);
		}
	}

	/**
	 * Id 1 builds the refresh dialog once and reuses it; its button only dismisses it. Id 2 builds
	 * a new indeterminate loading dialog each time, and it ends up cancelable because the second
	 * setCancelable call wins.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case 1:
				if(mRefreshDialog == null) {

					mRefreshDialog = new ProgressDialog(this);

					mRefreshDialog.setMessage(getResources().getString(R.string.loading));
					mRefreshDialog.setIndeterminate(true);
					mRefreshDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.hide),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface paramDialogInterface, int paramInt)
								{
									mRefreshDialog.dismiss();
								}
							});
				}
				dialog = mRefreshDialog;
				break;
			case 2: {
				ProgressDialog progressDialog = new ProgressDialog(this);

				dialog = progressDialog;

				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Rebuilds the list for the current key. The query runs before the key is normalized.
	 * mIsSearch is then set for a key with a printable character, and any other key becomes "".
	 * For example, "   " gives mIsSearch false and mSearchKey "". dataChanged sets mIsListComplete
	 * back to true.
	 */
	private final void buildEntries() {
		// we should set false when we start rebuilding
		mIsListComplete = false;
		dataChanged();

		if(mSearchKey != null && TextUtils.isGraphic(mSearchKey) && mSearchKey.length() > 0) {
			mIsSearch = true;
		} else {
			mIsSearch = false;
			mSearchKey = "";
		}
	}

	/**
	 * Keeps one trailing kind-2 entry that carries the friend count. With a positive count it
	 * updates the last entry if that entry is kind 2, or appends a new one; with 0 or less it
	 * removes it. Example: a count of 5 with a kind-1 last entry appends a kind-2 entry with
	 * compareCount 5.
	 */
	private void setCompareFriendsCount() {
		if(mSiFriendsCompareCount > 0) {
			int index = this.mServiceEntries.size() - 1;
			if(index >= 0) {
				ViewEntry lastentry = this.mServiceEntries.get(index);
				if(lastentry.kind == 2) {
					lastentry.compareCount = this.mSiFriendsCompareCount;
					return;
				}
			}
			ViewEntry entry = new ViewEntry();
			entry.kind = 2;
			entry.compareCount = this.mSiFriendsCompareCount;
			this.mServiceEntries.add(entry);
		} else {
			this.removeCompareFriendsCount();
		}
	}

	/**
	 * Removes the trailing kind-2 entry, if there is one, and queries again. It does nothing when
	 * the list is empty or ends with any other kind.
	 */
	private void removeCompareFriendsCount() {
		int index = this.mServiceEntries.size() - 1;
		if(index >= 0) {
			ViewEntry lastentry = this.mServiceEntries.get(index);
			if(lastentry.kind == 2) {
				this.mServiceEntries.remove(index);
				dataChanged();
			}
		}
	}

	/**
	 * Stores a friend entry at index i, clamping i to the list size so the list never gets gaps.
	 * An i equal to or above the size appends; a smaller i replaces. Example: with size 3 and i 7,
	 * the entry is appended at index 3.
	 */
	private void setEntry(int i, FriendEntry profile) {
		if(i > mServiceEntries.size()) {
			Logging.d("FriendsList......................", "Index cnt" + i + "[mServiceEntries.Size()]" + mServiceEntries.size());
			i = (int) mServiceEntries.size();
		}
		ViewEntry entry = new ViewEntry();
		entry.profile = profile;
		entry.kind = 1;
		if(mServiceEntries.size() <= i) {
			mServiceEntries.add(i, entry);
		} else {
			mServiceEntries.set(i, entry);
		}
	}

	/**
	 * Cursor adapter that interleaves header rows with friend rows. changeCursor computes the
	 * header positions. getView serves header positions directly, and every other position maps to
	 * a cursor row through getRealPosition. Tapping a header toggles pinch mode, where friend rows
	 * become lime_indexed_list_pinch_item_layout views.
	 */
	private final class ViewAdapter extends FriendEntryAdapter<ViewEntry> implements
			View.OnClickListener, SectionIndexer {

		/**
		 * A section character together with its sort weight from getAlphabetWeight.
		 */
		public class AlphabetNode {
			public char mAlphabet;
			public int mAlphabetWeight;
		}

		/**
		 * One flag per section. validateIndex sets a flag when that section's first entry is seen,
		 * and initIndexLoding resets all of them at the start of each changeCursor.
		 */
		private boolean mALoading;
		private boolean mBLoading;
		private boolean mCLoading;
		private boolean mDLoading;
		private boolean mELoading;
		private boolean mFLoading;
		private boolean mGLoading;
		private boolean mHLoading;
		private boolean mILoading;
		private boolean mJLoading;
		private boolean mKLoading;
		private boolean mLLoading;
		private boolean mMLoading;
		private boolean mNLoading;
		private boolean mOLoading;
		private boolean mPLoading;
		private boolean mQLoading;
		private boolean mRLoading;
		private boolean mSLoading;
		private boolean mTLoading;
		private boolean mULoading;
		private boolean mVLoading;
		private boolean mWLoading;
		private boolean mXLoading;
		private boolean mYLoading;
		private boolean mZLoading;
		private boolean mGiLoading;
		private boolean mGGiLoading;
		private boolean mNiLoading;
		private boolean mDiLoading;
		private boolean mDDiLoading;
		private boolean mRiLoading;
		private boolean mMiLoading;
		private boolean mBiLoading;
		private boolean mBBiLoading;
		private boolean mSiLoading;
		private boolean mSSiLoading;
		private boolean mEiLoading;
		private boolean mZiLoading;
		private boolean mZZiLoading;
		private boolean mCiLoading;
		private boolean mKiLoading;
		private boolean mTiLoading;
		private boolean mPiLoading;
		private boolean mHiLoading;
		private boolean mAlphaLoading;
		private boolean mEtcLoading;

		/**
		 * Number of header rows inserted by the last changeCursor. getCount adds it to the cursor
		 * count.
		 */
		private int mIndexViewCount = 0;

		private boolean mPinch = false;

		private Rect mViewVisibleRect = new Rect();

		/**
		 * Maps a header view to its list position, so onClick can scroll back to it.
		 */
		private Hashtable<View, Integer> mRealPositionOfIndexView;
		/**
		 * Maps the list position of each friend row to the number of header rows at or before it.
		 * getRealPosition subtracts that value, and isEnabled treats only these positions as
		 * clickable.
		 */
		private Hashtable<Integer, Integer> mIndexCountToData;
		/**
		 * Maps a section character to its header's list position.
		 */
		private Hashtable<Character, Integer> mRealPositionOfIndexFromCharacter;
		/**
		 * Maps a header's list position to its section character. Its keys are exactly the
		 * positions that getView renders as headers.
		 */
		private Hashtable<Integer, Character> mCharacterFromRealPositionOfIndex;
		/**
		 * Maps a header's list position to the number of friends in that section, which the header
		 * shows as its item count.
		 */
		private Hashtable<Integer, Integer> mViewCountFromIndex;
		/**
		 * Maps a header's list position to its current view. It is cleared when pinch mode
		 * changes.
		 */
		private Hashtable<Integer, View> mIndexViewOfRealPosition;

		private Bitmap mDefaultAvatar;

		private SectionIndexer mIndexer;

		/**
		 * Sections handed to AlphabetIndexer. They are Latin capitals only, so the # and hanCho
		 * headers are not among them.
		 */
		private final CharSequence mCharSeq = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		private ArrayList<AlphabetNode> mAlphabetIndex;

		/**
		 * Cursor column whose first character picks the section. dataChanged passes 4.
		 */
		int columnIndex;

		public ViewAdapter(Context context, Cursor c, int column) {

			super(context, R.layout.friend_list_entry, c, false);

			Logging.i("FriendsList", "ViewAdapter()");

			mContext = context;
			mCursor = c;
			columnIndex = column;

			// Gray divider one pixel high between rows. onClick sets the height to 0 in pinch mode
			// and back to 1 afterwards.
			setDivider(mList);

			mRealPositionOfIndexView = new Hashtable<View, Integer>();
			mIndexCountToData = new Hashtable<Integer, Integer>();
			mRealPositionOfIndexFromCharacter = new Hashtable<Character, Integer>();
			mCharacterFromRealPositionOfIndex = new Hashtable<Integer, Character>();
			mViewCountFromIndex = new Hashtable<Integer, Integer>();
			mIndexViewOfRealPosition = new Hashtable<Integer, View>();

			Resources res = context.getResources();

			// Decoded once per adapter and shown until a row's avatar arrives.
			mDefaultAvatar = BitmapFactory.decodeResource(res,
							UIConst.getNoImageResourceId(mSnsID));
			mAlphabetIndex = new ArrayList<AlphabetNode>();
		}

		private void setDivider(ListView mList) {
			ColorDrawable dl = new ColorDrawable(Color.rgb(177, 177, 177));
			mList.setDivider(dl);
			mList.setDividerHeight(1);
		}

		/**
		 * Fills a recycled friend row. The entry comes from mServiceEntries at the cursor position
		 * and is created from the cursor if missing. A cursor position of -1 moves the cursor to
		 * row 0. Rows with no ViewCache tag are left alone, and in pinch mode nothing happens.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if(!mPinch) {
				ViewCache views = (ViewCache) view.getTag();
				if(views == null) {
					Logging.d("FriendsList", "bindView() - (ViewCache)view.getTag() is null");
					return;
				}
				int lm_nCursorPos = cursor.getPosition();
				if(lm_nCursorPos == -1) {
					cursor.moveToPosition(0);
				}

				ViewEntry entry;
				// mServiceEntries normally already holds this row from changeCursor. The fallbacks
				// create the entry from the cursor.
				if(mServiceEntries.size() > lm_nCursorPos) {
					entry = mServiceEntries.get(lm_nCursorPos);
					if(entry == null) {
						setEntry(lm_nCursorPos, convertCursorToProfile(cursor));
						entry = mServiceEntries.get(cursor.getPosition());
					}
				} else {
					setEntry(lm_nCursorPos, convertCursorToProfile(cursor));
					entry = mServiceEntries.get(lm_nCursorPos);
				}

				views.entry = entry;

				view.setTag(views);
				if(views.entry.kind == 1)
					setDefaultFriendsView(view, views.entry);
				else if(views.entry.kind == 2) {
					setCompareFriendsCountView(view, views.entry);
				}
				// Registers the row by owner id so onItemClick can find its entry.
				if(views.lineView != null)
					infoFriends.put(views.entry.profile.getOwnerId(), entry);
			}
		}

		/**
		 * Header positions get a freshly inflated header view each time, never a recycled one,
		 * registered for onClick. Other positions first move the cursor to the real row, throwing
		 * IllegalStateException if that fails. They then either inflate a pinch placeholder, or
		 * create or reuse a row and bind it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater lm_oInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View lm_oParent = null;

			if(mCharacterFromRealPositionOfIndex.containsKey(position)) {
				if(mPinch) {
					RelativeLayout lm_oIndexLayout = (RelativeLayout) lm_oInflater.inflate(
							R.layout.lime_indexed_list_pinch_index_layout, parent, false);

					// Header drawables are resolved on first use.
					if(mPinchId == 0)
						getResourceId();

					lm_oIndexLayout.setBackgroundResource(mPinchId);

					TextView lm_oIndexText = (TextView) lm_oIndexLayout
							.findViewById(R.id.pinchIndexText);
					lm_oIndexText.setText(mCharacterFromRealPositionOfIndex.get(position)
							.toString());

					TextView lm_oIndexCount = (TextView) lm_oIndexLayout
							.findViewById(R.id.pinchIndexCount);
					// Example: with Amy, Alan and Bob, the header at position 0 shows 2 items and
					// the header at position 3 shows 1.
					lm_oIndexCount
							.setText(mViewCountFromIndex.get(position).toString()
									+ " " + getString(R.string.item));

					// Registered so onClick can find this header's position.
					mIndexViewOfRealPosition.put(position, lm_oIndexLayout); 
					mRealPositionOfIndexView.put(lm_oIndexLayout, position);

					lm_oIndexLayout.setFocusable(false);
					lm_oIndexLayout.setOnClickListener(this);
					lm_oParent = lm_oIndexLayout;

				} else {
					RelativeLayout lm_oIndexLayout = (RelativeLayout) lm_oInflater.inflate(
							R.layout.lime_indexed_list_index_layout, parent, false);

					TextView lm_oIndexText = (TextView) lm_oIndexLayout
							.findViewById(R.id.indexText);
					lm_oIndexText.setText(mCharacterFromRealPositionOfIndex.get(position)
							.toString());

					if(mFriendIndex == 0)
						getResourceId();

					lm_oIndexText.setBackgroundResource(mFriendIndex);

					TextView lm_oIndexCount = (TextView) lm_oIndexLayout
							.findViewById(R.id.indexCount);
					lm_oIndexCount
							.setText(mViewCountFromIndex.get(position).toString()
									+ " " + getString(R.string.item));

					lm_oIndexLayout.setFocusable(false);
					lm_oIndexLayout.setOnClickListener(this);

					mIndexViewOfRealPosition.put(position, lm_oIndexLayout); 
					mRealPositionOfIndexView.put(lm_oIndexLayout, position);
					lm_oParent = lm_oIndexLayout;
				}


			} else {				
				// The cursor is positioned before newView or bindView reads it.
				if (!mCursor.moveToPosition(getRealPosition(position))) {
					throw new IllegalStateException("Couldn't move cursor to position: " + position);
				}
				View lm_oListItem = null;
				if (convertView == null) {
					if(mPinch) {
						lm_oParent = (RelativeLayout) lm_oInflater.inflate(R.layout.lime_indexed_list_pinch_item_layout, parent, false);
						return lm_oParent;
					}else{
						lm_oListItem = newView(mContext, mCursor, parent);
					}
				} else {
					if(mPinch) {
						lm_oParent = (RelativeLayout) lm_oInflater.inflate(R.layout.lime_indexed_list_pinch_item_layout, parent, false);
						return lm_oParent;
					} else {
						lm_oListItem = convertView;
					}
				}
				bindView(lm_oListItem, mContext, mCursor);
				lm_oParent = lm_oListItem;


				mIsListComplete = true;
			}
			return lm_oParent;
		}

		/**
		 * Creates a row and attaches its ViewCache, which bindView and onItemClick rely on. In
		 * pinch mode no ViewCache is attached.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			if(!mPinch) {
				int lm_nCursorPos = cursor.getPosition();
				if(lm_nCursorPos == -1) {
					cursor.moveToPosition(0);
				}
				Logging.d("FriendsList", "newView() - cursor.getPosition()=" + cursor.getPosition());
				ViewEntry entry;
				if(mServiceEntries.size() > lm_nCursorPos) {
					entry = mServiceEntries.get(lm_nCursorPos);
					if(entry == null) {
						setEntry(lm_nCursorPos, convertCursorToProfile(cursor));
						entry = mServiceEntries.get(cursor.getPosition());
					}
				} else {
					setEntry(lm_nCursorPos, convertCursorToProfile(cursor));
					entry = mServiceEntries.get(lm_nCursorPos);
				}

				ViewCache views = new ViewCache();
				views.photoView = (ImageView) view.findViewById(R.id.fl_photo);
				views.lineView = (TextView) view.findViewById(R.id.fl_line);
				views.dataView = (TextView) view.findViewById(R.id.fl_data);
				views.progressView = (ProgressBar) view.findViewById(R.id.fl_progress);
				views.checkBox = (CheckBox) view.findViewById(R.id.fl_check);
				views.frame = (QuickSnsBadge) view.findViewById(R.id.fl_icon);
				views.moodView = (TextView) view.findViewById(R.id.fl_mood);

				views.entry = entry;
				view.setTag(views);
				if(InfoUtil.isOptimusGuiEnabled())
					views.checkBox.setButtonDrawable(R.drawable.btn_faves_checkbox_optimus);
				else
					views.checkBox.setButtonDrawable(R.drawable.btn_faves_checkbox);
			}
			return view;
		}

		/**
		 * Reads a friend from the cursor by fixed column positions, so it depends on the column
		 * order of the provider's query. The owner id column also becomes the numeric profile id
		 * through Long.valueOf, which throws NumberFormatException for a non-numeric value. A null
		 * or "null" sync column means 0.
		 */
		private FriendEntry convertCursorToProfile(Cursor c) {
			FriendEntry lm_oFriendEntry = new FriendEntry();
			lm_oFriendEntry.setProfileId(Long.valueOf(c.getString(3)));
			lm_oFriendEntry.setSnsId(c.getString(1));
			lm_oFriendEntry.setUserId(c.getString(2));
			lm_oFriendEntry.setOwnerId(c.getString(3));
			lm_oFriendEntry.setDisplayName(c.getString(5));
			lm_oFriendEntry.setAvatarFile(c.getString(22));
			lm_oFriendEntry.setAvatarUrl(c.getString(23));
			lm_oFriendEntry.setStatus(c.getString(10));
			if(c.getString(20) == null || c.getString(20).equals("null")) {
				lm_oFriendEntry.setSyncToContacts(0);
			} else {
				lm_oFriendEntry.setSyncToContacts(Integer.valueOf(c.getString(20)));
			}
			return lm_oFriendEntry;
		}

		/**
		 * Rebuilds every index map for the new cursor, then hands the cursor to the superclass.
		 * Walking the rows, the first entry of each section gets a header placed just before it,
		 * which closes the count of the previous section. Example: Amy, Alan and Bob give header A
		 * at 0, Amy at 1, Alan at 2, header B at 3 and Bob at 4. mIndexCountToData then holds 1→1,
		 * 2→1 and 4→2, and getCount returns 5. mServiceEntries is refilled in cursor order along
		 * the way.
		 */
		@Override
		public void changeCursor(Cursor cursor) {
			mCursor = cursor;
			mIndexCountToData.clear();
			mRealPositionOfIndexFromCharacter.clear();
			mCharacterFromRealPositionOfIndex.clear();
			mViewCountFromIndex.clear();

			mRealPositionOfIndexView.clear();
			mIndexViewOfRealPosition.clear();
			mAlphabetIndex.clear();

			initIndexLoding();

			int i = 0, c = 0, lm_nInindexViewCount = 0;
			mIndexViewCount = 0;
			char cTempChar;
			String strChar;
			boolean lm_bIsEnable = false;

			if(cursor != null && cursor.getCount() > 0) {
				cursor.move(-1);
				while(cursor.moveToNext()) {
					strChar = cursor.getString(columnIndex);
					setEntry(i, convertCursorToProfile(cursor));
					if(strChar == null || strChar.equals("")) {
						Logging.d("SU", "listString is null");
						cTempChar = '\u2026';
						strChar = "#";
					} else {
						Logging.d("SU", "listString is " + strChar);
						cTempChar = strChar.charAt(0);
					}

					// an index row is inserted before the first entry of each initial
					lm_bIsEnable = validateIndex(cTempChar);
					if(lm_bIsEnable) {
						// A Latin initial uses its capital. An initial between startHan and endHan
						// uses the hanCho entry from HanUtils.getHangulInitialSound. Anything else
						// goes under #.
						if(strChar.toUpperCase().charAt(0) >= 'A'
								&& strChar.toUpperCase().charAt(0) <= 'Z') {
							if(lm_nInindexViewCount != 0) {
								mViewCountFromIndex
										.put(c, lm_nInindexViewCount);
								lm_nInindexViewCount = 0;
							}
							c = i + mIndexViewCount;
							mCharacterFromRealPositionOfIndex.put(i + mIndexViewCount,
									strChar.toUpperCase().charAt(0));
							mRealPositionOfIndexFromCharacter.put(
									strChar.toUpperCase().charAt(0), i + mIndexViewCount);
							mAlphabetIndex.add(getAlphabetNode(strChar.toUpperCase().charAt(0)));
						} else if(strChar.toUpperCase().charAt(0) >= startHan
								&& strChar.toUpperCase().charAt(0) <= endHan) {
							char tmpIdxChar = HanUtils.getHangulInitialSound(
									strChar.charAt(0), hanCho);

							if(lm_nInindexViewCount != 0) {
								mViewCountFromIndex
										.put(c, lm_nInindexViewCount);
								lm_nInindexViewCount = 0;
							}
							c = i + mIndexViewCount;
							mCharacterFromRealPositionOfIndex.put(i + mIndexViewCount,
									tmpIdxChar);
							mRealPositionOfIndexFromCharacter.put(tmpIdxChar,
									i + mIndexViewCount);
							mAlphabetIndex.add(getAlphabetNode(tmpIdxChar));
						}
						else {
							if(lm_nInindexViewCount != 0) {
								mViewCountFromIndex
										.put(c, lm_nInindexViewCount);
								lm_nInindexViewCount = 0;
							}
							c = i + mIndexViewCount;
							mCharacterFromRealPositionOfIndex.put(i + mIndexViewCount,
									'#');
							mRealPositionOfIndexFromCharacter.put('#',
									i + mIndexViewCount);

							mAlphabetIndex.add(getAlphabetNode('#'));
						}
						// mIndexViewCount now includes this header, so the entry's list position
						// is i + mIndexViewCount.
						mIndexViewCount++;
						lm_nInindexViewCount++;
						mIndexCountToData.put(i + mIndexViewCount, mIndexViewCount);
					} else {
						lm_nInindexViewCount++;
						mIndexCountToData.put(i + mIndexViewCount, mIndexViewCount);
					}
					i++;
				}
				// Closes the count of the last section.
				if(lm_nInindexViewCount != 0) {
					mViewCountFromIndex.put(c, lm_nInindexViewCount);
				}
			}
			super.changeCursor(cursor);

			updateIndexer(cursor);
		}

		/**
		 * Lays out the kind-2 count row, hiding every view except the checkbox.
		 */
		private void setCompareFriendsCountView(View view, ViewEntry entry) {
			ViewCache views = (ViewCache) view.getTag();
			((View) view.findViewById(R.id.frame_feed_icon)).setVisibility(View.GONE);
			if(views.checkBox != null) {
				views.checkBox.setVisibility(View.VISIBLE);
			}
			if(views.photoView != null) {
				views.photoView.setVisibility(View.GONE);
			}
			if(views.dataView != null) {
				views.dataView.setVisibility(View.GONE);
			}
			if(views.progressView != null) {
				views.progressView.setVisibility(View.GONE);
			}
			if(views.lineView != null) {
				views.lineView.setVisibility(View.GONE);
			}
		}

		/**
		 * Fills a friend row. It sets the avatar from the cache, or the default avatar with a
		 * fetch queued, then the name with fallbacks and the status. It then sets the checkbox
		 * state for the mode, the badge, and a checkbox listener that toggles the selection.
		 */
		private void setDefaultFriendsView(View view, ViewEntry entry) {
			Bitmap photo;
			ViewCache views = (ViewCache) view.getTag();
			((View) view.findViewById(R.id.frame_feed_icon)).setVisibility(View.VISIBLE);
			ProgressBar progressView = views.progressView;
			FriendsList context = (FriendsList) this.mContext;
			Long friendid = entry.profile.getProfileId();
			Long.toString(friendid);

			if(progressView != null) {
				progressView.setVisibility(View.GONE);
			}

			String authorId = entry.profile.getOwnerId();
			views.photoView.setTag(authorId);

			SoftReference<Bitmap> avatarRef;
			synchronized(mAvatarCache) {
				avatarRef = mAvatarCache.get(authorId);
			}
			Bitmap avatardata = null;

			// A reference the collector has cleared is removed, so this bind queues a fresh fetch.
			if(avatarRef != null) {
				avatardata = avatarRef.get();
				if(avatardata == null) {
					synchronized(mAvatarCache) {
						mAvatarCache.remove(authorId);
					}
				}
			}

			if(avatardata != null) {
				views.photoView.setImageBitmap(avatardata);
			} else {
				photo = mDefaultAvatar;
				views.photoView.setImageBitmap(photo);
				mItemsMissingImages.add(views.photoView);

				// No fetch starts while flinging. The idle scroll state rebinds the visible rows
				// so they fetch then.
				if(mListViewScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					sendFetchImageMessage(views.photoView, entry);
				}
			}
			views.photoView.setVisibility(View.VISIBLE);

			TextView lineView = views.lineView;
			if(lineView != null) {
				lineView.setVisibility(View.VISIBLE);
				// The name falls back from display name to user name to the platform's
				// unknown-name string.
				if(entry.profile.getDisplayName() == null
						|| entry.profile.getDisplayName().length() == 0) {
					if(entry.profile.getUserName() == null
							|| entry.profile.getUserName().length() == 0) {
						lineView.setText(this.mContext.getResources().getString(
								android.R.string.unknownName));
					} else {
						lineView.setText(entry.profile.getUserName());
					}

				} else {
					lineView.setText(entry.profile.getDisplayName());
				}
			}
			TextView dataView = views.dataView;

			if(dataView != null) {
				dataView.setVisibility(View.VISIBLE);
				if(entry.profile.getStatus() != null) {
					dataView.setText(entry.profile.getStatus());
				}
			}

			if(mSnsID.equals("ms")) {
				if(!Util.isEmpty(views.entry.profile.getMood())) {
					views.moodView.setVisibility(View.GONE);

					views.moodView.setText(views.entry.profile.getMood());
				}
			}

			String tmp = selectedList.get(entry.profile.getOwnerId());

			// Modes 2 and 3 show a checkbox for every friend in checkbox mode. Other modes show it
			// only for friends not synced to contacts. Synced friends keep an invisible, disabled
			// box that still takes its space.
			if(mMode == 2
					|| mMode == 3) {

				if(isCheckBoxDisplay) {
					views.checkBox.setVisibility(View.VISIBLE);
					if(tmp != null) {
						views.checkBox.setChecked(true);
					} else {
						views.checkBox.setChecked(false);
					}
				} else {
					views.checkBox.setVisibility(View.GONE);
				}
			}
			else if(isCheckBoxDisplay && tmp != null) {
				if(views.entry.profile.getSyncToContacts() != 0) {
					views.checkBox.setVisibility(View.INVISIBLE);
					views.checkBox.setEnabled(false);
				} else {
					views.checkBox.setVisibility(View.VISIBLE);
					views.checkBox.setChecked(true);
					views.checkBox.setEnabled(true);
				}
			}
			else if(isCheckBoxDisplay && tmp == null) {
				if(views.entry.profile.getSyncToContacts() == 0) {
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
			// The badge gets this friend's ids only outside setting and checkbox modes, and never
			// in mode 4.
			if(!isSettingMode && !isCheckBoxDisplay){
				views.frame.assignInfo(mSnsID, mUserID, views.entry.profile.getOwnerId(), false);
			}
			else{
				views.frame.assignInfo(null, null, null);
			}
			if(mMode == 4)
				views.frame.assignInfo(null, null, null);

			View.OnClickListener listener = null;
			// The checkbox carries its FriendEntry, so the listener knows which friend it toggles.
			views.checkBox.setTag(entry.profile);

			listener = new View.OnClickListener() {
				public void onClick(View v) {
					FriendEntry selectProfile = (FriendEntry) v.getTag();
					String remove = selectedList.get(selectProfile.getOwnerId());
					if(remove != null) {
						selectedList.remove(selectProfile.getOwnerId());
						views.checkBox.setChecked(false);
						if(selectedList.size() == 0) {
							createAddCmdLine(false);
						}
					} else {
						if(selectedList.size() == 0) {
							showCmdBarLayout();
							createAddCmdLine(true);
						}

						selectedList.put(selectProfile.getOwnerId(), selectProfile
								.getDisplayName());
						views.checkBox.setChecked(true);
						// In setting mode the first check rebuilds the bar with done enabled.
						if(isCheckBoxDisplay && isSettingMode && !cmdOk) {
							cmdOk = true;
							createAddCmdLine(true);
						}
					}

				}
			};
			views.checkBox.setOnClickListener(listener);
		}

		/**
		 * Header rows are disabled, so only friend rows report clicks.
		 */
		public boolean isEnabled(int position) {
			return mIndexCountToData.containsKey(position);
		}

		public int getCount() {
			return super.getCount() + mIndexViewCount;
		}

		public Object getItem(int position) {
			return super.getItem(getRealPosition(position));
		}

		public long getItemId(int position) {
			return super.getItemId(getRealPosition(position));
		}

		public boolean validateIndex(char paramChar) {
			boolean isEnableIndex = false;

			if(Character.toUpperCase(paramChar) == 'A') {
				if(!mALoading) {
					mALoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'B') {
				if(!mBLoading) {
					mBLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'C') {
				if(!mCLoading) {
					mCLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'D') {
				if(!mDLoading) {
					mDLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'E') {
				if(!mELoading) {
					mELoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'F') {
				if(!mFLoading) {
					mFLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'G') {
				if(!mGLoading) {
					mGLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'H') {
				if(!mHLoading) {
					mHLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'I') {
				if(!mILoading) {
					mILoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'J') {
				if(!mJLoading) {
					mJLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'K') {
				if(!mKLoading) {
					mKLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'L') {
				if(!mLLoading) {
					mLLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'M') {
				if(!mMLoading) {
					mMLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'N') {
				if(!mNLoading) {
					mNLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'O') {
				if(!mOLoading) {
					mOLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'P') {
				if(!mPLoading) {
					mPLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'Q') {
				if(!mQLoading) {
					mQLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'R') {
				if(!mRLoading) {
					mRLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'S') {
				if(!mSLoading) {
					mSLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'T') {
				if(!mTLoading) {
					mTLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'U') {
				if(!mULoading) {
					mULoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'V') {
				if(!mVLoading) {
					mVLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'W') {
				if(!mWLoading) {
					mWLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'X') {
				if(!mXLoading) {
					mXLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'Y') {
				if(!mYLoading) {
					mYLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == 'Z') {
				if(!mZLoading) {
					mZLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[0].charAt(0)) {
				if(!mGiLoading) {
					mGiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[1].charAt(0)) {
				if(!mGGiLoading) {
					mGGiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[2].charAt(0)) {
				if(!mNiLoading) {
					mNiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[3].charAt(0)) {
				if(!mDiLoading) {
					mDiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[4].charAt(0)) {
				if(!mDDiLoading) {
					mDDiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[5].charAt(0)) {
				if(!mRiLoading) {
					mRiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[6].charAt(0)) {
				if(!mMiLoading) {
					mMiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[7].charAt(0)) {
				if(!mBiLoading) {
					mBiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[8].charAt(0)) {
				if(!mBBiLoading) {
					mBBiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[9].charAt(0)) {
				if(!mSiLoading) {
					mSiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[10].charAt(0)) {
				if(!mSSiLoading) {
					mSSiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[11].charAt(0)) {
				if(!mEiLoading) {
					mEiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[12].charAt(0)) {
				if(!mZiLoading) {
					mZiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[13].charAt(0)) {
				if(!mZZiLoading) {
					mZZiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[14].charAt(0)) {
				if(!mCiLoading) {
					mCiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[15].charAt(0)) {
				if(!mKiLoading) {
					mKiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[16].charAt(0)) {
				if(!mTiLoading) {
					mTiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[17].charAt(0)) {
				if(!mPiLoading) {
					mPiLoading = true;
					isEnableIndex = true;
				}
			} else if(HanUtils.getHangulInitialSound(paramChar, hanCho) == hanCho[18].charAt(0)) {
				if(!mHiLoading) {
					mHiLoading = true;
					isEnableIndex = true;
				}
			} else if(Character.toUpperCase(paramChar) == '\u2026') {
				if(!mEtcLoading) {
					mEtcLoading = true;
					isEnableIndex = true;
				}
			}
			else if(!mAlphaLoading) {
				if(!mAlphaLoading) {
					mAlphaLoading = true;
					isEnableIndex = true;
				}
			}

			return isEnableIndex;
		}

		/**
		 * An existing AlphabetIndexer is pointed at the new cursor instead of being rebuilt.
		 */
		private void updateIndexer(Cursor cursor) {
			if(mIndexer == null) {
				mIndexer = getNewIndexer(cursor);
			} else {
				if(mIndexer instanceof AlphabetIndexer) {
					((AlphabetIndexer) mIndexer).setCursor(cursor);
				} else {
					mIndexer = getNewIndexer(cursor);
				}
			}
		}

		/**
		 * Clears every section flag so validateIndex reports each section afresh.
		 */
		private void initIndexLoding() {
			mAlphaLoading = false;
			mEtcLoading = false;
			mALoading = false;
			mBLoading = false;
			mCLoading = false;
			mDLoading = false;
			mELoading = false;
			mFLoading = false;
			mGLoading = false;
			mHLoading = false;
			mILoading = false;
			mJLoading = false;
			mKLoading = false;
			mLLoading = false;
			mMLoading = false;
			mNLoading = false;
			mOLoading = false;
			mPLoading = false;
			mQLoading = false;
			mRLoading = false;
			mSLoading = false;
			mTLoading = false;
			mULoading = false;
			mVLoading = false;
			mWLoading = false;
			mXLoading = false;
			mYLoading = false;
			mZLoading = false;
			mGiLoading = false;
			mGGiLoading = false;
			mNiLoading = false;
			mDiLoading = false;
			mDDiLoading = false;
			mRiLoading = false;
			mMiLoading = false;
			mBiLoading = false;
			mBBiLoading = false;
			mSiLoading = false;
			mSSiLoading = false;
			mEiLoading = false;
			mZiLoading = false;
			mZZiLoading = false;
			mCiLoading = false;
			mKiLoading = false;
			mTiLoading = false;
			mPiLoading = false;
			mHiLoading = false;
		}

		/**
		 * Maps a list position to a cursor index by subtracting the headers before it. Header
		 * positions are not in the map and come back unchanged. Example: position 4 maps to value
		 * 2 and gives row 2.
		 */
		private int getRealPosition(int position) {
			int lm_nRealPosition = position;
			if(mIndexCountToData.containsKey(position)) {
				lm_nRealPosition = mIndexCountToData.get(position);
				lm_nRealPosition = position - lm_nRealPosition;
			}

			return lm_nRealPosition;
		}

		/**
		 * A tap on a normal header (id indexView) enters pinch mode and drops the header view maps
		 * so they are rebuilt. A tap on a pinch header leaves pinch mode, restores the row layout
		 * and divider, and scrolls to that header's position.
		 */
		public void onClick(View view) {
			switch(view.getId()) {
				case R.id.indexView:
					if(!mPinch) {
						mPinch = true; 
						mList.setDividerHeight(0);
						mIndexViewOfRealPosition.clear();

						if(mRealPositionOfIndexView != null) {
							mRealPositionOfIndexView.clear();
						}
						super.onContentChanged();
					}
					break;
				case R.id.pinchIndexView:
					if(mPinch) {
						mPinch = false; 
						super.setViewResource(R.layout.friend_list_entry);
						mList.setDividerHeight(1);
						// Only a registered header can restore the position. For any other view
						// this only logs, after the layout and divider have already been switched
						// back.
						if(mRealPositionOfIndexView != null && mRealPositionOfIndexView.get(view) != null) {
							int i = mRealPositionOfIndexView.get(view);

							mIndexViewOfRealPosition.clear(); 
							mRealPositionOfIndexView.clear();
							super.onContentChanged();

							// Jumps to the tapped section's header in the full list.
							mList.setSelection(i);
						} else
							Logging.d("FriendList", "mRealPositionOfIndexView.get(v) == null");
					}
					break;
			}
		}

		private AlphabetNode getAlphabetNode(char alphabet) {
			AlphabetNode lm_nAlphabetNode = new AlphabetNode();
			lm_nAlphabetNode.mAlphabet = alphabet;
			lm_nAlphabetNode.mAlphabetWeight = getAlphabetWeight(alphabet);

			return lm_nAlphabetNode;
		}

		private int getAlphabetWeight(char alphabet) {
			// Sort weights: # is 0, A to Z are 1 to 26, the 19 hanCho initials are 27 to 45, and
			// anything else is 99. For example, 'C' is 3.
			int lm_nAlphabetWeight = 99;
			switch(alphabet) {
				case 'A':
					lm_nAlphabetWeight = 1;
					break;
				case 'B':
					lm_nAlphabetWeight = 2;
					break;
				case 'C':
					lm_nAlphabetWeight = 3;
					break;
				case 'D':
					lm_nAlphabetWeight = 4;
					break;
				case 'E':
					lm_nAlphabetWeight = 5;
					break;
				case 'F':
					lm_nAlphabetWeight = 6;
					break;
				case 'G':
					lm_nAlphabetWeight = 7;
					break;
				case 'H':
					lm_nAlphabetWeight = 8;
					break;
				case 'I':
					lm_nAlphabetWeight = 9;
					break;
				case 'J':
					lm_nAlphabetWeight = 10;
					break;
				case 'K':
					lm_nAlphabetWeight = 11;
					break;
				case 'L':
					lm_nAlphabetWeight = 12;
					break;
				case 'M':
					lm_nAlphabetWeight = 13;
					break;
				case 'N':
					lm_nAlphabetWeight = 14;
					break;
				case 'O':
					lm_nAlphabetWeight = 15;
					break;
				case 'P':
					lm_nAlphabetWeight = 16;
					break;
				case 'Q':
					lm_nAlphabetWeight = 17;
					break;
				case 'R':
					lm_nAlphabetWeight = 18;
					break;
				case 'S':
					lm_nAlphabetWeight = 19;
					break;
				case 'T':
					lm_nAlphabetWeight = 20;
					break;
				case 'U':
					lm_nAlphabetWeight = 21;
					break;
				case 'V':
					lm_nAlphabetWeight = 22;
					break;
				case 'W':
					lm_nAlphabetWeight = 23;
					break;
				case 'X':
					lm_nAlphabetWeight = 24;
					break;
				case 'Y':
					lm_nAlphabetWeight = 25;
					break;
				case 'Z':
					lm_nAlphabetWeight = 26;
					break;
				case '#':
					lm_nAlphabetWeight = 0;
					break;
				default:
					lm_nAlphabetWeight = alphabet == hanCho[0].charAt(0) ? 27
							: alphabet == hanCho[1].charAt(0) ? 28
									: alphabet == hanCho[2].charAt(0) ? 29
											: alphabet == hanCho[3].charAt(0) ? 30
													: alphabet == hanCho[4].charAt(0) ? 31
															: alphabet == hanCho[5].charAt(0) ? 32
																	: alphabet == hanCho[6].charAt(0) ? 33
																			: alphabet == hanCho[7].charAt(0) ? 34
																					: alphabet == hanCho[8].charAt(0) ? 35
																							: alphabet == hanCho[9].charAt(0) ? 36
																									: alphabet == hanCho[10].charAt(0) ? 37
																											: alphabet == hanCho[11]
																													.charAt(0) ? 38
																													: alphabet == hanCho[12]
																															.charAt(0) ? 39
																															: alphabet == hanCho[13]
																																	.charAt(0) ? 40
																																	: alphabet == hanCho[14]
																																			.charAt(0) ? 41
																																			: alphabet == hanCho[15]
																																					.charAt(0) ? 42
																																					: alphabet == hanCho[16]
																																							.charAt(0) ? 43
																																							: alphabet == hanCho[17]
																																									.charAt(0) ? 44
																																									: alphabet == hanCho[18]
																																											.charAt(0) ? 45 : 99;
					break;
			}
			return lm_nAlphabetWeight;
		}

		/**
		 * Builds the fast-scroll indexer over columnIndex with the Latin sections.
		 */
		private SectionIndexer getNewIndexer(Cursor cursor) {
			return new AlphabetIndexer(cursor, columnIndex, mCharSeq);
		}

		/**
		 * Friend rows use the superclass view type outside pinch mode. Headers, and every row in
		 * pinch mode, use IGNORE_ITEM_VIEW_TYPE, so the list does not recycle them.
		 */
		public int getItemViewType(int position) {
			return mIndexCountToData.containsKey(position) ? (mPinch ? Adapter.IGNORE_ITEM_VIEW_TYPE : super
					.getItemViewType(position)) : Adapter.IGNORE_ITEM_VIEW_TYPE;
		}

		/**
		 * Creates the indexer on demand if changeCursor has not yet run. Without a cursor it
		 * returns 0.
		 */
		public int getPositionForSection(int sectionIndex) {
			if(mIndexer == null) {
				Cursor lm_oCursor = getCursor();
				if(lm_oCursor == null)
					return 0;
				mIndexer = getNewIndexer(lm_oCursor);
			}

			return mIndexer.getPositionForSection(sectionIndex);
		}

		public int getSectionForPosition(int position) {

			return 0;
		}

		public Object[] getSections() {

			// Relies on mIndexer having been set by changeCursor or getPositionForSection.
			return (Object[]) mIndexer.getSections();
		}
	}


	/**
	 * A row's data. Kind 1 carries a friend profile, and kind 2 is the trailing count row with
	 * compareCount. The kind field comes from FriendEntryAdapter.Entry.
	 */
	static final class ViewEntry extends FriendEntryAdapter.Entry {
		public FriendEntry profile;
		public int compareCount;
	}

	/**
	 * The child views of a friend row and its current entry. newView stores it as the row's tag
	 * and bindView updates the entry.
	 */
	static class ViewCache {
		public ImageView photoView;
		public TextView lineView;
		public TextView dataView;
		public TextView moodView;
		public ProgressBar progressView;
		public CheckBox checkBox;
		public QuickSnsBadge frame;

		ViewEntry entry;
	}

	/**
	 * Stores the state statically for setDefaultFriendsView. A fling cancels all avatar work.
	 * Returning to idle calls getView on each visible child, so rows still showing the default
	 * avatar queue their fetches.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		mListViewScrollState = scrollState;

		switch(scrollState) {

			// When the list view is being scrolled with a finger, or when
			// the stylus is touching the screen.
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;

			// When the list view is being flung: drop pending avatar fetches.
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				clearImageFetching();
				break;

			// When the list view's scrolling animation has stopped:
			// rebind the visible rows so their avatars get fetched.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				final int firstPosition = view.getFirstVisiblePosition();
				final int count = view.getChildCount();

				for(int i = 0; i < count; i++) {
					final View v = view.getChildAt(i);
					// Passing the existing child makes getView rebind it in place.
					mAdapter.getView(firstPosition + i, v, view);
				}

				break;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * True when there is no printable key; otherwise the result is a case-sensitive substring test
	 * on the display name.
	 */
	private boolean containSearchKeyAndProfile(Profile p) {
		if(mSearchKey != null && mSearchKey.length() > 0 && TextUtils.isGraphic(mSearchKey)) {
			if(p.getDisplayName().contains(mSearchKey)) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts a new friend of this SNS, ignoring the user's own profile. The count and the trailing
	 * count row change on the UI thread, and the row is left alone while an update runs.
	 */
	public void onProfileAdded(Profile profile) {
		if(profile.getSnsId().equals(mSnsID)) {
			if(!profile.getOwnerId().equals(mUserID)) {
				runOnUiThread(new Runnable() {
					public void run() {
						mSiFriendsCompareCount++;
						if(!mIsUpdating)
							setCompareFriendsCount();
						if(mIsSearch) {
							Logging.v("FriendsList", " ==== mIsSearch  ==== ");
							if(!containSearchKeyAndProfile(profile)) {
							}
						}

					}
				});
			}
		}
	}

	/**
	 * Mirror of onProfileAdded for a removed profile, except that the owner is not filtered.
	 */
	public void onProfileRemoved(Profile profile) {
		if(profile.getSnsId().equals(mSnsID)) {
			runOnUiThread(new Runnable() {
				public void run() {
					mSiFriendsCompareCount--;
					if(!mIsUpdating)
						setCompareFriendsCount();
					if(mIsSearch) {
						if(!containSearchKeyAndProfile(profile)) {
						}
					}

				}
			});

		}
	}

	/**
	 * Acts only on a non-null profile of this SNS whose owner is the current user.
	 */
	public void onProfileUpdated(Profile profile) {
		if((profile == null || mSnsID.equals(profile.getSnsId())))
			if((profile == null || mUserID.equals(profile.getOwnerId())))
				if(profile != null) {
					if(profile.getSnsId().equals(mSnsID)) {
						Logging.v("FriendsList", " ==== onProfileUpdated  ==== ");
						if(mIsSearch) {
							if(!containSearchKeyAndProfile(profile)) {
							}
						}

					}
				}
	}

	/**
	 * Ends a server refresh on the UI thread. It hides the spinner, and if a refresh was running
	 * it rebuilds the list and restores its state. It then clears mRefreshMode so another refresh
	 * can start, and shows the no-data text when no entries remain.
	 */
	public void onProfileUpdateFinished() {
		runOnUiThread(new Runnable() {
			public void run() {
				if(listProgress != null && listProgress.getVisibility() == View.VISIBLE) {
					listProgress.setVisibility(View.GONE);
				}

				if(mRefreshMode == true) {

					buildEntries();
					dataChanged();

					if(mListState != null) {
						mList.onRestoreInstanceState(mListState);
						if(mListHasFocus) {
							mList.requestFocus();
						}
						mListHasFocus = false;
						mListState = null;
					}
					mRefreshMode = false;
				}

				if(mServiceEntries.size() == 0) {
					mTextView.setVisibility(View.VISIBLE);
				} else {
					mTextView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Stores the requested key and rebuilds on the UI thread unless an update runs. It then
	 * advances the title progress by 2 every 200 ms on the calling thread until onSearchStop sets
	 * isStop or the maximum is reached. A maximum of 100 takes about 50 steps, or 10 seconds.
	 */
	public void onSearchRequest(Editable arReqText) {

		if(arReqText == null) {
			mSearchKey = "";
		} else {
			mSearchKey = arReqText.toString();
		}

		isStop = false;

		runOnUiThread(new Runnable() {
			public void run() {
				if(mIsUpdating) {
					Logging.d("FriendsList", "11111111%");
				} else {
					if(!mIsListComplete) {
						buildEntries();
						Logging.d("FriendsList", "22222222%");
					} else {
						buildEntries();
						Logging.d("FriendsList", mSearchKey + " 33333333%");
					}

				}
			}
		});

		// advance the title bar progress until stopped or full
		while(!isStop && mTitle.getProgressValue() < mTitle.getProgressMaxValue()) {
			try {
				Thread.sleep(200);
			} catch(InterruptedException e) {

				e.printStackTrace();
			}
			mrHandler.post(new Runnable() {
				public void run() {
					if(!isStop) {
						mTitle.setProgressValue(mTitle.getProgressValue() + 2);
					}

				}
			});
		}
	}

	/**
	 * Uses the same key handling and progress loop as onSearchRequest but without a rebuild, and
	 * sets the progress directly on the calling thread.
	 */
	public void onRefresh(Editable arReqText) {

		if(arReqText == null) {
			mSearchKey = "";
		} else {
			mSearchKey = arReqText.toString();
		}

		isStop = false;
		while(!isStop && mTitle.getProgressValue() < mTitle.getProgressMaxValue()) {
			try {
				Thread.sleep(200);
			} catch(InterruptedException e) {

				e.printStackTrace();
			}
			if(!isStop)
				mTitle.setProgressValue(mTitle.getProgressValue() + 2);
		}

	}

	/**
	 * Also runs the superclass onStop, then ends the progress loops and resets the bar to 0
	 * through mrHandler.
	 */
	public void onSearchStop() {

		super.onStop();
		isStop = true;
		mrHandler.post(new Runnable() {
			public void run() {

				mTitle.setProgressValue(0);

			}
		});
	}

	/**
	 * hide keypad for search view
	 */
	private void hideKeypad() {
		// Keeps the soft keyboard hidden when the window gains focus. The search key opens it on
		// demand.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Derives the mode from the intent. ACTION_SEARCH is mode 1, plus setting mode with checkboxes
	 * when a from_module extra is present. ACTION_PICK is mode 2 with checkboxes; it becomes 4 for
	 * from_module PhotoGalleryViewActivity and 3 for any other from_module. Any other action
	 * finishes, though the method still reads the extras. Without a user_id extra, it starts the
	 * login screen for result 2002 when a logged-in main user exists, and finishes otherwise.
	 */
	private void setMode() {
		Intent intent = getIntent();
		String action = intent.getAction();

		if(action.equals(Intent.ACTION_SEARCH)) {
			mMode = 1;
			if(intent.getStringExtra("from_module") != null) {
				isCheckBoxDisplay = true;
				isSettingMode = true;
			}
		} else if(action.equals(Intent.ACTION_PICK)) {
			mMode = 2;
			isCheckBoxDisplay = true;

			if(intent.getStringExtra("from_module") != null) {
				if(intent.getStringExtra("from_module").equals("PhotoGalleryViewActivity"))
					mMode = 4;
				else
					mMode = 3;
			}
		} else {
			finish();
		}

		AccountManager = SnsManager.getInstance().getAccount(this);

		if(mMode != 1) {
			AccountManager.getAccountList();
		}
		mSnsID = intent.getStringExtra("sns_id");

		mUserID = intent.getStringExtra("user_id");
		if(mUserID == null) {
			if((AccountManager.getUserId(mSnsID, true) != null)
					&& (AccountManager.checkLogIn(mSnsID, true) == 1)) {
				Intent lm_oIntent = new Intent(UIConst.getSnsLoginAction(mSnsID));
				startActivityForResult(lm_oIntent, 2002);
			} else {
				Logging.v("FriendsList....................", "UserId is null");
				finish();
			}
		}
		// Null when the extra is missing; smartCheck accepts that.
		smartList = (HashSet<String>) intent.getSerializableExtra("smart_selected");
	}

	/**
	 * isMainAccount stays false when there is no main account.
	 */
	private void isMainAccountCheck() {
		String mainAccount = null;

		mainAccount = (String) AccountManager.getUserId(mSnsID, true);

		if(mainAccount != null) {
			if(mainAccount.equals(mUserID)) {
				isMainAccount = true;
			}
		}

	}

	/**
	 * Rebuilds the command bar from nothing: a mode-specific done button, wired only when enable
	 * is true, then a cancel button, then invalidateCmdBar. In mode 1, done either searches the
	 * server or saves to contacts. In mode 2 it returns the selection, in mode 3 it adds
	 * favorites, and in mode 4 it returns the typed name.
	 */
	private void createAddCmdLine(boolean enable) {

		View.OnClickListener listener = null;

		clearCmdItem();

		if(mMode == 1) {
			if(mIsSearchCmdBar) {
				String doneBtn = getString(R.string.done);
				if(enable) {
					listener = new View.OnClickListener() {
						public void onClick(View v) {
							Intent lm_oIntent = new Intent(
									"com.lge.sns.client.profile.FRIENDS_SERACH_VIEW");
							lm_oIntent.putExtra("sns_id", mSnsID);
							lm_oIntent.putExtra("user_id", mUserID);
							lm_oIntent.putExtra("user_name", mSearchKey);

							lm_oIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivityForResult(lm_oIntent, 2001);
						}
					};
				}
				addCmdItem(doneBtn, listener);
			} else {
				String doneBtn = getString(R.string.save_contact);
				if(enable) {
					listener = new View.OnClickListener() {
						public void onClick(View v) {
							if(selectedList.size() >= 1) {
								// Saving runs off the UI thread, and saveToContact posts its own
								// toasts.
								Thread thread = new Thread(new Runnable() {
									public void run() {
										saveToContact();
									}
								});
								thread.start();

								// Outside setting mode the list leaves checkbox mode at once. In
								// setting mode the result is RESULT_OK and the screen closes
								// without waiting for the save thread.
								if(!isSettingMode) {
									isCheckBoxDisplay = false;
									hideCmdBarLayout();
									mAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(FriendsList.this, R.string.import_friend_list,
											Toast.LENGTH_SHORT).show();
									Intent lm_oIntent = new Intent();
									setResult(RESULT_OK, lm_oIntent);
									finish();
								}
							}
						}
					};
				}

				addCmdItem(doneBtn, listener);
			}
		}

		// Modes 2 and 3 share the done label. The listener checks mMode again when pressed.
		if(mMode == 2
				|| mMode == 3) {
			String doneBtn = getString(R.string.done);

			if(enable) {
				listener = new View.OnClickListener() {
					public void onClick(View v) {

						if(mMode == 2) {
							sendToMessage();
							selectedList.clear();
							finish();
						} else {
							// The dialog stays up while the worker saves favorites, opens the
							// favorites screen and closes this one.
							mProgressDialog =
									ProgressDialog.show(FriendsList.this, "", getResources().
											getString(R.string.adding), true);
							mProgressDialog.show();
							new Thread() {
								public void run() {
									saveToFave();

									Intent i = new Intent();
									i.setAction("com.lge.sns.profile.intent.action.VIEW_FAVE_FRIENDS_MAIN");
									i.putExtra("sns_id", mSnsID);
									i.putExtra("user_id", mUserID);
									startActivity(i);
									selectedList.clear();
									mProgressDialog.dismiss();

									finish();

								}
							}.start();
						}

						mAdapter.notifyDataSetChanged();
					}
				};
			}
			addCmdItem(doneBtn, listener);

		}

		if(mMode == 4) {
			// Mode 4 never shows checkboxes.
			isCheckBoxDisplay = false;
			String doneBtn = getString(R.string.done);

			if(enable) {
				listener = new View.OnClickListener() {
					public void onClick(View v) {
						Intent lm_oIntent = new Intent();
						lm_oIntent.putExtra("sns_id", mSnsID);
						lm_oIntent.putExtra("user_id", mUserID);
						lm_oIntent.putExtra("display_name", mEditText.getText().toString().trim());
						setResult(RESULT_OK, lm_oIntent);
						finish();
					}
				};
			}
			addCmdItem(doneBtn, listener);
		}

		String cancelBtn = getString(R.string.cancel);
		// Cancel resets the selection and checkbox mode. Mode 3 returns to the favorites screen,
		// and mode 4 closes. Plain search closes when nothing was searched and nothing is listed,
		// and in every case clears the box, which can schedule a rebuild. Mode 2 and setting mode
		// return RESULT_CANCELED.
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				clearCmdItem();
				selectedList.clear();
				isCheckBoxDisplay = false;
				mIsSearchCmdBar = false;
				hideCmdBarLayout();
				mAdapter.notifyDataSetChanged();

				if(!(mMode == 2 || isSettingMode)) {
					if(mMode == 3) {
						Intent i = new Intent();
						i.setAction("com.lge.sns.profile.intent.action.VIEW_FAVE_FRIENDS_MAIN");
						i.putExtra("sns_id", mSnsID);
						i.putExtra("user_id", mUserID);
						startActivity(i);
						finish();
					} else if(mMode == 4) {
						finish();
					} else {
						if((mSearchKey == null || mSearchKey.equals(""))
								&& (tempCursor == null || tempCursor.getCount() < 1)) {
							finish();
						}
						mEditText.setText("");
					}
				} else {
					Intent lm_oIntent = new Intent();
					setResult(RESULT_CANCELED, lm_oIntent);
					finish();
				}
			}
		};
		addCmdItem(cancelBtn, listener);

		invalidateCmdBar();
	}

	/**
	 * Resolves the header drawables for the SNS id. "ok" reuses the "fb" drawables, and any other
	 * id leaves both at 0.
	 */
	private void getResourceId() {
		if(mPinchId == 0) {
			if(mSnsID.equals("fb")) {
				mPinchId = R.drawable.facebook_indexing_pinch;
			} else if(mSnsID.equals("tw")) {
				mPinchId = R.drawable.twitter_indexing_pinch;
			} else if(mSnsID.equals("ms")) {
				mPinchId = R.drawable.myspace_indexing_pinch;
			} else if(mSnsID.equals("ok")) {
				mPinchId = R.drawable.facebook_indexing_pinch;
			}
		}

		if(mFriendIndex == 0) {
			if(mSnsID.equals("fb")) {
				mFriendIndex = R.drawable.facebook_friend_index;
			} else if(mSnsID.equals("tw")) {
				mFriendIndex = R.drawable.twitter_friend_index;
			} else if(mSnsID.equals("ms")) {
				mFriendIndex = R.drawable.myspace_friend_index;
			} else if(mSnsID.equals("ok")) {
				mFriendIndex = R.drawable.facebook_friend_index;
			}
		}

	}

}
