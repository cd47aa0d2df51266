/*
 * Changes the default dialect in four ways: columns are added with plain ADD, checkRow clearing is
 * switched on, setup SQL comes from msgl.* resources, and type names map to VARCHAR, DATETIME,
 * IMAGE and TEXT.
 */
package com.melvitro.dto.specializer;

import com.melvitro.dto.susi.DtoDSService;

public class MSSQLSpecializer extends DefaultSpecializer {

	public MSSQLSpecializer(DtoDSService dsCfg){
		super(dsCfg);
	}
	
	public String createAlterTable(String tableName, String sqlAlter) {
		return "ALTER TABLE " + tableName + " ADD " + sqlAlter;
	}

	/**
	 * A null column type gives true; only LONGTEXT, in any letter case, gives false.
	 */
	public boolean useUpper(String columnType){
		// LONGTEXT columns are not upper-cased
		if (columnType != null && columnType.equalsIgnoreCase("LONGTEXT")){
		  return false;
		} else {
		  return true;
		}
	}
	
	public boolean clearDataOncheckRow() {
		return true;
	}
	
	public String getResourceSql(String type) {
		return "com/melvitro/xds/cfg/conf/msgl."+type+".sql";
	}
	
	/**
	 * The mapping takes varchar2 as input, so plain varchar passes through unchanged.
	 */
	public String getDBColumnTypeFor(String type) {
	  if( type.equalsIgnoreCase("varchar2")){
			return "VARCHAR";
	  } else if ( type.equalsIgnoreCase("TIME")){
			return "DATETIME";
		} else if ( type.equalsIgnoreCase("DATE")){
			return "DATETIME";
		} else if ( type.equalsIgnoreCase("BLOB")){
			return "IMAGE";
	  } else if ( type.equalsIgnoreCase("LONGTEXT")){
			return "TEXT";
		} else {
			return type;
		}
	}
}
