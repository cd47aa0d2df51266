/*
 * Declares what callers can get from the data-store handler: an init exec, execs to store, share,
 * list, remove and read area data, and execs to clean session or application stores. Each getter
 * returns an exec object whose request, response and user-object types set what a call sends and
 * gets back. Callers work through these execs rather than with the stores themselves, and
 * HANDLER_NAME gives the name the handler reports.
 */
package com.lanbelor.ehr.base.plugin.dataStore.handler;

import com.lanbelor.ehr.base.plugin.SHandlerExec;
import com.lanbelor.ehr.base.plugin.SHandlerExecRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSCheckRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * DataStoreHandler implements this interface; its getters return null until its constructor has
 * assigned the exec objects.
 */
public interface DataStoreHandlerAccess {
	
	/**
	 * DataStoreHandler returns this value from getHandlerName.
	 */
	public static final String	HANDLER_NAME = "DataStoreHandler";
	
	//----------------------------------------------------------
	// GetHandlerName
	//----------------------------------------------------------
	public String getHandlerName();
	
	// ---------------------------------------------------------------------------------------
	// EXEC - init
	// ---------------------------------------------------------------------------------------
	public SHandlerExec getInitExec() throws EhrException;
	
	// ---------------------------------------------------------------------------------------
	// shareClusterData
	// ---------------------------------------------------------------------------------------
	public SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq> getShareClusterDataExec() throws EhrException;
	
	// ---------------------------------------------------------------------------------------
	// shareClusterIndex
	// ---------------------------------------------------------------------------------------
	public SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq> getShareClusterIndexExec() throws EhrException;
	
	// ---------------------------------------------------------------------------------------
	// EXEC - addData
	// ---------------------------------------------------------------------------------------
	public SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq> getStoreDataExec() throws EhrException;
	
	// ---------------------------------------------------------------------------------------
	// EXEC - list
	// ---------------------------------------------------------------------------------------
	public SHandlerExecRspRq<SDSListRsp, SDSListRq> getListExec();
	
	// ---------------------------------------------------------------------------------------
	// EXEC - remove
	// ---------------------------------------------------------------------------------------
	public SHandlerExecRspRq<SDSRemoveRsp, SDSRemoveRq> getRemoveDataExec();
	
	// ---------------------------------------------------------------------------------------
	// EXEC - read
	// ---------------------------------------------------------------------------------------
	public SHandlerExecRspRqUsrObj<SDSReadRsp, SDSReadRq, SDSRetrieveListener>
																getReadDataExec();
	// ---------------------------------------------------------------------------------------
	// EXEC - cehckSessionStore
	// ---------------------------------------------------------------------------------------
	public SHandlerExecRq<SDSCheckRq> getCehckSessionStoreExec();
	
	// ---------------------------------------------------------------------------------------
	// EXEC - cehckApplicationStore
	// ---------------------------------------------------------------------------------------
	public SHandlerExecRq<SDSCheckRq> getCehckApplcationStoreExec();
	
}
