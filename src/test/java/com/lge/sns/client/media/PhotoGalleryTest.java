package com.lge.sns.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.sns.R;

public class PhotoGalleryTest extends MediaTestCase {

	@Test
	public void facebookPhotoOpensFullSizeAndPagesThroughTheAlbum() throws Exception {
		PhotoGalleryViewActivity gallery = photo("fb", signIn("fb", "alice@fb.test"), "Holiday", 0);
		final CustomGallery g = (CustomGallery) gallery.findViewById(R.id.media_gallery);
		assertEquals(2, g.getAdapter().getCount());
		assertEquals("Beach", ((TextView) gallery.findViewById(R.id.media_caption)).getText().toString());
		g.setSelection(1);
		waitFor("next photo", () -> shown(g) != null && shown(g) == original("fbp2"));
		Shadows.shadowOf(g).performItemClick(1);
		assertEquals("Sunset", ((TextView) gallery.findViewById(R.id.media_caption)).getText().toString());
	}

	@Test
	public void captionIsEditedFromThePhoto() throws Exception {
		PhotoGalleryViewActivity gallery = photo("ms", signIn("ms", "mia@ms.test"), "My Photos", 1);
		click(gallery, app.getString(R.string.edit));
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult edit = Shadows.shadowOf(gallery).getNextStartedActivityForResult();
		Activity editor = Robolectric.buildActivity(EditPhotoCaption.class, new Intent(edit.intent)).setup().get();
		EditText text = (EditText) editor.findViewById(R.id.caption);
		assertEquals("Pier", text.getText().toString());
		text.setText("Pier at dusk");
		click(editor, app.getString(R.string.post));
		waitFor("caption posted", () -> editor.isFinishing());
		assertEquals("Pier at dusk", photoState("ms", "msp2").getString("caption"));
		Shadows.shadowOf(gallery).receiveResult(edit.intent, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
		assertEquals("Pier at dusk", ((TextView) gallery.findViewById(R.id.media_caption)).getText().toString());
	}

	@Test
	public void photoIsDeletedFromTheGallery() throws Exception {
		PhotoGalleryViewActivity gallery = photo("fb", signIn("fb", "bob@fb.test"), "Pets", 0);
		click(gallery, app.getString(R.string.delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the album's only photo: the viewer closes once it is gone
		waitFor("deleted", () -> gallery.isFinishing());
		assertEquals("fbp4", gateway.calls("DeletePhoto").get(0).params.get("sPictureId"));
		assertNull(photoState("fb", "fbp4"));
	}
}
