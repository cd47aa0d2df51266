/*
 * Request naming a called and a calling AE, each as DcmNetworkAetInfo, together with the unit to
 * use for sizes, "mb" or "gb". toString lists all three after the base request text.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class FsDataInfoRq extends EhrRequestBase
{

	private static final long serialVersionUID = -6612340561098568538L;
	
	private DcmNetworkAetInfo calledAet = null;
	private DcmNetworkAetInfo callingAet = null;
	
	public static final String UNIT_MB = "mb";	
	public static final String UNIT_GB = "gb";	
	/**
	 * The field initializer runs before every constructor body, so the no-argument and
	 * two-argument constructors keep "gb".
	 */
	private String usedUnit = UNIT_GB;
		
	public String getUsedUnit()
	{
		return usedUnit;
	}

	public FsDataInfoRq(DcmNetworkAetInfo calledAet, DcmNetworkAetInfo callingAet, String usedUnit)
	{
		super();
		// Overwrites the default with whatever is passed, null included, and nothing checks it
		// against UNIT_MB or UNIT_GB.
		this.usedUnit = usedUnit;
		this.calledAet = calledAet;
		this.callingAet = callingAet;
	} //:~

	public FsDataInfoRq(DcmNetworkAetInfo calledAet, DcmNetworkAetInfo callingAet)
	{
		super();
		this.calledAet = calledAet;
		this.callingAet = callingAet;
	} //:~

	public DcmNetworkAetInfo getCalledAet()
	{
		return calledAet;
	}

	public void setCalledAet(DcmNetworkAetInfo calledAet)
	{
		this.calledAet = calledAet;
	}

	public DcmNetworkAetInfo getCallingAet()
	{
		return callingAet;
	}

	public void setCallingAet(DcmNetworkAetInfo callingAet)
	{
		this.callingAet = callingAet;
	}

	public void setUsedUnit(String usedUnit)
	{
		this.usedUnit = usedUnit;
	}

	public FsDataInfoRq()
	{
		super();
	} //:~

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("calledAet :" + calledAet+"\n");
		sb.append("callingAet :" + callingAet+"\n");
		sb.append("usedUnit :" + usedUnit+"\n");
		return sb.toString();
	} //:~


}
