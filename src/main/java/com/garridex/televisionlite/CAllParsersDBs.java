package com.garridex.televisionlite;

import android.content.Context;
import android.util.Log;

import com.android.AtomOptimize_android.MyDebug;

/**
 * A process-wide single instance that holds the feed parsers. It is created on the first
 * getInstance call.
 */
public class CAllParsersDBs {
	
	VodcastTVXmlParser tvxmlParser=null;
	VodcastChannelXmlParser chxmlParser = null;
	Thread currentThread = null;
	VodcastInfo m_RegisteredUser = null;
	public Context m_context = null;
	public static CAllParsersDBs cAllParseDB = null;

	/**
	 * Constructing the instance starts the TV feed parse on a background thread at once.
	 */
	private CAllParsersDBs()
	{//constructor
		init();
	}

	public static CAllParsersDBs getInstance()// function for create instance of class
	{
		if(cAllParseDB!=null)
			{
			 if(MyDebug.debug)
				Log.i("CAllParsersDB", "cAllParseDB is not null!!!");
			}
		else
			{
				if(MyDebug.debug)
				Log.i("CAllParsersDB", "cAllParseDB is null, so creating new instance");
				cAllParseDB = new CAllParsersDBs();
			}
		return cAllParseDB;
	}
	
	/**
	 * The next getInstance builds a new instance and parses the feed again. The old parse thread
	 * keeps running.
	 */
	public static void makeInstanceNull()//after use the class change to null
	{
		cAllParseDB = null;
	}
	
	/**
	 * Hands the context on to the parser too, whether or not the parse thread has started.
	 */
	public void setParent(Context arg_cntxt)//set context
	{
		m_context = arg_cntxt;
		tvxmlParser.setContext(arg_cntxt);
	}
	
	
	public void init()//init function for intialize 
	{
		tvxmlParser = new VodcastTVXmlParser();
		Runnable r = new Runnable()
		{
			public void run() 
			{
				currentThread = Thread.currentThread();
				if(m_context != null)
				tvxmlParser.setContext(m_context);
				tvxmlParser.parse("http://tvfeed.example/television/android/lite/version1/television.xml");
				// Notifies the registered VodcastInfo on its own handler. With nobody registered,
				// no notification is sent.
				if(m_RegisteredUser != null)
				m_RegisteredUser.mHandler.post(m_RegisteredUser.mUpdateResults);
			}
		};
		new Thread(r).start();
	}// public void init()
	
	public void initChannelParser()//create channel parse instnace
	{	
		if(chxmlParser == null)
		chxmlParser = new VodcastChannelXmlParser();
	}//end public void initChannelParser()
	
	public VodcastTVXmlParser getTVXmlParser()// tv xml parser class 
	{
		return tvxmlParser;
	}//end VodcastTVXmlParser getTVXmlParser()
	
	public VodcastChannelXmlParser getChannelXmlParser()//channel xml parser 
	{
		return chxmlParser;
	}//end public VodcastChannelXmlParser getChannelXmlParser()
	
	/**
	 * currentThread is null until the parse thread has started.
	 */
	public void stopThread()//stop thread
	{
		currentThread.interrupt();
	}// on stop thread
	
	public void RegisterForPost(VodcastInfo m_arg)// register for post action
	{
		m_RegisteredUser = m_arg;
	}
	
	/**
	 * The argument is ignored; whoever is registered is cleared.
	 */
	public void UnRegisterForPost(VodcastInfo m_arg)//after thread completion unregister message for post
	{
		m_RegisteredUser = null;
	}
	
}
