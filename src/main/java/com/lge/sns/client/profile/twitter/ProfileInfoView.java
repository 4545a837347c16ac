/*
 * Shows one profile field as an italic label next to its plain detail text, both inflated from
 * twitter_profile_info.
 */
package com.lge.sns.client.profile.twitter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.sns.R;

public class ProfileInfoView extends RelativeLayout {
	private TextView labelText = null;
	private TextView detailText = null;

	public ProfileInfoView(Context context, String label, String tText ) {
		super(context);

		// These padding values are raw pixels, not dp.
		setPadding(15, 15, 0, 15);

		LayoutInflater inflater =
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.twitter_profile_info, null));

		labelText = (TextView)findViewById(R.id.info_label);
		detailText = (TextView)findViewById(R.id.info_detail);
		detailText.setPadding(20, 0, 0, 0);

		// Null arguments, which InfoListAdapter passes, leave the layout's default text in place.
		setLabel(label);
		setDetail(tText);
	}

	public void setLabel(String str) {
		if (str != null) {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(str);
			// The italic span covers the whole label, for example 0 to 8 for "Location".
			// EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at either edge.
			sb.setSpan(new StyleSpan(Typeface.ITALIC), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			labelText.setText(sb);
		}
	}

	/**
	 * Sets the detail as plain text with no span; a null value leaves the previous text in place.
	 */
	public void setDetail(String str) {
		if (str != null)
			detailText.setText(str);
	}
}
