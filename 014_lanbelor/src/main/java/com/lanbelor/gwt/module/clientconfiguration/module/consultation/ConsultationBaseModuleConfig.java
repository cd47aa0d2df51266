/*
 * Supplies consultation module settings on demand: each getter builds a new descriptor on every
 * call and reads its value for this instance, so nothing is cached and no field is filled at init
 * time. The int getters catch CodeSystemException, print the stack trace and return the same
 * literal that is passed to the descriptor. The destination getters let any exception reach the
 * caller. Subclasses inherit all getters and differ only in the name they register under.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.consultation;

import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestinations;

public class ConsultationBaseModuleConfig extends SpiritGwtApplicationModuleConfig {
	private static final long serialVersionUID = 6479776108179124098L;

	static {
		// Registered under the literal class name rather than a ModuleResource name, unlike the
		// two subclasses.
		COBClassModel.instance().addClassDef("ConsultationBaseModuleConfig", ConsultationBaseModuleConfig.class, "The client-side configuration of the ConsultationRequestModule");
	}

	static public void init() {
	}

	/**
	 * If value throws, the catch prints the trace and control falls through to return 3, the same
	 * number passed to the descriptor; for example, a failing lookup yields 3 overdue days.
	 */
	public int getOverdueDays() {
		try {
			return new AttrCfgInt("overdueDays", ConsultationBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY, 3, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return 3;
	}

	public int getSearchPastDays() {
		try {
			return new AttrCfgInt("searchPastDays", ConsultationBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY, 7, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return 7;
	}
	
	/**
	 * Same pattern with 90 as the fallback; the two constants must be changed together to keep the
	 * failure value and the descriptor value equal.
	 */
	public int getMaxTimeframeDays() {
		try {
			return new AttrCfgInt("maxTimeframeDays", ConsultationBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY, 90, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return 90;
	}

	public int getTimerIntervalMillis() {
		try {
			return new AttrCfgInt("timerIntervalMillis", ConsultationBaseModuleConfig.class, COBCfgValueResolver.COB_ONLY, 250, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return 250;
	}

	/**
	 * No try/catch here, so CodeSystemException or any other exception from the lookup propagates,
	 * hence the throws Exception.
	 */
	public PatientSearchDestinations getPatientSearchDestinations() throws Exception {
		return new COBCfg<PatientSearchDestinations>(new COBIteratorFilterIndexed("PatientSearchDestinations"), ConsultationBaseModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, PatientSearchDestinations.class, null, false, "").value(this);
	}

	public DocumentSearchDestinations getDocumentSearchDestinations() throws Exception {
		return new COBCfg<DocumentSearchDestinations>(new COBIteratorFilterIndexed("DocumentSearchDestinations"), ConsultationBaseModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, DocumentSearchDestinations.class, null, false, "").value(this);
	}

	public DocumentSubmitDestinations getDocumentSubmitDestinations() throws Exception {
		return new COBCfg<DocumentSubmitDestinations>(new COBIteratorFilterIndexed("DocumentSubmitDestinations"), ConsultationBaseModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, DocumentSubmitDestinations.class, null, false, "").value(this);
	}
}
