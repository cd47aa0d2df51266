package com.lanbelor.ehr.base.common.codemap;

import java.io.Serializable;

/**
 * The code maps of the portal, which the data collector hands its listeners (it hands none while
 * it collects).
 */
public class EhrCodeMapper implements Serializable {
	private static final long serialVersionUID = 1L;
}
