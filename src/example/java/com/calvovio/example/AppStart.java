/*
 * Runs the app under Robolectric and captures what it ends up showing. It starts the launch
 * activity or the one named by start.activity, and follows in-app activity starts for at most four
 * hops. It then replays WebView page callbacks, prints the visible texts and URLs, lays the window
 * out at 480x800 and writes a PNG into target/. loadPages runs before the final idle and printing
 * so that anything the page callbacks post is already applied when the views are read and drawn.
 */
package com.calvovio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: runs the app under Robolectric from the manifest's launcher, or the activity named by
 * -Dstart.activity, follows the activities it starts, plays the page load that Robolectric's
 * WebView doesn't, prints the one that shows with its visible texts and saves a PNG of its screen
 * under target/. Run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// An empty value selects the package's launcher intent instead of a named class.
		String name = System.getProperty("start.activity", "");
		Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		Activity activity = null;
		// Each started activity of the app is brought up in turn, a few hops at most.
		for (int hop = 0; intent != null && hop < 4; hop++) {
			// The component class is loaded by name and must extend Activity, or asSubclass throws
			// ClassCastException.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("started " + cls.getName());
			// Advancing the main looper clock by 3 seconds lets delayed posts, such as a timed
			// hand-off to the next screen, fire before checking what was started.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			intent = shadowOf(app).getNextStartedActivity();
			// Intents with no component or aimed at another package are skipped, so only the app's
			// own activities are followed.
			while (intent != null && (intent.getComponent() == null
					|| !intent.getComponent().getPackageName().equals(app.getPackageName()))) {
				intent = shadowOf(app).getNextStartedActivity();
			}
			// The loop hops only when the current activity finished itself after starting another.
			// For example, a first screen that starts Main and finishes leads to Main, but if Main
			// opens a detail screen and stays, the loop stops on Main.
			if (intent != null && !activity.isFinishing()) {
				break;
			}
		}
		View root = activity.getWindow().getDecorView();
		loadPages(root);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("showing " + activity.getClass().getName());
		printTexts(root);
		// Exact 480x800 specs give the layout the same size as the bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target/
		// does not exist.
		File png = new File("target", activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot " + png.getAbsolutePath());
	}

	/** The browser's part: each WebView's given page is reported started, then finished, once. */
	private static void loadPages(View view) {
		// Only a WebView with both a client and a recorded URL gets the started and finished
		// calls; other views are searched recursively through ViewGroups.
		if (view instanceof WebView) {
			WebView webView = (WebView) view;
			ShadowWebView shadow = shadowOf(webView);
			WebViewClient client = shadow.getWebViewClient();
			String url = shadow.getLastLoadedUrl();
			if (client != null && url != null) {
				// No favicon is passed, so the bitmap argument is null.
				client.onPageStarted(webView, url, null);
				client.onPageFinished(webView, url);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				loadPages(group.getChildAt(i));
			}
		}
	}

	/**
	 * Walks the tree depth-first and prints non-empty TextView texts and WebView URLs.
	 */
	private static void printTexts(View view) {
		// Returning here skips the whole subtree, so children of a hidden parent are never printed
		// even if they are marked visible themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
			System.out.println("url: " + shadowOf((WebView) view).getLastLoadedUrl());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
