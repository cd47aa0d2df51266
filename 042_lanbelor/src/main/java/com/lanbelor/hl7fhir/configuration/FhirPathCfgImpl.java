package com.lanbelor.hl7fhir.configuration;

import com.lanbelor.hl7fhir.configuration.path.PathCfgImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 
 *	Config FHIR Paths (element "FhirPath"): holds the Path entries of a mapping
 */
public class FhirPathCfgImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * The Path entries by key, in configuration order.
	 */
	public Map<String, PathCfgImpl> getPathMap() {
		Map<String, PathCfgImpl> map = new LinkedHashMap<String, PathCfgImpl>();
		if (getChilds() != null)
			for (Object child : getChilds())
				if (child instanceof PathCfgImpl) map.put(((PathCfgImpl) child).getKey(), (PathCfgImpl) child);
		return map;
	}
}
