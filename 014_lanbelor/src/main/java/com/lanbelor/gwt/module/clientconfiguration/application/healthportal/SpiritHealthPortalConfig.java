/*
 * Carries the SpiritHealthPortal client configuration, whose one own setting is the patient status
 * flag entry. Class initialisation registers this class and the entry's class; afterInitCS, built
 * only outside the client, reads the entry into a field that getPatientStatusInfoEntries returns.
 */
package com.lanbelor.gwt.module.clientconfiguration.application.healthportal;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.module.clientconfiguration.application.SpiritGwtApplicationConfigNames;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;

/**
 * The client-side configuration of the SpiritHealthPortal application.
 */
public class SpiritHealthPortalConfig extends SpiritGwtApplicationConfig {

	private static final long serialVersionUID = 1L;

	public SpiritHealthPortalConfig() {
	}

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(SpiritGwtApplicationConfigNames.SpiritHealthPortalUiCfg.name(), SpiritHealthPortalConfig.class, "The client-side configuration of the SpiritGwtApplication");
		// Makes the entry class known to the class model as soon as this class is.
		PatientStatusInfoEntry.init();
	}

	/**
	 * Kept out of the client build; reads the indexed child "PatientStatusInfoEntries" from the
	 * code system only.
	 */
	@GwtIncompatible
	private static final COBCfg<PatientStatusInfoEntry> patientStatusInfoEntriesCfg = new COBCfg<PatientStatusInfoEntry>(
			new COBIteratorFilterIndexed("PatientStatusInfoEntries"), SpiritHealthPortalConfig.class,
			COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false, "The patient status flags of the header.");

	/**
	 * The entry "PatientStatusInfoEntries", whose children are the patient status flags; null if there is none.
	 */
	protected PatientStatusInfoEntry patientStatusInfoEntries = null;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Fills the field once the base has initialised; the cast assumes that child is a
		// PatientStatusInfoEntry.
		patientStatusInfoEntries = (PatientStatusInfoEntry) patientStatusInfoEntriesCfg.value(this);
	}

	public PatientStatusInfoEntry getPatientStatusInfoEntries() {
		return patientStatusInfoEntries;
	}
}
