/*
 * Contract for the host that supplies images for image views: it resolves avatars and album
 * thumbnails, takes displayers, keeps soft-referenced bitmaps in a cache and refreshes its list.
 */
package com.lge.sns.client.profile.receiver;

import android.graphics.Bitmap;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.FriendRequest;

import java.lang.ref.SoftReference;

public interface ImageReceivedCallback {

	public void onImageReceived(LazyImageDisplayer display);
	
	public Bitmap getAvatar(FriendRequest fReq);
	
	public Bitmap getAvatar(Feed feed);
	
	public Bitmap getAlbumThumbnail(MediaFolder folder);
	
	void putCache(String Url, SoftReference<Bitmap> bmp);
	
	void notifyList();
	
	
}
