/*
 * Supplies list rows for albums held by MySpaceProfileActivity: when the first album's folder id
 * is "empty", every row is the activity's shared placeholder view; otherwise each row is a
 * MySpaceProfileMediaView filled with the album at that position.
 */
package com.lge.sns.client.profile.myspace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lge.sns.client.profile.myspace.MySpaceProfileActivity.AlbumInfo;

import java.util.List;

public class MySpaceAlbumListAdapter extends ArrayAdapter<AlbumInfo>{
    private Context mContext = null;
    private List<AlbumInfo> albumList = null;
    private MySpaceProfileActivity pAct= null;
	
    public MySpaceAlbumListAdapter(Context context, int textViewResourceId, List<AlbumInfo> objects) {
		super(context, textViewResourceId, objects);
	    mContext = context;
	    albumList = objects;
	    pAct = (MySpaceProfileActivity)context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		 
		// Only element 0 is checked, whatever the position, so the list must hold at least one
		// album.
		if(albumList.get(0).getFolder().getFolderId().equalsIgnoreCase("empty")){
			itemView = (View) pAct.emptyView;
		}else{
			AlbumInfo Ainfo = (AlbumInfo) albumList.get(position);
			// Views built here are tagged with this adapter, so a recycled view without a tag is
			// replaced.
			if(convertView == null || convertView.getTag() == null){
				convertView = new MySpaceProfileMediaView(this.mContext);		    
				convertView.setTag(this);
			}
			itemView = convertView;
        	
			((MySpaceProfileMediaView)itemView).setAlbum(Ainfo);
			itemView.setFocusable(false);
        }	
	    return itemView;
	}
}
