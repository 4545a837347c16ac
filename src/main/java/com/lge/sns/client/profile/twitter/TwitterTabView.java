/*
 * Tab bar for the Twitter profile screen: the XML constructor inflates the tab layout at full
 * width and centres it horizontally.
 */
package com.lge.sns.client.profile.twitter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.sns.R;

public class TwitterTabView extends LinearLayout {
	
	public TwitterTabView(Context context){
		super(context);
	}
	
	public TwitterTabView(Context context, AttributeSet attr){
		super(context, attr);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.twitter_profile_tab, null);
		addView(view, layoutParams);

		setGravity(Gravity.CENTER_HORIZONTAL);
	}

}
