/*
 * Drives the app's screens in order under Robolectric: splash, guide, content tab, channel list,
 * video list, YouTube path and optimizer path. follow waits until an activity has asked to start
 * the next one, builds that activity from the recorded intent and prints it. Worker threads inside
 * the app are awaited with AppTestSupport.waitFor, and main-looper idling runs what they posted.
 * The run ends by reading the local stream server's full response for the second video.
 */
package com.garridex.televisionlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.VideoView;

import com.android.AtomOptimize_android.AtomOptimize_android;
import com.android.AtomOptimize_android.StaticUrlClass;
import com.elrelix.LocalServer.IPStreamExtended.PlayListActivity;
import com.elrelix.LocalServer.IPStreamExtended.VideoViewWithElementaryServer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric as a phone's launcher would, from SplashScreen on,
 * starting each activity that the one before starts, and prints what each screen shows. Run it
 * with mvn -B -q -Pstart test -Dtest=AppStart, the stub server up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabActivityShadow.class)
public class AppStart
{
	static void show(String screen, String what)
	{
		System.out.println("[screen] " + screen + ": " + what);
	}

	/** Starts what from started, waiting for it while worker threads run. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected, Activity parent) throws Exception
	{
		// Activities can be started from posted callbacks after worker threads finish, so the next
		// intent is polled for rather than expected at once.
		AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
		// A parent is set for activities hosted in the guide's tabs.
		if(parent != null)
			shadowOf(controller.get()).setParent(parent);
		controller.setup();
		show(expected.getSimpleName(), "started by " + from.getClass().getSimpleName() + " with " + intent.getExtras());
		return controller;
	}

	static String dialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing counts.
		return (dialog != null && dialog.isShowing()) ? "dialog showing" : "no dialog";
	}

	@Test
	public void run() throws Exception
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		show("SplashScreen", "version " + version_info.version_name + ", background " + RuntimeEnvironment.getApplication()
				.getResources().getResourceEntryName(shadowOf(splash.splash_layout.getBackground()).getCreatedFromResId()));
		// Waits until the splash has scheduled its delayed task, then advances the clock five
		// seconds so that task runs.
		AppTestSupport.waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		VodcastInfo guide = follow(splash, VodcastInfo.class, null).get();
		for(String tab : new String[] {"tab1", "tab2", "tab3"})
			show("VodcastInfo", "tab " + shadowOf(shadowOf(guide.getTabHost()).getSpecByTag(tab)).getIndicatorLabel());
		show("VodcastInfo", guide.PrgMesg + " " + dialog());
		AppTestSupport.waitFor(() -> VodcastInfo.IsDataAvailable());
		show("VodcastInfo", "TV feed parsed, " + dialog());

		// The content tab's activity is built by hand from the current tab's intent, with the
		// guide as its parent.
		Intent content = shadowOf(shadowOf(guide.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<ChannelList> contentTab = Robolectric.buildActivity(ChannelList.class, content);
		shadowOf(contentTab.get()).setParent(guide);
		ChannelList channels = contentTab.setup().get();
		for(Channel channel : channels.m_adapter.channels)
			show("ChannelList", channel.m_title + (channel.m_imageUrl.length() > 0 ? " (icon " + channel.m_imageUrl + ")" : " (noimage)"));

		ListView channelRows = channels.getListView();
		// Row 0 is channel index 0, which is the key polled on the next lines.
		channelRows.performItemClick(null, 0, 0);
		List14 videos = follow(channels, List14.class, guide).get();
		AppTestSupport.waitFor(() -> VodcastChannelXmlParser.isDataAvailable(0));
		// Runs the posted mUpdateResults so the adapter holds the parsed videos before they are
		// printed.
		shadowOf(Looper.getMainLooper()).idle();
		for(VideoItem item : videos.m_adapter.videoItems)
			show("List14", item.m_title + " | " + item.m_date + " | " + item.m_description + " | " + item.m_videoUrl);

		// The first video takes the YouTube watch path, which goes on to VideoViewDemo.
		videos.getListView().performItemClick(null, 0, 0);
		Youtube youtube = follow(videos, Youtube.class, null).get();
		VideoViewDemo youtubePlayer = follow(youtube, VideoViewDemo.class, null).get();
		show("VideoViewDemo", "plays " + shadowOf((VideoView) youtubePlayer.findViewById(R.id.surface_view)).getVideoURIString());

		// The second video takes the probe's answer 2, which goes through the optimizer and the
		// playlist to the local-server player.
		videos.getListView().performItemClick(null, 1, 1);
		Activity optimizer = follow(videos, AtomOptimize_android.class, null).get();
		Activity playList = follow(optimizer, PlayListActivity.class, null).get();
		ActivityController<VideoViewWithElementaryServer> playing = follow(playList, VideoViewWithElementaryServer.class, null);
		Activity player = playing.get();
		String local = shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoURIString();
		// Reads the whole body the local server returns for the player's URI.
		InputStream served = new URL(local).openStream();
		show("VideoViewWithElementaryServer", "plays " + local + ", " + served.readAllBytes().length
				+ " fast-start bytes of " + StaticUrlClass.url);
		served.close();
		// Tears the player down after the body has been read.
		playing.pause().stop().destroy();
	}
}
