/*
 * Decides which of two activities should play the media at StaticUrlClass.url, returning 1 or 2. A
 * URL ending in "ref.mov" is first fetched and dumped through Mp4Dump, and its second reference
 * URL then replaces the stored URL. The URL is then checked by AtomOptimize in verification mode,
 * and only an OPTIMIZABLE result selects activity 2.
 */
package com.android.elrelix.videoprobeAndplay;

import com.android.AtomOptimize_android.AtomOptimize;
import com.android.AtomOptimize_android.ProcessUrl;
import com.android.AtomOptimize_android.StaticUrlClass;

import mp4.util.Mp4Dump;

public class VideoLinkProbe
{
	/**
	 * Passes AtomOptimize.main a three-element argument array holding a name, the current URL and
	 * an SD card output path, and returns its result; any exception gives -1.
	 */
	public static int verify_for_atom_opt()
	{
		int ret_result = -1;
		try
		{
			System.out.println("Now the url is StaticUrlClass is:" + StaticUrlClass.url);
			String s[] = new String[3];
			s[0] = "Sam";
			s[1] = StaticUrlClass.url;
			s[2] = "/sdcard/evening.mp4";
	
			AtomOptimize m_AtomOptimize = new AtomOptimize();
			m_AtomOptimize.setOld_new_method(2);
			m_AtomOptimize.setmode(1);
			m_AtomOptimize.setVerification_mode(true);
			ret_result = m_AtomOptimize.main(s);
			// Clearing the atom fields and calling System.gc releases the buffers the probe holds
			// once its result is known.
			m_AtomOptimize.ftyp_atom = null;
			m_AtomOptimize.ftyp_atom_size = null;
			m_AtomOptimize.last_offset = null;
			m_AtomOptimize.moov_atom = null;
			m_AtomOptimize.moov_atom_size = null;
			System.gc();
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			System.err.print("MMMMMMMMMMMMMMMMMMMMMMMM-------------------MMMMMMMMMMMMMMM\n");
			System.err.print("Sam, I got crashed in Probe-video, settling for normal playback..\n");
			System.err.print("MMMMMMMMMMMMMMMMMMMMMMMM-------------------MMMMMMMMMMMMMMM\n");
			ret_result = -1;
		}
		return ret_result;
	}
	public static int ProbeVideoAndProvideCallerActivityId()
	{
		int whichActivity = 1;

		String vurl = StaticUrlClass.url;
		if(vurl.endsWith("ref.mov"))
		{
			System.out.println("The original url from the channel list is:" + vurl);
			byte url_data[] = ProcessUrl.GetDataOfUrl(vurl);
			System.err.println("--->in *ref.mov processing..");
			// If the reference file cannot be fetched, activity 1 is returned at once and the
			// probe never runs.
			if(url_data == null)
			{
				System.err.println("--->returned null..");
				return whichActivity;
			}
			System.out.println("The content is :" + new String(url_data));
			try
			{
				Mp4Dump.main_new(url_data, "/sdcard/out_from_moovAtom2.txt");
				String url_list[] = Mp4Dump.getRefUrls();
				int t =0;
				for(t=0; t < url_list.length;t++)
				{
					System.err.println("url[" + t + "]-->" + url_list[t]);
				}
				// Fewer than two reference URLs make this index throw, and the catch below then
				// returns activity 1 without probing.
				StaticUrlClass.url = new String(url_list[1]);
				System.err.println("url now is --->" + StaticUrlClass.url);
			}
			catch(Exception e)
			{
				return whichActivity;
			}
		}
		int result = verify_for_atom_opt();
		// Only the result OPTIMIZABLE (555) selects activity 2. Any other result, including -1,
		// keeps activity 1.
		if(AtomOptimize.OPTIMIZABLE == result)
		{
			whichActivity = 2;
		}
		return whichActivity;
	}
}
