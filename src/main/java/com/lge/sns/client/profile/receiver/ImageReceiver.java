/*
 * Worker thread that builds a LazyImageDisplayer for one author item, callback and image view,
 * then passes it to the callback.
 */
package com.lge.sns.client.profile.receiver;

import android.widget.ImageView;

import com.lge.sns.agent.profile.SnsAuthorInfo;

public class ImageReceiver extends Thread {
	SnsAuthorInfo feed;
	ImageReceivedCallback callback;
	ImageView view;

	public ImageReceiver(SnsAuthorInfo feed, ImageReceivedCallback callback,
			ImageView view) {
		this.feed = feed;
		this.callback = callback;
		this.view = view;
	}

	@Override
	public void run() {
		// The feed argument may be a Feed, a MediaFolder or a FriendRequest, and the displayer
		// sorts them by runtime type.
		LazyImageDisplayer display = new LazyImageDisplayer(view, callback,
				feed);
		callback.onImageReceived(display);

	}
}
