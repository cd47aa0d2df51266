/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * A web service endpoint configured as a resource (element "WSEResource", its address in the
 * attribute "url"), for code that takes an endpoint as a resource child (filter().resource(key)) and
 * casts it to a WSE.
 */
public class SusiWSEResource extends WSEImpl implements SusiResource {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean filterData(SusiTransactionData data, STL stl) throws CodeSystemException {
		return getAttrValBool("active", true);
	}
}
