/*
 * Runs the home news feed screen for one account on the "fb" network. It shows the account's
 * avatar and status bar, counters for pending friend requests and unread inbox threads, and a
 * paged, filterable list of livefeed posts with their attachments. Loading is asynchronous: the
 * activity asks the feed facade for a page, and the facade answers through the feed, attachment
 * and profile listener methods, which change feedList.get(0) on the UI thread and batch redraws
 * through the notified flag and notifyJob. Worker threads fetch counters, avatars, likes and
 * deletes and hand their results back through mHandler or runOnUiThread. The refreshMode,
 * isOldFeedMode, finished and pageNum fields track which kind of load is running, and the finish
 * and failure callbacks reset them.
 */
package com.lge.sns.client.feed.facebook;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.lge.sns.agent.media.MediaFolder;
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
import com.lge.sns.client.profile.IconItemAdapter;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * FaceBook Home screen
 * 
 */

public class FaceBookHome extends Sns_Lime_Common_Activity implements AbsListView.OnScrollListener,
        IFeedFacade.FeedAttachmentUpdateListener, IFeedFacade.FeedUpdateCallback,
        IFeedFacade.FeedUpdateListener, IProfileFacade.ProfileUpdateListener {

	private static final String TAG = "FaceBookHome";

	public static final Integer FACEBOOK_FRIEND_REQUEST_COUNT = 1;
	private static SnsManager snsManager = SnsManager.getInstance();
	private IAccountFacade mAccountFacade;
	private AccountUpdateListener mAccountUpdateListener;

	private IFeedFacade mFeedFacade;
	/**
	 * Static, so the friend request and new message counts are shared by every instance of this
	 * activity and outlive it. Worker threads write them, and the bar setters read them on the UI
	 * thread.
	 */
	private static int friendRequestCount = 0;
	private static int newMessageCount = 0;
	private IProfileFacade mProfileFacade; // for Avatar
	private IMessageFacade mMessageFacade; // for new Message Counter
	private IMediaFacade mMediaFacade;
	
	private PopupWindow progPop; // PopUp in FeedList
	private ProgressBar pb;
	private ProgressBar progress = null; // Common progress
	/**
	 * Index of the last requested feed page. Refresh and filter changes reset it to 1, the
	 * see-old-feeds button raises it by one, and a failed older-page load lowers it again.
	 */
	private int pageNum = 1;

	private TextView mFriendRequestView;
	private LinearLayout mFriendRequestLayout;
	private LinearLayout mUpdateStatusView;
	private LinearLayout mNewMessageLayout;
	private TextView mNewMessageView;
	private ImageButton mPhotoUploadBtn;
	private TextView updateStatusEdit;
	private CustomNewsFeedsListAdapter mAdapter;
	
	private ListView mNewsFeedsListView;
	private View footerView;
	private Button mMoreFeedsBtn;
	/**
	 * Holds one inner list, at index 0, which is the feed list the adapter draws; the outer list
	 * is only what ArrayAdapter receives, and the adapter overrides its count. Every add, remove
	 * and clear in this class goes through get(0).
	 */
	private final List<List<Feed>> feedList = new ArrayList<List<Feed>>();
	private FrameLayout listProgress;

	/**
	 * Filter keys sent to the feed facade. They are index-aligned with the FilterType labels
	 * filled in manageNewsFeedFilterList, so the position chosen in the filter dialog maps
	 * straight to a key.
	 */
	private final ArrayList<String> filterList = new ArrayList<String>();
	private String currentFilterType = "all";
	/**
	 * Set when the friend request screen returns RESULT_OK. onResume then refetches the friend
	 * request count once and clears the flag.
	 */
	private boolean isActResult = false;
	private boolean isFirst = true;
	
	private ProgressDialog refreshDialog;
	private String loadingMessage;

	private Handler mHandler; 
	protected boolean mIsThisThreadFirstStarted = true;

	/* For ProgrssBar position on screen */
	private int PROGBARY = 320;
	/* End  Progressbar */

	/* for Dnamic GUI Mode */
	private boolean optimusGui = false;
	/* END GUI Mode */

    private int previousPos = 0;
    
	private String snsId;
	private String userId;
	
	// variable for image fetch
	private ImageFetchHandler mImageFetchHandler = new ImageFetchHandler();
	/**
	 * Shared by all instances and created lazily with three threads by sendFetchImageMessage. A
	 * fling shuts it down and nulls it, which drops queued avatar loads; the next fetch creates a
	 * new pool.
	 */
	private static ExecutorService sImageFetchThreadPool;
	private ImageLoader mImageFetcher;
	/**
	 * Avatar views that still show the placeholder. They are retried on touch scroll and on idle,
	 * and an entry is removed only when ImageFetchHandler sets a bitmap on that view.
	 */
	private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();
	private static int mListViewScrollState;
	/**
	 * Avatar bitmaps keyed by author id, held through soft references so the VM may reclaim them
	 * under memory pressure. Every access in this class synchronizes on the map, because loader
	 * threads write it.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Attachment thumbnails keyed by thumbnail file id. getView fills the map, and onPause and
	 * onDestroy empty it; in this class it is touched only on the UI thread.
	 */
	private static final HashMap<String, Bitmap> attachThumbMap = new HashMap<String, Bitmap>();
	// end variable for image fetch
	
	private Feed selectedFeed;

	/**
	 * True while a first-page load or a refresh is running. During that time the list-wide overlay
	 * is shown instead of the popup spinner, and the finish and fail callbacks use this flag to
	 * decide which of the two to hide.
	 */
	private boolean refreshMode = false;
	private boolean setScrollToZero = false;
	
	private ContextCache mStringCache;
	/**
	 * Set by onFeedUpdateFail. The next finish that reports no next page then still leaves the
	 * see-old-feeds button visible so the user can retry, and clears the flag.
	 */
	private boolean feedUpdatedFail = false;
	/**
	 * True while an older page is loading and while the status editor is open. It stops
	 * onFeedUpdateStarted from clearing the list and blocks the refresh menu item.
	 */
	private boolean isOldFeedMode = false;

	/* For ProgrssBar position on screen */
	private int CURR_ORI = Configuration.ORIENTATION_UNDEFINED;
	/* End Progressbar */

	private LayoutInflater mInflater;
	private LinearLayout mMainLayout;
	private IconItemAdapter iconAdapter;
	
	/**
	 * Number of feeds added since the last update started; it is reset when an update starts and
	 * when it finishes.
	 */
	int count = 0;

	/**
	 * True when no notifyJob is queued. Each callback that changes the list clears it and queues
	 * notifyJob, and notifyJob sets it back after redrawing, so a burst of changes leads to one
	 * notifyDataSetChanged per queued job rather than one per change.
	 */
	boolean notified = true;
	
	public static final int CONTEXT_MENU_ID_DELETE = 0;
	public static final int CONTEXT_MENU_ID_LIKE = 1;

	private static final int DIALOG_LOADING = 1000;

	/**
	 * Builds the screen and registers this activity with the feed, attachment, profile and account
	 * facades. It then starts the friend request count thread, a profile refresh thread and the
	 * first page load; onDestroy removes the listeners again.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Context mContext = getApplicationContext();
		mStringCache = new ContextCache(mContext);

		setTitleBarStyle(0);
		super.onCreate(savedInstanceState);

        mAccountFacade 		= snsManager.getAccount(this);            
        mFeedFacade 		= snsManager.getFeeds(this);
        mMediaFacade 		= snsManager.getMedia(this);
        mProfileFacade 		= snsManager.getProfile(this);
        mMessageFacade 		= snsManager.getMessage(this);
		
		// Spinner in the title bar, shown and hidden by showTitleProgress and
		// dismissTitleProgress.
		progress = mTitle.getCirCleProgress();
		/*
		 * To get Current Display orientation (portrait, landscape)
		 */
		CURR_ORI = getResources().getConfiguration().orientation;
		// Picks the popup spinner offset for the current orientation; this replaces the field's
		// initial value.
		currentProgressbarY();
		mInflater = LayoutInflater.from(FaceBookHome.this);
		mMainLayout = getMainLayout();
		// Empties the main layout supplied by the base activity before this screen's content is
		// inflated into it.
		if (mMainLayout.getChildCount() != 0) {
			mMainLayout.removeAllViews();
		}

		View childView = mInflater.inflate(R.layout.home_facebook_layout,
				mMainLayout, false);
		mMainLayout.addView(childView);

		mTitle.setTitleBackground(
				UIConst.getTitleResourceId("fb"));
		mTitle.setTitleIcon("fb");
		hideCmdBarLayout();

		Logging.d("fb-home]lifecycle", "onCreate " + currentFilterType);

		mHandler = new Handler();

		final Intent activityIntent = getIntent();
		snsId       = activityIntent.getStringExtra("sns_id");
		userId 		= activityIntent.getStringExtra("user_id");
		Logging.w("FaceBookHome", "DEBUG:0108_1545:snsId = " + snsId);
		Logging.w("FaceBookHome", "DEBUG:0108_1545:userId = " + userId);
		Logging.w("FaceBookHome", "DEBUG:0108_1545:intent.toString = " + activityIntent.toString());
		/* for Dinamic GUI Mode */
		optimusGui = InfoUtil.isOptimusGuiEnabled();
        /* END GUI Mode */

		if (activityIntent.getStringExtra("toWhere") != null) {
            // The login state is checked only when the intent carries a toWhere extra. Any state
            // other than 1 opens the login screen for result, and onActivityResult then relaunches
            // this activity.
            int accountState = mAccountFacade.checkLogIn(snsId, true);
            if (accountState != 1) {
				Intent intent = new Intent(UIConst.getSnsLoginAction(snsId));
				intent.putExtra("sns_id", snsId);
				intent.putExtra("from_module", "FaceBookHome");
				startActivityForResult(intent, INT_REQUEST_RELOGIN);
			}
		}

		// These registrations are undone in onDestroy. They are made before doGetThread requests
		// the first page at the end of this method.
		mFeedFacade.addFeedUpdateListener(snsId, this);
				
		mFeedFacade.addFeedAttachmentUpdateListener(snsId, this);
		mProfileFacade.registerProfileUpdateListener(snsId, this);
		mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
		mAccountFacade.addAccountListener(mAccountUpdateListener);

		createUpdateStatusBar();

		// Seeds feedList with a single inner list holding one blank Feed; doGetThread clears that
		// inner list before it requests the first page.
		feedList.clear();
		List<Feed> tempList1 = new ArrayList<Feed>();
		tempList1.add(new Feed());
		feedList.add(tempList1);

		mAdapter = new CustomNewsFeedsListAdapter(FaceBookHome.this,
				R.layout.feed_list_item_icon, feedList);

		mNewsFeedsListView = (ListView) findViewById(android.R.id.list);		
		listProgress = (FrameLayout) findViewById(R.id.list_progress);
		
		footerView = mInflater.inflate(R.layout.feed_list_item_icon_footer,
				null);
		// The footer holds the see-old-feeds button. onFeedUpdateFinished shows or hides it
		// depending on whether the facade reports a next page.
		mNewsFeedsListView.addFooterView(footerView);
		if (mMoreFeedsBtn == null) {
			mMoreFeedsBtn = (Button) footerView.findViewById(R.id.old_feed);
		}

		mMoreFeedsBtn.setOnClickListener(oldFeedOnClickListener);
		mMoreFeedsBtn.setText(R.string.see_old_feeds);

		// On the footer button, DPAD_UP moves the list selection up by one and returns focus to
		// the list. DPAD_DOWN and all other keys are left to default handling.
		mMoreFeedsBtn.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int position;
					position = mNewsFeedsListView.getSelectedItemPosition();

					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						return false;
					}

					else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						mNewsFeedsListView.setSelection(position - 1);
						mNewsFeedsListView.requestFocus();
						return true;
					}

				}
				return false;
			}
		});

		mNewsFeedsListView.setBackgroundDrawable(null);

		mNewsFeedsListView.setOnItemClickListener(childClickListener);
		// A zero cache colour hint lets the list draw over its transparent background while
		// scrolling.
		mNewsFeedsListView.setCacheColorHint(0);
		mNewsFeedsListView.setOnCreateContextMenuListener(this);
		// The scroll state decides when avatars are fetched; see onScrollStateChanged.
		mNewsFeedsListView.setOnScrollListener(this);
		mNewsFeedsListView.setItemsCanFocus(true);
		mNewsFeedsListView.setAdapter(mAdapter);

		manageNewsFeedFilterList(); // feed filter label list init

		// Enviroment check
		ExceptionManager.processEnvCheck(FaceBookHome.this, snsId, userId);
		
		/* friend request count */
		mThreadRequest = new Thread(null, doGetRequest);
		// The friend request count is fetched off the UI thread. doGetRequest posts
		// doRequestFinish to mHandler, which updates the bar.
		mThreadRequest.start();

		refreshProfile();
		
		// onCreate already runs on the UI thread, so runOnUiThread executes doGetThread at once
		// instead of queuing it.
		runOnUiThread(doGetThread);
		
		setResult(RESULT_OK);
	}

	/**
	 * Wires the header row. The avatar opens the account's own profile, the camera button opens
	 * the upload chooser, and the status text opens the status editor under request code 7. The
	 * avatar starts as the placeholder and is loaded through the same pool as the feed rows, keyed
	 * by userId.
	 */
	private void createUpdateStatusBar() {
		mUpdateStatusView = (LinearLayout) findViewById(R.id.update_status_bar);
		
		ImageView myAvatar = (ImageView) mUpdateStatusView
				.findViewById(R.id.my_avatar);
		
		myAvatar.setImageResource(R.drawable.port_linkbook_noimage);

		myAvatar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Logging.d(TAG, "myAvatar.setOnClickListener in");

				Intent intent = new Intent(UIConst.getProfileAction(snsId));
				intent.putExtra("sns_id", snsId);
				intent.putExtra("friends_id", userId);
				intent.putExtra("user_id", userId);
				startActivity(intent);
			}
		});

		QuickSnsBadge quickBadge = (QuickSnsBadge) mUpdateStatusView
				.findViewById(R.id.my_quick_frame);
		quickBadge.assignInfo(snsId, userId, userId);

		final ProgressBar mProgressbar = (ProgressBar) mUpdateStatusView
				.findViewById(R.id.my_progress);
		mProgressbar.setVisibility(View.GONE);		

		mPhotoUploadBtn = (ImageButton) findViewById(R.id.photo_upload);
		mPhotoUploadBtn.setOnClickListener(mPhotoUploadClickListener);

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
		updateStatusEdit.setFocusable(false);
		updateStatusEdit.setOnClickListener(new View.OnClickListener() {
			  
			public void onClick(View v) {
				// Setting this flag blocks refresh while the editor is open; onActivityResult for
				// request 7 clears it again.
				isOldFeedMode = true;
				Intent intent = new Intent(
						"com.lge.sns.profile.intent.action.UPDATE_STATUS");
				intent.putExtra("sns_id", snsId);
				intent.putExtra("user_id", userId);
				intent.putExtra("feed_type", "livefeed");
				startActivityForResult(intent, 7);
			}
		});

		// The avatar view's tag is a Feed whose author id is the account user and whose avatar URL
		// is null, because sendFetchImageMessage and ImageFetchHandler read both values from the
		// tag.
		Feed feed = new Feed();
		feed.setAuthorId(userId);
		feed.setAvatarUrl(null);
		myAvatar.setTag(feed);

		sendFetchImageMessage(myAvatar);
	}

	/**
	 * DPAD up and down move the list selection by one and always consume the key. With nothing
	 * selected the position is -1, so DOWN then selects position 0.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		int position = mNewsFeedsListView.getSelectedItemPosition();
		Logging.d("YK", "onKeyDown/KEYCODE_DPAD_DOWN/Position" + position);
		switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_DOWN: {
			mNewsFeedsListView.setSelection(position + 1);
			mNewsFeedsListView.requestFocus();
			return true;
		}

		case KeyEvent.KEYCODE_DPAD_UP: {
			mNewsFeedsListView.setSelection(position - 1);
			mNewsFeedsListView.requestFocus();
			return true;
		}

		default:
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * Refreshes the account's own profile on a background thread. Connection failures and invalid
	 * responses are passed to ExceptionManager.
	 */
	private void refreshProfile() {
		new Thread(new Runnable() {
			public void run() {
				try {
                    mProfileFacade.refreshProfile(snsId, userId, userId);
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(FaceBookHome.this, e,
							snsId, userId);
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(FaceBookHome.this, e,
							snsId, userId);
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
        
		// Thumbnail bitmaps are dropped whenever the screen leaves the foreground, so getView
		// fetches them again through the media facade afterwards.
		attachThumbMap.clear();

		// Only the references are cleared; the threads are not interrupted and keep running. Their
		// finish runnables then see a null field and skip the join.
		if (mThreadRequest != null) {
            mThreadRequest = null;
        }

		if (mThreadNewMsg != null) {
            mThreadNewMsg = null;
        }
	}

	// get FriendRequest TextView
	private void setFriendRequestsBar() {
		// Posted to the UI thread so callers on any thread can use it. A count of 1 uses the
		// singular string, a count above 1 formats the plural string with the count, and 0 or less
		// hides the bar; tapping the bar or its icon opens the friend request screen.
		runOnUiThread(new Runnable() {
			public void run() {
				mFriendRequestView = (TextView) findViewById(R.id.dynamicbar);
				mFriendRequestLayout = (LinearLayout) findViewById(R.id.friend_request_view);
				if (friendRequestCount > 0) {
                    if (friendRequestCount == 1) {
                        mFriendRequestView.setText(getString(R.string.one_friend_request));
                    } else {
                        mFriendRequestView.setText(getString(R.string.more_friend_requests, friendRequestCount));
                    }			
                    
					mFriendRequestView.getPaint().setFakeBoldText(true);
					((ImageView) findViewById(R.id.request_icon))
							.setImageResource(R.drawable.facebook_icon_add_friend);
					((ImageView) findViewById(R.id.request_icon))
							.setOnClickListener(friendRequestClickListener);
					/* for Dinamic GUI Mode */
                    if (optimusGui) {
                        mFriendRequestLayout
                                .setBackgroundResource(R.drawable.optimus_msg_icon_touch);
                    } else {
                        mFriendRequestLayout
                                .setBackgroundResource(R.drawable.msg_icon_touch);
                    }
                    /* END GUI Mode */
					mFriendRequestLayout.setVisibility(View.VISIBLE);
					mFriendRequestLayout
							.setOnClickListener(friendRequestClickListener);
				} else {
					mFriendRequestLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	// Get New Messaage TextView
	private void setNewMessageBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				mNewMessageView = (TextView) findViewById(R.id.dynamicbar2);
				mNewMessageLayout = (LinearLayout) findViewById(R.id.new_message_view);
				// The same rules as the friend request bar: one unread thread uses the singular
				// string, more format the count into the plural string, and zero or less hides the
				// bar. Tapping opens the message thread list.
				if (newMessageCount > 0) {			
                    if (newMessageCount == 1) {
                        mNewMessageView.setText(getString(R.string.facebook_one_message, newMessageCount)); 
                    } else {
                        mNewMessageView.setText(getString(R.string.facebook_messages, newMessageCount));
                    }
					mNewMessageView.getPaint().setFakeBoldText(true); // Text
																		// BOLD
					((ImageView) findViewById(R.id.new_msg_icon))
							.setOnClickListener(newMessageClickListener);
					/* for Dinamic GUI Mode */
                    if (optimusGui) {
                        mNewMessageLayout
                                .setBackgroundResource(R.drawable.optimus_msg_icon_touch);
                    } else {
                        mNewMessageLayout
                                .setBackgroundResource(R.drawable.msg_icon_touch);
                    }
                    /* END GUI Mode */
					mNewMessageLayout.setVisibility(View.VISIBLE);	
					mNewMessageLayout.setOnClickListener(newMessageClickListener);
				} else { // no message
					mNewMessageLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Undoes the registrations made in onCreate. The avatar and thumbnail caches are static,
		// so clearing them here also empties them for any other instance.
		super.onDestroy();
		if (mAccountUpdateListener != null) {
            mAccountFacade.removeAccountListener(mAccountUpdateListener);
        }
		
		synchronized (mPhotoCache) {
			mPhotoCache.clear();
		}
		attachThumbMap.clear();

		mFeedFacade.removeFeedUpdateListener(snsId, this);
		mFeedFacade.removeFeedAttachmentUpdateListener(snsId, this);
		mProfileFacade.removeProfileUpdateListener(snsId, this);
		mAccountFacade.removeAccountListener(mAccountUpdateListener);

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
		
		// dismissProgress posts to the UI thread and tolerates a popup that was never created.
		dismissProgress();		
	}

	@Override
	protected void onResume() {
		super.onResume();

        Logging.d(TAG, "onResume " + currentFilterType + ", " + previousPos + isActResult);	
		
		// Clearing each cached relative-time text makes getView compute it again on the next draw.
		if (feedList != null) {
            for (Feed feed : feedList.get(0)) {
                feed.setTextPublished(null);
			}
		}
		
		// Queued on the UI thread. A status update that returned OK (request 7) sets
		// setScrollToZero, so the list jumps back to the top once and the flag is cleared.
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
				
		// The friend request count is refetched only after that screen returned OK; the unread
		// message count is refetched on every resume.
		if (isActResult) {// If activity result
			mThreadRequest = new Thread(null, doGetRequest);
			mThreadRequest.start(); // friend request count (doGetRequest)
			isActResult = false;
		}		
		mThreadNewMsg = new Thread(null, doGetNewMessages);
		mThreadNewMsg.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
    /**
     * Adds a Like or Unlike item for the long-pressed row, chosen by the feed's myLike flag, where
     * 1 means already liked, and only when the feed allows comments. Rows without a feed id get no
     * menu, including the footer, whose position lies past the end of the list.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info;
        // A menuInfo of another type is logged and ignored instead of being thrown.
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Logging.e(TAG, "bad menuInfo", e);
            return;
        }        
        
        if (info.position < 0 || this.feedList == null) {
            return;
        }
        
        List<Feed> tempList = this.feedList.get(0);

        Feed selectedFeed = null;
        if(tempList != null && info.position < tempList.size()) {
        	selectedFeed = tempList.get(info.position);	
        }
        
        if (selectedFeed == null || Util.isEmpty(selectedFeed.getFeedId())) {
        	return;        
        }
        
        String text = getString(R.string.link_like);  
        if(selectedFeed.getMyLike() == 1) 
        	text = getString(R.string.link_unlike);
        if (selectedFeed.getCanPostComment() == 1) {
            menu.add(0, CONTEXT_MENU_ID_LIKE, 0, text);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;

        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Logging.e(TAG, "bad menuInfo", e);
            return false;
        }

        if (info.position < 0) {
            return false;
        }
        
        final Feed selectedFeed = feedList.get(0).get(info.position);
		final String selectedFeedId = selectedFeed.getFeedId(); 

        switch (item.getItemId()) {           
			// Deletion is attempted only for a feed that has an id and whose author is the account
			// user. The loading dialog is shown first, and the worker dismisses it.
			case CONTEXT_MENU_ID_DELETE: {
				if (selectedFeedId != null && selectedFeed.getAuthorId().equals(selectedFeed.getUserId())) {
					
					showDialog(DIALOG_LOADING);
					
					mThreadDelete = new Thread(null, new Runnable() {
						public void run(){
							int result = 0;
							try {
								// result stays 0 when the call throws, so a failure posts
								// doDeleteStop. A result of 1 removes the row on the UI thread and
								// posts doDeleteFinish, and any other value posts nothing.
								result = mFeedFacade.deleteFeed(selectedFeed.getSnsId(), selectedFeed.getUserId(), selectedFeed.getFeedType(), selectedFeedId);
							} catch (ServerConnectFail e) {
								ExceptionManager.processException(FaceBookHome.this, e, snsId, userId);
								e.printStackTrace();
							} catch (InvalidResponseException e) {
								ExceptionManager.processException(FaceBookHome.this, e, snsId, userId);
								e.printStackTrace();
							}
							
							if (refreshDialog != null) {
				            	refreshDialog.dismiss();
				            }
			             
							if (result == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										mAdapter.removeFeed(selectedFeed);
										mAdapter.notifyDataSetChanged();
									}
								});
								
								mHandler.post(doDeleteFinish);
							} else if (result == 0) {
								mHandler.post(doDeleteStop);
							}					
						}
					});
					mThreadDelete.start();
				}
				return true;		
			}
			case CONTEXT_MENU_ID_LIKE: {
				dismissTitleProgress();
				showTitleProgress();
				
				mThreadLike = new Thread(null, new Runnable() {
					public void run() {	
						String setLike;
						// Toggles the like state: a myLike of 0 sends "1", and any other value
						// sends "0".
						if(selectedFeed.getMyLike() == 0) {
							setLike = "1";
						} else {
							setLike = "0";
						}
						
						int result = 0;	
						
						// Each caught failure posts doLikeStop. Because result then stays 0, the
						// check below posts doLikeStop again.
						try {
							result = mFeedFacade.setLikeFeed(selectedFeed.getSnsId(), selectedFeed.getUserId(), "livefeed", selectedFeedId, setLike);
														
						} catch (ServerConnectFail e) {	
							mHandler.post(doLikeStop);
							
							ExceptionManager.processException(FaceBookHome.this, e, snsId, userId);
						} catch (InvalidStatusCodeException e) {	
							mHandler.post(doLikeStop);
							
						} catch (InvalidResponseException e) {
							mHandler.post(doLikeStop);
						
							ExceptionManager.processException(FaceBookHome.this, e, snsId, userId);
						}	
					
						if(result == 1) {	
							mHandler.post(doLikeFinish);
						} else if(result == 0) {	
							Logging.d(TAG, "CONTEXT_MENU_ID_LIKE - result is 0");
							mHandler.post(doLikeStop);
						}
					}
				});	
				
				mThreadLike.start();
				return true;
			}
            default:
                return false;
        }       
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logging.d("FaceBookHome", "onActivityResult");
		
		Uri imageUri = null;
		Bitmap b = null;
		
		// For OK results the picked URI and the optional "data" bitmap extra are read up front;
		// the cases that need them read them from data again.
		if (resultCode == RESULT_OK && data != null) {
			imageUri = data.getData();
			b = (Bitmap) data.getParcelableExtra("data");
		}
		
		switch (requestCode) {
		
		case INT_REQUEST_RELOGIN:
			// Once login succeeded, this activity restarts with its original intent.
			finish();   
			// finish runs first, so the relaunch with getIntent replaces this instance. When
			// checkLogIn returns anything other than 1, the screen just closes.
			if (mAccountFacade.checkLogIn(snsId, true) == 1) {
				startActivity(getIntent());
			}
			break;
		
		// Status editor result. OK makes onResume scroll to the top, and in every case the
		// isOldFeedMode set when the editor opened is cleared so that refresh works again.
		case 7:

			if (resultCode == RESULT_OK)
				setScrollToZero = true;

			if (isOldFeedMode) {
				isOldFeedMode = false;
			}
			break;

		case INT_REQUEST_GALLERY:
			if (resultCode != RESULT_OK) {
				break;
			}
			if (data != null) {
				imageUri = data.getData();
				b = (Bitmap) data.getParcelableExtra("data");
			}
			// A missing or empty URI ends here and no upload is started.
			if (imageUri == null || imageUri.toString().length() <= 0) {
				break;
			}
			Logging.d("bruce_bug", "imageUri = " + imageUri.toString());
			Intent uploadIntent1 = new Intent("com.lge.sns.media.action.UPLOAD_FB", imageUri);
			uploadIntent1.putExtra("sns_id", snsId);
			uploadIntent1.putExtra("user_id", userId);
			uploadIntent1.putExtra("person_uri", imageUri.toString());
			uploadIntent1.setType("image/*");
			startActivity(uploadIntent1);
			break;
			
		case INT_REQUEST_FRIEND_REQUEST:

			// The friend request screen reports its remaining count in the "count" extra; the
			// default of 0 hides the bar.
			if (data != null) {
				// textView SetList
				friendRequestCount = data.getIntExtra("count", 0);
				setFriendRequestsBar();
			}

			if(resultCode == RESULT_OK){
				isActResult = true;
			} else {
				isActResult = false;
			}
			break;

		case INT_REQUEST_TAKE_PICTURE:
			if (resultCode != RESULT_OK) {
				break;
			}
			if (data != null) {
				imageUri = data.getData();
				b = (Bitmap) data.getParcelableExtra("data");
			}
			// A camera result with no URI but with a data bitmap is uploaded as the bitmap itself;
			// a result with a URI is uploaded by reference below.
			if (imageUri == null && b != null) {
				Intent uploadIntent = new Intent("com.lge.sns.media.action.UPLOAD_FB");
				uploadIntent.putExtra("sns_id", snsId);
				uploadIntent.putExtra("user_id", userId);
				uploadIntent.putExtra("bitmap", b);
				uploadIntent.setType("image/*");
				startActivity(uploadIntent);
				break;
			}
			if (imageUri == null || imageUri.toString().length() <= 0) {				
				break;
			}
			Logging.d("bruce_bug", "imageUri = " + imageUri.toString());
			Intent uploadIntent2 = new Intent("com.lge.sns.media.action.UPLOAD_FB", imageUri);
			uploadIntent2.putExtra("sns_id", snsId);
			uploadIntent2.putExtra("user_id", userId);
			uploadIntent2.putExtra("person_uri", imageUri.toString());
			uploadIntent2.setType("image/*");
			startActivity(uploadIntent2);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids and display order differ. The ids are 1 home, 2 filter, 0 refresh, 4 settings
		// and 3 log out, while the order argument ranks them 1 to 5; onOptionsItemSelected
		// dispatches on the ids.
		menu.add(0, 1, 1, R.string.menu_home).setIcon(
				R.drawable.ic_menu_goto);
		menu.add(0, 2, 2, R.string.option_menu_news_filter).setIcon(
				R.drawable.ic_menu_filter);
		menu.add(0, 0, 3, R.string.option_refresh).setIcon(
				R.drawable.ic_menu_refresh);

		AccountInfo accInfo = retrieveMainAccount();
		// Settings appear only when the account record exists and is marked as main.
		if (accInfo != null && accInfo.isMain()) {
			menu.add(0, 4, 4, R.string.settings).setIcon(R.drawable.ic_menu_setting);			
		}
		
		menu.add(0, 3, 5, R.string.log_out).setIcon(
				R.drawable.ic_menu_logout);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
            Logging.d(TAG, "refreshMode: " + refreshMode + ", isOldFeedMode" + isOldFeedMode);
			// Refresh is ignored while a refresh or an older-page load is running, and until the
			// previous load has reported finished or failed.
			if (!refreshMode && !isOldFeedMode && finished) {

				ISettingFacade settingFacade = SnsManager.getInstance()
						.getSetting(this);
				// The auto-refresh alarm is cancelled and, when auto update is on, scheduled again
				// from the current time.
				settingFacade.cancelAlarm(snsId);

				if (settingFacade.getAutoRefresh(snsId).isAutoUpdate()) {
                    settingFacade.scheduleNextAlarm(snsId,
						    System.currentTimeMillis());						
				}
				
				mThreadRequest = new Thread(null, doGetRequest);
				mThreadRequest.start();
				
				mThreadNewMsg = new Thread(null, doGetNewMessages);
				mThreadNewMsg.start();
				try {
					// The list is cleared before the request, so it stays empty until the facade
					// delivers the first page through onFeedAdded.
					feedList.get(0).clear();
					isOldFeedMode = false;
					refreshMode = true;
					
					dismissTitleProgress();
					showTitleProgress();
										
					if (progress != null && progress.getVisibility() == View.GONE) {
	                    progress.setVisibility(View.VISIBLE);
                    }
										
					if (refreshMode) {
						if (progPop != null && progPop.isShowing()) {
	                        dismissProgress();
                        }
																		
						if (listProgress != null && listProgress.getVisibility() == View.GONE) {
                            listProgress.setVisibility(View.VISIBLE);
                        }
					}
					// pageNum is reset only after the request call returns. If the call throws
					// SnsException, the catch resets the progress state and pageNum keeps its
					// previous value.
					mFeedFacade.refreshAllFeedList(snsId, userId, userId, "livefeed", currentFilterType, FaceBookHome.this);
					pageNum = 1;
				} catch (SnsException e) {
					refreshMode = false;					
					dismissTitleProgress();
					
					if (listProgress != null && listProgress.getVisibility() == View.VISIBLE) 
						listProgress.setVisibility(View.GONE);														
					
					ExceptionManager.processException(FaceBookHome.this, e, snsId, userId);
				}
			} else {
                Logging.d(TAG, "refreshMode = " + refreshMode + ", isOldFeedMode = "
				        + isOldFeedMode + ", finished = " + finished);
			}
		} else if (item.getItemId() == 2) {// FeedFilter
			// The checked item is the position of currentFilterType in filterList. Choosing the
			// current filter just closes the dialog; any other choice clears the list and loads
			// page 1 with the new key.
			new AlertDialog.Builder(this)
					.setTitle(R.string.option_menu_news_filter)
					.setSingleChoiceItems(FilterType,
							filterList.indexOf(currentFilterType),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									String curFilter = filterList
											.get(whichButton);
									if (!curFilter
											.equals(currentFilterType)) {
										currentFilterType = "" + curFilter;
										Logging.d(TAG, "whichButton "
												+ whichButton
												+ ", currentFilterType "
												+ currentFilterType);
										try {
											isOldFeedMode = false;
											refreshMode = true;
											
											dismissTitleProgress();
											showTitleProgress();											
											
											if (refreshMode) {
												if (progPop != null	&& progPop.isShowing()) {
													dismissProgress();
                                                }
																								
												if (listProgress != null && listProgress.getVisibility() == View.GONE) 
													listProgress.setVisibility(View.VISIBLE);
											}
											
											feedList.get(0).clear();
											pageNum = 1;

											mFeedFacade.getFeedList(snsId, userId, userId, "livefeed", currentFilterType, pageNum, FaceBookHome.this);                                            											
										} catch (SnsException e) {
											refreshMode = false;
											
											dismissTitleProgress();
											showTitleProgress();																			
											
											if (listProgress != null && listProgress.getVisibility() == View.VISIBLE) 
												listProgress.setVisibility(View.GONE);											
											
											ExceptionManager.processException(FaceBookHome.this, e, snsId, userId);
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
									/* User clicked Just cancel */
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
		}else if (item.getItemId() == 1){
			Intent intent = new Intent("com.lge.sns.account.intent.action.VIEW_FACEBOOK_MENU");
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId); 
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
		}

		return true;
	}
	
	/**
	 * Asks for confirmation, then logs out on a background thread. Only a return of 1 from
	 * authLogOut goes further: the login screen starts with clear-top flags and the logout extras,
	 * and the setting preferences are reset on the UI thread.
	 */
	private void logout() {
		AlertDialog dialog = new AlertDialog.Builder(
				FaceBookHome.this)
				.setPositiveButton(
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dismissTitleProgress();
								showTitleProgress();
								
								dialog.dismiss();
								new Thread(new Runnable() {
									public void run() {
										int ret = mAccountFacade.authLogOut(snsId, userId);
										if (ret == 1) {
											Intent intent = new Intent(
													UIConst.getSnsLoginAction(snsId));
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
											intent.putExtra("sns_id", snsId);
											intent.putExtra("login_required",true);
											intent.putExtra("logout", true);
											startActivity(intent);

											mHandler.post(new Runnable() {
												public void run() {
													ISettingFacade settingFacade = SnsManager.getInstance()
															.getSetting(FaceBookHome.this);
													settingFacade.initPreferencesForLogout(snsId);
													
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
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.cancel();

							}
						}).create();
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // The custom title is 233 units wide after Util.convertToPixel. It sits inside a
        // FrameLayout so that the width is applied.
        int width = 233;
        params.width = Util.convertToPixel(width, this);
        
        FrameLayout fl = new FrameLayout(this);
        View layout = mInflater.inflate(R.layout.dialog_custom_title, null);
        TextView tx = (TextView) layout.findViewById(R.id.dialog_custom_title_text);
        tx.setText(R.string.diag_log_out);
        fl.addView(layout, params);
        dialog.setCustomTitle(fl);
        dialog.show();
	}

	/**
	 * Returns null when the account facade is not set; onCreateOptionsMenu treats null as not
	 * main.
	 */
	private AccountInfo retrieveMainAccount() {
	    if (null != mAccountFacade) {
	        return mAccountFacade.getAccount(snsId, userId);    
        }
		return null;
	}
	
	/**
	 * Fills the three dialog labels and the three filter keys in the same order, so index 0 is
	 * all, 1 is profileStatus and 2 is photoAndVideo. Each call appends the keys again; onCreate
	 * calls it once. Slashes in the photo label become ampersands.
	 */
	private void manageNewsFeedFilterList() {
		FilterType[0] = getString(R.string.feed_list_label_news_feed);
		FilterType[1] = getString(R.string.feed_filter_profile_status);
		FilterType[2] = getString(R.string.feed_filter_photo_video).replace('/', '&');
		filterList.add("all");
		filterList.add("profileStatus");
		filterList.add("photoAndVideo");	
	}
	
	private final String[] FilterType = { "", "", "" };
	
	/* Progress Dialog */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the spinner dialog for DIALOG_LOADING and keeps it in refreshDialog so the delete
		// worker can dismiss it; any other id returns null.
		switch (id) {
		case DIALOG_LOADING:
            loadingMessage = getString(R.string.loading);
			refreshDialog = new ProgressDialog(this);
			refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			refreshDialog.setMessage(loadingMessage);
			return refreshDialog;
			
		default:
		}
		return null;
	}
	/* END Progress Dialog */

	/* For Profile Photo Upload */
	private void showUploadSelector() {
		// The two rows of the chooser are matched back by comparing the clicked item's label with
		// the same string resources, not by position.
		iconAdapter = new IconItemAdapter(this);

		iconAdapter.setItem(getString(R.string.media_upload_from_gallery),
				BitmapFactory.decodeResource(this.getResources(),
						R.drawable.ic_launcher_gallery));
		iconAdapter.setItem(getString(R.string.media_upload_from_take_photo),
				BitmapFactory.decodeResource(this.getResources(),
						R.drawable.ic_launcher_camera));

		new AlertDialog.Builder(this)
				.setTitle(R.string.upload)
				.setAdapter(iconAdapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								/* User clicked so do something */
								if (iconAdapter
										.getItem(which)
										.equals(getString(R.string.media_upload_from_gallery))) {
									uploadMedia();
								} else if (iconAdapter
										.getItem(which)
										.equals(getString(R.string.media_upload_from_take_photo))) {
									takePicture();
								}
							}
						})
				.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked Just cancel */
								dialog.dismiss();
							}
						}).create().show();

	}

	/**
	 * Requires external storage and shows a toast otherwise. The picker launches only when some
	 * activity resolves GET_CONTENT for images and that default is not this activity itself; with
	 * no resolver, nothing happens.
	 */
	private void uploadMedia() {
		if (Util.isSdPresent()) {
			Intent intent1 = new Intent("android.intent.action.GET_CONTENT",
					null);
			intent1.setType("image/*");
			ComponentName componentName = null;

			ResolveInfo resolveInfo = getPackageManager().resolveActivity(
					intent1, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfo != null) {
				componentName = getComponentName();
				if (!componentName.getPackageName().equals(
						resolveInfo.activityInfo.packageName)
						|| !componentName.getClassName().equals(
								resolveInfo.activityInfo.name)) {
					try {
						// The picked image arrives in onActivityResult as INT_REQUEST_GALLERY.
						startActivityForResult(Intent.createChooser(intent1,
								"gallery"), INT_REQUEST_GALLERY);
					} catch (ActivityNotFoundException e) {
						Logging.d(TAG, "ActivityNotFoundException " + e);
					}
				}
			}
		} else {
			Toast
					.makeText(FaceBookHome.this, R.string.sd_unmounted,
							Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * IMAGE_CAPTURE is sent without an output URI, so the camera usually returns only a small
	 * bitmap in the data extra, which onActivityResult uploads directly.
	 */
	private void takePicture() {
		if (Util.isSdPresent()) {
			final Intent intent = new Intent();
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(intent, INT_REQUEST_TAKE_PICTURE);
		} else {
			Toast
					.makeText(FaceBookHome.this, R.string.sd_unmounted,
							Toast.LENGTH_SHORT).show();
		}
	}
	
	private Thread mThreadNewMsg;
	
	/**
	 * Runs on mThreadNewMsg. The count goes into the static field, and the UI update is posted to
	 * mHandler.
	 */
	private final Runnable doGetNewMessages = new Runnable() {
		public void run() {
			newMessageCount = mMessageFacade.getNewThreadCount(snsId, userId, "Inbox");
			Logging.d(TAG, "newMessageCount=" + newMessageCount);
			mHandler.post(doGetNewMessageFinish);
		}
	};

	private final Runnable doGetNewMessageFinish = new Runnable() {
		public void run() {
			boolean isTaskRunning = false;
			// The loop repeats only when join is interrupted; otherwise it exits after one pass.
			while (!isTaskRunning) {
				try {
					if (mThreadNewMsg != null && !mThreadNewMsg.isAlive()) {
						mThreadNewMsg.join();
					}
					isTaskRunning = true;
				} catch (InterruptedException e) {
					Logging.e(TAG, "mThreadNewMsg.join() - InterruptedException", e);
				}
			}
			setNewMessageBar();
			// The field is cleared here and in onPause. A null field, or a newer worker still running,
			// makes the join above a no-op.
			mThreadNewMsg = null;
		}
	};

    private Thread mThreadRequest;

	private final Runnable doGetRequest = new Runnable() {
		public void run() {
			// On any caught failure, friendRequestCount keeps its previous value. The finish
			// runnable is posted either way, so the bar shows that value.
			try {
				friendRequestCount = mProfileFacade.getFriendRequestCount(snsId, userId);                
                Logging.d(TAG, " getFriendRequestCount~~~~~");
			} catch (ServerConnectFail e) {
				ExceptionManager.processException(FaceBookHome.this, e, snsId, userId);
				e.printStackTrace();
			} catch (InvalidStatusCodeException e) {
				ExceptionManager.processException(FaceBookHome.this, e, snsId, userId);
				e.printStackTrace();
			} catch (InvalidResponseException e) {
				ExceptionManager.processException(FaceBookHome.this, e, snsId, userId);
				e.printStackTrace();
			}

			mHandler.post(doRequestFinish);
		}
	};

	private final Runnable doRequestFinish = new Runnable() {
        public void run() {
            boolean isTaskRunning = false;
			while (!isTaskRunning) {
				try {
					// Same pattern as doGetNewMessageFinish: join runs only on a thread that has
					// ended, then the bar is redrawn and the field is cleared.
					if (mThreadRequest != null && !mThreadRequest.isAlive()) {
						mThreadRequest.join();
					}
					isTaskRunning = true;
				} catch (InterruptedException e) {
					Logging.e(TAG, "mThreadRequest.join() - InterruptedException", e);
				}
			}
			setFriendRequestsBar();
			mThreadRequest = null;
		}
	};

	/**
	 * Loads the first page for the current filter and is run on the UI thread from onCreate. It
	 * shows the title spinner and the list overlay, clears the inner list and asks the facade for
	 * page 1; the results arrive through the update callbacks.
	 */
	private final Runnable doGetThread = new Runnable() {
		public void run() {
			try {
		        refreshMode = true;
		        dismissTitleProgress();
		        showTitleProgress();
                if (progress != null && progress.getVisibility() == View.GONE) {
                    progress.setVisibility(View.VISIBLE);
                }
		        if (refreshMode) {
		            if (progPop != null && progPop.isShowing()) {
		                dismissProgress();
		            }
		            if (listProgress != null && listProgress.getVisibility() == View.GONE) {
		                listProgress.setVisibility(View.VISIBLE);
		            }
		        }
                
                feedList.get(0).clear();
                mFeedFacade.getFeedList(snsId, userId, userId, "livefeed", currentFilterType, 1, FaceBookHome.this);
			} catch (SnsException e) {
                dismissTitleProgress();
                if (listProgress != null && listProgress.getVisibility() == View.VISIBLE) {
                    listProgress.setVisibility(View.GONE);
                }
                refreshMode = false;
                finished = true;
				ExceptionManager.processException(FaceBookHome.this, e, snsId, userId);
			}
		}
	};
    
    /**
     * False from onFeedUpdateStarted until onFeedUpdateFinished or onFeedUpdateFail, and also set
     * by doGetThread on failure. The refresh menu item runs only when it is true. The callbacks
     * write it directly, outside runOnUiThread.
     */
    boolean finished = false; 
	/**
	 * Request codes matched in onActivityResult; the status editor uses the literal 7 instead.
	 */
	public static final int INT_REQUEST_FRIEND_REQUEST = 3;
	public static final int INT_REQUEST_RELOGIN = 9;
	public static final int INT_REQUEST_GALLERY = 2001;
	public static final int INT_REQUEST_TAKE_PICTURE = 2006;
	
	private Thread mThreadLike;

	private Thread mThreadDelete;
	/**
	 * Posted by the delete worker near the end of its run. join blocks the UI thread until that
	 * worker returns, then the field is cleared.
	 */
	private final Runnable doDeleteFinish = new Runnable() {
		public void run() {
			boolean isTaskRunning = false;
			while (!isTaskRunning) {
				try {
					if (mThreadDelete != null) {
						mThreadDelete.join();
					}
					isTaskRunning = true;
				} catch (InterruptedException e) {
					Logging.e(TAG, "mThreadDelete.join() - InterruptedException", e);
				}
			}
			mThreadDelete = null;
		}
	};
	
	/**
	 * Same as doDeleteFinish, but posted when deleteFeed returned 0.
	 */
	private final Runnable doDeleteStop = new Runnable() {
		public void run() {
			boolean isTaskRunning = false;
			while (!isTaskRunning) {
				try {
					if (mThreadDelete != null) {
						mThreadDelete.join();
					}
					isTaskRunning = true;
				} catch (InterruptedException e) {
					Logging.e(TAG, "mThreadDelete.join() - InterruptedException", e);
				}
			}
			mThreadDelete = null;
		}
	};
 
	/**
	 * Posted by the like worker on success. After waiting for the worker, it hides the title
	 * spinner that was shown when the menu item was chosen.
	 */
	private Runnable doLikeFinish = new Runnable() {
		public void run() {
			boolean isTaskRunning = false;
			while (!isTaskRunning) {
				try {
					if (mThreadLike != null) {
						mThreadLike.join();
					}
					isTaskRunning = true;
				} catch (InterruptedException e) {
					Logging.e(TAG, "mThreadLike() - InterruptedException", e);
				}
			}

			dismissTitleProgress();
			mThreadLike = null;
		}
	};
	
	/**
	 * Failure counterpart of doLikeFinish, with the same join and spinner handling.
	 */
	private Runnable doLikeStop = new Runnable() {
		public void run() {
			boolean isTaskRunning = false;
			while (!isTaskRunning) {
				try {
					if (mThreadLike != null) {
						mThreadLike.join();
					}
					isTaskRunning = true;
				} catch (InterruptedException e) {
					Logging.e(TAG, "mThreadLike() - InterruptedException", e);
				}
			}
			dismissTitleProgress();
			mThreadLike = null;
		}
	};

    private Thread mThreadReplace;

	private final Runnable doReplaceFinish = new Runnable() {
		public void run() {
			Logging.d("hhhhh", "doReplaceFinish");
			boolean isTaskRunning = false;
			while (!isTaskRunning) {
				try {
					if (mThreadReplace != null) {
						mThreadReplace.join();
					}
					isTaskRunning = true;
				} catch (InterruptedException e) {					
					Logging.e(TAG, "mThreadReplace() - InterruptedException", e);
				}
			}

			mThreadReplace = null;
		}
	};

	// Toast for unable to update status
	private final Runnable doShowNotConnectToast = new Runnable() {
		public void run() {
			Toast.makeText(FaceBookHome.this,
					R.string.conprof_unableToUpdateStatus, Toast.LENGTH_LONG)
					.show();
		}
	};

	/**
	 * Opens the message thread list by MIME type instead of by an action string.
	 */
	public View.OnClickListener newMessageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent1 = new Intent(Intent.ACTION_VIEW);
			intent1.setType("vnd.lge.cursor.item/vnd.lge.sns.snmessage.threadlist");
			intent1.putExtra("sns_id", snsId);
			intent1.putExtra("user_id", userId);
			FaceBookHome.this.startActivity(intent1);
		}
	};

	public View.OnClickListener friendRequestClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent1 = new Intent();
			intent1.setAction("com.lge.sns.feed.intent.action.VIEW_FRIEND_REQUEST");
			intent1.putExtra("sns_id", snsId);
			intent1.putExtra("user_id", userId);
			intent1.putExtra("fromHome","true");
			// Started for result so that onActivityResult can read the updated count and set
			// isActResult.
			FaceBookHome.this.startActivityForResult(intent1, INT_REQUEST_FRIEND_REQUEST);
		}
	};

	public AdapterView.OnItemClickListener childClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, android.view.View v,
				int position, long id) {
            Logging.d(TAG, "onItemClick!");
			// getChild returns null for the footer position, so tapping the footer opens nothing;
			// feeds without a feed id are skipped as well.
			selectedFeed = mAdapter.getChild(position);
			
			if (selectedFeed != null) {
	            Logging.d(TAG, "onItemClick / selectedFeed.getFeedId ==" + selectedFeed.getFeedId() + ",  selectedFeed.get_Id ==" +  selectedFeed.get_Id());
	            
				Logging.d(TAG, "selectedFeed()" + selectedFeed.getIsFriend());
			}

			if (selectedFeed != null && !Util.isEmpty(selectedFeed.getFeedId())) {			
				Logging.d(TAG, "259line- userId:" + selectedFeed.getUserId() + ", snsId:" + snsId);
				Intent intent1 = new Intent("com.lge.sns.feed.intent.action.WRITE_FEED_COMMENT");
				intent1.putExtra("sns_id", snsId);
				intent1.putExtra("user_id", userId);
				intent1.putExtra("feed_type", "livefeed");
				intent1.putExtra("feed", selectedFeed);
				startActivity(intent1);
			}
		}
	};
	
	View.OnClickListener feedCommOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {		
			Logging.d(TAG, "feedCommOnClickListener onClick");
			// Shared by the message text, like link and comment link of every row. Each of these
			// views carries its Feed in the tag set by getView.
			Feed feed = (Feed)view.getTag();		

	        if (feed == null || Util.isEmpty(feed.getFeedId())) {
	        	return;
	        }
	        
			Intent intent1 = new Intent("com.lge.sns.feed.intent.action.WRITE_FEED_COMMENT");
			intent1.putExtra("sns_id", snsId);
			intent1.putExtra("user_id", userId);
			intent1.putExtra("feed_type", "livefeed");
			intent1.putExtra("feed", feed);
			startActivity(intent1);
		}
	};

	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			// Returns false, so the long press is not consumed.
			return false;
		}
	};
		
	View.OnClickListener albumDetailClickListener = new View.OnClickListener() {
		public void onClick(View view) {	
			// The tag is the six-element array built in getView: author id, folder id, folder
			// name, display name, file id, picture id.
			String[] str = (String[]) view.getTag();
			Logging.d(TAG, "albumDetailClickListener //  str: " + str);
			if (str != null) {
				String authorId = str[0];
				String folderId = str[1];
				String folderName = str[2];
				String displayName = str[3];
				String fileId = str[4];
				String pictureId = str[5];
				
                // When the folder has no URI, the grid view starts with the file count and the
                // folder kind (0, 1 or 2 passed as media_of_me). Otherwise the URI is viewed
                // directly, and only kind 2 is passed.
                MediaFolder mediaFolder = mMediaFacade.getMediaFolder(snsId, userId, authorId, folderId);

				if (mediaFolder.getUri() == null) {
					Intent intent = new Intent("com.lge.sns.media.action.PHOTO_GRIDE_VIEW");
					intent.putExtra("sns_id", snsId);
					intent.putExtra("user_id", userId);
					intent.putExtra("friends_id", authorId);
					intent.putExtra("at_user_name", displayName);
					intent.putExtra("key_image_cnt", mediaFolder.getFileCnt());
					
					if(mediaFolder.getFolderKind() == 0) {
                        intent.putExtra("media_of_me", 0);
                    } else if (mediaFolder.getFolderKind() == 1) {
                        intent.putExtra("media_of_me", 1);
                    } else if (mediaFolder.getFolderKind() == 2) {
                        intent.putExtra("media_of_me", 2);
                    }
					
					startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							mediaFolder.getUri());
					intent.putExtra("sns_id", snsId);
					intent.putExtra("user_id", userId);
					intent.putExtra("friends_id", authorId);
					intent.putExtra("key_image_cnt", mediaFolder.getFileCnt());
					if (mediaFolder.getFolderKind() == 2) {
						  intent.putExtra("media_of_me", 2);
			            }
					startActivity(intent);
				}
			}
		}
	};
	
	View.OnClickListener linkToWebOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {			
			Logging.d("linkToWebOnClickListener", "No.1   v.getTag(): " + (String)view.getTag());
			// The tag is the URL string set in getView; it is parsed and handed to ACTION_VIEW.
			String linkUrl = (String) view.getTag();
			Logging.d("linkToWebOnClickListener", "No.2   v.getTag(): " + (String)view.getTag());
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
			startActivity(intent);	 
		}
	};
	
	View.OnClickListener photoDetailOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Uses the same tag layout as albumDetailClickListener and opens the single-photo
			// gallery view with every field as an extra, marking the caller as home.
			String str[] = (String[]) view.getTag();
			Logging.d(TAG, "photoDetailOnClickListener //  str: " + str);
			if (str != null) {
				String authorId = str[0];
				String folderId = str[1];
				String folderName = str[2];
				String displayName = str[3];
				String fileId = str[4];
				String pictureId = str[5];
				 
				Intent intent = new Intent(
						"com.lge.sns.media.action.PHOTO_GALLERY_VIEW");
				
				intent.putExtra("sns_id", snsId);
				intent.putExtra("user_id", userId);
				intent.putExtra("friends_id", authorId);
				intent.putExtra("from_where", "home");
				intent.putExtra("folder_id", folderId);
				intent.putExtra("folder_name", folderName);
				intent.putExtra("at_user_name", displayName);
				intent.putExtra("file_id", fileId);
				intent.putExtra("media_id", pictureId);						

				FaceBookHome.this.startActivity(intent);
			}
		}
	};

	// for loadMoreView
	View.OnClickListener oldFeedOnClickListener = new View.OnClickListener() {
        // Loads the next older page. lastPos, set by onFeedUpdateFinished, first selects the last
        // feed. The button stays disabled until the finish or fail callback enables it again.
        public void onClick(View view) {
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
                // pageNum is raised before the call. A thrown SnsException lowers it again here,
                // and onFeedUpdateFail lowers it when the load fails later. Example: after page 1,
                // a click requests page 2, and on failure pageNum goes back to 1.
                pageNum = pageNum + 1;
                mFeedFacade.getFeedList(snsId, userId, userId, "livefeed", currentFilterType, pageNum, FaceBookHome.this);                  
                Logging.d(TAG, "oldFeedOnClickListener " + pageNum);
			} catch (SnsException e) {
				isOldFeedMode = false;
				pageNum = pageNum - 1;
				if (mMoreFeedsBtn != null) {
					mMoreFeedsBtn.setEnabled(true);
				}
				dismissTitleProgress();
				dismissProgress();
				ExceptionManager.processException(FaceBookHome.this, e, snsId, userId);
			}			
		}
	};

	View.OnClickListener wallTowallClickListener = new View.OnClickListener() {		
		public void onClick(View view) {		
			// The tag is "authorId/ownerId", split on the slash. The button is styled as pressed
			// before the wall-to-wall profile opens, and getView restores the normal style when
			// the row is drawn again.
			String str = (String) view.getTag();
			Logging.d(TAG, "wallTowallClickListener  // str: " + str);
			String[] strArray = Util.getTokens(str, "/");
			String authorId = strArray[0];
			String ownerId = strArray[1];

			Button wall = (Button)view;
			wall.setTextColor(Color.rgb(255, 255, 255));
			wall.setBackgroundResource(R.drawable.facebook_walltowall_bg_pre);
						
			Intent intent = new Intent(
					"com.lge.sns.profile.intent.action.VIEW_PROFILE_WTW");
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);  
            
			intent.putExtra("author_id", authorId);
			intent.putExtra("owner_id", ownerId);
			startActivity(intent);
	   	}
	};

	View.OnClickListener mPhotoUploadClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			showUploadSelector();
		}
	};

	/**
	 * Queues a load again for every placeholder avatar; successful loads remove their entries from
	 * the set.
	 */
	private void processMissingImageItems(AbsListView listView) {
		for (ImageView imageView : FaceBookHome.this.mItemsMissingImages) {

			sendFetchImageMessage(imageView);
		}
	}

	/**
	 * Task run on the image pool. It fetches one author's avatar, stores it in mPhotoCache and
	 * messages ImageFetchHandler to apply it.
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

		public void run() {
			// Skipped once the activity is finishing, so a closing screen triggers no fetch and no
			// message.
			if (!FaceBookHome.this.isFinishing()) {
				Bitmap photo = null;
				try {
                    // An OutOfMemoryError leaves photo null, so nothing is cached or sent and the
                    // view keeps its placeholder.
                    photo = mProfileFacade.getProfileAvatar(snsId, userId, mUserId, avatarUrl);                    
				} catch (OutOfMemoryError e) {

				}

				if (photo != null) {
					synchronized (mPhotoCache) {
						mPhotoCache.put(mUserId, new SoftReference<Bitmap>(photo));
					}
					// what 1 is the only message code that ImageFetchHandler handles.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = mImageView;
					FaceBookHome.this.mImageFetchHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Reads the author id and avatar URL from the Feed tag and skips views without a tag or
	 * without an author id. The pool is created here on first use, under the activity lock that
	 * clearImageFetching also takes, so a fling cannot null the pool between the check and
	 * execute.
	 */
	private void sendFetchImageMessage(ImageView itemImageView) {

		Feed feed = (Feed)itemImageView.getTag();	
		if(feed == null) {
			return ;
		}
		String userIdPerFetch = feed.getAuthorId();
		String avatarUrlPerFetch = feed.getAvatarUrl();

		if (userIdPerFetch == null) {
			return;
		}
		synchronized (this) {
			mImageFetcher = new ImageLoader(userIdPerFetch, avatarUrlPerFetch,
					itemImageView);
			if (sImageFetchThreadPool == null) {
				sImageFetchThreadPool = Executors.newFixedThreadPool(3);
			}
			sImageFetchThreadPool.execute(mImageFetcher);
		}
	}

	/**
	 * shutdownNow interrupts running loads and drops queued ones, and the next fetch builds a new
	 * pool. Pending apply messages are removed as well.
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
	 * Adds fake bold on top of the StyleSpan style, so the text looks bold even where the font has
	 * no bold face.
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
	 * Draws feedList.get(0) instead of the list handed to ArrayAdapter; count, items and edits all
	 * go through that outer field. The mutators here are called on the UI thread from the listener
	 * callbacks.
	 */
	public class CustomNewsFeedsListAdapter extends
			ArrayAdapter<List<Feed>> {

		private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
		private final int mTextViewResourceId;
		private final LayoutInflater mInflater;
		private final Context mContext;

		public CustomNewsFeedsListAdapter(Context _context,
				int textViewResourceId, List<List<Feed>> objects) {
			super(_context, textViewResourceId, objects);
			mContext = _context;
			mTextViewResourceId = textViewResourceId;
			mInflater = LayoutInflater.from(_context);
		}

		@Override
		public int getCount() {
			// Counts the inner list; an empty outer list gives 0.
			return (feedList.size() > 0) ? feedList.get(0).size() : 0;
		}

		/**
		 * Returns null for positions past the end, which includes the footer row.
		 */
		public Feed getChild(int positon) {
			if (feedList.size() > 0) {
				List<Feed> feedList2 = feedList.get(0);
				if (feedList2.size() > 0 && positon < feedList2.size())
					return feedList2.get(positon);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getPosition(List<Feed> item) {
			int pos = (feedList.size() > 0) ? feedList.get(0).indexOf(item) : 0;
			return pos;
		}

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View viewRet;

			// A row is reused only when it carries a ViewHolder tag. Otherwise a fresh row is
			// inflated and all its child views are looked up once.
			if (convertView == null || convertView.getTag() == null) {
				viewRet = mInflater.inflate(mTextViewResourceId, null, false);
				viewHolder = new ViewHolder();

				viewHolder.progressViewAvatar = (ProgressBar) viewRet.findViewById(R.id.fl_progress1); // FEED LIST progress
				viewHolder.quickFrame = (QuickSnsBadge) viewRet.findViewById(R.id.quick_frame);
				viewHolder.feedIconView = (ImageView) viewRet.findViewById(R.id.item_feed_icon);
				viewHolder.displayName = (TextView) viewRet.findViewById(R.id.item_displayname);
				viewHolder.nickName = (TextView) viewRet.findViewById(R.id.item_nickname);
				viewHolder.MessageView = (TextView) viewRet.findViewById(R.id.item_message);
				viewHolder.publishedView = (TextView) viewRet.findViewById(R.id.item_published);
				viewHolder.commentLayout = (LinearLayout) viewRet.findViewById(R.id.item_comment_layout);
				viewHolder.likeLayout = (LinearLayout) viewRet.findViewById(R.id.item_like_layout);
				viewHolder.commentView = (Button) viewRet.findViewById(R.id.item_comments_link);
				viewHolder.likeView = (Button) viewRet.findViewById(R.id.item_like_link);
				viewHolder.mOldFeedsBtn = (Button) viewRet.findViewById(R.id.old_feed);
				viewHolder.wallTowallView = (Button) viewRet.findViewById(R.id.item_wtw_link);
				viewHolder.photoPublishedIconView = (ImageView) viewRet.findViewById(R.id.item_published_photo_icon);
				viewHolder.attachName = (Button) viewRet.findViewById(R.id.full_desc_attach_name);
				viewHolder.attachCaption = (TextView) viewRet.findViewById(R.id.full_desc_caption);
				viewHolder.attachDesc = (TextView) viewRet.findViewById(R.id.full_desc_description);
				viewHolder.postedImageView[0] = (ImageView) viewRet.findViewById(R.id.item_posted_image);
				viewHolder.postedImageView[1] = (ImageView) viewRet.findViewById(R.id.item_posted_image2);
				viewHolder.postedImageView[2] = (ImageView) viewRet.findViewById(R.id.item_posted_image3);
				viewHolder.frameLayout[0] = (FrameLayout) viewRet.findViewById(R.id.frame_posted_image);
				viewHolder.frameLayout[1] = (FrameLayout) viewRet.findViewById(R.id.frame_posted_image2);
				viewHolder.frameLayout[2] = (FrameLayout) viewRet.findViewById(R.id.frame_posted_image3);
				viewHolder.progressViewPhoto[0] = (ProgressBar) viewRet.findViewById(R.id.progress);
				viewHolder.progressViewPhoto[1] = (ProgressBar) viewRet.findViewById(R.id.progress2);
				viewHolder.progressViewPhoto[2] = (ProgressBar) viewRet.findViewById(R.id.progress3);
				viewHolder.albumNameView = (Button) viewRet.findViewById(R.id.item_album_link);
				viewHolder.newPhotoNumView = (TextView) viewRet.findViewById(R.id.item_new_photo_num);
                
                viewRet.setTag(viewHolder);				
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				viewRet = convertView;
			}
			
			if (viewRet == null || viewRet.getTag() == null) {
				return null;
			}
			
			Feed feed = getChild(position);
			// An entry without a user id is returned as a bare row, with none of the steps below
			// applied.
			if (feed == null || feed.getUserId() == null) 
				return viewRet;
	
			// Every optional part of a reused row is hidden and its click targets are cleared
			// first, so nothing from the feed that used the row before shows up in this one.
			viewHolder.nickName.setVisibility(View.GONE);
			viewHolder.wallTowallView.setVisibility(View.GONE);
			viewHolder.wallTowallView.setTextColor(FaceBookHome.this.getResources().getColor(R.color.rgb_59_89_152));
			viewHolder.wallTowallView.setBackgroundResource(R.drawable.facebook_walltowall_bg_nor); // normal
																									// view
			viewHolder.mOldFeedsBtn.setVisibility(View.GONE);
			viewHolder.likeLayout.setVisibility(View.GONE);
			viewHolder.commentLayout.setVisibility(View.GONE);
			viewHolder.photoPublishedIconView.setVisibility(View.GONE);
			viewHolder.attachName.setVisibility(View.GONE);
			viewHolder.attachDesc.setVisibility(View.GONE);
			viewHolder.attachCaption.setVisibility(View.GONE);
			viewHolder.albumNameView.setVisibility(View.GONE);
			viewHolder.newPhotoNumView.setVisibility(View.GONE);
			viewHolder.publishedView.setOnClickListener(null);
			for (int i = 0; i < MAX_PHOTO_COUNT; i++) {
				viewHolder.postedImageView[i].setOnClickListener(null);
				viewHolder.postedImageView[i].setVisibility(View.GONE);
				viewHolder.frameLayout[i].setVisibility(View.GONE);
				viewHolder.progressViewPhoto[i].setVisibility(View.GONE);
			}
			
			String feedCategory = feed.getCategory();
			final String authorId = feed.getAuthorId();
			final String ownerId = feed.getOwnerId();
			String displayName = feed.getDisplayName();
			String ownerNickName = feed.getOwnerNickName();
			int isFriend = feed.getIsFriend();
			int feedAttachmentCnt = feed.getFeedAttachmentCnt();
			int likeCount = feed.getLikeCnt();
			int commentCount = feed.getCommentCnt();
			Logging.d(TAG, " displayName: " + displayName + ", nickName: "
			        + ownerNickName + ", authorId: " + authorId + ", ownerId: "
			        + ownerId);
			
			viewHolder.progressViewAvatar.setVisibility(View.GONE);
			
			final long startTime = System.currentTimeMillis();

			Logging.d("Time", "FaceBookHome getView : " + (System.currentTimeMillis() - startTime));

			Logging.d("Time", "FaceBookHome time : " + System.currentTimeMillis());

			Logging.d(TAG, "feed.getIsFriend(): " + isFriend + ", feed.getDisplayName():" + displayName);
			// The badge gets "Y" when the author is a friend (isFriend 1) or is the account user
			// with isFriend 0, and "N" otherwise.
			if ((isFriend == 0 && userId.equals(authorId)) || isFriend == 1) {
				viewHolder.quickFrame.assignInfo(snsId, userId, authorId, "Y"); // mutual
			} else { // not friend
				viewHolder.quickFrame.assignInfo(snsId, userId, authorId, "N");
			}
            /* END QuickSnsBadge */

			/* Avatar process */
			viewHolder.feedIconView.setTag(feed);

			/* check photo cache */
			SoftReference<Bitmap> ref;
			synchronized (mPhotoCache) {
				ref = mPhotoCache.get(authorId);
			}
			Bitmap avatar = null;
			// A cleared soft reference means the VM reclaimed the bitmap, so the stale entry is
			// removed and the avatar is fetched again.
			if (ref != null) {
				avatar = ref.get();
				if (avatar == null) {
					// photo got flushed so we invalidate it
					synchronized (mPhotoCache) {
						mPhotoCache.remove(authorId);
					}
				}
			}
			if (avatar != null) {
				viewHolder.feedIconView.setImageBitmap(avatar);
			} else {
				viewHolder.feedIconView.setImageResource(R.drawable.port_linkbook_noimage);
				mItemsMissingImages.add(viewHolder.feedIconView);
				// During a fling no fetch is queued. The view stays in mItemsMissingImages and is
				// fetched when scrolling slows down or stops.
				if (mListViewScrollState != SCROLL_STATE_FLING) {
                    FaceBookHome.this.sendFetchImageMessage(viewHolder.feedIconView);
                }
			}
			/* Message process */
			SpannableStringBuilder builder = new SpannableStringBuilder();
			// Falls back to the user name and then to an empty string, so the span ranges below
			// never see null.
			if (Util.isEmpty(displayName)) {
                displayName = feed.getUserName();
            }            
			if (displayName == null) {
                displayName = "";
            }

			viewHolder.wallTowallView.setFocusable(false);
			// Wall-to-wall posts get the bold link button. When there is an owner nickname, they
			// also get a clickable " > nickname" label, and the nickname is appended to
			// displayName, which is used for the message prefix and the album tags.
			if (!Util.isEmpty(feed.getWallToWallId())) {
				viewHolder.wallTowallView.setVisibility(View.VISIBLE);

				SpannableStringBuilder builder1 = new SpannableStringBuilder();
				String temp = getString(R.string.link_wall_to_wall);
				builder1.append(temp);
				BoldText bText = new BoldText(android.graphics.Typeface.BOLD);
				builder1.setSpan(bText, 0, temp.length(), Spanned.SPAN_COMPOSING);
				viewHolder.wallTowallView.setText(builder1);
			
				viewHolder.wallTowallView.setTag(authorId + "/" + ownerId);
				viewHolder.wallTowallView
						.setOnClickListener(wallTowallClickListener);

				if (!Util.isEmpty(ownerNickName)) {
					SpannableStringBuilder builder2 = new SpannableStringBuilder();
					builder2.append(" > " + ownerNickName);
					// The span covers the three-character " > " prefix plus the nickname; for a
					// nickname of three letters it runs from 0 to 6.
					builder2.setSpan(new ForegroundColorSpan(Color.alpha(20)),
							0, ownerNickName.length() + 3,
							Spanned.SPAN_COMPOSING);
					viewHolder.nickName.setText(builder2);
					viewHolder.nickName
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {
									Logging.d("YK", "nickNameClick");
									callProfileByOwnerId(ownerId);
								}
							});

					viewHolder.nickName.setVisibility(View.VISIBLE);
					displayName = displayName + " > " + ownerNickName;
				}
			}

			SpannableStringBuilder builder2 = new SpannableStringBuilder();
			// authorName leaves out the nickname suffix. It labels the name field, which opens the
			// author's profile, while the message prefix below uses displayName.
			String authorName = Util.isEmpty(feed.getDisplayName()) ? feed.getUserName() : feed.getDisplayName();
			if (authorName == null) {
				authorName = "";
			}
			builder2.append(authorName);
			builder2.setSpan(new ForegroundColorSpan(Color.alpha(20)), 0,
					authorName.length(),
					Spanned.SPAN_COMPOSING);
			viewHolder.displayName.setText(builder2);
			viewHolder.displayName
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Logging.d("YK", "displayNameClick");
							callProfileByOwnerId(authorId);
						}
					});

			// The message starts with displayName in blue and bold, covering exactly
			// displayName.length() characters; the space after it is unstyled.
			builder.append(displayName + " ");
			builder.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)),
					0, displayName.length(), Spanned.SPAN_COMPOSING);
			BoldText bText = new BoldText(
					android.graphics.Typeface.BOLD);
			builder.setSpan(bText, 0, displayName.length(),
					Spanned.SPAN_COMPOSING);

			Integer resId = null;

			// A missing category is treated as profileStatus and written back into the feed, so
			// later draws find it set.
			if (Util.isEmpty(feedCategory)) {
				feedCategory = "profileStatus";
				feed.setCategory(feedCategory);
			}

			// Categories map to small icons: photo, video, link or swf, note, and event.
			// profileStatus and any other value get no icon and take the plain text path.
			if (feedCategory.equals("photo")) {
				resId = R.drawable.facebook_icon_small_photo;
			} else if (feedCategory.equals("profileStatus")){
				resId = null;
			} else if (feedCategory.equals("video")){
				resId = R.drawable.facebook_icon_small_video;
			} else if (feedCategory.equals("link") || feedCategory.equals("swf")){
				resId = R.drawable.facebook_icon_small_link;
			} else if (feedCategory.equals("note")) {
                resId = R.drawable.facebook_icon_small_memo;
			} else if (feedCategory.equals("event")) {
                resId = R.drawable.facebook_icon_small_event;
			}

			Logging.v("FaceBookHome", 
                    "feed.getCategory()=" + feedCategory);
			if (resId != null) {
				if (!feedCategory.equals("photo") && !feedCategory.equals("link") && !feedCategory.equals("swf")
						&& !feedCategory.equals("video") && !feedCategory.equals("note") && !feedCategory.equals("event")) {
					builder.append(getString(resId.intValue()));
					viewHolder.MessageView.setText(builder);
				} else {
					if (feedAttachmentCnt > 0) {

						// At most three attachments are drawn, one per image slot; with 5
						// attachments, iCnt is 3.
						int iCnt = feedAttachmentCnt > 3 ? 3 : feedAttachmentCnt;
						List<FeedAttachment> faList = null;
						for (int i = 0; i < iCnt; i++) {
                            faList = feed.getFeedAttachment();
                            String thumbnailFileId = null;
							if (faList != null && faList.size() > i) {
								thumbnailFileId = faList.get(i).getThumbnailFile();
							}
							if (thumbnailFileId != null) {
								// Attachments of media type "others" are hidden even when they
								// have a thumbnail.
								if (faList != null && faList.size() > i && faList.get(i).getMediaType().equals("others")) {
									viewHolder.bitmap = null;
									viewHolder.progressViewPhoto[i].setVisibility(View.GONE);
									viewHolder.postedImageView[i].setVisibility(View.GONE);
									viewHolder.frameLayout[i].setVisibility(View.GONE);
								} else {
									viewHolder.progressViewPhoto[i].setVisibility(View.VISIBLE);
									// A thumbnail that is not in attachThumbMap is fetched
									// synchronously through the media facade during getView. It is
									// cached only when non-null, so a missing bitmap is requested
									// again on the next draw.
									if (attachThumbMap.get(thumbnailFileId) == null) { // not cached yet
										viewHolder.bitmap = mMediaFacade.getAttachmentPhoto(snsId, thumbnailFileId);
										if (viewHolder.bitmap != null) {
											attachThumbMap.put(
													thumbnailFileId, viewHolder.bitmap);												
										}

                                        Logging.d(TAG, "attachThumbMap.put "
                                                        + thumbnailFileId);
									} else {
										viewHolder.bitmap = attachThumbMap.get(thumbnailFileId);
										Logging.d(TAG, "attachThumbMap.get "
                                                        + thumbnailFileId);
									}
								}
							} else {
								viewHolder.bitmap = null;
							}
							if (viewHolder.bitmap != null) {
								viewHolder.postedImageView[i]
										.setImageBitmap(viewHolder.bitmap);

								if (faList != null && faList.size() > i && faList.get(i).getMediaType().equals("others")) {
									viewHolder.bitmap = null;
									Logging.d(TAG, "others thumbnail~~~ GONE11!!!!!!!!!!!!!!!!!!!!!!!!!!");
									viewHolder.progressViewPhoto[i].setVisibility(View.GONE);
									viewHolder.postedImageView[i].setVisibility(View.GONE);
									viewHolder.frameLayout[i].setVisibility(View.GONE);
								} else {
									viewHolder.postedImageView[i].setVisibility(View.VISIBLE);
									viewHolder.progressViewPhoto[i].setVisibility(View.VISIBLE);
								}
								viewHolder.postedImageView[i].setFocusable(false);
								viewHolder.attachName.setFocusable(false);

								// This compound test passes only for photo feeds that have an
								// attachment at index i; those images get their own click targets.
								if ((faList.size() > i && (feedCategory.equals("photo")
										|| feedCategory.equals("video")
										|| feedCategory.equals("note")
										|| feedCategory.equals("swf")
										|| feedCategory.equals("link") || feedCategory
										.equals("event")))
										&& feedCategory.equals("photo")) {
									String folderId = faList.get(i)
											.getFolderId();
									String folderName = faList.get(i)
											.getFolderName();
									String fileId = faList.get(i)
											.getThumbnailFile();
									String linkUrl = faList.get(i)
											.getAttachmentUrl();
									String pictureId = faList.get(i)
											.getPictureId();

									// Only the first empty value among folder name, picture id,
									// file id and link URL, checked in that order, is replaced by
									// a single space.
									if (Util.isEmpty(folderName)) {
										folderName = " ";
									} else if (Util.isEmpty(pictureId)) {
										pictureId = " ";
									} else if (Util.isEmpty(fileId)) {
										fileId = " ";
									} else if (Util.isEmpty(linkUrl)) {
										linkUrl = " ";
									}

									// Without a folder id, the image opens the attachment URL
									// through ACTION_VIEW. With one, it opens the photo view
									// through a six-field tag in the fixed order the click
									// listeners read.
									if (Util.isEmpty(folderId)) {
										viewHolder.albumNameView
												.setTag(linkUrl);
										viewHolder.albumNameView
												.setOnClickListener(linkToWebOnClickListener);
										viewHolder.postedImageView[i]
												.setTag(faList.get(i)
														.getAttachmentUrl());
										viewHolder.postedImageView[i]
												.setOnClickListener(linkToWebOnClickListener);
									} else {
										String[] temp = { authorId, folderId,
												folderName, displayName,
												fileId, pictureId };
										viewHolder.postedImageView[i]
												.setTag(temp);
										viewHolder.postedImageView[i]
												.setOnClickListener(photoDetailOnClickListener);
									}
								}
								viewHolder.frameLayout[i]
										.setVisibility(View.VISIBLE);
								viewHolder.progressViewPhoto[i]
										.setVisibility(View.GONE);

							} else {
                                // When there is no bitmap, "others" attachments stay hidden, and
                                // photo or unlisted categories show an empty bordered frame;
                                // link-like categories show nothing in that slot.
                                if (faList != null && faList.size() > i && faList.get(i).getMediaType().equals("others")) {
                                	Logging.d(TAG, "others thumbnail~~~ GONE!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                	viewHolder.progressViewPhoto[i].setVisibility(View.GONE);
		    						viewHolder.postedImageView[i].setVisibility(View.GONE);
		    						viewHolder.frameLayout[i].setVisibility(View.GONE);
                                } else if(!feedCategory.equals("link") && !feedCategory.equals("swf") &&
                                   !feedCategory.equals("note") && !feedCategory.equals("video")   &&
                                   !feedCategory.equals("event")) {
			                    	viewHolder.postedImageView[i].setImageResource(R.drawable.frame_list_picture_border_n);
			                    	viewHolder.progressViewPhoto[i].setVisibility(View.GONE);
									viewHolder.postedImageView[i].setVisibility(View.VISIBLE);
									viewHolder.frameLayout[i].setVisibility(View.VISIBLE);
			                    }
                      		}
						}

						// Link-like categories (video, note, swf, link, event) use only the first
						// attachment: the first image and the attachment name both open its URL.
						if (faList != null && (feedCategory.equals("video") || feedCategory.equals("note") 
							|| feedCategory.equals("swf") || feedCategory.equals("link") || feedCategory.equals("event"))) {
							
							String templateLinkUrl = faList.get(0)
                                    .getAttachmentUrl();
							viewHolder.postedImageView[0]
									.setTag(templateLinkUrl);
							viewHolder.postedImageView[0]
									.setOnClickListener(linkToWebOnClickListener);

							if (!Util.isEmpty(faList.get(0).getAttachName())) {
								viewHolder.attachName.setText(faList
										.get(0).getAttachName());
								viewHolder.attachName
										.setVisibility(View.VISIBLE);
								viewHolder.attachName.setTag(faList
										.get(0).getAttachmentUrl());
								viewHolder.attachName
										.setOnClickListener(linkToWebOnClickListener);
								viewHolder.attachName
										.setOnLongClickListener(longClickListener);
							}	
							
							String descText = "";

							// Event feeds describe the time and location. Other link-like feeds
							// use the attachment description followed by each link extracted from
							// the mood text, one per line. Any exception from the link extraction
							// only skips those links.
							if (feedCategory.equals("event")) {
                        		 String time = faList.get(0).getEventTime();
                        		 String location = faList.get(0).getEventLoc();
                        		 descText = "Time: " + time + "\nLocation: " + location;
                        		 
                        	 } else {
                        		 descText = faList.get(0).getDescript();
                        		 String temp = feed.getMoodFieldText();
                        		                     		
                        		 if (temp != null) {
                        			 try {
                        				 
                                         String[] linkUrlList = mFeedFacade.getLinkList(snsId, temp);                                             
                                         for (String url : linkUrlList) {
                                             descText += url + "\n";
                        				 }
                                     } catch (Exception e) {
                                         e.printStackTrace();                                             
                                     }
                        		 }
                        	 }
								
							if (!Util.isEmpty(descText)) {
								viewHolder.attachDesc.setText(descText);
								viewHolder.attachDesc
										.setVisibility(View.VISIBLE);
								viewHolder.attachDesc
										.setOnLongClickListener(longClickListener);
							} else {
								viewHolder.attachDesc
										.setVisibility(View.GONE);
							}
							
							// For link and swf feeds, the feed caption is shown when it is not
							// empty.
							if (feedCategory.equals("photo")
									|| feedCategory.equals("link")
									|| feedCategory.equals("swf")) {
								String attachCaption = feed
										.getCaption();
								if (!Util.isEmpty(attachCaption)) {
									Logging
											.d("YKYKYKYKYKYKYKYKYKYKYK",
													"feedCategory: "
															+ feedCategory
															+ ", attachCaption: "
															+ attachCaption
															+ ", attachList.get(0).getAttachName(): "
															+ faList
																	.get(0)
																	.getAttachName()
															+ ", attachList.get(0).getDescript(): "
															+ faList
																	.get(0)
																	.getDescript());
									viewHolder.attachCaption
											.setText(attachCaption);
									viewHolder.attachCaption
											.setVisibility(View.VISIBLE);
									viewHolder.attachCaption
											.setOnLongClickListener(longClickListener);
								} else {
									viewHolder.attachCaption
											.setVisibility(View.GONE);
								}
								
							}
						}

						// Photo and video feeds also show the album name from the first
						// attachment. Tapping it, or the published time, opens the URL when there
						// is no folder id and the album view otherwise.
						if (feedCategory.equals("photo")
								|| feedCategory.equals("video")) {

							String folderName = null;
							String folderId = null;
							String linkUrl = null;
							String fileId = null;
							String pictureId = null;
							if (faList != null && faList.size() > 0) {
								folderName = faList.get(0)
										.getFolderName();
								folderId = faList.get(0).getFolderId();
								linkUrl = faList.get(0)
										.getAttachmentUrl();
								fileId = faList.get(0)
										.getThumbnailFile();
								pictureId = faList.get(0)
										.getPictureId();

								if (Util.isEmpty(folderName)) {
									folderName = " ";
								} else if (Util.isEmpty(pictureId)) {
									pictureId = " ";
								} else if (Util.isEmpty(fileId)) {
									fileId = " ";
								} else if (Util.isEmpty(linkUrl)) {
									linkUrl = " ";
								}
							}

							viewHolder.albumNameView.setFocusable(false);
							if (!Util.isEmpty(folderName)) {
								viewHolder.albumNameView
										.setText(folderName);
								viewHolder.albumNameView
										.setVisibility(View.VISIBLE);

								// For isFriend 0 or 1, the folder id decides between the URL and
								// the album view; any other value always goes to the album view.
								if (isFriend == 0 || isFriend == 1) {
									if (Util.isEmpty(folderId)) {
										viewHolder.albumNameView
												.setTag(linkUrl);
										viewHolder.albumNameView
												.setOnClickListener(linkToWebOnClickListener);
										viewHolder.publishedView
												.setTag(linkUrl);
										viewHolder.publishedView
												.setOnClickListener(linkToWebOnClickListener);
									} else {
										Logging.d(TAG,
                                                        "albumNameView: authorId: "
                                                                        + authorId
                                                                        + ", folderId: "
                                                                        + folderId
                                                                        + ", folderName: "
                                                                        + folderName
                                                                        + ", displayName: "
                                                                        + displayName
                                                                        + ", fileId: "
                                                                        + fileId
                                                                        + ", pictureId: "
                                                                        + pictureId);
										String[] temp = { authorId,
												folderId, folderName,
												displayName, fileId,
												pictureId };
										viewHolder.albumNameView
												.setTag(temp);
										viewHolder.publishedView
												.setTag(temp);
										viewHolder.albumNameView
												.setOnClickListener(albumDetailClickListener);
										viewHolder.publishedView
												.setOnClickListener(albumDetailClickListener);
									}
								} else {
									Logging.d(TAG,
                                                    "albumName  notFriendauthorId: "
                                                                    + authorId
                                                                    + ", folderId: "
                                                                    + folderId
                                                                    + ", folderName: "
                                                                    + folderName
                                                                    + ", displayName: "
                                                                    + displayName
                                                                    + ", fileId: "
                                                                    + fileId
                                                                    + ", pictureId: "
                                                                    + pictureId);
									String[] temp = { authorId, folderId,
											folderName, displayName,
											fileId, pictureId };
									viewHolder.albumNameView.setTag(temp);
									viewHolder.albumNameView
											.setOnClickListener(albumDetailClickListener);
									viewHolder.publishedView.setTag(temp);
									viewHolder.publishedView
											.setOnClickListener(albumDetailClickListener);
								}
							} else {
								// Without a folder name, the published time is not clickable.
								viewHolder.publishedView
										.setOnClickListener(null);
							}

							if (feedCategory.equals("photo")) {
								String caption = feed.getCaption();
								Logging.d("YK",
										"Caption: " + caption);
								if (Util.isEmpty(caption)) {
									viewHolder.newPhotoNumView
											.setVisibility(View.GONE);
								} else {
									// The caption is parsed as the number of new photos, and a
									// non-numeric caption shows 0. A caption of "4" is shown
									// through feed_new_photo_num with 4.
									int newPhotoNum = 0;
									try {
										newPhotoNum = Integer
												.parseInt(caption);
									} catch (Exception e) {
									}
									viewHolder.newPhotoNumView
											.setText(getString(
													R.string.feed_new_photo_num,
													newPhotoNum));
									viewHolder.newPhotoNumView
											.setVisibility(View.VISIBLE);
								}

								// The new-photo count uses the same target as the album name: the
								// URL without a folder id, the album view with one.
								if (Util.isEmpty(folderId)) {
									viewHolder.newPhotoNumView
											.setTag(linkUrl);
									viewHolder.newPhotoNumView
											.setOnClickListener(linkToWebOnClickListener);
								} else {
									String[] temp = { authorId, folderId,
											folderName, displayName,
											fileId, pictureId };
									viewHolder.newPhotoNumView
											.setTag(temp);
									viewHolder.newPhotoNumView
											.setOnClickListener(albumDetailClickListener);
								}
							}

							viewHolder.newPhotoNumView
									.setFocusable(false);
						}
					}
					// The content text follows the coloured name prefix in the same builder, and
					// the category icon is shown beside it.
					String content = feed.getContent();
					builder.append(Util.isEmpty(content) ? "" : content);

					viewHolder.MessageView.setText(builder);
					viewHolder.photoPublishedIconView.setImageResource(resId);
					viewHolder.photoPublishedIconView
							.setVisibility(View.VISIBLE);	
				}
			} else {
				// Feeds without a category icon show the name plus the content, and the first
				// attachment's name and description when they exist.
				builder.append(Util.isEmpty(feed.getContent()) ? "" : feed.getContent());

				viewHolder.MessageView.setText(builder);

				String attachName = null;
				String descript = null;
				List<FeedAttachment> faList = feed.getFeedAttachment();
				if (faList != null && faList.size() > 0) {
					attachName = faList.get(0).getAttachName();
					if (!Util.isEmpty(attachName)) {
						viewHolder.attachName.setText(attachName);
						viewHolder.attachName
								.setVisibility(View.VISIBLE);
						viewHolder.attachName.setTag(faList.get(0)
								.getAttachmentUrl());
						viewHolder.attachName
								.setOnClickListener(linkToWebOnClickListener);
						viewHolder.attachName
								.setOnLongClickListener(longClickListener);
					}
					descript = faList.get(0).getDescript();
					if (!Util.isEmpty(descript)) {
						viewHolder.attachDesc.setText(descript);
						viewHolder.attachDesc
								.setVisibility(View.VISIBLE);
						viewHolder.attachDesc
								.setOnLongClickListener(longClickListener);
					} else {
						viewHolder.attachDesc.setVisibility(View.GONE);
					}
				}
			}

			viewHolder.MessageView.setFocusable(false);

			viewHolder.MessageView.setTag(feed);
			viewHolder.MessageView.setOnClickListener(feedCommOnClickListener);
			viewHolder.MessageView.setOnLongClickListener(longClickListener);

			// The relative time text is computed once and cached in the feed. onResume clears it
			// and updatePublishedTime recomputes it.
			if (feed.getTextPublished() == null) {
				Date feedTime = feed.getPublished();
				Logging.d(TAG, "feedTime: " + feedTime);
				
				if (feedTime != null) {
					// feeds with a non-zero _id are measured against their own time
					Date currentTime = (feed.get_Id() != 0) ? feedTime
							: new Date(System.currentTimeMillis());

					String time = Util.getRelativeTimeSpanString(mContext,
							feedTime, currentTime, FaceBookHome.this.snsId);
					// A non-empty source is appended as " via " plus the source.
					if (!Util.isEmpty(feed.getSource())) {
						time += " via " + feed.getSource();
					}
					viewHolder.publishedView.setText(time);
					feed.setTextPublished(time);
				}
			} else {
				viewHolder.publishedView.setText(feed.getTextPublished());
			}
			// The like label is cached in the feed as well: a count of 1 uses the single-person
			// string, and higher counts format like_people with the count.
			if (likeCount > 0) {
				if (Util.isEmpty(feed.getTextLike())) {
					if (likeCount == 1) {
						feed.setTextLike(FaceBookHome.this.getString(R.string.like_one_person));
					} else {
						feed.setTextLike(String.format(mStringCache.getString(R.string.like_people), likeCount));
					}
				}
				viewHolder.likeView.setText(feed.getTextLike());
				viewHolder.likeView.getPaint().setFakeBoldText(true); // TEXT
																	// BOLD
				viewHolder.likeLayout.setVisibility(View.VISIBLE);
				mBuilder.clearSpans();
				mBuilder.clear();
			} else {
				viewHolder.likeLayout.setVisibility(View.GONE);
			}

			// Comment labels format the count into link_one_comment or link_comments and are
			// cached in the feed.
			if (commentCount > 0) {
				if (Util.isEmpty(feed.getTextComment())) {
					if (commentCount == 1) {
						feed.setTextComment(String.format(
								mStringCache.getString(R.string.link_one_comment), commentCount));
					} else {
						feed.setTextComment(String.format(
								mStringCache.getString(R.string.link_comments), commentCount));															
					}
				}
				viewHolder.commentView.setText(feed.getTextComment());
				viewHolder.commentView.getPaint().setFakeBoldText(true); // TEXT
																		// BOLD
				viewHolder.commentLayout.setVisibility(View.VISIBLE);
				mBuilder.clearSpans();
				mBuilder.clear();
			} else {
				viewHolder.commentLayout.setVisibility(View.GONE);
			}

			/* put context in likeView and commentView */
			viewHolder.likeView.setTag(feed);
			// The like and comment links carry the Feed, so feedCommOnClickListener opens the
			// comment screen for it.
			viewHolder.likeView.setOnClickListener(feedCommOnClickListener);

			viewHolder.commentView.setTag(feed);
			viewHolder.commentView.setOnClickListener(feedCommOnClickListener);

			viewHolder.commentView.setFocusable(false);
			viewHolder.likeView.setFocusable(false);
			return viewRet;
		}
		
		/**
		 * Inserts at the index chosen by findLocation. onFeedAdded checks for duplicates and the
		 * size cap before calling it.
		 */
		public void addFeed(Feed feed) {
			Logging.d(TAG, "mAdapter.addFeed()");
			List<Feed> tempList = feedList.get(0);
			int loc = findLocation(tempList, feed);
            Logging.d(TAG, "findLocation:" + loc);
			tempList.add(loc, feed);
		}

        /**
         * Feeds with a non-zero _id go to index 0. Others go before the first listed feed that is
         * not newer, or to the end. For published times 10, 8 and 5, a feed at 7 lands at index 2
         * and one at 3 lands at index 3; an empty list gives 0.
         */
        private int findLocation(List<Feed> tempList, Feed feed) {
			int loc = 0;
			if (feed.get_Id() == 0) {
				int tempListSize = tempList.size();
				for (int i = 0; i < tempListSize; i++) {
					Feed temp = tempList.get(i);
					if (temp.getPublished().compareTo(feed.getPublished()) <= 0) {
						loc = i;
						break;
					}
					loc = tempListSize;
				}
			}
			return loc;
		}
		
		/**
		 * Unlike getView, this always measures against the current time, whatever the _id.
		 */
		public void updatePublishedTime(Feed feed) {
			Logging.d(TAG, "mAdapter.updatePublishedTime//");
			Date feedTime = feed.getPublished();
			Date currentTime = new Date(System.currentTimeMillis());
			feed.setTextPublished(Util.getRelativeTimeSpanString(mContext,
					feedTime, currentTime, FaceBookHome.this.snsId));
		}
		
		/**
		 * Matches by feed id and copies the listed feed's title onto the incoming one. With
		 * duplicates, the last match is replaced; an unknown feed id changes nothing.
		 */
		public void updateFeed(Feed feed) {
			Logging.d(TAG, "mAdapter.updateFeed()");
			
			int loc = -1;
			for(int i = 0; i < feedList.get(0).size(); i++) {
				if (feed.getFeedId().equals(feedList.get(0).get(i).getFeedId())) {
					feed.setTitle(feedList.get(0).get(i).getTitle());
					loc = i;
				}
			}
			if (loc != -1)
                feedList.get(0).set(loc, feed);
		}
		
		/**
		 * Matches by _id and stops at the first match. The incoming feed is stored with _id set to
		 * 0 and the old title, so onFeedUpdated matches it by feed id from then on.
		 */
		public void replaceFeed(Feed feed) {
			Logging.d(TAG, "mAdapter.replaceFeed()");
			
			int loc = -1;
			for(int i = 0; i < feedList.get(0).size(); i++) {
				if (feed.get_Id() == feedList.get(0).get(i).get_Id()) {
					feed.setTitle(feedList.get(0).get(i).getTitle());
					feed.set_Id(0);
					loc = i;
					break;
				}
			}
			
			if (loc != -1) {
                Logging.d("kojaewoong", "set_id(0)");
			    feedList.get(0).set(loc, feed);
			}
		}
		
		/**
		 * Finds the feed by feed id, then replaces the attachment with the same attachment URL or
		 * appends the new one. i is set to -2 to mark a replacement, because a normal loop exit
		 * leaves it at the list size.
		 */
		public void updateFeedAttachment(FeedAttachment feedAttach) {
			Logging.d(TAG, "mAdapter.updateFeedAttachment()");
			
			int loc = -1;
			for(int i = 0; i < feedList.get(0).size(); i++) {
				if (feedAttach.getFeedId().equals(feedList.get(0).get(i).getFeedId())) {
					loc = i;
					break;
				}
			}
			
			if (loc != -1) {
				Feed feedTemp = (Feed)feedList.get(0).get(loc);
				ArrayList<FeedAttachment> faList = feedTemp.getFeedAttachment();

				// A feed without attachments gets a new list, so its first attachment is appended.
				if (faList == null) {
                    faList= new ArrayList<FeedAttachment>();
                }
				
				if (faList != null) {
					int i = 0;
					for (i = 0; i < faList.size(); i++) {
						Logging.d(TAG, "faList.get(k).getThumbnailFile(): "
								+ faList.get(i).getThumbnailFile());
						if (faList.get(i).getAttachmentUrl() != null
								&& faList.get(i).getAttachmentUrl().equals(
										feedAttach.getAttachmentUrl())) {
							faList.set(i, feedAttach);
							i = -2;
							break;
						}
					}
					
					if (i != -2) 
						faList.add(feedAttach);

					feedTemp.setFeedAttachment(faList);
					feedList.get(0).set(loc, feedTemp);
				}
			}
		}

		/**
		 * Matches by _id when the given feed has one, and by feed id otherwise. The last match is
		 * removed; no match changes nothing.
		 */
		public void removeFeed(Feed feed) {
			Logging.d(TAG, "mAdapter.removeFeed");

			int loc = -1;
			List<Feed> faList = feedList.get(0);

			if (faList != null) {
				for (int i = 0; i < faList.size(); i++) {
					if (feed.get_Id() != 0) { // temp case
						if (feed.get_Id() == faList.get(i).get_Id()) {
							loc = i;
						}
					} else {
						if (feed.getFeedId().equals(faList.get(i).getFeedId())) {
							loc = i;
						}
					}

				}
				if (loc != -1) {
                    feedList.get(0).remove(loc);
                }
			}
		}
		
		/**
		 * With MAX_FEED_COUNT at 300, a list of 300 or more loses the entry at index 299, which
		 * makes room for the addFeed that follows in onFeedAdded.
		 */
		public void removeFirstFeed() {
			Logging.d(TAG, "mAdapter.removeFirstFeed " + feedList.get(0).size());
			if(feedList.get(0).size() > MAX_FEED_COUNT-1) {
				feedList.get(0).remove(MAX_FEED_COUNT-1);
			}
		}

		/**
		 * Per-row view references cached in the row's tag. The three arrays are indexed by
		 * attachment slot 0 to 2, and bitmap holds the image of the slot being drawn.
		 */
		class ViewHolder {
			ProgressBar progressViewAvatar;
			QuickSnsBadge quickFrame;
			Bitmap bitmap;
			ImageView feedIconView;
			TextView displayName;
			TextView nickName;
			TextView MessageView;
			TextView publishedView;
			LinearLayout commentLayout;
			Button commentView;
			Button likeView;
			LinearLayout likeLayout;

			Button mOldFeedsBtn;
			Button wallTowallView;

			ImageView photoPublishedIconView;
			Button attachName;
			TextView attachCaption;
			TextView attachDesc;

			ProgressBar[] progressViewPhoto = new ProgressBar[MAX_PHOTO_COUNT];
			ImageView[] postedImageView = new ImageView[MAX_PHOTO_COUNT];
			FrameLayout[] frameLayout = new FrameLayout[MAX_PHOTO_COUNT];

			Button albumNameView;
			TextView newPhotoNumView;			
		}
	}

	/**
	 * Number of image slots per row. The holder arrays and the reset loop in getView use it, and
	 * iCnt is capped at the same 3.
	 */
	private static final int MAX_PHOTO_COUNT = 3;
	
	/**
	 * Creates a new popup spinner on each call and shows it PROGBARY units, converted to pixels,
	 * below the top of the list; it is used while an older page loads.
	 */
	private void showProgress() {
		
        pb = new ProgressBar(this);
        pb.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_medium));
        pb.setIndeterminate(false);
        progPop = new PopupWindow(pb, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
		
        // A finishing activity does not show the popup.
        if (!FaceBookHome.this.isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    progPop.setTouchable(false);
                    progPop.showAtLocation(mNewsFeedsListView, Gravity.TOP, 0, Util.convertToPixel(
                        PROGBARY, FaceBookHome.this));
                }
            });
        }
	}
			
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// The popup is moved by dismissing it and creating it again at the offset for the new
		// orientation.
		super.onConfigurationChanged(newConfig);
		
		CURR_ORI = newConfig.orientation;
		currentProgressbarY();
		if (progPop != null && progPop.isShowing()) {
			dismissProgress();
			showProgress();
		}
		Logging.d("FaceBookHome", "onConfigurationChanged " + CURR_ORI);
	}

	/**
	 * Any orientation other than landscape, including undefined, gets the portrait value.
	 */
	private void currentProgressbarY() {
		if (CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
			PROGBARY = 200;
		} else { // PORTRAIT
			PROGBARY = 300;
		}
	}
	
	private void dismissProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progPop != null) {
					progPop.dismiss();
				}
			}
		});
	}
	
	/**
	 * Posted to the UI thread. The spinner is fetched from mTitle again whenever the held one is
	 * null or not currently gone.
	 */
	private void showTitleProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progress != null && progress.getVisibility() == View.GONE) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    progress = mTitle.getCirCleProgress();
                    progress.setVisibility(View.VISIBLE);
                }
			}
		});
	}
	
	/**
	 * Mirror of showTitleProgress: hides the spinner, fetching it from mTitle again whenever the
	 * held one is null or not currently visible.
	 */
	private void dismissTitleProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progress != null && progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress = mTitle.getCirCleProgress();
                    progress.setVisibility(View.GONE);
                }
			}
		});
	}
		
	@Override
	public void onFeedUpdateStarted(String snsId, String userId) {
		count = 0;
		 
		Logging.d(TAG, "onFeedUpdateStarted");
		
		// Only the "fb" network id is handled. For a first page or a refresh the list is cleared
		// on the UI thread; it is kept when an older page is being appended.
		if (snsId.equals("fb") ) {
            finished = false;
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isOldFeedMode) {
						feedList.get(0).clear();
					}
				}
			});
		}
	}
	
	@Override
	public void onFeedUpdateFinished(String snsId, String userId, int feedCount, final boolean nextPage) {
		Logging.d(TAG, "onFeedUpdateFinished" + " feedCount=" + feedCount +", nextpage=" + nextPage);
				
		if (snsId.equals("fb")) {
			runOnUiThread(new Runnable() {
				public void run() {
					dismissTitleProgress();					
					// getCount includes the footer row, so count minus 2 is the position of the
					// last feed: 10 feeds give 11 rows and lastPos 9.
					lastPos = mNewsFeedsListView.getCount() - 2;	
                    // A first-page load hides the list overlay; a paging load hides the popup.
                    if (refreshMode) {
                        if (listProgress != null && listProgress.getVisibility() == View.VISIBLE) {
                            listProgress.setVisibility(View.GONE);
                        }
                        refreshMode = false;
                    } else {
                        dismissProgress();
                    }
				 
					// The footer button is shown when the facade reports another page, or once
					// after a failed update so the user can retry; otherwise it is hidden.
					if (nextPage) {
						Logging.d(TAG, "onFeedUpdateFinished showListViewFooter");
						mMoreFeedsBtn.setVisibility(View.VISIBLE);
					} else {
						Logging.d(TAG, "onFeedUpdateFinished hideListViewFooter");
					    if (feedUpdatedFail) {
					        mMoreFeedsBtn.setVisibility(View.VISIBLE);
					        feedUpdatedFail = false;
					    } else {
					        mMoreFeedsBtn.setVisibility(View.GONE);
					    }
					}
					
					count = 0;
					if (isOldFeedMode) {
                        isOldFeedMode = false;
                    }
					if (mMoreFeedsBtn != null) {
                        mMoreFeedsBtn.setEnabled(true);
                    }
					// Redraws at most once per pending notifyJob, see the notified field.
					if(notified){
						notified = false;
						runOnUiThread(notifyJob);
						Logging.d(TAG, "onFeedUpdateFinished2");
					}
                }
            });
            // finished is set outside the posted runnable, so it can become true before the UI
            // work above has run.
            finished = true;
        }
    }

	@Override
	public void onFeedUpdateFail(final String snsId, final String userId, final SnsException se) {
	    Logging.d(TAG, "onFeedUpdateFail");
	    
	    // Undoes the progress state of whichever load was running. A failed older-page load also
	    // lowers pageNum, so the next click asks for the same page again.
	    if (snsId.equals("fb")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    feedUpdatedFail = true;
                    dismissTitleProgress();
                    
                    if (refreshMode) {
                        if (listProgress != null && listProgress.getVisibility() == View.VISIBLE) {
                            listProgress.setVisibility(View.GONE);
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
                        pageNum = pageNum - 1;
                    }
                    
                    ExceptionManager.processException(FaceBookHome.this, se, snsId, userId);
                }
            });
            finished = true;
        }

	}
	
	/**
	 * A listed feed with a feed id is compared by feed id; one without is compared by its _id as
	 * text against the new feed's feed id. Example: a listed entry with _id 42 and no feed id
	 * matches an incoming feed whose feed id is "42".
	 */
	private boolean feedDupl(Feed feed) {
		Logging.d(TAG, "feedDupl");
		if (feedList != null) {
			List<Feed> tempList = feedList.get(0);
			int listSize = tempList.size();
			for (int listIndex = 0; listIndex < listSize; listIndex++) {
                if (!Util.isEmpty(tempList.get(listIndex).getFeedId())) {
					if (tempList.get(listIndex).getFeedId().equals(feed.getFeedId())) {
					    return true;
					}
                } else {
                    if (String.valueOf(tempList.get(listIndex).get_Id()).equals(feed.getFeedId())) {
                        return true;
                    }
                }
            }
        }
		return false;
	}

	@Override
	public void onFeedAdded(final Feed feed) {	
		Logging.d(TAG, "onFeedAdded Homefeed.get_Id: " + feed.get_Id()
                        + ", feed.getFeedId : " + feed.getFeedId()
                        + ", feed.getTitle: " + feed.getTitle()
                        + ", feed.getFeedType: " + feed.getFeedType());

		// Drops feeds titled "5" or "widget", feeds of another network id and feeds of any type
		// other than livefeed. An empty title passes the first test.
		if (!(Util.isEmpty(feed.getTitle()) || !"5" .equals(feed.getTitle()))
		        || "widget".equals(feed.getTitle())
		        || !snsId.equals(feed.getSnsId())
		        || !"livefeed".equals(feed.getFeedType())) {
        	return;
        }
		
		runOnUiThread(new Runnable() {
			public void run() {
				synchronized (FaceBookHome.this) {
					if (feedDupl(feed)) {
						return;
					}
					// A title of "1" recomputes the relative time text of every listed feed. This
					// runs on the UI thread, before the add.
					if(!Util.isEmpty(feed.getTitle()) && feed.getTitle().equals("1")){
						Logging.d(TAG, "feed.getFeedType: " + feed.getTitle());
						for (int listIndex = 0, listSize = feedList.get(0).size(); listIndex < listSize; listIndex++) {
							mAdapter.updatePublishedTime(feedList.get(0).get(listIndex));
						}
					}
					// At 300 entries, one entry is removed first and the footer is hidden, so the
					// list stays at the cap.
					if (mAdapter.getCount() >= MAX_FEED_COUNT) {
						Logging.d(TAG, "list max count: "+MAX_FEED_COUNT);
						mAdapter.removeFirstFeed();
						mMoreFeedsBtn.setVisibility(View.GONE);
					}
					mAdapter.addFeed(feed);
					count++;
					if(notified){
						notified = false;
						runOnUiThread(notifyJob);
					}
				}
			}
		});
	}
	
	@Override
	public void onFeedUpdated(final Feed feed) {
		Logging.d(TAG, "onFeedUpdated " + feed.get_Id() + ", " + feed.getFeedId());
		if (snsId.equals(feed.getSnsId())) {
			runOnUiThread(new Runnable() {
				public void run() {
					synchronized (FaceBookHome.this) {
						// A feed with _id 0 is matched by feed id; a non-zero _id replaces the
						// listed entry with the same _id.
						if(feed.get_Id() == 0) {
							mAdapter.updateFeed(feed);
						} else {
							mAdapter.replaceFeed(feed);
						}
						if(notified){
							notified = false;
							runOnUiThread(notifyJob);
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onFeedRemoved(final Feed feed) {
        Logging.d(TAG, "onFeedRemoved: " + feed.get_Id() + ", feed.getFeedId():  " + feed.getFeedId()
                + ",  feed.getFeedType(): " + feed.getFeedType());
        
		if (snsId.equals(feed.getSnsId())) {
			runOnUiThread(new Runnable() {
				public void run() {
					synchronized (FaceBookHome.this) {
						// Removal is followed by a redraw through notifyJob unless one is already
						// queued.
						mAdapter.removeFeed(feed);
						if(notified) {
                            Logging.d(TAG, "onFeedRemoved , notified: " + notified);
							notified = false;
							runOnUiThread(notifyJob);
						}
					}
				}
			});		
		}
	}

	/**
	 * Runs on the UI thread. It redraws the list and sets notified back, so the next change queues
	 * a new redraw.
	 */
	Runnable notifyJob = new Runnable() {
		public void run() {
			synchronized(FaceBookHome.this) {
				mAdapter.notifyDataSetChanged();
				Logging.d(TAG, "notifyJob");
				notified = true;
			}
		}
	};
	
	private int lastPos = 0;
	/**
	 * Cap on the number of listed feeds, enforced in onFeedAdded through removeFirstFeed.
	 */
	private int MAX_FEED_COUNT = 300;
	@Override
	public void onProfileAdded(Profile profile) {
	}

	@Override
	public void onProfileRemoved(Profile profile) {
	}

	@Override
	public void onProfileUpdated(final Profile profile) {
		Logging.d(TAG, "onProfileUpdated");
		 final Bitmap photo;
		 // Only the account's own profile is handled. A changed avatar URL is fetched
		 // synchronously on the calling thread, replaces the cached entry for userId and is set on
		 // the header avatar.
		 if (profile != null && snsId.equals(profile.getSnsId()) 
				 && userId.equals(profile.getOwnerId())) {
		 
             if (profile.isChangedAvatarUrl()) { 
                 photo = mProfileFacade.getProfileAvatar(snsId, userId, profile.getUserId(), profile.getAvatarUrl());
                 if ( photo != null) {
                     synchronized (mPhotoCache) {
                         if (mPhotoCache.get(userId) != null) {
                             mPhotoCache.remove(userId);
                         }                 
                         mPhotoCache.put(userId, new SoftReference<Bitmap>(photo));
                     }
                     runOnUiThread(new Runnable() {
                         public void run() {
                             synchronized (FaceBookHome.this) {
                                 Logging.d(TAG, "onProfileUpdated()");
                                 mUpdateStatusView = (LinearLayout) findViewById(R.id.update_status_bar);
                                 ImageView myAvatar = (ImageView) mUpdateStatusView.findViewById(R.id.my_avatar);
                                 myAvatar.setImageBitmap(photo);
                                 
                                 if(notified){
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

	@Override
	public void onFeedRefreshFail() {
	}

	@Override
	public void onFeedRefreshFinished() {
		// Resets notified to true, so the next list change queues notifyJob again.
		notified = true;
	}

	@Override
	public void onFeedRefreshStarted() {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
        // not using this function.
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Kept in a static field that getView reads to skip avatar fetches during a fling.
		FaceBookHome.mListViewScrollState = scrollState;

		switch (scrollState) {
		case SCROLL_STATE_FLING:
            // A fling shuts down the pool and drops pending apply messages, so loads for rows
            // already scrolled past do not pile up.
            clearImageFetching();
			break;

		case SCROLL_STATE_IDLE:
			this.processMissingImageItems(view);
			
			int first = view.getFirstVisiblePosition();
			Logging.d(TAG, "onScroll " + first);
			// On idle, the first three child views are passed through getView again so their
			// avatars and thumbnails get filled in.
			for (int i = 0; i < 3; i++) {
				View itemView = view.getChildAt(i);
				mAdapter.getView(first + i, itemView, view);
			}			
			break;

		case SCROLL_STATE_TOUCH_SCROLL:
			this.processMissingImageItems(view);
			break;
		}	
	}
	
	@Override
	public void onProfileUpdateFinished() {
	}

	@Override
	public void onFeedAttachmentStarted() {
	}

	@Override
	public void onFeedAttachmentAdded(final FeedAttachment feedAttach) {
		Logging.d(TAG, "onFeedAttachmentAdded " + feedAttach.getFeedId());
		
		synchronized (this) {
			// Only livefeed attachments are merged. The merge runs on the UI thread under the
			// activity lock and does not redraw; onFeedAttachmentFinished does that.
			if (feedAttach.getFeedType().equals("livefeed")) {
				runOnUiThread(new Runnable() {	
					public void run() {
						synchronized (FaceBookHome.this) {
							mAdapter.updateFeedAttachment(feedAttach);							
						}
					}
				});
			}
		}
	}

	@Override
	public void onFeedAttachmentFinished(String snsIdA, String userIdA, String feedId,
			String feedType, int feedAttachmentCnt) {
		Logging.d(TAG, "onFeedAttachmentFinished feedId=" + feedId + ", feedAttachmentCount="
						+ feedAttachmentCnt + ", feedType: " + feedType);
		
		if (feedType.equals("livefeed")) { 	
			// Redraws only when the feed is among the three rows starting at the first visible
			// position. Example: with first visible 5, a match at 6 queues notifyJob and stops the
			// loop; with no match, i ends at 8, equal to 5 plus 3, and notified is set to true
			// without a redraw.
			int firstVisiblePosition = mNewsFeedsListView.getFirstVisiblePosition();
			int i = firstVisiblePosition;
			Feed feed = null;
			for (; i < (firstVisiblePosition + 3); i++) {
				List<Feed> tempList = feedList.get(0);
				feed = (tempList!= null && tempList.size() > i) ? tempList.get(i) : null;
				if (feed != null && feed.getFeedId() != null && feed.getFeedId().equals(feedId)) {
					runOnUiThread(notifyJob);
					Logging.d(TAG, "onFeedAttachmentFinished runOnUiThread(notifyJob)");
					break;
				}
			}
			if (i == (firstVisiblePosition + 3)) {
				notified = true;
			}
		}
	}

	/**
	 * Created on the activity's thread together with the activity, so messages from loader threads
	 * are handled on the UI thread.
	 */
	private class ImageFetchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (!FaceBookHome.this.isFinishing()) {
				switch (msg.what) {
				case 1:
					ImageView imageView = (ImageView) msg.obj;
					SoftReference<Bitmap> softRef;

					if (imageView != null) {
						// The cache is looked up by the author in the view's current tag, not by
						// the loader's author. A row reused for another feed therefore gets that
						// feed's cached avatar, or nothing.
						String userIdA = ((Feed) imageView.getTag()).getAuthorId();
						if (userIdA != null) {
							synchronized (mPhotoCache) {
								softRef = mPhotoCache.get(userIdA);
							}
							if (softRef != null) {
								Bitmap photo = softRef.get();
								// A reclaimed bitmap removes the entry and leaves the view
								// unchanged.
								if (photo == null) { // photo got flushed
									// so we
									// invalidate it
									synchronized (mPhotoCache) {
										mPhotoCache.remove(userIdA);
									}
									return;
								}
								synchronized (imageView) {
									String tagUser = ((Feed) imageView.getTag()).getAuthorId();
									if (tagUser.equals(userIdA)) {
										imageView.setImageBitmap(photo);
										FaceBookHome.this.mItemsMissingImages.remove(imageView);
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
		 * Removes apply messages still waiting in the queue; messages already handled are not
		 * affected.
		 */
		public void clearImageFecthing() {
	        removeMessages(1);
		}
	}
	
	/**
	 * Opens the profile screen for the given user id as friends_id, with the account user as
	 * user_id.
	 */
	public void callProfileByOwnerId(String ownerId) {
		Logging.d(TAG, "callProfileByOwnerId// ownerId: " + ownerId);
		Intent intent = new Intent(UIConst.getProfileAction(snsId));
		intent.putExtra("sns_id", snsId);
		intent.putExtra("user_id", userId);
        intent.putExtra("friends_id", ownerId);
		startActivity(intent);
	}
}
