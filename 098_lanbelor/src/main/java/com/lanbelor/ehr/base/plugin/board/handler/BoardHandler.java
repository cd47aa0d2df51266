/*
 * Server-side board logic that turns board requests into calls on BoardOracleService. Each public
 * operation hands its request, context and log to its own SHandlerExecRspUsrObj field through
 * execBase. Both exec overrides of that field forward to a private underscore worker, and the
 * override without a context passes null. Every worker opens a new BoardOracleService on the
 * configured DBConnection, runs one query or change, and wraps the outcome in a fresh
 * BoardResponse. The list reads pick their query by which request fields are null, and deletes
 * return an empty response.
 */
package com.lanbelor.ehr.base.plugin.board.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspUsrObj;
import com.lanbelor.ehr.base.plugin.board.BoardEBPCfg;
import com.lanbelor.ehr.base.plugin.board.data.BoardEntry;
import com.lanbelor.ehr.base.plugin.board.data.BoardInstance;
import com.lanbelor.ehr.base.plugin.board.data.BoardParameterRequest;
import com.lanbelor.ehr.base.plugin.board.data.BoardRequest;
import com.lanbelor.ehr.base.plugin.board.data.BoardResponse;
import com.lanbelor.ehr.base.plugin.board.data.BoardType;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.susi.core.db.DBConnection;
import com.lanbelor.translog.soap.STLSoap;

import java.util.List;

/**
 * Verbindungsklasse ■ber Handler zu den SQL-Objekten die den Plugin Code enthalten
 * 
 *
 */
public class BoardHandler extends EhrBasePluginHandler<BoardEBPCfg> {
    /**
     * The name this handler reports through getHandlerName; it is public so other code can use the
     * same string.
     */
    public static final String HANDLER_NAME = "BoardHandler";
    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }
    
    // Implementations
    public BoardResponse<List<BoardType>> getBoardTypeList(BoardParameterRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return getBoardTypeList.execBase(request, connectionContext, log);
    }
    /**
     * The helper is built with this handler and the operation name "getBoardTypeList". Java
     * assigns the field while the handler is constructed, so the public method above, though
     * written earlier, finds it in place once construction has finished.
     */
    private SHandlerExecRspUsrObj<BoardResponse<List<BoardType>>, BoardParameterRequest> getBoardTypeList = new SHandlerExecRspUsrObj<BoardResponse<List<BoardType>>, BoardParameterRequest>(
            this, "getBoardTypeList") {
        
        @Override
        protected BoardResponse<List<BoardType>> exec(BoardParameterRequest request, STLSoap log) throws Exception {
            // This path has no connection context, so the worker receives null.
            return _getBoardTypeList(request, null, log);
        }        
        // Both overrides lead to the same worker, so the only difference in outcome is whether
        // connectionContext is null.
        @Override
        protected BoardResponse<List<BoardType>> exec(BoardParameterRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
            return _getBoardTypeList(request, connectionContext, log);
        }
    };
    /**
     * Chooses the query by documentUniqueID. When it is null, types are listed by organisation and
     * user; otherwise the document ID is passed as well. Example: a request with organisation and
     * user but no document ID takes the three-argument call, and adding a document ID switches to
     * the four-argument overload. A null request throws NullPointerException at the first getter.
     */
    private BoardResponse<List<BoardType>> _getBoardTypeList(BoardParameterRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
        // A new service is built from the config's connection on every call, and nothing is kept
        // between calls.
        BoardOracleService sql = getDBService(getCfg().getDBConnection());
        if (request.getDocumentUniqueID() == null) {
            return new BoardResponse<List<BoardType>>().setBoard(sql.getBoardTypeList(request.getOrganisationID(), request.getUserID(), log));        	
        } else {
            return new BoardResponse<List<BoardType>>().setBoard(sql.getBoardTypeList(request.getDocumentUniqueID(), request.getOrganisationID(), request.getUserID(), log));        	        	
        }
    }

    public BoardResponse<List<BoardInstance>> getBoardInstanceList(BoardParameterRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return getBoardInstanceList.execBase(request, connectionContext, log);
    }
    private SHandlerExecRspUsrObj<BoardResponse<List<BoardInstance>>, BoardParameterRequest> getBoardInstanceList = new SHandlerExecRspUsrObj<BoardResponse<List<BoardInstance>>, BoardParameterRequest>(
            this, "getBoardInstanceList") {
        
        @Override
        protected BoardResponse<List<BoardInstance>> exec(BoardParameterRequest request, STLSoap log) throws Exception {
            return _getBoardInstanceList(request, null, log);
        }        
        @Override
        protected BoardResponse<List<BoardInstance>> exec(BoardParameterRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
            return _getBoardInstanceList(request, connectionContext, log);
        }
    };
    /**
     * Chooses the query by XdsPatientIDList. When the list is null, instances are listed by board
     * type key, organisation and user. When a list is present, only that list is passed, so the
     * board type key, organisation and user are not used on that path. An empty but non-null list
     * still takes the patient branch.
     */
    private BoardResponse<List<BoardInstance>> _getBoardInstanceList(BoardParameterRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
        BoardOracleService sql = getDBService(getCfg().getDBConnection());
        if (request.getXdsPatientIDList() == null) {
            return new BoardResponse<List<BoardInstance>>().setBoard(sql.getBoardInstanceList(request.getBoardTypePK(), request.getOrganisationID(), request.getUserID(), log));        	
        } else {
            return new BoardResponse<List<BoardInstance>>().setBoard(sql.getBoardInstanceList(request.getXdsPatientIDList(), log));        	        	
        }
    }
    
    /**
     * Insert, update and delete all follow the list reads' pattern, taking the single board object
     * from request.getBoard().
     */
    public BoardResponse<BoardType> insertBoardType(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return insertBoardType.execBase(request, connectionContext, log);
    }
    private SHandlerExecRspUsrObj<BoardResponse<BoardType>, BoardRequest<BoardType>> insertBoardType = new SHandlerExecRspUsrObj<BoardResponse<BoardType>, BoardRequest<BoardType>>(
            this, "insertBoardType") {
        
        @Override
        protected BoardResponse<BoardType> exec(BoardRequest<BoardType> request, STLSoap log) throws Exception {
            return _insertBoardType(request, null, log);
        }        
        @Override
        protected BoardResponse<BoardType> exec(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
            return _insertBoardType(request, connectionContext, log);
        }
    };
    /**
     * The client gets back the object that the service's insertBoardType returns, wrapped in a new
     * response, which need not be the object it sent.
     */
    private BoardResponse<BoardType> _insertBoardType(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
        BoardOracleService sql = getDBService(getCfg().getDBConnection());
        // Neither the request nor its board is checked for null here; a null request throws
        // NullPointerException at getBoard().
        return new BoardResponse<BoardType>().setBoard(sql.insertBoardType(request.getBoard(), log));        
    }

    public BoardResponse<BoardInstance> insertBoardInstance(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return insertBoardInstance.execBase(request, connectionContext, log);
    }
    private SHandlerExecRspUsrObj<BoardResponse<BoardInstance>, BoardRequest<BoardInstance>> insertBoardInstance = new SHandlerExecRspUsrObj<BoardResponse<BoardInstance>, BoardRequest<BoardInstance>>(
            this, "insertBoardInstance") {
        
        @Override
        protected BoardResponse<BoardInstance> exec(BoardRequest<BoardInstance> request, STLSoap log) throws Exception {
            return _insertBoardInstance(request, null, log);
        }        
        @Override
        protected BoardResponse<BoardInstance> exec(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
            return _insertBoardInstance(request, connectionContext, log);
        }
    };
    private BoardResponse<BoardInstance> _insertBoardInstance(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
        BoardOracleService sql = getDBService(getCfg().getDBConnection());
        return new BoardResponse<BoardInstance>().setBoard(sql.insertBoardInstance(request.getBoard(), log));        
    }

    public BoardResponse<BoardEntry> insertBoardEntry(BoardRequest<BoardEntry> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return insertBoardEntry.execBase(request, connectionContext, log);
    }
    private SHandlerExecRspUsrObj<BoardResponse<BoardEntry>, BoardRequest<BoardEntry>> insertBoardEntry = new SHandlerExecRspUsrObj<BoardResponse<BoardEntry>, BoardRequest<BoardEntry>>(
            this, "insertBoardEntry") {
        
        @Override
        protected BoardResponse<BoardEntry> exec(BoardRequest<BoardEntry> request, STLSoap log) throws Exception {
            return _insertBoardEntry(request, null, log);
        }        
        @Override
        protected BoardResponse<BoardEntry> exec(BoardRequest<BoardEntry> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
            return _insertBoardEntry(request, connectionContext, log);
        }
    };
    /**
     * Entries can only be inserted or deleted through this handler, because no entry update
     * operation is defined.
     */
    private BoardResponse<BoardEntry> _insertBoardEntry(BoardRequest<BoardEntry> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
        BoardOracleService sql = getDBService(getCfg().getDBConnection());
        return new BoardResponse<BoardEntry>().setBoard(sql.insertBoardEntry(request.getBoard(), log));        
    }

    public BoardResponse<BoardType> updateBoardType(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return updateBoardType.execBase(request, connectionContext, log);
    }
    private SHandlerExecRspUsrObj<BoardResponse<BoardType>, BoardRequest<BoardType>> updateBoardType = new SHandlerExecRspUsrObj<BoardResponse<BoardType>, BoardRequest<BoardType>>(
            this, "updateBoardType") {
        
        @Override
        protected BoardResponse<BoardType> exec(BoardRequest<BoardType> request, STLSoap log) throws Exception {
            return _updateBoardType(request, null, log);
        }        
        @Override
        protected BoardResponse<BoardType> exec(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
            return _updateBoardType(request, connectionContext, log);
        }
    };
    /**
     * Updates, like inserts, return the service's result wrapped in a new response.
     */
    private BoardResponse<BoardType> _updateBoardType(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
        BoardOracleService sql = getDBService(getCfg().getDBConnection());
        return new BoardResponse<BoardType>().setBoard(sql.updateBoardType(request.getBoard(), log));        
    }

    public BoardResponse<BoardInstance> updateBoardInstance(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return updateBoardInstance.execBase(request, connectionContext, log);
    }
    private SHandlerExecRspUsrObj<BoardResponse<BoardInstance>, BoardRequest<BoardInstance>> updateBoardInstance = new SHandlerExecRspUsrObj<BoardResponse<BoardInstance>, BoardRequest<BoardInstance>>(
            this, "updateBoardInstance") {
        
        @Override
        protected BoardResponse<BoardInstance> exec(BoardRequest<BoardInstance> request, STLSoap log) throws Exception {
            return _updateBoardInstance(request, null, log);
        }        
        @Override
        protected BoardResponse<BoardInstance> exec(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
            return _updateBoardInstance(request, connectionContext, log);
        }
    };
    private BoardResponse<BoardInstance> _updateBoardInstance(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
        BoardOracleService sql = getDBService(getCfg().getDBConnection());
        return new BoardResponse<BoardInstance>().setBoard(sql.updateBoardInstance(request.getBoard(), log));        
    }

 
    public BoardResponse<BoardType> deleteBoardType(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return deleteBoardType.execBase(request, connectionContext, log);
    }
    private SHandlerExecRspUsrObj<BoardResponse<BoardType>, BoardRequest<BoardType>> deleteBoardType = new SHandlerExecRspUsrObj<BoardResponse<BoardType>, BoardRequest<BoardType>>(
            this, "deleteBoardType") {
        
        @Override
        protected BoardResponse<BoardType> exec(BoardRequest<BoardType> request, STLSoap log) throws Exception {
            return _deleteBoardType(request, null, log);
        }        
        @Override
        protected BoardResponse<BoardType> exec(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
            return _deleteBoardType(request, connectionContext, log);
        }
    };
    /**
     * Unlike insert and update, a delete returns a fresh BoardResponse with no board set, so
     * callers learn only that no exception was thrown.
     */
    private BoardResponse<BoardType> _deleteBoardType(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
        BoardOracleService sql = getDBService(getCfg().getDBConnection());
        // If the service throws, the exception leaves before the response is built, so getting a
        // response back means the delete call completed.
        sql.deleteBoardType(request.getBoard(), log);
        return new BoardResponse<BoardType>();        
    }

    public BoardResponse<BoardInstance> deleteBoardInstance(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return deleteBoardInstance.execBase(request, connectionContext, log);
    }
    private SHandlerExecRspUsrObj<BoardResponse<BoardInstance>, BoardRequest<BoardInstance>> deleteBoardInstance = new SHandlerExecRspUsrObj<BoardResponse<BoardInstance>, BoardRequest<BoardInstance>>(
            this, "deleteBoardInstance") {
        
        @Override
        protected BoardResponse<BoardInstance> exec(BoardRequest<BoardInstance> request, STLSoap log) throws Exception {
            return _deleteBoardInstance(request, null, log);
        }        
        @Override
        protected BoardResponse<BoardInstance> exec(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
            return _deleteBoardInstance(request, connectionContext, log);
        }
    };
    /**
     * Follows the same empty-response rule as _deleteBoardType, applied to instances.
     */
    private BoardResponse<BoardInstance> _deleteBoardInstance(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
        BoardOracleService sql = getDBService(getCfg().getDBConnection());
        sql.deleteBoardInstance(request.getBoard(), log);
        return new BoardResponse<BoardInstance>();        
    }

    public BoardResponse<BoardEntry> deleteBoardEntry(BoardRequest<BoardEntry> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return deleteBoardEntry.execBase(request, connectionContext, log);
    }
    private SHandlerExecRspUsrObj<BoardResponse<BoardEntry>, BoardRequest<BoardEntry>> deleteBoardEntry = new SHandlerExecRspUsrObj<BoardResponse<BoardEntry>, BoardRequest<BoardEntry>>(
            this, "deleteBoardEntry") {
        
        @Override
        protected BoardResponse<BoardEntry> exec(BoardRequest<BoardEntry> request, STLSoap log) throws Exception {
            return _deleteBoardEntry(request, null, log);
        }        
        @Override
        protected BoardResponse<BoardEntry> exec(BoardRequest<BoardEntry> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
            return _deleteBoardEntry(request, connectionContext, log);
        }
    };
    /**
     * Follows the same empty-response rule, applied to entries.
     */
    private BoardResponse<BoardEntry> _deleteBoardEntry(BoardRequest<BoardEntry> request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
        BoardOracleService sql = getDBService(getCfg().getDBConnection());
        sql.deleteBoardEntry(request.getBoard(), log);
        return new BoardResponse<BoardEntry>();        
    }


    /**
     * Each call returns a new BoardOracleService around the given connection, and the handler
     * keeps no service instance of its own.
     */
    private BoardOracleService getDBService (DBConnection dbConnection) {
    	return new BoardOracleService(dbConnection);
    }
}
