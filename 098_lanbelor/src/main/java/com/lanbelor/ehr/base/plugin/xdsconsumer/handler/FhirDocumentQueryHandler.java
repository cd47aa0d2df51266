/*
 * Queries a FHIR R4 server for one patient's document metadata and reads document content, turning
 * FHIR resources into XDS-style document, submission set, folder and association items.
 * _queryDocument first finds the Patient, either by fetching a URL directly or by an identifier
 * search on the supplier endpoint. It then builds the three metadata mappers for that patient, and
 * query picks a search method by argument type. Each search pages through result bundles and hands
 * every page to parseDocuments or parseAll. The mapper fields are shared state that every parse
 * method reads, so they must be set earlier in the same _queryDocument call. Retrieval reads a
 * Binary resource by URL, and every client comes from getFhirClient, which logs each request and
 * response.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.model.api.Include;
import ca.uhn.fhir.model.dstu2.composite.IdentifierDt;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.gclient.IQuery;
import ca.uhn.fhir.rest.gclient.ReferenceClientParam;
import ca.uhn.fhir.rest.gclient.TokenClientParam;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.mapper.fhir.DocumentMetadataFHIRMapper;
import com.lanbelor.ehr.base.mapper.fhir.FolderMetadataFHIRMapper;
import com.lanbelor.ehr.base.mapper.fhir.SubmissionMetadataFHIRMapper;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsConsMapper;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.FhirConsumer;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsFolder;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.mapper.EhrXdsDocValidator;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.license.values.Component;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Binary;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Bundle.BundleEntryComponent;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Enumerations.DocumentReferenceStatus;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Resource;

public class FhirDocumentQueryHandler extends DocumentQueryHandler {

    /**
     * Mapper for DocumentReference resources. It is rebuilt for the resolved patient on each
     * _queryDocument call and stays null until the first one, so parseDocuments and parseAll must
     * only run after that point.
     */
    private DocumentMetadataFHIRMapper documentMapper = null;
    /**
     * Mapper for List resources coded "submissionset". It is rebuilt per query alongside
     * documentMapper and used only inside parseAll.
     */
    private SubmissionMetadataFHIRMapper submissionMapper = null;
    /**
     * Mapper for List resources coded "folder". It is rebuilt per query and used by parseAll, both
     * for top-level folders and for folders referenced from a submission set.
     */
    private FolderMetadataFHIRMapper folderMapper = null;


    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    @Override
    protected Component getLicenseProfile() {
        // Licensing is checked against the XDS.b component, the same profile used by the
        // SOAP-based handlers.
        return Component.XDS_b;
    }

    @Override
    protected EhrXdsQRsp _queryDocument(EhrXdsQArgsReq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

        // The consumer named in the request selects the FHIR endpoints, the local XDS domain and
        // the flags read further down: mhdCompliant and fhirQueryParam.
        FhirConsumer documentConsumer = ((XdsConsumerEBPCfg) getCfg()).getFhirConsumerForName(request.getXdsConsumer());
        log.info("FhirDocumentQueryHandler._queryDocument: usedFhirConsumer: " + documentConsumer.getKey());

        Domain localXdsDomain = documentConsumer.getXdsDomain();
        // The working domain depends on the user's organisation. It is passed to the mappers and,
        // unless foreign lifecycling is allowed, to the validator as well.
        Domain localWorkingDomain = ((XdsConsumerEBPCfg) getCfg()).getEhrDomains().getLocalWorkingDomain(getUserOrganisation());

        log.info("FhirDocumentQueryHandler.prepareQueryAndExecute: localXdsDomain= " + localXdsDomain);
        log.info("FhirDocumentQueryHandler.prepareQueryAndExecute: localWorkingDomain= " + localWorkingDomain);

        Patient patient = null;

        // A logical id that begins with "http" is treated as a full Patient resource URL and read
        // directly. Any other request falls back to a search by the patient identifier that
        // belongs to the local XDS domain.
        if (request.getPatient() != null && request.getPatient().getLogicalId() != null && request.getPatient().getLogicalId().startsWith("http")) {
            // A separate R4 context is used for this one plain-stream read. Server validation is
            // switched off so that no capability statement is requested first.
            FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
            ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);

            String patientResourceURL = request.getPatient().getLogicalId();
            if (patientResourceURL.contains("?")) {
                patientResourceURL = patientResourceURL + "&_format=json";

            } else {
                patientResourceURL = patientResourceURL + "?_format=json";

            }
            // try-with-resources closes the HTTP stream once the JSON parser has built the
            // resource, even if parsing throws.
            try (InputStream patientStream = new URL(patientResourceURL).openStream()) {
                patient = (Patient) ctx.newJsonParser().parseResource(patientStream);
            }
            // The id base is set to the fetched URL, including the added _format parameter, and
            // this id is what later subject searches reference through getIdElement.
            patient.setIdBase(patientResourceURL);
        } else {

            IdentifierDt identifier = null;
            ArrayList<EhrPIDClientDto> pixe = request.getRequestData();
            // Every PID whose assigning authority equals the local XDS domain's id is checked. If
            // several match, the last one in the list decides the identifier.
            for (EhrPIDClientDto pix : pixe) {
                if (((EhrPIDClientDto) pix).getDomain().getAuthUniversalID().equals(localXdsDomain.domain())) {
                    // The system is the authority id with a "urn:oid:" prefix, which is the form
                    // FHIR uses for OID-based identifier systems.
                    identifier = new IdentifierDt("urn:oid:" + ((EhrPIDClientDto) pix).getDomain().getAuthUniversalID(), ((EhrPIDClientDto) pix).getPatientID());
                }
            }

            // Without a PID in the local XDS domain there is nothing to search by, so the query
            // stops before any request is sent to the server.
            if (identifier == null) {
                throw new Exception("No patient identifier for local XDS domain found!");
            }

            // Patient lookup goes to the supplier endpoint, which falls back to the responder
            // endpoint when none is configured. An exact identifier token match is used here.
            Bundle patientBundle = (Bundle) getSupplierFhirClient(documentConsumer, log).search().forResource(Patient.class).where(Patient.IDENTIFIER.exactly().identifier(identifier)).returnBundle(Bundle.class).execute();
            if (patientBundle != null) {
                List<BundleEntryComponent> bundleEntries = patientBundle.getEntry();
                if (bundleEntries != null) {
                    // The whole bundle is scanned, and if several Patient entries come back, the
                    // last one wins.
                    for (BundleEntryComponent bundleEntry : bundleEntries) {
                        Resource resource = bundleEntry.getResource();
                        if (resource instanceof Patient) {
                            patient = (Patient) resource;
                        }
                    }
                }
            }
        }

        // Both lookup paths end here. A null patient means the direct read or the search gave no
        // Patient, so the mappers below are never built without a patient.
        if (patient == null) {
            throw new Exception("No Patient resource found!");
        }

        // The three mappers share the same domains and patient. They are stored in fields because
        // the parse methods called from query read them rather than receiving them as arguments.
        this.documentMapper = new DocumentMetadataFHIRMapper(localXdsDomain.domain(), localWorkingDomain.domain(), null, null, patient, log);
        this.submissionMapper = new SubmissionMetadataFHIRMapper(localXdsDomain.domain(), localWorkingDomain.domain(), null, null, patient, log);
        this.folderMapper = new FolderMetadataFHIRMapper(localXdsDomain.domain(), localWorkingDomain.domain(), null, null, patient, log);

        // Document searches go to the responder endpoint. mhdCompliant defaults to false, and
        // fhirQueryParam defaults to the Patient constant; valueOf throws IllegalArgumentException
        // for a configured name that is not a constant of FhirQueryParam.
        PatientContent patientContent = query(patient, request.getQueryArguments(), getResponderFhirClient(documentConsumer, log), documentConsumer.getAttrValBool("mhdCompliant", false), FhirQueryParam.valueOf(documentConsumer.getAttrVal("fhirQueryParam", FhirQueryParam.Patient.name())));

        EhrXdsDocValidator documentValidator = null;
        // When foreign lifecycling is allowed, the validator is given no working domain. Otherwise
        // it receives the local working domain; all other arguments are the same in both branches.
        if (((XdsConsumerEBPCfg) getCfg()).isAllowForeignLifecycling()) {
            documentValidator = new EhrXdsDocValidator(localXdsDomain, null, documentConsumer.getConsumerName(), ((XdsConsumerEBPCfg) getCfg()).getAttestClassCodes(), documentConsumer.getCommunityBehaviours(), getSession().getUsr(), log);
        } else {
            documentValidator = new EhrXdsDocValidator(localXdsDomain, localWorkingDomain, documentConsumer.getConsumerName(), ((XdsConsumerEBPCfg) getCfg()).getAttestClassCodes(), documentConsumer.getCommunityBehaviours(), getSession().getUsr(), log);
        }

        EhrXdsQRsp response = new EhrXdsQRsp();
        // The PatientContent from query is mapped to client DTOs, and each document passes through
        // the validator on the way.
        response.setResponseData(EhrXdsConsMapper.mapPatientContentToDto(patientContent, documentValidator, new EhrBaseCodeSystemTool()));

        return response;
    }

    /**
     * Dispatches on the runtime type of the query arguments. Document, by-id and folder queries
     * are handled here, and GetAll goes to either the MHD DocumentReference search or the
     * List-based search. Any other argument type returns null.
     */
    private PatientContent query(Patient patient, XdsQArgs qArgs, IGenericClient iclient, boolean mhdCompliant, FhirQueryParam fhirQueryParam) throws Exception {

        if (qArgs instanceof XdsQArgsDocument) {
            List<DocumentItem> documentItemList = this.queryDocument(patient, (XdsQArgsDocument) qArgs, iclient);
            // Builds an XDS CX patient id from the first identifier, as value + "^^^&" + system +
            // "&ISO". For value "123" and system "urn:oid:1.2.3" this gives
            // "123^^^&urn:oid:1.2.3&ISO".
            String xdsPatientID = patient.getIdentifierFirstRep().getValue() + "^^^&" + patient.getIdentifierFirstRep().getSystem() + "&ISO";
            PatientContent content = new PatientContent(xdsPatientID);
            content.setDocuments(documentItemList);
            return content;
        } else if (qArgs instanceof XdsQArgsGetAll) {
            HashMap<String, List<java.lang.Object>> itemMap = null;
            // An MHD-compliant server is asked only for DocumentReferences. Otherwise submission
            // set Lists are searched together with their items, which also yields submission sets,
            // folders and their associations.
            if (mhdCompliant) {
                itemMap = getAllDocuments(patient, iclient, fhirQueryParam);
            } else {
                itemMap = getAll(patient, iclient);
            }
            return this.createPatientContent(patient, itemMap);
        } else if (qArgs instanceof XdsQArgsDocumentByUid) {
            List<DocumentItem> documentItemList = this.getDocument((XdsQArgsDocumentByUid) qArgs, iclient);
            String xdsPatientID = patient.getIdentifierFirstRep().getValue() + "^^^&" + patient.getIdentifierFirstRep().getSystem() + "&ISO";
            PatientContent content = new PatientContent(xdsPatientID);
            content.setDocuments(documentItemList);
            return content;
        } else if (qArgs instanceof XdsQArgsFolder) {
            HashMap<String, List<java.lang.Object>> itemMap = this.queryFolder(patient, (XdsQArgsFolder) qArgs, iclient);
            return this.createPatientContent(patient, itemMap);
        }
        return null;
    }

    /**
     * Unpacks the untyped item map from parseAll into typed lists and has ResultParser link
     * documents, submission sets and folders through the associations. A key that is missing or
     * null gives an empty list, and the "history" key is not read here.
     */
    private PatientContent createPatientContent(Patient patient, HashMap<String, List<java.lang.Object>> itemMap) {

        List<AssociationItem> associations = new ArrayList<AssociationItem>();
        if (itemMap.get("association") != null) {
            for (java.lang.Object o : itemMap.get("association")) {
                associations.add((AssociationItem) o);
            }
        }
        List<SubmissionSetItem> submissionsets = new ArrayList<SubmissionSetItem>();
        if (itemMap.get("submissionset") != null) {
            for (java.lang.Object o : itemMap.get("submissionset")) {
                submissionsets.add((SubmissionSetItem) o);
            }
        }
        List<FolderItem> folders = new ArrayList<FolderItem>();
        if (itemMap.get("folder") != null) {
            for (java.lang.Object o : itemMap.get("folder")) {
                folders.add((FolderItem) o);
            }
        }
        List<DocumentItem> documents = new ArrayList<DocumentItem>();
        if (itemMap.get("document") != null) {
            for (java.lang.Object o : itemMap.get("document")) {
                documents.add((DocumentItem) o);
            }
        }

        // Unlike query's document branches, the content id here is the bare value of the first
        // identifier, with no CX formatting.
        PatientContent content = new PatientContent(patient.getIdentifierFirstRep().getValue());
        content = new ResultParser().createDocumentRelationShip(associations, submissionsets, folders, documents, content);
        System.out.println(content);

        return content;
    }

    private List<DocumentItem> queryDocument(Patient patient, XdsQArgsDocument qArgs, IGenericClient iclient) throws Exception {

        // Every search is limited to DocumentReferences whose subject is the resolved patient's
        // id. Filters are then added with and(), and each call returns the updated query that must
        // be reassigned.
        IQuery<IBaseBundle> query = iclient.search().forResource(DocumentReference.class).where((new ReferenceClientParam("subject")).hasId(patient.getIdElement()));

        // For each coded filter, only the first entry of its list is sent: the first schema
        // element becomes the token system and the node representation becomes the code. Further
        // codes in the same list are not added to the search.
        if ((qArgs.getClassCodes() != null) && (!qArgs.getClassCodes().isEmpty())) {
            query = query.and(DocumentReference.CATEGORY.exactly().systemAndCode(((IHEClassificationClientDto) qArgs.getClassCodes().get(0)).getSchema()[0], ((IHEClassificationClientDto) qArgs.getClassCodes().get(0)).getNodeRepresentation()));
        }
        if ((qArgs.getTypeCodes() != null) && (!qArgs.getTypeCodes().isEmpty())) {
            query = query.and(DocumentReference.TYPE.exactly().systemAndCode(((IHEClassificationClientDto) qArgs.getTypeCodes().get(0)).getSchema()[0], ((IHEClassificationClientDto) qArgs.getTypeCodes().get(0)).getNodeRepresentation()));
        }
        if ((qArgs.getPracticeSettingCodes() != null) && (!qArgs.getPracticeSettingCodes().isEmpty())) {
            query = query.and(DocumentReference.SETTING.exactly().systemAndCode(((IHEClassificationClientDto) qArgs.getPracticeSettingCodes().get(0)).getSchema()[0], ((IHEClassificationClientDto) qArgs.getPracticeSettingCodes().get(0)).getNodeRepresentation()));
        }
        if ((qArgs.getHealthcareFacilityTypeCodes() != null) && (!qArgs.getHealthcareFacilityTypeCodes().isEmpty())) {
            query = query.and(DocumentReference.FACILITY.exactly().systemAndCode(((IHEClassificationClientDto) qArgs.getHealthcareFacilityTypeCodes().get(0)).getSchema()[0], ((IHEClassificationClientDto) qArgs.getHealthcareFacilityTypeCodes().get(0)).getNodeRepresentation()));
        }
        if ((qArgs.getEventCodes() != null) && (!qArgs.getEventCodes().isEmpty())) {
            query = query.and(DocumentReference.EVENT.exactly().systemAndCode(((IHEClassificationClientDto) qArgs.getEventCodes().get(0)).getSchema()[0], ((IHEClassificationClientDto) qArgs.getEventCodes().get(0)).getNodeRepresentation()));
        }
        if ((qArgs.getConfidentialityCodes() != null) && (!qArgs.getConfidentialityCodes().isEmpty())) {
            query = query.and(DocumentReference.SECURITY_LABEL.exactly().systemAndCode(((IHEClassificationClientDto) qArgs.getConfidentialityCodes().get(0)).getSchema()[0], ((IHEClassificationClientDto) qArgs.getConfidentialityCodes().get(0)).getNodeRepresentation()));
        }
        if ((qArgs.getFormatCodes() != null) && (!qArgs.getFormatCodes().isEmpty())) {
            query = query.and(DocumentReference.FORMAT.exactly().systemAndCode(((IHEClassificationClientDto) qArgs.getFormatCodes().get(0)).getSchema()[0], ((IHEClassificationClientDto) qArgs.getFormatCodes().get(0)).getNodeRepresentation()));
        }
        // XDS status values are matched by substring, ignoring case. For example,
        // "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" becomes "current" and a value
        // containing "deprecated" becomes "superseded". A status matching neither word adds no
        // code.
        if ((qArgs.getDocumentStatus() != null) && (qArgs.getDocumentStatus().length != 0)) {
            List<String> fhirStatus = new ArrayList<String>();
            for (String status : qArgs.getDocumentStatus()) {
                if (status.toLowerCase().contains("approved")) {
                    fhirStatus.add(DocumentReferenceStatus.CURRENT.toCode());
                } else if (status.toLowerCase().contains("deprecated")) {
                    fhirStatus.add(DocumentReferenceStatus.SUPERSEDED.toCode());
                }
            }
            query = query.and(DocumentReference.STATUS.exactly().codes(fhirStatus));
        } else {
            // With no status given, both current and superseded documents are requested.
            query = query.and(DocumentReference.STATUS.exactly().codes(new String[]{DocumentReferenceStatus.CURRENT.toCode(), DocumentReferenceStatus.SUPERSEDED.toCode()}));
        }
        if ((qArgs.getAuthorPersons() != null) && (qArgs.getAuthorPersons().length != 0)) {

        }
        // Creation date bounds are compared at day precision, and both ends are inclusive.
        if (qArgs.getCreationDateFrom() != null) {
            query = query.and(DocumentReference.DATE.afterOrEquals().day(qArgs.getCreationDateFrom()));
        }
        if (qArgs.getCreationDateTo() != null) {
            query = query.and(DocumentReference.DATE.beforeOrEquals().day(qArgs.getCreationDateTo()));
        }
        if (qArgs.getServiceStartDateFrom() != null) {
            query = query.and(DocumentReference.PERIOD.afterOrEquals().day(qArgs.getServiceStartDateFrom()));
        }
        if (qArgs.getServiceStartDateTo() != null) {
            query = query.and(DocumentReference.PERIOD.beforeOrEquals().day(qArgs.getServiceStartDateTo()));
        }
        if (qArgs.getServiceStopDateFrom() != null) {
            query = query.and(DocumentReference.PERIOD.afterOrEquals().day(qArgs.getServiceStopDateFrom()));
        }
        if (qArgs.getServiceStopDateTo() != null) {
            query = query.and(DocumentReference.PERIOD.beforeOrEquals().day(qArgs.getServiceStopDateTo()));
        }

        // A reverse include of DocumentReference patients is added to the search. parseDocuments
        // maps only DocumentReference entries, so any included resources of other types are
        // ignored.
        query.revInclude(DocumentReference.INCLUDE_PATIENT);
        Bundle bundleDocumentReference = (Bundle) query.returnBundle(Bundle.class).execute();
        // The first page starts a new list, and each following page is appended to the list
        // returned from the previous call.
        List<DocumentItem> documentItemList = parseDocuments(bundleDocumentReference, null);

        // Pagination keeps following the bundle's "next" link until the server stops sending one,
        // so every match is loaded before the method returns.
        while (bundleDocumentReference.getLink("next") != null) {
            bundleDocumentReference = (Bundle) iclient.loadPage().next(bundleDocumentReference).execute();
            documentItemList = parseDocuments(bundleDocumentReference, documentItemList);
        }
        return documentItemList;
    }

    /**
     * MHD-style search for all of the patient's documents. The patient criterion comes from the
     * configured FhirQueryParam, only status "current" is requested, and results are asked for in
     * pages of 100. Each page goes to parseAll, which also builds parent associations and version
     * chains.
     */
    private HashMap<String, List<java.lang.Object>> getAllDocuments(Patient patient, IGenericClient iclient, FhirQueryParam fhirQueryParam) throws Exception {

        Bundle bundleListResource = (Bundle) iclient.search()
                .forResource(DocumentReference.class)
                .where(fhirQueryParam.createCriterion(patient))
                .and(DocumentReference.STATUS.exactly().code("current"))
                .count(100)
                .returnBundle(Bundle.class)
                .prettyPrint()
                .execute();

        // Passing null makes parseAll create the map with its four keys. Later pages add to that
        // same map.
        HashMap<String, List<java.lang.Object>> itemMap = this.parseAll(iclient, bundleListResource, null);
        while (bundleListResource.getLink("next") != null) {
            bundleListResource = iclient.loadPage().next(bundleListResource).execute();
            itemMap = this.parseAll(iclient, bundleListResource, itemMap);
        }
        return itemMap;
    }

    /**
     * Non-MHD search for the patient's submission sets, modelled as List resources coded
     * "submissionset". The List:item include brings the member DocumentReferences and folder Lists
     * into the same bundle, so parseAll can map them too.
     */
    private HashMap<String, List<java.lang.Object>> getAll(Patient patient, IGenericClient iclient) throws Exception {

        Bundle bundleListResource = (Bundle) iclient.search()
                .forResource(ListResource.class)
                .where(ListResource.CODE.exactly().identifier("submissionset"))
                .and((new ReferenceClientParam("subject")).hasId(patient.getIdElement()))
                .include(new Include("List:item"))
                .include(new Include("List:subject"))
                .count(100)
                .returnBundle(Bundle.class)
                .prettyPrint()
                .execute();

        HashMap<String, List<java.lang.Object>> itemMap = this.parseAll(iclient, bundleListResource, null);
        while (bundleListResource.getLink("next") != null) {
            bundleListResource = iclient.loadPage().next(bundleListResource).execute();
            itemMap = this.parseAll(iclient, bundleListResource, itemMap);
        }
        return itemMap;
    }

    /**
     * Looks up documents by the given UUIDs and then by the given unique ids. Both use the same
     * exact match on the DocumentReference identifier token, with one search per value, and
     * results are appended in that order.
     */
    private List<DocumentItem> getDocument(XdsQArgsDocumentByUid qArgs, IGenericClient iclient) throws Exception {
        if (qArgs == null) {
            throw new EhrException(EhrExceptionCode.XDSCONS, "NO_QUERY_ARGS_GIVEN");
        }

        List<DocumentItem> documentItemList = new ArrayList<DocumentItem>();
        if (qArgs.getUuids() != null) {
            for (String uuid : qArgs.getUuids()) {

                // The subject include adds the Patient to the bundle, but parseDocuments maps only
                // the DocumentReference entries. Only the first page of each search is read here.
                Bundle bundleDocumentReference = (Bundle) iclient.search()
                        .forResource(DocumentReference.class)
                        .where((new TokenClientParam("identifier")).exactly().code(uuid))
                        .include(DocumentReference.INCLUDE_SUBJECT)
                        .returnBundle(Bundle.class)
                        .prettyPrint()
                        .execute();

                // The return value can be ignored because a non-null list is passed in, and
                // parseDocuments appends to that same list.
                parseDocuments(bundleDocumentReference, documentItemList);
            }
        }

        if (qArgs.getUniqueIds() != null) {
            for (String uniqueID : qArgs.getUniqueIds()) {

                Bundle bundleDocumentReference = (Bundle) iclient.search()
                        .forResource(DocumentReference.class)
                        .where((new TokenClientParam("identifier")).exactly().code(uniqueID))
                        .include(DocumentReference.INCLUDE_SUBJECT)
                        .returnBundle(Bundle.class)
                        .prettyPrint()
                        .execute();

                parseDocuments(bundleDocumentReference, documentItemList);
            }
        }
        return documentItemList;
    }

    /**
     * Searches the patient's folders, which are Lists coded "folder", including their items and
     * subject. Pagination is followed as in getAll, and the same item map is filled page by page.
     */
    private HashMap<String, List<java.lang.Object>> queryFolder(Patient patient, XdsQArgsFolder qArgs, IGenericClient iclient) throws Exception {

        Bundle bundleListResource = (Bundle) iclient.search()
                .forResource(ListResource.class)
                .where(ListResource.CODE.exactly().identifier("folder"))
                .and((new ReferenceClientParam("subject")).hasId(patient.getIdElement()))
                .include(new Include("List:item"))
                .include(new Include("List:subject"))
                .returnBundle(Bundle.class)
                .prettyPrint()
                .execute();

        HashMap<String, List<java.lang.Object>> itemMap = this.parseAll(iclient, bundleListResource, null);
        while (bundleListResource.getLink("next") != null) {
            bundleListResource = iclient.loadPage().next(bundleListResource).execute();
            itemMap = this.parseAll(iclient, bundleListResource, itemMap);
        }
        return itemMap;
    }

    /**
     * Maps every DocumentReference entry of one bundle page and appends it to the given list. A
     * null list starts a new one, a null bundle or entry list adds nothing, and the list is
     * returned so callers can chain pages through it.
     */
    private List<DocumentItem> parseDocuments(Bundle bundleDocumentReference, List<DocumentItem> documentItemList) throws Exception {

        if (documentItemList == null) {
            documentItemList = new ArrayList<DocumentItem>();
        }

        if (bundleDocumentReference != null) {
            List<BundleEntryComponent> bundleEntries = bundleDocumentReference.getEntry();
            if (bundleEntries != null) {
                DocumentItem documentMetadata = null;
                for (BundleEntryComponent bundleEntry : bundleEntries) {
                    Resource resource = bundleEntry.getResource();

                    if (resource instanceof DocumentReference) {
                        documentMetadata = documentMapper.toDocumentMetadata(null, false, (DocumentReference) resource);
                        documentItemList.add(documentMetadata);
                    }
                }
            }
        }

        return documentItemList;
    }

    /**
     * Fills the shared item map from one bundle page in two passes. The first pass maps
     * DocumentReferences, adds parent-document associations and links version histories. The
     * second maps submission set and folder Lists and adds a HasMember association for each member
     * they reference. A null map creates the four standard keys, so later pages must pass back the
     * map that was returned.
     */
    private HashMap<String, List<java.lang.Object>> parseAll(IGenericClient iclient, Bundle bundleListResource, HashMap<String, List<java.lang.Object>> itemMap) throws Exception {
        if (itemMap == null) {
            itemMap = new HashMap<String, List<java.lang.Object>>();
            itemMap.put("association", new ArrayList<java.lang.Object>());
            itemMap.put("submissionset", new ArrayList<java.lang.Object>());
            itemMap.put("folder", new ArrayList<java.lang.Object>());
            itemMap.put("document", new ArrayList<java.lang.Object>());
        }

        if (bundleListResource != null) {
            List<BundleEntryComponent> bundleEntries = bundleListResource.getEntry();
            if (bundleEntries != null) {
                for (BundleEntryComponent bundleEntry : bundleEntries) {
                    Resource resource = bundleEntry.getResource();
                    if (resource instanceof DocumentReference) {
                        DocumentItem documentMetadata = documentMapper.toDocumentMetadata(null, false, (DocumentReference) resource);
                        itemMap.get("document").add(documentMetadata);
                        // A parent is searched for only within the current page. The parent
                        // reference must contain "DocumentReference/<id>" of another entry, and if
                        // several entries match, the last one is used.
                        if (documentMetadata.getParentDocumentID() != null) {
                            DocumentItem parentMetadata = null;
                            for (BundleEntryComponent referencedEntry : bundleEntries) {
                                Resource referencedResource = referencedEntry.getResource();
                                if (referencedResource instanceof DocumentReference) {
                                    if (documentMetadata.getParentDocumentID().contains(referencedResource.getResourceType().toString() + "/" + referencedResource.getIdElement().getIdPart())) {
                                        parentMetadata = documentMapper.toDocumentMetadata(null, false, (DocumentReference) referencedResource);
                                    }
                                }
                            }
                            if (parentMetadata != null) {
                                // The association id is the child UUID followed by the parent
                                // UUID. Its type is the document's own parent relationship, and
                                // its status is always Approved.
                                itemMap.get("association").add(new AssociationItem("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", documentMetadata.getUUID() + parentMetadata.getUUID(), documentMetadata.getUUID(), parentMetadata.getUUID(), documentMetadata.getParentDocumentRelationship()));
                            }
                        }
                        // Documents without a version, or at version "1", have no history to load.
                        // Any other version causes one history request for that resource.
                        if (documentMetadata.getVersion() != null && !documentMetadata.getVersion().equals("1")) {
                            if (itemMap.get("history") == null) {
                                itemMap.put("history", new ArrayList<java.lang.Object>());
                            }
                            // The history call is made per document inside the page loop, so a
                            // page with many versioned documents causes that many extra requests.
                            Bundle documentHistoryItems = iclient.history().onInstance(documentMetadata.getLogicalID()).returnBundle(Bundle.class).execute();
                            if (documentHistoryItems != null) {
                                List<BundleEntryComponent> historyEntries = documentHistoryItems.getEntry();
                                if (historyEntries != null) {
                                    // A TreeMap keyed by the integer version keeps the versions
                                    // sorted in ascending order. A version string that is not
                                    // numeric makes new Integer throw NumberFormatException.
                                    TreeMap<Integer, DocumentItem> versionMap = new TreeMap<Integer, DocumentItem>();
                                    for (BundleEntryComponent historyEntry : historyEntries) {
                                        Resource historyResource = historyEntry.getResource();
                                        if (historyResource instanceof DocumentReference) {
                                            DocumentItem historyMetadata = documentMapper.toDocumentMetadata(null, false, (DocumentReference) historyResource);
                                            itemMap.get("history").add(historyMetadata);
                                            versionMap.put(new Integer(historyMetadata.getVersion()), historyMetadata);
                                        }
                                    }
                                    // The current document is put in last, so it replaces any
                                    // history entry with the same version number. That way the
                                    // chain ends at the object that is already in the "document"
                                    // list.
                                    versionMap.put(new Integer(documentMetadata.getVersion()), documentMetadata);
                                    // link each version to its predecessor in ascending version order
                                    DocumentItem previous = null;
                                    // Each version is linked to the one before it. For versions 1,
                                    // 2 and 3, version 2 gets 1 as its previous version, version 3
                                    // gets 2, and version 1 gets none.
                                    for (Iterator it = versionMap.keySet().iterator(); it.hasNext();) {
                                        if (previous == null) {
                                            previous = versionMap.get(it.next());
                                        } else {
                                            DocumentItem next = versionMap.get(it.next());
                                            next.setPreviousVersionDocument(previous);
                                            previous = next;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Lists are handled in a second pass over the same entries, after every
                // DocumentReference of the page has been mapped.
                for (BundleEntryComponent bundleEntry : bundleEntries) {
                    Resource resource = bundleEntry.getResource();
                    if (resource instanceof ListResource) {
                        // The List type is taken from the first coding of its code. A List with no
                        // code value makes equals throw a NullPointerException, and codes other
                        // than "submissionset" and "folder" are skipped.
                        if (((ListResource) resource).getCode().getCodingFirstRep().getCode().equals("submissionset")) {
                            ListResource submissionset = (ListResource) resource;
                            SubmissionSetItem submissionMetadata = submissionMapper.toSubmissionSetMetadata(null, false, submissionset);
                            itemMap.get("submissionset").add(submissionMetadata);
                            List<ListResource.ListEntryComponent> references = submissionset.getEntry();
                            for (ListResource.ListEntryComponent reference : references) {
                                // getResource returns the resource only when the client has
                                // attached the included target to the reference. A reference that
                                // was not resolved yields null, matches neither branch and is
                                // skipped.
                                IBaseResource referencedResource = reference.getItem().getResource();
                                if (referencedResource instanceof DocumentReference) {
                                    DocumentItem documentMetadata = documentMapper.toDocumentMetadata(null, false, (DocumentReference) referencedResource);
                                    // Members are mapped again just to read their UUID. The
                                    // association id is the submission set UUID followed by the
                                    // member UUID, with type HasMember.
                                    itemMap.get("association").add(new AssociationItem("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", submissionMetadata.getUUID() + documentMetadata.getUUID(), submissionMetadata.getUUID(), documentMetadata.getUUID(), "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember"));
                                } else if (referencedResource instanceof ListResource) {
                                    // Only referenced Lists coded "folder" get a membership
                                    // association. The folder itself is added to the "folder" list
                                    // only when it also appears as a top-level entry in the
                                    // bundle.
                                    if (((ListResource) referencedResource).getCode().getCodingFirstRep().getCode().equals("folder")) {
                                        FolderItem folderMetadata = folderMapper.toFolderMetadata(null, false, (ListResource) referencedResource);
                                        itemMap.get("association").add(new AssociationItem("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", submissionMetadata.getUUID() + folderMetadata.getUUID(), submissionMetadata.getUUID(), folderMetadata.getUUID(), "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember"));
                                    }
                                }
                            }
                        } else if (((ListResource) resource).getCode().getCodingFirstRep().getCode().equals("folder")) {
                            ListResource folder = (ListResource) resource;
                            // A top-level folder is recorded, and each DocumentReference it holds
                            // gets a HasMember association from the folder.
                            FolderItem folderMetadata = folderMapper.toFolderMetadata(null, false, folder);
                            itemMap.get("folder").add(folderMetadata);
                            List<ListResource.ListEntryComponent> references = folder.getEntry();
                            for (ListResource.ListEntryComponent reference : references) {
                                IBaseResource referencedResource = reference.getItem().getResource();
                                if (referencedResource instanceof DocumentReference) {
                                    DocumentItem documentMetadata = documentMapper.toDocumentMetadata(null, false, (DocumentReference) referencedResource);
                                    itemMap.get("association").add(new AssociationItem("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", folderMetadata.getUUID() + documentMetadata.getUUID(), folderMetadata.getUUID(), documentMetadata.getUUID(), "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember"));
                                }
                            }
                        }
                    }
                }
            }
        }
        return itemMap;
    }

    private List<FolderItem> parseFolders(Bundle bundleFolderReference, List<FolderItem> folderItemList) throws Exception {
        if (folderItemList == null) {
            folderItemList = new ArrayList<FolderItem>();
        }

        if (bundleFolderReference != null) {
            List<BundleEntryComponent> bundleEntries = bundleFolderReference.getEntry();
            if (bundleEntries != null) {
                FolderItem folderMetadata = null;
                for (BundleEntryComponent bundleEntry : bundleEntries) {
                    Resource resource = bundleEntry.getResource();
                    if (resource instanceof ListResource) {
                        folderMetadata = folderMapper.toFolderMetadata(null, false, (ListResource) resource);
                        folderItemList.add(folderMetadata);
                    }
                }
            }
        }

        return folderItemList;
    }

    /**
     * The simple class name serves as the handler name returned by getHandlerName.
     */
    public static final String HANDLER_NAME = FhirDocumentQueryHandler.class.getSimpleName();
    
    @Override
    protected EhrXdsRetrRsp _retrieveDocument(EhrXdsRetrReq request, EhrXdsRetrieveListener retrieveListener, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws Exception {
        EhrXdsRetrRsp response = new EhrXdsRetrRsp();

        InputStream docStream = null;
        try {
            XdsSQRetrieveResult retrResult = retrieveDocument(request, stl);
            DocumentResponse docRsp = retrResult.getDocResponse();
            docStream = retrResult.getDocResponse().getDocumentStream();
            response.setDocumentUniqueId(docRsp.getDocumentUID());
            response.setMimeType(docRsp.getMimeType());
            response.setRepositoryUniqueId(docRsp.getRepositoryUID());
            response.setHomeCommunityId(docRsp.getHomeCommunityID());
            response.setNewDocumentUniqueId(docRsp.getNewDocumentUID());
            response.setNewRepositoryUniqueId(docRsp.getNewRepositoryUID());
            response.setPartialErros(retrResult.getPartErrors());
            retrieveListener.loadDocument(docStream);
        } finally {
            if (docStream != null) {
                docStream.close();
            }
        }
        return response;
    }

    @Override
    protected XdsSQRetrieveResult retrieveDocument(EhrXdsRetrReq request, STLSoap log) throws Exception {

        // The repository unique id is used as the FHIR base URL for the Binary read.
        String baseUrl = request.getRequestData().getRepositoryUniqueId();
        String content = request.getRequestData().getUri();
        content = content.replace(baseUrl, "");
        if (content.startsWith("/")) {
            content = baseUrl + content;
        } else {
            content = baseUrl + "/" + content;
        }
        IGenericClient iclient = getFhirClient(request.getRequestData().getRepositoryUniqueId(), log);
        // Reads by absolute URL instead of by type and id, so the request follows exactly the
        // location that was just built.
        Binary binary = iclient.read()
                .resource(Binary.class)
                .withUrl(content)
                .execute();
        byte[] byteContent = binary.getContent();

        XdsSQRetrieveResult result = new XdsSQRetrieveResult();
        // The whole content is held in memory and exposed as a ByteArrayInputStream. The request's
        // repository id, UUID and mime type are carried into the DocumentResponse.
        result.setDocResponse(new DocumentResponse(null, request.getRequestData().getRepositoryUniqueId(), request.getRequestData().getUUID(), request.getRequestData().getMimeType(), new ByteArrayInputStream(byteContent)));

        return result;
    }

    /**
     * Document and List searches always go to the responder endpoint.
     */
    private IGenericClient getResponderFhirClient(FhirConsumer consumer, STL log) throws Exception {
        return getFhirClient(consumer.getResponderEndpoint().url(), log);
    }

    /**
     * Patient lookups prefer the supplier endpoint and use the responder endpoint when no supplier
     * is configured.
     */
    private IGenericClient getSupplierFhirClient(FhirConsumer consumer, STL log) throws Exception {
        if (consumer.getSupplierEndpoint() == null) {
            return getFhirClient(consumer.getResponderEndpoint().url(), log);
        } else {
            return getFhirClient(consumer.getSupplierEndpoint().url(), log);
        }
    }

    /**
     * Builds a new R4 client for every call, so no client or context is shared between queries.
     */
    private IGenericClient getFhirClient(String baseURL, STL log) throws Exception {
        FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
        // Keeping versions in references means parsed references can keep their "_history" part
        // when the server sends one.
        ctx.getParserOptions().setStripVersionsFromReferences(false);
        // NEVER skips the capability statement request that the client would otherwise make before
        // its first call to a server.
        ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
        IGenericClient iclient = ctx.newRestfulGenericClient(baseURL);
        // Only the exact string "JSON" selects JSON. Any other value, including null or "json",
        // selects XML.
        if (((XdsConsumerEBPCfg) getCfg()).getFormat() != null && ((XdsConsumerEBPCfg) getCfg()).getFormat().equals("JSON")) {
            iclient.setEncoding(EncodingEnum.JSON);
        } else {
            iclient.setEncoding(EncodingEnum.XML);
        }

        iclient.setPrettyPrint(true);
        // The interceptor logs every request before it is sent and every response after it
        // arrives, all through the caller's log.
        iclient.registerInterceptor(new IClientInterceptor() {
            public void interceptResponse(IHttpResponse response) throws IOException {
                logResponse(response, log);
            }

            public void interceptRequest(IHttpRequest request) {
                try {
                    logRequest(request, log);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return iclient;
    }


    /**
     * Logs each header name, then each of its values on separate log lines, then the request URI
     * and the body read from the request.
     */
    private void logRequest(IHttpRequest request, STL log) throws FileNotFoundException, IOException {

        Map<String, List<String>> headers = request.getAllHeaders();
        for (Iterator it = headers.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            List<String> values = (List<String>) headers.get(key);
            log.info(key + ": ");
            for (String value : values) {
                log.info(value + "\n ");
            }
        }

        log.info("query: " + request.getUri());
        log.info("body: " + request.getRequestBodyFromStream());
    }

    /**
     * Logs the response headers and status, then the full body. bufferEntity is called first so
     * the body can be read here and still be parsed by the client afterwards.
     */
    private void logResponse(IHttpResponse response, STL log) throws FileNotFoundException, IOException {

        Map<String, List<String>> headers = response.getAllHeaders();
        for (Iterator it = headers.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            List<String> values = (List<String>) headers.get(key);
            log.info(key + ": ");
            for (String value : values) {
                log.info(value + "\n ");
            }
        }

        log.info("status: " + response.getStatus());
        response.bufferEntity();

        // Copies the body in 64 KiB chunks until read returns -1. It is then decoded with the
        // platform default charset, so non-ASCII content may not log exactly as it was sent.
        InputStream in = response.readEntity();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buffer[] = new byte[65536];
        int bytes = 0;
        while ((bytes = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytes);
        }
        log.info(new String(out.toByteArray()));
    }
}
