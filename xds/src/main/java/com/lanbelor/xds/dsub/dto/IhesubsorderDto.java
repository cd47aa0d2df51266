package com.lanbelor.xds.dsub.dto;

import java.io.Serializable;

/**
 * A DSUB notification of a subscription (a row of the notification table ihesubsorder) as the DsubManagement screen shows it.
 */
public class IhesubsorderDto implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The notification id.
	 */
	private String id = null;
	/**
	 * The processing date, yyyyMMddHHmmss.
	 */
	private String odatetime = null;
	/**
	 * The consumer reference (the notification recipient's address).
	 */
	private String curl = null;
	/**
	 * The notification data; null until it has been loaded (EhrRS_DsubManagementGwtModule.getNotificationData).
	 */
	private String reso = null;
	/**
	 * The error text of the last failed delivery.
	 */
	private String errtxt = null;
	/**
	 * The number of failed deliveries: 0 is open, up to the maximum of retries it is retrying, then failed.
	 */
	private int errstat;
	/**
	 * The subscription reference.
	 */
	private String changeurl = null;
	/**
	 * The topic expression.
	 */
	private String subpol = null;
	/**
	 * The subscription id.
	 */
	private String subid = null;
	/**
	 * The termination time of the subscription, yyyy-MM-ddTHH:mm:ss.SSSZ.
	 */
	private String terminationdt = null;
	/**
	 * The processing value, yyyyMMddHHmmss.
	 */
	private String ptime = null;

	public IhesubsorderDto()
	{
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getOdatetime()
	{
		return odatetime;
	}

	public void setOdatetime(String odatetime)
	{
		this.odatetime = odatetime;
	}

	public String getCurl()
	{
		return curl;
	}

	public void setCurl(String curl)
	{
		this.curl = curl;
	}

	public String getReso()
	{
		return reso;
	}

	public void setReso(String reso)
	{
		this.reso = reso;
	}

	public String getErrtxt()
	{
		return errtxt;
	}

	public void setErrtxt(String errtxt)
	{
		this.errtxt = errtxt;
	}

	public int getErrstat()
	{
		return errstat;
	}

	public void setErrstat(int errstat)
	{
		this.errstat = errstat;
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

	public String getSubid()
	{
		return subid;
	}

	public void setSubid(String subid)
	{
		this.subid = subid;
	}

	public String getTerminationdt()
	{
		return terminationdt;
	}

	public void setTerminationdt(String terminationdt)
	{
		this.terminationdt = terminationdt;
	}

	public String getPtime()
	{
		return ptime;
	}

	public void setPtime(String ptime)
	{
		this.ptime = ptime;
	}
}
