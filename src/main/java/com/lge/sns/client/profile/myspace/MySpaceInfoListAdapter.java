/*
 * Adapter for the profile information list; it shows each ProfInfo label and detail pair in a
 * MySpaceProfileInfoView. A first entry labelled "empty" (case-insensitive) makes every row the
 * activity's shared emptyView.
 */
package com.lge.sns.client.profile.myspace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class MySpaceInfoListAdapter extends ArrayAdapter<MySpaceProfileActivity.ProfInfo> {
	private Context mContext = null;
	private List<MySpaceProfileActivity.ProfInfo> profList = null;
	private MySpaceProfileActivity pAct = null;
	
	public MySpaceInfoListAdapter(Context context, int textViewResourceId, List<MySpaceProfileActivity.ProfInfo> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		profList = objects;
		// Throws ClassCastException unless the context is a MySpaceProfileActivity, whose
		// emptyView getView returns.
		pAct = (MySpaceProfileActivity) context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// profList must hold at least one entry, because index 0 is read for every position.
		if(profList.get(0).getLabel().equalsIgnoreCase("empty")) {
        	return pAct.emptyView;
        }
		
		// Views without a tag, such as the emptyView, are not reused; each new row is tagged so it
		// can be recycled.
		if(convertView == null || convertView.getTag() == null) {
			convertView = new MySpaceProfileInfoView(mContext, null, null);
			convertView.setTag(this);
		}
		MySpaceProfileActivity.ProfInfo proInfo = profList.get(position);
		// A null entry leaves a recycled row showing its previous label and detail.
		if(proInfo != null) {
			((MySpaceProfileInfoView) convertView).setLabel(proInfo.getLabel());
			((MySpaceProfileInfoView) convertView).setDetail(proInfo.getDetail());
		}
		convertView.setFocusable(true);
		return convertView;
	}
}
