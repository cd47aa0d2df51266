/*
 * Pushes provider-directory FHIR resources to a configured source server and manages a CSV import
 * area on local disk. afterInitHandler builds one FHIR context, one XML parser and a write client,
 * plus a read client when audit writing is on, so it must run before any operation. Each operation
 * is exposed as an SHandlerExecRspRq wrapper that delegates to a private method; the FHIR ones
 * parse the request XML, then create, update or delete the main resource followed by its
 * referenced resources. Before every server call the client gets a fresh bearer token from the
 * session user's SAML assertions. The STL log handed to the latest operation is kept in a field
 * that the client interceptors write into.
 */
package com.lanbelor.ehr.base.plugin.hpdsource.handler;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;
import ca.uhn.fhir.rest.client.interceptor.BearerTokenAuthInterceptor;
import ca.uhn.fhir.rest.client.impl.GenericClient;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.hpdsource.HpdSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvImportRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvImportResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvWorklistRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.CsvWorklistResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdDeleteRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdDeleteResponse;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdSourceRequest;
import com.lanbelor.ehr.base.plugin.hpdsource.data.HpdSourceResponse;
import com.lanbelor.fhir.client.CustomFhirContext;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.instance.model.api.IBaseOperationOutcome;
import org.hl7.fhir.instance.model.api.IBaseResource;

public class HpdSourceHandler extends EhrBasePluginHandler<HpdSourceEBPCfg> implements SourceHandler {
    /**
     * Simple class name, returned by getHandlerName.
     */
    public static final String HANDLER_NAME = HpdSourceHandler.class.getSimpleName();

    /**
     * Created once in afterInitHandler; both clients and the parser come from it, and
     * updateResource uses it to look up resource type names.
     */
    private CustomFhirContext ctx = null;
    /**
     * Despite its name this holds the context's XML parser, so every request payload and
     * referenced resource must be FHIR XML.
     */
    private IParser jsonParser = null;
    private GenericClient iclientWrite = null;
    private GenericClient iclientRead = null;
    /**
     * Log of the most recent operation; each entry point overwrites it, and the interceptors and
     * SAML lookups read it. It stays null until the first operation, so logging is skipped before
     * then.
     */
    private STL log = null;

    /**
     * The token interceptor currently registered on each client, kept so it can be unregistered
     * before the next token is added.
     */
    private BearerTokenAuthInterceptor authWrite = null;
    private BearerTokenAuthInterceptor authRead = null;
    /**
     * Non-null only when IHE audit writing is configured; every use below is guarded by the same
     * config check.
     */
    private HpdSourceAudit audit = null;

    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    /**
     * The FHIR version of the resources this handler writes.
     */
    protected FhirVersionEnum getFhirVersion() {
        // Read by afterInitHandler to build the context; the Bundle and Resource types used in
        // writeBundle are DSTU3 classes, so an override must stay compatible with them.
        return FhirVersionEnum.DSTU3;
    }

    @Override
    protected void afterInitHandler() throws Exception {
        // Initialize HAPI-FHIR objects
        ctx = new CustomFhirContext(getFhirVersion());
        // The SSL settings come from the source endpoint's client config; the read client is built
        // from this same context.
        ctx.setSSLContext(getCfg().getHpdSourceEndpoint().sslConfig(SSLConfigType.Client));
        // With NEVER, HAPI does not fetch the server's capability statement before the first
        // request.
        ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);

        jsonParser = ctx.newXmlParser();
        jsonParser.setPrettyPrint(true);

        // Initialize generic client
        iclientWrite = (GenericClient) ctx.newRestfulGenericClient(getCfg().getHpdSourceEndpoint().url());
        // Write requests are sent as pretty-printed XML; the fluent calls below ask for the same
        // per request.
        iclientWrite.setEncoding(EncodingEnum.XML);
        iclientWrite.setPrettyPrint(true);

        // Activate client logging
        iclientWrite.setLogRequestAndResponse(true);
        // Logs every request and response of the write client into the current STL log at DEBUG
        // level. The read client has no such interceptor.
        iclientWrite.registerInterceptor(new IClientInterceptor() {
            public void interceptResponse(IHttpResponse response) throws IOException {
                logResponse(response, "submitBundleResponse");
            }

            public void interceptRequest(IHttpRequest request) {
                try {
                    // interceptRequest cannot throw checked exceptions, so I/O errors from logging
                    // are caught here.
                    logRequest(request, "submitBundleRequest");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Audit writing needs the consumer endpoint to read the stored version before an update,
        // so initialisation fails at once without it rather than on the first update.
        if(getCfg().isIHEAuditWrite()) {
            audit = new HpdSourceAudit();
            if(getCfg().getHpdConsumerEndpoint() == null) {
                throw new Exception("IHEAudit is configured but no consumer endpoint to get a previous version on a resource update!");
            }
            iclientRead = (GenericClient) ctx.newRestfulGenericClient(getCfg().getHpdConsumerEndpoint().url());
        }
    }

    /**
     * Returns the shared write client carrying a bearer token built from the first SAML assertion
     * the session user holds for the source endpoint. Any earlier token is removed first, so only
     * one token header is sent. With no session, user, container or matching assertion, the client
     * is returned with no token at all.
     */
    private IGenericClient getAuthorizedWriteClient() throws Exception {
        // Remove current security token
        if (authWrite != null) {
            iclientWrite.unregisterInterceptor(authWrite);
        }

        if (getSession() != null && getSession().getUsr() != null) {
            SAMLAssertionContainer container = getSession().getUsr().getSAMLAssertionContainer();
            if (container != null) {
                WSE wse = getCfg().getHpdSourceEndpoint();
                List<WrappedSAMLAssertion> assertions = container.assertions4WSE(wse, log);
                if (assertions != null && assertions.size() >= 1) {
                    authWrite = new BearerTokenAuthInterceptor(assertions.get(0).assertionB64());
                    iclientWrite.registerInterceptor(authWrite);
                }
            }
        }

        return iclientWrite;
    }

    /**
     * Same as getAuthorizedWriteClient but for the consumer endpoint. iclientRead exists only when
     * audit writing is on, and the only caller runs under that same check.
     */
    private IGenericClient getAuthorizedReadClient() throws Exception {
        // Remove current security token
        if (authRead != null) {
            iclientRead.unregisterInterceptor(authRead);
        }

        if (getSession() != null && getSession().getUsr() != null) {
            SAMLAssertionContainer container = getSession().getUsr().getSAMLAssertionContainer();
            if (container != null) {
                WSE wse = getCfg().getHpdConsumerEndpoint();
                List<WrappedSAMLAssertion> assertions = container.assertions4WSE(wse, log);
                if (assertions != null && assertions.size() >= 1) {
                    authRead = new BearerTokenAuthInterceptor(assertions.get(0).assertionB64());
                    iclientRead.registerInterceptor(authRead);
                }
            }
        }

        return iclientRead;
    }

    /**
     * Builds a text dump: each header as "key: value" with values separated by a newline and a
     * space, then "query: " with the URI and "body: " with the request body. For a single
     * Content-Type header the dump starts "Content-Type: <value>\n query: ...".
     */
    private void logRequest(IHttpRequest request, String fName) throws FileNotFoundException, IOException {
        if(log == null) {
            return;
        }

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        Map<String, List<String>> headers = request.getAllHeaders();
        Iterator<String> it = headers.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            List<String> values = headers.get(key);
            bout.write((key+": ").getBytes());
            for(String value:values) {
                bout.write((value+"\n ").getBytes());
            }
        }
        bout.write(("query: "+request.getUri()).getBytes());
        bout.write(("\nbody: "+request.getRequestBodyFromStream()).getBytes());

        log.addContent(STLLevel.DEBUG, new STLContentByteArray(bout.toByteArray(), "fhir submit request"));
        bout.close();
    }

    /**
     * Same header dump as logRequest, followed by "status: " with the HTTP status and the raw
     * response body.
     */
    private void logResponse(IHttpResponse response, String fName) throws FileNotFoundException, IOException {
        if(log == null) {
            return;
        }

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        Map<String, List<String>> headers = response.getAllHeaders();
        Iterator<String> it = headers.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            List<String> values = headers.get(key);
            bout.write((key + ": ").getBytes());
            for (String value : values) {
                bout.write((value + "\n ").getBytes());
            }
        }
        bout.write(("status: "+response.getStatus()).getBytes());

        // Buffering lets the body be read here and still be read again by the client when it
        // parses the response.
        response.bufferEntity();
        InputStream in = response.readEntity();
        if (in != null) {
            // Copies the body in chunks of up to 64 KiB until read returns -1.
            byte[] buffer = new byte[65536];
            int bytes = 0;
            while((bytes = in.read(buffer)) != -1) {
                bout.write(buffer, 0, bytes);
            }
        }

        log.addContent(STLLevel.DEBUG, new STLContentByteArray(bout.toByteArray(), "fhir submit response"));
        bout.close();
    }

    /**
     * Entry point for adding a resource; the wrapper's exec runs the private addResource below.
     * The public accessor returns this single shared instance.
     */
    private SHandlerExecRspRq<HpdSourceResponse, HpdSourceRequest> addResource = new SHandlerExecRspRq<HpdSourceResponse, HpdSourceRequest>(this, "addResource") {
        @Override
        protected HpdSourceResponse exec(HpdSourceRequest request, STLSoap log) throws Exception {
            return addResource(request, log);
        }
    };

    public SHandlerExecRspRq<HpdSourceResponse, HpdSourceRequest> addResource() {
        return addResource;
    }

    /**
     * A resource without an id is created, followed by its referenced resources; one with an id
     * goes through the update path instead, which also writes the referenced resources.
     */
    private HpdSourceResponse addResource(HpdSourceRequest request, STLSoap log) throws Exception {
        // Save STL log
        this.log = log;

        // Parse and extract submit obligation resources
        IBaseResource resource = parseResource(request.getXmlFhirObject());

        // An id part that is null or empty both count as "no id".
        if(resource.getIdElement().getIdPart() == null || resource.getIdElement().getIdPart().length() == 0) {
            MethodOutcome outcome;
            outcome = writeResource(request.getXmlFhirObject(), request.isVersioningIgnored(), log);
            // Only an explicit created=false fails; a null outcome or a null created flag is
            // accepted.
            if (outcome != null && outcome.getCreated() != null && !outcome.getCreated()) {
                throw new Exception("Resource not created!");
            }

            List<String> referencedResources = request.getReferencedResources();
            if (referencedResources != null && referencedResources.size() != 0) {
                // Each referenced resource goes through writeResource, so it is created or updated
                // according to its own id. Writes already made stay on the server if a later one
                // throws.
                for (String referencedResource : referencedResources) {
                    MethodOutcome referenceOutcome = writeResource(referencedResource, request.isVersioningIgnored(), log);
                    if (referenceOutcome != null &&
                            referenceOutcome.getCreated() != null && !referenceOutcome.getCreated()) {
                        throw new Exception("Referenced resource not created!");
                    }
                }
            }
        }
        else {
            updateResource(request, log);
        }

        return new HpdSourceResponse();
    }

    /**
     * Unlike the other operations, this wrapper is built on an SExecPlanSessionNoRqValidation plan
     * instead of directly on the handler.
     */
    private SHandlerExecRspRq<HpdSourceResponse, HpdSourceRequest> updateResource = new SHandlerExecRspRq<HpdSourceResponse, HpdSourceRequest>(
        new SExecPlanSessionNoRqValidation<HpdSourceResponse, HpdSourceRequest, Object>(this, "updateResource")) {

        @Override
        protected HpdSourceResponse exec(HpdSourceRequest request, STLSoap log) throws Exception {
            return updateResource(request, log);
        }
    };

    public SHandlerExecRspRq<HpdSourceResponse, HpdSourceRequest> updateResource() {
        return updateResource;
    }

    /**
     * The main resource is optional here: with no XML only the referenced resources are written.
     */
    private HpdSourceResponse updateResource(HpdSourceRequest request, STLSoap log) throws Exception {
        // Save STL log
        this.log = log;

        // Update main resource
        if(request.getXmlFhirObject() != null) {
            MethodOutcome outcome;
            outcome = updateResource(request.getXmlFhirObject(), request.isVersioningIgnored(), log);
            // Any update whose outcome reports created=false is rejected, while a null outcome or
            // null flag passes.
            if (outcome != null && outcome.getCreated() != null && !outcome.getCreated()) {
                throw new Exception("Resource not updated!");
            }
        }

        // Write referenced resources
        List<String> referencedResources = request.getReferencedResources();
        if (referencedResources != null && referencedResources.size() != 0) {
            for (String referencedResource : referencedResources) {
                MethodOutcome referenceOutcome = writeResource(referencedResource, request.isVersioningIgnored(), log);
                if (referenceOutcome != null &&
                        referenceOutcome.getCreated() != null && !referenceOutcome.getCreated()) {
                    throw new Exception("Referenced resource not created!");
                }
            }
        }

        return new HpdSourceResponse();
    }

    private SHandlerExecRspRq<HpdDeleteResponse, HpdDeleteRequest> deleteResource = new SHandlerExecRspRq<HpdDeleteResponse, HpdDeleteRequest>(this, "deleteResource") {
        @Override
        protected HpdDeleteResponse exec(HpdDeleteRequest request, STLSoap log) throws Exception {
            return deleteResource(request, log);
        }
    };

    public SHandlerExecRspRq<HpdDeleteResponse, HpdDeleteRequest> deleteResource() {
        return deleteResource;
    }

    /**
     * The main resource is deleted first, then each referenced resource in list order; a missing
     * main XML makes parseResource throw before anything is deleted.
     */
    private HpdDeleteResponse deleteResource(HpdDeleteRequest request, STLSoap log) throws Exception {
        // Save STL log
        this.log = log;

        // Delete main resource and referenced resources
        deleteResource(request.getXmlFhirObject(), log);
        List<String> referencedResources = request.getReferencedResources();
        if(referencedResources != null && referencedResources.size() != 0) {
            for(String referencedResource:referencedResources) {
                deleteResource(referencedResource, log);
            }
        }

        return new HpdDeleteResponse();
    }

    /**
     * Creates the resource when it carries no id and otherwise hands it to updateResource, which
     * may also register an audit entry.
     */
    private MethodOutcome writeResource(String resource, boolean isVersioningIgnored, STLSoap log) throws Exception {
        IBaseResource fhirResource = parseResource(resource);

        //Check if fhirResource has no id or an id is set
        MethodOutcome outcome = null;
        if(fhirResource.getIdElement().getIdPart() == null || fhirResource.getIdElement().getIdPart().length() == 0) {
            outcome = getAuthorizedWriteClient()
                    .create()
                    .resource(fhirResource)
                    .prettyPrint()
                    .encodedXml()
                    .execute();

            // Write Audit
            if(outcome != null && outcome.getCreated() != null && outcome.getCreated() && getCfg().isIHEAuditWrite()) {
                String resourceID = outcome.getId().getIdPart();
                if(resourceID != null && !resourceID.isEmpty()) {
                    fhirResource.getIdElement().setValue(resourceID);
                }
                audit.resourceCreateAudit(getCfg().getHpdSourceEndpoint().url(), getSession().getUsr(),
                        fhirResource, log);
            }
        }
        else {
            outcome = updateResource(resource, isVersioningIgnored, log);
        }
        return outcome;
    }

    /**
     * When audit writing is on and the resource has both a version id and an id, the stored copy
     * is read first, so the update audit can record before and after. Without a version id no read
     * is made, and the update is audited only as a create if the server reports one.
     */
    private MethodOutcome updateResource(String resource, boolean isVersioningIgnored, STLSoap log) throws Exception {
        IBaseResource fhirResource = parseResource(resource);
        IBaseResource previousResource = null;

        // Check if version id is set else do update only
        if(getCfg().isIHEAuditWrite()) {
            String version = fhirResource.getMeta().getVersionId();
            if(version != null && !version.isEmpty()) {
                String id = fhirResource.getIdElement().getIdPart();
                if(id != null && !id.isEmpty()) {
                    // Gives the FHIR type name, such as "Practitioner", needed by the read request
                    // together with the id.
                    String resourceType = ctx.getResourceDefinition(fhirResource).getName();
                    previousResource = getAuthorizedReadClient()
                            .read()
                            .resource(resourceType)
                            .withId(fhirResource.getIdElement().getIdPart())
                            .execute();
                }
            }
        }

        // Update resource on Source
        MethodOutcome outcome = getAuthorizedWriteClient()
                .update()
                .resource(fhirResource)
                .prettyPrint()
                .encodedXml()
                .execute();

        if(getCfg().isIHEAuditWrite()) {
            // No stored copy was read: the change is audited only when the server reports the
            // update created the resource, and otherwise nothing is audited.
            if(previousResource == null) {// No older version exists, just register the change
                if (outcome != null && outcome.getCreated() != null && outcome.getCreated()) {
                    String resourceID = outcome.getId().getIdPart();
                    if(resourceID != null && !resourceID.isEmpty()) {
                        fhirResource.getIdElement().setValue(resourceID);
                    }
                    audit.resourceCreateAudit(getCfg().getHpdSourceEndpoint().url(), getSession().getUsr(),
                            fhirResource, log);
                }
            }
            else {//Older version exists, trigger changedEntry Audit
                audit.resourceUpdateAudit(getCfg().getHpdSourceEndpoint().url(), getSession().getUsr(),
                        fhirResource, previousResource, log);
            }
        }

        return outcome;
    }

    /**
     * A resource whose id part is null is skipped without error or audit. Audit runs only after
     * the delete request returns without throwing.
     */
    private void deleteResource(String resource, STLSoap log) throws Exception {
        IBaseResource fhirResource = parseResource(resource);
        //Only delete if resource has an id
        if(fhirResource.getIdElement().getIdPart() != null) {
            getAuthorizedWriteClient()
                    .delete()
                    .resource(fhirResource)
                    .prettyPrint()
                    .encodedXml()
                    .execute();
            if (getCfg().isIHEAuditWrite()) {
                audit.resourceDeleteAudit(getCfg().getHpdSourceEndpoint().url(),
                        getSession().getUsr(), fhirResource, log);
            }
        }
    }

    private IBaseOperationOutcome writeBundle(HpdSourceRequest request) throws Exception {
        if(request.getXmlFhirObject() == null) {
            return null;
        }

        // Builds a transaction bundle with a POST entry for the main resource and one for each
        // referenced resource.
        Bundle bundle = new Bundle();
        bundle.setType(Bundle.BundleType.TRANSACTION);

        // Add submitted resource to bundle
        Resource resource = (Resource) parseResource(request.getXmlFhirObject());
        // A resource without an id gets a random UUID, so an Organization without one gets full
        // URL and request URL "Organization/<uuid>".
        if(resource.getId() == null) {
            resource.setId(UUID.randomUUID().toString());
        }

        Bundle.BundleEntryComponent bundleEntry = bundle.addEntry();
        bundleEntry.setFullUrl(resource.getResourceType().name()+"/"+resource.getId());
        bundleEntry.setResource(resource);

        Bundle.BundleEntryRequestComponent bundleEntryRequest = new Bundle.BundleEntryRequestComponent();
        bundleEntryRequest.setMethod(Bundle.HTTPVerb.POST);
        bundleEntryRequest.setUrl(resource.getResourceType().name() + "/" + resource.getId());
        bundleEntry.setRequest(bundleEntryRequest);

        // Add all attached resources
        List<String> stringResources = request.getReferencedResources();
        if (stringResources != null) {
            for (String stringResource :  stringResources) {
                resource = (Resource) parseResource(stringResource);
                if (resource.getId() == null) {
                    resource.setId(UUID.randomUUID().toString());
                }

                bundleEntry = bundle.addEntry();
                bundleEntry.setFullUrl(resource.getResourceType().name()+"/"+resource.getId());
                bundleEntry.setResource(resource);

                bundleEntryRequest = new Bundle.BundleEntryRequestComponent();
                bundleEntryRequest.setMethod(Bundle.HTTPVerb.POST);
                bundleEntryRequest.setUrl(resource.getResourceType().name() + "/" + resource.getId());
                bundleEntry.setRequest(bundleEntryRequest);
            }
        }

        System.out.println(jsonParser.encodeResourceToString(bundle));

        MethodOutcome outcome = new MethodOutcome();
        outcome.setCreated(true);
        return outcome.getOperationOutcome();
    }

    /**
     * A null string gets a clear error here; malformed XML fails in the HAPI parser and its
     * exception propagates.
     */
    private IBaseResource parseResource(String resource) throws Exception {
        if (resource == null) {
            throw new Exception("Could not parse resource!");
        }

        return jsonParser.parseResource(resource);
    }

    // Methods for CSV Import
    private SHandlerExecRspRq<CsvImportResponse, CsvImportRequest> csvValidation = new SHandlerExecRspRq<CsvImportResponse, CsvImportRequest>(this, "csvValidation") {
        @Override
        protected CsvImportResponse exec(CsvImportRequest request, STLSoap log) throws Exception {
            return csvValidation(request, log);
        }
    };

    public SHandlerExecRspRq<CsvImportResponse, CsvImportRequest> csvValidation() {
        return csvValidation;
    }

    /**
     * A non-null directory id is checked against the CSV base folder before the importer sees it;
     * the response echoes the id and CSV path.
     */
    private CsvImportResponse csvValidation(CsvImportRequest request, STLSoap log) throws Exception{
        checkCsvDirectoryID(request.getDirectoryID());
        CSVHpdImport importer = new CSVHpdImport(request.getDirectoryID(), request.getCsvFilePath(), getCfg());

        importer.validate();

        return new CsvImportResponse(request.getDirectoryID(), request.getCsvFilePath());
    }

    /**
     * Entry point listing the parts of one CSV directory.
     */
    private SHandlerExecRspRq<CsvWorklistResponse, CsvWorklistRequest> csvWorklist = new SHandlerExecRspRq<CsvWorklistResponse, CsvWorklistRequest>(this, "csvWorklist") {
        @Override
        protected CsvWorklistResponse exec(CsvWorklistRequest request, STLSoap log) throws Exception {
            return csvWorklist(request, log);
        }
    };

    public SHandlerExecRspRq<CsvWorklistResponse, CsvWorklistRequest> csvWorklist() {
        return csvWorklist;
    }

    private CsvWorklistResponse csvWorklist(CsvWorklistRequest request, STLSoap log) throws Exception{ // List all CSV parts of the given directory
        // The CSV base folder is a fixed folder under the user's home directory; the same path is
        // built in csvDelete and checkCsvDirectoryID.
        String path = System.getProperty("user.home") + File.separator + ".Tiani-Spirit" + File.separator + "csv";
        // File(String, String) throws NullPointerException for a null child, so a null directory
        // id fails here.
        File directory = new File(path, request.getDirectoryID());
        checkCsvDirectory(path, directory);
        // File.list returns null when "parts" is not a directory or cannot be read, so the
        // response is then built from null.
        return new CsvWorklistResponse(new File(directory, "parts").list());
    }

    /**
     * CSV import entry point; the wrapper's exec runs the private csvImport below.
     */
    private SHandlerExecRspRq<CsvImportResponse, CsvImportRequest> csvImport = new SHandlerExecRspRq<CsvImportResponse, CsvImportRequest>(this, "csvImport") {
        @Override
        protected CsvImportResponse exec(CsvImportRequest request, STLSoap log) throws Exception {
            return csvImport(request, log);
        }
    };

    public SHandlerExecRspRq<CsvImportResponse, CsvImportRequest> csvImport() {
        return csvImport;
    }

    private CsvImportResponse csvImport(CsvImportRequest request, STLSoap log) throws Exception{
        checkCsvDirectoryID(request.getDirectoryID());
        CSVHpdImport importer = new CSVHpdImport(request.getDirectoryID(), request.getCsvFilePath(), getCfg());
        // startImport returns the path of the log file, which is passed back in the response.
        String logfile = importer.startImport();

        return new CsvImportResponse(request.getDirectoryID(), logfile);
    }

    /**
     * Entry point deleting one CSV directory tree.
     */
    private SHandlerExecRspRq<CsvWorklistResponse, CsvWorklistRequest> csvDelete = new SHandlerExecRspRq<CsvWorklistResponse, CsvWorklistRequest>(this, "csvDelete") {
        @Override
        protected CsvWorklistResponse exec(CsvWorklistRequest request, STLSoap log) throws Exception {
            return csvDelete(request, log);
        }
    };

    public SHandlerExecRspRq<CsvWorklistResponse, CsvWorklistRequest> csvDelete() {
        return csvDelete;
    }

    private CsvWorklistResponse csvDelete(CsvWorklistRequest request, STLSoap log) throws Exception{
        String path = System.getProperty("user.home") + File.separator + ".Tiani-Spirit" + File.separator + "csv";
        File directory = new File(path, request.getDirectoryID());
        checkCsvDirectory(path, directory);
        // Besides staying inside the base folder, the target must not be the base folder itself,
        // so ids such as "." or "" cannot delete the whole CSV area.
        if (directory.getCanonicalPath().equals(new File(path).getCanonicalPath())) {
            throw new Exception("Invalid directory id!");
        }
        FileSystemUtil.deleteDir(directory);

        return new CsvWorklistResponse();
    }

    private void checkCsvDirectoryID(String directoryID) throws Exception {
        // A null id skips the check here, so the importer receives it unchanged.
        if (directoryID != null) {
            String path = System.getProperty("user.home") + File.separator + ".Tiani-Spirit" + File.separator + "csv";
            checkCsvDirectory(path, new File(path, directoryID));
        }
    }

    // Rejects directory ids that resolve outside the CSV base directory
    private void checkCsvDirectory(String path, File directory) throws Exception {
        String basePath = new File(path).getCanonicalPath();
        String directoryPath = directory.getCanonicalPath();
        // The appended separator keeps a sibling such as /home/u/app/csv2 from passing a bare
        // prefix test, while the base folder itself is still allowed.
        if (!directoryPath.equals(basePath) && !directoryPath.startsWith(basePath + File.separator)) {
            throw new Exception("Invalid directory id!");
        }
    }

}
