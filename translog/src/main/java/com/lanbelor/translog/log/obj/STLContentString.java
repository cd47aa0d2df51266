/*
 * Stores a text content as its UTF-8 bytes and decodes them back. The second constructor takes one
 * of the shared descriptions by its name. STLContentSQL inherits the writing and reading and
 * changes only the type.
 */
package com.lanbelor.translog.log.obj;

import java.nio.charset.StandardCharsets;

import com.lanbelor.translog.log.msg.STL;

/**
 * @name				STLContentString
 * @description			a text content, stored as UTF-8
 */
public class STLContentString extends STLContent<String>
{
	public STLContentString(String content, String description)
	{
		super(content, description);
	}

	public STLContentString(String content, STLContentDescriptions description)
	{
		super(content, description.name());
	}

	protected byte[] write(STL msg)
	{
		// A null text writes as zero bytes, so reading those bytes back gives an empty string, not
		// null.
		return this.content == null ? new byte[0] : this.content.getBytes(StandardCharsets.UTF_8);
	}

	public String read(byte[] out)
	{
		return new String(out, StandardCharsets.UTF_8);
	}

	public String getType()
	{
		return STLContentTypes.String.name();
	}
}
