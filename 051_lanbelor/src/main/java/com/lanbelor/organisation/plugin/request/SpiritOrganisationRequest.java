package com.lanbelor.organisation.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Asks the organisation management for the organisations that match an LDAP filter, with the
 * attributes named.
 */
public class SpiritOrganisationRequest extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private String filter;
	private String[] returnAttributes;

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String[] getReturnAttributes() {
		return returnAttributes;
	}

	public void setReturnAttributes(String[] returnAttributes) {
		this.returnAttributes = returnAttributes;
	}

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).append(" filter: " + filter).toString();
	}
}
