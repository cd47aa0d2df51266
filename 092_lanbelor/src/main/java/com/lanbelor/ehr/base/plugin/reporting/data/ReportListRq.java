package com.lanbelor.ehr.base.plugin.reporting.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Lists the created reports of the user.
 */
public class ReportListRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).toString();
	}
}
