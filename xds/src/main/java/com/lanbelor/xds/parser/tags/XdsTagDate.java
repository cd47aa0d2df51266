/*
 * Reads the slot whose name is given at construction and turns its first value into a date value;
 * slotName reports that same name.
 */
package com.lanbelor.xds.parser.tags;

import com.lanbelor.xds.parser.obj.XdsTag;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The (first) value of a slot as a point in time (HL7 DTM).
 */
public class XdsTagDate extends XdsTag<XdsValueDate>
{
	private final String name;

	public XdsTagDate(String id, String name)
	{
		super(id);
		this.name = name;
	}

	@Override
	public String slotName()
	{
		return name;
	}

	@Override
	protected XdsValueDate parse(Element registryObject)
	{
		XdsValueStringList slot = XdsTag.slotValueList(registryObject, name);
		List<String> values = slot != null ? slot.value() : null;
		// A missing list or an empty one gives null; of several values only the first is parsed.
		return values != null && !values.isEmpty() ? new XdsValueDate(values.get(0)) : null;
	}

	@Override
	protected XdsValueDate empty()
	{
		// Unlike parse, which can return null, this gives a value object whose text and date are
		// both null.
		return new XdsValueDate(null);
	}
}
