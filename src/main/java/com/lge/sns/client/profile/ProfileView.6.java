package com.lge.sns.client.profile;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lge.sns.R;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Profile screen with info, wall and photo tabs. Facade callbacks can arrive off the UI thread, so
 * view and adapter changes are posted with runOnUiThread.
 */
public class ProfileView extends Sns_Lime_Common_Activity implements IFeedFacade.FeedUpdateListener,
		IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedAttachmentUpdateListener, IProfileFacade.ProfileUpdateListener,
		IMediaFacade.MediaUpdateCallback, IMediaFacade.MediaFolderUpdateListener, AbsListView.OnScrollListener,
		IProfileFacade.FriendEntryUpdateListener {
	
	private static String INFO = "info";
	private static String PHOTO = "photo";
	private static String WALL = "wall";
	private boolean myProfile = false;
	private ListView mListView, mListViewInfo;
	private String mSnsId, mUserId, mOwnerId;
    
	private IFeedFacade mFeedFacade;
	private IProfileFacade mProfileFacade;
	private Profile mProfile;
	private Map<String, String> profileInfo;
	
	/* photo - media */
	private IMediaFacade mMediaFacade;

	private View pHeader;
	private TextView message, displayName, uploadTime;
	private ImageView avartarView, snsIcon;
	private LinearLayout addLay;
	private ImageView addFriendsBtn;
	private Button acpBtn;
	private Intent callIntent;
	private QuickSnsBadge quickMainFrame;
	
	private int nReq;
	private HashMap<String, String> commentListForDel = new HashMap<String, String>();
	
	private boolean fEndWallLoading = false;
	private boolean fEndPhotoLoading = false;
	
	private Button mOldFeedsBtn;
	private List<Feed> feedList = new ArrayList<Feed>();
	private String reqPos;
	private List<MediaFile> photoList = new ArrayList<MediaFile>();
	private PhotoListAdapter mPhotoAdapter;
	private List<MediaFolder> mediaFolders = new ArrayList<MediaFolder>();
	private ArrayList<FriendEntry> mutualList = new ArrayList<FriendEntry>();
	private boolean hasMoreOld = false;
	private String mSelectMenu = "";
	/** Open Wall Tab - Started*/
	private boolean isOpenWallTab = false; 
	/** Open Album Tab - Started*/
	private boolean isOpenAlbumTab = false;
	
    private static ExecutorService sImageFetchThreadPool;
    private ImageLoader mImageFetcher;
    
	Runnable media;
	View.OnTouchListener addFriTouch;
	Runnable notifyJob;
    
    /**
     * Any tag that is not a Feed is cast to MediaFolder. Folder covers go by file id only, with no
     * url, and a null id fetches nothing.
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
	            // The pool is static, so all instances share it. It is created on the first fetch
	            // with three threads.
	            if (sImageFetchThreadPool == null) {
	                sImageFetchThreadPool = Executors.newFixedThreadPool(3);
	            }
	            sImageFetchThreadPool.execute(mImageFetcher);
        	}
        }
    }
    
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
    
    private void initWallView() {
		if (fEndWallLoading)
			dismissProgress();
		else
			showProgress();
		
		changeProgressLocation(WALL);
		
		// The flag is set only after the refresh returns without an exception. A failed load
		// leaves the tab unopened, so the next visit tries again.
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
						// The flag is checked again inside the thread so a thread started before
						// an earlier load finished does not refresh a second time.
						if(!isOpenWallTab) {
							
							// Reset before each first wall request.
							isEmpty = false;
							mFeedFacade.refreshAllFeedList(
								mSnsId, mUserId, mOwnerId, "wall", "all",
								ProfileView.this);
							Logging.d("SU", "getFeedList call");
							isOpenWallTab = true;
							
						} else
							Logging.d("SU", "Wall Tab opened...~~~");
				
					}catch (ServerConnectFail e) {
						// After a failed load feedList is null, so later wall code must allow for
						// that.
						feedList = null;
						dismissProgress();
						ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
						e.printStackTrace();
					}catch (InvalidResponseException e) {
						feedList = null;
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
    
	private boolean isEmpty;
    
	private void initInfoView() {
		// Progress is dismissed only when the info tab is the one selected.
		if (mSelectMenu.equals(INFO))
			dismissProgress();
			
		mListViewInfo.setFooterDividersEnabled(false);
		runOnUiThread(notifyJob);
	}
    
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
    
	private void getProfile()
	{		
		if(mUserId != null && mOwnerId != null) {
			// The profile counts as your own when the viewer id equals the owner id.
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
						
						if(mProfile != null)
							profileInfo = mProfile.getProfileInfo();
						// Falls back to the facade when the profile carries no info map.
						if(profileInfo == null)
							profileInfo = mProfileFacade.getProfileInfo(mSnsId, mUserId, mOwnerId);
						
						getContactData();

						// A server refresh is attempted only for your own profile or a friend
						// (status 1). Failures are swallowed so the rest of the load still runs.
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
								// Non-friends (status 0) get a two-line status, and everyone else
								// gets three.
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
	
	private void updateMediaFolder(final MediaFolder mediaFolder) {
		// Null folders are skipped. For friend status 3, named folders of kind 0 are skipped too.
		// mProfile must already be loaded here.
		if (mediaFolder == null
				|| (mediaFolder.getFolderName() != null
						&& mProfile.getIsFriend() == 3 && mediaFolder.getFolderKind() == 0))
			return;

		if (mediaFolder != null && mPhotoAdapter != null && matchCurrentProfile(mediaFolder.getOwnerId())) {
			runOnUiThread(new Runnable() {
				public void run() {
					// The "empty" placeholder folder at index 0 is dropped before real folders are
					// added, so the two never show together.
					if (mediaFolders != null && !mediaFolders.isEmpty()
							&& mediaFolders.get(0).getFolderId().equals("empty")) {
						mediaFolders.remove(0);
						mPhotoAdapter.notifyDataSetChanged();
					}
					
					Logging.d("SU", "MediaFolder added =>" + mediaFolder.getFolderName() + ":" + mediaFolder.getFileCnt());
					// Matching uses MediaFolder.equals. Folders with fewer than one file are never
					// added, and a known folder that drops to zero files is removed.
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
					// Activity.runOnUiThread runs the job at once when already on the UI thread,
					// so media runs right after the list change.
					runOnUiThread(media);
				}
			});
		}
	}

	public void mediaFolderAdded(MediaFolder mediaFolder) {
		Logging.d("SU", "mediaFolderAdded");
		// Folder events are applied only while the photo tab is selected or after the album list
		// was requested.
		if(mSelectMenu.equals(PHOTO) || isOpenAlbumTab)
			updateMediaFolder(mediaFolder);
	}

	public void mediaFolderUpdateFinished() {
		Logging.d("SU", "mediaFolderUpdateFinished~");
		runOnUiThread(media);
		runOnUiThread(notifyJob);
		// Once loading has finished, initPhotoView hides the progress indicator instead of showing
		// it.
		fEndPhotoLoading = true;
		dismissProgress();
	}
	
	public void removeMediaFile(MediaFile mediaItem) {
		mPhotoAdapter.notifyDataSetChanged();
	}

	public void mediaFolderRemoved(MediaFolder mediaFolder) {
		Logging.d("SU", "mediaFolderRemoved");
		// With no photo list there is nothing to remove, but the progress indicator still has to
		// go.
		if(photoList == null) {
			dismissProgress();
			return;
		}
		if (mPhotoAdapter != null && mediaFolder != null && matchCurrentProfile(mediaFolder.getOwnerId())) {
			final String folderId = mediaFolder.getFolderId();
			// An empty folder id cannot match any file, so it is ignored.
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
	
	protected boolean IsMeOrFriend()
	{
		// True for your own profile and for friend status 1 or 3.
		return (mProfile != null && (myProfile|| mProfile.getIsFriend() == 1 || mProfile.getIsFriend() == 3));
	}

	protected void profileInfoUpdated()
	{	
		Logging.d("SU", "ProfileView Profile info update");
		
		new Thread(new Runnable() 
		{
			public void run()
			{				
				// The avatar is fetched on this worker thread. Only the view update goes to the UI
				// thread.
				final Bitmap photo = mProfileFacade.getProfileAvatar(mSnsId, mUserId, mOwnerId, mProfile.getAvatarUrl());
			    runOnUiThread(new Runnable()
			    {
			    	public void run() {
			    		if (photo != null) {			    			
	    			    	avartarView.setImageBitmap(photo);
	    			    		
	    				} else {
	    					avartarView.setImageResource(R.drawable.port_linkbook_noimage);
	    				}
			    		// A null status hides both the message and the icon. An empty status keeps
			    		// the message but hides the icon.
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
					    		// The relative update time is shown only next to a non-empty
					    		// status.
					    		if(!mProfile.getStatus().equals(""))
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
								mProfileFacade.getMutualFriendList(mSnsId, mUserId, mOwnerId, 1, "ProfileView");
							} catch (ServerConnectFail e) {
								ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
								e.printStackTrace();
							} catch (InvalidResponseException e) {
								ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
								e.printStackTrace();
							}			    		
			    		
			    			// Only for a stranger who was not opened from a friend request: show
			    			// the mutual friend count and the add-friend button.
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
    							// When isFriendRqt returns 1, the button shows the spinner image
    							// and no touch listener is attached.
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
  								// Opened from a friend request: the accept button hands reqPos
  								// back to the caller.
  								if(reqPos != null) { //request friend case
    								acpBtn.setVisibility(View.VISIBLE);
									
    								acpBtn.setOnTouchListener(new View.OnTouchListener() {									
										public boolean onTouch(View view, MotionEvent event) {
											
											int action = event.getAction();
											if(action == MotionEvent.ACTION_DOWN)
												acpBtn.setBackgroundResource(R.drawable.facebook_btn_accept_pre);
											else if(action == MotionEvent.ACTION_UP) {
												acpBtn.setBackgroundResource(R.drawable.facebook_btn_accept_nor);
												// On release, reqPos is returned with RESULT_OK and
												// the screen closes. Returning false lets the touch
												// keep propagating.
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
	    						
					    // For your own profile or a friend, the date row is pinned to the bottom,
					    // right of the photo frame, with a 15-unit left margin converted to
					    // pixels.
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
	 * Toggles the feed id in the delete selection and returns true when it is now selected. The
	 * command line is created when the first entry is added and removed when the last one leaves.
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
	
}
