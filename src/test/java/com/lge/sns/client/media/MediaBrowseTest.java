package com.lge.sns.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;

public class MediaBrowseTest extends SnsTestCase {

	private static android.graphics.Bitmap thumb(GridView gv, int i) {
		return ((MediaGrideViewActivity.ViewEntry) gv.getAdapter().getItem(i)).bitmap;
	}

	@Test
	public void myspaceAlbumsOpenAGridOfThumbnails() throws Exception {
		String me = signIn("ms", "mia@ms.test");
		// as MySpaceProfileActivity opens the album picker
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android.cursor.dir/vnd.lge.sns.media.folder");
		intent.putExtra("sns_id", "ms");
		intent.putExtra("user_id", me);
		final MediaFolderViewActivity folders = Robolectric.buildActivity(MediaFolderViewActivity.class, intent).setup().get();
		final ListView list = (ListView) folders.findViewById(R.id.listView);
		waitFor("albums", () -> list.getAdapter().getCount() == 1);
		list.getChildCount();
		Shadows.shadowOf(list).populateItems();
		assertEquals("My Photos", ((TextView) list.getChildAt(0).findViewById(R.id.item_foleder_name)).getText().toString());
		Shadows.shadowOf(list).performItemClick(0);
		Intent next = Shadows.shadowOf(folders).getNextStartedActivity();
		System.out.println("NEXT " + next + " " + next.getExtras());
		final MediaGrideViewActivity grid = Robolectric.buildActivity(MediaGrideViewActivity.class, next).setup().get();
		final GridView gv = (GridView) grid.findViewById(R.id.media_gallery);
		waitFor("thumbnails", () -> gv.getAdapter().getCount() == 2 && thumb(gv, 0) != null && thumb(gv, 1) != null);
		System.out.println("FOLDER " + list.getAdapter().getItem(0));
		System.out.println("W " + thumb(gv,0).getWidth() + " " + ((MediaGrideViewActivity.ViewEntry) gv.getAdapter().getItem(0)).mediaFile.getThumbnailUrl());
	}
}
