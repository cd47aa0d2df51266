/*
 * This factory creates a BoardEBP for a session; through initCOB it also forces BoardEBPCfg to
 * register itself.
 */
package com.lanbelor.ehr.base.plugin.board;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class BoardEBPCreator extends EhrBasePluginCreator
{
	/**
	 * This evaluates to "BoardEBP", and BoardEBPCfg uses it as its registration key.
	 */
	public static final String PLUGIN_NAME = BoardEBP.class.getSimpleName();

	public BoardEBPCreator()
	{
		
	}

	@Override
	public BoardEBP createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new BoardEBP(session);
	}

	public void initCOB()
	{
		BoardEBPCfg.init();
	}

}//BoardEBPCreator
