package com.lge.sns.client.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;

public class MediaOfMeTest extends SnsTestCase {

	/** The grid as ProfileView opens a "Photos of me" (0) or "Videos of me" (1) folder, once its thumbnail is in. */
	private MediaGrideViewActivity ofMe(String me, int kind) throws Exception {
		Intent intent = new Intent("com.lge.sns.media.action.PHOTO_GRIDE_VIEW");
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", me);
		intent.putExtra("friends_id", me);
		intent.putExtra("at_user_name", "Bob Brown");
		intent.putExtra("key_image_cnt", 1);
		intent.putExtra("media_of_me", kind);
		MediaGrideViewActivity grid = Robolectric.buildActivity(MediaGrideViewActivity.class, intent).setup().get();
		final GridView gv = (GridView) grid.findViewById(R.id.media_gallery);
		waitFor("thumbnail", () -> gv.getAdapter().getCount() == 1 && ((MediaGrideViewActivity.ViewEntry) gv.getAdapter().getItem(0)).bitmap != null);
		Shadows.shadowOf(gv).populateItems();
		Shadows.shadowOf(gv).performItemClick(0);
		return grid;
	}

	@Test
	public void photosAndVideosOfMeOpenInTheGalleryAndThePlayer() throws Exception {
		String me = signIn("fb", "bob@fb.test");
		MediaGrideViewActivity photos = ofMe(me, 0);
		assertEquals(1, gateway.calls("GetPhotoOfMe").size());
		PhotoGalleryViewActivity gallery = Robolectric.buildActivity(PhotoGalleryViewActivity.class, Shadows.shadowOf(photos).getNextStartedActivity()).setup().get();
		assertEquals(app.getString(R.string.media_photo_of_me), ((TextView) gallery.findViewById(R.id.mainTitle_for_gallery)).getText().toString());
		CustomGallery g = (CustomGallery) gallery.findViewById(R.id.media_gallery);
		waitFor("photo", () -> g.getAdapter() != null && g.getAdapter().getCount() == 1);

		Intent play = Shadows.shadowOf(ofMe(me, 1)).getNextStartedActivity();
		assertEquals(1, gateway.calls("GetVideoOfMe").size());
		Intent video = play.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", video.getType());
		assertEquals("fbv1", new String(gateway.mediaData(video.getData().toString())));
	}
}
