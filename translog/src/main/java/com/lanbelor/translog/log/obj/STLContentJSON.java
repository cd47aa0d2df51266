/*
 * Stores a JSON object content as the UTF-8 bytes of its text, and parses such bytes back into an
 * object.
 */
package com.lanbelor.translog.log.obj;

import java.nio.charset.StandardCharsets;

import com.lanbelor.json.JSONObject;
import com.lanbelor.translog.log.msg.STL;

/**
 * @name				STLContentJSON
 * @description			a JSON object content, stored as its text in UTF-8
 */
public class STLContentJSON extends STLContent<JSONObject>
{
	public STLContentJSON(JSONObject content, String description)
	{
		super(content, description);
	}

	protected byte[] write(STL msg)
	{
		// A null content writes as zero bytes, not as the text null.
		return this.content == null ? new byte[0] : this.content.toString().getBytes(StandardCharsets.UTF_8);
	}

	public JSONObject read(byte[] out)
	{
		return new JSONObject(new String(out, StandardCharsets.UTF_8));
	}

	public String getType()
	{
		// Reports the plain text kind, because STLContentTypes has no JSON kind of its own.
		return STLContentTypes.String.name();
	}
}
