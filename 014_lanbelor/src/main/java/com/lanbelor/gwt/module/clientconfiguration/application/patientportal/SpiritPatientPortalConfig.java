/*
 * Carries the SpiritPatientPortal client configuration with one own flag, checkAgreement. Class
 * initialisation registers the class; afterInitCS, compiled only outside the client, reads the
 * flag through a static AttrCfgBool and stores it in a plain field that isCheckAgreement returns.
 */
package com.lanbelor.gwt.module.clientconfiguration.application.patientportal;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.module.clientconfiguration.application.SpiritGwtApplicationConfigNames;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;

/**
 * The client-side configuration of the SpiritPatientPortal application.
 */
public class SpiritPatientPortalConfig extends SpiritGwtApplicationConfig {

	private static final long serialVersionUID = 1L;

	public SpiritPatientPortalConfig() {
	}

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(SpiritGwtApplicationConfigNames.SpiritPatientPortalUiCfg.name(), SpiritPatientPortalConfig.class, "The client-side configuration of the SpiritGwtApplication");
	}

	/**
	 * Excluded from the client build; resolved from the code system only.
	 */
	@GwtIncompatible
	private static final AttrCfgBool checkAgreementCfg = new AttrCfgBool("checkAgreement", SpiritPatientPortalConfig.class,
			COBCfgValueResolver.COB_ONLY, false, false, "Indicates if the agreement should be checked during the login process.");

	/**
	 * isCheckAgreement returns false until afterInitCS has run.
	 */
	protected boolean checkAgreement = false;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Overwrites the default with the configured value once the base initialisation is done.
		checkAgreement = (Boolean) checkAgreementCfg.value(this);
	}

	public boolean isCheckAgreement() {
		return checkAgreement;
	}
}
