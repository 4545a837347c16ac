/*
 * Renders the app's launcher screen to a PNG using the shared test set-up. It resolves this
 * package's launcher entry as a phone launcher would and starts that activity through Robolectric.
 * It then draws the window into a bitmap with native graphics, overlays any dialog shown on first
 * start, and writes the image under target.
 */
package com.lge.sns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lge.sns.client.account.facebook.LoginFacebookView;

/**
 * The README's start, run by one command (not part of the suite, which runs *Test classes):
 * mvn -B -q test -Dtest=StartOnPhone -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in gateway, makes the Robolectric device an LG one and runs the Application's
 * start (SnsTestCase, the same set-up the tests use), opens the launcher screen as a phone's
 * launcher does and saves the screen (with the notice a first start shows) as target/start-on-phone.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartOnPhone extends SnsTestCase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first launcher activity of this package is the one the launcher icon opens, and the
		// assertion pins it to the Facebook login screen.
		ResolveInfo first = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		assertEquals(LoginFacebookView.class.getName(), first.activityInfo.name);
		launcher.setClassName(app, first.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity screen = Robolectric.buildActivity(LoginFacebookView.class, launcher).setup().get();
		// Idling the main looper runs posted work, such as showing the first-start notice, before
		// anything is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		// a first start shows the "Facebook for LG" notice over it: dim, then its window centred, as a phone does
		Dialog notice = ShadowDialog.getLatestDialog();
		if (notice != null && notice.isShowing()) {
			View window = notice.getWindow().getDecorView();
			// 0x99 alpha over black is about 60% opacity, dimming the screen behind the dialog.
			canvas.drawColor(0x99000000);
			// The centring offset is half the size difference: a 480-wide screen and a 400-wide
			// window shift by 40.
			canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		File png = new File("target/start-on-phone.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect on the image.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Launcher screen " + first.activityInfo.name + " saved to " + png.getAbsolutePath());
	}
}
