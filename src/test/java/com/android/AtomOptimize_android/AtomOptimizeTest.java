/*
 * Checks the probe, the verification results and both output methods against fixture MP4s, one of
 * them served over HTTP by the stub server and the same file read from disk. Helpers rebuild the
 * expected fast-start layout and collect stco and co64 offsets, so each check compares raised
 * offsets and the sample bytes they point at. Small atoms built in memory cover the 64-bit mdat
 * size, the missing ftyp and co64 tables.
 */
package com.android.AtomOptimize_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.elrelix.videoprobeAndplay.VideoLinkProbe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/** The fast-start probe and optimizer, over HTTP and on files. */
public class AtomOptimizeTest
{
	/**
	 * The stub server's host; LOCAL_MEDIA holds the same files on disk.
	 */
	public static final String MEDIA = "http://www.mediafeeds.example/television/videos/";
	public static final String LOCAL_MEDIA = "stubs/www/television/videos/";
	/**
	 * late_moov.mp4 starts with a 28-byte ftyp, and its moov starts at byte 1200 and runs to the
	 * end of the file.
	 */
	static final int FTYP_SIZE = 28;
	static final int MOOV_POSITION = 1200;

	static byte[] lateMoov() throws Exception
	{
		return Files.readAllBytes(Paths.get(LOCAL_MEDIA + "late_moov.mp4"));
	}

	static int run(String input, int mode, int method, boolean verify, String output, AtomOptimize optimizer)
	{
		optimizer.setOld_new_method(method);
		optimizer.setmode(mode);
		optimizer.setVerification_mode(verify);
		// args[0] is never read by main; only args[1] and args[2] matter.
		return optimizer.main(new String[] {"test", input, output});
	}

	/**
	 * Big-endian read of size bytes.
	 */
	static long read(byte[] data, int position, int size)
	{
		long value = 0;
		for(int i = 0; i < size; i++)
			value = (value << 8) | (data[position + i] & 0xff);
		return value;
	}

	/** Each chunk offset of every stco and co64 table in the moov, found by its type. */
	static long[] chunkOffsets(byte[] moov)
	{
		long[] offsets = new long[0];
		// Scans every byte offset for the type name instead of walking atoms. Entries start 12
		// bytes after the type: 4 of version and flags, then 4 of count.
		for(int i = 4; i + 8 <= moov.length; i++)
		{
			String type = new String(moov, i, 4);
			int entrySize = type.equals("stco") ? 4 : type.equals("co64") ? 8 : 0;
			for(int entry = 0; entrySize > 0 && entry < read(moov, i + 8, 4); entry++)
			{
				offsets = Arrays.copyOf(offsets, offsets.length + 1);
				offsets[offsets.length - 1] = read(moov, i + 12 + entry * entrySize, entrySize);
			}
		}
		return offsets;
	}

	/** The moved moov's chunks find the same sample bytes in output as the old ones in input. */
	static void assertChunksMoved(byte[] input, byte[] oldMoov, byte[] output, byte[] newMoov)
	{
		long[] before = chunkOffsets(oldMoov);
		long[] after = chunkOffsets(newMoov);
		assertTrue(before.length > 0);
		assertEquals(before.length, after.length);
		for(int i = 0; i < before.length; i++)
		{
			// Each offset rises by exactly the moov's length, and the first two bytes it points at
			// are unchanged.
			assertEquals(before[i] + newMoov.length, after[i]);
			assertEquals(input[(int) before[i]], output[(int) after[i]]);
			assertEquals(input[(int) before[i] + 1], output[(int) after[i] + 1]);
		}
	}

	@Test
	public void probePicksTheOptimizerForAMoovAfterItsMdat()
	{
		StaticUrlClass.url = MEDIA + "late_moov.mp4";
		assertEquals(555, VideoLinkProbe.verify_for_atom_opt());
		assertEquals(2, VideoLinkProbe.ProbeVideoAndProvideCallerActivityId());
	}

	@Test
	public void verificationTellsFastStartAndWhatIsNoMp4() throws Exception
	{
		// Mode 1 reads over HTTP. With verify set, only the top-level walk runs.
		assertEquals(0, run(MEDIA + "faststart.mp4", 1, 2, true, "", new AtomOptimize()));
		// A web page and a name the stub server lacks both give -1.
		assertEquals(-1, run("http://www.tvmaker.example/television/help_lite.html", 1, 2, true, "", new AtomOptimize()));
		assertEquals(-1, run(MEDIA + "missing.mp4", 1, 2, true, "", new AtomOptimize()));
		File text = File.createTempFile("notmp4", ".txt");
		Files.writeString(text.toPath(), "no atoms in here, only text that runs long enough");
		// The text's first four bytes, read as a size, far exceed the file, so the walk gives -1.
		assertEquals(-1, run(text.getPath(), 0, 1, true, "", new AtomOptimize()));
		StaticUrlClass.url = MEDIA + "faststart.mp4";
		// A fast-start file gives probe answer 1, the direct player.
		assertEquals(1, VideoLinkProbe.ProbeVideoAndProvideCallerActivityId());
	}

	@Test
	public void httpOptimizerKeepsFtypAndTheMoovWithRaisedOffsetsInMemory() throws Exception
	{
		byte[] input = lateMoov();
		File output = new File(Files.createTempDirectory("fast").toFile(), "out.mp4");
		AtomOptimize optimizer = new AtomOptimize();
		// Method 2 keeps everything in memory: no file is written, as the last check confirms.
		assertEquals(555, run(MEDIA + "late_moov.mp4", 1, 2, false, output.getPath(), optimizer));
		assertEquals(MEDIA + "late_moov.mp4", StaticUrlClass.url);
		assertArrayEquals(Arrays.copyOf(input, FTYP_SIZE), optimizer.ftyp_atom);
		assertEquals(FTYP_SIZE, optimizer.ftyp_atom_size.intValue());
		assertEquals(FTYP_SIZE, optimizer.start_offset.intValue());
		assertEquals(MOOV_POSITION - 1, optimizer.last_offset.intValue());
		assertEquals(input.length - MOOV_POSITION, optimizer.moov_atom_size.intValue());
		byte[] oldMoov = Arrays.copyOfRange(input, MOOV_POSITION, input.length);
		// The expected file is rebuilt from the input and the patched moov, for comparing chunk
		// positions.
		byte[] fastStart = fastStartOf(input, optimizer.moov_atom, FTYP_SIZE, MOOV_POSITION);
		assertChunksMoved(input, oldMoov, fastStart, optimizer.moov_atom);
		assertFalse(output.exists());
	}

	/** A connection whose every read fails, as after a reset. */
	public static InputStream resetConnection()
	{
		return new InputStream()
		{
			@Override
			public int read() throws IOException
			{
				throw new IOException("connection reset");
			}
		};
	}

	@Test(timeout = 20000)
	public void rangeDownloaderClosesEachConnectionAndEndsOnFailedReads() throws Exception
	{
		// A colon in the query of a URL without a port is no port.
		RangeDownloader downloader = new RangeDownloader(MEDIA + "late_moov.mp4?at=10:00");
		assertEquals(lateMoov().length, downloader.length());
		Socket first = downloader.requestSocket;
		byte[] data = new byte[8];
		assertEquals(8, downloader.read(data, 0, 0, 8));
		assertArrayEquals(Arrays.copyOf(lateMoov(), 8), data);
		// The connection used for a range read is closed once the read finishes.
		assertTrue(first.isClosed());
		// The reset stream has to make consume_Header return; the timeout fails the run if it
		// never does.
		downloader.consume_Header(resetConnection());
		HttpFile file = new HttpFile().createFile(MEDIA + "late_moov.mp4", "r");
		// Nothing listens on port 1, so the read returns 0 bytes instead of throwing.
		file.file_r.port_connect = 1; // the origin is gone after the file was opened
		assertEquals(0, file.read(data, 8));
	}

	static byte[] fastStartOf(byte[] input, byte[] moov, int start, int moovPosition)
	{
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Expected layout: the input up to start, then the moov, then the input from start up to
		// the moov's old position.
		file.write(input, 0, start);
		file.write(moov, 0, moov.length);
		file.write(input, start, moovPosition - start);
		return file.toByteArray();
	}

	@Test
	public void localOptimizerWritesTheFastStartFile() throws Exception
	{
		byte[] input = lateMoov();
		File output = new File(Files.createTempDirectory("fast").toFile(), "evening.mp4");
		AtomOptimize optimizer = new AtomOptimize();
		assertEquals(555, run(LOCAL_MEDIA + "late_moov.mp4", 0, 1, false, output.getPath(), optimizer));
		byte[] written = Files.readAllBytes(output.toPath());
		assertArrayEquals(fastStartOf(input, optimizer.moov_atom, FTYP_SIZE, MOOV_POSITION), written);
		assertChunksMoved(input, Arrays.copyOfRange(input, MOOV_POSITION, input.length), written, optimizer.moov_atom);
	}

	static byte[] atom(String type, byte[]... parts)
	{
		int size = 8;
		for(byte[] part : parts)
			size += part.length;
		// A 32-bit size that counts the 8-byte header, then the type, then the children.
		ByteBuffer atom = ByteBuffer.allocate(size).putInt(size).put(type.getBytes());
		for(byte[] part : parts)
			atom.put(part);
		return atom.array();
	}

	static byte[] table(String type, int entrySize, long... offsets)
	{
		// Version and flags are 0, followed by the entry count.
		ByteBuffer entries = ByteBuffer.allocate(8 + offsets.length * entrySize).putInt(0).putInt(offsets.length);
		for(long offset : offsets)
		{
			if(entrySize == 4)
				entries.putInt((int) offset);
			else
				entries.putLong(offset);
		}
		return atom(type, entries.array());
	}

	@Test
	public void largeMdatWithoutFtypAndCo64TablesAreMovedToo() throws Exception
	{
		byte[] payload = new byte[64];
		for(int i = 0; i < payload.length; i++)
			payload[i] = (byte) (i * 7 + 1);
		// Size 1 with a 64-bit size of 80 (a 16-byte header and a 64-byte payload), so the offsets
		// 16, 24, 40 and 70 all fall inside the payload.
		byte[] mdat = ByteBuffer.allocate(16 + payload.length).putInt(1).put("mdat".getBytes())
				.putLong(16 + payload.length).put(payload).array();
		// mvhd is skipped by size, and the tables sit under trak, mdia, minf and stbl, the path
		// patchChildren descends.
		byte[] moov = atom("moov", atom("mvhd", new byte[12]), atom("trak", atom("mdia", atom("minf",
				atom("stbl", table("stco", 4, 16, 24), table("co64", 8, 40, 70))))));
		byte[] input = ByteBuffer.allocate(mdat.length + moov.length).put(mdat).put(moov).array();
		File dir = Files.createTempDirectory("large").toFile();
		File in = new File(dir, "in.mp4");
		Files.write(in.toPath(), input);
		File out = new File(dir, "out.mp4");

		AtomOptimize optimizer = new AtomOptimize();
		assertEquals(555, run(in.getPath(), 0, 1, false, out.getPath(), optimizer));
		// With no ftyp the output is the moov followed by the whole mdat, so start is 0.
		assertEquals(0, optimizer.ftyp_atom_size.intValue());
		assertEquals(0, optimizer.ftyp_atom.length);
		byte[] written = Files.readAllBytes(out.toPath());
		assertArrayEquals(fastStartOf(input, optimizer.moov_atom, 0, mdat.length), written);
		assertChunksMoved(input, moov, written, optimizer.moov_atom);
		// Two stco and two co64 entries, all four raised.
		assertEquals(4, chunkOffsets(optimizer.moov_atom).length);
	}
}
