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

	/**
	 * The display name of a home community, null when it has none.
	 *
	 * @param homeCommunityID the home community id (urn:oid:...)
	 */
	public String getDisplayForHomeCommunity( String homeCommunityID ) throws Exception;
}
