/*
 * Per-session data-store plugin that routes every store, read, list, remove, clean-check and
 * cluster-share request to an executor fetched from the handler named "DataStoreHandler".
 * Single-area requests first get the session ID as their state ID when they carry none. The
 * web-service methods copy their flat requests into internal requests bound to the session or
 * application area and then call the core methods. The constructor registers the servlet loader
 * action and builds this session's area. The application area is static, so every plugin instance
 * in the VM uses the same one.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSCheckRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadWsRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSAreaFac;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.plugin.dataStore.handler.DataStoreHandlerAccess;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.base.tool.EhrLogTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.TransferObjBase;
import com.lanbelor.translog.soap.STLSoap;

final class DataStoreEBP extends EhrBasePlugin<DataStoreEBPCfg> implements DataStoreEBPAccess, DataStoreEBPManagAccess, DataStoreEBPClusterAccess, DataStoreEBPWsAccess
{		
	/**
	 * Built once per class and handed to the superclass constructor, so every session's plugin
	 * resolves its configuration through the same lookup.
	 */
	private static final COBCfg<DataStoreEBPCfg> ebpCobCfg = new COBCfg<DataStoreEBPCfg>(new COBIteratorFilterClass(DataStoreEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DataStoreEBPCfg.class, null, false, DataStoreEBPCfg.class.getSimpleName());			
	private static final EhrLogTool ehrLog = EhrLogTool.getInstance();		
	/**
	 * Static, so all sessions see the same application area, while sessionArea below exists once
	 * per plugin instance.
	 */
	private static SDSArea appArea = SDSAreaFac.getSDSApplicationArea();
	/**
	 * Stays null until the constructor has run; getSessionArea and the session web-service methods
	 * rely on it.
	 */
	private SDSArea sessionArea = null;				
		
	DataStoreEBP(EhrSessionBase session) throws Exception 
	{
		super(session, ebpCobCfg);	
		// Loader requests whose action is "SDSLoad" are sent to a new DataStoreEBPServletExecuter,
		// which reads the stored object back through this plugin.
		session.addServletExecuter(DataStoreEBPServletExecuter.ACTION_SDS_Load, new DataStoreEBPServletExecuter());		
		sessionArea = SDSAreaFac.getSDSSessionArea(session);
	}

	@Override
	protected void afterInitPlugin(STLSoap t) throws Exception
	{
		// Goes to standard output, not to the transaction log.
		System.out.println("DataStoreEhrBasePlugin.afterInitPlugin -> init handler ..... Transaction :" + t);
		// The handler's init executor runs only after the base plugin is initialised, because the
		// handler is fetched through getHandler.
		dataStoreHandler().getInitExec().execBase(t);
	}	
	
	@Override
	public String getPluginName() 
	{
		return DataStoreEBPCreator.PLUGIN_NAME;
	}
	
	private DataStoreHandlerAccess dataStoreHandler() throws EhrException 
	{
		// Looked up by name on every call rather than cached; a handler of another type fails at
		// the cast.
		return (DataStoreHandlerAccess) getHandler("DataStoreHandler");
	}
		
	@Override
	public SDSRemoveRsp removeData(SDSRemoveRq rq) throws EhrException 
	{
		checkStateID(rq);
		// The single-argument form runs the two-argument form with a null transaction, which
		// checks the state ID again; the second check only acts if the first left it null.
		return removeData(rq, null);
	}

	@Override
	public SDSRemoveRsp removeData(SDSRemoveRq rq, STLSoap t) throws EhrException 
	{
		checkStateID(rq);
		return (SDSRemoveRsp) dataStoreHandler().getRemoveDataExec().execBase(rq, t);
	}	

	@Override
	public SDSStoreRsp storeData(SDSStoreRq rq) throws EhrException 
	{
		checkStateID(rq);
		return storeData(rq, null);
	}

	@Override
	public SDSStoreRsp storeData(SDSStoreRq rq, STLSoap t) throws EhrException 
	{
		checkStateID(rq);
		return (SDSStoreRsp) dataStoreHandler().getStoreDataExec().execBase(rq, t);
	}

	@Override
	public SDSListRsp listArea(SDSListRq rq, STLSoap t) throws EhrException 
	{
		checkStateID(rq);
		return (SDSListRsp) dataStoreHandler().getListExec().execBase(rq, t);
	}

	
	@Override
	public SDSReadRsp readData(SDSReadRq rq, STLSoap t) throws EhrException 
	{
		checkStateID(rq);
		// A null listener and the given transaction go to the three-argument form, which does the
		// actual executor call.
		return readData(rq, null, t);
	}
	
	@Override
	public SDSReadRsp readData(SDSReadRq rq) throws EhrException 
	{
		checkStateID(rq);
		return readData(rq, null, null);
	}
	
	@Override
	public SDSReadRsp readData(SDSReadRq rq, SDSRetrieveListener retListner, STLSoap t) throws EhrException 
	{
		checkStateID(rq);
		// The listener, possibly null, goes unchanged to the read executor together with the
		// request and transaction.
		return (SDSReadRsp) dataStoreHandler().getReadDataExec().execBase(rq, retListner, t);
	}
	
	@Override
	public SDSReadRsp readData(SDSReadRq rq, SDSRetrieveListener retListner) throws EhrException 
	{
		checkStateID(rq);
		return readData(rq, retListner, null);
	}
	
	
	/**
	 * Mutates the request in place: a request with a null state ID in session "s1" leaves with
	 * state ID "s1", and an ID that is already set is kept.
	 */
	private void checkStateID(TransferObjBase obj) 
	{
		if (obj.getStateID() == null) 
		{
			obj.setStateID(getSession().getSessionId());
		}
	}
		
	@Override
	public SDSArea getApplicationArea() throws EhrException 
	{
		return appArea;
	}

	@Override
	public SDSArea getSessionArea() throws EhrException 
	{
		return sessionArea;
	}

	@Override
	public SDSArea getPrivateApplicationArea(String name) throws EhrException 
	{
		return SDSAreaFac.getPrivateSDSApplicationArea(name, true, true);
	}

	@Override
	public SDSArea getPrivateSessionArea(String name) throws EhrException 
	{
		return SDSAreaFac.getPrivateSDSSessionArea(getSession(), name, true, true);
	}

	@Override
	public void checkSessionStoreForClean(SDSCheckRq rq, STLSoap t) throws EhrException 
	{		
		// Unlike the store, read and remove paths, no state ID is filled in here, and the
		// executor's result is discarded.
		dataStoreHandler().getCehckSessionStoreExec().execBase(rq, t);
	}

	@Override
	public void checkApplicationStoreForClean(SDSCheckRq rq, STLSoap t) throws EhrException 
	{
		dataStoreHandler().getCehckApplcationStoreExec().execBase(rq, t);
	}

	//-----------------------------------------------------------------------------------------------------
	//clusternode related functions
	//-----------------------------------------------------------------------------------------------------
	
	@Override
	public SDSStoreRsp shareClusterData(SDSStoreRq rq) throws EhrException 
	{
		checkStateID(rq);		
		// Cluster sharing always runs without a transaction.
		return (SDSStoreRsp) dataStoreHandler().getShareClusterDataExec().execBase(rq, null);
	}

	@Override
	public SDSStoreRsp shareClusterIndex(SDSStoreRq rq) throws EhrException 
	{
		checkStateID(rq);		
		return (SDSStoreRsp) dataStoreHandler().getShareClusterIndexExec().execBase(rq, null);
	}

	//-----------------------------------------------------------------------------------------------------
	//ws related functions
	//-----------------------------------------------------------------------------------------------------
	
	@Override
	public SDSStoreRsp storeSessionData(SDSStoreWsRq rq) throws EhrException 
	{		
		// Copies the web-service request onto an internal request bound to this session's area; if
		// its state ID is null, storeData replaces it with the session ID.
		SDSStoreRq newRq = new SDSStoreRq(getSessionArea(), rq.getStoreData(), rq.getStoreFsBehav(), rq.getStoreID(), rq.isOverwriteIfExists());
		newRq.setStoreMemBehav(rq.getStoreMemBehav());
		newRq.setGroupBehavior(rq.getGroupBehavior());
		newRq.setStateID(rq.getStateID());
		return storeData(newRq, null);
	}

	@Override
	public SDSStoreRsp storeAppData(SDSStoreWsRq rq) throws EhrException 
	{
		// Same copy as storeSessionData, but bound to the static application area shared by all
		// sessions.
		SDSStoreRq newRq = new SDSStoreRq(getApplicationArea(), rq.getStoreData(), rq.getStoreFsBehav(), rq.getStoreID(), rq.isOverwriteIfExists());
		newRq.setStoreMemBehav(rq.getStoreMemBehav());
		newRq.setGroupBehavior(rq.getGroupBehavior());
		newRq.setStateID(rq.getStateID());
		return storeData(newRq, null);
	}

	@Override
	public SDSReadWsRsp readSessionData(SDSReadWsRq rq) throws EhrException 
	{
		SDSReadRq newRq = new SDSReadRq(getSessionArea(), rq.getStoreID());
		newRq.setStateID(rq.getStateID());
		// The cast on null selects readData(SDSReadRq, STLSoap), because a bare null would match
		// the SDSRetrieveListener overload as well.
		SDSReadRsp rsp = readData(newRq, (STLSoap) null);
		// The stored object must be a byte array or the cast throws ClassCastException; a null
		// stored object stays null in the response.
		SDSReadWsRsp wRsp = new SDSReadWsRsp((byte[]) rsp.getStoreObj());
		wRsp.setStateID(rsp.getStateID());
		return wRsp;
	}

	@Override
	public SDSReadWsRsp readAppData(SDSReadWsRq rq) throws EhrException 
	{
		SDSReadRq newRq = new SDSReadRq(getApplicationArea(), rq.getStoreID());
		newRq.setStateID(rq.getStateID());
		SDSReadRsp rsp = readData(newRq, (STLSoap) null);
		SDSReadWsRsp wRsp = new SDSReadWsRsp((byte[]) rsp.getStoreObj());
		wRsp.setStateID(rsp.getStateID());
		return wRsp;
	}

	@Override
	public SDSRemoveRsp removeSessionData(SDSRemoveWsRq rq) throws EhrException 
	{
		SDSRemoveRq remRq = new SDSRemoveRq(getSessionArea(), rq.getStoreID());
		remRq.setStateID(rq.getStateID());
		// The single-argument removeData fills the state ID and runs the remove executor with a
		// null transaction.
		return removeData(remRq);
	}

	@Override
	public SDSRemoveRsp removeAppData(SDSRemoveWsRq rq) throws EhrException 
	{
		SDSRemoveRq remRq = new SDSRemoveRq(getApplicationArea(), rq.getStoreID());
		remRq.setStateID(rq.getStateID());
		return removeData(remRq);
	}		
	
}
