/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls.
 */
package com.lanbelor.susi.core.resource.domain;

import com.lanbelor.config.interfaces.domain.Domain;

/**
 * The host's implementation of a configured patient identifier domain.
 */
public class DomainImpl extends Domain {

	private static final long serialVersionUID = 1L;

	public DomainImpl() {
	}

	/**
	 * A domain with its universal id (attribute "domain"), display name and namespace id.
	 */
	public DomainImpl(String domain, String display, String nameSpace) {
		setElemName("Domain");
		setAttribute("domain", domain);
		setAttribute("display", display);
		setAttribute("nameSpace", nameSpace);
	}
}
