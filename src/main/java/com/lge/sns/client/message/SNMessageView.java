/*
 * Shows one message thread as a chat-style list and lets the user reply to it. onCreate reads the
 * service, account, thread and recipient from the launching intent. If the account is not logged
 * in, it opens the login screen, and init runs only when onActivityResult gets RESULT_OK;
 * otherwise it loads the user's profile and calls init directly. init binds ViewAdapter to
 * im_oMessageEntryList, registers this activity as the facade's MessageUpdateListener and starts a
 * background load. The facade callbacks then post list changes to mHandler, so the adapter is
 * changed on the UI thread. Avatars that a row lacks are fetched on a shared three-thread pool
 * into a static soft-reference cache, and the fetching is paused while the list flings.
 */
package com.lge.sns.client.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.message.IMessageFacade.MessageUpdateListener;
import com.lge.sns.agent.message.Message;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.ProgressWaitLoad;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.util.FileUtil;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.NotificationUtil;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own scroll listener, to hold back avatar fetches during a fling, and as the message
 * facade's update listener from registration until onPause.
 */
public class SNMessageView extends Sns_Lime_Common_Activity implements OnScrollListener, MessageUpdateListener {
	
	private static final String LOG_TAG = "Facebook.MessageView";
	
	private IMessageFacade mMessageFacade = null;
	private IProfileFacade mProfileFacade = null;
	private IAccountFacade mAccountFacade = null;	
	
	private EditText im_edtMessage;
	private Button im_btnSend;
	
	private ViewAdapter im_oAdapter;
	private LayoutInflater im_oInflater;
	private LinearLayout im_oMainLayout;
	private ProgressWaitLoad im_oWaitLoad;
	
	public ListView im_olistView;
	/**
	 * The adapter is backed by this list, so clearAll empties it and then notifies the adapter
	 * once it exists.
	 */
	public ArrayList<Message> im_oMessageEntryList = new ArrayList<Message>();

	private String mSnsId;
	private String mUserId;
	private String im_sThreadId;
	private String im_sRecipientId;
	private String im_sTitle;
	private String im_sMsgBody;
	/**
	 * Message box name. It defaults to "Inbox" and is passed to getMessageList and
	 * getThreadRecipientNameList.
	 */
	private String im_sMsgMode;
	
	private boolean im_bIsMainAccount = false;
	/**
	 * Stays false while the first load runs, so each message that arrives is put at the top. After
	 * onMessageFinished or onMessageFail sets it, messages are placed by their numeric id instead.
	 */
	private boolean im_bIsOnFinished = false;
	/**
	 * Starts true so the text watcher keeps Send disabled until a load finishes or fails, or until
	 * setSendButtonEnable clears it.
	 */
	private boolean im_bIsSending = true;
	/**
	 * Is false while a refresh thread from the menu is running, so a second Refresh tap does
	 * nothing until the UI post at the end sets it back.
	 */
	private boolean im_bIsRefreshed = true;
	
	private String im_sDisplayName;
	private Profile mProfile;
	private Bitmap myAvatar;
	
	private AccountUpdateListener mAccountUpdateListener;
	
	public TextView mRecipientList;
	
	private ImageLoader mImageFetcher;
	/**
	 * Created lazily in sendFetchImageMessage. It is static, so every instance of this screen
	 * shares the same three threads.
	 */
	private static ExecutorService sImageFetchThreadPool;
	/**
	 * Maps author id to avatar bitmap and is shared by all instances. Entries whose soft reference
	 * has been cleared are removed when they are found.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> im_oImageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Avatar views that currently show the placeholder. They are retried when scrolling goes idle
	 * or back to touch, and removed once a real bitmap is set.
	 */
	private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();
	/**
	 * Last scroll state reported to onScrollStateChanged. getView checks it so it does not queue
	 * fetches during a fling.
	 */
	private static int mListViewScrollState;
	private static final int FETCH_IMAGE_FINISHED = 1;

	/**
	 * Value of the "isfriend" extra, or -1 when the extra is absent. A value of 3 hides the reply
	 * bar in init.
	 */
	private int mIsFriend = -1;
	
	public void onCreate(Bundle icicle) {
		setTitleBarStyle(1);
		super.onCreate(icicle);
		Logging.d(LOG_TAG, "onCreate");
		
		mMessageFacade = SnsManager.getInstance().getMessage(this);
		mProfileFacade = SnsManager.getInstance().getProfile(this);
		mAccountFacade = SnsManager.getInstance().getAccount(this);
		
		// Any existing children of the main layout are removed first, so the thread layout is
		// inflated into it exactly once.
		im_oMainLayout = getMainLayout();
		im_oInflater = LayoutInflater.from(this);
		if(im_oMainLayout.getChildCount() != 0) {
			im_oMainLayout.removeAllViews();
		}
		im_oMainLayout.addView(im_oInflater.inflate(R.layout.msg_view_common, im_oMainLayout, false));
		
		Intent intent = getIntent();
		
		mSnsId = intent.getStringExtra("sns_id");
		if(Util.isEmpty(mSnsId)) {		// Temporal policy
			mSnsId = "fb";
		}
		mUserId = intent.getStringExtra("user_id");
		im_sRecipientId = intent.getStringExtra("recipient_id");
		im_sMsgMode = intent.getStringExtra("msg_mode");
		if(Util.isEmpty(im_sMsgMode)) {		// Temporal policy
			im_sMsgMode = "Inbox";
		}
		im_sThreadId = intent.getStringExtra("thread_id");
		im_sTitle = intent.getStringExtra("title");
		im_sMsgBody = intent.getStringExtra("body");
		mIsFriend = intent.getIntExtra("isfriend", -1);

		// An empty user id, or checkLogIn returning 0, counts as not logged in. In that case a
		// non-main account is swapped for the main account's id and the login screen is opened
		// with request code 100. init is deferred until onActivityResult gets RESULT_OK.
		if(Util.isEmpty(mUserId) || mAccountFacade.checkLogIn(mSnsId, mUserId) == 0) {
			if(!isMainAccount()) {
				mUserId = mAccountFacade.getUserId(mSnsId, true);
			}
			authLogInMain();
		} else {
			// Profile errors are only printed. im_sDisplayName and myAvatar then stay null, the
			// temporary send entry has no name or avatar, and init still runs.
			try {
				mProfile = mProfileFacade.getProfile(mSnsId, mUserId, mUserId);
				im_sDisplayName = mProfile.getDisplayName();
				myAvatar = mProfileFacade.getProfileAvatar(mSnsId, mUserId, mUserId, mProfile.getAvatarUrl());
			} catch (ServerConnectFail e) {
				e.printStackTrace();
			} catch (InvalidResponseException e) {
				e.printStackTrace();
			}
			
			// Registered only on this path, and removed in onDestroy. On the login path the
			// listener stays null, so onDestroy skips the removal.
			mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
			mAccountFacade.addAccountListener(mAccountUpdateListener);
			
			init();
		}
	}
	
	private void init() {
		
		// init can run again after login, so any entries from an earlier run are dropped before
		// the adapter is rebuilt.
		clearAll();

		mTitle.setTitleIcon(mSnsId);
		mTitle.setTitleBackground(UIConst.getTitleResourceId(mSnsId));
		mTitle.setTitleText(im_sTitle);
		
		TextView lm_txtTitleView = mTitle.getTitleTextView();
		lm_txtTitleView.setGravity(Gravity.RIGHT);
		
		mRecipientList = (TextView) findViewById(R.id.recipients_list);
		im_olistView = (ListView) findViewById(R.id.list_message);
		im_olistView.setOnScrollListener(this);
		im_oAdapter = new ViewAdapter(this, R.layout.msg_view_item, im_oMessageEntryList);
		im_olistView.setAdapter(im_oAdapter);

		hideCmdBarLayout();
		
		im_bIsMainAccount = isMainAccount();
		
		im_btnSend = (Button)findViewById(R.id.btn_send);
		
		im_btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pm_oView) {
				im_oWaitLoad.showProgressTitle();
				hideInputMethod(); // hide virtual keypad
				// Elapsed times of the existing entries are refreshed before sendMessage appends
				// the temporary entry, whose time is computed as "now".
				recalculateElapsedTime();
				im_oAdapter.notifyDataSetChanged();
				sendMessage();
			}
		});
		
		im_edtMessage = (EditText)findViewById(R.id.edt_message);
		if(InfoUtil.isOptimusGuiEnabled()) {
			im_edtMessage.setBackgroundResource(R.drawable.optimus_edittext_background_native);
		}
		if(!Util.isEmpty(im_sMsgBody)) {
			im_edtMessage.setText(im_sMsgBody);
		}
		// set textWatcher
		im_edtMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable pm_oInput) {
				// Send is enabled only when the text has a non-space character and no send or load
				// is in progress. For example, "  " has length 2 but trims to 0, so the button
				// stays disabled.
				int lm_iInputLength = pm_oInput.toString().length();									
				// Enable button if text length > 0
				if (lm_iInputLength > 0 && im_edtMessage.getText().toString().trim().length() > 0
						&& im_bIsSending == false) {									
					im_btnSend.setEnabled(true);
				} else {					
					// Disable button if there is no input or a message is being sent
					im_btnSend.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		im_edtMessage.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// DPAD center sends only on ACTION_DOWN and only while Send is enabled. It returns
				// true for every press and release of that key, so the editor never sees it. All
				// other keys return false and go to the EditText.
				boolean lm_bResult = false;
				
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if(im_btnSend.isEnabled()) {
							if(event.getAction() == KeyEvent.ACTION_DOWN) {
							im_oWaitLoad.showProgressTitle();
							hideInputMethod();
							sendMessage();
							}
					}
					lm_bResult = true;
					break;
				default:
					lm_bResult = false;
					break;
				}
				
				return lm_bResult;
			}
		});
		
		
		// A body passed in the intent pre-fills the box and enables Send right away. setText runs
		// before the watcher is added, so the watcher does not decide the button's state here.
		if(!Util.isEmpty(im_sMsgBody)) {
			im_btnSend.setEnabled(true);
		} else {
			im_btnSend.setEnabled(false);
		}
		
		// The full progress stays up until onMessageFinished or onMessageFail hides it. The send
		// handlers and the menu use this object, so it must exist before any of them can run.
		im_oWaitLoad = new ProgressWaitLoad(this, true);
		im_oWaitLoad.showProgressAll();
		
		ExceptionManager.processEnvCheck(this, mSnsId, mUserId);
		
		// The listener is in place before the load starts, so no early result is lost.
		mMessageFacade.addMessageUpdateListener(mSnsId, this);
		readMessage();
		
		// clear the new message notification
		if(UIConst.clearNewMessageCount(mSnsId) > 0) {
			// Runs only when clearNewMessageCount reports that there was a pending count above
			// zero; then that service's message notification is cancelled.
			NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notifyManager.cancel(UIConst.getMsgNotiID(mSnsId)); 			
		}
		
		// mark the thread as read when it arrives unread
		int lm_iUnread = getIntent().getIntExtra("unread", 0);
		if(lm_iUnread == 1) {
			setReadThread(im_sThreadId);
		}
		
		LinearLayout lm_oReplyLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		// A value of 3 from the intent removes the reply input and Send button from the layout.
		if(mIsFriend == 3) {
			lm_oReplyLayout.setVisibility(View.GONE);
		}
		
		// set recipient list for top
		String sRecipientList = mMessageFacade.getThreadRecipientNameList(mSnsId, mUserId, im_sMsgMode, im_sThreadId);
		if(sRecipientList != null && !sRecipientList.equals("")) {
			
			String sYourName=mProfileFacade.getProfileFromDB(mSnsId, mUserId, mUserId).getDisplayName();
			
			String[] saRecipientName = Util.getTokens(sRecipientList, "|");
			sRecipientList="";
			boolean blcheckedYou=false;
			int iCount=0;
			int iLength=saRecipientName.length;
			
			// At most two other names are joined. The loop stops after the last name, after the
			// second-last name if the user's own name has not been seen yet, or once one name is
			// already in the text. Example: "A|B|C|Me|D" gives "A, B", and "A|Me|B" gives "A, B".
			for(int i=0; i<iLength; i++){
				if(saRecipientName[i].equals(sYourName)){
					blcheckedYou=true;
				}else{
					if(i==iLength-1 || (blcheckedYou==false && i==iLength-2) || iCount==1){
						sRecipientList=sRecipientList+saRecipientName[i];
						break;
					}else{
						sRecipientList=sRecipientList+saRecipientName[i]+", ";
						iCount++;
					}
				}
			}
			
			mRecipientList.setVisibility(View.VISIBLE);
			
			// The case is chosen from the full token count, which includes the user. Example:
			// "A|Me|B" has 3 tokens, so the text is msg_recipient with "A, B" and "you". Five
			// tokens give msg_recipient_other with "you, A, B" and 5-3=2 others.
			switch (iLength) {
				case 0:
					mRecipientList.setVisibility(View.GONE);
					break;
				case 1:
					mRecipientList.setText(getString(R.string.msg_recipient_you));
					mRecipientList.setSelected(true);
					break;
				case 2:
					mRecipientList.setText(getString(R.string.msg_recipient, getString(R.string.you), sRecipientList));
					mRecipientList.setSelected(true);
					break;
					
				case 3:
					mRecipientList.setText(getString(R.string.msg_recipient, sRecipientList, getString(R.string.you)));
					mRecipientList.setSelected(true);
					break;
					
				default:
					mRecipientList.setText(getString(R.string.msg_recipient_other,getString(R.string.you)+", "+sRecipientList, iLength-3));
					mRecipientList.setSelected(true);
					break;
			}
		} else {
			mRecipientList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Nothing is returned here. The loaded messages arrive through onMessageAdded and
	 * onMessageUpdated, and completion arrives through onMessageFinished or onMessageFail.
	 */
	private void readMessage() {
		final Thread lm_oThread = new Thread() {
			@Override
			public void run() {
				try {
					// This is reset on the worker thread, so messages arriving during this load go
					// to index 0 until a finish or fail callback sets it again.
					im_bIsOnFinished = false;
					
					mMessageFacade.getMessageList(mSnsId, mUserId, im_sThreadId, im_sMsgMode);
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(SNMessageView.this, e, mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(SNMessageView.this, e, mSnsId, mUserId);
				}
			}
		};
		
		lm_oThread.start();
	}
	
	/**
	 * Called after a successful post. Any newer messages, including the one just sent, reach the
	 * list through onMessageAdded, which also hides the title progress and re-enables Send.
	 */
	private void refreshNewMessage() {
		Logging.d(LOG_TAG, "refreshNewMessage");
		
		final Thread lm_oThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mMessageFacade.refreshNewMessageListByTime(mSnsId, mUserId, im_sThreadId);
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(SNMessageView.this, e, mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(SNMessageView.this, e, mSnsId, mUserId);
				}
			}
		});		
		lm_oThread.start();
	}	

	private void sendMessage() {
		Logging.d(LOG_TAG, "sendMessage");
		// Set before the box is cleared, so the text watcher triggered by setText("") keeps Send
		// disabled.
		im_bIsSending = true;

		// The body is kept in a field so the failure path can put it back in the box and add it to
		// the failure notification.
		im_sMsgBody = im_edtMessage.getText().toString();
		im_edtMessage.setText("");
		im_btnSend.setEnabled(false);

		// temporary entry shown until the server answers
		final Message lm_oMessage = new Message();
		// An _id of 0 makes getView draw this entry with the temporary "me" background instead of
		// the normal one.
		lm_oMessage.set_id(0);
		lm_oMessage.setAuthorId(mUserId);
		lm_oMessage.setAuthorName(im_sDisplayName);
		lm_oMessage.setBody(im_sMsgBody);
		lm_oMessage.setUserId(mUserId);
		lm_oMessage.setUserName(im_sDisplayName);
		lm_oMessage.setElapsedTime(convertElapsedTime(System.currentTimeMillis()).toString());
		lm_oMessage.setAvartarImage(myAvatar);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				im_oAdapter.add(lm_oMessage);
			}
		});
		
		final Thread lm_oThread = new Thread(new Runnable() {
			// Stays 0 when there is no recipient id or when postMessage throws. Both cases take
			// the failure branch below.
			int lm_iResult = 0;
			@Override
			public void run() {
				try {
					if(!Util.isEmpty(im_sRecipientId)) {
						lm_iResult = mMessageFacade.postMessage(mSnsId, mUserId, im_sRecipientId, im_sThreadId, im_sMsgBody, im_sMsgBody, 0);
					}
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(SNMessageView.this, e, mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(SNMessageView.this, e, mSnsId, mUserId);
				}
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The temporary entry is removed in both outcomes. Notify-on-change is off
						// during the removal, so on success the list is not redrawn until the
						// refresh brings the real message in.
						im_oAdapter.setNotifyOnChange(false);
						im_oAdapter.remove(lm_oMessage);
						if(lm_iResult != 0) {
							im_oAdapter.setNotifyOnChange(true);
							refreshNewMessage();
						} else {
							im_oAdapter.notifyDataSetChanged();
							im_oAdapter.setNotifyOnChange(true);
							im_edtMessage.setText(im_sMsgBody);
							saveNotification();
							im_oWaitLoad.hideProgressTitle();
							setSendButtonEnable();
						}
					}
				});
			}
		});		
		lm_oThread.start();
	}		
	
	/**
	 * Clears the sending flag. Send is enabled only when it is currently disabled and the box has
	 * text; in every other case it is disabled.
	 */
	private void setSendButtonEnable(){
		im_bIsSending = false;
		if(im_btnSend.isEnabled() == false && im_edtMessage.getText().toString().length() > 0){
			im_btnSend.setEnabled(true);
		}else{
			im_btnSend.setEnabled(false);
		}
	}
	
	private void saveNotification() {
		// The current millis are truncated to int. The value is used as the notification id and as
		// the intent's data Uri, so each failed send gets its own notification and its own
		// distinct intent.
		int iTempID = (int)System.currentTimeMillis();
		// The failure notification is raised only when checkLogIn for the main account returns
		// non-zero. The intent carries what is needed to reopen this thread with the unsent body
		// pre-filled.
		if(mAccountFacade.checkLogIn(mSnsId, true) != 0) {
			Intent intent = new Intent();
			intent.setAction("com.lge.sns.message.intent.action.facebook.MESSAGE_VIEW_NOTIFICATION");
			intent.putExtra("sns_id", mSnsId);
			intent.putExtra("user_id", mUserId);
			intent.putExtra("thread_id", im_sThreadId);
			intent.putExtra("recipient_id", im_sRecipientId);
			intent.putExtra("title", im_sTitle);						
			intent.putExtra("body", im_sMsgBody);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    	intent.setData(Uri.parse("http://" + iTempID));
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			NotificationUtil notificationUtil = new NotificationUtil(this);
			notificationUtil.sendNotify(mSnsId, mUserId, iTempID, "Send message failed", im_sMsgBody, intent, R.drawable.noti_ms_msg_failed, true);
		}
	}	
	
	/**
	 * Dialog id 10 is the logout confirmation shown by menu item 3. OK runs authLogOut, and Cancel
	 * only closes the dialog.
	 */
	protected Dialog onCreateDialog(int pm_iId) {
		Dialog lm_oDialog = null;
		
		switch(pm_iId) {
			case 10:
				AlertDialog.Builder lm_oBuilder = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						authLogOut();
					}			
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				
				lm_oDialog = showCustomDialog(lm_oBuilder.create(), R.string.diag_log_out);
				break;
				
			default:
				lm_oDialog = super.onCreateDialog(pm_iId);
				break;
		}
		
		return lm_oDialog;
	}
	
	/**
	 * Places the inflated title layout inside a FrameLayout whose width is 233 passed through
	 * Util.convertToPixel, and uses that frame as the dialog's custom title.
	 */
	private AlertDialog showCustomDialog(AlertDialog pm_oDialog, int pm_iRscId) {
		FrameLayout.LayoutParams lm_oChildFrame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		lm_oChildFrame.width = Util.convertToPixel(233, this);
		FrameLayout lm_oRootFrame = new FrameLayout(this);
		
		View titleView = im_oInflater.inflate(R.layout.dialog_custom_title, null);
		((TextView)titleView.findViewById(R.id.dialog_custom_title_text)).setText(pm_iRscId);
		
		lm_oRootFrame.addView(titleView, lm_oChildFrame);
		
		pm_oDialog.setCustomTitle(lm_oRootFrame);
		
		return pm_oDialog;
	}
	
	/**
	 * Item ids 0 to 3 are the cases handled in onOptionsItemSelected. Settings appears only when
	 * init found this to be the main account.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.menu_home).setIcon(R.drawable.ic_menu_goto);
		menu.add(0, 1, 0, R.string.option_refresh).setIcon(R.drawable.ic_menu_refresh);
		
		// for support non main account
		if(im_bIsMainAccount) {
			menu.add(0, 2, 0, R.string.settings).setIcon(R.drawable.ic_menu_setting);
		}
		
		menu.add(0, 3, 0, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch(item.getItemId()) {
		case 0:
			finish();
			goToHome();
			break;
		case 1:
			// Refresh is ignored while an earlier refresh thread is still running. Otherwise the
			// list is cleared and the full progress is shown, and the refreshed messages come back
			// through the update listener callbacks.
			hideInputMethod();
			if(im_bIsRefreshed == true){
				clearAll();
				setSendButtonEnable();
				im_oWaitLoad.showProgressAll();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							im_bIsRefreshed = false;
							mMessageFacade.refreshMessageList(mSnsId, mUserId, im_sThreadId);
							// set as read status
							mMessageFacade.setReadThread(mSnsId, mUserId, im_sThreadId);
							im_bIsRefreshed = true;
						} catch (ServerConnectFail e) {
							ExceptionManager.processException(SNMessageView.this, e, mSnsId, mUserId);
						} catch (InvalidResponseException e) {
							ExceptionManager.processException(SNMessageView.this, e, mSnsId, mUserId);
						}
						
						// Runs whether or not the refresh threw, so the progress always hides and
						// the im_bIsRefreshed guard is always released.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								im_oWaitLoad.hideProgressAll();
								setSendButtonEnable();
								im_bIsRefreshed = true;
							}
						});
					}
				}).start();
			}
			break;
		case 2:
			intent = new Intent();
			intent.setAction("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
			intent.putExtra("sns_id", mSnsId);
			startActivity(intent);			
			break;
		case 3:
			showDialog(10);
			break;
		}
		
		// Every item, including an unknown id, is reported as handled.
		return true;
	}
	
	private void goToHome() {
		// intent to Message list
		Intent intent = new Intent(UIConst.getMenuAction(mSnsId));
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		// With CLEAR_TOP, an existing message-list activity in the task is brought forward, and
		// the activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);		
	}
	
	private void authLogOut() {
		// Only a result of 1 counts as logged out. The login screen then opens, and for the main
		// account its preferences are reset for logout.
		if(mAccountFacade.authLogOut(mSnsId, mUserId) == 1) {
			authLogIn();
			
			if(isMainAccount()) {
				ISettingFacade settingFacade = SnsManager.getInstance().getSetting(this);
				settingFacade.initPreferencesForLogout(mSnsId);
			}
		}
	}
	
	private void authLogIn() {
		Intent intent = new Intent(UIConst.getSnsLoginAction(mSnsId));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("login_required", true);
		intent.putExtra("logout", true);
		startActivity(intent);
	}
	
	private void authLogInMain() {
		Intent intent = new Intent(UIConst.getSnsLoginAction(mSnsId));
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("from_module", "FromFacebookMessage");
		// Request code 100 is the one onActivityResult checks to decide whether to run init or
		// finish.
		startActivityForResult(intent, 100);
	}
	
	private boolean isMainAccount() {
		AccountInfo lm_oAccountInfo = mAccountFacade.getAccount(mSnsId, mUserId);
		// Returns false when the facade has no account for this service and user.
		return lm_oAccountInfo != null && lm_oAccountInfo.isMain(); 
	}
	
	private void clearAll() {
		im_oMessageEntryList.clear();
		// The adapter is still null during the first init, before it is created, so only the
		// backing list is emptied at that point.
		if(im_oAdapter != null) {
			im_oAdapter.notifyDataSetChanged();
		}
	}

	protected void onResume() {
		super.onResume();
		Logging.d(LOG_TAG, "onResume");
		
		// Message updates reach this screen from the first load, and again from each resume to pause.
		mMessageFacade.addMessageUpdateListener(mSnsId, this);
	}
	
	private void recalculateElapsedTime() {
		Logging.d(LOG_TAG, "recalculateElapsedTime");
		
		Message lm_oEntry = null;
		if(im_oMessageEntryList != null) {
			for(Iterator<Message> it = im_oMessageEntryList.iterator(); it.hasNext();) {
				lm_oEntry = (Message)it.next();
				// An entry with no published date is measured from time 0.
				lm_oEntry.setElapsedTime(convertElapsedTime((lm_oEntry.getPublishedDate() == null) ? 0 : lm_oEntry.getPublishedDate().getTime()).toString());
			}
		}
	}
	
	protected void onPause() {
		super.onPause();
		Logging.d(LOG_TAG, "onPause");
		
		mMessageFacade.removeMessageUpdateListener(mSnsId, this);
	}
	
	protected void onStop() {
		super.onStop();
		Logging.d(LOG_TAG, "onStop");
	} 
	
	protected void onDestroy() {
		super.onDestroy();
		Logging.d(LOG_TAG, "onDestroy");
		if(mAccountUpdateListener != null) {
			mAccountFacade.removeAccountListener(mAccountUpdateListener);
		}
	}
	
	protected void onActivityResult(int pm_iRequestCode, int pm_iResultCode, Intent pm_oIntent) {
		
		switch(pm_iRequestCode) {
			// Login succeeded, so the screen is built now. On any other result the activity
			// closes; other request codes are ignored.
			case 100:
				if(RESULT_OK == pm_iResultCode) {
					init();
				} else {
					finish();
				}
				
				break;
			default:
				break;
		}
	}
	
	// for MessageUpdateListener
	@Override
	public void onMessageStarted() {
		Logging.d(LOG_TAG, "onMessageStarted");
	}
	
	@Override
	public void onMessageAdded(final Message message) {
		Logging.d(LOG_TAG, "onMessageAdded");
		
		// Messages for other threads are ignored. A message whose thread id and message id are
		// already in the list is dropped, which makes repeated deliveries harmless.
		if(message != null && im_sThreadId.equals(message.getThreadId())) {
			for(int i = 0; i < im_oMessageEntryList.size(); i++) { // compare entry id
				if(message.getThreadId().equals(im_oMessageEntryList.get(i).getThreadId()) &&
						message.getMessageId().equals(im_oMessageEntryList.get(i).getMessageId())) {	
					return;
				}
			}

			// A missing author name is filled from the author's profile. Any exception from that
			// lookup is ignored, and the "unknown" string is used if the name is still empty.
			if(Util.isEmpty(message.getAuthorName())) {
				try {
					message.setAuthorName(mProfileFacade.getProfile(mSnsId, mUserId, message.getAuthorId()).getDisplayName());
				} catch (Exception e) {
				}
				if(Util.isEmpty(message.getAuthorName())) {
					message.setAuthorName(getString(R.string.unknown));
				}
			}
			
			if(!Util.isEmpty(message.getAvatarFile())) {
				message.setAvartarImage(FileUtil.getBitmapFromProfileFile(message.getAvatarFile(), this));
			}
			
			message.setElapsedTime(convertElapsedTime((message.getPublishedDate() == null) ? 0 : message.getPublishedDate().getTime()).toString());
			// After the load has finished, the list is scanned from its end for the last entry
			// whose numeric id is smaller. Entries with no id are skipped, and ids must be digits
			// apart from underscores or parseLong throws.
			if(im_bIsOnFinished) {
				final int lm_iSize = im_oMessageEntryList.size();
				int lm_iIndex;
				
				for(lm_iIndex = lm_iSize; lm_iIndex > 0; lm_iIndex--) {
					Message lm_oEntry = im_oMessageEntryList.get(lm_iIndex - 1);
					
					if(lm_oEntry.getMessageId() == null) {
						continue;
					}
					
					if(Long.parseLong(message.getMessageId().replace("_", "")) > Long.parseLong(lm_oEntry.getMessageId().replace("_", ""))) {
						// Example: the list ids are "1_5" and "1_9" (15 and 19), and the new id is
						// "1_7" (17). 17 is not above 19 but is above 15, so index is 1 and the
						// message is inserted between them. An id of "1_20" (120) gives index 2,
						// which equals the size, so it is appended.
						final int index = lm_iIndex;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(index == lm_iSize) {
									im_oAdapter.add(message);
								} else {
									im_oAdapter.insert(message, index);
								}
								// hide WaitLoad
								im_oWaitLoad.hideProgressTitle();
								setSendButtonEnable();
								recalculateElapsedTime();
								im_oAdapter.notifyDataSetChanged();
							}
						});
						return;
					}
				}
			}
			
			// Used during the first load, and also when no existing entry has a smaller id: the
			// message goes to the top.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					im_oAdapter.insert(message, 0);
				}
			});
		}
	}
	
	@Override
	public void onMessageUpdated(final Message message) {
		Logging.d(LOG_TAG, "onMessageUpdated");
		
		// Same steps as onMessageAdded, except that nothing checks for an entry already in the
		// list and the ordered path leaves the progress and the Send button alone.
		if(message != null && im_sThreadId.equals(message.getThreadId())) {
			if(Util.isEmpty(message.getAuthorName())) {
				try {
					message.setAuthorName(mProfileFacade.getProfile(mSnsId, mUserId, message.getAuthorId()).getDisplayName());
				} catch (Exception e) {
				}
				if(Util.isEmpty(message.getAuthorName())) {
					message.setAuthorName(getString(R.string.unknown));
				}
			}
			
			if(!Util.isEmpty(message.getAvatarFile())) {
				message.setAvartarImage(FileUtil.getBitmapFromProfileFile(message.getAvatarFile(), this));
			}
			
			message.setElapsedTime(convertElapsedTime((message.getPublishedDate() == null) ? 0 : message.getPublishedDate().getTime()).toString());
			if(im_bIsOnFinished) {
				final int lm_iSize = im_oMessageEntryList.size();
				int lm_iIndex;
				
				for(lm_iIndex = lm_iSize; lm_iIndex > 0; lm_iIndex--) {
					Message lm_oEntry = im_oMessageEntryList.get(lm_iIndex - 1);
					
					if(lm_oEntry.getMessageId() == null) {
						continue;
					}
					
					if(Long.parseLong(message.getMessageId().replace("_", "")) > Long.parseLong(lm_oEntry.getMessageId().replace("_", ""))) {
						final int index = lm_iIndex;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(index == lm_iSize) {
									im_oAdapter.add(message);
								} else {
									im_oAdapter.insert(message, index);
								}
							}
						});
						return;
					}
				}
			}
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					im_oAdapter.insert(message, 0);
				}
			});
		}
	}
	
	@Override
	public void onMessageFail(final Exception e) {
		Logging.d(LOG_TAG, "onMessageFail");
		// The flags are set on the callback thread. The error display and the widget changes are
		// posted to the UI thread.
		im_bIsOnFinished = true;
		im_bIsSending = false; // added for set send button state
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
				ExceptionManager.processException(SNMessageView.this, e, mSnsId, mUserId);
				if(im_edtMessage.getText().toString().length() > 0){
					im_btnSend.setEnabled(true);
				}
				im_oWaitLoad.hideProgressAll();
			}
		});
	}
	
	@Override
	public void onMessageFinished() {
		Logging.d(LOG_TAG, "onMessageFinished");
		// Marks the first load as done, so later messages are placed by id, and releases Send if
		// the box has text.
		im_bIsOnFinished = true;
		im_bIsSending = false; // added for set send button state

		mHandler.post(new Runnable() {	
			@Override
			public void run() {
				if(im_edtMessage.getText().toString().length() > 0){
					im_btnSend.setEnabled(true);
				}
				im_oAdapter.notifyDataSetChanged();
				im_oWaitLoad.hideProgressAll();
			}
		});
	}
	
	/**
	 * Backed by im_oMessageEntryList, so add, insert and remove here change that same list. Row
	 * views are reused through a ViewCache kept in each view's tag.
	 */
	private class ViewAdapter extends ArrayAdapter<Message> {
		private Context lm_oContext;
		private LayoutInflater lm_oInflater;
		
		ViewAdapter(Context pm_oContext, int pm_iRscId, ArrayList<Message> pm_oMessageList) {
			super(pm_oContext, pm_iRscId, pm_oMessageList);
			lm_oContext = pm_oContext;
			lm_oInflater = (LayoutInflater) lm_oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int pm_iPosition, View pm_oView, ViewGroup pm_oViewParent) {
			View lm_oView = pm_oView;
			ViewCache lm_oViewCache;
			
			// The recycled view is returned unchanged when the position is out of range or the
			// item is null.
			if(pm_iPosition >= getCount()) {
				return lm_oView;
			}
			
			Message lm_oMessage = getItem(pm_iPosition);
			
			if(lm_oMessage == null) {
				return lm_oView;
			}
			
			if(lm_oView != null) {
				lm_oViewCache = (ViewCache)lm_oView.getTag();
			} else {
				lm_oView = lm_oInflater.inflate(R.layout.msg_view_item, pm_oViewParent, false);
				lm_oViewCache = new ViewCache(lm_oView, lm_oContext);
				lm_oView.setTag(lm_oViewCache);
			}
			
			lm_oViewCache.position = pm_iPosition;
			lm_oViewCache.message = lm_oMessage;
			
			Bitmap lm_oProfileImage = lm_oMessage.getAvatarImage();
			
			// The user's own messages sit on the right with the "me" background; everyone else's
			// sit on the left.
			if(mUserId.equals(lm_oMessage.getAuthorId())) {
				if(lm_oMessage.get_id() > 0) { // bg change for temporary message
					lm_oViewCache.layoutRoot.setBackgroundResource(R.drawable.msg_view_bg_me);
				} else {
					lm_oViewCache.layoutRoot.setBackgroundResource(R.drawable.msg_view_bg_me_temp);
				}
				lm_oViewCache.imgFrameLeft.setVisibility(View.GONE);
				lm_oViewCache.imgFrameRight.setVisibility(View.VISIBLE);
				lm_oViewCache.layoutMsg.setGravity(Gravity.RIGHT);
				
				// Avatar lookup order is the message's own bitmap, then the shared cache, then a
				// placeholder plus a queued fetch. A null tag marks a row that needs no fetch.
				if(lm_oProfileImage != null) {
					lm_oViewCache.imgAvatarRight.setImageBitmap(lm_oProfileImage);
					lm_oViewCache.imgAvatarRight.setTag(null);
					mItemsMissingImages.remove(lm_oViewCache.imgAvatarRight);
				} else {
					// The tag holds the author id, so a fetch that finishes late is applied only
					// if the recycled view still shows the same author.
					lm_oViewCache.imgAvatarRight.setTag(lm_oMessage.getAuthorId());
					SoftReference<Bitmap> avatarRef = im_oImageCache.get(lm_oMessage.getAuthorId());
					if(avatarRef != null) {
						lm_oProfileImage = avatarRef.get();
						
						if(lm_oProfileImage == null) {
							im_oImageCache.remove(lm_oMessage.getAuthorId());
						}
					}
					
					if(lm_oProfileImage != null) {
						lm_oViewCache.imgAvatarRight.setImageBitmap(lm_oProfileImage);
					} else {
						lm_oViewCache.imgAvatarRight.setImageResource(R.drawable.port_linkbook_noimage); // set a default image
						mItemsMissingImages.add(lm_oViewCache.imgAvatarRight);
						
						// No fetch is queued during a fling. The view stays in mItemsMissingImages
						// and is fetched when scrolling becomes idle or touch-driven.
						if(mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING) {
							sendFetchImageMessage(lm_oViewCache.imgAvatarRight);
						}
					}
				}
			} else {
				lm_oViewCache.layoutRoot.setBackgroundResource(R.drawable.msg_view_bg_friend);
				lm_oViewCache.imgFrameLeft.setVisibility(View.VISIBLE);
				lm_oViewCache.imgFrameRight.setVisibility(View.GONE);
				lm_oViewCache.layoutMsg.setGravity(Gravity.LEFT);
				
				if(lm_oProfileImage != null) {
					lm_oViewCache.imgAvatarLeft.setImageBitmap(lm_oProfileImage);
					lm_oViewCache.imgAvatarLeft.setTag(null);
					mItemsMissingImages.remove(lm_oViewCache.imgAvatarLeft);
				} else {
					lm_oViewCache.imgAvatarLeft.setTag(lm_oMessage.getAuthorId());
					
					SoftReference<Bitmap> avatarRef = im_oImageCache.get(lm_oMessage.getAuthorId());
					if(avatarRef != null) {
						lm_oProfileImage = avatarRef.get();
						
						if(lm_oProfileImage == null) {
							im_oImageCache.remove(lm_oMessage.getAuthorId());
						}
					}
					
					if(lm_oProfileImage != null) {
						lm_oViewCache.imgAvatarLeft.setImageBitmap(lm_oProfileImage);
					} else {
						lm_oViewCache.imgAvatarLeft.setImageResource(R.drawable.port_linkbook_noimage); // set a default image
						mItemsMissingImages.add(lm_oViewCache.imgAvatarLeft);
						
						if(mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING) {
							sendFetchImageMessage(lm_oViewCache.imgAvatarLeft);
						}
					}
				}
			}
			
			// assign common info for quick action menu
			lm_oViewCache.myQuickFrame.assignInfo(mSnsId, mUserId, lm_oMessage.getAuthorId());
			
			bindView(lm_oView, pm_iPosition, lm_oMessage);
			
			if(InfoUtil.isOptimusGuiEnabled()){
				lm_oView.setBackgroundResource(R.drawable.optimus_msg_icon_touch);  // optimus background
			}
			
			return lm_oView;
		}
		
		/**
		 * Fills the text views only; background, side and avatar were set by getView. The name
		 * line reads like "Name (5 minutes ago)".
		 */
		protected void bindView(View pm_oView, int pm_iPosition, Message pm_oMessage) {
			ViewCache lm_oViewCache = (ViewCache)pm_oView.getTag();
			
			TextView lm_txtNameTime = lm_oViewCache.txtNameTime;
			StringBuffer lm_oBuilder = new StringBuffer();
			lm_oBuilder.append(pm_oMessage.getAuthorName());
			lm_oBuilder.append(" (");
			lm_oBuilder.append(pm_oMessage.getElapsedTime());
			lm_oBuilder.append(")");
			
			lm_txtNameTime.setText(lm_oBuilder);
			
			TextView lm_txtMessage = lm_oViewCache.txtMessage;
			
			if(lm_txtMessage != null) {
				lm_txtMessage.setText(pm_oMessage.getBody());
			}
		}
	}
	
	private CharSequence convertElapsedTime(long pm_lDate) {
		// The span is measured from the given time to now. An input of 0 means the entry had no
		// published date.
		CharSequence elapsedTimeText = Util.getRelativeTimeSpanString(this, new Date(pm_lDate), new Date(System.currentTimeMillis()));
		return elapsedTimeText;
	}
	
	private void hideInputMethod() {
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(im_edtMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void setReadThread(final String pm_sThreadId) {
		// Runs on its own thread. Failures go to ExceptionManager, and nothing in this screen
		// waits for the result.
		final Thread lm_oThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mMessageFacade.setReadThread(mSnsId, mUserId, pm_sThreadId);
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(SNMessageView.this, e, mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(SNMessageView.this, e, mSnsId, mUserId);
				}
			}
		});

		lm_oThread.start();
	}

	/**
	 * Created on the main thread, so every runnable posted to it runs on the UI thread. After
	 * finishing, it drops FETCH_IMAGE_FINISHED messages, but posted runnables still run.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if(isFinishing()) {
				return;
			}

			switch(msg.what) {
			case FETCH_IMAGE_FINISHED:
				final ImageView lm_imgAvatar = (ImageView)msg.obj;

				if(lm_imgAvatar != null) {
					String lm_sOwnerId = (String)lm_imgAvatar.getTag();

					if(lm_sOwnerId != null) {
						// ImageLoader posts the cache put before it sends this message, and both
						// go to the same queue in that order. So the bitmap is normally in the
						// cache by the time this runs.
						SoftReference<Bitmap> photoRef = im_oImageCache.get(lm_sOwnerId);

						if(photoRef != null) {
							Bitmap photo = photoRef.get();

							if(photo == null) {
								im_oImageCache.remove(lm_sOwnerId);
								break;
							}

							synchronized(lm_imgAvatar) {
								String currentUserId = (String)lm_imgAvatar.getTag();

								// The view may have been recycled for another author while the
								// fetch ran. The bitmap is set only if the tag still names the
								// owner of this fetch.
								if (currentUserId.equals(lm_sOwnerId)) {
									lm_imgAvatar.setImageBitmap(photo);
									mItemsMissingImages.remove(lm_imgAvatar);
								}
							}
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Runs on the shared pool. If it returns nothing or runs out of memory, no message is sent;
	 * the placeholder stays, and the view is retried on the next idle or touch scroll.
	 */
	private class ImageLoader implements Runnable {
		String lm_sOwnerId;
		ImageView lm_imgAvatar;
		
		public ImageLoader(String pm_sOwnerId, ImageView pm_imgAvatar) {
			lm_sOwnerId = pm_sOwnerId;
			lm_imgAvatar = pm_imgAvatar;
		}
		
		@Override
		public void run() {
			if(isFinishing()) {
				return;
			}
			
			Bitmap lm_oAvatarImage = null;
			try {
				lm_oAvatarImage = mProfileFacade.getProfileAvatar(mSnsId, mUserId, lm_sOwnerId, null);
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if(lm_oAvatarImage != null)	{
				final Bitmap lm_oCachedImage = lm_oAvatarImage;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						im_oImageCache.put(lm_sOwnerId, new SoftReference<Bitmap>(lm_oCachedImage));
					}
				});
				android.os.Message msg = new android.os.Message();
				msg.what = FETCH_IMAGE_FINISHED;
				msg.obj = lm_imgAvatar;
				mHandler.sendMessage(msg);
			}				
		}
	}   
	
	private void sendFetchImageMessage(ImageView pm_oImageView) {
		// The tag is null when getView already set a real bitmap, so nothing is queued for that
		// view.
		String lm_sOwnerId = (String)pm_oImageView.getTag();

		if(lm_sOwnerId != null) {
			// The lock covers the lazy creation of the static pool with three threads, and the
			// replacement of mImageFetcher, which holds only the latest loader.
			synchronized(this)	{				
				mImageFetcher = new ImageLoader(lm_sOwnerId,pm_oImageView);
				if(sImageFetchThreadPool == null) {
					sImageFetchThreadPool = Executors.newFixedThreadPool(3);
				}
				sImageFetchThreadPool.execute(mImageFetcher);
			}
		}			
	}	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mListViewScrollState = scrollState;

		// Idle and touch scrolling retry every view still on its placeholder. A fling drops
		// pending finished-image messages; their bitmaps stay in the cache for the next bind.
		switch(scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			processMissingImageItems(view);
			break;

		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			processMissingImageItems(view);
			break;

		case OnScrollListener.SCROLL_STATE_FLING:
			clearImageFetching();
			break;

		default:
			break;
		}			
	}
	
	private void processMissingImageItems(AbsListView view) {
		// Each view still in the set gets a new fetch, even if an earlier one for it is still
		// queued.
		Iterator<ImageView> it = mItemsMissingImages.iterator();
		
		while(it.hasNext()) {
			ImageView iv = it.next();
			sendFetchImageMessage(iv);
		}
	}

	private void clearImageFetching() {
		mHandler.removeMessages(FETCH_IMAGE_FINISHED);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onThreadDeletedInWeb() {
		// The facade may call this off the UI thread, so the toast and finish are posted to the
		// handler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showToast(getString(R.string.msg_deleted));
				finish();
			}
		});
	}
	
	private void showToast(String pm_sMessage) {
		Toast.makeText(this, pm_sMessage, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// The call key sends just like the Send button when Send is enabled. It is consumed even
		// when Send is disabled.
		case KeyEvent.KEYCODE_CALL:
			if(im_btnSend.isEnabled()) {
				im_oWaitLoad.showProgressTitle();
				hideInputMethod();
				sendMessage();
			}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	
	/**
	 * Holds one row's views. message and position are reset on every getView, so the click
	 * listeners below always act on the message the row currently shows.
	 */
	private class ViewCache {
		public TextView txtNameTime;
		public TextView txtMessage;		
		public FrameLayout imgFrameLeft;
		public ImageView imgAvatarLeft;
		public FrameLayout imgFrameRight;
		public ImageView imgAvatarRight;
		public ImageView imgDivider;
		public Button btnMore;
		public LinearLayout layoutMsg;
		public LinearLayout layoutRoot;
		public QuickSnsBadge myQuickFrame;
		
		public Message message;
		
		public int position = 0;
		
		public ViewCache(View pm_oView, Context context) {
			txtNameTime = (TextView)pm_oView.findViewById(R.id.txt_name_time);
			txtMessage = (TextView)pm_oView.findViewById(R.id.txt_message);			
			imgFrameLeft = (FrameLayout)pm_oView.findViewById(R.id.img_frame_left);			
			imgAvatarLeft = (ImageView)pm_oView.findViewById(R.id.img_avatar_left);			
			imgFrameRight = (FrameLayout)pm_oView.findViewById(R.id.img_frame_right);			
			imgAvatarRight = (ImageView)pm_oView.findViewById(R.id.img_avatar_right);
			imgDivider = (ImageView)pm_oView.findViewById(R.id.img_divider);
			btnMore = (Button)pm_oView.findViewById(R.id.btn_more_message);
			layoutMsg = (LinearLayout)pm_oView.findViewById(R.id.layout_msg);
			layoutRoot = (LinearLayout)pm_oView.findViewById(R.id.layout_root);
			myQuickFrame = (QuickSnsBadge)pm_oView.findViewById(R.id.quick_frame);
			
			// A tap on either avatar opens the author's profile for this service and user.
			imgAvatarLeft.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View pm_oView) {
					Intent lm_oProfileIntent = new Intent(Intent.ACTION_VIEW);
					lm_oProfileIntent.setAction(UIConst.getProfileAction(mSnsId));
					lm_oProfileIntent.putExtra("sns_id", mSnsId);
					lm_oProfileIntent.putExtra("user_id", mUserId);
					lm_oProfileIntent.putExtra("friends_id", message.getAuthorId());
					startActivity(lm_oProfileIntent);
				}
			});
			
			imgAvatarRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View pm_oView) {
					Intent lm_oProfileIntent = new Intent(Intent.ACTION_VIEW);
					lm_oProfileIntent.setAction(UIConst.getProfileAction(mSnsId));
					lm_oProfileIntent.putExtra("sns_id", mSnsId);
					lm_oProfileIntent.putExtra("user_id", mUserId);
					lm_oProfileIntent.putExtra("friends_id", message.getAuthorId());
					startActivity(lm_oProfileIntent);
				}
			});
			// A tap anywhere on the row also opens the author's profile, but only when the row has
			// a message with a non-empty author id.
			layoutRoot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message lm_oMessage = message;
					if(lm_oMessage != null && !Util.isEmpty(lm_oMessage.getAuthorId())) {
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
}
