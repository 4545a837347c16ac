package com.lge.sns.client.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import com.lge.sns.R;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileView extends Sns_Lime_Common_Activity implements
	AbsListView.OnScrollListener, 
	IFeedFacade.FeedAttachmentUpdateListener,
	IFeedFacade.FeedUpdateCallback, 
	IFeedFacade.FeedUpdateListener, 
	IMediaFacade.MediaFolderUpdateListener,
	IMediaFacade.MediaUpdateCallback,
	IProfileFacade.FriendEntryUpdateListener, 
	IProfileFacade.ProfileUpdateListener {
	
    public class MutualDataViewBinder implements SimpleAdapter.ViewBinder{


	/**
	 * Returns false for anything but a Bitmap bound to an ImageView, so SimpleAdapter binds the
	 * text and the placeholder resource id itself.
	 */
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

    private IAccountFacade mAccountManager;
    private IFeedFacade mFeedFacade;
    private IProfileFacade mProfileFacade;
    
    private Button moreButton;
    private Button mOldFeedsBtn;
    private LinearLayout ll;

    private String mSnsId;
    private String mUserId;
    private String mOwnerId; //This is owner's id
    
    private boolean isCheckBoxDisplay = false;
    private static int mListViewScrollState = 0;
    private HashMap<String, String> commentListForDel = new HashMap<String, String>();
    private boolean fEndWallLoading = false;
    private boolean fEndPhotoLoading = false;
    private List<Feed> feedList = new ArrayList<Feed>();
    
    private List<MediaFolder> mediaFolders = new ArrayList<MediaFolder>();
    private Profile mProfile;
      
    private WallListAdapter mWallAdapter;
    private PhotoListAdapter mPhotoAdapter;
    private InfoListAdapter mInfoAdapter;
    
    private ListView mListView;
    
    private ProgressBar progress = null;
    private boolean isMainAccount = false;
    
    private boolean hasMoreOld = false;
    private int nPageNum = 1;
    
    public AlertDialog mutualDialog;
    private ArrayList<FriendEntry> mutualList = new ArrayList<FriendEntry>();
    private Feed selectedFeed;
    private boolean mNextPage;
    private int mPage;
    private List<HashMap<String, Object>> mMutualAdapterList;
    private boolean runNotify = false;
    SimpleAdapter mSA;

    
    private final Runnable doDeleteFinish;
    
    private final Runnable doDeleteStop;
    
    private void createCommandLineWallMulitySelect(boolean bMulti) {

	clearCmdItem();// For delete feed.
	// In single-select mode Delete gets no listener. Confirmation opens only when at least one
	// feed is selected.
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
		// Cancel leaves selection mode: it clears the selection, restores the old-feeds button
		// from hasMoreOld and re-enables long click.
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
    
    private void confirmDlg() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);

	builder.setTitle(getString(R.string.delete))
		.setIcon(R.drawable.ic_dialog_alert)
		.setMessage(R.string.delete_feeds_confirm)
		.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
				    int whichButton) {
				// Deletion runs on its own thread. The UI leaves selection mode at once, and
				// ingDel marks a deletion as in progress.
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
    
    private void checkMainAccount(){
	String mainAdmin = mAccountManager.getUserId(mSnsId, true);
        // isMainAccount is set here only when the main account's user id for this sns equals
        // mUserId. It is never cleared here.
        if(mainAdmin!= null&&mainAdmin.equals(mUserId)) {
    	    isMainAccount = true;
        }    
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
	    int visibleItemCount, int totalItemCount) {
}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
	mListViewScrollState = 0;
	switch (scrollState) {
	    // Wall rows are redrawn once scrolling comes to rest.
	    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE : 	
		mWallAdapter.notifyDataSetChanged();
		break;
	}
	
    }
    private void doDeleteProfileComment() {
	mThreadDelete = new Thread(null, new Runnable() {

	    public void run() {

		int result = 0;
		String dFeedId;
		int nLoop = 0;
		// Deletion works on a snapshot of the selected feed ids, taken from the map's values,
		// because failure handlers and onFeedRemoved shrink or clear the map while this loop runs.
		String[] tmpList = new String[commentListForDel.size()];
		System.arraycopy(commentListForDel.values().toArray(), 0,
			tmpList, 0, commentListForDel.size());
		if (tmpList != null) {
		    nLoop = tmpList.length;
		}
		for (int i = 0; i < nLoop; i++) {
		    dFeedId = tmpList[i];
		    try {
			// The progress view is changed only on the UI thread.
			runOnUiThread(new Runnable() {
			    public void run() {
				if (progress != null
					&& progress.getVisibility() == View.GONE)
				    progress.setVisibility(View.VISIBLE);
			    }
			});

			// A result of 1 means the server reported success, as the log line below shows.
			result = mFeedFacade.deleteFeed(mSnsId, mUserId,
				"wall", dFeedId);
			Logging.d("SU", "Feed delete result => ("
				+ ((result == 1) ? "Success" : "Fail") + ")"
				+ dFeedId);

		    } catch (ServerConnectFail e) {
			ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
			e.printStackTrace();
			commentListForDel.remove(selectedFeed.getFeedId());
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
			commentListForDel.remove(selectedFeed.getFeedId());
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
		// Selections are cleared after the whole batch, whether each delete succeeded or was
		// caught above.
		commentListForDel.clear();

		dismissProgress();

		// Only the result of the last deleteFeed call decides what is posted: 1 posts
		// doDeleteFinish, 0 posts doDeleteStop, and any other value posts nothing. If a later
		// delete throws, result keeps the value from the call before it.
		if (result == 1) {
		    mHandler.post(doDeleteFinish);
		} else if (result == 0) {
		    mHandler.post(doDeleteStop);
		}
	    }
	});
	mThreadDelete.start();
    }

    private Thread mThreadDelete = null;
    private final Handler mHandler = new Handler();
    Runnable notifyJob;
    private boolean ingDel;
    private boolean isEmpty;
    
    /**
     * Replaces any feed with the same non-empty id in place and returns true, so the caller does
     * not add a second copy. A null feedList counts as no match.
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
    
    int count;
    @Override
    public void onFeedUpdateStarted(String snsId, String ownerId) {
	// count is reset at the start and at the finish of an update, and grows by one for each wall
	// feed added.
	count = 0;
	Logging.d("ProfileView", "onFeedUpdateStarted================================>"+snsId+ownerId);
	runOnUiThread(new Runnable() {
		public void run() {
		    // Only the first page replaces the list; later pages append to what is already shown.
		    if (nPageNum == 1) {
			mWallAdapter.clear();
		    }
		}
	});
    }
    
    @Override
    public void onFeedUpdateFail(String snsId, String ownerId,final SnsException e) {
	Logging.d("ProfileView", "onFeedUpdateFail=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+e);
	// A message containing "UnauthorizatedException" opens the login screen for this sns with
	// request code 2002. The error still goes to ExceptionManager below.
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
	// onFeedAdded and feedDupl both check for a null feedList.
	feedList = null;
	dismissProgress();
	ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
    }
    
    @Override
    public void onFeedAdded(final Feed feed) {
	// Feeds whose title is exactly "5" are ignored, and an empty title passes. Only wall feeds of
	// the shown sns and owner are added.
	if(feed != null && (Util.isEmpty(feed.getTitle()) || !feed.getTitle().equals("5") ) ){
	    if (mSnsId.equals(feed.getSnsId()) && mOwnerId.equals(feed.getOwnerId())) {
		if ("wall".equals(feed.getFeedType())){
			runOnUiThread(new Runnable() {
			    public void run() {
				// A leading entry with id "empty" is a placeholder row. It is dropped before the
				// first real feed goes in.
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
    
    @Override
    public void onFeedUpdateFinished(String snsId, String ownerId, int feedCount, boolean hasMoreOld) {
	Logging.v("SU", "-------------------------dddd--->"+snsId+" "+ownerId+" "+feedCount+"nextPage "+hasMoreOld);
	// The Cancel command reads this to decide whether mOldFeedsBtn comes back.
	this.hasMoreOld = hasMoreOld; // For existing old feeds on server.
	count = 0;
	runNotify = false;
	runOnUiThread(notifyJob);
	fEndWallLoading = true;
	dismissProgress();
    }
    
    @Override
    public void onFeedUpdated(final Feed feed) {
    Logging.d("SU","=========================================="+">"+"onFeedUpdated"+feed.get_Id());
	if (mSnsId.equals(feed.getSnsId()) && mOwnerId.equals(feed.getOwnerId())) {
	    runOnUiThread(new Runnable() {
		public void run() {
		    // A local id of 0 goes to updateFeed; any other id goes to replaceFeed.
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
    
    @Override
    public void onFeedRemoved(final Feed feed) {
	Logging.i("SU", "=>onFeedRemove" + feed.getFeedType() + "Owner Id"+ feed.getFeedId());
	// Matched on sns only, not on owner. Removing the feed also drops it from the pending
	// deletions, and ingDel stays true while any remain.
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
			    // Hides the progress view that the delete thread showed.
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
    
    private void showMutualFriendsList(){
	if(!mutualDialog.isShowing())
	    mutualDialog.show();	
    }

    private void prepareMutualFriendsList() {
	if (mutualList != null) {
	    // Paging restarts at 1 each time the dialog is built, and the More button increments it.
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
	    prepareMoreButton();
	    // The footer is added as not selectable, so tapping it does not fire the list's click
	    // listener.
	    mutualDialog.getListView().addFooterView(ll, null, false);
	    // The More button is usable only when another page exists; otherwise it is hidden.
	    if (mNextPage) {
		moreButton.setEnabled(true);
	    } else {
		if (moreButton != null) {
		    moreButton.setVisibility(View.GONE);
		}
	    }
	}

    }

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
		// Disabled on click so a second tap cannot request the same page again. mPage advances
		// before the request is made.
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
    
    @Override
    public void onProfileUpdated(Profile profile){
	Logging.d("ProfileView","onProfileUpdated");
	// Only a profile for the owner already shown replaces mProfile. The view is redrawn only when
	// at least one adapter exists.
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

    @Override
    public void mediaFolderUpdateFailed(final Exception e) {
	Logging.d("SU", "mediaFolderUpdateFailed");
	// After a failure an empty folder list becomes null, while a partly filled one is kept.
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

    @Override
    public void onFeedAttachmentAdded(final FeedAttachment feedAttachment) {
    Logging.d("SU","onFeedAttachmentAdded "+feedAttachment.getFeedId());
    if(feedAttachment.getFeedType().equals("wall")){
	new Thread(
	    new Runnable(){
		public void run(){
		    // Attachment updates run off the UI thread but lock the activity, so two of these
		    // updates never touch the wall adapter at the same time.
		    synchronized (ProfileView.this) {
    			Logging.d("SU","onFeedAttachmentAdded -------------- 4 ");
    			mWallAdapter.updateFeedAttachment(feedAttachment);
		    }
		}
	    }
	).start();
    }
   
}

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

    @Override
    public void onMediaUpdateFinished(String snsId, String userId, int totalCount) {
	runOnUiThread(notifyJob);
    }
    
    
     private HashMap<String, Object> mapConvert(FriendEntry entry){
	HashMap<String, Object> map = new HashMap<String, Object>();
        String userName = entry.getUserName();
        // The keys "imageView" and "friendName" must match the from array in
        // prepareMutualFriendsList, and findPosition matches rows on "friendId".
        map.put("friendName", userName);
        Logging.d("ProfileView","friendName["+userName+"]");
        // A row starts with the placeholder resource id. getImage later puts a Bitmap in its
        // place, which only MutualDataViewBinder binds.
        map.put("imageView",R.drawable.port_linkbook_noimage);
        map.put("friendId",entry.getOwnerId());
        map.put("URL",entry.getAvatarUrl());
        return map;
	
    }

    /**
     * The thread is returned unstarted, so the caller has to start it. Fetch errors are printed
     * and the row keeps its placeholder image.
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
			// The row is found by owner id rather than a stored index, so it still matches if rows
			// move during the fetch. A result of -1 skips the update.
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
}
