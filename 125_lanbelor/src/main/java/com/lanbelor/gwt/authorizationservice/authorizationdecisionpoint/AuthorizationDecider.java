/*
 * Declares the one check a decision point delegates to: given t, a user, an action and a resource,
 * it returns whether access is allowed.
 */
package com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtouser.SpiritUserClientDto;

public interface AuthorizationDecider {
	public Boolean isAllowedTo(STLSoap t, SpiritUserClientDto user, String action, String resource) throws EhrException;
}
