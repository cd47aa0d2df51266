package com.lanbelor.translog.query.obj;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * @name				STLDto
 * @description			one log of the store: its tags (key, e.g. "ID", "CD", "ACT", to one or more values; the
 * 						buffer references "BREF" are "id|*|level|*|type|*|contentType|*|description") and the segment
 * 						it was found in
 */
public class STLDto implements Serializable
{
	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, String[]> tags = new LinkedHashMap<String, String[]>();
	private STLSegmentInfo segRef = null;

	public void addStringTag(String key, String value)
	{
		this.tags.put(key, new String[] { value });
	}

	public void addMultiTag(String key, String[] values)
	{
		this.tags.put(key, values);
	}

	/**
	 * @name				getStringTag
	 * @description			the (first) value of a tag, null when the log has none
	 */
	public String getStringTag(String key)
	{
		String[] values = this.tags.get(key);
		return values == null || values.length == 0 ? null : values[0];
	}

	public String[] getMultiTag(String key)
	{
		return this.tags.get(key);
	}

	public LinkedHashMap<String, String[]> getMultiTags()
	{
		return this.tags;
	}

	public STLSegmentInfo getSegRef()
	{
		return this.segRef;
	}

	public void setSegRef(STLSegmentInfo segRef)
	{
		this.segRef = segRef;
	}

	@Override
	public String toString()
	{
		return "STLDto[" + getStringTag("ID") + "]";
	}
}
