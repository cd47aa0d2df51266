/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls.
 */
package com.lanbelor.susi.core.resource.domain;

import com.lanbelor.config.interfaces.domain.Domains;

/**
 * The host's implementation of a set of patient identifier domains, built in code from domains
 * configured elsewhere.
 */
public class DomainsImpl extends Domains {

	private static final long serialVersionUID = 1L;
}
