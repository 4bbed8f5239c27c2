/*
 * Covers four things. Youtube turns a watch URL passed as MediaFileName into a get_video URL and
 * hands it to VideoViewDemo. FindSwfArgs parses page text into that URL, or returns "" when parts
 * are missing. YoutubeActivity hands the watch link to a VIEW intent, showing a one-time hint
 * first. DataBaseAdapter keeps its rows across reopening. Each test starts from
 * AppTestSupport.resetAppState().
 */
package com.garridex.televisionlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The YouTube watch page, and the hand-off to the YouTube app. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTest
{
	static final String WATCH = "http://www.youtube.com/watch?v=abc123";

	@Before
	public void reset()
	{
		AppTestSupport.resetAppState();
	}

	@Test
	public void watchPageGivesTheGetVideoUrlToVideoViewDemo() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Youtube.class).putExtra("MediaFileName", WATCH);
		Youtube youtube = Robolectric.buildActivity(Youtube.class, intent).setup().get();
		// VideoViewDemo is started some time after setup, so the test waits for the start to be
		// recorded.
		AppTestSupport.waitFor(() -> shadowOf(youtube).peekNextStartedActivity() != null);
		Intent player = shadowOf(youtube).getNextStartedActivity();
		assertEquals(VideoViewDemo.class.getName(), player.getComponent().getClassName());
		// fmt=18 is fixed, followed by video_id and t in the same form that FindSwfArgs builds
		// below.
		assertEquals("http://www.youtube.com/get_video?fmt=18&video_id=abc123&t=vjVQa1PpcFN0VYdmv8QZSkyt",
				player.getStringExtra("MediaFileName"));
		assertTrue(youtube.isFinishing());
	}

	@Test
	public void findSwfArgsGivesNothingForAPageWithoutItsParts()
	{
		Youtube youtube = new Youtube();
		String args = "var swfArgs = {\"video_id\": \"v1\", \"t\": \"t1\", \"hl\": \"en\"};";
		// isHDAvailable comes before swfArgs, so both are found; video_id v1 and t t1 go into the
		// URL and "hl" is dropped.
		assertEquals("http://www.youtube.com/get_video?fmt=18&video_id=v1&t=t1",
				youtube.FindSwfArgs("var isHDAvailable = true;" + args));
		// Without isHDAvailable, or without swfArgs, the result is "", even when another object
		// literal is present.
		assertEquals("", youtube.FindSwfArgs(args));
		assertEquals("", youtube.FindSwfArgs("var isHDAvailable = false"));
		assertEquals("", youtube.FindSwfArgs("var isHDAvailable = false; var other = {};"));
		// The value false still passes the isHDAvailable check. The unquoted v1 gives an empty
		// video_id, while the quoted t1 is still read.
		assertEquals("http://www.youtube.com/get_video?fmt=18&video_id=&t=t1",
				youtube.FindSwfArgs("isHDAvailable = false; swfArgs = {\"video_id\": v1, \"t\": \"t1\", \"x\": 1};"));
		// For this URL the request returns the literal "<Error  />", with two spaces, rather than
		// throwing.
		assertEquals("<Error  />", youtube.getYoutubeReq_Response("http://www.youtube.com/missing"));
	}

	private static YoutubeActivity handOff()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class).putExtra("YOUTUBE_URL", WATCH);
		return Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();
	}

	private static void assertOpensWatchLink(YoutubeActivity activity)
	{
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(WATCH), view.getData());
		assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertTrue(activity.isFinishing());
	}

	/**
	 * StartIfNeededShadow records the VIEW intent even when it is opened through
	 * startActivityIfNeeded.
	 */
	@Test
	@Config(shadows = StartIfNeededShadow.class)
	public void firstHandOffShowsTheHintAndStoresYesLaterOnesDoNot()
	{
		YoutubeActivity first = handOff();
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(hint.isShowing());
		assertEquals("This channel will be played using the YouTube player.", shadowOf(hint).getTitle().toString());
		hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the click posts, so the VIEW intent is recorded before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensWatchLink(first);

		// Clears the last dialog, so the null check below sees only the second hand-off.
		ShadowAlertDialog.reset();
		YoutubeActivity second = handOff();
		// The answer stored by the first hand-off persists, so the hint is skipped the second
		// time.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertOpensWatchLink(second);
	}

	@Test
	public void dataBaseAdapterCountsEachInsert()
	{
		DataBaseAdapter dba = new DataBaseAdapter(RuntimeEnvironment.getApplication());
		// Empty after the reset; two inserts give a count of 2.
		assertEquals(0, dba.getTableCount());
		assertTrue(dba.insert("yes") >= 0);
		dba.insert("yes");
		assertEquals(2, dba.getTableCount());
		dba.closeAll();
		// The count survives closeAll() and a new adapter, so the rows live in the database rather
		// than in the adapter.
		DataBaseAdapter reopened = new DataBaseAdapter(RuntimeEnvironment.getApplication());
		assertEquals(2, reopened.getTableCount());
		Cursor rows = reopened.getTVData();
		assertTrue(rows.moveToFirst());
		// Column 0 of the first row holds the inserted string.
		assertEquals("yes", rows.getString(0));
		reopened.closeAll();
	}
}
