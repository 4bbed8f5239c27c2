/*
 * Gives a C-style file interface over local files: read mode uses a FileInputStream and write mode
 * a FileOutputStream, and createFile must be called first to choose between them. currPosition
 * counts the bytes read or skipped in the input. ftell, feof and fread depend on it. seek moves
 * through the input by reopening the stream and skipping forward from the start, or by skipping
 * forward from where it is. Streams stay open until closeInFile, closeOutFile or closeAll is
 * called.
 */
package com.android.AtomOptimize_android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyFile {
	
	FileOutputStream fos;
	FileInputStream fis;
	File file_r,file_w;
	String m_mode;
	final int SEEK_SET=0;
	final int SEEK_CUR=1;
	final int SEEK_END=2;
	/**
	 * Counts input bytes read or skipped from the start of file_r; writes never change it.
	 */
	long currPosition=0;
	final String READ_MODE="r";
	final String WRITE_MODE="w";
	
	public MyFile()
	{
		
	}
	/**
	 * Returns the File in read or write mode even if opening the stream failed, which is only
	 * printed. Any other mode returns null.
	 */
	public File createFile(String file_name,String mode)
	{
		m_mode=mode;
		if(mode.equalsIgnoreCase(READ_MODE))
		{
			file_r= new File(file_name);
			try {fis = new FileInputStream(file_r);} catch (FileNotFoundException e) {e.printStackTrace();}
			return file_r;
		}
		else if(mode.equalsIgnoreCase(WRITE_MODE))
		{
			file_w= new File(file_name);
			// Creates the file only when it is absent. Opening the FileOutputStream afterwards
			// truncates any existing content.
			if(!file_w.exists())
			{
				try
				{
					file_w.createNewFile();
					System.out.println("New file is created with the name:"+file_name);
				}
				catch(IOException e)
				{
					System.out.println("Got Exception at creating file!!!");
					e.printStackTrace();
				}
			}
			try
			{
				fos = new FileOutputStream(file_w);
			}
			catch (FileNotFoundException e) {e.printStackTrace();}
			return file_w;
		}
		else
			return null;
	}
	
	public int fread(byte[] byte_data,int unit_size,int no_units_req)
	{
		// Example: unit_size 2 and 7 units request 14 bytes; reading 13 reports 6 units.
		int nReadBytes=read(byte_data,unit_size*no_units_req);
		return nReadBytes/unit_size;
	}
	
	public int read(byte[] byte_data,int no_of_bytes_to_read)
	{
		int nReadBytes=0,nReadBytesInthisReq=0;
		if(m_mode.equalsIgnoreCase(READ_MODE))
		{
			int offSet=0;
			try
			{
				while(!feof() && ((no_of_bytes_to_read-nReadBytes)>0))
				{
					int bytesToRead=0;
					// Caps each request at 512 bytes, so a request for 1300 reads 512, 512 and
					// then 276.
					if(no_of_bytes_to_read-nReadBytes >= 512)
						bytesToRead = 512;
					else
						bytesToRead = (no_of_bytes_to_read-nReadBytes);
					
					// The loop relies on feof, which compares currPosition with the file length,
					// to stop at the end of the file.
					nReadBytesInthisReq=fis.read(byte_data,offSet,bytesToRead);
					nReadBytes=nReadBytes+nReadBytesInthisReq;
					offSet=offSet+nReadBytesInthisReq;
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
			nReadBytes=-1;
		}
		return nReadBytes;
	}
	
	public byte[] write(byte[] byte_data,int no_of_bytes_to_write)
	{
		if(m_mode.equalsIgnoreCase(WRITE_MODE))
		{
			try	
			{
				if(byte_data!=null)
				{
					if(fos!=null)
					{
						// Writes the first no_of_bytes_to_write bytes of the array. The array is
						// returned on success, and null for null data or a non-write mode.
						fos.write(byte_data, 0, no_of_bytes_to_write);
					}
					else
					{
						System.out.println("file output stream is null!!!");
					}
				}
				else
				{
					System.out.println("data is null, so unable to write to a file");
					byte_data=null;
				}
			}
			catch(Exception e)
			{
				System.out.println("Exception got at writing into file");
				e.printStackTrace();
			}
		}
		else
		{
			byte_data=null;
		}
		return byte_data;
	}
	
	public long ftell()
	{
		return currPosition;
	}
	
	public long seek(int no_of_bytes,int i1)
	{
		// Reopens the stream and skips from the start. The position becomes the count skip
		// reports, which can be less than requested.
		if(i1==SEEK_SET)
		{
			try
			{
				fis.close();				//close existing stream
				fis = new FileInputStream(file_r);
				currPosition = fis.skip(no_of_bytes);
			}
			catch(IOException e1)
			{
				System.out.println("Exception got at SEEK_SET");
				e1.printStackTrace();
			}
		}
		if(i1==SEEK_CUR)
		{
			try
			{
				if (MyDebug.debug)
				System.out.println("forward skipping to " + no_of_bytes+" bytes.");
				// Example: at position 1000 with no_of_bytes -300, the stream is reopened and 700
				// bytes are skipped from the start.
				if (no_of_bytes < 0)
				{
					// skipping back: reopen the stream and skip forward from the beginning
					long skipfromBeg = currPosition + no_of_bytes;
					closeInFile();
					fis = null;
					fis = new FileInputStream(file_r);
					currPosition = 0;
					long nskipInthisCall;
					long skippedSofar = 0;
					// skip can move fewer bytes than asked, so the loop repeats. A result of zero
					// or less ends it, and currPosition then holds only the bytes actually
					// skipped.
					while(((skipfromBeg - skippedSofar) > 0))
					{
						nskipInthisCall = fis.skip((skipfromBeg - skippedSofar));
						if(nskipInthisCall <= 0)
						{
							if (MyDebug.debug)
							System.out.println("SEEK_CUR with" + no_of_bytes + ".. is FAILED \n");
							break;
						}
						else
						{
							skippedSofar += nskipInthisCall;
							currPosition += nskipInthisCall;
						}
					}
				}
				else
				{
					// A forward move skips from the current stream position without reopening.
					long skipRequired = no_of_bytes;
					long skippedSofar = 0;
					long nskipInthisCall;
					while((skipRequired - skippedSofar) > 0)
					{
						nskipInthisCall	= fis.skip(skipRequired - skippedSofar);
						if(nskipInthisCall <= 0)
						{
							if (MyDebug.debug)
							System.out.println("SEEK_CUR with" + no_of_bytes + ".. is FAILED \n");
							break;
						}
						else
						{
							skippedSofar += nskipInthisCall;
							currPosition += nskipInthisCall;
						}
					}
				}
			}
			catch(IOException e1)
			{
				System.out.println("Exception got at SEEK_CUR" + e1);
				System.out.println("Exception got at SEEK_CUR" + e1.toString());
				e1.printStackTrace();
			}
		}
		else if(i1==SEEK_END)
		{
			// Without an open input stream, SEEK_END leaves the position unchanged.
			if(fis!=null)
			{
				try 
				{
					fis.close();//close existing stream
					fis = new FileInputStream(file_r);
					currPosition = 0;
					
					if(no_of_bytes <= 0)				// skipping back
					{
						// Example: a length of 5000 with no_of_bytes -200 skips 4800 from the
						// start, and 0 lands exactly at the end.
						long TobeSkippedFromBeg = file_r.length() + no_of_bytes;
						long skippedSofar = 0;
						long nskipInthisCall;
						while((TobeSkippedFromBeg - skippedSofar) > 0)
						{
							nskipInthisCall	= fis.skip(TobeSkippedFromBeg - skippedSofar);
							if(nskipInthisCall <= 0)
							{
								if (MyDebug.debug)
								System.out.println("SEEK_CUR with" + no_of_bytes + ".. is FAILED \n");
								break;
							}
							else
							{
								skippedSofar += nskipInthisCall;
								currPosition += nskipInthisCall;
							}
						}
					}
					else	// skipping forward
					{
						// A positive offset skips nothing, leaving a fresh stream at position 0.
						System.err.println("Should not be called\nERROR DANGER BHUTHAM DEYYAM");
					}
				}
				catch (IOException e) { e.printStackTrace();}
			}
		}
		return currPosition;
	}
	public void closeOutFile()
	{
		if(fos!=null)
		{
			try {fos.close();} catch (IOException e) { e.printStackTrace();}
		}
	}
	public void closeInFile()
	{
		if(fis!=null)
		{
			try {fis.close();} catch (IOException e) { e.printStackTrace();}
		}
	}
	public void closeAll()
	{
		if(fis!=null)
		{
			try {fis.close();} catch (IOException e) { e.printStackTrace();}
		}
		if(fos!=null)
		{
			try {fos.close();} catch (IOException e) { e.printStackTrace();}
		}
	}
	/**
	 * True only when currPosition equals the input length exactly.
	 */
	public boolean feof()
	{
		return (currPosition==file_r.length());
	}
	
	public int inputfileSize()
	{
		return (int)file_r.length();
	}
	
	/**
	 * Reports the current size of the write target, not of the input.
	 */
	public long outputfileSize()
	{
		return file_w.length();
	}
}
