package com.lanbelor.xds.parser.tags;

import com.lanbelor.xds.parser.obj.XdsTag;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

import org.w3c.dom.Element;

/**
 * A single-valued metadata attribute known by its name only (for example a private slot): its
 * value is read by the given reader.
 */
public class XdsTagString extends XdsTag<XdsValueString>
{
	private final String name;
	private final XdsTagReader<XdsValueString> reader;

	public XdsTagString(String id, String name, XdsTagReader<XdsValueString> reader)
	{
		super(id);
		this.name = name;
		this.reader = reader;
	}

	@Override
	public String slotName()
	{
		return name;
	}

	@Override
	protected XdsValueString parse(Element registryObject)
	{
		return reader.read(registryObject, name);
	}

	@Override
	protected XdsValueString empty()
	{
		return new XdsValueString(null);
	}
}
