/*
 * Resolves a patient's identifiers across domains for a PIX consumer plugin. Both public entry
 * points go through a wrapper field and then into findPatientIdsForDomains. That method scans the
 * given ids, picks one to send in a cross-reference query, and groups ids by domain universal id.
 * Domains configured as not used for queries are excluded when the query id is chosen, and
 * optional filter domains decide which domains stay in the result. The remote query itself comes
 * from subclasses through callPIX, which queryPIX supplies with the configured return domains and
 * a patient validator.
 */
package com.lanbelor.ehr.base.plugin.pixconsumer.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.config.MultiEBP;
import com.lanbelor.ehr.base.mapper.patient.EhrPatientMapperV3;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.pdqconsumer.mapper.EhrPatValidator;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.pixconsumer.data.EhrIntPixReq;
import com.lanbelor.ehr.base.plugin.pixconsumer.data.EhrIntPixRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.exception.EhrPixException;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.license.values.Component;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply only callPIX; selecting the query id, filtering by domain and shaping the
 * result all happen here.
 */
public abstract class PixQueryHandler extends EhrBasePluginHandler<PixConsumerEBPCfg>
{
    public static final String HANDLER_NAME = PixQueryHandler.class.getSimpleName();
    
	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	@Override
	protected Component getLicenseProfile() {
		return Component.PIX;
	}
	
	/**
	 * Delegates to the wrapper field below, whose exec override forwards to _queryPatientIds.
	 */
	public EhrPatIdRsp queryPatientIds(EhrPatIdReq qry, STLSoap soap) throws EhrException
	{
		return queryPatientIds.execBase(qry, soap);
	}
	
	/**
	 * Anonymous wrapper bound to this handler under the name "queryPatientIds"; its exec forwards
	 * the request and soap context unchanged.
	 */
	private SHandlerExecRspRq<EhrPatIdRsp, EhrPatIdReq> queryPatientIds =
			new SHandlerExecRspRq<EhrPatIdRsp, EhrPatIdReq>(this, "queryPatientIds") {
		
		@Override
		protected EhrPatIdRsp exec(EhrPatIdReq qry, STLSoap soap) throws Exception {
			
			return _queryPatientIds(qry, soap);
		}
	}; 	

	/**
	 * Delegates to the findXdsPatientIds wrapper, whose exec forwards to _findXdsPatientIds.
	 */
	public EhrIntPixRsp findXdsPatientIds(EhrIntPixReq qry, STLSoap soap) throws EhrException
	{
		return findXdsPatientIds.execBase(qry, soap);
	}
	
	private SHandlerExecRspRq<EhrIntPixRsp, EhrIntPixReq> findXdsPatientIds =
			new SHandlerExecRspRq<EhrIntPixRsp, EhrIntPixReq>(this, "findXdsPatientIds") {
		
		@Override
		protected EhrIntPixRsp exec(EhrIntPixReq qry, STLSoap soap) throws Exception {
			
			return _findXdsPatientIds(qry, soap);
		}
	}; 	
	
	/**
	 * A null filter keeps every domain, and forcing the query means a PIX query runs whenever a
	 * usable id exists; the per-domain map is then flattened into one list.
	 */
	private EhrPatIdRsp _queryPatientIds(EhrPatIdReq qry, STLSoap soap) throws Exception 
	{
		soap.info("PixQueryHandler._queryPatientIds: Calling findPatientIdsForDomains with filterDoms= null "
				+ "and alwaysQueryPix= true to find ALL PatId's");

		HashMap<String, ArrayList<EhrPIDClientDto>> resultMap = 
				findPatientIdsForDomains(qry.getRequestData(), null, true, qry.getPurposeOfTransaction(), soap);
		
		EhrPatIdRsp res = new EhrPatIdRsp(convertMapToArryList(resultMap, soap));
		
		return res;
	}
	
	/**
	 * Here the caller sets both the filter domains and whether to query even when local ids
	 * already match, and the per-domain map is returned as is.
	 */
	private EhrIntPixRsp _findXdsPatientIds(EhrIntPixReq qry, STLSoap soap) throws Exception 
	{
		HashMap<String, ArrayList<EhrPIDClientDto>> result = 
				findPatientIdsForDomains(qry.getPids(), qry.getXdsDomains(), 
						qry.isPerfPixQIfDomIdFound(), qry.getPurposeOfTransaction(), soap);
		
		return new EhrIntPixRsp(result);
	}
	
	/**
	 * The pixe list must not be null. If it is empty, no query id is chosen and
	 * NO_PATID_FOR_PIXQ_FOUND is thrown.
	 */
	private HashMap<String, ArrayList<EhrPIDClientDto>> findPatientIdsForDomains(ArrayList<EhrPIDClientDto> pixe, Domains filterDoms, boolean alwaysQueryPix, 
			PurposeOfTransaction pot, STLSoap soap) throws Exception {
		
		HashMap<String, ArrayList<EhrPIDClientDto>> mapPatIds = new HashMap<>();

		EhrPIDClientDto qPix = null;
		boolean foundLocalPix = false;
		String domId;
		int i;
		ArrayList<EhrPIDClientDto> pixePerDomain;		
		int filterDomsSize;
		
		// A null set is treated the same as an empty one, so every id becomes eligible for the
		// query.
		Domains domsNotUsedForPixQ = getCfg().getEhrDomains().getDomainsNotUsedForPixQ();
		
		int domsNotUsedForPixQSize = (domsNotUsedForPixQ != null) ? domsNotUsedForPixQ.list().size() : 0;

		soap.info("PixQueryHandler.findPatientIdsForDomains: having " + domsNotUsedForPixQSize + " domsNotUsedForPixQ");
		
		if(soap.shouldLog().debug()) {
			if(domsNotUsedForPixQSize > 0) {
				for(Domain dom : domsNotUsedForPixQ.list()) {
					soap.debug("PixQueryHandler.findPatientIdsForDomains: domNotUsedForPixQ: " + dom);
				}
			}
		}
		
		// Zero covers both a null and an empty filter; addPatientIdToResult treats both as "no
		// filter".
		filterDomsSize = (filterDoms != null && filterDoms.list().size() > 0) ? filterDoms.list().size() : 0;

		soap.info("PixQueryHandler.findPatientIdsForDomains: having " + filterDomsSize + " filterDoms");
		
		if(soap.shouldLog().debug()) {
			if(filterDomsSize > 0) {
				for(Domain filterDomain : filterDoms.list()) {
					soap.debug("PixQueryHandler.findPatientIdsForDomains: filterDom: " + filterDomain);
				}
			}
		}

		for(i = 0; i < pixe.size(); i++) {
			
			EhrPIDClientDto pix = pixe.get(i);
			
			soap.debug("PixQueryHandler.findPatientIdsForDomains: checking this PatId: " 
					+ EhrPatientMapperV3.mapEhrPID2PatID(pix).toString());
			
			// One id without a domain aborts the whole lookup, even if other ids are valid.
			if(pix.getDomain() == null) {
				throw new EhrPixException("NO_DOMAIN_FOUND_IN_PIX");
			}
						
			domId = pix.getDomain().getAuthUniversalID();
						
			// A null domain id is only logged; processing continues and the id may be grouped
			// under a null key.
			if(domId == null) {
				soap.warn("PixQueryHandler.findPatientIdsForDomains: DomId == null !!!");
			}
						
			if(domsNotUsedForPixQ == null || !domsNotUsedForPixQ.domainExists(domId)) {
				
				soap.info("PixQueryHandler.findPatientIdsForDomains: domId (" + domId + ") NOT found in domsNotUsedForPixQ -> patId could be used for PixQ");
				
				// Each eligible id replaces qPix until one has the local PI flag set, and that one
				// is kept. Example: eligible A, B (unflagged), C (flagged), D gives A, then B,
				// then C, and D is ignored. Without a flagged id, the last eligible id is used.
				if(!foundLocalPix) {
					qPix = pix;
					foundLocalPix = pix.isFlagLocalPISet();
					
					if(foundLocalPix) {
						soap.info("PixQueryHandler.findPatientIdsForDomains: domId (" + domId + ") IS locWorkDom -> will use this one for the PixQ");
					}
				}
			}
			else {
				soap.info("PixQueryHandler.findPatientIdsForDomains: domId (" + domId + ") FOUND in domsNotUsedForPixQ -> patId will NOT be used for PixQ");				
			}
			
			// Local grouping happens only when the query is not forced; with alwaysQueryPix true
			// the map stays empty here.
			if(!alwaysQueryPix && addPatientIdToResult(domId, filterDoms, soap)) {

				pixePerDomain = mapPatIds.get(domId);
			
				if(pixePerDomain == null) {
					pixePerDomain = new ArrayList<EhrPIDClientDto>();
					mapPatIds.put(domId, pixePerDomain);
				}
				
				pixePerDomain.add(pix);
			}
		}
		
		soap.info("PixQueryHandler.findPatientIdsForDomains: TEMP ResultSize= " + mapPatIds.size());
		soap.info("PixQueryHandler.findPatientIdsForDomains: alwaysQueryPix= " + alwaysQueryPix);
		
		// The query also runs when no input id passed the filter. Example: filter {X}, ids only in
		// Y and Z, not forced, so the map is empty and qPix is queried. The query result replaces
		// the local map entirely.
		if(alwaysQueryPix || mapPatIds.size() == 0) {
			// Fails if no eligible id was chosen or the chosen one has no patient id.
			if(qPix != null && qPix.getPatientID() != null) {
				
				soap.info("PixQueryHandler.findPatientIdsForDomains: -> performing PixQ");
				
				mapPatIds = queryPIXAndSortOut(qPix, filterDoms, pot, soap);
			}
			else {
				soap.error("PixQueryHandler.findPatientIdsForDomains: no PatId for PixQ found -> check Config of PdqConsumer and PixConsumer");
				throw new EhrPixException(EhrExceptionCode.PIXCONS, "NO_PATID_FOR_PIXQ_FOUND");
			}
		}
		else {
			soap.info("PixQueryHandler.findPatientIdsForDomains: -> NOT performing PixQ");
		}
		
		soap.info("PixQueryHandler.findPatientIdsForDomains: FINALLY ResultSize= " + mapPatIds.size());
		
		return mapPatIds;
	}
	
	/**
	 * Runs the PIX query, then removes every domain entry the filter rejects.
	 */
	private HashMap<String, ArrayList<EhrPIDClientDto>> queryPIXAndSortOut(EhrPIDClientDto queryID, 
			Domains filterDoms, PurposeOfTransaction pot, STLSoap soap) throws Exception {
		
		String domID;
		HashMap<String, ArrayList<EhrPIDClientDto>> pixResult = queryPIX(queryID, pot, soap);
		
		// Iterates over the keys of a shallow clone so that removing entries from pixResult does
		// not break the iteration with a ConcurrentModificationException.
		Iterator<String> it = ((HashMap<String, ArrayList<EhrPIDClientDto>>)pixResult.clone()).keySet().iterator();

		while(it.hasNext()) {
			domID = it.next();
			
			if(!addPatientIdToResult(domID, filterDoms, soap)) {
				pixResult.remove(domID);
			}
		}
		
		return pixResult;
	}
	
	/**
	 * Returns true for any domain when the filter is null or empty; otherwise returns whether the
	 * domain exists in the filter.
	 */
	private boolean addPatientIdToResult(String domID, Domains filterDoms, STLSoap soap) throws Exception {
		boolean addPix = false;
		
		if(filterDoms == null || filterDoms.list().size() == 0) {
			soap.info("PixQueryHandler.addPatientIdToResult: domainID (" + domID +") no filterDoms given -> addPatientId= true");
			addPix = true;
		}  
		else {
			if(filterDoms.domainExists(domID)) {
				soap.info("PixQueryHandler.addPatientIdToResult: domainID (" + domID +") found in filterDoms -> addPatientId= true");				
				addPix = true;
			} 
			else {
				soap.info("PixQueryHandler.addPatientIdToResult: domainID (" + domID +") NOT found in filterDoms -> addPatientId= false");				
				addPix = false;
			}
		}
		
		return addPix;
	}

	/**
	 * Concatenates the per-domain lists in HashMap iteration order, so the input order of ids is
	 * not kept. An empty map yields an empty list.
	 */
	private ArrayList<EhrPIDClientDto> convertMapToArryList(HashMap<String, ArrayList<EhrPIDClientDto>> resultMap, STLSoap soap)
	{
		ArrayList<EhrPIDClientDto> result = new ArrayList<>();
		ArrayList<EhrPIDClientDto>  pixeOfDom;

		Iterator<ArrayList<EhrPIDClientDto>>  it = resultMap.values().iterator();
		
		while(it.hasNext()) {
			pixeOfDom = it.next();
			result.addAll(pixeOfDom);
		}
		
		return result;
	}
	
	/**
	 * Implementations run the actual cross-reference query and return the found ids grouped by
	 * domain id.
	 */
	abstract protected HashMap<String, ArrayList<EhrPIDClientDto>> callPIX(EhrPIDClientDto pix, Domains selRetDoms, 
			EhrPatValidator patValidator, STLSoap soap) throws Exception;

	/**
	 * Protected and non-final, so subclasses can replace how the query inputs are assembled.
	 */
	protected HashMap<String, ArrayList<EhrPIDClientDto>> queryPIX(EhrPIDClientDto pix, PurposeOfTransaction pot, STLSoap soap) throws Exception {
		
		PixConsumerEBPCfg pixConsCfg = getCfg();
		
		Domains selRetDoms = pixConsCfg.getEhrDomains().getSelectedReturnDomains();

		List<Domain> selectedReturnDomains = selRetDoms.list();
				
		// This check only controls logging; the full Domains object goes to callPIX either way.
		if(selectedReturnDomains != null && selectedReturnDomains.size() > 0) {
			Domain dom;
			Iterator<Domain> it = selectedReturnDomains.iterator();
			
			while(it.hasNext()) {
				dom = it.next();
				soap.debug("PixQueryHandler.queryPIX: selectedReturnDomains= " + dom);
			}
		}
		else {
			soap.debug("PixQueryHandler.queryPIX: selectedReturnDomains: empty");			
		}

		// The local working domain depends on the current user's organisation.
		Domain localWorkingDomain = pixConsCfg.getEhrDomains().getLocalWorkingDomain(getUserOrganisation());
		Domain localXdsDomain = pixConsCfg.getEhrDomains().getLocalXdsDomain();

		// These two settings come from the application-wide multi-plugin configuration, not from
		// this plugin's own configuration.
		MultiEBP multiEBPCfg = EhrApplication.getInstance().getMultiEBPCfg();
		
		int subSetPatIdBehavior = multiEBPCfg.getSubSetPatIdBehavior();
		boolean allowRemoteSubmit = multiEBPCfg.isAllowRemoteSubmit();
	
		soap.info("PdqQueryHandler.queryPIX: subSetPatIdBehavior= " + subSetPatIdBehavior);
		soap.info("PdqQueryHandler.queryPIX: allowRemoteSubmit= " + allowRemoteSubmit);
	
		// The validator combines both local domains with the two settings and is passed to callPIX
		// along with the selected return domains.
		EhrPatValidator patValidator =	new EhrPatValidator(localWorkingDomain, localXdsDomain, subSetPatIdBehavior, allowRemoteSubmit, false);

		return callPIX(pix, selRetDoms, patValidator, soap);
		
	}
}
