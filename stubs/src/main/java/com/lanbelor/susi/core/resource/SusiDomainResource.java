/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * A patient identifier domain configured as a resource (element "DomainResource"), for code that
 * takes a domain as a resource child (filter().resource(key)) and casts it to a Domain.
 */
public class SusiDomainResource extends Domain implements SusiResource {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean filterData(SusiTransactionData data, STL stl) throws CodeSystemException {
		return getAttrValBool("active", true);
	}
}
