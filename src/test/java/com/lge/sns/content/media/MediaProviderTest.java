/*
 * Runs the media content adapter against its provider. A folder is inserted, two photos are added
 * to it by the folder's row id, and the owner's avatar is stored through the profile adapter so
 * joined reads can fill in a display name. The test then reads files, the cover, counts and folder
 * Uris, updates a file and the folder's count, and deletes both kinds of row.
 */
package com.lge.sns.content.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ContentUris;
import android.net.Uri;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.content.profile.ProfileContentAdapter;

@RunWith(RobolectricTestRunner.class)
public class MediaProviderTest {

	@Test
	public void foldersAndFilesAreStoredJoinedCountedUpdatedAndDeletedThroughTheAdapter() {
		Application app = RuntimeEnvironment.getApplication();
		MediaContentAdapter adapter = new MediaContentAdapter(app.getContentResolver());
		MediaFolder holiday = new MediaFolder("fb", "100001", "100001", "fba1");
		holiday.setFolderName("Holiday");
		holiday.setFolderKind(3);
		holiday.setFileCnt(2);
		holiday.setCoverFileId("fbp1");
		Uri folderUri = adapter.insertMediaFolder(holiday);
		// Files link to the folder through this row id, not through the network folder id fba1.
		long folder = ContentUris.parseId(folderUri);
		adapter.insertMediaFile(file(folder, "fbp1", 6100));
		// sunset is kept because updateMediaFile and the later Uri read both use the row id the
		// insert gives it.
		MediaFile sunset = file(folder, "fbp2", 6050);
		adapter.insertMediaFile(sunset);
		Profile alice = new Profile();
		alice.setSnsId("fb");
		alice.setUserId("100001");
		alice.setOwnerId("100001");
		alice.setDisplayName("Alice Adams");
		new ProfileContentAdapter(app).insertProfileAvatar(alice);

		// files of a folder come newest row first, with the folder and the owner's avatar row joined in
		List<MediaFile> files = adapter.getMediaFileList("fb", "100001", "100001", "fba1", 1);
		assertEquals("fbp2 fba1 3 Alice Adams fb", files.get(0).getFileId() + " " + files.get(0).getFolderId() + " "
				+ files.get(0).getFolderKind() + " " + files.get(0).getDisplayName() + " " + files.get(0).getSnsId());
		// fbp2 comes first even though its published time of 6050 is earlier than fbp1's 6100.
		assertEquals(2, files.size());
		assertEquals(6100, adapter.getMediaFile("fb", "100001", "fbp1").getPublished().getTime());
		// The cover is the file named by coverFileId, fbp1.
		assertEquals("fbp1", adapter.getMediaFolderTitleImage("fb", "100001", "fba1").getFileId());
		assertEquals(2, adapter.getMediaFileCount("fb", "100001", "100001", "fba1"));
		assertEquals(Collections.singletonList(folderUri), adapter.getMediaFolderUriList("fb", "100001", "100001"));

		sunset.setCommentCnt(4);
		assertEquals(1, adapter.updateMediaFile(sunset));
		assertEquals(4, adapter.getMediaFile(ContentUris.withAppendedId(IMediaFacade.MEDIA_FILE_CONTENT_URI, sunset.get_id())).getCommentCnt());
		// Starting from the stored count of 2, the returned folder reports 3.
		assertEquals(3, adapter.updateMobileFolder("fb", "100001", "fba1").getFileCnt());
		adapter.updateMediaFolderFileCnt(folder, 0); // an empty folder loses its cover
		assertNull(adapter.getMediaFolder(folderUri).getCoverFileId());
		assertEquals(1, adapter.deleteMediaFile(folder, "fbp1"));
		assertEquals(1, adapter.deleteMediaFolder(folder));
		assertEquals(0, adapter.getMediaFileCount("fb", "100001", "100001", "fba1"));
		// fbp2 was never deleted on its own, so deleting the folder also took its remaining file.
		assertNull(adapter.getMediaFile("fb", "100001", "fbp2"));
	}

	private static MediaFile file(long folder, String fileId, long published) {
		MediaFile f = new MediaFile();
		f.set_folderId(folder);
		f.setFileId(fileId);
		f.setThumbnailFile(fileId + ".png");
		f.setThumbnailUrl("http://example.com/" + fileId + ".png");
		f.setMimeType("image/png");
		f.setPublished(new Date(published));
		return f;
	}
}
