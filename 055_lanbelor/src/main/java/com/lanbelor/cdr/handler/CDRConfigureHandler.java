/*
 * Handles the configure REST operation by passing the FHIR spec directory and the requested
 * resource names to CdrResourceConfigAutomation, and hands every other operation to the parent
 * handler.
 */
package com.lanbelor.cdr.handler;

import com.lanbelor.cdr.resource.FHIRInteraction;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.CDRResourceOperationInfo;
import com.lanbelor.cdr.util.CdrResourceConfigAutomation;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

import java.io.File;

public class CDRConfigureHandler extends CDRHttpHandler
{
	@Override
	public HandlerTerminationCondition operation(CDRHttpTransactionInstance trans, CDRResourceOperationInfo.CDRRestOperation operation, FHIRInteraction operationInteraction, FHIRResource resource) throws SException
	{
		if (operation.equals(CDRResourceOperationInfo.CDRRestOperation.configure))
		{
			trans.stl().debug("received CDRRestOperation.configure");

			// The fhirSpecDir handler attribute wins; without it the directory is the absolute
			// path of CDR/fhirSpec under the service's core config location.
			String fhirSpecDir = handler().getAttrVal("fhirSpecDir", trans.service().cfgFileCore("CDR" + File.separatorChar + "fhirSpec").getAbsolutePath());
			String[] resources = trans.data().httpRq().getParameterValues("resource");
			
			// Only the first reload value counts: reload=TRUE turns reloading on, while reload=yes
			// or no reload parameter at all leaves it off.
			String[] reload = trans.data().httpRq().getParameterValues("reload");
			new CdrResourceConfigAutomation(trans.stl()).handleResources(fhirSpecDir, resources, reload != null && reload.length > 0 && reload[0].equalsIgnoreCase("true"));
			
			return HandlerTerminationCondition.CONTINUE;
		}
		
		return super.operation(trans, operation, operationInteraction, resource);
	}
}
