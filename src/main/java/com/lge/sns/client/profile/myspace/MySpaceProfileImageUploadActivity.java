/*
 * Screen that previews an image passed in as the launching intent's data URI and, when its photo
 * button is pressed, hands that image's file path back to the caller. onCreate builds the layout,
 * reads the path and display name from the media provider, then builds the command bar. The upload
 * itself is left to whoever started the activity for a result. The caller receives media_id,
 * sns_id and user_id extras on the same intent it sent.
 */
package com.lge.sns.client.profile.myspace;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.util.Logging;

public class MySpaceProfileImageUploadActivity extends Sns_Lime_Common_Activity {

	private LinearLayout mMainLayout;
	private LayoutInflater mInflater;

	private ImageView imMyPhoto = null;
	private TextView tFileName = null;

	private String mUserId;
	private String mSnsId;
	public boolean isMyProf = false;

	private Intent intent = null;
	
	private String photoFileFullName;
	private String photoFileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setTitleBarStyle(4);

		super.onCreate(savedInstanceState);

		initLayout();
		createCommandLine();
	}

	private void initLayout() {

		mMainLayout = getMainLayout();
		mInflater = LayoutInflater.from(this);

		if (mMainLayout.getChildCount() != 0)
			mMainLayout.removeAllViews();

		// When the activity is not embedded in a parent, the window also gets the custom title;
		// both branches inflate the same upload layout.
		if (getParent() == null) {
			mMainLayout.addView(mInflater.inflate(
					R.layout.twitter_media_upload, mMainLayout, false));

			// title - set
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.account_custom_title);

		} else {
			mMainLayout.addView(mInflater.inflate(
					R.layout.twitter_media_upload, mMainLayout, false));
		}

		tFileName = (TextView) findViewById(R.id.twitter_media_fname);
		imMyPhoto = (ImageView) findViewById(R.id.twitter_media_image);

		// Must run before the extras are read below, because setUploadImage is what assigns the
		// intent field.
		setUploadImage();

		mSnsId = intent.getStringExtra("sns_id");
		mUserId = intent.getStringExtra("user_id");

		hideCmdBarLayout();
	}

	/**
	 * Shows the image given by the intent's data URI and reads its
	 * file path and display name.
	 */
	private void setUploadImage() {

		intent = getIntent();
		Uri imageUri = intent.getData();
		if (imageUri != null) {
			imMyPhoto.setBackgroundColor(0xFF0000FF);
			imMyPhoto.setImageURI(imageUri);

			String[] projection = {
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DISPLAY_NAME };
			// Column 0 is the file path (DATA) and column 1 the display name, in the order of the
			// projection. A cursor with no rows leaves both names null.
			Cursor c = getContentResolver().query(imageUri, projection, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					try {
						photoFileFullName = c.getString(0);
						photoFileName = c.getString(1);

						tFileName.setText(photoFileName);
					} finally {
						c.close();
					}
				} else {
					c.close();
				}
			}
		}
	}

	private void createCommandLine() {

		clearCmdItem();
	
		showCmdBarLayout();
		addCmdItem(getString(R.string.media_upload_photo),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						/* Start the Uploading. */
						if(photoFileName != null) {
							Logging.d("SU","Start Uploading....");
							intent.putExtra("media_id", photoFileFullName);
							intent.putExtra("sns_id", mSnsId);
							intent.putExtra("user_id", mUserId);
							
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				});

		invalidateCmdBar();
	}
}
