/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

/**
 * A prior patient identifier of the HL7 v2 request (element "V2MRGResolver", MRG-1), with its domain
 * list like V2PIDResolver.
 */
public class V2MRGResolver extends V2PIDResolver {

	private static final long serialVersionUID = 1L;
}
