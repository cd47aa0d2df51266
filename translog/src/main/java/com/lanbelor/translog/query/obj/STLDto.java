package com.lanbelor.translog.query.obj;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * @name				STLDto
 * @description			one log of the store: its tags (key, e.g. "ID", "CD", "ACT", to a value, or to several
 * 						values for a multi tag such as the log levels "LV" and the buffer references "BREF", which
 * 						are "id|*|level|*|type|*|contentType|*|description") and the segment it was found in
 */
public class STLDto implements Serializable
{
	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, String> stringTags = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String[]> tags = new LinkedHashMap<String, String[]>();
	private STLSegmentInfo segRef = null;

	public void addStringTag(String key, String value)
	{
		this.stringTags.put(key, value);
	}

	public void addMultiTag(String key, String[] values)
	{
		this.tags.put(key, values);
	}

	/**
	 * @name				getStringTag
	 * @description			the value of a tag (the first one of a multi tag), null when the log has none
	 */
	public String getStringTag(String key)
	{
		if (this.stringTags.containsKey(key))
			return this.stringTags.get(key);
		String[] values = this.tags.get(key);
		return values == null || values.length == 0 ? null : values[0];
	}

	/**
	 * @name				get
	 * @description			the value of a tag, as getStringTag
	 */
	public String get(String key)
	{
		return getStringTag(key);
	}

	/**
	 * @name				keySet
	 * @description			the keys of the (single valued) string tags
	 */
	public Set<String> keySet()
	{
		return this.stringTags.keySet();
	}

	/**
	 * @name				getMultiTag
	 * @description			the values of a multi tag (a string tag as one value), null when the log has none
	 */
	public String[] getMultiTag(String key)
	{
		if (this.tags.containsKey(key))
			return this.tags.get(key);
		return this.stringTags.containsKey(key) ? new String[] { this.stringTags.get(key) } : null;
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
