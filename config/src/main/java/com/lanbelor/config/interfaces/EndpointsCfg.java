package com.lanbelor.config.interfaces;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.core.resource.endpoint.EndpointsImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group of endpoints of one kind (element "Endpoints"); the endpoints are its children. The one class
 * registered for the element: the susi host's endpoints (EndpointsImpl) with the typed view of its children.
 */
public class EndpointsCfg<T> extends EndpointsImpl {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("Endpoints", EndpointsCfg.class, "A group of endpoints");
	}

	public EndpointsCfg() {
	}

	public static void init() {
	}

	/**
	 * The endpoints of the group, by their configuration key, in the order of the configuration.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, T> getEndpoints() {
		Map<String, T> endpoints = new LinkedHashMap<String, T>();
		for (COB child : getChilds())
			if (child instanceof CI) endpoints.put(((CI) child).getKey(), (T) child);
		return endpoints;
	}
}
