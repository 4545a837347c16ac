/*
 * Contract that a host screen implements so feed text rendered off the UI thread can reach it: the
 * text comes back as a displayer, author names open profiles, and drawables and spans are cached.
 */
package com.lge.sns.client.profile.receiver;

import android.graphics.drawable.Drawable;
import android.text.Spanned;

public interface HtmlReceivedCallback {

	public void onHtmlReceived(LazyHtmlDisplayer display);

	public void callProfile(String loginId);

	public String getOwnerId();

	public boolean isExist(String key);

	public Drawable getCacheAttach(String key);

	public void putCacheAttach(String key, Drawable drawable);
	
	public void putSpanCache(String key, Spanned spanned);
}
