/*
 * Carries a check request made of a session, an application and a time, each a reference value
 * that can stay null. It extends EhrRequestBase directly, not SDSRqBase, so it holds no store
 * area. The constructor sets all three values, the setters replace them one at a time, and
 * toString appends them to the base request text.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class SDSCheckRq extends EhrRequestBase
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private String sessionForCheck = null;
	private String applicationForCheck = null;
	/**
	 * Boxed Long, so the time can be null when none is given, and getTimeForCheck returns it boxed
	 * as well.
	 */
	private Long timeForCheck = null;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------
	public SDSCheckRq(String sessionForCheck, String applicationForCheck, Long timeForCheck)
	{
		this.sessionForCheck = sessionForCheck;
		this.applicationForCheck = applicationForCheck;
		this.timeForCheck = timeForCheck;
	}
	
	//-------------------------------------------
	// Functionality.
	//-------------------------------------------
	@Override
	public String toString()
	{
		// Fields are written in a different order from the constructor's parameters: application
		// first, then session, then time, each followed by a comma.
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("applicationForCheck= " + applicationForCheck +  ", ");
		sb.append("sessionForCheck= " + sessionForCheck + ",");
		sb.append("timeForCheck= " + timeForCheck + ",");
		sb.append("\n");
		
		
		return sb.toString();
	}
	
	//-------------------------------------------
	// Get & Set.
	//-------------------------------------------
	public String getSessionForCheck()
	{
		return sessionForCheck;
	}

	public void setSessionForCheck(String sessionForCheck)
	{
		this.sessionForCheck = sessionForCheck;
	}

	public String getApplicationForCheck()
	{
		return applicationForCheck;
	}

	public void setApplicationForCheck(String applicationForCheck)
	{
		this.applicationForCheck = applicationForCheck;
	}

	public Long getTimeForCheck()
	{
		return timeForCheck;
	}

	public void setTimeForCheck(Long timeForCheck)
	{
		this.timeForCheck = timeForCheck;
	}
}
