/*
 * Read-only view of a GDA index query result: a found check, role tests, a throwing validation and
 * identity accessors.
 */
package com.lanbelor.hpd.client.gdai.response;

import com.lanbelor.exception.SException;

public interface GdaIRsp {
	boolean gdaFound();
	boolean hasRole(String roleTxt,boolean isELGARole);
	void checkGDA(String roleTxt,boolean withRole,boolean isELGARole) throws SException;
	String getID();
	String getDisplay();
	String getName();
	String getIssuingAuth();
	
}
