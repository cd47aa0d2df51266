package com.lanbelor.xds.query.stored.parameter;

import java.io.Serializable;

/**
 * A code with its coding scheme, as a code parameter of a stored query takes it (the value
 * "code^^^scheme" of a $XDSDocumentEntryClassCode, ... slot).
 */
public class CodeSchema implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String	code	= null;
	private String	schema	= null;

	public CodeSchema(String code, String schema)
	{
		this.code	= code;
		this.schema	= schema;
	}

	public String getCode()
	{
		return code;
	}

	public String getSchema()
	{
		return schema;
	}
}
