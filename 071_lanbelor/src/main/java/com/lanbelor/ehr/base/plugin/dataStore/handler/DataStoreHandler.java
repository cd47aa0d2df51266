/*
 * Keeps named data-store areas for one plugin session and for the whole application. It creates
 * each area's store on first use and removes stores that cleaning leaves empty. Every request exec
 * resolves its store through getDataStoreForArea and getStore, then hands the store, list, read or
 * remove to that store. Session stores live in a per-instance map and application stores in one
 * static map shared by all handler instances, each map with its own read-write lock. Cleaning runs
 * on session destruction, on application destruction and from a periodic monitor listener, and all
 * three go through checkForClean.
 */
package com.lanbelor.ehr.base.plugin.dataStore.handler;

import com.lanbelor.ehr.base.monitor.EhrBaseMonitorThreadListener;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExec;
import com.lanbelor.ehr.base.plugin.SHandlerExecRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCfg;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPManagAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSCheckRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRqBase;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.plugin.dataStore.handler.store.SDS;
import com.lanbelor.ehr.base.session.EhrActInst;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrApplicationListener;
import com.lanbelor.ehr.base.session.EhrBaseMonitorThread;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.EhrSessionBaseListener;
import com.lanbelor.ehr.base.tool.EhrLogTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The handler registers itself as a listener on its own session in the init exec, so
 * afterDestroySession runs when that session is destroyed.
 */
public final class DataStoreHandler extends EhrBasePluginHandler<DataStoreEBPCfg> implements EhrSessionBaseListener, DataStoreHandlerAccess {

	@Override	
	public String getHandlerName() {
		return HANDLER_NAME;
	}
	
	// ---------------------------------------------------------------------------------------
	// Init
	// ---------------------------------------------------------------------------------------
	private SHandlerExec initExec = null;
	/**
	 * Null until the constructor assigns it, as are the other exec fields below.
	 */
	public SHandlerExec getInitExec() { return initExec; }
	
	// ---------------------------------------------------------------------------------------
	// EhrSession - Stores 
	// ---------------------------------------------------------------------------------------
	private HashMap<String, SDS> sessionDataStores = new HashMap<String, SDS>();
	/**
	 * Guards sessionDataStores: lookups take the read lock, and insertions or removals take the
	 * write lock.
	 */
	private final ReentrantReadWriteLock sessionStoreLock = new ReentrantReadWriteLock();
	
	/**
	 * Static and null until the first init exec creates it, so every handler instance shares one
	 * application-scope map; application-scope requests and checks need that map to exist.
	 */
	private static HashMap<String, SDS> applicationDataStores = null;
	/**
	 * Static like the map it guards, so all handler instances lock the same object.
	 */
	private static final ReentrantReadWriteLock applicationStoreLock = new ReentrantReadWriteLock();
	
	private static EhrLogTool log = EhrLogTool.getInstance();
	
	// ---------------------------------------------------------------------------------------
	// ApplicationListener
	// ---------------------------------------------------------------------------------------
	private static EhrApplicationListener ehrApplicationListener =  new EhrApplicationListener() {
		// Only afterDestroy does work; the other two callbacks are empty.
		@Override public void beforeDestroy(STLSoap t) {}
		@Override public void afterReloadApplCfgs(STLSoap t) {}
		
		@Override
		public void afterDestroy(STLSoap t) {
			
			t.info("EhrApplicationListener.afterDestroy: in DataStoreHandler: ..... check applicationDataStores for clean ....");
			// The application name is the only filter passed to checkAllForClean; session id and
			// time stay null.
			String appName = EhrApplication.getInstance().getApplicationName();
			try {
				// ..... check applicationDataStores for clean ....
				checkAllForClean(null, appName, null, "DestroyApplication", t);
			} catch (Exception e) { 
				// The error is logged and not rethrown, so the listener returns normally.
				t.error("EhrApplicationListener.afterDestroy: in DataStoreHandler: Error check store '"+appName+"'", e);
			}
		
		}
	};
	
	// ---------------------------------------------------------------------------------------
	// BaseMonitoringThread for periodically cleaning
	// ---------------------------------------------------------------------------------------
	private static EhrBaseMonitorThreadListener timerCleanThread = new EhrBaseMonitorThreadListener() {

		@Override
		public void run(STLSoap t) throws Exception {

			// Only the current time is passed as filter; session id and application name stay
			// null.
			checkAllForClean(null, null, System.currentTimeMillis(), getName(), t);
		}

		@Override
		public String getName() { return "TimerCleanThread"; }

		@Override
		public int getDesiredSleepInSec() { 
			try {
				// The interval is read from the application configuration on every call.
				return EhrApplication.getInstance().getEhrApplicationCfg().getDataStoreTimerCleanThreadSec();
			} catch (Exception e) {
				// This method gets no STLSoap, so it creates a daemon one just to log the failure,
				// then calls commitCatched on it and falls back to 30 seconds.
				STLSoap t = EhrApplication.newSTLDaemon(EhrActInst.MonitorThread, "DATA_STORE_timerCleanThread");
				t.error("error get dataStoreTimerCleanThreadSec from AppCfg, err: "+e.getMessage(), e);
				t.error("use 30 sec default .........");
				t.commitCatched();
				return 30;
			}
		}
	};
	
	// ---------------------------------------------------------------------------------------
	// Handler Execution - checkSessionStore.
	// ---------------------------------------------------------------------------------------
	private SHandlerExecRq<SDSCheckRq> checkSessionStoreExec = null;
	public SHandlerExecRq<SDSCheckRq> getCehckSessionStoreExec() { return checkSessionStoreExec; }
	
	// ---------------------------------------------------------------------------------------
	// Handler Execution - cehckApplicationStore.
	// ---------------------------------------------------------------------------------------
	private SHandlerExecRq<SDSCheckRq> cehckApplicationStoreExec = null;
	public SHandlerExecRq<SDSCheckRq> getCehckApplcationStoreExec() { return cehckApplicationStoreExec; }
	
	// ---------------------------------------------------------------------------------------
	// Handler Execution - readData
	// ---------------------------------------------------------------------------------------
	private SHandlerExecRspRqUsrObj<SDSReadRsp,SDSReadRq, SDSRetrieveListener> readExec = null; 
	/**
	 * The read exec takes a SDSRetrieveListener as its user object and passes it to the store's
	 * readFromStore.
	 */
	public SHandlerExecRspRqUsrObj<SDSReadRsp,SDSReadRq, SDSRetrieveListener> 
																	getReadDataExec() { return readExec; }
	
	// ---------------------------------------------------------------------------------------
	// Handler Execution - removeData
	// ---------------------------------------------------------------------------------------
	private SHandlerExecRspRq<SDSRemoveRsp, SDSRemoveRq> removeExec = null;
	public SHandlerExecRspRq<SDSRemoveRsp, SDSRemoveRq> getRemoveDataExec() { return removeExec; }
	
	// ---------------------------------------------------------------------------------------
	// Handler Execution - listData
	// ---------------------------------------------------------------------------------------
	private SHandlerExecRspRq<SDSListRsp, SDSListRq> listExec = null;
	public SHandlerExecRspRq<SDSListRsp, SDSListRq> getListExec() { return listExec; }

	// ---------------------------------------------------------------------------------------
	// Handler Execution - storeData
	// ---------------------------------------------------------------------------------------
	private SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq> storeExec = null;
	public SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq> getStoreDataExec() throws EhrException { return storeExec; }
	
	// ---------------------------------------------------------------------------------------
	// Handler Execution - shareClusterData
	// ---------------------------------------------------------------------------------------
	private SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq> shareClusterDataExec = null;	
	@Override
	public SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq> getShareClusterDataExec() throws EhrException { return shareClusterDataExec; }
	
	// ---------------------------------------------------------------------------------------
	// Handler Execution - shareClusterIndex
	// ---------------------------------------------------------------------------------------
	private SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq> shareClusterIndexExec = null;	
	@Override
	public SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq> getShareClusterIndexExec() throws EhrException { return shareClusterIndexExec; }
	
	// ---------------------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------------------
	public DataStoreHandler() throws Exception {
		
		// ---------------------------------------------------------------------------------------
		// Init - registers the session listener and, the first time, creates the application
		//		  stores and registers the application listener and the clean thread.
		// ---------------------------------------------------------------------------------------
		initExec = new SHandlerExec(DataStoreHandler.this, "init") {
			
			// Runs once per handler instance: it adds this handler as listener on its own session,
			// then does the one-time application setup behind a double-checked null test.
			protected void exec(STLSoap t) throws Exception {
				t.info("handle init done for DataStoreHandler....");
				// 	      B A S E   S E S S I O N   L I S T E N E R
				// ...........................................................................
				// ***************************************************************************
				DataStoreHandler.this.getSession().addSessionListener(DataStoreHandler.this);
				// ***************************************************************************
				
				// application-scope stores are kept in one static HashMap<String, SDS>
				// guarded by the static ReentrantReadWriteLock
				if (applicationDataStores == null){
					// The write lock makes the second null test and the creation one step, so only
					// one instance registers the application listener and the clean thread even
					// when several inits race.
					applicationStoreLock.writeLock().lock();
					try {
						if (applicationDataStores == null){ 
							t.info("DataStoreHandler.afterInitHandler applicationDataStores == null -> create it ....... ");
							applicationDataStores = new HashMap<String, SDS>();
					
							// 	       A D D   A P P L I C A T I O N    L I S T E N E R
							// ...........................................................................
							// *******************************************************************************
							t.info("DataStoreHandler.afterInitHandler add application listener ....... ");
							// The listener is static, so this single registration serves all
							// handler instances.
							EhrApplication.getInstance().addApplicationListener(DataStoreHandler.ehrApplicationListener);
							// *******************************************************************************
							
							// 	    A D D   C L E A N   T H R E A D   T O   B A S E    M O N I T O R
							// ...........................................................................
							// ********************************************************************************************
							t.info("DataStoreHandler.afterInitHandler add TimerCleanThread to EhrBaseMonitorThread ....... ");
							// With no monitor thread, init ends with an exception; the finally
							// below still releases the write lock.
							if (EhrBaseMonitorThread.getNullAbleInstance() == null) throw new Exception("EhrBaseMonitorThread.getNullAbleInstance == null");
							EhrBaseMonitorThread.getNullAbleInstance().addListener(DataStoreHandler.timerCleanThread);
							// ********************************************************************************************
						}
					}
					finally {
						applicationStoreLock.writeLock().unlock();
					}
				}
			}
		};
		
		// ---------------------------------------------------------------------------------------
		// shareClusterData - adds shared data to the store.
		// ---------------------------------------------------------------------------------------
		shareClusterDataExec = new SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq>(DataStoreHandler.this,"shareClusterData") {

			// Same steps as storeData, except for the extra true argument to addToStore; the
			// response only echoes the request's store id.
			@Override
			protected SDSStoreRsp exec(SDSStoreRq rq, STLSoap t) throws Exception {
				
				t.info("handle shareClusterData for id :"+rq.getStoreID());
				
				// Resolves the store by the request's scope and area name, creating and
				// initializing it if needed.
				SDS sds = getDataStoreForArea(rq, t);
				
				// ***************************************************************************
				// A store that a clean pass removed after the lookup takes no data: look it up again.
				while (sds.addToStore(rq, t, DataStoreHandler.this.getSession().getSessionId(), EhrApplication.getInstance().getApplicationName(), true) == null) sds = getDataStoreForArea(rq, t);
				// ***************************************************************************
				
				return new SDSStoreRsp(rq.getStoreID());
			}
		};
		
		// ---------------------------------------------------------------------------------------
		// shareClusterIndex - adds a shared index to the store.
		// ---------------------------------------------------------------------------------------
		shareClusterIndexExec = new SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq>(DataStoreHandler.this,"shareClusterIndex") {

			// Same steps as shareClusterData, including the extra true argument to addToStore.
			@Override
			protected SDSStoreRsp exec(SDSStoreRq rq, STLSoap t) throws Exception {
				
				t.info("handle shareClusterIndex for id :"+rq.getStoreID());
				
				SDS sds = getDataStoreForArea(rq, t);
				
				// ***************************************************************************
				// A store that a clean pass removed after the lookup takes no data: look it up again.
				while (sds.addToStore(rq, t, DataStoreHandler.this.getSession().getSessionId(), EhrApplication.getInstance().getApplicationName(), true) == null) sds = getDataStoreForArea(rq, t);
				// ***************************************************************************
				
				return new SDSStoreRsp(rq.getStoreID());
			}
		};
		
		// ---------------------------------------------------------------------------------------
		// addData - Handler-Execution.
		//			The method will add an object to the storage.
		// ---------------------------------------------------------------------------------------
		storeExec = new SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq>(DataStoreHandler.this,"storeData") {

			// Tags the stored data with this handler's session id and the application name, which
			// are the values checkForClean later filters by.
			@Override
			protected SDSStoreRsp exec(SDSStoreRq rq, STLSoap t) throws Exception {
				
				t.info("handle storeData for id :"+rq.getStoreID());
				
				SDS sds = getDataStoreForArea(rq, t);
				
				// ***************************************************************************
				// A store that a clean pass removed after the lookup takes no data: look it up again.
				while (sds.addToStore(rq, t, DataStoreHandler.this.getSession().getSessionId(), EhrApplication.getInstance().getApplicationName()) == null) sds = getDataStoreForArea(rq, t);
				// ***************************************************************************
				
				return new SDSStoreRsp(rq.getStoreID());
			}
		};
		
		// ---------------------------------------------------------------------------------------
		// list - Handler-Execution.
		//			The method will return info of the storage.
		// ---------------------------------------------------------------------------------------
		listExec = new SHandlerExecRspRq<SDSListRsp, SDSListRq>(DataStoreHandler.this,"listData") {

			@Override
			protected SDSListRsp exec(SDSListRq rq, STLSoap t) throws Exception {
				t.info("handle listData for area :"+rq.getDataStoreArea().getAreaName());
				
				// If the area has no store yet, getStore first creates and initializes an empty
				// one, and that store is then listed.
				return getDataStoreForArea(rq, t).list(rq);
			}
		};
		
		// ---------------------------------------------------------------------------------------
		// remove - Handler-Execution
		// 			The method will remove an object from the storage
		// ---------------------------------------------------------------------------------------
		removeExec = new SHandlerExecRspRq<SDSRemoveRsp, SDSRemoveRq>(DataStoreHandler.this,"removeData") {

			@Override
			protected SDSRemoveRsp exec(SDSRemoveRq rq, STLSoap t) throws Exception {
				t.info("handle removeData for id :"+rq.getStoreID());
				
				// Removal also goes through getStore, so removing from an area not yet used first
				// creates its store.
				return getDataStoreForArea(rq, t).removeFromStore(rq, t);
			}
		};
		
		// ---------------------------------------------------------------------------------------
		// read - Handler-Execution
		//			The method will read an object from the storage-area.
		// ---------------------------------------------------------------------------------------
		readExec = new SHandlerExecRspRqUsrObj<SDSReadRsp, SDSReadRq, SDSRetrieveListener>(DataStoreHandler.this,"readData") {

			@Override
			protected SDSReadRsp exec(SDSReadRq rq, SDSRetrieveListener usrObj,	STLSoap t) throws Exception {
				t.info("handle readData for id :"+rq.getStoreID());
				
				// The store's readFromStore builds the response; this exec adds only logging.
				return getDataStoreForArea(rq, t).readFromStore(rq, usrObj, t);
				
			}
		};
		
		// ---------------------------------------------------------------------------------------
		// cehckSessionStore
		// ---------------------------------------------------------------------------------------
		checkSessionStoreExec = new SHandlerExecRq<SDSCheckRq>(DataStoreHandler.this, "cehckSessionStore", false) {
			@Override
			protected void exec(SDSCheckRq rq, STLSoap t) throws Exception {
				// Cleans this instance's session map with whichever session, application and time
				// filters the request carries.
				checkForClean(sessionStoreLock, sessionDataStores, rq.getSessionForCheck(), rq.getApplicationForCheck(), rq.getTimeForCheck());
			}
		};
		
		// ---------------------------------------------------------------------------------------
		// cehckApplication<Store>
		// ---------------------------------------------------------------------------------------
		cehckApplicationStoreExec = new SHandlerExecRq<SDSCheckRq>(DataStoreHandler.this, "cehckApplicationStore", false) {
			@Override
			protected void exec(SDSCheckRq rq, STLSoap t) throws Exception {
				// Same as the session check but on the static application map, which the init exec
				// must already have created.
				checkForClean(applicationStoreLock, applicationDataStores, rq.getSessionForCheck(), rq.getApplicationForCheck(), rq.getTimeForCheck());
			}
		};
	}
	
    // ---------------------------------------------------------------------------------------
    // Gets the dataStore for an area. Used for SDSReadRq, SDSRemoveRq, SDSListRq and SDSStoreRq.
    // The return is the DataStore where to execute the exec.
    // ---------------------------------------------------------------------------------------
	private SDS getDataStoreForArea(SDSRqBase rqBase, STLSoap t) throws Exception {
	
		// Both null checks throw an EhrException with INTERCOM_STORE before any store is looked
		// up.
		if (rqBase == null) throw new EhrException(EhrExceptionCode.INTERCOM_STORE, "SDSRqBase == null ");
		if (rqBase.getDataStoreArea() == null) throw new EhrException(EhrExceptionCode.INTERCOM_STORE, "SDSRqBase.getDataStoreArea() == null ");
		
		SDSArea area = rqBase.getDataStoreArea();
	
		// get store: scope 1 = session, scope 0 = application
		if (area.getUsedDataStoreScope() == 1) {
			// Session scope uses this instance's map, so two sessions using the same area name get
			// separate stores.
			return getStore(area, sessionDataStores, sessionStoreLock, t, "SESSSION_SCOPE");
		}
		else if (area.getUsedDataStoreScope() == 0) {
			// Application scope uses the static map, so all sessions using the same area name
			// share one store.
			return getStore(area, applicationDataStores, applicationStoreLock, t, "APPLICATION_SCOPE");
		}
		else {
			// Any other scope value, for example 2, is rejected with the message unknown
			// dataStoreScope '2'.
			throw new EhrException(EhrExceptionCode.INTERCOM_STORE, "unknown dataStoreScope '"+area.getUsedDataStoreScope()+"'");
		}
	}
	
	// ---------------------------------------------------------------------------------------
	// Get the store for an area. If not exists create it and initialize it.
	// ---------------------------------------------------------------------------------------
	private SDS getStore(SDSArea area, HashMap<String, SDS> sdsStores, ReentrantReadWriteLock storeMapLock, STLSoap t, String scope) throws Exception {
		SDS store = null;
		
		// A lookup under the read lock covers the common case where the store already exists,
		// without blocking other readers.
		storeMapLock.readLock().lock();
		try {
			store = sdsStores.get(area.getAreaName());
		}
		finally {
			storeMapLock.readLock().unlock();
		}
		
		if (store == null) {
			t.trace("DataStoreHandler.getStore: AreaStore with scope '"+scope+"' and name '"+area.getAreaName() + "' is NULL --> create it.");
			boolean storeCreated = false;
			try {
				try {
					storeMapLock.writeLock().lock();
					
					// Looked up again under the write lock, because another thread may have
					// created the store between releasing the read lock and getting the write
					// lock.
					store = sdsStores.get(area.getAreaName());
					
					if (store == null) {
						// The store directory comes from the plugin configuration; initStore waits
						// until the map lock is released.
						store = new SDS(area, ((DataStoreEBPCfg)getCfg()).getStoreDir());
	
						storeCreated = true;
						
						// keep the new store locked until it is initialized, so other threads
						// finding it in the storeMap have to wait.
						store.getStoreLock().writeLock().lock();
						
						// From here other threads can find the store, while its write lock is
						// still held by this thread.
						sdsStores.put(area.getAreaName(), store);
					}
					
				}
				finally {
					storeMapLock.writeLock().unlock();
				}
				
				// Initialization runs outside the map lock, so lookups and creations for other
				// areas are not blocked while this store initializes.
				if (storeCreated) {
					try {
						store.initStore();
					}
					catch (Exception e) {
						// The store lock is held first, then the map lock, as in checkForClean.
						storeMapLock.writeLock().lock();
						try {
							// With the failed store out of the map, the next request for this area
							// creates a new store.
							sdsStores.remove(area.getAreaName());
						}
						finally {
							storeMapLock.writeLock().unlock();
						}
						// The exception reaches the exec's caller after the finally below has
						// released the store's write lock.
						throw e;
					}
				}
			}
			finally {
				// Runs even if initStore throws, so the new store's lock is always released; in
				// that case the store has already been taken out of the map.
				if (store != null){
					
					// Only the creating thread holds the new store's write lock; a thread that
					// found the store in the map took no store lock here.
					if (storeCreated){
						store.getStoreLock().writeLock().unlock();
					}
				}
			} 
		}
		else {
			t.trace("DataStoreHandler.getStore: reuse AreaStore with scope '"+scope+"' and name '" + area.getAreaName() + "'");
		}

		// A store found in the map may still be initializing; its creator holds the store's write
		// lock until initStore ends.
		return store;
	}
	
	// ---------------------------------------------------------------------------------------
	// EhrSessionListener
	// ---------------------------------------------------------------------------------------

	@Override public void beforeDestroySession(EhrSessionBase session) {
		// ***********************************************************************************************************
	}

	/**
	 * Cleans with the destroyed session's id as the only filter, the application map first and
	 * then this instance's session map.
	 */
	@Override
	public void afterDestroySession(EhrSessionBase session) {
		// ***********************************************************************************************************
		//
		// cleans the application and session stores of the destroyed session
		// ---------------------------------------------------------------------------------------------------------
		System.out.println("afterDestroySession -------------------");
		log.info("DataStoreHandler", "afterDestroySession", "start to clean stores");
		// Exceptions are printed and swallowed, so none reaches the caller; if the application
		// pass throws, the session-map pass is skipped.
		try {
			checkForClean(applicationStoreLock, applicationDataStores, session.getSessionId(), null, null);
			checkForClean(sessionStoreLock, sessionDataStores, session.getSessionId(), null, null);
		} catch (Exception e) {e.printStackTrace();}
	}

	// ---------------------------------------------------------------------------------------
	// Timer - Clean Thread
	// ---------------------------------------------------------------------------------------
	private static void checkAllForClean(String sessionID, String appName, Long actTime, String checkName, STLSoap t) throws Exception {
		t.info("DataStoreHandler.checkAllForClean: run :"+checkName+", check applicationDataStores for clean.....");
		checkForClean(applicationStoreLock, applicationDataStores, sessionID, appName, actTime);
		
		HashMap<String, EhrSessionBase> sessions = EhrApplication.getInstance().getEhrSessions();
		t.info("DataStoreHandler.checkAllForClean: run :"+checkName+", clone sessions and check sessionDataStores size :"+sessions.size());
		HashMap<String, EhrSessionBase> sessionsClone = null;
		
		// The sessions map is copied while synchronized on it, so the loop below does not hold
		// that monitor while plugins clean their stores.
		synchronized(sessions) {
			sessionsClone = (HashMap<String, EhrSessionBase>)sessions.clone();
		}
			
		Iterator<String> it = sessionsClone.keySet().iterator();
		while(it.hasNext()) {
			String sessionId = it.next();
			Iterator<Map.Entry<String, EhrBasePlugin<?>>> itPlugs = sessionsClone.get(sessionId).listPlugins(); 
			while(itPlugs.hasNext()){
				Map.Entry<String, EhrBasePlugin<?>> entry = itPlugs.next();
				// Only plugins implementing DataStoreEBPManagAccess are asked, each with a new
				// SDSCheckRq holding the original three filters.
				if (entry.getValue() instanceof DataStoreEBPManagAccess){
					t.info("DataStoreHandler.checkAllForClean: found DataStorePluginManagAccess interface for session :"+sessionId+", checkSessionStore .... ");
					((DataStoreEBPManagAccess)entry.getValue()).checkSessionStoreForClean(new SDSCheckRq(sessionID, appName, actTime), t);
				}
			}
		}
	}
	
	/**
	 * Cleans every store in a map by the given filters, then removes each store left empty and
	 * deletes its root store directory.
	 */
	private static void checkForClean(ReentrantReadWriteLock storeMapLock, HashMap<String, SDS> dataStoreMap, 
			String sessionID, String appName, Long actTime) throws Exception {
		storeMapLock.readLock().lock();
		
		HashMap<String, SDS> mapStoresClone = null;
		try {
			// The clone is iterated so the map lock is held only while copying, and store cleaning
			// does not block lookups or creations.
			mapStoresClone = (HashMap<String, SDS>)dataStoreMap.clone();
		}
		finally {
			storeMapLock.readLock().unlock();
		}
		
		Iterator<String> it = mapStoresClone.keySet().iterator();
		while (it.hasNext()){
			String dsId = it.next();
			SDS sds = mapStoresClone.get(dsId);
			// clean the store for the given session, application or time; an empty store is removed
			sds.checkStoreForClean(sessionID, appName, actTime);
			// This first size test runs without the store lock; it is repeated under the store's
			// write lock because data may be added in between.
			if (sds.size() == 0){
				// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
				sds.getStoreLock().writeLock().lock();
				
				boolean removed = false;
				
				try {
					if (sds.size() == 0){
						storeMapLock.writeLock().lock();
						removed = true;
						
						try {
							dataStoreMap.remove(dsId);
							// The entry and the directory are removed while both locks are held,
							// so getStore can neither return nor recreate this area's store until
							// both are gone.
							sds.deleteRootStoreDir();
						}
						finally {
							storeMapLock.writeLock().unlock();
						}
					}
				}
				finally {
					sds.getStoreLock().writeLock().unlock();
					// release the reference to the removed store
					if (removed) sds = null;
				}
			}
		}
	}
}
