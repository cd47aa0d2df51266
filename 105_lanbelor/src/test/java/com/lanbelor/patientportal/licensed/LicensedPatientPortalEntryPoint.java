package com.lanbelor.patientportal.licensed;

import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.patientportal.application.client.PatientPortalEntryPoint;

/**
 * Test sources only: the patient portal whose module manager's licence check passes, for the page tests (module
 * LicensedPatientPortal). The shipped portal's entry point keeps the client's licence access, which holds none.
 */
public class LicensedPatientPortalEntryPoint extends PatientPortalEntryPoint {

	@Override
	protected LicenseAccess getLicenseAccess() {
		return license -> true;
	}
}
