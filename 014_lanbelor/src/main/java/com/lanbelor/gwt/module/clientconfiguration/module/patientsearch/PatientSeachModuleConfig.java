/*
 * Holds the patient search module's configuration: a static block registers the class with the
 * COBClassModel and declares two string attributes. On the server, afterInitCS reads both
 * attribute values into plain fields that the getters return, and the setters can replace those
 * cached values.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * The client-side configuration of the patient search module.
 */
public class PatientSeachModuleConfig extends
		SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = 4647221791994492008L;

	/**
	 * Calling this empty method loads the class, which runs the static block and so registers the
	 * class.
	 */
	public static void init() {
		// nothing to do
	}
	
	private static final AttrCfgStr pidDomainCfg;

	private static final AttrCfgStr nidDomainCfg;

	static {
		
		// instance of the COBClassModel
		COBClassModel cobClassModel = COBClassModel.instance();
		// adding the ClassDef's

		cobClassModel.addClassDef(
				ModuleResource.MODULE_PATIENT_SEARCH.getName(),
				PatientSeachModuleConfig.class,
				"The client-side configuration of the SpiritGwtApplicationModule");

		// Both attribute definitions are bound to this class and read through the COB_ONLY
		// resolver.
		pidDomainCfg = new AttrCfgStr(
				"pidDomain",
				PatientSeachModuleConfig.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				null,
				true,
				"The domain id of the domain which is a PID."				
		);

		nidDomainCfg = new AttrCfgStr(
				"nidDomain",
				PatientSeachModuleConfig.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				null,
				true,
				"The domain id of the domain which is a NID."				
		);

	}

	
	/**
	 * Stays null until afterInitCS runs or the setter is called.
	 */
	protected String pidDomain = null;

	protected String nidDomain = null;

	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {

		// The superclass runs first so its initialization is done before the attribute values are
		// read.
		super.afterInitCS();

		// cache the current value of the attributes
		pidDomain = (String) pidDomainCfg.value(this);
		nidDomain = (String) nidDomainCfg.value(this);

	}

	public String getPIDDomain() {
		return pidDomain;
	}

	public void setPIDDomain(String pidDomain) {
		this.pidDomain = pidDomain;
	}

	public String getNIDDomain() {
		return nidDomain;
	}

	public void setNIDDomain(String nidDomain) {
		this.nidDomain = nidDomain;
	}
	
}
