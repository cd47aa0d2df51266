package com.lanbelor.translog.log.obj;

import java.nio.charset.StandardCharsets;

import com.lanbelor.translog.log.msg.STL;

/**
 * @name				STLContentObjToString
 * @description			any object as content, written as its toString(); it can't be read back (read gives null)
 */
public class STLContentObjToString extends STLContent<Object>
{
	public STLContentObjToString(Object content, String description)
	{
		super(content, description);
	}

	protected byte[] write(STL msg)
	{
		return String.valueOf(this.content).getBytes(StandardCharsets.UTF_8);
	}

	public Object read(byte[] out)
	{
		return null;
	}

	public String getType()
	{
		return STLContentTypes.ObjToString.name();
	}
}
