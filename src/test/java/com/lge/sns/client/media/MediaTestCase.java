/*
 * Provides helpers shared by the media tests. They cover a fake phone picture store, album lookup
 * through the media facade, and button and list-row finders that walk the view tree. They also
 * wait for upload notifications and open grids and full-size photos the way the app's screens do.
 * Calls recorded by the gateway are cleared before every test. The helpers chain in a fixed order:
 * photo calls grid, grid calls album and then thumbnails. Each step waits for asynchronous loading
 * before the next one reads the screen.
 */
package com.lge.sns.client.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFolder;

/** Helpers the media job tests share. */
public abstract class MediaTestCase extends SnsTestCase {

	@Before
	public void forgetEarlierCalls() {
		// Tests read calls("...").get(0) and size(), so calls left over from an earlier test would
		// be counted as this test's.
		gateway.clearCalls();
	}

	/** A 320x240 JPEG of noise, a few upload chunks long. */
	private static final byte[] JPEG;
	static {
		// A fixed seed of 7 makes the noise, and so the JPEG bytes, identical on every run. Random
		// pixels compress poorly, which keeps the file large enough for the multi-chunk checks
		// above 28 KiB.
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(7);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) img.setRGB(x, y, r.nextInt());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			// A static initializer cannot throw a checked exception, so the write failure is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
		JPEG = out.toByteArray();
	}

	/**
	 * The phone's picture store (MediaStore's "media" authority, which Robolectric lacks): row n is "photo<n>.jpg",
	 * copy-protected (a DRM type) from row 100 on.
	 */
	public static class PictureStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row is returned for whatever projection is asked, which must therefore not be
			// null.
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String col = projection[i];
				// The row number is the URI's last segment and must parse as a long. picture(7)
				// gives "image/jpeg" and picture(100) gives the copy-protected type.
				String type = Long.parseLong(uri.getLastPathSegment()) < 100 ? "image/jpeg" : "application/vnd.oma.drm.content";
				// For row 7: _size is JPEG.length, mime_type is the type above, orientation is
				// "0", _display_name is "photo7.jpg", and any other column is "photo7".
				row[i] = "_size".equals(col) ? (Object) JPEG.length : "mime_type".equals(col) ? type : "orientation".equals(col) ? "0"
						: "photo" + uri.getLastPathSegment() + ("_display_name".equals(col) ? ".jpg" : "");
			}
			c.addRow(row);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports "image/jpeg" here, so the copy-protected type is visible only
			// through the queried mime_type column.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture in the phone's picture store, as the Gallery shares it (its bytes come through the resolver). */
	protected Uri picture(int n) {
		// The store is registered under the "media" authority before the URI is handed out. A
		// fresh stream of JPEG is supplied on every open of this URI.
		Robolectric.buildContentProvider(PictureStore.class).create("media");
		Uri uri = Uri.parse("content://media/external/images/media/" + n);
		Shadows.shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(JPEG));
		return uri;
	}

	/** The albums as ProfileView lists them (its folder listener), by name. */
	protected MediaFolder album(String sns, String me, String name) throws Exception {
		// Single-element arrays let the anonymous listener write results that the method then
		// reads.
		final List<MediaFolder> got = new ArrayList<MediaFolder>();
		final boolean[] done = {false};
		SnsManager.getInstance().getMedia(app).getMediaFolderList(sns, me, me, new IMediaFacade.MediaFolderUpdateListener() {
			// Both added and updated folders are kept. Since the first name match is returned, a
			// folder reported twice does no harm.
			public void mediaFolderAdded(MediaFolder f) { got.add(f); }
			public void mediaFolderUpdated(MediaFolder f) { got.add(f); }
			public void mediaFolderRemoved(MediaFolder f) {}
			public void mediaFolderUpdateStarted() {}
			// Only the finish callback ends the wait. A failed update leaves done false.
			public void mediaFolderUpdateFinished() { done[0] = true; }
			public void mediaFolderUpdateFailed(Exception e) {}
		});
		waitFor("albums", () -> done[0]);
		for (MediaFolder f : got) {
			if (name.equals(f.getFolderName())) return f;
		}
		// The error names the missing album and how many were listed.
		throw new AssertionError(name + " not in " + got.size());
	}

	/** Clicks the command bar button (or any button) whose text starts with label. */
	protected static void click(Activity a, String label) {
		// The search starts at the decor view, so any button in the window counts. The first match
		// in child order wins.
		Button b = button(a.getWindow().getDecorView(), label);
		if (b == null) throw new AssertionError("no button " + label);
		b.performClick();
	}

	/** The position of the list row showing this text, once the list shows it. */
	protected static int row(final ListView list, final String text) throws Exception {
		// The list is repopulated on each poll because rows can arrive after the first look. The
		// row's adapter position is the first visible position plus the child index. For example,
		// child 2 with first visible 5 gives 7. A later match overwrites an earlier one.
		final int[] at = {-1};
		waitFor(text, () -> {
			Shadows.shadowOf(list).populateItems();
			for (int i = 0; i < list.getChildCount(); i++) {
				if (shows(list.getChildAt(i), text)) at[0] = list.getFirstVisiblePosition() + i;
			}
			return at[0] >= 0;
		});
		return at[0];
	}

	private static boolean shows(View v, String text) {
		// The match is on the exact full text, and Buttons count too since they are TextViews.
		if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	private static Button button(View v, String label) {
		// Prefix match: the label can leave off a suffix, but a button earlier in the tree whose
		// text starts the same way is returned first.
		if (v instanceof Button && ((Button) v).getText().toString().startsWith(label)) return (Button) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), label);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** Waits for the upload's result notification with this text after the network name, and returns the intent it opens. */
	protected Intent finished(String text) throws Exception {
		// Every posted notification is scanned on each poll, and the last one whose ticker ends in
		// " : " + text is kept.
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] found = {null};
		waitFor(text, () -> {
			for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
				if (n.tickerText != null && n.tickerText.toString().endsWith(" : " + text)) found[0] = n;
			}
			return found[0] != null;
		});
		// The intent inside the notification's content PendingIntent is what the tests then open.
		return Shadows.shadowOf(found[0].contentIntent).getSavedIntent();
	}

	/** The grid of an album opened by its URI as ProfileView opens it, once every thumbnail is in. */
	protected MediaGrideViewActivity grid(String sns, String me, String albumName) throws Exception {
		// The album's own file count doubles as key_image_cnt and as the number of thumbnails to
		// wait for.
		final MediaFolder folder = album(sns, me, albumName);
		Intent open = new Intent(Intent.ACTION_VIEW, folder.getUri());
		open.putExtra("sns_id", sns);
		open.putExtra("user_id", me);
		open.putExtra("friends_id", me);
		open.putExtra("key_image_cnt", folder.getFileCnt());
		return thumbnails(Robolectric.buildActivity(MediaGrideViewActivity.class, open).setup().get(), folder.getFileCnt());
	}

	protected MediaGrideViewActivity thumbnails(MediaGrideViewActivity grid, final int count) throws Exception {
		final GridView gv = (GridView) grid.findViewById(R.id.media_gallery);
		waitFor("thumbnails", () -> {
			// The grid counts as loaded only when the item count is exact and every entry has a
			// bitmap. Five entries with one bitmap still missing keeps the wait going.
			boolean all = gv.getAdapter().getCount() == count;
			for (int i = 0; all && i < count; i++) all = ((MediaGrideViewActivity.ViewEntry) gv.getAdapter().getItem(i)).bitmap != null;
			return all;
		});
		// populateItems creates the grid's child views so later item clicks have views to act on.
		Shadows.shadowOf(gv).populateItems();
		return grid;
	}

	protected static String fileId(MediaGrideViewActivity grid, int i) {
		return ((MediaGrideViewActivity.ViewEntry) ((GridView) grid.findViewById(R.id.media_gallery)).getAdapter().getItem(i)).mediaFile.getFileId();
	}

	/** The photo opened full size from its album's grid (item i), as the grid opens it, with its caption and commands shown. */
	protected PhotoGalleryViewActivity photo(String sns, String me, String albumName, final int i) throws Exception {
		MediaGrideViewActivity grid = grid(sns, me, albumName);
		Shadows.shadowOf((GridView) grid.findViewById(R.id.media_gallery)).performItemClick(i);
		PhotoGalleryViewActivity gallery = Robolectric.buildActivity(PhotoGalleryViewActivity.class, Shadows.shadowOf(grid).getNextStartedActivity()).setup().get();
		final CustomGallery g = (CustomGallery) gallery.findViewById(R.id.media_gallery);
		// The shown bitmap must be the very object cached for the selected file, compared with ==.
		// A thumbnail or an earlier image therefore does not end the wait.
		waitFor("full size", () -> !gallery.isDataLoading && shown(g) != null && shown(g) == original(((MediaFile) g.getSelectedView().getTag()).getFileId()));
		// Clicking the selected item is what shows the caption and commands.
		Shadows.shadowOf(g).performItemClick(g.getSelectedItemPosition());
		return gallery;
	}

	protected static Bitmap original(String fileId) {
		SoftReference<Bitmap> r = PhotoGalleryViewActivity.imageCache.get(fileId);
		// The cache holds soft references, so an entry can be absent or already cleared, and
		// either gives null.
		return r == null ? null : r.get();
	}

	protected static Bitmap shown(CustomGallery g) {
		ImageView v = (ImageView) g.getSelectedView();
		// null means nothing is selected yet or the image is not yet a bitmap drawable.
		return v == null || !(v.getDrawable() instanceof BitmapDrawable) ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/** The photo with this id in the stand-in's state. */
	protected JSONObject photoState(String sns, String id) throws Exception {
		// The gateway's state nests photos inside each network's albums. A missing id returns
		// null, which the delete test expects.
		JSONArray albums = gateway.state().getJSONObject(sns).getJSONArray("albums");
		for (int i = 0; i < albums.length(); i++) {
			JSONArray photos = albums.getJSONObject(i).getJSONArray("photos");
			for (int j = 0; j < photos.length(); j++) {
				if (id.equals(photos.getJSONObject(j).getString("id"))) return photos.getJSONObject(j);
			}
		}
		return null;
	}
}
