/*
 * Custom header for the profile screen. It inflates one of two layouts depending on
 * InfoUtil.isOptimusGuiEnabled() and turns a tap on the avatar image into a request to the hosting
 * MySpaceProfileActivity to show its photo picker. Only the two-argument constructor, the one used
 * for XML inflation, builds any content.
 */
package com.lge.sns.client.profile.myspace;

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

public class MySpaceMyProfileView extends LinearLayout {

	private ProfileImageView imAva = null;
	private Context mContext = null;
	
	public MySpaceMyProfileView(Context context) {
		super(context);
	}
	
	public MySpaceMyProfileView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context; 
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		if (InfoUtil.isOptimusGuiEnabled()) {
			addView(inflater.inflate(R.layout.myspace_profile_view_optimus, null));
		} else {
			addView(inflater.inflate(R.layout.myspace_profile_view, null));
		}
		setGravity(Gravity.CENTER_VERTICAL);
		
		imAva = (ProfileImageView) findViewById(R.id.my_avatar);
		imAva.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(	action ==	MotionEvent.ACTION_UP){
					((MySpaceProfileActivity)mContext).showPhotoSelecter();
				}
				// Returning true for every event, including ACTION_DOWN, keeps the gesture with
				// this listener so that ACTION_UP arrives. The release calls showPhotoSelecter,
				// which needs the view's context to be a MySpaceProfileActivity.
				return true;
			}
		});
	}
}
