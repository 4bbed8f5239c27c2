/*
 * Checks how VideoLinkProbe handles reference movies. The probe reads the shared
 * StaticUrlClass.url, returns a caller activity id, and may rewrite that URL, so each case sets
 * the URL first and reads it back after probing.
 */
package com.android.elrelix.videoprobeAndplay;

import static org.junit.Assert.assertEquals;

import com.android.AtomOptimize_android.AtomOptimizeTest;
import com.android.AtomOptimize_android.StaticUrlClass;

import org.junit.Test;

/** A reference movie's second rdrf URL is what the probe plays. */
public class ReferenceMovieTest
{
	static final String MEDIA = AtomOptimizeTest.MEDIA;

	@Test
	public void secondReferenceOfTheMovieIsProbed()
	{
		StaticUrlClass.url = MEDIA + "trailer_ref.mov";
		// A movie with two references returns 2 and leaves the second reference's target in the
		// shared URL.
		assertEquals(2, VideoLinkProbe.ProbeVideoAndProvideCallerActivityId());
		assertEquals(MEDIA + "late_moov.mp4", StaticUrlClass.url);
	}

	@Test
	public void oneReferenceOrNoMovieKeepsTheUrlAndPlaysIt()
	{
		for(String movie : new String[] {"single_ref.mov", "broken_ref.mov"})
		{
			// The URL is set again on each pass, so a rewrite by one movie cannot carry over into
			// the next check.
			StaticUrlClass.url = MEDIA + movie;
			assertEquals(1, VideoLinkProbe.ProbeVideoAndProvideCallerActivityId());
			assertEquals(MEDIA + movie, StaticUrlClass.url);
		}
	}
}
