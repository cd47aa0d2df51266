package com.melvitro.dto.filter;

import com.lanbelor.exception.info.DTOSQLQueryIdent;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.ForeignHolder;
import com.melvitro.dto.db.DBConnect;
import com.melvitro.dto.db.DtoStatement;
import com.melvitro.dto.susi.DtoDSService;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A search on the DTO tables of one DtoDSService: the relations (FilterElement, one per DTO handle)
 * with their conditions, orders and groupings, the relations whose rows are fetched as DTOs (the
 * result vector, in column order), and the block settings for reading the rows (DBQuery).
 * <p>
 * The first relation is the FROM table; a relation created as a join to another one is joined with
 * LEFT OUTER JOIN on the foreign key between the two handles; any other relation is added to the
 * FROM list. The conditions of all relations are joined with AND. Instead of building its own SQL,
 * a filter may run a given prepared statement whose columns are those of its result vector.
 */
public class Filter implements Serializable
{
	private static final long serialVersionUID = 1L;

	private DtoDSService dsService = null;
	private transient STL stl = null;

	// all relations in creation order, and the ones fetched as DTOs
	private Vector<FilterElement> relationVector = new Vector<FilterElement>();
	private Vector<FilterElement> resultVector = new Vector<FilterElement>();

	// a given statement run instead of the built SQL
	private transient PreparedStatement extStmt = null;
	private String extSql = null;

	private DTOSQLQueryIdent sqlIdent = null;

	// DTO rows read per block, first JDBC row to read (0: from the start), JDBC row to stop at (-1: none)
	private int fetchDTORows = 100;
	private int startJdbcRow = 0;
	private int stopJdbcRow = -1;
	private boolean useStreaminigConnection = false;

	public Filter(DtoDSService dsService, STL stl)
	{
		this.dsService = dsService;
		this.stl = stl;
	}

	/**
	 * A filter that runs the given statement; its result vector must name the handles of its
	 * columns, in column order.
	 */
	public Filter(DtoDSService dsService, PreparedStatement extStmt, STL stl)
	{
		this(dsService, stl);
		this.extStmt = extStmt;
	}

	/**
	 * Names the query, so the data source's SQL hints for it are added.
	 */
	public void sqlIdent(DTOSQLQueryIdent sqlIdent)
	{
		this.sqlIdent = sqlIdent;
	}

	/**
	 * Adds a relation whose rows are fetched as DTOs.
	 */
	public FilterElement createFetchResultAndRelation(DTOBaseHandle handle)
	{
		FilterElement fe = new FilterElement(dsService, handle, null);
		relationVector.addElement(fe);
		resultVector.addElement(fe);
		return fe;
	}

	/**
	 * Adds a relation joined to the relation of parent, whose rows are fetched as DTOs too.
	 */
	public FilterElement createFetchResultAndRelationJoin(FilterElement parent, DTOBaseHandle handle)
	{
		FilterElement fe = new FilterElement(dsService, handle, parent.getDTOBaseUtil());
		relationVector.addElement(fe);
		resultVector.addElement(fe);
		return fe;
	}

	/**
	 * Adds a relation that takes part in the search only (its conditions), not in the result.
	 */
	public FilterElement createOnlyRelationWithoutFetchResult(DTOBaseHandle handle)
	{
		FilterElement fe = new FilterElement(dsService, handle, null);
		relationVector.addElement(fe);
		return fe;
	}

	/**
	 * The relations fetched as DTOs, in column order.
	 */
	public Vector<FilterElement> getResultVector()
	{
		return resultVector;
	}

	/**
	 * The handles of the result vector, in column order.
	 */
	public DTOBaseHandle[] getDtoFields()
	{
		DTOBaseHandle[] handles = new DTOBaseHandle[resultVector.size()];
		for (int i = 0; i < handles.length; i++)
		{
			handles[i] = resultVector.elementAt(i).getDTOBaseUtil();
		}
		return handles;
	}

	public DtoDSService getDataSourceCfg()
	{
		return dsService;
	}

	/**
	 * The SQL text of a given statement; null when the filter builds its own SQL (and for a
	 * prepared statement given, whose text is not known).
	 */
	public String getExtSql()
	{
		return extSql;
	}

	/**
	 * The statement of the search, its values bound: the given statement, else the built SELECT
	 * (scrollable, unless the rows are streamed).
	 */
	public DtoStatement createSQL(DBConnect dbconn) throws Exception
	{
		if (extStmt != null)
		{
			return new DtoStatement(dsService, extStmt, extSql);
		}
		String sql = dsService.specialize().reWriteSqlStr(_createSelect(false).toString());
		DtoStatement stmt;
		if (DBConnect.isSCROLLABLE() && !useStreaminigConnection)
		{
			stmt = dbconn.createScrollableStatment(sql, true);
		}
		else
		{
			stmt = dbconn.createStatment(sql, true);
		}
		_appendValuesToStmt(stmt);
		return stmt;
	}

	/**
	 * The statement counting the rows of the search, its values bound.
	 */
	public DtoStatement createCountSQL(DBConnect dbconn) throws Exception
	{
		boolean grouped = !resultVector.isEmpty() && resultVector.elementAt(0).isDistinct();
		for (int i = 0; i < relationVector.size() && !grouped; i++)
		{
			for (DTOFieldDef def : relationVector.elementAt(i).getGroupBys())
			{
				grouped = true;
				break;
			}
		}
		StringBuffer sb = new StringBuffer("SELECT ");
		dsService.specialize().hintAfterSelect(sb, sqlIdent, stl);
		sb.append("COUNT(*) ");
		if (grouped)
		{
			StringBuffer inner = _createSelect(false);
			int orderPos = inner.lastIndexOf(" ORDER BY ");
			if (orderPos >= 0)
			{
				inner.setLength(orderPos);
			}
			sb.append("FROM (" + dsService.specialize().reWriteSqlStr(inner.toString()) + ") cnt");
		}
		else
		{
			_appendFromAndWhere(sb, false);
		}
		DtoStatement stmt = dbconn.createStatment(sb.toString(), true);
		_appendValuesToStmt(stmt);
		return stmt;
	}

	/**
	 * The SELECT of the search with its '?' placeholders, for logging.
	 */
	public String createSQLString() throws Exception
	{
		return _createSelect(false).toString();
	}

	/**
	 * The SELECT of the search with DTO and field names and the values inlined, for logging.
	 */
	public String createSQLStringPrintable() throws Exception
	{
		return _createSelect(true).toString();
	}

	public int getFetchDTORows()
	{
		return fetchDTORows;
	}

	public void setFetchDTORows(int fetchDTORows)
	{
		this.fetchDTORows = fetchDTORows;
	}

	public int getStartJdbcRow()
	{
		return startJdbcRow;
	}

	public int getStopJdbcRow()
	{
		return stopJdbcRow;
	}

	public void setStopJdbcRow(int stopJdbcRow)
	{
		this.stopJdbcRow = stopJdbcRow;
	}

	public boolean isUseStreaminigConnection()
	{
		return useStreaminigConnection;
	}

	// sub Methods
	private StringBuffer _createSelect(boolean printable) throws Exception
	{
		if (resultVector.size() == 0)
		{
			throw new Exception("No DtoHandle found -> use 'filter.createFetchResult....'");
		}
		StringBuffer sb = new StringBuffer("SELECT ");
		if (!printable)
		{
			dsService.specialize().hintAfterSelect(sb, sqlIdent, stl);
		}
		if (resultVector.elementAt(0).isDistinct())
		{
			sb.append("DISTINCT ");
		}
		// the columns of each fetched relation follow each other; fetchColumns notes where they start
		int[] lastJdbcStartPos = new int[] {0};
		for (int i = 0; i < resultVector.size(); i++)
		{
			FilterElement fe = resultVector.elementAt(i);
			if (i > 0)
			{
				sb.append(",");
			}
			sb.append(fe.fetchColumns(_prefix(fe, printable), printable, lastJdbcStartPos));
		}
		_appendFromAndWhere(sb, printable);

		StringBuffer groupBy = new StringBuffer();
		StringBuffer orderBy = new StringBuffer();
		for (int i = 0; i < relationVector.size(); i++)
		{
			FilterElement fe = relationVector.elementAt(i);
			for (DTOFieldDef def : fe.getGroupBys())
			{
				groupBy.append(groupBy.length() == 0 ? " GROUP BY " : ",");
				groupBy.append(_prefix(fe, printable) + (printable ? def.getName() : fe.getDTOBaseUtil().getDbtableColumn(dsService, def.getDbname())));
			}
			for (Enumeration<?> en = fe.getFilterOrders(); en.hasMoreElements();)
			{
				FilterOrder fo = (FilterOrder) en.nextElement();
				orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ",");
				orderBy.append(fo.getDbname() + (fo.isASC() ? " ASC" : " DESC"));
			}
		}
		sb.append(groupBy);
		sb.append(orderBy);
		return sb;
	}

	private String _prefix(FilterElement fe, boolean printable)
	{
		return (printable ? fe.getPrintableTableName() : fe.getTableName()) + ".";
	}

	private void _appendFromAndWhere(StringBuffer sb, boolean printable) throws Exception
	{
		sb.append(" FROM ");
		for (int i = 0; i < relationVector.size(); i++)
		{
			FilterElement fe = relationVector.elementAt(i);
			String table = printable ? fe.getPrintableTableName() : fe.getTableName();
			if (fe.isJoin())
			{
				sb.append(" LEFT OUTER JOIN " + table + " ON " + _joinCondition(fe, printable));
			}
			else
			{
				if (i > 0)
				{
					sb.append(",");
				}
				sb.append(table);
			}
		}
		if (!printable)
		{
			dsService.specialize().hintBeforeWhere(sb, sqlIdent, stl);
		}
		StringBuffer where = new StringBuffer();
		for (int i = 0; i < relationVector.size(); i++)
		{
			StringBuffer cond = new StringBuffer();
			relationVector.elementAt(i).createSQL(cond, printable);
			if (cond.length() == 0)
			{
				continue;
			}
			where.append(where.length() == 0 ? " WHERE " : " AND ");
			where.append(cond);
		}
		sb.append(where);
	}

	/**
	 * child.foreignKey = parent.key, for the foreign key that one of the two handles holds to the
	 * other.
	 */
	private String _joinCondition(FilterElement fe, boolean printable) throws Exception
	{
		DTOBaseHandle child = fe.getDTOBaseUtil();
		DTOBaseHandle parent = fe.getJOINDTOBaseUtil();
		for (ForeignHolder fh : child.getVecForeign())
		{
			if (fh.getDtoDictIndex() == parent.getDtoDictIndex())
			{
				return _column(child, fh.getMyIndex(), printable) + " = " + _column(parent, fh.getParentIndex(), printable);
			}
		}
		for (ForeignHolder fh : parent.getVecForeign())
		{
			if (fh.getDtoDictIndex() == child.getDtoDictIndex())
			{
				return _column(parent, fh.getMyIndex(), printable) + " = " + _column(child, fh.getParentIndex(), printable);
			}
		}
		throw new Exception("no foreign key between " + child.getName() + " and " + parent.getName() + " to join them");
	}

	private String _column(DTOBaseHandle handle, int index, boolean printable)
	{
		DTOFieldDef def = handle.getFieldDef(index);
		if (printable)
		{
			return handle.getName() + "." + def.getName();
		}
		return handle.getDbtable(dsService) + "." + handle.getDbtableColumn(dsService, def.getDbname());
	}

	private void _appendValuesToStmt(DtoStatement stmt) throws SQLException
	{
		int valueCnt = 0;
		for (int i = 0; i < relationVector.size(); i++)
		{
			valueCnt = relationVector.elementAt(i).appendValuesToStmt(stmt, valueCnt);
		}
	}
}
