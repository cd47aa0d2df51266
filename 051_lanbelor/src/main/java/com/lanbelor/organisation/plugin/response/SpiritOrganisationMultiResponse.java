/*
 * Carries the organisations found as an array of DTOs, null after the no-argument constructor.
 * toString logs only their count, 0 for null.
 */
package com.lanbelor.organisation.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

/**
 * The organisations found.
 */
public class SpiritOrganisationMultiResponse extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private SpiritOrganisationClientDto[] organisations;

	public SpiritOrganisationMultiResponse() {
	}

	/**
	 * Keeps the caller's array itself, not a copy.
	 */
	public SpiritOrganisationMultiResponse(SpiritOrganisationClientDto[] organisations) {
		this.organisations = organisations;
	}

	public SpiritOrganisationClientDto[] getOrganisations() {
		return organisations;
	}

	@Override
	public String toString() {
		return toStringBaseRsp(getClass()).append("organisations: " + (organisations == null ? 0 : organisations.length)).toString();
	}
}
