/*
 * Three process-wide statics shared with no locking; the stream range is 0 to 0 until it is
 * assigned.
 */
package elrelix.LocalServer.IPStreamExtended;

/**
 * What the local stream server serves: the origin URL that My_Local_InputStream fetches the media
 * data from, and the stream range that PlayListActivity sets.
 */
public class MyData_Engine
{
	public static String URL_TO_PROCESS = "";
	public static long STREAM_START_LOC = 0;
	public static long STREAM_END_LOC = 0;
}
