/*
 * Shows one MySpace profile screen with comment, info and album tabs in a single ListView whose
 * header holds the avatar, status, tab buttons and friend actions. Loads run on short-lived
 * threads that call the profile, feed and media facades. Results arrive through the listener
 * callbacks this activity registers; these edit cmtList, infoList or mediaList and then post
 * runComments, runInfo or runAlbum to the UI thread. CURRENT_TAB picks the adapter and how each
 * callback reacts, while isEmpty and placeholder rows whose ID is "empty" drive the empty-state
 * layout. initManager reads the intent and registers the listeners that onDestroy removes, and
 * onAttachedToWindow starts the loading.
 */
package com.lge.sns.client.profile.myspace;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.ContactData;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.profile.IconItemAdapter;
import com.lge.sns.client.profile.WriteListAdapter;
import com.lge.sns.client.profile.receiver.HtmlReceivedCallback;
import com.lge.sns.client.profile.receiver.HtmlReceiver;
import com.lge.sns.client.profile.receiver.ImageReceivedCallback;
import com.lge.sns.client.profile.receiver.ImageReceiver;
import com.lge.sns.client.profile.receiver.LazyHtmlDisplayer;
import com.lge.sns.client.profile.receiver.LazyImageDisplayer;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MySpaceProfileActivity extends Sns_Lime_Common_Activity implements 
		IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedUpdateListener, IMediaFacade.MediaFolderUpdateListener, 
		IMediaFacade.MediaUpdateCallback, IMediaFacade.MediaUploadCallback, IProfileFacade.ProfileUpdateListener, HtmlReceivedCallback, ImageReceivedCallback {
	
	/** TAG */
    private final String TAG = "MySpaceProfileActivity";
    
	/**
	 * One instance is shared by every copy of this activity; initManager gets the four facades
	 * below from it.
	 */
	private static SnsManager snsManager = SnsManager.getInstance();

	// profile api
	private IAccountFacade mAccountManager;
	private IProfileFacade mProfileFacade;
	private IFeedFacade mFeedFacade;
	private IMediaFacade mMediaFacade;

	/* thumbnail cache */
	public HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Drawables keyed by source string. The comment scroll handler checks it by author ID before
	 * queuing an ImageReceiver, and isExist, getCacheAttach and putCacheAttach give the receivers
	 * access to it.
	 */
	public HashMap<String, Drawable> mPhotoAttachCache = new HashMap<String, Drawable>();
	/**
	 * Parsed message HTML keyed by feed ID and filled through putSpanCache. A row whose feed ID is
	 * already present gets no new HtmlReceiver.
	 */
	public HashMap<String, Spanned> mSpanCache = new HashMap<String, Spanned>();
		
	/**
	 * Created along with the activity on the main thread, so the logout thread can post UI work
	 * through it.
	 */
	private final Handler mHandler = new Handler();
	
	public String mSnsId;
	public String mUserId;	// account user ID
	/**
	 * Owner of the profile on screen. When it equals mUserId the screen shows the account's own
	 * profile and isMyProf is set.
	 */
	public String mOwnerId; // target ID
	private boolean isMainAccount = false;
	/**
	 * Set by onFeedUpdateFinished and cleared by refComments. runComments hides the progress popup
	 * only while this is true, so a refresh keeps the spinner up until the feed callbacks finish.
	 */
	private boolean fEndCmtLoading = false;
	/**
	 * Album counterpart of fEndCmtLoading. mediaFolderUpdateFinished and mediaFolderUpdateFailed
	 * set it, and refAlbum clears it.
	 */
	private boolean fEndPhotoLoading = false;
	
	/**
	 * Owner avatar, written by background threads and read on the UI thread. getAvatar(Feed)
	 * returns it for feeds written by the owner instead of fetching the image again.
	 */
	private Bitmap bmAvatar = null;
	private MySpaceHeaderView pHeader = null;	
	/**
	 * Values from the launching intent. getProfileStatus uses them to build a Profile when the
	 * facade returns none.
	 */
	private String paramName;
	private String paramAvaUrl;
	private String paramStatus;
	private String paramStatus_mood;
	private int paramStatus_moodicon;
	public Profile mProfile = null;
	/**
	 * Extra profile fields by key. This class reads Headline, Age, Location, AboutMe,
	 * WhoIdLikeToMeet, MoodField and MoodEmoticon from it.
	 */
	private Map<String, String> infoMap = null;
		
	private String sPhoneNo;
	private String email;
	private String gTalk;
	
	/**
	 * Next comment page to request. Opening or refreshing a tab resets it to 1, and each run of
	 * runComments adds one.
	 */
	private int nCurPgNo = 1;
	public boolean isAvartarUri = false;

	/**
	 * Vertical offset of the progress popup, passed through Util.convertToPixel before use.
	 * changeProgressLocation and onConfigurationChanged recompute it from orientation, tab and
	 * modeAdd.
	 */
	private int PROGBAR_Y = 500;
	private int CURR_ORI = 0;
	private PopupWindow progPop;
	private ProgressBar pb;
	private Display display;
	private MySpaceFooterView footer = null;
	private IconItemAdapter itemAdapter;
	private WriteListAdapter wAdapter;
    /**
     * One ListView serves all three tabs. Its adapter is swapped among cmAdapter, inAdapter and
     * alAdapter, and the header view always sits at position 0.
     */
    public ListView listComment = null;
    private MySpaceListAdapter cmAdapter = null;
    private MySpaceInfoListAdapter inAdapter = null;
    private MySpaceAlbumListAdapter alAdapter = null;
    
    public List<ProfInfo> infoList = new ArrayList<ProfInfo>();
    public List<CommentInfo> cmtList = new ArrayList<CommentInfo>();
    public List<AlbumInfo> mediaList = new ArrayList<AlbumInfo>();
    /**
     * Feed IDs of comments chosen for deletion. delComments reads it; failed deletes and
     * onFeedRemoved remove entries from it.
     */
    public List<String> cmDelList = new ArrayList<String>();
    
    // thread flag
    private boolean isOpenCmtTab = false;
    /**
     * Like isOpenCmtTab, marks a tab whose data was already requested. processComments reuses
     * cmtList once isOpenCmtTab is set, and the album callbacks accept folders once isOpenAlTab is
     * set.
     */
    private boolean isOpenInfoTab = false;
    private boolean isOpenAlTab = false;
    /**
     * Public flag that the scroll listener sets to false when the list settles and to true while
     * it moves, before any receivers are queued.
     */
    public boolean mRun = false;
    /**
     * Starts true so the first processComments or processAlbum call is not cut short. A successful
     * load clears it, and refAlbum sets it again so onMediaUpdateFinished redraws the album tab.
     */
    private boolean mRefresh = true;	// refresh status flag
	
    // permission flags
	public boolean isMyProf = false;
	/**
	 * Set by callCommentActivity. The next comment feed that feedUpdate accepts goes through
	 * cmAdapter.addCmt and clears the flag.
	 */
	private boolean writeMode = false;
	/**
	 * isDelOk is true when at least one loaded comment belongs to mUserId, as runComments computes
	 * it. ingDel is true while a multi-delete still has IDs pending. The multi-select menu item
	 * needs isDelOk and not ingDel.
	 */
	private boolean isDelOk = false;
	private boolean ingDel = false;
	/**
	 * Friendship value, -1 until getProfileStatus reads it from the profile. A value of 1 enables
	 * the comment box and the call, save and write menus. A value of 0 or -1 shows the add-friend
	 * button.
	 */
	private int isFriend = -1;
	/**
	 * Starts as the result of isFriendRqt. postAddFr sets it to 3 when postFriendship returns 3
	 * and to 4 on failure. A value of 1 puts a spinner image on the add-friend button.
	 */
	public int nReq = 0;

	/**
	 * Copied from onFeedUpdateFinished. runComments shows the footer's more button only when it is
	 * true.
	 */
	private boolean isNextPage = false;
	
	/**
	 * Stays -1 until the first process call. The process methods compare against it so they don't
	 * redo work for a tab that is already showing.
	 */
	public int CURRENT_TAB = -1;
	public final int COMMENT_TAB = 1;
	public final int INFO_TAB = 2;
	public final int ALBUM_TAB = 3;

	/**
	 * modeDel is the comment multi-select state. modeAdd marks a load that appends another page:
	 * the current rows are kept and the popup moves to its 233 offset.
	 */
	public boolean modeDel = false;
	public boolean modeAdd = false;

	private String displayName = null;
	/**
	 * A single feed passed in the intent. When it is set, onAttachedToWindow hides the tabs and
	 * shows only this feed through processStreamSrc.
	 */
	public Feed streamFeed = null;
	
	private LayoutInflater mInflater;
	private LinearLayout mMainLayout;

	/* thread pool for image & html requests */
	public ExecutorService threadPool;
	/**
	 * Fixed number of threads for the image and HTML receivers queued by the scroll listener.
	 */
	private int POOL_SIZE = 6;
	
	private AccountUpdateListener mAccountUpdateListener;
	private String toAlbum;
	/**
	 * The launching intent. When the accept button is released it is returned as the result,
	 * carrying friend_req_pos.
	 */
	public Intent comebackIntent = null;
	
	/**
	 * Not null when the screen was opened for a pending friend request. getProfileStatus then
	 * swaps the add-friend button for the accept button.
	 */
	private String reqPos;
	private ProgressBar progress = null;
	/**
	 * Set when a contact URI resolves to no ContactData, which makes initManager finish the
	 * activity early.
	 */
	private boolean isNull = false;
	/**
	 * List position of the last comment row at the previous render. processComments scrolls there
	 * before switching tabs.
	 */
	private int lastPos = 0;
	
	/* camera */
    private Uri mImageCaptureUri;
    private NotificationManager mNotificationManager;
    private Thread alThread;
    private Thread cmtThread;
    private Thread refCmtThread;
    private Thread refAlThread;
    private Thread infoThread;
    public TextView emptyView;
    private Bitmap profileAvartarBitmap;
    
    public boolean isEmpty = false;
    
    private String positionFromServerView;
    
    /**
     * Top padding for emptyView, computed by setEmptyLayout and onConfigurationChanged and
     * reapplied by the tab helpers.
     */
    private int HEADER_HEIGHT = 0;
    
    static String[] IMAGE_PROJECTION = { MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE };
	
	/**
	 * Leaves delete mode, hides the command bar and styles the comment tab as selected. The work
	 * is posted to the UI thread, so background threads can call it too.
	 */
	private void tabComment() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				modeDel = false;
				cmDelList.clear();
				listComment.setLongClickable(true);
				cmAdapter.notifyDataSetChanged();
				clearCmdItem();
				hideCmdBarLayout();
				emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
				
				// comment input is shown for own profile and friends only
				if(isMyProf) pHeader.cmtLayout.setVisibility(View.VISIBLE);
				else if(isFriend != 1) pHeader.cmtLayout.setVisibility(View.GONE);
				else pHeader.cmtLayout.setVisibility(View.VISIBLE);
				
				pHeader.cmtBtn.setBackgroundResource(R.drawable.myspace_profile_tab_sel);
				pHeader.infoBtn.setBackgroundResource(R.drawable.myspace_profile_tab_nor);
				pHeader.albBtn.setBackgroundResource(R.drawable.myspace_profile_tab_nor);
				pHeader.cmtBtn.setTextColor(Color.rgb(0, 0, 0));
				pHeader.infoBtn.setTextColor(Color.rgb(255, 255, 255));
				pHeader.albBtn.setTextColor(Color.rgb(255, 255, 255));
			}
		});
	}
	
	/**
	 * Does the same reset as tabComment, then hides the comment input and refreshes inAdapter.
	 * Only the info and album buttons are restyled.
	 */
	private void tabInfo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				modeDel = false;
				cmDelList.clear();
				listComment.setLongClickable(true);
				cmAdapter.notifyDataSetChanged();
				clearCmdItem();
				hideCmdBarLayout();
				emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
				pHeader.cmtLayout.setVisibility(View.GONE);
				inAdapter.notifyDataSetChanged();
				
				pHeader.infoBtn.setBackgroundResource(R.drawable.myspace_profile_tab_sel);
				pHeader.albBtn.setBackgroundResource(R.drawable.myspace_profile_tab_nor);
				pHeader.infoBtn.setTextColor(Color.rgb(0, 0, 0));
				pHeader.albBtn.setTextColor(Color.rgb(255, 255, 255));
			}
		});
	}
	
	/**
	 * Does the same reset as the other tab helpers, hides the comment input and marks the album
	 * button as selected.
	 */
	private void tabAlbum() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				modeDel = false;
				cmDelList.clear();
				listComment.setLongClickable(true);
				cmAdapter.notifyDataSetChanged();
				clearCmdItem();
				hideCmdBarLayout();
				emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
				pHeader.cmtLayout.setVisibility(View.GONE);
				
				pHeader.infoBtn.setBackgroundResource(R.drawable.myspace_profile_tab_nor);
				pHeader.albBtn.setBackgroundResource(R.drawable.myspace_profile_tab_sel);
				pHeader.infoBtn.setTextColor(Color.rgb(255, 255, 255));
				pHeader.albBtn.setTextColor(Color.rgb(0, 0, 0));
			}
		});
	}
	
	/**
	 * setTitleBarStyle is called before super.onCreate. initLayout runs before initManager so the
	 * adapters and header exist before the callbacks that use them are registered. The receiver
	 * pool is created last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitleBarStyle(0);
		super.onCreate(savedInstanceState);
		initLayout();
		initManager();
		
		emptyView = new TextView(this);
		emptyView.setFocusable(true);
		emptyView.setVisibility(View.GONE);
		emptyView.setTextSize(18.0f);
		
		threadPool = Executors.newFixedThreadPool(POOL_SIZE);
	}
		
	private void initLayout() {
		// The display is kept for its height, which the empty-view padding math uses.
		display = ((WindowManager) getSystemService("window")).getDefaultDisplay();   
		
		CURR_ORI = getResources().getConfiguration().orientation;
		
		// CURRENT_TAB is still -1 here, so portrait always gets 333 at this point. The comment-tab
		// value is set later by changeProgressLocation.
		if(CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
			PROGBAR_Y = 133;
		}else {
			if(CURRENT_TAB == COMMENT_TAB) PROGBAR_Y = 347;
			else PROGBAR_Y = 333;
		}
		
		mMainLayout = super.getMainLayout();
    	mInflater = (LayoutInflater)LayoutInflater.from(this);
    	// Clears any earlier content from the base layout before this screen's layout is inflated
    	// into it.
    	if(mMainLayout.getChildCount()!= 0){
    		mMainLayout.removeAllViews();
    	}
    	mMainLayout.addView(mInflater.inflate(R.layout.myspace_profile_main, mMainLayout, false));   	
    	mTitle.setTitleBackground(UIConst.getTitleResourceId("ms"));
		mTitle.setTitleIcon("ms");
		progress = mTitle.getCirCleProgress();
		hideCmdBarLayout();
		pHeader = new MySpaceHeaderView(this, null);
		pHeader.cmText.setVisibility(View.VISIBLE);
		listComment = (ListView)findViewById(R.id.myListcmt);
		// The header and footer are added before setAdapter, which older ListView versions
		// require. Because the header takes position 0, the click and menu handlers subtract one
		// from list positions.
		listComment.addHeaderView(pHeader, null, false);
		footer = new MySpaceFooterView(this);
		listComment.addFooterView(footer);
		listComment.setFooterDividersEnabled(false);
		listComment.setAdapter(cmAdapter);
		listComment.setBackgroundDrawable(null);
		listComment.setCacheColorHint(0);
		listComment.setItemsCanFocus(true);
		// Each adapter is built over its own shared list, so code that edits cmtList, infoList or
		// mediaList only has to notify the adapter.
		cmAdapter = new MySpaceListAdapter(this, R.layout.myspace_profile_comment, cmtList);
		inAdapter = new MySpaceInfoListAdapter(this, R.layout.myspace_profile_info, infoList);
		alAdapter = new MySpaceAlbumListAdapter(this, R.layout.myspace_album_list, mediaList);
		listComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting one skips the header. For example, tapping the first album row gives
				// position 1, which is alAdapter item 0. The folder's URI, owner and file count go
				// to the viewer.
				if(CURRENT_TAB == ALBUM_TAB) {
					AlbumInfo info = (AlbumInfo)alAdapter.getItem(position -1);
					Logging.d("SU", "album is => " + info.getFolder().getFolderName());
					Intent intent = new Intent(Intent.ACTION_VIEW, info.getFolder().getUri());
					intent.putExtra("sns_id", mSnsId);
					intent.putExtra("user_id", mUserId);
					intent.putExtra("friends_id", info.getFolder().getOwnerId());
					intent.putExtra("key_image_cnt", info.getFolder().getFileCnt());
					startActivity(intent);
				}else if(CURRENT_TAB == COMMENT_TAB && isMyProf && modeDel) {
					MySpaceProfileListItemView pView = (MySpaceProfileListItemView)view;
					pView.checkBox();
				}
			}
		});
		
		listComment.setOnCreateContextMenuListener(this);
		
        listComment.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the children on screen are checked, so images and HTML are requested just
				// for visible rows once scrolling stops.
				int count = view.getChildCount();
				if (CURRENT_TAB == COMMENT_TAB) {
					if (scrollState == SCROLL_STATE_IDLE) {
						/* stop Thread and get image & html data */
						mRun = false;
						for (int i = 0; i < count; i++) {
							try {
								MySpaceProfileListItemView mView = (MySpaceProfileListItemView)view.getChildAt(i); 
								if( mView.ava.getTag() != null ) {
									// Only rows whose view carries a tag are queued, and only if
									// their author ID has no entry in the attachment cache yet.
									if( !mPhotoAttachCache.containsKey(mView.getFeed().getAuthorId()) )
										threadPool.execute( new ImageReceiver(mView.getFeed(), MySpaceProfileActivity.this, mView.ava) );
								}
								// Message HTML is queued the same way, keyed by feed ID in
								// mSpanCache.
								if( mView.msgText.getTag() != null ) {
									if( !mSpanCache.containsKey(mView.getFeed().getFeedId()))
										threadPool.execute( new HtmlReceiver(mView.getFeed(), MySpaceProfileActivity.this, mView.msgText) );
								}
							}catch( Exception e ) {
								//Ignore Row
							}
						}
					} else {
						/* stop Images Thread */
						mRun = true;
					}
				} else if (CURRENT_TAB == ALBUM_TAB) {
					if (scrollState == SCROLL_STATE_IDLE) {
						mRun = false;
						for (int i = 0; i < count; i++) {
							try {
								MySpaceProfileMediaView alView = (MySpaceProfileMediaView) view.getChildAt(i);
								if (alView.albumCover.getTag() != null) {
									// Album covers are keyed by cover file URL in mPhotoCache.
									// Rows of another type fail the cast and are skipped by the
									// empty catch.
									if (!mPhotoCache.containsKey(alView.getFolder().getCoverFileUrl())) {
										threadPool.execute(new ImageReceiver(alView.getFolder(), MySpaceProfileActivity.this, alView.albumCover));
									}
								}
							} catch (Exception e) {
							}
						}
					} else {
						mRun = true;
					}
				}
			}
		});
        setTheme(android.R.style.Theme_Light_NoTitleBar);          
	}

	private void initManager() {	    
		mAccountManager = snsManager.getAccount(this);
		mProfileFacade = snsManager.getProfile(this);
		mFeedFacade = snsManager.getFeeds(this);		
		mMediaFacade = snsManager.getMedia(this);
		
        Intent intent = getIntent();
        comebackIntent = intent;
		// A VIEW intent either carries extras from another screen or has a data URI from a contact
		// entry.
		if(Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			
			if(uri == null) {
				mSnsId = intent.getStringExtra("sns_id");
				mUserId = intent.getStringExtra("user_id");
				mOwnerId = intent.getStringExtra("friends_id");
			}else {
				// The URI's MIME type selects the network ID. The contact row's data1 becomes the
				// owner, and the user ID comes from the account manager.
				String result = getContentResolver().getType(uri);
				mSnsId = Global.getSnsIdByMimeType(result);
				ContactData data = mProfileFacade.getContactData(mSnsId, uri);
				if(data != null) {
					mUserId = mAccountManager.getUserId(mSnsId, true);
					mOwnerId = data.getData1();
				}else {
					isNull = true;
				}
			}
			if(isNull) {
				Logging.d("SU", "Finish");
				finish(); return;
			}
			Logging.d("SU", mSnsId + "/" + mUserId + "/" + mOwnerId);
			// When checkLogIn returns 0, the login screen opens with request code 100 and this
			// activity finishes.
			if(mAccountManager.checkLogIn(mSnsId, true) == 0) {
				Intent loginIntent = new Intent(UIConst.getSnsLoginAction(mSnsId));
				loginIntent.putExtra("sns_id", mSnsId);
				loginIntent.putExtra("from_module", "FromMySpaceProfile");
				startActivityForResult(loginIntent, 100);
				finish();
			}
			
		}else {
			mSnsId = intent.getStringExtra("sns_id");
			mUserId = intent.getStringExtra("user_id");	
			mOwnerId = intent.getStringExtra("friends_id");
			
			Logging.d("SU", mSnsId + "/" + mUserId + "/" + mOwnerId);
			
			// default to own profile
			if (mOwnerId == null) {
				mOwnerId = mUserId;
			}
		}
		
		// Both entry paths reach this point. The account listener added here is removed in
		// onDestroy.
		mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
		mAccountManager.addAccountListener(mAccountUpdateListener);
		ExceptionManager.processEnvCheck(this, mSnsId, mUserId);				
		toAlbum = intent.getStringExtra("toWhere");
		
		paramAvaUrl = intent.getStringExtra("friend_avatar");
		paramStatus = intent.getStringExtra("friend_status");
		paramStatus_mood = intent.getStringExtra("friend_status_mood");
		paramStatus_moodicon = intent.getIntExtra("friend_status_moodicon", 0);
		paramName = intent.getStringExtra("user_name");
		Logging.d("SU", paramAvaUrl + "/" + paramStatus + "/" + paramName + "/" + toAlbum);
		
		reqPos = intent.getStringExtra("friend_req_pos");
		positionFromServerView = intent.getStringExtra("list_position");
		streamFeed = (Feed)intent.getParcelableExtra("feed");
		ArrayList<FeedAttachment> attachs = intent.getParcelableArrayListExtra("attach_list");		
		// Attachments arrive as a separate parcelable list and are put back onto the stream feed.
		if( attachs != null ) streamFeed.setFeedAttachment(attachs);

		// init flag
		if (mUserId.equals(mOwnerId)) isMyProf = true;
		// isMyProf is already set at this point. The three facade registrations below are undone
		// in onDestroy.
		checkMainAccount();		
		mFeedFacade.addFeedUpdateListener(mSnsId, this);
		mProfileFacade.registerProfileUpdateListener(mSnsId, this);
		mMediaFacade.registerMediaFolderUpdateListener(mSnsId, this);
	}
	/** {@inheritDoc} */
	@Override
	public void callProfile(String uId) {		
		// Opens another user's profile through this network's profile action, keeping the same
		// account.
		Intent intent = new Intent(UIConst.getProfileAction(mSnsId));
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		intent.putExtra("friends_id", uId);
		startActivity(intent);
	}
	
	/**
	 * Shows or hides the footer's more button together with the footer divider.
	 */
	public void setVisibleFooter(boolean fView) {
		if(fView) {
			listComment.setFooterDividersEnabled(true);
			footer.moreBtn.setVisibility(View.VISIBLE);
		}else {
			listComment.setFooterDividersEnabled(false);
			footer.moreBtn.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Runs on the UI thread from onAttachedToWindow. isFriendRqt, and for other users the contacts
	 * queries in getContactData, run synchronously. Both branches open the info tab unless the
	 * toWhere extra equals toAlbum.
	 */
	private void initPrivacy() {

		nReq = mProfileFacade.isFriendRqt(mSnsId, mUserId, mOwnerId);
		
		if(isMyProf) {																// My Space
			if(toAlbum == null) {
				tabInfo();
			}else if(toAlbum.equals("toAlbum")) processAlbum();
		}else if(!isMyProf) {														// My Space Friends
			getContactData();
			if(toAlbum == null) {
				tabInfo();
			}else if(toAlbum.equals("toAlbum")) processAlbum();
		}
	}
	
	/**
	 * isMainAccount stays false when no AccountInfo is found. It decides whether Settings and Save
	 * to contacts appear in the options menu.
	 */
	private void checkMainAccount() {
		AccountInfo mainAccount = mAccountManager.getAccount(mSnsId, mUserId);
		if(mainAccount != null && mainAccount.isMain()) isMainAccount = true;
	}
	
	/**
	 * Shows the spinner and loads the profile on a new thread in three steps: profile data, then
	 * the avatar and header fields, then the empty text and friend-request buttons. Each UI change
	 * is posted back to the UI thread.
	 */
	public void getProfileStatus() {
		showProgress();
		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					// If this throws, mProfile keeps its previous value and the thread still goes
					// on to the avatar and button steps.
					mProfile = mProfileFacade.getProfile(mSnsId, mUserId, mOwnerId);
					
					if(mProfile != null) {
						if(mProfile.getIsFriend() == 1) {
							// fresh status if friend
							mProfileFacade.refreshProfile(mSnsId, mUserId, mOwnerId);
						}
						isFriend = mProfile.getIsFriend();
						sPhoneNo = mProfile.getOtherPhoneNumber();
						email = mProfile.getEmail();
						infoMap = mProfile.getProfileInfo();														
						try {
							// When the profile has no info map, a separate info request is made.
							// Its failures are ignored, so infoMap can stay null.
							if(infoMap == null) {
								Logging.d("SU", mSnsId + ":" + mUserId + ":" + mOwnerId);
								infoMap = mProfileFacade.getProfileInfo(mSnsId, mUserId, mOwnerId);
							}
						}catch(Exception e) {
						}
						
						// The info tab is opened here only when the screen is neither a single
						// stream feed nor an album jump.
						if(streamFeed == null && toAlbum == null) {
							runOnUiThread(new Runnable() {			
								@Override
								public void run() {
									processInfo();
								}
							});
						}
						
					}else {
						// With no server profile, a local Profile is built from the intent extras
						// so the header can still show a name, status, mood and avatar URL.
						mProfile = new Profile();
						mProfile.setAvatarUrl(paramAvaUrl);
						mProfile.setStatus(paramStatus);
						mProfile.setMood(paramStatus_mood);
						mProfile.setMoodIcon(paramStatus_moodicon);
						mProfile.setDisplayName(paramName);
						mProfile.setProfileUpdated(null);
					}
				} catch (ServerConnectFail e) {
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// AVATAR
				if(mProfile != null) {
					// The avatar is fetched on this background thread, and only the view updates
					// are posted.
					bmAvatar = mProfileFacade.getProfileAvatar(mSnsId, mUserId, mOwnerId, mProfile.getAvatarUrl());					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {							
							if(bmAvatar == null) {
								pHeader.avatar.setImageResource(R.drawable.myspace_no_photo_small);
							}else {
								pHeader.avatar.setImageBitmap(bmAvatar);
								if(isMyProf) {
									pHeader.quickMainFrame.setVisibility(View.GONE);
								} else {
									pHeader.quickMainFrame.setVisibility(View.VISIBLE);
									// A friendship value of 3 or 0 gets an empty quick-contact
									// frame. Other values get a frame bound to this account and
									// owner.
									if(mProfile.getIsFriend() == 3 || mProfile.getIsFriend() == 0) {
										pHeader.quickMainFrame.assignInfo(null, null, null);
									}else {
										pHeader.quickMainFrame.assignInfo(mSnsId, mUserId, mOwnerId, true);
									}
								}
							}							
							displayName = mProfile.getDisplayName();
							pHeader.dName.setText(displayName);
							if(mProfile.getStatus() != null) {
								pHeader.snsIcon.setVisibility(View.VISIBLE);
								pHeader.status.setText(mProfile.getStatus() == null ? getString(R.string.no_profile_info) : mProfile.getStatus());
							}			
							// set mood if exist
							if(infoMap != null){
								String moodText = infoMap.get("MoodField");					
								if(!Util.isEmpty(moodText) && !moodText.contains("none")) {
									pHeader.status_mood.setText(getString(R.string.mood) + ": " + moodText);
									// MoodEmoticon is parsed and reduced by one before it indexes
									// Feed.emoticonSet, and only results of 1 or more are drawn.
									// For example, "3" becomes 2 and picks emoticonSet[2], while
									// "1" becomes 0 and shows no icon.
									String sTempIcon = infoMap.get("MoodEmoticon");
									int iTempIcon = 0;
									if(sTempIcon != null) {
										iTempIcon = Integer.parseInt(sTempIcon);
										iTempIcon--;
									}								
									if(iTempIcon >= 1) {
										pHeader.status_mood.setCompoundDrawablePadding(5);
										pHeader.status_mood.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(Feed.emoticonSet[iTempIcon]), null);
									}
									pHeader.status_mood.setVisibility(View.VISIBLE);
								}else {
									pHeader.status_mood.setVisibility(View.GONE);
								}
							}
							
							if(mProfile.getProfileUpdated() != null) {
								pHeader.dt.setText(Util.getRelativeTimeSpanString(MySpaceProfileActivity.this, mProfile.getProfileUpdated(), new Date()));
							}
						}
					});
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The empty text names the user when there is no profile or the viewer is
						// not a friend. Otherwise it is the generic no-results text.
						if(mProfile == null) {
							emptyView.setText(getString(R.string.unknown_info, (mProfile == null)? paramName : mProfile.getDisplayName()));
						}else if(isMyProf == false && mProfile.getIsFriend() == 0) {
							emptyView.setText(getString(R.string.unknown_info, (mProfile == null)? paramName : mProfile.getDisplayName()));
						}else emptyView.setText(getString(R.string.no_searched_result));
						emptyView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						if(!isMyProf) {
							// A friendship value of 0, or -1 when it was never read, offers the
							// add-friend button.
							if(isFriend == 0 || isFriend == -1) {			// check request
								pHeader.addFrBtn.setVisibility(View.VISIBLE);
								if(nReq == 1) {
									pHeader.addFrBtn.setImageResource(R.drawable.spinner_black_20);
								}
								if(reqPos != null) {			// request process from server
									pHeader.addFrBtn.setVisibility(View.GONE);
									pHeader.acpBtn.setVisibility(View.VISIBLE);
									// Releasing the accept button returns friend_req_pos to the
									// caller with RESULT_OK and finishes. Cancel only restores the
									// normal background. Returning false leaves the touch
									// unconsumed.
									pHeader.acpBtn.setOnTouchListener(new View.OnTouchListener() {									
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											int action = event.getAction();
											if(action == MotionEvent.ACTION_DOWN) {
												pHeader.acpBtn.setBackgroundResource(R.drawable.facebook_btn_accept_pre);
											}else if(action == MotionEvent.ACTION_UP) {
												pHeader.acpBtn.setBackgroundResource(R.drawable.facebook_btn_accept_nor);
												comebackIntent.putExtra("friend_req_pos", reqPos);
												setResult(RESULT_OK, comebackIntent);
												finish();
											}else if(action == MotionEvent.ACTION_CANCEL) {
												pHeader.acpBtn.setBackgroundResource(R.drawable.facebook_btn_accept_nor);
											}
											return false;
										}
									});
								}
							}
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Comment Tab
	 */
	public void processComments() {
		// Returns early only when the comment tab is already showing, no page is being appended
		// and no refresh is pending.
		if (CURRENT_TAB == COMMENT_TAB && !modeAdd && !mRefresh) return ;
		if(lastPos != 0) {
			listComment.requestFocus();
			listComment.setSelection(lastPos);
		}
		
		CURRENT_TAB = COMMENT_TAB;
		tabComment();
		changeProgressLocation();
		
		// An appended page keeps the current adapter and its rows. Otherwise the comment adapter
		// is attached again.
		if(CURRENT_TAB == COMMENT_TAB && !modeAdd) listComment.setAdapter(cmAdapter);
		
		// After the first load, returning to this tab redraws cmtList through runComments without
		// a network call.
		if (isOpenCmtTab && !modeAdd) {
			runOnUiThread(runComments);
		}else {
			clearCmdItem();
			hideCmdBarLayout();
			cmtThread = new Thread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							showProgress();							
							if(CURRENT_TAB == COMMENT_TAB && !modeAdd) cmAdapter.clear();
						}
					});
					
					try {
						isEmpty = false;
						// This activity is passed as the callback. Comments enter cmtList through
						// the feed listener methods below, and onFeedUpdateFinished triggers the
						// redraw.
						mFeedFacade.getFeedList(mSnsId, mUserId, mOwnerId, "comments", "all", nCurPgNo, MySpaceProfileActivity.this);
						Logging.d("SU", "getFeedList pgno " + nCurPgNo);
						isOpenCmtTab = true;
						if (mRefresh) mRefresh = false;
					} catch (ServerConnectFail e) {
						dismissProgress();
						ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
						e.printStackTrace();
					} catch (InvalidResponseException e) {
						dismissProgress();
						ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
						e.printStackTrace();
					}
				}
			});
			cmtThread.start();
		}
	}
	
	// Tab Info
	public void processInfo() {
		// Unlike the other tabs, there is no network load here. runInfo builds the rows from the
		// mProfile and infoMap that getProfileStatus fetched.
		if(CURRENT_TAB == INFO_TAB) return;
		CURRENT_TAB = INFO_TAB;
		
		setVisibleFooter(false);
		dismissProgress();
		tabInfo();	
		changeProgressLocation();
		listComment.setAdapter(inAdapter);		
		modeAdd = false;
		nCurPgNo = 1;
		
		clearCmdItem();
		hideCmdBarLayout();
		
		if(!isOpenInfoTab) {
			isOpenInfoTab = true;
		}
		runOnUiThread(runInfo);
	}
	
	public void processAlbum() {
		// Uses the same early return as processComments, keyed to the album tab.
		if (CURRENT_TAB == ALBUM_TAB && !modeAdd && !mRefresh) return;
		
		CURRENT_TAB = ALBUM_TAB;
		
		setVisibleFooter(false);
		dismissProgress();
		tabAlbum();
		
		changeProgressLocation();
		listComment.setSelector(android.R.drawable.list_selector_background);
		listComment.setAdapter(alAdapter);
		modeAdd = false;
		nCurPgNo = 1;
		
		clearCmdItem();
		hideCmdBarLayout();
		
		if (!isOpenAlTab) {
			isOpenAlTab = true;
		}
		// runAlbum first redraws whatever mediaList already holds. The thread then asks the facade
		// for the folder list, and folders arrive through mediaFolderAdded, mediaFolderUpdated and
		// mediaFolderUpdateFinished.
		runOnUiThread(runAlbum);		
		alThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mMediaFacade.getMediaFolderList(mSnsId, mUserId, mOwnerId, MySpaceProfileActivity.this);			
					isOpenAlTab = true;
					if (mRefresh) mRefresh = false;
				} catch (ServerConnectFail e) {
					dismissProgress();
					ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					dismissProgress();
					ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
					e.printStackTrace();
				}
			}
		});
		alThread.start();
	}
	
	/**
	 * Builds the info rows in a fixed order: headline, gender, age, location, about-me,
	 * who-I'd-like-to-meet. Keys with no value are skipped. Rows are added to infoList directly
	 * because inAdapter was built over that list. With a null profile or info map, nothing is
	 * added and runInfo shows the placeholder.
	 */
	private void setInfoList() {
		if(mProfile != null && infoMap != null){
			inAdapter.clear();
			ProfInfo info = new ProfInfo();
			
			// setting headline(Status)			
			if(infoMap.get("Headline") != null) {
				info.setLabel(getString(R.string.ms_info_headline));
				info.setDetail(replaceNull(infoMap.get("Headline")));
				infoList.add(info);
			}
			
			// set Gender
			if(mProfile.getGender() != null) {
				ProfInfo genderInfo = new ProfInfo();
				genderInfo.setLabel(getString(R.string.gender));
				genderInfo.setDetail(replaceNull(mProfile.getGender()));
				infoList.add(genderInfo);
			}
			
			// setting set age
			if(infoMap.get("Age") != null){
				ProfInfo ageInfo = new ProfInfo();
				ageInfo.setLabel(getString(R.string.info_age));
				ageInfo.setDetail(replaceNull(infoMap.get("Age")));
				infoList.add(ageInfo);
			}
			
			// setting current location
			if( infoMap.get("Location") != null) {
				ProfInfo locationInfo = new ProfInfo();
				locationInfo.setLabel(getString(R.string.twitter_info_loc));
				locationInfo.setDetail(replaceNull(infoMap.get("Location")));
				infoList.add(locationInfo);
			}
			
			// setting aboutme
			if(infoMap.get("AboutMe") != null){
				ProfInfo aboutInfo = new ProfInfo();
				aboutInfo.setLabel(getString(R.string.info_aboutme));
				// AboutMe holds HTML, and Html.fromHtml followed by toString keeps only its text.
				aboutInfo.setDetail(Html.fromHtml(replaceNull(infoMap.get("AboutMe"))).toString());
				infoList.add(aboutInfo);
			}
			
			// setting whoidliketomeet
			if(infoMap.get("WhoIdLikeToMeet") != null){
				ProfInfo meetInfo = new ProfInfo();
				meetInfo.setLabel(getString(R.string.ms_info_meet));
				meetInfo.setDetail(replaceNull(infoMap.get("WhoIdLikeToMeet")));
				infoList.add(meetInfo);
			}
			inAdapter.notifyDataSetChanged();
		}else {
			Logging.d("SU", "setInfoList mProfile or infoMap is null " + mProfile + "/" + infoMap);
		}
	}
		
	/**
	 * Turns a null argument into "" and removes every occurrence of the literal strings "null" and
	 * "NULL", wherever they appear. For example, "Seoul null" becomes "Seoul ".
	 */
	private String replaceNull(String s) {
		return (s == null) ? "" : s.replaceAll("null", "").replaceAll("NULL", "");
	}
	
	/**
	 * Rebuilt each time the menu opens. The item IDs match the cases in onOptionsItemSelected: 0
	 * refresh, 1 log out, 2 call, 3 multi-select, 4 home, 5 settings, 6 upload, 7 write choices, 9
	 * message, 10 select all, 11 deselect all, 12 save to contacts.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		
		// The own-profile menus need isFriend equal to 0 as well as isMyProf. With any other
		// value, the own profile falls into the friend or stranger branch below.
		if(isMyProf && isFriend == 0) {		// My Space
			if(CURRENT_TAB == COMMENT_TAB) {
				if(this.modeDel == true) {
					menu.add(0, 10, 1, R.string.select_all).setIcon(R.drawable.ic_menu_select_all);
					// getItem(0) and getItem(1) are the two items just added, because the menu was
					// cleared first. Select-all is disabled when every comment is already
					// selected, and deselect-all when none is.
					if(cmDelList.size() == cmtList.size()) menu.getItem(0).setEnabled(false);					
					else menu.getItem(0).setEnabled(true);
					
					menu.add(0, 11, 2, R.string.deselect_all).setIcon(R.drawable.ic_menu_deselect_all);
					if(cmDelList.size() == 0) menu.getItem(1).setEnabled(false);
					else menu.getItem(1).setEnabled(true);
				}else {
					menu.add(Menu.NONE, 4, 1, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);					
					if(isDelOk && !ingDel) {						
						menu.add(Menu.NONE, 3, 2, getString(R.string.multiselect)).setIcon(R.drawable.ic_menu_multiselect_gallery);
					}
					menu.add(Menu.NONE, 0, 3, getString(R.string.option_refresh)).setIcon(R.drawable.ic_menu_refresh);
					if(isMainAccount) {
						menu.add(Menu.NONE, 5, 4, R.string.settings).setIcon(R.drawable.ic_menu_setting);
						menu.add(Menu.NONE, 1, 5, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
					}else {
						menu.add(Menu.NONE, 1, 4, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
					}					
				}
			}else if(CURRENT_TAB == INFO_TAB) {
				menu.add(Menu.NONE, 4, 1, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
				if(isMainAccount) {					
					menu.add(Menu.NONE, 5, 2, R.string.settings).setIcon(R.drawable.ic_menu_setting);
					menu.add(Menu.NONE, 1, 3, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
				}else {
					menu.add(Menu.NONE, 1, 2, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
				}
			}else if(CURRENT_TAB == ALBUM_TAB) {
				menu.add(Menu.NONE, 4, 1, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
				menu.add(Menu.NONE, 6, 2, getString(R.string.media_upload_photo)).setIcon(R.drawable.ic_menu_upload_photo);
				menu.add(Menu.NONE, 0, 3, getString(R.string.option_refresh)).setIcon(R.drawable.ic_menu_refresh);
				if(isMainAccount) {
					menu.add(Menu.NONE, 5, 4, R.string.settings).setIcon(R.drawable.ic_menu_setting);
					menu.add(Menu.NONE, 1, 5, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
				}else {
					menu.add(Menu.NONE, 1, 4, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
				}
			}
		}else if(isFriend == 1) {
			menu.add(Menu.NONE, 4, 1, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
			menu.add(Menu.NONE, 0, 2, getString(R.string.option_refresh)).setIcon(R.drawable.ic_menu_refresh);
			if(sPhoneNo != null) {
				menu.add(Menu.NONE, 2, 3, R.string.call).setIcon(R.drawable.ic_menu_call);
			}
			if(mProfile.getSyncToContacts() == 0) {
				if(isMainAccount) menu.add(Menu.NONE, 12, 4, R.string.save_contact).setIcon(R.drawable.ic_menu_to_contacts);			
			}
			menu.add(Menu.NONE, 7, 5, R.string.write).setIcon(R.drawable.ic_menu_write);
		}else {
			menu.add(Menu.NONE, 4, 1, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
			menu.add(Menu.NONE, 9, 2, R.string.myspace_message_write).setIcon(R.drawable.ic_menu_write);			
		}		
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch(item.getItemId()) {
		// Refresh resets paging, append mode and isNextPage, interrupts a comment or album load
		// that is still running, then reloads on a new thread through refComments or refAlbum. On
		// the info tab it only clears the command bar.
		case 0 :			
			clearCmdItem();
			hideCmdBarLayout();
			nCurPgNo = 1;
			modeAdd = false;
			isNextPage = false;
			if(CURRENT_TAB == COMMENT_TAB) {			// Comments 
				if(cmtThread.isAlive()) {
					cmtThread.interrupt();
					dismissProgress();
				}
				setVisibleFooter(false);
				refCmtThread = new Thread(refComments);
				refCmtThread.start();
			}else if(CURRENT_TAB == ALBUM_TAB) {		// Album
				if(alThread.isAlive()) {
					alThread.interrupt();
					dismissProgress();
				}
				refAlThread = new Thread(refAlbum);
				refAlThread.start();
			}
			break;
		case 1 :
			logout();
			break;
		case 2 :
			performDial();
			finish();
			break;
		// Enters multi-select. Long clicks are turned off so taps only toggle rows, and the
		// command bar opens with no selection.
		case 3 :
			modeDel = true;
			cmDelList.clear();
			setVisibleFooter(false);
			listComment.setLongClickable(false);
			cmAdapter.notifyDataSetChanged();
			createCommandLineMultiSelect(false);
			break;
		case 4 :
			goToHome();			
			finish();
			break;
		case 5 :
			Intent intent = new Intent("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
			intent.putExtra("sns_id", mSnsId);
			startActivity(intent);
			break;
		case 6 :
			showUploadSelector();					
			break;
		case 7 :
			showWriteSelector();
			break;
		case 9 :
			showWriteMsg(mOwnerId);
			break;
		case 10 :
			// Select all adds each comment's feed ID once, skipping IDs already in cmDelList, then
			// rebuilds the bar with Delete active.
			for(int i=0;i<cmtList.size();i++) {
				Feed feed = cmtList.get(i).getFeed();
				if(!cmDelList.contains(feed.getFeedId())) {
					cmDelList.add(feed.getFeedId());
				}
			}
			cmAdapter.notifyDataSetChanged();
			createCommandLineMultiSelect(true);
			break;
		case 11 :
			cmDelList.clear();
			cmAdapter.notifyDataSetChanged();
			createCommandLineMultiSelect(false);
			break;			
		case 12 :
			// When importFriendToContacts returns 1, the profile is marked as synced, so the next
			// menu omits the save item.
			if(mProfileFacade.importFriendToContacts(mSnsId, mUserId, mOwnerId) == 1) {
				mProfile.setSyncToContacts(1);
				Toast.makeText(this, R.string.saved_to_contacts, Toast.LENGTH_LONG).show();
			}
			break;
		}
		return false;
	}
	
	/**
	 * Looks up a Google Talk handle for the owner in the device contacts. First the raw contact
	 * whose sourceid equals mOwnerId gives a contact ID. Then that contact's data rows, sorted by
	 * data2, are scanned. The match is an IM row with protocol 5, a non-null mode and
	 * is_super_primary "1". With no raw contact match, rId stays 0 and the second query runs
	 * against the .../0/data path.
	 */
	private void getContactData() {
		Cursor cur = (mOwnerId == null) ? null : getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"contact_id", "sourceid"}, "sourceid=?", new String[] {mOwnerId}, null);
		long rId = 0;
		if(cur != null && cur.moveToFirst()){
			rId = cur.getLong(0);
			cur.close();
		}
		Cursor gCur = getContentResolver().query(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, rId + "/data"), new String[] {"mimetype", "is_super_primary", "data1", "data2", "data5", "mode"}, null, null, "data2");
		if(gCur != null) {
			while(gCur.moveToNext()) {
				if(gCur.getString(gCur.getColumnIndex("mimetype")).equals("vnd.android.cursor.item/im")) {
					int type = gCur.getInt(gCur.getColumnIndex("data5"));
					String mode = gCur.getString(gCur.getColumnIndex("mode"));		
					String spri = gCur.getString(gCur.getColumnIndex("is_super_primary"));
					// protocol 5 is Google Talk
					if(type == 5 && mode != null && spri.equals("1")) gTalk = gCur.getString(gCur.getColumnIndex("data1"));					
				}
			}
		}	
		if(gCur != null) gCur.close();
	}
	
	
	
	/**
	 * Sets RESULT_OK with fromProfile true before the request and shows the request toast at once.
	 * The network call then runs on the same thread.
	 */
	public void postAddFr(String message) {
		new Thread(new Runnable() {
			@Override
			public void run() {				
				// Send Intent for updating Friend List
				Intent tempIntent = new Intent();
				tempIntent.putExtra("list_position", positionFromServerView);
				tempIntent.putExtra("fromProfile", true);
				setResult(RESULT_OK, tempIntent);
				
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Toast.makeText(MySpaceProfileActivity.this, R.string.friend_request, Toast.LENGTH_LONG).show();
					}
				});
				
				try {
					// Only a return value of 3 hides the add-friend button. Other return values
					// leave the UI as it is.
					if(mProfileFacade.postFriendship(mSnsId, mUserId, mOwnerId, message) == 3) {
						runOnUiThread(new Runnable() {					
							@Override
							public void run() {								
								pHeader.addFrBtn.setVisibility(View.GONE);								
								nReq = 3;								
							}
						});						
					}
				} catch (ServerConnectFail e) {
					// On failure, nReq becomes 4, the result is rewritten with fromProfile false
					// and the add-friend button is restored and enabled for another try.
					dismissProgress();
					nReq = 4;
					
					Intent tempIntent2 = new Intent();
					tempIntent2.putExtra("list_position", positionFromServerView);
					tempIntent2.putExtra("fromProfile", false);
					setResult(RESULT_OK, tempIntent2);
					ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {							
							pHeader.addFrBtn.setBackgroundResource(R.drawable.facebook_btn_add_friend_nor);
							pHeader.addFrBtn.setImageResource(R.drawable.sns_icon_add_friend);
							pHeader.addFrBtn.setEnabled(true);
						}
					});
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					dismissProgress();
					nReq = 4;
					
					Intent tempIntent2 = new Intent();
					tempIntent2.putExtra("list_position", positionFromServerView);
					tempIntent2.putExtra("fromProfile", false);
					setResult(RESULT_OK, tempIntent2);
					ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {							
							pHeader.addFrBtn.setBackgroundResource(R.drawable.facebook_btn_add_friend_nor);
							pHeader.addFrBtn.setImageResource(R.drawable.sns_icon_add_friend);
							pHeader.addFrBtn.setEnabled(true);
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	/**
	 * Only updates PROGBAR_Y. updateProgressBar or the next showProgress applies it.
	 */
	private void changeProgressLocation() {
		if(CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
			PROGBAR_Y = 133;
		}else {
			if(this.CURRENT_TAB == this.COMMENT_TAB) {				
				if(modeAdd) PROGBAR_Y = 233;
				else PROGBAR_Y = 347;				
			}else PROGBAR_Y = 333;		
		}
		
	}
	
	/**
	 * Moves a popup that is already showing, keeping its wrap-content size. With no visible popup
	 * it does nothing.
	 */
	private void updateProgressBar() {
		if(progPop != null && progPop.isShowing()) {
			progPop.update(0, Util.convertToPixel(PROGBAR_Y, this), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * Recomputes the popup offset for the new orientation and, when the list is empty, the empty
	 * view's top padding. It then moves any visible popup before passing the change on.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logging.d("SU", "Mode change.....");
		CURR_ORI = newConfig.orientation;
		
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			PROGBAR_Y = 133;
			// In landscape, an own or friend profile gets no top padding. Everyone else is pushed
			// down by a quarter of the space left after 178 units.
			if(mProfile != null && (mProfile.getIsFriend() == 1 || isMyProf)) {
				if(isEmpty) {
					HEADER_HEIGHT = 0;
					emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
					emptyView.setVisibility(View.VISIBLE);					
				}
			}else {
				if(isEmpty) {
					// Worked example: with a display height of 800 and a convertToPixel(178) of
					// 267, the padding is (800 - 267) / 4 = 133 by integer division.
					HEADER_HEIGHT = (display.getHeight() - Util.convertToPixel(178, this)) / 4;
					emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
					emptyView.setVisibility(View.VISIBLE);					
				}
			}			
		}else{			
			if(CURRENT_TAB == COMMENT_TAB){
				if(modeAdd) PROGBAR_Y = 233;
				else PROGBAR_Y = 347;
			}else PROGBAR_Y = 333;
			
			if(mProfile != null && (mProfile.getIsFriend() == 1 || isMyProf)) {
				if(isEmpty) {
					HEADER_HEIGHT = (display.getHeight() - Util.convertToPixel(178, this)) / 4;
					emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
					emptyView.setVisibility(View.VISIBLE);					
				}
			}else {
				if(isEmpty) {
					HEADER_HEIGHT = (display.getHeight() - Util.convertToPixel(178, this)) / 4;
					emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
					emptyView.setVisibility(View.VISIBLE);					
				}
			}			
		}
		updateProgressBar();
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Acts only when isEmpty is set. The padding depends on orientation, on the tab and on whether
	 * the viewer may see content (own profile or friend). Non-comment tabs add 20 in landscape or
	 * 50 in portrait. For example, height 800 and 267 converted units give 133, or 183 on the
	 * portrait info tab.
	 */
	private void setEmptyLayout() {
		if(isEmpty) {
			if(mProfile != null && (mProfile.getIsFriend() == 1 || isMyProf)) {
				if(CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
					if(CURRENT_TAB == COMMENT_TAB) HEADER_HEIGHT = 0;
					else HEADER_HEIGHT = ((display.getHeight() - Util.convertToPixel(178, this)) / 4) + 20;
				}else {
					if(CURRENT_TAB == COMMENT_TAB) HEADER_HEIGHT = (display.getHeight() - Util.convertToPixel(178, this)) / 4;
					else HEADER_HEIGHT = ((display.getHeight() - Util.convertToPixel(178, this)) / 4) + 50;
				}				
				emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
				emptyView.setVisibility(View.VISIBLE);				
			}else {
				if(CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
					HEADER_HEIGHT = (display.getHeight() - Util.convertToPixel(178, this)) / 4;					
				}else {					
					HEADER_HEIGHT = ((display.getHeight() - Util.convertToPixel(178, this)) / 4) + 50;
				}							
				emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Prefers the profile's main phone number and falls back to sPhoneNo. With neither it does
	 * nothing. ACTION_DIAL opens the dialer prefilled, without placing the call.
	 */
	public void performDial() {
		String phoneNumber = mProfile.getPhoneNumber();
		Logging.d("SU", phoneNumber + "/" + sPhoneNo);
		if(phoneNumber == null) phoneNumber = sPhoneNo;
		if(phoneNumber != null) {
			try {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	
	/**
	 * Runs on the UI thread after each comment load or removal. It leaves delete mode, shows the
	 * more button when another page exists, recomputes isDelOk, advances nCurPgNo and settles the
	 * spinner and the empty layout.
	 */
	private Runnable runComments = new Runnable() {		
		@Override
		public void run() {			
			modeDel = false;
			if(isNextPage == false) setVisibleFooter(false);
			else setVisibleFooter(true);
			isDelOk = false;
			int nSize = 0;
			if(cmtList != null) {
				nSize = cmtList.size();
			}			
			for(int i=0;i<nSize;i++) {
				Feed feed = cmtList.get(i).getFeed();
				// Placeholder rows with feed ID "empty" are ignored. One comment owned by the
				// account is enough to allow multi-delete.
				if(!feed.getFeedId().equalsIgnoreCase("empty") && mUserId.equals(feed.getOwnerId())) {
					isDelOk = true;
					break;
				}				
			}
			cmAdapter.notifyDataSetChanged();
			// The header and footer each add one to getCount, so this is the last comment's
			// position. For example, 10 comments give a count of 12 and lastPos 10.
			lastPos = listComment.getCount() - 2;
			footer.moreBtn.setEnabled(true);
			nCurPgNo = nCurPgNo + 1;
			if(fEndCmtLoading) dismissProgress();
			else showProgress();
			Logging.d("SU", "" + isEmpty);
			setEmptyLayout();
		}
	};
	
	/**
	 * If setInfoList produced no rows, one placeholder labelled "empty" is added so the list shows
	 * the empty state, and isEmpty is set.
	 */
	private Runnable runInfo = new Runnable() {
		@Override
		public void run() {
			setVisibleFooter(false);
			listComment.setFooterDividersEnabled(false);
			modeDel = false;
			setInfoList();
			if(infoList != null && infoList.isEmpty()) {
				ProfInfo pInfo = new ProfInfo();
				pInfo.setLabel("empty");
				infoList.add(pInfo);
				isEmpty = true;
			}
			inAdapter.notifyDataSetChanged();
			dismissProgress();
			setEmptyLayout();
		}
	};
	
	/**
	 * Drops the leading placeholder once real folders exist, then redraws and settles the spinner
	 * according to fEndPhotoLoading.
	 */
	private Runnable runAlbum = new Runnable() {
		@Override
		public void run() {	
			Logging.d("SU", "runAlbum");
			setVisibleFooter(false);
			modeDel = false;
			if(mediaList != null && !mediaList.isEmpty()) {
				MediaFolder folder = mediaList.get(0).getFolder();
				if(folder != null) {
					String folderId = folder.getFolderId();
					// The placeholder is removed only when real folders follow it. For example,
					// [empty, A] becomes [A], while [empty] alone stays.
					if(folderId != null && mediaList.size() > 1 && folderId.equalsIgnoreCase("empty")) {
						mediaList.remove(0);
					}
				}				
			}
			alAdapter.notifyDataSetChanged();
			
			if(fEndPhotoLoading) dismissProgress();
			else showProgress();
			setEmptyLayout();
		}
	};
	
	/**
	 * Runs on its own thread. It clears the comment rows on the UI thread, then refreshes the
	 * profile and the whole comment list. Clearing fEndCmtLoading keeps the spinner up until
	 * onFeedUpdateFinished.
	 */
	private Runnable refComments = new Runnable() {		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {							
				@Override
				public void run() {
					fEndCmtLoading = false;
					changeProgressLocation();
					updateProgressBar();
					showProgress();		
					
					if(CURRENT_TAB == COMMENT_TAB && !modeAdd) cmAdapter.clear();
				}
			});
			
			try {
				isEmpty = false;
				mProfileFacade.refreshProfile(mSnsId, mUserId, mOwnerId);
				mFeedFacade.refreshAllFeedList(mSnsId, mUserId, mOwnerId, "comments", "all", MySpaceProfileActivity.this);
			} catch (ServerConnectFail e) {
				dismissProgress();
				ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
				e.printStackTrace(); 
			} catch (InvalidResponseException e) {
				dismissProgress();
				ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
				e.printStackTrace();
			}
		}
	};
	
	private Runnable refAlbum = new Runnable() {
		@Override
		public void run() {
			// Setting mRefresh before the request lets onMediaUpdateFinished redraw the album tab
			// once the refresh ends.
			mRefresh = true;
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					fEndPhotoLoading = false;
					showProgress();		
					
					if(CURRENT_TAB == ALBUM_TAB && !modeAdd) alAdapter.clear();
				}
			});
			try {
				isEmpty = false;
				mMediaFacade.refreshMediaFolderList(mSnsId, mUserId, mOwnerId, MySpaceProfileActivity.this);
			} catch (ServerConnectFail e) {
				dismissProgress();
				ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
				e.printStackTrace();
			} catch (InvalidResponseException e) {
				dismissProgress();
				ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The header takes position 0, so position-1 indexes cmtList. Confirming replaces any
	 * selection with this one feed ID and reuses delComments.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {		
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final CommentInfo feedInfo = cmtList.get(menuInfo.position-1);
		switch (item.getItemId()) {
		case 8:
			new AlertDialog.Builder(this).setTitle(getString(R.string.delete)).setIcon(R.drawable.ic_dialog_alert)
					.setMessage(R.string.delete_comments_confirm).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							cmDelList.clear();
							cmDelList.add(feedInfo.getFeed().getFeedId());
							new Thread(delComments).start();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).create().show();
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		// Sets each comment feed's published text to null, then notifies the adapter. The header's
		// relative update time is recomputed against the current clock.
		if(cmtList != null) for(CommentInfo cmt : cmtList) {
			cmt.getFeed().setTextPublished(null);
		}
		if(cmAdapter != null) {
			cmAdapter.notifyDataSetChanged();
		}
		if(pHeader.dt != null && mProfile != null && mProfile.getProfileUpdated() != null) {
			pHeader.dt.setText(Util.getRelativeTimeSpanString(MySpaceProfileActivity.this, mProfile.getProfileUpdated(), new Date()));
		}
		super.onResume();
	}

	/**
	 * Deletes the selected comments one request at a time on a background thread. The IDs are
	 * copied into an array first because the failure paths and onFeedRemoved remove entries from
	 * cmDelList while the loop runs.
	 */
	private Runnable delComments = new Runnable() {		
		@Override
		public void run() {			
			String[] tmpList = new String[cmDelList.size()];
			System.arraycopy(cmDelList.toArray(), 0, tmpList, 0, cmDelList.size());
			int nLoop = 0;
			if(tmpList != null) nLoop = tmpList.length;
			for(int i=0;i<nLoop;i++) { 
				String dFeed = tmpList[i];
				try {					
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							if(progress != null && progress.getVisibility() == View.GONE) {
								progress.setVisibility(View.VISIBLE);
							}
						}
					});
					
					mFeedFacade.deleteFeed(mSnsId, mUserId, "comments", dFeed);					
				} catch (ServerConnectFail e) {
					dismissProgress();
					ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
					e.printStackTrace();
					
					// A failed delete drops its ID from the selection. ingDel stays true while
					// other IDs remain, which keeps the multi-select menu item hidden.
					cmDelList.remove(dFeed);
					if(!cmDelList.isEmpty()) ingDel = true;
					else ingDel = false;
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							cmAdapter.notifyDataSetChanged();
						}
					});					
				} catch (InvalidResponseException e) {
					dismissProgress();
					ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
					e.printStackTrace();
					cmDelList.remove(dFeed);
					if(!cmDelList.isEmpty()) ingDel = true;
					else ingDel = false;
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							cmAdapter.notifyDataSetChanged();
						}
					});
				}
			}
			// Rows leave cmtList only through onFeedRemoved. The selection is cleared once every
			// request has been made.
			cmDelList.clear();			
		}
	};
	
	/**
	 * Offers Delete only on the comment tab, never for the header at position 0, and only on the
	 * own profile or for comments the account wrote.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		if(CURRENT_TAB == COMMENT_TAB) {
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

			if (position == 0)
				return;

			if(cmtList.get(position-1) == null || cmtList.get(position-1).getFeed() == null) return;
			String authorId =cmtList.get(position-1).getFeed().getAuthorId();

			menu.clear();

			if (isMyProf || authorId.equals(mUserId)) {
				menu.add(0, 8, 1, getString(R.string.delete));
			}
		}
	}
	
	/**
	 * Returns to the network's main menu for this account. The clear-top flag removes screens
	 * stacked above it.
	 */
	private void goToHome() {
		Intent intent = new Intent("com.lge.sns.account.intent.action.VIEW_MYSPACE_MENU");
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Shown only for the own profile. Choice 0 opens the cropping gallery (request 2001), 1 the
	 * camera (2004) and 2 the album picker (2005). onActivityResult turns each result into an
	 * avatar change.
	 */
	public void showPhotoSelecter() {
		if(isMyProf) {
			itemAdapter = new IconItemAdapter(this);
			itemAdapter.setItem(getString(R.string.media_upload_from_gallery), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_gallery));		
			itemAdapter.setItem(getString(R.string.media_upload_from_take_photo), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_camera));
			itemAdapter.setItem(getString(R.string.myspace_album), BitmapFactory.decodeResource(getResources(), R.drawable.myspace_72));
			
			new AlertDialog.Builder(this).setTitle(R.string.upload)
				.setAdapter(itemAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0) {
							showGallery();
						}else if(which == 1) {
							Logging.d("SU", "take a new picture selected");
							takePicture(2004);
						}else if(which == 2) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setType("vnd.android.cursor.dir/vnd.lge.sns.media.folder");
							intent.putExtra("sns_id", mSnsId);
							intent.putExtra("user_id", mUserId);
							intent.putExtra("from_module", "fromMySpaceProfile");
							startActivityForResult(intent, 2005);
						}
					}
				}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) { }
				}).create().show();
		}
	}
	
	/**
	 * Choice 0 picks an image (request 2006) and choice 1 takes a picture (2007). onActivityResult
	 * hands both results to the upload action instead of setting the avatar.
	 */
	public void showUploadSelector() {
		if(isMyProf) {
			itemAdapter = new IconItemAdapter(this);
			itemAdapter.setItem(getString(R.string.media_upload_from_gallery), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_gallery));		
			itemAdapter.setItem(getString(R.string.media_upload_from_take_photo), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_camera));
			
			new AlertDialog.Builder(this).setTitle(R.string.upload)
				.setAdapter(itemAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0) {							
							uploadMedia();
						}else if(which == 1) {
							Logging.d("SU", "take a new picture selected");
							takePicture(2007);
						}
					}
				}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) { }
				}).create().show();
		}
	}	
	
	/**
	 * Needs the SD card. The chooser returns a content URI that onActivityResult forwards for
	 * request 2006.
	 */
	private void uploadMedia() {
		if(Util.isSdPresent()) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "gallery"), 2006);
		}else {
			Toast.makeText(this, R.string.sd_unmounted, Toast.LENGTH_SHORT).show();	
		}
	}
	
	/**
	 * Opens the message composer with the display name and owner ID, using "" when either is null.
	 */
	private void showWriteMsg(String ownerId) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setAction("com.lge.sns.message.intent.action.myspace.MESSAGE_SEND");
		intent.putExtra("display_name", (displayName == null) ? "" : displayName);   	
		intent.putExtra("friend_userid", (ownerId == null) ? "" : mOwnerId);
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		startActivity(intent);
	}
	
	/**
	 * Only for friends. With no phone, email or Google Talk handle it goes straight to the message
	 * composer. Otherwise the list always starts with the message entry, and the click handler
	 * dispatches by comparing the chosen label with each string resource.
	 */
	private void showWriteSelector() {
		if(isFriend == 1) {
			wAdapter = new WriteListAdapter(this);
			
			if(sPhoneNo == null && email == null && gTalk == null) {
				showWriteMsg(mOwnerId);
			}else {				
				wAdapter.setData(getString(R.string.myspace_message), " ");
				if(!Util.isEmpty(mProfile.getOtherPhoneNumber())) wAdapter.setData(getString(R.string.myspace_text_message), mProfile.getOtherPhoneNumber());
				if(!Util.isEmpty(mProfile.getEmail())) wAdapter.setData(getString(R.string.email), mProfile.getEmail());
				if(gTalk != null) wAdapter.setData(getString(R.string.myspace_gtalk), gTalk);
				
				new AlertDialog.Builder(this).setTitle(R.string.write)
				.setAdapter(wAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(wAdapter.getLabel(which).equals(getString(R.string.myspace_message))) {
							showWriteMsg(mOwnerId);
						}else if(wAdapter.getLabel(which).equals(getString(R.string.myspace_text_message))){
							smsCall(wAdapter.getItem(which).toString());
						}else if(wAdapter.getLabel(which).equals(getString(R.string.email))) {
							emailCall(wAdapter.getItem(which).toString());
						}else if(wAdapter.getLabel(which).equals(getString(R.string.myspace_gtalk))) {
							Logging.d("SU", "google talk");
						}
					}
				}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) { }
				}).create().show();
			}
		}
	}

	
	public void uploadAvartarImage() throws UnauthorizatedException,SnsException,IOException {
		Logging.d("MySpaceProfileActivity", "dataUri=" + mImageCaptureUri.toString());
		
		Uri uri = Uri.parse(mImageCaptureUri.toString() + "?delete");
		mMediaFacade.uploadProfileAvatar(mSnsId, mUserId, uri, null, null);
	}
	
	/**
	 * Uploads the bitmap that onActivityResult stored, for results that came back without a URI.
	 */
	public void uploadAvartarBitmapImage() throws UnauthorizatedException,SnsException,IOException {
		mMediaFacade.uploadProfileAvatar(mSnsId, mUserId, profileAvartarBitmap, null, null);
	}
	
	/**
	 * Opens an SMS composer addressed to the number through an sms URI.
	 */
	private void smsCall(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", phoneNumber, null));
		Logging.d("sendSMS", "**sendSMS:" + Uri.fromParts("sms", phoneNumber, null));
		startActivity(intent);
	}
	
	/**
	 * Opens a mail composer addressed to the given address through a mailto URI.
	 */
	private void emailCall(String emailAddress) {
		Uri uri = Uri.fromParts("mailto", emailAddress, null);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(intent);
	}
	
	/**
	 * A null friendId targets the profile owner. writeMode makes the next accepted comment feed go
	 * through addCmt. Request 2003 has no case in onActivityResult.
	 */
	public void callCommentActivity(String friendId) {
		writeMode = true;
		String targetId = (friendId == null) ? mOwnerId : friendId;
		Intent intent = new Intent("com.lge.sns.profile.intent.action.COMMENT_MYSPACE");
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		intent.putExtra("friends_id", targetId);
		startActivityForResult(intent, 2003);		
	}
	
	/**
	 * Asks the picker for a 1:1 crop scaled to 96 by 96 and returned inline. onActivityResult
	 * reads the data extra for request 2001.
	 */
	private void showGallery() {
		if(Util.isSdPresent()) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 96);
			intent.putExtra("outputY", 96);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			startActivityForResult(Intent.createChooser(intent, "gallery"), 2001);
		}else {
			Toast.makeText(this, R.string.sd_unmounted, Toast.LENGTH_SHORT).show();			
		}
	}
	
	/**
	 * No output location is given, so the camera answers with a URI or a data bitmap. The request
	 * code decides whether the picture becomes an avatar (2004) or an upload (2007).
	 */
	private void takePicture(int requestCode) {
		if(Util.isSdPresent()) {
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, requestCode);
		}else {
			Toast.makeText(this, R.string.sd_unmounted, Toast.LENGTH_SHORT).show();				
		}
	}	
	
	/**
	 * Confirms first, then logs out on a new thread. Only a result of 1 opens the login screen
	 * and, through mHandler, resets this network's preferences and hides the spinner.
	 */
	private void logout() {
		
		AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if(progress != null && progress.getVisibility() == View.GONE) {
					progress.setVisibility(View.VISIBLE);
				}
				
				dialogInterface.dismiss();
				new Thread(new Runnable() {					
					@Override
					public void run() {
						int result = mAccountManager.authLogOut(mSnsId, mUserId);
						if(result == 1) {
							Intent logoutIntent = new Intent(UIConst.getSnsLoginAction(mSnsId));
							logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							logoutIntent.putExtra("sns_id", mSnsId);
							logoutIntent.putExtra("login_required", true);
							logoutIntent.putExtra("logout", true);
							startActivity(logoutIntent);
							mHandler.post(new Runnable() {
								public void run() {
									ISettingFacade settingFacade = SnsManager.getInstance().getSetting(MySpaceProfileActivity.this);
									settingFacade.initPreferencesForLogout(mSnsId);
									
									if(progress != null && progress.getVisibility() == View.VISIBLE) {
										progress.setVisibility(View.GONE);
									}
								}
							});
						}
					}
				}).start();
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.cancel();
			}
		}).create();
		
		// The custom title is limited to 233 converted units wide inside a frame that becomes the
		// dialog's title.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.width = Util.convertToPixel(233, this);
		FrameLayout layout = new FrameLayout(this);
		View titleView = mInflater.inflate(R.layout.dialog_custom_title, null);
        TextView title = (TextView)titleView.findViewById(R.id.dialog_custom_title_text);
        title.setText(R.string.diag_log_out);
        layout.addView(titleView, params);
        dialog.setCustomTitle(layout);
        dialog.show();
	}	
	
	/**
	 * On confirm, closes the command bar, leaves delete mode and sets ingDel before delComments
	 * starts, so the menu cannot offer multi-select while the requests run.
	 */
	private void confirmDlg() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.delete)).setIcon(R.drawable.ic_dialog_alert)
		.setMessage(R.string.delete_comments_confirm).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();			
				clearCmdItem();
				hideCmdBarLayout();
				
				modeDel = false;
				ingDel = true;
				cmAdapter.notifyDataSetChanged();
				listComment.setLongClickable(true);
				new Thread(delComments).start();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).create().show();
	}
	
	/**
	 * Rebuilds the command bar for multi-select. Delete gets a click listener only when
	 * allSelected is true; with false it is added with a null listener. Cancel leaves delete mode
	 * and clears the selection.
	 */
	public void createCommandLineMultiSelect(boolean allSelected) {
		clearCmdItem();
		showCmdBarLayout();
		addCmdItem(getString(R.string.delete), !allSelected ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cmDelList.size() >= 1) {
					confirmDlg();
				}
			}
		});
		
		addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modeDel = false;
				cmDelList.clear();
				listComment.setLongClickable(true);
				cmAdapter.notifyDataSetChanged();
				clearCmdItem();
				hideCmdBarLayout();
			}
		});
		invalidateCmdBar();
	}
	
	/**
	 * Undoes the registrations from initManager, interrupts any load thread still running and
	 * empties the three caches. The receiver pool is left as it is.
	 */
	@Override
	protected void onDestroy() {
		dismissProgress();
		mPhotoCache.clear();
		mPhotoAttachCache.clear();
		mSpanCache.clear();
		mFeedFacade.removeFeedUpdateListener(mSnsId, this);	
		mProfileFacade.removeProfileUpdateListener(mSnsId, this);
		mMediaFacade.removeMediaFolderUpdateListener(mSnsId, this);
		if(mAccountUpdateListener != null) {
			mAccountManager.removeAccountListener(mAccountUpdateListener);
		}
		if(refCmtThread != null && refCmtThread.isAlive()) {
			refCmtThread.interrupt();
		}
		if(refAlThread != null && refAlThread.isAlive()) {
			refAlThread.interrupt();
		}
		if(cmtThread != null && cmtThread.isAlive()) {
			cmtThread.interrupt();
		}
		if(infoThread != null && infoThread.isAlive()) {
			infoThread.interrupt();
		}
		if(alThread != null && alThread.isAlive()) {
			alThread.interrupt();
		}
		// Deletes the camera image recorded for request 2004 from its content provider.
		if(mImageCaptureUri != null) {
			getContentResolver().delete(mImageCaptureUri, null, null);
		}
		super.onDestroy();		
	}

	/**
	 * Builds the single-row comment view for a stream feed. The feed and its attachment thumbnails
	 * are loaded on a new thread and appended to cmtList on the UI thread.
	 */
	public void processStreamSrc() {
		modeAdd = false;
		nCurPgNo = 1;
		clearCmdItem();
		hideCmdBarLayout();
		showProgress();
		listComment.setAdapter(cmAdapter);
		new Thread(new Runnable() {
			@Override
			public void run() {
				mRun = false;
				ArrayList<FeedAttachment> feedAttachs = streamFeed.getFeedAttachment();
				
				int nLen = 0;
				if(feedAttachs != null) nLen = feedAttachs.size();
				
				// At most three thumbnails are fetched. For example, five attachments give three
				// fetches, and a fetch that returns null is skipped.
				if(nLen > 3) nLen = 3;	
				CommentInfo cmt = new CommentInfo();
				cmt.setFeed(streamFeed);
				 
				for(int i=0;i<nLen;i++) {
					Bitmap bmp = mMediaFacade.getAttachmentPhoto(mSnsId, feedAttachs.get(i).getThumbnailFile());
					if(bmp != null) {
						cmt.attachBmp.add(bmp);
					}
				}				
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						cmtList.add(cmt);
						cmAdapter.notifyDataSetChanged();							
						dismissProgress();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Loading starts here rather than in onCreate. A stream feed hides the tabs and shows only
	 * that feed; otherwise initPrivacy opens the first tab. The profile header loads in both
	 * cases.
	 */
	@Override
	public void onAttachedToWindow() {
		if(streamFeed != null) {
			pHeader.cmtBtn.setVisibility(View.GONE);
			pHeader.infoBtn.setVisibility(View.GONE);
			pHeader.albBtn.setVisibility(View.GONE);
			pHeader.tabLayout.setVisibility(View.GONE);
			pHeader.setLayout(Util.convertToDip(200, this));
			processStreamSrc();
		}else {
			initPrivacy();
		}
		getProfileStatus();
		super.onAttachedToWindow();
	}
		
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * When no popup is showing, a new ProgressBar is built here and shown in a touch-through popup
	 * on the UI thread. It is anchored to the top of the list at PROGBAR_Y converted to pixels,
	 * and the title-bar spinner is shown too.
	 */
	private void showProgress() {
		if(progPop == null || !progPop.isShowing()) {
			pb = new ProgressBar(this);
			pb.setIndeterminate(false);
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					progPop = new PopupWindow(pb, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					progPop.setTouchable(false);					
					progPop.showAtLocation(listComment, Gravity.TOP, 0, Util.convertToPixel(PROGBAR_Y, MySpaceProfileActivity.this));

					if(progress != null && progress.getVisibility() == View.GONE) {
						progress.setVisibility(View.VISIBLE);
					}
				}
			});
		}		
	}
	
	/**
	 * All work is posted, so background threads call this directly. It also hides the title-bar
	 * spinner.
	 */
	private void dismissProgress() {
		runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				if(progPop != null && progPop.isShowing()) {
					progPop.dismiss();
				}
				if(progress != null && progress.getVisibility() == View.VISIBLE) {
					progress.setVisibility(View.GONE);
				}
			}
		});		
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Uri uri = null;
		// Results that are not RESULT_OK are ignored. The request code decides how uri and
		// profileAvartarBitmap are used.
		if(resultCode == RESULT_OK) {
			if(intent != null) {
				uri = intent.getData();				
				// The cropping gallery returns the bitmap in the "data" extra because of
				// return-data. A camera given no output location returns its picture there too.
				profileAvartarBitmap = (Bitmap) intent.getParcelableExtra("data");
			}
			switch(requestCode) {				
			case 2001 :
				if(profileAvartarBitmap != null) {
					isAvartarUri = false;
					new MySpaceUploadAsyncTask().execute(this);
				}
				break;
			case 2004 :
				// The camera's URI is used first. isAvartarUri records whether uploadAvartarImage
				// (by URI) or uploadAvartarBitmapImage (by bitmap) fits this result.
				mImageCaptureUri = uri;				
				if(mImageCaptureUri != null) {					
					isAvartarUri = true;
					new MySpaceUploadAsyncTask().execute(this);
				} else if(profileAvartarBitmap != null) {
					isAvartarUri = false;
					new MySpaceUploadAsyncTask().execute(this);
				}				
				break;
			case 2005 :
				if(intent != null) {					
					// The album picker returns a media file ID, which postUpdateAvatar sets as the
					// avatar.
					postUpdateAvatar(intent.getStringExtra("file_id"));
					Logging.d("SU", "selected file Id image::" + intent.getStringExtra("file_id"));
					Logging.d("SU", "selected file Id image::" + intent.getStringExtra("media_url"));
				}
				break;
			case 2006 :				
				if(uri != null) {
					Logging.d("alex_bug", "imageUri = " + uri.toString());	
					Intent uploadIntent = new Intent("com.lge.sns.media.action.UPLOAD_MS", uri);
					uploadIntent.putExtra("sns_id", mSnsId);
					uploadIntent.putExtra("user_id", mUserId);
					uploadIntent.putExtra("person_uri", uri.toString());
					uploadIntent.setType("image/*");
					startActivity(uploadIntent);
				}
				break;
			case 2007 :
				// Upload results forward the picked URI when present. A camera result without one
				// sends the bitmap itself as an extra.
				if(uri != null) {
					Logging.d("alex_bug", "imageUri = " + uri.toString());
					Intent uploadIntent = new Intent("com.lge.sns.media.action.UPLOAD_MS", uri);
					uploadIntent.putExtra("sns_id", mSnsId);
					uploadIntent.putExtra("user_id", mUserId);
					uploadIntent.putExtra("person_uri", uri.toString());
					uploadIntent.setType("image/*");
					startActivity(uploadIntent);
				} else if(profileAvartarBitmap != null) {
					Intent uploadIntent = new Intent("com.lge.sns.media.action.UPLOAD_MS");
					uploadIntent.putExtra("sns_id", mSnsId);
					uploadIntent.putExtra("user_id", mUserId);
					uploadIntent.putExtra("bitmap", profileAvartarBitmap);
					uploadIntent.setType("image/*");
					startActivity(uploadIntent);
				}
				break;
			}
		}	
	}
	
	// call catching Exception
	private void postUpdateAvatar(String mId) {
		// Runs the avatar update off the UI thread. Failures hide the progress indicator and go to
		// ExceptionManager.
		final String mediaId = mId;
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					mProfileFacade.updateProfileAvatar(mSnsId, mUserId, mediaId);
				} catch (ServerConnectFail e) {
					dismissProgress();
					ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					dismissProgress();
					ExceptionManager.processException(MySpaceProfileActivity.this, e, mSnsId, mUserId);
					e.printStackTrace();
				}
	
			}
		}).start();
	}
	@Override
	public void onProfileAdded(Profile profile) {		
	}

	@Override
	public void onProfileRemoved(Profile profile) {		
	}

	@Override
	public void onProfileUpdated(Profile profile) {
		// Only updates for the same owner as the current profile are applied. The avatar is
		// fetched again on a new thread and the header is refreshed on the UI thread.
		if ( profile != null && profile.getOwnerId().equals(this.mProfile.getOwnerId()))
		{
			Logging.d("SU", "profile updated....");
			this.mProfile = profile;
			final String avaUrl = this.mProfile.getAvatarUrl();			
			Logging.d("SU", profile.getUserId() + "/" + this.mProfile.getOwnerId() + "==" + avaUrl);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					bmAvatar = mProfileFacade.getProfileAvatar(mSnsId, mUserId, mOwnerId, avaUrl);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {							
							if(bmAvatar == null) {
								pHeader.avatar.setImageResource(R.drawable.myspace_no_photo_small);
							}else {
								pHeader.avatar.setImageBitmap(bmAvatar);
							}
							// The owner's cache entry is replaced only when one already exists.
							if( mPhotoCache.containsKey(mProfile.getOwnerId()) ) {
								SoftReference<Bitmap> sr = new SoftReference<Bitmap>(bmAvatar);
								mPhotoCache.put(mProfile.getOwnerId(), sr);
							}													
							displayName = mProfile.getDisplayName();
							pHeader.dName.setText(displayName);
							pHeader.status.setText(mProfile.getStatus() == null ? getString(R.string.no_profile_info) : mProfile.getStatus());
							if(mProfile.getProfileUpdated() != null) {
								pHeader.dt.setText("NULL");
								pHeader.dt.setText(Util.getRelativeTimeSpanString(MySpaceProfileActivity.this, mProfile.getProfileUpdated(), new Date()));
							}
							infoMap = mProfile.getProfileInfo();
							if(infoMap != null){
								String moodText = infoMap.get("MoodField");					
								if(!Util.isEmpty(moodText) && !moodText.contains("none")) {
									pHeader.status_mood.setText(getString(R.string.mood) + ": " + moodText);
									String sTempIcon = infoMap.get("MoodEmoticon");
									int iTempIcon = 0;
									if(sTempIcon != null) {
										iTempIcon = Integer.parseInt(sTempIcon);
										iTempIcon--;
									}								
									if(iTempIcon >= 1) {
										pHeader.status_mood.setCompoundDrawablePadding(5);
										pHeader.status_mood.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(Feed.emoticonSet[iTempIcon]), null);
									}
									pHeader.status_mood.setVisibility(View.VISIBLE);
								}else {
									pHeader.status_mood.setVisibility(View.GONE);
								}
							}
							// Comment rows are redrawn as well, since getAvatar now returns the
							// new bmAvatar for the owner's comments.
							cmAdapter.notifyDataSetChanged();
						}
					});					
				}
			}).start();			
		}
	}
	@Override
	public void onFeedAdded(final Feed feed) {
		Logging.d("SU", "Feed Added => " + mOwnerId + "/" + feed.getOwnerId());
		feedUpdate(feed);
	}
	
	/**
	 * Accepts a feed into the comment list only if it is a comment feed for mOwnerId and its title
	 * is not "5".
	 */
	private void feedUpdate(Feed newFeed) {
		if(Util.isEmpty(newFeed.getTitle()) || !newFeed.getTitle().equals("5")) {			
			if(newFeed.getFeedType().equals("comments") && newFeed.getOwnerId().equals(mOwnerId)){
				// The placeholder row is removed before the first real comment is added.
				if(!cmtList.isEmpty() && cmtList.get(0).getFeed().getFeedId().equals("empty")) {
					cmtList.remove(0);
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							cmAdapter.notifyDataSetChanged();
						}
					});					
				}
				final CommentInfo cmt = new CommentInfo();
				cmt.setFeed(newFeed);
				// A feed whose ID is already listed is replaced in place and not appended.
				if(feedDupl(cmt)) return;
				final String sTemp = newFeed.getTitle();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {				
						if(writeMode) {
							Logging.d("SU", "onFeed Add ");
							cmAdapter.addCmt(cmt);
							cmAdapter.notifyDataSetChanged();
							writeMode = false;
						}else {							 
							Logging.d("SU", "onFeed Add ");
							// Outside write mode, a title of "1" goes through addCmt. Any other
							// title is appended to the end of cmtList.
							if(sTemp != null && sTemp.equals("1")) {
								cmAdapter.addCmt(cmt);
							}else {
								cmtList.add(cmt);
								cmAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Searches cmtList by feed ID and replaces the first match with cmt. Returns whether a match
	 * was found.
	 */
	private boolean feedDupl(CommentInfo cmt) {
		boolean found = false;
		int iTempLength = 0;
		if(cmtList != null) iTempLength = cmtList.size();
		for(int i = 0; i < iTempLength; i++ ) {
			if( cmtList.get(i).getFeed().getFeedId().equals(cmt.getFeed().getFeedId()) ) {
				found = true;
				cmtList.set(i, cmt);
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						cmAdapter.notifyDataSetChanged();
					}
				});				
				break;
			}
		}
		return found;
	}

	/**
	 * For the profile owner, the already loaded bmAvatar is returned. For other authors, the
	 * facade call's bitmap is returned directly, looked up by author ID and avatar URL.
	 */
	@Override
	public Bitmap getAvatar(Feed feed) {
		return (feed != null && mProfile != null && feed.getAuthorId().equals(mProfile.getOwnerId()))? 
				bmAvatar : mProfileFacade.getProfileAvatar(mSnsId, mUserId, feed.getAuthorId(), feed.getAvatarUrl());
	}
	/**
	 * On the UI thread, removes matching rows and their IDs from the selection. It adds the
	 * placeholder and sets isEmpty when no comments remain, then redraws through runComments and
	 * recomputes ingDel.
	 */
	@Override
	public void onFeedRemoved(final Feed feed) {
		final Feed dFeed = feed;
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				for(int i=0;i<cmAdapter.getCount();i++) {
					if(((CommentInfo)cmAdapter.getItem(i)).getFeed().getFeedId().equals(dFeed.getFeedId())) {
						Logging.d("SU", "onFeedRemoved " + dFeed.getFeedId());
						cmAdapter.removeCmt(i);
						cmDelList.remove(dFeed.getFeedId());
					}
				}
				if(cmtList != null && cmtList.isEmpty()) {
					CommentInfo cInfo = new CommentInfo();
					Feed feed = new Feed();
					feed.setFeedId("empty");
					cInfo.setFeed(feed);
					cmtList.add(cInfo);
					
					isEmpty = true;
				}
				runOnUiThread(runComments);
				if(!cmDelList.isEmpty()) ingDel = true;
				else ingDel = false;
				if(progress != null && progress.getVisibility() == View.VISIBLE) {
					progress.setVisibility(View.GONE);
				}
			}
		});		
	}

	@Override
	public void onFeedUpdated(Feed feed) {
		Logging.d("SU", "Feed onFeedUpdated => " + feed.getFeedId());
		feedUpdate(feed);
	}

	@Override
	public void onFeedUpdateFail(String snsId, String userId, SnsException e) {
		// Hides the spinner and hands the failure to ExceptionManager.
		e.printStackTrace();
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				dismissProgress();				
			}
		});
		ExceptionManager.processException(this, e, mSnsId, mUserId);
	}

	/**
	 * Records whether another page exists and that loading ended. On the comment tab, it adds the
	 * placeholder when no comments arrived and redraws through runComments.
	 */
	@Override
	public void onFeedUpdateFinished(String snsId, String userId, int pageNo,
			boolean isNextPage) {
		Logging.d("SU", "Update finished...");
		this.isNextPage = isNextPage;
		fEndCmtLoading = true;
		Logging.d("SU", "nextPage : " + this.isNextPage);
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(CURRENT_TAB == COMMENT_TAB) {					
					if(cmtList != null && cmtList.isEmpty()) {
						CommentInfo cInfo = new CommentInfo();
						Feed feed = new Feed();
						feed.setFeedId("empty");
						cInfo.setFeed(feed);
						cmtList.add(cInfo);
						
						isEmpty = true;
					}
					runOnUiThread(runComments);
				}
			}
		});
	}

	@Override
	public void onFeedUpdateStarted(String snsId, String userId) {
		Logging.d("SU", "Feed update start....");
	}
	
	
	
	/**
	 * Merges one folder of mOwnerId into mediaList by folder ID on the UI thread. The album tab is
	 * redrawn only while it is showing.
	 */
	private void updateMediaFolder(final MediaFolder folder) {
		Logging.d("SU", "updateMediaFolder");
		if(folder.getOwnerId().equals(mOwnerId)) {
			runOnUiThread(new Runnable() {		
				@Override
				public void run() {
					String fId = folder.getFolderId();
					AlbumInfo album = new AlbumInfo();
					album.setFolder(folder);			
					int idx = -1;
					int nLoop = 0;
					if(mediaList != null) nLoop = mediaList.size();
					for(int i=0;i<nLoop;i++) {
						if(fId.equals(mediaList.get(i).getFolder().getFolderId())) {
							idx = i;
							break;
						}else {
							idx = -1;
						}
					}
					// A new folder with no files is ignored, and a known folder that drops to zero
					// files is removed. For example, a known folder now reporting 3 files replaces
					// its old entry, and an unknown one is appended.
					if(idx == -1){
						if(folder.getFileCnt() < 1) return;
						if(mediaList == null) mediaList = new ArrayList<AlbumInfo>();
						mediaList.add(album);
					}else {
						if(folder.getFileCnt() < 1) {
							mediaList.remove(idx);
						}else {
							mediaList.set(idx, album);
						}	
					}
					
					if(CURRENT_TAB == ALBUM_TAB) {
						runOnUiThread(runAlbum);
					}
				}
			});
		}
	}	
	
	/**
	 * Folders are ignored until the album tab has been opened or is showing.
	 */
	@Override
	public void mediaFolderAdded(MediaFolder mediaFolder) {
		if(CURRENT_TAB== ALBUM_TAB || isOpenAlTab) {		
			updateMediaFolder(mediaFolder);
		}
	}

	@Override
	public void mediaFolderRemoved(MediaFolder mediaFolder) {
	}

	@Override
	public void mediaFolderUpdated(final MediaFolder folder) {
		Logging.d("SU", "MediaFolderUpdated~~~~");
		if(CURRENT_TAB== ALBUM_TAB || isOpenAlTab) updateMediaFolder(folder);
	}

	@Override
	public void onMediaUpdateFail(String snsId, String ownerId, Exception e) {		
	}
	
	@Override
	public void onMediaUpdateFinished(String snsId, String userId, int mediaCount) {
		Logging.d("SU", "MediaUpdateFinished~~~~");
		// Redraws only after a refresh started by refAlbum or before the first load completes, and
		// only while the album tab is showing.
		if(CURRENT_TAB== ALBUM_TAB && mRefresh) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logging.d("SU", "Refresh~~~~");
					if(CURRENT_TAB == ALBUM_TAB) {
						runOnUiThread(runAlbum);
					}
				}
			});
		}
	}
	
	@Override
	public void onMediaUpdateStarted(String snsId, String userId) {
		Logging.d("SU", "MediaUpdateStarted~~~~");
	}
	
	@Override
	public void mediaFolderUpdateFailed(Exception e) {
		Logging.d("SU", "mediaFolderUpdateFailed~~~~");
		fEndPhotoLoading = true;
		runOnUiThread(runAlbum);	
		ExceptionManager.processException(this, e, mSnsId, mUserId);
	}

	@Override
	public void onMediaPartUploaded(String fileId, int partIndex) {
	}
	@Override
	public void onMediaUploadFail(Exception e) {
		// Clears the upload notification only when a NotificationManager has been set.
		if(mNotificationManager != null) {
			mNotificationManager.cancel(R.layout.twitter_media_upload);
		}
		e.printStackTrace();
	}

	@Override
	public void onMediaUploadFinished(String fileId) {
	}

	@Override
	public void onMediaUploadStarted(String fileId, int numberOfpart) {
	}

	@Override
	public void onFeedRefreshFail() {
	}

	@Override
	public void onFeedRefreshFinished() {
	}

	@Override
	public void onFeedRefreshStarted() {
	}

	@Override
	public void onProfileUpdateFinished() {		
	}

	@Override
	public void mediaFolderUpdateFinished() {
		Logging.d("SU", "mediaFolderUpdateFinished");		
		// Adds the placeholder folder and sets isEmpty when no folders arrived, then marks loading
		// as finished and redraws.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mediaList != null && mediaList.isEmpty()) {
					AlbumInfo album = new AlbumInfo();
					MediaFolder folder = new MediaFolder();
					folder.setFolderId("empty");
					album.setFolder(folder);
					mediaList.add(album);					
					isEmpty = true;
				}
				fEndPhotoLoading = true;				
				runOnUiThread(runAlbum);
			}
		});
	}

	@Override
	public void mediaFolderUpdateStarted() {		
	}

	/**
	 * One comment row: its feed plus up to three attachment thumbnails that processStreamSrc
	 * fills. A feed with ID "empty" marks the placeholder row.
	 */
	class CommentInfo {		
		private Feed feed;
		public ArrayList<Bitmap> attachBmp;
		public CommentInfo() {
			this.attachBmp = new ArrayList<Bitmap>();
		}
		public Feed getFeed(){
			return feed;
		}
		public void setFeed(Feed feed){
			this.feed = feed;
		}
	}
	
	
	/**
	 * One label and detail row on the info tab. Both fields default to "", and the label "empty"
	 * marks the placeholder row.
	 */
	class ProfInfo {
		private String label = "";
		private String detail = "";
		ProfInfo() {
			
		}
		public String getLabel(){
			return label;
		}
		public void setLabel(String label){
			this.label = label;
		}
		public String getDetail(){
			return detail;
		}
		public void setDetail(String detail){
			this.detail = detail;
		}
	}
	
	/**
	 * Wraps one album folder for alAdapter. A folder ID of "empty" marks the placeholder row.
	 */
	class AlbumInfo {
		private MediaFolder folder;
		public AlbumInfo() {			
		}
		public MediaFolder getFolder(){
			return folder;
		}
		public void setFolder(MediaFolder folder ){
			this.folder = folder;
		}
	}

	@Override
	public Bitmap getAvatar(FriendRequest fr) {
		return null;
	}
    /**
     * Each displayer runs on a new thread of its own, not on the receiver pool.
     */
    @Override
    public void onImageReceived( LazyImageDisplayer displayer ) {
        new Thread( displayer ).start();
    }

	@Override
	public boolean isExist(String key) {
		// Reports whether the attachment cache already holds the given key.
		return mPhotoAttachCache.containsKey(key);
	}
    @Override
    public void onHtmlReceived( LazyHtmlDisplayer displayer ) {
        new Thread( displayer ).start();
    }

	@Override
	public void putSpanCache(String feedId, Spanned span) {
		// Stored by feed ID, so the scroll listener queues no HtmlReceiver for that row
		// afterwards.
		mSpanCache.put(feedId, span);		
	}
	
	@Override
	public Drawable getCacheAttach(String source) {
		return mPhotoAttachCache.get(source);
	}
	@Override
	public void putCacheAttach(String source, Drawable drawable) {
		mPhotoAttachCache.put(source, drawable);
	}
	@Override
	public void putCache(String ownerId, SoftReference<Bitmap> sr) {
		mPhotoCache.put(ownerId, sr);		
	}
	@Override
	public String getOwnerId() {
		return mOwnerId;
	}
	@Override
	public Bitmap getAlbumThumbnail(MediaFolder folder) {
		// Requests a 90 by 90 title thumbnail for the folder from the owner's albums.
		return mMediaFacade.getThumbnailMediaTitleImage(mSnsId, mUserId, mOwnerId, folder.getFolderId(), 90, 90); 
	}

	@Override
	public void notifyList() {
		// Redraws the album list.
		alAdapter.notifyDataSetChanged();		
	}
}
