/*
 * Plays the local server's localhost stream with a bare MediaPlayer drawn on a SurfaceView.
 * onCreate only registers this activity as the surface callback and fetches the
 * Server_Config_Setup singleton. surfaceCreated then calls playAudio, which starts the server and
 * prepares the player asynchronously, and onPrepared starts playback. surfaceDestroyed releases
 * the player. onDestroy stops the server, releases any player still held and clears the shared
 * static media state. The error, buffering and completion callbacks only log.
 */
package com.elrelix.LocalServer.IPStreamExtended;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import elrelix.LocalServer.IPStreamExtended.Server_Config_Setup;

import com.android.AtomOptimize_android.AtomOptimize_android;
import com.android.AtomOptimize_android.MyDebug;
import com.android.AtomOptimize_android.StaticUrlClass;
import com.garridex.televisionlite.R;

public class plsplayer extends Activity  implements OnCompletionListener, OnPreparedListener, 
                          OnErrorListener, OnBufferingUpdateListener, Callback  
{
	  private static final String TAG = "MediaPlayerDemo";
	  /**
	   * Non-null from playAudio until the next release. Every release path sets it back to null so
	   * later calls can test for it.
	   */
	  private MediaPlayer mMediaPlayer;
	  private SurfaceView mPreview;
	  private SurfaceHolder holder;
	  private String path;
	  
	  Server_Config_Setup obj_Server_Config_Setup = null;

  
  
  
  @Override  
  protected void onCreate(Bundle savedInstanceState) {  
    super.onCreate(savedInstanceState);  
    setContentView(R.layout.mediaplayer_2);
    
    Log.i( "plsplayer", "///////////////////in pls player ///////////////");   
    
    mPreview = (SurfaceView)findViewById(R.id.surface); 
    
    holder = mPreview.getHolder();    
    
    holder.addCallback(this);   
    // Push buffers are required on older Android versions for MediaPlayer to render onto the
    // surface; later versions set this type automatically.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
    
    // Only fetched here; the server is started later, in playAudio, once a surface exists.
    obj_Server_Config_Setup = Server_Config_Setup.get_Server_Config_Setup();
    
  } 
  
  public void playAudio() 
  {  
      try 
      {  
    	  obj_Server_Config_Setup.startMyLocalHttpServer();
    	  
    	  path = "http://localhost:8009/a2songdummy";

          mMediaPlayer = new MediaPlayer();  
          mMediaPlayer.setDataSource(path); 
          // Binds video output to the holder whose surface surfaceCreated has just reported, which
          // is why playAudio waits for that callback.
          mMediaPlayer.setDisplay(holder);
          mMediaPlayer.setOnPreparedListener(this);  
          mMediaPlayer.setOnErrorListener(this);  
          mMediaPlayer.setOnBufferingUpdateListener(this);  
          // Returns at once. start() is deferred to onPrepared. On any exception up to here the
          // half-built player is released.
          mMediaPlayer.prepareAsync();  
      } 
      catch (Exception e) 
      {  
          Log.e(TAG, "error: " + e.getMessage(), e);  
          e.printStackTrace();
          releasePlayer();
      }  
  } 
  
  /**
   * Stops, then releases. Setting the field to null keeps releasePlayer and onDestroy from
   * touching a released player.
   */
  public void stop_player() 
  {
      if( mMediaPlayer != null)  	  
      {
		  mMediaPlayer.stop();
		  mMediaPlayer.release();
		  mMediaPlayer = null;
      }
  }
  
  @Override
  public void onCompletion(MediaPlayer mp) {
	  if(MyDebug.debug)
		Log.i("ONCompletion", "---------Player Oncompletion occured--------");
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
	  
	System.out.println("onPrepared(MediaPlayer arg0)d");  
    if(MyDebug.debug)
    { 
	  Log.i("plsplayer", "onPrepared occured =================================================");      
    }
    // Uses the field rather than mp. They are the same object, because this activity is registered
    // only on the player stored there.
    mMediaPlayer.start();
  }

@Override
public boolean onError(MediaPlayer mp, int what, int extra) {
	if(MyDebug.debug)
	Log.i("onError", "---------Player onError occured--------" + "what[" + what + "]" + "extra[" + extra + "]");  
	// Returning false leaves the error unhandled, so MediaPlayer goes on to its completion
	// listener if one is registered.
	return false;
}

@Override
public void onBufferingUpdate(MediaPlayer mp, int percent) {
	if(MyDebug.debug)
	Log.i("onBufferingUpdate", "---------Player onBufferingUpdate occured--------" + percent);
}

@Override
public void surfaceChanged(SurfaceHolder holder, int format, int width,
		int height) {
	
}

@Override
public void surfaceCreated(SurfaceHolder holder) {
     // Playback starts only once the surface exists, since setDisplay needs a valid holder.
     playAudio(); 
}

@Override
public void surfaceDestroyed(SurfaceHolder holder) {
	// The player draws on this surface, so it goes with it; surfaceCreated makes a new one.
	releasePlayer();
}

private void releasePlayer()
{
	// Releases without stopping; used when playAudio fails and when the surface is lost. The null
	// check makes repeat calls harmless.
	if( mMediaPlayer != null)
	{
		mMediaPlayer.release();
		mMediaPlayer = null;
	}
}

public String getStatus_Player()
{
    String return_string = "";
	if( mMediaPlayer != null )
    {
	  // The position in milliseconds is appended to the empty string, giving its decimal text.
	  // With no player the result stays empty.
	  return_string = return_string + mMediaPlayer.getCurrentPosition();
    }
    
    return return_string;
}
@Override
protected void onDestroy()
{
   super.onDestroy();

   // Stops the server that playAudio started.
   obj_Server_Config_Setup.stopMyLocalHttpServer();
   
   //reset the media file length
    StaticUrlClass.mediaFileLength = 0L;
   
   // Null here if surfaceDestroyed has already released the player.
   if( mMediaPlayer != null)
   {
      mMediaPlayer.stop();
	  mMediaPlayer.release();
	  mMediaPlayer = null;
   } 
   
   //clear the cached atom data
   AtomOptimize_android.m_AtomOptimize.ftyp_atom_size = null;
   // These are the same static fields VideoViewWithElementaryServer clears on exit, so the next
   // stream starts without this one's atom data.
   AtomOptimize_android.m_AtomOptimize.moov_atom_size = null;
   AtomOptimize_android.m_AtomOptimize.ftyp_atom = null;
   AtomOptimize_android.m_AtomOptimize.moov_atom = null;
   AtomOptimize_android.m_AtomOptimize.last_offset = null;
    //request garbage collection
    System.gc();
   
}
}
