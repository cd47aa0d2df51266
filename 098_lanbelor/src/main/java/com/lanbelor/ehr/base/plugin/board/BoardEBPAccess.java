/*
 * This is the contract of the board plugin: the ten operations callers use to create, change,
 * remove and list board types, instances and entries. Every method takes a request, the plugin
 * connection context and an STLSoap object, and may throw EhrException. BoardEBP implements each
 * one by delegating to its handler.
 */
package com.lanbelor.ehr.base.plugin.board;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.board.data.BoardEntry;
import com.lanbelor.ehr.base.plugin.board.data.BoardInstance;
import com.lanbelor.ehr.base.plugin.board.data.BoardParameterRequest;
import com.lanbelor.ehr.base.plugin.board.data.BoardRequest;
import com.lanbelor.ehr.base.plugin.board.data.BoardResponse;
import com.lanbelor.ehr.base.plugin.board.data.BoardType;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

import java.util.List;

public interface BoardEBPAccess extends EhrBasePluginAccess
{

	/* Boards
	 ***************************************************************************************/
	BoardResponse<BoardType> insertBoardType(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;
	/**
	 * Insert exists for all three levels: type, instance and entry. Each returns a response typed
	 * to the one board object that was sent.
	 */
	BoardResponse<BoardInstance> insertBoardInstance(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;
	BoardResponse<BoardEntry> insertBoardEntry(BoardRequest<BoardEntry> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;
	
	/**
	 * Update exists only for types and instances; entries have no update method in this interface.
	 */
	BoardResponse<BoardType> updateBoardType(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;
	BoardResponse<BoardInstance> updateBoardInstance(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;
	
	/**
	 * Delete covers all three levels, and each takes the object to remove wrapped in a
	 * BoardRequest.
	 */
	BoardResponse<BoardType> deleteBoardType(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;
	BoardResponse<BoardInstance> deleteBoardInstance(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;
	BoardResponse<BoardEntry> deleteBoardEntry(BoardRequest<BoardEntry> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

	/**
	 * Only types and instances can be listed. Both use the BoardParameterRequest filters: board
	 * type key, document unique ID, patient IDs, organisation and user.
	 */
	BoardResponse<List<BoardType>> getBoardTypeList(BoardParameterRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;
	BoardResponse<List<BoardInstance>> getBoardInstanceList(BoardParameterRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;
	

}//BoardEBPAccess
