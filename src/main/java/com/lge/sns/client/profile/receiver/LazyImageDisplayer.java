package com.lge.sns.client.profile.receiver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.SnsAuthorInfo;

import java.lang.ref.SoftReference;

/**
 * Fetches the bitmap for a feed author, an album cover or a friend requester, then sets it on the
 * UI thread if the view's tag still refers to the same item. Exactly one of feed, folder and fReq
 * is set, chosen by runtime type in the constructor. The key compared is the author id, the cover
 * URL or the requester id.
 */
public class LazyImageDisplayer implements Runnable {
	public ImageView view;
	public ImageReceivedCallback callback;
	public Feed feed = null;
	public FriendRequest fReq = null;
	public MediaFolder folder = null;

	public LazyImageDisplayer(ImageView view,
			ImageReceivedCallback callback, SnsAuthorInfo feed) {
		// Any object that is neither a Feed nor a MediaFolder is cast to FriendRequest, which
		// throws ClassCastException for other types.
		if (feed instanceof Feed) {
			this.feed = (Feed)feed;
		}else if(feed instanceof MediaFolder ){
			this.folder = (MediaFolder) feed;
		}else{
			this.fReq = (FriendRequest)feed;
		}
		this.view = view;
		this.callback = callback;
	}

	public void run() {
		final Bitmap bmp;

		if (feed != null) {
			bmp = callback.getAvatar(feed);
		} else if (folder != null){
			bmp = callback.getAlbumThumbnail(folder);
		}else{
			bmp = callback.getAvatar(fReq);
		}

		// A null bitmap posts nothing, so the view keeps its tag and what it already shows.
		if (bmp != null) {
			((Activity) callback).runOnUiThread(new Runnable() {
				public void run() {
					if (view == null || view.getTag() == null) {
						return;
					}
					
					String tag = null;
					if (feed != null){
						tag = feed.getAuthorId();
					}else if(folder != null ){
						tag = folder.getCoverFileUrl();
					}else{
						tag = fReq.getRequesterId();
					}
					
					if (tag != null) {
						synchronized (view) {
							String currentTag = null;
							
							// The current key comes from the tag's own type; a tag of a different
							// kind than this displayer's item simply fails the equals check.
							if (view.getTag() instanceof Feed){
								currentTag = ((Feed) view.getTag()).getAuthorId();
							}else if(view.getTag() instanceof MediaFolder ){
								currentTag = ((MediaFolder) view.getTag()).getCoverFileUrl();
							}else{
								currentTag = ((FriendRequest) view.getTag()).getRequesterId();
							}							
							if (tag.equals(currentTag)) {
								view.setImageBitmap(bmp);
								final SoftReference<Bitmap> sr = new SoftReference<Bitmap>(
										bmp);
								
								// The cache key branch follows the tag's type, which matches the
								// item's type because the keys were equal; only the album branch
								// also refreshes the host list.
								if (view.getTag() instanceof Feed){
									callback.putCache(feed.getAuthorId(), sr);
								}else if(view.getTag() instanceof MediaFolder ){
									callback.putCache(folder.getCoverFileUrl(), sr);
									callback.notifyList();
								}else{
									callback.putCache(fReq.getRequesterId(), sr);
								}
								// Clearing the tag stops any later displayer from replacing this
								// image.
								view.setTag(null);
							}
						}
					}
				}
			});
		}
	}
}
