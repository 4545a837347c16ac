/*
 * Shows the current account's favorite friends as a three-column photo grid, with a selection mode
 * for removing favorites and options-menu actions for home, settings and logout. onCreate loads
 * the favorites through IProfileFacade into favoriteFriendList, whose single inner list at index 0
 * is what FaveFriendsAdapter renders. The command bar moves between a normal state (Add,
 * Multiselect) and a selection state (Remove, Cancel), driven by is_checkbox_off and the
 * favoriteFriendListForDel selection list. Avatars are fetched on worker threads by ImageLoader,
 * held in im_oImageCache as soft references, and applied to grid cells by mHandler on the thread
 * that built the activity.
 */
package com.lge.sns.client.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaveFriendsMainView extends Sns_Lime_Common_Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Shared by every instance; the per-activity facades below are obtained from it in onCreate.
	 */
	private static SnsManager snsManager = SnsManager.getInstance();
	private IAccountFacade accountManager;
	private IProfileFacade mProfileManager;
	/**
	 * Built during field initialization, before onCreate runs, using this activity as the context.
	 */
	private ISettingFacade settingFacade = SnsManager.getInstance().getSetting(
			this);
	/**
	 * Holds at most one element, the current favorites list; the adapter reads only index 0, so a
	 * reload must clear it before adding the new list.
	 */
	private List<List<Profile>> favoriteFriendList = new ArrayList<List<Profile>>();
	private List<Profile> favoriteFriend = new ArrayList<Profile>();
	/**
	 * Profiles checked in selection mode; matching against it is done by get_id, not by object
	 * identity.
	 */
	private List<Profile> favoriteFriendListForDel = new ArrayList<Profile>();
	private FaveFriendsAdapter fadapter;
	private int numOfCol = 3;
	private LayoutInflater mInflater;
	private String mSnsId;
	private String mUserId;
	private LinearLayout mMainLayout;
	private TextView notify;
	boolean isMainAccount = false;
	private boolean is_multiselect = false;
	/**
	 * True while the grid is in selection mode: check boxes show, item clicks toggle selection and
	 * the options menu offers select or deselect all.
	 */
	private boolean is_checkbox_off = false;
	private boolean is_select_all = false;
	private AccountUpdateListener mAccountUpdateListener;
	/**
	 * Keyed by owner id; soft references let cached avatars be reclaimed under memory pressure,
	 * and both getView and mHandler drop entries whose bitmap has been cleared.
	 */
	private final HashMap<String, SoftReference<Bitmap>> im_oImageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final int FETCH_IMAGE_MSG = 1;
	private int mFriendCount = 0;
	protected ProgressDialog mProgressHelpDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the title bar style is set when the base activity builds
		// its layout.
		setTitleBarStyle(0);
		super.onCreate(savedInstanceState);
		mMainLayout = getMainLayout();
		mInflater = LayoutInflater.from(this);
		// Empties the base layout before inflating the favorites view into it.
		if (mMainLayout.getChildCount() != 0) {
			mMainLayout.removeAllViews();
		}
		mMainLayout.addView(mInflater.inflate(R.layout.fave_friends_view,
				mMainLayout, false));
		mProfileManager = snsManager.getProfile(this);
		accountManager = snsManager.getAccount(this);
		Intent intent = getIntent();
		mSnsId = intent.getStringExtra("sns_id");
		mTitle.setTitleIcon(mSnsId);
		mTitle.setTitleBackground(UIConst.getTitleResourceId(mSnsId));
		mUserId = intent.getStringExtra("user_id");
		Logging.d("SearchFriends", "mSnsID=" + mSnsId);
		Logging.d("SearchFriends", "mUserID=" + mUserId);
		// Env check
		ExceptionManager.processEnvCheck(this, mSnsId, mUserId);
		// initView fetches synchronously on the UI thread; server or response failures are handed
		// to ExceptionManager and leave favoriteFriend empty.
		try {
			initView();
		} catch (ServerConnectFail e) {
			ExceptionManager.processException(this, e, mSnsId, mUserId);
		} catch (InvalidResponseException e) {
			ExceptionManager.processException(this, e, mSnsId, mUserId);
		}
		isMainAccount();
		// Create a Grid View
		GridView gridView = (GridView) findViewById(R.id.favefriends_photo);
		Logging.d("SearchFriends", "step0.1");
		gridView.setVerticalFadingEdgeEnabled(true);
		gridView.setNumColumns(numOfCol);
		is_checkbox_off = false;
		GridView mFaveList = (GridView) findViewById(R.id.favefriends_photo);
		// With no favorites only the empty-notice view is shown and no adapter is created, so the
		// grid gets a null adapter.
		if (favoriteFriend.size() <= 0) {
			notify = (TextView) findViewById(R.id.fave_notify);
			notify.setVisibility(View.VISIBLE);
		} else if (InfoUtil.isOptimusGuiEnabled()) {
			fadapter = new FaveFriendsAdapter(this,
					R.layout.optimus_favefriends_list_view, favoriteFriendList);
		} else {
			fadapter = new FaveFriendsAdapter(this, R.layout.favefriends_list_view,
					favoriteFriendList);
		}
		mFaveList.setOnItemClickListener(this);
		mFaveList.setAdapter(fadapter);
		// Registered here and removed in onDestroy, so the listener lives exactly as long as the
		// activity.
		mAccountUpdateListener = new AccountUpdateListener(this, mSnsId,
				mUserId);
		accountManager.addAccountListener(mAccountUpdateListener);
	}

	/**
	 * Loads the favorites and the total friend count, then builds the command bar, which depends
	 * on both values.
	 */
	private void initView() throws ServerConnectFail, InvalidResponseException {
		favoriteFriend = mProfileManager.getFavoriteFriendList(mSnsId, mUserId,
				true);
		mFriendCount = mProfileManager.getFriendCount(mSnsId, mUserId);

		favoriteFriendList.add(favoriteFriend);
		setCommandBar();
			Logging.d("SearchFriends", "favoriteFriendListsize="
					+ favoriteFriendList.size());

	}

	/**
	 * Rebuilds the normal command bar. A null listener is passed in place of a handler for an item
	 * that should not act: Add when every friend is already a favorite (for example 12 favorites
	 * out of 12 friends), Multiselect when there are no favorites.
	 */
	private void setCommandBar() {
		clearCmdItem();
		boolean fOk_add = true;
		boolean fOk_multi = false;
		if (favoriteFriend.size() > 0) {
			fOk_multi = true;
		}
		if (favoriteFriend.size() == mFriendCount) {
			fOk_add = false;
		}

		addCmdItem(getString(R.string.add), fOk_add ? new View.OnClickListener() {

			public void onClick(View v) {
				doAdd();
			}
		} : null);

		// Entering selection mode redraws the grid so check boxes appear, then swaps in the Remove
		// and Cancel bar with Remove inactive until something is selected.
		addCmdItem(getString(R.string.multiselect), fOk_multi ? new View.OnClickListener() {

			public void onClick(View v) {
				// Switch the command bar to selection mode with Remove disabled.
				clearCmdItem();
				is_checkbox_off = true;
				is_multiselect = false;
				fadapter.notifyDataSetChanged();
				invalidateCmdBar();
				createCommandLineRemove(false);
			}
		} : null);
		invalidateCmdBar();
	}

	/**
	 * Builds the selection-mode bar; fOk decides whether Remove gets a handler, and Cancel always
	 * leaves selection mode, discards the selection and restores the normal bar.
	 */
	private void createCommandLineRemove(boolean fOk) {
		clearCmdItem();
		addCmdItem(getString(R.string.remove), fOk ? new View.OnClickListener() {
			public void onClick(View v) {
				// Only delete when at least one profile is selected.
				if (favoriteFriendListForDel.size() != 0) {
					doDeleteProfile();
					is_checkbox_off = false;
					is_select_all = false;
				}
			}

		} : null);
		addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
			public void onClick(View v) {
				is_checkbox_off = false;
				fadapter.notifyDataSetChanged();
				clearCmdItem();
				Logging.e("FaveFriendsMainView.java",
						"createCommandLineRemove=");
				favoriteFriendListForDel.clear();
				invalidateCmdBar();
				setCommandBar();
			}
		});
		invalidateCmdBar();
	}

	/**
	 * Shows a blocking progress dialog, then on a worker thread unmarks each selected profile as
	 * favorite and reloads the list and friend count. UI fields are only changed inside
	 * runOnUiThread; on any exception the selection is dropped and the normal bar restored without
	 * reloading.
	 */
	private void doDeleteProfile() {
		Logging.d("faveFriend", "SIZE==" + favoriteFriendListForDel.size());
		dialog_Deleting();
		new Thread(new Runnable() {
			public void run() {
				try {
					for (int i = 0; i < favoriteFriendListForDel.size(); i++) {
						mProfileManager
								.setFavoriteFriend(
										favoriteFriendListForDel.get(i)
												.getSnsId(),
										favoriteFriendListForDel.get(i)
												.getUserId(),
										favoriteFriendListForDel.get(i)
												.getOwnerId(), false);
					}
					// Reloaded into locals on the worker thread so the shared lists are swapped
					// only on the UI thread.
					final List<Profile> reloadedFavorites = mProfileManager.getFavoriteFriendList(
							mSnsId, mUserId, true);
					final int reloadedCount = mProfileManager.getFriendCount(mSnsId,
							mUserId);
					dialog_Deleting_Dismiss();

					runOnUiThread(new Runnable() {
						public void run() {
							favoriteFriendListForDel.clear();
							is_multiselect = true;
							// The outer list is cleared before the reloaded list is added, keeping
							// index 0 as the only entry the adapter reads.
							favoriteFriendList.clear();
							favoriteFriend = reloadedFavorites;
							mFriendCount = reloadedCount;
							favoriteFriendList.add(favoriteFriend);
							fadapter.notifyDataSetChanged();
							if (favoriteFriend.size() <= 0) {
								notify = (TextView) findViewById(R.id.fave_notify);
								notify.setVisibility(View.VISIBLE);
							}
							setCommandBar();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					dialog_Deleting_Dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							favoriteFriendListForDel.clear();
							fadapter.notifyDataSetChanged();
							setCommandBar();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Sets isMainAccount by comparing the account facade's main user id for this service with the
	 * user id passed in the intent; a null main id counts as not main.
	 */
	private void isMainAccount() {
		String userId = accountManager.getUserId(mSnsId, true);
		Logging.d("shit", "FaveFriendsMainView userId=" + userId + " "
				+ mUserId + " " + isMainAccount);

		if (userId != null) {
			if (userId.equals(mUserId)) {
				isMainAccount = true;
			} else if (!userId.equals(mUserId)) {
				isMainAccount = false;
			}
		} else {
			isMainAccount = false;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare, so its items always match the current mode.
		menu.clear();

		if (is_checkbox_off) {
			menu.add(Menu.NONE, 1, 1, getString(R.string.select_all)).setIcon(
					R.drawable.ic_menu_select_all);
			menu.add(Menu.NONE, 2, 2, getString(R.string.deselect_all))
					.setIcon(R.drawable.ic_menu_deselect_all);

			// Select all is disabled once everything is selected (for example 5 of 5) and Deselect
			// all while nothing is selected; getItem(0) and getItem(1) are the two items just
			// added.
			if (favoriteFriendListForDel.size() == favoriteFriend.size()) {

				menu.getItem(0).setEnabled(false);
			} else {

				menu.getItem(0).setEnabled(true);
			}
			if (favoriteFriendListForDel.size() == 0) {

				menu.getItem(1).setEnabled(false);
			} else {

				menu.getItem(1).setEnabled(true);
			}

		} else {
			// Order values 3, 4, 5 place Settings, when present for the main account, between Home
			// and Log out even though its id is 5.
			menu.add(Menu.NONE, 3, 3, getString(R.string.menu_home)).setIcon(
					R.drawable.ic_menu_goto);
			if (isMainAccount) {
				menu.add(Menu.NONE, 5, 4, R.string.settings).setIcon(
						R.drawable.ic_menu_setting);
			}
			menu.add(Menu.NONE, 4, 5, getString(R.string.log_out)).setIcon(
					R.drawable.ic_menu_logout);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == 1) {
			if (is_checkbox_off) {
				is_select_all = true;
				// Cleared first so that selectAllProfile, which appends without checking, cannot
				// add a profile twice.
				favoriteFriendListForDel.clear();
				selectAllProfile();
				createCommandLineRemove(true);
				fadapter.notifyDataSetChanged();
			}
		} else if (item.getItemId() == 2) {
			if (is_checkbox_off) {
				is_select_all = false;
				createCommandLineRemove(false);
				favoriteFriendListForDel.clear();
				fadapter.notifyDataSetChanged();
			}
		} else if (item.getItemId() == 4) {
			// Log out asks for confirmation; only when authLogOut returns 1 does it open the
			// service's login action and, if the main account is marked main, reset its
			// preferences.
			AlertDialog ad = new AlertDialog.Builder(this).setPositiveButton(
					getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (accountManager.authLogOut(mSnsId, mUserId) == 1) {
								Intent logoutIntent = new Intent(
										UIConst.getSnsLoginAction(mSnsId));

								// CLEAR_TOP removes activities above the login screen in the task,
								// so the user cannot navigate back into this view.
								logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

								logoutIntent.putExtra("sns_id", mSnsId);
								logoutIntent
										.putExtra("login_required",
												true);
								logoutIntent.putExtra("logout", true);
								startActivity(logoutIntent);
								AccountInfo info = retrieveMainAccount();

								if (info != null) {
									if (info.isMain()) {
										settingFacade
												.initPreferencesForLogout(mSnsId);
									}
								}
							}
						}
					}).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
			// The custom title frame is given a fixed width of 233 units converted to pixels by
			// Util.convertToPixel.
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			fl.width = Util.convertToPixel(233, this);
			FrameLayout frame = new FrameLayout(this);
			View v = mInflater.inflate(R.layout.dialog_custom_title, null);
			((TextView) v.findViewById(R.id.dialog_custom_title_text))
					.setText(R.string.diag_log_out);
			frame.addView(v, fl);
			ad.setCustomTitle(frame);
			ad.show();
		} else if (item.getItemId() == 5) {
			Intent intent = new Intent();
			intent
					.setAction("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
			intent.putExtra("sns_id", mSnsId);
			startActivity(intent);
		} else if (item.getItemId() == 3) {
			// Home opens the service's menu action with CLEAR_TOP and the same service and user
			// ids.
			Intent intent = new Intent(UIConst.getMenuAction(mSnsId));
			intent.putExtra("sns_id", mSnsId);
			intent.putExtra("user_id", mUserId);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
		}
		return true;
	}

	/**
	 * Looks up the account record of the main user for this service, not of mUserId, and may set
	 * isMainAccount as a side effect; returns null when the facade or main user id is missing.
	 */
	private AccountInfo retrieveMainAccount() {
		AccountInfo info = null;
		if (accountManager != null) {
			String userId = accountManager.getUserId(mSnsId, true);
			if (userId != null) {

				if (userId.equals(mUserId)) {
					isMainAccount = true;
				}
				info = accountManager.getAccount(mSnsId, userId);
			}
		}

		return info;
	}

	/**
	 * In normal mode a tap opens the friend's profile screen; in selection mode it toggles the
	 * friend's selection and redraws the grid to update the check boxes.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Profile profile = fadapter.getChild(position);
		if (!is_checkbox_off) {
			String action = UIConst.getProfileAction(profile.getSnsId());
			Intent intent = new Intent(action);
			intent.putExtra("sns_id", profile.getSnsId());
			intent.putExtra("user_id", profile.getUserId());
			intent.putExtra("friends_id", profile.getOwnerId());
			startActivity(intent);
		} else {
			Logging.d("faveFriend",
					"onItemClick========" + profile.getOwnerId());
			addNRemoveProfile(profile);
			fadapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAccountUpdateListener != null) {
			accountManager.removeAccountListener(mAccountUpdateListener);
		}
	}

	/**
	 * Opens the friend picker, with a different item type when mSnsId is "tw", and finishes this
	 * activity so it is not left on the back stack.
	 */
	private void doAdd() {
		if (!mSnsId.equals("tw")) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");
			intent.putExtra("sns_id", mSnsId);
			intent.putExtra("user_id", mUserId);
			intent.putExtra("from_module", "fave");
			startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.twitter.friends");
			intent.putExtra("sns_id", mSnsId);
			intent.putExtra("user_id", mUserId);
			intent.putExtra("from_module", "fave");
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Renders the inner list at index 0 of favoriteFriendList; getCount and getChild both ignore
	 * the list handed to the superclass constructor except through that shared field.
	 */
	public class FaveFriendsAdapter extends ArrayAdapter<List<Profile>> {
		private LayoutInflater mInflater;
		private int mTextViewResourceId;

		public FaveFriendsAdapter(Context context, int textViewResourceId,
				List<List<Profile>> objects) {
			super(context, textViewResourceId, objects);
			mTextViewResourceId = textViewResourceId;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return favoriteFriendList.size() > 0 ? favoriteFriendList.get(0)
					.size() : 0;
		}

		/**
		 * Returns null when no inner list exists or it is empty; otherwise the profile at
		 * position, which must be in range.
		 */
		public Profile getChild(int position) {

			if (favoriteFriendList.size() > 0) {
				List<Profile> child = favoriteFriendList.get(0);
				if (child.size() > 0) {
					return child.get(position);
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated for every call, so convertView is never reused and each
			// ImageView belongs to one position.
			View view = mInflater.inflate(mTextViewResourceId, parent, false);
			TextView userNameView = (TextView) view
					.findViewById(R.id.item_name);
			ImageView friendIconView = (ImageView) view
					.findViewById(R.id.item_friend_icon);
			CheckBox checkOffView = (CheckBox) view
					.findViewById(R.id.item_check_off);

			ProgressBar progressViewAvatar = (ProgressBar) view
					.findViewById(R.id.fl_progress1);

			Profile profile = getChild(position);
			if (profile != null) {
				Bitmap avatar = null;
				// The owner id tag lets sendFetchImageMessage and mHandler know which avatar this
				// view should show.
				friendIconView.setTag(profile.getOwnerId());
				SoftReference<Bitmap> avatarRef;
				synchronized (im_oImageCache) {
					avatarRef = im_oImageCache.get(profile.getOwnerId());
				}
				if (avatarRef != null) {
					avatar = avatarRef.get();
					// A cleared soft reference is removed so the next lookup treats the avatar as
					// not cached and fetches it again.
					if (avatar == null) {
						synchronized (im_oImageCache) {
							im_oImageCache.remove(profile.getOwnerId());
						}
					}
				}
				if (avatar != null) {
					friendIconView.setImageBitmap(avatar);
					progressViewAvatar.setVisibility(View.GONE);
				} else {

					// Until the fetch completes the cell shows the service's no-image placeholder.
					progressViewAvatar.setVisibility(View.GONE);
					friendIconView.setImageResource(UIConst
							.getNoImageResourceId(mSnsId));
					sendFetchImageMessage(friendIconView);
				}

				if (is_checkbox_off) {
					checkOffView.setVisibility(View.VISIBLE);
					// The checked state is set before the change listener is attached below, so
					// restoring it from the selection does not toggle the selection again.
					Boolean isChecked = checkProfile(profile);
					checkOffView.setChecked(isChecked);
				} else {
					checkOffView.setVisibility(View.GONE);
				}

				String displayName = profile.getDisplayName();
				SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
				// The display name is shown when present, otherwise the user name; substring(0,
				// length) keeps the whole string.
				if (displayName != null) {
					int dMaxlength = displayName.length();
					userNameView.setText(displayName.substring(0, dMaxlength));
				} else {
					String userName = profile.getUserName();
					int uMaxlength = profile.getUserName().length();
					userNameView.setText(userName.substring(0, uMaxlength));
				}
				if (displayName != null) {
					stringBuilder.append(displayName + " ");
					stringBuilder.setSpan(new ForegroundColorSpan(Color
							.rgb(59, 89, 152)), 0, displayName.length(),
							256);
					stringBuilder
							.setSpan(new StyleSpan(Typeface.BOLD), 0,
									displayName.length(),
									256);
				}
				checkOffView.setTag(profile);
				// Toggling the check box itself also updates the selection, using the profile
				// stored in the box's tag.
				checkOffView
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {

								Profile checkedProfile = (Profile) buttonView
										.getTag();
								addNRemoveProfile(checkedProfile);
							}
						});

			}
			return view;
		}
	}

	/**
	 * Reports whether a profile with the same get_id is in the selection; used to restore check
	 * box state when cells are redrawn.
	 */
	public Boolean checkProfile(Profile profile) {
		for (int i = 0; i < favoriteFriendListForDel.size(); i++) {

			if (favoriteFriendListForDel.get(i).get_id() == profile.get_id()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends every current favorite to the selection; callers clear it first.
	 */
	public void selectAllProfile() {
		for (int i = 0; i < favoriteFriend.size(); i++) {

			Profile profile = favoriteFriend.get(i);
			favoriteFriendListForDel.add(profile);

		}
	}

	/**
	 * Toggles a profile's selection and returns true if it was added. The command bar is rebuilt
	 * only when the selection crosses empty: the first add enables Remove, and the removal that
	 * leaves it empty disables it.
	 */
	public Boolean addNRemoveProfile(Profile profile) {
		for (int i = 0; i < favoriteFriendListForDel.size(); i++) {

			if (favoriteFriendListForDel.get(i).get_id() == profile.get_id()) {
				favoriteFriendListForDel.remove(profile);
				Logging.d("faveFriend", "ischekcd=false======="
						+ favoriteFriendListForDel.size());
				if (favoriteFriendListForDel.size() == 0) {
					createCommandLineRemove(false);
				}

				return false;
			}
		}
		if (favoriteFriendListForDel.size() == 0) {
			createCommandLineRemove(true);
		}
		favoriteFriendListForDel.add(profile);
		return true;
	}

	/**
	 * Starts one worker thread per uncached avatar; views without an owner id tag are skipped.
	 */
	private void sendFetchImageMessage(ImageView pm_oImageView) {
		String lm_sOwnerId = (String) pm_oImageView.getTag();

		if (lm_sOwnerId != null) {
			Thread action = new Thread(new ImageLoader(lm_sOwnerId,
					pm_oImageView));
			action.start();
		}
	}

	/**
	 * Fetches one avatar off the UI thread, caches it and posts the target view to mHandler;
	 * nothing is posted when the activity is finishing or the fetch returns null.
	 */
	private class ImageLoader implements Runnable {
		String lm_sOwnerId;
		ImageView lm_imgAvatar;

		public ImageLoader(String pm_sOwnerId, ImageView pm_imgAvatar) {
			lm_sOwnerId = pm_sOwnerId;
			lm_imgAvatar = pm_imgAvatar;
		}

		public void run() {
			if (!isFinishing()) {
				Bitmap lm_oAvatarImage = mProfileManager.getProfileAvatar(
						mSnsId, mUserId, lm_sOwnerId, null);
				if (lm_oAvatarImage != null) {
					synchronized (im_oImageCache) {
						im_oImageCache.put(lm_sOwnerId, new SoftReference<Bitmap>(
								lm_oAvatarImage));
					}
					Message msg = new Message();
					msg.what = FETCH_IMAGE_MSG;
					msg.obj = lm_imgAvatar;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Created at field initialization, so it handles messages on the looper of the thread that
	 * constructs the activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case FETCH_IMAGE_MSG:
					ImageView imageView = (ImageView) msg.obj;
					if (imageView != null) {
						String userId = (String) imageView.getTag();
						if (userId != null) {
							SoftReference<Bitmap> photoRef;
							synchronized (im_oImageCache) {
								photoRef = im_oImageCache.get(userId);
							}
							if (photoRef != null) {
								Bitmap photo = photoRef.get();
								// The bitmap may have been reclaimed between caching and handling;
								// the stale entry is removed and the view keeps its placeholder.
								if (photo == null) {
									synchronized (im_oImageCache) {
										im_oImageCache.remove(userId);
									}
									break;
								}

								synchronized (imageView) {
									String currentUserId = (String) imageView
											.getTag();
									// The tag is checked again so a bitmap is only applied if the
									// view still belongs to the owner id it was fetched for.
									if (currentUserId.equals(userId)) {
										imageView.setImageBitmap(photo);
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

	/**
	 * Posted through runOnUiThread so the progress dialog is created and shown on the UI thread.
	 */
	private void dialog_Deleting() {
		runOnUiThread(new Runnable() {
			public void run() {
				Logging.d("CTY", "DELETE DIALOG ~~!");
				mProgressHelpDialog = new ProgressDialog(FaveFriendsMainView.this);
				mProgressHelpDialog.setMessage(getResources().getString(R.string.deleting));
				mProgressHelpDialog.setIndeterminate(true);
				mProgressHelpDialog.setCancelable(false);
				mProgressHelpDialog.show();
			}
		});
	}

	/**
	 * Posted through runOnUiThread because doDeleteProfile calls it from its worker thread; the
	 * null check covers the case where no dialog was created.
	 */
	private void dialog_Deleting_Dismiss() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressHelpDialog != null) {
					mProgressHelpDialog.dismiss();
				}
			}
		});
	}

}
