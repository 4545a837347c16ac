package com.lge.sns.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.lge.sns.R;
import com.lge.sns.stub.GoodStubServer;

public class MediaUploadTest extends MediaTestCase {

	@Test
	public void facebookPhotoUploadsWithItsCaptionAndIsListed() throws Exception {
		com.lge.sns.Global.ISLOGGABLE = true; org.robolectric.shadows.ShadowLog.stream = System.out;
		String me = signIn("fb", "alice@fb.test");
		Uri image = picture(7);
		// as ProfileView opens it with a picked picture
		Intent intent = new Intent("com.lge.sns.media.action.UPLOAD_FB", image);
		intent.putExtra("sns_id", "fb");
		intent.putExtra("user_id", me);
		intent.putExtra("person_uri", image.toString());
		intent.setType("image/*");
		MediaUploadActivityForFacebook up = Robolectric.buildActivity(MediaUploadActivityForFacebook.class, intent).setup().get();
		((EditText) up.findViewById(R.id.myStatus)).setText("At the lake");
		click(up, app.getString(R.string.share));
		Intent done = finished(app.getString(R.string.noti_upload_complete));
		GoodStubServer.Call post = gateway.calls("PostPhoto").get(0);
		assertEquals("At the lake", post.params.get("sCaption"));
		assertTrue(Integer.parseInt(post.params.get("vDataSize")) > 28 * 1024); // more than one chunk
		// the notification opens the album that now lists the photo
		MediaGrideViewActivity grid = Robolectric.buildActivity(MediaGrideViewActivity.class, done).setup().get();
		final GridView gv = (GridView) grid.findViewById(R.id.media_gallery);
		waitFor("the new photo", () -> gv.getAdapter().getCount() == 1);
		assertEquals(gateway.state().getJSONObject("fb").getJSONArray("albums").getJSONObject(3).getJSONArray("photos").getJSONObject(0).getString("id"),
				((MediaGrideViewActivity.ViewEntry) gv.getAdapter().getItem(0)).mediaFile.getFileId());
	}
}
