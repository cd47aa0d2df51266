/*
 * Request that wraps a DbDataInfoRq together with a size unit, which can be "kb", "mb" or "gb" and
 * defaults to "gb". The wrapped request is printed through its own toString after the unit.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class FsFileListDataInfoRq extends EhrRequestBase
{

	private static final long serialVersionUID = -7111383123826231818L;

	private DbDataInfoRq dbDataInfoRq = null;

	public static final String UNIT_KB = "kb";	
	public static final String UNIT_MB = "mb";	
	public static final String UNIT_GB = "gb";	
	/**
	 * Kept by the no-argument and one-argument constructors; the two-argument constructor replaces
	 * it with its argument, unchecked.
	 */
	private String usedUnit = UNIT_GB;
	
	
	public FsFileListDataInfoRq()
	{
		super();
	} //:~
 

	public FsFileListDataInfoRq(DbDataInfoRq dbDataInfoRq,String usedUnit)
	{
		super();
		this.usedUnit = usedUnit;
		this.dbDataInfoRq= dbDataInfoRq;
	} //:~

	public FsFileListDataInfoRq(DbDataInfoRq dbDataInfoRq)
	{
		super();
		this.dbDataInfoRq= dbDataInfoRq;
	} //:~

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("usedUnit :" + usedUnit+"\n");
		// The nested request prints its own base text and fields, so this dump spans many lines.
		sb.append("DbDataInfoRq :" + dbDataInfoRq+"\n");
		return sb.toString();
	} //:~

	public DbDataInfoRq getDbDataInfoRq()
	{
		return dbDataInfoRq;
	}

	public void setDbDataInfoRq(DbDataInfoRq dbDataInfoRq)
	{
		this.dbDataInfoRq = dbDataInfoRq;
	}

	public String getUsedUnit()
	{
		return usedUnit;
	}

	public void setUsedUnit(String usedUnit)
	{
		this.usedUnit = usedUnit;
	}

		
}
