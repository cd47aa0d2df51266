package com.melvitro.dto.db;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

public class DBQuery implements java.io.Serializable {

	private DBConnect dbconn = null; // DB Connection

	private int[] dbcoltypes; // saves the coltypes of resultSet, set in _execute()

	private ResultSet result = null; // Holds the result

	private DTOBaseHandle[] handles = null; // Holds the actual relations

	// IDs of the DTOs already created in the current block,
	// used to find the right DTO
	private HashMap mapTree = null;
	// Holds the statement
	private DtoStatement sql = null;

	private long DbExecuteQueryTime = -1l; // saves execution time of query

	private long times = 0l; // Saves the times

	private int filter_fetchRows = 0; // Saves the flag fetchRows of filter

	private int filter_stopRow = -1; // Saves the flag stopRow of filter

	private STL stl;
	boolean traceLog;
	/**
	 * Constructor. Creates the statement from the given filter, executes it on the given connection
	 * and positions the cursor at the start row of the filter.
	 * 
	 * @param filter
	 * @param dbconn
	 * @throws Exception
	 */
	public DBQuery(Filter filter,DBConnect dbconn) throws Exception {
		if (dbconn==null) throw new SException(SExceptionInfoDTO.DBConnectionNotOpened, "DBQuery");
		try {
		stl=dbconn.getStl();
		this.dbconn = dbconn;
		traceLog=stl.shouldLog().trace();
		if (traceLog) stl.trace(" init new DBQuery :"+hashCode());
		long stop=System.currentTimeMillis();
		times = System.currentTimeMillis();
		filter_fetchRows = filter.getFetchDTORows();
		filter_stopRow = filter.getStopJdbcRow();
		sql = _initFilter(filter);
		if (traceLog) stl.trace("initFilter in :"+(System.currentTimeMillis()-stop));
		_initResult(sql);
		if (traceLog) stl.trace("initResult in :"+(System.currentTimeMillis()-stop));
		// Move the cursor to the start row of the filter
		if (filter.getStartJdbcRow() > 0) {
			// Only a positive start row moves the cursor; 0 or less keeps it before the first row.
			setAbsoluteCursorPosition(filter.getStartJdbcRow());
		}

		// Setting up the Handles
		handles = filter.getDtoFields();
		if (traceLog) stl.trace("init DBQuery in :"+(System.currentTimeMillis()-stop));
		}
		catch (Exception e) {
			// On any failure the statement and result set are released before the exception is
			// passed on.
			stl.notice(" Error-DBQuery.init :"+ e.getMessage() + " - closing DBConnection");
			close();
			throw e;
		}
	} // End DBQuery()

	/**
	 * Can be called repeatedly; fields already closed are null and skipped.
	 */
	public void close() {
		if (mapTree!=null) {
			mapTree.clear();
			mapTree=null;
		}
		if (result!=null) {
			try {
				result.close();
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (sql != null && sql.getStmt() != null) {
			try {
				sql.getStmt().close();
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
		sql = null;
		result = null;
	}

	/**
	 * Reads the next block of rows (fetch size of the filter) and returns the SQLInfo object
	 * containing the root vector and the data holder.
	 */
	public SQLInfo SQLMore() throws Exception {
		try {
			return SQLMoreMoveable(filter_fetchRows);
		}
		catch (Exception e) {
			stl.notice("Error-DBQuery.SQLMore "+e.getMessage());
			close();
			throw e;
		}
	}

	public SQLInfo SQLMoreMoveable(int fetchRows) throws Exception {
		try {
			long stop=System.currentTimeMillis();
			// Duplicate detection works per block only; a DTO met again in a later block is
			// created again.
			mapTree.clear(); // clearing IDs of last DataHolder
			SQLInfo sqlinfo = new SQLInfo();
			sqlinfo.setDbExecuteQueryTime(DbExecuteQueryTime);
			_getNext(sqlinfo, fetchRows);
			// Marks the last block when exactly the remaining stop-row count was delivered.
			if (sqlinfo.getRootDataV().size() == filter_stopRow) sqlinfo.setLastRow(true);
			// -1 means no stop row
			if (filter_stopRow != -1) filter_stopRow = filter_stopRow - sqlinfo.getRootDataV().size();
			sqlinfo.setTimes(System.currentTimeMillis() - times);
			if (traceLog) stl.trace("SQLMore in :"+(System.currentTimeMillis()-stop));
			if (stl.shouldLog().debug()) stl.debug("All done in :" + sqlinfo.getTimes() + ", DbExecuteQueryTime :" + sqlinfo.getDbExecuteQueryTime() + ", JdbcReadTime:" + sqlinfo.getJdbcReadTime()
					+ ", rows:" + sqlinfo.getLastResultPosition());
			return sqlinfo;
		}
		catch (Exception e) {
			stl.notice(" Error-DBQuery.SQLMoreMoveable :"+ e.getMessage());
			close();
			throw e;
		}
	}

	/**
	 * Moves the cursor to the given absolute position. the current position of the cursor has no influence.
	 * 
	 * @param pos
	 */
	public void setAbsoluteCursorPosition(int pos) throws Exception {
		try {
		if (sql.getStmt().getResultSetType() == ResultSet.TYPE_SCROLL_INSENSITIVE) {
			if (pos < result.getRow()) {
				// Moving backwards means rows are read again, so the ids seen so far are forgotten
				// to let their DTOs be rebuilt.
				mapTree = new HashMap();
			}
			result.absolute(pos);
		}
		else {
			if (pos < result.getRow()) {
				// A forward-only cursor cannot go back; the statement is executed again and the
				// cursor starts before the first row.
				_initResult(sql);
			}
			// Steps forward from the current row until pos is reached; no move when pos equals the
			// current row.
			for (int i = result.getRow(); i < pos; i++) {
				result.next();
			}
		}
		}
		catch (Exception e) {
			stl.notice(" Error-DBQuery.setAbsoluteCursorPosition :"+ e.getMessage());
			close();
			throw e;
		}
	}

	/**
	 * Moves the cursor to the given relative position related to the current location.
	 * 
	 * @param pos
	 */
	public void setRelativeCursorPosition(int pos) throws Exception {
		try {
		if (sql.getStmt().getResultSetType() == ResultSet.TYPE_SCROLL_INSENSITIVE) {
			if (pos < 0) {
				mapTree = new HashMap();
			}
			result.relative(pos);
		}
		else {
			if (pos < 0) {
				int actpos = result.getRow();
				// Turns the relative move into an absolute target, e.g. row 10 and pos -3 give 7,
				// reached by stepping from the fresh start.
				pos = actpos + pos;
				_initResult(sql);
			}
			for (int i = 0; i < pos; i++) {
				result.next();
			}
		}
		}
		catch (Exception e) {
			stl.notice(" Error-DBQuery.setRelativeCursorPosition :"+ e.getMessage());
			close();
			throw e;}
		}

	/**
	 * Reads the next rows from the resultSet and fills the data holder and the root vector of the
	 * given SQLInfo. Each entry of the root vector holds the DTOs of one row (one per relation).
	 * A negative row count moves the cursor back first and reads that many rows.
	 * @param sqlinfo
	 *            Receives the data and the positions
	 * @param fetchJdbcRows
	 *            The number of rows to retrieve form JDBC
	 */
	private void _getNext(SQLInfo sqlinfo, int fetchJdbcRows) throws Exception {
		long stop=System.currentTimeMillis();
		HashMap map = new HashMap();
		java.util.Vector v = new java.util.Vector();
		
		sqlinfo.setDataH(map);
		sqlinfo.setRootDataV(v);
		int handleIdx;
		int row = 0; // Saves the number of the row of the actual reading recond 
		// A negative count first moves the cursor back that many rows, then reads the same number
		// forward.
		if (fetchJdbcRows <0) {// The rows-range will retrieve in reverse order
			setRelativeCursorPosition(fetchJdbcRows);
			fetchJdbcRows *= -1;
		}
		sqlinfo.setFetchRowBlockSize(fetchJdbcRows);
		
		// Counts only rows that produced at least one new DTO, not JDBC rows; rows whose DTOs all
		// exist already do not advance v.
		while (v.size() < fetchJdbcRows) { // catch the rows in detail
			row++;
			// filter_stopRow holds the rows still allowed and is compared with rows collected so
			// far in this block.
			if (filter_stopRow != -1 && filter_stopRow <= v.size()) {
				sqlinfo.setLastRow(true);
				row--;
				break;
			} // stop row reached
			if (result.next() == false) { // resultset exhausted
				sqlinfo.setLastRow(true);
				row--;
				break;
			}

			try {
				if (row==1) sqlinfo.setFirstResultPosition(result.getRow()); // saves the index of the first reading rowiteration 
			}
			catch (Exception e) {
				// Falls back to position 1 when the driver cannot report the row number.
				sqlinfo.setFirstResultPosition(1); 
			}
		
			java.util.Vector rowV = new java.util.Vector();
			// for all relations (handles[]) of actual DATA row
			for (handleIdx = 0; handleIdx < handles.length; handleIdx++) {

				DTOBaseHandle actHandle = handles[handleIdx];
				// startPos is zero based while JDBC columns start at 1, so the relation's first
				// column is startPos + 1.
				int readCnt = actHandle.getStartPos() + 1; // ResultSet starts with 1 -not with 0

				String id = "";
				String treeKey = handleIdx + ":";
				boolean existsTMP = actHandle.containsTmpFieldsPK();
				int[] pKIndexes = actHandle.getpKIndexes();

				Object[] objPrimKeys;
				if (existsTMP) {
					objPrimKeys = new Object[pKIndexes.length];
				}
				else {
					// Without temporary PK fields the id stays empty and nothing is put into
					// mapTree, so every row builds a new DTO for this relation.
					objPrimKeys = new Object[0];
				}

				// fill the PK; isPKNull turns false as soon as one key is null
				boolean isPKNull = true;
				for (int i = 0; i < objPrimKeys.length; i++) {
					Object obj = result.getObject(readCnt + pKIndexes[i]);
					if (obj == null)
						isPKNull = false;
					// The key string is the plain concatenation of the key values, e.g. 12 and "A"
					// give "12A"; a null key appends "null" but has already blocked creation.
					id += obj;
					treeKey += String.valueOf(obj).length() + ":" + obj;
					objPrimKeys[i] = obj;
				}

				// A DTO is built only when none of its key values is null and the key string was
				// not yet seen in this block, so joined rows repeating the same parent yield that
				// parent once.
				if (isPKNull && (! mapTree.containsKey(treeKey))) { // if the DTO of this relation is not yet created
					Object value;
					// create new Dto
					DtoBase dto = null;
					if (actHandle.getAlternativedtoCreator() != null) {// an Alternative
						// dto
						// creator has
						// to be
						// invoked instead of the Normal DataClass
						dto = actHandle.getAlternativedtoCreator().newDto();
					}
					else{
						dto = actHandle.getNewDto();
					}
					DTOFieldDef fdef;
					Object[] columnsinfo = actHandle.getTmpReturnFields();
					int valuesLen = columnsinfo.length;

					// matching primary keys
					for (int i = 0; i < objPrimKeys.length; i++) {
						value = objPrimKeys[i];
						if (value != null) {
							dto.setDtoValueFast(pKIndexes[i], value);
						}
					}

					// matching vector
					readCnt += objPrimKeys.length;
					for (int i = objPrimKeys.length; i < valuesLen; i++, readCnt++) {

						value = actHandle.readValue(result, readCnt, dbcoltypes, (DTOFieldDef) columnsinfo[i]);
						if (value != null) {
							fdef = (DTOFieldDef) columnsinfo[i];
							dto.setDtoValueFast(fdef.getIndex(), value);
						}
					}

					// freshly read values count as unmodified
					dto.setAllModifiedFields(false);

					if (objPrimKeys.length > 0) {
						mapTree.put(treeKey, null);
					}
					else { // no primary keys defined, create some (hopefully) only once used unique primary key
						// set as database id
						id = "" + dto.hashCode();
						dto.setDtoValueFast(0, id);
					}
					map.put(id, dto);
					rowV.addElement(dto); // the DBVector (of a row) hold references to the dataH
				} // endIf
			} // endFor
			if (rowV.size() > 0) v.addElement(rowV);
		} // endwhile
		// row counts JDBC rows actually read; e.g. first position 11 and row 5 give a last
		// position of 15.
		sqlinfo.setLastResultPosition(row + sqlinfo.getFirstResultPosition() -1); // saves the index of the last reading rowiteration
		sqlinfo.setJdbcReadTime(sqlinfo.getJdbcReadTime()+(System.currentTimeMillis() - stop));
	}

	// sub Methods
	private DtoStatement _initFilter(Filter filter) throws Exception {
		// Open the filterDataSource
		DtoDSService dsCfg = filter.getDataSourceCfg();
		if (dbconn == null) dbconn = new DBConnect(dsCfg,stl);
		DtoStatement stmt = filter.createSQL(dbconn);
		// -1 leaves the fetch size of the statement untouched
		int sqlFetchSize = dsCfg.specialize().getSqlFetchSize(filter_fetchRows, filter.isUseStreaminigConnection());
		// -1 means the data source specifies no fetch size, so the driver default stays.
		if (sqlFetchSize != -1) {
			stmt.getStmt().setFetchSize(sqlFetchSize);
		}
		return stmt;
	}

	private void _initResult(DtoStatement sql) throws Exception {
		stl.startPart(getClass(), "executeSQL"); 
		stl.getActPart().setIsCommunicationPart();		
		
		long stop=System.currentTimeMillis();
		result = _execute(sql);
		// Each execution starts with an empty id set, since a new result set is read from its
		// start.
		mapTree = new HashMap();
		DbExecuteQueryTime = (System.currentTimeMillis() - stop);
		stl.stopActPart();
	}

	private int[] _createColumnTypes(ResultSet result) throws Exception {

		ResultSetMetaData md = result.getMetaData();
		// One extra slot lets the JDBC column number index the array directly; 3 columns give
		// length 4 with slot 0 unused.
		int[] dbcoltypes = new int[md.getColumnCount() + 1];

		for (int i = 1; i < dbcoltypes.length; i++) {
			dbcoltypes[i] = md.getColumnType(i);
		}

		return dbcoltypes;
	}

	
	private ResultSet _execute(DtoStatement sql) throws Exception {
		result = dbconn.executeSearch( sql);

		// A null result set is turned into an exception so that later cursor calls never meet
		// null.
		if (result == null) {
			throw new Exception("ResultSet is NULL");
		}

		dbcoltypes = _createColumnTypes(result);
		return result;
	}
} // end class
