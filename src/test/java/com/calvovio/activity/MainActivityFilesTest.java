/*
 * Checks MainActivity's file work. clearWebViewCache must delete the WebView databases and both
 * cache folders. The launch must also copy the icon asset to the share image dir without
 * overwriting an existing file. The copies run on ThreadPools.executor, so completion is detected
 * from the executor's completed-task count. Each wait takes the count from before the work was
 * queued and adds the number of tasks that work queues.
 */
package com.calvovio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvovio.client.base.AppConfig;
import com.calvovio.client.base.ThreadPools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFilesTest {

	@Test
	public void clearWebViewCacheRemovesDatabasesAndCacheFolders() throws Exception {
		// no onCreate: its pool tasks are not needed here
		MainActivity a = Robolectric.buildActivity(MainActivity.class).get();
		// The nested a/b/c.txt proves whole folders are deleted, not only their top-level files.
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
		// The folders themselves must be gone too, not only their contents.
		assertFalse(webcache.exists());
		assertFalse(viewCache.exists());
	}

	private static byte[] read(File f) throws Exception {
		// A missing file reads as empty, so an absent copy fails as a content mismatch instead of
		// an exception.
		return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
	}

	/** Waits until the app's pool has completed n tasks in all. */
	private static void poolDone(long n) throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.executor;
		// After 20 s the loop gives up, and the assert reports the stalled count.
		long end = System.currentTimeMillis() + 20000;
		while (pool.getCompletedTaskCount() < n && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(n, pool.getCompletedTaskCount());
	}

	@Test
	public void iconLogoIsCopiedOnceToTheShareImageDir() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream asset = new ByteArrayOutputStream();
		InputStream in = app.getAssets().open("icon_logo.png");
		// Reads the asset one byte at a time to get the expected content.
		for (int b; (b = in.read()) >= 0;) {
			asset.write(b);
		}
		in.close();
		// Count taken before setup, so the wait below can add exactly the tasks setup queues.
		long n = ((ThreadPoolExecutor) ThreadPools.executor).getCompletedTaskCount();
		Robolectric.buildActivity(MainActivity.class).setup();
		// the update check and the copy end and give their threads back
		poolDone(n + 2);
		File icon = new File(AppConfig.getInstance().getBaseDir() + "/img/icon_logo.png");
		assertArrayEquals(asset.toByteArray(), read(icon));

		// a second copy leaves an existing file as it is
		byte[] mine = { 1, 2, 3 };
		Files.write(icon.toPath(), mine);
		// A direct call queues one more pool task, so the wait becomes n + 3.
		MainActivity.copy(app, "icon_logo.png", icon.getParent(), "icon_logo.png");
		poolDone(n + 3);
		assertArrayEquals(mine, read(icon));
	}
}
