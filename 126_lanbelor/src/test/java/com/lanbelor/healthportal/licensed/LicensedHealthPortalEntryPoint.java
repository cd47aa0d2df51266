package com.lanbelor.healthportal.licensed;

import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.healthportal.application.client.HealthPortalEntryPoint;

/**
 * Test sources only: the health portal whose module manager's licence check passes, for the page tests (module
 * LicensedHealthPortal). The shipped portal's entry point keeps the client's licence access, which holds none.
 */
public class LicensedHealthPortalEntryPoint extends HealthPortalEntryPoint {

	@Override
	protected LicenseAccess getLicenseAccess() {
		return license -> true;
	}
}
