/*
 * Shows a confirmation dialog that tells the user how many friend requests have arrived, using the
 * "sns_id", "user_id" and "count" extras of the launching intent. Each onResume builds the dialog
 * again from the current intent, and onNewIntent swaps that intent in first, so a repeated
 * notification updates the text. The view button opens the friend request list in FeedList and
 * then finishes the activity; the close button only finishes it.
 */
package com.lge.sns.client.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lge.sns.R;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.feed.FeedList;

/**
 * 친구요청을 위한 확인 창을 표시한다.
 * 
 * @see android.app.Activity
 */
public final class NotiMultiFriendRequestPopupView extends Activity {
	private AlertDialog ad;
	private String mSnsId, mUserId;
	private int count;
	private Context ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any dialog left from an earlier resume is cancelled first, so only one dialog is showing
		// at a time.
		if (ad != null)
			ad.cancel();

		setContentView(R.layout.notification_blank);

		Intent iIntent = getIntent();

		mSnsId = iIntent.getStringExtra("sns_id");
		mUserId = iIntent.getStringExtra("user_id");
		// A missing "count" extra reads as 0, and that value is passed as the format argument of
		// the message string.
		count = iIntent.getIntExtra("count", 0);

		String sMsg = getString(R.string.noti_multi_friend_request, count);
		ctx = getApplicationContext();

		ad = new AlertDialog.Builder(this).setPositiveButton(R.string.view,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(ctx, FeedList.class);
						intent.setAction("com.lge.sns.feed.intent.action.VIEW_FRIEND_REQUEST");
						intent.putExtra("sns_id", mSnsId);
						intent.putExtra("user_id", mUserId);
						intent.putExtra("toWhere", "notification");
						intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton(R.string.close,

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).create();

		ad.setIcon(UIConst.getFriendNotiIconID(mSnsId));
		ad.setTitle(sMsg);

		ad.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (ad != null)
			ad.cancel();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Any loss of window focus ends the activity; finishing also runs onPause, which cancels
		// the dialog.
		if (!hasFocus) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

	}
}
