/*
 * Fetches byte ranges of a remote media file over a plain socket by sending a hand-built HTTP/1.1
 * GET request with a Range header. The constructor parses the URL into host, port and path through
 * ProperChannel.publish, which fills the outer fields, and then opens a first connection. Each
 * read call sets a new range, reconnects, skips the response header, copies the body into the
 * caller's buffer and closes the connection. While the header is skipped, consume_Header raises
 * the shared 404 and 416 flags and takes the total file length from Content-Range into fileLength
 * and StaticUrlClass.mediaFileLength.
 */
package com.android.AtomOptimize_android;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class RangeDownloader
{
	/**
	 * Both flags are static, so all instances share them; only the constructor clears them, and
	 * consume_Header sets one when it sees the exact matching status line.
	 */
	public static boolean isResponse416 = false;
	public static boolean isResponse404 = false;
	//------------------------------------------------
	byte[] myLocalByte = null;
	String get_header = " HTTP/1.1";
	String get_req = "GET ";
	String get_rang = "\r\nRange: ";
	String get_Host = "\r\nHost: ";
	String get_Connection = "\r\nConnection: ";
	String get_con_alive = "Keep-Alive";
	String get_byt = "bytes=";
	String get_UserAgent  = "\r\nUser-Agent:Androidviodcastplayer/1.0\r\n";
	String Connection_String = "";
	Socket requestSocket = null;
	InputStream is= null;
	OutputStream out = null;
	//-----------RangeInfo-------------------------
	String url_connect="";
	int port_connect=0;
	String url_Extension = "";
	/**
	 * The first connection, opened by the constructor, asks for bytes 0 to 10; read replaces both
	 * values before it reconnects.
	 */
	int Start_Range = 0;
	int End_Range = 10;
	final int TILL_END_OF_FILE = -1;
	long fileLength =0;
	boolean isRedirectedUrl=false;
	//-----------END RangeInfo---------------------
	RangeDownloader(String str_URL)
	{
		System.out.println("URL IN RangeDownloader is :"+str_URL);
		isRedirectedUrl=false;
		isResponse416 = false;
		isResponse404 = false;
		init(str_URL);
	}
	public void init(String str_URL)
	{
		ParseUrls(str_URL);
		Connect_Stream();
	}
	/**
	 * For example, read(b, 0, 100, 50) sends "Range: bytes=100-150" and then copies at most 50
	 * bytes into b starting at index 0.
	 */
	public int read(  byte[]  b, int arg_offset, int startindex,int length ) 
	{
		Start_Range = startindex;
		End_Range   = startindex + length;
		
		Connect_Stream();
		int offSet = arg_offset;
		int needToRead = length;
		int readBytes = 0;
		int nRead = 0;
		int nReadInthisReq = 0;
		try
		{
			while((length - readBytes) > 0)
			{
				// Reads go in chunks of at most 1024 bytes, so length 2500 reads 1024, 1024 and
				// then 452, stopping early at end of stream.
				needToRead = 1024 > (length - readBytes) ?  (length - readBytes):1024;
				nReadInthisReq = 0;
				if (null != is)
				{
					nReadInthisReq = is.read(b, offSet, needToRead);
				}
				else
				{
					System.out.println("InputStream is null!!!");
					break;
				}
				if(-1 == nReadInthisReq)
				{
					break;
				}
				readBytes += nReadInthisReq;
				offSet +=nReadInthisReq;
			}
			nRead = readBytes;
		}
		catch(Exception ex)
		{
			ex.printStackTrace(); 
			// On an exception the bytes already copied still count, so the caller gets a short
			// count rather than an error.
			nRead = readBytes;
		}
		// Every call ends its own connection, so each read opens a fresh socket with its own
		// range.
		close();
		return nRead;
	}
	//===========================VIDEO PROBE===================================
	private void Connect_Stream()
	{
		Connection_String = PrepareConnectionString(Start_Range,End_Range);
		// The connection of an earlier request is closed before a new one replaces it.
		close();
		try
		{
			System.out.println("URL CONTENT IS:"+url_connect);
			System.out.println("PORT NUMBER IS:"+port_connect);

			requestSocket = new Socket(url_connect, port_connect);
			is = requestSocket.getInputStream();
			out= requestSocket.getOutputStream();
			System.err.println("Connection_String in DownloadRange is:\n"+Connection_String);
            out.write(Connection_String.getBytes());
            // The request string already ends in CRLF, so this second CRLF forms the blank line
            // that ends the request header.
            out.write("\r\n".getBytes());
            out.flush();
            consume_Header(is);
        }
		catch(IOException e)
		{
        	// After a failed connect the input stream can stay null, and read then returns 0
        	// without reading.
        	e.printStackTrace();
        }
	}
	//======================CommonCode=========================================
	private String  PrepareConnectionString(int arg_start, int arg_end)
	{
		String req_Http =  get_req;//"GET ";//pointer to request type
		req_Http += "/";
		req_Http += url_Extension;
		req_Http += get_header;//" HTTP/1.1";//pointer to Http *1.1 Or *1.0 type
		// GET /docs/index.html HTTP/1.1
		//prepare Range
		req_Http += get_rang;//"\r\nRange: ";//pointer to Range in header
		// With TILL_END_OF_FILE the range is left open, as "bytes=500-", so the server sends
		// everything from the start offset.
		if(arg_end == TILL_END_OF_FILE)
		{
			req_Http += get_byt;//:bytes=
			req_Http += arg_start;
			req_Http += "-";
		}
		else
		{
			req_Http += get_byt;//:bytes=
			req_Http += arg_start;
			req_Http += "-";
			req_Http += arg_end;
		}

		req_Http += get_Host;//"\r\nHost: ";//put host name as per RFC 2616 of H.T.P *1.1
		req_Http += url_connect;

		req_Http += get_Connection;//"\r\nConnection: ";//yes we want keep *alive
		req_Http += get_con_alive;//"Keep-Alive";
		req_Http += get_UserAgent;//"\r\nUser-Agent:Androidviodcastplayer/1.0\r\n";
		// With path "v/a.mp4", host "h" and range 0 to 10 this gives "GET /v/a.mp4 HTTP/1.1",
		// "Range: bytes=0-10", "Host: h", "Connection: Keep-Alive" and the User-Agent line, each
		// ending in CRLF.
		return req_Http;
	}
	public void consume_Header(InputStream  is_arg)
	{
		System.err.println("RangeDownloader.consume_Header() is called");
		String Packet_att = "";
		String Packet_curr = "";// CONTENT-RANGE MUST TO SET FILE LENGTH.{ CONTENT-RANGE            : BYTES 0-499/34567}

		int c =0;
		StringBuffer sb = null;
		while(true)
		{
			try 
			{
				sb = new StringBuffer();
				is_arg.available();

				// Reads one header line byte by byte; the closing '\n' ends the loop but is not
				// appended here.
				while((c = is_arg.read())!=-1)
				{
					if(c == '\n')
					{									
						break;
					}
					sb.append((char)c);
				}
				System.out.println(sb);
				Packet_curr += new String(sb);
				if(Packet_curr.contains("HTTP/1.1 416 Requested Range Not Satisfiable"))
				{
					isResponse416 = true;
					break;
				}
				else if(Packet_curr.contains("HTTP/1.1 404 Not Found"))
				{
					isResponse404 = true;
					break;
				}
			}//try
			catch(Exception e)
			{
				System.out.println("Error catched :"+e.getMessage()+"\n");
				c = -1;
			}
				
			sb.append((char)c);
			Packet_att = sb.toString();
			if(Packet_att.contains("Content-Range: bytes"))
			{
				String Content_Length= Packet_att.substring((Packet_att.indexOf("Content-Range: bytes")));
				System.out.println("s= "+Content_Length.trim());
				// For the line "Content-Range: bytes 0-499/34567\r\n" the text between '/' and
				// CRLF is "34567", which becomes the file length.
				Content_Length = Content_Length.substring(Content_Length.indexOf('/')+1, Content_Length.indexOf("\r\n"));
				System.out.println("s1= "+Content_Length);
				fileLength = Long.parseLong(Content_Length);
				StaticUrlClass.mediaFileLength = fileLength;
			}
			// An empty header line ends the header, which leaves the stream at the first body
			// byte.
			if(Packet_att.equals("\r\n"))
			{
				System.out.println("End of Header---");
				break;
			}
			// At end of stream, or when a read fails, c is -1. Without this check the loop would
			// spin on a closed or broken connection.
			if (c==-1)
			{
				System.out.println("OnlineRadio connectin error.");
				break;
			}
		}//while
		
		// Once the header is read, a set redirect flag makes the object parse StaticUrlClass.url
		// again and reconnect.
		if(isRedirectedUrl)
		{
			isRedirectedUrl=false;
			init(StaticUrlClass.url);
		}
	}
	public void ParseUrls(String Bigurl)
	{
		if(MyDebug.debug) Log.i("Uri", "\n\n\n");
		if(MyDebug.debug) Log.i("BIG Uri", Bigurl);
		if(MyDebug.debug)Log.i("Uri", "\n\n\n");
		
		ProperChannel pc = new ProperChannel();

		//-------------detect start of ipaddress ---s1---------
		int s1 = Bigurl.indexOf("http://");
		
		if(-1 == s1)
		{
			s1 = 0;
		}
		else
		{
			s1 = ("http://").length();
		}
		
		//-------------detect start of extension --s3----------
		int s3 = Bigurl.indexOf("/",s1);
		
		if(-1 == s3)
		{
			// Without a '/' the host runs to the end of the string and the path is empty.
			s3 = Bigurl.length();
			pc.KextStr	= "";	
		}
		else
		{
			if ((s3+1)< Bigurl.length())
			{
				pc.KextStr	= Bigurl.substring(s3+1, Bigurl.length());
			}
			else
			{
				pc.KextStr	= "";	
			}
		}

		//-------------detect Port---------------s2----------
		int s2 = Bigurl.indexOf(":",s1);
		// A colon past the path start belongs to the path or query, not to a port.
		if(-1 == s2 || s2 > s3)
		{
			pc.Port = "80";
			pc.IpUri = Bigurl.substring(s1, s3);
		}
		else
		{
			pc.Port  = Bigurl.substring(s2+1, s3);
			pc.IpUri = Bigurl.substring(s1, s2);
		}
		//------------------pc.store(pc)---------------------
		pc.publish();
		//------------------END pc.store(pc)-----------------
	}
	public long length() 
	{
		System.out.println("FileLength is :"+fileLength);
		return fileLength;
	}
	public void close()
	{
		try
		{
			if(MyDebug.debug)Log.i("First", "============COMPLETED CLOSING CONNECTIONS==========");
			if(null !=is )
			{
				is.close();
				is = null;
			}
			if(null !=requestSocket)
			{
				requestSocket.close();
				requestSocket = null;
			}
		}
		catch(IOException ioException){ioException.printStackTrace(); }
	}
	public class ProperChannel
	{
		public String IpUri;
		public String Port;
		public String KextStr;
		public void publish()
		{
			if(MyDebug.debug)Log.i("IpUri", IpUri);
			if(MyDebug.debug)Log.i("Port", Port);
			if(MyDebug.debug)Log.i("KextStr", KextStr);
			url_connect = IpUri;
			// A port that is not a number makes parseInt throw NumberFormatException, which
			// neither this method nor ParseUrls catches.
			port_connect = Integer.parseInt(Port);
			url_Extension = KextStr;
			if(MyDebug.debug)Log.i("In urlparse publish()", "url_connect[" + url_connect + "]port[" + port_connect + "]url_Extension[" + url_Extension + "]");
		}
	}
}
