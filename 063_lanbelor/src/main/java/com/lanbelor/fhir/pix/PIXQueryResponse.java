/*
 * Turns the result of an ihe-pix operation into flags, identifiers and error objects for
 * PIXFhirConsumer's callers. All state is computed once in the constructor from the returned
 * Parameters and any caught failure, and the getters only read it back. Identifiers and target ids
 * come from ParametersExtractor.
 */
package com.lanbelor.fhir.pix;

import ca.uhn.fhir.rest.server.exceptions.BaseServerResponseException;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.OperationOutcome;
import org.hl7.fhir.r4.model.Parameters;

public class PIXQueryResponse {

	/**
	 * patientFound and hasCrossReferences can only be true while success stays true; success
	 * starts true and only a non-null error clears it.
	 */
	private boolean patientFound = false;
	private boolean hasCrossReferences = false;
	private boolean success = true;
	private Identifier queryID = null;
	private List<Identifier> identifiers = null;
	private List<String> targetIds = null;
	private Parameters response = null;
	/**
	 * Stays empty on success. On a failed query it collects one SException per OperationOutcome
	 * issue, or a single one when there are no issues.
	 */
	private List<SException> errors = new ArrayList<>();
	
	public PIXQueryResponse(final Parameters rsp, final Throwable error, final Identifier queryID, final STL l) throws SException {
		
		// Response, query id and logger are all required; a missing one throws before any field is
		// set.
		if (rsp == null) {
			throw new SException(SExceptionInfoHl7V3Client.PIXQueryResponseIsNull,"PixQueryRspImpl");
		}
		if (queryID == null) {
			throw new SException(SExceptionInfoHl7V3Client.PixQueryIDIsNull,"PixQueryRspImpl");
		}

		if (l == null) {
			throw new IllegalArgumentException("Given STL to use for logging is null");
		}
		
		this.response = rsp;
		
		if (error != null) {
			this.success = false;
			
			// Only a server response exception carrying an OperationOutcome is recorded as issues;
			// any other failure is rethrown wrapped in an SException, with the original as its
			// cause.
			if (error instanceof BaseServerResponseException		
					&& ((BaseServerResponseException)error).getOperationOutcome() instanceof OperationOutcome) {
				
				OperationOutcome operationOutcome = (OperationOutcome)((BaseServerResponseException)error).getOperationOutcome();	
				List<OperationOutcome.OperationOutcomeIssueComponent> ackDetails = operationOutcome.getIssue();
				if (ackDetails != null && ackDetails.size() > 0) {
					for (OperationOutcome.OperationOutcomeIssueComponent ackDetail  : ackDetails) {
						// A not-found issue is only logged at debug level. Each issue, whatever
						// its code, still adds a PatientNotFoundInPIX error tagged with that code.
						if (OperationOutcome.IssueType.NOTFOUND.equals(ackDetail.getCode())) {
							this.patientFound = false;
							if (l.shouldLog().debug()) {
								l.debug("PixQueryRspImpl - query is not success but ACK-DETAIL-CODE= 204 --> this is a 'Patient not found'");
							}
						}
							
						String code = ackDetail.getCode().toCode();
						
						l.notice("PixQueryRspImpl - AcknowledgementDetail code is '"+code+"'");
						
						this.errors.add(new SException(SExceptionInfoHl7V3Client.PatientNotFoundInPIX,"PixQueryRspImpl:"+code));
						
					}
				}else {
					l.notice("PixQueryRspImpl - No OperationOutcome Issue Details found");
					this.errors.add(new SException(SExceptionInfoHl7V3Client.PixQueryAcknowledgmentTypeCodeIsNotSuccesButNoAcknowledgementDetailFound,
							"No OperationOutcome Issue Details found","PixQueryRspImpl"));
				}
			}else {
				throw new SException(SExceptionInfoHl7V3Client.ReceivedThrowableFromPixCLientInResponse,
						error.getMessage(),
						"PixQueryRspImpl",
						error);
			}
			
		}

		this.queryID = queryID;
		this.response = rsp;
		
		this.identifiers = ParametersExtractor.extractIdentifiers(rsp);
		this.targetIds = ParametersExtractor.extractTargetIds(rsp);
		
		// Success alone marks the patient as found, while cross references also need at least one
		// extracted identifier; e.g. two identifiers make patientFound and hasCrossReferences both
		// true.
		if (success) {
			this.patientFound=true; 
			if (identifiers != null && identifiers.size() > 0){
				this.hasCrossReferences=true;
			}
		}else {
			this.patientFound = false;
			this.hasCrossReferences=false;
		}
		l.info("PixQueryRspImpl - is success '"+this.success+"', patientFound '"+this.patientFound +", hasCrossReferences '"+this.hasCrossReferences+"', countIDs '"+identifiers.size()+"'");
	}
	
	public List<Identifier> getIdentifiers() {
		return this.identifiers;
	}
	
	public List<String> getTargetIds() {
		return this.targetIds;
	}
	
	public boolean isSuccess() {
		return this.success;
	}
	
	public boolean patientExists() {
		return this.patientFound;
	}
	
	public boolean hasCrossReferences() {
		return this.hasCrossReferences;
	}
	
	public List<SException> getErrors() {
		return this.errors;
	}
	
	public Identifier getQueryID() {
		return this.queryID;
	}
	
	public Parameters getResponse() {
		return this.response;
	}
}
