package com.garridex.televisionlite;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.android.AtomOptimize_android.MyDebug;

/**
 * Plays the URL passed in the "MediaFileName" extra on a SurfaceView. Playback starts once the
 * surface exists, and the activity finishes on completion.
 */
public class MediaPlayerDemo_Video extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback
{
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private String path;
	private Bundle extras;

	private final String TAG = "MediaPlayerDemo";
	private final int LOCAL_VIDEO = 4;
	private final int STREAM_VIDEO = 5;
	ProgressDialog mDialog2;
	PowerManager powerMgr = null;
	PowerManager.WakeLock wakeLock = null;
	final String POWERTAG = "MediaPlayerTag";
	boolean m_prgisShowing = false;
	boolean m_prgisShowing2 = false;
	int D2status = -1;

	final Handler mHandler = new Handler();

	final Runnable mUpdateResults = new Runnable()
	{
		public void run()
		{
			updateResultsInUi();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.mediaplayer_2);

		powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The screen-bright wake lock is held from here while the surface exists. It is reference
		// counted, so each acquire needs exactly one release.
		wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, POWERTAG);
		wakeLock.setReferenceCounted(true);
		wakeLock.acquire();

		mPreview = (SurfaceView) findViewById(R.id.surface);
		holder = mPreview.getHolder();
		holder.addCallback(this);
		// MediaPlayer video output expects a push-buffer surface on older platforms; newer ones
		// ignore this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		extras = getIntent().getExtras();
		setProgressBarIndeterminateVisibility(false);
		// Dialog 1000 stays up until onPrepared dismisses it.
		showDialog();
	}
	public void showDialog()
	{
		m_prgisShowing = true;
		showDialog(1000);
	}
	public void showDialog2()
	{
		// Guard so repeated show requests from the polling thread do not stack dialogs.
		if (!m_prgisShowing2)
		{
			m_prgisShowing2 = true;
			showDialog(2000);
		}
	}
	public void dismissDialog2()
	{
		if (m_prgisShowing2)
		{
			if (MyDebug.debug)
				Log.i("WEB_DEMO_VIEW", "DISMISSING PROGRESSBAR2!!!");
			mDialog2.dismiss();
			m_prgisShowing2 = false;
		}
	}
	public void dismissDialog(){
   		if(m_prgisShowing){
   			if(MyDebug.debug)
   				Log.i("WEB_DEMO_VIEW", "DISMISSING PROGRESSBAR!!!");
   			mDialog2.dismiss();
   		}
   		m_prgisShowing = false;
   	}
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
			case 1000:
				// Both ids assign mDialog2, so it refers to the dialog created most recently.
				// Activity calls onCreateDialog only the first time each id is shown.
				mDialog2 = new ProgressDialog(this);
				mDialog2.setMessage("just a moment...");
				mDialog2.setIndeterminate(true);
				mDialog2.setCancelable(true);
				if(MyDebug.debug)
					Log.i("WEB_VIEW_DEMO", "SHOWING PROGRESS BAR!!!");
				return mDialog2;
			case 2000:
				mDialog2 = new ProgressDialog(this);
				mDialog2.setMessage("buffering...");
				mDialog2.setIndeterminate(true);
				mDialog2.setCancelable(true);
				if(MyDebug.debug)
					Log.i("WEB_VIEW_DEMO", "SHOWING PROGRESS BAR!!!");
				return mDialog2;
		}
		return null;
	}	
	private void playVideo(int media)
	{
		try
		{		
			switch (media)
			{
				case LOCAL_VIDEO:
					// TODO: set the path variable to a local media file path.
					path = "";
					if (path == "")
					{
						// Tell the user to provide a media file path.
						Toast.makeText(MediaPlayerDemo_Video.this, "Please edit MediaPlayerDemo_Video "
								+ "Activity, and set the path variable to your media file path."
								+ " Your media file must be stored on sdcard.", Toast.LENGTH_LONG)
								.show();
					}
					break;
				case STREAM_VIDEO:
					// An empty name only shows a toast. setDataSource still runs, and any
					// exception goes to the catch below.
					path = extras.getString("MediaFileName");
					if ("".equals(path))
					{
						// Tell the user to provide a media file URL.
						Toast.makeText(MediaPlayerDemo_Video.this, "Please edit MediaPlayerDemo_Video"
								+ " Activity, and set the path variable to your media file URL.", Toast.LENGTH_LONG)
								.show();
					}					
					break;
			}	
			
			// Create a new media player and set the listeners

			if(MyDebug.debug)
				Log.i("MediaPlayerDemo_Video path is ->", ""+path);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setDisplay(holder);
			// prepareAsync returns at once, and onPrepared is delivered later through the main
			// looper. That is why listeners set just after it are in place in time.
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(MediaPlayerDemo_Video.this);
			mMediaPlayer.setOnPreparedListener(MediaPlayerDemo_Video.this);
		}
		catch (Exception e)
		{
			Log.e(TAG, "error: " + e.getMessage(), e);
			// Nothing will be prepared, so the dialog goes and the user is told.
			dismissDialog();
			Toast.makeText(this, "Sorry, this video can't be played at this moment", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * percent runs 0 to 100. The completion listener is set only at 100, so finish() on completion
	 * needs the whole stream buffered first.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		Log.d(TAG,"onBufferingUpdate percent:" + percent);
		setProgressBarIndeterminateVisibility(true);
		if(mp.isPlaying())
		{
			if(MyDebug.debug)
				Log.i("isPlaying() is ", "true");
		}
		else
		{
			if(MyDebug.debug)
				Log.i("isPlaying() is ", "false");			
		}
		if(percent ==100)
		{
			setProgressBarIndeterminateVisibility(false);
			if(MyDebug.debug)
				Log.i("onBufferingUpdate", " -> NOW SET TO ONCOMPLETION LISTENER!!!");
			mMediaPlayer.setOnCompletionListener(this);
		}
	}

	public void onCompletion(MediaPlayer mp)
	{
		Log.d(TAG, "onCompletion called");
		finish();
	}

	public void onPrepared(MediaPlayer mediaplayer)
	{
		Log.d(TAG, "onPrepared called");
		mVideoHeight = mediaplayer.getVideoHeight();
		mVideoWidth = mediaplayer.getVideoWidth();
		Log.d(TAG, "H:[" + mVideoHeight + "] w:[" +mVideoWidth + "]");
		// A zero width or height means no video size yet. Returning leaves the dialog up and
		// playback stopped.
		if(mVideoWidth ==0 || mVideoHeight==0)
			return; 
		// The surface takes the video's native size, e.g. 320x240.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mediaplayer.setScreenOnWhilePlaying(true);
		dismissDialog();
		mediaplayer.start();
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
	{
		Log.d(TAG, "surfaceChanged called");
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder)
	{
		Log.d(TAG, "surfaceDestroyed called");
		// The player and the screen lock go with the surface; surfaceCreated brings both back.
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (wakeLock.isHeld())
			wakeLock.release();
	}

	/**
	 * playVideo needs a live surface for setDisplay. Each time the surface is created, a new
	 * MediaPlayer is made, the one of the surface before having been released with it.
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d(TAG, "surfaceCreated called");
		if (!wakeLock.isHeld())
			wakeLock.acquire();
		playVideo(STREAM_VIDEO);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}	
		// Balances the acquire in onCreate or surfaceCreated, unless surfaceDestroyed did.
		if (wakeLock.isHeld())
			wakeLock.release();
	}
	/**
	 * Polls once a second on a worker thread and never exits. Dialog changes are posted to
	 * mHandler because dialogs must be touched on the main thread.
	 */
	public void LogStatus() 
	{
		Runnable r1 = new Runnable()
		{
			// Starting at -1 keeps the first poll from counting as a stall. If the player is not
			// playing, curTime stays 0: poll one sees 0 vs -1, and poll two sees 0 vs 0 and shows
			// the dialog.
			int PrevTime = -1;
			int curTime =0;
			public void run()
			{
				while(true)
				{
					if(mMediaPlayer.isPlaying())
					{
						if(MyDebug.debug)
							Log.i("PLAYER IS ", "PLAYING!!!["+mMediaPlayer.getCurrentPosition()+"]");
						curTime = mMediaPlayer.getCurrentPosition();
					}
					else
					{
						if(MyDebug.debug)
							Log.i("PLAYER IS ", "*****NOT*******PLAYING!!!");
					}
					D2status = -1;
					// Same position on two polls one second apart, e.g. 5000 and 5000, requests
					// the buffering dialog. While it is showing, the next poll requests dismissal
					// whether or not playback moved.
					if(  (curTime ==PrevTime) && !m_prgisShowing2 )
					{
						//Dialog is not showing
						//setting into flag to show the dialog
						D2status = 1;
					}
					else if(m_prgisShowing2)
					{
						//setting into flag to dismiss the dialog
						D2status = 0;
					}
					PrevTime = curTime;
					if(D2status != -1)
						mHandler.post(mUpdateResults);
					try 
					{
						Thread.sleep(1000);
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}			   
			}			   
		};
		new Thread(r1).start();
	}
	  public void updateResultsInUi() 
	  {
		  // 1 shows the buffering dialog, 0 dismisses it, and -1 does nothing.
		  if(1 == D2status)
			  showDialog2();
		  else if(D2status ==0)
			  dismissDialog2();
	  }
	  @Override public void onConfigurationChanged(Configuration newConfig) {		  
		  	super.onConfigurationChanged(newConfig); 
		  	if(MyDebug.debug)
		  		Log.i("MediaPlayerDemo", "CONFIGURATION CHANGED!!!");
		  }
	
	private int mVideoWidth;
	private int mVideoHeight;
	
}
