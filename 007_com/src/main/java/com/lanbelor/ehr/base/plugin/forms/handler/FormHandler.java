package com.lanbelor.ehr.base.plugin.forms.handler;

import com.lanbelor.cda.prepop.PrepopDocument;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.forms.FormsEBPCfg;
import com.lanbelor.ehr.base.plugin.forms.atna.AuditCreator;
import com.lanbelor.ehr.base.plugin.forms.converter.CdaManipulator;
import com.lanbelor.ehr.base.plugin.forms.converter.XmlConverter;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.ehr.base.plugin.forms.xds.XdsRetrieve;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseDetail;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.license.values.Component;
import com.lanbelor.susi.soap.SoapRsp;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FormHandler extends EhrBasePluginHandler<FormsEBPCfg>
{
    /** Name of this handler. */
    public static final String HANDLER_NAME = "FormHandler";

    @Override
    protected String getHandlerName()
    {
        return FormHandler.HANDLER_NAME;
    }

    @Override
    protected Component getLicenseProfile()
    {
        return Component.RFD;
    }

    // ===================================================================================================
    // ===  Queries a Form through the RFD Retrieve Form
    // ===================================================================================================

    private SHandlerExecRspRq<QueryFormRsp, QueryFormRq> queryForm = new SHandlerExecRspRq<QueryFormRsp, QueryFormRq>(this, "queryForm") {
        @Override
        protected QueryFormRsp exec(QueryFormRq rq, STLSoap t) throws Exception {
            return queryForm(rq, null, t);
        }

        @Override
        protected QueryFormRsp exec(QueryFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return queryForm(rq, connectionContext, t);
        }

    };

    /**
     * Returns the SHandlerExec Queries a Form through the RFD Retrieve Form method.
     *
     * @return the SHandlerExec.
     */
    public SHandlerExecRspRq<QueryFormRsp, QueryFormRq> getQueryFormExec() {
        return queryForm;
    }

    /**
     * Retrieves a Form from the RFD Retrieve Form method.<br>
     * This method will be called by a EHRMediator to retrieve a prepopulation document that contains patient information.
     *
     * @param rq the QueryFormRq from EHRMediator, to be bound to the RFD request.
     * @param log the logger.
     * @return the QueryFormRsp as response.
     * @throws Exception on error.
     */
    private QueryFormRsp queryForm(QueryFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        log.startPart(this.getClass(), "queryForm");
        try
        {
            log.debug("queryForm: Request=" + rq);

            // STEP 1: Prepare SOAP request
            log.info("QueryForm.prepareSoapRq");

            (getCfg()).setRqManagerUrl(rq.getFormManagerURL());
            log.info("queryForm: EndpointURL=" + getCfg().getManagerUrl());

            String strUniqueID = CdaUtilities.generateOID();    // strUniqueID generated for prepopulation document from EHREngine

            boolean bolIsExternalPrepopulation = (getCfg()).isExternal();
            log.info("queryForm: IsExternalPrepopulation=" + bolIsExternalPrepopulation);
            if (bolIsExternalPrepopulation)
            {
                // STEP 1.1: Set external files from configuration
                log.info("QueryForm.setContentInformation");
                String strPrepopFile = (getCfg()).getPrepopFile();
                String strContextFile = (getCfg()).getContextFile();
                log.info("queryForm: Configuration PrepopFile=" + strPrepopFile + ", ContextFile=" + strContextFile);

                setContentInformation(rq, strPrepopFile, strContextFile, log);
            }
            else if (rq.getPatient() != null && rq.getPrepopData() == null) // Patient given and no prepopulation data set yet
            {
                boolean bolRetrievedInstance = false;

                boolean bolHasInstanceID = rq.getInstanceID() != null && !rq.getInstanceID().equals("");
                boolean bolHasDocumentMetadata = rq.getDocument() != null;

                if (bolHasInstanceID || bolHasDocumentMetadata)
                {
                    // Retrieve instance from XDS
                    String strInstanceID = bolHasDocumentMetadata ? rq.getDocument().getUniqueId() : rq.getInstanceID();
                    log.info("queryForm: Retrieve xds document with InstanceID=" + strInstanceID);

                    // STEP 1.2: If instance id is available, load xml document from xds - otherwise create standard
                    log.info("QueryForm.setInstance");
                    byte[] byteDocument = retrieveDocumentInstance(rq.getPatient(), strInstanceID, connectionContext, log);
                    if (byteDocument != null)
                    {
                        // Map the incoming formID with imported form templateID (if available and defined)
                        CdaManipulator objCdaManipulator = new CdaManipulator(log, byteDocument);
                        String strFormID = objCdaManipulator.mapFormIDForDocument(getCfg());
                        if (strFormID != null && strFormID.length() > 0)
                        {
                            log.info("queryForm: Found templateId mapping for formID=" + strFormID);

                            rq.setFormID(strFormID);
                        }

                        byteDocument = objCdaManipulator.appendParentDocument(rq.getDocument(), strUniqueID, rq.getDocumentRelation());

                        // Retrieved xml instance document from XDS
                        bolRetrievedInstance = true;

                        rq.setPrepopData(byteDocument);
                    }
                }

                if (!bolRetrievedInstance)
                {
                    String strLocale = null;
                    try
                    {
                        strLocale = getSession().getUsr().getLocale().toString();
                    }
                    catch (Exception e)
                    {
                        log.error("Error when try to get locale of user. ", e);
                    }

                    String strCountryCode = null;
                    try
                    {
                        strCountryCode = getSession().getUsr().getLocale().getCountry();
                    }
                    catch (Exception e)
                    {
                        log.error("Error when try to get country of user. ", e);
                    }

                    String strParentUUID = rq.getDocument() != null ? rq.getDocument().getUUID() : null;
                    String strParentUniqueId = rq.getDocument() != null ? rq.getDocument().getUniqueId() : null;

                    log.info("queryForm: Parent UUID=" + strParentUUID + ", Parent UniqueID=" + strParentUniqueId + ", Parent Relation=" + rq.getDocumentRelation());

                    log.info("queryForm: Create default prepopulation data");

                    // STEP 1.3: Create prepopulation document and set into request
                    log.info("queryForm.setPrepopulation");

                    ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();

                    Document xmlPrepopulation = null;

                    if ((getCfg()).isVisitNumber() && (getCfg()).isAdmitDate())
                    {
                        xmlPrepopulation = (new PrepopDocument(strCountryCode, strUniqueID, strLocale, rq.getVisitNr(), new Date(), rq.getPatient(), strParentUUID, strParentUniqueId, rq.getDocumentRelation())).getCda();
                    }
                    else if ((getCfg()).isAdmitDate() && !(getCfg()).isVisitNumber())
                    {
                        xmlPrepopulation = (new PrepopDocument(strCountryCode, strUniqueID, strLocale, null, new Date(), rq.getPatient(), strParentUUID, strParentUniqueId, rq.getDocumentRelation())).getCda();
                    } else if((getCfg()).isVisitNumber() && !(getCfg()).isAdmitDate())
                    {
                        xmlPrepopulation = (new PrepopDocument(strCountryCode, strUniqueID, strLocale, rq.getVisitNr(), null, rq.getPatient(), strParentUUID, strParentUniqueId, rq.getDocumentRelation())).getCda();
                    } else
                    {
                        xmlPrepopulation = (new PrepopDocument(strCountryCode, strUniqueID, strLocale, null, null, rq.getPatient(), strParentUUID, strParentUniqueId, rq.getDocumentRelation())).getCda();
                    }

                    // Serialize prepopulation document
                    (new XmlSerializer()).serialize(xmlPrepopulation, objOutStream);

                    rq.setPrepopData(objOutStream.toByteArray());
                }
            }

            // Audit if required
            boolean bolIsWriteAudits = (getCfg()).isWriteAudits();
            log.info("queryForm: WriteAudit=" + bolIsWriteAudits);
            if (bolIsWriteAudits)
            {
                try
                {
                    String strXdsPatId = Hl7PatId.createHl7PatIdFromPix(rq.getPatient().getXDSPIDForSubmit()).createXdsPatId();
                    new AuditCreator(log).createFormFillerRetrieveAudit(strXdsPatId, rq.getFormID(), getCfg().getManagerUrl().url());
                }
                catch (Exception e)
                {
                    log.error("Error when try to write an audit. ", e);
                }
            }

            Document xmlBody = (new XmlConverter()).createQueryFormRq(rq);

            // STEP 2: Send SOAP request
            Element[] tokens = getSession().getUsr().getAssertionsForWSE(getCfg().getManagerUrl(), log);
            SusiSoapClient sSoapClient = new SusiSoapClient(getCfg().getManagerUrl(), tokens, log);
            log.info("QueryForm.sendSoapRequest");
            SoapRsp objSoapRsp = sSoapClient.processSoap(xmlBody.getDocumentElement(), "urn:ihe:iti:2007:RetrieveForm", SExceptionInfoSoap.SoapProcessingFailed);

            // STEP 3: Process response
            log.info("QueryForm.readSoapRsp");
            QueryFormRsp objQueryFormRsp = (new XmlConverter()).createQueryFormRsp(log, getSession(), objSoapRsp.soap().getSOAPBody(), strUniqueID, rq.getFormID());

            log.debug("queryForm: Response=" + objQueryFormRsp);
            return objQueryFormRsp;
        }
        finally
        {
            log.stopActPart();
        }
    }

    // ===================================================================================================
    // ===  Retrieves a Form through the RFD Retrieve Form
    // ===================================================================================================

    private SHandlerExecRspRq<RetrieveFormRsp, RetrieveFormRq> retrieveForm = new SHandlerExecRspRq<RetrieveFormRsp, RetrieveFormRq>(this, "retrieveForm") {
        @Override
        protected RetrieveFormRsp exec(RetrieveFormRq rq, STLSoap t) throws Exception {
            return retrieveForm(rq, null, t);
        }

        @Override
        protected RetrieveFormRsp exec(RetrieveFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return retrieveForm(rq, connectionContext, t);
        }
    };

    /**
     * Returns the SHandlerExec Retrieves a Form through the RFD Retrieve Form method.
     *
     * @return the SHandlerExec.
     */
    public SHandlerExecRspRq<RetrieveFormRsp, RetrieveFormRq> getRetrieveFormExec() {
        return retrieveForm;
    }

    /**
     * Retrieves a Form from the RFD Retrieve Form method.<br>
     * This method will be called by an EHRMediator.
     *
     * @param rq the RetrieveFormRq from EHRMediator, to be bound to the RFD request.
     * @param log the logger.
     * @return the RetrieveFormRsp as response.
     * @throws Exception on error.
     */
    private RetrieveFormRsp retrieveForm(RetrieveFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        log.startPart(this.getClass(), "retrieveForm");
        try
        {
            log.debug("retrieveForm: Request=" + rq);

            // STEP 1: Prepare SOAP request
            log.info("RetrieveForm.prepareSoapRq");

            (getCfg()).setRqManagerUrl(rq.getFormManagerURL());
            log.info("retrieveForm: EndpointURL=" + getCfg().getManagerUrl());

            Document xmlBody = (new XmlConverter()).createRetrieveFormRq(rq);

            ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
            (new XmlSerializer()).serialize(xmlBody, objOutStream);
            log.debug("retrieveForm: Body=" + objOutStream.toString());

            // STEP 2: Send SOAP request
            Element[] tokens = getSession().getUsr().getAssertionsForWSE(getCfg().getManagerUrl(), log);
            SusiSoapClient sSoapClient = new SusiSoapClient(getCfg().getManagerUrl(), tokens, log);
            log.info("RetrieveForm.sendSoapRequest");
            SoapRsp objSoapRsp = sSoapClient.processSoap(xmlBody.getDocumentElement(), "urn:ihe:iti:2007:RetrieveForm", SExceptionInfoSoap.SoapProcessingFailed);

            // STEP 3: Process response
            log.info("RetrieveForm.readSoapRsp");
            RetrieveFormRsp objRetrieveFormRsp = (new XmlConverter()).createRetrieveFormRsp(objSoapRsp.soap().getSOAPBody());

            log.debug("retrieveForm: Response=" + objRetrieveFormRsp);
            return objRetrieveFormRsp;
        }
        finally
        {
            log.stopActPart();
        }
    }

    /**
     * Helper to retrieve a CDA document from XDS with specific instance ID. The entry is firstly queried and afterwards
     * retrieved and return as byte array.
     *
     * @param objPatient the patient for this query.
     * @param strInstanceID the uniqueId of CDA entry in XDS.
     * @param log the logger.
     * @return the CDA document as byte[] if found and successfully, otherwise null.
     * @throws Exception on error.
     */
    private byte[] retrieveDocumentInstance(EhrPatientClientDto objPatient, String strInstanceID, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        log.startPart(this.getClass(), "retrieveDocumentInstance");
        try
        {
            // Query document from XDS-B
            DocumentClientDto objDocument = queryDocument(objPatient, strInstanceID, connectionContext, log);

            log.info("retrieveDocumentInstance: Instance Information=" + (objDocument != null ? ("{MimeType=" + objDocument.getMimeType() + ", ClassCode=" + objDocument.getClassCode() + "}") : "NULL"));
            if (objDocument != null && objDocument.getMimeType().equals("text/xml"))
                return new XdsRetrieve().retrieveDocument(getSession(), objDocument, connectionContext, log);
            else
            {
                log.info("retrieveDocumentInstance: No CDA document to process. Return null.");
                return null;
            }
        }
        finally
        {
            log.stopActPart();
        }
    }

    /**
     * Queries an entry by its uniqueId through the XDS consumer plugin as FindDocuments query.
     * Exactly one document must be found.
     *
     * @param objPatient the patient client dto to query.
     * @param strUniqueId the uniqueId to query.
     * @param t the logger.
     * @throws Exception on error or if not exactly one document was found.
     * @return the DocumentClientDto.
     */
    private DocumentClientDto queryDocument(EhrPatientClientDto objPatient, String strUniqueId, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
    {
        XdsQArgsDocumentByUid objQArgs = new XdsQArgsDocumentByUid();
        objQArgs.setUniqueIds(new String[] { strUniqueId });

        EhrXdsQArgsReq objXdsRequest = new EhrXdsQArgsReq(objPatient.getPid(),
                                                       objQArgs,
                                                       new PurposeOfTransaction(PoTType.FindDocuments));

        XdsConsumerEBPAccess objXdsConsumer = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP");
        EhrXdsQRsp objXdsResponse = objXdsConsumer.queryPatientContent(objXdsRequest, connectionContext, t);

        if (objXdsResponse.getResponseData() == null || objXdsResponse.getResponseData().getDocuments() == null || objXdsResponse.getResponseData().getDocuments().size() != 1)
            throw new Exception("Query document by uniqueID '" + strUniqueId + "' didn't provide a single document.\n\n" + objXdsResponse);

        DocumentClientDto objDocument = (DocumentClientDto) objXdsResponse.getResponseData().getDocuments().get(0);

        return objDocument;
    }

    /**
     * Helper method to set prepopulation and context documents from files (filenames defined through configuration)
     *
     * @param rq the query form request.
     * @param strPrepopData the filename of the prepopulation file.
     * @param strContextData the filename of the context file.
     * @param log the logger.
     */
    private void setContentInformation(QueryFormRq rq, String strPrepopData, String strContextData, STLSoap log) throws Exception
    {
        log.startPart(this.getClass(), "setContentInformation");
        try
        {
            // Load prepopData from file
            if (strPrepopData != null && !strPrepopData.equals(""))
            {
                strPrepopData = strPrepopData.endsWith(".xml") ? strPrepopData : strPrepopData + ".xml";

                log.info("manipulateRequest: Set prepopData from file=" + strPrepopData);

                rq.setPrepopData(readFile(strPrepopData, log));
            }

            // Load contextData from file
            if (strContextData != null && !strContextData.equals(""))
            {
                strContextData = strContextData.endsWith(".xml") ? strContextData : strContextData + ".xml";

                log.info("manipulateRequest: Set contextData from file=" + strContextData);

                rq.setContext(readFile(strContextData, log));
            }
        }
        finally
        {
            log.stopActPart();
        }
    }

    /**
     * Helper method to read a file into byte array. The file must exist in the configuration directory.
     * If not available, null will be returned.
     *
     * @param strFilename the target filename.
     * @param log the log.
     * @return the byte[] content.
     * @throws Exception on error.
     */
    private byte[] readFile(String strFilename, STLSoap log) throws Exception
    {
        log.startPart(this.getClass(), "readFile");
        try
        {
            File objFile = new File(FormsEBPCfg.ConfigDirectory.getAbsoluteFile() + File.separator + strFilename);

            boolean bolExists = objFile.exists();
            log.info("readFile: File=" + objFile.getAbsolutePath() + ", file exists=" + bolExists);

            if (!bolExists)
                return null;

            return FileSystemUtil.readFromFile(objFile);
        }
        finally
        {
            log.stopActPart();
        }
    }

    // ===================================================================================================
    // ===  Submits a Form to a Receiver
    // ===================================================================================================

    private SHandlerExecRspRq<SubmitFormRsp, SubmitFormRq> submitForm = new SHandlerExecRspRq<SubmitFormRsp, SubmitFormRq>(this, "submitForm") {
        @Override
        protected SubmitFormRsp exec(SubmitFormRq rq, STLSoap t) throws Exception {
            return submitForm(rq, null, t);
        }

        @Override
        protected SubmitFormRsp exec(SubmitFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return submitForm(rq, connectionContext, t);
        }
    };

    /**
     * Returns the SHandlerExec Submits a Form to a Receiver method.
     *
     * @return the SHandlerExec.
     */
    public SHandlerExecRspRq<SubmitFormRsp, SubmitFormRq> getSubmitFormExec() {
        return submitForm;
    }

    /**
     * Submits a Form to a Receiver.<br>
     * This method will be called by a EHRMediator.
     *
     * @param rq the SubmitFormRq from EHRMediator, to be bound to the RFD request.
     * @param log the logger.
     * @return the SubmitFormRsp as response.
     * @throws Exception on error.
     */
    private SubmitFormRsp submitForm(SubmitFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        log.startPart(this.getClass(), "submitForm");
        try
        {
            log.debug("submitForm: Request=" + rq);

            // STEP 1: Prepare SOAP request
            if (rq.isElga()) {
                log.info("SubmitForm: isElgaDoc="  + rq.isElga() + " : elgaReceiverUrl=" + getCfg().getElgaReceiverUrl() + (getCfg().getElgaReceiverUrl() == null ? "using default receiverUrl="+getCfg().getReceiverUrl() : "" ));
            } else {
                log.info("SubmitForm.prepareSoapRq");
                (getCfg()).setRqReceiverUrl(rq.getFormReceiverURL());
                log.info("submitForm: EndpointURL=" + getCfg().getReceiverUrl());
            }

            // Audit if required
            boolean bolIsWriteAudits = (getCfg()).isWriteAudits();
            log.info("submitForm: WriteAudit=" + bolIsWriteAudits);
            if (bolIsWriteAudits)
            {
                try
                {
                    String strXdsPatId = Hl7PatId.createHl7PatIdFromPix(rq.getPatient().getXDSPIDForSubmit()).createXdsPatId();

                    String receiverUrl = rq.isElga() && getCfg().getElgaReceiverUrl() != null ? getCfg().getElgaReceiverUrl().url() : getCfg().getReceiverUrl().url();
                    new AuditCreator(log).createFormFillerSubmitAudit(strXdsPatId, rq.getFormID(), receiverUrl);
                }
                catch (Exception e)
                {
                    log.error("Error when try to write an audit. ", e);
                }
            }

            Document xmlBody = (new XmlConverter()).createSubmitFormRq(rq);

            ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
            (new XmlSerializer()).serialize(xmlBody, objOutStream);
            log.debug("submitForm: Body=" + objOutStream.toString());

            // STEP 2: Send SOAP request
            Element[] tokens = getSession().getUsr().getAssertionsForWSE(rq.isElga() && getCfg().getElgaReceiverUrl() != null ? getCfg().getElgaReceiverUrl() : getCfg().getReceiverUrl() , log);
            SusiSoapClient sSoapClient = new SusiSoapClient(rq.isElga() && getCfg().getElgaReceiverUrl() != null ? getCfg().getElgaReceiverUrl() : getCfg().getReceiverUrl(), tokens, log);
            log.info("SubmitForm.sendSoapRequest");
            SoapRsp objSoapRsp = sSoapClient.processSoap(xmlBody.getDocumentElement(), "urn:ihe:iti:2007:SubmitForm", SExceptionInfoSoap.SoapProcessingFailed);

            // STEP 3: Process response
            log.info("SubmitForm.readSoapRsp");
            SubmitFormRsp objSubmitFormRsp = (new XmlConverter()).createSubmitFormRsp(objSoapRsp.soap().getSOAPBody());

            // Append original CDA document for further processing in mediator, if available
            if (objSubmitFormRsp != null && objSubmitFormRsp.getResponseDetail() != null && rq.getDocument() != null)
            {
                ArrayList<String> objDetailList = objSubmitFormRsp.getResponseDetail().getListSuccess();
                if (objDetailList != null)
                    objDetailList.add(0, new String(rq.getDocument(), StandardCharsets.UTF_8));
                else
                {
                    objDetailList = new ArrayList<>();
                    objDetailList.add(new String(rq.getDocument(), StandardCharsets.UTF_8));

                    objSubmitFormRsp.getResponseDetail().setListSuccess(objDetailList);
                }
            }
            else if (objSubmitFormRsp != null && rq.getDocument() != null)
            {
                ArrayList<String> objDetailList = new ArrayList<>();
                objDetailList.add(new String(rq.getDocument(), StandardCharsets.UTF_8));

                EhrResponseDetail objRspDetail = new EhrResponseDetail();
                objRspDetail.setListSuccess(objDetailList);

                objSubmitFormRsp.setResponseDetail(objRspDetail);
            }

            log.debug("submitForm: Response=" + objSubmitFormRsp);

            return objSubmitFormRsp;
        }
        finally
        {
            log.stopActPart();
        }
    }

    // ===================================================================================================
    // ===  Archives a Form to an Archiver
    // ===================================================================================================

    private SHandlerExecRspRq<ArchiveFormRsp, ArchiveFormRq> archiveForm = new SHandlerExecRspRq<ArchiveFormRsp, ArchiveFormRq>(this, "archiveForm") {
        @Override
        protected ArchiveFormRsp exec(ArchiveFormRq rq, STLSoap t) throws Exception {
            return archiveForm(rq, null, t);
        }

        @Override
        protected ArchiveFormRsp exec(ArchiveFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return archiveForm(rq, connectionContext, t);
        }
    };

    /**
     * Returns the SHandlerExec Archives a Form to an Archiver method.
     *
     * @return the SHandlerExec.
     */
    public SHandlerExecRspRq<ArchiveFormRsp, ArchiveFormRq> getArchiveFormExec() {
        return archiveForm;
    }

    /**
     * Archives a Form to an Archiver.<br>
     * This method will be called by a EHRMediator.
     *
     * @param rq the ArchiveFormRq from EHRMediator, to be bound to the RFD request.
     * @param log the logger.
     * @return the ArchiveFormRsp as response.
     * @throws Exception on error.
     */
    private ArchiveFormRsp archiveForm(ArchiveFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
    {
        log.debug("archiveForm: Request=" + rq);

        // STEP 1: Prepare SOAP request
        log.info("ArchiveForm.prepareSoapRq");

        (getCfg()).setRqArchiverUrl(rq.getFormArchiverURL());
        log.info("archiveForm: EndpointURL=" + getCfg().getArchiverUrl());

        // Audit if required
        boolean bolIsWriteAudits = (getCfg()).isWriteAudits();
        log.info("archiveForm: WriteAudit=" + bolIsWriteAudits);
        if (bolIsWriteAudits)
        {
            try
            {
                String strXdsPatId = Hl7PatId.createHl7PatIdFromPix(rq.getPatient().getXDSPIDForSubmit()).createXdsPatId();
                new AuditCreator(log).createFormFillerArchiveAudit(strXdsPatId, rq.getFormID(), getCfg().getArchiverUrl().url());
            }
            catch (Exception e)
            {
                log.error("Error when try to write an audit. ", e);
            }
        }

        Document xmlBody = (new XmlConverter()).createArchiveFormRq(rq);

        ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
        (new XmlSerializer()).serialize(xmlBody, objOutStream);
        log.debug("archiveForm: Body=" + objOutStream.toString());

        // STEP 2: Send SOAP request
        Element[] tokens = getSession().getUsr().getAssertionsForWSE(getCfg().getArchiverUrl(), log);
        SusiSoapClient sSoapClient = new SusiSoapClient(getCfg().getArchiverUrl(), tokens, log);
        log.info("ArchiveForm.sendSoapRequest");
        SoapRsp objSoapRsp = sSoapClient.processSoap(xmlBody.getDocumentElement(), "urn:ihe:iti:2007:ArchiveForm", SExceptionInfoSoap.SoapProcessingFailed);

        // STEP 3: Process response
        log.info("ArchiveForm.readSoapRsp");
        ArchiveFormRsp objArchiveFormRsp = (new XmlConverter()).createArchiveFormRsp(objSoapRsp.soap().getSOAPBody());

        // Append original CDA document for further processing in mediator, if available
        if (objArchiveFormRsp != null && objArchiveFormRsp.getResponseDetail() != null && rq.getDocument() != null)
        {
            ArrayList<String> objDetailList = objArchiveFormRsp.getResponseDetail().getListSuccess();
            if (objDetailList != null)
                objDetailList.add(0, new String(rq.getDocument(), StandardCharsets.UTF_8));
            else
            {
                objDetailList = new ArrayList<>();
                objDetailList.add(new String(rq.getDocument(), StandardCharsets.UTF_8));

                objArchiveFormRsp.getResponseDetail().setListSuccess(objDetailList);
            }
        }
        else if (objArchiveFormRsp != null && rq.getDocument() != null)
        {
            ArrayList<String> objDetailList = new ArrayList<>();
            objDetailList.add(new String(rq.getDocument(), StandardCharsets.UTF_8));

            EhrResponseDetail objRspDetail = new EhrResponseDetail();
            objRspDetail.setListSuccess(objDetailList);

            objArchiveFormRsp.setResponseDetail(objRspDetail);
        }

        log.debug("archiveForm: Response=" + objArchiveFormRsp);
        return objArchiveFormRsp;
    }
}
