/*
 * Lets the user edit and post the caption of one photo. onCreate fills the main layout with the
 * caption editor, reads the ids and any existing caption from the intent, loads the user's profile
 * and account, and finishes if a facade, the profile or the account is null. It caps the caption
 * length per network and builds a command bar whose Post item is enabled only while the text is
 * non-empty. Post starts mThreadSend on doPostCaption, which posts doSendStop or doSendFinish
 * through mHandler to hide progress and unlock the inputs; Cancel interrupts any send and returns
 * RESULT_CANCELED.
 */
package com.lge.sns.client.media;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.EditComment;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

public class EditPhotoCaption extends Sns_Lime_Common_Activity 
    implements View.OnClickListener
{
    
    /**
     * The caption editor; doPostCaption reads its text again when the post runs, so the posted
     * caption is the editor's content at that moment.
     */
    public EditComment mCaptionView;
    private String snsId;
    private String userId;
    private String ownerId;
    private String mediaId;
    private String folderId;
    private ProgressBar progress = null;
    private FrameLayout activityProgress;
    private Boolean isMyProfile = false;
    private LayoutInflater mInflater;
    private LinearLayout mMainLayout;
    
    private IProfileFacade mProfileManager;
    private IFeedFacade    mFeedManager;
    private IMediaFacade   mMediaManager;
    
    private IAccountFacade  mAccountManager;
    private AccountUpdateListener mAccountUpdateListener;
    
    private Profile mProfile;
    /**
     * Background thread running doPostCaption; it is non-null while a post is in flight and is
     * cleared by doSendStop, doSendFinish, doRevertAction and onDestroy.
     */
    private Thread mThreadSend;
    private String inputText = null;
    /**
     * Created in onCreate on the UI thread, so runnables that mThreadSend posts to it run on the
     * UI thread.
     */
    private Handler mHandler;
    
    private Runnable doPostCaption = new Runnable() {
        @Override
        public void run() {
            Logging.d("UpdateStatus", "doPostCaption()");
            // result stays 0 when either exception is caught, so a failed request takes the same
            // path as a zero result from postMediaCaption.
            int result = 0;
            
            try {
                result = 
                    mMediaManager.postMediaCaption(snsId,
                            userId, 
                            mediaId, 
                            mCaptionView.getText().toString());
                
            } catch (ServerConnectFail e) {
                ExceptionManager.processException(EditPhotoCaption.this, 
                    e, 
                    snsId,
                    userId);
            } catch (InvalidResponseException e) {
                ExceptionManager.processException(EditPhotoCaption.this,
                        e, 
                        snsId,
                        userId);
            }
            // A zero result leaves the screen open with inputs unlocked and RESULT_OK without
            // data; any other value returns RESULT_OK carrying the posted caption under the
            // standard EXTRA_TEXT key and finishes.
            if (result == 0) {
                // Posted rather than run directly because it changes views, which Android allows
                // only on the UI thread.
                mHandler.post(doSendStop);
                setResult(RESULT_OK, null);
            } else {
                mHandler.post(doSendFinish);
                Intent aIntent = new Intent();
                aIntent.putExtra("android.intent.extra.TEXT", 
                                            mCaptionView.getText().toString());
                setResult(RESULT_OK, aIntent);
                finish();
            }
            
        }
    };
    
    private Runnable doSendFinish = new Runnable() {
        @Override
        public void run() {
            Logging.d("UpdateStatus", "doSendFinish()");
            boolean lm_chk_thread_x = false;
            // join waits for mThreadSend, the thread that posted this runnable, to end; the loop
            // retries the join if the UI thread is interrupted, so the view changes below happen
            // only after the send thread has returned.
            while (lm_chk_thread_x == false) {
                try {
                    if( mThreadSend != null){
                        mThreadSend.join();
                    }
                    lm_chk_thread_x = true;
                } catch (InterruptedException e) {
                    Logging.e("UpdateStatus",
                              "mThreadSend.join() - InterruptedException",
                              e);
                }
            }
            if(progress != null && progress.getVisibility() == View.VISIBLE){
                progress.setVisibility(View.GONE);
            }
            if(activityProgress != null && activityProgress.getVisibility() == View.VISIBLE){
                activityProgress.setVisibility(View.GONE);
            }
            
            mCaptionView.setClickable(true);
            mCaptionView.setFocusable(true);
            // mSaveButton is the view captured by the Post click, so it is set whenever a send was
            // started through doSaveAction.
            mSaveButton.setFocusable(true);
            mSaveButton.setClickable(true);
            mThreadSend = null;
        }
    };        
    
    /**
     * Same steps as doSendFinish; it is posted for a zero result, after which the activity stays
     * open for another attempt.
     */
    private Runnable doSendStop = new Runnable() {
        @Override
        public void run() {
   
            Logging.d("UpdateStatus", "doSendStop()");
            boolean lm_chk_thread_x = false;
            while (lm_chk_thread_x == false) {
                try {
                    if( mThreadSend != null){
                        mThreadSend.join();
                    }
                    lm_chk_thread_x = true;
                } catch (InterruptedException e) {
                    Logging.e("UpdateStatus",
                              "mThreadSend.join() - InterruptedException",
                              e);
                }
            }
            if(progress != null && progress.getVisibility() == View.VISIBLE){
                progress.setVisibility(View.GONE);
            }
            if(activityProgress != null && activityProgress.getVisibility() == View.VISIBLE){
                activityProgress.setVisibility(View.GONE);
            }
            
            mCaptionView.setClickable(true);
            mCaptionView.setFocusable(true);
            mSaveButton.setFocusable(true);
            mSaveButton.setClickable(true);
            mThreadSend = null;
        }
    };
    
    /* Button */
    public View mSaveButton;

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitleBarStyle(0);
        super.onCreate(savedInstanceState);
        
        // When the activity is hosted inside a parent, the progress bar is looked up in the
        // parent's window; otherwise this window gets the custom title layout that contains it.
        if (getParent() != null) {
            progress = (ProgressBar) 
                    getParent().findViewById(R.id.account_custom_title_progress);
            Logging.d("UpdateStatus", "getParent():"+getParent().getComponentName()
                + ","+getParent().getLocalClassName());
        } else {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 
                        R.layout.account_custom_title);
            progress = (ProgressBar) 
                findViewById(R.id.account_custom_title_progress);
        }
        
        mInflater = LayoutInflater.from(this);
        mMainLayout = getMainLayout();
        // Clearing first keeps the caption view as the only child of the main layout.
        if (mMainLayout.getChildCount() != 0) {
            mMainLayout.removeAllViews();
        }
        mMainLayout.addView(mInflater.inflate(R.layout.edit_caption_view, 
                mMainLayout, false));
        
        
        mProfileManager = SnsManager.getInstance().getProfile(this);
        mFeedManager    = SnsManager.getInstance().getFeeds(this);
        mMediaManager   = SnsManager.getInstance().getMedia(this);
        
        if (mProfileManager == null) {
            Logging.e("UpdateStatus",
                      "invalid profile handle : " + mProfileManager);
            finish();

        } else {
            mHandler = new Handler();
            
            Intent mIntent = getIntent();
            snsId = mIntent.getStringExtra("sns_id");
            userId = mIntent.getStringExtra("user_id");
            mediaId = mIntent.getStringExtra("media_id");
            folderId = mIntent.getStringExtra("folder_id");
            
            mTitle.setTitleBackground(UIConst.getTitleResourceId(snsId));
            mTitle.setTitleIcon(snsId);
            //Text Caption
            mTitle.setTitleText(getString(R.string.edit_caption));
            TextView lm_txtTitleView = mTitle.getTitleTextView();
            lm_txtTitleView.setSingleLine();
            // A limit of -1 repeats the marquee without end, and setSelected(true) is what lets a
            // marquee scroll.
            lm_txtTitleView.setMarqueeRepeatLimit(-1);
            lm_txtTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            lm_txtTitleView.setSelected(true);
            
            ExceptionManager.processEnvCheck(this, 
                    snsId, 
                    userId);
            
            // ownerId is not assigned before this point, so it takes userId and isMyProfile
            // becomes true; userId must be non-null or the equals call below throws.
            if (ownerId == null)
                ownerId = userId;
            
            if (userId.equals(ownerId))
                isMyProfile = true;
            
            mHandler = new Handler();
            
            activityProgress = (FrameLayout) 
                            findViewById(R.id.activiy_progress);
            mCaptionView = (EditComment)findViewById(R.id.caption);
            /* Limit of Caption Lines : according to resolution*/
            float density = Util.getDensity(this);
            // Density 1 allows 4 lines and 1.5 allows 5; any other density keeps the layout's own
            // line limit.
            if(density == 1){
                mCaptionView.setMaxLines(4);
            }else if(density == 1.5){
                mCaptionView.setMaxLines(5);
            }
            
            String preCaption = 
                    mIntent.getStringExtra("android.intent.extra.TEXT");
            // An existing caption passed in EXTRA_TEXT prefills the editor.
            if (preCaption != null) {
                Logging.i("UpdateStatus", "preCaption = " + preCaption.toString());
                mCaptionView.setText(preCaption);
            }
 
            mAccountManager = SnsManager.getInstance().getAccount(this);
            if (mAccountManager == null) {
                Logging.e("UpdateStatus",
                          "invalid account manager handle : "
                              + mAccountManager);
                finish();
            } else {
                mAccountUpdateListener = 
                        new AccountUpdateListener(this, snsId, userId);
                // Removed again in onDestroy, which checks for null because this branch may not
                // run.
                mAccountManager.addAccountListener(mAccountUpdateListener);
                
                try {
                    // userId is passed as both the viewer and the target, so this loads the user's
                    // own profile; on failure mProfile stays null and the activity finishes below.
                    mProfile = mProfileManager.getProfile(snsId, userId, userId );
                } catch (ServerConnectFail e) {
                    ExceptionManager.processException(this, e, snsId, userId);
                } catch (InvalidResponseException e) {
                    ExceptionManager.processException(this, e, snsId, userId);
                }
                if (mProfile == null) {
                    Logging.e("UpdateStatus",
                              "invalid profile ID : ");
                    finish();
                } else {
                    
                    AccountInfo account = 
                            mAccountManager.getAccount(mProfile.getSnsId(), 
                                    mProfile.getUserId());
                    if (account == null) {
                        Logging.e("UpdateStatus",
                                  "invalid account : " + "null");
                        finish();
                    } else {
                        /* Max Content Length according to SNSs*/
                        int MAX_CONTENT_LENGTH = 140;
                        // The default is 140; "fb" raises it to 420 while "bb" and "ms" keep 140.
                        // The LengthFilter truncates longer input, so pasting 500 characters on
                        // "fb" keeps the first 420.
                        if("fb".equals(account.getSnsId())){
                            MAX_CONTENT_LENGTH = 420;
                        } else if("bb".equals(account.getSnsId())){
                            MAX_CONTENT_LENGTH = 140;
                        } else if("ms".equals(account.getSnsId())){
                            MAX_CONTENT_LENGTH = 140;
                        }
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = 
                                new InputFilter.LengthFilter(
                                            MAX_CONTENT_LENGTH);
                        
                        mCaptionView.setFilters(FilterArray);
                        
                        // Post starts disabled and is rebuilt after every edit.
                        createCommandLine(false);
                        mCaptionView.addTextChangedListener(new TextWatcher() {
                            
                            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                            }

                            public void beforeTextChanged(
                                    CharSequence s, int start, int count, int after) {  
                            }

                            public void afterTextChanged(Editable s) {
                                // Rebuilding on each change enables Post once text exists and
                                // disables it again when the field is emptied; deleting the last
                                // character passes a null listener to Post.
                                if (s.toString().length() == 0) {
                                    createCommandLine(false);
                                } else {
                                    createCommandLine(true);
                                    
                                }
                            }
                        });
                    }
                }
            }
        }
    } 

    /**
     * Rebuilds the command bar from scratch. Post gets a null listener when isEnable is false,
     * Cancel always gets one, and invalidateCmdBar refreshes the bar after the items change.
     */
    private void createCommandLine(boolean isEnable) {
        clearCmdItem();
        
        addCmdItem(getString(R.string.post),
                       !isEnable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked command view is kept so doSaveAction and the send runnables can lock
                // and unlock it.
                mSaveButton = v;
                inputText = mCaptionView.getText().toString();
                doSaveAction();
            }
        });
        
        addCmdItem(getString(R.string.cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doRevertAction();
                    }
                });
        
        invalidateCmdBar();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mCaptionView.requestFocus();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mCaptionView != null) {
            // The text is read and written back, then the cursor is placed at its end; a
            // 12-character caption leaves the cursor at 12.
            inputText = mCaptionView.getText().toString();
            mCaptionView.setText(inputText);
            mCaptionView.setSelection(inputText.length());
        }
        
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logging.d("UpdateStatus", "onDestroy ");
        // Only the reference is dropped here; the thread itself is not interrupted.
        if(mThreadSend != null){
            mThreadSend  = null;
        }
        
        if (mAccountUpdateListener != null) {
            mAccountManager.removeAccountListener(mAccountUpdateListener);
        }
    }
    
    private void doRevertAction() {
        // Interrupts a send thread that is still in flight and drops the reference before
        // returning RESULT_CANCELED.
        if(mThreadSend != null){
            mThreadSend.interrupt();
            mThreadSend = null;
        }
  
        setResult(RESULT_CANCELED, null);
        finish();
    }
    
    
    private void hideKeypad() {
        InputMethodManager mgr = 
                (InputMethodManager) 
                    getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keypad whether it was shown implicitly or explicitly.
        mgr.hideSoftInputFromWindow(
                mCaptionView.getApplicationWindowToken(), 0);
    }
    
    private void doSaveAction() {
        String status = mCaptionView.getText().toString();
        // Nothing happens for text that Util.isEmpty treats as empty.
        if (Util.isEmpty(status) == false) {
            if (progress != null && progress.getVisibility() == View.GONE)
                progress.setVisibility(View.VISIBLE);
            if (activityProgress != null && activityProgress.getVisibility() == View.GONE) {
                activityProgress.setVisibility(View.VISIBLE);
            }
            hideKeypad();
            
            // The editor and button stay locked until doSendStop or doSendFinish unlocks them, so
            // a second post cannot start while one is running.
            mCaptionView.setClickable(false);
            mCaptionView.setFocusable(false);
            mSaveButton.setFocusable(false);
            mSaveButton.setClickable(false);
            // The request runs off the UI thread, and doPostCaption reports back through mHandler.
            mThreadSend = new Thread(null, doPostCaption);
            mThreadSend.start();
        }
    }
}
