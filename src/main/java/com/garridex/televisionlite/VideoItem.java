/*
 * Holds one video's text fields and thumbnail bitmap, with m_eBmpStatus, starting at NONE,
 * recording the bitmap's download state.
 */
package com.garridex.televisionlite;

import android.graphics.Bitmap;

class VideoItem
{
	public enum eBmpstatus 
	{
		NONE,
		REQ_ASAP,
		IN_PROCESS_OF_DOWNLOADING,
		AVAILABLE,
	 }; 	
	
	eBmpstatus m_eBmpStatus = eBmpstatus.NONE;
	String m_id = "";
	String m_title = "";
	String m_description ="";
	String m_videoUrl = "";
	String m_imageUrl = "";
	String m_date = "";
	Bitmap icon = null;
}
