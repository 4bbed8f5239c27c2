/*
 * Follows the launcher path from SplashScreen into VodcastInfo's tab host and on to the Content
 * tab's ChannelList, against the TV feed that the parsers fetch in the background. The parse runs
 * on its own thread, so tests wait on VodcastInfo.IsDataAvailable or the adapter's count rather
 * than assuming the list is filled after setup. The Content tab is launched by hand with the guide
 * as its parent, because the shadowed tab host does not start it.
 */
package com.garridex.televisionlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/** From the splash to the tab host, and the Content tab's channel list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabActivityShadow.class)
public class ChannelGuideTest
{
	@Before
	public void reset()
	{
		AppTestSupport.resetAppState();
	}

	/** The launcher's way: SplashScreen, then VodcastInfo with its tabs, then the Content tab. */
	private VodcastInfo startGuide() throws Exception
	{
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The splash schedules its hand-off on a delay. Once a delayed task is queued, advancing
		// the clock 5 s runs it and starts VodcastInfo.
		AppTestSupport.waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Only create() runs at first, so the processing dialog can be checked before the rest of
		// the lifecycle.
		ActivityController<VodcastInfo> guide = Robolectric.buildActivity(VodcastInfo.class, next).create();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return guide.start().postCreate(null).resume().visible().get();
	}

	/** The Content tab's intent as its own activity, VodcastInfo its parent, as the platform would. */
	static ChannelList startContentTab(VodcastInfo guide)
	{
		// Reads the intent behind the current tab, which is the Content tab when the guide opens.
		Intent content = shadowOf(shadowOf(guide.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<ChannelList> controller = Robolectric.buildActivity(ChannelList.class, content);
		// The parent is set before setup, so ChannelList sees its guide from onCreate on.
		shadowOf(controller.get()).setParent(guide);
		return controller.setup().get();
	}

	@Test
	public void guideShowsTabsAndProcessingDialogUntilTheFeedIsParsed() throws Exception
	{
		VodcastInfo guide = startGuide();
		TabHost tabs = guide.getTabHost();
		String[] labels = {"Content", "Help", "About"};
		int[] icons = {R.drawable.main_selected, R.drawable.help_selected, R.drawable.about_selected};
		// The tabs are tagged tab1 to tab3 in this order, each with a label and a selected-state
		// icon.
		for(int i = 0; i < labels.length; i++)
		{
			ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(tabs).getSpecByTag("tab" + (i + 1)));
			assertEquals(labels[i], tab.getIndicatorLabel());
			assertEquals(icons[i], shadowOf(tab.getIndicatorIcon()).getCreatedFromResId());
		}
		assertEquals(ChannelList.class.getName(), shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		// PrgMesg holds the dialog text shown while the feed is parsed.
		assertEquals("Processing the Data from Server, Please wait...", guide.PrgMesg);
		AppTestSupport.waitFor(() -> VodcastInfo.IsDataAvailable());
		// The dialog is closed once the parse has finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void contentTabListsTheChannelsWithIconsAndOpensOne() throws Exception
	{
		VodcastInfo guide = startGuide();
		ChannelList channels = startContentTab(guide);
		AppTestSupport.waitFor(() -> VodcastInfo.IsDataAvailable());
		ListView list = channels.getListView();
		ChannelList.EfficientAdapter adapter = (ChannelList.EfficientAdapter) list.getAdapter();
		String[] titles = {"News Channel", "Sports Channel", "Movie Trailers", "FEATURED"};
		// The feed's three channels come first, and FEATURED is always last.
		assertEquals(titles.length, adapter.getCount());
		for(int i = 0; i < titles.length; i++)
		{
			View row = adapter.getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.TextView01)).getText().toString());
		}
		// Rows from position 2 on show the noimage drawable.
		for(int noImage = 2; noImage < titles.length; noImage++)
		{
			ImageView icon = (ImageView) adapter.getView(noImage, null, list).findViewById(R.id.ImageView01);
			assertEquals(R.drawable.noimage, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// The icons for the first two rows load on worker threads, so the test waits until both
		// statuses turn AVAILABLE.
		AppTestSupport.waitFor(() -> adapter.channels.get(0).m_eBmpStatus == Channel.eBmpstatus.AVAILABLE
				&& adapter.channels.get(1).m_eBmpStatus == Channel.eBmpstatus.AVAILABLE);
		ImageView news = (ImageView) adapter.getView(0, null, list).findViewById(R.id.ImageView01);
		assertNotNull(shadowOf(news.getDrawable()));
		// A value of -1 means the drawable was not made from a resource, so it is the loaded
		// bitmap rather than noimage.
		assertEquals(-1, shadowOf(news.getDrawable()).getCreatedFromResId());

		// Tapping position 1 opens List14 with the channel's index, title and feed URL as extras.
		list.performItemClick(null, 1, 1);
		Intent opened = shadowOf(channels).getNextStartedActivity();
		assertEquals(List14.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra(List14.CHANNEL_INDEX, -1));
		assertEquals("Sports Channel", opened.getStringExtra(List14.CHANNEL_TITLE));
		assertEquals("http://www.mediafeeds.example/television/channels/sports.xml", opened.getStringExtra(List14.FEED_URL));
	}

	@Test
	public void guideRestoredFromSavedStateFillsTheContentTabOnceTheFeedIsParsed() throws Exception
	{
		// Setup with a saved-state Bundle takes the restore path, which registers the guide as the
		// parser singleton's m_RegisteredUser.
		VodcastInfo guide = Robolectric.buildActivity(VodcastInfo.class).setup(new Bundle()).get();
		assertSame(guide, CAllParsersDBs.getInstance().m_RegisteredUser);
		ChannelList channels = startContentTab(guide);
		// No splash ran here, yet the Content tab fills with all four channels once the feed is
		// parsed.
		AppTestSupport.waitFor(() -> channels.getListAdapter().getCount() == 4);
		assertTrue(VodcastInfo.IsDataAvailable());
	}
}
