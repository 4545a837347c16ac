package com.lge.sns.client.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lge.sns.R;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Profile screen with info, photo and wall tabs; it registers as a listener on the feed, media and
 * profile facades and must unregister in onDestroy.
 */
public class ProfileView extends Sns_Lime_Common_Activity implements AbsListView.OnScrollListener,
IFeedFacade.FeedAttachmentUpdateListener,
IFeedFacade.FeedUpdateCallback,
IFeedFacade.FeedUpdateListener,
IMediaFacade.MediaFolderUpdateListener,
IMediaFacade.MediaUpdateCallback,
IProfileFacade.FriendEntryUpdateListener,
IProfileFacade.ProfileUpdateListener {

	private String mUserId;
	private String mSnsId;
	private String mOwnerId;
	private IFeedFacade mFeedFacade = null;
	private IProfileFacade mProfileFacade = null;
	private IMediaFacade mMediaFacade = null;
	private IAccountFacade mAccountManager = null;
	private AccountUpdateListener mAccountUpdateListener;
	
	private ListView mListView = null;
	private Button mOldFeedsBtn = null;
	/**
	 * Tab keys stored in mSelectMenu; every tab-dependent branch compares against these.
	 */
	private static String INFO = "info";
	private static String PHOTO = "photo";
	private static String WALL = "wall";
	private ProgressBar progress = null;
	private boolean myProfile = false;
	private Button infoButton;
	private Button photoButton;
	private Button wallButton;
	
	private Thread mThreadDelete = null;
	private Thread mThreadLike = null;
	private final Handler mHandler = new Handler();
	private Feed selectedFeed;
	
	/**
	 * Feed ids of deletes still in flight; ingDel is true while any entry remains.
	 */
	private HashMap<String, String> commentListForDel = new HashMap<String, String>();
	private boolean ingDel;
	private boolean isEmpty;
	private List<Feed> feedList = new ArrayList<Feed>();
	private ArrayList<FriendEntry> mutualList = new ArrayList<FriendEntry>();
	/**
	 * Soft references let the collector reclaim thumbnails under memory pressure, so a hit can
	 * still yield null.
	 */
	private HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
	
	private Profile mProfile;
	private InfoListAdapter mInfoAdapter;
	private PhotoListAdapter mPhotoAdapter;
	private WallListAdapter mWallAdapter;
	
	private LinearLayout mContentInfoView = null;
	private LinearLayout mContentAlbumView = null;
	private LinearLayout mContentWallView = null;
	private boolean isCheckBoxDisplay = false;
	
	/**
	 * Empty until a tab method runs, so no tab-specific branch in onResume or
	 * setVisibleUpdateStatus matches before then.
	 */
	private String mSelectMenu = "";
	
	private View pHeader;
	private TextView updateStatusEdit;
	private RelativeLayout editStatus;
	private TextView uploadTime;
	private ImageView mImageView;
	
	/**
	 * Drawable resource ids used as backgrounds for the status field's default, pressed and
	 * focused looks.
	 */
	private int textfield_default;
	private int textfield_pressed;
	private int textfield_selected;
	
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
						// deleteFeed can throw ServerConnectFail, so it runs off the UI thread;
						// every view change inside goes through runOnUiThread.
						mThreadDelete = new Thread(null, new Runnable() {
							
							@Override
							public void run() {
								
								// Stays 0 when either exception is caught, so a failed delete
								// falls through to doDeleteStop. Any result other than 0 or 1
								// posts nothing.
								int result = 0;
								try {
									
									runOnUiThread(new Runnable(){

										@Override
										public void run() {

											
												if (progress != null && progress.getVisibility()== View.GONE) {
													progress.setVisibility(View.VISIBLE);												
												}
										}
										
									});
									
									// The feed's own sns and user ids are sent here, while the
									// like call uses mSnsId and mUserId.
									result = mFeedFacade.deleteFeed(selectedFeed.getSnsId(), 
																		selectedFeed.getUserId(),
																		"wall", 
																		selectedFeed.getFeedId());
								} catch (ServerConnectFail e) {
									ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
									e.printStackTrace();
									// Drop the failed id so ingDel reflects only the deletes still
									// pending.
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
								if (result == 1)
								{
									// The row is removed on the UI thread before doDeleteFinish is
									// queued, so the finish handler sees the updated list.
									runOnUiThread(new Runnable(){

										@Override
										public void run() {
											mWallAdapter.removeFeed(selectedFeed);
											mWallAdapter.notifyDataSetChanged();
										}
									});
									// mHandler was created with the activity on the main thread,
									// so these runnables run on the UI thread.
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
				// Unlike delete, liking asks for no confirmation.
				mThreadLike = new Thread(null, new Runnable() {
					
					@Override
					public void run() {
						
						int result = 0;
						String setLike = null;
						// Toggle: a current myLike of 0 sends "1"; any other value sends "0".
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
	
	private final Runnable doDeleteStop;
	
	private final Runnable doDeleteFinish;
	
	private Runnable doLikeStop;
	
	private Runnable doLikeFinish;
	
	private void tabWall() {
		// Set before posting so setVisibleUpdateStatus, which runs inside the runnable, sees the
		// new tab.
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
		
				// Leaving check-box mode on the wall; the refresh redraws rows without their
				// boxes.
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

	
	public View.OnClickListener thumbPhotoClickListener;
	/**
	 * Shows the write-status row only on the wall tab, and only for a friend (isFriend 1) or one's
	 * own profile with isFriend 0. Listeners are attached again on every call.
	 */
	private void setVisibleUpdateStatus()
	{
		// Views are looked up on first use; editStatus comes from pHeader, so pHeader must be set
		// by then.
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

				// Returning true consumes every touch event, so ACTION_UP here is the only path
				// that opens the status editor.
				updateStatusEdit .setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View view, MotionEvent event) {
						int action = event.getAction();

						if(action == MotionEvent.ACTION_DOWN){
							view.setBackgroundResource(textfield_pressed);
						}else if(action == MotionEvent.ACTION_UP){
							view.setBackgroundResource(textfield_default);

							// In check-box mode the field changes its look but opens nothing.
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

				// Focus moves are routed by hand: down to the list, up to the info tab, right to
				// the photo button.
				updateStatusEdit .setOnKeyListener(new View.OnKeyListener() {

					public boolean onKey(View view, int keyCode, KeyEvent event) {

						if(event.getAction() == KeyEvent.ACTION_DOWN){
							if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
								view.setBackgroundResource(textfield_pressed);
							}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
								mListView.requestFocus();
								// Selects position 1, so a list with one item gets an out-of-range
								// selection request.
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
								// This listener consumes all keys, so Back is never seen by the
								// default handling and the activity is closed here on key release.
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

				// Only down, up and cancel are consumed; other actions such as moves return false
				// and pass through.
				mImageView.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View view, MotionEvent event) {
						int action = event.getAction();

						if(action == MotionEvent.ACTION_DOWN){
							view.setBackgroundResource(R.drawable.facebook_btn_photo_pre);
						}else if(action == MotionEvent.ACTION_UP){
							view.setBackgroundResource(R.drawable.facebook_btn_photo_normal);
							// The upload picker opens on release, matching the D-pad centre
							// release in the key listener.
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
							// Key actions other than down and up fall through to default handling.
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
		
		// Under the picture: for one's own profile or a friend, the time since the last update, or
		// blank when the status is empty; for anyone else, the mutual friend count from the first
		// mutual entry.
		if (uploadTime != null && mProfile != null)
		{
			if (mProfile.getProfileUpdated() != null)
			{
				if (myProfile || mProfile.getIsFriend() == 1)
				{
					// getStatus() must not be null here, or equals() throws.
					if (!mProfile.getStatus().equals(""))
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
	
	@Override
	protected void onDestroy() {
		// Progress is dismissed before super.onDestroy() tears the window down.
		dismissProgress();
		super.onDestroy();
		// Listeners were registered per sns id, so the same mSnsId must be used to remove them;
		// all three facades must be non-null here.
		mFeedFacade.removeFeedUpdateListener(mSnsId, this);
		mProfileFacade.removeProfileUpdateListener(mSnsId, this);
		mMediaFacade.removeMediaFolderUpdateListener(mSnsId, this);
		mFeedFacade.removeFeedAttachmentUpdateListener(mSnsId, this);
		mProfileFacade.removeFriendEntryUpdateListener(mSnsId, this);
		
		if (mAccountUpdateListener != null) {
			mAccountManager.removeAccountListener(mAccountUpdateListener);
		}
		mPhotoCache.clear();

		// Interrupt only sets the thread's flag; a worker already inside a network call may still
		// finish and post to mHandler.
		if (mThreadDelete != null && mThreadDelete.isAlive()) {
			mThreadDelete.interrupt();
		}
		if (mThreadLike != null && mThreadLike.isAlive()) {
			mThreadLike.interrupt();
		}
	}
	
	/**
	 * Opens the profile of the person with this display name. The lookup runs on the calling
	 * thread.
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
			
			// If the lookup fails or returns null, the display name itself is passed as
			// friends_id.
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

}
