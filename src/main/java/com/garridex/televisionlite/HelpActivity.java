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

public class HelpActivity extends Activity {


    private WebView mWebView;
	/**
	 * Set from the parent activity in onCreate. The parent must implement
	 * AboutActivity.BackBtnHelpInterface.
	 */
	AboutActivity.BackBtnHelpInterface vodcastInfo;
	String webTxtVerNameVal="";
	TextView webTxtVersion;
	String versionNameVal="";
	ProgressDialog mDialog2;
	boolean m_prgisShowing = false;
	final String show_url = "http://www.tvmaker.example/television/help_lite.html";
	Thread threadToKill = null;
	TextView versionName;
	MyWebClient webClient;

	/**
	 * Returns true for the back key in every case, so super never handles it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {//back key goes back in web history or to the previous screen
		if(MyDebug.debug)
        Log.i("WEB_VIEW_DEMO" , "onKeyDown() called!!!");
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
            {//call back to previous screen
				vodcastInfo.onBackKeyPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
        // The cast throws unless the parent implements the interface. With no parent, vodcastInfo
        // is null and the back key fails later.
        vodcastInfo = (AboutActivity.BackBtnHelpInterface)this.getParent();
        setContentView(R.layout.helpview);//parse and set content view
        mWebView = (WebView) findViewById(R.id.webview);//WEBVIEW object

        
       
        if(icicle == null)
        {//if no bundle available
        	if(MyDebug.debug)
            Log.i("WEB_VIEW_DEMO ->", " bundle is null!!!");
            //configure password and form data saving, javascript, zoom
            WebSettings webSettings = mWebView.getSettings();
            // Both branches are identical. The page is always reloaded from show_url and nothing
            // is read from icicle.
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(true);
            webSettings.setJavaScriptEnabled(true);
    		webSettings.setSupportZoom(false); 
	        // Constructing the client shows the progress dialog and starts its timeout thread.
	        webClient = new MyWebClient();
	        mWebView.setWebViewClient(webClient); 
	        System.out.println("URL TO DOWNLOAD IN WEBVIEWDEMO ->"+show_url);
	        mWebView.loadUrl(show_url);
        }
        else
        {
        	if(MyDebug.debug)
        	Log.i("WEB_VIEW_DEMO ->", " bundle is not null!!!");
        	//there is bundle
        	//configure password and form data saving, javascript, zoom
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
  
   	/**
   	 * One progress dialog per instance. It closes on the first page finish after it appears, or
   	 * after 10 seconds, whichever comes first.
   	 */
   	final class MyWebClient extends WebViewClient{// web view client for loading pages
   		Context m_context;
   		/**
   		 * Created in onCreate, so it posts to the UI thread, where showDialog must run.
   		 */
   		final Handler mHandler = new Handler();
   		Runnable threadProgressBar = new Runnable()
   		{
	  		@Override
	  		public void run()
	    	{// running thread and showing dialog
	        	showDialog();//function(public)-shows progress diaog
	    	}
	    };
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon){
	    	super.onPageStarted(view, url, favicon);
	    	HelpActivity.this.setProgressBarIndeterminateVisibility(true);
	    }
	    
	    MyWebClient()
	    {//constructor

	          Runnable r = new Runnable()
	      	  {//running thread with handler class
	          	 @Override
	          	 public void run()
	      		 {
	          		 mHandler.post(threadProgressBar);
	      		 }
	      	  };
	    	  new Thread(r).start();
	       	  
	       	  Runnable r1 = new Runnable()
	    	  {
	    		  @Override
	    		  public void run()
	    		  {
	    			   try {
	    				   	   threadToKill = Thread.currentThread();//remember thread so it can be interrupted
	    				   	   if(MyDebug.debug)
			    	        	   Log.i("Thread sleeps ", "for 10 seconds!!!");
		    				   // Reaching the next line means no page finished while the dialog
		    				   // was showing within 10000 ms.
		    				   Thread.sleep(10000);//thread wait for 10 seconds
		    				   if(MyDebug.debug)
		        				   Log.i("Thread slept for "," 10 seconds:(");
	    					   dismissDialog();//dismiss Dialog
						  } catch (InterruptedException ie) {
							  // Expected when the page finished first; the dialog is already gone.
							  if(MyDebug.debug)
			    			  Log.i("Got InterruptedException in WebViewDemo ->", ""+ie);
						  } catch (Exception e) {
							  System.out.println("Got Exception at sleeping thread in WebViewDemo.java at line 360 ->"+e);
						  }
	    		  }
	    	  };
	    	  new Thread(r1).start();//start thread 
	 }
	    public void onPageFinished(WebView view, String url)   
	    {
	    	super.onPageFinished(view, url);
	    	HelpActivity.this.setProgressBarIndeterminateVisibility(false);
		    // If the page finishes before the posted showDialog runs, the flag is still false. The
		    // dialog then appears later and only the timer closes it.
		    if (m_prgisShowing)//if progress dialog is showing
		    {//dismiss dialog and interrupt the timeout thread
			   dismissDialog();
			   stopThread();
		    }
	    }
   	}
   	   	
    public void showDialog()//show progress dialog
    {
	   // The flag is set first so the page-finish and timer paths know a dialog needs dismissing.
	   m_prgisShowing = true;
	   // Id 1000 must match onCreateDialog, or no dialog is created.
	   showDialog(1000);
    }
   
    /**
     * The flag ends false in every case, so a second call is a no-op. mDialog2 exists only after
     * onCreateDialog(1000).
     */
    public void dismissDialog()//dismiss progress dialog
    {
	   if(m_prgisShowing)
	   {
		  if(MyDebug.debug) 
		  Log.i("WEB_DEMO_VIEW", "DISMISSING PROGRESSBAR!!!");
		  this.mDialog2.dismiss();
	   }
	    m_prgisShowing = false;
    }
   
    public void stopThread()//stopthread(),stop the timeout thread 
    {
       // Clearing the reference makes repeated calls harmless.
       if(threadToKill != null)
       {
	      threadToKill.interrupt();
	      threadToKill = null;
       }
    }
   
   
/**
 * Activity calls this only on the first showDialog for an id and reuses the result afterwards, so
 * mDialog2 is built once per activity. Unknown ids return null.
 */
protected Dialog onCreateDialog(int id)//create dialog for progress bar
   {
	   Dialog dialog=null;//dialog-class for that appear as a dialog    
	   switch(id)
	   {
	   case 1000:
		          mDialog2 = new ProgressDialog(this);
		          mDialog2.setMessage("just a moment...");
		          mDialog2.setIndeterminate(true);//Set whether this dialog is to be a progress spinner or a progress bar. 
		          /**Set whether this dialog is cancelable or not. 
		           * If the dialog is cancelable, then by pressing the back button the user will cancel the dialog. 
		           **/
		          mDialog2.setCancelable(true);
		          // A back-key cancel closes the dialog but leaves m_prgisShowing true, so the
		          // later dismiss finds it already closed.
		          dialog = mDialog2; 
		          if(MyDebug.debug) 
		          Log.i("WEB_VIEW_DEMO", "SHOWING PROGRESS BAR!!!");
		          
		          break;
		    default:
				   break;
	   }
	   return dialog;
   }
   
/**
 * Nothing is stored in outState. Forcing the flag true makes the next page finish or timeout call
 * dismiss.
 */
protected void onSaveInstanceState(Bundle outState)// on save instance state for progress bar
   {
	   if(MyDebug.debug)
	   Log.i("WEB_VIEW_DEMO" , "-----------ON onSaveInstanceState()----------------");
	   m_prgisShowing = true;
   }
    
   public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
   }
}
