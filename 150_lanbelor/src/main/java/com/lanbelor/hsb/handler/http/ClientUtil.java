/*
 * Helpers for handlers that talk to other systems: one maps an organisation id to a configured
 * domain through the facility mapping scheme set, the other runs a FHIR patient search by
 * identifier and accepts only exactly one Patient in the reply. Both report failure by throwing;
 * the domain lookup otherwise returns whatever Domains.domain gives back.
 */
package com.lanbelor.hsb.handler.http;

import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.gclient.TokenClientParam;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemItemNotFoundException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.util.List;
import java.util.stream.Collectors;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.Patient;

public class ClientUtil
{
    /**
     * Returns the Domain object from the map, that is also a working domain
     * for the given orgId.
     *
     * @param organisationId
     * @param domains
     * @return the mapped domain
     * @throws CodeSystemException
     */
    public static Domain getLocalWorkingDomain(String organisationId, Domains domains) throws CodeSystemException {

        Domain foundDomain = null;

        //input validation
        if (organisationId == null || organisationId.isEmpty()) {
            throw new IllegalArgumentException("Given OrganisationId is NULL or EMPTY");
        }

        //get the valueset with the code mappings for the given org id
        SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.general, null);
        // The scheme set is read from the general code system on every call; its codes are keyed
        // by organisation id and carry a srcDomain attribute that names a domain in the given
        // Domains.
        SchemeSet schemeSet = ((SchemeSetSystem) schemeSetAccess.cs()).schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);

        //get the valueset from the found mapping that is relevant for the given organisation
        Code foundMappedDomain = schemeSet.getCode(organisationId);
        if (foundMappedDomain != null) {
            String sourceDomainId = foundMappedDomain.getAttrVal("srcDomain");
            try {
                // Any exception from this lookup is replaced by a not-found exception naming the
                // srcDomain value, so callers see one exception type for both the unmapped and the
                // unknown-domain case.
                foundDomain = domains.domain(sourceDomainId);
            } catch (Exception e) {
                throw new CodeSystemItemNotFoundException("Domain '" + sourceDomainId + "' not found within the available domains");
            }
        } else {
            throw new CodeSystemItemNotFoundException("No domain mapping found for given organisation '" + organisationId + "'");
        }

        return foundDomain;
    }
    
    /**
     * pixFhirEndpoint is read only for its URL in the error messages; the search itself goes
     * through iclient.
     */
    public static Patient queryPatient(IGenericClient iclient ,String patientDomain, String patientIdentifier, WSE pixFhirEndpoint) throws Exception
    {
    	// execute query for patient resource (PDQm)
		Bundle bundlePatientReference = null;
		try{
			// Searches Patient with an exact identifier token, so patientDomain "D" and
			// patientIdentifier "42" query identifier D|42.
			bundlePatientReference = iclient.search()
		 	 .forResource(Patient.class)
			 .where(new TokenClientParam("identifier").exactly().systemAndIdentifier(patientDomain, patientIdentifier))
			 .returnBundle(Bundle.class)
			 .execute();
		}catch(RuntimeException e){
			// Only runtime exceptions from the client are caught here; the rethrown message
			// carries the endpoint URL and the caught exception's text.
			e.printStackTrace();
			throw new Exception("PDQm " + pixFhirEndpoint.url() + " query for patient failed!" + e);
		}
		if(bundlePatientReference == null){
			throw new Exception("PDQm " + pixFhirEndpoint.url() + " returned no patient bundle for 'identifier' system:" + patientDomain + " value:" + patientIdentifier + "!");
		}
		
		// Entries whose resource is not a Patient are dropped before counting, so a bundle with
		// one Patient and one OperationOutcome still yields a single match.
		List<Patient> patients =bundlePatientReference.getEntry().stream().filter(x -> x.getResource() instanceof Patient).map(x -> (Patient)x.getResource()).collect(Collectors.toList());

		if(patients.size() == 0){
			throw new Exception("PDQm " + pixFhirEndpoint.url() + " returned no patient for 'identifier' system: " + patientDomain + " value: " + patientIdentifier + "!");
		}
		
		// Two or more matches are rejected rather than resolved by taking the first, so the
		// returned patient is the only one found.
		if(patients.size() > 1){
			throw new Exception("PDQm " + pixFhirEndpoint.url() + " returned more then 1 patient for 'identifier' system: " + patientDomain + " value: " + patientIdentifier + "!");
		}

		return patients.get(0);
    }
}
