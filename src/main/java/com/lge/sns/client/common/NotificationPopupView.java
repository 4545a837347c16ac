/*
 * Pops up an incoming message with the sender as the title, an optional subject line and the
 * message body, all taken from the launching intent. onResume also looks up the recipient's
 * profile for phone numbers, and these decide whether a call button appears. The positive button
 * opens a reply screen for "tw" or the message list for other networks, then finishes. Call opens
 * the dialer, and close finishes. Each resume cancels the old dialog and builds it again, and
 * onNewIntent replaces the intent so the newest message is shown.
 */
package com.lge.sns.client.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.message.twitter.DirectMessageSend;

/**
 * 메세지 수신에 따른 팝업 창을 표시한다.
 * 
 * @see android.app.Activity
 */
public final class NotificationPopupView extends Activity {
	/** Unique keys */
	public final String KEY_SNS_ID = "sns_id";
	/**
	 * These keys name intent extras that are read here or passed on to the screen launched next.
	 */
	public final String KEY_FRIEND_ID = "friend_userid";
	public final String KEY_THREAD_ID = "thread_id";
	public final String KEY_SENDER_NAME = "sender_name";
	public final String KEY_RECIPIENT_ID = "recipient_id";
	public final String KEY_FRIEND_NAME = "display_name";

	/** 수신한 메시지 처리를 위한 변수 */
	private String mSnsId, mUserId, mThreadId, mSenderName, mRecipientId;
	private String title, content;
	
	private IProfileFacade profileFacade;
	/**
	 * These start empty, so a failed profile lookup on the first resume leaves no call button; a
	 * failure on a later resume keeps the numbers from the previous one.
	 */
	private String phoneNumber = "";
	private String otherPhoneNumber = "";

	/** Get AlertDialog instance */
	private AlertDialog ad;
	private Context ctx;

	private final SnsManager snsManager = SnsManager.getInstance();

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

		// intent 로 부터 데이타 획득
		mSnsId = iIntent.getStringExtra(KEY_SNS_ID);
		mUserId = iIntent.getStringExtra("user_id");
		mThreadId = iIntent.getStringExtra(KEY_THREAD_ID);
		mSenderName = iIntent.getStringExtra(KEY_SENDER_NAME);
		mRecipientId = iIntent.getStringExtra(KEY_RECIPIENT_ID);
		title = iIntent.getStringExtra("title");
		content= iIntent.getStringExtra("content");

		// snsId에 따른 button text 
		int iTempID;
		// sns_id must be present, or equals throws before any dialog is built. "tw" gets the reply
		// label and every other id gets read.
		if (mSnsId.equals("tw")) {
			iTempID = R.string.reply;
		} else {
			iTempID = R.string.read;
		}
		
		// facade 
		try {
			profileFacade = snsManager.getProfile(getApplicationContext());
			// mRecipientId picks the profile whose numbers are offered. Any exception here,
			// including one caused by a null profile, is caught and only printed.
			Profile profile = profileFacade.getProfile(mSnsId, mUserId, mRecipientId);
			phoneNumber = profile.getPhoneNumber();
			otherPhoneNumber = profile.getOtherPhoneNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Kept in a field because the positive listener builds its explicit DirectMessageSend
		// intent from it after onResume has returned.
		ctx = getApplicationContext();
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// dialog builder
		AlertDialog.Builder adb=new AlertDialog.Builder(this);
		adb.setPositiveButton(iTempID,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						Intent intent = null;

						// snsId에 따라 해당 액티비티로 처리
						if (mSnsId.equals("tw")) {
							intent = new Intent(ctx, DirectMessageSend.class);
							intent.setAction("com.lge.sns.message.intent.action.MESSAGE_INBOX");
							intent.putExtra(KEY_SNS_ID, mSnsId);
							intent.putExtra("user_id", mUserId);
							intent.putExtra(KEY_FRIEND_ID, mRecipientId);
							intent.putExtra(KEY_FRIEND_NAME, mSenderName);
						} else {
							intent = new Intent(Intent.ACTION_VIEW);
							// For networks other than "tw" the target is found by MIME type rather
							// than by class, and the message is passed as unread with an empty
							// body.
							intent.setType("vnd.lge.cursor.item/vnd.lge.sns.snmessage.messagelist");
							intent.putExtra(KEY_SNS_ID, mSnsId);
							intent.putExtra("user_id", mUserId);
							intent.putExtra(KEY_THREAD_ID, mThreadId);
							intent.putExtra(KEY_RECIPIENT_ID, mRecipientId);
							intent.putExtra("title", title);
							intent.putExtra("unread", 1);
							intent.putExtra("body", "");
						}
						intent.putExtra("toWhere", "notification");
						intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

						startActivity(intent);
						finish();
					}
				});
		
		// Call 버튼 추가 (있을 경우만)
		if ((phoneNumber != null && !phoneNumber.equals("")) 
				|| (otherPhoneNumber != null && !otherPhoneNumber.equals(""))) {
			
			// Added only when at least one of the two numbers is non-null and non-empty. For
			// example, phoneNumber "555" with an empty otherPhoneNumber shows the button and dials
			// tel:555.
			adb.setNeutralButton(R.string.call,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// Open the dialer with the phone number
					String phNum = ""; 
					// otherPhoneNumber wins whenever it is non-empty, and phoneNumber is the
					// fallback; the activity is not finished here.
					if( otherPhoneNumber != null && !otherPhoneNumber.equals("") ) {
						phNum = otherPhoneNumber ;
					} 
					else {
						phNum = phoneNumber ;
					}
	
					Intent intent = new Intent(android.content.Intent.ACTION_DIAL, 
							Uri.parse("tel:"+phNum));
					startActivity(intent);
					return;
				}
			});
		}
		
		adb.setNegativeButton(R.string.close,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		
		// Marked cancelable, so the back key can dismiss the dialog without running any button
		// listener.
		adb.setCancelable(true);
		
		// Get AlertDialog instance.
		ad = adb.create();

		// icon	
		ad.setIcon(UIConst.getMsgNotiIconID(mSnsId));
		
		// title
		ad.setTitle(mSenderName);

		// custom view
		View v = inflater.inflate(R.layout.dialog_custom_title_subtitle, null);
	
		// subtitle
		if(title != null && !title.equals("")) {
			((TextView)v.findViewById(R.id.dialog_custom_title_text)).setText(title);
		} 
		else {
			((TextView)v.findViewById(R.id.dialog_custom_title_text)).setVisibility(View.GONE);
		}
		
		// body text
		((TextView)v.findViewById(R.id.dialog_custom_body_text)).setText(content);
		
		// AlertDialog. Building
		ad.setView(v);
		// The title line is hidden when the title is null or empty, so only the body line with
		// content shows.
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
        // onResume runs after this and reads the replaced intent, so the popup is rebuilt for the
        // new message.
        setIntent(intent);                                             
    }

}
