/*
 * Asks a PDQ v3 service whether an identifier in a given domain already belongs to a patient.
 * isIdentifierAvailable builds a query id from the identifier and the domain and, for domains
 * other than the portal domain, adds the portal domain as a data source. It reports true when the
 * service returns a patient, or throws DuplicateResourceDectected in that case when the caller
 * asks for it.
 */
package com.lanbelor.susi.user.fhir.registration.provider;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.user.fhir.config.SExceptionInfoUserInfo;
import com.lanbelor.translog.log.msg.STL;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public class PatientChecker
{
	/**
	 * Set once by the constructor. The portal domain must be non-null, because every query
	 * compares against it.
	 */
	private PdqV3ClientResource pdqV3Consumer = null;
	private Domain portalSourceDomain = null;
	
	public PatientChecker(PdqV3ClientResource pdqV3Consumer,
						  Domain portalSourceDomain)
	{
		super();
		this.pdqV3Consumer = pdqV3Consumer;
		this.portalSourceDomain = portalSourceDomain;
	}

	/**
	 * Null identifier or domain fails with IllegalArgumentException. The result is true exactly
	 * when the query returns a patient, and false otherwise.
	 */
	public boolean isIdentifierAvailable(String identifier,
										 Domain domain,
										 Element[] assertions,
										 boolean throwException,
										 STL stl) throws SException
	{
		if (identifier == null)
		{
			throw new IllegalArgumentException("identifier can NOT be NULL!");
		}
		if (domain == null)
		{
			throw new IllegalArgumentException("domain can NOT be NULL!");
		}
		
		// Init
		boolean available = false;
		
		// Create Ids
		stl.info(CommandUtils.currentTime() + ": isIdentifierAvailable: Creating the Identifier to query the PIX!");
		
		// QueryId
		PatIdImpl patientId = new PatIdImpl(identifier,
											domain.domain(),
											null);	
		// The query id carries the identifier and domain with no namespace.
		stl.info(CommandUtils.currentTime() + ": isIdentifierAvailable: Query ID: " + patientId.toString());
		
		// DataSource Ids: only for identifiers outside the portal domain
		List<PatID> dataSourceIDs = null;
		// Domains are compared by their domain() strings. When querying the portal domain itself,
		// dataSourceIDs stays null; for any other domain, such as the SSN domain used by
		// checkInsureeNumberAvailable, the portal domain is added as a data source with no id.
		if (!domain.domain().equals(this.portalSourceDomain.domain()))
		{
			stl.info(CommandUtils.currentTime() + ": isIdentifierAvailable: Adding the Portal Domain as DataSource ID");
			dataSourceIDs = Arrays.asList(new PatID[]{new PatIdImpl(null,
											   	 this.portalSourceDomain.domain(),
											   	 null)});
		}

		stl.info(CommandUtils.currentTime() + ": isIdentifierAvailable: Querying the PIX...");
		Patient patient = this.pdqV3Consumer.queryPdqPatientExists(patientId,
														   		   dataSourceIDs,
														   		   stl,
														   		   assertions,
														   		   PdqV3ClientResource.PDQAlgorithm.QARA,
														   		   null,
														   		   false);
		
		if (patient != null)
		{
			stl.info(CommandUtils.currentTime() + ": isIdentifierAvailable: A Patient was found in the PIX");
			available = true;
		}
		else
		{
			stl.info(CommandUtils.currentTime() + ": isIdentifierAvailable: NO Patient was found in the PIX");
			available = false;
		}
		
		// Throws only when the caller asked for it and a patient was found; otherwise the result
		// is returned.
		if (throwException && available)
		{
			throw new SException(SExceptionInfoUserInfo.DuplicateResourceDectected,
								 domain.display() + " Identifier not available!",
								 domain.domain());
		}
		
		return available;
	}

}
