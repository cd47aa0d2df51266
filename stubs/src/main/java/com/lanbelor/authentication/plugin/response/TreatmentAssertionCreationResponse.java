/*
 * Part of the stand-in for the authentication plug-in's classes (see access.SpiritAuthenticationPluginAccess): the
 * answer to the creation of a treatment assertion for a patient, with the assertion (base64).
 */
package com.lanbelor.authentication.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class TreatmentAssertionCreationResponse extends EhrResponseBase {

	private static final long serialVersionUID = 1L;

	private String base64Assertion;

	public TreatmentAssertionCreationResponse() {
	}

	public TreatmentAssertionCreationResponse(String base64Assertion) {
		this.base64Assertion = base64Assertion;
	}

	public String getBase64Assertion() {
		return base64Assertion;
	}

	@Override
	public String toString() {
		return toStringBaseRsp(getClass()).append("assertion: " + (base64Assertion != null)).toString();
	}
}
