/*
 * Shows a splash background chosen by screen orientation, records the app's version name, then
 * moves on to VodcastInfo after a fixed delay. onCreate sets the background and reads the package
 * info, then starts a worker thread that sets up the shared CAllParsersDBs instance and posts a
 * delayed STOPSPLASH message. splashHandler gets that message, hides the splash image, opens
 * VodcastInfo and finishes this activity. onDestroy drops any pending STOPSPLASH so a splash
 * closed early opens nothing.
 */
package com.garridex.televisionlite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.AtomOptimize_android.MyDebug;

public class SplashScreen extends Activity
{
	private Handler splashHandler;
	private ImageView splash;
    private final int STOPSPLASH = 0;
    /**
     * sendMessageDelayed takes milliseconds, so 5000 keeps the splash up for five seconds.
     */
    private final long SPLASHTIME = 5000;
	LinearLayout splash_layout;
	CAllParsersDBs parserDB;	
	String name_package   = "";
	  /**
	   * Runs only when the activity handles a configuration change itself. It applies the same
	   * orientation rule as onCreate, so rotating to landscape swaps in splash_screen_land.
	   */
	  @Override 
	  public void onConfigurationChanged(Configuration newConfig) {  
		  super.onConfigurationChanged(newConfig); 
		  System.out.println("the orientation is++++++++++++++++++++++++++++++++++++++++++++++="+getResources().getConfiguration().orientation);
		  if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		  {
			  //replace image
			  splash_layout.setBackgroundResource(R.drawable.splash_screen_land);
		  }
		  else
		  {
			  //replace image 
			  splash_layout.setBackgroundResource(R.drawable.splash_screen);
		  }
	}	  
   @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.main);
        splash_layout = (LinearLayout)findViewById(R.id.splashLayout);
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
		  splash_layout.setBackgroundResource(R.drawable.splash_screen_land);
		}
		else
		{
		  splash_layout.setBackgroundResource(R.drawable.splash_screen);
		}        
        // If the package lookup fails, only a stack trace is printed and version_info.version_name
        // keeps whatever value it already had.
        name_package = version_info.package_Name;
		PackageManager pm = getPackageManager();
		try 
		{
			PackageInfo pi = pm.getPackageInfo(name_package, 0);
			if(MyDebug.debug)
			{
			    Log.i("PackageName=","--->"+pi.packageName);  
			    Log.i("PackageVersionCode=","--->"+pi.versionCode);
			    Log.i("PackageVersionName=","--->"+pi.versionName);
			}
			version_info.version_name  = pi.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}          
        showSplashAndDownloadXmls();
    }
   public void showSplashAndDownloadXmls()
   {    	    
	    // The five-second delay is counted from when this thread posts its message, not from
	    // onCreate.
	    Runnable r = new Runnable() 
	    {
	    	public void run() 
	    	{
	    		parserDB = CAllParsersDBs.getInstance();
	    		parserDB.setParent(SplashScreen.this);	    		
				splash = (ImageView) findViewById(R.id.splashImage);
	 			if(splash == null)
	    		{
	    			if(MyDebug.debug)
	    				Log.i("Spalash is NULL", ""+findViewById(R.id.ImageView01));
	    				
	    		}
	 			if(MyDebug.debug)
	    			Log.i("Spalash is NOT NULL", ""+findViewById(R.id.ImageView01));	    			
				Message msg = new Message();
				msg.what = STOPSPLASH;
				// Sending through splashHandler lets handleMessage run on the handler's thread
				// instead of this worker thread.
				splashHandler.sendMessageDelayed(msg, SPLASHTIME);
	        }
	    };
	    new Thread(r).start();	    
   }
    @Override
    protected void onDestroy()
    {
        if (MyDebug.debug)
             Log.i("Main program Destroy", "called");
        // A splash left within the delay opens nothing.
        splashHandler.removeMessages(STOPSPLASH);
        super.onDestroy();
    }
    @Override
    protected void onPause() 
    {
    	super.onPause();
    }
    @Override
    protected void onResume() 
    {
    	super.onResume();
    }
	{ 
		// The instance initializer runs when the activity is constructed, before onCreate. So the
		// handler exists before the worker thread posts to it, and the no-argument Handler takes
		// the looper of the constructing thread.
		splashHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
					case STOPSPLASH: 
					{					
						if(MyDebug.debug)
							Log.i("Message", "what="+msg.what);
						if(splash == null)
						{
							if(MyDebug.debug)
								Log.i("Splash", "null");
						}
						splash.setVisibility(View.GONE);                
						Intent intent = new Intent(SplashScreen.this, VodcastInfo.class);
						startActivity(intent);
						// Finishing takes the splash off the back stack, so Back from VodcastInfo
						// does not return here.
						SplashScreen.this.finish();
						break; 
					}
				}
			}
		};
	}      
}
