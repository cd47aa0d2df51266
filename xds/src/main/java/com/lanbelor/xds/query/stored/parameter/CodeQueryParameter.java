package com.lanbelor.xds.query.stored.parameter;

import java.io.Serializable;

/**
 * A code parameter of a stored query (classCode, typeCode, eventCodeList, ...): the codes asked
 * for and how they combine ("or": any of them, "and": all of them).
 */
public class CodeQueryParameter implements Serializable
{
	private static final long serialVersionUID = 1L;

	private CodeSchema[]	codes		= null;
	private String			combination	= null;

	public CodeQueryParameter(CodeSchema[] codes, String combination)
	{
		this.codes			= codes;
		this.combination	= combination;
	}
}
