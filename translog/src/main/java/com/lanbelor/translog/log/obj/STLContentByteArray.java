package com.lanbelor.translog.log.obj;

import com.lanbelor.translog.log.msg.STL;

/**
 * @name				STLContentByteArray
 * @description			raw bytes as content, stored as they are
 */
public class STLContentByteArray extends STLContent<byte[]>
{
	public STLContentByteArray(byte[] content, String description)
	{
		super(content, description);
	}

	protected byte[] write(STL msg)
	{
		return this.content == null ? new byte[0] : this.content;
	}

	public byte[] read(byte[] out)
	{
		return out;
	}

	public String getType()
	{
		return STLContentTypes.ByteArray.name();
	}
}
