/*
 * Robolectric tests of SplashScreen. The activity is built and its background drawable and version
 * name are checked. The test then moves the main looper's clock by hand to show that VodcastInfo
 * starts only once five seconds have passed, and never if the splash is torn down first. A third
 * test shows that the background follows orientation changes. Each test starts from
 * AppTestSupport.resetAppState(), run by @Before.
 */
package com.garridex.televisionlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest
{
	@Before
	public void reset()
	{
		AppTestSupport.resetAppState();
	}

	@Test
	public void splashShowsVersionThenOpensVodcastInfoAfterFiveSeconds() throws Exception
	{
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();
		LinearLayout layout = (LinearLayout) splash.findViewById(R.id.splashLayout);
		assertEquals(R.drawable.splash_screen, shadowOf(layout.getBackground()).getCreatedFromResId());
		assertEquals("1.0", version_info.version_name);

		// Waits until a task is queued on the main looper, so that the clock moves below are
		// counted from the splash's posted delay.
		AppTestSupport.waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		// At 4900 ms the delay has not yet run, so nothing may have started; the next 100 ms bring
		// the total to 5000 ms, when VodcastInfo must start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(VodcastInfo.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashLeftWithinTheDelayOpensNothing() throws Exception
	{
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		AppTestSupport.waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		// Torn down before the delay ends; six seconds is past the 5000 ms delay, so a start still
		// pending would have run and been recorded.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void splashBackgroundFollowsTheOrientation()
	{
		// The "land" qualifier makes resources resolve as landscape, which selects
		// splash_screen_land.
		RuntimeEnvironment.setQualifiers("land");
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		LinearLayout layout = (LinearLayout) controller.get().findViewById(R.id.splashLayout);
		assertEquals(R.drawable.splash_screen_land, shadowOf(layout.getBackground()).getCreatedFromResId());

		// Copies the current configuration so that only the orientation differs.
		Configuration portrait = new Configuration(controller.get().getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		// The same layout object is checked afterwards, so this passes only if the activity swaps
		// its background in place rather than being recreated.
		controller.configurationChange(portrait);
		assertEquals(R.drawable.splash_screen, shadowOf(layout.getBackground()).getCreatedFromResId());
	}
}
