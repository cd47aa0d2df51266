/*
 * Immutable value object for one as-other-id domain: the constructor sets every field once, and
 * each getter returns its field unchanged; the v2-to-v3 mapper reads the domain root to pick
 * matching ids, and the scoping organization root and name to describe who issues them.
 */
package com.lanbelor.hl7v3.interfaces.configuration.mapping.holder;

import com.lanbelor.hl7v3.interfaces.configuration.mapping.AsOtherIdDomain;

/**
 * An as-other-id domain holding its values.
 */
public class AsOtherIdDomainHolder implements AsOtherIdDomain {

	/**
	 * A PID-3 id belongs to this domain when its root equals this value exactly and
	 * case-sensitively; for example, root "1.2.3" matches only "1.2.3". A null here matches no id.
	 * If several domains share a root, the mapper uses the first one in the configured list.
	 */
	private final String domainRootID;
	/**
	 * The mapper writes this as the only id of the scoping organization, as a root with no
	 * extension, on every other id of this domain.
	 */
	private final String scopingOrganizationRootID;
	/**
	 * The mapper adds an organization name only when this is non-null.
	 */
	private final String scopingOrganizationName;
	private final String scopingOrganizationStreetAddressLine;
	private final String scopingOrganizationStreetName;
	private final String scopingOrganizationCity;
	private final String scopingOrganizationState;
	private final String scopingOrganizationPostalCode;
	private final String scopingOrganizationCounty;
	private final String scopingOrganizationCountry;

	/**
	 * Arguments follow the field order and none is checked, so a null passed in is stored and
	 * later returned as null.
	 */
	public AsOtherIdDomainHolder(String domainRootID, String scopingOrganizationRootID, String scopingOrganizationName, String scopingOrganizationStreetAddressLine, String scopingOrganizationStreetName, String scopingOrganizationCity, String scopingOrganizationState, String scopingOrganizationPostalCode, String scopingOrganizationCounty, String scopingOrganizationCountry) {
		this.domainRootID = domainRootID;
		this.scopingOrganizationRootID = scopingOrganizationRootID;
		this.scopingOrganizationName = scopingOrganizationName;
		this.scopingOrganizationStreetAddressLine = scopingOrganizationStreetAddressLine;
		this.scopingOrganizationStreetName = scopingOrganizationStreetName;
		this.scopingOrganizationCity = scopingOrganizationCity;
		this.scopingOrganizationState = scopingOrganizationState;
		this.scopingOrganizationPostalCode = scopingOrganizationPostalCode;
		this.scopingOrganizationCounty = scopingOrganizationCounty;
		this.scopingOrganizationCountry = scopingOrganizationCountry;
	}

	@Override
	public String getDomainRootID() {
		return domainRootID;
	}

	@Override
	public String getScopingOrganizationRootID() {
		return scopingOrganizationRootID;
	}

	@Override
	public String getScopingOrganizationName() {
		return scopingOrganizationName;
	}

	@Override
	public String getScopingOrganizationStreetAddressLine() {
		return scopingOrganizationStreetAddressLine;
	}

	@Override
	public String getScopingOrganizationStreetName() {
		return scopingOrganizationStreetName;
	}

	@Override
	public String getScopingOrganizationCity() {
		return scopingOrganizationCity;
	}

	@Override
	public String getScopingOrganizationState() {
		return scopingOrganizationState;
	}

	@Override
	public String getScopingOrganizationPostalCode() {
		return scopingOrganizationPostalCode;
	}

	@Override
	public String getScopingOrganizationCounty() {
		return scopingOrganizationCounty;
	}

	@Override
	public String getScopingOrganizationCountry() {
		return scopingOrganizationCountry;
	}
}
