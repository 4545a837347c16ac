/*
 * An Android screen for writing a status message with an optional mood, posted through
 * IFeedFacade.postFeedMS. onCreate works out the account, either from intent extras or by starting
 * a login activity with request 111, whose result restarts this screen. It turns shared
 * "text/plain" content into editor text and shortens URLs on background threads. It then loads the
 * user's profile and avatar and builds the command bar. The Share command runs doSaveAction, which
 * locks the inputs and starts mThreadSend on doSendMessages. That runnable's result code picks
 * doSendStop, doSendFinish or showAlert. The editor text, the chosen mood index select, the
 * command-bar state isEnable and mThreadSend are all shared between the UI thread and the sending
 * thread.
 */
package com.lge.sns.client.profile.myspace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.EditComment;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyspaceUpdateStatus extends Sns_Lime_Common_Activity implements OnClickListener {

    /**
     * Created and registered with the account facade only after the profile and account checks
     * pass; onDestroy unregisters it only when it was created.
     */
    private AccountUpdateListener mAccountUpdateListener;

    private LayoutInflater mInflater;

    private LinearLayout mMainLayout;

    private IAccountFacade mAccountFacade;

    private IProfileFacade mProfileFacade;

    private String mSnsId;

    private String mUserId;

    private Profile mProfile;

    private Handler mHandler;

    public EditComment mStatusView;

    public EditText mMoodView;

    public ImageButton mMoodButton;

    /**
     * Background thread that runs doSendMessages; non-null while a post is in flight, and cleared
     * by doSendFinish, doSendStop, doRevertAction and onDestroy.
     */
    private Thread mThreadSend;

    private FrameLayout activityProgress;

    private SimpleAdapter mAdapter;

    public View mSaveButton;

    /**
     * Mood captions taken from Feed.moodFieldTextList; indexed by the same position as the
     * emoticon chosen in the dialog.
     */
    private String[] currencyString;
    
    /**
     * Index of the chosen emoticon in Feed.emoticonSet; 0 means no mood, and the value sent to the
     * server is select+1, so the default 0 is sent as "1".
     */
    private int select = 0;
    
    private IFeedFacade mFeedFacade;

    /**
     * Id of the profile whose feed receives the post; when the "friends_id" extra is missing it
     * falls back to mUserId, which also marks the screen as the user's own profile.
     */
    private String ownerId;

    private String feedType;
    
    /**
     * Whether the Share command currently has a click listener; lets the text watcher rebuild the
     * command bar only when the text switches between blank and non-blank.
     */
    private boolean isEnable = false;

    /**
     * Launch intent, kept so enterTextToEditText can read its extras and the login result can
     * relaunch this screen with the same intent.
     */
    private Intent intent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitleBarStyle(0);
        // The title bar style is set before the superclass onCreate runs, and mTitle is read only
        // after it.
        super.onCreate(savedInstanceState);

        progress = mTitle.getCirCleProgress();
        mInflater = LayoutInflater.from(this);
        mMainLayout = getMainLayout();
        // Clears whatever the base layout already holds so the status editor is its only child.
        if (mMainLayout.getChildCount() != 0) {
            mMainLayout.removeAllViews();
        }
        mMainLayout.addView(mInflater.inflate(R.layout.status_update_view, mMainLayout, false));
        mTitle.setTitleIcon("ms");
        
        moodLayout = (LinearLayout)findViewById(R.id.myspace_mood_layout);
        moodLayout.setVisibility(View.VISIBLE);
        mProfileFacade = SnsManager.getInstance().getProfile(this);
        mFeedFacade = SnsManager.getInstance().getFeeds(MyspaceUpdateStatus.this);
        mAccountFacade = SnsManager.getInstance().getAccount(this);

        // Without a profile facade the activity finishes; all remaining setup sits in the else
        // branch, so none of it runs in that case.
        if (mProfileFacade == null) {
            Logging.e("MyspaceUpdateStatus",
                    "invalid profile handle : " + mProfileFacade);
            finish();
        }

        else{

            mHandler = new Handler();

            activityProgress = (FrameLayout) findViewById(R.id.activiy_progress);

            mStatusView = (EditComment) findViewById(R.id.myStatus);
            
            float density = Util.getDensity(MyspaceUpdateStatus.this);
            
            // Screens with density 1 get 4 visible lines and density 1.5 gets 5; other densities
            // keep the layout's own limit.
            if(density == 1){
            	mStatusView.setMaxLines(4);
            }
            
            else if(density == 1.5){
            	mStatusView.setMaxLines(5);
            }
            
            // isMyProfile is still at its false default here, because it is set only further down,
            // once ownerId is known.
            if(!isMyProfile){
            	mStatusView.setHint(getString(R.string.feed_write_something));
            }
            
            else{
            	mStatusView.setHint(getString(R.string.ms_status_update));
            }
            mMoodView = (EditText) findViewById(R.id.myspace_edit_mood);
            mMoodButton = (ImageButton) findViewById(R.id.emoticon_btn);
            mMoodButton.setOnClickListener(mMoodButtonClick);
          
            intent = getIntent();
            mSnsId = intent.getStringExtra("sns_id");
            mUserId = intent.getStringExtra("user_id");
            ownerId = intent.getStringExtra("friends_id");
            feedType = intent.getStringExtra("feed_type");
            String type = intent.getType();
            
       

            // Content shared as "text/plain" by another app; when no account was passed in, the
            // main MySpace account is used if it is logged in, otherwise the login screen is
            // opened and setup stops here.
            if (type != null && type.equals("text/plain")){
                Logging.d("MyspaceUpdateStatus", "onCreate//hasExtra true");

                CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                Bundle extras = intent.getExtras();
                // The stream extra is turned into a string only when extras exist; otherwise an
                // empty string is used so the contains checks below cannot see null.
                String uri = (extras == null || extras.get(Intent.EXTRA_STREAM) == null) ? "" : extras.get(Intent.EXTRA_STREAM).toString();

                Logging.i("MyspaceUpdateStatus", "type = " + type + ", uri=" + uri);
                if ((mSnsId == null) && (mUserId == null)) {
                    mSnsId = "ms";
                    String mainUserId = mAccountFacade.getUserId(mSnsId, true);
                    Logging.d("MyspaceUpdateStatus", "onCreate//hasExtra //main userId : " + mainUserId);
                    if (mainUserId != null && mAccountFacade.checkLogIn(mSnsId, true) == 1) {
                        Logging.d("MyspaceUpdateStatus", "onCreate//hasExtra // main checkLogIn 1 ");
                        mUserId = mainUserId;
                    }
                    else {
                        Logging.d("MyspaceUpdateStatus", "onCreate//hasExtra // main checkLogIn 0 ");
                        Intent in = new Intent(UIConst.getSnsLoginAction(mSnsId));
                        in.putExtra("sns_id", mSnsId);
                        in.putExtra("from_module", "MyspaceUpdateStatus");
                        startActivityForResult(in, 111);
                        return;
                    }
                }

                // Shared content with no text is rejected: a file URI gets a "not supported" toast
                // first, and any other case just closes the screen.
                if(text == null){
                    if(uri.contains("file://")){
                        Logging.i("MyspaceUpdateStatus", "this is a file!");
                        Toast.makeText(this, R.string.not_supported, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }else{
                        finish();
                        return;
                    }
                }else if(text.toString().contains("http://")){
                    Logging.d("tracer3", "text:"+text);
                    String[] list = text.toString().split("http://");
                    int len = list.length;
                    int totalLen = 0;
                    for( int i = 1 ; i < len ; i++) {
                        if(list[i].indexOf('\n') >= 0){
                            Logging.d("tracer3", "new line");
                            list[i] = list[i].substring(0, list[i].indexOf('\n'));
                        }
                        
                        list[i] = "http://" + list[i].trim();
                        totalLen += list[i].length();
                        Logging.d("tracer3", "http url len:"+len + ", url:"+list[i]+", totalLen: "+totalLen);
                    }
                    // One separator is counted between each pair of URLs: len-1 URLs need len-2
                    // spaces.
                    if(len > 2) totalLen += (len - 2); //add white space.
                    Logging.d("tracer3", "totalLen: "+totalLen+", text.length(): "+text.toString().length());
                    if(totalLen != text.toString().length()) {
                        Logging.d("tracer3", "enterTextToEditText");
                        enterTextToEditText(type);
                        
                        
                    } else {
                        // Text made only of URLs: each one is shortened on its own thread, and the
                        // result is appended to the editor on the UI thread. Threads finish in any
                        // order, so the shortened links can appear in a different order from the
                        // source.
                        for( int i = 1 ; i < len ; i++) {
                            final String url = list[i];
                            final String orgUrl = list[i];
                            new Thread(new Runnable() {
                                public void run() {
                                    try{
                                        Logging.d("tracer1","11shorten url: "+url);
                                        final String message = mFeedFacade.getShortURL(mSnsId, mUserId, url);
                                        Logging.d("tracer1","22shorten url: "+url+", "+message);
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                
                                                Editable orgStr = mStatusView.getText();
                                                Logging.d("tracer1", "orgStr: "+orgStr +", message: "+message);
                                                // Separates the new link from existing text with a
                                                // space and leaves a trailing space for the next
                                                // one, then moves the cursor to the end.
                                                if(orgStr.length() != 0){
                                                    mStatusView.setText(orgStr + " " + message + " " );
                                                }else{
                                                    mStatusView.setText(message + " " );
                                                }
                        
                                                mStatusView.setSelection(mStatusView.getText().length());
                        
                                            }
                        
                                        });
                                    }catch(ServerConnectFail e){
                                        Logging.d("tracer1", "ServerConnectFail "+orgUrl);
                                        MyspaceUpdateStatus.this.runOnUiThread( new Runnable() {
                                            public void run() {
                                                mStatusView.setText(mStatusView.getText().toString() + " " + orgUrl + " ");
                                                mStatusView.setSelection(mStatusView.getText().toString().length());
                                            }
                                        });
                                        e.printStackTrace();
                                    }catch(InvalidResponseException e){
                                        Logging.d("tracer1", "InvalidResponseException "+orgUrl);
                                        MyspaceUpdateStatus.this.runOnUiThread( new Runnable() {
                                            public void run() {
                                                mStatusView.setText(mStatusView.getText().toString() + " " + orgUrl + " ");
                                                mStatusView.setSelection(mStatusView.getText().toString().length());
                                            }
                                        });
                                        e.printStackTrace();
                                    }
                                    Logging.d("MyspaceUpdateStatus", "onCreate//hasExtra true // snsId : " + mSnsId + " userId : " + mUserId);
                                   
                                }
                            }).start();
                        }   
                    }
                    
                }else{

                    // Plain shared text without URLs is inserted with a leading space, and the
                    // cursor is placed after it.
                    String msg = " " + text.toString();
                    mStatusView.setText(msg);
                    mStatusView.setSelection(msg.length());
                }


            } else if (type != null && type.equals("text/plain2")) {

                // "text/plain2" copies the text straight into the editor; if the account still
                // could not be resolved, a login screen was launched and setup stops.
                enterTextToEditText(type);
                if (mUserId == null) {
                    return;
                }

            } else{

                // Any other launch is rejected only when it carries a file stream; otherwise it
                // goes on to normal setup.
                Bundle extras = intent.getExtras();
                String uri = (extras == null || extras.get(Intent.EXTRA_STREAM) == null) ? "" : extras.get(Intent.EXTRA_STREAM).toString();
                if(uri.contains("file://")){
                    Logging.i("MyspaceUpdateStatus", "this is a file!");
                    Toast.makeText(this, R.string.not_supported, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

            }

            // If nothing above resolved an account, the login screen is opened with request 111;
            // onActivityResult then relaunches this screen with the account filled in.
            if ((mSnsId == null) && (mUserId == null)) {
                mSnsId = "ms";
                Intent in = new Intent(UIConst.getSnsLoginAction(mSnsId));
                in.putExtra("sns_id", mSnsId);
                in.putExtra("from_module", "UpdateStatus");
                startActivityForResult(in, 111);
            } else {
                ExceptionManager.processEnvCheck(this, mSnsId, mUserId);

                if(ownerId == null){
                    ownerId = mUserId;
                }

                if(mUserId.equals(ownerId)){
                    isMyProfile = true;
                }

                // Whatever feed type was passed in, posting always uses "stream".
                if(feedType == null || !feedType.equals("stream")){
                    feedType = "stream";
                }
                
                try {
                    // Loads the user's own profile (viewer and target are both mUserId). Failures
                    // are handed to ExceptionManager and leave mProfile null, which leads to
                    // finish below.
                    mProfile = mProfileFacade.getProfile(mSnsId,  mUserId,  mUserId);
                } catch (ServerConnectFail exception) {
                    ExceptionManager.processException(this, exception, mSnsId, mUserId);
                }catch (InvalidResponseException e) {
                    ExceptionManager.processException(this, e, mSnsId, mUserId);
                }

                if (mProfile == null) {
                    Logging.e("MyspaceUpdateStatus", "invalid profile ID : ");
                    finish();
                } else if (mAccountFacade == null) {
                    Logging.e("MyspaceUpdateStatus",
                            "invalid account manager handle : " + mAccountFacade);
                    finish();
                } else{
                    mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
                    mAccountFacade.addAccountListener(mAccountUpdateListener);

                    if (mAccountFacade.getAccount(mProfile.getSnsId(), mProfile.getUserId()) == null) {
                        Logging.e("MyspaceUpdateStatus", "invalid account : null");
                        finish();
                    } else {
                        // The avatar fetch may return null; in that case a placeholder image is
                        // shown.
                        final Bitmap avatarBitmap = mProfileFacade.getProfileAvatar(mSnsId, mUserId, mUserId, mProfile.getAvatarUrl());

                        ImageView myAvatar = (ImageView) findViewById(R.id.my_avatar);

                        QuickSnsBadge myQuickFrame = (QuickSnsBadge) findViewById(R.id.my_quick_frame);

                        myQuickFrame.assignInfo(mSnsId, mUserId, mUserId);
                        ProgressBar myProgress = (ProgressBar) findViewById(R.id.my_progress);

                        if (avatarBitmap != null) {
                            myAvatar.setImageBitmap(avatarBitmap);
                            
                            myProgress.setVisibility(View.GONE);

                        } else {
                            // The loading spinner is hidden when a bitmap was returned or when the
                            // profile has no avatar link; if a link exists but no bitmap came
                            // back, the spinner stays visible.
                            if (Util.isEmpty(mProfile.getAvatarLink())) {
                                
                                myProgress.setVisibility(View.GONE);
                            }
                            Logging.e("MyspaceUpdateStatus", "bimap is null.. default ");
                            myAvatar.setImageResource(R.drawable.myspace_no_photo_small);
                        }

                        //mood layout 만들어주기
                        setAdapter();

                        // Starts the command bar in the right state for any text already placed in
                        // the editor by the share handling above.
                        if(mStatusView.getText().length() > 0) {
                            createCommandLine(true);
                        }else{
                            createCommandLine(false);
                        }

                        mStatusView.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                              
                                    // Trimmed length is used, so text made only of whitespace
                                    // counts as empty and disables Share; the bar is rebuilt only
                                    // on a change of state, for example the first letter typed
                                    // into an empty box.
                                    if (s.toString().trim().length() == 0){
                                        if(isEnable){
                                            createCommandLine(false);
                                        }
                                    }else{
                                        if(!isEnable){
                                            createCommandLine(true);
                                        }
                                    }

                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                        });
                    }
                }

            }
        }
    }

    /**
     * Puts the shared EXTRA_TEXT into the editor as it is, replacing any text already there. When
     * no account was given, it uses the main MySpace account if that account is logged in;
     * otherwise it starts the login activity with request 111 and returns, leaving mUserId null
     * for the caller to check.
     */
    void enterTextToEditText(String type){
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        
        // Unlike onCreate, this calls get on intent.getExtras() without first checking it for
        // null.
        String uri = intent.getExtras().get(Intent.EXTRA_STREAM) == null ? "" : intent.getExtras().get(Intent.EXTRA_STREAM).toString();

        Logging.i("MyspaceUpdateStatus", "type = " + type + ", uri=" + uri);
        if ((mSnsId == null) && (mUserId == null)) {
            mSnsId = "ms";
            String mainUserId = mAccountFacade.getUserId(mSnsId, true);
            Logging.d("MyspaceUpdateStatus", "onCreate//hasExtra //main userId : " + mainUserId);
            if (mainUserId != null && mAccountFacade.checkLogIn(mSnsId, mainUserId) == 1) {
                Logging.d("MyspaceUpdateStatus", "onCreate//hasExtra // main checkLogIn 1 ");
                mUserId = mainUserId;
            }
            else {
                Intent in = new Intent(UIConst.getSnsLoginAction(mSnsId));
                in.putExtra("sns_id", mSnsId);
                in.putExtra("from_module", "TwitterTweetUpdate");
                startActivityForResult(in, 111);
                return;
            }
        }
        
        final String temp = text.toString();
        
       
        mStatusView.setText(temp );
        mStatusView.setSelection(mStatusView.getText().length());
        Logging.d("MyspaceUpdateStatus", "onCreate//hasExtra true // text/plain2 // snsId : " + mSnsId + " userId : " + mUserId);
   
       
    }
    
    
    private LinearLayout moodLayout;
    
    /**
     * Rebuilds the command bar from scratch with Share and Cancel. Share gets a null listener when
     * cmdEnable is false, and isEnable records which state is showing for the text watcher. Cancel
     * always calls doRevertAction.
     */
    private  void createCommandLine(boolean cmdEnable) {
        isEnable = cmdEnable;
        clearCmdItem();
        addCmdItem(getString(R.string.share), cmdEnable ? new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view of the clicked Share command is kept so doSaveAction and the send
                // callbacks can disable and re-enable it.
                mSaveButton = v;
                doSaveAction();
            }
        } : null);
        
        addCmdItem(getString(R.string.cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {
                doRevertAction();
            }
        });
        invalidateCmdBar();
    }
    
    @Override
    public void onClick(View v) {
        v.getId();
    }

  
    /**
     * Circular progress of the title bar, assigned in onCreate; shown while a post is sent and
     * hidden by doSendFinish or doSendStop.
     */
    private ProgressBar progress = null;

    /**
     * Builds the mood dialog's list by pairing each image in Feed.emoticonSet with the caption at
     * the same index of Feed.moodFieldTextList. The loop length comes from emoticonSet, so the
     * caption list must be at least as long.
     */
    private void setAdapter() {

        currencyString = Feed.moodFieldTextList;
       
        ArrayList<Map<String, Object>> resultDataList = new ArrayList<Map<String, Object>>();

        for( int i = 0, size = Feed.emoticonSet.length; i < size ; ++i ){
            Map<String, Object> item = new HashMap<String, Object>();

            item.put("img", Feed.emoticonSet[i]);
            item.put("emoticon_name", currencyString[i]);
            resultDataList.add(item);
        }

        mAdapter = new SimpleAdapter(
            this,
            resultDataList,
            R.layout.mood_btn_layout,
            new String[]{"img", "emoticon_name"},
            new int[] {R.id.emoticon_image, R.id.emoticon_name}
        );

    }
    
    private void setEmoticonListDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_emoticon)
                .setAdapter(mAdapter, new DialogInterface.OnClickListener() {
                    // Stores the choice for posting and shows its icon on the mood button; choice
                    // 0 clears the mood text, and any other choice fills in its caption.
                    public void onClick(DialogInterface dialog, int whichButton) {

                        select = whichButton;
                        mMoodButton.setImageResource(Feed.emoticonSet[whichButton]);

                        if(whichButton == 0){
                            mMoodView.setText("");
                        } else
                            mMoodView.setText(currencyString[whichButton]);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
    }
    
    View.OnClickListener mMoodButtonClick = new OnClickListener() {
        public void onClick(View v) {
        	setEmoticonListDialog();
        }
    };

    /**
     * True when the post goes to the user's own profile, that is when ownerId equals mUserId.
     */
    private Boolean isMyProfile = false;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logging.d("MyspaceUpdateStatus", "onDestroy ");
        if (mThreadSend != null) {
            mThreadSend = null;
        }
        if (mAccountUpdateListener != null) {
            mAccountFacade.removeAccountListener(mAccountUpdateListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 pushes the editor text as the profile status and reports success; any
        // exception shows an error toast and closes the screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                try {
                    Logging.i("MyspaceUpdateStatus", ">> request edit :" + mStatusView.getText().toString());
                    mProfileFacade.updateProfileStatus(mProfile.getSnsId(), mProfile.getUserId(), mStatusView.getText().toString());
                    setResult(RESULT_OK);
                    Toast.makeText(this, R.string.conprof_profileUpdatedToast, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logging.e("MyspaceUpdateStatus", "Fail to update profile status", e);
                    Toast.makeText(this, R.string.conprof_unableToUpdateStatus, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (requestCode == 111) {
                finish();
                mUserId = mAccountFacade.getUserId(mSnsId, true);
                intent.putExtra("sns_id", mSnsId);
                intent.putExtra("user_id", mUserId);
                startActivity(intent);
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the login closes this screen, because it cannot post without an account.
            if (requestCode == 111) {
                finish();
            }
        }
    }

   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        switch (keyCode) {
            // Back is consumed and works like Cancel, stopping any post in progress; other keys
            // return false without going to the superclass.
            case KeyEvent.KEYCODE_BACK:
                processed = true;
                doRevertAction();
                break;
          
        }
        return processed;
    }

    /**
     * Interrupts the sending thread if one exists, reports RESULT_CANCELED and closes the screen.
     */
    private void doRevertAction() {

        if (mThreadSend != null) {
            mThreadSend.interrupt();
            mThreadSend = null;
        }

        setResult(RESULT_CANCELED, null);
        finish();
    }

    private void hideKeypad(){
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(mStatusView.getApplicationWindowToken(), 0);
    }

    private void doSaveAction() {

        String status = mStatusView.getText().toString();
        // Blank text is ignored, so no thread is started. Otherwise both progress indicators are
        // shown, the keyboard is hidden, and the editor and Share button are locked until
        // doSendStop or doSendFinish runs.
        if (!Util.isEmpty(status)) {

            if (progress != null && progress.getVisibility() == View.GONE) {
                progress.setVisibility(View.VISIBLE);
            }

            if (activityProgress != null && activityProgress.getVisibility() == View.GONE) {
                activityProgress.setVisibility(View.VISIBLE);
        }

            hideKeypad();

            mStatusView.setClickable(false);
            mStatusView.setFocusable(false);
            mSaveButton.setFocusable(false);
            mSaveButton.setClickable(false);
            mThreadSend = new Thread(null, doSendMessages);
            mThreadSend.start();
    }
    }

    /**
     * Runs on mThreadSend. An empty mood is replaced by the "none" mood string. The text, mood and
     * select+1 are posted to ownerId's feed. On a server or response exception, result stays 0.
     */
    private Runnable doSendMessages = new Runnable() {
        public void run() {
            Logging.d("MyspaceUpdateStatus", "doSendMessages()");
            int result = 0;

            String mood = mMoodView.getText().toString().trim();
            if (mood.equals("")){
                mood = getString(R.string.mood_none);
            }

            try {
                result = mFeedFacade.postFeedMS(mProfile.getSnsId(), mProfile.getUserId(), ownerId, feedType, mStatusView.getText().toString(), mood, String.valueOf(select+1));

            } catch (ServerConnectFail e) {
                ExceptionManager.processException(MyspaceUpdateStatus.this, e, mSnsId, mUserId);
            } catch (InvalidResponseException e) {
                ExceptionManager.processException(MyspaceUpdateStatus.this, e, mSnsId, mUserId);
            }
        
            // Result 0 (failure or exception) unlocks the form so the user can try again; 1
            // unlocks it, shows a success toast and closes the screen; 2 shows the privacy alert.
            // For 0 and 1, RESULT_OK is set before the posted runnable runs.
            if(result == 0){
                mHandler.post(doSendStop);
                setResult(RESULT_OK, null);
            } else if(result == 1){
                mHandler.post(doSendFinish);
                setResult(RESULT_OK, null);
                finish();
            } else if(result == 2){
                showAlert();
            }
        }
    };

  

    /**
     * Posted to the UI thread because it is called from the sending thread; the activity closes
     * only when the alert's OK button is pressed.
     */
    private void showAlert() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                // The post was refused for privacy reasons: show an alert and
                // finish the activity
                new AlertDialog.Builder(MyspaceUpdateStatus.this)
                        .setTitle(R.string.privacy_error).setMessage(
                                getString(R.string.privacy_error_text, mProfile.getDisplayName()))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                finish();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Runs on the UI thread after a successful post. It waits for mThreadSend to end, retrying the
     * join if interrupted. It then hides both progress indicators, shows the success toast and
     * unlocks the editor and Share button.
     */
    private Runnable doSendFinish = new Runnable() {
        public void run() {
            Logging.d("MyspaceUpdateStatus", "doSendFinish()");

            boolean ret = false;
            while(!ret) {
                try {
                    if (mThreadSend != null) {
                        mThreadSend.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("MyspaceUpdateStatus", "mThreadSend.join() - InterruptedException", e);
                }
            }

            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);
            }

            if (activityProgress != null && activityProgress.getVisibility() == View.VISIBLE) {
                activityProgress.setVisibility(View.GONE);
        }

            Toast.makeText(MyspaceUpdateStatus.this, R.string.fb_status_updated, Toast.LENGTH_LONG).show();
            mStatusView.setClickable(true);
            mStatusView.setFocusable(true);
            mSaveButton.setFocusable(true);
            mSaveButton.setClickable(true);
            mThreadSend = null;
        }
    };
    
    /**
     * Same clean-up as doSendFinish but without the toast: it waits for the sending thread, hides
     * progress and unlocks the inputs so the text can be edited and sent again.
     */
    private Runnable doSendStop = new Runnable() {
        public void run() {
            Logging.d("MyspaceUpdateStatus", "doSendStop()");

            boolean ret = false;
            while(!ret) {
                try {
                    if (mThreadSend != null) {
                        mThreadSend.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("MyspaceUpdateStatus", "mThreadSend.join() - InterruptedException", e);
                }
            }

            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);
            }

            if (activityProgress != null && activityProgress.getVisibility() == View.VISIBLE) {
                activityProgress.setVisibility(View.GONE);
        }

            mStatusView.setClickable(true);
            mStatusView.setFocusable(true);
            mSaveButton.setFocusable(true);
            mSaveButton.setClickable(true);
            mThreadSend = null;
        }
    };
}
