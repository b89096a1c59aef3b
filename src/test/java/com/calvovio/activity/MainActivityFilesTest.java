package com.calvovio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvovio.client.base.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The icon copy needs free pool threads, so this class creates MainActivity only once. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFilesTest {

	@Test
	public void clearWebViewCacheRemovesDatabasesAndCacheFolders() throws Exception {
		// no onCreate: its pool tasks are not needed here
		MainActivity a = Robolectric.buildActivity(MainActivity.class).get();
		File webcache = new File(a.getFilesDir(), "webcache");
		File viewCache = new File(a.getCacheDir(), "webviewCache");
		File[] files = { a.getDatabasePath("webview.db"), a.getDatabasePath("webviewCache.db"),
				new File(webcache, "a/b/c.txt"), new File(webcache, "d.txt"), new File(viewCache, "e.txt") };
		for (File f : files) {
			f.getParentFile().mkdirs();
			assertTrue(f.createNewFile());
		}
		a.clearWebViewCache();
		for (File f : files) {
			assertFalse(f.getPath(), f.exists());
		}
		assertFalse(webcache.exists());
		assertFalse(viewCache.exists());
	}

	private static byte[] read(File f) throws Exception {
		return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
	}

	private static Set<Thread> poolThreads() {
		Set<Thread> set = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("pool-thread-")) {
				set.add(t);
			}
		}
		return set;
	}

	/** A pool task of MainActivity is done once its thread sits in Looper.loop. */
	private static boolean looping(Thread t) {
		for (StackTraceElement e : t.getStackTrace()) {
			if (e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void iconLogoIsCopiedOnceToTheShareImageDir() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream asset = new ByteArrayOutputStream();
		InputStream in = app.getAssets().open("icon_logo.png");
		for (int b; (b = in.read()) >= 0;) {
			asset.write(b);
		}
		in.close();
		Robolectric.buildActivity(MainActivity.class).setup();
		File icon = new File(AppConfig.getInstance().getBaseDir() + "/img/icon_logo.png");
		long end = System.currentTimeMillis() + 10000;
		while (!Arrays.equals(asset.toByteArray(), read(icon)) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertArrayEquals(asset.toByteArray(), read(icon));

		// a second copy leaves an existing file as it is
		byte[] mine = { 1, 2, 3 };
		Files.write(icon.toPath(), mine);
		Set<Thread> before = poolThreads();
		MainActivity.copy(app, "icon_logo.png", icon.getParent(), "icon_logo.png");
		boolean done = false;
		while (!done && System.currentTimeMillis() < end + 10000) {
			Thread.sleep(20);
			for (Thread t : poolThreads()) {
				done |= !before.contains(t) && looping(t);
			}
		}
		assertTrue(done);
		assertArrayEquals(mine, read(icon));
	}
}
