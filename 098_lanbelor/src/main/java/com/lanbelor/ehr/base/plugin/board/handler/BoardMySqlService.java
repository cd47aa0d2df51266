/*
 * Reads and writes board types, board instances, board entries and their access rows in a
 * relational database through plain JDBC. Each public method opens its own connection from the
 * settings held in the DBConnection given to the constructor, runs its statements, prints and
 * rethrows any failure, and closes the connection in a finally block. Reads turn rows into data
 * objects through the create helpers at the end, which map columns by position, and then attach
 * access rows, entries or instances to their parents in memory. Inserts store the parent first,
 * read back its generated key and use it for the child access and entry rows. The two update
 * methods share updateBoardAccess, which inserts, changes or deletes access rows on the caller's
 * open connection.
 */
package com.lanbelor.ehr.base.plugin.board.handler;

import com.lanbelor.ehr.base.plugin.board.data.BoardAccess;
import com.lanbelor.ehr.base.plugin.board.data.BoardEntry;
import com.lanbelor.ehr.base.plugin.board.data.BoardInstance;
import com.lanbelor.ehr.base.plugin.board.data.BoardType;
import com.lanbelor.susi.core.db.DBConnection;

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
 * Keeps no connection between calls; its only state is the DBConnection settings, so every call
 * pays for a fresh driver login and nothing is shared between calls but those settings.
 */
public class BoardMySqlService {

    //------------------------------
    // Member
    //------------------------------
    private static final long serialVersionUID = 971795416776175520L;

    /**
     * Driver class, URL, user, password and login timeout are read from it on every call by
     * getDBConnection. Most methods below declare a local java.sql.Connection with the same name,
     * which hides this field inside them.
     */
    private DBConnection dbConnection = null;

    //------------------------------
    // Constructor
    //------------------------------
    public BoardMySqlService(DBConnection dbConnection) {
        // Only stores the settings; nothing is validated or opened here, so a bad or null argument
        // shows up on the first database call.
        this.dbConnection = dbConnection;
    }

    /**
     * Opens a new connection on every call; the caller owns it and must close it, which each
     * public method does in its finally block.
     */
    private Connection getDBConnection() throws Exception {
        // Loads the driver class by name so it can register with DriverManager before the URL is
        // resolved; a wrong class name surfaces here as a ClassNotFoundException.
        Class.forName(dbConnection.getJDBCDriver()).newInstance();
        // DriverManager.setLoginTimeout is static, so this value applies to every DriverManager
        // login in the JVM, not only to this service's connections.
        DriverManager.setLoginTimeout(dbConnection.getLoginTimeout());
        return DriverManager.getConnection(dbConnection.getURL(), dbConnection.getUser(), dbConnection.getPassword());
    }

    //------------------------------
    //  Read
    //------------------------------
    /**
     * Returns the a list of all board types.
     *
     * @param organisationID An organisation unique identifier.
     * @param userID         A user unique identifier.
     * @return A list of BoardType
     * @throws Exception
     */
    public List<BoardType> getBoardTypeList(String organisationID, String userID) throws Exception {
        List<BoardType> boardTypeList = new ArrayList<BoardType>();
        // Opened before the try, so a failure to connect propagates without the printStackTrace
        // below and leaves nothing to close.
        Connection dbConnection = getDBConnection();
        try {
            // Reads every type with no WHERE clause; organisationID and userID only filter the
            // access rows attached below, never the types themselves, so a type with no visible
            // access row still appears with an empty access list.
            PreparedStatement readTypeStatement = dbConnection.prepareStatement("SELECT * FROM boardType");
            ResultSet boardTypeRS = readTypeStatement.executeQuery();
            if (boardTypeRS != null) {
                while (boardTypeRS.next()) {
                    BoardType boardType = createBoardType(boardTypeRS);
                    PreparedStatement readAccessStatement = null;
                    // The owner of a type gets its full, unfiltered access list. The non-empty
                    // check on userID first keeps a missing ID from matching a type whose owner is
                    // stored as an empty string.
                    if (userID != null && !userID.isEmpty() && boardType.getOwner().equals(userID)) {
                        readAccessStatement = dbConnection.prepareStatement("SELECT * FROM boardAccess WHERE boardTypePK=?");
                        // Keys are bound as floats, matching how primary keys are read and stored
                        // everywhere in this class.
                        readAccessStatement.setFloat(1, boardType.getPk());
                    } else {
                        String statement = "SELECT * FROM boardAccess WHERE boardTypePK=?";
                        // Add accesslistentry: all all
                        // Add accesslistentry: organisation all
                        // Add accesslistentry: organisation user
                        if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
                            // The three OR groups admit rows addressed to everyone (all/all), to
                            // the whole organisation (organisation/all) and to this user in this
                            // organisation. Example: organisationID "A" and userID "u1" keep rows
                            // (all, all), (A, all) and (A, u1) but drop (A, u2) and (B, all).
                            statement += " AND ((participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?))";
                        }
                        readAccessStatement = dbConnection.prepareStatement(statement);
                        readAccessStatement.setFloat(1, boardType.getPk());
                        if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
                            // Parameter 1 is the type key, so the six participant values start at
                            // index 2 and must follow the order of the pairs in the clause above.
                            readAccessStatement.setString(2, "all");
                            readAccessStatement.setString(3, "all");
                            readAccessStatement.setString(4, organisationID);
                            readAccessStatement.setString(5, "all");
                            readAccessStatement.setString(6, organisationID);
                            readAccessStatement.setString(7, userID);
                        }
                    }
                    // One access query runs per type, so the number of round trips grows with the
                    // number of types.
                    ResultSet boardAccessRS = readAccessStatement.executeQuery();
                    if (boardAccessRS != null) {
                        while (boardAccessRS.next()) {
                            boardType.getAccessList().add(createBoardAccess(boardAccessRS));
                        }
                    }
                    // Types keep the order in which the database returned them.
                    boardTypeList.add(boardType);
                }
            }
        } catch (Exception e) {
            // Printed and then rethrown unchanged, so callers still receive the original exception
            // type.
            e.printStackTrace();
            throw e;
        } finally {
            if (dbConnection != null) {
                // Closing in finally releases the connection on success and on failure alike,
                // together with the statements and result sets opened on it.
                dbConnection.close();
            }
        }
        // An empty boardType table gives an empty list, never null.
        return boardTypeList;
    }

    /**
     * Returns a list of all board types and instances for the given documentUniqueID.
     *
     * @param documentUniqueID
     * @return a list of all board types and instances for the given documentUniqueID.
     * @throws Exception
     */
    public List<BoardType> getBoardTypeList(String documentUniqueID, String organisationID, String userID) throws Exception {
        // With a String first argument this resolves to the private documentUniqueID overload, not
        // the public Float one. It returns instances with at least one entry for the document,
        // each carrying only those entries and its filtered access rows; a null document ID yields
        // no types.
        List<BoardInstance> boardInstanceList = getBoardInstanceList(documentUniqueID, organisationID, userID);
        // Keyed by type key so several instances of the same type are gathered under one BoardType
        // object.
        Map<Float, BoardType> boardTypeMap = new HashMap<Float, BoardType>();
        // A second connection, opened only after the instance lookup has closed its own.
        Connection dbConnection = getDBConnection();
        try {
            for (BoardInstance boardInstance : boardInstanceList) {
                // One type lookup runs per instance, even when an earlier instance already brought
                // the same type into the map.
                PreparedStatement readTypeStatement = dbConnection.prepareStatement("SELECT * FROM boardType WHERE boardTypePK=?");
                readTypeStatement.setFloat(1, boardInstance.getTypePK());
                ResultSet boardTypeRS = readTypeStatement.executeQuery();
                if (boardTypeRS != null) {
                    while (boardTypeRS.next()) {
                        // Column 1 is the type key, the same column createBoardType reads into
                        // setPk, so the lookup key here and the key put into the map agree.
                        BoardType boardType = boardTypeMap.get(boardTypeRS.getFloat(1));
                        if (boardType == null) {
                            boardType = createBoardType(boardTypeRS);
                            boardTypeMap.put(boardType.getPk(), boardType);
                        }
                        if (boardType != null) {
                            // An instance whose type row is missing is left out of the result,
                            // because no map entry is there to receive it.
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
        // Order follows HashMap iteration, not query order. The types carry their instance lists
        // but no access list, since boardAccess is not read for types on this path.
        return new ArrayList<BoardType>(boardTypeMap.values());
    }

    /**
     * Returns the boadInstance list for the given boardTypePK. If boardTypePK is null all boardInstances will be
     * returned. You can also add an organisationID and an userID to filter the access rights.
     *
     * @param boardTypePK    A unique boardType ID. Can be null!
     * @param organisationID An organisation unique identifier.
     * @param userID         A user unique identifier.
     * @return A list of BoardInstance.
     * @throws Exception
     */
    public List<BoardInstance> getBoardInstanceList(Float boardTypePK, String organisationID, String userID) throws Exception {
        // At least one of the three must be given; when all are absent the call fails before
        // connecting. Only boardTypePK narrows which instances are read, while the two IDs only
        // narrow access rows.
        if (boardTypePK == null && (organisationID == null || organisationID.isEmpty()) && (userID == null || userID.isEmpty())) {
            throw new Exception("boardTypePK, organisationID and userID cannot be null!");
        }
        // Instances move from instanceList into this list once their access rows are attached;
        // entries are added to the same objects afterwards.
        List<BoardInstance> boardInstanceList = new ArrayList<BoardInstance>();
        Connection dbConnection = getDBConnection();
        try {
            List<BoardInstance> instanceList = new ArrayList<BoardInstance>();
            // Read instances
            String statement = "SELECT * FROM boardInstance";
            // Without a type key every instance in the table is read. Example: boardTypePK null
            // and organisationID "A" with userID "u1" list all instances, each with the access
            // rows visible to u1 in A.
            if (boardTypePK != null) {
                statement += " WHERE boardTypePK=?";
            }
            PreparedStatement readInstanceStatement = dbConnection.prepareStatement(statement);
            if (boardTypePK != null) {
                // The boxed key is unboxed here; it is only reached when it is not null.
                readInstanceStatement.setFloat(1, boardTypePK.floatValue());
            }
            ResultSet boardInstanceRS = readInstanceStatement.executeQuery();
            if (boardInstanceRS != null) {
                while (boardInstanceRS.next()) {
                    instanceList.add(createBoardInstance(boardInstanceRS));
                }
            }
            // Read access to instances
            for (BoardInstance boardInstance : instanceList) {
                PreparedStatement readAccessStatement = null;
                // An instance owner sees every access row of the instance; other callers get the
                // participant filter built below.
                if (userID != null && !userID.isEmpty() && boardInstance.getOwner().equals(userID)) {
                    readAccessStatement = dbConnection.prepareStatement("SELECT * FROM boardAccess WHERE boardInstancePK=?");
                    readAccessStatement.setFloat(1, boardInstance.getPk());
                } else {
                    statement = "SELECT * FROM boardAccess WHERE boardInstancePK=?";
                    // Add accesslistentry: all all
                    // Add accesslistentry: organisation all
                    // Add accesslistentry: organisation user
                    if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
                        statement += " AND ((participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?))";
                    }
                    readAccessStatement = dbConnection.prepareStatement(statement);
                    readAccessStatement.setFloat(1, boardInstance.getPk());
                    // The six values follow the key at index 1 in the same pair order as the
                    // clause: all/all, organisation/all, organisation/user.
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
                        boardInstance.getAccessList().add(createBoardAccess(boardAccessRS));
                    }
                }
                // Each instance is kept regardless of how many access rows matched, so an empty
                // access list does not hide an instance.
                boardInstanceList.add(boardInstance);
            }
            // Join instances with entries
            Map<Float, BoardInstance> boardInstanceMap = new HashMap<Float, BoardInstance>();
            // Every entry of each instance is loaded here, unlike the document and patient
            // lookups, which attach only matching entries.
            for (BoardInstance boardInstance : boardInstanceList) {
                PreparedStatement readEntryStatement = dbConnection.prepareStatement("SELECT * FROM boardEntry WHERE boardInstancePK=?");
                readEntryStatement.setFloat(1, boardInstance.getPk());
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
        // Returns instances in the order the instance query produced them.
        return boardInstanceList;
    }

    /**
     * Returns a list of boardInstances for the given list of xdsPatientIDs.
     *
     * @param xdsPatientIDList a list of xdsPatientIDs.
     * @return a list of boardInstances for the given list of xdsPatientIDs.
     * @throws Exception
     */
    public List<BoardInstance> getBoardInstanceList(List<String> xdsPatientIDList) throws Exception {
        // No organisation or user is passed, so no access filter applies and every access row of
        // each found instance is attached.
        return getBoardInstanceList(xdsPatientIDList, null, null);
    }

    private List<BoardInstance> getBoardInstanceList(List<String> xdsPatientIDList, String organisationID, String userID) throws Exception {
        // A null list returns an empty list without opening a connection; an empty list opens and
        // closes one and also returns empty.
        if (xdsPatientIDList == null) {
            return new ArrayList<BoardInstance>();
        }
        List<BoardInstance> boardInstanceList = new ArrayList<BoardInstance>();
        Connection dbConnection = getDBConnection();
        try {
            // Caches instances by key so an instance shared by several entries or patients is read
            // once and collects all of them.
            Map<Float, BoardInstance> boardInstanceMap = new HashMap<Float, BoardInstance>();
            for (String xdsPatientID : xdsPatientIDList) {
                // Loop through all entries for this xdsPatientID
                PreparedStatement readEntryStatement = dbConnection.prepareStatement("SELECT * FROM boardEntry WHERE xdsPatientID=?");
                readEntryStatement.setString(1, xdsPatientID);
                ResultSet boardEntryRS = readEntryStatement.executeQuery();
                if (boardEntryRS != null) {
                    while (boardEntryRS.next()) {
                        BoardEntry boardEntry = createBoardEntry(boardEntryRS);
                        // The entry's Float instance key meets the Float keys stored in the map,
                        // so equal values find the cached instance.
                        BoardInstance boardInstance = boardInstanceMap.get(boardEntry.getInstancePK());
                        if (boardInstance == null) {
                            PreparedStatement readInstanceStatement = dbConnection.prepareStatement("SELECT * FROM boardInstance WHERE boardInstancePK=?");
                            readInstanceStatement.setFloat(1, boardEntry.getInstancePK());
                            ResultSet boardInstanceRS = readInstanceStatement.executeQuery();
                            if (boardInstanceRS != null) {
                                // If no instance row exists for the key, boardInstance stays null
                                // and the entry is skipped below.
                                while (boardInstanceRS.next()) {
                                    boardInstance = createBoardInstance(boardInstanceRS);
                                    boardInstanceMap.put(boardInstance.getPk(), boardInstance);
                                }
                            }
                        }
                        if (boardInstance != null) {
                            // Repeating an ID in xdsPatientIDList reads the same entries again and
                            // adds them a second time to the cached instance.
                            boardInstance.getEntryList().add(boardEntry);
                        }
                    }
                }
            }
            // Read access to instances
            for (BoardInstance boardInstance : boardInstanceMap.values()) {
                PreparedStatement readAccessStatement = null;
                // Owner check as in the public lookups; here it never fires through the public
                // entry point, which passes a null userID.
                if (userID != null && !userID.isEmpty() && boardInstance.getOwner().equals(userID)) {
                    readAccessStatement = dbConnection.prepareStatement("SELECT * FROM boardAccess WHERE boardInstancePK=?");
                    readAccessStatement.setFloat(1, boardInstance.getPk());
                } else {
                    String statement = "SELECT * FROM boardAccess WHERE boardInstancePK=?";
                    // Add accesslistentry: all all
                    // Add accesslistentry: organisation all
                    // Add accesslistentry: organisation user
                    if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
                        statement += " AND ((participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?))";
                    }
                    readAccessStatement = dbConnection.prepareStatement(statement);
                    readAccessStatement.setFloat(1, boardInstance.getPk());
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
                        boardInstance.getAccessList().add(createBoardAccess(boardAccessRS));
                    }
                }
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
     * Returns a list of boardInstances for the given documentUniqueID.
     *
     * @param documentUniqueID The documentUniqueID for which the BoardInstances will be found.
     * @return a list of boardInstances for the given documentUniqueID.
     * @throws Exception
     */
    private List<BoardInstance> getBoardInstanceList(String documentUniqueID, String organisationID, String userID) throws Exception {
        // A null document ID returns an empty list without touching the database.
        if (documentUniqueID == null) {
            return new ArrayList<BoardInstance>();
        }
        List<BoardInstance> boardInstanceList = new ArrayList<BoardInstance>();
        Connection dbConnection = getDBConnection();
        try {
            Map<Float, BoardInstance> boardInstanceMap = new HashMap<Float, BoardInstance>();
            // One query reads every entry of the document; the entries are then grouped under
            // their instances as in the patient lookup.
            PreparedStatement readEntryStatement = dbConnection.prepareStatement("SELECT * FROM boardEntry WHERE documentUniqueID=?");
            readEntryStatement.setString(1, documentUniqueID);
            ResultSet boardEntryRS = readEntryStatement.executeQuery();
            if (boardEntryRS != null) {
                while (boardEntryRS.next()) {
                    BoardEntry boardEntry = createBoardEntry(boardEntryRS);
                    BoardInstance boardInstance = boardInstanceMap.get(boardEntry.getInstancePK());
                    // A cache miss reads the instance row once and stores it, so later entries of
                    // the same instance reuse it.
                    if (boardInstance == null) {
                        PreparedStatement readInstanceStatement = dbConnection.prepareStatement("SELECT * FROM boardInstance WHERE boardInstancePK=?");
                        readInstanceStatement.setFloat(1, boardEntry.getInstancePK());
                        ResultSet boardInstanceRS = readInstanceStatement.executeQuery();
                        if (boardInstanceRS != null) {
                            while (boardInstanceRS.next()) {
                                boardInstance = createBoardInstance(boardInstanceRS);
                                boardInstanceMap.put(boardInstance.getPk(), boardInstance);
                            }
                        }
                    }
                    if (boardInstance != null) {
                        // Only entries of this document end up on each instance; its other entries
                        // are not read on this path.
                        boardInstance.getEntryList().add(boardEntry);
                    }
                }
            }
            // Read access to instances
            for (BoardInstance boardInstance : boardInstanceMap.values()) {
                PreparedStatement readAccessStatement = null;
                // Owner rule and participant filter match the other lookups, using the IDs handed
                // down from getBoardTypeList.
                if (userID != null && !userID.isEmpty() && boardInstance.getOwner().equals(userID)) {
                    readAccessStatement = dbConnection.prepareStatement("SELECT * FROM boardAccess WHERE boardInstancePK=?");
                    readAccessStatement.setFloat(1, boardInstance.getPk());
                } else {
                    String statement = "SELECT * FROM boardAccess WHERE boardInstancePK=?";
                    // Add accesslistentry: all all
                    // Add accesslistentry: organisation all
                    // Add accesslistentry: organisation user
                    if (organisationID != null && !organisationID.isEmpty() && userID != null && !userID.isEmpty()) {
                        statement += " AND ((participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?) OR (participantOrganisation=? AND participantUser=?))";
                    }
                    readAccessStatement = dbConnection.prepareStatement(statement);
                    readAccessStatement.setFloat(1, boardInstance.getPk());
                    // Binding runs under the same both-IDs condition that appended the clause,
                    // keeping placeholders and values in step.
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
                        boardInstance.getAccessList().add(createBoardAccess(boardAccessRS));
                    }
                }
                // Each distinct instance appears once, in HashMap iteration order.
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

    //------------------------------
    // Insert
    //------------------------------
    public BoardType insertBoardType(BoardType boardType) throws Exception {
        Connection dbConnection = getDBConnection();
        try {
            // RETURN_GENERATED_KEYS lets the new type key be read back; creationDate comes from
            // the database clock, not from the object passed in.
            PreparedStatement insertTypeStatement = dbConnection.prepareStatement("INSERT INTO boardType (name, owner, creationDate) VALUES (?,?,CURRENT_TIMESTAMP)", java.sql.Statement.RETURN_GENERATED_KEYS);
            insertTypeStatement.setString(1, boardType.getName());
            insertTypeStatement.setString(2, boardType.getOwner());
            insertTypeStatement.execute();
            ResultSet rs = insertTypeStatement.getGeneratedKeys();
            // If no key comes back, pk keeps its prior value; a null pk then skips every access
            // insert below.
            if (rs.next()) {
                boardType.setPk(rs.getFloat(1));
            }
            // Each statement commits on its own under JDBC's default auto-commit, so a failure
            // part-way leaves the type row and any earlier access rows stored.
            if (boardType.getPk() != null && boardType.getAccessList() != null) {
                for (BoardAccess boardAccess : boardType.getAccessList()) {
                    PreparedStatement insertAccessStatement = dbConnection.prepareStatement("INSERT INTO boardAccess (boardTypePK, boardInstancePK, participantOrganisation, participantUser, creationDate, createAccess, readAccess, writeAccess, deleteAccess) VALUES (?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?)", java.sql.Statement.RETURN_GENERATED_KEYS);
                    insertAccessStatement.setFloat(1, boardType.getPk());
                    // 0 in boardInstancePK marks the row as type access; the readers select type
                    // access by boardTypePK and instance access by boardInstancePK.
                    insertAccessStatement.setFloat(2, 0);
                    insertAccessStatement.setString(3, boardAccess.getParticipantOrganisation());
                    insertAccessStatement.setString(4, boardAccess.getParticipantUser());
                    insertAccessStatement.setBoolean(5, boardAccess.isCreateAccess());
                    insertAccessStatement.setBoolean(6, boardAccess.isReadAccess());
                    insertAccessStatement.setBoolean(7, boardAccess.isWriteAccess());
                    insertAccessStatement.setBoolean(8, boardAccess.isDeleteAccess());
                    insertAccessStatement.execute();
                    rs = insertAccessStatement.getGeneratedKeys();
                    if (rs.next()) {
                        // Keys are written into the caller's own objects, so the returned type is
                        // the argument with its keys filled in.
                        boardAccess.setPk(rs.getFloat(1));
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

    public BoardInstance insertBoardInstance(BoardInstance boardInstance) throws Exception {
        Connection dbConnection = getDBConnection();
        try {
            PreparedStatement insertTypeStatement = dbConnection.prepareStatement("INSERT INTO boardInstance (boardTypePK, name, owner, creationDate) VALUES (?,?,?,CURRENT_TIMESTAMP)", java.sql.Statement.RETURN_GENERATED_KEYS);
            // getTypePK is unboxed for setFloat, so the instance must carry a type key.
            insertTypeStatement.setFloat(1, boardInstance.getTypePK());
            insertTypeStatement.setString(2, boardInstance.getName());
            insertTypeStatement.setString(3, boardInstance.getOwner());
            insertTypeStatement.execute();
            ResultSet rs = insertTypeStatement.getGeneratedKeys();
            if (rs.next()) {
                // The new instance key is needed before any access or entry row can point at it.
                boardInstance.setPk(rs.getFloat(1));
            }
            if (boardInstance.getPk() != null && boardInstance.getAccessList() != null) {
                for (BoardAccess boardAccess : boardInstance.getAccessList()) {
                    PreparedStatement insertAccessStatement = dbConnection.prepareStatement("INSERT INTO boardAccess (boardTypePK, boardInstancePK, participantOrganisation, participantUser, creationDate, createAccess, readAccess, writeAccess, deleteAccess) VALUES (?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?)", java.sql.Statement.RETURN_GENERATED_KEYS);
                    // 0 in boardTypePK marks the row as instance access, the mirror of
                    // insertBoardType.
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
                    if (rs.next()) {
                        boardAccess.setPk(rs.getFloat(1));
                    }
                }
            }
            // Entries are stored after the access rows and all point at the new instance key,
            // whatever instancePK the entry objects hold.
            if (boardInstance.getPk() != null && boardInstance.getEntryList() != null) {
                for (BoardEntry boardEntry : boardInstance.getEntryList()) {
                    PreparedStatement insertEntryStatement = dbConnection.prepareStatement("INSERT INTO boardEntry (boardInstancePK, xdsPatientID, documentUniqueID, owner, creationDate, status) VALUES (?,?,?,?,CURRENT_TIMESTAMP,?)", java.sql.Statement.RETURN_GENERATED_KEYS);
                    insertEntryStatement.setFloat(1, boardInstance.getPk());
                    insertEntryStatement.setString(2, boardEntry.getXdsPatientID());
                    insertEntryStatement.setString(3, boardEntry.getDocumentUniqueID());
                    insertEntryStatement.setString(4, boardEntry.getOwner());
                    // A null status is stored as an empty string.
                    insertEntryStatement.setString(5, boardEntry.getStatus() == null ? "" : boardEntry.getStatus());
                    insertEntryStatement.execute();
                    rs = insertEntryStatement.getGeneratedKeys();
                    if (rs.next()) {
                        boardEntry.setPk(rs.getFloat(1));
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

    public BoardEntry insertBoardEntry(BoardEntry boardEntry) throws Exception {
        Connection dbConnection = getDBConnection();
        try {
            PreparedStatement insertEntryStatement = dbConnection.prepareStatement("INSERT INTO boardEntry (boardInstancePK, xdsPatientID, documentUniqueID, owner, creationDate, status) VALUES (?,?,?,?,CURRENT_TIMESTAMP,?)", java.sql.Statement.RETURN_GENERATED_KEYS);
            // Uses the entry's own instance key, so the instance must already be stored.
            insertEntryStatement.setFloat(1, boardEntry.getInstancePK());
            insertEntryStatement.setString(2, boardEntry.getXdsPatientID());
            insertEntryStatement.setString(3, boardEntry.getDocumentUniqueID());
            insertEntryStatement.setString(4, boardEntry.getOwner());
            // Same empty-string substitution for a null status as in insertBoardInstance.
            insertEntryStatement.setString(5, boardEntry.getStatus() == null ? "" : boardEntry.getStatus());
            insertEntryStatement.execute();
            ResultSet rs = insertEntryStatement.getGeneratedKeys();
            if (rs.next()) {
                // The generated key goes back into the argument, which is also what is returned.
                boardEntry.setPk(rs.getFloat(1));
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

    //------------------------------
    // Update
    //------------------------------
    public BoardType updateBoardType(BoardType boardType) throws Exception {
        // Without a key there is no row to match, so the call fails before connecting.
        if (boardType.getPk() == null) {
            throw new Exception("Updating a boardType without PK is not possible!");
        }
        Connection dbConnection = getDBConnection();
        try {
            // Update boardType
            PreparedStatement updateStatement = dbConnection.prepareStatement("UPDATE boardType SET name=? WHERE boardTypePK=?");
            updateStatement.setString(1, boardType.getName());
            updateStatement.setFloat(2, boardType.getPk());
            // Access rows are then synced on this same connection with 0 as the instance key, so
            // any new access row is tied to the type.
            updateStatement.execute();
            // Update access
            updateBoardAccess(dbConnection, boardType.getPk(), new Float(0), boardType.getAccessList(), boardType.getRemoveAccessList());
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

    public BoardInstance updateBoardInstance(BoardInstance boardInstance) throws Exception {
        // Refused without a key, like updateBoardType.
        if (boardInstance.getPk() == null) {
            throw new Exception("Updating a boardType without PK is not possible!");
        }
        Connection dbConnection = getDBConnection();
        try {
            // Update boardInstance
            PreparedStatement updateStatement = dbConnection.prepareStatement("UPDATE boardInstance SET name=? WHERE boardInstancePK=?");
            updateStatement.setString(1, boardInstance.getName());
            updateStatement.setFloat(2, boardInstance.getPk());
            // Access is synced next with 0 as the type key, so new rows are marked as instance
            // access.
            updateStatement.execute();
            // Update access
            updateBoardAccess(dbConnection, new Float(0), boardInstance.getPk(), boardInstance.getAccessList(), boardInstance.getRemoveAccessList());

            // Insert new boardEntries, update the status of existing ones
            if (boardInstance.getEntryList() != null) {
                // Entries without a key are inserted under this instance and receive their key;
                // entries with a key only have their status rewritten.
                for (BoardEntry boardEntry : boardInstance.getEntryList()) {
                    if (boardEntry.getPk() == null) {
                        PreparedStatement insertEntryStatement = dbConnection.prepareStatement("INSERT INTO boardEntry (boardInstancePK, xdsPatientID, documentUniqueID, owner, creationDate, status) VALUES (?,?,?,?,CURRENT_TIMESTAMP,?)", java.sql.Statement.RETURN_GENERATED_KEYS);
                        insertEntryStatement.setFloat(1, boardInstance.getPk());
                        insertEntryStatement.setString(2, boardEntry.getXdsPatientID());
                        insertEntryStatement.setString(3, boardEntry.getDocumentUniqueID());
                        insertEntryStatement.setString(4, boardEntry.getOwner());
                        // Status is bound as given, without the empty-string substitution the
                        // insert methods apply.
                        insertEntryStatement.setString(5, boardEntry.getStatus());
                        insertEntryStatement.execute();
                        ResultSet rs = insertEntryStatement.getGeneratedKeys();
                        if (rs.next()) {
                            boardEntry.setPk(rs.getFloat(1));
                        }
                    } else {
                        // For an existing entry only status is written; patient ID, document ID
                        // and owner are left as stored.
                        PreparedStatement updateEntryStatement = dbConnection.prepareStatement("UPDATE boardEntry SET status=? WHERE boardEntryPK=?");
                        updateEntryStatement.setString(1, boardEntry.getStatus());
                        updateEntryStatement.setFloat(2, boardEntry.getPk());
                        updateEntryStatement.execute();
                    }
                }
            }
            // Delete boardEntry
            if (boardInstance.getRemoveEntryList() != null) {
                // Removals run after inserts and updates, so an entry listed in both collections
                // is first written and then deleted.
                for (BoardEntry boardEntry : boardInstance.getRemoveEntryList()) {
                    PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardEntry WHERE boardEntryPK=?");
                    // Each entry to remove needs a key; its Float pk is unboxed for setFloat.
                    deleteStatement.setFloat(1, boardEntry.getPk());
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
     * Works on a connection owned by the caller and leaves it open. Both callers pass 0 for
     * whichever key does not apply, and that 0 is written into new rows.
     */
    private void updateBoardAccess(Connection dbConnection, Float boardTypePK, Float boardInstancePK, List<BoardAccess> accessList, List<BoardAccess> removeAccessList) throws Exception {
        // Update or Insert access
        if (accessList != null) {
            for (BoardAccess boardAccess : accessList) {
                // A null key means the access object is new: it is inserted and receives its
                // generated key, so passing the same list again updates the row instead of
                // inserting it twice.
                if (boardAccess.getPk() == null) {
                    PreparedStatement insertAccessStatement = dbConnection.prepareStatement("INSERT INTO boardAccess (boardTypePK, boardInstancePK, participantOrganisation, participantUser, creationDate, createAccess, readAccess, writeAccess, deleteAccess) VALUES (?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?)", java.sql.Statement.RETURN_GENERATED_KEYS);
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
                    if (rs.next()) {
                        boardAccess.setPk(rs.getFloat(1));
                    }
                } else {
                    // Participants and all four flags are overwritten; the type and instance keys
                    // of an existing row are not touched.
                    PreparedStatement updateAccessStatement = dbConnection.prepareStatement("UPDATE boardAccess SET participantOrganisation=?, participantUser=?, createAccess=?, readAccess=?, writeAccess=?, deleteAccess=? WHERE boardAccessPK=?");
                    updateAccessStatement.setString(1, boardAccess.getParticipantOrganisation());
                    updateAccessStatement.setString(2, boardAccess.getParticipantUser());
                    updateAccessStatement.setBoolean(3, boardAccess.isCreateAccess());
                    updateAccessStatement.setBoolean(4, boardAccess.isReadAccess());
                    updateAccessStatement.setBoolean(5, boardAccess.isWriteAccess());
                    updateAccessStatement.setBoolean(6, boardAccess.isDeleteAccess());
                    updateAccessStatement.setFloat(7, boardAccess.getPk().floatValue());
                    updateAccessStatement.execute();
                }
            }
        }
        // Delete access
        if (removeAccessList != null) {
            // Deletion runs after the upserts, so an access object present in both lists ends up
            // deleted.
            for (BoardAccess boardAccess : removeAccessList) {
                PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardAccess WHERE boardAccessPK=?");
                // Each access to remove must carry a key, since the delete matches on it alone.
                deleteStatement.setFloat(1, boardAccess.getPk());
                deleteStatement.execute();
            }
        }
    }

    //------------------------------
    //  Delete
    //------------------------------

    public void deleteBoardType(BoardType boardType) throws Exception {
        Connection dbConnection = getDBConnection();
        try {
            // Removes only the type row by key; this method issues no delete for the type's
            // instances or access rows.
            PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardType WHERE boardTypePK=?");
            deleteStatement.setFloat(1, boardType.getPk());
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

    public void deleteBoardInstance(BoardInstance boardInstance) throws Exception {
        Connection dbConnection = getDBConnection();
        try {
            PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardInstance WHERE boardInstancePK=?");
            // Removes only the instance row; its entries and access rows are not deleted by this
            // statement.
            deleteStatement.setFloat(1, boardInstance.getPk());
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

    public void deleteBoardEntry(BoardEntry boardEntry) throws Exception {
        Connection dbConnection = getDBConnection();
        try {
            PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM boardEntry WHERE boardEntryPK=?");
            // A null pk throws NullPointerException while unboxing, before the statement runs; a
            // key with no matching row deletes nothing and raises no error.
            deleteStatement.setFloat(1, boardEntry.getPk());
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

    //------------------------------
    //  ResultSet to Object
    //------------------------------

    private BoardType createBoardType(ResultSet boardTypeRS) throws SQLException {
        // Maps columns by position for SELECT *: 1 key, 2 name, 3 owner, 4 creationDate;
        // reordering the table's columns would shift every field.
        return new BoardType().setPk(boardTypeRS.getFloat(1))
                .setName(boardTypeRS.getString(2))
                .setOwner(boardTypeRS.getString(3))
                .setCreationDate(boardTypeRS.getDate(4));
    }

    private BoardAccess createBoardAccess(ResultSet boardAccessRS) throws SQLException {
        // Columns 2 and 3 hold the type and instance keys, one of them 0 as written by the insert
        // paths; getFloat also returns 0 for SQL NULL, so both cases read alike.
        return new BoardAccess().setPk(boardAccessRS.getFloat(1))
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

    private BoardInstance createBoardInstance(ResultSet boardInstanceRS) throws SQLException {
        // Column order 1 key, 2 type key, 3 name, 4 owner, 5 creationDate must match the
        // boardInstance table for SELECT *.
        return new BoardInstance().setPk(boardInstanceRS.getFloat(1))
                .setTypePK(boardInstanceRS.getFloat(2))
                .setName(boardInstanceRS.getString(3))
                .setOwner(boardInstanceRS.getString(4))
                .setCreationDate(boardInstanceRS.getDate(5));
    }

    private BoardEntry createBoardEntry(ResultSet boardEntryRS) throws SQLException {
        // Column order 1 key, 2 instance key, 3 patient ID, 4 document ID, 5 owner, 6
        // creationDate, 7 status must match the boardEntry table.
        return new BoardEntry().setPk(boardEntryRS.getFloat(1))
                .setInstancePK(boardEntryRS.getFloat(2))
                .setXdsPatientID(boardEntryRS.getString(3))
                .setDocumentUniqueID(boardEntryRS.getString(4))
                .setOwner(boardEntryRS.getString(5))
                .setCreationDate(boardEntryRS.getDate(6))
                .setStatus(boardEntryRS.getString(7));

    }
}
