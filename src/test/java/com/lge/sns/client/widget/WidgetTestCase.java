/*
 * Base for the widget tests. It keeps the shadow widget manager and the one widget id, and reads
 * and taps that widget's views. Its config installs both widget shadows, so updates reach the
 * hosted view and implicit service intents from taps resolve. addWidget must run before view, text
 * or click, because they use the id it sets.
 */
package com.lge.sns.client.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import com.lge.sns.SnsTestCase;

/** A home screen holding one widget: taps its views and follows taps through the trampoline. */
@Config(shadows = {ShadowWidgetManager.class, ShadowSystemContext.class})
public abstract class WidgetTestCase extends SnsTestCase {

	protected ShadowAppWidgetManager widgets;
	// Holds only the most recently added widget, so each test works with one widget.
	protected int id;

	/** Puts the widget on the home screen, which sends it its first update. */
	protected void addWidget(Class<? extends AppWidgetProvider> provider, int layout) {
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		id = widgets.createWidget(provider, layout);
	}

	protected View view(int viewId) {
		return widgets.getViewFor(id).findViewById(viewId);
	}

	protected String text(int viewId) {
		return ((TextView) view(viewId)).getText().toString();
	}

	/** Taps a view of the widget as the home screen does, which sends its PendingIntent. */
	protected void click(int viewId) {
		view(viewId).performClick();
		// Idling runs the sent PendingIntent and any widget update it posts.
		ShadowLooper.idleMainLooper();
	}

	/** Runs the trampoline the last tap started and returns the intent it starts in turn. */
	protected Intent throughTrampoline() {
		Intent tap = shadowOf(app).getNextStartedActivity();
		// Every widget tap is expected to open WidgetBase first, and the assertion fails
		// otherwise.
		assertEquals("com.lge.sns.client.widget.intent.action.WIDGETBASE", tap.getAction());
		// setup runs WidgetBase through its lifecycle so it starts its target, which then becomes
		// the next started activity.
		Robolectric.buildActivity(WidgetBase.class, tap).setup();
		return shadowOf(app).getNextStartedActivity();
	}

	/** The activity class the intent opens. */
	protected String resolve(Intent intent) {
		return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}
}
