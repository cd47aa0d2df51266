/*
 * Keeps data items for one store area in memory, in .sdso files under a root directory, or in
 * both, and finds them by id through an index map. initStore rebuilds the index from the files.
 * addToStore, readFromStore and removeFromStore hold the store-wide lock only while they look up
 * or change the index, and do the data work under each entry's own lock. When they drop an index
 * entry they take the store write lock while already holding the entry lock. checkStoreForClean
 * drops parts by session, application or age, and entries with a group behavior are shared,
 * fetched or removed through the registered cluster handler.
 */
package com.lanbelor.ehr.base.plugin.dataStore.handler.store;

import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListItem;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.GroupDistributionBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.plugin.dataStore.handler.cluster.SDSClusterEntry;
import com.lanbelor.ehr.base.plugin.dataStore.handler.cluster.SDSClusterHandler;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.tool.EhrLogTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.id.IDGenerator;
import com.lanbelor.groups.cluster.handler.HandlerRegistry;
import com.lanbelor.groups.util.ObjSerializer;
import com.lanbelor.groups.util.SFileLock;
import com.lanbelor.translog.soap.STLSoap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * An entry can have a mem part, an fs part, or both, and it stays indexed while either part is
 * set. Each file holds a space-padded decimal length header, then the info string, then the
 * payload.
 */
public class SDS {
	
	/**
	 * Filled by initStore and addToStore. An area with useLinkedMap gets insertion order, so list
	 * and checkStoreForClean walk entries in the order they were added. All access goes through
	 * storeLock.
	 */
	private HashMap<String, SDSRefObj>		indexMap								= null;
	/**
	 * Resolves to storeDir plus the area path as an absolute path. Every .sdso file and the area
	 * lock file live directly under it.
	 */
	private File 							rootStoreDir 							= null;
	private EhrLogTool 						log 									= EhrLogTool.getInstance();
	private SDSArea 						area 									= null;
	/**
	 * Guards indexMap and removed. The code takes this lock's write side while already holding an
	 * entry's refLock, so an entry lock must never be requested while holding this write lock on
	 * an entry someone else may hold.
	 */
	private final ReentrantReadWriteLock 	storeLock 								= new ReentrantReadWriteLock();
	/**
	 * Set only when the area asks for an area lock; stays null otherwise, and stopStore and
	 * deleteRootStoreDir check for that.
	 */
	private SFileLock 						areaLock 								= null;
	/** Set once deleteRootStoreDir has run; the store then takes no more data. */
	private boolean 						removed 								= false;
	/**
	 * Width of the length header in front of the info string. A 57-byte info string gets the
	 * header "57" plus two spaces, so lengths up to 9999 fit.
	 */
	private static final int 				lenLen 									= 4;
	
	
	/**
	 * Both arguments are required. The map type and the root directory depend on the area, so they
	 * are set before anything else reads them.
	 */
	public SDS(SDSArea area, String storeDir) throws Exception {
		if (area == null) {
			throw new EhrException(EhrExceptionCode.DATA_STORE, "SDSAreaIsNULL");
		} 
		if (storeDir == null) {
			throw new EhrException(EhrExceptionCode.DATA_STORE, "storeDirIsNULL");
		} 
		this.area = area;
		
		
		if(area.useLinkedMap()) {
			this.indexMap								= new LinkedHashMap<String, SDSRefObj>();
		} else {
			this.indexMap								= new HashMap<String, SDSRefObj>();
		}
		
		rootStoreDir = new File( new File(storeDir + File.separatorChar + area.getAreaPath()).getAbsolutePath());
		if (area.useAreaLock() == true) {
			log.info("SDS","create", "try to lock area '"+area.getAreaPath()+"' in rootStoreDir :"+storeDir);
			// The lock file is named areaLock_ plus the area name. initStore recognizes this
			// prefix and skips the file instead of parsing it as data.
			areaLock = new SFileLock(new File(rootStoreDir, "areaLock_"+area.getAreaName()),""+area.getAreaName());
			
			log.info("SDS","create", "area '"+area.getAreaName()+"' locked ...");
			
			areaLock.tryLockFileForced();
			// The lock file gets a readable note with the lock time, the application info and the
			// area description, written after the lock is taken.
			String info = "SDSArea->Locked '"+(new Date())+"' from '"+EhrApplication.getInstance().infoString()+"', area info :\n"+area.toString();
			areaLock.writeFile(info.getBytes());
		}
		log.info("SpiritDataStore", "create", "created new DataStoreInstance for :"+area.getAreaName()+", locked :"+area.useAreaLock());
	}
	
	/**
	 * Empties the index under the write lock but leaves the files on disk, so a later initStore
	 * can rebuild the entries. The area lock is released in the finally, so it is freed even if
	 * clearing fails.
	 */
	public void stopStore() throws IOException {
		log.info("SpiritDataStore", "stopStore", "stop store for area :"+area.getAreaName());
		this.storeLock.writeLock().lock();
		try {
			try {	
				log.info("SpiritDataStore", "stopStore", "clear indexMap, size :"+indexMap.size());
				indexMap.clear();
			} finally {
				if (areaLock != null) {
					log.info("SpiritDataStore", "stopStore", "release areaLock  :"+areaLock.getFile().getAbsolutePath());
					areaLock.releaseFileLock();
				}
			}
		} finally {
			this.storeLock.writeLock().unlock();
		}		
		
	}
	/**
	 * Builds one item per key under the read lock. A null filter lists every key. Otherwise
	 * String.matches must match the whole key, so the filter "a.*" keeps "abc" but not "xabc".
	 */
	public SDSListRsp list(SDSListRq rq) {
		ArrayList<SDSListItem> items	= new ArrayList<SDSListItem>();
		SDSListRsp rsp 					= new SDSListRsp(area, items);
		this.storeLock.readLock().lock();
		try {
			String key;
			SDSRefObj refObj;
			for(Iterator<String> it = indexMap.keySet().iterator(); it.hasNext();) {
				key = it.next();
				if ( rq.getRegExFilter() == null || (rq.getRegExFilter() != null && key.matches(rq.getRegExFilter())) ) {
					refObj 	= indexMap.get(key);
					// Entries without a group behavior are reported as no-group, so every item
					// carries a group value.
					int group = (refObj.getGroupBehavior() != null) ? refObj.getGroupBehavior().getUsedGroupBeavior() : GroupDistributionBehavior.groupBeaviorUseNOGroup;
					items.add(new SDSListItem(key, refObj.getCreaTime(), (refObj.getFsObj() != null), refObj.getMemObj() != null, group, refObj.getClusterEntry()));
				}
			}
		
		} finally {
			this.storeLock.readLock().unlock();
		}
		rsp.setItmes(items);
		return rsp;
	}
	
	/**
	 * Runs under the store write lock from start to end, so no read or add can see a half-built
	 * index.
	 */
	public void initStore() throws Exception {
		String infoStr = null;
		try {
			this.storeLock.writeLock().lock();
			// The file list is only read from an existing rootStoreDir. A missing rootStoreDir returns
			// at once, and the finally still releases the write lock.
			long stop = System.currentTimeMillis();
			log.info("SpiritDataStore", "initStore", "start initStore :"+area);
			ArrayList<File> 	listFiles = new ArrayList<File>();
			if (rootStoreDir.exists()) FileSystemUtil.convertDirToList(rootStoreDir, listFiles, false);
			if (rootStoreDir.exists() == false) {
				return;
			} else {
				SDSRefObj refObj;
								
				for(int i=0; i<listFiles.size();i++){
					File f = listFiles.get(i);
					// Only .sdso files are data. Every other file is skipped, and a skipped area
					// lock file is logged at info level instead of as a warning.
					if ( f.getName().endsWith(".sdso") == false) {
						if ( f.getName().startsWith("areaLock_")) {
							log.info("SpiritDataStore", "initStore", "NO .sdso file -> is area lock .. continue .."+listFiles.get(i).getName());
						} else {
							log.warn("SpiritDataStore", "initStore", "NO .sdso file -> continue .."+listFiles.get(i).getName());
						}
						continue;
					}
					log.debug("SpiritDataStore", "initStore", "read .sdso file :"+f.getAbsolutePath());
					
					// Only the header is read here, and the stream is closed before the entry is
					// rebuilt from the info string.
					InputStream in = new FileInputStream(f);
					try {
						infoStr = readLenAndInfoFromBuffer(in);
					} finally {
						if (in != null) in.close();
					}
					log.debug("SpiritDataStore", "initStore", "read .sdso got infoStr :"+infoStr);
					
					refObj = SDSRefObj.getRefObjFromInfoStr(infoStr, f);
					// The mem data is read while the file still exists, since the fs part may be deleted below.
					Object memData = (refObj.getMemObj() != null) ? readFromFile(refObj.getFsObj(), null) : null;
					// Passes no session or application and the current time, so only the timer
					// rule can drop parts here. realDelete is true, so expired parts are removed
					// at once and an expired file is deleted.
					checkOneRef(refObj, System.currentTimeMillis(), null, null, true);
					// check, object may be deleted
					if (refObj.getMemObj() == null && refObj.getFsObj() == null) {
						log.info("SpiritDataStore", "initStore", "do NOT ADD ref to indexMap :"+f.getName());
					} else {	
						if(refObj.getMemObj() != null) {
							log.info("SpiritDataStore", "initStore", "memObj found -> read object to mem :"+f.getName());
							refObj.getMemObj().setMemRef(memData);
						} else {
							log.info("SpiritDataStore", "initStore", "NO memObj found -> add only FS index to map :"+f.getName());
						}
						
						// The index key is the file name before ".sdso", so "abc.sdso" is indexed
						// as "abc", the same id addToStoreWithID used to name the file.
						indexMap.put(f.getName().substring(0,f.getName().indexOf(".sdso")), refObj);
					}
				}
			}
			log.info("SpiritDataStore", "initStore", "finished!, checkedFilesSize :"+listFiles.size()+", storeSize :"+indexMap.size()+", done in :"+(System.currentTimeMillis()-stop));
		} finally {
			this.storeLock.writeLock().unlock();
		}
	}
	
	/**
	 * Takes the read lock so the count is not read while a writer is changing the map.
	 */
	public int size() {
		try {
			storeLock.readLock().lock();
			return this.indexMap.size();
		} finally {
			storeLock.readLock().unlock();
		}
	}
		
	/**
	 * Sets removed under the write lock, so any addToStore that runs later returns null without
	 * storing. File.delete on a directory only succeeds when the directory is empty, so the result
	 * is false while .sdso files remain.
	 */
	public boolean deleteRootStoreDir() throws Exception {
		try {
			log.info("SpiritDataStore", "deleteRootStoreDir", " area :"+area.getAreaName());
			storeLock.writeLock().lock();
			removed = true;
			log.info("SpiritDataStore", "deleteRootStoreDir", " release FileLock for :"+area.getAreaName());
			if (areaLock != null) {
				areaLock.releaseFileLock();
				// The lock file is deleted after release so the directory can be empty for the
				// delete below.
				boolean del = areaLock.getFile().delete();
				log.info("SpiritDataStore", "deleteRootStoreDir", " deleted FileLock '"+del+"' for area :"+area.getAreaName());
			}
			return rootStoreDir.delete();
		
		} finally {
			storeLock.writeLock().unlock();
		}
	}
	/**
	 * The result is true if a mem part was dropped or the file was deleted. When there is a file,
	 * its delete result decides: a mem part with a file that fails to delete returns false.
	 */
	public SDSRemoveRsp removeFromStore(SDSRemoveRq rq, STLSoap t) throws Exception {
		String storeID								= rq.getStoreID();
		if (storeID == null) {
			throw new EhrException(EhrExceptionCode.DATA_STORE, "SDSRemoveRq.storeID == null");
		}
		t.startPart(getClass(), "removeFromStore with id: "+ storeID);
		boolean removed								= false;
		SDSRefObj storeObj							= null;
		boolean memRemoved 							= false;
		boolean fsRemoved							= false;
		
		storeLock.readLock().lock();
		try {
			// The entry's write lock is taken while the store read lock is still held, so the
			// entry cannot be dropped from the index between lookup and locking. The write lock
			// also waits for running reads of this entry to finish.
			storeObj							= indexMap.get(storeID);
			if (storeObj == null) {
				t.info("storeObj not found -> nothing to do ...");
				return new SDSRemoveRsp(removed);
			}
			// to write lock stop all readers
			storeObj.refLock.writeLock().lock();
		} finally {
			storeLock.readLock().unlock();
		}
		
		try {
			if (storeObj.getMemObj() != null) {
				storeObj.setMemObj(null);
				memRemoved 							= true;
				removed								= true;
			}
			if (storeObj.getFsObj() != null) {
				removed = storeObj.getFsObj().getFileRef().delete();
				storeObj.setFsObj(null);
				fsRemoved							= true;
			}		
			
			if (storeObj.getFsObj() == null && storeObj.getMemObj() == null) {
				// The index entry is dropped under the store write lock while the entry lock is
				// still held. Threads that looked the entry up earlier then find no parts once
				// they get its lock.
				storeLock.writeLock().lock();
				try {
					Object rem = indexMap.remove(storeID);
					rem = null;
				} finally {
					storeLock.writeLock().unlock();
				}
			}
		} finally {
			if (storeObj != null) {
				// remove write lock to all reader
				storeObj.refLock.writeLock().unlock();
			}
		}
		
		
		// only remove from cluster if the object should be removed in any store
		if (rq.isCalledFromCluster() == false) {
			if (storeObj.getGroupBehavior() != null && storeObj.getGroupBehavior().getUsedGroupBeavior() != GroupDistributionBehavior.groupBeaviorUseNOGroup) {
				if(storeObj.getFsObj() == null && storeObj.getMemObj() == null) {
					removeFromCluster(rq, t);
				} else {
					if(memRemoved) {
						t.warn("SDS.removeFromStore: object removed from mem but not from index -> this is not implemented in cluster environment ! rq :"+rq);
					}
					if (fsRemoved) {
						t.warn("SDS.removeFromStore: object removed from fs but not from index -> this is not implemented in cluster environment ! rq :"+rq);
					}
				}
			}	
		}
		
		storeObj = null;
		t.info("SDS.removeFromStore: done for id '"+storeID+"' --> new index size: "+indexMap.size());
		t.stopActPart();
		return new SDSRemoveRsp(removed);
	}
	/**
	 * Returns the same lock that guards the index. A caller holding its write lock blocks every
	 * store operation in this class.
	 */
	public ReentrantReadWriteLock getStoreLock() {
		return storeLock;
	}
	
	/**
	 * A missing id gives the listener an empty stream and returns a response holding null. An
	 * entry that yields nothing from mem or file returns null instead of a response.
	 */
	public SDSReadRsp readFromStore(SDSReadRq rq, SDSRetrieveListener retrieveListener, STLSoap t) throws Exception {
		String storeID								= rq.getStoreID();
		if (storeID == null) {
			throw new EhrException(EhrExceptionCode.DATA_STORE, "SDSReadRq.storeID == null");
		}
		t.startPart(getClass(), "readFromStore with id: "+ storeID);
		
		SDSReadRsp rsp								= null;
		SDSRefObj storeObj							= null;
		boolean cleanMem							= false;
		boolean cleanFs								= false;
		
		
		try {
			storeLock.readLock().lock();
			try {
				storeObj							= indexMap.get(storeID);
				if (storeObj == null) {
					t.debug("SDS.readFromStore: storeObj not found -> nothing to do ... return null");
					if(retrieveListener != null) retrieveListener.readData(new ByteArrayInputStream(new byte[0]), null);
					return new SDSReadRsp(null);
				}
				// Takes the entry read lock before giving up the store read lock, so a concurrent
				// remove or clean cannot clear the entry during this read.
				storeObj.refLock.readLock().lock();
			} finally {
				storeLock.readLock().unlock();
			}
			
			if (storeObj.getMemObj() != null) {
				t.info("SDS.readFromStore: memObj found -> take result from mem for ID: "+storeID);
				Object retObj = storeObj.getMemObj().getMemRef();
				// An SDSClusterEntry in memory holds the address of a node that has the data, so
				// the real object is fetched from there.
				if (retObj instanceof SDSClusterEntry) {
					t.info("SDS.readFromStore: memObj from type SDSClusterEntry found -> load object with store ID '"+storeID+"', from '"+((SDSClusterEntry)retObj).getAddress()+"'");
					retObj = readFromCluster(rq, (SDSClusterEntry)retObj, t);
				}
				
				
				// A clean-up list that contains 1 marks the part to be dropped after this read.
				// The drop happens later, under the write lock.
				if (containsCleanUpHandling(storeObj.getMemObj().getMemBehavior().getCleanUpHandling(), 1) == true) {
					cleanMem						= true;
				}
				if (retObj != null) {
					if(retrieveListener != null) retrieveListener.readData(null, retObj);
					rsp							= new SDSReadRsp(retObj);
				}
			}
			if (storeObj.getFsObj() != null) {
				// The file is used only when mem gave no result, including a cluster fetch that
				// returned null. With a listener and a raw payload, readFromFile streams to the
				// listener and the response holds null.
				if (rsp == null) {
					t.info("SDS.readFromStore: NO memObj found -> take result from FS for ID: "+storeID);
					rsp							= new SDSReadRsp(readFromFile(storeObj.getFsObj(), retrieveListener));
					if (rsp.getStoreObj() instanceof SDSClusterEntry) {
						t.info("SDS.readFromStore: memObj from type SDSClusterEntry found -> load object with store ID '"+storeID+"', from '"+((SDSClusterEntry)rsp.getStoreObj()).getAddress()+"'");
						rsp.setStoreObj(readFromCluster(rq, (SDSClusterEntry)rsp.getStoreObj(), t));
					}
				}
				
				if (containsCleanUpHandling(storeObj.getFsObj().getFsBehavior().getCleanUpHandling(), 1) == true) {
					cleanFs							= true;
				}
				
			}	
		} finally {
			if (storeObj != null) {
				storeObj.refLock.readLock().unlock();
			}
		}
		
		// clean object
		if (cleanMem == true || cleanFs == true) {
			boolean removed							= false;
			
			// The read lock was released before the write lock is taken, so another thread may
			// have cleared parts in between. The null checks below handle that.
			storeObj.refLock.writeLock().lock();
			try {
				if (cleanMem == true && storeObj.getMemObj() != null) {
					storeObj.getMemObj().setMemRef(null);
					storeObj.setMemObj(null);
				}
				if (cleanFs == true && storeObj.getFsObj() != null) {
					storeObj.getFsObj().getFileRef().delete();
					storeObj.setFsObj(null);
				}
				if (storeObj.getFsObj() == null && storeObj.getMemObj() == null) {
					t.debug("SDS.readFromStore: mem and fs ref are null remove from index: "+storeID);
					
					storeLock.writeLock().lock();
					try {
						removed					= true;
						indexMap.remove(storeID);
					} finally {
						storeLock.writeLock().unlock();
					}
				}
			} finally {
				storeObj.refLock.writeLock().unlock();
			}
			// An entry emptied by read-and-clean is also removed from the cluster when it was
			// shared. The new request carries the state id of the read request.
			if (removed == true) {
				if (storeObj.getGroupBehavior() != null && storeObj.getGroupBehavior().getUsedGroupBeavior() != GroupDistributionBehavior.groupBeaviorUseNOGroup) {
					SDSRemoveRq remRq = new SDSRemoveRq(area, storeID);
					remRq.setStateID(rq.getStateID());
					removeFromCluster(remRq, t);
				}
			}
		}
		
		
		t.stopActPart();
		return rsp;
	}
	
	
	
	/**
	 * Counts as a local add, so the data is shared to the cluster when the request has a group
	 * behavior.
	 */
	public String addToStore(SDSStoreRq rq, STLSoap t, String sessionID, String appName) throws Exception {
		return addToStore(rq, t, sessionID, appName, false);
	}
	/**
	 * The overload without fromCluster counts as local and shares to the cluster.
	 * Cluster-originated adds pass true so they are not shared again. Returns null, storing
	 * nothing, when the store was removed by a clean pass (deleteRootStoreDir).
	 */
	public String addToStore(SDSStoreRq rq, STLSoap t, String sessionID, String appName, boolean fromCluster) throws Exception {
		String storeId								= rq.getStoreID();
		if (rq == null) {
			throw new EhrException(EhrExceptionCode.DATA_STORE, "SDStoreEventDataReq == null");
		}
		if (storeId == null) {
			// A generated id is written back into the request, so the caller and the cluster share
			// get the same id as the returned value.
			storeId									= IDGenerator.generateGUID(new Object());
			rq.setStoreID(storeId);
			t.debug("SDS.addToStore: area: "+area.getAreaName()+", given eventID == null, created one: "+storeId);
		}
		SDSRefObj refObj							= null;
		
		int clusterType								= 0;
		this.storeLock.writeLock().lock();
		boolean added								= false;
		try {
			try {
				if (removed) return null;
				// check if a object with the same index exists
				refObj = indexMap.get(storeId);
				// Overwrite goes through removeFromStore with storeLock's write lock released,
				// since removeFromStore takes the entry lock before storeLock's write lock. The id
				// is checked again once the lock is back. The old
				// file has to go first because writeToFile refuses to write to an existing file.
				if (refObj != null) {
					if(rq.isOverwriteIfExists() == false) {
						// refObj is set to null before the throw so the finally below does not
						// unlock an entry lock this call never took.
						refObj						= null;
						throw new Exception("DataStore.eventID already exists '"+storeId+"', area :"+area);
					} else {
						log.info("SpiritDataStore", "addToStore", "storeObj NOT null ! but isOverwriteIfExists == true for  :"+storeId);
						// remove old storeObj
						storeLock.writeLock().unlock();
						try {
							removeFromStore(new SDSRemoveRq(area, storeId), t);
						} finally {
							storeLock.writeLock().lock();
						}
						if (indexMap.get(storeId) != null) {
							refObj					= null;
							throw new Exception("DataStore.eventID already exists '"+storeId+"', area :"+area);
						}
					}
				}
				// The new entry is write-locked before it is put into the index. A reader that
				// finds it waits on refLock until addToStoreWithID has attached the data.
				refObj = new SDSRefObj(null, null, clusterType);
				refObj.setGroupBehavior(rq.getGroupBehavior());
				refObj.refLock.writeLock().lock();
				added = true;
				indexMap.put(storeId, refObj);
			} finally {
				storeLock.writeLock().unlock();
			}
			
			// add the data under the indexed ID
			addToStoreWithID(storeId, rq.getStoreFsBehav(), rq.getStoreMemBehav(), rq.getStoreData(), t, sessionID, appName, refObj);
			
			if (fromCluster == false) {
				shareToCluster(rq, t);
			}
		} catch (Exception e) {
			// object was added but error occured -> removed
			if (added == true) {
				t.error("SDS.addToStore: error addToStoreWithID: "+storeId+", to area: "+area.getAreaName()+", index was added -> try to remove...");
				storeLock.writeLock().lock();
				try {
					indexMap.remove(storeId);
				} finally {
					storeLock.writeLock().unlock();
				}
				if (refObj.getFsObj() != null) {
					refObj.getFsObj().getFileRef().delete();
				}
			}
			throw e;
		} finally {
			if (refObj != null) {
				refObj.refLock.writeLock().unlock();
			}
		}
		
		
		return storeId;
	}
	
	/**
	 * Works in two passes. The first, under the store read lock, only collects entries that are
	 * due. The second locks each candidate, checks it again and deletes it, since it may have
	 * changed in between. The "deleted" count in the log is the number of candidates.
	 */
	public void checkStoreForClean(String sessionIDForDestry, String appnameForDestry, Long actTime) throws Exception {
		long stop									= System.currentTimeMillis();
		log.info("SDS", "checkStoreForClean", "before check DataStoreInstance: "+area.getAreaName()+", actStoreSize: "+indexMap.size());
		ArrayList<Object[]> listRemove				= new ArrayList<Object[]>();
		
		storeLock.readLock().lock();
		try {
			String id;
			SDSRefObj sdsObj;
			
			for(Iterator<String> it = indexMap.keySet().iterator(); it.hasNext();) {
				id									= it.next().toString();
				sdsObj								= indexMap.get(id);
				if(sdsObj == null) {
					throw new Exception("checkStoreForClean sdsObj null for id :"+id);
				}
				if(checkOneRef(sdsObj, actTime, sessionIDForDestry, appnameForDestry, false) == true){
					listRemove.add(new Object[]{id, sdsObj});
				}
			}
		} finally {
			storeLock.readLock().unlock();
		}
		
		String id;
		SDSRefObj sdsObj;
		for (int i = 0; i < listRemove.size(); i++) {
			Object[] obj							= listRemove.get(i);
			id										= (String)obj[0];
			sdsObj									= (SDSRefObj)obj[1];
			boolean deleted							= false;
			try {
				sdsObj.refLock.writeLock().lock();
				// The second check deletes for real. If a file cannot be deleted its fs part stays
				// set, so the entry stays indexed and is checked again on the next pass.
				checkOneRef(sdsObj, actTime, sessionIDForDestry, appnameForDestry, true);
				if(sdsObj.getMemObj() == null && sdsObj.getFsObj() == null) {
					try {
						deleted							= true;
						storeLock.writeLock().lock();
						log.debug("SDS","checkStoreForClean", " remove from index :"+id);
						indexMap.remove(id);
					} finally {
						storeLock.writeLock().unlock();
					}
				}
			} finally {
				sdsObj.refLock.writeLock().unlock();
				if (deleted == true) sdsObj 	= null;
			}
			
			
		}
		
		
		log.info("SDS", "checkStoreForClean", "after check DataStoreInstance :"+area.getAreaName()+", actStoreSize :"+indexMap.size()+", deleted :"+listRemove.size() +", done in :"+(System.currentTimeMillis()-stop));
		listRemove.clear();
		listRemove									= null;
	}
	/**
	 * Linear scan of the clean-up codes, and an empty array gives false. readFromStore asks for 1
	 * (drop after read), and addToStoreWithID asks for 2 and 5 to decide which owner values to
	 * record.
	 */
	private boolean containsCleanUpHandling(int[] usedHandlins, int handlingForFind) {
		for (int i = 0; i < usedHandlins.length; i++) {
			if(usedHandlins[i] == handlingForFind) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Needs data and at least one of the two behaviors. Each part records the owner values that
	 * shouldDelete later matches on.
	 */
	private void addToStoreWithID(String id, SDSFsBehavior fsBehav, SDSMemBehavior memBehav, 
			  Object data, STLSoap t, String sessionID, String appName, SDSRefObj storeObj) throws Exception {
		if (fsBehav == null && memBehav == null) {
			throw new EhrException(EhrExceptionCode.DATA_STORE, "DataStore SDStoreFsBehavior AND SDStoreMemBehavior are NULL -> nothing to do !");
		}
		if (data == null) {
			throw new EhrException(EhrExceptionCode.DATA_STORE, "DataStore storeData is NULL -> nothing to do !"); 
		}
		
		t.info("SDS.addToStoreWithID: "+id+", data: "+data.getClass().getName()+", to area: "+area.getAreaName()); 
		
		SDSMemObj memObj					= null;
		if(memBehav != null) {
			t.debug("SDS.addToStoreWithID: "+id+", memBehav: "+memBehav +", area: "+area.getAreaName());
			
			// With code 2 the part keeps both session and application, with code 5 only the
			// application. With handling {5}, session "s1" and application "a", the part is
			// dropped when "a" is destroyed but not when "s1" is.
			if (containsCleanUpHandling(memBehav.getCleanUpHandling(), 2) == true) {
				memObj							= new SDSMemObj(data, memBehav, sessionID, appName);
			} else if (containsCleanUpHandling(memBehav.getCleanUpHandling(), 5) == true) {
				memObj							= new SDSMemObj(data, memBehav, null, appName);
			} else {
				memObj							= new SDSMemObj(data, memBehav, null, null);
			}
		}
		SDSFsObj fsObj						= null;
		// The file name is the id plus ".sdso", the same name initStore turns back into the key.
		File fDir							= new File(rootStoreDir, id+".sdso");
		if(fsBehav != null) {
			t.debug("SDS.addToStoreWithID: " + id+", fsBehav: "+fsBehav +", area: "+area.getAreaName());
			checkInsideStoreDir(fDir);
			
			if (containsCleanUpHandling(fsBehav.getCleanUpHandling(), 2) == true) {
				fsObj							= new SDSFsObj(fDir, fsBehav, sessionID, appName);
			} else if (containsCleanUpHandling(fsBehav.getCleanUpHandling(), 5) == true) {
				fsObj							= new SDSFsObj(fDir, fsBehav, null, appName);
			} else {
				fsObj							= new SDSFsObj(fDir, fsBehav, null, null);
			}
		}
		// Both parts are attached before writing, because writeToFile reads the fs part and the
		// info string from the entry itself. A mem-only entry writes no file.
		storeObj.setFsObj(fsObj);
		storeObj.setMemObj(memObj);
		
		if(fsObj != null) {
			writeToFile(data, storeObj, t);
		}
	}
	/**
	 * Canonical paths resolve ".." and links, so an id like "../x" is rejected. The appended
	 * separator keeps a sibling such as "store2" from passing as inside "store".
	 */
	private void checkInsideStoreDir(File f) throws Exception {
		String root							= rootStoreDir.getCanonicalPath();
		if (f.getCanonicalPath().startsWith(root + File.separator) == false) {
			throw new EhrException(EhrExceptionCode.DATA_STORE, "storeID resolves outside of the store directory: "+ f.getName());
		}
	}
	/**
	 * Skips the header, then handles the payload by the serializer id in the fs behavior. With id
	 * 31 or 30, as set in writeToFile for streams and byte arrays, the raw bytes go to the
	 * listener as a stream or are returned. Any other id is deserialized with ObjSerializer, and
	 * the object is both passed to the listener and returned.
	 */
	private Object readFromFile(SDSFsObj fsObj, SDSRetrieveListener retrieveListener) throws Exception {
		Object obj							= null;
		
		if (fsObj.getFileRef().exists() == false) {
			throw new EhrException(EhrExceptionCode.DATA_STORE, "file NOT found: "+ fsObj.getFileRef().getAbsolutePath()); 
		}
		
		InputStream in						= new FileInputStream(fsObj.getFileRef());
		
		try {
			int streamPos 					= skipOverInfoInBuffer(in);
			
			int serializer 					= new Integer(fsObj.getFsBehavior().getObjSerializer());
			if (serializer == 31) {
				if(retrieveListener != null) {
					// The listener must read the stream during this call, because the finally
					// below closes it. The method then returns null.
					retrieveListener.readData(in, null);
				} else {
					obj							= FileSystemUtil.readRestOfFile(in, streamPos, (int)fsObj.getFileRef().length());
				}
			} else if (serializer == 30) {
				if(retrieveListener != null) {
					retrieveListener.readData(in, null);
				} else {
					obj							= FileSystemUtil.readRestOfFile(in, streamPos, (int)fsObj.getFileRef().length());
				}
			} else {
				obj								= ObjSerializer.instnace().fromByteArr( FileSystemUtil.readRestOfFile(in, streamPos, (int)fsObj.getFileRef().length()),serializer);	
				if(retrieveListener != null) retrieveListener.readData(null, obj);
			}
		} finally {
			if (in != null) in.close();
		}
		return obj;
	}
	/**
	 * Creates the parent directories and refuses a file that already exists, so an overwrite must
	 * first remove the old entry.
	 */
	private void writeToFile(Object data, SDSRefObj storeObj, STLSoap t) throws IOException, Exception {
		t.startPart(getClass(), "writeToFile");
		File fileRef 			= storeObj.getFsObj().getFileRef();
		if (fileRef == null) {
			throw new EhrException(EhrExceptionCode.DATA_STORE, "FileRef of storeObj is null"); 
		}
		fileRef.getParentFile().mkdirs();
		if (fileRef.exists() == true) {
			throw new EhrException(EhrExceptionCode.DATA_STORE, "file already exists: "+ fileRef.getAbsolutePath()); 
		}
		fileRef.createNewFile();
		
		FileOutputStream out		= new FileOutputStream(fileRef);
		
		try {
			if (data instanceof InputStream) {
				// For a raw payload the serializer id is set before the header is built, so the
				// behavior carries the marker that readFromFile checks.
				storeObj.getFsObj().getFsBehavior().setObjSerializer(31);
				writeLenAndInfoToBuffer(out, storeObj.buildInfoString().getBytes());
				FileSystemUtil.copyInOut((InputStream)data, out);
				
			} else if (data instanceof byte[]) {
				storeObj.getFsObj().getFsBehavior().setObjSerializer(30);
				writeLenAndInfoToBuffer(out, storeObj.buildInfoString().getBytes());
				out.write((byte[]) data);
			} else {
				writeLenAndInfoToBuffer(out,  storeObj.buildInfoString().getBytes());
				out.write(ObjSerializer.instnace().toByteArr(data, storeObj.getFsObj().getFsBehavior().getObjSerializer()));
			}
			
			t.info("SDS.writeToFile: for ID: "+area.getAreaName()+File.separatorChar+storeObj.getFsObj().getFileRef().getName()+", size: "+storeObj.getFsObj().getFileRef().length()+" byte, fsBehav: "+storeObj.getFsObj().getFsBehavior());
			
		} catch (Exception e) {
			t.error("SDS.writeToFile: "+e.getMessage(), e);
			if(out != null) out.close();
			// delete file
			fileRef.delete();
			throw e;
		} finally {
			if(out != null) out.close();
			t.stopActPart();
		}
	}
	
	
	
	/**
	 * The length counts bytes, not characters, so it matches what the reader skips. Short numbers
	 * are padded with spaces up to lenLen.
	 */
	private void writeLenAndInfoToBuffer(OutputStream out, byte[] bb) throws Exception {
		String len							= ""+bb.length;
		out.write(len.getBytes());
		if(len.length() < lenLen) {
			for (int i = len.length(); i < lenLen; i++) {
				out.write(" ".getBytes());
			}
		}
		out.write(bb);
	}
	/**
	 * Reads the lenLen-byte header, trims the padding spaces, parses the length, then reads that
	 * many bytes as the info string.
	 */
	private String readLenAndInfoFromBuffer(InputStream in) throws IOException {
		byte[] buf 		= new byte[lenLen];
		in.read(buf);
		
		int infoLen 	= Integer.parseInt(new String(buf).trim());		
		buf 			= new byte[infoLen];
		in.read(buf);
		String infoStr 	= new String(buf);
		return infoStr;
	}
	/**
	 * Returns the offset where the payload starts. A 57-byte info gives 4 + 57 = 61.
	 */
	private int skipOverInfoInBuffer(InputStream in) throws IOException {
		byte[] buf 		= new byte[lenLen];
		in.read(buf);
		int infoLen 	= Integer.parseInt(new String(buf).trim());		
		in.skip(infoLen);
		
		return lenLen+infoLen;
	}
	/**
	 * Returns true when every present part is due for deletion, and a missing part counts as
	 * clean, so an entry with no parts gives true. With realDelete false nothing is changed. A
	 * file that fails to delete keeps its fs part even though the result is true.
	 */
	private boolean checkOneRef(SDSRefObj sdsObj, Long actTime, String sessionIDForDestry, String appnameForDestry, boolean realDelete) {
		boolean memClean						= true;
		boolean fsClean							= true;
		// MEM OBJ -------------------------------------------------------------
		if (sdsObj.getMemObj() != null) {
			memClean							= false;
			if (shouldDelete(actTime, sessionIDForDestry, appnameForDestry, sdsObj.getMemObj(), sdsObj.getMemObj().getMemBehavior(), sdsObj.getCreaTime()) == true) {
				memClean						= true;
				if(realDelete == true) {
					log.debug("SpiritDataStore", "checkStore", "clear MemObj ");
					sdsObj.getMemObj().setMemRef(null);
					sdsObj.setMemObj(null);
				}
			}
		}
		
		// FS OBJ --------------------------------------------------------------
		if (sdsObj.getFsObj() != null) {
			fsClean								= false;
			if (shouldDelete(actTime, sessionIDForDestry, appnameForDestry, sdsObj.getFsObj(), sdsObj.getFsObj().getFsBehavior(), sdsObj.getCreaTime()) == true) {
				fsClean							= true;
				if(realDelete == true) {					
					log.debug("SpiritDataStore", "checkStore", "clear FsObj ");
					boolean b = sdsObj.getFsObj().getFileRef().delete();
					if (b == true) {
						sdsObj.setFsObj(null);
					} else {
						log.warn("SpiritDataStore", "checkStore", "unable to clear FsObj :"+sdsObj.getFsObj().getFileRef().getAbsolutePath());
					}
				}
			}
		}
		return memClean && fsClean;
	}
	/**
	 * The rules are checked in order: matching session, then matching application, then age. A
	 * null value on either side skips that rule.
	 */
	private boolean shouldDelete(Long actTime, String sessionIDForDestry, String appnameForDestry        						  , SDSObjBase sdsObj, SDSMemBehavior memBeav, long creaTime) {
		// sessionDestroy
		if (sessionIDForDestry != null  && sdsObj.getSessionID() != null) {
			if (sessionIDForDestry.equals(sdsObj.getSessionID()) == true) {
				log.debug("SpiritDataStore", "shouldDelete", "TRUE for session destroy !");
				return true;
			}
		}
		// appnameDestroy
		if (appnameForDestry != null  && sdsObj.getAppName() != null) {
			if (appnameForDestry.equals(sdsObj.getAppName()) == true) {
				log.debug("SpiritDataStore", "shouldDelete", "TRUE for application destroy !");
				return true;
			}
		}
		
		// check timer
		if (actTime != null && memBeav.getStoreTimerClean() != null) {
			// Age is in milliseconds and the timer is in seconds. With creaTime 1000, actTime
			// 62000 and a 60 s timer, 61000 > 60000, so the part is due.
			if ( (actTime - creaTime)  > memBeav.getStoreTimerClean().getTimeInSeconds()*1000) {
				log.debug("SpiritDataStore", "shouldDelete", "TRUE for timer destroy ! timeInStore '"+((actTime - creaTime)/1000)+".sec',  allowedTimeInStore '"+memBeav.getStoreTimerClean().getTimeInSeconds()+"'");
				return true;
			}
		}
		return false;
	}
	
	// SHARE TO CLUSTER
	// ---------------------------------------------------------------------------------------
	private void shareToCluster(SDSStoreRq rq, STLSoap t) throws Exception {
		t.debug("SDS.shareToCluster: object with ID '"+rq.getStoreID()+"' to area '"+rq.getDataStoreArea().getAreaName()+"', "+rq.getGroupBehavior());
		if (rq.getGroupBehavior() != null && (rq.getGroupBehavior().getUsedGroupBeavior() != GroupDistributionBehavior.groupBeaviorUseNOGroup)) {
			if (rq.getGroupBehavior().getUsedGroupBeavior() == GroupDistributionBehavior.groupBeaviorShareData) {
				((SDSClusterHandler)(HandlerRegistry.getInstance().getHandler("SDSClusterHandler"))).shareSDSDataToCluster(rq, 0, t);
			} else if (rq.getGroupBehavior().getUsedGroupBeavior() == GroupDistributionBehavior.groupBeaviorShareIndex) {
				((SDSClusterHandler)(HandlerRegistry.getInstance().getHandler("SDSClusterHandler"))).shareSDSIndexToCluster(rq, 0, t);
			}
		} else {
			t.debug("SDS.shareToCluster: skip shareToCluster, GroupBehavior == null OR 'groupBehaviorUseNOGroup' is used");
			return;
		}
	}
	
	private int getClusterType(SDSStoreRq rq, STLSoap trans, boolean isFromCluster) {
		int clusterType; 
		boolean isClusterUsed = false;
		
		if(isClusterUsed == false) {
			trans.debug("SDS.getClusterType: isClusterActive=FALSE --> skip shareToCluster");
			return 0;
		} 
		if (rq.getGroupBehavior() == null || rq.getGroupBehavior().getUsedGroupBeavior() == GroupDistributionBehavior.groupBeaviorUseNOGroup) {
			trans.debug("SDS.getClusterType: groupBehavior of SDSStoreRq is null --> skip shareToCluster");
			return 0;
		}
		
		if (isFromCluster) {
			clusterType = 2;
		} else {
			clusterType = 1;
		}
		return clusterType;
	}
	
	/**
	 * Asks the cluster handler for the entry stored at the address recorded in the placeholder.
	 */
	private Object readFromCluster(SDSReadRq rq, SDSClusterEntry entry, STLSoap t) throws Exception {
		t.debug("SDS.readFromCluster: object with ID '"+rq.getStoreID()+"' from area '"+rq.getDataStoreArea().getAreaName()+"'");
		return ((SDSClusterHandler)(HandlerRegistry.getInstance().getHandler("SDSClusterHandler"))).getSDSIndexEntry(rq, entry.getAddress(), 0, t);
	}
	
	/**
	 * Sends the removal to the cluster handler. Callers only do this for entries with a group
	 * behavior.
	 */
	private void removeFromCluster(SDSRemoveRq rq, STLSoap t) throws Exception {
		t.debug("SDS.removeFromCluster: object with ID '"+rq.getStoreID()+"' from area '"+rq.getDataStoreArea().getAreaName()+"'");
		((SDSClusterHandler)(HandlerRegistry.getInstance().getHandler("SDSClusterHandler"))).removeSDSEntry(rq, 0, t);
	}
}
