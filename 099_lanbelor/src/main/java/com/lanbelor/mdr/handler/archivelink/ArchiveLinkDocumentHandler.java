package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLFacSoap;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.mdr.handler.massscan.AssertionCache;
import com.lanbelor.mdr.handler.massscan.AssertionIssuerConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The ArchiveLinkDocumentHandler class is an abstract base class for specifically handling of read requests of documents.
 */
public abstract class ArchiveLinkDocumentHandler extends ArchiveLinkHandler {

    private static final String ONLINE_STATUS_VALUE = "online"; //$NON-NLS-1$
    private static final String OFFLINE_STATUS_VALUE = "offline"; //$NON-NLS-1$
    /**
     * Maps XDS document status URNs to ArchiveLink status values. It is filled once in the static
     * block and only read afterwards.
     */
    private static Map<String, String> DOC_STATUS_MAPPING = new HashMap<>();
    private AssertionCache assertionCache = null;
    private String organizationId = null;
    private String organizationName = null;

    /**
     * Each handler instance has its own logging factory. Entries are not added to the current
     * thread's log; they are linked to the transaction explicitly in execute.
     */
    private STLFacSoap stlSOAPFactory = new STLFacSoap(STLType.Backend, STLDevice.HSB, STLActor.HSB, new STLActorInstance("ArchiveLink"), null, STLCurrentThreadPolicy.DoNotAddToCurrentThread); //$NON-NLS-1$

    static {
        DOC_STATUS_MAPPING.put("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", ONLINE_STATUS_VALUE); //$NON-NLS-1$
        DOC_STATUS_MAPPING.put("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated", OFFLINE_STATUS_VALUE); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // The issuer configuration is resolved up the configuration hierarchy, so it can be
        // defined above this handler. The same resource also supplies the organization id and name
        // that are sent with every assertion request.
        SusiResource issuerCfgResource = (SusiResource) handler().filter().resolveHierarchical("assertionIssuerConfiguration"); //$NON-NLS-1$
        AssertionIssuerConfiguration assertionIssuerConfiguration = new AssertionIssuerConfiguration();
        assertionIssuerConfiguration.parse(issuerCfgResource);
        this.assertionCache = new AssertionCache(assertionIssuerConfiguration);
        this.organizationId = issuerCfgResource.getAttrValNotNull("organizationId"); //$NON-NLS-1$
        this.organizationName = issuerCfgResource.getAttrValNotNull("organizationName"); //$NON-NLS-1$
    }

    @Override
    protected HandlerTerminationCondition execute(SusiHttpTransactionInstance trans, Map<String, String> requestParams) throws Exception {
        String docId = requestParams != null ? requestParams.get("docId") : null; //$NON-NLS-1$
        if (docId == null) {
            throw new SException(SExceptionInfoArchiveLink.ARLI_MISSING_DOCID, "No Valid DocID found in the Provided URL Param", //$NON-NLS-1$
                handler().buildCfgHierarchyInfo());
        }

        String contRep = requestParams.get("contRep"); //$NON-NLS-1$
        if (contRep == null) {
            throw new SException(SExceptionInfoArchiveLink.ARLI_MISSING_CONTENTREP, "No Valid Content Rep found in the Provided URL Param", //$NON-NLS-1$
                handler().buildCfgHierarchyInfo());
        }

        ContentRepositoryDetails contRepDetails = null;
        // The content repository is only checked when a mapping is configured. Without a mapping,
        // contRepDetails is handed to processRequest as null.
        if (this.contentRepMapping != null) {
            contRepDetails = this.contentRepMapping.get(contRep);
            if (contRepDetails == null) {
                throw new SException(SExceptionInfoArchiveLink.ARLI_NO_MAPPING_FOR_CONTENTREP, "No Valid Mapping found for Content Rep", //$NON-NLS-1$
                    handler().buildCfgHierarchyInfo());
            }
        }

        STLSoap stlSoap = (STLSoap) this.stlSOAPFactory.instantiate(new STLAction("Handle " + getSupportedMethod())); //$NON-NLS-1$
        // Gives the per-request log the transaction's context reference so its entries correlate
        // with the transaction log.
        stlSoap.contextRefID(trans.stl().contextRefID());

        // fetch an assertion from the issuer and provide it to the current request
        WrappedSAMLAssertion assertion = this.assertionCache.getAssertion(this.organizationId, this.organizationName, stlSoap);
        // The container is stored only when the cache returns an assertion. Code that reads
        // "SAMLAssertionContainer" from the transaction must allow for it being absent.
        if (assertion != null) {
            SAMLAssertionContainer aContainer = new SAMLAssertionContainer();
            aContainer.add(assertion);
            trans.data().storeCachedObject("SAMLAssertionContainer", aContainer); //$NON-NLS-1$
        }

        HandlerTerminationCondition result;
        try {
            result = processRequest(trans, docId, contRepDetails, stlSoap);
        } finally {
            // Runs in finally so the request log is committed even when processRequest throws.
            stlSoap.commitCatched();
        }
        // The termination condition decided by processRequest is passed on to the handler chain.
        return result;
    }

    /**
     * Maps the XDS Document Status to a appropriate ArchiveLink requested Value
     *
     * @param xdsStatus the xds status value
     * @return the mapped value or "offline" if missing/unknown XDS status Value is provided
     */
    protected String mapDocumentStatus(String xdsStatus) {
        String ret = null;
        if (xdsStatus != null) {
            ret = DOC_STATUS_MAPPING.get(xdsStatus);
        }
        // Example: the Approved URN gives "online" and the Deprecated URN gives "offline". A null
        // or unmapped status also gives "offline".
        return ret != null ? ret : OFFLINE_STATUS_VALUE;
    }

    /**
     * Creates a new assertion.
     *
     * @param stl the STL to write trace information to
     * @return the assertion elements
     * @throws SException thrown on {@link SException} errors
     */
    protected Element[] createAssertion(STLSoap stl) throws SException {
        // Wraps the single assertion element in an array, which is the form that endpoint
        // constructors take.
        return new Element[] { createWrappedAssertion(stl).assertionElement() };
    }

    /**
     * Creates a new assertion.
     *
     * @param stl the STL to write trace information to
     * @return the wrapped assertion
     * @throws SException thrown on {@link SException} errors
     */
    protected WrappedSAMLAssertion createWrappedAssertion(STLSoap stl) throws SException {
        // Asks the cache again rather than reusing the assertion stored in execute.
        return this.assertionCache.getAssertion(this.organizationId, this.organizationName, stl);
    }

    /**
     * processes the request
     *
     * @param trans the SUSI HTTP transaction
     * @param docId the document id
     * @param contentRep the Content Repository details
     * @param stl the SPIRiT transaction logger
     * @return the termination condition
     * @throws Exception thrown on errors
     */
    protected abstract HandlerTerminationCondition processRequest(SusiHttpTransactionInstance trans, String docId, ContentRepositoryDetails contentRep,
        STLSoap stl) throws Exception;

}
