/*
 * One label/value row of profile info. The label is shown in italics, and the value is parsed as
 * HTML so that markup such as bold tags or entities is rendered rather than shown literally.
 */
package com.lge.sns.client.profile.myspace;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.sns.R;

public class MySpaceProfileInfoView extends RelativeLayout {

	private TextView labelText = null;
	private TextView detailText = null;
	
	public MySpaceProfileInfoView(Context context, String label, String tText) {
		super(context);
		this.setPadding(15, 15, 0, 15);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.addView(inflater.inflate(R.layout.myspace_profile_info, null));
		labelText = (TextView) findViewById(R.id.my_info_label);
		detailText = (TextView) findViewById(R.id.my_info_detail);
		detailText.setPadding(20, 0, 0, 0);
		setLabel(label);
		setDetail(tText);
	}
	
	/**
	 * A null label leaves the previous text in place; otherwise the italic span covers the whole
	 * label, e.g. 0 to 5 for "About".
	 */
	public void setLabel(String label) {
		if(label != null) {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(label);
			ssb.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			labelText.setText(ssb);
		}
	}
		
	/**
	 * A null detail leaves the current text unchanged.
	 */
	public void setDetail(String detail) {
		if(detail != null) {
			detailText.setText(Html.fromHtml(detail));
		}
	}
}
