/*
 * Opens List14 for one channel through an intent that carries the index, title and feed URL, and
 * waits for its loading dialog to close. It then checks rows, thumbnails, caching and what a tap
 * starts. Items come from VodcastChannelXmlParser's per-index store, so a second visit to the same
 * index reuses them without a new dialog. A tap leaves the chosen URL in StaticUrlClass.url for
 * the next screen.
 */
package com.garridex.televisionlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.AtomOptimize_android.AtomOptimize_android;
import com.android.AtomOptimize_android.StaticUrlClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** One channel's video list, and the player a tap picks. */
@RunWith(RobolectricTestRunner.class)
public class List14Test
{
	static final String NEWS = "http://www.mediafeeds.example/television/channels/news.xml";

	@Before
	public void reset()
	{
		AppTestSupport.resetAppState();
	}

	private static List14 openChannel(int index, String feedUrl)
	{
		// These are the three extras List14 reads; the title becomes the activity's title.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), List14.class);
		intent.putExtra(List14.CHANNEL_INDEX, index);
		intent.putExtra(List14.CHANNEL_TITLE, "News Channel");
		intent.putExtra(List14.FEED_URL, feedUrl);
		return Robolectric.buildActivity(List14.class, intent).setup().get();
	}

	private static List14.EfficientAdapter loaded(List14 channel) throws Exception
	{
		// The dialog closes when the parse ends, whether or not it succeeded, so this also works
		// for a missing feed.
		AppTestSupport.waitFor(() -> !channel.mDialog.isShowing());
		return (List14.EfficientAdapter) channel.getListView().getAdapter();
	}

	@Test
	public void channelListsItsVideosWithThumbnailsAndASecondVisitUsesTheCache() throws Exception
	{
		List14 channel = openChannel(0, NEWS);
		assertEquals("News Channel", channel.getTitle().toString());
		List14.EfficientAdapter adapter = loaded(channel);
		assertEquals(3, adapter.getCount());
		ListView list = channel.getListView();
		View row = adapter.getView(1, null, list);
		assertEquals("Evening report", ((TextView) row.findViewById(R.id.Title)).getText().toString());
		assertEquals("2026-12-14", ((TextView) row.findViewById(R.id.Date)).getText().toString());
		assertEquals("The day in review.", ((TextView) row.findViewById(R.id.Description)).getText().toString());
		// the YouTube thumbnail comes through ImgConverterServerUrl's /default.jpg
		AppTestSupport.waitFor(() -> adapter.videoItems.get(0).m_eBmpStatus == VideoItem.eBmpstatus.AVAILABLE
				&& adapter.videoItems.get(1).m_eBmpStatus == VideoItem.eBmpstatus.AVAILABLE);
		ImageView thumbnail = (ImageView) adapter.getView(0, null, list).findViewById(R.id.ImageView01);
		// A value of -1 means the thumbnail is a loaded bitmap, not a resource.
		assertEquals(-1, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		ImageView none = (ImageView) adapter.getView(2, null, list).findViewById(R.id.ImageView01);
		// The third item has an empty image URL and keeps noimage.
		assertEquals(R.drawable.noimage, shadowOf(none.getDrawable()).getCreatedFromResId());

		Dialog loading = ShadowDialog.getLatestDialog();
		// A second visit to index 0 raises no new loading dialog and shares the same item vector,
		// so nothing is fetched again.
		List14 again = openChannel(0, NEWS);
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertSame(adapter.videoItems, ((List14.EfficientAdapter) again.getListView().getAdapter()).videoItems);
	}

	@Test
	public void feedThatFailsLeavesTheListEmpty() throws Exception
	{
		List14 channel = openChannel(7, "http://www.mediafeeds.example/television/channels/missing.xml");
		// A failed feed still closes the dialog, with an empty list and nothing stored under index
		// 7.
		assertEquals(0, loaded(channel).getCount());
		assertFalse(VodcastChannelXmlParser.isDataAvailable(7));
	}

	private static Intent tap(List14 channel, int position) throws Exception
	{
		channel.getListView().performItemClick(null, position, position);
		// The click may start its activity only after background work, so the helper waits until
		// an activity is queued.
		AppTestSupport.waitFor(() -> shadowOf(channel).peekNextStartedActivity() != null);
		return shadowOf(channel).getNextStartedActivity();
	}

	@Test
	public void tapOpensYoutubeForAWatchLinkAndTheProbedPlayerForOthers() throws Exception
	{
		List14 channel = openChannel(0, NEWS);
		loaded(channel);

		// A watch link goes straight to Youtube as MediaFileName and is also stored in the shared
		// URL.
		Intent youtube = tap(channel, 0);
		assertEquals(Youtube.class.getName(), youtube.getComponent().getClassName());
		assertEquals("http://www.youtube.com/watch?v=abc123", youtube.getStringExtra("MediaFileName"));
		assertEquals("http://www.youtube.com/watch?v=abc123", StaticUrlClass.url);

		Intent optimizer = tap(channel, 1);
		// The late-moov sample goes to the optimizer, which reads its URL from StaticUrlClass.url
		// rather than from an extra.
		assertEquals(AtomOptimize_android.class.getName(), optimizer.getComponent().getClassName());
		assertEquals(AppTestSupport.MEDIA + "late_moov.mp4", StaticUrlClass.url);

		Intent player = tap(channel, 2);
		// The fast-start file skips the optimizer and goes to VideoViewDemo with its URL as an
		// extra.
		assertEquals(VideoViewDemo.class.getName(), player.getComponent().getClassName());
		assertEquals(AppTestSupport.MEDIA + "faststart.mp4", player.getStringExtra("MediaFileName"));
	}
}
