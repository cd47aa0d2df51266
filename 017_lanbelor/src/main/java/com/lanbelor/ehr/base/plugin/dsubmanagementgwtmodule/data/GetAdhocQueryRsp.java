/*
 * Serializable carrier of the ad-hoc query text the handler returned, set by the constructor; the
 * no-argument constructor leaves it null.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;

/**
 * The ad-hoc query of a subscription (EhrRS_DsubManagementGwtModule.getAdhocQuery).
 */
public class GetAdhocQueryRsp implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String adhocQuery;

	public GetAdhocQueryRsp()
	{
	}

	public GetAdhocQueryRsp(String adhocQuery)
	{
		this.adhocQuery = adhocQuery;
	}

	public String getAdhocQuery()
	{
		return adhocQuery;
	}
}
