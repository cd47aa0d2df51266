/*
 * Runs a queue daemon that chooses forward groups to process and claims each group through a
 * shared cache entry. afterInitCS reads queue-wide defaults and the active GroupCfg, QueueError
 * and transaction children. serviceStart then resolves the cache, the DTO database service and a
 * thread pool, so the cache and database accessors work only after start. addGroupsToExecute
 * filters candidates, claims groups and creates GroupThreads, and removeGroupFromExecution
 * releases a claim. The per-group getters fall back to the queue defaults when no GroupCfg
 * matched, and a static map times retries for failed groups.
 */
package com.lanbelor.queue;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectCacheAccess;
import com.lanbelor.cache.access.ObjectMapCacheAccess;
import com.lanbelor.cache.entry.ObjectMapCacheEntry;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterGroup;
import com.lanbelor.codesystem.model.IteratorCOBFilter;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoQueue;
import com.lanbelor.queue.impl.ErrorGroupInfo;
import com.lanbelor.queue.impl.GroupCfg;
import com.lanbelor.queue.impl.GroupThread;
import com.lanbelor.queue.impl.QueueError;
import com.lanbelor.queue.impl.QueueErrorStatusDef;
import com.lanbelor.sfsbuffer.SBaseUtil;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.daemon.SusiDaemon;
import com.lanbelor.susi.core.service.daemon.SusiDaemonHandler;
import com.lanbelor.susi.core.service.threadpool.SusiThreadPool;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.db.FQDBAccess;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.susi.DtoDSService;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.LatencyUtils.LatencyStats;

public class SpiritQueue extends SusiDaemon {

	/**
	 * The two accepted values of the successDBUpdate attribute; afterInitCS parses it with
	 * valueOf, so any other configured string throws IllegalArgumentException there.
	 */
	public enum SUCCESS_DB_HANDLING { remove, passivate };
	
	public SpiritQueue() {
		
	}
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * May stay null after serviceStart, because it is resolved without the NN variant; cacheNN and
	 * cacheNNObject then throw SException.
	 */
	private SusiBaseCacheProvider queueCache = null;
	
	/**
	 * Resolved in serviceStart; dbServiceNN still checks for null in case it is called before
	 * start.
	 */
	private DtoDSService ds = null;
	/**
	 * Regular expression that each candidate group name must match completely (String.matches);
	 * the default is ".*".
	 */
	private String groupFilter = null;
	private SusiThreadPool threadPool = null;
	private int fetchCount = 0;
	private int maxCount = 0;
	private int shutdownTimeout = 0;
	private boolean useLocalHostFilter = false;
	/**
	 * Claimed group threads keyed by cache name, written only inside the synchronized add and
	 * remove methods; selectedGroups() returns this same map instance.
	 */
	private Map<String,GroupThread> selectedGroups = new HashMap<String,GroupThread>();
	/**
	 * Set by serviceStop and never reset in this class.
	 */
	private boolean stopped = false;
	private boolean updateStarted=false;
	private boolean updateStopped=false;
	private boolean reRunGroup = true;
	private ThreadMXBean thbean = ManagementFactory.getThreadMXBean();
	private MemoryMXBean mmbean = ManagementFactory.getMemoryMXBean();
	 /**
	  * Thread count from the previous logThreads call; zero means there is no earlier sample, so
	  * no growth figure is logged.
	  */
	 private long lastThreadCnt = 0;
	 
	LatencyStats latencyStats = new LatencyStats();
	/**
	 * Keys are used as regular expressions against group names; when several keys match, the map's
	 * iteration order decides which config wins.
	 */
	private Map<String, GroupCfg> groupCfgs = null;
	private List<QueueError> queueErrors = null;
	private SUCCESS_DB_HANDLING successDBUpdate = null;
	private QueueErrorStatusDef.QueueErrorDef queueErrorHandling = null;
	private boolean useFirstException = false;
	private int maxDtoErrorLength=0;
	private int maxRetry = 0;
	private String[] retryTimeLine = null;
	/**
	 * Static, so every SpiritQueue in the JVM shares it; every access in this class synchronizes
	 * on the map itself.
	 */
	private static HashMap<String, ErrorGroupInfo> errorGroups = new HashMap<String, ErrorGroupInfo>();
	private List<SusiTransaction> queueTransactions = null;
	/**
	 * Reads the defaults, for example fetchCount 100, maxRetry 10, maxDtoErrorLength 512, maxCount
	 * 10000, shutdownTimeout 60 (used as seconds in serviceStop) and retryTimeLine "10,30,60,120".
	 * Both valueOf calls throw on unknown names.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		groupFilter = getAttrVal("groupFilter", ".*");
		fetchCount = getAttrValInt("fetchCount",100);
		maxRetry = getAttrValInt("maxRetry",10);		
		maxDtoErrorLength = getAttrValInt("maxDtoErrorLength",512);		
		maxCount = getAttrValInt("maxCount",10000);
		shutdownTimeout  = getAttrValInt("shutdownTimeout",60);
		useLocalHostFilter = getAttrValBool("useLocalHostFilter",false);
		updateStarted = getAttrValBool("updateStarted",true);
		updateStopped = getAttrValBool("updateStopped",true);
		reRunGroup = getAttrValBool("reRunGroup",true);
		// Only active children of class GroupCfg qualify; the same active-and-class filter picks
		// the QueueError children and the transactions under the queueTransactions child.
		groupCfgs = new IteratorCOBFilter(new COBIteratorFilterGroup(new COBIteratorFilter[]{new COBIteratorFilterActive(),new COBIteratorFilterClass(GroupCfg.class)}),getChilds()).getKeyMap(false);
		successDBUpdate = SUCCESS_DB_HANDLING.valueOf(getAttrVal("successDBUpdate", SUCCESS_DB_HANDLING.passivate.name()));		
		queueErrorHandling = QueueErrorStatusDef.QueueErrorDef.valueOf(getAttrVal("queueErrorHandling", QueueErrorStatusDef.QueueErrorDef.ERROR_BLOCKING.name()));		
		useFirstException = getAttrValBool("useFirstException",false);
		retryTimeLine =getAttrValStrgA("retryTimeLine","10,30,60,120");
		queueErrors = new IteratorCOBFilter(new COBIteratorFilterGroup(new COBIteratorFilter[]{new COBIteratorFilterActive(),new COBIteratorFilterClass(QueueError.class)}),getChilds()).getList();
		queueTransactions = new IteratorCOBFilter(new COBIteratorFilterGroup(new COBIteratorFilter[]{new COBIteratorFilterActive(),new COBIteratorFilterClass(SusiTransaction.class)}),getCINotNull("queueTransactions").getChilds()).getList();

	};
	
	/**
	 * Resolves the cache, the database service and the thread pool before calling
	 * super.serviceStart, so the accessors below have them once the base start runs. QueueCache is
	 * optional, while the other two use the NN lookups.
	 */
	@Override
	protected void serviceStart(STL l) throws Throwable {
		l.info("start SpiritQueue :"+buildCfgHierarchyInfo());
		queueCache = (SusiBaseCacheProvider) filter().resolveHierarchical("QueueCache");
		ds = (DtoDSService) filter().resolveHierarchicalNN("QueueDtoService");
		threadPool = (SusiThreadPool) filter().resolveHierarchicalNN(new COBIteratorFilterClass(SusiThreadPool.class));
		super.serviceStart(l);
		l.info("SpiritQueue :"+buildCfgHierarchyInfo()+", started");
	}

	/**
	 * Marks the queue stopped first, then notifies and unregisters each handler, then shuts the
	 * thread pool down and waits before the base stop.
	 */
	@Override
	protected void serviceStop(STL l) throws Throwable {
		stopped = true;
		l.info("stop SpiritQueue :"+buildCfgHierarchyInfo());

		// Iterates a copy because each handler is removed inside the loop.
		List<SusiDaemonHandler<?>> ll = new ArrayList<SusiDaemonHandler<?>>();
		ll.addAll(getNotifyHandler());
		for(SusiDaemonHandler<?> handler:ll) {
			l.trace(""+getKey()+" notfiy daemonStopped for handler :"+handler.hashCode());
			handler.daemonStopped(this, l);
			removeNotifyHandler(handler, l);
		}

		l.debug("SpiritQueue initiate threadPool shutdown");
		 if (threadPool() != null) {
	         // Stops the pool from taking new work; awaitTermination below waits for running work
	         // for at most shutdownTimeout seconds.
	         threadPool().getPool().shutdown();
	     }
		try {
			 l.debug("SpiritQueue threadPool awaitTermination");
			 if (threadPool() != null) {
				 threadPool().getPool().awaitTermination(getShutdownTimeout(), TimeUnit.SECONDS);
			 }
		} catch (InterruptedException e) {
			// An interrupt is only logged, and stopping carries on to super.serviceStop.
			l.error(e);
		}
		 l.debug("SpiritQueue threadPool down");
		super.serviceStop(l);
	}

	
	
	public boolean isStopped() {
		return stopped;
	}

	protected void startRun(STL stl) {
		logThreads(stl);
	}

	@Override
	public void runTask() {
		super.runTask();
	}

	/**
	 * The anonymous subclass uses the empty constructor, so actDto, queue and queueApp all start
	 * null.
	 */
	protected SusiTransactionData getTransactionInstance(STL stl) {
		return new QueueTransactionData() {};
	}

	
	
	public int getMaxDtoErrorLength() {
		return maxDtoErrorLength;
	}
	

	public boolean useFirstException() {
		return useFirstException;
	}

	

	/**
	 * Builds one debug line with the started, current and peak thread counts, the change since the
	 * last call, and heap used, committed, init and max. Example: a previous sample of 40 and a
	 * current count of 43 give ", growth:+3"; a current count of 38 gives ", growth:-2".
	 * Synchronized because lastThreadCnt briefly holds the delta before it is overwritten with the
	 * current count.
	 */
	public synchronized void logThreads(STL stl) {
		
		String threadGrowing = "";
		if(lastThreadCnt>0) {
			lastThreadCnt = thbean.getThreadCount()-lastThreadCnt;
			if(lastThreadCnt>0)
				threadGrowing = ", growth:+"+lastThreadCnt;
			else
				threadGrowing = ", growth:"+lastThreadCnt;
		}
		
		lastThreadCnt = thbean.getThreadCount();
		String s = "Threads started '"+thbean.getTotalStartedThreadCount()+"' actCnt:"+thbean.getThreadCount()+", peakCnt:"+thbean.getPeakThreadCount()+""+threadGrowing;
				
		MemoryUsage hU = mmbean.getHeapMemoryUsage();
		// MemoryUsage.getMax returns -1 when no maximum is defined, and that value goes to the
		// formatter unchanged.
		s+=", Memory heap used '"+SBaseUtil.toSizeUnitString(hU.getUsed())+"' committed :"+SBaseUtil.toSizeUnitString(hU.getCommitted())+", init :"+SBaseUtil.toSizeUnitString(hU.getInit())+", max :"+SBaseUtil.toSizeUnitString(hU.getMax())+"]";
		stl.debug(s);
	}
	/**
	 * evaluates state/health of given sub service
	 * @param service sub service on which the state/health has to be evaluated or NULL for overall state/health of this service
	 * @param stl to be used for logging
	 * @return health information of SusiService 
	 */
	@Override
	public SusiBaseServiceImpl.StatusAliveRsp alive(STL stl, SusiService service) throws SException {
		stl.debug("received alive trigger for :" + getKey());
		return super.alive(stl, service);
	}

	/**
	 * Throws SException with QueueCacheError when no database service was resolved, for example
	 * before serviceStart.
	 */
	public DtoDSService dbServiceNN(STL stl) throws SException {
		if (ds == null) {
			throw new SException(SExceptionInfoQueue.QueueCacheError, "no DtoDSService configured with key 'QueueDtoService'", 
					buildCfgHierarchyInfo());
		}
		return ds;
	}


	/**
	 * Builds a new DtoConnect and FQDBAccess on every call; nothing is kept here.
	 */
	public FQDBAccess dbAccess(STL stl) throws SException {
		DtoConnect c = new DtoConnect(dbServiceNN(stl),stl);
		FQDBAccess db = new FQDBAccess(c);
		return db;
	}


	public SusiThreadPool threadPool() {
		return threadPool;
	}
	 
	/**
	 * Returns a new map-entry accessor over queueCache on each call; cacheNNObject does the same
	 * with ObjectCacheAccess.
	 */
	public ObjectMapCacheAccess cacheNN(STL stl) throws SException {
		if (queueCache == null) {
			throw new SException(SExceptionInfoQueue.QueueCacheError, "no SusiBaseCacheProvider configured with key 'QueueCache'", 
					buildCfgHierarchyInfo());
		}
		return new ObjectMapCacheAccess(stl, queueCache);
	}

	public ObjectCacheAccess cacheNNObject(STL stl) throws SException {
		if (queueCache == null) {
			throw new SException(SExceptionInfoQueue.QueueCacheError, "no SusiBaseCacheProvider configured with key 'QueueCache'", 
					buildCfgHierarchyInfo());
		}
		return new ObjectCacheAccess(stl, queueCache);
	}
	
	/**
	 * Each candidate passes three gates: its group must match groupFilter; it must not be a
	 * waiting error group (an expired entry is removed from errorGroups during this check); and no
	 * "FqGr_" cache entry may exist for it. The method lock serializes callers on this queue,
	 * while the addId read-back covers competition through the cache.
	 */
	public synchronized void addGroupsToExecute(List<ForwardDto> groups,QueueTransactionInstance trans) throws SException {
		
		STL stl = trans.stl();
		ObjectMapCacheAccess cache = cacheNN(stl);
		stl.startPart(getClass(),"addGroupsToExecute");
		
		try {
			stl.debug("found "+groups.size()+", potential thread groups");
			int added = 0;
			for(ForwardDto group:groups) {
				stl.trace("handle group :"+group.getForwardGroup());
				
				if(!group.getForwardGroup().matches(getGroupFilter())) {
					stl.debug("group :"+group.getForwardGroup()+" does not match groupFilter :"+getGroupFilter()+" - ignore group");
					continue;
				}
				if(isErrorGroup(group.getForwardGroup(), true, null, stl)) {
					stl.debug("group :"+group.getForwardGroup()+" is an ERROR GROUP - ignore group");
					continue;
				}

				// try to acquire a lock for the group execution
				String groupName = "FqGr_"+group.getForwardGroup();

				
				@SuppressWarnings("unchecked")
				Map<String, Object> groupMap = (Map<String, Object>) cache.get(groupName);
				if(groupMap != null) {
					stl.info("is a running group - do not restart - group :"+groupName);
					
				} else {
					stl.trace("no group '"+groupName+"' found - try to acquire LOCK for group");
					groupMap = new HashMap<String, Object>();
					// The random id marks this attempt: after the add, the entry is read back and
					// its addId compared. If another participant's entry is the one stored, the
					// ids differ and the group is skipped.
					String addId = UUID.randomUUID().toString();
					groupMap.put("addId", addId);
					groupMap.put("addTime", new Date());
					groupMap.put("stlId", stl.getID().value());
					cache.add(new ObjectMapCacheEntry(groupName, groupMap));
					
					groupMap = (Map<String, Object>) cache.get(groupName);
					if(!groupMap.get("addId").equals(addId)) {
						stl.notice("unable to add group - missed to acquire LOCK for group '"+groupName+"' while adding to :"+cache.cacheKey());
						if(stl.shouldLog().debug()) 
							stl.debug("group execution battle winner - groupMap :"+groupMap);
						
						continue;
					}
					
					if(stl.shouldLog().trace())
						stl.trace("won the group execution battle - groupMap :"+groupMap);
					
					
					// now with LOCK
					Iterator<String> groupCfgKeys = groupCfgs.keySet().iterator();
					// Stays null when no key matches, and the per-group getters then return the
					// queue defaults.
					GroupCfg grCfg = null;
					while(groupCfgKeys.hasNext()) {
						String regEx = groupCfgKeys.next();
						if(group.getForwardGroup().matches(regEx)) {
							grCfg = groupCfgs.get(regEx);
							stl.debug("found matching group cfg '"+grCfg.buildCfgHierarchyInfo()+"' for group :"+group.getForwardGroup());
							break;
						}
					}
					
					GroupThread gth = new GroupThread(groupName,groupMap,grCfg,trans);
					// Registered in both the queue-wide map and the transaction's map; the
					// GroupThread is created here but not started.
					selectedGroups.put(groupName, gth);
					trans.getActualSelectedGroups().put(groupName, gth);
					
					added++;
				}
			}
			
			stl.info("found "+groups.size()+", potential thread groups - selected '"+added+"' out of it");
		} finally {
			stl.stopActPart();
		}
	}

	/**
	 * groupName must be the "FqGr_"-prefixed cache name. Removing it frees the claim so a later
	 * addGroupsToExecute can claim the group again.
	 */
	public synchronized void removeGroupFromExecution(String groupName,STL stl) throws SException {
		ObjectMapCacheAccess cache = cacheNN(stl);
		stl.startPart(getClass(),"removeGroupFromExecution");
		cache.remove(groupName);
		selectedGroups.remove(groupName);
		stl.debug("removed group from execution :"+groupName);
		stl.stopActPart();
	}
	
	
	/**
	 * Records through this queue's monitor, so concurrent callers update latencyStats one at a
	 * time.
	 */
	public synchronized void recordStat(long latency) {
		latencyStats.recordLatency(latency);
	}
	
	public Map<String, GroupThread> selectedGroups() {
		return selectedGroups;
	}
	
	
	public int getShutdownTimeout() {
		return shutdownTimeout;
	}

	public String getGroupFilter() {
		return groupFilter;
	}

	/**
	 * Each getter below returns the matched GroupCfg's value, or the queue-wide default from
	 * afterInitCS when cfg is null.
	 */
	public int getMaxCount(GroupCfg cfg) {
		return cfg!=null?cfg.getMaxCount():maxCount;
	}

	public int getFetchCount(GroupCfg cfg) {
		return cfg!=null?cfg.getFetchCount():fetchCount;
	}

	public boolean isUseLocalHostFilter(GroupCfg cfg) {
		return cfg!=null?cfg.isUseLocalHostFilter():useLocalHostFilter;
	}
	
	public boolean isUpdateStarted(GroupCfg cfg) {
		return cfg!=null?cfg.isUpdateStarted():updateStarted;
	}

	public boolean isUpdateStopped(GroupCfg cfg) {
		return cfg!=null?cfg.isUpdateStopped():updateStopped;
	}
	
	public boolean isReRunGroup(GroupCfg cfg) {
		return cfg!=null?cfg.isReRunGroup():reRunGroup;
	}

	public SUCCESS_DB_HANDLING getSuccessDBUpdate(GroupCfg cfg) {
		return cfg!=null?cfg.getSuccessDBUpdate():successDBUpdate;
	}

	public int getMaxRetry(GroupCfg cfg) {
		return cfg!=null?cfg.getMaxRetry():maxRetry;
	}

	public String[] getRetryTimeLine(GroupCfg cfg) {
		return cfg!=null?cfg.getRetryTimeLine():retryTimeLine;
	}

	public QueueErrorStatusDef.QueueErrorDef getQueueErrorHandling(GroupCfg cfg) {
		return cfg!=null?cfg.getQueueErrorHandling():queueErrorHandling;
	}

	public List<SusiTransaction> getQueueTransactions(GroupCfg cfg) {
		return cfg!=null?cfg.getQueueTransactions():queueTransactions;
	}
	
	public List<QueueError> getQueueErrors() {
		return queueErrors;
	}

	/**
	 * adds a Group to the errorGroups map
	 * 
	 */
	public void addErrorGroups(ForwardDto dto, long lastError) {
		
		// Replaces any earlier entry for the group; ErrorGroupInfo gets the record's retry count,
		// the error time and the queue-wide retryTimeLine, never a GroupCfg one.
		synchronized (errorGroups) {
			errorGroups.put(dto.getForwardGroup(),new ErrorGroupInfo(dto.getRetry(),lastError,retryTimeLine));
		}
	}
	


	/**
	 * checks if a group is in the errorGroups map
	 */
	public boolean containsErrorGroup(String group) {
		synchronized (errorGroups) {
			return errorGroups.containsKey(group);			
		}
	}
	
	/**
	 * checks if a group is still an error group, that means its next retry time has not been reached yet
	 */
	public boolean isErrorGroup(String group,boolean remNotLongerErrGr, ErrorGroupInfo errGr,STL stl) {
		// A null group throws at once. Otherwise the passed info is used, or the group is looked
		// up. Example: a nextRetry 5 s ahead returns true; one 1 s past returns false and removes
		// the entry only when remNotLongerErrGr is set.
		if(group == null) {
			throw new IllegalArgumentException("ForwardGroup from DB is null");
		}
			
		synchronized (errorGroups) {
			ErrorGroupInfo errGrInfo = errGr;
			if(errGrInfo == null) {
				errGrInfo = errorGroups.get(group);
			}
			
			if(errGrInfo == null) {
				stl.debug("isErrorGroup (FALSE) '"+group+"' group NOT FOUND in errorGroups !! NO ERROR GROUP !! , errorGroups: " + errorGroups);
				return false;
			} else {
				long actTime = System.currentTimeMillis();
				if(errGrInfo.getNextRetry() <= actTime) {
					stl.debug("isErrorGroup (FALSE) '"+group+"' IS NOT longer an error group !! NO ERROR GROUP !! , retry: " + errGrInfo.getActRetry()+", errAgo :"+(actTime-errGrInfo.getLastError())/1000+".sec"+" , nextTry :"+(errGrInfo.getNextRetry()-actTime)/1000+".sec");

					if(remNotLongerErrGr) {
						errorGroups.remove(group);
					}
					return false;
				} else {
					stl.debug("isErrorGroup (TRUE) '"+group+"' IS an error group !! ERROR GROUP FOUND !! , retry: " + errGrInfo.getActRetry()+", errAgo :"+(actTime-errGrInfo.getLastError())/1000+".sec"+" , nextTry :"+(errGrInfo.getNextRetry()-actTime)/1000+".sec");

					return true;
				}
			}
		}
	}
	

	
	
	/**
	 * Collects the expired groups during the scan and removes them afterwards, so the keySet
	 * iterator is not changed mid-loop; that is why isErrorGroup is called with false. Entering
	 * synchronized(errorGroups) again inside isErrorGroup works because Java monitors are
	 * reentrant.
	 */
	public void checkErrorGroups(STL stl) {
		synchronized (errorGroups) {
			stl.debug("checkErrorGroups, errorGroups: " + errorGroups);
			Iterator it = errorGroups.keySet().iterator();
			@SuppressWarnings("unused")
			long actTime = System.currentTimeMillis();
			@SuppressWarnings("unchecked")
			ArrayList listRem=new ArrayList();
			
			while(it.hasNext()){
				String gr = (String) it.next();
				if(!isErrorGroup(gr,false,null,stl)) {
					listRem.add(gr);
				}
			}
			
			for(int i=0;i<listRem.size();i++) {
				errorGroups.remove(listRem.get(i));
			}
		}
	}	

}
