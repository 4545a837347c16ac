/*
 * Shows one posted photo with its caption and comment thread, and lets the user add comments and
 * delete their own. onCreate resolves the media file and owner profile from the launching intent,
 * then builds the photo, date, caption and comment-entry views. Each onResume calls refresh, which
 * asks the media facade for a page of comments with this activity as callback. Each comment goes
 * through onLoadMediaComment, which fetches the avatar on a new thread and then inserts a view
 * into wallLayout on the UI thread, using commentList to drop duplicates. Posted comments return
 * through mediaCommentAdded and take the same path, while deletions run on mThreadDelete and are
 * finished by doDeleteFinish or doDeleteStop.
 */
package com.lge.sns.client.feed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaComment;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.cc.Sns_Lime_Common_Title_Listener;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Long clicks open the delete dialog for comments. The comment-list callbacks fill the thread, and
 * the comment-update callbacks report the result of posting.
 */
public class PhotoPostedView extends Sns_Lime_Common_Activity implements View.OnLongClickListener,
		IMediaFacade.MediaCommentListCallback, IMediaFacade.MediaCommentUpdateListener, Sns_Lime_Common_Title_Listener
{
	/**
	 * Holds the hasNextPage value from the last finished comment page. Each inserted comment reads
	 * it to show or hide the More button. It is static, so every instance of this activity shares
	 * it.
	 */
	static boolean btncheck;
	/**
	 * Used only by createCommentView, to check whether a comment author has a stored profile when
	 * choosing the badge flag.
	 */
	private IProfileFacade mProfileManager = SnsManager.getInstance().getProfile(getBaseContext());

	/**
	 * Set to the commentList size when the user's own posted comment is inserted; apart from that
	 * it is only logged.
	 */
	private static int lastcomment;
	// let's using singleton instance of SnsManager
	private static SnsManager snsManager = SnsManager.getInstance();

	private static boolean hasProfile = true;
	static boolean check = true;
	/**
	 * Avatar bitmaps keyed by owner id. Background threads in onLoadMediaComment and the UI thread
	 * in createCommentView both touch it, so every access is synchronized on the map itself. A
	 * shown bitmap is removed again, so entries only bridge the gap between fetch and display.
	 */
	private final static HashMap<String, Bitmap> avatarMap = new HashMap<String, Bitmap>();

	private String snsId;
	private String userId;
	private String mediaOwnerName;
	private MediaComment mc;

	/**
	 * Read from the intent only when there is no data URI. It is the fallback key for
	 * getAttachmentPhoto.
	 */
	private String fileId;
	private String folderId;
	private String mediaId;

	private String mediaTitle;

	private ViewGroup wallLayout;

	/**
	 * Compared with userId as a further owner match in getUserProfile.
	 */
	private String ownerId;

	private IAccountFacade accountFacade;
	private AccountUpdateListener mAccountUpdateListener;

	private LayoutInflater mInflater;
	private LinearLayout mMainLayout;

	private IMediaFacade mediaFacade;
	private MediaFile mediaFile = null;
	private IProfileFacade profileFacade;
	private Profile profile = null;
	/**
	 * Taken from tag_friends_id, else friends_id, or from the media file when opened by URI.
	 * Facade calls fall back to it whenever mediaFile.getOwnerId() is null.
	 */
	private String mediaOwnerId;

	/**
	 * Shown comments keyed by comment id. A comment delivered twice, by a later refresh or by the
	 * echo of a post, is not added a second time. A delete removes its id.
	 */
	private HashMap<String, MediaComment> commentList = new HashMap<String, MediaComment>();

	private List<String> deleteCommentIdList;

	/**
	 * Worker thread for the current delete. doDeleteFinish and doDeleteStop join it, then set it
	 * back to null.
	 */
	private Thread mThreadDelete;

	private ViewGroup captionview;

	protected Handler mHandler = new Handler();

	/**
	 * Built once in onCreateDialog for id 1000 and returned again on later requests.
	 */
	private ProgressDialog refreshDialog = null;

	/**
	 * Highest comment page asked for through the More button. It starts at 1, and onResume always
	 * reloads page 1 without resetting it.
	 */
	private int pageNum = 1;

	/**
	 * Title-bar spinner. It is shown while a load or delete runs and hidden by the matching
	 * completion callback.
	 */
	private ProgressBar progress = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		setTitleBarStyle(1);
		super.onCreate(savedInstanceState);
		progress = mTitle.getCirCleProgress();
		progress.setVisibility(View.VISIBLE);
		mInflater = LayoutInflater.from(this);

		// Clearing the main layout first keeps a second inflation from stacking a duplicate
		// content view.
		mMainLayout = getMainLayout();
		if (mMainLayout.getChildCount() != 0)
		{
			mMainLayout.removeAllViews();
		}
		mMainLayout.addView(mInflater.inflate(R.layout.photo_posted_view, mMainLayout, false));
		mTitle.setTitleText(getString(R.string.comment));
		hideCmdBarLayout();
		// The comment bar starts visible; getUserProfile hides it for "ms" viewers who may not
		// comment.
		findViewById(R.id.comment_layout).setVisibility(View.VISIBLE);

		wallLayout = (ViewGroup) findViewById(R.id.media_comment_layout);
		captionview = (ViewGroup) findViewById(R.id.caption_layout);

		mediaFacade = snsManager.getMedia(this);
		profileFacade = snsManager.getProfile(this);
		accountFacade = snsManager.getAccount(this);

		getIntent();
		// Must run before anything below that reads snsId, userId, mediaFile or profile. The title
		// icon, the account listener, the "fb" check and getUserProfile all depend on it. A media
		// file that could not be fetched or read leaves nothing to show, so the screen closes.
		getMediaPosted();
		if (mediaFile == null)
		{
			finish();
			return;
		}

		mTitle.setTitleIcon(snsId);

		mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
		accountFacade.addAccountListener(mAccountUpdateListener);

		// For "ms" this decides whether the write button is wired or the comment bar is hidden.
		// For "fb" the button is wired below, and other sns ids get no button listener here.
		getUserProfile();
		deleteCommentIdList = new ArrayList<String>();

		addMyStatusView();
		addMediaFileView();
		mediaTitle = this.getIntent().getStringExtra("media_title");
		Logging.d("on Create", "mediaTitle= " + mediaTitle);
		// A title that is blank or only whitespace becomes null, so no caption row is added for
		// it.
		if (mediaTitle != null && mediaTitle.toString().trim().equals(""))
			mediaTitle = null;

		if (mediaTitle != null)
		{
			addCaptionView();
		}

		if (snsId.equals("fb"))
		{
			addButtonView();
		}

		// Registered last, after every early return, and removed in onDestroy.
		mediaFacade.addMediaCommentUpdateListener(snsId, this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Trims the draft, stores it in inputText and puts the cursor at its end, so the text
		// survives the configuration change handled here.
		EditText editText = (EditText) findViewById(R.id.edit_photo_comment);
		if (editText != null)
		{
			inputText = editText.getText().toString().trim();
			editText.setText(inputText);
			editText.setSelection(inputText.length());
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logging.d("PhotoPostedView", "onResume()");
		DateFormat.getDateFormat(this);
		// Each resume reloads page 1 of comments. Comments already shown are skipped by
		// commentList rather than cleared first.
		if (profile != null)
		{
			addMyStatusView();
			refresh(1);
		}
		// Reports RESULT_OK to the caller on every resume, whatever happened on the screen.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Hides the title spinner when state is saved, since a pending load's callback may not
		// come back to hide it.
		if(progress != null)
			if(progress.getVisibility() == View.VISIBLE)progress.setVisibility(View.GONE);
	}
	
	private void getMediaPosted()
	{
		Intent intent = getIntent();
		Uri dataUri = intent.getData();

		snsId = intent.getStringExtra("sns_id");
		userId = intent.getStringExtra("user_id");
		mediaOwnerName = intent.getStringExtra("at_user_name");

		// Only decides the initial visibility of the More layout further down: a count above 0
		// shows it.
		int comment_cnt = intent.getIntExtra("media_comment", 0);

		try
		{
			// Two sources. Without a data URI the ids come from extras and the file is fetched
			// from the server. With a URI the local media file is read and its folder, file and
			// owner ids are taken from it.
			if (dataUri == null)
			{
				fileId = intent.getStringExtra("file_id");
				folderId = intent.getStringExtra("folder_id");
				mediaId = intent.getStringExtra("media_id");

				// A tagged friend id wins over friends_id as the media owner.
				mediaOwnerId = intent.getStringExtra("tag_friends_id");

				if (mediaOwnerId == null)
				{
					mediaOwnerId = intent.getStringExtra("friends_id");
				}

				mediaFile = mediaFacade.getMediaFileFromServer(snsId, userId, mediaOwnerId, folderId, mediaId);

				// finish() does not stop this method. The rest still runs, and onCreate returns
				// early on a null mediaFile.
				if (mediaFile == null)
				{
					finish();
				}
			} else
			{
				mediaFile = mediaFacade.getMediaFile(snsId, dataUri);
				if (mediaFile == null)
				{
					finish();
				} else
				{

					folderId = mediaFile.getFolderId();
					mediaId = mediaFile.getFileId();
					mediaOwnerId = mediaFile.getOwnerId();
				}
			}
		} catch (ServerConnectFail e)
		{
			ExceptionManager.processException(this, e, snsId, userId);
			e.printStackTrace();
		} catch (InvalidResponseException e)
		{
			ExceptionManager.processException(this, e, snsId, userId);
			e.printStackTrace();
		}

		try
		{
			// this is for message, status display name
			profile = profileFacade.getProfileFromDB(snsId, userId, mediaOwnerId);
		} catch (Exception e)
		{
			ExceptionManager.processException(this, e, snsId, userId);
		}

		if (profileFacade == null)
		{
			finish();
		} else
		{
			// The profile is looked up in the DB, then through the facade, and last built as a
			// placeholder. The placeholder uses the at_user_name extra as both display and user
			// name, or "" when absent, so the caption always has a profile to read.
			if (profile == null)
			{
				try
				{

					Logging.d("Test", "mediaOwnerId:" + mediaOwnerId);
					profile = profileFacade.getProfile(snsId, userId, mediaOwnerId);

				} catch (Exception e)
				{
					ExceptionManager.processException(this, e, snsId, userId);
				}
				if (profile == null)
				{

					profile = new Profile();
					profile.setSnsId(snsId);
					profile.setUserId(userId);
					profile.setOwnerId(mediaOwnerId);
					profile.setDisplayName(mediaOwnerName == null ? "" : mediaOwnerName);
					profile.setUserName(profile.getDisplayName());

				}
			}

			// Initial state only. After comments load, onLoadMediaComment sets the More layout
			// from btncheck.
			if (comment_cnt > 0)
			{
				findViewById(R.id.more_layout).setVisibility(View.VISIBLE);
			} else
			{
				findViewById(R.id.more_layout).setVisibility(View.GONE);
			}

		}

	}

	private void getUserProfile()
	{
		// Only "ms" needs this check. isFriend 1 wires the write button, and values other than 0
		// and 1 change nothing.
		if (snsId.equals("ms"))
		{

			switch (profile.getIsFriend())
			{
			// For a non-friend, commenting is allowed only on the user's own media. Ownership is
			// matched against the file's owner id, or mediaOwnerId when the file has none, or
			// ownerId. Any other viewer has the comment bar hidden.
			case 0:
				if (mediaFile.getOwnerId() != null)
				{
					if (userId.equals(mediaFile.getOwnerId()) || userId.equals(ownerId))
					{
						Logging.d("Test1", "userId:" + userId);
						Logging.d("Test1", "mediaFile.getOwnerId():" + mediaFile.getOwnerId());
						Logging.d("Test1", "mediaOwnerId:" + mediaOwnerId);
						Logging.d("Test1", "ownerId:" + ownerId);
						Logging.d("Test1", "mediaId:" + mediaId);
						Logging.d("myview", "myview");
						this.addButtonView();
					} else
					{
						Logging.d("Test2", "userId:" + userId);
						Logging.d("Test2", "mediaFile.getOwnerId():" + mediaFile.getOwnerId());
						Logging.d("Test2", "mediaOwnerId:" + mediaOwnerId);
						Logging.d("Test2", "ownerId:" + ownerId);
						Logging.d("Test2", "mediaId:" + mediaId);
						Logging.d("notmyfriend", "notmyfriend");
						findViewById(R.id.comment_layout).setVisibility(View.GONE);
					}

				} else
				{
					if (userId.equals(mediaOwnerId) || userId.equals(ownerId))
					{
						Logging.d("Test3", "userId:" + userId);
						Logging.d("Test3", "mediaOwnerId:" + mediaOwnerId);
						Logging.d("Test3", "ownerId:" + ownerId);
						Logging.d("Test3", "mediaId:" + mediaId);
						Logging.d("myview", "myview");
						this.addButtonView();
					} else
					{

						Logging.d("Test4", "userId:" + userId);
						Logging.d("Test4", "mediaOwnerId:" + mediaOwnerId);
						Logging.d("Test4", "ownerId:" + ownerId);
						Logging.d("Test4", "mediaId:" + mediaId);
						Logging.d("notmyfriend", "notmyfriend");
						findViewById(R.id.comment_layout).setVisibility(View.GONE);
					}
				}
				break;
			case 1:
				this.addButtonView();
				Logging.d("myfriend", "myfriend");
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Logging.d("PhotoPostedView", "onActivityResult()");

		// Only RESULT_OK results count. Code 2004 rechecks permissions, 2002 reloads page 1 and
		// 2003 sends the typed comment.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 2004:
				getUserProfile();
				break;
			case 2002:
				refresh(1);
				break;
			case 2003:
				sendMediaComment();
				break;
			}
		}
	}

	private void addMyStatusView()
	{
		TextView statusDateView = (TextView) findViewById(R.id.text_date);
		// Shows the publish time relative to now; with no publish date the field keeps its layout
		// text.
		if (mediaFile != null && mediaFile.getPublished() != null)
		{
			statusDateView.setText(Util.getRelativeTimeSpanString(this, mediaFile.getPublished(), new Date()));
		}
	}

	@Override
	protected void onDestroy()
	{
		Logging.d("Test", "onDestroy");
		// Both listeners are removed here. The account listener is null-checked because onCreate
		// can return before creating it.
		mediaFacade.removeMediaCommentUpdateListener(snsId, this);
		super.onDestroy();
		if (mAccountUpdateListener != null)
		{
			accountFacade.removeAccountListener(mAccountUpdateListener);
		}
	}

	private void addMediaFileView()
	{
		ImageView userMediaView = (ImageView) findViewById(R.id.media_image_post);

		Bitmap photo = null;

		Logging.d("[0]photo???", "photo=====" + photo + "  mediaFacade=" + mediaFacade);

		// Tries the thumbnail first, then an attachment photo looked up by fileId, and last the
		// launcher icon. fileId is null when the screen was opened by URI.
		photo = mediaFacade.getThumbnailMedia(snsId, mediaOwnerId, mediaOwnerId, mediaFile, 0, 0);

		if (photo == null)
		{
			Logging.d("[2]photo???", "photo=====" + folderId + "////=====" + fileId);
			photo = mediaFacade.getAttachmentPhoto(snsId, fileId);
		}

		if (photo != null)
		{
			userMediaView.setImageBitmap(photo);
		} else
		{
			userMediaView.setImageResource(R.drawable.ic_launcher_android);
		}

		// Tags the image with the media file it shows.
		userMediaView.setTag(mediaFile);
		userMediaView.setClickable(true);
	}

	private void addCaptionView()
	{

		captionview = (ViewGroup) findViewById(R.id.caption_layout);

		View caption = createCaptionView(R.layout.photo_comment_list_item, captionview);
		captionview.addView(caption);

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		// Id 1000 is the only dialog built here; any other id returns null.
		case 1000:
			if (this.refreshDialog == null)
			{
				this.refreshDialog = new ProgressDialog(this);
				this.refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.refreshDialog.setMessage(getString(R.string.loading));
			}
			Logging.d("PhotoPostedView", "onCreateDialog " + this.refreshDialog.hashCode());

			return refreshDialog;
		}

		return dialog;
	}

	private void refresh(int pageNum)
	{
		// Shows the spinner, which onMediaCommentListFinished or onMediaCommentListFail hides.
		// Comments arrive asynchronously through the callbacks on this.
		progress = mTitle.getCirCleProgress();
		progress.setVisibility(View.VISIBLE);
		Logging.d("PhotoPostedView", "refresh");
		try
		{
			// Both outer branches issue the same request; what matters is a non-null file id.
			// Without one, nothing is requested.
			if (mediaFile.getUserId() != null && mediaFile.getFileId() != null)
			{

				Logging.d("getCommentList1", "getCommentList1");
				// The owner id is the file's own when present, else mediaOwnerId.
				if (mediaFile.getOwnerId() != null)
				{
					Logging.d("getCommentList1.1", "getCommentList1.1");
					mediaFacade.getMediaCommentList(snsId, userId, mediaFile.getOwnerId(), mediaFile.getFolderId(),
							mediaFile.getFileId(), pageNum, this);
				} else
				{
					Logging.d("getCommentList1.2", "getCommentList1.2");
					mediaFacade.getMediaCommentList(snsId, userId, mediaOwnerId, mediaFile.getFolderId(),
							mediaFile.getFileId(), pageNum, this);
				}
			} else if (mediaFile.getFileId() != null)
			{

				Logging.d("getCommentList2", "getCommentList2");
				Logging.d("getCommentList2", "mediaOwnerId==" + mediaOwnerId);
				Logging.d("getCommentList2", "ownerId==" + ownerId);
				Logging.d("getCommentList2", " mediaFile.getUserId()==" + mediaFile.getUserId());
				Logging.d("getCommentList2", " mediaFile.getFolderId()==" + mediaFile.getFolderId());
				Logging.d("getCommentList2", " mediaFile.getFileId()==" + mediaFile.getFileId());

				if (mediaFile.getOwnerId() != null)
				{
					Logging.d("getCommentList2.1", "getCommentList2.1");
					mediaFacade.getMediaCommentList(snsId, userId, mediaFile.getOwnerId(), mediaFile.getFolderId(),
							mediaFile.getFileId(), pageNum, this);
				} else
				{
					Logging.d("getCommentList2.2", "getCommentList2.2");
					mediaFacade.getMediaCommentList(snsId, userId, mediaOwnerId, mediaFile.getFolderId(),
							mediaFile.getFileId(), pageNum, this);
				}
			}

		} catch (Exception e)
		{
			ExceptionManager.processException(this, e, snsId, userId);
			e.printStackTrace();
		}
	}

	private View createCommentView(MediaComment comment, int resId, ViewGroup root)
	{
		// Inflated with its root but not attached. The caller adds it at the position chosen by
		// findLocation.
		View commentView = LayoutInflater.from(this).inflate(resId, root, false);
		commentView.setBackgroundResource(R.color.rgb_236_239_245);

		TextView dateView = (TextView) commentView.findViewById(R.id.media_comment_item_published);
		TextView messageView = (TextView) commentView.findViewById(R.id.media_comment_item_message);
		ImageView imageView = (ImageView) commentView.findViewById(R.id.media_comment_avatar);

		SpannableStringBuilder content = new SpannableStringBuilder();
		String displayName;

		// The display name falls back to the user name when empty or null.
		if (comment.getDisplayName() == null || comment.getDisplayName().length() == 0)
		{
			displayName = comment.getUserName();
		} else
		{
			displayName = comment.getDisplayName();
		}

		// Both spans cover only the name, not the space after it. For name "Ann" they span 0 to 3,
		// the space sits at 3 and the comment text starts at 4.
		content.append(displayName + " ");

		content.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), 0, displayName.length(), 256);
		content.setSpan(new StyleSpan(Typeface.BOLD), 0, displayName.length(), 256);

		dateView.setText(Util.getRelativeTimeSpanString(this, comment.getPublished(), new Date()));
		content.append(comment.getComment());
		messageView.setText(content);

		Bitmap bitmap;
		// Takes the avatar cached by onLoadMediaComment's background thread, if any.
		synchronized (avatarMap)
		{
			bitmap = avatarMap.get(comment.getOwnerId());
		}

		QuickSnsBadge quickBadge = (QuickSnsBadge) commentView.findViewById(R.id.quick_frame);
		Profile profile = mProfileManager.getProfileFromDB(snsId, userId, comment.getOwnerId());
		// Flag "N" goes to an author with no stored profile who is not the current user; everyone
		// else, including the user, gets "Y".
		if (profile == null && !userId.equals(comment.getOwnerId()))
		{
			Logging.d("PhotoPostedView", " IsNotFriend ");

			quickBadge.assignInfo(snsId, userId, comment.getOwnerId(), "N");
		} else
		{
			Logging.d("PhotoPostedView", " IsFriend ");

			quickBadge.assignInfo(snsId, userId, comment.getOwnerId(), "Y");
		}

		// If no cached avatar exists, it is fetched here on the calling thread and cached.
		if (bitmap == null)
		{
			bitmap = profileFacade.getProfileAvatar(snsId, userId, comment.getOwnerId(), comment.getAvatarUrl());
			synchronized (avatarMap)
			{
				avatarMap.put(comment.getOwnerId(), bitmap);
			}
			Logging.d("PhotoPostedView", "avatarMap put " + comment.getOwnerId());
		}

		// Once shown, the avatar is dropped from the map. A failed (null) fetch stays cached until
		// the next fetch for that owner.
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			synchronized (avatarMap)
			{
				avatarMap.remove(comment.getOwnerId());
			}
		} else
		{
			imageView.setImageResource(UIConst.getNoImageResourceId(snsId));
		}

		// onLongClick, findLocation and doDeleteFinish read this tag as a MediaComment.
		commentView.setTag(comment);
		commentView.setFocusable(true);
		commentView.forceLayout();
		commentView.setOnLongClickListener(this);

		return commentView;

	}

	private View createCaptionView(int resId, ViewGroup root)
	{
		// The caption reuses the comment row layout but goes into captionview, not wallLayout.
		// That keeps every wallLayout child tagged with a MediaComment, which findLocation and
		// doDeleteFinish cast to.
		View commentView = LayoutInflater.from(this).inflate(resId, root, false);
		commentView.setBackgroundResource(R.color.rgb_255_255_255);

		TextView messageView = (TextView) commentView.findViewById(R.id.media_comment_item_message);
		ImageView imageView = (ImageView) commentView.findViewById(R.id.media_comment_avatar);

		SpannableStringBuilder content = new SpannableStringBuilder();
		String displayName;
		// Uses the profile resolved in getMediaPosted, which may be the intent-built placeholder.
		if (profile.getDisplayName() == null || profile.getDisplayName().length() == 0)
		{
			displayName = profile.getUserName();
		} else
		{

			displayName = profile.getDisplayName();
		}
		content.append(displayName + " ");
		Logging.d("createCaptionView", "displayName" + displayName);
		Logging.d("createCaptionView", "mediaOwnerName" + mediaOwnerName);

		content.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), 0, displayName.length(), 256);
		content.setSpan(new StyleSpan(Typeface.BOLD), 0, displayName.length(), 256);

		Logging.d("addcaption", "addcaptionview(): mediaFile.getTitle()=" + mediaTitle);
		content.append(mediaTitle);

		messageView.setText(content);

		Bitmap bitmap = profileFacade.getProfileAvatar(snsId, userId, mediaOwnerId, profile.getAvatarUrl());

		QuickSnsBadge quickBadge = (QuickSnsBadge) commentView.findViewById(R.id.quick_frame);
		quickBadge.assignInfo(snsId, userId, mediaOwnerId);

		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);

		} else
		{
			imageView.setImageResource(UIConst.getNoImageResourceId(snsId));
		}

		// Tagged with the profile and given no long-click listener, so the caption cannot be
		// deleted.
		commentView.setTag(profile);
		commentView.setFocusable(true);
		commentView.forceLayout();

		return commentView;
	}

	private void addButtonView()
	{
		final Button writeButtonView = (Button) findViewById(R.id.write_photo_comment);
		final EditText editText = (EditText) findViewById(R.id.edit_photo_comment);
		// The button stays disabled until the field holds non-blank text; the watcher below
		// re-checks after every edit.
		writeButtonView.setEnabled(false);
		editText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (editText.getText().toString().trim().equals(""))
				{
					writeButtonView.setEnabled(false);
				} else
				{
					writeButtonView.setEnabled(true);
				}
			}

		});
		writeButtonView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				sendMediaComment();
			}

		});
	}

	private boolean isAppendMode = false;

	private String inputText = null;

	/**
	 * Posts the trimmed text; empty text does nothing. The outcome arrives later through
	 * mediaCommentAdded or mediaCommentAddFailed, not from this call.
	 */
	public void sendMediaComment()
	{
		String inputText;
		inputText = ((EditText) findViewById(R.id.edit_photo_comment)).getText().toString().trim();
		this.inputText = inputText;
		if (inputText.length() != 0)
		{
			// Tells onLoadMediaComment that the next new comment is the user's own post.
			isAppendMode = true;
			Logging.d("Test", "#792 ownerID:" + mediaFile.getOwnerId());
			Logging.d("Test", "#tester mediaOwnerId:" + mediaOwnerId);
			Logging.d("Test", "#tester profile.getOwnerId():" + profile.getOwnerId());
			Logging.d("Test", "#tester mediaFile.getFolderId()==" + mediaFile.getFolderId());
			Logging.d("Test", "#tester mediaFile.getFileId()==" + mediaFile.getFileId());

			// The owner id is the file's own when present, else mediaOwnerId.
			if (mediaFile.getOwnerId() != null)
			{
				mediaFacade.postMediaComment(snsId, userId, mediaFile.getOwnerId(), mediaFile.getFolderId(),
						mediaFile.getFileId(), inputText);
			} else
			{
				mediaFacade.postMediaComment(snsId, userId, mediaOwnerId, mediaFile.getFolderId(),
						mediaFile.getFileId(), inputText);
			}

			((Button) findViewById(R.id.write_photo_comment)).setEnabled(false);

			hideKeypad();

			Logging.d("PhotoPostedView",
					mediaFile.getSnsId() + " " + mediaFile.getUserId() + " " + mediaFile.getFolderId() + " "
							+ mediaFile.getFileId() + " " + inputText);
			if (this.inputText.equals(""))
			{
				Toast.makeText(this, R.string.comment_empty, Toast.LENGTH_SHORT).show();
			}
			hideKeypad();

		}

	}

	/**
	 * Posted after a post succeeds or fails. It hides the spinner and clears the field, and the
	 * cleared text makes the TextWatcher keep the button disabled.
	 */
	public Runnable clearEditText = new Runnable()
	{
		@Override
		public void run()
		{
			if(progress != null)
				if(progress.getVisibility() == View.VISIBLE) progress.setVisibility(View.GONE);
			clearText();
		}

	};

	public void clearText()
	{
		EditText text = (EditText) findViewById(R.id.edit_photo_comment);
		text.getText().clear();
	}

	/**
	 * Runs on mHandler, posted by the delete worker as its last act, so the join returns once that
	 * thread ends. An interrupted join is reported and retried until it succeeds.
	 */
	private final Runnable doDeleteFinish = new Runnable()
	{
		@Override
		public void run()
		{
			boolean ret = false;

			while (!ret)
			{
				try
				{
					if (mThreadDelete != null)
					{
						mThreadDelete.join();
					}
					ret = true;
				} catch (InterruptedException e)
				{
					Logging.e("PhotoPostedView", "mThreadDelete.join() - InterruptedException", e);
					ExceptionManager.processException(PhotoPostedView.this, e, snsId, userId);
					e.printStackTrace();
				}
			}

			Logging.d("PhotoPostedView", "doDeleteFinish");

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Logging.d("PhotoPostedView", "doDeleteFinish 2 " + commentList.size() + ", "
							+ wallLayout.getChildCount());
					int i = 0;
					// Removes the first wallLayout child whose comment id matches mc, the comment
					// last long-pressed.
					for (i = 0; i < wallLayout.getChildCount(); i++)
					{
						Logging.d("PhotoPostedView", "delete for in " + i);
						MediaComment selectedMediaComment = (MediaComment) wallLayout.getChildAt(i).getTag();

						if (selectedMediaComment != null
								&& selectedMediaComment.getCommentId().equals(mc.getCommentId()))
						{
							Logging.d("PhotoPostedView", "delete if in " + i + ", " + mc.getCommentId());
							wallLayout.removeViewAt(i);
							break;
						}
					}

					Logging.d("PhotoPostedView", "delete for out " + i);
					if(progress != null)
						if(progress.getVisibility() == View.VISIBLE) progress.setVisibility(View.GONE);
				}
			});

			// Clearing the reference lets the next delete start fresh.
			mThreadDelete = null;
		}
	};

	/**
	 * Posted when the delete returns 0 or throws. It waits for the worker the same way, then only
	 * hides the spinner, leaving the comment in place.
	 */
	private final Runnable doDeleteStop = new Runnable()
	{
		@Override
		public void run()
		{
			boolean ret = false;

			while (!ret)
			{
				try
				{
					if (mThreadDelete != null)
						mThreadDelete.join();
					ret = true;
				} catch (InterruptedException e)
				{
					Logging.e("PhotoPostedView", "mThreadDelete.join() - InterruptedException", e);
					ExceptionManager.processException(PhotoPostedView.this, e, snsId, userId);
					e.printStackTrace();
				}
			}
			if(progress != null)
				if(progress.getVisibility() == View.VISIBLE) progress.setVisibility(View.GONE);
			mThreadDelete = null;
		}
	};

	@Override
	public boolean onLongClick(View v)
	{
		mc = (MediaComment) v.getTag();

		if (mc != null)
		{
			Logging.d("PhotoPostedView", "comment.getCommentId()=" + mc.getCommentId() + ", userId=" + userId);

			// Only the user's own comments offer deletion. Returning true consumes the long click;
			// other comments return false.
			if (mc.getOwnerId().equals(userId))
			{
				AlertDialog dlg = new AlertDialog.Builder(this).setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{

								String commentId = mc.getCommentId();
								doDeleteAction(commentId);

								dialog.dismiss();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						/* User clicked Cancel */
						dialog.dismiss();
					}
				}).create();
				dlg.setTitle(R.string.delete);
				dlg.setIcon(R.drawable.ic_dialog_alert);
				dlg.setMessage(getString(R.string.diag_delete_comment));
				dlg.show();
				return true;
			}
		}
		return false;
	}

	private void doDeleteAction(final String selectedCommentId)
	{
		if(progress != null)
			if(progress.getVisibility() == View.GONE) progress.setVisibility(View.VISIBLE);
		// The delete runs off the UI thread. A result of 1 posts doDeleteFinish and 0 posts
		// doDeleteStop, so any other value posts neither and leaves the spinner showing.
		mThreadDelete = new Thread(null, new Runnable()
		{

			public void run()
			{

				int result = 0;

				try
				{
					result = mediaFacade.deleteMediaComment(snsId, userId, mediaOwnerId, mediaFile.getFolderId(),
							mediaFile.getFileId(), selectedCommentId);
					// Reached only when the call does not throw, whatever its result.
					commentList.remove(selectedCommentId);

				} catch (ServerConnectFail e)
				{
					ExceptionManager.processException(PhotoPostedView.this, e, snsId, userId);
				} catch (InvalidResponseException e)
				{
					ExceptionManager.processException(PhotoPostedView.this, e, snsId, userId);
				}

				if (result == 1)
				{
					Logging.d("PhotoPostedView", "deleteFeedComment result " + result);
					mHandler.post(doDeleteFinish);
				} else if (result == 0)
				{
					mHandler.post(doDeleteStop);
				}

			}
		});

		mThreadDelete.start();

	}

	private boolean isSelectAll = false;
	private boolean isDeleteMode = false;
	private boolean isMultiselectMode = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back steps out one mode at a time. Delete mode unchecks the boxes and returns to
			// multiselect. Multiselect hides the boxes, restores the comment bar and hides the
			// right title button. Only with neither mode set does the activity handle Back
			// normally.
			if (isDeleteMode)
			{
				Logging.d("PhotoPostedView", "onKeyDown  isDeleteMode in");
				for (int i = 0; i < wallLayout.getChildCount(); i++)
				{
					CheckBox check = (CheckBox) wallLayout.getChildAt(i).findViewById(R.id.checkbox);
					check.setChecked(false);
				}
				isDeleteMode = false;
				isMultiselectMode = true;
				mTitle.getRightButton().setVisibility(View.VISIBLE);
				return true;
			} else if (isMultiselectMode)
			{
				Logging.d("PhotoPostedView", "onKeyDown  isMultiselectMode in");
				findViewById(R.id.comment_layout).setVisibility(View.VISIBLE);

				for (int i = 0; i < wallLayout.getChildCount(); i++)
				{
					CheckBox check = (CheckBox) wallLayout.getChildAt(i).findViewById(R.id.checkbox);
					check.setVisibility(View.GONE);
				}

				isMultiselectMode = false;
				mTitle.getRightButton().setVisibility(View.INVISIBLE);
				hideCmdBarLayout();
				return true;
			} else
			{
				return super.onKeyDown(keyCode, event);
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private int cnt = 1;

	@Override
	public void onLoadMediaComment(final MediaComment mediaComment)
	{

		// May be called once per comment from the facade or from mediaCommentAdded. Each call
		// fetches the avatar on its own thread, caches it, then builds and inserts the view on the
		// UI thread through mHandler.
		Thread tempThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				Logging.d("onloadmediaComments", "onloadmediaComments/ mediaComment.getOwnerId()=="
						+ mediaComment.getOwnerId() + "    mediaComment.getAvatarUrl()==" + mediaComment.getAvatarUrl());
				Bitmap bitmap = profileFacade.getProfileAvatar(snsId, userId, mediaComment.getOwnerId(),
						mediaComment.getAvatarUrl());

				synchronized (avatarMap)
				{
					avatarMap.put(mediaComment.getOwnerId(), bitmap);
				}
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{

						// createCommentView finds the avatar just cached in avatarMap, so it skips
						// its own fetch.
						final View commentView = createCommentView(mediaComment, R.layout.photo_comment_list_item,
								wallLayout);

						commentView.setTag(mediaComment);

						synchronized (this)
						{
							// 추가해야 하는 위치 지정하기
							int pos = findLocation(mediaComment);
							if (mediaComment != null)
							{

								String commentId = mediaComment.getCommentId();
								// Duplicate ids are skipped, so reloading page 1 on resume does
								// not repeat comments.
								if (!commentList.containsKey(commentId))
								{
									if (isAppendMode)
									{
										lastcomment = commentList.size();
										Logging.d("lastComment!!!!!!!!!!", "lastComment==" + lastcomment);
										wallLayout.addView(commentView, pos);
										isAppendMode = false;
									} else
									{
										wallLayout.addView(commentView, pos);
									}
									commentList.put(commentId, mediaComment);
								}

							}
							Logging.d("TAG", "cnt:" + cnt);
							// The More layout follows btncheck as it stands when this comment is
							// inserted. The click listener is attached again each time the button
							// is shown.
							if (btncheck == false)
							{
								Logging.d("morebtn gone1", "morebtn gone1");
								findViewById(R.id.more_layout).setVisibility(View.GONE);
								Logging.d("morebtn gone2", "morebtn gone2");
							} else if (btncheck == true)
							{
								Logging.d("morebtn visible1", "morebtn visible1");
								findViewById(R.id.more_layout).setVisibility(View.VISIBLE);
								Button moreExpandable = (Button) findViewById(R.id.more_comment_btn);
								moreExpandable.setOnClickListener(moreButtonOnClickListener());
								moreExpandable.setFocusable(true);
								moreExpandable.setClickable(true);
								moreExpandable.setEnabled(true);
							}
						}// synch

					}
				});
			}
		});
		tempThread.start();
	}

	@Override
	public void onMediaCommentListStarted()
	{
	}

	// 서버 상의 commentlist를 기기 내 에서의 정렬 순서와 비교하여 적당한 위치를 리턴하는 함수
	private int findLocation(MediaComment mediaComment)
	{
		// Children are kept in ascending publish order. Say the shown times are 10:00 and 10:05
		// and a new comment has 10:03. Child 0 is earlier, child 1 is later or equal, so it
		// returns 1 and the new view lands between them. A comment with the same time goes before
		// the existing one.
		int size = wallLayout.getChildCount();
		for (int i = 0; i < size; i++)
		{
			MediaComment preComment = (MediaComment) wallLayout.getChildAt(i).getTag();
			if (preComment.getPublished().compareTo(mediaComment.getPublished()) >= 0)
			{
				return i;
			}
		}
		return size;
	}

	@Override
	public void onMediaCommentListFinished(boolean hasNextPage)
	{
		Logging.d("onCreate", "onMediaCommentListStarted====" + mediaFile.getCommentCnt());
		Logging.d("finished", "hasNextPage:" + hasNextPage + "pagenum:" + pageNum);
		try
		{
			// Both branches store hasNextPage in btncheck; the More button only changes when the
			// next comment is inserted.
			if (hasNextPage == true)
			{
				btncheck = hasNextPage;
				Logging.d("in hasNextpage", "in hasNextpage!!");
			} else
			{
				btncheck = hasNextPage;
				Logging.d("out hasNextpage", "out hasNextpage!!");
			}
		}

		finally
		{
			// The callback may run off the UI thread, so the spinner is hidden through
			// runOnUiThread. The finally block makes sure that always happens.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (progress != null)
						if(progress.getVisibility() == View.VISIBLE)progress.setVisibility(View.GONE);
				}
			});
		}

	}

	@Override
	public void onMediaCommentListFail(Exception e)
	{
		// Hides the spinner on the UI thread, then passes the error to ExceptionManager.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (progress != null)
				{
					if (progress.getVisibility() == View.VISIBLE)

						progress.setVisibility(View.GONE);
				}
			}
		});

		ExceptionManager.processException(this, e, snsId, userId);
		e.printStackTrace();
	}

	private void hideKeypad()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.edit_photo_comment)).getApplicationWindowToken(), 0);
	}

	@Override
	public void mediaCommentAdded(MediaComment mediaComment)
	{
		Logging.d("send Test!!!!!", "success");
		// Clears the input and hides the keypad. The new comment then goes through
		// onLoadMediaComment, so it is sorted and de-duplicated like fetched comments.
		mHandler.post(clearEditText);

		hideKeypad();

		Logging.d("Test", "mediaCommentAdded:" + mediaComment.getCommentId());
		onLoadMediaComment(mediaComment);
	}

	@Override
	public void mediaCommentRemoved(String commentId)
	{
		// Only logged; views are removed through doDeleteFinish, not here.
		Logging.d("Test", "mediaCommentRemoved:" + commentId);
	}

	@Override
	public void mediaCommentAddFailed(Exception e)
	{
		// On failure the typed text is cleared as well, and a toast reports the failed upload.
		mHandler.post(clearEditText);
		hideKeypad();
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(PhotoPostedView.this, R.string.noti_upload_fail, Toast.LENGTH_SHORT).show();
			}
		});

	}

	private View.OnClickListener moreButtonOnClickListener()
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Each click asks for the next page: the first click requests page 2. The button
				// stays disabled until an inserted comment finds btncheck true and enables it
				// again.
				pageNum++;
				((Button) findViewById(R.id.more_comment_btn)).setEnabled(false);
				Logging.d("more on click", "more on click!! pageNum===" + pageNum);
				refresh(pageNum);
			}

		};
	}
}
