/*
 * Shows a list menu for one account on a social service and opens a feed, profile, friends or
 * message screen for the chosen row. onCreate finds the service and user ids from the launching
 * intent, with a fallback to stored settings. A worker thread then loads the profile, fills the
 * parallel icon and text lists, and installs the adapter on the UI thread. The options menu offers
 * settings and a logout that asks for confirmation first. An account listener is registered in
 * onCreate and removed in onDestroy.
 */
package com.lge.sns.client.account.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;

/**
 * TwitterListMenu class displays menu for twitter sns.
 * 
 */
public class TwitterListMenu extends Sns_Lime_Common_Activity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "TwitterListMenu";
	private LinearLayout mMainLayout;
	private LayoutInflater mInflater;
	private ListView list_menu;
	private SnsManager snsManager;
	private IAccountFacade accountFacade;
	private IMessageFacade mMessageFacadeAgent;
	private ISettingFacade mSettingFacadeAgent;
	private IProfileFacade profileFacade;
	private Profile profile;
	private Handler mHandler;
	private AccountUpdateListener mAccountUpdateListener;
	private String snsId;
	private String userId;
	private TwitterListMenuAdapter sa;
	/**
	 * Title-bar spinner, taken from the parent activity's title when this screen is hosted inside
	 * another, otherwise from this activity's own custom title.
	 */
	private ProgressBar progress = null;
	/**
	 * Cleared by the loader thread when the faves row is left out; onItemClick reads it to decide
	 * what rows 3 and 4 open.
	 */
	private boolean isMainAccount = true;
	/**
	 * Placeholder until the profile loads; the second menu row shows it as "@" + name.
	 */
	private String userName = "<user account>";

	/**
	 * Parallel lists: index i of each describes the same row, and the adapter reads both by
	 * position.
	 */
	ArrayList<Integer> iconList = new ArrayList<Integer>();
	ArrayList<String> menuList = new ArrayList<String>();
	/**
	 * Replaced in onCreate by the device value; getView compares against exactly 1.5 to pick the
	 * row layout.
	 */
	float density = 1.5f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitleBarStyle(0);
		super.onCreate(savedInstanceState);
		density = Util.getDensity(this);

		if (getParent() != null) {
			progress = (ProgressBar) getParent().findViewById(
					R.id.account_custom_title_progress);
		} else {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.account_custom_title);
			progress = (ProgressBar) this
					.findViewById(R.id.account_custom_title_progress);
		}

		// The facades must exist before the settings lookup and the background profile load below
		// use them.
		initManager();
		mMainLayout = getMainLayout();

		mInflater = LayoutInflater.from(this);
		// Clears any views already in the main layout, so the menu layout is inflated into it only
		// once.
		if (mMainLayout.getChildCount() != 0) {
			mMainLayout.removeAllViews();
		}
		mMainLayout.addView(mInflater.inflate(R.layout.layout_list_menu_tw,
				mMainLayout, false));
		hideCmdBarLayout();
		mHandler = new Handler();
		Intent intent = getIntent();
		snsId = intent.getStringExtra("sns_id");
		userId = intent.getStringExtra("user_id");
		ExceptionManager.processEnvCheck(this, snsId, userId);
		
		// Without a user_id extra, the id is looked up instead: it is the main account's id when
		// the stored main-login name equals the last user name, otherwise the other account's id.
		if (Util.isEmpty(userId)) {
			String lastUserName = mSettingFacadeAgent.getLoginMainUserName(snsId);
			String userName = mSettingFacadeAgent.getLastUserName(snsId);
			// This local flag only picks which id to fetch; the field with the same name is not
			// touched here.
			boolean isMainAccount = false;
			if(lastUserName != null && lastUserName.equals(userName)){
				isMainAccount = true;
			}
			userId = accountFacade.getUserId(snsId, isMainAccount);
			Logging.w(TAG, "userid is null, userid is "+userId+"from lastusername");
		}

		Logging.w(TAG, "DEBUG:0108_1545:snsId = " + snsId);
		Logging.w(TAG, "DEBUG:0108_1545:userId = " + userId);
		Logging.w(TAG, "DEBUG:0108_1545:intent.toString = " + intent.toString());

		mTitle.setTitleBackground(R.drawable.twitter_header);
		mTitle.setTitleIcon(snsId);

		// The profile fetch and list building run off the UI thread; the adapter is attached
		// through runOnUiThread once both lists are complete.
		new Thread(new Runnable() {
			public void run() {
				try {
					profile = profileFacade.getProfile(snsId, userId, userId);
					userName = profile.getDisplayName();

					list_menu = (ListView) findViewById(R.id.list_menu);
					int[] iMenuIcon = { R.drawable.twitter_menu_icon_you_friend,
							R.drawable.twitter_menu_icon_at,
							R.drawable.twitter_menu_icon_you_profile,
							R.drawable.twitter_menu_icon_faves,
							R.drawable.twitter_menu_icon_following,
							R.drawable.twitter_menu_icon_direct_message };

					String[] sMenuText = {
							getString(R.string.menu_you_friends),
							"@" + userName,
							getString(R.string.menu_your_profile),
							getString(R.string.menu_faves),
							getString(R.string.menu_people_you_follow),
							getString(R.string.menu_directed_messages) };

					int menuSize = iMenuIcon.length;

					for (int i = 0; i < menuSize; i++) {

						// the faves entry is only shown for the main account
						if (i == 3) {
							// Only a checkLogIn result of 1 keeps the faves row. Otherwise the
							// list has 5 rows (friends, @name, profile, following, messages), so
							// every later row moves up one position.
							if (accountFacade.checkLogIn(snsId, true) == 1) {
								iconList.add(iMenuIcon[i]);
								menuList.add(sMenuText[i]);
							} else {
							    isMainAccount = false;
							}
							
						}else {
							iconList.add(iMenuIcon[i]);
							menuList.add(sMenuText[i]);
						}
						
					}
					runOnUiThread(new Runnable() {
						public void run() {
							sa = new TwitterListMenuAdapter(
									TwitterListMenu.this, menuList);
							list_menu.setAdapter(sa);
							list_menu.setOnItemClickListener(TwitterListMenu.this);
						}
					});
				} catch (ServerConnectFail e) {
					e.printStackTrace();
					ExceptionManager.processException(TwitterListMenu.this, e, snsId, userId);
				} catch (InvalidResponseException e) {
					e.printStackTrace();
					ExceptionManager.processException(TwitterListMenu.this, e, snsId, userId);
				}
			}

		}).start();

		// Uses the ids resolved above; onDestroy removes this same listener instance.
		mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
		accountFacade.addAccountListener(mAccountUpdateListener);

		String sDisplayHome = intent.getStringExtra("display_home");

		// Any value other than null or "false" hides the menu and opens the home feed first;
		// onActivityResult shows the menu again.
		if (sDisplayHome != null && !sDisplayHome.equals("false")) {
			mMainLayout.setVisibility(View.INVISIBLE);
			startSnsHomeView();
			// Changes the extra on this intent object, so later reads of it see "false" and do not
			// open the home view again.
			intent.putExtra("display_home", "false");
		}

	}

	/**
	 * this method initialize the agent object
	 */
	private void initManager() {
		snsManager = SnsManager.getInstance();
		accountFacade = snsManager.getAccount(this);
		mMessageFacadeAgent = snsManager.getMessage(this);
		profileFacade = snsManager.getProfile(this);
		mSettingFacadeAgent = snsManager.getSetting(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from startSnsHomeView; the menu becomes visible again only when the
		// home view returns RESULT_OK.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				mMainLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * this method retrieves the account of the current user.
	 * 
	 * @return accountInfo of the current user, or null if there is no account facade
	 */
	private AccountInfo retrieveMainAccount() {
		return (accountFacade != null) ? accountFacade.getAccount(snsId,
				userId) : null;
	}

	/**
	 * this method creates the options menu.
	 * 
	 * @return true if the menu is to be displayed
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		AccountInfo mainAccount = retrieveMainAccount();
		// The settings item is added only for the main account; logout is always present and is
		// ordered after it.
		if (mainAccount != null && mainAccount.isMain()) {
			menu.add(0, Menu.FIRST + 1, 3, R.string.settings).setIcon(
					R.drawable.ic_menu_setting);
		}
		menu.add(0, Menu.FIRST, 4, R.string.log_out).setIcon(
				R.drawable.ic_menu_logout);
		return true;
	}

	/**
	 * this method handles the selection of options menu.
	 * 
	 * @param item
	 *            the selected menu
	 * @return true if the selection has been handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids match onCreateOptionsMenu: Menu.FIRST is logout and Menu.FIRST + 1 is settings.
		if (item.getItemId() == Menu.FIRST) {
			logout();
		} else if (item.getItemId() == (Menu.FIRST + 1)) {

			Intent intent = new Intent(
					"com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
			intent.putExtra("sns_id", snsId);
			startActivity(intent);
		}

		return true;
	}

	/**
	 * this method to logout from selected account.
	 */
	private void logout() {

		// Nothing is logged out until the user confirms. OK shows the spinner and calls authLogOut
		// on a worker thread.
		AlertDialog ad = new AlertDialog.Builder(this).setPositiveButton(
				getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						if (progress != null
								&& progress.getVisibility() == View.GONE) {
							progress.setVisibility(View.VISIBLE);
						}
						dialogInterface.dismiss();
						new Thread(new Runnable() {

							public void run() {
								int result;
								result = accountFacade.authLogOut(snsId, userId);
								// Only a result of 1 opens the login screen with the logout extras
								// and clears the activities above it.
								if (result == 1) {
									Intent intent1 = new Intent(
											UIConst.getSnsLoginAction(snsId));
									intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
									intent1.putExtra("sns_id", snsId);
									intent1.putExtra("login_required", true);
									intent1.putExtra("logout", true);
									startActivity(intent1);
									// mHandler was created on the UI thread in onCreate, so the
									// settings reset and the spinner hiding run there rather than
									// on the worker thread.
									mHandler.post(new Runnable() {

										public void run() {
											ISettingFacade settingFacadeAgent = SnsManager
													.getInstance().getSetting(
															TwitterListMenu.this);
											settingFacadeAgent
													.initPreferencesForLogout(snsId);

											if (progress != null
													&& progress
															.getVisibility() == View.VISIBLE) {
												progress.setVisibility(View.GONE);
											}
										}

									});
								}
							}
						}).start();
					}

				}).setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}

				}).create();

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The dialog title is fixed at 233 units converted to pixels for this device, instead of
		// filling the parent width.
		fl.width = Util.convertToPixel(233, this);
		FrameLayout frame = new FrameLayout(this);
		View v = mInflater.inflate(R.layout.dialog_custom_title, null);
		TextView diagTitle = (TextView) v
				.findViewById(R.id.dialog_custom_title_text);
		diagTitle.setText(R.string.diag_log_out);
		frame.addView(v, fl);
		ad.setCustomTitle(frame);
		ad.show();
	}

	/**
	 * this method starts the twitter home view activity.
	 */
	protected void startSnsHomeView() {
		Intent intent = new Intent(
				"com.lge.sns.feed.intent.action.VIEW_TWITTER_HOME");
		intent.putExtra("sns_id", snsId);
		intent.putExtra("user_id", userId);
		// Request code 1 is the code onActivityResult checks.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAccountUpdateListener != null) {
			accountFacade.removeAccountListener(mAccountUpdateListener);
		}
	}
	
	/**
	 * A callback method to be implemented when an item in the adapterview has been clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = null;
		// Positions depend on whether the faves row was kept. With all 6 rows, 3 opens faves and 4
		// opens following. With 5 rows, 3 opens following and 4 opens the message inbox. Case 5
		// exists only in the 6-row list.
		switch (position) {
		case 0:
			intent = new Intent();
			intent.setAction("com.lge.sns.feed.intent.action.VIEW_TWITTER_HOME");
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);
			intent.putExtra("filter_type", "home");
			break;
		case 1:
			intent = new Intent();
			intent.setAction("com.lge.sns.feed.intent.action.VIEW_TWITTER_HOME");
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);
			intent.putExtra("filter_type", "mention");
			break;
		case 2:
			intent = new Intent();
			intent.setAction("com.lge.sns.profile.intent.action.VIEW_PROFILE_TWITTER");
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);
			intent.putExtra("friends_id", userId);
			break;
		case 3:

			// When isMainAccount is false, the faves row was dropped, so position 3 is the
			// following row.
			if(isMainAccount) {
				intent = new Intent("com.lge.sns.profile.intent.action.VIEW_FAVE_FRIENDS_MAIN");						
			}else{
				intent = new Intent(
					"com.lge.sns.profile.intent.action.VIEW_TWITTER_FOLLOWING");
			}
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);
				break;
		case 4:
			// In the 5-row list, position 4 is the direct-messages row.
			if (isMainAccount) {
				intent = new Intent(
						"com.lge.sns.profile.intent.action.VIEW_TWITTER_FOLLOWING");
			} else {
				intent = new Intent(
						"com.lge.sns.message.intent.action.MESSAGE_INBOX");
			}
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);
			break;
		case 5:
			intent = new Intent();
			intent.setAction("com.lge.sns.message.intent.action.MESSAGE_INBOX");
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);
			break;
			
		}

		startActivity(intent);
	}

	/**
	 * Adapter class for loading menu to twitter list menu
	 */
	class TwitterListMenuAdapter extends ArrayAdapter<String> {
		Activity context;

		TwitterListMenuAdapter(Activity context, ArrayList<String> list) {
			super(context, R.layout.layout_list_menu_item_tw, list);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView, and fills it from
			// iconList and menuList at the same position.
			LayoutInflater inflater = context.getLayoutInflater();
			View lrow = null;

			// Density of exactly 1.5 uses the default row layout; any other density uses the hvga
			// layout.
			if (density == 1.5f) { // WVGA
				lrow = inflater.inflate(R.layout.layout_list_menu_item_tw, null);
			} else { // other density
				lrow = inflater.inflate(R.layout.layout_list_menu_item_tw_hvga,
						null);
			}
			ImageView iv = (ImageView) lrow.findViewById(R.id.menu_icon);
			iv.setImageResource(iconList.get(position));

			TextView label = (TextView) lrow.findViewById(R.id.menu_text);
			label.setText(menuList.get(position));
			label.getPaint().setFakeBoldText(true);

			return lrow;
		}

	}

}
