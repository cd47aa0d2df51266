/*
 * Holds the data-store configuration, which registers itself with the code-system class model
 * under the plugin name and reads the root directory ("storeDir") once the code system has
 * initialised it.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

public class DataStoreEBPCfg extends EhrConfigBaseCS
{	
	private static final long serialVersionUID = 8782758002947660686L;

	static 
	{
		// Runs once when the class is initialised, so a call to the empty init() is enough to
		// register it.
		COBClassModel.instance().addClassDef(DataStoreEBPCreator.PLUGIN_NAME, DataStoreEBPCfg.class, "TODO: Add description");				
	}
	
	public static void init() 
	{
		
	}

	private static final AttrCfgStr storeDirCobCfg = new AttrCfgStr("storeDir", DataStoreEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "Datastore root-dir");
	
	private String storeDir = null;
	
	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();								
		// storeDir is null until afterInitCS has run, and getStoreDir returns that null before
		// then.
		storeDir = storeDirCobCfg.value(this);	
	}	
	
	public String getStoreDir() 
	{
		return storeDir;
	}
}
