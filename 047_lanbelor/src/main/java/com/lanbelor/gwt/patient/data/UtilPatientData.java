/*
 * Resolves patient-identifier domains from a client configuration and converts between the
 * configuration's Domain type and the EhrDomainClientDto transfer object. Lookups walk a list of
 * Domain entries and compare each entry's domain() value with the requested ID. The
 * configuration-level lookup tries the creatable domains first and then the displayable ones,
 * while getCreatableDomainById checks the creatable list only. getOrConvertDomain returns the
 * configured Domain when one matches and otherwise builds a new one from the DTO.
 */
package com.lanbelor.gwt.patient.data;

import com.google.gwt.core.client.GWT;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientIdData;
import com.lanbelor.susi.core.resource.domain.DomainImpl;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;

import java.util.List;

public class UtilPatientData {
	
	private UtilPatientData() {
		super();
	}

	/**
	 * Returns false for null, empty or whitespace-only input, so "  " fails and " a " passes.
	 */
	public static boolean isValidString(String stringToCheck) {
		boolean isValid = true;
		if (stringToCheck == null || stringToCheck.trim().isEmpty()) {
			isValid = false;
		}
		
		return isValid;
	}
	
	/**
	 * Trims valid input and maps blank input to null, e.g. " abc " gives "abc" and "  " gives
	 * null.
	 */
	public static String getValidString(String stringToCheck) {
		if (isValidString(stringToCheck)) {
			return stringToCheck.trim();
		} 
		
		return null;
	}
	
	public static Domain getDomainById(PatientIdData patientIdDataConfig, String domainId) {
		Domain domainToReturn = null;
		if (patientIdDataConfig != null) {
			// This if has no braces, so it governs only the try block; an exception while listing
			// or searching is logged and leaves the result null, which then leads to the
			// displayable fallback.
			if (patientIdDataConfig.getPidsCreatable()!= null 
					&& patientIdDataConfig.getPidsCreatable().getDomainsCreatable() != null)	
				try {
					List<Domain> domainsCreatable = patientIdDataConfig.getPidsCreatable().getDomainsCreatable().list();
					domainToReturn = UtilPatientData.getDomainById(domainsCreatable, domainId);
					
				} catch (Exception e) {
					GWT.log(e.getMessage());
					e.printStackTrace();
				}
			
			// fall back to the displayable domains if no creatable domain matches
			if (domainToReturn == null) {
				if (patientIdDataConfig.getPidsDisplayable() != null 
						&& patientIdDataConfig.getPidsDisplayable().getDomainsDisplayable() != null)
					try {
						List<Domain> domainsDisplayable = patientIdDataConfig.getPidsDisplayable().getDomainsDisplayable().list();
						domainToReturn = UtilPatientData.getDomainById(domainsDisplayable, domainId);
						
					} catch (Exception e) {
						GWT.log(e.getMessage());
						e.printStackTrace();
					}
			}
		}
		
		return domainToReturn;
	}
	
	/**
	 * Returns the first domain whose domain() equals domainId exactly, case-sensitively. A null or
	 * empty list, a null domainId or no match gives null, and an exception inside the loop, for
	 * example from a null element, is logged and also gives null.
	 */
	public static Domain getDomainById(List<Domain> domains, String domainId) {
		Domain domainToReturn = null;
		if (domains != null && !domains.isEmpty() && domainId != null) {
			try {
				for (Domain currentDomain : domains) {					
					if (domainId.equals(currentDomain.domain())) {
						domainToReturn = currentDomain;
						break;
					}
				}
			} catch (Exception e) {
				GWT.log(e.getMessage());
				e.printStackTrace();
			}
		}
		
		return domainToReturn;
	}
	
	/**
	 * Same lookup as the configuration overload but without the displayable fallback, so a domain
	 * that is only displayable gives null here.
	 */
	public static Domain getCreatableDomainById(PatientIdData patientIdDataConfig, String domainId) {
		Domain domainToReturn = null;
		if (patientIdDataConfig != null && patientIdDataConfig.getPidsCreatable() != null 
				&& patientIdDataConfig.getPidsCreatable().getDomainsCreatable() != null)	
			try {
				List<Domain> domainsCreatable = patientIdDataConfig.getPidsCreatable().getDomainsCreatable().list();
				domainToReturn = UtilPatientData.getDomainById(domainsCreatable, domainId);
				
			} catch (Exception e) {
				GWT.log(e.getMessage());
				e.printStackTrace();
			}
		
		return domainToReturn;
	}
	
	/**
	 * Copies the DTO's authority fields into the attributes "domain", "domainType" and "nameSpace". A
	 * null argument throws NullPointerException.
	 */
	public static Domain convertToDomain(EhrDomainClientDto domainToConvert) {
		DomainImpl convertedDomain = new DomainImpl();
		convertedDomain.setAttribute("domain", domainToConvert.getAuthUniversalID());
		convertedDomain.setAttribute("domainType", domainToConvert.getAuthUniversalIDType());
		convertedDomain.setAttribute("nameSpace", domainToConvert.getAuthNamespaceID());
		
		return convertedDomain;
	}
	
	/**
	 * Inverse of convertToDomain: copies domain, domainType and nameSpace into the authority
	 * fields; a null argument throws NullPointerException.
	 */
	public static EhrDomainClientDto convertToEhrDomainClientDto(Domain domainToConvert) {
		EhrDomainClientDto convertedDomain = new EhrDomainClientDto();
		convertedDomain.setAuthUniversalID(domainToConvert.domain());
		convertedDomain.setAuthUniversalIDType(domainToConvert.domainType());
		convertedDomain.setAuthNamespaceID(domainToConvert.nameSpace());
		
		return convertedDomain;
	}
	
	public static Domain getOrConvertDomain(PatientIdData patientIdDataConfig, EhrDomainClientDto domainToGetOrConvert) {
		// A null DTO throws NullPointerException here; a universal ID that is null or not
		// configured falls through to conversion.
		Domain convertedDomain = UtilPatientData.getDomainById(patientIdDataConfig, domainToGetOrConvert.getAuthUniversalID());
		if (convertedDomain == null) {
			convertedDomain =  convertToDomain(domainToGetOrConvert);
		}
		
		return convertedDomain;
	}
}
