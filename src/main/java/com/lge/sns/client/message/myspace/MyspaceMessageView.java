/*
 * Shows one message thread for a social network account as a list of bubbles, and lets the user
 * reply to the sender or to all recipients. onCreate reads the account and thread from the
 * launching intent. It then either opens login for a result or goes straight to init, which builds
 * the list, registers this activity as the message listener and starts a worker thread that loads
 * the thread. The facade reports messages through listener callbacks off the main thread, and each
 * list change is posted to mHandler. Missing avatars are fetched on separate threads into a static
 * soft-reference cache and applied through a FETCH_IMAGE_START message.
 */
package com.lge.sns.client.message.myspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Recipient;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.ProgressWaitLoad;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.util.FileUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Acts both as scroll listener, pausing avatar fetching while the list flings, and as message
 * update listener. The im_bIsOnFinished flag, set by the finish and fail callbacks, gates the
 * reply buttons and switches new messages from top insertion to id-ordered placement.
 */
public class MyspaceMessageView extends Sns_Lime_Common_Activity implements AbsListView.OnScrollListener, IMessageFacade.MessageUpdateListener {
	/* target constants */
	private static final int DIALOG_LOG_OUT   = 10;

	/**
	 * Request codes for startActivityForResult; onActivityResult runs init only for REQUEST_LOGIN
	 * with RESULT_OK and ignores REQUEST_SEND results.
	 */
	private static final int REQUEST_LOGIN    = 100;
	private static final int REQUEST_SEND     = 101;

	/**
	 * Menu item ids; MENU_SETTINGS is added only when the account is the main one.
	 */
	private static final int MENU_HOME        = 0;
	private static final int MENU_SETTINGS    = 1;
	private static final int MENU_LOG_OUT     = 2;

	/* properties */
	private IMessageFacade        mMessageFacade        = null;
	private IProfileFacade        mProfileFacade        = null;
	private IAccountFacade        mAccountFacade        = null;

	private LinearLayout          im_oMainLayout        = null;
	private LayoutInflater        im_oInflater          = null;
	private ListView              im_olistView          = null;
	private ViewAdapter           im_oAdapter           = null;
	/**
	 * Backing list of the adapter built in init; the callbacks scan it for duplicates and
	 * insertion points, while every edit goes through the adapter on the main thread.
	 */
	public ArrayList<com.lge.sns.agent.message.Message> im_oMessageEntryList  = new ArrayList<com.lge.sns.agent.message.Message>();
	private ProgressWaitLoad      im_oWaitLoad          = null;

	/**
	 * Sender from the intent, used by Reply and as the fallback for Reply all when no recipients
	 * come back.
	 */
	private String                im_sRecipientId       = null;
	private String                im_sRecipientName     = null;
	/**
	 * Comma-joined ids and names written by readRecipientAll.
	 */
	private String                im_sRecipientAllId    = null;
	private String                im_sRecipientAllName  = null;
	private String                im_sThreadId          = null;
	private String                im_sMsgMode           = null;
	private String                im_sTitle             = null;
	private String                im_sMsgBody           = null;
	private String                mSnsId                = null;
	private String                mUserId               = null;
	private boolean               im_bIsMainAccount     = false;
	/**
	 * Cleared when a load starts and set by onMessageFinished or onMessageFail; both reply buttons
	 * do nothing while it is false.
	 */
	private boolean               im_bIsOnFinished      = false;
	private boolean               im_bIsSending         = true;
	
	/**
	 * Registered only on the already-logged-in path of onCreate, so it stays null after the login
	 * path and onDestroy removes it only when set.
	 */
	private AccountUpdateListener mAccountUpdateListener = null;

	// image fetching
	private static final HashMap<String, SoftReference<Bitmap>> im_oImageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Static, so one scroll state is shared by every instance; getView starts no avatar fetch
	 * while it is SCROLL_STATE_FLING.
	 */
	private static int                                          mListViewScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Avatar views currently showing the placeholder; they are re-requested when scrolling becomes
	 * idle or touch-driven, and removed once a bitmap is set.
	 */
	private HashSet<ImageView>                                  mItemsMissingImages = new HashSet<ImageView>();
	/**
	 * asynchronous image fetching handler
	 */
	private static final int    FETCH_IMAGE_START = 1;
	/**
	 * Runs on the main thread. A FETCH_IMAGE_START message carries the ImageView to fill. The
	 * owner id is read again from the view's tag, because a recycled row may have been rebound
	 * since the fetch started. The bitmap is set only if the cache still holds it and the tag
	 * still names that owner. A cleared soft reference is dropped from the cache, and the view
	 * keeps its placeholder.
	 */
	private Handler mHandler                      = new Handler() {
		public void handleMessage(Message pm_oMsg) {
			// Messages handled after finish() are ignored.
			if (!isFinishing()) {
				switch (pm_oMsg.what) {
				case FETCH_IMAGE_START:
					ImageView   lm_imgAvatar  = (ImageView) pm_oMsg.obj;
					if (lm_imgAvatar != null) {
						String   lm_sOwnerId = (String)lm_imgAvatar.getTag();
	
						if (lm_sOwnerId != null) {
							SoftReference<Bitmap> imgRef = im_oImageCache.get(lm_sOwnerId);
	
							if (imgRef != null) {
								Bitmap   lm_oAlbumTemp  = (Bitmap)imgRef.get();
	
								if (lm_oAlbumTemp == null)
									im_oImageCache.remove(lm_sOwnerId); // failed soft-reference
								else {
									synchronized (lm_imgAvatar) { // double check of tag for exact set
										String   currentAlbumEntryId  = (String)lm_imgAvatar.getTag();
										if (    currentAlbumEntryId.equals(lm_sOwnerId)) {
											lm_imgAvatar.setImageBitmap(lm_oAlbumTemp);
											mItemsMissingImages.remove(lm_imgAvatar);
										}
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
	};

	/* implementations */
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle icicle) {
		setTitleBarStyle(1);
		super.onCreate(icicle);
		Logging.d("Myspace.MessageView", "onCreate");

		/* facades to agent */
		mMessageFacade = SnsManager.getInstance().getMessage(this);
		mProfileFacade = SnsManager.getInstance().getProfile(this);
		mAccountFacade = SnsManager.getInstance().getAccount(this);

		im_oMainLayout = getMainLayout();

		im_oInflater = LayoutInflater.from(this);

		/* remove all views */
		if (im_oMainLayout.getChildCount() != 0) {
			im_oMainLayout.removeAllViews();
		}

		// Inflates the common message layout into the emptied main layout and hides its bottom
		// bar; the reply buttons live in the command bar built by createCmdBar.
		View  lm_oView  = im_oInflater.inflate(R.layout.msg_view_common, im_oMainLayout, false);
		im_oMainLayout.addView(lm_oView);

		LinearLayout layoutBottomBar = (LinearLayout)findViewById(R.id.layout_bottom);
		layoutBottomBar.setVisibility(View.GONE);

		Intent lm_oIntent = getIntent();

		mSnsId = lm_oIntent.getStringExtra("sns_id");

		// A missing sns_id defaults to "ms" and a missing msg_mode to "Inbox", so the facade calls
		// always get both values.
		if (Util.isEmpty(mSnsId)) {
			mSnsId = "ms";
		}

		/* basic arguments */
		mUserId			= lm_oIntent.getStringExtra("user_id");
		im_sRecipientId   = lm_oIntent.getStringExtra("recipient_id");
		im_sRecipientName = lm_oIntent.getStringExtra("display_name");
		im_sMsgMode		 = lm_oIntent.getStringExtra("msg_mode");

		if (Util.isEmpty(im_sMsgMode)) {
			im_sMsgMode = "Inbox";
		}

		im_sThreadId   = lm_oIntent.getStringExtra("thread_id");
		im_sTitle	  = lm_oIntent.getStringExtra("title");
		im_sMsgBody	 = lm_oIntent.getStringExtra("body");

		// A checkLogIn result of 0 counts as not logged in. In that case the login screen opens
		// for REQUEST_LOGIN, and init waits for onActivityResult.
		if (Util.isEmpty(mUserId) || mAccountFacade.checkLogIn(mSnsId, mUserId) == 0) {
			// launch login UI
			AccountInfo account = mAccountFacade.getAccount(mSnsId, mUserId);

			// A missing account, or a user id that is not the main account, is swapped for the
			// main account's id before login.
			if (account == null || account.isMain() == false) {
				mUserId = mAccountFacade.getUserId(mSnsId, true);
			}

			authLogInMain();
		} else {
			 /* register for background login event */
			mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
			mAccountFacade.addAccountListener(mAccountUpdateListener);

			init();
		}
	}

	/**
	 * Builds the screen and starts loading. clearAll empties the list before the adapter is
	 * attached. The progress indicator shown here is hidden only by onMessageFinished or
	 * onMessageFail.
	 */
	private void init() {
		clearAll();

		/* ui components */
		mTitle.setTitleIcon(mSnsId);
		mTitle.setTitleBackground(UIConst.getTitleResourceId(mSnsId));
		mTitle.setTitleText(im_sTitle);
		mTitle.getTitleTextView().setGravity(Gravity.RIGHT);

		im_olistView = (ListView)findViewById(R.id.list_message);
		im_olistView.setOnScrollListener(this);
		im_oAdapter  = new ViewAdapter(this, R.layout.msg_view_item, im_oMessageEntryList);
		// With notify-on-change off, the inserts during the initial load do not refresh the list.
		// onMessageFinished calls notifyDataSetChanged once, which in ArrayAdapter also turns
		// automatic notification back on for later adds.
		im_oAdapter.setNotifyOnChange(false);
		im_olistView.setAdapter(im_oAdapter);

		hideCmdBarLayout();

		// Stored for onCreateOptionsMenu, which adds the settings item only for the main account.
		im_bIsMainAccount = isMainAccount();
		im_oWaitLoad = new ProgressWaitLoad(this, true);
		im_oWaitLoad.showProgressAll();

		ExceptionManager.processEnvCheck(this, mSnsId, mUserId);

		// The load runs on a worker thread. Its results arrive through the listener callbacks,
		// not through a return value; the listener is registered first so none is lost.
		mMessageFacade.addMessageUpdateListener(mSnsId, this);
		readMessage();

		/* badge count cleaning and hiding status bar icon */
		int lm_iStatus = UIConst.clearNewMessageCount(mSnsId);

		// Only a positive status from clearNewMessageCount cancels this network's new-message
		// notification.
		if (lm_iStatus > 0) {
			NotificationManager notifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notifyManager.cancel(UIConst.getMsgNotiID(mSnsId));
		}

		// set read this thread
		Intent lm_oIntent = getIntent();
		// An unread extra of 1 marks the thread as read on a worker thread; any other value,
		// including a missing extra that defaults to 0, leaves it unchanged.
		int lm_iUnread = lm_oIntent.getIntExtra("unread", 0);

		if (lm_iUnread == 1) {
			setReadThread(im_sThreadId);
		}

		createCmdBar();
	}

	/**
	 * createCmdBar
	 */
	private void createCmdBar() {
		// Both buttons open the same send screen for REQUEST_SEND, passing the thread id and
		// subject; clicks before the thread has finished loading are ignored.
		clearCmdItem();
		showCmdBarLayout();

		addCmdItem(getString(R.string.reply), new View.OnClickListener() {
			public void onClick(View v) {
				if (im_bIsOnFinished == true) {
					Intent lm_oIntent = new Intent(Intent.ACTION_INSERT);
					lm_oIntent.setAction("com.lge.sns.message.intent.action.myspace.MESSAGE_SEND");
					// Null sender fields are sent as empty strings.
					lm_oIntent.putExtra("display_name",  im_sRecipientName         == null ? "" : im_sRecipientName);
					lm_oIntent.putExtra("friend_userid", im_sRecipientId    == null ? "" : im_sRecipientId);
					lm_oIntent.putExtra("subject",	   im_sTitle);
					lm_oIntent.putExtra("thread_id",	 im_sThreadId);
					lm_oIntent.putExtra("sns_id", mSnsId);
					lm_oIntent.putExtra("user_id", mUserId);
					startActivityForResult(lm_oIntent, REQUEST_SEND);
				}
			}
		});

		addCmdItem(getString(R.string.reply_all), new View.OnClickListener() {
			public void onClick(View v) {
				if (im_bIsOnFinished == true) {
					// Fetches recipients synchronously inside the click; when both joined strings
					// come back empty, the single sender is used instead.
					readRecipientAll();
					if (Util.isEmpty(im_sRecipientAllId) && Util.isEmpty(im_sRecipientAllName)) {
						im_sRecipientAllId	 = im_sRecipientId;
						im_sRecipientAllName	= im_sRecipientName;
					}

					Intent lm_oIntent = new Intent(Intent.ACTION_INSERT);
					lm_oIntent.setAction("com.lge.sns.message.intent.action.myspace.MESSAGE_SEND");
					lm_oIntent.putExtra("display_name",  im_sRecipientAllName);
					lm_oIntent.putExtra("friend_userid", im_sRecipientAllId);
					lm_oIntent.putExtra("subject",	   im_sTitle);
					lm_oIntent.putExtra("thread_id",	 im_sThreadId);
					lm_oIntent.putExtra("sns_id", mSnsId);
					lm_oIntent.putExtra("user_id", mUserId);
					startActivityForResult(lm_oIntent, REQUEST_SEND);
				}
			}
		});

		invalidateCmdBar();
	}

	/**
	 * getMessageList delivers messages through the listener callbacks rather than a return value.
	 * The finished flag is cleared on the worker before the request. A connection or response
	 * error is reported, and the activity finishes.
	 */
	private void readMessage() {
		Thread  lm_oThread  = new Thread() {
			public void run() {
				try {
					im_bIsOnFinished = false;
					/* get parent message */
					mMessageFacade.getMessageList(mSnsId, 
									 mUserId, 
									 im_sThreadId,
									 im_sMsgMode);
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(MyspaceMessageView.this, e, mSnsId, mUserId);
					finish();
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(MyspaceMessageView.this, e, mSnsId, mUserId);
					finish();
				}
			}
		};

		lm_oThread.start();
	}

	/**
	 * Joins recipient ids and names into two parallel comma-separated strings, each value passed
	 * through Util.nvl. For recipients (a, Ann) and (b, Bob) the results are "a,b" and "Ann,Bob".
	 * If the facade throws, the error is reported and the empty list yields two empty strings.
	 */
	private void readRecipientAll() {
		ArrayList<Recipient> lm_oRecipientList	= new ArrayList<Recipient>();
		StringBuffer		 lm_strId			  = new StringBuffer();
		StringBuffer		 lm_strName			= new StringBuffer();
		int				  lm_iSeq			  = 0;

		try {
			lm_oRecipientList = (ArrayList<Recipient>) mMessageFacade.getMessageRecipientList(mSnsId, 
										mUserId, 
										im_sThreadId,
										im_sMsgMode);
		} catch (SnsException e) {
			ExceptionManager.processException(this, e, mSnsId, mUserId);
		}

		/* create recipient id and name */
		for (Recipient lm_oRecipient : lm_oRecipientList) {
			// A separator goes before every entry except the first.
			if (lm_iSeq != 0) {
				lm_strId.append(",");
				lm_strName.append(",");
			}

			lm_strId.append(Util.nvl(lm_oRecipient.getRecipientId()));
			lm_strName.append(Util.nvl(lm_oRecipient.getRecipientName()));
			lm_iSeq++;
		}

		im_sRecipientAllId   = lm_strId.toString();
		im_sRecipientAllName = lm_strName.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int pm_iId) {
		// Only DIALOG_LOG_OUT is built here; OK dismisses the dialog and logs out, Cancel only
		// cancels it.
		switch (pm_iId) {
			case DIALOG_LOG_OUT:
				return showCustomDialog(
						new AlertDialog.Builder(this)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								authLogOut();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}).create(), R.string.diag_log_out);
		}
		return super.onCreateDialog(pm_iId);
	}

	/**
	 * Replaces the dialog's title with the custom title layout, showing the given string resource.
	 * The layout sits in a frame whose width comes from Util.convertToPixel, and the same dialog
	 * is returned.
	 */
	private AlertDialog showCustomDialog(AlertDialog pm_oDialog, int pm_iRscId) {
		FrameLayout.LayoutParams  lm_oChildFrame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout				 lm_oRootFrame  = null;
		View						 lm_oView	   = null;

		lm_oChildFrame.width = Util.convertToPixel(233, this);
		lm_oRootFrame		= new FrameLayout(this);

		lm_oView = im_oInflater.inflate(R.layout.dialog_custom_title, null);
		((TextView)lm_oView.findViewById(R.id.dialog_custom_title_text)).setText(pm_iRscId);
		lm_oRootFrame.addView(lm_oView, lm_oChildFrame);
		pm_oDialog.setCustomTitle(lm_oRootFrame);
		return pm_oDialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pm_oMenu) {
		pm_oMenu.add(0, MENU_HOME, 0, R.string.menu_home).setIcon(R.drawable.ic_menu_goto);

		if (im_bIsMainAccount) {
			pm_oMenu.add(0, MENU_SETTINGS, 0, R.string.settings).setIcon(R.drawable.ic_menu_setting);
		}

		pm_oMenu.add(0, MENU_LOG_OUT, 0, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
		return super.onCreateOptionsMenu(pm_oMenu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem pm_oMenu) {
		// Returns true for every item id, including ids not handled here; MENU_HOME finishes this
		// activity before opening the home screen.
		switch (pm_oMenu.getItemId()) {
			case MENU_HOME:
				finish();
				goToHome();
				break;
	
			case MENU_SETTINGS:
				Intent	lm_oSetIntent  = new Intent();
				lm_oSetIntent.setAction("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
				lm_oSetIntent.putExtra("sns_id", mSnsId);
				startActivity(lm_oSetIntent);
				break;
	
			case MENU_LOG_OUT:
				showDialog(DIALOG_LOG_OUT);
				break;
			}
			return true;
	}

	private void goToHome() {
		Intent	lm_oHomeIntent  = new Intent(UIConst.getMenuAction(mSnsId));
		lm_oHomeIntent.putExtra("sns_id", mSnsId);
		lm_oHomeIntent.putExtra("user_id", mUserId);
		// CLEAR_TOP brings an existing home activity forward and removes activities above it
		// instead of stacking a new copy.
		lm_oHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(lm_oHomeIntent);
	}

	private void authLogOut() {
		// A result of 1 is treated as a successful logout; only then does the login screen open
		// and, for the main account, the network's preferences get reset.
		if (mAccountFacade.authLogOut(mSnsId, mUserId) == 1) {
			authLogIn();

			// init preferences
			if (isMainAccount()) {
				ISettingFacade  lm_oSettingFacade  = SnsManager.getInstance().getSetting(this);
				lm_oSettingFacade.initPreferencesForLogout(mSnsId);
			}
		}
	}

	private void authLogIn() {
		Intent  lm_oIntent  = new Intent(UIConst.getSnsLoginAction(mSnsId));
		lm_oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		lm_oIntent.putExtra("sns_id", mSnsId);
		// Tells the login screen that login is required because of a logout.
		lm_oIntent.putExtra("login_required", true);
		lm_oIntent.putExtra("logout", true);
		startActivity(lm_oIntent);
	}

	/**
	 * Unlike authLogIn, waits for a result under REQUEST_LOGIN and identifies this screen as the
	 * caller through from_module.
	 */
	private void authLogInMain() {
		Intent  lm_oIntent  = new Intent(UIConst.getSnsLoginAction(mSnsId));
		lm_oIntent.putExtra("sns_id", mSnsId);
		lm_oIntent.putExtra("from_module", "FromMyspaceMessage");
		startActivityForResult(lm_oIntent, REQUEST_LOGIN);
	}

	private boolean isMainAccount() {
		AccountInfo  lm_oAccountInfo  = mAccountFacade.getAccount(mSnsId, mUserId);
		// False when the account lookup returns null.
		return lm_oAccountInfo != null && lm_oAccountInfo.isMain();
	}

	private void clearAll() {
		im_oMessageEntryList.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Logging.d("Myspace.MessageView", "onResume");

		/* UIListener register to agent */
		mMessageFacade.addMessageUpdateListener(mSnsId, this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Logging.d("Myspace.MessageView", "onPause");

		/* UIListener unRegister to agent */
		mMessageFacade.removeMessageUpdateListener(mSnsId, this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Logging.d("Myspace.MessageView", "onStop");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logging.d("Myspace.MessageView", "onDestroy");
		
		if (mAccountUpdateListener != null) {
			mAccountFacade.removeAccountListener(mAccountUpdateListener);
		}
	}

	/** onActivityResult : handling init work by result code. */
	@Override
	protected void onActivityResult(int pm_iRequestCode, int pm_iResultCode, Intent pm_oIntent) {
		// A cancelled or failed login ends this screen; a successful one runs init for the first
		// time.
		switch (pm_iRequestCode) {
		case REQUEST_LOGIN:
			if (Activity.RESULT_OK == pm_iResultCode) {
				init();
			} else {
				finish();
			}
			break;
		case REQUEST_SEND:
			break;
		}
	}

	@Override
	public void onMessageStarted() {
		Logging.d("Myspace.MessageView", "onMessageStarted");
	}

	@Override
	public void onMessageAdded(final com.lge.sns.agent.message.Message message) {
		int		lm_iSize	 = 0;

		Logging.d("Myspace.MessageView", "onMessageAdded");

		if (message == null) {
			return;
		}

		if (!im_sThreadId.equals(message.getThreadId())) {
			return;
		}

		/* filter for dup key */
		for (int i = 0; i < im_oMessageEntryList.size(); i++) {
			if (message.getThreadId().equals(im_oMessageEntryList.get(i).getThreadId()) && message.getMessageId().equals(im_oMessageEntryList.get(i).getMessageId())) {
				return;
			}
		}

		if (Util.isEmpty(message.getAuthorName())) {
			try {
				// Any lookup error, including a null profile, is swallowed so the fallback name
				// applies.
				message.setAuthorName(mProfileFacade.getProfile(mSnsId, mUserId, message.getAuthorId()).getDisplayName());
			}
			catch (Exception e) {
			}

			if (Util.isEmpty(message.getAuthorName())) {
				message.setAuthorName(getString(R.string.unknown));
			}
		}

		if (! Util.isEmpty(message.getAvatarFile())) {
			message.setAvartarImage(FileUtil.getBitmapFromProfileFile(message.getAvatarFile(), this));
		}

		// A null published date is measured from time 0.
		message.setElapsedTime(convertElapsedTime(message.getPublishedDate() == null ? 0 : message.getPublishedDate().getTime()).toString());

		// Before the load finishes, each message is inserted at the top. After it, the list is
		// walked from the end to find the last entry with a smaller numeric id, with underscores
		// removed, and the message goes right after it. For ids 10, 20, 30 and a new 25: index 3
		// fails against 30, index 2 succeeds against 20, so it is inserted at position 2. A new 40
		// gets position 3, equal to the size, and is appended. When nothing is smaller, it falls
		// through to the top.
		if (im_bIsOnFinished == true) {
			lm_iSize = im_oMessageEntryList.size();

			for (int index = lm_iSize; index > 0; index--) {
				final com.lge.sns.agent.message.Message remoteMessage = im_oMessageEntryList.get(index - 1);

				if (remoteMessage.getMessageId() != null  && (Long.parseLong(message.getMessageId().replace("_", "")) > Long.parseLong(remoteMessage.getMessageId().replace("_", "")))) {
					final int  position  = index;
					// Captured as finals so the posted Runnable uses the values from this scan.
					final int  size	  = lm_iSize;

					mHandler.post(new Runnable() {
						public void run() {
							if (position == size) {
								im_oAdapter.add(message);
							}
							else {
								im_oAdapter.insert(message, position);
							}

							im_oWaitLoad.hideProgressTitle();
						};
					});

					im_bIsSending = false;
					return;
				}
			}
		}

		mHandler.post(new Runnable() {
			public void run() {
				im_oAdapter.insert(message, 0);
			}
		});

	}

	@Override
	public void onMessageUpdated(final com.lge.sns.agent.message.Message message) {
		Logging.d("Myspace.MessageView", "onMessageUpdated");

		if (message == null || ! im_sThreadId.equals(message.getThreadId())) {
			return;
		}

		mHandler.post(new Runnable() {
			public void run() {
				for (final com.lge.sns.agent.message.Message removedMessage : im_oMessageEntryList) {
					if (message.getThreadId().equals(removedMessage.getThreadId()) && message.getMessageId().equals(removedMessage.getMessageId())) {
						im_oAdapter.remove(removedMessage);
						// Stopping at the first match keeps the for-each loop from continuing over
						// a list it just changed.
						break;
					}
				}
			}
		});
		
		if (Util.isEmpty(message.getAuthorName())) {
			try {
				message.setAuthorName(mProfileFacade.getProfile(mSnsId, mUserId, message.getAuthorId()).getDisplayName());
			}
			catch (Exception e) {
			}

			if (Util.isEmpty(message.getAuthorName())) {
				message.setAuthorName(getString(R.string.unknown));
			}
		}

		if (! Util.isEmpty(message.getAvatarFile())) {
			message.setAvartarImage(FileUtil.getBitmapFromProfileFile(message.getAvatarFile(), this));
		}

		message.setElapsedTime(convertElapsedTime(message.getPublishedDate() == null ? 0 : message.getPublishedDate().getTime()).toString());

		// Uses the same id-ordered placement as onMessageAdded.
		if (im_bIsOnFinished == true) {
			final int lm_iSize = im_oMessageEntryList.size();

			for (int index = lm_iSize; index > 0; index--) {
				final com.lge.sns.agent.message.Message remoteMessage = im_oMessageEntryList.get(index - 1);

				if (remoteMessage.getMessageId() != null  && (Long.parseLong(message.getMessageId().replace("_", "")) > Long.parseLong(remoteMessage.getMessageId().replace("_", "")))) {
					final int  position  = index;

					mHandler.post(new Runnable() {
						public void run() {
							if (position == lm_iSize) {
								im_oAdapter.add(message);
							}
							else {
								im_oAdapter.insert(message, position);
							}
						};
					});

					return;
				}
			}
		}

		mHandler.post(new Runnable() {
			public void run() {
				im_oAdapter.insert(message, 0);
			}
		});
	}

	@Override
	public void onMessageFail(final Exception e) {
		Logging.d("Myspace.MessageView", "onMessageFail");
		im_bIsOnFinished = true;
		im_bIsSending	= false;

		mHandler.post(new Runnable() {
			public void run() {
				ExceptionManager.processException(MyspaceMessageView.this, e, mSnsId, mUserId);
				im_oWaitLoad.hideProgressAll();
			}
		});
	}

	@Override
	public void onMessageFinished() {
		Logging.d("Myspace.MessageView", "onMessageFinished");
		im_bIsOnFinished = true;
		im_bIsSending	 = false;

		mHandler.post(new Runnable() {
			public void run() {
				im_oAdapter.notifyDataSetChanged();

				if (im_oMessageEntryList.size() > 0) {
					im_olistView.setSelection(im_oMessageEntryList.size() - 1);
				}

				im_oWaitLoad.hideProgressAll();
			}
		});
	}

	/**
	 * Formats the span from the given epoch milliseconds to now as a relative string for this
	 * network.
	 */
	private CharSequence convertElapsedTime(long pm_lDate) {
		CharSequence	lm_strRet  = Util.getRelativeTimeSpanString(this, new Date(pm_lDate), new Date(System.currentTimeMillis()), mSnsId);
		return lm_strRet;
	}

	/**
	 * Runs on its own worker thread; unlike readMessage, errors are reported but the screen stays
	 * open.
	 */
	private void setReadThread(final String pm_sThreadId) {

		Thread  lm_oThread  = new Thread(new Runnable() {
			public void run() {
				try {
					mMessageFacade.setReadThread(mSnsId, mUserId, pm_sThreadId);
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(MyspaceMessageView.this, e, mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(MyspaceMessageView.this, e, mSnsId, mUserId);
				}
			}
		});

		lm_oThread.start();
	}

	/**
	 * ViewCache : items cache viewmodel on ViewHoler pattern
	 */
	private class ViewCache {
		public TextView		  txtNameTime;
		public TextView		  txtMessage;
		public QuickSnsBadge myQuickFrame;
		public FrameLayout    imgFrameLeft;
		public ImageView	 imgAvatarLeft;
		public FrameLayout    imgFrameRight;
		public ImageView	 imgAvatarRight;
		public ImageView	 imgDivider;
		public Button		 btnMore;
		public LinearLayout   layoutMsg;
		public LinearLayout   layoutRoot;
		public int			  position = 0;
		public com.lge.sns.agent.message.Message	 	  message;

		/**
		 * Looks up a row's child views once, when the row is first inflated. The click listeners
		 * read the message field at click time, and getView rewrites it on every bind. So a
		 * recycled row opens the profile of the author it currently shows.
		 */
		public ViewCache(View pm_oView, Context context) {
			txtNameTime	  = (TextView)	   pm_oView.findViewById(R.id.txt_name_time);
			txtMessage	   = (TextView)	   pm_oView.findViewById(R.id.txt_message   );
			imgFrameLeft     = (FrameLayout)	  pm_oView.findViewById(R.id.img_frame_left);
			imgAvatarLeft    = (ImageView)	    pm_oView.findViewById(R.id.img_avatar_left);
			imgFrameRight    = (FrameLayout)	  pm_oView.findViewById(R.id.img_frame_right);
			imgAvatarRight    = (ImageView)	    pm_oView.findViewById(R.id.img_avatar_right);
			imgDivider		= (ImageView)	    pm_oView.findViewById(R.id.img_divider);
			btnMore	   = (Button)		 pm_oView.findViewById(R.id.btn_more_message);
			layoutMsg = (LinearLayout)	  pm_oView.findViewById(R.id.layout_msg);
			layoutRoot = (LinearLayout)	  pm_oView.findViewById(R.id.layout_root);
			myQuickFrame	   = (QuickSnsBadge) pm_oView.findViewById(R.id.quick_frame);

			imgAvatarLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View pm_oView) {
					Intent	lm_oProfileIntent  = new Intent(Intent.ACTION_VIEW);
					lm_oProfileIntent.setAction(UIConst.getProfileAction(mSnsId));
					lm_oProfileIntent.putExtra("sns_id", mSnsId);
					lm_oProfileIntent.putExtra("user_id", mUserId);
					lm_oProfileIntent.putExtra("friends_id", message.getAuthorId());
					startActivity(lm_oProfileIntent);
				}
			});

			imgAvatarRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View pm_oView) {
					Intent	lm_oProfileIntent  = new Intent(Intent.ACTION_VIEW);
					lm_oProfileIntent.setAction(UIConst.getProfileAction(mSnsId));
					lm_oProfileIntent.putExtra("sns_id", mSnsId);
					lm_oProfileIntent.putExtra("user_id", mUserId);
					lm_oProfileIntent.putExtra("friends_id", message.getAuthorId());
					startActivity(lm_oProfileIntent);
				}
			});

			// Unlike the avatar listeners, checks for a bound message and a non-empty author id
			// before opening the profile.
			layoutRoot.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					com.lge.sns.agent.message.Message lm_oMessage	= message;

					if (lm_oMessage != null && Util.isEmpty(lm_oMessage.getAuthorId()) == false) {
						Intent lm_oProfileIntent = new Intent(Intent.ACTION_VIEW);

						lm_oProfileIntent.setAction(UIConst.getProfileAction(mSnsId));
						lm_oProfileIntent.putExtra("sns_id", mSnsId);
						lm_oProfileIntent.putExtra("user_id", mUserId);
						lm_oProfileIntent.putExtra("friends_id", lm_oMessage.getAuthorId());
						startActivity(lm_oProfileIntent);
					}
				}
			});
		}
	}

	private class ViewAdapter extends ArrayAdapter<com.lge.sns.agent.message.Message> {
		private LayoutInflater  lm_oInflater = null;
		private Context		 lm_oContext  = null;

		/**
		 * Shows the user's own messages on the right and everyone else's on the left; own messages
		 * get a temporary background while get_id() is not positive.
		 */
		ViewAdapter(Context pm_oContext, int pm_iRscId, ArrayList<com.lge.sns.agent.message.Message> pm_oMessageList) {
			super(pm_oContext, pm_iRscId, pm_oMessageList);
			this.lm_oContext  = pm_oContext;
			lm_oInflater = (LayoutInflater)pm_oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int pm_iPosition, View pm_oView, ViewGroup pm_oViewParent) {
			com.lge.sns.agent.message.Message   lm_oMessage = getItem(pm_iPosition);
			ViewCache lm_oViewCache	  = null;

			// A null item returns the given convert view unchanged.
			if (lm_oMessage == null) {
				return pm_oView;
			}

			if (pm_oView != null) {
				lm_oViewCache = (ViewCache)pm_oView.getTag();
			} else {
				pm_oView = lm_oInflater.inflate(R.layout.msg_view_item, pm_oViewParent, false);
				lm_oViewCache = new ViewCache(pm_oView, lm_oContext);
				pm_oView.setTag(lm_oViewCache);
			}

			lm_oViewCache.position = pm_iPosition;
			lm_oViewCache.message  = lm_oMessage;

			Bitmap  lm_Avatar  = lm_oMessage.getAvatarImage();

			if (mUserId.equals(lm_oMessage.getAuthorId())) {
				if (lm_oMessage.get_id() > 0) {
					lm_oViewCache.layoutRoot.setBackgroundResource(R.drawable.msg_view_bg_me);
				} else {
					lm_oViewCache.layoutRoot.setBackgroundResource(R.drawable.msg_view_bg_me_temp);
				}

				lm_oViewCache.imgFrameLeft.setVisibility(View.GONE);
				lm_oViewCache.imgFrameRight.setVisibility(View.VISIBLE);
				lm_oViewCache.layoutMsg.setGravity(Gravity.RIGHT);

				if (lm_Avatar != null) {
					lm_oViewCache.imgAvatarRight.setImageBitmap(lm_Avatar);
					lm_oViewCache.imgAvatarRight.setTag(null);
					mItemsMissingImages.remove(lm_oViewCache.imgAvatarRight);
				} else {
					lm_oViewCache.imgAvatarRight.setTag(lm_oMessage.getAuthorId());
					SoftReference<Bitmap> imgRef = im_oImageCache.get(lm_oMessage.getAuthorId());

					if (imgRef != null) {
						lm_Avatar  = (Bitmap)imgRef.get();

						if (lm_Avatar == null) {
							im_oImageCache.remove(lm_oMessage.getAuthorId());
						}
					}

					if (lm_Avatar != null) {
						lm_oViewCache.imgAvatarRight.setImageBitmap(lm_Avatar);
					} else {
						lm_oViewCache.imgAvatarRight.setImageResource(R.drawable.myspace_no_photo_small);
						mItemsMissingImages.add(lm_oViewCache.imgAvatarRight);

						// During a fling the view stays in mItemsMissingImages and is fetched when
						// scrolling settles.
						if (mListViewScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
							sendFetchImageMessage(lm_oViewCache.imgAvatarRight);
						}
					}
				}
			}

			else {
				lm_oViewCache.layoutRoot.setBackgroundResource(R.drawable.msg_view_bg_friend);
				lm_oViewCache.imgFrameLeft.setVisibility(View.VISIBLE);
				lm_oViewCache.imgFrameRight.setVisibility(View.GONE);
				lm_oViewCache.layoutMsg.setGravity(Gravity.LEFT);

				if (lm_Avatar != null) {
					lm_oViewCache.imgAvatarLeft.setImageBitmap(lm_Avatar);
					lm_oViewCache.imgAvatarLeft.setTag(null);
					mItemsMissingImages.remove(lm_oViewCache.imgAvatarLeft);
				} else {
					lm_oViewCache.imgAvatarLeft.setTag(lm_oMessage.getAuthorId());
					SoftReference<Bitmap> imgRef = im_oImageCache.get(lm_oMessage.getAuthorId());

					if (imgRef != null) {
						lm_Avatar  = (Bitmap)imgRef.get();

						if (lm_Avatar == null) {
							im_oImageCache.remove(lm_oMessage.getAuthorId());
						}
					}

					if (lm_Avatar != null) {
						lm_oViewCache.imgAvatarLeft.setImageBitmap(lm_Avatar);
					} else {
						lm_oViewCache.imgAvatarLeft.setImageResource(R.drawable.myspace_no_photo_small);
						mItemsMissingImages.add(lm_oViewCache.imgAvatarLeft);

						if (mListViewScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
							sendFetchImageMessage(lm_oViewCache.imgAvatarLeft);
						}
					}
				}
			}

			lm_oViewCache.myQuickFrame.assignInfo(mSnsId, mUserId, lm_oMessage.getAuthorId());

			bindView(pm_oView, pm_iPosition, lm_oMessage); // customize
			return pm_oView;
		}

		/**
		 * Writes the header as the author name, or "Me" for the user's own messages, followed by
		 * the elapsed-time label in parentheses; for author Ann and label L it reads "Ann (L)".
		 */
		protected void bindView(View pm_oView, int pm_iPosition, com.lge.sns.agent.message.Message pm_oMessage) {
			ViewCache lm_oViewCache = (ViewCache)pm_oView.getTag();
			TextView  lm_txtNameTime	= lm_oViewCache.txtNameTime;
			StringBuffer lm_oBuilder	= new StringBuffer();

			if (mUserId.equals(pm_oMessage.getAuthorId())) {
				lm_oBuilder.append("Me");
			}
			else {
				lm_oBuilder.append(pm_oMessage.getAuthorName());
			}

			lm_oBuilder.append(" (");
			lm_oBuilder.append(pm_oMessage.getElapsedTime());
			lm_oBuilder.append(")");

			lm_txtNameTime.setText(lm_oBuilder);

			TextView  lm_Msg_Body  = lm_oViewCache.txtMessage;

			if (lm_Msg_Body != null) {
				lm_Msg_Body.setText(pm_oMessage.getBody());
			}
		}
	}

	/**
	 * ImageLoader Runnable class
	 */
	private class ImageLoader implements Runnable {
		String	 lm_sOwnerId  = null;
		ImageView lm_imgAvatar = null;

		/**
		 * Runs on its own thread and fetches the owner's avatar from the profile facade. If one
		 * comes back, it posts the cache insert and then sends FETCH_IMAGE_START. Both go through
		 * the same handler queue in that order, so the cache holds the bitmap when the handler
		 * looks it up. A null avatar leaves the view on its placeholder and in
		 * mItemsMissingImages.
		 */
		public ImageLoader(String pm_sOwnerId, ImageView pm_imgAvatar) {
			this.lm_sOwnerId  = pm_sOwnerId;
			lm_imgAvatar = pm_imgAvatar;
		}

		public void run() {
			if (!isFinishing()) {
				final Bitmap   lm_oAvatarImage = mProfileFacade.getProfileAvatar(mSnsId, mUserId, lm_sOwnerId, null);
	
				if (lm_oAvatarImage != null) {
					mHandler.post(new Runnable() {
						public void run() {
							im_oImageCache.put(lm_sOwnerId, new SoftReference<Bitmap>(lm_oAvatarImage));
						}
					});
	
					Message  lm_oMsg  = new Message();
					lm_oMsg.what  = FETCH_IMAGE_START;
					lm_oMsg.obj   = lm_imgAvatar;
					mHandler.sendMessage(lm_oMsg);
				}
			}
		}
	}

	/* methods */
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored before the switch so later getView calls see the new state.
		mListViewScrollState = scrollState;

		// Idle and touch scrolling re-request every placeholder avatar. A fling drops queued
		// FETCH_IMAGE_START messages, but loader threads already running still finish and fill the
		// cache.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			processMissingImageItems(view);
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			clearImageFetching();
		}
	}

	/**
	 * send out all image fetching messages
	 * @param view
	 */
	private void processMissingImageItems(AbsListView view) {
		// Views with a null tag are skipped by sendFetchImageMessage.
		Iterator<ImageView> iter = mItemsMissingImages.iterator();

		while (iter.hasNext()) {
			ImageView  iv = (ImageView)iter.next();
			sendFetchImageMessage(iv);
		}
	}

	/**
	 * clear out all image fetching messages
	 */
	private void clearImageFetching() {
		mHandler.removeMessages(FETCH_IMAGE_START);
	}

	/**
	 * send out the image fetching message
	 * @param imageView
	 */
	private void sendFetchImageMessage(ImageView imageView) {
		// The tag is the author id set by getView; a null tag means the row already has its image,
		// so no thread is started.
		String sOwnerId = (String)imageView.getTag();

		if (sOwnerId != null) {
			ImageLoader imageLoader = new ImageLoader(sOwnerId, imageView);
			new Thread(imageLoader).start();
		}
	}

	@Override
	public void onThreadDeletedInWeb() {
		// Posted to mHandler so the toast and finish run on the main thread whichever thread calls
		// this.
		mHandler.post(new Runnable() {
			public void run() {
				showToast(getString(R.string.msg_deleted));
				finish();
			}
		});
	}
	
	/**
	 * show toast for a notice
	 * @param pm_sMessage
	 */
	private void showToast(String pm_sMessage) {
		Toast.makeText(this, pm_sMessage, Toast.LENGTH_SHORT).show();
	}
}
