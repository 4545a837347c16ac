/*
 * Shows a single feed entry: the author's avatar, the author name styled by service followed by
 * the post text, and a relative publish time with its source. onCreate first works out the
 * service, user and owner ids, either from intent extras or, for a VIEW intent with data, from the
 * contact row the URI points at. It then opens the login screen if that service is not logged in.
 * Finally it inflates the status layout and fills it from the Parcelable feed extra, leaving it
 * empty when that extra is absent.
 */
package com.lge.sns.client.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.profile.ContactData;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.Date;

public class StatusDetailActivity extends Sns_Lime_Common_Activity {

	private Intent intent = null;

	private ImageView avatar = null;
	private TextView status = null;
	private TextView published = null;

	private LayoutInflater mInflater;

	private Feed feed = null;

	private String mSnsId;
	private String mUserId;
	private String mOwnerId;

    private IAccountFacade mAccountManager;
    private IProfileFacade mProfileFacade;
    private LinearLayout mMainLayout;
    private static SnsManager snsManager = SnsManager.getInstance();


	@Override
	public void onCreate(Bundle savedInstanceState) {
        setTitleBarStyle(0);
		super.onCreate(savedInstanceState);

        mAccountManager = snsManager.getAccount(this);
        mProfileFacade = snsManager.getProfile(this);

		intent = getIntent();
		// A VIEW intent without data carries the same extras as any other launch. With data, the
		// service id comes from the URI's MIME type and the owner id from the contact row's data1.
		// Both user and owner ids stay null when no contact row is found.
		if ("android.intent.action.VIEW".equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri == null) {
				mSnsId = intent.getStringExtra("sns_id");
				mUserId = intent.getStringExtra("user_id");
				mOwnerId = intent.getStringExtra("friends_id");
			} else {
				mSnsId = Global.getSnsIdByMimeType(getContentResolver().getType(uri));
				ContactData data = mProfileFacade.getContactData(mSnsId, uri);
				Logging.d("SU22", "ContactData " + data + ", uri=" + uri.toString());
				if (data != null) {
					mUserId = mAccountManager.getUserId(mSnsId, true);
					mOwnerId = data.getData1();
				}
			}

			// Check if the user is logged in
			if (mAccountManager.checkLogIn(mSnsId, true) != 1) {
				Intent loginIntent = new Intent(UIConst.getSnsLoginAction(mSnsId));
				loginIntent.putExtra("sns_id", mSnsId);
				loginIntent.putExtra("from_module", "ProfileView");
				startActivityForResult(loginIntent, 2002);
			}
		} else {
			mSnsId = intent.getStringExtra("sns_id");
			mUserId = intent.getStringExtra("user_id");
			mOwnerId = intent.getStringExtra("friends_id");
		}

		feed = (Feed) intent.getParcelableExtra("feed");

		mMainLayout = getMainLayout();
		mInflater = LayoutInflater.from(this);

		// Clears any views already in the main layout so that only this screen's status layout
		// remains.
		if( ( mMainLayout.getChildCount() ) != 0 )
			mMainLayout.removeAllViews();


		mTitle.setTitleBackground(UIConst.getTitleResourceId(mSnsId));
		mTitle.setTitleIcon(mSnsId);

		mMainLayout.addView(mInflater.inflate(R.layout.status_detail, mMainLayout,false));

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.account_custom_title);
		hideCmdBarLayout();

		avatar = (ImageView) findViewById(R.id.status_avatar);
		status = (TextView) findViewById(R.id.status_detail);
		published = (TextView) findViewById(R.id.status_published);

		if (feed != null) {

			Bitmap bmp = mProfileFacade.getProfileAvatar(mSnsId, mUserId, mOwnerId, feed.getAvatarUrl());

			avatar.setImageBitmap(bmp);

			String dpName = feed.getDisplayName();
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

			// If displayname is null. It show username info.
			if(Util.isEmpty(dpName))
				dpName =feed.getUserName();

			// The name spans end before the appended space, e.g. "Ann" gives "Ann " with spans
			// over 0 to 3. fb and ms share one color, tw gets another, and any other id is bold
			// only.
			if (dpName!= null && dpName.trim().equals("") == false) {
				stringBuilder.append(dpName + " ");
				if( mSnsId.equals("fb")){
					stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59,89,152)), 0, dpName.length(), 256);
				} else if ( mSnsId.equals("tw") ) {
					stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(30,168,215)), 0, dpName.length(), 256);
				} else if ( mSnsId.equals("ms")) {
					stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59,89,152)), 0, dpName.length(), 256);
				}
				stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, dpName.length(), 256);
			}
			stringBuilder.append(feed.getContent());
			status.setText(stringBuilder);
			Date feedTime = feed.getPublished();
			if(feedTime != null) {
				String pubDt;
				// A feed with a nonzero _Id passes its published time as both times; otherwise the
				// current time is passed as the second time.
				if( feed.get_Id() != 0 ) {
					pubDt = Util.getRelativeTimeSpanString(this, feedTime, (Date)feedTime, mSnsId );
				} else {
					Date toTime = new Date(System.currentTimeMillis());
					pubDt = Util.getRelativeTimeSpanString(this, feedTime, (Date)toTime, mSnsId );
				}
				String myString = pubDt;
				if (Util.isEmpty(feed.getSource()) == false) {
					myString += " via ";
					myString += feed.getSource();
				}
				published.setText(myString);
			}
		}

	}
}
