package com.lge.sns.client.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;

public class QuickSnsActivityTest extends SnsTestCase {

	@Test
	public void badgeOpensPopupWhoseButtonsStartProfileDialSmsAndEmail() throws Exception {
		String user = signIn("fb", "alice@fb.test");
		SnsManager.getInstance().getProfile(app).refreshFriendList("fb", user);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		QuickSnsBadge badge = new QuickSnsBadge(screen);
		badge.assignInfo("fb", user, "100002");
		badge.performClick();
		Intent quick = shadowOf(screen).getNextStartedActivity();
		assertEquals(QuickSnsActivity.class.getName(), app.getPackageManager().resolveActivity(quick, 0).activityInfo.name);

		QuickSnsActivity popup = Robolectric.buildActivity(QuickSnsActivity.class, quick).setup().get();
		final ShadowWindowManagerImpl windows = Shadow.extract(popup.getSystemService(Context.WINDOW_SERVICE));
		waitFor("the popup window", () -> last(windows.getViews()).findViewById(R.id.quickcontact) != null);
		View strip = last(windows.getViews());
		String[] expected = { "com.lge.sns.profile.intent.action.VIEW_PROFILE 100002", "android.intent.action.DIAL tel:555-0102",
				"android.intent.action.SENDTO smsto:555-0102", "android.intent.action.SENDTO mailto:bob@fb.test" };
		int[] buttons = { R.id.quick_profile, R.id.quick_call, R.id.quick_sms, R.id.quick_email };
		for (int i = 0; i < buttons.length; i++) {
			// a tap in the middle of the drawn button (the window maps touches to actions by position)
			View button = strip.findViewById(buttons[i]);
			int[] at = new int[2];
			button.getLocationInWindow(at);
			long now = SystemClock.uptimeMillis();
			strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + button.getWidth() / 2,
					at[1] + button.getHeight() / 2, 0));
			Intent started = shadowOf(popup).getNextStartedActivity();
			assertEquals(expected[i], started.getAction() + " " + (started.getData() == null ? started.getStringExtra("friends_id")
					: started.getData().getScheme() + ":" + started.getData().getSchemeSpecificPart()));
		}
	}

	private static View last(List<View> views) {
		return views.get(views.size() - 1);
	}
}
