/*
 * Composes and sends a direct message from a form holding a recipient field and a message field.
 * onCreate resolves the account from intent extras, whose key names depend on the "from" extra.
 * When no logged-in account is found it starts a login screen with request code 100; otherwise it
 * registers an account listener and runs init. init wires both fields, pre-fills them from extras
 * and starts a background load of followers whose display names feed the recipient autocomplete.
 * Every field change rebuilds the command bar through createCmdBar, and im_bIsSendKey mirrors
 * whether sending is allowed so the center key and call key can send too.
 */
package com.lge.sns.client.message.twitter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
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

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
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
import java.util.List;

/* Activity for Direct Message Send */
public class DirectMessageSend extends Sns_Lime_Common_Activity implements IProfileFacade.ProfileCallback {

    /**
     * Static, so one inflater is shared by all instances; it is set in onCreate and reused by
     * showCustomDialog when building dialog titles.
     */
    private static LayoutInflater mInflater;

    /**
     * Static and overwritten by each onCreate, then read later by click listeners, worker threads
     * and the login intent.
     */
    private static String mSnsId;
    private static String mUserId;
    private IAccountFacade mAccountFacade = null;
    private IMessageFacade mMessageFacade = null;
    private IProfileFacade mProfileFacade = null;
    /**
     * Filled in init with the non-blank tokens of the comma-separated recipient id extra.
     */
    private ArrayList<String> im_oSelectedRecipientList = null;
    /**
     * Backing list handed to mAdapter, so names added to the adapter on the UI thread are stored
     * here.
     */
    List<String> im_sFollowerNames = null;
    /**
     * Maps each display name shown in the dropdown, suffixed when duplicated, to the profile's
     * owner id; written by the follower loader thread.
     */
    private Hashtable<String, String> im_oFollowerList = null;

    /**
     * Armed by the recipient key listener on a delete key press and cleared by the next
     * onTextChanged, which uses it to select the token around the edit.
     */
    boolean im_bIsDeleteKey = false;
    /**
     * True only while createCmdBar has enabled the send item; it gates sending from the center key
     * and the call key.
     */
    boolean im_bIsSendKey = false;

    private LinearLayout mMainLayout;
    private MultiAutoCompleteTextView im_edtRecipient;
    private EditText im_edtMessage;
    private Button lm_btnContact;
    private ArrayAdapter<String> mAdapter;
    private AccountUpdateListener mAccountUpdateListener;

    /**
     * Bound to the looper of the thread that constructs the activity, so runnables posted from the
     * follower loader run there.
     */
    private Handler mHandler = new Handler() {
    };
     
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitleBarStyle(4);
        super.onCreate(savedInstanceState);
        im_oSelectedRecipientList = new ArrayList<String>();
        im_sFollowerNames = new ArrayList<String>();
        im_oFollowerList = new Hashtable<String, String>();

        Logging.d("Twitter.DirectMessageSend", "onCreate");

        mAccountFacade = SnsManager.getInstance().getAccount(this);
        mMessageFacade = SnsManager.getInstance().getMessage(this);
        mProfileFacade = SnsManager.getInstance().getProfile(this);

        mMainLayout = getMainLayout();
        mInflater = LayoutInflater.from(this);
        // Any earlier content of the main layout is removed so the send form is inflated into it
        // only once.
        if (mMainLayout.getChildCount() != 0) {
            mMainLayout.removeAllViews();
        }
        mMainLayout.addView(mInflater.inflate(R.layout.msg_view_send_tw, mMainLayout, false));
        
        Intent lm_oIntent = getIntent();

        // get data from intent
        String lm_sFromSvc = lm_oIntent.getStringExtra("from");
        // A missing "from" extra is treated as "sns", which selects the snake_case extra keys
        // below.
        if (Util.isEmpty(lm_sFromSvc)) {
            lm_sFromSvc = "sns";
        }

        if (lm_sFromSvc.equalsIgnoreCase("sns")) {
            mSnsId = lm_oIntent.getStringExtra("sns_id");
            mUserId = lm_oIntent.getStringExtra("user_id");
            if (Util.isEmpty(mSnsId)) {
                mSnsId = "tw";
            }

            // With no user id, or when checkLogIn returns 0, the login screen is started and
            // onCreate returns early; init then runs from onActivityResult once login returns
            // RESULT_OK.
            if (Util.isEmpty(mUserId) || mAccountFacade.checkLogIn(mSnsId, mUserId) == 0) {
				authLogIn();
				return;
			}
        } else {
            // Other callers use camelCase keys; without an sns id the activity finishes at once
            // instead of trying to log in.
            mSnsId = lm_oIntent.getStringExtra("snsId");
            mUserId = lm_oIntent.getStringExtra("userId");
            if (Util.isEmpty(mSnsId)) {
                Logging.d("Twitter.DirectMessageSend", ">> svc:" + lm_sFromSvc + " >> snsId is null");
                finish();
                return;
            }

            // This branch checks login with the overload that takes a boolean instead of the user
            // id.
            if (Util.isEmpty(mUserId) || mAccountFacade.checkLogIn(mSnsId, true) == 0) {
				authLogIn();
				return;
			}
        }
        
        
		// Kept in a field so onDestroy can unregister it.
		mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
		mAccountFacade.addAccountListener(mAccountUpdateListener);
        
        init();
    }

    private void init() {
        Intent lm_oIntent = getIntent();

        // Repeats the "from" resolution from onCreate because init also runs on its own after
        // login returns.
        String lm_sFromSvc = lm_oIntent.getStringExtra("from");
        if (Util.isEmpty(lm_sFromSvc)) {
            lm_sFromSvc = "sns";
        }
        String lm_sRecipientId;
        if (lm_sFromSvc.equalsIgnoreCase("sns")) {
            lm_sRecipientId = lm_oIntent.getStringExtra("friend_userid");
            lm_oIntent.getStringExtra("display_name");
        } else {
            lm_sRecipientId = lm_oIntent.getStringExtra("recipientId");
            lm_oIntent.getStringExtra("recipientName");
        }
         String lm_sBody = lm_oIntent.getStringExtra("body");
         // For example a recipient id of "a,b" gives two tokens; the non-blank ones seed
         // im_oSelectedRecipientList further down.
         String[] lm_sRecipientIds = Util.getTokens(lm_sRecipientId, ",");

        // When onCreate took the login path, mUserId can still be empty here, so it is looked up
        // from the account facade.
        if (Util.isEmpty(mUserId)) {
            mUserId = mAccountFacade.getUserId(mSnsId, true);
        }

        //Contacts Image Button
        lm_btnContact = (Button)findViewById(R.id.contact);
        lm_btnContact.setFocusable(true);
        lm_btnContact.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // The picker's result comes back to onActivityResult under request code 0,
                // carrying display_name and friend_userid extras.
                Intent lm_oIntent = new Intent(Intent.ACTION_PICK);
                lm_oIntent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.twitter.friends");
                lm_oIntent.putExtra("sns_id", mSnsId);
                lm_oIntent.putExtra("user_id", mUserId);
                startActivityForResult(lm_oIntent, 0);
            }
        });

        final TextView lm_txtLength = (TextView) findViewById(R.id.txt_length);
        // The counter starts at the full 140 characters, the same limit the LengthFilter below
        // enforces.
        lm_txtLength.setText(String.valueOf(140));
        im_edtRecipient = (MultiAutoCompleteTextView) findViewById(R.id.recipientId);
        im_edtMessage = (EditText) findViewById(R.id.write_message);

        if (InfoUtil.isOptimusGuiEnabled()) {
            im_edtRecipient.setBackgroundResource(R.drawable.optimus_edittext_background_native);
        }
        // limit the message length
        final InputFilter[] lm_oInputFilter = new InputFilter[1];
        // The filter rejects input past 140 characters, so the remaining count shown by the
        // watcher stays at zero or above.
        lm_oInputFilter[0] = new InputFilter.LengthFilter(140);

        im_edtMessage.setFilters(lm_oInputFilter);
        im_edtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable pm_oInput) {
                // For example, 25 typed characters show 115. Send is enabled only when the message
                // has text and the recipient field is non-blank after trimming.
                StringBuffer lm_sInputLength = new StringBuffer();
                int lm_iInputLength = pm_oInput.toString().length();
                lm_sInputLength.append(140 - lm_iInputLength);
                lm_txtLength.setText(lm_sInputLength.toString());
                if (lm_iInputLength > 0 && im_edtRecipient.getText().toString().trim().length() > 0) {
                    createCmdBar(true);
                } else {
                    createCmdBar(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        im_edtMessage.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean lm_bConsumed = false;

                // Only the ACTION_DOWN of the center key is handled. It is consumed even when
                // sending is disabled, so it never falls through to default handling.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (im_bIsSendKey) {
                        validateMessage();
                    }
                    lm_bConsumed = true;
                }

                return lm_bConsumed;
            }
        });

        // The body is set after the length watcher is attached, so its afterTextChanged updates
        // the counter and command bar for the pre-filled text.
        if(!Util.isEmpty(lm_sBody)){
            im_edtMessage.setText(lm_sBody);
        }

        im_edtRecipient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pm_oParent, View pm_oView, int pm_iPosition, long pm_iId) {
                // Closes the dropdown once a suggestion has been picked.
                if (pm_iPosition >= 0) {
                    im_edtRecipient.dismissDropDown();
                }
            }
        });

        Profile tempProfile;
        // The whole recipient id string is used as one id for the profile lookup. A trailing comma
        // lets the next typed name start a new token. Any exception is printed and the field is
        // left as it was.
        if(!Util.isEmpty(lm_sRecipientId)){
            try {
                tempProfile = mProfileFacade.getProfile(mSnsId, mUserId, lm_sRecipientId);
                im_edtRecipient.setText(tempProfile.getDisplayName()+",");
                im_edtMessage.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Attached after the pre-fill above, so setting the recipient text there does not run this
        // watcher.
        im_edtRecipient.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 && im_edtMessage.getText().toString().length() > 0) {
                    createCmdBar(true);
                } else {
                    createCmdBar(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // after a delete key press, select the whole recipient token
                if (im_bIsDeleteKey == true) {
                    MultiAutoCompleteTextView.CommaTokenizer lm_oToken = new MultiAutoCompleteTextView.CommaTokenizer();
                    // For example, deleting inside the first token turns "Ann,Bob" into "An,Bob"
                    // with start 1. The token start is 0 and the token end is 2 at the comma.
                    // Because 2 differs from the length 6, the end becomes 3, so "An," is selected
                    // along with its comma. In a last token the end already equals the length, so
                    // no comma is added.
                    int lm_iStart = lm_oToken.findTokenStart(s, start);
                    int lm_iLength = s.length();
                    int lm_iEnd = lm_oToken.findTokenEnd(s, start);
                    if (lm_iLength != lm_iEnd) {
                        lm_iEnd++;
                    }
                    // Guards against a selection end past the current text length.
                    if (lm_iEnd <= lm_iLength) {
                        im_edtRecipient.setSelection(lm_iStart, lm_iEnd);
                    }
                    im_bIsDeleteKey = false;
                }
            }
        });

        im_edtRecipient.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean lm_bConsumed = false;
                // Delete only arms the flag when the field has text. Any other key disarms it so
                // an edit that is not a delete does not trigger token selection.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (im_bIsSendKey) {
                        validateMessage();
                    }
                    lm_bConsumed = true;
                } else if(keyCode == KeyEvent.KEYCODE_DEL
                        && im_edtRecipient.getText().toString().length() > 0
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    im_bIsDeleteKey = true;
                } else {
                    im_bIsDeleteKey = false;
                }
                return lm_bConsumed;        
            }
        });

        // Blank tokens are skipped. Passing true here still leaves send disabled when the message
        // is empty, because createCmdBar checks the message itself.
        if (lm_sRecipientIds.length > 0) {
            for (int i = 0; i < lm_sRecipientIds.length; i++) {
                if(!Util.isEmpty(lm_sRecipientIds[i].trim())){
                    im_oSelectedRecipientList.add(lm_sRecipientIds[i]);
                }
            }
            createCmdBar(true);
        } else {
            createCmdBar(false);
        }
        // The comma tokenizer lets the field hold several names, each completed separately from
        // the follower names.
        mAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line,
                im_sFollowerNames);
        im_edtRecipient.setAdapter(mAdapter);
        im_edtRecipient.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        loadFollowerList();

        // When clearNewMessageCount reports a positive count for this sns id, the matching message
        // notification is also cancelled.
        ExceptionManager.processEnvCheck(this, mSnsId, mUserId);
        if (UIConst.clearNewMessageCount(mSnsId) > 0) {
            NotificationManager notifyManager = 
                (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            notifyManager.cancel(UIConst.getMsgNotiID(mSnsId));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logging.d("Twitter.DirectMessageSend", "onResume");
    }

    protected void loadFollowerList() {
        Thread lm_oThread = new Thread(){
            public void run() {
                // Runs off the UI thread because fetching the following and follower profiles goes
                // through the profile facade.
                List<Profile> lm_oProfileList = mProfileFacade.getFollowingAndFollowerList(mSnsId, mUserId, null);
                final List<String> lm_oNames = new ArrayList<String>();

                for (Profile lm_oProfile : lm_oProfileList) {
                    String lm_sDisplayName = lm_oProfile.getDisplayName();
                    // disambiguate duplicate display names
                    if (im_oFollowerList.containsKey(lm_sDisplayName)) {
                        if (!Util.isEmpty(lm_oProfile.getEmail())) {
                            lm_sDisplayName += "(" + lm_oProfile.getEmail() + ")";
                        } else {
                            lm_sDisplayName += "(" + lm_oProfile.getOwnerId() + ")";
                        }
                    }
                    lm_oNames.add(lm_sDisplayName);
                    im_oFollowerList.put(lm_sDisplayName, lm_oProfile.getOwnerId());
                }

                // The names are collected on the worker thread. Adding them to the adapter is
                // posted to mHandler, which was created on the UI thread, so the adapter and
                // notifyDataSetChanged run there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.addAll(lm_oNames);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        lm_oThread.start();
    }

    @Override
    protected void onActivityResult(int pm_iRequestCode, int pm_iResultCode, Intent pm_oIntent) {
        // Request code 100 is the login screen started by authLogIn, and 0 is the contact picker
        // started from the contact button.
        switch (pm_iRequestCode) {

        case 100:
            if (RESULT_OK == pm_iResultCode) {
                // A successful login builds the form through init; any other result closes the
                // activity.
                init();
            } else {
                finish();
                break;
            }
            break;

        case 0 :
            if (RESULT_OK == pm_iResultCode) {
                String lm_sDisplayNames = Util.nvl(pm_oIntent.getStringExtra("display_name"));
                String lm_sRecipientIds = Util.nvl(pm_oIntent.getStringExtra("friend_userid"));
                String[] lm_sRecipientId = Util.getTokens(lm_sRecipientIds, ",");

                String sTempDisplayNames = im_edtRecipient.getText().toString().trim();

                // For example, field "Ann" plus picked "Bob" gives "Ann,Bob", then a trailing
                // comma gives "Ann,Bob,". The cursor is then moved to the end.
                if (sTempDisplayNames.equals("") || sTempDisplayNames.endsWith(",")) {
                    im_edtRecipient.setText(sTempDisplayNames + lm_sDisplayNames);
                } else {
                    im_edtRecipient.setText(sTempDisplayNames + "," + lm_sDisplayNames);
                }

                if(!lm_sDisplayNames.trim().endsWith(",")) {
                    im_edtRecipient.append(",");
                }
                im_edtRecipient.setSelection(im_edtRecipient.getText().toString().length());
            }
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Dialog 1 asks for confirmation. OK sends and then finishes the activity, and Cancel only
        // closes the dialog.
        case 1:
            dialog = showCustomDialog(
                     new AlertDialog.Builder(this).setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    sendMessage();
                                    finish();
                                }
                            }).setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }).create(), R.string.snmsg_send_validate_recipient);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    private AlertDialog showCustomDialog(AlertDialog pm_oDialog, int pm_iRscId) {
        FrameLayout.LayoutParams lm_oChildFrame = 
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The title frame's width is fixed at 233 passed through Util.convertToPixel, while the
        // height stays MATCH_PARENT.
        lm_oChildFrame.width = Util.convertToPixel(233, this);

        FrameLayout frame = new FrameLayout(this);
        View lm_oView = mInflater.inflate(R.layout.dialog_custom_title, null);
        TextView lm_oTitleView = (TextView) lm_oView.findViewById(R.id.dialog_custom_title_text);
        lm_oTitleView.setText(pm_iRscId);
        frame.addView(lm_oView, lm_oChildFrame);

        // The frame wraps the inflated title view and replaces the dialog's standard title.
        pm_oDialog.setCustomTitle(frame);

        return pm_oDialog;
    }

    /**
     * Rebuilds the command bar from scratch each call: clear, show, add Send and Cancel, then
     * invalidate. A request to enable is downgraded when the message is empty, so im_bIsSendKey
     * ends up true only when there is message text. When disabled, Send is added with a null
     * listener.
     */
    private void createCmdBar(boolean pm_bEnable) {
        clearCmdItem();
        showCmdBarLayout();

        im_bIsSendKey = pm_bEnable;
        if(pm_bEnable) {
            if (im_edtMessage.getText().toString().length() < 1) {  
                pm_bEnable = false;
                im_bIsSendKey = pm_bEnable;
            }
        }

        addCmdItem(getString(R.string.snmsg_send), !pm_bEnable ? null : new View.OnClickListener() {
            public void onClick(View v) {
                validateMessage();
            }
        });
        addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        invalidateCmdBar();
    }

    /**
     * Sending runs on its own thread, so finish is called without waiting for the post to
     * complete.
     */
    private void validateMessage() {
            sendMessage();
            finish();
    }

    private void sendMessage() { 
        // Send is disabled and im_bIsSendKey cleared before the posting thread starts.
        createCmdBar(false);

        Thread lm_oThread = new Thread(new Runnable() {
            int lm_iResult = 0;

            public void run() {
                try {
                    StringBuffer lm_sBuffer = new StringBuffer();
                    int lm_iCnt = 0;

                    // Joins the selected ids with commas, for example ["a","b"] gives "a,b".
                    for (String lm_sRecipient : im_oSelectedRecipientList) {
                        if (lm_iCnt != 0) {
                            lm_sBuffer.append(",");
                        }
                        lm_sBuffer.append(lm_sRecipient);
                        lm_iCnt++;
                    }

                    // postMessage receives the raw recipient field text, which holds
                    // comma-separated display names, together with the message field text.
                    lm_iResult = mMessageFacade.postMessage(mSnsId, mUserId,
                            im_edtRecipient.getText().toString(), null, null,
                            im_edtMessage.getText().toString(), 0);
                } catch (ServerConnectFail pm_oServerConnectFail) {
                } catch (InvalidResponseException pm_oInvalidResponseException) {
                }
            }
        });

        lm_oThread.start();
    }

    /**
     * The ProfileCallback methods have empty bodies; profile data here comes from direct facade
     * calls instead.
     */
    public void onLoadProfile(Profile pm_oProfile) {
    }

    public void onProfileListFail(Exception pm_oException) {
    }

    public void onProfileListFinished(boolean pm_bIsMore, int pm_iReceiveCnt) {
    }

    public void onProfileListStarted() {
    }
    
    /**
     * Uses request code 100, which onActivityResult answers by running init on success or
     * finishing otherwise.
     */
    private void authLogIn() {                                                  
        // call login activity to log in
        Intent lm_oIntent = new Intent(UIConst.getSnsLoginAction(mSnsId));   
        lm_oIntent.putExtra("sns_id", mSnsId);                              
        lm_oIntent.putExtra("from_module", "FromTwitterMessage"); 
        startActivityForResult(lm_oIntent, 100);                                
    } 
    
    @Override                                                   
    protected void onDestroy() {                                
        super.onDestroy();                                      

        // The listener is null when onCreate returned early for login or finished.
        if (mAccountUpdateListener != null) {                   
            mAccountFacade.removeAccountListener(mAccountUpdateListener); 
        }                                                       
    }                                                           
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The call key sends when sending is enabled and is always consumed, so it never reaches
        // the default key handling.
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            if(im_bIsSendKey) {
                validateMessage(); 
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
