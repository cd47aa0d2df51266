/*
 * This is the configuration class of the board plugin. Loading the class registers it with the
 * code-system class model under the plugin name, and getDBConnection reads a DBConnection through
 * a config accessor bound to it.
 */
package com.lanbelor.ehr.base.plugin.board;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.susi.core.db.DBConnection;

public class BoardEBPCfg extends EhrConfigBaseCS
{
	private static final long serialVersionUID = 6585551024201979940L;

	static
	{
		// Registration runs once, during class initialisation. The key is the plugin name
		// "BoardEBP" and the registered name is "BoardEBPCfg".
		COBClassModel.instance().addClassDef
		(
			BoardEBPCreator.PLUGIN_NAME, 
			BoardEBPCfg.class, 
			"BoardEBPCfg"
		);
	}

	/**
	 * The method body is empty, but calling any static method still forces class initialisation,
	 * and that runs the static block above.
	 */
	public static void init(){}
		
	/* **************************************************************************
	 * Initialization
	 ***************************************************************************/
	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		
	}//afterInitCS

	/* *************************************************************************************************
	 * CONFIG
	 **************************************************************************************************/
	public DBConnection getDBConnection() throws CodeSystemException
	{
		// A new accessor is built on each call and evaluated against this instance. Any
		// CodeSystemException from building or evaluating it passes to the caller.
		COBCfg<DBConnection> dbConnection = new COBCfg<DBConnection>
		(
			new COBIteratorFilterClass(DBConnection.class),
			BoardEBPCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			DBConnection.class,
			null,
			true,
			"DBConnection"
		);

		return dbConnection.value(this);
	}//getDBConnection
	
		
}//BoardEBPCfg
