package com.lanbelor.translog.log.obj;

/**
 * @name				STLRequestSize
 * @description			the size in bytes of a request a transaction sent
 */
public class STLRequestSize
{
	private final long size;

	public STLRequestSize(long size)
	{
		this.size = size;
	}

	public long value()
	{
		return this.size;
	}

	@Override
	public String toString()
	{
		return this.size + " bytes";
	}
}
