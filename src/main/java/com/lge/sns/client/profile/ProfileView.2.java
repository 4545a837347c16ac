package com.lge.sns.client.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.ContactData;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;
import java.util.ArrayList;
import java.util.List;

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
public class ProfileView extends Sns_Lime_Common_Activity implements 
	IProfileFacade.ProfileUpdateListener, AbsListView.OnScrollListener,
	IFeedFacade.FeedUpdateListener, IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedAttachmentUpdateListener, IProfileFacade.FriendEntryUpdateListener, IMediaFacade.MediaUpdateCallback, IMediaFacade.MediaFolderUpdateListener {

	/* Managers */
	private static SnsManager snsManager = SnsManager.getInstance();
	private IAccountFacade mAccountManager;
    private IProfileFacade mProfileFacade;
    private IFeedFacade mFeedFacade;
	private IMediaFacade mMediaFacade;

	/* Listeners */
	private AccountUpdateListener mAccountUpdateListener;

    private Intent callIntent;
    private QuickSnsBadge quickMainFrame;
    private View pHeader, emptyLayout,footerView;
    private ListView mListView,mListViewInfo;
	private ListView mListViewPhoto;
    private TextView uploadTime,displayName,message,emptyView;
    private ImageView snsIcon,avartarView,addFriendsBtn;
    private Display display;
    private String mSnsId,mOwnerId,mUserId;
    private Button mOldFeedsBtn,acpBtn;
    private String positionFromServerView;

	private static String INFO = "info";
	private static String PHOTO = "photo";
	private static String WALL = "wall";
    private Button infoButton;
	private Button photoButton;
	private Button wallButton;

    private LinearLayout mMainLayout,statusBg;
    private WallListAdapter mWallAdapter;
    private InfoListAdapter mInfoAdapter;
	private PhotoListAdapter mPhotoAdapter;
    private LayoutInflater mInflater;
    private ProgressBar progress = null;
    private boolean myProfile = false;
    private Profile mProfile;
    private RelativeLayout editStatus;
	private int PROGBAR_Y = 500;
	private int CURR_ORI = 0;
    private List<Feed> feedList = new ArrayList<Feed>();
	private LinearLayout mContentInfoView = null;
    private LinearLayout mContentAlbumView = null;
    private LinearLayout mContentWallView = null;
	private boolean modeAdd = false;
	private int nPageNum = 1;
	private String mSelectMenu = "";
	private boolean runNotify = false;
    private Feed selectedFeed,statusFeed;
	private boolean isNull;
	private String reqPos;
	private AdapterView.AdapterContextMenuInfo info;
	
	private int HEADER_HEIGHT;
	private int textfield_default;
	private int textfield_pressed;
	private int textfield_selected;
	private int add_friend_pre;

	public View.OnTouchListener wallBtnClickListener;
	public View.OnTouchListener infoBtnClickListener;
	public View.OnTouchListener photoBtnClickListener;
	View.OnClickListener oldFeedOnClickListener;
	public AdapterView.OnItemClickListener itemClickListener;

	private void initLayout(){
		
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final Configuration config = getResources().getConfiguration();
		CURR_ORI = config.orientation;
		Logging.d("SU", "Orientation==>"+CURR_ORI);

		// Progress bar Y offset is 133 in landscape. In portrait it is 347 when the wall tab is
		// the current menu and 333 otherwise.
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
        
        // Clears views left from an earlier call so the profile layout is not added twice.
        if(mMainLayout.getChildCount() != 0){
        	mMainLayout.removeAllViews();
        }

        mTitle.setTitleBackground(UIConst.getTitleResourceId("fb"));
        mTitle.setTitleIcon("fb");

        emptyLayout = mInflater.inflate(R.layout.profile_privacy_view, null);
        emptyView = (TextView)emptyLayout.findViewById(R.id.profile_emptyview);
        emptyView.setFocusable(true);
        emptyView.setTextSize(18);
        // Top padding for the empty-state text is a quarter of what remains after subtracting 178
        // converted to pixels from the display height. For example, on an 800-pixel display where
        // 178 converts to 267 pixels, the padding is (800 - 267) / 4 = 133.
        HEADER_HEIGHT = (display.getHeight()-Util.convertToPixel(178,this))/4;
        emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
		mMainLayout.addView(mInflater.inflate(R.layout.profile_view_layout, mMainLayout, false));
				
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.account_custom_title);
		progress = (ProgressBar)findViewById(R.id.account_custom_title_progress);
		
		progress = mTitle.getCirCleProgress();
        mListView = (ListView) findViewById(R.id.profile_content_wall_list);
        mListViewInfo = (ListView) findViewById(R.id.profile_content_info_list);
        mListViewPhoto = (ListView) findViewById(R.id.profile_content_album_list);
        mListViewPhoto.setFooterDividersEnabled(false);
        mListViewInfo.setItemsCanFocus(true);
        footerView = mInflater.inflate(R.layout.feed_list_item_icon_footer, null);
        mOldFeedsBtn = (Button)footerView.findViewById(R.id.old_feed);
		mOldFeedsBtn.setOnClickListener(oldFeedOnClickListener);
		mListView.addFooterView(footerView);
		mListView.setFooterDividersEnabled(false);
		// The facades and mSnsId come from initManager, which has to run before this method.
		mProfileFacade.registerProfileUpdateListener(mSnsId, this);
		mFeedFacade.addFeedUpdateListener(mSnsId, this);
		mMediaFacade.registerMediaFolderUpdateListener(mSnsId, this);
		mFeedFacade.addFeedAttachmentUpdateListener(mSnsId, this);
		mProfileFacade.addFriendEntryUpdateListener(mSnsId, this);
        // With no friend id, the profile shown is the user's own.
        if (mOwnerId == null)
            mOwnerId = mUserId;
        
        mWallAdapter = new WallListAdapter (this, R.layout.profile_list_wall_item, feedList);
        // ArrayAdapter.clear() removes items from the list it was given, so this also empties
        // feedList.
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
		// The one header view is added to all three lists, so row 0 of each list is the header and
		// item indexes are offset by one. The header is clickable in the wall list only on the
		// user's own profile.
		if(myProfile){
			mListView.addHeaderView(pHeader);
		}else{
			mListView.addHeaderView(pHeader, null, false);
		}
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
    	
        infoButton = (Button) pHeader.findViewById(R.id.profile_btn_info3);
        infoButton.setSingleLine();
        // A repeat limit of -1 scrolls the marquee forever. The button must be selected for the
        // marquee to run.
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
        
        wallButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logging.d("SU", "wall click..........");
				// Clicks on the tab already shown, or while runNotify is set, are ignored.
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
        
		// A focused tab always gets black text. The current tab keeps the selected background when
		// focus leaves, and other tabs go back to the normal background with white text.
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
		message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Does nothing until the profile has loaded. The status is wrapped in a Feed so
				// the status screen can show it like a wall entry.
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
		mListViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				// position 0 is the list header
				MediaFolder folder = (MediaFolder)mPhotoAdapter.getItem(position - 1);

				// A folder without a URI opens the photo grid, and folder kinds 0 to 2 are passed
				// on as media_of_me. Other kinds send no such extra. A folder with a URI is opened
				// with ACTION_VIEW, and only kind 2 passes media_of_me.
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
	 * Gets the facades and reads the sns, user and owner ids from the intent. A VIEW intent with a
	 * data URI comes from a contact: the sns id comes from the URI's MIME type, the owner id from
	 * the contact's first data column, and the user id from the logged-in account. A VIEW intent
	 * without a URI, or any other action, takes the ids from extras.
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
		        // When no contact data is found, isNull is set and mUserId and mOwnerId keep their
		        // earlier values.
		        if(contactData!=null){
					mUserId = mAccountManager.getUserId(mSnsId, true);
					mOwnerId = contactData.getData1();
		        }else
		        	isNull = true;
			}
			Logging.d("SU", mSnsId+"/"+mUserId+"/"+mOwnerId);
			// Only the VIEW path checks the login. Any result other than 1 starts the login
			// screen, and its result comes back with request code 2002.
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

        // Registered after the ids are resolved, since the listener is built with them.
        mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
        mAccountManager.addAccountListener(mAccountUpdateListener);

        // A "feed" extra switches the screen into single-status mode in onAttachedToWindow.
        statusFeed = callIntent.getParcelableExtra("feed");

        Logging.d("SU", "status Feed =>"+statusFeed);
        reqPos = callIntent.getStringExtra("friend_req_pos");
        positionFromServerView = callIntent.getStringExtra("list_position");

        checkMainAccount();
        ExceptionManager.processEnvCheck(ProfileView.this, mSnsId, mUserId);
	}
	
	/**
	 * With a status feed, the tabs and status editor are hidden and only that feed is shown.
	 * Otherwise the photo tab opens only for "toPhoto", and a missing or other value opens the
	 * wall. super is called after the tab is set up.
	 */
	@Override
    public void onAttachedToWindow() {

    	if (statusFeed != null) {
    		statusBg.setBackgroundResource(R.drawable.myspace_profile_deny);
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
	 * Resets paging to the first page and shows the single status feed. The worker thread only
	 * posts back, so the adapter is changed and notified on the UI thread.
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
     * Row 0 is the header and gets no menu. Item id 0 is delete and id 1 is like or unlike.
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
    			
    			// Delete is offered only when the current user owns or authored the feed.
    			if(mUserId.equals(selectedFeed.getOwnerId()) || mUserId.equals(selectedFeed.getAuthorId()))
    				menu.add(0, 0, 0, R.string.delete);
    			
    			// A feed the user already likes (getMyLike() == 1) offers unlike.
    			String likeStr = selectedFeed.getMyLike() == 1 ? getString(R.string.link_unlike) : getString(R.string.link_like);
    			Logging.d("SU", "selectedFeed.getCanPostComment() => " + selectedFeed.getCanPostComment());
    			// Like is offered only when the feed allows comments and the profile is a friend's
    			// or the user's own.
    			if (selectedFeed.getCanPostComment() == 1 && (mProfile.getIsFriend() == 1 || myProfile)) {
    				menu.add(0, 1, 0, likeStr);
    			}
    		}
    	}
    }
}
