/*
 * Adapter for a menu list whose rows each show a label and, below it, an optional smaller gray
 * detail line in one TextView. Labels and details are kept in two parallel lists that setData
 * appends to together, so positions match. getItem returns the detail, getLabel the label, and ids
 * are the positions.
 */
package com.lge.sns.client.profile;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.sns.R;

import java.util.ArrayList;

public class WriteListAdapter extends BaseAdapter {
	
	private final LayoutInflater mInflater;
	private Context mContext = null;
	private ArrayList<String> label = new ArrayList<String>();
	private ArrayList<String> detail = new ArrayList<String>();

	static class HolderView {
		TextView hDetail;
	}
	
	public WriteListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setData(String strLabel, String strData) {
		label.add(label.size(), strLabel);
		detail.add(detail.size(), strData);
	}

	public View getView( final int position, View convertView, ViewGroup parent ) {

		HolderView holder;

		if (convertView == null) {
			// Rows are recycled with a holder that caches the TextView, so findViewById runs once
			// per inflated row.
			convertView = (LinearLayout) mInflater.inflate(R.layout.profile_write_menu, parent, false);
			holder = new HolderView();
			holder.hDetail =(TextView)convertView.findViewById(R.id.menu_detail_data);
			convertView.setTag(holder);		
		}
		else {
			holder = (HolderView) convertView.getTag();
		}

		String tmp = label.get(position);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(tmp);

		// The black span starts at index 1, so the label's first character keeps the view's
		// default color.
		sb.setSpan(new ForegroundColorSpan(Color.BLACK), 1, tmp.length(), 256);

		if(detail.get(position).trim().equals("") == false) {
			sb.append("\n"+detail.get(position));
			// The spans start after the newline: label "Post" and detail "Hi" give "Post\nHi",
			// with gray 12 dip text over 5 to 7. A blank detail adds no line.
			sb.setSpan(new ForegroundColorSpan(Color.GRAY), tmp.length()+1, detail.get(position).length()+tmp.length()+1, 256);
			sb.setSpan(new AbsoluteSizeSpan(12, true), tmp.length()+1, detail.get(position).length()+tmp.length()+1, 256);
		}

		holder.hDetail.setText(sb);

		return convertView;
	}

	public String getLabel(int position) {
		return label.get(position);
	}

	public int getCount() {
		return detail.size();
	}

	public Object getItem(int position) {
		return detail.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

}
