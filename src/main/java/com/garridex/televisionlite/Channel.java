/*
 * Holds one channel's text fields and icon bitmap, with a status that follows the icon from none
 * through requested and downloading to available.
 */
package com.garridex.televisionlite;

import android.graphics.Bitmap;

class Channel {
	public enum eBmpstatus {
		NONE,
		REQ_ASAP,
		IN_PROCESS_OF_DOWNLOADING,
		AVAILABLE
	};
	eBmpstatus m_eBmpStatus = eBmpstatus.NONE; //NONE, REQ_ASAP, IN_PROCESS_OF_DOWNLOADING, AVAILABLE
	String m_id = "";
	String m_title = "";
	String m_description = "";
	String m_feedUrl = "";
	String m_imageUrl = "";
	String m_date = "";
	String m_imageAspectRatio = "";
	
	
	Bitmap imageIcon = null;
}
