package com.lanbelor.hpdadministrator.common.client.gui.edit;

import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

/**
 * Is told when the user removes a resource from a resource block.
 */
public interface ResourceDeleteListener {

	/**
	 * @return true to keep the resource in the block, false to let the block remove it.
	 */
	boolean onResourceDelete(FhirObjectWrapper fhirResource);
}
