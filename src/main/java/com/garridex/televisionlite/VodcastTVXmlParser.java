/*
 * Downloads a channel listing as XML from a given URL, or reads the bundled raw content resource
 * when the connection cannot be opened. It parses the listing with a DOM builder that refuses
 * DOCTYPE declarations and appends one Channel per channel element to channelVctr, then adds a
 * fixed FEATURED entry. isParsingDone reports whether the last parse read at least one channel
 * element. The adapter registered here is a handle that other code fetches to refresh the list
 * after parsing; the parser itself never calls it.
 */
package com.garridex.televisionlite;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;

import com.android.AtomOptimize_android.MyDebug;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VodcastTVXmlParser
{
	String TAG = "VodcastXmlParser";
	NodeList nl;
	Channel channel;
	Context cntx = null;
	/**
	 * parse only appends to this vector, so each call adds its channels after those read by
	 * earlier calls.
	 */
	Vector<Channel> channelVctr = new Vector<Channel>();
	boolean isParsingDone  = false;

	/**
	 * Gains one entry per parse that reads at least one channel; only its last entry is used, as
	 * the FEATURED channel's feed URL.
	 */
	Vector<String> newChannels = new Vector<String>();

	BaseAdapter     chnlLstAdapter   = null;

	public void RegisterChannelListAdapter(BaseAdapter  aEffAdapter)
	{
		chnlLstAdapter   	= aEffAdapter;
	}

	public BaseAdapter GetChannelListAdapter()
	{
		return chnlLstAdapter;

	}
	public void UnRegisterChannelListAdapter()
	{
		chnlLstAdapter        = null;

	}


	public void setContext(Context arg_cntx)
	{
		cntx = arg_cntx;
	}

	public void parse(String strURL)
	{
		InputStream is = null;
		System.out.println("THE URL TO BE PARSED in VodcastTVXmlParser IS ->"+strURL);
		// These are cleared at the start, and isParsingDone is set again only when at least one
		// channel element was read.
		isParsingDone = false;
		nl = null;

		try 
		{
			// MalformedURLException is an IOException too, so a bad URL also falls back to the
			// bundled resource; that fallback needs setContext to have been called, or the null
			// cntx throws NullPointerException.
			URLConnection urlConn = (new URL(strURL)).openConnection();

			if(MyDebug.debug)Log.i(TAG," -> OPENED url connection!!!!");

			is = urlConn.getInputStream();
		} 
		catch(IOException ioe) 
		{
			// fall back to the bundled content
			System.out.println("Exception got at opening connection in TVParserXml->"+ioe);
			is = cntx.getResources().openRawResource(R.raw.content);
		}

		Document doc = null;
		try {


			if(MyDebug.debug)Log.i(TAG," -> Getting DOM parser properties");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try
			{
				// no DOCTYPE, so no external entities
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch(ParserConfigurationException unsupported)
			{
				// parser does not know this feature
			}
			// ParserConfigurationException from here and SAXException or IOException from parse
			// are caught below and only printed, leaving doc null so that no channels are read.
			DocumentBuilder db = dbf.newDocumentBuilder();

			if(is != null)
			{      
				if(MyDebug.debug)Log.i(TAG," -> inputstream is not null!!!");
				// Parse failures are only logged, which leaves doc null. The stream is closed either way.
				try { doc = db.parse(is); } finally { is.close(); }
			}
			else
			{
				System.out.println("Inputstream is null!!!");
			}
		}
		catch(IOException ioe) 
		{
			System.out.println("Got Exception at parsing ->"+ioe);
		}
		catch(ParserConfigurationException pce)
		{
			System.out.println("Got ParserConfigurationException ->"+pce);
		}
		catch(SAXException se)
		{
			System.out.println("Got SAXException ->"+se);
		}
		if(MyDebug.debug)Log.i(TAG," -> Started getting the elements and its values....");

		Log.i("VVTP","////////////////////the value of doc//////////"+doc);
		
		if(doc != null)
		{
			Log.i("VVTP","////////////////////the value of doc is not null//////////");
			Element television = doc.getDocumentElement();
			// getElementsByTagName searches every descendant, so channel elements nested at any
			// depth under the root are counted, not only direct children.
			nl = television.getElementsByTagName("channel");
			
		}

		if(nl != null && nl.getLength() > 0 ) 
		{
			for(int j = 0; j < nl.getLength() ; j++) 
			{
				channel = new Channel();
				//here we are getting the each item
				Node el = nl.item(j);
				NodeList channeldtl = el.getChildNodes();
				// Each lookup also searches all descendants of the channel and takes the first
				// match's first child; a missing tag leaves that Channel field at its default, but
				// an empty element has no first child and getNodeValue then throws
				// NullPointerException, which is not caught.
				NodeList nl1 =((Element)el).getElementsByTagName("id");

				if(nl1 != null && nl1.getLength()>0)
				{
					channel.m_id = nl1.item(0).getFirstChild().getNodeValue();
				}
				NodeList nl2 =((Element)el).getElementsByTagName("title");
				if(nl2 != null && nl2.getLength()>0)
				{
					channel.m_title = nl2.item(0).getFirstChild().getNodeValue();
				}

				NodeList nl4 =((Element)el).getElementsByTagName("feedUrl");
				if(nl4 != null && nl4.getLength()>0)
				{
					channel.m_feedUrl = nl4.item(0).getFirstChild().getNodeValue();
				}
				NodeList nl5 =((Element)el).getElementsByTagName("imageUrl");

				if(nl5 != null && nl5.getLength()>0)
				{
					channel.m_imageUrl = nl5.item(0).getFirstChild().getNodeValue();
				}

				NodeList nl6 =((Element)el).getElementsByTagName("date");

				if(nl6 != null && nl6.getLength()>0)
				{
					channel.m_date = nl6.item(0).getFirstChild().getNodeValue();
				}

				NodeList nl7 =((Element)el).getElementsByTagName("imageAspectRatio");

				if(nl7 != null && nl7.getLength()>0)
				{
					channel.m_imageAspectRatio = nl7.item(0).getFirstChild().getNodeValue();
				}

				channelVctr.add(channel);

			}
			// Example: with three channel elements on the first call, channelVctr grows by four,
			// the three parsed ones plus FEATURED, whose feed URL is newChannels entry i-1 = 0.
			newChannels.add("http://www.mediafeeds.example/television/featured.xml");
			int i = newChannels.size();
			channel = new Channel();
			channel.m_feedUrl = newChannels.get(i-1);
			channel.m_title = "FEATURED";
			channelVctr.add(channel);
			
			// Only reached after at least one channel; an empty or unparsable document leaves this
			// false, and VodcastInfo reads it to decide whether to post its UI update.
			isParsingDone = true;
		}
	}
	public boolean  isParsingDone()
	{
		return isParsingDone;
	}	

}
