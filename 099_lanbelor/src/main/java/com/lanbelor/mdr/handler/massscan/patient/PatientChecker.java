/*
 * Resolves an archive patient against the PDQ and PIX services and returns the matching PIX
 * patient as PatientData. check is the entry point. It calls checkPatient, which tries up to three
 * PDQ queries in turn (by PID, by SVNR with birth time, then by demographics), can feed a missing
 * patient to the PIX and query it again, and throws when nothing is found. Each query goes through
 * queryPatient, which narrows several hits down to the one carrying an ID in the organization's
 * source domain. If the found patient has no ID in the XDS domain, feedXdsId adds a new one and
 * sends a revision to the PIX.
 */
package com.lanbelor.mdr.handler.massscan.patient;

import static com.lanbelor.hl7v3.util.CommandUtils.currentTime;
import static com.lanbelor.mdr.handler.massscan.MassScanUtils.reSerializeAssertion;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.id.Hl7PatIDCreator;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PatientId;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.mdr.handler.massscan.SExceptionInfoMassScan;
import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.PatientCheckerConfiguration;
import com.lanbelor.susi.hl7.client.ResponseParser;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLPart;
import com.lanbelor.translog.soap.STLSoap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.Marshaller;

public class PatientChecker {
    /**
     * Supplies the PDQ and PIX clients, the SVNR and link-group domains, and the flags that turn
     * query strategies, patient insertion and content checking on or off.
     */
    private PatientCheckerConfiguration configuration = null;

    public PatientChecker(PatientCheckerConfiguration configuration) {
	this.configuration = configuration;
    }

    /***
     * Checks an archive patient against the PIX and, if the found patient has no XDS ID,
     * creates a new one and feeds it back to the PIX
     */
    public PatientData check(PatientData patient, WrappedSAMLAssertion assertion,
	    OrganizationConfiguration organizationConfiguration, STLSoap stl) {
	PatientData ret = null;

	Exception exception = null;

	// Exceptions from the lookup or the XDS feed are caught here, so these failures reach the
	// caller as a PatientData with error status rather than as an exception.
	try {
	    Patient pdqResponse = checkPatient(patient, assertion, organizationConfiguration, stl);

	    if (pdqResponse != null) {
		// Each grouped ID root is compared with the XDS domain. An ID with a null root never
		// matches, so it counts as having no XDS ID.
		List<II> iis = PatientExtractor.extractGroupedIDs(pdqResponse);

		// If the retrieved patient already has an XDS ID, we just return it.
		// If it DOES NOT, then we need to generate one for it!
		if (!iis.stream().anyMatch(x -> organizationConfiguration.getXdsDomain().domain().equals(x.getRoot()))) {
		    stl.info(currentTime() + ": NO XDS-ID found for Selected Patient, Feeding an XDS-ID");
		    // The revised patient replaces the PDQ result, so the PatientData built below carries
		    // the newly fed XDS ID.
		    pdqResponse = feedXdsId(pdqResponse, assertion, organizationConfiguration, stl);
		}

		// On success a new PatientData is built from the PIX patient, and the archive patient
		// passed in is left unchanged.
		ret = PatientData.fromPatient(pdqResponse, organizationConfiguration, configuration.getSvnrDomain());
		ret.setVerificationStatus(VerificationStatus.PATIENT_CHECK_SUCCESS);

	    }
	} catch (Exception e1) {
	    exception = e1;
	}

	if (ret == null) {
	    // The check failed: return the archive patient marked as failed, with the cause attached
	    ret = patient;
	    // The caller's own object is changed and returned here, so its status and last exception
	    // are updated in place.
	    ret.setVerificationStatus(VerificationStatus.PATIENT_CHECK_ERROR);
	    if (exception == null) {
		// This is reached when no patient was produced and no exception was recorded, so a generic
		// check failure is attached instead of a null cause.
		exception = new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_CHECK_PATIENT,
			"Patient Could Not Be checked!", "PatientCheck");
	    }

	    ret.setLastException(exception);
	}

	return ret;
    }

    /***
     * Checks a patient in the PIX
     */
    public Patient checkPatient(PatientData patient, WrappedSAMLAssertion assertion,
	    OrganizationConfiguration organizationConfiguration, STLSoap stl) throws SException {
	Patient ret = null;
	// Holds the log part that is currently open. It is reset to null after each stopPart, so the
	// finally block closes only a part left open by an exception.
	STLPart stlPart = null;

	try {

	    Patient queryPatient = null;

	    // Strategy 1 runs only when the archive patient has a PID. Without one, the search starts
	    // at strategy 2 or goes straight to insertion.
	    if (patient.getPid() != null) {
		stlPart = stl.startPart("PatientChecker", "queryPatientByPID");
		stl.info(currentTime() + ": Trying stategy 1:");
		stl.info(currentTime() + ": Creating Query Patient by PID");
		// Queried via the source domain, or via the Linkgroup domain if the
		// Linkgroup based query is enabled

		String queryDomain = organizationConfiguration.getSourceDomain().domain();
		if (configuration.isLinkgroupBasedQuery()) {
		    stl.info(currentTime() + ": LinkGroupBasedQuery enabled, using Linkgroup Domain for Query");
		    queryDomain = configuration.getLinkgroupDomain().domain();
		}

		stl.info(currentTime() + ": Query Domain: " + queryDomain);

		// The query filter carries only the PID in the chosen domain. Every demographic argument
		// is null, so createPatient adds no name, birth time or gender.
		queryPatient = createPatient(patient.getPid(), queryDomain, null, null, null, null, null, null, null);

		stl.info(currentTime() + ": Querying by PID");
		// queryPatient returns null only for zero hits. Any exception it throws (several local
		// matches, no local match, or a transport failure) leaves checkPatient at once and skips
		// the remaining strategies.
		ret = queryPatient(queryPatient, patient, organizationConfiguration, assertion, stl,
			configuration.isCompareArchiveToPDQPatient());

		stl.info(currentTime() + ": Patient " + (ret == null ? "NOT" : "") + " Found using PID");

		stl.stopPart(stlPart);
		stlPart = null;
	    }

	    // Strategies 2 and 3 run only when the thorough-query flag is set and strategy 1 found
	    // nothing or was skipped.
	    if (ret == null && configuration.isThoroughPatientQuery()) {
		stl.info(currentTime() + ": Patient NOT found, Trying stategy 2:");

		// The SVNR query needs both SVNR and birth time. If either is missing, it is skipped and
		// the demographic query runs directly.
		if (patient.getSvnr() != null && patient.getBirthTime() != null) {
		    stlPart = stl.startPart("PatientChecker", "queryPatientBySVNR");

		    stl.info(currentTime() + ": Creating Query Patient by SVNR");

		    queryPatient = createPatient(null, null, patient.getSvnr(), configuration.getSvnrDomain().domain(),
			    null, null, null, patient.getBirthTime(), patient.getGender());

		    stl.info(currentTime() + ": Querying by SVNR");
		    ret = queryPatient(queryPatient, patient, organizationConfiguration, assertion, stl,
			    configuration.isCompareArchiveToPDQPatient());
		    stl.info(currentTime() + ": Patient " + (ret == null ? "NOT" : "") + " Found using SVNR");

		    stl.stopPart(stlPart);
		    stlPart = null;
		}

		if (ret == null) {
		    stl.info(currentTime() + ": Patient NOT found, Trying stategy 3:");

		    stlPart = stl.startPart("PatientChecker", "queryPatientByDemographics");

		    stl.info(currentTime() + ": Creating Query Patient by Demographics");
		    // Names, birth name, birth time and gender are passed as they are, and createPatient
		    // leaves any null value out of the filter.
		    queryPatient = createPatient(null, null, null, null, patient.getFamilyName(), patient.getGivenName(),
			    patient.getBirthName(), patient.getBirthTime(), patient.getGender());

		    stl.info(currentTime() + ": Querying by Demographics");
		    ret = queryPatient(queryPatient, patient, organizationConfiguration, assertion, stl,
			    configuration.isCompareArchiveToPDQPatient());
		    stl.info(currentTime() + ": Patient " + (ret == null ? "NOT" : "") + " Found using Demographics");

		    stl.stopPart(stlPart);
		    stlPart = null;
		}
	    }

	    // Insertion is reached only when every enabled strategy returned null. It builds the full
	    // patient from all archive fields, using the source and SVNR domains.
	    if (ret == null && configuration.isInsertPatientNotExisting()) {
		stlPart = stl.startPart("PatientChecker", "InsertPatient");

		stl.info(currentTime() + ": Feeding the Patient to the PIX");
		ret = createPatient(patient.getPid(), organizationConfiguration.getSourceDomain().domain(),
			patient.getSvnr(), configuration.getSvnrDomain().domain(), patient.getFamilyName(),
			patient.getGivenName(), patient.getBirthName(), patient.getBirthTime(), patient.getGender());
		// The cast relies on RecordAddedPatientCreator producing a PRPAMT201301UV02Patient, which
		// is the type recordAdded is called with.
		configuration.getPixClient().recordAdded((PRPAMT201301UV02Patient) ret, null,
			reSerializeAssertion(assertion), stl);
		stl.info(currentTime() + ": Patient Fed Successfully to the PIX");

		stl.info(currentTime() + ": Creating Query Patient by PID");
		// After the feed, the patient is read back through PDQ. When a PID exists it queries by
		// that PID in the source domain; otherwise it uses the fed patient itself, with SVNR and
		// demographics, as the filter. Unlike strategy 1, this ignores the link-group setting.
		queryPatient = patient.getPid() != null
			? createPatient(patient.getPid(), organizationConfiguration.getSourceDomain().domain(), null,
				null, null, null, null, null, null)
			: ret;

		stl.info(currentTime() + ": Querying by PID");
		ret = queryPatient(queryPatient, patient, organizationConfiguration, assertion, stl,
			configuration.isCompareArchiveToPDQPatient());

		stl.info(currentTime() + ": Patient " + (ret == null ? "NOT" : "") + " Found using PID");

		stl.stopPart(stlPart);
		stlPart = null;
	    }

	    // Null here means no strategy matched and either insertion was off or its read-back found
	    // nothing, so a not-found error is raised for check to record.
	    if (ret == null) {
		throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_FIND_PATIENT, "Patient Could Not Be Found",
			"PdqQueryRspImpl");

	    }
	} finally {
	    // Closes a log part left open when a query or feed threw between startPart and stopPart.
	    if (stlPart != null) {
		stl.stopPart(stlPart);
	    }

	}
	return ret;
    }

    /**
     * Runs one PDQ find-candidates query with the given filter and picks at most one patient from
     * the response. checkContent is passed on to checkPatientContent for the chosen hit.
     */
    private Patient queryPatient(Patient queryPatient, PatientData patient,
	    OrganizationConfiguration organizationConfiguration, WrappedSAMLAssertion assertion, STL stl,
	    boolean checkContent) throws SException {

	Patient ret = null;

	PdqV3Consumer pdqConsumer = null;

	PRPAIN201306UV02 response;

	try {
	    // A new consumer is created for every query, with the assertion serialized again each
	    // time. Any failure during setup is wrapped as a consumer-creation error.
	    pdqConsumer = configuration.getPdqClient().createConsumer(stl, reSerializeAssertion(assertion));

	    pdqConsumer.setPatientFilter(queryPatient);
	    response = null;
	} catch (Exception e) {
	    throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_CREATE_PDQ_CONSUMER, e.getMessage(),
		    "PdqQueryRspImpl");
	}

	try {
	    // The query is parsed from the filter and sent in one step. Failures become a query error
	    // carrying the original message.
	    response = pdqConsumer.findCandidatesQuerySend(pdqConsumer.findCandidatesQueryParse());
	} catch (Exception e) {
	    throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_PERFORM_PDQ_QUERY, e.getMessage(),
		    "PdqQueryRspImpl");
	}

	if (response == null) {
	    throw new SException(SExceptionInfoMassScan.MSC_EMPTY_PDQ_QUERY, "", "PdqQueryRspImpl");
	}
	stl.info(currentTime() + ": Consumer called Successfully, parsing the response");

	// A false result from parseResponse is treated as a failed query rather than as zero hits.
	if (!ResponseParser.parseResponse(response, stl)) {
	    throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_PERFORM_PDQ_QUERY, "Could not Retrieve Patient!",
		    "PdqQueryRspImpl");
	}

	int count = FindCandidatesResponseExtractor.countPatient(response);

	stl.info(currentTime() + ": Query successfully performed, parsing respoonse");
	// Zero hits returns null so the caller can try its next strategy.
	if (count == 0) {
	    stl.info(currentTime() + ": No Patient Found");
	} else if (count == 1) {
	    ret = FindCandidatesResponseExtractor.extractPatient(response, 0);
	    checkPatientContent(checkContent, ret, patient, organizationConfiguration, stl);
	} else if (count > 1) {

	    // Keep only the patients having an ID in the local source domain
	    List<Patient> localPatients = new ArrayList<>();
	    for (int i = 0; i < count; i++) {
		Patient pat = FindCandidatesResponseExtractor.extractPatient(response, i);

		// An ID with a null root is skipped explicitly, so it never counts as local.
		List<II> iis = PatientExtractor.extractGroupedIDs(pat);
		if (iis.stream().anyMatch(y -> y.getRoot() != null
			&& y.getRoot().equals(organizationConfiguration.getSourceDomain().domain()))) {
		    localPatients.add(pat);
		}
	    }

	    // Example: with three candidates where only the second has an ID rooted in the source
	    // domain, that one is returned. Two such candidates raise MultipleMatchException, and none
	    // raises a no-local-patient error.
	    if (localPatients.size() == 1) {
		ret = localPatients.get(0);
		checkPatientContent(checkContent, ret, patient, organizationConfiguration, stl);
	    } else if (localPatients.size() == 0) {
		throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_FIND_LOCAL_PATIENT,
			"No Local Patient Found!", "PdqQueryRspImpl");
	    } else if (localPatients.size() > 1) {
		// Every local candidate is converted to PatientData and carried by the exception, so the
		// caller can report the competing matches.
		throw new MultipleMatchException("More Than ONE Patient Found!",
			localPatients.stream().map(x -> PatientData.fromPatient(x, organizationConfiguration,
				configuration.getSvnrDomain())).collect(Collectors.toList()));
	    }

	}

	return ret;
    }

    private void checkPatientContent(boolean checkContent, Patient pixPatient, PatientData archivePatient,
	    OrganizationConfiguration organizationConfiguration, STL stl) throws SException {
	if (checkContent) {
	    boolean equal = true;

	    stl.info(currentTime() + ": ONE Patient Found, checking demographics");

	    // No demographic fields are compared, so the patient is always taken as equal
	    PatientData.fromPatient(pixPatient, organizationConfiguration, configuration.getSvnrDomain());

	    if (!equal) {
		stl.info(currentTime() + ": Returned Patient is NOT the same as the queried one.");
		throw new SException(SExceptionInfoMassScan.MSC_PDQ_RESPONSE_PATIENT_MISMATCH,
			"Returned Patient is NOT the same as the queried one!", "PdqQueryRspImpl");
	    }

	} else {
	    stl.info(currentTime() + ": ONE Patient Found, Returning Patient");
	}

    }

    /**
     * Copies the PDQ patient into a PRPAMT201302UV02Patient, appends a newly generated XDS ID and
     * sends the revision to the PIX. The copy, not the argument, is returned and carries the new
     * ID.
     */
    private Patient feedXdsId(Patient patient, WrappedSAMLAssertion assertion,
	    OrganizationConfiguration organizationConfiguration, STLSoap stl) throws Exception {
	stl.info(currentTime() + ": XDS-ID is NULL generating ONE");
	// The marshaller must match the runtime type of the source patient, while unmarshalling always
	// targets PRPAMT201302UV02Patient, the type recordRevised is called with.
	Marshaller marshaller = patient instanceof PRPAMT201301UV02Patient
		? MarshallerProvider.getPixManagerMarshaller()
		: MarshallerProvider.getPdqSupplierMarshaller();

	Patient ret = (Patient) MarshallingUtils.convert(patient, marshaller,
		MarshallerProvider.getPixManagerUnmarshaller(), PRPAMT201302UV02Patient.class);

	// The new ID is rooted in the organization's XDS domain and named by its namespace. Its
	// extension comes from Hl7PatIDCreator, which is given the pattern string as it stands.
	II xdsId = IdentifierCreator.createIdentifier(organizationConfiguration.getXdsDomain().domain(),
		Hl7PatIDCreator.instance().createNewPatID("HEXTIME,XDS.,2,15"),
		organizationConfiguration.getXdsDomain().nameSpace(), PRPAMT201302UV02PatientId.class);

	// Logs the ID as the extension, the assigning authority name (empty when null), then "^^^&",
	// the root domain and "&ISO".
	stl.info(currentTime() + ": XDS-ID: [" + xdsId.getExtension()
		+ (xdsId.getAssigningAuthorityName() != null ? xdsId.getAssigningAuthorityName() : "")
		+ "^^^&" + xdsId.getRoot() + "&ISO]");

	((PRPAMT201302UV02Patient) ret).getId().add((PRPAMT201302UV02PatientId) xdsId);

	stl.info(currentTime() + ": Updating the PIXManager with the new XDS-ID");
	configuration.getPixClient()
	.recordRevised((PRPAMT201302UV02Patient) ret, null, reSerializeAssertion(assertion), stl);

	stl.info(currentTime() + ": Patient Successfully Updated in the PIX Manager");

	return ret;
    }

    /**
     * Builds an HL7 v3 patient from any subset of fields. Each null argument is skipped, a PID is
     * paired with sourceDomain and an SVNR with svnrDomain. For example, passing only a PID and a
     * domain yields a patient with one identifier and no name, birth time or gender.
     */
    private static Patient createPatient(String pid, String sourceDomain, String svnr, String svnrDomain,
	    String familyName, String givenName, String birthName, String birthTime, String gender) {
	RecordAddedPatientCreator creator = new RecordAddedPatientCreator();

	if (pid != null) {
	    creator.addPatientId(pid, sourceDomain, null);
	}

	if (svnr != null) {
	    creator.addPatientId(svnr, svnrDomain, null);
	}

	// One name entry is added if either the family or the given name is present, so a missing part
	// is passed through as null.
	if (familyName != null || givenName != null) {
	    creator.addPersonName(familyName, givenName, null, null);
	}

	// The birth name goes into a separate name entry with use code B, which
	// PatientData.fromPatient reads back as the birth name.
	if (birthName != null) {
	    creator.addPersonName(NameCreator.createName(birthName, null, null, null,
		    Arrays.asList("B"), PN.class));
	}

	if (birthTime != null) {
	    creator.setPersonBirthTime(birthTime);
	}

	if (gender != null) {
	    creator.setPersonAdministrativeGender(gender);
	}

	return creator.getPatient();
    }

}
