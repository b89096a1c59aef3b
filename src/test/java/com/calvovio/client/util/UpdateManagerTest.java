/*
 * Runs UpdateManager against a local HTTP server that serves a temporary folder.
 * version/version.json says which version is offered, and apk/app.apk is the archive. Each test
 * starts a check on the app's thread pool, waits for that pool task to finish, then runs what it
 * posted to the main looper. That lets the 版本更新 dialog, the download to download/app.apk on
 * external storage and the install intent be asserted in order. Installing depends on the
 * archive's signatures matching those of the installed package.
 */
package com.calvovio.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.calvovio.client.base.ThreadPools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import standin.UpdateServer;

// UpdateManager's fixed URL reaches the update stand-in through the JVM's http proxy properties.
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	private static final String PKG = "com.calvovio.client";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private UpdateServer server;
	private Activity activity;
	private File apk;
	/**
	 * The same array is set on the installed package and, in the signed test, on the archive, so
	 * their signatures compare equal.
	 */
	private final Signature[] signatures = { new Signature("0a0b0c") };

	@Before
	public void setUp() throws Exception {
		// The download target lies on external storage, which is marked mounted before the
		// activity starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PKG).signatures = signatures;
		apk = new File(Environment.getExternalStorageDirectory(), "download/app.apk");
		new File(folder.getRoot(), "version").mkdir();
		// The folder layout mirrors the URL paths: the apk url in version() has path /apk/app.apk,
		// answered from folder/apk/app.apk.
		new File(folder.getRoot(), "apk").mkdir();
		// Started on port 0 and asked for its port afterwards, so the proxy setting follows
		// whichever port it took.
		server = UpdateServer.start(folder.getRoot(), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so later tests do not route HTTP to a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * TemporaryFolder is fresh per test, so passing a null archive means no apk is served at all.
	 */
	private void serve(String json, byte[] archive) throws Exception {
		Files.write(new File(folder.getRoot(), "version/version.json").toPath(), json.getBytes("UTF-8"));
		if (archive != null) {
			Files.write(new File(folder.getRoot(), "apk/app.apk").toPath(), archive);
		}
	}

	/**
	 * serviceversion is compared as a double with the installed version. That version equals "1"
	 * here, so "1.5" and "2" count as newer while "1" does not.
	 */
	private static String version(String v) {
		return "{\"version\":{\"serviceversion\":\"" + v
				+ "\",\"url\":\"http://www.updates.example/apk/app.apk\",\"name\":\"app.apk\"}}";
	}

	// Waits until the app's pool has completed one more task, then runs what it posted to the main
	// looper.
	private static void poolTaskDone(long before) throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.executor;
		long end = System.currentTimeMillis() + 10000;
		// Polls every 10 ms for up to 10 s. The assertion below then fails on a timeout and also
		// when more than one task completed.
		while (pool.getCompletedTaskCount() == before && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(before + 1, pool.getCompletedTaskCount());
		// Runs what the task posted to the main thread, such as showing the dialog or starting the
		// install.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long completed() {
		return ((ThreadPoolExecutor) ThreadPools.executor).getCompletedTaskCount();
	}

	// Checks on a pool thread without a looper, as MainActivity does.
	private void check() throws Exception {
		UpdateManager manager = new UpdateManager(activity);
		// Read before submitting, so a task that finishes at once is still counted.
		long before = completed();
		ThreadPools.executor.execute(manager::checkForUpdate);
		poolTaskDone(before);
	}

	// Checks, answers 更新 and waits for the download, which runs on a pool thread, and its done
	// message.
	private void checkAndUpdate() throws Exception {
		check();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
		long before = completed();
		// The click posts work to the main looper; idling it submits the download to the pool,
		// whose completion is then awaited.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		poolTaskDone(before);
	}

	// A newer version (compared as a double) is downloaded and, signed alike, installed
	@Test
	public void newerVersionDownloadsAndInstallsSignedApk() throws Exception {
		// The content is not a real package; the signature check sees only the PackageInfo
		// registered for the download path below.
		byte[] bytes = "signed archive".getBytes("UTF-8");
		serve(version("1.5"), bytes);
		PackageInfo archive = new PackageInfo();
		archive.packageName = PKG;
		archive.signatures = signatures;
		ShadowPackageManager spm = shadowOf(activity.getPackageManager());
		spm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		checkAndUpdate();
		assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk, install.getDataString());
	}

	// An unsigned archive (the build's own resource package) is downloaded but not installed
	@Test
	public void unsignedArchiveIsNotInstalled() throws Exception {
		// Read from the build output, so this test needs the build to have produced target/app.ap_
		// first; no archive info is registered for it.
		byte[] bytes = Files.readAllBytes(Paths.get("target/app.ap_"));
		serve(version("2"), bytes);
		checkAndUpdate();
		assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// An equal version, bad JSON or no server shows nothing
	@Test
	public void equalVersionBadJsonOrNoServerShowNothing() throws Exception {
		serve(version("1"), null);
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The closing braces are missing, so the JSON does not parse; the check must still end
		// without a dialog.
		serve("{\"version\":{\"serviceversion\":\"2\"", null);
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With the server stopped, the connection fails, yet the pool task still completes and
		// shows nothing.
		server.stop();
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
