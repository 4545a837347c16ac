/*
 * Adapter for the comment list, kept newest first. addCmt uses getIdx to insert by published time
 * and trims the list to 25 rows, asking the activity to show its footer when it trims. getView
 * binds each CommentInfo to a MySpaceProfileListItemView, and a first entry whose feed id is
 * "empty" turns every row into the activity's emptyView. addCmt and removeCmt change the list
 * directly and send no change notification here.
 */
package com.lge.sns.client.profile.myspace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lge.sns.R;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.util.Util;

import java.util.Date;
import java.util.List;

public class MySpaceListAdapter extends ArrayAdapter<MySpaceProfileActivity.CommentInfo> {
	private Context mContext = null;
	private List<MySpaceProfileActivity.CommentInfo> cmtList = null;
	private MySpaceProfileActivity pAct = null;
	
	public MySpaceListAdapter(Context context, int textViewResourceId, List<MySpaceProfileActivity.CommentInfo> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		cmtList = objects;
		pAct = (MySpaceProfileActivity) context;
	}
	
	/**
	 * An empty list takes the item as is; otherwise it goes in before the first entry that is not
	 * newer. Trimming happens only when the list grows from exactly 25 to 26: the last (oldest)
	 * row is dropped and the footer is shown.
	 */
	public void addCmt(MySpaceProfileActivity.CommentInfo object) {
		Feed inFeed = object.getFeed();
		if(cmtList.size() == 0) {
			cmtList.add(object);
		} else {
			int pos = getIdx(inFeed);
			if(pos != -1) {
				cmtList.add(pos, object);
				if(cmtList.size() == 26) {
					cmtList.remove(cmtList.size() - 1);
					pAct.setVisibleFooter(true);
				}
			}
		}
    }
    
	// index of the first comment not newer than inFeed
	private int getIdx(Feed inFeed) {
		int nIdx = 0;
		
		while(true) {
			if(nIdx == cmtList.size()) break;
			// The scan stops on a tie, so a new comment goes before existing ones with the same
			// time. With times 10, 8, 5, a new 8 stops the scan at index 1, and a new 3 runs to
			// size, so it is appended.
			if(cmtList.get(nIdx).getFeed().getPublished().compareTo(inFeed.getPublished()) <= 0) break;
			nIdx++;
		}
		return nIdx;
	}
	
	public void removeCmt(int pos) {
		cmtList.remove(pos);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// cmtList must hold at least one entry, because index 0 is read for every position.
		if(cmtList.get(0).getFeed().getFeedId().equalsIgnoreCase("empty")) {
        	return pAct.emptyView;
        }
		
		// A recycled row has its avatar reset to the no-photo drawable before rebinding, so it
		// never shows the previous comment's picture.
		if(convertView == null || convertView.getTag() == null) {
			convertView = new MySpaceProfileListItemView(mContext);
			convertView.setTag(this);
		} else {
			((MySpaceProfileListItemView) convertView).ava.setImageResource(R.drawable.myspace_no_photo_small);
		}
		Feed feed = cmtList.get(position).getFeed();
		if(feed.getPublished() != null) {
			// The relative time is recomputed against the current time on each bind, so the text
			// ages as rows are redisplayed.
			feed.setTextPublished(Util.getRelativeTimeSpanString(pAct, feed.getPublished(), new Date()));
		}
		((MySpaceProfileListItemView) convertView).setFeed(cmtList.get(position));
		if(pAct.streamFeed !=null) {
			((MySpaceProfileListItemView) convertView).setLinkable();
		}
		// Comment rows are not focusable.
		convertView.setFocusable(false);
		return convertView;
	}
}
