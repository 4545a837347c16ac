/*
 * Shows one posted photo picked by the intent's sns_id, user_id and media_id extras. The feed
 * facade supplies the album name for the title, and the media facade supplies the photo bitmap. A
 * comment icon and a Comment command start view intents. An account listener is registered at the
 * end of onCreate and removed in onDestroy.
 */
package com.lge.sns.client.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.util.Logging;

public class PhotoViewActivity extends Sns_Lime_Common_Activity {
	static private SnsManager snsManager = SnsManager.getInstance();

	private AccountUpdateListener mAccountUpdateListener;

	private String snsId;
	private String userId;
	private String fileId;
	private ImageView photoView;
	private TextView publishedView;
	private TextView posted_image_title;
	private IAccountFacade accountFacade;
	private MediaFile mediaFile;
	private IMediaFacade mediaFacade;
	private IFeedFacade feedFacade;
	private Display display = null;
	private ImageView iconPhotoComment;

	private LayoutInflater mInflater;
	private LinearLayout mMainLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMainLayout = (LinearLayout) getMainLayout();
		mInflater = LayoutInflater.from(this);

		if (mMainLayout.getChildCount() != 0) {
			mMainLayout.removeAllViews();
		}
		mMainLayout.addView(mInflater.inflate(R.layout.media_photo_posted,
				mMainLayout, false));

		// This replaces the window content with a fresh copy of the same layout, so the view
		// lookups below resolve against that copy.
		setContentView(R.layout.media_photo_posted);
		Intent intent = getIntent();

		snsId = intent.getStringExtra("sns_id");
		userId = intent.getStringExtra("user_id");
		fileId = intent.getStringExtra("media_id");

		photoView = (ImageView) this
				.findViewById(R.id.item_posted_image_orginal);
		publishedView = (TextView) this.findViewById(R.id.posted_published);
		posted_image_title = (TextView) this
				.findViewById(R.id.posted_image_title);
		iconPhotoComment = (ImageView) this.findViewById(R.id.icon_photo_comment); 
		// Needs the sns_id extra, since equals is called on it. Only "fb" swaps in its own comment
		// icon.
		if (this.snsId.equals("fb")) {
			iconPhotoComment.setImageResource(R.drawable.port_facebook_comment_face);
		}

		display = getWindowManager().getDefaultDisplay();
		mediaFacade = snsManager.getMedia(this);
		feedFacade = snsManager.getFeeds(this);

		// The title shows the attachment's folder name only when the item is found. Otherwise the
		// title is left as it was.
		FeedAttachment attachItem = feedFacade.getFeedAttachmentItem(snsId,
				userId, fileId);
		if (attachItem != null) {
			Logging.v("attachItem.getFolderId()", attachItem.getFolderId());
			Logging.v("attachItem.getFolderName()", attachItem.getFolderName());

			mTitle.setTitleText(attachItem.getFolderName());
		}

		try {
			// Without media_id, neither the photo nor the icon click handler is set up. A
			// NullPointerException inside this block is printed and onCreate continues.
			if (fileId != null) {
				Bitmap bm = mediaFacade.getAttachmentPhoto(snsId, fileId);
				if (bm != null) {
					photoView.setImageBitmap(bm);
				}
				iconPhotoComment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Logging.d("PhotoViewActivity", "iconPhotoComment click");
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.putExtra("user_id", userId);
						// Opens whatever view activity handles mediaFile's URI and passes user_id
						// along with it.
						i.setData(mediaFile.getUri());
						startActivity(i);
					}
				});

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		setCommandBar();

		accountFacade = snsManager.getAccount(this);
		mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
		accountFacade.addAccountListener(mAccountUpdateListener);
	}

	private void setCommandBar() {

		addCmdItem(getString(R.string.comment),
				new View.OnClickListener() {
					public void onClick(View v) {
						// Starts a bare ACTION_VIEW intent that carries no data or extras.
						Intent i = new Intent(Intent.ACTION_VIEW);
						startActivity(i);
					}
				});

		invalidateCmdBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Checked for null so teardown skips removal when onCreate stopped before the listener was
		// added.
		if (mAccountUpdateListener != null) {
			accountFacade.removeAccountListener(mAccountUpdateListener);
		}
	}
}
