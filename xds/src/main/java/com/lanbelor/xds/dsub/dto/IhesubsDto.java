package com.lanbelor.xds.dsub.dto;

import java.io.Serializable;

/**
 * A DSUB subscription (a row of the subscription table ihesubs) as the DsubManagement screen shows it.
 */
public class IhesubsDto implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The subscription id.
	 */
	private String subid = null;
	/**
	 * The filter value of the subscription (the patient id).
	 */
	private String patid = null;
	/**
	 * The subscription time, yyyyMMddHHmmss.
	 */
	private String sdatetime = null;
	/**
	 * The consumer reference (the notification recipient's address).
	 */
	private String curl = null;
	/**
	 * The ad-hoc query of the subscription; null until it has been loaded (EhrRS_DsubManagementGwtModule.getAdhocQuery).
	 */
	private String adquery = null;
	/**
	 * The termination time of the subscription, yyyy-MM-ddTHH:mm:ss.SSSZ.
	 */
	private String stopdt = null;
	/**
	 * The subscription reference.
	 */
	private String changeurl = null;
	/**
	 * The topic expression.
	 */
	private String subpol = null;

	public IhesubsDto()
	{
	}

	public String getSubid()
	{
		return subid;
	}

	public void setSubid(String subid)
	{
		this.subid = subid;
	}

	public String getPatid()
	{
		return patid;
	}

	public void setPatid(String patid)
	{
		this.patid = patid;
	}

	public String getSdatetime()
	{
		return sdatetime;
	}

	public void setSdatetime(String sdatetime)
	{
		this.sdatetime = sdatetime;
	}

	public String getCurl()
	{
		return curl;
	}

	public void setCurl(String curl)
	{
		this.curl = curl;
	}

	public String getAdquery()
	{
		return adquery;
	}

	public void setAdquery(String adquery)
	{
		this.adquery = adquery;
	}

	public String getStopdt()
	{
		return stopdt;
	}

	public void setStopdt(String stopdt)
	{
		this.stopdt = stopdt;
	}

	public String getChangeurl()
	{
		return changeurl;
	}

	public void setChangeurl(String changeurl)
	{
		this.changeurl = changeurl;
	}

	public String getSubpol()
	{
		return subpol;
	}

	public void setSubpol(String subpol)
	{
		this.subpol = subpol;
	}
}
