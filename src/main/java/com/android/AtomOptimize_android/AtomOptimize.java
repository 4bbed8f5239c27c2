/*
 * Decides whether an MP4 can be made fast-start and, if so, builds the parts of the reordered
 * file. main opens the input, then walkTopLevelAtoms records the ftyp bytes and the moov's place
 * and size. readMoovAndPatchOffsets then reads the moov and raises its chunk offsets through
 * patchChildren and patchOffsets. The results stay in the public fields, where the local server
 * reads them, and method 1 also writes them to disk with writeFastStartFile. Every read goes
 * through seekTo, read and readAt, which pick http_in or local_in, so openInput must run first.
 */
package com.android.AtomOptimize_android;

import java.math.BigInteger;

/**
 * Fast-start for MP4: moves the moov atom ahead of the media data so a player can start before
 * the whole file is there. args[1] is the input (an http URL with setmode(1), else a local path),
 * args[2] the output path that method 1 writes.
 * main returns 555 when the moov follows the mdat and is the last atom (the file can be
 * optimized), 0 when the moov is already ahead of the mdat, and -1 when the input can't be read or
 * lacks a moov or an mdat.
 */
public class AtomOptimize
{
	public static final int OPTIMIZABLE = 555;
	static final int ALREADY_FAST_START = 0;
	static final int NOT_OPTIMIZABLE = -1;

	final int SEEK_SET = 0;
	final int ATOM_PREAMBLE_SIZE = 8;
	final int COPY_BUFFER_SIZE = 65536;

	public byte[] ftyp_atom = null;
	public byte[] moov_atom = null;
	public Uint64_t ftyp_atom_size = null;
	public Uint64_t moov_atom_size = null;
	/** first byte after the ftyp atom */
	public Uint64_t start_offset = null;
	/** last byte before the moov atom */
	public Uint64_t last_offset = null;

	int old_new_method = 2;
	int mode = 0;
	boolean verification_mode = false;

	HttpFile http_in = null;
	MyFile local_in = null;

	public void setOld_new_method(int method)
	{
		old_new_method = method;
	}

	public void setmode(int arg_mode)
	{
		mode = arg_mode;
	}

	public void setVerification_mode(boolean verify)
	{
		verification_mode = verify;
	}

	public int main(String[] args)
	{
		int result = NOT_OPTIMIZABLE;
		try
		{
			openInput(args[1]);
			result = walkTopLevelAtoms();
			// Verification stops after the walk, so the moov is never read and the moov fields
			// keep what the walk set.
			if((result == OPTIMIZABLE) && !verification_mode)
			{
				readMoovAndPatchOffsets();
				// Any other method leaves the ftyp and patched moov only in the fields, and no
				// output file is created.
				if(old_new_method == 1)
					writeFastStartFile(args[2]);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any exception, including a malformed moov read, reports the input as not optimizable
			// rather than failing the caller.
			result = NOT_OPTIMIZABLE;
		}
		finally
		{
			// Runs on success and failure alike, so whichever input was opened is always released.
			closeInput();
		}
		return result;
	}

	private void openInput(String input)
	{
		if(mode == 1)
		{
			// The final URL after redirects is kept, the local stream server fetches the media
			// data from it later.
			StaticUrlClass.url = new ProcessUrl().GetFinalUrl_By_DoHeadRequest(input);
			http_in = new HttpFile().createFile(StaticUrlClass.url, "r");
		}
		else
		{
			local_in = new MyFile();
			local_in.createFile(input, "r");
		}
	}

	private void closeInput()
	{
		if(http_in != null)
			http_in.closeAll();
		if(local_in != null)
			local_in.closeAll();
	}

	private long inputSize()
	{
		// Precondition: openInput has set one of the two inputs; with neither set this throws.
		return (http_in != null) ? http_in.inputfileSize() : local_in.inputfileSize();
	}

	private void seekTo(long position)
	{
		if(http_in != null)
			http_in.seek((int)position, SEEK_SET);
		else
			local_in.seek((int)position, SEEK_SET);
	}

	private int read(byte[] data, int no_of_bytes)
	{
		return (http_in != null) ? http_in.read(data, no_of_bytes) : local_in.read(data, no_of_bytes);
	}

	/** Reads no_of_bytes at position into a new array, or null when fewer are there. */
	private byte[] readAt(long position, int no_of_bytes)
	{
		byte[] data = new byte[no_of_bytes];
		seekTo(position);
		return (read(data, no_of_bytes) == no_of_bytes) ? data : null;
	}

	/**
	 * Walks the top-level atoms: a 32-bit big-endian size and a 4-character type, a size of 1
	 * followed by a 64-bit size. Keeps the ftyp atom and the moov's place on the way.
	 */
	private int walkTopLevelAtoms()
	{
		long file_size = inputSize();
		long position = 0;
		long mdat_position = -1;
		long moov_position = -1;
		long moov_size = 0;
		String last_type = "";
		// A file with no ftyp keeps this empty array, a size of 0 and a start_offset of 0, so the
		// output then starts directly with the moov.
		ftyp_atom = new byte[0];
		ftyp_atom_size = new Uint64_t();
		start_offset = new Uint64_t();
		// A tail shorter than an 8-byte header is ignored, and the walk ends there.
		while(position + ATOM_PREAMBLE_SIZE <= file_size)
		{
			byte[] header = readAt(position, ATOM_PREAMBLE_SIZE);
			if(header == null)
				return NOT_OPTIMIZABLE;
			Uint64_t atom_size = new Uint64_t();
			atom_size.AssignToBigInt(header, 0, 4);
			String atom_type = new String(header, 4, 4);
			// A 32-bit size of 1 means the real size is the 64-bit value after the type, as in an
			// mdat written with putInt(1) and then putLong(80).
			if(atom_size.longValue() == 1)
			{
				byte[] large_size = readAt(position + ATOM_PREAMBLE_SIZE, 8);
				if(large_size == null)
					return NOT_OPTIMIZABLE;
				atom_size.AssignToBigInt(large_size, 0, 8);
			}
			long size = atom_size.longValue();
			// Rejects a size of 0 as well as any atom that runs past the end, so position always
			// advances and the loop ends.
			if((size < ATOM_PREAMBLE_SIZE) || (size > file_size - position))
				return NOT_OPTIMIZABLE; // not an MP4, or a damaged one
			// Only the first ftyp, mdat and moov count; later duplicates are stepped over.
			if(atom_type.equals("ftyp") && (ftyp_atom.length == 0))
			{
				ftyp_atom = readAt(position, (int)size);
				if(ftyp_atom == null)
					return NOT_OPTIMIZABLE;
				ftyp_atom_size.Assign(atom_size);
				start_offset.assignBigInteger(BigInteger.valueOf(position + size));
			}
			else if(atom_type.equals("mdat") && (mdat_position < 0))
				mdat_position = position;
			else if(atom_type.equals("moov") && (moov_position < 0))
			{
				moov_position = position;
				moov_size = size;
			}
			last_type = atom_type;
			position += size;
		}
		if((mdat_position < 0) || (moov_position < 0))
			return NOT_OPTIMIZABLE;
		if(moov_position < mdat_position)
			return ALREADY_FAST_START;
		// The output copies the input only up to the byte before the moov, so any atom after the
		// moov would be lost; such files are refused.
		if(!last_type.equals("moov"))
			return NOT_OPTIMIZABLE;
		moov_atom_size = new Uint64_t();
		moov_atom_size.assignBigInteger(BigInteger.valueOf(moov_size));
		last_offset = new Uint64_t();
		// Example: a moov at 1200 gives a last_offset of 1199, so the media region copied later
		// ends just before the moov.
		last_offset.assignBigInteger(BigInteger.valueOf(moov_position - 1));
		return OPTIMIZABLE;
	}

	/**
	 * Reads the moov and raises every chunk offset of its stco (32-bit) and co64 (64-bit) tables
	 * by the moov's size, since the moov now stands ahead of the media data.
	 */
	private void readMoovAndPatchOffsets()
	{
		// last_offset + 1 is the moov's own position, and the read starts with its header.
		moov_atom = readAt(last_offset.longValue() + 1, moov_atom_size.intValue());
		if(moov_atom == null)
			throw new IllegalStateException("moov atom could not be read");
		// The shift is the moov's size because the moov is inserted after the ftyp and ahead of
		// all the media, which moves every sample by exactly that many bytes.
		patchChildren(moov_atom, ATOM_PREAMBLE_SIZE, moov_atom.length, moov_atom_size.longValue());
	}

	private void patchChildren(byte[] atom, int start, int end, long shift)
	{
		int position = start;
		// A size of 1 points to a 64-bit size, and a 16-byte header follows.
		while(position + ATOM_PREAMBLE_SIZE <= end)
		{
			Uint64_t atom_size = new Uint64_t();
			atom_size.AssignToBigInt(atom, position, position + 4);
			String atom_type = new String(atom, position + 4, 4);
			int header_size = ATOM_PREAMBLE_SIZE;
			if(atom_size.longValue() == 1)
			{
				atom_size.AssignToBigInt(atom, position + 8, position + 16);
				header_size = 16;
			}
			int size = atom_size.intValue();
			// A child that is too small or runs past its parent ends the walk of this level and
			// leaves the remaining offsets as they were.
			if((size < header_size) || (size > end - position))
				return;
			// Only the containers on the path down to the sample tables are entered; every other
			// child is skipped by its size.
			if(atom_type.equals("trak") || atom_type.equals("mdia") || atom_type.equals("minf")
					|| atom_type.equals("stbl"))
				patchChildren(atom, position + header_size, position + size, shift);
			else if(atom_type.equals("stco"))
				patchOffsets(atom, position + header_size, position + size, 4, shift);
			else if(atom_type.equals("co64"))
				patchOffsets(atom, position + header_size, position + size, 8, shift);
			position += size;
		}
	}

	/** A table: version and flags, an entry count, then the entries of entry_size bytes each. */
	private void patchOffsets(byte[] atom, int table_start, int end, int entry_size, long shift)
	{
		Uint64_t count = new Uint64_t();
		count.AssignToBigInt(atom, table_start + 4, table_start + 8);
		int entry = table_start + 8;
		// Bounded by the entry count and by the table's end, so an overstated count cannot write
		// past the table.
		for(long i = 0; (i < count.longValue()) && (entry + entry_size <= end); i++)
		{
			Uint64_t offset = new Uint64_t();
			offset.AssignToBigInt(atom, entry, entry + entry_size);
			long value = offset.longValue() + shift;
			// Writes the raised value back big-endian, lowest byte last. Example: 16 + 1500 = 1516
			// in a 4-byte entry becomes 00 00 05 EC.
			for(int b = entry_size - 1; b >= 0; b--)
			{
				atom[entry + b] = (byte)value;
				value >>>= 8;
			}
			entry += entry_size;
		}
	}

	/** The fast-start file: ftyp + patched moov + input[start_offset..last_offset]. */
	private void writeFastStartFile(String output)
	{
		MyFile out = new MyFile();
		out.createFile(output, "w");
		out.write(ftyp_atom, ftyp_atom.length);
		out.write(moov_atom, moov_atom.length);
		byte[] buffer = new byte[COPY_BUFFER_SIZE];
		long position = start_offset.longValue();
		// Example: a ftyp of 28 bytes and a moov at 1200 copy bytes 28..1199, which is 1172 bytes.
		long remaining = last_offset.longValue() + 1 - position;
		seekTo(position);
		while(remaining > 0)
		{
			// A short or failed read ends the copy, so the output can then be shorter than the
			// media region.
			int nRead = read(buffer, (int)Math.min(buffer.length, remaining));
			if(nRead <= 0)
				break;
			out.write(buffer, nRead);
			remaining -= nRead;
		}
		out.closeOutFile();
	}
}
