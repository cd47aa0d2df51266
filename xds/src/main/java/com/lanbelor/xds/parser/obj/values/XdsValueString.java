package com.lanbelor.xds.parser.obj.values;

/**
 * A single text value (an attribute, an external identifier, a single slot value).
 */
public class XdsValueString extends XdsValue
{
	private String value;

	public XdsValueString(String value)
	{
		this.value = value;
	}

	@Override
	public String value()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
