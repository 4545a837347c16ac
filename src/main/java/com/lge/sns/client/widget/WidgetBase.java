/*
 * Acts as a pass-through screen that turns a widget tap into the real target screen. Launch
 * failures, whether a malformed person_uri or no matching activity, are only logged, so a bad tap
 * ends without any visible screen.
 */
package com.lge.sns.client.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.lge.sns.util.Logging;

import java.net.URISyntaxException;

/**
 * The screen every widget tap opens. The intent to start travels as an Intent.toUri(0) string in
 * the "person_uri" extra; the optional "feed" extra is copied onto it. It shows nothing and
 * finishes at once.
 */
public class WidgetBase extends Activity {

	private static final String TAG = "WidgetBase";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String uri = intent.getStringExtra("person_uri");
		if (uri != null) {
			try {
				// Flag 0 parses the same toUri(0) form that the extra carries.
				Intent target = Intent.parseUri(uri, 0);
				Parcelable feed = intent.getParcelableExtra("feed");
				if (feed != null) {
					target.putExtra("feed", feed);
				}
				startActivity(target);
			} catch (URISyntaxException e) {
				Logging.e(TAG, "bad person_uri: " + uri, e);
			} catch (ActivityNotFoundException e) {
				Logging.e(TAG, "no activity for " + uri, e);
			}
		}
		// Reached on every path, including a missing extra, so this screen never stays open.
		finish();
	}
}
