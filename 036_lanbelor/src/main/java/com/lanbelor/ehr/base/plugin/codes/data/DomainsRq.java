package com.lanbelor.ehr.base.plugin.codes.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Asks for the patient identifier domains of the configuration.
 */
public class DomainsRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).toString();
	}
}
