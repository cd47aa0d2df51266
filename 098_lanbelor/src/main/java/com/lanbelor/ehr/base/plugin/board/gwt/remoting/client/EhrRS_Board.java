/*
 * Declares the synchronous GWT RPC contract for the board plugin: two list queries for board types
 * and instances, plus insert, update and delete of types, instances and entries, each result
 * wrapped in a BoardResponse. Client code reaches it through Util.getInstance(), which has GWT
 * generate a proxy for the paired asynchronous interface and binds that proxy to the servlet path.
 * The server servlet implements these same signatures, so a change here must be mirrored in
 * EhrRS_BoardAsync and in the servlet.
 */
package com.lanbelor.ehr.base.plugin.board.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.ehr.base.plugin.board.data.BoardEntry;
import com.lanbelor.ehr.base.plugin.board.data.BoardInstance;
import com.lanbelor.ehr.base.plugin.board.data.BoardParameterRequest;
import com.lanbelor.ehr.base.plugin.board.data.BoardRequest;
import com.lanbelor.ehr.base.plugin.board.data.BoardResponse;
import com.lanbelor.ehr.base.plugin.board.data.BoardType;

import java.util.List;

/**
 * Client Remote Service (Synchron) : RPC Layer f■r dieses Plugin
 * 
 *
 */
public interface EhrRS_Board extends RemoteService {

    /**
     * The list queries take a BoardParameterRequest, whose fields choose the filter on the server,
     * while the mutations take a BoardRequest carrying one board object.
     */
    public abstract BoardResponse<List<BoardType>> getBoardTypeList(BoardParameterRequest request) throws Exception;
    public abstract BoardResponse<List<BoardInstance>> getBoardInstanceList(BoardParameterRequest request) throws Exception;
    public abstract BoardResponse<BoardType> insertBoardType(BoardRequest<BoardType> request) throws Exception;
    public abstract BoardResponse<BoardInstance> insertBoardInstance(BoardRequest<BoardInstance> request) throws Exception;
    public abstract BoardResponse<BoardEntry> insertBoardEntry(BoardRequest<BoardEntry> request) throws Exception;
    public abstract BoardResponse<BoardType> updateBoardType(BoardRequest<BoardType> request) throws Exception;
	public abstract BoardResponse<BoardInstance> updateBoardInstance(BoardRequest<BoardInstance> request) throws Exception;
	public abstract BoardResponse<BoardType> deleteBoardType(BoardRequest<BoardType> request) throws Exception;
	public abstract BoardResponse<BoardInstance> deleteBoardInstance(BoardRequest<BoardInstance> request) throws Exception;
	public abstract BoardResponse<BoardEntry> deleteBoardEntry(BoardRequest<BoardEntry> request) throws Exception;

    public static class Util {
        private static EhrRS_BoardAsync instance;
        /**
         * Builds the proxy on the first call and caches it, so later calls return the same object.
         */
        public static EhrRS_BoardAsync getInstance() {
            if (instance == null) {
                instance = (EhrRS_BoardAsync) GWT.create(EhrRS_Board.class);
                ServiceDefTarget target = (ServiceDefTarget) instance;
                // Requests go to the path "EhrRS_Board" under the module base URL, which is where
                // the servlet has to be reachable.
                target.setServiceEntryPoint(GWT.getModuleBaseURL() + "EhrRS_Board");
            }
            return instance;
        }
    }
}
