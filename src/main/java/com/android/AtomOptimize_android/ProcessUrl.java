/*
 * Two HTTP helpers built on Apache HttpClient. GetFinalUrl_By_DoHeadRequest sends a HEAD request
 * that follows redirects, returns the URL where the chain ends, and stores the response's
 * Content-Length in contentLength. MyDefaultRedirectHandler takes part in redirect handling,
 * recording each Location target as the client follows it, so the last recorded value is the final
 * URL. GetDataOfUrl issues a GET and reads the entire body into memory, but only when the server
 * states its length. Each call creates its own client and shuts its connection manager down before
 * returning.
 */
package com.android.AtomOptimize_android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class ProcessUrl {
	
	public ProcessUrl()
	{
		
	}
	/**
	 * "0" before any HEAD request. Each HEAD request first sets it to "-1" and replaces that only
	 * when the response carries a Content-Length header. The value is kept as text, not parsed.
	 */
	String contentLength="0";
	public String getFileLength()
	{
		return contentLength;
	}
	
	/**
	 * Behaves like DefaultHttpClient; its setRedirectHandler override only delegates to the
	 * parent.
	 */
	class HttpClientWrapper extends DefaultHttpClient
	{
		
		public HttpClientWrapper(){
		}
		
		public synchronized void setRedirectHandler(RedirectHandler redirectHandler)
		{
			super.setRedirectHandler(redirectHandler);
		}
	}
	
	/**
	 * Records the target of each redirect the client follows. After a chain of redirects,
	 * m_finalUrl holds the last one.
	 */
	class MyDefaultRedirectHandler extends DefaultRedirectHandler
	{
		
		/**
		 * Seeded with the request URL by GetFinalUrl_By_DoHeadRequest, so it is correct when no
		 * redirect happens.
		 */
		String m_finalUrl="";
		
		public MyDefaultRedirectHandler()
		{
		}

		public String getM_finalUrl() {
			return m_finalUrl;
		}

		public void setM_finalUrl(String mFinalUrl) {
			m_finalUrl = mFinalUrl;
		}
		
		@Override
		public URI getLocationURI(HttpResponse response, HttpContext context)
		throws ProtocolException
		{
			// The parent resolves the response's Location header into a URI, or throws
			// ProtocolException if it cannot.
			URI m_uri=super.getLocationURI(response,context);
			System.err.println("getLocationURI:"+m_uri.getRawQuery());
			System.err.println("getLocationURIGetPath:"+m_uri.getPath());
			System.err.println("getRawPath:"+m_uri.getRawPath());
			try {
				// If the URI cannot become a URL, the previous value of m_finalUrl stays.
				m_finalUrl=m_uri.toURL().toString();
				System.err.println("url-->"+m_uri.toURL());
				System.err.println("m_finalUrl-->"+m_finalUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return m_uri;
		}
		
		@Override
		public boolean isRedirectRequested(HttpResponse response, HttpContext context)
		{
			return super.isRedirectRequested(response,context);
		}
	}
	
	public String GetFinalUrl_By_DoHeadRequest(String url)
	{
		
		contentLength = "-1";
		
		System.err.println("---------START-------------------\n");
		HttpClientWrapper httpclient = new HttpClientWrapper();
		MyDefaultRedirectHandler rdhdlr=new MyDefaultRedirectHandler();
		httpclient.setRedirectHandler(rdhdlr);
		// Seeded before execute, so a response with no redirect returns the original url.
		rdhdlr.setM_finalUrl(url);
		HttpHead httphead_v=new HttpHead(url);
		System.err.println("url-->"+url);
		try 
		{
			// execute follows redirects through rdhdlr. The response returned is the last one in
			// the chain, so its headers describe the final resource.
			HttpResponse httpResponse_val=httpclient.execute(httphead_v);
			System.err.println("response:"+httpResponse_val.toString());
			Header hrdarray[]=httpResponse_val.getAllHeaders();
			for(int i=0;i<hrdarray.length;i++)
			{
				System.err.println(hrdarray[i].getName()+":"+hrdarray[i].getValue());
				// Case-insensitive match; if the header repeats, the last value wins.
				if(hrdarray[i].getName().compareToIgnoreCase("Content-Length")==0)
				{
					System.err.println("here insode");
					contentLength=hrdarray[i].getValue();
					System.out.println("The length is :"+contentLength);
				}
			}
			System.err.println("length"+hrdarray.length);
			System.err.println("reason"+httphead_v.getURI());
			System.err.println("httpResponse_val.getStatusLine().getStatusCode()"+httpResponse_val.getStatusLine().getStatusCode());
			// The finally block still shuts the connection manager down after this return.
			return rdhdlr.getM_finalUrl();
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			httpclient.getConnectionManager().shutdown();
		}
		System.err.println("---------END-------------------\n");
		// Reached only after an exception was caught; the input url is returned unchanged.
		return url;
	}
	
	public static byte[] GetDataOfUrl(String url)
	{
		// A new client is created per call, so no connections or cookies are shared between
		// downloads. Its connections are closed when the call ends, whatever the outcome.
		HttpClient httpclient= new DefaultHttpClient();
		try 
		{
			HttpGet httpget=new HttpGet(url);
			HttpResponse httpResponse_val=httpclient.execute(httpget);
			InputStream is= httpResponse_val.getEntity().getContent();
			long len= httpResponse_val.getEntity().getContentLength();
			// An unknown length (reported as a negative value) or one too large for an array
			// yields null, so a body without Content-Length is never downloaded.
			if(len<0 || len>Integer.MAX_VALUE)
			{
				is.close();
				return null;
			}
			ByteArrayOutputStream data= new ByteArrayOutputStream();
			byte[] chunk= new byte[8192];
			// Example: len 20000 reads 8192, 8192 and then 3616. A read of zero or less ends the
			// loop early.
			long remaining=len;
			int readnow=1;
			while((readnow>0)&&(remaining>0))
			{
				readnow=is.read(chunk,0,(int) Math.min(chunk.length,remaining));
				if(readnow>0)
				{
					data.write(chunk,0,readnow);
					remaining=remaining-readnow;
				}
			}
			is.close();
			// If the stream ends before len bytes arrive, the shorter array is returned without
			// error.
			return data.toByteArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any exception during the request or the read yields null.
			return null;
		}
		finally
		{
			httpclient.getConnectionManager().shutdown();
		}
	}
}
