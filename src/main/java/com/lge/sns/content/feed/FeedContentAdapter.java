/*
 * Keeps the ContentResolver passed to its constructor in a private field for feed content.
 */
package com.lge.sns.content.feed;

import android.content.ContentResolver;

public class FeedContentAdapter {

	private ContentResolver cr;

	public FeedContentAdapter(ContentResolver cr) {
		this.cr = cr;
	}
}
