/*
 * Fetches a patient document from an XDS repository on behalf of a session, using SAML assertions
 * cached under the session id. The transaction entry point validates the request, loads the cached
 * assertions and, if configured, checks that the patient exists through PDQ. When the repository
 * id equals the folder namespace, it first resolves the folder id to a concrete document through a
 * registry stored query. It then picks the repository's endpoint and delegates to the
 * endpoint-level retrieveDocument. Failures surface as IPackException carrying an ErrorCode and a
 * location.
 */
package com.lanbelor.mdr.handler.ipack.common;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectCacheAccess;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;
import com.lanbelor.xml.reader.XmlReader;

import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;

public class DocumentManager {
    /**
     * May be null. Only the transaction-level retrieveDocument checks it, and that check comes
     * first.
     */
    private DocumentManagerConfiguration configuration = null;
    private SusiBaseCacheProvider sessionCacheProvider = null;
    /**
     * Used as the location of most exceptions thrown from the transaction-level path.
     */
    private String baseLocation = null;

    public DocumentManager(DocumentManagerConfiguration configuration, SusiBaseCacheProvider sessionCacheProvider, String baseLocation) {
        this.configuration = configuration;
        this.sessionCacheProvider = sessionCacheProvider;
        this.baseLocation = baseLocation;
    }

    /**
     * Checks run in this order: configuration, session id, patient id, document id, cached
     * assertions, optional patient lookup, then repository id. So a request missing several values
     * reports the first one in this sequence.
     */
    public RetrieveDocumentResponseHolder retrieveDocument(RetrieveDocumentRequestHolder request, SusiSoapTransactionInstance trans) throws Exception {
        if (configuration == null) {
            throw new IPackException("DocumentManager Configuration not set", null, null, ErrorCode.MISSING_PARAM);
        }
        if (request.getSessionId() == null) {
            throw new IPackException("No Session ID Provided", null, baseLocation, ErrorCode.MISSING_PARAM);
        }
        if (request.getPatientId() == null) {
            throw new IPackException("No Patient ID Provided", null, baseLocation, ErrorCode.MISSING_PARAM);
        }
        if (request.getDocumentId() == null) {
            throw new IPackException("No Document ID Provided", null, baseLocation, ErrorCode.MISSING_PARAM);
        }
        // The cache entry under the session id must be an array of Base64-encoded assertions, one
        // per entry. A value of any other type fails the cast here.
        byte[][] assertionContent = (byte[][]) new ObjectCacheAccess(trans.stl(), sessionCacheProvider).get(request.getSessionId());
        if (assertionContent == null) {
            throw new IPackException("No Assertion Found", null, baseLocation, ErrorCode.NO_ASSERTION_FOUND);
        }

        // The PDQ lookup runs only when configured, using the QARA algorithm. A null result aborts
        // with NO_PATIENT_FOUND.
        if (configuration.isCheckPatientExists()) {
            trans.stl().info("Checking if Patient Exists in PIX for ID: " + request.getPatientDomain() + " OID: " +
                    request.getPatientId());
            PatID patId = new PatIdImpl(request.getPatientId(), request.getPatientDomain(), null);
            Patient patient = configuration.getPdqClient().queryPdqPatientExists(patId, null, trans.stl(), null,
                    PdqV3ClientResource.PDQAlgorithm.QARA, null, false);
            trans.stl().info("Patient Found: " + (patient != null));
            if (patient == null) {
                throw new IPackException("No Patient Found in the PIX for the Provided Identifier", null, baseLocation,
                        ErrorCode.NO_PATIENT_FOUND);
            }
        }
        // A null or empty repository id falls through to the else branch and fails with
        // MISSING_PARAM.
        if (request.getRepositoryId() != null && !request.getRepositoryId().isEmpty()) {
            trans.stl().info("Using Document ID: " + request.getDocumentId() + " Repository ID: " +
                    request.getRepositoryId());
            RetrieveDocumentRequestHolder retrieveRequest = request;
            // The case-insensitive match means the document id is really a folder id. The request
            // is rebuilt with the chosen document's unique id and repository id, keeping the
            // session and patient values.
            if (request.getRepositoryId().equalsIgnoreCase(configuration.getFolderIdNamespace())) {
                trans.stl().info("Resolving Clinic ID to Complete Folder ID");
                DocumentItem item = queryForDocumentByFolderId(request.getDocumentId(), configuration.getClinicIdResolver(),
                        configuration.getFolderIdNamespace(), configuration.getRegistryEndpoint(), assertionContent,
                        trans);
                if (item == null) {
                    throw new IPackException("NO Document Found for Folder ID", null, baseLocation,
                            ErrorCode.NO_DOCUMENT_FOUND);
                }
                trans.stl().info("Found Document with ID: " + item.getUniqueID() + " Repository ID: " +
                        item.getRepositoryUniqueID() + " Creation Time: " + item.getCreationTime());
                retrieveRequest = new RetrieveDocumentRequestHolder(request.getSessionId(), request.getPatientId(),
                        request.getPatientDomain(), item.getUniqueID(), item.getRepositoryUniqueID());
            }

            // The lookup uses the repository id after any folder resolution. Map keys come from
            // the attribute named by the configuration's repository key identifier.
            RepositoryConfiguration repositoryConfiguration =
                    configuration.getRepositoryConfigurations().get(retrieveRequest.getRepositoryId());
            if (repositoryConfiguration == null) {
                throw new IPackException("No Repository Configuration Found", null, baseLocation,
                        ErrorCode.NO_REPO_CONFIG_FOUND);
            }

            trans.stl().info("Using Repository Endpoint: " + repositoryConfiguration.getEndpoint().toString());
            return retrieveDocument(retrieveRequest, repositoryConfiguration.getEndpoint(), assertionContent,
                    trans.stl());
        } else {
            throw new IPackException("No Rspository ID Provided", null, baseLocation, ErrorCode.MISSING_PARAM);
        }
    }

    /**
     * Decodes the assertions, builds an XDS endpoint with them and retrieves the single document.
     * Any failure inside the try block, including an empty response, is rethrown as
     * NO_DOCUMENT_FOUND with location "retrieveDocument".
     */
    public RetrieveDocumentResponseHolder retrieveDocument(
            RetrieveDocumentRequestHolder request, WSE wse, byte[][] assertionContent, STLSoap stl)
                    throws Exception {

        stl.info("Retrieving Document with ID: " + request.getDocumentId() + " Repository ID: " +
                request.getRepositoryId());
        Element[] assertions = toAssertionArray(assertionContent);
        XdsB12Endpoint endpoint = new XdsB12Endpoint(wse, assertions);
        XdsQualifiedQuery query = new XdsQualifiedQuery(endpoint, stl);
        // The audit parameters carry only the transaction log's device string.
        XdsAuditParameter auditParams = new XdsAuditParameter(stl.getDevice().toString(), null, null, "");
        // The item carries only the document and repository ids, which is all this retrieval uses.
        DocumentItem documentItem = new DocumentItem(null);
        documentItem.setUniqueID(request.getDocumentId());
        documentItem.setRepositoryUniqueID(request.getRepositoryId());

        DocumentResponse documentResponse = null;
        try {
            stl.info("Querying Document Repository");
            documentResponse = query.retrieveDocument(documentItem, auditParams, stl);
            if ((documentResponse == null) || (documentResponse.getDocumentStream() == null)) {
                // Thrown inside the try block so that a missing stream is reported the same way as
                // a failing call.
                throw new Exception("No Document Found");
            }
        } catch (Exception e) {
            throw new IPackException("No Document Found", e, "retrieveDocument", ErrorCode.NO_DOCUMENT_FOUND);
        }
        stl.info("Document Retrieved with MimeType: " + documentResponse.getMimeType());

        return new RetrieveDocumentResponseHolder(documentResponse.getDocumentStream(), documentResponse.getMimeType());
    }

    /**
     * Finds the document that belongs to a folder id. The organization id is read from the first
     * assertion before the clinic id is resolved. Because resolveValue receives trans.data() after
     * that store, a resolver reading the stored organization key can see it.
     */
    public DocumentItem queryForDocumentByFolderId(String folderId, ValueResolverBase<?> clinicIdResolver,
            String folderIdNamespace, WSE wse, byte[][] assertionContent, SusiSoapTransactionInstance trans)
                    throws Exception {

        STLSoap stl = trans.stl();
        Element[] assertions = toAssertionArray(assertionContent);
        // An empty assertion array skips the organization lookup without error.
        if ((assertions != null) && (assertions.length > 0) && (assertions[0] != null)) {
            stl.info("Extracting Organization ID from Assertion");
            String organizationId = SAML2Utilities.getOrganizationID((Assertion) SAML2Utilities.fromElement(assertions[0]));
            if ((organizationId != null) && !organizationId.isEmpty()) {
                stl.info("Found Organization ID in Assertion: " + organizationId);
                trans.data().storeCachedObject("urn:oasis:names:tc:xspa:1.0:subject:organization-id", organizationId);
            } else {
                stl.warn("No Organization ID Found in Assertion");
            }
        }

        String clinicId = clinicIdResolver.resolveValue(trans.data(), null, stl);
        // A null or empty clinic id fails with MISSING_PARAM and no registry query is sent.
        if ((clinicId != null) && !clinicId.isEmpty()) {
            XdsB12Endpoint endpoint = new XdsB12Endpoint(wse, assertions);
            XdsStoredQuery query = new XdsStoredQuery(endpoint, stl);
            XdsAuditParameter auditParams = new XdsAuditParameter(stl.getDevice().toString(), null, null, "");
            List<DocumentItem> documentResponse = null;
            DocumentItem ret = null;
            try {
                // For example, folderId "F1", clinicId "C9" and the default namespace give
                // "F1^^^&C9&ISO^urn:ts-noebis:folder".
                String folderRefId = folderId + "^^^&" + clinicId + "&ISO^" + folderIdNamespace;
                stl.info("Using Folder Reference ID: " + folderRefId);
                // Only documents with Approved status are requested.
                String[] status = { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" };
                stl.info("Using Status: " + String.join(",", status));
                StoredQueryArgument argument = new StoredQueryArgument();
                argument.setCombination("and");
                argument.setArgumentName("$XDSDocumentEntryReferenceIdList");
                argument.setArgumentValues(folderRefId);
                // Apart from the audit parameters, only the reference-id argument and the status
                // filter are passed; every other filter is null.
                documentResponse = query.getDocumentsForMultiplePatients(
                        auditParams, null, null, argument, null, null, null,
                        null, null, null, null, null, null, null, null,
                        status, null, null, null);
                if ((documentResponse == null) || (documentResponse.size() == 0)) {
                    throw new Exception("No Document Found for Provided FolderId");
                }
                stl.info("Found " + documentResponse.size() + " Documents for the Provided Folder ID");
                // Keeps the document with the earliest creation time. The comparison is strictly
                // before, so a tie keeps the earlier list entry: for times 10:00, 09:00, 09:00 the
                // second entry wins.
                ret = documentResponse.get(0);
                if (documentResponse.size() > 1) {
                    for (int i = 1; i < documentResponse.size(); i++) {
                        if (documentResponse.get(i).getCreationTimeCalendar().before(ret.getCreationTimeCalendar())) {
                            ret = documentResponse.get(i);
                        }
                    }
                }

                stl.info("Using Document with ID: " + ret.getUniqueID() + " Repository ID: " +
                        ret.getRepositoryUniqueID() + " Creation Time: " + ret.getCreationTime());
            } catch (Exception e) {
                throw new IPackException("No Document Found for Provided FolderId", e, "queryForDocumentByFolderId",
                        ErrorCode.NO_DOCUMENT_FOUND);
            }

            return ret;
        } else {
            throw new IPackException("No Clinic ID Resolved", null, "queryForDocumentByFolderId", ErrorCode.MISSING_PARAM);
        }
    }

    /**
     * Base64-decodes and parses each cached entry and keeps its root element, in the same order.
     * An empty input gives an empty array.
     */
    private static Element[] toAssertionArray(byte[][] assertionContent) throws Exception {
        Element[] assertions = new Element[assertionContent.length];
        for (int i = 0; i < assertionContent.length; i++) {
            assertions[i] = new XmlReader().read(Base64.decodeBase64(assertionContent[i])).getDocumentElement();
        }
        return assertions;
    }
}
