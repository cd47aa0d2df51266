package com.lanbelor.translog.log.obj;

/**
 * @name				STLPatID
 * @description			a patient id (HL7 CX form) a transaction log can be found by
 */
public class STLPatID
{
	private final String patID;

	public STLPatID(String patID)
	{
		this.patID = patID;
	}

	public String value()
	{
		return this.patID;
	}

	@Override
	public String toString()
	{
		return this.patID;
	}
}
