/*
 * A Gallery that calls an optional callback at the start of every fling and then lets Gallery
 * handle the fling as usual. One callback is held at a time, replaced through setFlingCallback.
 */
package com.lge.sns.client.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The photo viewer's Gallery. It tells a FlingCallback when a fling starts, before the Gallery
 * scrolls.
 */
public class CustomGallery extends Gallery {

	public interface FlingCallback {
		void onStartFling();
	}

	private FlingCallback mFlingCallback;

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlingCallback(FlingCallback cb) {
		mFlingCallback = cb;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// With no callback set, a fling behaves exactly like a plain Gallery fling.
		if (mFlingCallback != null) {
			mFlingCallback.onStartFling();
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
