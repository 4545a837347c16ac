/*
 * Shows one SNS account's photos or videos as a thumbnail grid, either one folder or a paged list
 * of media about a user, and lets the user open, pick, or multi-select and delete items. onCreate
 * reads intent extras and saved state and fills the grid with placeholder entries sized from an
 * expected count. It then asks IMediaFacade for the real list through MediaFileListCallback or
 * MediaOfMeCallback, which replace the placeholders with real entries on the UI thread. Each bound
 * real entry without a bitmap queues a ThumbnailImageLoader on a shared four-thread pool, and
 * results come back to the adapter through the static SoftReference cache and
 * ThumbnailImageFetchHandler. Selection lives in selectList, keyed by file id, and is shared by
 * the checkbox listeners, the menu, the command bar and the delete dialog; file ids the facade
 * reports as removed collect in deletedMediaFileList until onResume or a delete callback prunes
 * them from the adapter.
 */
package com.lge.sns.client.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.BackgroundJobManager;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.ProgressWaitLoad;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers itself with the media facade for pushes of added, updated and removed files, and
 * serves as the grid's item click listener.
 */
public class MediaGrideViewActivity extends Sns_Lime_Common_Activity implements
        AdapterView.OnItemClickListener, IMediaFacade.MediaFileUpdateListener, IMediaFacade.MediaThumbnailListener {
    /**
     * Static, so it is shared by every instance. It is true when at least one item is selected,
     * and createAddCmdLine reads it to decide whether Delete gets a click listener.
     */
    static boolean btnflag;
    /**
     * Fetched once when the class loads; onCreate finishes the activity when it is null.
     */
    private static SnsManager snsManager = SnsManager.getInstance();
    static boolean checkflag = true;
    static boolean flag = false;
    private String snsId;
    private String userId;
    private String userName;
    private GridView gridView;
    private PhotoViewAdapter adapter;
    /**
     * Expected item count, which sets how many placeholder cells onCreate creates (capped at 200).
     * It is refreshed from the adapter after deletes and when state is saved.
     */
    private int imageCnt;
    private LayoutInflater mInflater;
    /**
     * 4 when the display is taller than wide, 6 otherwise.
     */
    private int numOfCol;
    private Display display;
    private String folderId;
    private boolean isDisplayCheck = false;
    /**
     * Next page to request for the paged list; it starts at 1 and rises by one after each page
     * that reports another page behind it.
     */
    private int pageNum = 1;
    private int mflSize;
    /**
     * Selected file ids, each stored as both key and value; only the keys are used for deletion
     * and for saving state.
     */
    private final HashMap<String, String> selectList = new HashMap<String, String>();
    private String mediaOwerId;
    private boolean isMediaOfMe = false;
    /**
     * The value 2 also occurs, taken from the media_of_me extra on the folder path; it hides the
     * multi-select menu and makes taps play items as videos.
     */
    private int mediaType = 0; // 0 : Photo , 1 : Video
    /**
     * Static and shared across instances, keyed by file id. Loaders put thumbnails here, the fetch
     * handler reads them back, and onDestroy clears it for all instances at once.
     */
    private static final HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * True when the intent carries from_module; taps then return the chosen file as the activity
     * result instead of opening it.
     */
    boolean isImagePick = false;
    IAccountFacade accountManager;

    
    private AccountUpdateListener mAccountUpdateListener;

    private boolean isMainAccount = false;
    private ProgressDialog refreshDialog = null;
    private ProgressDialog deletingDialog = null;
    /**
     * True when the intent has from_where; it selects the folder_id and folder_name extras path in
     * onCreate and makes opening a photo also finish this screen.
     */
    private boolean bFromWhere = false;
    /**
     * Set by the photo_gallery extra; it is only used to finish this screen after a photo opens.
     */
    private boolean bPhotoGall = false;
    /**
     * Static, so the last selected grid position carries into the next instance.
     * setDefaultGridView and setDataGridView overwrite it on every bind, and onCreate restores it
     * when it is not negative.
     */
    static int pos = -1;

    private ThumbnailImageLoader mThumbnailImageLoader;
    /**
     * Created lazily with four threads and shared by all instances; clearImageFetching shuts it
     * down and nulls it, so the next fetch builds a new pool.
     */
    private static ExecutorService sThumbnailImageFetchThreadPool;

    private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();

    private IMediaFacade mMediaFacade;
    /**
     * Built during field initialisation on the thread that creates the activity, so its messages
     * are handled on that thread's looper.
     */
    private ThumbnailImageFetchHandler mThumbnailImageFetchHandler = new ThumbnailImageFetchHandler();
    private LinearLayout mMainLayout;
    private ProgressWaitLoad im_oWaitLoad;
    /**
     * Set by onResume when a selection exists; it makes the checkbox listener treat a change on an
     * already-selected item as an uncheck.
     */
    private boolean cofigChanged;
    /**
     * True when the first file of the loaded folder is owned by userId; it is one of the
     * conditions for showing the multi-select menu.
     */
    private boolean isMyFolderForMS = false;
    /**
     * Becomes true when the folder list arrives; the multi-select menu stays hidden until then.
     */
    private boolean isMediaFileListDone = false;

    /**
     * Bundle keys shared by onSaveInstanceState, onCreate and onRestoreInstanceState; the strings
     * must match on both sides.
     */
    private String MultiSelected = "IsMultiSelected"; // 체크박스가 현재 화면이 출력되는 상태
    private String DeletePopuped = "IsDeletePopuped"; // 팝업이 출력된 상태인지
    private String SelectedList = "SelectedList";
    private String DeletedList = "DeletedFileList";
    private String ImageCNT = "ImageCount";
    private boolean isMultiSelect = false;
    private boolean isDeletePopup = false;
    /**
     * File ids the facade reported as removed. While the list is non-empty, taps on items only
     * show a deleting toast; it is emptied after onResume or a delete callback removes the
     * matching entries.
     */
    private ArrayList<String> deletedMediaFileList = new ArrayList<String>();

    /**
     * True while a paged request is outstanding; the scroll listener requests no further page
     * until MediaOfMeCallback sets it back to false.
     */
    private boolean bMediaListStarted = false;
    
	/**
	 * Created on the main thread and used to post the delete request and the post-logout
	 * preference reset onto it.
	 */
	private Handler mHandler = new Handler();
	
    /**
     * Order matters here. State is restored before the layout, so the selection is in place when
     * the adapter first binds, and the adapter is set before the list request is made.
     */
    public void onCreate(final Bundle savedInstanceState) {
    	setTitleBarStyle(0);
        Logging.d("MediaGrideViewActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // 9999 marks that no count was saved. Any other value replaces the intent's key_image_cnt,
        // so a recreated screen gets the same number of placeholder cells.
        int imageCntTemp = 9999;

        if (savedInstanceState != null) {
        	isMultiSelect = savedInstanceState.getBoolean(MultiSelected);
        	isDeletePopup = savedInstanceState.getBoolean(DeletePopuped);
        	
        	ArrayList<String> selectedImg = savedInstanceState.getStringArrayList(SelectedList);
            deletedMediaFileList = savedInstanceState.getStringArrayList(DeletedList);
        	imageCntTemp = savedInstanceState.getInt(ImageCNT, 9999);

	        // Rebuilds selectList from the saved ids, storing each id as both key and value.
	        for(String s : selectedImg) {
	        	selectList.put(s, s);
	        }
        }

        mMainLayout = getMainLayout();
        mInflater = LayoutInflater.from(this);
        
        // Removes whatever the base layout already holds, so only the grid layout is shown.
        if(mMainLayout.getChildCount() != 0) {
            mMainLayout.removeAllViews();
        }
        
        mMainLayout.addView(mInflater.inflate(R.layout.media_photo, mMainLayout, false));
        gridView = (GridView) findViewById(R.id.media_gallery);
        findViewById(R.id.more_layout).setVisibility(View.INVISIBLE);
        
        int mScreenOrientation = 0; // portrat
        display = getWindow().getWindowManager().getDefaultDisplay();

        // Orientation comes from the display's size, not from Configuration: 480x800 gives
        // portrait and 4 columns, while 800x480 gives landscape and 6.
        if (display.getHeight() > display.getWidth()) {
            mScreenOrientation = 0; // Portrait
        } else {
            mScreenOrientation = 1; // Landscap
        }

        Logging.d("on create", "mscreenOrientation" + mScreenOrientation);

        if (mScreenOrientation == 0) {
            numOfCol = 4;
        } else { // Landscap
            numOfCol = 6;
        }

        // gride view 설정
        gridView.setVerticalFadingEdgeEnabled(true);
        gridView.setNumColumns(numOfCol);

        // 넘겨 받은 intent값 처리
        Intent intent = getIntent();
        
	     // Manager 관련 작업
		 if(!(snsManager == null )) {
	         accountManager = snsManager.getAccount(this);
	         mMediaFacade = snsManager.getMedia(this);
		 // The two-part test reduces to both accountManager and mMediaFacade being non-null;
		 // otherwise the activity logs and finishes.
		 if(!(accountManager == null && mMediaFacade == null) && !( accountManager == null || mMediaFacade == null)) {
	         snsId = intent.getStringExtra("sns_id");
	         userId = intent.getStringExtra("user_id");
	         ExceptionManager.processEnvCheck(this, snsId, userId);
	         // Without friends_id the owner falls back to userId (below), so the screen shows the
	         // user's own media.
	         mediaOwerId = intent.getStringExtra("friends_id");
	
	         mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
	
	         if (mAccountUpdateListener == null) {
	             finish();
	         }
	
	         accountManager.addAccountListener(mAccountUpdateListener);
	         
	         // For from_module, photo_gallery and from_where, only the presence of the extra
	         // matters, not its value.
	         if(intent.hasExtra("from_module")) {
	             isImagePick = true;
	         }
	         
	
	         if (mediaOwerId == null) {
	             mediaOwerId = userId;
	         }
	
	         // 자신의 계정인 mainAccount인지 check
	         isMainAccountCheck();
         		
	         //하위 화면의 경우 처리
	         Uri folderUri = intent.getData();
	         if(intent.hasExtra("photo_gallery")) {
	        	 bPhotoGall = true;
	         }
	         if(intent.hasExtra("from_where")) {
	        	 bFromWhere = true;
	         }
	         
	         mTitle.setTitleBackground(UIConst.getTitleResourceId(snsId));
	         mTitle.setTitleIcon(snsId);
	         
	         // The title is a single-line marquee with no repeat limit (-1), so long names scroll
	         // instead of being cut off.
	         TextView lm_txtTitleView = mTitle.getTitleTextView();
	         lm_txtTitleView.setSingleLine();
	         lm_txtTitleView.setMarqueeRepeatLimit(-1);
	         lm_txtTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	         lm_txtTitleView.setSelected(true);
                    
	         // There are three ways to choose the list: no from_where and no data Uri shows media
	         // of the user or the owner; no from_where with a Uri resolves a folder through the
	         // facade; from_where takes folder_id and folder_name from the extras.
	         if(!bFromWhere) {
	        	 if(folderUri == null) {
	        		 String folderName = "";
	        		 isMediaOfMe = true;
	        		 
	        		 userName = intent.getStringExtra("at_user_name");
	        		 if (imageCntTemp != 9999) {
	                     imageCnt = imageCntTemp;
	                 } else {
	                     imageCnt = intent.getIntExtra("key_image_cnt", 0);
	                 }
	        		 mediaType = intent.getIntExtra("media_of_me", 0);
	                
                     // The title depends on owner and type: own photos, own videos, or another
                     // person's photos or videos with userName filled in. For any other mediaType
                     // the title stays empty.
                     if (userId.equals(mediaOwerId)) {
                         if (mediaType == 0) {
                        	 folderName = getString(R.string.media_photo_of_me);
                         } else if (mediaType == 1) {
                        	 folderName = getString(R.string.media_video_of_me);
                         }
                     } else {
                    	 if (mediaType == 0) {
                        	 folderName = getString(R.string.media_photo_of_people, userName);
                         } else if (mediaType == 1) {
                        	 folderName = getString(R.string.media_video_of_people, userName);
                         }
                     }
	        		 mTitle.setTitleText(folderName);
	        	 } else {
	        		 if (imageCntTemp != 9999) {
	        			 imageCnt = imageCntTemp;
	        		 } else {
	        			 imageCnt = intent.getIntExtra("key_image_cnt", 0);
	        		 }

	        		 if (folderUri != null) {
	        			 // When the facade returns no folder, folderId stays null and the title is
	        			 // left unchanged.
	        			 MediaFolder folder = mMediaFacade.getMediaFolder(snsId, folderUri);
	        	        			 
	        			 if (folder != null) {
	        				 folderId = folder.getFolderId();
	
	        				 mTitle.setTitleText(folder.getFolderName());
	        			 }
	        		 }
	        		 
	                 // Only this path keeps mediaType 2; otherwise mediaType stays at its default
	                 // of 0.
	                 if (intent.getIntExtra("media_of_me", 0) == 2) {
	                     mediaType = 2;
	                 }
	        	 }
	         } else {
	        	 if(intent.hasExtra("folder_name")) {
	        		 mTitle.setTitleText(intent.getStringExtra("folder_name"));
	        	 } else {
	        		 mTitle.setTitleText(getString(R.string.menu_photos));
	        	 }

	        	 // A null folder_id switches to the media-of-me paged list of photos.
	        	 folderId = intent.getStringExtra("folder_id");
	        	 
	        	 if (imageCntTemp != 9999) {
	        		 imageCnt = imageCntTemp;
	        	 } else {
	        		 imageCnt = intent.getIntExtra("key_image_cnt", 0);
	        	 }
	        	 
	        	 userName = intent.getStringExtra("at_user_name");
			 
	        	 if (folderId == null) {
	        		 isMediaOfMe = true;
	        		 mediaType = 0;
	        	 }
	         }
	
	         im_oWaitLoad = new ProgressWaitLoad(MediaGrideViewActivity.this);
	
	         List<MediaFile> mediaFileList = new ArrayList<MediaFile>();
	
	         // 빈값이나 이미지의수만큼 default값 setting
	         if (imageCnt > 0) {
	        	 // One shared MediaFile instance fills every placeholder cell. A key_image_cnt of
	        	 // 350 gives 200 identical KIND_DEFAULT entries, and 0 or less gives an empty
	        	 // grid.
	        	 if (imageCnt > 200) {
	        		 imageCnt = 200;
	        	 }
	        	 MediaFile mediaFile = new MediaFile();
	        	 
	             for (int i = 0; i < imageCnt; i++) {
	            	 mediaFileList.add(mediaFile);
	             }
	         }
	
	         mflSize = mediaFileList.size();
	         
	         // Placeholders stay on screen until a list callback replaces the entries.
	         adapter = new PhotoViewAdapter(this, convertEntryList(mediaFileList, ViewEntry.KIND_DEFAULT));
	         gridView.setAdapter(adapter);
	         gridView.setFocusable(true);

	         if (InfoUtil.isOptimusGuiEnabled()) {
	             // Optimus guid
	             gridView.setSelector(R.drawable.grid_gallery_frame_optimus);
	         } else {
	             gridView.setSelector(R.drawable.grid_gallery_frame);
	         }
	         gridView.setOnItemClickListener(this);
	         gridView.setAlwaysDrawnWithCacheEnabled(true);
	         Logging.d("pos", "pos  == " + pos);
	         // Because pos is static, a position recorded by a previous instance restores the
	         // selection here.
	         if (pos >= 0) {
	             gridView.setSelection(pos);
	         }

	         // Pushes for this snsId arrive in mediaFileAdded, mediaFileRemoved and
	         // mediaFileUpdated; each handler moves to runOnUiThread before touching the adapter
	         // or the lists.
	         mMediaFacade.registerMediaFileUpdateListener(snsId, this);
	         hideCmdBarLayout();
	
	             // The paged request starts at page 1; the folder request passes 0 as its page
	             // argument.
	             pageNum = 1;
	             im_oWaitLoad.showProgressTitle();
                 // isMediaOfMe selects the paged list with loading on scroll; otherwise the whole
                 // folder is requested once through MediaFileListCallback.
                 if (isMediaOfMe) {
                	 // all photo 폴더를 클릭했을 경우
                	 bMediaListStarted = true;
                	 // bMediaListStarted is set before the request so the scroll listener attached
                	 // next cannot fire a second page-1 request. With pageNum 1 and an empty grid,
                	 // its count check (0 == 0) would otherwise match.
                	 mMediaFacade.getMediaOfMeList(snsId, userId, mediaOwerId, mediaType, pageNum,
                			 new MediaOfMeCallback());
                	 
                	 gridView.setOnScrollListener(new AbsListView.OnScrollListener() { 
                         @Override 
                         public void onScrollStateChanged(AbsListView view, int scrollState) {
                         }
                         
                         // Requests the next page only when no request is pending, the item count
                         // equals (pageNum-1)*200 and the last item is visible. After a full first
                         // page, pageNum is 2 and 200 items match; a final page of 150 leaves 350
                         // items, which never match again.
                         @Override 
                         public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

                             Logging.d("bruce", "firstVisibleItem = "+firstVisibleItem);
                             Logging.d("bruce", "visibleItemCount = "+visibleItemCount);
                             Logging.d("bruce", "totalItemCount = "+totalItemCount);

                             // 마지막 페이지 끝까지 스크롤하면 다음 페이지를 불러옴
                             if(!bMediaListStarted&&totalItemCount==(pageNum-1)*200) {
                                    
                                 if (firstVisibleItem+visibleItemCount == totalItemCount) {  
                                     moreMediaList();  
                                 }
                             }
                         }


                     });
                 } else {
                	 //특정디렉토리를 접근. 
                	 mMediaFacade.getMediaFileList(snsId, userId, mediaOwerId, folderId, 0, new MediaFileListCallback());
                 }
                 
                 // Restores multi-select after recreation: the checkboxes show again and the
                 // command bar is rebuilt, with Delete active only when some ids were restored.
                 if(isMultiSelect) {
                	 isDisplayCheck = true;
                	 isMultiSelect = true;

                	 adapter.notifyDataSetChanged();
                	 if (selectList.size() > 0) {
                		 btnflag = true;
                		 clearCmdItem();
                		 showCmdBarLayout();
                		 createAddCmdLine();
                	 } else {
                		 btnflag = false;
                		 clearCmdItem();
                		 showCmdBarLayout();
                		 createAddCmdLine();
                	 }
                	 
                	 // A delete confirmation that was open when state was saved is shown again.
                	 if(isDeletePopup) {
                		 deleteMediaFile();
                	 }
                 }
		 }else {
			 Logging.d("MediaGrideViewActivity", "accountManager is Null or mediaFacade is NULL");
			 finish();
		 }
		  }else {
			  //  SnsManager 객체가 없는 경우의 예외처리 
			  finish();
		  }
    }

    /**
     * Recomputes numOfCol with the same display-size rule as onCreate: taller than wide gives 4,
     * otherwise 6.
     */
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logging.d("configration changed", "configration changed");

        int mScreenOrientation = 0; // portrat
        display = getWindow().getWindowManager().getDefaultDisplay();

        if (display.getHeight() > display.getWidth()) {
            mScreenOrientation = 0; // Portrait
        } else {
            mScreenOrientation = 1; // Landscap
        }

        Logging.d("on create", "mscreenOrientation" + mScreenOrientation);

        if (mScreenOrientation == 0) {
            numOfCol = 4;
        } else { // Landscap
            numOfCol = 6;
        }

    }

    // 자신의 계정인지 확인
    private void isMainAccountCheck() {
        // Sets isMainAccount when the account's main user id for snsId equals userId; it stays
        // false when accountManager or that id is null.
        String mainAccount = null;
        if (accountManager != null) {
            mainAccount = accountManager.getUserId(snsId, true);
            if (mainAccount != null && mainAccount.equals(userId)) {
                isMainAccount = true;
            }
        }
    }

    // 다른화면에서 resume되었을때 (삭제, 추가에서)
    protected void onResume() {
        // Runs when returning from other screens: it re-requests missing thumbnails, then applies
        // any removals the facade reported in the meantime.
        super.onResume();

        Logging.d("MediaGrideViewActivity", "onResume");
        
        // A selection that survives into onResume arms cofigChanged for the checkbox listener.
        if (selectList.size() > 0) {// 다시 들어와서.
            cofigChanged = true;
        }        

        // Re-queues thumbnails whose loading was reset by clearImageFetching during
        // onSaveInstanceState.
        processMissingImageItems();
        adapter.notifyDataSetChanged();

        if (!deletedMediaFileList.isEmpty()) {
            if (deletedMediaFileList != null) {
                for (String fileId : deletedMediaFileList) {
                    // findEntryById returns null for ids not in the grid, and removing null leaves
                    // the list unchanged.
                    adapter.remove(findEntryById(fileId));
                }
            }
            adapter.notifyDataSetChanged();

            // A grid emptied by these removals closes the screen.
            if (adapter.getCount() == 0)
                finish();

            if (deletedMediaFileList != null)
                deletedMediaFileList.clear();
        }
    }

    // 삭제, 취소 명령 버튼 추가
    private void createAddCmdLine() {
        // Delete gets a null listener while btnflag is false, while Cancel always gets one. Every
        // caller clears the command bar first, so these two items are not added twice.
        addCmdItem(getString(R.string.delete), (!btnflag) ? null
                : new View.OnClickListener() {
                    public void onClick(final View v) {

                        im_oWaitLoad.showProgressTitle();

                        // isDeletePopup is raised first, so saving state while the dialog is open
                        // makes onCreate reopen it.
                        isDeletePopup = true;
                        deleteMediaFile();
                        im_oWaitLoad.hideProgressTitle();
                    }

                });

        addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
            public void onClick(final View v) {
                im_oWaitLoad.showProgressTitle();

                // Cancel drops the selection and leaves multi-select mode; the adapter refresh
                // hides every checkbox.
                selectList.clear();
                isDisplayCheck = false;
                isMultiSelect = false;
                adapter.notifyDataSetChanged();
                clearCmdItem();
                hideCmdBarLayout();

                im_oWaitLoad.hideProgressTitle();
            }
        });

        invalidateCmdBar();
    }

    // 사진 delete 선택후 ok 버튼 클릭 시 발생
	private Runnable deleteMediaFileHandler = new Runnable() {
		
		// Posted rather than run inline, so the call happens on the main thread after the dialog
		// handler returns. It passes selectList's key set, which the delete callbacks clear
		// afterwards.
		public void run() {
            mMediaFacade.deleteMediaFiles(snsId, userId, folderId, selectList.keySet(), new MediaFileDeleteCallback());
		}
	};
    
    private void  deleteMediaFile() {

        // Confirmation for deleting the selected files. OK, Cancel and Back each reset
        // isDeletePopup, so a later saved state does not reopen the dialog.
        AlertDialog ad = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            // OK leaves multi-select mode at once, but keeps the selection for the
                            // posted delete.
                            public void onClick(final DialogInterface dialog,
                                    final int whichButton) {
                            	// UI Treahd와 동일한 thread에서 동작하도록 설정
                            	mHandler.post(deleteMediaFileHandler);

                                dialog.dismiss();

                                isDisplayCheck = false;
                                isMultiSelect = false;
                                isDeletePopup = false;

                                clearCmdItem();
                                hideCmdBarLayout();
                                adapter.notifyDataSetChanged();
                            }
                        })
                        
                .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    // Cancel keeps multi-select mode and the selection, and
                                    // rebuilds the command bar.
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int whichButton) {
                                        dialog.dismiss();

                                        isDeletePopup = false;
                                        clearCmdItem();
                                        showCmdBarLayout();
                                        createAddCmdLine();

                                        adapter.notifyDataSetChanged();
                                    }
                                }).create();
        ad.setTitle(R.string.delete);
        ad.setIcon(R.drawable.ic_dialog_alert);
        ad.setMessage(getString(R.string.media_files_delete));

        ad.show();

        // Set after show(). Back behaves like Cancel, and because true is returned for every key,
        // the dialog consumes all key events while it is open.
        ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    dialog.dismiss();

                    isDeletePopup = false;
                    clearCmdItem();
                    showCmdBarLayout();
                    createAddCmdLine();

                    adapter.notifyDataSetChanged();
                }
                }
                return true;
            }
        });

    }

    // 메뉴버튼 클릭 시 추가되는 기능을 check하는 메소드
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The menu is rebuilt from scratch each time it opens.
        menu.clear();

        // In multi-select mode, Select all (id 7) is disabled when every cell is selected, for
        // example 20 cells and 20 ids; Deselect all (id 8) is disabled when nothing is selected.
        if (isDisplayCheck) {
            int nIdx = 0;
            menu.add(0, 7, nIdx++, getString(R.string.select_all)).setIcon(
                    R.drawable.ic_menu_select_all);
            if (gridView.getCount() == selectList.size()) {
                menu.getItem(0).setEnabled(false);
            } else {
                menu.getItem(0).setEnabled(true);
            }
            menu.add(0, 8, nIdx++, getString(R.string.deselect_all)).setIcon(
                    R.drawable.ic_menu_deselect_all);
            if (selectList.size() == 0) {
                menu.getItem(1).setEnabled(false);
            } else {
                menu.getItem(1).setEnabled(true);
            }
        } else if (userId.equals(mediaOwerId) && !isMediaOfMe && mediaType != 2 && isMediaFileListDone) {
            // 자신의 사진폴더에 접근한 경우만 체크
            if (snsId.equals("fb") || isMyFolderForMS) {
                // Multiselect (id 4) appears only for the user's own loaded folder. It is not
                // offered in the media-of-me list or for mediaType 2, and needs snsId "fb" or a
                // first file owned by userId.
                menu.add(0, 4, 0, getString(R.string.multiselect)).setIcon(
                        R.drawable.ic_menu_multiselect_gallery);    
            }                
        }
        return super.onPrepareOptionsMenu(menu);
    }

    // 메뉴 버튼 클릭시 실행 되는 부분
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true for the handled ids 4, 7, 8, 3 and -1, and false for any other id.
        boolean ret = true;
        switch (item.getItemId()) {
            // Enters multi-select with nothing selected, so Delete starts without a listener.
            case 4: {
                // 체크박스가 보이게 하는 법
                isDisplayCheck = true;
                isMultiSelect = true;
                adapter.notifyDataSetChanged();
                btnflag = false;
                clearCmdItem();
                showCmdBarLayout();
                createAddCmdLine();
                break;
            }

            // Select all rebuilds selectList from every entry and enables Delete.
            case 7: {
                selectList.clear();
                btnflag = true;
                flag = true;
                selectedAll();
                clearCmdItem();
                showCmdBarLayout();
                createAddCmdLine();

                adapter.notifyDataSetChanged();
                break;
            }

            // Deselect all keeps multi-select mode but empties the selection.
            case 8: {
                selectList.clear();
                btnflag = false;
                clearCmdItem();
                showCmdBarLayout();
                createAddCmdLine();

                adapter.notifyDataSetChanged();
                break;
            }

            // Id 3 leads to the logout confirmation, and -1 to the settings screen.
            case 3:
                logout();
                break;

            case -1:
                Logging.d("media Gride view Activity!!!!", "updatesetting!!");
                updateSetting();
                break;

            default:
                ret = false;
                break;
        }
        return ret;
    }

    // 모든 사진 선택 시 발생
    private void selectedAll() {
        // Adds the file id of each non-null entry; placeholder cells share one MediaFile, so
        // together they contribute at most one id.
        int size = adapter.getEntry().size();

        for (int i = 0; i < size; i++) {
            ViewEntry entry = adapter.getEntry().get(i);

            if (entry != null) {
                Logging.d("selectList", "selectedAll => " + entry.mediaFile.getFileId());
                selectList.put(entry.mediaFile.getFileId(), entry.mediaFile.getFileId());
            }
        }
        Logging.v("FriendList : selectedAll ========", "selectedList size : "
                + selectList.size());
    }

    // 환경설정 메뉴 버튼 클릭 시
    private void updateSetting() {
        // Opens settings for this snsId by action string; onActivityResult takes no action for
        // request code 5.
        Intent mSettingIntent = new Intent(); //$NON-NLS-1$
        mSettingIntent.setAction("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU"); //$NON-NLS-1$
        mSettingIntent.putExtra("sns_id", snsId);
        startActivityForResult(mSettingIntent, 5); 
    }

    // 로그아웃 메뉴 클릭 시 
    private void logout() {
        // Logout asks for confirmation first. OK runs authLogOut on a new thread and only acts
        // when it returns 1.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialogInterface,
                                    final int whichButton) {
                                final IAccountFacade mAccountManager = snsManager.getAccount(MediaGrideViewActivity.this);
                                dialogInterface.dismiss();

                                final Thread logout = new Thread(new Runnable() {
                                    public void run() {
                                        int result = mAccountManager.authLogOut(
                                                snsId, userId);
                                        if (result == 1) {

                                            final Intent intent = 
                                                new Intent(UIConst.getSnsLoginAction(snsId));

                                            // CLEAR_TOP removes activities above an existing login
                                            // screen in the task; the extras mark a required login
                                            // following a logout.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                            intent.putExtra("sns_id", snsId);
                                            intent.putExtra("login_required", true);
                                            intent.putExtra("logout", true);
                                            startActivity(intent);
                                            
                                            // The preference reset is posted to the main thread
                                            // through mHandler instead of running on the logout
                                            // thread.
                                            mHandler.post(new Runnable() {
												
												@Override
												public void run() {
													ISettingFacade setting = SnsManager.getInstance().getSetting(MediaGrideViewActivity.this);
													setting.initPreferencesForLogout(snsId);
												}
											});
                                        }
                                    }
                                });

                                logout.start();
                            }
                        })
                        
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialogInterface,
                                    final int whichButton) {
                            	dialogInterface.cancel();
                            }
                        }).create();
        
        // Custom title: a frame holding the dialog_custom_title view, with its width set from
        // Util.convertToPixel(233, this).
        FrameLayout.LayoutParams params = null;
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        params.width = Util.convertToPixel(233, this);
        final FrameLayout layout = new FrameLayout(this);
        TextView mCustomText;
        final View view = mInflater.inflate(R.layout.dialog_custom_title, null);
        mCustomText = (TextView) view.findViewById(R.id.dialog_custom_title_text);
        mCustomText.setText(R.string.diag_log_out);
        layout.addView(view, params);
        dialog.setCustomTitle(layout);
        dialog.show();            
        
    }

    // gridView의 item을 클릭 할 때 경우에 따라서 분기 해주기 위해
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // In multi-select mode a tap toggles the cell; otherwise it opens, plays or returns the
        // file, depending on mode and type.
        Logging.d("MediaGrideViewActivity", "onItemClick : " + position);
        final ViewEntry item = (ViewEntry) adapter.getItem(position);

        Logging.d("is Display check", "is Displaycheck" + isDisplayCheck);
        if (isDisplayCheck) {

            Logging.d("call!!!!", "call setDataGrid View");
                checkview(view, position, item);
            
        } else {
        	ViewEntry selectedItem = (ViewEntry) adapter.getItem(position);
            final MediaFile mediaFile = selectedItem.mediaFile;
            // Taps are refused with a deleting toast while removals are pending or while the
            // tapped file is still in selectList, as it is between OK and the delete callback.
            if (deletedMediaFileList.isEmpty()
                    && !selectList.keySet().contains(mediaFile.getFileId())) {
                // Both branches ignore taps until the cell's thumbnail load has finished. That
                // also excludes placeholders, whose status is never changed from
                // IMAGE_LOAD_NOT_STARTED.
                if (isMediaOfMe) {

                    // PHOTO Gallery가 아닐경우
                    if (mediaFile != null && selectedItem.imageStatus == ViewEntry.IMAGE_LOAD_FINISHED) {
                        if(!isImagePick) {
                            if (mediaType == 2 | mediaType == 1) {
                                int i = mediaFile.getPicUrl().indexOf(".mp4");
                                if (i < 0) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaFile.getPicUrl()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(mediaFile.getPicUrl()), "video/*");
                                    startActivity(Intent.createChooser(intent, "Select Video Source..."));
                                }
                            } else {                            
                                // Photos in the media-of-me list open the gallery viewer with the
                                // whole grid, passed as a MediaFile array, plus the tapped file
                                // id.
                                Intent intent = new Intent("com.lge.sns.media.action.PHOTO_GALLERY_VIEW");
                                intent.putExtra("sns_id", snsId);
                                intent.putExtra("user_id", userId);
                                intent.putExtra("owner_id", mediaOwerId);
                                intent.putExtra("friends_id", mediaOwerId);
                                intent.putExtra("file_id", mediaFile.getFileId());
                                intent.putExtra("at_user_name", userName);

                                intent.putExtra("media_list", convertArrayEntry(adapter.getEntry()));
                                intent.putExtra("ACTION_STRING", "com.lge.sns.media.action.PHOTO_GALLERY_VIEW");
                                startActivity(intent);
                                
                                // When launched from the photo gallery or with from_where, this
                                // screen closes behind the viewer.
                                if (bPhotoGall || bFromWhere) {
                                    finish();
                                }
                            }
                            
                        } else {
                            
                            // Pick mode returns the ids, the content Uri when present and the
                            // thumbnail URL, then closes.
                            Intent intent = new Intent();
                            intent.putExtra("sns_id", snsId);
                            intent.putExtra("user_id", userId);
                            intent.putExtra("owner_id", mediaOwerId);
                            intent.putExtra("file_id", mediaFile.getFileId());

                            if (mediaFile.getUri() != null) {
                                intent.putExtra("media_uri", mediaFile.getUri().toString());
                            }
                            intent.putExtra("media_url", mediaFile.getThumbnailUrl());
                            if (mediaFile.getUri() != null) {
                                Logging.v("MediaGrideViewActivity", mediaFile.getUri().toString() + " URL " + mediaFile.getPicUrl() + mediaFile.getThumbnailUrl());
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }
                } else {

                    if (mediaFile != null && selectedItem.imageStatus == ViewEntry.IMAGE_LOAD_FINISHED) {
                        // PHOTO Gallery가 아닐경우
                        if (!isImagePick) {

                            if (mediaType == 2 | mediaType == 1) {
                                int i = mediaFile.getPicUrl().indexOf(".mp4");
                                if (i < 0) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(mediaFile.getPicUrl()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(mediaFile.getPicUrl()),
                                            "video/*");
                                    startActivity(Intent.createChooser(intent,
                                            "Select Video Source..."));
                                }
                            } else {
                                // Folder photos open the viewer with the file's Uri as the intent
                                // data and again as file_uri; unlike the media-of-me path, no list
                                // is passed.
                                Intent intent = new Intent(
                                        "com.lge.sns.media.action.PHOTO_GALLERY_VIEW", mediaFile.getUri());
                                intent.putExtra("sns_id", snsId);
                                intent.putExtra("user_id", userId);
                                intent.putExtra("owner_id", mediaOwerId);
                                intent.putExtra("friends_id", mediaOwerId);
                                intent.putExtra("file_uri",
                                        mediaFile.getUri().toString());
                                intent.putExtra("ACTION_STRING",
                                        "com.lge.sns.media.action.PHOTO_GALLERY_VIEW");
                                
                                startActivity(intent);
                                
                                if (bPhotoGall || bFromWhere) {
                                    finish();
                                }
                                
                            }

                        } else { // PHOTO Gallery에서 선택한 경우, 선택 결과를 돌려줌
                            
                            Intent intent = new Intent();
                            intent.putExtra("sns_id", snsId);
                            intent.putExtra("user_id", userId);
                            intent.putExtra("owner_id", mediaOwerId);
                            intent.putExtra("file_id", mediaFile.getFileId());

                            if (mediaFile.getUri() != null) {
                                intent.putExtra("media_uri", mediaFile.getUri().toString());
                            }
                            intent.putExtra("media_url", mediaFile.getThumbnailUrl());
                            if (mediaFile.getUri() != null) {
                                Logging.v("MediaGrideViewActivity", mediaFile.getUri().toString() + " URL " + mediaFile.getPicUrl() + mediaFile.getThumbnailUrl());
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                            
                        }

                    }
                }
            } else {

                // 삭제 중에는 선택한 항목을 열지 않음
                Toast.makeText(this, R.string.deleting, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 다중 선택 모드에서 항목 클릭 시 체크 상태 변경
    private void checkview(final View view, final int i, final ViewEntry item) {
        // Flips the checkbox and its drawable. setChecked fires the listener installed in
        // setDataGridView, which updates selectList, so the size read below already reflects this
        // tap.
        ViewCache viewcache = (ViewCache) view.getTag();
        Logging.d("is checked", "ischecked====" + i);

        if (viewcache.checkBox.isChecked()) {

            if (InfoUtil.isOptimusGuiEnabled()) {
                viewcache.checkBox.setButtonDrawable(R.drawable.btn_check_buttonless_off);
            } else {
                viewcache.checkBox.setButtonDrawable(R.drawable.common_checkbox_uncheck);
            }
            viewcache.checkBox.setChecked(false);

        } else {
            Logging.d("is checked", "checkBox.isChecked() ==> false");
            if (InfoUtil.isOptimusGuiEnabled()) {
                viewcache.checkBox.setButtonDrawable(R.drawable.btn_check_buttonless_dark_on);
            } else {

                viewcache.checkBox.setButtonDrawable(R.drawable.common_checkbox_check);
            }
            viewcache.checkBox.setChecked(true);

            Logging.d("is checked   checkview222",
                    "checkview   selectList.get(entry.mediaFile.getFileId()  ===="
                            + selectList.get(item.mediaFile.getFileId()));
        }
        Logging.d("selectList.size()", "checkview selectList.size()" + selectList.size());

        // Rebuilds the command bar so Delete follows the new selection size.
        if (selectList.size() > 0) {

            btnflag = true;
            clearCmdItem();
            showCmdBarLayout();
            createAddCmdLine();

        } else {

            btnflag = false;
            clearCmdItem();
            showCmdBarLayout();
            createAddCmdLine();

        }
    }

    // activity destroy 시 캐시 지우고 리스너들 모두 제거
    protected void onDestroy() {
        // mPhotoCache is static, so clearing it also drops thumbnails for any other live instance.
        super.onDestroy();
        synchronized (mPhotoCache) {
            mPhotoCache.clear();
        }

        // Unregisters from the media facade and the account manager so pushes stop reaching this
        // instance, then calls clearJob on the "galleryGrid" job manager.
        if (mMediaFacade != null) {
            mMediaFacade.removeMediaThumbnailListener(this);
            mMediaFacade.removeMediaFileUpdateListener(snsId, this);
        }
        if (mAccountUpdateListener != null) {
            accountManager.removeAccountListener(mAccountUpdateListener);
        }
        BackgroundJobManager.getInstance("galleryGrid").clearJob();
    }

    // Dialog 생성시
    protected Dialog onCreateDialog(final int id) {
        // 1000 is the loading spinner shown by moreMediaList, 1001 is a deleting spinner, and any
        // other id yields null.
        Dialog dialog = null;
        switch (id) {
        case 1000:
            // 뺑뺑이 띄우기
            refreshDialog = new ProgressDialog(this);
            refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            refreshDialog.setMessage(getResources().getString(R.string.wait_for_loading));
            dialog = refreshDialog;
            break;
        case 1001:
            deletingDialog = new ProgressDialog(MediaGrideViewActivity.this);
            deletingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            deletingDialog.setMessage(getResources().getString(R.string.deleting));
            dialog = deletingDialog;
            break;
        }
        return dialog;
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results for request codes 2001 and 2006 are handled: the returned Uri goes to
        // the upload action with the account and, when known, the current folder.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 2001:
            case 2006:
                Uri uri = data.getData();
                Intent intent = new Intent("com.lge.sns.media.action.UPLOAD");
                intent.setData(uri);
                intent.putExtra("sns_id", snsId);
                intent.putExtra("user_id", userId);
                if (folderId != null) {
                    intent.putExtra("folder_id", folderId);
                }
                startActivity(intent);
                break;
            }
        }
    }

    // push된 경우
    public void mediaFileAdded(final MediaFile mediaFile) {
        // Accepts the file when no folder is shown or when the file belongs to the shown folder,
        // then edits the adapter on the UI thread.
        Logging.d("MediaGrideViewActivity", "mediaFileAdded");

        if ((folderId == null) || folderId.equals(mediaFile.getFolderId())) {

            runOnUiThread(new Runnable() {
                public void run() {
                    if (adapter != null) {
                        // Notifications are held off so the remove and add below produce a single
                        // refresh.
                        adapter.setNotifyOnChange(false);

                        // Fills the first cell whose file has no thumbnail URL, otherwise replaces
                        // the entry with the same file id, otherwise inserts at the front. With 10
                        // real cells and no match, the new file becomes cell 0 and the grid holds
                        // 11.
                        int position = findEmptyPosition();
                        if (position == -1) {
                            position = findPosition(mediaFile);
                        }

                        if (position != -1) {
                            adapter.remove(position);
                            adapter.add(position, convertEntry(mediaFile, ViewEntry.KIND_REAL));

                        } else {
                            adapter.add(0, convertEntry(mediaFile, ViewEntry.KIND_REAL));
                        }
                        adapter.notifyDataSetChanged();
                        adapter.setNotifyOnChange(true);
                    }
                }
            });
        }
    }
   
    public void mediaFileRemoved(final MediaFile mf) {
        Logging.d("MediaGrideViewActivity", "mediaFileRemoved");
        // Only records the id. The cell stays until onResume or a delete callback removes it, and
        // item taps are refused in the meantime.
        if ((folderId == null) || folderId.equals(mf.getFolderId())) {
            runOnUiThread(new Runnable() {
                public void run() {

                    deletedMediaFileList.add(mf.getFileId());
                }
            });
        }
    }

    public void mediaFileUpdated(final MediaFile mediaFile) {

        Logging.d("MediaGrideViewActivity", "mediaFileUpdated");
        // Replaces the matching cell in place with a fresh KIND_REAL entry, which has no bitmap
        // and so triggers a new thumbnail fetch when bound; files not in the grid are ignored.
        if ((folderId == null) || folderId.equals(mediaFile.getFolderId())) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (adapter != null) {
                        int position = findPosition(mediaFile);
                        if (position != -1) {
                            adapter.setNotifyOnChange(false);
                            adapter.remove(position);
                            adapter.add(position, convertEntry(mediaFile, ViewEntry.KIND_REAL));
                            adapter.notifyDataSetChanged();
                            adapter.setNotifyOnChange(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Submits a ThumbnailImageLoader for the entry to the shared pool, creating the pool on first
     * use; entries without a MediaFile are skipped.
     */
    private void sendFetchThumbnailImageMessage(ViewEntry ve) {

        MediaFile mediaFile = ve.mediaFile;
        if (mediaFile != null) {
            // Locking on this serialises pool creation and submission with the shutdown in
            // clearImageFetching.
            synchronized (this) {
                mThumbnailImageLoader = new ThumbnailImageLoader(ve);
                if (sThumbnailImageFetchThreadPool == null) {
                    sThumbnailImageFetchThreadPool = Executors.newFixedThreadPool(4);
                }
                sThumbnailImageFetchThreadPool.execute(mThumbnailImageLoader);
            }
        }

    }

    /**
     * Stops all thumbnail work: it shuts the pool down with shutdownNow, which also interrupts
     * running loaders, drops fetched messages not yet handled, and rewinds entries still marked as
     * loading.
     */
    private void clearImageFetching() {

        synchronized (this) {
            if (sThumbnailImageFetchThreadPool != null) {
                sThumbnailImageFetchThreadPool.shutdownNow();
                sThumbnailImageFetchThreadPool = null;
            }
        }

        mThumbnailImageFetchHandler.clearImageFecthing();

        // Entries left mid-load are reset so processMissingImageItems fetches them again.
        for (ViewEntry ve : adapter.getEntry()) {
            if (ve.imageStatus == ViewEntry.IMAGE_LOADING) {
                ve.imageStatus = ViewEntry.IMAGE_LOAD_NOT_STARTED;
            }
        }

    }

    /**
     * Requests thumbnails for real entries that have not started loading; placeholders are
     * skipped.
     */
    private void processMissingImageItems() {
        List<ViewEntry> entryList = adapter.getEntry();
        for (ViewEntry ve : entryList) {
            if (ve.kind == ViewEntry.KIND_REAL
                    && ve.imageStatus == ViewEntry.IMAGE_LOAD_NOT_STARTED) {
                sendFetchThumbnailImageMessage(ve);
            }
        }
    }

    // 빈값을 찾는 메소드
    private int findEmptyPosition() {

        // Returns the first index whose MediaFile has no thumbnail URL, or -1 when there is none.
        ArrayList<ViewEntry> mSection = adapter.getEntry();
        int cnt = (mSection == null) ? 0 : mSection.size();

        for (int i = 0; i < cnt; i++) {
            if ((mSection.get(i).mediaFile.getThumbnailUrl() == null)) {
                return i;
            }
        }
        return -1;
    }

    // mediaFile과 같은 fileId를 가진 entry의 위치를 리턴
    private int findPosition(final MediaFile mediaFile) {
        // Returns the first index whose file id equals that of mediaFile, or -1; entries with a
        // null id never match.
        ArrayList<ViewEntry> entryList = adapter.getEntry();
        int cnt = (entryList == null) ? 0 : entryList.size();

        for (int i = 0; i < cnt; i++) {
            if (entryList.get(i) != null && entryList.get(i).mediaFile.getFileId() != null
                    && entryList.get(i).mediaFile.getFileId().equals(mediaFile.getFileId())) {
                return i;
            }
        }
        return -1;
    }

    // fileId를 받아서 해당 fileId를 가진 entry를 return
    private ViewEntry findEntryById(final String fileId) {

        // Linear scan by file id; returns null when the id is absent or null.
        Logging.d("MediaGrideViewActivity", "findEntry  : mediaFile ======" + fileId);

        ArrayList<ViewEntry> entryList = adapter.getEntry();
        int cnt = (entryList == null) ? 0 : entryList.size();

        for (int i = 0; i < cnt; i++) {
            Logging.d("MediaGrideViewActivity", "findEntry  : entryList.get(" + i + ").mediaFile.getFileId()======"
                            + entryList.get(i).mediaFile.getFileId());
            String id = entryList.get(i).mediaFile.getFileId();
            if (id != null && id.equals(fileId)) {
                return entryList.get(i);
            }
        }

        return null;
    }

    // intent에 전달하기위해 Entry 목록을 MediaFile 배열로 리턴하는 메소드
    private MediaFile[] convertArrayEntry(final ArrayList<ViewEntry> adapterList) {

        // Copies each entry's MediaFile, in grid order, into an array of the same length for the
        // viewer intent.
        int size = adapterList.size();
        MediaFile[] mediaEntryList = new MediaFile[size];

        for (int i = 0; i < size; i++) {
            ViewEntry viewEntry = adapterList.get(i);
            mediaEntryList[i] = viewEntry.mediaFile;
        }
        return mediaEntryList;
    }

    // MediaFile을 Entry로 mapping 하기 위한 메소드
    public ViewEntry convertEntry(final MediaFile mf, final int kind) {
        // New entries start with no bitmap and with imageStatus IMAGE_LOAD_NOT_STARTED.
        final ViewEntry entry = new ViewEntry();
        entry.mediaFile = mf;
        entry.kind = kind;
        return entry;
    }

    // ArrayList<MediaFile>에서 ArrayList<Entry>로 mapping 하기 위한 메소드
    public ArrayList<ViewEntry> convertEntryList(final List<MediaFile> mfl, final int kind) {
        // Keeps the order: entry i wraps mfl.get(i).
        final ArrayList<ViewEntry> entryList = new ArrayList<ViewEntry>();
        final int size = mfl.size();
        for (int i = 0; i < size; i++) {
            entryList.add(convertEntry(mfl.get(i), kind));
        }
        return entryList;
    }

    /**
     * Called from the fetch handler. It marks the entry finished with its bitmap, then refreshes
     * the grid on the UI thread so the cell rebinds with the image.
     */
    public void setGridViewImage(final ViewEntry ve, final Bitmap bmp) {
        ve.imageStatus = ViewEntry.IMAGE_LOAD_FINISHED;
        ve.bitmap = bmp;
        runOnUiThread(new Runnable() {
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // loading 중 상태로 set
    public void setGridViewImageLoading(final ViewEntry ve) {
        // Set by a loader before it fetches, so a later loader for the same entry returns without
        // fetching again.
        ve.imageStatus = ViewEntry.IMAGE_LOADING;
    }

    /**
     * Thumbnail work is stopped first; entries left mid-load are reset so onResume can queue them
     * again.
     */
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        clearImageFetching();

        Logging.d("MediaGrideViewActivity", "onSaveInstanceState  : isMultiSelect");
        outState.putBoolean(MultiSelected, isMultiSelect);
        outState.putBoolean(DeletePopuped, isDeletePopup);
        outState.putStringArrayList(SelectedList, new ArrayList<String>(selectList.keySet()));
        outState.putStringArrayList(DeletedList, deletedMediaFileList);

        // The adapter count, placeholders included, is saved as ImageCount: 37 cells give 37
        // placeholders when onCreate runs again, and zero cells finish the screen.
        imageCnt = adapter.getCount();
        if (imageCnt == 0) {
            finish();
        }
        outState.putInt(ImageCNT, imageCnt);
    }

    /**
     * Re-adds saved ids that onCreate has already restored; putting the same id again leaves
     * selectList unchanged.
     */
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Logging.d("MediaGrideViewActivity", "onRestoreInstanceState  : ");
        isMultiSelect = savedInstanceState.getBoolean(MultiSelected);
        for (String s : savedInstanceState.getStringArrayList(SelectedList)) {
            selectList.put(s, s);
        }
    }

    // 다음 페이지 목록을 불러옴
    private void moreMediaList() {
        // Replaces any open loading spinner with a fresh one, then requests page pageNum;
        // MediaOfMeCallback dismisses the spinner.
        if (refreshDialog != null && refreshDialog.isShowing()) {
            refreshDialog.dismiss();
        }
        showDialog(1000);
        mMediaFacade.getMediaOfMeList(snsId, userId, mediaOwerId, mediaType, pageNum,
                new MediaOfMeCallback());
    }

    // 특정 폴더의 사진 목록을 불러올 때
    private class MediaFileListCallback implements IMediaFacade.MediaFileListCallback {
        
        /**
         * UI changes go through runOnUiThread, as in every callback here.
         */
        public void onMediaListStarted() {
            Logging.d("MediaGrideViewActivity", "onMediaListStarted()");
            runOnUiThread(new Runnable() {
                
                public void run() {
                    im_oWaitLoad.showProgressTitle();
                }
            });
        }

        /**
         * Replaces all cells, placeholders included, with the folder's files. hasNextPage is not
         * read, so the folder is shown as a single list.
         */
        public void onMediaListFinished(final List<MediaFile> mediaFileList,
                final boolean hasNextPage) {

            runOnUiThread(new Runnable() {
                public void run() {
                    adapter.setEntry(convertEntryList(mediaFileList, ViewEntry.KIND_REAL));
                    adapter.notifyDataSetChanged();

                    if (refreshDialog != null && refreshDialog.isShowing()) {
                        refreshDialog.dismiss();
                    }
                    
                    // Ownership is judged from the first file only; an empty folder leaves
                    // isMyFolderForMS unchanged.
                    if(mediaFileList.size() > 0) {
                        isMyFolderForMS = userId.equals(mediaFileList.get(0).getOwnerId());
                    }
                    
                    isMediaFileListDone = true;
                    im_oWaitLoad.hideProgressTitle();
                }
            });
        }

        /**
         * Hands the error to ExceptionManager; the grid keeps whatever entries it already shows.
         */
        public void onMediaListFail(final Exception e) {
            Logging.d("MediaGrideViewActivity", "message", e);
            ExceptionManager.processException(MediaGrideViewActivity.this, e, snsId, userId);
        }
    }

    // all photo 폴더를 접근했을 경우 목록을 페이지 단위로 불러올 때
    private class MediaOfMeCallback implements IMediaFacade.MediaFileListCallback {
        /**
         * bMediaListStarted is set immediately, outside the UI post, so the scroll listener does
         * not request the same page again.
         */
        public void onMediaListStarted() {
            runOnUiThread(new Runnable() {
                public void run() {
                    im_oWaitLoad.showProgressTitle();
                }
            });
            bMediaListStarted = true;
            Logging.d("MediaGrideViewActivity", "onMediaListStarted()");
        }

        public void onMediaListFinished(final List<MediaFile> mediaFileList,
                final boolean hasNextPage) {

            Logging.d("MediaGrideViewActivity", "onMediaListFinished()");
            runOnUiThread(new Runnable() {
                public void run() {

                    // Page 1 replaces the placeholders; later pages are appended to the existing
                    // list.
                    if (pageNum == 1) {
                        adapter.setEntry(convertEntryList(mediaFileList, ViewEntry.KIND_REAL));
                        adapter.notifyDataSetChanged();
                    } else {
                        Logging.d("bruce", "mediaFileList.size()== "+mediaFileList.size());
                        adapter.addEntry(convertEntryList(mediaFileList, ViewEntry.KIND_REAL));
                        adapter.notifyDataSetChanged();
                    }
                    bMediaListStarted = false;
                    
                    // pageNum advances only when another page is reported. That keeps the scroll
                    // listener's (pageNum-1)*200 check from matching after the last page.
                    if (hasNextPage) {
                        pageNum = ++pageNum;
                    }

                    if (refreshDialog != null && refreshDialog.isShowing()) {
                        refreshDialog.dismiss();
                    }
                    im_oWaitLoad.hideProgressTitle();

                }
            });
        }

        /**
         * Clears the pending flag so that scrolling can retry the same page.
         */
        public void onMediaListFail(final Exception e) {
            Logging.d("MediaGrideViewActivity", "message", e);
            bMediaListStarted = false;
            ExceptionManager.processException(MediaGrideViewActivity.this, e, snsId, userId);
        }
    }

    /**
     * Runs on the pool: fetches one entry's thumbnail, caches it and notifies the handler on the
     * main thread.
     */
    private class ThumbnailImageLoader implements Runnable {
        private ViewEntry mViewEntry;

        public ThumbnailImageLoader(ViewEntry ve) {
            mViewEntry = ve;
        }

        public void run() {
            // Queued loaders of a finishing activity do nothing.
            if (isFinishing()) {
                return;
            }

            // An entry already marked as loading is left to the loader that marked it.
            if (mViewEntry.imageStatus == ViewEntry.IMAGE_LOADING) {
                Logging.i("MediaGrideViewActivity", "IMAGE_LOADING: " + mViewEntry.mediaFile.getFileId());
            } else {
                Logging.w("MediaGrideViewActivity", "IMAGE_LOAD_STARTED: " + mViewEntry.mediaFile.getFileId());
                setGridViewImageLoading(mViewEntry);

                Bitmap photo = null;

                // An OutOfMemoryError is swallowed and treated like a missing thumbnail.
                try {
                    photo = mMediaFacade.getThumbnailMedia(snsId, userId, mediaOwerId, mViewEntry.mediaFile, 0, 0);
                } catch (OutOfMemoryError ome) {
                }

                // A null result marks the entry finished without a bitmap. The cell keeps the
                // default picture and is not fetched again, yet taps on it are accepted.
                if (photo == null) {
                    Logging.e("MediaGrideViewActivity", "photo thumb is null==>" + mViewEntry.mediaFile.getFileId());
                    mViewEntry.imageStatus = ViewEntry.IMAGE_LOAD_FINISHED;
                } else {
                    // The bitmap goes into the cache as a SoftReference, and only the entry
                    // travels in the message; the handler reads the bitmap back from the cache.
                    synchronized (mPhotoCache) {
                        mPhotoCache.put(mViewEntry.mediaFile.getFileId(), new SoftReference<Bitmap>(photo));
                    }

                    Message msg = new Message();
                    msg.what = ThumbnailImageFetchHandler.THUMBNAIL_IMAGE_FETCHED;
                    msg.obj = mViewEntry;

                    mThumbnailImageFetchHandler.sendMessage(msg);
                }
            }
        }
    }

    // PhotoViewAdapter
    class PhotoViewAdapter extends BaseAdapter {
        final Context ctx;
        /**
         * The adapter owns this list reference: setEntry swaps it, addEntry appends to it, and
         * getEntry exposes it to the activity for in-place scans.
         */
        private ArrayList<ViewEntry> entryList;
        /**
         * While false, add and remove skip notifyDataSetChanged, so callers can batch changes and
         * notify once.
         */
        boolean notifyOnChange = true;

        // constructor
        private PhotoViewAdapter(final Context ph, final ArrayList<ViewEntry> fv) {
            ctx = ph;
            entryList = fv;
        }

        public void setEntry(final ArrayList<ViewEntry> fv) {
            entryList = fv;
        }

        public void addEntry(final ArrayList<ViewEntry> fv) {
            entryList.addAll(fv);
        }

        public ArrayList<ViewEntry> getEntry() {
            return entryList;
        }

        public int getCount() {
            return entryList == null ? 0 : entryList.size();
        }

        public Object getItem(final int position) {
            return entryList == null ? null : entryList.get(position);
        }

        /**
         * Uses the MediaFile's _id; placeholders share one MediaFile and so share one id.
         */
        public long getItemId(final int position) {
            ViewEntry entry = entryList.get(position);
            return entry.mediaFile.get_id();
        }

        /**
         * Reuses a recycled view's ViewCache or inflates the layout chosen by the GUI check, then
         * points the cache at this position's entry before binding.
         */
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            Logging.d("getview", "getview parent==" + parent + "   position==" + position);
            View v;
            ViewCache viewCache;

            ViewEntry entry = (ViewEntry) getItem(position);

            if (convertView != null) {
                v = convertView;
                viewCache = (ViewCache) v.getTag();
            } else {
                if (InfoUtil.isOptimusGuiEnabled()) {
                    v = mInflater.inflate(R.layout.media_grid_optimus, null);

                    viewCache = new ViewCache();
                    viewCache.checkBox = (CheckBox) v.findViewById(R.id.media_check_optimus);
                    viewCache.image = (ImageView) v.findViewById(R.id.media_grid_item_optimus);
                } else {
                    v = mInflater.inflate(R.layout.media_grid, null);

                    viewCache = new ViewCache();
                    viewCache.checkBox = (CheckBox) v.findViewById(R.id.media_check);
                    viewCache.image = (ImageView) v.findViewById(R.id.media_grid_item);
                }
            }

            viewCache.entry = entry;
            v.setTag(viewCache);
            bindView(v, position, entry);
            return v;
        }

        /**
         * Placeholders and real files bind differently; any other kind leaves the recycled view as
         * it was.
         */
        private void bindView(final View v, final int position, final ViewEntry entry) {
            if (entry.kind == ViewEntry.KIND_DEFAULT) {
                setDefaultGridView(v, position, entry);
            } else if (entry.kind == ViewEntry.KIND_REAL) {
                setDataGridView(v, position, entry);
            }
        }

        // 빈값인 경우
        private void setDefaultGridView(final View v, final int position,
                final ViewEntry defaultEntry) {
            // Placeholders never show a checkbox, even in multi-select mode.
            ViewCache viewCache = (ViewCache) v.getTag();

            viewCache.checkBox.setVisibility(View.GONE);
            viewCache.image.setImageResource(R.drawable.ic_contact_list_picture);

            // Records the grid's selected position on each bind, for the next onCreate to restore.
            pos = gridView.getSelectedItemPosition();
        }

        // 값이 있는 경우
        private void setDataGridView(final View view, final int position, final ViewEntry entry) {
            Logging.d("issue debug", "kyungman setDataGridView");

            // Checkbox visibility follows isDisplayCheck, and its drawable follows whether the
            // file id is in selectList.
            ViewCache viewCache = (ViewCache) view.getTag();

            // 다중 선택 모드일 때 체크박스 표시
            if (isDisplayCheck) {
                viewCache.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewCache.checkBox.setVisibility(View.GONE);
            }

            // 체크가 된경우와 안된 경우 (checkBox checking)
            if (selectList.get(entry.mediaFile.getFileId()) != null) {
                if (InfoUtil.isOptimusGuiEnabled()) { // 체크인것 처리
                    viewCache.checkBox.setButtonDrawable(R.drawable.btn_check_buttonless_dark_on);
                } else {
                    viewCache.checkBox.setButtonDrawable(R.drawable.common_checkbox_check);
                }
            } else {
                if (InfoUtil.isOptimusGuiEnabled()) { // 체크해제된 것 처리
                    viewCache.checkBox.setButtonDrawable(R.drawable.btn_check_buttonless_off);
                } else {
                    viewCache.checkBox.setButtonDrawable(R.drawable.common_checkbox_uncheck);
                }
            }

            // A new listener is installed on every bind and replaces the one set for the view's
            // previous entry, so a recycled checkbox always updates the entry it now shows.
            viewCache.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                    CheckBox checkbox = (CheckBox) (buttonView);
                    Logging.d(" onCheckedChangeListtener ", " checkbox isChecked?? "
                            + isChecked);
                    Logging.d(" onCheckedChangeListtener ", " checkbox cofigChanged?? "
                            + cofigChanged);
                    Logging.d(" onCheckedChangeListtener ", " checkbox selectList.get(entry.mediaFile.getFileId())?? "
                                    + selectList.get(entry.mediaFile.getFileId()));

                    // After onResume with a selection, a change on an already-selected item is
                    // forced to an uncheck and cofigChanged stays set; the first change on an
                    // unselected item clears the flag and proceeds normally.
                    if (cofigChanged) {
                        if (selectList.get(entry.mediaFile.getFileId()) != null) {
                            isChecked = false;
                        } else {
                            cofigChanged = false;
                        }
                    }
                    // 커서 체크가 눌려 있는 경우와 아닌 경우
                    if (isChecked) {
                        Logging.d(" onCheckedChangeListtener ", " true  checkbox isChecked?? "
                                        + isChecked);
                        if (InfoUtil.isOptimusGuiEnabled()) {
                            checkbox.setButtonDrawable(R.drawable.btn_check_buttonless_dark_on);
                        } else {
                            checkbox.setButtonDrawable(R.drawable.common_checkbox_check);
                        }

                        // When checked, the id is added once; when unchecked (the else branch), it
                        // is removed if present.
                        if (selectList.get(entry.mediaFile.getFileId()) == null) {
                            selectList.put(entry.mediaFile.getFileId(), entry.mediaFile.getFileId());
                        }

                    } else {
                        Logging.d(" onCheckedChangeListtener ", " false  checkbox isChecked?? "
                                        + isChecked);
                        if (InfoUtil.isOptimusGuiEnabled()) {
                            checkbox.setButtonDrawable(R.drawable.btn_check_buttonless_off);
                        } else {
                            checkbox.setButtonDrawable(R.drawable.common_checkbox_uncheck);
                        }
                        String clearSt = selectList.get(entry.mediaFile.getFileId());
                        if (clearSt != null) {
                            selectList.remove(entry.mediaFile.getFileId());
                        }
                    }

                    Logging.d("setOnCheckedChangeListener  selectList.size()", "selectList.size()"
                                    + selectList.size());

                    // 삭제, 취소버튼 이벤트
                    if (selectList.size() > 0) {
                        Logging.d("issue debug select.size() > 0 ",
                                "kyungman selectList.size()==" + selectList.size()
                                        + "    position==" + position);
                        btnflag = true;
                        clearCmdItem();
                        showCmdBarLayout();
                        createAddCmdLine();

                    } else {
                        Logging.d("issue debug select.size() < 0",
                                "kyungman selectList.size()==" + selectList.size());
                        btnflag = false;
                        clearCmdItem();
                        showCmdBarLayout();
                        createAddCmdLine();
                    }
                }
            });
            // 썸네일 이미지 set
            if (viewCache.entry.bitmap != null) {
                viewCache.image.setImageBitmap(viewCache.entry.bitmap);
            } else {
                // Without a bitmap the default picture shows, and a fetch is queued only if none
                // has started, so rebinding a loading cell does not queue another.
                if (viewCache.entry.imageStatus == ViewEntry.IMAGE_LOAD_NOT_STARTED) {
                    sendFetchThumbnailImageMessage(viewCache.entry);
                }
                viewCache.image.setImageResource(R.drawable.ic_contact_list_picture);
            }
            // 사진 테두리 정의
            viewCache.image.setBackgroundColor(R.color.rgb_192_192_192);
            // Centre-crop with 1-pixel padding fills each square cell and leaves a thin edge of
            // background around the image.
            viewCache.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewCache.image.setPadding(1, 1, 1, 1);
            
            pos = gridView.getSelectedItemPosition();
        }

        /**
         * Each of these mutators notifies only when notifyOnChange is true.
         */
        public void add(final int position, final ViewEntry entry) {
            entryList.add(position, entry);
            if (notifyOnChange) {notifyDataSetChanged();}
        }

        /**
         * Removes by equality; a null argument removes nothing unless the list holds a null
         * element.
         */
        public void remove(final ViewEntry entry) {
            entryList.remove(entry);
            if (notifyOnChange) {notifyDataSetChanged();}
        }

        public void remove(final int position) {
            entryList.remove(position);
            if (notifyOnChange) {notifyDataSetChanged();}
        }

        public void setNotifyOnChange(final boolean notifyOnChange) {
            this.notifyOnChange = notifyOnChange;
        }
    }

    // grid 한 칸에 해당하는 데이터 (KIND_DEFAULT : 빈칸, KIND_REAL : 실제 파일)
    static final class ViewEntry {
        /**
         * KIND_DEFAULT marks a placeholder cell, and KIND_REAL a listed file.
         */
        public static final int KIND_DEFAULT = 1;
        public static final int KIND_REAL = 2;

        /**
         * Status moves from NOT_STARTED to LOADING in a loader, then to FINISHED. The handler
         * returns it to NOT_STARTED when the cached bitmap was reclaimed, and clearImageFetching
         * rewinds LOADING.
         */
        public static final int IMAGE_LOAD_NOT_STARTED = 0;
        public static final int IMAGE_LOADING = 1;
        public static final int IMAGE_LOAD_FINISHED = 2;

        public MediaFile mediaFile;
        public Bitmap bitmap;
        public int kind;
        /**
         * 0 equals IMAGE_LOAD_NOT_STARTED.
         */
        public int imageStatus = 0;
    }

    // grid item view를 재사용하기 위해
    static class ViewCache {
        public ImageView image;
        public CheckBox checkBox;
        /**
         * Reset on each getView to the entry currently bound to the recycled view.
         */
        ViewEntry entry;
    }

    /**
     * Handlers for the delete outcome. Success and failure both prune the ids recorded by
     * mediaFileRemoved, clear the selection, and finish the screen when no cells remain.
     */
    private class MediaFileDeleteCallback implements IMediaFacade.MediaFileDeleteCallback {
        /**
         * Shows a deleting toast on the UI thread when the facade starts the delete.
         */
        public void onMediaDeleteStarted() {
            Logging.d("MediaGrideViewActivity", "onMediaDeleteStarted ");
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MediaGrideViewActivity.this, R.string.deleting,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Only ids in deletedMediaFileList, which mediaFileRemoved pushes fill, are removed here;
         * selected files without such a push stay in the grid.
         */
        public void onMediaDeleteFinished() {
            Logging.d("MediaGrideViewActivity", "onMediaDeleteFinished ");
            runOnUiThread(new Runnable() {
                public void run() {
                    if (adapter != null) {
                        isDisplayCheck = false;
                        if (deletedMediaFileList != null) // 삭제하는 리스트 목록중
                        {
                            for (String fileId : deletedMediaFileList) {
                                adapter.remove(findEntryById(fileId));
                            }
                        }

                        adapter.notifyDataSetChanged();
                        Toast.makeText(MediaGrideViewActivity.this, R.string.done,
                                Toast.LENGTH_SHORT).show();
                        
                        // Deleting the last 3 of 3 cells, for example, leaves a count of 0 and
                        // closes the screen.
                        imageCnt = adapter.getCount();
                        if (imageCnt == 0)
                            finish();
                    }

                    selectList.clear();
                    if(deletedMediaFileList != null){
                        deletedMediaFileList.clear();
                    }
                    

                }
            });

        }

        /**
         * Failure handling mirrors success, minus the done toast: any removals already pushed are
         * still applied.
         */
        public void onMediaDeleteFail(final Exception e) {
            Logging.d("MediaGrideViewActivity", "onMediaDeleteFail ");
            runOnUiThread(new Runnable() {
                public void run() {
                    if (adapter != null) {

                        isDisplayCheck = false;

                        if (deletedMediaFileList != null) // 삭제하는 리스트 목록중
                        {
                            for (String fileId : deletedMediaFileList) {
                                adapter.remove(findEntryById(fileId));
                            }
                        }
                        
                        adapter.notifyDataSetChanged();
                        imageCnt = adapter.getCount();
                        if (imageCnt == 0)
                            finish();
                    }

                    selectList.clear();
                    if(deletedMediaFileList != null){
                        deletedMediaFileList.clear();
                    }

                }
            });

        }

    }

    /**
     * Runs on the main thread and turns a fetched-thumbnail message into a bitmap on the entry.
     */
    private class ThumbnailImageFetchHandler extends Handler {
        static final int THUMBNAIL_IMAGE_FETCHED = 1;

        @Override
        public void handleMessage(final Message msg) {
            // Messages for a finishing activity are dropped.
            if (isFinishing()) {
                return;
            }
            ViewEntry ve;
            switch (msg.what) {
            case THUMBNAIL_IMAGE_FETCHED:
                ve = (ViewEntry) msg.obj;
                if (ve == null) {
                    return;
                }

                MediaFile mediaFile = ve.mediaFile;
                if (mediaFile != null) {
                    SoftReference<Bitmap> photoRef;
                    synchronized (mPhotoCache) {
                        // A missing cache entry, for example after onDestroy cleared the static
                        // cache, leaves the entry unchanged.
                        photoRef = mPhotoCache.get(mediaFile.getFileId());
                    }
                    if (photoRef != null) {
                        Bitmap photo = photoRef.get();
                        // If the soft reference was cleared before delivery, the stale key is
                        // removed and the entry is reset, so the next bind fetches it again.
                        if (photo == null) {
                            synchronized (mPhotoCache) {
                                mPhotoCache.remove(mediaFile.getFileId());
                            }
                            Logging.w("MediaGrideViewActivity", "photo is null=>" + mediaFile.getFileId());
                            ve.imageStatus = ViewEntry.IMAGE_LOAD_NOT_STARTED;
                        } else {
                            setGridViewImage(ve, photo);
                        }
                    }
                }
                break;
            }
        }

        /**
         * Drops pending fetched messages; clearImageFetching calls it alongside the pool shutdown.
         */
        public void clearImageFecthing() {
            removeMessages(THUMBNAIL_IMAGE_FETCHED);
        }
    }
}
