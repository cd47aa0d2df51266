/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.community;

import com.lanbelor.config.interfaces.Community;

/**
 * The host's community configuration element.
 */
public class CommunityCfgImpl extends Community {

	private static final long serialVersionUID = 1L;
}
