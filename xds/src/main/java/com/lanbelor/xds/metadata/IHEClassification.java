package com.lanbelor.xds.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A coded value of the XDS metadata (ebRIM Classification: classCode, typeCode, formatCode,
 * eventCodeList, ...): the code (nodeRepresentation), its display name (the Classification's Name)
 * and the coding scheme (the "codingScheme" slot, which may hold more than one value).
 */
public class IHEClassification implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String			nodeRepresentation	= null;
	private String			value				= null;
	private List<String>	schema				= null;

	public IHEClassification(String nodeRepresentation, String value, String schema)
	{
		this.nodeRepresentation	= nodeRepresentation;
		this.value				= value;
		this.schema				= new ArrayList<String>();
		this.schema.add(schema);
	}

	public IHEClassification(String nodeRepresentation, String value, List<String> schema)
	{
		this.nodeRepresentation	= nodeRepresentation;
		this.value				= value;
		this.schema				= schema;
	}

	/**
	 * @return the code
	 */
	public String getNodeRepresentation()
	{
		return nodeRepresentation;
	}

	/**
	 * @return the display name
	 */
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * @return the values of the codingScheme slot
	 */
	public List<String> getSchema()
	{
		return schema;
	}

	public void setSchema(List<String> schema)
	{
		this.schema = schema;
	}

	@Override
	public String toString()
	{
		return "IHEClassification [code=" + nodeRepresentation + ", display=" + value + ", schema=" + schema + "]";
	}
}
