/*
 * Turns one feed into styled text for a TextView. run builds a bold author-name prefix and parses
 * the HTML content, fetching inline images through CmtImageGetter. The result is posted to the UI
 * thread and applied only if the view's tag still holds a Feed with the same feed id. The callback
 * must also be an Activity, because run casts it to one to reach the UI thread. The view tag is
 * the shared state: a non-null Feed tag marks the view as waiting, and it is cleared once the text
 * is set.
 */
package com.lge.sns.client.profile.receiver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.lge.sns.agent.feed.Feed;
import com.lge.sns.util.Logging;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class LazyHtmlDisplayer implements Runnable {
	public TextView view;
	public SpannableStringBuilder stringBuilder;
	public HtmlReceivedCallback callback;
	public Feed feed;

	public LazyHtmlDisplayer(TextView view, HtmlReceivedCallback callback,
			Feed feed) {
		this.view = view;
		this.callback = callback;
		this.feed = feed;
	}

	/**
	 * Runs on a background thread because image fetching inside Html.fromHtml can block on the
	 * network.
	 */
	public void run() {
		final String checkId = feed.getSnsId();
		final String displayName = feed.getDisplayName();
		this.stringBuilder = new SpannableStringBuilder();

		// For the name "Ann" the builder holds "Ann " and each span covers 0..3, so the trailing
		// space is left unstyled.
		if (displayName != null && !displayName.trim().equals("")) {
			stringBuilder.append(displayName + " ");
			stringBuilder.setSpan(new BoldText(Typeface.NORMAL), 0, displayName.length(),
					Spanned.SPAN_COMPOSING);

			// The link span is skipped when the author is the owner, so the owner's own name is
			// not clickable.
			if (!feed.getAuthorId().equals(callback.getOwnerId())) {
				stringBuilder.setSpan(new LinkText(new View.OnClickListener() {
					public void onClick(View v) {
						callback.callProfile(feed.getAuthorId());
					}
				}), 0, displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if (checkId.equals("ms")) {
				stringBuilder.setSpan(
						new ForegroundColorSpan(
								Color.rgb(59, 89, 152)), 0,
						displayName.length(),
						Spanned.SPAN_COMPOSING);
			} else if (checkId.equals("ok")) {
				stringBuilder.setSpan(
						new ForegroundColorSpan(
								Color.rgb(59, 89, 152)), 0,
						displayName.length(),
						Spanned.SPAN_COMPOSING);
			}
		}

		// Html.fromHtml calls CmtImageGetter once for each img tag, on this thread, before it
		// returns.
		final Spanned span = Html.fromHtml(feed.getContent(),
				new CmtImageGetter(), null);
		stringBuilder.append(span);
		if (span != null) {
			((Activity) callback).runOnUiThread(new Runnable() {
				public void run() {
					// A null tag means another update already filled this view, or the view is not
					// waiting, so the result is dropped.
					if (view == null || view.getTag() == null) {
						return;
					}
					final String tag = feed.getFeedId();
					if (tag != null) {
						synchronized (view) {
							// Only update if the view still shows the same feed
							final String currentTag = ((Feed) view.getTag())
									.getFeedId();
							if (tag.equals(currentTag)) {
								view.setText(stringBuilder);
								// Clearing the tag makes later updates that target this view stop
								// at the null check above.
								view.setTag(null);
								view.setTextColor(Color.BLACK);

								// ClickableSpan only reacts to touches when the view uses
								// LinkMovementMethod, so it is installed if it is missing.
								MovementMethod mm = view.getMovementMethod();
							    
							    if ((mm == null || !(mm instanceof LinkMovementMethod)) && view.getLinksClickable()) {
							        view.setMovementMethod(LinkMovementMethod.getInstance());
							    }
							    
								// Only the parsed HTML is cached under the feed id, not the
								// builder that also holds the name prefix.
								callback.putSpanCache(feed.getFeedId(), span);
							}
						}
					}
				}
			});

		} else {
			// This branch touches the view from the background thread rather than through
			// runOnUiThread.
			view.setText("");
		}

	}

	// Loads inline images from the cache, or downloads and caches them
	private class CmtImageGetter implements Html.ImageGetter {
		/**
		 * Each call returns a cached drawable, or downloads, decodes and caches one, or returns
		 * null on any failure.
		 */
		@Override
		public Drawable getDrawable(String source) {
			InputStream is = null;
			Drawable drawable = null;
			try {
				if (callback.isExist(source)) {
					Logging.d("SU", "get cache image......." + feed.getDisplayName());
					drawable = callback.getCacheAttach(source);
				} else {
					Logging.d("SU", "downloading image......." + feed.getDisplayName());
					URL url = new URL(source);
					URLConnection conn = url.openConnection();
					conn.connect();
					is = conn.getInputStream();
					
					BitmapFactory.Options options = new BitmapFactory.Options();
			         // A sample size of 2 halves each dimension, so an 800x600 image decodes to
			         // 400x300, which is a quarter of the pixels.
			         options.inSampleSize = 2;
		         
			         try {
			         Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
						drawable = new BitmapDrawable(bmp);
						callback.putCacheAttach(source, drawable);
			         } catch (OutOfMemoryError e){
			        		Logging.d("SU","Image size too much big");
			         } 
			         
					if (is != null) {
						is.close();
					}

				}

				if (drawable != null) {
					// Without bounds the drawable would have zero size and would not show in the
					// text.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				}

				return drawable;
			} catch (Exception e) {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				return null;
			}
		}

	}

	/**
	 * Clickable span that passes clicks to the given listener and is drawn in a fixed blue, bold
	 * and without an underline.
	 */
	private class LinkText extends ClickableSpan {

		View.OnClickListener mListener;

		public LinkText(View.OnClickListener listener) {
			mListener = listener;
		}

		public void onClick(View widget) {
			mListener.onClick(widget);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setAntiAlias(true);
			ds.setColor(Color.rgb(59, 89, 152));
			ds.setFakeBoldText(true);
			ds.setDither(true);
		}

	}

	/**
	 * Adds fake bold on top of the given style, which is why run can pass Typeface.NORMAL and
	 * still get bold text.
	 */
	private class BoldText extends StyleSpan {

		public BoldText(int style) {
			super(style);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setFakeBoldText(true);
			ds.setDither(true);
		}

	}

}
