/*
 * Response to updatePatientConsent holding one string, data, which can be set only through the
 * constructor.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class UpdatePatientConsentRsp extends EhrResponseBase {
	private static final long serialVersionUID = -6667796432137424910L;

	private String data = null;

	public UpdatePatientConsentRsp() {
		super();
	}

	public UpdatePatientConsentRsp(String data) {
		super();
		this.data = data;
	}

	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(getClass());
		// A missing data value prints as the text null.
		sb.append("data :" + data);
		sb.append("\n");

		return sb.toString();
	}

	public String getData() {
		return data;
	}

}
