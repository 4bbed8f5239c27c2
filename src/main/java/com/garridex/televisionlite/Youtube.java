/*
 * Resolves a YouTube watch-page URL passed in the MediaFileName extra to a direct video URL and
 * hands that URL to VideoViewDemo. onCreate shows a progress dialog and starts a background thread
 * running doDownLoad. doDownLoad fetches the page with Apache HttpClient, extracts the video id
 * and t token from its swfArgs block through FindSwfArgs, stores the result in m_final_play_url
 * and posts mUpdateResults to the main-thread handler. That runnable, while the activity is not
 * destroyed, dismisses the dialog, starts the player with the URL and finishes this activity. If
 * the URL is not a watch page, nothing is posted and the dialog stays up.
 */
package com.garridex.televisionlite;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.AtomOptimize_android.MyDebug;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Youtube extends Activity 
{

	ProgressDialog mDialog22;
	/**
	 * Cleared in onDestroy; mUpdateResults checks it so that a result arriving after destruction
	 * does not start the player.
	 */
	boolean isYoutubeActivityBeingRunning = true;
	
	final String MEDIAFILE = "MediaFileName";
	String youtubeUrl = null;
	String PrgMesg 					= "-- an uninitialized value---";
	boolean m_prgisShowing2 			= false;

	String m_final_play_url 		="";
	final Handler mHandler = new Handler();

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		isYoutubeActivityBeingRunning = false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Throws NullPointerException if the launching intent carries no extras.
		youtubeUrl =  this.getIntent().getExtras().getString(MEDIAFILE);

		Log.i("Youtube", "///////////////////the youtube url is/////////////"+youtubeUrl);
		PrgMesg = "Initializing...";
		showDialog2();
		
		Runnable r = new Runnable()
		{
			@Override
			public void run() 
			{
				doDownLoad();	
			}
		};
		// The page download runs off the main thread, while the activity keeps showing the dialog.
		new Thread(r).start();
	}
	
	public void showDialog2()
	{	
		System.out.println("Showing the dialog with the message :"+PrgMesg);
		m_prgisShowing2 = true;
		showDialog(2000);
	}

	public void dismissDialog2()
	{
		if(m_prgisShowing2 && (mDialog22 != null))
			mDialog22.dismiss(); 
		System.out.println("Dismissing the dialog with the message :"+PrgMesg);
		m_prgisShowing2 = false;
	}
	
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


	final Runnable mUpdateResults = new Runnable()
	{
		public void run() 
		{
			if(isYoutubeActivityBeingRunning)
			updateResultsInUi();
		}
	};
	
	private void updateResultsInUi() 
	{
		dismissDialog2();
		Log.i("youtube", "////////////in youtube videoview is called////"+m_final_play_url);
		Intent videoIntent  = new Intent(Youtube.this, VideoViewDemo.class);
		if(MyDebug.debug)
		Log.i("Final Url sent to Video View=====", "URL+++++++++++++++++++++++"+m_final_play_url);
		videoIntent.putExtra(MEDIAFILE,m_final_play_url);
		startActivity(videoIntent);
		finish();
		
	}
	
	public boolean isUtubeUrl(String url_v)
	{
		return (url_v.contains("http://") && url_v.contains("youtube.com") && url_v.contains("watch"));
	}
	
	public void doDownLoad()
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run() 
			{
				if(youtubeUrl.contains("http://") && youtubeUrl.contains("youtube.com") && youtubeUrl.contains("watch"))
				{
					// If the request fails, res is the "<Error  />" default, which has no
					// isHDAvailable, so FindSwfArgs returns "" and the player is started with an
					// empty URL.
					String res = getYoutubeReq_Response(youtubeUrl);
					Log.i("youtube", "/////////////the value of res////////////"+res);
			        String mp4Url = FindSwfArgs(res);
					Log.i("youtube", "/////////////the value of mp4url////////////"+mp4Url);
					m_final_play_url = mp4Url;
					Log.i("youtube", "/////////////update results thread is called////////////"+mp4Url);
					mHandler.post(mUpdateResults);
				}
			}
		};
		// run() executes the runnable on the thread that calls doDownLoad, the one started in
		// onCreate, instead of starting another thread.
		new Thread(r).run();
	}
	
	
	/*** get the youtube page response */
	public String getYoutubeReq_Response(String url)
	{
		// Returned when execute throws; BasicResponseHandler throws for any status of 300 or
		// above, so those responses also yield this value.
		String responseBody  = "<Error  />";
		try 
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);

			System.out.println("executing request " + httpget.getURI());

			// Create a response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			responseBody = httpclient.execute(httpget, responseHandler);
			
			System.out.println("----------------------------------------");
			
		} 
		catch(Exception e) 
		{
			System.out.println("Exception got at getting the response from server ->"+e);
		}
		return responseBody;
	}

	public String FindSwfArgs(String Response)
	{
		// Any missing marker returns "" at once. The page must contain isHDAvailable followed
		// somewhere by ';', and that text only chooses a log message, since the built URL keeps
		// fmt=18 either way. Then the swfArgs block up to "};" supplies the id and t values.
		// Example: a block holding "video_id": "abc", "t": "xyz", gives ...video_id=abc&t=xyz.
		String FinalResult = "";

		Log.i("youtube", "////////in FindSefArgs///////////////////");
		
		/* first we are intersted in isHDAvailabale or not  */
		int hdargst = Response.indexOf("isHDAvailable", 0);
		if(-1 == hdargst)
		{
			if(MyDebug.debug)
			Log.i("--------------", "isHDAvailable == Not AVailable");
			Log.i("youtube", "//////// hdargst == -1 return null///////////////////");
			return FinalResult;
		}		
		int hdargend = Response.indexOf(";", hdargst);
		Log.i("youtube", "//////////the value of hdargend/////////////"+hdargend);
		
		if(-1 == hdargend)
		{
			Log.i("youtube", "//////// hdargend == -1 return null///////////////////");
			if(MyDebug.debug)
			Log.i("--------------", "indexOf(;,hdargst) is -1");
			return FinalResult;
		}
		// we have hdargument which is ture/false
		String hdarg_str = "";
		try
		{
			hdarg_str = Response.substring(hdargst, hdargend);
			Log.i("youtube", "//////// hdarg_str value is///////////////////"+hdarg_str);
		}
		catch(Exception e)
		{
			Log.i("youtube", "//////// hdarg_str value  exception rises///////////////////");
			e.printStackTrace();
			return FinalResult;
		}
		
		
		if(hdarg_str.contains("true") || hdarg_str.contains("TRUE"))
		{
			Log.i("youtube", "//////// hdargst set to 22///////////////////");
		}
		else
		{
			Log.i("youtube", "//////// hdargst set to 18///////////////////");
		}
		
		String swfArgs_str = findParam_valuePair(Response,"swfArgs","};");

		if(swfArgs_str.equalsIgnoreCase(""))
		{

			if(MyDebug.debug)
				Log.i("--------------", "swfArgs_str.equalsIgnoreCaseis null");
			
			Log.i("youtube", "//////// after set value return null///////////////////");
			return FinalResult;
		}
		String videoIdStr = "";
		
		try
		{
			videoIdStr = findParam_valuePair(swfArgs_str,"\"video_id\":",",");
			Log.i("youtube", "//////// the value of videoIdstr///////////////////"+videoIdStr);
		}
		catch(Exception e)
		{
			Log.i("youtube", "//////// videoIdStr return null///////////////////");
			return FinalResult;
		}
		String video_id_val = findValueOfvid(videoIdStr);
		Log.i("youtube", "//////// video_id value///////////////////"+video_id_val);
		
		String tStr = "";
		try
		{
			tStr = findParam_valuePair(swfArgs_str,"\"t\":",",");
			Log.i("youtube", "//////// tstr value///////////////////"+tStr);
		}
		catch(Exception e)
		{
			Log.i("youtube", "//////// tstr return null///////////////////");
			return FinalResult;
		}
		// A missing t gives "" from findParam_valuePair, and findValueOfvid("") also returns "",
		// so the URL then ends with an empty t=.
		String t_id_val = findValueOfvid(tStr);
		Log.i("youtube", "//////// t_id value///////////////////"+t_id_val);
		
		FinalResult = "http://www.youtube.com/get_video?fmt=18&video_id="+video_id_val+"&t="+t_id_val;
		
		System.out.println("FinalResult-->"+FinalResult);
		Log.i("youtube", "//////final result in FinalSwfargs/////////////"+FinalResult);
		
		return FinalResult;
	}

	/***
	 *
	 * Find the quoted value that follows the first ':'
	 * 
	 *  used for the video id and the t value
	 */
	public  String findValueOfvid(String param_val)
	{
		// Example: for the text "t": "xyz" the scan finds ':' at index 3 and the opening quote at
		// 5, so st is 6 and end is 9, giving xyz. If a wanted character is absent, charAt runs
		// past the end, and the StringIndexOutOfBoundsException is swallowed so that "" is
		// returned.
		String FinalResult = "";
		
		try
		{
			int i = 0;

			while(param_val.charAt(i) != ':')
			{
				i++;
			}
			i++;
			while(param_val.charAt(i) != '"')
			{
				i++;
			}
			i++;
			int st = i;
			while(param_val.charAt(i) !='"')
			{
				i++;
			}
			int end = i;
			FinalResult=  param_val.substring(st, end);
		}
		catch(Exception e)
		{

		}
		return FinalResult;
	}

	/***
	 *
	 * Finds the Param name and value pair in a given string.
	 * @param BigString - the string to search in
	 * @param start_String - where the returned part starts (included)
	 * @param End_string - where the returned part ends (not included)
	 * @return the part found, or "" if none
	 */
	public  String findParam_valuePair(String BigString , String start_String,String End_string)
	{
		String FinalResult = "";
		int swfArgs_st = BigString.indexOf(start_String, 0);
		if(-1 == swfArgs_st)
		{
			return FinalResult;
		}
		// The end marker is searched from the start match, so an earlier occurrence is ignored.
		// Example: in a "t": "x", b with start "t": and end ',' the result is "t": "x".
		int swfArgs_end = BigString.indexOf(End_string, swfArgs_st);
		if(-1 == swfArgs_end)
		{
			return FinalResult;
		}
		try
		{
			FinalResult = BigString.substring(swfArgs_st, swfArgs_end);
		}
		catch(Exception e)
		{

		}

		return FinalResult;
	}

}
