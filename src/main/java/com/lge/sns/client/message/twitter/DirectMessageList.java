/*
 * Shows the direct-message threads of one account and one message mode in a list, with paging,
 * refresh, multi-select delete, reply, profile and call actions. Page loads and refreshes run on
 * background threads through the message facade, which reports each thread back through the
 * ThreadUpdateListener callbacks. Those callbacks post their list changes to mHandler, so the
 * adapter is changed on the thread that created the handler. onCreate calls init directly when the
 * account is logged in; otherwise it opens a login screen and calls init only when that screen
 * returns RESULT_OK. Each avatar comes from its entry, from a static soft-reference cache, or from
 * an ImageLoader thread that fills the cache and sends LOAD_IMAGE to the handler; fetching pauses
 * while the list is flung.
 */
package com.lge.sns.client.message.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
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
import com.lge.sns.agent.message.IMessageFacade.ThreadUpdateListener;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.IProfileFacade.ProfileUpdateListener;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each thread callback builds its entry on the calling thread and hands the change to mHandler.
 * The profile listener is registered only between onStart and onStop.
 */
public class DirectMessageList extends Sns_Lime_Common_Activity 
		implements OnScrollListener, ThreadUpdateListener, ProfileUpdateListener {

	/**
	 * Handler message code an ImageLoader sends once a fetched avatar is in the cache.
	 * clearImageFetching drops pending messages by this code.
	 */
	private static final int					LOAD_IMAGE = 1;
	
	/**
	 * Request code for the login screen started by authLogInMain; onActivityResult matches on it.
	 */
	private static final int					REQ_AUTH_LOG_IN = 100;
	
	/**
	 * Confirms deleting the single entry picked from the context menu; its positive button runs
	 * deleteMessage.
	 */
	private static final int					DIALOG_DELETE_ALL_MULTISELECTED = 11;
	
	/**
	 * Shown by the command bar's Delete when more than one entry is selected; its positive button
	 * hides the command bar and runs deleteAllMessage.
	 */
	private static final int					DIALOG_DELETE_MULTISELECTED = 12;
	
	/**
	 * Shown by the command bar's Delete when exactly one entry is selected; its positive button
	 * runs deleteAllMessage.
	 */
	private static final int					DIALOG_DELETE_SELECTED = 13;
	
	/**
	 * Logout confirmation; its positive button runs authLogOut.
	 */
	private static final int					DIALOG_LOG_OUT = 14;

	private ListView								im_oListView;
	
	private LinearLayout						im_oFooterMore;
	
	private IMessageFacade               		mMessageFacade = null;
	
	private IProfileFacade               		mProfileFacade = null;
	
	private IAccountFacade               		mAccountFacade = null;
	
	private LinearLayout						mMainLayout;
	
	private LayoutInflater                      mInflater;
	
	/**
	 * Backing list handed to ViewAdapter. ArrayAdapter's add, insert and remove change this same
	 * list, so an index here is the entry's row position.
	 */
	public ArrayList<ViewEntry>     			im_oMessageEntryList = new ArrayList<ViewEntry>();

	/**
	 * Entries chosen for deletion: the rows checked in multi-select mode, or the one row picked
	 * from the context menu. clearDeleteOption empties it.
	 */
	public ArrayList<ViewEntry>     			im_oMessageEntryDeleteList = new ArrayList<ViewEntry>();
	
	/**
	 * Page to request next. It starts from the intent's page_num, defaulting to 1; the More button
	 * increments it and clear resets it to 1.
	 */
	public int									mPageNum = 1;
	
	/**
	 * Row index of the entry whose id equals im_sThreadId, found after a page finishes loading; -1
	 * until one is found.
	 */
	private int									im_iPosition = -1;
	
	public boolean								im_bIsMultiSelectMode = false;
	
	/**
	 * True while a refresh is running, so the refresh menu item is ignored. It is cleared by
	 * onThreadFinished, by onThreadFail, or when refreshMessageThread catches an exception.
	 */
	public boolean								im_bIsRefreshMode = false;
	
	/**
	 * Copied from the nextPage flag of onThreadUpdatedFinished.
	 */
	public boolean								im_bHasNextMore = false;
	
	public String 								mSnsId;
	
	public String 								mUserId;

	/**
	 * Last scroll state reported to onScrollStateChanged; getView starts no avatar fetch while it
	 * equals SCROLL_STATE_FLING.
	 */
	private static int mListViewScrollState;
	
	private ViewAdapter							mAdapter;	
	
	/**
	 * Maps owner id to display name, filled by loadFollowerList on a background thread. A key
	 * present here adds the reply item to the context menu.
	 */
	private Hashtable<String, String> 			im_oFollowerList = new Hashtable<String, String>();	
	
	/**
	 * Thread type this list shows, defaulting to "Inbox". Every thread callback ignores threads
	 * whose type differs.
	 */
	private String								im_sMsgMode;
	
	/**
	 * Phone number found while the context menu was being built, read again when its call item is
	 * chosen.
	 */
	private String								im_sPhoneNumber;
	
	/**
	 * Thread id from the intent; when it is not empty, its row is selected after each finished
	 * page.
	 */
	private String 								im_sThreadId;
	
	private AccountUpdateListener    			mAccountUpdateListener;
    
    private boolean               				im_bIsMainAccount = false;
    
    /**
     * Account found by the first isLogIn call that gets a non-null result, and reused after that.
     */
    private AccountInfo           				im_oAccountInfo = null;	

	/**
	 * String resources looked up once in init, so the background callbacks read the "unknown"
	 * label from this map.
	 */
	private Hashtable<Integer, String>			im_oResourceCache = new Hashtable<Integer, String>();
	
	/**
	 * Avatars keyed by owner id and held by soft references, so the system can reclaim them under
	 * memory pressure. The map is static and shared by every instance, and each access
	 * synchronizes on it because ImageLoader threads write to it.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> im_oImageCache = 
													new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * False while a page or refresh is loading and true after onThreadUpdatedFinished or
	 * onThreadFail. While true, added or updated threads are inserted by date instead of appended.
	 */
	private boolean 							im_bIsOnFinished = false;
	
	private ProgressWaitLoad        			im_oWaitLoad;
	
    /**
     * Avatar views that still show the placeholder. They are fetched again when scrolling goes
     * idle or touch-scrolls, and removed once a bitmap is set.
     */
    private HashSet<ImageView>  				mItemsMissingImages = new HashSet<ImageView>();
	
	/**
	 * Created as an activity field, so it runs on the main thread. Every callback and worker
	 * thread posts its UI change here.
	 */
	private Handler 							mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message p_oMsg) {
			
			// Drops messages that arrive once the activity is finishing.
			if(isFinishing()){
				return;
			}
			
			switch (p_oMsg.what) {
				case LOAD_IMAGE :
					ImageView lm_oImageView = (ImageView)p_oMsg.obj;
					if (lm_oImageView != null) {
						// The tag holds the owner id the view was last bound to. getView sets it
						// to null when the entry already has its own bitmap, and a null tag skips
						// the update.
						String lm_sOwnerId = (String) lm_oImageView.getTag();
						if (lm_sOwnerId != null) {
							SoftReference<Bitmap> photoRef;
							synchronized (im_oImageCache) { photoRef = im_oImageCache.get(lm_sOwnerId); }
							if (photoRef != null) {
								Bitmap bitPhoto = photoRef.get();
								// The soft reference was cleared, so the stale entry is removed
								// and the view keeps its placeholder until a later fetch.
								if (bitPhoto == null) {
									synchronized (im_oImageCache) { im_oImageCache.remove(lm_sOwnerId); }
									break;
								}
								// The row view may have been recycled for another recipient while
								// the fetch ran. The bitmap is set only when the view's current
								// tag still equals the fetched owner id.
								synchronized(lm_oImageView) {
									String lm_sCurOwnerId = (String) lm_oImageView.getTag();
									if (lm_sCurOwnerId.equals(lm_sOwnerId)) {
										lm_oImageView.setImageBitmap(bitPhoto);
										mItemsMissingImages.remove(lm_oImageView);
									}
								}
							}
						}
					}
					break;
			}
		}
	};
	
	@Override
	public void onCreate( Bundle p_oIcicle ) {
		setTitleBarStyle(1);
		super.onCreate( p_oIcicle );
		Logging.d("Twitter.DirectMessageList", "onCreate");
		
		// Resets paging, flags, selection and the entry list. mAdapter is still null on a first
		// create, so no notify happens.
		clearAll();
		
		mMessageFacade = SnsManager.getInstance().getMessage( this );
		
		mProfileFacade = SnsManager.getInstance().getProfile( this );
		
		mAccountFacade = SnsManager.getInstance().getAccount( this );
		
		im_oFollowerList.clear();
		
		mMainLayout = this.getMainLayout();
		
	    mInflater = LayoutInflater.from(this);
		// Removes earlier children so the main layout holds only one copy of the list layout.
		if(mMainLayout.getChildCount() != 0)
			mMainLayout.removeAllViews();
		
		mMainLayout.addView(mInflater.inflate(R.layout.msg_menu_list, mMainLayout, false));
		
		Intent lm_InputIntent = this.getIntent();
		mSnsId = lm_InputIntent.getStringExtra("sns_id");
		// With no sns_id extra, "tw" is used.
		if( Util.isEmpty(mSnsId) )
			mSnsId = "tw";
		mUserId = lm_InputIntent.getStringExtra("user_id");

		im_sMsgMode = lm_InputIntent.getStringExtra("msg_mode");
		if( Util.isEmpty(im_sMsgMode) )
			im_sMsgMode = "Inbox";
		
		im_sThreadId = Util.nvl(lm_InputIntent.getStringExtra("thread_id"));
		// A page_num above 1 makes init load all pages up to that number through
		// getThreadListToPageNum.
		mPageNum = lm_InputIntent.getIntExtra("page_num", 1);
		// Goes straight to init only when a user id was given and checkLogIn returns non-zero; the
		// account listener added here is removed in onDestroy.
		if( !Util.isEmpty(mUserId) && mAccountFacade.checkLogIn( mSnsId, mUserId ) != 0 ) {
			mAccountUpdateListener = new AccountUpdateListener( this, mSnsId, mUserId );
			mAccountFacade.addAccountListener( mAccountUpdateListener );
			
			init();
		} else {
			
			// An existing account that is not the main one switches mUserId to the main account's
			// user id before login. init then runs from onActivityResult on RESULT_OK.
			AccountInfo pm_oAccountInfo = mAccountFacade.getAccount(mSnsId, mUserId);
			if (pm_oAccountInfo != null && !pm_oAccountInfo.isMain()) {
				mUserId = mAccountFacade.getUserId( mSnsId, true );
			}
			
			authLogInMain();
		}
	}
	
	/**
	 * Wires the title, the compose row, the footer and the list, then registers for thread
	 * callbacks and starts the first page load. The order matters: the adapter and the listener
	 * exist before readMessageThread, so callbacks from that load find mAdapter set and reach this
	 * activity.
	 */
	private void init() {
		
		mTitle.setTitleIcon(mSnsId);
		mTitle.setTitleBackground(UIConst.getTitleResourceId(mSnsId));
		
	      ((TextView)findViewById( R.id.new_message_view )).setText(R.string.snmsg_new_message_tw);
			
		LinearLayout lm_viewWriteMsg = (LinearLayout) findViewById(R.id.layout_write_msg);
		if (InfoUtil.isOptimusGuiEnabled()) {
		  lm_viewWriteMsg.setBackgroundResource(R.drawable.optimus_msg_icon_touch);
		} else {
		  lm_viewWriteMsg.setBackgroundResource(R.drawable.msg_icon_touch);
		}
		// Opens the compose screen with no recipient; writeMessage turns the nulls into empty
		// extras.
		lm_viewWriteMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				writeMessage( null, null );
			}
		});
		
		// Swaps between the selector and the plain drawable as focus changes, picking the variant
		// for the Optimus GUI setting.
		lm_viewWriteMsg.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View pm_oView, boolean pm_bFocus) {
				if (pm_bFocus) {
				  pm_oView.setBackgroundResource(InfoUtil.isOptimusGuiEnabled() ? R.drawable.optimus_comment_list_selector : R.drawable.comment_list_selector);
				} else {
				  pm_oView.setBackgroundResource(InfoUtil.isOptimusGuiEnabled() ? R.drawable.optimus_msg_icon_touch : R.drawable.msg_icon_touch);
				}
			}
		  }); 
			
		((ImageView)findViewById( R.id.new_msg_icon )).setImageResource(R.drawable.twitter_icon_new_direct_msg);
		
		// The footer holds the More button. onThreadUpdatedFinished shows or hides it from the
		// nextPage flag.
		LinearLayout lm_oFooter = (LinearLayout)mInflater.inflate( R.layout.msg_footer, null, false );
		im_oFooterMore = (LinearLayout)lm_oFooter.findViewById( R.id.footer_more );
		Button lm_btnMoreMsg = (Button)lm_oFooter.findViewById( R.id.btn_more );
		lm_btnMoreMsg.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View p_oView ) {
				// Moves to the next page before reading. readMessageThread(false) then asks
				// getThreadList for only that page, and its threads arrive through onThreadAdded.
				++mPageNum;
				im_oWaitLoad.setBodyBackgroundResource(2);
				im_oWaitLoad.showProgressAll();
				readMessageThread(false);
			}
		} );
		
		im_oListView = (ListView)findViewById( R.id.list );
		im_oListView.setOnCreateContextMenuListener( this );
		im_oListView.setOnScrollListener( this );
		im_oListView.setHeaderDividersEnabled( false );
		im_oListView.setFooterDividersEnabled( true );
		// Added as a non-selectable footer before setAdapter, which older ListView versions
		// require.
		im_oListView.addFooterView( lm_oFooter, null, false );
		mAdapter = new ViewAdapter( this, R.layout.msg_menu_list_entry_tw, im_oMessageEntryList );
		im_oListView.setAdapter( mAdapter );
		if ( InfoUtil.isOptimusGuiEnabled() ) {
		  im_oListView.setSelector(R.drawable.optimus_msg_icon_touch);
		}
		// A row click matters only in multi-select mode. It is forwarded to the row's checkbox so
		// that the checkbox's click listener updates the selection.
		im_oListView.setOnItemClickListener( new OnItemClickListener() {
			public void onItemClick( AdapterView<?> pm_oParent, View pm_oView, int pm_iPosition, long pm_iId ) {
				if ( im_bIsMultiSelectMode )
				{
					ViewCache lm_oViewCache = (ViewCache)pm_oView.getTag();
					lm_oViewCache.checkBox.performClick();
				}
			}
		} );
	    // Registered before the first read, so every callback from that read reaches this list;
	    // onDestroy removes it.
	    mMessageFacade.addThreadUpdateListener(mSnsId, this);
		
		// Builds the command bar with an inactive Delete and hides it until multi-select mode
		// starts.
		createCmdBar(false);
		hideCmdBarLayout();
		
		// isMainAccount also caches im_oAccountInfo through isLogIn.
		im_bIsMainAccount = isMainAccount();
		
		// Filled before the load thread starts, so onThreadAdded can read the "unknown" label.
		initResourceCache();
		
		im_oWaitLoad = new ProgressWaitLoad(this, true);
		im_oWaitLoad.setTitleProgressDrawable(mSnsId);
		im_oWaitLoad.showProgressAll();
		
		// Example: opened with page_num 3, the load asks for pages up to 3 at once; opened with 1,
		// it asks for page 1 only.
		boolean lm_isCallByExternal = mPageNum > 1 ? true : false;
		readMessageThread(lm_isCallByExternal);
		
		// Runs in parallel with the thread load. The context menu offers reply only for recipients
		// already in the map when the menu opens.
		loadFollowerList();			
		
		// error check from server
		ExceptionManager.processEnvCheck(this, mSnsId, mUserId);
		
		// handle message count
		if (UIConst.clearNewMessageCount(mSnsId) > 0) {
			// When clearing the new-message count reported more than zero, the matching status-bar
			// notification is cancelled too.
			NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notifyManager.cancel(UIConst.getMsgNotiID(mSnsId));				
		}
	}	

	/**
	 * The keys are the resource ids themselves, so callers use R.string constants to look up the
	 * cached text.
	 */
	private void initResourceCache() {
	
		im_oResourceCache.put(R.string.select_all, getString(R.string.select_all));
		im_oResourceCache.put(R.string.deselect_all, getString(R.string.deselect_all));
		im_oResourceCache.put(R.string.unknown, getString(R.string.unknown));
		im_oResourceCache.put(R.string.snmsg_no_subject, getString(R.string.snmsg_no_subject));
	}

	/**
	 * Loads on a new thread and returns at once. The threads come back through the listener
	 * callbacks, not a return value. Resetting im_bIsOnFinished makes entries from this load be
	 * appended in arrival order. Connection and response exceptions go to ExceptionManager.
	 */
	public void readMessageThread(final boolean isCallByExternal) {
		Thread lm_oThread = new Thread() {
			public void run() {
				try {
					im_bIsOnFinished = false;
					if (!isCallByExternal) {
						mMessageFacade.getThreadList( mSnsId, mUserId, im_sMsgMode, mPageNum );
					} else {
						mMessageFacade.getThreadListToPageNum( mSnsId, mUserId, im_sMsgMode, mPageNum );						
					}					
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(DirectMessageList.this, e, mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(DirectMessageList.this, e, mSnsId, mUserId);
				}				
			}
		};
		lm_oThread.start();		
	}
	
	/**
	 * Asks the facade to refresh every thread of the current mode on a new thread. The caller has
	 * already emptied the list through clearAll, so refreshed threads are added from scratch.
	 */
	private void refreshMessageThread() {
		Thread lm_oThread = new Thread(new Runnable() {
			public void run() {
				try {
					im_bIsOnFinished = false;
					mMessageFacade.refreshAllThreadList( mSnsId, mUserId, im_sMsgMode );						
				} catch (ServerConnectFail e) {
					// Ends refresh mode on failure, so the refresh menu item works again.
					im_bIsRefreshMode = false;
					ExceptionManager.processException(DirectMessageList.this, e, mSnsId, mUserId);
				} catch (InvalidResponseException e) {
					im_bIsRefreshMode = false;
					ExceptionManager.processException(DirectMessageList.this, e, mSnsId, mUserId);
				}				
			}
		});
		lm_oThread.start();		
	}	
	
	/**
	 * Fetches the combined following and follower profiles off the UI thread. Hashtable's
	 * synchronized methods let getView and the context menu read the map while this thread writes.
	 * An empty result only logs.
	 */
	protected void loadFollowerList()
	{
		Thread lm_oThread = new Thread() {
			public void run() {
				List<Profile> lm_oProfileList = mProfileFacade.getFollowingAndFollowerList( mSnsId, mUserId, null );
				if ( lm_oProfileList.size() < 1 ) {
					Logging.d("Twitter.DirectMessageList", "loadFollowerList >> no follower list");
				}
				for ( Profile lm_oProfile : lm_oProfileList ) {
					im_oFollowerList.put( lm_oProfile.getOwnerId(), lm_oProfile.getDisplayName() );
				}
			}
		};
		lm_oThread.start();
	}

	
	/**
	 * The setAction call replaces the ACTION_INSERT given to the constructor. Null recipient id or
	 * name are sent as empty strings, and the current sns and user ids go along.
	 */
	public void writeMessage( String p_sReceipientId, String p_sName ) {
		Intent lm_oIntent = new Intent(Intent.ACTION_INSERT);
		lm_oIntent.setAction("com.lge.sns.message.intent.action.twitter.MESSAGE_SEND");
		lm_oIntent.putExtra("display_name", p_sName == null ? "" : p_sName);
		lm_oIntent.putExtra("friend_userid", p_sReceipientId == null ? "" : p_sReceipientId);
		lm_oIntent.putExtra("sns_id", mSnsId);
		lm_oIntent.putExtra("user_id", mUserId);
		startActivity(lm_oIntent);
	}  
	
	/**
	 * The activity builds each dialog once per id and reuses it. Every title goes through
	 * showCustomDialog with the string resource passed as its second argument.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_DELETE_ALL_MULTISELECTED:
				dialog = showCustomDialog(new AlertDialog.Builder(this)
                  	.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// Progress shows in the title until the delete thread posts
							// hideProgressTitle.
							im_oWaitLoad.showProgressTitle();
							deleteMessage();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).create(), R.string.popup_confirm_delete_selected);
				break;
			case DIALOG_DELETE_MULTISELECTED:
				dialog = showCustomDialog(new AlertDialog.Builder(this)
						.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								im_oWaitLoad.showProgressTitle();
								hideCmdBarLayout();
								deleteAllMessage();
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}).create(), R.string.popup_confirm_delete);
				break;
			case DIALOG_DELETE_SELECTED:
				dialog = showCustomDialog(new AlertDialog.Builder(this)
						.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								im_oWaitLoad.showProgressTitle();
								deleteAllMessage();
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}).create(), R.string.popup_confirm_delete_selected);
				break;
			case DIALOG_LOG_OUT:
				dialog = showCustomDialog(new AlertDialog.Builder( this )
					  .setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							authLogOut();
						  }
					  })
					  .setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					  })
					  .create(), R.string.diag_log_out);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	/**
	 * The int argument is the string resource for the title text, not a dialog id. The title view
	 * is placed in a FrameLayout 233 dp wide, converted to pixels for this screen.
	 */
	private AlertDialog showCustomDialog(AlertDialog dialog, int id) {
	    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT,
	            ViewGroup.LayoutParams.FILL_PARENT);
	    lp.width = Util.convertToPixel(233, this);

	    FrameLayout layout = new FrameLayout(this);
	    View customTitle = mInflater.inflate(R.layout.dialog_custom_title, null);
	    ((TextView) customTitle.findViewById(R.id.dialog_custom_title_text)).setText(id);
	    layout.addView(customTitle, lp);

	    dialog.setCustomTitle(layout);
	    return dialog;
	}

	@Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
		
		// The menu is rebuilt on every open, so its items always match the current mode and list.
		menu.clear();
		if(im_bIsMultiSelectMode) {
		    // Example: with 3 entries and 3 selected, Select all is disabled and Deselect all
		    // enabled; with none selected it is the reverse. After clear, getItem(0) and
		    // getItem(1) are exactly these two items.
		    menu.add(0,5,1,R.string.select_all).setIcon(R.drawable.ic_menu_select_all);
		    if(im_oMessageEntryDeleteList.size() == im_oMessageEntryList.size()){
		      menu.getItem(0).setEnabled(false);
		    }else{
		      menu.getItem(0).setEnabled(true);
		    }			      
		    menu.add(0,6,2,R.string.deselect_all).setIcon(R.drawable.ic_menu_deselect_all);
		    if(im_oMessageEntryDeleteList.size() == 0){
		      menu.getItem(1).setEnabled(false);
		    }else{
		      menu.getItem(1).setEnabled(true);
		    }	  
		}else{
			  // Ids 0 to 4 in normal mode map to home, multi-select, refresh, settings and logout
			  // in onOptionsItemSelected. Multi-select needs at least one entry, and settings
			  // appears only for the main account.
			  menu.add( Menu.NONE, 0, Menu.NONE, R.string.menu_home ).setIcon( R.drawable.ic_menu_goto );
			  
		      if ( im_oMessageEntryList.size() > 0 ) {
		        menu.add( Menu.NONE, 1, Menu.NONE, R.string.multiselect ).setIcon( R.drawable.ic_menu_multiselect_gallery );
		      }
			    menu.add( Menu.NONE, 2, Menu.NONE, R.string.option_refresh ).setIcon( R.drawable.ic_menu_refresh );
			    if ( im_bIsMainAccount ) {
			    	menu.add( Menu.NONE, 3, Menu.NONE, R.string.settings ).setIcon( R.drawable.ic_menu_setting );
			    }
		      menu.add( Menu.NONE, 4, Menu.NONE, R.string.log_out ).setIcon( R.drawable.ic_menu_logout );
		}
	      
	      return true;
	    }  
	     
	    @Override
	    public boolean onOptionsItemSelected( MenuItem item ) {
	      switch ( item.getItemId() ) {
	        case 0:
	          finish();
	          goToHome();
	          break;
	        case 1:
	          // Enters multi-select with an empty selection. createCmdBar(false) leaves Delete
	          // without a listener until a box is checked.
	          createCmdBar(false);
	          im_bIsMultiSelectMode = true;
	          im_oMessageEntryDeleteList.clear();
	          mAdapter.notifyDataSetChanged();
	          break;
	        case 2:
				Logging.d("Twitter.DirectMessageList", "refreshMode = " + im_bIsRefreshMode);
				// A refresh already in progress makes this a no-op.
				if (im_bIsRefreshMode) {
					return true;
				}
				
	        	im_bIsRefreshMode = true;		        	
				im_oWaitLoad.setBodyBackgroundResource(1);
				im_oWaitLoad.showProgressAll();
				// Empties the list and resets paging before the refresh, so refreshed threads
				// replace the old rows instead of joining them.
				clearAll();
				refreshMessageThread();
	          break;
	        case 3:
	            Intent intent = new Intent();
	            intent.setAction( "com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU" );
	            intent.putExtra( "sns_id", mSnsId );
	            startActivity( intent );
	          break;			          
	        case 4:
	          showDialog( DIALOG_LOG_OUT );
	          break; 
	        case 5:
	          // Enables Delete and selects every entry. The contains check keeps duplicates out
	          // even though the list was just cleared.
	          createCmdBar(true);
	          im_oMessageEntryDeleteList.clear();
	          for(ViewEntry lm_oEntry : im_oMessageEntryList)
	          {
	            if(!im_oMessageEntryDeleteList.contains(lm_oEntry))
	            {
	              im_oMessageEntryDeleteList.add(lm_oEntry);
	            }
	          }
	          mAdapter.notifyDataSetChanged();
	            break;
	        case 6:
	          // Clears the selection and turns Delete back into an inactive item while staying in
	          // multi-select mode.
	          createCmdBar(false);
	          im_oMessageEntryDeleteList.clear();
	          mAdapter.notifyDataSetChanged();
	            break;                        
	      }
	      return true;
	    }
	    
	    @Override
	    public void onCreateContextMenu( ContextMenu p_oMenu, View p_oView, ContextMenuInfo p_oMoreInfo ) {
	      // In multi-select mode no context menu is built. Items are 0 delete, 1 reply when the
	      // recipient is in the follower map, 2 profile, and 3 call when a phone number is found.
	      if ( !im_bIsMultiSelectMode ) {
	    	  AdapterContextMenuInfo lm_oInfo = (AdapterContextMenuInfo)p_oMoreInfo;	    	  
	    	  ViewEntry lm_oEntry = (ViewEntry)im_oMessageEntryList.get( lm_oInfo.position );
		      
		      p_oMenu.add(Menu.NONE, 0, Menu.NONE, getString( R.string.delete));
		      
  			  if ( im_oFollowerList.containsKey( lm_oEntry.receipientId ) ) {
  				  p_oMenu.add(Menu.NONE, 1, Menu.NONE, getString( R.string.reply_as ) );
  			  }
  			  
  			  p_oMenu.add(Menu.NONE, 2, Menu.NONE, getString( R.string.context_menu_profile ));
  			  
			  // Queries the contacts provider on the UI thread while the menu is built, and stores
			  // the number for the call item.
			  im_sPhoneNumber = getPhoneNo(lm_oEntry.receipientId);
			  if ( !Util.isEmpty( im_sPhoneNumber ) ) { 
				  p_oMenu.add(Menu.NONE, 3, Menu.NONE, getString( R.string.call ));
			  }
	      }
	    }
	    
	    @Override
	      public boolean onContextItemSelected( MenuItem p_oMenuItem ) {
	    	// The menu info position indexes im_oMessageEntryList directly, since the list has no
	    	// header rows.
	    	AdapterContextMenuInfo lm_oInfo = (AdapterContextMenuInfo)p_oMenuItem.getMenuInfo();
	    	ViewEntry lm_oEntry = (ViewEntry)im_oMessageEntryList.get( lm_oInfo.position );

	    	boolean isSucceed = false;
	    	switch ( p_oMenuItem.getItemId() ) {
	    		case 0:
	    			// Replaces the selection with just this entry, because deleteMessage acts only
	    			// when exactly one entry is selected.
	    			im_oMessageEntryDeleteList.clear();
		    		im_oMessageEntryDeleteList.add( lm_oEntry );
					showDialog( DIALOG_DELETE_ALL_MULTISELECTED );
					isSucceed = true;
	    			break;
  			
	    		case 1:
	    			writeMessage( lm_oEntry.receipientId, lm_oEntry.name );
	    			isSucceed = true;
	    			break;
  			
			    case 2:
				    Intent lm_oIntent = new Intent(Intent.ACTION_VIEW);
				    lm_oIntent.setAction( UIConst.getProfileAction( mSnsId ) );
			        lm_oIntent.putExtra( "sns_id", mSnsId );
			        lm_oIntent.putExtra( "user_id", mUserId );
				    lm_oIntent.putExtra( "friends_id", lm_oEntry.receipientId );
				    startActivity( lm_oIntent );
				    isSucceed = true;
	    			break;
  			
			    case 3:
				    Intent lm_oIntent2 = new Intent(Intent.ACTION_DIAL);
				    // Dials the number cached in onCreateContextMenu for this menu.
				    lm_oIntent2.setData(Uri.parse("tel:" + im_sPhoneNumber));
				    startActivity(lm_oIntent2);
				    isSucceed = true;
	    			break;
	    	}
	    	
	    	// Item ids not handled here go to the superclass.
	    	if ( !isSucceed ) {
	    		return super.onContextItemSelected( p_oMenuItem );
	    	}
	    	return true;
	    }
	  
	  private void goToHome() {
		    Intent intent = new Intent( UIConst.getMenuAction( mSnsId ) );
		    intent.putExtra("sns_id", mSnsId );
		    intent.putExtra("user_id", mUserId );
			// CLEAR_TOP returns to an existing menu activity instead of stacking a new one; finish
			// has already been called for this list.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
			
	  }
	  
	  private void authLogOut() {
		    // A result of 1 counts as a successful logout. It then opens the login screen, and for
		    // the main account resets that SNS's preferences.
		    int iLogOutResult = mAccountFacade.authLogOut(mSnsId, mUserId);
		    if ( iLogOutResult == 1 )
		    {
		      authLogIn();
		      // Uses the cached im_oAccountInfo, so it reflects the account loaded before the
		      // logout.
		      if (isMainAccount()) {
		        ISettingFacade _setFacade = SnsManager.getInstance().getSetting(this);
		        _setFacade.initPreferencesForLogout(mSnsId);
		      }
		    }      
	  }
	  
	  private void authLogIn() {
		    Intent _intent = new Intent( UIConst.getSnsLoginAction( mSnsId ) );
			_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    _intent.putExtra( "sns_id", mSnsId );
		    
		    // The login_required and logout extras tell the login screen it was opened after a
		    // logout.
		    _intent.putExtra( "login_required", true );
		    _intent.putExtra( "logout", true );
		    
		    startActivity( _intent );
		  }
	  
	  private void authLogInMain() {
		    Intent _intent = new Intent( UIConst.getSnsLoginAction( mSnsId ) );
		    _intent.putExtra( "sns_id", mSnsId );
		    _intent.putExtra("from_module", "FromTwitterMessage");

		    // Started for a result, so onActivityResult can call init or finish.
		    startActivityForResult( _intent, REQ_AUTH_LOG_IN );
	  }
	  
	  private boolean isMainAccount() {
		    // isLogIn runs first, so isMain is never called on a null account.
		    return isLogIn() && im_oAccountInfo.isMain();
	  }
	  
	  /**
	   * Retries getAccount on every call while no account has been cached yet.
	   */
	  private boolean isLogIn() {
		    if ( im_oAccountInfo == null ) {
		    	im_oAccountInfo = mAccountFacade.getAccount( mSnsId, mUserId );
		    }
		    return im_oAccountInfo != null ? true : false;
	  }
		
    /**
     * Rebuilds the bar with Delete and Cancel. With p_bMulti false, Delete gets no listener. With
     * true, it picks the dialog by selection size: two or more show DIALOG_DELETE_MULTISELECTED,
     * one shows DIALOG_DELETE_SELECTED, and none does nothing.
     */
    public void createCmdBar(boolean p_bMulti){
    	clearCmdItem();
    	showCmdBarLayout();
    	
    	addCmdItem(getString( R.string.delete ), ( p_bMulti ) ? new OnClickListener() {
    		@Override
    		public void onClick( View p_oView ) {
    			if ( !im_oMessageEntryDeleteList.isEmpty() ) {
    				if (im_oMessageEntryDeleteList.size() > 1) {
    					showDialog( DIALOG_DELETE_MULTISELECTED );
    				} else {
    					showDialog( DIALOG_DELETE_SELECTED );
    				}
    			}
    		}
    	}:null);
    	
    	addCmdItem(getString( R.string.cancel ), new OnClickListener() {
    		@Override
    		public void onClick( View p_oView ) {
    			// Cancel leaves multi-select mode and empties the selection before removing the
    			// bar.
    			clearDeleteOption();
    			clearCmdItem();
    			hideCmdBarLayout();
    		}
    	});
    	
    	invalidateCmdBar();
    }
    
    private void showToast( String p_sMessage ) {
    	Toast.makeText( this, p_sMessage, Toast.LENGTH_SHORT ).show();
    }
    
    private void deleteMessage() {
    	
    	// Acts only when the selection holds exactly one entry; any other size does nothing.
    	if ( im_oMessageEntryDeleteList.size() == 1 ) {
    		Thread lm_oThread = new Thread() {
    			public void run() {
    		        	// Stays -1 when deleteThread throws, so an exception also takes the
    		        	// failure branch in finally.
    		        	int lm_iResult = -1;
    		        	final ViewEntry lm_oEntry = im_oMessageEntryDeleteList.get( 0 );
    		        	try{
    		        		lm_iResult = mMessageFacade.deleteThread( mSnsId, mUserId, lm_oEntry.threadId );	    		        		
    		        	} catch (ServerConnectFail e) {		            			
    		    	  	  ExceptionManager.processException(DirectMessageList.this, e, mSnsId, mUserId);
    		    	    } catch (InvalidResponseException e) {
    		    		  ExceptionManager.processException(DirectMessageList.this, e, mSnsId, mUserId);
    		    	    } finally {
    		    	    	// The selection is cleared on the worker thread in every outcome. The
    		    	    	// UI change is posted: the entry is removed on result 1, and a failure
    		    	    	// toast is shown otherwise. Both paths hide the title progress.
    		    	    	im_oMessageEntryDeleteList.clear();
    		        	    if ( lm_iResult != 1 ) {
    		        	    	mHandler.post( new Runnable() {
    		        	    		public void run() {
    		        		    		showToast( getString( R.string.snmsg_message_delete_fail ) );
    		                            im_oWaitLoad.hideProgressTitle();
    		        	    		}
    		        	    	});
    		        	    } else {
    		        	    	mHandler.post( new Runnable() {
    		        	    		public void run() {
											mAdapter.remove( lm_oEntry );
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
     * Deletes each selected thread in turn on one worker thread. Example: with three selected and
     * the second failing, entries one and three are removed, a single failure toast appears, and
     * the bar is hidden afterwards.
     */
    private void deleteAllMessage() {
    	if ( im_oMessageEntryDeleteList.size() >= 1 ) {
    		// The count and a copy of the selection are taken before the thread starts. The
    		// entries are then read by index from that copy.
    		final int nLoop = im_oMessageEntryDeleteList.size();
    		final ArrayList<ViewEntry> lm_oDeleteList = new ArrayList<ViewEntry>( im_oMessageEntryDeleteList );
    		Thread lm_oThread = new Thread() {
    			public void run() {
    				boolean lm_bResult = true;
				for ( int idx = 0; idx < nLoop; ++idx ) {
					int lm_iResult = -1;
					final ViewEntry lm_oEntry = lm_oDeleteList.get( idx );
					try{
						lm_iResult = mMessageFacade.deleteThread( mSnsId, mUserId, lm_oEntry.threadId);
						// Any result other than 1 marks the whole batch as failed, but the loop
						// still goes on to the rest.
						if (lm_iResult != 1) {
							lm_bResult = false;
						}
					} catch (ServerConnectFail e) {		            			
		    	  	  lm_bResult = false;
		    	  	  ExceptionManager.processException(DirectMessageList.this, e, mSnsId, mUserId);
		    	    } catch (InvalidResponseException e) {
		    		  lm_bResult = false;
		    		  ExceptionManager.processException(DirectMessageList.this, e, mSnsId, mUserId);
		    	    } finally {
		    	    	// Only entries the server confirmed are removed from the list, each
		    	    	// through its own posted runnable.
		    	    	if (lm_iResult == 1) {
			    	    	mHandler.post(new Runnable() {
			    	    		public void run() {
										mAdapter.remove( lm_oEntry );
			    	    		}
			    	    	});	
		    	    	}
		    	    }
				}
				
				// Leaves multi-select mode from the worker thread. The final posted
				// notifyDataSetChanged redraws the rows without checkboxes.
				clearDeleteOption();
				
    	    	if (!lm_bResult) {
	    	    	mHandler.post(new Runnable() {
	    	    		public void run() {
	    		    		showToast( getString( R.string.snmsg_message_delete_fail ) );	    		    		
	    	    		}
	    	    	});	
    	    	}
    	    	
    	    	// Posted after every per-entry removal, so it runs once they are done.
    	    	mHandler.post(new Runnable() {
    	    		public void run() {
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
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				 // Back in multi-select mode leaves that mode and returns true, which keeps the
				 // activity open.
				 if ( im_bIsMultiSelectMode ) {
					clearDeleteOption();
					hideCmdBarLayout();
				    mAdapter.notifyDataSetChanged();
				    return true;
				}
			}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Logging.d("Twitter.DirectMessageList", "onRestart");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Logging.d("Twitter.DirectMessageList", "onStart");
		// Profile updates are received only between onStart and onStop.
		mProfileFacade.registerProfileUpdateListener(mSnsId, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logging.d("Twitter.DirectMessageList", "onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Logging.d("Twitter.DirectMessageList", "onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Logging.d("Twitter.DirectMessageList", "onStop");
		mProfileFacade.removeProfileUpdateListener(mSnsId, this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logging.d("Twitter.DirectMessageList", "onDestroy");
		// Both listeners were added by onCreate or init and are removed here, so the facades no
		// longer call back into this activity.
		mMessageFacade.removeThreadUpdateListener(mSnsId, this);
		if ( mAccountUpdateListener != null ) {
			mAccountFacade.removeAccountListener( mAccountUpdateListener );
		}
	}
	
	@Override
	protected void onActivityResult( int p_iRequestCode, int p_iResultCode, Intent p_oIntent ) {
	    switch ( p_iRequestCode ) {
	      case REQ_AUTH_LOG_IN:
	        if ( Activity.RESULT_OK == p_iResultCode ) {
	        	// A successful login starts the normal setup; a cancelled or failed one closes the
	        	// list.
	        	init();
	        } else {
	          finish();
	        }
	        break;
	      default:
	        break;
	    }
	}

	public void onThreadStarted() {
		Logging.d( "Twitter.DirectMessageList", "onThreadStarted" );
	}

	/**
	 * Called for each thread the facade delivers. It skips other modes and duplicates, builds the
	 * entry on the calling thread (which may query the profile facade), then posts an insert or
	 * append.
	 */
	public void onThreadAdded(final MessageThread p_oThread) {
		Logging.d( "Twitter.DirectMessageList", "onThreadAdded" );
		
		// Null threads and threads of another type are ignored.
		if ( p_oThread == null || !im_sMsgMode.equals( p_oThread.getThreadType() ) ) {
			return;
		}
		
		final ViewEntry lm_oEntry = new ViewEntry();
		
		boolean isDupCheck = false;
		
		// An existing thread id makes this a duplicate. Only a thread authored by the signed-in
		// user that carries an avatar URL refreshes the existing entry's avatar; every duplicate
		// stops here.
		for ( int i=0; i<im_oMessageEntryList.size(); i++ ) {
			ViewEntry lm_oEntryCache = im_oMessageEntryList.get( i );
			if ( Util.nvl( p_oThread.getThreadId() ).equals( lm_oEntryCache.threadId ) ) {
				isDupCheck = true;
				if ( p_oThread.getAuthorId().equals( mUserId ) 
						&& !Util.isEmpty( p_oThread.getAvatarUrl() ) ) {
					Logging.d( "Twitter.DirectMessageList", p_oThread.getThreadId() + " the thread existed and avatar refresh needed" );
					// The new avatar is fetched on this callback thread; only the redraw is
					// posted.
					lm_oEntryCache.avatarImage = mProfileFacade.getProfileAvatar( mSnsId, mUserId, mUserId, p_oThread.getAvatarUrl());
					mHandler.post( new Runnable() {
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					});
					return;
				} else {
					return;
				}
			}
		}
		
		if ( !isDupCheck ) {
			// The name falls back from the author name to the profile's display name, then to the
			// cached "unknown" label. Any exception from getProfile, including a null profile, is
			// dropped.
			if ( Util.isEmpty( p_oThread.getAuthorName() ) ) {
				try {
					Profile _profile = mProfileFacade.getProfile( mSnsId, mUserId, p_oThread.getAuthorId() );
					lm_oEntry.name = _profile.getDisplayName();
				} catch (Exception e) {	}
				if ( Util.isEmpty( lm_oEntry.name ) ) {
					lm_oEntry.name = im_oResourceCache.get(R.string.unknown);
				}
			} else {
				lm_oEntry.name = p_oThread.getAuthorName();
			}
			lm_oEntry.receipientId = p_oThread.getAuthorId();
			lm_oEntry.data = Util.convertHtmlChar( Util.nvl( p_oThread.getContent() ) );
			// A missing published date becomes 0, the epoch, and the elapsed text is measured from
			// there to now.
			lm_oEntry.date = p_oThread.getPublishedDate() == null ? 0 : p_oThread.getPublishedDate().getTime();
			lm_oEntry.elapsedTime = convertElapsedTime( lm_oEntry.date );
			lm_oEntry.threadId = p_oThread.getThreadId();
			if ( !Util.isEmpty( p_oThread.getAvatarUrl() ) ) {
				lm_oEntry.avatarImage = FileUtil.getBitmapFromProfileFile(p_oThread.getAvatarUrl(), DirectMessageList.this);
			}
		}
		///////////////////////////////////////
		// re-arrange the entries by date time
		///////////////////////////////////////
		if ( im_bIsOnFinished ) {
			// Once loading has finished, the entry goes before the first older one, keeping newest
			// first. Example: dates 300, 200, 100 and a new 250 give index 1. With no older entry
			// or a null date it is appended.
			for ( int i=0; i<im_oMessageEntryList.size(); i++ ) {
				ViewEntry lm_oEntryCache = im_oMessageEntryList.get( i );
				if ( p_oThread.getPublishedDate() != null ) {
					if ( p_oThread.getPublishedDate().getTime() > lm_oEntryCache.date ) {
						final int index = i;
						mHandler.post(new Runnable() {
							public void run() {
								mAdapter.insert(lm_oEntry, index);
					          }
						});
						return;
					}
				}
			}
		}
		
		mHandler.post( new Runnable() {
			public void run() {
				mAdapter.add( lm_oEntry );
			}
		});
	}

	public void onThreadRemoved(final MessageThread p_oThread) {
		Logging.d( "Twitter.DirectMessageList", "onThreadRemoved" );
		
		if ( p_oThread == null || !im_sMsgMode.equals( p_oThread.getThreadType() ) ) {
			return;
		}
		
		// The lookup runs in the posted runnable, so it sees the list after earlier posted inserts
		// and removes.
		mHandler.post( new Runnable() {
			public void run() {
				ViewEntry _deleteEntry = null;
				for ( ViewEntry _oEntry : im_oMessageEntryList ) {
					if ( p_oThread.getThreadId().equals( _oEntry.threadId ) ) {
						_deleteEntry = _oEntry;
						break;
					}
				}
				mAdapter.remove( _deleteEntry );
			}
		});
	}

	/**
	 * Replaces an entry by posting its removal, building a fresh entry on this thread, and posting
	 * the insert. The handler runs its posts in order, so the removal always runs before the
	 * insert.
	 */
	public void onThreadUpdated(final MessageThread p_oThread) {
		Logging.d( "Twitter.DirectMessageList", "onThreadUpdated" );
		
		if ( p_oThread == null || !im_sMsgMode.equals( p_oThread.getThreadType() ) ) {
			return;
		}		
		mHandler.post( new Runnable() {
			public void run() {
				ViewEntry _deleteEntry = null;
				for ( ViewEntry _oEntry : im_oMessageEntryList ) {
					if ( Util.nvl( p_oThread.getThreadId() ).equals( _oEntry.threadId ) ) {
						_deleteEntry = _oEntry;
						break;
					}
				}
				mAdapter.remove( _deleteEntry );
			}
		});	

		final ViewEntry lm_oEntry = new ViewEntry();
		if ( Util.isEmpty( p_oThread.getAuthorName() ) ) {
			try {
				Profile _profile = mProfileFacade.getProfile( mSnsId, mUserId, p_oThread.getAuthorId() );
				lm_oEntry.name = _profile.getDisplayName();
			} catch (Exception e) {	}
			if ( Util.isEmpty( lm_oEntry.name ) ) {
				lm_oEntry.name = im_oResourceCache.get(R.string.unknown);
			}
		} else {
			lm_oEntry.name = p_oThread.getAuthorName();
		}
		lm_oEntry.data = Util.convertHtmlChar( Util.nvl( p_oThread.getContent()) );
		lm_oEntry.date = p_oThread.getPublishedDate() == null ? 0 : p_oThread.getPublishedDate().getTime();
		lm_oEntry.elapsedTime = convertElapsedTime( lm_oEntry.date );
		lm_oEntry.receipientId = p_oThread.getAuthorId();
		lm_oEntry.threadId = p_oThread.getThreadId();
		if ( !Util.isEmpty( p_oThread.getAvatarUrl()) ) {
			lm_oEntry.avatarImage = FileUtil.getBitmapFromProfileFile(p_oThread.getAvatarUrl(), DirectMessageList.this);
		}
		///////////////////////////////////////
		// re-arrange the entries by date time
		///////////////////////////////////////
		final boolean lm_bIsOnFinished = im_bIsOnFinished;
		mHandler.post( new Runnable() {
			public void run() {
				if ( lm_bIsOnFinished ) {
					for ( int i=0; i<im_oMessageEntryList.size(); i++ ) {
						if ( p_oThread.getPublishedDate() != null
								&& p_oThread.getPublishedDate().getTime() > im_oMessageEntryList.get( i ).date ) {
							// Same newest-first placement as onThreadAdded, but the scan runs on
							// the handler thread against the list as it is then.
							mAdapter.insert( lm_oEntry, i );
							return;
						}
					}
				}
				mAdapter.add( lm_oEntry );
			}
		});
	}

	public void onThreadFail() {
	}

	/**
	 * Marks the load as finished and clears refresh mode, so paging and refresh can be retried.
	 * The error report and hiding of the progress run on the handler.
	 */
	public void onThreadFail(final Exception e) {
		Logging.d( "Twitter.DirectMessageList", "onThreadFail" );
		im_bIsOnFinished = true;
		im_bIsRefreshMode = false;
		mHandler.post(new Runnable() {
			public void run() {
				ExceptionManager.processException(DirectMessageList.this, e, mSnsId, mUserId);
                im_oWaitLoad.hideProgressAll();
			}
		});
	}
	
	public void onThreadFinished() {
		Logging.d( "Twitter.DirectMessageList", "onThreadFinished" );
		// Only ends refresh mode. im_bIsOnFinished is set by onThreadUpdatedFinished or
		// onThreadFail.
		im_bIsRefreshMode = false;
	}
	
	/**
	 * Ends a page load. It records nextPage and marks the load finished, then on the handler
	 * redraws, hides the progress, and shows a toast when the count is under 1. It also selects
	 * the intent's thread and shows the More footer only when another page exists.
	 */
	public void onThreadUpdatedFinished( final int count, final boolean nextPage ) {
		Logging.d( "Twitter.DirectMessageList", "onThreadUpdatedFinished >> count: " + count + ", nextPage: " + nextPage );
		im_bHasNextMore 	= nextPage;
		im_bIsOnFinished 	= true;
		
		mHandler.post( new Runnable() {
			public void run() {
				mAdapter.notifyDataSetChanged();
	            im_oWaitLoad.hideProgressAll();
	            if ( count < 1 ) {
	            	showToast( getString( R.string.no_more_message ) );
	            }
	            
	            // Example: when the intent's thread id matches the third entry, im_iPosition
	            // becomes 2 and the list selects row 2. im_iPosition is not reset, so an earlier
	            // match is kept when this pass finds none.
	            if ( !Util.isEmpty(im_sThreadId) ) {
					int i = 0;
	            	for ( ViewEntry _oEntry : im_oMessageEntryList ) {
	            		if ( im_sThreadId.equals(_oEntry.threadId) ) {
	            			im_iPosition = i;
	            			break;
	            		}
	            		++i;
	            	}
	            	
	            	if ( im_iPosition > -1 ) {
	            		im_oListView.setSelection( im_iPosition );	
	            	}
	            }
	            
				if( nextPage )
					im_oFooterMore.setVisibility( View.VISIBLE );
				else
					im_oFooterMore.setVisibility( View.GONE );		
			}
		});
	}
	
	/**
	 * Changes only the flag and the selection. Callers hide the command bar and notify the adapter
	 * themselves.
	 */
	private void clearDeleteOption() {
		im_bIsMultiSelectMode = false;
		im_oMessageEntryDeleteList.clear();
	}	
	
	/**
	 * Resets paging and load state and leaves multi-select mode, but keeps the entries.
	 */
	private void clear() {
		mPageNum = 1;
		im_bHasNextMore	= false;
		im_bIsOnFinished = false;
		clearDeleteOption();
	}
	
	/**
	 * clear() keeps the adapter's backing list, clearAll() also empties it and notifies the
	 * adapter once it exists.
	 */
	private void clearAll() {
		clear();
		im_oMessageEntryList.clear();
		if ( mAdapter != null ) {
			mAdapter.notifyDataSetChanged();
		}
	}	
	
	/**
	 * An ArrayAdapter over the activity's shared entry list. It keeps its own reference to that
	 * list so getItem and getCount read it directly.
	 */
	private class ViewAdapter extends ArrayAdapter<ViewEntry>
	{
		private Context				lm_oContext;
		private LayoutInflater      lm_oInflater;
		private ArrayList<ViewEntry> lm_oMessageList;
		
		ViewAdapter( Context pm_oContext, int pm_iRscId, ArrayList<ViewEntry> pm_oEntry ) {
			super( pm_oContext, pm_iRscId, pm_oEntry );
			
			lm_oContext 		= pm_oContext;
			lm_oInflater		= (LayoutInflater) pm_oContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			lm_oMessageList		= pm_oEntry;
		}
		
		@Override
		public ViewEntry getItem( int pm_iPosition ) {
			return lm_oMessageList.get( pm_iPosition );
		}
		
		@Override
		public int getCount() {
			// The size of the backing list, 0 when it is empty.
			return ( lm_oMessageList.size() > 0 ? lm_oMessageList.size() : 0 );
		}
		
		@Override
		public View getView( final int pm_iPosition, View pm_oView, ViewGroup pm_oViewParent ) {
			// A position past the end of the list returns the recycled view as given, which may be
			// null.
			if ( pm_iPosition >= getCount() ) {
				return pm_oView;
			}
			
			ViewEntry lm_oEntry = getItem( pm_iPosition );
			
			if ( lm_oEntry == null ) {
				return null;
			}
			
			View 			lm_oView;
			ViewCache 		lm_oViewCache;
			
			// A recycled row carries its ViewCache in the tag; a new row is inflated and gets a
			// new cache.
			if ( pm_oView != null ) {
				lm_oView 	   = pm_oView;
				lm_oViewCache  = (ViewCache) lm_oView.getTag();
			} else {
				lm_oView 	   = lm_oInflater.inflate( R.layout.msg_menu_list_entry_tw, pm_oViewParent, false );						
				lm_oViewCache  = new ViewCache( lm_oView, lm_oContext );
				lm_oView.setTag( lm_oViewCache );
			}
			
			// Updated on every bind, so the checkbox and reply listeners act on the entry now
			// shown in this row.
			lm_oViewCache.entry    = lm_oEntry;
			lm_oViewCache.position = pm_iPosition;
			
			Bitmap bitProfileImage = lm_oEntry.avatarImage;
			if ( bitProfileImage != null )
			{
				lm_oViewCache.avatarView.setImageBitmap( bitProfileImage  );
				// A null tag marks the view as needing no fetch: sendFetchImageMessage skips it
				// and a pending LOAD_IMAGE no longer matches it.
				lm_oViewCache.avatarView.setTag( null );
				mItemsMissingImages.remove( lm_oViewCache.avatarView );
			}
			else
			{
				// The tag is set before the lookup, so a later LOAD_IMAGE can check the view still
				// shows this recipient.
				lm_oViewCache.avatarView.setTag( lm_oEntry.receipientId );
				SoftReference<Bitmap> photoRef;
				synchronized ( im_oImageCache ) { photoRef = im_oImageCache.get( lm_oEntry.receipientId ); }
				if ( photoRef != null ) {
					bitProfileImage = photoRef.get();
					if ( bitProfileImage == null ) {
					  // A cleared reference is dropped, so the next fetch stores a fresh one.
					  synchronized ( im_oImageCache ) { im_oImageCache.remove( lm_oEntry.receipientId ); }
					}
				}
				  
				if ( bitProfileImage != null ) {
					lm_oViewCache.avatarView.setImageBitmap( bitProfileImage );
				} else {
				  // Shows the placeholder and records the view as missing. The fetch starts now
				  // unless the list is flinging; otherwise onScrollStateChanged starts it when the
				  // fling ends.
				  lm_oViewCache.avatarView.setImageResource(R.drawable.twitter_no_photo_small);
				  mItemsMissingImages.add(lm_oViewCache.avatarView);
				  if (mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING) 
					  sendFetchImageMessage( lm_oViewCache.avatarView );
      			}
			}
			
			lm_oViewCache.myQuickFrame.assignInfo( mSnsId, mUserId, lm_oEntry.receipientId );
			
			// Checkbox state mirrors membership in the delete selection for the entry at this
			// position.
			if ( im_bIsMultiSelectMode ) {
				lm_oViewCache.checkBox.setVisibility( View.VISIBLE );
				if ( im_oMessageEntryDeleteList.contains( im_oMessageEntryList.get( pm_iPosition ) ) ) {
					lm_oViewCache.checkBox.setChecked(true);
				}
				else
				{
					lm_oViewCache.checkBox.setChecked(false);
				}
			} else {
				lm_oViewCache.checkBox.setChecked(false);
				lm_oViewCache.checkBox.setVisibility( View.GONE );
			}
			
			if ( im_oFollowerList.containsKey( lm_oEntry.receipientId ) ) {
				lm_oViewCache.btnReply.setVisibility( View.VISIBLE );
			} else {
				lm_oViewCache.btnReply.setVisibility( View.GONE );
			}
	        
			// Multi-select mode hides the reply button and makes it unclickable, so a row tap only
			// toggles its checkbox.
			if (im_bIsMultiSelectMode) {
				lm_oViewCache.btnReply.setClickable( false );
				lm_oViewCache.btnReply.setVisibility( View.GONE );
			}else
			{
				lm_oViewCache.btnReply.setClickable( true );
				lm_oViewCache.btnReply.setVisibility( View.VISIBLE );
				}
			
			bindView( lm_oView, pm_iPosition, lm_oEntry );
			
			return lm_oView;
		}
		
		protected void bindView( View pm_oView, int pm_iPosition, ViewEntry pm_oEntry ) {
			ViewCache _ViewCache = (ViewCache)pm_oView.getTag();
			TextView lm_oDataView = _ViewCache.dataView; // body text
			
			
		      SpannableStringBuilder str = new SpannableStringBuilder();
		      str.append(pm_oEntry.name);
		      str.setSpan(new ForegroundColorSpan(Color.rgb(30,168,215)), 0, pm_oEntry.name.length(), Spannable.SPAN_COMPOSING);
		      str.setSpan(new BoldText(Typeface.NORMAL), 0, pm_oEntry.name.length(), Spannable.SPAN_COMPOSING);
		      str.append(" ");
		      str.append(pm_oEntry.data);	
		      
				// Needs to highlight @xxxx in list 
				int nOffset = pm_oEntry.name.length();
				// One @, a run of word characters, then a space, a pipe or a colon; inside the
				// brackets the pipe is a literal character.
				String sPtn = "@[\\w]+[ |:]";
				Pattern p = Pattern.compile(sPtn);
				Matcher m = p.matcher(pm_oEntry.data);

				String sMatch = "";
				while (m.find()) {
					sMatch = m.group();
					// Example: name "Ann" and body "hi @bob: yo" give "Ann hi @bob: yo". "@bob:"
					// is found at 7, nEnd is 7+5-1=11, and the span 8 to 11 covers "bob", leaving
					// out the @ and the colon.
					int nStart = str.toString().indexOf(sMatch, nOffset);
					int nEnd = nStart + sMatch.length() - 1;
					// The next search starts where this match ended, so a repeated mention is
					// found at its own later place.
					nOffset = nEnd;
					if (nStart != -1 && nEnd != -1) {
						str.setSpan(new ForegroundColorSpan(Color.rgb(30, 168, 215)),
								nStart + 1, nEnd, Spannable.SPAN_COMPOSING);
						str.setSpan(new BoldText(Typeface.NORMAL), nStart + 1, nEnd,
								Spannable.SPAN_COMPOSING);
					}
				}
		      if ( lm_oDataView != null ) {
		          if ( pm_oEntry.data != null ) {
		            lm_oDataView.setText( str );
		          } else {
		            lm_oDataView.setText( "" );
		          }		        	  
		      }

			TextView lm_oDateView = _ViewCache.dateView; // date and time
			lm_oDateView.setText( pm_oEntry.elapsedTime );
		}		
	}	
	
	/**
	 * Holds one row's child views and is stored as that row's tag. entry and position are updated
	 * on each bind, so the listeners below act on the current row.
	 */
	private class ViewCache
	{
		public ViewEntry  entry;
		public TextView   dataView;
		public TextView   dateView;
		public ImageView  avatarView;
		public CheckBox   checkBox;
		public int        position                  = 0;
		public QuickSnsBadge   myQuickFrame;
		public ImageView  btnReply;
		
		public ViewCache( View pm_oView, Context context ) {
			dataView   = (TextView) pm_oView.findViewById( R.id.data );
			dateView   = (TextView) pm_oView.findViewById( R.id.date );
			avatarView = (ImageView) pm_oView.findViewById( R.id.msg_avatar_icon ); 
			checkBox   = (CheckBox) pm_oView.findViewById( R.id.check_list );
			myQuickFrame = (QuickSnsBadge)pm_oView.findViewById(R.id.quick_frame);
			btnReply   = (ImageView)pm_oView.findViewById( R.id.ivw_reply );
			
			// Adds or removes the entry at this row's position. The first selected entry activates
			// Delete through createCmdBar(true), and deselecting the last one makes it inactive
			// again.
			checkBox.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					if( checkBox.isChecked() ) {						
						if( im_oMessageEntryDeleteList.indexOf(im_oMessageEntryList.get( position )) < 0 ) {
							im_oMessageEntryDeleteList.add( im_oMessageEntryList.get( position ) );							
						}						
						if ( im_oMessageEntryDeleteList.size() == 1 ) {
							createCmdBar(true);
						}
					} else {
						if( im_oMessageEntryDeleteList.indexOf(im_oMessageEntryList.get( position )) >= 0 ) {
							im_oMessageEntryDeleteList.remove( im_oMessageEntryList.get( position ) );
						}						
						if ( im_oMessageEntryDeleteList.size() == 0 ) {
							createCmdBar(false);
						}						
					}
				}
			});	
			
			// Outside multi-select mode it swaps the pressed image, and on ACTION_UP opens compose
			// to the row's author; returning false lets the touch go on normally. In multi-select
			// mode it returns true and consumes the touch.
			btnReply.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View p_oView, MotionEvent p_oMotionEvent) {
					if (!im_bIsMultiSelectMode) {
						int iAction = p_oMotionEvent.getAction();
						if (iAction == MotionEvent.ACTION_DOWN) {
							btnReply.setImageResource(R.drawable.twitter_btn_reply_pressed);
							return false;
						} else if (iAction == MotionEvent.ACTION_UP) {
							btnReply.setImageResource(R.drawable.twitter_btn_reply);
							writeMessage( entry.receipientId, entry.name );
							return false;
						} else if (iAction == MotionEvent.ACTION_CANCEL) {
							btnReply.setImageResource(R.drawable.twitter_btn_reply);
							return false;
						}
					}
					return true;
				}
			});
		}
	}	
	
	/**
	 * The name, data and date fields come from the parent Entry type. receipientId holds the
	 * thread's author id. avatarImage stays null until a bitmap is loaded.
	 */
	private class ViewEntry extends SNMessageAdapter.Entry
	{
		public CharSequence elapsedTime;
		public String 		receipientId;
		public String 		threadId;
		public Bitmap		avatarImage;
	}	
	
	/**
	 * Starts a new thread for each view that has an owner tag; views with a null tag are skipped.
	 */
	private void sendFetchImageMessage( ImageView pm_oImageView ) {
		
		String lm_sOwnerId = (String) pm_oImageView.getTag();
		if( lm_sOwnerId!= null ){
			Thread lm_oThread = new Thread( new ImageLoader( lm_sOwnerId, pm_oImageView ) );
			lm_oThread.start();
	}
}
	
	/**
	 * Fetches one owner's avatar from the profile facade off the UI thread. It stores the avatar
	 * in the soft cache and sends LOAD_IMAGE with the target view. A null bitmap sends nothing, so
	 * the view stays in the missing set.
	 */
	private class ImageLoader implements Runnable {
		String lm_sOwnerId;
		ImageView lm_imgAvatar;
		
		  public ImageLoader(String pm_sOwnerId, ImageView pm_imgAvatar) {
			  lm_sOwnerId = pm_sOwnerId;
			  lm_imgAvatar = pm_imgAvatar;
		  }

		  public void run() {
		      if(isFinishing()){
		        return;
		      }
		      Bitmap lm_oAvatarImage = mProfileFacade.getProfileAvatar( mSnsId, mUserId, lm_sOwnerId, null );
		      if(lm_oAvatarImage != null) {
		    	synchronized (im_oImageCache) { im_oImageCache.put(lm_sOwnerId, new SoftReference<Bitmap>(lm_oAvatarImage)); }
		        Message m = new Message();
		        m.what = LOAD_IMAGE;
		        m.obj = lm_imgAvatar;
		        mHandler.sendMessage(m);
		        }
	}	  
	}

	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
		
	}

	public void onScrollStateChanged( AbsListView view, int scrollState ) {
		// Recorded so getView can skip fetching while the list is flung.
		mListViewScrollState = scrollState;
		
		switch( scrollState ) {

			case OnScrollListener.SCROLL_STATE_FLING :
				// Removes pending LOAD_IMAGE messages, but fetch threads keep filling the cache,
				// so getView finds those bitmaps when the rows are bound again.
				clearImageFetching();
				break;

			case OnScrollListener.SCROLL_STATE_IDLE :
				processMissingImageItems(view);
				break;

			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
				processMissingImageItems(view);
				break;
		}
	}
	
	/**
	 * Starts one fetch thread for every view still missing its avatar. A view leaves the set only
	 * when the handler or getView sets a bitmap on it.
	 */
	private void processMissingImageItems( AbsListView view ) {
		for( ImageView lm_oImageView : mItemsMissingImages ) {
			sendFetchImageMessage( lm_oImageView );
		}
	}
	
	private void clearImageFetching() {
		mHandler.removeMessages( LOAD_IMAGE );
	}
	
	/**
	 * A StyleSpan given Typeface.NORMAL, so the bold look comes only from setFakeBoldText in
	 * updateDrawState.
	 */
	private class BoldText extends StyleSpan {
		public BoldText(int style) {
			super(style);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setFakeBoldText(true);
			super.updateDrawState(ds);
		}
	}
	
    /**
     * Looks up the raw contact whose SOURCE_ID equals the recipient id to get its contact id, then
     * reads that contact's data rows sorted by DATA2. It returns the DATA1 of the last phone-type
     * row, or null when there is none. mContactId stays 0 when no raw contact matches.
     */
    private String getPhoneNo( String p_sSourceId ) {
    		
        String	lm_sAddress		  = null;
    	long	mContactId		  = 0L;
    	
    	Cursor c1 = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
    			new String[] {ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.SOURCE_ID}, ContactsContract.RawContacts.SOURCE_ID+"=?", new String[] { String.valueOf(p_sSourceId) }, null);
   	            
        if(c1 != null && c1.moveToFirst())
        {
        	mContactId = c1.getLong(0);
        	Logging.d("SERA", "mContactId="+mContactId);
        	c1.close();
        }

        Cursor c2 =  getContentResolver().query(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, mContactId + "/data"), new String[]{
                ContactsContract.Contacts.Data.MIMETYPE,            //vnd.android.cursor.item/email_v2, vnd.android.cursor.item/postal-address_v2, vnd.android.cursor.item/organization, vnd.android.cursor.item/im, vnd.android.cursor.item/phone_v2, vnd.android.cursor.item/nickname, vnd.android.cursor.item/contact_event, vnd.android.cursor.item/name, vnd.android.cursor.item/group_membership, vnd.android.cursor.item/note
                ContactsContract.Contacts.Data.IS_SUPER_PRIMARY,
                ContactsContract.Contacts.Data.DATA1,               //Email-->Address, Phone-->Number, Nick/Name-->Value, Event-->Start Date, Memo-->Note, Address-->Address, Organization-->Name, IM-->Address
                ContactsContract.Contacts.Data.DATA2,               //Email-->Type, Phone-->Type, Nick/Name-->Type, Event-->Type, Address-->Type, Organization-->Type, IM-->Type
            },
            null,
            null,
            ContactsContract.Contacts.Data.DATA2);


        if(c2 != null)
        {
            // keep the last phone number of the contact
            while(c2.moveToNext())
            {
                if(c2.getString(c2.getColumnIndex( ContactsContract.Contacts.Data.MIMETYPE) ).equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE))
                {
					lm_sAddress = c2.getString(c2.getColumnIndex( ContactsContract.Contacts.Data.DATA1));                        
                }
            }      
            c2.close();
        }
   	      
      return lm_sAddress;
    }
    
  /**
   * Formats the time from the given date to now. The result is stored on the entry when it is
   * built, so the shown text does not change on later redraws.
   */
  private CharSequence convertElapsedTime( long pm_lDate ) {
	Date 			lm_oStartDate 		=  new Date( pm_lDate );
	Date 			lm_oEndDate 			=  new Date( System.currentTimeMillis() );
	CharSequence 	lm_oElapsedTimeText = Util.getRelativeTimeSpanString( this, lm_oStartDate, lm_oEndDate );
    return lm_oElapsedTimeText;
  }

/**
 * Removes, on the handler, the entry matching each listed thread of the current mode; threads of
 * other modes are skipped.
 */
@Override
public void onThreadListRemoved(final List<MessageThread> p_oThreadList) {
	Logging.d( "Twitter.DirectMessageList", "onThreadListRemoved" );
	
	if ( p_oThreadList == null ) {
		return;
	}		
	mHandler.post( new Runnable() {
		public void run() {

			ViewEntry lm_oDeleteEntry = null;	
			for ( MessageThread lm_oThread : p_oThreadList ) {
				if(im_sMsgMode.equals( lm_oThread.getThreadType() )){
					for ( ViewEntry _oEntry : im_oMessageEntryList ) {
						if ( lm_oThread.getThreadId().equals( _oEntry.threadId ) ) {
							lm_oDeleteEntry = _oEntry;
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
 * Only profile updates affect this list; the add, remove and finish callbacks do nothing.
 */
@Override
public void onProfileAdded(Profile p_oProfile) {
}

@Override
public void onProfileRemoved(Profile p_oProfile) {
}

@Override
public void onProfileUpdateFinished() {
}

/**
 * Applies only to profiles of this sns and user. It loads the profile's avatar file into the first
 * entry whose recipient equals the profile owner, then posts a redraw. Only that first matching
 * entry is updated.
 */
@Override
public void onProfileUpdated(final Profile p_oProfile) {
	Logging.d( "Twitter.DirectMessageList", "onProfileUpdated" );
	ViewEntry lm_oEntry = null;
	for ( int idx = 0; idx < im_oMessageEntryList.size(); ++idx ) {
		lm_oEntry = im_oMessageEntryList.get( idx );
		if ( !mSnsId.equals( Util.nvl(p_oProfile.getSnsId()) ) || 
				!mUserId.equals( Util.nvl(p_oProfile.getUserId()) ) ) {

			continue;
		}
		
		if ( !Util.nvl(p_oProfile.getOwnerId()).equals( lm_oEntry.receipientId )) {
			continue;
		}
		
		lm_oEntry.avatarImage = FileUtil.getBitmapFromProfileFile(p_oProfile.getAvatarFile(), DirectMessageList.this);
		mHandler.post( new Runnable() {
			public void run() {
				mAdapter.notifyDataSetChanged();					
			}
		});		
		break;
	}
}

/**
 * The refresh progress callbacks are left empty; refresh mode is ended in onThreadFinished and
 * onThreadFail instead.
 */
@Override
public void onThreadRefreshAdded(MessageThread message_thread) {
}

@Override
public void onThreadRefreshFinished() {
}

@Override
public void onThreadRefreshStarted() {
}

@Override
public void onThreadManualRefreshFinished(String p_sSnsId) {
}

@Override
public void onThreadManualRefreshStarted(String p_sSnsId) {
}
}
