/*
 * Interface for the cluster side, through which a store request is shared as data or as index with
 * the other nodes.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

public interface DataStoreEBPClusterAccess extends EhrBasePluginAccess
{
	/**
	 * The implementation fills the state ID and runs the share executor without a transaction.
	 */
	public SDSStoreRsp shareClusterData(SDSStoreRq rq) throws EhrException;
	public SDSStoreRsp shareClusterIndex(SDSStoreRq rq) throws EhrException;
}
