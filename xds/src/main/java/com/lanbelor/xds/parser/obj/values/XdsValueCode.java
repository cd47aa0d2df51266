package com.lanbelor.xds.parser.obj.values;

import java.util.List;

/**
 * A coded value (classification): the code (node representation), its display name and its coding
 * schemes.
 */
public class XdsValueCode extends XdsValue
{
	private final String nodeRepresentation;
	private final String value;
	private final List<String> schemas;

	public XdsValueCode(String nodeRepresentation, String value, List<String> schemas)
	{
		this.nodeRepresentation = nodeRepresentation;
		this.value = value;
		this.schemas = schemas;
	}

	/**
	 * The code.
	 */
	@Override
	public String value()
	{
		return nodeRepresentation;
	}

	public String getNodeRepresentation()
	{
		return nodeRepresentation;
	}

	/**
	 * The display name.
	 */
	public String getValue()
	{
		return value;
	}

	public List<String> getSchemas()
	{
		return schemas;
	}
}
