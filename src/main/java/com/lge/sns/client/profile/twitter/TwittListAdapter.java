/*
 * Supplies the rows of the profile tweet list. A list whose first feed id is "empty" (any case)
 * shows the activity's emptyView for every position. Otherwise each row is a ProfileTwittView,
 * reused when the recycled view is one, and is bound to its Feed.
 */
package com.lge.sns.client.profile.twitter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.Date;
import java.util.List;

public class TwittListAdapter extends ArrayAdapter<Feed> {
	
	private Context mContext = null;
	private List<Feed> tweetList = null;
	private TwitterProfileActivity pAct = null;

	public TwittListAdapter(Context context, int textViewResourceId, List<Feed> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		tweetList = objects;
		pAct = (TwitterProfileActivity)mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(!"".equals(tweetList.get(0).getFeedId()) && tweetList.get(0).getFeedId().equalsIgnoreCase("empty")){
			Logging.d("SU", "emptyview show");
			return pAct.emptyView;
		} else {
			// Any recycled view that is not a ProfileTwittView, such as the empty view, is
			// replaced by a new row.
			if(!(convertView instanceof ProfileTwittView)) {
				convertView = new ProfileTwittView(mContext);
			}

			Feed feed = tweetList.get(position);
			// The relative time is computed once against the current time and stored on the Feed,
			// so later binds reuse that text instead of recomputing it.
			if(feed.getTextPublished() == null) {
				feed.setTextPublished(Util.getRelativeTimeSpanString(pAct, feed.getPublished(), new Date()));
			}

			((ProfileTwittView)convertView).setFeed(tweetList.get(position));
			convertView.setFocusable(false);
			return convertView;
		}
	}
}
