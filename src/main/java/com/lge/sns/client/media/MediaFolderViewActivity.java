/*
 * Shows one user's non-empty media folders from one SNS account as a list, and can pass a chosen
 * file back to the caller. onCreate reads sns_id, user_id and from_module from the intent,
 * registers account and folder listeners, binds mCty_folders to a SimpleAdapter, and then starts a
 * background fetch whose results arrive through the MediaFolderUpdateListener callbacks. Each
 * callback turns a folder into a row map and posts the list change to the UI thread. Thumbnails
 * load on their own threads and replace a row's placeholder once the row is found again by
 * folderId. A row with a uri opens that uri with ACTION_VIEW, and any other row launches a photo
 * grid; when either returns file_id and media_url, that result is passed on and the activity
 * finishes.
 */
package com.lge.sns.client.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ProgressWaitLoad;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the media folders owned by mUserId that hold at least one file. Rows in mCty_folders are
 * changed only on the UI thread, from runnables that listener and worker threads post there
 * together with notifyDataSetChanged.
 */
public class MediaFolderViewActivity extends Sns_Lime_Common_Activity implements IMediaFacade.MediaFolderUpdateListener {
	/**
	 * initFacade takes the account, profile and media facades from this shared manager, and
	 * onCreate needs them before it registers any listener.
	 */
	private SnsManager snsManager = SnsManager.getInstance();
	private IAccountFacade accountManager;
	private IProfileFacade profileFacade;
	private IMediaFacade mediaFacade;
	
	private String mSnsId = null;
	/**
	 * Filled from the launching intent. It is used as both owner and viewed user in every fetch,
	 * and the callbacks call equals on it, so it must not be null.
	 */
	private String mUserId = null;
	private String mFromModule = null;
	
	private AccountUpdateListener mAccountUpdateListener;	
	private LinearLayout mMainLayout;
	private FrameLayout listProgress;
	private ProgressWaitLoad im_oWaitLoad;
	private ListView mListViewPhoto;
	private SimpleAdapter mSA;
	private List<MediaFolder> folders = new ArrayList<MediaFolder>();
	private HashMap<String, Object> mCty_row_map = new HashMap<String, Object>();
	/**
	 * Backing list for mSA. Each row holds the four displayed keys plus folderId, used by
	 * findPosition, and uri, used by the click handler.
	 */
	private List<HashMap<String, Object>> mCty_folders = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater mInflater;

	public void onCreate(Bundle savedInstanceState) {
		setTitleBarStyle(0);

		super.onCreate(savedInstanceState);

		// The facades and intent extras must be loaded first, because the listener and title setup
		// below read mSnsId and mUserId.
		initFacade();
		getIntentInfo();

		mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
		this.accountManager.addAccountListener(mAccountUpdateListener);

		mMainLayout = getMainLayout();
		mInflater = LayoutInflater.from(this);
		// Clears any views already in the main layout, so the inflated list layout becomes its
		// only child.
		if (mMainLayout.getChildCount() != 0)
			mMainLayout.removeAllViews();

		mMainLayout.addView(mInflater.inflate(R.layout.feed_list, mMainLayout, false));

		mTitle.setTitleText(getString(R.string.menu_photos));
		mTitle.setTitleIcon(mSnsId);

		im_oWaitLoad = new ProgressWaitLoad(MediaFolderViewActivity.this, true);
		listProgress = (FrameLayout) findViewById(R.id.activity_progress);

		mListViewPhoto = (ListView) findViewById(R.id.listView);

		// Registered before initPhotoView starts the fetch; onDestroy removes it with the same sns
		// id.
		mediaFacade.registerMediaFolderUpdateListener(mSnsId,MediaFolderViewActivity.this);

		String[] from = { "photoCount", "folderNameView", "dateView", "imageView" };

		// The from keys map in order onto the four view ids. Only Bitmap values go through the
		// custom binder; strings and the integer placeholder id use SimpleAdapter's default
		// binding.
		mSA = new SimpleAdapter(this, mCty_folders, R.layout.media_folder_list_item, from, new int[] { R.id.item_folder_count,
				R.id.item_foleder_name, R.id.item_folder_date, R.id.item_photo_image});

		mListViewPhoto.setAdapter(mSA);
		mSA.setViewBinder(new ctyDataViewBinder());
		mListViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Both branches use request code 2001, so onActivityResult handles a selection
				// from the grid and from a direct view in the same way.
				Uri tUri = (Uri) mCty_folders.get(position).get("uri") ; 
				if( tUri == null) {
					Intent intent = new Intent("com.lge.sns.media.action.PHOTO_GRIDE_VIEW");
	
					intent.putExtra("sns_id", mSnsId);
					intent.putExtra("user_id", mUserId);
					intent.putExtra("friends_id", mUserId);
					intent.putExtra("from_module", mFromModule);
	
					startActivityForResult(intent, 2001);

				} else {
					Logging.v("AAAAAAAAAAAAAAAAAAAAAAAAAAAaaaaaaa",mSnsId+" L :"+  mUserId);
					Intent intent = new Intent(Intent.ACTION_VIEW,tUri);
	
					intent.putExtra("sns_id", mSnsId);
					intent.putExtra("user_id", mUserId);
					intent.putExtra("friends_id", mUserId);
					intent.putExtra("from_module", mFromModule);
	
					startActivityForResult(intent, 2001);
				}
			}
			
		});
		
		// The fetch starts only after mSA is attached, because the callbacks post
		// notifyDataSetChanged on it.
		initPhotoView();
		hideCmdBarLayout();
	}

	@Override
	protected void onDestroy() {
		// Both listeners are removed here, so the facades stop calling into a destroyed activity.
		mediaFacade.removeMediaFolderUpdateListener(mSnsId,MediaFolderViewActivity.this);
		if (mAccountUpdateListener != null) {
			accountManager.removeAccountListener(mAccountUpdateListener);
		}
		super.onDestroy();
	}
	
	private void initFacade() {
		this.accountManager = this.snsManager.getAccount(this);
		this.profileFacade = this.snsManager.getProfile(this);
		this.mediaFacade = this.snsManager.getMedia(this);
	}

	private void getIntentInfo() {
		Intent intent = getIntent();
		this.mSnsId = intent.getStringExtra("sns_id");
		this.mUserId = intent.getStringExtra("user_id");
		this.mFromModule = intent.getStringExtra("from_module");
	}

	/**
	 * Runs the fetch off the UI thread, and folders arrive through the listener callbacks, not
	 * through a return value. Connection and response errors are only printed, so the list keeps
	 * whatever rows it already has.
	 */
	private void initPhotoView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MediaFolderViewActivity.this.mediaFacade.getMediaFolderList(mSnsId, mUserId, mUserId, MediaFolderViewActivity.this);																								
					Logging.d("MediaFolderViewActivity", "Profile getMediaFolderList");
				} catch (ServerConnectFail e) {
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					e.printStackTrace();
				}
			}
		}).start();		
	}

	@Override
	public void mediaFolderAdded(MediaFolder mediaFolder) {
		// Keeps only folders owned by mUserId that have a nonzero file count. The row is built on
		// the calling thread, which also starts its thumbnail load; only the list change runs on
		// the UI thread. There is no findPosition check here, so the same folder reported twice
		// gives two rows.
		if( mCty_folders != null && mCty_row_map != null) {
			if( mUserId.equals(mediaFolder.getOwnerId()) && mediaFolder.getFileCnt() != 0) {
				final HashMap<String, Object> row = mapConvert(mediaFolder);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCty_folders.add(row);
						mSA.notifyDataSetChanged();;						
					}
				});
			}
		}
	}
	
	
	private HashMap<String, Object> mapConvert(MediaFolder mediaFolder) {
	
		HashMap<String, Object> row_map = new HashMap<String, Object>();
		int photoCount = mediaFolder.getFileCnt();

		// Counts below ten get one leading zero: 7 becomes "[07]", while 12 becomes "[12]".
		if (photoCount < 10) {
			row_map.put("photoCount", "[0" + photoCount + "]");
		} else {
			row_map.put("photoCount", "[" + photoCount + "]");
		}
		
		Logging.d("MediaFolderViewActivity", "photoCount [0" + photoCount + "]");
	
		String folderNameView = "";
		if (mediaFolder.getFolderName() != null) { 
			folderNameView = mediaFolder.getFolderName().toString();
			// A name longer than 16 characters keeps its first 16 and gets "..." added, so a
			// 20-character name shows as 19 characters.
			if (mediaFolder.getFolderName().length() > 16) {
				folderNameView = folderNameView.substring(0, 16);
				folderNameView += "...";
			}
		}
		
		row_map.put("folderNameView", folderNameView);
		Logging.d("MediaFolderViewActivity", "folderNameView [" + folderNameView + "]");
	
		// Without a published date the row has no dateView key, and the default binding then shows
		// empty text.
		if (mediaFolder.getPublished() != null) {
			String dateView = Util.getRelativeTimeSpanString(this, mediaFolder.getPublished(), new Date(System.currentTimeMillis()));
			row_map.put("dateView", dateView);
		}
	
		// Placeholder resource id for this SNS. getImage later swaps in a Bitmap, which
		// ctyDataViewBinder draws.
		row_map.put("imageView", UIConst.getNoImageResourceId(mSnsId));
		row_map.put("folderId", mediaFolder.getFolderId());
		row_map.put("uri", mediaFolder.getUri());
	
		// Only folders with an id load a thumbnail, because the thumbnail is put back into the row
		// that findPosition matches by folderId.
		if (mediaFolder.getFolderId() != null) {
			getImage(mediaFolder);
		}
		return row_map;
	}
		
	/**
	 * Loads one folder's title thumbnail on its own thread. If the call throws or returns null,
	 * the placeholder stays. The row is looked up again on the UI thread because it may have been
	 * removed or replaced in the meantime, and if it is gone the bitmap is dropped.
	 */
	protected void getImage(final MediaFolder mediaFolder) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap photo = null;
				try {
					photo = MediaFolderViewActivity.this.mediaFacade.getThumbnailMediaTitleImage(mSnsId, mUserId, mUserId, mediaFolder.getFolderId(), 0, 0); 
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (photo != null ) {
					if( mCty_folders != null && mCty_row_map != null) {
						
						final Bitmap fPhoto = photo;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int idx = findPosition(mediaFolder);

								if( idx != -1) {
									HashMap<String, Object> tmap = mCty_folders.get(idx);
									tmap.put("imageView", fPhoto);
									mCty_folders.set(idx, tmap);
								}

								mSA.notifyDataSetChanged();
							}
						});
					}
				}
			}
		}).start();		
	}

	@Override
	public void mediaFolderRemoved(final MediaFolder mediaFolder) {
		if( mCty_folders != null && mCty_row_map != null) {
			if( mUserId.equals(mediaFolder.getOwnerId()) ) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int idx = findPosition(mediaFolder);

						if( idx != -1){
							mCty_folders.remove(idx);
						}

						mSA.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Only request 2001 is handled. The returned intent is passed unchanged to this activity's
	 * caller only when it has both file_id and media_url; otherwise the list stays open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 2001:
			if( data == null) break;
			
			String file_id = data.getStringExtra("file_id");
			String media_url = data.getStringExtra("media_url");
		
			if (file_id != null && media_url != null ) {
				Logging.d("MediaFolderViewActivity", "selected file Id image::" + file_id);
				Logging.d("MediaFolderViewActivity", "selected file Id image::" + media_url);
				
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		}

	}

	@Override
	public void mediaFolderUpdated(final MediaFolder mediaFolder) {
		Logging.d("MediaFolderViewActivity", " mediaFolderUpdated");
		if( mCty_folders != null && mCty_row_map != null) {

			if( mUserId.equals(mediaFolder.getOwnerId()) && mediaFolder.getFileCnt() != 0) {
				final HashMap<String, Object> row = mapConvert(mediaFolder);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int idx = findPosition(mediaFolder);

						if( idx != -1) {
							mCty_folders.set(idx, row);
						} else {
							mCty_folders.add(row);
						}

						mSA.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Compares folderId by value, so a row whose folderId equals the folder's id matches. Returns
	 * the first matching index, or -1.
	 */
	private int findPosition(MediaFolder mediaFolder) {
		int idx = -1;
		for (int i = 0; i < mCty_folders.size(); i++) {
			// A null folder id matches the first row whose folderId is also null. The scan is
			// linear and runs once per callback.
			if (mediaFolder.getFolderId() == null ? mCty_folders.get(i).get("folderId") == null : mediaFolder.getFolderId().equals(mCty_folders.get(i).get("folderId"))) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * Returning true marks the view as bound; returning false lets SimpleAdapter apply its default
	 * text or image-resource binding.
	 */
	public class ctyDataViewBinder implements SimpleAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data,	String textRepresentation) {
			// image
			Logging.d("CTY", "ctyDataViewBinder : " + textRepresentation);
			if (( (view instanceof ImageView) && (data instanceof Bitmap) ) ){
				ImageView cty_img_view = (ImageView) view;
				Bitmap tBitMap = (Bitmap) data; 
				Logging.d("CTY", "ctyDataViewBinder :tBitMap: " + tBitMap.toString());
				if( tBitMap != null) {
					cty_img_view.setImageBitmap((Bitmap) data);
				} else {
					cty_img_view.setImageResource(UIConst.getNoImageResourceId(mSnsId));
				}

				return true;
			}

			return false;
		}
		
	}

	@Override
	public void mediaFolderUpdateFailed(Exception e) {
		Logging.e("MediaFolderViewActivity", "mediaFolderUpdateFailed", e);
	}

	@Override
	public void mediaFolderUpdateFinished() {
		// Visibility is read on the calling thread and changed on the UI thread. The progress
		// title and the progress frame are hidden together.
		if (listProgress != null && listProgress.getVisibility() == View.VISIBLE) {
			Logging.w("MediaFolderViewActivity","==================[Progress stop !]========================");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					im_oWaitLoad.hideProgressTitle();
					listProgress.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void mediaFolderUpdateStarted() {
		// Acts only while the frame is hidden, so repeated start callbacks do nothing until a
		// finish callback has hidden it again.
		if (listProgress != null && listProgress.getVisibility() == View.GONE) {
			Logging.w("MediaFolderViewActivity","==================[Progress start!]========================");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					im_oWaitLoad.showProgressTitle();
					listProgress.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
