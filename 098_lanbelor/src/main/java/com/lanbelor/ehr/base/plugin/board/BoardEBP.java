/*
 * The board plugin for an EHR session offers list, insert, update and delete operations on board
 * types, board instances and board entries. Each call goes unchanged to the handler registered
 * under the name "BoardHandler". Building the plugin binds it to its session and to the shared
 * config accessor. It also registers two XDM servlet executers on that same session, so they exist
 * as soon as the plugin does. No board state is kept here: each call looks the handler up again
 * and returns its response as it is.
 */
package com.lanbelor.ehr.base.plugin.board;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.board.data.BoardEntry;
import com.lanbelor.ehr.base.plugin.board.data.BoardInstance;
import com.lanbelor.ehr.base.plugin.board.data.BoardParameterRequest;
import com.lanbelor.ehr.base.plugin.board.data.BoardRequest;
import com.lanbelor.ehr.base.plugin.board.data.BoardResponse;
import com.lanbelor.ehr.base.plugin.board.data.BoardType;
import com.lanbelor.ehr.base.plugin.board.handler.BoardHandler;
import com.lanbelor.ehr.base.plugin.xdm.worker.XdmEncryptCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.plugin.xdm.worker.XdmExportFileDownloadServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

import java.util.List;

public class BoardEBP extends EhrBasePlugin<BoardEBPCfg> implements BoardEBPAccess
{
/* *************************************************************************************************
 * STATIC:
 **************************************************************************************************/
	private static final COBCfg<BoardEBPCfg> ebpCobCfg = new COBCfg<BoardEBPCfg>
	(
		new COBIteratorFilterClass(BoardEBPCfg.class),
		EhrBaseService.class,
		COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
		BoardEBPCfg.class,
		null,
		false,
		"BoardEBPCfg"
	);

/* *************************************************************************************************
* DYNAMIC:
**************************************************************************************************/
//CONSTRUCTOR:
	public BoardEBP(EhrSessionBase session) throws Exception
	{
		// The session and the shared accessor must reach the base class first, as Java requires,
		// before any executer is registered.
		super(session, ebpCobCfg);
		
		//Add ServletExcuter
		session.addServletExecuter("xdmDownload",new XdmExportFileDownloadServletExecuter());
		// Both executers go under fixed keys on the session passed in, once per constructed
		// plugin. A second BoardEBP built on the same session registers the same two keys again.
		session.addServletExecuter("xdmEncryptCertificateUpload",new XdmEncryptCertificateUploadServletExecuter());
		
	}//Constructor

	public String getPluginName() 
	{
		// This is the simple class name, so it returns "BoardEBP".
		return BoardEBPCreator.PLUGIN_NAME;
	}
	
	private BoardHandler getBoardHandler() throws EhrException
	{
		// The handler is fetched by name on every call, not cached. If the object found is not a
		// BoardHandler, the cast throws ClassCastException, and any EhrException from getHandler
		// passes to the caller.
		return (BoardHandler) this.getHandler("BoardHandler");
	}

	
	/* *************************************************************************************************
	 * Board
	 **************************************************************************************************/
	@Override
	public BoardResponse<List<BoardType>> getBoardTypeList(BoardParameterRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException
	{
		// The list reads take a BoardParameterRequest of filters rather than a BoardRequest. They
		// return the whole list wrapped in one BoardResponse.
		return this.getBoardHandler().getBoardTypeList(request, connectionContext, stlSoap);
	}

	@Override
	public BoardResponse<List<BoardInstance>> getBoardInstanceList(BoardParameterRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException 
	{
		return this.getBoardHandler().getBoardInstanceList(request, connectionContext, stlSoap);
	}

	@Override
	public BoardResponse<BoardType> insertBoardType(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException
	{
		// Inserts, updates and deletes each take a BoardRequest carrying one board object. They
		// pass the request, the connection context and stlSoap to the handler without checking any
		// of them.
		return this.getBoardHandler().insertBoardType(request, connectionContext, stlSoap);
	}

	@Override
	public BoardResponse<BoardInstance> insertBoardInstance(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException
	{
		return this.getBoardHandler().insertBoardInstance(request, connectionContext, stlSoap);
	}

	@Override
	public BoardResponse<BoardEntry> insertBoardEntry(BoardRequest<BoardEntry> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException
	{
		return this.getBoardHandler().insertBoardEntry(request, connectionContext, stlSoap);
	}

	@Override
	public BoardResponse<BoardType> updateBoardType(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException
	{
		return this.getBoardHandler().updateBoardType(request, connectionContext, stlSoap);
	}

	@Override
	public BoardResponse<BoardInstance> updateBoardInstance(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException
	{
		return this.getBoardHandler().updateBoardInstance(request, connectionContext, stlSoap);
	}

	@Override
	public BoardResponse<BoardType> deleteBoardType(BoardRequest<BoardType> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException
	{
		return this.getBoardHandler().deleteBoardType(request, connectionContext, stlSoap);
	}

	@Override
	public BoardResponse<BoardInstance> deleteBoardInstance(BoardRequest<BoardInstance> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException
	{
		return this.getBoardHandler().deleteBoardInstance(request, connectionContext, stlSoap);
	}

	@Override
	public BoardResponse<BoardEntry> deleteBoardEntry(BoardRequest<BoardEntry> request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException
	{
		return this.getBoardHandler().deleteBoardEntry(request, connectionContext, stlSoap);
	}
	
}//BoardEBP
