package com.lanbelor.ehr.base.common.interfaces;

/**
 * Lookups in the code systems of the EHR base.
 */
public interface IEhrBaseCodeSystemTool
{
	/**
	 * The patient id type (as PI) of the ids of a patient domain, null when the domain has none.
	 *
	 * @param domainUniversalID the universal id (OID) of the domain
	 */
	public String getPatientIdTypeOfDomain( String domainUniversalID ) throws Exception;
}
