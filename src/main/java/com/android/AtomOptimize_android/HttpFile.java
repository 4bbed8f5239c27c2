/*
 * Gives a C-style, read-only file interface over a RangeDownloader: createFile, fread, read,
 * ftell, seek and feof. The class keeps its own byte position, and each read asks the downloader
 * for bytes starting at that position. createFile with mode "r" must come first, because it sets
 * both file_r and m_mode, which the other methods use.
 */
package com.android.AtomOptimize_android;

public class HttpFile {
	
	RangeDownloader file_r;
	String m_mode;
	/**
	 * Seek origins with the same numbering as C's SEEK_SET, SEEK_CUR and SEEK_END.
	 */
	final int SEEK_SET=0;
	final int SEEK_CUR=1;
	final int SEEK_END=2;
	/**
	 * Offset of the next byte to read; it changes only in read and seek.
	 */
	long currPosition=0;
	final String READ_MODE="r";
	
	HttpFile()
	{
		
	}
	/**
	 * Opens only for mode "r" in any letter case. Other modes return null and leave file_r unset,
	 * although m_mode is still stored.
	 */
	public HttpFile createFile(String file_name,String mode)
	{
		System.err.println("Called HttpFile.createFile("+file_name+","+mode+")");
		m_mode=mode;
		if(mode.equalsIgnoreCase(READ_MODE))
		{
			file_r= new RangeDownloader(file_name);
			return this;
		}
		else
		{
			return null;
		}
		
	}
	
	public int fread(byte[] byte_data,int unit_size,int no_units_req)
	{
		// Example: unit_size 4 and no_units_req 10 request 40 bytes; if 38 arrive, 9 whole units
		// are reported.
		int nReadBytes=read(byte_data,unit_size*no_units_req);
		
		return nReadBytes/unit_size;
	}
	
	public int read(byte[] byte_data,int no_of_bytes_to_read)
	{
		int nReadBytes=0,nReadBytesInthisReq=0;
		if(m_mode.equalsIgnoreCase(READ_MODE))
		{
			int offset=0;
			try
			{
				// Stops at end of file, when the request is filled, or when a request brings no
				// bytes. An exception is printed and the bytes read so far are returned.
				while(!feof() && ((no_of_bytes_to_read-nReadBytes)>0))
				{	
					int readThis=no_of_bytes_to_read-nReadBytes;
					nReadBytesInthisReq=file_r.read(byte_data,offset,(int) currPosition,readThis);
					if(nReadBytesInthisReq<=0)
						break;
					nReadBytes+=nReadBytesInthisReq;
					offset+=nReadBytesInthisReq;
					currPosition+=nReadBytesInthisReq;
				}
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			// -1 signals that the object was not opened for reading.
			nReadBytes=-1;
		}
		return nReadBytes;
	}
	
	public long ftell()
	{
		return currPosition;
	}
	
	public long seek(int no_of_bytes,int i1)
	{
		if(i1==SEEK_SET)
			currPosition=0+no_of_bytes;
		if(i1==SEEK_CUR)
		{
			currPosition+=no_of_bytes;
		}
		else if(i1==SEEK_END)
		{
			// Example: a length of 1000 with no_of_bytes -100 puts the position at 900.
			currPosition=file_r.length()+no_of_bytes;
		}
		return currPosition;
	}
	
	public void closeInFile()
	{
		if(file_r!=null)
		{
			file_r.close();
		}
	}
	
	public void closeAll()
	{
		if(file_r != null)
		{
				file_r.close();
		}	
	}
	
	public boolean feof()
	{
		// True only when the position equals the length exactly.
		return (currPosition==file_r.length());
	}
	
	public int inputfileSize()
	{
		return (int)file_r.length();
	}
	
}
