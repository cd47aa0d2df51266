/*
 * Runs FHIR R4 Patient searches against the endpoint held by FhirConsumer and pages through the
 * results. Each search builds a HAPI IQuery, either from a Patient used as a template or from a
 * map of raw search parameters. It then runs the query, logs the encoded response bundle and
 * stores it in currentBundle. hasMore and nextPage read and replace that same bundle, so a caller
 * runs one search first and then pages while hasMore is true. The three List-returning overloads
 * delegate to the Patient-template search and unwrap only its Patient entries.
 */
package com.lanbelor.fhir.pdq;

import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.gclient.IQuery;
import ca.uhn.fhir.rest.gclient.StringClientParam;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.fhir.FhirConsumer;
import com.lanbelor.fhir.audit.PDQQueryAuditCreator;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.fhir.client.TokenHolder;
import com.lanbelor.hl7v3.audit.creator.AuditUtils;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.StringType;

public class PDQFhirConsumer extends FhirConsumer {

	/**
	 * Cursor for the most recent search or page. Every search resets it to null first and nextPage
	 * replaces it, so interleaved searches on one instance share and overwrite it.
	 */
	private Bundle currentBundle = null; 
	
	public PDQFhirConsumer(final FhirClient fhirClient) throws Exception {
		super(fhirClient);
	}
	
	public PDQFhirConsumer(final WSE endpoint) throws Exception {
		super(endpoint);
	}
	
	public PDQFhirConsumer(final URL endpoint) throws Exception {
		super(endpoint);
	}
	
	/**
	 * Unwraps the Patient resources from the Patient-template search, run with no count limit, no
	 * useXCPD flag and no token. Entries holding other resource types are dropped, and the result
	 * is null, not an empty list, when the bundle is null or has no entries.
	 */
	public List<Patient> queryForPatients(final Patient queryPatient, final boolean exactMatch, final STL logger) throws Exception {
		
		final Bundle bundle = this.queryForPatients(queryPatient, exactMatch, null, false, null, logger);
		
		List<Patient> ret = null;
		
		if (bundle != null && bundle.hasEntry()) {
			ret = bundle.getEntry()
				.stream()
				.map(Bundle.BundleEntryComponent::getResource)
				.filter(Patient.class::isInstance)
				.map(Patient.class::cast)
				.collect(Collectors.toList())
				;
		}
		
		return ret;
	}
	
	/**
	 * Same unwrapping as the plain overload, but forwards useXCPD and the token to the search.
	 */
	public List<Patient> queryForPatients(
			final Patient queryPatient, final boolean exactMatch, final boolean useXCPD, final TokenHolder token, final STL logger) throws Exception {
		
		final Bundle bundle = this.queryForPatients(queryPatient, exactMatch, null, useXCPD, token, logger);
		
		List<Patient> ret = null;
		
		if (bundle != null && bundle.hasEntry()) {
			ret = bundle.getEntry()
				.stream()
				.map(Bundle.BundleEntryComponent::getResource)
				.filter(Patient.class::isInstance)
				.map(Patient.class::cast)
				.collect(Collectors.toList())
				;
		}
		
		return ret;	
	}

	/**
	 * Same unwrapping, with a token but with useXCPD always false.
	 */
	public List<Patient> queryForPatients(final Patient queryPatient, final boolean exactMatch, final TokenHolder token, final STL logger) throws Exception {
		
		final Bundle bundle = this.queryForPatients(queryPatient, exactMatch, null, false, token, logger);
		
		List<Patient> ret = null;
		
		if (bundle != null && bundle.hasEntry()) {
			ret = bundle.getEntry()
				.stream()
				.map(Bundle.BundleEntryComponent::getResource)
				.filter(Patient.class::isInstance)
				.map(Patient.class::cast)
				.collect(Collectors.toList())
				;
		}
		
		return ret;	
	}

	/**
	 * Builds the search purely from caller-supplied parameter names, each added as a default
	 * string match; e.g. {family=Doe, given=null} sends only family=Doe. No audit is sent on this
	 * path, unlike the Patient-template search.
	 */
	public Bundle queryForPatients(final  Map<String, String> attributes, final  Integer count, final boolean useXCPD, final TokenHolder token, final STL logger) throws Exception {
		//Pass the query with attributes keyed by search parameter name with values
		//any attributes found in the map with null values will be dropped
		this.currentBundle = null;
		
		// A null map skips the request and returns null. Otherwise logger must be non-null, since
		// the response is always logged.
		if(attributes != null) {	
			IGenericClient iclient = this.createClient(logger, token);
			
			IQuery<IBaseBundle> iquery = iclient.search().forResource(Patient.class);	
			final Set<String> keys = attributes.keySet();
			
			for (String key : keys) {
				final String value = attributes.get(key);
				//drop null
				if (value != null) {
					iquery.where(new StringClientParam(key).matches().value(attributes.get(key)));		
				}
			}
			
			if (useXCPD) {
				// The flag travels as an ordinary search parameter named useXCPD with the string
				// value true, for the server to interpret.
				iquery.where(new StringClientParam("useXCPD").matches().value(Boolean.TRUE.toString()));
			}
			
			if (count != null) {
				// Sets the page size asked of the server; when count is null no _count is sent.
				iquery.count(count);
			}
			
			this.currentBundle = iquery.returnBundle(Bundle.class).execute();	
			//prints out the entire bundle
			logger.addContent(STLLevel.INFO, new STLContentString(this.ctx.newParser().encodeResourceToString(this.currentBundle), "response"));
		}
		return this.currentBundle;
	}
	
	/**
	 * Turns the template Patient into search criteria, using only its first identifier, name,
	 * given name, address and telecom. Fields left null add no criterion, so an empty Patient
	 * yields an unfiltered Patient search. A null template returns null without calling the
	 * server.
	 */
	public Bundle queryForPatients(final Patient queryPatient, final boolean exactMatch, final Integer count, final boolean useXCPD, final TokenHolder token, final STL logger) throws Exception {
		
		this.currentBundle = null;

		if (queryPatient != null) {
			
			// Taken before the client is created, so the audit's duration covers client setup plus
			// the round trip.
			final long start = System.currentTimeMillis();
			IGenericClient iclient = this.createClient(logger, token);
				
			IQuery<IBaseBundle> iquery = iclient.search().forResource(Patient.class);
			
			if (queryPatient.getIdentifier() != null && queryPatient.getIdentifier().size() > 0) {
				Identifier identifier = queryPatient.getIdentifierFirstRep(); 
				// Sends the identifier as an exact token of the form system|value.
				iquery.where(Patient.IDENTIFIER.exactly().systemAndValues(identifier.getSystem(), identifier.getValue()));
			}
			
			if(queryPatient.getName() != null && queryPatient.getName().size() > 0  ) {
				
				HumanName name = queryPatient.getNameFirstRep();
				
				if(name.getFamily() != null) {
					
					// exactMatch only switches family and given between exact and default string
					// matching; the address parts below are always matched exactly.
					if (exactMatch) {
						iquery.where(Patient.FAMILY.matchesExactly().value(name.getFamily()));
					}else {
						iquery.where(Patient.FAMILY.matches().value(name.getFamily()));
					}
				
				}
								
				if(name.getGiven() != null && name.getGiven().size() > 0 && name.getGiven().get(0) != null  ) {
					
					if (exactMatch) {
						iquery.where(Patient.GIVEN.matchesExactly().value(name.getGiven().get(0).asStringValue()));
					}else {
						iquery.where(Patient.GIVEN.matches().value(name.getGiven().get(0).asStringValue()));
					}
					
				}
				
			}
			
			if (queryPatient.getBirthDate() != null) {
				// Compared at day precision, so any time part of birthDate is not used.
				iquery.where(Patient.BIRTHDATE.exactly().day(queryPatient.getBirthDate()));
			}
			
			if (queryPatient.getGender() != null) {
				iquery.where(Patient.GENDER.exactly().code(queryPatient.getGender().toCode()));		
			}
			
			if (queryPatient.hasAddress()) {

				Address address = queryPatient.getAddressFirstRep();
				
				if(address.getLine() != null && address.getLine().size() > 0 && address.getLine().get(0) != null  ) {				
					iquery.where(Patient.ADDRESS.matchesExactly().value(address.getLine().get(0).getValue()));
				}
				
				if (address.getCity() != null) {
					iquery.where(Patient.ADDRESS_CITY.matchesExactly().value(address.getCity()));
				}
				
				if (address.getPostalCode() != null) {
					iquery.where(Patient.ADDRESS_POSTALCODE.matchesExactly().value(address.getPostalCode()));
				}
				
				if (address.getState() != null) {
					iquery.where(Patient.ADDRESS_STATE.matchesExactly().value(address.getState()));
				}
				
				if (address.getCountry() != null) {
					iquery.where(Patient.ADDRESS_COUNTRY.matchesExactly().value(address.getCountry()));
				}
				
			}
			
			if (queryPatient.hasTelecom()) {	
				
				ContactPoint telecom = queryPatient.getTelecomFirstRep();
				
				if(telecom.getValue() != null) {
					// A null system means the token carries only the value, so a telecom of any
					// system with that value matches.
					iquery.where(Patient.TELECOM.exactly().systemAndValues(null, telecom.getValue()));
				}
				
			}
			
			if (useXCPD) {
				iquery.where(new StringClientParam("useXCPD").matches().value(Boolean.TRUE.toString()));
			}
			
			if (count != null) {
				iquery.count(count);
			}
			
			this.currentBundle = iquery.returnBundle(Bundle.class).execute();
			
			// Only a completed execute reaches the audit; an exception from execute propagates
			// before any audit or log.
			if (auditEnabled) {
				AuditUtils.sendAudits(
						new PDQQueryAuditCreator(
								this.getAuditConfiguration().getAuditSourceIdentifier(), 
								this.endpoint, 
								exchangedHttpHeaders, 
								true, 
								this.currentBundle)
									.getAudits(System.currentTimeMillis() - start), 
									getAuditConfiguration().getAuditRepositoryConfiguration()
						);
			}
			
			logger.addContent(STLLevel.INFO, new STLContentString(this.ctx.newParser().encodeResourceToString(this.currentBundle), "response"));
		}
		
		return this.currentBundle;
	}
		
	/**
	 * True only after a search or page whose bundle carries a next link; callers loop on this and
	 * nextPage.
	 */
	public boolean hasMore() {		
		boolean ret =  this.currentBundle != null && this.currentBundle.getLink("next") != null;		
		return ret;
	}
	
	/**
	 * Returns null without a prior search. currentBundle is replaced by the next page, or by null when there
	 * is no next link.
	 */
	public Bundle nextPage(final STL logger) throws Exception {
		
		Bundle ret = null;
		
		if (this.currentBundle != null && this.currentBundle.getLink("next") != null) {
			// Uses the token-less createClient, and loadPage follows the next link of the stored
			// bundle.
			IGenericClient iclient = this.createClient(logger);

			ret = iclient.loadPage().next(this.currentBundle).execute();
			
			logger.addContent(STLLevel.INFO, new STLContentString(this.ctx.newParser().encodeResourceToString(ret), "response"));
		}
		
		this.currentBundle = ret;
		
		return ret;
	}
	
	//from server
	public Patient retrievePatient(final String id, final STL logger) throws Exception{
		
		Patient ret = null;
		
		// A null id returns null without any request; otherwise the Patient with that id is read,
		// e.g. id 123 reads Patient/123.
		if (id != null) {
			final IGenericClient iclient = this.createClient(logger);
			ret = (Patient)iclient.read().resource(Patient.class).withId(id).execute();
		}
		
		return ret;
	}
	
}
