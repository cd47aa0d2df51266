/*
 * Response that carries four DbInfoCnt values, one each for the Pat, Sty, Ser and Inst suffixes.
 * They can be set together through the four-argument constructor or one by one through setters.
 * toString prints each value on its own line after the base response text.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class DbDataInfoRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 8101678854034726521L;

	public DbDataInfoRsp()
	{
		super();
	} //:~
 
	public DbDataInfoRsp(DbInfoCnt dbInfoCntPat, DbInfoCnt dbInfoCntSty, DbInfoCnt dbInfoCntSer, DbInfoCnt dbInfoCntInst)
	{
		super();
		this.dbInfoCntPat = dbInfoCntPat;
		this.dbInfoCntSty = dbInfoCntSty;
		this.dbInfoCntSer = dbInfoCntSer;
		this.dbInfoCntInst = dbInfoCntInst;
	} //:~

	/**
	 * Java runs these field initializers before any constructor body, even though they come later
	 * in the source, so the constructor's assignments are not overwritten with null.
	 */
	private DbInfoCnt dbInfoCntPat = null;
	private DbInfoCnt dbInfoCntSty = null;
	private DbInfoCnt dbInfoCntSer = null;
	private DbInfoCnt dbInfoCntInst = null;

	public DbInfoCnt getDbInfoCntPat()
	{
		return dbInfoCntPat;
	}
	public DbInfoCnt getDbInfoCntSty()
	{
		return dbInfoCntSty;
	}
	public DbInfoCnt getDbInfoCntSer()
	{
		return dbInfoCntSer;
	}
	public DbInfoCnt getDbInfoCntInst()
	{
		return dbInfoCntInst;
	}
	
	@Override
	public String toString()
	{		
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// Each DbInfoCnt is printed through its own toString, or as "null" if unset.
		sb.append(dbInfoCntPat + "\n");
		sb.append(dbInfoCntSty + "\n");
		sb.append(dbInfoCntSer + "\n");
		sb.append(dbInfoCntInst + "\n");
		sb.append("\n");
		return sb.toString();
	} //:~
	public void setDbInfoCntPat(DbInfoCnt dbInfoCntPat)
	{
		this.dbInfoCntPat = dbInfoCntPat;
	}

	public void setDbInfoCntSty(DbInfoCnt dbInfoCntSty)
	{
		this.dbInfoCntSty = dbInfoCntSty;
	}

	public void setDbInfoCntSer(DbInfoCnt dbInfoCntSer)
	{
		this.dbInfoCntSer = dbInfoCntSer;
	}

	public void setDbInfoCntInst(DbInfoCnt dbInfoCntInst)
	{
		this.dbInfoCntInst = dbInfoCntInst;
	}
	
}
