/*
 * HTTP service for video ident that defaults its log type to Backend and its actor to itself
 * before base initialization.
 */
package com.lanbelor.patientportal.videoident.susi;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLType;

public class PatientPortalVideoIdentService extends SusiHttpService {
	
	private static final long serialVersionUID = -7864722239071127014L;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		// Only missing attributes are filled, so configured values are kept. super.afterInitCS
		// runs last and sees the result.
		if (getAttributes() == null || getAttributes().get("type") == null) {
			setAttribute("type", STLType.Backend.name());
		}
		if (getAttributes() == null || getAttributes().get("actor") == null) {
			setAttribute("actor", STLActor.PatientPortalVideoIdentService.name());
		}
		super.afterInitCS();
	}
}
