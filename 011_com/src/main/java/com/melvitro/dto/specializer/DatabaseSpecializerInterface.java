package com.melvitro.dto.specializer;

import com.lanbelor.exception.info.DTOSQLQueryIdent;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.util.EscapeStringHolder;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Per-database hooks for building SQL, reading JDBC metadata and mapping column types;
 * DefaultSpecializer supplies the base behaviour that each database subclass overrides.
 */
public interface DatabaseSpecializerInterface {
    
    /**
     * Rewrite sql string.
     *
     * @param sql the sql
     * @return the string
     */
    String reWriteSqlStr(String sql);
    
    /**
     * Escape Q mark and Q.
     *
     * @param value the value
     * @return the string
     */
    String escapeQMarkAndQ(String value);
    
    /**
     * Escape string holder chars.
     *
     * @param value the value
     * @param isLike whether the value is used in a LIKE clause
     * @return the string
     */
    EscapeStringHolder escapeShitChars(EscapeStringHolder value, boolean isLike);
    
    /**
     * Gets the escape char.
     *
     * @param isLike whether the value is used in a LIKE clause
     * @return the escape char
     */
    String getEscapeChar(boolean isLike);
    
    /**
     * Gets the database user name.
     *
     * @param metad the metad
     * @return the database user name
     * @throws SQLException the SQL exception
     */
    String getDatabaseUserName(DatabaseMetaData metad) throws SQLException;
    
    /**
     * Gets the sql fetch size.
     *
     * @param dtoFetchSize the dto fetch size
     * @param streaming whether results are streamed
     * @return the sql fetch size
     * @throws SQLException the SQL exception
     */
    int getSqlFetchSize(int dtoFetchSize, boolean streaming) throws SQLException;
    
    /**
     * Gets the tables.
     *
     * @param tableName the table name
     * @param metadata the metadata
     * @return the tables
     * @throws SQLException the SQL exception
     */
    ResultSet getTables(String tableName, DatabaseMetaData metadata) throws SQLException;
    
    /**
     * Gets the index info.
     *
     * @param tableName the table name
     * @param metadata the metadata
     * @return the index info
     * @throws SQLException the SQL exception
     */
    ResultSet getIndexInfo(String tableName, DatabaseMetaData metadata) throws SQLException;
    
    /**
     * Gets the columns.
     *
     * @param tableName the table name
     * @param columnName the column name
     * @param metadata the metadata
     * @return the columns
     * @throws SQLException the SQL exception
     */
    ResultSet getColumns(String tableName, String columnName, DatabaseMetaData metadata) throws SQLException;
    
    /**
     * To upper index.
     *
     * @param jType the j type
     * @param len the len
     * @param colname the colname
     * @param isForeign the is foreign
     * @return the string
     */
    String toUpperIndex(String jType, int len, String colname, boolean isForeign);
    
    /**
     * Append index postfix.
     *
     * @param sql the sql
     */
    void appendIndexPostfix(StringBuffer sql);
    
    /**
     * Creates the alter table.
     *
     * @param tableName the table name
     * @param sqlAlter the sql alter
     * @return the string
     */
    String createAlterTable(String tableName, String sqlAlter);
    
    /**
     * Use full text indexes.
     *
     * @return true, if successful
     */
    boolean useFullTextIndexes();
    
    /**
     * Clear data on check row.
     *
     * @return true, if successful
     */
    boolean clearDataOncheckRow();
    
    /**
     * Sets the transaction isolation.
     *
     * @param connection the connection
     * @param isolation the isolation level
     * @throws SQLException the SQL exception
     */
    void setTransactionIsolation(Connection connection, int isolation) throws SQLException;
    
    /**
     * Gets the resource sql.
     *
     * @param type the type
     * @return the resource sql
     */
    String getResourceSql(String type);
    
    /**
     * Gets the dB column type for.
     *
     * @param type the type
     * @return the dB column type for
     */
    String getDBColumnTypeFor(String type);
    
    /**
     * Hint after select.
     *
     * @param sb the sb
     * @param ident the query ident
     * @param stl the logger
     * @return the string buffer
     */
    StringBuffer hintAfterSelect(StringBuffer sb, DTOSQLQueryIdent ident, STL stl);
    
    /**
     * Hint before where.
     *
     * @param sb the sb
     * @param ident the query ident
     * @param stl the logger
     * @return the string buffer
     */
    StringBuffer hintBeforeWhere(StringBuffer sb, DTOSQLQueryIdent ident, STL stl);
    
    /**
     * Gets the sql null type.
     *
     * @return the sql null type
     */
    int getSQL_NULL_TYPE();
    
    /**
     * Gets the table name.
     *
     * @param tableName the table name
     * @return the table name
     */
    String getTableName(String tableName);
    
    /**
     * Gets the column name.
     *
     * @param columnName the column name
     * @return the column name
     */
    String getColumnName(String columnName);

}
