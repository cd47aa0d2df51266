package com.lanbelor.xds.parser.obj.values;

/**
 * A value of any kind (for example all the slots of an object).
 */
public class XdsValueObj<T> extends XdsValue
{
	private final T value;

	public XdsValueObj(T value)
	{
		this.value = value;
	}

	@Override
	public T value()
	{
		return value;
	}
}
