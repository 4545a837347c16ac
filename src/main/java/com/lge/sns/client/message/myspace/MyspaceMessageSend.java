/*
 * Composes and sends a message for the account named by the launching intent. onCreate reads the
 * account ids from the intent, sends the user to a login screen when the account is not logged in,
 * and otherwise calls init; after a successful login, onActivityResult calls init instead. init
 * fills the recipient, subject and body fields, loads the friend list on a worker thread for
 * autocompletion, and wires listeners that keep im_oSelectedRecipientList in step with the
 * comma-separated names in the recipient field. createCmdBar turns the Send command on or off, and
 * validateMessage decides whether to send, warn or ask first. sendMessage and sendMessageReply
 * post the message on a background thread.
 */
package com.lge.sns.client.message.myspace;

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
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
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

/**
 * MyspaceMessageSend ActivityClass
 * make new message and send
 */

public class MyspaceMessageSend extends Sns_Lime_Common_Activity
{

	/**
	 * Facades taken from the SnsManager singleton in onCreate and used for login checks, friend
	 * loading and posting.
	 */
	private IAccountFacade mAccountFacade = null;
    private IMessageFacade mMessageFacade = null;
    private IProfileFacade mProfileFacade = null;
    /**
     * Registered in onCreate only when the login check passes, so it stays null when onCreate
     * returned early to log in; onDestroy relies on that null check.
     */
    private AccountUpdateListener mAccountUpdateListener;	
	
	private LinearLayout			im_oMainLayout				= null;
	private MultiAutoCompleteTextView im_edtRecipient			= null;
	private EditText				im_edtSubject				= null;
	private EditText				im_edtMessage				= null;
	private ArrayAdapter<String>	im_oAdapter					= null;
	private LayoutInflater			im_oInflater				= null;
	
	/**
	 * Rebuilt by the recipient field's afterTextChanged from names found in
	 * im_oFriendNameValueList; its size gates the Send command and decides when the confirm dialog
	 * is shown.
	 */
	private ArrayList<String>		im_oSelectedRecipientList	= null;	// ['userid']
	private ArrayList<String>		im_sFriendNameList			= null;	// ['displayName']
	/**
	 * Filled from the loaded friend list and from picker results; afterTextChanged looks names up
	 * here to turn them into user ids.
	 */
	private Hashtable<String, String> im_oFriendNameValueList	= null;	// ['displayName'/'userid']
		
	/**
	 * Set by the recipient key listener when DEL is pressed on non-empty text, and consumed and
	 * cleared by the next onTextChanged.
	 */
	boolean im_bIsDeleteKey = false;
	/**
	 * Mirrors whether the Send command is enabled; the DPAD_CENTER and CALL key handlers send only
	 * when it is true.
	 */
	boolean im_bIsSendKey	= false;
	/**
	 * Taken from the "thread_id" extra; when it is non-empty, the message is posted as a reply to
	 * that thread.
	 */
	private String im_sThreadId = null;	
	
    private String mSnsId = null;
    private String mUserId = null;	
		
	
	//***************************
	//	Override OnCreate Method
	//***************************
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTitleBarStyle(4);
		super.onCreate(savedInstanceState);
		

        im_oSelectedRecipientList = new ArrayList<String>();
        im_sFriendNameList = new ArrayList<String>();
        im_oFriendNameValueList = new Hashtable<String, String>();		
		
    	Logging.d("Myspace.MessageSend", "onCreate");
    	
    	mAccountFacade = SnsManager.getInstance().getAccount(this);
        mMessageFacade = SnsManager.getInstance().getMessage(this);
        mProfileFacade = SnsManager.getInstance().getProfile(this);
        
        im_oMainLayout = this.getMainLayout();
        im_oInflater = LayoutInflater.from(MyspaceMessageSend.this);
        
        // Clears whatever the base activity's main layout holds, so that only the send form
        // inflated next is shown.
        if(im_oMainLayout.getChildCount() != 0){
        	im_oMainLayout.removeAllViews();
        }
        
        im_oMainLayout.addView(im_oInflater.inflate(R.layout.msg_view_send_ms, im_oMainLayout, false));   
	    Intent intent = getIntent();
	    

        // A missing "from" extra counts as "sns"; the two branches read the account ids under
        // different extra names (sns_id/user_id versus snsId/userId).
        String lm_sFromSvc = intent.getStringExtra("from");
        if(Util.isEmpty(lm_sFromSvc))
            lm_sFromSvc = "sns";
        
        if(lm_sFromSvc.equalsIgnoreCase("sns")){    	    
        	mSnsId = intent.getStringExtra("sns_id");
        	mUserId = intent.getStringExtra("user_id");
            // In the sns branch a missing sns id falls back to "ms", while the other branch
            // finishes the activity instead.
            if(Util.isEmpty(mSnsId))
            	mSnsId = "ms";
        	
        	// checkLogIn returning 0 is treated as not logged in. authLogIn then starts login with
        	// request code 100, and onActivityResult calls init on success, so init is skipped
        	// here.
        	if(Util.isEmpty(mUserId) || mAccountFacade.checkLogIn(mSnsId, mUserId)== 0)
            {
        		authLogIn();
        		return;
            }
        }else{
			mSnsId = intent.getStringExtra("snsId");
			mUserId = intent.getStringExtra("userId");
			if(Util.isEmpty(mSnsId)) 
	        {
	            Logging.d("Myspace.MessageSend", ">> svc:" + lm_sFromSvc + " >> snsId is null");
	            finish();
	            return;    	   
	        }
			
			// This branch uses the boolean overload of checkLogIn and needs a non-empty userId
			// before the check.
			if(Util.isEmpty(mUserId) || mAccountFacade.checkLogIn(mSnsId, true)== 0)
	        {
	    		authLogIn();
	    		return;
	        }
        }

        
    	
        // Reached only after a passed login check; the login path goes straight to init through
        // onActivityResult and never registers this listener.
        mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
        mAccountFacade.addAccountListener(mAccountUpdateListener);
        
        init();
	}

	private void init()
	{

	    
	    Intent intent = getIntent();
	    String lm_sDisplayName = null;
	    String lm_sRecipientId = null;
	    
	    // Repeats onCreate's "from" test to choose the recipient extras:
	    // friend_userid/display_name for sns, recipientId/recipientName otherwise.
	    String lm_sFromSvc = intent.getStringExtra("from");
        if(Util.isEmpty(lm_sFromSvc))
            lm_sFromSvc = "sns";
        if(lm_sFromSvc.equalsIgnoreCase("sns"))
        {
            lm_sRecipientId = intent.getStringExtra("friend_userid");
            lm_sDisplayName = intent.getStringExtra("display_name");
        } else {
            lm_sRecipientId = intent.getStringExtra("recipientId");
            lm_sDisplayName = intent.getStringExtra("recipientName");
        }
        
	    String	lm_sSubject		  = intent.getStringExtra("subject");
	    String	lm_sMessageBody   = intent.getStringExtra("body");
	    im_sThreadId 	  		  = intent.getStringExtra("thread_id");
        
	    // The comma-separated recipient ids from the intent; each non-blank token is added to
	    // im_oSelectedRecipientList further down.
	    String [] lm_sRecipientIds = Util.getTokens(lm_sRecipientId, ",");
	    
	    // Covers the case where the intent carried no user id, using the account facade's stored
	    // id for this sns.
	    if(Util.isEmpty(mUserId))
	        mUserId = mAccountFacade.getUserId(mSnsId, true);
	    
	    // Set subject as edittext control
	    im_edtSubject = (EditText) findViewById(R.id.edt_subject);
	    if(!Util.isEmpty(lm_sSubject))
	    {
		    im_edtSubject.setText(lm_sSubject);
	    }
	    
	    // Set Message body as edittext control
	    im_edtMessage = (EditText) findViewById(R.id.edt_message);
	    if(!Util.isEmpty(lm_sMessageBody))
	    {
		    im_edtMessage.setText(lm_sMessageBody);
	    }
	    	    
	    // Subject length 
	    im_edtSubject.addTextChangedListener(new TextWatcher() {
				
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
				
			// Send is enabled only when the trimmed subject and message are both non-empty and at
			// least one recipient id is resolved; createCmdBar checks these again before enabling.
			@Override
			public void afterTextChanged(Editable pm_oInput) {
				
				String lm_sInput = "";
				int  lm_iInputLength;
				
				lm_sInput = pm_oInput.toString().trim();
				lm_iInputLength = lm_sInput.length();
				
				// detect enable sending menu or disable
				if( lm_iInputLength > 0 && im_edtMessage.getText().toString().trim().length() > 0 && im_oSelectedRecipientList.size() > 0)
					MyspaceMessageSend.this.createCmdBar(true);
				else
					MyspaceMessageSend.this.createCmdBar(false);
			}
		});
	    
	    // Select Send Command Item
	    im_edtSubject.setOnKeyListener(new View.OnKeyListener() {
            
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                
                // Consumes every DPAD_CENTER press in the field, but sends only when the Send
                // command is currently enabled.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN ) {
                    
                    if(true == MyspaceMessageSend.this.im_bIsSendKey)
                    	MyspaceMessageSend.this.validateMessage();
                    return true;
                }
                return false;
            }
        }); 
	    
	    // Contact Button Event Processing
	    Button lm_btnContact = (Button) findViewById(R.id.btn_contact);
	    // Opens the friend picker with request code 0; onActivityResult case 0 merges the picked
	    // names and ids into the recipient field and the name map.
	    lm_btnContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Connect to contact application
				Intent lm_oIntent = new Intent(Intent.ACTION_PICK);
				lm_oIntent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");
				lm_oIntent.putExtra("sns_id", mSnsId);
				lm_oIntent.putExtra("user_id", mUserId);            
				startActivityForResult(lm_oIntent, 0);
			}
		});
	    
	    // Message length
	    im_edtMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable pm_oInput) {
				
				String lm_sInput = "";
				int  lm_iInputLength;
				
				lm_sInput = pm_oInput.toString().trim();
				lm_iInputLength = lm_sInput.length();
				
				// detect enable sending menu or disable
				if( lm_iInputLength > 0 && im_edtSubject.getText().toString().trim().length() > 0 && im_oSelectedRecipientList.size() > 0 )
					MyspaceMessageSend.this.createCmdBar(true);
				else
					MyspaceMessageSend.this.createCmdBar(false);
			}
		});
	    
	    // On Key Press
	    im_edtMessage.setOnKeyListener(new View.OnKeyListener() {
            
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN ) {
                    
                    if(true == MyspaceMessageSend.this.im_bIsSendKey)
                    	MyspaceMessageSend.this.validateMessage();
                    return true;
                }
                return false;
            }
        }); 
	    
	    
	    // Addressee list
	    im_edtRecipient = (MultiAutoCompleteTextView) findViewById(R.id.edt_recipientId);
	    if (InfoUtil.isOptimusGuiEnabled()) {
	        im_edtSubject.setBackgroundResource(R.drawable.optimus_edittext_background_native);
	        im_edtRecipient.setBackgroundResource(R.drawable.optimus_edittext_background_native);
	    }
	    // Check display name exist
	    if(!Util.isEmpty(lm_sDisplayName))
	    {
	    	String lm_sCopyDisplayNames = lm_sDisplayName;
	    	// Appends a trailing comma so the next name that is typed or picked starts a new
	    	// token; focus then moves to the body, since recipients are already set.
	    	if( lm_sCopyDisplayNames.endsWith(",") )
	    		im_edtRecipient.setText(lm_sCopyDisplayNames);
	    	else
	    		im_edtRecipient.setText(lm_sCopyDisplayNames+",");
	    	
	    	im_edtMessage.requestFocus();
	    }
	    
	    // Closes the suggestion list once a name is chosen; negative positions are ignored.
	    im_edtRecipient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> pm_oParent, View pm_oView,
										int pm_iPosition, long pm_iId) 
			{
				if( pm_iPosition < 0 )
					return;
				
				im_edtRecipient.dismissDropDown();
			}
		});
	    

		    	
	    im_edtRecipient.addTextChangedListener(new TextWatcher() {
			
			// The watcher is added after the initial setText, so the names set from the intent do
			// not trigger it and the intent ids added below stay until the user edits this field.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			    // after a delete key, select the whole token around the cursor
			    if(im_bIsDeleteKey)
			    {
			        MultiAutoCompleteTextView.Tokenizer lm_oToken = new MultiAutoCompleteTextView.CommaTokenizer();
                    
			        // Selects the whole token the delete touched, with its comma, so the next
			        // delete removes the rest of that name. For example, deleting the o of
			        // "Ann,Bob,Cy" leaves "Ann,Bb,Cy" with start 5. The token start is 4, the
			        // comma is at 6, and 6 is not the length 9, so the end becomes 7 and "Bb," is
			        // selected.
			        int lm_iStart = lm_oToken.findTokenStart(s, start);
			        int lm_iLength = s.length();
			        int lm_iEnd = lm_oToken.findTokenEnd(s, start);
			        
			        if( lm_iLength != lm_iEnd )
			            lm_iEnd = lm_iEnd + 1;
			        
			        if(lm_iEnd <= lm_iLength)
			            im_edtRecipient.setSelection(lm_iStart, lm_iEnd);
			        im_bIsDeleteKey = false;
			    }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Rebuilds the id list from scratch on every edit: each trimmed, non-blank name is
				// looked up in im_oFriendNameValueList, and names missing from the map, such as
				// typed text or names not loaded yet, add no id.
				String []lm_sRecipientName = Util.getTokens(im_edtRecipient.getText().toString(), ",");
				if(lm_sRecipientName.length < 1)
				{
					im_oSelectedRecipientList.clear();
				} else {
					im_oSelectedRecipientList.clear();
					
					for(int i = 0; i < lm_sRecipientName.length; i++)
					{
						if(!Util.isEmpty(lm_sRecipientName[i].trim()))
						{
							String sTempID = im_oFriendNameValueList.get(lm_sRecipientName[i].trim());
							if(sTempID != null)
							{
								im_oSelectedRecipientList.add(sTempID);
							}
						}
					}
				}
				
				// Passing true still goes through createCmdBar's check that the subject and
				// message are non-empty.
				if(im_oSelectedRecipientList.size() > 0)
			        createCmdBar(true);
			    else
			        createCmdBar(false);	
				
				
			}
		});		    
	    
	    im_edtRecipient.setOnKeyListener(new View.OnKeyListener() {
            
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false for every key, so normal key handling still runs; only DEL on
                // non-empty text arms the token selection done in onTextChanged.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN ) {
                    
                    // enter key
                    if(true == MyspaceMessageSend.this.im_bIsSendKey)
                    	MyspaceMessageSend.this.validateMessage();
                    return true;
                } else if(keyCode == KeyEvent.KEYCODE_DEL && MyspaceMessageSend.this.im_edtRecipient.getText().toString().length() > 0) {
                    
                    // delete key
                    im_bIsDeleteKey = true;
                } else
                    im_bIsDeleteKey = false;

                return false;
            }
        }); 
	    
	    // Ids from the intent are added directly without a name lookup; createCmdBar(true) still
	    // falls back to disabled when the subject or message is empty.
	    if( lm_sRecipientIds.length > 0 )
	    {
	    	for( int i = 0; i < lm_sRecipientIds.length; i++ )
	    	{
	    		if(!Util.isEmpty(lm_sRecipientIds[i].trim()))
	    			im_oSelectedRecipientList.add(lm_sRecipientIds[i]);
	    	}
	    	createCmdBar(true);
	    } else
	        createCmdBar(false);	    
	    
	    // A subject supplied by the intent is locked and cannot be edited.
	    if(Util.nvl(lm_sSubject).length() > 0)
	    {
	    	im_edtSubject.setEnabled(false);
	    }
	    
	    // The adapter is backed by im_sFriendNameList, which loadFriendList fills later on the
	    // main thread after loading on a worker thread.
	    im_oAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, im_sFriendNameList);        
	    im_edtRecipient.setAdapter(im_oAdapter);
	    // The comma tokenizer makes autocompletion suggest per name rather than for the whole
	    // field, matching the comma-separated format used throughout.
	    im_edtRecipient.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

	    
		/* It needs to request getting friendlist. */
	    loadFriendList();
	    
		/* For Processing Exception */
	    ExceptionManager.processEnvCheck(this, mSnsId, mUserId);
	    // An intent whose "captchaerr" extra equals "captchaerr" is routed to ExceptionManager as
	    // an InvalidStatusCodeException with code 130.
	    String captcha  = intent.getStringExtra("captchaerr");
	    if (captcha!=null&&captcha.equals("captchaerr"))
	    {	
	        Logging.d("Myspace.MessageSend", "captchaerr!!");
			InvalidStatusCodeException e= new InvalidStatusCodeException(130);
			ExceptionManager.processException(this, e, mSnsId, mUserId);
	    }
	}
	
    
    /* Loads the friend list in the background for recipient autocompletion. */
    private void loadFriendList() {
        
        // Fetches friends off the main thread. A display name that is already a key in the map
        // gets "(email)" appended, or "(owner id)" when the email is empty, so each key maps to
        // one id. For example, a second "Sam" is stored as "Sam(" plus that friend's email or
        // owner id plus ")".
        Thread lm_oThread = new Thread() {
            
            public void run() {

                List<Profile> lm_oProfileList = mProfileFacade.getFriendList(mSnsId, mUserId);
                final ArrayList<String> lm_oNameList = new ArrayList<String>();
                
                for(Profile lm_oProfile : lm_oProfileList) {
                    String lm_sDisplayName = lm_oProfile.getDisplayName();
                        
                    if(im_oFriendNameValueList.containsKey(lm_sDisplayName)) {
                        if(!Util.isEmpty(lm_oProfile.getEmail()))
                            lm_sDisplayName += "(" + lm_oProfile.getEmail() + ")";
                        else
                            lm_sDisplayName += "(" + lm_oProfile.getOwnerId() + ")";
                    }

                    lm_oNameList.add(lm_sDisplayName);
                    im_oFriendNameValueList.put(lm_sDisplayName, lm_oProfile.getOwnerId());
                }
                
                // The adapter is changed only through mHandler, which posts to the main thread,
                // because the widget reads the adapter there.
                mHandler.post(new Runnable() {

                    public void run() {
                        im_oAdapter.addAll(lm_oNameList);
                        im_oAdapter.notifyDataSetChanged();
                    }
                });
                         
            }
        };
        lm_oThread.start();
    }	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Logging.d("Myspace.MessageSend", "onResume");
	}	
	
	@Override
	protected void onActivityResult(int pm_iRequestCode, int pm_iResultCode, Intent pm_oIntent) 
	{
		switch(pm_iRequestCode)
		{
		// Request 100 is the login started by authLogIn: success runs the init that onCreate
		// skipped, and failure closes the screen.
		case 100:	//login
			if( RESULT_OK == pm_iResultCode )
				init();
			else
				finish();
			break;
		case 0:  // friend picker
			if( RESULT_OK == pm_iResultCode )
			{
				String lm_sDisplayNames = Util.nvl(pm_oIntent.getStringExtra("display_name"));
				// The picker returns matching comma lists of names and ids; they are paired by
				// index up to the shorter list, and blank entries are skipped.
				String [] lm_sPickedIds = Util.getTokens(Util.nvl(pm_oIntent.getStringExtra("friend_userid")), ",");
				String [] lm_sPickedNames = Util.getTokens(lm_sDisplayNames, ",");
				for( int i = 0; i < lm_sPickedIds.length && i < lm_sPickedNames.length; i++ )
				{
					if(!Util.isEmpty(lm_sPickedNames[i].trim()) && !Util.isEmpty(lm_sPickedIds[i].trim()))
						im_oFriendNameValueList.put(lm_sPickedNames[i].trim(), lm_sPickedIds[i].trim());
				}
				
				String sTempDisplayNames = im_edtRecipient.getText().toString().trim();	
				
				// Joins the picked names onto the existing text with exactly one comma between
				// them.
				if( sTempDisplayNames.equals("") || sTempDisplayNames.endsWith(",") )
					im_edtRecipient.setText( sTempDisplayNames + lm_sDisplayNames );
				else
					im_edtRecipient.setText( sTempDisplayNames + "," + lm_sDisplayNames );
				
				
				// Keeps the field ending in a comma so the next name starts a new token, and moves
				// the cursor to the end.
				if(!lm_sDisplayNames.trim().endsWith(","))
					im_edtRecipient.append(",");
				
				
				im_edtRecipient.setSelection(im_edtRecipient.getText().toString().length());
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch(id) 
		{		

		// Dialog 1 is the confirmation shown by validateMessage when some typed names did not
		// resolve to ids; OK sends to the resolved ids only, and replies also report RESULT_OK.
		case 1:
	        dialog = this.showCustomDialog(new AlertDialog.Builder(this)
        		.setPositiveButton(R.string.ok,
		        			new DialogInterface.OnClickListener() 
							{					
								public void onClick(DialogInterface dialog, int whichButton) 
								{
									dialog.dismiss();
									
									if(Util.isEmpty(im_sThreadId))
									{
				        				MyspaceMessageSend.this.sendMessage();
				        				MyspaceMessageSend.this.finish();
									}
									else
									{
										MyspaceMessageSend.this.sendMessageReply();
					        			MyspaceMessageSend.this.setResult(RESULT_OK);
					        			MyspaceMessageSend.this.finish();
									}
								}
							}
	        								)
        		.setNegativeButton(android.R.string.cancel,
		        			new DialogInterface.OnClickListener() 
							{				
								public void onClick(DialogInterface dialog, int whichButton) 
								{
									dialog.cancel();
								}
							}
        										)
	        
	        .create(), R.string.snmsg_send_validate_recipient);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

    /**
     * Sets a custom title view with the given string resource on the dialog.
     */
    private AlertDialog showCustomDialog(AlertDialog pm_oDialog, int pm_iRscId) {

        // Dialog outside setting
        FrameLayout.LayoutParams lm_oChildFrame = 
            new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
        // The title frame width is fixed at 233 converted through Util.convertToPixel, while the
        // height fills the parent.
        lm_oChildFrame.width = Util.convertToPixel(233, this);

        FrameLayout lm_oRootFrame = new FrameLayout(this);        
        
        View v = im_oInflater.inflate(R.layout.dialog_custom_title,null);
        TextView title = (TextView) v.findViewById(R.id.dialog_custom_title_text);
        title.setText(pm_iRscId);
        
        lm_oRootFrame.addView(v, lm_oChildFrame);
        // The inflated title view is wrapped in a FrameLayout so the layout params above apply
        // when it becomes the dialog's custom title.
        pm_oDialog.setCustomTitle(lm_oRootFrame);

        return pm_oDialog;
    }

	/**
	 * Rebuilds the whole command bar on each call: it clears the items, shows the bar, adds Send
	 * and Cancel, and redraws.
	 */
	private void createCmdBar(boolean pm_bEnable)
	{
		clearCmdItem();
		showCmdBarLayout();
		
		im_bIsSendKey = pm_bEnable;
		
		// Even when asked to enable, Send is turned off if the subject or message is empty,
		// untrimmed here, or no id is resolved, and im_bIsSendKey follows the final state.
		if( pm_bEnable == true )
			if( im_edtSubject.getText().toString().length() < 1 || im_edtMessage.getText().toString().length() < 1
					 || im_oSelectedRecipientList.size() < 1 )
			{
				pm_bEnable = false;
				im_bIsSendKey = pm_bEnable;
			}
		

		
		// A disabled Send gets a null listener, so tapping it does nothing.
		addCmdItem(
			getString(R.string.snmsg_send),
			pm_bEnable ? new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					MyspaceMessageSend.this.validateMessage();
				}
			}
			: null			
		);
		
		// Cancel stays active in both states and closes the screen without sending.
		addCmdItem(
			getString(R.string.cancel),
			new View.OnClickListener() 
			{
				public void onClick(View v)
				{	
					MyspaceMessageSend.this.clearCmdItem();
					MyspaceMessageSend.this.hideCmdBarLayout();
					MyspaceMessageSend.this.finish();				
				}
			}
		);		
		
		invalidateCmdBar();
	}	
	
	/**
	 * The checks run in order: an empty recipient field clears the ids and shows a toast; an empty
	 * subject and message do nothing; no resolved ids shows a toast and disables Send.
	 */
	private void validateMessage()
	{
		if(Util.isEmpty(im_edtRecipient.getText().toString())) 
		{
			im_oSelectedRecipientList.clear();
            this.showToast(getString(R.string.snmsg_select_recipient));
		} else if( Util.isEmpty(im_edtSubject.getText().toString()) && Util.isEmpty(im_edtMessage.getText().toString()))
		{
			// nothing to send
		} else if(im_oSelectedRecipientList.size() < 1) {
		    
		    this.showToast(getString(R.string.snmsg_send_validate_no_recipient));
		    this.createCmdBar(false);
		} else {
			String [] lm_sRecipientName = Util.getTokens(im_edtRecipient.getText().toString(), ",");
			int lm_iRecipientCount = lm_sRecipientName.length;

	        // A name count that differs from the resolved id count means some names are unknown.
	        // For example, "A,B,C" with only A and B in the map gives 3 against 2, so the confirm
	        // dialog is shown instead of sending.
	        if(lm_iRecipientCount != im_oSelectedRecipientList.size())
	        	showDialog(1);
			else 
			{
				if(Util.isEmpty(im_sThreadId))
				{
					sendMessage();
					finish();
				}
				else
				{
				    
					sendMessageReply();
        			
					setResult(RESULT_OK);
        			finish();
				}
			}			 	
		}
	}

	/**
	 * Created as a field, so it is bound to the main thread that constructs the activity, and its
	 * posts from worker threads run there.
	 */
	private Handler mHandler = new Handler(){};
	
	private void sendMessage() {
	    
		// Disables Send first so a second tap or key press cannot start another post while this
		// one runs.
		createCmdBar(false);	
        Thread lm_oThread = new Thread(new Runnable() {
        	int lm_iResult = 0;

            public void run() {
                
            	try {
                    StringBuffer lm_sBuffer = new StringBuffer();
                    int i = 0;
                    // Joins the resolved ids with commas, for example ids 11 and 22 become
                    // "11,22". A null thread id posts a new message rather than a reply.
                    for(String lm_sRecipient : im_oSelectedRecipientList) {
                        if(i != 0)
                            lm_sBuffer.append(",");
                            
                        lm_sBuffer.append(lm_sRecipient);
                        i++;
                    }
                    lm_iResult = mMessageFacade.postMessage(mSnsId, mUserId, 
                                                        lm_sBuffer.toString(), 
                                                        null, 
                                                        im_edtMessage.getText().toString(), 
                                                        im_edtSubject.getText().toString(),
                                                        0);
            	} catch (ServerConnectFail e) {
            	} catch (InvalidResponseException e) {
            	}
            }
        });
        // The caller finishes the activity right after this returns, and the thread keeps running
        // to complete the post.
        lm_oThread.start();
	}
	
	private void sendMessageReply() {
	    
		createCmdBar(false);	
        Thread lm_oThread = new Thread(new Runnable() {
			
        	int lm_iResult = 0;
			
            public void run() {

            	try {
                    StringBuffer lm_sBuffer = new StringBuffer();
                    int i = 0;
                    for(String lm_sRecipient : im_oSelectedRecipientList) {
                        if(i != 0)
                            lm_sBuffer.append(",");
                            
                        lm_sBuffer.append(lm_sRecipient);
                        i++;
                    }
                    // Same as sendMessage except that im_sThreadId is passed, so the post goes
                    // into that thread as a reply.
                    lm_iResult = mMessageFacade.postMessage(mSnsId, mUserId, 
                                                            lm_sBuffer.toString(), 
                                                            im_sThreadId, 
                                                            im_edtMessage.getText().toString(), 
                                                            im_edtSubject.getText().toString(),
                                                            0);
            	} catch (ServerConnectFail e) {
            	}catch (InvalidResponseException e) {
            	}
            }
        });
        lm_oThread.start();
	}
	

	
	private void showToast(String pm_sMessage)
	{
		Toast toast = Toast.makeText(this, pm_sMessage, Toast.LENGTH_SHORT);
		toast.show();
	}
	
    private void authLogIn()
    {
        // The login screen is chosen by UIConst from the sns id, and its result comes back to
        // onActivityResult under request code 100.
        Intent lm_oIntent = new Intent(UIConst.getSnsLoginAction(mSnsId));
        lm_oIntent.putExtra("sns_id", mSnsId);
        lm_oIntent.putExtra("from_module", "FromMyspaceMessage");
        startActivityForResult(lm_oIntent, 100); 
    }	
	    
    @Override
    protected void onDestroy() {

        super.onDestroy();
		Logging.d("Myspace.MessageSend", "onDestroy");
		// The listener is null when onCreate went the login route, so there is nothing to remove
		// in that case.
		if (mAccountUpdateListener != null) {
            mAccountFacade.removeAccountListener(mAccountUpdateListener);
        }
    }
    	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// The CALL key acts as a send shortcut; it is consumed even when Send is disabled, so it
    	// never reaches the base handling.
    	if( keyCode == KeyEvent.KEYCODE_CALL )
    	{
			if( true == MyspaceMessageSend.this.im_bIsSendKey )
				MyspaceMessageSend.this.validateMessage();
			return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

}
