/*
 * Supplies the provider-wide widget update that the widget tests need, installed together with
 * ShadowSystemContext through WidgetTestCase's config.
 */
package com.lge.sns.client.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget host leaves out updateAppWidget(ComponentName, RemoteViews), the form the
 * widgets use. Here, as on a home screen, the views are copied when sent and applied to every
 * widget of that provider later on the main thread.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(final ComponentName provider, RemoteViews views) {
		// Copying at once keeps any later change to the caller's RemoteViews out of the update
		// that gets applied.
		final RemoteViews sent = new RemoteViews(views);
		// Because the update is posted, the views show only after the main looper runs, which is
		// why the tests idle it or poll.
		new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(getAppWidgetIds(provider), sent));
	}
}
