package com.lanbelor.uk.pds;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.uk.pds.controller.WorkflowController;
import com.lanbelor.uk.pds.fhir.dstu3.extractor.PatientExtractorDSTU3;
import com.lanbelor.uk.pds.standin.PdsStandIn;

import java.nio.charset.StandardCharsets;

import org.hl7.fhir.dstu3.model.Enumerations.AdministrativeGender;
import org.hl7.fhir.dstu3.model.OperationOutcome;
import org.hl7.fhir.dstu3.model.Patient;
import org.junit.jupiter.api.Test;

/**
 * The FHIR Patient read for a PDS request, and the Patient answered from a PDS response through the
 * workflow controller.
 */
class PdsMappingTest {

	/** The NHS number of the first patient the PDS stand-in ships with. */
	private static final String NHS = "9434765919";

	private static final FhirContext CTX = FhirContext.forDstu3();

	@Test
	void extractsTheValuesOfARequestPatient() {
		Patient p = CTX.newJsonParser().parseResource(Patient.class, "{\"resourceType\":\"Patient\",\"identifier\":[{\"system\":\"https://fhir.nhs.uk/Id/nhs-number\",\"value\":\"9434765919\"}],"
				+ "\"name\":[{\"family\":\"Smith\",\"given\":[\"Jane\",\"Anne\"]}],\"gender\":\"female\",\"birthDate\":\"1980-05-01\",\"address\":[{\"postalCode\":\"LS1 6AE\"}]}");
		STL stl = new STL();
		assertEquals("9434765919", PatientExtractorDSTU3.extractNhs(p, stl));
		assertEquals("Jane", PatientExtractorDSTU3.extractGivenName(p, stl));
		assertEquals("Smith", PatientExtractorDSTU3.extractFamilyName(p, stl));
		// The extractor capitalises the gender and drops the date separators, so female becomes
		// Female and 1980-05-01 becomes 19800501.
		assertEquals("Female", PatientExtractorDSTU3.extractGender(p, stl));
		assertEquals("19800501", PatientExtractorDSTU3.extractBirthdate(p, stl));
		assertEquals("LS1 6AE", PatientExtractorDSTU3.extractPostcode(p, stl));
		// only the first identifier counts
		p.getIdentifier().add(0, p.getIdentifierFirstRep().copy().setSystem("urn:oid:1.2.3"));
		// The inserted copy sits at index 0 with a system other than the NHS number system, so
		// extractNhs answers null even though the NHS number still follows at index 1.
		assertNull(PatientExtractorDSTU3.extractNhs(p, stl));
	}

	@Test
	void workflowControllerAnswersThePdsPatient() throws Exception {
		try (PdsStandIn pds = new PdsStandIn().loadShipped()) {
			// The context ID set on this transaction log comes back as the id of the answered
			// Patient, as the first assertion below checks.
			STL stl = new com.lanbelor.translog.soap.STLSoap();
			stl.contextID("ctx-2");
			SusiResourceImpl spine = new SusiResourceImpl("spine");
			spine.setAttribute("endpoint", "http://localhost:" + pds.port() + "/smsp/pds");
			WorkflowController workflow = new WorkflowController(new SusiHttpTransactionInstance(stl, null));
			// The request holds only an NHS number and a birth date parsed from yyyyMMdd;
			// getpatient needs no more, while verify below fails once the birth date is gone.
			Patient rq = new Patient().setBirthDate(new java.text.SimpleDateFormat("yyyyMMdd").parse("19800501"));
			rq.addIdentifier().setSystem("https://fhir.nhs.uk/Id/nhs-number").setValue(NHS);

			Patient patient = CTX.newJsonParser().parseResource(Patient.class, new String(workflow.run(rq, "getpatient", spine, CTX, false), StandardCharsets.UTF_8));
			assertEquals("ctx-2", patient.getIdElement().getIdPart());
			assertEquals(NHS, patient.getIdentifierFirstRep().getValue());
			assertEquals("Mrs Jane Anne Smith", patient.getNameFirstRep().getNameAsSingleString());
			assertEquals(AdministrativeGender.FEMALE, patient.getGender());
			assertEquals("[1 Trevelyan Square, Leeds]", patient.getAddressFirstRep().getLine().toString());

			// no birth date: no PDS request, an OperationOutcome
			OperationOutcome oo = CTX.newJsonParser().parseResource(OperationOutcome.class,
					new String(workflow.run(new Patient().addIdentifier(rq.getIdentifierFirstRep()), "verify", spine, CTX, false), StandardCharsets.UTF_8));
			assertEquals("Minimum demographics not met for [verify]", oo.getIssueFirstRep().getDiagnostics());
		}
	}
}
