/*
 * Hosts three tabs (channel content, help, about) and coordinates their startup with the shared
 * XML parser held by the CAllParsersDBs singleton. A fresh start takes the parser, registers this
 * activity with the singleton, and shows an indeterminate progress dialog through ResetData. If
 * parsing has already finished, mUpdateResults is posted to the main thread, where
 * updateResultsInUi sets the static DataAvailable flag, refreshes the adapter the parser holds and
 * dismisses the dialog. onDestroy clears the flag, the parser reference and a static channel
 * table, and stops the singleton's thread.
 */
package com.garridex.televisionlite;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.AtomOptimize_android.MyDebug;

public class VodcastInfo extends TabActivity implements AboutActivity.BackBtnHelpInterface
{
	static  Location     m_CurLoc;

	/**
	 * Static, so it outlives this instance. It is true once parsed data has been pushed to the
	 * list, or on a restore from saved state once the feed is parsed, and onDestroy clears it.
	 */
	static boolean	 DataAvailable = false;
	public static String ImgConverterServer = "http://192.168.1.6/engine1/phpThumb.php";

	final boolean DEBUG=false;
	String versionName = "";
	final String VERSION_NAME="VERSION_NAME";
	TextView  footer_verName;
	PowerManager powerMgr = null;
	PowerManager.WakeLock wakeLock = null;
	final String POWERTAG = "VodcastInfoTag";
	String    TAG 		= "VodcastInfo";
	VodcastTVXmlParser  m_TVxmlparser;
	TabHost tabHost;
	String   PrgMesg 					= "-- an uninitialized value---";
	boolean m_prgisShowing2 			= false;
	ProgressDialog mDialog22;
	/**
	 * A Handler created during construction binds to the main thread's looper, so runnables posted
	 * through it run on the UI thread.
	 */
	final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		versionName = version_info.version_name;
		
		// Only a fresh start shows the progress dialog. A restore from saved state takes the
		// parser too, and its data counts as present once parsed.
		if(savedInstanceState == null)
		{
			if(m_TVxmlparser == null)
			{
				m_TVxmlparser		= CAllParsersDBs.getInstance().getTVXmlParser();
				CAllParsersDBs.getInstance().RegisterForPost(this);
			}
			
			ResetData();
		}
		else
		{
			m_TVxmlparser		= CAllParsersDBs.getInstance().getTVXmlParser();
			CAllParsersDBs.getInstance().RegisterForPost(this);
			DataAvailable = m_TVxmlparser.isParsingDone();
		}

		tabHost = getTabHost();

		// setup first tab
		TabHost.TabSpec specs = tabHost.newTabSpec("tab1").setIndicator("Content",getResources().getDrawable(R.drawable.main_selected)).setContent(new Intent(this,ChannelList.class));
		tabHost.addTab(specs);

		specs = tabHost.newTabSpec("tab2").setIndicator("Help",getResources().getDrawable(R.drawable.help_selected)).setContent(new Intent(this,HelpActivity.class));
		tabHost.addTab(specs);

		specs = tabHost.newTabSpec("tab3").setIndicator("About",getResources().getDrawable(R.drawable.about_selected)).setContent(new Intent(this,AboutActivity.class));
		tabHost.addTab(specs);

		// color of the labels of the tabs
		for (int ix = 0; ix < tabHost.getTabWidget().getChildCount(); ix++) 
		{
			View vt   		= tabHost.getTabWidget().getChildAt(ix);
			TextView title  = (TextView) vt.findViewById(android.R.id.title);
			title.setTextColor(Color.LTGRAY);

		}

	}	

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Static fields outlive the activity, so they are reset here together with the singleton's
		// thread and instance.
		VodcastChannelXmlParser.chnlHshTble = null;
		m_TVxmlparser = null;
		DataAvailable = false;
		runAlways = false;
		CAllParsersDBs.getInstance().stopThread();
		CAllParsersDBs.makeInstanceNull();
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
		if(MyDebug.debug)
		Log.i(TAG,"onResume() called!!!");
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	public void showDialog2()
	{
		if(MyDebug.debug)
		Log.i("VodcastInfo: Show DIALOG", "Show DIALOG CALLED!!!");
		// Set before showDialog so dismissDialog2 knows a dialog was requested; it dismisses only
		// when this flag is set and onCreateDialog has already built mDialog22.
		m_prgisShowing2 = true;
		// 2000 is the only id onCreateDialog builds, and the platform calls onCreateDialog only
		// the first time an id is shown, so a later change to PrgMesg is not applied there.
		showDialog(2000);
	}

	public void dismissDialog2()
	{
		if(MyDebug.debug)
		Log.i("VodcastInfo: DISMISS DIALOG", "DISMISS DIALOG CALLED!!!");
		if(m_prgisShowing2 && (mDialog22 != null))
			mDialog22.dismiss(); 
		m_prgisShowing2 = false;
	}

	/**
	 * Posted to mHandler so the adapter refresh and the dialog dismissal run on the UI thread.
	 */
	final Runnable mUpdateResults = new Runnable()
	{
		public void run() 
		{
			updateResultsInUi();
			if(MyDebug.debug)
			Log.i("Called", "-------------updateResultsInUi()  completed---------------");
		}
	};


	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch(id) 
		{
		case 2000:
			mDialog22 = new ProgressDialog(this);
			mDialog22.setMessage(PrgMesg);
			mDialog22.setIndeterminate(true);
			mDialog22.setCancelable(true);
			dialog = mDialog22;
			break;

		}
		return dialog;
	}

	static boolean IsDataAvailable()
	{
		return DataAvailable;
	}

	public void updateResultsInUi() 
	{
		if(MyDebug.debug)
		Log.i("IN", "-------------updateResultsInUi()---------------");
		// Set before the adapter check, so it becomes true even when no adapter has been
		// registered with the parser yet.
		DataAvailable = true;
		if(m_TVxmlparser != null)
		{
			// The casts assume the registered adapter is a ChannelList.EfficientAdapter; any other
			// BaseAdapter would throw ClassCastException.
			if(m_TVxmlparser.GetChannelListAdapter() != null)
			{
				((ChannelList.EfficientAdapter)m_TVxmlparser.GetChannelListAdapter()).PopulateData();
				((ChannelList.EfficientAdapter)m_TVxmlparser.GetChannelListAdapter()).notifyDataSetChanged();
			}
		}
		dismissDialog2();

	}
	boolean runAlways = true;
	public void ResetData()
	{
		//  Channel List ....
		if(MyDebug.debug)Log.i("ResetData", "-----------ON ResetData()----------------");
		PrgMesg = "Processing the Data from Server, Please wait...";
		showDialog2();
		if(MyDebug.debug)
		Log.i("Dialog2", "---RUNNING---------------------");
				
		// Requires m_TVxmlparser to be set. When parsing is not done yet, the dialog stays up and
		// nothing is posted from here.
		if(m_TVxmlparser.isParsingDone())
		{
			runAlways = false;
			mHandler.post(mUpdateResults);
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// The dialog is dismissed before state is saved; on restore onCreate takes the saved-state
		// branch and does not reopen it.
		dismissDialog2();
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Example: a URL on ytimg.com ending in /vi/abc/0.jpg becomes /vi/abc/default.jpg; any other
	 * URL is returned unchanged, and a null argument throws NullPointerException.
	 */
	public static  String ImgConverterServerUrl(String actualurl)
	{
		if(actualurl.contains("ytimg.com"))
		{
			actualurl = actualurl.replace("/0.jpg", "/default.jpg");
		}
		return actualurl;
	}

	public void onBackKeyPressed() 
	{
		// Called through AboutActivity.BackBtnHelpInterface and switches back to the first tab,
		// the channel list.
		tabHost.setCurrentTab(0);
	}
}
