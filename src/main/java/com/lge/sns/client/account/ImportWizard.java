/*
 * Offers a three-item menu for importing the friends of one SNS account, named by the sns_id and
 * user_id Intent extras, into contacts: import all, a smart-select candidate list, or manual
 * picking in a friends screen. When the friend list is not ready (init status is not 2 and profile
 * status is not 1), the smart and manual items show a progress dialog and register this activity
 * as the init-friend-list listener. The finished callback then resumes the chosen path. The smart
 * path fetches candidates on a worker thread, guarded by mSmartSelect, which cancelling and
 * onDestroy clear. A friends screen started with request code 1 that returns RESULT_OK makes this
 * activity finish with RESULT_OK too.
 */
package com.lge.sns.client.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ImportWizard extends Activity implements
		AdapterView.OnItemClickListener, IProfileFacade.InitFriendListListener {

	private SnsManager snsManager;
	private IAccountFacade accountFacade;
	private IProfileFacade profileFacade;
	private String mSnsId;
	private String mUserId;
	private ListView list_menu;
	private ProgressDialog mAddingManualProgressDialog;
	private ProgressDialog mAddingSmartProgressDialog;
	private ProgressDialog mSmartSelectProgressDialog;
	/**
	 * True while a candidate lookup runs. Both the worker thread and the UI runnable check it, so
	 * a lookup cancelled by cancelSmartSelect or onDestroy never shows its result dialog.
	 */
	private boolean mSmartSelect;
	/**
	 * Written on the worker thread in smartCheck and read by the UI runnable to title the result
	 * dialog.
	 */
	private String sTitle = "";
	/**
	 * Candidate profile ids from getMatchCandidateList. They go whole to the friends screen as
	 * "smart_selected", or are copied into a list for direct import.
	 */
	private HashSet<String> smartList;
	private AccountUpdateListener mAccountUpdateListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run first, because the listener registration below uses accountFacade.
		initManager();
		setTitle(" "+getString(R.string.import_wizard_title));
		setContentView(R.layout.import_wizard_menu);
		Intent intent = getIntent();
		mSnsId = intent.getStringExtra("sns_id");
		mUserId = intent.getStringExtra("user_id");
		// Called after the extras are read, because the menu summaries include the SNS name
		// derived from mSnsId.
		initListMenu();
		mAccountUpdateListener = new AccountUpdateListener(this,
				mSnsId, mUserId);
		accountFacade.addAccountListener(mAccountUpdateListener);
	}
	
	private void initListMenu() {
		list_menu = (ListView) findViewById(R.id.import_wizard);
		// Row positions 0, 1 and 2 are the cases of onItemClick, so the order of these arrays must
		// match that switch.
		String sMenuTitle[] = { getString(R.string.import_wizard_menu01),
								getString(R.string.smart_select),
								getString(R.string.import_wizard_menu03) };
		String sMenuSummary[] = {
				getString(R.string.import_wizard_summary01,
						Global.getSnsName(mSnsId)),
				getString(R.string.import_wizard_summary02,
						Global.getSnsName(mSnsId)),
				getString(R.string.import_wizard_summary03) };

		// SimpleAdapter binds the map value under from[i] to the view with id to[i], so these keys
		// must equal the keys put into each row map below.
		String from[] = new String[] { "menu_title", "menu_summary" };
		int to[] = new int[] { R.id.menu_title, R.id.menu_summary };

		List<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
		int menuSize = sMenuTitle.length;

		for (int i = 0; i < menuSize; i++) {
			HashMap<String, Object> hmMenu = new HashMap<String, Object>();
			hmMenu.put("menu_title", sMenuTitle[i]);
			hmMenu.put("menu_summary", sMenuSummary[i]);
			menuList.add(hmMenu);
		}
		
		SimpleAdapter sa;
		// The theme setting picks both the list background and the row layout.
		if (InfoUtil.isLoginWhiteThemeEnabled()) {
			list_menu.setBackgroundColor(0xffffffff);
			sa = new SimpleAdapter(this, menuList,
					R.layout.import_wizard_menu_item_wt, from, to);
		} else {
			list_menu.setBackgroundColor(0xff000000);
			sa = new SimpleAdapter(this, menuList,
					R.layout.import_wizard_menu_item_bl, from, to);
		}
		list_menu.setAdapter(sa);

		list_menu.setOnItemClickListener(this);
	}
	
	private void initManager() {
		snsManager = SnsManager.getInstance();
		accountFacade = snsManager.getAccount(this);
		profileFacade = snsManager.getProfile(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters both listeners and cancels a running lookup so no callback or result dialog
		// reaches a destroyed activity. Open progress dialogs are then dismissed.
		super.onDestroy();
		if (mAccountUpdateListener != null) {
			accountFacade.removeAccountListener(mAccountUpdateListener);
		}
		if (profileFacade != null) {
			// Runs whether or not the listener was ever added, because only the smart and manual
			// waits add it.
			profileFacade.removeInitFriendListListener(mSnsId, this);
		}
		if (mSmartSelect) {
			mSmartSelect = false;
			profileFacade.cancelMatchCandidateList(mSnsId);
		}
		if (mSmartSelectProgressDialog != null && mSmartSelectProgressDialog.isShowing()) {
			mSmartSelectProgressDialog.dismiss();
		}
		if (mAddingManualProgressDialog != null && mAddingManualProgressDialog.isShowing()) {
			mAddingManualProgressDialog.dismiss();
		}
		if (mAddingSmartProgressDialog != null && mAddingSmartProgressDialog.isShowing()) {
			mAddingSmartProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 (a friends screen started here) is handled. RESULT_OK is passed up
		// to this activity's caller, and any other result leaves the menu open.
		if (requestCode == 1) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		switch (position) {
		case 0: //Import all friends
			// Blocks a second tap, since the activity finishes below without waiting for the
			// import.
			list_menu.setEnabled(false);
			// If init status is not 2, the code asks the profile facade to sync all. Otherwise it
			// imports on a new thread, and only when at least one friend is stored. Either way the
			// activity ends at once with RESULT_OK.
			if (accountFacade.getInitStatus(mSnsId, mUserId) != 2) {
				profileFacade.setSyncAll(mSnsId, true);
				Toast.makeText(this, R.string.import_friend_list,
						Toast.LENGTH_SHORT).show();
			} else {
				int iSize = profileFacade.getFriendCount(mSnsId, mUserId);
				if (iSize > 0) {
					new Thread(new Runnable() {
						public void run() {
							profileFacade.importFriendsToContactsAll(mSnsId, mUserId);
						}
					}).start();
					Toast.makeText(this, R.string.import_friend_list,
							Toast.LENGTH_SHORT).show();
				}
			}
			setResult(RESULT_OK);
			finish();
			break;
		case 1: //Import Smart-select List
			// Both conditions must hold to wait: the account is not initialised and the profile
			// status is not 1. The list then stays usable, and onInitFriendListFinished later
			// calls smartCheck.
			if (accountFacade.getInitStatus(mSnsId, mUserId) != 2
					&& profileFacade.getProfileStatus(mSnsId) != 1) {
				runOnUiThread(new Runnable() {
					public void run() {
						mAddingSmartProgressDialog = new ProgressDialog(
								ImportWizard.this);
						mAddingSmartProgressDialog = ProgressDialog.show(
								ImportWizard.this, "",
								getResources().getString(
										R.string.import_wizard_progress), true);
						mAddingSmartProgressDialog.show();
					}
				});
				// Removing before adding keeps a single registration even after repeated taps.
				profileFacade.removeInitFriendListListener(mSnsId, this);
				profileFacade.addInitFriendListListener(mSnsId, this);

			} else {
				smartCheck();
			}
			
			break;
		case 2: //Import Manual-select List
        	if (accountFacade.getInitStatus(mSnsId, mUserId) != 2
            		&& profileFacade.getProfileStatus(mSnsId) != 1) {
               	runOnUiThread(new Runnable() {
               		public void run() {
               			mAddingManualProgressDialog = new ProgressDialog(ImportWizard.this);
               			mAddingManualProgressDialog = ProgressDialog.show(ImportWizard.this,
               					"", getResources().getString(R.string.import_wizard_progress), true);
               			mAddingManualProgressDialog.show();
               		}
               	});
            	// Same wait as the smart case, but the showing manual dialog makes
            	// onInitFriendListFinished open the friends screen instead.
            	profileFacade.removeInitFriendListListener(mSnsId, this);
            	profileFacade.addInitFriendListListener(mSnsId, this);
        	} else {
        		Intent intent = new Intent(UIConst.getMenuFriendsAction(mSnsId));
        		// "tw" gets no MIME type; every other id gets the friends cursor type. The result
        		// returns through onActivityResult with code 1.
        		if (!"tw".equals(mSnsId)) {
        			intent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");
        		}
        		intent.putExtra("sns_id", mSnsId);
        		intent.putExtra("user_id", mUserId);
        		intent.putExtra("from_module", "settings");
        		ImportWizard.this.startActivityForResult(intent, 1);
        	}
			break;
		}
	}

	private void smartCheck() {
		// Shows the cancelable progress dialog and sets the flag before the worker starts, so a
		// cancel pressed at any point is seen by the checks below.
		show_smartDialog();
		mSmartSelect = true;
		new Thread(new Runnable() {
			public void run() {
				smartList = profileFacade.getMatchCandidateList(mSnsId, mUserId, "");
                Logging.d("ImportWizard", "smartCheck size : " + smartList.size());
                if (mSmartSelect) {
                	dismiss_smartDialog();

                	// For example, 1 candidate (or 0) uses import_wizard_smart_title with that
                	// count, and 5 candidates use the import_wizard_smart_title_s string with 5.
                	if (smartList.size() <= 1) {
                		sTitle = getString(R.string.import_wizard_smart_title, smartList.size());
                	} else {
                		sTitle = getString(R.string.import_wizard_smart_title_s, smartList.size());
                	}

                	runOnUiThread(new Runnable() {
                		public void run() {
                			// Checked again because a cancel or onDestroy can happen between
                			// posting this runnable and running it.
                			if (!mSmartSelect) {
                				return;
                			}
                			AlertDialog ad = new AlertDialog.Builder(ImportWizard.this)
                			.setPositiveButton(R.string.import_wizard_yes, new DialogInterface.OnClickListener() {
                				public void onClick(DialogInterface dialog, int whichButton) {
                					Intent intent = new Intent(UIConst.getMenuFriendsAction(mSnsId));
                					if (!"tw".equals(mSnsId)) {
                						intent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");
                					}
                					intent.putExtra("smart_selected", smartList);
                					intent.putExtra("sns_id", mSnsId);
                					intent.putExtra("user_id", mUserId);
                					intent.putExtra("from_module", "settings");
                					ImportWizard.this.startActivityForResult(intent, 1);
                				}
                			})
                			.setNegativeButton(R.string.import_wizard_no, new DialogInterface.OnClickListener() {
                				// No imports every candidate directly on a background thread. It
                				// then finishes with RESULT_OK, even when the set is empty and
                				// nothing is imported.
                				public void onClick(DialogInterface dialog, int whichButton) {
                					if (smartList != null && smartList.size() > 0) {
                						new Thread(new Runnable() {
                							public void run() {
                								List<String> ownerID = new ArrayList<String>();
                								// importFriendsToContacts takes a List, so the set
                								// is copied first.
                								for (String profileId : smartList) {
                									ownerID.add(profileId);
                								}
                								profileFacade.importFriendsToContacts(mSnsId, mUserId, ownerID);
                							}
                						}).start();
                						Toast.makeText(ImportWizard.this, R.string.import_friend_list,
                								Toast.LENGTH_SHORT).show();
                					}
                					setResult(RESULT_OK);
                					finish();
                				}
                			}).create();
                			ad.setTitle(sTitle);
                			ad.setMessage(getString(R.string.import_wizard_smart_text));
                			ad.show();
                		}
                	});
                }
			}
		}).start();
	}
	
	private void show_smartDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				mSmartSelectProgressDialog = new ProgressDialog(ImportWizard.this);
				mSmartSelectProgressDialog.setMessage(
						getResources().getString(R.string.smart_select_dialog));
				mSmartSelectProgressDialog.setIndeterminate(true);
				// Not cancelable by the back key, so the Cancel button and its cancelSmartSelect
				// call are the way to stop a lookup.
				mSmartSelectProgressDialog.setCancelable(false);
				mSmartSelectProgressDialog.setButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								cancelSmartSelect();
							}
						});
				mSmartSelectProgressDialog.show();
			}
        });
	}
	
	private void dismiss_smartDialog() {
		// Posts to the UI thread so the worker thread in smartCheck can call it.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mSmartSelectProgressDialog != null) {
					mSmartSelectProgressDialog.dismiss();
				}
			}
		});
	}
	
	private void cancelSmartSelect() {
		// The flag is cleared before cancelling so the worker's check after getMatchCandidateList
		// returns skips the result dialog.
		mSmartSelect = false;
		profileFacade.cancelMatchCandidateList(mSnsId);
		dismiss_smartDialog();
	}

	public void onInitFriendListFail(Exception e) {
		Logging.d("ImportWizard", "onInitFriendListFail");
		// The manual dialog is checked first and at most one dialog is dismissed. The exception
		// then goes to ExceptionManager for the account.
		if (mAddingManualProgressDialog != null && mAddingManualProgressDialog.isShowing()) {
			mAddingManualProgressDialog.dismiss();
		}
		else if (mAddingSmartProgressDialog != null && mAddingSmartProgressDialog.isShowing()) {
			mAddingSmartProgressDialog.dismiss();
		}
		ExceptionManager.processException(this, e, mSnsId, mUserId);
	}

	public void onInitFriendListFinished(String snsId, String userId) {
		Logging.d("ImportWizard", "onInitFriendListFinished");
		// The showing dialog tells which path asked to wait: manual opens the friends screen,
		// smart runs smartCheck. Events for another sns or user id are ignored, and nothing
		// happens if neither dialog is showing.
		if (mAddingManualProgressDialog != null && mAddingManualProgressDialog.isShowing()) {
			if (mSnsId.equals(snsId) && mUserId.equals(userId)) {
        		Intent intent = new Intent(UIConst.getMenuFriendsAction(mSnsId));
        		if (!"tw".equals(mSnsId)) {
        			intent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");
        		}
        		intent.putExtra("sns_id", mSnsId);
        		intent.putExtra("user_id", mUserId);
        		intent.putExtra("from_module", "settings");
        		ImportWizard.this.startActivityForResult(intent, 1);
        		mAddingManualProgressDialog.dismiss();
			}
		}
		else if (mAddingSmartProgressDialog != null && mAddingSmartProgressDialog.isShowing()) {
			if (mSnsId.equals(snsId) && mUserId.equals(userId)) {
				mAddingSmartProgressDialog.dismiss();
				smartCheck();
			}
		} 
	}

	/**
	 * Nothing is done when loading starts; the progress dialog is already shown by onItemClick.
	 */
	public void onInitFriendListStarted() {
	}

}
