/*
 * One row of the album list, showing an album's name with its file count and its cover image. The
 * cover comes from the activity's mPhotoCache, keyed by cover file URL. On a miss the row shows a
 * placeholder, tags the cover view with the folder and queues an ImageReceiver on the activity's
 * threadPool.
 */
package com.lge.sns.client.profile.myspace;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.client.profile.receiver.ImageReceiver;

public class MySpaceProfileMediaView extends RelativeLayout {

	public ImageView albumCover = null;
	public TextView albumTitle = null;
	private MediaFolder folder;
	private MySpaceProfileActivity pAct;
	
	public MySpaceProfileMediaView(Context context) {
		super(context);
		pAct = (MySpaceProfileActivity) context;
		this.setPadding(15, 15, 0, 15);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.addView(inflater.inflate(R.layout.myspace_album_list, null));
		
		albumCover = (ImageView) findViewById(R.id.my_album_cover); 
		albumTitle = (TextView) findViewById(R.id.my_album_title); 
	}
	
	public void setAlbum(MySpaceProfileActivity.AlbumInfo album) {
		if (album != null) {
			Bitmap bmp = null;
			folder = album.getFolder();
			
			// An entry whose get() yields null is removed so that the next call queues a load; no
			// loader is queued while mRun is true.
			if (pAct.mPhotoCache.containsKey(folder.getCoverFileUrl())) {
				bmp = pAct.mPhotoCache.get(folder.getCoverFileUrl()).get();
				
				if (bmp == null) 
					pAct.mPhotoCache.remove(folder.getCoverFileUrl());
			} 
		
			if (bmp != null) {

				albumCover.setTag(folder);
				albumCover.setImageBitmap(bmp);
				albumCover.setTag(null);
				
			} else {
				// No data in a memory cache
				albumCover.setImageResource(R.drawable.myspace_no_photo_small);
				albumCover.setTag(folder);
				
				if(!pAct.mRun)
					pAct.threadPool.execute(new ImageReceiver(folder, pAct, albumCover));				
			}
			
			// Two spaces separate name and count, e.g. "Trip  (12)" for a folder named Trip
			// holding 12 files.
			albumTitle.setText(folder.getFolderName() + "  (" + folder.getFileCnt() + ")");
		}
	}
	
	public MediaFolder getFolder() {
		return folder;
	}
}
