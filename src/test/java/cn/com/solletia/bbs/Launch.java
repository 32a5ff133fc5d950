/*
 * A runnable walk through start-up rather than an assertion test. It prints the test server's
 * address, launches the app, and then loops: it prints each activity's simple name and screen
 * text, waits for that activity to start another, and starts the next one, until nothing follows.
 * On the guide screen each wait is a tap on the pager, and elsewhere it is only elapsed time. The
 * last screen is drawn into a bitmap and written as PNG, which needs the class's native graphics
 * mode.
 */
package cn.com.solletia.bbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.com.solletia.bbs.activity.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"), not a test: the forum server stand-in starts, the app is
 * launched from its launcher entry, and each screen it starts is followed (Splash, the Guide tapped
 * through on a first run, then Main), its texts printed; the home screen is saved as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("forum server stand-in: " + server.baseUrl());
		Activity a = launch();
		for (Intent next = null; ; a = start(next)) {
			System.out.println("[" + a.getClass().getSimpleName() + "] " + screen(a));
			// Each screen gets at most 10 rounds, and the loop stops as soon as a started activity
			// is pending; outside the guide that is about 10 × 500 ms, so a screen that starts
			// nothing within about 5 s ends the walk.
			for (int i = 0; i < 10 && shadowOf(app()).peekNextStartedActivity() == null; i++) {
				if (a instanceof GuideActivity) {
					tapAt(a.findViewById(R.id.guide_viewPager));
					frames(a);
				} else {
					later(500);
				}
			}
			// nextIntent takes the pending intent; when it is null the loop ends and a stays on
			// the last screen reached.
			if ((next = nextIntent()) == null) {
				break;
			}
		}
		// The extra time lets the last screen finish loading before it is drawn.
		later(1000);
		View d = a.getWindow().getDecorView();
		// The bitmap is sized from the decor view's laid-out width and height; for PNG the quality
		// argument has no effect, since the format is lossless.
		Bitmap png = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(png));
		File file = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("home screen saved: " + file.getAbsolutePath());
	}
}
