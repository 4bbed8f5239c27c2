/*
 * Serves a media stream as an InputStream. The leading bytes come from an in-memory copy of the
 * ftyp_atom and moov_atom arrays held by AtomOptimize_android, and the remaining bytes are fetched
 * over a raw socket with an HTTP Range GET to the host parsed from MyData_Engine.URL_TO_PROCESS.
 * The constructor parses the URL, and setup_Array_From_OptFtypMOOVAtomArrays must run before any
 * read to fill the buffer and set the origin byte range. Each read method serves from the buffer
 * while cur_Location_Ptr is below byteTotallen. After that it opens the connection once, skips the
 * response header with consume_Header and hands reads to the socket stream.
 */
package elrelix.LocalServer.IPStreamExtended;

import android.util.Log;

import com.android.AtomOptimize_android.AtomOptimize_android;
import com.android.AtomOptimize_android.MyDebug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class My_Local_InputStream extends InputStream{

		
	/**
	 * Caller's requested range in served-stream positions, where the buffer occupies positions 0
	 * to byteTotallen.
	 */
	boolean m_RangeReq = false;
	int m_RangeReq_St = 0;
	int m_RangeReq_End = 0;
	int m_RangeReq_Sent= 0 ; 
	
	/**
	 * Origin byte range requested once the buffer is exhausted, taken from start_offset and
	 * last_offset and shifted for range requests.
	 */
	public long mdat_st_index = 0;
	public long mdat_end_index = 0;
	byte[] myLocalByte = null;
	int byteTotallen = 0;
	/**
	 * Next buffer index to serve; reads switch to the socket once it reaches byteTotallen.
	 */
	int cur_Location_Ptr = 0;
	int port_connect = 0;
	
	/**
	 * Passing this as arg_end to PrepareConnectionString yields an open-ended range.
	 */
	final int TILL_END_OF_FILE = -1;

	InputStream first_LocalIp = null;
	/**
	 * Opened lazily by the first read past the buffer; null means no origin connection yet.
	 */
	InputStream second_LocalIp = null;
	OutputStream local_outStream = null;

	String get_header = " HTTP/1.1";
	String get_req = "GET ";
	String get_rang = "\r\nRange: ";
	String get_Host = "\r\nHost: ";
	String get_Connection = "\r\nConnection: ";
	String get_con_alive = "Keep-Alive";
	String get_byt = "bytes=";
	String get_UserAgent="\r\nUser-Agent:Androidviodcastplayer/1.0\r\n";
	
	String Connection_String = "";

	public My_Local_InputStream()
	{
		// Host, port and path are set here, before any read can need the connection.
		ParseUrls(MyData_Engine.URL_TO_PROCESS);
	}

	Socket requestSocket = null;

	String url_Extension = "";

	String url_connect = "";
	
	public void setup_Array_From_OptFtypMOOVAtomArrays(boolean isRangeReq, long Range_st, long RangeEnd)
	{
		int ft_len = AtomOptimize_android.m_AtomOptimize.ftyp_atom_size.intValue();
		int mv_len = AtomOptimize_android.m_AtomOptimize.moov_atom_size.intValue();
		
		// For example, a 32-byte ftyp and a 1000-byte moov give a 1032-byte buffer, ftyp first.
		byteTotallen = ft_len + mv_len;
		
		myLocalByte = new byte[byteTotallen];
		
		System.out.println("ftyp_length in My_Local_InputStream is :"+ft_len);
		int ii;
		for(ii=0; ii<ft_len; ii++)
			myLocalByte[ii] = AtomOptimize_android.m_AtomOptimize.ftyp_atom[ii];
		for(int jj=0; jj<mv_len; jj++)
			myLocalByte[ii+jj] = AtomOptimize_android.m_AtomOptimize.moov_atom[jj];
		
		
		mdat_st_index = AtomOptimize_android.m_AtomOptimize.start_offset.longValue();
		mdat_end_index = AtomOptimize_android.m_AtomOptimize.last_offset.longValue();
		
		m_RangeReq = isRangeReq;
		if(m_RangeReq)
		{
			// A start at or past byteTotallen makes the first read go straight to the socket.
			cur_Location_Ptr = (int)Range_st;
			m_RangeReq_St = (int)Range_st;
			m_RangeReq_End = (int)RangeEnd;
			m_RangeReq_Sent = 0;
			// If either end of the range lies past the buffer, the socket fetch maps it onto the
			// origin: served byte X past the buffer is origin byte start_offset + (X - byteTotallen).
			if((m_RangeReq_St > byteTotallen) || (m_RangeReq_End > byteTotallen)){
				//RangeRequest exceeds whats there in Buffer
				mdat_end_index = mdat_st_index + m_RangeReq_End - byteTotallen;
				// With byteTotallen 1032 and range 500 to 5000, the end becomes start_offset +
				// 3968 and the start stays, since max with 0 keeps a range starting inside the
				// buffer from moving the origin start backwards.
				mdat_st_index = mdat_st_index + Math.max(0, m_RangeReq_St - byteTotallen);
			}
		}
		
		return;
	}
	
	/**
	 * Reads up to no_of_bytes_to_read bytes from first_LocalIp, at most 512 per request.
	 * 
	 * @param byte_data destination buffer
	 * @param no_of_bytes_to_read number of bytes wanted
	 * @return number of bytes actually read
	 */
	public int read_data( byte[] byte_data, int no_of_bytes_to_read)
	{
		int readBytes = 0;

		int offSet = 0;
		while(no_of_bytes_to_read-readBytes>0)
		{
			// Requests are capped at 512 bytes each, so 1300 wanted bytes take at least three
			// reads of 512, 512 and 276.
			int no_of_bytes_to_read_inThisReq = 512;
			if((no_of_bytes_to_read-readBytes)<512)
				no_of_bytes_to_read_inThisReq = no_of_bytes_to_read-readBytes;

			try
			{
				int nReadInthisReq = first_LocalIp.read(byte_data,offSet, no_of_bytes_to_read_inThisReq);
				if(-1!=nReadInthisReq)
				{
					readBytes += nReadInthisReq;
					offSet = offSet + nReadInthisReq;
				}
				else{ //Reached EndofStream
					// At end of stream the buffered length shrinks to what actually arrived, so
					// the read methods switch to the socket at that point.
					byteTotallen = readBytes;
					break;
				}	
			}catch(Exception e)
			{
				// Any read failure ends the loop and returns the partial count.
				e.printStackTrace();
				break;
			}//end try
		}		
		
		return readBytes;
	}

	@Override
	public int read() throws IOException {
		if(cur_Location_Ptr < byteTotallen)
		{
			int temp = 0; 
			if(myLocalByte != null) {
				// Masking with 0xff returns byte 0xFF as 255 instead of -1, which callers would
				// take as end of stream.
				temp = myLocalByte[cur_Location_Ptr++] & 0xff;
			}
			return temp;
		}
		else
		{
			if(second_LocalIp == null)
			{
				if(MyDebug.debug){
					Log.i("second_LocalIp", "-ESTABLISH SECOND second_LocalIp-----------");
				}
				init_nextInputStream(mdat_st_index,mdat_end_index);
				// The header is skipped so the first byte returned after the buffer is body data.
				consume_Header(second_LocalIp);
			}
			return second_LocalIp.read();
		}
	}
	
	private void init_nextInputStream(long stloc, long endLoc) throws IOException{
		Connection_String= PrepareConnectionString(stloc,endLoc);
		try
		{
			if(MyDebug.debug){
				Log.i("CONNECT", "-ESTABLISH SECOND CONNECTION-----------");
			}
			
			requestSocket = new Socket(url_connect ,port_connect);
			second_LocalIp = requestSocket.getInputStream();
			local_outStream = requestSocket.getOutputStream();
			
			// The request already ends with a CRLF after User-Agent; the extra CRLF written next
			// forms the blank line that ends the header block.
			local_outStream.write(Connection_String.getBytes());
			local_outStream.write("\r\n".getBytes());
			local_outStream.flush();
		}catch(IOException e)
		{
			e.printStackTrace();
			// Without the origin there is nothing to serve past the buffer, so the read fails.
			throw e;
		}//end try
		
		
	}
	
	/**
	 * For path "a.mp4" and range 100 to 200 this builds "GET /a.mp4 HTTP/1.1", then Range:
	 * bytes=100-200, Host, Connection: Keep-Alive and User-Agent lines.
	 */
	private String PrepareConnectionString( long arg_start, long arg_end){
		
		//-----------------------------------------------
		// create the header
		//-----------------------------------------------
		String req_Http = get_req + "/" + url_Extension + get_header;
		//-----------------------------------------------
		//create the range request
		//-----------------------------------------------
		req_Http = req_Http + get_rang;
		// An end of -1 produces "bytes=100-", asking for everything from byte 100.
		if(arg_end==TILL_END_OF_FILE)
			req_Http = req_Http +get_byt + arg_start + "-";
		else
			req_Http = req_Http +get_byt + arg_start + "-" + arg_end;

		//-----------------------------------------------
		//create the host request
		//-----------------------------------------------
		req_Http = req_Http + get_Host + url_connect ;
		//-----------------------------------------------
		//create the connection param and user agent
		//-----------------------------------------------
		req_Http = req_Http + get_Connection + get_con_alive ;
		req_Http = req_Http + get_UserAgent ;
		return req_Http;
	}
	
	/**
	 * Non-static inner class, so publish writes the parsed parts straight into the enclosing
	 * stream's fields.
	 */
	public class ProperChannel{
		public String IpUri;
		public String Port;
		public String KextStr;
		
		public void publish(){

			if(MyDebug.debug){
				Log.i("IpUri", IpUri);
			}

			if(MyDebug.debug){
				Log.i("Port", Port);
			}

			if(MyDebug.debug){
				Log.i("KextStr", KextStr);
			}
			
			url_connect = IpUri;
			// Throws NumberFormatException for a non-numeric port, such as the empty string left
			// by "host:/path".
			port_connect = Integer.parseInt(Port);
			url_Extension = KextStr;

			if(MyDebug.debug){
				Log.i("In urlparse publish()",
						"url_connect["+url_connect+"]port["+port_connect+"]url_Extension["+url_Extension+"]");
			}
		}
	}

	public void ParseUrls(String Bigurl){

		if(MyDebug.debug){
			Log.i("Uri", Bigurl);
		}
		
		ProperChannel pc = new ProperChannel();
		int s1,s2,s3;
		s1 = Bigurl.indexOf("http://");

		if(-1==s1){
			s1 = 0;
		}else{
			s1 = "http://".length();
		}

		//*************
		//check for the ExtString
		//*************

		s3 = Bigurl.indexOf("/",s1);
		// With no slash the rest of the string is host and port, and the path is empty.
		if(-1 == s3){
			s3 = Bigurl.length();
			pc.KextStr = "";
		}else if((s3+1)<Bigurl.length()){
			pc.KextStr = Bigurl.substring(s3+1,Bigurl.length());
		}else{
			pc.KextStr = "";
		}

		//*************
		//check for the IpUri & port
		//*************

		s2 = Bigurl.indexOf(":",s1);
		// A colon past the path start belongs to the path or query, not to a port.
		if(-1==s2 || s2>s3){
			// Without an explicit port the default HTTP port is used.
			pc.Port = "80";
			pc.IpUri = Bigurl.substring(s1,s3);
		}else{
			pc.Port = Bigurl.substring(s2+1,s3);
			pc.IpUri = Bigurl.substring(s1,s2);
		}

		//*************
		//All info is there.
		//*************

		pc.publish(); //publishes all the members.
	}

	public void closeanyconnections(){
		try {
			if(MyDebug.debug){
				Log.i("ChannelChecking", "============COMPLETED CLOSING CONNECTIONS==========");
			}
			if(null!=first_LocalIp) {
				first_LocalIp.close();
				first_LocalIp = null;
			}
			if(null!=second_LocalIp) {
				second_LocalIp.close();
				// Because the field is cleared, a later read past the buffer would open a new
				// connection.
				second_LocalIp = null;
			}
			if(requestSocket!=null){
				requestSocket.close(); //Close Socket
				requestSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		myLocalByte = null;
		System.gc();
	}
	
	/**
	 * Reads the response one line at a time until it meets the blank line that ends the HTTP
	 * header, leaving the stream positioned at the body.
	 */
	public void consume_Header(InputStream is_arg){
		int c=0;
		StringBuffer sb = null;
		
        do {
            try {
                sb = new StringBuffer();
                is_arg.available();
                while((c = is_arg.read()) != '\n' && c != -1)
                    sb.append((char)c);
                System.out.print(sb);
            }
            catch(Exception e) {
                System.out.println("Error catched :" + e.getMessage() + "\n");
                // A failed read ends the header like the end of the stream does.
                c = -1;
           }
            sb.append((char)c);
                                
            if(sb.toString().equals("\r\n")){
            	System.out.println("End of Header---");
            	return;
            }
        } while(c != -1);
        // Reached only when the stream ends or fails before the blank line.
        System.out.println("OnlineRadio connectin error.");
	}
	
	@Override
	public int read(byte[] b, int offset, int length) throws IOException {
		int lv=0;
		if(cur_Location_Ptr < byteTotallen)
		{
			// InputStream's default read(byte[],int,int) calls read() per byte, so one call can
			// run past the buffer end into the socket.
			lv = super.read(b, offset, length); 
		}else if(second_LocalIp !=null)
		{
			lv = second_LocalIp.read(b, offset, length);
		}else {
			if(second_LocalIp == null) {
				if(MyDebug.debug){
					Log.i("second_LocalIp", "-ESTABLISH SECOND second_LocalIp-----------");
				}
				init_nextInputStream(mdat_st_index,mdat_end_index);
				consume_Header(second_LocalIp);
			}
			lv = second_LocalIp.read(b, offset, length);
		}
		return lv;
	}

	@Override
	public int read(byte[] b) throws IOException {
		int lv=0;
		if(cur_Location_Ptr < byteTotallen){
			// InputStream.read(byte[]) delegates to read(b, 0, b.length), which is the override
			// above.
			lv= super.read(b); 
		}else if(second_LocalIp !=null){
			lv= second_LocalIp.read(b);
		}else {
			if(second_LocalIp == null) {
				if(MyDebug.debug){
					Log.i("second_LocalIp", "-ESTABLISH SECOND second_LocalIp-----------");
				}
				init_nextInputStream(mdat_st_index,mdat_end_index);
				consume_Header(second_LocalIp);
			}
			lv = second_LocalIp.read(b);
		}
		return lv;
	}

}
