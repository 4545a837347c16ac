/*
 * Lists the users who liked one feed item and opens a profile screen for the user tapped. onCreate
 * reads sns_id, user_id and feed_id from the launching intent, fetches page 1 of likes through the
 * feed facade and stores that page as the only element of likeList. The inner adapter reads
 * likeList directly, so its row count and rows come from likeList.get(0) rather than from the
 * adapter's own item array. The item click listener maps a row back to a LikeTag through the
 * adapter's getChild.
 */
package com.lge.sns.client.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.feed.LikeTag;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ShowMoreLike extends Activity {
	private static SnsManager snsManager = SnsManager.getInstance();
	/**
	 * The facades are requested when the activity object is constructed, with the activity passed
	 * as the context before onCreate has run.
	 */
	private IFeedFacade feedFacade    = snsManager.getFeeds(this);
	private IProfileFacade mProfileFacade = snsManager.getProfile(this);
	
	private String snsId;
	private String userId;
	private String feedId;
	private ListView LikeListView;
	/**
	 * Holds at most one page, because onCreate adds the fetched list only when it is not null.
	 */
	private List<List<LikeTag>> likeList = new ArrayList<List<LikeTag>>();
	/**
	 * Page number passed to getLikeList; it starts at 1 and is only read in onCreate.
	 */
	private int nPageNum = 1;
	private LikeTag selectedLike;
	   
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent mIntent = getIntent();
		snsId = mIntent.getStringExtra("sns_id");
		userId = mIntent.getStringExtra("user_id");
		feedId = mIntent.getStringExtra("feed_id");
		List<LikeTag> tmpLike = null;
		// On a connection or response failure the error goes to ExceptionManager and tmpLike stays
		// null, so likeList stays empty and the list shows no rows.
		try {
		    tmpLike = feedFacade.getLikeList(snsId, userId, feedId, nPageNum);
		} catch (ServerConnectFail e) {
		    ExceptionManager.processException(this, e, snsId, userId);
		    e.printStackTrace();
		} catch (InvalidResponseException e) {
		    ExceptionManager.processException(this, e, snsId, userId);
		    e.printStackTrace();
		}
		setContentView(R.layout.likelist_layout);
		
	   	LikeListView = (ListView) findViewById(R.id.like_list);
	   	Button mCloseLikeBtn = (Button)findViewById(R.id.colse_like);
		
		if( tmpLike != null )
			likeList.add(tmpLike);
		mAdapter = new CustomLikeListAdapter(this, R.layout.likelist_item, likeList);
		LikeListView.setAdapter(mAdapter);
		LikeListView.setOnItemClickListener(childClickListener);
		
		mCloseLikeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	public AdapterView.OnItemClickListener childClickListener = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent,
		View v, int position, long id) 
	    {
		// getChild returns null when no page was loaded, and the null check then skips launching a
		// profile.
		selectedLike = mAdapter. getChild(position);
		if(selectedLike != null){
		    // The profile action is chosen per network from snsId, and user_id and friends_id come
		    // from the LikeTag's user id and owner id.
		    final Intent intent = new Intent(UIConst.getProfileAction(snsId));
		    intent.putExtra("sns_id", snsId);
		    intent.putExtra("user_id", selectedLike.getUserId());
		    intent.putExtra("friends_id", selectedLike.getOwnerId());
		    startActivity(intent);
		}
	    }
	};
    public class CustomLikeListAdapter extends ArrayAdapter<List<LikeTag>>{
        private int mTextViewResourceId;
        private LayoutInflater mInflater;
        
        public CustomLikeListAdapter(Context context, int textViewResourceId
            , List<List<LikeTag>> objects) {
            super(context, textViewResourceId, objects);
            mTextViewResourceId = textViewResourceId;
            mInflater = LayoutInflater.from(context);
        }
        
        public int getCount() {
		// Counts the rows of the first page only; for example a page of 7 likes gives 7, and an
		// empty likeList gives 0.
		return likeList.size() > 0 ? likeList.get(0).size() : 0;
        }
        
        /**
         * Returns null when likeList or its first page is empty; any other position outside the
         * page makes List.get throw.
         */
        public LikeTag getChild(int position) {
            if (likeList.size() > 0) {
                List<LikeTag> child = likeList.get(0);
                if (child.size() > 0)
                    return child.get(position);
            }
            return null;
        }

        public long getItemId(int position) {
            return position;
        }
        
        public boolean hasStableIds() {
            return true;
        }
        
        /**
         * Returns 0 when nothing is loaded, otherwise the indexOf result on the first page, which
         * is -1 when the item is absent.
         */
        public int getPosition(List<LikeTag> item) {

            int index = 0;
            if (likeList.size() > 0) {
                index = likeList.get(0).indexOf(item);
            }
            return index;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            View like;
            // A new row is inflated on every call; convertView is not reused.
            like = mInflater.inflate(mTextViewResourceId, parent, false);
            if (position == getCount()) {
                // show nothing
                ((View)like.findViewById(R.id.not_last_view)).setVisibility(View.GONE);
                like.setFocusable(false);
            } else {
                TextView name = (TextView)like.findViewById(R.id.item_name);
                ImageView likeIconView = (ImageView)like.findViewById(R.id.item_feed_icon);
                
                LikeTag likeItem = getChild(position);
                
                if (likeItem != null) {
                    // The avatar is looked up by the liker's owner id and avatar URL, and a null
                    // bitmap falls back to the no-image drawable.
                    Bitmap bitMap = mProfileFacade.getProfileAvatar(snsId, userId, likeItem.getOwnerId(), likeItem.getAvatarUrl());
                    if (bitMap != null) {
                        likeIconView.setImageBitmap(bitMap);
                    } else {
                        likeIconView.setImageResource(R.drawable.port_linkbook_noimage);
                    }
                    
                    String tmpName = likeItem.getDisplayName();
                    // An empty display name falls back to the user name.
                    if (Util.isEmpty(tmpName)) {
                        tmpName = likeItem.getUserName();
                    }
                    name.setText(tmpName);
                }
            }
            
            return like;
        }
    }
    
   /**
    * Assigned in onCreate and read by childClickListener, so item clicks depend on onCreate having
    * run.
    */
   private CustomLikeListAdapter mAdapter;
}
