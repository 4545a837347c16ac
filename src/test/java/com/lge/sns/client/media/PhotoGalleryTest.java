package com.lge.sns.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFolder;

public class PhotoGalleryTest extends SnsTestCase {

	/** The albums as ProfileView lists them (its folder listener), by name. */
	private MediaFolder album(String sns, String me, String name) throws Exception {
		final List<MediaFolder> got = new ArrayList<MediaFolder>();
		final boolean[] done = {false};
		SnsManager.getInstance().getMedia(app).getMediaFolderList(sns, me, me, new IMediaFacade.MediaFolderUpdateListener() {
			public void mediaFolderAdded(MediaFolder f) { got.add(f); }
			public void mediaFolderUpdated(MediaFolder f) { got.add(f); }
			public void mediaFolderRemoved(MediaFolder f) {}
			public void mediaFolderUpdateStarted() {}
			public void mediaFolderUpdateFinished() { done[0] = true; }
			public void mediaFolderUpdateFailed(Exception e) {}
		});
		waitFor("albums", () -> done[0]);
		for (MediaFolder f : got) {
			if (name.equals(f.getFolderName())) return f;
		}
		throw new AssertionError(name + " not in " + got.size());
	}

	@Test
	public void facebookPhotoOpensFullSizeAndPagesThroughTheAlbum() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		MediaFolder holiday = album("fb", me, "Holiday");
		Intent open = new Intent(Intent.ACTION_VIEW, holiday.getUri());
		open.putExtra("sns_id", "fb");
		open.putExtra("user_id", me);
		open.putExtra("friends_id", me);
		open.putExtra("key_image_cnt", holiday.getFileCnt());
		MediaGrideViewActivity grid = Robolectric.buildActivity(MediaGrideViewActivity.class, open).setup().get();
		final GridView gv = (GridView) grid.findViewById(R.id.media_gallery);
		waitFor("thumbnails", () -> gv.getAdapter().getCount() == 2 && ((MediaGrideViewActivity.ViewEntry) gv.getAdapter().getItem(0)).bitmap != null);
		Shadows.shadowOf(gv).populateItems();
		Shadows.shadowOf(gv).performItemClick(0);
		PhotoGalleryViewActivity gallery = Robolectric.buildActivity(PhotoGalleryViewActivity.class, Shadows.shadowOf(grid).getNextStartedActivity()).setup().get();
		final CustomGallery g = (CustomGallery) gallery.findViewById(R.id.media_gallery);
		waitFor("full size", () -> shown(g) != null && shown(g) == original("fbp1"));
		g.setSelection(1);
		waitFor("next photo", () -> shown(g) != null && shown(g) == original("fbp2"));
		Shadows.shadowOf(g).performItemClick(1);
		assertEquals("Sunset", ((TextView) gallery.findViewById(R.id.media_caption)).getText().toString());
	}

	private static Bitmap original(String fileId) {
		SoftReference<Bitmap> r = PhotoGalleryViewActivity.imageCache.get(fileId);
		return r == null ? null : r.get();
	}

	private static Bitmap shown(CustomGallery g) {
		ImageView v = (ImageView) g.getSelectedView();
		return v == null || !(v.getDrawable() instanceof BitmapDrawable) ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}
}
