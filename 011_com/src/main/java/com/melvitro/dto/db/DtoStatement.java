/*
 * Collects positional parameter values for one SQL statement in two forms at once: each setter
 * stores a literal text rendering of the value keyed by its 1-based position and, when the wrapped
 * Statement is a PreparedStatement, also binds the value through JDBC. getReplacedSql then walks
 * the SQL and puts those stored texts in place of the ? markers in order, giving a readable
 * statement with the values inlined. Every position that a ? refers to must be set before
 * getReplacedSql is called, or it throws.
 */
package com.melvitro.dto.db;

import com.melvitro.dto.susi.DtoDSService;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

public class DtoStatement {

    private Statement stmt = null;
    private String sql = null;
    private String origSql = null;	// contains prepareble sql "? ,? .."

    // set all parameter
    private Hashtable data = new Hashtable();

    /**
     * Renderers for setTime and setTimestamp; the timestamp pattern keeps milliseconds, e.g.
     * 13:05:07.042 for the time part.
     */
    private SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat timestamp_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private DtoDSService dsCfg = null;

    public DtoStatement(DtoDSService dsCfg, Statement stmt, String sql) {
        this.dsCfg = dsCfg;
        this.setStmt(stmt);
        this.setSql(sql);
    }

    /**
     * Keys are boxed positions, so setting the same position twice keeps only the later text.
     */
    private void _put(int pos, Object o) {
        data.put(new Integer(pos), o);
    }

    /**
     * Always throws; only the typed setters below are supported.
     */
    public void setObject(int pos, Object o) throws SQLException {
        throw new SQLException("DtoStatement." + "setObject not implemented!" + o);
    }

    /**
     * Booleans are inlined as 1 or 0, not true or false; a null Boolean fails on unboxing.
     */
    public void setBoolean(int pos, Boolean b) throws SQLException {
        _put(pos, "" + ((b.booleanValue() == true)?"1":"0"));

        if (stmt instanceof PreparedStatement) {
            ((PreparedStatement)stmt).setBoolean(pos, b);
        }
    }

    public void setInt(int pos, Integer o) throws SQLException {
        _put(pos, "" + o.intValue());

        if (stmt instanceof PreparedStatement) {
            ((PreparedStatement)stmt).setInt(pos, o.intValue());
        }
    }

    public void setDouble(int pos, Double o) throws SQLException {
        _put(pos, "" + o.doubleValue());

        if (stmt instanceof PreparedStatement) {
            ((PreparedStatement)stmt).setDouble(pos, o.doubleValue());
        }
    }

    public void setLong(int pos, Long o) throws SQLException {
        _put(pos, "" + o.longValue());

        if (stmt instanceof PreparedStatement) {
            ((PreparedStatement)stmt).setLong(pos, o.longValue());
        }
    }

    public void setString(int pos, String o, boolean isEscaped, boolean isLike) throws SQLException {
        // The value is inlined between single quotes; the escape clause for isEscaped already
        // follows the ? in the SQL (FilterGroup.createSQL). Quotes and ? come escaped already
        // (FilterValue.escapeValue, escapeQMarkAndQ).
        _put(pos, "'" + o + "' ");

        if (stmt instanceof PreparedStatement) {
            ((PreparedStatement)stmt).setString(pos, o);
        }
    }

    /**
     * Inlined in the JDBC escape syntax, e.g. {t '13:05:07'}; the bound value is a new Time with
     * the same millisecond value.
     */
    public void setTime(int pos, Time o) throws SQLException {
        String s = time_format.format(o);
        String v = "{t '" + s + "'}";
        _put(pos, v);

        if (stmt instanceof PreparedStatement) {
            ((PreparedStatement)stmt).setTime(pos, new Time(o.getTime()));
        }
    }

    /**
     * define is the java.sql.Types code and only reaches the prepared statement; the inlined form
     * is the bare keyword null.
     */
    public void setNull(int pos, int define) throws SQLException {
        _put(pos, " null ");

        if (stmt instanceof PreparedStatement) {
            ((PreparedStatement)stmt).setNull(pos, define);
        }
    }

    public void setTimestamp(int pos, Timestamp o) throws SQLException {
        String s = timestamp_format.format(o);
        String v = "{ts '" + s + "'}";
        _put(pos, v);

        if (stmt instanceof PreparedStatement) {
            ((PreparedStatement)stmt).setTimestamp(pos, new Timestamp(o.getTime()));
        }
    }

    private String _replace(String src, int count) throws SQLException {
        // replace
        String sql = __replace(src, count);

        return sql;
    }

    /**
     * Replaces the first ? in src with the text for position count, then recurses through _replace
     * with count+1 until no ? is left; e.g. a=? and b=? with position 1 set to 5 and position 2
     * set to x gives a=5 and b='x' .
     */
    private String __replace(String src, int count) throws SQLException {
        // replace der values
        int i = src.indexOf('?');

        if (i == -1) {
            return src;
        }

        String value = _getString(count);

        src = src.substring(0, i) + value + src.substring(i + 1);

        return _replace(src, count + 1);
    }

    /**
     * Every setter stores a String, so the cast holds; a missing position aborts the whole
     * replacement with an SQLException.
     */
    private String _getString(int pos) throws SQLException {
        Integer index = new Integer(pos);

        if (!data.containsKey(index)) {
            throw new SQLException("Can't find Parameter for position :" + pos);
        }

        Object o = data.get(index);

        return (String)(o);
    }

    public String getPrepareableSql() {
        return origSql;
    }

    public String getReplacedSql() throws SQLException {
        // returns the sql with the parameter values filled in
        String s = _replace(sql, 1);
        // After inlining, each Q-_-M placeholder is turned back into a literal question mark.
        s = s.replaceAll("Q-_-M", "?");
        return s;
    }

    /**
     * The same text serves both as the SQL to fill and as the preparable form returned by
     * getPrepareableSql.
     */
    public void setSql(String sql) {

        this.sql = sql;
        this.origSql = sql;
    }

    public Statement getStmt() {
        return stmt;
    }

    public void setStmt(Statement stmt) {
        this.stmt = stmt;
    }

    public DtoDSService getDsCfg() {
        return dsCfg;
    }

}
