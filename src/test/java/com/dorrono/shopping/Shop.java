package com.dorrono.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the shop's stand-in server once for the JVM, and waits on the app's background work. */
public final class Shop {
	static final File LOG = new File("target/shop-server.log");

	public static synchronized void start() throws Exception {
		if (answers()) {
			return;
		}
		final Process server = new ProcessBuilder("python3", "stubs/server/shop_server.py",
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
				.matcher(new String(Files.readAllBytes(LOG.toPath())));
		String otp = null;
		while (m.find()) {
			otp = m.group(1);
		}
		return otp;
	}
}
