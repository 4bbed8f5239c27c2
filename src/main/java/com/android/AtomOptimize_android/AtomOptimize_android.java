/*
 * Shows a progress dialog, runs AtomOptimize.main on a background thread with the URL taken from
 * StaticUrlClass, and then hands control back to the UI thread through mHandler. On the UI thread,
 * the result runnable dismisses the dialog, opens PlayListActivity and finishes this activity. The
 * isOptimizationBeingRunning flag is shared between onDestroy and that runnable. Once the activity
 * is destroyed, the flag makes the posted result do nothing.
 */
package com.android.AtomOptimize_android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import com.elrelix.LocalServer.IPStreamExtended.PlayListActivity;

public class AtomOptimize_android extends Activity 
{
	/**
	 * Starts true and is cleared only in onDestroy. The posted result runnable and
	 * updateResultsInUi both check it, so no activity is launched after this one is gone.
	 */
	boolean isOptimizationBeingRunning=true;
	/**
	 * Static, so the instance from the latest background run stays reachable after the activity
	 * ends.
	 */
	public static AtomOptimize m_AtomOptimize=null;
	Button b2=null;
	String PrgMesg="-- an uninitialized value---";
	/**
	 * True between showDialog2 and dismissDialog2; dismissDialog2 only dismisses while it is set.
	 */
	boolean m_prgisShowing2=false;

	/**
	 * Built during field initialisation on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	final Handler mHandler = new Handler();
	ProgressDialog mDialog22;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		isOptimizationBeingRunning=false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.i("AOA","///////////////////in AtoOptimize_android ///////////////");
		// Set before showDialog2 because onCreateDialog reads PrgMesg when it builds the dialog.
		PrgMesg="Initializing...";
		showDialog2();
		Runnable r= new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	System.out.println("Now the url is StaticUrlClass is:"+StaticUrlClass.url);
		    	System.out.println("CLASS NAME IS:"  + this.getClass().getName());
				// Arguments for AtomOptimize.main: index 1 is the URL read from StaticUrlClass and
				// index 2 a local output path.
				String[] s1=new String[3];
				String url=StaticUrlClass.url;
				s1[0]="Ravi";
				s1[1]=url;
				s1[2]="/sdcard/evening.mp4";
				Log.i("AOA","///////////////////in thread of oncreate ///////////////"+StaticUrlClass.url);
				m_AtomOptimize=new AtomOptimize();
				m_AtomOptimize.setOld_new_method(2);
				m_AtomOptimize.setmode(1);
				// Blocks this worker thread until main returns; only then is the result posted.
				m_AtomOptimize.main(s1);
		    	
			 	// Dialogs and startActivity must be used on the UI thread, so the finishing step
			 	// is posted rather than run here.
			 	mHandler.post(mUpdateResults);
		    }
		 };
		 Thread t=new Thread(r);
		 t.start();
	}
	
    public void showDialog2()
    {
    	System.out.println("Showing the dialog with the message :"+PrgMesg);
		 m_prgisShowing2=true;
    	 // Id 2000 is the only id onCreateDialog handles. The platform calls it on first use and
    	 // reuses that dialog afterwards.
    	 showDialog(2000);
    }
    
    public void dismissDialog2()
    {
    	if(m_prgisShowing2)
    	{
    		// mDialog22 is assigned only in onCreateDialog, so it can still be null here.
    		if(mDialog22 != null)
    			mDialog22.dismiss();
    	}
    	System.out.println("Dismissing the dialog with the message :"+PrgMesg);
		 m_prgisShowing2=false;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog=null;
        switch(id) 
        {
            case 2000:
                mDialog22 = new ProgressDialog(this); 
                mDialog22.setMessage(PrgMesg);
                mDialog22.setIndeterminate(true);
                // Cancelable, so the back key can close the dialog while the worker thread keeps
                // running.
                mDialog22.setCancelable(true);
                dialog=mDialog22;
                break;
        }
        // Any other id returns null.
        return dialog;
    }
    
    private void updateResultsInUi() 
    {
    	dismissDialog2();
    	
    	// finish runs whether or not the next screen opens, so this activity never stays after the
    	// job ends.
    	if(isOptimizationBeingRunning)
    	{
	    	Intent i=new Intent(getApplication(),PlayListActivity.class);
			startActivity(i);
    	}
    	
		finish();
    }

    final Runnable mUpdateResults = new Runnable() 
    {
        public void run() 
        {
            if(isOptimizationBeingRunning)
            	updateResultsInUi();
        }
    };
}
