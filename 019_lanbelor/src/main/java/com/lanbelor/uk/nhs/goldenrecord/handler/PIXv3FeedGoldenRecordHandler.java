/*
 * Rewrites an incoming HL7v3 patient add or revise feed so that it carries the patient read over
 * FHIR by NHS number, and then passes the message on. classLoaded reads the configured domains,
 * optional matching fields and FHIR client once into instance fields. For each transaction,
 * execute strips a recognised golden record reason code, finds the NHS number and a source-domain
 * id, and reads the FHIR patient, then applies the restricted and superseded checks. It maps the
 * FHIR patient into a new HL7v3 patient, compares it with the incoming one, merges ids and writes
 * the message back into the request body. Refusals become HL7v3 error responses and end with
 * ERROR_HANDLING_DONE.
 */
package com.lanbelor.uk.nhs.goldenrecord.handler;

import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.server.exceptions.InvalidRequestException;
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.exception.SException;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.fhir.client.interaction.FhirReadInteraction;
import com.lanbelor.fhir.mapping.r4.FhirPatientMapper;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.extractor.MessageExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.messages.creators.BasicFeedMessageCreator;
import com.lanbelor.hl7v3.messages.creators.RecordAddedCreator;
import com.lanbelor.hl7v3.messages.creators.RecordRevisedCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.uk.nhs.goldenrecord.exception.GoldenRecordErrorResponse;
import com.lanbelor.uk.nhs.goldenrecord.processing.GoldenRecordReaonCode;
import com.lanbelor.uk.nhs.goldenrecord.processing.GoldenRecordResponseBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Function;

import javax.xml.bind.JAXBException;

import org.hl7.fhir.r4.model.Coding;

public class PIXv3FeedGoldenRecordHandler extends SOAPExecutionHandler<SusiSoapTransactionInstance> {

    static {
        // Requests the PIX manager marshaller when the class initializes; a JAXBException becomes
        // a RuntimeException, so a failure here stops the class from initializing.
        try {
            MarshallerProvider.getPixManagerMarshaller();
        } catch (JAXBException e) {
            throw new RuntimeException("Unable to create Marshaller", e);
        }
    }

    /**
     * Maps a configurable matching field name to a function that reads that value as a string from
     * an HL7v3 patient; classLoaded turns the configured names into comparisonFunctions through
     * this map.
     */
    protected final static Hashtable<String, Function<Patient, String>> ATTRIBUTES_MATCHING_SUPPLIER = new Hashtable<>();

    static {

        ATTRIBUTES_MATCHING_SUPPLIER.put("name.family", x -> PatientExtractor.extractPatientFamilyName(x));

        ATTRIBUTES_MATCHING_SUPPLIER.put("gender", x -> PatientExtractor.extractAdministrativeGenderCode(x));

        ATTRIBUTES_MATCHING_SUPPLIER.put("birthtime", x -> PatientExtractor.extractHL7BirthTime(x));

        // Only the first address is read; a patient without one yields null, which recordMatching
        // counts as a mismatch.
        ATTRIBUTES_MATCHING_SUPPLIER.put("addr.postcode", x -> PatientExtractor.extractPatientAddress(x, 0) != null ? PatientExtractor.extractPatientAddress(x, 0).getPostalCode() : null);

    }

    /**
     * execute rejects any action outside this list before touching the message.
     */
    private static final List<HL7V3Action> SUPPORTED_ACTIONS = Arrays.asList(HL7V3Action.PATIENT_INSERT, HL7V3Action.PATIENT_UPDATE);
    /**
     * ids mapped from the FHIR patient carry this system as root, and fixNhsNumberRoot replaces it
     * with the configured NHS domain.
     */
    private static final String FHIR_NHS_SYSTEM = "https://fhir.nhs.uk/Id/nhs-number";
    /**
     * Patient identifier domains whose ids count as the local source id; execute requires the
     * incoming patient to have one.
     */
    private List<Domain> sourceDomains;
    private Domain nhsDomain;
    /**
     * Stays null when no UNV domain is configured; validateReasonCodeAgainstConfig then refuses
     * FEED_UNVERIFIED requests.
     */
    private Domain unverifiedDomain;
    /**
     * Null when no addDomains entry exists, which turns addAdditionalIds into a no-op.
     */
    private List<Domain> domainsToAdd;
    /**
     * Applied in configured order by recordMatching; left empty when matchingFields is absent,
     * which skips matching.
     */
    private List<Function<Patient, String>> comparisonFunctions = new ArrayList<>();

    private FhirClient fhirClient;
    /**
     * Key under which a response note is cached on the transaction when a restricted or superseded
     * patient is still fed.
     */
    protected static final String GOLDEN_RECORD_TRANS_CACHE = "GOLDEN_RECORD_TRANS_CACHE";

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        Domains domains = handler().filter().domains("sourceDomains", true);
        // Failures listing sourceDomains or addDomains are wrapped in CodeSystemException, while a
        // failed UNV lookup is ignored and leaves unverifiedDomain null.
        try {
            sourceDomains = domains.list(Domain.DomainType.PI);
        } catch (Exception e) {
            throw new CodeSystemException(e);
        }
        nhsDomain = handler().filter().domain("NHS");

        try {
            unverifiedDomain = handler().filter().domain("UNV");
        } catch (Exception e) {
            /*nothing to do here only optional domain*/
        }
        Domains addDomains = handler().filter().domains("addDomains", false);
        // The addDomains lookup may return null, in which case domainsToAdd stays null.
        if (addDomains != null) {
            try {
                domainsToAdd = addDomains.list();
            } catch (Exception e) {
                throw new CodeSystemException(e);
            }
        }
        CodeItem matchingFields = handler().getCI("matchingFields");
        if (matchingFields != null) {
            // Names are split on commas and trimmed, and each must equal a map key. Empty entries
            // are skipped. For example, "gender, birthtime" gives two criteria.
            for (String x : matchingFields.getValue().split(",")) {
                if (x.trim().isEmpty()) {
                    continue;
                }
                Function<Patient, String> function = ATTRIBUTES_MATCHING_SUPPLIER.get(x.trim());
                if (function == null) {
                    // An unknown name makes classLoaded fail, so a misspelled matching field shows
                    // up when the class is loaded instead of during a feed.
                    throw new CodeSystemException("Unknown matching field configured: " + x.trim());
                }
                comparisonFunctions.add(function);
            }
        }
        // Resolved by the name fhirPds; execute calls createClient on it for each transaction.
        fhirClient = handler().filter().resolveHierarchicalNN("fhirPds");


    }

    @Override
    public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
        try {

            // An unsupported action raises a plain Exception, which the outer catch logs and wraps
            // as ProcessingFailed.
            HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());
            if (!SUPPORTED_ACTIONS.contains(action)) {
                throw new Exception(
                        trans.data().soapAction().rqAction() + "is not supported! - Please add a SoapActionFilter to the Handler supporting " + SUPPORTED_ACTIONS);
            }
            trans.stl().debug("HL7v3 Action: " + action.description + " begin processing");

            trans.stl().trace("Extracting Message object from SOAP Body");
            Message msg = MessageUnmarshaller.unmarshall(trans.data().soapRqBodyRootElem());

            trans.stl().trace("Extracted " + msg.getClass().getSimpleName());
            trans.stl().trace("Extracting ReasonCode from V3 Message if exists");
            String reasonCode = MessageExtractor.extractReasonCode(msg);

            GoldenRecordReaonCode golenRecordReaonCode = null;
            if (reasonCode != null) {

                trans.stl().debug("Extracted: " + reasonCode);
                trans.stl().debug("Checking if [" + reasonCode + "] is supported for this process");

                // A recognised golden record code is consumed: reasonCode is set to null so it is
                // not copied into the new feed, and validateReasonCodeAgainstConfig clears it from
                // the message. An unrecognised code stays in reasonCode and is later added to the
                // rebuilt control act process.
                golenRecordReaonCode = GoldenRecordReaonCode.forSupported(reasonCode);
                if (golenRecordReaonCode == null) {
                    trans.stl().info("Unsupported GoldenRecord reasonCode: " + reasonCode);
                } else {
                    reasonCode = null;
                    trans.stl().info("Found supported GoldenRecord reasonCode: " + golenRecordReaonCode.name());

                }
            }
            validateReasonCodeAgainstConfig(golenRecordReaonCode, msg);

            /*
             * Preparation
             */
            trans.stl().debug("Extracting NHS Number for PDS Golden Record trace");
            Patient patient = PatientExtractor.extractPatient(msg);
            List<II> patientIdList = PatientExtractor.extractGroupedIDs(patient);
            // The NHS number is the first grouped id whose root equals the NHS domain; without one
            // the request fails with PatientIdNotFound.
            II nhsNumber = patientIdList.stream().filter(x -> x != null && x.getRoot() != null && x.getRoot().equals(nhsDomain.domain())).findFirst().orElse(null);
            if (nhsNumber == null) {
                throw new SException(com.lanbelor.exception.info.SExceptionInfoHl7V3Server.PatientIdNotFound, "NHS Number is null", trans.location());
            }
            trans.stl().info("NHS Number found: " + nhsNumber.getExtension());

            trans.stl().debug("Extracting SourceDomains from Feed");
            // Only the first id whose root is listed in sourceDomains is used, so if the patient
            // has ids in two source domains, only the first in list order is carried into the new
            // feed.
            II localPID = patient.getId().stream().filter(x -> {
                return x != null && x.getRoot() != null && sourceDomains.stream().filter(y -> {
                    return y.domain().equals(x.getRoot());
                }).findAny().isPresent();
            }).findFirst().orElse(null);
            if (localPID == null) {
                throw new SException(com.lanbelor.exception.info.SExceptionInfoHl7V3Server.PatientIdNotFound, "SourceDomain is null", trans.location());
            }
            /*
             * Fire off the FHIR request
             */
            IGenericClient iclient = fhirClient.createClient();

            // The returned client, with the PDS_FHIR interceptor tied to the transaction log,
            // replaces the one just created and is used for the read.
            iclient = fhirClient.registerCustomClientInterceptor(iclient, "PDS_FHIR", trans.stl());
            org.hl7.fhir.r4.model.Patient pdsRsp = null;

            try {
                // The NHS number extension is parsed as a long; a non-numeric value throws
                // NumberFormatException, which the generic catch below turns into
                // ProcessingFailed.
                pdsRsp = FhirReadInteraction.readById(iclient, org.hl7.fhir.r4.model.Patient.class, Long.parseLong(nhsNumber.getExtension()));

                // A restricted patient is fed only with the FEED_RESTRICTED reason code, and a
                // note is then cached for the response; otherwise an error response is set and
                // handling stops.
                trans.stl().info("Performing restricted check...");
                /*Check if its restricted*/
                if (checkIfPatientIsRestricted(pdsRsp)) {

                    /*IS restricted*/
                    if (GoldenRecordReaonCode.FEED_RESTRICTED.equals(golenRecordReaonCode)) {
                        trans.stl().info("Patient is restricted, but ReasonCode is " + golenRecordReaonCode + ", feeding");
                        trans.data().storeCachedObject(GOLDEN_RECORD_TRANS_CACHE, new GoldenRecordResponseBuilder.Builder().code("PDS_RESOURCE_RESTRICTED").location(trans.location()).msg("PDS_RESOURCE_RESTRICTED - " + pdsRsp.getIdElement().getIdPart()).build());
                    } else {
                        trans.stl().error("Patient is restricted");
                        GoldenRecordErrorResponse.createSetErrorV3Response(trans, nhsNumber.getExtension() + " is restricted", "PDS_RESOURCE_RESTRICTED", trans.location(), false);
                        return HandlerTerminationCondition.ERROR_HANDLING_DONE;
                    }
                }

                // This check still runs after a restricted patient was let through, and
                // golenRecordReaonCode holds one value, so a patient who is both restricted and
                // superseded always gets an error.
                trans.stl().info("Performing superseded check...");
                /*Checks if the patient is superseded*/
                if (checkIfPatientSuperseded(pdsRsp, nhsNumber.getExtension())) {
                    if (GoldenRecordReaonCode.FEED_SUPERSEDED.equals(golenRecordReaonCode)) {
                        trans.stl().info("Patient is superseded, but ReasonCode is " + golenRecordReaonCode + ", feeding");
                        trans.data().storeCachedObject(GOLDEN_RECORD_TRANS_CACHE, new GoldenRecordResponseBuilder.Builder().code("PDS_RESOURCE_SUPERSEDED").location(trans.location()).msg("PDS_RESOURCE_SUPERSEDED - " + pdsRsp.getIdElement().getIdPart()).build());
                    } else {
                        trans.stl().error("Patient is superseded");
                        GoldenRecordErrorResponse.createSetErrorV3Response(trans, nhsNumber.getExtension() + " is superseded. PDS returned " + pdsRsp.getIdElement().getIdPart(), "PDS_RESOURCE_SUPERSEDED", trans.location(), false);
                        return HandlerTerminationCondition.ERROR_HANDLING_DONE;
                    }
                }

            } catch (ResourceNotFoundException | InvalidRequestException e) {
                /*Resource not found or request rejected by PDS*/
                trans.stl().addException(STLLevel.ERROR, new STLException(e));
                // Reached when PDS does not find the patient or rejects the request. With
                // FEED_UNVERIFIED, ids in the NHS domain are re-rooted to the UNV domain and the
                // message is written back, skipping the FHIR mapping, matching and id merging.
                // Otherwise a PDS_RESOURCE_NOT_FOUND error response ends handling.
                if (GoldenRecordReaonCode.FEED_UNVERIFIED.equals(golenRecordReaonCode)) {
                    trans.stl().info("Feeding Source Patient...");
                    trans.stl().debug("Setting unverified NHS domain");
                    handleUnverfiedFeed(patientIdList);
                    /*Write the modified message back to the request body*/
                    trans.data().soapRqBodyRootElem(MessageMarshaller.toDocument(msg).getDocumentElement());
                    return HandlerTerminationCondition.CONTINUE;
                } else {
                    GoldenRecordErrorResponse.createSetErrorV3Response(trans, e.getMessage(), "PDS_RESOURCE_NOT_FOUND", trans.location(), false);
                    return HandlerTerminationCondition.ERROR_HANDLING_DONE;
                }

            } catch (Exception e) {
                /* Unexpected error */
                throw new SException(com.lanbelor.exception.info.SExceptionInfoHl7V3Server.ProcessingFailed, e.getMessage(), trans.location());
            }

            // Guards against readById returning null, since the mapping below needs a resource.
            if (pdsRsp == null) {
                throw new SException(com.lanbelor.exception.info.SExceptionInfoHl7V3Server.ProcessingFailed, "PDS response is null", trans.location());
            }

            /*Convert and match*/
            BasicFeedMessageCreator<?, ?> creator = null;

            // The action is already limited to insert or update, so creator is never left null.
            // Only an unrecognised reason code is still in reasonCode here, and it is copied to
            // the new control act process.
            if (action.equals(HL7V3Action.PATIENT_INSERT)) {
                creator = new RecordAddedCreator();

                if (reasonCode != null) {
                    creator.addControlActProcessReasonCode(CodeCreator.createCode(reasonCode, CE.class));
                }
            } else if (action.equals(HL7V3Action.PATIENT_UPDATE)) {
                creator = new RecordRevisedCreator();

                if (reasonCode != null) {
                    creator.addControlActProcessReasonCode(CodeCreator.createCode(reasonCode, CE.class));
                }
            }
            /*
             * Convert resource
             */
            FhirPatientMapper.convertFhirPatient(pdsRsp, creator);
            // The patient built from the FHIR resource becomes the record to feed; the cast relies
            // on the creator's patient implementing the HL7v3 Patient interface.
            Patient newPatientToFeed = (Patient) creator.getPatient();

            try {
                recordMatching(trans, patient, newPatientToFeed, comparisonFunctions);
            } catch (SException e) {
                // A mismatch becomes a MATCHING_COMPARE_FAILED response whose text holds the two
                // compared values.
                GoldenRecordErrorResponse.createSetErrorV3Response(trans, e.getMessage(), "MATCHING_COMPARE_FAILED", trans.location(), false);
                return HandlerTerminationCondition.ERROR_HANDLING_DONE;
            }
            // The id list of the new patient is changed in place. The local source id is appended,
            // then the NHS number root is fixed, then the extra domains are added. Fixing the root
            // first matters when the NHS domain is listed in addDomains: the mapped NHS id already
            // has that root, so the incoming NHS number is not added a second time.
            List<II> ids = newPatientToFeed.getId();
            trans.stl().info("Adding sourceID to new feed: " + localPID.getExtension());
            ids.add(localPID);
            trans.stl().info("Fixing NHS number ROOT");
            fixNhsNumberRoot(ids);
            trans.stl().info("Adding additional domains if configured");
            addAdditionalIds(ids, patientIdList);

            // Only the patient of the first subject in the original message is replaced, and the
            // rest of the incoming message is kept; the cast matches the action checked earlier.
            if (action.equals(HL7V3Action.PATIENT_INSERT)) {
                PRPAIN201301UV02 feed = (PRPAIN201301UV02) msg;
                feed.getControlActProcess().getSubject().get(0).getRegistrationEvent().getSubject1().setPatient((PRPAMT201301UV02Patient) newPatientToFeed);
            } else if (action.equals(HL7V3Action.PATIENT_UPDATE)) {
                PRPAIN201302UV02 feed = (PRPAIN201302UV02) msg;
                feed.getControlActProcess().getSubject().get(0).getRegistrationEvent().getSubject1().setPatient((PRPAMT201302UV02Patient) newPatientToFeed);
            }

            /*Write the modified message back to the request body*/
            trans.data().soapRqBodyRootElem(MessageMarshaller.toDocument(msg).getDocumentElement());

        } catch (Exception e) {
            // SExceptions pass through unchanged; any other failure is logged and wrapped as
            // ProcessingFailed.
            if (e instanceof SException) {
                throw (SException) e;
            }
            trans.stl().addException(STLLevel.ERROR, new STLException(e));
            throw new SException(com.lanbelor.exception.info.SExceptionInfoHl7V3Server.ProcessingFailed, e.getMessage(), trans.location());
        }
        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Copies an incoming id only when its root is in domainsToAdd and no id in newIds has that
     * root yet. Ids copied earlier in the same pass count too, so of two incoming ids with the
     * same root only the first is added.
     */
    private void addAdditionalIds(List<II> newIds, List<II> oldIds) {
        if (domainsToAdd == null) {
            /*No additional domains configured*/
            return;
        }
        oldIds.stream().forEach(x -> {
            if (x.getRoot() != null && !newIds.stream().filter(y -> {
                return y.getRoot() != null && y.getRoot().equals(x.getRoot());
            }).findFirst().isPresent()) {
                /*Domain is not present in new feed*/
                if (domainsToAdd.stream().filter(z -> z.domain().equals(x.getRoot())).findFirst().isPresent()) {
                    /*Domain in list of domainsToAdd*/
                    newIds.add(x);
                }
            }
        });
    }

    /**
     * Compares the resource id with the requested extension as strings, so a request for "0111",
     * read as 111 and answered with id "111", counts as superseded.
     */
    private boolean checkIfPatientSuperseded(org.hl7.fhir.r4.model.Patient patient, String nhs) {
        // A null id never counts as superseded. For example, a request for "111" answered
        // with id "222" is superseded.
        if (patient.getIdElement().getIdPart() != null && !patient.getIdElement().getIdPart().equals(nhs)) {
            return true;
        }
        return false;
    }

    /**
     * Only the first coding in the HL7 v3 Confidentiality code system is examined, and the patient
     * is restricted when its code is R; codings of other systems do not count.
     */
    private boolean checkIfPatientIsRestricted(org.hl7.fhir.r4.model.Patient patient) {

        if (patient.getMeta() != null && patient.getMeta().getSecurity() != null && !patient.getMeta().getSecurity().isEmpty()) {
            List<Coding> security = patient.getMeta().getSecurity();
            return security.stream().filter(x -> {
                return x.getSystem().equals("http://terminology.hl7.org/CodeSystem/v3-Confidentiality");
            }).findFirst().filter(y -> {
                return y.getCode().equals("R");
            }).isPresent();
        }
        return false;
    }

    /**
     * Only the root of each matching II is replaced; its extension is kept.
     */
    private void fixNhsNumberRoot(List<II> ids) {

        ids.stream().forEach(x -> {
            if (x.getRoot() != null && x.getRoot().equals(FHIR_NHS_SYSTEM)) {
                x.setRoot(nhsDomain.domain());
            }
        });
    }

    /**
     * Called only for FEED_UNVERIFIED, which validateReasonCodeAgainstConfig accepts only when
     * unverifiedDomain is set.
     */
    private void handleUnverfiedFeed(List<II> ids) {
        ids.stream().forEach(x -> {
            if (x.getRoot() != null && x.getRoot().equals(nhsDomain.domain())) {
                x.setRoot(unverifiedDomain.domain());
            }
        });

    }

    /**
     * Runs before the PDS read, so a FEED_UNVERIFIED request without a configured UNV domain fails
     * before PDS is queried.
     */
    private void validateReasonCodeAgainstConfig(GoldenRecordReaonCode code, Message msg) throws CodeSystemException {
        if (code != null) {
            if (GoldenRecordReaonCode.FEED_UNVERIFIED.equals(code) && unverifiedDomain == null) {
                throw new CodeSystemException("Unverified NHS Number Domain (UNV) is not configured, but ReasonCode is " + code);
            }

            /*Remove the GoldenRecord reason code from the message*/
            removeGoldenRecordReasonCode(msg);
        }
    }

    /**
     * Clears every reason code of the control act process, not only the golden record one.
     */
    private void removeGoldenRecordReasonCode(Message msg) {
        msg.getControlActProcess().getReasonCode().clear();
    }

    /**
     * recordMatching
     * Compares the source patient with the golden record using the given criteria.
     *
     * @param trans    handler transaction
     * @param source   hl7v3 patient
     * @param golden   pds response
     * @param criteria criteria for comparison
     * @throws SException if a criterion does not match
     */
    private void recordMatching(SusiSoapTransactionInstance trans, Patient source, Patient golden, List<Function<Patient, String>> criteria) throws SException {
        try {
            trans.stl().startPart(this.getClass(), "RecordMatching");
            // Matching is skipped when either patient is null or no criteria are configured. Each
            // criterion must give two non-null values that are equal ignoring case, so gender "m"
            // against "M" passes, while a missing postcode on either side fails. The first failure
            // throws and ends the loop.
            if (source != null && golden != null && criteria.size() > 0) {
                trans.stl().info("comparing " + criteria.size() + " matching fields");
                boolean match = false;
                for (int i = 0; i < criteria.size(); i++) {
                    Function<Patient, String> f = criteria.get(i);
                    String c1 = f.apply(source);
                    String c2 = f.apply(golden);
                    trans.stl().info(String.format("comparing [%s] with [%s]", c1, c2));
                    match = c1 != null && c2 != null && c1.equalsIgnoreCase(c2);
                    trans.stl().info("match=" + match);
                    if (!match) {
                        throw new SException(com.lanbelor.exception.info.SExceptionInfoHl7V3Server.ProcessingFailed, String.format("Failed comparison [%s] with [%s]", c1, c2), trans.location());
                    }
                }
            }
        } finally {
            // Closes the log part opened by startPart even when a comparison throws.
            trans.stl().stopActPart();
        }

    }

}
