/*
 * Binds MediaService through its AIDL stub and listens for the broadcast on the "uploadMediaFile"
 * action. It uploads a picture and checks the result extras, the caption stored in the gateway's
 * newest album, and that the album cover's thumbnail read through the media provider matches the
 * gateway's bytes. The failure test uploads for a user that was never signed in. It expects a
 * result of "0" and a failure notification that opens the caller's retry intent.
 */
package com.lge.sns.service.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.junit.Test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.client.media.MediaTestCase;

public class MediaServiceTest extends MediaTestCase {

	@Test
	public void anotherAppUploadsAPhotoAndHearsTheResult() throws Exception {
		String alice = signIn("fb", "alice@fb.test");
		IMediaService service = IMediaService.Stub.asInterface(bind(MediaService.class));
		List<Intent> results = listen();

		// 1 means the upload was accepted; the result comes later as a broadcast, hence the wait.
		assertEquals(1, service.uploadMediaFile("fb", alice, picture(1), "From another app", "job-7", new Intent("retry")));
		waitFor("the upload result", () -> results.size() == 1);
		Intent result = results.get(0);
		// extra_id echoes the caller's "job-7", and upload_result is "1" on success.
		assertEquals("fb 100001 job-7 1", result.getStringExtra("sns_id") + " " + result.getStringExtra("user_id") + " "
				+ result.getStringExtra("extra_id") + " " + result.getStringExtra("upload_result"));
		JSONArray albums = gateway.state().getJSONObject("fb").getJSONArray("albums");
		// The new photo is the last one in the gateway's last album.
		JSONArray photos = albums.getJSONObject(albums.length() - 1).getJSONArray("photos");
		assertEquals("From another app", photos.getJSONObject(photos.length() - 1).getString("caption"));

		// the other app shows the album's cover, the new photo, through the media provider
		MediaFile cover = service.getMediaFolderTitleImage("fb", alice, albums.getJSONObject(albums.length() - 1).getString("id"));
		// The thumbnail URL is passed to the media provider as a query parameter on its content
		// URI.
		Uri thumbnail = IMediaFacade.MEDIA_FILE_CONTENT_URI.buildUpon().appendQueryParameter("thumbnailUrl", cover.getThumbnailUrl()).build();
		// The bytes read through the provider must equal those the gateway serves for that URL.
		assertArrayEquals(gateway.mediaData(cover.getThumbnailUrl()),
				new ParcelFileDescriptor.AutoCloseInputStream(app.getContentResolver().openFileDescriptor(thumbnail, "r")).readAllBytes());
	}

	@Test
	public void aFailedUploadBroadcastsZeroAndItsNotificationOpensTheCallersIntent() throws Exception {
		IMediaService service = IMediaService.Stub.asInterface(bind(MediaService.class));
		List<Intent> results = listen();
		Intent retry = new Intent("retry");

		// No signIn in this test, so user "100002" has no session and the upload fails.
		service.uploadMediaFile("fb", "100002", picture(1), "Not signed in", "job-8", retry);
		waitFor("the upload result", () -> results.size() == 1);
		assertEquals("job-8 0", results.get(0).getStringExtra("extra_id") + " " + results.get(0).getStringExtra("upload_result"));
		// The notification carrying the upload-fail text opens the retry intent passed to
		// uploadMediaFile.
		assertEquals("retry", finished(app.getString(com.lge.sns.R.string.noti_upload_fail)).getAction());
	}

	/** Another app's receiver for the upload results. */
	private List<Intent> listen() {
		final List<Intent> got = new Vector<Intent>();
		// Broadcasts may arrive on another thread, so the list is a Vector and the tests poll its
		// size.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter("com.lge.sns.service.media.uploadMediaFile"), Context.RECEIVER_EXPORTED);
		return got;
	}
}
