/*
 * Both fields are process-wide statics that any thread reads and writes with no locking.
 */
package com.android.AtomOptimize_android;

/**
 * The URL of the video being played, shared by the probe, the players and AtomOptimize_android,
 * and the origin file's length as RangeDownloader last learned it.
 */
public class StaticUrlClass
{
	public static String url = "";
	public static long mediaFileLength = 0L;
}
