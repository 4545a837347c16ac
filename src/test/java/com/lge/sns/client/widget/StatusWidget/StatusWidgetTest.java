/*
 * Checks the status widget, which shows one signed-in account at a time with its avatar and status
 * and moves to the next account on a tap. Each test builds the widget's service by hand from the
 * start that the provider queued, then waits for the views the service sends. Native graphics mode
 * makes bitmaps decode for real, so the avatar can be compared pixel by pixel.
 */
package com.lge.sns.client.widget.StatusWidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import com.lge.sns.R;
import com.lge.sns.client.widget.WidgetTestCase;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusWidgetTest extends WidgetTestCase {

	@Test
	public void showsEachAccountsAvatarAndStatusAndCycles() throws Exception {
		signInMain("fb", "alice@fb.test");
		signInMain("tw", "tomt");
		addWidget(WidgetStatusProvider.class, R.layout.widget_status_st);
		// The queued start hands the service the provider's own intent. Until this command runs,
		// the widget never shows an account.
		Robolectric.buildService(WidgetStatusService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		waitForAccount("fb", 0, "Enjoying the weekend");

		// With two accounts signed in, the next button cycles fb, then tw, then back to fb.
		click(R.id.widget_next_button);
		waitForAccount("tw", 0, "Working on a new project");
		click(R.id.widget_next_button);
		waitForAccount("fb", 0, "Enjoying the weekend");

		click(R.id.widget_edit_status);
		Intent update = throughTrampoline();
		// The edit tap opens the status screen for the account currently shown, which is fb after
		// two steps.
		assertEquals("fb", update.getStringExtra("sns_id"));
		assertEquals(WidgetStatusUpdate.class.getName(), resolve(update));
	}

	@Test
	public void showsTheStatusOnADeviceWithoutAMobileRadio() throws Exception {
		signInMain("fb", "alice@fb.test");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		addWidget(WidgetStatusProvider.class, R.layout.widget_status_st);
		ServiceController<WidgetStatusService> service = Robolectric.buildService(WidgetStatusService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		waitForAccount("fb", 0, "Enjoying the weekend");

		// the user removes the widget, which stops the service and drops the accounts it keeps
		widgets.getAppWidgetProviderFor(id).onDeleted(app, new int[] {id});
		// Destroying the service after onDeleted follows the order used on a device. The test
		// passes only if both steps run without throwing.
		service.destroy();
	}

	/** Waits until the widget shows the status and the avatar the gateway holds for that user. */
	private void waitForAccount(String sns, int user, String status) throws Exception {
		// Reads the avatar's media key from the gateway state, indexed in the users array order,
		// so user 0 is the first user listed for that network.
		String img = gateway.state().getJSONObject(sns).getJSONArray("users").getJSONObject(user).getString("img");
		// The expected bitmap is decoded from the same bytes the gateway serves, so sameAs
		// compares it pixel for pixel with the widget's drawable.
		final Bitmap avatar = BitmapFactory.decodeByteArray(gateway.mediaData(img), 0, gateway.mediaData(img).length);
		waitFor(status, () -> status.equals(text(R.id.widget_profile_status))
				&& ((BitmapDrawable) ((ImageView) view(R.id.widget_profile_bitmap)).getDrawable()).getBitmap().sameAs(avatar));
	}
}
