/*
 * Checks the first-run guide and the splash screen under Robolectric. The guide test covers the
 * pager's pages, the dot indicator that follows the current page, and the last page's button that
 * starts SplashActivity and finishes the guide. A second start in the same application skips
 * straight to the splash. The splash test checks that MainActivity starts only once 2500 ms of
 * main-looper time have passed. Started activities are taken one at a time from the application
 * shadow's queue.
 */
package com.calvovio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.calvovio.client.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideAndSplashTest {

	/**
	 * Each dot is checked by the drawable resource its background was created from. Exactly the
	 * focused index must use page_indicator_focused.
	 */
	private static void assertFocusedDot(ViewGroup dots, int focused) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			assertEquals(i == focused ? R.drawable.page_indicator_focused : R.drawable.page_indicator,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
	}

	/**
	 * Takes the oldest started intent not yet read; null means nothing was started.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// Four pages with dots, paging moves the focused dot, the last page's button opens the splash
	@Test
	public void guidePagesThenButtonOpensSplash() {
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		assertNull(nextStarted());
		assertFalse(guide.isFinishing());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.welcome_guidePages);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.welcome_viewGroup);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		assertFocusedDot(dots, 0);
		pager.setCurrentItem(2);
		assertFocusedDot(dots, 2);
		pager.setCurrentItem(3);
		// Runs pending main-looper work from the page change before the dots are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFocusedDot(dots, 3);

		assertTrue(guide.findViewById(R.id.welcomebt).performClick());
		assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	// First-run flag: only the first start shows the guide, later ones go straight to the splash
	@Test
	public void laterStartGoesStraightToSplash() {
		// The first start in this application shows the guide and uses up the first-run state, so
		// the next start forwards to the splash and finishes.
		Robolectric.buildActivity(UserGuideActivity.class).setup();
		assertNull(nextStarted());
		UserGuideActivity again = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	// MainActivity after 2.5 s, the splash finished
	@Test
	public void splashOpensMainAfterTwoAndAHalfSeconds() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// At 2400 ms nothing has started yet; the further 100 ms reaches the 2500 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertNull(nextStarted());
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
