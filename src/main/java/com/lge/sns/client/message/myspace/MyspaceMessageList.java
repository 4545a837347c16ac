/*
 * Shows one account's Myspace message threads, either the Inbox or another mode named by the
 * intent, in a paged list. Rows can be opened, multi-selected for deletion, long-pressed to delete
 * or view a profile, and refreshed from the menu. onCreate either sends the user to login first,
 * with init running when that returns, or calls init directly. init registers this activity as a
 * thread listener and starts a background fetch. The facade's callbacks then build ViewEntry rows
 * and post every adapter change to mHandler, so im_oMessageEntryList, which backs the adapter,
 * changes only on the UI thread. Avatars load lazily: rows without a bitmap are tracked in
 * mItemsMissingImages, fetched by ImageLoader threads into a static soft-reference cache, and
 * applied through MSG_FETCH_AVATAR messages.
 */
package com.lge.sns.client.message.myspace;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.ProgressWaitLoad;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.client.message.SNMessageAdapter;
import com.lge.sns.util.FileUtil;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Scroll events gate avatar fetching, thread callbacks fill and reorder the list, and profile
 * callbacks swap in new avatars.
 */
public class MyspaceMessageList extends Sns_Lime_Common_Activity
implements AbsListView.OnScrollListener, IMessageFacade.ThreadUpdateListener, IProfileFacade.ProfileUpdateListener {
	private static final String TAG = "Myspace.MessageList";

	private static final int MSG_FETCH_AVATAR = 1;

	private static final int ACT_RETURN_LOGIN = 100;

	public static final String FROM_MODULE_MYSPACEMESSAGE = "FromMyspaceMessage";

	/**
	 * Static, so it is shared by every instance; getView reads it to skip avatar fetches while the
	 * list is flinging. It starts at 0, which is SCROLL_STATE_IDLE.
	 */
	private static int mListViewScrollState;

	/**
	 * Keyed by the owner id stored in an avatar view's tag, which is the entry's receipientId.
	 * Soft references let the GC reclaim bitmaps; an entry whose bitmap is gone is removed on its
	 * next lookup. Every access locks the map because ImageLoader threads write it while the UI
	 * thread reads it.
	 */
	private final static HashMap<String, SoftReference<Bitmap>> im_oImageCache =
		new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Ids 11 to 14 pick the confirm dialogs in onCreateDialog. 11 comes from the context menu and
	 * runs deleteMessage. 12 (more than one selected) and 13 (exactly one selected) come from the
	 * command bar and both run deleteAllMessage.
	 */
	private static final int DIALOG_PROGRESS = 10;
	private static final int DIALOG_CONFIRM_DELETE_MESSAGE_SELECTED = 11;
	private static final int DIALOG_CONFIRM_DELETE_MESSAGE = 12;
	private static final int DIALOG_CONFIRM_DELETE_ALL_MESSAGE_SELECTED = 13;
	private static final int DIALOG_CONFIRM_LOG_OUT = 14;

	private IMessageFacade mMessageFacade = null;
	private IProfileFacade mProfileFacade = null;
	private IAccountFacade mAccountFacade = null;

	/**
	 * Defaults to "ms" when the intent carries no sns_id; used as the key for every facade call,
	 * listener and UI lookup.
	 */
	public String mSnsId;
	public String mUserId;
	/**
	 * Defaults to "Inbox". Every thread callback drops threads whose getThreadType() is not equal
	 * to this string, and any other value gives the fixed title "Outbox".
	 */
	private String im_sMsgMode;

	private LinearLayout mMainLayout;
	private LayoutInflater mInflater;
	private ViewAdapter mAdapter;
	private LinearLayout im_oFooterMore;

	/**
	 * The same list object is handed to ViewAdapter, so adapter add, insert and remove change it
	 * directly. clearAll clears it without going through the adapter.
	 */
	public ArrayList<ViewEntry> im_oMessageEntryList = new ArrayList<ViewEntry>();
	/**
	 * Entries currently chosen for deletion. The checkbox listener, Select all and the context
	 * menu fill it; clearDeleteOption empties it.
	 */
	public ArrayList<ViewEntry> im_oMessageEntryDeleteList = new ArrayList<ViewEntry>();

	/**
	 * 1-based page passed to getThreadList; the More button increments it and clear() resets it to
	 * 1.
	 */
	public int mPageNum = 1;
	public boolean im_bIsMultiSelectMode = false;
	/**
	 * Mirrors the nextPage flag of the last onThreadUpdatedFinished call.
	 */
	public boolean im_bHasNextMore = false;
	/**
	 * True while a menu refresh is running, so a second Refresh press is ignored. It is cleared by
	 * onThreadFinished, onThreadFail, or a refresh exception.
	 */
	public boolean im_bIsRefreshMode = false;

	/**
	 * Strings keyed by resource id and filled once by initResourceCache, so the thread callbacks
	 * can read fallback labels from the map.
	 */
	private Hashtable<Integer, String> im_oResourceCache = new Hashtable<Integer, String>();

	private boolean im_bIsMainAccount = false;
	/**
	 * Loaded lazily by isLogIn and then reused.
	 */
	private AccountInfo im_oAccountInfo = null;

	private ProgressWaitLoad im_oWaitLoad;

	/**
	 * False while a fetch runs and true after onThreadUpdatedFinished or onThreadFail.
	 * onThreadAdded appends while it is false and inserts by date once it is true.
	 */
	private boolean im_bIsOnFinished = false;

	/**
	 * Avatar views currently showing the placeholder. They are only touched from getView, the
	 * handler and the scroll listener, all on the UI thread.
	 */
	private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();

	private AccountUpdateListener mAccountUpdateListener;

	/**
	 * Resets state, inflates the list layout and reads the sns_id, user_id and msg_mode extras.
	 * Without a user id, or when checkLogIn returns 0, it starts the login screen and leaves init
	 * to onActivityResult. Otherwise it registers the account listener and calls init at once.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		setTitleBarStyle(1);

		super.onCreate(icicle);
		Logging.d(TAG, "onCreate");

		// mAdapter is still null here, so this only resets fields and empties the entry list.
		clearAll();

		mMessageFacade = SnsManager.getInstance().getMessage(this);
		mProfileFacade = SnsManager.getInstance().getProfile(this);
		mAccountFacade = SnsManager.getInstance().getAccount(this);

		// Base layout on inflating layout and its footer
		mMainLayout = getMainLayout();
		mInflater = LayoutInflater.from(this);

		// Removes anything already in the main layout so only the one inflated list layout
		// remains.
		if (mMainLayout.getChildCount() != 0) {
			mMainLayout.removeAllViews();
		}
		mMainLayout.addView(mInflater.inflate(R.layout.msg_menu_list, mMainLayout, false));

		Intent intent = getIntent();
		mSnsId= intent.getStringExtra("sns_id");
		if (Util.isEmpty(mSnsId)) {
			mSnsId = "ms";
		}


		mUserId = intent.getStringExtra("user_id");

		im_sMsgMode = intent.getStringExtra("msg_mode");
		if (Util.isEmpty(im_sMsgMode)) {
			im_sMsgMode = "Inbox";
		}

		// If a stored account exists for the id but is not the main one, mUserId is replaced by
		// the main account's id before the login screen opens.
		if (Util.isEmpty(mUserId) || mAccountFacade.checkLogIn(mSnsId, mUserId) == 0) {

			AccountInfo lm_oAccountInfo = mAccountFacade.getAccount(mSnsId, mUserId);
			if(lm_oAccountInfo!=null && !lm_oAccountInfo.isMain())
				mUserId = mAccountFacade.getUserId(mSnsId, true);
			authLogInMain();

		}else{
			// The account listener is only registered on this branch, which is why onDestroy
			// null-checks it before removing it.
			mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
			mAccountFacade.addAccountListener(mAccountUpdateListener);
			init();
		}


	}

	/**
	 * Builds the UI and starts loading. It runs from onCreate, or from onActivityResult after a
	 * successful login. The thread listener is registered before readMessageThread starts, so
	 * callbacks for the first page reach this activity.
	 */
	private void init() {

		mTitle.setTitleIcon(mSnsId);
		mTitle.setTitleBackground(UIConst.getTitleResourceId(mSnsId));

		// The Inbox header is formatted with a count of 0 here; showUnreadThreadCount replaces it
		// with the real unread count later.
		if (im_sMsgMode.equals("Inbox"))
			mTitle.setTitleText(getString(R.string.snmsg_message_header_myspace, 0));
		else
			mTitle.setTitleText("Outbox");

		((TextView) findViewById(R.id.new_message_view)).setText(R.string.snmsg_new_message);

		final LinearLayout lm_viewWriteMsg = (LinearLayout) findViewById(R.id.layout_write_msg);
		if (InfoUtil.isOptimusGuiEnabled())
			lm_viewWriteMsg.setBackgroundResource(R.drawable.optimus_msg_icon_touch);
		else
			lm_viewWriteMsg.setBackgroundResource(R.drawable.msg_icon_touch);
		// Swaps between the focused selector and the normal touch background, picking the Optimus
		// or plain drawable each time.
		lm_viewWriteMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundResource(
							InfoUtil.isOptimusGuiEnabled() ? R.drawable.optimus_comment_list_selector : R.drawable.comment_list_selector);
				} else {
					v.setBackgroundResource(
							InfoUtil.isOptimusGuiEnabled() ? R.drawable.optimus_msg_icon_touch : R.drawable.msg_icon_touch);
				}
			}
		});


		lm_viewWriteMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				writeMessage(null, null);
			}
		});

		// More button on footer
		LinearLayout lm_oFooter = (LinearLayout) mInflater.inflate(
				R.layout.msg_footer, null, false);
		// Hidden or shown by onThreadUpdatedFinished according to whether the server reports
		// another page.
		im_oFooterMore = (LinearLayout) lm_oFooter
		.findViewById(R.id.footer_more);

		final Button lm_btnMoreMsg = (Button) lm_oFooter
		.findViewById(R.id.btn_more);
		// Fetches the next page. New entries arrive through onThreadAdded and, because
		// im_bIsOnFinished is reset, are appended below the current rows.
		lm_btnMoreMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPageNum++;
				im_oWaitLoad.setBodyBackgroundResource(2);
				im_oWaitLoad.showProgressAll();
				readMessageThread();
			}
		});

		// list view, contextmenu at optionlist
		ListView lm_olistView = (ListView) findViewById(R.id.list);
		lm_olistView.setOnCreateContextMenuListener(this);
		lm_olistView.setOnScrollListener(this);
		lm_olistView.setHeaderDividersEnabled(false);
		lm_olistView.setFooterDividersEnabled(true);
		// The footer is added as non-selectable and before setAdapter, which older ListView
		// versions require for footers.
		lm_olistView.addFooterView(lm_oFooter, null, false);
		if (InfoUtil.isOptimusGuiEnabled())
			lm_olistView.setSelector(R.drawable.optimus_msg_icon_touch);

		// 목록 보기 클릭 시
		lm_olistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> pm_oParent, View pm_oView,
					int pm_iPosition, long pm_iId) {


				// In multi-select mode a row tap clicks the row's checkbox, so the ViewCache
				// listener updates the delete list and command bar.
				if (im_bIsMultiSelectMode) {
					ViewCache lm_oViewCache = (ViewCache) pm_oView.getTag();
					lm_oViewCache.checkBox.performClick();

				} else if (pm_iPosition >= 0) {
					// Opens the thread view with the thread's id, title, sender id and display
					// name.
					ViewEntry lm_oEntry = (ViewEntry) pm_oParent.getItemAtPosition(pm_iPosition);

					Intent lm_oIntent = new Intent(Intent.ACTION_VIEW);

					lm_oIntent.setAction("com.lge.sns.message.intent.action.myspace.MESSAGE_VIEW");
					lm_oIntent.putExtra("sns_id", mSnsId);
					lm_oIntent.putExtra("user_id", mUserId);
					lm_oIntent.putExtra("recipient_id", lm_oEntry.receipientId);
					lm_oIntent.putExtra("display_name", lm_oEntry.name);
					lm_oIntent.putExtra("thread_id", lm_oEntry.threadId);
					lm_oIntent.putExtra("title", lm_oEntry.title);
					startActivity(lm_oIntent);

					// update read/unread
					if (lm_oEntry.unread == 1) {
						lm_oEntry.unread = 0;
						setReadThread(lm_oEntry.threadId);
					}
				}
			}
		});

		// The adapter wraps im_oMessageEntryList itself instead of a copy.
		mAdapter = new ViewAdapter(this, R.layout.msg_menu_list_entry_ms, im_oMessageEntryList);

		// Initiate adapter
		lm_olistView.setAdapter(mAdapter);

		mMessageFacade.addThreadUpdateListener(mSnsId, this);

		// Builds the command bar with a delete action that has no click handler, then hides it
		// until multi-select is entered.
		createCmdBar(false);
		hideCmdBarLayout();

		// Decides whether the Settings item appears in the options menu.
		im_bIsMainAccount = isMainAccount();
		initResourceCache();

		im_oWaitLoad = new ProgressWaitLoad(this, true);
		im_oWaitLoad.showProgressAll();
		readMessageThread();
		showUnreadThreadCount();

		ExceptionManager.processEnvCheck(this, mSnsId, mUserId);

		// Cancels this SNS's message notification when clearNewMessageCount reports that there
		// were new messages.
		if (UIConst.clearNewMessageCount(mSnsId) > 0) {
			NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notifyManager.cancel(UIConst.getMsgNotiID(mSnsId));
		}

	}

	/**
	 * onThreadAdded and onThreadUpdated take the unknown-sender and no-subject labels from this
	 * map.
	 */
	private void initResourceCache() {
		im_oResourceCache.put(R.string.select_all, getString(R.string.select_all));
		im_oResourceCache.put(R.string.deselect_all, getString(R.string.deselect_all));
		im_oResourceCache.put(R.string.unknown, getString(R.string.unknown));
		im_oResourceCache.put(R.string.snmsg_no_subject, getString(R.string.snmsg_no_subject));
	}

	/**
	 * Runs the page fetch off the UI thread. Its return value is ignored: rows come only from the
	 * listener callbacks, and the progress view is hidden in onThreadUpdatedFinished or
	 * onThreadFail. Connection and response exceptions go to ExceptionManager.
	 */
	public void readMessageThread() {
		Thread lm_oThread = new Thread() {
			public void run() {
				try {
					im_bIsOnFinished = false;
					mMessageFacade.getThreadList(mSnsId, mUserId, im_sMsgMode, mPageNum);
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(MyspaceMessageList.this, e, mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(MyspaceMessageList.this, e, mSnsId, mUserId);
				}
			}
		};
		lm_oThread.start();
	}

	/**
	 * Like readMessageThread, but asks for a full refresh of the current mode. On an exception it
	 * clears im_bIsRefreshMode so Refresh can be chosen again.
	 */
	private void refreshMessageThread() {
		Thread lm_oThread = new Thread(new Runnable() {
			public void run() {
				try {
					im_bIsOnFinished = false;
					mMessageFacade.refreshAllThreadList(mSnsId, mUserId, im_sMsgMode);
				} catch (ServerConnectFail e) {
					im_bIsRefreshMode = false;
					ExceptionManager.processException(MyspaceMessageList.this, e, mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					im_bIsRefreshMode = false;
					ExceptionManager.processException(MyspaceMessageList.this, e, mSnsId, mUserId);
				}
			}
		});
		lm_oThread.start();

	}

	/**
	 * Null recipient or name is sent as an empty string. Every call here passes nulls, which opens
	 * a blank compose screen.
	 */
	private void writeMessage(String pm_sReceipientId, String pm_sName) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setAction("com.lge.sns.message.intent.action.myspace.MESSAGE_SEND");
		intent.putExtra("display_name", pm_sName == null ? ""
				: pm_sName);
		intent.putExtra("friend_userid",
				pm_sReceipientId == null ? "" : pm_sReceipientId);
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		startActivity(intent);
	}

	/**
	 * Marks the thread read on the server, then refreshes the unread count in the title, all on a
	 * worker thread.
	 */
	private void setReadThread(final String pm_sThreadId) {
		Thread lm_oThread = new Thread(new Runnable() {
			public void run() {
				try {
					mMessageFacade.setReadThread(mSnsId, mUserId, pm_sThreadId);
					showUnreadThreadCount();
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(MyspaceMessageList.this, e, mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(MyspaceMessageList.this, e, mSnsId, mUserId);
				}

			}
		});
		lm_oThread.start();
	}

	@Override
	protected Dialog onCreateDialog(int pm_iId) {
		Dialog lm_oResult = null;

		switch (pm_iId) {
		case DIALOG_PROGRESS:
			ProgressDialog lm_oProgress = new ProgressDialog(this);
			lm_oProgress.setMessage(getString(R.string.loading));
			lm_oProgress.setIndeterminate(true);
			lm_oProgress.setCancelable(true);
			lm_oResult = lm_oProgress;

			break;
		case DIALOG_CONFIRM_DELETE_MESSAGE_SELECTED:
			lm_oResult = showCustomDialog(new AlertDialog.Builder(this)
			.setPositiveButton(R.string.delete,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();
					im_oWaitLoad.showProgressTitle();
					deleteMessage();
				}
			})
			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					/* User clicked cancel */
					dialog.cancel();
				}
			}).create(), R.string.popup_confirm_delete_selected);
			break;
		case DIALOG_CONFIRM_DELETE_MESSAGE:
			lm_oResult = showCustomDialog(new AlertDialog.Builder(this)
			.setPositiveButton(R.string.delete,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();
					im_oWaitLoad.showProgressTitle();
					deleteAllMessage();
				}
			})
			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					/* User clicked cancel */
					dialog.cancel();
				}
			}).create(), R.string.popup_confirm_delete);
			break;
		case DIALOG_CONFIRM_DELETE_ALL_MESSAGE_SELECTED:
			lm_oResult = showCustomDialog(new AlertDialog.Builder(this)
			.setPositiveButton(R.string.delete,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();
					im_oWaitLoad.showProgressTitle();
					deleteAllMessage();
				}
			})
			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					/* User clicked cancel */
					dialog.cancel();
				}
			}).create(), R.string.popup_confirm_delete_selected);
			break;
		case DIALOG_CONFIRM_LOG_OUT:
			lm_oResult = showCustomDialog(new AlertDialog.Builder(this)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();
					authLogOut();
				}
			})
			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					/* User clicked cancel */
					dialog.cancel();
				}
			}).create(), R.string.diag_log_out);
			break;
		default:
			lm_oResult = super.onCreateDialog(pm_iId);
		break;
		}
		return lm_oResult;
	}

	/**
	 * Puts the inflated custom title view, holding the given string resource, in a FrameLayout
	 * child whose width comes from Util.convertToPixel(233, this), and sets that as the dialog's
	 * title.
	 */
	private AlertDialog showCustomDialog(AlertDialog pm_oDialog, final int pm_iRscId) {
		FrameLayout.LayoutParams lm_oChildFrame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		lm_oChildFrame.width = Util.convertToPixel(233, this);
		FrameLayout lm_oRootFrame = new FrameLayout(this);
		View v = mInflater.inflate(R.layout.dialog_custom_title, null);
		((TextView)v.findViewById(R.id.dialog_custom_title_text)).setText(pm_iRscId);
		lm_oRootFrame.addView(v, lm_oChildFrame);

		pm_oDialog.setCustomTitle(lm_oRootFrame);
		return pm_oDialog;
	}

	/* creates the menu items */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if(im_bIsMultiSelectMode) {
			menu.add(0, 5, 1, R.string.select_all)
			.setIcon(R.drawable.ic_menu_select_all);
			if(im_oMessageEntryDeleteList.size() == im_oMessageEntryList.size()) {
				menu.getItem(0).setEnabled(false);
			}else {
				menu.getItem(0).setEnabled(true);
			}
			menu.add(0, 6, 2, R.string.deselect_all)
			.setIcon(R.drawable.ic_menu_deselect_all);
			if(im_oMessageEntryDeleteList.size() == 0) {
				menu.getItem(1).setEnabled(false);
			}else {
				menu.getItem(1).setEnabled(true);
			}
		} else {
			// In normal mode Multiselect is offered only for a non-empty list, and Settings only
			// for the main account.
			menu.add(0, 0, 0, R.string.menu_home)
			.setIcon(R.drawable.ic_menu_goto);
			if (im_oMessageEntryList.size() > 0) {
				menu.add(0, 1, 0,
						R.string.multiselect).setIcon(
								R.drawable.ic_menu_multiselect_gallery);
			}
			menu.add(0, 2, 0, R.string.option_refresh)
			.setIcon(R.drawable.ic_menu_refresh);
			if(im_bIsMainAccount) {
				menu.add(0, 3, 0, R.string.settings)
				.setIcon(R.drawable.ic_menu_setting);
			}
			menu.add(0, 4, 0, R.string.log_out)
			.setIcon(R.drawable.ic_menu_logout);
		}

		return true;
	}

	/* controlling the menu items */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Item ids: 0 home, 1 toggle multi-select, 2 refresh, 3 settings, 4 log-out confirmation,
		// 5 select all, 6 deselect all.
		switch (item.getItemId()) {
		case 0:
			finish();
			goToHome();
			break;
		case 1:
			if (im_bIsMultiSelectMode){
				clearDeleteOption();
				hideCmdBarLayout();
			}else{
				createCmdBar(false);
				im_bIsMultiSelectMode = true;
				im_oMessageEntryDeleteList.clear();
			}
			mAdapter.notifyDataSetChanged();
			break;
		case 2:
			Logging.d(TAG, "refreshMode = " + im_bIsRefreshMode);
			// Ignores Refresh while one is already running; otherwise it empties the list and
			// refetches every thread of this mode.
			if (im_bIsRefreshMode) {
				return true;
			}
			im_bIsRefreshMode = true;
			im_oWaitLoad.setBodyBackgroundResource(1);
			im_oWaitLoad.showProgressAll();
			// The list is emptied first because the refresh re-sends every thread through
			// onThreadAdded, and im_bIsOnFinished is false, so they are appended in arrival order.
			clearAll();
			refreshMessageThread();
			break;
		case 3:
			Intent intent = new Intent();
			intent.setAction("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
			intent.putExtra("sns_id", mSnsId);
			startActivity(intent);
			break;
		case 4:
			showDialog(DIALOG_CONFIRM_LOG_OUT);
			break;
		case 5:
			// Enables the delete action, then selects every row; the contains check keeps the
			// selection free of duplicates.
			createCmdBar(true);
			im_oMessageEntryDeleteList.clear();
			for(ViewEntry lm_oEntry : im_oMessageEntryList) {
				if(!im_oMessageEntryDeleteList.contains(lm_oEntry)){
					im_oMessageEntryDeleteList.add(lm_oEntry);
				}
			}
			mAdapter.notifyDataSetChanged();
			break;
		case 6:
			createCmdBar(false);
			im_oMessageEntryDeleteList.clear();
			mAdapter.notifyDataSetChanged();
			break;
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Ids 0 (delete) and 1 (sender profile) are handled in onContextItemSelected.
		menu.add(0, 0, 0, getString(R.string.delete));
		menu.add(0, 1, 0, getString(R.string.context_menu_profile));

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The long-pressed position indexes the entry list directly; the list has no header rows
		// to offset it.
		ViewEntry entry = im_oMessageEntryList.get(info.position);

		boolean lm_bResult;

		switch (item.getItemId()) {
		case 0: {
			// The selection becomes just this entry, which is the single-entry case deleteMessage
			// requires.
			im_oMessageEntryDeleteList.clear();
			im_oMessageEntryDeleteList.add(entry);
			showDialog(DIALOG_CONFIRM_DELETE_MESSAGE_SELECTED);
			lm_bResult = true;
			break;
		}
		case 1: {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setAction(UIConst.getProfileAction(mSnsId));
			intent.putExtra("sns_id", mSnsId);
			intent.putExtra("user_id", mUserId);
			intent.putExtra("friends_id", entry.receipientId);

			startActivity(intent);
			lm_bResult = true;
			break;
		}
		default:
			lm_bResult = super.onContextItemSelected(item);
			break;
		}
		return lm_bResult;
	}

	private void goToHome() {
		// The home menu action is started with CLEAR_TOP, and onOptionsItemSelected finishes this
		// activity first.
		Intent intent = new Intent(UIConst.getMenuAction(mSnsId));
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
	}

	private void authLogOut() {
		// Only a result of 1 counts as logged out. The login screen is then opened, and for the
		// main account the SNS preferences are reset.
		int lm_iResult = mAccountFacade.authLogOut(mSnsId, mUserId);
		if(lm_iResult == 1) {
			authLogIn();
			if(isMainAccount()){
				ISettingFacade settingFacade=SnsManager.getInstance().getSetting(this);
				settingFacade.initPreferencesForLogout(mSnsId);
			}
		}
	}

	private void authLogIn() {
		Intent intent = new Intent(UIConst.getSnsLoginAction(mSnsId));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("login_required", true);
		intent.putExtra("logout", true);
		startActivity(intent);
	}

	/**
	 * Its result returns to onActivityResult under ACT_RETURN_LOGIN.
	 */
	private void authLogInMain() {
		Intent intent = new Intent(UIConst.getSnsLoginAction(mSnsId));
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("from_module", FROM_MODULE_MYSPACEMESSAGE);
		startActivityForResult(intent, ACT_RETURN_LOGIN);
	}



	private boolean isMainAccount() {
		return isLogIn()&&im_oAccountInfo.isMain();
	}

	/**
	 * Caches the first non-null account lookup; while the lookup returns null, every call queries
	 * the facade again.
	 */
	private boolean isLogIn() {
		if(im_oAccountInfo==null)
			im_oAccountInfo = mAccountFacade.getAccount(mSnsId, mUserId);
		return im_oAccountInfo != null;
	}

	/**
	 * Rebuilds the bar with Delete and Cancel. With showDeleteAction false, Delete gets no click
	 * listener. Delete opens the multi-delete confirmation for more than one selected entry and
	 * the single-entry confirmation for exactly one. Both run deleteAllMessage.
	 */
	public void createCmdBar(boolean showDeleteAction) {
		clearCmdItem();
		showCmdBarLayout();

		addCmdItem(getString(R.string.delete), !showDeleteAction ? null : new View.OnClickListener() {
			public void onClick(View v) {
				if (!im_oMessageEntryDeleteList.isEmpty()) {
					if(im_oMessageEntryDeleteList.size() > 1) {
						showDialog(DIALOG_CONFIRM_DELETE_MESSAGE);
					} else {
						showDialog(DIALOG_CONFIRM_DELETE_ALL_MESSAGE_SELECTED);
					}
				}
			}
		});

		addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
			public void onClick(View v) {
				clearDeleteOption();
				clearCmdItem();
				hideCmdBarLayout();
			}
		});

		invalidateCmdBar();
	}

	private void showToast(String pm_sMessage) {
		Toast.makeText(this, pm_sMessage, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Acts only when exactly one entry is selected. The finally block clears the selection even
	 * after an exception; then lm_iResult is still -1, so the failure toast shows. On success the
	 * unread count is refreshed and the row removed on the UI thread.
	 */
	private void deleteMessage() {
		if(im_oMessageEntryDeleteList.size()==1) {
			Thread lm_oThread = new Thread() {
				public void run() {
					final ViewEntry lm_oEntry = im_oMessageEntryDeleteList.get(0);
					int lm_iResult = -1;
					try {
						lm_iResult = mMessageFacade.deleteThread(mSnsId,
								mUserId, lm_oEntry.threadId);
					} catch (ServerConnectFail e) {
						ExceptionManager.processException(MyspaceMessageList.this, e, mSnsId, mUserId);
					} catch (InvalidResponseException e) {
						ExceptionManager.processException(MyspaceMessageList.this, e, mSnsId, mUserId);
					} finally {
						im_oMessageEntryDeleteList.clear();
						if (lm_iResult != 1) {
							mHandler.post(new Runnable() {
								public void run() {
									showToast(getString(R.string.snmsg_message_delete_fail));
									im_oWaitLoad.hideProgressTitle();
								}
							});

						} else {
							mHandler.post(new Runnable() {
								public void run() {
									showUnreadThreadCount();
									mAdapter.remove(lm_oEntry);
									im_oWaitLoad.hideProgressTitle();
								}
							});
						}
					}
				}
			};
			lm_oThread.start();
		}
	}

	/**
	 * The selection is copied first because clearDeleteOption empties the shared list while the
	 * loop still runs. Each successful delete posts its own row removal. One failure anywhere
	 * gives a single toast. Example: with 3 selected and the second failing, two rows go and one
	 * toast shows. The last post refreshes the count, hides the bar and hides the progress.
	 */
	private void deleteAllMessage() {
		if(im_oMessageEntryDeleteList.size()>=1) {
			final ArrayList<ViewEntry> lm_oDeleteList = new ArrayList<ViewEntry>(im_oMessageEntryDeleteList);
			Thread lm_oThread = new Thread() {
				public void run() {
					boolean lm_bResult = true;
					for(final ViewEntry lm_oEntry : lm_oDeleteList) {
						int lm_iResult = -1;
						try {
							lm_iResult = mMessageFacade.deleteThread(mSnsId,
									mUserId, lm_oEntry.threadId);
						} catch (ServerConnectFail e) {
							ExceptionManager.processException(MyspaceMessageList.this, e, mSnsId, mUserId);
						} catch (InvalidResponseException e) {
							ExceptionManager.processException(MyspaceMessageList.this, e, mSnsId, mUserId);
						}
						if (lm_iResult == 1) {
							mHandler.post(new Runnable() {
								public void run() {
									mAdapter.remove(lm_oEntry);
								}
							});
						} else {
							lm_bResult = false;
						}
					}
					clearDeleteOption();
					if (!lm_bResult) {
						mHandler.post(new Runnable() {
							public void run() {
								showToast(getString(R.string.snmsg_message_delete_fail));
							}
						});
					}

					mHandler.post(new Runnable() {
						public void run() {
							showUnreadThreadCount();
							hideCmdBarLayout();
							mAdapter.notifyDataSetChanged();
							im_oWaitLoad.hideProgressTitle();
						}
					});
				}
			};
			lm_oThread.start();
		}
	}

	/**
	 * Back key leaves multi-select mode first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean lm_bResult;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Returns true so the back press does not also finish the activity.
			if (im_bIsMultiSelectMode) {
				clearDeleteOption();
				hideCmdBarLayout();
				mAdapter.notifyDataSetChanged();
				lm_bResult = true;
			} else {
				lm_bResult = super.onKeyDown(keyCode, event);
			}

			break;
		default:
			lm_bResult = super.onKeyDown(keyCode, event);
		break;
		}

		return lm_bResult;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logging.d(TAG, "onRestart");
	}

	// 액티비티가 시작
	// onRestart후에 실행. fully visible 한 상태는 아니므로 onResume이 실행되기 전까지 사용자와 interacting 불가
	@Override
	protected void onStart() {
		super.onStart();
		Logging.d(TAG, "onStart");
		// Paired with the removal in onStop, so avatar updates arrive only while the activity is
		// visible.
		mProfileFacade.registerProfileUpdateListener(mSnsId, this);
	}

	// 사용자와 interacting 가능.
	@Override
	protected void onResume() {
		super.onResume();
		Logging.d(TAG, "onResume");
	}

	// foreground로 올라와 있음. 먼가 다른 동작 진행 위해서 이 함수 들어옴.
	// 다른 액티비티가 이 함수 이후에 실행 될수도 있음에 유의
	@Override
	protected void onPause() {
		super.onPause();
		Logging.d(TAG, "onPause");
	}

	// 액티비티가 더이상 visible 하지 않음.
	// 메모리가 부족할 때 이 상태의 액티비티가 killed될 수도 있으니 유의 (onStart, onStop의 연관성을 생각!)
	@Override
	protected void onStop() {
		super.onStop();
		Logging.d(TAG, "onStop");

		mProfileFacade.removeProfileUpdateListener(mSnsId, this);
	}

	// 여기서 onDestroy함수가 실행중 exception 발생시 killing은 보장되지만 실행 성공 여부는 알 수 없음.
	// 따라서 clean up 루틴은 다른 곳에서 진행해야 함.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logging.d(TAG, "onDestroy");

		// Unregisters the thread listener that init added.
		mMessageFacade.removeThreadUpdateListener(mSnsId, this);
		if (mAccountUpdateListener != null)
		mAccountFacade.removeAccountListener(mAccountUpdateListener);
	}

	@Override
	protected void onActivityResult(int pm_iRequestCode, int pm_iResultCode,
			Intent pm_oIntent) {
		// Successful login continues with init; any other result closes the list.
		switch (pm_iRequestCode) {
		case ACT_RETURN_LOGIN:
			if(RESULT_OK == pm_iResultCode){
				init();
			}else{
				finish();
			}
			break;
		}
	}

	// 메세지 스레드 업데이트 리스너
	public void onThreadStarted(){
		Logging.d(TAG, "onThreadStarted");
	}

	/**
	 * Drops threads of another mode and threads whose id already has a row. The entry's name falls
	 * back from the author name, to the profile display name, to the unknown label; profile errors
	 * are swallowed. The subject loses its newlines, a missing date becomes 0, and the avatar is
	 * read from the profile file when a URL is given.
	 */
	public void onThreadAdded(final MessageThread thread) {

		Logging.d(TAG, "onThreadAdded");

		if (thread != null && im_sMsgMode.equals(thread.getThreadType())) {
			if (Util.isEmpty(thread.getThreadId()))
				Logging.d(TAG, ">> threadId is null : " + Util.nvl(thread.getTitle()));

			// thread를 add할 때 entry가 이미 있는지 없는지 확인
			for (int i=0; i<im_oMessageEntryList.size(); ++i) {
				if (Util.nvl(thread.getThreadId()).equals(im_oMessageEntryList.get(i).threadId))
					return;
			}

			// thread 설정
			final ViewEntry entry = new ViewEntry();

			if (Util.isEmpty(thread.getAuthorName()) == true) {
				try {
					entry.name = mProfileFacade.getProfile(mSnsId, mUserId,
							thread.getAuthorId()).getDisplayName();
				} catch (Exception e) {
				}
				if (Util.isEmpty(entry.name)) {
					entry.name = im_oResourceCache.get(R.string.unknown);
				}
			} else {
				entry.name = thread.getAuthorName();
			}

			if (Util.isEmpty(thread.getTitle())) {
				entry.title = im_oResourceCache.get(R.string.snmsg_no_subject);
			} else {
				entry.title = Util.convertHtmlChar(thread.getTitle().replaceAll("\n", ""));
			}

			entry.receipientId = thread.getAuthorId();
			entry.unread = thread.getUnread();
			entry.data = Util.convertHtmlChar(Util.nvl(thread.getContent())); // 현재는 사용안함
			entry.date = (thread.getPublishedDate() == null ? 0 : thread.getPublishedDate().getTime());
			entry.elapsedTime = convertElapsedTime(entry.date);
			entry.threadId = thread.getThreadId();
			entry.messageCount = thread.getMessageCnt();

			if (Util.isEmpty(thread.getAvatarUrl()) == false)
				entry.avatarImage = FileUtil.getBitmapFromProfileFile(thread.getAvatarUrl(), this);


			// After loading has finished, a pushed thread goes before the first older row.
			// Example: row dates 300, 200, 100 and a new date of 250 give index 1. A thread with
			// no date, or older than every row, is appended.
			if (im_bIsOnFinished) {
				// insert before the first older entry
				for (int i=0; i<im_oMessageEntryList.size(); ++i) {
					if (thread.getPublishedDate() != null && thread.getPublishedDate().getTime() > im_oMessageEntryList.get(i).date) {
						showUnreadThreadCount();
						final int index = i;
						mHandler.post(new Runnable() {
							public void run() {
								mAdapter.insert(entry, index);
							}
						});
						return;
					}
				}
			}
			mHandler.post(new Runnable() {
				public void run() {
					mAdapter.add(entry);
				}
			});
		}
	}

	/**
	 * Finds the row by thread id on the UI thread and removes it.
	 */
	public void onThreadRemoved(final MessageThread thread) {
		Logging.d(TAG, "onThreadRemoved");
		if (thread != null && im_sMsgMode.equals(thread.getThreadType())) {
			mHandler.post(new Runnable() {
				public void run() {
					ViewEntry lm_oDeleteEntry = null;
					for(ViewEntry lm_oEntry : im_oMessageEntryList) {
						if (thread.getThreadId().equals(lm_oEntry.threadId)) {
							lm_oDeleteEntry = lm_oEntry;
							break;
						}
					}
					mAdapter.remove(lm_oDeleteEntry);
				}
			});
		}
	}

	/**
	 * Removes the old row and then inserts the rebuilt one. Both steps are posted to the same
	 * handler, which runs them in order, so the removal always happens first. Unlike
	 * onThreadAdded, the new row is always placed by date, whatever im_bIsOnFinished is.
	 */
	public void onThreadUpdated(final MessageThread thread) {
		Logging.d(TAG, "onThreadUpdated");
		if (thread != null && im_sMsgMode.equals(thread.getThreadType())) {
			if (Util.isEmpty(thread.getThreadId()))
				Logging.d(TAG, ">> threadId is null : " + Util.nvl(thread.getTitle()));

			mHandler.post(new Runnable() {
				public void run() {
					ViewEntry lm_oDeleteEntry = null;
					for(ViewEntry lm_oEntry : im_oMessageEntryList) {
						if (Util.nvl(thread.getThreadId()).equals(lm_oEntry.threadId)) {
							lm_oDeleteEntry = lm_oEntry;
							break;
						}
					}
					mAdapter.remove(lm_oDeleteEntry);
				}
			});

			// thread update를 위해 thread 재설정
			final ViewEntry entry = new ViewEntry();

			if (Util.isEmpty(thread.getAuthorName()) == true) {
				try {
					entry.name = mProfileFacade.getProfile(mSnsId, mUserId,
							thread.getAuthorId()).getDisplayName();
				} catch (Exception e) {
				}
				if (Util.isEmpty(entry.name)) {
					entry.name = im_oResourceCache.get(R.string.unknown);
				}
			} else {
				entry.name = thread.getAuthorName();
			}

			if (Util.isEmpty(thread.getTitle())) {
				entry.title = im_oResourceCache.get(R.string.snmsg_no_subject);
			} else {
				entry.title = Util.convertHtmlChar(thread.getTitle().replaceAll("\n", ""));
			}

			entry.unread = thread.getUnread();
			entry.data = Util.convertHtmlChar(Util.nvl(thread.getContent())); // 현재는 사용안함
			entry.date = (thread.getPublishedDate() == null ? 0 : thread.getPublishedDate().getTime());
			entry.elapsedTime = convertElapsedTime(entry.date);
			entry.receipientId = thread.getAuthorId();
			entry.threadId = thread.getThreadId();
			entry.messageCount = thread.getMessageCnt();

			if (Util.isEmpty(thread.getAvatarUrl()) == false)
				entry.avatarImage = FileUtil.getBitmapFromProfileFile(thread.getAvatarUrl(), this);


			// Example: for row dates 500, 300, 100, an updated thread dated 400 lands at index 1;
			// a thread without a date is appended.
			mHandler.post(new Runnable() {
				public void run() {
					// insert before the first older entry
					for (int i=0; i<im_oMessageEntryList.size(); ++i) {
						if (thread.getPublishedDate() != null && thread.getPublishedDate().getTime() > im_oMessageEntryList.get(i).date) {
							mAdapter.insert(entry, i);
							return;
						}
					}
					mAdapter.add(entry);
				}
			});

		}
	}

	/**
	 * These callbacks from the listener interfaces need no action in this list.
	 */
	public void onThreadRefreshAdded(MessageThread thread){
	}

	public void onThreadRefreshStarted(){
	}

	public void onThreadRefreshFinished(){
	}

	public void onThreadManualRefreshFinished(String snsId){
	}

	public void onThreadManualRefreshStarted(String snsId){
	}

	public void onThreadFail() {
	}

	/**
	 * Ends the loading state: later adds are placed by date, Refresh is allowed again, and the
	 * error is reported and the progress hidden on the UI thread.
	 */
	public void onThreadFail(final Exception e) {
		Logging.d(TAG, "onThreadFail");

		im_bIsOnFinished = true;
		im_bIsRefreshMode = false;


		mHandler.post(new Runnable() {
			public void run() {
				ExceptionManager.processException(MyspaceMessageList.this, e, mSnsId, mUserId);
				im_oWaitLoad.hideProgressAll();
			}
		});
	}

	@Override
	public void onThreadListRemoved(final List<MessageThread> threadList) {
		Logging.d(TAG, "onThreadListRemoved");
		if (threadList != null)
			mHandler.post(new Runnable() {
				public void run() {
					ViewEntry lm_oDeleteEntry = null;
					for(MessageThread thread : threadList) {
						if (im_sMsgMode.equals(thread.getThreadType())) {
							for(ViewEntry lm_oEntry : im_oMessageEntryList) {
								if (thread.getThreadId().equals(lm_oEntry.threadId)) {
									lm_oDeleteEntry = lm_oEntry;
									break;
								}
							}
							mAdapter.remove(lm_oDeleteEntry);
						}
					}
				}
			});
	}

	/**
	 * Only re-enables Refresh; the list itself is finalised in onThreadUpdatedFinished.
	 */
	public void onThreadFinished() {
		Logging.d(TAG, "onThreadFinished");
		im_bIsRefreshMode = false;
	}

	/**
	 * Ends a page load. A count below 1 shows the no-more-messages toast, and the More footer is
	 * visible exactly when nextPage is true.
	 */
	public void onThreadUpdatedFinished(final int count, final boolean nextPage) {
		Logging.d(TAG, "onThreadUpdatedFinished >> count: " + count + ", nextPage: " + nextPage);
		im_bHasNextMore = nextPage;
		im_bIsOnFinished = true;
		mHandler.post(new Runnable() {
			public void run() {
				showUnreadThreadCount();
				mAdapter.notifyDataSetChanged();
				im_oWaitLoad.hideProgressAll();
				if (count < 1) {
					showToast(getString(R.string.no_more_message));
				}
				if (nextPage) {
					im_oFooterMore.setVisibility(View.VISIBLE);
				} else {
					im_oFooterMore.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Queries the count off the UI thread; only the Inbox title shows it.
	 */
	private void showUnreadThreadCount() {
		Thread lm_oThread = new Thread() {
			public void run() {
				final int lm_iNewRowCount = mMessageFacade.getNewThreadCount(
						mSnsId, mUserId, im_sMsgMode);
				mHandler.post(new Runnable() {
					public void run() {
						if(im_sMsgMode.equals("Inbox"))
							mTitle.setTitleText(getString(R.string.snmsg_message_header_myspace, lm_iNewRowCount));
					}
				});

			}
		};
		lm_oThread.start();
	}

	/**
	 * Leaves multi-select mode and drops the selection without touching the adapter or the command
	 * bar.
	 */
	private void clearDeleteOption(){
		im_bIsMultiSelectMode = false;
		im_oMessageEntryDeleteList.clear();
	}

	// Clear current status
	private void clear(){
		mPageNum = 1;
		im_bHasNextMore = false;
		im_bIsOnFinished = false;
		clearDeleteOption();

	}

	private void clearAll() {
		clear();
		im_oMessageEntryList.clear();
		// The null check covers the call from onCreate, which runs before init creates the
		// adapter.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The text is relative to the moment the entry is built and is not recomputed later.
	 */
	private CharSequence convertElapsedTime(long pm_lDate) {
		CharSequence elapsedTimeText = Util.getRelativeTimeSpanString(this,
				new Date(pm_lDate), new Date(System.currentTimeMillis()), mSnsId);
		return elapsedTimeText;
	}

	/**
	 * Runnables given to post() run directly and never reach handleMessage, so the isFinishing
	 * check only skips MSG_FETCH_AVATAR.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (isFinishing() == true) {
				return;
			}

			switch (msg.what) {
			case MSG_FETCH_AVATAR:
				ImageView lm_imgTarget = (ImageView) msg.obj;
				if (lm_imgTarget != null) {
					// Uses the view's current tag, meaning the owner of the row it is bound to
					// now, to look up the cache. A cleared soft reference is dropped, and the
					// bitmap is applied only if the tag still matches when locked.
					String lm_sOwnerId = (String)lm_imgTarget.getTag();
					if(lm_sOwnerId != null){
						SoftReference<Bitmap> photoRef;
						synchronized (im_oImageCache) {
							photoRef = im_oImageCache.get(lm_sOwnerId);
						}
						if (photoRef != null) {
							Bitmap photo = photoRef.get();
							if (photo == null) {
								synchronized (im_oImageCache) {
									im_oImageCache.remove(lm_sOwnerId);
								}
							} else {
								synchronized (lm_imgTarget) {
									String currentUserId = (String)lm_imgTarget.getTag();
									if (currentUserId.equals(lm_sOwnerId)) {
										lm_imgTarget.setImageBitmap(photo);
										mItemsMissingImages.remove(lm_imgTarget);
									}
								}
							}
						}
					}
				}
				break;
			}
		}
	};

	// Message thread item's view
	private class ViewEntry extends SNMessageAdapter.Entry {
		private String receipientId;
		private String title;
		private CharSequence elapsedTime;
		private int unread;
		private Bitmap avatarImage;
		private String threadId;
	}

	// Class for each view
	private class ViewCache {
		public TextView nameView;
		public TextView titleView;
		public TextView dataView;
		public TextView dateView;
		public ImageView avatarView;
		public CheckBox checkBox;
		public int position = 0;
		public QuickSnsBadge myQuickFrame;

		public ViewCache(View pm_oView, final Context context) {
			nameView = (TextView) pm_oView.findViewById(R.id.name);
			titleView = (TextView) pm_oView.findViewById(R.id.title);
			dataView = (TextView) pm_oView.findViewById(R.id.data);
			dateView = (TextView) pm_oView.findViewById(R.id.date);
			avatarView = (ImageView) pm_oView
			.findViewById(R.id.msg_avatar_icon);
			checkBox = (CheckBox) pm_oView.findViewById(R.id.check_list);
			myQuickFrame = (QuickSnsBadge) pm_oView.findViewById(R.id.quick_frame);

			// Checking adds the row if absent, and the first selection enables Delete. Unchecking
			// removes it, and removing the last one disables Delete again. Example: checking rows
			// 2 and 4, then unchecking both, enables Delete once and disables it once.
			checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(checkBox.isChecked()) {
						if(im_oMessageEntryDeleteList.indexOf(im_oMessageEntryList.get(position)) < 0)
							im_oMessageEntryDeleteList.add(im_oMessageEntryList.get(position));

						if(im_oMessageEntryDeleteList.size() == 1) {
							createCmdBar(true);
						}
					} else {
						if(im_oMessageEntryDeleteList.indexOf(im_oMessageEntryList.get(position)) >= 0)
							im_oMessageEntryDeleteList.remove(im_oMessageEntryList.get(position));

						if(im_oMessageEntryDeleteList.size() == 0) {
							createCmdBar(false);
						}

					}
				}
			});

			// The message body column is always hidden.
			dataView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle and touch-scroll start fetches for every view still missing an avatar; a fling only
		// drops queued apply messages.
		mListViewScrollState = scrollState;
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			processMissingImageItems(view);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			processMissingImageItems(view);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			clearImageFetching();
			break;
		}
	}

	/**
	 * Starts one loader thread for every placeholder view in the set.
	 */
	private void processMissingImageItems(AbsListView view) {
		for (ImageView iv : mItemsMissingImages)
			sendFetchImageMessage(iv);
	}

	private void sendFetchImageMessage(ImageView pm_oImageView) {
		// A null tag means getView gave the row the entry's own bitmap, so nothing is fetched.
		String lm_sOwnerId = (String) pm_oImageView.getTag();
		if (lm_sOwnerId != null) {
			new Thread(new ImageLoader(lm_sOwnerId, pm_oImageView)).start();
		}
	}

	private void clearImageFetching() {
		// Removes only queued apply messages; loader threads already running still fill the cache.
		mHandler.removeMessages(MSG_FETCH_AVATAR);
	}


	// Image download Thread
	private class ImageLoader implements Runnable {

		String lm_sOwnerId;
		ImageView lm_imgAvatar;

		public ImageLoader(String pm_sOwnerId, ImageView pm_imgAvatar) {
			lm_sOwnerId = pm_sOwnerId;
			lm_imgAvatar = pm_imgAvatar;
		}

		public void run() {

			if (isFinishing() == true) {
				return;
			}

			Bitmap lm_oAvatarImage = null;
			lm_oAvatarImage = mProfileFacade.getProfileAvatar(mSnsId, mUserId, lm_sOwnerId, null);

			if (lm_oAvatarImage != null) {
				synchronized (im_oImageCache) {
					im_oImageCache.put(lm_sOwnerId, new SoftReference<Bitmap>(lm_oAvatarImage));
				}

				Message msg = new Message();
				msg.what = MSG_FETCH_AVATAR;
				msg.obj = lm_imgAvatar;

				mHandler.sendMessage(msg);
			}
		}
	}

	// Message thread adapter
	// Provides the viewAdapter
	private class ViewAdapter extends ArrayAdapter<ViewEntry> {

		private LayoutInflater lm_oInflater;
		private Context lm_oContext;

		ViewAdapter(Context pm_oContext, int pm_iRscId, ArrayList<ViewEntry> pm_oEntry) {
			super(pm_oContext, pm_iRscId, pm_oEntry);
			lm_oContext = pm_oContext;
			lm_oInflater = (LayoutInflater) pm_oContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public ViewEntry getItem(int pm_iPosition){
			return super.getItem(pm_iPosition);
		}

		public int getCount(){
			return super.getCount();
		}

		/**
		 * Reuses a recycled row through its ViewCache tag, or inflates a new one. The avatar comes
		 * from the entry's bitmap, else from the shared cache, else a placeholder plus a fetch
		 * unless the list is flinging. Then it sets the checkbox state and fills the text columns.
		 */
		public View getView(final int pm_iPosition, View pm_oView, ViewGroup pm_oViewParent) {

			ViewCache lm_oViewCache;
			ViewEntry entry = getItem(pm_iPosition);
			View lm_oView = null;

			// A missing entry returns null instead of a row.
			if (entry == null) {
				return lm_oView;
			}


			if (pm_oView != null) {
				lm_oView = pm_oView;
				lm_oViewCache = (ViewCache) lm_oView.getTag();
			} else {
				lm_oView = lm_oInflater.inflate(R.layout.msg_menu_list_entry_ms,
						pm_oViewParent, false);
				lm_oViewCache = new ViewCache(lm_oView, lm_oContext);
				lm_oView.setTag(lm_oViewCache);
			}

			// position info: checkBox
			lm_oViewCache.position = pm_iPosition;

			// profile image
			Bitmap lm_oProfileImage = null;
			lm_oProfileImage = entry.avatarImage;

			if (lm_oProfileImage != null) {
				lm_oViewCache.avatarView.setImageBitmap(lm_oProfileImage);
				// A null tag marks the view as needing no fetch, so a late loader result for the
				// previous row is not applied to it.
				lm_oViewCache.avatarView.setTag(null);
				mItemsMissingImages.remove(lm_oViewCache.avatarView);
			} else {
				lm_oViewCache.avatarView.setTag(entry.receipientId);
				SoftReference<Bitmap> avatarRef;
				synchronized (im_oImageCache) {
					avatarRef = im_oImageCache.get(entry.receipientId);
				}

				if (avatarRef != null) {
					lm_oProfileImage = avatarRef.get();

					if (lm_oProfileImage == null) {
						synchronized (im_oImageCache) {
							im_oImageCache.remove(entry.receipientId);
						}
					}
				}

				if (lm_oProfileImage != null) {
					lm_oViewCache.avatarView.setImageBitmap(lm_oProfileImage);
				} else {
					lm_oViewCache.avatarView.setImageResource(R.drawable.myspace_no_photo_small);

					// The view stays in this set until a bitmap is applied to it. Every
					// idle or touch-scroll event refetches every view still in the set.
					mItemsMissingImages.add(lm_oViewCache.avatarView);

					// Do not fetch while the list is flinging
					if (mListViewScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						sendFetchImageMessage(lm_oViewCache.avatarView);
					}
				}
			}

			// Quick frame
			lm_oViewCache.myQuickFrame.assignInfo(mSnsId, mUserId, entry.receipientId);

			// Check box
			if(im_bIsMultiSelectMode) {
				lm_oViewCache.checkBox.setVisibility(View.VISIBLE);
				if(im_oMessageEntryDeleteList.contains(im_oMessageEntryList.get(pm_iPosition)))
					lm_oViewCache.checkBox.setChecked(true);
				else
					lm_oViewCache.checkBox.setChecked(false);
			} else {
				lm_oViewCache.checkBox.setChecked(false);
				lm_oViewCache.checkBox.setVisibility(View.GONE);
			}

			// Fills the text after the avatar and checkbox are set.
			bindView(lm_oView, pm_iPosition, entry);

			return lm_oView;
		}

		/**
		 * Name, title and elapsed time are bolded when unread is 1. One builder is cleared between
		 * columns.
		 */
		protected void bindView(View pm_oView, int pm_iPosition, ViewEntry pm_oEntry) {
			ViewCache lm_oViewCache = (ViewCache) pm_oView.getTag();
			SpannableStringBuilder lm_oBuilder = new SpannableStringBuilder();
			TextView lm_txtName;

			// Name column
			lm_txtName = lm_oViewCache.nameView;
			lm_oBuilder.append(pm_oEntry.name);

			if (1 == pm_oEntry.unread) {
				lm_txtName.getPaint().setFakeBoldText(true);
			} else {
				lm_txtName.getPaint().setFakeBoldText(false);
			}
			lm_txtName.setText(lm_oBuilder);
			lm_oBuilder.clear();
			lm_oBuilder.clearSpans();

			// Title column
			lm_txtName = lm_oViewCache.titleView;
			lm_oBuilder.append(pm_oEntry.title);

			if (1 == pm_oEntry.unread) {
				lm_txtName.getPaint().setFakeBoldText(true);
			} else {
				lm_txtName.getPaint().setFakeBoldText(false);
			}
			lm_txtName.setText(lm_oBuilder);
			lm_oBuilder.clear();
			lm_oBuilder.clearSpans();

			// Date column
			lm_txtName = lm_oViewCache.dateView;
			lm_oBuilder.append(pm_oEntry.elapsedTime);
			if (1 == pm_oEntry.unread) {
				lm_txtName.getPaint().setFakeBoldText(true);
			} else {
				lm_txtName.getPaint().setFakeBoldText(false);
			}
			lm_txtName.setText(lm_oBuilder);
		}
	}

	@Override
	public void onProfileUpdateFinished() {
	}

	@Override
	public void onProfileAdded(Profile profile) {
	}

	@Override
	public void onProfileRemoved(Profile profile) {
	}

	/**
	 * Reloads the avatar file for the first row whose sender matches the updated profile's owner
	 * for this SNS and user, then redraws on the UI thread. The loop stops at that first match.
	 */
	@Override
	public void onProfileUpdated(final Profile profile) {
		Logging.d(TAG, "onProfileUpdated");
		for (ViewEntry entry : im_oMessageEntryList) {
			if (mSnsId.equals(Util.nvl(profile.getSnsId())) &&
					mUserId.equals(Util.nvl(profile.getUserId())) &&
					Util.nvl(profile.getOwnerId()).equals(entry.receipientId)) {
				entry.avatarImage = FileUtil.getBitmapFromProfileFile(profile.getAvatarFile(), this);

				mHandler.post(new Runnable() {
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});
				break;
			}
		}
	}
}
