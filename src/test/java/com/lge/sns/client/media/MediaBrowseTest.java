/*
 * Checks browsing of media albums. Album lists come from MediaFolderViewActivity or from the media
 * facade. Opening an album leads to MediaGrideViewActivity thumbnails, and an item leads to the
 * photo gallery or a video player. Each screen is built from the intent the previous one started,
 * read from its shadow. The helpers in MediaTestCase wait until thumbnails or albums have arrived
 * asynchronously.
 */
package com.lge.sns.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.R;

public class MediaBrowseTest extends MediaTestCase {

	@Test
	public void myspaceAlbumListOpensAGridOfThumbnails() throws Exception {
		String me = signIn("ms", "mia@ms.test");
		MediaFolderViewActivity folders = Robolectric.buildActivity(MediaFolderViewActivity.class, albumPicker(me)).setup().get();
		ListView list = (ListView) folders.findViewById(R.id.listView);
		// the cover loads on its own thread and is dropped when it beats its row into the list, so only the row is awaited
		waitFor("album", () -> list.getAdapter().getCount() == 1);
		// populateItems makes the list create its child views, so getChildAt(0) is not null.
		shadowOf(list).populateItems();
		assertEquals("My Photos", ((TextView) list.getChildAt(0).findViewById(R.id.item_foleder_name)).getText().toString());
		// The count label is shown bracketed and zero-padded to two digits, so an album of two
		// photos reads "[02]".
		assertEquals("[02]", ((TextView) list.getChildAt(0).findViewById(R.id.item_folder_count)).getText().toString());
		shadowOf(list).performItemClick(0);
		// The grid is built from the intent the row click started, so it gets exactly the extras
		// the picker passes on.
		MediaGrideViewActivity grid = Robolectric.buildActivity(MediaGrideViewActivity.class, shadowOf(folders).getNextStartedActivity()).setup().get();
		// The wait is for both thumbnails to hold bitmaps before their file ids are read.
		thumbnails(grid, 2);
		assertEquals("msp1", fileId(grid, 0));
		assertEquals("msp2", fileId(grid, 1));
	}

	@Test
	public void albumListStaysSingleWhenThePickerOpensAgain() throws Exception {
		String me = signIn("ms", "mia@ms.test");
		Intent intent = albumPicker(me); // opened twice
		ListView first = (ListView) Robolectric.buildActivity(MediaFolderViewActivity.class, intent).setup().get().findViewById(R.id.listView);
		// The first picker must have its one album before the second picker opens with the same
		// intent.
		waitFor("album", () -> first.getAdapter().getCount() == 1);
		// the second picker's refresh reports the stored album again, to both pickers
		ListView second = (ListView) Robolectric.buildActivity(MediaFolderViewActivity.class, intent).setup().get().findViewById(R.id.listView);
		waitFor("album again", () -> second.getAdapter().getCount() == 1);
		// Reporting the stored album to the first picker a second time must not add a duplicate
		// row.
		assertEquals(1, first.getAdapter().getCount());
	}

	@Test
	public void facebookAlbumsFollowThePhotosOfMeFoldersAndOpenByUri() throws Exception {
		String me = signIn("fb", "alice@fb.test");
		// "Photos of me" is reported without a URI, while a normal album such as "Profile
		// Pictures" has one. For that reason ofMe opens it through extras instead.
		assertNull(album("fb", me, "Photos of me").getUri());
		assertNotNull(album("fb", me, "Profile Pictures").getUri());
		MediaGrideViewActivity grid = grid("fb", me, "Holiday");
		assertEquals("fbp1", fileId(grid, 0));
		assertEquals("fbp2", fileId(grid, 1));
	}

	/** The grid as ProfileView opens a "Photos of me" (0) or "Videos of me" (1) folder, then its first item. */
	private MediaGrideViewActivity ofMe(String me, int kind) throws Exception {
		Intent intent = new Intent("com.lge.sns.media.action.PHOTO_GRIDE_VIEW");
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", me);
		// friends_id equals user_id, so the folder is the signed-in user's own.
		intent.putExtra("friends_id", me);
		intent.putExtra("at_user_name", "Bob Brown");
		intent.putExtra("key_image_cnt", 1);
		intent.putExtra("media_of_me", kind);
		// A single thumbnail is awaited, matching key_image_cnt, and that item is then clicked.
		MediaGrideViewActivity grid = thumbnails(Robolectric.buildActivity(MediaGrideViewActivity.class, intent).setup().get(), 1);
		shadowOf((GridView) grid.findViewById(R.id.media_gallery)).performItemClick(0);
		return grid;
	}

	@Test
	public void photosAndVideosOfMeOpenInTheGalleryAndThePlayer() throws Exception {
		String me = signIn("fb", "bob@fb.test");
		MediaGrideViewActivity photos = ofMe(me, 0);
		// MediaTestCase clears the gateway's calls before each test, so exactly one GetPhotoOfMe
		// call means the grid fetched once.
		assertEquals(1, gateway.calls("GetPhotoOfMe").size());
		PhotoGalleryViewActivity gallery = Robolectric.buildActivity(PhotoGalleryViewActivity.class, shadowOf(photos).getNextStartedActivity()).setup().get();
		assertEquals(app.getString(R.string.media_photo_of_me), ((TextView) gallery.findViewById(R.id.mainTitle_for_gallery)).getText().toString());
		CustomGallery g = (CustomGallery) gallery.findViewById(R.id.media_gallery);
		waitFor("photo", () -> g.getAdapter() != null && g.getAdapter().getCount() == 1);
		assertEquals("fbp1", ((com.lge.sns.agent.media.MediaFile) g.getAdapter().getItem(0)).getFileId());

		// The video item's click starts an activity that carries the player intent wrapped as
		// Intent.EXTRA_INTENT, not the player itself.
		Intent play = shadowOf(ofMe(me, 1)).getNextStartedActivity();
		assertEquals(1, gateway.calls("GetVideoOfMe").size());
		Intent video = play.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", video.getType());
		// The bytes the gateway serves at the video's data URI must be the seeded clip "fbv1".
		assertEquals("fbv1", new String(gateway.mediaData(video.getData().toString())));
	}

	/** The intent MySpaceProfileActivity opens its album picker with. */
	private static Intent albumPicker(String me) {
		// The folder picker is reached by MIME type plus from_module, not by an explicit class.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android.cursor.dir/vnd.lge.sns.media.folder");
		intent.putExtra("sns_id", "ms");
		intent.putExtra("user_id", me);
		intent.putExtra("from_module", "fromMySpaceProfile");
		return intent;
	}
}
