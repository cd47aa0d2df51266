/*
 * Stores and loads boards kept in four tables (boardType, boardInstance, boardEntry and
 * boardAccess) over JDBC, and maps each row to a BoardType, BoardInstance, BoardEntry or
 * BoardAccess by column position. Every public method that touches the database opens a fresh
 * connection through getDBConnection, runs its statements on it, and closes it in a finally block;
 * any exception is printed and rethrown. Reads build object graphs: types collect instances or
 * access rows, and instances collect entries and access rows. Access rows are filtered by the
 * caller's organisation and user unless the caller is the owner. Inserts write database-generated
 * keys back into the passed objects, and updates insert children with a null pk, update those with
 * a pk, and delete those in the remove lists.
 */
package com.lanbelor.ehr.base.plugin.board.handler;

import com.lanbelor.ehr.base.plugin.board.data.BoardAccess;
import com.lanbelor.ehr.base.plugin.board.data.BoardEntry;
import com.lanbelor.ehr.base.plugin.board.data.BoardInstance;
import com.lanbelor.ehr.base.plugin.board.data.BoardType;
import com.lanbelor.susi.core.db.DBConnection;
import com.lanbelor.translog.log.msg.STL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps only the connection settings between calls, never an open JDBC connection, so each call
 * runs independently of earlier ones.
 */
public class BoardOracleService {
	private static final long serialVersionUID = 971795416776175520L;
	
	/**
	 * Connection settings read on every call by getDBConnection. The methods below declare a local
	 * Connection with the same name, which hides this field inside their bodies.
	 */
	private DBConnection dbConnection = null;
	
	/**
	 * Only stores the settings; no connection is attempted until the first data method runs.
	 */
	public BoardOracleService(DBConnection connection) {
		dbConnection = connection;
	}
	
	/**
	 * Loads the configured driver class by name, sets DriverManager's login timeout (a
	 * process-wide static setting), and opens a new Connection with the stored URL, user and
	 * password. The caller owns the returned connection and must close it, which each caller does
	 * in its finally block.
	 */
	private Connection getDBConnection() throws Exception {
		Class.forName(dbConnection.getJDBCDriver()).newInstance();
		DriverManager.setLoginTimeout(dbConnection.getLoginTimeout());
		return DriverManager.getConnection(dbConnection.getURL(), dbConnection.getUser(), dbConnection.getPassword());
	}
	
	/**
	 * Returns every board type, each carrying the access rows the caller may see. For a type whose
	 * owner equals userID, all of its access rows are loaded. Otherwise the access query is
	 * narrowed to the caller when both organisationID and userID are non-empty, and left
	 * unfiltered when either one is missing. A type is added to the result even when no access row
	 * matches, so the list is never trimmed by permissions; only each type's access list is.
	 */
	public List<BoardType> getBoardTypeList(String organisationID, String userID, STL log) throws Exception {
		log.info("BoardOracleService.getBoardTypeList");
		log.debug("BoardOracleService.getBoardTypeList organisationID: "+organisationID);
		log.debug("BoardOracleService.getBoardTypeList userID: "+userID);
		
		List<BoardType> boardTypeList = new ArrayList<BoardType>();
		
		Connection dbConnection = getDBConnection();
		
		try {
		    // A single query reads all types, then one access query runs per type, so N types cost
		    // N+1 statements on this one connection.
		    PreparedStatement readTypeStatement = dbConnection.prepareStatement("SELECT * FROM boardType");
		    ResultSet boardTypeRS = readTypeStatement.executeQuery();
		    if(boardTypeRS != null) {
		        while(boardTypeRS.next()) {
		        	BoardType boardType = createBoardType(boardTypeRS);
		        	
		        	PreparedStatement readAccessStatement = null; 
		        	// The owner check comes first: an owner sees every access row of the type,
		        	// whatever organisationID holds.
		        	if(userID != null && !userID.isEmpty() && boardType.getOwner().equals(userID)) {
		        		readAccessStatement = dbConnection.prepareStatement("SELECT * FROM boardAccess WHERE boardTypePK=?");
		        		readAccessStatement.setFloat(1, boardType.getPk());
		        	}
		        	else {
		        		String statement = "SELECT * FROM boardAccess WHERE boardTypePK=?";
		        		// The filter text and the bindings at the next check use the same
		        		// condition, so the statement has either one placeholder or seven, and the
		        		// bindings always match that count.
		        		if(organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty())
		        			statement+=" AND ((participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?))";
						readAccessStatement = dbConnection.prepareStatement(statement);
						readAccessStatement.setFloat(1, boardType.getPk());
						if(organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
							// Bindings pair up as (all, all), (organisationID, all) and
							// (organisationID, userID). Example: organisationID "orgA" and userID
							// "u1" match rows whose participant pair is ("all","all"),
							// ("orgA","all") or ("orgA","u1"), but not ("orgB","u1").
							readAccessStatement.setString(2, "all");
							readAccessStatement.setString(3, "all");
							readAccessStatement.setString(4, organisationID);
							readAccessStatement.setString(5, "all");
							readAccessStatement.setString(6, organisationID);
							readAccessStatement.setString(7, userID);
						}
		        	}
			        ResultSet boardAccessRS = readAccessStatement.executeQuery();
			        if(boardAccessRS != null) {
			            while(boardAccessRS.next()) {
			            	boardType.getAccessList().add(createBoardAccess(boardAccessRS));
			            }
			        }
			        // Added after its access rows are filled, whether or not any matched.
			        boardTypeList.add(boardType);
		        }
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
		log.info("BoardOracleService.getBoardTypeList "+boardTypeList.size());
		return boardTypeList;
	}
	
	/**
	 * Returns the types of the instances that have an entry for documentUniqueID, each type
	 * carrying those instances in its instance list. The instances come from the private document
	 * lookup, which opens and closes its own connection before this method opens a second one.
	 * Access rows are attached to the instances there; the types returned here get no access rows
	 * of their own. A null documentUniqueID yields an empty instance list and so an empty result.
	 */
	public List<BoardType> getBoardTypeList(String documentUniqueID, String organisationID, String userID, STL log) throws Exception {
		log.info("BoardOracleService.getBoardTypeList");
		log.debug("BoardOracleService.getBoardTypeList documentUniqueID: "+documentUniqueID);
		log.debug("BoardOracleService.getBoardTypeList organisationID: "+organisationID);
		log.debug("BoardOracleService.getBoardTypeList userID: "+userID);
		
		List<BoardInstance> boardInstanceList = getBoardInstanceList(documentUniqueID, organisationID, userID, log);
		log.debug("BoardOracleService.getBoardTypeList boardInstanceList: "+boardInstanceList.size());
		
		Map<Float,BoardType> boardTypeMap = new HashMap<Float, BoardType>();
		
		Connection dbConnection = getDBConnection();
		
		try {
			// One type query runs per instance; types shared by several instances are fetched
			// again each time but built only once, through the map.
			for (BoardInstance boardInstance : boardInstanceList) {
			    PreparedStatement readTypeStatement = dbConnection.prepareStatement("SELECT * FROM boardType WHERE boardTypePK=?");
			    readTypeStatement.setFloat(1, boardInstance.getTypePK());
			    ResultSet boardTypeRS = readTypeStatement.executeQuery();
			    if(boardTypeRS != null) {
			        while(boardTypeRS.next()) {
			        	// Column 1 is the type key, the same column createBoardType reads into pk.
			        	// Example: instances A and B of type 3 and C of type 5 give a map {3: [A,
			        	// B], 5: [C]}, so two types are returned.
			        	BoardType boardType = boardTypeMap.get(boardTypeRS.getFloat(1));
			        	if(boardType == null) {
			        		boardType = createBoardType(boardTypeRS);
			        		boardTypeMap.put(boardType.getPk(), boardType);
			        	}
			    		// boardType is always non-null here, since the branch above fills it when
			    		// the map has no entry.
			    		if(boardType != null)
			        		boardType.getInstanceList().add(boardInstance);
			        }
			    }
			    readTypeStatement.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
		log.info("BoardOracleService.getBoardTypeList "+boardTypeMap.size());
		// Built from HashMap values, so the order of types in the result is not defined.
		return new ArrayList<BoardType>(boardTypeMap.values());
	}
	
	/**
	 * Loads instances in three passes on one connection: the instance rows (all of them, or those
	 * of one type), then each instance's access rows with the same owner and participant rule as
	 * the type listing, then each instance's entries, which are not filtered. The guard throws
	 * only when all three arguments are absent, so any one of them is enough to run.
	 */
	public List<BoardInstance> getBoardInstanceList(Float boardTypePK, String organisationID, String userID, STL log) throws Exception {
		log.info("BoardOracleService.getBoardInstanceList");
		// Example: (null, "orgA", null) passes the guard and reads every instance; because userID
		// is missing, each instance then gets all of its access rows.
		if(boardTypePK == null && (organisationID == null || organisationID.isEmpty()) && (userID == null || userID.isEmpty()))
			throw new Exception("boardTypePK, organisationID and userID cannot be null!");
		log.debug("BoardOracleService.getBoardInstanceList boardTypePK: "+boardTypePK);
		log.debug("BoardOracleService.getBoardInstanceList organisationID: "+organisationID);
		log.debug("BoardOracleService.getBoardInstanceList userID: "+userID);
		
		List<BoardInstance> boardInstanceList = new ArrayList<BoardInstance>();
		
		Connection dbConnection = getDBConnection();
		
		try {
			List<BoardInstance> instanceList = new ArrayList<BoardInstance>();
			String statement = "SELECT * FROM boardInstance";
			// The WHERE clause and its binding depend on the same test, so the placeholder exists
			// exactly when a key is bound.
			if(boardTypePK != null)
				statement+=" WHERE boardTypePK=?";
		    PreparedStatement readInstanceStatement = dbConnection.prepareStatement(statement);
		    if(boardTypePK != null)
		    	readInstanceStatement.setFloat(1, boardTypePK);
		    ResultSet boardInstanceRS = readInstanceStatement.executeQuery();
		    if(boardInstanceRS != null) {
		        while(boardInstanceRS.next()) {
		        	instanceList.add(createBoardInstance(boardInstanceRS));
			    }
		    }
		    
			// Second pass over the instances just read; the same objects are moved into the result
			// list after their access rows are filled.
			for (BoardInstance boardInstance : instanceList) {
			    PreparedStatement readAccessStatement = null;
			    // The owner sees every access row of the instance; anyone else gets the
			    // participant filter when both organisationID and userID are set, or every row
			    // otherwise.
			    if(userID != null && !userID.isEmpty() && boardInstance.getOwner().equals(userID)) {
			    	readAccessStatement = dbConnection.prepareStatement("SELECT * FROM boardAccess WHERE boardInstancePK=?");
			    	readAccessStatement.setFloat(1, boardInstance.getPk());
			    }
			    else {
			    	statement = "SELECT * FROM boardAccess WHERE boardInstancePK=?";
			    	if(organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty())
			    		statement+=" AND ((participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?))";
			    	readAccessStatement = dbConnection.prepareStatement(statement);
					readAccessStatement.setFloat(1, boardInstance.getPk());
					if(organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
						// Same three participant pairs as in the type listing: (all, all),
						// (organisationID, all) and (organisationID, userID).
						readAccessStatement.setString(2, "all");
						readAccessStatement.setString(3, "all");
						readAccessStatement.setString(4, organisationID);
						readAccessStatement.setString(5, "all");
						readAccessStatement.setString(6, organisationID);
						readAccessStatement.setString(7, userID);
					}
			    }
				ResultSet boardAccessRS = readAccessStatement.executeQuery();
				if(boardAccessRS != null) {
					while(boardAccessRS.next()) {
						boardInstance.getAccessList().add(createBoardAccess(boardAccessRS));
					}
				}
				readAccessStatement.close();
				boardInstanceList.add(boardInstance);
			}
		    
			new HashMap<Float, BoardInstance>();
			// Third pass: one entry query per instance, so entries are attached only after access
			// rows are in place. N instances cost 1 + 2N statements overall.
			for (BoardInstance boardInstance : boardInstanceList) {
			    PreparedStatement readEntryStatement = dbConnection.prepareStatement("SELECT * FROM boardEntry WHERE boardInstancePK=?");
			    readEntryStatement.setFloat(1, boardInstance.getPk());
			    ResultSet boardEntryRS = readEntryStatement.executeQuery();
			    if(boardEntryRS != null) {
			        while(boardEntryRS.next()) {
			        	boardInstance.getEntryList().add(createBoardEntry(boardEntryRS));
			        }
			    }
			    readEntryStatement.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
		log.info("BoardOracleService.getBoardInstanceList "+boardInstanceList.size());
		return boardInstanceList;
	}
	
	/**
	 * Public entry point for looking up by patient identifiers. It passes no organisation or user,
	 * so the owner check never applies, the participant filter is never added, and each instance
	 * carries all of its access rows.
	 */
	public List<BoardInstance> getBoardInstanceList(List<String> xdsPatientIDList, STL log) throws Exception {
		
		return getBoardInstanceList(xdsPatientIDList, null, null, log);
	}
	
	/**
	 * Finds instances through their entries: for each patient ID it reads the matching entries and
	 * loads each entry's instance once, keeping it in a map keyed by instance pk. Only entries for
	 * the listed patients end up in the instances' entry lists. A null list returns an empty
	 * result without opening a connection. A patient ID listed twice is queried twice and its
	 * entries are added twice to the same instance.
	 */
	private List<BoardInstance> getBoardInstanceList(List<String> xdsPatientIDList, String organisationID, String userID, STL log) throws Exception {
		log.info("BoardOracleService.getBoardInstanceList");
		if(xdsPatientIDList == null)
			return new ArrayList<BoardInstance>();
		log.debug("BoardOracleService.getBoardInstanceList organisationID: "+organisationID);
		log.debug("BoardOracleService.getBoardInstanceList userID: "+userID);
		
		List<BoardInstance> boardInstanceList = new ArrayList<BoardInstance>();
		
		Connection dbConnection = getDBConnection();
		
		try {
			Map<Float, BoardInstance> boardInstanceMap = new HashMap<Float, BoardInstance>();
			for (String xdsPatientID : xdsPatientIDList) {
				log.debug("BoardOracleService.getBoardInstanceList xdsPatientID "+xdsPatientID);
			    PreparedStatement readEntryStatement = dbConnection.prepareStatement("SELECT * FROM boardEntry WHERE xdsPatientID=?");
			    readEntryStatement.setString(1, xdsPatientID);
			    ResultSet boardEntryRS = readEntryStatement.executeQuery();
			    if(boardEntryRS != null) {
			        while(boardEntryRS.next()) {
			        	BoardEntry boardEntry = createBoardEntry(boardEntryRS);
			        	// Example: entries e1 and e2 of instance 7 and e3 of instance 9 load
			        	// instance 7 once with [e1, e2] and instance 9 with [e3].
			        	BoardInstance boardInstance = boardInstanceMap.get(boardEntry.getInstancePK());
		        		if(boardInstance == null) {
				            PreparedStatement readInstanceStatement = dbConnection.prepareStatement("SELECT * FROM boardInstance WHERE boardInstancePK=?");
				            readInstanceStatement.setFloat(1, boardEntry.getInstancePK());
				            ResultSet boardInstanceRS = readInstanceStatement.executeQuery();
				            // If no instance row matches, nothing is stored in the map, so the
				            // lookup is repeated for every later entry with that key and each such
				            // entry is dropped below.
				            if(boardInstanceRS != null) {
				                while(boardInstanceRS.next()) {
					        		boardInstance = createBoardInstance(boardInstanceRS);
					        		boardInstanceMap.put(boardInstance.getPk(), boardInstance);
						        }
				            }
				            readInstanceStatement.close();
			        	}
		        		// Only entries whose instance was found are kept.
		        		if(boardInstance != null)
		        			boardInstance.getEntryList().add(boardEntry);
			        }
			    }
			}
			// Access rows are loaded after all entries have been grouped, with one query per
			// distinct instance; the iteration order, and so the result order, follows the
			// HashMap.
			for (BoardInstance boardInstance : boardInstanceMap.values()) {
			    PreparedStatement readAccessStatement = null;
			    if(userID != null && !userID.isEmpty() && boardInstance.getOwner().equals(userID)) {
			    	readAccessStatement = dbConnection.prepareStatement("SELECT * FROM boardAccess WHERE boardInstancePK=?");
			    	readAccessStatement.setFloat(1, boardInstance.getPk());
			    }
			    else {
			    	String statement = "SELECT * FROM boardAccess WHERE boardInstancePK=?";
			    	if(organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty())
			    		statement+=" AND ((participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?))";
			    	readAccessStatement = dbConnection.prepareStatement(statement);
					readAccessStatement.setFloat(1, boardInstance.getPk());
					if(organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
						readAccessStatement.setString(2, "all");
						readAccessStatement.setString(3, "all");
						readAccessStatement.setString(4, organisationID);
						readAccessStatement.setString(5, "all");
						readAccessStatement.setString(6, organisationID);
						readAccessStatement.setString(7, userID);
					}
			    }
				ResultSet boardAccessRS = readAccessStatement.executeQuery();
				if(boardAccessRS != null) {
					while(boardAccessRS.next()) {
						boardInstance.getAccessList().add(createBoardAccess(boardAccessRS));
					}
				}
				readAccessStatement.close();
				boardInstanceList.add(boardInstance);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
		log.info("BoardOracleService.getBoardInstanceList "+boardInstanceList.size());
		return boardInstanceList;
	}
	
	/**
	 * Same entry-first lookup as the patient variant, but for a single document: reads the entries
	 * for documentUniqueID, loads each referenced instance once via the map, attaches those
	 * entries, then fills each instance's access rows. A null documentUniqueID returns an empty
	 * list without connecting; an empty string is queried as given.
	 */
	private List<BoardInstance> getBoardInstanceList(String documentUniqueID, String organisationID, String userID, STL log) throws Exception {
		log.info("BoardOracleService.getBoardInstanceList");
		if(documentUniqueID == null)
			return new ArrayList<BoardInstance>();
		log.debug("BoardOracleService.getBoardInstanceList documentUniqueID: "+documentUniqueID);
		log.debug("BoardOracleService.getBoardInstanceList organisationID: "+organisationID);
		log.debug("BoardOracleService.getBoardInstanceList userID: "+userID);
		
		List<BoardInstance> boardInstanceList = new ArrayList<BoardInstance>();
		
		Connection dbConnection = getDBConnection();
		
		try {
			Map<Float, BoardInstance> boardInstanceMap = new HashMap<Float, BoardInstance>();
		    PreparedStatement readEntryStatement = dbConnection.prepareStatement("SELECT * FROM boardEntry WHERE documentUniqueID=?");
		    readEntryStatement.setString(1, documentUniqueID);
		    ResultSet boardEntryRS = readEntryStatement.executeQuery();
		    if(boardEntryRS != null) {
		        while(boardEntryRS.next()) {
		        	BoardEntry boardEntry = createBoardEntry(boardEntryRS);
		        	BoardInstance boardInstance = boardInstanceMap.get(boardEntry.getInstancePK());
		        	// Each distinct instance key triggers one instance query; repeated entries of
		        	// the same instance reuse the mapped object.
		        	if(boardInstance == null) {
			            PreparedStatement readInstanceStatement = dbConnection.prepareStatement("SELECT * FROM boardInstance WHERE boardInstancePK=?");
			            readInstanceStatement.setFloat(1, boardEntry.getInstancePK());
			            ResultSet boardInstanceRS = readInstanceStatement.executeQuery();
			            if(boardInstanceRS != null) {
			                while(boardInstanceRS.next()) {
				        		boardInstance = createBoardInstance(boardInstanceRS);
				        		boardInstanceMap.put(boardInstance.getPk(), boardInstance);
					        }
			            }
			            readInstanceStatement.close();
		        	}
		        	// An entry whose instance row is missing leaves boardInstance null and is not
		        	// attached anywhere.
		        	if(boardInstance != null)
		        		boardInstance.getEntryList().add(boardEntry);
		        }
		    }
			// Access rows follow the same owner and participant rule as in the other instance
			// lookups.
			for (BoardInstance boardInstance : boardInstanceMap.values()) {
			    PreparedStatement readAccessStatement = null;
			    if(userID != null && !userID.isEmpty() && boardInstance.getOwner().equals(userID)) {
			    	readAccessStatement = dbConnection.prepareStatement("SELECT * FROM boardAccess WHERE boardInstancePK=?");
			    	readAccessStatement.setFloat(1, boardInstance.getPk());
			    }
			    else {
			    	String statement = "SELECT * FROM boardAccess WHERE boardInstancePK=?";
			    	if(organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty())
			    		statement+=" AND ((participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?))";
			    	readAccessStatement = dbConnection.prepareStatement(statement);
					readAccessStatement.setFloat(1, boardInstance.getPk());
					if(organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
						readAccessStatement.setString(2, "all");
						readAccessStatement.setString(3, "all");
						readAccessStatement.setString(4, organisationID);
						readAccessStatement.setString(5, "all");
						readAccessStatement.setString(6, organisationID);
						readAccessStatement.setString(7, userID);
					}
			    }
				ResultSet boardAccessRS = readAccessStatement.executeQuery();
				if(boardAccessRS != null) {
					while(boardAccessRS.next()) {
						boardInstance.getAccessList().add(createBoardAccess(boardAccessRS));
					}
				}
				readAccessStatement.close();
				boardInstanceList.add(boardInstance);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
		log.info("BoardOracleService.getBoardInstanceList boardInstanceList "+boardInstanceList.size());
		return boardInstanceList;
	}
	
	/**
	 * Inserts the type with the database clock as creation date, writes the generated key into
	 * boardType, then inserts each access row tied to that key. Access rows are written only when
	 * a key is present, and each gets its own generated key back. creationDate on the Java objects
	 * is left as passed; only the rows get the timestamp.
	 */
	public BoardType insertBoardType(BoardType boardType, STL log) throws Exception {
		log.info("BoardOracleService.insertBoardType");
		log.debug("BoardOracleService.insertBoardType "+boardType);
		
		Connection dbConnection = getDBConnection();
		
		try {
		    // Naming boardTypePK asks the driver to return that column's new value through
		    // getGeneratedKeys.
		    PreparedStatement insertTypeStatement = dbConnection.prepareStatement("INSERT INTO boardType (name, owner, creationDate) VALUES (?,?,CURRENT_TIMESTAMP)", new String[] {"boardTypePK"});
		    insertTypeStatement.setString(1, boardType.getName());
		    insertTypeStatement.setString(2, boardType.getOwner());
			insertTypeStatement.execute();
			ResultSet rs = insertTypeStatement.getGeneratedKeys();
			// If no key row comes back, pk keeps whatever value the caller set, and the access
			// inserts below run only if that value is not null.
			if (rs.next())
				boardType.setPk(rs.getFloat(1));
			if(boardType.getPk() != null && boardType.getAccessList() != null) {
				for (BoardAccess boardAccess : boardType.getAccessList()) {
					PreparedStatement insertAccessStatement = dbConnection.prepareStatement("INSERT INTO boardAccess (boardTypePK, boardInstancePK, participantOrganisation, participantUser, creationDate, createAccess, readAccess, writeAccess, deleteAccess) VALUES (?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?)", new String[] {"boardAccessPK"});
					insertAccessStatement.setFloat(1, boardType.getPk());
					// A 0 in the instance column marks an access row as belonging to a type;
					// instance-level rows use the opposite pairing, with 0 in the type column.
					insertAccessStatement.setFloat(2, 0);
					insertAccessStatement.setString(3, boardAccess.getParticipantOrganisation());
					insertAccessStatement.setString(4, boardAccess.getParticipantUser());
					insertAccessStatement.setBoolean(5, boardAccess.isCreateAccess());
					insertAccessStatement.setBoolean(6, boardAccess.isReadAccess());
					insertAccessStatement.setBoolean(7, boardAccess.isWriteAccess());
					insertAccessStatement.setBoolean(8, boardAccess.isDeleteAccess());
					insertAccessStatement.execute();
					rs = insertAccessStatement.getGeneratedKeys();
					if (rs.next())
						boardAccess.setPk(rs.getFloat(1));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
		log.debug("BoardOracleService.insertBoardType return "+boardType);
		return boardType;
	}
	
	/**
	 * Inserts the instance, writes its generated key back, then inserts its access rows with 0 in
	 * the type column and its entries tied to the new key. Both child loops run only when the
	 * instance received a non-null pk, and each child gets its own generated key. Entries passed
	 * here are always inserted as new rows, whatever pk they already carry.
	 */
	public BoardInstance insertBoardInstance(BoardInstance boardInstance, STL log) throws Exception {
		log.info("BoardOracleService.insertBoardInstance");
		log.debug("BoardOracleService.insertBoardInstance "+boardInstance);
		
		Connection dbConnection = getDBConnection();
		
		try {
		    PreparedStatement insertTypeStatement = dbConnection.prepareStatement("INSERT INTO boardInstance (boardTypePK, name, owner, creationDate) VALUES (?,?,?,CURRENT_TIMESTAMP)", new String[] {"boardInstancePK"});
		    insertTypeStatement.setFloat(1, boardInstance.getTypePK());
		    insertTypeStatement.setString(2, boardInstance.getName());
		    insertTypeStatement.setString(3, boardInstance.getOwner());
			insertTypeStatement.execute();
			ResultSet rs = insertTypeStatement.getGeneratedKeys();
			if(rs.next())
				boardInstance.setPk(rs.getFloat(1));
			if(boardInstance.getPk() != null && boardInstance.getAccessList() != null) {
				for (BoardAccess boardAccess : boardInstance.getAccessList()) {
					PreparedStatement insertAccessStatement = dbConnection.prepareStatement("INSERT INTO boardAccess (boardTypePK, boardInstancePK, participantOrganisation, participantUser, creationDate, createAccess, readAccess, writeAccess, deleteAccess) VALUES (?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?)", new String[] {"boardAccessPK"});
					insertAccessStatement.setFloat(1, 0);
					insertAccessStatement.setFloat(2, boardInstance.getPk());
					insertAccessStatement.setString(3, boardAccess.getParticipantOrganisation());
					insertAccessStatement.setString(4, boardAccess.getParticipantUser());
					insertAccessStatement.setBoolean(5, boardAccess.isCreateAccess());
					insertAccessStatement.setBoolean(6, boardAccess.isReadAccess());
					insertAccessStatement.setBoolean(7, boardAccess.isWriteAccess());
					insertAccessStatement.setBoolean(8, boardAccess.isDeleteAccess());
					insertAccessStatement.execute();
					rs = insertAccessStatement.getGeneratedKeys();
					if (rs.next())
						boardAccess.setPk(rs.getFloat(1));
				}
			}
			if(boardInstance.getPk() != null && boardInstance.getEntryList() != null) {
				for (BoardEntry boardEntry : boardInstance.getEntryList()) {
					PreparedStatement insertEntryStatement = dbConnection.prepareStatement("INSERT INTO boardEntry (boardInstancePK, xdsPatientID, documentUniqueID, owner, creationDate, status) VALUES (?,?,?,?,CURRENT_TIMESTAMP,?)", new String[] {"boardEntryPK"});
					insertEntryStatement.setFloat(1, boardInstance.getPk());
					insertEntryStatement.setString(2, boardEntry.getXdsPatientID());
					insertEntryStatement.setString(3, boardEntry.getDocumentUniqueID());
					insertEntryStatement.setString(4, boardEntry.getOwner());
					// A null status is stored as an empty string.
					insertEntryStatement.setString(5, boardEntry.getStatus() == null ? "" : boardEntry.getStatus());
					insertEntryStatement.execute();
					rs = insertEntryStatement.getGeneratedKeys();
					if (rs.next())
						boardEntry.setPk(rs.getFloat(1));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
		log.debug("BoardOracleService.insertBoardInstance return "+boardInstance);
		return boardInstance;
	}
	
	/**
	 * Inserts one entry under the instance key it already carries and writes the generated key
	 * back into it. As in the other inserts, a null status becomes an empty string.
	 */
	public BoardEntry insertBoardEntry(BoardEntry boardEntry, STL log) throws Exception {
		log.info("BoardOracleService.insertBoardEntry");
		log.debug("BoardOracleService.insertBoardEntry "+boardEntry);
		
		Connection dbConnection = getDBConnection();
		
		try {
			PreparedStatement insertEntryStatement = dbConnection.prepareStatement("INSERT INTO boardEntry (boardInstancePK, xdsPatientID, documentUniqueID, owner, creationDate, status) VALUES (?,?,?,?,CURRENT_TIMESTAMP,?)", new String[] {"boardEntryPK"});
			insertEntryStatement.setFloat(1, boardEntry.getInstancePK());
			insertEntryStatement.setString(2, boardEntry.getXdsPatientID());
			insertEntryStatement.setString(3, boardEntry.getDocumentUniqueID());
			insertEntryStatement.setString(4, boardEntry.getOwner());
			insertEntryStatement.setString(5, boardEntry.getStatus() == null ? "" : boardEntry.getStatus());
			insertEntryStatement.execute();
			ResultSet rs = insertEntryStatement.getGeneratedKeys();
			if (rs.next())
				boardEntry.setPk(rs.getFloat(1));
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
		log.debug("BoardOracleService.insertBoardEntry return "+boardEntry);
		return boardEntry;
	}
	
	/**
	 * Requires a pk and changes only the name column; owner and creation date stay as stored.
	 * Access changes are then applied on the same connection, before it is closed.
	 */
	public BoardType updateBoardType(BoardType boardType, STL log) throws Exception {
		log.info("BoardOracleService.updateBoardType");
		log.debug("BoardOracleService.updateBoardType "+boardType);
		
		if(boardType.getPk() == null)
			throw new Exception("Updating a boardType without PK is not possible!");
		
		Connection dbConnection = getDBConnection();
		
		try {
			PreparedStatement updateStatement = dbConnection.prepareStatement("UPDATE boardType SET name=? WHERE boardTypePK=?");
			updateStatement.setString(1, boardType.getName());
			updateStatement.setFloat(2, boardType.getPk());
			updateStatement.execute();
			// The 0 goes into the instance column, matching how insertBoardType writes type-level
			// access rows.
			updateBoardAccess(dbConnection, boardType.getPk(), new Float(0), boardType.getAccessList(), boardType.getRemoveAccessList(), log);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
		log.debug("BoardOracleService.updateBoardType return "+boardType);
		return boardType;
	}
	
	/**
	 * Requires a pk and renames the instance, then applies access changes with 0 in the type
	 * column, then saves entries: those without a pk are inserted and get their generated key, and
	 * those with a pk have only their status updated. Removals run last, so an entry in both lists
	 * is first updated and then deleted. Every step uses the one connection opened here.
	 */
	public BoardInstance updateBoardInstance(BoardInstance boardInstance, STL log) throws Exception {
		log.info("BoardOracleService.updateBoardInstance");
		log.debug("BoardOracleService.updateBoardInstance "+boardInstance);
		
		if(boardInstance.getPk() == null)
			throw new Exception("Updating a boardType without PK is not possible!");
		
		Connection dbConnection = getDBConnection();
		
		try {
			PreparedStatement updateStatement = dbConnection.prepareStatement("UPDATE boardInstance SET name=? WHERE boardInstancePK=?");
			updateStatement.setString(1, boardInstance.getName());
			updateStatement.setFloat(2, boardInstance.getPk());
			updateStatement.execute();
			updateBoardAccess(dbConnection, new Float(0), boardInstance.getPk(), boardInstance.getAccessList(), boardInstance.getRemoveAccessList(), log);
			
			if(boardInstance.getEntryList() != null) {
				for (BoardEntry boardEntry : boardInstance.getEntryList()) {
					if(boardEntry.getPk() == null) {
						PreparedStatement insertEntryStatement = dbConnection.prepareStatement("INSERT INTO boardEntry (boardInstancePK, xdsPatientID, documentUniqueID, owner, creationDate, status) VALUES (?,?,?,?,CURRENT_TIMESTAMP,?)", new String[] {"boardEntryPK"});
						insertEntryStatement.setFloat(1, boardInstance.getPk());
						insertEntryStatement.setString(2, boardEntry.getXdsPatientID());
						insertEntryStatement.setString(3, boardEntry.getDocumentUniqueID());
						insertEntryStatement.setString(4, boardEntry.getOwner());
						// Unlike the insert methods, the status is bound as given here, so a null
						// status is written as SQL NULL.
						insertEntryStatement.setString(5, boardEntry.getStatus());
						insertEntryStatement.execute();
						ResultSet rs = insertEntryStatement.getGeneratedKeys();
						if (rs.next())
							boardEntry.setPk(rs.getFloat(1));
					}
					else {
						// For existing entries only status is written; patient ID, document ID and
						// owner keep their stored values.
						PreparedStatement updateEntryStatement = dbConnection.prepareStatement("UPDATE boardEntry SET status=? WHERE boardEntryPK=?");
						updateEntryStatement.setString(1, boardEntry.getStatus());
						updateEntryStatement.setFloat(2, boardEntry.getPk());
						updateEntryStatement.execute();
					}
				}
			}
			if(boardInstance.getRemoveEntryList() != null) {
				for (BoardEntry boardEntry : boardInstance.getRemoveEntryList()) {
					// Each removed entry must carry a pk; a null Float would throw
					// NullPointerException when unboxed for setFloat.
					PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardEntry WHERE boardEntryPK=?");
					deleteStatement.setFloat(1, boardEntry.getPk());
					deleteStatement.execute();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
		log.debug("BoardOracleService.updateBoardInstance return "+boardInstance);
		return boardInstance;
	}
	
	/**
	 * Applies access changes on the caller's open connection and leaves it open. Rows without a pk
	 * are inserted under the given key pair and get their generated key; rows with a pk have their
	 * participant and permission columns rewritten, while their type and instance keys are never
	 * changed. Example: updateBoardType on type 12 passes (12, 0), so a new access row is stored
	 * with boardTypePK 12 and boardInstancePK 0. Removal deletes by access key alone, so each
	 * object in removeAccessList needs a non-null pk.
	 */
	private void updateBoardAccess(Connection dbConnection, Float boardTypePK, Float boardInstancePK, List<BoardAccess> accessList, List<BoardAccess> removeAccessList, STL log) throws Exception {
		log.info("BoardOracleService.updateBoardAccess");
		if(accessList != null) {
			for (BoardAccess boardAccess : accessList) {
				log.debug("BoardOracleService.updateBoardAccess boardAccess "+boardAccess);
				if(boardAccess.getPk() == null) {
					log.debug("BoardOracleService.updateBoardAccess insert");
					PreparedStatement insertAccessStatement = dbConnection.prepareStatement("INSERT INTO boardAccess (boardTypePK, boardInstancePK, participantOrganisation, participantUser, creationDate, createAccess, readAccess, writeAccess, deleteAccess) VALUES (?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?)", new String[] {"boardAccessPK"});
					insertAccessStatement.setFloat(1, boardTypePK);
					insertAccessStatement.setFloat(2, boardInstancePK);
					insertAccessStatement.setString(3, boardAccess.getParticipantOrganisation());
					insertAccessStatement.setString(4, boardAccess.getParticipantUser());
					insertAccessStatement.setBoolean(5, boardAccess.isCreateAccess());
					insertAccessStatement.setBoolean(6, boardAccess.isReadAccess());
					insertAccessStatement.setBoolean(7, boardAccess.isWriteAccess());
					insertAccessStatement.setBoolean(8, boardAccess.isDeleteAccess());
					insertAccessStatement.execute();
					ResultSet rs = insertAccessStatement.getGeneratedKeys();
					if (rs.next())
						boardAccess.setPk(rs.getFloat(1));
				}
				else {
					log.debug("BoardOracleService.updateBoardAccess update");
					PreparedStatement updateAccessStatement = dbConnection.prepareStatement("UPDATE boardAccess SET participantOrganisation=?, participantUser=?, createAccess=?, readAccess=?, writeAccess=?, deleteAccess=? WHERE boardAccessPK=?");
					updateAccessStatement.setString(1, boardAccess.getParticipantOrganisation());
					updateAccessStatement.setString(2, boardAccess.getParticipantUser());
					updateAccessStatement.setBoolean(3, boardAccess.isCreateAccess());
					updateAccessStatement.setBoolean(4, boardAccess.isReadAccess());
					updateAccessStatement.setBoolean(5, boardAccess.isWriteAccess());
					updateAccessStatement.setBoolean(6, boardAccess.isDeleteAccess());
					updateAccessStatement.setFloat(7, boardAccess.getPk());
					updateAccessStatement.execute();
				}
			}
		}
		// Deletes run after all inserts and updates, so an object present in both lists ends up
		// deleted.
		if(removeAccessList != null) {
			for (BoardAccess boardAccess : removeAccessList) {
				log.debug("BoardOracleService.updateBoardAccess boardAccess "+boardAccess);
				log.debug("BoardOracleService.updateBoardAccess delete");
			    PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardAccess WHERE boardAccessPK=?");
			    deleteStatement.setFloat(1, boardAccess.getPk());
				deleteStatement.execute();
			}
		}
	}
	
	/**
	 * A null argument returns before any connection is opened. Only the boardType row with this
	 * key is removed by the statement; nothing here touches its instances or access rows.
	 */
	public void deleteBoardType(BoardType boardType, STL log) throws Exception {
		log.info("BoardOracleService.deleteBoardType");
		log.debug("BoardOracleService.deleteBoardType "+boardType);
		
		if(boardType == null)
			return;
		
		Connection dbConnection = getDBConnection();
		
		try {
			PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardType WHERE boardTypePK=?");
			deleteStatement.setFloat(1, boardType.getPk());
			deleteStatement.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
	}
	
	/**
	 * A null argument returns without connecting; only the boardInstance row is removed by this
	 * statement, and its entries and access rows are not touched here.
	 */
	public void deleteBoardInstance(BoardInstance boardInstance, STL log) throws Exception {
		log.info("BoardOracleService.deleteBoardInstance");
		log.debug("BoardOracleService.deleteBoardInstance "+boardInstance);
		
		if(boardInstance == null)
			return;
		
		Connection dbConnection = getDBConnection();
		
		try {
			PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardInstance WHERE boardInstancePK=?");
			deleteStatement.setFloat(1, boardInstance.getPk());
			deleteStatement.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
	}
	
	/**
	 * A null argument returns without connecting; otherwise the single entry row with this key is
	 * deleted.
	 */
	public void deleteBoardEntry(BoardEntry boardEntry, STL log) throws Exception {
		log.info("BoardOracleService.deleteBoardEntry");
		log.debug("BoardOracleService.deleteBoardEntry "+boardEntry);
		
		if(boardEntry == null)
			return;
		
		Connection dbConnection = getDBConnection();
		
		try {
			PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardEntry WHERE boardEntryPK=?");
			deleteStatement.setFloat(1, boardEntry.getPk());
			deleteStatement.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(dbConnection != null)
				dbConnection.close();
		}
	}
	
	/**
	 * Reads columns 1 to 4 as pk, name, owner and creation date, so it depends on the table's
	 * column order under SELECT *. Keys are read as float, which holds every integer exactly only
	 * up to 16,777,216.
	 */
	private BoardType createBoardType(ResultSet boardTypeRS) throws SQLException {
		return new BoardType()
				.setPk(boardTypeRS.getFloat(1))
				.setName(boardTypeRS.getString(2))
				.setOwner(boardTypeRS.getString(3))
				.setCreationDate(boardTypeRS.getDate(4));
	}
	
	/**
	 * Reads ten columns in the order the insert statements list them, with the access key first:
	 * key, type key, instance key, organisation, user, creation date, then the create, read, write
	 * and delete flags.
	 */
	private BoardAccess createBoardAccess(ResultSet boardAccessRS) throws SQLException {
		return new BoardAccess()
				.setPk(boardAccessRS.getFloat(1))
				.setTypePK(boardAccessRS.getFloat(2))
				.setInstancePK(boardAccessRS.getFloat(3))
				.setParticipantOrganisation(boardAccessRS.getString(4))
				.setParticipantUser(boardAccessRS.getString(5))
				.setCreationDate(boardAccessRS.getDate(6))
				.setCreateAccess(boardAccessRS.getBoolean(7))
				.setReadAccess(boardAccessRS.getBoolean(8))
				.setWriteAccess(boardAccessRS.getBoolean(9))
				.setDeleteAccess(boardAccessRS.getBoolean(10));
	}
	
	/**
	 * Columns 1 to 5 are read as instance key, type key, name, owner and creation date; entry and
	 * access lists stay as the BoardInstance constructor leaves them until the lookups fill them.
	 */
	private BoardInstance createBoardInstance(ResultSet boardInstanceRS) throws SQLException {
		return new BoardInstance()
				.setPk(boardInstanceRS.getFloat(1))
				.setTypePK(boardInstanceRS.getFloat(2))
				.setName(boardInstanceRS.getString(3))
				.setOwner(boardInstanceRS.getString(4))
				.setCreationDate(boardInstanceRS.getDate(5));
	}
	
	/**
	 * Columns 1 to 7 are read as entry key, instance key, patient ID, document ID, owner, creation
	 * date and status, matching the column order the entry inserts write.
	 */
	private BoardEntry createBoardEntry(ResultSet boardEntryRS) throws SQLException {
		return new BoardEntry()
		        .setPk(boardEntryRS.getFloat(1))
		        .setInstancePK(boardEntryRS.getFloat(2))
		        .setXdsPatientID(boardEntryRS.getString(3))
		        .setDocumentUniqueID(boardEntryRS.getString(4))
		        .setOwner(boardEntryRS.getString(5))
		        .setCreationDate(boardEntryRS.getDate(6))
		        .setStatus(boardEntryRS.getString(7));
	}
}
