/*
 * Registers this class with COBClassModel under the license-creation module's name. On the server
 * side, afterInitCS reads three issuer strings (name, address and email) through static
 * descriptors and stores them in fields. The getters only return those stored values, so they work
 * where the descriptors are not compiled.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.licensing;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

public class LicenseCreationModuleConfig extends SpiritGwtApplicationModuleConfig {
	private static final long serialVersionUID		= -7482693373177613695L;

	/**
	 * Empty on purpose: calling init() loads the class, which runs the static block below and
	 * registers it with COBClassModel.
	 */
	public static void init(){}
	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_LICENSE_CREATION.getName(), LicenseCreationModuleConfig.class, "The client-side configuration of the LicenseCreationModule");
	}

	@GwtIncompatible
	private static final AttrCfgStr		COB_CFG_ISSUER_NAME					= new AttrCfgStr					("issuerName", LicenseCreationModuleConfig.class, COBCfgValueResolver.COB_ONLY, "Example Issuer GmbH", false, "The prefilled value for the IssuerName.");
	@GwtIncompatible
	private static final AttrCfgStr		COB_CFG_ISSUER_ADDRESS				= new AttrCfgStr					("issuerAddress", LicenseCreationModuleConfig.class, COBCfgValueResolver.COB_ONLY, "Sample Street 1, 1000 Sampletown", false, "The prefilled value for the IssuerAddress.");
	@GwtIncompatible
	private static final AttrCfgStr		COB_CFG_ISSUER_EMAIL				= new AttrCfgStr					("issuerEmail", LicenseCreationModuleConfig.class, COBCfgValueResolver.COB_ONLY, "office@issuer.example", false, "The prefilled value for the IssuerEmail.");
	

	/**
	 * The plain instance fields carry the resolved values, so the getters need no descriptor
	 * access.
	 */
	protected String issuerName;
	protected String issuerAddress;
	protected String issuerEmail;
	
	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		// The base class runs its own afterInitCS first, before this object's attributes are
		// resolved.
		super.afterInitCS();
		// COB_ONLY is used here, not the COB_AND_PARENTS resolver that PatientMergeModuleConfig
		// uses for its domains; the result is cast to String.
		this.issuerName						= (String) COB_CFG_ISSUER_NAME.value(this);
		this.issuerAddress					= (String) COB_CFG_ISSUER_ADDRESS.value(this);
		this.issuerEmail					= (String) COB_CFG_ISSUER_EMAIL.value(this);
	}
	
	
	/* ==========================================================================================================================================================================================================
	 * GETTER / SETTER
	 * ==========================================================================================================================================================================================================
	 */
	
	public String getIssuerName() {
		// Returns null if afterInitCS has not run yet.
		return issuerName;
	}

	public String getIssuerAddress() {
		return issuerAddress;
	}

	public String getIssuerEmail() {
		return issuerEmail;
	}
}
