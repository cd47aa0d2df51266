/*
 * Stores and reads boards kept in four SQL tables (boardType, boardInstance, boardEntry and
 * boardAccess) and serves them through a remote-service servlet. Each public method gets a fresh
 * connection from getDBConnection, either directly or through a private overload, runs its
 * statements, and closes that connection in a finally block, so nothing is kept between calls.
 * Reads build object graphs: types carry their access rows or their instances, and instances carry
 * their access rows and entries. The private create helpers map result-set columns by position.
 * Writes insert rows and copy the generated keys back into the passed objects, and updates send
 * access changes through updateBoardAccess on the same connection.
 */
package com.lanbelor.ehr.board.server;

import com.lanbelor.ehr.base.plugin.board.BoardEBPCfg;
import com.lanbelor.ehr.base.plugin.board.BoardEBPCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.board.client.BoardDBService;
import com.lanbelor.ehr.board.data.BoardAccess;
import com.lanbelor.ehr.board.data.BoardEntry;
import com.lanbelor.ehr.board.data.BoardInstance;
import com.lanbelor.ehr.board.data.BoardType;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.susi.core.db.DBConnection;
import com.lanbelor.translog.log.msg.STL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds no instance state besides the serial version, so concurrent requests share only the
 * database. Every owner rule and access filter is built into the SQL on each call.
 */
public class BoardMySqlServiceImpl extends SpiritRemoteServiceServlet implements BoardDBService {

  /**
   * Servlets are Serializable, and a fixed version id keeps serialized instances compatible when
   * the class is recompiled.
   */
  private static final long serialVersionUID = 971795416776175520L;

  /**
   * Builds the board plugin against a throwaway session whose id is a random UUID and whose
   * validateSession does nothing. It takes the connection settings from that plugin's
   * configuration and opens a new JDBC connection. The caller owns the connection and must close
   * it.
   */
  private Connection getDBConnection() throws Exception {
    // Create configuration
    DBConnection dbConnection = ((BoardEBPCfg) (new BoardEBPCreator()).createPlugin(new EhrSessionBase(UUID.randomUUID().toString()) {
      @Override
      public void validateSession(Object session, String allowedCookieTags, STL surveyorNode) throws Exception {
        // Do Nothing
      }
    }).getCfg()).getDBConnection();
    // Loading the driver class by name lets it register with DriverManager before getConnection
    // searches the registered drivers.
    Class.forName(dbConnection.getJDBCDriver()).newInstance();
    // setLoginTimeout is static on DriverManager, so the configured value applies to every later
    // connection attempt in the JVM, not only this one.
    DriverManager.setLoginTimeout(dbConnection.getLoginTimeout());
    return DriverManager.getConnection(dbConnection.getURL(), dbConnection.getUser(), dbConnection.getPassword());
  }

  /**
   * Returns every board type with its access rows attached. Types are never filtered out; only
   * their access lists are. For each type a second query reads boardAccess rows by boardTypePK,
   * and the filter is chosen per type by whether the caller owns it.
   */
  @Override
  public List<BoardType> getBoardTypeList(String organisationID, String userID) throws Exception {
    List<BoardType> boardTypeList = new ArrayList<BoardType>();
    Connection dbConnection = getDBConnection();
    try {
      // Reads all type rows; with no rows the loop is skipped and an empty list is returned.
      PreparedStatement readTypeStatement = dbConnection.prepareStatement("SELECT * FROM boardType");
      ResultSet boardTypeRS = readTypeStatement.executeQuery();
      if (boardTypeRS != null) {
        while (boardTypeRS.next()) {
          BoardType boardType = createBoardType(boardTypeRS);
          // read access for the BoardType
          PreparedStatement readAccessStatement = null;
          // When userID is set and equals the type's owner, the whole access list of the type is
          // returned.
          if (userID != null && !userID.isEmpty() && boardType.getOwner().equals(userID)) {
            // return everything when owner is requesting
            readAccessStatement = dbConnection.prepareStatement("SELECT * FROM boardAccess WHERE boardTypePK=?");
            readAccessStatement.setInt(1, boardType.getPk());
          } else {
            // return those entries, that match the user information
            String statement = "SELECT * FROM boardAccess WHERE boardTypePK=?";
            // The participant clause is added only when both organisationID and userID are
            // non-empty. If either is missing, the query keeps only the PK condition and returns
            // every access row of the type, just as in the owner case.
            if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
              statement += " AND ((participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?))";
            }
            readAccessStatement = dbConnection.prepareStatement(statement);
            readAccessStatement.setInt(1, boardType.getPk());
            if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
              // Parameters 2 to 7 form three pairs: (all, all), (organisationID, all) and
              // (organisationID, userID). For organisation A and user u this keeps rows (all,
              // all), (A, all) and (A, u), and drops (A, v) and (B, u).
              readAccessStatement.setString(2, "all");
              readAccessStatement.setString(3, "all");
              readAccessStatement.setString(4, organisationID);
              readAccessStatement.setString(5, "all");
              readAccessStatement.setString(6, organisationID);
              readAccessStatement.setString(7, userID);
            }
          }
          ResultSet boardAccessRS = readAccessStatement.executeQuery();
          if (boardAccessRS != null) {
            while (boardAccessRS.next()) {
              // enrich the BoardType with its accessList entries
              boardType.getAccessList().add(createBoardAccess(boardAccessRS));
            }
          }
          // A type is added even when its access list stays empty.
          boardTypeList.add(boardType);
        }
      }
    } catch (Exception e) {
      // The stack trace is printed and the same exception is rethrown, so callers still see the
      // failure. The finally block closes the connection on both paths.
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
    return boardTypeList;
  }

  /**
   * Finds the types of the instances that hold entries for a document. Instances come from the
   * private document overload with their filtered access rows and matching entries. Then each
   * instance's type row is loaded and the instance is appended to that type's instanceList. The
   * types returned here carry no access rows.
   */
  @Override
  public List<BoardType> getBoardTypeList(String documentUniqueID, String organisationID, String userID) throws Exception {
    // String arguments bind to the private documentUniqueID overload, not the public Integer one.
    // That call opens and closes its own connection before the one below is opened. A null
    // document yields an empty instance list and so an empty result.
    List<BoardInstance> boardInstanceList = getBoardInstanceList(documentUniqueID, organisationID, userID);
    // Keyed by type PK so that instances of one type share a single BoardType. For example,
    // instances 5 and 8 of type 2 produce one type 2 object holding both in its instanceList.
    Map<Integer, BoardType> boardTypeMap = new HashMap<Integer, BoardType>();
    Connection dbConnection = getDBConnection();
    try {
      for (BoardInstance boardInstance : boardInstanceList) {
        PreparedStatement readTypeStatement = dbConnection.prepareStatement("SELECT * FROM boardType WHERE boardTypePK=?");
        readTypeStatement.setInt(1, boardInstance.getTypePK());
        ResultSet boardTypeRS = readTypeStatement.executeQuery();
        if (boardTypeRS != null) {
          while (boardTypeRS.next()) {
            // Column 1 is the type PK, the same column createBoardType reads into pk.
            BoardType boardType = boardTypeMap.get(boardTypeRS.getInt(1));
            if (boardType == null) {
              boardType = createBoardType(boardTypeRS);
              boardTypeMap.put(boardType.getPk(), boardType);
            }
            if (boardType != null) {
              boardType.getInstanceList().add(boardInstance);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
    // The order follows HashMap iteration, not instance order. Types with no instance for the
    // document never appear.
    return new ArrayList<BoardType>(boardTypeMap.values());
  }

  /**
   * Returns instances of one type when boardTypePK is set, or of all types otherwise. Each
   * instance carries its access rows, filtered as in getBoardTypeList, and all of its entries. As
   * with types, instances are never dropped; only their access lists are narrowed.
   */
  @Override
  public List<BoardInstance> getBoardInstanceList(Integer boardTypePK, String organisationID, String userID) throws Exception {
    // Throws only when all three are absent; any one of them is enough to proceed. With only
    // organisationID or only userID set, the access filter is skipped because it needs both, so
    // that argument does not narrow the results.
    if (boardTypePK == null && (organisationID == null || organisationID.isEmpty()) && (userID == null || userID.isEmpty())) {
      throw new Exception("boardTypePK, organisationID and userID cannot be null!");
    }
    List<BoardInstance> boardInstanceList = new ArrayList<BoardInstance>();
    Connection dbConnection = getDBConnection();
    try {
      // read all BoardInstances, restricted to the given BoardType if one is set
      List<BoardInstance> instanceList = new ArrayList<BoardInstance>();
      // Without a type PK this reads every instance row in the table.
      String statement = "SELECT * FROM boardInstance";
      if (boardTypePK != null) {
        statement += " WHERE boardTypePK=?";
      }
      PreparedStatement readInstanceStatement = dbConnection.prepareStatement(statement);
      if (boardTypePK != null) {
        readInstanceStatement.setInt(1, boardTypePK);
      }
      ResultSet boardInstanceRS = readInstanceStatement.executeQuery();
      if (boardInstanceRS != null) {
        while (boardInstanceRS.next()) {
          instanceList.add(createBoardInstance(boardInstanceRS));
        }
      }

      // A second pass attaches access rows to each collected instance, using the same owner rule
      // and participant filter as the type read.
      for (BoardInstance boardInstance : instanceList) {
        // read access entries for the BoardInstance
        PreparedStatement readAccessStatement = null;
        if (userID != null && !userID.isEmpty() && boardInstance.getOwner().equals(userID)) {
          // return everything when owner is requesting
          readAccessStatement = dbConnection.prepareStatement("SELECT * FROM boardAccess WHERE boardInstancePK=?");
          readAccessStatement.setInt(1, boardInstance.getPk());
        } else {
          // return those entries, that match the user information
          statement = "SELECT * FROM boardAccess WHERE boardInstancePK=?";
          if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
            statement += " AND ((participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?))";
          }
          readAccessStatement = dbConnection.prepareStatement(statement);
          readAccessStatement.setInt(1, boardInstance.getPk());
          // These are the same three pairs as in the type read: wildcard rows, the caller's
          // organisation with any user, and the exact organisation and user.
          if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
            readAccessStatement.setString(2, "all");
            readAccessStatement.setString(3, "all");
            readAccessStatement.setString(4, organisationID);
            readAccessStatement.setString(5, "all");
            readAccessStatement.setString(6, organisationID);
            readAccessStatement.setString(7, userID);
          }
        }
        ResultSet boardAccessRS = readAccessStatement.executeQuery();
        if (boardAccessRS != null) {
          while (boardAccessRS.next()) {
            // enrich the BoardInstance with its accessList entries
            boardInstance.getAccessList().add(createBoardAccess(boardAccessRS));
          }
        }
        // add the boardInstance to the result list
        boardInstanceList.add(boardInstance);
      }

      Map<Integer, BoardEntry> boardEntryMap = new HashMap<Integer, BoardEntry>();
      // A third pass loads every entry of each instance by boardInstancePK. Entry lists are
      // complete here, unlike the patient and document reads, which attach only matching entries.
      for (BoardInstance boardInstance : boardInstanceList) {
        PreparedStatement readEntryStatement = dbConnection.prepareStatement("SELECT * FROM boardEntry WHERE boardInstancePK=?");
        readEntryStatement.setInt(1, boardInstance.getPk());
        ResultSet boardEntryRS = readEntryStatement.executeQuery();
        if (boardEntryRS != null) {
          while (boardEntryRS.next()) {
            boardInstance.getEntryList().add(createBoardEntry(boardEntryRS));
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
    return boardInstanceList;
  }

  /**
   * Public patient lookup. It passes null organisation and user, so no owner match is possible, no
   * filter clause is added, and each instance gets all of its access rows.
   */
  @Override
  public List<BoardInstance> getBoardInstanceList(List<String> xdsPatientIDList) throws Exception {
    return getBoardInstanceList(xdsPatientIDList, null, null);
  }

  /**
   * Starts from entries rather than instances. For each patient ID it reads that patient's
   * boardEntry rows, loads each referenced instance once and attaches the entry, then reads access
   * rows for every loaded instance. A null list returns empty without opening a connection; an
   * empty list opens one and returns empty.
   */
  private List<BoardInstance> getBoardInstanceList(List<String> xdsPatientIDList, String organisationID, String userID) throws Exception {
    if (xdsPatientIDList == null) {
      return new ArrayList<BoardInstance>();
    }
    List<BoardInstance> boardInstanceList = new ArrayList<BoardInstance>();
    Connection dbConnection = getDBConnection();
    try {
      // Caches instances by PK across all patient IDs. An instance shared by two patients is
      // loaded once and collects the entries of both.
      Map<Integer, BoardInstance> boardInstanceMap = new HashMap<Integer, BoardInstance>();
      for (String xdsPatientID : xdsPatientIDList) {

        // read all BoardEntries for the given patient
        PreparedStatement readEntryStatement = dbConnection.prepareStatement("SELECT * FROM boardEntry WHERE xdsPatientID=?");
        readEntryStatement.setString(1, xdsPatientID);
        ResultSet boardEntryRS = readEntryStatement.executeQuery();
        if (boardEntryRS != null) {
          while (boardEntryRS.next()) {
            // the entry is attached to an instance
            BoardEntry boardEntry = createBoardEntry(boardEntryRS);
            // check if the instance is already retrieved
            BoardInstance boardInstance = boardInstanceMap.get(boardEntry.getInstancePK());
            // Only a cache miss queries boardInstance. If no row exists for that PK, the instance
            // stays null, nothing is cached, and the entry is dropped.
            if (boardInstance == null) {
              PreparedStatement readInstanceStatement = dbConnection.prepareStatement("SELECT * FROM boardInstance WHERE boardInstancePK=?");
              readInstanceStatement.setInt(1, boardEntry.getInstancePK());
              ResultSet boardInstanceRS = readInstanceStatement.executeQuery();
              if (boardInstanceRS != null) {
                while (boardInstanceRS.next()) {
                  boardInstance = createBoardInstance(boardInstanceRS);
                  // store the boardInstance in the boardInstanceMap
                  boardInstanceMap.put(boardInstance.getPk(), boardInstance);
                }
              }
            }
            // enrich the instance with the entry
            if (boardInstance != null) {
              // Only entries of the requested patients are attached, so an instance's entryList
              // may be a subset of its stored rows. A patient ID listed twice attaches its entries
              // twice.
              boardInstance.getEntryList().add(boardEntry);
            }
          }
        }
      }

      // Result order follows HashMap iteration over instance PKs, not the order of the patient
      // IDs.
      for (BoardInstance boardInstance : boardInstanceMap.values()) {
        // read access entries for the BoardInstance
        PreparedStatement readAccessStatement = null;
        // Same owner rule as in the other reads: a matching owner receives every access row of the
        // instance.
        if (userID != null && !userID.isEmpty() && boardInstance.getOwner().equals(userID)) {
          // return everything when owner is requesting
          readAccessStatement = dbConnection.prepareStatement("SELECT * FROM boardAccess WHERE boardInstancePK=?");
          readAccessStatement.setInt(1, boardInstance.getPk());
        } else {
          // return those entries, that match the user information
          String statement = "SELECT * FROM boardAccess WHERE boardInstancePK=?";
          if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
            statement += " AND ((participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?))";
          }
          readAccessStatement = dbConnection.prepareStatement(statement);
          readAccessStatement.setInt(1, boardInstance.getPk());
          if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
            readAccessStatement.setString(2, "all");
            readAccessStatement.setString(3, "all");
            readAccessStatement.setString(4, organisationID);
            readAccessStatement.setString(5, "all");
            readAccessStatement.setString(6, organisationID);
            readAccessStatement.setString(7, userID);
          }
        }
        // Each instance runs one access query, so the query count grows with the number of
        // distinct instances found.
        ResultSet boardAccessRS = readAccessStatement.executeQuery();
        if (boardAccessRS != null) {
          while (boardAccessRS.next()) {
            // enrich the BoardInstance with its accessList entries
            boardInstance.getAccessList().add(createBoardAccess(boardAccessRS));
          }
        }
        // add the boardInstance to the result list
        boardInstanceList.add(boardInstance);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
    return boardInstanceList;
  }

  /**
   * Same entry-first walk as the patient version, keyed by documentUniqueID instead. It runs one
   * query for the document's entries, one instance query per new instance PK, and then the
   * filtered access rows. A null document returns an empty list without touching the database.
   */
  private List<BoardInstance> getBoardInstanceList(String documentUniqueID, String organisationID, String userID) throws Exception {
    if (documentUniqueID == null) {
      return new ArrayList<BoardInstance>();
    }
    List<BoardInstance> boardInstanceList = new ArrayList<BoardInstance>();
    Connection dbConnection = getDBConnection();
    try {
      Map<Integer, BoardInstance> boardInstanceMap = new HashMap<Integer, BoardInstance>();

      // read all BoardEntries for the given document
      PreparedStatement readEntryStatement = dbConnection.prepareStatement("SELECT * FROM boardEntry WHERE documentUniqueID=?");
      readEntryStatement.setString(1, documentUniqueID);
      ResultSet boardEntryRS = readEntryStatement.executeQuery();
      if (boardEntryRS != null) {
        while (boardEntryRS.next()) {
          // the entry is attached to an instance
          BoardEntry boardEntry = createBoardEntry(boardEntryRS);
          // check if the instance is already retrieved
          BoardInstance boardInstance = boardInstanceMap.get(boardEntry.getInstancePK());
          if (boardInstance == null) {
            PreparedStatement readInstanceStatement = dbConnection.prepareStatement("SELECT * FROM boardInstance WHERE boardInstancePK=?");
            readInstanceStatement.setInt(1, boardEntry.getInstancePK());
            ResultSet boardInstanceRS = readInstanceStatement.executeQuery();
            if (boardInstanceRS != null) {
              while (boardInstanceRS.next()) {
                boardInstance = createBoardInstance(boardInstanceRS);
                // store the boardInstance in the boardInstanceMap
                boardInstanceMap.put(boardInstance.getPk(), boardInstance);
              }
            }
          }
          // enrich the instance with the entry
          if (boardInstance != null) {
            // The entry list holds only this document's entries, not every entry of the instance.
            boardInstance.getEntryList().add(boardEntry);
          }
        }
      }

      for (BoardInstance boardInstance : boardInstanceMap.values()) {
        // read access entries for the BoardInstance
        PreparedStatement readAccessStatement = null;
        if (userID != null && !userID.isEmpty() && boardInstance.getOwner().equals(userID)) {
          // return everything when owner is requesting
          readAccessStatement = dbConnection.prepareStatement("SELECT * FROM boardAccess WHERE boardInstancePK=?");
          readAccessStatement.setInt(1, boardInstance.getPk());
        } else {
          // return those entries, that match the user information
          String statement = "SELECT * FROM boardAccess WHERE boardInstancePK=?";
          // The filter needs both organisationID and userID. With either missing, the non-owner
          // path returns all access rows of the instance.
          if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
            statement += " AND ((participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?))";
          }
          readAccessStatement = dbConnection.prepareStatement(statement);
          readAccessStatement.setInt(1, boardInstance.getPk());
          if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
            readAccessStatement.setString(2, "all");
            readAccessStatement.setString(3, "all");
            readAccessStatement.setString(4, organisationID);
            readAccessStatement.setString(5, "all");
            readAccessStatement.setString(6, organisationID);
            readAccessStatement.setString(7, userID);
          }
        }
        ResultSet boardAccessRS = readAccessStatement.executeQuery();
        if (boardAccessRS != null) {
          while (boardAccessRS.next()) {
            // enrich the BoardInstance with its accessList entries
            boardInstance.getAccessList().add(createBoardAccess(boardAccessRS));
          }
        }
        // add the boardInstance to the result list
        boardInstanceList.add(boardInstance);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
    return boardInstanceList;
  }

  /**
   * Inserts the type row with the database clock as creationDate, stores the generated key as pk,
   * then inserts each access row linked to that key. The passed object is mutated and returned,
   * and its creationDate field is not set by this method.
   */
  @Override
  public BoardType insertBoardType(BoardType boardType) throws Exception {
    Connection dbConnection = getDBConnection();
    try {
      PreparedStatement insertTypeStatement = dbConnection.prepareStatement("INSERT INTO boardType (name, owner, creationDate) VALUES (?,?,CURRENT_TIMESTAMP)", Statement.RETURN_GENERATED_KEYS);
      insertTypeStatement.setString(1, boardType.getName());
      insertTypeStatement.setString(2, boardType.getOwner());
      // No transaction is opened, so under the JDBC default of auto-commit each insert stands
      // alone. A failure on a later access row leaves the type and earlier grants written, and the
      // exception propagates.
      insertTypeStatement.execute();
      ResultSet rs = insertTypeStatement.getGeneratedKeys();
      // If no key comes back, pk keeps its previous value, and a null pk skips the access inserts.
      if (rs.next()) {
        boardType.setPk(rs.getInt(1));
      }
      if (boardType.getPk() != null && boardType.getAccessList() != null) {
        for (BoardAccess boardAccess : boardType.getAccessList()) {
          PreparedStatement insertAccessStatement = dbConnection.prepareStatement("INSERT INTO boardAccess (boardTypePK, boardInstancePK, participantOrganisation, participantUser, creationDate, createAccess, readAccess, writeAccess, deleteAccess) "
              + "VALUES (?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
          insertAccessStatement.setInt(1, boardType.getPk());
          // For type-level grants boardInstancePK is written as 0. The type read selects grants by
          // boardTypePK alone.
          insertAccessStatement.setInt(2, 0);
          insertAccessStatement.setString(3, boardAccess.getParticipantOrganisation());
          insertAccessStatement.setString(4, boardAccess.getParticipantUser());
          insertAccessStatement.setBoolean(5, boardAccess.isCreateAccess());
          insertAccessStatement.setBoolean(6, boardAccess.isReadAccess());
          insertAccessStatement.setBoolean(7, boardAccess.isWriteAccess());
          insertAccessStatement.setBoolean(8, boardAccess.isDeleteAccess());
          insertAccessStatement.execute();
          rs = insertAccessStatement.getGeneratedKeys();
          if (rs.next()) {
            // Each grant object receives its own generated key, so a later updateBoardType treats
            // it as stored and issues an UPDATE.
            boardAccess.setPk(rs.getInt(1));
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
    return boardType;
  }

  /**
   * Inserts the instance row, then its access rows, then its entries, each linked to the new
   * instance key. Every generated key is copied back into the passed objects. Entries and grants
   * are skipped when the instance key is null.
   */
  @Override
  public BoardInstance insertBoardInstance(BoardInstance boardInstance) throws Exception {
    Connection dbConnection = getDBConnection();
    try {
      PreparedStatement insertTypeStatement = dbConnection.prepareStatement("INSERT INTO boardInstance (boardTypePK, name, owner, creationDate) VALUES (?,?,?,CURRENT_TIMESTAMP)", Statement.RETURN_GENERATED_KEYS);
      insertTypeStatement.setInt(1, boardInstance.getTypePK());
      insertTypeStatement.setString(2, boardInstance.getName());
      insertTypeStatement.setString(3, boardInstance.getOwner());
      insertTypeStatement.execute();
      ResultSet rs = insertTypeStatement.getGeneratedKeys();
      if (rs.next()) {
        boardInstance.setPk(rs.getInt(1));
      }
      if (boardInstance.getPk() != null && boardInstance.getAccessList() != null) {
        for (BoardAccess boardAccess : boardInstance.getAccessList()) {
          PreparedStatement insertAccessStatement = dbConnection.prepareStatement("INSERT INTO boardAccess (boardTypePK, boardInstancePK, participantOrganisation, participantUser, creationDate, createAccess, readAccess, writeAccess, deleteAccess) "
              + "VALUES (?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
          // For instance-level grants boardTypePK is 0, mirroring the 0 instance PK written for
          // type grants.
          insertAccessStatement.setInt(1, 0);
          insertAccessStatement.setInt(2, boardInstance.getPk());
          insertAccessStatement.setString(3, boardAccess.getParticipantOrganisation());
          insertAccessStatement.setString(4, boardAccess.getParticipantUser());
          insertAccessStatement.setBoolean(5, boardAccess.isCreateAccess());
          insertAccessStatement.setBoolean(6, boardAccess.isReadAccess());
          insertAccessStatement.setBoolean(7, boardAccess.isWriteAccess());
          insertAccessStatement.setBoolean(8, boardAccess.isDeleteAccess());
          insertAccessStatement.execute();
          rs = insertAccessStatement.getGeneratedKeys();
          if (rs.next()) {
            boardAccess.setPk(rs.getInt(1));
          }
        }
      }
      if (boardInstance.getPk() != null && boardInstance.getEntryList() != null) {
        for (BoardEntry boardEntry : boardInstance.getEntryList()) {
          PreparedStatement insertEntryStatement = dbConnection.prepareStatement("INSERT INTO boardEntry (boardInstancePK, xdsPatientID, documentUniqueID, owner, creationDate, status) " + "VALUES (?,?,?,?,CURRENT_TIMESTAMP,?)",
              Statement.RETURN_GENERATED_KEYS);
          insertEntryStatement.setInt(1, boardInstance.getPk());
          insertEntryStatement.setString(2, boardEntry.getXdsPatientID());
          insertEntryStatement.setString(3, boardEntry.getDocumentUniqueID());
          insertEntryStatement.setString(4, boardEntry.getOwner());
          // A null status is stored as an empty string.
          insertEntryStatement.setString(5, boardEntry.getStatus() == null ? "" : boardEntry.getStatus());
          insertEntryStatement.execute();
          rs = insertEntryStatement.getGeneratedKeys();
          if (rs.next()) {
            boardEntry.setPk(rs.getInt(1));
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
    return boardInstance;
  }

  /**
   * Inserts one entry for the instance named by its instancePK and stores the generated key as pk.
   * This method does not read the instance row.
   */
  @Override
  public BoardEntry insertBoardEntry(BoardEntry boardEntry) throws Exception {
    Connection dbConnection = getDBConnection();
    try {
      PreparedStatement insertEntryStatement = dbConnection.prepareStatement("INSERT INTO boardEntry (boardInstancePK, xdsPatientID, documentUniqueID, owner, creationDate, status) " + "VALUES (?,?,?,?,CURRENT_TIMESTAMP,?)",
          Statement.RETURN_GENERATED_KEYS);
      insertEntryStatement.setInt(1, boardEntry.getInstancePK());
      insertEntryStatement.setString(2, boardEntry.getXdsPatientID());
      insertEntryStatement.setString(3, boardEntry.getDocumentUniqueID());
      insertEntryStatement.setString(4, boardEntry.getOwner());
      // As in insertBoardInstance, a null status is written as an empty string.
      insertEntryStatement.setString(5, boardEntry.getStatus() == null ? "" : boardEntry.getStatus());
      insertEntryStatement.execute();
      ResultSet rs = insertEntryStatement.getGeneratedKeys();
      if (rs.next()) {
        boardEntry.setPk(rs.getInt(1));
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
    return boardEntry;
  }

  /**
   * Changes only the name column of the type row; owner and creationDate stay as inserted. Access
   * changes then go through updateBoardAccess on the same connection, with 0 as the instance PK so
   * that new grants are type-level.
   */
  @Override
  public BoardType updateBoardType(BoardType boardType) throws Exception {
    // The check runs before any connection is opened, so a missing key costs no database round
    // trip.
    if (boardType.getPk() == null) {
      throw new Exception("Updating a boardType without PK is not possible!");
    }
    Connection dbConnection = getDBConnection();
    try {
      PreparedStatement updateStatement = dbConnection.prepareStatement("UPDATE boardType SET name=? WHERE boardTypePK=?");
      updateStatement.setString(1, boardType.getName());
      updateStatement.setInt(2, boardType.getPk());
      updateStatement.execute();
      updateBoardAccess(dbConnection, boardType.getPk(), 0, boardType.getAccessList(), boardType.getRemoveAccessList());
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
    return boardType;
  }

  /**
   * Renames the instance and applies access changes with 0 as the type PK. It then inserts entries
   * that have no pk and updates only the status of those that do. Finally it deletes the entries
   * in removeEntryList by pk, all on one connection.
   */
  @Override
  public BoardInstance updateBoardInstance(BoardInstance boardInstance) throws Exception {
    if (boardInstance.getPk() == null) {
      throw new Exception("Updating a boardType without PK is not possible!");
    }
    Connection dbConnection = getDBConnection();
    try {
      PreparedStatement updateStatement = dbConnection.prepareStatement("UPDATE boardInstance SET name=? WHERE boardInstancePK=?");
      updateStatement.setString(1, boardInstance.getName());
      updateStatement.setInt(2, boardInstance.getPk());
      updateStatement.execute();
      updateBoardAccess(dbConnection, 0, boardInstance.getPk(), boardInstance.getAccessList(), boardInstance.getRemoveAccessList());
      // insert new BoardEntries, update the status of existing ones
      if (boardInstance.getEntryList() != null) {
        for (BoardEntry boardEntry : boardInstance.getEntryList()) {
          // A null pk marks an entry not yet stored. After the insert it carries its generated
          // key, so sending the same object again updates it instead of inserting it again.
          if (boardEntry.getPk() == null) {
            PreparedStatement insertEntryStatement = dbConnection.prepareStatement("INSERT INTO boardEntry (boardInstancePK, xdsPatientID, documentUniqueID, owner, creationDate, status) " + "VALUES (?,?,?,?,CURRENT_TIMESTAMP,?)",
                Statement.RETURN_GENERATED_KEYS);
            insertEntryStatement.setInt(1, boardInstance.getPk());
            insertEntryStatement.setString(2, boardEntry.getXdsPatientID());
            insertEntryStatement.setString(3, boardEntry.getDocumentUniqueID());
            insertEntryStatement.setString(4, boardEntry.getOwner());
            insertEntryStatement.setString(5, boardEntry.getStatus());
            insertEntryStatement.execute();
            ResultSet rs = insertEntryStatement.getGeneratedKeys();
            if (rs.next()) {
              boardEntry.setPk(rs.getInt(1));
            }
          } else {
            // the entry already exists, so update it
            PreparedStatement updateEntryStatement = dbConnection.prepareStatement("UPDATE boardEntry SET status=? WHERE boardEntryPK=?");
            updateEntryStatement.setString(1, boardEntry.getStatus());
            updateEntryStatement.setInt(2, boardEntry.getPk());
            updateEntryStatement.execute();
          }
        }
      }
      // Deletes run after inserts and updates, so an entry in both lists ends up deleted. Each
      // removed entry needs a non-null pk, or unboxing it for setInt throws.
      if (boardInstance.getRemoveEntryList() != null) {
        for (BoardEntry boardEntry : boardInstance.getRemoveEntryList()) {
          PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardEntry WHERE boardEntryPK=?");
          deleteStatement.setInt(1, boardEntry.getPk());
          deleteStatement.execute();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
    return boardInstance;
  }

  /**
   * Shared by both update methods and run on the caller's connection, which the caller closes.
   * Grants without pk are inserted under the given type and instance PKs and receive their
   * generated key. Grants with a pk have their participant pair and four flags rewritten by access
   * PK, and their type and instance links stay unchanged.
   */
  private void updateBoardAccess(Connection dbConnection, Integer boardTypePK, Integer boardInstancePK, List<BoardAccess> accessList, List<BoardAccess> removeAccessList) throws Exception {
    if (accessList != null) {
      for (BoardAccess boardAccess : accessList) {
        if (boardAccess.getPk() == null) {
          PreparedStatement insertAccessStatement = dbConnection.prepareStatement("INSERT INTO boardAccess (boardTypePK, boardInstancePK, participantOrganisation, participantUser, creationDate, createAccess, readAccess, writeAccess, deleteAccess) "
              + "VALUES (?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
          // setInt unboxes both PKs, so callers pass 0 rather than null for the side that does not
          // apply.
          insertAccessStatement.setInt(1, boardTypePK);
          insertAccessStatement.setInt(2, boardInstancePK);
          insertAccessStatement.setString(3, boardAccess.getParticipantOrganisation());
          insertAccessStatement.setString(4, boardAccess.getParticipantUser());
          insertAccessStatement.setBoolean(5, boardAccess.isCreateAccess());
          insertAccessStatement.setBoolean(6, boardAccess.isReadAccess());
          insertAccessStatement.setBoolean(7, boardAccess.isWriteAccess());
          insertAccessStatement.setBoolean(8, boardAccess.isDeleteAccess());
          insertAccessStatement.execute();
          ResultSet rs = insertAccessStatement.getGeneratedKeys();
          if (rs.next()) {
            boardAccess.setPk(rs.getInt(1));
          }
        } else {
          PreparedStatement updateAccessStatement = dbConnection.prepareStatement("UPDATE boardAccess SET participantOrganisation=?, participantUser=?, createAccess=?, readAccess=?, writeAccess=?, deleteAccess=? WHERE boardAccessPK=?");
          updateAccessStatement.setString(1, boardAccess.getParticipantOrganisation());
          updateAccessStatement.setString(2, boardAccess.getParticipantUser());
          updateAccessStatement.setBoolean(3, boardAccess.isCreateAccess());
          updateAccessStatement.setBoolean(4, boardAccess.isReadAccess());
          updateAccessStatement.setBoolean(5, boardAccess.isWriteAccess());
          updateAccessStatement.setBoolean(6, boardAccess.isDeleteAccess());
          updateAccessStatement.setInt(7, boardAccess.getPk());
          updateAccessStatement.execute();
        }
      }
    }
    // all the BoardAccessList entries to be removed, so delete them
    if (removeAccessList != null) {
      // Removals run after the access list is processed, so a grant present in both lists is first
      // updated and then deleted. Each grant needs a non-null pk.
      for (BoardAccess boardAccess : removeAccessList) {
        PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardAccess WHERE boardAccessPK=?");
        deleteStatement.setInt(1, boardAccess.getPk());
        deleteStatement.execute();
      }
    }
  }

  /**
   * Deletes the type row by pk alone. This statement names no access rows or instances, and a null
   * pk fails when setInt unboxes it.
   */
  @Override
  public void deleteBoardType(BoardType boardType) throws Exception {
    Connection dbConnection = getDBConnection();
    try {
      PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardType WHERE boardTypePK=?");
      deleteStatement.setInt(1, boardType.getPk());
      deleteStatement.execute();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
  }

  /**
   * Deletes the instance row by pk only. Its entries and grants are not named in this statement,
   * and a null pk fails on unboxing.
   */
  @Override
  public void deleteBoardInstance(BoardInstance boardInstance) throws Exception {
    Connection dbConnection = getDBConnection();
    try {
      PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardInstance WHERE boardInstancePK=?");
      deleteStatement.setInt(1, boardInstance.getPk());
      deleteStatement.execute();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
  }

  /**
   * Deletes a single entry by pk; a null pk fails on unboxing before any SQL runs.
   */
  @Override
  public void deleteBoardEntry(BoardEntry boardEntry) throws Exception {
    Connection dbConnection = getDBConnection();
    try {
      PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardEntry WHERE boardEntryPK=?");
      deleteStatement.setInt(1, boardEntry.getPk());
      deleteStatement.execute();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (dbConnection != null) {
        dbConnection.close();
      }
    }
  }

  /*
   * Helper methods to enrich the DataObjects with database information
   */

  private BoardType createBoardType(ResultSet boardTypeRS) throws SQLException {
    // Maps columns by position, so SELECT * on boardType must return pk, name, owner and
    // creationDate in that order.
    return (new BoardType()).setPk(boardTypeRS.getInt(1)).setName(boardTypeRS.getString(2)).setOwner(boardTypeRS.getString(3)).setCreationDate(boardTypeRS.getDate(4));
  }

  private BoardAccess createBoardAccess(ResultSet boardAccessRS) throws SQLException {
    // Column order is pk, typePK, instancePK, organisation, user, creationDate, then the create,
    // read, write and delete flags. getInt returns 0 for SQL NULL, so an unset link reads as 0,
    // the same as the filler the inserts write.
    return (new BoardAccess()).setPk(boardAccessRS.getInt(1)).setTypePK(boardAccessRS.getInt(2)).setInstancePK(boardAccessRS.getInt(3)).setParticipantOrganisation(boardAccessRS.getString(4)).setParticipantUser(boardAccessRS.getString(5))
        .setCreationDate(boardAccessRS.getDate(6)).setCreateAccess(boardAccessRS.getBoolean(7)).setReadAccess(boardAccessRS.getBoolean(8)).setWriteAccess(boardAccessRS.getBoolean(9)).setDeleteAccess(boardAccessRS.getBoolean(10));
  }

  private BoardInstance createBoardInstance(ResultSet boardInstanceRS) throws SQLException {
    // Column order is pk, typePK, name, owner, creationDate; the lists for access rows and entries
    // start empty and are filled by the callers.
    return (new BoardInstance()).setPk(boardInstanceRS.getInt(1)).setTypePK(boardInstanceRS.getInt(2)).setName(boardInstanceRS.getString(3)).setOwner(boardInstanceRS.getString(4)).setCreationDate(boardInstanceRS.getDate(5));
  }

  private BoardEntry createBoardEntry(ResultSet boardEntryRS) throws SQLException {
    // Column order is pk, instancePK, xdsPatientID, documentUniqueID, owner, creationDate, status.
    // The instancePK read here is the key the patient and document reads use to find or load the
    // owning instance.
    return (new BoardEntry()).setPk(boardEntryRS.getInt(1)).setInstancePK(boardEntryRS.getInt(2)).setXdsPatientID(boardEntryRS.getString(3)).setDocumentUniqueID(boardEntryRS.getString(4)).setOwner(boardEntryRS.getString(5)).setCreationDate(boardEntryRS.getDate(6)).setStatus(boardEntryRS.getString(7));
  }
}
