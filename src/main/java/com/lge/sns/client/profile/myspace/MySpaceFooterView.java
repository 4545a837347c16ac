/*
 * Footer for the MySpace profile list that holds a More button. A click sets the activity's
 * modeAdd flag and disables the button so it can't fire twice. It then asks the activity to load
 * more comments through processComments.
 */
package com.lge.sns.client.profile.myspace;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lge.sns.R;

public class MySpaceFooterView extends LinearLayout {

	private MySpaceProfileActivity pAct=null;
	public Button moreBtn;
	public MySpaceFooterView(Context context) {
		super(context);
		// The context must be a MySpaceProfileActivity, or this cast throws ClassCastException.
		pAct = (MySpaceProfileActivity)context;
		LayoutInflater factory = (LayoutInflater)context.getSystemService("layout_inflater");
		View footer = factory.inflate(R.layout.myspace_profile_footer,null);
		addView(footer);
		
		moreBtn = (Button) findViewById(R.id.my_profile_more);
		
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		moreBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				pAct.modeAdd = true;
				moreBtn.setEnabled(false);
				pAct.processComments();
			}
			
		});
	}
	
	
}
