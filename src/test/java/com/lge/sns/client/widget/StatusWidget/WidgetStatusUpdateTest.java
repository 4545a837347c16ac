package com.lge.sns.client.widget.StatusWidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.android.music.IMediaPlaybackService;
import com.lge.sns.R;
import com.lge.sns.SnsTestCase;

public class WidgetStatusUpdateTest extends SnsTestCase {

	@Test
	public void postsOneStatusToSeveralNetworksCuttingTheTweet() throws Exception {
		signInMain("fb", "alice@fb.test");
		signInMain("tw", "tomt");
		gateway.clearCalls();
		Activity screen = openStatusUpdate();
		String status = "A long day out on the hills, with a picnic by the lake, a swim, and then the long walk home";
		status += " in the pouring rain, which nobody had planned for at all, so we sang";
		((TextView) screen.findViewById(R.id.widget_myStatus)).setText(status);
		screen.findViewById(R.id.widget_second_account_icon).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.text_limit_exceed, "Twitter : "), ShadowToast.getTextOfLatestToast());

		button(screen.getWindow().getDecorView(), R.string.widget_post).performClick();
		waitFor("both posts", () -> gateway.calls("PostFeed").size() == 1 && gateway.calls("PostTweet").size() == 1);
		assertEquals(status, gateway.calls("PostFeed").get(0).params.get("sFeed"));
		assertEquals(status.substring(0, 140), gateway.calls("PostTweet").get(0).params.get("sTweet"));
	}

	@Test
	public void addsWhatMusicIsPlaying() throws Exception {
		signInMain("fb", "alice@fb.test");
		gateway.clearCalls();
		Activity screen = openStatusUpdate();
		button(screen.getWindow().getDecorView(), R.string.widget_music).performClick();
		button(screen.getWindow().getDecorView(), R.string.widget_post).performClick();
		waitFor("post", () -> gateway.calls("PostFeed").size() == 1);
		assertEquals("Listening to Coltrane - Blue Train", gateway.calls("PostFeed").get(0).params.get("sFeed"));
	}

	/** Opens the screen as the widget's status tap does, with the Music app playing. */
	private Activity openStatusUpdate() {
		ActivityManager.RunningServiceInfo music = new ActivityManager.RunningServiceInfo();
		music.service = new ComponentName("com.android.music", "com.android.music.MediaPlaybackService");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(music));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(music.service), music.service,
				new IMediaPlaybackService.Stub() {
					public boolean isPlaying() {
						return true;
					}

					public String getTrackName() {
						return "Blue Train";
					}

					public String getArtistName() {
						return "Coltrane";
					}
				});
		Intent intent = new Intent("com.lge.sns.widget.intent.action.STATUS_UPDATE");
		intent.putExtra("sns_id", "fb").putExtra("user_id", "100001").putExtra("friends_id", "100001");
		Activity screen = Robolectric.buildActivity(WidgetStatusUpdate.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	private View button(View v, int label) {
		if (v instanceof Button && app.getString(label).equals(((Button) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = button(((ViewGroup) v).getChildAt(i), label);
			if (b != null) {
				return b;
			}
		}
		return null;
	}
}
