/*
 * Holds two strings, a called AET and a move AET. The constructor sets both together, and each can
 * be replaced through its setter.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

public class OrganizationAETConfiguration
{
	private String calledAET = null;
	private String moveAET = null;
	
	public OrganizationAETConfiguration(String calledAET, String moveAET)
	{
		this.calledAET = calledAET;
		this.moveAET = moveAET;
	}
	public String getCalledAET()
	{
		return calledAET;
	}
	public void setCalledAET(String calledAET)
	{
		this.calledAET = calledAET;
	}
	public String getMoveAET()
	{
		return moveAET;
	}
	public void setMoveAET(String moveAET)
	{
		this.moveAET = moveAET;
	}
}
