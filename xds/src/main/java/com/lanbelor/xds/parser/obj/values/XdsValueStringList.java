/*
 * Wraps the values of a multi-valued slot; value() hands back the list given to the constructor.
 */
package com.lanbelor.xds.parser.obj.values;

import java.util.List;

/**
 * The values of a multi-valued slot.
 */
public class XdsValueStringList extends XdsValue
{
	private final List<String> values;

	public XdsValueStringList(List<String> values)
	{
		this.values = values;
	}

	@Override
	public List<String> value()
	{
		return values;
	}
}
