/*
 * Announces several new messages in a dialog whose title carries the "count" extra and whose icon
 * depends on "sns_id". It follows the same lifecycle as the friend request popup. onResume cancels
 * any old dialog and builds a new one from getIntent(), onPause cancels it, and losing window
 * focus finishes the activity. The read button starts the message list action that UIConst picks
 * for the network id and passes the ids along; close just finishes.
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
import com.lge.sns.util.Logging;

/**
 * 여러 개의 새 메시지 수신을 알리는 확인 창을 표시한다.
 * 
 * @see android.app.Activity
 */
public final class NotiMultiPopupView extends Activity {
	private AlertDialog ad;
	private String mSnsId, mUserId;
	private int count;
	private Context ctx;

	public final String KEY_SNS_ID = "sns_id";
	public static String KEY_FRIEND_ID = "friend_userid";
	public final String KEY_THREAD_ID = "thread_id";
	public final String KEY_SENDER_NAME = "sender_name";
	public final String KEY_RECIPIENT_ID = "recipient_id";
	public final String KEY_FRIEND_NAME = "display_name";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (ad != null)
			ad.cancel();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (ad != null)
			ad.cancel();

		setContentView(R.layout.notification_blank);

		Intent iIntent = getIntent();

		mSnsId = iIntent.getStringExtra("sns_id");
		mUserId = iIntent.getStringExtra("user_id");
		count = iIntent.getIntExtra("count", 0);

		Logging.d("NotiMultiPopupView", "mSnsId= " + mSnsId);
		Logging.d("NotiMultiPopupView", "mUserUd= " + mUserId);

		ctx = getApplicationContext();
		ad = new AlertDialog.Builder(this).setPositiveButton(R.string.read,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The intent is implicit, so only the action string from UIConst selects
						// the activity that receives it.
						Intent intent = new Intent(
								UIConst.getPlatformMessageListAction(mSnsId));
						intent.putExtra(KEY_SNS_ID, mSnsId);
						intent.putExtra("user_id", mUserId);
						intent.putExtra("toWhere", "notification");
						// FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the launched list out of the
						// recent tasks screen, and finish() then closes this popup behind it.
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

		// A missing "count" extra falls back to 0 and becomes the format argument of the title
		// string.
		String sMsg = getString(R.string.noti_new_messages, count);

		ad.setIcon(UIConst.getMsgNotiIconID(mSnsId));
		ad.setTitle(sMsg);
		ad.show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent matters because onResume runs after onNewIntent and reads
		// its extras through getIntent().
		setIntent(intent);

	}
}
