/*
 * Shows one feed item with its comment thread, and lets the user post comments, like or unlike the
 * item, and delete comments. onCreate reads the service id, the user id and a Feed from the
 * launching intent, registers this activity as comment and attachment listener, and sets up the
 * comment editor when the feed allows posting. onStart starts worker threads that prepare the
 * header and request the first comment page, and it also requests the attachments. Results arrive
 * through facade callbacks and are moved onto the UI thread through mHandler or runOnUiThread,
 * where rows are inflated into wallLayout. Each finish or stop Runnable joins its matching thread
 * field before touching the shared title spinner, then clears that field; fcStarted keeps the
 * spinner up while a comment load is in progress.
 */
package com.lge.sns.client.feed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.FeedComment;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.feed.LikeTag;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.cc.Sns_Lime_Common_Title_Listener;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements its own click, long-click and context-menu listeners and every facade callback
 * interface, so the same instance is passed to feedFacade as the list callback and registered as
 * the update listener.
 */
public class FeedCommentView extends Sns_Lime_Common_Activity implements View.OnClickListener,
        View.OnCreateContextMenuListener, View.OnLongClickListener, IFeedFacade.FeedAttachmentListCallback,
        IFeedFacade.FeedAttachmentUpdateListener, IFeedFacade.FeedCommentListCallback,
        IFeedFacade.FeedCommentUpdateListener, IProfileFacade.ProfileUpdateListener, Sns_Lime_Common_Title_Listener {
    /**
     * Static, so every instance of this activity shares one SnsManager singleton. The facades used
     * below are all obtained from it.
     */
    private static SnsManager snsManager = SnsManager.getInstance();
    private String snsId;
    /**
     * snsId and userId come straight from the intent. ownerId falls back to userId when the feed
     * has no owner. myUserId is derived in doGetFeedItem from the feed's user id, falling back to
     * userId.
     */
    private String userId, ownerId, myUserId, feedType, feedId;
    /**
     * Holds one inflated row per comment, and each row's tag is its FeedComment. findLocation, the
     * delete Runnables and onFeedCommentRemoved all identify rows by reading that tag, so every
     * child must carry one.
     */
    private ViewGroup wallLayout;
    private Feed feed;
    private static boolean wallLayoutReset = false;
    /**
     * The comment most recently targeted by a long press or context menu. The delete confirmation
     * and doDeleteFinish read it later, so it must still point at the deleted comment when the
     * delete completes.
     */
    private FeedComment comment;
    /**
     * Static avatar cache keyed by author id and shared across instances. Every read and write
     * below locks on the map itself. onFeedCommentAdded puts a bitmap here, and createCommentView
     * takes it and removes it once it is shown. A bitmap therefore stays in the map only between
     * fetch and display.
     */
    private static final HashMap<String, Bitmap> avatarMap = new HashMap<String, Bitmap>();

    private IFeedFacade feedFacade = null;
    private IMediaFacade mediaFacade = null;
    IProfileFacade profileFacade = null;

    private AccountUpdateListener mAccountUpdateListener;
    private IAccountFacade accountManager;

    /**
     * Created during activity construction on the main thread, so Runnables posted here from
     * worker threads run on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private Thread threadSendComment;
    private List<FeedComment> feedCommentList;
    private List<FeedAttachment> attachList;
    private Thread threadLikeList = null;
    /**
     * Every FeedComment delivered for this feed by onFeedCommentAdded, in arrival order. onStart
     * clears it before a reload. onLongClick and onFeedCommentUpdated look up entries in it, and
     * onFeedCommentRemoved drops entries from it.
     */
    private List<FeedComment> commentList = new ArrayList<FeedComment>();

    private boolean isSelectAll = false;
    private boolean isDeleteMode = false;
    private boolean isMultiselectMode = false;
    private boolean isMyFeed = false;
    /**
     * Mirrors feed.getMyLike() == 1. The like thread toggles it after a successful request, and
     * doLikeFinish reads it to choose the button label.
     */
    private boolean isLike = false;
    /**
     * onPause sets this to true, and onStart reloads only while it is false.
     */
    private boolean isQuickContact = false;
    private TextView dateView;
    private Button moreExpandable;
    private Button itemLikeLink;
    private Button attachName;
    private TextView attachDesc;
    private TextView attachCaption;
    /**
     * Written by background threads (threadLikeList and the refetch after a like) and read on the
     * UI thread by addLikeView. addLikeView reorders it in place.
     */
    private List<LikeTag> likeList;
    /**
     * True from onFeedCommentStarted until onFeedCommentFinished or onFeedCommentFail. While it is
     * true, the feed, like and like-list completions leave the spinner visible.
     */
    private boolean fcStarted = false;

    /**
     * Next comment page to request from getFeedCommentList. doGetCommentThread resets it to 1, and
     * each request that does not throw increments it. Because it is static, its value is shared by
     * every instance of this activity.
     */
    private static int page = 1;
    private int pageNum = 1;
    private EditText editText;
    private Button sendButtonView;
    private LayoutInflater mInflater;
    private LinearLayout mMainLayout;
    private LinearLayout postCmtLayout;
    /**
     * The title bar's circular spinner, shared by every operation here. Each path shows it only
     * when it is GONE and hides it only when it is VISIBLE.
     */
    private ProgressBar progress = null;
    private Thread mThreadLike, mThreadDelete, mThreadGetFeed, mThreadGetFeedComment;

    /**
     * Opens the URL string held in the clicked view's tag with an ACTION_VIEW intent. Callers must
     * set that tag to a URL before assigning this listener.
     */
    View.OnClickListener linkToWebOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String linkUrl = (String) v.getTag();
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkUrl));
            startActivity(intent);
        }
    };

    /**
     * Enables sending only when the trimmed text is non-empty. For example, "  hi " enables the
     * button, while "   " or clearing the field disables it and detaches its click listener.
     */
    TextWatcher textChangedListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            String str = s.toString().trim();
            if (str.length() == 0) {
                disableButtonView();
            } else {
                addButtonView();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Runs on mThreadGetFeedComment. It requests page 1 with feed.getCommentCnt() as the total,
     * and rows then arrive through onFeedCommentAdded. On SnsException it posts doUpdateStop and
     * then still posts doUpdateFinish, so on failure both run in that order: stop shows the
     * spinner and finish hides it again.
     */
    private final Runnable doGetCommentThread = new Runnable() {
        public void run() {
            Logging.d("FeedCommentView", "doGetCommentThread ");
            page = 1;
            try {
                feedFacade.getFeedCommentList(snsId, userId, feedId, page, feed.getCommentCnt(),
                        FeedCommentView.this);
                page++;
            } catch (SnsException e) {
                ExceptionManager.processException(FeedCommentView.this, e, snsId, userId);
                mHandler.post(doUpdateStop);
            }
            mHandler.post(doUpdateFinish);
        }
    };

    /**
     * Runs on the UI thread. join() waits for the worker that posted it, which is at its last
     * statement, and the loop retries join until it returns without interruption. Clearing the
     * field afterwards lets onStart start a fresh thread.
     */
    private final Runnable doUpdateFinish = new Runnable() {
        public void run() {
            boolean ret = false;
            while (!ret) {
                try {
                    if (mThreadGetFeedComment != null) {
                        mThreadGetFeedComment.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("FeedCommentView", "mThreadGetFeedComment - InterruptedException", e);
                }
            }
            mThreadGetFeedComment = null;
            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same join pattern as doUpdateFinish, but this one makes the spinner visible instead of
     * hiding it.
     */
    private final Runnable doUpdateStop = new Runnable() {
        public void run() {
            boolean ret = false;
            while (!ret) {
                try {
                    if (mThreadGetFeedComment != null) {
                        mThreadGetFeedComment.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("FeedCommentView", "mThreadGetFeedComment - InterruptedException", e);
                }
            }
            if (progress != null && progress.getVisibility() == View.GONE) {
                progress.setVisibility(View.VISIBLE);
            }
            mThreadGetFeedComment = null;
        }
    };

    /**
     * Posted once a delete returns 1. After joining mThreadDelete, it removes the first wallLayout
     * row whose tagged comment id equals the id of the field comment. It is already on the UI
     * thread, so runOnUiThread runs the inner block immediately. For the right row to be removed,
     * comment must still be the deleted comment.
     */
    private final Runnable doDeleteFinish = new Runnable() {
        public void run() {
            boolean ret = false;
            while (!ret) {
                try {
                    if (mThreadDelete != null) {
                        mThreadDelete.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("FeedCommentView", "mThreadDelete.join() - InterruptedException", e);
                }
            }
            Logging.d("FeedCommentView", "doDeleteFinish");
            runOnUiThread(new Runnable() {
                public void run() {
                    Logging.d("FeedCommentView", "doDeleteFinish 2 " + commentList.size() + ", "
                            + wallLayout.getChildCount());
                    // Rows whose tag is null are skipped. If no id matches, nothing is removed and
                    // only the spinner is hidden.
                    int k = 0;
                    for (k = 0; k < wallLayout.getChildCount(); k++) {
                        Logging.d("FeedCommentView", "delete for in " + k);
                        FeedComment selectedComment = (FeedComment) wallLayout.getChildAt(k).getTag();
                        if (selectedComment != null
                                && comment.getCommentId().equals(selectedComment.getCommentId())) {
                            Logging.d("FeedCommentView",
                                    "delete if in " + k + ", " + comment.getCommentId());
                            wallLayout.removeViewAt(k);
                            break;
                        }
                    }
                    Logging.d("FeedCommentView", "delete for out " + k);
                    if (progress != null && progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }
                }
            });
            mThreadDelete = null;
        }
    };

    /**
     * Posted when a delete returns 0 or throws. It only hides the spinner and clears the thread
     * field, leaving every row in place.
     */
    private final Runnable doDeleteStop = new Runnable() {
        public void run() {
            boolean ret = false;
            while (!ret) {
                try {
                    if (mThreadDelete != null) {
                        mThreadDelete.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("FeedCommentView", "mThreadDelete.join() - InterruptedException", e);
                }
            }
            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);
            }
            mThreadDelete = null;
        }
    };

    /**
     * Runs on mThreadGetFeed and does not contact the server: it uses the Feed taken from the
     * intent. isMyFeed becomes true when the feed's author id equals myUserId. A null feed routes
     * to doStopFeedItem, and a non-null feed routes to doFinishFeedItem, which builds the header.
     */
    private final Runnable doGetFeedItem = new Runnable() {
        public void run() {
            Logging.d("FeedCommentView", "doGetFeedItem");
            if (feed != null) {
                myUserId = feed.getUserId();
                if (myUserId == null) {
                    myUserId = userId;
                }
                if (feed.getAuthorId() != null) {
                    if (feed.getAuthorId().equals(myUserId))
                        isMyFeed = true;
                }
                mHandler.post(doFinishFeedItem);
            } else {
                mHandler.post(doStopFeedItem);
            }
        }
    };

    /**
     * Failure path of the header load. The spinner is hidden only if no comment load is running
     * (fcStarted false).
     */
    private final Runnable doStopFeedItem = new Runnable() {
        public void run() {
            boolean ret = false;
            while (!ret) {
                try {
                    if (mThreadGetFeed != null) {
                        mThreadGetFeed.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("FeedCommentView",
                            "doStopFeedItem mThreadGetFeed.join() - InterruptedException", e);
                }
            }
            if (progress != null && progress.getVisibility() == View.VISIBLE && !fcStarted) {
                progress.setVisibility(View.GONE);
            }
            mThreadGetFeed = null;
        }
    };

    /**
     * After joining mThreadGetFeed, it calls addFeedView on the UI thread. That assigns dateView,
     * itemLikeLink and the attachment views that addPhotoView and the like Runnables use later.
     */
    private final Runnable doFinishFeedItem = new Runnable() {
        public void run() {
            boolean ret = false;
            while (!ret) {
                try {
                    if (mThreadGetFeed != null) {
                        mThreadGetFeed.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("FeedCommentView",
                            "doFinishFeedItem mThreadGetFeed.join() - InterruptedException", e);
                }
            }
            addFeedView();
            if (progress != null && progress.getVisibility() == View.VISIBLE && !fcStarted) {
                progress.setVisibility(View.GONE);
            }
            mThreadGetFeed = null;
        }
    };

    /**
     * Re-enables the like button and restores its background. It relabels the button from isLike,
     * which the like thread has already toggled on success, so a like shows the unlike label.
     */
    private Runnable doLikeFinish = new Runnable() {
        public void run() {
            boolean ret = false;
            while (!ret) {
                try {
                    if (mThreadLike != null) {
                        mThreadLike.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("FeedCommentView", "mThreadLike() - InterruptedException", e);
                }
            }

            itemLikeLink.setEnabled(true);
            itemLikeLink.setBackgroundResource(R.drawable.facebook_btn_like);
            itemLikeLink.setText(isLike ? getString(R.string.link_unlike) : getString(R.string.link_like));
            if (progress != null && progress.getVisibility() == View.VISIBLE && !fcStarted) {
                progress.setVisibility(View.GONE);
            }
            mThreadLike = null;
        }
    };

    /**
     * Same as doLikeFinish except the label is left unchanged, because isLike was not toggled.
     */
    private Runnable doLikeStop = new Runnable() {
        public void run() {
            boolean ret = false;
            while (!ret) {
                try {
                    if (mThreadLike != null) {
                        mThreadLike.join();
                    }
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("FeedCommentView", "mThreadLike() - InterruptedException", e);
                }
            }
            itemLikeLink.setEnabled(true);
            itemLikeLink.setBackgroundResource(R.drawable.facebook_btn_like);
            if (progress != null && progress.getVisibility() == View.VISIBLE && !fcStarted) {
                progress.setVisibility(View.GONE);
            }
            mThreadLike = null;
        }
    };

    /**
     * Expects the clicked view's tag to be the six-element String[] built in addPhotoView:
     * {authorId, folderId, folderName, displayName, thumbnailFile, pictureId}. A view without such
     * a tag does nothing. A folder without a URI opens the photo grid, copying folder kind 0, 1 or
     * 2 into media_of_me, and any other kind adds no such extra. A folder with a URI is viewed
     * directly, and only kind 2 sets media_of_me.
     */
    View.OnClickListener albumDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] strs = (String[]) v.getTag();

            Logging.d("FeedCommentView", "albumDetailClickListener // strs: " + strs);

            if (strs != null) {
                String ownerId = strs[0];
                String folderId = strs[1];
                String folderName = strs[2];
                String ownerName = strs[3];
                String thumbnailFile = strs[4];
                String pictureId = strs[5];

                MediaFolder mediaFolder = mediaFacade.getMediaFolder(snsId, userId, ownerId, folderId);

                if (mediaFolder.getUri() == null) {
                    Intent intent = new Intent("com.lge.sns.media.action.PHOTO_GRIDE_VIEW");
                    intent.putExtra("sns_id", snsId);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("friends_id", ownerId);
                    intent.putExtra("at_user_name", ownerName);
                    intent.putExtra("key_image_cnt", mediaFolder.getFileCnt());
                    if (mediaFolder.getFolderKind() == 0) {
                        intent.putExtra("media_of_me", 0);
                    } else if (mediaFolder.getFolderKind() == 1) {
                        intent.putExtra("media_of_me", 1);
                    } else if (mediaFolder.getFolderKind() == 2) {
                        intent.putExtra("media_of_me", 2);
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW", mediaFolder.getUri());
                    intent.putExtra("sns_id", snsId);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("friends_id", ownerId);
                    intent.putExtra("key_image_cnt", mediaFolder.getFileCnt());
                    if (mediaFolder.getFolderKind() == 2) {
                        intent.putExtra("media_of_me", 2);
                    }

                    startActivity(intent);
                }
            }

        }
    };

    /**
     * Uses the same six-slot tag layout as albumDetailClickListener. Here slot 4 is sent as
     * file_id and slot 5 as media_id, and the gallery is opened with from_where set to "home".
     */
    View.OnClickListener photoDetailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] strs = (String[]) v.getTag();
            Logging.d("FeedCommentView", "photoDetailOnClickListener // strs: " + strs);

            if (strs != null) {
                String ownerId = strs[0];
                String folderId = strs[1];
                String folderName = strs[2];
                String ownerName = strs[3];
                String fileId = strs[4];
                String pictureId = strs[5];

                Intent intent = new Intent("com.lge.sns.media.action.PHOTO_GALLERY_VIEW");
                intent.putExtra("sns_id", snsId);
                intent.putExtra("user_id", userId);
                intent.putExtra("friends_id", ownerId);
                intent.putExtra("from_where", "home");
                intent.putExtra("folder_id", folderId);
                intent.putExtra("folder_name", folderName);
                intent.putExtra("at_user_name", ownerName);
                intent.putExtra("file_id", fileId);
                intent.putExtra("media_id", pictureId);
                startActivity(intent);
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logging.d("FeedCommentView", "onCreate");

        // The title style is set before super.onCreate, and mTitle and getMainLayout are used only
        // after it.
        setTitleBarStyle(0);
        super.onCreate(savedInstanceState);

        progress = mTitle.getCirCleProgress();

        mInflater = LayoutInflater.from(this);
        mMainLayout = getMainLayout();
        // Any earlier content is removed, so write_profile_comment_view becomes the only child of
        // the main layout. getUserProfile later finds wallLayout inside this view.
        if (mMainLayout.getChildCount() != 0) {
            mMainLayout.removeAllViews();
        }

        View writeProfileCommentWindow = mInflater.inflate(R.layout.write_profile_comment_view,
                mMainLayout, false);

        mMainLayout.addView(writeProfileCommentWindow);

        mTitle.setTitleIcon("fb");

        hideCmdBarLayout();

        accountManager = SnsManager.getInstance().getAccount(this);
        profileFacade = snsManager.getProfile(this);
        mediaFacade = snsManager.getMedia(this);

        feedFacade = snsManager.getFeeds(this);

        // getUserProfile must run here: it sets snsId, userId and feed, which the listener
        // registrations and the canPostComment check below need. The intent must carry a Feed
        // extra, because feed is dereferenced unconditionally a few lines down.
        Intent intent = getIntent();
        getUserProfile(intent);

        mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
        accountManager.addAccountListener(mAccountUpdateListener);

        // Both registrations are keyed by snsId and undone in onDestroy. Until then, comment and
        // attachment events for that service reach this activity from any feed, and the handlers
        // filter by feed where they need to.
        feedFacade.addFeedCommentUpdateListener(snsId, this);
        feedFacade.addFeedAttachmentUpdateListener(snsId, this);

        postCmtLayout = (LinearLayout) findViewById(R.id.comment_layout);

        // sendButtonView and editText are assigned only when the feed reports canPostComment == 1.
        // Otherwise they stay null and the posting area is hidden, so the TextWatcher that touches
        // the button is never installed.
        if (feed.getCanPostComment() == 1) {
            sendButtonView = (Button) findViewById(R.id.write_profile_comment);

            editText = (EditText) findViewById(R.id.edit_profile_comment);
            InputFilter[] filterArray = new InputFilter[1];
            // Caps typed or pasted input at 8000 characters.
            filterArray[0] = new InputFilter.LengthFilter(8000);
            editText.setFilters(filterArray);
            editText.addTextChangedListener(textChangedListener);

            // The editor starts empty, so the send button starts grey with no click listener.
            disableButtonView();

            postCmtLayout.setVisibility(View.VISIBLE);
        } else {
            postCmtLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the like summary line. feed.getLikeCnt() picks the case, and likeList supplies names.
     * When the list is shorter than the count, generic phrases stand in for the missing names.
     * Names are coloured and drawn bold by finding their first occurrence in the formatted string
     * with indexOf.
     */
    private void addLikeView() {
        int likeListSize;
        TextView likeSummary = (TextView) findViewById(R.id.like_summary);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String param = "";
        String temp = "";

        int countOfLike = feed.getLikeCnt();
        isLike = (feed.getMyLike() == 1) ? (true) : (false);

        if (likeList == null) {
            likeListSize = 0;
        } else {
            likeListSize = likeList.size();
        }

        // When the user likes the item, their own tag is renamed to the "you" string and moved to
        // index 0, so later cases can read it as the first name. This reorders the shared likeList
        // in place.
        if (isLike) {
            // move the current user's entry to the front and label it as "you"
            for (int i = 0; i < likeListSize; i++) {
                String likeUserId = likeList.get(i).getOwnerId();
                if (likeUserId != null && likeUserId.equals(userId)) {
                    likeList.get(i).setDisplayName(getString(R.string.you));
                    if (i != 0) {
                        LikeTag myTag = likeList.get(i);
                        likeList.remove(myTag);
                        likeList.add(0, myTag);
                    }
                    break;
                }
            }
        }

        switch (countOfLike) {
            case 0: // like count is zero
                Logging.d("FeedCommentView", "case 0:" + likeListSize);
                // No likes: the summary view and the separator above it are both hidden.
                findViewById(R.id.like_summary_view).setVisibility(View.GONE);
                findViewById(R.id.like_upper).setVisibility(View.GONE);
                break;
            case 1: // like count is one
                Logging.d("FeedCommentView", "case 1:" + likeListSize);

                // For example, a count of 1 with an empty list uses the generic "one person"
                // phrase, while a count of 1 with one entry uses that entry's display name, or its
                // user name when the display name is empty.
                if (countOfLike != likeListSize) {
                    param = getString(R.string.like_one_person);
                } else {
                    param = likeList.get(0).getDisplayName();
                    if (Util.isEmpty(param))
                        param = likeList.get(0).getUserName();
                }
                Logging.d("FeedCommentView", "countOfLike=" + countOfLike + ", param=" + param);

                if (!isLike) {
                    String str = getString(R.string.like_one_not_me, param);
                    stringBuilder.append(str);
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), str.indexOf(param),
                            str.indexOf(param) + param.length(), 256);
                    stringBuilder.setSpan(new BoldText(android.graphics.Typeface.NORMAL), str.indexOf(param),
                            str.indexOf(param) + param.length(), 256);
                    likeSummary.setText(stringBuilder);
                } else {
                    likeSummary.setText(getString(R.string.like_one_me_or_more_than_two,
                            getString(R.string.you_c)));
                }
                findViewById(R.id.like_summary_view).setVisibility(View.VISIBLE);
                findViewById(R.id.like_upper).setVisibility(View.VISIBLE);
                break;
            case 2: // like count is two
                String param1 = "";
                String param2 = "";
                Logging.d("FeedCommentView", "case 2:" + likeListSize);
                // Count 2 with an empty list gives the phrase for 2 people. With one entry it
                // gives that name plus the "one other" phrase. With more than one entry that still
                // differs from the count, both names stay empty and the check below exits.
                if (countOfLike != likeListSize) {
                    if (likeListSize == 0) {
                        param1 = getString(R.string.like_people, 2);
                    } else if (likeListSize == 1) {
                        param1 = likeList.get(0).getDisplayName();
                        if (Util.isEmpty(param1))
                            param1 = likeList.get(0).getUserName();
                        param2 = getString(R.string.like_one_other);
                    }
                } else {
                    param1 = likeList.get(0).getDisplayName();
                    param2 = likeList.get(1).getDisplayName();
                    if (Util.isEmpty(param1))
                        param1 = likeList.get(0).getUserName();
                    if (Util.isEmpty(param2))
                        param2 = likeList.get(1).getUserName();
                }
                Logging.d("FeedCommentView", new StringBuilder().append("countOfLike=").append(countOfLike)
                        .append(", param1=").append(param1).append(", param2=").append(param2).toString());
                // Leaving the switch here leaves the summary text and its visibility as they were
                // before this call.
                if (Util.isEmpty(param1)) {
                    Logging.d("FeedCommentView", "param1/param2 is null or empty!");
                    break;
                }
                if (!isLike) {
                    // An empty param2 happens only in the empty-list case, so param1 holds the "2
                    // people" phrase and the single-name template is used.
                    if (Util.isEmpty(param2)) {
                        String str = getString(R.string.like_one_me_or_more_than_two, param1);
                        stringBuilder.append(str);
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)),
                                str.indexOf(param1), str.indexOf(param1) + param1.length(), 256);
                        stringBuilder.setSpan(new BoldText(android.graphics.Typeface.NORMAL), str.indexOf(param1),
                                str.indexOf(param1) + param1.length(), 256);
                    } else {
                        String str = getString(R.string.like_two, param1, param2);
                        stringBuilder.append(str);
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)),
                                str.indexOf(param1), str.indexOf(param1) + param1.length(), 256);
                        stringBuilder.setSpan(new BoldText(android.graphics.Typeface.NORMAL), str.indexOf(param1),
                                str.indexOf(param1) + param1.length(), 256);
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)),
                                str.indexOf(param2), str.indexOf(param2) + param2.length(), 256);
                        stringBuilder.setSpan(new BoldText(android.graphics.Typeface.NORMAL), str.indexOf(param2),
                                str.indexOf(param2) + param2.length(), 256);
                    }
                    likeSummary.setText(stringBuilder);
                } else {
                    // The user's tag was moved to the front, so if the first name equals the you_c
                    // label ignoring case, param2 (the other liker) is kept. Otherwise param1 is
                    // taken as the other person. Only the other person's name is highlighted.
                    String you = getString(R.string.you_c);
                    if (!param1.equalsIgnoreCase(you)) {
                        param2 = param1;
                    }
                    String str = getString(R.string.like_two, you, param2);
                    stringBuilder.append(str);
                    int index = str.indexOf(param2);
                    int length = param2.length();
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), index,
                            index + length, 256);
                    stringBuilder.setSpan(new BoldText(android.graphics.Typeface.NORMAL), index, index + length,
                            256);
                    likeSummary.setText(stringBuilder);
                }
                findViewById(R.id.like_summary_view).setVisibility(View.VISIBLE);
                findViewById(R.id.like_upper).setVisibility(View.VISIBLE);
                break;
            default: // like count is three or more
                Logging.d("FeedCommentView", "case default:" + likeListSize);
                String otherparam;
                // For example, with 5 likes: if the user likes it, the line reads "you and 4
                // others". If not, and at least one but not all names are loaded, it reads "<first
                // name> and 4 others". If the list is empty or complete, it reads "5 people".
                int countOfOthers = countOfLike - 1;
                String paramFriend = "";
                if (!isLike) {
                    if (countOfLike != likeListSize && likeListSize > 0) {
                        paramFriend = likeList.get(0).getDisplayName();
                        if (Util.isEmpty(paramFriend))
                            paramFriend = likeList.get(0).getUserName();

                        otherparam = getString(R.string.like_others, countOfOthers);
                        temp = getString(R.string.like_two, paramFriend, otherparam);
                    } else {
                        otherparam = getString(R.string.like_people, countOfLike);
                        temp = getString(R.string.like_one_me_or_more_than_two, otherparam);
                    }

                } else {
                    paramFriend = getString(R.string.you_c);
                    otherparam = getString(R.string.like_others, countOfOthers);
                    temp = getString(R.string.like_two, paramFriend, otherparam);
                }
                Logging.d("FeedCommentView", "countOfLike=" + countOfLike + ",temp=" + temp);

                stringBuilder.append(temp);
                // The highlight span covers the first occurrence of the counted phrase inside the
                // final sentence.
                int otherparamIdx = temp.indexOf(otherparam);
                int otherparamLen = otherparam.length();

                stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), otherparamIdx,
                        otherparamIdx + otherparamLen, 256);
                stringBuilder.setSpan(new BoldText(android.graphics.Typeface.NORMAL), otherparamIdx,
                        otherparamIdx + otherparamLen, 256);

                // The friend's name is highlighted only when a name was chosen. The "5 people"
                // form leaves paramFriend empty.
                if (!Util.isEmpty(paramFriend)) {
                    int paramFriendIdx = temp.indexOf(paramFriend);
                    int paramFriendLen = paramFriend.length();

                    stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), paramFriendIdx,
                            paramFriendIdx + paramFriendLen, 256);
                    stringBuilder.setSpan(new BoldText(android.graphics.Typeface.NORMAL), paramFriendIdx,
                            paramFriendIdx + paramFriendLen, 256);

                }
                likeSummary.setText(stringBuilder);

                findViewById(R.id.like_summary_view).setVisibility(View.VISIBLE);
                findViewById(R.id.like_upper).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onStart() {
        Logging.d("FeedCommentView", "onStart");

        // Loading runs only while isQuickContact is false. onPause sets it to true, so returning
        // to this activity does not reload here.
        if (isQuickContact == false) {
            if (progress != null && progress.getVisibility() == View.GONE) {
                progress.setVisibility(View.VISIBLE);
            }
            // Header and first comment page are prepared on two separate threads that finish in
            // any order. The spinner they share is hidden by whichever completion sees fcStarted
            // false.
            mThreadGetFeed = new Thread(null, doGetFeedItem);
            mThreadGetFeed.start();

            // Cleared before the comment thread starts, so comments delivered by the new request
            // are not mixed with stale entries.
            commentList.clear();
            mThreadGetFeedComment = new Thread(null, doGetCommentThread);
            mThreadGetFeedComment.start();

            try {
                // Called on the UI thread with this as the callback. Attachments arrive through
                // onFeedAttachmentAdded and are drawn when onFeedAttachmentCBFinished runs.
                feedFacade.getFeedAttachment(snsId, userId, this.feedType, this.feedId, this);
            } catch (ServerConnectFail e) {
                ExceptionManager.processException(this, e, snsId, userId);
                e.printStackTrace();
            } catch (InvalidResponseException e) {
                ExceptionManager.processException(this, e, snsId, userId);
                e.printStackTrace();
            }
            isQuickContact = false;
        }
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Logging.d("FeedCommentView", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logging.d("FeedCommentView", "onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listeners added in onCreate, so no comment or attachment events reach
        // this activity after it is destroyed.
        super.onDestroy();
        Logging.d("FeedCommentView", "onDestroy");
        feedFacade.removeFeedCommentUpdateListener(snsId, this);
        feedFacade.removeFeedAttachmentUpdateListener(snsId, this);
        if (mAccountUpdateListener != null) {
            accountManager.removeAccountListener(mAccountUpdateListener);
        }
        // avatarMap is static, so this clears cached avatars for every instance, not just this
        // one.
        synchronized (avatarMap) {
            avatarMap.clear();
        }

        // Both like threads are interrupted and dropped. Completion Runnables that were already
        // posted can still run afterwards and will find these fields null.
        if (mThreadLike != null) {
            mThreadLike.interrupt();
            mThreadLike = null;
        }
        if (threadLikeList != null) {
            threadLikeList.interrupt();
            threadLikeList = null;
        }

    }

    /**
     * Created on first request for dialog id 1001 and reused on later requests.
     */
    private ProgressDialog refreshDialog = null;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1001 yields a dialog, a spinner with the loading message. Any other id returns
        // null.
        switch (id) {
            case 1001:
                if (refreshDialog == null) {
                    refreshDialog = new ProgressDialog(this);
                    refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    refreshDialog.setMessage(getString(R.string.loading));
                }
                Logging.d("FeedCommentView", "onCreateDialog " + refreshDialog.hashCode());
                return refreshDialog;
            default:
                break;
        }
        return null;
    }

    @Override
    protected void onPause() {
        Logging.d("FeedCommentView", "onPause");
        isQuickContact = true;
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps out of the selection modes before closing the activity. From delete mode it
        // unchecks every row checkbox and returns to multiselect mode. From multiselect mode it
        // hides the checkboxes and re-binds the badges. Each handled case consumes the key; all
        // other keys and the plain back press go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isDeleteMode) {
                    Logging.d("WriteProfileComment", "onKeyDown  isDeleteMode in");

                    for (int k = 0; k < wallLayout.getChildCount(); k++) {
                        CheckBox eachCheckBox = ((CheckBox) wallLayout.getChildAt(k)
                                .findViewById(R.id.checkbox));
                        eachCheckBox.setChecked(false);
                    }

                    isDeleteMode = false;
                    isMultiselectMode = true;

                    mTitle.getRightButton().setVisibility(View.VISIBLE);
                    return true;
                } else if (isMultiselectMode) {
                    Logging.d("WriteProfileComment", "onKeyDown  isMultiselectMode in");

                    for (int k = 0; k < wallLayout.getChildCount(); k++) {
                        View wallLayoutChild = wallLayout.getChildAt(k);

                        ((CheckBox) wallLayoutChild.findViewById(R.id.checkbox)).setVisibility(View.GONE);
                        // feedCommentList is indexed by row position, so it must hold at least as
                        // many entries as wallLayout has children, in the same order.
                        if (feedCommentList.get(k).getIsFriend() == 0
                                || feedCommentList.get(k).getIsFriend() == 1) {
                            QuickSnsBadge badge = (QuickSnsBadge) wallLayoutChild
                                    .findViewById(R.id.quick_frame);
                            badge.assignInfo(snsId, userId, feedCommentList.get(k).getAuthorId());
                        }
                        if (feedCommentList.get(k).getAuthorId().equals(feedCommentList.get(k).getUserId())) {
                        }
                    }

                    isMultiselectMode = false;

                    mTitle.getRightButton().setVisibility(View.INVISIBLE);
                    hideCmdBarLayout();
                    return true;
                }
                // fall through
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reads the extras onCreate depends on. feedId and ownerId tolerate a null feed, and ownerId
     * falls back to userId. processEnvCheck is given this activity and the two ids before the
     * views are touched.
     */
    private void getUserProfile(Intent intent) {
        snsId = intent.getStringExtra("sns_id");
        userId = intent.getStringExtra("user_id");

        feed = (Feed) intent.getParcelableExtra("feed");
        feedId = feed == null ? null : feed.getFeedId();
        ownerId = feed == null ? null : feed.getOwnerId();
        if (ownerId == null)
            ownerId = userId;
        feedType = intent.getStringExtra("feed_type");

        Logging.d("FeedCommentView", "snsId:" + snsId + ",userId:" + userId + ",feedId:" + feedId
                + ",ownerId:" + ownerId + ",feedType" + feedType);

        ExceptionManager.processEnvCheck(this, snsId, userId);

        // wallLayout lives inside the view inflated in onCreate, so this must run after that
        // inflate. Clearing it means a newly created activity starts with no comment rows.
        wallLayout = (ViewGroup) findViewById(R.id.profile_comment_layout);
        wallLayout.removeAllViews();

    }

    /**
     * Inflates one comment row under parent without attaching it, because the caller decides where
     * it goes. The badge is marked "Y" when isFriend is 1, or when isFriend is 0 and the author is
     * the current user; every other case gets "N".
     */
    private View createCommentView(final FeedComment feedComment, int layout, ViewGroup parent) {
        View view = mInflater.inflate(layout, parent, false);
        if (InfoUtil.isOptimusGuiEnabled()) {
            view.setBackgroundResource(R.drawable.optimus_comment_list_selector);
        } else {
            view.setBackgroundResource(R.drawable.comment_list_selector);
        }
        String userId = feedComment.getUserId();
        String userName = feedComment.getUserName();
        String displayName = feedComment.getDisplayName();
        final String mAuthorId = feedComment.getAuthorId();
        final String mAvatarUrl = feedComment.getAvatarUrl();
        final String mComment = feedComment.getComment();
        Date published = feedComment.getPublished();

        int isFriend = feedComment.getIsFriend();

        Logging.d("FeedCommentView", "userId: " + this.userId + ", isFriend: " + isFriend
                + ", mUserId: " + userId + ", mUserName: " + userName + ",  mDisplayName: "
                + displayName + ", mAuthorId: " + mAuthorId + ", mComment: " + mComment);
        TextView publishedView = (TextView) view.findViewById(R.id.profile_comment_item_published);
        final TextView displayNameView = (TextView) view.findViewById(R.id.item_displayname);
        final TextView userCommentView = (TextView) view
                .findViewById(R.id.profile_comment_item_message);
        final ImageView userAvatar = (ImageView) view.findViewById(R.id.profile_comment_avatar);
        final QuickSnsBadge badge = (QuickSnsBadge) view.findViewById(R.id.quick_frame);

        if ((isFriend == 0 && this.userId.equals(mAuthorId)) || isFriend == 1) {
            Logging.d("FeedCommentView", " IsFriend ");
            badge.assignInfo(snsId, this.userId, mAuthorId, "Y");
        } else {
            Logging.d("FeedCommentView", " IsNotFriend ");
            badge.assignInfo(snsId, this.userId, mAuthorId, "N");
        }

        final SpannableStringBuilder builder = new SpannableStringBuilder();
        // A non-empty display name replaces the user name for both the clickable name view and the
        // message prefix.
        if (displayName != null && displayName.length() != 0) {
            userName = displayName;
        }
        if (!Util.isEmpty(userName)) {
            SpannableStringBuilder builder1 = new SpannableStringBuilder();
            builder1.append(userName);
            builder1.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), 0, userName.length(),
                    256);
            builder1.setSpan(new BoldText(android.graphics.Typeface.BOLD), 0, userName.length(),
                    256);
            displayNameView.setText(builder1);

            // tapping the name opens the author's profile
            displayNameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logging.d("YK", "displayNameClick");
                    callProfileByAuthorId(mAuthorId);
                }
            });

            // The message text repeats the name as a bold prefix. ForegroundColorSpan(0) uses
            // colour 0, which is fully transparent, so the prefix takes up space but is not
            // visible next to the name view.
            builder.append(userName + " ");
            builder.setSpan(new ForegroundColorSpan(0), 0, userName.length(),
                    256);
            builder.setSpan(new BoldText(android.graphics.Typeface.BOLD), 0, userName.length(),
                    256);
            userCommentView.setText(builder.append(mComment));
            userCommentView.setFocusable(false);
        } else {
            // no name on the comment: look up the author's profile in the background
            new Thread(new Runnable() {
                String authorName = "";

                @Override
                public void run() {
                    try {
                        Logging.d("FeedCommentView", "displayname & username are empty or null");
                        Profile commentAuthor = profileFacade.getProfile(snsId, FeedCommentView.this.userId,
                                mAuthorId);
                        authorName = commentAuthor.getDisplayName();
                    } catch (ServerConnectFail e) {
                        e.printStackTrace();
                    } catch (InvalidResponseException e) {
                        e.printStackTrace();
                    }

                    mHandler.post(new Runnable() {
                        public void run() {
                            SpannableStringBuilder ssbName = new SpannableStringBuilder();
                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

                            ssbName.append(authorName);
                            ssbName.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), 0,
                                    authorName.length(), 256);
                            ssbName.setSpan(new BoldText(android.graphics.Typeface.BOLD), 0,
                                    authorName.length(), 256);
                            displayNameView.setText(ssbName);

                            displayNameView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Logging.d("YK", "displayNameClick");
                                    callProfileByAuthorId(mAuthorId);
                                }
                            });

                            stringBuilder.append(authorName + " ");
                            stringBuilder.setSpan(new ForegroundColorSpan(0), 0, authorName.length(),
                                    256);
                            stringBuilder.setSpan(new BoldText(android.graphics.Typeface.BOLD), 0,
                                    authorName.length(), 256);
                            userCommentView.setText(stringBuilder.append(mComment));
                            userCommentView.setFocusable(false);
                        }
                    });
                }
            }).start();
        }

        publishedView
                .setText(Util.getRelativeTimeSpanString(this, published, new Date(), snsId));
        Logging.d("FeedCommentView", "getProfileAvatar:" + snsId + ", " + this.userId + ", " + mAuthorId);
        Bitmap bitmap;
        // A cache hit is the bitmap that onFeedCommentAdded prefetched for this author. It is
        // shown and removed at once. On a miss, the avatar is fetched on a new thread, stored, and
        // then shown and removed on the UI thread. A null bitmap falls back to the no-image
        // drawable and stays in the map.
        synchronized (avatarMap) {
            bitmap = avatarMap.get(mAuthorId);
        }
        if (bitmap == null) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bm = profileFacade.getProfileAvatar(snsId, FeedCommentView.this.userId,
                            mAuthorId, mAvatarUrl);
                    synchronized (avatarMap) {
                        avatarMap.put(mAuthorId, bm);
                    }
                    Logging.d("FeedCommentView", "avatarMap put " + mAuthorId);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (bm != null) {
                                userAvatar.setImageBitmap(bm);
                                synchronized (avatarMap) {
                                    avatarMap.remove(mAuthorId);
                                }
                            } else {
                                userAvatar.setImageResource(R.drawable.port_linkbook_noimage);
                            }
                        }
                    });
                }
            }).start();

        } else {
            userAvatar.setImageBitmap(bitmap);
            synchronized (avatarMap) {
                avatarMap.remove(mAuthorId);
            }
        }

        Logging.d("FeedCommentView", "avatarMap.size()=" + avatarMap.size());

        // Hides the row's own progress frame. The long-click listener is this activity, and
        // onLongClick reads the row's tag, which the caller sets after this returns.
        view.findViewById(R.id.fl_progress1).setVisibility(View.GONE);
        view.setFocusable(true);
        view.forceLayout();
        view.setOnLongClickListener(this);
        return view;
    }

    /**
     * Opens the profile screen for the given id, using the action UIConst returns for the current
     * service.
     */
    public void callProfileByAuthorId(final String ownerId) {
        Logging.d("FeedCommentView", "callProfileByOwnerId// ownerId: " + ownerId);
        Intent intent = new Intent(UIConst.getProfileAction(snsId));
        intent.putExtra("sns_id", snsId);
        intent.putExtra("user_id", userId);
        intent.putExtra("friends_id", ownerId);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Remembers the tagged comment for onContextItemSelected. The single "delete" item (id 0)
        // is offered only to the feed's author or to the comment's author.
        comment = (FeedComment) view.getTag();
        menu.clear();
        if (comment != null) {
            Logging.d("FeedCommentView", "comment.getCommentId()=" + comment.getCommentId() + ", userId=" + userId);
            if (feed.getAuthorId().equals(userId) == true) // feed owner
            {
                menu.add(0, 0, 0, getString(R.string.delete));
            } else {
                if (comment.getAuthorId().equals(userId) == true) // comment writer
                {
                    menu.add(0, 0, 0, getString(R.string.delete));
                }
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Reads the id from the comment field saved by onCreateContextMenu, so that field must be
        // non-null here.
        final String selectedCommentId = comment.getCommentId();
        switch (item.getItemId()) {
            case 0: // delete
                if (progress != null && progress.getVisibility() == View.GONE) {
                    progress.setVisibility(View.VISIBLE);
                }

                // Deletes on mThreadDelete. Result 1 posts doDeleteFinish, which removes the row.
                // Result 0 or a caught exception posts doDeleteStop. Any other result posts
                // nothing and leaves the spinner visible.
                mThreadDelete = new Thread(null, new Runnable() {
                    public void run() {
                        try {
                            int result = feedFacade.deleteFeedComment(snsId, userId, feedType, feedId,
                                    selectedCommentId);
                            if (result == 1) {
                                Logging.d("FeedCommentView", "deleteFeedComment result " + result);
                                mHandler.post(doDeleteFinish);
                            } else if (result == 0) {
                                mHandler.post(doDeleteStop);
                            }
                        } catch (ServerConnectFail e) {
                            ExceptionManager.processException(FeedCommentView.this, e, snsId, userId);
                            mHandler.post(doDeleteStop);
                        } catch (InvalidResponseException e) {
                            ExceptionManager.processException(FeedCommentView.this, e, snsId, userId);
                            mHandler.post(doDeleteStop);
                        }
                    }
                });
                mThreadDelete.start();

                return true;
        }

        return false;
    }

    /**
     * Fills up to three thumbnail slots from attachList: 5 attachments fill 3 slots and 1
     * attachment fills only the first. It reads views that addFeedView assigns (attachName,
     * attachDesc, attachCaption, dateView), so it relies on addFeedView having run first.
     */
    private void addPhotoView() {
        int min;
        Logging.d("FeedCommentView", "addPhotoView");

        ImageView[] photoImage = { (ImageView) findViewById(R.id.item_posted_image),
                (ImageView) findViewById(R.id.item_posted_image2),
                (ImageView) findViewById(R.id.item_posted_image3) };

        FrameLayout[] frameLayout = { (FrameLayout) findViewById(R.id.frame_posted_image),
                (FrameLayout) findViewById(R.id.frame_posted_image2),
                (FrameLayout) findViewById(R.id.frame_posted_image3) };
        ProgressBar[] progress = { (ProgressBar) findViewById(R.id.progress),
                (ProgressBar) findViewById(R.id.progress2),
                (ProgressBar) findViewById(R.id.progress3) };

        Button attachLink = (Button) findViewById(R.id.item_album_link);
        TextView newPhotoNum = (TextView) findViewById(R.id.item_new_photo_num);

        if (attachList != null && attachList.size() != 0) {
            min = Math.min(attachList.size(), 3);

            for (int k = 0; k < min; k++) {
                // Attachments of media type "others" take no slot: the image, frame and progress
                // for that index are hidden.
                if (attachList.get(k).getMediaType().equals("others")) {
                    photoImage[k].setVisibility(View.GONE);
                    frameLayout[k].setVisibility(View.GONE);
                    progress[k].setVisibility(View.GONE);
                } else {
                    Bitmap bitmap = mediaFacade.getAttachmentPhoto(snsId,
                            attachList.get(k).getThumbnailFile());
                    if (bitmap != null) {
                        photoImage[k].setImageBitmap(bitmap);
                        photoImage[k].setVisibility(View.VISIBLE);
                        photoImage[k].setFocusable(false);
                        frameLayout[k].setVisibility(View.VISIBLE);
                        progress[k].setVisibility(View.GONE);

                        // For video, note, link, swf and event feeds, tapping a thumbnail opens
                        // its attachment URL in a browser. Other categories link the thumbnail to
                        // the photo gallery.
                        if (feed.getCategory().equals("video") || feed.getCategory().equals("note")
                                || feed.getCategory().equals("link") || feed.getCategory().equals("swf")
                                || feed.getCategory().equals("event")) {
                            photoImage[k].setTag(attachList.get(k).getAttachmentUrl());
                            photoImage[k].setOnClickListener(linkToWebOnClickListener);
                        } else {
                            String folderId = attachList.get(k).getFolderId();
                            String folderName = attachList.get(k).getFolderName();
                            String attachmentUrl = attachList.get(k).getAttachmentUrl();
                            String thumbnailFile = attachList.get(k).getThumbnailFile();
                            String pictureId = attachList.get(k).getPictureId();
                            // Without a folder id, the album link button opens the attachment URL,
                            // and the thumbnail itself gets no click listener.
                            if (Util.isEmpty(folderId)) {
                                attachLink.setTag(attachmentUrl);
                                attachLink.setOnClickListener(linkToWebOnClickListener);
                            } else {
                                String[] strs = new String[] { feed.getAuthorId(), folderId, folderName,
                                        feed.getDisplayName(), thumbnailFile, pictureId };
                                photoImage[k].setTag(strs);
                                photoImage[k].setOnClickListener(photoDetailOnClickListener);
                            }
                        }
                    } else if (attachList.get(k).getThumbnailFile() != null) {
                        photoImage[k].setImageDrawable(getResources().getDrawable(
                                R.drawable.port_facebook_photo_frame));
                        photoImage[k].setVisibility(View.VISIBLE);
                        frameLayout[k].setVisibility(View.VISIBLE);

                    } else {
                        photoImage[k].setVisibility(View.GONE);
                        frameLayout[k].setVisibility(View.GONE);
                        progress[k].setVisibility(View.GONE);
                    }
                }

                // This block is inside the slot loop, so it runs once per filled slot, but it
                // always reads attachment 0.
                if (attachList != null
                        && (feed.getCategory().equals("video") || feed.getCategory().equals("note")
                                || feed.getCategory().equals("link") || feed.getCategory().equals("swf") || feed
                                .getCategory().equals("event"))) {
                    if (!Util.isEmpty(attachList.get(0).getAttachName())) {
                        attachName.setText(attachList.get(0).getAttachName());
                        attachName.setVisibility(View.VISIBLE);
                        attachName.setTag(attachList.get(0).getAttachmentUrl());
                        attachName.setOnClickListener(linkToWebOnClickListener);
                    }

                    String description = "";
                    // Event descriptions are built from the event time and location, with fixed
                    // English labels.
                    if (feed.getCategory().equals("event")) {
                        description = "Time: " + attachList.get(0).getEventTime() + "\nLocation: "
                                + attachList.get(0).getEventLoc();
                    } else {
                        description = attachList.get(0).getDescript();
                        if (feed.getMoodFieldText() != null) {
                            try {
                                // Links the facade extracts from the mood text are appended one
                                // per line. Any exception skips them and keeps the description
                                // already built.
                                String[] linkList = feedFacade
                                        .getLinkList(snsId, feed.getMoodFieldText());
                                for (String link : linkList) {
                                    description += link + "\n";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (!Util.isEmpty(description)) {
                        attachDesc.setText(description);
                        attachDesc.setVisibility(View.VISIBLE);
                    } else {
                        attachDesc.setVisibility(View.GONE);
                    }

                    // Inside this block the category is one of the five link-style ones, so only
                    // link and swf reach the caption.
                    if (feed.getCategory().equals("photo") || feed.getCategory().equals("link")
                            || feed.getCategory().equals("swf")) {
                        String caption = feed.getCaption();
                        if (!Util.isEmpty(caption)) {
                            attachCaption.setText(caption);
                            attachCaption.setVisibility(View.VISIBLE);
                        } else {
                            attachCaption.setVisibility(View.GONE);
                        }
                    }

                }

            }
            // For photo and video feeds, attachment 0's folder name becomes the album link. The
            // same tag array is put on dateView, so tapping the date also opens the album. Without
            // a folder name, neither view gets a listener.
            if (feed.getCategory().equals("photo") || feed.getCategory().equals("video")) {
                String folderName = null, folderId = null, thumbnailFile = null, pictureId = null;
                if (attachList != null && attachList.size() > 0) {
                    folderName = attachList.get(0).getFolderName();
                    folderId = attachList.get(0).getFolderId();
                    thumbnailFile = attachList.get(0).getThumbnailFile();
                    pictureId = attachList.get(0).getPictureId();

                }

                attachLink.setFocusable(false);

                if (!Util.isEmpty(folderName)) {
                    attachLink.setText(folderName);
                    attachLink.setVisibility(View.VISIBLE);

                    String[] strs = new String[] { feed.getAuthorId(), folderId, folderName,
                            feed.getDisplayName(), thumbnailFile, pictureId };
                    attachLink.setTag(strs);
                    attachLink.setOnClickListener(albumDetailClickListener);
                    dateView.setTag(strs);
                    dateView.setOnClickListener(albumDetailClickListener);
                }

                if (feed.getCategory().equals("photo")) {
                    String caption = feed.getCaption();
                    if (caption != null && !"".equals(caption)) {
                        int updatedPhotoCount = 0;
                        try {
                            // A photo feed's caption is read as the count of new photos: "3" shows
                            // 3, and text that does not parse shows 0.
                            updatedPhotoCount = caption != null ? Integer.parseInt(caption) : 0;
                        } catch (Exception e) {

                        }
                        newPhotoNum.setText(getString(R.string.feed_new_photo_num, updatedPhotoCount));
                        newPhotoNum.setVisibility(View.VISIBLE);
                    } else {
                        newPhotoNum.setVisibility(View.GONE);
                    }
                    newPhotoNum.setOnClickListener(albumDetailClickListener);
                }

                newPhotoNum.setFocusable(false);

            }
        }
    }

    /**
     * Fills the feed header on the UI thread and returns false only when feed is null. It also
     * wires the like button, whose request runs on mThreadLike.
     */
    private boolean addFeedView() {
        if (feed == null) {
            return false;
        }

        QuickSnsBadge badge = (QuickSnsBadge) findViewById(R.id.quick_frame);
        final ImageView avatarView = (ImageView) findViewById(R.id.image_profile);
        TextView nameView = (TextView) findViewById(R.id.text_profile);
        dateView = (TextView) findViewById(R.id.text_date);
        itemLikeLink = (Button) findViewById(R.id.item_like_link);
        attachName = (Button) findViewById(R.id.full_desc_attach_name);
        attachDesc = (TextView) findViewById(R.id.full_desc_description);
        attachCaption = (TextView) findViewById(R.id.full_desc_caption);
        // Looked up only once. onFeedCommentStarted may already have assigned it if comment
        // loading began before the header was built.
        if (moreExpandable == null)
            moreExpandable = (Button) findViewById(R.id.more_comment_btn);
        ImageView photoIconView = (ImageView) findViewById(R.id.item_published_photo_icon);

        attachName.setVisibility(View.GONE);
        attachDesc.setVisibility(View.GONE);
        attachCaption.setVisibility(View.GONE);

        Integer resourceId = null;

        // Maps the feed category to a small icon. profileStatus and any category not listed get no
        // icon.
        if (feed.getCategory().equals("photo")) {
            resourceId = Integer.valueOf(R.drawable.facebook_icon_small_photo);
        } else if (feed.getCategory().equals("profileStatus")) {
            resourceId = null;
        } else if (feed.getCategory().equals("video")) {
            resourceId = Integer.valueOf(R.drawable.facebook_icon_small_video);
        } else if (feed.getCategory().equals("link") || feed.getCategory().equals("swf")) {
            resourceId = Integer.valueOf(R.drawable.facebook_icon_small_link);
        } else if (feed.getCategory().equals("note")) {
            resourceId = Integer.valueOf(R.drawable.facebook_icon_small_memo);
        } else if (feed.getCategory().equals("event")) {
            resourceId = Integer.valueOf(R.drawable.facebook_icon_small_event);
        }
        // The more-comments button gets a click listener only when the feed reports 25 or more
        // comments.
        if (feed.getCommentCnt() >= 25) {
            moreExpandable.setOnClickListener(this);
        }

        avatarView.setImageResource(R.drawable.port_linkbook_noimage);
        avatarView.setVisibility(View.VISIBLE);
        // The no-image placeholder is shown first, then replaced on the UI thread once the
        // author's avatar has been fetched on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = profileFacade.getProfileAvatar(feed.getSnsId(), feed.getUserId(),
                        feed.getAuthorId(), feed.getAvatarUrl());
                Logging.d("FeedCommentView", "addFeedView - feed.getAuthorId="
                        + feed.getAuthorId() + "/" + bm);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (bm != null)
                            avatarView.setImageBitmap(bm);
                        else
                            avatarView.setImageResource(R.drawable.port_linkbook_noimage);
                    }
                });
            }
        }).start();

        findViewById(R.id.fl_progress1).setVisibility(View.GONE);

        Logging.d("FeedCommentView", " IsFriend : " + feed.getIsFriend());
        // Unlike comment rows, the header compares the feed's user id with the current user rather
        // than the author id. The friend case uses the three-argument assignInfo and the other
        // case passes "N".
        if ((feed.getIsFriend() == 0 && userId.equals(feed.getUserId())) || feed.getIsFriend() == 1) {
            Logging.d("FeedCommentView", " IsFriend ");
            badge.assignInfo(snsId, userId, feed.getAuthorId());
        } else {
            Logging.d("FeedCommentView", " IsNotFriend ");
            badge.assignInfo(snsId, userId, feed.getAuthorId(), "N");
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String displayname = feed.getDisplayName();
        // The name falls back from display name to user name to the no_profile_info string. A
        // wall-to-wall post appends " > " and the owner's nickname, for example "A > B".
        if (displayname == null || displayname.length() <= 0) {
            if (feed.getUserName() != null && feed.getUserName().length() > 0) {
                displayname = feed.getUserName();
            } else {
                displayname = getString(R.string.no_profile_info);
            }
        }
        if (!Util.isEmpty(feed.getWallToWallId())) {
            displayname = displayname + " > " + feed.getOwnerNickName();
        }

        // The trailing space separates the name from the content, and the colour and bold spans
        // cover only the name.
        builder.append(displayname + " ");
        builder.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), 0, displayname.length(),
                256);
        builder.setSpan(new BoldText(android.graphics.Typeface.BOLD), 0, displayname.length(),
                256);

        // For attachment categories the content is shown with the category icon, and attachments
        // are drawn later by addPhotoView. Other categories show the content plus the name and
        // description of the feed's own first attachment, if it has any.
        if (feed.getCategory().equals("photo") || feed.getCategory().equals("link")
                || feed.getCategory().equals("swf") || feed.getCategory().equals("video")
                || feed.getCategory().equals("note") || feed.getCategory().equals("event")) {

            if(attachList!= null){
                Logging.v("FeedCommentView","List<FeedAttachment> attachList.size():"+attachList.size());
            } else{
                Logging.v("FeedCommentView","List<FeedAttachment> attachList is null");
            }

            String content = feed.getContent();
            builder.append(Util.isEmpty(content) ? "" : content);

            if (resourceId != null) {
                photoIconView.setImageResource(resourceId);
                photoIconView.setVisibility(View.VISIBLE);
            }

        } else {
            String content = feed.getContent();
            builder.append(Util.isEmpty(content) ? "" : content);

            List<FeedAttachment> feedAttachment = feed.getFeedAttachment();

            if (feedAttachment != null && feedAttachment.size() > 0) {
                if (!Util.isEmpty(feedAttachment.get(0).getAttachName())) {
                    attachName.setText(feedAttachment.get(0).getAttachName());
                    attachName.setVisibility(View.VISIBLE);
                    attachName.setTag(feedAttachment.get(0).getAttachmentUrl());
                    attachName.setOnClickListener(linkToWebOnClickListener);
                }

                String descript = feedAttachment.get(0).getDescript();
                if (!Util.isEmpty(descript)) {
                    attachDesc.setText(descript);
                    attachDesc.setVisibility(View.VISIBLE);

                } else {
                    attachDesc.setVisibility(View.GONE);
                }

            }
        }

        nameView.setText(builder);

        if (feed.getPublished() != null) {
            dateView.setText(Util.getRelativeTimeSpanString(this, feed.getPublished(), new Date(),
                    snsId));
        }

        SpannableStringBuilder likeBuilder = new SpannableStringBuilder();
        SpannableStringBuilder unlikeBuilder = new SpannableStringBuilder();
        String likeText = getString(R.string.link_like);
        String unlikeText = getString(R.string.link_unlike);
        likeBuilder.append(likeText);
        unlikeBuilder.append(unlikeText);
        likeBuilder.setSpan(new UnderlineSpan(), 0, likeText.length(), 256);
        unlikeBuilder.setSpan(new UnderlineSpan(), 0, unlikeText.length(), 256);

        // Liking is offered only when the feed allows comments. The like list is fetched on
        // threadLikeList, and addLikeView runs on the UI thread with whatever list is there, which
        // is still null if the fetch threw on first use.
        if (feed.getCanPostComment() == 1) {
            isLike = (feed.getMyLike() == 1) ? (true) : (false);

            if (isLike == false) {
                itemLikeLink.setText(getString(R.string.link_like));
            } else {
                itemLikeLink.setText(getString(R.string.link_unlike));
            }
            itemLikeLink.setVisibility(View.VISIBLE);
            threadLikeList = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        likeList = feedFacade.getLikeList(snsId, userId, feedId, 1);
                    } catch (ServerConnectFail e) {
                        ExceptionManager.processException(FeedCommentView.this, e, snsId, userId);
                        e.printStackTrace();
                    } catch (InvalidResponseException e) {
                        ExceptionManager.processException(FeedCommentView.this, e, snsId, userId);
                        e.printStackTrace();
                    }
                    if (likeList != null) {
                        Logging.d("FeedCommentView", "likeList>>>>size=" + likeList.size());
                    } else {
                        Logging.d("FeedCommentView", "likeList>>>>null");
                    }
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            addLikeView();
                            if (progress != null && progress.getVisibility() == View.VISIBLE && !fcStarted) {
                                progress.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });

            threadLikeList.start();

        }

        // Tapping the like summary opens ShowMoreLike through onClick.
        findViewById(R.id.like_summary_view).setOnClickListener(this);
        itemLikeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The button stays disabled with its pressed background until doLikeFinish or
                // doLikeStop restores it.
                itemLikeLink.setEnabled(false);
                itemLikeLink.setBackgroundResource(R.drawable.facebook_btn_like_pre);
                if (progress != null && progress.getVisibility() == View.GONE) {
                    progress.setVisibility(View.VISIBLE);
                }

                mThreadLike = new Thread(null, new Runnable() {
                    public void run() {
                        String setLike;
                        int result = 0;

                        // The request sends "0" to remove the user's like and "1" to add one,
                        // chosen from isLike at the moment of the click.
                        if (isLike == true) {
                            setLike = "0";
                        } else {
                            setLike = "1";
                        }
                        Logging.d("FeedCommentView", "mThreadLike() setLike=" + setLike);
                        try {
                            result = feedFacade.setLikeFeed(snsId, userId, feedType, feed.getFeedId(),
                                    setLike);

                        } catch (ServerConnectFail e) {
                            ExceptionManager.processException(FeedCommentView.this, e, snsId, userId);
                        } catch (InvalidStatusCodeException statusException) {
                            // result stays 0 after this, so doLikeStop is posted again below. A
                            // ServerConnectFail or InvalidResponseException also leaves result at
                            // 0 and ends in doLikeStop.
                            mHandler.post(doLikeStop);
                        } catch (InvalidResponseException responseException) {
                            ExceptionManager
                                    .processException(FeedCommentView.this, responseException, snsId, userId);
                        }

                        // On success the local state is updated without waiting for the server:
                        // isLike flips, and the like count moves by one, for example from 4 to 5
                        // on a like. The like list is then fetched again on its own thread so
                        // addLikeView can rebuild the summary, while doLikeFinish relabels the
                        // button.
                        if (result == 1) {
                            isLike = !isLike;
                            feed.setMyLike((isLike == true) ? 1 : 0);
                            int cnt = feed.getLikeCnt();
                            feed.setLikeCnt((isLike == true) ? cnt + 1 : cnt - 1);
                            Logging.d("FeedCommentView", "mThreadLike - result is 1");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        likeList = feedFacade.getLikeList(snsId, userId, feedId, 1);
                                    } catch (ServerConnectFail e) {
                                        ExceptionManager.processException(FeedCommentView.this, e, snsId,
                                                userId);
                                        e.printStackTrace();
                                    } catch (InvalidResponseException e) {
                                        ExceptionManager.processException(FeedCommentView.this, e, snsId,
                                                userId);
                                        e.printStackTrace();
                                    }
                                    if (likeList != null) {
                                        Logging.d("FeedCommentView", "likeList>>>>size=" + likeList.size());
                                    } else {
                                        Logging.d("FeedCommentView", "likeList>>>>null");
                                    }

                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            addLikeView();
                                            if (progress != null && progress.getVisibility() == View.VISIBLE && !fcStarted) {
                                                progress.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                            }).start();
                            // update like text
                            mHandler.post(doLikeFinish);
                        } else if (result == 0) {
                            Logging.d("FeedCommentView", "mThreadLike - result is 0");
                            mHandler.post(doLikeStop);
                        }
                    }
                });
                mThreadLike.start();

            }
        });
        return true;

    }

    /**
     * Greys the send button and detaches its listener, so taps are ignored while the editor holds
     * only whitespace.
     */
    private void disableButtonView() {
        sendButtonView.setTextColor(Color.rgb(120, 120, 120));
        sendButtonView.setClickable(false);
        sendButtonView.setFocusable(false);
        sendButtonView.setOnClickListener(null);
    }

    /**
     * Installs a new click listener every time the text becomes non-empty. A click disables the
     * button, captures the text before clearEditText empties the field, and posts the comment on
     * threadSendComment.
     */
    private void addButtonView() {
        sendButtonView.setTextColor(Color.rgb(0, 0, 0));
        sendButtonView.setClickable(true);
        sendButtonView.setFocusable(true);
        sendButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                v.setFocusable(false);
                if (progress != null && progress.getVisibility() == View.GONE) {
                    progress.setVisibility(View.VISIBLE);
                }
                final String comment = editText.getText().toString();
                mHandler.post(clearEditText);
                threadSendComment = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Logging.d("FeedCommentView", "threadSendComment run()");
                        int result = 0;
                        // Result 0 means the post failed, 2 means there was nothing to send, and
                        // any other value is the facade's success result. The new comment itself
                        // appears through onFeedCommentAdded in "post" mode.
                        if (comment != null && comment.length() != 0) {
                            try {
                                result = feedFacade.postFeedComment(snsId, userId, feedType, feedId,
                                        comment);
                            } catch (ServerConnectFail e) {
                                result = 0; // Fail
                                ExceptionManager.processException(FeedCommentView.this, e, snsId, userId);
                            } catch (InvalidResponseException e) {
                                result = 0; // Fail
                                ExceptionManager.processException(FeedCommentView.this, e, snsId, userId);
                            }
                        } else {
                            result = 2; // comment is empty, do not send comment.
                        }
                        // Failure and empty input each post an extra Runnable that hides the
                        // spinner. Empty input also shows a toast.
                        if (result == 0) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    boolean ret = false;
                                    while (!ret) {
                                        try {
                                            if (threadSendComment != null) {
                                                threadSendComment.join();
                                            }
                                            ret = true;
                                        } catch (InterruptedException e) {
                                            Logging.e("FeedCommentView",
                                                    "threadSendComment.join() - InterruptedException", e);
                                        }
                                    }
                                    if (progress != null && progress.getVisibility() == View.VISIBLE) {
                                        progress.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else if (result == 2) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    boolean ret = false;
                                    while (!ret) {
                                        try {
                                            if (threadSendComment != null) {
                                                threadSendComment.join();
                                            }
                                            ret = true;
                                        } catch (InterruptedException e) {
                                            Logging.e("FeedCommentView",
                                                    "threadSendComment.join() - InterruptedException", e);
                                        }
                                    }

                                    if (progress != null && progress.getVisibility() == View.VISIBLE) {
                                        progress.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(FeedCommentView.this, R.string.comment_empty,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // Always posted last, whatever the result. It re-enables the clicked
                        // button and clears threadSendComment once the thread has finished.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                boolean ret = false;
                                while (!ret) {
                                    try {
                                        if (threadSendComment != null) {
                                            threadSendComment.join();
                                        }
                                        ret = true;
                                    } catch (InterruptedException e) {
                                        Logging.e("FeedCommentView",
                                                "threadSendComment.join() - InterruptedException", e);
                                    }
                                }

                                if (progress != null && progress.getVisibility() == View.VISIBLE) {
                                    progress.setVisibility(View.GONE);
                                }
                                v.setClickable(true);
                                v.setFocusable(true);
                                threadSendComment = null;
                            }
                        });
                    }
                });
                threadSendComment.start();
            }
        });
    }

    /**
     * Hides the keyboard, then clears the editor. Clearing fires the TextWatcher, which detaches
     * the send listener until new text is typed.
     */
    public Runnable clearEditText = new Runnable() {
        public void run() {
            hideKeypad();
            ((EditText) findViewById(R.id.edit_profile_comment)).getText().clear();
        }
    };

    /**
     * Uses editText's window token, so this works only when editText was assigned in onCreate.
     */
    private void hideKeypad() {
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
    }

    public void onProfileAdded(Profile profile) {
    }

    public void onProfileRemoved(Profile profile) {
    }

    public void onProfileUpdated(Profile profile) {
    }

    boolean notified = true;

    /**
     * The facade may call this from any thread, so the state change happens on the UI thread. The
     * comment load is marked finished, the spinner is hidden and the row counter is reset.
     */
    public void onFeedCommentFail(String snsId, String feedId, SnsException se) {
        Logging.d("FeedCommentView", "onFeedCommentFail " + notified);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                fcStarted = false;
                if (progress != null && progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }
                cnt = 0;
            }
        });
    }

    /**
     * Ends a comment load: fcStarted is cleared, the more button is re-enabled, and the more area
     * is shown only when the facade reports a further page.
     */
    public void onFeedCommentFinished(String snsId, String feedId, int feedCommentCount, final boolean nextPage) {
        Logging.d("FeedCommentView", "onFeedCommentFinished " + nextPage + ", feedCommentCount="
                + feedCommentCount);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fcStarted = false;
                if (progress != null && progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }
                moreExpandable.setFocusable(true);
                moreExpandable.setClickable(true);
                moreExpandable.setEnabled(true);

                boolean isNextPage = nextPage;
                if (!isNextPage) {
                    findViewById(R.id.more_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.more_layout).setVisibility(View.VISIBLE);
                }
                cnt = 0;
            }
        });
    }

    /**
     * Marks a comment load as running, so other completions leave the spinner visible. The more
     * button is found here if needed, because this can run before addFeedView has assigned it.
     */
    public void onFeedCommentStarted(String snsId, String feedId) {
        Logging.d("FeedCommentView", "onFeedCommentStarted " + notified);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fcStarted = true;

                if (progress != null && progress.getVisibility() == View.GONE) {
                    progress.setVisibility(View.VISIBLE);
                }

                if (moreExpandable == null)
                    moreExpandable = (Button) findViewById(R.id.more_comment_btn);
                moreExpandable.setFocusable(false);
                moreExpandable.setClickable(false);
            }
        });
    }

    /**
     * Counts rows added since the last finished or failed comment load. It is only logged.
     */
    int cnt = 0;

    public void onFeedCommentAdded(final FeedComment feedComment, final String mode) {
        Logging.d("FeedCommentView", "onFeedCommentAdded " + mode + ", " + feedComment.get_id() + ", "
                + feedComment.getCommentId() + ", " + feedComment.getComment());
        // Comments for other feeds of the same service are ignored. A matching comment is recorded
        // at once, but its row is built only after the avatar has been fetched and cached, so
        // createCommentView finds the bitmap in avatarMap.
        if (feedComment.getFeedId().equals(feed.getFeedId())) {
            commentList.add(feedComment);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    final Bitmap bm = profileFacade.getProfileAvatar(snsId, userId,
                            feedComment.getAuthorId(), feedComment.getAvatarUrl());
                    synchronized (avatarMap) {
                        avatarMap.put(feedComment.getAuthorId(), bm);
                    }
                    Logging.d("FeedCommentView", "onFeedCommentAdded - avatarMap.put "
                            + feedComment.getAuthorId());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            View commentView = createCommentView(feedComment,
                                    R.layout.write_profile_comment_item_list, wallLayout);
                            commentView.setTag(feedComment);

                            synchronized (this) {
                                // In "get" mode the row is inserted in publish order through
                                // findLocation. In "post" mode it is appended at the end. With any
                                // other mode the row is created but never added.
                                if (mode.equals("get")) {
                                    int l = findLocation(feedComment);
                                    Logging.d("FeedCommentView", "onFeedCommentAdded l=" + l
                                            + ", commentView.hashcode=" + commentView.hashCode());
                                    wallLayout.addView(commentView, l);
                                } else if (mode.equals("post")) {
                                    Logging.d("FeedCommentView",
                                            "feedComment.getDisplayName()=" + feedComment.getDisplayName());
                                    wallLayout.addView(commentView);
                                }
                            }
                            cnt++;
                            Logging.d("FeedCommentView", "cnt=" + cnt);
                        }
                    });
                }
            }).start();

        }
    }

    // index of the first comment published at or after the given one
    private int findLocation(FeedComment insertingComment) {
        int i;
        FeedComment existingComment = null;
        View existingView = null;

        // Linear scan that returns the first index whose row was published at the same time or
        // later, or the child count if none was. For example, with rows at 10:00, 10:05 and 10:10,
        // a comment from 10:07 returns 2 and goes before 10:10. Every row must be tagged with a
        // comment that has a published date.
        for (i = 0; i < wallLayout.getChildCount(); i++) {
            existingView = wallLayout.getChildAt(i);
            existingComment = (FeedComment) existingView.getTag();
            if (existingComment.getPublished().compareTo(insertingComment.getPublished()) >= 0) {
                break;
            }
        }
        return i;
    }

    public void onClick(View view) {
        // The more buttons disable themselves and request the next page. This handler is already
        // on the UI thread, so runOnUiThread runs the request immediately. page advances only when
        // the call does not throw.
        switch (view.getId()) {
            case R.id.more_comment:
            case R.id.more_comment_btn:
                moreExpandable.setEnabled(false);

                Logging.d("FeedCommentView", "page=" + page);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            feedFacade.getFeedCommentList(snsId, userId, feedId, page, feed.getCommentCnt(),
                                    FeedCommentView.this);
                            page++;
                        } catch (SnsException e) {
                            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                                progress.setVisibility(View.GONE);
                            }
                            ExceptionManager.processException(FeedCommentView.this, e, snsId, userId);
                        }

                    }
                });

                break;
            case R.id.like_summary_view:
                Intent intent = new Intent(this, ShowMoreLike.class);
                intent.putExtra("sns_id", snsId);
                intent.putExtra("user_id", userId);
                intent.putExtra("feed_id", feedId);
                startActivity(intent);
                break;
        }
    }

    public boolean onLongClick(View arg0) {
        comment = (FeedComment) arg0.getTag();
        // A row whose comment has no server id yet is resolved through commentList.
        // onFeedCommentUpdated may have replaced that entry with a version carrying the id, which
        // is then copied onto the row's comment. If there is still no id, the long press is not
        // consumed.
        if (comment != null && Util.isEmpty(comment.getCommentId())) {

            int idx = commentList.indexOf(comment);

            FeedComment item = commentList.get(idx);
            String commentId = item.getCommentId();
            Logging.d("FeedCommentView", "onLongClick " + item.get_id() + ", " + commentId);
            if (Util.isEmpty(commentId)) {
                return false;
            } else {
                comment.setCommentId(commentId);
            }
        }

        if (comment != null) {
            Logging.d("FeedCommentView", "comment.getCommentId()=" + comment.getCommentId() + ", userId="
                    + userId);
            // Deleting is offered to the feed's author or to the comment's author, after a
            // confirmation dialog. OK deletes using the comment's id at the moment of the tap.
            if (feed.getAuthorId().equals(userId) == true // feed owner
                    || comment.getAuthorId().equals(userId) == true) // comment writer
            {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                final String selectedCommentId = comment.getCommentId();
                                doDeleteAction(selectedCommentId);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();

                dialog.setTitle(R.string.delete);
                dialog.setIcon(R.drawable.ic_dialog_alert);
                dialog.setMessage(getString(R.string.diag_delete_comment));
                dialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Same delete flow as the context-menu path. result starts at 0, so a caught exception also
     * ends in doDeleteStop.
     */
    private void doDeleteAction(final String selectedCommentId) {
        if (progress != null && progress.getVisibility() == View.GONE) {
            progress.setVisibility(View.VISIBLE);
        }

        mThreadDelete = new Thread(null, new Runnable() {
            public void run() {
                int result = 0;
                try {
                    result = feedFacade.deleteFeedComment(snsId, userId, feedType, feedId,
                            selectedCommentId);

                } catch (ServerConnectFail e) {
                    ExceptionManager.processException(FeedCommentView.this, e, snsId, userId);
                } catch (InvalidResponseException e) {
                    ExceptionManager.processException(FeedCommentView.this, e, snsId, userId);
                }
                if (result == 1) {

                    Logging.d("FeedCommentView", "deleteFeedComment result " + result);
                    mHandler.post(doDeleteFinish);
                } else if (result == 0) {
                    mHandler.post(doDeleteStop);
                }
            }
        });
        mThreadDelete.start();
    }

    public void onFeedCommentRemoved(final FeedComment feedComment, final String mode) {
        Logging.d("FeedCommentView", "onFeedCommentRemoved " + feedComment.get_id() + ", "
                + feedComment.getCommentId() + ", " + feedComment.getComment());
        // Only rows posted locally that never got a server id are removed here. The row is matched
        // by its local _id, scanning from the end because posted rows are appended, and the entry
        // is then dropped from commentList.
        if (mode.equals("post")) {
            if (Util.isEmpty(feedComment.getCommentId())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int k;
                        for (k = wallLayout.getChildCount() - 1; k >= 0; k--) {
                            Logging.d("FeedCommentView", "onFeedCommentRemoved for in " + k);
                            FeedComment selectedComment = (FeedComment) wallLayout.getChildAt(k).getTag();
                            if (selectedComment != null && selectedComment.get_id() == feedComment.get_id()) {
                                Logging.d("FeedCommentView",
                                        "onFeedCommentRemoved if in " + k + ", " + feedComment.get_id());
                                wallLayout.removeViewAt(k);
                                commentList.remove(feedComment);
                                break;
                            }
                        }
                        Logging.d("FeedCommentView", "onFeedCommentRemoved for out " + k);

                    }
                });
            }
        }
    }

    public void onFeedCommentUpdated(final FeedComment feedComment, final String mode) {
        Logging.d("FeedCommentView", "onFeedCommentUpdated " + feedComment.get_id() + ", "
                + feedComment.getCommentId() + ", " + feedComment.getComment());
        // In "post" mode the commentList entry with the same local _id is replaced, scanning from
        // the end. The row's view tag still holds the earlier object, which is why onLongClick
        // looks the comment up in commentList.
        if (mode.equals("post")) {
            int k;
            for (k = commentList.size() - 1; k >= 0; k--) {
                Logging.d("FeedCommentView", "onFeedCommentUpdated for in " + k);
                if (commentList.get(k).get_id() == feedComment.get_id()) {
                    commentList.set(k, feedComment);
                    Logging.d("FeedCommentView",
                            "onFeedCommentUpdated if in " + k + ", " + feedComment.getCommentId());
                    break;
                }
            }
            Logging.d("FeedCommentView", "onFeedCommentUpdated for out " + k);
        }
    }

    public void onProfileUpdateFinished() {
    }

    public void onFeedAttachmentCBFail(String snsId, String feedId, SnsException se) {
        Logging.d("FeedCommentView", "onFeedAttachmentCBFail");
    }

    /**
     * Attachments collected by onFeedAttachmentAdded are stored on feed. Both callbacks use
     * runOnUiThread, so when they come from the same thread, every add runs before this redraw
     * reads feed.getFeedAttachment().
     */
    public void onFeedAttachmentCBFinished(String snsId, String userId, String feedId, String feedType,
            final int feedAttachmentCnt) {
        Logging.d("FeedCommentView", "onFeedAttachmentCBFinished: feedAttachmentCount" + feedAttachmentCnt);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                attachList = feed.getFeedAttachment();
                addPhotoView();

            }
        });
    }

    public void onFeedAttachmentCBStarted(String snsId, String userId, String feedId) {
        Logging.d("FeedCommentView", "onFeedAttachmentCBStarted");
    }

    public void onFeedAttachmentAdded(final FeedAttachment feedAttachment) {
        Logging.d("FeedCommentView", "onFeedAttachmentAdded: " + feedAttachment);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Merges the incoming attachment into the feed's list by thumbnail file: a match
                // is replaced in place, and anything else is appended. For example, with [a.jpg,
                // b.jpg], an incoming b.jpg replaces index 1 and c.jpg becomes index 2. An
                // incoming attachment with a null thumbnail always appends. A feed without a list
                // gets a new one.
                ArrayList<FeedAttachment> faList = feed.getFeedAttachment();
                if (faList == null) {
                    faList = new ArrayList<FeedAttachment>();
                }
                if (faList != null) {
                    int k;
                    // replace an attachment with the same thumbnail, otherwise append it
                    for (k = 0; k < faList.size(); k++) {
                        Logging.d("FeedCommentView", "faList.get(k).getThumbnailFile(): "
                                + faList.get(k).getThumbnailFile());
                        if (faList.get(k).getThumbnailFile() != null
                                && faList.get(k).getThumbnailFile()
                                        .equals(feedAttachment.getThumbnailFile())) {
                            faList.set(k, feedAttachment);
                            break;
                        }
                    }
                    if (k == faList.size()) {
                        faList.add(feedAttachment);
                    }
                    feed.setFeedAttachment(faList);
                }

            }
        });

    }

    public void onFeedAttachmentFinished(String snsId, String userId, String feedId, String feedType,
            int feedAttachCnt) {
        Logging.d("FeedCommentView", "onFeedAttachmentFinished feedAttachmentCount;" + feedAttachCnt);
    }

    public void onFeedAttachmentStarted() {
        Logging.d("FeedCommentView", "onFeedAttachmentStarted");
    }

    /**
     * A StyleSpan that also turns on fake bold in the paint. Text under it looks bold even when it
     * is built with Typeface.NORMAL, as the like summary does.
     */
    private class BoldText extends StyleSpan {
        public BoldText(int mTypeFace) {
            super(mTypeFace);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setFakeBoldText(true);
            super.updateDrawState(tp);
        }

    }

}
