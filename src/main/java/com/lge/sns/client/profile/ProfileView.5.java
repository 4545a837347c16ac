package com.lge.sns.client.profile;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profile screen for one SNS user, showing that user's wall feeds and photo folders. The UI thread
 * touches the adapters and lists; network work runs on new threads.
 */
public class ProfileView extends Sns_Lime_Common_Activity implements
	AbsListView.OnScrollListener, IFeedFacade.FeedAttachmentUpdateListener, IFeedFacade.FeedUpdateCallback,
	IFeedFacade.FeedUpdateListener, IMediaFacade.MediaFolderUpdateListener, IMediaFacade.MediaUpdateCallback,
	IProfileFacade.FriendEntryUpdateListener, IProfileFacade.ProfileUpdateListener {

    /**
     * Value of mSelectMenu for the photo tab. Refresh compares against it to pick which list to
     * reload.
     */
    private static String PHOTO = "photo";

    /**
     * Value of mSelectMenu for the wall tab. It is also passed as the feed type when the wall list
     * is refreshed.
     */
    private static String WALL = "wall";

    private ProgressBar progress = null;

    /**
     * True when the profile belongs to the logged-in user. Uploads need it true; the write
     * selector needs it false.
     */
    private boolean myProfile = false;

    private LayoutInflater mInflater;

    private ListView mListView;

    private Button mOldFeedsBtn;

    /**
     * Shared by every instance. Maps "snsId/userId" to the time of the last refresh, e.g. "a" and
     * "42" give the key "a/42". Written only on the UI thread inside refresh.
     */
    public static final Map<String, Date> updateMap = new HashMap<String, Date>();

    /**
     * Created with the activity, so posted runnables run on the main thread.
     */
    private final Handler mHandler = new Handler();

    private String mSnsId;
    private String  mUserId;
    private String  mOwnerId;

	private Profile mProfile;

    private AdapterView.AdapterContextMenuInfo info;

    /**
     * Feed ids picked for multi-delete. Each id is both key and value, so picking an id twice
     * keeps one entry.
     */
    private HashMap<String, String> commentListForDel = new HashMap<String, String>();

    private WallListAdapter mWallAdapter;

    private PhotoListAdapter mPhotoAdapter;

    private boolean  fEndWallLoading = false;
    private boolean  fEndPhotoLoading = false;

    private List<Feed> feedList = new ArrayList<Feed>();

    private IFeedFacade mFeedFacade;

    private List<MediaFolder> mediaFolders = new ArrayList<MediaFolder>();

    private IMediaFacade mMediaFacade;

    private IProfileFacade mProfileFacade;

    private boolean hasMoreOld = false;

	private boolean modeAdd = false;
   
	/**
	 * Page counter for loading more. Reset to 1 whenever a list is refreshed from the top.
	 */
	private int  nPageNum = 1;

	private IconItemAdapter itemAdapter;

	private WriteListAdapter wAdapter;
    
	private boolean isCheckBoxDisplay = false;

    private IAccountFacade mAccountManager;
    
    private String sPhoneNo;
    private String email;
    private String gTalk;

    /**
     * Starts empty, so refresh reloads neither list until a tab sets it to PHOTO or WALL.
     */
    private String mSelectMenu = "";

    private boolean isEmpty;

    /**
     * Returns true only for the ids handled below. Any other id returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            boolean result = false;

            switch (item.getItemId()) {
                    // Reload from the top. Load-more state and the old-feeds footer are cleared
                    // first, so no stale "older" button shows while the list is empty.
                    case 0: {
                	result = true;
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
                    	
                    	makeCall(sPhoneNo);
                    	

                    	break;           
                    	}
                    case 6: {
                    	result = true;
                    	saveFriendContact();
				break;
					}
                    case 12: {
                    	result = true;
                    	
                    	// Finish this screen before opening the menu, so back does not return
                    	// here.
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
                    // Enter multi-select delete. The selection is cleared, and long click is
                    // turned off so it cannot open a context menu while checkboxes show. The
                    // adapter redraws rows with checkboxes.
                    case 11: {
                        result = true;
                        
                        isCheckBoxDisplay = true;
                        commentListForDel.clear();
                        mListView.setLongClickable(false);
                        mWallAdapter.notifyDataSetChanged();
										mOldFeedsBtn.setVisibility(View.GONE);
										createCommandLineWallMulitySelect(false);
										showCmdBarLayout();
                        break;
                            }
                    // Select all: every feed id currently in feedList is added, skipping ids
                    // already present.
                    case 14: {
                        result = true;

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
                    // Deselect all while staying in multi-select mode.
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
     * Offers ways to reach another user. If the user has no phone, email or chat address, it goes
     * straight to an SNS message with no dialog. mProfile must be non-null here.
     */
    private void showWriteSelector() {
    	if(!myProfile){
    		
    		wAdapter = new WriteListAdapter(this);
    		
    		if((sPhoneNo == null) && (email == null) && (gTalk == null) && Util.isEmpty(mProfile.getPhoneNumber()) && Util.isEmpty(mProfile.getEmail()))
    			sendMessage();
    		
    		else{
    			
    			// The SNS message entry is always listed first. Its value is only a placeholder.
    			wAdapter.setData(getString(R.string.facebook_message), " ");
				if(!Util.isEmpty(mProfile.getOtherPhoneNumber())) wAdapter.setData(getString(R.string.myspace_text_message), mProfile.getOtherPhoneNumber());
			
				if(!Util.isEmpty(mProfile.getEmail())) wAdapter.setData(getString(R.string.email), mProfile.getEmail());
				if(gTalk != null) wAdapter.setData(getString(R.string.myspace_gtalk), gTalk);
	
				new AlertDialog.Builder(this)
					.setTitle(R.string.write)
					.setAdapter(wAdapter,  new DialogInterface.OnClickListener() {
						// The action is chosen by matching the row label to the resource strings,
						// so labels must stay unique. Choosing the chat entry only logs.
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
     * Reads the Google Talk address from Contacts for the raw contact whose SOURCE_ID equals
     * mOwnerId. It also copies the other-phone and email fields from the profile.
     */
    private void getContactData() {
    	
    	// Stays 0 when no raw contact matches.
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
			// If more than one row passes the check, the last one wins.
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
		
		if (mProfile != null) {
			sPhoneNo = mProfile.getOtherPhoneNumber();
			email = mProfile.getEmail();
		}


		if (dataCursor != null)
			dataCursor.close();
                
    }
    
    /**
     * CLEAR_TOP reuses an existing menu activity and finishes the activities above it.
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
	 * Only the profile owner can upload. For anyone else, nothing is shown.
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
     * Asks for confirmation, then logs out on a worker thread. Only a return of 1 counts as logged
     * out. After that, the login screen opens and the SNS preferences are reset on the main
     * thread.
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

    		// The custom title is wrapped in a FrameLayout with a fixed width.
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
     * A return of 1 means the friend was imported. The profile is then marked as synced. The call
     * needs mProfile to be non-null.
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
     * False when no profile is loaded yet.
     */
    private boolean matchCurrentProfile(String ownerId){
    	if (mProfile != null) {
			return mProfile.getOwnerId().equals(ownerId);
		}

        return false;
    }
 
   
    /**
     * Picks an image through a chooser, with request code 2001. Needs external storage.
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
            	// If the default handler for the intent is this activity itself, nothing is
            	// launched.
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
     * Camera capture with request code 2006. Unlike upload and video, it does not check which
     * activity resolves the intent.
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
    
    private void takeVideo()
    {
         if (Util.isSdPresent()) {
        	 Intent intent4 = new Intent();

     		intent4.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
     		intent4.putExtra("android.intent.extra.widget", 1);
     		// 1024 * 1024 * 100 = 104,857,600 bytes, i.e. 100 MiB.
     		intent4.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 100);
     		// In seconds, so clips stop at two minutes.
     		intent4.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
     		
     		
            ResolveInfo ri = getPackageManager().resolveActivity(intent4, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri != null) {
            	boolean isProfile = false;
            	ComponentName cn = getComponentName();
            	// Same self-check as uploadMedia: nothing is launched if the default handler is
            	// this activity.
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
    	// ACTION_DIAL only fills in the dialer. It places no call and needs no call permission.
    	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneNumber ));
		startActivity(intent);
	}
    
    private void sendSms(String mPhoneNumber) {
		
		// Uri.fromParts encodes the number as the opaque part of the URI, so characters such as
		// '#' survive.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", mPhoneNumber, null));
		Logging.d("sendSMS", "**sendSMS:" + Uri.fromParts("sms", mPhoneNumber, null));
		startActivity(intent);
	}
    
    /**
     * The argument is used as the mailto address.
     */
    private void emailCall(String mPhoneNumber){

    	Uri uri = Uri.fromParts("mailto", mPhoneNumber, null);
    	Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
    	startActivity(emailIntent);
    
	}
    
    /**
     * Opens the SNS message composer, addressed by the friend's owner id and display name.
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
    
    boolean updating;
    
    /**
     * Reloads the profile and then the list for the current tab. The updating flag stops a second
     * refresh from being scheduled while one is still queued on the UI thread.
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
									
									// The list is cleared and redrawn empty before the fetch. New
									// folders arrive through the update callbacks, not through a
									// return value.
									if(mPhotoAdapter != null && mSelectMenu.equals(PHOTO)) {
	                                    Logging.d("ProfileView", "refresh......................... PHOTO");
	                                    fEndPhotoLoading = false;
	                                    nPageNum = 1;
	                                    mediaFolders.clear();
	                                    mPhotoAdapter.notifyDataSetChanged();
	                                    new Thread(new Runnable() {
	                                                    public void run() {
	                                                        	try {
	                                                        		isEmpty = false;
	                                                    			
	                                                        		// The profile is refreshed before the folder list.
	                                                        		mProfileFacade.refreshProfile(mSnsId, mUserId, mOwnerId);
	                
	                                                                mMediaFacade.refreshMediaFolderList(mSnsId, mUserId, mOwnerId, ProfileView.this);
	
	                                                        	} catch (ServerConnectFail e) {
	                                                    			// After a failed fetch, the list field is null
	                                                    			// rather than empty.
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
	
								// Same sequence for the wall, with feeds fetched with the "all"
								// filter.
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
	                                                    			// After a failed fetch, feedList is null rather than
	                                                    			// empty.
	                                                    			feedList = null;
	                                                    			ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
	                                                                e.printStackTrace();
	                                                    		} catch (InvalidResponseException e) {
	                                                    			feedList = null;
	                                                    			 ExceptionManager.processException(ProfileView.this, e, mSnsId, mUserId);
	                                                                e.printStackTrace();
	                                                    		}
	                                                    }
	                                    }).start();
								}
	                            
								// Records the time the refresh was started, not when it finished.
								updateMap.put(mProfile.getSnsId()+"/"+mProfile.getUserId(), new Date());           
	                    
								} catch (Exception e) {

								}
							}
						} finally {

							// Clears the flag once the worker threads have started, not when they
							// finish, so a new refresh can begin while a fetch is still running.
							synchronized (this) {
								updating = false;
							}
						}
					}
				});

    }
    

}
