package com.cmcc.mv.cs.iutil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * The picture pack archive (".pak") that the server sends gzipped. All numbers are big-endian:
 *
 * <pre>
 * int   count                   number of entries
 * count times:
 *   byte[64] name               UTF-8, padded with zeros
 *   int      offset             of the entry's data, from the start of the file
 *   int      size               of the entry's data
 * the entries' data
 * </pre>
 */
public class PakUtil
{
	public static final int NAME_LENGTH = 64;

	/**
	 * @return element 0 the number of entries (Integer), element 1 the entries
	 *         (PakFileTable[])
	 */
	public Vector showPakFileInfo(File pak) throws IOException
	{
		DataInputStream in = new DataInputStream(new FileInputStream(pak));
		try
		{
			long length = pak.length();
			int count = in.readInt();
			if (count < 0 || 4L + (long) count * (NAME_LENGTH + 8) > length)
			{
				throw new IOException("not a pak: " + pak);
			}
			PakFileTable[] table = new PakFileTable[count];
			for (int i = 0; i < count; i++)
			{
				byte[] name = new byte[NAME_LENGTH];
				in.readFully(name);
				long offset = in.readInt() & 0xFFFFFFFFL;
				long size = in.readInt() & 0xFFFFFFFFL;
				if (offset + size > length)
				{
					throw new IOException("pak entry out of file: " + new String(name, "UTF-8").trim());
				}
				table[i] = new PakFileTable(name, offset, size);
			}
			Vector info = new Vector();
			info.addElement(Integer.valueOf(count));
			info.addElement(table);
			return info;
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Writes the entry to targetDir + its name.
	 *
	 * @param overwrite whether an existing file of that name is replaced
	 */
	public void extractFileFromPak(String pakPath, String entryName, boolean overwrite, String targetDir)
			throws IOException
	{
		File pak = new File(pakPath);
		PakFileTable[] table = (PakFileTable[]) showPakFileInfo(pak).elementAt(1);
		for (PakFileTable entry : table)
		{
			if (!new String(entry.getFileName(), "UTF-8").trim().equals(entryName))
			{
				continue;
			}
			File target = new File(targetDir, entryName);
			if (target.exists() && !overwrite)
			{
				return;
			}
			if (target.getParentFile() != null)
			{
				target.getParentFile().mkdirs();
			}
			RandomAccessFile in = new RandomAccessFile(pak, "r");
			FileOutputStream out;
			try
			{
				out = new FileOutputStream(target);
			}
			catch (IOException e)
			{
				in.close();
				throw e;
			}
			try
			{
				in.seek(entry.getOffset());
				byte[] buf = new byte[4096];
				long left = entry.getSize();
				while (left > 0)
				{
					int n = in.read(buf, 0, (int) Math.min(buf.length, left));
					if (n < 0)
					{
						throw new IOException("pak truncated: " + entryName);
					}
					out.write(buf, 0, n);
					left -= n;
				}
			}
			finally
			{
				in.close();
				out.close();
			}
			return;
		}
		throw new IOException("no such entry: " + entryName);
	}
}
