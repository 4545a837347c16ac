/*
 * Worker thread that wraps one feed, its callback and its target text view in a LazyHtmlDisplayer
 * and passes it to the callback.
 */
package com.lge.sns.client.profile.receiver;

import android.widget.TextView;

import com.lge.sns.agent.feed.Feed;

public class HtmlReceiver extends Thread {
	Feed feed;
	HtmlReceivedCallback callback;
	TextView view;

	public HtmlReceiver(Feed feed, HtmlReceivedCallback callback,
			TextView view) {
		this.feed = feed;
		this.callback = callback;
		this.view = view;
	}

	@Override
	public void run() {
		// The displayer is only created here; nothing in this method runs it.
		LazyHtmlDisplayer display = new LazyHtmlDisplayer(view, callback, feed);
		callback.onHtmlReceived(display);

	}
}
