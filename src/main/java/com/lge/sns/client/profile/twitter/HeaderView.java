/*
 * Builds the header of a Twitter profile screen: avatar, name, status, date, an add-follow button
 * and two tab buttons, Tweets (tab 1) and Info (tab 2). It keeps a reference to the hosting
 * TwitterProfileActivity, reads that activity's CURRENT_TAB, nReq, profile and id fields inside
 * its listeners, and calls processTwitt, processInfo or addFollowing in response. A tab that is
 * already current ignores touches and clicks. The InfoUtil GUI flag picks both the inflated layout
 * and the pressed drawable of the follow button.
 */
package com.lge.sns.client.profile.twitter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.client.profile.ProfileImageView;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

public class HeaderView extends FrameLayout {
	public Button tweetBtn = null;
	public Button infoBtn = null;

	public Context mContext = null;
	public ProfileImageView avatar = null;

	public TextView dName = null;
	public TextView status = null;
	public ImageView snsIcon = null;

	public TextView dt = null;

	public LinearLayout tabLayout = null;

	public QuickSnsBadge quickMainFrame = null;

	private View childView = null;

	private TwitterProfileActivity tAct = null;

	// add friend button
	public ImageView floBtn = null;
	/**
	 * Pressed drawable for floBtn, chosen together with the layout so that it matches the active
	 * GUI style.
	 */
	private int add_friend_pre = 0;

	/**
	 * This constructor only inflates the layout and picks the pressed drawable. The public view
	 * fields keep their null defaults and no listeners are attached.
	 */
	public HeaderView(Context context) {
		super(context);
		mContext = context;
		tAct = (TwitterProfileActivity) mContext;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (!InfoUtil.isOptimusGuiEnabled()) {
			childView = inflater.inflate(R.layout.twitter_profile_header, null);
			add_friend_pre = R.drawable.facebook_btn_add_friend_pre;
		} else {
			childView = inflater.inflate(R.layout.twitter_profile_header_optimus, null);
			add_friend_pre = R.drawable.facebook_btn_add_friend_pre2;
		}
		addView(childView);
	}

	public HeaderView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		// The hosting Context must be a TwitterProfileActivity; any other Context throws
		// ClassCastException.
		tAct = (TwitterProfileActivity) mContext;

		LayoutInflater inflater =
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (!InfoUtil.isOptimusGuiEnabled()) {
			childView = inflater.inflate(R.layout.twitter_profile_header, null);
			add_friend_pre = R.drawable.facebook_btn_add_friend_pre;
			addView(childView);
		} else {
			childView = inflater.inflate(R.layout.twitter_profile_header_optimus, null);
			add_friend_pre = R.drawable.facebook_btn_add_friend_pre2;
			addView(childView);
		}

		// These lookups search the tree that was just added, so they must run after addView.
		tweetBtn = (Button)findViewById(R.id.tweetTabBtn);
		tweetBtn.setText(R.string.twitter_tab_tweets);

		infoBtn = (Button)findViewById(R.id.infoTabBtn);
		infoBtn.setText(R.string.info);

		avatar = (ProfileImageView)findViewById(R.id.avatar);
		dName  = (TextView)findViewById(R.id.twitter_disname);
		status = (TextView)findViewById(R.id.twitter_profile_status);
		dt     = (TextView)findViewById(R.id.twitter_profile_dt);
		floBtn = (ImageView)findViewById(R.id.tw_addflo_btn);

		tabLayout = (LinearLayout)findViewById(R.id.info);
		snsIcon = (ImageView)findViewById(R.id.sns_icon);
		quickMainFrame = (QuickSnsBadge)findViewById(R.id.quick_main_frame);

		// Copies the activity's current profile into a Feed and opens the status screen with it.
		// mProfile must already be loaded when the status is tapped, or this throws
		// NullPointerException.
		status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Feed feed = new Feed();
				feed.setSnsId(tAct.mSnsId);
				feed.setAuthorId(tAct.mUserId);
				feed.setDisplayName(tAct.mProfile.getDisplayName());
				feed.setUserId(tAct.mUserId);
				// The feed is always marked as not coming from a friend.
				feed.setIsFriend(0);
				feed.setContent(tAct.mProfile.getStatus());
				feed.setPublished(tAct.mProfile.getProfileUpdated());
				feed.setAvatarUrl(tAct.mProfile.getAvatarUrl());
				Intent statusIntent = new Intent("com.lge.sns.profile.intent.action.VIEW_STATUS");
				statusIntent.putExtra("sns_id"     , tAct.mSnsId);
				statusIntent.putExtra("user_id"    , tAct.mUserId);
				// friends_id carries the activity's owner id, while user_id carries the id of the
				// profiled user.
				statusIntent.putExtra("friends_id" , tAct.mOwnerId);
				statusIntent.putExtra("feed", feed);
				tAct.startActivity(statusIntent);
			}
		});

		/* TWEETS (tab 1) */
		tweetBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;

				// When the Tweets tab is already current, every event is swallowed: no pressed
				// look appears and the tab is not reloaded.
				if (tAct.CURRENT_TAB == 1) {
					return result;
				}

				// The pressed drawable is shown on down and the normal one on up or cancel. Only a
				// completed up switches to the Tweets tab, so sliding off the button does nothing.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tweetBtn.setBackgroundResource(R.drawable.twitter_profile_tab_pre);
					break;
				case MotionEvent.ACTION_UP:
					tweetBtn.setBackgroundResource(R.drawable.twitter_profile_tab_nor);

					tAct.processTwitt();

					break;
				case MotionEvent.ACTION_CANCEL:
					tweetBtn.setBackgroundResource(R.drawable.twitter_profile_tab_nor);
					break;
				default:
					break;
				}
				// Because every touch is consumed, a tap never triggers the view's own click
				// handling. The click listener below is therefore reached through key presses such
				// as the D-pad centre key.
				return result;
			}

		});

		tweetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logging.d("SU", "wall click..........");

				// Key-driven activation uses the same current-tab guard as the touch path.
				if (tAct.CURRENT_TAB == 1) {
					return;
				}

				tAct.processTwitt();
			}
		});

		tweetBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logging.d("SU", "wallButton focus " + hasFocus);

				// Gaining focus always gives black text, but the selected drawable is applied only
				// to the current tab. On losing focus, the current tab keeps its selected look,
				// while the other tab goes back to the normal drawable and the unselected text
				// colour.
				if(hasFocus) {
					if (tAct.CURRENT_TAB == 1) {
						tweetBtn.setBackgroundResource(R.drawable.twitter_profile_tab_sel);
					}
					tweetBtn.setTextColor(Color.BLACK);
				} else {
					if (tAct.CURRENT_TAB == 1) {
						tweetBtn.setBackgroundResource(R.drawable.twitter_profile_tab_sel);
						tweetBtn.setTextColor(Color.BLACK);
					} else{
						tweetBtn.setBackgroundResource(R.drawable.twitter_profile_tab_nor);
						tweetBtn.setTextColor(Color.rgb(23, 136, 175));
					}
				}
			}
		});

		/* INFO (tab 2) */
		infoBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;

				// Same guard and drawables as the Tweets tab, applied to tab 2, with processInfo
				// called on a completed tap.
				if (tAct.CURRENT_TAB == 2) {
					return result;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					infoBtn.setBackgroundResource(R.drawable.twitter_profile_tab_pre);
					break;
				case MotionEvent.ACTION_UP:
					infoBtn.setBackgroundResource(R.drawable.twitter_profile_tab_nor);

					tAct.processInfo();

					break;
				case MotionEvent.ACTION_CANCEL:
					infoBtn.setBackgroundResource(R.drawable.twitter_profile_tab_nor);
					break;
				default:
					break;
				}
				return result;
			}

		});

		infoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logging.d("SU", "wall click..........");

				if (tAct.CURRENT_TAB == 2) {
					return;
				}

				tAct.processInfo();
			}
		});

		infoBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logging.d("SU", "wallButton focus " + hasFocus);

				if(hasFocus) {
					if (tAct.CURRENT_TAB == 2) {
						infoBtn.setBackgroundResource(R.drawable.twitter_profile_tab_sel);
					}
					infoBtn.setTextColor(Color.BLACK);
				} else {
					if (tAct.CURRENT_TAB == 2) {
						infoBtn.setBackgroundResource(R.drawable.twitter_profile_tab_sel);
						infoBtn.setTextColor(Color.BLACK);
					} else {
						infoBtn.setBackgroundResource(R.drawable.twitter_profile_tab_nor);
						infoBtn.setTextColor(Color.rgb(23, 136, 175));
					}
				}
			}
		});

		floBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean touchRet = true;

				// While nReq is 1, the listener returns false, so the event falls through to the
				// button's default handling: no follow request is sent and the drawable does not
				// change.
				if (tAct.nReq == 1) {
					touchRet = false;
					return touchRet;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					floBtn.setBackgroundResource(add_friend_pre);
					break;
				// A completed tap sends the follow request and hides the button so that it cannot
				// be pressed again.
				case MotionEvent.ACTION_UP:
					tAct.addFollowing();
					floBtn.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_CANCEL:
					// Cancel restores the normal drawable, which is the same in both GUI styles,
					// unlike the pressed one.
					floBtn.setBackgroundResource(R.drawable.facebook_btn_add_friend_nor);
					break;
				default:
					break;
				}
				return touchRet;
			}
		});

	}

	/**
	 * Background changes go to the inflated child, so the drawable covers the header content
	 * rather than the outer frame.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		childView.setBackgroundResource(resid);
	}

	/**
	 * Sets the child's height to dpHeight converted to pixels by Util.convertToPixel using the
	 * activity, and lets the width wrap its content.
	 */
	public void setLayout(int dpHeight) {
		childView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Util.convertToPixel(dpHeight, tAct)));
	}

}
