/*
 * Changes the default dialect by lower-casing table and column names and mapping types to varchar,
 * integer, bigint, TEXT and bytea. Setup SQL comes from post.* resources, while ALTER TABLE and
 * metadata lookups are inherited.
 */
package com.melvitro.dto.specializer;

import com.melvitro.dto.susi.DtoDSService;

public class PostgresSpecializer extends DefaultSpecializer {

	public PostgresSpecializer(DtoDSService dsCfg){
		super(dsCfg);
	}
	
	public String getResourceSql(String type) {
		return "com/melvitro/xds/cfg/conf/post."+type+".sql";
	}
	
	/**
	 * char also becomes varchar, not varchar2 as in the default mapping.
	 */
	public String getDBColumnTypeFor(String type) {
	  if( type.equalsIgnoreCase("varchar")){
			return "varchar";
	  } else if( type.equalsIgnoreCase("char")){
			return "varchar";
	  } else if ( type.equalsIgnoreCase("TIME")){
			return "TIMESTAMP";
	  } else if ( type.equalsIgnoreCase("DATE")){
		  return "TIMESTAMP";
	  } else if ( type.equalsIgnoreCase("INTEGER")){
		  return "integer";
	  } else if ( type.equalsIgnoreCase("LONGTEXT")){
			return "TEXT";
		} else 	if ( type.equalsIgnoreCase("LONG")){
			return "bigint";
	  } else 	if ( type.equalsIgnoreCase("BLOB")){
			return "bytea";
	  } else {
			return type;
	  }
	}
	
	/**
	 * Lower-cases with the default locale, so Customer gives customer; null is returned as null.
	 */
	public String getTableName(String tableName) {
		if(tableName != null){
			return tableName.toLowerCase();
		} else {
			return tableName;
		}
	}
	
	/**
	 * Same rule as getTableName: lower-cased with the default locale, and null is returned
	 * unchanged.
	 */
	public String getColumnName(String columnName) {
		if(columnName != null){
			return columnName.toLowerCase();
		} else {
			return columnName;
		}
	}
}
