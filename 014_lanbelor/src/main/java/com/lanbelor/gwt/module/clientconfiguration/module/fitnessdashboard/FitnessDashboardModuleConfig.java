/*
 * Binds the fitness dashboard's settings to the code system. The static block registers the class
 * and loads FitnessObservationCodes, and then the three static descriptors are built. When
 * afterInitCS runs on an instance, each descriptor reads its value for that instance into a plain
 * field, and the getters return those fields. The descriptors and afterInitCS are marked
 * GwtIncompatible, so they stay out of GWT client compilation, while the fields and getters do
 * not. The fields hold null until afterInitCS fills them.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.fitnessdashboard;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * The client-side configuration of the FitnessDashboardModule: the domain of the patient id the
 * fitness data are queried with, the version of the fitness data format and the observation codes.
 */
public class FitnessDashboardModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty body: a call only makes Java initialize the class, which runs the static block below
	 * once.
	 */
	public static void init() {
	}

	static {
		// This runs before the static descriptor fields below are built, because Java initializes
		// statics in textual order.
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_FITNESS_DASHBOARD.getName(), FitnessDashboardModuleConfig.class, "The client-side configuration of the FitnessDashboardModule");
		// Registers the codes class before fitnessObservationCodesCfg is built with it.
		FitnessObservationCodes.init();
	}

	@GwtIncompatible
	private static final COBCfg<Domain> domainCfg = new COBCfg<Domain>(new COBIteratorFilterClass(Domain.class), FitnessDashboardModuleConfig.class, COBCfgValueResolver.COB_ONLY, Domain.class, null, false, "The domain of the patient id the fitness data are queried with");
	@GwtIncompatible
	private static final AttrCfgStr fhirParserVersionCfg = new AttrCfgStr("fhirParserVersion", FitnessDashboardModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The version of the fitness data format (1.0.0 or 3.0.1)");
	@GwtIncompatible
	private static final COBCfg<FitnessObservationCodes> fitnessObservationCodesCfg = new COBCfg<FitnessObservationCodes>(new COBIteratorFilterClass(FitnessObservationCodes.class), FitnessDashboardModuleConfig.class, COBCfgValueResolver.COB_ONLY, FitnessObservationCodes.class, null, false, "The observation codes of the measures");

	protected Domain domain;
	protected String fhirParserVersion;
	protected FitnessObservationCodes fitnessObservationCodes;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		// Base-class setup runs first. A CodeSystemException from any value(this) call below
		// leaves the fields after it unassigned.
		super.afterInitCS();
		this.domain = domainCfg.value(this);
		this.fhirParserVersion = fhirParserVersionCfg.value(this);
		this.fitnessObservationCodes = fitnessObservationCodesCfg.value(this);
	}

	public Domain getDomain() {
		return domain;
	}

	public String getFhirParserVersion() {
		return fhirParserVersion;
	}

	public FitnessObservationCodes getFitnessObservationCodes() {
		return fitnessObservationCodes;
	}
}
