/*
 * Registers the consultation request overview module's configuration type; all settings come
 * unchanged from ConsultationBaseModuleConfig's getters.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.consultation;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

public class ConsultationRequestModuleConfig extends ConsultationBaseModuleConfig {
	private static final long serialVersionUID = 6479776108179124098L;

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_CONSULTATION_REQUEST_OVERVIEW.getName(), ConsultationRequestModuleConfig.class,
				"The client-side configuration of the ConsultationReceiveModule");
	}

	/**
	 * The body does nothing; the call matters only because it triggers class initialization and
	 * thus the static registration.
	 */
	static public void init() {
		/* nop */
	}
}
