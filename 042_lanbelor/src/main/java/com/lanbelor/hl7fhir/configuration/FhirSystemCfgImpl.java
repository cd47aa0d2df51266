/*
 * After code-system initialization, copies the key/value pair of each child resource into a map,
 * which the getter returns directly.
 */
package com.lanbelor.hl7fhir.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.HashMap;
import java.util.Map;

public class FhirSystemCfgImpl extends SusiResourceImpl
{
	private static final long serialVersionUID = -6592165989896560293L;

	private Map<String,String> fhirSystemsMap = new HashMap<String, String>();

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		// With a repeated key, HashMap.put keeps the value of the last child.
		getChilds().stream().forEach(x -> fhirSystemsMap.put(x.getKey(), x.getValue()));
	}
	
	public Map<String, String> getFhirSystemsMap() {return fhirSystemsMap;}
	
}
