/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * The endpoints of a configuration (element "Endpoints"): its children, found by key through
 * filter().resource(key).
 */
public class EndpointsImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;
}
