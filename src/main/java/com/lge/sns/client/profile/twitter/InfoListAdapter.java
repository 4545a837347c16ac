/*
 * Turns the profile activity's list of label/detail pairs into rows built as ProfileInfoView,
 * reusing convertView when one is given. If the first entry is labelled "empty" in any letter
 * case, the activity's emptyView is shown instead.
 */
package com.lge.sns.client.profile.twitter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class InfoListAdapter extends ArrayAdapter<TwitterProfileActivity.ProfInfo> {
	private Context mContext	   = null;
	private List<TwitterProfileActivity.ProfInfo> profList  = null;
	private TwitterProfileActivity pAct       = null;

	public InfoListAdapter(Context context, int textViewResourceId,
							List<TwitterProfileActivity.ProfInfo> objects) {
		super(context, textViewResourceId, objects);
		mContext	= context;
		profList	= objects;

		pAct = (TwitterProfileActivity)mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// This is checked for every position. With a first label such as "Empty", every row
		// returns the same emptyView instance. The first entry must exist, so an empty list throws
		// here.
		TwitterProfileActivity.ProfInfo info = profList.get(0);
		if (info.getLabel().equalsIgnoreCase("empty")) {
			view = pAct.emptyView;
		} else {
			if (convertView == null)
			{
				// The null label and detail leave the inflated layout's default text until they
				// are set below.
				convertView = new ProfileInfoView(mContext, null, null);
			}
			view = convertView;

			TwitterProfileActivity.ProfInfo pInfo = profList.get(position);
			if (pInfo != null) {
				((ProfileInfoView)view).setLabel(pInfo.getLabel());
				((ProfileInfoView)view).setDetail(pInfo.getDetail());
				view.setFocusable(true);
			}
		}

		return view;
	}
}
