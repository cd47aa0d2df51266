/*
 * Holds one coded metadata value: the code, its display name and the list of its coding schemes,
 * each settable after construction, while the no-argument constructor leaves all three null.
 */
package com.lanbelor.xds.parser.obj.values;

import java.util.List;

/**
 * A coded value (classification): the code (node representation), its display name and its coding
 * schemes.
 */
public class XdsValueClassification extends XdsValue
{
	private String nodeRepresentation;
	private String value;
	private List<String> schemas;

	public XdsValueClassification()
	{
	}

	public XdsValueClassification(String nodeRepresentation, String value, List<String> schemas)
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
		// Returns the code rather than the display name kept in the value field, so the inherited
		// toString prints the code.
		return nodeRepresentation;
	}

	public String getNodeRepresentation()
	{
		return nodeRepresentation;
	}

	public void setNodeRepresentation(String nodeRepresentation)
	{
		this.nodeRepresentation = nodeRepresentation;
	}

	/**
	 * The display name.
	 */
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public List<String> getSchemas()
	{
		return schemas;
	}

	public void setSchemas(List<String> schemas)
	{
		this.schemas = schemas;
	}
}
