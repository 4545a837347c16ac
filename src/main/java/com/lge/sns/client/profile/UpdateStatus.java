package com.lge.sns.client.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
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

public class UpdateStatus extends Sns_Lime_Common_Activity implements View.OnClickListener{
    /**
     * Network and account that post, taken from the "sns_id" and "user_id" extras; both default to
     * "fb" and the main user when a share arrives without them.
     */
    private String 			snsId;
    private String 			userId;
    /**
     * Wall owner from the "friends_id" extra; it falls back to userId, so a missing extra means
     * posting to one's own wall.
     */
    private String 			ownerId;
    private String 			feedType;
    
    private IAccountFacade 			mAccountManager;
    private IProfileFacade 			mProfileManager;
    private IFeedFacade 			mFeedManager;
    
    private AccountUpdateListener 	mAccountUpdateListener;
    private Profile					mProfile;    
    
	private EditComment 			mStatusView;
    private TextView 				mLinkView;
	private View					mSaveButton;
    private ImageView 				myAvatar;
    private ImageView 				mLinkImage;
    /**
     * Worker running the current post. doSaveAction sets it, doPostFinish and doPostStop join and
     * clear it, and doRevertAction interrupts it.
     */
    private Thread 					mThreadSend;
    
    private LayoutInflater 			mInflater;    
    private LinearLayout 			mMainLayout;
    
    private Handler 				mHandler;
	private FrameLayout 			activityProgress;
    private ProgressBar 			progress = null;
	/**
	 * Launch intent, kept so onActivityResult can relaunch the activity with login results added
	 * as extras.
	 */
	private Intent					intent;
	private CharSequence			extraText;
    
	/**
	 * True when the poster owns the target wall; it only selects the editor hint.
	 */
	private Boolean 	isMyProfile		= false;

	
	/**
	 * Tracks whether Share is enabled, so the TextWatcher rebuilds the command bar only when the
	 * text switches between blank and non-blank.
	 */
	private boolean isEnable = false;
	/**
	 * Chooses postLink over postFeed in doSaveAction, and adds a success toast in doPostFinish.
	 */
	private boolean isLinkFeed = false;
	private String inputText = null;
	/**
	 * URL sent by doPostLink; it is set only when shared text holds exactly one URL.
	 */
	private String orgUrl = "";
  
  
    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        switch (itemId) {
        	
        default:                       
            break;
        }
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		setTitleBarStyle(0);
		super.onCreate(savedInstanceState);

		// When hosted in a parent activity, the title progress bar is found in the parent's
		// window; otherwise this window installs its own custom title and uses that bar.
		if (getParent() != null) {
			progress = (ProgressBar) getParent().findViewById(R.id.account_custom_title_progress);
			Logging.d("UpdateStatus", "getParent():"+getParent().getComponentName()+","+getParent().getLocalClassName());
		} else {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.account_custom_title);
			progress = (ProgressBar) findViewById(R.id.account_custom_title_progress);
		}
        mInflater = LayoutInflater.from(this);
        mMainLayout = getMainLayout();
        // Clears the shared main layout before inflating the status form, so exactly one form is
        // shown.
        if (mMainLayout.getChildCount() != 0)
        	mMainLayout.removeAllViews();                
        mMainLayout.addView(mInflater.inflate(R.layout.status_update_view, mMainLayout, false));
		mTitle.setTitleIcon("fb");
		
		
		mHandler = new Handler();
		
		activityProgress = (FrameLayout) findViewById(R.id.activiy_progress);
		mStatusView = (EditComment) findViewById(R.id.myStatus);
		mLinkView = (TextView) findViewById(R.id.link_info);
		mLinkImage = (ImageView) findViewById(R.id.link_image);
		
		String text = null;
		boolean isText = false;
		intent = getIntent();

		mProfileManager = SnsManager.getInstance().getProfile(this);
		mFeedManager = SnsManager.getInstance().getFeeds(this);
		mAccountManager = SnsManager.getInstance().getAccount(this);
		
		// Nothing can load without the profile and account facades, so the screen closes at once;
		// the feed facade is not checked here.
		if (mProfileManager == null || mAccountManager == null) {
			Logging.e("UpdateStatus", "invalid profile or account manager handle - mProfileManager: " + mProfileManager + ", mAccountManager: " + mAccountManager);
			finish();
			return;
		}
		snsId = intent.getStringExtra("sns_id");
		userId = intent.getStringExtra("user_id");
		ownerId = intent.getStringExtra("friends_id");
		feedType = intent.getStringExtra("feed_type");
		String type = intent.getType();
		Logging.i("UpdateStatus","type = " + type);

		// A plain-text share from another app, whose text may be a memo or URLs.
		if (type != null && type.equals("text/plain")) {
			extraText = intent.getCharSequenceExtra("android.intent.extra.TEXT");
			Bundle extras = intent.getExtras();
			Object streamObj = extras.get(Intent.EXTRA_STREAM);
			String uri = streamObj == null ? "" : streamObj.toString();
			Logging.i("UpdateStatus","type = " + type + ", uri=" + uri);
			// No account was named, so the "fb" main user is used if logged in; otherwise login is
			// started with request code 1 and onCreate stops here.
			if(snsId==null&&userId==null){
				snsId="fb";
				String mainUserId = mAccountManager.getUserId("fb", true);
				Logging.d("UpdateStatus", "onCreate//hasExtra //main userId : " + mainUserId);
				if (mainUserId != null && mAccountManager.checkLogIn(snsId, mainUserId) == 1) {
					Logging.d("UpdateStatus", "onCreate//hasExtra // main checkLogIn 1 ");
					userId = mainUserId;
				}
				else{					
					Intent intent = new Intent(UIConst.getSnsLoginAction("fb"));
					intent.putExtra("sns_id", "fb");
					intent.putExtra("from_module", "UpdateStatus");
					startActivityForResult(intent, 1);
					return;
				}
			}
			// A share with no text is closed; a file stream also gets a "not supported" toast
			// first.
			if (extraText == null) {
				if(uri.contains("file://"))
				{
					Logging.i("UpdateStatus","this is a file!");
					Toast.makeText(UpdateStatus.this, R.string.not_supported, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				else
				{
					finish();
					return;
				}
			}
			else
			{
				text = extraText.toString();
				Logging.d("UpdateStatus","extraText is not null");
			}
			if(text.contains("http://")) {
				Logging.i("UpdateStatus", "This contains http:// : extraText = " + extraText.toString());


				Logging.d("dbg1", "extraText:" + extraText);
				String[] urls = extraText.toString().split("http://");
				int len = urls.length;
				int totalLen = 0;

				for (int i=1;i<len;i++)
				{
					// Only the part before a newline counts as the URL, so text after a line break
					// makes the totals differ and sends the share down the plain-text path.
					if (urls[i].indexOf('\n')>=0)
					{
						Logging.d("dbg3", "new line");
						urls[i] = urls[i].substring(0,urls[i].indexOf('\n'));
					}
					
					urls[i] = "http://"+urls[i].trim();
					totalLen += urls[i].length();

					Logging.d("dbg3", "http url len:"+len+", url:"+urls[i]+", totalLen: "+totalLen);
				}

				// count the separators between the urls
				if (len > 2)
					totalLen += (len-2);

				Logging.d("dbg3", "totalLen: "+totalLen+", text.length(): "+text.toString().length());

				// the text holds more than just urls
				if (totalLen != text.length())
				{
					Logging.d("dbg3", "enterTextToEditText isText = true");
					isText = true;
				}
				else
				{ 
					// several urls: shorten each and append it to the status text
					if (len > 2)
					{
						for (int i=1;i<len;i++)
						{
							isLinkFeed = false;
							Logging.d("dbg1", "urls.length:" + urls.length);
							final String orgUrl = "http://"+urls[i].trim();

							if (urls[i].contains("\n"))
							{
								Logging.d("dbg1", "new line");
								urls[i] = urls[i].substring(0,urls[i].length()-2);
							}
							final String url = urls[i].trim();

							// Each URL is shortened on its own thread, and results are appended on
							// the UI thread as they arrive, so their order in the editor can
							// differ from the source text.
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Logging.d("dbg1", "11shorten url: "+url);
										final String message = mFeedManager.getShortURL(snsId, userId, url);

										Logging.d("dbg1", "22shorten url: "+url+", "+message);
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												Editable orgStr = mStatusView.getText();

												Logging.d("dbg1", "orgStr: "+orgStr+", message: "+message);

												if (orgStr.length() != 0) 
												{
													mStatusView.setText(orgStr+" "+message+" ");
												}
												else
												{
													mStatusView.setText(message+" ");
												}

												// Caps the cursor at 420, matching the length filter
												// set later on the editor.
												mStatusView.setSelection(Math.min(420,mStatusView.getText().length()));
											}
										});
									} catch (ServerConnectFail e) {
										Logging.d("dbg1", "ServerConnectFail "+orgUrl);
										 runOnUiThread(new Runnable() {

										        public void run() {
										        	mStatusView.setText(mStatusView.getText().toString()+" "+orgUrl+" ");
										        	mStatusView.setSelection(Math.min(420,mStatusView.getText().toString().length()));
										        }
										    });
										e.printStackTrace();
									} catch (InvalidResponseException e) {
										Logging.d("dbg1", "InvalidResponseException "+orgUrl);

										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mStatusView.setText(mStatusView.getText().toString()+" "+orgUrl+" ");

												mStatusView.setSelection(Math.min(420,mStatusView.getText().toString().length()));
											}
										});
										e.printStackTrace();
									}
								}
							}).start();

						}
						
					}
					else
					{
						// a single url is posted as a link
						int index = text.indexOf("http://");
						
						orgUrl = text.substring(index);
						isLinkFeed = true;
						if (isLinkFeed)
						{
							mLinkImage.setVisibility(View.VISIBLE);
							mLinkView.setVisibility(View.VISIBLE);
							mLinkView.setText(orgUrl);
						}

					}
				}

			} 
			else
			{
				Logging.d("UpdateStatus","this is a memo(text)!");
				isText = true;
			}
		} 
		else if (type != null && type.equals("text/plain2")) {
			CharSequence extraText2 = intent.getCharSequenceExtra("android.intent.extra.TEXT");
			Bundle extras = intent.getExtras();
			Object streamObj = extras.get(Intent.EXTRA_STREAM);
			String uri = streamObj == null ? "" : streamObj.toString();
			Logging.i("UpdateStatus","type = " + type + ", uri=" + uri);
			if(snsId==null&&userId==null){
				snsId="fb";
				String mainUserId = mAccountManager.getUserId("fb", true);
				Logging.d("UpdateStatus", "onCreate//hasExtra //main userId : " + mainUserId);
				if (mainUserId != null && mAccountManager.checkLogIn(snsId, mainUserId) == 1) {
					Logging.d("UpdateStatus", "onCreate//hasExtra // main checkLogIn 1 ");
					userId = mainUserId;
				}else{					
					Intent intent = new Intent(UIConst.getSnsLoginAction("fb"));
					intent.putExtra("sns_id", "fb");
					intent.putExtra("from_module", "TwitterTweetUpdate");
					startActivityForResult(intent, 1);
					return;
				}
			}
			
			text = extraText2.toString();
			isText = true;
			Logging.d("UpdateStatus","onCreate//hasExtra true // text/plain2 // snsId : " + snsId + " userId : " + userId);			
		}
		else
		{
			// Any other type, or none: extras may be null here, and only a file stream is rejected
			// before the ids from extras are used.
			Bundle extras = intent.getExtras();
			Object streamObj = extras == null ? null : extras.get(Intent.EXTRA_STREAM);
			String uri = streamObj == null ? "" : streamObj.toString();
			if(uri.contains("file://"))
			{
				Logging.i("UpdateStatus","this is a file!");
				Toast.makeText(UpdateStatus.this, R.string.not_supported, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		Logging.d("UpdateStatus", "~~~~~~~~~~~~~~~~~!!snsId="+snsId+", userId ="+userId);
		
		// Still no account after the branches above, so login is requested and onActivityResult
		// relaunches with the result.
		if (snsId == null && userId == null) {						
			snsId = "fb";
			Intent intent = new Intent(UIConst.getSnsLoginAction(snsId));
			intent.putExtra("sns_id", snsId);
			intent.putExtra("from_module", "UpdateStatus");
			startActivityForResult(intent, 1);
			return;
		}			

		ExceptionManager.processEnvCheck(this, snsId, userId);
		
		if (ownerId == null) {
			ownerId = userId;
		}

		if (userId != null && userId.equals(ownerId)) {
			isMyProfile = true;
		}
		
		// Only "livefeed" is kept; every other value, including null, becomes "wall".
		if (feedType == null || !feedType.equals("livefeed"))
			feedType = "wall";

		Logging.d("SU", "FeedType " + feedType);
        
		InputFilter[] FilterArray = new InputFilter[1];

		// Limits the status to 420 characters; the prefill below is cut to the same length.
		FilterArray[0] = new InputFilter.LengthFilter(420);
		mStatusView.setFilters(FilterArray);
		
		if (isText) {
			String temp = text.toString();
			mStatusView.setText(temp.length() >= 420 ? temp.substring(0, 420) : temp);
			mStatusView.setSelection(mStatusView.getText().length());
		}		

		
		float density = Util.getDensity(this);
		Logging.d("UpdateStatus", "density=" + density);
		// Sets 4 visible lines at density 1.0 and 5 at 1.5; other densities keep the layout's line
		// count.
		if(density == 1.0f) {
			mStatusView.setMaxLines(4);
			Logging.d("UpdateStatus", "1111density=" + density);
		}
		else if(density == 1.5f) {
			mStatusView.setMaxLines(5);
			Logging.d("UpdateStatus", "2222density=" + density);
		}
		

		if(!isMyProfile) {
		    mStatusView.setHint(R.string.feed_write_something);
		}
		else {
		    mStatusView.setHint(getString(R.string.edit_status_update));
		}

        //add to listen the change of account manager later on
        mAccountUpdateListener = new AccountUpdateListener(UpdateStatus.this, snsId, userId);
        mAccountManager.addAccountListener(mAccountUpdateListener);

        myAvatar = (ImageView) findViewById(R.id.my_avatar);
        myAvatar.setImageResource(R.drawable.port_linkbook_noimage);
        QuickSnsBadge myQuickFrame = (QuickSnsBadge) findViewById(R.id.my_quick_frame);
        myQuickFrame.assignInfo(snsId, userId, userId);        
        
		// Loads the profile in the background; the avatar and privacy alert depend on mProfile set
		// there.
		getUserProfile();
		mStatusView.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as blank and disables Share.
				if(s.toString().trim().length() == 0) {
					if(isEnable) {
						createCommandLine(false);
					}
				} else {
					if(!isEnable) {
						createCommandLine(true);
					}
				}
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
		// Sets the first command bar from the prefilled text; this check uses raw length, so
		// whitespace-only prefill enables Share until the first edit.
		if (mStatusView.getText().length() > 0) {
			createCommandLine(true);
		} else {
			createCommandLine(false);
		}
	    mStatusView.requestFocus();
	    
	}
	
	/**
	 * Rebuilds the command bar with Share and Cancel. Share gets a null listener when disabled.
	 * When enabled, it stores the clicked view in mSaveButton before doSaveAction, which needs it
	 * to lock the button.
	 */
	private void createCommandLine(boolean cmdEnable) {
		Logging.d("UpdateStatus", "createCommandLine: " + cmdEnable);
		isEnable = cmdEnable;
		clearCmdItem();
		addCmdItem(getString(R.string.share)
				, cmdEnable ? new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSaveButton = v;
				inputText = mStatusView.getText().toString();
				doSaveAction();				
			}
			
		} : null);
		addCmdItem(getString(R.string.cancel), new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				doRevertAction();
			}
		});
		invalidateCmdBar();
	}		
	
	/**
	 * Re-sets the text cut to 420 characters and restores the previous selection after a
	 * configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mStatusView != null) {
			inputText = mStatusView.getText().toString();
			int selectionStart = mStatusView.getSelectionStart();
			int selectionEnd = mStatusView.getSelectionEnd();
			mStatusView.setText((inputText.length() >= 420 ? inputText.substring(0, 420) : inputText));
			mStatusView.setSelection(selectionStart, selectionEnd);
		}
		super.onConfigurationChanged(newConfig);
	}
		
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logging.d("UpdateStatus", "onDestroy ");
        if (mThreadSend != null)
        	mThreadSend = null;
        
        if(mAccountUpdateListener!= null)
        	mAccountManager.removeAccountListener(mAccountUpdateListener);
    }    
    
    /**
     * Fetches the profile on a worker thread. The activity closes if the profile or its account is
     * missing; otherwise setAvatar runs. Network and response errors go to ExceptionManager.
     */
    private void getUserProfile() {
		new Thread(new Runnable() {
			public void run() {
				try {
					mProfile = mProfileManager.getProfile(snsId, userId, ownerId);
					if (mProfile == null) {
						Logging.e("UpdateStatus", "invalid profile ID : ");
						finish();
					} else {
						AccountInfo account = mAccountManager.getAccount(mProfile.getSnsId(), mProfile.getUserId());
						if (account == null) {
							Logging.e("UpdateStatus", "invalid account : null");
							finish();
						} else {
							setAvatar();
						}
					}				
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(UpdateStatus.this, e, snsId, userId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(UpdateStatus.this, e, snsId, userId);
				}
			}
		}).start();
    }

    /**
     * Loads the avatar bitmap on the UI thread. The spinner hides when a bitmap is found, or when
     * the profile has no avatar link. Without a bitmap, the network's default image is shown when
     * snsId is set.
     */
    private void setAvatar() {            
        runOnUiThread(new Runnable() { 
            @Override
            public void run() {
                Bitmap bimap = mProfileManager.getProfileAvatar(snsId, userId, userId, mProfile.getAvatarUrl());
                ProgressBar progress = (ProgressBar)findViewById(R.id.my_progress);
                if (bimap != null) {
                    myAvatar.setImageBitmap(bimap);
                    progress.setVisibility(View.GONE);
                } else {
                    if(Util.isEmpty(mProfile.getAvatarLink()))
                    	progress.setVisibility(View.GONE);
                    Logging.e("UpdateStatus", "bimap is null.. default ");
                    if(snsId != null)
                    	myAvatar.setImageResource(UIConst.getNoImageResourceId(snsId));
                }
            }
        });
    }
    
    /**
     * Used by both Cancel and Back. It interrupts any pending send, reports RESULT_CANCELED and
     * closes.
     */
    private void doRevertAction() {
    	if (mThreadSend != null) {
    		mThreadSend.interrupt();
    		mThreadSend = null;
    	}
        setResult(RESULT_CANCELED, null);        
        finish();
    }

	/**
	 * HIDE_IMPLICIT_ONLY hides the keyboard only if it was not explicitly requested.
	 */
	private void hideKeypad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);                
		imm.hideSoftInputFromWindow(mStatusView.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);                
	}
    /**
     * Empty text does nothing. Otherwise it shows both progress indicators, locks the editor and
     * Share button, and starts the post on mThreadSend. Controls stay locked until doPostFinish or
     * doPostStop runs.
     */
    private void doSaveAction() {
        String text = mStatusView.getText().toString();
        if (!Util.isEmpty(text)) {
        	if (progress != null && progress.getVisibility() == View.GONE) {
    			progress.setVisibility(View.VISIBLE);
    		}
        	
        	if (activityProgress != null && activityProgress.getVisibility() == View.GONE) 
        	{
        		activityProgress.setVisibility(View.VISIBLE);
        	}
        	
    		hideKeypad();
        	mStatusView.setClickable(false);
        	mStatusView.setFocusable(false);        
        	mSaveButton.setFocusable(false);
        	mSaveButton.setClickable(false);
        	
        	if (isLinkFeed)
        	{
        		mThreadSend = new Thread(null, doPostLink);
    		    mThreadSend.start();
        	}
        	else
        	{
        		mThreadSend = new Thread(null, doPostFeed);
        	    mThreadSend.start();
        	}
        }           
    }
    
    /**
     * Posts the editor text as a feed entry. Results: 0, also used for exceptions, runs doPostStop
     * and keeps the screen open; 1 runs doPostFinish and closes; 2 shows the privacy alert; any
     * other value does nothing. RESULT_OK is set for both 0 and 1.
     */
    private Runnable doPostFeed = new Runnable() {		
		@Override
		public void run() {
			Logging.d("UpdateStatus", "doPostFeed()");
			int retResult = -1;
			
			try {
				retResult = mFeedManager.postFeed(snsId, userId, ownerId, feedType, mStatusView.getText().toString());
			} catch (ServerConnectFail e) {
				retResult = 0;
				ExceptionManager.processException(UpdateStatus.this, e, snsId, userId);
			} catch (InvalidResponseException e) {
				retResult = 0;
				ExceptionManager.processException(UpdateStatus.this, e, snsId, userId);
			}
			
            if (retResult == 0) { 
            	mHandler.post(doPostStop);
            	setResult(RESULT_OK, null);
            } else if (retResult ==  1) {
            	mHandler.post(doPostFinish);
            	setResult(RESULT_OK, null);
            	finish();
			} else if (retResult == 2) {
				showAlert();
			}
		}
	};
	
	/**
	 * Same result handling as doPostFeed, but it calls postLink with the editor text as message
	 * and orgUrl as link, and sets no activity result.
	 */
	private Runnable doPostLink = new Runnable() {
		
		@Override
		public void run() 
		{
			Logging.d("UpdateStatus", "doPostLink()");
			int retResult = -1;

			String linkMsg = mStatusView.getText().toString();
			
			try {
				retResult = mFeedManager.postLink(snsId, userId, feedType, linkMsg, orgUrl);
			} catch (ServerConnectFail e) {
				retResult = 0;
				ExceptionManager.processException(UpdateStatus.this, e, snsId, userId);
			} catch (InvalidResponseException e) {
				retResult = 0;
				ExceptionManager.processException(UpdateStatus.this, e, snsId, userId);
			}
			
            if (retResult == 0) { 
            	mHandler.post(doPostStop);
            } else if (retResult ==  1) {
            	mHandler.post(doPostFinish);
            	finish();
			} else if (retResult == 2) {
				showAlert();
			}
		}
	};
    
    /**
     * Runs on the UI thread after a successful post. The join waits for the sending thread to end,
     * retrying if interrupted, before it hides progress, shows the link toast and unlocks the
     * controls.
     */
    private Runnable doPostFinish = new Runnable() {
		@Override
		public void run() {
			Logging.d("UpdateStatus", "doPostFinish()");
			boolean valid = false;
			while(!valid) {
				try {
					if (mThreadSend != null)
						mThreadSend.join();
					valid = true;
				} catch (InterruptedException e) {
					Logging.e("UpdateStatus", "mThreadSend.join() - InterruptedException", e);
				}
			}
			if (progress != null && progress.getVisibility() == View.VISIBLE) {
				progress.setVisibility(View.GONE);
			}
			
			if (activityProgress != null && activityProgress.getVisibility() == View.VISIBLE ) 
			{
				activityProgress.setVisibility(View.GONE);
        	}
			
			if (isLinkFeed)
				Toast.makeText(UpdateStatus.this, R.string.fb_status_updated, Toast.LENGTH_LONG).show();
			
			mStatusView.setClickable(true);
        	mStatusView.setFocusable(true);   
        	mSaveButton.setFocusable(true);
        	mSaveButton.setClickable(true);           
        	mThreadSend = null;
		}
    };
    
    /**
     * Same as doPostFinish without the toast. The screen stays open with the controls unlocked, so
     * the user can retry after a failure.
     */
    private Runnable doPostStop = new Runnable() {
    		@Override
    		public void run() {
    			Logging.d("UpdateStatus", "doPostStop()");
 			
                boolean valid = false;
                while(!valid) {
                    try {
                        if (mThreadSend != null)
                            mThreadSend.join();
                        valid = true;
                    } catch (InterruptedException e) {
                        Logging.e("UpdateStatus", "mThreadSend.join() - InterruptedException", e);
                    }
                }
                if (progress != null && progress.getVisibility() == View.VISIBLE) {
	    			progress.setVisibility(View.GONE);
	    		}
    			
	    		if (activityProgress != null && activityProgress.getVisibility() == View.VISIBLE ) 
	    		{
	    			activityProgress.setVisibility(View.GONE);
	        	}
	    		
	    		mStatusView.setClickable(true);
	        	mStatusView.setFocusable(true);     
	        	mSaveButton.setFocusable(true);
	        	mSaveButton.setClickable(true);  
	        	mThreadSend = null;
    		}
    };
    
	/**
	 * Shows a privacy error naming the target profile; OK dismisses it and closes. It reads
	 * mProfile, so it relies on getUserProfile having loaded it.
	 */
	private void showAlert() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(UpdateStatus.this).setTitle(R.string.privacy_error).setMessage(
						getString(R.string.privacy_error_text, mProfile.getDisplayName())).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finish();
					}
				}).create().show();
			}
		});

	}
	@Override
	public void onBackPressed() {
		doRevertAction();
	}

	/**
	 * Request 1 is the login screen. On success, this instance closes and a new one starts with
	 * the saved intent plus the resolved sns_id and user_id, so onCreate runs again with an
	 * account. Cancelling login closes the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 1:
			if(resultCode == RESULT_OK){
				Logging.d("UpdateStatus", "onActivityResult");
				finish();
				userId = mAccountManager.getUserId(snsId, true);
				intent.putExtra("sns_id", snsId);
				intent.putExtra("user_id", userId);
				startActivity(intent);
			}
			else if(resultCode == RESULT_CANCELED){
				finish();
			}
			break;
		default:
			break;
		}
	}
}
