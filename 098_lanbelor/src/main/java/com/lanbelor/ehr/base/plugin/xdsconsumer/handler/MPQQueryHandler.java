/*
 * Answers multi-patient XDS queries and turns the per-patient document sets they return into
 * patient records. Two executors, one for the attestation worklist and one for the general
 * multi-patient query, both require XdsQArgsMPQ arguments and call multiPatientQuery.
 * multiPatientQuery either queries by document unique IDs grouped per patient, or runs a
 * configured stored query through XDSConsConnector. The worklist path first forces class codes,
 * status and object type, and afterwards drops documents that are already attested or flagged
 * remote. patientContentQuery then either fetches demographics by PDQ in threads and binds
 * contents by XDS patient ID, or builds demographics from document source metadata, and it returns
 * only patients that carry content.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.pdqconsumer.thread.PdqThread;
import com.lanbelor.ehr.base.plugin.pdqconsumer.thread.PdqThreadRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsconsumer.audit.XdsConsumerAuditTool;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsQueryImpl;
import com.lanbelor.ehr.base.plugin.xdsconsumer.connector.XDSConsConnector;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsMPQ;
import com.lanbelor.ehr.base.plugin.xdsconsumer.mapper.EhrXdsDocValidator;
import com.lanbelor.ehr.base.tool.EhrBaseTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.generalpurpose.utils.thread.BaseMultiRunnable;
import com.lanbelor.generalpurpose.utils.thread.MultiRunnableContainer;
import com.lanbelor.license.values.Component;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The <code>MPQQueryHandler</code> provides Multi Patient Query functionalities
 */
public class MPQQueryHandler
extends EhrBasePluginHandler<XdsConsumerEBPCfg> {
    @Override
    protected String getHandlerName() {
        return MPQQueryHandler.HANDLER_NAME;
    }

    public static final String HANDLER_NAME = "MPQQueryHandler";

    /**
     * Ties this handler to the MPQ license component.
     */
    @Override
    protected Component getLicenseProfile() {
        return Component.MPQ;
    }

    /**
     * Delegates to the worklist executor with the caller's connection context; logging goes to a
     * new STLSoapSysOut instance rather than to t.
     */
    public EhrPatientRsp queryAttestionWorklist(EhrXdsQArgsReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        return this.queryAttestionWorklist.execBase(request, connectionContext, new STLSoapSysOut());
    }

    /**
     * The two exec overloads differ only in whether a connection context is passed on; both route
     * into _queryAttestionWorklist and log to a fresh STLSoapSysOut.
     */
    private SHandlerExecRspRq<EhrPatientRsp, EhrXdsQArgsReq> queryAttestionWorklist =
            new SHandlerExecRspRq<EhrPatientRsp, EhrXdsQArgsReq>(this, "queryAttestionWorklist") {

        @Override
        protected EhrPatientRsp exec(EhrXdsQArgsReq request, STLSoap t) throws EhrException {
            try {
                return MPQQueryHandler.this._queryAttestionWorklist(request, null,new STLSoapSysOut());
            }
            catch (Exception e) {
                e.printStackTrace();
                // Every exception is rewrapped, including an EhrException thrown by the argument
                // checks, so the resulting code is built from the caught exception's full and
                // simple class names.
                throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
        }
        @Override
        protected EhrPatientRsp exec(EhrXdsQArgsReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
            try {
                return MPQQueryHandler.this._queryAttestionWorklist(request, connectionContext,new STLSoapSysOut());
            }
            catch (Exception e) {
                e.printStackTrace();
                // Same rewrapping as the context-free overload above.
                throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
        }
    };
  
    /**
     * performs a MPQ query with parameters for attest workflow
     */
    private EhrPatientRsp _queryAttestionWorklist(EhrXdsQArgsReq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
    // instanceof is also false for null, so missing query arguments are rejected with the same
    // message.
    if (!(request.getQueryArguments() instanceof XdsQArgsMPQ))
        {
        throw new EhrException(EhrExceptionCode.XDSCONS, "XdsQArgs must be of type XdsQArgsMPQ");
        }
    
    XdsQArgsMPQ queryArguments = (XdsQArgsMPQ) request.getQueryArguments();
    
    //creation Date must be given
    if (queryArguments.getCreationDateFrom() == null)
        {
        throw new EhrException(EhrExceptionCode.XDSCONS, "XdsQArgsMPQ have to contain a creationDateFrom!");
        }
    
    //initiate query arguments for attestation workflow
    //class Code
    ArrayList<IHEClassificationClientDto> classCodeDtos = new ArrayList<IHEClassificationClientDto>();
    // Each configured attest class code is mapped to an IHE classification: code becomes the node
    // representation, display becomes the value, and the coding scheme becomes a one-element
    // schema array.
    List<Code> attestClassCodes = ((XdsConsumerEBPCfg) this.getCfg()).getAttestClassCodes();
    for (Code code : attestClassCodes)
        {
        IHEClassificationClientDto classCode = new IHEClassificationClientDto();
        classCode.setNodeRepresentation(code.getCode());
        classCode.setValue(code.getDisplay());
        classCode.setSchema( new String[]{code.getCodingScheme()});
        classCodeDtos.add(classCode);
        }
    // Replaces any class codes the caller set; an empty configuration list yields an empty class
    // code list.
    queryArguments.setClassCodes(classCodeDtos);

    //documentStatus
    queryArguments.setDocumentStatus(new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});
    
    //documentObjectType
    queryArguments.setDocumentObjectType(new String[]{"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1"});
    
    //start query
    ArrayList<PatientContentClientDto> patientContents = this.multiPatientQuery(queryArguments, request, log);
    
    // Filtering runs before the demographic lookup, so no PDQ request is made for a patient whose
    // documents were all removed.
    patientContents = this.filterAllreadyAttestedDocuments(patientContents);
    
    //fill pid data with demographics
    return this.patientContentQuery(patientContents, true,log);
    }

    /**
     * Exposes the general multi-patient query executor to callers outside this handler.
     */
    public SHandlerExecRspRq<EhrPatientRsp, EhrXdsQArgsReq> getXdsMPQExec() {
        return this._xdsMPQExec;
    }

    /**
     * Unlike the worklist executor, this one passes the caller's log through and lets exceptions
     * propagate without rewrapping.
     */
    private SHandlerExecRspRq<EhrPatientRsp, EhrXdsQArgsReq> _xdsMPQExec = new SHandlerExecRspRq<EhrPatientRsp, EhrXdsQArgsReq>(
            this, "multiPatientQuery") {

        @Override
        protected EhrPatientRsp exec(EhrXdsQArgsReq rq, STLSoap log) throws Exception {
            return MPQQueryHandler.this._multiPatientQuery(rq, null, log);
        }

        @Override
        protected EhrPatientRsp exec(EhrXdsQArgsReq rq, EhrBasePluginConnectionContext connectionContext,
                STLSoap log) throws Exception {
            return MPQQueryHandler.this._multiPatientQuery(rq, connectionContext, log);
        }
    };

    /**
     * Adds no class code, status or object type defaults of its own; the caller's doPatientSearch
     * flag decides how demographics are produced.
     */
    private EhrPatientRsp _multiPatientQuery(EhrXdsQArgsReq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        if (!(rq.getQueryArguments() instanceof XdsQArgsMPQ))
            throw new EhrException(EhrExceptionCode.XDSCONS, "XdsQArgs must be of type XdsQArgsMPQ");
        
        XdsQArgsMPQ queryArguments = (XdsQArgsMPQ) rq.getQueryArguments();
        
        ArrayList<PatientContentClientDto> patientContents = this.multiPatientQuery(queryArguments, rq, log);

        //fill pid data with demographics (if doPatientSearch=false --> create these demographics from metadata)
        return this.patientContentQuery(patientContents, queryArguments.isDoPatientSearch(),log);
    }
    
    /**
     * The mode is chosen by whether getMultiPatientDocuments is non-null: any map, even an empty
     * one, selects the per-document branch; only null runs the stored query.
     */
    private ArrayList<PatientContentClientDto> multiPatientQuery(XdsQArgsMPQ queryArguments, EhrXdsQArgsReq rq,STLSoap log) throws Exception
    {
        Map<String, List<String>> multiPatientDocumentMap = queryArguments.getMultiPatientDocuments();
        if (multiPatientDocumentMap != null) 
            { 
            //(1) multiPatientDocument Query is for getting PatientContent for given documents
            ArrayList<PatientContentClientDto> multiResponse = new ArrayList<PatientContentClientDto>();
            // An empty map returns an empty list without looking up the plugin access.
            if (!multiPatientDocumentMap.isEmpty())
                {
                // The per-document lookup goes through the XdsConsumerEBP plugin access from the
                // session, not through this handler's own configuration.
                XdsConsumerEBPAccess xdsConsumer = (XdsConsumerEBPAccess) this.getSession().getPluginAccess("XdsConsumerEBP");

                // One document query is sent per map key; the key itself is never sent, only its
                // list of unique IDs.
                for(Iterator<String> it=multiPatientDocumentMap.keySet().iterator();it!=null && it.hasNext();)
                    {
                    String key=(String)it.next();

                    //get documents
                    List<String> doucmentUniqueIDs = multiPatientDocumentMap.get(key);

                    //send xds query
                    EhrXdsQArgsReq request = new EhrXdsQArgsReq();
                    // Copies the consumer name so each sub-query uses the same consumer as the
                    // outer request.
                    request.setXdsConsumer(rq.getXdsConsumer());

                    XdsQArgsDocumentByUid parameters= new XdsQArgsDocumentByUid();
                    parameters.setUniqueIds(doucmentUniqueIDs.toArray(new String[0]));

                    request.setQueryArguments(parameters);

                    // Called without a connection context; a response whose document list is null
                    // or empty is dropped, so that key contributes nothing.
                    PatientContentClientDto response = xdsConsumer.queryPatientContent(request, null,log).getResponseData();
                    List<DocumentClientDto> documents = response.getDocuments();
                    if(documents!=null)
                        {
                        if(!documents.isEmpty())
                            {
                            // The patient ID comes only from the first document and is converted
                            // from XDS form to PIX form. For example, a key with three IDs gives
                            // one content with up to three documents and the pid of document 0;
                            // the other documents' patient IDs are not compared.
                            EhrPIDClientDto pid =(Hl7PatId.createHl7PatIdFromXdsPatID(documents.get(0).getPatientId())).createPix();
                            response.setPid(pid);
                            multiResponse.add(response);
                            }
                        }
                        
                    }	

                }
            return multiResponse;
            }
        else 
            {
            //(2) default multiPatientQuery follows  here
            XdsConsumerEBPCfg cfg = (XdsConsumerEBPCfg) this.getCfg();

            // The local working domain depends on the user's organisation; it is only handed to
            // the document validator when foreign lifecycling is not allowed.
            Domain locWorkDom = cfg.getEhrDomains().getLocalWorkingDomain(this.getUserOrganisation());
            log.info("XdsQueryHandler._prepQueryAndExecute: locWorkDom: " + locWorkDom);

            // Selects the consumer configuration by the name carried in the request; its domain,
            // query implementation and community behaviours are used below.
            XdsConsumer xdsConsumer = cfg.getXdsConsumerForName(rq.getXdsConsumer());
            log.info("MPQQueryHandler._mpq: usedXdsConsumer: " + xdsConsumer.getKey());

            Domain usedXdsDomain = xdsConsumer.getXdsDomain();
            log.info("XdsQueryHandler._prepQueryAndExecute: usedXdsDomain: " + usedXdsDomain);

            XdsQueryImpl queryImpl = xdsConsumer.getQueryImpl();
            log.info("XdsQueryHandler._prepQueryAndExecute: using xdsQueryImpl: " + queryImpl);

            //documentObjectType for DocumentObjectDuplicateBehaviour
            String[] objType = queryArguments.getDocumentObjectType();
            // The configured default applies only when no object type is given or the array is
            // empty. On the worklist path, a one-element array is always set beforehand, so this
            // branch does not fire there.
            if (objType == null || objType.length == 0)
                {
                String[] defaultDocumentObjectType = cfg.getDocumentObjectTypeForODDBehavior();
                queryArguments.setDocumentObjectType(defaultDocumentObjectType);
                log.info("MPQQueryHandler._mpq: documentObjectType not set --> setting as given in Cfg: " + EhrBaseTool.strgArryToString(defaultDocumentObjectType));
                }

        //audit
        XdsAuditParameter auditParameter = null;
        // The audit parameter stays null unless IHE audit writing is configured, and the connector
        // receives it as is.
        if (this.getCfg().isIHEAuditWrite())
            {
            auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(this.getSession().getUsr(), null);
            }

        //document validator
        EhrXdsDocValidator documentValidator = null;
        // With foreign lifecycling allowed, the validator is built with a null local domain;
        // otherwise it gets the local working domain. All other constructor arguments are
        // identical in both branches.
        if (this.getCfg().isAllowForeignLifecycling())
            {
                        documentValidator =
                new EhrXdsDocValidator(xdsConsumer.getXdsDomain(), null, xdsConsumer.getConsumerName(),
                        this.getCfg().getAttestClassCodes(), xdsConsumer.getCommunityBehaviours(),
                        this.getSession().getUsr(),log);
            }
        else
            {
            documentValidator =
                new EhrXdsDocValidator(xdsConsumer.getXdsDomain(), locWorkDom, xdsConsumer.getConsumerName(),
                        this.getCfg().getAttestClassCodes(), xdsConsumer.getCommunityBehaviours(),
                        this.getSession().getUsr(),log);
            }
        
        //qualified query
        XdsQualifiedQuery sq = xdsConsumer.createSQ4Query(getSession().getUsr(), log);
        
        // Each custom argument is added to the stored query as a key/value slot before the query
        // runs; a null map adds nothing.
        if (queryArguments.getCustomQueryArguments() != null)
                {
            Iterator<Map.Entry<String, String>> it = queryArguments.getCustomQueryArguments().entrySet().iterator();
            while(it.hasNext())
                {
                Map.Entry<String, String> customSlot = it.next();
                sq.addCustomQueryArgument(customSlot.getKey(), customSlot.getValue());
                }
                }
        
        //start query
        ArrayList<PatientContentClientDto> patientContents = XDSConsConnector.multiPatientQuery( sq, auditParameter, queryArguments, queryImpl, documentValidator, log);
        // The connector's result is used directly, so it must not be null.
        log.info("MPQQueryHandler._mpq: found '" + patientContents.size() + "' patientContents ");
        return patientContents;
            }
        }


    /**
     * Turns contents into patients either by PDQ (doPatientSearch true) or from document metadata,
     * then keeps only patients that ended up with content.
     */
    private EhrPatientRsp patientContentQuery(ArrayList<PatientContentClientDto> patientContents, boolean doPatientSearch, STLSoap log) throws Exception
    {
        //nothing found
        if ((patientContents.size()) == 1 && (patientContents.get(0).getPid() == null))
            {
            // A single content without a pid counts as nothing found, and a new empty response is
            // returned. An empty list does not take this path and falls through to the lookups.
            log.info("XdsQueryHandler.patientContentQuery: patientContent is empty");
            return new EhrPatientRsp();
            }
        
        
        EhrPatientRsp pdqResponse = null;
        if (doPatientSearch)
            {
            //get demographics with SEARCH_PATIENT_CONTENT metadata
            pdqResponse = this.patientDemographicQuery(patientContents, log);
            
            // Holds at most one patient per content, because patientDemographicQuery keeps only
            // the first hit of each PDQ request.
            ArrayList<EhrPatientClientDto> allPatients = pdqResponse.getResponseData();
            log.info("MPQQueryHandler.patientContentQuery: found '" + allPatients.size() + "' patients (with the xdsPatId of each patientContent) ");

            //now bind the patientContent to patient
            for (EhrPatientClientDto patient : allPatients)
                {
                log.info("MPQQueryHandler.patientContentQuery patient: " + patient.getFamilyName() + " " + patient.getGivenName());
                ArrayList<EhrPIDClientDto> allPids = patient.getPid();
                for (EhrPIDClientDto pid : allPids) 
                    {
                    //now find patientContent
                    String strgXdsId_PAT = Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId();
                    for (PatientContentClientDto pc : patientContents)
                        {
                        // Matching compares XDS patient ID strings for every pid of every patient
                        // against every content. Contents with no documents are skipped; if
                        // several contents match one patient, the last one in list order wins.
                        String strgXdsId_PC = Hl7PatId.createHl7PatIdFromPix(pc.getPid()).createXdsPatId();
                        if (strgXdsId_PAT.equals(strgXdsId_PC))
                            {
                            if( (pc.getDocuments() == null) ||  pc.getDocuments().isEmpty() )
                                {
                                //ignored
                                }
                            else
                                {
                                log.info("MPQQueryHandler.patientContentQuery add documents " + pc.getDocuments().size());
                                patient.setPatientContent(pc);
                                }
                            }
            
                        }
                    }
                
                }
            }
        else 
            {
            //create demographics from MetaData
            pdqResponse = this.createDemographicFromMetadata(patientContents,log);
            
            // Every patient built from metadata already has its content set, so the filter below
            // keeps them all.
            ArrayList<EhrPatientClientDto> allPatients = pdqResponse.getResponseData();
            log.info("MPQQueryHandler._mpq: found '" + allPatients.size() + "' patients (with the xdsPatId of each patientContent) ");
            }
        
        ArrayList<EhrPatientClientDto> allPatientsWithDocuments = new ArrayList<EhrPatientClientDto> ();
        // Drops patients the PDQ branch could not bind to any non-empty content.
        ArrayList<EhrPatientClientDto> allPatients = pdqResponse.getResponseData();
        for (EhrPatientClientDto patient : allPatients)
            {
            if (patient.getPatientContent() != null)
                {
                log.info("MPQQueryHandler.patientContentQuery returns " + patient.getFamilyName() + " " + patient.getGivenName() + " (" + patient.getPatientContent().getDocuments().size() +")");
                allPatientsWithDocuments.add(patient);
                }
            }
        // Overwrites the response data in place, so any other fields of the PDQ response, such as
        // a query error, are kept.
        pdqResponse.setResponseData(allPatientsWithDocuments);
        
        return pdqResponse;
        
    }

    /**
     * Starts one PdqThread per content, each filtering only by that content's XDS pid, and
     * collects the results in thread-container order.
     */
    private EhrPatientRsp patientDemographicQuery(ArrayList<PatientContentClientDto> patientContents, STLSoap log) throws Exception
    {
        EhrPatientRsp allPatients = new EhrPatientRsp(new ArrayList<EhrPatientClientDto>());
        // Null or empty input returns a response with an empty list instead of null data, so
        // callers can call size() on it.
        if ((patientContents == null) || patientContents.size() == 0)
            {
            return allPatients;
            }
        
        // The container is constructed with 10 and the handler's log; threads are added to it one
        // by one.
        MultiRunnableContainer<PdqThreadRq, EhrPatientRsp> threadContainer =
            new MultiRunnableContainer<PdqThreadRq, EhrPatientRsp>(10, log);

        for (PatientContentClientDto pc : patientContents)
            {
            EhrPIDClientDto xdsPID = pc.getPid();

            String xdsPatId = Hl7PatId.createHl7PatIdFromPix(xdsPID).createXdsPatId();
            log.debug("MPQQueryHandler._patientContentPDQ: creating PdqThread for xdsPID: " + xdsPatId);
            
            EhrPatientClientDto filterPat = new EhrPatientClientDto();
            filterPat.addPid(xdsPID);
            EhrPatientRq pdqRq = new EhrPatientRq(filterPat);
            PdqThreadRq pdqThreadRq = new PdqThreadRq(pdqRq, this.getSession(),false);
            PdqThread pdqThread = new PdqThread(pdqThreadRq, log);
            threadContainer.add(pdqThread);
            }
        // Blocks until every PDQ thread is done; results are read only after this point.
        threadContainer.waitForAll();

        for (Iterator<BaseMultiRunnable<PdqThreadRq, EhrPatientRsp>> iterator = threadContainer
                .iterator(); iterator.hasNext();) {
            BaseMultiRunnable<PdqThreadRq, EhrPatientRsp> thread = iterator.next();
            
            // A thread with no response is skipped with a warning that names the first pid of its
            // request.
            if (thread.getRsp() == null)
                {
                log.warn("MPQQueryHandler._patientContentPDQ: PDQ Response is null for patient: " + thread.getRq().getPatRq().getRequestData().getPid().get(0));
                continue;
                }

            List<EhrPatientClientDto> patients = thread.getRsp().getResponseData();
            // A result is skipped only when its data is null and an error is set; non-null data is
            // used even if an error is present.
            if ((patients == null) && (thread.getRsp().getQueryError() != null))
                {
                log.warn("MPQQueryHandler._patientContentPDQ: thread query returns an error!");
                log.warn("MPQQueryHandler._patientContentPDQ: thread request: " + thread.getRq());
                log.warn("MPQQueryHandler._patientContentPDQ: thread error: " + thread.getRsp().getQueryError());
                
                continue;
                }
            
            // Only the first patient of each PDQ result is kept.
            allPatients.getResponseData().add(thread.getRsp().getResponseData().get(0));
        }

        return allPatients;
    }
    
    /**
     * create a EhrPatintClient from metadata 
     */
    private EhrPatientRsp createDemographicFromMetadata(ArrayList<PatientContentClientDto> patientContents, STLSoap log)throws Exception
        {
        // For null or empty input, the response is returned without response data being set.
        EhrPatientRsp patientResponse = new EhrPatientRsp();
        
        if (patientContents == null || (patientContents != null && (patientContents.size() == 0)))
            {
            return patientResponse;
            }
        
        ArrayList<EhrPatientClientDto> allPatients = new ArrayList<EhrPatientClientDto>();
        
        for (PatientContentClientDto pc : patientContents)
            {
            EhrPIDClientDto xdsPID = pc.getPid();
            // Flags the pid as local XDS and XDS; this mutates the pid object held by the content
            // itself.
            xdsPID.setFlagLocalXDS();
            xdsPID.setFlagXDS();
            
            String xdsPatId = Hl7PatId.createHl7PatIdFromPix(xdsPID).createXdsPatId();
            log.debug("MPQQueryHandler.createDemographicFromMetadata: creating xdsPID: " + xdsPatId);
            
            //get source
            DocumentClientDto documentMetadata = pc.getDocuments().get(0);
            // Requires each content to have at least one document. The first document's source
            // record target ID is converted from XDS to PIX form and flagged as local PI and PI,
            // so each patient carries two pids.
            String sourceID = documentMetadata.getSourceRecordTargetId();  
            EhrPIDClientDto sourcePatientID = (Hl7PatId.createHl7PatIdFromXdsPatID(sourceID)).createPix();  
            sourcePatientID.setFlagLocalPI();
            sourcePatientID.setFlagPI();
            EhrPatientClientDto patient = new EhrPatientClientDto();
            patient.setPatientContent(pc);
            patient.addPid(xdsPID);
            patient.addPid(sourcePatientID);
            
            // Source info entries are read by prefix; an entry matching none of PID-5, PID-7 or
            // PID-8 is ignored, and a later entry with the same prefix overwrites an earlier one.
            List<String> sourceInfos = documentMetadata.getSourceRecordTargetInfo();  
            if(sourceInfos != null)
                {
                for(String sourceInfo:sourceInfos)
                    {
                    //get name
                    if(sourceInfo.startsWith("PID-5"))
                        {
                        // Removes the prefix by regex and splits on the escaped caret. For
                        // example, "PID-5|FAMILY^GIVEN" becomes "FAMILY^GIVEN", which splits into
                        // the family name FAMILY and the given name GIVEN. A bare "PID-5|" yields
                        // one empty part, so the family name is set to the empty string.
                        String[] nameParts = sourceInfo.replaceAll("PID-5\\|", "").split("\\^");
                        if (nameParts != null && nameParts.length >= 1)
                            {
                            patient.setFamilyName(nameParts[0]);
                            }
                        
                        if (nameParts != null && nameParts.length >= 2)
                            {
                            patient.setGivenName(nameParts[1]);
                            }
                        }
                    
                    //get birthdate
                    else if(sourceInfo.startsWith("PID-7"))
                        { 
                        // The rest after the prefix is stored unparsed; an empty rest leaves the
                        // birthdate unset.
                        String birthdate = sourceInfo.replaceAll("PID-7\\|", ""); 
                        if(!birthdate.isEmpty())
                            { 
                            patient.setBirthdate(birthdate);
                            }
                        }
                    
                    //get sex
                    else if(sourceInfo.startsWith("PID-8"))
                        { 
                        // Same handling as the birthdate: the raw remainder is stored, and an
                        // empty one is ignored.
                        String sex = sourceInfo.replaceAll("PID-8\\|", ""); 
                        if(!sex.isEmpty())
                            { 
                            patient.setSex(sex);
                            }
                        }
                    } 
                }
            
            allPatients.add(patient);
            }
        
        patientResponse.setResponseData(allPatients);
        return patientResponse;
        }
    
    /**
     * Mutates both the given list and each content's document list, and returns the same list; a
     * null input gives a new empty list.
     */
    private ArrayList<PatientContentClientDto> filterAllreadyAttestedDocuments(ArrayList<PatientContentClientDto> patientContents)
        {
        if(patientContents == null)
            { 
            return new ArrayList<PatientContentClientDto>(); 
            }
        
        // Removals are collected first and applied after each loop, so the lists are never
        // modified while a for-each is iterating over them.
        List<PatientContentClientDto> patientContentsToRemove = new ArrayList<PatientContentClientDto> ();
        for(PatientContentClientDto patientContent:patientContents)
            {
            List<DocumentClientDto> documents =  patientContent.getDocuments();
            if(documents != null)
                {
                List<DocumentClientDto> documentsToRemove = new ArrayList<DocumentClientDto> ();
                for(DocumentClientDto document: documents)
                    {
                    // A document is removed if it is flagged remote or has a non-empty legal
                    // authenticator. For example, of three documents, one remote and one
                    // authenticated, only the third stays.
                    if (document.isFlagRemoteDocSet() )
                        { 
                        documentsToRemove.add(document);
                        } 
                    else if(document.getLegalAuthenticator() != null && document.getLegalAuthenticator().length() != 0)
                        { 
                        documentsToRemove.add(document);
                        } 
                    }
                for(DocumentClientDto documentToRemove: documentsToRemove)
                    {
                    // List.remove(Object) removes the first element equal to the given document.
                    patientContent.getDocuments().remove(documentToRemove);
                    }
                }
            documents =  patientContent.getDocuments();
            
            //remove patientContent
            if(documents == null || (documents != null && documents.size() == 0))
                { 
                // A content left with no documents, or with a null document list, is removed
                // entirely.
                patientContentsToRemove.add(patientContent);
                }
            }
        
        for(PatientContentClientDto patientContentToRemove: patientContentsToRemove) 
            {
            patientContents.remove(patientContentToRemove);
            }
        
        return patientContents;
            }
    }
