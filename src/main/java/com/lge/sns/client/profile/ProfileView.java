/*
 * Shows one social-network profile with three tabs, wall feeds, profile info and photo albums,
 * which share a single header view added to each tab's list. onCreate calls initManager to resolve
 * the facades and the user and owner ids. initLayout then builds the views, registers this
 * activity as listener on the profile, feed and media facades, and starts the background profile
 * load. Worker threads call the facades, and callbacks such as onFeedAdded, mediaFolderAdded and
 * onFriendEntryUpdated fill feedList, mediaFolders and mutualList. The notifyJob runnable then
 * redraws the current tab and decides whether multi-delete is offered. Avatars and album covers
 * load on a shared three-thread pool and return through ImageFetchHandler into a soft-reference
 * cache, and onDestroy removes every listener registered at start.
 */
package com.lge.sns.client.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.lge.sns.Global;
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
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.ContactData;
import com.lge.sns.agent.profile.FriendEntry;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is its own listener for feed, feed-attachment, media-folder, media, friend-entry
 * and profile callbacks. The handlers below route list and view changes through runOnUiThread,
 * which runs the Runnable at once when already on the UI thread and posts it from any other
 * thread.
 */
public class ProfileView extends Sns_Lime_Common_Activity implements
		AbsListView.OnScrollListener, IFeedFacade.FeedAttachmentUpdateListener,
		IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedUpdateListener,
		IMediaFacade.MediaFolderUpdateListener,
		IMediaFacade.MediaUpdateCallback,
		IProfileFacade.FriendEntryUpdateListener,
		IProfileFacade.ProfileUpdateListener {
	/* Managers */
	private static SnsManager snsManager = SnsManager.getInstance();
	/**
	 * All four facades are assigned in initManager, which onCreate calls before initLayout, so
	 * later methods use them without null checks. initLayout registers listeners on three of them
	 * and onDestroy removes the same registrations.
	 */
	private IAccountFacade mAccountManager;
	private IProfileFacade mProfileFacade;
	private IFeedFacade mFeedFacade;
	/* photo - media */
	private IMediaFacade mMediaFacade;
	/* Listeners */
	private AccountUpdateListener mAccountUpdateListener;

	/**
	 * Created on the first image fetch with three worker threads and held in a static field, so
	 * every instance of this activity queues avatar and album-cover loads on the same pool.
	 */
	private static ExecutorService sImageFetchThreadPool;

	/**
	 * True when mUserId equals the account manager's main user id for this network (see
	 * checkMainAccount); it adds Settings to the options menu and allows Save to contacts for
	 * friends.
	 */
	private boolean isMainAccount = false;
	/**
	 * Static, so thumbnails stay in this map across instances until removed.
	 * Attachment thumbnails keyed by thumbnail URI, shared by all instances.
	 */
	private final static HashMap<String, Bitmap> attachThumbMap = new HashMap<String, Bitmap>();

	/**
	 * Tab keys stored in mSelectMenu and compared with equals. WALL also goes to the facades as
	 * the feed type in refresh, matching the literal "wall" used by the other feed calls.
	 */
	private static String INFO = "info";
	private static String PHOTO = "photo";
	private static String WALL = "wall";
	/**
	 * Static, so its value carries across instances. Adapters skip avatar, cover and attachment
	 * loads while it equals SCROLL_STATE_FLING, and onScrollStateChanged sets it to 0, the idle
	 * value.
	 */
	private static int mListViewScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private Button wallButton;
	private Button infoButton;
	private Button photoButton;
	/**
	 * Built once by prepareMutualFriendsList on the first onFriendEntryFinished call.
	 * showMutualFriendsList calls isShowing on it, so it must exist before the mutual count or the
	 * see-more link is tapped.
	 */
	public AlertDialog mutualDialog;

	/**
	 * Public and static; any class can read or change it, and it outlives each activity.
	 * Shared by every instance. Maps "snsId/userId" to the time of the last refresh, e.g. "a" and
	 * "42" give the key "a/42". Written only on the UI thread inside refresh.
	 */
	public static final Map<String, Date> updateMap = new HashMap<String, Date>();
	/**
	 * Centred row that holds moreButton; prepareMoreButton creates it and prepareMutualFriendsList
	 * adds it as the non-selectable footer of the mutual-friends dialog list.
	 */
	private LinearLayout ll;

	/**
	 * mUserId is the signed-in account and mOwnerId the profile being shown. getProfile sets
	 * myProfile when the two are equal, and initLayout copies mUserId into mOwnerId when no
	 * friends_id arrived.
	 */
	private String mUserId;
	private String mOwnerId; //This is owner's id
	private String mSnsId;

	private boolean myProfile = false;
	/**
	 * Set by notifyJob when any non-placeholder feed has an owner id equal to its author id.
	 * Together with ingDel being false, it makes onPrepareOptionsMenu offer multi-select.
	 */
	private boolean isDelOk = false;
	/**
	 * Worker threads of the most recent single delete or like. The matching doDelete or doLike
	 * runnables join them on the UI handler and clear the field, and onDestroy interrupts a thread
	 * that is still alive.
	 */
	private Thread mThreadDelete = null;
	private Thread mThreadLike = null;
	/**
	 * Title-bar spinner shown during deletes and logout. initLayout first looks it up by id and
	 * then replaces it with mTitle.getCirCleProgress().
	 */
	private ProgressBar progress = null;
	/**
	 * Row chosen by a wall click or a context-menu long press; the delete and like threads started
	 * from the context menu read it when they run.
	 */
	private Feed selectedFeed;
	/**
	 * sPhoneNo, gTalk and email are filled by getContactData on the getProfile worker thread.
	 * showWriteSelector and the Call menu item read them, and they stay null until that thread has
	 * run.
	 */
	private String sPhoneNo;
	private String gTalk;
	private String email;
	/**
	 * Launching intent, kept so that onActivityResult can restart the activity with the same
	 * extras after login (requests 2000 and 2002). The accept button hands it back with
	 * friend_req_pos added.
	 */
	private Intent callIntent;

	private LinearLayout mMainLayout;
	private LinearLayout mContentInfoView = null;
	private LinearLayout mContentAlbumView = null;
	private LinearLayout mContentWallView = null;
	private Profile mProfile;
	private ListView mListView;
	private ListView mListViewInfo;
	private ListView mListViewPhoto;
	/**
	 * Default display, read for screen height in initLayout and setEmptyLayout.
	 */
	private Display display;

	private View pHeader;
	private View emptyLayout;
	private TextView emptyView;

	/**
	 * mWallAdapter wraps feedList directly, so the many feedList add, remove and set calls change
	 * the wall without the adapter's own methods. Each such change still needs
	 * notifyDataSetChanged on the UI thread.
	 */
	private WallListAdapter mWallAdapter;
	private InfoListAdapter mInfoAdapter;
	private PhotoListAdapter mPhotoAdapter;
	/**
	 * Created on each call of showWriteSelector and read again inside its dialog listener, which
	 * maps the tapped row back to its label and value.
	 */
	private WriteListAdapter wAdapter;

	private ImageView mImageView;

	private LayoutInflater mInflater;

	/**
	 * Whether the mutual-friends list has another page, copied from the last
	 * onFriendEntryFinished; it decides whether moreButton is enabled or hidden.
	 */
	private boolean mNextPage;

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper, the main
	 * thread for an activity. ImageLoader posts its cache writes and completion messages here.
	 */
	private ImageFetchHandler mImageFetchHandler = new ImageFetchHandler();
	private TextView uploadTime;
	private TextView message;
	private TextView seeMore;
	private TextView mutualCnt;

	/**
	 * UI-thread handler that worker threads use to post the join-and-clear runnables, the logout
	 * preference reset and the mutual-friend header update.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Top offset of the progress popup before Util.convertToPixel. It is 133 in landscape, 347 for
	 * the wall, 233 while appending older wall feeds and 333 for the other tabs;
	 * changeProgressLocation and onConfigurationChanged keep it current.
	 */
	private int PROGBAR_Y = 500;
	/**
	 * Last known orientation, set in initLayout and onConfigurationChanged; setEmptyLayout and the
	 * popup placement branch on it.
	 */
	private int CURR_ORI = 0;

	/**
	 * fEndWallLoading is set by onFeedUpdateFinished and fEndPhotoLoading by the finish and fail
	 * callbacks of the folder load, and refresh clears each one. Once a flag is set, initWallView
	 * or initPhotoView dismisses the progress popup instead of showing it, and notifyJob may add
	 * the wall placeholder.
	 */
	private boolean fEndWallLoading = false;
	private boolean fEndPhotoLoading = false;

	/**
	 * Backing list of mWallAdapter, kept newest first by published date. It may hold one
	 * placeholder feed with id "empty", which turns the wall into a single emptyLayout row.
	 */
	private List<Feed> feedList = new ArrayList<Feed>();
	private List<MediaFile> photoList = new ArrayList<MediaFile>();
	/**
	 * Folders shown on the album tab. A failed load sets it to null, after which
	 * PhotoListAdapter.getCount reports 0; an empty result gets one placeholder folder with id
	 * "empty".
	 */
	private List<MediaFolder> mediaFolders = new ArrayList<MediaFolder>();
	// For mutual friends
	private ArrayList<FriendEntry> mutualList = new ArrayList<FriendEntry>();

	/**
	 * Image views that currently show a placeholder. A view is added when its row has no cached
	 * bitmap, and removed when ImageFetchHandler applies the fetched one.
	 */
	private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();
	/**
	 * Feed ids of deletes still in flight; ingDel is true while any entry remains.
	 * Feed ids picked for multi-delete. Each id is both key and value, so picking an id twice
	 * keeps one entry.
	 */
	private HashMap<String, String> commentListForDel = new HashMap<String, String>();

	/**
	 * Last loader submitted, assigned under the activity lock in sendFetchImageMessage. Each
	 * loader keeps its own key and view, so reassigning this field does not affect loads already
	 * queued.
	 */
	private ImageLoader mImageFetcher;

	/**
	 * hasMoreOld comes from onFeedUpdateFinished and controls the older-feeds footer. modeAdd
	 * marks a page append so the popup sits at 233. nPageNum is the wall page, reset to 1 by
	 * refresh and processFeedSrc and raised by the footer button.
	 */
	private boolean hasMoreOld = false;
	private boolean modeAdd = false;
	private int nPageNum = 1;

	/**
	 * Profile detail fields keyed by names such as "Network", "Gender" and "Address". getProfile
	 * takes them from the profile or the facade, and an empty map makes the info tab show
	 * emptyLayout.
	 */
	private Map<String, String> profileInfo;

	/**
	 * True while the wall is in multi-select mode. Rows show check boxes, row links stop
	 * responding, and item clicks toggle commentListForDel instead of opening comments.
	 */
	private boolean isCheckBoxDisplay = false;
	/**
	 * Empty until a tab method runs, so no tab-specific branch in onResume or
	 * setVisibleUpdateStatus matches before then.
	 * This holds INFO, PHOTO or WALL; the empty start value matches none of them.
	 * Starts empty, so refresh reloads neither list until a tab sets it to PHOTO or WALL.
	 */
	private String mSelectMenu = "";

	/** Open Wall Tab - Started*/
	private boolean isOpenWallTab = false;
	/** Open Album Tab - Started*/
	private boolean isOpenAlbumTab = false;
	/**
	 * True while notifyJob or media is redrawing. The wall and photo tab listeners and the info
	 * click listener ignore presses during that time.
	 */
	private boolean runNotify = false;
	private RelativeLayout editStatus;
	private View footerView;
	/**
	 * Header badge for the shown profile; getProfile enables it only for someone else's profile
	 * whose friend state is neither 0 nor 3.
	 */
	private QuickSnsBadge quickMainFrame;
	private LinearLayout statusBg;
	private ImageView avartarView;
	private TextView updateStatusEdit;
	private ImageView snsIcon;

	private Button moreButton;
	private Button acpBtn;
	/**
	 * Feed passed in the launching intent's "feed" extra. When it is present, onAttachedToWindow
	 * hides the tabs and the status bar and shows only this feed on the wall list.
	 */
	private Feed statusFeed;

	/**
	 * Map keys for rows of mMutualAdapterList; mapConvert and findPosition use the same literal
	 * strings, so a change here must be made there too.
	 */
	final String MUTUAL_IMAGE_VIEW = "imageView";
	final String MUTUAL_FRIEND_NAME = "friendName";
	final String MUTUAL_FRIEND_ID = "friendId";
	final String MUTUAL_AVARTAR_URL = "URL";
	/**
	 * Rows of the mutual-friends dialog, one map per friend, added by onFriendEntryUpdated;
	 * getImage later swaps the placeholder drawable id for the fetched bitmap.
	 */
	private List<HashMap<String, Object>> mMutualAdapterList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Bitmaps are held softly so the VM can reclaim them under memory pressure. Feed rows use the
	 * author id as the key and folder rows use the cover file id. A cleared entry is removed when
	 * it is found, then fetched again.
	 * Avatars are keyed by owner id. Soft references let the collector reclaim the bitmaps under
	 * memory pressure.
	 */
	private HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * SimpleAdapter over mMutualAdapterList, created in prepareMutualFriendsList and notified when
	 * avatars or further pages arrive.
	 */
	SimpleAdapter mSA;
	private IconItemAdapter itemAdapter;

	private LinearLayout addLay;

	/**
	 * Add-friend button in the header. profileInfoUpdated and onFriendEntryFinished show it and
	 * attach addFriTouch unless isFriendRqt reports a pending request.
	 */
	private ImageView addFriendsBtn;
	/**
	 * Row position of this profile in the calling list, from the "list_position" extra; the
	 * add-friend flow returns it in the result intent on success and on failure.
	 */
	private String positionFromServerView;
	/**
	 * Value of the "friend_req_pos" extra. When present, profileInfoUpdated shows the accept
	 * button instead of add-friend, and accepting returns it through setResult.
	 */
	private String reqPos;
	/**
	 * Friend-request state, with the values given in the comment on addFriTouch; isFriendRqt
	 * supplies the starting value and the add-friend flow updates it.
	 */
	private int nReq;

	/**
	 * Footer button that loads the next older wall page. It is shown only when hasMoreOld is true
	 * and is hidden on the info and photo tabs and during multi-select.
	 */
	private Button mOldFeedsBtn;
	/**
	 * Set by initManager when a contact URI yields no contact data; onCreate then finishes before
	 * building any layout.
	 */
	private boolean isNull = false;
	/**
	 * List position of the last feed row, recomputed by notifyJob; the older-feeds button scrolls
	 * there before it loads more.
	 */
	private int lastPos = 0;

	/**
	 * True while deletes of selected feeds are still in flight. It hides the multi-select menu
	 * entry, so a second batch cannot be started on top of the first.
	 */
	private boolean ingDel = false;

	/**
	 * Progress bar and popup, created fresh by showProgress whenever no popup is showing;
	 * dismissProgress hides the popup and the title spinner.
	 */
	private ProgressBar pb;
	private PopupWindow progPop;
	/**
	 * Top padding of emptyView, first computed in initLayout and recomputed by setEmptyLayout for
	 * the tab, the orientation and the friend state.
	 */
	private int HEADER_HEIGHT = 0;

	/**
	 * Set when a placeholder row is rendered or added, and cleared before each reload;
	 * setEmptyLayout does nothing while it is false.
	 */
	private boolean isEmpty = false;

	private TextView displayName;

	/**
	 * Status-field backgrounds and the add-friend pressed image, chosen in initLayout between two
	 * GUI flavours by InfoUtil.isOptimusGuiEnabled.
	 */
	private int textfield_default = 0;
	private int textfield_pressed = 0;
	private int textfield_selected = 0;

	private int add_friend_pre = 0;
	/**
	 * Current mutual-friends page: 1 when the dialog is built, raised by one on each tap of
	 * moreButton.
	 */
	private int mPage;
	/**
	 * String cache for the comment and like count formats used by every wall row.
	 */
	private ContextCache mStringCache;

	/**
	 * Context-menu info of the last long-pressed wall row; position 0 is the shared header.
	 */
	private AdapterView.AdapterContextMenuInfo info;

	/**
	 * updating keeps refresh calls from overlapping. count tallies feeds added in the current load
	 * and is reset when a load starts or finishes.
	 */
	boolean updating = false;
	int count = 0;

	/**
	 * Posted to mHandler by the like thread after a result of 1. Joining can throw
	 * InterruptedException, so the loop repeats join until it returns normally, then clears
	 * mThreadLike so onDestroy has nothing to interrupt.
	 */
	private Runnable doLikeFinish = new Runnable() {
		@Override
		public void run() {
			boolean ret = false;
			while (!ret) {
				try {
					if (mThreadLike != null) {
						mThreadLike.join();
					}
					ret = true;
				} catch (InterruptedException e) {
					Logging.e("ProfileView", "mThreadLike() - InterruptedException", e);
				}
			}
			mThreadLike = null;
		}
	};

	/**
	 * Same join-and-clear as doLikeFinish, posted when the like call returned 0. Other results
	 * post neither runnable and leave mThreadLike set.
	 */
	private Runnable doLikeStop = new Runnable() {
		@Override
		public void run() {
			boolean ret = false;
			while (!ret) {
				try {
					if (mThreadLike != null) {
						mThreadLike.join();
					}
					ret = true;
				} catch (InterruptedException e) {
					Logging.e("ProfileView", "mThreadLike() - InterruptedException", e);
				}
			}
			mThreadLike = null;
		}
	};

	/**
	 * Join-and-clear for the delete thread after a successful delete (result 1); the loop retries
	 * join after each InterruptedException.
	 */
	private final Runnable doDeleteFinish = new Runnable() {
		@Override
		public void run() {
			boolean ret = false;
			while (!ret) {
				try {
					if (mThreadDelete != null) {
						mThreadDelete.join();
					}
					ret = true;
				} catch (InterruptedException e) {
					Logging.e("ProfileView", "mThreadDelete.join() - InterruptedException", e);
				}
			}
			mThreadDelete = null;
		}
	};

	/**
	 * Posted when the delete returned 0, which includes an exception leaving result at its initial
	 * 0; it clears mThreadDelete in the same way.
	 */
	private final Runnable doDeleteStop = new Runnable() {
		@Override
		public void run() {
			boolean ret = false;
			while (!ret) {
				try {
					if (mThreadDelete != null) {
						mThreadDelete.join();
					}
					ret = true;
				} catch (InterruptedException e) {
					Logging.e("ProfileView", "mThreadDelete.join() - InterruptedException", e);
				}
			}
			mThreadDelete = null;
		}
	};

	/**
	 * Touch path for the wall tab: DOWN shows the pressed image, UP switches tabs and CANCEL
	 * restores the normal image. It returns false after acting, so the button's own handling and
	 * the click listener from initLayout still get the event. It returns true, swallowing the
	 * touch, while the wall is current or a redraw runs.
	 */
	public View.OnTouchListener wallBtnClickListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Logging.d("ProfileView", "wallBtnClickListener3 click..");
			boolean handled;
			if (!mSelectMenu.equals(WALL) && !runNotify) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							wallButton.setBackgroundResource(R.drawable.facebook_profile_tab_pre);
						}
					});
				} else if (action == MotionEvent.ACTION_UP) {
					tabWall();
					initWallView();
				} else if (action == MotionEvent.ACTION_CANCEL) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							wallButton.setBackgroundResource(R.drawable.facebook_profile_tab_nor);
						}
					});
				}
				handled = false;
			} else {
				handled = true;
			}
			return handled;
		}
	};

	/**
	 * Same pattern for the info tab, but it returns true for every event, so touches never reach
	 * the button's click listener, and it does not check runNotify.
	 */
	public View.OnTouchListener infoBtnClickListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Logging.d("ProfileView", "infoBtnClickListener3 click..");
			if (!mSelectMenu.equals(INFO)) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							infoButton.setBackgroundResource(R.drawable.facebook_profile_tab_pre);
						}
					});
				} else if (action == MotionEvent.ACTION_UP) {
					tabInfo();
					initInfoView();
				} else if (action == MotionEvent.ACTION_CANCEL) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							infoButton.setBackgroundResource(R.drawable.facebook_profile_tab_nor);
						}
					});
				}
			}
			return true;
		}
	};

	/**
	 * Photo-tab version: it acts only when the photo tab is not current and no redraw is running,
	 * and returns true for every event.
	 */
	public View.OnTouchListener photoBtnClickListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!mSelectMenu.equals(PHOTO) && !runNotify) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							photoButton.setBackgroundResource(R.drawable.facebook_profile_tab_pre);
						}
					});
				} else if (action == MotionEvent.ACTION_UP) {
					tabPhoto();
					initPhotoView();
				} else if (action == MotionEvent.ACTION_CANCEL) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							photoButton.setBackgroundResource(R.drawable.facebook_profile_tab_nor);
						}
					});
				}
			}
			return true;
		}
	};

	// Refreshes the photo list, adding a placeholder folder when there is nothing to show
	Runnable media = new Runnable() {
		@Override
		public void run() {
			// The placeholder folder with id "empty" makes PhotoListAdapter.getView return
			// emptyLayout for its row; updateMediaFolder removes it when a real folder arrives.
			runNotify = true;
			if (mediaFolders != null && mediaFolders.isEmpty()) {
				MediaFolder folder = new MediaFolder();
				folder.setFolderId("empty");
				mediaFolders.add(folder);
				isEmpty = true;
			}
			mPhotoAdapter.notifyDataSetChanged();
			mListViewPhoto.requestFocus();
			runNotify = false;
		}
	};

	/**
	 * Shared by the header photo button; showUploadSelector does nothing unless this is the user's
	 * own profile.
	 */
	public View.OnClickListener thumbPhotoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showUploadSelector();
		}
	};

	// nReq: 1 = request in progress, 3 = request sent, 4 = request failed
	View.OnTouchListener addFriTouch = new View.OnTouchListener() {
		// Touches on any other view only restore the add-friend images. On the button itself, DOWN
		// shows the pressed image and UP sends the friend request on a new thread.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled;
			if (v.getId() != R.id.add_buton) {
				addFriendsBtn.setImageResource(R.drawable.sns_icon_add_friend);
				addFriendsBtn.setBackgroundResource(R.drawable.facebook_btn_add_friend_nor);
				handled = true;
			} else if (nReq == 1) {
				handled = false;
			} else {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					addFriendsBtn.setBackgroundResource(add_friend_pre);
					Logging.d("SU", "action down");
				} else if (action == MotionEvent.ACTION_UP) {
					// Before the server call, nReq becomes 1, the button is disabled and the
					// result intent reports the row with fromProfile true. A failure below
					// replaces that result with fromProfile false and enables the button again.
					nReq = 1;
					addFriendsBtn.setImageResource(R.drawable.spinner_black_20);
					addFriendsBtn.setBackgroundResource(R.drawable.facebook_btn_add_friend_nor);
					addFriendsBtn.setEnabled(false);
					Intent tempIntent = new Intent();
					tempIntent.putExtra("list_position", positionFromServerView);
					tempIntent.putExtra("fromProfile", true);
					setResult(RESULT_OK, tempIntent);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ProfileView.this, R.string.friend_request, Toast.LENGTH_LONG).show();
						}
					});
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Only a return of 3 hides the button and records nReq 3; any
								// other value leaves the spinner showing and the button disabled.
								if (mProfileFacade.postFriendship(mSnsId, mUserId, mOwnerId, "test") == 3) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											addFriendsBtn.setVisibility(View.GONE);
											nReq = 3;
										}
									});
								}
							} catch (ServerConnectFail e) {
								// These catch blocks run on the worker thread. nReq and setResult
								// are set there, and only the button image and enabled-state
								// changes are posted to the UI thread.
								nReq = 4;
								Intent failIntent = new Intent();
								failIntent.putExtra("list_position", positionFromServerView);
								failIntent.putExtra("fromProfile", false);
								setResult(RESULT_OK, failIntent);
								ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										addFriendsBtn.setBackgroundResource(R.drawable.facebook_btn_add_friend_nor);
										addFriendsBtn.setImageResource(R.drawable.sns_icon_add_friend);
										addFriendsBtn.setEnabled(true);
									}
								});
								e.printStackTrace();
							} catch (InvalidResponseException e) {
								nReq = 4;
								Intent failIntent = new Intent();
								failIntent.putExtra("list_position", positionFromServerView);
								failIntent.putExtra("fromProfile", false);
								setResult(RESULT_OK, failIntent);
								ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										addFriendsBtn.setBackgroundResource(R.drawable.facebook_btn_add_friend_nor);
										addFriendsBtn.setImageResource(R.drawable.sns_icon_add_friend);
										addFriendsBtn.setEnabled(true);
									}
								});
								e.printStackTrace();
							}
						}
					}).start();
				} else if (action == MotionEvent.ACTION_CANCEL) {
					Logging.d("SU", "action cancel");
					addFriendsBtn.setBackgroundResource(R.drawable.facebook_btn_add_friend_nor);
				}
				handled = true;
			}
			return handled;
		}
	};

	/**
	 * Appends the next older wall page. nPageNum is raised before getFeedList, and
	 * onFeedUpdateStarted clears the wall only when nPageNum is 1, so pages 2 and up add to the
	 * rows already shown. modeAdd moves the popup to 233 in portrait.
	 */
	View.OnClickListener oldFeedOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// lastPos 0 means notifyJob has not yet run for this wall, so no scroll is done.
				if (lastPos != 0) {
					mListView.requestFocus();
					mListView.setSelection(lastPos);
				}
				mOldFeedsBtn.setEnabled(false);
				modeAdd = true;
				changeProgressLocation(WALL);
				showProgress();
				nPageNum++;
				mFeedFacade.getFeedList(mSnsId, mUserId, mOwnerId, "wall", "all", nPageNum, ProfileView.this);
				mListView.requestFocus();
			} catch (SnsException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * List positions count the header as 0, so position 3 is feedList index 2. getChild returns
	 * null past the end, so a click on the footer row selects nothing outside multi-select.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// list position is offset by one for the header view
			int index = position - 1;
			selectedFeed = mWallAdapter.getChild(index);
			if (selectedFeed != null && !isCheckBoxDisplay) {
				goToComment(selectedFeed);
			} else if (isCheckBoxDisplay) {
				addNRemoveDelList(selectedFeed);
				mWallAdapter.getView(index, view, parent);
			}
		}
	};

	/**
	 * Redraws the current tab after a data change. It holds the activity lock, the same monitor
	 * that onFeedAttachmentAdded's worker holds around updateFeedAttachment, and sets runNotify so
	 * tab presses are ignored meanwhile.
	 */
	Runnable notifyJob = new Runnable() {
		@Override
		public void run() {
			synchronized (ProfileView.this) {
				runNotify = true;
				if (mSelectMenu.equals(INFO)) {
					mInfoAdapter.notifyDataSetChanged();
					mListViewInfo.requestFocus();
				} else if (mSelectMenu.equals(WALL)) {
					// The placeholder is added only once the wall load has finished, so an empty
					// list during loading shows no empty message.
					if (feedList != null && feedList.isEmpty() && fEndWallLoading) {
						Logging.d("SU", "empty view add");
						Feed feed = new Feed();
						feed.setFeedId("empty");
						feedList.add(feed);
						isEmpty = true;
					}
					// isDelOk is recomputed from scratch on each run, so deleting the last feed
					// written by its owner turns multi-select off again.
					isDelOk = false;
					int nSize = 0;
					if (feedList != null) {
						nSize = feedList.size();
					}
					// deleting is allowed once any real feed was written by its owner
					for (int i = 0; i < nSize; i++) {
						Feed feed = feedList.get(i);
						if (!feed.getFeedId().equalsIgnoreCase("empty")
								&& feed.getOwnerId().equals(feed.getAuthorId())) {
							isDelOk = true;
							break;
						}
					}
					mListView.requestFocus();
					mWallAdapter.notifyDataSetChanged();
					// The older-feeds footer follows hasMoreOld from the last
					// onFeedUpdateFinished.
					if (hasMoreOld) {
						mListView.setFooterDividersEnabled(true);
						mOldFeedsBtn.setVisibility(View.VISIBLE);
						mOldFeedsBtn.setEnabled(true);
						mOldFeedsBtn.setFocusable(true);
					} else {
						mOldFeedsBtn.setVisibility(View.GONE);
						mOldFeedsBtn.setEnabled(false);
					}
				}
				// getCount includes the header and the footer. With 5 feeds it is 7, so lastPos
				// becomes 5, the list position of the last feed.
				lastPos = mListView.getCount() - 2;
				runNotify = false;
				setEmptyLayout();
			}
		}
	};

	/**
	 * setTitleBarStyle is called before super.onCreate. initManager runs before any view exists,
	 * because initLayout needs the facades and ids it sets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logging.d("SU", "ProfileView onCreate");
		Context mContext = getApplicationContext();
		mStringCache = new ContextCache(mContext);

		setTitleBarStyle(0);
		super.onCreate(savedInstanceState);
		initManager();
		// isNull means the contact URI gave no contact data, so the activity closes without a
		// layout.
		if (isNull) {
			Logging.d("SU", "Finish");
			finish();
		} else {
			initLayout();
		}
	}

	// Screen setup, tab handling, account and profile loading, and the context menu
	// for wall entries. The members below are declared elsewhere in this class and
	// are used by the code here:
	//   private void tabWall()
	//   private void tabInfo()
	//   private void tabPhoto()
	//   private void showProgress()
	//   private void dismissProgress()
	//   private void initWallView()
	//   private void initInfoView()
	//   private void initPhotoView()
	//   private void getProfile()
	//   private void checkMainAccount()
	//   private class PhotoListAdapter extends BaseAdapter
	//   private class WallListAdapter extends ArrayAdapter<Feed>
	//   private class InfoListAdapter extends BaseAdapter

	private void initLayout(){
		
		// Builds all views once the ids are known: the three lists share one header, the wall list
		// gets the older-feeds footer and the facade listeners are registered here. getProfile
		// near the end starts the background profile load.
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final Configuration config = getResources().getConfiguration();
		CURR_ORI = config.orientation;
		Logging.d("SU", "Orientation==>"+CURR_ORI);

		// Initial popup offset. mSelectMenu is still empty here because no tab method has run yet,
		// so portrait takes the 333 branch.
		if(CURR_ORI == Configuration.ORIENTATION_LANDSCAPE){
    		PROGBAR_Y = 133;
    	}
		else{
			if(mSelectMenu == WALL){
    			PROGBAR_Y = 347;
    		}
    		else{
    			PROGBAR_Y = 333;
    		}
		}
		
    	mMainLayout = getMainLayout();
        mInflater = LayoutInflater.from(this);
        
        if(mMainLayout.getChildCount() != 0){
        	mMainLayout.removeAllViews();
        }

        mTitle.setTitleBackground(UIConst.getTitleResourceId("fb"));
        mTitle.setTitleIcon("fb");

        emptyLayout = mInflater.inflate(R.layout.profile_privacy_view, null);
        emptyView = (TextView)emptyLayout.findViewById(R.id.profile_emptyview);
        emptyView.setFocusable(true);
        emptyView.setTextSize(18);
        // The empty-message padding is a quarter of the space below a 178-unit header. If
        // convertToPixel(178) gives 267 px on an 800 px screen, the padding is (800 - 267) / 4 =
        // 133 px.
        HEADER_HEIGHT = (display.getHeight()-Util.convertToPixel(178,this))/4;
        emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
		mMainLayout.addView(mInflater.inflate(R.layout.profile_view_layout, mMainLayout, false));
				
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.account_custom_title);
		progress = (ProgressBar)findViewById(R.id.account_custom_title_progress);
		
		// The bar found by id is replaced by the title object's circle progress, which later code
		// shows and hides.
		progress = mTitle.getCirCleProgress();
        mListView = (ListView) findViewById(R.id.profile_content_wall_list);
        mListViewInfo = (ListView) findViewById(R.id.profile_content_info_list);
        mListViewPhoto = (ListView) findViewById(R.id.profile_content_album_list);
        mListViewPhoto.setFooterDividersEnabled(false);
        mListViewInfo.setItemsCanFocus(true);
        // Header and footer views are added before setAdapter further down, which ListView on
        // older platform versions requires.
        footerView = mInflater.inflate(R.layout.feed_list_item_icon_footer, null);
        mOldFeedsBtn = (Button)footerView.findViewById(R.id.old_feed);
		mOldFeedsBtn.setOnClickListener(oldFeedOnClickListener);
		mListView.addFooterView(footerView);
		mListView.setFooterDividersEnabled(false);
		// Each registration here has a matching removal in onDestroy; these callbacks can arrive
		// before any tab is shown.
		mProfileFacade.registerProfileUpdateListener(mSnsId, this);
		mFeedFacade.addFeedUpdateListener(mSnsId, this);
		mMediaFacade.registerMediaFolderUpdateListener(mSnsId, this);
		mFeedFacade.addFeedAttachmentUpdateListener(mSnsId, this);
		mProfileFacade.addFriendEntryUpdateListener(mSnsId, this);
        // Without a friends_id extra, the profile shown is the user's own.
        if (mOwnerId == null)
            mOwnerId = mUserId;
        
        mWallAdapter = new WallListAdapter (this, R.layout.profile_list_wall_item, feedList);
        // clear empties the shared feedList, since the adapter wraps that same list.
        mWallAdapter.clear();
		mPhotoAdapter = new PhotoListAdapter(mListViewPhoto.getContext());
		mContentInfoView = (LinearLayout)findViewById(R.id.profile_content_info);
        mContentAlbumView = (LinearLayout)findViewById(R.id.profile_content_album);
        mContentWallView = (LinearLayout)findViewById(R.id.profile_content_wall);
        if (InfoUtil.isOptimusGuiEnabled()) {
			pHeader = mInflater.inflate(R.layout.profile_view_header_optimus, null);
			textfield_default = R.drawable.optimus_textfield_default;
			textfield_pressed = R.drawable.optimus_textfield_pressed;
			textfield_selected = R.drawable.optimus_textfield_selected;
			add_friend_pre = R.drawable.facebook_btn_add_friend_pre2;
		} else {
			pHeader = mInflater.inflate(R.layout.profile_view_header, null);
			textfield_default = R.drawable.native_textfield_default;
			textfield_pressed = R.drawable.native_textfield_pressed;
			textfield_selected = R.drawable.native_textfield_selected;
			add_friend_pre = R.drawable.facebook_btn_add_friend_pre;
		}
		// The header is a selectable row only on the user's own wall; elsewhere it is added as
		// non-selectable.
		if(myProfile){
			mListView.addHeaderView(pHeader);
		}else{
			mListView.addHeaderView(pHeader, null, false);
		}
        // The same header instance is added to all three lists; the tab methods keep only one list
        // container visible.
        mListViewPhoto.addHeaderView(pHeader, null, false);
        mListViewInfo.addHeaderView(pHeader, null, false);
        
        avartarView = (ImageView)pHeader.findViewById(R.id.profile_photo3);
        quickMainFrame = (QuickSnsBadge)pHeader.findViewById(R.id.quick_main_frame);
        
        displayName = (TextView)pHeader.findViewById(R.id.profile_name);
        uploadTime = (TextView)pHeader.findViewById(R.id.profile_date);
        
        snsIcon = (ImageView)pHeader.findViewById(R.id.sns_icon);
        
        
    	message = (TextView)pHeader.findViewById(R.id.profile_data);
    	addFriendsBtn = (ImageView)pHeader.findViewById(R.id.add_buton);
    	acpBtn = (Button)pHeader.findViewById(R.id.accept_buton);
    	statusBg = (LinearLayout)pHeader.findViewById(R.id.fb_headeer_bg);
    	
        // Each tab label scrolls as a marquee; setSelected(true) is what starts the marquee on a
        // single-line view.
        infoButton = (Button) pHeader.findViewById(R.id.profile_btn_info3);
        infoButton.setSingleLine();
        infoButton.setMarqueeRepeatLimit(-1);
        infoButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        infoButton.setSelected(true);
        infoButton.setOnTouchListener(infoBtnClickListener);
		
        photoButton = (Button) pHeader.findViewById(R.id.profile_btn_photo3);
        photoButton.setSingleLine();
        photoButton.setMarqueeRepeatLimit(-1);
        photoButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        photoButton.setSelected(true);
        photoButton.setOnTouchListener(photoBtnClickListener);
        
        wallButton = (Button) pHeader.findViewById(R.id.profile_btn_wall3);
        wallButton.setSingleLine();
        wallButton.setMarqueeRepeatLimit(-1);
        wallButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        wallButton.setSelected(true);
        wallButton.setOnTouchListener(wallBtnClickListener);
        
        // Click listeners handle presses that arrive as clicks, such as D-pad centre, and apply
        // the same mSelectMenu and runNotify checks as the touch listeners.
        wallButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logging.d("SU", "wall click..........");
				if(!mSelectMenu.equals(WALL) && !runNotify){
					tabWall();					
					initWallView();					
				}
				
			}
		});
        
        infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!mSelectMenu.equals(INFO) && !runNotify){
					Logging.d("SU", "info click..........");
					tabInfo();
					initInfoView();
				}
			}
		});
        
        photoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mSelectMenu.equals(PHOTO) && !runNotify){
					Logging.d("SU", "photo click..........");
					tabPhoto();
					initPhotoView();
				}
			}
		});
        
		// Focus changes recolour the tab. The current tab keeps the selected image; the others
		// switch between black text with focus and white text without it.
		wallButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				Logging.d("SU", "wallButton focus "+hasFocus);
				if(hasFocus){
					if(mSelectMenu.equals(WALL)){
						wallButton.setBackgroundResource(R.drawable.facebook_profile_tab_sel);	
					}
					wallButton.setTextColor(Color.BLACK);
				}else{
					if(mSelectMenu.equals(WALL)){
						wallButton.setBackgroundResource(R.drawable.facebook_profile_tab_sel);
						wallButton.setTextColor(Color.BLACK);
					}else{
						wallButton.setBackgroundResource(R.drawable.facebook_profile_tab_nor);
						wallButton.setTextColor(Color.WHITE);
					}
				}
			}
		});
		
		infoButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				Logging.d("SU", "infoButton focus "+hasFocus);
				if(hasFocus){
					if(mSelectMenu.equals(INFO)){
						infoButton.setBackgroundResource(R.drawable.facebook_profile_tab_sel);
					}
					infoButton.setTextColor(Color.BLACK);
				}else{
					if(mSelectMenu.equals(INFO)){
						infoButton.setBackgroundResource(R.drawable.facebook_profile_tab_sel);
						infoButton.setTextColor(Color.BLACK);
					}else{
						infoButton.setBackgroundResource(R.drawable.facebook_profile_tab_nor);
						infoButton.setTextColor(Color.WHITE);
					}
				}
			}
		});
		
		photoButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				Logging.d("SU", "photoButton focus "+hasFocus);
				if(hasFocus){
					if(mSelectMenu.equals(PHOTO)){
						photoButton.setBackgroundResource(R.drawable.facebook_profile_tab_sel);
					}
					photoButton.setTextColor(Color.BLACK);
				}else{
					if(mSelectMenu.equals(PHOTO)){
						photoButton.setBackgroundResource(R.drawable.facebook_profile_tab_sel);
						photoButton.setTextColor(Color.BLACK);
					}else{						
						photoButton.setBackgroundResource(R.drawable.facebook_profile_tab_nor);
						photoButton.setTextColor(Color.WHITE);
					}
				}
			}
		});

		getProfile();
		// Tapping the status opens the status viewer with a Feed built from the profile; nothing
		// happens before mProfile has loaded.
		message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mProfile!=null){
					Feed feed = new Feed();
					feed.setSnsId(mSnsId);
					feed.setAuthorId(mUserId);
					feed.setDisplayName(mProfile.getDisplayName());
					feed.setUserId(mUserId);
					feed.setIsFriend(0);
					feed.setContent(mProfile.getStatus());
					feed.setPublished(mProfile.getProfileUpdated());
					feed.setAvatarUrl(mProfile.getAvatarUrl());
					feed.setFeedType(WALL);
					Intent intent = new Intent("com.lge.sns.profile.intent.action.VIEW_STATUS");
					intent.putExtra("sns_id", mSnsId);
					intent.putExtra("user_id", mUserId);
					intent.putExtra("friends_id", mOwnerId);
					intent.putExtra("feed", feed);
					startActivity(intent);
				}
				
			}
		});

		mInfoAdapter = new InfoListAdapter();
		mListViewInfo.setAdapter(mInfoAdapter);
		
        mListView.setBackgroundDrawable(null);
        mListView.setAdapter(mWallAdapter);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnScrollListener(this);
        mListView.setCacheColorHint(0);
        mListView.setItemsCanFocus(true);
        
		mListViewPhoto.setAdapter(mPhotoAdapter);
		mListViewPhoto.setItemsCanFocus(true);
		// Album rows: position 0 is the header, so the folder index is position - 1. A folder
		// without a URI opens the grid view with media_of_me copied from folder kind 0, 1 or 2,
		// and a folder with a URI opens through ACTION_VIEW on it.
		mListViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				// position 0 is the list header
				MediaFolder folder = (MediaFolder)mPhotoAdapter.getItem(position - 1);

				if (folder.getUri() == null){

					Intent intent = new Intent("com.lge.sns.media.action.PHOTO_GRIDE_VIEW");
					intent.putExtra("sns_id", mSnsId);
					intent.putExtra("user_id", mUserId);
					intent.putExtra("friends_id", mOwnerId);
					intent.putExtra("at_user_name", mProfile.getDisplayName());
					intent.putExtra("key_image_cnt", folder.getFileCnt());

					if(folder.getFolderKind() == 0){
						intent.putExtra("media_of_me", 0);
					}
					else if(folder.getFolderKind() == 1){
						intent.putExtra("media_of_me", 1);
					}
					else if(folder.getFolderKind() == 2){
						intent.putExtra("media_of_me", 2);
					}
					startActivity(intent);

				} else {

					Intent intent = new Intent(Intent.ACTION_VIEW, folder.getUri());
					intent.putExtra("sns_id", mSnsId);
					intent.putExtra("user_id", mUserId);
					intent.putExtra("friends_id", mOwnerId);
					intent.putExtra("key_image_cnt", folder.getFileCnt());

					if(folder.getFolderKind() == 2) {
						intent.putExtra("media_of_me", 2);
					}

					startActivity(intent);
				}
			}
		});	
        this.setTheme(android.R.style.Theme_Light_NoTitleBar);
	}
	
	/**
	 * Resolves the facades and the three ids. An ACTION_VIEW without data carries the ids as
	 * extras. With a contact URI, the network id comes from the URI's MIME type, the owner id from
	 * the contact data and the user id from the account manager's main user.
	 */
	private void initManager(){
		mAccountManager = snsManager.getAccount(this);
        mProfileFacade = snsManager.getProfile(this);
        mMediaFacade = snsManager.getMedia(this);
        mFeedFacade = snsManager.getFeeds(this);
        callIntent = getIntent();
        if(Intent.ACTION_VIEW.equals(callIntent.getAction())) {
			Uri uri = callIntent.getData();
			if(uri == null){
				mSnsId = callIntent.getStringExtra("sns_id");
				mUserId = callIntent.getStringExtra("user_id");
		        mOwnerId = callIntent.getStringExtra("friends_id");
			}else{
				// opened from a contact entry
		        mSnsId = Global.getSnsIdByMimeType(getContentResolver().getType(uri));
		        ContactData contactData = mProfileFacade.getContactData(mSnsId,uri);
		        Logging.d("SU22", "ContactData "+contactData+", uri="+uri.toString());
		        if(contactData!=null){
					mUserId = mAccountManager.getUserId(mSnsId, true);
					mOwnerId = contactData.getData1();
		        }else
		        	isNull = true;
			}
			Logging.d("SU", mSnsId+"/"+mUserId+"/"+mOwnerId);
			// A checkLogIn result other than 1 starts the login screen with request 2002.
			// onActivityResult then restarts this activity on RESULT_OK and finishes it on
			// RESULT_CANCELED.
			if(mAccountManager.checkLogIn(mSnsId, true) != 1){
				Intent intent = new Intent(UIConst.getSnsLoginAction(mSnsId));
				intent.putExtra("sns_id", mSnsId);
				intent.putExtra("from_module", "ProfileView");
				startActivityForResult(intent, 2002);
			}
		} else {
	        mSnsId = callIntent.getStringExtra("sns_id");
	        mUserId = callIntent.getStringExtra("user_id");
	        mOwnerId = callIntent.getStringExtra("friends_id");
		}

        // The account listener added here is removed in onDestroy.
        mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
        mAccountManager.addAccountListener(mAccountUpdateListener);

        statusFeed = callIntent.getParcelableExtra("feed");

        Logging.d("SU", "status Feed =>"+statusFeed);
        reqPos = callIntent.getStringExtra("friend_req_pos");
        positionFromServerView = callIntent.getStringExtra("list_position");

        // checkMainAccount and the environment check need mSnsId and mUserId, which are set above.
        checkMainAccount();
        ExceptionManager.processEnvCheck(ProfileView.this, mSnsId, mUserId);
	}
	
	/**
	 * The first tab is chosen once the window is attached, after initLayout has built the header.
	 * A "toWhere" extra of "toPhoto" opens albums, and any other value or none opens the wall. A
	 * status feed instead shows that single feed with the tabs hidden.
	 */
	@Override
    public void onAttachedToWindow() {

    	if (statusFeed != null) {
    		statusBg.setBackgroundResource(R.drawable.myspace_profile_deny);
    		if (editStatus == null)
    			editStatus = (RelativeLayout) pHeader.findViewById(R.id.edit_my_status_ll);
    		editStatus.setVisibility(View.GONE);
    		wallButton.setVisibility(View.GONE);
    		infoButton.setVisibility(View.GONE);
    		photoButton.setVisibility(View.GONE);
    		mContentWallView.setVisibility(View.VISIBLE);
			processFeedSrc();
		}else{
			String strTarget = getIntent().getStringExtra("toWhere");
			if(strTarget == null)
			{
				tabWall();
				initWallView();
			}
			else if(strTarget.equals("toPhoto"))
			{
				tabPhoto();
				initPhotoView();
			}
			else
			{
				tabWall();
				initWallView();
			}
		}
    	super.onAttachedToWindow();
    }
	
	/**
	 * Shows only statusFeed. The worker thread does no work of its own; it posts the insert, the
	 * redraw and the progress dismissal back to the UI thread.
	 */
	public void processFeedSrc(){
		modeAdd = false;
		nPageNum = 1;

        clearCmdItem();
        hideCmdBarLayout();

        showProgress();

        final Runnable r = new Runnable() {
        	public void run() {
        		runOnUiThread(new Runnable() {

					public void run() {
						mWallAdapter.addFeed(statusFeed);
						mWallAdapter.notifyDataSetChanged();
						dismissProgress();
					}
				});
        		
        	}
        };
        
        Thread t = new Thread(r);
        t.start();
	}
	
    /**
     * Long press on a wall row; position 0 is the header and gets no menu. Delete (id 0) appears
     * when the user owns or wrote the feed, and Like or Unlike (id 1) when comments are allowed
     * and the viewer is a friend or the owner.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
    	try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Logging.e("ProfileView", "bad menuInfo", e);
			return;
		}
    	if(info.position != 0){
    		selectedFeed = mWallAdapter.getChild(info.position-1);
    		if(selectedFeed!=null){
    			
    			menu.setHeaderTitle(selectedFeed.getDisplayName());
    			
    			if(mUserId.equals(selectedFeed.getOwnerId()) || mUserId.equals(selectedFeed.getAuthorId()))
    				menu.add(0, 0, 0, R.string.delete);
    			
    			// getMyLike 1 means the feed is already liked, so the label offers Unlike.
    			String likeStr = selectedFeed.getMyLike() == 1 ? getString(R.string.link_unlike) : getString(R.string.link_like);
    			Logging.d("SU", "selectedFeed.getCanPostComment() => " + selectedFeed.getCanPostComment());
    			if (selectedFeed.getCanPostComment() == 1 && (mProfile.getIsFriend() == 1 || myProfile)) {
    				menu.add(0, 1, 0, likeStr);
    			}
    		}
    	}
    }


	/**
	 * Item 0 asks for confirmation and then deletes selectedFeed on a worker thread; item 1
	 * toggles the like on a worker thread. Other ids go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {

		switch (item.getItemId()) {

			case 0:
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.delete))
				.setIcon(R.drawable.ic_dialog_alert)
				.setMessage(R.string.delete_feeds_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						mThreadDelete = new Thread(null, new Runnable() {
							
							@Override
							public void run() {
								
								int result = 0;
								try {
									
									runOnUiThread(new Runnable(){

										@Override
										public void run() {

											
												// The spinner is made visible from the UI thread
												// before the server call.
												if (progress != null && progress.getVisibility()== View.GONE) {
													progress.setVisibility(View.VISIBLE);												
												}
										}
										
									});
									
									// result stays 0 when either exception is thrown, so the
									// failure path below posts doDeleteStop.
									result = mFeedFacade.deleteFeed(selectedFeed.getSnsId(), 
																		selectedFeed.getUserId(),
																		"wall", 
																		selectedFeed.getFeedId());
								} catch (ServerConnectFail e) {
									// On failure the feed id leaves commentListForDel and ingDel
									// is recomputed from what remains, so a failed delete does not
									// keep multi-select hidden.
									ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
									e.printStackTrace();
									commentListForDel.remove(selectedFeed.getFeedId());
									if (!commentListForDel.isEmpty())
										ingDel = true;
									else
										ingDel = false;
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											mWallAdapter.notifyDataSetChanged();												
										}
									});
								} catch (InvalidResponseException e) {
									ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
									e.printStackTrace();
									commentListForDel.remove(selectedFeed.getFeedId());
									if (!commentListForDel.isEmpty())
										ingDel = true;
									else
										ingDel = false;
									
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											mWallAdapter.notifyDataSetChanged();												
										}
									});
								}
								dismissProgress();
								// Only a result of 1 removes the row, and the removal is posted to
								// the UI thread because feedList backs the adapter.
								if (result == 1)
								{
									runOnUiThread(new Runnable(){

										@Override
										public void run() {
											mWallAdapter.removeFeed(selectedFeed);
											mWallAdapter.notifyDataSetChanged();
										}
									});
									mHandler.post(doDeleteFinish);
								}
								else if (result == 0)
									mHandler.post(doDeleteStop);

							}
						});
						mThreadDelete.start();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})
				.create()
				.show();
				return true;
				
			case 1:
				mThreadLike = new Thread(null, new Runnable() {
					
					@Override
					public void run() {
						
						int result = 0;
						String setLike = null;
						// The request asks for the opposite of the current state: "1" to like when
						// getMyLike is 0, and "0" otherwise.
						if (selectedFeed.getMyLike() == 0)
							setLike = "1";
						else 
							setLike = "0";
						try {
							result = mFeedFacade.setLikeFeed(mSnsId, 
									mUserId,
									"wall", 
									selectedFeed.getFeedId(),
									setLike);
						} catch (ServerConnectFail e) {
							ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
							e.printStackTrace();
						} catch (InvalidResponseException e) {
							ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
							e.printStackTrace();
						}
						// This call also hides the title spinner if another action showed it.
						dismissProgress();
						if (result == 1)
							mHandler.post(doLikeFinish);
						else if (result == 0)
							mHandler.post(doLikeStop);
			    
					}
				});
				mThreadLike.start();
				
				return true;
			

		}

		return super.onContextItemSelected(item);
	}
	
	/**
	 * mSelectMenu changes at once on the caller's thread, and runOnUiThread runs the body
	 * immediately when called from the UI thread. A following initWallView therefore sees the new
	 * tab and the updated views.
	 */
	private void tabWall() {
		mSelectMenu = WALL;
		
		this.runOnUiThread(new Runnable(){

			@Override
			public void run() {

		
				setEmptyLayout();
				infoButton.setBackgroundResource(R.drawable.facebook_profile_tab_nor);
				photoButton.setBackgroundResource(R.drawable.facebook_profile_tab_nor);
				wallButton.setBackgroundResource(R.drawable.facebook_profile_tab_sel);
				infoButton.setTextColor(getResources().getColor(R.color.rgb_59_89_152));
				photoButton.setTextColor(getResources().getColor(R.color.rgb_59_89_152));
				wallButton.setTextColor(Color.BLACK);
		
				if (mContentWallView != null)
					mContentWallView.setVisibility(View.VISIBLE);
		
				if (mContentInfoView != null)
					mContentInfoView.setVisibility(View.GONE);
		
				if (mContentAlbumView != null)
					mContentAlbumView.setVisibility(View.GONE);
		
				// Returning to the wall leaves multi-select mode and redraws the rows without
				// check boxes.
				if (isCheckBoxDisplay)
				{
					isCheckBoxDisplay = false;		
					mWallAdapter.notifyDataSetChanged();
				}
				
				setVisibleUpdateStatus();
				hideCmdBarLayout();
			}
		});
	}

	/**
	 * Shows the status field and upload button on the wall tab and hides them elsewhere. The views
	 * are looked up lazily because pHeader exists only after initLayout. Each call replaces the
	 * listeners, so repeated calls do not stack them.
	 */
	private void setVisibleUpdateStatus()
	{
		if (editStatus == null)
			editStatus = (RelativeLayout) pHeader.findViewById(R.id.edit_my_status_ll);
		if (updateStatusEdit == null)
			updateStatusEdit = (TextView) findViewById(R.id.edit_my_status);
		if(mImageView == null)
			mImageView = (ImageView) findViewById(R.id.link_photo);
				
		if (mSelectMenu.equals(WALL))
		{
			editStatus.setVisibility(View.VISIBLE);
			if (!myProfile)
				updateStatusEdit.setText(getString(R.string.feed_write_something));
			else
				updateStatusEdit.setText(getString(R.string.edit_status_update));
			
			// The field is usable for friends (state 1) and for the user's own profile with state
			// 0; in every other case it and the upload button are hidden.
			if(mProfile != null && (mProfile.getIsFriend() == 1 || 
						(mProfile.getIsFriend() == 0 && myProfile)))
			{
				updateStatusEdit.setVisibility(View.VISIBLE);
				updateStatusEdit.setSelected(true);
				updateStatusEdit.setClickable(true);
				updateStatusEdit.setLongClickable(false);

				updateStatusEdit .setOnFocusChangeListener(new View.OnFocusChangeListener() {


					public void onFocusChange(View view, boolean hasFocus) {

						if(hasFocus){
							view.setBackgroundResource(textfield_selected);
						}else{
							view.setBackgroundResource(textfield_default);
						}
					}
				});

				updateStatusEdit .setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View view, MotionEvent event) {
						int action = event.getAction();

						if(action == MotionEvent.ACTION_DOWN){
							view.setBackgroundResource(textfield_pressed);
						}else if(action == MotionEvent.ACTION_UP){
							view.setBackgroundResource(textfield_default);

							// In multi-select mode the status field does not open the editor.
							if (!isCheckBoxDisplay)
							{
								Intent action_intent = new Intent("com.lge.sns.profile.intent.action.UPDATE_STATUS");
								action_intent.putExtra("sns_id", mSnsId);
								action_intent.putExtra("user_id", mUserId);
								action_intent.putExtra("friends_id", mOwnerId);				
								startActivity(action_intent);
							}
						}else if(action == MotionEvent.ACTION_CANCEL){
							view.setBackgroundResource(textfield_default);
						}

						return true;
					}
				});

				updateStatusEdit .setOnKeyListener(new View.OnKeyListener() {

					public boolean onKey(View view, int keyCode, KeyEvent event) {

						// D-pad routing: down moves to list position 1, the first row under the
						// header, up goes to the info tab and right to the upload button.
						if(event.getAction() == KeyEvent.ACTION_DOWN){
							if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
								view.setBackgroundResource(textfield_pressed);
							}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
								mListView.requestFocus();
								if(mListView != null && mListView.getCount() > 0)mListView.setSelection(1);
							}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
								infoButton.requestFocus();
							}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
								mImageView.requestFocus();
							}

						}else if(event.getAction() == KeyEvent.ACTION_UP){
							if(updateStatusEdit .isFocused() && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)){
								view.setBackgroundResource(textfield_selected);

								if (!isCheckBoxDisplay)
								{
									Intent action_intent = new Intent("com.lge.sns.profile.intent.action.UPDATE_STATUS");
									action_intent.putExtra("sns_id", mSnsId);
									action_intent.putExtra("user_id", mUserId);
									action_intent.putExtra("friends_id", mOwnerId);				
									startActivity(action_intent);
								}
							}else if(updateStatusEdit .isFocused() && (keyCode == KeyEvent.KEYCODE_BACK)){
								finish();
							}
						}

						return true;
					}
				});
				// the photo button is hidden on a friend's wall
				if(mProfile.getIsFriend() == 1){
					mImageView.setVisibility(View.GONE);
				}else{
					mImageView.setVisibility(View.VISIBLE);
				}
				
				mImageView.setFocusable(true);
				mImageView.setOnClickListener(thumbPhotoClickListener);

 
				mImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {


					public void onFocusChange(View view, boolean hasFocus) {


						if(hasFocus){
							view.setBackgroundResource(R.drawable.facebook_btn_photo_sel);
						}else{
							view.setBackgroundResource(R.drawable.facebook_btn_photo_normal);
						}
					}
				});

				mImageView.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View view, MotionEvent event) {
						int action = event.getAction();

						if(action == MotionEvent.ACTION_DOWN){
							view.setBackgroundResource(R.drawable.facebook_btn_photo_pre);
						}else if(action == MotionEvent.ACTION_UP){
							view.setBackgroundResource(R.drawable.facebook_btn_photo_normal);
							showUploadSelector();
						}else if(action == MotionEvent.ACTION_CANCEL){
							view.setBackgroundResource(R.drawable.facebook_btn_photo_normal);
						}else{
							return false;
						}

						return true;
					}
				});

				mImageView.setOnKeyListener(new View.OnKeyListener() {

					public boolean onKey(View view, int keyCode, KeyEvent event) {

						if(event.getAction() == KeyEvent.ACTION_DOWN){
							if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
								view.setBackgroundResource(R.drawable.facebook_btn_photo_pre);
							}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
								mListView.requestFocus();
								if(mListView != null && mListView.getCount() > 0)mListView.setSelection(1);
							}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
								photoButton.requestFocus();
							}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
								updateStatusEdit.requestFocus();
							}
						}else if(event.getAction() == KeyEvent.ACTION_UP){
							if(mImageView.isFocused() && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)){
								view.setBackgroundResource(R.drawable.facebook_btn_photo_sel);
								showUploadSelector();
							}else if(mImageView.isFocused() && (keyCode == KeyEvent.KEYCODE_BACK)){
								finish();
							}
						}else{
							return false;
						}

						return true;
					}
				});

			}
			else
			{
				updateStatusEdit.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
			}
		}
		else
		{
			editStatus.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Info tab: hides the older-feeds footer, stores the non-wall popup offset and shows the info
	 * list.
	 */
	private void tabInfo() {
		mSelectMenu = INFO;
		
		this.runOnUiThread(new Runnable(){

			@Override
			public void run() {

				mOldFeedsBtn.setVisibility(View.GONE);
				mOldFeedsBtn.setFocusable(false);
				setEmptyLayout();
				infoButton.setBackgroundResource(R.drawable.facebook_profile_tab_sel);
				photoButton.setBackgroundResource(R.drawable.facebook_profile_tab_nor);
				wallButton.setBackgroundResource(R.drawable.facebook_profile_tab_nor);
				infoButton.setTextColor(Color.BLACK);
				photoButton.setTextColor(getResources().getColor(R.color.rgb_59_89_152));
				wallButton.setTextColor(getResources().getColor(R.color.rgb_59_89_152));
		
				if (mContentWallView != null)
					mContentWallView.setVisibility(View.GONE);
		
				if (mContentInfoView != null)
				{
					changeProgressLocation(INFO);
					mContentInfoView.setVisibility(View.VISIBLE);
				}
		
				if (mContentAlbumView != null)			
					mContentAlbumView.setVisibility(View.GONE);
				
				setVisibleUpdateStatus();
				hideCmdBarLayout();
			}
		});
	}
	
	/**
	 * Album tab. The popup offset is stored before the UI work because changeProgressLocation only
	 * records the value.
	 */
	private void tabPhoto() {
		mSelectMenu = PHOTO;
		
		changeProgressLocation(PHOTO);
		
		this.runOnUiThread(new Runnable(){

			@Override
			public void run() {

				mOldFeedsBtn.setVisibility(View.GONE);
				mOldFeedsBtn.setFocusable(false);
				setEmptyLayout();
				infoButton.setBackgroundResource(R.drawable.facebook_profile_tab_nor);
				photoButton.setBackgroundResource(R.drawable.facebook_profile_tab_sel);
				wallButton.setBackgroundResource(R.drawable.facebook_profile_tab_nor);
				infoButton.setTextColor(getResources().getColor(R.color.rgb_59_89_152));
				photoButton.setTextColor(Color.BLACK);
				wallButton.setTextColor(getResources().getColor(R.color.rgb_59_89_152));
		
				if (mContentWallView != null)
					mContentWallView.setVisibility(View.GONE);
		
				if (mContentInfoView != null)
				{
					mContentInfoView.setVisibility(View.GONE);
				}
				
				if (mContentAlbumView != null)					
				{
					mContentAlbumView.setVisibility(View.VISIBLE);
				}
				setVisibleUpdateStatus();
				hideCmdBarLayout();
			}
		});
	}
	
	/**
	 * On return, the header time and the adapter for the current tab are refreshed, so relative
	 * times such as "5 minutes ago" move on.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Logging.v("ProfileView", "onResume=========================>");

		// reset the cached publish text so it is recomputed on display
		if (feedList != null) {
			for (Feed tmp : feedList) {
				tmp.setTextPublished(null);
			}
		}
		
		// For a friend or the user's own profile the header shows the status age, or blank when
		// there is no status; for others it shows the mutual-friend count once mutualList has
		// entries.
		if (uploadTime != null && mProfile != null)
		{
			if (mProfile.getProfileUpdated() != null)
			{
				if (myProfile || mProfile.getIsFriend() == 1)
				{
					if (mProfile.getStatus() != null && !mProfile.getStatus().equals(""))
					{
						uploadTime.setText(Util.getRelativeTimeSpanString(this, mProfile.getProfileUpdated(),
								 new Date()));
					}
					else
					{
						uploadTime.setText("");
					}
				}
				else
				{
					if(!mutualList.isEmpty())
						uploadTime.setText(getString(R.string.mutual_info, mutualList.get(0).getMutualFriendCnt()));	
				}				
			}
		}
		
		if (mInfoAdapter != null && mSelectMenu.equals(INFO))
		{
			mInfoAdapter.notifyDataSetChanged();
		}
		
		if (mPhotoAdapter != null && mSelectMenu.equals(WALL))
		{
			mPhotoAdapter.notifyDataSetChanged();
		}
		
		if (mWallAdapter != null && (mSelectMenu.equals(PHOTO) || mSelectMenu.equals(WALL)))
		{
			mWallAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Progress is dismissed before super.onDestroy. Every listener added in initLayout and
	 * initManager is removed, and a running delete or like thread is interrupted.
	 */
	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
		mFeedFacade.removeFeedUpdateListener(mSnsId, this);
		mProfileFacade.removeProfileUpdateListener(mSnsId, this);
		mMediaFacade.removeMediaFolderUpdateListener(mSnsId, this);
		mFeedFacade.removeFeedAttachmentUpdateListener(mSnsId, this);
		mProfileFacade.removeFriendEntryUpdateListener(mSnsId, this);
		
		if (mAccountUpdateListener != null) {
			mAccountManager.removeAccountListener(mAccountUpdateListener);
		}
		mPhotoCache.clear();

		if (mThreadDelete != null && mThreadDelete.isAlive()) {
			mThreadDelete.interrupt();
		}
		if (mThreadLike != null && mThreadLike.isAlive()) {
			mThreadLike.interrupt();
		}
	}
	
	/**
	 * Opens another profile. The facade lookup runs on the calling thread; when it fails or finds
	 * nothing, the given string itself is sent as friends_id. The wall row passes an author id
	 * here.
	 */
	public void  callProfile(String personName){
		String mOwnerIdByPersonName = null;
			try {
				mOwnerIdByPersonName = mProfileFacade.getOwnerIdByDisplayName(mSnsId, mUserId, personName);
				
			} catch (ServerConnectFail e) {
				e.printStackTrace();
			} catch (InvalidResponseException e) {
				e.printStackTrace();
			}
			
			if (mOwnerIdByPersonName != null)
			{
				Intent intent = new Intent(UIConst.getProfileAction(mSnsId));
				intent.putExtra("sns_id", mSnsId);
				intent.putExtra("user_id", mUserId);
				intent.putExtra("friends_id", mOwnerIdByPersonName);
				startActivity(intent);					
			}		
			else
			{
				Intent intent = new Intent(UIConst.getProfileAction(mSnsId));
				intent.putExtra("sns_id", mSnsId);
				intent.putExtra("user_id", mUserId);
				intent.putExtra("friends_id", personName);
				startActivity(intent);	
			}
	}


    /**
     * Sets the top padding of the empty message and shows it, only after a placeholder was
     * rendered. With base = (height - convertToPixel(178)) / 4, an own or friend profile uses 0 on
     * the landscape wall, base + 20 on other landscape tabs, base on the portrait wall and base +
     * 50 on other portrait tabs. A non-friend uses base in landscape, and in portrait 30 with
     * mutual friends or base + 50 without.
     */
    private void setEmptyLayout() {
        if (isEmpty) {
            if (mProfile != null && (mProfile.getIsFriend() == 1 || myProfile)) {
                if (CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mSelectMenu.equals(WALL)) {
                        HEADER_HEIGHT = 0;
                    } else {
                        HEADER_HEIGHT = (display.getHeight()
                                - com.lge.sns.util.Util.convertToPixel(158+20,
                                        this)) / 4
                                + 20;
                    }
                } else {
                    if (mSelectMenu.equals(WALL)) {
                        HEADER_HEIGHT = (display.getHeight()
                                - com.lge.sns.util.Util.convertToPixel(158+20,
                                        this)) / 4;
                    } else {
                        HEADER_HEIGHT = (display.getHeight()
                                - com.lge.sns.util.Util.convertToPixel(158+20,
                                        this)) / 4
                                + 50;
                    }
                }
                this.emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                if (CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
                    HEADER_HEIGHT = (display.getHeight()
                            - com.lge.sns.util.Util.convertToPixel(158+20, this)) / 4;
                } else {
                    if (mutualList != null && !mutualList.isEmpty()) {
                        HEADER_HEIGHT = 30;
                    } else {
                        HEADER_HEIGHT = (display.getHeight()
                                - com.lge.sns.util.Util.convertToPixel(158+20,
                                        this)) / 4
                                + 50;
                    }
                }
                this.emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
                this.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Opens a map search for an address. The address is split on spaces, each word is URL-encoded
     * with the platform default charset and the words are joined with "+", so "10 Main St" becomes
     * "10+Main+St" after the query prefix.
     */
    private void mapCall(String address) {
        Logging.d("sam.lane", "sAddress = "+address);
        String[] sAddr;
        sAddr = address.split(" ");
        String sUrl = "http://maps.google.com/maps?f&q=";
        for(int i=0; i < sAddr.length; i++) {
            sUrl += URLEncoder.encode(sAddr[i]) + "+";
            if(i == sAddr.length-1) {
                // drop the trailing "+"
                sUrl = (String) sUrl.subSequence(0, sUrl.length() - 1);
            }
            Logging.d("sam.lane", "url = "+sUrl);
        }
        Logging.d("CallMap", "Uri.parse(url)=>" + Uri.parse(sUrl));
        startActivity(new Intent(
                android.content.Intent.ACTION_VIEW, Uri.parse(sUrl)));
    }

    /**
     * A new popup is built only when none is showing, so repeated calls do not stack popups. It is
     * shown from the top of the window at PROGBAR_Y, and the title spinner is shown as well.
     */
    private void showProgress() {
        if (this.progPop == null || !this.progPop.isShowing()) {
            this.pb = new ProgressBar(this);
            this.pb.setIndeterminate(false);
            this.progPop = new PopupWindow(this.pb, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            runOnUiThread(new Runnable() {

                public void run() {
                    ProfileView.this.progPop.setTouchable(false);
                    ProfileView.this.progPop.showAtLocation(
                            ProfileView.this.mListView, Gravity.TOP, 0,
                            Util.convertToPixel(PROGBAR_Y, ProfileView.this));
                    if (progress != null
                            && progress.getVisibility() == View.GONE)
                        progress.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Only stores the new offset, and only once a popup has ever been created; updateProgressBar
     * or the next showProgress applies it.
     */
    private void changeProgressLocation(String menu) {
        if (this.progPop != null) {
            if (CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
                PROGBAR_Y = 133;
            } else {
                if (menu.equals(WALL)) {
                    if (modeAdd) {
                        PROGBAR_Y = 233;
                    } else {
                        PROGBAR_Y = 347;
                    }
                } else {
                    PROGBAR_Y = 333;
                }
            }
        }
    }
    /**
     * Moves a showing popup to the current PROGBAR_Y. The work is posted to the UI thread, so
     * worker threads can call this method.
     */
    private void updateProgressBar() {
        if (this.progPop != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (progPop.isShowing()) {
                        progPop.update(0, Util.convertToPixel(PROGBAR_Y,
                                ProfileView.this), LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                    }
                }
            });
        }
    }

    /**
     * Orientation changes are handled here without recreating the activity, so the offsets and
     * empty padding are recomputed and the visible popup is moved.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logging.d("SU", "Mode change.....");
        this.CURR_ORI = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PROGBAR_Y = 133;
        } else {
            if (mSelectMenu.equals(WALL)) {
                if (modeAdd) {
                    PROGBAR_Y = 233;
                } else {
                    PROGBAR_Y = 347;
                }
            } else {
                PROGBAR_Y = 333;
            }
        }
        setEmptyLayout();
        updateProgressBar();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The work is posted to the UI thread, so the many worker-thread callers can use this method,
     * and both visibility checks make repeated calls harmless.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {

            public void run() {
                if (progPop != null && progPop.isShowing()) {
                    progPop.dismiss();
                }
                if (progress != null && progress.getVisibility() == View.VISIBLE)
                    progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the empty-message text: for a non-friend's profile it names the person, otherwise it is
     * a no-results string. getProfile calls this from its worker thread, hence the post.
     */
    private void getEmptyLayout() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mProfile != null
                        && (!myProfile && mProfile.getIsFriend() == 0)) {
                    emptyView.setText(getString(
                            R.string.unknown_info, mProfile.getDisplayName()));
                } else {
                    emptyView.setText(getString(R.string.no_searched_result));
                }
                emptyView.setGravity(Gravity.CENTER);
                Logging.d("SU", "ProfileView Get empty view layout");
            }

        });
    }
    /**
     * Fills the mutual-friend block of emptyLayout: the count text, up to four avatar and name
     * slots, and a See more link when the count exceeds four. It runs on the UI thread via
     * mHandler and fetches the avatars there.
     */
    private void setMutualFriend() {
        LinearLayout mutualLayout = ((LinearLayout) emptyLayout.findViewById(R.id.mutual_list4));
        RelativeLayout mutualCntLa = ((RelativeLayout) emptyLayout
                .findViewById(R.id.mutual_cntla));
        ImageView div1 = ((ImageView) emptyLayout.findViewById(R.id.first_divider));
        ImageView div2 = ((ImageView) emptyLayout.findViewById(R.id.second_divider));
        int maxMutualCnt = 0;
        int mutualcnt = 0;
        mutualCnt = (TextView) emptyLayout.findViewById(R.id.mutual_cnt);
        seeMore = (TextView) emptyLayout.findViewById(R.id.see_more);
        div1.setVisibility(View.VISIBLE);
        div2.setVisibility(View.VISIBLE);
        mutualLayout.setVisibility(View.VISIBLE);
        mutualCntLa.setVisibility(View.VISIBLE);

        if (mutualList.size() > 0) {
            mutualcnt = mutualList.get(0).getMutualFriendCnt();
            maxMutualCnt = mutualList.get(0).getMutualFriendCnt();
        }
        this.mutualCnt.setText(getString(R.string.mutual_info,
                mutualcnt));
        if (mutualcnt > 4) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(getString(R.string.see_more));
            ssb.setSpan(new UnderlineSpan(), 0,
                    getString(R.string.see_more).length(),
                    256);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    getString(R.string.see_more).length(),
                    256);
            this.seeMore.setText(ssb);
            this.seeMore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProfileView.this.showMutualFriendsList();
                }
            });
        }

        // maxMutualCnt is the server's total; the slot lookups return -1 beyond slot four, which
        // ends the loop.
        for (int i = 0; i < maxMutualCnt; i++) {
            int idTag = getImageId(i+1);
            int idTag2 = getNameId(i+1);
            if (idTag != -1 && idTag2 != -1) {
                ImageView iv = (ImageView) emptyLayout.findViewById(idTag);
                Bitmap photo = mProfileFacade.getProfileAvatar(mSnsId, mUserId,
                        mutualList.get(i).getOwnerId(), mutualList.get(i)
                                .getAvatarUrl());
                TextView tv = (TextView) emptyLayout.findViewById(idTag2);
                if (photo != null) {
                    iv.setImageBitmap(photo);
                } else {
                    iv.setImageResource(R.drawable.port_linkbook_noimage);
                }
                tv.setText(mutualList.get(i).getUserName());

            } else {
                break;
            }
        }
        // hide the slots that have no mutual friend
        for (int i = 4; i > mutualcnt; i--) {
            // Slots above the count are hidden. With 2 mutual friends, i runs 4 then 3 and hides
            // those two; with 0 it runs down to 1 and hides all four.
            if (i == 0) {
                break;
            }
            int ll = getLinearId(i);
            if (ll != -1)
                emptyLayout.findViewById(ll)
                        .setVisibility(View.GONE);
        }

    }
    /**
     * Maps slot 1 to 4 to its avatar view id; any other value gives -1.
     */
    private int getImageId(int selector) {
        int imgId = -1;
        switch (selector) {
            case 1:
                imgId = R.id.photo_friend1;
                break;
            case 2:
                imgId = R.id.photo_friend2;
                break;
            case 3:
                imgId = R.id.photo_friend3;
                break;
            case 4:
                imgId = R.id.photo_friend4;
                break;
        }
        return imgId;
    }
    /**
     * Maps slot 1 to 4 to its name view id; any other value gives -1.
     */
    private int getNameId(int selector) {
        int nameId = -1;
        switch (selector) {
            case 1:
                nameId = R.id.name_friend1;
                break;
            case 2:
                nameId = R.id.name_friend2;
                break;
            case 3:
                nameId = R.id.name_friend3;
                break;
            case 4:
                nameId = R.id.name_friend4;
                break;
        }
        return nameId;
    }

    /**
     * Maps slot 1 to 4 to the row layout that is hidden for empty slots; any other value gives -1.
     */
    private int getLinearId(int selector) {
        int ll = -1;
        switch (selector) {
            case 1:
                ll = R.id.friend1_ll;
                break;
            case 2:
                ll = R.id.friend2_ll;
                break;
            case 3:
                ll = R.id.friend3_ll;
                break;
            case 4:
                ll = R.id.friend4_ll;
                break;
        }
        return ll;
    }
    /**
     * Request codes 2000 and 2002 come back from login and restart this activity with the
     * launching intent. 2001 is a gallery pick, 2006 a camera capture and 2007 a video capture,
     * each handed to an upload screen. Among cancelled results, only 2002 closes the activity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logging.d("sam_debug", "resultCode : " + resultCode);

        if (resultCode == RESULT_OK) {
            Uri data2 = null;
            String extra_thumbnail_uri = null;
            String extra_uri = null;
            if (data != null) {
                data2 = data.getData();
                extra_thumbnail_uri = data.getStringExtra("uri_video_thumbnail");
                extra_uri = data.getStringExtra("uri_video");
            }
            switch (requestCode) {
            case 2000:
                finish();
                startActivity(callIntent);
                break;
            case 2001:
                if (data2 != null) {
                    Uri imageUri = data2;
                    Logging.d("sam_bug", "imageUri = " + imageUri.toString());
                    Intent intent = new Intent("com.lge.sns.media.action.UPLOAD_FB", imageUri);
                    intent.putExtra("sns_id", mSnsId);
                    intent.putExtra("user_id", mUserId);
                    intent.putExtra("person_uri", imageUri.toString());
                    intent.setType("image/*");
                    startActivity(intent);
                }
                break;
            // This is the same upload as 2001, reading the image uri again from data. A capture
            // without a uri hands its "data" bitmap to the upload screen instead.
            case 2006:
                Uri imageUri2 = null;
                if (data != null) {
                    imageUri2 = data.getData();
                }
                if (imageUri2 != null) {
                    Logging.d("sam_bug", "imageUri = " + imageUri2.toString());
                    Intent intent2 = new Intent("com.lge.sns.media.action.UPLOAD_FB", imageUri2);
                    intent2.putExtra("sns_id", mSnsId);
                    intent2.putExtra("user_id", mUserId);
                    intent2.putExtra("person_uri", imageUri2.toString());
                    intent2.setType("image/*");
                    startActivity(intent2);
                } else if (data != null && data.getParcelableExtra("data") != null) {
                    Intent intent2 = new Intent("com.lge.sns.media.action.UPLOAD_FB");
                    intent2.putExtra("sns_id", mSnsId);
                    intent2.putExtra("user_id", mUserId);
                    intent2.putExtra("bitmap", (Bitmap) data.getParcelableExtra("data"));
                    intent2.setType("image/*");
                    startActivity(intent2);
                }
                break;
            case 2007:
                if (data != null) {
                    Uri videoUri = data.getData();
                    // The upload action is chosen by the profile's network id: "fb" and "ms" each
                    // have their own action, and any other id uploads nothing.
                    if (mProfile.getSnsId().equals("fb")) {
                        Intent intent3 = new Intent("com.lge.sns.media.action.UPLOAD_FB", videoUri);
                        intent3.putExtra("sns_id", mProfile.getSnsId());
                        intent3.putExtra("user_id", mProfile.getUserId());
                        intent3.putExtra("uri_video_thumbnail", extra_thumbnail_uri);
                        intent3.putExtra("uri_video", extra_uri);
                        startActivity(intent3);
                    } else if (mProfile.getSnsId().equals("ms")) {
                        Intent intent4 = new Intent("com.lge.sns.media.action.UPLOAD_MS", videoUri);
                        intent4.putExtra("sns_id", mProfile.getSnsId());
                        intent4.putExtra("user_id", mProfile.getUserId());
                        intent4.putExtra("uri_video_thumbnail", extra_thumbnail_uri);
                        intent4.putExtra("uri_video", extra_uri);
                        startActivity(intent4);
                    }
                }
                break;
            case 2002:
                finish();
                startActivity(callIntent);
                break;
            default:
                break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
            case 2002:
                finish();
                break;
            }
        }
    }
    /**
     * Refreshes the header from mProfile after onProfileUpdated; the avatar loads on a worker
     * thread.
     */
    public void profileUpdate() {
        Logging.d("SU", "profile update~");
        // The status is copied only while the profile is still the one being shown.
        if (mProfile.getStatus() != null
                && mProfile.getOwnerId().equals(mOwnerId)) {
            Logging.d("SU", "Profile Status ===> " + mProfile.getStatus());
            message.setText(mProfile.getStatus());
            if (mProfile.getStatus().equals("")) {
                snsIcon.setVisibility(View.GONE);
            } else {
                snsIcon.setVisibility(View.VISIBLE);
            }
        }


        if (mProfile.getDisplayName().length() > 0) {
            displayName.setText(mProfile.getDisplayName());
        }
        if (mProfile.getProfileUpdated() != null) {
            if (myProfile || mProfile.getIsFriend() == 1) {
                if (mProfile.getStatus() != null && !mProfile.getStatus().equals("")) {
                    uploadTime
                            .setText(com.lge.sns.util.Util.getRelativeTimeSpanString(
                                    ProfileView.this,
                                    mProfile.getProfileUpdated(),
                                    new Date()));
                } else {
                    uploadTime.setText("");
                }
            } else {
                if (mutualList != null && !mutualList.isEmpty()) {
                    uploadTime.setText(getString(
                            R.string.mutual_info,
                            mutualList.get(0).getMutualFriendCnt()));
                }
            }
        }
        new Thread(new Runnable() {

            public void run() {
                final Bitmap photo = mProfileFacade.getProfileAvatar(mSnsId,
                        mUserId, mOwnerId, mProfile.getAvatarUrl());
                runOnUiThread(new Runnable() {

                    public void run() {
                        if (photo != null) {
                            avartarView.setImageBitmap(photo);
                        } else {
                            avartarView
                                    .setImageResource(R.drawable.port_linkbook_noimage);
                        }
                        // The avatar cache entry is replaced only when the owner already has one,
                        // so the owner's wall rows pick up the new picture on the next redraw.
                        if (mPhotoCache.containsKey(mProfile.getOwnerId())) {
                            SoftReference<Bitmap> sr = new SoftReference<Bitmap>(
                                    photo);
                            mPhotoCache.put(mProfile.getOwnerId(), sr);
                            mWallAdapter.notifyDataSetChanged();

                        }
                    }

                });
            }
        }).start();
    }

    /**
     * Rebuilt on every open. Ids: 0 refresh, 2 upload photo, 6 save to contacts, 7 log out, 9
     * call, 10 write, 11 multi-select, 12 home, 14 select all, 15 deselect all, -1 settings.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (myProfile && mProfile != null) {
            if (mSelectMenu.equals(WALL)) {
                if (isCheckBoxDisplay) {
                    menu.add(0, 14, 1, R.string.select_all).setIcon(R.drawable.ic_menu_select_all);
                    // getItem indexes by insertion order, so 0 is Select all and 1 is Deselect
                    // all. Select all is disabled once every row is chosen, Deselect all while
                    // nothing is.
                    if (commentListForDel.size() == feedList.size())
                        menu.getItem(0).setEnabled(false);
                    else
                        menu.getItem(0).setEnabled(true);
                    menu.add(0, 15, 2, R.string.deselect_all).setIcon(R.drawable.ic_menu_deselect_all);
                    if (commentListForDel.size() == 0)
                        menu.getItem(1).setEnabled(false);
                    else
                        menu.getItem(1).setEnabled(true);
                } else {
                    menu.add(0, 12, 0, getString(
                            R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
                    if (isDelOk && !ingDel) {
                        menu.add(0, 11, 1, getString(
                                R.string.multiselect)).setIcon(R.drawable.ic_menu_multiselect_gallery);
                    }
                    menu.add(0, 0, 2, getString(
                            R.string.option_refresh)).setIcon(R.drawable.ic_menu_refresh);
                    if (isMainAccount)
                        menu.add(0, -1, 3, getString(
                                R.string.settings)).setIcon(R.drawable.ic_menu_setting);
                    menu.add(0, 7, 4, getString(
                            R.string.log_out)).setIcon(R.drawable.ic_menu_logout);
                }
            } else if (mSelectMenu.equals(INFO)) {
                menu.add(0, 12, 0, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
                if (isMainAccount)
                    menu.add(0, -1, 1, getString(
                            R.string.settings)).setIcon(R.drawable.ic_menu_setting);
            } else if (mSelectMenu.equals(PHOTO)) {
                menu.add(0, 12, 0, getString(
                        R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
                menu.add(0, 2, 1, getString(
                        R.string.media_upload_photo)).setIcon(R.drawable.ic_menu_upload_photo);
                menu.add(0, 0, 2, getString(
                        R.string.option_refresh)).setIcon(R.drawable.ic_menu_refresh);
                if (isMainAccount)
                    menu.add(0, -1, 3, getString(
                            R.string.settings)).setIcon(R.drawable.ic_menu_setting);
                menu.add(0, 7, 4, getString(
                        R.string.log_out)).setIcon(R.drawable.ic_menu_logout);
            }
        } else if (!myProfile && mProfile != null) {
            menu.add(0, 12, 0, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
            // Call appears when either the profile or the contact data has a number.
            if (!Util.isEmpty(mProfile.getPhoneNumber()) || !Util.isEmpty(sPhoneNo)) {
                menu.add(0, 9, 2, getString(
                        R.string.call)).setIcon(R.drawable.ic_menu_call);
            }
            if ((mSelectMenu.equals(WALL) || mSelectMenu.equals(PHOTO))
                    && mProfile.getIsFriend() == 1) {
                menu.add(0, 0, 2,
                        getString(R.string.option_refresh)).setIcon(R.drawable.ic_menu_refresh);
            }
            menu.add(0, 10, 3, getString(
                    R.string.write)).setIcon(R.drawable.ic_menu_write);
            if (isMainAccount && mProfile.getIsFriend() == 1) {
            	Logging.e("ProfileView.java", "mProfile.getSyncToContacts() = " + mProfile.getSyncToContacts());
                // Without braces this if governs only the next statement, so Save to contacts
                // appears while the friend is not yet synced.
                if(mProfile.getSyncToContacts() == 0)

                menu.add(0, 6, 4, getString(
                        R.string.save_contact)).setIcon(R.drawable.ic_menu_to_contacts);
            }
        }
		return true;


    }


    /**
     * Handles the ids from onPrepareOptionsMenu; a true result marks the item as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            boolean result = false;

            switch (item.getItemId()) {
                    case 0: {
                	result = true;
                	// Refresh restarts paging: modeAdd and hasMoreOld are cleared and the footer
                	// hidden before the reload.
                	modeAdd = false;
                	hasMoreOld = false;
                	mListView.setFooterDividersEnabled(false);
                	mOldFeedsBtn.setVisibility(View.GONE);
                	refresh(true, true);
                		break;
                            }
                    case 2:{

                    	result = true;
                    	
                    	showUploadSelector();
                    	
                    	break;           
                    	}
                    case 8:{

                    	result = true;
                    	
                    	sendSms(sPhoneNo);
                    	

                    	break;           
                    	}
                    case 9:{

                    	result = true;
                    	
                    	// Call uses the contact's other number when present, else the profile's
                    	// phone number; ACTION_DIAL only opens the dialer.
                    	makeCall(Util.isEmpty(sPhoneNo) ? mProfile.getPhoneNumber() : sPhoneNo);
                    	

                    	break;           
                    	}
                    case 6: {
                    	result = true;
                    	saveFriendContact();
				break;
					}
                    case 12: {
                    	result = true;
                    	
                    	finish();
                    	goToHome();
                    	break;
					}
                    case 7:{

                    	result = true;
                    	logout();
                    	break;           
                    	}
                    case -1: {	
                        result = true;
                        updateSetting();
                        break;
                            }
                    case 10: {
                        result = true;
                        
                       	showWriteSelector();
                       	
                        break;
                            }
                    case 3: {
                        result = true;
                        takePicture();
                        break;
                            }
                    case 13: {
                        result = true;
                        takeVideo();
                        break;
                            }                            
                    case 11: {
                        result = true;
                        
                        // Multi-select starts with an empty selection. Long press is turned off so
                        // no context menu appears, and the command bar gets a Delete with no
                        // listener yet plus Cancel.
                        isCheckBoxDisplay = true;
                        commentListForDel.clear();
                        mListView.setLongClickable(false);
                        mWallAdapter.notifyDataSetChanged();
										mOldFeedsBtn.setVisibility(View.GONE);
										createCommandLineWallMulitySelect(false);
										showCmdBarLayout();
                        break;
                            }
                    case 14: {
                        result = true;

                        // Select all adds every feed id, and containsKey keeps ids chosen earlier
                        // from being written twice.
                        for(int cnt = 0; cnt < feedList.size(); cnt++) {
                                Feed feed = feedList.get(cnt);
            
                                if (!commentListForDel.containsKey(feed.getFeedId())) {
                                        commentListForDel.put(feed.getFeedId(), feed.getFeedId());
                                }    
                        }
                        mWallAdapter.notifyDataSetChanged();
                        createCommandLineWallMulitySelect(true);
                        break;
                            }
                    case 15: {
                        result = true;

                        commentListForDel.clear(); 
                       	
                        mWallAdapter.notifyDataSetChanged();
                        createCommandLineWallMulitySelect(false);
                    	
                        break;
                            }
                    default:
                            break;
            }

            return result;
    }
    
    /**
     * Only for other people's profiles. With no phone, e-mail or chat address known, it opens the
     * network message screen directly; otherwise it lists the choices and matches the tapped row
     * by its label text.
     */
    private void showWriteSelector() {
    	if(!myProfile){
    		
    		wAdapter = new WriteListAdapter(this);
    		
    		if((sPhoneNo == null) && (email == null) && (gTalk == null) && Util.isEmpty(mProfile.getPhoneNumber()) && Util.isEmpty(mProfile.getEmail()))
    			sendMessage();
    		
    		else{
    			
    			wAdapter.setData(getString(R.string.facebook_message), " ");
				if(!Util.isEmpty(mProfile.getOtherPhoneNumber())) wAdapter.setData(getString(R.string.myspace_text_message), mProfile.getOtherPhoneNumber());
			
				if(!Util.isEmpty(mProfile.getEmail())) wAdapter.setData(getString(R.string.email), mProfile.getEmail());
				if(gTalk != null) wAdapter.setData(getString(R.string.myspace_gtalk), gTalk);
	
				new AlertDialog.Builder(this)
					.setTitle(R.string.write)
					.setAdapter(wAdapter,  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Logging.d("SU", wAdapter.getLabel(which)+"/"+wAdapter.getItem(which).toString());
							if(wAdapter.getLabel(which).equals(getString(R.string.facebook_message))){
								sendMessage();

							} else if(wAdapter.getLabel(which).equals(getString(R.string.myspace_text_message))){
								sendSms(wAdapter.getItem(which).toString());

							} else if(wAdapter.getLabel(which).equals(getString(R.string.email))){
								emailCall(wAdapter.getItem(which).toString());

							} else if(wAdapter.getLabel(which).equals(getString(R.string.myspace_gtalk))){
								
								Logging.d("ProfileView", "google talk");
							} 
					}
				}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
				}).create().show();
    		}
    	}
	}
  
        
    /**
     * Runs on the getProfile worker thread. It finds the raw contact whose SOURCE_ID equals the
     * owner id, takes its CONTACT_ID and reads that contact's data rows ordered by DATA2; if no
     * row matches, the id stays 0.
     */
    private void getContactData() {
    	
    	long rawContactId = 0;
		Cursor rawContactCursor = getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts.CONTACT_ID,
						ContactsContract.RawContacts.SOURCE_ID }, ContactsContract.RawContacts.SOURCE_ID + "=?",
				new String[] { String.valueOf(mOwnerId) }, null);
		if (rawContactCursor != null) {
			if (rawContactCursor.moveToFirst()) {
				rawContactId = rawContactCursor.getLong(0);
				rawContactCursor.close();
			}
		}

		Cursor dataCursor = getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, rawContactId
						+ "/data"),
				new String[] { ContactsContract.Data.MIMETYPE, ContactsContract.Data.IS_SUPER_PRIMARY,
						ContactsContract.Data.IS_SUPER_PRIMARY, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
						ContactsContract.Data.DATA5, "mode" }, null, null, ContactsContract.Data.DATA2);

		if (dataCursor != null) {
			while (dataCursor.moveToNext()) {
				String data = dataCursor
						.getString(dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
				if (data.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
					int subtype = dataCursor.getInt(dataCursor
							.getColumnIndex(ContactsContract.Data.DATA5));
					String mode = dataCursor.getString(dataCursor
							.getColumnIndex("mode"));
					String isPrimary = dataCursor
							.getString(dataCursor
									.getColumnIndex(ContactsContract.Data.IS_SUPER_PRIMARY));

					// primary Google Talk account with a presence mode
					if (subtype == ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK && mode != null
							&& isPrimary.equals("1")) {
						gTalk = dataCursor.getString(dataCursor
								.getColumnIndex(ContactsContract.Data.DATA1));
					}
				}

			}
		}
		
		// The phone number and e-mail come from the profile, not from the contact rows.
		if (mProfile != null) {
			sPhoneNo = mProfile.getOtherPhoneNumber();
			email = mProfile.getEmail();
		}


		if (dataCursor != null)
			dataCursor.close();
                
    }
    
    /**
     * Opens the network menu screen and clears the activities above it; the home menu item
     * finishes this one first.
     */
    private void goToHome() {
			Intent intent = new Intent("com.lge.sns.account.intent.action.VIEW_FACEBOOK_MENU");
			intent.putExtra("sns_id", mSnsId);
			intent.putExtra("user_id", mUserId);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
    }
    
    

	/**
	 * Own profile only. It offers the gallery or the camera and matches the tapped row by its
	 * label.
	 */
	private void showUploadSelector() {

		if (myProfile) {
                    
			itemAdapter = new IconItemAdapter(this);
			itemAdapter.setItem(
					getString(R.string.media_upload_from_gallery),
					BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_launcher_gallery));
			itemAdapter.setItem(
					getString(R.string.media_upload_from_take_photo),
                                    BitmapFactory.decodeResource(getResources(),
                                                    R.drawable.ic_launcher_camera));                            
			new AlertDialog.Builder(this)
					.setTitle(R.string.upload)
					.setAdapter(itemAdapter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (itemAdapter
											.getItem(which)
											.equals(
													getString(R.string.media_upload_from_gallery))) {
										uploadMedia();
									} else if (itemAdapter
											.getItem(which)
											.equals(
													getString(R.string.media_upload_from_take_photo))) {

										takePicture();
									}
								}
							})
					.setPositiveButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();

								}
							}).create().show();

        }
    }

    
    /**
     * Asks for confirmation, then logs out on a worker thread. A return of 1 opens the login
     * screen, clearing the task above it, and posts the preference reset and spinner hiding to the
     * UI thread.
     */
    private void logout(){
    
    	AlertDialog alertCommon = new AlertDialog.Builder(this)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                	if(progress != null && progress.getVisibility()==View.GONE) {
                                        progress.setVisibility(View.VISIBLE);
                                        	}
                                    dialogInterface.dismiss();
                                    new Thread(new Runnable() {
                                    	public void run() {
                                    		int ret = mAccountManager.authLogOut(mSnsId,  mUserId);
                                    		if(ret == 1){
                                    			Intent intent = new Intent(UIConst.getSnsLoginAction(mSnsId));
                                    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    			intent.putExtra("sns_id", mSnsId);
                                    			intent.putExtra("login_required", true);
                                    			intent.putExtra("logout", true);
                                                startActivity(intent);
                                        		mHandler.post(new Runnable(){
													public void run() {
														ISettingFacade settings = SnsManager
																.getInstance().getSetting(
																		ProfileView.this);
														settings.initPreferencesForLogout(mSnsId);
														if(progress != null && progress.getVisibility()==View.VISIBLE) {
															progress.setVisibility(View.GONE);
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
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            }).create();

    		// The custom title is wrapped in a FrameLayout fixed to 233 units wide through
    		// convertToPixel.
    		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
    				FrameLayout.LayoutParams.FILL_PARENT);
    		p.width = Util.convertToPixel(233, this);  // layout width of default alert
    		FrameLayout f = new FrameLayout(this);
    		View view = mInflater.inflate(R.layout.dialog_custom_title, null);
    		TextView dialogueTitle = (TextView) view.findViewById(R.id.dialog_custom_title_text);
    		dialogueTitle.setText(R.string.diag_log_out);
    		f.addView(view,p);

    		alertCommon.setCustomTitle(f);
    		
    		alertCommon.show();

    }

	private void updateSetting() {
		Intent intent = new Intent("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
		intent.putExtra("sns_id", mSnsId);
		startActivity(intent);
    }

    /**
     * Runs the import on the calling UI thread; a return of 1 marks the profile as synced, which
     * removes the menu item on the next open.
     */
    private void saveFriendContact() {
		if (mProfileFacade != null) {
			if (mProfileFacade.importFriendToContacts(mSnsId, mUserId,
					mOwnerId) == 1) {
				mProfile.setSyncToContacts(1);
				Toast
						.makeText(this, R.string.saved_to_contacts,
								Toast.LENGTH_LONG).show();
			}
        }
    }

    /**
     * False when no profile has loaded, so early folder callbacks are ignored.
     */
    private boolean matchCurrentProfile(String ownerId){
    	if (mProfile != null) {
			return mProfile.getOwnerId().equals(ownerId);
		}

        return false;
    }
 
   
    /**
     * Checks storage, then resolves the default image picker. When the default handler is this
     * very activity, the pick is skipped; otherwise a chooser opens with request 2001.
     */
    private void uploadMedia()
    {
         if (Util.isSdPresent()) {
          	Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        	intent.setType("image/*");
        	ResolveInfo ri = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        	
            if (ri != null) {
            	boolean isProfile = false;
            	ComponentName cn = getComponentName();
            	if (cn.getPackageName().equals(ri.activityInfo.packageName))
            	{
            		if (cn.getClassName().equals(ri.activityInfo.name))
            		{
            			isProfile = true;
            		}            		
            	}
                
            	if (isProfile == false) {
            		try {
            			Intent intent4 = Intent.createChooser(intent, "gallery");
            			startActivityForResult(intent4, 2001);
					} catch (ActivityNotFoundException e) {
						Logging.d("ProfileView", "ActivityNotFoundException " + e);
					}
            	}
            }
          }  else {
             // SD에 액세스 할 수 없는 경우의 처리.
        	 Toast.makeText(ProfileView.this, R.string.sd_unmounted, Toast.LENGTH_SHORT).show();
          }
    	
     }
    
   
    /**
     * Camera capture with request 2006; onActivityResult takes the returned URI, or the "data"
     * bitmap when there is none.
     */
    private void takePicture()
    {
         if (Util.isSdPresent()) {
        	 Intent intent4 = new Intent();

     		intent4.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
     		startActivityForResult(intent4, 2006);
          }  else {
             // SD에 액세스 할 수 없는 경우의 처리.
        	 Toast.makeText(ProfileView.this, R.string.sd_unmounted, Toast.LENGTH_SHORT).show();
          }
    	
     } 
    
    /**
     * Video capture capped at 1024 * 1024 * 100 = 104,857,600 bytes and 120 seconds. The launch is
     * skipped when the default handler is this activity, and the result arrives as request 2007.
     */
    private void takeVideo()
    {
         if (Util.isSdPresent()) {
        	 Intent intent4 = new Intent();

     		intent4.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
     		intent4.putExtra("android.intent.extra.widget", 1);
     		intent4.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 100);
     		intent4.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
     		
     		
            ResolveInfo ri = getPackageManager().resolveActivity(intent4, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri != null) {
            	boolean isProfile = false;
            	ComponentName cn = getComponentName();
            	if (cn.getPackageName().equals(ri.activityInfo.packageName))
            	{
            		if (cn.getClassName().equals(ri.activityInfo.name))
            		{
            			isProfile = true;
            		}            		
            	}
                
            	if (isProfile == false) {
            		try {
            			startActivityForResult(intent4, 2007);
            			
					} catch (ActivityNotFoundException e) {
						Logging.d("ProfileView", "ActivityNotFoundException " + e);
					}
            	}
            }
     		
          }  else {
             // SD에 액세스 할 수 없는 경우의 처리.
        	 Toast.makeText(ProfileView.this, R.string.sd_unmounted, Toast.LENGTH_SHORT).show();
          }
    	
     } 
    
    private void makeCall(String mPhoneNumber){
    	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneNumber ));
		startActivity(intent);
	}
    
    private void sendSms(String mPhoneNumber) {
		
		// Uri.fromParts puts the number into an sms: URI and encodes it.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", mPhoneNumber, null));
		Logging.d("sendSMS", "**sendSMS:" + Uri.fromParts("sms", mPhoneNumber, null));
		startActivity(intent);
	}
    
    private void emailCall(String mPhoneNumber){

    	// The parameter holds an e-mail address, which becomes a mailto: URI.
    	Uri uri = Uri.fromParts("mailto", mPhoneNumber, null);
    	Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
    	startActivity(emailIntent);
    
	}
    
    /**
     * Opens the network message composer addressed to the profile owner.
     */
    private void sendMessage() {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.lge.cursor.item/vnd.lge.sns.snmessage.send");
		intent.putExtra("display_name", mProfile.getDisplayName());
		intent.putExtra("friend_userid", mProfile.getOwnerId());
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		startActivity(intent);

    }
    
    /**
     * Reloads the current photo or wall tab. The updating flag, checked and set under the activity
     * lock, drops calls while one is pending, and the finally block clears it after the loader
     * threads have started. On the info tab nothing reloads, but updateMap still records the time.
     */
    private void refresh(final boolean retry, final boolean showDialog) {
    	
        synchronized (this) {
            if (updating) {
                return;
            }
            updating = true;
        }

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (mProfile != null) {
	
								try {
									
									changeProgressLocation(mSelectMenu);
									updateProgressBar();
									showProgress();
									
									if(mPhotoAdapter != null && mSelectMenu.equals(PHOTO)) {
	                                    Logging.d("ProfileView", "refresh......................... PHOTO");
	                                    // The folder list is emptied and redrawn before the new
	                                    // load, so old albums do not stay visible during it.
	                                    fEndPhotoLoading = false;
	                                    nPageNum = 1;
	                                    mediaFolders.clear();
	                                    mPhotoAdapter.notifyDataSetChanged();
	                                    new Thread(new Runnable() {
	                                                    public void run() {
	                                                        	try {
	                                                        		isEmpty = false;
	                                                    			
	                                                        		mProfileFacade.refreshProfile(mSnsId, mUserId, mOwnerId);
	                
	                                                                mMediaFacade.refreshMediaFolderList(mSnsId, mUserId, mOwnerId, ProfileView.this);
	
	                                                        	} catch (ServerConnectFail e) {
	                                                    			// A failed reload sets mediaFolders to null, which
	                                                    			// makes the album list report zero rows.
	                                                    			mediaFolders = null;
	                                                    			ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
	                                                                e.printStackTrace();
	                                                    		} catch (InvalidResponseException e) {
	                                                    			mediaFolders = null;
	                                                    			ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
	                                                                e.printStackTrace();
	                                                    		}
	                                                    }
	                                    }).start();
								}
	
								if(mWallAdapter != null && mSelectMenu.equals(WALL)) {
	                                    Logging.d("ProfileView", "refresh......................... wall");
	                                    fEndWallLoading = false;
	                                    nPageNum = 1;
	                                    feedList.clear();
	                                    mWallAdapter.notifyDataSetChanged();
	                                    new Thread(new Runnable() {
	                                                    public void run() {
	                                                        	try {
	                                                        		isEmpty = false;
	                                                        		
	                                                        		mProfileFacade.refreshProfile(mSnsId, mUserId, mOwnerId);
	                                                                mFeedFacade.refreshAllFeedList(mSnsId, mUserId, mOwnerId, WALL, "all", ProfileView.this);
	                
	                                                        	} catch (ServerConnectFail e) {
	                                                    			ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
	                                                                e.printStackTrace();
	                                                    		} catch (InvalidResponseException e) {
	                                                    			 ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
	                                                                e.printStackTrace();
	                                                    		}
	                                                    }
	                                    }).start();
								}
	                            
								updateMap.put(mProfile.getSnsId()+"/"+mProfile.getUserId(), new Date());           
	                    
								} catch (Exception e) {

								}
							}
						} finally {

							synchronized (this) {
								updating = false;
							}
						}
					}
				});

    }
    



    /**
     * Queues an image load for a row's view, keyed from its tag: a Feed uses the author id and
     * avatar URL, a MediaFolder the cover file id with no URL. A null key queues nothing.
     */
    private void sendFetchImageMessage(ImageView imgView) {
    	
        String id;
        String url;
        
        if (imgView.getTag() instanceof Feed) {
	    	Feed feed = (Feed)imgView.getTag();
	        id = feed.getAuthorId();
	        url = feed.getAvatarUrl();
        } else {
        	MediaFolder folder = (MediaFolder)imgView.getTag();
        	id = folder.getCoverFileId();
        	url = null;
        }
        if (id != null) {
        	synchronized (this) {
	            mImageFetcher = new ImageLoader(id, url, imgView);
	            // The pool is made on first use, and both its creation and the submission happen
	            // under the activity lock.
	            if (sImageFetchThreadPool == null) {
	                sImageFetchThreadPool = Executors.newFixedThreadPool(3);
	            }
	            sImageFetchThreadPool.execute(mImageFetcher);
        	}
        }
    }
    
    /**
     * Opens the comment screen for a feed, passing the whole feed as well as its ids.
     */
    private void goToComment(Feed feed) {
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
     * Wall tab entry. On the first visit it starts refreshAllFeedList on a worker thread and sets
     * isOpenWallTab only after that call returns, so a failed first load runs again on the next
     * visit. Later visits only restore the older-feeds footer.
     */
    private void initWallView() {
		if (fEndWallLoading)
			dismissProgress();
		else
			showProgress();
		
		changeProgressLocation(WALL);
		
		if (!isOpenWallTab) {
			showProgress();
			
			/**
			 * To make sure that the getFeedList call first time. 
			 */
			new Thread(new Runnable() 
			{
				public void run()
				{
					try
					{
						if(!isOpenWallTab) {
							
							isEmpty = false;
							mFeedFacade.refreshAllFeedList(
								mSnsId, mUserId, mOwnerId, "wall", "all",
								ProfileView.this);
							Logging.d("SU", "getFeedList call");
							// Marked opened only after the call succeeds; the catch blocks leave
							// it false.
							isOpenWallTab = true;
							
						} else
							Logging.d("SU", "Wall Tab opened...~~~");
				
					}catch (ServerConnectFail e) {
						dismissProgress();
						ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
						e.printStackTrace();
					}catch (InvalidResponseException e) {
						dismissProgress();
						ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
						e.printStackTrace();
					}
				}
			}).start();
			
		}
		else {				
			
			if(hasMoreOld) {
				mListView.setFooterDividersEnabled(true);
				mOldFeedsBtn.setVisibility(View.VISIBLE);
				mOldFeedsBtn.setEnabled(true);
				mOldFeedsBtn.setFocusable(true);
			} else {
				mOldFeedsBtn.setVisibility(View.GONE);
				mOldFeedsBtn.setEnabled(false);
			}
		}
	}
    
	/**
	 * The info tab has no remote load; the redraw job runs on the UI thread.
	 */
	private void initInfoView() {
		if (mSelectMenu.equals(INFO))
			dismissProgress();
			
		mListViewInfo.setFooterDividersEnabled(false);
		runOnUiThread(notifyJob);
	}
    
    /**
     * The first album visit loads the folder list on a worker thread. isOpenAlbumTab is set after
     * the call, so a failure is retried on the next visit.
     */
    private void initPhotoView() {
		
    	if(fEndPhotoLoading)
    		dismissProgress();
    	else
    		showProgress();
    	
    	if (!isOpenAlbumTab) {
			// get PhotoList including Album list and from request photo list
			showProgress();
			new Thread(new Runnable() 
			{
				public void run()
				{
					try
					{
						if(!isOpenAlbumTab) {
							mMediaFacade.getMediaFolderList(mSnsId, mUserId, mOwnerId, ProfileView.this);
							isOpenAlbumTab = true;
						}
						
					}catch (ServerConnectFail e) {
						mediaFolders = null;
						dismissProgress();
						ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
						e.printStackTrace();
					}catch (InvalidResponseException e) {
						mediaFolders = null;
						dismissProgress();
						ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
						e.printStackTrace();
					}
					
				}
			}).start();
    	}
	}
    
	/**
	 * Loads the profile on a worker thread once both ids are known. A null profile closes the
	 * activity. Otherwise the thread sets the header badge, loads the detail fields and contact
	 * data, refreshes a friend's or the own profile from the server, then fills the header.
	 */
	private void getProfile()
	{		
		if(mUserId != null && mOwnerId != null) {
			myProfile = mUserId.equals(mOwnerId);

			new Thread(new Runnable() 
			{
				public void run()
				{
					try
					{					
						mProfile = mProfileFacade.getProfile(mSnsId, mUserId, mOwnerId);
						if(mProfile == null) {
							finish();
							return;
						} else if (!myProfile && mProfile.getIsFriend()==3 || (myProfile || mProfile.getIsFriend()==0)) {
							quickMainFrame.assignInfo(null, null, null);
							runOnUiThread(new Runnable()
							{
								public void run() {
									quickMainFrame.setEnabled(false);
								}
							});
						} else {
							quickMainFrame.assignInfo(mSnsId, mUserId, mOwnerId, true);
							
							runOnUiThread(new Runnable()
							{
								public void run() {
									quickMainFrame.setEnabled(true);
								}
							});
						}
						
						// profileInfo falls back to the facade when the profile carries none.
						if(mProfile != null)
							profileInfo = mProfile.getProfileInfo();
						if(profileInfo == null)
							profileInfo = mProfileFacade.getProfileInfo(mSnsId, mUserId, mOwnerId);
						
						getContactData();

						if (mProfile != null && (myProfile || mProfile.getIsFriend() == 1)) {
							try {
								mProfileFacade.refreshProfile(mSnsId, mUserId, mOwnerId);
							} catch (ServerConnectFail e) {
								e.printStackTrace();
							} catch (InvalidResponseException e) {
								e.printStackTrace();
							}
						}
						profileInfoUpdated();
						
						getEmptyLayout();
						
						runOnUiThread(new Runnable()
					    {
							public void run() {					
								// The status area gets two lines for non-friends and three
								// otherwise.
								if(!myProfile && mProfile.getIsFriend()==0)
									message.setLines(2);
								else
									message.setLines(3);
								setVisibleUpdateStatus();
					    	}
					    });
						
					}catch (ServerConnectFail e) {
						e.printStackTrace();
					}catch (InvalidResponseException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Applies one folder callback to mediaFolders on the UI thread. Null folders are dropped, as
	 * are named kind-0 folders when the friend state is 3. Folders with fewer than one file are
	 * not added, and an existing one that drops to zero is removed. Matching uses indexOf, so it
	 * depends on MediaFolder.equals.
	 */
	private void updateMediaFolder(final MediaFolder mediaFolder) {
		if (mediaFolder == null
				|| (mediaFolder.getFolderName() != null
						&& mProfile.getIsFriend() == 3 && mediaFolder.getFolderKind() == 0))
			return;

		if (mediaFolder != null && mPhotoAdapter != null && matchCurrentProfile(mediaFolder.getOwnerId())) {
			runOnUiThread(new Runnable() {
				public void run() {
					// The placeholder is removed first, so a real folder replaces the empty
					// message.
					if (mediaFolders != null && !mediaFolders.isEmpty()
							&& mediaFolders.get(0).getFolderId().equals("empty")) {
						mediaFolders.remove(0);
						mPhotoAdapter.notifyDataSetChanged();
					}
					
					Logging.d("SU", "MediaFolder added =>" + mediaFolder.getFolderName() + ":" + mediaFolder.getFileCnt());
					int idx = mediaFolders.indexOf(mediaFolder);
					if (idx == -1) {
						if(mediaFolder.getFileCnt() < 1) return;
						mediaFolders.add(mediaFolder);
					} else {
						if(mediaFolder.getFileCnt() < 1) {
							mediaFolders.remove(idx);
						} else {
							mediaFolders.set(idx, mediaFolder);
						}
					}	
					runOnUiThread(media);
				}
			});
		}
	}

	/**
	 * Folder callbacks are ignored until the album tab is current or has been opened.
	 */
	public void mediaFolderAdded(MediaFolder mediaFolder) {
		Logging.d("SU", "mediaFolderAdded");
		if(mSelectMenu.equals(PHOTO) || isOpenAlbumTab)
			updateMediaFolder(mediaFolder);
	}

	/**
	 * End of the folder load: redraws the albums and the current tab, then marks loading as done.
	 */
	public void mediaFolderUpdateFinished() {
		Logging.d("SU", "mediaFolderUpdateFinished~");
		runOnUiThread(media);
		runOnUiThread(notifyJob);
		fEndPhotoLoading = true;
		dismissProgress();
	}
	
	/**
	 * Only redraws; the file is not removed from any list here.
	 */
	public void removeMediaFile(MediaFile mediaItem) {
		mPhotoAdapter.notifyDataSetChanged();
	}

	/**
	 * For a folder of the shown profile, redraws once per file of photoList that belongs to it; a
	 * null photoList only dismisses progress.
	 */
	public void mediaFolderRemoved(MediaFolder mediaFolder) {
		Logging.d("SU", "mediaFolderRemoved");
		if(photoList == null) {
			dismissProgress();
			return;
		}
		if (mPhotoAdapter != null && mediaFolder != null && matchCurrentProfile(mediaFolder.getOwnerId())) {
			final String folderId = mediaFolder.getFolderId();
			if (!Util.isEmpty(folderId)) {
				runOnUiThread(new Runnable() {
					public void run() {
						for (MediaFile mf : photoList) {
							if (folderId.equals(mf.getFolderId())) {
								removeMediaFile(mf);
							}
						}
					}
				});				
			}
		}
	}

	public void mediaFolderUpdated(MediaFolder mediaFolder) {
		Logging.d("SU", "mediaFolderUpdated");
		if(mSelectMenu.equals(PHOTO) || isOpenAlbumTab)
			updateMediaFolder(mediaFolder);
	}
	
	/**
	 * Friend states 1 and 3 both count as friend here, unlike several checks elsewhere that accept
	 * only 1.
	 */
	protected boolean IsMeOrFriend()
	{
		return (mProfile != null && (myProfile|| mProfile.getIsFriend() == 1 || mProfile.getIsFriend() == 3));
	}

	/**
	 * Fills the header on the UI thread after fetching the avatar on a worker thread. For the own
	 * profile or a friend, the add and accept buttons are hidden. For others the mutual-friend
	 * list is requested, and either the add-friend button or, with reqPos set, the accept button
	 * is shown.
	 */
	protected void profileInfoUpdated()
	{	
		Logging.d("SU", "ProfileView Profile info update");
		
		new Thread(new Runnable() 
		{
			public void run()
			{				
				final Bitmap photo = mProfileFacade.getProfileAvatar(mSnsId, mUserId, mOwnerId, mProfile.getAvatarUrl());
			    runOnUiThread(new Runnable()
			    {
			    	public void run() {
			    		if (photo != null) {			    			
	    			    	avartarView.setImageBitmap(photo);
	    			    		
	    				} else {
	    					avartarView.setImageResource(R.drawable.port_linkbook_noimage);
	    				}
			    		if(mProfile.getStatus() == null) {
			    			message.setVisibility(View.GONE);
			    			snsIcon.setVisibility(View.GONE);
			    		} else {
			    			message.setText(mProfile.getStatus());
			    			if(mProfile.getStatus().equals(""))
			    				snsIcon.setVisibility(View.GONE);
			    			else
			    				snsIcon.setVisibility(View.VISIBLE);
			    		}
			    		if (mProfile.getDisplayName().length() > 0)
			    			displayName.setText(mProfile.getDisplayName());
			    		if(mProfile.getProfileUpdated() != null) {
			    			uploadTime.setVisibility(View.VISIBLE);
				    		if (myProfile || mProfile.getIsFriend() == 1) {					    			
					    		if(mProfile.getStatus() != null && !mProfile.getStatus().equals(""))
					    			uploadTime.setText(Util.getRelativeTimeSpanString(ProfileView.this, mProfile.getProfileUpdated(), new Date()));
					    		else 
					    			uploadTime.setText("");
				    		}
			    		}
			    		if(IsMeOrFriend()) {
							addFriendsBtn.setVisibility(View.GONE);
							acpBtn.setVisibility(View.GONE);
			    		} else {
			    			try {
								// Page 1 of mutual friends is requested with type "ProfileView";
								// the entries come back through onFriendEntryUpdated and the end
								// of the page through onFriendEntryFinished.
								mProfileFacade.getMutualFriendList(mSnsId, mUserId, mOwnerId, 1, "ProfileView");
							} catch (ServerConnectFail e) {
								ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
								e.printStackTrace();
							} catch (InvalidResponseException e) {
								ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
								e.printStackTrace();
							}			    		
			    		
			    			if(mProfile.getIsFriend() != 1 && !mUserId.equals(mOwnerId) && reqPos == null) {									
    							if(mutualList != null && !mutualList.isEmpty()) {
    								uploadTime.setText(getString(R.string.mutual_info, mutualList.get(0).getMutualFriendCnt()));
    								uploadTime.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											
											Intent viewIntent = new Intent("com.lge.sns.client.profile.UNKNOWN_PEOPLE_VIEW");
							
											viewIntent.putExtra("sns_id", mSnsId);
											viewIntent.putExtra("user_id", mUserId);
											viewIntent.putExtra("friend_userid", mProfile.getOwnerId());
											viewIntent.putExtra("friends_id", mProfile.getOwnerId());
						
											startActivity(viewIntent);
										}
									});
    							}
    							// isFriendRqt 1 means a request is pending, so a spinner replaces
    							// the add image and no touch listener is attached.
    							nReq = mProfileFacade.isFriendRqt(mSnsId, mUserId, mOwnerId);
    							if(nReq == 1) {
    								addFriendsBtn.setImageResource(R.drawable.spinner_black_20);
    							}
    							else {
    								addFriendsBtn.setVisibility(View.VISIBLE);
    								addFriendsBtn.setOnTouchListener(addFriTouch);
    							}
    						} else {
  								addFriendsBtn.setVisibility(View.GONE);
  								if(reqPos != null) { //request friend case
    								acpBtn.setVisibility(View.VISIBLE);
									
    								acpBtn.setOnTouchListener(new View.OnTouchListener() {									
										public boolean onTouch(View view, MotionEvent event) {
											
											int action = event.getAction();
											if(action == MotionEvent.ACTION_DOWN)
												acpBtn.setBackgroundResource(R.drawable.facebook_btn_accept_pre);
											else if(action == MotionEvent.ACTION_UP) {
												acpBtn.setBackgroundResource(R.drawable.facebook_btn_accept_nor);
												callIntent.putExtra("friend_req_pos", reqPos);
												setResult(Activity.RESULT_OK, callIntent);
												finish();
											} else if(action == MotionEvent.ACTION_CANCEL)
												acpBtn.setBackgroundResource(R.drawable.facebook_btn_accept_nor);
											return false;
										}
									});
        							
								}
    						}			    			
			    		}
	    						
					    // For the own profile or a friend, the date row is anchored to the bottom
					    // and to the right of the photo frame, with a 15-unit left margin.
					    addLay = (LinearLayout)pHeader.findViewById(R.id.profile_date_ll);
						if(IsMeOrFriend()) {
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							lp.addRule(RelativeLayout.RIGHT_OF, R.id.profile_photo_frame);
							lp.setMargins(Util.convertToPixel(15, ProfileView.this), 0, 0, 0);
							addLay.setLayoutParams(lp);	
							
							addLay.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Toggles one feed in the selection and returns its new checked state. The first pick enables
	 * the Delete command, and removing the last pick disables it again; a null feed returns false
	 * and changes nothing.
	 */
	private boolean addNRemoveDelList(final Feed selectedFeed) {
		if (selectedFeed == null)
			return false;
		
		String tDel = commentListForDel.get(selectedFeed.getFeedId());
		if (tDel != null)
		{
			commentListForDel.remove(selectedFeed.getFeedId());
			if(commentListForDel.size() == 0)
				createCommandLineWallMulitySelect(false);
			return false;
		}
		else
		{
			commentListForDel.put(selectedFeed.getFeedId(), selectedFeed.getFeedId());
			if(commentListForDel.size() == 1)
				createCommandLineWallMulitySelect(true);
			return true;
		}
	}
	

    /**
     * Binds Bitmap values to image views. For anything else it returns false, so SimpleAdapter
     * binds the value itself, for example the placeholder drawable id that mapConvert stores.
     */
    public class MutualDataViewBinder implements SimpleAdapter.ViewBinder{


	@Override
	public boolean setViewValue(View view, Object data,
		String textRepresentation) {
	    boolean rValue = false;
	     Logging.d("ProfileView","MutualDataViewBinder : "+textRepresentation);
	    if ((view instanceof ImageView) && (data instanceof Bitmap)) {
	        ImageView cty_img_view = (ImageView) view;
	        Bitmap tBitMap = (Bitmap) data;
	        if (tBitMap != null) {
	            cty_img_view.setImageBitmap(tBitMap);
	        }
	        else{
	            cty_img_view.setImageResource(R.drawable.port_linkbook_noimage);
	        }
	        rValue = true;
	    }
	    return rValue;
	}
	
   }

    /**
     * Rebuilds the command bar. Delete gets a listener only when bMulti is true, and then opens
     * the confirmation when at least one feed is picked. Cancel leaves multi-select, clears the
     * selection and restores the footer from hasMoreOld.
     */
    private void createCommandLineWallMulitySelect(boolean bMulti) {

	clearCmdItem();// For delete feed.
	addCmdItem(getString(R.string.delete), (!bMulti) ? null : new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		if (commentListForDel.size() >= 1 ) {
		    confirmDlg();
		}
	    }
	});
	addCmdItem(getString(R.string.cancel), new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		isCheckBoxDisplay = false;
		commentListForDel.clear();
		mWallAdapter.notifyDataSetChanged();
		clearCmdItem(); // Clear command button.
		hideCmdBarLayout();
		if (hasMoreOld == false) {
		    mOldFeedsBtn.setVisibility(View.GONE);
		} else {
		    mOldFeedsBtn.setVisibility(View.VISIBLE);
		}
		mListView.setLongClickable(true);
	    }
	});
	invalidateCmdBar();// Init Command button bar.
    }
    
    /**
     * On OK the batch delete starts on its own thread, multi-select ends and ingDel is set until
     * the delete results come back.
     */
    private void confirmDlg() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);

	builder.setTitle(getString(R.string.delete))
		.setIcon(R.drawable.ic_dialog_alert)
		.setMessage(R.string.delete_feeds_confirm)
		.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
				    int whichButton) {
				doDeleteProfileComment();
				isCheckBoxDisplay = false;
				ingDel = true;
				mWallAdapter.notifyDataSetChanged();
				clearCmdItem();
				hideCmdBarLayout();
				mListView.setLongClickable(true);
			    }
			})
		.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
				    int whichButton) {
				// User clicked Cancel.
				dialog.cancel();
			    }
			}).create().show();
    }
    
    /**
     * Compares the account manager's main user for this network with mUserId; it is called at the
     * end of initManager.
     */
    private void checkMainAccount(){
	String mainAdmin = mAccountManager.getUserId(mSnsId, true);
        if(mainAdmin!= null&&mainAdmin.equals(mUserId)) {
    	    isMainAccount = true;
        }    
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
	    int visibleItemCount, int totalItemCount) {
}

    /**
     * Any scroll-state change sets the stored state to 0, the idle value. When scrolling stops the
     * wall is redrawn, which retries image loads for rows still showing placeholders.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
	mListViewScrollState = 0;
	switch (scrollState) {
	    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE : 	
		mWallAdapter.notifyDataSetChanged();
		break;
	}
	
    }
    /**
     * Deletes every selected feed one by one on a worker thread. The ids are copied into an array
     * first, so removals from commentListForDel during the loop do not disturb it. result keeps
     * the last value deleteFeed returned, so three ids where only the last call throws still end
     * with result 1.
     */
    private void doDeleteProfileComment() {
	mThreadDelete = new Thread(null, new Runnable() {

	    public void run() {

		int result = 0;
		String dFeedId;
		int nLoop = 0;
		String[] tmpList = new String[commentListForDel.size()];
		// Values equal keys in commentListForDel, so copying the values yields the feed ids.
		System.arraycopy(commentListForDel.values().toArray(), 0,
			tmpList, 0, commentListForDel.size());
		if (tmpList != null) {
		    nLoop = tmpList.length;
		}
		for (int i = 0; i < nLoop; i++) {
		    dFeedId = tmpList[i];
		    try {
			runOnUiThread(new Runnable() {
			    public void run() {
				if (progress != null
					&& progress.getVisibility() == View.GONE)
				    progress.setVisibility(View.VISIBLE);
			    }
			});

			result = mFeedFacade.deleteFeed(mSnsId, mUserId,
				"wall", dFeedId);
			Logging.d("SU", "Feed delete result => ("
				+ ((result == 1) ? "Success" : "Fail") + ")"
				+ dFeedId);

		    } catch (ServerConnectFail e) {
			ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
			e.printStackTrace();
			commentListForDel.remove(dFeedId);
			if (!commentListForDel.isEmpty()) {
			    ingDel = true;
			} else {
			    ingDel = false;
			}
			runOnUiThread(new Runnable() {
			    public void run() {
				mWallAdapter.notifyDataSetChanged();
			    }
			});

		    } catch (InvalidResponseException e) {
			ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
			e.printStackTrace();
			commentListForDel.remove(dFeedId);
			if (!commentListForDel.isEmpty()) {
			    ingDel = true;
			} else {
			    ingDel = false;
			}
			runOnUiThread(new Runnable() {
			    public void run() {
				mWallAdapter.notifyDataSetChanged();
			    }
			});
		    }
		}
		// The selection is cleared once every call has returned or thrown.
		commentListForDel.clear();

		dismissProgress();

		if (result == 1) {
		    mHandler.post(doDeleteFinish);
		} else if (result == 0) {
		    mHandler.post(doDeleteStop);
		}
	    }
	});
	mThreadDelete.start();
    }

    /**
     * If feedList already holds a feed with the same non-empty id, that entry is replaced in place
     * and true is returned, so an updated copy keeps its position.
     */
    private boolean feedDupl(Feed feed) {
	int nSize = 0;
	if(feedList != null){
	    nSize = feedList.size();
	}
	for( int i = 0 ; i < nSize ; i++){
	    if( !Util.isEmpty(feedList.get(i).getFeedId()) && 
		feedList.get(i).getFeedId().equals(feed.getFeedId())){
		feedList.set(i, feed);
		return true;
	    }
	}
	return false;
    }
    
    /**
     * A new load empties the wall only on page 1; later pages append.
     */
    @Override
    public void onFeedUpdateStarted(String snsId, String ownerId) {
	count = 0;
	Logging.d("ProfileView", "onFeedUpdateStarted================================>"+snsId+ownerId);
	runOnUiThread(new Runnable() {
		public void run() {
		    if (nPageNum == 1) {
			mWallAdapter.clear();
		    }
		}
	});
    }
    
    /**
     * An error message containing "UnauthorizatedException" sends the user to login with request
     * 2002. In every case the wall is emptied and the error is passed to ExceptionManager.
     */
    @Override
    public void onFeedUpdateFail(String snsId, String ownerId,final SnsException e) {
	Logging.d("ProfileView", "onFeedUpdateFail=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
	if(e.getMessage().indexOf("UnauthorizatedException")>-1){
	    runOnUiThread(new Runnable() {
	    public void run() {
		Intent intent = new Intent(UIConst.getSnsLoginAction(mSnsId));
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		startActivityForResult(intent, 2002);
	    
			}
		});
	}
	// After a failed load feedList is emptied on the UI thread.
	runOnUiThread(new Runnable() {
		public void run() {
			feedList.clear();
			mWallAdapter.notifyDataSetChanged();
		}
	});
	dismissProgress();
	ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
    }
    
    /**
     * Accepts only wall feeds of this network and owner whose title is not "5". On the UI thread
     * the placeholder is dropped, a known id is replaced in place and a new feed is inserted by
     * date.
     */
    @Override
    public void onFeedAdded(final Feed feed) {
	if(feed != null && (Util.isEmpty(feed.getTitle()) || !feed.getTitle().equals("5") ) ){
	    if (mSnsId.equals(feed.getSnsId()) && mOwnerId.equals(feed.getOwnerId())) {
		if ("wall".equals(feed.getFeedType())){
			runOnUiThread(new Runnable() {
			    public void run() {
				if (feedList != null
					&& !feedList.isEmpty()
					&& feedList.get(0).getFeedId()
						.equals("empty")) {
				    feedList.remove(0);
				    mWallAdapter.notifyDataSetChanged();
				}
				if( !feedDupl(feed) ){
				    mWallAdapter.addFeed(feed);
				}
				runOnUiThread(notifyJob);
				Logging.d("SU", "feed add runOnUiThread");
				count++;
			    }
			});
		}
	    }
	}
    }
    
    /**
     * Stores hasMoreOld for the footer, marks the wall load as done and redraws; notifyJob adds
     * the placeholder now if nothing arrived.
     */
    @Override
    public void onFeedUpdateFinished(String snsId, String ownerId, int feedCount, boolean hasMoreOld) {
	Logging.v("SU", "-------------------------dddd--->"+snsId+" "+ownerId+" "+feedCount+"nextPage "+hasMoreOld);
	this.hasMoreOld = hasMoreOld; // For existing old feeds on server.
	count = 0;
	runNotify = false;
	runOnUiThread(notifyJob);
	fEndWallLoading = true;
	dismissProgress();
    }
    
    /**
     * A feed with row id 0 is matched by feed id and any other by row id; both paths keep the
     * existing title.
     */
    @Override
    public void onFeedUpdated(final Feed feed) {
    Logging.d("SU","=========================================="+">"+"onFeedUpdated"+feed.get_Id());
	if (mSnsId.equals(feed.getSnsId()) && mOwnerId.equals(feed.getOwnerId())) {
	    runOnUiThread(new Runnable() {
		public void run() {
		    if (feed.get_Id() == 0) {
			mWallAdapter.updateFeed(feed);
		    } else {
			mWallAdapter.replaceFeed(feed);
		    }
		    runOnUiThread(notifyJob);
		}
	    });
	}
    }
    
    @Override
    public void onFeedRefreshStarted() {
	
    }
    @Override
    public void onFeedRefreshFail() {
	
    }
    @Override
    public void onFeedRefreshFinished() {
	
    }
    
    /**
     * Matched by network only. removeFeed finds the row by feed id and ignores unknown ids, and
     * the id also leaves the selection.
     */
    @Override
    public void onFeedRemoved(final Feed feed) {
	Logging.i("SU", "=>onFeedRemove" + feed.getFeedType() + "Owner Id"+ feed.getFeedId());
	if (mSnsId.equals(feed.getSnsId())) {
	    	    runOnUiThread(new Runnable() {
			public void run() {
			    mWallAdapter.removeFeed(feed);
			    commentListForDel.remove(feed.getFeedId());
			    runOnUiThread(notifyJob);
			    if (!commentListForDel.isEmpty()) {
				ingDel = true;
			    } else {
				ingDel = false;
			    }
			    if (progress != null
				    && progress.getVisibility() == View.VISIBLE)
				progress.setVisibility(View.GONE);
			}
		    });
	}
    }
    
    @Override
    public void onProfileAdded(Profile profile) {
	Logging.v("onProfileAdded", "---------------------------->");
    }
    
    /**
     * Shows the dialog unless it is already open.
     */
    private void showMutualFriendsList(){
	if(!mutualDialog.isShowing())
	    mutualDialog.show();	
    }

    /**
     * Builds the mutual-friends dialog once, binding the "imageView" and "friendName" keys of each
     * row, with the more button as its footer. It cannot be cancelled, and Close only dismisses
     * it.
     */
    private void prepareMutualFriendsList() {
	if (mutualList != null) {
	    mPage = 1;
	    String[] from = new String[] { "imageView", "friendName" };
	    mSA = new SimpleAdapter(this,
		    mMutualAdapterList, R.layout.profile_mutual_friends_list_item,
		    from, new int[] { R.id.mutual_friend_image, R.id.mutual_friend_name });
	    mSA.setViewBinder(new MutualDataViewBinder());
	    mutualDialog = new AlertDialog.Builder(this).setTitle(R.string.mutual_friends).
	    setAdapter(mSA, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
		}).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int whichButton) {
	
    		    }
    		}).setCancelable(false).create();
	    // prepareMoreButton must run first because it creates ll and moreButton, which are used
	    // just below.
	    prepareMoreButton();
	    mutualDialog.getListView().addFooterView(ll, null, false);
	    if (mNextPage) {
		moreButton.setEnabled(true);
	    } else {
		if (moreButton != null) {
		    moreButton.setVisibility(View.GONE);
		}
	    }
	}

    }

    /**
     * Each tap disables the button and requests the next page; onFriendEntryFinished enables it
     * again if more pages remain.
     */
    private void prepareMoreButton() {
	ll = new LinearLayout(this);
	ll.setGravity(Gravity.CENTER_HORIZONTAL);
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	moreButton = new Button(this);
	moreButton.setText(R.string.see_old_feeds);
	moreButton.setTextColor(getResources().getColor(R.color.rgb_255_255_255));
	moreButton.setBackgroundResource(R.drawable.btn_see_old_feeds);
	moreButton.setGravity(Gravity.CENTER_HORIZONTAL);
	ll.addView(moreButton, params);
	moreButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		moreButton.setEnabled(false);
		try {
		    mPage++;
		    mProfileFacade.getMutualFriendList(mSnsId, mUserId, mOwnerId,mPage, "ProfileView");
		} catch (ServerConnectFail e) {
		    e.printStackTrace();
		}  catch (InvalidResponseException e) {
		     e.printStackTrace();
		 }
	    }
	});

    }

    @Override
    public void onProfileRemoved(Profile profile) {
	
    }
    
    /**
     * Only an update for the profile being shown replaces mProfile, and the header redraw runs on
     * the UI thread.
     */
    @Override
    public void onProfileUpdated(Profile profile){
	Logging.d("ProfileView","onProfileUpdated");
	if(mProfile != null && mProfile.getOwnerId().equals(profile.getOwnerId())){
	     mProfile = profile;
	     Logging.d("ProfileView","onProfileUpdated OK");
	     runOnUiThread(new Runnable() {
	    	 public void run() {
	    	     if(mInfoAdapter!= null || mPhotoAdapter != null || mWallAdapter != null){ 
	                 		    profileUpdate();
	                 		}
		}
	     });
	}
    }
    
    @Override
    public void mediaFolderUpdateStarted() {
	Logging.d("SU", "mediaFolderUpdateStarted");
    }

    /**
     * A failure with no folders loaded sets mediaFolders to null, so the album list shows no rows;
     * folders already loaded are kept.
     */
    @Override
    public void mediaFolderUpdateFailed(final Exception e) {
	Logging.d("SU", "mediaFolderUpdateFailed");
	if(mediaFolders != null){
	    if (mediaFolders.size() < 1) {
		mediaFolders = null;
	    }   
	}
        fEndPhotoLoading = true;
	dismissProgress();
	runOnUiThread(notifyJob);
	ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
    }

    /**
     * Wall attachments are merged on a worker thread under the activity lock, the same monitor
     * notifyJob holds, so a merge and a redraw do not interleave.
     */
    @Override
    public void onFeedAttachmentAdded(final FeedAttachment feedAttachment) {
    Logging.d("SU","onFeedAttachmentAdded "+feedAttachment.getFeedId());
    if(feedAttachment.getFeedType().equals("wall")){
	new Thread(
	    new Runnable(){
		public void run(){
		    synchronized (ProfileView.this) {
    			Logging.d("SU","onFeedAttachmentAdded -------------- 4 ");
    			mWallAdapter.updateFeedAttachment(feedAttachment);
		    }
		}
	    }
	).start();
    }
   
}

    /**
     * Redraws after a wall feed's attachments are complete.
     */
    @Override
    public void onFeedAttachmentFinished(String snsId, String ownerId, String feedId, String feedType, int totalCount) {
	if(feedType.equals("wall")){
	    Logging.d("SU", "onFeedAttachmentFinished Profile ");
	    runOnUiThread(notifyJob);
	}
    }
    
    @Override
    public void onMediaUpdateStarted(String snsId, String ownerId) {
	Logging.v("onMediaUpdateStarted", "---------------------------->" + snsId+ " " + ownerId);
    }

    @Override
    public void onMediaUpdateFail(String snsId, String ownerId,final Exception e) {
	Logging.v("onMediaUpdateFail", "---------------------------->" + snsId+ " " + ownerId);
	ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
    }

    /**
     * Redraws the current tab after a media update ends.
     */
    @Override
    public void onMediaUpdateFinished(String snsId, String userId, int totalCount) {
	runOnUiThread(notifyJob);
    }
    
    
     /**
      * Row map for the dialog. The image starts as the no-image drawable id, and getImage replaces
      * it with the avatar.
      */
     private HashMap<String, Object> mapConvert(FriendEntry entry){
	HashMap<String, Object> map = new HashMap<String, Object>();
        String userName = entry.getUserName();
        map.put("friendName", userName);
        Logging.d("ProfileView","friendName["+userName+"]");
        map.put("imageView",R.drawable.port_linkbook_noimage);
        map.put("friendId",entry.getOwnerId());
        map.put("URL",entry.getAvatarUrl());
        return map;
	
    }

    /**
     * Returns an unstarted thread that fetches the friend's avatar, stores the bitmap in that
     * friend's row found by friendId and redraws the dialog list on the UI thread.
     */
    protected Thread getImage(final FriendEntry friendEntry) {
        Thread imageThread = new Thread (new Runnable() { 
                public void run() { 
                    Bitmap photo = null;
	    	    try {
	    		photo =  mProfileFacade.getProfileAvatar(mSnsId, null, mUserId, friendEntry.getAvatarUrl());
	    	    } catch (Exception e) {
	    		e.printStackTrace();
	    	    }
	            if (photo != null && mMutualAdapterList != null) {
			int idx =findPosition(friendEntry);
			if(idx != -1){
			    HashMap<String, Object> tmap = (HashMap<String, Object>)mMutualAdapterList.get(idx);
			    tmap.put("imageView", photo);
			    mMutualAdapterList.set(idx, tmap);
			}
			if(mSA != null){
			    runOnUiThread(new Runnable() {
				public void run() {
				 mSA.notifyDataSetChanged();
				}
			    });
			}
	           }
                } 
            }); 
        
        return imageThread;
    } 

    // Index of the entry's row in the mutual friends list, or -1 if absent.
    private int findPosition(FriendEntry friendEntry) {
	// Rows are matched on the "friendId" key; null rows and null ids are skipped.
	if (mMutualAdapterList != null && friendEntry != null) {
	    for (int i = 0; i < mMutualAdapterList.size(); i++) {
		HashMap<String, Object> obj = mMutualAdapterList.get(i);
		if (obj != null) {
		    String oId = (String) obj.get("friendId");
		    if (oId != null && oId.equals(friendEntry.getOwnerId())) {
			return i;
		    }
		}
	    }
	}
	return -1;
    }

    @Override
    public void onProfileUpdateFinished() {
        
    }


    /**
     * End of a friend-entry page. For "ProfileView" lists on a non-friend profile, it fills the
     * mutual block and the header count, then either builds the dialog on first use or updates
     * moreButton and redraws.
     */
    @Override
    public void onFriendEntryFinished(String friendType, boolean isNextPage) {

        this.mNextPage = isNextPage;
        Logging.d("ProfileView", "onFriendEntryFinished");

        if (friendType.equals("ProfileView")) {
            if (!IsMeOrFriend()) {
                if (mutualList != null && !mutualList.isEmpty()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setMutualFriend();
                            uploadTime.setText(getString(R.string.mutual_info,
                                    mutualList.get(0).getMutualFriendCnt()));

                            nReq = mProfileFacade.isFriendRqt(mSnsId, mUserId, mOwnerId);

                            if (nReq == 1) {
                                addFriendsBtn.setImageResource(R.drawable.spinner_black_20);
                            } else {
                                // 0 is View.VISIBLE.
                                addFriendsBtn.setVisibility(0);
                                addFriendsBtn.setOnTouchListener(addFriTouch);
                            }
                            uploadTime.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    showMutualFriendsList();
                                }
                            });
                        }
                    });
                }

                if (mutualDialog == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prepareMutualFriendsList();
                        }
                    });
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mNextPage) {
                                moreButton.setEnabled(true);
                            }
                            else {
                                if (moreButton != null)
                                    moreButton.setVisibility(View.GONE);
                            }
                            mSA.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Each mutual friend of type "ProfileView" goes into mutualList and the dialog rows, and its
     * avatar fetch starts at once.
     */
    @Override
    public void onFriendEntryUpdated(FriendEntry friendEntry) {

        String str = friendEntry.getFriendType();

        if (str.equals("ProfileView")) {
            mutualList.add(friendEntry);

            if (mMutualAdapterList != null) {
                mMutualAdapterList.add(mapConvert(friendEntry));
                final Thread t = getImage(friendEntry);
                t.start();
            }
        }
    }

    @Override
    public void onFriendEntryStarted(String friendType) {}

    @Override
    public void onFeedAttachmentStarted() {}

    @Override
    public void onFriendEntryFail(String friendType, SnsException e) {}

    // =========================================================================
    // Message Handlers Implementation
    // =========================================================================

    private class ImageFetchHandler extends Handler {
        /**
         * Message 1 carries an image view whose bitmap is now cached; nothing is applied once the
         * activity is finishing.
         */
        @Override
        public void handleMessage(Message message) {
            if (isFinishing())
                return;

            switch (message.what) {
                case 1: {
                    ImageView imageView = (ImageView)message.obj;
                    if (imageView != null) {
                        String key = null;

                        if (imageView.getTag() instanceof Feed) {
                            key = ((Feed)imageView.getTag()).getAuthorId();
                        }
                        else {
                            key = ((MediaFolder)imageView.getTag()).getCoverFileId();
                        }

                        if (key != null) {
                            SoftReference<Bitmap> photoRef = mPhotoCache.get(key);
                            if (photoRef != null) {
                                Bitmap photo = photoRef.get();

                                // A soft reference cleared by the collector leaves no bitmap, so
                                // the stale entry is removed and the view keeps its placeholder.
                                if (photo == null) {
                                    mPhotoCache.remove(key);
                                }
                                else {
                                    synchronized (imageView) {
                                        String currentUserId = null;

                                        if (imageView.getTag() instanceof Feed) {
                                            currentUserId = ((Feed)imageView.getTag()).getAuthorId();
                                        }
                                        else {
                                            currentUserId = ((MediaFolder)imageView.getTag()).getCoverFileId();
                                        }

                                        // The view may have been recycled for another row since
                                        // the load started, so the bitmap is applied only when the
                                        // view's current key still equals the cached key.
                                        if (currentUserId.equals(key)) {
                                            imageView.setImageBitmap(photo);
                                            mItemsMissingImages.remove(imageView);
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
    }

    // =========================================================================
    // Image Loading/Caching Runnables
    // =========================================================================

    private class ImageLoader implements Runnable {

        /**
         * Key of this load: the author id for feed avatars, or the cover file id for album covers.
         */
        private String key;
        private ImageView mImageView;
        private String avaUrl;

        public ImageLoader(String key, String avaUrl, ImageView view) {
            this.key = key;
            this.avaUrl = avaUrl;
            mImageView = view;
        }

        @Override
        public void run() {
            // Feed avatars come from the profile facade using key and avaUrl; album covers come
            // from the media facade by folder id.
            if (!isFinishing()) {
                Bitmap photo = null;
                try {
                    if (mImageView.getTag() instanceof Feed) {
                        photo = mProfileFacade.getProfileAvatar(mSnsId, mUserId, key, avaUrl);
                    }
                    else {
                        MediaFolder item = (MediaFolder)mImageView.getTag();

                        photo = mMediaFacade.getThumbnailMediaTitleImage(
                                mSnsId, mUserId, mOwnerId, item.getFolderId(), 0, 0);
                    }
                }
                catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                if (photo != null) {
                    final Bitmap fetched = photo;
                    // The cache write is posted before the message is sent, and the handler queue
                    // runs them in that order, so the entry exists when message 1 is handled.
                    mImageFetchHandler.post(new Runnable() {
                        public void run() {
                            mPhotoCache.put(key, new SoftReference<Bitmap>(fetched));
                        }
                    });
                    Logging.d("SU", "new avatar get " + this.key);

                    // Notify the main UI thread
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = mImageView;
                    mImageFetchHandler.sendMessage(msg);
                }
            }
        }
    }

    private class PhotoListAdapter extends BaseAdapter {
        public PhotoListAdapter(Context context)
        {}

        /**
         * A placeholder folder at index 0 turns every row into emptyLayout. Otherwise rows reuse a
         * holder kept in the view's tag and show the name, date, file count and cover.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoViewHolder photoHolder;

            if (mediaFolders.get(0).getFolderId() != null && mediaFolders.get(0).getFolderId().equalsIgnoreCase("empty")) {
                isEmpty = true;

                return emptyLayout;
            }
            else {
                if (convertView != null && convertView.getTag() != null) {

                }
                else {

                    convertView = mInflater.inflate(R.layout.media_folder_list_item, parent, false);

                    photoHolder = new PhotoViewHolder();
                    photoHolder.folderNameView = (TextView)convertView.findViewById(R.id.item_foleder_name);
                    photoHolder.countView = (TextView)convertView.findViewById(R.id.item_folder_count);
                    photoHolder.imageView = (ImageView)convertView.findViewById(R.id.item_photo_image);
                    photoHolder.dateView = (TextView)convertView.findViewById(R.id.item_folder_date);
                    convertView.setTag(photoHolder);
                }
                if (convertView != null && convertView.getTag() != null) {
                    photoHolder = (PhotoViewHolder)convertView.getTag();
                }
                else
                {
                    return null;
                }

                MediaFolder item = (MediaFolder)getItem(position);
                if (item == null)
                    return convertView;

                int photoCount = item.getFileCnt();

                String name = null;

                if (item.getFolderName() != null) {

                    name = item.getFolderName().toString();
                    Display display = getWindow().getWindowManager().getDefaultDisplay();

                    int nMaxValue;
                    // Portrait screens cut folder names to 16 characters and landscape to 40, so a
                    // 20-character name in portrait shows its first 16 characters plus "...".
                    if (display.getHeight() > display.getWidth()) {

                        nMaxValue = 16;
                    }
                    else {
                        nMaxValue = 40;
                    }

                    if (item.getFolderName().length() > nMaxValue) {
                        name = name.substring(0, nMaxValue);
                        name += "...";
                    }

                }

                photoHolder.folderNameView.setText(name == null ? "" : name);

                if (item.getPublished() != null) {
                    String published = null;

                    // The relative date text is computed once and stored on the folder, so
                    // scrolling does not recompute it.
                    if (item.getTextPublished() == null) {

                        published = Util.getRelativeTimeSpanString(ProfileView.this,
                                item.getPublished(),
                                new Date(System.currentTimeMillis()));
                        photoHolder.dateView.setText(published);
                        item.setTextPublished(published);

                    }
                    else {

                        published = item.getTextPublished();
                        photoHolder.dateView.setText(published);

                    }
                }
                else {
                    photoHolder.dateView.setVisibility(View.GONE);
                }

                // Counts below 10 get a leading zero: 7 shows "[07]" and 12 shows "[12]".
                if (photoCount < 10) {
                    photoHolder.countView.setText("[0" + photoCount + "]");
                }
                else {
                    photoHolder.countView.setText("[" + photoCount + "]");
                }

                // Covers are shown only for non-empty folders with ids. The cache key is the cover
                // file id, the same key sendFetchImageMessage and the handler use.
                if (photoCount != 0 && item.getFolderId() != null && item.getCoverFileId() != null) {
                    String fUrl;

                    fUrl = item.getCoverFileId();
                    SoftReference<Bitmap> avatarRef = mPhotoCache.get(fUrl);

                    Bitmap avatar = null;
                    if (avatarRef != null) {
                        avatar = avatarRef.get();
                        if (avatar == null) {
                            // The cached bitmap has been reclaimed
                            mPhotoCache.remove(fUrl);
                        }
                    }

                    // The tag must be set before the fetch, because sendFetchImageMessage and the
                    // handler read the key from it.
                    photoHolder.imageView.setTag(item);

                    if (avatar != null) {
                        photoHolder.imageView.setImageBitmap(avatar);
                    }
                    else {
                        photoHolder.imageView.setImageResource(R.drawable.ic_contact_list_picture);
                        mItemsMissingImages.add(photoHolder.imageView);

                        // Only fetch the image while the list is not flinging
                        if (mListViewScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                            sendFetchImageMessage(photoHolder.imageView);
                        }
                    }
                }
                return convertView;
            }
        }

        @Override
        public int getCount() {
            // Null after a failed load, which counts as no rows.
            return (mediaFolders == null) ? 0 : mediaFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class PhotoViewHolder {
            TextView folderNameView;
            TextView countView;
            ImageView imageView;
            TextView dateView;
        }
    }

    /**
     * Clickable span that forwards clicks to a listener; the text view needs LinkMovementMethod
     * for the span to receive them.
     */
    private class LinkText extends ClickableSpan {

        View.OnClickListener mListener;

        public LinkText(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setAntiAlias(true);
        }
    }


    /**
     * Bold span that also sets fake bold and dithering on the paint.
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
     * Adapter over feedList for the wall rows; the list is changed by the methods at its end or
     * directly through feedList.
     */
    private class WallListAdapter extends ArrayAdapter<Feed> {
        private final Context mContext;
        private final int mTextViewResourceId;
        private final LayoutInflater mInflater;
        class ViewHolder {
            TextView displayName;
            TextView MessageView;
            TextView publishedView;
            QuickSnsBadge quickFrame;
            ImageView newIconView;
            ImageView photoPublishedIconView;
            ImageView[] postedImageView = new ImageView[3];
            FrameLayout[] frameLayout = new FrameLayout[3];
            LinearLayout cLay;
            LinearLayout lLay;
            TextView cmtView;
            TextView likeView;
            Button albumNameView;
            TextView newPhotoNumView;
            Button attachName;
            TextView attachDesc;
            Button wtwIconView;
            Bitmap bitmap;
            CheckBox checkBox;
        }
        /**
         * Returning false leaves long clicks unconsumed, so the list's context menu still opens.
         */
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false; // false: events still fired
            }
        };

        public WallListAdapter(Context context, int textViewResourceId, List<Feed> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
            mTextViewResourceId = textViewResourceId;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Builds one wall row: author badge and avatar, name and message, up to three attachment
         * thumbnails with links, the date with its source, comment and like counts, and the
         * multi-select check box.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A placeholder at index 0 makes the row emptyLayout; getCount is then 1.
            if (feedList.get(0).getFeedId() != null && feedList.get(0).getFeedId().equalsIgnoreCase("empty")) {
                isEmpty = true;
                return emptyLayout;
            }

            ViewHolder holder;
            View listItemView=convertView;

            if(listItemView==null ||  listItemView.getTag()==null){
                listItemView=mInflater.inflate(mTextViewResourceId, null,false);
                holder = new ViewHolder();
                holder.displayName = (TextView) listItemView.findViewById(R.id.item_displayname);
                holder.MessageView = (TextView) listItemView.findViewById(R.id.item_message);
                holder.publishedView = (TextView) listItemView.findViewById(R.id.item_published);
                holder.quickFrame = (QuickSnsBadge) listItemView.findViewById(R.id.quick_frame);
                holder.newIconView = (ImageView) listItemView.findViewById(R.id.item_new_icon);
                holder.photoPublishedIconView = (ImageView) listItemView.findViewById(R.id.item_published_photo_icon);
                holder.postedImageView[0] = (ImageView) listItemView.findViewById(R.id.item_posted_image);
                holder.postedImageView[1] = (ImageView) listItemView.findViewById(R.id.item_posted_image2);
                holder.postedImageView[2] = (ImageView) listItemView.findViewById(R.id.item_posted_image3);
                holder.frameLayout[0] = (FrameLayout) listItemView.findViewById(R.id.frame_posted_image);
                holder.frameLayout[1] = (FrameLayout) listItemView.findViewById(R.id.frame_posted_image2);
                holder.frameLayout[2] = (FrameLayout) listItemView.findViewById(R.id.frame_posted_image3);
                holder.cLay = (LinearLayout) listItemView.findViewById(R.id.item_comment_layout);
                holder.lLay = (LinearLayout) listItemView.findViewById(R.id.item_like_layout);
                holder.cmtView = (TextView) listItemView.findViewById(R.id.item_comments_link);
                holder.likeView = (TextView) listItemView.findViewById(R.id.item_like_link);
                holder.albumNameView = (Button) listItemView.findViewById(R.id.item_album_link);
                holder.newPhotoNumView = (TextView) listItemView.findViewById(R.id.item_new_photo_num);
                holder.attachName = (Button) listItemView.findViewById(R.id.full_desc_attach_name);
                holder.attachDesc = (TextView) listItemView.findViewById(R.id.full_desc_description);
                holder.wtwIconView = (Button) listItemView.findViewById(R.id.item_wtw_link);
                holder.checkBox = (CheckBox) listItemView.findViewById(R.id.item_check);
                listItemView.setTag(holder);
            }

            else if(listItemView!=null && listItemView.getTag()!=null){
                holder=(ViewHolder)listItemView.getTag();
                // A reused row gets the placeholder avatar first, so it does not keep the previous
                // author's picture until the cache or a fetch supplies one.
                holder.newIconView.setImageResource(R.drawable.port_linkbook_noimage);
            }

            else{
                return null;
            }

            if (InfoUtil.isOptimusGuiEnabled()) {
                holder.checkBox.setButtonDrawable(R.drawable.btn_faves_checkbox_optimus);
            } else {
                holder.checkBox.setButtonDrawable(R.drawable.btn_faves_checkbox);
            }

            final Feed wallFeed = getChild(position);
            final int commentCnt = wallFeed.getCommentCnt();
            final int likeCnt = wallFeed.getLikeCnt();
            final String detail;

            if (wallFeed != null && wallFeed.getUserId() != null) {
                // Every optional part is hidden first because views are recycled; the code below
                // turns on only what this feed needs.
                holder.photoPublishedIconView.setVisibility(View.GONE);
                holder.attachName.setVisibility(View.GONE);
                holder.attachDesc.setVisibility(View.GONE);
                holder.albumNameView.setVisibility(View.GONE);
                holder.newPhotoNumView.setVisibility(View.GONE);
                for (int i = 0; i < 3; i++) {
                    holder.postedImageView[i].setVisibility(View.GONE);
                    holder.frameLayout[i].setVisibility(View.GONE);
                }

                holder.wtwIconView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                holder.cLay.setVisibility(View.GONE);
                holder.lLay.setVisibility(View.GONE);

                final String auId = wallFeed.getAuthorId();
                final String owId = wallFeed.getOwnerId();
                // The wall-to-wall link shows for posts that carry a wall-to-wall id and were
                // written by someone other than the wall owner; tapping it opens the exchange
                // between author and owner.
                if (!Util.isEmpty(wallFeed.getWallToWallId()) && !auId.equals(owId)) {
                    SpannableStringBuilder descBuilder = new SpannableStringBuilder();
                    CharSequence list = getString(R.string.link_wall_to_wall);
                    descBuilder.append(list);
                    descBuilder.setSpan(new BoldText(Typeface.BOLD), 0, list.length(),
                            Spannable.SPAN_COMPOSING);

                    holder.wtwIconView.setFocusable(false);
                    holder.wtwIconView.setTextColor(R.color.rgb_59_89_152);
                    holder.wtwIconView.setBackgroundResource(R.drawable.facebook_walltowall_bg_nor);
                    holder.wtwIconView.setText(descBuilder);
                    holder.wtwIconView.setVisibility(View.VISIBLE);

                    holder.wtwIconView.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View wtwView, MotionEvent ev) {
                            boolean consumed = false;
                            // In multi-select the touch is consumed, so the link does nothing;
                            // otherwise it returns false after handling, so the button reacts as
                            // well.
                            if (isCheckBoxDisplay) {
                                consumed = true;
                            } else {
                                final int action = ev.getAction();
                                switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    wtwView.setBackgroundResource(R.drawable.facebook_walltowall_bg_pre);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    wtwView.setBackgroundResource(R.drawable.facebook_walltowall_bg_nor);
                                    Intent intent = new Intent("com.lge.sns.profile.intent.action.VIEW_PROFILE_WTW");
                                    intent.putExtra("sns_id", mSnsId);
                                    intent.putExtra("user_id", mUserId);
                                    intent.putExtra("author_id", auId);
                                    intent.putExtra("owner_id", owId);
                                    startActivity(intent);
                                    Logging.d("SU", "WTW =>" + auId + "/" + owId);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    wtwView.setBackgroundResource(R.drawable.facebook_walltowall_bg_nor);
                                    break;
                                default:
                                }
                            }
                            return consumed;
                        }
                    });
                }

                // Quick badge for the post's author.
                holder.quickFrame.assignInfo(null, null, null);
                holder.quickFrame.setEnabled(false);

                // Badge rules, skipped while flinging. On the own profile the badge works for
                // friend authors; on a friend's profile for authors other than the owner and the
                // row's user; otherwise for any author other than the owner.
                if (mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING) {
                    if (myProfile) {
                        if (wallFeed.getIsFriend() == 1) {
                            holder.quickFrame.assignInfo(mSnsId, mUserId, auId);
                            holder.quickFrame.setEnabled(true);
                        }
                    }

                    else {
                        if (mProfile != null && mProfile.getIsFriend() == 1) {
                            if (auId.equals(owId)) {
                                holder.quickFrame.assignInfo(null, null, null);
                                holder.quickFrame.setEnabled(false);
                            } else if (!auId.equals(wallFeed.getUserId())) {
                                holder.quickFrame.assignInfo(mSnsId, mUserId, auId, "N");
                                holder.quickFrame.setEnabled(true);
                            }
                        }

                        else {
                            if (!auId.equals(owId)) {
                                holder.quickFrame.assignInfo(mSnsId, mUserId, auId, "N");
                                holder.quickFrame.setEnabled(true);
                            }
                        }
                    }
                }

                holder.newIconView.setTag(wallFeed);
                // Avatars are cached by author id; a cleared reference is dropped and the avatar
                // is fetched again.
                SoftReference<Bitmap> reference = mPhotoCache.get(auId);
                Bitmap b = null;
                if (reference != null) {
                    b = reference.get();
                    if (b == null) {
                        mPhotoCache.remove(auId);
                    }
                }
                if (b != null) {
                    holder.newIconView.setImageBitmap(b);
                } else {

                    holder.newIconView.setImageResource(R.drawable.port_linkbook_noimage);
                    mItemsMissingImages.add(holder.newIconView);
                    if (mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING) {
                        // If the list is flung, we will fetch the missing image once the list scrolling stops.

                        sendFetchImageMessage(holder.newIconView);
                    }
                }

                final String tmpDpName;
                String displayName = wallFeed.getDisplayName();
                SpannableStringBuilder descBuilder = new SpannableStringBuilder();
                descBuilder.append(displayName);
                // This builder first styles the name field only; it is then cleared and reused for
                // the message line.
                descBuilder.setSpan(new ForegroundColorSpan(Color.alpha(20)), 0, displayName.length(),
                        Spannable.SPAN_COMPOSING);
                holder.displayName.setText(descBuilder);
                tmpDpName = displayName;
                holder.displayName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a name other than the profile owner's opens that author's
                        // profile.
                        if (mProfile != null && !tmpDpName.equals(mProfile.getDisplayName())) {
                            callProfile(auId);
                        }
                    }
                });

                descBuilder.clear();
                if (Util.isEmpty(displayName)) {
                    displayName = wallFeed.getUserName();
                }
                if (displayName == null) {
                    displayName = "";
                }
                // The message line starts with the name in bold blue. The name falls back to the
                // user name, and then to an empty string.
                descBuilder.append(displayName + " ");
                descBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), 0, displayName.length(),
                        Spannable.SPAN_COMPOSING);
                descBuilder.setSpan(new BoldText(Typeface.BOLD), 0, displayName.length(),
                        Spannable.SPAN_COMPOSING);
                Integer resId = null;
                // Category icons: photo, video, link or swf, note and event each get one.
                // profileStatus and unknown categories get none and take the plain-message branch
                // further down.
                if (wallFeed.getCategory() != null) {
                    if (wallFeed.getCategory().equals("photo")) {
                        resId = R.drawable.facebook_icon_small_photo;
                    } else if (wallFeed.getCategory().equals("profileStatus")) {
                        resId = null;
                    } else if (wallFeed.getCategory().equals("video")) {
                        resId = R.drawable.facebook_icon_small_video;
                    } else if (wallFeed.getCategory().equals("link") || wallFeed.getCategory().equals("swf")) {
                        resId = R.drawable.facebook_icon_small_link;
                    } else if (wallFeed.getCategory().equals("note")) {
                        resId = R.drawable.facebook_icon_small_memo;
                    } else if (wallFeed.getCategory().equals("event")) {
                        resId = R.drawable.facebook_icon_small_event;
                    }
                }

                if (resId != null) {
                    if (wallFeed.getCategory().equals("photo") || wallFeed.getCategory().equals("link")
                            || wallFeed.getCategory().equals("swf") || wallFeed.getCategory().equals("video")
                            || wallFeed.getCategory().equals("note") || wallFeed.getCategory().equals("event")) {
                        if (wallFeed.getFeedAttachmentCnt() > 0) {
                            List<FeedAttachment> list = null;
                            int cnt = wallFeed.getFeedAttachmentCnt();
                            // At most three thumbnails are shown, even when the feed has more
                            // attachments.
                            if (cnt > 3) {
                                cnt = 3;
                            }
                            for (int i = 0; i < cnt; i++) {
                                list = wallFeed.getFeedAttachment();
                                String uri = null;
                                // While flinging, uri stays null, so no thumbnail is loaded.
                                if (mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING && list != null
                                        && list.size() > i) {
                                    uri = list.get(i).getThumbnailFile();
                                    // Bypass real download if it is a fling.
                                }
                                if (uri != null) {
                                    if (list != null && list.size() > i
                                            && list.get(i).getMediaType().equals("others")) {
                                        holder.bitmap = null;
                                        holder.postedImageView[i].setVisibility(View.GONE);
                                        holder.frameLayout[i].setVisibility(View.GONE);
                                    } else {
                                        // Thumbnails are cached in the static map by thumbnail
                                        // URI; a cache miss loads through the media facade on this
                                        // thread.
                                        Bitmap map = attachThumbMap.get(uri);
                                        if (map == null) {
                                            holder.bitmap = mMediaFacade.getAttachmentPhoto(mSnsId, uri);
                                            if (holder.bitmap != null) {
                                                attachThumbMap.put(uri, holder.bitmap);
                                            }
                                            Logging.d("ProfileView", "attachThumbMap.put " + uri);
                                        } else {
                                            holder.bitmap = attachThumbMap.get(uri);
                                            Logging.d("ProfileView", "attachThumbMap.get " + uri);
                                        }
                                    }

                                } else {
                                    holder.bitmap = null;
                                }
                                if (holder.bitmap != null) {
                                    holder.postedImageView[i].setImageBitmap(holder.bitmap);
                                    if (list != null && list.size() > i
                                            && list.get(i).getMediaType().equals("others")) {
                                        holder.bitmap = null;
                                        holder.postedImageView[i].setVisibility(View.GONE);
                                        holder.frameLayout[i].setVisibility(View.GONE);
                                    } else {
                                        holder.postedImageView[i].setVisibility(View.VISIBLE);
                                    }
                                    holder.postedImageView[i].setFocusable(false);
                                    holder.attachName.setFocusable(false);
                                    if (list.size() > i
                                            && (wallFeed.getCategory().equals("photo")
                                                    || wallFeed.getCategory().equals("video")
                                                    || wallFeed.getCategory().equals("note") || wallFeed.getCategory()
                                                    .equals("event"))) {
                                        if (!(wallFeed.getCategory().equals("video")
                                                || wallFeed.getCategory().equals("note")
                                                || wallFeed.getCategory().equals("link")
                                                || wallFeed.getCategory().equals("swf") 
                                                || wallFeed.getCategory().equals("event"))) {
                                            // Photo thumbnails open the in-app viewer when the
                                            // viewer may see the album, that is own profile with
                                            // state 0 or states 1 and 3. The tag packs author id,
                                            // folder id, picture id, thumbnail, folder name and
                                            // owner nickname joined by "/". Other cases open the
                                            // attachment URL.
                                            if ((wallFeed.getIsFriend() == 0 && myProfile)
                                                    || wallFeed.getIsFriend() == 1 || wallFeed.getIsFriend() == 3) {
                                                holder.postedImageView[i].setTag(auId + "/"
                                                        + list.get(i).getFolderId() + "/"
                                                        + list.get(i).getPictureId() + "/"
                                                        + list.get(i).getThumbnailFile() + "/"
                                                        + list.get(i).getFolderName() + "/"
                                                        + wallFeed.getOwnerNickName());
                                                holder.postedImageView[i].setOnClickListener(list.get(i)
                                                        .getFolderName() == null ? linkToWebOnClickListener
                                                        : photoDetailOnClickListener);
                                                Logging.d("SU",
                                                        "link Url my =>"
                                                                + list.get(i)
                                                                .getAttachmentUrl());
                                            } else {
                                                holder.postedImageView[i].setTag(list.get(i).getAttachmentUrl());
                                                holder.postedImageView[i].setOnClickListener(linkToWebOnClickListener);
                                                Logging.d("SU",
                                                        "link Url =>"
                                                                + list.get(i)
                                                                .getAttachmentUrl());
                                            }
                                        } else {
                                            holder.postedImageView[i].setTag(list.get(i).getAttachmentUrl());
                                            holder.postedImageView[i].setOnClickListener(linkToWebOnClickListener);
                                            Logging.d("SU",
                                                    "link Url =>"
                                                            + list.get(i)
                                                            .getAttachmentUrl());
                                        }
                                    }
                                    holder.frameLayout[i].setVisibility(View.VISIBLE);
                                } else if (list != null && list.size() > i
                                        && list.get(i).getMediaType().equals("others")) {
                                    holder.postedImageView[i].setVisibility(View.GONE);
                                    holder.frameLayout[i].setVisibility(View.GONE);
                                } else if (!wallFeed.getCategory().equals("link")
                                        && !wallFeed.getCategory().equals("swf")
                                        && !wallFeed.getCategory().equals("note")
                                        && !wallFeed.getCategory().equals("video")
                                        && !wallFeed.getCategory().equals("event")) {
                                    holder.postedImageView[i].setImageResource(R.drawable.frame_list_picture_border_n);
                                    holder.postedImageView[i].setVisibility(View.VISIBLE);
                                    holder.frameLayout[i].setVisibility(View.VISIBLE);
                                }
                                // For video, note, link, swf and event, the thumbnail and title
                                // open the attachment URL. The description is built from the event
                                // time and place, or from the caption, the description and any
                                // extracted links.
                                if (list != null
                                        && (wallFeed.getCategory().equals("video")
                                                || wallFeed.getCategory().equals("note")
                                                || wallFeed.getCategory().equals("link")
                                                || wallFeed.getCategory().equals("swf") || wallFeed.getCategory().equals("event"))) {
                                    String iLink = list.get(i).getAttachmentUrl();
                                    holder.postedImageView[i].setTag(iLink);
                                    holder.postedImageView[i].setOnClickListener(linkToWebOnClickListener);
                                    String dValue = "";
                                    if (!Util.isEmpty(list.get(i).getAttachName())) {
                                        holder.attachName.setText(list.get(i).getAttachName());
                                        holder.attachName.setVisibility(View.VISIBLE);
                                        holder.attachName.setTag(list.get(i).getAttachmentUrl());
                                        holder.attachName.setOnClickListener(linkToWebOnClickListener);
                                        holder.attachName.setOnLongClickListener(longClickListener);
                                        if (wallFeed.getCategory().equals("event")) {
                                            dValue = "Time: " + list.get(i).getEventTime()
                                                    + "\nLocation: " + list.get(i).getEventLoc();
                                        } else {
                                            dValue += wallFeed.getCaption() + "\n";

                                            Logging.d("SU", wallFeed.getContent() + "=>" + wallFeed.getCaption());
                                            dValue += list.get(i).getDescript();
                                            if (wallFeed.getMoodFieldText() != null) {

                                                try {
                                                    String temp[] = mFeedFacade.getLinkList(mSnsId,
                                                            wallFeed.getMoodFieldText());

                                                    for (String link : temp) {
                                                        dValue += (link + "\n");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        holder.attachName.setVisibility(View.GONE);
                                        if (wallFeed.getCategory().equals("link")
                                                || wallFeed.getCategory().equals("swf")) {
                                            dValue += (wallFeed.getCaption() + "\n\n") + list.get(i).getDescript();
                                            if (wallFeed.getMoodFieldText() != null) {

                                                try {
                                                    String temp[] = mFeedFacade.getLinkList(mSnsId,
                                                            wallFeed.getMoodFieldText());

                                                    for (String link : temp) {
                                                        dValue += (link + "\n");
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    if (!Util.isEmpty(dValue)) {
                                        holder.attachDesc.setText(dValue);
                                        holder.attachDesc.setVisibility(View.VISIBLE);
                                        holder.attachDesc.setOnLongClickListener(longClickListener);
                                    } else {
                                        holder.attachDesc.setVisibility(View.GONE);
                                    }
                                }
                            }
                            if (wallFeed.getCategory().equals("photo") || wallFeed.getCategory().equals("video")) {
                                String albumName = null;
                                String folderId = null;
                                if (list != null && list.size() > 0) {
                                    albumName = list.get(0).getFolderName();
                                    folderId = list.get(0).getFolderId();
                                }
                                holder.albumNameView.setFocusable(false);
                                if (!Util.isEmpty(albumName)) {
                                    holder.albumNameView.setText(albumName);
                                    holder.albumNameView.setVisibility(View.VISIBLE);
                                    if ((wallFeed.getIsFriend() == 0 && myProfile)
                                            || wallFeed.getIsFriend() == 1 || wallFeed.getIsFriend() == 3) {
                                        // The same packed tag as on the thumbnails is set on the
                                        // album name, date and icon; albumDetailClickListener
                                        // reads only its first two parts.
                                        detail = auId + "/" + folderId + "/" + list.get(0).getPictureId() + "/"
                                                + list.get(0).getThumbnailFile() + "/"
                                                + list.get(0).getFolderName() + "/"
                                                + wallFeed.getOwnerNickName();
                                        holder.albumNameView.setTag(detail);
                                        holder.albumNameView.setOnClickListener(albumDetailClickListener);
                                        holder.publishedView.setTag(detail);
                                        holder.publishedView.setOnClickListener(albumDetailClickListener);
                                        holder.photoPublishedIconView.setTag(detail);
                                        holder.photoPublishedIconView.setOnClickListener(albumDetailClickListener);
                                    }
                                }
                                if (wallFeed.getCategory().equals("photo")) {
                                    String newPhotoNum = wallFeed.getCaption();
                                    if (!Util.isEmpty(newPhotoNum)) {
                                        // The caption holds the count of new photos; text that
                                        // does not parse gives 0.
                                        int nPhotoNum = 0;
                                        if (newPhotoNum != null) {
                                            try {
                                                nPhotoNum = Integer.parseInt(newPhotoNum);
                                            } catch (Exception npe) {
                                            }
                                        }
                                        Logging.d("SU", "new photo num : " + wallFeed.getCaption() + "/" + nPhotoNum);
                                        holder.newPhotoNumView.setText(getString(R.string.feed_new_photo_num,
                                                nPhotoNum));
                                        holder.newPhotoNumView.setVisibility(View.VISIBLE);
                                        holder.newPhotoNumView
                                        .setOnClickListener((albumName == null ? linkToWebOnClickListener
                                                : photoDetailOnClickListener));
                                    }

                                    else {
                                        holder.newPhotoNumView.setVisibility(View.GONE);
                                    }

                                }
                                holder.newPhotoNumView.setFocusable(false);
                            }
                        }
                        String val = wallFeed.getContent();
                        if (Util.isEmpty(val)) {
                            val = "";
                        }
                        descBuilder.append(val);
                        holder.MessageView.setText(descBuilder);
                        holder.photoPublishedIconView.setImageResource(resId);
                        holder.photoPublishedIconView.setVisibility(View.VISIBLE);
                    } else {
                        descBuilder.append(getString(resId));
                        holder.MessageView.setText(descBuilder);
                    }
                } else {

                    String meessage = wallFeed.getContent();
                    String temp = "";

                    if (wallFeed.getCategory() != null) {
                        if (wallFeed.getCategory().equals("link")) {
                            if (meessage != null) {
                                temp = " ";
                            }
                            // Link posts get a trailing space added to the message.
                            meessage = meessage.concat(temp + "");
                        }
                    }

                    descBuilder.append(meessage);
                    holder.MessageView.setText(descBuilder);
                    final List<FeedAttachment> list;
                    list = wallFeed.getFeedAttachment();
                    if (list != null && list.size() > 0) {
                        if (!Util.isEmpty(list.get(0).getAttachName())) {
                            holder.attachName.setText(list.get(0).getAttachName());
                            holder.attachName.setVisibility(View.VISIBLE);
                            holder.attachName.setTag(list.get(0).getAttachmentUrl());
                            holder.attachName.setOnClickListener(linkToWebOnClickListener);
                            holder.attachName.setOnLongClickListener(longClickListener);
                        }
                        String dValue = list.get(0).getDescript();

                        if (!Util.isEmpty(dValue)) {
                            holder.attachDesc.setText(dValue);
                            holder.attachDesc.setVisibility(View.VISIBLE);
                            holder.attachDesc.setOnLongClickListener(longClickListener);
                        } else {
                            holder.attachDesc.setVisibility(View.GONE);
                        }
                    }
                }
                holder.MessageView.setFocusable(false);
                // The date text is computed once per feed and cached, and onResume clears the
                // cache. Feeds with row id 0 are measured against the current time; others pass
                // the published date for both times. A source is appended as " via " plus the
                // source.
                if (wallFeed.getTextPublished() == null) {
                    Date publishedDate = wallFeed.getPublished();
                    String temp = null;
                    if (publishedDate != null) {
                        Date d = null;
                        if (wallFeed.get_Id() != 0) {
                            d = publishedDate;
                        } else {
                            d = new Date(System.currentTimeMillis());
                        }
                        temp = Util.getRelativeTimeSpanString(mContext, publishedDate, d, mSnsId);

                        if (!Util.isEmpty(wallFeed.getSource())) {
                            temp = temp + " via " + wallFeed.getSource();
                        }
                        holder.publishedView.setText(temp);
                        wallFeed.setTextPublished(temp);
                    }
                } else {
                    holder.publishedView.setText(wallFeed.getTextPublished());
                }
                descBuilder.clear();
                // Comment and like texts are formatted once and cached on the feed, with singular
                // strings for a count of 1.
                if (commentCnt > 0) {
                    if (Util.isEmpty(wallFeed.getTextComment())) {
                        if (commentCnt == 1) {
                            wallFeed.setTextComment(String.format(
                                    mStringCache.getString(R.string.link_one_comment), commentCnt));
                        } else {
                            wallFeed.setTextComment(String
                                    .format(mStringCache.getString(R.string.link_comments), commentCnt));
                        }
                    }
                    holder.cmtView.setText(wallFeed.getTextComment());
                    holder.cmtView.getPaint().setFakeBoldText(true);
                    holder.cLay.setVisibility(View.VISIBLE);
                } else {
                    holder.cLay.setVisibility(View.GONE);
                }
                holder.cmtView.setFocusable(false);
                holder.cmtView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        goToComment(wallFeed);
                    }
                });
                descBuilder.clear();
                if (likeCnt > 0) {
                    if (Util.isEmpty(wallFeed.getTextLike())) {
                        if (likeCnt == 1) {
                            wallFeed.setTextLike(getString(R.string.like_one_person));
                        } else {
                            wallFeed.setTextLike(String.format(
                                    mStringCache.getString(R.string.like_people), likeCnt));
                        }
                    }
                    holder.likeView.setText(wallFeed.getTextLike());
                    holder.likeView.getPaint().setFakeBoldText(true);
                    holder.lLay.setVisibility(View.VISIBLE);
                } else {
                    holder.lLay.setVisibility(View.GONE);
                }
                holder.likeView.setFocusable(false);
                holder.likeView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        goToComment(wallFeed);
                    }
                });
                holder.albumNameView.setOnClickListener(albumDetailClickListener);
                // In multi-select mode every link in the row stops responding and the check box
                // follows commentListForDel; a click on it toggles the selection through
                // addNRemoveDelList.
                if (isCheckBoxDisplay == true) {

                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.displayName.setClickable(false);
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

                    if ((String) commentListForDel.get(wallFeed.getFeedId()) != null) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                    holder.checkBox.setTag(wallFeed);
                    holder.checkBox.setOnClickListener(new OnClickListener() {
                        public void onClick(View mCheckBox) {

                            CheckBox checkBoxID = (CheckBox) mCheckBox;
                            boolean result;

                            Feed selectedFeed = (Feed) mCheckBox.getTag();
                            result = addNRemoveDelList(selectedFeed);
                            checkBoxID.setChecked(result);
                        }
                    });

                    if (commentListForDel.containsValue(wallFeed.getFeedId())) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                    holder.checkBox.setFocusable(false);
                    holder.quickFrame.assignInfo(null, null, null);
                    holder.quickFrame.setEnabled(false);

                } else {

                    holder.MessageView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (wallFeed != null) {
                                if (isCheckBoxDisplay == false) {
                                    goToComment(wallFeed);
                                }
                            }
                        }
                    });
                    holder.MessageView.setOnLongClickListener(longClickListener);

                    holder.cmtView.setClickable(true);
                    holder.likeView.setClickable(true);
                    holder.albumNameView.setClickable(true);
                    holder.publishedView.setClickable(true);
                    holder.displayName.setClickable(true);
                    holder.attachDesc.setClickable(true);
                    holder.attachName.setClickable(true);
                    holder.postedImageView[0].setClickable(true);
                    holder.postedImageView[1].setClickable(true);
                    holder.postedImageView[2].setClickable(true);
                }
            }
            return listItemView;
        }

        @Override
        public int getCount() {
            return (feedList == null) ? 0 : feedList.size();

        }

        /**
         * Null for indexes past the end, which lets callers ignore the footer row.
         */
        public Feed getChild(int childPosition) {
            return (feedList.size() > 0 && feedList.size() > childPosition) ? feedList.get(childPosition) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        // ========================================================================
        // Listeners
        // ========================================================================

        View.OnClickListener linkToWebOnClickListener = new View.OnClickListener() {
            // The view's tag holds the URL to open; the listener does nothing during multi-select.
            @Override
            public void onClick(View v) {
                if (!isCheckBoxDisplay) {
                    String linkUrl = (String)v.getTag();

                    Logging.d("SU", "link Url =>" + linkUrl);

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(linkUrl));
                    startActivity(intent);
                }
            }
        };

        /**
         * Image Click Listener
         */
        View.OnClickListener photoDetailOnClickListener = new View.OnClickListener() {
            // Splits the packed tag into six parts, so "7/55/901/t.jpg/Trip/nick" gives owner 7,
            // folder 55 and media 901. A folder the media facade does not know opens the gallery
            // with the raw ids; a known one opens its URI.
            @Override
            public void onClick(View v) {
                Logging.d("SU", "photoDetailOnClickListener click");
                if (!isCheckBoxDisplay) {
                    String fullid = (String)v.getTag();
                    if (fullid != null) {
                        String tags[] = fullid.split("/");
                        String oid = tags[0];
                        String fid = tags[1];
                        String mediaId = tags[2];
                        String attachType = tags[3];
                        String folderName = tags[4];
                        String folderUserName = (tags[5]);

                        MediaFolder mediaFolder = mMediaFacade.getMediaFolder(mSnsId, mUserId, oid,
                                fid);

                        if (mediaFolder == null) {
                            Logging.d("SU", "mediaFolder null " + fid + "::" + attachType + "::"
                                    + mediaId + "::");

                            Intent intent = new Intent(
                                    "com.lge.sns.media.action.PHOTO_GALLERY_VIEW");

                            intent.setType("vnd.android.cursor.item/vnd.lge.sns.media.file");

                            intent.putExtra("sns_id", mSnsId);
                            intent.putExtra("user_id", mUserId);
                            intent.putExtra("friends_id", oid);
                            intent.putExtra("folder_name", folderName);
                            intent.putExtra("folder_id", fid);
                            intent.putExtra("at_user_name", folderUserName);
                            intent.putExtra("media_id", mediaId);
                            intent.putExtra("file_id", attachType);
                            intent.putExtra("from_where", "wall");
                            startActivity(intent);

                        }
                        else {
                            Logging.d("SU", "mediaFolder not null " + mediaFolder.getFolderId()
                                    + "::" + attachType + "::" + mediaId + "::");

                            Intent intent = new Intent(
                                    "com.lge.sns.media.action.PHOTO_GALLERY_VIEW",
                                    mediaFolder.getUri());
                            intent.setType("vnd.android.cursor.item/vnd.lge.sns.media.file");
                            intent.putExtra("sns_id", mSnsId);
                            intent.putExtra("user_id", mUserId);
                            intent.putExtra("friends_id", oid);
                            intent.putExtra("folder_name", folderName);
                            intent.putExtra("folder_id", mediaFolder.getFolderId());
                            intent.putExtra("at_user_name", mediaFolder.getUserName());
                            intent.putExtra("media_id", mediaId);
                            intent.putExtra("file_id", attachType);
                            intent.putExtra("from_where", "wall");

                            startActivity(intent);
                        }

                    }
                }
            }

        };

        /**
         * Album Click Listener
         */
        View.OnClickListener albumDetailClickListener = new View.OnClickListener() {
            // Uses only the owner and folder ids from the packed tag. An unknown folder starts a
            // folder-list refresh and opens the grid view; a known folder with a URI opens that
            // URI.
            @Override
            public void onClick(View v) {
                String tagString = (String)v.getTag();
                if (tagString != null) {
                    String tags[] = tagString.split("/");
                    String oid = tags[0];
                    String fid = tags[1];

                    MediaFolder mediaFolder = null;
                    try {
                        mediaFolder = mMediaFacade.getMediaFolder(mSnsId, mUserId, oid, fid);
                        if (fid != null)
                            Logging.d("Folder ...................", fid);
                        else
                            Logging.d("Folder ...................", "Null................................");

                        if (mediaFolder == null) {
                            mMediaFacade.refreshMediaFolderList(mSnsId, mUserId, oid);

                            Intent intent = new Intent(
                                    "com.lge.sns.media.action.PHOTO_GRIDE_VIEW");
                            intent.putExtra("sns_id", mSnsId);
                            intent.putExtra("user_id", mUserId);
                            intent.putExtra("friends_id", oid);
                            intent.putExtra("folder_id", fid);
                            startActivity(intent);

                        }
                        else {
                            Logging.d("Folder ...................",
                                    "mediaFolder.getUri(): " + mediaFolder.getUri());
                            if (mediaFolder.getUri() != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        mediaFolder.getUri());
                                intent.putExtra("sns_id", mSnsId);
                                intent.putExtra("user_id", mUserId);
                                intent.putExtra("friends_id", oid);
                                startActivity(intent);
                            }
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
		 * Convenience constructor over feedList with no row layout id.
		 */
		public WallListAdapter()
		{
			this(ProfileView.this, 0, feedList);
		}
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Merges one attachment into its feed, found by feed id. An attachment with the same URL
		 * is replaced, otherwise the new one is appended. i is set to -1 to mark a replacement,
		 * because a finished loop leaves i at the list size.
		 */
		public void updateFeedAttachment(FeedAttachment feedAttach)
		{
			Logging.d("ProfileView","mAdapter.updateFeedAttachment()");
			Feed feed = null;
			int index = -1;
			for(int i = 0; i < feedList.size(); i++)
			{
				if(feedAttach.getFeedId().equals(feedList.get(i).getFeedId()))
				{
					index = i;
					break;
				}
			}

			if(index !=-1)
			{
				feed = feedList.get(index);
				Logging.d("ProfileView","updateFeedAttachment()-feed.getFeedId()=" + feed.getFeedId());
				ArrayList<FeedAttachment> attachmentList = feed.getFeedAttachment();
				if(attachmentList == null)
				{
					attachmentList = new ArrayList<FeedAttachment>();
				}
				if(attachmentList != null)
				{
					int i;
					for(i = 0; i < attachmentList.size(); i++)
					{
						// The URL is the attachment's identity within a feed.
						if(attachmentList.get(i).getAttachmentUrl() != null && attachmentList.get(i).getAttachmentUrl().equals(feedAttach.getAttachmentUrl()))
						{
							attachmentList.set(i, feedAttach);
							i = -1;
							break;
						}
					}
					if(i != -1)
					{
						attachmentList.add(feedAttach);
					}
					feed.setFeedAttachment(attachmentList);
					feedList.set(index, feed);
					runOnUiThread(notifyJob);
				}
			}
		}

		/**
		 * Inserts the feed by published date, newest first, and returns the index it was placed
		 * at.
		 */
		public int addFeed(Feed feed) {
			int position = findLocation(feedList, feed);
			feedList.add(position, feed);
			return position;
		}

		/**
		 * Returns the index of the first feed published at or before the new one, so with rows at
		 * 10:00 and 8:00 a 9:00 feed gets index 1. Rows without a date are skipped, and a feed
		 * without a date goes to the end.
		 */
		private int findLocation(List<Feed> tempFeedList, Feed feed) {
			int location = 0;
			if (tempFeedList == null)
				return location;
			int size = tempFeedList.size();
			if (feed == null)
				return size;

			Feed newFeed;

			for (int i = 0; i < size; i++) {
				newFeed = tempFeedList.get(i);
				if((newFeed != null) && (newFeed.getPublished()!= null) && (feed.getPublished() != null))
				{
					if (newFeed.getPublished().compareTo(feed.getPublished()) <= 0) {
						return i;
					}
				}

			}

			return size;
		}

		/**
		 * Returns the index of the feed with the same id, ignoring placeholders, or the list size
		 * when there is none.
		 */
		private int findFeed(Feed feed) {
			int size = 0;
			if (feedList != null) {
				size = feedList.size();
			}
			Feed temp = null;
			for (int index = 0; index < size; index++)
			{
				temp = feedList.get(index);
				if((temp != null) && (feed != null) &&
						(!temp.getFeedId().equalsIgnoreCase("empty") && 
								!feed.getFeedId().equalsIgnoreCase("empty")))
				{
					if(temp.getFeedId().equalsIgnoreCase(feed.getFeedId()))
					{
						return index;
					}
				}

			}

			return size;
		}

		/**
		 * Matches by row id, and the new copy keeps the old title.
		 */
		public void replaceFeed(Feed updatedFeed) {
			Logging.d("ProfileView", "mAdapter.replaceFeed()");
			if (updatedFeed == null)
				return;
			int position = -1;

			for (int i = 0; i < feedList.size(); i++) {
				if (updatedFeed.get_Id() == feedList.get(i).get_Id()) {
					updatedFeed.setTitle(feedList.get(i).getTitle());
					position = i;
					break;
				}
			}

			if (position != -1)
				feedList.set(position, updatedFeed);
		}

		/**
		 * Matches by feed id, and the new copy keeps the old title.
		 */
		public void updateFeed(Feed updatedFeed) {
			Logging.d("ProfileView", "mAdapter.updateFeed()");
			if (updatedFeed == null)
				return;
			int position = -1;

			for (int i = 0; i < feedList.size(); i++) {
				if (updatedFeed.getFeedId().equals(feedList.get(i).getFeedId())) {
					updatedFeed.setTitle(feedList.get(i).getTitle());
					position = i;
					break;
				}
			}

			if (position != -1)
				feedList.set(position, updatedFeed);
		}

		/**
		 * Unknown feeds are ignored because findFeed then returns the list size.
		 */
		public void removeFeed(Feed removedFeed) {
			if (removedFeed == null)
				return;
			int index = findFeed(removedFeed);
			Logging.d("ProfileView", "mAdapter.removeFeed()" + "size " + feedList.size() + "index : " + index);

			if (index < feedList.size()) {
				feedList.remove(index);
				notifyDataSetChanged();
			}
		}
    }

	/*
	 * Holds the adapters and the clickable text span used to show the profile's
	 * wall feeds and info block.
	 */

	private class InfoListAdapter extends BaseAdapter {
		/**
		 * The info tab is a single row built from mProfile and profileInfo.
		 */
		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return mProfile;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * An empty profileInfo gives emptyLayout, while a null one inflates the layout with its
		 * default visibility. Each field is shown only when its value is non-empty; a missing key
		 * leaves that field at the layout default.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Logging.d("SU","info getview");

			if(profileInfo != null && profileInfo.size() == 0 ){
				isEmpty = true;
				return emptyLayout;
			}

			final Profile getedProfile = mProfile;
			View view = mInflater.inflate(R.layout.profile_list_info, parent, false);

			TextView networks = (TextView)view.findViewById(R.id.profile_networks);
			TextView gender = (TextView)view.findViewById(R.id.profile_gender);
			TextView work = (TextView)view.findViewById(R.id.profile_work);
			TextView birthday = (TextView)view.findViewById(R.id.profile_birthday);
			TextView interestedIn = (TextView)view.findViewById(R.id.profile_interested_in);
			TextView lookingFor = (TextView)view.findViewById(R.id.profile_looking_for);
			TextView hometown = (TextView)view.findViewById(R.id.profile_hometown);
			TextView relationshipStatus = (TextView)view.findViewById(R.id.profile_relationship_status);
			TextView email = (TextView)view.findViewById(R.id.profile_email);
			TextView mobile = (TextView)view.findViewById(R.id.profile_mobile);
			TextView land = (TextView)view.findViewById(R.id.profile_land);
			TextView IM = (TextView)view.findViewById(R.id.profile_IM);
			TextView address = (TextView)view.findViewById(R.id.profile_address);
			TextView website = (TextView)view.findViewById(R.id.profile_website);

			TextView text_networks = (TextView)view.findViewById(R.id.text_networks);
			TextView text_gender = (TextView)view.findViewById(R.id.text_gender);
			TextView text_work = (TextView)view.findViewById(R.id.text_work);
			TextView text_birthday = (TextView)view.findViewById(R.id.text_birth_day);
			TextView text_interestedIn = (TextView)view.findViewById(R.id.text_interested_in);
			TextView text_lookingFor = (TextView)view.findViewById(R.id.text_looking_for);
			TextView text_hometown = (TextView)view.findViewById(R.id.text_hometown);
			TextView text_relationshipStatus = (TextView)view.findViewById(R.id.text_relationship_status);
			TextView text_email = (TextView)view.findViewById(R.id.text_email);
			TextView text_mobile = (TextView)view.findViewById(R.id.text_mobile);
			TextView text_land = (TextView)view.findViewById(R.id.text_land);
			TextView text_IM = (TextView)view.findViewById(R.id.text_IM);
			TextView text_address = (TextView)view.findViewById(R.id.text_address);
			TextView text_website = (TextView)view.findViewById(R.id.text_website);

			ImageView ico_email = (ImageView)view.findViewById(R.id.email_icon);
			ImageView ico_mobile = (ImageView)view.findViewById(R.id.mobile_icon);
			ImageView ico_land = (ImageView)view.findViewById(R.id.land_icon);
			ImageView ico_im = (ImageView)view.findViewById(R.id.im_icon);

			if(profileInfo != null)
			{

				String tmp;

				SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

				tmp = profileInfo.get("Network");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_networks.setVisibility(View.VISIBLE);
						networks.setVisibility(View.VISIBLE);
						networks.setText(tmp);
					}else {
						text_networks.setVisibility(View.GONE);
						networks.setVisibility(View.GONE);						
					}
				}

				tmp = profileInfo.get("Gender");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_gender.setVisibility(View.VISIBLE);
						gender.setVisibility(View.VISIBLE);
						gender.setText(tmp);
					}else {
						text_gender.setVisibility(View.GONE);
						gender.setVisibility(View.GONE);						
					}
				}

				if(getedProfile.getWork() != null ){
					if(getedProfile.getWork().toString().length() > 0) {
						text_work.setVisibility(View.VISIBLE);
						work.setVisibility(View.VISIBLE);
						work.setText(getedProfile.getWork().toString());
					} else {
						text_work.setVisibility(View.GONE);
						work.setVisibility(View.GONE);						
					}
				}

				if(getedProfile.getBirthday() != null) {
					if(getedProfile.getBirthday().toString().length() > 0) {
						text_birthday.setVisibility(View.VISIBLE);
						birthday.setVisibility(View.VISIBLE);	
						birthday.setText(getedProfile.getBirthday().toString());
					} else {
						text_birthday.setVisibility(View.GONE);
						birthday.setVisibility(View.GONE);
					}
				}

				tmp = profileInfo.get("InterestedIn");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_interestedIn.setVisibility(View.VISIBLE);
						interestedIn.setVisibility(View.VISIBLE);
						interestedIn.setText(tmp.toString());
					} else {
						text_interestedIn.setVisibility(View.GONE);
						interestedIn.setVisibility(View.GONE);
					}
				}

				tmp = profileInfo.get("Lookingfor");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_lookingFor.setVisibility(View.VISIBLE);
						lookingFor.setVisibility(View.VISIBLE);
						lookingFor.setText(tmp);
					} else {
						text_lookingFor.setVisibility(View.GONE);
						lookingFor.setVisibility(View.GONE);			
					}
				}

				tmp = profileInfo.get("CityTown");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_hometown.setVisibility(View.VISIBLE);
						hometown.setVisibility(View.VISIBLE);
						hometown.setText(tmp);
					} else {
						text_hometown.setVisibility(View.GONE);
						hometown.setVisibility(View.GONE);
					}
				}

				tmp = profileInfo.get("RelationshipStatus");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_relationshipStatus.setVisibility(View.VISIBLE);
						relationshipStatus.setVisibility(View.VISIBLE);
						relationshipStatus.setText(tmp);
					} else {
						text_relationshipStatus.setVisibility(View.GONE);
						relationshipStatus.setVisibility(View.GONE);
					}
				}

				final String strEmail = getedProfile.getEmail();

				if(getedProfile.getEmail() != null) {
					if(strEmail.length() > 0) {
						text_email.setVisibility(View.VISIBLE);
						email.setVisibility(View.VISIBLE);
						ico_email.setVisibility(View.VISIBLE);
						stringBuilder.append(strEmail);
						email.setTag(strEmail);

						ico_email.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								emailCall(strEmail);
							}
						});

						// The e-mail text and its icon both open a mail composer;
						// LinkMovementMethod is set so the span receives clicks.
						stringBuilder.setSpan(new LinkText(new View.OnClickListener() {
							public void onClick(View v) {
								emailCall(strEmail);
							}
						}), 0, getedProfile.getEmail().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						email.setText(stringBuilder);
						email.setFocusable(true);

						MovementMethod m = email.getMovementMethod();
						if ((m == null || !(m instanceof LinkMovementMethod))) {
							if (email.getLinksClickable()) {
								email.setMovementMethod(LinkMovementMethod.getInstance());
							}
						}
					} else {
						text_email.setVisibility(View.GONE);
						email.setVisibility(View.GONE);
						ico_email.setVisibility(View.GONE);
					}
				}

				final String mPhone;

				// Mobile shows the other phone number and the land line shows the phone number;
				// each icon opens the dialer.
				mPhone = getedProfile.getOtherPhoneNumber();
				if ( mPhone != null ) {
					if(mPhone.length() > 0) {
						text_mobile.setVisibility(View.VISIBLE);
						mobile.setVisibility(View.VISIBLE);	
						ico_mobile.setVisibility(View.VISIBLE);

						ico_mobile.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								makeCall(mPhone);
							}
						});
						mobile.setText(mPhone);
						mobile.setTag(mPhone);
					}else {
						text_mobile.setVisibility(View.GONE);
						mobile.setVisibility(View.GONE); 
						ico_mobile.setVisibility(View.GONE);
					}
				}

				
				final String lPhone = getedProfile.getPhoneNumber();
				if ( lPhone != null ) {
					if(lPhone.length() > 0) {
						text_land.setVisibility(View.VISIBLE);
						land.setVisibility(View.VISIBLE);	
						ico_land.setVisibility(View.VISIBLE);

						ico_land.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								makeCall(lPhone);
							}
						});
						land.setText(lPhone);
						land.setTag(lPhone);
					}else {
						text_land.setVisibility(View.GONE);
						land.setVisibility(View.GONE);
						ico_land.setVisibility(View.GONE);
					}
				}

				tmp = profileInfo.get("IM");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_IM.setVisibility(View.VISIBLE);
						IM.setVisibility(View.VISIBLE);
						ico_im.setVisibility(View.VISIBLE);
						IM.setText(tmp);
					}else {
						text_IM.setVisibility(View.GONE);
						IM.setVisibility(View.GONE);
						ico_im.setVisibility(View.GONE);
					}
				}

				tmp = profileInfo.get("Address");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_address.setVisibility(View.VISIBLE);
						address.setVisibility(View.VISIBLE);
						final String tmpAddr = tmp;
						// The builder is reused, so the e-mail text and spans are cleared before
						// the address link is added; tapping the address opens a map search.
						stringBuilder.clear();
						stringBuilder.clearSpans(); 
						stringBuilder.append(tmpAddr);
						stringBuilder.setSpan(new LinkText(new View.OnClickListener() {
							public void onClick(View v) {
								mapCall(tmpAddr);
							}
						}), 0, tmpAddr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						address.setText(stringBuilder);
						address.setFocusable(true);

						MovementMethod m = address.getMovementMethod();
						if ((m == null || !(m instanceof LinkMovementMethod))) {
							if (address.getLinksClickable()) {
								address.setMovementMethod(LinkMovementMethod.getInstance());
							}
						}
					} else {
						text_address.setVisibility(View.GONE);
						address.setVisibility(View.GONE);
					}
				}

				tmp = profileInfo.get("Website");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_website.setVisibility(View.VISIBLE);
						website.setVisibility(View.VISIBLE);
						website.setText(tmp);
					} else {
						text_website.setVisibility(View.GONE);
						website.setVisibility(View.GONE);
					}
				}
			}

			return view;
		}
	}
}
