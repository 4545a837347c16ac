/*
 * Orkut's feed behavior: a lazily created singleton that wraps the context's content resolver in a
 * FeedContentAdapter when it is built.
 */
package com.lge.sns.agent.feed.impl;

import android.content.Context;

import com.lge.sns.content.feed.FeedContentAdapter;

public class OrkutFeedBehavior extends FeedBehavior {

	
	private static OrkutFeedBehavior instance = null;
	
	public OrkutFeedBehavior (Context context) {
		super(context);
		feedAdapter = new FeedContentAdapter(context.getContentResolver());
	}
	
	public static OrkutFeedBehavior getInstance(Context context) {
		// The first caller's context is kept; later contexts are ignored.
		if (instance == null) {
			instance = new OrkutFeedBehavior(context);
		}
		return instance;
	}
	
	private final FeedContentAdapter feedAdapter;
	

}
