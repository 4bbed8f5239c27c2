/*
 * Plays a video through a local HTTP server. onCreate holds a screen-bright wake lock, starts the
 * server from the Server_Config_Setup singleton and points the VideoView at a localhost URL on
 * port 8009. A buffering dialog (id 1000) stays up until onPrepared starts playback and calls
 * LogStatus. LogStatus runs a background thread that samples the playback position once a second
 * and posts to mHandler, so updateResultsInUi can show or hide a second buffering dialog (id 2000)
 * on the UI thread. D2status carries each request from that thread to the UI thread. Completion,
 * or OK on the unsupported-format alert, finishes the activity; onDestroy then stops the server,
 * halts the poller, clears shared static media state and releases the wake lock.
 */
package com.elrelix.LocalServer.IPStreamExtended;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import elrelix.LocalServer.IPStreamExtended.Server_Config_Setup;

import com.android.AtomOptimize_android.AtomOptimize_android;
import com.android.AtomOptimize_android.MyDebug;
import com.android.AtomOptimize_android.StaticUrlClass;
import com.garridex.televisionlite.R;

public class VideoViewWithElementaryServer extends Activity 
{

    private VideoView mVideoView;
    private Bundle extras;
    private String path = "";
    /**
     * Both progress-dialog cases in onCreateDialog store their dialog here, so this refers to
     * whichever of the two was created last. dismissDialog and dismissDialog2 both dismiss through
     * it.
     */
    ProgressDialog mDialog2;
    /**
     * True from showDialog() until dismissDialog(). dismissDialog checks it so that dismiss is
     * only called after a show.
     */
    boolean m_prgisShowing = false;
    /**
     * The polling thread in LogStatus sets both thread fields to itself. onDestroy interrupts them
     * to cut short its one-second sleep.
     */
    Thread currentThread1 = null;
    Thread currentThread2 = null;
    /**
     * Loop condition of the polling thread. onDestroy sets it false to end the loop.
     */
    boolean continuousRun = true;

    /**
     * Dialog ids: 1000 is the start-up buffering dialog, 2000 the stall dialog, and this value the
     * unsupported-format alert.
     */
    final int DIALOG_YES_NO_MESSAGE = 3000;
    
	PowerManager powerMgr = null ;
	WakeLock  wakeLock = null;
	final String POWERTAG = "ElementaryVideoViewTag";
	final String alertDialogData="The format of this video is not (yet) supported by this app.";
	
	Server_Config_Setup obj_Server_Config_Setup = null;
	
    public VideoViewWithElementaryServer() 
    {
    }

    /**
     * True while the stall dialog (id 2000) is requested. Both the poller's stall test and
     * showDialog2 check it.
     */
    boolean m_prgisShowing2 = false;
    /**
     * Written by the polling thread and read by updateResultsInUi. 1 asks to show the stall
     * dialog, 0 asks to hide it, and -1 means no change.
     */
    int D2status  = -1;

    /**
     * Built during field initialisation on the UI thread, so runnables posted to it run there. The
     * polling thread posts through it because dialogs must be shown and dismissed on the UI
     * thread.
     */
    final Handler mHandler = new Handler();
    
    // Create runnable for posting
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
        Log.i( "VVWE", "///////////////////in videoview with element server ///////////////");   
        // Window features must be requested before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoview);

        mVideoView = (VideoView) findViewById(R.id.surface_view);

        //keep the screen on until the activity is destroyed.
        powerMgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The screen-bright lock keeps the display on during playback. With reference counting on,
        // this single acquire is balanced by the single release in onDestroy.
        wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,POWERTAG);
        wakeLock.setReferenceCounted(true);
        wakeLock.acquire();
    
        //start local http server
        path = "http://localhost:8009/a2songdummy";
    	// The server comes up here, before the VideoView is given the localhost URL below.
    	obj_Server_Config_Setup = Server_Config_Setup.get_Server_Config_Setup();
    	obj_Server_Config_Setup.startMyLocalHttpServer();

        if(MyDebug.debug)
        Log.i("VideoViewDemo", " path in VideoViewDemo is:" + path);
        if (path == "") 
        {
            // Tell the user to provide a media file URL.
            Toast.makeText(
                    this,
                    "Please edit VideoViewDemo Activity, "
                            + "and set path"
                            + " variable to your media file URL/path",
                    Toast.LENGTH_LONG).show();

        } 
        else 
        {
            // Play the stream served by the local server.
            mVideoView.setVideoURI(Uri.parse(path));
            mVideoView.bringToFront();
            mVideoView.setMediaController(new MediaController(this));
            mVideoView.requestFocus();
            // Shows the start-up buffering dialog (id 1000). onPrepared and onError both dismiss
            // it.
            showDialog();
            //handle preparation completion.
            mVideoView.setOnPreparedListener
            (
               /** Called when MediaPlayer is ready */
               new OnPreparedListener() 
               {
                  public void onPrepared(MediaPlayer mp) 
                  {
 					 dismissDialog();
					 mVideoView.start();
					 // The stall poller starts only once playback has begun; before that, the
					 // start-up dialog covers buffering.
					 LogStatus();
                  }
                }
            );

            //handle completion of mediaplayer.
            mVideoView.setOnCompletionListener
            (
               new OnCompletionListener() 
               { 
                   public void onCompletion(MediaPlayer mp) 
                   {
                	  if(MyDebug.debug)  
                       Log.i("VideoViewDemo ->", " onCompletion() calledooooochhhhhhhh");
                      VideoViewWithElementaryServer.this.setProgressBarIndeterminateVisibility(false);
					  // Ends the activity when playback finishes; onDestroy does the cleanup.
					  finish();
                   }
               }
            );

            mVideoView.setOnErrorListener
            (
               new OnErrorListener()
               {
                     public boolean onError(MediaPlayer mp, int what, int extra)
                     {
                         if(MyDebug.debug)
                            Log.i("VideoViewDemo ->", " onError() calledooooochhhhhhhh");
                         if(MyDebug.debug)
                            Log.i("onERROR:","what:" + what);
                         if(MyDebug.debug)
                            Log.i("onERROR:","extra:" + extra);
                         
                         // Only a negative error code shows the unsupported-format alert, and is
                         // handled here. Any other error is left to VideoView, which shows its own
                         // error dialog and then calls onCompletion.
                         dismissDialog();
                         if( what < 0 )
                         {
                           showDialog(DIALOG_YES_NO_MESSAGE);
                         }
                         return what < 0;
                     }
               }
            );
         }
        return ;
   }

   @Override
    protected Dialog onCreateDialog(int id)
    {
        // The managed-dialog framework calls this the first time each id is shown, and later
        // showDialog calls with that id reuse the returned dialog. Ids 1000 and 2000 build
        // identical cancelable buffering dialogs.
        switch (id)
        {
            case 1000:
                mDialog2 = new ProgressDialog(VideoViewWithElementaryServer.this);
                mDialog2.setMessage("buffering...");
                mDialog2.setIndeterminate(true);
                mDialog2.setCancelable(true);
                
                if(MyDebug.debug)
                Log.i("WEB_VIEW_DEMO", "SHOWING PROGRESS BAR!!!");

                return mDialog2;

            case 2000:
                mDialog2 = new ProgressDialog(VideoViewWithElementaryServer.this);
                mDialog2.setMessage("buffering...");
                mDialog2.setIndeterminate(true);
                mDialog2.setCancelable(true);
                
                if(MyDebug.debug)
                Log.i("WEB_VIEW_DEMO", "SHOWING PROGRESS BAR!!!");

                return mDialog2;
            case DIALOG_YES_NO_MESSAGE:
                
                return new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(alertDialogData)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                         public void onClick(DialogInterface dialog, int whichButton)
                         {
                             // OK on the format alert leaves the player, since nothing can be
                             // played.
                             finish();
                         }
                         })
                        .create();
           }
           return null;
    }

    public void showDialog() 
    {
        m_prgisShowing = true;
        showDialog(1000);
    }

    public void dismissDialog() 
    {
        // The flag is cleared after the check, so a second call does nothing. This is what happens
        // when onDestroy runs after onPrepared has already dismissed the dialog.
        if (m_prgisShowing) 
        {
            if(MyDebug.debug) 
             Log.i("WEB_DEMO_VIEW", "DISMISSING PROGRESSBAR!!!");

            mDialog2.dismiss();
        }
        m_prgisShowing = false;
    }

    public void showDialog2() 
    {
    	// The flag keeps repeated stall reports from calling showDialog(2000) again while the
    	// dialog is up.
    	if( !m_prgisShowing2 )
        {
           m_prgisShowing2 = true;
           showDialog(2000);
        }
    }

    public void dismissDialog2() 
    {
        if (m_prgisShowing2) 
        {
            if(MyDebug.debug)
             Log.i("WEB_DEMO_VIEW", "DISMISSING PROGRESSBAR2!!!");

            mDialog2.dismiss();
            m_prgisShowing2 = false;
        }
    }

    /**
     * Each call starts one polling thread, which checks the VideoView every second until
     * continuousRun is false.
     */
    public void LogStatus()
    {
        Runnable r1 = new Runnable() 
        {
           public void run() 
           {
              currentThread2 = Thread.currentThread();
              int curTime = 0;
              int PrevTime = -1;

              while(continuousRun)
              {
                    if( mVideoView != null )
                    {

                 {
                    if(mVideoView.isPlaying())
                    {
                      if(MyDebug.debug)
                       Log.i("PLAYER IS ","PLAYING!!![" + mVideoView.getCurrentPosition() + "]");
                      // curTime only updates while playing. When paused or stopped it keeps its
                      // last value, so the next comparison sees no movement.
                      curTime = mVideoView.getCurrentPosition();
                    }
                    else
                    {
                      if(MyDebug.debug) 
                       Log.i("PLAYER IS ","*****NOT*******PLAYING!!!");
                    }
                 
                    // a stalled position shows the buffering dialog, moving on hides it
                    D2status = -1;
                    // Example: positions 4000 then 4000 one second apart, with no stall dialog,
                    // give D2status 1. With the dialog up, any tick gives 0 and it is hidden.
                    // Positions 4000 then 5000 with no dialog give -1, and nothing is posted.
                    if( curTime == PrevTime && !m_prgisShowing2 )
                    {
                       D2status = 1;
                    }
                    else 
                    {
                       if( m_prgisShowing2  )
                       {
                    	   D2status = 0;
                       }
                    } 
 
                    PrevTime = curTime;
                       
                    // Only change requests are posted, so steady playback causes no UI work.
                    if( D2status != -1 )
                      mHandler.post(mUpdateResults);
                 }
                  }

                 currentThread1 = Thread.currentThread();
                  
                 try
                 {
                   // One-second sampling interval. An interrupt from onDestroy ends the sleep
                   // early, and the loop then exits because continuousRun is already false.
                   Thread.sleep(1000);
                 }
                 catch (InterruptedException e1)
                 {                  
                   e1.printStackTrace();
                 }
                 
              }
           }
        };
        
        Thread t1 = new Thread(r1);
        t1.start();

    }

    /**
     * Runs on the UI thread via mHandler and applies the latest D2status; -1 falls through both
     * tests and does nothing.
     */
    public void updateResultsInUi()
    {
      if( 1 == D2status )
        showDialog2();
      else
      {
       if(D2status == 0)
         dismissDialog2();
      }
    }
    

   @Override
    public void onConfigurationChanged(Configuration newConfig) 
   {
        // Only logs; the layout and the player are left as they are.
        super.onConfigurationChanged(newConfig);
        
        if(MyDebug.debug)
        Log.i("VideoViewDemo", "CONFIGURATION CHANGED!!!");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
    	// Stops the server started in onCreate.
    	obj_Server_Config_Setup.stopMyLocalHttpServer();

        dismissDialog2();
        dismissDialog();

        // Both flags are set true after dismissing. showDialog2 then refuses to show, and the
        // poller's stall test can no longer yield 1, so a late post from the polling thread cannot
        // reopen the stall dialog.
        m_prgisShowing2 = true;
        m_prgisShowing = true;
        
        // Ends the polling loop; the interrupts below wake the thread from its sleep so it sees
        // this at once.
        continuousRun = false;

        if(currentThread2 != null)
        {
          currentThread2.interrupt();
        }
        if( currentThread1 != null)
        {
          currentThread1.interrupt();
        }
        //reset the media file length
        StaticUrlClass.mediaFileLength = 0L;
        //clear the cached atom data
        AtomOptimize_android.m_AtomOptimize.ftyp_atom_size = null;
        // These are static fields, so if left set they would carry over into the next player
        // activity.
        AtomOptimize_android.m_AtomOptimize.moov_atom_size = null;
        AtomOptimize_android.m_AtomOptimize.ftyp_atom = null;
        AtomOptimize_android.m_AtomOptimize.moov_atom = null;
        AtomOptimize_android.m_AtomOptimize.last_offset  = null;
        //request garbage collection
        System.gc();
        
        //release the wakelock
        wakeLock.release();
        
        return ;
    }	
    
}
