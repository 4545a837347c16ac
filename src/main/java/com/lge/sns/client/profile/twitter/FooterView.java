/*
 * Adds a centred footer row with one button that asks the owning profile activity to load more
 * tweets. The view must be built with a TwitterProfileActivity as its Context, or the cast below
 * throws ClassCastException.
 */
package com.lge.sns.client.profile.twitter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lge.sns.R;

public class FooterView extends LinearLayout {

	public Button    moreBtn;
	private TwitterProfileActivity pAct;

	public FooterView(Context context) {
		super(context);

		pAct = (TwitterProfileActivity) context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.twitter_profile_footer, null));

		moreBtn = (Button)findViewById(R.id.tw_profile_more);

		setGravity(Gravity.CENTER_HORIZONTAL);

		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// modeAdd is set before processTwitt runs so the activity sees it as true.
				// Disabling the button blocks further taps until something enables it again.
				pAct.modeAdd = true;
				moreBtn.setEnabled(false);
				pAct.processTwitt();
			}
		});
	}

}
