/*
 * Shows a paged list of message threads for one social-network account and one mailbox mode, and
 * lets the user open, multi-select and delete threads; avatars are filled in lazily. onCreate
 * reads the sns_id, user_id and msg_mode extras, then either calls init at once or first sends the
 * user to a login screen whose result (request 100) calls init. Loads run on worker threads
 * through IMessageFacade, which calls back onThreadAdded, onThreadUpdated, onThreadRemoved and
 * onThreadUpdatedFinished; those build ViewEntry rows and post each adapter change through
 * mHandler. im_oMessageEntryList backs the adapter, im_oMessageEntryDeleteList holds the current
 * selection, and a static soft-reference bitmap cache with mItemsMissingImages drives avatar
 * fetching by scroll state.
 */
package com.lge.sns.client.message;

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
import java.util.Iterator;
import java.util.List;

public class SNMessageList extends Sns_Lime_Common_Activity implements
		AbsListView.OnScrollListener, IMessageFacade.ThreadUpdateListener,
		IProfileFacade.ProfileUpdateListener {

	private static final String TAG = "Facebook.MessageList";

	private LayoutInflater mInflater;

	/**
	 * Account identity passed to every facade call and outgoing intent; onCreate can replace
	 * mUserId with the main account's user id before login.
	 */
	public String mSnsId;
	public String mUserId;

	/**
	 * Mailbox mode, "Inbox" when the extra is missing; every thread callback drops threads whose
	 * getThreadType() differs, and the unread count in the title is only shown for "Inbox".
	 */
	private String im_sMsgMode;

	private LinearLayout mMainLayout;
	/**
	 * Footer row holding the more button, made visible only when the last onThreadUpdatedFinished
	 * reported a next page.
	 */
	private LinearLayout im_oFooterMore;

	/**
	 * Static and non-final, unlike the other keys; it is used as the extra key for the friend id
	 * when starting the send screen.
	 */
	public static String KEY_FRIEND_ID = "friend_userid";
	public final String KEY_SNS_ID = "sns_id";
	public final String KEY_THREAD_ID = "thread_id";
	public final String KEY_SENDER_NAME = "sender_name";
	public final String KEY_RECIPIENT_ID = "recipient_id";
	public final String KEY_FRIEND_NAME = "display_name";

	private ViewAdapter mAdapter;
	private ListView im_oListView;
	private ProgressWaitLoad im_oWaitLoad;
	private IAccountFacade mAccountFacade = null;
	private IMessageFacade mMessageFacade = null;
	private IProfileFacade mProfileFacade = null;
	private AccountUpdateListener mAccountUpdateListener;

	/**
	 * Page passed to getThreadList: it starts at 1, the more button increments it before each
	 * read, and clear() sets it back to 1.
	 */
	public int mPageNum = 1;

	/** store/keep message entry list */
	public ArrayList<ViewEntry> im_oMessageEntryList = new ArrayList<ViewEntry>();
	/** store/keep delete message entry list */
	public ArrayList<ViewEntry> im_oMessageEntryDeleteList = new ArrayList<ViewEntry>();

	/** multi select mode */
	public boolean im_bIsMultiSelectMode = false;

	/**
	 * Set when the refresh option starts a refresh, so a second press is ignored until
	 * onThreadFinished, onThreadFail or a caught exception in refreshMessageThread resets it.
	 */
	public boolean im_bIsRefreshMode = false;
	public boolean im_bHasNextMore = false;
	/**
	 * Cached by init from isMainAccount(); it decides whether the Settings option appears in the
	 * options menu.
	 */
	private boolean im_bIsMainAccount = false;

	/**
	 * Filled lazily by isLogIn() and kept once a non-null account is found.
	 */
	private AccountInfo im_oAccountInfo = null;
	/**
	 * Labels keyed by resource id, filled once by initResourceCache; onThreadAdded and
	 * onThreadUpdated read the unknown-name label from it.
	 */
	private Hashtable<Integer, String> im_oResourceCache = new Hashtable<Integer, String>();

	/**
	 * False while a load is running, true after onThreadUpdatedFinished or onThreadFail; while
	 * true, added or updated threads are placed by date instead of being appended.
	 */
	private boolean im_bIsOnFinished = false;

	/**
	 * Static, so every instance shares it; values are SoftReferences, so a bitmap can be
	 * reclaimed, and a reference found empty is removed from the map where it is read.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> im_oImageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Avatar views that currently show the placeholder; they are fetched again when scrolling
	 * becomes idle or touch-driven.
	 */
	private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();
	/**
	 * Latest scroll state; getView starts no avatar fetch while it is SCROLL_STATE_FLING.
	 */
	private static int mListViewScrollState;
	/**
	 * Message code telling mHandler to apply a cached avatar to the ImageView carried in msg.obj.
	 */
	private final static int MESSAGE_LOAD_IMAGE = 1;

	/**
	 * Called when the activity is first created. Responsible for initializing
	 * the UI.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		// activity title bar style
		setTitleBarStyle(1);
		super.onCreate(icicle);
		Logging.d(TAG, "onCreate");

		// Resets paging, selection and the entry list; the adapter is still null at this point, so
		// there is nothing to notify.
		clearAll();

		mAccountFacade = SnsManager.getInstance().getAccount(this);
		mMessageFacade = SnsManager.getInstance().getMessage(this);
		mProfileFacade = SnsManager.getInstance().getProfile(this);

		mMainLayout = getMainLayout();
		mInflater = LayoutInflater.from(this);

		// Clears whatever the base layout already holds before the list layout is inflated into
		// it.
		if (mMainLayout.getChildCount() != 0) {
			mMainLayout.removeAllViews();
		}
		mMainLayout.addView(mInflater.inflate(R.layout.msg_menu_list,
				mMainLayout, false));

		// from other modules
		Intent intent = getIntent();
		mSnsId = intent.getStringExtra(KEY_SNS_ID);
		mUserId = intent.getStringExtra("user_id");
		im_sMsgMode = intent.getStringExtra("msg_mode");

		if (Util.isEmpty(im_sMsgMode)) {
			im_sMsgMode = "Inbox";
		}

		// With no user id, or when checkLogIn returns 0, a non-main account is swapped for the
		// main account's user id and a login is started for result; init then runs only from
		// onActivityResult on RESULT_OK. Otherwise an account listener is registered, removed
		// again in onDestroy, and init runs at once.
		if (Util.isEmpty(mUserId)
				|| 0 == mAccountFacade.checkLogIn(mSnsId, mUserId)) {
			// from my main screen or login failed
			AccountInfo lm_oAccountInfo = mAccountFacade.getAccount(mSnsId,
					mUserId);
			if (lm_oAccountInfo != null && !lm_oAccountInfo.isMain()) {
				mUserId = mAccountFacade.getUserId(mSnsId, true);
			}
			authLogInMain();
		} else {
			// from my sub accounts screen
			mAccountUpdateListener = new AccountUpdateListener(this, mSnsId,
					mUserId);
			mAccountFacade.addAccountListener(mAccountUpdateListener);
			init();
		}
	}

	/**
	 * Builds the screen and starts the first load. It registers this activity as the thread
	 * listener for mSnsId, so mSnsId and mUserId must be settled before it is called.
	 */
	private void init() {

		// set title object to field
		mTitle.setTitleIcon(mSnsId);
		mTitle.setTitleText(getString(R.string.menu_inbox));
		mTitle.setTitleBackground(UIConst.getTitleResourceId(mSnsId));

		// The write button's resting and focused backgrounds both follow
		// InfoUtil.isOptimusGuiEnabled(), and the focus listener swaps between the two within the
		// same set.
		LinearLayout lm_viewWriteMsg = (LinearLayout) findViewById(R.id.layout_write_msg);
		if (InfoUtil.isOptimusGuiEnabled()) {
			lm_viewWriteMsg.setBackgroundResource(R.drawable.optimus_msg_icon_touch);
		} else {
			lm_viewWriteMsg.setBackgroundResource(R.drawable.msg_icon_touch);
		}

		lm_viewWriteMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundResource(InfoUtil.isOptimusGuiEnabled() ? R.drawable.optimus_comment_list_selector
							: R.drawable.comment_list_selector);
				} else {
					v.setBackgroundResource(InfoUtil.isOptimusGuiEnabled() ? R.drawable.optimus_msg_icon_touch
							: R.drawable.msg_icon_touch);
				}
			}
		});
		lm_viewWriteMsg.setOnClickListener(doWriteNewMessageClickListener);

		// The footer is inflated without a parent. Its button advances mPageNum and reads again,
		// and the next page arrives row by row through onThreadAdded.
		LinearLayout lm_oFooter = (LinearLayout) mInflater.inflate(
				R.layout.msg_footer, null, false);
		im_oFooterMore = (LinearLayout) lm_oFooter.findViewById(R.id.footer_more);
		Button lm_btnMoreMsg = (Button) lm_oFooter.findViewById(R.id.btn_more);
		lm_btnMoreMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPageNum++;

				im_oWaitLoad.setBodyBackgroundResource(2);
				im_oWaitLoad.showProgressAll();

				readMessageThread();
			}
		});

		im_oListView = (ListView) findViewById(R.id.list);
		im_oListView.setOnCreateContextMenuListener(this);
		im_oListView.setOnScrollListener(this);
		im_oListView.setHeaderDividersEnabled(false);
		im_oListView.setFooterDividersEnabled(true);
		// Added as not selectable, so the footer does not act as a list item.
		im_oListView.addFooterView(lm_oFooter, null, false);

		im_oListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pm_oParent, View pm_oView,
					int pm_iPosition, long pm_iId) {

				// In multi-select a row tap is forwarded to the row's checkbox, so selection
				// changes always go through the ViewCache checkbox listener.
				if (im_bIsMultiSelectMode) {
					ViewCache lm_oViewCache = (ViewCache) pm_oView.getTag();
					lm_oViewCache.checkBox.performClick();

				} else if (pm_iPosition >= 0) {

					ViewEntry lm_oEntry = (ViewEntry) pm_oParent
							.getItemAtPosition(pm_iPosition);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setAction("com.lge.sns.message.intent.action.facebook.MESSAGE_VIEW");
					intent.putExtra("sns_id", mSnsId);
					intent.putExtra("user_id", mUserId);
					intent.putExtra(KEY_THREAD_ID, lm_oEntry.threadId);
					intent.putExtra(KEY_RECIPIENT_ID, lm_oEntry.receipientId);
					intent.putExtra("title", lm_oEntry.title);
					intent.putExtra("isfriend", lm_oEntry.isFriend);
					startActivity(intent);

					// Opening an unread thread clears its flag locally and marks it read in the
					// background, which also refreshes the unread count in the title.
					if (lm_oEntry.unread == 1) {
						lm_oEntry.unread = 0;
						setReadThread(lm_oEntry.threadId);
					}
				}
			}
		});

		// initialize and set adapter
		mAdapter = new ViewAdapter(this, R.layout.msg_menu_list_entry,
				im_oMessageEntryList);
		im_oListView.setAdapter(mAdapter);
		// Removed again in onDestroy.
		mMessageFacade.addThreadUpdateListener(mSnsId, this);

		// The command bar is built with Delete inactive and then hidden; multi-select brings it
		// back.
		createCmdBar(false);
		hideCmdBarLayout();

		im_bIsMainAccount = isMainAccount();

		initResourceCache();

		// create wait load instance.
		im_oWaitLoad = new ProgressWaitLoad(this, true);
		// Hidden again by onThreadUpdatedFinished or onThreadFail when the load ends.
		im_oWaitLoad.showProgressAll();
		readMessageThread();
		showUnreadThreadCount();

		ExceptionManager.processEnvCheck(this, mSnsId, mUserId);
		// When UIConst reports pending new messages for this network, the matching message
		// notification is cancelled.
		if (UIConst.clearNewMessageCount(mSnsId) > 0) {
			NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notifyManager.cancel(UIConst.getMsgNotiID(mSnsId));
		}
	}

	private void initResourceCache() {
		im_oResourceCache.put(R.string.select_all,
				getString(R.string.select_all));
		im_oResourceCache.put(R.string.deselect_all,
				getString(R.string.deselect_all));
		im_oResourceCache.put(R.string.unknown, getString(R.string.unknown));
		im_oResourceCache.put(R.string.snmsg_no_subject,
				getString(R.string.snmsg_no_subject));

	}

	/**
	 * Rebuilds the bar with Delete and Cancel. When pm_bEnable is false, Delete gets a null
	 * listener. Delete does nothing on an empty selection and opens dialog 12 for several entries
	 * or 13 for one; Cancel leaves multi-select and empties the selection.
	 */
	public void createCmdBar(boolean pm_bEnable) {

		clearCmdItem();
		showCmdBarLayout();

		addCmdItem(getString(R.string.delete), !pm_bEnable ? null
				: new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!im_oMessageEntryDeleteList.isEmpty()) {

							if (im_oMessageEntryDeleteList.size() > 1) {
								showDialog(12);
							} else {
								showDialog(13);
							}
						}
					}
				});

		addCmdItem(getString(R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clearDeleteOption();
						clearCmdItem();
						hideCmdBarLayout();
					}
				});

		invalidateCmdBar();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logging.d(TAG, "onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logging.d(TAG, "onStart");

		// notify sns change to UI
		mProfileFacade.registerProfileUpdateListener(mSnsId, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logging.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logging.d(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logging.d(TAG, "onStop");

		// notify sns change to UI
		mProfileFacade.removeProfileUpdateListener(mSnsId, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logging.d(TAG, "onDestroy");

		mMessageFacade.removeThreadUpdateListener(mSnsId, this);
		if (mAccountUpdateListener != null)
			mAccountFacade.removeAccountListener(mAccountUpdateListener);
	}

	/**
	 * read message thread
	 */
	public void readMessageThread() {

		// getThreadList returns nothing used here: rows arrive through the listener callbacks.
		// Clearing im_bIsOnFinished first makes those rows append in arrival order until the
		// finish callback.
		Thread lm_oThread = new Thread() {

			@Override
			public void run() {

				try {
					// reset waiting
					im_bIsOnFinished = false;
					mMessageFacade.getThreadList(mSnsId, mUserId, im_sMsgMode,
							mPageNum);

				} catch (ServerConnectFail e) {
					ExceptionManager.processException(SNMessageList.this, e,
							mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(SNMessageList.this, e,
							mSnsId, mUserId);
				}
			}
		};

		lm_oThread.start();
	}

	private void refreshMessageThread() {

		Logging.d(TAG, "refreshMessageThread");

		// Reloads every thread of the mode without a page number; on a caught exception the
		// refresh guard is reset here, so the user can retry.
		Thread lm_oThread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// reset waiting
					im_bIsOnFinished = false;
					mMessageFacade.refreshAllThreadList(mSnsId, mUserId,
							im_sMsgMode);

				} catch (ServerConnectFail e) {
					im_bIsRefreshMode = false;
					ExceptionManager.processException(SNMessageList.this, e,
							mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					im_bIsRefreshMode = false;
					ExceptionManager.processException(SNMessageList.this, e,
							mSnsId, mUserId);
				}
			}
		});

		lm_oThread.start();
	}

	private void setReadThread(final String pm_sThreadId) {

		// Marks the thread read through the facade, then recounts unread threads for the title.
		Thread lm_oThread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					mMessageFacade.setReadThread(mSnsId, mUserId, pm_sThreadId);
					showUnreadThreadCount();

				} catch (ServerConnectFail e) {
					ExceptionManager.processException(SNMessageList.this, e,
							mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(SNMessageList.this, e,
							mSnsId, mUserId);
				}
			}
		});

		lm_oThread.start();
	}

	/**
	 * Creates the dialog specified by the given dialog id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog r_dialog = null;

		// Dialog ids: 10 is a loading spinner, 11 confirms deleting the context-menu entry through
		// deleteMessage, 12 and 13 confirm deleting the multi-select through deleteAllMessage
		// (several or one), and 14 confirms log-out. Each delete confirmation shows the title
		// progress before deleting, and the worker hides it afterwards.
		switch (id) {
		case 10:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loading));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			r_dialog = dialog;
			break;
		case 11:
			r_dialog = showCustomDialog(new AlertDialog.Builder(this)
					.setPositiveButton(R.string.delete,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									im_oWaitLoad.showProgressTitle();
									deleteMessage();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create(),
					R.string.popup_confirm_delete_selected);
			break;
		case 12:
			r_dialog = showCustomDialog(new AlertDialog.Builder(this)
					.setPositiveButton(R.string.delete,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									im_oWaitLoad.showProgressTitle();
									deleteAllMessage();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create(), R.string.popup_confirm_delete);
			break;
		case 13:
			r_dialog = showCustomDialog(new AlertDialog.Builder(this)
					.setPositiveButton(R.string.delete,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									im_oWaitLoad.showProgressTitle();
									deleteAllMessage();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create(),
					R.string.popup_confirm_delete_selected);
			break;
		case 14:
			r_dialog = showCustomDialog(new AlertDialog.Builder(this)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									authLogOut();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create(), R.string.diag_log_out);
			break;
		default:
			r_dialog = super.onCreateDialog(id);
			break;
		}
		return r_dialog;
	}

	private AlertDialog showCustomDialog(AlertDialog pm_oDialog, int pm_iRscId) {

		// The custom title view is wrapped in a FrameLayout whose width is 233 converted by
		// Util.convertToPixel, and its text comes from pm_iRscId; the same dialog object is
		// returned.
		FrameLayout.LayoutParams lm_oChildFrame = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		lm_oChildFrame.width = Util.convertToPixel(233, this);

		FrameLayout lm_oRootFrame = new FrameLayout(this);
		View v = mInflater.inflate(R.layout.dialog_custom_title, null);
		((TextView) v.findViewById(R.id.dialog_custom_title_text))
				.setText(pm_iRscId);

		lm_oRootFrame.addView(v, lm_oChildFrame);

		pm_oDialog.setCustomTitle(lm_oRootFrame);
		return pm_oDialog;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item id 0 deletes and 1 opens the author's profile; onContextItemSelected switches on
		// these ids.
		menu.add(0, 0, 0,
				getString(R.string.delete));
		menu.add(0, 1, 0,
				getString(R.string.context_menu_profile));
	}

	@Override
	public boolean onContextItemSelected(MenuItem pm_oItem) {

		AdapterView.AdapterContextMenuInfo lm_oMenuInfo = (AdapterView.AdapterContextMenuInfo) pm_oItem
				.getMenuInfo();
		// The context-menu position indexes im_oMessageEntryList directly, which matches the
		// adapter because the adapter wraps this list.
		final ViewEntry lm_oEntry = im_oMessageEntryList.get(lm_oMenuInfo.position);

		boolean r_bReturn = false;
		switch (pm_oItem.getItemId()) {

		case 0:

			// The selection is replaced by this single entry because deleteMessage acts only when
			// exactly one entry is selected.
			im_oMessageEntryDeleteList.clear();
			im_oMessageEntryDeleteList.add(lm_oEntry);
			showDialog(11);
			r_bReturn = true;
			break;

		case 1:
			// receipientId holds the thread author's id, so this opens the author's profile.
			Intent lm_oProfileIntent = new Intent(Intent.ACTION_VIEW);
			lm_oProfileIntent.setAction(UIConst.getProfileAction(mSnsId));
			lm_oProfileIntent.putExtra("sns_id", mSnsId);
			lm_oProfileIntent.putExtra("user_id", mUserId);
			lm_oProfileIntent.putExtra("friends_id", lm_oEntry.receipientId);

			startActivity(lm_oProfileIntent);
			r_bReturn = true;
			break;

		default:
			r_bReturn = super.onContextItemSelected(pm_oItem);
			break;
		}

		return r_bReturn;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare. In multi-select, getItem(0) and getItem(1) are the
		// two items just added: Select all is disabled when every entry is selected and Deselect
		// all when none is.
		menu.clear();

		if (im_bIsMultiSelectMode) {
			menu.add(0, 4, 1, R.string.select_all)
					.setIcon(R.drawable.ic_menu_select_all);
			if (im_oMessageEntryDeleteList.size() == im_oMessageEntryList
					.size()) {
				menu.getItem(0).setEnabled(false);
			} else {
				menu.getItem(0).setEnabled(true);
			}
			menu.add(0, 5, 2, R.string.deselect_all)
					.setIcon(R.drawable.ic_menu_deselect_all);
			if (im_oMessageEntryDeleteList.size() == 0) {
				menu.getItem(1).setEnabled(false);
			} else {
				menu.getItem(1).setEnabled(true);
			}
		} else {
			menu.add(0, 0, 0, R.string.menu_home).setIcon(
					R.drawable.ic_menu_goto);

			// Multi-select is only offered when the list has rows; Settings only for the main
			// account.
			if (im_oMessageEntryList.size() > 0) {
				menu.add(0, 3, 0,
						R.string.multiselect).setIcon(
						R.drawable.ic_menu_multiselect_gallery);
			}

			menu.add(0, 1, 0, R.string.option_refresh)
					.setIcon(R.drawable.ic_menu_refresh);
			if (im_bIsMainAccount)
				menu.add(0, 6, 0, R.string.settings)
						.setIcon(R.drawable.ic_menu_setting);
			menu.add(0, 2, 0, R.string.log_out).setIcon(
					R.drawable.ic_menu_logout);
		}

		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Home finishes this activity and starts the menu screen with CLEAR_TOP.
		case 0:
			finish();
			goToHome();
			break;
		case 1:
			Logging.d(TAG, "refreshMode = " + im_bIsRefreshMode);

			// A refresh already in progress makes this a no-op that still consumes the item.
			if (im_bIsRefreshMode) {
				return true;
			}

			im_bIsRefreshMode = true;
			im_oWaitLoad
					.setBodyBackgroundResource(1);
			im_oWaitLoad.showProgressAll();

			// The list is emptied before the refresh, so every row is rebuilt by the thread
			// callbacks.
			clearAll();
			refreshMessageThread();
			break;
		case 2:
			showDialog(14);
			break;
		case 3:
			// Toggles multi-select; entering it rebuilds the bar with Delete inactive and starts
			// with an empty selection. The adapter is notified so checkboxes show or hide.
			if (im_bIsMultiSelectMode) {
				clearDeleteOption();
				hideCmdBarLayout();
			} else {
				createCmdBar(false);

				im_bIsMultiSelectMode = true;
				im_oMessageEntryDeleteList.clear();
			}

			mAdapter.notifyDataSetChanged();
			break;
		case 4:
			createCmdBar(true);

			im_oMessageEntryDeleteList.clear();
			// Select all copies every entry; the contains check keeps duplicates out, and
			// createCmdBar(true) makes Delete active.
			for (ViewEntry lm_oEntry : im_oMessageEntryList) {
				if (!im_oMessageEntryDeleteList.contains(lm_oEntry)) {
					im_oMessageEntryDeleteList.add(lm_oEntry);
				}
			}

			mAdapter.notifyDataSetChanged();
			break;
		case 5:
			createCmdBar(false);

			im_oMessageEntryDeleteList.clear();
			mAdapter.notifyDataSetChanged();
			break;
		case 6:
			updateSetting();
			break;
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean r_bReturn = false;
		switch (keyCode) {
		// Back in multi-select leaves the mode and consumes the key; otherwise control falls
		// through to default and the base class handles it.
		case KeyEvent.KEYCODE_BACK:
			if (im_bIsMultiSelectMode) {
				clearDeleteOption();
				hideCmdBarLayout();
				mAdapter.notifyDataSetChanged();
				r_bReturn = true;
				break;
			}
		default:
			r_bReturn = super.onKeyDown(keyCode, event);
			break;
		}

		return r_bReturn;
	}

	private void goToHome() {
		// CLEAR_TOP with RESET_TASK_IF_NEEDED returns to an existing menu screen for this network
		// instead of stacking a new one.
		Intent intent = new Intent(UIConst.getMenuAction(mSnsId));
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
	}

	// updates sns setting
	private void updateSetting() {
		Intent intent = new Intent();
		intent.setAction("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
		intent.putExtra("sns_id", mSnsId);
		startActivity(intent);
	}

	public View.OnClickListener doWriteNewMessageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			doWriteMessage();
		}
	};

	private void doWriteMessage() {
		// Starts the send screen with empty friend name and friend id extras.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setAction("com.lge.sns.message.intent.action.facebook.MESSAGE_SEND");
		intent.putExtra(KEY_FRIEND_NAME, "");
		intent.putExtra(KEY_FRIEND_ID, "");
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		startActivity(intent);
	}

	/**
	 * Handles activity results
	 * 
	 * @param pm_iRequestCode
	 */
	@Override
	protected void onActivityResult(int pm_iRequestCode, int pm_iResultCode,
			Intent pm_oIntent) {
		// Request 100 is the login started by authLogInMain: RESULT_OK finishes setup through
		// init, any other result closes the screen. Other request codes are ignored.
		switch (pm_iRequestCode) {
		case 100:
			if (RESULT_OK == pm_iResultCode) {
				init();
			} else {
				finish();
			}
			break;
		}
	}

	public void onThreadStarted() {
		Logging.d(TAG, "onThreadStarted");
	}

	/**
	 * Builds a row for one incoming thread and posts the adapter change to mHandler; null threads
	 * and threads of another mode are ignored.
	 */
	public void onThreadAdded(MessageThread thread) {
		Logging.d(TAG, "onThreadAdded");

		if (thread == null)
			return;

		if (!im_sMsgMode.equals(thread.getThreadType()))
			return;

		if (Util.isEmpty(thread.getThreadId()))
			Logging.d(TAG, ">> threadId is null : "
					+ Util.nvl(thread.getTitle()));

		// refresh mode
		for (int i = 0; i < im_oMessageEntryList.size(); i++) {
			if (Util.nvl(thread.getThreadId()).equals(
					im_oMessageEntryList.get(i).threadId)) {
				return;
			}
		}

		final ViewEntry entry = new ViewEntry();
		// Name order: the thread's author name, else the profile's display name (any exception
		// from the lookup is swallowed), else the cached unknown label.
		if (Util.isEmpty(thread.getAuthorName())) {
			try {
				entry.name = mProfileFacade.getProfile(mSnsId, mUserId,
						thread.getAuthorId()).getDisplayName();
			} catch (Exception lm_oException) {
			}

			if (Util.isEmpty(entry.name)) {
				entry.name = im_oResourceCache.get(R.string.unknown);
			}
		} else {
			entry.name = thread.getAuthorName();
		}

		if (Util.isEmpty(thread.getTitle())) {
			entry.title = "";
		} else {
			// Newlines are stripped from the title before HTML characters are converted.
			String title = thread.getTitle().replaceAll("\n", "");
			entry.title = Util.convertHtmlChar(title);
		}
		entry.receipientId = thread.getAuthorId();
		entry.unread = thread.getUnread();
		entry.data = Util.convertHtmlChar(Util.nvl(thread.getContent()));
		// A missing published date becomes 0 and is still run through convertElapsedTime.
		entry.date = thread.getPublishedDate() == null ? 0 : thread
				.getPublishedDate().getTime();
		entry.elapsedTime = convertElapsedTime(entry.date);
		entry.threadId = thread.getThreadId();
		entry.messageCount = thread.getMessageCnt();

		if (!Util.isEmpty(thread.getAvatarUrl())) {
			entry.avatarImage = FileUtil.getBitmapFromProfileFile(
					thread.getAvatarUrl(), this);
		}

		entry.isFriend = thread.getIsFriend();

		// After a load has finished, the row goes before the first row with an older date, which
		// keeps newest-first order: with dates [500, 300, 100] a thread dated 400 stops at i = 1
		// and is inserted at index 1. During a load, or when no row is older, it is appended.
		if (im_bIsOnFinished) {
			for (int i = 0; i < im_oMessageEntryList.size(); i++) {

				if (thread.getPublishedDate() != null
						&& thread.getPublishedDate().getTime() > im_oMessageEntryList
								.get(i).date) {

					showUnreadThreadCount();

					final int index = i;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mAdapter.insert(entry, index);
						}
					});

					return;
				}
			}
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mAdapter.add(entry);
			}
		});

	}

	public void onThreadRemoved(final MessageThread thread) {
		Logging.d(TAG, "onThreadRemoved");

		if (thread == null)
			return;

		if (!im_sMsgMode.equals(thread.getThreadType()))
			return;

		// remove the existing item
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ViewEntry lm_oDeleteEntry = null;

				for (ViewEntry lm_oEntry : im_oMessageEntryList) {
					if (thread.getThreadId().equals(lm_oEntry.threadId)) {
						lm_oDeleteEntry = lm_oEntry;
						break;
					}
				}

				mAdapter.remove(lm_oDeleteEntry);
			}
		});
	}

	public void onThreadUpdated(final MessageThread thread) {
		Logging.d(TAG, "onThreadUpdated");

		if (thread == null)
			return;

		if (!im_sMsgMode.equals(thread.getThreadType()))
			return;

		if (Util.isEmpty(thread.getThreadId()))
			Logging.d(TAG, ">> threadId is null : "
					+ Util.nvl(thread.getTitle()));

		// refresh mode
		// remove the existing item
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ViewEntry lm_oDeleteEntry = null;

				for (ViewEntry lm_oEntry : im_oMessageEntryList) {
					if (Util.nvl(thread.getThreadId()).equals(lm_oEntry.threadId)) {
						lm_oDeleteEntry = lm_oEntry;
						break;
					}
				}

				mAdapter.remove(lm_oDeleteEntry);
			}
		});

		// Filled exactly as in onThreadAdded, but without the duplicate check, so an update always
		// replaces the row.
		final ViewEntry entry = new ViewEntry();

		if (Util.isEmpty(thread.getAuthorName())) {
			try {
				entry.name = mProfileFacade.getProfile(mSnsId, mUserId,
						thread.getAuthorId()).getDisplayName();

			} catch (Exception lm_oException) {
			}
			if (Util.isEmpty(entry.name)) {
				entry.name = im_oResourceCache.get(R.string.unknown);
			}
		} else {
			entry.name = thread.getAuthorName();
		}

		if (Util.isEmpty(thread.getTitle())) {
			entry.title = "";
		} else {
			String title = thread.getTitle().replaceAll("\n", "");
			entry.title = Util.convertHtmlChar(title);
		}
		entry.unread = thread.getUnread();
		entry.data = Util.convertHtmlChar(Util.nvl(thread.getContent()));
		entry.date = thread.getPublishedDate() == null ? 0 : thread
				.getPublishedDate().getTime();
		entry.elapsedTime = convertElapsedTime(entry.date);
		entry.receipientId = thread.getAuthorId();
		entry.threadId = thread.getThreadId();
		entry.messageCount = thread.getMessageCnt();

		if (!Util.isEmpty(thread.getAvatarUrl())) {
			entry.avatarImage = FileUtil.getBitmapFromProfileFile(
					thread.getAvatarUrl(), this);
		}

		entry.isFriend = thread.getIsFriend();

		// The finish flag is captured now, so the placement below follows the load state at
		// callback time, not at the time the runnable runs.
		final boolean lm_bIsOnFinished = im_bIsOnFinished;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (lm_bIsOnFinished) {
					for (int i = 0; i < im_oMessageEntryList.size(); i++) {
						if (thread.getPublishedDate() != null
								&& thread.getPublishedDate().getTime() > im_oMessageEntryList.get(i).date) {
							// The date comparison runs inside the runnable, against the list after
							// the old row was removed.
							mAdapter.insert(entry, i);
							return;
						}
					}
				}
				mAdapter.add(entry);
			}
		});

	}

	public void onThreadFail() {
	}

	public void onThreadFail(final Exception e) {

		Logging.d(TAG, "onThreadFail");

		// A failed load counts as finished and ends refresh mode; the error report and hiding the
		// spinner run on the UI thread.
		im_bIsOnFinished = true;
		im_bIsRefreshMode = false;

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ExceptionManager.processException(SNMessageList.this, e, mSnsId,
						mUserId);
				im_oWaitLoad.hideProgressAll();
			}
		});
	}

	public void onThreadFinished() {
		Logging.d(TAG, "onThreadFinished");
		// Only ends refresh mode; list completion is handled by onThreadUpdatedFinished.
		im_bIsRefreshMode = false;
	}

	@Override
	public void onThreadUpdatedFinished(final int count,
			final boolean nextPage) {

		Logging.d(TAG, "onThreadUpdatedFinished >> count: " + count
				+ ", nextPage: " + nextPage);
		// nextPage drives the footer; count is the number of threads in this update, and a count
		// below 1, such as 0 after pressing more, shows the no-more-messages toast.
		im_bHasNextMore = nextPage;
		im_bIsOnFinished = true;
		mHandler.post(new Runnable() {
			@Override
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

	private void showUnreadThreadCount() {

		// The count query runs on a worker thread and the title is set on the UI thread; in modes
		// other than "Inbox" the title stays as init set it.
		Thread lm_oThread = new Thread() {

			@Override
			public void run() {

				final int lm_iNewRowCount = mMessageFacade.getNewThreadCount(
						mSnsId, mUserId, im_sMsgMode);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (im_sMsgMode.equals("Inbox"))
							mTitle.setTitleText(getString(
									R.string.snmsg_message_header_myspace,
									lm_iNewRowCount));
					}
				});
			}
		};

		lm_oThread.start();
	}

	private void authLogOut() {
		// A return of 1 means logged out: the login screen opens in logout mode, and main-account
		// preferences are reset for this network. Other values change nothing.
		int ret = mAccountFacade.authLogOut(mSnsId, mUserId);
		if (1 == ret) {

			authLogIn();

			if (isMainAccount()) {
				ISettingFacade settingFacade = SnsManager.getInstance()
						.getSetting(this);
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

	private void authLogInMain() {
		// Started for result 100; onActivityResult decides between init and finish.
		Intent lm_oIntent = new Intent(UIConst.getSnsLoginAction(mSnsId));
		lm_oIntent.putExtra("sns_id", mSnsId);
		lm_oIntent.putExtra("from_module", "FromFacebookMessage");
		startActivityForResult(lm_oIntent, 100);
	}

	private boolean isMainAccount() {
		// isLogIn() runs first and guarantees im_oAccountInfo is non-null before isMain() is
		// called.
		return isLogIn() && im_oAccountInfo.isMain();
	}

	private boolean isLogIn() {

		// Only a null cache triggers a lookup, so a missing account is looked up again on each
		// call, while a found one is reused.
		if (im_oAccountInfo == null) {
			im_oAccountInfo = mAccountFacade.getAccount(mSnsId, mUserId);
		}

		return im_oAccountInfo != null ? true : false;
	}

	private void clearDeleteOption() {

		Logging.d(TAG, "clearDeleteOption");

		im_bIsMultiSelectMode = false;
		im_oMessageEntryDeleteList.clear();
	}

	/**
	 * Resets paging, the finish flag and the selection but keeps the rows; clearAll also empties
	 * the rows and notifies the adapter when one exists.
	 */
	private void clear() {

		Logging.d(TAG, "clear");

		mPageNum = 1;
		im_bHasNextMore = false;
		im_bIsOnFinished = false;

		clearDeleteOption();
	}

	private void clearAll() {

		Logging.d(TAG, "clearAll");

		clear();
		im_oMessageEntryList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showToast(String pm_sMessage) {
		Toast.makeText(this, pm_sMessage, Toast.LENGTH_SHORT).show();
	}

	private void deleteMessage() {

		hideCmdBarLayout();

		// Acts only when exactly one entry is selected; the context menu arranges this before
		// dialog 11.
		if (im_oMessageEntryDeleteList.size() == 1) {

			Thread lm_oThread = new Thread() {

				@Override
				public void run() {

					// Starts at -1, so a thrown exception is treated like a failed delete in the
					// finally block.
					int lm_iResult = -1;
					final ViewEntry lm_oEntry = im_oMessageEntryDeleteList.get(0);

					try {
						lm_iResult = mMessageFacade.deleteThread(mSnsId, mUserId,
								lm_oEntry.threadId);

					} catch (ServerConnectFail e) {
						ExceptionManager.processException(SNMessageList.this, e,
								mSnsId, mUserId);
					} catch (InvalidResponseException e) {
						ExceptionManager.processException(SNMessageList.this, e,
								mSnsId, mUserId);
					} finally {
						// The selection is cleared in every case; the row is removed and the
						// unread count refreshed only when deleteThread returned 1, otherwise a
						// failure toast is shown. Both paths hide the title progress.
						im_oMessageEntryDeleteList.clear();
						if (lm_iResult != 1) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									showToast(getString(R.string.snmsg_message_delete_fail));
									im_oWaitLoad.hideProgressTitle();
								}
							});
						} else {
							mHandler.post(new Runnable() {
								@Override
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

	private void deleteAllMessage() {

		createCmdBar(false);

		if (im_oMessageEntryDeleteList.size() >= 1) {

			// A snapshot of the selection, so the worker iterates a fixed list while the UI thread
			// may change the live one.
			final ArrayList<ViewEntry> lm_oDeleteList = new ArrayList<ViewEntry>(im_oMessageEntryDeleteList);
			Thread lm_oThread = new Thread() {

				@Override
				public void run() {

					boolean lm_bResult = true;
					// Each thread is deleted in turn; a result of 1 posts the row removal and
					// continues. With three selected and the second returning 0, rows one and
					// three are removed and one failure toast appears.
					for (final ViewEntry lm_oEntry : lm_oDeleteList) {

						int lm_iResult = -1;
						try {
							if (mMessageFacade.deleteThread(mSnsId, mUserId,
									lm_oEntry.threadId) == 1) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mAdapter.remove(lm_oEntry);
									}
								});
								continue;
							}

						} catch (ServerConnectFail e) {
							ExceptionManager.processException(SNMessageList.this, e,
									mSnsId, mUserId);
						} catch (InvalidResponseException e) {
							ExceptionManager.processException(SNMessageList.this, e,
									mSnsId, mUserId);
						} finally {
							if (lm_iResult == 1) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mAdapter.remove(lm_oEntry);
									}
								});
							}
						}

						// delete failed or threw
						lm_bResult = false;
					}

					// Called from the worker thread; the final posted runnable then refreshes the
					// count, hides the bar, redraws rows and hides the title progress.
					clearDeleteOption();

					if (!lm_bResult) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showToast(getString(R.string.snmsg_message_delete_fail));
							}
						});
					}

					mHandler.post(new Runnable() {
						@Override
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
	 * Row model. name, data, date and messageCount come from SNMessageAdapter.Entry; unread 1
	 * renders bold, and isFriend starts at -1, which getView treats differently from 0 or 1.
	 */
	private class ViewEntry extends SNMessageAdapter.Entry {
		private String threadId;
		private String receipientId;
		private String title;
		private Bitmap avatarImage;
		private CharSequence elapsedTime;
		private int isFriend = -1;
		private int unread;
	}

	// relative time text for the given date
	private CharSequence convertElapsedTime(long pm_lDate) {
		// Computed once when the row is built, so the text is not updated while the row stays in
		// the list.
		CharSequence elapsedTimeText = Util.getRelativeTimeSpanString(
				SNMessageList.this, new Date(pm_lDate), new Date(
						System.currentTimeMillis()));
		return elapsedTimeText;
	}

	/*********************************************************************************************
	 * 
	 * This method is for parse and set UI
	 * 
	 *********************************************************************************************/

	private class ViewAdapter extends ArrayAdapter<ViewEntry> {

		/**
		 * Kept for inflating row views and for building each ViewCache.
		 */
		private LayoutInflater lm_oInflater;
		private Context lm_oContext;

		ViewAdapter(Context pm_oContext, int pm_iRscId,
				ArrayList<ViewEntry> pm_oEntry) {
			super(pm_oContext, pm_iRscId, pm_oEntry);
			lm_oContext = pm_oContext;
			lm_oInflater = (LayoutInflater) pm_oContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public ViewEntry getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewEntry entry = getItem(position);
			View v = null;
			ViewCache lm_oViewCache = null;

			// A recycled row already carries its ViewCache as its tag; a new row gets one built
			// and attached.
			if (convertView != null) {
				v = convertView;
				lm_oViewCache = (ViewCache) v.getTag();
			} else {
				v = lm_oInflater.inflate(R.layout.msg_menu_list_entry, parent, false);
				lm_oViewCache = new ViewCache(v, lm_oContext);
				v.setTag(lm_oViewCache);
			}
			// Refreshed on every bind, because the checkbox listener, created once per row view,
			// reads position to find its entry.
			lm_oViewCache.position = position;

			// reset and set profile
			Bitmap lm_oProfileImage = entry.avatarImage;

			// Avatar order: the entry's own bitmap, then the shared cache by recipient id, then
			// the placeholder plus a fetch. The view's tag is set to the recipient id for later
			// fetches and cleared when the entry has its own bitmap, so pending loads for a
			// recycled view are ignored.
			if (null != lm_oProfileImage) {
				lm_oViewCache.avatarView.setImageBitmap(lm_oProfileImage);
				lm_oViewCache.avatarView.setTag(null);
				mItemsMissingImages.remove(lm_oViewCache.avatarView);
			} else {

				lm_oViewCache.avatarView.setTag(entry.receipientId);

				SoftReference<Bitmap> avatarRef = im_oImageCache
						.get(entry.receipientId);
				if (avatarRef != null) {
					lm_oProfileImage = avatarRef.get();
					if (lm_oProfileImage == null) {
						im_oImageCache.remove(entry.receipientId);
					}
				}

				if (lm_oProfileImage != null) {
					lm_oViewCache.avatarView.setImageBitmap(lm_oProfileImage);
				} else {
					lm_oViewCache.avatarView
							.setImageResource(R.drawable.port_linkbook_noimage);
					mItemsMissingImages.add(lm_oViewCache.avatarView);

					// Unless the list is flinging, request the image now;
					// otherwise it is requested once scrolling slows down
					if (mListViewScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						sendFetchImageMessage(lm_oViewCache.avatarView);
					}
				}
			}

			// isFriend 0 or 1 uses the three-id badge call; any other value, including the default
			// -1, adds "N".
			if (entry.isFriend == 0
					|| entry.isFriend == 1)
				lm_oViewCache.myQuickFrame.assignInfo(mSnsId, mUserId,
						entry.receipientId);
			else
				lm_oViewCache.myQuickFrame.assignInfo(mSnsId, mUserId,
						entry.receipientId, "N");

			// reset and set checkbox
			if (im_bIsMultiSelectMode) {

				lm_oViewCache.checkBox.setVisibility(View.VISIBLE);

				// Recycled checkboxes keep their old state, so it is set from selection membership
				// on every bind.
				if (im_oMessageEntryDeleteList
						.contains(im_oMessageEntryList.get(position))) {
					lm_oViewCache.checkBox.setChecked(true);
				} else {
					lm_oViewCache.checkBox.setChecked(false);
				}

			} else {
				lm_oViewCache.checkBox.setChecked(false);
				lm_oViewCache.checkBox.setVisibility(View.GONE);
			}

			bindView(v, position, entry);

			return v;
		}

		/**
		 * One SpannableStringBuilder is reused and cleared after each field. The name line shows
		 * the message count, e.g. "Ann (3)". Fake bold is set on or off every time, because a
		 * recycled view's paint keeps the previous setting.
		 */
		protected void bindView(View view, int position, ViewEntry entry) {

			final ViewCache views = (ViewCache) view.getTag();

			SpannableStringBuilder lm_oBuilder = new SpannableStringBuilder();

			// display name
			TextView lineView = views.lineView;
			String lm_sName = entry.name;
			lm_sName = lm_sName + " (" + entry.messageCount + ")";
			lm_oBuilder.append(lm_sName);

			if (1 == entry.unread)
				lineView.getPaint().setFakeBoldText(true);
			else
				lineView.getPaint().setFakeBoldText(false);

			if (lineView != null) {
				lineView.setText(lm_oBuilder);
			}

			lm_oBuilder.clear();
			lm_oBuilder.clearSpans();

			// title
			TextView titleView = views.titleView;
			TextView dataView = views.dataView;

			// Without a title the title view is hidden and the body may use two lines; with a
			// title the body is held to one.
			if (Util.isEmpty(entry.title)) {
				titleView.setVisibility(View.GONE);
				dataView.setSingleLine(false);
				dataView.setMaxLines(2);
			} else {
				titleView.setVisibility(View.VISIBLE);
				dataView.setSingleLine(true);

				lm_oBuilder.append(entry.title);

				if (1 == entry.unread)
					titleView.getPaint().setFakeBoldText(true);
				else
					titleView.getPaint().setFakeBoldText(false);

				if (titleView != null) {
					titleView.setText(lm_oBuilder);
				}

				lm_oBuilder.clear();
				lm_oBuilder.clearSpans();
			}

			// data
			lm_oBuilder.append(entry.data);

			// The body is bold only when the row is unread and has content.
			if (1 == entry.unread
					&& !Util.isEmpty(entry.data))
				dataView.getPaint().setFakeBoldText(true);
			else
				dataView.getPaint().setFakeBoldText(false);

			if (dataView != null) {
				dataView.setText(lm_oBuilder);
			}

			lm_oBuilder.clear();
			lm_oBuilder.clearSpans();

			// display date
			TextView dateView = views.dateView;
			lm_oBuilder.append(entry.elapsedTime);

			if (1 == entry.unread)
				dateView.getPaint().setFakeBoldText(true);
			else
				dateView.getPaint().setFakeBoldText(false);

			dateView.setText(lm_oBuilder);

			lm_oBuilder.clear();
			lm_oBuilder.clearSpans();
		}
	}

	/**
	 * Holds one row's child views. The checkbox listener is attached once here and reads position,
	 * which getView updates each time the view is rebound.
	 */
	private class ViewCache {

		public int position = 0;
		public TextView lineView;
		public TextView titleView;
		public TextView dataView;
		public TextView dateView;
		public ImageView avatarView;
		public CheckBox checkBox;
		public QuickSnsBadge myQuickFrame;
		
		public ViewCache(View pm_oView, Context context) {
			lineView = (TextView) pm_oView.findViewById(R.id.line);
			titleView = (TextView) pm_oView.findViewById(R.id.title);
			dataView = (TextView) pm_oView.findViewById(R.id.data);
			dateView = (TextView) pm_oView.findViewById(R.id.date);
			avatarView = (ImageView) pm_oView.findViewById(R.id.msg_avatar_icon);
			checkBox = (CheckBox) pm_oView.findViewById(R.id.check_list);
			myQuickFrame = (QuickSnsBadge) pm_oView.findViewById(R.id.quick_frame);			
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Checking adds the entry if absent, and the first selected entry makes Delete
					// active; unchecking removes it, and emptying the selection makes Delete
					// inactive again.
					if (checkBox.isChecked()) {

						if (im_oMessageEntryDeleteList
								.indexOf(im_oMessageEntryList.get(position)) < 0)
							im_oMessageEntryDeleteList
									.add(im_oMessageEntryList.get(position));

						// call multi select mode
						if (im_oMessageEntryDeleteList.size() == 1)
							createCmdBar(true);

					} else {

						if (im_oMessageEntryDeleteList
								.indexOf(im_oMessageEntryList.get(position)) >= 0)
							im_oMessageEntryDeleteList
									.remove(im_oMessageEntryList.get(position));

						if (im_oMessageEntryDeleteList.size() == 0)
							createCmdBar(false);
					}
				}
			});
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

	@Override
	public void onProfileUpdated(final Profile profile) {
		Logging.d(TAG, "onProfileUpdated");

		// Only profiles for this network and user apply, and only the first row whose recipient
		// matches the owner id gets the new avatar, because the loop breaks there; the redraw is
		// posted to the UI thread.
		for (final ViewEntry entry : im_oMessageEntryList) {
			if (mSnsId.equals(Util.nvl(profile.getSnsId()))
					&& mUserId.equals(Util.nvl(profile.getUserId()))
					&& (Util.nvl(profile.getOwnerId())
							.equals(entry.receipientId))) {
				entry.avatarImage = FileUtil.getBitmapFromProfileFile(profile
						.getAvatarFile(), this);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});

				break;
			}
		}
	}

	/**
	 * UI-thread handler that runs every posted runnable and applies MESSAGE_LOAD_IMAGE results;
	 * once the activity is finishing, it ignores messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (isFinishing())
				return;

			switch (msg.what) {
			case MESSAGE_LOAD_IMAGE: {
				ImageView lm_oAvatarView = (ImageView) msg.obj;

				if (lm_oAvatarView == null)
					break;

				// The bitmap is applied only if the view still has an owner tag and that owner's
				// bitmap is still cached; a reclaimed reference is dropped from the cache.
				String lm_sOwnerId = (String) lm_oAvatarView.getTag();

				if (lm_sOwnerId == null)
					break;

				SoftReference<Bitmap> photoRef = im_oImageCache
						.get(lm_sOwnerId);
				if (photoRef == null)
					break;

				Bitmap photo = photoRef.get();
				if (photo == null) {
					im_oImageCache.remove(lm_sOwnerId);
					break;
				}

				synchronized (lm_oAvatarView) {

					// The tag is read again, and the bitmap is set only if it still names the same
					// owner.
					String currentUserId = (String) lm_oAvatarView.getTag();

					if (currentUserId.equals(lm_sOwnerId)) {
						lm_oAvatarView.setImageBitmap(photo);
						mItemsMissingImages.remove(lm_oAvatarView);
					}
				}
				break;
			}
			}
		}
	};

	/**
	 * Fetches one avatar on a worker thread. The cache write is posted before the load message is
	 * sent; both go through the same handler queue, so the cache entry exists when the message is
	 * handled.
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
			if (isFinishing())
				return;
			Bitmap lm_oAvatarImage = mProfileFacade.getProfileAvatar(mSnsId,
					mUserId, lm_sOwnerId, null);
			if (null != lm_oAvatarImage) {
				final Bitmap lm_oCachedImage = lm_oAvatarImage;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						im_oImageCache.put(lm_sOwnerId, new SoftReference<Bitmap>(lm_oCachedImage));
					}
				});

				Message msg = new Message();
				msg.what = MESSAGE_LOAD_IMAGE;
				msg.obj = lm_imgAvatar;
				mHandler.sendMessage(msg);
			}
		}
	}

	private void sendFetchImageMessage(ImageView pm_oImageView) {
		// Views with a null tag, whose entry already has its own bitmap, are skipped; every other
		// request starts its own thread.
		String lm_sOwnerId = (String) pm_oImageView.getTag();

		if (lm_sOwnerId != null) {
			Thread t = new Thread(new ImageLoader(lm_sOwnerId, pm_oImageView));
			t.start();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// A fling drops queued image messages; idle or touch scrolling retries every view still
		// waiting for an avatar.
		mListViewScrollState = scrollState;

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			clearImageFetching();
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			processMissingImageItems(view);
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			processMissingImageItems(view);
			break;

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Views leave mItemsMissingImages only when the handler applies a bitmap or getView finds an
	 * avatar for the row.
	 */
	private void processMissingImageItems(AbsListView view) {
		Iterator<ImageView> iterator = mItemsMissingImages.iterator();
		while (iterator.hasNext()) {
			ImageView iv = iterator.next();
			sendFetchImageMessage(iv);
		}
	}

	private void clearImageFetching() {
		mHandler.removeMessages(MESSAGE_LOAD_IMAGE);
	}

	@Override
	public void onThreadListRemoved(final List<MessageThread> threadList) {
		Logging.d(TAG, "onThreadListRemoved");

		if (threadList == null)
			return;

		// refresh mode
		// remove the existing item
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ViewEntry lm_oDeleteEntry = null;

				// For each thread of the current mode, the row with the same thread id is removed
				// on the UI thread.
				for (MessageThread thread : threadList) {
					if (im_sMsgMode.equals(thread.getThreadType())) {
						for (ViewEntry lm_oEntry : im_oMessageEntryList) {
							if (thread.getThreadId().equals(
									lm_oEntry.threadId)) {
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
	 * The refresh and manual-refresh callbacks have no effect here; rows change only through the
	 * added, updated and removed callbacks.
	 */
	@Override
	public void onThreadRefreshStarted() {

	}

	@Override
	public void onThreadRefreshAdded(MessageThread thread) {

	}

	@Override
	public void onThreadRefreshFinished() {

	}

	@Override
	public void onThreadManualRefreshFinished(String snsId) {

	}

	@Override
	public void onThreadManualRefreshStarted(String snsId) {

	}

}
