package com.cmcc.mv.cs.iutil;

/**
 * One entry of a pak's table (see PakUtil): its name, padded with blanks or zeros to
 * PakUtil.NAME_LENGTH bytes, and where its data lies.
 */
public class PakFileTable
{
	private final byte[] fileName;

	private final long offset;

	private final long size;

	public PakFileTable(byte[] fileName, long offset, long size)
	{
		this.fileName = fileName;
		this.offset = offset;
		this.size = size;
	}

	public byte[] getFileName()
	{
		return fileName;
	}

	public long getOffset()
	{
		return offset;
	}

	public long getSize()
	{
		return size;
	}
}
