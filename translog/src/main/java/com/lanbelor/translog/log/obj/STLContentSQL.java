package com.lanbelor.translog.log.obj;

/**
 * @name				STLContentSQL
 * @description			an SQL statement as content
 */
public class STLContentSQL extends STLContentString
{
	public STLContentSQL(String sql, String description)
	{
		super(sql, description);
	}

	public String getType()
	{
		return STLContentTypes.SQL.name();
	}
}
