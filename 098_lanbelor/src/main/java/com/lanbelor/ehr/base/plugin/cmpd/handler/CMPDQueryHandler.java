/*
 * Runs a pharmacy query for one patient through a consumer chosen by name from the plugin
 * configuration. The request's patient ids go to the PIX consumer plugin, which looks up ids in
 * that consumer's XDS domain. The first id found drives one stored query on its own thread. That
 * thread's folders, documents and partial errors are merged into the response. Callers enter
 * through pharmacyQuery, whose executor wraps every failure in an EhrException. Configuration
 * supplies the consumer, the force-PIX flag and the IHE audit flag. The session supplies plugin
 * access and the user's assertions.
 */
package com.lanbelor.ehr.base.plugin.cmpd.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.cmpd.CmpdConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.cmpd.config.CmpdConsumer;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgs;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pixconsumer.SpiritInt_PixConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pixconsumer.data.EhrIntPixReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.audit.XdsConsumerAuditTool;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.DateGrouping;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.XdsSQThread;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.exception.EhrXdsPartErrorException;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.license.values.Component;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.susi.core.resource.domain.DomainsImpl;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XcaEndpoint;
import com.lanbelor.xds.query.stored.CmpdStoredQuery;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This class is responsible to perform a pharmacy query against the CMPD consumers
 * configured in the configuration of this plugin.
 */
public class CMPDQueryHandler extends EhrBasePluginHandler<CmpdConsumerEBPCfg>
{
	public static final String HANDLER_NAME = "CMPDQueryHandler";

	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	@Override
    protected Component getLicenseProfile()
    {
        return Component.CMPD;
    }

	/**
	 * Public entry point; the request, connection context and log go unchanged to the executor
	 * field below.
	 */
	public EhrXdsQRsp pharmacyQuery(EhrXdsQArgsReq rq, EhrBasePluginConnectionContext cc, STLSoap log) throws EhrException
	{
		return pharmacyQuery.execBase(rq, cc, log);
	}

	/**
	 * Both exec overloads call _pharmacyQuery and turn any exception into a new EhrException. Its
	 * code is built from the class names, e.g. java.lang.NullPointerException and
	 * NullPointerException. An EhrException thrown inside is also wrapped again, with the original
	 * kept as cause.
	 */
	private SHandlerExecRspRq<EhrXdsQRsp, EhrXdsQArgsReq> pharmacyQuery =
		new SHandlerExecRspRq<EhrXdsQRsp, EhrXdsQArgsReq>(this, "pharmacyQuery")
	{
		/*
		 * rq instanceof EhrXdsQArgsReq
		 */
		@Override
		protected EhrXdsQRsp exec(EhrXdsQArgsReq rq, STLSoap log) throws EhrException
		{
			try
			{
				// This overload has no connection context, so null is passed on.
				return _pharmacyQuery(rq, null, log);
			}
			catch (Exception ex)
			{
				// The stack trace goes to standard error, apart from the STLSoap log, before
				// wrapping.
				ex.printStackTrace();
				throw new EhrException(
					new EhrExceptionCode(ex.getClass().getName(), ex.getClass().getSimpleName()), ex);
			}
		}

		/*
		 * rq instanceof EhrXdsQArgsReq
		 */
		@Override
		protected EhrXdsQRsp exec(EhrXdsQArgsReq rq, EhrBasePluginConnectionContext connCtx, STLSoap log)
				throws EhrException
		{
			try
			{
				return _pharmacyQuery(rq, connCtx, log);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				throw new EhrException(
					new EhrExceptionCode(ex.getClass().getName(),	ex.getClass().getSimpleName()), ex);
			}
		}
	};

	/*----------------------------------------------------------------------------------*/

	/**
	 * Do the pharmacy query based on the given params.
	 *
	 * @param   rq  EhrXdsQArgsReq containing the pix ids and the qArgs.
	 * @param   cc  EhrBasePluginConnectionContext of the request, may be null.
	 * @return  EhrXdsQRsp containing the metadata of the pharmacy documents.
	 * @throws  Exception
	 */
	private EhrXdsQRsp _pharmacyQuery(EhrXdsQArgsReq rq,
			EhrBasePluginConnectionContext cc, STLSoap log) throws Exception
	{
		// Both checks run first, so a missing or wrong argument type fails with a CMPDCONS code
		// instead of a NullPointerException or ClassCastException at the cast below.
		if (rq.getQueryArguments() == null)
	    {
	        throw new EhrException(EhrExceptionCode.CMPDCONS, "XdsQArgs not given (null)!");
	    }
		if (! (rq.getQueryArguments() instanceof CmpdQArgs))
	    {
	        throw new EhrException(EhrExceptionCode.CMPDCONS, "XdsQArgs must be of type CmpdQArgs");
	    }
		ArrayList<EhrPIDClientDto> pixe = rq.getRequestData();
		CmpdQArgs qArgs = (CmpdQArgs) rq.getQueryArguments();
		PurposeOfTransaction poT  = rq.getPurposeOfTransaction();

		CmpdConsumerEBPCfg cfg = (CmpdConsumerEBPCfg) getCfg();
		// The local working domain depends on the user's organisation; it is logged and handed to
		// _startSQThreads.
		Domain locWorkDom = cfg.getEhrDomains().
									getLocalWorkingDomain(getUserOrganisation());
		log.info("CMPDQueryHandler._prepQueryAndExecute: locWorkDom= " + locWorkDom);

		// The consumer is picked by the name carried in the request. Its XDS domain is the only
		// domain the PIX lookup asks for.
		CmpdConsumer cmpdConsumer = cfg.getCmpdConsumerForName(rq.getXdsConsumer());
		log.info("CMPDQueryHandler._prepQueryAndExecute: usedPharmacyConsumer: " + cmpdConsumer.getKey());
		Domain usedXdsDomain = cmpdConsumer.getXdsDomain();
		log.info("CMPDQueryHandler._prepQueryAndExecute: usedXdsDomain: " + usedXdsDomain);

		HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPixe = _queryPixForXdsIds(pixe, cmpdConsumer, log);
		// With no id found, the method returns early with a warning and no response data. No
		// thread is started and no date groups are set.
		if ((mapXdsPixe == null) || (mapXdsPixe.size() == 0))
		{
			log.info("CMPDQueryHandler._prepQueryAndExecute: No XdsPatId found -> no XdsQuery performed");
			EhrXdsQRsp rsp = new EhrXdsQRsp();
			rsp.getResponseDetail().getListWarning().add("No XdsPatId found -> no XdsQuery performed");
			return rsp;
		}

		ArrayList<XdsSQThread> listSQThrds = _startSQThreads(mapXdsPixe, cmpdConsumer,
				locWorkDom, qArgs, log, poT);

 		// The merge rethrows any thread failure other than a partial error, which aborts this
 		// method before a response is built.
 		XdsSQResult sqR = _handleSQResults(listSQThrds, log);

		EhrXdsQRsp response = new EhrXdsQRsp();
		response.setResponseData(sqR.pc);
		response.setPartialErros(sqR.partErrors);
		response.getResponseDetail().setListError(sqR.listErrors);
		response.getResponseDetail().setListWarning(sqR.listWarn);
		response.getResponseDetail().setListSuccess(sqR.listSuccess);
		response.setDateGroups(new DateGrouping().getDateGroupList());
		return response;
	}

	/**
	 * Get the XdsPatIds for the XdsDomain of the used CMPD consumer.
	 *
	 * @param pixe The Ehr pids of the patient.
	 * @param cmpdConsumer  The used CMPD consumer.
	 * @return The xdsPatIds for domains.
	 */
	private HashMap<String, ArrayList<EhrPIDClientDto>> _queryPixForXdsIds(
			ArrayList<EhrPIDClientDto> pixe, CmpdConsumer cmpdConsumer, STLSoap log) throws Exception
	{
		long start = System.currentTimeMillis();
		// Read from configuration on every call and passed unchanged as the third argument of
		// EhrIntPixReq.
		boolean perfPixQIfXdsPatIDFound = ((CmpdConsumerEBPCfg) getCfg()).isForcePixQ();
		log.info("CMPDQueryHandler._queryPixForXdsIds: perfPixQIfXdsPatIDFound: "
				+ perfPixQIfXdsPatIDFound);

		log.info("CMPDQueryHandler._queryPixForXdsIds: looking only for PatId of xdsDomain from usedCmpdConsumer");
		// A new Domains set holding only the consumer's XDS domain limits the lookup to ids of
		// that domain.
		Domains xdsDomains = new DomainsImpl();
		xdsDomains.addDomain(cmpdConsumer.getXdsDomain());

		HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPixe = null;

    	EhrIntPixReq rq = new EhrIntPixReq(pixe, xdsDomains, perfPixQIfXdsPatIDFound);
			// The PIX plugin access is fetched by its plugin name and cast. The caller uses only
			// the values of the returned map, each a list of ids.
			mapXdsPixe = ((SpiritInt_PixConsumerEBPAccess)
					getSession().
					getPluginAccess(PixConsumerEBPCreator.PLUGIN_NAME)).
							findXdsPatIDs(rq, log).
							getMapXdsPids();
			log.info("CMPDQueryHandler._queryPixForXdsIds: found " + mapXdsPixe.size()
					+ " XdsPatIds in " + (System.currentTimeMillis() - start));
			log.trace("CMPDQueryHandler._queryPixForXdsIds: mapXdsPixe= " + mapXdsPixe);

		return mapXdsPixe;
	}

	/**
	 * Every field starts non-null and empty. _handleSQResults fills pc and partErrors, so the other
	 * lists reach the response empty.
	 */
	private class XdsSQResult
	{
		ArrayList<String> listSuccess;
		ArrayList<String> listErrors;
		ArrayList<String> listWarn;
		PatientContentClientDto pc;
		ArrayList<XdsQPartialError> partErrors;

		XdsSQResult()
		{
			listSuccess = new ArrayList<String>();
			listErrors = new ArrayList<String>();
			listWarn = new ArrayList<String>();
			pc  = new PatientContentClientDto();
		    partErrors = new ArrayList<XdsQPartialError>();
		}
	}

	private ArrayList<XdsSQThread> _startSQThreads(
			HashMap<String, ArrayList<EhrPIDClientDto>> mapXdsPixe,
			CmpdConsumer cmpdConsumer, Domain locWorkDom,
			CmpdQArgs qArgs, STLSoap log, PurposeOfTransaction poT) throws Exception
	{
		// Walks the map values in HashMap order and stops after the first id of the first
		// non-empty list, so at most one thread starts. Example: {A:[p1,p2], B:[p3]} starts one
		// thread for p1 or p3, depending on iteration order. If every list is empty, the result is
		// an empty list and the merge yields empty content.
		ArrayList<XdsSQThread> listSQThrds = new ArrayList<XdsSQThread>();
		Iterator<ArrayList<EhrPIDClientDto>> itDoms = null;
		boolean finished = false;
			itDoms = mapXdsPixe.values().iterator();
			while (itDoms.hasNext() && ! finished)
			{
	    		ArrayList<EhrPIDClientDto> domPixe = itDoms.next();
				Iterator<EhrPIDClientDto> pidsOfDomain = domPixe.iterator();
				while (pidsOfDomain.hasNext() && ! finished)
				{
					XdsSQThread qTh = _startSQThread(pidsOfDomain.next(), cmpdConsumer, qArgs, log);
		    		listSQThrds.add(qTh);
		    		// only the first found xdsPatId is queried
		    		finished = true;
				}
			}
			return listSQThrds;
	}

	private XdsSQThread _startSQThread(EhrPIDClientDto pid, CmpdConsumer cmpdConsumer,
			CmpdQArgs queryArguments, STLSoap log) throws Exception
	{
		// The PIX id is turned into HL7 form and then into the XDS patient id string. That same
		// string is logged, audited and queried.
		String xdsPatId = Hl7PatId.
								createHl7PatIdFromPix(pid).
										createXdsPatId();
		log.info("CMPDQueryHandler._startSQThread: create SQThread for xdsPatId= " + xdsPatId);

		// Assertions for the consumer's query endpoint come from the session user and are handed
		// to the stored query as tokens.
		Element[] tokens = getSession().getUsr().
			getAssertionsForWSE(cmpdConsumer.getQueryEndpoint(), log);
		CmpdStoredQuery cmpdQueryq = cmpdConsumer.createCmpdQuery(tokens, log);

		// Each custom key/value pair is added to this query only; a null map adds none.
		if (queryArguments.getCustomQueryArguments() != null){
 		    Iterator<Map.Entry<String, String>> it = queryArguments.getCustomQueryArguments().entrySet().iterator();
 		    while (it.hasNext()){
 		        Map.Entry<String, String> customSlot = it.next();
 		        cmpdQueryq.addCustomQueryArgument(customSlot.getKey(), customSlot.getValue());
 		    }
 		}

		SoapEndpoint sep = cmpdQueryq.getSoapEndpoint();
		// The XCA check only adds debug output about the initiating gateway.
		if (sep instanceof XcaEndpoint)
		{
			log.debug("CMPDQueryHandler._startSQThread: XCA InitGW homeComunityID: "
					+ ((XcaEndpoint) sep).getInitGwtHomeCommunityId());
		}
		log.info("CMPDQueryHandler._startSQThread: usedSOAPEndpoint= " + sep.getEndpoint());

		// Audit parameters stay null unless configuration enables IHE audit writes or the
		// arguments carry an A2R2 audit group. With a group, the parameters are built anew and the
		// group gets the config flag and ADM_patientid. The group is then attached. The group
		// belongs to the request's arguments, so the caller sees these changes.
		XdsAuditParameter auditParameter = null;
        if (((CmpdConsumerEBPCfg)getCfg()).isIHEAuditWrite())
        {
            auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(getSession().getUsr(), xdsPatId);
        }
        if (queryArguments.getA2R2AuditGroup() != null)
        {
            auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(getSession().getUsr(), xdsPatId);
            queryArguments.getA2R2AuditGroup().setIsIHEAuditWrite(((CmpdConsumerEBPCfg)getCfg()).isIHEAuditWrite());

            // add pat id
            queryArguments.getA2R2AuditGroup().addParameter("ADM_patientid", xdsPatId);

            auditParameter.setA2R2AuditGroup(queryArguments.getA2R2AuditGroup());
        }

		XdsSQThread storedQThread = new XdsSQThread(cmpdQueryq,
				new DocumentEntryPatientId(xdsPatId), queryArguments,
				(cmpdConsumer.getConsumerName() ) ,
		            auditParameter, log);
		// The thread runs at maximum priority and is returned so that _handleSQResults can collect
		// its outcome.
		storedQThread.setPriority(Thread.MAX_PRIORITY);
		storedQThread.start();

		return storedQThread;
	}
	/**
	 * Concat the results.
	 *
	 * @param listSQThrds The started stored query threads.
	 * @return The merged result of all threads.
	 */
	private XdsSQResult _handleSQResults(ArrayList<XdsSQThread> listSQThrds, STLSoap log) throws Exception
	{
		// Threads are read in start order. Folders and documents of each non-null result are
		// appended one by one to one combined content object; null or empty lists are skipped.
		long start = System.currentTimeMillis();
		PatientContentClientDto superPC = new PatientContentClientDto();
		XdsSQResult sqR = new XdsSQResult();
		sqR.pc = superPC;
		for (XdsSQThread sQThread : listSQThrds)
		{
			log.info("CMPDQueryHandler._handleSQResults: for xdsPatId= "
							+ sQThread.getXdsPatId());
			PatientContentClientDto pc = null;
			pc =  sQThread.getThreadedSQResult();
			if (pc != null)
			{
				log.info("CMPDQueryHandler._handleSQResults: found PatientContent for xdsPatId= "
						+ sQThread.getXdsPatId());
				ArrayList<FolderClientDto> folders = pc.getFolders();
				if (folders != null && folders.size() > 0)
				{
					log.debug("CMPDQueryHandler._handleSQResults: found '" + folders.size()
							+ "' Folders");
					Iterator<FolderClientDto> it = folders.iterator();
					while (it.hasNext())
					{
						superPC.addFolder(it.next());
					}
				}
				ArrayList<DocumentClientDto> docs = pc.getDocuments();
				if (docs != null && docs.size() > 0)
				{
					log.debug("CMPDQueryHandler._handleSQResults: found '" + docs.size()
							+ "' RootDocuments");
					Iterator<DocumentClientDto> it = docs.iterator();
					while (it.hasNext())
					{
						superPC.addDocument(it.next());
					}
				}
			}
			else
			{
				log.info("CMPDQueryHandler._handleSQResults: found no PatientContent for xdsPatId= "
						+ sQThread.getXdsPatId());
				// A thread with no result and an exception other than EhrXdsPartErrorException
				// aborts the whole merge. A partial error adds no content; its details are kept
				// below.
				Exception e = sQThread.getThreadedExc();
				if (e != null)
				{
					if (! (e instanceof EhrXdsPartErrorException) )
					{
						throw e;
					}
				}
			}
			// Partial errors are collected whether or not the thread produced content, so a thread
			// with content can still add partial errors.
			if (sQThread.getPartialErrors() != null)
			{
				sqR.partErrors.addAll(sQThread.getPartialErrors());
			}
		}
		log.info("CMPDQueryHandler._handleSQResults: done in " +
				(System.currentTimeMillis() - start));

		// An empty merge is only logged; the caller still gets an empty content object, never
		// null.
		if (    (superPC.getFolders() == null
					|| superPC.getFolders().size() == 0)
				&& (superPC.getDocuments() == null
					|| superPC.getDocuments().size() == 0))
		{
			log.info("CMPDQueryHandler._handleSQResults: found no pharmacy document");
		}
		return sqR;
	}
}
