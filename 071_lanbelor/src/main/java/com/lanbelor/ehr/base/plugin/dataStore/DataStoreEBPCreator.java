/*
 * Creates one DataStoreEBP per session, registers the cluster handler when the application starts,
 * and gives static getters that look up the session's plugin by name and cast it to one of its
 * interfaces.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.plugin.dataStore.handler.cluster.SDSClusterHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.groups.cluster.handler.HandlerRegistry;
import com.lanbelor.translog.log.msg.STL;

public class DataStoreEBPCreator extends EhrBasePluginCreator
{					
	/**
	 * Resolves to "DataStoreEBP", the key that getPluginName returns and the getters below look
	 * up.
	 */
	public static final String PLUGIN_NAME = DataStoreEBP.class.getSimpleName();
				
	@Override
	protected DataStoreEBP createPlugin(EhrSessionBase session) throws EhrException, Exception 
	{
		return new DataStoreEBP(session);
	}
	
	@Override
	protected void notifyAppStarted(STL t) throws EhrException, Exception 
	{
		t.info("DataStoreEBPCreator.notifyAppStarted: register SDSClusterHandler");
		// A new handler is built on every start to ask for its type, even when an earlier
		// registration is kept.
		SDSClusterHandler handler = new SDSClusterHandler();
		// an application started again in the same VM (one web app after another in the tests) keeps the first one
		if (HandlerRegistry.getInstance().getHandler(handler.getHandlerType()) == null)
			HandlerRegistry.getInstance().registerHandler(handler);
	}
	
	public void initCOB()
	{
		// Calling the empty static method forces DataStoreEBPCfg to initialise and so run its
		// class-model registration.
		DataStoreEBPCfg.init();
	}				

	public static DataStoreEBPAccess getSDSPluginAccess(EhrSessionBase session) throws EhrException
	{
		// Each getter casts the same plugin object; DataStoreEBP implements all of these
		// interfaces.
		return (DataStoreEBPAccess) session.getPluginAccess(PLUGIN_NAME);
	}
	
	public static DataStoreEBPManagAccess getSDSManagerPluginAccess(EhrSessionBase session) throws EhrException
	{
		return (DataStoreEBPManagAccess) session.getPluginAccess(PLUGIN_NAME);
	}	

	public static DataStoreEBPClusterAccess getSDSClusterPluginAccess(EhrSessionBase session) throws EhrException
	{
		return (DataStoreEBPClusterAccess) session.getPluginAccess(PLUGIN_NAME);
	}
}
