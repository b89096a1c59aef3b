/*
 * Calls PkInstallReceiver.onReceive directly with package intents and reads what it started from
 * the application shadow. Only the removal of the com.calvovio.client package starts an activity,
 * and it starts in a new task.
 */
package com.calvovio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PkInstallReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent receive(String action, String pkg) {
		// The package goes in a package: URI, as the system sends it. The method returns null when
		// nothing was started.
		new PkInstallReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
		return shadowOf(app).getNextStartedActivity();
	}

	// Removing the configured package starts <package>.MainActivity in a new task
	@Test
	public void configuredPackageRemovalStartsMain() {
		Intent started = receive(Intent.ACTION_PACKAGE_REMOVED, "com.calvovio.client");
		assertEquals("com.calvovio.client", started.getComponent().getPackageName());
		assertEquals("com.calvovio.client.MainActivity", started.getComponent().getClassName());
		// The flags must be exactly NEW_TASK, which a start from a receiver's non-activity context
		// needs.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
	}

	// Other removals and additions start nothing
	@Test
	public void otherPackagesAndAdditionsStartNothing() {
		assertNull(receive(Intent.ACTION_PACKAGE_REMOVED, "com.other.app"));
		// An addition of the same package starts nothing either.
		assertNull(receive(Intent.ACTION_PACKAGE_ADDED, "com.calvovio.client"));
	}
}
