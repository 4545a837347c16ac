/*
 * Shows photos in a swipeable full-screen gallery, with a caption, a command bar and name tags
 * drawn over the selected photo. onCreate works out the current MediaFile from the intent in one
 * of three ways: a file URI, a passed-in media list, or explicit folder and media ids. onResume
 * starts a shared background thread that loads the folder's file list, and doGetMediaFileFinish
 * then installs the adapter and selects the current photo. Selecting a photo runs
 * getOriginalPhoto, which fetches details and the full-size bitmap into static soft-reference
 * caches, while thumbnails load on a three-thread pool. Tag positions are kept as percentages of
 * the scaled image and turned into RelativeLayout margins whenever tags are drawn, added or moved.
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
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.BackgroundJobManager;
import com.lge.sns.agent.CacheManager;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFileTag;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_ActivityOverlay;
import com.lge.sns.client.cc.Sns_Lime_Common_Title_Listener;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.LRUHashMap;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is its own touch, gallery, media-list, media-update, title and fling listener, so
 * every callback works on the shared fields declared below.
 */
public class PhotoGalleryViewActivity extends
		Sns_Lime_Common_ActivityOverlay implements View.OnTouchListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		IMediaFacade.MediaFileListCallback, IMediaFacade.MediaFileUpdateListener,
		Sns_Lime_Common_Title_Listener, CustomGallery.FlingCallback {
	private static SnsManager snsManager = SnsManager.getInstance();
	/**
	 * Static, so it is shared by all instances: onResume starts a new loader only when this is
	 * null or the old thread has died, and doGetMediaFileFinish joins it and resets it to null.
	 */
	private static Thread mThreadGetMediaFileList = null;
	/**
	 * Created lazily with three threads in sendFetchThumbnailImageMessage and shut down and nulled
	 * in clearImageFetching, so the next thumbnail request after a selection change builds a fresh
	 * pool.
	 */
	private static ExecutorService sThumbnailImageFetchThreadPool = null;
	private IAccountFacade accountFacade;
	private IMediaFacade mediaFacade;
    private IProfileFacade profileFacade;
	/**
	 * Bundle key under which crtPosition is saved and restored across recreation.
	 */
	private String currentPosition = "CURRENT_POSITION";
	private String snsId;
	private String userId;
	private String folderId;
	private String folderName;
	private String mediaId;
	private String fileId;
	private String mediaOwnerId;
	private String userName;
	private MediaFile mfCurrent = null;
	private MediaFolder mediaFolder;
	private AccountUpdateListener mAccountUpdateListener;
	private LayoutInflater mInflater;
	private LinearLayout mMainLayout;
	private ProgressBar progress;
	private CustomGallery gallery;
	private ImageView titleImage;
	private LinearLayout titleLayout;
	private ProgressDialog refreshDialog;
	private ProgressDialog taggingDialog;
	/**
	 * Overlay state that onItemClick cycles through: 0 hides caption, command bar, title and tags;
	 * 1 shows caption and bar without tags; 2 shows everything, including tags drawn by
	 * drawMediaTag.
	 */
	private int statusView = 0;
	/**
	 * True from viewEditModeCommandBar until viewCommandBar runs; while set, flings keep the
	 * overlays, selection does not load photos, and a touch may start adding a tag.
	 */
	private boolean isTagMode = false;
	/**
	 * Maps each tag's display text to the tagged user's id; filled by addMediaTag and drawMediaTag
	 * and read by tagClickListener, so two tags with the same text share one entry and the later
	 * one wins.
	 */
	private HashMap<String, String> TagInfo = new HashMap<String, String>();
	/**
	 * The next six fields hold the bitmap size, the view area (display minus 38 dp in height) and
	 * the letterbox padding; addTagEventHandler sets them at touch time and addMediaTag reads them
	 * after the picker returns.
	 */
	private int originalWidth = 0;
	private int originalHeight = 0;
	private int imageViewWidth = 0;
	private int imageViewHeight = 0;
	private int paddingX = 0;
	private int paddingY = 0;
	/**
	 * Touch coordinates saved on ACTION_DOWN in tag mode; addMediaTag uses them to place the tag
	 * once the friend picker returns.
	 */
	private float displayX;
	private float displayY;
	/**
	 * 1 means tag editing was chosen from the edit dialog, 2 means the comment screen was opened;
	 * onResume and onConfigurationChanged use these to decide what to restore, and 0 is normal
	 * viewing.
	 */
	private int activityMode = 0;
	private PhotoViewAdapter adapter;
	private ThumbnailImageLoader mThumbnailImageLoader;
	private int mediaType = 0;
	/**
	 * Replaced as a whole by doGetMediaFileList; the synchronized blocks elsewhere lock whichever
	 * list object is current at that moment.
	 */
	private List<MediaFile> mediaFileList = new ArrayList<MediaFile>();
	private RelativeLayout llayout;
	/**
	 * Server tags queued for deletion during an edit session; sent with updateMediaTags on Done
	 * and cleared on Cancel and in both tag update callbacks.
	 */
	private ArrayList<MediaFileTag> removeTagList = new ArrayList<MediaFileTag>();
	/**
	 * Tags added during the current edit session, with percent positions; saveMediaTag matches
	 * on-screen tag views against this list to decide which tags to post.
	 */
	private ArrayList<TagPosition> tagPositionList = new ArrayList<TagPosition>();
	private TextView titleView;
	private Handler mHandler = new Handler();
	/**
	 * 9999 marks that no position was restored; onItemSelected overwrites it with the selected
	 * index, and doGetMediaFileFinish uses any other value to pick mfCurrent from the loaded list.
	 */
	private int crtPosition = 9999;
	/**
	 * Full-size bitmaps keyed by file id, limited to 20 entries and held softly; emptied on low
	 * memory and in onDestroy.
	 */
	static LRUHashMap<String, SoftReference<Bitmap>> imageCache = new LRUHashMap<String, SoftReference<Bitmap>>(
			20);
	/**
	 * Tag lists keyed by file id, limited to 40 entries; getMediaDetailFromServer reads and fills
	 * it and resetMediaFileTag evicts the current file.
	 */
	static LRUHashMap<String, SoftReference<ArrayList<MediaFileTag>>> tagCache = new LRUHashMap<String, SoftReference<ArrayList<MediaFileTag>>>(
			40);
	/**
	 * Thumbnails written from pool threads and read on the UI thread, so every access below
	 * synchronizes on the map itself.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
	private TextView captionView;

	boolean isMediaOfMe = false;
	boolean bFromWhere = false;
	boolean isDataLoading = true;
	boolean aloneflag = false;
	private String sActionWhere = "";
	private int imageCnt = 0;
	private boolean isCreated = false;
	/**
	 * Gallery ImageViews still showing the placeholder; the fetch handler removes a view once its
	 * bitmap arrives, and onItemSelected re-requests all of them.
	 */
	private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();
	private ThumbnailImageFetchHandler mThumbnailImageFetchHandler = new ThumbnailImageFetchHandler();
	private Display display = null;
	/**
	 * Vertical offset of the loading popup, half the display height; recomputed on rotation by
	 * currentProgressbarY.
	 */
	private int PROGBARY = 0;
	private int CURR_ORI = 0;
	private PopupWindow progPop;
	private ProgressBar pb;
	private boolean isComment = false;
	/**
	 * Set only at the end of doGetMediaFileFinish; until then onItemSelected uses mfCurrent
	 * instead of indexing a list that may still be empty.
	 */
	private boolean doneMediaFileList = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logging.d("PhotoGalleryViewActivity", "onCreate");
		setTitleBarStyle(4);

		super.onCreate(savedInstanceState);
		Logging.d("Alex_bug", "onCreate crtPosition 1 : " + crtPosition);

		// Restores the selected index after recreation; onRestoreInstanceState restores it again
		// later in the lifecycle.
		if (savedInstanceState != null) {
			crtPosition = savedInstanceState.getInt(currentPosition);
		}

		Logging.d("Alex_bug", "onCreate crtPosition 2 : " + crtPosition);

		accountFacade = snsManager.getAccount(this);
		mediaFacade = snsManager.getMedia(this);
		profileFacade = snsManager.getProfile(this);

		mMainLayout = getMainLayout();
		mInflater = LayoutInflater.from(this);

		// Clears anything already in the main layout so the gallery layout is its only child.
		if (mMainLayout.getChildCount() != 0) {
			mMainLayout.removeAllViews();
		}

		mMainLayout.addView(mInflater.inflate(R.layout.media_photo_gallery,
				mMainLayout, false));
		llayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		Intent intent = getIntent();
		snsId = intent.getStringExtra("sns_id");
		userId = intent.getStringExtra("user_id");
		titleLayout = ((LinearLayout) findViewById(R.id.title_layout_for_gallery));
		titleLayout.setOnClickListener(titleOnClickListener());
		captionView = ((TextView) findViewById(R.id.media_caption));
		captionView.setShadowLayer(2f, 2f, 2f, R.color.rgb_0_0_0);

		titleView = ((TextView) findViewById(R.id.mainTitle_for_gallery));
		titleView.setSingleLine();
		titleView.setMarqueeRepeatLimit(-1);
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleView.setSelected(true);

		progress = ((ProgressBar) findViewById(R.id.title_circle_progress_for_gallery));
		titleImage = ((ImageView) findViewById(R.id.title_image_for_gallery));
		gallery = ((CustomGallery) findViewById(R.id.media_gallery));
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemClickListener(this);
		gallery.setOnItemSelectedListener(this);
		gallery.setFlingCallback(this);

		titleImage.setImageResource(UIConst.getTitleIconResourceId(snsId));

		// Registered here and removed in onDestroy.
		mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
		accountFacade.addAccountListener(mAccountUpdateListener);

		display = getWindowManager().getDefaultDisplay();
		// Initial orientation from the display; onConfigurationChanged later stores
		// Configuration.orientation, and drawMediaTag checks CURR_ORI == 2 for the "ms" landscape
		// case.
		CURR_ORI = display.getOrientation();

		PROGBARY = display.getHeight() / 2;

		// No user id in the intent means the user's own media: when checkLogIn returns 1 the owner
		// is the user; otherwise the login screen starts with request code 2003 and mediaOwnerId
		// stays null.
		if (userId == null) {
			userId = accountFacade.getUserId(snsId, true);
			if (accountFacade.checkLogIn(snsId, true) == 1) {
				userId = accountFacade.getUserId(snsId, true);
				mediaOwnerId = userId;
			} else {
				Intent snsLogin = new Intent();
				snsLogin.setAction(UIConst.getSnsLoginAction(snsId));
				startActivityForResult(snsLogin, 2003);
			}
		} else {
			// With a user id given, the photos belong to the account passed as friends_id.
			mediaOwnerId = intent.getStringExtra("friends_id");
		}

		ExceptionManager.processEnvCheck(this, snsId, userId);

		String mediaInfo = intent.getStringExtra("file_uri");

		// ACTION_STRING is stored in sActionWhere when present.
		if (intent.hasExtra("ACTION_STRING"))
			sActionWhere = intent.getStringExtra("ACTION_STRING");

		// Three entry modes: no from_where with a file_uri, no from_where with a media list, or
		// from_where with folder and media ids (bFromWhere true).
		if (intent.hasExtra("from_where") == false) {
			if (mediaInfo != null) {
				// runOnUiThread called from onCreate, which is on the UI thread, runs the Runnable
				// at once, so mfCurrent is already set or still null when checked just below.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String mediaInfo = getIntent().getStringExtra(
								"file_uri");
						Uri mediaUri = Uri.parse(mediaInfo);
						try {
							mfCurrent = mediaFacade.getMediaFile(snsId,
									mediaUri);
						} catch (ServerConnectFail e) {
							ExceptionManager.processException(
									PhotoGalleryViewActivity.this, e, snsId,
									userId);
							e.printStackTrace();
						} catch (InvalidResponseException e) {
							ExceptionManager.processException(
									PhotoGalleryViewActivity.this, e, snsId,
									userId);
							e.printStackTrace();
						}
					}
				});

				// If the URI could not be resolved, because of an exception or a null result, the
				// activity closes before building any UI state.
				if (mfCurrent == null) {
					Logging.d("PhotoGalleryViewActivity",
							"toast~~~~ no data!!!!!!!!!");
					finish();
					return;
				}
				// Also runs at once; it needs mfCurrent's folder id, which is why it comes after
				// the null check.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mediaFolder = mediaFacade.getMediaFolder(snsId, userId,
								mediaOwnerId, mfCurrent.getFolderId());

					}
				});
			} else {
				// Media-of-me mode: the photos come as a parcelable array, null entries are
				// skipped, and mfCurrent is the entry whose file id equals file_id; with no match
				// it stays null.
				isMediaOfMe = true;
				mediaId = intent.getStringExtra("file_id");
				userName = intent.getStringExtra("at_user_name");
				mediaType = intent.getIntExtra("media_of_me", 0);
				Parcelable[] results = intent
						.getParcelableArrayExtra("media_list");
				if (results != null) {
					for (int i = 0; i < results.length; i++) {
						if (results[i] != null) {
							MediaFile file = (MediaFile) results[i];
							mediaFileList.add(file);
							if (file.getFileId().equals(mediaId)) {
								mfCurrent = file;
							}
						}
					}
				}
			}
		} else {
			// From a folder view: owner, folder and media ids are all required, otherwise the
			// activity closes at once.
			bFromWhere = true;
			folderId = intent.getStringExtra("folder_id");

			Logging.d("PhotoGalleryViewActivity", "folderId = " + folderId);
			mediaId = intent.getStringExtra("media_id");
			fileId = intent.getStringExtra("file_id");
			Logging.d("line 431 mediaOwnerId", "line 431 mediaOwnerId"
					+ mediaOwnerId);
			Logging.d("line 432 folderId", "line 432 folderId" + folderId);
			Logging.d("line 433 mediaOwnerId", "line 433 mediaId" + mediaId);
			if (mediaOwnerId == null || folderId == null || mediaId == null) {
				Logging.d("PhotoGalleryViewActivity",
						"mediaOwnerId == null || folderId == null ||  mediaId == null");
				finish();
				return;
			}
			// Runs synchronously on the UI thread; a "No data" response closes the activity
			// quietly, other invalid responses go to processExceptionAndFinish, and connection
			// failures are only reported.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mfCurrent = mediaFacade
								.getMediaFile(snsId, userId, mediaOwnerId,
										folderId, mediaId);
						mediaFolder = mediaFacade.getMediaFolder(snsId, userId,
								mediaOwnerId, folderId);
					} catch (ServerConnectFail e) {
						ExceptionManager.processException(
								PhotoGalleryViewActivity.this, e, snsId, userId);
						e.printStackTrace();
					} catch (InvalidResponseException e) {
						if (e.getMessage().equals("No data")) {
							Logging.d("PhotoGalleryViewActivity",
									"toast~~~~ no data!!!!!!!!!");
							finish();
						} else {
							ExceptionManager.processExceptionAndFinish(
									PhotoGalleryViewActivity.this, e, snsId,
									userId);
						}
					}
				}
			});

			// The folder's own name is preferred, and the folder_name extra is the fallback when
			// the folder was not fetched or has no name.
			if (mediaFolder != null) {
				folderName = mediaFolder.getFolderName();
			}
			if (folderName == null) {
				folderName = intent.getStringExtra("folder_name");
				Logging.d("PhotoGalleryViewActivity", "folderName from intent:"
						+ folderName);
			}

			userName = intent.getStringExtra("at_user_name");
		}

		// setTitle!!!!
		if (isMediaOfMe) {
			// Media-of-me title: the user's own photos, or another person's with userName filled
			// into the string.
			if (userId.equals(mediaOwnerId)) {
				titleView.setText(R.string.media_photo_of_me);

			} else {
				titleView.setText(getString(R.string.media_photo_of_people,
						userName));
			}
		} else {
			// Folder mode takes the title from the fetched folder when there is one, otherwise
			// from folderName.
			if (bFromWhere == false) {
				if (mediaFolder != null) {
					titleView.setText(mediaFolder.getFolderName());
				}
				else
					titleView.setText(folderName);
			} else {
				titleView.setText(folderName);
			}
		}

		showTitle();

		// Registered here and again in onResume; removed when the comment screen opens and in
		// onDestroy.
		mediaFacade.registerMediaFileUpdateListener(snsId, this);
		if (bFromWhere) {

			// From-folder mode needs the file fetched above; without it a network error toast is
			// shown and the activity closes.
			if (mfCurrent == null) {
				Logging.d("PhotoGalleryViewActivity",
						"toast~~~~ no data!!!!!!!!!");
				Toast.makeText(this, R.string.network_error_title,
						Toast.LENGTH_LONG).show();
				finish();
				return;
			} else {
				// Shows only the current photo until the folder list finishes loading.
				aloneview();
			}

		}
		// Every early finish above returns before this line, so onResume skips its work for an
		// activity that is closing.
		isCreated = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isCreated) {
			mediaFacade.registerMediaFileUpdateListener(snsId, this);
			Logging.d("onResume", "onresume == " + mfCurrent);
			Logging.d("onResume2", "activityMode ==" + activityMode);

			// Back from the comment screen: isComment makes the next drawMediaTag keep the
			// existing tag views once, and for "fb" the tags are reset so the next load fetches
			// them again.
			if (activityMode == 2) {
				isComment = true;

				gallery.setVisibility(View.VISIBLE);
				if (snsId.equals("fb"))
					resetMediaFileTag();
			} else
				displayTagView(true);

			Logging.d("PhotoGalleryViewActivity", "onResume");

			// In tag editing (mode 1) the edit command bar is left alone; otherwise the normal bar
			// is rebuilt and the overlays are restored for the current statusView.
			if (activityMode != 1) {
				clearCmdItem();
				viewCommandBar();
				if (statusView == 0) {
					invisibleOtherView();
				} else if (statusView == 1) {
					withoutTagView();
				} else if (statusView == 2) {
					visibleOhterView();
				}

				// Starts the list loader only when none exists or the previous one has ended, so a
				// resume while loading does not start a second thread.
				if (mThreadGetMediaFileList == null) {
					Logging.d("PhotoGalleryViewActivity",
							"mThreadGetMediaFileList 1st");
					mThreadGetMediaFileList = new Thread(null,
							doGetMediaFileList);
					mThreadGetMediaFileList.start();
				} else {
					Logging.d("PhotoGalleryViewActivity",
							"mThreadGetMediaFileList 2nd~");
					if (mThreadGetMediaFileList.isAlive() == false) {
						Logging.d("PhotoGalleryViewActivity",
								"mThreadGetMediaFileList died");
						mThreadGetMediaFileList = new Thread(null,
								doGetMediaFileList);
						mThreadGetMediaFileList.start();
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Stores the new orientation; in Configuration, 2 is landscape.
		CURR_ORI = newConfig.orientation;

		// For "ms" the tags are redrawn from scratch; other networks move the progress popup and
		// the existing tag views to the new display size.
		if (snsId.equals("ms"))
		{
			Logging.d("PhotoGalleryViewActivity", "onConfigurationChanged "
					+ CURR_ORI);
			drawMediaTag(mfCurrent);
		}
		else
		{
			Logging.d("PhotoGalleryViewActivity", "onConfigurationChanged "
					+ CURR_ORI + "statuView == " + statusView
					+ " activityMode ==" + activityMode);
			currentProgressbarY();
			if (progPop != null && progPop.isShowing())
				updateProgressBar();

			changeTagLayoutPositionByOrientation();

			// Tags become visible again only while editing or in full overlay mode.
			if( activityMode == 1 || statusView == 2 ) {
				displayTagView(true);
			}
		}

	}

	// Repositions the existing tag views for the current display size.
	private void changeTagLayoutPositionByOrientation() {

		// Recomputes the tag margins from each view's stored percent position, so tags stay on the
		// same point of the photo after a rotation.
		Logging.d("PhotoGalleryViewActivity",
				"changeTagLayoutPositionByOrientation");
		
		// View area is the full display width and the display height minus 38 dp.
		imageViewWidth = display.getWidth();
		imageViewHeight = display.getHeight() - Util.convertToPixel(38, this);

		int childcnt = llayout == null? 0: llayout.getChildCount();
		// The bitmap size comes from imageCache, or from a synchronous download on the calling
		// thread when the soft reference is empty.
		SoftReference<Bitmap> ref = imageCache.get(mfCurrent.getFileId());
		Bitmap photo = null;
		if( ref != null ) {
			photo = ref.get();
		}
		
		if (photo == null) {
			try {
				photo = mediaFacade.getOriginalMedia(snsId,
						mfCurrent.getPicUrl());
			} catch (ServerConnectFail e) {
				Logging.e("PhotoGalleryViewActivity", "Image Loading fail ", e);
				ExceptionManager.processException(this, e, snsId, userId);
			} catch (InvalidResponseException e) {
				Logging.e("PhotoGalleryViewActivity", "Image Loading fail ", e);
				ExceptionManager.processException(this, e, snsId, userId);
			}
		}
		
		if( photo != null ) {
			originalWidth = photo.getWidth();
			originalHeight = photo.getHeight();
		}
		
		// Only runs when tags can be visible, in edit mode or in status 2.
		if( activityMode == 1 || statusView == 2 ) {
			for (int i = childcnt; i > 0; i--) {
				View convert = (View) llayout.getChildAt(i - 1);
				TextView Tag = (TextView) convert.findViewById(R.id.tag_info);

				if (convert != null) {
					RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layout = (RelativeLayout.LayoutParams)convert.getLayoutParams();
					// The row view's tag holds the display text, and its tag_info TextView's tag
					// holds int[]{xPercent, yPercent}.
					String tempDisplay = (String)convert.getTag();
					if( tempDisplay != null ) {
						// Here textWidth starts as a character count and is raised to 133 dp below
						// when smaller.
						int textWidth = tempDisplay.toString().length();
						
						int rowHeight = Util.convertToPixel(45, this);
						
						int left, top, right, bottom;
						
						int[] temp = {0,0};
						try {
							temp = (int[]) (Tag.getTag());
						} catch (Exception e) {
							e.printStackTrace();
						}
			
						float covertImageWidth = 0;
						float covertImageHeight = 0;
						
						// Fit rules: a wide photo fills the width, so an 800x600 photo in a
						// 480x762 area is drawn 480x360 with paddingY (762-360)/2 = 201; a tall
						// photo that fits fills the height and is centred with paddingX; otherwise
						// the area height is derived from the photo height.
						if (originalWidth > originalHeight) {
							covertImageWidth = imageViewWidth;
							covertImageHeight = (float) ((float) imageViewWidth / (float) originalWidth)
									* originalHeight;
							paddingY = (imageViewHeight - (int) covertImageHeight) / 2;
						} else if ( originalWidth <= imageViewWidth && originalHeight <= imageViewHeight ){
							covertImageHeight = imageViewHeight;
							covertImageWidth = ((float) imageViewHeight / (float) originalHeight)
									* originalWidth;
							paddingX = (imageViewWidth - (int) covertImageWidth) / 2;
						} else {
							if (imageViewHeight > 480) {
								imageViewHeight = photo.getHeight()
										- Util.convertToPixel(38, this);
							} else {
								imageViewHeight = (int) (photo.getHeight() * 0.67)
										- Util.convertToPixel(38, this);
							}
							covertImageHeight = imageViewHeight;
							covertImageWidth = ((float)imageViewHeight / (float)originalHeight)
									* originalWidth;
							paddingX = (imageViewWidth - (int) covertImageWidth) / 2;
							paddingY = (display.getHeight() - imageViewHeight) / 2;
						}
						
						
						// Percent back to pixels: with a drawn height of 360 and y = 50,
						// covert_posY is 180, so the display y is 180 + 201 = 381.
						float covert_posX = (float) covertImageWidth
								* temp[0] / 100;
						float covert_posY = (float) covertImageHeight
								* temp[1] / 100;
						float display_PosX = covert_posX + paddingX
								+ Util.convertToPixel(12, this);
						float display_PosY = covert_posY + paddingY;
						
						
						if ( textWidth < (int) Util.convertToPixel(133, this) )
							textWidth = Util.convertToPixel(133, this);
						
						// The box is centred on the point with a 12 dp shift and clamped to the
						// left and top edges.
						left = (int) display_PosX - textWidth / 2 + Util.convertToPixel(12, this);
						top = (int) display_PosY - rowHeight / 2;
						if( left < 0 ) left = 0;
						if( top < 0 ) top = 0;
						
						// The right and bottom margins take the remaining space; a negative right
						// margin means the box overflows, so left moves back by half the overflow,
						// and a bottom overflow raises the box by half a row.
						right = imageViewWidth - left - textWidth - Util.convertToPixel(12, this);
						bottom = imageViewHeight - top -rowHeight;
						
						if( right < 0 ) {
							left += right/2;
							right = 0;
						}
						if( bottom < 0 ) {
							top -= rowHeight/2;
							bottom = 0;
						}
						Logging.d("PhotoGalleryViewActivity",
								"margin : " + left + " " + top + " " + right
										+ " " + bottom + " " + tempDisplay);
						layout.setMargins(left, top, right, bottom);
						llayout.getChildAt(i-1).setLayoutParams(layout);
					}
				}	
			}
		}
	}

	// Returns the given tag followed by the names of tags within 30dp of it,
	// or null when the tag is not shown.
	private String[] nearTagExist(String displayName, int posx, int posy) {
		Logging.d("PhotoGalleryViewActivity", "nearTagExist");
		View findLayout = null;
		
		int childcnt = llayout.getChildCount();

		// First finds the tag view with the same display text and the same stored percent
		// position.
		for (int i = 0; i < childcnt; i++) {
			View convert = (View) llayout.getChildAt(i);
			TextView Tag = (TextView) convert.findViewById(R.id.tag_info);
			int[] temp = { 0, 0 };

			try {
				temp = (int[]) (Tag.getTag());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (convert.getTag().equals(displayName) && posx == temp[0]
					&& posy == temp[1]) {
				findLayout = convert;
				break;
			}
		}
		Logging.d("PhotoGalleryViewActivity", "nearTagExist------------1");
		String[] tagList;
		
		// Null when no tag view matches.
		if (findLayout == null)
			tagList = null;
		else {
			// Uses the found view's centre as the reference point.
			int standardX = (findLayout.getLeft() + findLayout.getRight()) / 2;
			int standardY = (findLayout.getTop() + findLayout.getBottom()) / 2;
			// Sized to the child count: slot 0 is the found tag and the neighbours are appended
			// from slot 1, so unused trailing slots stay null and callers count entries only up to
			// the first empty one.
			tagList = new String[childcnt];
			tagList[0] = new String(findLayout.getTag().toString());
			int tagCnt = 0;
			for (int i = 0; i < childcnt; i++) {
				View tmpView = llayout.getChildAt(i);
				int tmpX = (tmpView.getLeft() + tmpView.getRight()) / 2;
				int tmpY = (tmpView.getTop() + tmpView.getBottom()) / 2;
				if (!tmpView.equals(findLayout)) {
					// A neighbour counts when its centre is within a 30 dp radius; with 1 dp = 1
					// px, centres 18 px and 24 px apart give 324 + 576 = 900, which is not above
					// 30 squared and so is included.
					if ((Math.pow(standardX - tmpX, 2) + Math.pow(standardY	- tmpY, 2)) <= Math
							.pow(Util.convertToPixel(30, this), 2)) {
						tagCnt++;
						tagList[tagCnt] = new String(tmpView.getTag()
								.toString());
						Logging.d("PhotoGalleryViewActivity",
								"tmpView.getTag().toString()---------------"
										+ tmpView.getTag().toString());
					}
				}
			}
			Logging.d("PhotoGalleryViewActivity", "nearTagExist------------2");
			Logging.d("PhotoGalleryViewActivity", "List" + tagList.toString()
					+ "  " + tagList.hashCode());
		}
		
		return tagList;
	}
	
	// Same search as nearTagExist, returning the percent positions instead.
	private int[][] nearTagExist_pos(String displayName, int posx, int posy) {
		// Same search as nearTagExist over the same child order, so row i here gives the percent
		// position of entry i there.
		int[][] tagPos = null;
		View findLayout = null;
		Logging.d("PhotoGalleryViewActivity", "nearTagExist_pos");
		int childcnt = llayout.getChildCount();
		Logging.d("PhotoGalleryViewActivity", "nearTagExist_pos: tagCnt=="
				+ childcnt);

		for (int i = 0; i < childcnt; i++) {
			View convert = (View) llayout.getChildAt(i);
			TextView Tag = (TextView) convert.findViewById(R.id.tag_info);
			int[] temp = { 0, 0 };

			try {
				temp = (int[]) (Tag.getTag());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (convert.getTag().equals(displayName) && posx == temp[0]
					&& posy == temp[1]) {
				findLayout = convert;
				break;
			}

		}

		if (findLayout == null)
			tagPos = null;
		else {
			int standardX = (findLayout.getLeft() + findLayout.getRight()) / 2;
			int standardY = (findLayout.getTop() + findLayout.getBottom()) / 2;
			tagPos = new int[childcnt][2];
			// Slot 0 holds the caller's own position; neighbours follow in child order.
			tagPos[0][0] = posx;
			tagPos[0][1] = posy;
			int tagCnt = 0;
			for (int i = 0; i < childcnt; i++) {
				View tmpView = llayout.getChildAt(i);
				TextView Tag = (TextView) tmpView.findViewById(R.id.tag_info);
				int[] temp = { 0, 0 };

				try {
					temp = (int[]) (Tag.getTag());
				} catch (Exception e) {
					e.printStackTrace();
				}
				int tmpX = (tmpView.getLeft() + tmpView.getRight()) / 2;
				int tmpY = (tmpView.getTop() + tmpView.getBottom()) / 2;
				if (!tmpView.equals(findLayout)) {
					if ((Math.pow(standardX - tmpX, 2) + Math.pow(standardY	- tmpY, 2)) <= Math
							.pow(Util.convertToPixel(30, this), 2)) {
						tagCnt++;
						tagPos[tagCnt][0] = temp[0];
						tagPos[tagCnt][1] = temp[1];
					}
				}
			}
		}
		return tagPos;

	}

	/**
	 * Drops the cached and in-memory tags of the current photo and sets existTag to 0, so the next
	 * getMediaDetailFromServer call for it reloads tags; the list slot is then refilled with the
	 * same object.
	 */
	private void resetMediaFileTag() {
		if (tagCache.containsKey(mfCurrent.getFileId())) {
			tagCache.remove(mfCurrent.getFileId());
		}
		
		synchronized ( mediaFileList ) {
			int position = findPosition(mfCurrent);
			Logging.d("#####", " position = " + position );
			mfCurrent.setMediaFileTag(null);
			mfCurrent.setExistTag(0);
			mediaFileList.remove(position);
			mediaFileList.add(position, mfCurrent);
		}
	}

	/**
	 * Evicts the cached tags and sets existTag to 3, which getMediaDetailFromServer treats as
	 * needing a server fetch whenever the file has no tag list.
	 */
	private void refreshMediaFileTag() {
		if (tagCache.containsKey(mfCurrent.getFileId())) {
			tagCache.remove(mfCurrent.getFileId());
		}

		synchronized (mediaFileList) {
			int Position = findPosition(mfCurrent);
			mfCurrent.setExistTag(3);
			mediaFileList.remove(Position);
			mediaFileList.add(Position, mfCurrent);
		}
	}

	/**
	 * Returns the first session tag whose trimmed text and percent position both match, or null;
	 * only tags added through addMediaTag can match.
	 */
	private TagPosition findMediaTag(String displayName, int posx, int posy) {
		Logging.d("PhotoGalleryViewActivity", "findMediaTag ");

		if (tagPositionList != null) {

			for (int i = 0; i < tagPositionList.size(); i++) {
				String temp = tagPositionList.get(i).getTagText().toString().trim();
				int temp1 = tagPositionList.get(i).getPosx1();
				int temp2 = tagPositionList.get(i).getPosy1();

				Logging.d("PhotoGalleryViewActivity",
						" tagPositionList value[" + i + "] == " + temp);
				if (displayName.equals(temp) && posx == temp1
						&& posy == temp2) {
					Logging.d("find MSmediatag", "find media tag!!!"
							+ tagPositionList.get(i).x1);
					return tagPositionList.get(i);
				}
			}
			return null;
		} else
			return null;

	}

	/**
	 * Matches on percent position alone; used for "ms", where saveMediaTag does not compare by
	 * text.
	 */
	private TagPosition findMSMediaTag(int posx, int posy) {
		Logging.d("PhotoGalleryViewActivity",
				"findMediaTag PosX1=====================" + posx
						+ "    Posy1================" + posy);
		if (tagPositionList != null) {

			for (int i = 0; i < tagPositionList.size(); i++) {

				int temp1 = tagPositionList.get(i).getPosx1();
				int temp2 = tagPositionList.get(i).getPosy1();

				Logging.d("findMSMediaTag :myspace==",
						"findMSMediaTag :myspace  tagPositionList.get(i).getPosx1()=="
								+ tagPositionList.get(i).getPosx1()
								+ "/ tagPositionList.get(i).getPosy1()== "
								+ tagPositionList.get(i).getPosy1());

				if (posx == temp1 && posy == temp2) {
					Logging.d("find MSmediatag", "find media tag!!!"
							+ tagPositionList.get(i).x1);
					return tagPositionList.get(i);
				}

			}
			return null;
		} else
			return null;

	}

	/**
	 * Queues server tags for removal: "fb" matches on the text before the first '>', "ms" on the
	 * posx1/posy1 values that drawMediaTag stores on each tag view.
	 */
	private void deleteMediaTag(String displayName, int posx, int posy) {
		Logging.d("PhotoGalleryViewActivity", "deleteMediaTag posx======" + posx
						+ "   posy=====" + posy);

		// Display text may carry extra text after a '>'; only the part before it names the tagged
		// person.
		String[] deleteData = displayName.split(">");
		List<MediaFileTag> tagList = mfCurrent.getMediaFileTag();
		if (snsId.equals("fb")) {

			if (deleteData != null) {
				String display = deleteData[0].trim();
				for (int i = 0; i < tagPositionList.size(); i++) {
					// Session-added tags with exactly this display text are also dropped from
					// tagPositionList so saveMediaTag will not post them.
					if (displayName.equals(tagPositionList.get(i).getTagText()
							.toString())) {
						tagPositionList.remove(i);
					}
				}
				if (tagList != null) {
					Iterator<MediaFileTag> it = tagList.iterator();
					while (it.hasNext()) {
						MediaFileTag temp = it.next();
						if (display.equals(temp.getTagText().toString()))
							removeTagList.add(temp);
					}
				}
			}

		} else if (snsId.equals("ms")) {

			if (tagList != null) {
				Iterator<MediaFileTag> it = tagList.iterator();
				while (it.hasNext()) {
					MediaFileTag temp = it.next();
					Logging.d(" my space",
							"remove my space tag.getPosx1()============"
									+ temp.getPosx1()
									+ "tag.getPosy1()================="
									+ temp.getPosy1());
					if (posx == temp.getPosx1() && posy == temp.getPosy1()) {
						removeTagList.add(temp);
					}

				}
			}

		}

	}

	/**
	 * Removes tag views: for "fb" every view with this exact text, for "ms" every view at this
	 * percent position; iterating from the end keeps the remaining indices valid while removing.
	 */
	private void removeTagView(String displayName, int posx, int posy) {
		Logging.d("PhotoGalleryViewActivity", "removeTagView");
		int childcnt = llayout.getChildCount();

		if (snsId.equals("fb")) {
			for (int i = childcnt; i > 0; i--) {
				View convert = (View) llayout.getChildAt(i - 1);

				if (convert != null) {

					String name = (String) convert.getTag();
					if (name != null) {
						if (displayName
								.equals(name.toString().trim())) {
							llayout.removeViewAt(i - 1);
						}
					}

				}
			}
		} else if (snsId.equals("ms")) {

			for (int i = childcnt; i > 0; i--) {
				View convert = (View) llayout.getChildAt(i - 1);

				if (convert != null) {

					TextView Tag = (TextView) convert
							.findViewById(R.id.tag_info);

					int[] temp = { 0, 0 };

					try {
						temp = (int[]) (Tag.getTag());
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (temp[0] == posx && temp[1] == posy) {
						llayout.removeViewAt(i - 1);
					}

				}
			}
		}

	}

	/**
	 * Shows the close icon on every tag so tags can be removed in edit mode.
	 */
	private void showTagCloseView() {
		Logging.d("PhotoGalleryViewActivity", "showTagView");
		int childcnt = llayout.getChildCount();

		for (int i = childcnt; i > 0; i--) {
			View convert = (View) llayout.getChildAt(i - 1);
			ImageView closeImage = (ImageView) convert
					.findViewById(R.id.tag_close);
			if (closeImage != null)
				closeImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes every tag view, last first.
	 */
	private void clearTagView() {
		Logging.d("PhotoGalleryViewActivity", "clearTagView");
		int childcnt = llayout.getChildCount();

		for (int i = childcnt; i > 0; i--) {
			llayout.removeViewAt(i - 1);
		}
	}

	/**
	 * Shows or hides all tag views without removing them.
	 */
	private void displayTagView(boolean disp) {
		Logging.d("PhotoGalleryViewActivity", "displayTagView");
		int childcnt = llayout.getChildCount();

		for (int i = 0; i < childcnt; i++) {
			if (disp)
				llayout.getChildAt(i).setVisibility(View.VISIBLE);
			else
				llayout.getChildAt(i).setVisibility(View.GONE);
		}
	}

	/**
	 * The edit dialog for "fb" offers tag and caption, and for "ms" offers caption and set as
	 * default; Cancel on "fb" resets activityMode to 0.
	 */
	private void editMediaFile() {
		Logging.d("PhotoGalleryViewActivity", "editMediaFile");
		if (snsId.equals("fb")) {
			String[] items = { getString(R.string.tag),
					getString(R.string.caption) };

			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
					R.string.edit).setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							if (whichButton == 0) {
								Logging.d("alex_debug", "tagtag");
								// activityMode must be 1 before drawMediaTag, which otherwise
								// returns without drawing; flingOff then locks the gallery to this
								// photo and routes touches to addTagEventHandler.
								activityMode = 1;
								clearCmdItem();
								drawMediaTag(mfCurrent);
								showTagCloseView();
								hideTitle();
								viewEditModeCommandBar();
								disableTagClickListener();
								flingOff();
							} else if (whichButton == 1) {
								editCaption();
							}

						}
					}).setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							activityMode = 0;
						}
					}).create();
			dialog.show();
		} else if (snsId.equals("ms")) {
			String[] items = { getString(R.string.caption),
					getString(R.string.set_as_default) };

			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
					R.string.edit).setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (whichButton == 0) {
								editCaption();
							} else if (whichButton == 1) {
								// The done toast appears before the avatar request is sent;
								// editSetAsDefault runs the request on its own thread.
								Toast.makeText(PhotoGalleryViewActivity.this,
										R.string.done, Toast.LENGTH_LONG)
										.show();
								editSetAsDefault();
							}
						}
					}).setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			dialog.show();
		}
	}

	/**
	 * Opens the caption editor with the current caption; the result comes back as request 2004 in
	 * onActivityResult.
	 */
	private void editCaption() {
		Intent intent = new Intent(
				"com.lge.sns.profile.intent.action.EDIT_CAPTION");
		intent.putExtra("sns_id", snsId);
		intent.putExtra("user_id", userId);
		intent.putExtra("media_id", mfCurrent.getFileId());
		intent.putExtra("folder_id", mfCurrent.getFolderId());
		intent.putExtra(Intent.EXTRA_TEXT, mfCurrent.getTitle());
		startActivityForResult(intent, 2004);
	}

	private void editSetAsDefault() {
		// Captures the file id now so the background request uses the photo that was current when
		// the option was chosen.
		final String mediaId = mfCurrent.getFileId();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					profileFacade.updateProfileAvatar(snsId, userId, mediaId);
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(
							PhotoGalleryViewActivity.this, e, snsId, userId);
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(
							PhotoGalleryViewActivity.this, e, snsId, userId);
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Asks for confirmation, then deletes on a new thread; the deleting dialog (id 1000) is closed
	 * by mediaFileRemoved when the update listener reports the removal.
	 */
	private void deleteMediaFile() {
		Logging.d("PhotoGalleryViewActivity", "deleteMediaFile");
		AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton(
				R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Hides the caption and tags and shows the deleting spinner on
									// the UI thread before the server call starts.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											captionView
													.setVisibility(View.GONE);
											clearTagView();
											showDialog(1000);
										}
									});

									int ret = mediaFacade.deleteMediaFile(snsId,
											userId, mediaOwnerId,
											mfCurrent.getFolderId(),
											mfCurrent.getFileId());
									Logging.d(" tag delete onclick!!",
										"tag delete onclick!!  result:"
												+ ret);
								} catch (InvalidResponseException e) {
									ExceptionManager.processException(
											PhotoGalleryViewActivity.this, e,
											snsId, userId);
								} catch (ServerConnectFail e) {
									ExceptionManager.processException(
											PhotoGalleryViewActivity.this, e,
											snsId, userId);
								}
							}
						}).start();
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		dialog.setTitle(R.string.delete);
		dialog.setIcon(R.drawable.ic_dialog_alert);
		int infoMsgId;

		// The message depends on whether the photo has more than one comment.
		if (mfCurrent.getCommentCnt() > 1)
			infoMsgId = R.string.media_file_delete;
		else
			infoMsgId = R.string.media_file_delete_one;
		dialog.setMessage(getString(infoMsgId));
		dialog.show();
	}

	/**
	 * Builds the normal command bar; for "fb" the comment item is added first, so item 0 is the
	 * one setNumOnCmdItem(0, ...) updates with the comment count.
	 */
	private void viewCommandBar() {
		Logging.d("PhotoGalleryViewActivity", "setCommandBar");

		if (snsId.equals("fb")) {
			View.OnClickListener listener2 = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Mode 2 tells onResume that the user is coming back from comments; the update
					// listener is removed here and re-registered in onResume.
					activityMode = 2;
					Intent intent;
					Logging.d("PhotoGalleryViewActivity",
							"DisplayNextView-onAnimationEnd");
					mediaFacade.removeMediaFileUpdateListener(snsId,
							PhotoGalleryViewActivity.this);
					// A photo without a URI opens the comment screen by action with explicit ids;
					// one with a URI is opened with a VIEW intent on that URI.
					if (mfCurrent.getUri() == null) {
						intent = new Intent(
								"com.lge.sns.feed.intent.action.PHOTO_WRITE_COMMENT");

						intent.putExtra("tag_friends_id",
								mfCurrent.getOwnerId());

						intent.putExtra("friends_id", mediaOwnerId);
						intent.putExtra("media_id",
								mfCurrent.getFileId());
						intent.putExtra("folder_id", folderId);
						intent.putExtra("file_id", fileId);

					} else {
						intent = new Intent("android.intent.action.VIEW");
						intent.setData(mfCurrent.getUri());
						intent.putExtra("friends_id", mediaOwnerId);
						intent.putExtra("media_id",
								mfCurrent.getFileId());
						intent.putExtra("folder_id",
								mfCurrent.getFolderId());
					}
					intent.putExtra("sns_id", snsId);
					intent.putExtra("user_id", userId);
					intent.putExtra("at_user_name", userName);
					intent.putExtra("media_title",
							mfCurrent.getTitle());
					intent.putExtra("media_comment",
							mfCurrent.getCommentCnt());

					Logging.d("mediacomment COUNT#####",
							"mediacooment COUNT===####"
									+ mfCurrent.getCommentCnt());

					startActivityForResult(intent, 2005);

				}
			};

			addCmdItem(getString(R.string.comment), true, listener2);
		}

		// Edit and delete appear only when the signed-in user owns the current photo.
		if (userId.equals(mfCurrent.getOwnerId())) {
			View.OnClickListener listener3 = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					editMediaFile();

				}
			};
			addCmdItem(getString(R.string.edit), listener3);
		}

		if (userId.equals(mfCurrent.getOwnerId())) {
			View.OnClickListener listener4 = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deleteMediaFile();
				}
			};
			addCmdItem(getString(R.string.delete), listener4);
		}

		isTagMode = false;
		invalidateCmdBar();

	}

	/**
	 * Edit-mode bar: statusView 2 keeps tags visible, Done posts saveMediaTag to the main handler,
	 * and Cancel drops queued removals, rebuilds the normal overlays (redrawing tags from the
	 * model) and restores swiping.
	 */
	private void viewEditModeCommandBar() {
		Logging.d("PhotoGalleryViewActivity", "viewEditModeCommandBar");
		isTagMode = true;
		statusView = 2;
		captionView.setText(R.string.media_tag);

		View.OnClickListener listener2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logging.d("Done button!!!!!!remove tag list",
						"removeTagList.size()====" + removeTagList.size());
				mHandler.post(saveMediaTag);
			}
		};
		addCmdItem(getString(R.string.done), listener2);

		View.OnClickListener listener3 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityMode = 0;
				Logging.d("cancel button!!!!!!remove tag list",
						"removeTagList.size()====" + removeTagList.size());
				removeTagList.clear();
				clearCmdItem();
				viewCommandBar();
				visibleOhterView();

				flingOn();
			}
		};
		addCmdItem(getString(R.string.cancel), listener3);

		invalidateCmdBar();
	}

	/**
	 * Puts back an adapter over the full list and reselects the current photo; removing the touch
	 * listener gives swipes back to the gallery.
	 */
	private void flingOn() {
		Logging.d("PhotoGalleryViewActivity", "flingOn");

		adapter = new PhotoViewAdapter(this, mediaFileList);
		int position = findPosition(mfCurrent);
		gallery.setAdapter(adapter);
		gallery.setAlwaysDrawnWithCacheEnabled(true);
		if (position >= 0) {
			gallery.setSelection(position, true);
		}
		gallery.setOnTouchListener(null);
	}

	/**
	 * Shows only the current photo in a single-item adapter; with this activity as touch listener,
	 * presses go to addTagEventHandler.
	 */
	private void flingOff() {
		Logging.d("PhotoGalleryViewActivity", "flingOff");

		List<MediaFile> temp = new ArrayList<MediaFile>();
		temp.add(mfCurrent);
		adapter = new PhotoViewAdapter(this, temp);
		gallery.setAdapter(adapter);
		gallery.setSelection(0, true);
		gallery.setOnTouchListener(this);
	}

	/**
	 * aloneflag stops doGetMediaFileFinish from replacing mfCurrent with the restored index;
	 * findPosition searches mediaFileList, so selection happens only when that list already holds
	 * the file.
	 */
	private void aloneview() {
		Logging.d("PhotoGalleryViewActivity", "aloneview starts");
		aloneflag = true;
		List<MediaFile> temp = new ArrayList<MediaFile>();
		temp.add(mfCurrent);
		Logging.d("aloneview", " tempMediaFileList.size() = " + temp.size());
		adapter = new PhotoViewAdapter(this, temp);
		int position = findPosition(mfCurrent);
		gallery.setAdapter(adapter);
		gallery.setAlwaysDrawnWithCacheEnabled(true);
		if (position >= 0) {
			gallery.setSelection(position, true);
		}
		gallery.setOnTouchListener(null);
		Logging.d("PhotoGalleryViewActivity", "aloneview ends");
	}

	/**
	 * For "fb", removes tag views whose text equals displayName and queues the matching server
	 * tags for removal, so tagging the same person again moves the tag; returns true when any "fb"
	 * tag view with text exists, else false.
	 */
	private boolean checkTagPosition(String displayName) {
		Logging.d("PhotoGalleryViewActivity", "checkTagPosition");
		int childcnt = llayout.getChildCount();
		List<MediaFileTag> tagList = mfCurrent.getMediaFileTag();
		boolean exist = false;
		for (int i = childcnt; i > 0; i--) {
			View convert = (View) llayout.getChildAt(i - 1);

			if (convert != null) {
				String temp = (String) convert.getTag();
				if (temp != null) {
					if (snsId.equals("fb")) {
						if (displayName.equals(temp.toString().trim() )) {
							llayout.removeViewAt(i - 1);
							Iterator<MediaFileTag> it = tagList != null ? tagList.iterator() : new ArrayList<MediaFileTag>().iterator();
							while (it.hasNext()) {
								MediaFileTag temptag = it.next();
								if (displayName.equals(temptag.getTagText()
										.toString()))
									removeTagList.add(temptag);
							}
							exist = true;
						} else {
							exist = true;
						}
					}
				}

			}
		}

		return exist;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logging.d("PhotoGalleryViewActivity", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		Logging.d("Alex_bug", "onSaveInstanceState crtPosition : "
				+ crtPosition);
		// Saves the selection, then stops thumbnail loading while the activity goes to the
		// background.
		outState.putInt(currentPosition, crtPosition);

		clearImageFetching();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Logging.d("PhotoGalleryViewActivity", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		crtPosition = savedInstanceState.getInt(currentPosition);
	}

	/**
	 * Returns the index of the file with the same file id, or -1 when it is absent or the list is
	 * null; it iterates a copied array rather than the list itself.
	 */
	private int findPosition(MediaFile mf) {
		int num = 0;

		Logging.d("PhotoGalleryViewActivity",
				"findPosition : " + mf.getThumbnailUrl());

		if (mediaFileList != null) {
			int cnt = mediaFileList.size();
			String fileId = mf.getFileId().toString();

			Logging.d("#findPosition ", "cnt = " + cnt + " mediaFileList = " + mediaFileList);
			Logging.d("#findPosition ", " fileId = " + fileId);
			
			MediaFile[] file = new MediaFile[cnt];
			
			System.arraycopy(mediaFileList.toArray(), 0, file, 0, cnt);
			
			for (MediaFile f : file) {
				if (fileId.equals(f.getFileId())) {
					return num;
				}
				num++;
			}
		}

		return -1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected void onDestroy() {
		Logging.d("PhotoGalleryViewActivity", "onDestroy ");
		dismissProgress();
		
		// Both image caches are static, so clearing them here also empties them for any other
		// instance.
		synchronized (mPhotoCache) {
			mPhotoCache.clear();
		}
		
		imageCache.clear();

		if (mAccountUpdateListener != null)
			accountFacade.removeAccountListener(mAccountUpdateListener);

		mediaFacade.removeMediaFileUpdateListener(snsId, this);
		
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Logging.d("PhotoGalleryViewActivity", "onCreateDialog ");
		// 1000 is the deleting spinner, opened by deleteMediaFile; 1004 is the tagging spinner,
		// opened by saveMediaTag and closed by MediaTagUpdateCallback.
		switch (id) {
		case 1000:
			refreshDialog = new ProgressDialog(this);
			refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			refreshDialog.setMessage(this.getResources().getString(
					R.string.deleting));
			return refreshDialog;
		case 1004:
			taggingDialog = new ProgressDialog(this);
			taggingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			taggingDialog.setMessage(this.getResources().getString(
					R.string.tagging));
			return taggingDialog;
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Logging.d("PhotoGalleryViewActivity", "onActivityResult ");
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2002:

				// Tag picker result: any existing tag for the same name is removed first, the
				// cached tags are invalidated, and the new tag is placed at the touch point saved
				// in displayX and displayY.
				String displayName = data.getStringExtra("display_name");
				String userTagId = data.getStringExtra("friend_userid");

				Logging.d("onActivityResult!!!!!",
						"onActivityResult!!!!!===" + userTagId);
				boolean tagPosition = checkTagPosition(displayName);
				refreshMediaFileTag();
				addMediaTag(displayName, userTagId, tagPosition);

				break;

			case 2005:
				// After the comment screen the activity behaves like folder mode for title clicks
				// and list loading.
				bFromWhere = false;
				break;

			case 2004:

				// New caption: shown at once, stored on the model and written back into the list
				// slot of the current photo.
				CharSequence caption = data
						.getCharSequenceExtra(Intent.EXTRA_TEXT);
				if (caption != null) {
					captionView.setText(caption.toString());
					mfCurrent.setTitle(caption.toString());
					int position = findPosition(mfCurrent);
					if (adapter != null)
						if (mediaFileList != null) {

							synchronized (mediaFileList) {
								mediaFileList.remove(position);
								mediaFileList.add(position, mfCurrent);
							}

						}

				}
				break;

			}
		}
	}

	/**
	 * Opens a profile from a tag. When several tags overlap the tapped one, the user picks one
	 * from a dialog; a single tag with a known user id opens the profile directly, using a
	 * different action for "fb" and "ms".
	 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logging.d("PhotoGalleryViewActivity", "PhotoTagView-tagClickListener");
			
			TextView view = (TextView) v;

			// v is itself the tag_info TextView, so findViewById returns the view itself and its
			// tag gives the percent position.
			TextView Tag = (TextView) v.findViewById(R.id.tag_info);

			int[] temp = { 0, 0 };

			try {
				temp = (int[]) (Tag.getTag());
			} catch (Exception e) {
				e.printStackTrace();
			}

			String profileUserId = TagInfo.get(view.getText());
			Logging.d("tagClickLisener!!",
					"tagClickLisener profileUserId====" + profileUserId
							+ "  statusView == " + statusView
							+ "  activityMode ==  " + activityMode);

			if (statusView == 1 || statusView == 2 || activityMode == 1) {
				String[] tagList = nearTagExist(view.getText().toString(),
						temp[0], temp[1]);
				int nListSize = tagList.length;
				int nChkSelected = 0;
				
				// Counts the leading non-empty entries, since nearTagExist leaves unused trailing
				// slots null.
				for( nChkSelected =0; nChkSelected < nListSize ; nChkSelected++ ) {
					if( Util.isEmpty(tagList[nChkSelected]) ) {
						break;
					}
				}
				Logging.d("PhotoGalleryViewActivity",
						"tagClickListener---------------1");

				nListSize = nChkSelected;
				
				if (!Util.isEmpty(profileUserId) && (tagList == null || nListSize == 1)) {
					Logging.d("tagclick listner", "#jordan debug : snsId="
							+ snsId + "   userId=" + userId + "   profileUserId");
	
					Intent intent = new Intent();
					if (snsId.equals("fb")) {
						intent.setAction("com.lge.sns.profile.intent.action.VIEW_PROFILE");
					} else if (snsId.equals("ms")) {
						intent.setAction("com.lge.sns.profile.intent.action.VIEW_PROFILE_MYSPACE");
					}
					intent.putExtra("sns_id", snsId);
					intent.putExtra("user_id", userId);
					intent.putExtra("friends_id", profileUserId);
					startActivity(intent);
				} else {
					
					String[] list_temp = new String[nListSize];
					String[] list_value_temp = new String[nListSize];
					int position = 0;

					for (int i = 0; i < nListSize; i++) {
						String text = TagInfo.get(tagList[i]);
						Logging.d("PhotoGalleryViewActivity",
								"keyValue---------------" + text);

						// Entries without a user id in TagInfo are skipped, so the lists are
						// compacted to position entries, showing the text before '>'.
						if (!Util.isEmpty(text)) {
							String[] temp1 = tagList[i].split(">");
							if (temp1[0] != null) {
								list_temp[position] = temp1[0].trim();
		
								list_value_temp[position] = text;

								position++;
							}
						}
					}

					String[] list = new String[position];
					String[] list_value = new String[position];
					for (int i = 0; i < position; i++) {
						list[i] = list_temp[i];
						list_value[i] = list_value_temp[i];
					}

					if (position != 0) {
						Logging.d("PhotoGalleryViewActivity",
								"tagClickListener---------------2");
						AlertDialog dialog = new AlertDialog.Builder( PhotoGalleryViewActivity.this )
								.setTitle(R.string.open_profile)
								.setSingleChoiceItems(list, 0,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
	
												Intent intent = new Intent();
												intent.setAction("com.lge.sns.profile.intent.action.VIEW_PROFILE");
												intent.putExtra(
														"sns_id",
														snsId);
												intent.putExtra(
														"user_id",
														userId);
												intent.putExtra(
														"friends_id",
														list_value[whichButton]);
												startActivity(intent);
											}
										})
	
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).create();
						dialog.show();
					}
				}

			}

		}
	};

	static {
		// Registers a low-memory hook once per class load that empties the original-image and tag
		// caches; thumbnails in mPhotoCache are left alone.
		CacheManager
				.getInstance()
				.addCacheManagable(
						new CacheManager.CacheManagable() {
							@Override
							public void onLowMemory() {
								imageCache.clear();
								tagCache.clear();
							}
						});
	}

	/**
	 * In edit mode tags must not open profiles, so click handling is removed from every tag view.
	 */
	private void disableTagClickListener() {
		Logging.d("PhotoGalleryViewActivity", "disableTagClickListener");
		int childcnt = llayout.getChildCount();
		for (int i = childcnt; i > 0; i--) {
			View convert = llayout.getChildAt(i - 1);
			if (convert != null) {
				TextView Tag = (TextView) convert.findViewById(R.id.tag_info);
				if (Tag != null) {
					Tag.setOnClickListener(null);
					Tag.setFocusable(false);
					Tag.setClickable(false);
				}

			}
		}
	}

	/**
	 * Restores profile clicks on every tag view after editing.
	 */
	private void enableTagClickListener() {
		Logging.d("PhotoGalleryViewActivity", "saveMediaTag");
		int childcnt = llayout.getChildCount();
		for (int i = childcnt; i > 0; i--) {
			View convert = llayout.getChildAt(i - 1);
			if (convert != null) {
				TextView Tag = (TextView) convert.findViewById(R.id.tag_info);
				if (Tag != null) {
					Tag.setOnClickListener(tagClickListener);
					Tag.setFocusable(true);
					Tag.setClickable(true);
				}

			}
		}
	}

	/**
	 * Runs on the main thread via mHandler. It gathers the on-screen tags that match session tags,
	 * hides their close icons and sends the additions together with the queued removals; results
	 * come back through MediaTagUpdateCallback.
	 */
	private Runnable saveMediaTag = new Runnable() {

		@Override
		public void run() {
			Logging.d("PhotoGalleryViewActivity", "saveMediaTag");
			showDialog(1004);

			int childcnt = llayout.getChildCount();
			View v = gallery.getSelectedView();

			if (v != null) {

				MediaFile f = (MediaFile) v.getTag();
				SoftReference<Bitmap> ref = imageCache.get(f.getFileId());
				Bitmap photo = null;
				if( ref != null )
				{
					photo = ref.get();
				}
				
				// A missing bitmap is downloaded synchronously on this thread.
				if (photo == null) {
					try {
						photo = mediaFacade.getOriginalMedia(snsId,
								f.getPicUrl());
					} catch (ServerConnectFail e) {
						Logging.e("PhotoGalleryViewActivity", "Image Loading fail ", e);
						ExceptionManager.processException(
								PhotoGalleryViewActivity.this, e, snsId, userId);
					} catch (InvalidResponseException e) {
						Logging.e("PhotoGalleryViewActivity", "Image Loading fail ", e);
						ExceptionManager.processException(
								PhotoGalleryViewActivity.this, e, snsId, userId);
					}
				}

				List<MediaFileTag> temp = new ArrayList<MediaFileTag>();
				// collect the tags shown on screen and hide their close buttons
				for (int i = childcnt; i > 0; i--) {
					View convert = (View) llayout.getChildAt(i - 1);

					if (convert != null) {
						ImageView closeImage = (ImageView) convert
								.findViewById(R.id.tag_close);
						TextView Tag = (TextView) convert
								.findViewById(R.id.tag_info);

						int[] temp1 = { 0, 0 };

						// The text before the first '>' is matched against session tags for
						// networks other than "ms".
						String[] split = Tag.getText().toString().split(">");
						try {
							temp1 = (int[]) (Tag.getTag());
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (split != null && temp1 != null) {
							Logging.v("PhotoGalleryViewActivity",
									"Tag Info:: ???????" + split[0]);

							TagPosition tagData;
							if (snsId.equals("ms")) {
								tagData = findMSMediaTag(temp1[0], temp1[1]);
							} else {
								tagData = findMediaTag(split[0].trim(),
										temp1[0], temp1[1]);
							}
							// Tags loaded from the server have no entry in tagPositionList, so
							// only tags added in this session are posted; each is stored as a
							// point, with x2 and y2 equal to x1 and y1.
							if (tagData != null) {
								MediaFileTag mft = new MediaFileTag();
								mft.setSnsId(snsId);
								mft.setUserId(userId);
								mft.setFileId(mfCurrent.getFileId());
								mft.setTagUserId(tagData.getTagUserId());
								mft.setTagText(tagData.getTagText());

								mft.setPosx1(tagData.getPosx1());
								mft.setPosx2(tagData.getPosx1());
								mft.setPosy1(tagData.getPosy1());
								mft.setPosy2(tagData.getPosy1());
								temp.add(mft);

							}
						}
						if (closeImage != null)
							closeImage.setVisibility(View.GONE);
					}
				}

				Logging.d("PhotoGalleryViewActivity", "postTagList size ==> "
						+ temp.size());
				Logging.d("PhotoGalleryViewActivity", "removeTagList size ==> "
						+ removeTagList.size());

				mediaFacade.updateMediaTags(snsId, userId,
						mfCurrent.getFileId(), temp, removeTagList,
						new MediaTagUpdateCallback());
			}

		}
	};

	/**
	 * Queues a thumbnail load for the view's MediaFile; synchronized on the activity so pool
	 * creation here and shutdown in clearImageFetching do not interleave.
	 */
	private void sendFetchThumbnailImageMessage(ImageView imageView) {
		MediaFile f = (MediaFile) imageView.getTag();
		if (f != null) {
			synchronized (this) {
				mThumbnailImageLoader = new ThumbnailImageLoader(f, imageView);
				if (sThumbnailImageFetchThreadPool == null) {
					sThumbnailImageFetchThreadPool = Executors
							.newFixedThreadPool(3);
				}
				sThumbnailImageFetchThreadPool.execute(mThumbnailImageLoader);
			}
		}
	}

	/**
	 * Pool task: loads the thumbnail, stores it in mPhotoCache, then sends the view to the
	 * main-thread handler, which sets the bitmap.
	 */
	private class ThumbnailImageLoader implements Runnable {

		private MediaFile mMediaFile;

		private ImageView mImageView;

		public ThumbnailImageLoader(MediaFile mf, ImageView view) {
			mMediaFile = mf;
			mImageView = view;
		}

		@Override
		public void run() {
			// Nothing is loaded once the activity is finishing.
			if (!isFinishing()) {
				Bitmap temp = null;
				try {
					temp = mediaFacade.getThumbnailMedia(snsId, userId,
							mediaOwnerId, mMediaFile, 0, 0);
				} catch (OutOfMemoryError e) {
					// the thumbnail is skipped
				}
				if (temp != null) {
					synchronized (mPhotoCache) {
						mPhotoCache.put(mMediaFile.getFileId(),
								new SoftReference<Bitmap>(temp));
					}

					Message msg = new Message();
					msg.what = ThumbnailImageFetchHandler.FETCH_IMAGE_COMPLETE;
					msg.obj = mImageView;
					mThumbnailImageFetchHandler.sendMessage(msg);
				}
			}
		}

	};

	/**
	 * shutdownNow interrupts running loads and drops queued ones, and completion messages already
	 * posted are removed so they are not applied.
	 */
	private void clearImageFetching() {
		synchronized (this) {
			if (sThumbnailImageFetchThreadPool != null) {
				sThumbnailImageFetchThreadPool.shutdownNow();
				sThumbnailImageFetchThreadPool = null;
			}
		}

		mThumbnailImageFetchHandler.clearImageFecthing();
	}

	/**
	 * Requests the given view and every view still showing the placeholder; views that already
	 * have images are not in the set.
	 */
	private void processMissingImageItems(ImageView imageView) {
		sendFetchThumbnailImageMessage(imageView);
		for (ImageView iv : mItemsMissingImages) {
			sendFetchThumbnailImageMessage(iv);
		}
	}

	/**
	 * Created with the activity on the main thread, so messages are handled there and the
	 * ImageView can be updated safely from pool results.
	 */
	private class ThumbnailImageFetchHandler extends Handler {

		final static int FETCH_IMAGE_COMPLETE = 1;

		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case FETCH_IMAGE_COMPLETE:
					ImageView imageView = (ImageView) msg.obj;

					if (imageView != null) {
						MediaFile f = (MediaFile) imageView.getTag();
						if (f != null) {
							SoftReference<Bitmap> ref;
							synchronized (mPhotoCache) {
								ref = mPhotoCache.get(f.getFileId());
							}
							if (ref != null) {
								Bitmap photo = ref.get();
								if (photo != null) {
									synchronized (imageView) {
										MediaFile imageViewMF = (MediaFile) imageView
												.getTag();

										// The bitmap is applied only if the view still carries the
										// same file it was fetched for.
										if (imageViewMF.equals(f)) {
											imageView.setImageBitmap(photo);
											mItemsMissingImages
													.remove(imageView);
										}
									}
								} else {
									// The soft reference was cleared, so the empty entry is
									// dropped and a later getView will fetch again.
									synchronized (mPhotoCache) {
										mPhotoCache.remove(f.getFileId());
									}
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}

		public void clearImageFecthing() {
			removeMessages(FETCH_IMAGE_COMPLETE);
		}
	};

	/**
	 * Gallery adapter over a list it keeps by reference, so add and remove also change that list,
	 * such as mediaFileList.
	 */
	class PhotoViewAdapter extends BaseAdapter {
		final Context ctx;

		final List<MediaFile> photos;

		boolean notifyOnChange = true;

		private PhotoViewAdapter(Context ctx, List<MediaFile> l) {
			this.ctx = ctx;
			this.photos = l;
		}

		@Override
		public int getCount() {
			return photos == null ? 0 : photos.size();
		}

		@Override
		public Object getItem(int pos) {
			return photos == null ? null : pos < photos.size() ? photos.get(pos)
					: null;
		}

		@Override
		public long getItemId(int pos) {
			MediaFile f = (MediaFile) getItem(pos);
			Logging.d("#jordan_debug", "MediaFile f == " + f + " mfCurrent == " + mfCurrent);
			// Positions outside the list fall back to mfCurrent's id.
			if( f == null )
				f = mfCurrent; 
			return f.get_id();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logging.d("PhotoGalleryViewActivity", "PhotoViewAdapter-getView ");
			MediaFile mf = (MediaFile) getItem(position);

			// A new ImageView is made on every call; convertView is not reused.
			ImageView image = new ImageView(ctx);

			image.setTag(mf);

			Bitmap photo = null;
			SoftReference<Bitmap> refOriginal = imageCache.get(mf.getFileId());
			SoftReference<Bitmap> refThumbnail;
			synchronized (mPhotoCache) {
				refThumbnail = mPhotoCache.get(mf.getFileId());
			}
			
			Logging.d("PhotoGalleryViewActivity", "imageViewWidth = " + imageViewWidth );
			Logging.d("PhotoGalleryViewActivity", "imageViewHeight = " + imageViewHeight );

			image.setLayoutParams(new Gallery.LayoutParams(-1, -1));

			// The thumbnail is taken first and a cached original replaces it; cleared soft
			// references are evicted from their caches.
			if( refThumbnail != null )
			{
				photo = refThumbnail.get();
				if( photo == null )
				{
					synchronized (mPhotoCache) {
						mPhotoCache.remove(mf.getFileId());
					}
				}
			}
			
			// the original image takes precedence over the thumbnail
			if( refOriginal != null )
			{
				photo = refOriginal.get();
				if( photo == null )
				{
					imageCache.remove(mf.getFileId());
				}
			}
		
			// No bitmap yet: show the placeholder, remember the view and queue a thumbnail load.
			if (photo == null) {
				Logging.d("PhotoGalleryViewActivity", "photo == null , mf = " + mf.getFileId() );
				image.setImageResource(R.drawable.ic_contact_list_picture);
				mItemsMissingImages.add(image);
				sendFetchThumbnailImageMessage(image);
			} else {
				Logging.d("PhotoGalleryViewActivity", "photo != null , mf = " + mf.getFileId() );
				image.setImageBitmap(photo);
				
			}
			return image;
		}

		public void add(int position, MediaFile mf) {
			photos.add(position, mf);

			if (notifyOnChange) {
				notifyDataSetChanged();
			}
		}

		public void remove(MediaFile mf) {
			photos.remove(mf);

			if (notifyOnChange) {
				notifyDataSetChanged();
			}
		}

		/**
		 * mediaFileUpdated turns this off to batch a remove and an add into one notification.
		 */
		public void setNotifyOnChange(boolean notifyOnChange) {
			this.notifyOnChange = notifyOnChange;
		}
	}

	/**
	 * Close-icon handler: removes the tag, or when tags overlap, lets the user choose which of
	 * them to remove.
	 */
	private View.OnClickListener closeImageOnClickListener(
			final String displayTagName) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The close icon sits two levels below the tag row, so the row's tag_info view
				// gives the percent position.
				TextView Tag = (TextView) ((View) (view.getParent()
						.getParent())).findViewById(R.id.tag_info);

				int[] temp = { 0, 0 };
				try {
					temp = (int[]) (Tag.getTag());
				} catch (Exception e) {
					e.printStackTrace();
				}


				String[] tagList = nearTagExist(view.getTag().toString(),
						temp[0], temp[1]);
				int[][] tagPos = nearTagExist_pos(view.getTag().toString(),
						temp[0], temp[1]);

				Logging.d("on click close!!", " pos[0]=============    "
						+ temp[0] + "pos[1]===============" + temp[1]);

				int nListSize = tagList.length;
				int nChkSelected = 0;
				
				// Counts the leading non-empty entries, as in tagClickListener.
				for( nChkSelected =0; nChkSelected < nListSize ; nChkSelected++ ) {
					if( Util.isEmpty(tagList[nChkSelected]) ) {
						break;
					}
				}

				nListSize = nChkSelected;
				
				// several tags overlap here: let the user pick the one to remove
				if (tagList != null && nListSize != 1) {
					String[] list_temp = new String[nListSize];
					String[] list_value_temp = new String[nListSize];
					int[][] list_value_temp_pos = new int[nListSize][2];
					// Row i of tagList and tagPos describe the same tag, so the chosen index
					// selects both name and position.
					for (int i = 0; i < nListSize; i++) {
						String[] temp1 = tagList[i].split(">");
						list_temp[i] = temp1[0].trim();
						list_value_temp[i] = tagList[i];
						list_value_temp_pos[i][0] = tagPos[i][0];
						list_value_temp_pos[i][1] = tagPos[i][1];
					}

					AlertDialog dialog = new AlertDialog.Builder(
							PhotoGalleryViewActivity.this)
							.setTitle(R.string.remove_tag)
							.setSingleChoiceItems(list_temp, 0,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											removeTagView(
													list_value_temp[whichButton],
													list_value_temp_pos[whichButton][0],
													list_value_temp_pos[whichButton][1]);
											deleteMediaTag(
													list_value_temp[whichButton],
													list_value_temp_pos[whichButton][0],
													list_value_temp_pos[whichButton][1]);
										}
									})

							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					dialog.show();
				} else {

					// A lone tag is removed by the name bound when the listener was created.
					removeTagView(displayTagName, temp[0], temp[1]);
					deleteMediaTag(displayTagName, temp[0], temp[1]);
					
				}
			}
		};
	}

	/**
	 * Installed only by flingOff, so it sees touches only while a single photo is shown for
	 * tagging.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		Logging.d("PhotoGalleryViewActivity", "gallery-onTouch");

		return addTagEventHandler(event);

	}

	/**
	 * Handles only ACTION_DOWN: outside tag mode it still returns true, consuming the press; all
	 * other actions return false.
	 */
	private boolean addTagEventHandler(MotionEvent event) {
		boolean result = false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			if (isTagMode) {
				View v = gallery.getSelectedView();
				if (v != null) {
					MediaFile f = (MediaFile) v.getTag();
					SoftReference<Bitmap> ref = imageCache.get(f.getFileId());
					Bitmap photo = null;
					if( ref != null )
					{
						photo = ref.get();
					}

					if (photo == null) {
						try {
							photo = mediaFacade.getOriginalMedia(snsId,
									f.getPicUrl());
						} catch (ServerConnectFail e) {
							Logging.e("PhotoGalleryViewActivity", "Image Loading fail ", e);
							ExceptionManager.processException(
									PhotoGalleryViewActivity.this, e, snsId,
									userId);
						} catch (InvalidResponseException e) {
							Logging.e("PhotoGalleryViewActivity", "Image Loading fail ", e);
							ExceptionManager.processException(
									PhotoGalleryViewActivity.this, e, snsId,
									userId);
						}
					}

					// Without a bitmap the drawn image area cannot be computed, so the press is
					// not consumed.
					if (photo == null) {
						result = false;
						break;
					}

					displayX = event.getX();
					displayY = event.getY();

					gallery.getBottom();

					Rect r = new Rect();
					gallery.getDrawingRect(r);
					gallery.getHitRect(r);

					originalWidth = photo.getWidth();
					originalHeight = photo.getHeight();
					
					paddingX = 0;
					paddingY = 0;

					float covertImageWidth = 0;
					float covertImageHeight = 0;
					
					
					// Guards against zero sizes before the ratio arithmetic.
					if (originalWidth > 0 && originalHeight > 0) {

						if (originalWidth > originalHeight) {

							covertImageWidth = imageViewWidth;
							covertImageHeight = (float) ((float) imageViewWidth / (float) originalWidth)
									* originalHeight;
							paddingY = (imageViewHeight - (int) covertImageHeight) / 2;

						} else if ( originalWidth <= imageViewWidth && originalHeight <= imageViewHeight ){

							covertImageHeight = imageViewHeight;
							covertImageWidth = ((float) imageViewHeight / (float) originalHeight)
									* originalWidth;
							paddingX = (imageViewWidth - (int) covertImageWidth) / 2;
						} else {

							// A photo too large for the area replaces the area height with the
							// photo height minus 38 dp, or with 67% of it when the area is at most
							// 480 px high, then centres on both axes.
							if (imageViewHeight > 480) {
								imageViewHeight = photo.getHeight()
										- Util.convertToPixel(38, this);
							} else {
								imageViewHeight = (int) (photo.getHeight() * 0.67)
										- Util.convertToPixel(38, this);
							}

							covertImageHeight = imageViewHeight;
							covertImageWidth = ((float) imageViewHeight / (float) originalHeight)
									* originalWidth;
							paddingX = (imageViewWidth - (int) covertImageWidth) / 2;
							paddingY = (display.getHeight() - imageViewHeight) / 2;
						}
					}

					Logging.v("PhotoGalleryViewActivity",
							"Real Image Size width : " + originalWidth
									+ " height : " + originalHeight);

					Logging.v("PhotoGalleryViewActivity", "Gallery Size :"
							+ gallery.getTop() + "|" + gallery.getBottom()
							+ "|" + gallery.getLeft() + "|"
							+ gallery.getRight() + "|");

					Logging.v("PhotoGalleryViewActivity",
							"image Size :  imageViewHeight = "
									+ imageViewHeight
									+ " imageViewWidth = "
									+ imageViewWidth);

					Logging.v("PhotoGalleryViewActivity",
							"Covert Image Size :covertImageWidth : "
									+ covertImageWidth
									+ " covertImageHeight : "
									+ covertImageHeight + "Padding X :"
									+ paddingX + "Pagdding Y :" + paddingY);

					Logging.d("jordan TAG debug",
							"transe padding y = " + paddingY
									+ "transe fY = " + originalHeight);

					Logging.v("PhotoGalleryViewActivity",
							"Click Position :Display X : " + displayX
									+ "Display Y : " + displayY);

					// only a touch inside the drawn image adds a tag
					if (displayY > paddingY
							&& displayY < covertImageHeight + paddingY
							&& displayX > paddingX
							&& (int) displayX < covertImageWidth + paddingX) {
						viewAddTagActivity();
					}
				}
			}

			result = true;

		}
			break;
		default:
			result = false;
			break;
		}

		return result;

	}

	/**
	 * Both pickers return through request code 2002, handled in onActivityResult.
	 */
	private void viewAddTagActivity() {
		Logging.d("PhotoGalleryViewActivity", "viewAddTagActivity");
		if (snsId.equals("fb")) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);
			intent.putExtra("from_module",
					"PhotoGalleryViewActivity");
			startActivityForResult(intent, 2002);
		} else {
			Intent intent = new Intent(
					"com.lge.sns.media.action.ADD_TAG_VIEW");
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);
			startActivityForResult(intent, 2002);
		}

	}

	/**
	 * Outside tag mode a fling hides all overlays and marks loading, so taps will not change
	 * statusView until the next photo has loaded.
	 */
	@Override
	public void onStartFling() {
		if (!isTagMode) {
			statusView = 0;
			isDataLoading = true;
			dismissProgress();
			invisibleOtherView();
		}

	}

	@Override
	public void mediaFileAdded(final MediaFile mf) {
		Logging.d("PhotoGalleryViewActivity", "mediaFileAdded ");
		if (mfCurrent != null) {
			if (mfCurrent.getFolderId().equals(mf.getFolderId())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (adapter != null) {
							adapter.add(0, mf);
						}
					}
				});
			}
		}
	}

	/**
	 * After a removal from the current folder the deleting spinner closes; from-folder mode then
	 * closes the activity, otherwise it closes when no photos remain or else moves to the previous
	 * photo.
	 */
	@Override
	public void mediaFileRemoved(final MediaFile mf) {
		Logging.d("PhotoGalleryViewActivity", "mediaFileRemoved ");
		if (mfCurrent != null) {
			if (mfCurrent.getFolderId().equals(mf.getFolderId())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (adapter != null) {
							adapter.remove(mf);

							if (refreshDialog != null) {
								refreshDialog.dismiss();
							}

							if (bFromWhere == true) {
								finish();
							} else {
								if (adapter.getCount() == 0)
									finish();
								else
									moveToLeft();
							}

						}
					}
				});
			}
		}
	}

	@Override
	public void mediaFileUpdated(final MediaFile mf) {
		Logging.d("PhotoGalleryViewActivity", "mediaFileUpdated ");
		if (mfCurrent != null) {
			if (mfCurrent.getFolderId().equals(mf.getFolderId())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (adapter != null) {
							adapter.setNotifyOnChange(false);
							adapter.remove(mf);
							adapter.add(0, mf);
							adapter.notifyDataSetChanged();
							adapter.setNotifyOnChange(true);

						}
					}
				});
			}
		}
	}

	/**
	 * Selects the photo before the current one; at index 0 or when the current one is not found,
	 * nothing changes.
	 */
	private void moveToLeft() {
		Logging.d("PhotoGalleryViewActivity", "moveToLeft");
		int current = findPosition(mfCurrent);
		if (current != -1) {
			if (current > 0) {
				moveTo(current - 1);
			}
		}
	}

	private void moveTo(int position) {
		Logging.d("PhotoGalleryViewActivity", "moveTo");
		gallery.setSelection(position);
	}

	@Override
	public void onMediaListFail(Exception e) {
		Logging.d("PhotoGalleryViewActivity", "onMediaListFail", e);
	}

	/**
	 * Full overlay: command bar, caption, tags (drawMediaTag draws them because statusView is 2)
	 * and, for "fb", the comment count on item 0.
	 */
	private void visibleOhterView() {

		clearCmdItem();
		viewCommandBar();
		captionView.setVisibility(View.VISIBLE);

		drawMediaTag(mfCurrent);
		enableTagClickListener();
		if (snsId.equals("fb")){
			setNumOnCmdItem(0, mfCurrent.getCommentCnt());
		}

		captionView.setText(mfCurrent.getTitle());

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getCmdItemSize() > 0)
					showCmdBarLayout();
				showTitle();
			}
		});

		displayTagView(true);
	}

	/**
	 * Caption and command bar without tags.
	 */
	private void withoutTagView() {
		clearCmdItem();
		viewCommandBar();

		captionView.setText(mfCurrent.getTitle());
		captionView.setVisibility(View.VISIBLE);

		if (snsId.equals("fb")){
			setNumOnCmdItem(0, mfCurrent.getCommentCnt());
		}
		if (getCmdItemSize() > 0)
			showCmdBarLayout();
		showTitle();

		displayTagView(false);
	}

	/**
	 * Clears the caption and hides the bar, title and tags.
	 */
	private void invisibleOtherView() {
		captionView.setText("");
		hideCmdBarLayout();
		hideTitle();
		displayTagView(false);
	}

	/**
	 * Queues one background job that refreshes the photo's details, sets mfCurrent to it and loads
	 * its original bitmap into imageCache; the manager's jobs are cleared before the new one is
	 * added.
	 */
	private void getOriginalPhoto(final int position, final MediaFile mf) {
		Logging.d("PhotoGalleryViewActivity", "getOriginalPhoto " + position);
		BackgroundJobManager manager = BackgroundJobManager.getInstance("gallery");

		Runnable currentFetchImageJob = new Runnable() {
			@Override
			public void run() {
				try {
					String picUrl = mf.getPicUrl();
					String fileId = mf.getFileId();

					mfCurrent = getMediaDetailFromServer(mf);

					// Missing URL or id on the list entry falls back to the values filled in by
					// getMediaDetailFromServer.
					if (picUrl == null || fileId == null) {
						picUrl = mfCurrent.getPicUrl();
						fileId = mfCurrent.getFileId();
					}

					if (snsId.equals("fb")){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setNumOnCmdItem(0, mfCurrent.getCommentCnt());
							}
						});
					}

					Bitmap temp = null;

					SoftReference<Bitmap> ref = imageCache.get(mf.getFileId());
					if( ref != null )
					{
						temp = ref.get();
					}
					
					// The spinner appears only when a download is needed; a cached original skips
					// straight to marking loading done.
					if (temp == null) {
						long tt = System.currentTimeMillis();
						Logging.d("PhotoGalleryViewActivity", "getReal image");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgress();
								showProgress();
							}
						});

						temp = mediaFacade.getOriginalMedia(snsId, picUrl);

						
						Logging.d(
								"PhotoGalleryViewActivity",
								"getReal image finished : "
										+ (System.currentTimeMillis() - tt));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgress();
							}
						});

						if (temp != null) {

							imageCache.put(fileId,
									new SoftReference<Bitmap>(temp));

						}

						// Rebuilds the gallery views so getView picks the new original from
						// imageCache.
						if (temp != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
					// Cleared only after success, so after a failure taps still do not cycle
					// statusView.
					isDataLoading = false;

				} catch (ServerConnectFail e) {
					Logging.e("PhotoGalleryViewActivity", "Original Image Loading fail ", e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					});
					ExceptionManager.processException(PhotoGalleryViewActivity.this, e, snsId, userId);
				} catch (InvalidResponseException e) {
					Logging.e("PhotoGalleryViewActivity", "Original Image Loading fail ", e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					});
					ExceptionManager.processException(PhotoGalleryViewActivity.this, e, snsId, userId);
				}
			}
		};
		Logging.d("click Test!!", "click Test!!");
		manager.clearJob();
		manager.addAndStartJob(currentFetchImageJob);
	}

	/**
	 * Records the position, cancels pending thumbnail work, re-requests placeholder images, and
	 * outside tag mode loads the selected photo's original.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Logging.d("PhotoGalleryViewActivity", "onItemSelected1 " + position);

		crtPosition = position;

		clearImageFetching();

		if (view != null && mItemsMissingImages.contains((ImageView) view)) {

			processMissingImageItems((ImageView) view);
		}

		if (isTagMode == false) {
			MediaFile mf;

			// Until the list has loaded, or when a from-folder position is negative, the current
			// file is used instead of indexing the list.
			if (doneMediaFileList && mediaFileList.size() > 0) {
				if ( !( bFromWhere == true && position < 0 ) ) {
					mf = mediaFileList.get(position);
				} else {
					mf = mfCurrent;
				}
			} else {
				mf = mfCurrent;
			}

			if (mf != null) {
				getOriginalPhoto(position, mf);
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Logging.d("PhotoGalleryViewActivity", "onNothingSelected ");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		Logging.d("PhotoGalleryViewActivity", "onItemClick " + position + "statusView == " + statusView);

		// each click cycles: hidden -> caption only -> caption with tags
		if (!isDataLoading) {

			// Each tap cycles 0 to 1 to 2 and back to 0, but only when the photo has finished
			// loading.
			if (statusView == 0) {
				statusView = 1;
			} else if (statusView == 1) {
				statusView = 2;
			} else if (statusView == 2) {
				statusView = 0;
			}

		}

		if (isTagMode == false) {
			MediaFile mf;
			// In from-folder mode a position of 0 or less means the single-item view, so mfCurrent
			// is used.
			if ( !(bFromWhere == true && position <= 0) ) {
				mf = mediaFileList.get(position);
			} else {
				mf = mfCurrent;
			}
			if (mf != null) {
				if (!isDataLoading)
					getOriginalPhoto(position, mf);

				if (!isDataLoading) {
					if (statusView == 0) {
						invisibleOtherView();
					} else if (statusView == 1) {
						withoutTagView();
					} else if (statusView == 2) {
						visibleOhterView();
					}
				}
			}
		}

	}

	/**
	 * The title returns to the album: in folder mode it opens the folder URI when known, otherwise
	 * the grid view with the folder kind as media_of_me; from-folder mode reopens the folder with
	 * its id and name. The activity finishes after starting either view.
	 */
	private View.OnClickListener titleOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (bFromWhere == false) {
					if (mediaFolder != null && mediaFolder.getUri() != null) {
						Intent intent = new Intent("android.intent.action.VIEW",
								mediaFolder.getUri());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("sns_id", snsId);
						intent.putExtra("user_id", userId);
						intent.putExtra("friends_id", mediaOwnerId);

						intent.putExtra("key_image_cnt", imageCnt);

						intent.putExtra("photo_gallery", "true");

						if (mediaFolder.getFolderKind() == 2)
							intent.putExtra("media_of_me", 2);

						startActivity(intent);
						finish();
					}
					else {

						Intent intent = new Intent(
								"com.lge.sns.media.action.PHOTO_GRIDE_VIEW");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						intent.putExtra("sns_id", snsId);
						intent.putExtra("user_id", userId);
						intent.putExtra("friends_id", mediaOwnerId);
						intent.putExtra("at_user_name", userName);

						intent.putExtra("key_image_cnt", imageCnt);
						intent.putExtra("photo_gallery", "true");

						if (isMediaOfMe == true) {
							intent.putExtra("media_of_me", 0);
						}

						if (mediaFolder != null) {
							if (mediaFolder.getFolderKind() == 0) {
								intent.putExtra("media_of_me", 0);
							} else if (mediaFolder.getFolderKind() == 1) {
								intent.putExtra("media_of_me", 1);
							} else if (mediaFolder.getFolderKind() == 2) {
								intent.putExtra("media_of_me", 2);
							}

						}

						startActivity(intent);
						finish();

					}
				} else {
					Intent intent = new Intent("android.intent.action.VIEW",
							mediaFolder.getUri());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("sns_id", snsId);
					intent.putExtra("user_id", userId);
					intent.putExtra("friends_id", mediaOwnerId);

					intent.putExtra("key_image_cnt", imageCnt);

					intent.putExtra("folder_id", folderId);
					intent.putExtra("folder_name", folderName);
					intent.putExtra("at_user_name", userName);
					intent.putExtra("from_where", "photo_gallery_view");
					if (mediaFolder.getFolderKind() == 2)
						intent.putExtra("media_of_me", 2);

					startActivity(intent);
					finish();
				}
			}
		};
	}

	@Override
	public void onMediaListStarted() {
		Logging.d("PhotoGalleryViewActivity", "onMediaListStarted");
		if (mediaFileList != null) {
			mediaFileList.clear();
		}
	}

	@Override
	public void onMediaListFinished(List<MediaFile> arg0, boolean arg1) {
		Logging.d("PhotoGalleryViewActivity", "onMediaListFinished");
		adapter = new PhotoViewAdapter(this, arg0);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gallery.setAdapter(adapter);
				gallery.setAlwaysDrawnWithCacheEnabled(true);

				int position = findPosition(mfCurrent);
				if (position >= 0) {
					gallery.setSelection(position, false);
				}
			}
		});

	}

	/**
	 * Runs on the loader thread: in folder and media-of-me modes it refreshes the list
	 * (media-of-me keeps the list from onCreate), builds the adapter outside from-folder mode, and
	 * hands off to doGetMediaFileFinish on the main thread.
	 */
	private Runnable doGetMediaFileList = new Runnable() {
		public void run() {
			Logging.d("#doGetMediaFileList", "mfCurrent.getFolderId() = "
					+ mfCurrent.getFolderId());
			if (isMediaOfMe == false) {
				mediaFileList = mediaFacade.getMediaFileList(snsId, userId,
						mediaOwnerId, mfCurrent.getFolderId(), 0);
			} // else mediaFileList was filled in onCreate
			if (bFromWhere == false) {
				adapter = new PhotoViewAdapter(PhotoGalleryViewActivity.this,
						mediaFileList);
			}
			mHandler.post(doGetMediaFileFinish);

		}
	};

	private Runnable doGetMediaFileFinish = new Runnable() {
		@Override
		public void run() {
			Logging.d("PhotoGalleryViewActivity", "doGetMediaFileFinish");

			// wait for the list loading thread to end
			boolean ret = false;
			Logging.d("##dogetMediaFileFinish", " ret = " + ret);
			// The loader thread posts this Runnable as its last step, so join returns once that
			// thread has ended; an interrupt just retries.
			while (ret == false) {
				try {
					if (mThreadGetMediaFileList != null) {
						mThreadGetMediaFileList.join();
					}
					ret = true;
				} catch (InterruptedException e) {
					Logging.e("PhotoGalleryViewActivity",
							"mThreadGetMediaFileList.join() - InterruptedException", e);
				}
			}

			Logging.d("##dogetMediaFileFinish", " bFromWhere = " + bFromWhere);

			if (bFromWhere == false) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (adapter != null) {
							// A restored index wins over the intent's file, for example
							// crtPosition 3 after recreation makes mfCurrent the fourth file,
							// except in the single-photo view.
							if (crtPosition != 9999 && aloneflag != true)
								mfCurrent = mediaFileList.get(crtPosition);
							int position = findPosition(mfCurrent);
							Logging.d("PhotoGalleryViewActivity",
									"crtPosition = " + crtPosition
											+ " // position = " + position);
							gallery.setAdapter(adapter);
							gallery.setAlwaysDrawnWithCacheEnabled(true);

							if (position >= 0)
								gallery.setSelection(position, true);
						}
					}
				});
			}

			imageCnt = mediaFileList.size();

			if (bFromWhere == true) {
				// From-folder mode updates the folder's file count and swaps the single-item
				// adapter for the full list.
				mediaFolder.setFileCnt(imageCnt);

				adapter = new PhotoViewAdapter(PhotoGalleryViewActivity.this,
						mediaFileList);
				if (adapter != null) {
					if (crtPosition != 9999 && aloneflag != true)
						mfCurrent = mediaFileList.get(crtPosition);
					int position = findPosition(mfCurrent);
					Logging.d("PhotoGalleryViewActivity", "crtPosition = "
							+ crtPosition + " // position = " + position);
					gallery.setAdapter(adapter);
					gallery.setAlwaysDrawnWithCacheEnabled(true);
					if (position >= 0) {
						gallery.setSelection(position, true);
					}
				}
			}

			// Clearing the static reference lets the next onResume start a fresh loader.
			mThreadGetMediaFileList = null;
			doneMediaFileList = true;

			// Title clicks are enabled only once the list is known.
			setClickOnTitleListener();
		}
	};

	/**
	 * Both outcomes leave edit mode the same way: session lists emptied, tags reset for refetch,
	 * normal bar, tag clicks back on, spinner closed and full gallery restored.
	 */
	private class MediaTagUpdateCallback implements
			IMediaFacade.MediaTagUpdateCallback {
		@Override
		public void onMediaTagUpdateFail(Exception e) {
			Logging.d("PhotoGalleryViewActivity",
					"onMediaTagUpdateFail ", e);
			ExceptionManager.processException(PhotoGalleryViewActivity.this, e,
					snsId, userId);

			// On failure the tags are also redrawn at once from the model.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tagPositionList.clear();
					removeTagList.clear();
					resetMediaFileTag();
					activityMode = 0;
					clearCmdItem();
					viewCommandBar();
					captionView.setText(mfCurrent.getTitle());
					enableTagClickListener();
					drawMediaTag(mfCurrent);
					taggingDialog.dismiss();
					flingOn();
				}
			});

		}

		@Override
		public void onMediaTagUpdateFinished() {
			Logging.d("PhotoGalleryViewActivity", "onMediaTagUpdateFinished ");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Counted before clearing so the request toast appears only when new tags were
					// posted.
					int tagcnt = tagPositionList.size();
					tagPositionList.clear();
					removeTagList.clear();
					resetMediaFileTag();
					activityMode = 0;
					clearCmdItem();
					viewCommandBar();
					captionView.setText(mfCurrent.getTitle());
					enableTagClickListener();
					taggingDialog.dismiss();
					if( tagcnt > 0 ) {
						Toast.makeText(PhotoGalleryViewActivity.this, R.string.tag_requested, Toast.LENGTH_LONG).show();
					}
					flingOn();
				}
			});
		}

		@Override
		public void onMediaTagUpdateStarted() {
			Logging.d("PhotoGalleryViewActivity", "onMediaTagUpdateStarted ");
		}
	}

	/**
	 * Session tag: display text, tagged user id and the percent position within the drawn image.
	 */
	private static class TagPosition {
		private String tagText;
		private String tagUserId;

		public TagPosition(String tag, String tagUserId, int x1, int y1) {
			this.tagText = tag;
			this.tagUserId = tagUserId;
			this.x1 = x1;
			this.y1 = y1;
		}

		private int x1;
		private int y1;

		public String getTagText() {
			return tagText;
		}

		public int getPosx1() {
			return this.x1;
		}

		public int getPosy1() {
			return this.y1;
		}

		public String getTagUserId() {
			return tagUserId;
		}
	}

	/**
	 * Places a new tag at the saved touch point and records its percent position; the drawn size,
	 * padding and display coordinates come from addTagEventHandler.
	 */
	private void addMediaTag(String displayName, String displayUserid,
			boolean tagPosition) {

		View convert = mInflater.inflate(R.layout.media_tag, null);
		Logging.d("PhotoGalleryViewActivity",
				"addMediaTag convert!!!!" + convert);
		TextView Tag = ((TextView) convert.findViewById(R.id.tag_info));
		ImageView closeImage = (ImageView) convert.findViewById(R.id.tag_close);

		imageViewWidth = display.getWidth();
		imageViewHeight = display.getHeight() - Util.convertToPixel(38, this);

		Logging.d("add media tag !!!", "displayUserid=======" + displayUserid);
		if (displayName != null) {
			TagInfo.put(displayName, displayUserid);
		}
		Tag.setText(displayName);
		convert.setTag(displayName);

		// Touch point relative to the drawn image, using the padding computed at touch time minus
		// 12 dp; with paddingX 0, 12 dp = 12 px and a touch at x = 252, covert_posX is 240.
		float covert_posX = displayX
				- (paddingX + Util.convertToPixel(12, this));
		float covert_posY = displayY - paddingY;

		float covertImageWidth = 0;
		float covertImageHeight = 0;

		// These branches recompute the drawn size; the padding values set here are read by later
		// code, since covert_posX and covert_posY have already been taken.
		if (originalWidth > originalHeight) {
			covertImageWidth = imageViewWidth;
			covertImageHeight = (float) ((float) imageViewWidth / (float) originalWidth)
					* originalHeight;
			paddingY = (imageViewHeight - (int) covert_posY) / 2;
		} else if (originalWidth <= imageViewWidth && originalHeight <= imageViewHeight) {
			covertImageHeight = imageViewHeight;
			covertImageWidth = ((float) imageViewHeight / (float) originalHeight)
					* originalWidth;
			paddingX = (imageViewWidth - (int) covert_posX) / 2;
		} else {
			if (imageViewHeight > 480) {
				imageViewHeight = originalHeight
						- Util.convertToPixel(38, this);
			} else {
				imageViewHeight = (int) (originalHeight * 0.67)
						- Util.convertToPixel(38, this);
			}
			covertImageHeight = imageViewHeight;
			covertImageWidth = ((float) imageViewHeight / (float) originalHeight)
					* originalWidth;
			paddingX = (imageViewWidth - (int) covert_posX) / 2;
			paddingY = (display.getHeight() - imageViewHeight) / 2;
		}

		// tag position stored as a percentage of the drawn image size
		float posX_memory = (float) ((float) covert_posX / (float) covertImageWidth) * 100;
		// Continuing the example, 240 of a 480-wide image is 50, so the tag stores x = 50; values
		// are truncated to ints.
		float posY_memory = (float) ((float) covert_posY / (float) covertImageHeight) * 100;
		Tag.setTag(new int[] { (int) posX_memory, (int) posY_memory });

		closeImage.setOnClickListener(closeImageOnClickListener(displayName));
		closeImage.setTag(displayName);

		TagPosition calTagPos = new TagPosition(displayName, displayUserid,
				(int) posX_memory, (int) posY_memory);
		// The record lets saveMediaTag post this tag and deleteMediaTag cancel it.
		if (calTagPos != null) {
			tagPositionList.add(calTagPos);
		}

		// Width estimate of 10 dp per character with a 133 dp minimum, so a 5-character name gets
		// 133 dp.
		int textWidth = Tag.getText().toString().length() * Util.convertToPixel(10, this);
		
		if ( textWidth < (int)Util.convertToPixel(133, this) )
			textWidth = Util.convertToPixel(133, this);
		
		int rowHeight = Util.convertToPixel(45, this);
		
		int left, top, right, bottom;
		
		// Same centring and overflow rules as the other tag layouts, but from the raw touch
		// coordinates.
		left = (int) displayX - textWidth / 2 + Util.convertToPixel(12, this);
		top = (int) displayY - rowHeight / 2;
		if( left < 0 ) left = 0;
		if( top < 0 ) top = 0;
		
		right = imageViewWidth - left - textWidth - Util.convertToPixel(12, this);
		bottom = imageViewHeight - top -rowHeight;
		
		if( right < 0 ) {
			left += right/2;
			right = 0;
		}
		if( bottom < 0 ) {
			top -= rowHeight/2;
			bottom = 0;
		}
		
		Logging.d("PhotoGalleryViewActivity", "margin : " + left + " " + top + " " + right + " " + bottom);
		
        RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        textLayout.setMargins(left, top, right, bottom);
		
		// New tags go to the front of the layout's children.
		llayout.addView(convert, 0, textLayout);
		Tag.setOnClickListener(tagClickListener);
	}

	/**
	 * Runs on the background job thread. It returns mf itself, filling in tags, comment count, URL
	 * and title: existTag 1 means no tags were found, 2 means tags are present, and 3 forces a
	 * server fetch.
	 */
	private MediaFile getMediaDetailFromServer(MediaFile mf) {
		int position = findPosition(mf);

		MediaFile mediaFile = null;

		List<MediaFileTag> temp = mf.getMediaFileTag();

		if (temp == null && mf.getExistTag() != 1) {
			SoftReference<ArrayList<MediaFileTag>> ref = tagCache.get(mf
					.getFileId());

			if (ref != null) {
				temp = ref.get();
			}

			// The server is asked only when the tag cache misses, a refresh was requested, or the
			// file has no title yet; failures are reported and leave temp as cached.
			if (temp == null || mf.getExistTag() == 3 || mf.getTitle() == null) {
				try {
					if (isMediaOfMe) {
						mediaFile = mediaFacade.getMediaOfMeMediaFile(snsId, userId, mediaOwnerId, mf
										.getFileId(), mediaType);
					} else {
						mediaFile = mediaFacade.getMediaFileFromServer(snsId, userId,
								mediaOwnerId, mf.getFolderId(), mf.getFileId());
					}
				} catch (ServerConnectFail e) {
					Logging.e("PhotoGalleryViewActivity", "Image Loading fail ", e);
					ExceptionManager.processException(
							PhotoGalleryViewActivity.this, e, snsId, userId);
				} catch (InvalidResponseException e) {
					Logging.e("PhotoGalleryViewActivity", "Image Loading fail ", e);
					ExceptionManager.processException(
							PhotoGalleryViewActivity.this, e, snsId, userId);
				}

				if (mediaFile != null) {
					temp = mediaFile.getMediaFileTag();
					mf.setCommentCnt(mediaFile.getCommentCnt());
					mf.setPicUrl(mediaFile.getPicUrl());
					mf.setTitle(mediaFile.getTitle());
				}

				if (temp != null) {
					tagCache.put(mf.getFileId(),
							new SoftReference<ArrayList<MediaFileTag>>((ArrayList<MediaFileTag>) temp));
				}
			}

			// Records the outcome so that a file with no tags (1) is not checked again.
			if (temp != null) {
				mf.setExistTag(2);
			} else
				mf.setExistTag(1);

			mf.setMediaFileTag(temp);

			// In folder mode the list slot of this file is refreshed.
			if (bFromWhere == false && mediaFileList != null)
				synchronized (mediaFileList) {
					mediaFileList.remove(position);
					mediaFileList.add(position, mf);
				}
		}

		return mf;
	}

	/**
	 * Draws the tags of mf as views over the photo, only when editing or in status 2.
	 */
	private void drawMediaTag(MediaFile mf) {
		 
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// isComment is a one-shot flag set in onResume after comments, which keeps the
				// existing views instead of clearing them once.
				if (isComment)
					isComment = false;
				else
					clearTagView();
			}
		});

		imageViewWidth = display.getWidth();
		imageViewHeight = display.getHeight() - Util.convertToPixel(38, this);

		// Outside editing and full overlay no tags are drawn, and loading is marked done.
		if (activityMode != 1 && statusView != 2 )
		{
			isDataLoading = false;
			return;
		}

		Logging.d("PhotoGalleryViewActivity", "drawMediaTag");
		Logging.d("PhotoGalleryViewActivity", "imageViewWidth = "
				+ imageViewWidth);
		Logging.d("PhotoGalleryViewActivity", "imageViewHeight = "
				+ imageViewHeight);
		
		List<MediaFileTag> temp = mf.getMediaFileTag();

		// The photo's list index; views are added later only if this is still the selected
		// position.
		int position = findPosition(mf);

		if (temp != null && temp.size() != 0) {
			View v = gallery.getSelectedView();

			if (v != null) {

				MediaFile f = (MediaFile) v.getTag();

				SoftReference<Bitmap> ref = imageCache.get(f.getFileId());
				Bitmap photo = null;
				if( ref != null )
				{
					photo = ref.get();
				}

				if (photo == null) {
					try {
						photo = mediaFacade.getOriginalMedia(snsId,
								mf.getPicUrl());
					} catch (ServerConnectFail e) {
						Logging.e("PhotoGalleryViewActivity", "Image Loading fail ", e);
						ExceptionManager.processException(
								PhotoGalleryViewActivity.this, e, snsId, userId);
					} catch (InvalidResponseException e) {
						Logging.e("PhotoGalleryViewActivity", "Image Loading fail ", e);
						ExceptionManager.processException(
								PhotoGalleryViewActivity.this, e, snsId, userId);
					}
				}

				if (photo != null) {

					originalWidth = photo.getWidth();
					originalHeight = photo.getHeight();

					paddingX = 0;
					paddingY = 0;

					float covertImageWidth = 0;
					float covertImageHeight = 0;

					Logging.v("PhotoGalleryViewActivity",
							"ImageView=======================>[O.W] : " + originalWidth
									+ "[O.H]: " + originalHeight + "[I.W] : "
									+ imageViewWidth + "[I.H] :"
									+ imageViewHeight);

					// The fit is recomputed for each tag; the last branch changes imageViewHeight,
					// so later tags use the adjusted area.
					for (MediaFileTag c : temp) {
						if (originalWidth > originalHeight) {
							covertImageWidth = imageViewWidth;
							covertImageHeight = (float) ((float) imageViewWidth / (float) originalWidth)
									* originalHeight;
							paddingY = (imageViewHeight - (int) covertImageHeight) / 2;
						} else {

							Logging.d("#debug", "before originalWidth="
									+ originalWidth);
							Logging.d("#debug", "before originalHeight="
									+ originalHeight);
							Logging.d("#debug", "before imageViewWidth="
									+ imageViewWidth);
							Logging.d("#debug", "before imageViewHeight="
									+ imageViewHeight);

							if (originalWidth <= imageViewWidth
									&& originalHeight <= imageViewHeight) {
								covertImageHeight = imageViewHeight;
								covertImageWidth = ((float) imageViewHeight / (float) originalHeight)
										* originalWidth;
								paddingX = (imageViewWidth - (int) covertImageWidth) / 2;
							} else {

								if (imageViewHeight > 480) {
									imageViewHeight = photo.getHeight()
											- Util.convertToPixel(38, this);
								} else {
									// For "ms" in landscape the 38 dp is not subtracted.
									if (snsId.equals("ms") && CURR_ORI == 2) {
										imageViewHeight = (int) (photo.getHeight() * 0.67);
									} else {
										imageViewHeight = (int) (photo.getHeight() * 0.67)
												- Util.convertToPixel(38, this);
									}
								}
								Logging.d("####debug",
										"after imageViewHeight="
												+ imageViewHeight);
								covertImageHeight = imageViewHeight;
								covertImageWidth = ((float) imageViewHeight / (float) originalHeight)
										* originalWidth;
								paddingX = (imageViewWidth - (int) covertImageWidth) / 2;
								paddingY = (display.getHeight() - imageViewHeight) / 2;
							}
						}

						float covert_posX_temp;
						float covert_posY_temp;
						// "ms" tags hold pixel rectangles in the original photo, converted to a
						// centre percentage; other networks already store percentages in posx1 and
						// posy1.
						if (snsId.equals("ms")) {
							Rect rect = new Rect();
							rect = convertToPercentPosition(c.getPosx1(),
									c.getPosy1(), c.getPosx2(), c.getPosy2(),
									originalWidth, originalHeight);
							covert_posX_temp = rect.left;
							covert_posY_temp = rect.top;
							covert_posX_temp = (float) ((float) covertImageWidth
									* covert_posX_temp / 100);
							covert_posY_temp = (float) ((float) covertImageHeight
									* covert_posY_temp / 100);
						} else {
							covert_posX_temp = (float) ((float) covertImageWidth
									* c.getPosx1() / 100);
							covert_posY_temp = (float) ((float) covertImageHeight
									* c.getPosy1() / 100);
						}

						// The 12 dp shift is applied here, so the left margin below is centred
						// without adding it again.
						final float display_PosX = covert_posX_temp + paddingX
								+ Util.convertToPixel(12, this);

						final float display_PosY = covert_posY_temp + paddingY;

						final View convert = mInflater
								.inflate(R.layout.media_tag, null);
						TextView Tag = ((TextView) convert
								.findViewById(R.id.tag_info));
						ImageView closeImage = (ImageView) convert
								.findViewById(R.id.tag_close);
						String tempDisplay = c.getTagText();

						Logging.d("draw media tag",
								"draw media tag : c.getTagText() ="
										+ c.getTagText());
						Logging.d("draw media tag",
								"draw media tag : tempDisplay =" + tempDisplay);
						
						if (tempDisplay != null) {
							TagInfo.put(tempDisplay, c.getTagUserId());
						}
						
						Tag.setText(tempDisplay);
						// The raw posx1 and posy1 are stored on the view; removeTagView and
						// deleteMediaTag match on these values.
						Tag.setTag(new int[] {c.getPosx1(), c.getPosy1()});
						convert.setTag(tempDisplay);
						
						closeImage
								.setOnClickListener(closeImageOnClickListener(tempDisplay));

						closeImage.setTag(tempDisplay);
						closeImage.setVisibility(View.GONE);
						
						RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

						int textWidth = Tag.getText().toString().length() * Util.convertToPixel(10, this);
						
						int rowHeight = Util.convertToPixel(45, this);
						
						if ( textWidth < (int) Util.convertToPixel(133, this) )
							textWidth = Util.convertToPixel(133, this);
						
						int left, top, right, bottom;
						
						left = (int) display_PosX - textWidth / 2;
						top = (int) display_PosY - rowHeight / 2;
						if( left < 0 ) left = 0;
						if( top < 0 ) top = 0;
						
						right = imageViewWidth - left - textWidth;
						bottom = imageViewHeight - top -rowHeight;
						
						if( right < 0 ) {
							left += right/2;
							right = 0;
						}
						if( bottom < 0 ) {
							top -= rowHeight/2;
							bottom = 0;
						}
						
						Logging.d("PhotoGalleryViewActivity", "margin : " + left + " " + top + " " + right + " " + bottom + " " + tempDisplay);
						
				        textLayout.setMargins(left, top, right, bottom);

						final RelativeLayout.LayoutParams layout = textLayout;
						// Captured for the UI-thread check, because the selection may change
						// before the Runnable runs.
						final int finposition = position;

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int current = gallery
										.getSelectedItemPosition();

								// add the tag only if the same photo is still selected
								if (current == finposition) {
									llayout.addView(convert, 0, layout);

									TextView Tag = (TextView) convert
											.findViewById(R.id.tag_info);
									Tag.setOnClickListener(tagClickListener);
								 
								}
							}
						});

					}

				}

			}

		}

		// Reached when all tags have been handed to the UI thread, or when there was nothing to
		// draw.
		isDataLoading = false;

	}

	/**
	 * Returns the centre of a pixel rectangle as percentages of the photo size in left and top;
	 * for x1 = 100, x2 = 300 on an 800-wide photo the centre is 200 and left is 25. right and
	 * bottom are 0.
	 */
	private Rect convertToPercentPosition(float x1, float y1, float x2,
			float y2, int photoWidth, int photoHeight) {
		Logging.d("convertToPercentPosition", "convertToPercentPosition");
		float halfWidth = photoWidth;
		float halfHeight = photoHeight;

		float tagImageWidth = (float) (x2 - x1);
		float tagImageHeight = (float) (y2 - y1);

		// center of the tag rectangle
		float tagImagePercentWidth = (float) (tagImageWidth / 2.0f + x1);
		float tagImagePercentHeight = (float) (tagImageHeight / 2.0f + y1);
		// convert to percent
		int left = (int) ((tagImagePercentWidth / halfWidth) * 100);
		int top = (int) ((tagImagePercentHeight / halfHeight) * 100);

		return new android.graphics.Rect(left, top, 0, 0);
	}

	/**
	 * Changes visibility only when it differs, for both show and hide.
	 */
	private void showTitle() {
		if (titleLayout != null && titleLayout.getVisibility() == View.GONE)
			titleLayout.setVisibility(View.VISIBLE);
	}

	private void hideTitle() {
		if (titleLayout != null
				&& titleLayout.getVisibility() == View.VISIBLE)
			titleLayout.setVisibility(View.GONE);
	}

	/**
	 * Both orientations use half the display height.
	 */
	private void currentProgressbarY() {
		if (CURR_ORI == 2) {
			PROGBARY = display.getHeight() / 2;
		} else {
			PROGBARY = display.getHeight() / 2;
		}
	}

	/**
	 * Makes a new popup only when none is showing; the show is posted to the UI thread because
	 * getOriginalPhoto calls this from its job thread.
	 */
	private void showProgress() {
		if (progPop == null || !progPop.isShowing()) {
			pb = new ProgressBar(this);
			pb.setIndeterminate(false);
			progPop = new PopupWindow(pb, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progPop.setTouchable(false);
						progPop.showAtLocation(gallery, Gravity.TOP, 0,
								PROGBARY);
					}
				});
			}
		}
	}

	/**
	 * Posted to the UI thread so the background job can call it; does nothing when no popup is
	 * showing.
	 */
	private void dismissProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progPop != null) {
					if (progPop.isShowing()) {
						progPop.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Moves a visible popup to the current PROGBARY after a rotation.
	 */
	private void updateProgressBar() {
		if (progPop != null && progPop.isShowing()) {
			progPop.update(0, PROGBARY, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
	}

}
