package com.dorrono.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the shop's stand-in server once for the JVM, and waits on the app's background work. */
public final class Shop {
	static final File LOG = new File("target/shop-server.log");
	private static Process server;

	public static synchronized void start() throws Exception {
		try {
			// As on Android, URLConnection.getContent() gives the body's stream, images too.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
		if (answers()) {
			return;
		}
		server = new ProcessBuilder("python3", "stubs/server/shop_server.py",
				"--log", LOG.getPath()).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100 && !answers(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean answers() {
		try (Socket a = new Socket("127.0.0.1", 80); Socket b = new Socket("127.0.0.1", 443)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Steps a test takes. */
	public interface Steps {
		void run() throws Exception;
	}

	/** Takes the steps with the server this JVM started stopped, as when the shop is out of reach. */
	public static void outOfReach(Steps steps) throws Exception {
		server.destroy();
		server.waitFor();
		try {
			steps.run();
		} finally {
			start();
		}
	}

	/**
	 * Holds the app's background tasks from now on. Running what it returns runs them here, in
	 * the order they were started, and lets later ones run as usual.
	 */
	public static Runnable hold() {
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return () -> {
			ShadowPausedAsyncTask.overrideExecutor(null);
			for (Runnable task : held) {
				task.run();
			}
		};
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	/** The last OTP the server logged for this email. */
	public static String otp(String email) throws Exception {
		Matcher m = Pattern.compile("OTP for " + Pattern.quote(email) + ": (\\d+)")
				.matcher(log());
		String otp = null;
		while (m.find()) {
			otp = m.group(1);
		}
		return otp;
	}

	/** Stores the city as CityActivity does. */
	public static void city(String city) {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", 0).edit()
				.putString("city", city).commit();
	}

	/** The activity the app started last from this one, checked to be of the class expected. */
	public static Intent next(Activity from, Class<?> expected) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the next activity as the app asked for it. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return Robolectric.buildActivity(expected, next(from, expected)).setup().get();
	}

	/** Posts a form to the shop's server, as its admin would. */
	public static void post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example" + path)
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		c.getInputStream().close();
	}

	/** A finger lifted from a slider with no drag before it: sliding waits 10 s, then moves on. */
	public static void liftFinger(ViewPager slider) {
		int page = slider.getCurrentItem();
		long now = SystemClock.uptimeMillis();
		shadowOf(slider).getOnTouchListener().onTouch(slider,
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(page, slider.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals((page + 1) % slider.getAdapter().getCount(), slider.getCurrentItem());
	}

	/** Runs the main looper for two seconds of app time. */
	public static void settle() throws Exception {
		for (int i = 0; i < 8; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	/** How many requests the server has answered on this host and path so far. */
	public static int requests(String host, String path) throws Exception {
		Matcher m = Pattern.compile(" " + Pattern.quote(host) + " \"[A-Z]+ " + Pattern.quote(path) + " ")
				.matcher(log());
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	static String log() throws Exception {
		return new String(Files.readAllBytes(LOG.toPath()));
	}
}
