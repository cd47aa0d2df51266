package com.lanbelor.xds.parser.obj.values;

/**
 * A metadata value of an XDS object.
 */
public abstract class XdsValue
{
	private Object xmlRef = null;

	/**
	 * The value (null when the object has none).
	 */
	public abstract Object value();

	/**
	 * The XML node the value was read from (a slot, a classification), null when it was not read
	 * from XML.
	 */
	public Object getXmlRef()
	{
		return xmlRef;
	}

	public XdsValue setXmlRef(Object xmlRef)
	{
		this.xmlRef = xmlRef;
		return this;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value());
	}
}
