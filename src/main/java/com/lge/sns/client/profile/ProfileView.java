package com.lge.sns.client.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.client.feed.ContextCache;
import com.lge.sns.util.Logging;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Profile screen with wall, info and photo tabs; it receives scroll events and profile, feed and
 * media update callbacks.
 */
public class ProfileView extends Sns_Lime_Common_Activity implements
		AbsListView.OnScrollListener, IFeedFacade.FeedAttachmentUpdateListener,
		IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedUpdateListener,
		IMediaFacade.MediaFolderUpdateListener,
		IMediaFacade.MediaUpdateCallback,
		IProfileFacade.FriendEntryUpdateListener,
		IProfileFacade.ProfileUpdateListener {
	private IProfileFacade mProfileFacade;
	private IFeedFacade mFeedFacade;
	private IMediaFacade mMediaFacade;
	private IAccountFacade mAccountManager;
	private AccountUpdateListener mAccountUpdateListener;
	private static SnsManager snsManager = SnsManager.getInstance();

	private static ExecutorService sImageFetchThreadPool;

	private boolean isMainAccount = false;
	/**
	 * Static, so thumbnails stay in this map across instances until removed.
	 */
	private final static HashMap<String, Bitmap> attachThumbMap = new HashMap<String, Bitmap>();

	private static String INFO = "info";
	private static String PHOTO = "photo";
	private static String WALL = "wall";
	/**
	 * Static, so the last scroll state is shared by every instance of this screen.
	 */
	private static int mListViewScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private Button wallButton;
	private Button infoButton;
	private Button photoButton;
	public AlertDialog mutualDialog;

	/**
	 * Public and static; any class can read or change it, and it outlives each activity.
	 */
	public static final Map<String, Date> updateMap = new HashMap<String, Date>();
	private LinearLayout ll;

	private String mUserId;
	private String mOwnerId;
	private String mSnsId;

	private boolean myProfile = false;
	private boolean isDelOk = false;
	private Thread mThreadDelete = null;
	private Thread mThreadLike = null;
	private ProgressBar progress = null;
	private Feed selectedFeed;
	private String sPhoneNo;
	private String gTalk;
	private String email;
	private Intent callIntent;

	private LinearLayout mMainLayout;
	private LinearLayout mContentInfoView = null;
	private LinearLayout mContentAlbumView = null;
	private LinearLayout mContentWallView = null;
	private Profile mProfile;
	private ListView mListView;
	private ListView mListViewInfo;
	private ListView mListViewPhoto;
	private Display display;

	private View pHeader;
	private View emptyLayout;
	private TextView emptyView;

	private WallListAdapter mWallAdapter;
	private InfoListAdapter mInfoAdapter;
	private PhotoListAdapter mPhotoAdapter;
	private WriteListAdapter wAdapter;

	private ImageView mImageView;

	private LayoutInflater mInflater;

	private boolean mNextPage;

	private ImageFetchHandler mImageFetchHandler = new ImageFetchHandler();
	private TextView uploadTime;
	private TextView message;
	private TextView seeMore;
	private TextView mutualCnt;

	private final Handler mHandler = new Handler();

	private int PROGBAR_Y = 500;
	private int CURR_ORI = 0;

	private boolean fEndWallLoading = false;
	private boolean fEndPhotoLoading = false;

	private List<Feed> feedList = new ArrayList<Feed>();
	private List<MediaFile> photoList = new ArrayList<MediaFile>();
	private List<MediaFolder> mediaFolders = new ArrayList<MediaFolder>();
	private ArrayList<FriendEntry> mutualList = new ArrayList<FriendEntry>();

	private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();
	private HashMap<String, String> commentListForDel = new HashMap<String, String>();

	private ImageLoader mImageFetcher;

	private boolean hasMoreOld = false;
	private boolean modeAdd = false;
	private int nPageNum = 1;

	private Map<String, String> profileInfo;

	private boolean isCheckBoxDisplay = false;
	private String mSelectMenu = "";

	private boolean isOpenWallTab = false;
	private boolean isOpenAlbumTab = false;
	private boolean runNotify = false;
	private RelativeLayout editStatus;
	private View footerView;
	private QuickSnsBadge quickMainFrame;
	private LinearLayout statusBg;
	private ImageView avartarView;
	private TextView updateStatusEdit;
	private ImageView snsIcon;

	private Button moreButton;
	private Button acpBtn;
	private Feed statusFeed;

	/**
	 * Keys for each row map in mMutualAdapterList.
	 */
	final String MUTUAL_IMAGE_VIEW = "imageView";
	final String MUTUAL_FRIEND_NAME = "friendName";
	final String MUTUAL_FRIEND_ID = "friendId";
	final String MUTUAL_AVARTAR_URL = "URL";
	private List<HashMap<String, Object>> mMutualAdapterList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Soft references let the system reclaim cached bitmaps under memory pressure, so a lookup can
	 * yield a cleared reference.
	 */
	private HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
	SimpleAdapter mSA;
	private IconItemAdapter itemAdapter;

	private LinearLayout addLay;

	private ImageView addFriendsBtn;
	private String positionFromServerView;
	private String reqPos;
	private int nReq;

	private Button mOldFeedsBtn;
	private boolean isNull = false;
	private int lastPos = 0;

	private boolean ingDel = false;

	private ProgressBar pb;
	private PopupWindow progPop;
	private int HEADER_HEIGHT = 0;

	private boolean isEmpty = false;

	private TextView displayName;

	private int textfield_default = 0;
	private int textfield_pressed = 0;
	private int textfield_selected = 0;

	private int add_friend_pre = 0;
	private int mPage;
	private ContextCache mStringCache;

	private AdapterView.AdapterContextMenuInfo info;

	boolean updating = false;
	int count = 0;

	/**
	 * Blocks the calling thread until the like worker ends. An interrupt is logged and the join is
	 * retried, so this returns only after the thread has finished or when none was set.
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
	 * Same join-and-retry as the like runnables, for the delete worker; mThreadDelete is cleared
	 * only after the join succeeds.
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

	public View.OnTouchListener wallBtnClickListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Logging.d("ProfileView", "wallBtnClickListener3 click..");
			boolean handled;
			// Touches are ignored while WALL is already selected or a notify pass is running.
			// Returning false lets the view's own touch handling go on; returning true consumes
			// the event.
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

	public View.OnTouchListener infoBtnClickListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Logging.d("ProfileView", "infoBtnClickListener3 click..");
			// Unlike the wall and photo listeners, this one does not check runNotify, and it
			// always consumes the event.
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
			// runNotify is held true during the refresh so the wall and photo tabs ignore touches
			// until it ends.
			runNotify = true;
			// A folder with id "empty" gives the adapter one row to draw, and isEmpty records that
			// the list holds only that placeholder.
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

	public View.OnClickListener thumbPhotoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showUploadSelector();
		}
	};

	// nReq: 1 = request in progress, 3 = request sent, 4 = request failed
	View.OnTouchListener addFriTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled;
			// A touch from any other view puts the add-friend button back to its normal look.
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
					// nReq is set before the worker starts, so later touches fall into the branch
					// above until the request is answered.
					nReq = 1;
					addFriendsBtn.setImageResource(R.drawable.spinner_black_20);
					addFriendsBtn.setBackgroundResource(R.drawable.facebook_btn_add_friend_nor);
					addFriendsBtn.setEnabled(false);
					Intent tempIntent = new Intent();
					tempIntent.putExtra("list_position", positionFromServerView);
					tempIntent.putExtra("fromProfile", true);
					// The result reports success with fromProfile true before the server replies;
					// on failure it is replaced by an intent with fromProfile false.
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
								// Only a return value of 3 hides the button and marks the request
								// as sent.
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
								// nReq and the result are set on the worker thread; view changes
								// go through runOnUiThread.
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

	View.OnClickListener oldFeedOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// lastPos 0 means no position was recorded by notifyJob yet.
				if (lastPos != 0) {
					mListView.requestFocus();
					mListView.setSelection(lastPos);
				}
				// The button stays disabled until notifyJob re-enables it when hasMoreOld is true.
				mOldFeedsBtn.setEnabled(false);
				modeAdd = true;
				changeProgressLocation(WALL);
				showProgress();
				// nPageNum starts at 1, so the first press asks for page 2.
				nPageNum++;
				mFeedFacade.getFeedList(mSnsId, mUserId, mOwnerId, "wall", "all", nPageNum, ProfileView.this);
				mListView.requestFocus();
			} catch (SnsException e) {
				e.printStackTrace();
			}
		}
	};

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// list position is offset by one for the header view
			int index = position - 1;
			selectedFeed = mWallAdapter.getChild(index);
			// In checkbox mode a tap toggles the feed in the delete list instead of opening
			// comments, and getView redraws the row to show the new state.
			if (selectedFeed != null && !isCheckBoxDisplay) {
				goToComment(selectedFeed);
			} else if (isCheckBoxDisplay) {
				addNRemoveDelList(selectedFeed);
				mWallAdapter.getView(index, view, parent);
			}
		}
	};

	Runnable notifyJob = new Runnable() {
		@Override
		public void run() {
			// Runs under the activity's monitor; runNotify blocks wall and photo tab switches for
			// the whole pass.
			synchronized (ProfileView.this) {
				runNotify = true;
				if (mSelectMenu.equals(INFO)) {
					mInfoAdapter.notifyDataSetChanged();
					mListViewInfo.requestFocus();
				} else if (mSelectMenu.equals(WALL)) {
					// The placeholder is added only after loading has ended, so an empty list
					// mid-load is not shown as empty.
					if (feedList != null && feedList.isEmpty() && fEndWallLoading) {
						Logging.d("SU", "empty view add");
						Feed feed = new Feed();
						feed.setFeedId("empty");
						feedList.add(feed);
						isEmpty = true;
					}
					// Reset on every pass so the flag reflects only the current list.
					isDelOk = false;
					int nSize = 0;
					if (feedList != null) {
						nSize = feedList.size();
					}
					// deleting is allowed once any real feed was written by its owner
					for (int i = 0; i < nSize; i++) {
						Feed feed = feedList.get(i);
						// The placeholder is skipped, and only a feed whose owner and author match
						// enables deletion.
						if (!feed.getFeedId().equalsIgnoreCase("empty")
								&& feed.getOwnerId().equals(feed.getAuthorId())) {
							isDelOk = true;
							break;
						}
					}
					mListView.requestFocus();
					mWallAdapter.notifyDataSetChanged();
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
				// Computed whichever tab is selected. With one header row, n feeds and one row
				// after them, the count is n + 2, so lastPos is n, the list position of the last
				// feed; for example 5 feeds give a count of 7 and lastPos 5.
				lastPos = mListView.getCount() - 2;
				runNotify = false;
				setEmptyLayout();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logging.d("SU", "ProfileView onCreate");
		Context mContext = getApplicationContext();
		mStringCache = new ContextCache(mContext);

		setTitleBarStyle(0);
		super.onCreate(savedInstanceState);
		initManager();
		// initManager can set isNull; the activity then finishes without building its layout.
		if (isNull) {
			Logging.d("SU", "Finish");
			finish();
		} else {
			initLayout();
		}
	}

}
