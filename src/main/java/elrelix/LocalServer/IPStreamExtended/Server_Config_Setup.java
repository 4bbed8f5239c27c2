/*
 * Runs a one-connection-per-thread HTTP server on the loopback port 8009. Each request's Range
 * header is parsed, and the total length is computed from the AtomOptimize_android.m_AtomOptimize
 * fields. Each response body comes from My_Local_InputStream. The optimizer must have filled those
 * fields before a player connects, and start and stop are synchronized so the listening socket is
 * created and closed once.
 */
package elrelix.LocalServer.IPStreamExtended;

import android.util.Log;

import com.android.AtomOptimize_android.AtomOptimize;
import com.android.AtomOptimize_android.AtomOptimize_android;
import com.android.AtomOptimize_android.MyDebug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The local http server the players read from: http://localhost:8009/a2songdummy serves the
 * fast-start file, the ftyp and patched moov from AtomOptimize_android.m_AtomOptimize followed by
 * the media data that My_Local_InputStream fetches from the origin. Range requests are answered
 * with 206.
 */
public class Server_Config_Setup
{
	static final int SERVER_PORT = 8009;
	static Server_Config_Setup obj_Server_Config_Setup = null;
	ServerSocket serverSocket = null;
	Thread acceptThread = null;

	/**
	 * A lazily created, synchronized singleton, so every caller shares one server.
	 */
	public static synchronized Server_Config_Setup get_Server_Config_Setup()
	{
		if(obj_Server_Config_Setup == null)
			obj_Server_Config_Setup = new Server_Config_Setup();
		return obj_Server_Config_Setup;
	}

	public synchronized void startMyLocalHttpServer()
	{
		// A second start while running does nothing.
		if(serverSocket != null)
			return;
		try
		{
			final ServerSocket listening = new ServerSocket();
			// Reuse lets a restart bind the port again while connections from the previous run
			// linger.
			listening.setReuseAddress(true);
			// Bound to localhost only, so only this device's players can connect.
			listening.bind(new InetSocketAddress(InetAddress.getByName("localhost"), SERVER_PORT));
			// Set only after a successful bind, so a failed start leaves serverSocket null and a
			// later call tries again.
			serverSocket = listening;
			acceptThread = new Thread(new Runnable()
			{
				public void run()
				{
					acceptConnections(listening);
				}
			});
			acceptThread.start();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public synchronized void stopMyLocalHttpServer()
	{
		if(serverSocket == null)
			return;
		try
		{
			// Closing the socket makes the blocked accept throw, which ends acceptConnections.
			serverSocket.close();
			// the port is free only once the blocked accept has given the socket up
			acceptThread.join();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		serverSocket = null;
	}

	private void acceptConnections(ServerSocket listening)
	{
		// An accept failure after close is logged, and the loop check then ends the thread.
		while(!listening.isClosed())
		{
			try
			{
				final Socket connection = listening.accept();
				new Thread(new Runnable()
				{
					public void run()
					{
						serve(connection);
					}
				}).start();
			}
			catch(IOException e)
			{
				if(MyDebug.debug)
					Log.i("Server_Config_Setup", "server stopped: " + e);
			}
		}
	}

	private void serve(Socket connection)
	{
		My_Local_InputStream stream = null;
		try
		{
			// ISO-8859-1 maps each byte to one char, so header bytes pass unchanged.
			BufferedReader request = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
			String line = request.readLine();
			String range = null;
			// Headers end at the first blank line; the request body is never read.
			while((line != null) && (line.length() > 0))
			{
				if(line.toLowerCase().startsWith("range:"))
					range = line.substring(line.indexOf(':') + 1).trim();
				line = request.readLine();
			}
			AtomOptimize atoms = AtomOptimize_android.m_AtomOptimize;
			// Output length = ftyp + moov + media region. Example: ftyp 28 and moov at 1200 of
			// size S give 28 + S + (1199 + 1 - 28) = 1200 + S, the input's own length.
			long total = atoms.ftyp_atom_size.longValue() + atoms.moov_atom_size.longValue()
					+ atoms.last_offset.longValue() + 1 - atoms.start_offset.longValue();
			long start = 0;
			long end = total - 1;
			boolean isRange = (range != null) && range.startsWith("bytes=");
			if(isRange)
			{
				// The -1 limit keeps a trailing empty part. Example: bytes=100- gives ["100", ""],
				// so end stays total - 1; with a total of 5000 the reply is 206 for bytes
				// 100-4999/5000 with a Content-Length of 4900.
				String[] bounds = range.substring("bytes=".length()).split("-", -1);
				start = Long.parseLong(bounds[0].trim());
				if(bounds[1].trim().length() > 0)
					end = Math.min(end, Long.parseLong(bounds[1].trim()));
			}
			OutputStream out = connection.getOutputStream();
			String header = isRange ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + total
					: "HTTP/1.1 200 OK";
			header += "\r\nContent-Type: video/mp4\r\nAccept-Ranges: bytes\r\nContent-Length: " + (end - start + 1)
					+ "\r\nConnection: close\r\n\r\n";
			out.write(header.getBytes("ISO-8859-1"));
			stream = new My_Local_InputStream();
			stream.setup_Array_From_OptFtypMOOVAtomArrays(isRange, start, end);
			byte[] buffer = new byte[8192];
			long remaining = end - start + 1;
			// Stops early when the stream runs dry, so the body can be shorter than the declared
			// Content-Length.
			while(remaining > 0)
			{
				int nRead = stream.read(buffer, 0, (int)Math.min(buffer.length, remaining));
				if(nRead <= 0)
					break;
				out.write(buffer, 0, nRead);
				remaining -= nRead;
			}
			out.flush();
		}
		catch(Exception e)
		{
			if(MyDebug.debug)
				Log.i("Server_Config_Setup", "connection ended: " + e);
		}
		finally
		{
			// The stream's connections and the socket are closed whether the copy finished or
			// failed.
			if(stream != null)
				stream.closeanyconnections();
			try
			{
				connection.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
