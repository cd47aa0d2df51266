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
}
