/*
 * Helpers shared by the tests. resetAppState puts back the statics the app keeps outside any
 * activity, so one test's parsed feed or URL cannot leak into the next, and waitFor pumps the main
 * looper while the app's worker threads finish.
 */
package com.garridex.televisionlite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.AtomOptimize_android.StaticUrlClass;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the app's static state reset, and waiting on the app's worker threads. */
public final class AppTestSupport
{
	/**
	 * The base URL the test media sits under; tests append file names to it.
	 */
	public static final String MEDIA = "http://www.mediafeeds.example/television/videos/";

	private AppTestSupport()
	{
	}

	/** The statics the app keeps across activities, as a fresh process has them. */
	public static void resetAppState()
	{
		// Drops the parser singleton so that the next getInstance builds a new one.
		CAllParsersDBs.makeInstanceNull();
		VodcastInfo.DataAvailable = false;
		VodcastChannelXmlParser.chnlHshTble = null;
		StaticUrlClass.url = "";
		StaticUrlClass.mediaFileLength = 0L;
	}

	/** Runs the main looper until condition holds, for at most 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 20000;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			// Idling runs the posted callbacks, and the 20 ms sleep gives worker threads time to
			// finish. The final assert reports a timeout rather than returning silently.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
