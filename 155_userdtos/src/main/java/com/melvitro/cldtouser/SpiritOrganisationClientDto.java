package com.melvitro.cldtouser;

import java.io.Serializable;

/**
 * Client dto of an organisation of the Spirit applications.
 */
public class SpiritOrganisationClientDto implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String oid = null;
	protected String organisationName = null;

	public SpiritOrganisationClientDto() {
	}

	/**
	 * The OID of the organisation.
	 */
	public String getOid() {
		return oid;
	}

	/**
	 * The name of the organisation.
	 */
	public String getOrganisationName() {
		return organisationName;
	}
}
