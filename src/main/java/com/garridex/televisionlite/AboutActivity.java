/*
 * Shows a fixed web page in a WebView hosted by a parent activity, with a progress dialog while
 * the page loads. onCreate sets up the WebView and installs MyWebClient. The MyWebClient
 * constructor starts two threads: one posts the dialog to the UI thread, the other closes it after
 * ten seconds. onPageFinished closes the dialog and interrupts that timer through threadToKill,
 * and m_prgisShowing decides whether any dismiss happens.
 */
package com.garridex.televisionlite;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.AtomOptimize_android.MyDebug;

/**
 * this class is for displaying the about page in webview 
 *
 */
public class AboutActivity extends Activity {


    /**
     * Implemented by the parent activity, which is told when back is pressed and no web history is
     * left.
     */
    interface BackBtnHelpInterface
	{
		void onBackKeyPressed();
	}

    private WebView mWebView;
	BackBtnHelpInterface vodcastInfo;
	String webTxtVerNameVal="";
	TextView webTxtVersion;
	String versionNameVal="";
	ProgressDialog mDialog2;
	/**
	 * Set by showDialog and onSaveInstanceState, cleared by dismissDialog; read on both the UI
	 * thread and the timer thread.
	 */
	boolean m_prgisShowing = false;
	final String show_url = "http://www.tvmaker.example/television/about_television_lite.html";
	final String WEBSTR = "WEB_STR";
	/**
	 * Stored by the timer thread itself so that stopThread can interrupt it.
	 */
	Thread threadToKill = null;
	TextView versionName;
	MyWebClient webClient;

	public boolean onKeyDown(int keyCode, KeyEvent event)
    {//check for keydown and call back on prev. activity if the history is empty
		if(MyDebug.debug)
        Log.i("WEB_VIEW_DEMO" , "onKeyDown() called!!!");
        // Back is consumed in both branches by returning true, so the activity does not finish
        // itself; other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	if(MyDebug.debug)
            Log.i("WEB_VIEW_DEMO" ,"BACK button clicked");
            if(mWebView.canGoBack()){
            	if(MyDebug.debug)
                Log.i("WEB_VIEW_DEMO ->", " canGoBack() is true");
                mWebView.goBack();
            }
            else
            {
				vodcastInfo.onBackKeyPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView; this one enables the title-bar
        // spinner toggled in onPageStarted and onPageFinished.
        requestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
       
        // The cast requires this activity to be hosted by a parent that implements
        // BackBtnHelpInterface.
        vodcastInfo = (BackBtnHelpInterface)this.getParent();
        setContentView(R.layout.aboutview);
        mWebView = (WebView) findViewById(R.id.webview);

        
        //icicle: if the Activity is being re-initialized after previously being
        //shut down, the Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).
		
        if(icicle == null)
        {
        	if(MyDebug.debug)
            Log.i("WEB_VIEW_DEMO ->", " bundle is null!!!");
            // Both branches apply the same settings and reload from the URL, so no page state is
            // restored from the bundle.
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(true);
            webSettings.setJavaScriptEnabled(true);
    		webSettings.setSupportZoom(false); 
	        // Constructing the client starts its dialog and timeout threads, so each onCreate
	        // starts a new pair.
	        webClient = new MyWebClient();
	        mWebView.setWebViewClient(webClient); 
	        System.out.println("URL TO DOWNLOAD IN WEBVIEWDEMO ->"+show_url);
	        mWebView.loadUrl(show_url);
        }
        else{
        	if(MyDebug.debug)
        	Log.i("WEB_VIEW_DEMO ->", " bundle is not null!!!");
        	WebSettings webSettings = mWebView.getSettings();
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(true);
            webSettings.setJavaScriptEnabled(true);
    		webSettings.setSupportZoom(false); 
	        webClient = new MyWebClient();
	        mWebView.setWebViewClient(webClient); 
	        mWebView.loadUrl(show_url);
        }
    }
  
   	final class MyWebClient extends WebViewClient{// web view client for loading pages
   		Context m_context;
   		/**
   		 * Created during onCreate, so it posts to the UI thread, where the dialog must be shown.
   		 */
   		final Handler mHandler = new Handler();
   		Runnable threadProgressBar = new Runnable()
   		{
	  		public void run()
	    	{
	        	showDialog();
	    	}
	    };
	    
	    public void onPageStarted(WebView view, String url, Bitmap favicon){
	    	super.onPageStarted(view, url, favicon);
	    	
	    	AboutActivity.this.setProgressBarIndeterminateVisibility(true);
	    }
	    
	    MyWebClient()
	    {
	          Runnable r = new Runnable()
	      	  {//show the progress dialog on the UI thread
	          	 public void run()
	      		 {
	          		 mHandler.post(threadProgressBar);
	      		 }
	      	  };
	    	  new Thread(r).start();
	       	  
	       	  Runnable r1 = new Runnable()
	    	  {//dismiss the progress dialog after 10 seconds unless interrupted
	    		  public void run()
	    		  {
	    			   try {
	    				   	   threadToKill = Thread.currentThread();
	    				   	   if(MyDebug.debug)
		    	        	   Log.i("Thread sleeps ", "for 10 seconds!!!");
	    					   // If the page has not finished within 10000 ms, the dialog is
	    					   // dismissed here; an interrupt from stopThread ends the wait and
	    					   // skips the dismiss.
	    					   Thread.sleep(10000);
	    					   if(MyDebug.debug)
		    			       Log.i("Thread slept for "," 10 seconds:(");
	    					   dismissDialog();
						  } catch (InterruptedException ie) {
							  if(MyDebug.debug)
			    			  Log.i("Got InterruptedException in WebViewDemo ->", ""+ie);
						  } catch (Exception e) {
							  System.out.println("Got Exception at sleeping thread in WebViewDemo.java at line 360 ->"+e);
						  }
	    		  }
	    	  };
	    	  new Thread(r1).start(); 
	 }
	    public void onPageFinished(WebView view, String url)   
	    {
	    	super.onPageFinished(view, url);
	    	AboutActivity.this.setProgressBarIndeterminateVisibility(false);
		    // Once the timer has fired, the flag is false, so nothing is dismissed or interrupted
		    // here.
		    if (m_prgisShowing)// if progressbar is showing dismiss on page finish
		    {
			   dismissDialog();
			   stopThread();
		    }// end if(m_prgisShowing)
	    }//end functon onPageFinished()
   	}//end class MyWebClient
   	
    public void showDialog()// dialog for progress 
    {
	   m_prgisShowing = true;
	   showDialog(1000);
    }
   
    public void dismissDialog()//dismiss dialog
    {
	   // Dismisses only while the flag is set but clears it every time, so repeated calls after
	   // the first do nothing.
	   if(m_prgisShowing)
	   {
		  if(MyDebug.debug) 
		  Log.i("WEB_DEMO_VIEW", "DISMISSING PROGRESSBAR!!!");
		  this.mDialog2.dismiss();
	   }
	    m_prgisShowing = false;
    }//end functon dismissDialog()
   
    public void stopThread()//stop the dialog timeout thread
    {
       if(threadToKill != null)
       {
	      threadToKill.interrupt();
	      threadToKill = null;
       }
    }//end functon stopThread()
   
   
protected Dialog onCreateDialog(int id)//create dialog for progress bar
   {
	   Dialog dialog=null;// initialize variable dialog
	   switch(id)
	   {
	   // Only id 1000 builds a dialog and other ids return null; it is kept in mDialog2 so
	   // dismissDialog can close it.
	   case 1000:
		          mDialog2 = new ProgressDialog(this);
		          mDialog2.setMessage("just a moment...");
		          mDialog2.setIndeterminate(true);
		          mDialog2.setCancelable(true);
		          dialog = mDialog2; 
		          if(MyDebug.debug) 
		          Log.i("WEB_VIEW_DEMO", "SHOWING PROGRESS BAR!!!");
		          
		          break;
		    default:
				   break;
	   }//end switch(id)
	   return dialog;
   }//end functon
   
protected void onSaveInstanceState(Bundle outState)// on save instance state for progress bar
   {
	   if(MyDebug.debug)
	   Log.i("WEB_VIEW_DEMO" , "-----------ON onSaveInstanceState()----------------");
	   // Marks the dialog as showing without writing anything into outState.
	   m_prgisShowing = true;
   }//end functon onSaveInstanceState()
    
   public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
   }
}//end class AboutActivity
