/*
 * Supplies the base database-specific behaviour that the dialect subclasses inherit and partly
 * override: rule-driven SQL rewriting, value quoting, JDBC metadata lookups, DDL text, type-name
 * mapping and query hints. The config passed to the constructor is the only state, and the
 * rewrite, metadata and hint methods read it. Many methods return their input or a neutral value,
 * so a subclass overrides only what its database needs. The protected helpers replaceChar and
 * getHint are the building blocks for subclass escaping and hint insertion.
 */
package com.melvitro.dto.specializer;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.info.DTOSQLQueryIdent;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.susi.DtoDSService;
import com.melvitro.dto.susi.DtoSqlHint;
import com.melvitro.dto.susi.DtoSqlSqlReWriteCfg;
import com.melvitro.dto.util.EscapeStringHolder;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultSpecializer implements DatabaseSpecializerInterface {
	
	private Logger sysLog = LogManager.getLogger(DefaultSpecializer.class);
	
	/**
	 * Supplies the database name, rewrite rules, hints and key; with a null config the rewrite,
	 * metadata and hint methods throw NullPointerException.
	 */
	private DtoDSService dsCfg = null;
	
	public DtoDSService getDsCfg() {
		return dsCfg;
	}
	
	public DefaultSpecializer(DtoDSService dsCfg){
		this.dsCfg = dsCfg;
	}

	@Override
	public String reWriteSqlStr(String sql) {
		// Only SQL that begins with the exact upper-case text SELECT is rewritten, and a null sql
		// throws NullPointerException here.
		if(sql.startsWith("SELECT")){
			sysLog.debug(" reWriteSqlStr found select SQL .... ");
			long stop = System.currentTimeMillis();
			boolean rplcDone = false;
			ArrayList<DtoSqlSqlReWriteCfg> list = dsCfg.getListDtoSqlSqlReWriteCfg();
			// Configs are tried in list order, and the first whose search string occurs anywhere
			// in the SQL is used, even if its replacement list is empty.
			for (int i = 0; i < list.size(); i++) {
				DtoSqlSqlReWriteCfg rwCFG = (DtoSqlSqlReWriteCfg) list.get(i);
				if (sql.indexOf(rwCFG.getSearchString()) == -1) {
					continue;
				}
				
				if (sysLog.isDebugEnabled()){ 
					sysLog.debug(" reWriteSqlStr old :" + sql);
				}
				
				// Pairs run in order with literal String.replace on every occurrence, so later
				// pairs see earlier output; pairs (A→B), (B→C) turn A into C.
				for (int j = 0; j < rwCFG.getListRplcStr().size() ; j++) {
					rplcDone = true;
					DtoSqlSqlReWriteCfg.RplcString rplc = (DtoSqlSqlReWriteCfg.RplcString) rwCFG.getListRplcStr().get(j);
					
					if (sysLog.isDebugEnabled()){ 
						sysLog.debug(" reWriteSqlStr rplc :" + rplc.getFind());
						sysLog.debug(" reWriteSqlStr with :" + rplc.getRplc());
					}
					sql = sql.replace(rplc.getFind(), rplc.getRplc());
				}
				
				if (sysLog.isDebugEnabled()){ 
					sysLog.debug(" reWriteSqlStr new :" + sql);
				}
				// only the first matching rewrite config is applied
				break;
			}
			if (sysLog.isDebugEnabled()){ 
				sysLog.debug(" SELECT found..  handle reWriteSqlStr .... rwListSize: "+ list.size() + ", in :" + (System.currentTimeMillis() - stop) + ", rplcDone :"+rplcDone);
			}
			return sql;
		} else {
			sysLog.debug(" reWriteSqlStr NO SELECT found ...");
		}
		return sql;
	}
	
	/**
	 * Each single quote is doubled, each question mark becomes the text Q-_-M (the replacement
	 * backslash only escapes Q), and each Q-#-M becomes an underscore; "a'?" gives "a''Q-_-M", and
	 * null stays null.
	 */
	public String escapeQMarkAndQ(String value) {
		if (sysLog.isDebugEnabled()){
			sysLog.debug(" escapeQMarkAndQ OldValue :" + value);
		}
		if (value != null && value.indexOf("'") > -1){
			value = value.replaceAll("\\Q'\\E", "\\''");
		}
		if (value != null && value.indexOf("?") > -1){
			value = value.replaceAll("\\Q?\\E", "\\Q-_-M");
		}
		if (value != null && value.indexOf("Q-#-M") > -1){
			value = value.replaceAll("Q-#-M", "_");
		}
		
	  if (sysLog.isDebugEnabled()){
		sysLog.debug(" escapeQMarkAndQ NewValue :" + value);
	  }
	  
	  return value;
	}

	public EscapeStringHolder escapeShitChars(EscapeStringHolder value, boolean isLike) {
	  return value;
	}

	public String getEscapeChar(boolean isLike) {
		return "";
	}

	public String getDatabaseUserName(DatabaseMetaData metad) throws SQLException {
		String val = metad.getUserName();
		return val;
	}

	public int getSqlFetchSize(int dtoFetchSize, boolean streaming) {
		return dtoFetchSize;
	}
	
	/**
	 * The catalog is the configured database name and the schema pattern is the connection user,
	 * so only that user's tables match; the null table-type argument allows every type.
	 */
	public ResultSet getTables(String tableName, DatabaseMetaData metadata) throws SQLException {
		return metadata.getTables(dsCfg.getDatabaseName(), metadata.getUserName(), tableName, null);
	}

	/**
	 * unique=false returns every index, not only unique ones; approximate=true lets the driver use
	 * cached statistics.
	 */
	public ResultSet getIndexInfo(String tableName, DatabaseMetaData metadata) throws SQLException {
		return metadata.getIndexInfo(dsCfg.getDatabaseName() , metadata.getUserName() , tableName, false, true);
	}
	public ResultSet getColumns(String tableName, String columnName, DatabaseMetaData metadata) throws SQLException {
		return metadata.getColumns(dsCfg.getDatabaseName(), metadata.getUserName(), tableName, columnName);
	}

	public String toUpperIndex(String jType, int len, String colname, boolean isForeign) {
		return colname;
	}

	public void appendIndexPostfix(StringBuffer sql) {
	}
	public String createAlterTable(String tableName, String sqlAlter) {
		// ("T", "C int") gives ALTER TABLE T ADD ( C int ).
		return "ALTER TABLE " + tableName + " ADD ( " + sqlAlter + " )";
	}
	public boolean useFullTextIndexes() {
		return false;
	}
	public boolean clearDataOncheckRow() {
		return false;
	}
	public void setTransactionIsolation(Connection connection, int isolation) throws SQLException {
		connection.setTransactionIsolation(isolation);
	}
	public String getResourceSql(String type) {
		// The type is embedded in a classpath resource name, for example type "init" gives
		// com/melvitro/xds/cfg/conf/other.init.sql.
		return "com/melvitro/xds/cfg/conf/other."+type+".sql";
	}
	/**
	 * Matching ignores case, and any unmatched name comes back as given, varchar2 included; a null
	 * type throws NullPointerException.
	 */
	public String getDBColumnTypeFor(String type) {
	  if( type.equalsIgnoreCase("varchar")){
			return "varchar2";
	  } else if( type.equalsIgnoreCase("char")){
			return "varchar2";
	  } else if ( type.equalsIgnoreCase("TIME")){
			return "TIMESTAMP";
	  } else if ( type.equalsIgnoreCase("DATE")){
		  return "TIMESTAMP";
	  } else if ( type.equalsIgnoreCase("INTEGER")){
		  return "NUMBER";
	  }else if ( type.equalsIgnoreCase("LONGTEXT")){
	    return "CLOB";
	  } else {
			return type;
	  }
	}
	
	/**
	 * Each character of replace is a separate tokenizer delimiter returned as its own token, so
	 * only a one-character replace can match; "a%b" with % and \% gives a\%b. The holder is
	 * changed in place, and its escape flag is set only when a match occurs.
	 */
	protected EscapeStringHolder replaceChar(EscapeStringHolder sql, String replace, String replaceWith){
		StringTokenizer strtk = new StringTokenizer(sql.getEscapedValue(), replace, true);
		String newStr = "";
		while (strtk.hasMoreElements()) {
			String value = (String) strtk.nextElement();
			if (value.equals(replace)) {
				sql.setEscapeDone(true);
				newStr = newStr + replaceWith;
			} else {
				newStr = newStr + value;
			}
		}
		sql.setEscapedValue(newStr);
		return sql;
	}

	/**
	 * 0 is the value of java.sql.Types.NULL.
	 */
	public int getSQL_NULL_TYPE() {
		return 0;
	}

	public StringBuffer hintAfterSelect(StringBuffer sb, DTOSQLQueryIdent ident, STL stl) {
		return sb;
	}
	public StringBuffer hintBeforeWhere(StringBuffer sb, DTOSQLQueryIdent ident, STL stl) {
		return sb;
	}
	
	/**
	 * Returns the hint for the query code, padded with one space on each side (hint X gives " X
	 * "). It returns null for a null ident, a missing hint table, a missing entry or an inactive
	 * entry. stl must be non-null, and a lookup failure is rethrown unchecked.
	 */
	protected String getHint(DTOSQLQueryIdent ident, STL stl){
		if(ident == null){
			if(stl.shouldLog().trace())stl.trace("NO DTOSQLQueryIdent passed - unable to check for hint");
			return null;
		}
		String hintValue = null;
		if(getDsCfg().hints() != null){
			try {
				DtoSqlHint hint = (DtoSqlHint)getDsCfg().hints().getCI(ident.getCode());
				if((hint != null) && hint.active()){
					if(stl.shouldLog().trace())stl.trace("Adding SQL hint to QUERY '"+ident.getCode()+"' - hint is :"+hint.hint());
					hintValue = " "+hint.hint() + " ";
				} else {
					if(stl.shouldLog().trace())stl.trace("NO DtoSqlHint configured for :"+ident.getCode());
				}
			} catch (CodeSystemException e) {
				throw new RuntimeException(e);
			}
		} else {
			if(stl.shouldLog().trace())stl.trace("NO DtoSqlHints configured for DS :"+getDsCfg().getKey());
		}
		return hintValue;
	}

	public String getTableName(String tableName) {
		return tableName;
	}
	
	public String getColumnName(String columnName) {
		return columnName;
	}
}
