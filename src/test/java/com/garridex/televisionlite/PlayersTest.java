/*
 * Covers VideoViewDemo, which plays its MediaFileName extra in a VideoView under a buffering
 * dialog and a wake lock. A poller in it shows a stall dialog while the playback position stands
 * still. Also covers MediaPlayerDemo_Video, which creates its MediaPlayer only once its
 * SurfaceView's surface exists and drops it when the surface goes. VideoViewDemo hands errors off
 * to YoutubeActivity only when the shared URL is a watch link. For the surface player, shadow
 * media is registered per data source before any player is created.
 */
package com.garridex.televisionlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.android.AtomOptimize_android.StaticUrlClass;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The full-screen VideoView player and the SurfaceView player. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest
{
	static final String VIDEO = AppTestSupport.MEDIA + "faststart.mp4";

	@Before
	public void reset()
	{
		AppTestSupport.resetAppState();
	}

	private static ActivityController<VideoViewDemo> play(String path)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewDemo.class).putExtra("MediaFileName", path);
		return Robolectric.buildActivity(VideoViewDemo.class, intent).setup();
	}

	@Test
	public void videoViewPlaysTheUriWithBufferingWakeLockAndStallDialog() throws Exception
	{
		ActivityController<VideoViewDemo> controller = play(VIDEO);
		VideoViewDemo demo = controller.get();
		VideoView video = (VideoView) demo.findViewById(R.id.surface_view);
		assertEquals(VIDEO, shadowOf(video).getVideoURIString());
		Dialog buffering = ShadowDialog.getLatestDialog();
		// Setup alone shows the buffering dialog and takes the wake lock, before anything is
		// prepared.
		assertTrue(buffering.isShowing());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		// Firing onPrepared by hand hides the dialog and starts playback.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertFalse(buffering.isShowing());
		assertTrue(video.isPlaying());
		// the position stands still: the stall poller shows its dialog, and hides it once it moves
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != buffering && ShadowDialog.getLatestDialog().isShowing());
		Dialog stall = ShadowDialog.getLatestDialog();
		assertNotSame(buffering, stall);
		// Seeking moves the position, which the poller picks up on its next check.
		video.seekTo(5000);
		AppTestSupport.waitFor(() -> !stall.isShowing());

		// The lock follows the lifecycle: it is released on pause, taken again on resume and
		// released on destroy, and destroy also clears continuousRun.
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(lock.isHeld());
		controller.pause().stop().destroy();
		assertFalse(lock.isHeld());
		assertFalse(demo.continuousRun);
	}

	@Test
	public void playerErrorFallsBackToYoutubeActivityOnlyForAWatchLink()
	{
		StaticUrlClass.url = VIDEO;
		VideoViewDemo demo = play(VIDEO).get();
		Dialog buffering = ShadowDialog.getLatestDialog();
		MediaPlayer.OnErrorListener onError = shadowOf((VideoView) demo.findViewById(R.id.surface_view)).getOnErrorListener();
		// Returning true marks the error as handled. With a non-watch URL the player stays open,
		// hides the buffering dialog and shows an apology.
		assertTrue(onError.onError(null, 1, 0));
		assertNull(shadowOf(demo).getNextStartedActivity());
		assertFalse(demo.isFinishing());
		assertFalse(buffering.isShowing());
		assertEquals("Sorry, this video can't be played at this moment",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		StaticUrlClass.url = "http://www.youtube.com/watch?v=abc123";
		// The same error with a watch link in the shared URL starts YoutubeActivity with that link
		// as YOUTUBE_URL and finishes the player.
		assertTrue(onError.onError(null, 1, 0));
		Intent handOff = shadowOf(demo).getNextStartedActivity();
		assertEquals(YoutubeActivity.class.getName(), handOff.getComponent().getClassName());
		assertEquals(StaticUrlClass.url, handOff.getStringExtra("YOUTUBE_URL"));
		assertTrue(demo.isFinishing());

		// An empty path sets no URI and shows a toast instead.
		VideoViewDemo empty = play("").get();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please edit VideoViewDemo Activity"));
		assertNull(shadowOf((VideoView) empty.findViewById(R.id.surface_view)).getVideoURIString());
	}

	@Test
	@Config(shadows = SizedMediaPlayerShadow.class)
	public void surfacePlayerPlaysOnceTheSurfaceExistsAndFinishesOnCompletion()
	{
		// Registers a 1000 ms entry for the data source so that the shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] created = new MediaPlayer[2];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[created[0] == null ? 0 : 1] = player);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerDemo_Video.class).putExtra("MediaFileName", VIDEO);
		MediaPlayerDemo_Video demo = Robolectric.buildActivity(MediaPlayerDemo_Video.class, intent).setup().get();
		// Setup alone creates no player, because it waits for the surface.
		assertNull(created[0]);

		SurfaceView surface = (SurfaceView) demo.findViewById(R.id.surface);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for(SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		MediaPlayer player = created[0];
		assertEquals(DataSource.toDataSource(VIDEO), shadowOf(player).getDataSource());
		// Idling the looper lets the prepared player start.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the user leaves and comes back: player and screen lock go with the surface and come back
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		for(SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceDestroyed(holder);
		// Destroying the surface releases the player and drops the lock.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(lock.isHeld());
		for(SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		// Recreating the surface takes the lock again and builds a second player, caught in
		// created[1].
		assertTrue(lock.isHeld());
		player = created[1];
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());

		// After reporting 100 percent buffered and advancing the looper 2 s, past the clip's 1000
		// ms, the activity is finishing.
		demo.onBufferingUpdate(player, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(demo.isFinishing());
	}
}
