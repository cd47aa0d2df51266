/*
 * Server half of the board RPC. The servlet answers each EhrRS_Board call by fetching the board
 * plugin's access object from the current EHR session and forwarding the request unchanged. Each
 * method builds a new plugin connection context for the call and passes null as the log argument.
 * Nothing is cached between calls, so the plugin is resolved from the session on every request.
 * Exceptions from the lookup or the plugin leave through the declared throws Exception and reach
 * the client callback's onFailure.
 */
package com.lanbelor.ehr.base.plugin.board.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.board.BoardEBPAccess;
import com.lanbelor.ehr.base.plugin.board.BoardEBPCreator;
import com.lanbelor.ehr.base.plugin.board.data.BoardEntry;
import com.lanbelor.ehr.base.plugin.board.data.BoardInstance;
import com.lanbelor.ehr.base.plugin.board.data.BoardParameterRequest;
import com.lanbelor.ehr.base.plugin.board.data.BoardRequest;
import com.lanbelor.ehr.base.plugin.board.data.BoardResponse;
import com.lanbelor.ehr.base.plugin.board.data.BoardType;
import com.lanbelor.ehr.base.plugin.board.gwt.remoting.client.EhrRS_Board;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

import java.util.List;

/**
 * Server Remote Service : Berechnet die Server-Daten : RPC Layer f■r dieses Plugin
 * 
 *
 */
public class EhrRS_BoardImpl extends SpiritRemoteServiceServlet
implements EhrRS_Board {

    private static final long serialVersionUID = 466283649807494902L;
    
    /**
     * Looks the plugin up by BoardEBPCreator.PLUGIN_NAME in the session returned by getEhrSession;
     * the cast throws ClassCastException if the object registered under that name is not a
     * BoardEBPAccess.
     */
    public BoardEBPAccess getPlugin() throws EhrException {
        return (BoardEBPAccess)getEhrSession().getPluginAccess(BoardEBPCreator.PLUGIN_NAME);
    }

    @Override
    public BoardResponse<List<BoardType>> getBoardTypeList(BoardParameterRequest request) throws Exception {
        // The third argument is the log, and it is null here as in every method below.
        return getPlugin().getBoardTypeList(request, createEhrBasePluginConnectionContext(), null);    	
    }
    
    @Override
    public BoardResponse<List<BoardInstance>> getBoardInstanceList(BoardParameterRequest request) throws Exception {
        return getPlugin().getBoardInstanceList(request, createEhrBasePluginConnectionContext(), null);    	
    }

	@Override
    public BoardResponse<BoardType> insertBoardType(BoardRequest<BoardType> request) throws Exception {
        return getPlugin().insertBoardType(request, createEhrBasePluginConnectionContext(), null);    	
    }

	@Override
    public BoardResponse<BoardInstance> insertBoardInstance(BoardRequest<BoardInstance> request) throws Exception {
        return getPlugin().insertBoardInstance(request, createEhrBasePluginConnectionContext(), null);    	
    }

	@Override
    public BoardResponse<BoardEntry> insertBoardEntry(BoardRequest<BoardEntry> request) throws Exception {
        return getPlugin().insertBoardEntry(request, createEhrBasePluginConnectionContext(), null);    	
    }
	
	@Override
    public BoardResponse<BoardType> updateBoardType(BoardRequest<BoardType> request) throws Exception {
        return getPlugin().updateBoardType(request, createEhrBasePluginConnectionContext(), null);    	
    }
	
	@Override
    public BoardResponse<BoardInstance> updateBoardInstance(BoardRequest<BoardInstance> request) throws Exception {
        return getPlugin().updateBoardInstance(request, createEhrBasePluginConnectionContext(), null);    	
    }

	/**
	 * Deletes follow the same pattern, and whatever response the plugin returns is passed back as
	 * it is.
	 */
	@Override
    public BoardResponse<BoardType> deleteBoardType(BoardRequest<BoardType> request) throws Exception {
        return getPlugin().deleteBoardType(request, createEhrBasePluginConnectionContext(), null);    	
    }

	@Override
    public BoardResponse<BoardInstance> deleteBoardInstance(BoardRequest<BoardInstance> request) throws Exception {
        return getPlugin().deleteBoardInstance(request, createEhrBasePluginConnectionContext(), null);    	
    }

	@Override
    public BoardResponse<BoardEntry> deleteBoardEntry(BoardRequest<BoardEntry> request) throws Exception {
        return getPlugin().deleteBoardEntry(request, createEhrBasePluginConnectionContext(), null);    	
    }
}
