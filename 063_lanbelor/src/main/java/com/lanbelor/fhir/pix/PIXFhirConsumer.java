/*
 * Acts as the client side of patient identifier cross-referencing over FHIR R4. It queries the
 * identifiers linked to one source identifier, feeds patients by conditional update or delete,
 * merges a donor into a survivor and posts transaction bundles. Query results are wrapped in
 * PIXQueryResponse, while feed outcomes are checked by OutcomeParser. Each overload without a
 * TokenHolder passes null to its token-taking sibling, and every request gets its client from
 * FhirConsumer.createClient.
 */
package com.lanbelor.fhir.pix;

import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.IDeleteWithQueryTyped;
import ca.uhn.fhir.rest.gclient.ITransaction;
import ca.uhn.fhir.rest.gclient.IUpdateWithQueryTyped;
import ca.uhn.fhir.rest.gclient.TokenClientParam;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.fhir.FhirConsumer;
import com.lanbelor.fhir.audit.PIXQueryAuditCreator;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.fhir.client.TokenHolder;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.hl7v3.audit.creator.AuditUtils;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.net.URL;
import java.util.List;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.OperationOutcome;
import org.hl7.fhir.r4.model.Parameters;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.StringType;

public class PIXFhirConsumer extends FhirConsumer {
	
	public PIXFhirConsumer(final FhirClient fhirClient) throws Exception {
		super(fhirClient);
	}
	
	public PIXFhirConsumer(final WSE endpoint) throws Exception  {
		super(endpoint);
	}

	public PIXFhirConsumer(URL endpoint) {
		super(endpoint);
	}

	/**
	 * Token-less form; the token-taking overload does the work.
	 */
	public PIXQueryResponse queryFoParameters(final Identifier id, final String returnedDomain, final STL l) throws Exception {
		return this.queryFoParameters(id, returnedDomain, null, l);
	}

	/**
	 * Runs the ihe-pix operation on the Patient type as an HTTP GET. The result, or the caught
	 * failure, is always wrapped in a PIXQueryResponse instead of being thrown; only a null id
	 * throws here.
	 */
	public PIXQueryResponse queryFoParameters(
			final Identifier id, 
			final String returnedDomain,
			final TokenHolder token,final STL l) throws Exception {

		PIXQueryResponse ret = null;
		
		if (id == null) {
			throw new IllegalArgumentException("Input Identifier can not be null");
		}
		
		Parameters parameters = null;
		Throwable error = null;
		
		final long start = System.currentTimeMillis();
		
		try {
		
			IGenericClient iclient = this.createClient(l, token);
			Parameters inParams = new Parameters();
			// The source identifier is flattened to system|value; e.g. system urn:x with value 42
			// gives urn:x|42.
			inParams.addParameter().setName("sourceIdentifier").setValue(new StringType(id.getSystem() + "|" + id.getValue()));
			
			// Without returnedDomain no targetSystem parameter is sent.
			if (returnedDomain != null) {
				inParams.addParameter().setName("targetSystem").setValue(new StringType(returnedDomain));
			}
			
			parameters = iclient.operation().onType(Patient.class).named("ihe-pix").withParameters(inParams).useHttpGet().execute();
			
			// Auditing runs only when the operation returned, and its duration counts from before
			// client creation.
			if (auditEnabled) {
				AuditUtils.sendAudits(
						(new PIXQueryAuditCreator(
								this.getAuditConfiguration().getAuditSourceIdentifier(), 
								this.endpoint, 
								exchangedHttpHeaders, 
								true, 
								parameters)).getAudits(System.currentTimeMillis() - start), 
								this.getAuditConfiguration().getAuditRepositoryConfiguration()
						);	
			}
			
			l.addContent(STLLevel.INFO, new STLContentString(this.ctx.newParser().encodeResourceToString(parameters), "response"));
		
		}catch (Throwable e) {
			l.error("An error occured when executing the PIX Query", e);
			
			error = e;		
		}
		
		ret = new PIXQueryResponse(parameters, error, id, l);
		
		return ret;
	}
	
	public List<Identifier> queryForIdentifiers(final Identifier id, final String returnedDomain, final STL l)  throws Exception {
		return this.queryForIdentifiers(id, returnedDomain, null, l);
	}
	
	public List<Identifier> queryForIdentifiers(
			final Identifier id, 
			final String returnedDomain,
			final TokenHolder token,
			final STL l) throws Exception {

		PIXQueryResponse response = this.queryFoParameters(id, returnedDomain, token, l);
		
		// Returns null rather than an empty list when the query did not succeed.
		return response.isSuccess() ? response.getIdentifiers() : null;
	}
	
	public Patient feedPatient(final Patient patient, final boolean isDelete, final STL l) throws Exception {
		return this.feedPatient(patient, isDelete, null, l);
	}
	
	/**
	 * Sends the feed, then throws a plain Exception naming the issue type if OutcomeParser found
	 * any error or fatal issue. Otherwise it returns the Patient carried by the outcome, or null
	 * when the outcome carries no Patient.
	 */
	public Patient feedPatient(final Patient patient, final boolean isDelete, final TokenHolder token, final STL l) throws Exception {
				
		Patient ret = null;
		final MethodOutcome outcome = sendFeed(patient, isDelete, token, l);
		
		
		final OutcomeParser parser = new OutcomeParser(l);
		
		final OperationOutcome.IssueType issueType = parser.extractIssueType(outcome);
		
		if (issueType != null) {
			throw new Exception("Operation failed with Issue Type: " + issueType);
		}
		
		if (outcome.getResource() != null && outcome.getResource() instanceof Patient) {
			ret = (Patient) outcome.getResource();
		}
		
		return ret;
	}
	
	public MethodOutcome sendFeed(final Patient patient, final boolean isDelete, final STL l) throws Exception {
		return this.sendFeed(patient, isDelete, null, l);
	}
	
	/**
	 * Feeds one patient as a conditional request keyed on a single identifier token. isDelete
	 * sends a conditional delete; otherwise a conditional update sends the whole patient. The
	 * patient must have at least one identifier.
	 */
	public MethodOutcome sendFeed(
			final Patient patient, final boolean isDelete, final TokenHolder token,final STL l) throws Exception {
		
		if (patient == null || !patient.hasIdentifier()) {
			throw new IllegalArgumentException("Patient or Patient.identifier can not be NULL or EMPTY!");
		}
		
		MethodOutcome ret = null;
		
		//prefer the official identifier, otherwise use the first one
		Identifier patientIdentifier = patient.getIdentifier().stream()
				.filter(x -> Identifier.IdentifierUse.OFFICIAL.equals(x.getUse()))
				.findFirst()
				.orElse(patient.getIdentifierFirstRep())
				;
		
		// Only this identifier selects the target, so the patient's other identifiers never affect
		// which record is updated or deleted.
		ICriterion<TokenClientParam> condition = Patient.IDENTIFIER.exactly().systemAndIdentifier(
				patientIdentifier.getSystem(), 
				patientIdentifier.getValue()
				);
		
		IGenericClient iclient = this.createClient(l, token);
		
		if (isDelete) {
			
			final IDeleteWithQueryTyped delete = iclient.delete().resourceConditionalByType(Patient.class).where(condition);			
			ret = (MethodOutcome) delete.execute();
			
		}else {
			
			final IUpdateWithQueryTyped update = iclient.update().resource(patient).conditional().where(condition);
			ret = (MethodOutcome) update.execute();
		}
		
		return ret;
	}
	
	/**
	 * Merges by identifiers alone, with no donor name and no token.
	 */
	public MethodOutcome mergePatients(final Identifier survivorIdentifier, final Identifier donorIdentifier, final STL l) throws Exception  {
		return this.mergePatients(survivorIdentifier, donorIdentifier, null, null, l);
	}
	
	/**
	 * Picks each patient's identifier with use USUAL, else its first identifier, and carries the
	 * donor's first name; neither patient may be null.
	 */
	public MethodOutcome mergePatients(final Patient survivorPatient, final Patient donorPatient, final TokenHolder token, final STL l) throws Exception {
		
		final Identifier survivorIdentifier = survivorPatient.getIdentifier()
				.stream()
				.filter(x -> Identifier.IdentifierUse.USUAL.equals(x.getUse()))
				.findAny()
				.orElse(survivorPatient.getIdentifierFirstRep());
				;
				
		final Identifier donorIdentifier = donorPatient.getIdentifier()
				.stream()
				.filter(x -> Identifier.IdentifierUse.USUAL.equals(x.getUse()))
				.findAny()
				.orElse(donorPatient.getIdentifierFirstRep());
				;

		return this.mergePatients(survivorIdentifier, donorIdentifier, donorPatient.getNameFirstRep(), token, l);
	}
	
	/**
	 * Builds a donor Patient linked by REPLACEDBY to a reference holding only the survivor
	 * identifier, then feeds it as a conditional update keyed on the donor identifier. If
	 * donorIdentifier is null, the built patient has no identifier and sendFeed rejects it.
	 */
	public MethodOutcome mergePatients(final Identifier survivorIdentifier, final Identifier donorIdentifier, final HumanName donorName, final TokenHolder token, final STL l) throws Exception {
		
		//structure a patient for the donor
		Patient patient = new Patient();
		
		if (donorIdentifier != null) {
			patient.addIdentifier(donorIdentifier);
		}
		
		if (donorName != null) {
			patient.addName(donorName);
		}

		if (survivorIdentifier != null) {
			Reference survivorReference = new Reference();
			survivorReference.setIdentifier(survivorIdentifier);
			patient.addLink()	
				.setType(Patient.LinkType.REPLACEDBY)
				.setOther(survivorReference)
				;
		}
		
		// isDelete is false: a merge is an update of the donor record, not a delete.
		return this.sendFeed(patient, false, token, l);	
	}
	
	public Bundle sendFeed(final Bundle feed, final STL l) throws Exception {
		return this.sendFeed(feed, null, l);
	}
	
	/**
	 * Posts the bundle unchanged as a FHIR transaction and returns the server's response bundle;
	 * no outcome parsing or audit happens here.
	 */
	public Bundle sendFeed(final Bundle feed, final TokenHolder token,final STL l) throws Exception {
		
		IGenericClient iclient = this.createClient(l, token);
		ITransaction transaction = iclient.transaction();
		return transaction.withBundle(feed).execute();
	}
	
	/**
	 * Runs a single identifier query against a fixed endpoint, logging through STLSysOut, and
	 * prints the stack trace of any exception.
	 */
	public static void main(String[] args) {
		try {

			PIXFhirConsumer feeder = new PIXFhirConsumer(new URL("http://demo.example:8081/SpiritPIXFhir/r4"));
			STL l = new STLSysOut();			
			
			feeder.queryForIdentifiers(IdentifierCreator.createIdentifier("urn:oid:1.3.6.1.4.1.21367.13.20.2000", "HEGREEN-993"), null, l);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
