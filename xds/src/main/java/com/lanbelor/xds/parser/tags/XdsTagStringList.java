package com.lanbelor.xds.parser.tags;

import com.lanbelor.xds.parser.obj.XdsTag;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

import org.w3c.dom.Element;

/**
 * A multi-valued metadata attribute known by its name only (for example a private slot): its
 * values are read by the given reader.
 */
public class XdsTagStringList extends XdsTag<XdsValueStringList>
{
	private final String name;
	private final XdsTagReader<XdsValueStringList> reader;

	public XdsTagStringList(String id, String name, XdsTagReader<XdsValueStringList> reader)
	{
		super(id);
		this.name = name;
		this.reader = reader;
	}

	@Override
	protected XdsValueStringList parse(Element registryObject)
	{
		return reader.read(registryObject, name);
	}
}
