/*
 * Checks ImageManager against the ConferenceServer the tests start. A view shows the placeholder
 * at once and the fetched bitmap later. The same url and timestamp reuse one Bitmap object, a new
 * timestamp fetches again, and rounding crops to the centred square. load builds a fresh ImageView
 * for each call, so every check sees only its own result.
 */
package com.appchance.imageasync;

import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.appchance.util.Customization;
import com.talnomex.conference.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageManagerTest extends ServerTestBase {

	private final Bitmap placeholder = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

	private ImageView load(String path, int timestamp, boolean rounded) {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageManager.getInstance().getImage(view, Customization.STATIC_USER + path, timestamp, placeholder, rounded);
		return view;
	}

	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void imagesAreKeptByUrlAndTimestampAndRoundedToTheirCentredSquare() throws Exception {
		ImageView first = load("5/30x20.jpg", 1, false);
		assertSame(placeholder, bitmap(first));
		waitFor(() -> bitmap(first).getWidth() == 30);
		// assertSame, not equals: a second request with the same url and timestamp 1 must get the
		// cached Bitmap object itself.
		assertSame(bitmap(first), bitmap(load("5/30x20.jpg", 1, false)));
		ImageView newer = load("5/30x20.jpg", 2, false);
		assertSame(placeholder, bitmap(newer));
		waitFor(() -> bitmap(newer) != placeholder);
		ImageView rounded = load("5/30x20.jpg", 1, true);
		// The 30x20 source crops to its centred 20x20 square.
		waitFor(() -> bitmap(rounded).getWidth() == 20 && bitmap(rounded).getHeight() == 20);
	}

	@Test
	public void aFailedLoadKeepsThePlaceholder() throws Exception {
		ImageView missing = load("5/none.jpg", 1, false);
		ImageView loaded = load("6/10.jpg", 1, false);
		waitFor(() -> bitmap(loaded) != placeholder);
		// The sleep and the extra looper pass give the failed request time to finish, so the
		// placeholder is not still there merely because the request is pending.
		Thread.sleep(200);
		waitFor(() -> true);
		assertSame(placeholder, bitmap(missing));
	}
}
