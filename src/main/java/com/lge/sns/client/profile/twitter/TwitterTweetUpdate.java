/*
 * Composes a tweet or reply and posts it for the "tw" account. onCreate reads the launch intent's
 * extras. For shared text it fills the edit field, shortening URLs on background threads, or it
 * asks for a login. It then sets up the remaining-character counter and the Update and Cancel
 * commands. A TextWatcher keeps the counter, the Update command and replyMode in step with the
 * text. Update splits off the mention and starts mThreadSend running doSendMessages. That runnable
 * posts one of three UI runnables through mHandler to restore the screen. Login uses request code
 * 1, and onActivityResult relaunches the saved intent with the chosen account.
 */
package com.lge.sns.client.profile.twitter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.EditComment;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

/**
 * State here is shared between the UI thread and the send thread. The click handler writes
 * ownerName and newTweet, and doSendMessages reads them on mThreadSend.
 */
public class TwitterTweetUpdate extends Sns_Lime_Common_Activity {
    /**
     * True when the text should start with a mention. onCreate first sets it from the tweet_at
     * extra, and afterTextChanged recomputes it after each edit. doSendMessages reads it to choose
     * between a plain post and the reply path.
     */
    private boolean replyMode = false;

    /**
     * Set only when tweet_at is exactly "@". It makes onCreate reserve one more character in the
     * initial counter.
     */
    private boolean isAnonym = false;

    private final static String DEBUG_TAG = "TwitterTweetUpdate";

    private EditComment tweetEditView;

    private String ownerId;

    private String ownerName;

    private Handler mHandler;

    /**
     * One SnsManager instance shared by every instance of this activity, obtained when the class
     * loads.
     */
    private static SnsManager snsManager = SnsManager.getInstance();

    private IProfileFacade profileFacade;

    private IAccountFacade mAccountFacade;

    private IFeedFacade feedFacade;

    private AccountUpdateListener mAccountUpdateListener;

    private LinearLayout mMainLayout;

    private LayoutInflater mInflater;

    private View mSaveButton;

    private String mSnsId;

    private String mUserId;

    private String feedType;

    private String feedId;

    private TextView mText;

    /**
     * The launch intent is kept so enterTextToEditText can reread its extras. onActivityResult
     * adds account extras to it and starts it again.
     */
    private Intent intent;

    /**
     * The tweet_at value at launch, never changed afterwards. doSendMessages compares it with the
     * mention present at send time to decide between postReply and postFeed.
     */
    private String tmpOwnerName;

    /**
     * The text after the mention. The Update click handler sets it on the UI thread, and the send
     * thread reads it and may prefix it.
     */
    private String newTweet;

    /**
     * Records whether the Update command currently has a click listener. afterTextChanged uses it
     * to rebuild the command bar only when the field switches between empty and non-empty.
     */
    private boolean isEnable = false;

    private ProgressBar progress = null;

    private FrameLayout activityProgress;

    /**
     * Thread running doSendMessages, or null when no send is in progress. The completion runnables
     * join it and then reset it to null.
     */
    private Thread mThreadSend;

    /* 컴포넌트들에 대한 데이터 업데이트를 얻기 위해 리스너를 등록한다. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitleBarStyle(0);
        super.onCreate(savedInstanceState);

        /* mSnsManager를 얻는다.*/
        mAccountFacade = snsManager.getAccount(this);
        profileFacade = snsManager.getProfile(this);
        feedFacade = snsManager.getFeeds(this);

        mAccountUpdateListener = new AccountUpdateListener(TwitterTweetUpdate.this, mSnsId, mUserId);
        mAccountFacade.addAccountListener(mAccountUpdateListener);

        mInflater = LayoutInflater.from(this);
        mMainLayout = getMainLayout();

        // Clears any existing children so the main layout holds only the one compose layout
        // inflated next.
        if (mMainLayout.getChildCount() != 0) {
            mMainLayout.removeAllViews();
        }

        mMainLayout.addView(mInflater.inflate(R.layout.tweet_update_layout, mMainLayout, false));
        mTitle.setTitleBackground(R.drawable.twitter_header);
        mTitle.setTitleIcon("tw");

        mHandler = new Handler();

        mText = (TextView) findViewById(R.id.text_length);
        tweetEditView = (EditComment) findViewById(R.id.tweet_edit);

        float density = Util.getDensity(this);

        // Only densities 1.0 and 1.5 change the line limit, to 4 and 5 lines. Any other density
        // keeps the layout's own setting.
        if (density == 1.0f) {
            tweetEditView.setMaxLines(4);
        } else if (density == 1.5f) {
            tweetEditView.setMaxLines(5);
        }

        ImageView myAvatar = (ImageView) findViewById(R.id.my_avatar);
        myAvatar.setImageResource(R.drawable.twitter_no_photo_small);

        QuickSnsBadge mQuickFrame = (QuickSnsBadge) findViewById(R.id.my_quick_frame);

        mQuickFrame.assignInfo(mSnsId, mUserId, mUserId);

        ProgressBar myProgress = (ProgressBar) findViewById(R.id.my_progress);

        intent = getIntent();
        mSnsId = intent.getStringExtra("sns_id");
        mUserId = intent.getStringExtra("user_id");
        ownerId = intent.getStringExtra("owner_id");
        // tweet_at carries the mention prefix for a reply, for example "@bob". Below it drives
        // replyMode and the initial counter.
        ownerName = intent.getStringExtra("tweet_at");
        feedId = intent.getStringExtra("feed_id");
        feedType = intent.getStringExtra("feed_type");

        // Any feed type other than "home", null included, becomes "profileTweets". For example
        // "mentions" is posted as "profileTweets". The shared-text branch later forces "home".
        if (feedType == null || feedType.equals("home") == false) {
            feedType = "profileTweets";
        }

        tmpOwnerName = ownerName;

        // 트윗 업데이트 이외의 handle
        String type = intent.getType();
        // Recorded before the branches so the counter setup can subtract prefilled shared text
        // from the 140 limit.
        boolean hasText = intent.hasExtra(Intent.EXTRA_TEXT);
        if (type != null && type.equals("text/plain")) {
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            Bundle bundle = intent.getExtras();
            Object stream_obj = (bundle == null) ? null : bundle.get(Intent.EXTRA_STREAM);
            // An absent stream becomes the empty string, so the contains checks below need no null
            // test.
            String uri = (stream_obj == null) ? "" : stream_obj.toString();

            Logging.i(DEBUG_TAG, "type = " + type + ", uri=" + uri);
            // update tweet by sharing text
            if (mSnsId == null && mUserId == null) {
                mSnsId = "tw";
                String mainUserId = mAccountFacade.getUserId(mSnsId, true);
                Logging.d(DEBUG_TAG, "onCreate//hasExtra //main userId : " + mainUserId);

                if (mainUserId == null || mAccountFacade.checkLogIn(mSnsId, mainUserId) != 1) {
                    Intent loginIntent = new Intent(UIConst.getSnsLoginAction(mSnsId));
                    loginIntent.putExtra("sns_id", mSnsId);
                    loginIntent.putExtra("from_module", DEBUG_TAG);
                    startActivityForResult(loginIntent, 1);
                    return;
                } else {
                    Logging.d(DEBUG_TAG, "onCreate//hasExtra // main checkLogIn 1 ");
                    mUserId = mainUserId;
                }
            }
            // With no text, a file URI gets a "not supported" toast and the activity finishes. Any
            // other payload, such as a contact, finishes silently.
            if (text == null) {
                // sharing files in gallery
                if (uri.contains("file://")) {
                    Logging.i(DEBUG_TAG, "this is a file!");
                    Toast.makeText(TwitterTweetUpdate.this, R.string.not_supported, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                    return;
                } else {
                    // sharing contact or others
                    finish();
                    return;
                }
            }
            if (text.toString().contains("http://")) {

                // http 가 있을 경우,
                Logging.d("tweetdbg3", "text:" + text);
                final String[] urls = text.toString().split("http://");
                final int len = urls.length;
                int totalLen = 0;
                for (int i = 1; i < len; ++i) {
                    // Whatever follows a newline in a piece is dropped from the count. A URL
                    // followed by a newline therefore makes the totals differ and the text is
                    // copied unchanged.
                    if (urls[i].indexOf('\n') >= 0) {
                        Logging.d("tweetdbg3", "new line");
                        urls[i] = urls[i].substring(0, urls[i].indexOf('\n'));
                    }
                    urls[i] = "http://" + urls[i].trim();
                    totalLen += urls[i].length();

                    Logging.d("tweetdbg3", "http url len:" + len + ", url:" + urls[i] + ", totalLen: "
                            + totalLen);
                }

                // Adds one space per gap between consecutive URLs. Piece 0, the text before the
                // first URL, is never counted, so any leading text causes a mismatch.
                if (len > 2)
                    totalLen += len - 2; // http사이에 space 카운트

                Logging.d("tweetdbg3", "totalLen: " + totalLen + ", text.length(): "
                        + text.toString().length());
                if (totalLen != text.toString().length()) {
                    Logging.d("tweetdbg3", "enterTextToEditText");
                    enterTextToEditText(type);
                } else {
                    // http로 온 버퍼가 제대로 된 url만으로 들어온 경우,
                    for (int i = 1; i < len; ++i) {

                        // Final copies let each thread capture its own URL. orgUrl is what gets
                        // inserted when shortening fails.
                        final String url = urls[i];
                        final String orgUrl = urls[i];
                        // One network thread is started per URL. The results are appended as each
                        // thread completes, so their order in the field follows completion, not
                        // the order in the shared text.
                        new Thread(new Runnable() {
                            public void run() {
                                try {

                                    // 이 부분은 loop안에서 URL을 shorten하기 위한 부분임
                                    // loop안에서 shorten한 URL결과값을 textview안에서 바로 적용시키기
                                    // 위해서는 이 부분이 필요
                                    Logging.d("tweetdbg1", "11shorten url: " + url);
                                    final String message = feedFacade.getShortURL(mSnsId, mUserId,
                                            url);
                                    Logging.d("tweetdbg1", "22shorten url: " + url + ", " + message);

                                    // The shortened URL is applied on the UI thread through
                                    // mHandler, since the edit field must not be touched from this
                                    // worker.
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            Editable orgStr = tweetEditView.getText();
                                            Logging.d("tweetdbg1", "orgStr: " + orgStr + ", message: "
                                                    + message);
                                            // A separating space is added only when the field
                                            // already has text, and every appended URL is followed
                                            // by a space.
                                            if (orgStr.length() != 0) {
                                                tweetEditView.setText(orgStr + " " + message + " ");
                                            } else {
                                                tweetEditView.setText(message + " ");
                                            }
                                            // Places the cursor at the end, capped at 140.
                                            tweetEditView.setSelection(Math.min(140, tweetEditView
                                                    .getText().length()));
                                        }
                                    });
                                } catch (ServerConnectFail e) {
                                    Logging.d("tweetdbg1", "ServerConnectFail " + orgUrl);
                                    // When shortening fails, the original URL is appended instead,
                                    // again on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            tweetEditView.setText(tweetEditView.getText()
                                                    .toString()
                                                    + " " + orgUrl + " ");
                                            tweetEditView.setSelection(Math.min(140, tweetEditView
                                                    .getText().toString().length()));
                                        }
                                    });
                                    e.printStackTrace();
                                } catch (InvalidResponseException e) {
                                    Logging.d("tweetdbg1", "InvalidResponseException " + orgUrl);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            tweetEditView.setText(tweetEditView.getText()
                                                    .toString()
                                                    + " " + orgUrl + " ");
                                            tweetEditView.setSelection(Math.min(140, tweetEditView
                                                    .getText().toString().length()));
                                        }
                                    });
                                    e.printStackTrace();
                                }
                                Logging.d(DEBUG_TAG, "onCreate//hasExtra true // snsId : "
                                        + mSnsId + " userId : " + mUserId);
                            }
                        }).start();
                    }
                }
            } else {// http가 없을 경우는 간단하게 처리
                String temp = text.toString();
                // Text without URLs is cut to 140 chars. The toast fires only above 140, so
                // exactly 140 chars fit without a warning.
                tweetEditView.setText(temp.length() >= 140 ? temp.substring(0, 140) : temp);
                tweetEditView.setSelection(tweetEditView.getText().length());
                if (temp.length() > 140) {
                    Toast.makeText(
                            this,
                            getString(R.string.text_limit_exceed,
                                    getString(R.string.title_twitter)), Toast.LENGTH_SHORT).show();
                }
            }

            // Shared text always posts to the home feed, overriding the value normalized earlier.
            feedType = "home";
        }
        // 버퍼를 그대로 퍼올(?)때
        else if (type != null && type.equals("text/plain2")) {
            // Copies the shared text unchanged, truncated to 140 chars, without URL detection.
            enterTextToEditText(type);
        }
        // 파일 sharing인 경우임
        // 이전 부분(else if)에서 한번 text와 사진을 붙여 넣을 경우를 처리했는데,
        // 이때는 파일만 붙여 넣었기때문에 uri만 따고 activity를 죽여줌
        else {
            // Any other intent type gets a file check only. A file URI is rejected with a toast
            // and the activity finishes, while every other launch goes on to the compose setup.
            Bundle bundle = intent.getExtras();
            Object stream_obj = (bundle == null) ? null : bundle.get(Intent.EXTRA_STREAM);
            String uri = (stream_obj == null) ? "" : stream_obj.toString();
            if (uri.contains("file://")) {
                Logging.i(DEBUG_TAG, "this is a file!");
                Toast.makeText(TwitterTweetUpdate.this, R.string.not_supported, Toast.LENGTH_SHORT)
                        .show();
                finish();
                return;
            }

        }

        Logging.d(DEBUG_TAG, "mSnsId=" + mSnsId + ", mUserId=" + mUserId);

        // If login information is not exist
        if (mSnsId == null && mUserId == null) {
            mSnsId = "tw";

            Intent intent = new Intent(UIConst.getSnsLoginAction(mSnsId));
            intent.putExtra("sns_id", mSnsId);
            intent.putExtra("from_module", "UpdateStatus");

            startActivityForResult(intent, 1);
        } else {
            ExceptionManager.processEnvCheck(this, mSnsId, mUserId);

            // The tweet_at value picks the mode. Exactly "@" means a reply with isAnonym set.
            // Empty means a plain tweet. Any other value means a reply to that mention.
            if ("@".equals(ownerName)) {
                replyMode = true;
                isAnonym = true;
            } else if (Util.isEmpty(ownerName)) {
                replyMode = false;
            } else {
                replyMode = true;
            }
            progress = mTitle.getCirCleProgress();
            progress.setIndeterminateDrawable(this.getResources().getDrawable(
                    R.drawable.progress_small));
            activityProgress = (FrameLayout) findViewById(R.id.activiy_progress);

            // Set SNS user avatar
            Bitmap avatarBitmap = profileFacade.getProfileAvatar(mSnsId, mUserId, mUserId, null);
            if (avatarBitmap != null) {
                myAvatar.setImageBitmap(avatarBitmap);
                myProgress.setVisibility(View.GONE);
            } else {
                Logging.e(DEBUG_TAG, "bitmap is null.. default ");
                myAvatar.setImageResource(R.drawable.twitter_no_photo_small);
            }

            // Set max length.
            Logging.d(DEBUG_TAG, "@@@ START:" + ownerName + "/" + replyMode);
            // The counter starts at 140 minus what is prefilled. For reply "@bob", the text is
            // "@bob " and the counter is 140-4-1 = 135. For the anonymous "@", the text is "@ "
            // and the counter is 140-1-2 = 137. Shared text of 30 chars gives 110.
            int maxLength = 140;

            if (replyMode) {
                tweetEditView.setText(ownerName + " ");
                if (!isAnonym) {
                    maxLength = maxLength - ownerName.length() - 1;
                } else {
                    maxLength = maxLength - ownerName.length() - 2;
                }
            } else if (hasText) {
                maxLength -= tweetEditView.getText().length();
            }
            Logging.d(DEBUG_TAG, "maxLength:" + maxLength + ", tweetEditView.getText().length():"
                    + tweetEditView.getText().length() + ", hasText:" + hasText);

            mText.setText(maxLength + "");
            // Update gets a listener only when the counter is between 0 and 139. 140 means nothing
            // counts against the limit and a negative value means the limit is exceeded.
            if (maxLength == 140 || maxLength < 0) {
                createCommandLine(false);
            } else {
                createCommandLine(true);
            }

            // The watcher is attached after all prefill above, so those setText calls do not fire
            // it. Later edits, including asynchronously appended URLs, recompute the counter as
            // 140 minus the text length.
            tweetEditView.addTextChangedListener(mTweetChangedListener);
        }
    }

    /**
     * Resolves the account the same way as onCreate's share branch, then copies EXTRA_TEXT
     * truncated to 140 chars with the cursor at the end. The intent must carry extras, and
     * EXTRA_TEXT must be non-null or toString throws. If a login is started, it returns with the
     * field left empty and the caller carries on.
     */
    void enterTextToEditText(final String type) {
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        Object stream_obj = intent.getExtras().get(Intent.EXTRA_STREAM);
        String uri = (stream_obj == null) ? "" : stream_obj.toString();

        Logging.i(DEBUG_TAG, "type = " + type + ", uri=" + uri);
        // update tweet by sharing text
        if (mSnsId == null && mUserId == null) {
            mSnsId = "tw";
            String mainUserId = mAccountFacade.getUserId(mSnsId, true);
            Logging.d(DEBUG_TAG, "onCreate//hasExtra //main userId : " + mainUserId);

            if (mainUserId == null || mAccountFacade.checkLogIn(mSnsId, mainUserId) != 1) {
                Intent loginIntent = new Intent(UIConst.getSnsLoginAction(mSnsId));
                loginIntent.putExtra("sns_id", mSnsId);
                loginIntent.putExtra("from_module", DEBUG_TAG);
                TwitterTweetUpdate.this.startActivityForResult(loginIntent, 1);
                return;
            } else {
                Logging.d(DEBUG_TAG, "onCreate//hasExtra // main checkLogIn 1 ");
                mUserId = mainUserId;
            }
        }
        String temp = text.toString();
        tweetEditView.setText(temp.length() >= 140 ? temp.substring(0, 140) : temp);
        tweetEditView.setSelection(tweetEditView.getText().length());

        Logging.d(DEBUG_TAG, "onCreate//hasExtra true // text/plain2 // snsId : " + mSnsId
                + " userId : " + mUserId);
    }

    /**
     * Rebuilds the command bar each time it is called. Update has a click listener only when
     * cmdEnable is true, Cancel always has one, and isEnable records which state is showing.
     */
    private void createCommandLine(boolean cmdEnable) {
        Logging.d(DEBUG_TAG, "createCommandLine: " + cmdEnable);

        clearCmdItem();
        isEnable = cmdEnable;
        addCmdItem(getString(R.string.update), isEnable ? new View.OnClickListener() {
            public void onClick(View v) {
                mSaveButton = v;

                String tweetText = tweetEditView.getText().toString();

                // In reply mode the text up to the first space is taken as the mention and the
                // rest, leading space included, as the body. For example "@bob hi" gives "@bob"
                // and " hi". Text without a space is all mention with an empty body. Outside reply
                // mode the mention is cleared.
                if (!Util.isEmpty(tweetText)) {
                    if (replyMode) {
                        int index = tweetText.indexOf(" ");
                        if (index >= 0) {
                            ownerName = tweetText.substring(0, index);
                            newTweet = tweetText.substring(tweetText.indexOf(" "));
                        } else {
                            ownerName = tweetText;
                            newTweet = "";
                        }
                    } else {
                        ownerName = "";
                        newTweet = tweetText;
                    }

                    // remaining character count shown in mText
                    if (Integer.parseInt(mText.getText().toString()) >= 0) {
                        // update tweet
                        updateStatus(newTweet);
                    }
                }
            }
        } : null);

        addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the keyboard before leaving so it does not remain on screen after the
                // activity finishes.
                soft_keyborad_hide(v);
                doRevertAction();
            }
        });
        invalidateCmdBar();
    }

    private void soft_keyborad_hide(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        Logging.d(DEBUG_TAG, "IME deactivated!");
    }

    /**
     * Used by both the cancel button and the back key. It interrupts any send in progress and reports
     * RESULT_CANCELED.
     */
    private void doRevertAction() {
        if (mThreadSend != null) {
            mThreadSend.interrupt();
            mThreadSend = null;
        }
        
        setResult(RESULT_CANCELED);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed and routed to doRevertAction. Other keys return false
        // without calling the superclass.
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doRevertAction();
            ret = true;
        }

        return ret;
    }

    private void hideKeypad() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(findViewById(R.id.tweet_edit).getApplicationWindowToken(), 0);
    }

    /**
     * Must only be called from the Update click handler, which stores the clicked view in
     * mSaveButton before this runs. The view is disabled until a completion runnable enables it
     * again. The send thread reads the newTweet field, which the handler has just set to this same
     * value.
     */
    private void updateStatus(String newTweet) {

        if (progress != null && progress.getVisibility() == ProgressBar.GONE)
            progress.setVisibility(ProgressBar.VISIBLE);
        if (activityProgress != null && activityProgress.getVisibility() == FrameLayout.GONE)
            activityProgress.setVisibility(FrameLayout.VISIBLE);

        hideKeypad();
        // Disable button
        // Enable button after send tweet
        mSaveButton.setFocusable(false);
        mSaveButton.setClickable(false);
        // Save to server
        mThreadSend = new Thread(null, doSendMessages);
        mThreadSend.start();
    }

    TextWatcher mTweetChangedListener = new TextWatcher() {
        public void afterTextChanged(Editable arg0) {
            String tweet = tweetEditView.getText().toString();

            int tweetLength = tweetEditView.getText().length();
            int length = (140 - tweetLength);

            if (tweetLength > 0) {
                if (!isEnable) {
                    createCommandLine(true);
                }
            } else {
                if (isEnable) {
                    createCommandLine(false);
                }
            }

            mText.setText(length + "");

            if (tweet.indexOf("@") != -1) {
                replyMode = true;
            } else {
                replyMode = false;
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            Logging.d(DEBUG_TAG, "arg0: " + arg0.toString() + ", textview: "
                    + tweetEditView.getText());
        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            Logging.d(DEBUG_TAG, " tweetEditView . selection    "
                    + tweetEditView.getSelectionStart());
        }
    };

    /**
     * Runs on mThreadSend. Exceptions are mapped to result 0. Result 0 and 4 post doSendStop and
     * keep the activity open. Result 1 posts doSendFinish and result 3 posts doSendMsgFinish, both
     * of which finish the activity. Any other value posts nothing, so the progress stays up and
     * Update stays disabled.
     */
    private Runnable doSendMessages = new Runnable() {

        public void run() {
            int result = 0;

            try {
                Logging.d(DEBUG_TAG, "tmpOwnerName: " + tmpOwnerName + ", ownerName: " + ownerName
                        + ", replyMode: " + replyMode + ", newTweet: " + newTweet);

                // If replymode
                if (replyMode) {

                    // A new post is made when there was no mention at launch or the user changed
                    // it, and the mention is then prefixed to the body. If tmpOwnerName is "@bob"
                    // and the text is "@bob hi", postReply receives "bob" (leading "@" removed),
                    // ownerId, feedId and " hi". Every posted text is trimmed and then given one
                    // leading space.
                    if (Util.isEmpty(tmpOwnerName) || !tmpOwnerName.equals(ownerName)) {
                        Logging.d(DEBUG_TAG, "atMode");
                        newTweet = ownerName + " " + newTweet;
                        result = feedFacade.postFeed(mSnsId, mUserId, mUserId, feedType, " "
                                + newTweet.trim());
                    } else {
                        Logging.d(DEBUG_TAG, "replyMode true");
                        result = feedFacade.postReply(mSnsId, mUserId, ownerId,
                                ownerName.substring(1), feedId, feedType, " " + newTweet.trim());
                    }
                } else {
                    Logging.d(DEBUG_TAG, "tweet update mode : mSnsId=" + mSnsId + ", mUserId="
                            + mUserId + ", feedType=" + feedType + ", newTweet.trim()="
                            + newTweet.trim());
                    result = feedFacade.postFeed(mSnsId, mUserId, mUserId, feedType, " "
                            + newTweet.trim());
                }
            } catch (ServerConnectFail e) {
                result = 0;
                ExceptionManager.processException(TwitterTweetUpdate.this, e, mSnsId, mUserId);
            } catch (InvalidResponseException e) {
                result = 0;
                ExceptionManager.processException(TwitterTweetUpdate.this, e, mSnsId, mUserId);
            }

            // Every handled result sets RESULT_OK, but only the success codes 1 and 3 also finish
            // the activity.
            if (result == 0) {
                Logging.e(DEBUG_TAG, "Fail to update tweet - result ==0");
                mHandler.post(doSendStop);

                setResult(RESULT_OK, null);
            } else if (result == 1) {
                Logging.e(DEBUG_TAG, "Success to update tweet - result ==1");
                mHandler.post(doSendFinish);

                setResult(RESULT_OK, null);
                finish();
            } else if (result == 3) {
                Logging.e(DEBUG_TAG, "Success to send msg - result ==3");
                mHandler.post(doSendMsgFinish);

                setResult(RESULT_OK, null);
                finish();
            } else if (result == 4) {
                Logging.e(DEBUG_TAG, "Fail to send msg - result ==4");
                mHandler.post(doSendStop);
                
                setResult(RESULT_OK, null);
            }
        }
    };

    /**
     * Runs on the UI thread. It joins the send thread, which posted it just before ending, and
     * retries if interrupted. It then hides the progress views, shows a connection toast, enables
     * Update again and clears the thread reference.
     */
    private Runnable doSendStop = new Runnable() {

        public void run() {
            boolean ret = false;

            while (!ret) {
                try {
                    if (mThreadSend != null) {
                        mThreadSend.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e(DEBUG_TAG, "mThreadSend.join() - InterruptedException", e);
                }
            }

            if (progress != null && progress.getVisibility() == ProgressBar.VISIBLE)
                progress.setVisibility(ProgressBar.GONE);
            if (activityProgress != null && activityProgress.getVisibility() == FrameLayout.VISIBLE)
                activityProgress.setVisibility(FrameLayout.GONE);

            Toast.makeText(TwitterTweetUpdate.this, R.string.unable_to_connect, Toast.LENGTH_SHORT)
                    .show();

            mSaveButton.setFocusable(true);
            mSaveButton.setClickable(true);

            mThreadSend = null;
            System.gc();
        }
    };

    /**
     * Success path for a post. After the same join, clearing the text fires the TextWatcher, which
     * disables Update because the field is now empty.
     */
    private Runnable doSendFinish = new Runnable() {
        public void run() {
            boolean ret = false;

            while (!ret) {
                try {
                    if (mThreadSend != null) {
                        mThreadSend.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e(DEBUG_TAG, "mThreadSend.join() - InterruptedException", e);
                }
            }

            EditText tweetEditView = (EditText) findViewById(R.id.tweet_edit);

            tweetEditView.getText().clear();
            Toast.makeText(TwitterTweetUpdate.this, R.string.tw_status_updated, Toast.LENGTH_SHORT)
                    .show();

            if (progress != null && progress.getVisibility() == ProgressBar.VISIBLE)
                progress.setVisibility(ProgressBar.GONE);
            if (activityProgress != null && activityProgress.getVisibility() == FrameLayout.VISIBLE)
                activityProgress.setVisibility(FrameLayout.GONE);
            mSaveButton.setFocusable(true);
            mSaveButton.setClickable(true);

            mThreadSend = null;
        }
    };

    /**
     * Same as doSendFinish, but shows the message-sent toast for result 3.
     */
    private Runnable doSendMsgFinish = new Runnable() {
        public void run() {
            boolean ret = false;

            while (!ret) {
                try {
                    if (mThreadSend != null) {
                        mThreadSend.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e(DEBUG_TAG, "mThreadSend.join() - InterruptedException", e);
                }
            }

            EditText tweetEditView = (EditText) findViewById(R.id.tweet_edit);

            tweetEditView.getText().clear();
            Toast.makeText(TwitterTweetUpdate.this, R.string.snmsg_success_message_send,
                    Toast.LENGTH_SHORT).show();

            if (progress != null && progress.getVisibility() == ProgressBar.VISIBLE)
                progress.setVisibility(ProgressBar.GONE);
            if (activityProgress != null && activityProgress.getVisibility() == FrameLayout.VISIBLE)
                activityProgress.setVisibility(FrameLayout.GONE);
            mSaveButton.setFocusable(true);
            mSaveButton.setClickable(true);

            mThreadSend = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logging.d(DEBUG_TAG, "onDestroy ");

        if (mThreadSend != null) {
            mThreadSend = null;
        }
        if (mAccountUpdateListener != null) {
            mAccountFacade.removeAccountListener(mAccountUpdateListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the login started from onCreate or enterTextToEditText. On RESULT_OK
        // this instance finishes and the saved launch intent is restarted with sns_id and the main
        // user_id, so onCreate runs again with an account. On RESULT_CANCELED the activity just
        // finishes.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Logging.d(DEBUG_TAG, "onActivityResult");
                    finish();

                    mUserId = mAccountFacade.getUserId(mSnsId, true);
                    intent.putExtra("sns_id", mSnsId);
                    intent.putExtra("user_id", mUserId);
                    startActivity(intent);
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
        }
    }
}
