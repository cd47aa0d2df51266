/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.hl7v3.ws.common.II;

/**
 * Conversions of HL7 v3 instance identifiers.
 */
public class Hl7IIUtil {

	/**
	 * The identifier in HL7 v2 CX form: extension^^^&amp;root&amp;ISO (null for null).
	 */
	public String toCX(II ii) {
		if (ii == null) return null;
		return (ii.getExtension() != null ? ii.getExtension() : "") + "^^^&" + (ii.getRoot() != null ? ii.getRoot() : "") + "&ISO";
	}
}
