/*
 * Asks a PDQ V3 service whether a patient already exists for an identifier in a given domain. The
 * checker holds the query client and the portal's own source domain. isIdentifierAvailable builds
 * a patient ID from the identifier and domain, adds the portal domain as a data source when the
 * two domains differ, and runs the query. A found patient makes it return true, or throw
 * AttributeExistsAlready when throwException is set.
 */
package com.lanbelor.susi.registration.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.Arrays;
import java.util.List;

public class PatientChecker {
	
	/*=== Members ======================================================================================================*/
	
	private PdqV3ClientResource pdqV3Consumer = null;
	/**
	 * Must be non-null before isIdentifierAvailable runs, since its domain() is compared with the
	 * queried domain on every call.
	 */
	private Domain portalSourceDomain = null;
	
	/*=== Constructor ==================================================================================================*/
	
	public PatientChecker(PdqV3ClientResource pdqV3Consumer, Domain portalSourceDomain) {
		this.pdqV3Consumer = pdqV3Consumer;
		
		this.portalSourceDomain = portalSourceDomain;
	}
	
	/*=== Check Identifier Available ===================================================================================*/
	
	public boolean isIdentifierAvailable(String identifier, Domain domain, boolean throwException, STL stl)
			throws SException {
		if (identifier == null) {
			throw new IllegalArgumentException("identifier can NOT be NULL!");
		}
		
		if (domain == null) {
			throw new IllegalArgumentException("domain can NOT be NULL!");
		}
		
		boolean available = false;
		
		stl.info(CommandUtils.currentTime()
				+ ": isIdentifierAvailable: Creating the Identifier to query the PIX!");
		
		PatIdImpl patientId = new PatIdImpl(identifier, domain.domain(), null);
		
		stl.info(CommandUtils.currentTime()
				+ ": isIdentifierAvailable: Query ID: " + patientId.toString());
		
		List<PatID> dataSourceIDs = null;
		
		// Add the portal domain as data source when querying a different domain
		if (!domain.domain().equals(portalSourceDomain.domain())) {
			stl.info(CommandUtils.currentTime()
					+ ": isIdentifierAvailable: Adding the Portal Domain as DataSource ID");
			
			dataSourceIDs = Arrays.asList(new PatID[] {new PatIdImpl(null, portalSourceDomain.domain(), null)});
		}
		
		stl.info(CommandUtils.currentTime()
				+ ": isIdentifierAvailable: Querying the PIX...");
		
		Patient patient = pdqV3Consumer.queryPdqPatientExists(patientId, dataSourceIDs, stl, null,
				PdqV3ClientResource.PDQAlgorithm.QARA, null, false);
		
		if (patient != null) {
			stl.info(CommandUtils.currentTime() + ": isIdentifierAvailable: A Patient was found in the PIX");
			
			available = true;
		} else {
			stl.info(CommandUtils.currentTime() + ": isIdentifierAvailable: NO Patient was found in the PIX");
			
			available = false;
		}
		
		// Only a found patient can raise here; with throwException false the caller gets the flag
		// and decides.
		if (throwException && available) {
			throw new SException(SExceptionInfoRegistration.AttributeExistsAlready,
					domain.display() + " Identifier not available!", domain.domain());
		}
		
		return available;
	}
	
}
