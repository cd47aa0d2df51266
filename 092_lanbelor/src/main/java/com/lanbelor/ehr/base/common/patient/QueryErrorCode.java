package com.lanbelor.ehr.base.common.patient;

import java.io.Serializable;

/**
 * The code of a patient query's error (the reason the queried service gave, e.g. a detected issue),
 * with its code system.
 */
public class QueryErrorCode implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String code;
	private String codeSystem;

	public QueryErrorCode()
	{
	}

	public String getCode()
	{
		return code;
	}

	public void setCode( String code )
	{
		this.code = code;
	}

	public String getCodeSystem()
	{
		return codeSystem;
	}

	public void setCodeSystem( String codeSystem )
	{
		this.codeSystem = codeSystem;
	}

	@Override
	public String toString()
	{
		return "QueryErrorCode [code=" + code + ", codeSystem=" + codeSystem + "]";
	}
}
