package com.lanbelor.xds.parser.obj.values;

/**
 * A metadata value of an XDS object.
 */
public abstract class XdsValue
{
	/**
	 * The value (null when the object has none).
	 */
	public abstract Object value();

	@Override
	public String toString()
	{
		return String.valueOf(value());
	}
}
