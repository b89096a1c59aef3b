/*
 * Checks what the application object sets up when it starts under Robolectric: the MyApp
 * singleton, the package name in AppConfig, the default uncaught-exception handler and the push
 * registration id. The second test makes a thread throw and waits for the handler's effects: a
 * toast, an entry appended to a log file under the storage path, and the process being killed.
 */
package com.calvovio.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Process;

import cn.jpush.android.api.JPushInterface;

import com.calvovio.client.common.AppUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

// No MainActivity here: the crash log needs a free thread in ThreadPools.
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

	// Config, crash handler and the push registration id are set on start
	@Test
	public void startSetsUpConfigCrashHandlerAndPushId() {
		Application app = RuntimeEnvironment.getApplication();
		assertSame(app, MyApp.getInstance());
		assertEquals("com.calvovio.client", AppConfig.getInstance().getAppPackageName());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DebugLog.MyUncaughtExceptionHandler);
		// The id must be non-empty and equal to the registration id the push API reports.
		assertTrue(AppUrls.jpushId.length() > 0);
		assertEquals(JPushInterface.getRegistrationID(app), AppUrls.jpushId);
	}

	// Toast, log appended under <storage>/datalog, process killed
	@Test
	public void uncaughtExceptionIsToastedLoggedAndKills() throws Exception {
		File dir = new File(AppConfig.getInstance().getStoragePath() + "/datalog");
		dir.mkdirs();
		File log = new File(dir, "UncaughtException.log");
		FileOutputStream fos = new FileOutputStream(log);
		// A line written first proves the handler appends rather than overwrites.
		fos.write("earlier\n".getBytes("UTF-8"));
		fos.close();

		// The thread has no handler of its own, so its exception reaches the default one.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		t.join();
		// Waits up to 15 s for both the kill and the toast.
		long end = System.currentTimeMillis() + 15000;
		// The toast and the log come from two threads, in no fixed order.
		while ((!ShadowProcess.wasKilled(Process.myPid()) || ShadowToast.getTextOfLatestToast() == null)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("很抱歉，程序出现异常，即将退出。", ShadowToast.getTextOfLatestToast());
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// The earlier line is followed by a new entry starting with its time.
		assertTrue(text, text.startsWith("earlier\ntime = "));
		assertTrue(text, text.contains("package = com.calvovio.client"));
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
		// The stack trace includes the test's frame, where the lambda threw.
		assertTrue(text, text.contains("at com.calvovio.client.base.MyAppTest"));
	}
}
