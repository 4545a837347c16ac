/*
 * Lets the user write a MySpace comment and posts it on a background thread through the feed
 * facade. onCreate builds the layout first, then resolves the SNS id, user id and owner id, either
 * from a contact URI (ACTION_VIEW) or from intent extras. It also registers an account listener,
 * which onDestroy removes. The Post command is enabled only while the text holds non-whitespace
 * characters. Pressing it starts the posting thread and finishes the activity at once, so
 * RESULT_OK is set before the post completes.
 */
package com.lge.sns.client.profile.myspace;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.profile.ContactData;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.EditComment;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;

public class MySpaceCommentActivity extends Sns_Lime_Common_Activity implements View.OnClickListener {

    private static SnsManager snsManager = SnsManager.getInstance();
    
    private EditComment cmText;
    
    private String mSnsId;
    private String mUserId;
    private String mOwnerId;
    
    
    private IAccountFacade accountManager;
    private IProfileFacade profileFacade;
    private IFeedFacade mFeedFacade;
    
    private AccountUpdateListener mAccountUpdateListener;
    
    public void onCreate(Bundle savedInstanceState) {
        setTitleBarStyle(0);
        // call super : initialize activity
        super.onCreate(savedInstanceState);
        initLayout();
        initManager();
    }
    private void initLayout() {
        mMainLayout = getMainLayout();
        mInflater = LayoutInflater.from(this);
        
        // Clears any children the base layout already holds so that only the comment form is
        // shown.
        if(mMainLayout.getChildCount() != 0) mMainLayout.removeAllViews();
    	mMainLayout.addView(mInflater.inflate(R.layout.myspace_comment_write, mMainLayout, false));
    	
    	mTitle.setTitleText(getString(R.string.write_comment));

        cmText = (EditComment)findViewById(R.id.my_cmt_text);
        // Caps the comment at 160 characters; the LengthFilter cuts off typed or pasted input
        // beyond that.
        int maxLength = 160;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        
        cmText.setFilters(FilterArray);
        cmText.setHint(R.string.feed_write_something);
        cmText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				// the post command is enabled only when there is non-blank text
				if(cmText.getText().toString().trim().equals("")) createCommandLine(false);
				else createCommandLine(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
    	// Post starts disabled because the field is empty.
    	createCommandLine(false);
    	
    }
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    }
    
    private void initManager() {
        accountManager = snsManager.getAccount(this);
        profileFacade = snsManager.getProfile(this);
        mFeedFacade = snsManager.getFeeds(this);
        
        Intent intent = getIntent();
        // For a contact URI, the SNS id comes from the URI's MIME type and the owner from the
        // contact row's data1. If no contact row is found, the user and owner ids stay null.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // Check contents.
            mSnsId = Global.getSnsIdByMimeType(getContentResolver().getType(uri));
            ContactData data = profileFacade.getContactData(mSnsId, uri);
            if (data != null) {
                mUserId = accountManager.getUserId(mSnsId, true);
                mOwnerId = data.getData1(); // Check contact id
            }
        } else {
            mSnsId = intent.getStringExtra("sns_id");
            mUserId = intent.getStringExtra("user_id");
            mOwnerId = intent.getStringExtra("friends_id");
      
            Logging.d("SU",mSnsId+"/"+mUserId+"/"+mOwnerId);
            
            // Without a friends_id extra, the comment goes on the user's own profile.
            if(mOwnerId == null)
            	mOwnerId = mUserId;
            
        }
        
        // Registered here and removed again in onDestroy.
        mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
        accountManager.addAccountListener(mAccountUpdateListener);
        ExceptionManager.processEnvCheck(this, mSnsId, mUserId);
    }
    
    private LinearLayout mMainLayout;
    private LayoutInflater mInflater;
    // For Dialog
    
    private ProgressDialog refreshDialog;
    private String loadingMessage = "";
    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            // Id 1000 builds the loading progress dialog; any other id gets no dialog.
            case 1000:
                loadingMessage = getString(R.string.loading);
                this.refreshDialog = new ProgressDialog(this);
                this.refreshDialog.setIndeterminate(false);
                this.refreshDialog.setMessage(loadingMessage);
                return this.refreshDialog;
            default:
                return null;
        }
    }
    /**
     * Rebuilds the whole command bar on each call. Post gets no click listener when fOk is false,
     * and Cancel always just finishes. Because afterTextChanged calls this, it runs on every edit.
     */
    private void createCommandLine(boolean fOk) {
    	
        clearCmdItem();
        addCmdItem(getString(R.string.post), !fOk ? null : new View.OnClickListener() {
            public void onClick(View v) {
    			// The network post runs on its own thread, and the activity finishes without
    			// waiting for it, so RESULT_OK means the post was started, not that it succeeded.
    			Thread t = new Thread(postComment);
    			t.start();
    			setResult(RESULT_OK);
    			finish();
             }
        });
        addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
        invalidateCmdBar();
        
    }
    private Runnable postComment = new Runnable() {
		public void run() {
			try {

				// Posts the text with type "comments" from mUserId to mOwnerId, reading the text
				// from the field at the moment the thread runs.
				mFeedFacade.postFeedMS(mSnsId, mUserId, mOwnerId, "comments", cmText.getText().toString(), "0", "0");
				
			} catch (ServerConnectFail e) {
	            ExceptionManager.processException(MySpaceCommentActivity.this, e, mSnsId, mUserId);
	            e.printStackTrace();
	        } catch (InvalidResponseException e) {
	        	ExceptionManager.processException(MySpaceCommentActivity.this, e, mSnsId, mUserId);
	            e.printStackTrace();
	        } 
			
		}
	};

    protected void onDestroy() {
    	Logging.d("SU", "Comment Activity destroy~~");
        super.onDestroy();
        // The listener is null only if initManager did not get as far as creating it.
        if (this.mAccountUpdateListener != null) {
            this.accountManager.removeAccountListener(this.mAccountUpdateListener);
        }
    }
    protected void onStart() {
    	Logging.d("SU", "Comment Activity start~~");
        super.onStart();
    }
    public void onClick(View v) {
    }
}
