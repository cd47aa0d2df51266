package com.lanbelor.translog.log.obj;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import com.lanbelor.translog.log.msg.STL;

/**
 * @name				STLException
 * @description			an exception as content, written as its stack trace; the description defaults to the
 * 						exception's message
 */
public class STLException extends STLContent<Throwable>
{
	public STLException(Throwable content)
	{
		this(content, content == null ? null : content.toString());
	}

	public STLException(Throwable content, String description)
	{
		super(content, description);
	}

	protected byte[] write(STL msg)
	{
		if (this.content == null)
			return new byte[0];
		StringWriter sw = new StringWriter();
		this.content.printStackTrace(new PrintWriter(sw));
		return sw.toString().getBytes(StandardCharsets.UTF_8);
	}

	public Throwable read(byte[] out)
	{
		return null;
	}

	public String getType()
	{
		return STLContentTypes.Exception.name();
	}
}
