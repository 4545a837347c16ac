/*
 * Builds the account menu by resolving which Facebook user it serves and then appending rows to
 * three parallel lists. Each row holds an icon, a label and the intent a tap starts. isMainAccount
 * is computed before the rows and options menu are built and decides which entries appear. When
 * display_home is set, the news feed is opened with request code 1, and onActivityResult reveals
 * the hidden menu. The account listener registered in onCreate is removed in onDestroy, and logout
 * confirms in a dialog and then works on a background thread.
 */
package com.lge.sns.client.account.facebook;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;

/**
 * Menu screen for one Facebook account: news feed, photos, profile, favourite friends, friends and
 * inbox, with settings and logout in the options menu. The favourites entry and the settings item
 * are shown only for the main account. It reuses the Myspace menu's layouts.
 */
public class FacebookListMenu extends Sns_Lime_Common_Activity implements AdapterView.OnItemClickListener {

	private static final String TAG = "FacebookListMenu";
	private IAccountFacade accountFacade;
	private ISettingFacade settingFacade;
	private String snsId;
	private String userId;
	/**
	 * Set once in onCreate from the resolved account, then read by the row building and by
	 * onCreateOptionsMenu.
	 */
	private boolean isMainAccount = false;
	private LinearLayout mMainLayout;
	private LayoutInflater mInflater;
	private AccountUpdateListener mAccountUpdateListener;
	private Handler mHandler;

	/**
	 * These are index-aligned with intentList. The adapter is backed by menuList and reads
	 * iconList at the same position.
	 */
	ArrayList<Integer> iconList = new ArrayList<Integer>();
	ArrayList<String> menuList = new ArrayList<String>();
	/**
	 * The intent each row starts, parallel to iconList and menuList.
	 */
	ArrayList<Intent> intentList = new ArrayList<Intent>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitleBarStyle(0);
		super.onCreate(savedInstanceState);

		SnsManager snsManager = SnsManager.getInstance();
		accountFacade = snsManager.getAccount(this);
		settingFacade = snsManager.getSetting(this);
		mMainLayout = getMainLayout();
		mInflater = LayoutInflater.from(this);
		// Clears anything already in the main layout, so the inflated menu is its only child.
		if (mMainLayout.getChildCount() != 0) {
			mMainLayout.removeAllViews();
		}
		mMainLayout.addView(mInflater.inflate(R.layout.layout_list_menu_ms, mMainLayout, false));
		hideCmdBarLayout();
		mHandler = new Handler();

		Intent intent = getIntent();
		snsId = intent.getStringExtra("sns_id");
		userId = intent.getStringExtra("user_id");
		ExceptionManager.processEnvCheck(this, snsId, userId);
		// Without a user_id extra, the main account is used when the main user name equals the
		// last user name, and the sub account otherwise.
		if (Util.isEmpty(userId)) {
			String mainUserName = settingFacade.getLoginMainUserName(snsId);
			boolean isMain = mainUserName != null && mainUserName.equals(settingFacade.getLastUserName(snsId));
			userId = accountFacade.getUserId(snsId, isMain);
			Logging.w(TAG, "userid is null, userid is " + userId + " from lastusername");
		}

		mTitle.setTitleIcon(snsId);
		mTitle.setTitleBackground(UIConst.getTitleResourceId(snsId));

		// Looks up the account of the resolved userId, which may be a sub account. isMainAccount
		// becomes true only when that account reports isMain.
		AccountInfo mainAccount = retrieveMainAccount();
		if (mainAccount != null && mainAccount.isMain()) {
			isMainAccount = true;
		}

		// The order of the addMenu calls sets the row order. Each call also stamps sns_id and
		// user_id, so userId must be resolved first. A main account gets six rows, and a sub
		// account gets five.
		addMenu(R.drawable.facebook_30, R.string.feed_list_label_news_feed,
				new Intent("com.lge.sns.feed.intent.action.VIEW_FACEBOOK_HOME"));
		// Photos and profile both open the profile action with friends_id set to the user's own
		// id. Only the toWhere extra sends the first one to photos.
		Intent photos = new Intent(UIConst.getProfileAction(snsId));
		photos.putExtra("friends_id", userId);
		photos.putExtra("toWhere", "toPhoto");
		addMenu(R.drawable.facebook_icon_small_photo, R.string.menu_photos, photos);
		Intent profile = new Intent(UIConst.getProfileAction(snsId));
		profile.putExtra("friends_id", userId);
		addMenu(R.drawable.facebook_quick_contact_profile, R.string.menu_my_profile, profile);
		// favourite friends are not offered for a sub account
		if (isMainAccount) {
			addMenu(R.drawable.facebook_icon_like, R.string.menu_faves,
					new Intent("com.lge.sns.profile.intent.action.VIEW_FAVE_FRIENDS_MAIN"));
		}
		Intent friends = new Intent(UIConst.getMenuFriendsAction(snsId));
		friends.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");
		addMenu(R.drawable.facebook_icon_add_friend, R.string.menu_friends, friends);
		addMenu(R.drawable.noti_fb_msg, R.string.menu_inbox,
				new Intent(UIConst.getPlatformMessageListAction(snsId)));

		ListView list_menu = (ListView) findViewById(R.id.list_menu);
		list_menu.setAdapter(new FacebookListMenuAdapter(this, menuList));
		list_menu.setOnItemClickListener(this);

		// The listener is removed in onDestroy.
		mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
		accountFacade.addAccountListener(mAccountUpdateListener);

		// Any value other than null or "false" opens the news feed first; the menu stays hidden
		// until that activity returns RESULT_OK for request code 1. The extra is then set to
		// "false", so a later read of this intent does not open it again.
		String sDisplayHome = intent.getStringExtra("display_home");
		if (sDisplayHome != null && !sDisplayHome.equals("false")) {
			mMainLayout.setVisibility(View.INVISIBLE);
			startSnsHomeView();
			intent.putExtra("display_home", "false");
		}
	}

	/**
	 * Mutates the intent it is passed and appends to all three lists at the same index. That
	 * shared index is what lets onItemClick map a row position to its intent.
	 */
	private void addMenu(int iconId, int textId, Intent intent) {
		intent.putExtra("sns_id", snsId);
		intent.putExtra("user_id", userId);
		iconList.add(iconId);
		menuList.add(getString(textId));
		intentList.add(intent);
	}

	private AccountInfo retrieveMainAccount() {
		// Without a facade there is no account, so isMainAccount stays false.
		return (accountFacade != null) ? accountFacade.getAccount(snsId, userId) : null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 (settings) is added only for the main account.
		if (isMainAccount) {
			// Items are ordered 0 for settings and 1 for logout, so settings sits before logout
			// when present. The item ids 1 and 2 must match those checked in
			// onOptionsItemSelected.
			menu.add(0, 2, 0, R.string.settings).setIcon(R.drawable.ic_menu_setting);
		}
		menu.add(0, 1, 1, R.string.log_out).setIcon(R.drawable.ic_menu_logout);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			logout();
		} else if (item.getItemId() == 2) {
			Intent intent = new Intent("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
			intent.putExtra("sns_id", snsId);
			startActivity(intent);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes only from startSnsHomeView. Any other result leaves the layout
		// invisible.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			mMainLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On OK, logout runs on a worker thread. Only a result of 1 opens the login screen and resets
	 * the preferences.
	 */
	private void logout() {
		AlertDialog ad = new AlertDialog.Builder(this).setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Thread(new Runnable() {
							public void run() {
								// authLogOut is called on the worker thread. Any result other than
								// 1 does nothing, and no message is shown.
								if (accountFacade.authLogOut(snsId, userId) == 1) {
									Intent intent = new Intent(UIConst.getSnsLoginAction(snsId));
									// CLEAR_TOP removes the activities above an existing login
									// screen in the task, so the user lands on login.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
									intent.putExtra("sns_id", snsId);
									intent.putExtra("login_required", true);
									intent.putExtra("logout", true);
									startActivity(intent);
									// mHandler was created on the UI thread in onCreate, so the
									// preference reset runs there, after the login screen has been
									// started.
									mHandler.post(new Runnable() {
										public void run() {
											settingFacade.initPreferencesForLogout(snsId);
										}
									});
								}
							}
						}).start();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The title frame's width is fixed by Util.convertToPixel(233, this), while its height
		// fills the frame.
		fl.width = Util.convertToPixel(233, this);
		FrameLayout frame = new FrameLayout(this);
		View v = mInflater.inflate(R.layout.dialog_custom_title, null);
		((TextView) v.findViewById(R.id.dialog_custom_title_text)).setText(R.string.diag_log_out);
		frame.addView(v, fl);
		ad.setCustomTitle(frame);
		ad.show();
	}

	protected void startSnsHomeView() {
		Intent intent = new Intent("com.lge.sns.feed.intent.action.VIEW_FACEBOOK_HOME");
		intent.putExtra("sns_id", snsId);
		intent.putExtra("user_id", userId);
		// Request code 1 ties this result to onActivityResult, which makes the menu visible again.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes intentList, so the same intent object is started again on each tap
		// of that row.
		startActivity(intentList.get(position));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a listener that onCreate actually registered is removed.
		if (mAccountUpdateListener != null) {
			accountFacade.removeAccountListener(mAccountUpdateListener);
		}
	}

	class FacebookListMenuAdapter extends ArrayAdapter<String> {
		Activity context;

		FacebookListMenuAdapter(Activity context, ArrayList<String> items) {
			super(context, R.layout.layout_list_menu_item_ms, items);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, without reusing convertView. The icon comes
			// from the outer iconList at the same position as the label.
			View lrow = context.getLayoutInflater().inflate(R.layout.layout_list_menu_item_ms, null);
			((ImageView) lrow.findViewById(R.id.menu_icon)).setImageResource(iconList.get(position));
			TextView label = (TextView) lrow.findViewById(R.id.menu_text);
			label.setText(menuList.get(position));
			label.getPaint().setFakeBoldText(true);
			return lrow;
		}
	}
}
