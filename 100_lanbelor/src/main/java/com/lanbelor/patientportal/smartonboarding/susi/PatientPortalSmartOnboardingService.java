/*
 * Fills in default transaction-log attributes when the smart onboarding HTTP service finishes
 * initialising: missing "type" and "actor" values are set before the inherited post-init step
 * runs.
 */
package com.lanbelor.patientportal.smartonboarding.susi;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLType;

public class PatientPortalSmartOnboardingService extends SusiHttpService{

	private static final long serialVersionUID = -7864722239071127014L;

	@Override
	public void afterInitCS() throws CodeSystemException {
		// Each check also handles a null attribute map, and an existing value is kept rather than
		// replaced.
		if ((getAttributes() == null) || (getAttributes().get("type") == null)) {
            setAttribute("type", STLType.Backend.name());
        }
        if ((getAttributes() == null) || (getAttributes().get("actor") == null)) {
            setAttribute("actor", STLActor.PatientPortalVideoIdentService.name());
        }		
		// Called last so the superclass step sees the defaults set above.
		super.afterInitCS();
	}		
}
