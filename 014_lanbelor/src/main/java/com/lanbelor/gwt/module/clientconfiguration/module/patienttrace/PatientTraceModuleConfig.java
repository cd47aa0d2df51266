/*
 * Top-level configuration of the patient trace module, registered under the module name taken from
 * ModuleResource. Class initialization runs initStatic, which registers the class and makes
 * PatientDataDisplayCategory register, and that class in turn registers PatientDataDisplay. It
 * then builds an iterator over child categories. afterInitCS uses that iterator to fill the
 * category list, which gives a three-level tree: module, categories, displays.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patienttrace;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.CobCfgIteratorSimple;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

import java.util.List;

public class PatientTraceModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = -5792611059574072825L;

	/**
	 * Not final because it is assigned inside initStatic rather than in a static block. Nothing
	 * else in this class writes it.
	 */
	@GwtIncompatible
	private static CobCfgIteratorSimple<PatientDataDisplayCategory> COB_CFG_PATIENT_DATA_DISPLAY_CATEGORIES;

	protected List<PatientDataDisplayCategory> patientDataDisplayCategories;

	public static void init(){}

	/**
	 * Runs at class initialization, in place of a static block (which the GWT compiler could
	 * not leave out): the configuration attributes exist on the server only.
	 */
	@GwtIncompatible
	private static final boolean STATIC_INIT = initStatic();

	@GwtIncompatible
	private static boolean initStatic() {
        COBClassModel.instance().addClassDef(
				ModuleResource.MODULE_PATIENT_TRACE.getName(),
                PatientTraceModuleConfig.class,
                "The client-side configuration of the PatientTraceModuleConfig"
        );

        PatientDataDisplayCategory.init();

		COB_CFG_PATIENT_DATA_DISPLAY_CATEGORIES = new CobCfgIteratorSimple<>(
				new COBIteratorFilterClass(PatientDataDisplayCategory.class),
				PatientTraceModuleConfig.class,
				PatientDataDisplayCategory.class,
				false,
				"The list of PatientDataDisplayCategories"
		);

		// The boolean result exists only so the call can sit in a field initializer. STATIC_INIT
		// itself is not read anywhere in this class.
		return true;
	}
	
	@GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
		// Only children of class PatientDataDisplayCategory are collected. The getter returns null
		// until this has run.
		final IteratorCOB<PatientDataDisplayCategory> iteratorCats = COB_CFG_PATIENT_DATA_DISPLAY_CATEGORIES.value(this);
		this.patientDataDisplayCategories = iteratorCats.getList();
    }

	public List<PatientDataDisplayCategory> getPatientDataDisplayCategories() {
		return patientDataDisplayCategories;
	}

}
