/*
 * Plays the URI from the "MediaFileName" extra full-screen and shows a buffering dialog until the
 * player is prepared. Once prepared, playback starts, and a background thread checks the playback
 * position once a second. It posts to a main-thread Handler to show or hide a second "stalled"
 * dialog. Completion finishes the activity. An error either hands StaticUrlClass.url to
 * YoutubeActivity or shows an alert whose Ok button finishes. Lifecycle callbacks pause and resume
 * playback and balance the reference-counted wake lock, and onDestroy stops the polling loop and
 * dismisses the dialogs.
 */
package com.garridex.televisionlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.AtomOptimize_android.MyDebug;
import com.android.AtomOptimize_android.StaticUrlClass;

/**
 * Full-screen player for the URI passed in the "MediaFileName" extra. It holds a screen-bright
 * wake lock from onCreate until onDestroy, except while paused.
 */
public class VideoViewDemo extends Activity {

	private VideoView mVideoView;
	private String path = "";
	private Bundle extras;
	ProgressDialog mDialog2;
	/**
	 * True from showDialog() until dismissDialog(), so dismissDialog only calls mDialog2.dismiss()
	 * after the buffering dialog was requested.
	 */
	boolean m_prgisShowing = false;
	boolean ispaused = false;

	/**
	 * The power key pauses playback and the event is consumed by returning true; every other key
	 * goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (MyDebug.debug)
			Log.i("VIDEO_VIEW_DEMO",
					"onKeyDown() called!!!===========================================" + event.getKeyCode());
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_POWER:

			if (MyDebug.debug)
				Log.i("VIDEO_VIEW_DEMO",
						"onKeyDown() KEY PRESSED ====================================" + event.getKeyCode());
			mVideoView.pause();
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		// This flag is never cleared, so every later onResume restarts playback and takes the
		// screen lock back.
		ispaused = true;
		wakeLock.release();
		if (MyDebug.debug)
			Log.i("VIDEO_VIEW_DEMO", "In on Pause==============================================");
		if ((mVideoView != null) && (mVideoView.canPause())) {
			if (MyDebug.debug)
				Log.i("VIDEO_VIEW_DEMO", "Video View Going to PAuse==========================");

			mVideoView.pause();
		} else {
			if (MyDebug.debug)
				Log.i("VIDEO_VIEW_DEMO", "This Video Can't be Paused==========================");
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		if (MyDebug.debug)
			Log.i("VIDEO_VIEW_DEMO", "On Resume Called================================");
		// On the first onResume after onCreate, ispaused is still false, so nothing starts here;
		// the first start comes from onPrepared instead.
		if ((mVideoView != null) && (mVideoView.canPause()) && ispaused) {
			if (MyDebug.debug)
				Log.i("VIDEO_VIEW_DEMO", "Going to resume the PLayer=======================");
			mVideoView.start();
			if (MyDebug.debug)
				Log.i("VIDEO_VIEW_DEMO", "Video Vieew Resumed================================");
		}
		// The lock is reference counted, so an acquire is only safe when onPause released one:
		// onCreate brings the count to 1, onPause to 0, this to 1. An extra acquire would leave a
		// count that onPause alone could not bring to zero.
		if (ispaused)
			wakeLock.acquire();
		super.onResume();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoview);

		mVideoView = (VideoView) findViewById(R.id.surface_view);

		Log.i("VideoView", "///////////////////in oncreate ///////////////");

		powerMgr = (PowerManager) getSystemService(Activity.POWER_SERVICE);
		wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, POWERTAG);
		// With counting on, every acquire needs its own release before the screen lock is let go.
		wakeLock.setReferenceCounted(true);
		wakeLock.acquire(); // Lock this thing

		extras = getIntent().getExtras();
		path = extras.getString("MediaFileName");

		if (MyDebug.debug)
			Log.i("VideoViewDemo", " path in VideoViewDemo is:" + path);
		Log.i("VideoView", "///////////////////path in videoview demo ///////////////" + path);
		// Only an exact empty string takes the toast branch; no player listeners are registered
		// then.
		if ("".equals(path)) {
			Log.i("VideoView", "///////////////////path in videoview demo is +++++ ///////////////");
			// Tell the user to provide a media file URL.
			Toast.makeText(this, "Please edit VideoViewDemo Activity, and set path"
					+ " variable to your media file URL/path", Toast.LENGTH_LONG).show();

		} else {

			// Play the media file at path.
			mVideoView.setVideoURI(Uri.parse(path));
			mVideoView.bringToFront();

			// Media Controller
			mVideoView.setMediaController(new MediaController(this));
			mVideoView.requestFocus();

			// Create a progress bar to display while the media loads
			showDialog();

			// Buffering dialog, then start, then LogStatus: the poller only begins once the player
			// is prepared and running.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.i("VideoView", "///////////////////in on Prepare listener ///////////////" + path);
					dismissDialog();// Dismiss the progress bar when
									// it's done buffering.
					mVideoView.start();
					LogStatus();
				}
			});

			// Finishing here leads to onDestroy, which ends the polling loop and drops the
			// dialogs.
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.i("VideoView", "///////////////////in on complete listener ///////////////" + path);
					if (MyDebug.debug)
						Log.i("VideoViewDemo ->", " onCompletion() calledooooochhhhhhhh");
					setProgressBarIndeterminateVisibility(false);
					finish();

				}
			});
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (MyDebug.debug)
						Log.i("VideoViewDemo ->", " onError() calledooooochhhhhhhh");
					if (MyDebug.debug)
						Log.i("onERROR:", "what:" + what);
					if (MyDebug.debug)
						Log.i("onERROR:", "extra:" + extra);
					// The fallback checks the shared StaticUrlClass.url, not path, and only for
					// YouTube watch links. Any other error shows the can't-be-played alert.
					if (StaticUrlClass.url.contains("youtube.com") && StaticUrlClass.url.contains("watch")) {
						Log.i("VideoView",
								"///////////////////in onError listener play defalt youtube ///////////////" + path);
						playInDefaultYoutubePlayer();

					} else {
						// The buffering dialog is dismissed first so it does not stay up over the
						// alert.
						dismissDialog();
						showDialog(DIALOG_YES_NO_MESSAGE);
					}

					// do not call OnCompletionListener in case of any error

					return true;
				}
			});

		}

	}

	/**
	 * Passes the shared URL, not path, under the UTUBEFILE key, then finishes so Back does not
	 * return to the failed player.
	 */
	private void playInDefaultYoutubePlayer() {

		Intent intent = new Intent(this, YoutubeActivity.class);
		intent.putExtra(UTUBEFILE, StaticUrlClass.url);
		startActivity(intent);
		finish();

	}

	/**
	 * Ids for showDialog(int); onCreateDialog builds each dialog the first time its id is shown.
	 */
	final int DIALOG_BUFFERING = 1000;
	final int DIALOG_STALLED = 2000;
	final int DIALOG_YES_NO_MESSAGE = 3000;
	PowerManager powerMgr = null;
	PowerManager.WakeLock wakeLock = null;
	final String POWERTAG = "VideoViewTag";
	final String UTUBEFILE = "YOUTUBE_URL";
	final String alertDialogData = "Sorry, this video can't be played at this moment";

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		// DIALOG_BUFFERING and DIALOG_STALLED build identical dialogs, and both assign mDialog2.
		// The Activity caches a dialog per id, so mDialog2 points at whichever was created last,
		// and both dismiss methods act on that one.
		case DIALOG_BUFFERING:

			mDialog2 = new ProgressDialog(this);
			mDialog2.setMessage("buffering...");
			mDialog2.setIndeterminate(true);
			mDialog2.setCancelable(true);
			if (MyDebug.debug)
				Log.i("WEB_VIEW_DEMO", "SHOWING PROGRESS BAR!!!");
			return mDialog2;
		case DIALOG_STALLED:

			mDialog2 = new ProgressDialog(this);
			mDialog2.setMessage("buffering...");
			mDialog2.setIndeterminate(true);
			mDialog2.setCancelable(true);
			if (MyDebug.debug)
				Log.i("WEB_VIEW_DEMO", "SHOWING PROGRESS BAR!!!");
			return mDialog2;
		case DIALOG_YES_NO_MESSAGE:
			return new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(alertDialogData)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							finish();
						}
					}).create();

		}
		// Any other id gets no dialog.
		return null;
	}

	/**
	 * Guards the stalled dialog, so repeated show posts from the poller open it only once.
	 */
	boolean m_prgisShowing2 = false;

	/**
	 * Written by the polling thread and read on the UI thread: 1 means show the stalled dialog, 0
	 * means hide it, -1 means no change.
	 */
	int D2status = -1;

	/**
	 * Overloads Activity.showDialog(int); the flag is set first so dismissDialog knows there is
	 * something to dismiss.
	 */
	public void showDialog() {
		m_prgisShowing = true;
		showDialog(DIALOG_BUFFERING);
	}

	public void dismissDialog() {
		if (m_prgisShowing) {
			if (MyDebug.debug)
				Log.i("WEB_DEMO_VIEW", "DISMISSING PROGRESSBAR!!!");
			mDialog2.dismiss();
		}
		// Cleared even when nothing was showing, so a second call does nothing.
		m_prgisShowing = false;
	}

	public void showDialog2() {
		if (!m_prgisShowing2) {
			m_prgisShowing2 = true;
			showDialog(DIALOG_STALLED);
		}
	}

	public void dismissDialog2() {
		if (m_prgisShowing2) {
			if (MyDebug.debug)
				Log.i("WEB_DEMO_VIEW", "DISMISSING PROGRESSBAR2!!!");
			mDialog2.dismiss();
			m_prgisShowing2 = false;
		}
	}

	boolean continuousRun = true;
	Thread currentThread1 = null;
	Thread currentThread2 = null;

	/**
	 * Starts a new thread each time it is called; the loop runs until continuousRun turns false.
	 */
	public void LogStatus() {
		Runnable runnable = new Runnable() {
			public void run() {
				int PrevTime = -1;
				int CurTime = 0;
				// Both thread fields end up holding this same polling thread, so onDestroy can
				// interrupt its sleep.
				currentThread2 = Thread.currentThread();
				while (continuousRun) {

					if (mVideoView != null) {
						if (mVideoView.isPlaying()) {
							if (MyDebug.debug)
								Log.i("PLAYER IS ", "PLAYING!!![" + mVideoView.getCurrentPosition() + "]");
							// CurTime only moves while playing, so a paused or stuck player keeps
							// CurTime equal to PrevTime.
							CurTime = mVideoView.getCurrentPosition();
						} else {
							if (MyDebug.debug)
								Log.i("PLAYER IS ", "*****NOT*******PLAYING!!!");
						}
						D2status = -1;

						// For example, a reading of 5000 ms on two ticks in a row gives 1 and
						// shows the dialog. While the dialog is showing, the next tick always
						// gives 0 and hides it, whatever the position.
						if ((CurTime == PrevTime) && !m_prgisShowing2)
							D2status = 1;// Show
						else if (m_prgisShowing2)
							D2status = 0;// Hide

						PrevTime = CurTime;
						if (D2status != -1)
							mHandler.post(mUpdateResults);
					}
					currentThread1 = Thread.currentThread();
					try {
						// An interrupt during the sleep is caught and logged, and the loop then
						// re-checks continuousRun.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}

		};

		new Thread(runnable).start();

	}// LogStatus

	/**
	 * Created along with the activity on the main thread, so posted runnables run there, where
	 * dialogs can be shown.
	 */
	final Handler mHandler = new Handler();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {

		public void run() {
			updateResultsInUi();
		}

	};

	/**
	 * Reads D2status when it runs, which the poller may have changed since posting.
	 */
	public void updateResultsInUi() {
		if (1 == D2status)
			showDialog2();
		else if (D2status == 0)
			dismissDialog2();
	}// updateResultsInUi

	/** Called when the configuration has been changed */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only passes the change on and logs; player and dialogs are left as they are.
		super.onConfigurationChanged(newConfig);
		if (MyDebug.debug)
			Log.i("VideoViewDemo", "CONFIGURATION CHANGED!!!");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog2();
		dismissDialog();// to release any dialog when the activity is destroyed
		// With m_prgisShowing2 true, a show request still queued on mHandler does nothing in
		// showDialog2.
		m_prgisShowing2 = true;
		m_prgisShowing = true;
		// The loop ends at its next check of continuousRun; the interrupts below cut its sleep
		// short.
		continuousRun = false;
		if (currentThread2 != null) {
			currentThread2.interrupt();
		}
		if (currentThread1 != null) {
			currentThread1.interrupt();
		}
		// onPause has released the lock of onCreate or onResume already, unless it did not run.
		if (wakeLock.isHeld())
			wakeLock.release();

	}

}// Class
