/*
 * Header view for the Twitter profile screen. Only the AttributeSet constructor, the one used when
 * the view is inflated from XML, loads a layout. InfoUtil.isOptimusGuiEnabled picks between two
 * layouts. Releasing a touch on the avatar asks the hosting TwitterProfileActivity to show its
 * photo selector.
 */
package com.lge.sns.client.profile.twitter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.sns.R;
import com.lge.sns.client.profile.ProfileImageView;
import com.lge.sns.util.InfoUtil;

public class TwitterProfileView extends LinearLayout {
	private ProfileImageView imAva = null;
	private Context mContext = null;

	/**
	 * This constructor inflates nothing and leaves mContext null.
	 */
	public TwitterProfileView(Context context){
		super(context);
	}

	public TwitterProfileView(Context context, AttributeSet attr){
		super(context, attr);
		mContext = context;
		View view;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		if(InfoUtil.isOptimusGuiEnabled()) {
			view = layoutInflater.inflate(R.layout.twitter_profile_view_optimus, null);
		} else {
			view = layoutInflater.inflate(R.layout.twitter_profile_view, null);
		}
		addView(view);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		imAva = (ProfileImageView)findViewById(R.id.avatar);
		imAva.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				int action = event.getAction();
				// Only ACTION_UP acts; returning true consumes the whole gesture so that ACTION_UP
				// reaches this listener.
				if(action==MotionEvent.ACTION_UP) {
					((TwitterProfileActivity)mContext).showPhotoSelector();
				}
				return result;
			}
		});
	}
}
