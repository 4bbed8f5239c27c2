/*
 * Drives the fast-start pipeline end to end. AtomOptimize processes the late-moov sample, and the
 * activities pass its URL on through StaticUrlClass.url and MyData_Engine.URL_TO_PROCESS. The
 * singleton server on port 8009 then serves the optimizer's in-memory ftyp and moov atoms,
 * followed by media data read from the origin. Every HTTP answer is compared with a fast-start
 * file that the optimizer wrote to disk in setup, so any misplaced byte shows up as a mismatch.
 * The server is process-wide, so each test stops it afterwards and several tests check that the
 * port is closed.
 */
package com.elrelix.LocalServer.IPStreamExtended;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.android.AtomOptimize_android.AtomOptimize;
import com.android.AtomOptimize_android.AtomOptimizeTest;
import com.android.AtomOptimize_android.AtomOptimize_android;
import com.android.AtomOptimize_android.StaticUrlClass;
import com.garridex.televisionlite.AppTestSupport;
import com.garridex.televisionlite.R;

import elrelix.LocalServer.IPStreamExtended.MyData_Engine;
import elrelix.LocalServer.IPStreamExtended.My_Local_InputStream;
import elrelix.LocalServer.IPStreamExtended.Server_Config_Setup;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The optimizer's chain and the local stream server behind both elementary players. */
@RunWith(RobolectricTestRunner.class)
public class LocalStreamServerTest
{
	static final String LATE_MOOV = AppTestSupport.MEDIA + "late_moov.mp4";
	/**
	 * Every request goes to this single fixed path on port 8009, which is also the address the
	 * players are given.
	 */
	static final String LOCAL = "http://localhost:8009/a2songdummy";
	/**
	 * Holds the expected bytes: the whole fast-start file written in setup, against which full
	 * responses and ranges are compared.
	 */
	byte[] fastStart;

	@Before
	public void fastStartFileOfTheSample() throws Exception
	{
		AppTestSupport.resetAppState();
		File out = new File(Files.createTempDirectory("fast").toFile(), "evening.mp4");
		AtomOptimize local = new AtomOptimize();
		// This instance uses method 1 and mode 0 and writes a complete file to the output path. It
		// reads the sample from the local stubs tree, whereas optimizeForTheServer uses method 2
		// and mode 1 with an empty output path and leaves its atoms on the instance.
		local.setOld_new_method(1);
		local.setmode(0);
		local.main(new String[] {"test", "stubs/www/television/videos/late_moov.mp4", out.getPath()});
		fastStart = Files.readAllBytes(out.toPath());
	}

	@After
	public void stopServer()
	{
		// Stops the singleton even when a test fails midway, so that the next test can bind port
		// 8009 again.
		Server_Config_Setup.get_Server_Config_Setup().stopMyLocalHttpServer();
	}

	/** What AtomOptimize_android and PlayListActivity leave for the server, without their screens. */
	static void optimizeForTheServer()
	{
		StaticUrlClass.url = LATE_MOOV;
		// The server reads the optimizer through this static field, so a fresh instance replaces
		// whatever an earlier test left there.
		AtomOptimize_android.m_AtomOptimize = new AtomOptimize();
		AtomOptimize_android.m_AtomOptimize.setOld_new_method(2);
		AtomOptimize_android.m_AtomOptimize.setmode(1);
		AtomOptimize_android.m_AtomOptimize.main(new String[] {"test", StaticUrlClass.url, ""});
		// The server fetches media data that lies past the atoms from this URL.
		MyData_Engine.URL_TO_PROCESS = StaticUrlClass.url;
	}

	static byte[] get(String range, int expectedStatus) throws IOException
	{
		// Each request opens a fresh connection, so every range is answered on its own.
		HttpURLConnection connection = (HttpURLConnection) new URL(LOCAL).openConnection();
		if(range != null)
			connection.setRequestProperty("Range", "bytes=" + range);
		// The status is 200 for a request without a Range header and 206 for a ranged one. It is
		// checked before the body is read.
		assertEquals(expectedStatus, connection.getResponseCode());
		byte[] body = connection.getInputStream().readAllBytes();
		connection.disconnect();
		return body;
	}

	static void assertPortClosed()
	{
		// Connecting must fail here; a successful connect means the server is still listening.
		try(Socket socket = new Socket("localhost", 8009))
		{
			fail("port 8009 still open");
		}
		catch(IOException expected)
		{
		}
	}

	@Test
	public void optimizerLeadsToThePlayerThatServesTheFastStartFile() throws Exception
	{
		StaticUrlClass.url = LATE_MOOV;
		AtomOptimize_android optimizer = Robolectric.buildActivity(AtomOptimize_android.class).setup().get();
		// The optimizer starts the play list only after its work finishes, so the main looper is
		// pumped until a started activity appears.
		AppTestSupport.waitFor(() -> shadowOf(optimizer).peekNextStartedActivity() != null);
		Intent playList = shadowOf(optimizer).getNextStartedActivity();
		// Once it has handed off, the optimizer finishes itself.
		assertTrue(optimizer.isFinishing());
		PlayListActivity list = Robolectric.buildActivity(PlayListActivity.class, playList).setup().get();
		// The play list passes the original URL to the server engine, not the local one.
		assertEquals(LATE_MOOV, MyData_Engine.URL_TO_PROCESS);
		Intent player = shadowOf(list).getNextStartedActivity();
		ActivityController<VideoViewWithElementaryServer> controller =
				Robolectric.buildActivity(VideoViewWithElementaryServer.class, player).setup();
		VideoView video = (VideoView) controller.get().findViewById(R.id.surface_view);
		// The elementary-server player is pointed at the local server rather than at the origin.
		assertEquals(LOCAL, shadowOf(video).getVideoURIString());
		assertArrayEquals(fastStart, get(null, 200));

		MediaPlayer.OnErrorListener onError = shadowOf(video).getOnErrorListener();
		AlertDialog buffering = ShadowAlertDialog.getLatestAlertDialog();
		// Error code 1 returns false and raises no new dialog, and the buffering dialog stays
		// hidden.
		assertFalse(onError.onError(null, 1, 0));
		assertSame(buffering, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(buffering.isShowing());
		// Code -1004 instead raises an alert saying the format is not supported.
		onError.onError(null, -1004, 0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The format of this video is not (yet) supported by this app.", shadowOf(alert).getTitle().toString());

		// Destroying the player stops the server, which is why the port is closed afterwards.
		controller.pause().stop().destroy();
		assertPortClosed();
	}

	@Test
	public void rangesInsideAcrossAndPastTheBufferAreSlicesOfTheFastStartFile() throws Exception
	{
		optimizeForTheServer();
		// This is the length of the in-memory part, the ftyp atom plus the moov atom. Bytes below
		// it come from the optimizer and bytes from it onwards come from the origin.
		int buffer = AtomOptimize_android.m_AtomOptimize.ftyp_atom_size.intValue()
				+ AtomOptimize_android.m_AtomOptimize.moov_atom_size.intValue();
		Server_Config_Setup server = Server_Config_Setup.get_Server_Config_Setup();
		server.startMyLocalHttpServer();
		// The four ranges cover: the first 100 bytes; 150 bytes straddling the boundary; the
		// single first origin byte; and a span wholly past the boundary. Range ends are inclusive,
		// hence range[1] + 1 in copyOfRange.
		int[][] ranges = {{0, 99}, {buffer - 50, buffer + 99}, {buffer, buffer}, {buffer + 100, buffer + 600}};
		for(int[] range : ranges)
			assertArrayEquals(Arrays.copyOfRange(fastStart, range[0], range[1] + 1), get(range[0] + "-" + range[1], 206));
		// An open-ended range starting at 1500 runs to the end of the file.
		assertArrayEquals(Arrays.copyOfRange(fastStart, 1500, fastStart.length), get("1500-", 206));
		server.stopMyLocalHttpServer();
		assertPortClosed();
		// Starting the same singleton again must rebind the freed port and still serve the whole
		// file.
		server.startMyLocalHttpServer();
		assertArrayEquals(fastStart, get(null, 200));
		server.stopMyLocalHttpServer();
	}

	@Test
	public void plsplayerStartsTheServerWithItsSurfaceAndStopsItOnDestroy() throws Exception
	{
		optimizeForTheServer();
		ActivityController<plsplayer> controller = Robolectric.buildActivity(plsplayer.class).setup();
		// Building plsplayer alone does not start the server; it waits for its surface.
		assertPortClosed();
		// Gives the shadow player a 1000 ms media entry for the local URL, so that preparing it
		// succeeds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LOCAL), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] created = new MediaPlayer[2];
		// Records the created players: the first fills slot 0, and every later one overwrites slot
		// 1.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[created[0] == null ? 0 : 1] = player);
		SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.surface);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Firing surfaceCreated starts both the server and a player for it.
		for(SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		assertArrayEquals(fastStart, get(null, 200));
		// the user leaves and comes back: the surface's player goes with it, a new one plays
		for(SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceDestroyed(holder);
			callback.surfaceCreated(holder);
		}
		// Once its surface is gone, the first player is released, and the recreated surface gets a
		// different instance.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
		assertTrue(created[1] != null && created[1] != created[0]);
		controller.pause().stop().destroy();
		assertPortClosed();
	}

	@Test(timeout = 20000)
	public void mediaDataPastTheBufferComesFromTheOriginOrFailsTheRead() throws Exception
	{
		optimizeForTheServer();
		int buffer = AtomOptimize_android.m_AtomOptimize.ftyp_atom_size.intValue()
				+ AtomOptimize_android.m_AtomOptimize.moov_atom_size.intValue();
		// a colon in the query of an origin URL without a port is no port
		MyData_Engine.URL_TO_PROCESS = LATE_MOOV + "?at=10:00";
		My_Local_InputStream stream = new My_Local_InputStream();
		// Builds the stream from the optimizer's in-memory atoms.
		stream.setup_Array_From_OptFtypMOOVAtomArrays(false, 0, 0);
		byte[] data = new byte[buffer + 100];
		// The first buffer bytes are answered from memory in one read.
		assertEquals(buffer, stream.read(data, 0, buffer));
		// The next 100 bytes come from the origin. readNBytes keeps reading until it has them all,
		// since a single read may return fewer.
		assertEquals(100, stream.readNBytes(data, buffer, 100));
		assertArrayEquals(Arrays.copyOf(fastStart, buffer + 100), data);
		stream.closeanyconnections();

		MyData_Engine.URL_TO_PROCESS = "http://localhost:1/late_moov.mp4"; // the origin is gone
		stream = new My_Local_InputStream();
		stream.setup_Array_From_OptFtypMOOVAtomArrays(false, 0, 0);
		// Memory still answers the atoms even after the origin is gone.
		assertEquals(buffer, stream.read(data, 0, buffer));
		try
		{
			// The first byte past the atoms needs the origin, so this read throws IOException.
			stream.read(data, 0, 1);
			fail("read past the buffer without an origin");
		}
		catch(IOException expected)
		{
		}
		// consume_Header must return on the connection from AtomOptimizeTest.resetConnection
		// within the test's 20 s timeout.
		stream.consume_Header(AtomOptimizeTest.resetConnection());
	}
}
