/*
 * Serves three named FHIR search operations on Patient: a details lookup by NHS number, a
 * demographics search that yields an NHS number, and a verifyNhs lookup. Each handler takes the
 * request's logger, fixes a context id, checks authorisation and enforces its minimum parameters.
 * It then calls an inherited SOAP lookup, converts the SOAP reply to DSTU3 resources through
 * ResponseFactory and returns them in an anonymous IBundleProvider. Failures are rethrown with an
 * attached OperationOutcome naming the Spine error code system. A finally block audits the call
 * when the inherited shouldAudit flag is set, then closes the log part.
 */
package com.lanbelor.uk.pds.fhir.dstu3.provider;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.model.primitive.InstantDt;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.annotation.OptionalParam;
import ca.uhn.fhir.rest.annotation.Search;
import ca.uhn.fhir.rest.api.server.IBundleProvider;
import ca.uhn.fhir.rest.param.DateParam;
import ca.uhn.fhir.rest.param.StringParam;
import ca.uhn.fhir.rest.param.TokenParam;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.exceptions.ForbiddenOperationException;
import ca.uhn.fhir.rest.server.exceptions.InvalidRequestException;
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.pix.PatientDemographicsSourceV3Audit;
import com.lanbelor.susi.http.hapi.SusiUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.uk.pds.FHIRResponderServiceCfg;
import com.lanbelor.uk.pds.base.PdsClientBase;
import com.lanbelor.uk.pds.constants.Constants;
import com.lanbelor.uk.pds.factory.ResponseFactory;
import com.lanbelor.uk.pds.fhir.dstu3.extractor.PatientExtractorDSTU3;
import com.lanbelor.uk.pds.fhir.dstu3.resources.FhirOperationOutcomeResource;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import javax.xml.soap.SOAPMessage;

import org.hl7.fhir.dstu3.model.OperationOutcome;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.Practitioner;
import org.hl7.fhir.instance.model.api.IBaseResource;

public class FindPatientReferenceProvider extends PdsClientBase implements IResourceProvider {

    /**
     * Local host name and address, resolved once when the class loads and used as the audit
     * destination. Both stay null if the lookup throws UnknownHostException.
     */
    protected static String HOST_NAME = null;
    protected static String HOST_ADDRESS = null;

    static {
        try {
            HOST_NAME = InetAddress.getLocalHost().getHostName();
            HOST_ADDRESS = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
        }
    }

    /**
     * Answers the getpatient query. Identifier and birthdate are required by the check below, even
     * though they are declared optional; family and given names are passed on only when present.
     */
    @Search(queryName = "getpatient")
    public IBundleProvider getPatientDetails(
            @OptionalParam(name = "identifier") TokenParam identifier,
            @OptionalParam(name = "family") StringParam familyName,
            @OptionalParam(name = "given") StringParam givenName,
            @OptionalParam(name = "birthdate") DateParam birthDate,
            HttpServletRequest theRequest, HttpServletResponse theResponse) throws Exception {

        // The logger must already be stored as the LOGGER request attribute. Without it,
        // setContextID fails with a NullPointerException on the first call.
        final STLSoap log = (STLSoap) theRequest.getAttribute("LOGGER");
        // Declared outside the try so the finally block can audit with whatever number was
        // reached; it stays null if the call fails before the identifier is read.
        String nhs = null;
        String gn = null;
        String fn = null;
        String dob = null;

        // Called before the try, so an exception here skips both the audit and stopActPart in the
        // finally block.
        setContextID(theRequest, log);

        try {
            log.startPart(this.getClass(), "getPatientDetails");

            /*
             * Check for authorised entry
             */
            FHIRResponderServiceCfg cfg = (FHIRResponderServiceCfg) SusiUtil.getServiceCfg(theRequest);

            try {
                // The JWTCFG entry of the service configuration feeds the inherited authorisation
                // check. A ForbiddenOperationException gets a SECURITY issue attached and is
                // rethrown, so the client receives an OperationOutcome.
                isAuthorised(theRequest, cfg.filter().resource(Constants.SUSI_CONFIG.JWTCFG.getValue()), log);
            } catch (ForbiddenOperationException e) {
                OperationOutcome oo = new OperationOutcome();
                oo.addIssue(FhirOperationOutcomeResource.getIssue(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.SECURITY,
                        OperationOutcome.IssueType.SECURITY.toCode(), "https://fhir.nhs.uk/STU3/CodeSystem/Spine-ErrorOrWarningCode-1", e.getMessage()));
                e.setOperationOutcome(oo);
                throw e;
            }

            // A missing identifier or birthdate ends the request with an INVALID issue. Because
            // the throw happens inside the try, the finally block still audits, with a null
            // number.
            if(birthDate==null || identifier==null) {
                OperationOutcome oo = new OperationOutcome();
                oo.addIssue(FhirOperationOutcomeResource.getIssue(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.INVALID,
                        OperationOutcome.IssueType.INVALID.toCode(), "https://fhir.nhs.uk/STU3/CodeSystem/Spine-ErrorOrWarningCode-1", "Minimum demographics not met for [getpatient]"));
                throw new InvalidRequestException("An Error occured During the PDS Workflow.", oo);
            }

            // Only the token value is kept; the token's system is not checked, so any identifier
            // system is accepted as the number.
            nhs = identifier.getValue() !=null ?identifier.getValue():null;
            gn = givenName!=null?givenName.getValue():null;
            fn = familyName!=null?familyName.getValue():null;
            // Hyphens are stripped from the date text, so birthdate=1990-05-17 becomes 19900517
            // for the SOAP request.
            dob = birthDate!=null?birthDate.getValueAsString().replace("-", ""):null;

            // Tags the log with the number before the lookup, so a failed lookup is still logged
            // against the patient. It uses the same assigning-authority suffix as the audit
            // record.
            setPatientID(theRequest, nhs, log);


            // Looks up the patient through the inherited SOAP client configured by the CLIENTSCFG
            // entry.
            SOAPMessage rsp = getPatientDetailsByNhs(nhs, gn, fn, dob, cfg.filter().resource(Constants.SUSI_CONFIG.CLIENTSCFG.getValue()), log);

            // This exception is thrown outside the inner try, so it reaches the client without the
            // NOTFOUND OperationOutcome that the catch below attaches.
            if(rsp==null){
                log.error("SOAPMessage rsp is null!");
                throw new ResourceNotFoundException("SOAP response from NHS SPINE is null");
            }

            try {
                ResponseFactory responseFactory = new ResponseFactory();
                // A ResourceNotFoundException raised during conversion is caught below and given
                // an INFORMATION-level NOTFOUND issue. Other exceptions pass through unchanged.
                final List<IBaseResource> resources = responseFactory.readResponse(rsp, log, FhirVersionEnum.DSTU3);
                // The anonymous provider closes over the converted list and the logger, keeping
                // both reachable for as long as the server holds the bundle provider.
                return new IBundleProvider() {
                    @Override
                    public Integer size() {
                        return resources.size();
                    }

                    @Override
                    public Integer preferredPageSize() {
                        // Suggests pages of two resources to the server.
                        return 2;
                    }

                    // Reports the log context id as the result set's uuid, tying the response to
                    // this call's log entries.
                    public String getUuid() {
                        return log.contextID();
                    }

                    @Override
                    public List<IBaseResource> getResources(int theFromIndex, int theToIndex) {
                        // Returns the whole list whatever range is asked for; the page-size hint
                        // above does not slice it.
                        return resources;
                    }

                    @Override
                    public InstantDt getPublished() {
                        return new InstantDt();
                    }
                };
            } catch (ResourceNotFoundException e) {
                OperationOutcome oo = new OperationOutcome();
                oo.addIssue(FhirOperationOutcomeResource.getIssue(OperationOutcome.IssueSeverity.INFORMATION, OperationOutcome.IssueType.NOTFOUND,
                        OperationOutcome.IssueType.NOTFOUND.toCode(), "https://fhir.nhs.uk/STU3/CodeSystem/Spine-ErrorOrWarningCode-1", e.getMessage()));
                e.setOperationOutcome(oo);
                throw e;
            }
        }
        finally {
            // Runs on success and on any exception thrown inside the try, using the number read
            // from the request.
            if(shouldAudit){
                sendAudit(nhs, theRequest, log);
            }
            // Called after the audit, so the audit XML that sendAudit logs falls inside this
            // call's log part.
            log.stopActPart();
        }
    }


    /**
     * Answers the getnhs query, which requires family, given, birthdate and gender; the postcode
     * is optional. The NHS number is not an input here but is read from the first Patient in the
     * reply.
     */
    @Search(queryName = "getnhs")
    public IBundleProvider getNhsNumber(

            @OptionalParam(name = "family") StringParam familyName,
            @OptionalParam(name = "given") StringParam givenName,
            @OptionalParam(name = "birthdate") DateParam birthDate,
            @OptionalParam(name = "gender") StringParam gender,
            @OptionalParam(name = "address-postalcode") StringParam addressPostalCode,

            HttpServletRequest theRequest, HttpServletResponse theResponse) throws Exception {


        final STLSoap log = (STLSoap) theRequest.getAttribute("LOGGER");

        String gn = null;
        String fn = null;
        String dob = null;
        String sex = null;
        String postCode = null;
        // Stays null until a Patient is extracted from the reply, so a failed lookup is audited
        // without a number.
        String nhs = null;

        setContextID(theRequest, log);

        try {
            log.startPart(this.getClass(), "getNhsNumber");

            /*
             * Check for authorised entry
             */
            FHIRResponderServiceCfg cfg = (FHIRResponderServiceCfg) SusiUtil.getServiceCfg(theRequest);

            try {
                isAuthorised(theRequest, cfg.filter().resource(Constants.SUSI_CONFIG.JWTCFG.getValue()), log);
            } catch (ForbiddenOperationException e) {
                OperationOutcome oo = new OperationOutcome();
                oo.addIssue(FhirOperationOutcomeResource.getIssue(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.SECURITY,
                        OperationOutcome.IssueType.SECURITY.toCode(), "https://fhir.nhs.uk/STU3/CodeSystem/Spine-ErrorOrWarningCode-1", e.getMessage()));
                e.setOperationOutcome(oo);
                throw e;
            }

            // Rejects the request with an INVALID issue naming getnhs when any of the four
            // required values is missing.
            if (birthDate == null || familyName==null || givenName==null || gender==null) {
                OperationOutcome oo = new OperationOutcome();
                oo.addIssue(FhirOperationOutcomeResource.getIssue(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.INVALID,
                        OperationOutcome.IssueType.INVALID.toCode(), "https://fhir.nhs.uk/STU3/CodeSystem/Spine-ErrorOrWarningCode-1", "Minimum demographics not met for [getnhs]"));
                throw new InvalidRequestException("An Error occured During the PDS Workflow.", oo);
            }
            else{

                gn = givenName!=null?givenName.getValue():null;
                fn = familyName!=null?familyName.getValue():null;
                dob = birthDate!=null?birthDate.getValueAsString().replace("-", ""):null;
                sex = gender!=null?gender.getValue():null;
                // The postcode is the only optional value passed on; when absent it goes to getNhs
                // as null.
                postCode = addressPostalCode!=null?addressPostalCode.getValue():null;

                SOAPMessage rsp = getNhs(gn, fn, dob, sex, postCode, cfg.filter().resource(Constants.SUSI_CONFIG.CLIENTSCFG.getValue()), log);
                if(rsp==null){
                    log.error("SOAPMessage rsp is null!");
                    throw new ResourceNotFoundException("SOAP response from NHS SPINE is null");
                }

                try {
                    ResponseFactory responseFactory = new ResponseFactory();
                    final List<IBaseResource> resources = responseFactory.readResponse(rsp, log, FhirVersionEnum.DSTU3);
                    // Uses the first Patient among the converted resources. If the reply holds
                    // none, the extractor receives null and throws a NullPointerException.
                    nhs = PatientExtractorDSTU3.extractNhs(getPatientResourceFromList(resources), log);

                    // The patient id is set only after the number is found, whereas the other two
                    // queries set it from the request before the lookup.
                    setPatientID(theRequest, nhs, log);

                    return new IBundleProvider() {

                        @Override
                        public Integer size() {
                            return resources.size();
                        }

                        @Override
                        public Integer preferredPageSize() {
                            return 2;
                        }

                        public String getUuid() {
                            return log.contextID();
                        }

                        @Override
                        public List<IBaseResource> getResources(int theFromIndex, int theToIndex) {
                            return resources;
                        }

                        @Override
                        public InstantDt getPublished() {
                            return new InstantDt();
                        }
                    };
                } catch (ResourceNotFoundException e) {
                    OperationOutcome oo = new OperationOutcome();
                    oo.addIssue(FhirOperationOutcomeResource.getIssue(OperationOutcome.IssueSeverity.INFORMATION, OperationOutcome.IssueType.NOTFOUND,
                            OperationOutcome.IssueType.NOTFOUND.toCode(), "https://fhir.nhs.uk/STU3/CodeSystem/Spine-ErrorOrWarningCode-1", e.getMessage()));
                    e.setOperationOutcome(oo);
                    throw e;
                }
            }
        }
        finally {
            // The audit carries the number taken from the reply, or null when extraction did not
            // complete.
            if(shouldAudit){
                sendAudit(nhs, theRequest, log);
            }
            log.stopActPart();
        }
    }

    /**
     * Answers the verify query with the same parameters, checks and flow as getpatient; only the
     * SOAP call differs.
     */
    @Search(queryName = "verify")
    public IBundleProvider verifyNumber(
            @OptionalParam(name = "identifier") TokenParam identifier,
            @OptionalParam(name = "family") StringParam familyName,
            @OptionalParam(name = "given") StringParam givenName,
            @OptionalParam(name = "birthdate") DateParam birthDate,
            HttpServletRequest theRequest, HttpServletResponse theResponse) throws Exception {

        final STLSoap log = (STLSoap) theRequest.getAttribute("LOGGER");
        String nhs = null;
        String gn = null;
        String fn = null;
        String dob = null;

        setContextID(theRequest, log);

        try {
            log.startPart(this.getClass(), "getPatientDetails");

            /*
             * Check for authorised entry
             */
            FHIRResponderServiceCfg cfg = (FHIRResponderServiceCfg) SusiUtil.getServiceCfg(theRequest);

            try {
                isAuthorised(theRequest, cfg.filter().resource(Constants.SUSI_CONFIG.JWTCFG.getValue()), log);
            } catch (ForbiddenOperationException e) {
                OperationOutcome oo = new OperationOutcome();
                oo.addIssue(FhirOperationOutcomeResource.getIssue(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.SECURITY,
                        OperationOutcome.IssueType.SECURITY.toCode(), "https://fhir.nhs.uk/STU3/CodeSystem/Spine-ErrorOrWarningCode-1", e.getMessage()));
                e.setOperationOutcome(oo);
                throw e;
            }

            if(birthDate==null || identifier==null) {
                OperationOutcome oo = new OperationOutcome();
                oo.addIssue(FhirOperationOutcomeResource.getIssue(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.INVALID,
                        OperationOutcome.IssueType.INVALID.toCode(), "https://fhir.nhs.uk/STU3/CodeSystem/Spine-ErrorOrWarningCode-1", "Minimum demographics not met for [getpatient]"));
                throw new InvalidRequestException("An Error occured During the PDS Workflow.", oo);
            }
            nhs = identifier.getValue() !=null ?identifier.getValue():null;
            gn = givenName!=null?givenName.getValue():null;
            fn = familyName!=null?familyName.getValue():null;
            dob = birthDate!=null?birthDate.getValueAsString().replace("-", ""):null;

            setPatientID(theRequest, nhs, log);

            // verifyNhs receives the same four values that the details lookup passes to
            // getPatientDetailsByNhs.
            SOAPMessage rsp = verifyNhs(nhs, gn, fn, dob, cfg.filter().resource(Constants.SUSI_CONFIG.CLIENTSCFG.getValue()), log);

            if(rsp==null){
                log.error("SOAPMessage rsp is null!");
                throw new ResourceNotFoundException("SOAP response from NHS SPINE is null");
            }
            try {
                ResponseFactory responseFactory = new ResponseFactory();
                final List<IBaseResource> resources = responseFactory.readResponse(rsp, log, FhirVersionEnum.DSTU3);

                return new IBundleProvider() {
                    @Override
                    public Integer size() {
                        return resources.size();
                    }

                    @Override
                    public Integer preferredPageSize() {
                        return 2;
                    }

                    public String getUuid() {
                        return log.contextID();
                    }

                    @Override
                    public List<IBaseResource> getResources(int theFromIndex, int theToIndex) {
                        return resources;
                    }

                    @Override
                    public InstantDt getPublished() {
                        return new InstantDt();
                    }
                };
            } catch (ResourceNotFoundException e) {
                OperationOutcome oo = new OperationOutcome();
                oo.addIssue(FhirOperationOutcomeResource.getIssue(OperationOutcome.IssueSeverity.INFORMATION, OperationOutcome.IssueType.NOTFOUND,
                        OperationOutcome.IssueType.NOTFOUND.toCode(), "https://fhir.nhs.uk/STU3/CodeSystem/Spine-ErrorOrWarningCode-1", e.getMessage()));
                e.setOperationOutcome(oo);
                throw e;
            }
        }
        finally {
            if(shouldAudit){
                sendAudit(nhs, theRequest, log);
            }
            log.stopActPart();
        }
    }

    /**
     * Binds this provider to the Patient resource type, so its searches are served under Patient.
     */
    @Override
    public Class<? extends IBaseResource> getResourceType() {
        return Patient.class;
    }

    /**
     * Builds and sends a patient demographics audit record. The requesting host is the source
     * participant, and this server, given by the request URL plus the cached host name and
     * address, is the destination. The inherited subjectId and eventOutcomeIndicatorCode are
     * passed in, along with the log context id bytes and the raw query string bytes. IOException
     * and the two audit exceptions are printed and not rethrown, so they never replace the search
     * result or its exception.
     */
    private void sendAudit(String nhs, HttpServletRequest theRequest, STL stl){

        ActiveParticipant source = new ActiveParticipant(theRequest.getRemoteHost(), subjectId, theRequest.getRemoteHost(), theRequest.getRemoteAddr(), Integer.toString(2));
        ActiveParticipant destination = new ActiveParticipant(theRequest.getRequestURL().toString(), subjectId, HOST_NAME, HOST_ADDRESS, Integer.toString(2));

        // The patient list holds one entry, the number with the assigning-authority suffix, or is
        // empty when no number is known.
        PatientDemographicsSourceV3Audit patientDemographicsSourceV3Audit =
                new PatientDemographicsSourceV3Audit(eventOutcomeIndicatorCode, "SpiritUkPDSClient", "SpiritUkPDSClient", "4",
                source, destination, stl.contextID().getBytes(), nhs!=null?new LinkedList<>(Arrays.asList(nhs+"^^^&2.16.840.1.113883.2.1.4.1&ISO")):new LinkedList<>(),
                new ParticipantObject(null, null, null, "II", theRequest.getQueryString() != null ? theRequest.getQueryString().getBytes() : null));

        try {
            // The same XML document is serialised into the log at DEBUG, then sent through the
            // shared AuditTrail instance with the shared repository configuration.
            stl.addContent(STLLevel.DEBUG, new STLContentObjToString(new XmlSerializer().serialize(patientDemographicsSourceV3Audit.getXML().getOwnerDocument()), "Audit"));

            AuditTrail.getInstance().send(patientDemographicsSourceV3Audit.getXML().getOwnerDocument(),
                    AuditRepositoryClientConfiguration.getInstance());
        } catch (IOException | AuditException | AuditTrailException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first Patient in list order, skipping other resource types, or null when the
     * list holds none.
     */
    private Patient getPatientResourceFromList(List<IBaseResource> resources){
        for(int i = 0; i < resources.size(); i++){
            if(resources.get(i) instanceof Patient){
                return (Patient)resources.get(i);
            }
        }
        return null;
    }

    /**
     * Sets the log's context id only when none is set yet. A ContextID header that passes
     * isValidUUID is reused; a missing or non-matching header is replaced by a random UUID. A
     * caller's id thus flows into the log and, through getUuid, into the result set.
     */
    private void setContextID(HttpServletRequest theRequest, STL stl) {
        if (stl.contextID() == null) {
            String ctxID = theRequest.getHeader("ContextID");
            if (ctxID != null && isValidUUID(ctxID)) {
                stl.contextID(ctxID);
            } else {
                stl.trace("setting randomUUID");
                stl.contextID(UUID.randomUUID().toString());
            }
            stl.info("ContextID set: " + stl.contextID());
        }
    }

    /**
     * A null number is skipped, so getnhs adds no patient id when extraction yields nothing.
     */
    private void setPatientID(HttpServletRequest theRequest, String nhs, STL stl) {
        if (nhs != null) {
            stl.addPatID(nhs + "^^^&2.16.840.1.113883.2.1.4.1&ISO");
        }
    }

    /**
     * Accepts only the 8-4-4-4-12 lowercase hex form. For example,
     * 123e4567-e89b-12d3-a456-426614174000 passes, while the same id in upper case or without
     * hyphens fails. The pattern is compiled again on every call.
     */
    public static boolean isValidUUID(String uuid) {
        Pattern uuidPattern = Pattern.compile("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");
        return uuidPattern.matcher(uuid).matches();
    }

    /**
     * Writes each Patient and Practitioner in the list to the log at DEBUG as pretty-printed DSTU3
     * JSON, under a separate label for each type. Other resource types are not logged.
     */
    private void logResponse(List<IBaseResource> resources, STL stl){

        FhirContext ctx = new FhirContext(FhirVersionEnum.DSTU3);
        IParser parser = ctx.newJsonParser();
        parser.setPrettyPrint(true);

        for(int i = 0; i < resources.size(); i++) {
            if(resources.get(i) instanceof Patient) {
                stl.addContent(STLLevel.DEBUG, new STLContentByteArray(parser.encodeResourceToString(resources.get(i)).getBytes(), "DSTU3_PatientRsp"));
            }
            else if (resources.get(i) instanceof  Practitioner){
                stl.addContent(STLLevel.DEBUG, new STLContentByteArray(parser.encodeResourceToString(resources.get(i)).getBytes(), "DSTU3_PractitionerRsp"));
            }
        }
    }
}
