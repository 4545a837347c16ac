/*
 * Shows the wall-to-wall feed between the signed-in user and one other person, lets the user post
 * to that wall, and supports deleting feeds one at a time or by multi-selection. onCreate reads
 * the sns, user, owner and author ids from the intent, then starts a background load whose results
 * come back through the IFeedFacade callbacks. Those callbacks change the shared feedList on the
 * UI thread, and the adapter reads that list directly. Avatars load on a static three-thread pool
 * and pass through a static soft-reference cache before a handler sets them on rows. The notified
 * flag decides when adapter refreshes run, and commentListForDel holds the multi-selection until a
 * delete thread takes a copy of it.
 */
package com.lge.sns.client.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.OnScrollListener;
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

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is registered with the feed facade as a listener for feeds and attachments, and is
 * also passed as the callback for wall-to-wall list requests.
 */
public class ProfileViewWtw extends Sns_Lime_Common_Activity implements IFeedFacade.FeedAttachmentUpdateListener,
		IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedUpdateListener {

	/**
	 * Created lazily with three threads in sendFetchImageMessage. The field is static, so every
	 * instance of this screen shares one pool.
	 */
	private static ExecutorService sImageFetchThreadPool;

	/**
	 * Avatars keyed by author id. Soft references let the runtime reclaim bitmaps under memory
	 * pressure, and a cleared reference is dropped when it is found. onStop empties the map, and
	 * because it is static that affects every instance.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Attachment thumbnails keyed by thumbnail file name and held by strong reference. This class
	 * only reads from it and adds to it.
	 */
	private static final HashMap<String, Bitmap> attachThumbMap = new HashMap<String, Bitmap>();

	/**
	 * getView reads this value to skip badge binding, avatar fetches and thumbnail loads while the
	 * list is in SCROLL_STATE_FLING.
	 */
	private static int mListViewScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private static SnsManager snsManager = SnsManager.getInstance();
	public static final Map<String, Date> updateMap = new HashMap<String, Date>();
	private LinearLayout mMainLayout;
	private LayoutInflater mInflater;
	private IMediaFacade mMediaFacade;

	private FrameLayout listProgress;

	/**
	 * Avatar views that still show the placeholder. ImageFetchHandler removes a view once its
	 * fetched bitmap has been set.
	 */
	private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();

	private ProgressDialog refreshDialog = null;
	private ProgressBar progress = null;

	private ImageFetchHandler mImageFetchHandler = new ImageFetchHandler();
	private Button updateStatusButton;
	private EditText updateStatusEdit;
	private final Handler mHandler = new Handler();
	/**
	 * The multi-selection for deletion, keyed by feed id. getView reads it to set checkboxes, and
	 * doDeleteProfileComment takes a copy of it and then empties it.
	 */
	private final HashMap<String, ProfileForDel> commentListForDel = new HashMap<String, ProfileForDel>();
	/**
	 * True while multi-select mode is on. getView, the click listeners, the options menu and the
	 * back key each behave differently in this mode.
	 */
	private boolean isCheckBoxDisplay = false;
	/**
	 * Page requested by the initial load in doGetThread. Older pages use the static pageNum
	 * instead.
	 */
	private int nPageNum = 1;
	private IProfileFacade profileFacade;
	private IAccountFacade accountFacade;
	private Profile othersProfile;
	private Feed selectedFeed;
	private final List<Feed> feedList = new ArrayList<Feed>();
	/**
	 * The person on the other side of the wall, chosen in getProfile. It stays null when the user
	 * is both owner and author.
	 */
	private String mOtherId = null;
	/**
	 * Set just before an older page is requested, so that onFeedUpdateStarted keeps the current
	 * list instead of clearing it. That callback resets it afterwards.
	 */
	private boolean isOldFeedMode = false;
	private boolean hasMoreOld = false;
	/**
	 * True when the user is neither owner nor author. The posting box is then hidden, and both
	 * multi-select and the Delete context item are left out.
	 */
	private boolean isOthersWalltowall = false;
	private Thread mThreadDelete;
	private Thread mThreadRefresh;
	private ListView mListView;
	private IFeedFacade mFeedFacade;
	private String mSnsId;
	private String mUserId;
	private String mOwnerId;
	private String mAuthorId;
	private String tHint;

	private WallListAdapterWTW mWallAdapter;
	private AccountUpdateListener mAccountUpdateListener;

	/** The text to post, taken on the UI thread before the box is cleared. */
	private String mPostText;

	/**
	 * Runs on its own thread from the post button's listener. It posts mPostText as a "walltowall"
	 * feed to mOtherId. Connection and response errors go to ExceptionManager, and nResult then
	 * stays 0.
	 */
	private Runnable postWallToWall = new Runnable() {
		public void run() {
			int nResult = 0;
			try {
				String getData = mPostText;
				Logging.d("SU", "nResult " + mSnsId + "/" + mUserId + "/" + mOtherId + "/" + getData);
				// Empty text skips the network call, so nResult stays 0 and no alert is shown.
				if (!Util.isEmpty(getData))
					nResult = mFeedFacade.postFeed(mSnsId, mUserId, mOtherId, "walltowall", getData);
			} catch (ServerConnectFail e) {
				ExceptionManager.processException(ProfileViewWtw.this, e, mSnsId, mUserId);
				e.printStackTrace();
			} catch (InvalidResponseException e) {
				ExceptionManager.processException(ProfileViewWtw.this, e, mSnsId, mUserId);
				e.printStackTrace();
			}

			// A result of 2 opens the privacy alert, which finishes the activity once it is
			// dismissed. showAlert moves the dialog onto the UI thread because this code runs in
			// the background.
			if (nResult == 2) {
				showAlert();
			}
		}
	};

	/**
	 * In multi-select mode a row tap toggles that feed's selection and rebinds only that row
	 * through getView with the same view, so its checkbox updates without a full notify. Outside
	 * the mode the tap opens the comment screen for the feed.
	 */
	public AdapterView.OnItemClickListener ChildClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedFeed = mWallAdapter.getChild(position);
			if (isCheckBoxDisplay) {
				final Feed selectedItem = mWallAdapter.getChild(position);
				AddNRemovedProfileComment(selectedItem);
				mWallAdapter.getView(position, view, parent);
			} else {
				goToComment(selectedFeed);
			}
		}
	};

	/**
	 * Requests page nPageNum in the background, passing this activity as the callback that
	 * receives the feeds. After the call, whether it succeeded or failed, it posts doUpdateFinish
	 * to mHandler so the dialog and thread reference are cleared on the UI thread.
	 */
	private final Runnable doGetThread = new Runnable() {
		public void run() {
			try {
				mFeedFacade.getWallToWallFeedList(mSnsId, mUserId, mOwnerId, mAuthorId, nPageNum,
						ProfileViewWtw.this);
			} catch (SnsException e) {
				// refreshDialog exists only after onCreateDialog has built it for id 1000, hence
				// the null check.
				if (refreshDialog != null)
					refreshDialog.dismiss();
				mThreadRefresh = null;
				e.printStackTrace();
			}
			mHandler.post(doUpdateFinish);
		}
	};

	/**
	 * Runs on the UI thread through mHandler. It dismisses the loading dialog if one was created
	 * and drops the refresh thread reference.
	 */
	private final Runnable doUpdateFinish = new Runnable() {

		@Override
		public void run() {

			boolean isWaitting = false;
			while (isWaitting) {
				try {
					mThreadRefresh.join();
					isWaitting = true;
				} catch (InterruptedException e) {
					Logging.e("SU", "mThreadRefresh.join() - InterruptedException", e);
				}
			}
			if (refreshDialog != null)
				refreshDialog.dismiss();
			mThreadRefresh = null;
		}
	};

	/**
	 * Handles requests for older feeds. isOldFeedMode is set first so onFeedUpdateStarted keeps
	 * the rows already loaded. This call passes mUserId and mOwnerId in the owner and author
	 * slots, unlike doGetThread. pageNum moves on only when the request returns without an
	 * SnsException, so a failed page is asked for again on the next click.
	 */
	View.OnClickListener oldFeedOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				isOldFeedMode = true;
				mFeedFacade.getWallToWallFeedList(mSnsId, mUserId, mUserId, mOwnerId, pageNum,
						ProfileViewWtw.this);
				pageNum++;
			} catch (SnsException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Static and starting at 2, because doGetThread loads page 1. Being static, it keeps counting
	 * across instances of this screen.
	 */
	private static int pageNum = 2;

	/**
	 * Posted by the delete thread as its last step. The join therefore waits only until that
	 * thread's run returns, and it is retried if interrupted. The selection is then cleared on the
	 * UI thread.
	 */
	private final Runnable doDeleteFinish = new Runnable() {
		public void run() {

			boolean isWaitting = false;
			while (!isWaitting) {
				try {
					if (mThreadDelete != null)
						mThreadDelete.join();
					isWaitting = true;
				} catch (InterruptedException e) {
					Logging.e("SU", "mThreadDelete.join() - InterruptedException", e);
				}
			}
			mThreadDelete = null;
			commentListForDel.clear();
		}
	};

	/**
	 * Same join as doDeleteFinish, but the selection is left alone. doDeleteProfileComment has
	 * already emptied it before the thread started.
	 */
	private final Runnable doDeleteStop = new Runnable() {
		public void run() {

			boolean isWaitting = false;
			while (!isWaitting) {
				try {
					if (mThreadDelete != null)
						mThreadDelete.join();
					isWaitting = true;
				} catch (InterruptedException e) {
					Logging.e("SU", "mThreadDelete.join() - InterruptedException", e);
				}
			}
			mThreadDelete = null;
		}
	};

	/**
	 * The intent must carry a non-null "user_id", because mUserId.equals is called on it here and
	 * in getProfile.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitleBarStyle(0);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mSnsId = intent.getStringExtra("sns_id");
		mUserId = intent.getStringExtra("user_id");
		mOwnerId = intent.getStringExtra("owner_id");
		mAuthorId = intent.getStringExtra("author_id");

		ExceptionManager.processEnvCheck(this, mSnsId, mUserId);
		
		Logging.d("SU", mSnsId + "/" + mUserId + "/" + mOwnerId + "/" + mAuthorId);

		mMainLayout = getMainLayout();
		mInflater = LayoutInflater.from(this);
		// Old children are removed so the inflated layout does not appear twice in the shared main
		// layout.
		if (mMainLayout.getChildCount() != 0)
			mMainLayout.removeAllViews();

		mMainLayout.addView(mInflater.inflate(R.layout.profile_view_layout_wtw, mMainLayout, false));

		progress = mTitle.getCirCleProgress();
		listProgress = (FrameLayout) findViewById(R.id.list_progress);
		listProgress.setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.profile_content_view3_list);

		// profileFacade must be set before getProfile runs. getProfile fetches othersProfile
		// synchronously, and tHint below reads that profile's display name.
		profileFacade = snsManager.getProfile(this);
		getProfile();
		mFeedFacade = snsManager.getFeeds(this);
		mMediaFacade = snsManager.getMedia(this);
		// The listener is registered before the refresh thread starts, so callbacks from the first
		// load are not missed.
		mFeedFacade.addFeedUpdateListener(mSnsId, this);

		accountFacade = snsManager.getAccount(this);
		mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
		accountFacade.addAccountListener(mAccountUpdateListener);

		mTitle.setTitleBackground(UIConst.getTitleResourceId("fb"));
		mTitle.setTitleIcon("fb");
		mTitle.setTitleText(getString(R.string.wall_to_wall));

		// The adapter is handed feedList itself. All later changes to the list go through that
		// same object, made on the UI thread by the feed callbacks.
		feedList.clear();
		mWallAdapter = new WallListAdapterWTW(ProfileViewWtw.this, R.layout.profile_list_wall_item, feedList);

		mListView.setBackgroundDrawable(null);
		mListView.setAdapter(mWallAdapter);

		mListView.setOnItemClickListener(ChildClickListener);

		mListView.setOnCreateContextMenuListener(this);

		// Starts the first page load. Rows arrive later through onFeedAdded, and
		// onFeedUpdateFinished hides the progress views.
		mThreadRefresh = new Thread(null, doGetThread);
		mThreadRefresh.start();

		updateStatusEdit = (EditText) findViewById(R.id.edit_my_status_wtw);
		updateStatusButton = (Button) findViewById(R.id.post_feed);
		// The button stays disabled until the TextWatcher below sees text that is not blank.
		updateStatusButton.setEnabled(false);
		tHint = getString(R.string.wtw_hint, othersProfile != null ? othersProfile.getDisplayName() : "");

		// Only the wall owner or the author may post here. For anyone else the posting layout is
		// hidden and isOthersWalltowall turns off deletion.
		if (!mUserId.equals(mOwnerId) && !mUserId.equals(mAuthorId)) {
			findViewById(R.id.wall_to_wall_layout).setVisibility(View.GONE);
			isOthersWalltowall = true;
		} else {
			updateStatusEdit.setHint(tHint);
			updateStatusEdit.setVisibility(View.VISIBLE);
			updateStatusEdit.setFocusable(true);

			updateStatusButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The text is copied on the UI thread before setText("") below clears the box,
					// because postWallToWall reads mPostText from another thread.
					mPostText = updateStatusEdit.getText().toString();
					Thread submitThread = new Thread(postWallToWall);
					submitThread.start();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

					updateStatusEdit.setHint(tHint);
					// Re-arms the notify flag so the next onFeedAdded, such as the echo of this
					// post, refreshes the list at once.
					notified = true;

					updateStatusEdit.setText("");
				}
			});

		}

		// Enables posting only when the trimmed text is not empty. For example "   " keeps the
		// button disabled, while " hi " enables it.
		updateStatusEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (updateStatusEdit.getText().toString().trim().equals(""))
					updateStatusButton.setEnabled(false);
				else
					updateStatusButton.setEnabled(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// The command bar starts hidden and appears only once multi-select mode is entered.
		hideCmdBarLayout();
	}

	@Override
	protected void onStop() {
		// Clearing the static cache here means getView shows placeholders and fetches avatars
		// again when rows are rebound later.
		mPhotoCache.clear();

		super.onStop();
	}

	/**
	 * The menu is rebuilt every time it opens. In multi-select mode it offers select all (id 1)
	 * and deselect all (id 2). Otherwise it offers multiselect (id 3), but only to the owner or
	 * author and only when feeds are loaded.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.clear();

		if (isCheckBoxDisplay) {
			menu.add(0, 1, 1, R.string.select_all).setIcon(R.drawable.ic_menu_select_all);
			menu.add(0, 2, 2, R.string.deselect_all).setIcon(R.drawable.ic_menu_deselect_all);
		} else if (!isOthersWalltowall && feedList != null && !feedList.isEmpty()) {
			menu.add(0, 3, 1, getString(R.string.multiselect)).setIcon(R.drawable.ic_menu_multiselect_gallery);
		}

		return true;

	}

	/**
	 * Posts the privacy-error dialog to the UI thread, so background threads may call it. OK
	 * dismisses the dialog and finishes the activity. The message names the other person, or uses
	 * an empty name when the profile was not loaded.
	 */
	private void showAlert() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(ProfileViewWtw.this).setTitle(R.string.privacy_error).setMessage(
						getString(R.string.privacy_error_text, othersProfile != null ? othersProfile.getDisplayName() : "")).setPositiveButton(
						R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								dialog.dismiss();
								finish();
							}
						}).create().show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Adds an entry for every loaded feed, replacing any entry with the same feed id. It then
		// rebuilds the command bar with Delete enabled.
		case 1:

			for (int i = 0; i < feedList.size(); i++) {
				Feed feed = feedList.get(i);
				ProfileForDel del = new ProfileForDel();
				del.setDelFeedId(feed.getFeedId());
				del.setDelSnsId(feed.getSnsId());
				del.setDelUserId(feed.getUserId());
				commentListForDel.put(feed.getFeedId(), del);

			}

			mWallAdapter.notifyDataSetChanged();
			createCommandLineWallMulitySelect(true);

			return true;

		// Empties the selection and rebuilds the bar with Delete given no listener.
		case 2:

			commentListForDel.clear();

			mWallAdapter.notifyDataSetChanged();
			createCommandLineWallMulitySelect(false);

			return true;

		// Enters multi-select mode. The adapter refresh makes each row show its checkbox, the
		// posting box is hidden and the soft keyboard is closed.
		case 3: // multiselect

			isCheckBoxDisplay = true;
			mWallAdapter.notifyDataSetChanged();
			createCommandLineWallMulitySelect(false);

			if (!isOthersWalltowall) {
				findViewById(R.id.wall_to_wall_layout).setVisibility(View.GONE);
			}

			showCmdBarLayout();

			InputMethodManager iMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			iMgr.hideSoftInputFromWindow(updateStatusEdit.getWindowToken(), 0);

			return true;
		}

		return false;
	}

	/**
	 * Rebuilds the command bar with Delete and Cancel. With fOk false, Delete gets a null
	 * listener. With fOk true it asks for confirmation, but only when at least one feed is
	 * selected. The toggle methods call this on the first selection and when the last one is
	 * removed.
	 */
	private void createCommandLineWallMulitySelect(boolean fOk) {
		clearCmdItem();
		addCmdItem(getString(R.string.delete), !fOk ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentListForDel.size() >= 1) {
					confirmDlg();
				}
			}
		});
		// Cancel leaves multi-select mode, shows the posting box again for the owner or author,
		// clears the selection and hides the bar.
		addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCheckBoxDisplay = false;
				if (!isOthersWalltowall) {
					findViewById(R.id.wall_to_wall_layout).setVisibility(View.VISIBLE);
				}
				commentListForDel.clear();
				mWallAdapter.notifyDataSetChanged();
				clearCmdItem();
				invalidateCmdBar();

				hideCmdBarLayout();
			}
		});
		invalidateCmdBar();
	}

	/**
	 * Confirm Dialog box for confirm the deletion of selected feeds.
	 * 
	 */
	private void confirmDlg() {
		// OK starts the delete before leaving the mode. doDeleteProfileComment copies
		// commentListForDel, so it must run while the selection is still filled.
		new AlertDialog.Builder(ProfileViewWtw.this).setMessage(R.string.popup_confirm_delete_selected)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						doDeleteProfileComment();
						isCheckBoxDisplay = false;
						if (!isOthersWalltowall) {
							findViewById(R.id.wall_to_wall_layout).setVisibility(View.VISIBLE);
						}
						mWallAdapter.notifyDataSetChanged();
						clearCmdItem();
						invalidateCmdBar();

						hideCmdBarLayout();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create().show();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1000:
			refreshDialog = new ProgressDialog(this);
			refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			refreshDialog.setMessage(getString(R.string.loading));
			dialog = refreshDialog;
			break;
		}

		return dialog;
	}

	/**
	 * Picks the other party from three cases. If the user is the author but not the owner, the
	 * owner is chosen. If the user is the owner but not the author, the author is chosen. If the
	 * user is neither, the author is chosen. For example user A, owner B, author A gives B. When
	 * the user is both, mOtherId stays null and no profile is fetched. Exceptions are swallowed,
	 * which leaves othersProfile null, and its callers fall back to an empty name.
	 */
	private void getProfile() {
		try {
			if (!mUserId.equals(mOwnerId) && mUserId.equals(mAuthorId)) {
				mOtherId = mOwnerId;
			}
			if (mUserId.equals(mOwnerId) && !mUserId.equals(mAuthorId)) {
				mOtherId = mAuthorId;
			}
			if (!mUserId.equals(mOwnerId) && !mUserId.equals(mAuthorId)) {
				mOtherId = mAuthorId;
			}
			Logging.d("SU", "OtherID =" + mOtherId);

			if (mOtherId != null)
				othersProfile = profileFacade.getProfile(mSnsId, mUserId, mOtherId);
		} catch (Exception e) {
		}

	}

	/**
	 * Both listeners registered in onCreate are removed here, so the facades stop calling back
	 * into this finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logging.d("SU", "Destroy~~~~~~~~~~~~~~~~~~~");
		mFeedFacade.removeFeedUpdateListener(mSnsId, this);
		if (mAccountUpdateListener != null) {
			accountFacade.removeAccountListener(mAccountUpdateListener);
		}
	}

	/**
	 * Created as a field while the activity is constructed, so its messages are handled on that
	 * thread's looper, the one getView runs on. For message 1 it reads the author id from the
	 * view's current Feed tag and sets that author's cached avatar. A reclaimed reference is
	 * dropped from the cache and the placeholder is kept.
	 */
	private class ImageFetchHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			if (isFinishing()) {
				return;
			}
			switch (message.what) {
			case 1:
				ImageView imageView = (ImageView) message.obj;
				if (imageView != null) {
					String userId = ((Feed) imageView.getTag()).getAuthorId();
					if (userId != null) {
						SoftReference<Bitmap> photoRef = mPhotoCache.get(userId);
						if (photoRef == null) {
							break;
						}
						Bitmap photo = photoRef.get();
						if (photo == null) {
							mPhotoCache.remove(userId);
							break;
						}
						synchronized (imageView) {
							String currentUserId = ((Feed) imageView.getTag()).getAuthorId();
							if (currentUserId.equals(userId)) {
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

	/*
	 * Queues a background fetch of the author's avatar for the given view.
	 */
	private void sendFetchImageMessage(ImageView imageView) {
		// The ImageView must carry a Feed tag, which getView sets before calling here. The lock
		// covers the lazy pool creation and the write of mImageFetcher. An author id of null skips
		// the fetch, so the placeholder stays.
		String userId = ((Feed) imageView.getTag()).getAuthorId();
		if (userId != null) {
			Feed feed = (Feed) imageView.getTag();
			String avaUrl = feed.getAvatarUrl();
			synchronized (this) {
				mImageFetcher = new ImageLoader(userId, avaUrl, imageView);
				if (sImageFetchThreadPool == null) {
					sImageFetchThreadPool = Executors.newFixedThreadPool(3);
				}
				sImageFetchThreadPool.execute(mImageFetcher);
			}
		}
	}

	private ImageLoader mImageFetcher;

	/**
	 * Runs on a pool thread. If the activity is finishing it returns at once. When the fetch fails
	 * or runs out of memory the photo is null, nothing is posted and the row keeps its
	 * placeholder.
	 */
	private class ImageLoader implements Runnable {
		private ImageView mImageView;
		String authorId;
		private String avaUrl;

		public ImageLoader(String userId, String avatarUrl, ImageView aImageView) {
			authorId = userId;
			mImageView = aImageView;
			avaUrl = avatarUrl;
		}

		public void run() {
			if (isFinishing()) {
				return;
			}
			Bitmap photo = null;
			try {
				photo = profileFacade.getProfileAvatar(mSnsId, mUserId, authorId, avaUrl);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if (photo != null) {
				final Bitmap fetched = photo;
				// The cache write is posted to the handler rather than done here, so mPhotoCache
				// is changed only on the handler's thread. It is posted before message 1 is sent
				// to the same handler, so the entry already exists when that message is handled.
				mImageFetchHandler.post(new Runnable() {
					public void run() {
						mPhotoCache.put(authorId, new SoftReference<Bitmap>(fetched));
					}
				});
				Message msg = new Message();
				msg.what = 1;
				msg.obj = mImageView;
				mImageFetchHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * The count and the rows come from the outer feedList, the same list given to the ArrayAdapter
	 * constructor.
	 */
	private class WallListAdapterWTW extends ArrayAdapter<Feed> {
		private final int mTextViewResourceId;
		private final Context mContext;
		private final LayoutInflater mInflater;

		public WallListAdapterWTW(Context context, int textViewResourceId, List<Feed> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			mTextViewResourceId = textViewResourceId;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return feedList == null ? 0 : feedList.size();
		}

		/**
		 * Returns null when the position is past the end. For example, with 3 feeds position 3
		 * gives null. Callers such as getView skip binding in that case.
		 */
		public Feed getChild(int position) {
			return feedList.size() > 0 && feedList.size() > position ? feedList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one feed row. Views are recycled, so every optional part is first reset to hidden
		 * or to its default and then switched on for the current feed. Skipping a reset would let
		 * an earlier row's attachments, links or checkbox state show through.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Feed wallFeed = null;
			// A recycled view without a ViewHolder tag is treated like a missing view and inflated
			// fresh.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(mTextViewResourceId, null, false);
				holder = new ViewHolder();
				holder.MessageView = (TextView) convertView.findViewById(R.id.item_message);
				holder.publishedView = (TextView) convertView.findViewById(R.id.item_published);
				holder.quickFrame = (QuickSnsBadge) convertView.findViewById(R.id.quick_frame);
				holder.newIconView = (ImageView) convertView.findViewById(R.id.item_new_icon);
				holder.photoPublishedIconView = (ImageView) convertView.findViewById(R.id.item_published_photo_icon);
				holder.postedImageView[0] = (ImageView) convertView.findViewById(R.id.item_posted_image);
				holder.postedImageView[1] = (ImageView) convertView.findViewById(R.id.item_posted_image2);
				holder.postedImageView[2] = (ImageView) convertView.findViewById(R.id.item_posted_image3);
				holder.frameLayout[0] = (FrameLayout) convertView.findViewById(R.id.frame_posted_image);
				holder.frameLayout[1] = (FrameLayout) convertView.findViewById(R.id.frame_posted_image2);
				holder.frameLayout[2] = (FrameLayout) convertView.findViewById(R.id.frame_posted_image3);
				holder.cLay = (LinearLayout) convertView.findViewById(R.id.item_comment_layout);
				holder.lLay = (LinearLayout) convertView.findViewById(R.id.item_like_layout);
				holder.cmtView = (TextView) convertView.findViewById(R.id.item_comments_link);
				holder.cmt_icon = (ImageView) convertView.findViewById(R.id.cmt_icon);
				holder.likeView = (TextView) convertView.findViewById(R.id.item_like_link);
				holder.like_icon = (ImageView) convertView.findViewById(R.id.like_icon);
				holder.albumNameView = (Button) convertView.findViewById(R.id.item_album_link);
				holder.newPhotoNumView = (TextView) convertView.findViewById(R.id.item_new_photo_num);
				holder.attachName = (Button) convertView.findViewById(R.id.full_desc_attach_name);
				holder.attachDesc = (TextView) convertView.findViewById(R.id.full_desc_description);
				holder.wtwIconView = (Button) convertView.findViewById(R.id.item_wtw_link);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_check);
				holder.item_like_link_layout_adjust = (LinearLayout) convertView
						.findViewById(R.id.item_like_link_layout);
				convertView.setTag(holder);
				Logging.d("SU", "new convertView=" + convertView + ", position=" + position);
			} else {
				if (convertView == null || convertView.getTag() == null) {
					return null;
				}
				holder = (ViewHolder) convertView.getTag();
				Logging.d("SU", "existed convertView=" + convertView + ", position=" + position);
			}

			wallFeed = getChild(position);
			if (wallFeed != null) {

				holder.photoPublishedIconView.setVisibility(View.GONE);
				holder.attachName.setVisibility(View.GONE);
				holder.attachDesc.setVisibility(View.GONE);
				holder.albumNameView.setVisibility(View.GONE);
				holder.newPhotoNumView.setVisibility(View.GONE);
				{
					for (int k = 0; k < 3; k++) {
						holder.postedImageView[k].setVisibility(View.GONE);
						holder.frameLayout[k].setVisibility(View.GONE);
					}
				}

				holder.wtwIconView.setVisibility(View.GONE);
				holder.wtwIconView.setFocusable(false);
				holder.item_like_link_layout_adjust.setVisibility(View.VISIBLE);

				holder.checkBox.setVisibility(View.GONE);
				holder.cLay.setVisibility(View.VISIBLE);
				holder.lLay.setVisibility(View.VISIBLE);
				String auId = wallFeed.getAuthorId();
				// The badge is cleared first. While the list is not flinging it is then filled:
				// with three arguments for friends, and with the "N" variant for non-friends, but
				// only when the viewer is not the owner and the author is not the owner.
				holder.quickFrame.assignInfo(null, null, null);
				if (mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING) {
					if (wallFeed.getIsFriend() == 1) {
						holder.quickFrame.assignInfo(mSnsId, mUserId, auId);
					} else if (wallFeed.getIsFriend() != 1 && !mUserId.equals(mOwnerId) && !auId.equals(mOwnerId)) {
						holder.quickFrame.assignInfo(mSnsId, mUserId, auId, "N");
					}
				}
				String authorId = auId;

				// The Feed tag is how sendFetchImageMessage and ImageFetchHandler find the author
				// id and avatar URL for this view.
				holder.newIconView.setTag(wallFeed);

				// A reclaimed soft reference is removed, and the row then falls through to the
				// placeholder and a new fetch.
				SoftReference<Bitmap> avatarRef = mPhotoCache.get(authorId);
				Bitmap avatar = null;
				if (avatarRef != null) {
					avatar = avatarRef.get();
					if (avatar == null) {
						mPhotoCache.remove(authorId);
					}
				}

				// If the SoftReference has expired, fetch the Bitmap in the
				// background.
				if (avatar != null) {
					holder.newIconView.setImageBitmap(avatar);
				} else {
					// The placeholder depends on the network id. No fetch is queued during a
					// fling, so those rows keep the placeholder until they are bound again.
					holder.newIconView.setImageResource(UIConst.getNoImageResourceId(mSnsId));
					mItemsMissingImages.add(holder.newIconView);
					// Invoke the thumbnail loader to fetch the thumbnail using
					// a background
					// thread.
					if (mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING)
						sendFetchImageMessage(holder.newIconView);
				}

				// Set the title and content fields of the list item.
				String displayName = wallFeed.getDisplayName();

				SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
				// The name falls back from display name to user name and then to "". The color and
				// bold spans cover only the name, not the trailing space. For example "Ann" gives
				// the text "Ann " with spans over 0 to 3.
				if (Util.isEmpty(displayName)) {
					displayName = wallFeed.getUserName();
				}
				if (displayName == null)
					displayName = "";
				stringBuilder.append(displayName + " ");
				stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), 0, displayName.length(),
						256);
				stringBuilder.setSpan(new BoldText(Typeface.BOLD), 0, displayName.length(),
						256);
				Integer textResource = null;
				// The category picks the small type icon. "profileStatus", unknown categories and
				// a null category leave textResource null, which sends the row to the plain-text
				// branch further down.
				if (wallFeed.getCategory() != null) {
					if (wallFeed.getCategory().equals("photo"))
						textResource = R.drawable.facebook_icon_small_photo;
					else if (wallFeed.getCategory().equals("profileStatus"))
						textResource = null;
					else if (wallFeed.getCategory().equals("video"))
						textResource = R.drawable.facebook_icon_small_video;
					else if (wallFeed.getCategory().equals("link")) {
						textResource = R.drawable.facebook_icon_small_link;
					} else if (wallFeed.getCategory().equals("note")) {
						textResource = R.drawable.facebook_icon_small_memo;
					} else if (wallFeed.getCategory().equals("event")) {
						textResource = R.drawable.facebook_icon_small_event;
					}
				}

				String attachmentUrl = "";
				if (textResource != null) {
					if (wallFeed.getCategory().equals("photo") || wallFeed.getCategory().equals("link")
							|| wallFeed.getCategory().equals("video") || wallFeed.getCategory().equals("note")
							|| wallFeed.getCategory().equals("event")) {
						List<FeedAttachment> attachList = null;
						int attachCount = 0;
						if (wallFeed.getFeedAttachmentCnt() > 0) {
							// At most three attachments are shown, one for each image slot. For
							// example, 5 attachments give attachCount 3.
							attachCount = Math.min(wallFeed.getFeedAttachmentCnt(), 3);
							for (int i = 0; i < attachCount; i++) {
								attachList = wallFeed.getFeedAttachment();
								String attachInfo = null;
								// While flinging, attachInfo stays null, so no thumbnail is
								// decoded during fast scrolls and the slot takes one of the
								// fallbacks below.
								if (mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING
										&& attachList != null && attachList.size() > i) {
									attachInfo = attachList.get(i).getThumbnailFile();
								}

								if (attachInfo != null) {
									if (attachList != null && attachList.size() > i
											&& attachList.get(i).getMediaType().equals("others")) {
										holder.bitmap = null;
										holder.postedImageView[i].setVisibility(View.GONE);
										holder.frameLayout[i].setVisibility(View.GONE);
									} else {
										// Thumbnails are loaded through the media facade on this
										// thread only when they are not yet cached. A null result
										// is not cached, so it is asked for again the next time
										// the row binds.
										if (attachThumbMap.get(attachInfo) == null) {
											holder.bitmap = mMediaFacade.getAttachmentPhoto(mSnsId, attachInfo);
											if (holder.bitmap != null) {
												attachThumbMap.put(attachInfo, holder.bitmap);
											}
											Logging.d("SU", "attachThumbMap.put " + attachInfo);
										} else {
											holder.bitmap = attachThumbMap.get(attachInfo);
											Logging.d("SU", "attachThumbMap.get " + attachInfo);
										}
									}
								} else {
									holder.bitmap = null;
								}

								// With a bitmap, the slot shows it unless the media type is
								// "others". The click target follows the category. Video, note and
								// event open the attachment URL. A photo whose author is its
								// owner, with isFriend 0 or 1, opens photo detail, or the web when
								// there is no folder name. Other photos open the URL.
								if (holder.bitmap != null) {
									holder.postedImageView[i].setImageBitmap(holder.bitmap);
									if (attachList != null && attachList.size() > i
											&& attachList.get(i).getMediaType().equals("others")) {
										holder.bitmap = null;
										holder.postedImageView[i].setVisibility(View.GONE);
										holder.frameLayout[i].setVisibility(View.GONE);
									} else {
										holder.postedImageView[i].setVisibility(View.VISIBLE);
									}

									holder.postedImageView[i].setFocusable(false);
									holder.attachName.setFocusable(false);
									if (attachList.size() > i
											&& (wallFeed.getCategory().equals("photo")
													|| wallFeed.getCategory().equals("video")
													|| wallFeed.getCategory().equals("note")
													|| wallFeed.getCategory().equals("event"))) {
										if (wallFeed.getCategory().equals("video")
												|| wallFeed.getCategory().equals("note")
												|| wallFeed.getCategory().equals("link")
												|| wallFeed.getCategory().equals("event")) {
											holder.postedImageView[i].setTag(attachList.get(i).getAttachmentUrl());
											holder.postedImageView[i].setOnClickListener(linkToWebOnClickListener);
										} else if ((wallFeed.getIsFriend() == 0 || wallFeed.getIsFriend() == 1)
												&& wallFeed.getAuthorId().equals(wallFeed.getOwnerId())) {
											// The slash-joined tag is split again by
											// photoDetailOnClickListener, which reads six fields
											// by position. None of the parts may contain "/", or
											// the fields shift.
											holder.postedImageView[i].setTag(auId
													+ "/"
													+ attachList.get(i).getFolderId()
													+ "/"
													+ attachList.get(i).getPictureId()
													+ "/"
													+ attachList.get(i).getThumbnailFile()
													+ "/"
													+ attachList.get(i).getFolderName()
													+ "/"
													+ wallFeed.getOwnerNickName());
											holder.postedImageView[i].setOnClickListener(attachList.get(i)
													.getFolderName() == null ? linkToWebOnClickListener
													: photoDetailOnClickListener);
										} else {
											holder.postedImageView[i].setTag(attachList.get(i).getAttachmentUrl());
											holder.postedImageView[i].setOnClickListener(linkToWebOnClickListener);
										}
									}
									holder.frameLayout[i].setVisibility(View.VISIBLE);
								} else if (attachList != null && attachList.size() > i
										&& attachList.get(i).getMediaType().equals("others")) {
									holder.postedImageView[i].setVisibility(View.GONE);
									holder.frameLayout[i].setVisibility(View.GONE);
								} else if (wallFeed.getCategory().equals("link")
										|| wallFeed.getCategory().equals("note")
										|| wallFeed.getCategory().equals("event")) {
								} else {
									holder.postedImageView[i].setImageResource(R.drawable.frame_list_picture_border_n);
									holder.postedImageView[i].setVisibility(View.VISIBLE);
									holder.frameLayout[i].setVisibility(View.VISIBLE);

								}

								// For video, note, link and event the slot links to the attachment
								// URL, and the name and description rows are filled. Every
								// attachment in the loop writes to the same two views, so the last
								// one processed is the one shown.
								if (attachList != null) {
									if (wallFeed.getCategory().equals("video") || wallFeed.getCategory().equals("note")
											|| wallFeed.getCategory().equals("link")
											|| wallFeed.getCategory().equals("event")) {
										attachmentUrl = attachList.get(i).getAttachmentUrl();
										holder.postedImageView[i].setTag(attachmentUrl);
										holder.postedImageView[i].setOnClickListener(linkToWebOnClickListener);
										String attachDescript = "";
										// set attach_name
										if (!Util.isEmpty(attachList.get(i).getAttachName())) {
											holder.attachName.setText(attachList.get(i).getAttachName());
											holder.attachName.setVisibility(View.VISIBLE);
											holder.attachName.setTag(attachList.get(i).getAttachmentUrl());
											holder.attachName.setOnClickListener(linkToWebOnClickListener);
											// Events show time and location. Other categories show
											// the caption, then a newline, then the attachment
											// description. Without an attachment name, only link
											// and swf rows get a caption and description,
											// separated by a blank line.
											if (wallFeed.getCategory().equals("event")) {
												attachDescript = "Time: " + attachList.get(i).getEventTime()
														+ "\nLocation: " + attachList.get(i).getEventLoc();
											} else {
												attachDescript += wallFeed.getCaption() + "\n";
												Logging.d("SU", wallFeed.getContent() + "=>" + wallFeed.getCaption());
												attachDescript += attachList.get(i).getDescript();
											}
										} else {
											holder.attachName.setVisibility(View.GONE);
											if (wallFeed.getCategory().equals("link")
													|| wallFeed.getCategory().equals("swf")) {
												attachDescript += wallFeed.getCaption() + "\n\n";
												attachDescript += attachList.get(i).getDescript();
											}
										}
										if (!Util.isEmpty(attachDescript)) {
											holder.attachDesc.setText(attachDescript);
											holder.attachDesc.setVisibility(View.VISIBLE);
										} else {
											holder.attachDesc.setVisibility(View.GONE);
										}
									}
								}
							}
							// The album link uses the first attachment's folder. For isFriend 0 or
							// 1, the album button, the published time and the type icon all get
							// the same tag and open the album.
							String folderName = null;
							String folderId = null;
							if (wallFeed.getCategory().equals("photo") || wallFeed.getCategory().equals("video")) {
								if (attachList != null && attachList.size() > 0) {
									folderName = attachList.get(0).getFolderName();
									folderId = attachList.get(0).getFolderId();
								}

								holder.albumNameView.setFocusable(false);

								if (!Util.isEmpty(folderName)) {
									holder.albumNameView.setText(folderName);
									holder.albumNameView.setVisibility(View.VISIBLE);
									if (wallFeed.getIsFriend() == 0 || wallFeed.getIsFriend() == 1) {
										String alTag = auId + "/" + folderId + "/" + attachList.get(0).getPictureId()
												+ "/" + attachList.get(0).getThumbnailFile() + "/"
												+ attachList.get(0).getFolderName() + "/" + wallFeed.getOwnerNickName();
										Logging.d("SU", "set album link => " + alTag);
										holder.albumNameView.setTag(alTag);
										holder.albumNameView.setOnClickListener(albumDetailClickListener);
										holder.publishedView.setTag(alTag);
										holder.publishedView.setOnClickListener(albumDetailClickListener);
										holder.photoPublishedIconView.setTag(alTag);
										holder.photoPublishedIconView.setOnClickListener(albumDetailClickListener);
									}
								}
								// A photo feed's caption is parsed as a decimal count of new
								// photos. For example "4" gives the feed_new_photo_num string for
								// 4. An empty caption hides the line.
								if (wallFeed.getCategory().equals("photo")) {
									String caption = wallFeed.getCaption();
									if (Util.isEmpty(caption)) {
										holder.newPhotoNumView.setVisibility(View.GONE);
									} else {
										holder.newPhotoNumView.setText(getString(R.string.feed_new_photo_num,
												Integer.parseInt(caption)));
										holder.newPhotoNumView.setVisibility(View.VISIBLE);
									}
								}
								holder.newPhotoNumView.setFocusable(false);
							}
						}

						String content = wallFeed.getContent();
						if (Util.isEmpty(content))
							content = "";
						stringBuilder.append(content);
						holder.MessageView.setText(stringBuilder);
						holder.photoPublishedIconView.setImageResource(textResource);
						holder.photoPublishedIconView.setVisibility(View.VISIBLE);

						// photo, video etc
					} else {
						stringBuilder.append(getString(textResource.intValue()));
						holder.MessageView.setText(stringBuilder);
					}

				} else {
					// Rows without a type icon show their content, and the name and description of
					// the first attachment if there is one.
					String summary = wallFeed.getContent();
					if (wallFeed.getCategory() != null && wallFeed.getCategory().equals("link")) {
						summary = summary.concat(" " + attachmentUrl);
					}
					stringBuilder.append(summary);
					holder.MessageView.setText(stringBuilder);

					List<FeedAttachment> attachList = wallFeed.getFeedAttachment();
					if (attachList != null && attachList.size() > 0) {
						if (!Util.isEmpty(attachList.get(0).getAttachName())) {
							holder.attachName.setText(attachList.get(0).getAttachName());
							holder.attachName.setVisibility(View.VISIBLE);
							holder.attachName.setTag(attachList.get(0).getAttachmentUrl());
							holder.attachName.setOnClickListener(linkToWebOnClickListener);
						}
						String attachDescript = attachList.get(0).getDescript();
						if (!Util.isEmpty(attachDescript)) {
							holder.attachDesc.setText(attachDescript);
							holder.attachDesc.setVisibility(View.VISIBLE);
						} else {
							holder.attachDesc.setVisibility(View.GONE);
						}
					}
				}
				// A final copy lets the click listeners below open this row's feed.
				final Feed feed = wallFeed;
				holder.MessageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (feed != null && !isCheckBoxDisplay) {
							goToComment(feed);
						}
					}
				});

				holder.MessageView.setFocusable(false);

				// The relative time text is built once and stored on the feed with
				// setTextPublished, so later binds reuse it. Feeds with a non-zero _Id measure
				// from feedTime to itself, and the rest measure from feedTime to now. A source
				// adds " via " and its name.
				if (wallFeed.getTextPublished() == null) {
					Date feedTime = wallFeed.getPublished();
					if (feedTime != null) {
						Date toTime;
						if (wallFeed.get_Id() != 0) {
							toTime = feedTime;
						} else {
							toTime = new Date(System.currentTimeMillis());
						}
						String published = Util.getRelativeTimeSpanString(mContext, feedTime, toTime, mSnsId);

						if (!Util.isEmpty(wallFeed.getSource())) {
							published = published + " via " + wallFeed.getSource();
						}
						holder.publishedView.setText(published);
						wallFeed.setTextPublished(published);
					}

				} else {
					holder.publishedView.setText(wallFeed.getTextPublished());
				}

				// Comments(+like)
				SpannableStringBuilder sb = new SpannableStringBuilder();
				String comment = null;
				Logging.d("SU", "Comment count ===> " + wallFeed.getCommentCnt());

				// More than one comment uses the plural string, exactly one uses the single
				// string, and zero hides the comment layout and its icon. The likes below follow
				// the same pattern.
				if (wallFeed.getCommentCnt() > 1) {
					comment = getString(R.string.link_comments, wallFeed.getCommentCnt());
					holder.cmt_icon.setVisibility(View.VISIBLE);
				} else if (wallFeed.getCommentCnt() == 1) {
					comment = getString(R.string.link_one_comment, wallFeed.getCommentCnt());
					holder.cmt_icon.setVisibility(View.VISIBLE);
				} else if (wallFeed.getCommentCnt() == 0) {
					comment = "";
					holder.cmt_icon.setVisibility(View.GONE);
					holder.cLay.setVisibility(View.GONE);
				}
				sb.append(comment);
				// The bold span covers the whole label. sb is cleared afterwards and reused for
				// the like label.
				sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), 256);
				holder.cmtView.setText(sb);
				holder.cmtView.setFocusable(false);
				holder.cmtView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToComment(feed);
					}
				});

				sb.clear();

				String like = null;
				Logging.d("SU", "Like count ===> " + wallFeed.getLikeCnt());

				if (wallFeed.getLikeCnt() > 1) {
					like = getString(R.string.like_people, wallFeed.getLikeCnt());
					holder.like_icon.setVisibility(View.VISIBLE);
				} else if (wallFeed.getLikeCnt() == 1) {
					like = getString(R.string.like_one_person);
					holder.like_icon.setVisibility(View.VISIBLE);
				} else if (wallFeed.getLikeCnt() == 0) {
					like = "";
					holder.like_icon.setVisibility(View.GONE);
					holder.lLay.setVisibility(View.GONE);
				}
				sb.append(like);
				sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), 256);
				holder.likeView.setText(sb);
				holder.likeView.setFocusable(false);
				holder.likeView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToComment(feed);
					}
				});

				// LinkMovementMethod is set only when the view allows clickable links and does not
				// already have it.
				MovementMethod m = holder.likeView.getMovementMethod();
				if ((m == null || !(m instanceof LinkMovementMethod))) {
					if (holder.likeView.getLinksClickable()) {
						holder.likeView.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}

				// With no comments and no likes, the whole comment and like row is hidden. The
				// reset above shows it again for the next feed.
				if (wallFeed.getCommentCnt() == 0 && wallFeed.getLikeCnt() == 0) {
					holder.item_like_link_layout_adjust.setVisibility(View.GONE);
				}

				// Check Box
				if (isCheckBoxDisplay) {

					holder.MessageView.setLinksClickable(false);
					holder.cmtView.setClickable(false);
					holder.likeView.setClickable(false);
					holder.albumNameView.setClickable(false);
					holder.attachDesc.setClickable(false);
					holder.attachName.setClickable(false);
					holder.publishedView.setClickable(false);
					holder.postedImageView[0].setClickable(false);
					holder.postedImageView[1].setClickable(false);
					holder.postedImageView[2].setClickable(false);
					holder.MessageView.setMovementMethod(null);

					ProfileForDel delCmt = commentListForDel.get(wallFeed.getFeedId());

					holder.checkBox.setVisibility(View.VISIBLE);
					if (delCmt != null) {
						if (delCmt.getDelFeedId() != null)
							holder.checkBox.setChecked(true);
						else
							holder.checkBox.setChecked(false);
					}
					holder.checkBox.setTag(wallFeed);
					// A checkbox tap toggles the selection through addNRemoveDelList and sets the
					// box from its return value, which is true when the feed is now selected.
					holder.checkBox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							CheckBox checkBox = (CheckBox) view;
							Feed selectedFeed = (Feed) view.getTag();
							Boolean isRemoved = addNRemoveDelList(selectedFeed);
							checkBox.setChecked(isRemoved);
						}
					});

					// This decides the final checked state. When no entry exists, delCmt is null,
					// and the map never holds null values, so the box is unchecked.
					if (commentListForDel.containsValue(delCmt)) {
						holder.checkBox.setChecked(true);
					} else {
						holder.checkBox.setChecked(false);
					}
					holder.quickFrame.assignInfo(null, null, null);
					holder.checkBox.setFocusable(false);
					convertView.setFocusable(false);
				} else { // No check box
					// Outside multi-select mode the message listener and the link and click
					// behavior turned off by the check branch are restored, because recycled views
					// may come from that branch.
					holder.MessageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (feed != null && !isCheckBoxDisplay) {
								goToComment(feed);
							}
						}
					});
					holder.MessageView.setLinksClickable(true);
					MovementMethod method = holder.MessageView.getMovementMethod();
					if ((method == null || !(method instanceof LinkMovementMethod))) {
						if (holder.MessageView.getLinksClickable()) {
							holder.MessageView.setMovementMethod(LinkMovementMethod.getInstance());
						}
					}
					holder.cmtView.setClickable(true);
					holder.likeView.setClickable(true);
					holder.albumNameView.setClickable(true);
					holder.publishedView.setClickable(true);
					holder.attachDesc.setClickable(true);
					holder.attachName.setClickable(true);
					holder.postedImageView[0].setClickable(true);
					holder.postedImageView[1].setClickable(true);
					holder.postedImageView[2].setClickable(true);
				}
			}
			return convertView;
		}

		/**
		 * One holder per inflated row caches its child views. bitmap is only scratch space while
		 * the attachment slots are bound.
		 */
		class ViewHolder {
			QuickSnsBadge quickFrame;
			TextView cmtView;
			ImageView like_icon;
			ImageView cmt_icon;
			Button albumNameView;
			TextView newPhotoNumView;
			Button attachName;
			TextView attachDesc;
			Button wtwIconView;
			TextView MessageView;
			ImageView newIconView;
			ImageView photoPublishedIconView;
			ImageView[] postedImageView = new ImageView[3];
			FrameLayout[] frameLayout = new FrameLayout[3];
			TextView publishedView;
			LinearLayout cLay;
			LinearLayout lLay;
			LinearLayout item_like_link_layout_adjust;
			TextView likeView;
			CheckBox checkBox;
			Bitmap bitmap;
		}

		/**
		 * The tag is owner/folder/... and only the first two fields are read. If the folder is not
		 * known locally, the folder list is refreshed and the photo grid is opened by action with
		 * the folder id. Otherwise the folder's Uri is viewed. Connection and response errors are
		 * only logged.
		 */
		View.OnClickListener albumDetailClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String albumTag = (String) v.getTag();
				if (albumTag != null) {
					String[] strs = albumTag.split("/");
					String ownerId = strs[0];
					String folderId = strs[1];
					try {
						MediaFolder mediaFolder = mMediaFacade.getMediaFolder(mSnsId, mUserId, ownerId, folderId);
						if (folderId != null) {
							Logging.d("Folder ...................", folderId);
						} else {
							Logging.d("Folder ...................", "Null................................");
						}

						if (mediaFolder == null) {
							mMediaFacade.refreshMediaFolderList(mSnsId, mUserId, ownerId);
							Intent intent = new Intent("com.lge.sns.media.action.PHOTO_GRIDE_VIEW");
							intent.putExtra("sns_id", mSnsId);
							intent.putExtra("user_id", mUserId);
							intent.putExtra("friends_id", ownerId);
							intent.putExtra("folder_id", folderId);
							startActivity(intent);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, mediaFolder.getUri());
							intent.putExtra("sns_id", mSnsId);
							intent.putExtra("user_id", mUserId);
							intent.putExtra("friends_id", ownerId);
							startActivity(intent);
						}
					} catch (ServerConnectFail e) {
						e.printStackTrace();
					} catch (InvalidResponseException e) {
						e.printStackTrace();
					}

				}
			}
		};

		/**
		 * Ignored in multi-select mode. Otherwise the view's tag must be a URL string, which is
		 * opened with ACTION_VIEW.
		 */
		View.OnClickListener linkToWebOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCheckBoxDisplay) {
					String linkUrl = (String) v.getTag();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
					startActivity(intent);
				}
			}
		};

		/**
		 * Reads all six slash-separated fields from the tag. When the folder is known locally, its
		 * folder id and user name are used instead of the values from the tag.
		 */
		View.OnClickListener photoDetailOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logging.d("SU", "photoDetailOnClickListener click");
				if (!isCheckBoxDisplay) {
					String fileId = (String) v.getTag();
					if (fileId != null) {
						String[] strs = fileId.split("/");
						String ownerId = strs[0];
						String folderId = strs[1];
						String attachPicId = strs[2];
						String attachFileId = strs[3];
						String folderName = strs[4];
						String ownerName = strs[5];
						MediaFolder mediaFolder = mMediaFacade.getMediaFolder(mSnsId, mUserId, ownerId, folderId);
						if (mediaFolder == null) {
							Logging.d("SU", "mediaFolder null " + folderId + "::" + attachFileId + "::" + attachPicId
									+ "::");
							Intent intent = new Intent("com.lge.sns.media.action.PHOTO_GALLERY_VIEW");
							intent.setType("vnd.android.cursor.item/vnd.lge.sns.media.file");
							intent.putExtra("sns_id", mSnsId);
							intent.putExtra("user_id", mUserId);
							intent.putExtra("friends_id", ownerId);
							intent.putExtra("folder_name", folderName);
							intent.putExtra("folder_id", folderId);
							intent.putExtra("at_user_name", ownerName);
							intent.putExtra("media_id", attachPicId);
							intent.putExtra("file_id", attachFileId);
							intent.putExtra("from_where", "wall");
							startActivity(intent);
						} else {
							Logging.d("SU", "mediaFolder not null " + mediaFolder.getFolderId() + "::" + attachFileId
									+ "::" + attachPicId + "::");
							Intent intent = new Intent("com.lge.sns.media.action.PHOTO_GALLERY_VIEW",
									mediaFolder.getUri());
							intent.setType("vnd.android.cursor.item/vnd.lge.sns.media.file");
							intent.putExtra("sns_id", mSnsId);
							intent.putExtra("user_id", mUserId);
							intent.putExtra("friends_id", ownerId);
							intent.putExtra("folder_name", folderName);
							intent.putExtra("folder_id", mediaFolder.getFolderId());
							intent.putExtra("at_user_name", mediaFolder.getUserName());
							intent.putExtra("media_id", attachPicId);
							intent.putExtra("file_id", attachFileId);
							intent.putExtra("from_where", "wall");
							startActivity(intent);
						}
					}
				}
			}
		};

		/**
		 * Merges an attachment into the first feed with the same id. An existing attachment with
		 * the same thumbnail file is replaced, and otherwise the new one is appended. For
		 * thumbnails [a, b], an incoming b replaces index 1 and an incoming c is appended. The k =
		 * -1 marks that a replacement happened. No notify happens here; the list redraws on a
		 * later notifyJob.
		 */
		public void updateFeedAttachment(FeedAttachment feedAttachment) {
			Logging.d("SU", "mAdapter.updateFeedAttachment()");
			int index = -1;
			for (int i = 0; i < feedList.size(); i++) {
				if (feedAttachment.getFeedId().equals(feedList.get(i).getFeedId())) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				Feed feed = feedList.get(index);
				Logging.d("SU", "updateFeedAttachment()-" + "feed.getFeedId()=" + feed.getFeedId());

				ArrayList<FeedAttachment> faList = feed.getFeedAttachment();
				if (faList == null)
					faList = new ArrayList<FeedAttachment>();
				if (faList != null) {
					int k;
					for (k = 0; k < faList.size(); k++) {
						if (faList.get(k).getThumbnailFile().equals(feedAttachment.getThumbnailFile())) {
							faList.set(k, feedAttachment);
							k = -1;
							break;
						}
					}
					if (k != -1) {
						faList.add(feedAttachment);
					}

					feed.setFeedAttachment(faList);
					feedList.set(index, feed);
				}
			}

		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Keeps feedList newest first by inserting before the first feed that is not newer. For
		 * published times [10, 8, 5], a new feed at 8 goes to index 1, ahead of the existing 8.
		 */
		public int addFeed(Feed feed) {
			int location = findLocation(feedList, feed);
			feedList.add(location, feed);
			return location;
		}

		private int findLocation(List<Feed> feeds, Feed feed) {
			int size = feeds.size();
			for (int i = 0; i < size; i++) {
				Feed currentFeed = feeds.get(i);
				if (currentFeed.getPublished().compareTo(feed.getPublished()) <= 0) {
					return i;
				}
			}
			return size;
		}

		/**
		 * Returns the list size when nothing matches, which removeFeed treats as not found. A feed
		 * whose id is "empty" never matches.
		 */
		private int findFeed(Feed feed) {
			int size = feedList.size();
			for (int i = 0; i < size; i++) {
				Feed currentFeed = feedList.get(i);
				if (!feed.getFeedId().equals("empty") && currentFeed.getFeedId().equals(feed.getFeedId())) {
					return i;
				}
			}
			return size;
		}

		/**
		 * Replaces a matching feed in place but keeps its old title. If several entries match, the
		 * last one is replaced. No notify happens here.
		 */
		public void updateFeed(Feed feed) {
			Logging.d("SU", "mAdapter.updateFeed()");

			int index = -1;
			for (int i = 0; i < feedList.size(); i++) {
				if (feed.getFeedId().equals(feedList.get(i).getFeedId())) {
					feed.setTitle(feedList.get(i).getTitle());
					index = i;
				}
			}
			if (index != -1) {
				feedList.set(index, feed);
			}
		}

		/**
		 * Unlike addFeed and updateFeed, this notifies the adapter itself once something is
		 * removed.
		 */
		public void removeFeed(Feed feed) {
			int findFeed = findFeed(feed);
			Logging.d("SU", "mAdapter.removeFeed()size " + feedList.size() + "index : " + findFeed);

			if (findFeed < feedList.size()) {
				feedList.remove(findFeed);

				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Toggles a feed in the selection and returns the new state. Delete is enabled on the first
	 * selection and disabled when the last one is removed.
	 */
	private Boolean AddNRemovedProfileComment(Feed feed) {

		ProfileForDel tDel = commentListForDel.get(feed.getFeedId());

		if (tDel != null) {
			commentListForDel.remove(feed.getFeedId());
			if (commentListForDel.size() == 0) // No check
				createCommandLineWallMulitySelect(false);
			return false;
		} else {
			ProfileForDel _delComment = new ProfileForDel();
			_delComment.setDelSnsId(feed.getSnsId());
			_delComment.setDelUserId(feed.getUserId());
			_delComment.setDelFeedId(feed.getFeedId());

			if (_delComment != null) {
				commentListForDel.put(feed.getFeedId(), _delComment);
			}
			if (commentListForDel.size() == 1) // Check one item
				createCommandLineWallMulitySelect(true);
			return true;
		}
	}

	/**
	 * A selection entry. Of its fields, only the feed id is read back, by the delete thread and by
	 * the checkbox binding.
	 */
	public class ProfileForDel {

		public void setDelSnsId(String delSnsId) {
			this.delSnsId = delSnsId;
		}

		public void setDelUserId(String delUserId) {
			this.delUserId = delUserId;
		}

		private String delSnsId;
		private String delUserId;
		private String delFeedId;

		public String getDelFeedId() {
			return delFeedId;
		}

		public void setDelFeedId(String delFeedId) {
			this.delFeedId = delFeedId;
		}
	}

	/**
	 * The selection is copied and cleared on the UI thread, and the thread then deletes the copied
	 * feeds one after another. result holds only the last call's code. 1 posts doDeleteFinish, 0
	 * posts doDeleteStop, and any other value posts neither, so mThreadDelete is not cleared.
	 */
	private void doDeleteProfileComment() {
		final HashMap<String, ProfileForDel> delMap = new HashMap<String, ProfileForDel>(commentListForDel);
		commentListForDel.clear();
		final Iterator<String> itr = delMap.keySet().iterator();

		mThreadDelete = new Thread(null, new Runnable() {
			public void run() {
				int result = 0;
				// The iterator walks a copy of commentListForDel taken on the UI thread, which
				// clears the map before this thread starts.
				while (itr.hasNext() == true) {
					String key = itr.next();
					ProfileForDel keyValue = delMap.get(key);
					if (keyValue != null) {
						try {
							result = mFeedFacade.deleteFeed(mSnsId, mUserId, "walltowall", keyValue.getDelFeedId());
						} catch (ServerConnectFail e) {
							ExceptionManager.processException(ProfileViewWtw.this, e, mSnsId, mUserId);
							e.printStackTrace();
						} catch (InvalidResponseException e) {
							ExceptionManager.processException(ProfileViewWtw.this, e, mSnsId, mUserId);
							e.printStackTrace();
						}
					}
				}

				if (refreshDialog != null)
					refreshDialog.dismiss();

				if (result == 1)
					mHandler.post(doDeleteFinish);
				else if (result == 0)
					mHandler.post(doDeleteStop);
			}
		});
		mThreadDelete.start();
	}

	/**
	 * Long-press records the row in selectedFeed, which onContextItemSelected deletes. Delete is
	 * offered only to the owner or author. A null feed gives an empty menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Logging.e("SU", "bad menuInfo", e);
			return;
		}

		selectedFeed = mWallAdapter.getChild(info.position);
		if (selectedFeed != null) {
			Logging.d("SU", "SELF CALL..:::" + info.position);
			if (!isOthersWalltowall) {
				menu.setHeaderTitle(selectedFeed.getDisplayName());
				menu.add(0, 0, 0, R.string.delete);
			}
		}
	}

	/**
	 * Same toggle as AddNRemovedProfileComment, used by the checkbox. Removal uses the stored feed
	 * id, which matches the key because both come from the same feed id.
	 */
	private boolean addNRemoveDelList(Feed selectedFeed) {

		Logging.d("SU", "Del Feed ID " + selectedFeed.getFeedId());
		ProfileForDel tDel = commentListForDel.get(selectedFeed.getFeedId());

		if (tDel != null) {
			String delFeedId = tDel.getDelFeedId();
			commentListForDel.remove(delFeedId);
			if (commentListForDel.size() == 0) // No check
				createCommandLineWallMulitySelect(false);
			return false;
		} else {
			ProfileForDel _delComment = new ProfileForDel();
			_delComment.setDelFeedId(selectedFeed.getFeedId());
			_delComment.setDelSnsId(selectedFeed.getSnsId());
			_delComment.setDelUserId(selectedFeed.getUserId());
			commentListForDel.put(selectedFeed.getFeedId(), _delComment);
			if (commentListForDel.size() == 1) // Check one item
				createCommandLineWallMulitySelect(true);
			return true;
		}
	}

	/**
	 * Deletes selectedFeed on a background thread. The result code is not checked, and errors go
	 * to ExceptionManager.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
			mThreadDelete = new Thread(null, new Runnable() {
				public void run() {
					try {
						mFeedFacade.deleteFeed(mSnsId, mUserId, "walltowall", selectedFeed.getFeedId());
					} catch (ServerConnectFail e) {
						ExceptionManager.processException(ProfileViewWtw.this, e, mSnsId, mUserId);
						e.printStackTrace();
					} catch (InvalidResponseException e) {
						ExceptionManager.processException(ProfileViewWtw.this, e, mSnsId, mUserId);
						e.printStackTrace();
					}
				}
			});
			mThreadDelete.start();
			return true;
		}
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Back first leaves multi-select mode and clears the selection. A second back finishes the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (isCheckBoxDisplay) {
				isCheckBoxDisplay = false;
				if (!isOthersWalltowall) {
					findViewById(R.id.wall_to_wall_layout).setVisibility(View.VISIBLE);
				}
				commentListForDel.clear();
				mWallAdapter.notifyDataSetChanged();
				clearCmdItem();
				invalidateCmdBar();
				hideCmdBarLayout();
			} else {
				finish();
			}
			return true;
		}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Adds fake bold and dithering on top of the style, so the name looks bold even when the font
	 * has no bold face.
	 */
	private class BoldText extends StyleSpan {

		public BoldText(int style) {
			super(style);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setFakeBoldText(true);
			ds.setDither(true);
		}

	}

	/**
	 * Opens the comment screen by action, passing the whole Feed as an extra along with its id,
	 * owner and user name.
	 */
	private void goToComment(Feed feed) {
		// Go to Comment UI
		Intent intent = new Intent("com.lge.sns.feed.intent.action.WRITE_FEED_COMMENT");
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		intent.putExtra("feed_id", feed.getFeedId());
		intent.putExtra("friends_id", feed.getOwnerId());
		intent.putExtra("user_name", feed.getUserName());
		intent.putExtra("feed_type", "wall");
		intent.putExtra("feed", feed);

		startActivity(intent);
	}

	/**
	 * Counts rows added in the current update. It is reset when an update starts and when it
	 * finishes, and it is only changed, never used for a decision.
	 */
	int count = 0;
	/**
	 * While true, onFeedUpdated and onFeedRemoved refresh the adapter through notifyJob.
	 * onFeedAdded sets it to false. notifyJob, the post button, and onFeedAttachmentFinished when
	 * the feed is not on screen set it back to true.
	 */
	boolean notified = true;
	/**
	 * Holds the same activity lock as the attachment merge in onFeedAttachmentAdded, so a refresh
	 * and a merge do not overlap.
	 */
	Runnable notifyJob = new Runnable() {
		@Override
		public void run() {
			synchronized (ProfileViewWtw.this) {
				mWallAdapter.notifyDataSetChanged();
				Logging.d("SU", "notifyJob!!!!!!!!!!!");
				notified = true;
			}

		}
	};

	/**
	 * The list is cleared on the UI thread for a fresh load. For an older page it is kept, and the
	 * flag is used up.
	 */
	@Override
	public void onFeedUpdateStarted(String snsId, String userId) {
		count = 0;
		Logging.d("SU", "onFeedUpdateStarted");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listProgress != null && listProgress.getVisibility() == View.GONE) {
					listProgress.setVisibility(View.VISIBLE);
				}
				if (progress != null && progress.getVisibility() == View.GONE) {
					progress.setVisibility(View.VISIBLE);
				}
				if (!isOldFeedMode) {
					feedList.clear();
				} else {
					isOldFeedMode = false;
				}
			}
		});

	}

	/**
	 * Failures are reported through ExceptionManager. The progress views are not reset here.
	 */
	@Override
	public void onFeedUpdateFail(String snsId, String userId, SnsException e) {
		ExceptionManager.processException(this, e, mSnsId, mUserId);
	}

	@Override
	public void onFeedAdded(final Feed feed) {
		Logging.d("SU", "=>onFeedAdded!! " + feed.getContent());

		// Only wall-to-wall feeds of this screen's network are taken. addFeed keeps the list
		// newest first.
		if (mSnsId.equals(feed.getSnsId()) && feed.getFeedType().equals("walltowall")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWallAdapter.addFeed(feed);
					mWallAdapter.notifyDataSetChanged();
					count++;
					// Every add notifies the adapter at once, so the list never holds rows it was
					// not told about. This runnable is already on the UI thread, so runOnUiThread
					// runs notifyJob at once, and notifyJob sets notified back to true. The next
					// line then clears it.
					if (notified) {
						runOnUiThread(notifyJob);
					}

					notified = false;
				}

			});

		}
	}

	/**
	 * updateFeed does not notify, so while notified is false the change shows up on the next
	 * refresh.
	 */
	@Override
	public void onFeedUpdated(final Feed feed) {
		if (mSnsId.equals(feed.getSnsId()) && feed.getFeedType().equals("walltowall")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWallAdapter.updateFeed(feed);

					if (notified) {
						runOnUiThread(notifyJob);
					}
				}

			});

		}
	}

	/**
	 * removeFeed already notifies when it removes something, so notifyJob here only adds a second
	 * refresh.
	 */
	@Override
	public void onFeedRemoved(final Feed feed) {
		Logging.d("SU", "onFeedRemoved " + feed.getFeedType());
		if (mSnsId.equals(feed.getSnsId()) && feed.getFeedType().equals("walltowall")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWallAdapter.removeFeed(feed);
					if (notified) {
						runOnUiThread(notifyJob);
					}
				}

			});

		}
	}

	/**
	 * On the UI thread this hides both progress views, resets the list to fill the remaining space
	 * with weight 1, runs a final refresh and stores whether an older page exists.
	 */
	@Override
	public void onFeedUpdateFinished(String snsId, String userId, final int feedCount, final boolean nextPage) {

		Logging.d("SU", "WHY>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + nextPage);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listProgress != null && listProgress.getVisibility() == View.VISIBLE) {
					listProgress.setVisibility(View.GONE);
				}
				if (progress != null && progress.getVisibility() == View.VISIBLE) {
					progress.setVisibility(View.GONE);
				}

				android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.weight = 1;
				mListView.setLayoutParams(lp);
				runOnUiThread(notifyJob);
				Logging.d("SU", "onFeedUpdateFinished2");
				count = 0;
				Logging.d("SU", "final feedList size()....................." + feedList.size());
				Logging.d("SU", "final feedCount....................." + feedCount);

				hasMoreOld = nextPage;
				count = 0;

			}
		});
	}

	/**
	 * Only "wall" attachments are handled. The method checks four rows starting at the first
	 * visible one. For example, with first visible 10 it checks rows 10 to 13. If the feed is
	 * among them the list refreshes now. If not, notified is set so the next update event
	 * refreshes it.
	 */
	@Override
	public void onFeedAttachmentFinished(String snsId, String userId, final String feedId, final String feedType,
			final int attachmentCount) {

		if (feedType.equals("wall")) {
			Logging.d("SU", "onFeedAttachmentFinished " + feedId);
			final int firstVisiblePosition = mListView.getFirstVisiblePosition();

			int i = firstVisiblePosition;

			while (i < firstVisiblePosition + 4) {

				Feed feed = null;
				if (feedList != null && feedList.size() > i) {
					feed = feedList.get(i);
				}
				if (feed != null) {
					if (feed.getFeedId().equals(feedId)) {
						runOnUiThread(notifyJob);
						Logging.d("SU", "onFeedAttachmentFinished runOnUiThread(notifyJob)");
						break;
					}
				}
				i++;

			}
			if (i == firstVisiblePosition + 4) {
				notified = true;
				Logging.d("SU", "onFeedAttachmentFinished notified = true;");
			}
		}
	}

	/**
	 * The refresh callbacks are left empty. Loading state on this screen is driven by the update
	 * started and finished callbacks instead.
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
	 * Only "wall" attachments are handled. The merge runs on the UI thread under the activity
	 * lock, and the list redraws on a later notifyJob.
	 */
	@Override
	public void onFeedAttachmentAdded(final FeedAttachment feedAttachment) {
		if (feedAttachment.getFeedType().equals("wall")) {
			synchronized (this) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						synchronized (ProfileViewWtw.this) {
							Logging.d("SU", "onFeedAttachmentAdded -------------- 4 " + notified);
							mWallAdapter.updateFeedAttachment(feedAttachment);
						}

					}
				});
			}
		}
	}

	@Override
	public void onFeedAttachmentStarted() {

	}

}
