/*
 * Callback form of the board RPC contract, implemented by the proxy that EhrRS_Board.Util creates.
 * Each method keeps the name and request type of its synchronous counterpart, returns at once, and
 * later delivers the BoardResponse through the callback's onSuccess, or a failure through
 * onFailure. GWT pairs the two interfaces by method name and signature, so both must change
 * together.
 */
package com.lanbelor.ehr.base.plugin.board.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.board.data.BoardEntry;
import com.lanbelor.ehr.base.plugin.board.data.BoardInstance;
import com.lanbelor.ehr.base.plugin.board.data.BoardParameterRequest;
import com.lanbelor.ehr.base.plugin.board.data.BoardRequest;
import com.lanbelor.ehr.base.plugin.board.data.BoardResponse;
import com.lanbelor.ehr.base.plugin.board.data.BoardType;

import java.util.List;

/**
 * Client Remote Service (Asynchron) : RPC Layer f■r dieses Plugin
 * 
 *
 */
public interface EhrRS_BoardAsync {

    /**
     * The callback's type argument is exactly the return type of the matching synchronous method,
     * here BoardResponse<List<BoardType>>.
     */
    public abstract void getBoardTypeList(BoardParameterRequest request, AsyncCallback<BoardResponse<List<BoardType>>> async);
    public abstract void getBoardInstanceList(BoardParameterRequest request, AsyncCallback<BoardResponse<List<BoardInstance>>> async);
    public abstract void insertBoardType(BoardRequest<BoardType> request, AsyncCallback<BoardResponse<BoardType>> async);
    public abstract void insertBoardInstance(BoardRequest<BoardInstance> request, AsyncCallback<BoardResponse<BoardInstance>> async);
    public abstract void insertBoardEntry(BoardRequest<BoardEntry> request, AsyncCallback<BoardResponse<BoardEntry>> async);
    public abstract void updateBoardType(BoardRequest<BoardType> request, AsyncCallback<BoardResponse<BoardType>> async);
    public abstract void updateBoardInstance(BoardRequest<BoardInstance> request, AsyncCallback<BoardResponse<BoardInstance>> async);
	public abstract void deleteBoardType(BoardRequest<BoardType> request, AsyncCallback<BoardResponse<BoardType>> async);
	public abstract void deleteBoardInstance(BoardRequest<BoardInstance> request, AsyncCallback<BoardResponse<BoardInstance>> async);
	public abstract void deleteBoardEntry(BoardRequest<BoardEntry> request, AsyncCallback<BoardResponse<BoardEntry>> async);
}
