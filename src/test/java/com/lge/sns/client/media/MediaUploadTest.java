/*
 * Checks photo and video uploads to Facebook, MySpace and Twitter. Each test builds the upload
 * screen from an intent shaped like the app's own, types a caption and presses share. It then
 * waits for the result notification and checks the gateway's recorded calls and stored state.
 * Pictures come from MediaTestCase's picture store. Videos come back from a faked camera result on
 * the profile screen. The tests also cover refusal of copy-protected pictures and the retry path
 * after a failed upload.
 */
package com.lge.sns.client.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.client.profile.ProfileView;
import com.lge.sns.stub.GoodStubServer;

public class MediaUploadTest extends MediaTestCase {

	/** The upload screen as the Home and Profile screens open it with a picked picture (action UPLOAD_FB/TW/MS). */
	private static Intent uploadScreen(String action, String sns, String me, Uri picture) {
		// The picture is passed both as the intent data and as person_uri.
		Intent intent = new Intent(action, picture);
		intent.putExtra("sns_id", sns);
		intent.putExtra("user_id", me);
		intent.putExtra("person_uri", picture.toString());
		intent.setType("image/*");
		return intent;
	}

	/** Types the caption, shares, and returns the intent the result notification opens. */
	private Intent share(Class<? extends MediaUploader> screen, Intent intent, String caption) throws Exception {
		// Sharing must close the screen at once, since the upload then runs with no screen left.
		// Only the completion notification shows it ended.
		Activity up = Robolectric.buildActivity(screen, intent).setup().get();
		((EditText) up.findViewById(R.id.myStatus)).setText(caption);
		click(up, app.getString(R.string.share));
		assertTrue(up.isFinishing());
		return finished(app.getString(R.string.noti_upload_complete));
	}

	/** The id the stand-in gave the photo uploaded with this caption. */
	private String uploaded(String sns, String caption) throws Exception {
		// Photos without a caption are skipped through optString, and the first photo whose
		// caption matches gives the id.
		JSONArray albums = gateway.state().getJSONObject(sns).getJSONArray("albums");
		for (int i = 0; i < albums.length(); i++) {
			JSONArray photos = albums.getJSONObject(i).getJSONArray("photos");
			for (int j = 0; j < photos.length(); j++) {
				if (caption.equals(photos.getJSONObject(j).optString("caption"))) return photos.getJSONObject(j).getString("id");
			}
		}
		throw new AssertionError("no photo " + caption);
	}

	@Test
	public void facebookPhotoUploadsInChunksWithItsCaptionAndIsListed() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		Intent done = share(MediaUploadActivityForFacebook.class, uploadScreen("com.lge.sns.media.action.UPLOAD_FB", "fb", me, picture(7)), "At the lake");
		GoodStubServer.Call post = gateway.calls("PostPhoto").get(0);
		assertEquals("At the lake", post.params.get("sCaption"));
		assertTrue(Integer.parseInt(post.params.get("vDataSize")) > 28 * 1024); // more than one chunk
		// The completion notification opens a grid of the uploaded photo, and that photo must be
		// the one the gateway stored for the caption.
		assertEquals(uploaded("fb", "At the lake"), fileId(thumbnails(Robolectric.buildActivity(MediaGrideViewActivity.class, done).setup().get(), 1), 0));
	}

	@Test
	public void videoTakenOnTheProfileIsPostedWithItsCaption() throws Exception {
		// the camera hands back the clip's row, and names it and its thumbnail in extras
		Uri clip = Uri.parse("content://media/external/video/media/5");
		postsVideoTakenOnTheProfile(clip, new Intent(null, clip), "Volleyball final");
	}

	@Test
	public void aVideoHandedBackOnlyAsExtrasIsPostedWithItsCaption() throws Exception {
		// this camera names the clip and its thumbnail in extras only, with no data URI
		postsVideoTakenOnTheProfile(Uri.parse("content://media/external/video/media/6"), new Intent(), "Relay heat");
	}

	/** Takes a video from the own profile's menu, gets the camera's result back and shares the clip with the caption. */
	private void postsVideoTakenOnTheProfile(Uri clip, Intent result, String caption) throws Exception {
		String me = signIn("fb", "alice@fb.test");
		// Mounted storage and a resolvable video-capture activity are set up before the profile
		// opens, so its menu can start the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.VideoCamera";
		Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
		final ProfileView profile = Robolectric.buildActivity(ProfileView.class, profileIntent("VIEW_PROFILE", "fb", me, me)).setup().get();
		waitFor("profile", () -> "Alice Adams".equals(((TextView) profile.findViewById(R.id.profile_name)).getText().toString()));
		// The item clicked must start the capture intent that is read next. That intent is then
		// answered as the camera's result.
		Shadows.shadowOf(profile).clickMenuItem(13);
		Intent capture = Shadows.shadowOf(profile).getNextStartedActivity();

		// The clip bytes include the clip's URI, so each test's video is distinguishable in the
		// gateway.
		final byte[] bytes = ("a clip, not a picture: " + clip).getBytes("UTF-8");
		Shadows.shadowOf(app.getContentResolver()).registerInputStreamSupplier(clip, () -> new ByteArrayInputStream(bytes));
		Shadows.shadowOf(profile).receiveResult(capture, Activity.RESULT_OK,
				result.putExtra("uri_video", clip.toString()).putExtra("uri_video_thumbnail", picture(5).toString()));
		// The profile answers the camera's result by starting the upload screen, and that intent
		// is shared as is.
		share(MediaUploadActivityForFacebook.class, Shadows.shadowOf(profile).getNextStartedActivity(), caption);
		assertEquals(caption, gateway.calls("PostVideo").get(0).params.get("sCaption"));
		JSONArray videos = gateway.state().getJSONObject("fb").getJSONArray("videos");
		// The newest stored video must hold exactly the bytes supplied for the clip.
		assertArrayEquals(bytes, gateway.mediaData(videos.getJSONObject(videos.length() - 1).getString("media")));
	}

	@Test
	public void sharedImageUploadsToMyspaceMobileAlbum() throws Exception {
		signIn("ms", "mia@ms.test");
		// A share from another app carries the picture in EXTRA_STREAM with no sns_id, and the
		// MySpace screen must still upload it.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/jpeg");
		send.putExtra(Intent.EXTRA_STREAM, picture(8));
		Intent done = share(MediaUploadActivityForMyspace.class, send, "Sunset walk");
		assertEquals("Sunset walk", gateway.calls("PostPhoto").get(0).params.get("sCaption"));
		assertEquals(uploaded("ms", "Sunset walk"), fileId(thumbnails(Robolectric.buildActivity(MediaGrideViewActivity.class, done).setup().get(), 1), 0));
	}

	@Test
	public void twitterPhotoIsTweetedAndOpensMyProfile() throws Exception {
		String me = signIn("tw", "tomt");
		Intent done = share(MediaUploadActivityForTwitter.class, uploadScreen("com.lge.sns.media.action.UPLOAD_TW", "tw", me, picture(9)), "New desk");
		// A Twitter photo goes out as a tweet with a picture, with the caption sent as the tweet
		// text.
		assertEquals("New desk", gateway.calls("PostTweetPic").get(0).params.get("sTweet"));
		JSONArray posts = gateway.state().getJSONObject("tw").getJSONArray("posts");
		JSONObject tweet = posts.getJSONObject(posts.length() - 1);
		assertEquals(me, tweet.getString("author"));
		// The stored picture must exceed 28 KiB, so the whole JPEG arrived.
		assertTrue(gateway.mediaData(tweet.getString("pic")).length > 28 * 1024);
		// Twitter's completion opens the user's own profile, not a photo grid.
		assertEquals("com.lge.sns.profile.intent.action.VIEW_PROFILE_TWITTER", done.getAction());
		assertEquals(me, done.getStringExtra("friends_id"));
	}

	@Test
	public void copyProtectedPictureIsRefused() throws Exception {
		signIn("fb", "alice@fb.test");
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/jpeg");
		// Row 100 is reported with the copy-protected type. The screen must finish while being
		// created, show the not-supported toast and never ask for an upload server.
		send.putExtra(Intent.EXTRA_STREAM, picture(100));
		Activity up = Robolectric.buildActivity(MediaUploadActivityForFacebook.class, send).setup().get();
		assertTrue(up.isFinishing());
		assertEquals(app.getString(R.string.not_supported), ShadowToast.getTextOfLatestToast());
		assertTrue(gateway.calls("GetUploadServer").isEmpty());
	}

	@Test
	public void failedUploadOffersTheUploadScreenAgainWithItsCaption() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		Activity up = Robolectric.buildActivity(MediaUploadActivityForFacebook.class, uploadScreen("com.lge.sns.media.action.UPLOAD_FB", "fb", me, picture(10))).setup().get();
		((EditText) up.findViewById(R.id.myStatus)).setText("Lost one");
		// the session expires at the gateway before the upload starts
		new URL(gateway.baseUrl() + "/isa/fb/AuthLogout?nSessionKey=" + gateway.sessionKey("fb", me)).openStream().close();
		click(up, app.getString(R.string.share));
		// The failure notification's intent is the retry path.
		Intent retry = finished(app.getString(R.string.noti_upload_fail));
		// No photo was posted, so the failure happened before the upload itself.
		assertTrue(gateway.calls("PostPhoto").isEmpty());
		Activity again = Robolectric.buildActivity(MediaUploadActivityForFacebook.class, retry).setup().get();
		// Opening the retry intent must restore the caption typed before.
		assertEquals("Lost one", ((EditText) again.findViewById(R.id.myStatus)).getText().toString());
	}
}
