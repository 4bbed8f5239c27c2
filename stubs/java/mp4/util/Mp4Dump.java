/*
 * Stand-in for the outside mp4.util library, which no registry serves: only the two members that
 * VideoLinkProbe calls. It walks a QuickTime reference movie, writes a readable dump of its atom
 * tree and collects the URLs its rdrf atoms name.
 */
package mp4.util;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Mp4Dump
{
	static final List<String> CONTAINERS = Arrays.asList("moov", "rmra", "rmda", "trak", "mdia", "minf",
			"dinf", "stbl", "udta");
	static String[] refUrls = new String[0];

	/** Walks the atoms of data, writes their tree to dumpPath and keeps the rdrf URLs. */
	public static void main_new(byte[] data, String dumpPath)
	{
		StringBuilder dump = new StringBuilder();
		List<String> urls = new ArrayList<String>();
		walk(data, 0, data.length, 0, dump, urls);
		refUrls = urls.toArray(new String[0]);
		try
		{
			FileWriter out = new FileWriter(dumpPath);
			out.write(dump.toString());
			out.close();
		}
		catch(IOException e)
		{
			System.err.println("Mp4Dump: can't write " + dumpPath + ": " + e);
		}
		System.out.print(dump);
	}

	/** The URLs of the last main_new, in file order. */
	public static String[] getRefUrls()
	{
		return refUrls;
	}

	static void walk(byte[] data, int start, int end, int depth, StringBuilder dump, List<String> urls)
	{
		int position = start;
		while(position + 8 <= end)
		{
			long size = readUint(data, position, 4);
			String type = new String(data, position + 4, 4);
			int header = 8;
			if(size == 1 && position + 16 <= end)
			{
				size = readUint(data, position + 8, 8);
				header = 16;
			}
			else if(size == 0)
			{
				size = end - position;
			}
			if(size < header || size > end - position)
				break;
			char[] indent = new char[depth * 2];
			Arrays.fill(indent, ' ');
			dump.append(indent).append(type).append(" (").append(size).append(" bytes)");
			if(type.equals("rdrf") && size >= header + 12)
			{
				String refType = new String(data, position + header + 4, 4);
				int refSize = (int)readUint(data, position + header + 8, 4);
				int refStart = position + header + 12;
				int refEnd = (int)Math.min(refStart + refSize, position + size);
				int nul = refStart;
				while(nul < refEnd && data[nul] != 0)
					nul++;
				String ref = new String(data, refStart, nul - refStart);
				dump.append(" ").append(refType).append(" ").append(ref);
				if(refType.equals("url "))
					urls.add(ref);
			}
			dump.append('\n');
			if(CONTAINERS.contains(type))
				walk(data, position + header, (int)(position + size), depth + 1, dump, urls);
			position += size;
		}
	}

	static long readUint(byte[] data, int position, int length)
	{
		long value = 0;
		for(int i = 0; i < length; i++)
			value = (value << 8) | (data[position + i] & 0xff);
		return value;
	}
}
