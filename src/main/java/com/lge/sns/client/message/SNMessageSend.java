/*
 * Activity for composing and sending a message with a subject, a body and one or more recipients.
 * onCreate reads the launching intent and checks the login state. It then forwards non-"fb"
 * services elsewhere, starts a login flow that later re-enters through onActivityResult, or goes
 * straight to init. The recipient field holds comma-separated display names, which are resolved to
 * owner IDs through im_oFriendNameValueList. That map is filled by loadFriendList on a worker
 * thread and by contact-picker results, and the resolved IDs are kept in
 * im_oSelectedRecipientList. createCmdBar enables or disables sending; validateMessage decides
 * whether to send, confirm or warn; sendMessage posts the message on a background thread.
 */
package com.lge.sns.client.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SNMessageSend extends Sns_Lime_Common_Activity {
	private static final String TAG = "SNMessageSendView";

	/**
	 * Request code for the login activity; the contact picker uses request code 0, and
	 * onActivityResult tells the two apart.
	 */
	private static final int REQUEST_LOGIN = 100;

	private static final int DIALOG_VALIDATE_RECIPIENT = 1;

	private String mUserId;

	private String mSnsId;

	private IAccountFacade mAccountFacade = null;
	
	private IMessageFacade mMessageFacade = null;

	private IProfileFacade mProfileFacade = null;

	private LayoutInflater im_oInflater;

	private LinearLayout im_oMainLayout = null;

	private EditText im_edtSubject;
	private EditText im_edtMessage;

	private MultiAutoCompleteTextView im_edtRecipient;

	private ArrayAdapter<String> im_oAdapter;

	/**
	 * Owner IDs of the current recipients. They are rebuilt from the recipient text on every edit,
	 * but they start with any IDs passed in the intent.
	 */
	private ArrayList<String> im_oSelectedRecipientList = null;
	private ArrayList<String> im_sFriendNameList = null;
	/**
	 * Maps each shown display name, with a suffix if it was a duplicate, to its owner ID. It is
	 * written by the loadFriendList worker thread and by onActivityResult on the UI thread.
	 */
	private Hashtable<String, String> im_oFriendNameValueList = null;

	private AccountInfo im_oAccountInfo = null;

	private AccountUpdateListener mAccountUpdateListener;

	/**
	 * Armed by a DEL key-down in the recipient field and consumed by the next onTextChanged, which
	 * then selects the whole token under the cursor.
	 */
	boolean im_bIsDeleteKey = false;
	/**
	 * Mirrors whether the send command is enabled; the DPAD-center and CALL key paths only call
	 * validateMessage while it is true.
	 */
	boolean im_bIsSendKey = false;

	/**
	 * Created while the activity is constructed, so posted runnables run on that thread;
	 * loadFriendList uses it to touch the adapter.
	 */
	private Handler mHandler = new Handler() {
	};

	public void onCreate(Bundle savedInstanceState) {
		setTitleBarStyle(4);
		super.onCreate(savedInstanceState);

		im_oSelectedRecipientList = new ArrayList<String>();
		im_sFriendNameList = new ArrayList<String>();
		im_oFriendNameValueList = new Hashtable<String, String>();

		Logging.d(TAG, "onCreate");

		mAccountFacade = SnsManager.getInstance().getAccount(this);
		mMessageFacade = SnsManager.getInstance().getMessage(this);
		mProfileFacade = SnsManager.getInstance().getProfile(this);

		im_oMainLayout = getMainLayout();
		im_oInflater = LayoutInflater.from(this);

		// Clears any existing children so only one copy of the send layout is inflated into the
		// main layout.
		if (im_oMainLayout.getChildCount() != 0) {
			im_oMainLayout.removeAllViews();
		}

		im_oMainLayout.addView(im_oInflater.inflate(R.layout.msg_view_send, im_oMainLayout, false));

		Intent intent = getIntent();
		// The "from" extra selects which set of extra keys is read (snake_case for "sns",
		// camelCase otherwise); a missing value is treated as "sns".
		String lm_sFromSvc = intent.getStringExtra("from");

		if (Util.isEmpty(lm_sFromSvc))
			lm_sFromSvc = "sns";

		if (lm_sFromSvc.equalsIgnoreCase("sns")) {
			mSnsId = intent.getStringExtra("sns_id");
			mUserId = intent.getStringExtra("user_id");

			if (Util.isEmpty(mSnsId))
				mSnsId = "fb";

			// A checkLogIn result of 0 counts as logged out. The login activity is started and
			// init is deferred until onActivityResult receives REQUEST_LOGIN.
			if (Util.isEmpty(mUserId) || mAccountFacade.checkLogIn(mSnsId, mUserId) == 0) {
				authLogIn();
				return;
			}
		} else {
			mSnsId = intent.getStringExtra("snsId");
			mUserId = intent.getStringExtra("userId");

			if (Util.isEmpty(mSnsId)) {
				Logging.d(TAG, ">> svc:" + lm_sFromSvc + " >> snsId is null");
				finish();
				return;
			}

			// Only "fb" is composed here; other service ids are forwarded through
			// redirectMessageSend and this activity closes.
			if (!mSnsId.equalsIgnoreCase("fb")) {
				redirectMessageSend();
				finish();
				return;
			}

			if (Util.isEmpty(mUserId) || mAccountFacade.checkLogIn(mSnsId, true) == 0) {
				authLogIn();
				return;
			}
		}

		// Reached only when the login check passes, so onDestroy must null-check the listener on
		// every other path.
		mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
		mAccountFacade.addAccountListener(mAccountUpdateListener);

		init();

	}

	/**
	 * Rereads the intent because it runs both from onCreate and after a successful login from
	 * onActivityResult.
	 */
	private void init() {
		Intent intent = getIntent();
		String lm_sFromSvc = intent.getStringExtra("from");

		if (Util.isEmpty(lm_sFromSvc))
			lm_sFromSvc = "sns";

		String lm_sRecipientId;
		String lm_sDisplayName;

		if (lm_sFromSvc.equalsIgnoreCase("sns")) {
			lm_sRecipientId = intent.getStringExtra("friend_userid");
			lm_sDisplayName = intent.getStringExtra("display_name");
		} else {
			lm_sRecipientId = intent.getStringExtra("recipientId");
			lm_sDisplayName = intent.getStringExtra("recipientName");
		}

		String lm_sSubject = intent.getStringExtra("subject");
		String lm_sBody = intent.getStringExtra("body");

		// Recipient IDs arrive comma-separated, e.g. "12,34" gives two tokens that are added to
		// the selected list further down.
		String[] lm_sRecipientIds = Util.getTokens(lm_sRecipientId, ",");

		// On the login path the intent may carry no user id, so it is fetched from the account
		// facade for the service.
		if (Util.isEmpty(mUserId)) {
			mUserId = mAccountFacade.getUserId(mSnsId, true);
		}

		im_edtSubject = (EditText) findViewById(R.id.edt_subject);
		if (!Util.isEmpty(lm_sSubject)) {
			im_edtSubject.setText(lm_sSubject);
		}

		im_edtMessage = (EditText) findViewById(R.id.edt_message);
		if (!Util.isEmpty(lm_sBody)) {
			im_edtMessage.setText(lm_sBody);
		}

		im_edtSubject.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable pm_oInput) {
				// Sending is offered only when the subject and message are both non-blank after
				// trimming and at least one recipient ID is resolved.
				int lm_iInputLength = pm_oInput.toString().trim().length();
				if (lm_iInputLength > 0 && im_edtMessage.getText().toString().trim().length() > 0
						&& im_oSelectedRecipientList.size() > 0) {
					createCmdBar(true);
				} else {
					createCmdBar(false);
				}
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});

		// DPAD-center key-down is always consumed here, but it triggers validation only when
		// sending is enabled.
		im_edtSubject.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean lm_bReturnValue = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (im_bIsSendKey)
							validateMessage();
						lm_bReturnValue = true;
					}
					break;
				}
				return lm_bReturnValue;
			}
		});

		Button lm_btnContact = (Button) findViewById(R.id.btn_contact);
		lm_btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent lm_oIntent = new Intent(Intent.ACTION_PICK);

				// Starts the friend picker with request code 0; onActivityResult merges the picked
				// names and IDs into the recipient field.
				lm_oIntent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");

				lm_oIntent.putExtra("sns_id", mSnsId);
				lm_oIntent.putExtra("user_id", mUserId);

				startActivityForResult(lm_oIntent, 0);
			}
		});

		im_edtMessage.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable pm_oInput) {
				int lm_iInputLength = pm_oInput.toString().trim().length();
				if (lm_iInputLength > 0 && im_edtSubject.getText().toString().trim().length() > 0
						&& im_oSelectedRecipientList.size() > 0) {
					createCmdBar(true);
				} else {
					createCmdBar(false);
				}
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});

		im_edtMessage.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean lm_bReturnValue = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (im_bIsSendKey)
							validateMessage();
						lm_bReturnValue = true;
					}
					break;
				}
				return lm_bReturnValue;
			}
		});

		im_edtRecipient = (MultiAutoCompleteTextView) findViewById(R.id.edt_recipientId);
		if (InfoUtil.isOptimusGuiEnabled()) {
			im_edtSubject.setBackgroundResource(R.drawable.optimus_edittext_background_native);
			im_edtRecipient.setBackgroundResource(R.drawable.optimus_edittext_background_native);
		}
		if (!Util.isEmpty(lm_sDisplayName)) {
			// Adds a trailing comma so the next typed name starts a new token, e.g. "Ann" becomes
			// "Ann,". The recipient TextWatcher is registered later, so this text does not clear
			// the intent-supplied IDs.
			im_edtRecipient.setText(lm_sDisplayName.endsWith(",") ? lm_sDisplayName : lm_sDisplayName + ",");
			im_edtMessage.requestFocus();
		}

		im_edtRecipient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pm_oParent, View pm_oView, int pm_iPosition, long pm_iId) {
				if (pm_iPosition >= 0) {
					im_edtRecipient.dismissDropDown();
				}
			}
		});

		im_edtRecipient.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Rebuilds the ID list from scratch. Each trimmed name is looked up in the map,
				// and unknown names are dropped. With "Ann, Zed," and only Ann mapped, the list
				// holds just Ann's ID.
				String[] lm_sRecipientName = Util.getTokens(im_edtRecipient.getText().toString(), ",");
				if (lm_sRecipientName.length < 1) {
					im_oSelectedRecipientList.clear();
				} else {
					im_oSelectedRecipientList.clear();
					for (int i = 0; i < lm_sRecipientName.length; i++) {
						if (!Util.isEmpty(lm_sRecipientName[i].trim())) {
							String sTempID = im_oFriendNameValueList.get(lm_sRecipientName[i].trim());
							if (sTempID != null) {
								im_oSelectedRecipientList.add(sTempID);
							}
						}
					}

				}
				// A true argument is checked again inside createCmdBar against the subject and
				// message fields.
				if (im_oSelectedRecipientList.size() > 0) {
					createCmdBar(true);
				} else {
					createCmdBar(false);
				}
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// After a delete key press, select the whole recipient token around the cursor
				if (im_bIsDeleteKey) {
					MultiAutoCompleteTextView.CommaTokenizer lm_oToken = new MultiAutoCompleteTextView.CommaTokenizer();
					// Example: in "Ann,Bob," with the change at index 5, the token start is 4 and
					// the end is 7, the comma. The end is bumped to 8 because 7 is not the length,
					// so the selection covers "Bob,".
					int lm_iStart = lm_oToken.findTokenStart(s, start);
					int lm_iLength = s.length();
					int lm_iEnd = lm_oToken.findTokenEnd(s, start);

					if (lm_iLength != lm_iEnd)
						lm_iEnd++;

					if (lm_iEnd <= lm_iLength)
						im_edtRecipient.setSelection(lm_iStart, lm_iEnd);
					// Cleared so only the first text change after a DEL key acts on the selection.
					im_bIsDeleteKey = false;
				}
			}
		});

		im_edtRecipient.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean lm_bReturnValue = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (im_bIsSendKey)
							validateMessage();
						lm_bReturnValue = true;
					} else {
						im_bIsDeleteKey = false;
					}
					break;
				case KeyEvent.KEYCODE_DEL:
					// DEL arms the selection only on key-down with non-empty text; every other key
					// clears the flag.
					if (im_edtRecipient.getText().toString().length() > 0 && event.getAction() == KeyEvent.ACTION_DOWN)
						im_bIsDeleteKey = true;
					else
						im_bIsDeleteKey = false;
					break;
				default:
					im_bIsDeleteKey = false;
					break;
				}
				return lm_bReturnValue;
			}
		});

		// IDs from the intent are added without a map lookup. validateMessage counts any that are
		// absent from the map as unresolved.
		if (lm_sRecipientIds.length > 0) {
			for (int i = 0; i < lm_sRecipientIds.length; i++) {
				if (!Util.isEmpty(lm_sRecipientIds[i].trim())) {
					im_oSelectedRecipientList.add(lm_sRecipientIds[i]);
				}
			}
			createCmdBar(true);
		} else {
			createCmdBar(false);
		}

		// The adapter is backed by the friend-name list, and the comma tokenizer lets each name
		// between commas be completed separately.
		im_oAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, im_sFriendNameList);
		im_edtRecipient.setAdapter(im_oAdapter);
		im_edtRecipient.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

		loadFriendList();
		ExceptionManager.processEnvCheck(this, mSnsId, mUserId);
	}

	private void redirectMessageSend() {
		Intent lm_oIntent = new Intent();
		if (mSnsId.equalsIgnoreCase("ms")) {
			lm_oIntent.setAction("com.lge.sns.message.intent.action.myspace.MESSAGE_SEND");
		} else if (mSnsId.equalsIgnoreCase("tw")) {
			lm_oIntent.setAction("com.lge.sns.message.intent.action.twitter.MESSAGE_SEND");
		}

		// Copies every extra of the launching intent so the target activity sees the same keys.
		lm_oIntent.putExtras(getIntent().getExtras());
		startActivity(lm_oIntent);
	}

	/**
	 * Fills the map on a worker thread, then adds the names through the adapter on the UI thread.
	 */
	private void loadFriendList() {

		Thread lm_oThread = new Thread() {
			@Override
			public void run() {
				List<Profile> lm_oProfileList = mProfileFacade.getFriendList(mSnsId, mUserId);
				final ArrayList<String> lm_oNames = new ArrayList<String>();

				for (Profile lm_oProfile : lm_oProfileList) {
					String lm_sDisplayName = lm_oProfile.getDisplayName();

					// Disambiguate duplicate display names
					if (im_oFriendNameValueList.containsKey(lm_sDisplayName)) {
						if (!Util.isEmpty(lm_oProfile.getEmail())) {
							lm_sDisplayName += "(" + lm_oProfile.getEmail() + ")";
						} else {
							lm_sDisplayName += "(" + lm_oProfile.getOwnerId() + ")";
						}
					}

					lm_oNames.add(lm_sDisplayName);
					// The key is exactly the text offered in the dropdown, so a completed name
					// resolves to this owner ID in the recipient watcher.
					im_oFriendNameValueList.put(lm_sDisplayName, lm_oProfile.getOwnerId());
				}
				// The adapter is changed only through the handler, after the whole friend list has
				// been mapped.
				mHandler.post(new Runnable() {
					public void run() {
						im_oAdapter.addAll(lm_oNames);
						im_oAdapter.notifyDataSetChanged();
					}
				});
			}
		};
		lm_oThread.start();
	}

	protected void onResume() {
		super.onResume();

		Logging.d(TAG, "onResume");
	}

	protected void onPause() {
		super.onPause();

		Logging.d(TAG, "onPause");
	}

	protected void onActivityResult(int pm_iRequestCode, int pm_iResultCode, Intent pm_oIntent) {
		switch (pm_iRequestCode) {
		case 0:
			if (Activity.RESULT_OK == pm_iResultCode) {
				// Names and IDs are paired by position, and the loop stops at the shorter list:
				// "Ann,Bob" with "1,2" maps Ann to 1 and Bob to 2.
				String lm_sDisplayNames = Util.nvl(pm_oIntent.getStringExtra("display_name"));
				String[] lm_sPickedIds = Util.getTokens(Util.nvl(pm_oIntent.getStringExtra("friend_userid")), ",");
				String[] lm_sPickedNames = Util.getTokens(lm_sDisplayNames, ",");
				for (int i = 0; i < lm_sPickedIds.length && i < lm_sPickedNames.length; i++) {
					if (!Util.isEmpty(lm_sPickedNames[i].trim()) && !Util.isEmpty(lm_sPickedIds[i].trim()))
						im_oFriendNameValueList.put(lm_sPickedNames[i].trim(), lm_sPickedIds[i].trim());
				}
				// The map is updated before setText, because setText fires the recipient watcher,
				// which resolves names through that map.
				String sTempDisplayNames = im_edtRecipient.getText().toString().trim();

				// Adds a separating comma only when the existing text is non-empty and doesn't
				// already end in one.
				if (sTempDisplayNames.equals("") || sTempDisplayNames.endsWith(",")) {
					im_edtRecipient.setText(sTempDisplayNames + lm_sDisplayNames);
				} else {
					im_edtRecipient.setText(sTempDisplayNames + "," + lm_sDisplayNames);
				}

				// Ensures a trailing comma and moves the cursor to the end, ready for the next
				// name.
				if (!lm_sDisplayNames.trim().endsWith(","))
					im_edtRecipient.append(",");
				im_edtRecipient.setSelection(im_edtRecipient.getText().toString().length());
			}
			break;
		case REQUEST_LOGIN:
			if (Activity.RESULT_OK == pm_iResultCode) {
				// On this path the account listener is never created, so onDestroy has nothing to
				// remove; a cancelled login closes the activity.
				init();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog lm_oDialog;
		switch (id) {
		// Shown when some recipients did not resolve. OK sends only the IDs found as map values,
		// because sendMessage filters them, and then closes the activity.
		case DIALOG_VALIDATE_RECIPIENT:
			lm_oDialog = new AlertDialog.Builder(this)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							sendMessage();
							finish();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).create();
			return showCustomDialog((AlertDialog) lm_oDialog, R.string.snmsg_send_validate_recipient);
		}
		return super.onCreateDialog(id);
	}

	private AlertDialog showCustomDialog(AlertDialog pm_oDialog, int pm_iRscId) {
		FrameLayout.LayoutParams lm_oChildFrame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		// Width is set from Util.convertToPixel(233, this), and the custom title layout fills the
		// rest of the frame.
		lm_oChildFrame.width = Util.convertToPixel(233, this);
		FrameLayout lm_oRootFrame = new FrameLayout(this);

		View v = im_oInflater.inflate(R.layout.dialog_custom_title, null);
		((TextView) v.findViewById(R.id.dialog_custom_title_text)).setText(pm_iRscId);

		lm_oRootFrame.addView(v, lm_oChildFrame);
		pm_oDialog.setCustomTitle(lm_oRootFrame);
		return pm_oDialog;
	}

	/**
	 * Rebuilds the whole command bar on each call. An enable request is downgraded when the
	 * subject or message is empty (untrimmed length) or no ID is resolved, and im_bIsSendKey
	 * records the final state.
	 */
	private void createCmdBar(boolean pm_bEnable) {
		clearCmdItem();

		showCmdBarLayout();

		im_bIsSendKey = pm_bEnable;

		if (pm_bEnable) {
			if (im_edtSubject.getText().toString().length() < 1 || im_edtMessage.getText().toString().length() < 1
					|| im_oSelectedRecipientList.size() < 1) {
				pm_bEnable = false;
				im_bIsSendKey = pm_bEnable;
			}
		}

		// A disabled send item gets a null click listener.
		addCmdItem(getString(R.string.snmsg_send), !pm_bEnable ? null : new View.OnClickListener() {
			public void onClick(View v) {
				validateMessage();
			}
		});

		addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
			public void onClick(View v) {
				clearCmdItem();
				hideCmdBarLayout();

				finish();
			}
		});
		invalidateCmdBar();
	}

	/**
	 * Checks run in order: empty recipient text clears the IDs and warns; subject and message both
	 * empty does nothing; then the resolved IDs are checked against the map.
	 */
	private void validateMessage() {
		if (Util.isEmpty(im_edtRecipient.getText().toString())) {
			im_oSelectedRecipientList.clear();
			showToast(getString(R.string.snmsg_select_recipient));
		} else if (Util.isEmpty(im_edtSubject.getText().toString())
				&& Util.isEmpty(im_edtMessage.getText().toString())) {
		} else {
			if (im_oSelectedRecipientList.size() < 1) {
				showToast(getString(R.string.snmsg_send_validate_no_recipient));
				createCmdBar(false);
			} else {
				String[] lm_sRecipientName = Util.getTokens(im_edtRecipient.getText().toString().trim(), ",");
				// The count of name tokens in the text is compared with the resolved IDs. For
				// "Ann,Zed," with one ID, 2 > 1 leads to the confirm dialog.
				int lm_iRecipientCount = lm_sRecipientName.length;
				String lm_sRecipientId;
				int lm_iNoRecipientCnt = 0;

				for (Iterator<String> lm_oIt = im_oSelectedRecipientList.iterator(); lm_oIt.hasNext();) {
					lm_sRecipientId = lm_oIt.next();
					if (!im_oFriendNameValueList.containsValue(lm_sRecipientId)) {
						lm_iNoRecipientCnt++;
					}
				}
				// No ID matches a map value, so nothing can be sent: the user is warned and the
				// send command is disabled.
				if (im_oSelectedRecipientList.size() == lm_iNoRecipientCnt) {
					showToast(getString(R.string.snmsg_send_validate_no_recipient));
					createCmdBar(false);
				} else if (lm_iNoRecipientCnt > 0 || lm_iRecipientCount > im_oSelectedRecipientList.size()) {
					showDialog(DIALOG_VALIDATE_RECIPIENT);
				} else {
					sendMessage();
					finish();
				}
			}
		}
	}

	private void sendMessage() {
		// Disables the send command first so repeated key presses cannot start a second post.
		createCmdBar(false);
		Thread lm_oThread = new Thread(new Runnable() {
			int lm_iResult = 0;

			public void run() {
				try {
					StringBuffer lm_sBuffer = new StringBuffer();
					int i = 0;
					// Joins only IDs present as map values, with commas. From [1, 9] where only 1
					// is mapped, the result is "1".
					for (String lm_sRecipient : im_oSelectedRecipientList) {
						if (im_oFriendNameValueList.containsValue(lm_sRecipient)) {
							if (i != 0)
								lm_sBuffer.append(",");
							lm_sBuffer.append(lm_sRecipient);
							i++;
						}
					}

					// Runs on the worker thread after callers have already called finish(), and
					// reads the field texts from that thread. ServerConnectFail and
					// InvalidResponseException end the thread silently.
					lm_iResult = mMessageFacade.postMessage(mSnsId, mUserId, lm_sBuffer.toString(), null,
							im_edtMessage.getText().toString(), im_edtSubject.getText().toString(),
							0);
				} catch (ServerConnectFail e) {
				} catch (InvalidResponseException e) {
				}
			}
		});
		lm_oThread.start();
	}

	private void showToast(String pm_sMessage) {
		Toast.makeText(this, pm_sMessage, Toast.LENGTH_SHORT).show();
	}

	private void authLogIn() {

		// The login action depends on the service id; the result returns through REQUEST_LOGIN.
		Intent lm_oIntent = new Intent(UIConst.getSnsLoginAction(mSnsId));
		lm_oIntent.putExtra("sns_id", mSnsId);
		lm_oIntent.putExtra("from_module", "FromFacebookMessage");
		startActivityForResult(lm_oIntent, SNMessageSend.REQUEST_LOGIN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logging.d(TAG, "onDestroy");

		// The listener is null when onCreate returned early or init ran through the login path.
		if(mAccountUpdateListener != null) {
			mAccountFacade.removeAccountListener(mAccountUpdateListener);
		}
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean lm_bReturnValue;

		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			// The CALL key is always consumed, but it triggers validation only while sending is
			// enabled; other keys use the default handling.
			if (im_bIsSendKey)
				validateMessage();
			lm_bReturnValue = true;

			break;
		default:
			lm_bReturnValue = super.onKeyDown(keyCode, event);
			break;
		}

		return lm_bReturnValue;

	};
}
