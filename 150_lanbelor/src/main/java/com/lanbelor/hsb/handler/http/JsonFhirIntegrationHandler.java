/*
 * Takes a FHIR DSTU3 transaction Bundle posted as JSON, registers its Patient with a PIX FHIR
 * endpoint under a hashed source identifier, then submits a document bundle built from its
 * DocumentReference to an MHD endpoint, and replies with a transaction-response Bundle.
 * classLoaded must run before execute, because it loads the two endpoints and the domains that
 * execute reads from the instance fields. execute creates the response Bundle, and
 * insertUpdatePatient, insertDocument and addIssue each append entries to it. Errors in the
 * request steps become OperationOutcome entries in that Bundle, and the HTTP status is 201 or 500.
 */
package com.lanbelor.hsb.handler.http;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.gclient.ICreateTyped;

import com.lanbelor.cdr.util.CDRResourceOperationInfo;
import com.lanbelor.cdr.util.CDRUtil;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.OperationOutcome;
import org.hl7.fhir.dstu3.model.Organization;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.Reference;

public class JsonFhirIntegrationHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

    /**
     * Shared by every request and every client this handler creates, so the context is built once
     * per class load rather than once per call.
     */
    private static final FhirContext FHIR_CONTEXT = FhirContext.forDstu3();
    static {
        // NEVER stops the generated clients from fetching the server's capability statement before
        // their first request.
        FHIR_CONTEXT.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
    }

    /**
     * The endpoint and domain fields stay null until classLoaded fills them from the handler
     * filter's configured resources.
     */
    private WSE pixFhirEndpoint = null;
    private WSE mhdFhirEndpoint = null;
    /**
     * The pool that ClientUtil.getLocalWorkingDomain chooses from, keyed by the identifier value
     * of the document's author organisation.
     */
    private Domains srcDomains = null;
    private Domain nhsDomain = null;

    @Override
    public void classLoaded() throws CodeSystemException {

        super.classLoaded();

        this.pixFhirEndpoint = (WSE) handler().filter().resource("pixFhirEndpoint");
        this.mhdFhirEndpoint = (WSE) handler().filter().resource("mhdFhirEndpoint");
        this.srcDomains = handler().filter().domainsNN("srcDomains");
        this.nhsDomain = handler().filter().domain("nhsDomain");
    }

    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {

        JSONObject jsonInput = CDRUtil.createJSONInput(trans, false);
        boolean failed = false;

        // The Bundle is created outside the try so the catch can still append an error entry and
        // the response is written in every case.
        Bundle responseBundle = new Bundle();
        try {

            // A payload that is not a Bundle fails this cast with a ClassCastException, which the
            // catch below turns into an error entry and a 500.
            Bundle inputBundle = (Bundle) FHIR_CONTEXT.newJsonParser().parseResource(jsonInput.toString());
            responseBundle.setId(inputBundle.getId());
            responseBundle.setType(Bundle.BundleType.TRANSACTIONRESPONSE);

            // findAny takes one Patient even if the Bundle holds several; the rest are not used.
            Patient patientResource = inputBundle
                    .getEntry().stream()
                    .filter(x -> x.getResource() instanceof Patient)
                    .map(x -> (Patient) x.getResource())
                    .findAny()
                    .orElseThrow(() -> new Exception("No Patient Resource Found!!!"));

            DocumentReference documentResource = inputBundle
                    .getEntry().stream()
                    .filter(x -> x.getResource() instanceof DocumentReference)
                    .map(x -> (DocumentReference) x.getResource())
                    .findAny()
                    .orElseThrow(() -> new Exception("No DocumentReference Resource Found!!!"));

            if (documentResource.getAuthor() == null || documentResource.getAuthor().size() == 0) {
                throw new SException(SExceptionInfoCDR.MandatoryAttributeMissing, "DocumentReference/author", handler().buildCfgHierarchyInfo());
            }

            Identifier orgIdentifier = null;
            // The first author reference that has a non-empty identifier wins; failing that, the
            // first one that carries an Organization resource supplies that organisation's first
            // identifier.
            for (Reference ref: documentResource.getAuthor()) {
                if (ref.getIdentifier() != null && !ref.getIdentifier().isEmpty()) {
                    orgIdentifier = ref.getIdentifier();
                    break;
                } else if (ref.getResource() instanceof Organization) {
                    orgIdentifier = ((Organization)ref.getResource()).getIdentifierFirstRep();
                    break;
                }
            }

            // Reached when the author list holds only references with neither a usable identifier
            // nor an Organization resource.
            if (orgIdentifier == null) {
                throw new SException(SExceptionInfoCDR.MandatoryAttributeMissing, "DocumentReference/author", handler().buildCfgHierarchyInfo());
            }

            Domain srcDomain = ClientUtil.getLocalWorkingDomain(orgIdentifier.getValue(), srcDomains);

            trans.stl().info("Assigning a Source identifier");
            // The prefix is stripped before the case-insensitive compare, so a system of
            // "urn:oid:ABC" matches a domain of "abc"; the first matching identifier's value is
            // used.
            String nhsNumber = patientResource.getIdentifier()
                    .stream()
                    .filter(x -> x != null && x.getSystem() != null && nhsDomain.domain().equalsIgnoreCase(x.getSystem().replaceAll("urn:oid:", "")))
                    .map(x -> x.getValue())
                    .findAny()
                    .orElse(null);

            if (nhsNumber == null) {
                throw new Exception("The NHS Number is NULL!");
            }
            // The source identifier is the Base64-encoded SHA-256 hash of the NHS number
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            Identifier patientId = new Identifier();
            // SHA-256 yields 32 bytes, which Base64 encodes as a 44-character string ending in a
            // single "=".
            patientId.setValue(Base64.encodeBase64String(md.digest(nhsNumber.getBytes())));
            // The new identifier lives in the source domain chosen above, not in the NHS domain
            // the number came from.
            patientId.setSystem("urn:oid:" + srcDomain.domain());
            patientId.setUse(Identifier.IdentifierUse.OFFICIAL);

            // The hashed identifier is put first and all the original identifiers follow it, so
            // the PIX receives the patient with both.
            List<Identifier> identifiers = new ArrayList<>();
            identifiers.add(patientId);
            identifiers.addAll(patientResource.getIdentifier());
            patientResource.setIdentifier(identifiers);

            failed = !insertUpdatePatient(trans, patientResource, srcDomain, responseBundle);
            if (!failed) {
                // The patient given to the document step is the one returned by
                // ClientUtil.queryPatient for the hashed identifier, not the input resource. That
                // step only runs once the PIX create has reported no error or fatal issue.
                patientResource = ClientUtil.queryPatient(FHIR_CONTEXT.newRestfulGenericClient(pixFhirEndpoint.url()), patientId.getSystem(), patientId.getValue(), pixFhirEndpoint);
                insertDocument(trans, documentResource, patientResource, patientId, responseBundle);
            }

        } catch (Exception e) {
            trans.stl().error(e);
            addIssue(responseBundle, OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.PROCESSING , OperationOutcome.IssueType.PROCESSING.toCode(), OperationOutcome.IssueType.PROCESSING.getSystem(), e.getMessage());
            failed = true;
        }

        int status = 201;
        if (failed)
            status = 500;
        trans.stl().info(status + " status for search response");
        trans.data().httpRsp().setStatus(status);

        try {
            // The Bundle is encoded to a string and parsed again because
            // CDRUtil.writeServerResponseData takes the local JSONObject type.
            JSONObject jsonRsp = new JSONObject(FHIR_CONTEXT.newJsonParser().encodeResourceToString(responseBundle));
            CDRUtil.writeServerResponseData(trans, jsonRsp, handler().buildCfgHierarchyInfo(), CDRResourceOperationInfo.CDRContentType.JSON, false);
        } catch (Exception e) {
            // Only a failure while encoding or writing the response escapes this method as an
            // exception; every earlier failure has already been reported inside the Bundle.
            throw new SException(SExceptionInfoCDR.GenericProcessingException, e.getMessage(), handler().buildCfgHierarchyInfo());
        }
        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Sends the patient to the PIX with a FHIR create and returns false when the call throws or
     * the returned OperationOutcome has an error or fatal issue. Its response entry is added to
     * the Bundle before the call, so it is present whatever happens. The interceptor and the catch
     * both write into that same entry.
     */
    private boolean insertUpdatePatient(SusiHttpTransactionInstance trans, Patient patientResource, Domain srcDomain, Bundle responseBundle) {

        boolean success = true;
        Bundle.BundleEntryComponent responseEntry = new Bundle.BundleEntryComponent();
        Bundle.BundleEntryResponseComponent submissionResponse = new Bundle.BundleEntryResponseComponent();
        responseEntry.setResponse(submissionResponse);
        responseBundle.addEntry(responseEntry);

        try {
            trans.stl().info("Creating the Client.");
            IGenericClient client = FHIR_CONTEXT.newRestfulGenericClient(pixFhirEndpoint.url());
            client.setPrettyPrint(true);
            // Registered before the anonymous interceptor; both interceptors see the request and
            // the response.
            client.registerInterceptor(new LoggingInterceptor(trans.stl()));
            trans.stl().info("Forwarding the Patient to the PIX.");
            // Copies the HTTP status into the entry, for example 201 becomes "201". It also copies
            // the first Location header, or the first Content-Location header when Location is
            // absent.
            client.registerInterceptor(new IClientInterceptor() {
                @Override
                public void interceptResponse(IHttpResponse theResponse) throws IOException {
                    submissionResponse.setStatus(Integer.toString(theResponse.getStatus()));

                    List<String> locationHeaders = theResponse.getHeaders("Location");
                    if (locationHeaders == null || locationHeaders.isEmpty())
                        locationHeaders = theResponse.getHeaders("Content-Location");
                    if (locationHeaders != null && locationHeaders.size() > 0) {
                        submissionResponse.setLocation(locationHeaders.get(0));
                    }
                }

                @Override
                public void interceptRequest(IHttpRequest theRequest) {

                }
            });
            // The casts keep the fluent chain typed as a create so that execute returns a
            // MethodOutcome.
            MethodOutcome outcome = ((ICreateTyped) ((ICreateTyped) client
                    .create()
                    .resource(patientResource)
                    .prettyPrint())
                    .encodedJson())
                    .execute();
            trans.stl().info("The forward successfully performed.");

            // Any OperationOutcome returned with the create replaces the entry's outcome. It counts
            // as a failure only when it holds an error or fatal issue, and execute then skips the
            // document step and answers 500.
            if (outcome != null && outcome.getOperationOutcome() != null) {
                OperationOutcome oo = (OperationOutcome) outcome.getOperationOutcome();
                trans.stl().addContent(STLLevel.DEBUG, new STLContentString(FHIR_CONTEXT.newJsonParser().encodeResourceToString(oo), "Operation Outcome"));
                submissionResponse.setOutcome(oo);
                success = oo.getIssue().stream().noneMatch(i -> i.getSeverity() == OperationOutcome.IssueSeverity.ERROR || i.getSeverity() == OperationOutcome.IssueSeverity.FATAL);
            }

        } catch (Exception e) {
            // HAPI clients throw on a non-success HTTP status, so a rejected create lands here.
            // Its issue replaces any outcome already set on this entry, while the status and
            // location written by the interceptor remain.
            trans.stl().error("An error happened when forwarding to the PIX!", e);
            addIssue(submissionResponse, OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.PROCESSING , OperationOutcome.IssueType.PROCESSING.toCode(), OperationOutcome.IssueType.PROCESSING.getSystem(), e.getMessage());
            success = false;
        }
        return success;
    }

    /**
     * Builds a DocumentReference and a transaction Bundle for the stored patient and hashed
     * identifier using DocumentCreator, posts the Bundle to the MHD endpoint, and copies the
     * server's response entries into the reply. Any exception in these steps is logged and
     * recorded as a single error entry.
     */
    private void insertDocument(SusiHttpTransactionInstance trans, DocumentReference inputDocument, Patient patient, Identifier patientId, Bundle responseBundle) throws SException {

        try {
            DocumentReference documentReference = DocumentCreator.createDocumentReference(handler(), inputDocument, patient, patientId);
            Bundle bundle = DocumentCreator.createDocumentBundle(handler(), documentReference, patient, patientId);

            trans.stl().info("Creating the Client.");
            IGenericClient client = FHIR_CONTEXT.newRestfulGenericClient(mhdFhirEndpoint.url());
            client.setPrettyPrint(true);
            client.registerInterceptor(new LoggingInterceptor(trans.stl()));
            trans.stl().info("Forwarding the Document to the MHD.");
            Bundle documentResponseBundle = client
                    .transaction()
                    .withBundle(bundle)
                    .execute();
            trans.stl().info("The forward successfully performed.");

            if (documentResponseBundle != null && documentResponseBundle.getEntry() != null) {
                // These entries come after the patient entry that insertUpdatePatient added, in
                // the order the MHD server returned them.
                documentResponseBundle.getEntry().forEach(responseBundle::addEntry);
            }

        } catch (Exception e) {
            trans.stl().error("An error happened when forwarding to the XDS!", e);
            addIssue(responseBundle, OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.PROCESSING , OperationOutcome.IssueType.PROCESSING.toCode(), OperationOutcome.IssueType.PROCESSING.getSystem(), e.getMessage());
        }
    }

    /**
     * Wraps the issue in a new entry of its own, so each call adds exactly one entry to the
     * Bundle.
     */
    private static void addIssue(Bundle responseBundle, OperationOutcome.IssueSeverity severity, OperationOutcome.IssueType issueType, String code, String system, String diagnostics) {
        Bundle.BundleEntryComponent responseEntry = new Bundle.BundleEntryComponent();
        Bundle.BundleEntryResponseComponent submissionResponse = new Bundle.BundleEntryResponseComponent();
        responseEntry.setResponse(submissionResponse);
        responseBundle.addEntry(responseEntry);

        addIssue(submissionResponse, severity, issueType, code, system, diagnostics);
    }

    /**
     * Builds an OperationOutcome with one issue. The issue type is set both as the issue code and
     * as a coding in its details with the given code and system. It replaces any outcome already
     * on the entry.
     */
    private static void addIssue(Bundle.BundleEntryResponseComponent submissionResponse, OperationOutcome.IssueSeverity severity, OperationOutcome.IssueType issueType, String code, String system, String diagnostics) {
        OperationOutcome oo = new OperationOutcome();
        OperationOutcome.OperationOutcomeIssueComponent issue = oo.addIssue();
        issue.setSeverity(severity);
        issue.setDiagnostics(diagnostics);
        issue.setCode(issueType);

        CodeableConcept codeableConcept = new CodeableConcept();
        codeableConcept.addCoding().setCode(code).setSystem(system);
        issue.setDetails(codeableConcept);

        submissionResponse.setOutcome(oo);
    }

    /**
     * A standalone check, apart from the handler flow: reads a FHIR XML Bundle from a local file,
     * prints each entry's resource and then the whole Bundle as pretty JSON, and prints the stack
     * trace if reading or parsing fails.
     */
    public static void main(String[] args) {
        try {
            Bundle bundle = (Bundle) FHIR_CONTEXT.newXmlParser().parseResource(new String(Files.readAllBytes(Paths.get("/Users/exampleuser/tmp/MHDSubmit.xml"))));
            for (Bundle.BundleEntryComponent entry : bundle.getEntry()) {
                System.out.println(entry.getResource());
            }
            System.out.println(FHIR_CONTEXT.newJsonParser().setPrettyPrint(true).encodeResourceToString(bundle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
