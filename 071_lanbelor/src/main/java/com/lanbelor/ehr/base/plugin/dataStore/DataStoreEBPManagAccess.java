/*
 * Interface for the management side, which asks the plugin to check the session store or the
 * application store for cleaning.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSCheckRq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface DataStoreEBPManagAccess  extends EhrBasePluginAccess
{	
	/**
	 * Nothing is returned; the work is done by the handler's check executor for the session store.
	 */
	public void checkSessionStoreForClean(SDSCheckRq rq, STLSoap t) throws EhrException;
	
	public void checkApplicationStoreForClean(SDSCheckRq rq, STLSoap t) throws EhrException;
	
}
