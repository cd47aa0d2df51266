package com.lanbelor.uk.pds.base;

import ca.uhn.fhir.rest.server.exceptions.ForbiddenOperationException;

import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.uk.pds.client.SoapClient;
import com.lanbelor.uk.pds.constants.Constants;
import com.lanbelor.uk.pds.factory.MessageFactory;
import com.lanbelor.uk.pds.fhir.dstu3.extractor.PatientExtractorDSTU3;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import jakarta.servlet.http.HttpServletRequest;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.soap.SOAPMessage;

import org.hl7.fhir.dstu3.model.Patient;
import org.jboss.security.vault.SecurityVault;
import org.jboss.security.vault.SecurityVaultException;
import org.jboss.security.vault.SecurityVaultFactory;

/**
 * Calls PDS for one request type: builds the request (MessageFactory) from the values or from a FHIR
 * Patient and sends it to the Spine client's endpoint (SoapClient). For the FHIR server it also checks
 * the caller's JWT and keeps what the audit of the request needs: the caller (subjectId), the outcome
 * and whether to audit at all.
 */
public class PdsClientBase {

	protected boolean shouldAudit = true;
	protected String subjectId = null;
	protected int eventOutcomeIndicatorCode = EventOutcomeIndicatorCodes.NOMINAL_SUCCESS;

	/**
	 * Sends the request of the type (Constants.PDS_REQUESTS); with a patient its values are taken from
	 * the patient instead of the given ones.
	 *
	 * @param susiResource the Spine client configuration
	 * @param dob birth date as yyyyMMdd
	 */
	public SOAPMessage run(String type, String nhs, String given, String family, String dob, String gender, String postcode, Patient patient, SusiResource susiResource,
			STL stl) throws Exception {
		if (patient != null) {
			nhs = PatientExtractorDSTU3.extractNhs(patient, stl);
			dob = PatientExtractorDSTU3.extractBirthdate(patient, stl);
			family = PatientExtractorDSTU3.extractFamilyName(patient, stl);
			given = patient.hasName() && patient.getNameFirstRep().hasGiven() ? PatientExtractorDSTU3.extractGivenName(patient, stl) : null;
			gender = PatientExtractorDSTU3.extractGender(patient, stl);
			postcode = PatientExtractorDSTU3.extractPostcode(patient, stl);
		}
		MessageFactory messageFactory = new MessageFactory();
		SOAPMessage rq;
		if (type.equals(Constants.PDS_REQUESTS.VERIFY.getValue())) rq = messageFactory.verifyNhsNumber(nhs, given, family, dob, susiResource, stl);
		else if (type.equals(Constants.PDS_REQUESTS.GETNHS.getValue())) rq = messageFactory.getNhsNumberUsingDemographics(given, family, dob, gender, postcode, susiResource, stl);
		else if (type.equals(Constants.PDS_REQUESTS.GETPATIENT.getValue()) || type.equals(Constants.PDS_REQUESTS.PDS.getValue()))
			rq = messageFactory.getPatientDetailsByNhsNumber(nhs, given, family, dob, susiResource, stl);
		else throw new IllegalArgumentException("unknown PDS request type " + type);
		return new SoapClient().processSoap(rq, stl);
	}

	/**
	 * @param clients the clients configuration (its child Constants.SUSI_CONFIG.SPINECLIENTCFG is used)
	 */
	public SOAPMessage getPatientDetailsByNhs(String nhs, String given, String family, String dob, SusiResource clients, STL stl) throws Exception {
		return run(Constants.PDS_REQUESTS.GETPATIENT.getValue(), nhs, given, family, dob, null, null, null, spineCfg(clients), stl);
	}

	public SOAPMessage getNhs(String given, String family, String dob, String gender, String postcode, SusiResource clients, STL stl) throws Exception {
		return run(Constants.PDS_REQUESTS.GETNHS.getValue(), null, given, family, dob, gender, postcode, null, spineCfg(clients), stl);
	}

	public SOAPMessage verifyNhs(String nhs, String given, String family, String dob, SusiResource clients, STL stl) throws Exception {
		return run(Constants.PDS_REQUESTS.VERIFY.getValue(), nhs, given, family, dob, null, null, null, spineCfg(clients), stl);
	}

	private static SusiResource spineCfg(SusiResource clients) throws CodeSystemException {
		return clients.filter().resource(Constants.SUSI_CONFIG.SPINECLIENTCFG.getValue());
	}

	/**
	 * Checks the HS256 JWT of the Authorization header ("Bearer ...") with the key of the requesting
	 * system (header RequestingSystem, a child of the JWT configuration naming its vault block and
	 * attribute; the test key when the JWT configuration's isTest is true); it must carry the claim
	 * SubjectID. Starts the audit state of the request; a token that does not verify is not audited.
	 *
	 * @throws ForbiddenOperationException when the request is not authorised
	 */
	public void isAuthorised(HttpServletRequest theRequest, SusiResource jwtCfg, STL log) throws ForbiddenOperationException {
		shouldAudit = true;
		subjectId = null;
		eventOutcomeIndicatorCode = EventOutcomeIndicatorCodes.NOMINAL_SUCCESS;

		String authHeader = theRequest.getHeader("Authorization");
		if (authHeader == null) {
			eventOutcomeIndicatorCode = 12;
			throw new ForbiddenOperationException("No Token provided in HTTP header!");
		}
		String token = authHeader.replace("Bearer ", "").replace("bearer ", "").trim();
		Claims claims;
		try {
			SusiResource keyCfg = jwtCfg.filter().resource(theRequest.getHeader("RequestingSystem"));
			String key = jwtCfg.getAttrValBool("isTest", false) ? "secretkey" : keyFromVault(keyCfg, log);
			claims = Jwts.parser().setSigningKey(new SecretKeySpec(key.getBytes(), SignatureAlgorithm.HS256.getJcaName())).parseClaimsJws(token).getBody();
		} catch (Exception e) {
			log.error("HTTP 403 - " + e.getMessage());
			log.addException(STLLevel.ERROR, new STLException(e));
			eventOutcomeIndicatorCode = 12;
			shouldAudit = false;
			throw new ForbiddenOperationException(e.getMessage());
		}
		log.addContent(STLLevel.INFO, new STLContentObjToString(claims, "JWT"));
		if (claims == null || claims.isEmpty()) {
			eventOutcomeIndicatorCode = 12;
			throw new ForbiddenOperationException("Claims are empty");
		}
		Object subjectClaim = claims.get("SubjectID");
		subjectId = subjectClaim != null ? subjectClaim.toString() : null;
		if (subjectId == null) {
			eventOutcomeIndicatorCode = 12;
			throw new ForbiddenOperationException("No SubjectID claim found in JWT - please provide this claim for auditing!");
		}
		log.info(subjectId);
	}

	private static String keyFromVault(SusiResource keyCfg, STL log) throws SecurityVaultException {
		String vaultBlock = keyCfg.getAttrVal("vaultBlock");
		String attributeName = keyCfg.getAttrVal("vaultAttribute");
		log.info("VaultBlock: " + vaultBlock + " - VaultAttribute: " + attributeName);
		SecurityVault vault = SecurityVaultFactory.get();
		if (!vault.isInitialized()) throw new SecurityVaultException("no vault initialised - check standalone!");
		if (!vault.exists(vaultBlock, attributeName)) throw new SecurityVaultException("Could not obtain value from vault");
		return String.valueOf(vault.retrieve(vaultBlock, attributeName, new byte[] {'1'}));
	}
}
