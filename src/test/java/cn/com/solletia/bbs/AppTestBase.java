/*
 * Base class for the app's Robolectric tests. Each test gets its own forum server, and
 * AppConfig.SERVER_URL is pointed at it. After the test, every started activity is torn down, the
 * server is stopped, the default proxy selector is restored and the app's static singletons are
 * cleared by reflection, so no state passes to the next test. Activities the app starts are not
 * run by themselves: tests pick them up with nextIntent or next and build them with start. Every
 * user-like helper ends with settle, which runs the main looper and gives background work time to
 * finish.
 */
package cn.com.solletia.bbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.solletia.bbs.activity.MainActivity;

import forum.ForumServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against a fresh forum server stand-in for each test, and drives
 * it as a user would: launcher start, clicks, typing, pulls; started activities are followed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Captured at class load, before any hold() replaces the default, so it can be both delegated
	 * to and restored.
	 */
	private static final ProxySelector DIRECT = ProxySelector.getDefault();
	/** A loopback address where nothing listens: requests to it fail at once. */
	protected static final String UNREACHABLE = "http://127.0.0.1:1";
	protected ForumServer server;
	/**
	 * Holds every activity built by start, so stopServer can take each one through pause, stop and
	 * destroy.
	 */
	protected final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// A new server per test means state written by one test never reaches another.
		server = ForumServer.start(0);
		AppConfig.SERVER_URL = server.baseUrl();
	}

	@After
	public void stopServer() throws Exception {
		for (ActivityController<? extends Activity> c : controllers) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		server.stop();
		// Undoes any hold() made during this test.
		ProxySelector.setDefault(DIRECT);
		// the app's singletons hold the finished test's context: the next test starts afresh
		reset("cn.com.solletia.net.ItotemNetLib", "mLib");
		reset("cn.com.solletia.util.SharedPreferencesUtil", "saveInfo", "saveEditor", "myContext");
		reset("org.com.hbh.sqlite.DBHelper", "dbHelper");
		reset("org.com.hbh.sqlite.TopicHelper", "dbHelper");
		reset("cn.com.solletia.util.CheckAppUpdate", "checkAppUpdate");
		// The image loader is also a process-wide instance, and it is destroyed so it does not
		// outlive this test.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
	}

	/**
	 * Sets each named static field to null; a field that does not exist makes the call throw
	 * instead of being skipped.
	 */
	private static void reset(String className, String... fields) throws Exception {
		for (String name : fields) {
			Field f = Class.forName(className).getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	protected IApplication app() {
		return (IApplication) RuntimeEnvironment.getApplication();
	}

	/** Starts the activity as the launcher icon does. */
	protected Activity launch() throws Exception {
		// Builds the same intent the launcher icon would use, from the package's launcher entry.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must be explicit; setup takes
		// the activity through create to a resumed, visible state.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		settle();
		return c.get();
	}

	/** A later start (the client registered before): launcher, splash, then the home screen. */
	protected MainActivity home() throws Exception {
		app().spUtil.setClientGuid("cg-returning");
		launch();
		// Two seconds of clock let the splash's posted delay run before the home screen is picked
		// up.
		later(2000);
		return next();
	}

	/** Logs in through the home screen's left menu panel, which then turns into the user's own. */
	protected void login(MainActivity main, String user) {
		type((EditText) main.findViewById(R.id.username), user);
		type((EditText) main.findViewById(R.id.password), "123456");
		click(main, R.id.loginButton);
		// my_topics exists only once the panel has switched to the logged-in layout.
		waitFor(() -> main.findViewById(R.id.my_topics) != null);
	}

	/** Opens the activity that the app started last (and drops the ones before it). */
	protected <T extends Activity> T next() throws Exception {
		Intent intent = nextIntent();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		return start(intent);
	}

	/**
	 * Returns the newest started intent, or null if there is none; all older ones are consumed, so
	 * the next call only sees later starts.
	 */
	protected Intent nextIntent() {
		Intent newest = shadowOf(app()).getNextStartedActivity();
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// Robolectric hands back the newest first; the older ones are dropped
		}
		return newest;
	}

	/** Runs the main looper and lets background tasks finish, until nothing is left to do. */
	protected void settle() {
		// The condition is never true, so this is five rounds of 150 ms, about 750 ms in all,
		// idling the main looper every 20 ms.
		for (int i = 0; i < 5; i++) {
			waitFor(() -> false, 150);
		}
	}

	protected void waitFor(BooleanSupplier done) {
		// Fails the test after ten seconds of real time.
		if (!waitFor(done, 10000)) {
			throw new AssertionError("timed out waiting");
		}
	}

	private boolean waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			// All due main-looper tasks run first, so the condition sees the results of posted
			// work.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				// Sleeping in real time lets background threads such as network and disk work move
				// on between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as unfulfilled.
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Holds the first request whose path ends with path until the returned latch is counted down. */
	protected CountDownLatch hold(String path) {
		// URL connections ask the default ProxySelector before connecting, so blocking inside
		// select holds that request before it is sent.
		CountDownLatch held = new CountDownLatch(1);
		AtomicBoolean first = new AtomicBoolean(true);
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				try {
					// getAndSet lets only the first matching request wait, for at most 10 s; later
					// ones, and other paths, pass through at once.
					if (uri.getPath().endsWith(path) && first.getAndSet(false)) {
						held.await(10, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the requesting thread still sees it.
					Thread.currentThread().interrupt();
				}
				return DIRECT.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		return held;
	}

	/** Moves the app's clock on (posted delays, countdowns). */
	protected void later(long millis) {
		// Advances the main looper's clock by millis and runs the tasks due by then, then settles.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	protected void click(View v) {
		// performClick returns false when no listener handled the click, so a view that is not
		// wired up fails loudly.
		if (!v.performClick()) {
			throw new AssertionError("nothing handled the click on " + v);
		}
		settle();
	}

	protected void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected void type(EditText e, String text) {
		// Focus is taken first, as a user's tap would, before the text is set.
		e.requestFocus();
		e.setText(text);
		settle();
	}

	/** A pull on a pull-to-refresh list: down at its top (dy > 0) or up at its bottom (dy < 0). */
	protected void pull(View list, int dy) {
		// Example: with dy = 200 the finger moves from y 300 to 350 and then 400, 20 ms apart; the
		// coordinates are relative to the list.
		long t = android.os.SystemClock.uptimeMillis();
		float x = 50, y = 300;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
		settle();
	}

	/** A finger tap in the middle of the view: the touch goes to whatever is shown there. */
	protected void tapAt(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		// The tap lands at the centre in the view's own coordinates; for example, a 400 x 100 view
		// is tapped at (200, 50).
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Lets animations (e.g. a pager's smooth scroll) end: the clock moves on and the window is drawn. */
	protected void frames(Activity a) {
		// 700 ms of clock run the animation steps, and the decor view is then drawn twice into an
		// offscreen bitmap of its size, so draw-time work such as scroll computation runs.
		later(700);
		View d = a.getWindow().getDecorView();
		Canvas c = new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888));
		d.draw(c);
		d.draw(c);
	}

	/** Taps a shown text as a user does: its view, or the row holding it, is clicked. */
	protected void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("not shown: " + text);
		}
		// Climbs to the nearest clickable ancestor. If none is clickable, the topmost view reached
		// is clicked, and click fails unless that view handles it.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		click(v);
	}

	/** The shown text view whose text is text, or null. */
	protected static View find(View v, String text) {
		// Hidden subtrees are skipped, and the first match in depth-first order wins.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts a user sees in the view tree. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, and texts are collected depth-first with parents before
		// children.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/**
	 * All visible texts of the window, joined into one string with " | " between them.
	 */
	protected static String screen(Activity a) {
		return String.join(" | ", texts(a.getWindow().getDecorView()));
	}
}
