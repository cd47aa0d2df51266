package com.lanbelor.xds.parser.obj;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueString;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A registry object of a query response: its metadata values by tag id, read from the ebXML
 * element with the tags of its kind. The values may be replaced in the tag map.
 */
public abstract class XdsObjBase
{
	private final Map<String, XdsValue> tagMap = new LinkedHashMap<String, XdsValue>();

	protected XdsObjBase(Element registryObject, List<XdsTag<?>> tags)
	{
		if (registryObject != null)
		{
			for (XdsTag<?> tag : tags)
			{
				XdsValue v = tag.parse(registryObject);
				if (v != null) tagMap.put(tag.getId(), v);
			}
		}
	}

	public Map<String, XdsValue> getTagMap()
	{
		return tagMap;
	}

	/**
	 * The value of the tag; a value holding null when the object has none.
	 */
	@SuppressWarnings("unchecked")
	public <V extends XdsValue> XdsValue getValue(XdsTag<V> tag) throws SException
	{
		V v = tag.read(this, false);
		return v != null ? v : new XdsValueString(null);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + tagMap;
	}
}
