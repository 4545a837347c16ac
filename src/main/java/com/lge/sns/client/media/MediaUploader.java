/*
 * Shares one image or video handed over by an intent: it picks the media source, rejects input it
 * cannot handle, shows a thumbnail with a caption box, and passes the media to the media facade
 * when Share is pressed. onCreate resolves the source and, for a SEND action with no login, starts
 * a login activity whose result (request 1002) resumes at afterLoginProcess. afterLoginProcess
 * resolves the user, builds the views and command bar, and registers an account listener that
 * onDestroy removes. initData and initVideoData fill the shared title, contentLength and
 * contentType fields.
 */
package com.lge.sns.client.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.cc.Sns_Lime_Common_PopupDialog;
import com.lge.sns.client.common.EditComment;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.FileUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.File;
import java.io.IOException;

/**
 * Of the upload callbacks, only onMediaPartUploaded does any work; it advances the loading dialog.
 */
public class MediaUploader extends Sns_Lime_Common_Activity implements
		View.OnClickListener, IMediaFacade.MediaUploadCallback {
	private static SnsManager snsManager = SnsManager.getInstance();
	protected String TAG = "MediaUploadActivity";
	/**
	 * Columns are read by position 0, 1, 2 in initData, so reordering this array changes which
	 * value lands in title, contentLength and contentType.
	 */
	static String[] IMAGE_PROJECTION = new String[] { "title",
			"_size", "mime_type", };
	/**
	 * Read by position in initVideoData, in the same order as IMAGE_PROJECTION.
	 */
	static String[] VIDEO_PROJECTION = new String[] { "title",
			"_size", "mime_type", };

	protected String snsId;
	private String title;
	private int contentLength;
	private String contentType;
	private String extraId;

	public EditComment mStatusView;
	protected TextView mText;

	private Uri dataUri;
	private Uri videoUri;
	private Uri videoThumbnailUri;
	private ImageView mediaThumb;
	private Bitmap photoBitmap;

	private Profile mProfile;
	private IAccountFacade mAccounManager;
	private AccountUpdateListener mAccountUpdateListener;
	private IProfileFacade mProfileManager;
	private IMediaFacade mediaFacade;

	private ImageView mImageView;
	private LinearLayout mMainLayout;
	private LayoutInflater mInflater;
	private int login;
	private String userId;
	private Sns_Lime_Common_PopupDialog progressDialog = null;
	/**
	 * Caps the caption length through the LengthFilter built in initView. A subclass must change
	 * it before initView runs.
	 */
	protected int maxLength = 100;
	protected Intent intent;
	private ProgressBar progress = null;
	/**
	 * Set when the intent carries TAKE_PICTURE_PICKED. It makes uploadImage add a "?delete" query
	 * and makes onDestroy delete the dataUri row.
	 */
	private boolean isTakenPic = false;

	/**
	 * The command buttons use their own listeners from createCommandLine, and this switch matches
	 * no view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitleBarStyle(0);

		super.onCreate(savedInstanceState);

		mInflater = LayoutInflater.from(this);
		mMainLayout = (LinearLayout) getMainLayout();

		// Clearing first keeps exactly one media_upload layout inside the main layout.
		if (mMainLayout.getChildCount() != 0) {
			mMainLayout.removeAllViews();
		}

		// getParent() is null only when this activity is not embedded in a parent activity. Only
		// then does it own a window title it can customise and a title progress bar.
		if (getParent() == null) {
			mMainLayout.addView(mInflater.inflate(R.layout.media_upload,
					mMainLayout, false));
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.account_custom_title);
			progress = (ProgressBar) findViewById(R.id.account_custom_title_progress);
		} else {
			mMainLayout.addView(mInflater.inflate(R.layout.media_upload,
					mMainLayout, false));
		}

		this.mProfileManager = SnsManager.getInstance().getProfile(this);

		// finish() does not end onCreate, so the return is what stops the later steps from running
		// without a profile facade.
		if (mProfileManager == null) {
			Logging.e(TAG, "invalid profile handle : " + mProfileManager);
			finish();
			return;
		}

		userId = intent.getStringExtra("user_id");
		mAccounManager = SnsManager.getInstance().getAccount(this);
		dataUri = (Uri) intent.getData();
		photoBitmap = (Bitmap) intent.getParcelableExtra("bitmap");

		if (intent.getStringExtra("uri_video_thumbnail") != null) {
			videoThumbnailUri = Uri.parse(intent
					.getStringExtra("uri_video_thumbnail"));
		}
		if (intent.getStringExtra("uri_video") != null) videoUri = Uri
				.parse(intent.getStringExtra("uri_video"));

		// Source order: the intent data URI or a "bitmap" extra first, then the SEND stream extra,
		// then a "person_uri" string. A person_uri is used only when both earlier sources are
		// empty.
		if (photoBitmap == null && dataUri == null) {
			dataUri = (Uri) intent.getExtras().getParcelable("android.intent.extra.STREAM");

			if (dataUri != null) {
				Logging.d(TAG, "dataUri2=" + dataUri.toString());
			}

			if (dataUri == null && intent.getStringExtra("person_uri") != null) {
				dataUri = Uri.parse(intent.getStringExtra("person_uri"));
			}
		}

		if (intent.hasExtra("TAKE_PICTURE_PICKED")) {
			isTakenPic = true;
		}

		if(intent.hasExtra("extra_id")){
			extraId = intent.getStringExtra("extra_id");
		}else{
			extraId= null;
		}

		// for checking not supported case
		Object lm_oUri = intent.getExtras().get("android.intent.extra.STREAM");
		String lm_oUriString = (lm_oUri == null) ? "" : lm_oUri.toString();
		String lm_oType = intent.getType();

		if (lm_oUriString.contains("file://") && lm_oType != null && !lm_oType.contains("image")) {
			Logging.i(TAG, "this is not an image file!");
			Toast.makeText(this, R.string.not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		// for checking not supported case end

		// for checking not supported case
		try {
			// Content URIs must end in an integer id: .../images/media/42 passes,
			// .../images/media/abc is refused. If getScheme() returns null, equals throws, and the
			// catch below finishes without a toast.
			if (dataUri != null
					&& dataUri.getScheme().equals("content")
					&& !isIntNumber(dataUri.getLastPathSegment())) {
				Toast.makeText(this, R.string.not_supported, Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}
		} catch (NullPointerException e) {
			finish();
			return;
		}
		// for checking not supported case end

		if (dataUri != null && !initData(dataUri)) {
			finish();
			return;
		}

		// An empty or null snsId falls back to "fb". This value drives the title background, the
		// title icon and the login action below.
		if (Util.isEmpty(snsId)) {
			snsId = "fb";
		} else {
			Logging.d("UpLoadStats", "step2");
		}

		mTitle.setTitleText(getString(R.string.media_upload_photo));
		mTitle.setTitleBackground(UIConst.getTitleResourceId(snsId));
		mTitle.setTitleIcon(snsId);

		TextView lm_txtTitleView = mTitle.getTitleTextView();
		lm_txtTitleView.setSingleLine();
		lm_txtTitleView.setMarqueeRepeatLimit(-1);
		lm_txtTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		lm_txtTitleView.setSelected(true);

		String resultType = intent.getAction();
		// Only SEND checks the login. checkLogIn returning 0 hands control to authLogIn, and
		// onActivityResult case 1002 continues the flow. Other actions leave login at 0, so
		// onResume never focuses the caption for them.
		if (Intent.ACTION_SEND.equals(resultType)) {
			login = mAccounManager.checkLogIn(snsId, true);
			if (login == 0) {
				authLogIn();
				return;
			}
		}

		Logging.d("onCreate", "after authLogIn");

		afterLoginProcess();
	}

	/**
	 * Must run after login, because retrieveMainAccount reads the session user. initView has to
	 * come before createCommandLine, which uses mediaThumb and mStatusView found there.
	 */
	protected void afterLoginProcess() {
		if (Util.isEmpty(userId)) {
			AccountInfo lm_oAccount = retrieveMainAccount();
			if (lm_oAccount == null) {
				finish();
				return;
			}
			userId = lm_oAccount.getUserId();
		}

		// Runs before any view is built, using the snsId and userId resolved above.
		ExceptionManager.processEnvCheck(this, snsId, userId);

		initView();
		createCommandLine();

		mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
		// Registered only here, so an activity that finished earlier leaves mAccountUpdateListener
		// null. onDestroy checks for that.
		mAccounManager.addAccountListener(mAccountUpdateListener);

	}

	private void authLogIn() {
		// Request code 1002 is the one onActivityResult treats as the login result.
		Intent lm_oIntent = new Intent(UIConst.getSnsLoginAction(snsId));

		lm_oIntent.putExtra("sns_id", snsId);

		lm_oIntent.putExtra("from_module",
				"FromFacebookMediaUpload");
		startActivityForResult(lm_oIntent,
				1002);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mAccountUpdateListener != null) {
			mAccounManager.removeAccountListener(mAccountUpdateListener);
		}

		// A picture taken for this share is deleted from its content provider once the activity is
		// destroyed.
		if(isTakenPic && dataUri != null){
			getContentResolver().delete(dataUri, null, null);
		}

	}

	private void getUserProfile() {
		// The profile is fetched off the UI thread into mProfile. Request 2 in onActivityResult
		// depends on it and finishes if it has not arrived. Server and response failures go to
		// ExceptionManager.
		new Thread(new Runnable() {
			public void run() {
				try {
					mProfile = mProfileManager.getProfile(snsId, userId,
							userId);

					if (mProfile == null) {
						Logging.e(TAG, "invalid profile ID : ");
						finish();
					}
				} catch (ServerConnectFail e) {
					ExceptionManager.processException(MediaUploader.this, e,
							snsId, userId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(MediaUploader.this, e,
							snsId, userId);
				}
			}
		}).start();
	}

	protected void initView() {
		getUserProfile();
		mText = (TextView) findViewById(R.id.text_length);
		mStatusView = (EditComment) findViewById(R.id.myStatus);
		float lm_nDensity = Util.getDensity(this);
		// Density 1 gives 4 caption lines and 1.5 gives 5. Any other density keeps the layout's
		// own limit.
		if (lm_nDensity == 1) mStatusView.setMaxLines(4);
		else if (lm_nDensity == 1.5) mStatusView.setMaxLines(5);

		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		mStatusView.setFilters(FilterArray);
		Logging.d("UpLoadStats", "step8");
		mImageView = (ImageView) findViewById(R.id.link_photo);
		mediaThumb = (ImageView) findViewById(R.id.media_thumb);

		mediaFacade = SnsManager.getInstance().getMedia(this);

		// The caption is pre-filled from the "caption" extra. The upload methods write the final
		// text back into this extra.
		if (intent.getExtras().containsKey("caption")) {
			mStatusView.setText(intent.getStringExtra("caption"));
		} else {
			mStatusView.setText("");
		}
	}

	/**
	 * Exactly one Share path is added: the in-memory bitmap, else an image URI (only when videoUri
	 * is null and initData accepts dataUri), else a video. Cancel is always added. When no branch
	 * applies, only Cancel appears.
	 */
	private void createCommandLine() {
		Logging.d(TAG, "createCommandLine() : photoBitmap = " + photoBitmap);

		clearCmdItem();

		Logging.d(TAG, "createCommandLine() : photoBitmap = " + photoBitmap);
		if (photoBitmap != null) {
			// The bitmap is scaled to an 82x82 thumbnail without filtering. The full photoBitmap
			// is what gets uploaded.
			mediaThumb
					.setImageBitmap(Bitmap
							.createScaledBitmap(
									photoBitmap,
									82,
									82,
									false));

			addCmdItem(getString(R.string.share),
					new View.OnClickListener() {
						public void onClick(View v) {
							Toast.makeText(MediaUploader.this,
									R.string.toast_photowillbeuploaded,
									Toast.LENGTH_SHORT).show();

							// The activity finishes right after the upload call returns.
							uploadBitmapImage();
							finish();
						}
					});
		} else if (videoUri == null && initData(dataUri)) {
			if (dataUri != null) {
				Bitmap bitmap = null;

				Logging.d(TAG, "createCommandLine() : dataUri.toString() = "
						+ dataUri.toString() + "\n ### dataUri.getScheme() = "
						+ dataUri.getScheme() + "\n ### dataUri.getLastPathSegment() = "
						+ dataUri.getLastPathSegment());

				// Content and file URIs both go through FileUtil.getBitmapFromFile, and http URIs
				// are downloaded. Any other scheme leaves bitmap null, which finishes below.
				if (dataUri.getScheme().equals("content")) {
					bitmap = FileUtil.getBitmapFromFile(dataUri,
							MediaUploader.this);
				} else if (dataUri.getScheme().equals("file")) {
					bitmap = FileUtil.getBitmapFromFile(dataUri,
							MediaUploader.this);
				} else if (dataUri.getScheme().equals("http")) {
					bitmap = FileUtil.getBitmapFromHTTP(dataUri.toString());
				}
				Logging.d(TAG, "bitmap = " + bitmap);

				if (mediaThumb == null || bitmap == null) {
					finish();
					return;
				}
				mediaThumb.setImageBitmap(bitmap);
			}
			addCmdItem(getString(R.string.share),
					new View.OnClickListener() {
						public void onClick(View v) {
							Toast.makeText(MediaUploader.this,
									R.string.toast_photowillbeuploaded,
									Toast.LENGTH_SHORT).show();

							uploadImage();
							finish();
						}
					});
		} else if (initVideoData(videoUri)) {
			if (videoThumbnailUri != null) {
				mediaThumb.setImageURI(videoThumbnailUri);
			}
			addCmdItem(getString(R.string.share),
					new View.OnClickListener() {
						public void onClick(View v) {
							uploadVideo();
							finish();
						}
					});
		}

		addCmdItem(getString(R.string.cancel),
				new View.OnClickListener() {
					public void onClick(View v) {
						doRevertAction();
					}
				});

		invalidateCmdBar();
	}

	/**
	 * "42" and "-3" give true. "abc", "" and "99999999999" (beyond int range) give false. A null
	 * segment also gives false, because parseInt(null) throws NumberFormatException.
	 */
	protected boolean isIntNumber(String nStr) {
		boolean b = false;
		try {
			Integer.parseInt(nStr);
			b = true;
		} catch (NumberFormatException ex) {
		}
		return b;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// login is 1 only after a successful login result (request 1002) or when checkLogIn
		// returned 1.
		if (login == 1) {
			mStatusView.requestFocus();
		}
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent oData) {
		switch (nRequestCode) {
		// Request 2 posts the caption text as the profile status. It needs mProfile from the
		// background fetch in getUserProfile.
		case 2:
			if (nResultCode == Activity.RESULT_OK) {
				try {
					Logging.i(TAG, ">> request edit :"
							+ mStatusView.getText().toString());

					if (mProfile == null) {
						Logging.e(TAG, "invalid profile ID : ");
						finish();
						break;
					}
					mProfileManager.updateProfileStatus(mProfile.getSnsId(),
							mProfile.getUserId(), mStatusView.getText()
									.toString());

					setResult(Activity.RESULT_OK);
					Toast.makeText(this, R.string.conprof_profileUpdatedToast,
							Toast.LENGTH_SHORT).show();

				} catch (ServerConnectFail e) {
					ExceptionManager.processException(this, e, snsId, userId);
				} catch (InvalidResponseException e) {
					ExceptionManager.processException(this, e, snsId, userId);
				}
			} else {
				finish();
			}
			break;
		// Request 1001 uploads the current dataUri image on RESULT_OK. Either way the activity
		// finishes.
		case 1001:
			if (nResultCode == Activity.RESULT_OK) {
				uploadImage();
				finish();
			} else {
				finish();
			}
			break;
		case 1002:
			if (nResultCode == Activity.RESULT_OK) {
				login = 1;
				afterLoginProcess();
			} else {
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning false tells Android not to show an options menu.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		// Back acts like Cancel. Other keys return false without calling super, so this method
		// consumes none of them.
		case KeyEvent.KEYCODE_BACK:
			doRevertAction();
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	private void doRevertAction() {
		setResult(Activity.RESULT_CANCELED);
		hideKeypad();
		finish();
	}

	private void hideKeypad() {
		// Uses the caption view's window token, so mStatusView has to be set by initView first.
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mStatusView.getApplicationWindowToken(),
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Returns true when the URI can be uploaded. Content URIs must return a row whose mime type
	 * has no "drm"/"DRM". File URIs must lie outside the app's data directory. Http is always
	 * accepted. A null or empty URI, or another scheme, shows a toast and finishes. A content
	 * query with no row, or a null cursor, gives false without a toast.
	 */
	private boolean initData(Uri data) {

		// for debugging
		if (data != null) Logging.d(TAG, "initData() : data.getScheme() = " + data.getScheme());

		if (data != null && data.toString().length() > 0) {
			if (data.getScheme().equals("content")) {
				try {
					Cursor c = getContentResolver().query(data,
							IMAGE_PROJECTION, null, null, null);

					if (c != null) {
						try {
							if (c.moveToNext()) {
								int col = 0;
								title = c.getString(col++);
								contentLength = c.getInt(col++);
								contentType = c.getString(col++);

								// DRM content is not supported
								if (contentType != null
										&& (contentType.contains("drm") || contentType
												.contains("DRM"))) {
									Toast.makeText(this,
											R.string.not_supported,
											Toast.LENGTH_SHORT).show();
									c.close();
									return false;
								}
								return true;
							}
						} finally {
							c.close();
						}
					}
				} catch (Exception e) {
					Toast.makeText(this, R.string.not_supported,
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			else if (data.getScheme().equals("file")) {
				if (isAppDataFile(data)) {
					Toast.makeText(this, R.string.not_supported,
							Toast.LENGTH_SHORT).show();
					return false;
				}
				return true;
			} else if (data.getScheme().equals("http")) {
				return true;
			} else {
				Toast.makeText(this, R.string.media_unable_to_find_photo,
						Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			Toast.makeText(this, R.string.media_unable_to_find_photo,
					Toast.LENGTH_LONG).show();
			finish();
		}
		return false;
	}

	/**
	 * Canonical paths resolve ".." and symlinks. With dataDir /data/data/x, a URI path
	 * /data/data/x/../x/f becomes /data/data/x/f and is treated as app data. Appending the
	 * separator keeps /data/data/xy from matching. A null path or an IOException is treated as app
	 * data, so the file is refused.
	 */
	private boolean isAppDataFile(Uri data) {
		String path = data.getPath();
		if (path == null) {
			return true;
		}
		try {
			String filePath = new File(path).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir)
					.getCanonicalPath();
			return filePath.equals(dataDir)
					|| filePath.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Fills the same three fields as initData from the video row. A null cursor shows a toast and
	 * finishes. An empty cursor or a null URI returns false silently.
	 */
	private boolean initVideoData(Uri data) {
		if (data != null) {
			Logging.w("Test", data.toString());
			Cursor c = getContentResolver().query(data, VIDEO_PROJECTION, null,
					null, null);
			if (c != null) {
				try {
					if (c.moveToNext()) {
						int col = 0;
						title = c.getString(col++);
						contentLength = c.getInt(col++);
						contentType = c.getString(col++);
						return true;
					}
				} finally {
					c.close();
				}
			} else {
				Toast.makeText(this, R.string.media_unable_to_find_photo,
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// The dialog is kept in progressDialog so onMediaPartUploaded can advance it.
			progressDialog = new Sns_Lime_Common_PopupDialog.Builder(this).setDialogType(
					3).setMessage(
					getString(R.string.loading)).create();
			return progressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	private void uploadBitmapImage() {
		String title1 = mStatusView.getText().toString();

		// for debugging
		Logging.d(TAG, "uploadBitmapImage() : title1 = " + title1);
		// Overwrites the type left by initData, because the in-memory bitmap has no provider row.
		contentType = "image/jpeg";

		intent.putExtra("caption", title1);
		mediaFacade.uploadMediaFile(snsId, userId, null, photoBitmap, title1,
				this, null, intent, extraId);

	}

	private void uploadImage() {
		String title2 = mStatusView.getText().toString();

		// for debugging
		Logging.d(TAG, "uploadImage() : title2 = " + title2);

		intent.putExtra("caption", title2);

		try {
			// for debugging
			Logging.d(TAG, "uploadImage() : isTakenPic = " + isTakenPic);

			if (isTakenPic) {
				Uri lm_oNewDataUri = Uri.parse(dataUri.toString() + "?delete");
				mediaFacade.uploadMediaFile(snsId, userId, userId, true, null,
						lm_oNewDataUri, title2, this, null, intent, extraId);
			} else {
				mediaFacade.uploadMediaFile(snsId, userId, userId, true, null,
						dataUri, title2, this, null, intent, extraId);
			}
		} catch (ServerConnectFail e) {
			ExceptionManager.processException(MediaUploader.this, e, snsId,
					userId);
		} catch (InvalidResponseException e) {
			ExceptionManager.processException(MediaUploader.this, e, snsId,
					userId);
		}
	}

	private void uploadVideo() {

		String title3 = mStatusView.getText().toString();

		intent.putExtra("caption", title3);
		try {
			// Same call shape as the URI image upload, with false in the position where
			// uploadImage passes true.
			mediaFacade.uploadMediaFile(snsId, userId, userId, false, null,
					videoUri, title3, this, null, intent, extraId);
		} catch (ServerConnectFail e) {
			ExceptionManager.processException(MediaUploader.this, e, snsId,
					userId);
		} catch (InvalidResponseException e) {
			ExceptionManager.processException(MediaUploader.this, e, snsId,
					userId);
		}
	}

	@Override
	public void onMediaUploadStarted(String fileId, int numberOfPart) {
	}

	@Override
	public void onMediaPartUploaded(String fileId, int partNumber) {
		// Views are touched on the UI thread. Each part adds 1, so a 5-part upload adds 5, and
		// only while the dialog is showing.
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.incrementProgressBy(1);
				}
			}
		});

	}

	@Override
	public void onMediaUploadFinished(String fileId) {
	}

	@Override
	public void onMediaUploadFail(Exception e) {
	}

	/**
	 * Looks up the session user id for snsId, then that account. A null facade or id yields null,
	 * which makes afterLoginProcess finish.
	 */
	private AccountInfo retrieveMainAccount() {
		IAccountFacade accounFacade = snsManager.getAccount(this);
		AccountInfo account = null;
		if (accounFacade != null) {
			String sessionId = accounFacade.getUserId(snsId, true);
			if (sessionId != null) {
				account = accounFacade.getAccount(snsId, sessionId);
			}
		}
		return account;
	}
}
