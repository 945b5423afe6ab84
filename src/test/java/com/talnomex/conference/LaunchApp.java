/*
 * Renders the real start screen into a PNG. The activity is set up against the ConferenceServer,
 * given a second and one looper pass for its requests, then its decor view is drawn onto a bitmap
 * of its own size and written without loss. NATIVE graphics mode is what makes the drawing produce
 * actual pixels.
 */
package com.talnomex.conference;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talnomex.conference.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app as the README says and writes target/screenshot.png. Not part of the test run. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends ServerTestBase {

	@Test
	public void launch() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Thread.sleep(1000);
		waitFor(() -> true);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
