/*
 * Container that inflates the profile tab layout and adds it at full width and wrapped height.
 * Only the XML constructor adds that content; the one-argument constructor leaves the view empty.
 */
package com.lge.sns.client.profile.myspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lge.sns.R;

public class MySpaceTabView extends LinearLayout {

	public MySpaceTabView(Context context) {
		super(context);
	}
	
	public MySpaceTabView(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		addView(inflater.inflate(R.layout.myspace_profile_tab, null), lp);
	}
}
