/*
 * Adds HealthPortalRemoteAccessService, under its simple class name and with a description, to the
 * shared COBClassModel instance from a static block, after the SOAP, security and EHR base init
 * calls.
 */
package com.lanbelor.healthportal.remoteaccess.susi;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ehr.base.susi.COBClassModelEhrBase;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

/**
 * Registers the class definition of the HealthPortalRemoteAccessService.
 */
public class COBClassModelHealthPortalRemoteAccessService {

	static {
		COBClassModelSoap.init();
		COBClassModelSecurity.init();
		COBClassModelEhrBase.init();
		
        COBClassModel.instance().addClassDef(
            HealthPortalRemoteAccessService.class.getSimpleName(),HealthPortalRemoteAccessService.class,
            "http service to handle remote trigger to the healthportal"
        );

	}

	/**
	 * The body is empty: a call only forces class initialization, which the JVM runs once, so
	 * repeated calls do not register again.
	 */
	public static void init() {}

}
