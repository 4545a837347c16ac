/*
 * Lists the mutual friends of two users, page by page. onCreate registers this activity as a
 * friend-entry listener and requests page 1. Entries whose friend type is TAG are added to the
 * adapter on the UI thread, and each one starts a thread that fetches its avatar into mAvatars and
 * redraws the list. A finished page with more to come bumps mPage and requests the next page. The
 * listener is removed in onDestroy.
 */
package com.lge.sns.client.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Util;

import java.util.HashMap;

/**
 * Lists the friends the user ("user_id") shares with another person ("friend_userid"). The pages
 * of getMutualFriendList arrive through FriendEntryUpdateListener under this class's friend type;
 * each finished page that has more asks for the next one. A tap opens that friend's profile.
 */
public class MutualFriendsView extends Sns_Lime_Common_Activity implements
		IProfileFacade.FriendEntryUpdateListener, AdapterView.OnItemClickListener {

	private static final String TAG = "MutualFriendsView";
	private IProfileFacade mProfileFacade;
	private String mSnsId;
	private String mUserId;
	private String mFriendUserId;
	/**
	 * Pages start at 1. The page number changes only inside runOnUiThread.
	 */
	private int mPage = 1;
	private MutualFriendsAdapter mAdapter;
	/**
	 * Avatars by owner id, filled off the UI thread.
	 */
	private final HashMap<String, Bitmap> mAvatars = new HashMap<String, Bitmap>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitleBarStyle(0);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mSnsId = intent.getStringExtra("sns_id");
		mUserId = intent.getStringExtra("user_id");
		mFriendUserId = intent.getStringExtra("friend_userid");
		ExceptionManager.processEnvCheck(this, mSnsId, mUserId);

		mTitle.setTitleText(getString(R.string.mutual_friends));
		mTitle.setTitleIcon(mSnsId);
		mTitle.setTitleBackground(UIConst.getTitleResourceId(mSnsId));
		hideCmdBarLayout();

		ListView list = new ListView(this);
		mAdapter = new MutualFriendsAdapter(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		getMainLayout().addView(list, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mProfileFacade = SnsManager.getInstance().getProfile(this);
		// Registered before the first request, so page 1's entries reach this activity.
		mProfileFacade.addFriendEntryUpdateListener(mSnsId, this);
		requestPage();
	}

	private void requestPage() {
		try {
			// TAG is passed as the friend type, and the callbacks compare against it to keep only
			// this screen's entries.
			mProfileFacade.getMutualFriendList(mSnsId, mUserId, mFriendUserId, mPage, TAG);
		} catch (SnsException e) {
			// A failure thrown during the request is handled here. Failures reported later arrive
			// through onFriendEntryFail.
			ExceptionManager.processException(this, e, mSnsId, mUserId);
		}
	}

	public void onFriendEntryStarted(String friendType) {
	}

	public void onFriendEntryUpdated(final FriendEntry friendEntry) {
		// Entries of other friend types, delivered to listeners on the same sns id, are ignored.
		if (!TAG.equals(friendEntry.getFriendType())) {
			return;
		}
		// The adapter is changed only on the UI thread, and ArrayAdapter.add also notifies the
		// list.
		runOnUiThread(new Runnable() {
			public void run() {
				mAdapter.add(friendEntry);
			}
		});
		// One thread is started per entry. A null photo adds nothing, so that row keeps the
		// placeholder.
		new Thread(new Runnable() {
			public void run() {
				Bitmap photo = mProfileFacade.getProfileAvatar(mSnsId, mUserId,
						friendEntry.getOwnerId(), friendEntry.getAvatarUrl());
				if (photo != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							// Avatars are keyed by owner id, so entries with the same owner id
							// show the same avatar.
							mAvatars.put(friendEntry.getOwnerId(), photo);
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}

	public void onFriendEntryFinished(String friendType, boolean hasMore) {
		// For example, when page 1 finishes with hasMore true, page 2 is requested. Once hasMore
		// is false, no further request is made.
		if (TAG.equals(friendType) && hasMore) {
			runOnUiThread(new Runnable() {
				public void run() {
					mPage++;
					requestPage();
				}
			});
		}
	}

	public void onFriendEntryFail(String friendType, final SnsException se) {
		// Only failures of this screen's friend type are reported to the user.
		if (TAG.equals(friendType)) {
			runOnUiThread(new Runnable() {
				public void run() {
					ExceptionManager.processException(MutualFriendsView.this, se, mSnsId, mUserId);
				}
			});
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(UIConst.getProfileAction(mSnsId));
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		// The profile opened is the tapped entry's owner id, viewed as the current user.
		intent.putExtra("friends_id", mAdapter.getItem(position).getOwnerId());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mProfileFacade is null when onCreate did not get as far as registering, so nothing is
		// removed.
		if (mProfileFacade != null) {
			mProfileFacade.removeFriendEntryUpdateListener(mSnsId, this);
		}
	}

	/**
	 * One profile_mutual_friends_list_item row a friend: the avatar, or the placeholder until it
	 * arrives, and the display name, or the user name when that is empty.
	 */
	private class MutualFriendsAdapter extends ArrayAdapter<FriendEntry> {
		private final LayoutInflater mInflater;

		MutualFriendsAdapter(Context context) {
			super(context, R.layout.profile_mutual_friends_list_item);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, which is why both branches below set the image: otherwise a
			// reused row could keep another friend's avatar.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.profile_mutual_friends_list_item, parent, false);
			}
			FriendEntry entry = getItem(position);
			Bitmap photo = mAvatars.get(entry.getOwnerId());
			ImageView image = (ImageView) convertView.findViewById(R.id.mutual_friend_image);
			if (photo != null) {
				image.setImageBitmap(photo);
			} else {
				image.setImageResource(UIConst.getNoImageResourceId(mSnsId));
			}
			// An empty display name falls back to the user name.
			String name = entry.getDisplayName();
			((TextView) convertView.findViewById(R.id.mutual_friend_name)).setText(
					Util.isEmpty(name) ? entry.getUserName() : name);
			return convertView;
		}
	}
}
