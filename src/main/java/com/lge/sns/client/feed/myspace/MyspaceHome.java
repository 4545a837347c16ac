/*
 * Shows the signed-in user's stream feed for the "ms" network as a paged list. Around the list sit
 * a status bar, banners for friend requests and new messages, and context actions to delete or
 * like a feed. onCreate registers this activity with the feed, attachment, profile and account
 * facades, then asks the feed facade for page 1. The facade answers through the listener
 * callbacks, which move their list changes onto the UI thread and into feedList.get(0), the single
 * list the adapter renders. The refreshMode, isOldFeedMode and finished flags track which kind of
 * load is running and gate new ones, while notified and notifyJob coalesce adapter refreshes.
 */
package com.lge.sns.client.feed.myspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.lge.sns.client.feed.ContextCache;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyspaceHome extends Sns_Lime_Common_Activity implements
		OnScrollListener, IFeedFacade.FeedAttachmentUpdateListener,
		IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedUpdateListener,
		IProfileFacade.ProfileUpdateListener {
	public static final Integer FACEBOOK_FRIEND_REQUEST_COUNT = 1;

	/**
	 * Static, so every instance shares one SnsManager; all five facades below are obtained from it
	 * in onCreate.
	 */
	private static SnsManager snsManager = SnsManager.getInstance();
	/**
	 * Static counters written by the worker threads and by onActivityResult, and read by
	 * setFriendRequestsBar and setNewMessageBar; being static they are shared by every instance of
	 * this screen.
	 */
	private static int friendRequestCount = 0;
	private static int newMessageCount = 0;
	/**
	 * Created lazily with three threads by sendFetchImageMessage. clearImageFetching shuts it down
	 * and nulls it when the list flings, so the next fetch builds a fresh pool.
	 */
	private static ExecutorService sImageFetchThreadPool;
	/**
	 * Last scroll state reported to onScrollStateChanged; getView skips avatar fetches while it
	 * equals SCROLL_STATE_FLING.
	 */
	private static int mListViewScrollState;
	/**
	 * Avatars keyed by author id and held softly so the VM can reclaim them; a reader that finds a
	 * cleared reference removes the entry. Every access synchronizes on the map because
	 * ImageLoader writes it from pool threads.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Attachment thumbnails keyed by thumbnail file name, filled by getView and emptied in onPause
	 * and onDestroy so the bitmaps are not kept while the screen is hidden.
	 */
	private static final HashMap<String, Bitmap> attachThumbMap = new HashMap<String, Bitmap>();

	private FrameLayout listProgress;

	private ListView mNewsFeedsListView;
	private CustomNewsFeedsListAdapter mAdapter;
	/**
	 * The footer "see old feeds" button. onFeedUpdateFinished shows or hides it depending on
	 * whether the facade reported a further page, and it is disabled while an older page loads.
	 */
	private Button mMoreFeedsBtn;
	private TextView mNewMessageView, mFriendRequestView;
	private LinearLayout mNewMessageLayout, mFriendRequestLayout,
			mMainLayout;
	/**
	 * Worker threads for delete, like, new-message count and friend-request count; the matching
	 * *Finish or *Stop runnable joins its thread on the UI handler and clears the field.
	 */
	private Thread mThreadDelete;
	private Thread mThreadLike;
	private Thread mThreadNewMsg;
	private Thread mThreadRequest;
	private ProgressBar popupProgressBar;
	private View footerView;
	private TextView updateStatusEdit;
	private RelativeLayout mUpdateStatusView;

	private IMediaFacade mMediaFacade;
	private IAccountFacade mAccountFacade;
	private IFeedFacade mFeedFacade;
	private IProfileFacade mProfileFacade;
	private IMessageFacade mMessageFacade;
	/**
	 * Created in onCreate on the UI thread, so runnables that workers post to it run on the UI
	 * thread.
	 */
	private Handler mHandler;

	private String userId;
	private String snsId;

	private ProgressDialog refreshDialog;
	private String loadingMessage;
	private ProgressBar progress = null;

	/**
	 * Page most recently requested. oldFeedOnClickListener increments it before asking, the
	 * failure paths decrement it again, and refresh or a filter change resets it to 1.
	 */
	private int pageNum = 1;

	/**
	 * Only index 0 is ever used; it holds the feeds shown in the list, newest first. The outer
	 * list exists because the adapter is an ArrayAdapter of List<Feed>.
	 */
	private final List<List<Feed>> feedList = new ArrayList<List<Feed>>();
	/**
	 * Filter keys sent to the feed facade, kept index-parallel with the labels in FilterType so
	 * the dialog's choice index maps straight to a key.
	 */
	private final ArrayList<String> filterList = new ArrayList<String>();

	/**
	 * Filter key passed to every getFeedList and refreshAllFeedList call; the "filter_type" intent
	 * extra can override it and the filter dialog changes it.
	 */
	private String currentFilterType = "all";
	private LayoutInflater mInflater;
	/**
	 * Vertical offset for the loading popup, converted by Util.convertToPixel in showProgress;
	 * currentProgressbarY replaces this initial value in onCreate with 200 in landscape or 300
	 * otherwise.
	 */
	private int PROGBARY = 320;
	private int CURR_ORI = 0;
	private ImageLoader mImageFetcher;
	private PopupWindow progPop;
	private boolean isMyAvatarLoaded = false;
	private boolean isFirst = true;
	/**
	 * True while an older page loads or while the status-update screen is open. It keeps
	 * onFeedUpdateStarted from clearing the list, blocks the manual refresh, and makes the popup
	 * rather than the list overlay the progress indicator.
	 */
	private boolean isOldFeedMode = false;
	/**
	 * True while a full reload runs; the finish and fail callbacks then hide the list overlay
	 * instead of the popup, and the manual refresh is blocked.
	 */
	private boolean refreshMode = false;
	/**
	 * Set when the friend-request screen returns RESULT_OK, so that the next onResume fetches the
	 * friend-request count again.
	 */
	private boolean isActResult = false;
	private boolean hasMoreOld = false;
	/**
	 * Set by onFeedUpdateFail so that the next finish without a further page still leaves the
	 * footer button visible for a retry; it is cleared when that happens.
	 */
	private boolean feedUpdatedFail = false;
	/**
	 * Set by a successful status update; onResume then scrolls the list back to its top.
	 */
	private boolean setScrollToZero = false;
	private boolean friendRequest = false;
	private boolean optimusGui = false;
	private AccountUpdateListener mAccountUpdateListener;

	protected boolean mIsThisThreadFirstStarted = true;
	/**
	 * Labels shown in the filter dialog, filled from string resources by manageNewsFeedFilterList.
	 */
	private final String[] FilterType = { "", "", "" };

	/**
	 * Avatar views still showing the placeholder. processMissingImageItems re-requests each one,
	 * and ImageFetchHandler removes a view once its photo is set.
	 */
	private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();
	private ImageFetchHandler mImageFetchHandler = new ImageFetchHandler();
	private ContextCache mStringCache;
	/**
	 * Index of the last feed row after the latest load, computed in onFeedUpdateFinished; the
	 * footer button selects it before asking for the next page so focus stays at the boundary.
	 */
	private int lastPos = 0;

	/**
	 * Runs on mThreadNewMsg: counts threads in the "Inbox" folder through the message facade, then
	 * hands off to doGetNewMessageFinish on the UI handler.
	 */
	private final Runnable doGetNewMessages = new Runnable() {
		public void run() {
			newMessageCount = mMessageFacade.getNewThreadCount(snsId, userId,
					"Inbox");
			Logging.d("MyspaceHome", "newMessageCount=" + newMessageCount);
			mHandler.post(doGetNewMessageFinish);
		}
	};

	/**
	 * This is posted by the worker itself as its last step, so the join waits only until that
	 * worker's run returns; a newer worker still running is not joined. An interrupt retries the
	 * join instead of skipping it. The other *Finish and *Stop runnables follow the same pattern.
	 */
	private final Runnable doGetNewMessageFinish = new Runnable() {
		public void run() {
			boolean ret = false;
			while (ret == false) {
				try {
					if (mThreadNewMsg != null && !mThreadNewMsg.isAlive())
						mThreadNewMsg.join();
					ret = true;
				} catch (InterruptedException e) {
					Logging.e("MyspaceHome",
							"mThreadNewMsg.join() - InterruptedException", e);
				}
			}

			setNewMessageBar();

			mThreadNewMsg = null;
		}
	};

	/**
	 * Runs on mThreadRequest and fetches the friend-request count, sending each of the three
	 * network exceptions to ExceptionManager. It posts doRequestFinish whether or not the call
	 * succeeded, so the banner is redrawn with the last known count.
	 */
	private final Runnable doGetRequest = new Runnable() {
		public void run() {
			try {
				friendRequestCount = mProfileFacade.getFriendRequestCount(
						snsId, userId);
				Logging.d("MyspaceHome", " getFriendRequestCount~~~~~");
			} catch (ServerConnectFail e) {
				ExceptionManager.processException(MyspaceHome.this, e, snsId,
						userId);
				e.printStackTrace();
			} catch (InvalidStatusCodeException e) {
				ExceptionManager.processException(MyspaceHome.this, e, snsId,
						userId);
				e.printStackTrace();
			} catch (InvalidResponseException e) {
				ExceptionManager.processException(MyspaceHome.this, e, snsId,
						userId);
				e.printStackTrace();
			}
			mHandler.post(doRequestFinish);
		}
	};

	/**
	 * Redraws the friend-request banner once its worker has ended, and drops the thread reference
	 * so the next request can start a new one.
	 */
	private final Runnable doRequestFinish = new Runnable() {
		public void run() {
			boolean ret = false;
			while (ret == false) {
				try {
					if (mThreadRequest != null && !mThreadRequest.isAlive())
						mThreadRequest.join();
					ret = true;
				} catch (InterruptedException e) {
					Logging.e("MyspaceHome",
							"mThreadRequest.join() - InterruptedException", e);
				}
			}
			setFriendRequestsBar();

			mThreadRequest = null;
		}
	};

	/**
	 * Initial load. It runs on the UI thread, posted from onCreate, and puts the screen in refresh
	 * mode, so the list overlay rather than the popup shows while page 1 is requested with this
	 * activity as callback. On SnsException it undoes the indicators and sets finished, so the
	 * manual refresh is accepted again.
	 */
	private final Runnable doGetThread = new Runnable() {
		public void run() {
			try {
				refreshMode = true;
				dismissTitleProgress();
				showTitleProgress();

				if (progress != null
						&& progress.getVisibility() == android.view.View.GONE) {
					progress.setVisibility(View.VISIBLE);
				}

				if (refreshMode == true) {
					if (progPop != null && progPop.isShowing()) {
						dismissProgress();
					}

					if (listProgress != null
							&& listProgress.getVisibility() == android.view.View.GONE) {
						listProgress.setVisibility(View.VISIBLE);
					}
				}

				// Empties the shown list before the request, which also removes the empty
				// placeholder Feed that onCreate seeded.
				feedList.get(0).clear();
				mFeedFacade.getFeedList(snsId, userId, userId,
						"stream", currentFilterType, 1,
						MyspaceHome.this);
			} catch (SnsException e) {
				dismissTitleProgress();
				refreshMode = false;
				if (listProgress != null && listProgress.getVisibility() == View.VISIBLE) {
					listProgress.setVisibility(View.GONE);
				}
				// Without this, finished would stay false after a failed start and the refresh
				// menu item would be ignored until some later load finished.
				finished = true;
				ExceptionManager.processException(MyspaceHome.this, e, snsId,
						userId);
			}
		}
	};

	/**
	 * Posted by the like worker on success; waits for that worker and hides the title spinner that
	 * was shown when the like started.
	 */
	private Runnable doLikeFinish = new Runnable() {
		public void run() {
			boolean ret = false;
			while (ret == false) {
				try {
					if (mThreadLike != null)
						mThreadLike.join();
					ret = true;
				} catch (InterruptedException e) {
					Logging.e("MyspaceHome",
							"mThreadLike() - InterruptedException", e);
				}
			}

			dismissTitleProgress();
			mThreadLike = null;
		}
	};

	/**
	 * Posted when a like failed or returned 0; behaves like doLikeFinish, so the spinner is hidden
	 * either way.
	 */
	private Runnable doLikeStop = new Runnable() {
		public void run() {
			boolean ret = false;
			while (ret == false) {
				try {
					if (mThreadLike != null)
						mThreadLike.join();
					ret = true;
				} catch (InterruptedException e) {
					Logging.e("MyspaceHome",
							"mThreadLike() - InterruptedException", e);
				}
			}

			dismissTitleProgress();
			mThreadLike = null;
		}
	};
	/**
	 * Posted after a successful delete, once the row removal has been queued on the UI thread;
	 * waits for the worker and drops its reference.
	 */
	private final Runnable doDeleteFinish = new Runnable() {
		public void run() {
			boolean ret = false;
			while (ret == false) {
				try {
					if (mThreadDelete != null)
						mThreadDelete.join();
					ret = true;
				} catch (InterruptedException e) {
					Logging.e("MyspaceHome",
							"mThreadDelete.join() - InterruptedException", e);
				}
			}

			mThreadDelete = null;
		}
	};

	/**
	 * Posted when deleteFeed returned anything but 1, including after an exception; the feed stays
	 * in the list.
	 */
	private final Runnable doDeleteStop = new Runnable() {
		public void run() {

			boolean ret = false;
			while (ret == false) {
				try {
					if (mThreadDelete != null)
						mThreadDelete.join();
					ret = true;
				} catch (InterruptedException e) {
					Logging.e("MyspaceHome",
							"mThreadDelete.join() - InterruptedException", e);
				}
			}

			mThreadDelete = null;
		}
	};

	private final Runnable doShowNotConnectToast = new Runnable() {
		public void run() {
			Toast.makeText(MyspaceHome.this,
					R.string.conprof_unableToUpdateStatus, Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Opens the message inbox for this account; setNewMessageBar attaches it to both the banner
	 * and its icon.
	 */
	public View.OnClickListener newMessageClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Logging.d("MyspaceHome", "newMessageClickListener - onClick");

			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			intent.setAction("com.lge.sns.message.intent.action.myspace.MESSAGE_INBOX");
			
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);
			startActivity(intent);
		}
	};

	/**
	 * Opens the friend-request screen with request code 3; onActivityResult reads the remaining
	 * "count" from its result to redraw the banner.
	 */
	public View.OnClickListener friendRequestClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Logging.d("MyspaceHome", "friendRequestClickListener - onClick");

			Intent intent = new Intent();
			intent.setAction("com.lge.sns.feed.intent.action.VIEW_FRIEND_REQUEST");
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);
			intent.putExtra("fromHome", "true");
			startActivityForResult(intent, 3);
		}
	};

	/**
	 * Opens in a browser the URL stored in the clicked view's tag; getView sets that tag to an
	 * attachment URL before attaching this listener.
	 */
	OnClickListener linkToWebOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			String linkUrl = (String) v.getTag();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
			startActivity(intent);
		}
	};

	/**
	 * Reads the six-value tag that getView builds for photos inside an album: owner id, folder id,
	 * folder name, owner name, thumbnail file, then picture id. It opens the gallery at that
	 * picture; a view without such a tag does nothing.
	 */
	OnClickListener photoDetailOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			String strs[] = (String[]) v.getTag();
			Logging.d("MyspaceHome", "photoDetailOnClickListener  // strs: "
					+ strs);
			if (strs != null) {
				String ownerId = strs[0];
				String folderId = strs[1];
				String folderName = strs[2];
				String ownerName = strs[3];
				String fileId = strs[4];
				String pictureId = strs[5];

				Logging.d("MyspaceHome", "^^^^^^^^^ACTION_PHOTO_GALLERY_VIEW");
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
	 * Loads the next older page. It selects the last loaded row, disables the button so a second
	 * tap cannot ask for the same page twice, shows the spinners and requests pageNum + 1. On
	 * SnsException each step is undone, pageNum included, so a retry asks for the same page.
	 * Example: after page 1 a tap requests page 2; if it throws, pageNum is 1 again.
	 */
	OnClickListener oldFeedOnClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			try {
				if (lastPos != 0) {
					mNewsFeedsListView.requestFocus();
					mNewsFeedsListView.setSelection(lastPos);
				}
				
				if (mMoreFeedsBtn != null) {
					mMoreFeedsBtn.setEnabled(false);
				}
				
				dismissTitleProgress();
				showTitleProgress();
				showProgress();
				
				isOldFeedMode = true;
				pageNum++;
				mFeedFacade.getFeedList(snsId, userId, userId,
						"stream", currentFilterType,
						pageNum, MyspaceHome.this);
				
				Logging.d("MyspaceHome", "oldFeedOnClickListener " + pageNum);
			} catch (SnsException e) {
				isOldFeedMode = false;
				pageNum--;
				if (mMoreFeedsBtn != null) {
					mMoreFeedsBtn.setEnabled(true);
				}
				dismissTitleProgress();
				dismissProgress();
				ExceptionManager.processException(MyspaceHome.this, e, snsId, userId);
			}
		}
	};
	/**
	 * Cap on rows kept in the list; onFeedAdded trims one row once the adapter holds this many.
	 */
	private int MAX_FEED_COUNT = 300;
	/**
	 * True while no feed load is running: onFeedUpdateStarted clears it and the finish and fail
	 * callbacks set it. The refresh menu item acts only while it is true.
	 */
	boolean finished = false;

	/**
	 * Builds the screen in order. The facades come first, since createUpdateStatusBar and the list
	 * setup use them. The intent extras are read before createUpdateStatusBar, which needs snsId
	 * and userId. Listener registration and the list with its footer follow, and the first loads
	 * are started last.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Context mContext;
		mContext = getApplicationContext();
		mStringCache = new ContextCache(mContext);

		setTitleBarStyle(0);
		super.onCreate(savedInstanceState);
		mAccountFacade = snsManager.getAccount(this);
		mFeedFacade = snsManager.getFeeds(this);
		mMediaFacade = snsManager.getMedia(this);
		mProfileFacade = snsManager.getProfile(this);
		mMessageFacade = snsManager.getMessage(this);

		// The title bar's spinner; the show and dismiss helpers re-read it from mTitle when this
		// reference is null.
		progress = mTitle.getCirCleProgress();
		
		CURR_ORI = getResources().getConfiguration().orientation;
		currentProgressbarY();

		mInflater = LayoutInflater.from(this);
		mMainLayout = getMainLayout();
		// Removes any views the base layout already holds, so only the home layout is shown.
		if (mMainLayout.getChildCount() != 0)
			mMainLayout.removeAllViews();
		mMainLayout.addView(mInflater.inflate(R.layout.home_myspace_layout,
				mMainLayout, false));

		mTitle.setTitleBackground(UIConst.getTitleResourceId("ms"));
		mTitle.setTitleIcon("ms");
		hideCmdBarLayout();

		Logging.d("fb-home]lifecycle", "onCreate "
				+ currentFilterType);
		mHandler = new Handler();

		Intent intent = getIntent();
		snsId = intent.getStringExtra("sns_id");
		userId = intent.getStringExtra("user_id");

		if (intent.getStringExtra("filter_type") != null) {
			currentFilterType = intent
					.getStringExtra("filter_type");
		}
		Logging.w("MyspaceHome", "DEBUG:0108_1545:snsId = " + snsId);
		Logging.w("MyspaceHome", "DEBUG:0108_1545:userId = " + userId);
		Logging.d("MyspaceHome", "DEBUG:0108_1545:currentFilterType = "
				+ currentFilterType);

		Logging.w("MyspaceHome", "DEBUG:0108_1545:intent.toString = "
				+ intent.toString());

		// With a "toWhere" extra and an account that is not logged in (checkLogIn is not 1), the
		// login screen is started with request code 9. The rest of onCreate still runs meanwhile.
		if (intent.getStringExtra("toWhere") != null
				&& mAccountFacade.checkLogIn(snsId, true) != 1) {
			Intent loginIntent = new Intent(UIConst.getSnsLoginAction(snsId));
			loginIntent.putExtra("sns_id", snsId);
			loginIntent.putExtra("from_module",
					"MyspaceHome");
			startActivityForResult(loginIntent,
					9);
		}

		// These registrations are undone in onDestroy; the feed, attachment and profile callbacks
		// further down only arrive after them.
		mFeedFacade.addFeedUpdateListener(snsId, this);
		mFeedFacade.addFeedAttachmentUpdateListener(snsId, this);
		mProfileFacade.registerProfileUpdateListener(snsId, this);
		mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
		mAccountFacade.addAccountListener(mAccountUpdateListener);
		
		optimusGui = InfoUtil.isOptimusGuiEnabled();
		createUpdateStatusBar();
		
		// Seeds the single inner list with one empty Feed, so the adapter has a list at index 0
		// before any data arrives; getView leaves rows without a user id unbound, and doGetThread
		// clears the list.
		feedList.clear();
		List<Feed> listFeed = new ArrayList<Feed>();
		listFeed.add(new Feed());
		feedList.add(listFeed);
		mAdapter = new CustomNewsFeedsListAdapter(this,
				R.layout.feed_list_item_icon_ms, feedList);
		
		mNewsFeedsListView = (ListView) findViewById(android.R.id.list);
		listProgress = (FrameLayout) findViewById(R.id.list_progress);
		footerView = (View) mInflater.inflate(
				R.layout.feed_list_item_icon_footer, null);
		// Added before setAdapter; from then on the ListView's getCount includes this footer row,
		// which onFeedUpdateFinished relies on when it computes lastPos.
		mNewsFeedsListView.addFooterView(footerView);

		if (mMoreFeedsBtn == null) {
			mMoreFeedsBtn = (Button) footerView.findViewById(R.id.old_feed);
		}

		mMoreFeedsBtn.setOnClickListener(oldFeedOnClickListener);
		mMoreFeedsBtn.setText(R.string.see_old_feeds);

		// Lets the D-pad leave the footer: Up selects the row above the current selection and
		// returns focus to the list, while Down is passed on unhandled.
		mMoreFeedsBtn.setOnKeyListener(new OnKeyListener() {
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
		mNewsFeedsListView.setCacheColorHint(0);
		mNewsFeedsListView.setOnCreateContextMenuListener(this);
		mNewsFeedsListView.setOnScrollListener(this);
		mNewsFeedsListView.setItemsCanFocus(true);
		mNewsFeedsListView.setAdapter(mAdapter);
		// Fills the filter labels and keys; it appends to filterList, so it runs only once, here.
		manageNewsFeedFilterList();

		ExceptionManager.processEnvCheck(this, snsId, userId);

		// The friend-request count and the profile refresh run on their own threads so the network
		// does not block onCreate; doGetThread then starts the feed load.
		mThreadRequest = new Thread(null, doGetRequest);
		mThreadRequest.start();

		refreshProfile();

		// Already on the UI thread here, so runOnUiThread runs the load at once instead of queuing
		// it.
		runOnUiThread(doGetThread);
		
		setResult(Activity.RESULT_OK);
	}
	
	/**
	 * Wires the status bar above the list. The avatar opens the user's own profile, and the status
	 * field opens the status-update screen with request code 7. The avatar image goes through the
	 * same loader as feed rows, by tagging it with a Feed whose author is the user.
	 */
	private void createUpdateStatusBar() {
		mUpdateStatusView = (RelativeLayout) findViewById(R.id.update_status_bar);
		
		ImageView myAvatar = (ImageView) mUpdateStatusView.findViewById(R.id.my_avatar);
		myAvatar.setImageResource(R.drawable.myspace_no_photo_small);

		myAvatar.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Logging.d("MyspaceHome",
						"myAvatar.setOnClickListener in");

				Intent intent = new Intent(UIConst.getProfileAction(snsId));
				intent.putExtra("sns_id", snsId);
				intent.putExtra("friends_id", userId);
				intent.putExtra("user_id", userId);
				startActivity(intent);
			}
		});
		
		QuickSnsBadge myQuickFrame = (QuickSnsBadge) mUpdateStatusView.findViewById(R.id.my_quick_frame);
		myQuickFrame.assignInfo(snsId, userId, userId);
		
		ProgressBar myProgress = (ProgressBar) mUpdateStatusView
				.findViewById(R.id.my_progress);
		myProgress.setVisibility(View.GONE);

		updateStatusEdit = (TextView) mUpdateStatusView
				.findViewById(R.id.edit_my_status);
		if (optimusGui) {
			updateStatusEdit
					.setBackgroundResource(R.drawable.optimus_edittext_background_native);
		} else {
			updateStatusEdit
					.setBackgroundResource(R.drawable.editbox_background_native);
		}
		

		updateStatusEdit.setSelected(true);
		// Not focusable, so a tap fires the click listener below instead of starting text entry.
		updateStatusEdit.setFocusable(false);
		
		updateStatusEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// While the status screen is open this keeps onFeedUpdateStarted from clearing the
				// list and blocks the manual refresh; onActivityResult for code 7 resets it.
				isOldFeedMode = true;

				Intent intent = new Intent(
						"com.lge.sns.profile.intent.action.MYSPACE_UPDATE_STATUS");
				intent.putExtra("sns_id", snsId);
				intent.putExtra("user_id", userId);
				intent.putExtra("feed_type",
						"stream");
				startActivityForResult(intent,
						7);
			}
		});
		
		// The avatar URL is left null; ImageLoader passes it to getProfileAvatar together with the
		// author id.
		Feed tmpFeed = new Feed();
		tmpFeed.setAuthorId(userId);
		tmpFeed.setAvatarUrl(null);
		myAvatar.setTag(tmpFeed);
		sendFetchImageMessage(myAvatar);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
	    int mCurrentFocus = mNewsFeedsListView.getSelectedItemPosition();

		Logging.d("YK", "onKeyDown/KEYCODE_DPAD_DOWN/Position"
				+ mCurrentFocus);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mNewsFeedsListView.setSelection(mCurrentFocus+1);
			mNewsFeedsListView.requestFocus();
			ret = true;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			mNewsFeedsListView.setSelection(mCurrentFocus-1);
			mNewsFeedsListView.requestFocus();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	/**
	 * Refreshes the user's own profile on a one-off thread; a changed avatar then arrives through
	 * onProfileUpdated.
	 */
	private void refreshProfile() {
		new Thread(new Runnable() {
			public void run() {
				try {
					mProfileFacade.refreshProfile(snsId, userId, userId);
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(MyspaceHome.this, e,
							snsId, userId);
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(MyspaceHome.this, e,
							snsId, userId);
					e.printStackTrace();
				}
			}
		}).start();
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Drops the static thumbnail cache so its bitmaps are not held while hidden, and forgets the
	 * two count threads; the threads keep running, only their references are cleared.
	 */
	protected void onPause() {
		super.onPause();


		attachThumbMap.clear();

		if (mThreadRequest != null) {
			mThreadRequest = null;
		}
		if (mThreadNewMsg != null) {
			mThreadNewMsg = null;
		}
	}

	/**
	 * Redraws the friend-request banner on the UI thread from the static friendRequestCount. A
	 * count of 1 uses the singular string, 2 or more the plural with the number, and 0 or less
	 * hides the banner. The views are looked up on every call.
	 */
	private void setFriendRequestsBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				mFriendRequestView = (TextView) findViewById(R.id.dynamicbar);
				mFriendRequestLayout = (LinearLayout) findViewById(R.id.friend_request_view);

				if (friendRequestCount > 0) {

					if (friendRequestCount == 1) {
						mFriendRequestView.setText(getString(R.string.one_friend_request));
					} else {
						mFriendRequestView.setText(getString(
								R.string.more_friend_requests, friendRequestCount));
					}
					mFriendRequestView.getPaint().setFakeBoldText(true);

					((ImageView) findViewById(R.id.request_icon))
							.setImageResource(R.drawable.myspace_icon_friend_request);
					((ImageView) findViewById(R.id.request_icon))
							.setOnClickListener(friendRequestClickListener);
					if (optimusGui) {
						mFriendRequestLayout
								.setBackgroundResource(R.drawable.optimus_msg_icon_touch);
					} else {
						mFriendRequestLayout
								.setBackgroundResource(R.drawable.msg_icon_touch);
					}

					mFriendRequestLayout.setVisibility(android.view.View.VISIBLE);
					mFriendRequestLayout
							.setOnClickListener(friendRequestClickListener);
				} else {
					mFriendRequestLayout.setVisibility(android.view.View.GONE);
				}
			}
		});
	}

	/**
	 * Redraws the new-message banner on the UI thread: shown with the count when newMessageCount
	 * is positive, hidden otherwise.
	 */
	private void setNewMessageBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				mNewMessageView = (TextView) findViewById(R.id.dynamicbar2);
				mNewMessageLayout = (LinearLayout) findViewById(R.id.new_message_view);

				if (MyspaceHome.newMessageCount > 0) {
					mNewMessageView.setText(getString(R.string.noti_new_messages,
							newMessageCount));
					mNewMessageView.getPaint().setFakeBoldText(true);
					((ImageView) findViewById(R.id.new_msg_icon))
							.setOnClickListener(newMessageClickListener);
					if (optimusGui) {
						mNewMessageLayout
								.setBackgroundResource(R.drawable.optimus_msg_icon_touch);
					} else {
						mNewMessageLayout
								.setBackgroundResource(R.drawable.msg_icon_touch);
					}
					mNewMessageLayout.setVisibility(android.view.View.VISIBLE);
					mNewMessageLayout.setOnClickListener(newMessageClickListener);
				} else {
					mNewMessageLayout.setVisibility(android.view.View.GONE);
				}
			}
		});
	}

	/**
	 * Clears the static avatar cache under its lock, the lock every other user of the map takes,
	 * and unregisters from each facade so callbacks stop reaching a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		synchronized (mPhotoCache) {
			mPhotoCache.clear();
		}
		attachThumbMap.clear();
		mFeedFacade.removeFeedUpdateListener(snsId, this);
		mFeedFacade.removeFeedAttachmentUpdateListener(snsId, this);
		mProfileFacade.removeProfileUpdateListener(snsId, this);
		if (mAccountUpdateListener != null) {
			mAccountFacade.removeAccountListener(mAccountUpdateListener);
		}
		if (mThreadRequest != null) {
			mThreadRequest = null;
		}
		if (mThreadNewMsg != null) {
			mThreadNewMsg = null;
		}
		if (mThreadDelete != null) {
			mThreadDelete = null;
		}
		if (mThreadLike != null) {
			mThreadLike = null;
		}

		dismissProgress();
	}

	/**
	 * Clearing each cached "published" text makes getView recompute the relative time, so rows do
	 * not show ages from before the pause. The friend-request count is fetched again only after
	 * the request screen returned OK, while the message count is fetched on every resume.
	 */
	protected void onResume() {
		super.onResume();

		Logging.d("MyspaceHome", "onResume " + currentFilterType + ", "
				+ isActResult);


		if (feedList != null) {
			for (Feed feed : feedList.get(0)) {
				feed.setTextPublished(null);
			}
		}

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


		if (isActResult) {
			mThreadRequest = new Thread(null, doGetRequest);
			mThreadRequest.start();
			isActResult = false;
		}

		mThreadNewMsg = new Thread(null, doGetNewMessages);
		mThreadNewMsg.start();

	}

	protected void onRestart() {
		super.onRestart();

		Logging.d("MyspaceHome", "onRestart");
	}

	protected void onStop() {
		super.onStop();
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
	}

	/**
	 * Handles the context actions by item id: 0 deletes and 1 toggles the like. The row position
	 * indexes feedList.get(0) directly because the list has footer rows only; menu info that is
	 * not adapter info, or a negative position, returns false.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		boolean isSuccsessful = false;

		AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Logging.e("MyspaceHome", "bad menuInfo", e);
			return false;
		}

		if (menuInfo.position < 0) {
			return false;
		}

		final Feed selectedFeed = feedList.get(0).get(menuInfo.position);
		final String selectedFeedId = selectedFeed.getFeedId();
		switch (item.getItemId()) {
		case 0:
			isSuccsessful = true;

			// Deletion is offered only for a feed the user wrote (author id equals the feed's user
			// id) that already has a server feed id. Dialog 1000 is the spinner built in
			// onCreateDialog, dismissed by the worker when the call returns.
			if (selectedFeedId != null
					&& selectedFeed.getAuthorId()
							.equals(selectedFeed.getUserId())) {
				showDialog(1000);

				Runnable runnable = new Runnable() {
					public void run() {
						int result = 0;
						try {
							result = mFeedFacade.deleteFeed(
									selectedFeed.getSnsId(),
									selectedFeed.getUserId(),
									selectedFeed.getFeedType(), selectedFeedId);
						} catch (ServerConnectFail e) {
							ExceptionManager.processException(MyspaceHome.this,
									e, snsId, userId);
							e.printStackTrace();
						} catch (InvalidResponseException e) {
							ExceptionManager.processException(MyspaceHome.this,
									e, snsId, userId);
							e.printStackTrace();
						}
						if (refreshDialog != null) {
							refreshDialog.dismiss();
						}

						// Only a result of 1 counts as deleted; the row is removed on the UI
						// thread, where all other list changes happen too.
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									mAdapter.removeFeed(selectedFeed);
									mAdapter.notifyDataSetChanged();
								}
							});
							mHandler.post(doDeleteFinish);
						} else {
							mHandler.post(doDeleteStop);
						}
					}
				};
				mThreadDelete = new Thread(null, runnable);
				mThreadDelete.start();
			}

			break;

		case 1:
			if (progress != null
					&& progress.getVisibility() == android.view.View.GONE) {
				progress.setVisibility(View.VISIBLE);
			}

			// Toggles the like: a current myLike of 0 sends "1", any other value sends "0".
			// doLikeFinish or doLikeStop hides the title spinner shown above.
			Runnable runnableLike = new Runnable() {
				public void run() {
					String setLike;
					int result = 0;
					if (selectedFeed.getMyLike() == 0) {
						setLike = "1";
					} else {
						setLike = "0";
					}
					try {
						result = mFeedFacade.setLikeFeed(
								selectedFeed.getSnsId(), selectedFeed
										.getUserId(),
								"stream", selectedFeedId,
								setLike);
					} catch (ServerConnectFail e) {
						mHandler.post(doLikeStop);
						ExceptionManager.processException(MyspaceHome.this, e,
								snsId, userId);
					} catch (InvalidResponseException e) {
						mHandler.post(doLikeStop);
						ExceptionManager.processException(MyspaceHome.this, e,
								snsId, userId);
					}
					if (result == 1) {
						mHandler.post(doLikeFinish);
					} else if (result == 0) {
						Logging.d("MyspaceHome",
								"CONTEXT_MENU_ID_LIKE - result is 0");
						mHandler.post(doLikeStop);
					}
				}
			};
			mThreadLike = new Thread(runnableLike);
			mThreadLike.start();
			isSuccsessful = true;
			break;
		}
		return isSuccsessful;
	}

	/**
	 * Results by request code: 3 comes from the friend-request screen, 7 from the status-update
	 * screen and 9 from login.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:
			Logging.d("MyspaceHome", "onActivityResult: " + resultCode
					+ ", data: " + data);
			// The request screen returns the remaining count, so the banner is redrawn without a
			// network call; a result without an intent keeps the old count.
			if (data != null) {
				friendRequestCount = data.getIntExtra(
						"count", 0);
				setFriendRequestsBar();
			}
			if (resultCode == Activity.RESULT_OK) {
				isActResult = true;
			} else {
				isActResult = false;
			}
			break;
		case 7:
			// A successful post makes the next onResume scroll the list to its top.
			if (resultCode == Activity.RESULT_OK) {
				Logging.e("MyspaceHome",
						"onActivityResult // REQUEST_UPDATE_STATUS, refresh = "
								+ refreshMode + " , isOldFeedMode : "
								+ isOldFeedMode);
				Logging.d("YK","REQUEST_UPDATE_STATUS - RESULT_OK");
				setScrollToZero = true;
			} else {
				Logging.d("YK","REQUEST_UPDATE_STATUS - RESULT_CANCEL");
			}

			if (isOldFeedMode) {
				isOldFeedMode = false;
			}
			break;
		// Restarts this screen with the same intent once login succeeded.
		case 9:
			finish();
			// The finish comes first so the relaunched copy replaces this instance; when login
			// still fails, the screen simply closes.
			if (mAccountFacade.checkLogIn(snsId, true) == 1) {
				startActivity(getIntent());
			}
			break;
		}
	}

	/**
	 * Item ids are 0 refresh, 1 home, 2 filter, 3 logout and 4 settings, in display order 1 to 5;
	 * settings is added only when the stored account for this user is the main account.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, R.string.menu_home).setIcon(R.drawable.ic_menu_goto);
		menu.add(0, 2, 2,
				R.string.option_menu_news_filter).setIcon(
				R.drawable.ic_menu_filter);
		menu.add(0, 0, 3,
				R.string.option_refresh).setIcon(R.drawable.ic_menu_refresh);



		AccountInfo info = retrieveMainAccount();
		if (info != null && info.isMain()) {
			menu.add(0, 4, 4,
					R.string.settings).setIcon(
					R.drawable.ic_menu_setting);
		}
		menu.add(0, 3, 5,
				R.string.log_out).setIcon(R.drawable.ic_menu_logout);
		

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			Logging.d("MyspaceHome", "refreshMode: " + refreshMode
					+ ", isOldFeedMode" + isOldFeedMode);
			// A refresh is accepted only when no load is running; otherwise the tap is just
			// logged. Example: while an older page loads, isOldFeedMode is true and the tap does
			// nothing.
			if (!refreshMode && !isOldFeedMode && finished) {
				ISettingFacade setting = SnsManager.getInstance().getSetting(
						MyspaceHome.this);
				// Cancels the pending auto-refresh alarm and, when auto update is on, schedules
				// the next one from now, so a manual refresh restarts the interval.
				setting.cancelAlarm(snsId);
				boolean autoUpdate = setting.getAutoRefresh(snsId).isAutoUpdate();
				if (autoUpdate) {
					setting.scheduleNextAlarm(snsId, System.currentTimeMillis());
				}

				// Both banner counts are fetched again alongside the feed reload.
				mThreadRequest = new Thread(null, doGetRequest);
				mThreadRequest.start();
				mThreadNewMsg = new Thread(null, doGetNewMessages);
				mThreadNewMsg.start();

				try {
					feedList.get(0).clear();

					isOldFeedMode = false;
					refreshMode = true;

					dismissTitleProgress();
					showTitleProgress();
					if (progress != null
							&& progress.getVisibility() == android.view.View.GONE) {
						progress.setVisibility(View.VISIBLE);
					}

					if (refreshMode == true) {
						if (progPop != null && progPop.isShowing()) {
							dismissProgress();
						}

						if (listProgress != null
								&& listProgress.getVisibility() == android.view.View.GONE) {
							listProgress.setVisibility(View.VISIBLE);
						}
					}

					// Calls refreshAllFeedList instead of getFeedList, and the page counter starts
					// again at 1.
					mFeedFacade
							.refreshAllFeedList(snsId, userId, userId,
									"stream",
									currentFilterType, MyspaceHome.this);
					pageNum = 1;
				} catch (SnsException e) {
					refreshMode = false;
					dismissTitleProgress();
					if (listProgress != null
							&& listProgress.getVisibility() == android.view.View.VISIBLE) {
						listProgress.setVisibility(android.view.View.GONE);
					}
					ExceptionManager.processException(MyspaceHome.this, e,
							snsId, userId);
				}
			} else {
				Logging.d("MyspaceHome", "refreshMode = " + refreshMode
						+ ", isOldFeedMode = " + isOldFeedMode + ", finished = "
						+ finished);
			}

		} else if (item.getItemId() == 2) {
			// Maps the chosen dialog row to its key through filterList; choosing the filter
			// already active only closes the dialog. A new filter clears the list and reloads page
			// 1 in refresh mode.
			DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String curFilter = filterList.get(whichButton);
					if (!curFilter.equals(currentFilterType)) {
						currentFilterType = curFilter + "";
						Logging.d("MyspaceHome", "whichButton " + whichButton
								+ ", currentFilterType " + currentFilterType);
						try {
							isOldFeedMode = false;
							refreshMode = true;

							dismissTitleProgress();
							showTitleProgress();
							if (refreshMode == true) {
								if (progPop != null && progPop.isShowing()) {
									dismissProgress();
								}

								if (listProgress != null
										&& listProgress.getVisibility() == android.view.View.GONE) {
									listProgress.setVisibility(View.VISIBLE);
								}
							}

							feedList.get(0).clear();

							pageNum = 1;
							mFeedFacade.getFeedList(snsId, userId, userId,
									"stream",
									currentFilterType, pageNum,
									MyspaceHome.this);

						} catch (SnsException e) {
							refreshMode = false;
							dismissTitleProgress();
							showTitleProgress();
							if (listProgress != null
									&& listProgress.getVisibility() == android.view.View.VISIBLE) {
								listProgress.setVisibility(android.view.View.GONE);
							}
							ExceptionManager.processException(MyspaceHome.this,
									e, snsId, userId);
						}
						dialog.dismiss();

					} else {
						dialog.dismiss();
					}
				}
			};
			// indexOf returns -1 when currentFilterType came from an intent with a key not in
			// filterList, and then no row starts checked.
			new AlertDialog.Builder(this)
					.setTitle(R.string.option_menu_news_filter)
					.setSingleChoiceItems(
							FilterType,
							filterList.indexOf(currentFilterType),
							buttonListener)
					.setNeutralButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create().show();

		} else if (item.getItemId() == 3) {

			logout();

		} else if (item.getItemId() == 4) {
			Intent intent = new Intent();
			intent.setAction("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
			intent.putExtra("sns_id", snsId);
			startActivity(intent);
		} else if (item.getItemId() == 1) {
			Intent intent = new Intent("com.lge.sns.account.intent.action.VIEW_MYSPACE_MENU");
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
		}

		return true;
	}

	/**
	 * Asks for confirmation, then logs out on a worker thread. Only a result of 1 opens the login
	 * screen with clear-top flags and the "login_required" and "logout" extras, then resets this
	 * network's preferences on the UI handler.
	 */
	private void logout() {
		final AlertDialog dialog = new AlertDialog.Builder(MyspaceHome.this)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dismissTitleProgress();
								showTitleProgress();

								dialogInterface.dismiss();

								new Thread(new Runnable() {
									public void run() {
										int result = mAccountFacade
												.authLogOut(snsId, userId);

										if (result == 1) {
											Intent logoutIntent = new Intent(
													UIConst.getSnsLoginAction(snsId));
											logoutIntent
													.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
															| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
											logoutIntent.putExtra(
													"sns_id", snsId);
											logoutIntent.putExtra(
													"login_required",
													true);
											logoutIntent.putExtra(
													"logout", true);

											startActivity(logoutIntent);
											mHandler.post(new Runnable() {
												public void run() {
													ISettingFacade settingFacade = SnsManager
															.getInstance()
															.getSetting(
																	MyspaceHome.this);
													settingFacade
															.initPreferencesForLogout(snsId);
													dismissTitleProgress();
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
									DialogInterface dialogInterface, int i) {
								dialogInterface.cancel();
							}
						}).create();

		// The custom title gets a fixed width of 233 converted through Util.convertToPixel.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		params.width = Util.convertToPixel(233, MyspaceHome.this);
		FrameLayout layout = new FrameLayout(MyspaceHome.this);
		View view = mInflater.inflate(R.layout.dialog_custom_title, null);
		((TextView) view.findViewById(R.id.dialog_custom_title_text))
				.setText(R.string.diag_log_out);

		layout.addView(view, params);
		dialog.setCustomTitle(layout);
		dialog.show();
	}

	/**
	 * Returns null when the account facade is not set, which onCreateOptionsMenu treats like a
	 * non-main account.
	 */
	private AccountInfo retrieveMainAccount() {
		return (mAccountFacade != null) ? mAccountFacade.getAccount(snsId,
				userId) : null;
	}

	/**
	 * Labels and keys are added at matching indices: 0 all, 1 status and mood, 2 friends'
	 * activities. The second label shows '+' as '&'.
	 */
	private void manageNewsFeedFilterList() {
		FilterType[0] = getString(R.string.filter_all);
		FilterType[1] = getString(R.string.filter_status_mood).replace('+', '&');
		FilterType[2] = getString(R.string.menu_activity_stream);

		filterList.add("all");
		filterList.add("statusAndMood");
		filterList.add("friendsActivities");
	}

	/**
	 * Id 1000 is the spinner dialog shown while a feed is deleted; any other id yields no dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 1000:
			loadingMessage = getString(R.string.loading);
			refreshDialog = new ProgressDialog(this);
			refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			refreshDialog.setMessage(loadingMessage);
			dialog = refreshDialog;
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Opens the profile of the given owner as seen by this user; the display-name click in getView
	 * calls it.
	 */
	public void callProfileByOwnerId(String ownerId) {
		Logging.d("MyspaceHome", "callProfileByOwnerId// ownerId: "
				+ ownerId);

		Intent intent = new Intent(UIConst.getProfileAction(snsId));
		intent.putExtra("sns_id", snsId);
		intent.putExtra("user_id", userId);
		intent.putExtra("friends_id", ownerId);
		startActivity(intent);
	}

	private void processMissingImageItems(AbsListView view) {
		// Every view still showing the placeholder is requested again; each reply removes its view
		// from the set through ImageFetchHandler.
		Iterator<ImageView> itemsMissingImages = mItemsMissingImages.iterator();
		while (itemsMissingImages.hasNext()) {
			ImageView item = itemsMissingImages.next();
			sendFetchImageMessage(item);
		}
	}

	/**
	 * Starts an avatar fetch for the Feed tagged on the view; a view without a tag, or whose feed
	 * has no author id, is ignored. The pool is created on first use under the activity lock,
	 * which clearImageFetching also holds, so a fetch is not submitted while the pool is being
	 * shut down.
	 */
	private void sendFetchImageMessage(ImageView view) {
		Feed feed = (Feed) view.getTag();
		if (feed != null) {
			String userId = feed.getAuthorId();
			String avaUrl = feed.getAvatarUrl();
			if (userId != null) {
				synchronized (this) {
					mImageFetcher = new ImageLoader(userId, avaUrl, view);
					if (sImageFetchThreadPool == null) {
						sImageFetchThreadPool = Executors.newFixedThreadPool(3);
					}
					sImageFetchThreadPool.execute(mImageFetcher);
				}
			}
		}
	}

	/**
	 * Stops avatar loading during a fling: running loaders are interrupted, queued ones are
	 * dropped, and finished results not yet delivered are removed from the handler. The views stay
	 * in mItemsMissingImages, so they are fetched again once scrolling settles.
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

	/**
	 * Recomputes the popup offset for the new orientation and re-shows an open popup so it moves
	 * to that offset.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CURR_ORI = newConfig.orientation;
		currentProgressbarY();

		if (progPop != null && progPop.isShowing()) {
			dismissProgress();
			showProgress();
		}

		Logging.d("MyspaceHome", "onConfigurationChanged " + CURR_ORI);
	}

	private void currentProgressbarY() {
		if (CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
			PROGBARY = 200;
		} else {
			PROGBARY = 300;
		}
	}

	/**
	 * Builds a new popup spinner on each call and shows it on the UI thread PROGBARY, converted to
	 * pixels, from the top; nothing is shown once the activity is finishing.
	 */
	private void showProgress() {
		popupProgressBar = new ProgressBar(this);
		popupProgressBar.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.progress_medium));
		popupProgressBar.setIndeterminate(false);
		progPop = new PopupWindow(popupProgressBar,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				public void run() {
					progPop.setTouchable(false);
					progPop.showAtLocation(mNewsFeedsListView, Gravity.TOP, 0,
							Util.convertToPixel(PROGBARY, MyspaceHome.this));
				}
			});
		}
	}

	private void dismissProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progPop != null)
					progPop.dismiss();
			}
		});
	}

	/**
	 * Makes the title spinner visible on the UI thread, re-reading it from the title bar when the
	 * cached reference is null or already visible. Callers pair dismissTitleProgress with this to
	 * restart the spinner.
	 */
	private void showTitleProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progress != null
						&& progress.getVisibility() == android.view.View.GONE) {
					progress.setVisibility(View.VISIBLE);
				} else {
					progress = mTitle.getCirCleProgress();
					progress.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Hides the title spinner on the UI thread, mirroring showTitleProgress.
	 */
	private void dismissTitleProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progress != null
						&& progress.getVisibility() == android.view.View.VISIBLE) {
					progress.setVisibility(View.GONE);
				} else {
					progress = mTitle.getCirCleProgress();
					progress.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Facade callback at the start of a load. For "ms" it clears finished and, unless an older
	 * page is being appended, empties the list on the UI thread so the new results replace it.
	 */
	public void onFeedUpdateStarted(String snsId, String userId) {
		count = 0;
		Logging.d("MyspaceHome", "onFeedUpdateStarted");
		if (snsId.equals("ms")) {
			finished = false;
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isOldFeedMode)
						feedList.get(0).clear();
				}
			});
		}
	}
	
	/**
	 * Facade callback at the end of a load, handled on the UI thread. It hides the indicator for
	 * the load kind, sets the footer from hasNextFeed, re-enables it, leaves paging mode and
	 * flushes any deferred adapter refresh. finished is set at once on the calling thread, before
	 * the queued UI work runs.
	 */
	public void onFeedUpdateFinished(String snsId, String userId,
			int newFeedCnt, boolean hasNextFeed) {
		Logging.d("MyspaceHome", "onFeedUpdateFinished feedCount=" + newFeedCnt
				+ ", nextpage=" + hasNextFeed);
		if (snsId.equals("ms")) {
			runOnUiThread(new Runnable() {
				public void run() {
					dismissTitleProgress();

					// The ListView count includes the footer, so subtracting 2 gives the last feed
					// row. Example: 20 feeds plus the footer make 21, so lastPos is 19.
					lastPos = mNewsFeedsListView.getCount() - 2;
					
					if (refreshMode) {
						if (listProgress != null
								&& listProgress.getVisibility() == android.view.View.VISIBLE) {
							listProgress.setVisibility(android.view.View.GONE);
						}
						refreshMode = false;
					} else {
						dismissProgress();
					}

					if (hasNextFeed) {
						Logging.d("MyspaceHome",
								"onFeedUpdateFinished showListViewFooter");
						mMoreFeedsBtn.setVisibility(android.view.View.VISIBLE);
					} else {
						Logging.d("MyspaceHome",
								"onFeedUpdateFinished hideListViewFooter");
						// After a failed load with no further page reported, the footer stays
						// visible so the user can try again.
						if (feedUpdatedFail) {
							mMoreFeedsBtn
									.setVisibility(android.view.View.VISIBLE);
							feedUpdatedFail = false;
						} else {
							mMoreFeedsBtn.setVisibility(android.view.View.GONE);
						}
					}

					count = 0;

					if (isOldFeedMode) {
						isOldFeedMode = false;
					}

					if (mMoreFeedsBtn != null) {
						mMoreFeedsBtn.setEnabled(true);
					}

					// notified is false when list changes were made without a refresh being queued
					// afterwards; posting notifyJob here brings the list up to date.
					if (notified) {
						notified = false;
						runOnUiThread(notifyJob);
						Logging.d("MyspaceHome", "onFeedUpdateFinished2");
					}
				}
			});
			finished = true;
		}
	}
	
	/**
	 * Facade callback for a failed load. On the UI thread it hides the matching indicator,
	 * re-enables the footer and, in paging mode, rolls pageNum back so the same page is requested
	 * next time. feedUpdatedFail keeps the footer visible through the next finish callback.
	 */
	public void onFeedUpdateFail(String snsId, String userId, SnsException e) {
		Logging.d("MyspaceHome", "onFeedUpdateFail");
		if (snsId.equals("ms")) {
			runOnUiThread(new Runnable() {
				public void run() {
					feedUpdatedFail = true;
					dismissTitleProgress();

					if (refreshMode) {
						if (listProgress != null
								&& listProgress.getVisibility() == android.view.View.VISIBLE) {
							listProgress.setVisibility(android.view.View.GONE);
						}
						refreshMode = false;
					} else {
						dismissProgress();
					}

					if (mMoreFeedsBtn != null) {
						mMoreFeedsBtn.setEnabled(true);
					}

					if (isOldFeedMode) {
						isOldFeedMode = false;
						pageNum--;
					}
					ExceptionManager.processException(MyspaceHome.this, e,
							snsId, userId);
				}
			});
			finished = true;
		}
	}

	/**
	 * Reports whether the feed is already listed. A stored feed with a feed id is compared by that
	 * id; one without is compared by its local _Id as text. Example: a stored feed with an empty
	 * feed id and _Id 42 matches an incoming feed id "42".
	 */
	private boolean feedDupl(Feed feed) {
		Logging.d("MyspaceHome", "feedDupl");
		if (feedList != null) {
			List<Feed> list = feedList.get(0);
			int size = list.size();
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
		}
		return false;
	}


	/**
	 * Facade callback for a new feed. Titles "5" and "widget" are dropped; an empty title passes,
	 * since && binds tighter than ||. Under the friends' activities filter, categories "all" and
	 * "statusAndMood" are dropped too, and only "stream" feeds of this network are inserted, on
	 * the UI thread under the activity lock, skipping duplicates.
	 */
	public void onFeedAdded(final Feed feed) {
		Logging.d("MyspaceHome", "onFeedAdded Homefeed.get_Id: "
				+ feed.get_Id() + ", feed.getFeedId : " + feed.getFeedId()
				+ ", feed.getTitle: " + feed.getTitle() + ", feed.getFeedType: "
				+ feed.getFeedType());
		if (Util.isEmpty(feed.getTitle())
				|| (!"5".equals(feed
						.getTitle()))
				&& !"widget".equals(feed.getTitle())) {
			if (!(currentFilterType.equals("friendsActivities") && (feed
					.getCategory().equals("all") || feed
					.getCategory().equals("statusAndMood")))) {
				if (snsId.equals(feed.getSnsId())) {
					if ("stream".equals(feed.getFeedType())) {
						runOnUiThread(new Runnable() {
							public void run() {
								synchronized (MyspaceHome.this) {
									if (feedDupl(feed)) {
										return;
									}
									// A title of "1" makes every listed feed's relative time be
									// recomputed against now before the insert.
									if (!Util.isEmpty(feed.getTitle())
											&& feed.getTitle().equals("1")) {
										Logging.d("MyspaceHome", "feed.getFeedType: "
												+ feed.getTitle());
										List<Feed> list = feedList.get(0);
										int size = list.size();
										for (int i = 0; i < size; i++) {
											mAdapter.updatePublishedTime(list.get(i));
										}
									}
									// At 300 rows one row is trimmed and the footer hidden, so no
									// older pages are loaded past the cap.
									if (mAdapter.getCount() >= MAX_FEED_COUNT) {
										Logging.d("MyspaceHome",
												"list max count: 300");
										mAdapter.removeFirstFeed();
										mMoreFeedsBtn.setVisibility(View.GONE);
									}

									mAdapter.addFeed(feed);
									count++;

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
		}
	}

	/**
	 * Facade callback for a changed feed: one with local _Id 0 is matched by feed id, any other by
	 * _Id, and the match is replaced in place on the UI thread.
	 */
	public void onFeedUpdated(final Feed feed) {
		Logging.d("MyspaceHome", "onFeedUpdated " + feed.get_Id() + ", "
				+ feed.getFeedId());
		if (snsId.equals(feed.getSnsId())) {
			runOnUiThread(new Runnable() {
				public void run() {
					synchronized (MyspaceHome.this) {
						if (feed.get_Id() == 0) {
							mAdapter.updateFeed(feed);
						} else {
							mAdapter.replaceFeed(feed);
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

	/**
	 * Facade callback for a deleted feed; the row is removed on the UI thread under the activity
	 * lock.
	 */
	public void onFeedRemoved(final Feed feed) {
		Logging.d("MyspaceHome", "onFeedRemoved: " + feed.get_Id()
				+ ", feed.getFeedId():  " + feed.getFeedId()
				+ ",  feed.getFeedType(): " + feed.getFeedType());
		if (snsId.equals(feed.getSnsId())) {
			runOnUiThread(new Runnable() {
				public void run() {
					synchronized (MyspaceHome.this) {
						mAdapter.removeFeed(feed);

						if (notified) {
							Logging.d("MyspaceHome", "onFeedRemoved , notified: " + notified);
							notified = false;
							runOnUiThread(notifyJob);
						}
					}
				}
			});
		}
	}

	public void onFeedRefreshFail() {
	}

	/**
	 * Marks that no adapter refresh is queued, so the next list change posts notifyJob.
	 */
	public void onFeedRefreshFinished() {
		notified = true;
	}

	public void onFeedRefreshStarted() {
	}

	/**
	 * Profile callback. It acts only for the user's own profile on this network and only when the
	 * avatar URL changed. It fetches the new avatar on the calling thread, replaces the cache
	 * entry, and sets the status bar avatar on the UI thread.
	 */
	@Override
	public void onProfileUpdated(final Profile profile) {
		Logging.d("MyspaceHome", "onProfileUpdated");
		if ((profile != null)
				&& ((profile == null) || snsId.equals(profile.getSnsId()))
				&& ((profile == null) || userId.equals(profile.getOwnerId()))) {

			if (profile.isChangedAvatarUrl()) {

				final Bitmap photo = mProfileFacade.getProfileAvatar(snsId,
						userId, profile.getUserId(), profile.getAvatarUrl());

				if (photo != null) {
					synchronized (mPhotoCache) {
						if (mPhotoCache.get(userId) != null) {
							mPhotoCache.remove(userId);
						}

						mPhotoCache.put(userId,
								new SoftReference<Bitmap>(photo));
					}

					runOnUiThread(new Runnable() {
						public void run() {
							synchronized (MyspaceHome.this) {
								Logging.d("MyspaceHome", "onProfileUpdated()");
								mUpdateStatusView = (RelativeLayout) findViewById(R.id.update_status_bar);
								ImageView photoView = (ImageView) mUpdateStatusView
										.findViewById(R.id.my_avatar);
								photoView.setImageBitmap(photo);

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
	}

	public void onProfileAdded(Profile profile) {
	}

	public void onProfileRemoved(Profile profile) {
	}

	/**
	 * count is reset on each load start and finish and raised per inserted feed. notified is true
	 * while no notifyJob is queued. A callback that changes the list posts one only when notified
	 * is true and clears it first; notifyJob sets it back after notifyDataSetChanged, so a burst
	 * of changes yields one refresh at a time.
	 */
	int count = 0;
	boolean notified = true;

	Runnable notifyJob = new Runnable() {
		public void run() {
			synchronized (MyspaceHome.this) {
				mAdapter.notifyDataSetChanged();
				notified = true;
			}
		}
	};

	public void onProfileUpdateFinished() {

	}

	/**
	 * Pool task that fetches one author's avatar and does nothing once the activity is finishing.
	 * An out-of-memory error leaves the photo null, so nothing is cached or sent. On success it
	 * caches the bitmap under the author id and passes the view to ImageFetchHandler, since views
	 * may only be changed on the UI thread.
	 */
	private class ImageLoader implements Runnable {
		String mUserId;
		String avatarUrl;
		private ImageView mImageView;

		public ImageLoader(String userId, String avaUrl, ImageView imageView) {
			this.mUserId = userId;
			this.avatarUrl = avaUrl;
			this.mImageView = imageView;
		}

		public void run() {
			if (!isFinishing()) {

				Bitmap photo = null;
				try {
					photo = mProfileFacade.getProfileAvatar(snsId, userId,
							mUserId, avatarUrl);
				} catch (OutOfMemoryError e) {

				}

				if (photo != null) {
					synchronized (mPhotoCache) {
						mPhotoCache.put(mUserId,
								new SoftReference<Bitmap>(
										photo));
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
	 * Created as a field while the activity is built on the UI thread, so its messages are handled
	 * there. Message 1 looks up the cache by the author now in the view's tag, so a view recycled
	 * for another row gets that row's cached avatar. A cleared soft reference removes its entry
	 * instead.
	 */
	private class ImageFetchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case 1:
					ImageView imageView = (ImageView) msg.obj;
					if (imageView != null) {
						String userId = ((Feed) imageView.getTag()).getAuthorId();
						if (userId != null) {
							SoftReference<Bitmap> photoRef;
							synchronized (mPhotoCache) {
								photoRef = mPhotoCache.get(userId);
							}
							if (photoRef != null) {
								Bitmap photo = photoRef.get();
								if (photo == null) {
									synchronized (mPhotoCache) {
										mPhotoCache.remove(userId);
									}
								} else {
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
		 * Drops undelivered avatar messages; clearImageFetching calls it when a fling begins.
		 */
		public void clearImageFecthing() {
			removeMessages(1);
		}
	}

	/**
	 * Adapter over the shared feedList. The ArrayAdapter's own list holds the inner list, but
	 * count, items and edits all go through feedList.get(0). Its edit methods are called from
	 * UI-thread runnables, the same thread that draws the list.
	 */
	public class CustomNewsFeedsListAdapter extends ArrayAdapter<List<Feed>> {

		private final Context mContext;
		private final int mTextViewResourceId;
		private final LayoutInflater mInflater;
		private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();

		public CustomNewsFeedsListAdapter(Context context,
				int textViewResourceId, List<List<Feed>> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			mTextViewResourceId = textViewResourceId;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Number of feeds in the inner list, or 0 when feedList is empty.
		 */
		public int getCount() {
			return feedList.size() > 0 ? feedList.get(0).size() : 0;
		}

		/**
		 * Bounds-checked lookup that returns null past the end, so getView can be called for a
		 * position that no longer exists.
		 */
		public Feed getChild(int position) {
			if ((feedList.size() > 0)) {
				List<Feed> child = feedList.get(0);
				if (child.size() > 0 && position < child.size()) {
					return child.get(position);
				}
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getPosition(List<Feed> item) {
			return feedList.size() > 0 ? feedList.get(0).indexOf(item) : 0;
		}

		/**
		 * Binds one feed row. Because rows are recycled, every optional part (mood, attachment
		 * name and description, album link, photo counter, the three image slots) is hidden first
		 * and shown again only when this feed has the data. A row without a feed or user id is
		 * returned unbound.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null || convertView.getTag() == null) {
				convertView = (View) mInflater.inflate(mTextViewResourceId,
						null, false);

				holder = new ViewHolder();
				holder.progressViewAvatar = (ProgressBar) convertView
						.findViewById(R.id.fl_progress1);
				holder.MessageView = (TextView) convertView
						.findViewById(R.id.item_message);
				holder.displayName = (TextView) convertView
						.findViewById(R.id.item_displayname);
				holder.moodView = (TextView) convertView
						.findViewById(R.id.mood_line);
				holder.publishedView = (TextView) convertView
						.findViewById(R.id.item_published);
				holder.feedIconView = (ImageView) convertView
						.findViewById(R.id.item_feed_icon);
				holder.quickFrame = (QuickSnsBadge) convertView
						.findViewById(R.id.quick_frame);
				
				holder.postedImageView[0] = (ImageView) convertView
						.findViewById(R.id.item_posted_image);
				holder.postedImageView[1] = (ImageView) convertView
						.findViewById(R.id.item_posted_image2);
				holder.postedImageView[2] = (ImageView) convertView
						.findViewById(R.id.item_posted_image3);

				holder.frameLayout[0] = (FrameLayout) convertView
						.findViewById(R.id.frame_posted_image);
				holder.frameLayout[1] = (FrameLayout) convertView
						.findViewById(R.id.frame_posted_image2);
				holder.frameLayout[2] = (FrameLayout) convertView
						.findViewById(R.id.frame_posted_image3);

				holder.progressViewPhoto[0] = (ProgressBar) convertView
						.findViewById(R.id.progress);
				holder.progressViewPhoto[1] = (ProgressBar) convertView
						.findViewById(R.id.progress2);
				holder.progressViewPhoto[2] = (ProgressBar) convertView
						.findViewById(R.id.progress3);

				holder.albumNameView = (Button) convertView
						.findViewById(R.id.item_album_link);
				holder.newPhotoNumView = (TextView) convertView
						.findViewById(R.id.item_new_photo_num);
				holder.attachName = (Button) convertView
						.findViewById(R.id.full_desc_attach_name);
				holder.attachDesc = (TextView) convertView
						.findViewById(R.id.full_desc_description);

				holder.mOldFeedsBtn = (Button) convertView
						.findViewById(R.id.old_feed);

				convertView.setTag(holder);
			} else {
				if (convertView == null || convertView.getTag() == null) {
					return null;
				}
				holder = (ViewHolder) convertView.getTag();
			}

			Feed feed = getChild(position);
			if (feed != null && feed.getUserId() != null) {
				holder.moodView.setVisibility(View.GONE);
				holder.attachName.setVisibility(View.GONE);
				holder.attachDesc.setVisibility(View.GONE);
				holder.albumNameView.setVisibility(View.GONE);
				holder.newPhotoNumView.setVisibility(View.GONE);
				holder.mOldFeedsBtn.setVisibility(View.GONE);

				for (int k = 0; k < 3; k++) {
					holder.postedImageView[k].setOnClickListener(null);
					holder.postedImageView[k].setVisibility(View.GONE);
					holder.frameLayout[k].setVisibility(View.GONE);
					holder.progressViewPhoto[k].setVisibility(View.GONE);
				}

				String feedCategory = feed.getCategory();
				String authorId = feed.getAuthorId();
				String ownerId = feed.getOwnerId();
				String displayName = feed.getDisplayName();
				int attachmentCnt = feed.getFeedAttachmentCnt();
				int isFriend = feed.getIsFriend();
				holder.progressViewAvatar.setVisibility(View.GONE);

				Logging.d("MyspaceHome",
						"feed.getIsFriend(): " + isFriend + ", feed.getDisplayName():" + displayName);
				// The badge gets "Y" when the author is a friend (isFriend 1) or is the user, and
				// "N" otherwise.
				if (((isFriend == 0) && userId.equals(authorId)) || (isFriend == 1)) {
					holder.quickFrame.assignInfo(snsId, userId, authorId, "Y");
				} else {
					holder.quickFrame.assignInfo(snsId, userId, authorId, "N");
				}
				holder.feedIconView.setTag(feed);

				final SoftReference<Bitmap> avatarRef;
				synchronized (mPhotoCache) {
					avatarRef = mPhotoCache.get(authorId);
				}
				Bitmap avatar = null;

				// A cleared soft reference is removed so that the next lookup fetches the avatar
				// again.
				if (avatarRef != null) {
					avatar = avatarRef.get();
					if (avatar == null) {
						synchronized (mPhotoCache) {
							mPhotoCache.remove(authorId);
						}
					}
				}

				if (avatar != null) {
					holder.feedIconView.setImageBitmap(avatar);
				} else {
					holder.feedIconView
							.setImageResource(R.drawable.myspace_no_photo_small);

					mItemsMissingImages.add(holder.feedIconView);
					if (mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING) {
						sendFetchImageMessage(holder.feedIconView);
					}
				}

				SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

				// With a display name, the name view shows it and opens the owner's profile on
				// click. The message text then starts with the user name in a bold, colored span.
				// Without one nothing is prefixed, and displayName becomes a single space, which
				// photo tags then carry as the owner name.
				if (!Util.isEmpty(displayName)) {
					displayName = feed.getUserName();
					
					SpannableStringBuilder ssbName = new SpannableStringBuilder();
					ssbName.append(feed.getDisplayName());
					ssbName.setSpan(new ForegroundColorSpan(Color.alpha(20)),
							0, feed.getDisplayName().length(),
							256);
					
					holder.displayName.setText(ssbName);
					holder.displayName.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Logging.d("MyspaceHome", "displayNameClick");
							callProfileByOwnerId(ownerId);
						}
					});

					
					stringBuilder.append(displayName + " ");
					stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59,
							89, 152)), 0, displayName.length(),
							256);
					stringBuilder.setSpan(new BoldText(Typeface.BOLD), 0,
							displayName.length(),
							256);
					
				} else {
					displayName = " ";
				}

				// Sets a default category on the feed itself; the local feedCategory read above
				// keeps the empty value for the rest of this call.
				if (Util.isEmpty(feedCategory)) {
					feed.setCategory("statusAndMood");
				}

				Logging.d("MyspaceHome", "getFeedAttachmentCnt()="
						+ feed.getFeedAttachmentCnt());
				// At most three attachments are drawn, one per slot. Each slot looks up its
				// thumbnail by file name in attachThumbMap and fetches it from the media facade
				// only on a miss, caching non-null results. Media type "others" keeps the slot
				// hidden.
				if (attachmentCnt > 0) {
					int visibleAttachCount = Math.min(attachmentCnt, 3);

					List<FeedAttachment> attachList = null;
					for (int i = 0; i < visibleAttachCount; i++) {
						attachList = feed.getFeedAttachment();
						String attachInfo = null;
						if (attachList != null && attachList.size() > i) {
							attachInfo = attachList.get(i).getThumbnailFile();
						}
						if (attachInfo != null) {


							if (attachList != null
									&& attachList.size() > i
									&& attachList.get(i).getMediaType()
											.equals("others")) {
								holder.bitmap = null;
								holder.progressViewPhoto[i]
										.setVisibility(View.GONE);
								holder.postedImageView[i]
										.setVisibility(View.GONE);
								holder.frameLayout[i].setVisibility(View.GONE);
							} else {
								holder.progressViewPhoto[i]
										.setVisibility(View.VISIBLE);
								if (attachThumbMap.get(attachInfo) == null) {
									// Fetched synchronously while the row is being bound.
									holder.bitmap = mMediaFacade.getAttachmentPhoto(
											snsId, attachInfo);
									if (holder.bitmap != null) {
										attachThumbMap.put(attachInfo,
												holder.bitmap);
									}
									Logging.d("MyspaceHome",
											"attachThumbMap.put " + attachInfo);
								} else {
									holder.bitmap = attachThumbMap
											.get(attachInfo);
									Logging.d("MyspaceHome",
											"attachThumbMap.get " + attachInfo);
								}
								
								
							}
						} else {
							holder.bitmap = null;
						}

						if (holder.bitmap != null) {
							holder.postedImageView[i]
									.setImageBitmap(holder.bitmap);

							if (attachList != null
									&& attachList.size() > i
									&& attachList.get(i).getMediaType()
											.equals("others")) {
								holder.bitmap = null;
								Logging.d(
										"MyspaceHome",
										"others thumbnail~~~ GONE11!!!!!!!!!!!!!!!!!!!!!!!!!!");
								holder.progressViewPhoto[i]
										.setVisibility(View.GONE);
								holder.postedImageView[i]
										.setVisibility(View.GONE);
								holder.frameLayout[i].setVisibility(View.GONE);
							} else {
								holder.postedImageView[i]
										.setVisibility(View.VISIBLE);
								holder.progressViewPhoto[i]
										.setVisibility(View.VISIBLE);
							}

							holder.postedImageView[i].setFocusable(false);
							holder.postedImageView[i].setOnClickListener(null);
							
							holder.attachName.setFocusable(false);

							// Click targets: a video opens its attachment URL. A photo without a
							// folder id opens its URL and gives the album button that link. A
							// photo inside a folder opens the gallery through the six-value tag
							// that photoDetailOnClickListener reads.
							if (attachList.size() > i
									&& (attachList.get(i).getMediaType()
											.equals("photo") || attachList
											.get(i).getMediaType()
											.equals("video"))) {
								Logging.d("MyspaceHome",
										"[ attachList.get(i).getMediaType() ]  : "
												+ attachList.get(i)
														.getMediaType());
								if (attachList.get(i).getMediaType()
										.equals("video")
										|| attachList.get(i).getMediaType()
												.equals("link")) {
									holder.postedImageView[i]
											.setTag(attachList.get(i)
													.getAttachmentUrl());
									holder.postedImageView[i]
											.setOnClickListener(linkToWebOnClickListener);

								} else {
									String folderId = attachList.get(i)
											.getFolderId();
									Logging.d("MyspaceHome",
											"[ category - photo ]  folderId: "
													+ folderId);
									String folderName = attachList.get(i)
											.getFolderName();
									String attachUrl = attachList.get(i)
											.getAttachmentUrl();
									String fileId = attachList.get(i)
											.getThumbnailFile();
									String pictureId = attachList.get(i)
											.getPictureId();

									if (Util.isEmpty(folderId)) {
										holder.albumNameView.setTag(attachUrl);
										holder.albumNameView
												.setOnClickListener(linkToWebOnClickListener);
										holder.postedImageView[i]
												.setTag(attachList.get(i)
														.getAttachmentUrl());
										holder.postedImageView[i]
												.setOnClickListener(linkToWebOnClickListener);
									} else {
										String[] attachedPhotoInfo = new String[6];
										attachedPhotoInfo[0] = authorId;
										attachedPhotoInfo[1] = folderId;
										attachedPhotoInfo[2] = folderName;
										attachedPhotoInfo[3] = displayName;
										attachedPhotoInfo[4] = fileId;
										attachedPhotoInfo[5] = pictureId;
										holder.postedImageView[i]
												.setTag(attachedPhotoInfo);
										holder.postedImageView[i]
												.setOnClickListener(photoDetailOnClickListener);
									}
								}
							}
							holder.frameLayout[i].setVisibility(View.VISIBLE);
							holder.progressViewPhoto[i]
									.setVisibility(View.GONE);
						} else {
							if (attachList != null
									&& attachList.size() > i
									&& attachList.get(i).getMediaType()
											.equals("others")) {
								Logging.d("MyspaceHome",
										"others thumbnail~~~ GONE!!!!!!!!!!!!!!!!!!!!!!!!!!");
								holder.progressViewPhoto[i]
										.setVisibility(View.GONE);
								holder.postedImageView[i]
										.setVisibility(View.GONE);
								holder.frameLayout[i].setVisibility(View.GONE);
							}
						}
					}

					// When the first attachment is a video, its URL also becomes the first image's
					// click target, and its name and description are shown; for the "event"
					// category the description is built from the event time and location instead.
					if ((attachList != null)
							&& (attachList.get(0).getMediaType()
									.equals("video"))) {
						String attachUrl = attachList.get(0).getAttachmentUrl();

						holder.postedImageView[0].setTag(attachUrl);
						holder.postedImageView[0]
								.setOnClickListener(linkToWebOnClickListener);

						if (!Util.isEmpty(attachList.get(0).getAttachName())) {
							holder.attachName.setText(attachList.get(0)
									.getAttachName());
							holder.attachName.setVisibility(View.VISIBLE);
							holder.attachName.setTag(attachList.get(0)
									.getAttachmentUrl());
							holder.attachName
									.setOnClickListener(linkToWebOnClickListener);

							String attachDescript;
							if ("event".equals(feedCategory)) {
								attachDescript = ("Time: "
										+ attachList.get(0).getEventTime() + "\nLocation: "
										+ attachList.get(0).getEventLoc());
							} else {
								attachDescript = attachList.get(0).getDescript();
							}

							if (!Util.isEmpty(attachDescript)) {
								holder.attachDesc.setText(attachDescript);
								holder.attachDesc
										.setVisibility(View.VISIBLE);
							} else {
								holder.attachDesc.setVisibility(View.GONE);
							}
						}

					}

				}

				// Missing content leaves only the name prefix in the message text.
				String content = feed.getContent();
				if (Util.isEmpty(content)) {
					content = "";
				}
				stringBuilder.append(content);

				holder.MessageView.setText(stringBuilder);
				holder.MessageView.setFocusable(false);
				holder.MessageView.setTag(feed);

				String moodText = feed.getMoodFieldText();
				if (!Util.isEmpty(moodText)) {
					Logging.d("MyspaceHome", "feed.getMoodFieldText()="
							+ feed.getMoodFieldText() + ", feed.getMoodEmoticon="
							+ feed.getMoodEmoticon());
					// The mood line is hidden only when the text is "(none)" and the emoticon is 0
					// or 1. Emoticons 0 and 1 both use emoticonSet[0], and any n above uses
					// emoticonSet[n - 1]; for example 3 uses emoticonSet[2].
					if (!moodText.equals("(none)")
							|| !((feed.getMoodEmoticon() == 0) || (feed
									.getMoodEmoticon() == 1))) {
						holder.moodView.setText(getString(R.string.mood) + ": "
								+ moodText);
						holder.moodView.setCompoundDrawablePadding(10);
						if (feed.getMoodEmoticon() == 0) {
							holder.moodView
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources().getDrawable(
													Feed.emoticonSet[0]), null);
						} else {
							holder.moodView
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources()
													.getDrawable(
															Feed.emoticonSet[feed
																	.getMoodEmoticon() - 1]),
											null);
						}
						holder.moodView.setVisibility(View.VISIBLE);
					} else {
						holder.moodView.setVisibility(View.GONE);
					}
				}

				// The relative "published" text is computed once and cached on the feed, until
				// onResume clears it or updatePublishedTime renews it. For a feed with a nonzero
				// local _Id the span runs from the feed time to itself, otherwise to now. A source
				// appends " via " and the source.
				if (feed.getTextPublished() == null) {
					Date feedTime = feed.getPublished();
					Logging.d("MyspaceHome", "feedTime: " + feedTime);
					if (feedTime != null) {
						Date toTime;
						if (feed.get_Id() != 0) {
							toTime = feedTime;
						} else {
							toTime = new Date(System.currentTimeMillis());
						}
						String published = Util.getRelativeTimeSpanString(mContext,
								feedTime, toTime, snsId);
						if (!Util.isEmpty(feed.getSource())) {
							published = published + " " + "via"
									+ " " + feed.getSource();
						}
						holder.publishedView.setText(published);
						feed.setTextPublished(published);
					}
				} else {
					holder.publishedView.setText(feed.getTextPublished());
				}

			}
			return convertView;
		}

		/**
		 * Per-row cache of child views, stored as the row's tag so a recycled row skips
		 * findViewById; bitmap only carries a thumbnail between steps of getView.
		 */
		class ViewHolder {
			ProgressBar progressViewAvatar;
			TextView MessageView;
			TextView displayName;
			TextView moodView;
			TextView publishedView;
			ImageView feedIconView;

			ImageView postedImageView[] = new ImageView[3];
			FrameLayout frameLayout[] = new FrameLayout[3];
			ProgressBar progressViewPhoto[] = new ProgressBar[3];
			Bitmap bitmap;
			Button albumNameView;
			TextView newPhotoNumView;

			QuickSnsBadge quickFrame;

			Button attachName;
			TextView attachDesc;
			Button mOldFeedsBtn;
		}

		/**
		 * Inserts at the index findLocation chooses, keeping the list newest first.
		 */
		public void addFeed(Feed feed) {
			Logging.d("MyspaceHome", "mAdapter.addFeed()");
			List<Feed> fl = feedList.get(0);

			int location = findLocation(fl, feed);

			Logging.d("MyspaceHome", "findLocation:" + location);

			fl.add(location, feed);
		}

		/**
		 * A server feed (_Id 0) goes before the first listed feed published at or before it; a
		 * feed with a local _Id goes to the top. Example: with times 10:00, 9:00, 8:00, a 9:30
		 * feed lands at index 1, and so does a 9:00 feed, ahead of the equal one.
		 */
		private int findLocation(List<Feed> fl, Feed feed) {
			if (feed.get_Id() == 0) {
				int l = fl.size();
				for (int i = 0; i < l; i++) {
					Feed currentFeed = fl.get(i);
					if (currentFeed.getPublished().compareTo(feed.getPublished()) <= 0) {
						return i;
					}
				}

				return l;
			} else {
				return 0;
			}
		}

		/**
		 * Recomputes the relative time against now and caches it on the feed.
		 */
		public void updatePublishedTime(Feed feed) {
			Logging.d("MyspaceHome", "mAdapter.updatePublishedTime//");
			Date feedTime = feed.getPublished();
			Date toTime = new Date(System.currentTimeMillis());
			String published = Util.getRelativeTimeSpanString(mContext, feedTime,
					toTime, snsId);
			feed.setTextPublished(published);
		}

		/**
		 * Finds the feed by feed id, keeps the stored title on the new object and replaces it in
		 * place; with several matches the last one is replaced, and with none the list is
		 * unchanged.
		 */
		public void updateFeed(Feed feed) {
			Logging.d("MyspaceHome", "mAdapter.updateFeed()");
			int index = -1;

			for (int i = 0; i < feedList.get(0).size(); i++) {
				if (feed.getFeedId().equals(feedList.get(0).get(i).getFeedId())) {
					feed.setTitle(feedList.get(0).get(i).getTitle());
					index = i;
				}
			}

			if (index != -1) {
				feedList.get(0).set(index, feed);
			}
		}

		/**
		 * Finds the first feed with the same local _Id, carries over its title, resets the
		 * incoming _Id to 0 and stores the new object in that slot.
		 */
		public void replaceFeed(Feed feed) {
			Logging.d("MyspaceHome", "mAdapter.replaceFeed()");
			int index = -1;
			for (int i = 0; i < feedList.get(0).size(); i++) {
				if (feed.get_Id() == feedList.get(0).get(i).get_Id()) {
					if (index == -1) {
						feed.setTitle(feedList.get(0).get(i).getTitle());

						feed.set_Id(0);
						index = i;

						break;
					}
				}
			}
			if (index != -1) {
				Logging.d("janedoe", "set_id(0)");

				feedList.get(0).set(index, feed);
			}
		}

		/**
		 * Finds the first feed with the attachment's feed id. Inside it, an attachment with the
		 * same URL is replaced, and k is set to -1 as a flag so the append below is skipped. With
		 * no match k ends at the list size and the attachment is appended. A feed without
		 * attachments gets a new list.
		 */
		public void updateFeedAttachment(FeedAttachment feedAttachment) {
			Logging.d("MyspaceHome", "mAdapter.updateFeedAttachment()");
			
			int i, l=-1;

			for (i = 0; i < feedList.get(0).size(); i++) {
				if (feedAttachment.getFeedId().equals(feedList.get(0).get(i).getFeedId())) {
					l = i;
					break;
				}
			}

			if (l != -1) {
				Feed feed = feedList.get(0).get(l);
				ArrayList<FeedAttachment> faList = feed.getFeedAttachment();

				if (faList == null) {
					faList = new ArrayList<FeedAttachment>();
				}

				if (faList != null) {
					int k;
					for (k = 0; k < faList.size(); k++) {
						Logging.d("MyspaceHome", "faList.get(k).getThumbnailFile(): " + faList.get(k).getThumbnailFile());
						if (faList.get(k).getAttachmentUrl() != null) {
							if (faList.get(k).getAttachmentUrl()
									.equals(feedAttachment.getAttachmentUrl())) {
								faList.set(k, feedAttachment);
								k = -1;
								break;
							}

						}
					}

					if (k != -1) {
						faList.add(feedAttachment);
					}
					feed.setFeedAttachment(faList);
					feedList.get(0).set(l, feed);
				}
			}
			
		}

		/**
		 * Matches by local _Id when it is nonzero, otherwise by feed id, and removes the last
		 * matching row.
		 */
		public void removeFeed(Feed feed) {
			Logging.d("MyspaceHome", "mAdapter.removeFeed()");

			int l = -1;
			List<Feed> child = feedList.get(0);
			if (child != null) {
				for (int i = 0; i < child.size(); i++) {
					if (feed.get_Id() != 0) {
						if (feed.get_Id() == child.get(i).get_Id()) {
							l = i;
						}
					} else {
						if (feed.getFeedId().equals(child.get(i).getFeedId())) {
							l = i;
						}
					}
				}

				if (l != -1) {
					feedList.get(0).remove(l);
				}
			}
		}

		/**
		 * When the list holds more than MAX_FEED_COUNT - 1 rows, it removes the row at index
		 * MAX_FEED_COUNT - 1. Example: with 300 rows, index 299 is removed, the oldest row, since
		 * the list is newest first, before onFeedAdded inserts the new feed.
		 */
		public void removeFirstFeed() {
			Logging.d("MyspaceHome", "mAdapter.removeFirstFeed "
					+ feedList.get(0).size());

			if (feedList.get(0).size() > MAX_FEED_COUNT - 1) {
				feedList.get(0).remove(MAX_FEED_COUNT - 1);
			}
		}
	}


	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Saves the state for getView and drives avatar loading: a fling cancels all fetches, while
	 * touch scrolling and idle retry the placeholders. On idle, up to three child views from the
	 * first visible position are also rebound through getView at their positions.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mListViewScrollState = scrollState;

		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			clearImageFetching();
			break;

		case OnScrollListener.SCROLL_STATE_IDLE: {
			processMissingImageItems(view);

			int firstPos = view.getFirstVisiblePosition();
			Logging.d("MyspaceHome", "onScroll " + firstPos);
			for (int j = 0; j < 3; j++) {
				View v = view.getChildAt(j);
				mAdapter.getView(firstPos + j, v, view);
			}
		}
			break;

		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			processMissingImageItems(view);
			break;
		}
	}

	public void onFeedAttachmentStarted() {
		Logging.d("MyspaceHome", "onFeedAttachmentStarted");
	}

	/**
	 * Attachment callback; attachments of "stream" feeds are merged into their feed on the UI
	 * thread under the activity lock.
	 */
	public void onFeedAttachmentAdded(FeedAttachment feedAttachment) {
		Logging.d("MyspaceHome", "onFeedAttachmentAdded "
				+ feedAttachment.getFeedId());
		synchronized (this) {
			if (feedAttachment.getFeedType().equals(
					"stream")) {
				runOnUiThread(new Runnable() {
					public void run() {
						synchronized (MyspaceHome.this) {
							mAdapter.updateFeedAttachment(feedAttachment);
						}
					}
				});

			}
		}
	}

	/**
	 * When the finished feed is among the three rows starting at the first visible one, the
	 * adapter is refreshed at once; otherwise notified is set so the next list change posts the
	 * refresh. Example: a first visible row of 5 checks rows 5, 6 and 7.
	 */
	public void onFeedAttachmentFinished(String snsId, String userId, String feedId,
			String feedType, int feedAttachmentCount) {
		Logging.d("MyspaceHome", "onFeedAttachmentFinished feedId=" + feedId
				+ ", feedAttachmentCount=" + feedAttachmentCount
				+ ", feedType: " + feedType);

		if ("stream".equals(feedType)) {
			int firstPos = mNewsFeedsListView.getFirstVisiblePosition();
			int i;
			for (i = firstPos; i < firstPos + 3; i++) {
				Feed feed = null;

				List<Feed> list = feedList.get(0);
				if (list != null && list.size() > i) {
					feed = list.get(i);
				} else {
					feed = null;
				}

				if (feed != null && feed.getFeedId() != null) {
					if (feed.getFeedId().equals(feedId)) {
						runOnUiThread(notifyJob);
						Logging.d("MyspaceHome",
								"onFeedAttachmentFinished runOnUiThread(notifyJob)");
						break;
					}
				}
			}

			if (i == firstPos + 3) {
				notified = true;
			}
		}
	}


	/**
	 * Style span that also forces fake bold on the paint; getView uses it for the name prefix in
	 * the message text.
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

}
