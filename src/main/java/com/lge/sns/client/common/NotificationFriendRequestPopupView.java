/*
 * Lets the user accept or ignore a single friend request straight from a notification. onResume
 * reads the network id, the user, the requester's display name and the request and requester ids
 * from the intent. It then builds a three-button dialog with a custom body view and shows it.
 * Accept and ignore both go through responseFriendRequestSummit, which hands the answer to the
 * profile facade and, if that call returns normally, cancels the network's friend notification
 * before the activity finishes. Close finishes without answering.
 */
package com.lge.sns.client.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.client.UIConst;
import com.lge.sns.util.Logging;

/**
 * 친구요청을 위한 확인 창을 표시한다.
 * 
 * @see android.app.Activity
 */
public final class NotificationFriendRequestPopupView extends Activity {
	private AlertDialog ad;
	private String mSnsId, mUserId;
	private String displayName;
	private String requestId;
	private String requesterId;
	private IProfileFacade mProfileFacade;
	private static SnsManager snsManager = SnsManager.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		displayName =  iIntent.getStringExtra("display_name");
		requestId = iIntent.getStringExtra("requestId");
		requesterId = iIntent.getStringExtra("requesterId");
		String sMsg = "";
	
		// The sns_id extra must be present, or equalsIgnoreCase throws a NullPointerException. Any
		// id other than "fb" or "ms" leaves the body text empty.
		if(mSnsId.equalsIgnoreCase("fb")) {
			sMsg = getString(R.string.noti_friend_reqeust_message_fb, displayName);
		} else if(mSnsId.equalsIgnoreCase("ms")) {
			sMsg = getString(R.string.noti_friend_reqeust_message_ms, displayName);
		}

		Logging.d("FriendRequestPopupView", "requestId= " + requestId);
    	// The facade is fetched on each resume before the dialog exists, so the button handlers
    	// always find it set.
    	mProfileFacade = snsManager.getProfile(this);
	
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		
		ad = new AlertDialog.Builder(this).setPositiveButton(R.string.accept,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// finish() runs after responseFriendRequestSummit returns, whatever the
						// outcome of the request.
						responseFriendRequestSummit(true);
						finish();
					}

					

				}).setNeutralButton(R.string.ignore,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						responseFriendRequestSummit(false);
						finish();
					}
				})
				.setNegativeButton(R.string.close,

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).create();

		ad.setIcon(UIConst.getFriendNotiIconID(mSnsId));
		// The fixed title goes in the dialog's own title bar, so the title line of the custom view
		// is hidden and only its body line carries the message with the requester's name.
		ad.setTitle(R.string.noti_friend_request);
		// custom view
		View v = inflater.inflate(R.layout.dialog_custom_title_subtitle, null);
	
		// title
		((TextView)v.findViewById(R.id.dialog_custom_title_text)).setVisibility(View.GONE);
		
		// subtitle
		((TextView)v.findViewById(R.id.dialog_custom_body_text)).setText(sMsg);
		
		ad.setView(v);
		ad.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (ad != null)
			ad.cancel();

	}
	
	/**
	 * response to friend request
	 * @param accept
	 */
	private void responseFriendRequestSummit(boolean accept) {
		// Only ServerConnectFail and InvalidResponseException are caught. In either case the
		// failure is logged and the notification stays posted, while any other exception from the
		// facade passes on to the click handler.
		Logging.d("FriendRequestPopupView", "::responseFriendRequestSummit - " + accept + ", " + requestId);
		try {
			mProfileFacade.respondToFriendRequest(mSnsId, mUserId, requesterId, requestId, accept);
			NotificationManager notifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// The notification id comes from the network id alone, so this cancel applies to that
			// network's friend notification as a whole.
			notifyManager.cancel(UIConst.getFriendNotiID(mSnsId));
			Logging.d("FriendRequestPopupView", "::Success to process Friend Request");
		} catch (ServerConnectFail e) {
			Logging.d("FriendRequestPopupView", "::Fail to process Friend Request");
			e.printStackTrace();
		} catch (InvalidResponseException e) {
			Logging.d("FriendRequestPopupView", "::Fail to process Friend Request");
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing window focus finishes the activity, and onPause then cancels the dialog.
		if (!hasFocus) {
			finish();
		}
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after this and reads the replaced intent, so the dialog is rebuilt for the
        // newest request.
        setIntent(intent);                                             
    }
}
