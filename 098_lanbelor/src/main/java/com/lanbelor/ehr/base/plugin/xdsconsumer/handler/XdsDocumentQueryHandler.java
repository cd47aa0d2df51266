/*
 * Runs XDS stored queries and document retrievals for the EHR plugin and packs the outcome into
 * response objects. A query goes from _queryDocument to prepareQueryAndExecute, which fills in
 * default document object types and groups the patient IDs by domain, either through the PIX
 * consumer plugin or by assigning authority. startQueryThreads then picks which IDs to query and
 * starts one XdsSQThread per query. handleQueryResult merges each thread's patient content and
 * sorts each outcome into success, warning or error text. A retrieval goes from _retrieveDocument
 * to retrieveDocument, which builds the stored query from either the local home community
 * repository or the configured consumer. The facility mapping scheme set is loaded once and cached
 * in a field for later validators.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pixconsumer.SpiritInt_PixConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pixconsumer.data.EhrIntPixReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsconsumer.audit.XdsConsumerAuditTool;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsQueryImpl;
import com.lanbelor.ehr.base.plugin.xdsconsumer.connector.XDSConsConnector;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.DateGrouping;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocHistory;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsFolderByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsFolderContent;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.mapper.EhrXdsDocValidator;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.XdsSQThread;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.base.tool.EhrBaseTool;
import com.lanbelor.ehr.shared.exception.EhrXdsPartErrorException;
import com.lanbelor.license.values.Component;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.susi.core.resource.domain.DomainsImpl;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XcaEndpoint;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;
import com.lanbelor.xds.query.stored.parameter.DocumentEntrySourcePatientId;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class XdsDocumentQueryHandler extends DocumentQueryHandler
{
	/**
	 * Simple class name, returned by getHandlerName.
	 */
	static public final String HANDLER_NAME = XdsDocumentQueryHandler.class.getSimpleName();
	
	/**
	 * Lazily filled cache for getFacilityMapping. It stays null while loading fails, so each later
	 * call tries again.
	 */
	private SchemeSet facilityMapping = null;

	//___________________________________________________________________________________
	@Override
	protected String getHandlerName() 
	{
		return HANDLER_NAME;
	}

	@Override
	protected Component getLicenseProfile()
	{
		// Ties this handler to the XDS_b license component.
		return Component.XDS_b;
	}

	//___________________________________________________________________________________
	private SchemeSet getFacilityMapping()
	{
		// Loads the mapping only on the first successful call. On any exception it prints the
		// stack trace and returns whatever is cached, which may still be null, so callers must
		// accept a null mapping.
		try
		{
			if (this.facilityMapping==null)
			{
				// Reads the general code system with English as the language.
				SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.general, "en");
				this.facilityMapping = ((SchemeSetSystem)schemeSetAccess.cs()).schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return this.facilityMapping;
	}
	
	//------------------------------------------------
	@Override
	protected EhrXdsQRsp _queryDocument(EhrXdsQArgsReq request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws Exception
	{
		// Any exception from building or running the query propagates. A no-query case still
		// returns an empty result with a warning, not null.
		XdsSQResult queryResult = this.prepareQueryAndExecute(request, stl);
		EhrXdsQRsp response = new EhrXdsQRsp();
		
		response.setResponseData(queryResult.pc);						
		response.setPartialErros(queryResult.partErrors);
		response.getResponseDetail().setListError(queryResult.listErrors);
		response.getResponseDetail().setListWarning(queryResult.listWarn);
		response.getResponseDetail().setListSuccess(queryResult.listSuccess);
		// Date groups come from a freshly built DateGrouping, not from the query result.
		response.setDateGroups(new DateGrouping().getDateGroupList());

		return response;		
	}
	
	@Override
	protected EhrXdsRetrRsp _retrieveDocument(EhrXdsRetrReq request, EhrXdsRetrieveListener retrieveListener, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws Exception
	{
		// Declared outside the try so the finally block can close the stream whatever happens.
		InputStream docStream = null;
		DocumentResponse docRsp =  null;
		EhrXdsRetrRsp rsp = new EhrXdsRetrRsp();
		try
		{
			XdsSQRetrieveResult retrResult = this.retrieveDocument(request, stl);
			docRsp = retrResult.getDocResponse();
			docStream = docRsp.getDocumentStream();			
			rsp.setDocumentUniqueId(docRsp.getDocumentUID());
			rsp.setMimeType(docRsp.getMimeType());
			rsp.setRepositoryUniqueId(docRsp.getRepositoryUID());
			rsp.setHomeCommunityId(docRsp.getHomeCommunityID());
			rsp.setNewDocumentUniqueId(docRsp.getNewDocumentUID());
			rsp.setNewRepositoryUniqueId(docRsp.getNewRepositoryUID());
			rsp.setPartialErros(retrResult.getPartErrors());
			// The listener must consume the stream inside loadDocument, because the finally block
			// closes it straight after this call returns.
			retrieveListener.loadDocument(docStream);			
		}
		finally
		{
			// Stays null if retrieveDocument threw, so there is nothing to close in that case.
			if (docStream!=null) docStream.close();
		}
		return rsp;
	}
	
	@Override
	protected XdsSQRetrieveResult retrieveDocument(EhrXdsRetrReq request, STLSoap stl) throws Exception
	{	
		// Opens a log part that the finally block closes with stopActPart, even when an exception
		// is thrown.
		stl.startPart(this.getClass(), "retrieveDocument");
		try
		{
			DocumentClientDto doc = request.getRequestData();					
			String xdsPatId = doc.getPatientId();
			String repoUid = doc.getRepositoryUniqueId();
			
			stl.addContent(STLLevel.DEBUG, new STLContentClientDto(doc, "Document to retrieve"));
			stl.info("XdsQueryHandler.retrieveDocument: xdsPatId= "+xdsPatId);
			stl.info("XdsQueryHandler.retrieveDocument: repoUid= "+repoUid);
			
			XdsStoredQuery sQ = null;
			
			// Documents marked "cmpd" bypass the configured consumers and go straight to a
			// repository registered in the local home community, looked up by repository unique
			// ID.
			if (doc.getUsedXdsCons()!=null && doc.getUsedXdsCons().equals("cmpd"))
			{
				Community homCom = EhrBaseCodeSystemTool.getLocalHomeCommunity();
				XdsRepositoryResource resource = homCom.repository(repoUid);
				// An unregistered repository fails the retrieval with an exception and no
				// fallback.
				if (resource==null) throw new Exception("No XDSRepository (Pharmacy) found for "+repoUid+", please register this XDSRepository in your community (Services.xml)");
				
				WSE retrieveEP = resource.getRetrieveDocumentEndpoint();
				if (retrieveEP==null) throw new Exception("No WSE (retrieveDocument) found in XdsRepository configuration of community "+homCom.communityID()+", please register this WSE in your community");
								
				// Security assertions for this specific endpoint come from the session user and
				// travel with the SOAP endpoint.
				Element[] tokens = getSession().getUsr().getAssertionsForWSE(retrieveEP, stl);
				XdsB12Endpoint soapEndpoint = new XdsB12Endpoint(retrieveEP, tokens);
				sQ = new XdsQualifiedQuery(soapEndpoint, stl);
			}
			else
			{
				//which XDS communitiy is used?
				XdsConsumerEBPCfg cfg = (XdsConsumerEBPCfg)this.getCfg();
				// The consumer name on the document picks the configured consumer. The document
				// size limit is applied only on this path, not on the "cmpd" path.
				XdsConsumer usedXdsConsumer = cfg.getXdsConsumerForName(doc.getUsedXdsCons());
				stl.info("XdsQueryHandler.retrieveDocument: usedXdsConsumer: "+usedXdsConsumer.getKey());
				sQ = usedXdsConsumer.createSQ4Retrieve(getSession().getUsr(), repoUid, stl);
				sQ.setDocumentSizeLimit(cfg.getDocumentSizeLimit());
			}

			// An audit parameter exists only if IHE audit writing is on or an A2R2 audit group is
			// present. With a group it is rebuilt whatever the flag says, and the flag is copied
			// into the group.
			XdsAuditParameter auditParameter = null;
			if ( ((XdsConsumerEBPCfg)this.getCfg()).isIHEAuditWrite())
			{	
				auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(getSession().getUsr(), xdsPatId);
			}
			
			if (request.getA2R2AuditGroup()!=null)
			{	
				auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(getSession().getUsr(),xdsPatId);
				request.getA2R2AuditGroup().setIsIHEAuditWrite(((XdsConsumerEBPCfg)this.getCfg()).isIHEAuditWrite());
				request.getA2R2AuditGroup().addParameter("ADM_patientid", xdsPatId);
				auditParameter.setA2R2AuditGroup(request.getA2R2AuditGroup());
			}						

			// The connector performs the retrieval with the audit parameter, which may be null,
			// and returns the document response together with any partial errors.
			XdsSQRetrieveResult retrieveResult = XDSConsConnector.loadFromREP(sQ, auditParameter, doc, stl);																						
			return retrieveResult;
		}
		finally
		{
			stl.stopActPart();
		}
	}

	//________________________________________________________________________________
	private XdsSQResult prepareQueryAndExecute(EhrXdsQArgsReq request, STLSoap stl) throws Exception 
	{
		// May be null. The UID and folder query types tolerate that; the other paths below read
		// from this list.
		ArrayList<EhrPIDClientDto> pixe = request.getRequestData();
		XdsQArgs qArgs = request.getQueryArguments();
		
		
		//---------------
		//which domain will be handled local?
		Domain locWorkDom = ((XdsConsumerEBPCfg)this.getCfg()).getEhrDomains().getLocalWorkingDomain(this.getUserOrganisation());
		stl.info("XdsQueryHandler.prepareQueryAndExecute: locWorkDom= "+locWorkDom);

		//which XDS communitiy is used?
		XdsConsumer usedXdsConsumer = ((XdsConsumerEBPCfg)this.getCfg()).getXdsConsumerForName(request.getXdsConsumer());
		stl.info("XdsQueryHandler.prepareQueryAndExecute: usedXdsConsumer: "+usedXdsConsumer.getKey());

		XdsQueryImpl queryImpl = usedXdsConsumer.getQueryImpl();		
		stl.info("XdsQueryHandler.prepareQueryAndExecute: using xdsQueryImpl: "+queryImpl);

		
		/*
		 * use the documentObjectType from the config when documentObjectType has not been set
		 */
		String[] defaultDocumentObjectType = ((XdsConsumerEBPCfg)this.getCfg()).getDocumentObjectTypeForODDBehavior();
		// Only XdsQArgsDocument and XdsQArgsGetAll receive the configured default object types,
		// and only when theirs are null or empty. Other argument types pass through unchanged.
		if (qArgs!=null)
		{
			if (qArgs instanceof XdsQArgsDocument)
			{
				String[] objType = ((XdsQArgsDocument)qArgs).getDocumentObjectType();				
				if (objType==null || objType.length==0) 
				{
					((XdsQArgsDocument)qArgs).setDocumentObjectType(defaultDocumentObjectType);
					stl.info("XdsQueryHandler.prepareQueryAndExecute: documentObjectType not set -> setting as given in Cfg: "+EhrBaseTool.strgArryToString(defaultDocumentObjectType));
				}
			}
			else if (qArgs instanceof XdsQArgsGetAll)
			{
				String[] objType = ((XdsQArgsGetAll)qArgs).getDocumentObjectType();				
				if (objType==null || objType.length==0) 
				{
					((XdsQArgsGetAll)qArgs).setDocumentObjectType(defaultDocumentObjectType);
					stl.info("XdsQueryHandler.prepareQueryAndExecute: documentObjectType not set -> setting as given in Cfg: "+EhrBaseTool.strgArryToString(defaultDocumentObjectType));
				}
			}
		}
		else //no query arguments given: query all with the documentObjectType from the config
		{
			stl.info("XdsQueryHandler.prepareQueryAndExecute: no qArgs given -> creating empty XdsQArgsGetAll and setting documentObjectType as given in Cfg: "+EhrBaseTool.strgArryToString(defaultDocumentObjectType));
			// Replacing null arguments with a GetAll query guarantees that qArgs is non-null for
			// the rest of the method, including the isSourcePatientIDQuery call.
			qArgs = new XdsQArgsGetAll();
			((XdsQArgsGetAll)qArgs).setDocumentObjectType(defaultDocumentObjectType);
		}
		//---------------
		
		
		HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPixe = null;	
		/*
		 * get XdsPatIDs for given patients - only if not query by UUID or folder, or if PIDs are given
		 */		
		if ( !(qArgs instanceof XdsQArgsDocumentByUid || qArgs instanceof XdsQArgsFolderByUid || qArgs instanceof XdsQArgsFolderContent || qArgs instanceof XdsQArgsDocHistory) || pixe!=null)
		{
			// For XCA, PIX is asked only when forcePixQ is set. An empty or missing PIX answer
			// falls back to grouping the given PIDs locally.
			if (usedXdsConsumer.isXca())
			{
				stl.info("XdsQueryHandler.prepareQueryAndExecute: XCA configured with PIXquery = "+((XdsConsumerEBPCfg)this.getCfg()).isForcePixQ());				
				if (((XdsConsumerEBPCfg)this.getCfg()).isForcePixQ())
				{
					mapXdsPixe = this.queryPixForXdsIds(pixe, usedXdsConsumer, stl);
				}
				if (mapXdsPixe==null || mapXdsPixe.size()==0)
				{
					//group the given PIDs by their domain
					mapXdsPixe = new HashMap<String, ArrayList<EhrPIDClientDto>>();
					// This fallback iterates the given PIDs, so this path needs a non-null PID
					// list.
					for (EhrPIDClientDto pid : pixe)
					{
						String domainID = null;
						if (pid.getDomain()!=null) 
						{
							domainID = pid.getDomain().getAuthUniversalID();
							// PIDs without a domain, or with an empty universal ID, all share the
							// "undefined" key. For example, two such PIDs end up in one list under
							// "undefined".
							if (domainID==null || domainID.isEmpty()) domainID = "undefined";
						}
						else domainID = "undefined";
							
						ArrayList<EhrPIDClientDto> pidList = mapXdsPixe.get(domainID);
						// Looking up the key first and putting the list back appends to an
						// existing group instead of replacing it.
						if (pidList==null) pidList = new ArrayList<EhrPIDClientDto>();
						pidList.add(pid);
						mapXdsPixe.put(domainID, pidList);
					}
				}
			}
			else //!isXCA
			{
				stl.info("XdsQueryHandler.prepareQueryAndExecute: XDS configured with PIXquery = "+((XdsConsumerEBPCfg)this.getCfg()).isForcePixQ());
				// Plain XDS always asks PIX. The forcePixQ flag only travels with the request as
				// the perform-if-found option.
				mapXdsPixe = this.queryPixForXdsIds(pixe, usedXdsConsumer, stl);
				
				if (mapXdsPixe==null || mapXdsPixe.size()==0)
				{
					stl.info("XdsQueryHandler.prepareQueryAndExecute: No XdsPatId found");
					// With no PIX hit, exactly one given PID is still used under "undefined". With
					// zero or two or more PIDs the method returns early with a warning, and no
					// thread is started.
					if (pixe.size() != 1) //patient with only one pid --> use this for query			
					{
						stl.info("XdsQueryHandler.prepareQueryAndExecute: No XdsQuery performed");
						XdsSQResult sqR = new XdsSQResult();
						sqR.listWarn.add("No XdsPatId found -> no XdsQuery performed");
						return sqR;
					}
					else
					{
						stl.info("XdsQueryHandler.prepareQueryAndExecute: Patient contained only one PID try to use this for XDS query "+pixe.get(0));
						mapXdsPixe = new HashMap<String, ArrayList<EhrPIDClientDto>>();
						mapXdsPixe.put("undefined", pixe);
					}				
				}
			}
			
			//query by document UID: use only one PID
			if ( qArgs!=null && qArgs instanceof XdsQArgsDocumentByUid)
			{
				// A by-UID query needs only one patient ID, so the first PID of whichever map
				// entry the HashMap yields first is kept. Which domain that is does not follow any
				// defined order.
				List<EhrPIDClientDto> anyDomainIDs = mapXdsPixe.values().stream().findFirst().get();
				ArrayList<EhrPIDClientDto> onlyOnePID = new ArrayList<EhrPIDClientDto>(); 
				onlyOnePID.add(anyDomainIDs.get(0));
				mapXdsPixe = new HashMap<String, ArrayList<EhrPIDClientDto>>();
				// The single PID is re-keyed by its own assigning authority, or "undefined" when
				// it has no domain.
				mapXdsPixe.put(onlyOnePID.get(0).getDomain()!=null ? onlyOnePID.get(0).getDomain().getAuthUniversalID() : "undefined", onlyOnePID);
			}
		}
		
		//------------------
		//start query	
		ArrayList<XdsSQThread> listSQThrds = null;
		// Source patient ID queries ignore the domain map and pass every given PID under the empty
		// key. startQueryThreads then picks the source and XDS IDs from that list.
		if(qArgs.isSourcePatientIDQuery())
		{
			HashMap<String, ArrayList<EhrPIDClientDto>> allPatientIDs = new HashMap<String, ArrayList<EhrPIDClientDto>> ();
			allPatientIDs.put("", pixe);
			listSQThrds = this.startQueryThreads(allPatientIDs, usedXdsConsumer, locWorkDom, queryImpl, qArgs, stl);
		}
		else
		{
			listSQThrds = this.startQueryThreads(mapXdsPixe, usedXdsConsumer, locWorkDom, queryImpl, qArgs, stl);
		}

		//handle results from threads		
		return this.handleQueryResult(listSQThrds, usedXdsConsumer, stl);
	}
	
	//---------------------
	private HashMap<String, ArrayList<EhrPIDClientDto>> queryPixForXdsIds(ArrayList<EhrPIDClientDto> pixe, XdsConsumer xdsConsumer, STLSoap stl)  throws Exception
	{
		// Start time, used only for the duration in the log line below.
		long start = System.currentTimeMillis();
		boolean perfPixQIfXdsPatIDFound = ((XdsConsumerEBPCfg)this.getCfg()).isForcePixQ();
		stl.info("XdsQueryHandler.queryPixForXdsIds: perfPixQIfXdsPatIDFound: "+perfPixQIfXdsPatIDFound);
		
		stl.info("XdsQueryHandler.queryPixForXdsIds: looking only for PatId of xdsDomain from usedXdsConsumer");
		// Restricts the PIX lookup to the consumer's own XDS domain, so the returned map holds IDs
		// of that domain only.
		Domains xdsDomains = new DomainsImpl();	
		xdsDomains.addDomain(xdsConsumer.getXdsDomain());	
		
		HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPixe = null; 
		// The force flag is passed on so the PIX plugin can decide whether to query even when an
		// XDS ID is already present.
		EhrIntPixReq rq = new EhrIntPixReq(pixe, xdsDomains, perfPixQIfXdsPatIDFound);
		// The PIX consumer is reached through the session's plugin registry by its plugin name and
		// cast to its access interface.
		mapXdsPixe  = ((SpiritInt_PixConsumerEBPAccess)this.getSession().getPluginAccess(PixConsumerEBPCreator.PLUGIN_NAME)).findXdsPatIDs(rq, stl).getMapXdsPids();
		
		stl.info("XdsQueryHandler.queryPixForXdsIds: found "+mapXdsPixe.size()+" XdsPatIds in "+(System.currentTimeMillis()-start));
		stl.trace("XdsQueryHandler.queryPixForXdsIds: mapXdsPixe= "+mapXdsPixe);
		
		return mapXdsPixe;
	}

	//----------------
	private ArrayList<XdsSQThread> startQueryThreads(HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPixe, XdsConsumer xdsConsumer, Domain locWorkDom, XdsQueryImpl queryImpl, XdsQArgs qArgs, STLSoap stl) throws Exception
	{
		ArrayList<XdsSQThread> listSQThreads = new ArrayList<XdsSQThread>();
		boolean isXca = xdsConsumer.isXca();
		Domain usedXdsDomain = xdsConsumer.getXdsDomain();
		
		// A UID, folder or history query with no resolved IDs gets a single thread with a null
		// patient ID. startQueryThread swaps in a placeholder for it.
		if ((qArgs instanceof XdsQArgsDocumentByUid || qArgs instanceof XdsQArgsFolderByUid || qArgs instanceof XdsQArgsFolderContent || qArgs instanceof XdsQArgsDocHistory) && mapXdsPixe==null)
		{
			XdsSQThread qTh = this.startQueryThread((PatientId)null, xdsConsumer, locWorkDom, queryImpl, qArgs, stl);
			listSQThreads.add(qTh);
		}
		//query object references?
		else if(qArgs instanceof XdsQArgsDocument && qArgs.isObjectRef() && ((XdsConsumerEBPCfg)this.getCfg()).getAllObjectRef())
		{
			//special handling
			if (qArgs.isSourcePatientIDQuery()) 
			{
				// Every PID must be classified. A PID flagged as local goes to the source side,
				// and an unflagged PID whose authority equals the consumer's XDS domain goes to
				// the XDS side. A second match on either side throws.
				stl.debug("isSourcePatientIDQuery");
				EhrPIDClientDto xdsPatientId = null;
				EhrPIDClientDto sourcePatientId = null;
				
				Iterator<ArrayList<EhrPIDClientDto>> itDoms = mapXdsPixe.values().iterator();
				while(itDoms.hasNext())
				{
					ArrayList<EhrPIDClientDto> domPixe = itDoms.next();
					Iterator<EhrPIDClientDto> pidsOfDomain = domPixe.iterator();
					while(pidsOfDomain.hasNext())
					{
						EhrPIDClientDto pid = pidsOfDomain.next();
						stl.debug("pid: "+pid);
						// The flag is checked first, so a flagged PID is never taken as the XDS
						// patient ID even if it belongs to the XDS domain.
						if (pid.isFlagLocalPISet())
						{
							if (sourcePatientId==null) sourcePatientId = pid;
							else throw new Exception("Multiple ID marked as sourcePatientID!");
						}
						else if(pid.getDomain().getAuthUniversalID().equals(usedXdsDomain.domain()))
						{
							if (xdsPatientId==null) xdsPatientId = pid;
							else throw new Exception("Unsupported situation, found more than 1 xdsPatientID ("+usedXdsDomain.domain()+")");
						}
					}
				}
				
				stl.debug("xdsPatientId: "+xdsPatientId); 
				stl.debug("sourcePatientID: "+sourcePatientId);
				
				// Both IDs are required. A missing one fails the whole query before any thread
				// starts.
				if (xdsPatientId==null) throw new Exception("Patient contains no xdsPatientID ("+usedXdsDomain.domain()+")");
				if (sourcePatientId==null) throw new Exception("No ID marked as sourcePatientID!");
				
				// One query ID carries the source patient ID with the XDS patient ID attached, so
				// a single thread covers the pair.
				DocumentEntrySourcePatientId queryPatientID = new DocumentEntrySourcePatientId(Hl7PatId.createHl7PatIdFromPix(sourcePatientId).createXdsPatId())
															.setXdPatientID(Hl7PatId.createHl7PatIdFromPix(xdsPatientId).createXdsPatId());
				
				XdsSQThread qTh = startQueryThread(queryPatientID, xdsConsumer, locWorkDom, queryImpl, qArgs, stl);
				listSQThreads.add(qTh);
			}
			else // query for all patients in patientContent
			{
				// Every PID of every domain is converted into an XDS patient ID string, and one
				// thread queries the whole list at once.
				List<String> xdsPatientIDs = new ArrayList<String>();			
				Iterator<ArrayList<EhrPIDClientDto>> itDoms = mapXdsPixe.values().iterator();
				while(itDoms.hasNext())
				{
					ArrayList<EhrPIDClientDto> domPixe = itDoms.next();
					Iterator<EhrPIDClientDto> pidsOfDomain = domPixe.iterator();
					while(pidsOfDomain.hasNext())
					{
						EhrPIDClientDto pid = pidsOfDomain.next();
						String xdsPatientID = Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId();
						xdsPatientIDs.add(xdsPatientID);
					}
				}
				XdsSQThread qTh = startQueryThread(xdsPatientIDs, xdsConsumer, locWorkDom, qArgs, stl);
				listSQThreads.add(qTh);
			}
		}		
		else
		{
			//just xds domain			
			List<EhrPIDClientDto> xdsDomainIDs = mapXdsPixe.get(usedXdsDomain.domain());
			// XCA always runs a single query. It prefers the first PID of the XDS domain and
			// otherwise takes the first PID of an arbitrary map entry.
			if (isXca)
			{
				stl.info("XdsQueryHandler.startQueryThreads: XCA InitiatingGateway query");	
				if (xdsDomainIDs!=null)
				{
					stl.info("XdsQueryHandler.startQueryThreads: one PID with local XdsDomain found for XCA InitaitingGateway query");						
					PatientId patientId = new DocumentEntryPatientId(Hl7PatId.createHl7PatIdFromPix(xdsDomainIDs.get(0)).createXdsPatId());
					XdsSQThread qTh = startQueryThread(patientId , xdsConsumer, locWorkDom, queryImpl, qArgs, stl);
					listSQThreads.add(qTh);
				}
				else
				{
					stl.info("XdsQueryHandler.startQueryThreads: PID with local XdsDomain NOT found! Use other PID for XCA InitaitingGateway query");			
					List<EhrPIDClientDto> anyDomainIDs = mapXdsPixe.values().stream().findFirst().get();					
					PatientId patientId = new DocumentEntryPatientId(Hl7PatId.createHl7PatIdFromPix(anyDomainIDs.get(0)).createXdsPatId());
					XdsSQThread qTh = startQueryThread(patientId, xdsConsumer, locWorkDom, queryImpl, qArgs, stl);
					listSQThreads.add(qTh);
				}
			}
			else if (xdsConsumer.isOnlyOneXdsQuery())
			{
				if (xdsDomainIDs==null)
				{
					if (mapXdsPixe.size()==1) 
					{
						List<EhrPIDClientDto> anyDomainIDs = mapXdsPixe.values().stream().findFirst().get();
						PatientId patientId = new DocumentEntryPatientId(Hl7PatId.createHl7PatIdFromPix(anyDomainIDs.get(0)).createXdsPatId());
						XdsSQThread qTh = startQueryThread(patientId, xdsConsumer, locWorkDom, queryImpl, qArgs, stl);
						listSQThreads.add(qTh);
					}
					else
					{
						stl.error("XdsQueryHandler.startQueryThreads: onlyOneXdsQuery but no PID with local XdsDomain found!");
						throw new Exception("XdsQueryHandler.startQueryThreads: onlyOneXdsQuery but no PID with local XdsDomain found!");						
					}					
				}
				else
				{					
					stl.info("XdsQueryHandler.startQueryThreads: query with local XdsDomain PID");
					PatientId patientId = new DocumentEntryPatientId(Hl7PatId.createHl7PatIdFromPix(xdsDomainIDs.get(0)).createXdsPatId());
					XdsSQThread qTh = startQueryThread(patientId, xdsConsumer, locWorkDom, queryImpl, qArgs, stl);
					listSQThreads.add(qTh);
				}
			}
			else //all pids
			{
				stl.info("XdsQueryHandler.startQueryThreads: query with all PIDs!");
				Iterator<ArrayList<EhrPIDClientDto>> itDoms = mapXdsPixe.values().iterator();
				while(itDoms.hasNext())
				{
					ArrayList<EhrPIDClientDto> domPixe = itDoms.next();
					Iterator<EhrPIDClientDto> pidsOfDomain = domPixe.iterator();
					while(pidsOfDomain.hasNext())
					{
						EhrPIDClientDto pid = pidsOfDomain.next();
						stl.info("XdsQueryHandler.startQueryThreads: query with "+pid.getPatientID());
						PatientId patientId = new DocumentEntryPatientId(Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId());
						XdsSQThread qTh = startQueryThread(patientId, xdsConsumer, locWorkDom, queryImpl, qArgs, stl);
						listSQThreads.add(qTh);
					}
				}
			}
		}
		return listSQThreads;
	}
	
	//used for the object reference option: one query for a list of xdsPatientIDs
	private XdsSQThread startQueryThread(List<String> xdsPatientIDs,  XdsConsumer xdsConsumer, Domain locWorkDom, XdsQArgs queryArguments, STLSoap stl) throws Exception
	{
		// Each thread gets its own stored query built for the session user.
		XdsQualifiedQuery sq = xdsConsumer.createSQ4Query(getSession().getUsr(), stl); 
		if (queryArguments.getCustomQueryArguments()!=null)
		{
			// Custom query arguments are copied one by one onto the query as extra slots.
			Iterator<Map.Entry<String, String>> it = queryArguments.getCustomQueryArguments().entrySet().iterator();
			while(it.hasNext()) 
			{
				Map.Entry<String, String> customSlot = it.next();
				sq.addCustomQueryArgument(customSlot.getKey(), customSlot.getValue());
			}
		}
		// The endpoint is read only for logging, including the initiating gateway's home community
		// ID when it is an XCA endpoint.
		SoapEndpoint sep = sq.getSoapEndpoint();		
		if (sep instanceof XcaEndpoint)
		{
			stl.debug("XdsQueryHandler.startQueryThread: XCA InitGW homeComunityID: "+((XcaEndpoint)sep).getInitGwtHomeCommunityId());
		}
		stl.info("XdsQueryHandler.startQueryThread: usedSOAPEndpoint= "+sep.getEndpoint());
		
		XdsAuditParameter auditParameter = null;		
		if ( ((XdsConsumerEBPCfg)this.getCfg()).isIHEAuditWrite())
		{	
			// Auditing uses the first ID of the list, so the list must not be empty when either
			// audit branch runs.
			auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(getSession().getUsr(), xdsPatientIDs.get(0));
		}
		if (queryArguments.getA2R2AuditGroup()!=null)
		{	
			auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(getSession().getUsr(),xdsPatientIDs.get(0));
			queryArguments.getA2R2AuditGroup().setIsIHEAuditWrite(((XdsConsumerEBPCfg)this.getCfg()).isIHEAuditWrite());
			queryArguments.getA2R2AuditGroup().addParameter("ADM_patientid", xdsPatientIDs.get(0));
			auditParameter.setA2R2AuditGroup(queryArguments.getA2R2AuditGroup());
		}
	
		EhrXdsDocValidator documentValidator = null;
		// When foreign lifecycling is allowed, the validator gets no local working domain.
		// Otherwise it is tied to locWorkDom.
		if (((XdsConsumerEBPCfg)this.getCfg()).isAllowForeignLifecycling())
		{
			documentValidator = new EhrXdsDocValidator(xdsConsumer.getXdsDomain(), null, xdsConsumer.getConsumerName(), ((XdsConsumerEBPCfg)this.getCfg()).getAttestClassCodes(), xdsConsumer.getCommunityBehaviours(), getSession().getUsr(),stl);
		}
		else
		{
			documentValidator = new EhrXdsDocValidator(xdsConsumer.getXdsDomain(), locWorkDom, xdsConsumer.getConsumerName(), ((XdsConsumerEBPCfg)this.getCfg()).getAttestClassCodes(), xdsConsumer.getCommunityBehaviours(), getSession().getUsr(), stl);
		}
		// Combines the cached scheme set, which may be null, with the facility mapping from the
		// configuration.
		documentValidator.setFacilityMapping(this.getFacilityMapping(), ((XdsConsumerEBPCfg)this.getCfg()).getFacilityMapping());
		
		XdsSQThread storedQThread = new XdsSQThread(sq, xdsPatientIDs, queryArguments, auditParameter, documentValidator, stl);
		
		// The thread starts at once at maximum priority. handleQueryResult collects its result
		// later, so the threads run alongside each other and alongside the caller.
		storedQThread.setPriority(Thread.MAX_PRIORITY);
		storedQThread.start();
		return storedQThread;		
	}
	
	//------------------
	private XdsSQThread startQueryThread(PatientId pid,  XdsConsumer xdsConsumer, Domain locWorkDom, XdsQueryImpl queryImpl, XdsQArgs queryArguments, STLSoap stl) throws Exception
	{
		// UID, folder and history queries without a patient get the literal placeholder ID, so the
		// logging and audit lines below have a value to read.
		if ( (queryArguments instanceof XdsQArgsDocumentByUid || queryArguments instanceof XdsQArgsFolderByUid || queryArguments instanceof XdsQArgsFolderContent || queryArguments instanceof XdsQArgsDocHistory) && pid==null)
		{
			pid = new DocumentEntryPatientId("queryByUUID");
		}
		
		// The first argument value of the patient ID serves as the XDS patient ID here, in the
		// audit parameter and in the A2R2 group.
		stl.info("XdsQueryHandler.startQueryThread: create SQThread for xdsPatId= "+pid.getArgumentValues()[0]);
		XdsQualifiedQuery sq = xdsConsumer.createSQ4Query(getSession().getUsr(), stl); 
		if (queryArguments.getCustomQueryArguments()!=null)
		{
			Iterator<Map.Entry<String, String>> it = queryArguments.getCustomQueryArguments().entrySet().iterator();
			while(it.hasNext()) 
			{
				Map.Entry<String, String> customSlot = it.next();
				sq.addCustomQueryArgument(customSlot.getKey(), customSlot.getValue());
			}
		}
		
		SoapEndpoint sep = sq.getSoapEndpoint();		
		if (sep instanceof XcaEndpoint)
		{
			stl.debug("XdsQueryHandler.startQueryThread: XCA InitGW homeComunityID: "+((XcaEndpoint)sep).getInitGwtHomeCommunityId());
		}
		stl.info("XdsQueryHandler.startQueryThread: usedSOAPEndpoint= "+sep.getEndpoint());
		
		XdsAuditParameter auditParameter = null;		
		if ( ((XdsConsumerEBPCfg)this.getCfg()).isIHEAuditWrite())
		{	
			// Same audit rule as for retrieval: the flag creates the parameter, and a present A2R2
			// group rebuilds it and attaches itself.
			auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(getSession().getUsr(), pid.getArgumentValues()[0]);
		}
		if (queryArguments.getA2R2AuditGroup()!=null)
		{	
			auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(getSession().getUsr(),pid.getArgumentValues()[0]);
			queryArguments.getA2R2AuditGroup().setIsIHEAuditWrite(((XdsConsumerEBPCfg)this.getCfg()).isIHEAuditWrite());
			queryArguments.getA2R2AuditGroup().addParameter("ADM_patientid", pid.getArgumentValues()[0]);
			auditParameter.setA2R2AuditGroup(queryArguments.getA2R2AuditGroup());
		}				

		EhrXdsDocValidator documentValidator = null;
		if (((XdsConsumerEBPCfg)this.getCfg()).isAllowForeignLifecycling())
		{
			documentValidator = new EhrXdsDocValidator(xdsConsumer.getXdsDomain(), null, xdsConsumer.getConsumerName(), ((XdsConsumerEBPCfg)this.getCfg()).getAttestClassCodes(), xdsConsumer.getCommunityBehaviours(), getSession().getUsr(),stl);
		}
		else
		{
			documentValidator = new EhrXdsDocValidator(xdsConsumer.getXdsDomain(), locWorkDom, xdsConsumer.getConsumerName(), ((XdsConsumerEBPCfg)this.getCfg()).getAttestClassCodes(), xdsConsumer.getCommunityBehaviours(), getSession().getUsr(), stl);
		}		
		documentValidator.setFacilityMapping(this.getFacilityMapping(), ((XdsConsumerEBPCfg)this.getCfg()).getFacilityMapping());
	
		// Unlike the list variant, this thread receives the query implementation chosen by the
		// consumer.
		XdsSQThread storedQThread = new XdsSQThread(sq, pid, queryImpl, queryArguments, auditParameter, documentValidator, stl);
		
		storedQThread.setPriority(Thread.MAX_PRIORITY);
		storedQThread.start();
		return storedQThread;
	}

	//_____________________________________________________________________________________________
	private XdsSQResult handleQueryResult(ArrayList<XdsSQThread> listQueryThreads, XdsConsumer usedXdsConsumer, STLSoap stl) throws Exception
	{
		long start = System.currentTimeMillis();
		// The single merged content that every thread's folders and documents are added to.
		PatientContentClientDto superPC = new PatientContentClientDto();
		XdsSQResult sqR= new XdsSQResult();
		sqR.pc = superPC;
		
		// Threads are handled in the order they were started.
		for(XdsSQThread sQThread : listQueryThreads)
		{
			stl.info("XdsQueryHandler.handleQueryResult: for xdsPatId= "+sQThread.getXdsPatId());
			PatientContentClientDto pc = null;
			// The thread's content may be null.
			pc = sQThread.getThreadedSQResult();
						
			if (pc!=null)
			{
				stl.info("XdsQueryHandler.handleQueryResult: found PatientContent for xdsPatId= "+sQThread.getXdsPatId());
				
				//add folders to working domain folder list if patient has folders
				ArrayList<FolderClientDto> folders = pc.getFolders();
				// Only non-empty folder lists are merged. The debug line reports the count per
				// thread.
				if(folders != null && folders.size() > 0)
				{
					stl.debug("XdsQueryHandler.handleQueryResult: found '"+folders.size()+"' Folders");
					Iterator<FolderClientDto> it = folders.iterator();
					while(it.hasNext())
					{						
						superPC.addFolder(it.next());
					}
				}
				
				//add rootDocuments to working domain documentsWithoutFolder list if patient has rootDocuments
				ArrayList<DocumentClientDto> docs = pc.getDocuments();
				// Root documents, those outside any folder, are merged in the same way as folders.
				if(docs != null && docs.size() > 0)
				{
					stl.debug("XdsQueryHandler.handleQueryResult: found '"+docs.size()+"' RootDocuments");
					Iterator<DocumentClientDto> it = docs.iterator();
					while(it.hasNext())
					{
						superPC.addDocument(it.next());
					}
				}
			}
			else 
			{
				stl.info("XdsQueryHandler.handleQueryResult: found no PatientContent for xdsPatId= "+sQThread.getXdsPatId());
				
				Exception e = sQThread.getThreadedExc();
				// Only a thread with no content and a non-partial exception aborts the merge. The
				// exception is rethrown and the results of the remaining threads are lost.
				if (e==null || e instanceof EhrXdsPartErrorException) {} // either no error or a partial error. No error lifting in this case.
				else throw e;
			}
			
			// An exception together with content is reported as a warning; an exception without
			// content is reported as an error. partErrors is appended, so it holds the partial
			// errors of all threads that had an exception.
			if (sQThread.getThreadedExc()!=null) 
			{
				// The error text is appended directly after "WITH ERROR" with no separator.
				if (pc!=null) sqR.listWarn.add("WARNING for PID: "+sQThread.getXdsPatId()+", FROM: "+sQThread.getStoredQ().getSoapEndpoint().getEndpoint()+", WITH ERROR"+sQThread.getThreadedExc().getMessage());
				else sqR.listErrors.add("ERROR for PID: "+sQThread.getXdsPatId()+", FROM: "+sQThread.getStoredQ().getSoapEndpoint().getEndpoint()+", WITH ERROR"+sQThread.getThreadedExc().getMessage());
				if (sQThread.getPartialErrors()!=null) sqR.partErrors.addAll(sQThread.getPartialErrors());
			}
			else
			{
				// A thread without an exception counts as a success whether or not content came
				// back. The message records which of the two happened.
				if(pc!=null) sqR.listSuccess.add("SUCCESS for PID: "+sQThread.getXdsPatId()+", FROM: "+sQThread.getStoredQ().getSoapEndpoint().getEndpoint()+" --> PatientContent found");
				else sqR.listSuccess.add("SUCCESS for PID: "+sQThread.getXdsPatId()+", FROM: "+sQThread.getStoredQ().getSoapEndpoint().getEndpoint()+" --> NO PatientContent found");
			}
		}
		
		stl.info("XdsQueryHandler.handleQueryResult: done in "+(System.currentTimeMillis()-start));
		
		// Logs only. An empty merge is still returned as a normal result.
		if ( (superPC.getFolders()==null || superPC.getFolders().size()==0) && (superPC.getDocuments()==null || superPC.getDocuments().size()==0) )
		{
			stl.info("XdsQueryHandler.handleQueryResult: found NO Documents and NO Folders in none of "+listQueryThreads.size()+" PatientContent(s)");
		}
		
		return sqR;
	}
	
	//_____________________________________________________________________________________________
	private class XdsSQResult
	{
		ArrayList<String> listSuccess = new ArrayList<String>();
		ArrayList<String> listErrors = new ArrayList<String>();
		ArrayList<String> listWarn = new ArrayList<String>();
		PatientContentClientDto pc = new PatientContentClientDto();
		/**
		 * Partial errors of all threads, appended in thread order and copied into the response by
		 * _queryDocument.
		 */
		ArrayList<XdsQPartialError> partErrors = new ArrayList<XdsQPartialError>();
	}
}
