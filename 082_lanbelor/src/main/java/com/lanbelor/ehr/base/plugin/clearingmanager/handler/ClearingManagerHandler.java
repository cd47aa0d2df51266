/*
 * Serves a clearing workflow for patient duplicates and forward-queue reviews: each public
 * operation is an executor object that forwards to a private method, which queries or changes data
 * through the session's duplicate-management and forward-queue plugins or through the review
 * service at the configured endpoint. Reads that need several plugin queries build one Callable
 * per query and run them together on a short-lived fixed thread pool with invokeAll. They then
 * read the futures back by position, so the order in which callables are added fixes which
 * response field each future fills. Most failures are logged to the STLSoap trace and turned into
 * an error flag or status code on the response rather than thrown. Review queries and
 * clearing-action runs share the review-update path, which moves a review to DONE once its
 * forward-queue context has no entries left.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.handler;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.ClearingManagerEBPCfg;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.DuplicateOrigin;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.DuplicateType;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.ExecuteClearingActionStatus;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.NZStatus;
import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingAction;
import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingTypesList;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.DuplicateManagement2EBPAccess;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.DuplicateManagementEBPCreator;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMng2PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.ForwardQueueEBPAccess;
import com.lanbelor.ehr.base.plugin.forwardqueue.ForwardQueueEBPCreator;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueClearingFilterQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueClearingFilterQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDeleteRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueRetryRq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryMode;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.lanbelor.fq.review.client.FQReviewConsumer;
import com.lanbelor.fq.review.client.ReviewHolder;
import com.lanbelor.hl7v3.ws.common.RoleStatusNormal;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Each executor field below is built once per handler instance and handed out by a public
 * accessor; configuration is read through getCfg() and plugins and the user through getSession()
 * at call time, not kept in fields.
 */
public class ClearingManagerHandler extends EhrBasePluginHandler<ClearingManagerEBPCfg> {
	
	public static final String HANDLER_NAME = 	"ClearingManagerHandler";
	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	public static final String GET_DOMAINS = 	"getDomains";
	/**
	 * Builds the response from configuration and the session user only; an exception from
	 * getAllowedDomains, such as a user without an organisation OID, propagates out unchanged.
	 */
	private GetDomainsRsp _getDomains(GetDomainsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		GetDomainsRsp rsp = null;
		
		t.info("getDomains: Start to process");
		
		ClearingManagerEBPCfg config = 	getCfg();	
		
		rsp = new GetDomainsRsp();	
		rsp.setRegionalDomain(config.getEhrDomains().getRegionalDomain().reCreate());
		
		ArrayList<Domain> domainsAllowed = getAllowedDomains(config, t);
		ArrayList<Domain> domainsAllowedRecreated = new ArrayList<Domain>(0);
		// A null or empty allowed list yields an empty list in the response, not null.
		if (domainsAllowed != null && !domainsAllowed.isEmpty()) {
			for (Domain domain: domainsAllowed)
				domainsAllowedRecreated.add(domain.reCreate());
		}
		t.info("Allowed domains: "+domainsAllowedRecreated);
		
		Domains searchDomains = config.getSearchDomains();
		ArrayList<Domain> searchDomainsRecreated = new ArrayList<Domain>(0);
		// With no configured search domains the response would carry an empty list, but in that
		// case the getAllowedDomains call above has already thrown, since it requires search
		// domains.
		if (searchDomains != null && !searchDomains.list().isEmpty()) {
			for (Domain domain: searchDomains.list())
				searchDomainsRecreated.add(domain.reCreate());
		}
		
		
		ClearingTypesList clearingTypesList = config.getClearingTypesList().createClone();
		
		// A missing or empty clearing type list is only reported as a notice; the response still
		// carries whatever createClone returned.
		if (clearingTypesList == null || clearingTypesList.getClearingTypes() == null || clearingTypesList.getClearingTypes().isEmpty())
			t.notice("No Clearing Types found");

		rsp.setDomains(searchDomainsRecreated);
		rsp.setClearingTypesList(clearingTypesList);
		rsp.setAllowedDomains(domainsAllowedRecreated);
	
		return rsp;
	}
	/**
	 * Adapter exposing getDomains under GET_DOMAINS; the overload without a connection context
	 * passes null through to the worker method, and the other SHandlerExecRspRq fields follow the
	 * same pattern.
	 */
	private SHandlerExecRspRq<GetDomainsRsp, GetDomainsRq> getDomainsExec = new SHandlerExecRspRq<GetDomainsRsp, GetDomainsRq>(this, GET_DOMAINS) {
		@Override
		protected GetDomainsRsp exec(GetDomainsRq rq, STLSoap t) throws Exception {
			return _getDomains(rq, null, t);
		}
		@Override
		protected GetDomainsRsp exec(GetDomainsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)throws Exception {
			return _getDomains(rq, connectionContext, t);
		}
	};
	public SHandlerExecRspRq<GetDomainsRsp, GetDomainsRq> getDomainsExec() {
		return getDomainsExec;
	}
	
	private static final String GET_DUPLICATE_ORIGINS = 	"getDuplicateOrigins";
	private SHandlerExecRspRq<DuplicateOriginRsp, DuplicateOriginRq> _getDuplicateOriginsExec = new SHandlerExecRspRq<DuplicateOriginRsp, DuplicateOriginRq>(this, GET_DUPLICATE_ORIGINS) {
		@Override
		protected DuplicateOriginRsp exec(DuplicateOriginRq rq, STLSoap t) throws Exception {
			return _getDuplicateOrigins(rq, null, t);
		}
		@Override
		protected DuplicateOriginRsp exec(DuplicateOriginRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)throws Exception {
			return _getDuplicateOrigins(rq, connectionContext, t);
		}
	};
	public SHandlerExecRspRq<DuplicateOriginRsp, DuplicateOriginRq> getDuplicateOriginsExec() {
		return _getDuplicateOriginsExec;
	}
	/**
	 * Runs one or two duplicate-management queries in parallel depending on the duplicate type:
	 * ALL queries the MRGPAT mode, stored as the local response, and the DBLPAT mode, stored as
	 * the remote response; LOCAL runs only the first, any other type only the second. Interruption
	 * or a failing query sets the error flag instead of being thrown.
	 */
	private DuplicateOriginRsp _getDuplicateOrigins(DuplicateOriginRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		DuplicateOriginRsp rsp = new DuplicateOriginRsp();	
		// Four threads, more than the at most two callables built below, so every query starts at
		// once.
		ExecutorService executorService = Executors.newFixedThreadPool(4);
		List<Callable<DblMngQueryRsp>> callables = new ArrayList<Callable<DblMngQueryRsp>>();
		
		// rq.getDuplicateType() must be non-null, since equals is called on it.
		if (rq.getDuplicateType().equals(DuplicateType.ALL)) {
			callables.add(createDuplicateOriginsCallable(rq, DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_MRGPAT, connectionContext, t));
			callables.add(createDuplicateOriginsCallable(rq, DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_DBLPAT, connectionContext, t));
		} else if (rq.getDuplicateType().equals(DuplicateType.LOCAL)) {
			callables.add(createDuplicateOriginsCallable(rq, DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_MRGPAT, connectionContext, t));
		} else {
			callables.add(createDuplicateOriginsCallable(rq, DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_DBLPAT, connectionContext, t));
		}		
		
		List<Future<DblMngQueryRsp>> futures = new ArrayList<Future<DblMngQueryRsp>>();
		
		try {
			// invokeAll blocks until every callable has finished and returns futures in the order
			// of the callables list, which the index lookups below depend on.
			futures = executorService.invokeAll(callables);
		} catch (InterruptedException e) {
			t.error(e.getMessage(), e);
			
			rsp.setError(true);
		}	
		
		try {
			// This branch must mirror the one that built the callables: for ALL, index 0 is the
			// MRGPAT query and index 1 the DBLPAT query.
			if (rq.getDuplicateType().equals(DuplicateType.ALL)) {
				rsp.setLocalPatientRsp(futures.get(0).get());
				rsp.setRemotePatientRsp(futures.get(1).get());
			} else if (rq.getDuplicateType().equals(DuplicateType.LOCAL)) {
				rsp.setLocalPatientRsp(futures.get(0).get());
			} else {				
				rsp.setRemotePatientRsp(futures.get(0).get());
			}
		} catch (InterruptedException | ExecutionException e) {
			t.error(e.getMessage(), e);
			
			rsp.setError(true);
		}
		
		// One pool is created per request; shutdown lets its threads end once they are idle.
		executorService.shutdown();
		
		return rsp;
	}
	/**
	 * Only the logging runs now, inside the trace part; the query itself runs later on a pool
	 * thread, after stopActPart has closed the part, using the captured request, mode and
	 * connection context.
	 */
	private Callable<DblMngQueryRsp> createDuplicateOriginsCallable(
			DuplicateOriginRq rq,
			DblMngQueryMode type, 
			EhrBasePluginConnectionContext connectionContext, STLSoap t) {
		Callable<DblMngQueryRsp> callback = null;
		
		t.startPart(this.getClass(), "createDuplicateOriginsCallable");
		try {
			t.info(new STLContentObjToString(rq, "DuplicateOrigin-RQ"));
			t.info("QueryMode: " + type.toString()+" - "+type.ordinal());	
			
			callback = new Callable<DblMngQueryRsp>() {
				@Override
				public DblMngQueryRsp call() throws Exception {
					DblMngQueryRq request = new DblMngQueryRq();
					
					request.setRequestData(rq.getPatient());
					// Start and end dates are rendered as fourteen-digit year-to-second strings;
					// Joda's DateTime built from an instant uses the JVM default time zone.
					DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmss");
					request.setDblMngStartDate(new DateTime(rq.getStartDate()).toString(formatter));
					request.setDblMngEndDate(new DateTime(rq.getEndDate()).toString(formatter));
					
					// A null status leaves the request without a status filter; otherwise the text
					// is lower-cased before RoleStatusNormal.fromValue, so the client's letter
					// case does not matter as long as the lower-case form is a valid value.
					if (rq.getDuplicateStatus() != null)
						request.setDuplicateStatus(RoleStatusNormal.fromValue(rq.getDuplicateStatus().toLowerCase()));
					
					request.setPotentialDuplicateType(type);
					
					DblMngQueryRsp duplicateResponse = new DblMngQueryRsp();
					
					String stlThreadName = "Thread-"+ type.toString();
					
					// The reverse flag only switches which plugin query runs; both receive the
					// same request object.
					if(rq.isReverse())
					{
						duplicateResponse = ((DuplicateManagement2EBPAccess)getSession().getPluginAccess(DuplicateManagementEBPCreator.PLUGIN_NAME)).queryRVRPotentialDuplicatePatients(
								request, connectionContext, t);
					} else {
					
						duplicateResponse = ((DuplicateManagement2EBPAccess)getSession().getPluginAccess(DuplicateManagementEBPCreator.PLUGIN_NAME)).queryPotentialDuplicatePatients(
								request, connectionContext, t);
					}
					
					return duplicateResponse;
				}
			};
			
		} finally {
			t.stopActPart();
		}
		
		return callback;
	}
	
	public static final String GET_DUPLICATES_AND_LINKGROUP = 	"getDuplicatesAndLinkgroup";
	private SHandlerExecRspRq<DuplicatesAndLinkgroupRsp, DuplicatesAndLinkgroupRq> _getDuplicatesAndLinkgroupExec = new SHandlerExecRspRq<DuplicatesAndLinkgroupRsp, DuplicatesAndLinkgroupRq>(this, GET_DUPLICATES_AND_LINKGROUP) {
		@Override
		protected DuplicatesAndLinkgroupRsp exec(DuplicatesAndLinkgroupRq rq, STLSoap t) throws Exception {
			return _getDuplicatesAndLinkgroup(rq, null, t);
		}
		@Override
		protected DuplicatesAndLinkgroupRsp exec(DuplicatesAndLinkgroupRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)throws Exception {
			return _getDuplicatesAndLinkgroup(rq, connectionContext, t);
		}
	};
	public SHandlerExecRspRq<DuplicatesAndLinkgroupRsp, DuplicatesAndLinkgroupRq> getDuplicatesAndLinkgroupExec() {
		return _getDuplicatesAndLinkgroupExec;
	}
	/**
	 * Combines up to two duplicate queries, split by status, with a linked-patients query for the
	 * same patient. The linkgroup callable is always added last. Example: a null status gives
	 * callables [ACTIVE, TERMINATED, linkgroup]; a status equal to
	 * RoleStatusNormal.ACTIVE.toString() gives [ACTIVE, linkgroup]; any other non-null text gives
	 * [TERMINATED, linkgroup].
	 */
	private DuplicatesAndLinkgroupRsp _getDuplicatesAndLinkgroup(DuplicatesAndLinkgroupRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		DuplicatesAndLinkgroupRsp rsp = new DuplicatesAndLinkgroupRsp();	
		// Two threads for up to three callables: in the null-status case one task waits for a free
		// thread, and invokeAll still returns only after all three are done.
		ExecutorService executorService = Executors.newFixedThreadPool(2);
		List<Callable<DblMngQueryRsp>> callables = new ArrayList<Callable<DblMngQueryRsp>>();
		
		DblMngQueryMode dblmngQueryMode = null;
		
		// For reverse requests the mode stays null, and createDuplicatesCallable then leaves the
		// potential-duplicate type unset on the plugin request.
		if(!rq.isReverse())
		{
			// The assert runs only when the JVM has assertions enabled; without them any type
			// other than LOCAL falls through to the DBLPAT mode.
			assert (rq.getDuplicateType().equals(DuplicateType.LOCAL) || rq.getDuplicateType().equals(DuplicateType.REMOTE)) : "DUPLICATE TYPE MUST BE LOCAL OR REMOTE AT THIS POINT!";
			
			if (rq.getDuplicateType().equals(DuplicateType.LOCAL)) {
				dblmngQueryMode = DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_MRGPAT;
			} else {
				dblmngQueryMode = DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_DBLPAT;
			}
		}
		
		// Decide which duplicates to query and add callable depending on what the user has selected
		if (rq.getDuplicateStatus() == null) {
			
			t.info("Search for status: ALL DUPLICATES");
			callables.add(createDuplicatesCallable(rq, dblmngQueryMode, RoleStatusNormal.ACTIVE, connectionContext, t));
			callables.add(createDuplicatesCallable(rq, dblmngQueryMode, RoleStatusNormal.TERMINATED, connectionContext, t));
			
		} else if (rq.getDuplicateStatus().equals(RoleStatusNormal.ACTIVE.toString())) {
			t.info("Search for status: ACTIVE DUPLICATES");
			callables.add(createDuplicatesCallable(rq, dblmngQueryMode, RoleStatusNormal.ACTIVE, connectionContext, t));
		} else {
			t.info("Search for status: TERMINATED DUPLICATES");
			callables.add(createDuplicatesCallable(rq, dblmngQueryMode, RoleStatusNormal.TERMINATED, connectionContext, t));
		}
		
		callables.add(createLinkgroupCallable(rq, connectionContext, t));
		
		List<Future<DblMngQueryRsp>> futures = new ArrayList<Future<DblMngQueryRsp>>();
		
		try {
			futures = executorService.invokeAll(callables);
		} catch (InterruptedException e) {
			t.error(e.getMessage(), e);
			
			rsp.setError(true);
		}	
		
		try {
			// These branches must mirror the ones that built the callables; otherwise the futures
			// land in the wrong response fields.
			if (rq.getDuplicateStatus() == null) {
				rsp.setActiveDuplicates(futures.get(0).get());
				rsp.setTerminatedDuplicates(futures.get(1).get());
				rsp.setLinkgroup(futures.get(2).get());
			} else if (rq.getDuplicateStatus().equals(RoleStatusNormal.ACTIVE.toString())) {
				rsp.setActiveDuplicates(futures.get(0).get());
				rsp.setLinkgroup(futures.get(1).get());
			} else {				
				rsp.setTerminatedDuplicates(futures.get(0).get());
				rsp.setLinkgroup(futures.get(1).get());
			}
		} catch (InterruptedException | ExecutionException e) {
			t.error(e.getMessage(), e);
			
			rsp.setError(true);
		}
		
		executorService.shutdown();
		
		return rsp;
	}
	/**
	 * Unlike the origin query, here the caller supplies the status as an enum, one callable per
	 * status, and the mode may be null; the query again runs later on a pool thread.
	 */
	private Callable<DblMngQueryRsp> createDuplicatesCallable(
			DuplicatesAndLinkgroupRq rq,			
			DblMngQueryMode type, 
			RoleStatusNormal duplicateStatus, 
			EhrBasePluginConnectionContext connectionContext, STLSoap t) {
		Callable<DblMngQueryRsp> callback = null;
		
		t.startPart(this.getClass(), "createDuplicatesCallable");
		try {
			t.info(new STLContentObjToString(rq, "DuplicatesAndLinkgroup-RQ"));
			if(type != null)
			{
				t.info("QueryMode: " + type.toString()+" - "+type.ordinal());
			} else {
				t.info("QueryMode: " + type);
			}
				
			t.info("DuplicateStatus: " + duplicateStatus.toString()+" - "+duplicateStatus.ordinal());	
			
			callback = new Callable<DblMngQueryRsp>() {
				@Override
				public DblMngQueryRsp call() throws Exception {
					DblMngQueryRq request = new DblMngQueryRq();
					
					request.setRequestData(rq.getPatient());
					// Left unset for reverse requests, where the caller passes a null mode.
					if (type != null) {
					   request.setPotentialDuplicateType(type);
					}
					request.setDuplicateStatus(duplicateStatus);
					
					DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmss");
					
					request.setDblMngStartDate(new DateTime(rq.getStartDate()).toString(formatter));
					request.setDblMngEndDate(new DateTime(rq.getEndDate()).toString(formatter));
					
					DblMngQueryRsp duplicateResponse = new DblMngQueryRsp();
					
					// type is null for reverse queries
					String stlThreadName = "Thread-"+ type;
					
					if(rq.isReverse())
					{
					
					duplicateResponse = ((DuplicateManagement2EBPAccess)getSession().getPluginAccess(DuplicateManagementEBPCreator.PLUGIN_NAME)).queryRVRPotentialDuplicateOfPatient(
							request, connectionContext, t);
					} else {
					
						duplicateResponse = ((DuplicateManagement2EBPAccess)getSession().getPluginAccess(DuplicateManagementEBPCreator.PLUGIN_NAME)).queryPotentialDuplicateOfPatient(
								request, connectionContext, t);
					}
					
					return duplicateResponse;
				}
			};
		} finally {
			t.stopActPart();
		}
		
		return callback;
	}
	/**
	 * The linked-patients query uses only the request's patient; status, mode, dates and the
	 * reverse flag have no effect on it.
	 */
	private Callable<DblMngQueryRsp> createLinkgroupCallable(
			DuplicatesAndLinkgroupRq rq,
			EhrBasePluginConnectionContext connectionContext, STLSoap t) {
		Callable<DblMngQueryRsp> callback = null;
		
		t.startPart(this.getClass(), "createDuplicatesCallable");
		try {
			t.info(new STLContentObjToString(rq, "DuplicatesAndLinkgroup-RQ"));
			
			callback = new Callable<DblMngQueryRsp>() {
				@Override
				public DblMngQueryRsp call() throws Exception {
					DblMngQueryRq request = new DblMngQueryRq();
					
					request.setRequestData(rq.getPatient());
										
					String stlThreadName = "Thread-"+ "createLinkgroupCallable";

					DblMngQueryRsp duplicateResponse = null;

					duplicateResponse = ((DuplicateManagement2EBPAccess)getSession().getPluginAccess(DuplicateManagementEBPCreator.PLUGIN_NAME)).queryLinkedOfPatient(
							request, connectionContext, t);
					
					return duplicateResponse;
				}
			};
		} finally {
			t.stopActPart();
		}
		
		return callback;
	}
	
	public static final String SET_DUPLICATE_STATUS = 	"setDuplicateStatus";
	private SHandlerExecRspRq<SetDuplicateStatusRsp, SetDuplicateStatusRq> _setDuplicateStatusExec = new SHandlerExecRspRq<SetDuplicateStatusRsp, SetDuplicateStatusRq>(this, SET_DUPLICATE_STATUS) {
		@Override
		protected SetDuplicateStatusRsp exec(SetDuplicateStatusRq rq, STLSoap t) throws Exception {
			return _setDuplicateStatus(rq, null, t);
		}
		@Override
		protected SetDuplicateStatusRsp exec(SetDuplicateStatusRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)throws Exception {
			return _setDuplicateStatus(rq, connectionContext, t);
		}
	};
	public SHandlerExecRspRq<SetDuplicateStatusRsp, SetDuplicateStatusRq> setDuplicateStatusExec() {
		return _setDuplicateStatusExec;
	}
	/**
	 * With no linkgroup patient, every origin patient gets the new status in parallel, each paired
	 * with itself as the other patient; per-call responses are discarded and only failures set the
	 * error flag. With a linkgroup patient, one synchronous call pairs the first origin patient
	 * with it and its response is returned. Example: three origin patients and no linkgroup
	 * patient give three calls pairing A-A, B-B and C-C.
	 */
	private SetDuplicateStatusRsp _setDuplicateStatus(SetDuplicateStatusRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		SetDuplicateStatusRsp rsp = new SetDuplicateStatusRsp();	
		// The pool size equals the number of origin patients, so that list must be non-null and
		// non-empty: Executors.newFixedThreadPool rejects a size of zero with
		// IllegalArgumentException.
		ExecutorService executorService = Executors.newFixedThreadPool(rq.getOriginPatients().size());
		
		// LinkgroupPatient is not set -> change the duplicate status of every origin patient
		if (rq.getLinkgroupPatient() == null) {
			List<Callable<DblMngAdministrationRsp>> callables = new ArrayList<Callable<DblMngAdministrationRsp>>();
			
			for (DuplicateOrigin originPatient: rq.getOriginPatients()) {
				// Passing null as the other patient makes the callable use the origin patient on
				// both sides.
				callables.add(createSetDuplicateStatusCallable(originPatient, null, rq.getDuplicateStatus(), connectionContext, t));
			}
			
			List<Future<DblMngAdministrationRsp>> futures = new ArrayList<Future<DblMngAdministrationRsp>>();
			
			try {
				futures = executorService.invokeAll(callables);
			} catch (InterruptedException e) {
				t.error(e.getMessage(), e);
				
				rsp.setError(true);
			}
			
			// Every future is read so that each failing call is noticed; one failure does not stop
			// the loop, so the remaining results are still checked.
			for (Future<DblMngAdministrationRsp> future: futures) {
				try {
					future.get();
				} catch (InterruptedException | ExecutionException e) {
					t.error(e.getMessage(), e);
					
					rsp.setError(true);
				}
			}
		}
		// LinkgroupPatient is set -> change the duplicate status between the first origin patient and the linkgroup patient
		else {
			DblMng2PatAdministrationRq request = new DblMng2PatAdministrationRq();
			 
			EhrPatientClientDto selectedPatient;
			EhrPatientClientDto otherPatient;
			
			// The reverse flag swaps roles: the linkgroup patient becomes the selected patient and
			// the first origin patient becomes the other one.
			if(rq.isReverse())
			{
				selectedPatient = rq.getLinkgroupPatient();
				otherPatient = rq.getOriginPatients().get(0).getPatient();
				
			} else {
				selectedPatient = rq.getOriginPatients().get(0).getPatient();
				otherPatient = rq.getLinkgroupPatient();
			}
			 
			request.setSelectedPatient(selectedPatient);

			request.setOtherPatient(otherPatient);
			
			// rq.getDuplicateStatus() must be non-null here, since toLowerCase is called on it
			// outside the try block.
			request.setPotentialStatus(RoleStatusNormal.fromValue(rq.getDuplicateStatus().toLowerCase()));
			
			// Default response, kept and returned when changeDuplicateStatus throws an
			// EhrException.
			DblMngAdministrationRsp duplicateResponse = new DblMngAdministrationRsp();
			
			try {
				duplicateResponse = ((DuplicateManagement2EBPAccess)getSession().getPluginAccess(DuplicateManagementEBPCreator.PLUGIN_NAME)).changeDuplicateStatus(
						request, connectionContext, t);
			} catch (EhrException e) {
				t.error(e.getMessage(), e);
				
				rsp.setError(true);
			}
			
			rsp.setDblMngAdministrationRsp(duplicateResponse);
		}
		
		executorService.shutdown();
		
		return rsp;
	}
	/**
	 * Captures the origin entry, the optional other patient and the status text; the status is
	 * converted to RoleStatusNormal only when the callable runs, so a value fromValue rejects
	 * fails that task's future, not this method.
	 */
	private Callable<DblMngAdministrationRsp> createSetDuplicateStatusCallable(
			DuplicateOrigin selectedPatient,
			EhrPatientClientDto otherPatient,
			String duplicateStatus, 
			EhrBasePluginConnectionContext connectionContext, STLSoap t) {
		Callable<DblMngAdministrationRsp> callback = null;
		
		t.startPart(this.getClass(), "createSetDuplicateStatusCallable");
		try {
			t.info("Selected patient:");
			t.info(selectedPatient);
			
			t.info("Selected other patient:");
			t.info(otherPatient);
			
			t.info("New duplicate status: " + duplicateStatus);
			
			
			callback = new Callable<DblMngAdministrationRsp>() {
				@Override
				public DblMngAdministrationRsp call() throws Exception {
					DblMng2PatAdministrationRq request = new DblMng2PatAdministrationRq();
					// If no other patient is set -> the origin patient is used as other patient as well
					request.setSelectedPatient(selectedPatient.getPatient());
					
					if(otherPatient == null) {
						request.setOtherPatient(selectedPatient.getPatient());
					} else {
						request.setOtherPatient(otherPatient);
					}
					
					request.setPotentialStatus(RoleStatusNormal.fromValue(duplicateStatus.toLowerCase()));
					
					String stlThreadName = "Thread-"+ duplicateStatus;
					
					DblMngAdministrationRsp changeDuplicateStatusRsp = null;
					
					changeDuplicateStatusRsp = ((DuplicateManagement2EBPAccess)getSession().getPluginAccess(DuplicateManagementEBPCreator.PLUGIN_NAME)).changeDuplicateStatus(
							request, connectionContext, t);
					
					return changeDuplicateStatusRsp;
				}
			};
		} finally {
			t.stopActPart();
		}
		
		return callback;
	}
	
	public static final String SET_DUPLICATE_COMMENT = 	"setDuplicateComment";
	private SHandlerExecRspRq<SetDuplicateCommentRsp, SetDuplicateCommentRq> _setDuplicateCommentExec = new SHandlerExecRspRq<SetDuplicateCommentRsp, SetDuplicateCommentRq>(this, SET_DUPLICATE_COMMENT) {
		@Override
		protected SetDuplicateCommentRsp exec(SetDuplicateCommentRq rq, STLSoap t) throws Exception {
			return _setDuplicateComment(rq, null, t);
		}
		@Override
		protected SetDuplicateCommentRsp exec(SetDuplicateCommentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)throws Exception {
			return _setDuplicateComment(rq, connectionContext, t);
		}
	};
	public SHandlerExecRspRq<SetDuplicateCommentRsp, SetDuplicateCommentRq> setDuplicateCommentExec() {
		return _setDuplicateCommentExec;
	}
	/**
	 * Stores a comment for the pair of origin patient and linkgroup patient through the same
	 * changeDuplicateStatus plugin call used for status changes; here the request carries a
	 * potential comment and no potential status. An EhrException sets the error flag, and the
	 * default empty response is returned.
	 */
	private SetDuplicateCommentRsp _setDuplicateComment(SetDuplicateCommentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		SetDuplicateCommentRsp rsp = new SetDuplicateCommentRsp();	
		DblMng2PatAdministrationRq request = new DblMng2PatAdministrationRq();
		 
		// rq.getOriginPatient() must be non-null, as getPatient() is called on it directly.
		EhrPatientClientDto selectedPatient = rq.getOriginPatient().getPatient();
		 
		request.setSelectedPatient(selectedPatient);

		request.setOtherPatient(rq.getLinkgroupPatient());
		
		request.setPotentialComment(rq.getDuplicateComment());
		
		DblMngAdministrationRsp duplicateResponse = new DblMngAdministrationRsp();
		
		try {
			duplicateResponse = ((DuplicateManagement2EBPAccess)getSession().getPluginAccess(DuplicateManagementEBPCreator.PLUGIN_NAME)).changeDuplicateStatus(
					request, connectionContext, t);
		} catch (EhrException e) {
			t.error(e.getMessage(), e);
			
			rsp.setError(true);
		}
		
		rsp.setDblMngAdministrationRsp(duplicateResponse);
		
		return rsp;
	}
	
	public static final String GET_REVIEWS = "getReviews";
	/**
	 * Executor for GET_REVIEWS; the overload without a context still performs the domain check,
	 * because that check depends on the session user, not on the context.
	 */
	private SHandlerExecRspRq<NZSearchRsp, NZSearchRq> _getReviewsExec = 
			new SHandlerExecRspRq<NZSearchRsp, NZSearchRq>(this, GET_REVIEWS) {
		@Override
		protected NZSearchRsp exec(NZSearchRq rq, STLSoap t) throws Exception {
			return _getReviews(rq, null, t);
		}
		
		@Override
		protected NZSearchRsp exec(NZSearchRq rq,
				EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _getReviews(rq, connectionContext, t);
		}
	};
	public SHandlerExecRspRq<NZSearchRsp, NZSearchRq> getReviewsExec() {
		return _getReviewsExec;
	}
	/**
	 * Checks domain access first, then fetches the reviews matching the request filters, re-checks
	 * those in state 6 against the forward queue, and returns them all. Unlike the duplicate
	 * operations, failures here are logged and then rethrown to the caller.
	 */
	private NZSearchRsp _getReviews(
			NZSearchRq rq, 
			EhrBasePluginConnectionContext connectionContext, 
			STLSoap t) throws Exception {		
		final ClearingManagerEBPCfg config = getCfg();
				
		// Both checks throw a plain Exception before any service call; the organisation must equal
		// one of the user's allowed Domain.domain() values exactly.
		if (rq.getOrganization() == null)
			throw new Exception("The given Organization is null");
		else if (!isAllowedDomain(rq.getOrganization(), config, t))
			throw new Exception("The user is not allowed to query for this domain ("+rq.getOrganization()+") ");
		
		NZSearchRsp nzSearchRsp = new NZSearchRsp();
		List<ReviewHolder> findReviewsResult = new ArrayList<ReviewHolder>();
		List<ReviewHolder> allOtherReviews = new ArrayList<ReviewHolder>();
		List<ReviewHolder> currentlyExecutingReviews = new ArrayList<ReviewHolder>();

		try {				
			// Filters go to the review service as given, including the possible-state strings and
			// the creation-date range; the endpoint URL comes from the configuration.
			findReviewsResult = FQReviewConsumer.findReviews(
	    		config.getFqReviewEndpoint().url(), 
	    		rq.getSTLMessageID(), 
				rq.getSTLContextID(), 
	    		rq.getUseCaseID(), 
	    		null, 
	    		rq.getPatientId(), 
	    		rq.getOrganization(), 
	    		rq.getPossibleStates(),
				rq.getStartCreationDate(),
				rq.getEndCreationDate());
			
			// Partitions by state: state 6 goes to the list that is re-checked against the forward
			// queue, and everything else, including a null state, is returned unchanged. Example:
			// states [6, 2, null, 6] put two reviews into the re-check list and two into
			// allOtherReviews.
			findReviewsResult.stream().
			forEach(review -> {
				if (review.getState() != null && review.getState().byteValue() == 6) {
					currentlyExecutingReviews.add(review);
				} else {
					allOtherReviews.add(review);
				}
			});
			
			t.info("Number of currently executing reviews: "+currentlyExecutingReviews.size());
			for (ReviewHolder reviewHolder: currentlyExecutingReviews) {
				t.info("ContextID: "+reviewHolder.getStlContextID());
			}
			
			List<ReviewHolder> checkedAndHandledReviews = new ArrayList<>();
			// The re-check is skipped for an empty list, which also keeps
			// checkAndHandleAlreadyDoneEntries from sizing a pool at zero threads.
			if (currentlyExecutingReviews.size() > 0) {
				t.info("Check "+currentlyExecutingReviews.size()+" reviews for current status and update if needed");
				checkedAndHandledReviews = checkAndHandleAlreadyDoneEntries(
						currentlyExecutingReviews, 
						connectionContext, 
						t);
			}
			
			// if DONE action gets added but the user has not selected this status -> just do not add the review to the result
			for (ReviewHolder reviewHolder: checkedAndHandledReviews) {
				// Reviews moved to DONE were marked 7 locally by checkAndHandleAlreadyDoneEntries;
				// the request's state filter holds strings, hence contains("7"). Reviews still in
				// state 6 are always added back.
				if (reviewHolder.getState().byteValue() == 7 && !rq.getPossibleStates().contains("7")) {
					t.info("Query state does not include DONE -> skip adding of review: "+reviewHolder.getId()+" with state: "+reviewHolder.getState());
					
					continue;
				}
				
				t.info("Add checked and handled executing review: "+reviewHolder.getId()+" to result with state: "+reviewHolder.getState());
				// Re-checked reviews are appended after all other reviews, so whenever any review
				// was in state 6 the result order differs from the service's order.
				allOtherReviews.add(reviewHolder);
			}
			
		} catch (Exception e) {
			t.error(e.getMessage(), e);
			e.printStackTrace();
			throw e;
		}
		
		// The cast holds because allOtherReviews is created as an ArrayList above.
		nzSearchRsp.setReviews((ArrayList<ReviewHolder>)allOtherReviews);
		
		return nzSearchRsp;
	}		
	/**
	 * Queries the forward queue once per review, in parallel, using the review's STL context ID.
	 * When a context has no entries left, the review is updated to DONE at the review service and
	 * its local state is set to 7. The same list object is returned with states changed in place,
	 * and the caller relies on those states for its DONE filter.
	 */
	private List<ReviewHolder> checkAndHandleAlreadyDoneEntries(List<ReviewHolder> currentlyExecutingReviews,
			EhrBasePluginConnectionContext connectionContext, STLSoap t) {
		
		t.startPart(this.getClass(), "_checkAndHandleAlreadyDoneEntries");
		try {
			
		t.info("currentlyExecutingReviews: "+currentlyExecutingReviews.size());
		// One thread per review; the caller invokes this only with a non-empty list, since a pool
		// of zero threads cannot be created.
		ExecutorService executorService = Executors.newFixedThreadPool(currentlyExecutingReviews.size());
		List<Callable<ForwardQueueClearingFilterQueryRsp>> callables = new ArrayList<Callable<ForwardQueueClearingFilterQueryRsp>>();
		List<Future<ForwardQueueClearingFilterQueryRsp>> futures = new ArrayList<Future<ForwardQueueClearingFilterQueryRsp>>();
		
		for (ReviewHolder reviewHolder : currentlyExecutingReviews) {
			callables.add(_createCheckAndHandleAlreadyDoneCallable(reviewHolder, connectionContext, t));
		}
		try {
			// On interruption the futures list stays empty, so no review is updated and the list
			// comes back unchanged.
			futures = executorService.invokeAll(callables);
		} catch (InterruptedException e) {
			t.error(e.getMessage(), e);
		}
		
		// invokeAll keeps the callables' order, so future i belongs to
		// currentlyExecutingReviews.get(i); this index pairing is what ties each query result to
		// its review.
		for(int i = 0; i < futures.size(); i++) {
			Future<ForwardQueueClearingFilterQueryRsp> future = futures.get(i);
			try {
				ForwardQueueClearingFilterQueryRsp forwardQueueClearingFilterQueryRsp = future.get();
								
				// Only a null or empty entry list marks a review as done; any forward-queue entry
				// left for the context keeps the review in its current state.
				if (forwardQueueClearingFilterQueryRsp.getListForwardClientDto() == null || 
						forwardQueueClearingFilterQueryRsp.getListForwardClientDto().size() == 0) {
					t.info("No FQ entries for: "+currentlyExecutingReviews.get(i).getId());
					
					// No FQ entries left -> update the status of the review to DONE
					t.info("Update status to DONE for: "+currentlyExecutingReviews.get(i).getId());					
					NZUpdateRq updateRequest = new NZUpdateRq();
					
					updateRequest.setReview(currentlyExecutingReviews.get(i));
					
					updateRequest.setNewStatus(NZStatus.DONE);					
					updateRequest.setNewDescription(currentlyExecutingReviews.get(i).getNotes());
					updateRequest.setNewSelectedAction(currentlyExecutingReviews.get(i).getSelectedAction());
					
					String modifyingUser = null;
					// The update is attributed to the review's own user when one is set, otherwise
					// to the fixed name ClearingManager, so the session user is not recorded for
					// this automatic change.
					if (currentlyExecutingReviews.get(i).getUser() != null && !currentlyExecutingReviews.get(i).getUser().isEmpty()) {
						modifyingUser = currentlyExecutingReviews.get(i).getUser();
					}
					else {
						modifyingUser = "ClearingManager";
					}
					
					_updateReview(updateRequest, modifyingUser, connectionContext, t);
					
					t.info("Update internal status of the review to DONE (7) for: "+currentlyExecutingReviews.get(i).getId());
					// The local state lets _getReviews keep or drop this review by its DONE filter
					// without another service query.
					currentlyExecutingReviews.get(i).setState((byte)7);
				}
				
			} catch (InterruptedException | ExecutionException e) {
				t.error(e.getMessage(), e);
				e.printStackTrace();
			} catch (Exception e) {
				t.error(e.getMessage(), e);
				e.printStackTrace();
			}
		}
		
		executorService.shutdown();
		} finally {
			t.stopActPart();
		}
		
		return currentlyExecutingReviews;
	}
	/**
	 * The callable sends a clearing-filter query for the review's STL context only; an
	 * EhrException is logged and rethrown, so it reaches the caller as an ExecutionException from
	 * future.get().
	 */
	private Callable<ForwardQueueClearingFilterQueryRsp> _createCheckAndHandleAlreadyDoneCallable(
			ReviewHolder reviewHolder, 
			EhrBasePluginConnectionContext connectionContext, 
			STLSoap t
	) {
		Callable<ForwardQueueClearingFilterQueryRsp> callback = null;
		t.startPart(this.getClass(), "_createCheckAndHandleAlreadyDoneCallable");
				
		try {
			t.info("Review:");
			t.info(reviewHolder.toString());
			
			callback = new Callable<ForwardQueueClearingFilterQueryRsp>() {
				@Override
				public ForwardQueueClearingFilterQueryRsp call() throws Exception {
					ForwardQueueClearingFilterQueryRq clearingFilterQueryRq = new ForwardQueueClearingFilterQueryRq();
					clearingFilterQueryRq.setSTLContextID(reviewHolder.getStlContextID());
					
					ForwardQueueClearingFilterQueryRsp forwardQueueClearingFilterQueryRsp = new ForwardQueueClearingFilterQueryRsp();
					
					try {
						forwardQueueClearingFilterQueryRsp = ((ForwardQueueEBPAccess)
								getSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME)).
									queueClearingFilterQuery(clearingFilterQueryRq);
					} catch (EhrException e) {
						t.error(e.getMessage(), e);
						throw e;
					}
					
					return forwardQueueClearingFilterQueryRsp;
				}
			};
		} finally {
			t.stopActPart();
		}
		
		return callback;
	}
	
	public static final String UPDATE_REVIEW = 	"updateReview";
	private SHandlerExecRspRq<NZUpdateRsp, NZUpdateRq> _updateReviewExec = new SHandlerExecRspRq<NZUpdateRsp, NZUpdateRq>(this, UPDATE_REVIEW) {
		@Override
		protected NZUpdateRsp exec(NZUpdateRq rq, STLSoap t) throws Exception {
			return _updateReview(rq, null, t);
		}
		@Override
		protected NZUpdateRsp exec(NZUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)throws Exception {
			return _updateReview(rq, connectionContext, t);
		}
	};
	public SHandlerExecRspRq<NZUpdateRsp, NZUpdateRq> updateReviewExec() {
		return _updateReviewExec;
	}
	/**
	 * Used by the public update operation and by the clearing-action run: no explicit user is
	 * passed, so the session user's ID is recorded as the modifier.
	 */
	private NZUpdateRsp _updateReview(NZUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
			throws EhrException {

		return _updateReview(rq, null, connectionContext, t);
	}
	
	/**
	 * Sends the change to the review service: the status goes as the decimal text of its NZStatus
	 * ordinal, the selected action as its decimal text, and a null status or action is sent as
	 * null. Any exception inside the try is caught, logged and reported only through
	 * setFailed(true), not thrown.
	 */
	private NZUpdateRsp _updateReview(NZUpdateRq rq, String modifyingUser, EhrBasePluginConnectionContext connectionContext, STLSoap t)
			throws EhrException {
		ClearingManagerEBPCfg config = 	getCfg();
		
		String modifyingUserToUse = modifyingUser;
		
		// A null or empty explicit user falls back to the session user's ID; callers that pass
		// ClearingManager or a review's user skip this lookup.
		if (modifyingUserToUse == null || modifyingUserToUse.isEmpty()) {
			modifyingUserToUse = getSession().getUsr().getUserID();
		}
		
		t.info("ModifyingUser: "+modifyingUserToUse);
		
		NZUpdateRsp nzUpdateRsp = new NZUpdateRsp();
		try {
			String endpoint = config.getFqReviewEndpoint().url();
			String id = String.valueOf(rq.getReview().getId());
			String status = rq.getNewStatus() == null ? null : String.valueOf(rq.getNewStatus().ordinal());
			String selectedAction = rq.getNewSelectedAction() == null ? null : String.valueOf(rq.getNewSelectedAction());
			String notes = rq.getNewDescription();

			FQReviewConsumer.updateReview(
					endpoint, 
					id, 
					modifyingUserToUse,
					status, 
					selectedAction,
					notes);

		} catch (Exception e) {
			nzUpdateRsp.setFailed(true);
			t.error(e.getMessage(), e);
		}
		
		return nzUpdateRsp;
	}
	
	public static final String EXECUTE_CLEARING_ACTIONS = "executeClearingActions";
	/**
	 * Both overloads reach _executeClearingActions; the connection context is only passed on to
	 * the review updates, not to the forward-queue calls.
	 */
	private SHandlerExecRspRq<ExecuteClearingActionsRsp, ExecuteClearingActionsRq> _executeClearingActionsExec = new SHandlerExecRspRq<ExecuteClearingActionsRsp, ExecuteClearingActionsRq>(this, EXECUTE_CLEARING_ACTIONS) {
		@Override
		protected ExecuteClearingActionsRsp exec(ExecuteClearingActionsRq rq, STLSoap t) throws Exception {
			return _executeClearingActions(rq, null, t);
		}
		@Override
		protected ExecuteClearingActionsRsp exec(ExecuteClearingActionsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)throws Exception {
			return _executeClearingActions(rq, connectionContext, t);
		}
	};
	public SHandlerExecRspRq<ExecuteClearingActionsRsp, ExecuteClearingActionsRq> executeClearingActionsExec() {
		return _executeClearingActionsExec;
	}
	/**
	 * Applies the clearing actions of the selected sub-type to the forward-queue entries of one
	 * STL context and reports a status code. With no entries, the review is marked DONE and
	 * NO_FQ_ENTRIES_FOUND is returned; otherwise entries are grouped by matching action,
	 * NO_CALLABLES_CREATED is returned if no group exists, and one callable runs per group. Any
	 * failure gives CALLABLE_EXECUTION_ERRORS, otherwise SUCCESSFUL, and in both cases the review
	 * moves to EXECUTING.
	 */
	private ExecuteClearingActionsRsp _executeClearingActions(
			ExecuteClearingActionsRq rq, 
			EhrBasePluginConnectionContext connectionContext, 
			STLSoap t) throws EhrException {
		
		// Up to ten action groups run at once, and further groups wait for a free thread; the
		// finally block below shuts this pool down on every exit from the try.
		ExecutorService executorService = Executors.newFixedThreadPool(10);

		ExecuteClearingActionsRsp executeClearingActionsRsp = new ExecuteClearingActionsRsp();
		
		// Query for the forward queue entries of the context
		ForwardQueueClearingFilterQueryRq clearingFilterQueryRq = new ForwardQueueClearingFilterQueryRq();		
		clearingFilterQueryRq.setSTLContextID(rq.getSTLContextID());
		
		// Get the FQ entries via the forward queue plugin
		try {	
			// An EhrException from this query is not caught here; it leaves the method after the
			// finally block has shut the pool down.
			ForwardQueueClearingFilterQueryRsp forwardQueueClearingFilterQueryRsp = ((ForwardQueueEBPAccess)
					getSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME)).
						queueClearingFilterQuery(clearingFilterQueryRq);
			
			if (forwardQueueClearingFilterQueryRsp.getListForwardClientDto() == null || 
				forwardQueueClearingFilterQueryRsp.getListForwardClientDto().size() == 0) {
				t.notice(
					"_executeClearingActions: No matching FQ entries found for contextID "
						+ "'"+rq.getSTLContextID()+"' "
						+ "-> Set rv_review status to DONE");
				
				executeClearingActionsRsp.setStatusCode(ExecuteClearingActionStatus.NO_FQ_ENTRIES_FOUND);
				
				// If no FQ entries have been found -> set rv_review status to DONE
				if (rq.getReview() != null) {					
					NZUpdateRq updateRequest = new NZUpdateRq();
					
					updateRequest.setReview(rq.getReview());
					
					updateRequest.setNewStatus(NZStatus.DONE);					
					updateRequest.setNewDescription(rq.getReview().getNotes());
					updateRequest.setNewSelectedAction(rq.getReview().getSelectedAction());
					
					String modifyingUser = null;
					// Same attribution rule as for the automatic DONE updates in
					// checkAndHandleAlreadyDoneEntries: the review's user if set, else
					// ClearingManager.
					if (rq.getReview().getUser() != null && !rq.getReview().getUser().isEmpty()) {
						modifyingUser = rq.getReview().getUser();
					}
					else {
						modifyingUser = "ClearingManager";
					}
					
					_updateReview(updateRequest, modifyingUser, connectionContext, t);
				}
				
				return executeClearingActionsRsp;
			}
			
			// Group the FQ entries by clearing action type and store them in a map	
			t.info("_executeClearingActions: Creating map for clearing actions and forward DTOs");			
			// Entries without a ClearingForwardType property, returned as an empty string by
			// getClearingForwardType, are dropped, as are entries whose type matches none of the
			// sub-type's actions. Each remaining entry is keyed by the first action with an equal
			// type; the anyMatch filter guarantees such an action exists, so groupingBy never sees
			// the null from orElse. Example: entries of types A, A, B and C with actions for A and
			// B give {actionA: [1, 2], actionB: [3]}, and the C entry is left untouched.
			Map<ClearingAction, List<ForwardClientDto>> dtoClearingMapList = (Map<ClearingAction, List<ForwardClientDto>>)forwardQueueClearingFilterQueryRsp.getListForwardClientDto()
					.stream()
					.peek(dto -> t.info("DTO (txID: "+dto.getTransactionID()+") of type '"+getClearingForwardType(dto)+"'"))
					.filter(dto -> !getClearingForwardType(dto).equals(""))
					.filter(dto -> rq.getSelectedClearingSubType().getClearingActions().stream().anyMatch(action -> getClearingForwardType(dto).equals(action.getClearingActionType())))
					.collect(Collectors.groupingBy(dto -> {
						
						return rq.getSelectedClearingSubType().
								getClearingActions().
								stream().
								filter(action -> getClearingForwardType(dto).equals(action.getClearingActionType())).
								peek(action -> t.info("Action to take: "+(action != null ? action.getClearingAction() : "")+" - "+(action != null ? action.getClearingActionType() : "")+" - "+(action != null ? action.getDescription() : ""))).
								findFirst().
								orElse(null);
					}));
						
			// Create callables based on clearing actions
			
			t.info("_executeClearingActions: Preparing callables for activating/deleting of FQ entries");					
			List<Callable<Void>> callables = new ArrayList<Callable<Void>>();			
			// One callable per action group, so all entries that share an action go to the
			// forward-queue plugin in a single retry or delete request.
			for (Map.Entry<ClearingAction, List<ForwardClientDto>> entry : dtoClearingMapList.entrySet()) {
				if(entry.getValue().size() > 0) {
					callables.add(createActivateOrDeleteFQEntryCallable(entry.getKey(), entry.getValue(), t));
				} else {
					t.info("_executeClearingActions: No DTO(s) for clearing action "
							+ entry.getKey().getClearingActionType()
							+ " found. This message is just informational, "
							+ "continuing with other actions.");
				}
			}
			t.info("_executeClearingActions: Callables created: "+callables.size());			
			
			// Zero callables means no entry passed the type filters; in this case the review is
			// left unchanged.
			if (callables.size() == 0) {
				t.error(
						"_executeClearingActions: NO callables created. Probable cause is "
								+ "that the FQ entries have no ClearingForwardType set", 
						dtoClearingMapList);
				executeClearingActionsRsp.setStatusCode(ExecuteClearingActionStatus.NO_CALLABLES_CREATED);				
				return executeClearingActionsRsp;
			}
			
			// Execute the callables
			List<Future<Void>> futures = new ArrayList<Future<Void>>();
			try {
				futures = executorService.invokeAll(callables);
			} catch (InterruptedException e) {
				t.error(e.getMessage(), e);
				
				e.printStackTrace();
			}
			// Every future is read, so the message of each failed group is added to the response's
			// error list instead of stopping at the first failure.
			for (Future<Void> future : futures) {
				try {
					future.get();
				} catch (InterruptedException | ExecutionException e) {
					t.error(e.getMessage(), e);
					
					e.printStackTrace();
					
					executeClearingActionsRsp.
						getResponseDetail().
						getListError().
						add(e.getMessage());
				}
			}
			
			// Any collected error makes the result CALLABLE_EXECUTION_ERRORS; the review still
			// moves to EXECUTING, as on success, with the session user as modifier.
			if (executeClearingActionsRsp.getResponseDetail().getListError().size() > 0) {
				executeClearingActionsRsp.setStatusCode(ExecuteClearingActionStatus.CALLABLE_EXECUTION_ERRORS);

				// If the callables had errors -> set rv_review status to EXECUTING
				if (rq.getReview() != null) {
					NZUpdateRq updateRequest = new NZUpdateRq();
					
					updateRequest.setReview(rq.getReview());
					
					updateRequest.setNewStatus(NZStatus.EXECUTING);					
					updateRequest.setNewDescription(rq.getReview().getNotes());
					// The selected sub-type key must be the decimal text of a byte, for example
					// "3"; otherwise Byte.parseByte throws NumberFormatException out of this
					// method.
					updateRequest.setNewSelectedAction(Byte.parseByte(
							rq.getSelectedClearingSubType().
								getKey()));	
					
					_updateReview(updateRequest, connectionContext, t);
				}
				
				return executeClearingActionsRsp;
			}
				
			t.info("_executeClearingActions: Callables executed!");
		}
		finally {
			// Runs before any return inside the try, so the pool is also shut down on the early
			// NO_FQ_ENTRIES_FOUND and NO_CALLABLES_CREATED returns and when the query throws.
			t.info("_executeClearingActions: Gracefully shutdown executor service!");
			
			// Shutdown ExecutorService
			executorService.shutdown();
		}
		
		// Reached only when every group's callable completed without an exception; an action name
		// the callable does not recognise is only logged and still counts as success.
		executeClearingActionsRsp.setStatusCode(ExecuteClearingActionStatus.SUCCESSFUL);	
		
		// Clearing action finished and everything successful -> set rv_review status to EXECUTING
		if (rq.getReview() != null) {			
			NZUpdateRq updateRequest = new NZUpdateRq();
			
			updateRequest.setReview(rq.getReview());
			
			updateRequest.setNewStatus(NZStatus.EXECUTING);					
			updateRequest.setNewDescription(rq.getReview().getNotes());
			updateRequest.setNewSelectedAction(Byte.parseByte(
					rq.getSelectedClearingSubType().
						getKey()));	
			
			_updateReview(updateRequest, connectionContext, t);
		}		
		
		return executeClearingActionsRsp;
	}
	/**
	 * Dispatches on the action's name when the callable runs: activateFQEntry retries all grouped
	 * entries in one request, deleteFQEntry deletes them in one request, and ignore or any other
	 * name only logs. The names are compared case-sensitively with equals.
	 */
	private Callable<Void> createActivateOrDeleteFQEntryCallable(
			ClearingAction clearingAction, 
			List<ForwardClientDto> dtos,
			STLSoap t) {
		Callable<Void> callback = null;
		
		t.startPart(this.getClass(), "createActivateOrDeleteFQEntryCallable");
		try {
			t.info("ClearingAction: "+clearingAction);
			t.info("Dtos count: "+dtos.size());
			t.info("Dtos: " + dtos);
			// testPrint logs on the calling thread before the callable is built, so the trace
			// shows every planned action even if its execution later fails.
			testPrint(clearingAction, dtos, t);
			callback = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					if(clearingAction.getClearingAction().equals("activateFQEntry"))
					{
						ForwardQueueRetryRq rq = new ForwardQueueRetryRq(dtos, true);
						
						((ForwardQueueEBPAccess)
								getSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME)).
									retryFq(rq);
						
						t.info("Execution of activateFQEntry Callable done!");
					}
					else if(clearingAction.getClearingAction().equals("deleteFQEntry"))
					{
						ForwardQueueDeleteRq rq = new ForwardQueueDeleteRq(dtos);
						
						((ForwardQueueEBPAccess)
								getSession().getPluginAccess(ForwardQueueEBPCreator.PLUGIN_NAME)).
									deleteFq(rq);
						
						t.info("Execution of deleteFQEntry Callable done!");
					} 
					else if (clearingAction.getClearingAction().equals("ignore")) {
						t.info("_executeClearingActions: ClearingAction is set to be ignored - FQ entry will not be touched!");
					}
					else {						
						t.info("_executeClearingActions: ClearingAction is NOT conform"
								+ " - Attribute 'clearingAction' should be 'activateFQEntry', "
								+ "'deleteFQEntry' ore 'ignore' but was "
								+ "'"+clearingAction.getClearingAction()+"'");
					}
					
					return null;
				}
			};
		} finally {
			t.stopActPart();
		}
		return callback;
	}
	/**
	 * Logs the action's name, type and description, then each entry's transaction ID and forward
	 * type; it has no other effect.
	 */
	private void testPrint(
			ClearingAction clearingAction, 
			List<ForwardClientDto> dtos,
			STLSoap t) {
		t.info("CREATE CALLABLE");
		t.info("ACTION TO TAKE: " + clearingAction.getClearingAction() + 
					" - " + clearingAction.getClearingActionType() + 
					" - " + clearingAction.getDescription());
		for(ForwardClientDto forwardClientDto : dtos) 
			t.info("DTO (txID: "+forwardClientDto.getTransactionID()+") of type "+getClearingForwardType(forwardClientDto));
	}
	/**
	 * Returns the first value of the entry's ClearingForwardType property, or an empty string when
	 * the property is absent; extra values are ignored. That empty string is what the grouping in
	 * _executeClearingActions filters out.
	 */
	private String getClearingForwardType(ForwardClientDto dto) {
		return dto.
				getPropStrArr("ClearingForwardType", null) != null ?
						dto.
							getPropStrArr("ClearingForwardType", null)[0] : "";
	}
	
	/**
	 * Derives the domains the session user may use from the configured search domains. An
	 * organisation listed under the no-restriction setting gets all of them. Any other
	 * organisation gets at most one, found by mapping its OID through the FacilityGDAIMapping
	 * scheme set to a srcDomain attribute and looking that ID up among the search domains. A
	 * missing organisation OID or missing search domains throw; an unmapped organisation yields an
	 * empty list.
	 */
	private ArrayList<Domain> getAllowedDomains(
		final ClearingManagerEBPCfg config,
		STLSoap t) throws Exception {
		
		ArrayList<Domain> allowedDomains = new ArrayList<Domain>(0);

		t.startPart(this.getClass(), "getAllowedDomains");
		try {
			EhrBaseUser user = getSession().getUsr();
			t.info("User:");
			t.info(user);		
			
			String orgOid = user.getLoginOrganisationOID();
			
			String lang = null;
			if (orgOid == null || orgOid.isEmpty()) {
				throw new Exception("User does not have an OrganisationOid");
			} 
			
			t.info("Using User-OrganisationOID: "+orgOid);
			
			// The language only selects the scheme-set language; any failure to read it, such as a
			// missing locale, falls back to EN, and the value is upper-cased either way.
			try {			
				lang = user.getLocale().getLanguage();
			} catch (Exception e) {
				t.info("It was not possible to acquire the language for the user -> using 'EN':" + e.getMessage());
				lang = "EN";
			}

			lang = lang.toUpperCase();
			
			Domains domainsAvailable = config.getSearchDomains();
			if (domainsAvailable == null || domainsAvailable.list().isEmpty())
				throw new Exception("No Search Domains available");

			t.info("Check if the user is not restricted");
			// getCI is consulted with the user's OID; a non-null result is what lifts the
			// restriction.
			if ( config != null && config.getNoDomainRestrictions() != null && 
				 config.getNoDomainRestrictions().getCI(orgOid) != null) {
				
				t.info("User is not restricted");
				
				for (Domain currentDomain: domainsAvailable.list()) {
					allowedDomains.add(currentDomain);
				}			
			} else {
				t.info("User is restricted");
				SchemeSetAccess schemeSetAccess = 
						new SchemeSetAccess(
								CodeSystemDef.general, 
								lang);
		
				SchemeSet schemeSet = 
						((SchemeSetSystem) schemeSetAccess.cs()).
						schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);
		
				// No code for the OID, or a srcDomain naming no configured search domain, leaves
				// the list empty, and _getReviews then refuses every organisation for this user.
				Code foundMappedDomain = schemeSet.getCode(orgOid);
				if (foundMappedDomain != null) {
					t.info("Found mapped domain: "+ foundMappedDomain.toString());
		
					String sourceDomainId = foundMappedDomain.getAttrVal("srcDomain");
		
					Domain sourceDomain = domainsAvailable.domain(sourceDomainId);
					if (sourceDomain != null) {
						allowedDomains.add(sourceDomain);
					}
				}
			}
			
			if (allowedDomains != null && allowedDomains.size() > 0) {
				t.info("Found allowed domains:");
				for (Domain currentDomain: allowedDomains) {
					t.info("Domain: "+currentDomain.toString());
				}
			} else {
				t.info("No allowed domains found for user");
			}
		} finally {
			t.stopActPart();
		}
		return allowedDomains;
	}	
	
	/**
	 * Recomputes the allowed domains on every call and compares the given ID with each
	 * Domain.domain() using case-sensitive equals, returning true on the first match. domainId
	 * must be non-null, which _getReviews checks before calling, and exceptions from
	 * getAllowedDomains propagate to the caller.
	 */
	private boolean isAllowedDomain(String domainId, final ClearingManagerEBPCfg config, STLSoap t) throws Exception {
		boolean isAllowedDomain = false;

		t.startPart(this.getClass(), "isAllowedDomain");
		try {
			t.info("Domain to check: "+domainId);
	
			List<Domain> allowedDomains = getAllowedDomains(config, t);
	
			for (Domain currentDomain: allowedDomains)
				if (domainId.equals(currentDomain.domain())) {
					isAllowedDomain = true;
					break;
				}
		} finally {
			t.stopActPart();
		}
		return isAllowedDomain;
	}	
}
