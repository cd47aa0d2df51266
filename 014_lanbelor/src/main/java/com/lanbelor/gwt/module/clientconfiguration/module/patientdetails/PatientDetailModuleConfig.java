/*
 * Holds the patient detail module's settings: the patient data form, the identifier configuration,
 * the identifier table collapse behavior and three permission flags. Loading the class registers
 * its definition under the detail module's resource name and loads PatientData and PatientIdData
 * so that their definitions are registered too. Outside the GWT client build, afterInitCS resolves
 * each setting through a static descriptor into an instance field. The getters only return those
 * fields, so they yield null or false until afterInitCS has run.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientdetails;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientData;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientIdData;

/**
 * The client-side configuration of the PatientDetailModule: the patient data form (PatientData), the
 * patient identifiers (PatientIdData), when the identifier table collapses, and whether a patient may
 * be updated, deleted or made local.
 */
public class PatientDetailModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		// The definition name is taken from the module resource, so this configuration is
		// registered under the same name as MODULE_PATIENT_DETAIL.
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_PATIENT_DETAIL.getName(), PatientDetailModuleConfig.class, "The client-side configuration of the PatientDetailModule");
		PatientData.init();
		PatientIdData.init();
	}

	/**
	 * GwtIncompatible keeps these descriptors out of the client build, as it does afterInitCS, the
	 * only code that reads them. The client sees just the filled fields.
	 */
	@GwtIncompatible
	private static final COBCfg<PatientData> patientDataCfg = new COBCfg<PatientData>(new COBIteratorFilterClass(PatientData.class), PatientDetailModuleConfig.class, COBCfgValueResolver.COB_ONLY, PatientData.class, null, false, "The patient data form");
	@GwtIncompatible
	private static final COBCfg<PatientIdData> patientIdDataCfg = new COBCfg<PatientIdData>(new COBIteratorFilterClass(PatientIdData.class), PatientDetailModuleConfig.class, COBCfgValueResolver.COB_ONLY, PatientIdData.class, null, false, "The patient identifiers");
	/**
	 * The collapse behavior is kept as a raw string. It is neither converted to an enum nor
	 * checked against the values its description lists.
	 */
	@GwtIncompatible
	private static final AttrCfgStr tablePidCollapseBehaviorCfg = new AttrCfgStr("tablePidCollapseBehavior", PatientDetailModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "When the identifier table collapses (NEVER, ONCE, ALWAYS, ON_PATIENT_CHANGE)");
	@GwtIncompatible
	private static final AttrCfgBool allowUpdateCfg = new AttrCfgBool("allowUpdate", PatientDetailModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If a local patient may be updated");
	@GwtIncompatible
	private static final AttrCfgBool allowDeleteCfg = new AttrCfgBool("allowDelete", PatientDetailModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If a local patient may be deleted");
	@GwtIncompatible
	private static final AttrCfgBool allowCreateLocalCfg = new AttrCfgBool("allowCreateLocal", PatientDetailModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If a patient of another domain may be made local");

	protected PatientData patientData;
	protected PatientIdData patientIdData;
	protected String tablePidCollapseBehavior;
	protected boolean allowUpdate;
	protected boolean allowDelete;
	protected boolean allowCreateLocal;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Each field is assigned in turn, so an exception from a value call leaves the fields
		// after it at their initial values.
		this.patientData = patientDataCfg.value(this);
		this.patientIdData = patientIdDataCfg.value(this);
		this.tablePidCollapseBehavior = (String) tablePidCollapseBehaviorCfg.value(this);
		// The Boolean casts unbox each resolved value into its primitive field.
		this.allowUpdate = (Boolean) allowUpdateCfg.value(this);
		this.allowDelete = (Boolean) allowDeleteCfg.value(this);
		this.allowCreateLocal = (Boolean) allowCreateLocalCfg.value(this);
	}

	public PatientData getPatientData() {
		return patientData;
	}

	public PatientIdData getPatientIdData() {
		return patientIdData;
	}

	public String getTablePidCollapseBehavior() {
		return tablePidCollapseBehavior;
	}

	public boolean isAllowUpdate() {
		return allowUpdate;
	}

	public boolean isAllowDelete() {
		return allowDelete;
	}

	public boolean isAllowCreateLocal() {
		return allowCreateLocal;
	}
}
