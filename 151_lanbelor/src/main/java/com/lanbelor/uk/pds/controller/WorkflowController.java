package com.lanbelor.uk.pds.controller;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.uk.pds.client.SoapClient;
import com.lanbelor.uk.pds.constants.Constants;
import com.lanbelor.uk.pds.extractor.PatientExtractor;
import com.lanbelor.uk.pds.factory.MessageFactory;
import com.lanbelor.uk.pds.factory.OperationOutcomeFactory;
import com.lanbelor.uk.pds.factory.ResponseFactory;

import javax.xml.soap.SOAPMessage;

import org.hl7.fhir.dstu3.model.Patient;

/**
 * Routes one PDS request type to the matching SOAP interaction, after checking that the Patient
 * carries the fields Spine needs.
 */
public class WorkflowController {
	
	private SusiHttpTransactionInstance trans;
	private STL stl;

	/**
	 * Class constructor to initialise transaction instance for use locally.
	 * @param trans
	 */
	public WorkflowController(SusiHttpTransactionInstance trans) {
		this.trans = trans;
		this.stl=trans.stl();
	}
	
	
	/**
	 * Creates appropriate SOAPMessage: SoapClient executes to process: ResponseFactory handles return to DSTU3 response
	 * @param patient
	 * @param type
	 * @param susiResource
	 * @param ctx
	 * @param isXmlAccept
	 * @return
	 * @throws Exception
	 */
	public byte[] run(Patient patient, String type, SusiResource susiResource, FhirContext ctx, boolean isXmlAccept) throws Exception {
		MessageFactory messageFactory = new MessageFactory();
		SoapClient soapClient = new SoapClient();
		ResponseFactory responseFactory = new ResponseFactory();
		SOAPMessage rq=null;
		SOAPMessage rsp=null;
		// A null type throws NullPointerException in the demographics check, because every type
		// comparison calls type.equals.
		stl.info("TYPE: " + type);
		
		// isMinimumDemographics returns true when a required field is missing, so this branch runs
		// only when the minimum is met.
		if(!isMinimumDemographics(patient, type)) {
			if(type.equals(Constants.PDS_REQUESTS.VERIFY.getValue())) {
				//This is a verification request
				rq = messageFactory.verifyNhsNumber(patient, susiResource, stl);
				rsp = soapClient.processSoap(rq, trans, stl);
			}
			
			if(type.equals(Constants.PDS_REQUESTS.GETNHS.getValue())) {
				//This is a getNhsNumberUsingDemographics request
				rq = messageFactory.getNhsNumberUsingDemographics(patient, susiResource, stl);
				rsp = soapClient.processSoap(rq, trans, stl);
			}
			
			// GETPATIENT and PDS share the getPatientDetailsByNhsNumber interaction.
			if(type.equals(Constants.PDS_REQUESTS.GETPATIENT.getValue()) || type.equals(Constants.PDS_REQUESTS.PDS.getValue())) {
				//This is a getPatientDetailsByNhsNumber request
				rq = messageFactory.getPatientDetailsByNhsNumber(patient, susiResource, stl);
				rsp = soapClient.processSoap(rq, trans, stl);
			}
			return responseFactory.readResponse(rsp, ctx, stl, isXmlAccept);
		} else {
			OperationOutcomeFactory operationOutcomeFactory = new OperationOutcomeFactory(ctx, isXmlAccept);
			// Missing demographics give an OperationOutcome body instead of a SOAP call, for
			// example "Minimum demographics not met for [type]". getBytes uses the platform
			// default charset.
			return operationOutcomeFactory.invalidRequestMessage("Minimum demographics not met for " + "[" + type + "]", stl).getBytes();
			
		}
	}
	
	
	/**
	 * Checks if Patient contains mandatory fields (Spine required fields) - returns true if any is null
	 * @param patient
	 * @param type
	 * @return
	 */
	private boolean isMinimumDemographics(Patient patient, String type) {
		stl.debug("Checking minimum demographics for spine request - " + type);
		
		// GETNHS needs birthdate, gender, family name and given name, because no NHS number is
		// available to search by.
		if(type.equals(Constants.PDS_REQUESTS.GETNHS.getValue())) {
			return (
					PatientExtractor.extractBirthdate(patient, stl) == null ||
					PatientExtractor.extractGender(patient, stl) == null ||
					PatientExtractor.extractFamilyName(patient, stl) == null ||
					PatientExtractor.extractGivenName(patient, stl) == null
					);
		} else if(type.equals(Constants.PDS_REQUESTS.GETPATIENT.getValue()) || type.equals(Constants.PDS_REQUESTS.PDS.getValue())) {
			// Lookups by NHS number need only birthdate and NHS number.
			return (
					PatientExtractor.extractBirthdate(patient, stl) == null ||
					PatientExtractor.extractNhs(patient, stl) == null
					);
		} else if(type.equals(Constants.PDS_REQUESTS.VERIFY.getValue())) {
			return (
					PatientExtractor.extractBirthdate(patient, stl) == null ||
					PatientExtractor.extractNhs(patient, stl) == null
					);
		}
		// An unrecognised type is never reported as missing demographics.
		return false;
	}

}
